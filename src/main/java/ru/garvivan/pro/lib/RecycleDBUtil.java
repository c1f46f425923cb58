/*
 * Keeps the recycle folder's index in a SQLite file inside that folder. The constructor creates
 * the folder and table when needed, and insertItem adds a row. getItem reads the newest row
 * matching a name or path, and removeItem deletes matching rows. The database stays open from
 * construction until close, after which this object cannot be used.
 */
package ru.garvivan.pro.lib;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

public class RecycleDBUtil {
	
	public static final String DB_FILE_NAME = ".$RECYCLE.DB";
	
	public static final String TABLE_RECYCLE_NAME = "RECYCLE";
	/**
	 * ID is AUTOINCREMENT, so a later insert always gets a higher ID, which getItem's ID DESC
	 * order relies on to find the newest record.
	 */
	public static final String CMD_CREATE_RECYCLE = "CREATE TABLE IF NOT EXISTS " + TABLE_RECYCLE_NAME + " (ID INTEGER PRIMARY KEY AUTOINCREMENT, TYPE INTEGER, NAME TEXT, PATH TEXT, ORIGINAL_NAME TEXT, ORIGINAL_PATH TEXT, SIZE INTEGER, INFO TEXT, DATE_DELETE INTEGER, DATE_LAST_MOD INTEGER);";
	
	public static final String COLUMN_TYPE = "TYPE";
	public static final String COLUMN_NAME = "NAME";
	public static final String COLUMN_PATH = "PATH";
	public static final String COLUMN_ORIGINAL_NAME = "ORIGINAL_NAME";
	public static final String COLUMN_ORIGINAL_PATH = "ORIGINAL_PATH";
	public static final String COLUMN_SIZE = "SIZE";
	public static final String COLUMN_INFO = "INFO";
	public static final String COLUMN_DATE_DELETE = "DATE_DELETE";
	public static final String COLUMN_DATE_LAST_MOD = "DATE_LAST_MOD";
	
	//callers pass the item's name in the recycle folder; its full path works too
	private static final String WHERE_ITEM = COLUMN_NAME + "=? OR " + COLUMN_PATH + "=?";
	
	private SQLiteDatabase db;
	private Context context;
	
	public RecycleDBUtil(Context _context) {
		context = _context;
		File folder = new File(RecycleUtil.getRecyclePath());
		// The folder is created first because opening a database file whose parent folder is
		// missing fails.
		if (!folder.exists()) {
			folder.mkdirs();
		}
		db = SQLiteDatabase.openOrCreateDatabase(folder.getPath() + File.separator + DB_FILE_NAME, null);
		// IF NOT EXISTS lets this run on every construction without error once the table exists.
		db.execSQL(CMD_CREATE_RECYCLE);
	}
	
	public void insertItem(RecycleDBItem _item) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_TYPE, _item.getType());
		values.put(COLUMN_NAME, _item.getName());
		values.put(COLUMN_PATH, _item.getPath());
		values.put(COLUMN_ORIGINAL_NAME, _item.getOriginalName());
		values.put(COLUMN_ORIGINAL_PATH, _item.getOriginalPath());
		values.put(COLUMN_SIZE, _item.getSize());
		values.put(COLUMN_INFO, _item.getInfo());
		values.put(COLUMN_DATE_DELETE, _item.getDateDelete());
		values.put(COLUMN_DATE_LAST_MOD, _item.getDateLastMod());
		db.insert(TABLE_RECYCLE_NAME, null, values);
	}
	
	/**
	 * @param _name - name of the item in the recycle folder (or its path)
	 * @return the record; an empty item if there is none (callers read it without a null check)
	 */
	public RecycleDBItem getItem(String _name) {
		RecycleDBItem item = new RecycleDBItem();
		// The same argument fills both placeholders. With ID DESC and limit 1, an item recorded
		// twice under one name, e.g. deleted twice, resolves to its latest row.
		Cursor cur = db.query(TABLE_RECYCLE_NAME, new String[] {
				COLUMN_TYPE,
				COLUMN_NAME,
				COLUMN_PATH,
				COLUMN_ORIGINAL_NAME,
				COLUMN_ORIGINAL_PATH,
				COLUMN_SIZE,
				COLUMN_INFO,
				COLUMN_DATE_DELETE,
				COLUMN_DATE_LAST_MOD
		}, WHERE_ITEM, new String[] {_name, _name}, null, null, "ID DESC", "1");
		if (cur != null) {
			if (cur.moveToFirst()) {
				// Indexes follow the projection order above, so reordering those columns means
				// renumbering these reads.
				item.setType(cur.getInt(0));
				item.setName(cur.getString(1));
				item.setPath(cur.getString(2));
				item.setOriginalName(cur.getString(3));
				item.setOriginalPath(cur.getString(4));
				item.setSize(cur.getLong(5));
				item.setInfo(cur.getString(6));
				item.setDateDelete(cur.getLong(7));
				item.setDateLastMod(cur.getLong(8));
			}
			cur.close();
		}
		return item;
	}
	
	public void removeItem(String _name) {
		// Deletes every row matching the name or path, not only the newest one that getItem
		// returns.
		db.delete(TABLE_RECYCLE_NAME, WHERE_ITEM, new String[] {_name, _name});
	}
	
	public void close() {
		db.close();
	}
}
