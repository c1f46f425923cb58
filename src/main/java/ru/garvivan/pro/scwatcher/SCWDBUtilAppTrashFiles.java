/*
 * Stores app records and their file and folder entries in one SQLite file inside the app's data
 * directory, using three tables: installed apps, one summary row per app, and one content row per
 * file or folder. The constructor opens or creates the database and its tables, and the single
 * handle is shared by every method until close(). Writers build ContentValues from arguments or
 * item objects, and readers turn cursor rows back into String arrays, GarviVanItemInfo or
 * AppDataItem objects. getAppTrashItems links each summary row to its content rows by matching
 * OWNER to PACKAGE, splits them into device and sd lists, and recomputes both sizes.
 */
package ru.garvivan.pro.scwatcher;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import ru.garvivan.pro.lib.AppDataItem;
import ru.garvivan.pro.lib.GarviVanItemInfo;

public class SCWDBUtilAppTrashFiles {
	
	public static final String TABLE_APPTRASH_NAME = "APP_TRASH";
	public static final String TABLE_APPTRASHCONTENT_NAME = "APPTRASH_CONTENT";
	public static final String TABLE_INSTALLEDAPP_NAME = "INSTALLED_APPS";
	/**
	 * PACKAGE appears in both APP_TRASH and INSTALLED_APPS; in APPTRASH_CONTENT the same package
	 * string is stored under OWNER instead.
	 */
	public static final String COLUMN_PACKAGE = "PACKAGE";
	public static final String COLUMN_ID = "ID";
	public static final String COLUMN_OWNER_ID = "OWNER_ID";
	
	public static final String COLUMN_NAME = "NAME";
	
	/**
	 * Readers of content rows keep TYPE 1 as 1 and turn every other stored value into 2;
	 * getAppItems copies TYPE unchanged.
	 */
	public static final String COLUMN_TYPE = "TYPE";
	
	/* APPTRASH_CONTENT */
	public static final String COLUMN_PATH = "PATH";
	public static final String COLUMN_PARENT = "PARENT";
	public static final String COLUMN_SIZE = "SIZE";
	public static final String COLUMN_INFO = "INFO";
	public static final String COLUMN_LASTMODIFIED = "LAST_MODIFIED";
	/**
	 * Holds the package string of the owning app row; getAppTrashItems selects content rows by
	 * comparing this column with AppDataItem.getPackage().
	 */
	public static final String COLUMN_OWNER = "OWNER";
	/**
	 * Compared after lowercasing against "device" and "sd"; rows with any other value, or null,
	 * are read but attached to no list and counted in no size.
	 */
	public static final String COLUMN_ROOTLOCATION = "ROOT_LOCATION";
	public static final String COLUMN_ICON = "ICON";
	
	/* APP_TRASH */
	public static final String COLUMN_TRASH_SIZE = "TRASH_SIZE";
	/**
	 * Written by insertAppItem, but getAppTrashItems overwrites both size fields in the returned
	 * objects with sums of content rows.
	 */
	public static final String COLUMN_EXTERNAL_TRASH_SIZE = "EXTERNAL_TRASH_SIZE";
	
	
	public static final String COLUMN_ORIGINAL = "ORIGINAL";
	
	
	/**
	 * These statements spell table and column names literally instead of using the constants
	 * above, so renaming a constant without editing them makes inserts and queries refer to
	 * columns that do not exist.
	 */
	public static final String CMD_CREATE_APPTRASH = "CREATE TABLE IF NOT EXISTS APP_TRASH (ID INTEGER PRIMARY KEY AUTOINCREMENT, TYPE INTEGER, PACKAGE TEXT, NAME TEXT, TRASH_SIZE INTEGER, EXTERNAL_TRASH_SIZE INTEGER, INFO TEXT, ICON BLOB);";
	/**
	 * No foreign key links content rows to APP_TRASH; the only link is the OWNER text, so deleting
	 * an app row leaves its content rows in place.
	 */
	public static final String CMD_CREATE_APPTRASHCONTENT = "CREATE TABLE IF NOT EXISTS APPTRASH_CONTENT (ID INTEGER PRIMARY KEY AUTOINCREMENT, TYPE INTEGER, NAME TEXT, PATH TEXT, PARENT TEXT, SIZE INTEGER, INFO TEXT, LAST_MODIFIED INTEGER, OWNER TEXT, ROOT_LOCATION TEXT, ICON BLOB);";
	public static final String CMD_CREATE_INSTALLEDAPP = "CREATE TABLE IF NOT EXISTS INSTALLED_APPS (ID INTEGER PRIMARY KEY AUTOINCREMENT, PACKAGE TEXT, NAME TEXT, OWNER_ID TEXT);";
	
