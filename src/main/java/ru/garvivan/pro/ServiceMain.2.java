package ru.garvivan.pro;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import ru.garvivan.pro.lib.AppDataItem;
import ru.garvivan.pro.lib.BackupsManager;
import ru.garvivan.pro.lib.BackupsUtil;
import ru.garvivan.pro.lib.CleanerManager;
import ru.garvivan.pro.lib.Dublicate;
import ru.garvivan.pro.lib.FSScanManager;
import ru.garvivan.pro.lib.FolderByName;
import ru.garvivan.pro.lib.MiscManager;
import ru.garvivan.pro.lib.RecycleManager;
import ru.garvivan.pro.lib.SCPlib;
import ru.garvivan.pro.lib.GarviVanItemInfo;
import ru.garvivan.pro.lib.Searcher;
import ru.garvivan.pro.lib.TopManager;
import ru.garvivan.pro.lib.UserIncludeItem;
import ru.garvivan.pro.scwatcher.SCWDBUtilApkFiles;

public class ServiceMain extends Service
{
	private static String SETTINGS_FILE;

	private NotificationCompat.Builder mBuilder;
	private NotificationManager mNotificationManager;
	private ArrayList<Integer> pool;



	// =====================================================================================================================
	// Running threads methods ...
	// =====================================================================================================================
	private ThreadCleanerDelete threadCleanerDelete;
	public void
	startCleanerDelete(CleanerManager cm,
					   ArrayList<GarviVanItemInfo> _files_by_extension,
					   ArrayList<GarviVanItemInfo> _files_by_names,
					   ArrayList<FolderByName> _folders_by_names,
					   ArrayList<GarviVanItemInfo> _empty_files,
					   ArrayList<GarviVanItemInfo> _empty_folders,
					   ArrayList<Dublicate> _dublicates,
					   ArrayList<FolderByName> _lostdir,
					   ArrayList<AppDataItem> _app_cache,
					   ArrayList<UserIncludeItem> _includes)
	{
		if( threadCleanerDelete != null && threadCleanerDelete.ALIVE){
			Toast.makeText(getApplicationContext(), "Delete Task already run", Toast.LENGTH_SHORT).show();
		} else {
			threadCleanerDelete = new ThreadCleanerDelete();
			threadCleanerDelete.setDataToDelete(_files_by_extension, _files_by_names, _folders_by_names,
					_empty_files, _empty_folders, _dublicates, _lostdir, _app_cache, _includes);
			threadCleanerDelete.start();
		}
	}
	public void stopCleanerDelete(){
		if( threadCleanerDelete != null && threadCleanerDelete.ALIVE ){
			threadCleanerDelete.cancelDelete();
		}
	}



	private ThreadBackupsRestore threadBackupsRestore;
	private int BACKUPS_MODE;
	public int getBackupsMode(){ return BACKUPS_MODE; }
	private BackupsManager backupsManager;
	public void setBackupsManager(BackupsManager bm){
		backupsManager = bm;
	}
	public void startBackupsRestore(ArrayList<String> backups){
		if( threadBackupsRestore != null && threadBackupsRestore.ALIVE ){
			Toast.makeText(getApplicationContext(), "Backups Restore Task already run", Toast.LENGTH_SHORT).show();
		} else {
			threadBackupsRestore = new ThreadBackupsRestore();
			threadBackupsRestore.setBackupsToRestopre(backups);
			threadBackupsRestore.start();
		}
	}
	public void stopBackupsRestore(){
		if( threadBackupsRestore != null && threadBackupsRestore.ALIVE ){
			threadBackupsRestore.cancelRestore();
		}
	}
	private ThreadRecycleRestore threadRecycleRestore;
	private int RECYCLE_MODE;
	public int getRecycleMode(){ return RECYCLE_MODE; }
	private RecycleManager recycleManager;
	public void setRecycleManager(RecycleManager rm){
		recycleManager = rm;
	}
	public void startRecycleRestore(ArrayList<String> items){
		if( threadRecycleRestore != null && threadRecycleRestore.ALIVE ){
			Toast.makeText(getApplicationContext(), "Backups Restore Task already run", Toast.LENGTH_SHORT).show();
		} else {
			threadRecycleRestore = new ThreadRecycleRestore();
			threadRecycleRestore.setItemsToRestopre(items);
			threadRecycleRestore.start();
		}
	}
	public void stopRecycleRestore(){
		if( threadRecycleRestore != null && threadRecycleRestore.ALIVE ){
			threadRecycleRestore.cancelRestore();
		}
	}
	private ThreadTopsSearch threadTopsSearch;
	private int TOPS_MODE;
	public int getTopsMode(){ return TOPS_MODE; }
	private TopManager topsManager;
	public void setTopsManager(TopManager tm){
		topsManager = tm;
	}
	public void startTopsSearch(){
		if( threadTopsSearch != null && threadTopsSearch.ALIVE ){
			Toast.makeText(getApplicationContext(), "Search Tops Task already run", Toast.LENGTH_SHORT).show();
		} else {
			threadTopsSearch = new ThreadTopsSearch();
			threadTopsSearch.start();
		}
	}


