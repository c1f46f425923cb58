/*
 * An Android service that refreshes the figures shown by the app's widgets. When started, it asks
 * SCPlib.isRunApplication; if that returns true, it launches two background tasks, otherwise it
 * stops itself. The first task gathers backup, recycle-bin and last-search/last-clean figures and
 * stores them as cleaner info in the widgets database. The second tallies new, changed and deleted
 * items from the file-system scanner database into file counts, folder counts and file sizes, and
 * stores those. Each task broadcasts its own update action when done, and a stop after a failed
 * check sends an activation message to all widgets.
 */
package ru.garvivan.pro;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

import ru.garvivan.pro.lib.BackupsUtil;
import ru.garvivan.pro.lib.RecycleUtil;
import ru.garvivan.pro.lib.SCPlib;
import ru.garvivan.pro.lib.GarviVanItemInfo;
import ru.garvivan.pro.lib.WidgetCleanerInfoConteiner;
import ru.garvivan.pro.lib.WidgetFSScannerInfoConteiner;
import ru.garvivan.pro.lib.WidgetsDBUtil;
import ru.garvivan.pro.scwatcher.SCWDBUtilFSScanner;

public class ServiceRefreshWidgetsInfo extends Service {

	/**
	 * Static, so both tasks share it; onCreate sets it before any start, and the cleaner task
	 * reads its last-search and last-delete values from this file.
	 */
	static String SETTINGS_FILE;
	
	/**
	 * Recomputed on every start; onDestroy uses the last value to decide whether widgets get the
	 * activation message.
	 */
	private boolean IS_RUN_APPLICATION;
	
	/**
	 * The task references are kept so a repeated start does not launch a second copy while one is
	 * still running.
	 */
	private RefreshCleanerInfo refreshCleanerInfo;
	private RefreshFSScannerInfo refreshFSScannerInfo;
	
	
	/**
	 * Only started, never bound, so binding returns null.
	 */
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {		
		// The path is the app's data directory joined with "settings" by the platform separator,
		// for example D + "/" + "settings" on Android.
		SETTINGS_FILE = new StringBuilder(String.valueOf(getApplicationInfo().dataDir)).append(File.separator).append("settings").toString();
		IS_RUN_APPLICATION = true;
	}

	/**
	 * Runs on each start request. A task is replaced only when it is null or its ALIVE flag is
	 * false. onPreExecute runs inside execute() on this thread, so ALIVE is already true when
	 * execute returns, and a start that arrives at once after it is ignored.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onStart(Intent intent, int startId) {
		IS_RUN_APPLICATION = SCPlib.isRunApplication(getApplicationContext());
		if (IS_RUN_APPLICATION){
			if (refreshCleanerInfo == null || !refreshCleanerInfo.ALIVE){
				refreshCleanerInfo = new RefreshCleanerInfo();
				refreshCleanerInfo.execute();
			}
			if (refreshFSScannerInfo == null || !refreshFSScannerInfo.ALIVE){
				refreshFSScannerInfo = new RefreshFSScannerInfo();
				refreshFSScannerInfo.execute();
			}
		}else{
			// stopSelf leads to onDestroy, which sees IS_RUN_APPLICATION false and messages the
			// widgets.
			stopSelf();
		}
	}
	
	@Override
	public void onDestroy() {
		// Skipped on a normal stop after a successful check, so the widgets keep their figures.
		if (!IS_RUN_APPLICATION){
			SCPlib.setActivationMessageToAllWidgets(getApplicationContext());
		}
	}
 
	/**
	 * Its fields carry results from doInBackground to the database write. onPreExecute sets backup
	 * and recycle values to 0, and last-search and last-clean values to -1, meaning no valid
	 * value.
	 */
	protected class RefreshCleanerInfo extends AsyncTask<Void, Void, Integer>{
	
		public boolean ALIVE;
		private int BACKUPS_COUNT;
		private long BACKUPS_SIZE;
		private long RECYCLE_SIZE;
		private int RECYCLE_COUNT_FILES;
		private int RECYCLE_COUNT_FOLDERS;
		private int LASTSEARCH_FILES_COUNT;
		private int LASTSEARCH_FOLDERS_COUNT;
		private long LASTSEARCH_SIZE;
		private long LASTSEARCH_DATE;
		private long LASTCLEAN_DATE;
		
