package ru.garvivan.pro;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import ru.garvivan.pro.lib.Dublicate;
import ru.garvivan.pro.lib.FSScanManager;
import ru.garvivan.pro.lib.MiscManager;
import ru.garvivan.pro.lib.SCPlib;
import ru.garvivan.pro.lib.GarviVanItemInfo;
import ru.garvivan.pro.lib.Searcher;
import ru.garvivan.pro.scwatcher.SCWDBUtilDublicates;

public class ServiceMain extends Service {
	
	//Modes
	private int DUBLICATES_MODE;
	private int FSSCANNER_MODE;
	
	private String ACTION = null;
	private ArrayList<Integer> pool = null;
	private NotificationCompat.Builder mBuilder = null;
	private NotificationManager mNotificationManager = null;
	private MiscManager miscManager = null;
	private FSScanManager fsscanManager = null;
	
	private ThreadFSSaveNewImage threadFSSaveNewImage = null;
	
	private class ThreadDublicatesSearch extends Thread {
		private boolean ALIVE = true;
		private long START_TIME = 0;
		private boolean LOG = false;
		private boolean USE_EXCEPTIONS = false;
		private boolean ROOT_MODE = false;
		private ArrayList<String> SEARCH_PATHS = null;
		private ArrayList<Dublicate> dublicates = null;
		private String SETTINGS_FILE = null;
		public Searcher searcher = null;
		private Thread thWatcher = null;
		
		public ThreadDublicatesSearch() {
			addToPool();
			wakupDevice();
			ALIVE = true;
			DUBLICATES_MODE = 1;
			SETTINGS_FILE = getApplicationInfo().dataDir+File.separator+"settings";
			if (miscManager != null) miscManager.setDSearchCurrentAction(getString(R.string.str038));
			ROOT_MODE = false;
			SEARCH_PATHS = new ArrayList<String>();
			START_TIME = System.currentTimeMillis();
			dublicates = new ArrayList<Dublicate>();
			thWatcher = new Thread(new Runnable() {
				@Override
				public void run() {
					while (ALIVE) {
						if (searcher != null && searcher.isAlive()) {
							int max_progress = searcher.getMaxProgress();
					    	int progress = searcher.getProgress();
					    	String progress_text = SCPlib.getPercents(max_progress,progress);
					    	String current_action = searcher.getCurrentAction();
					    	if (miscManager != null) {
								miscManager.setDSearchProgress(max_progress,progress);
								miscManager.setDSearchProgressbarText(progress_text+" %");
								miscManager.setDSearchTimeValue(SCPlib.getTimeString(System.currentTimeMillis()-START_TIME));
								if (current_action != null) {
									miscManager.setDSearchCurrentAction(current_action);
								}
					    	}
						} else {
							if (miscManager != null) miscManager.setDSearchCurrentAction(getString(R.string.str067));
						}
						try { Thread.sleep(300); } catch (InterruptedException e) { e.printStackTrace(); }
					}
				}
			});
			thWatcher.start();
		}
		
		private void readSettings() {
			String use_exceptions = SCPlib.Settings.readSettingsValue(SETTINGS_FILE, "USE_EXCEPTIONS");
			if (use_exceptions != null && use_exceptions.length() > 0) {
				try {
					if (Integer.valueOf(use_exceptions) == 1) {
						USE_EXCEPTIONS = true;
					} else {
						USE_EXCEPTIONS = false;				
					}
				} catch (Exception e) { e.printStackTrace();
					USE_EXCEPTIONS = true; }
			} else USE_EXCEPTIONS = true;
			String root_mode = SCPlib.Settings.readSettingsValue(SETTINGS_FILE, "ROOT_MODE");
			if (root_mode != null && root_mode.length() > 0) {
				try {
					if (Integer.valueOf(root_mode) == 1) {
						ROOT_MODE = true;
					} else {
						ROOT_MODE = false;
					}
				} catch (Exception e) { e.printStackTrace();
					ROOT_MODE = false; }
			} else ROOT_MODE = false;
			String[] search_paths = SCPlib.Settings.getSearcPaths(getApplicationContext());
			if (search_paths != null) {
				for (int i = 0 ; i<search_paths.length ; i++) SEARCH_PATHS.add(search_paths[i]);
			}		
			String log = SCPlib.Settings.readSettingsValue(SETTINGS_FILE, "LOG");
			if (log != null && log.length() > 0) {
				try {
					if (Integer.valueOf(log) == 1) {
						LOG = true;
					} else {
						LOG = false;
					}
				} catch (Exception e) { e.printStackTrace();
					LOG = true; }
			} else LOG = true;	
		}
		
