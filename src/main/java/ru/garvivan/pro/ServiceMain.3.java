package ru.garvivan.pro;
import android.app.Service;

import java.io.File;
import java.util.ArrayList;

import ru.garvivan.pro.lib.AppDataItem;
import ru.garvivan.pro.lib.CleanerManager;
import ru.garvivan.pro.lib.DBUtil;
import ru.garvivan.pro.lib.Dublicate;
import ru.garvivan.pro.lib.FolderByName;
import ru.garvivan.pro.lib.SCPlib;
import ru.garvivan.pro.lib.GarviVanItemInfo;
import ru.garvivan.pro.lib.UserIncludeItem;
import ru.garvivan.pro.lib.WidgetCleanerInfoConteiner;
import ru.garvivan.pro.lib.WidgetsDBUtil;
import ru.garvivan.pro.lib.Zipper;

public class ServiceMain extends Service{
	private CleanerManager cleanerManager;
	private ThreadCleanerDelete threadCleanerDelete;
	private int CLEANER_MODE;
	private ArrayList<Integer> pool;
	
	private class ThreadCleanerCreateBackup extends Thread{
		private String SETTINGS_FILE;
		private boolean ALIVE;
		private String BACKUP_FOLDER, BACKUP_NAME;
		private boolean ROOT_MODE, USE_ONE_BACKUP, LOG;
		private boolean CANCEL;
		private ArrayList<GarviVanItemInfo> files_by_extension;
		private ArrayList<GarviVanItemInfo> files_by_names;
		private ArrayList<FolderByName> folders_by_names;
		private ArrayList<GarviVanItemInfo> empty_files;
		private ArrayList<GarviVanItemInfo> empty_folders;
		private ArrayList<Dublicate> dublicates;
		private ArrayList<FolderByName> lostdir;
		private ArrayList<AppDataItem> app_cache;
		private ArrayList<UserIncludeItem> includes;
		private Zipper zipper;
		private long TIME_START;
		