		@Override
		protected Integer doInBackground(Void... params) {
			/*****count and backups size***********/
			BackupsUtil bm = new BackupsUtil(getApplicationContext());
			BACKUPS_COUNT = bm.getBackupsCount();
			BACKUPS_SIZE = bm.getBackupsSize();
			/************recycle*****************/
			RecycleUtil rm = new RecycleUtil(getApplicationContext());
			rm.calculateInfo();
			RECYCLE_SIZE = rm.getSize();
			RECYCLE_COUNT_FILES = rm.getFilesCount();
			RECYCLE_COUNT_FOLDERS = rm.getFoldersCount();
			// Negative results from RecycleUtil are clamped to 0, so the widget never stores a
			// negative recycle size or count.
			if (RECYCLE_SIZE<0) RECYCLE_SIZE=0;
			if (RECYCLE_COUNT_FILES<0) RECYCLE_COUNT_FILES=0;
			if (RECYCLE_COUNT_FOLDERS<0) RECYCLE_COUNT_FOLDERS=0;
			
			// A missing or empty setting keeps the -1 from onPreExecute, and an unparsable one is
			// also set to -1; for example "1500" gives 1500 and "x" gives -1.
			String LAST_SEARCH_DATE = SCPlib.Settings.readSettingsValue(SETTINGS_FILE, "LAST_SEARCH_DATE");
			if (LAST_SEARCH_DATE!=null && LAST_SEARCH_DATE.length()>0){
				try{
					LASTSEARCH_DATE = Long.valueOf(LAST_SEARCH_DATE);
				}catch (Exception ex){
					LASTSEARCH_DATE = -1;
				}
			}
			
			String LAST_SEARCH_SIZE = SCPlib.Settings.readSettingsValue(SETTINGS_FILE, "LAST_SEARCH_SIZE");
			if (LAST_SEARCH_SIZE!=null && LAST_SEARCH_SIZE.length()>0){
				try{
					LASTSEARCH_SIZE = Long.valueOf(LAST_SEARCH_SIZE);
				}catch (Exception ex){
					LASTSEARCH_SIZE = -1;
				}
			}
			
			String LAST_SEARCH_FILES = SCPlib.Settings.readSettingsValue(SETTINGS_FILE, "LAST_SEARCH_FILES");
			if (LAST_SEARCH_FILES!=null && LAST_SEARCH_FILES.length()>0){
				try{
					LASTSEARCH_FILES_COUNT = Integer.valueOf(LAST_SEARCH_FILES);
				}catch (Exception ex){
					LASTSEARCH_FILES_COUNT = -1;
				}
			}
			
			String LAST_SEARCH_FOLDERS = SCPlib.Settings.readSettingsValue(SETTINGS_FILE, "LAST_SEARCH_FOLDERS");
			if (LAST_SEARCH_FOLDERS!=null && LAST_SEARCH_FOLDERS.length()>0){
				try{
					LASTSEARCH_FOLDERS_COUNT = Integer.valueOf(LAST_SEARCH_FOLDERS);
				}catch (Exception ex){
					LASTSEARCH_FOLDERS_COUNT = -1;
				}
			}
			
			String LAST_DELETE_DATE = SCPlib.Settings.readSettingsValue(SETTINGS_FILE, "LAST_DELETE_DATE");
			if (LAST_DELETE_DATE!=null && LAST_DELETE_DATE.length()>0){
				try{
					LASTCLEAN_DATE = Long.valueOf(LAST_DELETE_DATE);
				}catch (Exception ex){
					LASTCLEAN_DATE = -1;
				}
			}
			
			
			// Existing cleaner info is loaded and all ten fields are overwritten before it is
			// written back, so only what these setters cover changes.
			WidgetsDBUtil wdb_util = new WidgetsDBUtil(getApplicationContext());
			WidgetCleanerInfoConteiner wmic = wdb_util.getCleanerInfo();
			wmic.setBackupsSize(BACKUPS_SIZE);
			wmic.setBackupsCount(BACKUPS_COUNT);
			wmic.setRecycleSize(RECYCLE_SIZE);
			wmic.setRecycleFilesCount(RECYCLE_COUNT_FILES);
			wmic.setRecycleFoldersCount(RECYCLE_COUNT_FOLDERS);
			wmic.setLastCleanDate(LASTCLEAN_DATE);
			wmic.setLastSearchDate(LASTSEARCH_DATE);
			wmic.setLastSearchFilesCount(LASTSEARCH_FILES_COUNT);
			wmic.setLastSearchFoldersCount(LASTSEARCH_FOLDERS_COUNT);
			wmic.setLastSearchSize(LASTSEARCH_SIZE);
			wdb_util.writeCleanerInfo(wmic);
			wdb_util.close();
			return 0;
		}
		
		protected void onPreExecute(){
			ALIVE = true;
			BACKUPS_COUNT = 0;
			BACKUPS_SIZE = 0;
			RECYCLE_SIZE = 0;
			RECYCLE_COUNT_FILES = 0;
			RECYCLE_COUNT_FOLDERS = 0;
			LASTSEARCH_FILES_COUNT = -1;
			LASTSEARCH_FOLDERS_COUNT = -1;
			LASTSEARCH_SIZE = -1;
			LASTSEARCH_DATE = -1;
			LASTCLEAN_DATE = -1;
			
		}
		
		/**
		 * Runs on the main thread after doInBackground. ALIVE is cleared before the broadcast so
		 * the next start may launch a new run.
		 */
		protected void onPostExecute(Integer result){
			ALIVE = false;

			Intent intent_refresh_main_widget = new Intent( "INTENT_SCP_ACTION_UPDATEWIDGET_CLEANER_INFO");
			sendBroadcast(intent_refresh_main_widget);
		}
	}
	