    private Context context;
    private SQLiteDatabase db;
   
    
    /**
     * Opening and table creation run on every construction; because each statement uses IF NOT
     * EXISTS, existing rows survive a reopen.
     */
    public SCWDBUtilAppTrashFiles(Context _context) {
        context = _context;
        db = SQLiteDatabase.openOrCreateDatabase(getDBFilePath(context), null);
        createTables();

    }
    
    /**
     * The file sits directly in the application's data directory, e.g. a dataDir of D gives D +
     * separator + "scw_apptrash.sqlite".
     */
    public static String getDBFilePath(Context context) {
    	return context.getApplicationInfo().dataDir+File.separator+"scw_apptrash.sqlite";
    }
    
    private void createTables() {
        db.execSQL(CMD_CREATE_INSTALLEDAPP);
        db.execSQL(CMD_CREATE_APPTRASH);
        db.execSQL(CMD_CREATE_APPTRASHCONTENT);
    }
    
    public SQLiteDatabase getDatabase() {
    	return db;
    }
    
    /**
     * Deletes all rows, then removes the table's sqlite_sequence entry so AUTOINCREMENT ids start
     * again from 1. The name is concatenated into SQL, so callers are expected to pass one of the
     * table constants.
     */
    public void clearTable(String table_name) {
    	db.execSQL("DELETE FROM "+table_name+";");
    	db.execSQL("DELETE FROM sqlite_sequence WHERE name='"+table_name+"';");
    }
        