	private MiscManager miscManager;
	public void setMiscManager(MiscManager mm){
		miscManager = mm;
	}

	private ThreadStrangeFilesSearch threadStrangeFilesSearch;
	private int STRANGEFILES_MODE;
	public int getStrangeFilesMode(){ return STRANGEFILES_MODE; }

	public void startStrangeFilesSearch(){
		if( threadStrangeFilesSearch != null && threadStrangeFilesSearch.ALIVE ){
			Toast.makeText(getApplicationContext(), "Search Strange Files Task already run", Toast.LENGTH_SHORT).show();
		} else {
			threadStrangeFilesSearch = new ThreadStrangeFilesSearch();
			threadStrangeFilesSearch.start();
		}
	}

	private ThreadAPKFilesSearch threadAPKFilesSearch;
	private int APKFILES_MODE;
	public int getAPKFilesMode(){ return APKFILES_MODE; }

	public void startAPKFilesSearch(){
		if( threadAPKFilesSearch != null && threadAPKFilesSearch.ALIVE ){
			Toast.makeText(getApplicationContext(), "Search APK Files Task already run", Toast.LENGTH_SHORT).show();
		} else {
			threadAPKFilesSearch = new ThreadAPKFilesSearch();
			threadAPKFilesSearch.start();
		}
	}
	private String ACTION;

	private ThreadDublicatesSearch threadDublicatesSearch;
	private int DUBLICATES_MODE;
	public int getDublicatesMode(){ return DUBLICATES_MODE; }
	public void startDublicatesSearch(){
		if( threadDublicatesSearch != null && threadDublicatesSearch.ALIVE ){
			Toast.makeText(getApplicationContext(), "Search Dublicates Task already run", Toast.LENGTH_SHORT).show();
		} else {
			threadDublicatesSearch = new ThreadDublicatesSearch();
			threadDublicatesSearch.start();
		}
	}




	private ThreadFSCreateNewImage threadFSCreateNewImage;
	private ThreadFSSaveNewImage threadFSSaveNewImage;
	private ThreadFSSearchChanges threadFSSearchChanges;
	private ThreadFSSaveChanges threadFSSaveChanges;

	private int FSSCANNER_MODE;
	private FSScanManager fsscanManager;
	public int getFSScannerMode(){ return FSSCANNER_MODE; }
	public void setFSScannerManager(FSScanManager cm){
		fsscanManager = cm;
	}

