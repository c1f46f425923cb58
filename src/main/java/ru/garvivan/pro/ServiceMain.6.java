package ru.garvivan.pro;

import android.app.Service;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

import ru.garvivan.pro.lib.AppDataItem;
import ru.garvivan.pro.lib.CleanerManager;
import ru.garvivan.pro.lib.Dublicate;
import ru.garvivan.pro.lib.FolderByName;
import ru.garvivan.pro.lib.SCPlib;
import ru.garvivan.pro.lib.GarviVanItemInfo;
import ru.garvivan.pro.lib.Searcher;
import ru.garvivan.pro.lib.UserIncludeItem;
import ru.garvivan.pro.lib.WidgetCleanerInfoConteiner;
import ru.garvivan.pro.lib.WidgetsDBUtil;

public class ServiceMain extends Service {
	
	private CleanerManager cleanerManager;
	
	private int CLEANER_MODE;
	private String ACTION;
	
	private ThreadCleanerSave threadCleanerSave;

	private static String SETTINGS_FILE;
	
	private ArrayList<Integer> pool;
	
	// ============   ThreadCleanerSearch   ============
	private class ThreadCleanerSearch extends Thread {
		
		public Searcher searcher;
		
		private ArrayList<GarviVanItemInfo> files_by_extension;
		private ArrayList<GarviVanItemInfo> files_by_names;
		private ArrayList<FolderByName> folders_by_names;
		private ArrayList<GarviVanItemInfo> empty_files;
		private ArrayList<GarviVanItemInfo> empty_folders;
		private ArrayList<Dublicate> dublicates;
		private ArrayList<FolderByName> lostdir;
		private ArrayList<AppDataItem> app_cache;
		private ArrayList<UserIncludeItem> includes;
		
		private String SETTINGS_FILE;
		private boolean USE_EXCEPTIONS;
		private boolean ROOT_MODE;
		private ArrayList<String> SEARCH_PATHS;
		private boolean SEARCH_FILES_BY_EXTENSIONS;
		private boolean SEARCH_FILES_BY_NAMES;
		private boolean SEARCH_FOLDERS_BY_NAMES;
		private boolean SEARCH_EMPTY_FILES;
		private boolean SEARCH_EMPTY_FOLDERS;
		private boolean SEARCH_DUBLICATES;
		private boolean SEARCH_LOSTDIR;
		private boolean SEARCH_APP_CACHE;
		private boolean SEARCH_INCLUDES;
		private boolean LOG;
		
		/*
		 * Custom search paths
		 */
		private ArrayList<String> CUSTOM_SEARCH_PATHS;
		
		private long START_TIME;
		private Thread thWatcher;
		private boolean ALIVE;
		
		public ThreadCleanerSearch() {
			addToPool();
			wakupDevice();
			ALIVE = true;
			CLEANER_MODE = 1;
			SETTINGS_FILE = getApplicationInfo().dataDir + File.separator + "settings";
			
			if (cleanerManager != null) cleanerManager.setScanSearchCurrentAction(getString(R.string.str038));
			
			ROOT_MODE = false;
			SEARCH_PATHS = new ArrayList<String>();
			SEARCH_FILES_BY_EXTENSIONS = true;
			START_TIME = System.currentTimeMillis();
			files_by_extension = new ArrayList<GarviVanItemInfo>();
			files_by_names = new ArrayList<GarviVanItemInfo>();
			folders_by_names = new ArrayList<FolderByName>();
			empty_files = new ArrayList<GarviVanItemInfo>();
			empty_folders = new ArrayList<GarviVanItemInfo>();
			dublicates = new ArrayList<Dublicate>();
			lostdir = new ArrayList<FolderByName>();
			app_cache = new ArrayList<AppDataItem>();
			includes = new ArrayList<UserIncludeItem>();
			
			thWatcher = new Thread(new Runnable() {
				public void run() {
			        while(ALIVE) {
			        	if (searcher != null && searcher.isAlive()) {
				        	int max_progress = searcher.getMaxProgress();
				        	int progress = searcher.getProgress();
				        	String progress_text = SCPlib.getPercents(max_progress, progress);
				        	String current_action = searcher.getCurrentAction();
				        	String current_item = searcher.getCurrentItem();
				        	long total_size = searcher.getTotalSize();
				        	if (cleanerManager != null) {
				        		cleanerManager.setViewMode(2);
				        		cleanerManager.setScanSearchProgress(max_progress, progress);
				        		cleanerManager.setScanSearchProgressbarText(progress_text + " %");
				        		cleanerManager.setScanSearchTimeValue(SCPlib.getTimeString(System.currentTimeMillis()-START_TIME));
				        		if (current_action != null) cleanerManager.setScanSearchCurrentAction(current_action);
				        		if (current_item != null) cleanerManager.setScanSearchCurrentItem(current_item);
				        		cleanerManager.setScanSearchSizeValue(SCPlib.getSizeString(total_size));
				        	}
				        	// update widget
				        	updateCleanerWidgetSearch(max_progress, progress, total_size, current_action, current_item, START_TIME);
			        	}
			        	try {Thread.sleep(300);} catch (InterruptedException e) {e.printStackTrace();}
			        }
				}
			});
			thWatcher.start();
		}
		
