/*
 * Keeps a record of filesystem items in a SQLite file under the app's data directory, using four
 * tables with the same columns: FSIMAGE, NEW, CHANGED and DELETED. The constructor opens or
 * creates the database and makes sure all four tables exist, so an instance is ready to use as
 * soon as it is built. Every other method takes the table name from the caller, so one set of
 * insert, update, remove, read, sum and count methods works on any of the tables. Rows go in and
 * out as GarviVanItemInfo objects. close() releases the database handle that all of these methods
 * share.
 */
package ru.garvivan.pro.scwatcher;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;

import ru.garvivan.pro.lib.GarviVanItemInfo;

public class SCWDBUtilFSScanner {

	//------- changes
	
	// OBJECT TYPE:
	// 1 - Directory
	// 2 - File
			
	
	public static final String TABLE_FSIMAGE = "FSIMAGE";
	/**
	 * All four CREATE statements use the same column list in the same order, which is why
	 * createContentValue and the positional reads in getItems fit whichever table is named.
	 */
	public static final String CMD_CREATE_FSIMAGE = 
			"CREATE TABLE IF NOT EXISTS " + TABLE_FSIMAGE +
		    " (ID INTEGER PRIMARY KEY AUTOINCREMENT, TYPE INTEGER, NAME TEXT, PATH TEXT, PARENT TEXT, SIZE INTEGER, INFO TEXT, LAST_MODIFIED INTEGER);";
	
	public static final String TABLE_NEW = "NEW";
	public static final String CMD_CREATE_NEW = 
			"CREATE TABLE IF NOT EXISTS " + TABLE_NEW +
		    " (ID INTEGER PRIMARY KEY AUTOINCREMENT, TYPE INTEGER, NAME TEXT, PATH TEXT, PARENT TEXT, SIZE INTEGER, INFO TEXT, LAST_MODIFIED INTEGER);";
	
	public static final String TABLE_CHANGED = "CHANGED";
	public static final String CMD_CREATE_CHANGED = 
			"CREATE TABLE IF NOT EXISTS " + TABLE_CHANGED +
		    " (ID INTEGER PRIMARY KEY AUTOINCREMENT, TYPE INTEGER, NAME TEXT, PATH TEXT, PARENT TEXT, SIZE INTEGER, INFO TEXT, LAST_MODIFIED INTEGER);";
	
	public static final String TABLE_DELETED = "DELETED";
	public static final String CMD_CREATE_DELETED = 
			"CREATE TABLE IF NOT EXISTS " + TABLE_DELETED +
		    " (ID INTEGER PRIMARY KEY AUTOINCREMENT, TYPE INTEGER, NAME TEXT, PATH TEXT, PARENT TEXT, SIZE INTEGER, INFO TEXT, LAST_MODIFIED INTEGER);";
	
	/**
	 * getItems asks for these columns in this order and then reads them by index 0 to 7, so
	 * reordering that projection changes which value lands in which field.
	 */
	public static final String COLUMN_ID = "ID";
	public static final String COLUMN_TYPE = "TYPE";
	public static final String COLUMN_NAME = "NAME";
	public static final String COLUMN_PATH = "PATH";
	public static final String COLUMN_PARENT = "PARENT";	
	public static final String COLUMN_SIZE = "SIZE";
	public static final String COLUMN_INFO = "INFO";
	public static final String COLUMN_LASTMODIFIED = "LAST_MODIFIED";

	
	private SQLiteDatabase db;
	/**
	 * Held for the life of the instance, though the shown code uses it only when the constructor
	 * builds the database path.
	 */
	private Context context;

	public SCWDBUtilFSScanner(Context _context){
		super(); 
		
		context = _context;
		// This creates the file if it is missing. createTables can then run on every construction,
		// because IF NOT EXISTS turns a repeat run into a no-op.
		db = SQLiteDatabase.openOrCreateDatabase(getDBFilePath(context), null);
		createTables();
	}
	
