/*
 * Keeps scan results in one SQLite database. The constructor opens the database file and creates
 * fifteen tables, and the instance then stores, updates, deletes and reloads rows in them. Most
 * tables share one item layout: type, name, path, parent, size, info, modification time and icon.
 * Content tables add an OWNER column holding the path or package of the row they belong to, the
 * copies table adds ORIGINAL, and the app-cache table has its own layout. Read methods rebuild
 * item objects and group child rows under parent rows by matching OWNER or ORIGINAL against the
 * parent's path or package. Every method uses the one connection held in db, so nothing may use
 * the instance after close.
 */
package ru.garvivan.pro.lib;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Locale;

public class DBUtil
{
	/**
	 * Tables declared with AUTOINCREMENT keep a counter in sqlite_sequence, which clearTable
	 * resets; tables with a plain INTEGER PRIMARY KEY, such as FILES_BY_NAMES, have no such
	 * counter. Every CREATE uses IF NOT EXISTS, so running these commands against an existing file
	 * keeps its rows and leaves an existing schema as it is.
	 */
	public static final String TABLE_FILESBYEXTENSIONS_NAME = "FILES_BY_EXTENSIONS";
	public static final String CMD_CREATE_FILESBYEXTENSIONS = "CREATE TABLE IF NOT EXISTS " + TABLE_FILESBYEXTENSIONS_NAME + " (ID INTEGER PRIMARY KEY AUTOINCREMENT, TYPE INTEGER, NAME TEXT, PATH TEXT, PARENT TEXT, SIZE INTEGER, INFO TEXT, LAST_MODIFIED INTEGER, ICON BLOB);";
	
	public static final String TABLE_FILESBYNAMES_NAME = "FILES_BY_NAMES";
	public static final String CMD_CREATE_FILESBYNAMES = "CREATE TABLE IF NOT EXISTS " + TABLE_FILESBYNAMES_NAME + " (ID INTEGER PRIMARY KEY, TYPE INTEGER, NAME TEXT, PATH TEXT, PARENT TEXT, SIZE INTEGER, INFO TEXT, LAST_MODIFIED INTEGER, ICON BLOB);";
	
	public static final String TABLE_FOLDERSBYNAMES_NAME = "FOLDERS_BY_NAMES";
	public static final String CMD_CREATE_FOLDERSBYNAMES = "CREATE TABLE IF NOT EXISTS " + TABLE_FOLDERSBYNAMES_NAME + " (ID INTEGER PRIMARY KEY, TYPE INTEGER, NAME TEXT, PATH TEXT, PARENT TEXT, SIZE INTEGER, INFO TEXT, LAST_MODIFIED INTEGER, ICON BLOB);";
	
	public static final String TABLE_FOLDERSBYNAMESCONTENT_NAME = "FOLDERS_BY_NAMES_CONTENT";
	/**
	 * Rows here are children of FOLDERS_BY_NAMES rows: getFolderByNameItems selects them by OWNER
	 * equal to the parent folder's PATH, so OWNER must hold that exact path string.
	 */
	public static final String CMD_CREATE_FOLDERSBYNAMESCONTENT = "CREATE TABLE IF NOT EXISTS " + TABLE_FOLDERSBYNAMESCONTENT_NAME + " (ID INTEGER PRIMARY KEY, TYPE INTEGER, NAME TEXT, PATH TEXT, PARENT TEXT, SIZE INTEGER, INFO TEXT, LAST_MODIFIED INTEGER, OWNER TEXT, ICON BLOB);";
	
	public static final String TABLE_EMPTYFILES_NAME = "EMPTY_FILES";
	public static final String CMD_CREATE_EMPTYFILES = "CREATE TABLE IF NOT EXISTS " + TABLE_EMPTYFILES_NAME + " (ID INTEGER PRIMARY KEY AUTOINCREMENT, TYPE INTEGER, NAME TEXT, PATH TEXT, PARENT TEXT, SIZE INTEGER, INFO TEXT, LAST_MODIFIED INTEGER, ICON BLOB);";
	
	public static final String TABLE_EMPTYFOLDERS_NAME = "EMPTY_FOLDERS";
	public static final String CMD_CREATE_EMPTYFOLDERS = "CREATE TABLE IF NOT EXISTS " + TABLE_EMPTYFOLDERS_NAME + " (ID INTEGER PRIMARY KEY AUTOINCREMENT, TYPE INTEGER, NAME TEXT, PATH TEXT, PARENT TEXT, SIZE INTEGER, INFO TEXT, LAST_MODIFIED INTEGER, ICON BLOB);";
	