		private void readSettings() {
			
			String use_exceptions = SCPlib.Settings.readSettingsValue(SETTINGS_FILE, "USE_EXCEPTIONS");
			if (use_exceptions != null && use_exceptions.length() > 0) {
				try {
					if (Integer.valueOf(use_exceptions) == 1) 
						USE_EXCEPTIONS = true;
					else
						USE_EXCEPTIONS = false;
				} catch (Exception e) {e.printStackTrace(); USE_EXCEPTIONS = true;}
			} else
				USE_EXCEPTIONS = true;
			
			String root_mode = SCPlib.Settings.readSettingsValue(SETTINGS_FILE, "ROOT_MODE");
			if (root_mode != null && root_mode.length() > 0) {
				try {
					if (Integer.valueOf(root_mode) == 1) 
						ROOT_MODE = true;
					else
						ROOT_MODE = false;
				} catch (Exception e) {e.printStackTrace(); ROOT_MODE = false;}
			} else
				ROOT_MODE = false;
			
            String[] search_paths = SCPlib.Settings.getSearcPaths(getApplicationContext());
            if (search_paths != null) {
                    for (int i=0; i<search_paths.length; i++) SEARCH_PATHS.add(search_paths[i]);
            }
			
			String search_files_by_extensions = SCPlib.Settings.readSettingsValue(SETTINGS_FILE, "SEARCH_FILES_BY_EXTENSIONS");
			if (search_files_by_extensions != null && search_files_by_extensions.length() > 0) {
				try {
					if (Integer.valueOf(search_files_by_extensions) == 1) 
						SEARCH_FILES_BY_EXTENSIONS = true;
					else
						SEARCH_FILES_BY_EXTENSIONS = false;
				} catch (Exception e) {e.printStackTrace(); SEARCH_FILES_BY_EXTENSIONS = true;}
			} else
				SEARCH_FILES_BY_EXTENSIONS = true;	
			
			String search_files_by_names = SCPlib.Settings.readSettingsValue(SETTINGS_FILE, "SEARCH_FILES_BY_NAMES");
			if (search_files_by_names != null && search_files_by_names.length() > 0) {
				try {
					if (Integer.valueOf(search_files_by_names) == 1) 
						SEARCH_FILES_BY_NAMES = true;
					else
						SEARCH_FILES_BY_NAMES = false;
				} catch (Exception e) {e.printStackTrace(); SEARCH_FILES_BY_NAMES = true;}
			} else
				SEARCH_FILES_BY_NAMES = true;
			
			String search_folders_by_names = SCPlib.Settings.readSettingsValue(SETTINGS_FILE, "SEARCH_FOLDERS_BY_NAMES");
			if (search_folders_by_names != null && search_folders_by_names.length() > 0) {
				try {
					if (Integer.valueOf(search_folders_by_names) == 1) 
						SEARCH_FOLDERS_BY_NAMES = true;
					else
						SEARCH_FOLDERS_BY_NAMES = false;
				} catch (Exception e) {e.printStackTrace(); SEARCH_FOLDERS_BY_NAMES = true;}
			} else
				SEARCH_FOLDERS_BY_NAMES = true;
			
			String search_empty_files = SCPlib.Settings.readSettingsValue(SETTINGS_FILE, "SEARCH_EMPTY_FILES");
			if (search_empty_files != null && search_empty_files.length() > 0) {
				try {
					if (Integer.valueOf(search_empty_files) == 1) 
						SEARCH_EMPTY_FILES = true;
					else
						SEARCH_EMPTY_FILES = false;
				} catch (Exception e) {e.printStackTrace(); SEARCH_EMPTY_FILES = false;}
			} else
				SEARCH_EMPTY_FILES = false;
			
			String search_empty_folders = SCPlib.Settings.readSettingsValue(SETTINGS_FILE, "SEARCH_EMPTY_FOLDERS");
			if (search_empty_folders != null && search_empty_folders.length() > 0) {
				try {
					if (Integer.valueOf(search_empty_folders) == 1) 
						SEARCH_EMPTY_FOLDERS = true;
					else
						SEARCH_EMPTY_FOLDERS = false;
				} catch (Exception e) {e.printStackTrace(); SEARCH_EMPTY_FOLDERS = false;}
			} else
				SEARCH_EMPTY_FOLDERS = false;
			
			String search_dublicates = SCPlib.Settings.readSettingsValue(SETTINGS_FILE, "SEARCH_DUPLICATES");
			if (search_dublicates != null && search_dublicates.length() > 0) {
				try {
					if (Integer.valueOf(search_dublicates) == 1) 
						SEARCH_DUBLICATES = true;
					else
						SEARCH_DUBLICATES = false;
				} catch (Exception e) {e.printStackTrace(); SEARCH_DUBLICATES = false;}
			} else
				SEARCH_DUBLICATES = false;
			
			String search_lostdir = SCPlib.Settings.readSettingsValue(SETTINGS_FILE, "SEARCH_LOSTDIR");
			if (search_lostdir != null && search_lostdir.length() > 0) {
				try {
					if (Integer.valueOf(search_lostdir) == 1) 
						SEARCH_LOSTDIR = true;
					else
						SEARCH_LOSTDIR = false;
				} catch (Exception e) {e.printStackTrace(); SEARCH_LOSTDIR = true;}
			} else
				SEARCH_LOSTDIR = true;
			
			String search_includes = SCPlib.Settings.readSettingsValue(SETTINGS_FILE, "USE_INCLUDES");
			if (search_includes != null && search_includes.length() > 0) {
				try {
					if (Integer.valueOf(search_includes) == 1) 
						SEARCH_INCLUDES = true;
					else
						SEARCH_INCLUDES = false;
				} catch (Exception e) {e.printStackTrace(); SEARCH_INCLUDES = true;}
			} else
				SEARCH_INCLUDES = true;
			
			String search_app_cache = SCPlib.Settings.readSettingsValue(SETTINGS_FILE, "SEARCH_APP_CACHE");
			if (search_app_cache != null && search_app_cache.length() > 0) {
				try {
					if (Integer.valueOf(search_app_cache) == 1) 
						SEARCH_APP_CACHE = true;
					else
						SEARCH_APP_CACHE = false;
				} catch (Exception e) {e.printStackTrace(); SEARCH_APP_CACHE = true;}
			} else
				SEARCH_APP_CACHE = true;
			
			String log = SCPlib.Settings.readSettingsValue(SETTINGS_FILE, "LOG");
			if (log != null && log.length() > 0) {
				try {
					if (Integer.valueOf(log) == 1) 
						LOG = true;
					else
						LOG = false;
				} catch (Exception e) {e.printStackTrace(); LOG = true;}
			} else
				LOG = true;
		}
		