	public static String getDBFilePath(Context context){
		// For example, a data directory of "<dataDir>" gives "<dataDir>/scw_fsimage.sqlite".
		return (context.getApplicationInfo().dataDir + File.separator + "scw_fsimage.sqlite");
	}
		 
	private void createTables() {		 
		 db.execSQL(CMD_CREATE_FSIMAGE);
		 db.execSQL(CMD_CREATE_NEW);
		 db.execSQL(CMD_CREATE_CHANGED);
		 db.execSQL(CMD_CREATE_DELETED);
	}
	 
	public SQLiteDatabase getDatabase(){
		return  db;
	}
	 
	public void clearTable(String table_name) {		 
		 db.execSQL("DELETE FROM " + table_name + ";");
		 // Also removes the table's AUTOINCREMENT counter from sqlite_sequence, so the next insert
		 // into an emptied table starts again at ID 1 instead of going on from the old highest ID.
		 db.execSQL("DELETE FROM sqlite_sequence WHERE name='" + table_name + "';");	 	 
	}
	
	/**
	 * ID is left out so AUTOINCREMENT assigns it on insert, and an update never rewrites a row's
	 * key.
	 */
	private ContentValues createContentValue(GarviVanItemInfo sii){
			ContentValues values = new ContentValues();
			values.put(COLUMN_TYPE, Integer.valueOf(sii.getType()));
			values.put(COLUMN_NAME, sii.getName());
			values.put(COLUMN_PATH, sii.getPath());	
			values.put(COLUMN_PARENT, sii.getParent());		
			values.put(COLUMN_SIZE, Long.valueOf(sii.getSize()));		
			values.put(COLUMN_INFO, sii.getInfo());		
			values.put(COLUMN_LASTMODIFIED, Long.valueOf(sii.getLastModifiedDate()));
			
			return values;
	}

	public void insertItem(String table_name, GarviVanItemInfo _item){
		     
			 ContentValues cv = createContentValue(_item);					
		     // The row id that insert returns, or -1 on failure, is discarded, and the item's DBID
		     // is not set from it.
		     db.insert(table_name, null, cv);	
	}	
	
	public void updateItem(String table_name, String column_id, GarviVanItemInfo _item){			 
			 ContentValues cv = createContentValue(_item);					
		     // The DBID is compared as quoted text. SQLite applies the column's INTEGER affinity
		     // to '5', so an item with DBID 5 still matches the row whose ID is 5.
		     db.update(table_name, cv, column_id + "='" + _item.getDBID() + "'", null);		
	}
	
	public void removeItem(String table_name, String column_id, GarviVanItemInfo _item){
		db.delete(table_name, column_id + "='" + _item.getDBID() + "'", null );
	}	
	