	public static final String TABLE_DUBLICATESORIGINALS_NAME = "DUBLICATES_ORIGINALS";
	/**
	 * Holds one row per original; getDublicatesItems links each one to the DUBLICATES_COPYES rows
	 * whose ORIGINAL column equals this row's PATH.
	 */
	public static final String CMD_CREATE_DUBLICATESORIGINALS = "CREATE TABLE IF NOT EXISTS " + TABLE_DUBLICATESORIGINALS_NAME + " (ID INTEGER PRIMARY KEY AUTOINCREMENT, TYPE INTEGER, NAME TEXT, PATH TEXT, PARENT TEXT, SIZE INTEGER, INFO TEXT, LAST_MODIFIED INTEGER, ICON BLOB);";
	
	public static final String TABLE_DUBLICATESCOPYES_NAME = "DUBLICATES_COPYES";
	/**
	 * ORIGINAL stores the PATH of the matching DUBLICATES_ORIGINALS row and is the only link
	 * between the two tables.
	 */
	public static final String CMD_CREATE_DUBLICATESCOPYES = "CREATE TABLE IF NOT EXISTS " + TABLE_DUBLICATESCOPYES_NAME + " (ID INTEGER PRIMARY KEY AUTOINCREMENT, TYPE INTEGER, NAME TEXT, PATH TEXT, PARENT TEXT, SIZE INTEGER, INFO TEXT, LAST_MODIFIED INTEGER, ORIGINAL TEXT, ICON BLOB);";
	
	public static final String TABLE_LOSTDIR_NAME = "LOSTDIR";
	public static final String CMD_CREATE_LOSTDIR = "CREATE TABLE IF NOT EXISTS " + TABLE_LOSTDIR_NAME + " (ID INTEGER PRIMARY KEY, TYPE INTEGER, NAME TEXT, PATH TEXT, PARENT TEXT, SIZE INTEGER, INFO TEXT, LAST_MODIFIED INTEGER, ICON BLOB);";
	
	public static final String TABLE_LOSTDIRCONTENT_NAME = "LOSTDIR_CONTENT";
	public static final String CMD_CREATE_LOSTDIRCONTENT = "CREATE TABLE IF NOT EXISTS " + TABLE_LOSTDIRCONTENT_NAME + " (ID INTEGER PRIMARY KEY, TYPE INTEGER, NAME TEXT, PATH TEXT, PARENT TEXT, SIZE INTEGER, INFO TEXT, LAST_MODIFIED INTEGER, OWNER TEXT, ICON BLOB);";
	
	public static final String TABLE_APPCACHE_NAME = "APP_CACHE";
	/**
	 * Uses its own columns instead of the item layout: PACKAGE identifies the app and is the key
	 * that APPCACHE_CONTENT rows carry in OWNER; insertAppItem and getAppItems write and read this
	 * shape.
	 */
	public static final String CMD_CREATE_APPCACHE = "CREATE TABLE IF NOT EXISTS " + TABLE_APPCACHE_NAME + " (ID INTEGER PRIMARY KEY AUTOINCREMENT, TYPE INTEGER, PACKAGE TEXT, NAME TEXT, CACHE_SIZE INTEGER, EXTERNAL_CACHE_SIZE INTEGER, INFO TEXT, ICON BLOB);";
	
	public static final String TABLE_APPCACHECONTENT_NAME = "APPCACHE_CONTENT";
	/**
	 * OWNER holds the app's package name. In getAppCacheItems, ROOT_LOCATION decides whether a row
	 * counts as inner cache ("device") or external cache ("sd"); rows with other values are
	 * ignored on reading.
	 */
	public static final String CMD_CREATE_APPCACHECONTENT = "CREATE TABLE IF NOT EXISTS " + TABLE_APPCACHECONTENT_NAME + " (ID INTEGER PRIMARY KEY AUTOINCREMENT, TYPE INTEGER, NAME TEXT, PATH TEXT, PARENT TEXT, SIZE INTEGER, INFO TEXT, LAST_MODIFIED INTEGER, OWNER TEXT, ROOT_LOCATION TEXT, ICON BLOB);";
	
	public static final String TABLE_INCLUDES_NAME = "INCLUDES";
	public static final String CMD_CREATE_INCLUDES = "CREATE TABLE IF NOT EXISTS " + TABLE_INCLUDES_NAME + " (ID INTEGER PRIMARY KEY AUTOINCREMENT, TYPE INTEGER, NAME TEXT, PATH TEXT, PARENT TEXT, SIZE INTEGER, INFO TEXT, LAST_MODIFIED INTEGER, ICON BLOB);";
	