		public void stopSearch() {
			ALIVE = false;
			if (searcher != null) searcher.stop();
		}
		
		@Override
		public void run() {
			setNotificationIconAnimated(true);
			
			if (CUSTOM_SEARCH_PATHS != null && CUSTOM_SEARCH_PATHS.size() > 0) {
				SEARCH_PATHS.clear();
				for (int i=0; i<CUSTOM_SEARCH_PATHS.size(); i++) SEARCH_PATHS.add(CUSTOM_SEARCH_PATHS.get(i));
			}
			
			readSettings();
			
			searcher = new Searcher(getApplicationContext());
			searcher.setDoLog(LOG);
			searcher.setUseExceptions(USE_EXCEPTIONS);
			searcher.setRootMode(ROOT_MODE);
			searcher.setSearchPaths(SEARCH_PATHS);
			searcher.setSearchFilesByExtensions(SEARCH_FILES_BY_EXTENSIONS);
			searcher.setSearchFilesByNames(SEARCH_FILES_BY_NAMES);
			searcher.setSearchFoldersByNames(SEARCH_FOLDERS_BY_NAMES);
			searcher.setSearchEmptyFiles(SEARCH_EMPTY_FILES);
			searcher.setSearchEmptyFolders(SEARCH_EMPTY_FOLDERS);
			searcher.setSearchDublicates(SEARCH_DUBLICATES);
			searcher.setSearchLOSTDIR(SEARCH_LOSTDIR);
			searcher.setSearchAppCache(SEARCH_APP_CACHE);
			searcher.setSearchIncludes(SEARCH_INCLUDES);
			searcher.start();
			
			files_by_extension = searcher.getFilesByExtensions();
			files_by_names = searcher.getFilesByNames();
			folders_by_names = searcher.getFoldersByNames();
			empty_files = searcher.getEmptyFiles();
			empty_folders = searcher.getEmptyFolders();
			dublicates = searcher.getDublicates();
			lostdir = searcher.getLOSTDIR();
			app_cache = searcher.getAppCache();
			includes = searcher.getIncludes();
			
			onStop();
		}
		
