/*
 * Stores scan results in a private SQLite file under the app's data directory and reads them back
 * as GarviVanItemInfo objects. Construction opens the file and creates eight tables if they are
 * absent; three of them carry an OWNER column that links each child row to a parent row by the
 * parent's path. Rows are written through ContentValues built from an item's getters and read back
 * by the reverse mapping. The SQLite ID is copied into the item's DB ID, so updateItem and
 * removeItem can find the row later. The folder and include readers join the two levels in Java,
 * running one child query per parent row, and every method shares the one open database until
 * close is called.
 */
package ru.garvivan.pro.scwatcher;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;

import ru.garvivan.pro.lib.FolderByName;
import ru.garvivan.pro.lib.GarviVanItemInfo;
import ru.garvivan.pro.lib.UserIncludeItem;

public class SCWDBUtilMainTrash
{
	/**
	 * Single connection opened in the constructor and used by every method until close;
	 * getDatabase hands the same object to callers.
	 */
	private SQLiteDatabase db;
	private Context context;
	
	public SCWDBUtilMainTrash(Context _context)
	{
		context = _context;
		// openOrCreateDatabase creates the file on first use and reopens it later, so stored rows
		// survive across instances; the tables are created right after because a new file is
		// empty.
		db = SQLiteDatabase.openOrCreateDatabase(getDBFilePath(context), null);
		createTables();
	}
	
	public static String getDBFilePath(Context context)
	{
		// For example, a data directory of /data/data/pkg yields
		// /data/data/pkg/scw_maintrash.sqlite; being static, it lets callers locate the file
		// without opening it.
		return context.getApplicationInfo().dataDir + File.separator + "scw_maintrash.sqlite";
	}
	
	/**
	 * Every statement uses IF NOT EXISTS, so running this on each construction keeps existing
	 * tables and data, and a change to a column list here does not alter a table that already
	 * exists.
	 */
	private void createTables()
	{
		db.execSQL(CMD_CREATE_FILESBYEXTENSIONS);
		db.execSQL(CMD_CREATE_FILESBYNAMES);
		db.execSQL(CMD_CREATE_FOLDERSBYNAMES);
		db.execSQL(CMD_CREATE_FOLDERSBYNAMESCONTENT);
		db.execSQL(CMD_CREATE_LOSTDIR);
		db.execSQL(CMD_CREATE_LOSTDIRCONTENT);
		db.execSQL(CMD_CREATE_INCLUDES);
		db.execSQL(CMD_CREATE_INCLUDESCONTENT);
	}
	
	public SQLiteDatabase getDatabase()
	{
		return db;
	}
	
	/**
	 * Takes the raw table name, as held in the TABLE_ constants, and places it directly into both
	 * statements.
	 */
	public void clearTable(String table_name)
	{
		// Чистим таблицу:
		
		db.execSQL("DELETE FROM " + table_name + ";");
		// The sqlite_sequence row holds the last ID handed out for a table declared AUTOINCREMENT
		// (FILES_BY_EXTENSIONS, INCLUDES and INCLUDES_CONTENT); removing it restarts their IDs at
		// 1. For the other tables no such row exists and this delete matches nothing.
		db.execSQL("DELETE FROM sqlite_sequence WHERE name='" + table_name + "';");
	}
	
	// Константы, имена таблиц и колонок:
	
	public static final String TABLE_FILESBYEXTENSIONS_NAME = "FILES_BY_EXTENSIONS";
	public static final String TABLE_FILESBYNAMES_NAME = "FILES_BY_NAMES";
	public static final String TABLE_FOLDERSBYNAMES_NAME = "FOLDERS_BY_NAMES";
	public static final String TABLE_FOLDERSBYNAMESCONTENT_NAME = "FOLDERS_BY_NAMES_CONTENT";
	public static final String TABLE_LOSTDIR_NAME = "LOSTDIR";
	public static final String TABLE_LOSTDIRCONTENT_NAME = "LOSTDIR_CONTENT";
	public static final String TABLE_INCLUDES_NAME = "INCLUDES";
	public static final String TABLE_INCLUDESCONTENT_NAME = "INCLUDES_CONTENT";
	