	public static final String TABLE_INCLUDESCONTENT_NAME = "INCLUDES_CONTENT";
	public static final String CMD_CREATE_INCLUDESCONTENT = "CREATE TABLE IF NOT EXISTS " + TABLE_INCLUDESCONTENT_NAME + " (ID INTEGER PRIMARY KEY AUTOINCREMENT, TYPE INTEGER, NAME TEXT, PATH TEXT, PARENT TEXT, SIZE INTEGER, INFO TEXT, LAST_MODIFIED INTEGER, OWNER TEXT, ICON BLOB);";
	
	public static final String TABLE_PLUGINSDATA_NAME = "PLUGINS_DATA";
	/**
	 * PLUGINS_DATA keeps OWNER per row, and getPluginsdataItems copies it into each item's data
	 * field instead of grouping by it.
	 */
	public static final String CMD_CREATE_PLUGINSDATA = "CREATE TABLE IF NOT EXISTS " + TABLE_PLUGINSDATA_NAME + " (ID INTEGER PRIMARY KEY AUTOINCREMENT, TYPE INTEGER, NAME TEXT, PATH TEXT, PARENT TEXT, SIZE INTEGER, INFO TEXT, LAST_MODIFIED INTEGER, OWNER TEXT, ICON BLOB);";
	
	/**
	 * Column names shared by the tables. The read methods address cursor columns by position, so
	 * the order of each projection array must match the index numbers in the get calls that follow
	 * it.
	 */
	public static final String COLUMN_ID = "ID";
	public static final String COLUMN_TYPE = "TYPE";
	public static final String COLUMN_NAME = "NAME";
	public static final String COLUMN_PATH = "PATH";
	public static final String COLUMN_PARENT = "PARENT";
	public static final String COLUMN_SIZE = "SIZE";
	public static final String COLUMN_INFO = "INFO";
	public static final String COLUMN_LASTMODIFIED = "LAST_MODIFIED";
	public static final String COLUMN_ICON = "ICON";
	public static final String COLUMN_OWNER = "OWNER";
	public static final String COLUMN_ORIGINAL = "ORIGINAL";
	public static final String COLUMN_PACKAGE = "PACKAGE";
	public static final String COLUMN_CACHE_SIZE = "CACHE_SIZE";
	public static final String COLUMN_EXTERNAL_CACHE_SIZE = "EXTERNAL_CACHE_SIZE";
	public static final String COLUMN_ROOTLOCATION = "ROOT_LOCATION";
	
	/**
	 * The single connection used by every method; opened in the constructor and released by close.
	 */
	private SQLiteDatabase db;
	/**
	 * Only read in the constructor, to find the database file path.
	 */
	private Context context;
	
	/**
	 * Opening and table creation happen together, so a new instance can be used at once. Because
	 * creation uses IF NOT EXISTS, building several instances over the same file keeps existing
	 * data. Each instance holds its own connection, which the caller must close.
	 */
	public DBUtil(Context _context)
	{
		context = _context;
		db = SQLiteDatabase.openOrCreateDatabase(SCPlib.getDBFilePath(context), null);
		createTables();
	}
	
	/**
	 * Runs the fifteen CREATE commands one after another on the open connection; a failing command
	 * throws, and the tables after it are not created.
	 */
	private void createTables()
	{
		db.execSQL(CMD_CREATE_FILESBYEXTENSIONS);
		db.execSQL(CMD_CREATE_FILESBYNAMES);
		db.execSQL(CMD_CREATE_FOLDERSBYNAMES);
		db.execSQL(CMD_CREATE_FOLDERSBYNAMESCONTENT);
		db.execSQL(CMD_CREATE_EMPTYFILES);
		db.execSQL(CMD_CREATE_EMPTYFOLDERS);
		db.execSQL(CMD_CREATE_DUBLICATESORIGINALS);
		db.execSQL(CMD_CREATE_DUBLICATESCOPYES);
		db.execSQL(CMD_CREATE_LOSTDIR);
		db.execSQL(CMD_CREATE_LOSTDIRCONTENT);
		db.execSQL(CMD_CREATE_APPCACHE);
		db.execSQL(CMD_CREATE_APPCACHECONTENT);
		db.execSQL(CMD_CREATE_INCLUDES);
		db.execSQL(CMD_CREATE_INCLUDESCONTENT);
		db.execSQL(CMD_CREATE_PLUGINSDATA);
	}
	
	/**
	 * Returns the same connection this class uses, so work done through it shares state and
	 * lifetime with this instance; it becomes unusable once close runs.
	 */
	public SQLiteDatabase getDatabase()
	{
		return db;
	}
	