    /**
     * ID is left out so AUTOINCREMENT assigns it on insert.
     */
    private ContentValues createContentValueInstalledApp(String _package, String _name, String _owner_id ) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_PACKAGE, _package);
        values.put(COLUMN_NAME, _name);
        values.put(COLUMN_OWNER_ID, _owner_id);
        return  values;
    }
    
    
    private ContentValues createContentValueAppTrash( int _type,
    												  String _package,
    												  String _name,
    												  long _trash_size,
    												  long _ext_trash_size,
    												  String _info,
    												  byte[] _icon ) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_TYPE, _type);
        values.put(COLUMN_PACKAGE, _package);
        values.put(COLUMN_NAME, _name);
        values.put(COLUMN_TRASH_SIZE, _trash_size);
        values.put(COLUMN_EXTERNAL_TRASH_SIZE, _ext_trash_size);
        values.put(COLUMN_INFO, _info);
        values.put(COLUMN_ICON, _icon);
        
        return  values;
    }
    
    
    /**
     * Type, name, path, parent, size, info, date and icon come from the item; owner and root
     * location come from the caller, which is how a row is tied to an app and to "device" or "sd".
     */
    private ContentValues createContentValueAppTrashContent( GarviVanItemInfo sii, String _pkg, String location ) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_TYPE, sii.getType());
        values.put(COLUMN_NAME, sii.getName());
        values.put(COLUMN_PATH, sii.getPath());
        values.put(COLUMN_PARENT, sii.getParent());
        values.put(COLUMN_SIZE, sii.getSize());
        values.put(COLUMN_INFO, sii.getInfo());
        values.put(COLUMN_LASTMODIFIED, sii.getLastModifiedDate());
        values.put(COLUMN_OWNER, _pkg);
        values.put(COLUMN_ROOTLOCATION, location);
        values.put(COLUMN_ICON, sii.getIconBytes());
        
        return  values;
    }
    
    /**
     * The returned row id is ignored, and PACKAGE has no unique constraint, so inserting the same
     * package twice produces two rows.
     */
    public void insertInstalledAppItem( String _package, String _name, String _owner_id ) {
    	ContentValues cv = createContentValueInstalledApp(_package, _name, _owner_id);
    	
        db.insert( TABLE_INSTALLEDAPP_NAME, null, cv );
    }
    
    /**
     * table_name must have the APP_TRASH columns, since the values always carry TRASH_SIZE and
     * EXTERNAL_TRASH_SIZE keys.
     */
    public void insertAppItem( String table_name, int _type, String _package, String _name, long _trash_size, long _ext_trash_size, String _info, byte[] _icon ) {
    	ContentValues cv = createContentValueAppTrash(_type, _package, _name, _trash_size, _ext_trash_size, _info, _icon);
    	db.insert( table_name, null, cv );
    }
    
    
    public void insertAppTrashContentItem( String table_name, GarviVanItemInfo _item, String _pkg, String location ) {
    	ContentValues cv = createContentValueAppTrashContent(_item, _pkg, location);
    	db.insert( table_name, null, cv );
    }
    
    /**
     * Removes every row with that package, not just the first.
     */
    public void removeInstalledAppItem( String _package ) {
    	db.delete( TABLE_INSTALLEDAPP_NAME, COLUMN_PACKAGE+"=?", new String[]{ String.valueOf(_package) } );
    }
    
    
    
    // By DB ID
    public void removeItem( String table_name, String column_id, GarviVanItemInfo _item ) {
    	// Matches the id column against getDBID(), which readers fill from the ID column, so only
    	// items obtained from getItems or getAppTrashItems identify a row.
    	db.delete( table_name, column_id+"='"+_item.getDBID()+"'", null );
    }
    
    // By DB ID
    public void removeItem( String table_name, String column_id, AppDataItem _item ) {
    	db.delete( table_name, column_id+"='"+_item.getDBID()+"'", null );
    }
    
    
    
    // Update by DB ID
    public void updateAppTrashContentItem( String table_name, String column_id, GarviVanItemInfo _item, String _pkg, String location  ) {
    	ContentValues cv = createContentValueAppTrashContent( _item, _pkg, location );
    	
    	// Rewrites every content column, including OWNER and ROOT_LOCATION, from the arguments, so
    	// an update can move an item to another app or location.
    	db.update( table_name, cv, column_id+"='"+_item.getDBID()+"'", null  );
    }
    
    /**
     * Rows come back ordered by PACKAGE, each array in the order package, name, owner id; an empty
     * table yields an empty list.
     */
    public ArrayList<String[]> getInstalledAppItems() { // 3 columns: PKG, NAME, OWNER_ID
    	ArrayList<String[]> list = new ArrayList<String[]>();
    	
    	Cursor cur = db.query( false,
        		TABLE_INSTALLEDAPP_NAME, 
                new String[] { COLUMN_PACKAGE, COLUMN_NAME, COLUMN_OWNER_ID }, 
                null,
                null,
                null, null, COLUMN_PACKAGE, null);
        
        if( cur != null ) {
	        while( cur.moveToNext() ) {
	        	String PKG = cur.getString( 0 );
	        	String NAME = cur.getString( 1 );
	        	String OWNER_ID = cur.getString( 2 );
	        	String[] item = new String[]{ PKG, NAME, OWNER_ID };
	        	list.add(item);
	        }
	        cur.close();
        }
    	
    	return list;
    }
    
    /**
     * String.valueOf on a null package gives the text "null", so a null argument matches only rows
     * storing that literal text, not SQL NULL.
     */
    public ArrayList<String[]> getInstalledAppItems(String _package) { // 3 columns: PKG, NAME, OWNER_ID
    	ArrayList<String[]> list = new ArrayList<String[]>();
    	
    	Cursor cur = db.query( false,
        		TABLE_INSTALLEDAPP_NAME, 
                new String[] { COLUMN_PACKAGE, COLUMN_NAME, COLUMN_OWNER_ID }, 
                COLUMN_PACKAGE+"=?",
                new String[]{ String.valueOf(_package) },
                null, null, COLUMN_PACKAGE, null);
        
        if( cur != null ) {
	        while( cur.moveToNext() ) {
	        	String PKG = cur.getString( 0 );
	        	String NAME = cur.getString( 1 );
	        	String OWNER_ID = cur.getString( 2 );
	        	String[] item = new String[]{ PKG, NAME, OWNER_ID };
	        	list.add(item);
	        }
	        cur.close();
        }
    	
    	return list;
    }
    
    
    /**
     * invert is passed as the distinct flag of SQLiteDatabase.query, so true asks for DISTINCT
     * rows; column_sort is the ORDER BY text, and null leaves order unspecified. table_name must
     * have the content columns listed here.
     */
    public ArrayList<GarviVanItemInfo> getItems(boolean invert, String table_name, String column_sort) {
    	ArrayList<GarviVanItemInfo> list = new ArrayList<GarviVanItemInfo>();
    	
    	Cursor cur = db.query( invert,
        		table_name, 
                new String[] { COLUMN_ID,
        					   COLUMN_TYPE,
        					   COLUMN_NAME,
        					   COLUMN_PATH,
        					   COLUMN_PARENT,
        					   COLUMN_SIZE,
        					   COLUMN_INFO,
        					   COLUMN_LASTMODIFIED,
        					   COLUMN_ICON  }, 
                null,
                null,
                null, null, column_sort, null);
        
        if( cur != null ) {
	        while( cur.moveToNext() ) {
	        	int ID = cur.getInt( 0 );
	        	int TYPE = cur.getInt( 1 );
	        	String NAME = cur.getString( 2 );
	        	String PATH = cur.getString( 3 );
	        	String PARENT = cur.getString( 4 );
	        	long SIZE = cur.getLong( 5 );
	        	String INFO = cur.getString( 6 );
	        	long LAST_MOD = cur.getLong( 7 );
	        	byte[] ICON_BYTES = cur.getBlob( 8 );
	        	
	        	// The item is built with size 0, then the stored size and other fields are applied
	        	// by the setters below.
	        	GarviVanItemInfo sii = new GarviVanItemInfo( PATH, NAME, 0 );
	        	
	        	// Collapses TYPE to two values, e.g. a stored 1 stays 1 while 0, 2 or 7 all become
	        	// 2.
	        	if( TYPE == 1 ) { sii.setType( 1 ); } else { sii.setType( 2 ); }
	        	sii.setDBID( ID );
	        	sii.setParent(PARENT);
	        	sii.setSize(SIZE);
	        	sii.setInfo(INFO);
	        	sii.setLastModifiedDate(LAST_MOD);
	        	// getBlob returns whatever was stored, so an item inserted without an icon comes
	        	// back with a null icon array.
	        	sii.setIcon(ICON_BYTES);
	        	
	        	list.add(sii);
	        }
	        cur.close();
        }
    	
    	return list;
    }
    
    
    /**
     * Same mapping as the unfiltered getItems, but restricted to rows where column_selection
     * equals selection_value; the column name is concatenated, the value is bound as an argument.
     */
    public ArrayList<GarviVanItemInfo> getItems(boolean invert, String table_name, String column_sort, String column_selection, String selection_value) {
    	ArrayList<GarviVanItemInfo> list = new ArrayList<GarviVanItemInfo>();
    	
    	Cursor cur = db.query( invert,
        		table_name, 
                new String[] { COLUMN_ID,
        					   COLUMN_TYPE,
        					   COLUMN_NAME,
        					   COLUMN_PATH,
        					   COLUMN_PARENT,
        					   COLUMN_SIZE,
        					   COLUMN_INFO,
        					   COLUMN_LASTMODIFIED,
        					   COLUMN_ICON }, 
                column_selection+"=?",
                new String[]{ String.valueOf(selection_value) },
                null, null, column_sort, null);
        
        if( cur != null ) {
	        while( cur.moveToNext() ) {
	        	int ID = cur.getInt( 0 );
	        	int TYPE = cur.getInt( 1 );
	        	String NAME = cur.getString( 2 );
	        	String PATH = cur.getString( 3 );
	        	String PARENT = cur.getString( 4 );
	        	long SIZE = cur.getLong( 5 );
	        	String INFO = cur.getString( 6 );
	        	long LAST_MOD = cur.getLong( 7 );
	        	byte[] ICON_BYTES = cur.getBlob( 8 );
	        	
	        	GarviVanItemInfo sii = new GarviVanItemInfo( PATH, NAME, 0 );
	        	
	        	if( TYPE == 1 ) { sii.setType( 1 ); } else { sii.setType( 2 ); }
	        	sii.setDBID( ID );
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
    
    /**
     * Reads rows with the APP_TRASH columns into AppDataItem objects; the stored sizes are copied
     * as they are, without recomputation.
     */
    public ArrayList<AppDataItem> getAppItems(boolean invert, String table_name, String column_sort) {
    	ArrayList<AppDataItem> list = new ArrayList<AppDataItem>();
    			
    	Cursor cur = db.query( invert,
        		table_name, 
                new String[] { COLUMN_ID,
        					   COLUMN_TYPE,
        					   COLUMN_PACKAGE,
        					   COLUMN_NAME,
        					   COLUMN_TRASH_SIZE,
        					   COLUMN_EXTERNAL_TRASH_SIZE,
        					   COLUMN_INFO,
        					   COLUMN_ICON }, 
                null,
                null,
                null, null, column_sort, null);
        
        if( cur != null ) {
	        while( cur.moveToNext() ) {
	        	int ID = cur.getInt( 0 );
	        	int TYPE = cur.getInt( 1 );
	        	String PACKAGE = cur.getString( 2 );
	        	String NAME = cur.getString( 3 );
	        	long TRASH_SIZE = cur.getLong( 4 );
	        	long EXT_TRASH_SIZE = cur.getLong( 5 );
	        	String INFO = cur.getString( 6 );
	        	byte[] ICON_BYTES = cur.getBlob( 7 );
	        	
	        	AppDataItem adi = new AppDataItem();
	        	
	        	adi.setDBID(ID);
	        	adi.setType(TYPE);
	        	adi.setPackage(PACKAGE);
	        	adi.setName(NAME);
	        	adi.setInnerTrashSize(TRASH_SIZE);
	        	adi.setExternalTrashSize(EXT_TRASH_SIZE);
	        	adi.setInfo(INFO);
	        	adi.setIcon(ICON_BYTES);
	        	
	        	list.add(adi);
	        }
	        cur.close();
        }
    	
    	return list;
    }
    
    /**
     * The app rows are always read with distinct false; invert only affects the per-app content
     * query. One extra query runs per app row, so the cost grows with the number of apps.
     */
    public ArrayList<AppDataItem> getAppTrashItems(boolean invert, String column_sort, String table, String subtable) {
    	
    	ArrayList<AppDataItem> list = getAppItems(false, table, column_sort);
    	for( int i=0; i<list.size(); i++ ) {
    		
    		AppDataItem adi = list.get(i);
    		
    		// All four lists are emptied first so entries already held by the object are not mixed
    		// with rows read here.
    		adi.clearInnerTrashFiles();
    		adi.clearInnerTrashFolders();
    		
    		adi.clearExternalTrashFiles();
    		adi.clearExternalTrashFolders();
    		
    		// Select all subitems from subtable with OWNER=adi.getPackage()
    		// and set into the adi accordingly root location ("device" or "sd")
    		
    		long inner_size = 0L;
    		long ext_size = 0L;
    		
    		// Reads all content rows whose OWNER equals this app's package, sorted by column_sort;
    		// the subtable must have the content columns including ROOT_LOCATION.
    		Cursor cur = db.query( invert,
            		subtable, 
                    new String[] { COLUMN_ID,
            					   COLUMN_TYPE,
            					   COLUMN_NAME,
            					   COLUMN_PATH,
            					   COLUMN_PARENT,
            					   COLUMN_SIZE,
            					   COLUMN_INFO,
            					   COLUMN_LASTMODIFIED,
            					   COLUMN_ROOTLOCATION,
            					   COLUMN_ICON }, 
                    COLUMN_OWNER+"=?",
                    new String[]{ String.valueOf(adi.getPackage()) },
                    null, null, column_sort, null);
            
            if( cur != null ) {
    	        while( cur.moveToNext() ) {
    	        	int ID = cur.getInt( 0 );
    	        	int TYPE = cur.getInt( 1 );
    	        	String NAME = cur.getString( 2 );
    	        	String PATH = cur.getString( 3 );
    	        	String PARENT = cur.getString( 4 );
    	        	long SIZE = cur.getLong( 5 );
    	        	String INFO = cur.getString( 6 );
    	        	long LAST_MOD = cur.getLong( 7 );
    	        	String ROOT_LOCATION = cur.getString( 8 );
    	        	byte[] ICON_BYTES = cur.getBlob( 9 );
    	        	
    	        	GarviVanItemInfo sii = new GarviVanItemInfo( PATH, NAME, 0 );
    	        	
    	        	if( TYPE == 1 ) { sii.setType( 1 ); } else { sii.setType( 2 ); }
    	        	sii.setDBID( ID );
    	        	sii.setParent(PARENT);
    	        	sii.setSize(SIZE);
    	        	sii.setInfo(INFO);
    	        	sii.setLastModifiedDate(LAST_MOD);
    	        	sii.setIcon(ICON_BYTES);
    	        	
    	        	if( ROOT_LOCATION != null ) {
		    	        	// Lowercasing lets stored values such as "SD" or "Device" still match
		    	        	// the two location names below.
		    	        	ROOT_LOCATION = ROOT_LOCATION.toLowerCase( Locale.getDefault() );
		    	        	if( ROOT_LOCATION.equals( "device" ) ) { 
		    	        		
		    	        		// Folder rows add their stored SIZE just as file rows do, e.g. a
		    	        		// device file of 100 and a device folder of 50 give an inner size
		    	        		// of 150.
		    	        		inner_size += SIZE;
		    	        		// isFile() decides between the file and folder lists; it depends
		    	        		// on the type set above, where only two values are possible.
		    	        		if( sii.isFile() ) {
		    	        			adi.addInnerTrashFile(sii);
		    	        		} else {
		    	        			adi.addInnerTrashFolder(sii);
		    	        		}
		    	        		
		    	        	} else if( ROOT_LOCATION.equals( "sd" ) ) {
		    	        		
		    	        		ext_size += SIZE;
		    	        		if( sii.isFile() ) {
		    	        			adi.addExternalTrashFile(sii);
		    	        		} else {
		    	        			adi.addExternalTrashFolder(sii);
		    	        		}
		    	        		
		    	        	}
    	        	}
    	        	
    	        }
    	        cur.close();
            }
    		// These sums replace the TRASH_SIZE and EXTERNAL_TRASH_SIZE read from the table, but
    		// only in the returned objects; the database rows keep their old values.
    		adi.setInnerTrashSize(inner_size);
    		adi.setExternalTrashSize(ext_size);
    		list.set(i, adi);
    	}
    	
    	return list;
    }
    
    /**
     * Runs SELECT SUM(SIZE) on the table, which returns one row, so the loop reads a single value;
     * the table must have a SIZE column, as APPTRASH_CONTENT does.
     */
    public long getSumOfSizes( String table ) {
    	long size = 0L;
    	
    	Cursor cur = db.query( false, table, new String[]{ "SUM("+COLUMN_SIZE+") AS "+COLUMN_SIZE+"" }, null, null, null, null, null, null );
    	
        if( cur != null ) {
	        while( cur.moveToNext() ) {
	        	size = cur.getLong( 0 );
	        }
	        cur.close();
        }
        
        return size;
    }
    
    
    /**
     * A failure while closing is printed and swallowed; the db field still points to the closed
     * handle, so the object must not be used afterwards.
     */
    public void close() {
        if( db != null ) {
        	try {
        		db.close();
        	} catch( Exception e ) {
        		e.printStackTrace();
        	}
        }
    }


}
