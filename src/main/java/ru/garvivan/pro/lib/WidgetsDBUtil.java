/*
 * Keeps the latest cleaner statistics and file-system-scanner statistics for widgets in a private
 * SQLite file, one row per table. The constructor opens or creates the database and creates both
 * tables, so later calls find them. Each write method empties its table and inserts a single row
 * built by the matching ContentValues helper. Each read method queries that table and copies the
 * first row into a new container by column position, or returns the container unfilled when there
 * is no row. The handle stays open, and is shared through getDatabase(), until close() is called.
 */
package ru.garvivan.pro.lib;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;

public class WidgetsDBUtil {
  
  private Context context = null;
  private SQLiteDatabase db = null;
  
  /**
   * These name constants are used for the CREATE statement, the ContentValues keys and the query
   * projection alike, so renaming one here changes all three together.
   */
  private static final String TABLE_WIDGETCLEANER_NAME = "WIDGET_CLEANER";
  private static final String COLUMN_WIDGETCLEANER_LASTSEARCH_DATE = "LAST_SEARCH_DATE";
  private static final String COLUMN_WIDGETCLEANER_LASTSEARCH_SIZE = "LAST_SEARCH_SIZE";
  private static final String COLUMN_WIDGETCLEANER_LASTSEARCH_FILES = "LAST_SEARCH_FILES";
  private static final String COLUMN_WIDGETCLEANER_LASTSEARCH_FOLDERS = "LAST_SEARCH_FOLDERS";
  private static final String COLUMN_WIDGETCLEANER_LASTCLEAN_DATE = "LAST_CLEAN_DATE";
  private static final String COLUMN_WIDGETCLEANER_RECYCLE_SIZE = "RECYCLE_SIZE";
  private static final String COLUMN_WIDGETCLEANER_RECYCLE_FILES = "RECYCLE_FILES";
  private static final String COLUMN_WIDGETCLEANER_RECYCLE_FOLDERS = "RECYCLE_FOLDERS";
  private static final String COLUMN_WIDGETCLEANER_BACKUPS_SIZE = "BACKUPS_SIZE";
  private static final String COLUMN_WIDGETCLEANER_BACKUPS_COUNT = "BACKUPS_COUNT";
  private static final String COLUMN_WIDGETCLEANER_UPDATETIME = "UPDATE_TIME";  
  /**
   * IF NOT EXISTS lets this run on every construction without failing when the table is already in
   * the file; it never changes the columns of an existing table, so adding a column here does not
   * reach databases created earlier.
   */
  private static final String CMD_CREATE_TABLE_WIDGETCLEANER = "CREATE TABLE IF NOT EXISTS " +
      TABLE_WIDGETCLEANER_NAME + " (" +
      COLUMN_WIDGETCLEANER_LASTSEARCH_DATE + " INTEGER, " +
      COLUMN_WIDGETCLEANER_LASTSEARCH_SIZE + " INTEGER, " +
      COLUMN_WIDGETCLEANER_LASTSEARCH_FILES + " INTEGER, " +
      COLUMN_WIDGETCLEANER_LASTSEARCH_FOLDERS + " INTEGER, " +
      COLUMN_WIDGETCLEANER_LASTCLEAN_DATE + " INTEGER, " +
      COLUMN_WIDGETCLEANER_RECYCLE_SIZE + " INTEGER, " +
      COLUMN_WIDGETCLEANER_RECYCLE_FILES + " INTEGER, " +
      COLUMN_WIDGETCLEANER_RECYCLE_FOLDERS + " INTEGER, " +
      COLUMN_WIDGETCLEANER_BACKUPS_SIZE + " INTEGER, " +
      COLUMN_WIDGETCLEANER_BACKUPS_COUNT + " INTEGER, " + 
      COLUMN_WIDGETCLEANER_UPDATETIME + " INTEGER);"; 
  
