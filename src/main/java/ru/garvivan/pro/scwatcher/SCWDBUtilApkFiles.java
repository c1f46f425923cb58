/*
 * Keeps scanned file entries, each held in a GarviVanItemInfo, in a private SQLite file under the
 * app's data directory, in the single table named by TABLE_APKFILES_NAME. The constructor opens
 * the file and creates the table. After that, insertItem and updateItem write items through
 * createContentValue, getItems rebuilds them, removeItem deletes them, and getSumOfSizes totals
 * their sizes. Update and removal find a row by the ID that getItems stored on the item. Every
 * method uses the one shared SQLiteDatabase handle, so close should be the last call.
 */
package ru.garvivan.pro.scwatcher;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;

import ru.garvivan.pro.lib.GarviVanItemInfo;

public class SCWDBUtilApkFiles {

	public static final String TABLE_APKFILES_NAME = "TABLE_APKFILES_NAME";
	public static final String COLUMN_ID = "ID";
	public static final String COLUMN_TYPE = "TYPE";
	public static final String COLUMN_NAME = "NAME";
	public static final String COLUMN_PATH = "PATH";
	public static final String COLUMN_PARENT = "PARENT";
	public static final String COLUMN_SIZE = "SIZE";
	public static final String COLUMN_INFO = "INFO";
	public static final String COLUMN_LASTMODIFIED = "LAST_MODIFIED";
	public static final String COLUMN_ICON = "ICON";

	/**
	 * ID is AUTOINCREMENT, so SQLite keeps the highest ID handed out in sqlite_sequence and does
	 * not reuse lower IDs while that record exists.
	 */
	public static final String CMD_CREATE_APKFILES = "CREATE TABLE IF NOT EXISTS " + TABLE_APKFILES_NAME + " (" +
            COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
			COLUMN_TYPE + " INTEGER, " +
            COLUMN_NAME + " TEXT, " +
            COLUMN_PATH + " TEXT, " +
            COLUMN_PARENT + " TEXT, " +
            COLUMN_SIZE + " INTEGER, " +
            COLUMN_INFO + " TEXT, " +
            COLUMN_LASTMODIFIED + " INTEGER, " +
			COLUMN_ICON + " BLOB);";

	private SQLiteDatabase db;
	private Context context;
	
	public static String getDBFilePath(Context context){
		return context.getApplicationInfo().dataDir + File.separator + "scw_apkfiles.sqlite";
	}

	/**
	 * The table is created with IF NOT EXISTS, so building this object again over an existing file
	 * keeps the rows already stored.
	 */
	public SCWDBUtilApkFiles(Context _context){
		context = _context;
		db = SQLiteDatabase.openOrCreateDatabase(getDBFilePath(context), null);
		createTables();
	}

	private void createTables(){
		db.execSQL(CMD_CREATE_APKFILES);
	}

	public SQLiteDatabase getDatabase(){
		return db;
	}

	/**
	 * Removing the table's row from sqlite_sequence resets the AUTOINCREMENT counter, so the first
	 * row inserted after clearing gets ID 1 again instead of continuing from the old maximum.
	 */
	public void clearTable(String table_name){
		db.execSQL("DELETE FROM " + table_name + ";");
		db.execSQL("DELETE FROM sqlite_sequence WHERE name='" + table_name + "';");
	}

	/**
	 * ID is left out so that insert lets SQLite assign it. The same values serve both insert and
	 * update, so an update rewrites every column except ID.
	 */
	private ContentValues createContentValue(GarviVanItemInfo sii){
        ContentValues values = new ContentValues();
        values.put(COLUMN_TYPE, sii.getType());
        values.put(COLUMN_NAME, sii.getName());
        values.put(COLUMN_PATH, sii.getPath());
		values.put(COLUMN_PARENT, sii.getParent());
        values.put(COLUMN_SIZE, sii.getSize());
        values.put(COLUMN_INFO, sii.getInfo());
        values.put(COLUMN_LASTMODIFIED, sii.getLastModifiedDate());
        values.put(COLUMN_ICON, sii.getIconBytes());
        return values;
	}

	public void insertItem(String table_name, GarviVanItemInfo _item ){
		ContentValues cv = createContentValue(_item);
	    db.insert(table_name, null, cv);
	}

	public void updateItem(String table_name, String column_id, GarviVanItemInfo _item){
		ContentValues cv = createContentValue(_item);
		// The row is matched by the DBID that getItems copied from the ID column into the item.
		db.update(table_name, cv, column_id + "=" + "'" + _item.getDBID() + "'", null);
	}
	
	public void removeItem(String table_name, String column_id, GarviVanItemInfo _item){
		db.delete(table_name, column_id + "=" + "'" + _item.getDBID() + "'", null);
	}

	public ArrayList<GarviVanItemInfo> getItems(boolean invert, String table_name, String column_sort){
		ArrayList<GarviVanItemInfo> list = new ArrayList<GarviVanItemInfo>();
		// The first argument of query is SQLite's DISTINCT flag, so invert set to true drops
		// duplicate rows rather than reversing the order. column_sort becomes the ORDER BY clause,
		// and the column order here must match the indexes 0 to 8 read below.
		Cursor cur = db.query(invert, table_name, new String[] {COLUMN_ID, COLUMN_TYPE, COLUMN_NAME, COLUMN_PATH, COLUMN_PARENT, COLUMN_SIZE, COLUMN_INFO, COLUMN_LASTMODIFIED, COLUMN_ICON}, null, null, null, null, column_sort, null );
		 if (cur!=null){
		    while (cur.moveToNext()){
		    	int ID = cur.getInt(0);
		    	int TYPE = cur.getInt(1);
		    	String NAME = cur.getString(2);
		    	String PATH = cur.getString(3);
				String PARENT = cur.getString(4);
		    	long SIZE = cur.getLong(5);
		    	String INFO = cur.getString(6);
		    	long LAST_MOD = cur.getLong(7);
                byte[] ICON_BYTES = cur.getBlob(8);

                GarviVanItemInfo sii = new GarviVanItemInfo(PATH, NAME, 0);
                // The stored type is reduced to two values: 1 stays 1, and anything else, for
                // example a stored 0 or 3, is read back as 2.
                if (TYPE == 1){
                	sii.setType(1);
                }else{
                	sii.setType(2);
                }
                sii.setDBID(ID);
                sii.setParent(PARENT);
                sii.setSize(SIZE);
                sii.setInfo(INFO);
                sii.setLastModifiedDate(LAST_MOD);
                sii.setIcon(ICON_BYTES);
                list.add(sii);
		    }	
		    cur.close();		    	
		}
		return list;
	}
	
	public long getSumOfSizes(String table){
		long size = 0;
		// The aggregate yields a single row, so the loop reads one value. The table passed in must
		// have a SIZE column.
		Cursor cur = db.query(false, table, new String[] {"SUM(SIZE)" + " AS SIZE"}, null, null, null, null, null, null );
		if (cur!=null){
		    while (cur.moveToNext()){
		    	size = cur.getLong(0);
		    }
		    cur.close();
		}
		return size;
	}

/**
 * A failure while closing is printed and not rethrown, so callers continue as if the close had
 * succeeded.
 */
public void close(){
		if(db != null){
			try{
				db.close();
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}	
}
