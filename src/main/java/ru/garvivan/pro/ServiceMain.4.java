package ru.garvivan.pro;
import android.app.Service;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import ru.garvivan.pro.lib.AppDataItem;
import ru.garvivan.pro.lib.CleanerManager;
import ru.garvivan.pro.lib.DBUtil;
import ru.garvivan.pro.lib.Deleter;
import ru.garvivan.pro.lib.Dublicate;
import ru.garvivan.pro.lib.FolderByName;
import ru.garvivan.pro.lib.RecycleUtil;
import ru.garvivan.pro.lib.SCPlib;
import ru.garvivan.pro.lib.GarviVanItemInfo;
import ru.garvivan.pro.lib.UserIncludeItem;
import ru.garvivan.pro.lib.WidgetCleanerInfoConteiner;
import ru.garvivan.pro.lib.WidgetsDBUtil;

public class ServiceMain extends Service {

	private CleanerManager cleanerManager;
	private String ACTION;
	private int CLEANER_MODE; // -1 -  ничего не делает
							  // 4 -  очистка
	private ArrayList<Integer> pool;
		
	private class ThreadCleanerDelete extends Thread{
		
		private boolean ALIVE;
		private boolean CANCEL;
		private Thread thUIupdater;
		private Deleter deleter;
		private long TIME_START;
		private ArrayList<GarviVanItemInfo> files_by_extension;
		private ArrayList<GarviVanItemInfo> files_by_names;
		private ArrayList<FolderByName> folders_by_names;
		private ArrayList<GarviVanItemInfo> empty_files;
		private ArrayList<GarviVanItemInfo> empty_folders;
		private ArrayList<Dublicate> dublicates;
		private ArrayList<FolderByName> lostdir;
		private ArrayList<AppDataItem> app_cache;
		private ArrayList<UserIncludeItem> includes;
		
		private boolean DEVELOP_DELETE_EMULATION;
		private boolean DONT_DELETE_PARENT_FOLDER;
		private boolean USE_RECYCLE;
		private boolean DELETE_ONLY_FILES;
		private boolean ROOT_MODE;
		private boolean LOG;
		
		private ArrayList<GarviVanItemInfo> bad_items;
		
		private String SETTINGS_FILE;