	/**
	 * invert is passed as the distinct argument of query. column_sort becomes the ORDER BY clause,
	 * and a null value leaves the row order unspecified.
	 */
	public ArrayList<GarviVanItemInfo> getItems(boolean invert, String table_name, String column_sort) {
			 ArrayList<GarviVanItemInfo> list = new ArrayList<GarviVanItemInfo>();
			
			 Cursor cur = db.query(invert, table_name , new String[]{
					 			   COLUMN_ID,
						 		   COLUMN_TYPE,
						 		   COLUMN_NAME,
						 		   COLUMN_PATH,
						 		   COLUMN_PARENT, 
						 		   COLUMN_SIZE,
						 		   COLUMN_INFO,
						 		   COLUMN_LASTMODIFIED
			 							}, null, null, null, null, column_sort, null);
					                                                                     
			 if (cur!=null) {				 
				 
					 while (cur.moveToNext()) {
						 
						 	int ID = cur.getInt(0);
						 	int TYPE = cur.getInt(1);	
						 	String NAME = cur.getString(2);
						 	String PATH = cur.getString(3);
						 	String PARENT = cur.getString(4);
						 	long SIZE = cur.getLong(5);
						 	String INFO = cur.getString(6);
						 	long LAST_MOD = cur.getLong(7);
						 	
						 	// Any stored TYPE other than 1 is read back as 2, so a row holding 0
						 	// or 3 comes out as type 2.
						 	GarviVanItemInfo sii = new GarviVanItemInfo(PATH, NAME, 0);
						 	if (TYPE == 1) {
						 		sii.setType(1);
						 	}
						 	else {
						 		sii.setType(2);
						 	}
						 	sii.setDBID(ID);
						 	sii.setParent(PARENT);
						 	sii.setSize(SIZE);
						 	sii.setInfo(INFO);
						 	sii.setLastModifiedDate(LAST_MOD);

						 	list.add(sii);				 
					 }
						 
					cur.close();			 
			 }
			 
			 return list;
	}
	
	
	/**
	 * Matches rows where column_selection equals selection_value through a bound ? argument.
	 * String.valueOf turns a null value into the text "null", which then matches only that literal
	 * text.
	 */
	public ArrayList<GarviVanItemInfo> getItems(boolean invert, String table_name, String column_sort, String column_selection, String selection_value) {
		 ArrayList<GarviVanItemInfo> list = new ArrayList<GarviVanItemInfo>();
		
		 Cursor cur = db.query(invert, table_name , new String[]{
				 			   COLUMN_ID,
					 		   COLUMN_TYPE,
					 		   COLUMN_NAME,
					 		   COLUMN_PATH,
					 		   COLUMN_PARENT, 
					 		   COLUMN_SIZE,
					 		   COLUMN_INFO,
					 		   COLUMN_LASTMODIFIED
		 							},
		 							column_selection + "=?", new String[]{String.valueOf(selection_value)}, null, null, column_sort, null);
				                                                                     
		 if (cur!=null) {				 
			 
				 while (cur.moveToNext()) {
					 
					 	int ID = cur.getInt(0);
					 	int TYPE = cur.getInt(1);	
					 	String NAME = cur.getString(2);
					 	String PATH = cur.getString(3);
					 	String PARENT = cur.getString(4);
					 	long SIZE = cur.getLong(5);
					 	String INFO = cur.getString(6);
					 	long LAST_MOD = cur.getLong(7);
					 	
					 	GarviVanItemInfo sii = new GarviVanItemInfo(PATH, NAME, 0);
					 	if (TYPE == 1) {
					 		sii.setType(1);
					 	}
					 	else {
					 		sii.setType(2);
					 	}
					 	sii.setDBID(ID);
					 	sii.setParent(PARENT);
					 	sii.setSize(SIZE);
					 	sii.setInfo(INFO);
					 	sii.setLastModifiedDate(LAST_MOD);

					 	list.add(sii);				 
				 }
					 
				cur.close();			 
		 }
		 
		 return list;
	}
	
	public long getSumOfSizes(String table){
		 long size = 0;
		 // SUM always yields exactly one row, so the loop runs once. On an empty table that row
		 // holds NULL, not a number.
		 Cursor cur = db.query(false, table , new String[]{"SUM(" + COLUMN_SIZE + ") AS "+ COLUMN_SIZE
				    				  },
				    				  null, null, null, null, null, null);
		                                                                     
		 if (cur!=null) {
		                                         	 
		      while (cur.moveToNext()) {
		          size = cur.getLong(0);		                                                          
			  }
		                                                                             
				cur.close();
				return size;
		                                                                        
		}
		                                                                
		return 0;
	}
	
	public int getRecordsCount(String table){
		 int size = 0;
		 // COUNT(*) yields one row, holding 0 when the table is empty.
		 Cursor cur = db.query(false, table , new String[]{"COUNT(*) AS COUNT"
				    				  },
				    				  null, null, null, null, null, null);
		                                                                     
		 if (cur!=null) {
		                                         	 
		      while (cur.moveToNext()) {
		          size = cur.getInt(0);		                                                          
			  }
		                                                                             
				cur.close();
				return size;
		                                                                        
		}
		                                                                
		return 0;
	}
	
	public void close(){
		// An exception thrown while closing is only printed and not rethrown, so callers cannot
		// see that the close failed.
		if (db != null){
			try {
				db.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