	/**
	 * Deletes every row, then removes the table's entry from sqlite_sequence so the next
	 * AUTOINCREMENT id starts again at 1; for tables without AUTOINCREMENT the second statement
	 * matches nothing. The name is pasted into both statements, so it must be one of the table
	 * constants.
	 */
	public void clearTable(String table_name)
	{
		db.execSQL("DELETE FROM " + table_name + ";");
		db.execSQL("DELETE FROM sqlite_sequence WHERE name='" + table_name + "';");
	}
	
	/**
	 * Builds the common item columns. ID is left out, so an insert gets a new key and an update
	 * keeps the row's key. Columns not set here, such as OWNER, stay NULL on insert and unchanged
	 * on update.
	 */
	private ContentValues createContentValue(GarviVanItemInfo sii)
	{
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
	
	/**
	 * Same columns plus OWNER; used for content tables and PLUGINS_DATA, where OWNER ties the row
	 * to a parent path or another owner string.
	 */
	private ContentValues createContentValue(GarviVanItemInfo sii, String owner)
	{
		ContentValues values = new ContentValues();
		values.put(COLUMN_TYPE, sii.getType());
		values.put(COLUMN_NAME, sii.getName());
		values.put(COLUMN_PATH, sii.getPath());
		values.put(COLUMN_PARENT, sii.getParent());
		values.put(COLUMN_SIZE, sii.getSize());
		values.put(COLUMN_INFO, sii.getInfo());
		values.put(COLUMN_LASTMODIFIED, sii.getLastModifiedDate());
		values.put(COLUMN_OWNER, owner);
		values.put(COLUMN_ICON, sii.getIconBytes());
		return values;
	}
	
	/**
	 * Same columns plus ORIGINAL, the path of the original this copy belongs to, matching the
	 * DUBLICATES_COPYES layout.
	 */
	private ContentValues createContentValueDublicate(GarviVanItemInfo sii, String original)
	{
		ContentValues values = new ContentValues();
		values.put(COLUMN_TYPE, sii.getType());
		values.put(COLUMN_NAME, sii.getName());
		values.put(COLUMN_PATH, sii.getPath());
		values.put(COLUMN_PARENT, sii.getParent());
		values.put(COLUMN_SIZE, sii.getSize());
		values.put(COLUMN_INFO, sii.getInfo());
		values.put(COLUMN_LASTMODIFIED, sii.getLastModifiedDate());
		values.put(COLUMN_ORIGINAL, original);
		values.put(COLUMN_ICON, sii.getIconBytes());
		return values;
	}
	
	/**
	 * Builds an APP_CACHE row from loose values instead of an item object; the inner and external
	 * sizes go into separate INTEGER columns.
	 */
	private ContentValues createContentValueAppCache(int _type, String _package, String _name, long _cache_size, long _ext_cache_size, String _info, byte[] _icon)
	{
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
	 * Adds OWNER as the package name and ROOT_LOCATION as the storage label, which
	 * getAppCacheItems later lower-cases and compares with "device" and "sd".
	 */
	private ContentValues createContentValueAppCacheContent(GarviVanItemInfo sii, String _pkg, String location)
	{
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
	
	/**
	 * Inserts into any table with the common layout. In tables that also have OWNER or ORIGINAL,
	 * those columns stay NULL, so the owner-based readers will not find such rows.
	 */
	public void insertItem(String table_name, GarviVanItemInfo _item)
	{
		ContentValues cv = createContentValue(_item);
		db.insert(table_name, null, cv);    
	}
	
	/**
	 * Writes an APP_CACHE row. getAppCacheItems later finds its content rows through _package, so
	 * insertAppCacheContentItem must use the same string as its owner.
	 */
	public void insertAppItem(String table_name, int _type, String _package, String _name, long _cache_size, long _ext_cache_size, String _info, byte[] _icon)
	{
		ContentValues cv = createContentValueAppCache(_type, _package, _name, _cache_size, _ext_cache_size, _info, _icon);
		db.insert(table_name, null, cv);    
	}
	
	/**
	 * Works for any table with an OWNER column. For FOLDERS_BY_NAMES_CONTENT, owner should be the
	 * parent folder's PATH so that getFolderByNameItems can find the row.
	 */
	public void insertFolderByNameCOntentItem(String table_name, GarviVanItemInfo _item, String owner)
	{
		ContentValues cv = createContentValue(_item, owner);
		db.insert(table_name, null, cv);    
	}
	
	/**
	 * original must equal the PATH stored for the original row, because getDublicatesItems matches
	 * copies by that text exactly.
	 */
	public void insertDublicateCopyItem(String table_name, GarviVanItemInfo _item, String original)
	{
		ContentValues cv = createContentValueDublicate(_item, original);
		db.insert(table_name, null, cv);    
	}
	
	/**
	 * The location is stored as given; its case does not matter, because getAppCacheItems
	 * lower-cases it on reading.
	 */
	public void insertAppCacheContentItem(String table_name, GarviVanItemInfo _item, String _pkg, String location)
	{
		ContentValues cv = createContentValueAppCacheContent(_item, _pkg, location);
		db.insert(table_name, null, cv);    
	}
	
	/**
	 * Writes the same values as insertFolderByNameCOntentItem; getPluginsdataItems reads OWNER
	 * back into the item's data field.
	 */
	public void insertPluginDataItem(String table_name, GarviVanItemInfo _item, String owner)
	{
		ContentValues cv = createContentValue(_item, owner);
		db.insert(table_name, null, cv);    
	}

	/**
	 * Rewrites the common columns of the row whose column_id equals the item's DB id, which the
	 * read methods set when loading it. The id is quoted as text, and SQLite's integer affinity on
	 * ID turns '7' into 7 before comparing, so the match still works. OWNER and other extra
	 * columns keep their values.
	 */
	public void updateItem(String table_name, String column_id, GarviVanItemInfo _item)
	{
		ContentValues cv = createContentValue(_item);
		db.update(table_name, cv, column_id + "='" + _item.getDBID() + "'", null);    
	}
	
	/**
	 * Deletes by the item's stored DB id. That id must come from a row of this same table, because
	 * each table numbers its ids on its own and ids of different tables overlap.
	 */
	public void removeItem(String table_name, String column_id, GarviVanItemInfo _item)
	{
		db.delete(table_name, column_id + "='" + _item.getDBID() + "'", null);    
	}
	
	/**
	 * Same delete for app-cache rows. Only the APP_CACHE row is removed; its APPCACHE_CONTENT rows
	 * stay until they are removed separately.
	 */
	public void removeItem(String table_name, String column_id, AppDataItem _item)
	{
		db.delete(table_name, column_id + "='" + _item.getDBID() + "'", null);    
	}

	/**
	 * Like updateItem, but also rewrites OWNER, so a row can be moved under another parent path.
	 */
	public void updateFolderByNameContentItem(String table_name, String column_id, GarviVanItemInfo _item, String owner)
	{
		ContentValues cv = createContentValue(_item, owner);
		db.update(table_name, cv, column_id + "='" + _item.getDBID() + "'", null);    
	}
	
	/**
	 * Also rewrites ORIGINAL, which re-links the copy to whichever original has that path.
	 */
	public void updateDublicateCopyItem(String table_name, String column_id, GarviVanItemInfo _item, String original)
	{
		ContentValues cv = createContentValueDublicate(_item, original);
		db.update(table_name, cv, column_id + "='" + _item.getDBID() + "'", null);    
	}
	
	/**
	 * Also rewrites OWNER and ROOT_LOCATION, so a row can move between packages or between the
	 * inner and external cache lists.
	 */
	public void updateAppCacheContentItem(String table_name, String column_id, GarviVanItemInfo _item, String _pkg, String location)
	{
		ContentValues cv = createContentValueAppCacheContent(_item, _pkg, location);
		db.update(table_name, cv, column_id + "='" + _item.getDBID() + "'", null);    
	}
	
	/**
	 * invert is passed as the distinct flag of SQLiteDatabase.query; ID is always selected and is
	 * the key, so rows stay distinct either way. column_sort is the ORDER BY text, or null for no
	 * ordering.
	 */
	public ArrayList<GarviVanItemInfo> getItems(boolean invert, String table_name, String column_sort)
	{
		ArrayList<GarviVanItemInfo> list = new ArrayList<GarviVanItemInfo>();
		Cursor cur = db.query(invert, table_name, new String[] {COLUMN_ID, COLUMN_TYPE, COLUMN_NAME, COLUMN_PATH, COLUMN_PARENT, COLUMN_SIZE, COLUMN_INFO, COLUMN_LASTMODIFIED, COLUMN_ICON}, null, null, null, null, column_sort, null);
		if (cur!=null)
		{
			while (cur.moveToNext())
			{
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
				// TYPE 1 is kept and every other stored value becomes 2, so a stored 0 or 3 both
				// load as 2.
				if (TYPE == 1) sii.setType(1); else sii.setType(2);
				// The row id is kept on the item so that updateItem and removeItem can address the
				// same row later.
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
		return(list);
	}
	
	/**
	 * Same mapping as the other getItems, limited to rows where column_selection equals
	 * selection_value. The value is bound as a parameter, while the column name is pasted into the
	 * SQL.
	 */
	public ArrayList<GarviVanItemInfo> getItems(boolean invert, String table_name, String column_sort, String column_selection, String selection_value)
	{
		ArrayList<GarviVanItemInfo> list = new ArrayList<GarviVanItemInfo>();
		Cursor cur = db.query(invert, table_name, new String[] {COLUMN_ID, COLUMN_TYPE, COLUMN_NAME, COLUMN_PATH, COLUMN_PARENT, COLUMN_SIZE, COLUMN_INFO, COLUMN_LASTMODIFIED, COLUMN_ICON}, column_selection + "=?", new String[] {String.valueOf(selection_value)}, null, null, column_sort, null);
		if (cur!=null)
		{
			while (cur.moveToNext())
			{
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
				if (TYPE == 1) sii.setType(1); else sii.setType(2);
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
		return(list);
	}
	
	/**
	 * Reads APP_CACHE rows into AppDataItem objects without their content lists; unlike getItems,
	 * it copies TYPE unchanged.
	 */
	public ArrayList<AppDataItem> getAppItems(boolean invert, String table_name, String column_sort)
	{
		ArrayList<AppDataItem> list = new ArrayList<AppDataItem>();
		Cursor cur = db.query(invert, table_name, new String[] {COLUMN_ID, COLUMN_TYPE, COLUMN_PACKAGE, COLUMN_NAME, COLUMN_CACHE_SIZE, COLUMN_EXTERNAL_CACHE_SIZE, COLUMN_INFO, COLUMN_ICON}, null, null, null, null, column_sort, null);
		if (cur!=null)
		{
			while (cur.moveToNext())
			{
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
		return(list);
	}
	
	/**
	 * Loads parent folders from table, then runs one query per parent on subtable for rows whose
	 * OWNER equals the parent's PATH; n parents cost n+1 queries. Parents are loaded without
	 * DISTINCT and use column_sort as given, while children are sorted by it descending.
	 */
	public ArrayList<FolderByName> getFolderByNameItems(boolean invert, String column_sort, String table, String subtable)
	{
		ArrayList<FolderByName> list = new ArrayList<FolderByName>();
		ArrayList<GarviVanItemInfo> parents = getItems(false, table, column_sort);
		for (int i = 0; i < parents.size(); i++)
		{
			GarviVanItemInfo folder = parents.get(i);
			ArrayList<GarviVanItemInfo> files = new ArrayList<GarviVanItemInfo>();
			ArrayList<GarviVanItemInfo> folders = new ArrayList<GarviVanItemInfo>();
			Cursor cur = db.query(invert, subtable, new String[] {COLUMN_ID, COLUMN_TYPE, COLUMN_NAME, COLUMN_PATH, COLUMN_PARENT, COLUMN_SIZE, COLUMN_INFO, COLUMN_LASTMODIFIED, COLUMN_ICON}, COLUMN_OWNER + "=?", new String[] {String.valueOf(folder.getPath())}, null, null, column_sort + " DESC", null);
			if (cur!=null)
			{
				while (cur.moveToNext())
				{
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
					if (TYPE == 1) sii.setType(1); else sii.setType(2);
					sii.setDBID(ID);
					sii.setParent(PARENT);
					sii.setSize(SIZE);
					sii.setInfo(INFO);
					sii.setLastModifiedDate(LAST_MOD);
					sii.setIcon(ICON_BYTES);
					// Type 1 rows go to the file list, and all others, already mapped to 2, go to
					// the folder list.
					if (sii.getType() == 1)
						files.add(sii);
					else
						folders.add(sii);
				}
				cur.close();
			}
			// Every parent yields a FolderByName, with empty lists when no child rows match.
			FolderByName fbn = new FolderByName(folder);
			fbn.setIncludesFiles(files);
			fbn.setIncludesFolders(folders);
			list.add(fbn);
		}
		return(list);
	}
	
	/**
	 * Pairs each DUBLICATES_ORIGINALS row with copies whose ORIGINAL equals its PATH. copy is
	 * overwritten for each row, so the pair holds only the last copy in column_sort order, and
	 * null when none matches. For example, with copies at ids 4 and 9 sorted by ID, the pair keeps
	 * id 9.
	 */
	public ArrayList<Dublicate> getDublicatesItems(boolean invert, String column_sort)
	{
		ArrayList<Dublicate> list = new ArrayList<Dublicate>();
		ArrayList<GarviVanItemInfo> originals = getItems(false, TABLE_DUBLICATESORIGINALS_NAME, column_sort);
		for (int i = 0; i < originals.size(); i++)
		{
			GarviVanItemInfo original = originals.get(i);
			GarviVanItemInfo copy = null;
			Cursor cur = db.query(invert, TABLE_DUBLICATESCOPYES_NAME, new String[] {COLUMN_ID, COLUMN_TYPE, COLUMN_NAME, COLUMN_PATH, COLUMN_PARENT, COLUMN_SIZE, COLUMN_INFO, COLUMN_LASTMODIFIED, COLUMN_ICON}, COLUMN_ORIGINAL + "=?", new String[] {String.valueOf(original.getPath())}, null, null, column_sort, null);
			if (cur!=null)
			{
				while (cur.moveToNext())
				{
					int ID = cur.getInt(0);
					int TYPE = cur.getInt(1);
					String NAME = cur.getString(2);
					String PATH = cur.getString(3);
					String PARENT = cur.getString(4);
					long SIZE = cur.getLong(5);
					String INFO = cur.getString(6);
					long LAST_MOD = cur.getLong(7);
					byte[] ICON_BYTES = cur.getBlob(8);
					copy = new GarviVanItemInfo(PATH, NAME, 0);
					if (TYPE == 1) copy.setType(1); else copy.setType(2);
					copy.setDBID(ID);
					copy.setParent(PARENT);
					copy.setSize(SIZE);
					copy.setInfo(INFO);
					copy.setLastModifiedDate(LAST_MOD);
					copy.setIcon(ICON_BYTES);
				}
				cur.close();
			}
			Dublicate d = new Dublicate();
			d.setOriginal(original);
			d.setDublicate(copy);
			list.add(d);
		}
		return(list);
	}
	
	/**
	 * Loads the top rows from table. Only rows that are folders get a child query on subtable by
	 * OWNER equal to their PATH, and the results are split by type into file and folder lists.
	 * Rows that are not folders are added without the include setters being called, so their lists
	 * keep whatever UserIncludeItem starts with.
	 */
	public ArrayList<UserIncludeItem> getUserIncludesItems(boolean invert, String column_sort, String table, String subtable)
	{
		ArrayList<UserIncludeItem> list = new ArrayList<UserIncludeItem>();
		ArrayList<GarviVanItemInfo> parents = getItems(false, table, column_sort);
		for (int i = 0; i < parents.size(); i++)
		{
			GarviVanItemInfo owner = parents.get(i);
			if (owner.isFolder())
			{
				ArrayList<GarviVanItemInfo> files = new ArrayList<GarviVanItemInfo>();
				ArrayList<GarviVanItemInfo> folders = new ArrayList<GarviVanItemInfo>();
				Cursor cur = db.query(invert, subtable, new String[] {COLUMN_ID, COLUMN_TYPE, COLUMN_NAME, COLUMN_PATH, COLUMN_PARENT, COLUMN_SIZE, COLUMN_INFO, COLUMN_LASTMODIFIED, COLUMN_ICON}, COLUMN_OWNER + "=?", new String[] {String.valueOf(owner.getPath())}, null, null, column_sort, null);
				if (cur!=null)
				{
					while (cur.moveToNext())
					{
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
						if (TYPE == 1) sii.setType(1); else sii.setType(2);
						sii.setDBID(ID);
						sii.setParent(PARENT);
						sii.setSize(SIZE);
						sii.setInfo(INFO);
						sii.setLastModifiedDate(LAST_MOD);
						sii.setIcon(ICON_BYTES);
						if (sii.getType() == 1)
							files.add(sii);
						else
							folders.add(sii);
					}
					cur.close();
				}
				UserIncludeItem uii = new UserIncludeItem();
				uii.setItem(owner);
				uii.setIncludeFiles(files);
				uii.setIncludeFolders(folders);
				list.add(uii);
			}
			else
			{
				UserIncludeItem uii = new UserIncludeItem();
				uii.setItem(owner);
				list.add(uii);
			}
		}
		return(list);
	}
	
	/**
	 * Starts from getAppItems on table. For each app it queries subtable for rows whose OWNER
	 * equals the app's package, then files each row into one of four lists by ROOT_LOCATION and
	 * isFile. The four clear calls empty those lists before they are filled.
	 */
	public ArrayList<AppDataItem> getAppCacheItems(boolean invert, String column_sort, String table, String subtable)
	{
		ArrayList<AppDataItem> list = getAppItems(false, table, column_sort);
		for (int i = 0; i < list.size(); i++)
		{
			AppDataItem adi = list.get(i);
			adi.clearInnerCacheFiles();
			adi.clearInnerCacheFolders();
			adi.clearExternalCacheFiles();
			adi.clearExternalCacheFolders();
			Cursor cur = db.query(invert, subtable, new String[] {COLUMN_ID, COLUMN_TYPE, COLUMN_NAME, COLUMN_PATH, COLUMN_PARENT, COLUMN_SIZE, COLUMN_INFO, COLUMN_LASTMODIFIED, COLUMN_ROOTLOCATION, COLUMN_ICON}, COLUMN_OWNER + "=?", new String[] {String.valueOf(adi.getPackage())}, null, null, column_sort, null);
			if (cur!=null)
			{
				while (cur.moveToNext())
				{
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
					if (TYPE == 1) sii.setType(1); else sii.setType(2);
					sii.setDBID(ID);
					sii.setParent(PARENT);
					sii.setSize(SIZE);
					sii.setInfo(INFO);
					sii.setLastModifiedDate(LAST_MOD);
					sii.setIcon(ICON_BYTES);
					// "device" entries belong to the inner cache, "sd" entries to the external cache
					if (ROOT_LOCATION != null)
					{
						// Lower-casing with the default locale lets "Device" or "SD" match as
						// well. Rows with any other location, or with NULL, are read but added to
						// no list.
						ROOT_LOCATION = ROOT_LOCATION.toLowerCase(Locale.getDefault());
						if (ROOT_LOCATION.equals("device"))
						{
							if (sii.isFile()) adi.addInnerCacheFile(sii); else adi.addInnerCacheFolder(sii);
						}
						else if (ROOT_LOCATION.equals("sd"))
						{
							if (sii.isFile()) adi.addExternalCacheFile(sii); else adi.addExternalCacheFolder(sii);
						}
					}
				}
				cur.close();
			}
			list.set(i, adi);
		}
		return(list);
	}
	
	/**
	 * Reads every row of the given table with the common layout plus OWNER, which is passed to
	 * setData instead of being used for grouping. The table must have an OWNER column, or the
	 * query throws.
	 */
	public ArrayList<GarviVanItemInfo> getPluginsdataItems(boolean invert, String table_name, String column_sort)
	{
		ArrayList<GarviVanItemInfo> list = new ArrayList<GarviVanItemInfo>();
		Cursor cur = db.query(invert, table_name, new String[] {COLUMN_ID, COLUMN_TYPE, COLUMN_NAME, COLUMN_PATH, COLUMN_PARENT, COLUMN_SIZE, COLUMN_INFO, COLUMN_LASTMODIFIED, COLUMN_OWNER, COLUMN_ICON}, null, null, null, null, column_sort, null);
		if (cur!=null)
		{
			while (cur.moveToNext())
			{
				int ID = cur.getInt(0);
				int TYPE = cur.getInt(1);
				String NAME = cur.getString(2);
				String PATH = cur.getString(3);
				String PARENT = cur.getString(4);
				long SIZE = cur.getLong(5);
				String INFO = cur.getString(6);
				long LAST_MOD = cur.getLong(7);
				String OWNER = cur.getString(8);
				byte[] ICON_BYTES = cur.getBlob(9);
				GarviVanItemInfo sii = new GarviVanItemInfo(PATH, NAME, 0);
				if (TYPE == 1) sii.setType(1); else sii.setType(2);
				sii.setDBID(ID);
				sii.setParent(PARENT);
				sii.setSize(SIZE);
				sii.setInfo(INFO);
				sii.setLastModifiedDate(LAST_MOD);
				sii.setData(OWNER);
				sii.setIcon(ICON_BYTES);
				list.add(sii);
			}
			cur.close();
		}
		return(list);
	}
	
	/**
	 * SUM returns a single row, so the loop reads one value; size stays 0 if the query gives no
	 * cursor. The table must have a SIZE column, so APP_CACHE, which has CACHE_SIZE instead, does
	 * not qualify.
	 */
	public long getSumOfSizes(String table)
	{
		long size = 0;
		Cursor cur = db.query(false, table, new String[] {"SUM(" + COLUMN_SIZE + ") AS SIZE"}, null, null, null, null, null, null);
		if (cur!=null)
		{
			while (cur.moveToNext())
			{
				size = cur.getLong(0);
			}
			cur.close();
		}
		return(size);
	}
	
	/**
	 * Closes the shared connection, including for any code holding it from getDatabase. Errors
	 * during close are printed and swallowed, so the caller gets no signal.
	 */
	public void close()
	{
		if (db != null)
		{
			try
			{
				db.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
}