	/**
	 * Shared by all eight tables; OWNER appears only in the three _CONTENT tables.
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
	public static final String COLUMN_PACKAGE = "PACKAGE";
	public static final String COLUMN_OWNER = "OWNER";
	public static final String COLUMN_ROOTLOCATION = "ROOT_LOCATION";
	public static final String COLUMN_CACHE_SIZE = "CACHE_SIZE";
	public static final String COLUMN_EXTERNAL_CACHE_SIZE = "EXTERNAL_CACHE_SIZE";
	public static final String COLUMN_ORIGINAL = "ORIGINAL";
	
	/**
	 * With AUTOINCREMENT, SQLite never hands out the ID of a deleted row again until clearTable
	 * resets the counter, whereas a plain INTEGER PRIMARY KEY table may reuse the largest freed
	 * ID.
	 */
	public static final String CMD_CREATE_FILESBYEXTENSIONS = 
			"CREATE TABLE IF NOT EXISTS " + TABLE_FILESBYEXTENSIONS_NAME + " (" +
					COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
					COLUMN_TYPE + " INTEGER, " +
					COLUMN_NAME + " TEXT, " +
					COLUMN_PATH + " TEXT, " +
					COLUMN_PARENT + " TEXT, " +
					COLUMN_SIZE + " INTEGER, " +
					COLUMN_INFO + " TEXT, " +
					COLUMN_LASTMODIFIED + " INTEGER, " +
					COLUMN_ICON + " BLOB);";
	
	public static final String CMD_CREATE_FILESBYNAMES = 
			"CREATE TABLE IF NOT EXISTS " + TABLE_FILESBYNAMES_NAME + " (" +
					COLUMN_ID + " INTEGER PRIMARY KEY, " +
					COLUMN_TYPE + " INTEGER, " +
					COLUMN_NAME + " TEXT, " +
					COLUMN_PATH + " TEXT, " +
					COLUMN_PARENT + " TEXT, " +
					COLUMN_SIZE + " INTEGER, " +
					COLUMN_INFO + " TEXT, " +
					COLUMN_LASTMODIFIED + " INTEGER, " +
					COLUMN_ICON + " BLOB);";
	
	public static final String CMD_CREATE_FOLDERSBYNAMES =
			"CREATE TABLE IF NOT EXISTS " + TABLE_FOLDERSBYNAMES_NAME + " (" +
					COLUMN_ID + " INTEGER PRIMARY KEY, " +
					COLUMN_TYPE + " INTEGER, " +
					COLUMN_NAME + " TEXT, " +
					COLUMN_PATH + " TEXT, " +
					COLUMN_PARENT + " TEXT, " +
					COLUMN_SIZE + " INTEGER, " +
					COLUMN_INFO + " TEXT, " +
					COLUMN_LASTMODIFIED + " INTEGER, " +
					COLUMN_ICON + " BLOB);";
	
	/**
	 * Same columns as the folder table plus OWNER, which holds the path of a parent row;
	 * getFolderByNameItems matches children on it.
	 */
	public static final String CMD_CREATE_FOLDERSBYNAMESCONTENT =
			"CREATE TABLE IF NOT EXISTS " + TABLE_FOLDERSBYNAMESCONTENT_NAME + " (" +
					COLUMN_ID + " INTEGER PRIMARY KEY, " +
					COLUMN_TYPE + " INTEGER, " +
					COLUMN_NAME + " TEXT, " +
					COLUMN_PATH + " TEXT, " +
					COLUMN_PARENT + " TEXT, " +
					COLUMN_SIZE + " INTEGER, " +
					COLUMN_INFO + " TEXT, " +
					COLUMN_LASTMODIFIED + " INTEGER, " +
					COLUMN_OWNER + " TEXT, " +
					COLUMN_ICON + " BLOB);";
	