  /**
   * Both tables have a column named UPDATE_TIME; they are separate tables, so the names do not
   * clash.
   */
  private static final String TABLE_WIDGETFSSCANNER_NAME = "WIDGET_FSSCANNER";
  private static final String COLUMN_WIDGETFSSCANNER_COUNT_NEW_FILES = "COUNT_NEW_FILES";
  private static final String COLUMN_WIDGETFSSCANNER_COUNT_NEW_FOLDERS = "COUNT_NEW_FOLDERS";
  private static final String COLUMN_WIDGETFSSCANNER_SIZE_NEW_FILES = "SIZE_NEW_FILES";
  private static final String COLUMN_WIDGETFSSCANNER_COUNT_CHANGED_FILES = "COUNT_CHANGED_FILES";
  private static final String COLUMN_WIDGETFSSCANNER_COUNT_CHANGED_FOLDERS = "COUNT_CHANGED_FOLDERS";
  private static final String COLUMN_WIDGETFSSCANNER_SIZE_CHANGED_FILES = "SIZE_CHANGED_FILES";
  private static final String COLUMN_WIDGETFSSCANNER_COUNT_DELETED_FILES = "COUNT_DELETED_FILES";
  private static final String COLUMN_WIDGETFSSCANNER_COUNT_DELETED_FOLDERS = "COUNT_DELETED_FOLDERS";
  private static final String COLUMN_WIDGETFSSCANNER_SIZE_DELETED_FILES = "SIZE_DELETED_FILES";  
  private static final String COLUMN_WIDGETFSSCANNER_UPDATETIME = "UPDATE_TIME";
  private static final String CMD_CREATE_TABLE_WIDGETFSSCANNER = "CREATE TABLE IF NOT EXISTS " +
    TABLE_WIDGETFSSCANNER_NAME + " (" +
    COLUMN_WIDGETFSSCANNER_COUNT_NEW_FILES + " INTEGER, " +
    COLUMN_WIDGETFSSCANNER_COUNT_NEW_FOLDERS + " INTEGER, " +
    COLUMN_WIDGETFSSCANNER_SIZE_NEW_FILES + " INTEGER, " +
    COLUMN_WIDGETFSSCANNER_COUNT_CHANGED_FILES + " INTEGER, " +
    COLUMN_WIDGETFSSCANNER_COUNT_CHANGED_FOLDERS + " INTEGER, " +
    COLUMN_WIDGETFSSCANNER_SIZE_CHANGED_FILES + " INTEGER, " +
    COLUMN_WIDGETFSSCANNER_COUNT_DELETED_FILES + " INTEGER, " +
    COLUMN_WIDGETFSSCANNER_COUNT_DELETED_FOLDERS + " INTEGER, " +
    COLUMN_WIDGETFSSCANNER_SIZE_DELETED_FILES + " INTEGER, " +  
    COLUMN_WIDGETFSSCANNER_UPDATETIME + " INTEGER);";
  
  /**
   * The file sits directly in the app's private data directory, and it is opened or created
   * synchronously, so constructing this class does disk I/O on the calling thread.
   */
  public WidgetsDBUtil(Context _context){
    this.context = _context;    
    File scp_widgets_dbfile = new File(this.context.getApplicationInfo().dataDir+File.separator+"scp_widgets.sqlite");
    // Passing a null CursorFactory gives the default cursors; the file is created if it is not
    // there yet.
    this.db = SQLiteDatabase.openOrCreateDatabase(scp_widgets_dbfile.getPath(), null);
    // Runs after db is assigned and before any read or write, because querying a table that does
    // not exist throws an SQLiteException.
    createTables();
  }
  
  private void createTables(){    
    this.db.execSQL(WidgetsDBUtil.CMD_CREATE_TABLE_WIDGETCLEANER);
    this.db.execSQL(WidgetsDBUtil.CMD_CREATE_TABLE_WIDGETFSSCANNER);   
  }
  
  /**
   * Returns the same handle this object uses, so closing it from outside also breaks every other
   * method here.
   */
  public SQLiteDatabase getDatabase(){
    return this.db;    
  }
  
  /**
   * Delete-then-insert keeps at most one row in the table; for example, two writes in a row leave
   * only the second one's values. The two steps are not wrapped in a transaction, so if the insert
   * does not happen the table stays empty and getCleanerInfo returns an unfilled container.
   */
  public void writeCleanerInfo(WidgetCleanerInfoConteiner info){
    this.db.execSQL("DELETE FROM "+WidgetsDBUtil.TABLE_WIDGETCLEANER_NAME+";"); //clear all records
    ContentValues cv = createCleanerContentValue(info);
    // SQLiteDatabase.insert reports an error by returning -1 instead of throwing; that value is
    // not checked here.
    this.db.insert(WidgetsDBUtil.TABLE_WIDGETCLEANER_NAME, null, cv);
  }
  
  /**
   * Same single-row replacement as writeCleanerInfo, applied to the scanner table.
   */
  public void writeFSScannerInfo(WidgetFSScannerInfoConteiner info){
    this.db.execSQL("DELETE FROM "+WidgetsDBUtil.TABLE_WIDGETFSSCANNER_NAME+";"); //clear all records
    ContentValues cv = createFSScannerContentValue(info);
    this.db.insert(WidgetsDBUtil.TABLE_WIDGETFSSCANNER_NAME, null, cv);
  }
  
