/*
 * Keeps a cache inventory in its own SQLite file with two tables. APP_CACHE holds one row per
 * application: package, name, inner and external cache sizes, info and icon. APPCACHE_CONTENT
 * holds file and folder entries, each tied to an application by storing its package in OWNER and
 * its storage area in ROOT_LOCATION. Rows are written by insertAppItem and
 * insertAppCacheContentItem, changed or deleted by row ID, and read back either flat through
 * getItems and getAppItems or nested through getAppCacheItems, which loads the applications and
 * then attaches each one's content rows. All methods share one SQLiteDatabase handle that close
 * releases.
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

public class SCWDBUtilAppCache {

	public static final String TABLE_APPCACHE_NAME = "APP_CACHE";
	public static final String TABLE_APPCACHECONTENT_NAME = "APPCACHE_CONTENT";
	public static final String COLUMN_ID = "ID";
	public static final String COLUMN_TYPE = "TYPE";
	public static final String COLUMN_PACKAGE = "PACKAGE";
	public static final String COLUMN_NAME = "NAME";
	public static final String COLUMN_PATH = "PATH";
	public static final String COLUMN_CACHE_SIZE = "CACHE_SIZE";
	public static final String COLUMN_EXTERNAL_CACHE_SIZE = "EXTERNAL_CACHE_SIZE";
	public static final String COLUMN_PARENT = "PARENT";
	public static final String COLUMN_SIZE = "SIZE";
	public static final String COLUMN_INFO = "INFO";
	public static final String COLUMN_LASTMODIFIED = "LAST_MODIFIED";
	public static final String COLUMN_OWNER = "OWNER";
	public static final String COLUMN_ROOTLOCATION = "ROOT_LOCATION";
	public static final String COLUMN_ICON = "ICON";
	public static final String COLUMN_ORIGINAL = "ORIGINAL";
	
	/**
	 * This table has no PATH, PARENT, SIZE or OWNER column, so getItems and getSumOfSizes work
	 * only against the content table.
	 */
	public static final String CMD_CREATE_APPCACHE = "CREATE TABLE IF NOT EXISTS " + TABLE_APPCACHE_NAME + " (" +
            COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
			COLUMN_TYPE + " INTEGER, " +
            COLUMN_PACKAGE + " TEXT, " +
            COLUMN_NAME + " TEXT, " +
            COLUMN_CACHE_SIZE + " INTEGER, " +
            COLUMN_EXTERNAL_CACHE_SIZE + " INTEGER, " +
            COLUMN_INFO + " TEXT, " +
			COLUMN_ICON + " BLOB);";
	
	/**
	 * Content rows are linked to an application only by OWNER holding the same text as PACKAGE.
	 * The schema declares no foreign key, so deleting an application row leaves its content rows
	 * in place.
	 */
	public static final String CMD_CREATE_APPCACHECONTENT = "CREATE TABLE IF NOT EXISTS " + TABLE_APPCACHECONTENT_NAME + " (" +
            COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
			COLUMN_TYPE + " INTEGER, " +
            COLUMN_NAME + " TEXT, " +
            COLUMN_PATH + " TEXT, " +
            COLUMN_PARENT + " TEXT, " +
            COLUMN_SIZE + " INTEGER, " +
            COLUMN_INFO + " TEXT, " +
            COLUMN_LASTMODIFIED + " INTEGER, " +
            COLUMN_OWNER + " TEXT, " +
            COLUMN_ROOTLOCATION + " TEXT, " +
            COLUMN_ICON + " BLOB);";
	
	private SQLiteDatabase db;
	private Context context;
	
	public static String getDBFilePath(Context context){
		return context.getApplicationInfo().dataDir + File.separator + "scw_appcache.sqlite";
	}

	/**
	 * Both tables are created with IF NOT EXISTS, so reopening an existing file keeps all stored
	 * rows.
	 */
	public SCWDBUtilAppCache(Context _context){
		context = _context;
		db = SQLiteDatabase.openOrCreateDatabase(getDBFilePath(context), null);
		createTables();
	}

	private void createTables(){
		db.execSQL(CMD_CREATE_APPCACHE);
		db.execSQL(CMD_CREATE_APPCACHECONTENT);
	}

	public SQLiteDatabase getDatabase(){
		return db;
	}

	/**
	 * Deleting the table's sqlite_sequence row resets its AUTOINCREMENT counter, so the next
	 * insert into that table starts again at ID 1.
	 */
	public void clearTable(String table_name){
		db.execSQL("DELETE FROM " + table_name + ";");
		db.execSQL("DELETE FROM sqlite_sequence WHERE name='" + table_name + "';");
	}

	/**
	 * ID is left out so SQLite assigns it on insert. Both cache sizes are stored exactly as passed
	 * and are read back into AppDataItem by getAppItems.
	 */
	private ContentValues createContentValueAppCache(int _type, String _package, String _name, long _cache_size, long _ext_cache_size, String _info, byte[] _icon){
		ContentValues values = new ContentValues();
        values.put(COLUMN_TYPE, _type);
        values.put(COLUMN_PACKAGE, _package);
        values.put(COLUMN_NAME, _name);
        values.put(COLUMN_CACHE_SIZE, _cache_size);
        values.put(COLUMN_EXTERNAL_CACHE_SIZE, _ext_cache_size);
        values.put(COLUMN_INFO, _info);
        values.put(COLUMN_ICON, _icon);
        return values;
	}
	
	/**
	 * _pkg becomes OWNER and location becomes ROOT_LOCATION. getAppCacheItems later attaches the
	 * row to an application only if OWNER equals that application's package and location is
	 * "device" or "sd", ignoring letter case.
	 */
	private ContentValues createContentValueAppCacheContent(GarviVanItemInfo sii, String _pkg, String location){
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
        return values;
	}

	public void insertAppItem(String table_name, int _type, String _package, String _name, long _cache_size, long _ext_cache_size, String _info, byte[] _icon){
		ContentValues cv = createContentValueAppCache(_type, _package, _name, _cache_size, _ext_cache_size, _info, _icon);
	    db.insert(table_name, null, cv);
	}
	
	public void insertAppCacheContentItem(String table_name, GarviVanItemInfo _item, String _pkg, String location){
		ContentValues cv = createContentValueAppCacheContent(_item, _pkg, location);
	    db.insert(table_name, null, cv);
	}
	
	/**
	 * Deletes the row whose column_id matches the DBID that getItems or getAppCacheItems stored on
	 * the item.
	 */
	public void removeItem(String table_name, String column_id, GarviVanItemInfo _item){
		db.delete(table_name, column_id + "=" + "'" + _item.getDBID() + "'", null);
	}
	
	/**
	 * Deletes an application row by the DBID that getAppItems set on the AppDataItem. The content
	 * rows that share its package are not touched.
	 */
	public void removeItem(String table_name, String column_id, AppDataItem _item){
		db.delete(table_name, column_id + "=" + "'" + _item.getDBID() + "'", null);
	}
	
	/**
	 * All columns are rewritten, including OWNER and ROOT_LOCATION. The caller must pass the same
	 * package and location again, or the entry moves to another application or drops out of
	 * getAppCacheItems.
	 */
	public void updateAppCacheContentItem(String table_name, String column_id, GarviVanItemInfo _item, String _pkg, String location){
		ContentValues cv = createContentValueAppCacheContent(_item, _pkg, location);
		db.update(table_name, cv, column_id + "=" + "'" + _item.getDBID() + "'", null);
	}
	
	public ArrayList<GarviVanItemInfo> getItems(boolean invert, String table_name, String column_sort){
		ArrayList<GarviVanItemInfo> list = new ArrayList<GarviVanItemInfo>();
		// The first query argument is the DISTINCT flag, not a sort direction, and column_sort is
		// the ORDER BY clause. The nine columns exist only in the content table, and OWNER and
		// ROOT_LOCATION are not read here.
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
                // Any stored type other than 1 is read back as 2; for example, 0 becomes 2.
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
	
	public ArrayList<GarviVanItemInfo> getItems(boolean invert, String table_name, String column_sort, String column_selection, String selection_value){
		ArrayList<GarviVanItemInfo> list = new ArrayList<GarviVanItemInfo>();
		// Filters through a bound parameter. For example, passing OWNER with a package name
		// returns only that application's entries. String.valueOf turns a null selection_value
		// into the text "null", which is then matched literally.
		Cursor cur = db.query(invert, table_name, new String[] {COLUMN_ID, COLUMN_TYPE, COLUMN_NAME, COLUMN_PATH, COLUMN_PARENT, COLUMN_SIZE, COLUMN_INFO, COLUMN_LASTMODIFIED, COLUMN_ICON}, column_selection + "=?", new String[] {String.valueOf(selection_value)}, null, null, column_sort, null );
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
	
	public ArrayList<AppDataItem> getAppItems(boolean invert, String table_name, String column_sort){
		ArrayList<AppDataItem> list = new ArrayList<AppDataItem>();
		// The type is copied as stored, without the reduction to 1 or 2 applied to content rows,
		// and the column order must match the indexes 0 to 7 below.
		Cursor cur = db.query(invert, table_name, new String[] {COLUMN_ID, COLUMN_TYPE, COLUMN_PACKAGE, COLUMN_NAME, COLUMN_CACHE_SIZE, COLUMN_EXTERNAL_CACHE_SIZE, COLUMN_INFO, COLUMN_ICON}, null, null, null, null, column_sort, null );
		if (cur!=null){
		    while (cur.moveToNext()){
		    	int ID = cur.getInt(0);
		    	int TYPE = cur.getInt(1);
		    	String PACKAGE = cur.getString(2);
		    	String NAME = cur.getString(3);
		    	long CACHE_SIZE = cur.getLong(4);
		    	long EXT_CACHE_SIZE = cur.getLong(5);
		    	String INFO = cur.getString(6);
                byte[] ICON_BYTES = cur.getBlob(7);

                AppDataItem adi = new AppDataItem();
                adi.setDBID(ID);
                adi.setType(TYPE);
                adi.setPackage(PACKAGE);
                adi.setName(NAME);
                adi.setInnerCacheSize(CACHE_SIZE);
                adi.setExternalCacheSize(EXT_CACHE_SIZE);
                adi.setInfo(INFO);
                adi.setIcon(ICON_BYTES);
                list.add(adi);
		    }
		    cur.close();
		}
		return list;
	}

	/**
	 * The applications are always read without DISTINCT, so invert affects only the
	 * per-application content queries. column_sort orders both queries and must therefore name a
	 * column that exists in both tables, such as ID, TYPE, NAME or INFO. The method runs one
	 * content query per application, so three applications mean four queries in total.
	 */
	public ArrayList<AppDataItem> getAppCacheItems(boolean invert, String column_sort, String table, String subtable){
		ArrayList<AppDataItem> list = getAppItems(false, table, column_sort);
		AppDataItem adi;
		int icount = list.size();
		for(int i=0; i<icount; i++){
			adi = list.get(i);
			// Emptying all four lists first means the item holds only the entries read in this
			// pass.
			adi.clearInnerCacheFiles();
			adi.clearInnerCacheFolders();
			adi.clearExternalCacheFiles();
			adi.clearExternalCacheFolders();
			Cursor cur = db.query(invert, subtable, 
					new String[] {COLUMN_ID, COLUMN_TYPE, COLUMN_NAME, COLUMN_PATH, COLUMN_PARENT, COLUMN_SIZE, COLUMN_INFO, COLUMN_LASTMODIFIED, COLUMN_ROOTLOCATION, COLUMN_ICON}, 
					COLUMN_OWNER + "=?", new String[] {String.valueOf(adi.getPackage())}, null, null, column_sort, null );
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
			    	String ROOT_LOCATION = cur.getString(8);
	                byte[] ICON_BYTES = cur.getBlob(9);

	                GarviVanItemInfo sii = new GarviVanItemInfo(PATH, NAME, 0);
	                // The type is reduced to 1 or 2 here as in getItems, before isFile below
	                // decides which list the entry joins.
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
	                // A row with a null location, or with a location other than "device" or "sd",
	                // is built but attached to no list, so it does not appear in the result.
	                if (ROOT_LOCATION != null){
		                // Lower-casing makes "Device" or "SD" match the same way as "device" or
		                // "sd".
		                ROOT_LOCATION = ROOT_LOCATION.toLowerCase(Locale.getDefault());
		                if(ROOT_LOCATION.equals("device")){
			                if (sii.isFile()){
			                	adi.addInnerCacheFile(sii);
			                }else{
			                	adi.addInnerCacheFolder(sii);
			                }
		                }else if(ROOT_LOCATION.equals("sd")){
			                if (sii.isFile()){
			                	adi.addExternalCacheFile(sii);
			                }else{
			                	adi.addExternalCacheFolder(sii);
			                }
		                }
	                }
			    }	
			    cur.close();
			}
			// Stores back the same object, so the list keeps the order of the application query.
			list.set(i, adi);
		}
		return list;
	}
	
	public long getSumOfSizes(String table){
		long size = 0;
		// Only the content table has a SIZE column. A single aggregate row is returned, and its
		// value is kept in size.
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
 * Exceptions from closing are printed and swallowed. The handle is not cleared, so any later call
 * still uses the closed database.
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