		private void showSFNotification() {
			mBuilder.setAutoCancel(true);
			mBuilder.setTicker(getString(R.string.str330));
			mBuilder.setSmallIcon(R.drawable.icon_sb_scleanersmall);
			mBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.icon_sb_misc));
			mBuilder.setContentTitle(getString(R.string.str330));
			mBuilder.setContentText(getString(R.string.str327));

	        Intent intent = new Intent(getApplicationContext(), ActivityMain.class);
	        intent.setAction("APP_SHOW_MISC");
	        mBuilder.setContentIntent(PendingIntent.getActivity(getApplicationContext(), 0,intent,PendingIntent.FLAG_UPDATE_CURRENT));
	        
	        Notification notif = mBuilder.build();
			mNotificationManager.notify(78509, notif);
		}
		
		public void stopSearch() {
			ALIVE = false;
			if (searcher != null) searcher.stop();
		}
		
		@Override
		public void run() {
			setNotificationIconAnimated(true);
			readSettings();
			searcher = new Searcher(getApplicationContext());
			searcher.setDoLog(LOG);
			searcher.setUseExceptions(USE_EXCEPTIONS);
			searcher.setRootMode(ROOT_MODE);
			searcher.setSearchPaths(SEARCH_PATHS);
			searcher.setSearchDublicates(true);
			searcher.start();
			dublicates = searcher.getDublicates();	
			
			SCPlib.Settings.writeSettingsValue(SETTINGS_FILE, "LASTSEARCH_DATE_DUBLICATES", Long.toString(Calendar.getInstance(Locale.getDefault()).getTimeInMillis()));
			
			SCWDBUtilDublicates db_util = new SCWDBUtilDublicates(getApplicationContext());
			
			db_util.clearTable("DUBLICATES_COPYES");
			db_util.clearTable("DUBLICATES_ORIGINALS");
			
			for (int i = 0 ; i<dublicates.size() ; i ++) {
				Dublicate item = dublicates.get(i);
				GarviVanItemInfo original = item.getOriginal();
				GarviVanItemInfo copy = item.getDublicate();
				db_util.insertItem("DUBLICATES_ORIGINALS", original);
				db_util.insertDublicateCopyItem("DUBLICATES_COPYES", copy, original.getPath());
			}
			
			db_util.close();
			
			onStop();
		}
		
		private void onStop() {
			removeFromPool();
			DUBLICATES_MODE = -1;
			cancelWakeupDevice();
			if (pool != null && pool.size() == 0) setNotificationIconAnimated(false);
			if (ALIVE) {
				ALIVE = false;
				if (ACTION != null && ACTION.equals("RUN_BACKGROUND_AUTOSTART_DUBLICATES_SCAN")) showSFNotification();
				if (miscManager != null) {
					miscManager.setDSearchProgress(1,1);
					miscManager.setDSearchProgressbarText("100 %");
					miscManager.onDFinishedSearch();
				} else {
					stopThisService();
				}
			}		
		}		
	}
	
	@SuppressWarnings("unused")
	private class ThreadFSCreateNewImage extends Thread {
		private boolean ALIVE = true;
		private long START_TIME = 0;
		private boolean LOG = false;
		private boolean ROOT_MODE = false;
		private ArrayList<String> SEARCH_PATHS = null;
		private ArrayList<GarviVanItemInfo> fsscanner_all_files = null;
		private ArrayList<GarviVanItemInfo> fsscanner_all_folders = null;
		private String SETTINGS_FILE = null;
		public Searcher searcher = null;
		private Thread thWatcher = null;
		
		public ThreadFSCreateNewImage() {
			addToPool();
			wakupDevice();
			ALIVE = true;
			FSSCANNER_MODE = 1;
			SETTINGS_FILE = getApplicationInfo().dataDir+File.separator+"settings";
			if (fsscanManager != null) fsscanManager.setCreateNewImageCurrentAction(getString(R.string.str038));
			ROOT_MODE = false;
			SEARCH_PATHS = new ArrayList<String>();
			START_TIME = System.currentTimeMillis();
			thWatcher = new Thread(new Runnable() {
				@Override
				public void run() {
					while (ALIVE) {
						if (searcher != null && searcher.isAlive()) {
							int max_progress = searcher.getMaxProgress();
					    	int progress = searcher.getProgress();
					    	String progress_text = SCPlib.getPercents(max_progress,progress);
					    	String current_action = searcher.getCurrentAction();
					    	String current_item = searcher.getCurrentItem();
					    	if (fsscanManager != null) {
					    		fsscanManager.setViewMode(2);
					    		fsscanManager.setCreateNewImageProgress(max_progress,progress);
					    		fsscanManager.setCreateNewImageProgressbarText(progress_text+" %");
					    		fsscanManager.setCreateNewImageTimeValue(SCPlib.getTimeString(System.currentTimeMillis()-START_TIME));
					    		if (current_action != null) {
					    			fsscanManager.setCreateNewImageCurrentAction(current_action);
					    		}
					    		if (current_item != null) {
					    			fsscanManager.setCreateNewImageCurrentItem(current_item);
					    		}
					    	}
					    	updateFSScannerWidgetCreateImage(max_progress, progress, current_action, current_item, START_TIME);
						}
						try { Thread.sleep(300); } catch (InterruptedException e) { e.printStackTrace(); }
					}
				}
			});
			thWatcher.start();
		}
		
		private void readSettings() {
			String root_mode = SCPlib.Settings.readSettingsValue(SETTINGS_FILE, "ROOT_MODE");
			if (root_mode != null && root_mode.length() > 0) {
				try {
					if (Integer.valueOf(root_mode) == 1) {
						ROOT_MODE = true;
					} else {
						ROOT_MODE = false;
					}
				} catch (Exception e) { e.printStackTrace();
					ROOT_MODE = false; }
			} else ROOT_MODE = false;
			String[] search_paths = SCPlib.Settings.getFSScannerSearcPaths(getApplicationContext());
			if (search_paths != null) {
				for (int i = 0 ; i<search_paths.length ; i++) SEARCH_PATHS.add(search_paths[i]);
			}
			String log = SCPlib.Settings.readSettingsValue(SETTINGS_FILE, "LOG");
			if (log != null && log.length() > 0) {
				try {
					if (Integer.valueOf(log) == 1) {
						LOG = true;
					} else {
						LOG = false;
					}
				} catch (Exception e) { e.printStackTrace();
					LOG = true; }
			} else LOG = true;
		}
		
		public void stopSearch() {
			ALIVE = false;
			if (searcher != null) searcher.stop();
		}
		
		@Override
		public void run() {
			setNotificationIconAnimated(true);
			readSettings();
			searcher = new Searcher(getApplicationContext());
			searcher.setDoLog(LOG);
			searcher.setUseExceptions(false);
			searcher.setRootMode(ROOT_MODE);
			searcher.setSearchPaths(SEARCH_PATHS);
			searcher.setFSScannerSearchAll(true);
			searcher.start();
			fsscanner_all_files = searcher.getFSScannerAllFiles();
			fsscanner_all_folders = searcher.getFSScannerAllFolders();	
			onStop();
		}
		
		private void onStop() {
			removeFromPool();
			FSSCANNER_MODE = -1;
			cancelWakeupDevice();
			if (pool != null && pool.size() == 0) setNotificationIconAnimated(false);
			if (ALIVE) {
				ALIVE = false;
				if (fsscanManager != null) {
					fsscanManager.setCreateNewImageProgress(1,1);
		    		fsscanManager.setCreateNewImageProgressbarText("100 %");
					fsscanManager.onFinishedCreateNewImage(fsscanner_all_files,fsscanner_all_folders);
				}
				if (ACTION == null) {
					if (fsscanManager == null) {
						stopThisService();
					}
				} else {
					if (ACTION.equals("RUN_BACKGROUND_FSSCANNER_CREATEIMAGE")) {
						if (threadFSSaveNewImage == null || (!threadFSSaveNewImage.ALIVE)) {
							threadFSSaveNewImage = new ThreadFSSaveNewImage();
							threadFSSaveNewImage.setDataToSave(fsscanner_all_files,fsscanner_all_folders);
							threadFSSaveNewImage.start();
						}
					}
				}
			}		
		}		
	}
	
}
