package ru.garvivan.pro;

import android.app.Service;
import android.os.Environment;
import android.widget.Toast;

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

public class ServiceMain extends Service {

	private static String SETTINGS_FILE;
	private String ACTION;
	private int CLEANER_MODE;
	private CleanerManager cleanerManager;
	private ArrayList<Integer> pool;
	private ThreadCleanerCreateBackup threadCleanerCreateBackup;
	private ThreadCleanerDelete threadCleanerDelete;
		
	private class ThreadCleanerSave extends Thread {
		
		private ArrayList<GarviVanItemInfo> files_by_extension;
		private ArrayList<GarviVanItemInfo> files_by_names;
		private ArrayList<FolderByName>		folders_by_names;
		private ArrayList<GarviVanItemInfo> empty_files;
		private ArrayList<GarviVanItemInfo> empty_folders;
		private ArrayList<Dublicate>		dublicates;
		private ArrayList<FolderByName>		lostdir;
		private ArrayList<AppDataItem>		app_cache;
		private ArrayList<UserIncludeItem>	includes;
		private int PROGRESS, TOTAL_RECORDS;
		private long TRASH_SIZE;
		private boolean ALIVE;
		private Thread thUpdater;
		private int animation_drawables[];
		
		public ThreadCleanerSave() {
			addToPool();
			wakupDevice();
			TRASH_SIZE=0;
			ALIVE=true;
			CLEANER_MODE=2;
			animation_drawables = new int[8];
			animation_drawables[0]=R.drawable.scansaveresult_info_icon1;
			animation_drawables[1]=R.drawable.scansaveresult_info_icon2;
			animation_drawables[2]=R.drawable.scansaveresult_info_icon3;
			animation_drawables[3]=R.drawable.scansaveresult_info_icon4;
			animation_drawables[4]=R.drawable.scansaveresult_info_icon5;
			animation_drawables[5]=R.drawable.scansaveresult_info_icon6;
			animation_drawables[6]=R.drawable.scansaveresult_info_icon7;
			animation_drawables[7]=R.drawable.scansaveresult_info_icon8;
			updateCleanerWidgetSaveResult(0,0);
			
			// Animates the icon and refreshes progress while saving is running
			thUpdater = new Thread(new Runnable() {
				int CURRENT_INDEX=0;
				public void run() {
					while(ALIVE) {
						if(CURRENT_INDEX>7) CURRENT_INDEX=0;
						try {	
							if(cleanerManager!=null) {
								cleanerManager.setViewMode(3);
								cleanerManager.setScanSaveResultImageIcon(animation_drawables[CURRENT_INDEX]);
								cleanerManager.setScanSaveResultProgress(TOTAL_RECORDS, PROGRESS);
								cleanerManager.setScanSaveResultProgressbarText(new StringBuilder().append(SCPlib.getPercents(TOTAL_RECORDS, PROGRESS)).append(" %").toString());
								cleanerManager.setScanSaveResultCountCurrent(Integer.toString(PROGRESS));
							}
							updateCleanerWidgetSaveResult(TOTAL_RECORDS, PROGRESS);
							CURRENT_INDEX++;
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							Thread.sleep(300);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}	
				}	
			});
			thUpdater.start();
		}
		
		public void setDataToSave(
			ArrayList<GarviVanItemInfo> _files_by_extension,
			ArrayList<GarviVanItemInfo> _files_by_names,
			ArrayList<FolderByName>		_folders_by_names,
			ArrayList<GarviVanItemInfo> _empty_files,
			ArrayList<GarviVanItemInfo> _empty_folders,
			ArrayList<Dublicate>		_dublicates,
			ArrayList<FolderByName>		_lostdir,
			ArrayList<AppDataItem>		_app_cache,
			ArrayList<UserIncludeItem>	_includes)
		{
			this.files_by_extension=_files_by_extension;
			this.files_by_names=_files_by_names;
			this.folders_by_names=_folders_by_names;
			this.empty_files=_empty_files;
			this.empty_folders=_empty_folders;
			this.dublicates=_dublicates;
			this.lostdir=_lostdir;
			this.app_cache=_app_cache;
			this.includes=_includes;
		}
		
		private boolean checkFreeSpace(String path) {
			return true;
		}
		
		private void startBackup() {
			
			String _SETTINGS_FILE=new StringBuilder().append(getApplicationInfo().dataDir).append(File.separator).append("settings").toString();
			String _CREATE_BACKUP=SCPlib.Settings.readSettingsValue(_SETTINGS_FILE, "CREATE_BACKUP");
			boolean CREATE_BACKUP=true;
			if(_CREATE_BACKUP!=null && _CREATE_BACKUP.length()>0) {
				try {
					if(Integer.valueOf(_CREATE_BACKUP)==1) CREATE_BACKUP=true;
					else CREATE_BACKUP=false;
				} catch (Exception e) { e.printStackTrace(); CREATE_BACKUP=true; }
			}
			
			if(CREATE_BACKUP) {
				String BACKUP_FOLDER=SCPlib.Settings.readSettingsValue(_SETTINGS_FILE, "BACKUP_PATH");
				if(BACKUP_FOLDER==null) {
					BACKUP_FOLDER=new StringBuilder().append(Environment.getExternalStorageDirectory().getPath()).append(File.separator).append("GarviVan Pro").append(File.separator).append("Backups").toString();
				}
				File f = new File(BACKUP_FOLDER);
				if(f.exists()==true) {
					boolean can=checkFreeSpace(f.getPath());
					if(can) startCreateBackup();
					else {
						Toast.makeText(getApplicationContext(), getString(R.string.str288), Toast.LENGTH_SHORT).show();
						stopThisService();
					}
				} else {
					if(f.mkdirs()) {
						boolean can=checkFreeSpace(f.getPath());
						if(can) startCreateBackup();
						else {
							Toast.makeText(getApplicationContext(), getString(R.string.str288), Toast.LENGTH_SHORT).show();
							stopThisService();
						}
					} else {
						Toast.makeText(getApplicationContext(), getString(R.string.str289), Toast.LENGTH_SHORT).show();
						stopThisService();
					}
				}
			} else {
				startDelete();
			}
		}
		
		private void startCreateBackup() {
			if(threadCleanerCreateBackup==null || (threadCleanerCreateBackup!=null && threadCleanerCreateBackup.ALIVE==false)) {
				threadCleanerCreateBackup = new ThreadCleanerCreateBackup();
				threadCleanerCreateBackup.setDataToBackup(files_by_extension, files_by_names, folders_by_names, empty_files, empty_folders, dublicates, lostdir, app_cache, includes);
				threadCleanerCreateBackup.start();
			}
		}
		
		private void startDelete() {
			if(threadCleanerDelete==null || (threadCleanerDelete!=null && threadCleanerDelete.ALIVE==false)) {
				threadCleanerDelete = new ThreadCleanerDelete();
				threadCleanerDelete.setDataToDelete(files_by_extension, files_by_names, folders_by_names, empty_files, empty_folders, dublicates, lostdir, app_cache, includes);
				threadCleanerDelete.start();
			}
		}
		
		public void run() {
			setNotificationIconAnimated(true);
			PROGRESS=0;
			TOTAL_RECORDS=files_by_extension.size()+files_by_names.size()+folders_by_names.size()+
			empty_files.size()+empty_folders.size()+dublicates.size()+lostdir.size()+app_cache.size()+includes.size();
			int i,j;
			
			for(i=0;i<folders_by_names.size();i++) {
				FolderByName fbn = folders_by_names.get(i);
				TOTAL_RECORDS=TOTAL_RECORDS+fbn.getIncludesFolders().size();
				TOTAL_RECORDS=TOTAL_RECORDS+fbn.getIncludesFiles().size();
			}
			
			for(i=0;i<lostdir.size();i++) {
				FolderByName fbn = lostdir.get(i);
				TOTAL_RECORDS=TOTAL_RECORDS+fbn.getIncludesFolders().size();
				TOTAL_RECORDS=TOTAL_RECORDS+fbn.getIncludesFiles().size();
			}
			
			for(i=0;i<app_cache.size();i++) {
				AppDataItem adi = app_cache.get(i);
				TOTAL_RECORDS=TOTAL_RECORDS+adi.getInnerCacheFilesCount()+adi.getInnerCacheFoldersCount();
				TOTAL_RECORDS=TOTAL_RECORDS+adi.getExternalCacheFilesCount()+adi.getExternalCacheFoldersCount();
			}
			
			for(i=0;i<includes.size();i++) {
				UserIncludeItem uii = includes.get(i);
				GarviVanItemInfo owner = uii.getItem();
				if(owner.isFolder()) {
					TOTAL_RECORDS=TOTAL_RECORDS+uii.getIncludeFolders().size();
					TOTAL_RECORDS=TOTAL_RECORDS+uii.getIncludeFiles().size();
				}
			}
			
			if(cleanerManager!=null) {
				cleanerManager.setScanSaveResultCountTotal(new StringBuilder("/").append(Integer.toString(TOTAL_RECORDS)).toString());
				cleanerManager.setScanSaveResultCountCurrent("0");
			}
			
			DBUtil db_util = new DBUtil(getApplicationContext());
			db_util.clearTable("FILES_BY_EXTENSIONS");
			db_util.clearTable("FILES_BY_NAMES");
			db_util.clearTable("FOLDERS_BY_NAMES");
			db_util.clearTable("FOLDERS_BY_NAMES_CONTENT");
			db_util.clearTable("EMPTY_FILES");
			db_util.clearTable("EMPTY_FOLDERS");
			db_util.clearTable("DUBLICATES_ORIGINALS");
			db_util.clearTable("DUBLICATES_COPYES");
			db_util.clearTable("LOSTDIR");
			db_util.clearTable("LOSTDIR_CONTENT");
			db_util.clearTable("APP_CACHE");
			db_util.clearTable("APPCACHE_CONTENT");
			db_util.clearTable("INCLUDES");
			db_util.clearTable("INCLUDES_CONTENT");
			db_util.clearTable("PLUGINS_DATA");
			 
			for(i=0;i<files_by_extension.size();i++) {
				GarviVanItemInfo sii = files_by_extension.get(i);
				TRASH_SIZE=TRASH_SIZE+sii.getSize();
				db_util.insertItem("FILES_BY_EXTENSIONS", sii);
				PROGRESS++;
			}
			
			for(i=0;i<files_by_names.size();i++) {
				GarviVanItemInfo sii = files_by_names.get(i);
				TRASH_SIZE=TRASH_SIZE+sii.getSize();
				db_util.insertItem("FILES_BY_NAMES", sii);
				PROGRESS++;
			}
			
			for(i=0;i<folders_by_names.size();i++) {
				FolderByName fbn = folders_by_names.get(i);
				GarviVanItemInfo owner = fbn.getFolder();
				ArrayList<GarviVanItemInfo> files = fbn.getIncludesFiles();
				ArrayList<GarviVanItemInfo> folders = fbn.getIncludesFolders();
				db_util.insertItem("FOLDERS_BY_NAMES", owner);
				PROGRESS++;
				if(files.size()>0) {
					for(j=0;j<files.size();j++) {
						GarviVanItemInfo sii = files.get(j);
						TRASH_SIZE=TRASH_SIZE+sii.getSize();
						db_util.insertFolderByNameCOntentItem("FOLDERS_BY_NAMES_CONTENT", sii, owner.getPath());
						PROGRESS++;
					}
				}
				if(folders.size()>0) {
					for(j=0;j<folders.size();j++) {
						db_util.insertFolderByNameCOntentItem("FOLDERS_BY_NAMES_CONTENT", folders.get(j), owner.getPath());
						PROGRESS++;
					}
				}
			}
			
			for(i=0;i<empty_files.size();i++) {
				db_util.insertItem("EMPTY_FILES", empty_files.get(i));
				PROGRESS++;
			}
			
			for(i=0;i<empty_folders.size();i++) {
				db_util.insertItem("EMPTY_FOLDERS", empty_folders.get(i));
				PROGRESS++;
			}
			
			for(i=0;i<dublicates.size();i++) {
				Dublicate item = dublicates.get(i);
				GarviVanItemInfo original = item.getOriginal();
				GarviVanItemInfo copy = item.getDublicate();
				TRASH_SIZE=TRASH_SIZE+copy.getSize();
				db_util.insertItem("DUBLICATES_ORIGINALS", original);
				db_util.insertDublicateCopyItem("DUBLICATES_COPYES", copy, original.getPath());
				PROGRESS++;
			}
			
			for(i=0;i<lostdir.size();i++) {
				FolderByName fbn = lostdir.get(i);
				GarviVanItemInfo owner = fbn.getFolder();
				ArrayList<GarviVanItemInfo> files = fbn.getIncludesFiles();
				ArrayList<GarviVanItemInfo> folders = fbn.getIncludesFolders();
				db_util.insertItem("LOSTDIR", owner);
				PROGRESS++;
				if(files.size()>0) {
					for(j=0;j<files.size();j++) {
						GarviVanItemInfo sii = files.get(j);
						TRASH_SIZE=TRASH_SIZE+sii.getSize();
						db_util.insertFolderByNameCOntentItem("LOSTDIR_CONTENT", sii, owner.getPath());
						PROGRESS++;
					}
				}
				if(folders.size()>0) {
					for(j=0;j<folders.size();j++) {
						db_util.insertFolderByNameCOntentItem("LOSTDIR_CONTENT", folders.get(j), owner.getPath());
						PROGRESS++;
					}
				}
			}
			
			for(i=0;i<app_cache.size();i++) {
				AppDataItem adi = app_cache.get(i);				
				db_util.insertAppItem("APP_CACHE", 12, adi.getPackage(), adi.getName(), adi.getInnerCacheSize(), adi.getExternalCacheSize(), adi.getInfo(), adi.getIconBytes());
				PROGRESS++;
				ArrayList<GarviVanItemInfo> cache_files=adi.getInnerCacheFiles();
				ArrayList<GarviVanItemInfo> cache_folders=adi.getInnerCacheFolders();
				ArrayList<GarviVanItemInfo> ext_cache_files=adi.getExternalCacheFiles();
				ArrayList<GarviVanItemInfo> ext_cache_folders=adi.getExternalCacheFolders();
				
				for(j=0;j<cache_files.size();j++) {
					db_util.insertAppCacheContentItem("APPCACHE_CONTENT", cache_files.get(j), adi.getPackage(), "device");
					PROGRESS++;
				}
				for(j=0;j<cache_folders.size();j++) {
					db_util.insertAppCacheContentItem("APPCACHE_CONTENT", cache_folders.get(j), adi.getPackage(), "device");
					PROGRESS++;
				}
				for(j=0;j<ext_cache_files.size();j++) {
					db_util.insertAppCacheContentItem("APPCACHE_CONTENT", ext_cache_files.get(j), adi.getPackage(), "sd");
					PROGRESS++;
				}
				for(j=0;j<ext_cache_folders.size();j++) {
					db_util.insertAppCacheContentItem("APPCACHE_CONTENT", ext_cache_folders.get(j), adi.getPackage(), "sd");
					PROGRESS++;
				}
			}
			
			for(i=0;i<includes.size();i++) {
				UserIncludeItem uii = includes.get(i);
				GarviVanItemInfo owner = uii.getItem();
				if(owner.isFile()) {
					TRASH_SIZE=TRASH_SIZE+owner.getSize();
					db_util.insertItem("INCLUDES", owner);
					PROGRESS++;
				} else {
					db_util.insertItem("INCLUDES", owner);
					PROGRESS++;
					ArrayList<GarviVanItemInfo> files = uii.getIncludeFiles();
					ArrayList<GarviVanItemInfo> folders = uii.getIncludeFolders();
					if(files!=null && files.size()>0) {
						for(j=0;j<files.size();j++) {
							GarviVanItemInfo sii = files.get(j);
							TRASH_SIZE=TRASH_SIZE+sii.getSize();
							db_util.insertFolderByNameCOntentItem("INCLUDES_CONTENT", sii, owner.getPath());
							PROGRESS++;
						}
					}
					if(folders!=null && folders.size()>0) {
						for(j=0;j<folders.size();j++) {
							db_util.insertFolderByNameCOntentItem("INCLUDES_CONTENT", folders.get(j), owner.getPath());
							PROGRESS++;
						}
					}
				}
			}
			
			db_util.close();
			onStop();
		}
		
		private void onStop() {
			removeFromPool();
			CLEANER_MODE=-1;
			ALIVE=false;
			cancelWakeupDevice();
			updateCleanerWidgetSaveResult(TOTAL_RECORDS, PROGRESS);
			if(pool!=null && pool.size()==0) {
				setNotificationIconAnimated(false);
			}
			
			if(cleanerManager!=null) {
				cleanerManager.setScanSaveResultProgress(TOTAL_RECORDS, PROGRESS);
				cleanerManager.setScanSaveResultCountCurrent(Integer.toString(PROGRESS));
				cleanerManager.onFinishedScanSaveResult(files_by_extension, files_by_names, folders_by_names, empty_files, empty_folders, dublicates, lostdir, app_cache, includes);
			}
			if(ACTION!=null) {
				if(ACTION.equals("RUN_BACKGROUND_SCAN")) {
					if(cleanerManager==null) {
						stopThisService();
					}
				} else if(ACTION.equals("RUN_BACKGROUND_CLEAN")) {
					startBackup();
				} else if(ACTION.equals("RUN_BACKGROUND_AUTOSTART_SCAN")) {
					setNewTargetTime();
					if(cleanerManager==null) {
						stopThisService();
					}
				} else if(ACTION.equals("RUN_BACKGROUND_AUTOSTART_CLEAN")) {					
					String size = SCPlib.Settings.readSettingsValue(SETTINGS_FILE, "AUTOSTART_MINSIZEFORCLEAN");
					long AUTOSTART_MINSIZEFORCLEAN = 104857600L;
					if(size!=null && size.length()>0) {
						try { 
							AUTOSTART_MINSIZEFORCLEAN=Long.valueOf(size);
						} catch (Exception e) { }
					}
					if(TRASH_SIZE>AUTOSTART_MINSIZEFORCLEAN) startBackup();
					else {
						setNewTargetTime();
						if(cleanerManager==null) {
							stopThisService();
						}
					}
				}
			}
		}
	}
}