  public WidgetCleanerInfoConteiner getCleanerInfo(){
    WidgetCleanerInfoConteiner wmic = new WidgetCleanerInfoConteiner();
    // With no selection, grouping, order or limit, this reads every row; distinct only merges
    // identical rows. The getters below read by position, so index 0 is LAST_SEARCH_DATE and index
    // 9 is BACKUPS_COUNT; reordering this array means renumbering every getX call. UPDATE_TIME is
    // not selected, so it is never read back.
    Cursor cur = this.db.query(true, WidgetsDBUtil.TABLE_WIDGETCLEANER_NAME, new String[]{
        WidgetsDBUtil.COLUMN_WIDGETCLEANER_LASTSEARCH_DATE,
        WidgetsDBUtil.COLUMN_WIDGETCLEANER_LASTSEARCH_SIZE,
        WidgetsDBUtil.COLUMN_WIDGETCLEANER_LASTSEARCH_FILES,
        WidgetsDBUtil.COLUMN_WIDGETCLEANER_LASTSEARCH_FOLDERS,
        WidgetsDBUtil.COLUMN_WIDGETCLEANER_LASTCLEAN_DATE,
        WidgetsDBUtil.COLUMN_WIDGETCLEANER_RECYCLE_SIZE,
        WidgetsDBUtil.COLUMN_WIDGETCLEANER_RECYCLE_FILES,
        WidgetsDBUtil.COLUMN_WIDGETCLEANER_RECYCLE_FOLDERS,
        WidgetsDBUtil.COLUMN_WIDGETCLEANER_BACKUPS_SIZE,
        WidgetsDBUtil.COLUMN_WIDGETCLEANER_BACKUPS_COUNT
    }, null, null, null, null, null, null);
    // When the table is empty the container comes back exactly as its constructor left it.
    if(cur!=null && cur.getCount()>0 && cur.getColumnCount()>4){ //если есть данные
      // A new cursor sits before the first row, so this move is needed before any getX call; only
      // the first row is used.
      cur.moveToFirst();    
      // Dates and sizes are read as long and counts as int, matching the types that
      // createCleanerContentValue writes.
      wmic.setLastSearchDate(cur.getLong(0));
      wmic.setLastSearchSize(cur.getLong(1));
      wmic.setLastSearchFilesCount(cur.getInt(2));
      wmic.setLastSearchFoldersCount(cur.getInt(3));
      wmic.setLastCleanDate(cur.getLong(4));
      wmic.setRecycleSize(cur.getLong(5));
      wmic.setRecycleFilesCount(cur.getInt(6));
      wmic.setRecycleFoldersCount(cur.getInt(7));
      wmic.setBackupsSize(cur.getLong(8));
      wmic.setBackupsCount(cur.getInt(9));
    }
    // Closes the cursor whether or not a row was read.
    if(cur!=null){
      cur.close();
    }
    return wmic;
  }
  
  public WidgetFSScannerInfoConteiner getFSScannerInfo(){
    WidgetFSScannerInfoConteiner wmic = new WidgetFSScannerInfoConteiner();
    // Nine columns in this order, so the indices below run from 0 (COUNT_NEW_FILES) to 8
    // (SIZE_DELETED_FILES).
    Cursor cur = this.db.query(true, WidgetsDBUtil.TABLE_WIDGETFSSCANNER_NAME, new String[]{      
        WidgetsDBUtil.COLUMN_WIDGETFSSCANNER_COUNT_NEW_FILES,
        WidgetsDBUtil.COLUMN_WIDGETFSSCANNER_COUNT_NEW_FOLDERS,
        WidgetsDBUtil.COLUMN_WIDGETFSSCANNER_SIZE_NEW_FILES,
        WidgetsDBUtil.COLUMN_WIDGETFSSCANNER_COUNT_CHANGED_FILES,
        WidgetsDBUtil.COLUMN_WIDGETFSSCANNER_COUNT_CHANGED_FOLDERS,
        WidgetsDBUtil.COLUMN_WIDGETFSSCANNER_SIZE_CHANGED_FILES,
        WidgetsDBUtil.COLUMN_WIDGETFSSCANNER_COUNT_DELETED_FILES,
        WidgetsDBUtil.COLUMN_WIDGETFSSCANNER_COUNT_DELETED_FOLDERS,
        WidgetsDBUtil.COLUMN_WIDGETFSSCANNER_SIZE_DELETED_FILES
    }, null, null, null, null, null, null);
    if(cur!=null && cur.getCount()>0 && cur.getColumnCount()>4){ //если есть данные
      cur.moveToFirst();
      // Counts are read with getInt and sizes with getLong, the same split used in
      // createFSScannerContentValue.
      wmic.setNewFilesCount(cur.getInt(0));
      wmic.setNewFoldersCount(cur.getInt(1));
      wmic.setNewFilesSize(cur.getLong(2));
      wmic.setChangedFilesCount(cur.getInt(3));
      wmic.setChangedFoldersCount(cur.getInt(4));
      wmic.setChangedFilesSize(cur.getLong(5));
      wmic.setDeletedFilesCount(cur.getInt(6));
      wmic.setDeletedFoldersCount(cur.getInt(7));
      wmic.setDeletedFilesSize(cur.getLong(8));
    }
    if(cur!=null){
      cur.close();
    }
    return wmic;
  }
    