	/**
	 * Counts per state are kept in fields that onPreExecute zeroes, because the loops only add to
	 * them.
	 */
	protected class RefreshFSScannerInfo extends AsyncTask<Void, Void, Integer>{

		private int COUNT_NEW_FILES;
		private int COUNT_NEW_FOLDERS;
		private long SIZE_NEW_FILES;
		
		private int COUNT_CHANGED_FILES;
		private int COUNT_CHANGED_FOLDERS;
		private long SIZE_CHANGED_FILES;
		
		private int COUNT_DELETED_FILES;
		private int COUNT_DELETED_FOLDERS;
		private long SIZE_DELETED_FILES;
		
		public boolean ALIVE;
		
		@Override
		protected Integer doInBackground(Void... params) {
			
			ArrayList<GarviVanItemInfo> data_new = new ArrayList<GarviVanItemInfo>();
			ArrayList<GarviVanItemInfo> data_changed = new ArrayList<GarviVanItemInfo>();
			ArrayList<GarviVanItemInfo> data_deleted = new ArrayList<GarviVanItemInfo>();
			
			
			SCWDBUtilFSScanner db_util = new SCWDBUtilFSScanner(getApplicationContext());
			
			// Each state is read as its own list, and the scanner database is closed before
			// counting starts.
			data_new = db_util.getItems(false, "NEW", "PATH");
			data_changed = db_util.getItems(false, "CHANGED", "PATH");
			data_deleted = db_util.getItems(false, "DELETED", "PATH");
			
			db_util.close();
			
			GarviVanItemInfo sii;
			// Files add one to the file count and their size to the total, while folders add only
			// to the folder count; for example, two files of 100 and 50 bytes and one folder give
			// 2, 1 and 150.
			for (int i=0; i<data_new.size(); i++){
				sii = data_new.get(i);
				if (sii.isFile()){
					COUNT_NEW_FILES++;
					SIZE_NEW_FILES += sii.getSize();	
				}else
					COUNT_NEW_FOLDERS++;
				
			}
			for (int i=0; i<data_changed.size(); i++){
				sii = data_changed.get(i);
				if (sii.isFile()){
					COUNT_CHANGED_FILES++;
					SIZE_CHANGED_FILES += sii.getSize();	
				}else
					COUNT_CHANGED_FOLDERS++;
				
			}
			for (int i=0; i<data_deleted.size(); i++){
				sii = data_deleted.get(i);
				if (sii.isFile()){
					COUNT_DELETED_FILES++;
					SIZE_DELETED_FILES += sii.getSize();	
				}else
					COUNT_DELETED_FOLDERS++;
				
			}
			// The lists are emptied and trimmed once the totals are taken, so their arrays need
			// not stay held during the database write.
			data_new.clear();
			data_new.trimToSize();
			data_changed.clear();
			data_changed.trimToSize();
			data_deleted.clear();
			data_deleted.trimToSize();
			
			
			// A fresh container is written, unlike the cleaner task, which updates the stored one.
			WidgetFSScannerInfoConteiner wfsic = new WidgetFSScannerInfoConteiner();
			
			wfsic.setNewFilesCount(COUNT_NEW_FILES);
			wfsic.setNewFoldersCount(COUNT_NEW_FOLDERS);
			wfsic.setNewFilesSize(SIZE_NEW_FILES);
			
			wfsic.setChangedFilesCount(COUNT_CHANGED_FILES);
			wfsic.setChangedFoldersCount(COUNT_CHANGED_FOLDERS);
			wfsic.setChangedFilesSize(SIZE_CHANGED_FILES);
			
			wfsic.setDeletedFilesCount(COUNT_DELETED_FILES);
			wfsic.setDeletedFoldersCount(COUNT_DELETED_FOLDERS);
			wfsic.setDeletedFilesSize(SIZE_DELETED_FILES);
			
			WidgetsDBUtil db = new WidgetsDBUtil(getApplicationContext());
			db.writeFSScannerInfo(wfsic);
			db.close();
			return 0;
		}
		
		protected void onPreExecute(){
			ALIVE = true;
			COUNT_NEW_FILES = 0;
			COUNT_NEW_FOLDERS = 0;
			SIZE_NEW_FILES = 0;
			
			COUNT_CHANGED_FILES = 0;
			COUNT_CHANGED_FOLDERS = 0;
			SIZE_CHANGED_FILES = 0;
			
			COUNT_DELETED_FILES = 0;
			COUNT_DELETED_FOLDERS = 0;
			SIZE_DELETED_FILES = 0;
		}
		
		/**
		 * Mirrors the cleaner task: ALIVE is cleared first so the next start can relaunch, then
		 * the FS scanner widget update is broadcast.
		 */
		protected void onPostExecute(Integer result){
			ALIVE = false;
			Intent intent_refresh_fsscanner_widget = new Intent( "INTENT_SCP_ACTION_UPDATEWIDGET_FSSCANNER_INFO");
			sendBroadcast(intent_refresh_fsscanner_widget);
		}
	}
	
}