	public static final String CMD_CREATE_LOSTDIR =
			"CREATE TABLE IF NOT EXISTS " + TABLE_LOSTDIR_NAME + " (" +
					COLUMN_ID + " INTEGER PRIMARY KEY, " +
					COLUMN_TYPE + " INTEGER, " +
					COLUMN_NAME + " TEXT, " +
					COLUMN_PATH + " TEXT, " +
					COLUMN_PARENT + " TEXT, " +
					COLUMN_SIZE + " INTEGER, " +
					COLUMN_INFO + " TEXT, " +
					COLUMN_LASTMODIFIED + " INTEGER, " +
					COLUMN_ICON + " BLOB);";
	
	/**
	 * OWNER links each row to a parent path, as in the folder content table, and is read with the
	 * same owner rule when this table is passed as a subtable.
	 */
	public static final String CMD_CREATE_LOSTDIRCONTENT =
			"CREATE TABLE IF NOT EXISTS " + TABLE_LOSTDIRCONTENT_NAME + " (" +
					COLUMN_ID + " INTEGER PRIMARY KEY, " +
					COLUMN_TYPE + " INTEGER, " +
					COLUMN_NAME + " TEXT, " +
					COLUMN_PATH + " TEXT, " +
					COLUMN_PARENT + " TEXT, " +
					COLUMN_SIZE + " INTEGER, " +
					COLUMN_INFO + " TEXT, " +
					COLUMN_LASTMODIFIED + " INTEGER, " +
					COLUMN_OWNER + " TEXT, " +
					COLUMN_ICON + " BLOB);";
	
	public static final String CMD_CREATE_INCLUDES =
			"CREATE TABLE IF NOT EXISTS " + TABLE_INCLUDES_NAME + " (" +
					COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
					COLUMN_TYPE + " INTEGER, " +
					COLUMN_NAME + " TEXT, " +
					COLUMN_PATH + " TEXT, " +
					COLUMN_PARENT + " TEXT, " +
					COLUMN_SIZE + " INTEGER, " +
					COLUMN_INFO + " TEXT, " +
					COLUMN_LASTMODIFIED + " INTEGER, " +
					COLUMN_ICON + " BLOB);";
	
	public static final String CMD_CREATE_INCLUDESCONTENT =
			"CREATE TABLE IF NOT EXISTS " + TABLE_INCLUDESCONTENT_NAME + " (" +
					COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
					COLUMN_TYPE + " INTEGER, " +
					COLUMN_NAME + " TEXT, " +
					COLUMN_PATH + " TEXT, " +
					COLUMN_PARENT + " TEXT, " +
					COLUMN_SIZE + " INTEGER, " +
					COLUMN_INFO + " TEXT, " +
					COLUMN_LASTMODIFIED + " INTEGER, " +
					COLUMN_OWNER + " TEXT, " +
					COLUMN_ICON + " BLOB);";
	
	// Работа с таблицами:
	