  /**
   * Each getter's value goes under the column of the same meaning, plus the time of the write.
   */
  private ContentValues createCleanerContentValue(WidgetCleanerInfoConteiner info){
    ContentValues values = new ContentValues();
    values.put(WidgetsDBUtil.COLUMN_WIDGETCLEANER_LASTSEARCH_DATE, info.getLastSearchDate());
    values.put(WidgetsDBUtil.COLUMN_WIDGETCLEANER_LASTSEARCH_SIZE, info.getLastSearchSize());
    values.put(WidgetsDBUtil.COLUMN_WIDGETCLEANER_LASTSEARCH_FILES, info.getLastSearchFilesCount());
    values.put(WidgetsDBUtil.COLUMN_WIDGETCLEANER_LASTSEARCH_FOLDERS, info.getLastSearchFoldersCount());
    values.put(WidgetsDBUtil.COLUMN_WIDGETCLEANER_LASTCLEAN_DATE, info.getLastCleanDate());
    values.put(WidgetsDBUtil.COLUMN_WIDGETCLEANER_RECYCLE_SIZE, info.getRecycleSize());
    values.put(WidgetsDBUtil.COLUMN_WIDGETCLEANER_RECYCLE_FILES, info.getRecycleFilesCount());
    values.put(WidgetsDBUtil.COLUMN_WIDGETCLEANER_RECYCLE_FOLDERS, info.getRecycleFoldersCount());
    values.put(WidgetsDBUtil.COLUMN_WIDGETCLEANER_BACKUPS_SIZE, info.getBackupsSize());
    values.put(WidgetsDBUtil.COLUMN_WIDGETCLEANER_BACKUPS_COUNT, info.getBackupsCount());  
    // getTimeInMillis gives milliseconds since the epoch; the locale affects how the Calendar is
    // built but not this value.
    values.put(WidgetsDBUtil.COLUMN_WIDGETCLEANER_UPDATETIME, 
        Calendar.getInstance(Locale.getDefault()).getTimeInMillis());
    return values;
  }
  
  /**
   * Unlike the cleaner helper, this puts no UPDATE_TIME value, so that column of the inserted
   * scanner row is left NULL.
   */
  private ContentValues createFSScannerContentValue(WidgetFSScannerInfoConteiner info){
    ContentValues values = new ContentValues();    
    values.put(WidgetsDBUtil.COLUMN_WIDGETFSSCANNER_COUNT_NEW_FILES, info.getNewFilesCount());
    values.put(WidgetsDBUtil.COLUMN_WIDGETFSSCANNER_COUNT_NEW_FOLDERS, info.getNewFoldersCount());
    values.put(WidgetsDBUtil.COLUMN_WIDGETFSSCANNER_SIZE_NEW_FILES, info.getNewFilesSize());
    values.put(WidgetsDBUtil.COLUMN_WIDGETFSSCANNER_COUNT_CHANGED_FILES, info.getChangedFilesCount());
    values.put(WidgetsDBUtil.COLUMN_WIDGETFSSCANNER_COUNT_CHANGED_FOLDERS, info.getChangedFoldersCount());
    values.put(WidgetsDBUtil.COLUMN_WIDGETFSSCANNER_SIZE_CHANGED_FILES, info.getChangedFilesSize());
    values.put(WidgetsDBUtil.COLUMN_WIDGETFSSCANNER_COUNT_DELETED_FILES, info.getDeletedFilesCount());
    values.put(WidgetsDBUtil.COLUMN_WIDGETFSSCANNER_COUNT_DELETED_FOLDERS, info.getDeletedFoldersCount());
    values.put(WidgetsDBUtil.COLUMN_WIDGETFSSCANNER_SIZE_DELETED_FILES, info.getDeletedFilesSize());
    return values;
  }
    
  /**
   * After this, the other methods fail on this instance because they all use the same closed
   * handle; a new WidgetsDBUtil must be constructed to use the data again.
   */
  public void close(){
    this.db.close();
  }

}