	public void startFSScannerCreateNewImage(){
		if( threadFSCreateNewImage != null && threadFSCreateNewImage.ALIVE ){
			Toast.makeText(getApplicationContext(), "Create new image Task already run", Toast.LENGTH_SHORT).show();
		} else {
			threadFSCreateNewImage = new ThreadFSCreateNewImage();
			threadFSCreateNewImage.start();
		}
	}
	public void stopFSScannerCreateNewImage(){
		if( threadFSCreateNewImage != null && threadFSCreateNewImage.ALIVE ){
			threadFSCreateNewImage.stopSearch();
		}
	}
	public void startFSScannerSaveNewImage(ArrayList<GarviVanItemInfo> _all_files, ArrayList<GarviVanItemInfo> _all_folders){
		if( threadFSSaveNewImage != null && threadFSSaveNewImage.ALIVE ){
			Toast.makeText(getApplicationContext(), "Save Task already run", Toast.LENGTH_SHORT).show();
		} else {
			threadFSSaveNewImage = new ThreadFSSaveNewImage();
			threadFSSaveNewImage.setDataToSave(_all_files, _all_folders);
			threadFSSaveNewImage.start();
		}
	}

	public void startFSScannerSearchChanges(){
		if( threadFSSearchChanges != null && threadFSSearchChanges.ALIVE ){
			Toast.makeText(getApplicationContext(), "Search changes Task already run", Toast.LENGTH_SHORT).show();
		} else {
			threadFSSearchChanges = new ThreadFSSearchChanges();
			threadFSSearchChanges.start();
		}
	}
	public void stopFSScannerSearchChanges(){
		if( threadFSSearchChanges != null && threadFSSearchChanges.ALIVE ){
			threadFSSearchChanges.stopSearch();
		}
	}
	public void startFSScannerSaveChanges(ArrayList<GarviVanItemInfo> _new, ArrayList<GarviVanItemInfo> _changed, ArrayList<GarviVanItemInfo> _deleted){
		if( threadFSSaveChanges != null && threadFSSaveChanges.ALIVE ){
			Toast.makeText(getApplicationContext(), "Save Task already run", Toast.LENGTH_SHORT).show();
		} else {
			threadFSSaveChanges = new ThreadFSSaveChanges();
			threadFSSaveChanges.setDataToSave(_new, _changed, _deleted);
			threadFSSaveChanges.start();
		}
	}
	// =====================================================================================================================
	// ... running threads methods
	// =====================================================================================================================



	// =====================================================================================================================
	// Service Binder
	// =====================================================================================================================
	public class ServiceMainBinder extends Binder {
		ServiceMain getService(){
			return ServiceMain.this;
		}
	}


	// =====================================================================================================================
	// Start threads classes ...
	// =====================================================================================================================
	private class ThreadAPKFilesSearch extends Thread {
		private boolean ALIVE;
		private boolean USE_EXCEPTIONS;
		private boolean ROOT_MODE;
		private boolean LOG;
		private ArrayList<String> SEARCH_PATHS;
		private long START_TIME;
		public Searcher searcher;
		private ArrayList<GarviVanItemInfo> apk_files;
		private String SETTINGS_FILE;

		private Thread thWatcher;

		public ThreadAPKFilesSearch(){
			addToPool();
			wakupDevice();
			ALIVE = true;
			APKFILES_MODE = 1;

			SETTINGS_FILE = getApplicationInfo().dataDir + File.separator + "settings";
			if( miscManager != null )
				miscManager.setAFSearchCurrentAction(getString(R.string.str038));
			ROOT_MODE = false;
			SEARCH_PATHS = new ArrayList<String>();
			START_TIME = System.currentTimeMillis();
			apk_files = new ArrayList<GarviVanItemInfo>();

			thWatcher = new Thread(new Runnable(){
				@Override
				public void run() {
					while(ALIVE) {
						if( searcher != null && searcher.isAlive() ){
							int max_progress = searcher.getMaxProgress();
							int progress = searcher.getProgress();
							String progress_text = SCPlib.getPercents(max_progress, progress);
							String current_action = searcher.getCurrentAction();
							if( miscManager != null ){
								miscManager.setAFSearchProgress(max_progress, progress);
								miscManager.setAFSearchProgressbarText(progress_text + " %");
								miscManager.setAFSearchTimeValue(SCPlib.getTimeString(System.currentTimeMillis() - START_TIME));
								if( current_action != null )
									miscManager.setAFSearchCurrentAction(current_action);
							}
						} else {
							if( miscManager != null )
								miscManager.setAFSearchCurrentAction(getString(R.string.str067));
						}
						try {Thread.sleep(300);} catch (InterruptedException e) { e.printStackTrace(); }
					}
				}
			});
			thWatcher.start();
		}