		private void onStop() {
			removeFromPool();
			CLEANER_MODE = -1;
			cancelWakeupDevice();
			if (pool != null && pool.size() == 0) setNotificationIconAnimated(false);
			if (ALIVE) {
				ALIVE = false;

	    		if (cleanerManager != null) {
		    		cleanerManager.setScanSearchProgress(1, 1);
		    		cleanerManager.setScanSearchProgressbarText("100 %");
	    			cleanerManager.onFinishedScanSearch(files_by_extension, files_by_names, folders_by_names, empty_files, empty_folders, dublicates, lostdir, app_cache, includes);
	    		}
	    		
        		if (ACTION != null && (ACTION.equals("RUN_BACKGROUND_SCAN") || ACTION.equals("RUN_BACKGROUND_CLEAN") 
        				|| ACTION.equals("RUN_BACKGROUND_AUTOSTART_SCAN") || ACTION.equals("RUN_BACKGROUND_AUTOSTART_CLEAN"))
        				&& (threadCleanerSave == null || (threadCleanerSave != null && threadCleanerSave.ALIVE == false))) {
        			
        			threadCleanerSave = new ThreadCleanerSave();
        			threadCleanerSave.setDataToSave(files_by_extension, files_by_names, folders_by_names, empty_files, empty_folders, dublicates, lostdir, app_cache, includes);
        			threadCleanerSave.start();
        		}
        		
        		Thread thWidgetUpdater = new Thread(new Runnable() {
					@Override
					public void run() {
						long CURRENT_DATE = Calendar.getInstance().getTimeInMillis();
						SCPlib.Settings.writeSettingsValue(SETTINGS_FILE, "LAST_SEARCH_DATE", Long.toString(CURRENT_DATE));
						SCPlib.Settings.writeSettingsValue(SETTINGS_FILE, "LAST_SEARCH_SIZE", Long.toString(searcher.getTotalSize()));
						
						int TOTAL_FILES = 0;
						int TOTAL_FOLDERS = 0;
						TOTAL_FILES+=files_by_extension.size()+files_by_names.size()+empty_files.size()+dublicates.size();
						TOTAL_FOLDERS+=folders_by_names.size()+empty_folders.size()+lostdir.size();
						
						int i;
						
						for (i=0; i<folders_by_names.size(); i++) {
							FolderByName fbn = folders_by_names.get(i);
							TOTAL_FILES+=fbn.getIncludesFilesCount();
							TOTAL_FOLDERS+=fbn.getIncludesFoldersCount();
						}
						for (i=0; i<lostdir.size(); i++) {
							FolderByName fbn = lostdir.get(i);
							TOTAL_FILES+=fbn.getIncludesFilesCount();
							TOTAL_FOLDERS+=fbn.getIncludesFoldersCount();
						}
						
						for (i=0; i<app_cache.size(); i++) {
							AppDataItem adi = app_cache.get(i);
							TOTAL_FILES+=adi.getInnerCacheFilesCount();
							TOTAL_FILES+=adi.getExternalCacheFilesCount();
							TOTAL_FOLDERS+=adi.getInnerCacheFoldersCount();
							TOTAL_FOLDERS+=adi.getExternalCacheFoldersCount();
						}
						
						for (i=0; i<includes.size(); i++) {
							UserIncludeItem uii = includes.get(i);
							if (uii.getItem().isFile()) {
								TOTAL_FILES+=1;
							} else {
								TOTAL_FILES+=uii.getIncludeFilesCount();
								TOTAL_FOLDERS+=uii.getIncludeFoldersCount();
							}
						}
								
						SCPlib.Settings.writeSettingsValue(SETTINGS_FILE, "LAST_SEARCH_FILES", Integer.toString(TOTAL_FILES));
						SCPlib.Settings.writeSettingsValue(SETTINGS_FILE, "LAST_SEARCH_FOLDERS", Integer.toString(TOTAL_FOLDERS));
						
						WidgetsDBUtil wdb_uril = new WidgetsDBUtil(getApplicationContext());
						WidgetCleanerInfoConteiner wmic = wdb_uril.getCleanerInfo();
						wmic.setLastSearchDate(CURRENT_DATE);
						wmic.setLastSearchFilesCount(TOTAL_FILES);
						wmic.setLastSearchFoldersCount(TOTAL_FOLDERS);
						wmic.setLastSearchSize(searcher.getTotalSize());
						wdb_uril.writeCleanerInfo(wmic);
						wdb_uril.close();
					}
				});
        		thWidgetUpdater.start();
	    	}
		}
	}

}