	private ContentValues createContentValue(GarviVanItemInfo sii)
	{
		// ID is not put, so insert lets SQLite assign one and update leaves the existing ID as is.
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
	 * Same mapping plus OWNER; content rows need this overload, because a row stored with a NULL
	 * OWNER never matches the owner query in the readers.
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
	
	public void insertItem(String table_name, GarviVanItemInfo _item)
	{
		// Вставка:
		
		ContentValues cv = createContentValue(_item);
		// The new row ID that insert returns is not copied back into the item, so reread the table
		// to get IDs for later updates or removals.
		db.insert(table_name, null, cv);
	}
	
	public void insertFolderByNameCOntentItem(String table_name, GarviVanItemInfo _item, String owner)
	{
		// Вставка с указанием владельца:
		
		ContentValues cv = createContentValue(_item, owner);
		db.insert(table_name, null, cv);
	}
	
	public void updateItem(String table_name, String column_id, GarviVanItemInfo _item)
	{
		// Обновление:
		
		ContentValues cv = createContentValue(_item);
		// Matches on the item's DB ID, which the readers copied from the ID column; SQLite
		// converts the quoted number to the column's integer type, so '5' finds ID 5, and an ID
		// matching no row changes nothing. OWNER is not in these values, so a content row keeps
		// its owner.
		db.update(table_name, cv, column_id + "='" + _item.getDBID() + "'", null);
	}
	
	/**
	 * Deletes by the same ID match as updateItem; in a table with a plain INTEGER PRIMARY KEY the
	 * freed ID may later go to a new row.
	 */
	public void removeItem(String table_name, String column_id, GarviVanItemInfo _item)
	{
		// Удаление:
		
		db.delete(table_name, column_id + "='" + _item.getDBID() + "'", null);
	}
	
	public void updateFolderByNameContentItem(String table_name, String column_id, GarviVanItemInfo _item, String owner)
	{
		ContentValues cv = createContentValue(_item, owner);
		// Unlike updateItem, this also rewrites OWNER, which moves the row under a different
		// parent when owner differs from the stored value.
		db.update(table_name, cv, column_id + "='" + _item.getDBID() + "'", null);
	}
	
	// Выборка данных:
	
	public ArrayList<GarviVanItemInfo> getItems(boolean invert, String table_name, String column_sort)
	{
		// Получаем все записи таблицы:
		
		ArrayList<GarviVanItemInfo> list = new ArrayList<GarviVanItemInfo>();
		
		// The first argument is SQLite's DISTINCT flag, and column_sort becomes the ORDER BY
		// clause, with null keeping the table's own order; OWNER is not selected, so items read
		// here carry no owner.
		final Cursor cur = db.query(invert, table_name, new String[] {COLUMN_ID, COLUMN_TYPE, COLUMN_NAME, COLUMN_PATH, COLUMN_PARENT, COLUMN_SIZE, COLUMN_INFO, COLUMN_LASTMODIFIED, COLUMN_ICON}, null, null, null, null, column_sort, null);
		
		if (cur != null)
		{
			while (cur.moveToNext())
			{
				// Indexes follow the column array in the query above, so reordering one requires
				// reordering the other.
				final int ID = cur.getInt(0);
				final int TYPE = cur.getInt(1);
				final String NAME = cur.getString(2);
				final String PATH = cur.getString(3);
				final String PARENT = cur.getString(4);
				final long SIZE = cur.getLong(5);
				final String INFO = cur.getString(6);
				final long LAST_MOD = cur.getLong(7);
				final byte[] ICON_BYTES = cur.getBlob(8);
				
				final GarviVanItemInfo sii = new GarviVanItemInfo(PATH, NAME, 0);
				
				// Any stored type other than 1 becomes 2, so every returned item has type 1 or 2.
				if (TYPE == 1)
				{
					sii.setType(1);
				}
				else
				{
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
			
			return list;
		}
		
		return list;
	}
	
	public ArrayList<GarviVanItemInfo> getItems(boolean invert, String table_name, String column_sort, String column_selection, String selection_value)
	{
		// Записи, у которых колонка равна заданному значению:
		
		ArrayList<GarviVanItemInfo> list = new ArrayList<GarviVanItemInfo>();
		
		// selection_value goes in as a bound argument, so quotes in it need no escaping, while
		// column_selection is placed into the clause as given. For example, PARENT with /sdcard
		// returns only rows whose PARENT equals that text exactly.
		final Cursor cur = db.query(invert, table_name, new String[] {COLUMN_ID, COLUMN_TYPE, COLUMN_NAME, COLUMN_PATH, COLUMN_PARENT, COLUMN_SIZE, COLUMN_INFO, COLUMN_LASTMODIFIED, COLUMN_ICON}, column_selection + "=?", new String[] {String.valueOf(selection_value)}, null, null, column_sort, null);
		
		if (cur != null)
		{
			while (cur.moveToNext())
			{
				final int ID = cur.getInt(0);
				final int TYPE = cur.getInt(1);
				final String NAME = cur.getString(2);
				final String PATH = cur.getString(3);
				final String PARENT = cur.getString(4);
				final long SIZE = cur.getLong(5);
				final String INFO = cur.getString(6);
				final long LAST_MOD = cur.getLong(7);
				final byte[] ICON_BYTES = cur.getBlob(8);
				
				final GarviVanItemInfo sii = new GarviVanItemInfo(PATH, NAME, 0);
				
				if (TYPE == 1)
				{
					sii.setType(1);
				}
				else
				{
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
			
			return list;
		}
		
		return list;
	}
	
	public ArrayList<FolderByName> getFolderByNameItems(boolean invert, String column_sort, String table, String subtable)
    {
        // Список папок вместе с их содержимым.
		
        final ArrayList<FolderByName> list = new ArrayList<FolderByName>();
        // Parents are read without DISTINCT whatever invert is; invert only reaches the child
        // queries below, and the same column_sort orders both levels.
        final ArrayList<GarviVanItemInfo> parents = getItems(false, table, column_sort);
        
        for (int i = 0; i < parents.size(); i++)
        {
        	final GarviVanItemInfo folder = parents.get(i);
        	
        	final ArrayList<GarviVanItemInfo> files = new ArrayList<GarviVanItemInfo>();
        	final ArrayList<GarviVanItemInfo> folders = new ArrayList<GarviVanItemInfo>();
        	
        	// Children are rows whose OWNER equals the parent's PATH exactly, so a parent at /a/b
        	// whose children were stored under /a/b/ gets none. One query runs per parent row.
        	final Cursor cur = db.query(invert, subtable, new String[] {COLUMN_ID, COLUMN_TYPE, COLUMN_NAME, COLUMN_PATH, COLUMN_PARENT, COLUMN_SIZE, COLUMN_INFO, COLUMN_LASTMODIFIED, COLUMN_ICON}, COLUMN_OWNER + "=?", new String[] {String.valueOf(folder.getPath())}, null, null, column_sort, null);
        	
        	if (cur != null)
        	{
        		GarviVanItemInfo sii;
        		
        		while (cur.moveToNext())
    			{
    				final int ID = cur.getInt(0);
    				final int TYPE = cur.getInt(1);
    				final String NAME = cur.getString(2);
    				final String PATH = cur.getString(3);
    				final String PARENT = cur.getString(4);
    				final long SIZE = cur.getLong(5);
    				final String INFO = cur.getString(6);
    				final long LAST_MOD = cur.getLong(7);
    				final byte[] ICON_BYTES = cur.getBlob(8);
    				
    				sii = new GarviVanItemInfo(PATH, NAME, 0);
    				
    				if (TYPE == 1)
					{
						sii.setType(1);
					}
					else
					{
						sii.setType(2);
					}
    				
    				sii.setDBID(ID);
    				sii.setParent(PARENT);
    				sii.setSize(SIZE);
    				sii.setInfo(INFO);
    				sii.setLastModifiedDate(LAST_MOD);
    				sii.setIcon(ICON_BYTES);
    				
    				// Type 1 goes to files and type 2 to folders; after the mapping above no other
    				// value occurs.
    				if (sii.getType() == 1)
    				{
    					files.add(sii);
    				}
    				else
    				{
    					folders.add(sii);
    				}
    			}
        		
        		cur.close();
        	}
        	
        	// A parent with no matching children still gets an entry with empty lists, so the
        	// result holds one FolderByName per parent row, in column_sort order.
        	final FolderByName fbn = new FolderByName(folder);
        	
        	fbn.setIncludesFiles(files);
        	fbn.setIncludesFolders(folders);
        	
        	list.add(fbn);
        }
		
        return list;
    }
	
	public ArrayList<UserIncludeItem> getUserIncludesItems(boolean invert, String column_sort, String table, String subtable)
	{
		// Список пользовательских включений, для папок - вместе с содержимым.
		
	     final ArrayList<UserIncludeItem> list = new ArrayList<UserIncludeItem>();
	     final ArrayList<GarviVanItemInfo> parents = getItems(false, table, column_sort);
	     
	     for (int i = 0; i < parents.size(); i++)
	     {
	     	final GarviVanItemInfo owner = parents.get(i);
	     	
	     	// Only folders get child lists; for other items no child query runs.
	     	if (owner.isFolder())
	     	{
	     		final ArrayList<GarviVanItemInfo> files = new ArrayList<GarviVanItemInfo>();
		     	final ArrayList<GarviVanItemInfo> folders = new ArrayList<GarviVanItemInfo>();
		     	
		     	// Same exact OWNER-to-PATH match as in getFolderByNameItems, with invert again
		     	// applied only at this level.
		     	final Cursor cur = db.query(invert, subtable, new String[] {COLUMN_ID, COLUMN_TYPE, COLUMN_NAME, COLUMN_PATH, COLUMN_PARENT, COLUMN_SIZE, COLUMN_INFO, COLUMN_LASTMODIFIED, COLUMN_ICON}, COLUMN_OWNER + "=?", new String[] {String.valueOf(owner.getPath())}, null, null, column_sort, null);
		     	
		     	if (cur != null)
		     	{
		     		GarviVanItemInfo sii;
		     		
		     		while (cur.moveToNext())
					{
						final int ID = cur.getInt(0);
						final int TYPE = cur.getInt(1);
						final String NAME = cur.getString(2);
						final String PATH = cur.getString(3);
						final String PARENT = cur.getString(4);
						final long SIZE = cur.getLong(5);
						final String INFO = cur.getString(6);
						final long LAST_MOD = cur.getLong(7);
						final byte[] ICON_BYTES = cur.getBlob(8);
						
						sii = new GarviVanItemInfo(PATH, NAME, 0);
						
						if (TYPE == 1)
						{
							sii.setType(1);
						}
						else
						{
							sii.setType(2);
						}
						
						sii.setDBID(ID);
						sii.setParent(PARENT);
						sii.setSize(SIZE);
						sii.setInfo(INFO);
						sii.setLastModifiedDate(LAST_MOD);
						sii.setIcon(ICON_BYTES);
						
						if (sii.getType() == 1)
						{
							files.add(sii);
						}
						else
						{
							folders.add(sii);
						}
					}
		     		
		     		cur.close();
		     	}
		     	
		     	final UserIncludeItem uii = new UserIncludeItem();
		     	
		     	uii.setItem(owner);
		     	uii.setIncludeFiles(files);
		     	uii.setIncludeFolders(folders);
		     	
		     	list.add(uii);
		     }
	     	else
	     	{
	     		// Тут только файл:
	     		final UserIncludeItem uii = new UserIncludeItem();
	     		
	     		// A plain file carries only the item itself; no include lists are set on it.
	     		uii.setItem(owner);
	     		
	     		list.add(uii);
	     	}
	     }
			
	     return list;
	}
	
	public long getSumOfSizes(String table)
	{
		// Суммируем размеры в таблице:
		
		long size = 0;
		// SUM returns a single row, so the loop stores one value; for example, sizes 100 and 250
		// give 350. On an empty table SQLite's SUM yields NULL rather than 0, and the result then
		// depends on how the cursor reads NULL as a long.
		final Cursor cur = db.query(false, table, new String[] {"SUM(" + COLUMN_SIZE + ") AS " + COLUMN_SIZE}, null, null, null, null, null, null);
		
		if (cur != null)
		{
			while (cur.moveToNext())
			{
				size = cur.getLong(0);
			}
			
			cur.close();
		}
		
		return size;
	}
	
	public void close()
	{
		// Закрываем базу данных:
		
		if (db != null)
		{
			// A failure while closing is printed and swallowed, so callers never see it; the field
			// keeps the closed database, and no other method should be called on this instance
			// afterwards.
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