		private void readSettings(){
			String use_exceptions = SCPlib.Settings.readSettingsValue(SETTINGS_FILE, "USE_EXCEPTIONS");
			if( use_exceptions != null && use_exceptions.length() > 0 ){
				try {
					int int_val = Integer.valueOf(use_exceptions).intValue();
					if( int_val == 1 ){ USE_EXCEPTIONS = true; } else { USE_EXCEPTIONS = false; }
				} catch(Exception ex){ ex.printStackTrace(); USE_EXCEPTIONS = true; }
			} else { USE_EXCEPTIONS = true; }

			String root_mode = SCPlib.Settings.readSettingsValue(SETTINGS_FILE, "ROOT_MODE");
			if( root_mode != null && root_mode.length() > 0 ){
				try {
					int int_val = Integer.valueOf(root_mode).intValue();
					if( int_val == 1 ){ ROOT_MODE = true; } else { ROOT_MODE = false; }
				} catch(Exception ex){ ex.printStackTrace(); ROOT_MODE = false; }
			} else { ROOT_MODE = false; }

			String[] search_paths = SCPlib.Settings.getSearcPaths(getApplicationContext());
			if( search_paths != null ){
				for(int i=0; i<search_paths.length; i++){ SEARCH_PATHS.add(search_paths[i]); }
			}

			String log = SCPlib.Settings.readSettingsValue(SETTINGS_FILE, "LOG");
			if( log != null && log.length() > 0 ){
				try {
					int int_val = Integer.valueOf(log).intValue(); if( int_val == 1 ){ LOG = true; } else { LOG = false; }
				} catch(Exception ex){ ex.printStackTrace(); LOG = true; }
			} else { LOG = true; }
		}

		private void showSFNotification(){
			mBuilder.setAutoCancel(true);
			mBuilder.setTicker(getString(R.string.str329));
			mBuilder.setSmallIcon(R.drawable.icon_sb_scleanersmall);
			mBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.icon_sb_misc));
			mBuilder.setContentTitle(getString(R.string.str329));
			mBuilder.setContentText(getString(R.string.str327));