		public ThreadCleanerCreateBackup(){
    		addToPool();
    		CLEANER_MODE = 3;
    		wakupDevice();
			ALIVE = true;
			CANCEL = false;
			TIME_START = System.currentTimeMillis();
			if(cleanerManager != null){
				cleanerManager.setCreateBackupCurrentAction(getString(R.string.str128));
			}
			updateCleanerWidgetCreateBackup(0, 0, getString(R.string.str105), getString(R.string.str106), TIME_START);
		}
		public void setDataToBackup(ArrayList<GarviVanItemInfo> _files_by_extension, ArrayList<GarviVanItemInfo> _files_by_names, 
    			ArrayList<FolderByName> _folders_by_names, ArrayList<GarviVanItemInfo> _empty_files, 
    			ArrayList<GarviVanItemInfo> _empty_folders, ArrayList<Dublicate> _dublicates, 
    			ArrayList<FolderByName> _lostdir, ArrayList<AppDataItem> _app_cache, ArrayList<UserIncludeItem> _includes){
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
		public void cancelBackup(){
			CANCEL = true;
			if(zipper != null){
				zipper.stop();
			}
		}
		private void readSettings(){
			SETTINGS_FILE = getApplicationInfo().dataDir + File.separator + "settings";
			String use_one_backup = SCPlib.Settings.readSettingsValue(SETTINGS_FILE, "USE_ONE_BACKUP");
			if(use_one_backup != null && use_one_backup.length() > 0){
				try{
					if(Integer.valueOf(use_one_backup).intValue() == 1){
						USE_ONE_BACKUP = true;
					}else{
						USE_ONE_BACKUP = false;
					}
				}catch(Exception e){
					e.printStackTrace();
					USE_ONE_BACKUP = true;
				}
			}else{
				USE_ONE_BACKUP = true;
			}
			String root_mode = SCPlib.Settings.readSettingsValue(SETTINGS_FILE, "ROOT_MODE");
			if(root_mode != null && root_mode.length() > 0){
				try{
					if(Integer.valueOf(root_mode).intValue() == 1){
						ROOT_MODE = true;
					}else{
						ROOT_MODE = false;
					}
				}catch(Exception e){
					e.printStackTrace();
					ROOT_MODE = false;
				}
			}else{
				ROOT_MODE = false;
			}
			BACKUP_FOLDER = SCPlib.Settings.readSettingsValue(SETTINGS_FILE, "BACKUP_PATH");
			BACKUP_NAME = SCPlib.Settings.readSettingsValue(SETTINGS_FILE, "BACKUP_NAME");
			String log = SCPlib.Settings.readSettingsValue(SETTINGS_FILE, "LOG");
			if(log != null && log.length() > 0){
				try{
					if(Integer.valueOf(log).intValue() == 1){
						LOG = true;
					}else{
						LOG = false;
					}
				}catch(Exception e){
					e.printStackTrace();
					LOG = true;
				}
			}else{
				LOG = true;
			}
		}
		@Override
		public void run() {
			setNotificationIconAnimated(true);
			readSettings();
			zipper = new Zipper(getApplicationContext());
			zipper.setDoLog(LOG);
			zipper.setRootMode(ROOT_MODE);
			zipper.useOneBackup(USE_ONE_BACKUP);
			zipper.setBackupPath(BACKUP_FOLDER);
			zipper.setBackupName(BACKUP_NAME);
			DBUtil db_util = new DBUtil(getApplicationContext());
    		//set up lists with data if they empty(null)
    		if(files_by_extension == null){
    			files_by_extension = db_util.getItems(false, "FILES_BY_EXTENSIONS", "NAME");
    		}
    		if(files_by_names == null){
	    		files_by_names = db_util.getItems(false, "FILES_BY_NAMES", "NAME");
    		}
    		if(folders_by_names == null){
	    		folders_by_names = db_util.getFolderByNameItems(false, "NAME", "FOLDERS_BY_NAMES", "FOLDERS_BY_NAMES_CONTENT");
    		}
    		if(empty_files == null){
	    		empty_files = db_util.getItems(false, "EMPTY_FILES", "NAME");
    		}
    		if(empty_folders == null){
	    		empty_folders = db_util.getItems(false, "EMPTY_FOLDERS", "NAME");
    		}
    		if(dublicates == null){
	    		dublicates = db_util.getDublicatesItems(false, "NAME");
    		}
    		if(lostdir == null){
	    		lostdir = db_util.getFolderByNameItems(false, "NAME", "LOSTDIR", "LOSTDIR_CONTENT");
    		}
    		if(app_cache == null){
	    		app_cache = db_util.getAppCacheItems(false, "NAME", "APP_CACHE", "APPCACHE_CONTENT");
    		}
    		if(includes == null){
	    		includes = db_util.getUserIncludesItems(false, "TYPE", "INCLUDES", "INCLUDES_CONTENT");
    		}
    		db_util.close();
    		
    		zipper.addItems(files_by_extension);
    		zipper.addItems(files_by_names);
    		for(int i = 0; i < folders_by_names.size(); i++){
    			ArrayList<GarviVanItemInfo> files = folders_by_names.get(i).getIncludesFiles();
    			zipper.addItems(files);
    		}
    		zipper.addItems(empty_files);
    		for(int i = 0; i < dublicates.size(); i++){
    			Dublicate dub = dublicates.get(i);
    			zipper.addItem(dub.getDublicate());
    		}
    		for(int i = 0; i < lostdir.size(); i++){
    			ArrayList<GarviVanItemInfo> files = lostdir.get(i).getIncludesFiles();
    			zipper.addItems(files);
    		}
    		//includes folders and files
			for(int i = 0; i < includes.size(); i++){
				GarviVanItemInfo sii = includes.get(i).getItem();
				if(sii.isFile()){
					zipper.addItem(sii);
				}else{
					ArrayList<GarviVanItemInfo> files = includes.get(i).getIncludeFiles();
					zipper.addItems(files);
				}
			}
    		for(int i = 0; i < app_cache.size(); i++){
    			AppDataItem adi = app_cache.get(i);
    			ArrayList<GarviVanItemInfo> inner_files = adi.getInnerCacheFiles();
    			ArrayList<GarviVanItemInfo> external_files = adi.getExternalCacheFiles();
    			zipper.addItems(inner_files);
    			zipper.addItems(external_files);
    		}
    		
    		Thread thUIupdater = new Thread(new Runnable() {
    			
    			@Override
    			public void run() {
    				while(ALIVE){
    					if(!CANCEL){
	    					if(zipper.isAlive()){
	    						int total = zipper.getMaxProgress();
	    						int progress = zipper.getCurrentProgress();
	    						String path = zipper.getCurrentItemPath();
	    						if(cleanerManager != null){
		    						cleanerManager.setViewMode(6);
		    						cleanerManager.setCreateBackupProgress(total, progress);
		    						cleanerManager.setCreateBackupProgressbarText(SCPlib.getPercents(total, progress)+" %");
		    						if(path != null){
			    						cleanerManager.setCreateBackupCurrentItem(path);
		    						}
		    						cleanerManager.setCreateBackupCountCurrent(Integer.toString(progress));
		    						cleanerManager.setCreateBackupCountTotal("/"+Integer.toString(total));
		    						cleanerManager.setCreateBackupTime(SCPlib.getTimeString((System.currentTimeMillis() - TIME_START)));
	    						}
	    						updateCleanerWidgetCreateBackup(total, progress, getString(R.string.str209), path, TIME_START);
	    					}
	    					try {
	    						Thread.sleep(300);
	    					} catch (InterruptedException e) {
	    						e.printStackTrace();
	    					}
    					}else{
    						zipper.stop();
    						break;
    					}
    				}
    			}
    		});
    		if(cleanerManager != null){
    			cleanerManager.setCreateBackupCurrentAction(getString(R.string.str129));
    		}
    		updateCleanerWidgetCreateBackup(0, 0, getString(R.string.str209), getString(R.string.str129), TIME_START);
    		thUIupdater.start();
    		zipper.start();
    		onStop();
		}
		private void onStop(){
			removeFromPool();
			CLEANER_MODE = -1;
    		ALIVE = false;
    		cancelWakeupDevice();
    		if(pool != null && pool.size() == 0){
    			//cancel animated notification icon
        		setNotificationIconAnimated(false);
    		}
    		if(!CANCEL){
    			WidgetsDBUtil wdb_uril = new WidgetsDBUtil(getApplicationContext());
				WidgetCleanerInfoConteiner wmic = wdb_uril.getCleanerInfo();
				wmic.setBackupsCount(wmic.getBackupsCount()+1);
				wdb_uril.writeCleanerInfo(wmic);
				wdb_uril.close();
    			//let user know about creation func finished
        		if(cleanerManager != null){
        			cleanerManager.onFinishedCreateBackup(files_by_extension, files_by_names, folders_by_names, empty_files, empty_folders, dublicates, lostdir, app_cache, includes);
        		}
        		//start delete process
        		threadCleanerDelete = new ThreadCleanerDelete();
        		threadCleanerDelete.setDataToDelete(files_by_extension, files_by_names, folders_by_names, empty_files, empty_folders, dublicates, lostdir, app_cache, includes);
        		threadCleanerDelete.start();
    		}else{
    			//stop service if UI is dead and cleaner run in background
        		if(cleanerManager == null){
        			stopThisService();
        		}
    		}
		}
	}

}