		public ThreadCleanerDelete() {		
			addToPool();
			CLEANER_MODE = 4;
			wakupDevice();
			
			ALIVE = true;
			CANCEL = false;
			TIME_START = System.currentTimeMillis();
			
			if ( cleanerManager != null ){
				cleanerManager.setDeleteCurrentAction(getString(R.string.str134));
			}	
			
			bad_items = new ArrayList<GarviVanItemInfo>();
			
			thUIupdater = new Thread(new Runnable(){

				@Override
				public void run() {
					while ( ALIVE ){					
						if ( !CANCEL ){
							
							if ( deleter != null && deleter.isAlive() ){
							
								int total = deleter.getMaxProgress();
								int progress = deleter.getCurrentProgress();
								String path = deleter.getCurrentItemPath();
								String action = deleter.getCurrentAction();
								
								if ( cleanerManager != null ){		
									cleanerManager.setViewMode(7);
									cleanerManager.setDeleteProgress(total, progress);
									cleanerManager.setDeleteProgressbarText( String.valueOf(SCPlib.getPercents(total, progress))+" %" );
									if ( path != null ){
										cleanerManager.setDeleteCurrentItem(path);	
									}
									if ( action != null ){
										cleanerManager.setDeleteCurrentAction(action);
									}
															
									cleanerManager.setDeleteCountCurrent( Integer.toString(progress) );
									cleanerManager.setDeleteCountTotal("/"+Integer.toString(total) );
									cleanerManager.setDeleteTime( SCPlib.getTimeString( System.currentTimeMillis() - TIME_START));
								}
								
								updateCleanerWidgetDelete(total, progress, action, path, TIME_START);
							}
							
							try {
								Thread.sleep(200);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						} else {
							// deleter is created only in run(), cancel may come earlier
							if ( deleter != null ){
								deleter.stop();
							}
							break;
						}
					}
				}});

			updateCleanerWidgetDelete(0, 0, getString(R.string.str108), getString(R.string.str291), TIME_START);
			
			thUIupdater.start();
			
		}
		
		public void setDataToDelete( 	ArrayList<GarviVanItemInfo> _files_by_extension,
									    	ArrayList<GarviVanItemInfo> _files_by_names,
									    	ArrayList<FolderByName> _folders_by_names,
									    	ArrayList<GarviVanItemInfo> _empty_files,
									    	ArrayList<GarviVanItemInfo> _empty_folders,
									    	ArrayList<Dublicate> _dublicates,
									    	ArrayList<FolderByName> _lostdir,
									    	ArrayList<AppDataItem> _app_cache,
									    	ArrayList<UserIncludeItem> _includes ){
			
			files_by_extension = _files_by_extension;
    		files_by_names = _files_by_names;
    		folders_by_names = _folders_by_names;
    		empty_files = _empty_files;
    		empty_folders = _empty_folders;
    		dublicates = _dublicates;
    		lostdir = _lostdir;
    		app_cache = _app_cache;
    		includes = _includes;
		}
		
		public void cancelDelete(){
			CANCEL = true;
			if ( deleter != null ){
				deleter.stop();
			}
		}
		
		private void readSettings(){
			
			SETTINGS_FILE = getApplicationInfo().dataDir + File.separator + "settings";
			
			String use_emul =  SCPlib.Settings.readSettingsValue(SETTINGS_FILE, "DEVELOP_DELETE_EMULATION"); 
			if (  use_emul != null && use_emul.length() > 0 ){
				try {
					if ( Integer.valueOf(use_emul) == 1){
						DEVELOP_DELETE_EMULATION = true;
					} else {
						DEVELOP_DELETE_EMULATION= false;
					}
				} catch ( Exception e ){
					e.printStackTrace();
					DEVELOP_DELETE_EMULATION = false;
				}	
			} else {
				DEVELOP_DELETE_EMULATION = false;
			}
			
			String use_recycle =  SCPlib.Settings.readSettingsValue(SETTINGS_FILE, "USE_RECYCLE"); 
			if (  use_recycle != null && use_recycle.length() > 0 ){
				try {
					if ( Integer.valueOf(use_recycle) == 1){
						USE_RECYCLE = true;
					} else {
						USE_RECYCLE= false;
					}
				} catch ( Exception e ){
					e.printStackTrace();
					USE_RECYCLE = false;
				}	
			} else {
				USE_RECYCLE = false;
			}
			
			String delete_only_files =  SCPlib.Settings.readSettingsValue(SETTINGS_FILE, "DELETE_ONLY_FILES"); 
			if (  delete_only_files != null && delete_only_files.length() > 0 ){
				try {
					if ( Integer.valueOf(delete_only_files) == 1){
						DELETE_ONLY_FILES = true;
					} else {
						DELETE_ONLY_FILES= false;
					}
				} catch ( Exception e ){
					e.printStackTrace();
					DELETE_ONLY_FILES = false;
				}	
			} else {
				DELETE_ONLY_FILES = false;
			}
			
			String dont_delete_parent_folders =  SCPlib.Settings.readSettingsValue(SETTINGS_FILE, "DONT_DELETE_PARENT_FOLDER"); 
			if (  dont_delete_parent_folders != null && dont_delete_parent_folders.length() > 0 ){
				try {
					if ( Integer.valueOf(dont_delete_parent_folders) == 1){
						DONT_DELETE_PARENT_FOLDER = true;
					} else {
						DONT_DELETE_PARENT_FOLDER= false;
					}
				} catch ( Exception e ){
					e.printStackTrace();
					DONT_DELETE_PARENT_FOLDER = true;
				}	
			} else {
				DONT_DELETE_PARENT_FOLDER = true;
			}
			
			String root_mode =  SCPlib.Settings.readSettingsValue(SETTINGS_FILE, "ROOT_MODE"); 
			if (  root_mode != null && root_mode.length() > 0 ){
				try {
					if ( Integer.valueOf(root_mode) == 1){
						ROOT_MODE = true;
					} else {
						ROOT_MODE= false;
					}
				} catch ( Exception e ){
					e.printStackTrace();
					ROOT_MODE = false;
				}	
			} else {
				ROOT_MODE = false;
			}
			
			String log =  SCPlib.Settings.readSettingsValue(SETTINGS_FILE, "LOG"); 
			if (  log != null && log.length() > 0 ){
				try {
					if ( Integer.valueOf(log) == 1){
						LOG = true;
					} else {
						LOG= false;
					}
				} catch ( Exception e ){
					e.printStackTrace();
					LOG = true;
				}	
			} else {
				LOG = true;
			}
		}

		@Override
		public void run() {
			setNotificationIconAnimated(true);
			
			readSettings();
			
			deleter = new Deleter(getApplicationContext());
			deleter.setEmulationDelete(DEVELOP_DELETE_EMULATION);
			
			deleter.setDoLog(LOG);
			deleter.setRootMode(ROOT_MODE);
			deleter.deleteOnlyFiles(DELETE_ONLY_FILES);
			deleter.dontDeleteParentFolder(DONT_DELETE_PARENT_FOLDER);
			deleter.deleteToRecycle(USE_RECYCLE);
			
			DBUtil db_util = new DBUtil(getApplicationContext());
			
			if ( files_by_extension == null ){
				files_by_extension = db_util.getItems(false, "FILES_BY_EXTENSIONS", "NAME");
			}
			
			if ( files_by_names == null ){
				files_by_names = db_util.getItems(false, "FILES_BY_NAMES", "NAME");
			}
			
			if ( folders_by_names == null ){
				folders_by_names = db_util.getFolderByNameItems(false, "NAME", "FOLDERS_BY_NAMES", "FOLDERS_BY_NAMES_CONTENT");
			}
			
			if ( empty_files == null ){
				empty_files = db_util.getItems(false, "EMPTY_FILES", "NAME");
			}
			
			if ( empty_folders == null ){
				empty_folders = db_util.getItems(false, "EMPTY_FOLDERS", "NAME");
			}
			
			if ( dublicates == null ){
				dublicates = db_util.getDublicatesItems(false, "NAME");
			}
			
			if ( lostdir == null ){
				lostdir = db_util.getFolderByNameItems(false, "NAME", "LOSTDIR", "LOSTDIR_CONTENT");
			}
			
			if ( app_cache == null ){
				app_cache = db_util.getAppCacheItems(false, "NAME", "APP_CACHE", "APPCACHE_CONTENT");
			}
			
			if ( includes == null ){
				includes = db_util.getUserIncludesItems(false, "TYPE", "INCLUDES", "INCLUDES_CONTENT");
			}
			
			db_util.close();
			
    		deleter.setFilesByExtensions(files_by_extension);
    		deleter.setFilesByNames(files_by_names);
    		deleter.setFoldersByNames(folders_by_names);
    		deleter.setEmptyFiles(empty_files);
    		deleter.setEmptyFolders(empty_folders);
    		deleter.setDublicates(dublicates);
    		deleter.setLOSTDIR(lostdir);
    		deleter.setAppCache(app_cache);
    		deleter.setIncludes(includes);
			
			if ( !CANCEL ){
				deleter.start();

				bad_items = deleter.getBadItems();
				
				DBUtil db_util1 = new DBUtil(getApplicationContext());
				db_util1.clearTable("FILES_BY_EXTENSIONS");
				db_util1.clearTable("FILES_BY_NAMES");
				db_util1.clearTable("FOLDERS_BY_NAMES");
				db_util1.clearTable("FOLDERS_BY_NAMES_CONTENT");
				db_util1.clearTable("EMPTY_FILES");
				db_util1.clearTable("EMPTY_FOLDERS");
				db_util1.clearTable("DUBLICATES_COPYES");
				db_util1.clearTable("DUBLICATES_ORIGINALS");
				db_util1.clearTable("LOSTDIR");
				db_util1.clearTable("LOSTDIR_CONTENT");
				db_util1.clearTable("APP_CACHE");
				db_util1.clearTable("APPCACHE_CONTENT");
				db_util1.clearTable("INCLUDES");
				db_util1.clearTable("INCLUDES_CONTENT");
				db_util1.close();
			}
			
			onStop();
		}
		
		private void onStop(){
			
			removeFromPool();
			
			CLEANER_MODE = -1;
			ALIVE = false;
			
			cancelWakeupDevice();
			
			if ( pool != null && pool.size() == 0 )
				setNotificationIconAnimated(false);
			
			if ( ACTION != null && ACTION.equals("RUN_BACKGROUND_AUTOSTART_CLEAN")){
				setNewTargetTime();
			}
			
			long CURRENT_DATE = Calendar.getInstance(Locale.getDefault()).getTimeInMillis();
			long TOTAL_SIZE = deleter.getTotalSize();
			int DELETED_FILES = deleter.getDeletedFilesCount();
			int DELETED_FOLDERS = deleter.getDeletedFoldersCount();
			
			SCPlib.Settings.writeSettingsValue(SETTINGS_FILE, "LAST_DELETE_DATE", Long.toString(CURRENT_DATE));
			SCPlib.Settings.writeSettingsValue(SETTINGS_FILE, "LAST_DELETE_SIZE", Long.toString(TOTAL_SIZE));
			SCPlib.Settings.writeSettingsValue(SETTINGS_FILE, "LAST_DELETE_FILES", Integer.toString(DELETED_FILES));
			SCPlib.Settings.writeSettingsValue(SETTINGS_FILE, "LAST_DELETE_FOLDERS", Integer.toString(DELETED_FOLDERS));
			
			DBUtil db_util = new DBUtil(getApplicationContext());
			db_util.clearTable("FILES_BY_EXTENSIONS");
			db_util.clearTable("FILES_BY_NAMES");
			db_util.clearTable("FOLDERS_BY_NAMES");
			db_util.clearTable("FOLDERS_BY_NAMES_CONTENT");
			db_util.clearTable("EMPTY_FILES");
			db_util.clearTable("EMPTY_FOLDERS");
			db_util.clearTable("DUBLICATES_COPYES");
			db_util.clearTable("DUBLICATES_ORIGINALS");
			db_util.clearTable("LOSTDIR");
			db_util.clearTable("LOSTDIR_CONTENT");
			db_util.clearTable("APP_CACHE");
			db_util.clearTable("APPCACHE_CONTENT");
			db_util.clearTable("INCLUDES");
			db_util.clearTable("INCLUDES_CONTENT");
			db_util.close();
			
			RecycleUtil rm = new RecycleUtil(getApplicationContext());
			rm.calculateInfo();
			
			WidgetsDBUtil wdb_uril = new WidgetsDBUtil(getApplicationContext());
			
			WidgetCleanerInfoConteiner wmic = wdb_uril.getCleanerInfo();
			wmic.setLastCleanDate(CURRENT_DATE);
			wmic.setLastSearchSize(-1L);
			wmic.setLastSearchFilesCount(-1);
			wmic.setLastSearchFoldersCount(-1);
			wmic.setRecycleSize(rm.getSize());
			wmic.setRecycleFilesCount(rm.getFilesCount());
			wmic.setRecycleFoldersCount(rm.getFoldersCount());
			wdb_uril.writeCleanerInfo(wmic);
					
			updateWidgets();
			
			if ( !CANCEL ){
				if ( cleanerManager != null ){
					cleanerManager.onFinishedDelete(files_by_extension, files_by_names, folders_by_names,
			    									empty_files, empty_folders, dublicates, lostdir, app_cache, includes, bad_items);
				} else {
					stopThisService();
				}
			} else {
				if ( cleanerManager == null ){
					stopThisService();
				}
			}
		}
	}
}