			Intent intent = new Intent(getApplicationContext(), ActivityMain.class);
			intent.setAction("APP_SHOW_MISC");
			mBuilder.setContentIntent(PendingIntent.getActivity(getApplicationContext(),0,intent,PendingIntent.FLAG_UPDATE_CURRENT));
			Notification notif = mBuilder.build();
			mNotificationManager.notify(78508, notif);
		}



		public void stopSearch(){
			ALIVE = false;
			if( searcher != null )
				searcher.stop();
		}
		@Override
		public void run(){
			setNotificationIconAnimated(true);
			readSettings();
			searcher = new Searcher(getApplicationContext());
			searcher.setDoLog(LOG);
			searcher.setUseExceptions(USE_EXCEPTIONS);
			searcher.setRootMode(ROOT_MODE);
			searcher.setSearchPaths(SEARCH_PATHS);
			searcher.setSearchAPKFiles(true);
			searcher.start();
			apk_files = searcher.getApkFiles();
			SCPlib.Settings.writeSettingsValue(SETTINGS_FILE, "LASTSEARCH_DATE_APKFILES", Long.toString(Calendar.getInstance(Locale.getDefault()).getTimeInMillis()));

			SCWDBUtilApkFiles db_util = new SCWDBUtilApkFiles(getApplicationContext());
			db_util.clearTable("TABLE_APKFILES_NAME");
			for(int i=0; i<apk_files.size(); i++){
				GarviVanItemInfo sii = apk_files.get(i);
				db_util.insertItem("TABLE_APKFILES_NAME", sii);
			}
			db_util.close();

			onStop();
		}
		private void onStop(){
			removeFromPool();
			APKFILES_MODE = -1;
			cancelWakeupDevice();
			if( pool != null && pool.size() == 0 )
				setNotificationIconAnimated(false);
			if( ALIVE ){
				ALIVE = false;
				if( ACTION != null && ACTION.equals("RUN_BACKGROUND_AUTOSTART_APKFILES_SCAN") ){
					showSFNotification();
				}
				if( miscManager != null ){
					miscManager.setAFSearchProgress(1, 1);
					miscManager.setAFSearchProgressbarText("100 %");
					miscManager.onAFFinishedSearch();
				} else {
					stopThisService();
				}
			}
		}
	}


	private class ThreadBackupsRestore extends Thread {
		private boolean ALIVE;
		private boolean CANCEL;
		private boolean ROOT_MODE;
		private ArrayList<String> backups;
		private ArrayList<GarviVanItemInfo> bad_items;
		private Thread thUIupdater;
		private BackupsUtil backupManager;
		private long TIME_START;


		public ThreadBackupsRestore(){
			addToPool();
			BACKUPS_MODE = 2;
			wakupDevice();
			ALIVE = true;
			CANCEL = false;
			TIME_START = System.currentTimeMillis();
			backups = new ArrayList<String>();
			bad_items = new ArrayList<GarviVanItemInfo>();

			if( backupsManager != null )
				backupsManager.setRestoreCurrentAction(getString(R.string.str317));

			thUIupdater = new Thread(new Runnable() {
				@Override
				public void run() {
					while(ALIVE) {
						if(!CANCEL) {
							if (backupManager != null && backupManager.isAlive()) {
								int total = backupManager.getMaxProgress();
								int progress = backupManager.getCurrentProgress();
								String path = backupManager.getCurrentItemPath();
								String action = backupManager.getCurrentAction();
								if (backupsManager != null) {
									backupsManager.setViewMode(2);
									backupsManager.setRestoreProgress(total, progress);
									backupsManager.setRestoreProgressbarText(SCPlib.getPercents(total, progress) + " %");
									if (path != null)
										backupsManager.setRestoreCurrentItem(path);
									if (action != null)
										backupsManager.setRestoreCurrentAction(action);
									backupsManager.setRestoreCountCurrent(Integer.toString(progress));
									backupsManager.setRestoreCountTotal("/" + Integer.toString(total));
									backupsManager.setRestoreTime(SCPlib.getTimeString(System.currentTimeMillis() - TIME_START));
								}
							}
							try {
								Thread.sleep(200);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						} else {
							if (backupManager != null)
								backupManager.stopRestore();
							break;
						}
					}
				}
			});
			thUIupdater.start();
		}
		public void setBackupsToRestopre(ArrayList<String> list){
			backups = list;
		}
		public void cancelRestore(){
			CANCEL = true;
			if( backupManager != null ){
				backupManager.stopRestore();
			}
		}


		private void readSettings(){
			String root_mode = SCPlib.Settings.readSettingsValue(SETTINGS_FILE, "ROOT_MODE");
			if( root_mode != null && root_mode.length() > 0 ){
				try {
					int int_val = Integer.valueOf(root_mode).intValue();
					if( int_val == 1 ){ ROOT_MODE = true; } else { ROOT_MODE = false; }
				} catch(Exception ex){ ex.printStackTrace(); ROOT_MODE = false; }
			} else { ROOT_MODE = false; }
		}

		@Override
		public void run() {
			setNotificationIconAnimated(true);
			readSettings();
			backupManager = new BackupsUtil(getApplicationContext());
			backupManager.setRootMode(ROOT_MODE);
			if( backups != null ){
				for(int i=0; i<backups.size(); i++)
					backupManager.addBackupToRestore(backups.get(i));
			}
			if( !CANCEL ) {
				backupManager.restoreBackups();
				bad_items = backupManager.getBadItems();
			}
			onStop();
		}
		private void onStop(){
			removeFromPool();
			BACKUPS_MODE = -1;
			cancelWakeupDevice();
			if( pool != null && pool.size() == 0 )
				setNotificationIconAnimated(false);
			if( ALIVE ){
				ALIVE = false;
				if( backupsManager != null ){
					backupsManager.onFinishedRestore(bad_items);
				}
			} else { ALIVE = false; }
		}
	}
}
