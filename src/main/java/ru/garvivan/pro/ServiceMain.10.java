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
import ru.garvivan.pro.lib.BackupsManager;
import ru.garvivan.pro.lib.MiscManager;
import ru.garvivan.pro.lib.RecycleManager;
import ru.garvivan.pro.lib.RecycleUtil;
import ru.garvivan.pro.lib.SCPlib;
import ru.garvivan.pro.lib.GarviVanItemInfo;
import ru.garvivan.pro.lib.Searcher;
import ru.garvivan.pro.lib.TopManager;
import ru.garvivan.pro.scwatcher.SCWDBUtilStrangeFiles;
import ru.garvivan.pro.scwatcher.SCWDBUtilTOP;

public class ServiceMain extends Service {
	private static String SETTINGS_FILE;
	private NotificationManager mNotificationManager;
	private NotificationCompat.Builder mBuilder;	
	private ArrayList<Integer> pool; //running tasks
	
	private int TOPS_MODE;
	private int RECYCLE_MODE;
	private int STRANGEFILES_MODE;
	
	private RecycleManager recycleManager;
	private MiscManager miscManager;
	private TopManager topsManager;
	private BackupsManager backupsManager;
	
	private String ACTION;
	
	
	private class ThreadRecycleRestore extends Thread {
		private boolean ROOT_MODE;
		private ArrayList<String> items;
		private ArrayList<GarviVanItemInfo> bad_items; 
		private boolean ALIVE;
		private boolean CANCEL;
		private long TIME_START;
		private Thread thUIupdater;
		private  RecycleUtil recycleUtil;
		
		/**
		 * Call this constructor to create thread which is will be restore items
		 */
		public ThreadRecycleRestore(){
			addToPool();
			RECYCLE_MODE=2; //now working in restore mode
			wakupDevice();
			ALIVE=true;
			CANCEL=false;
			TIME_START=System.currentTimeMillis();
			items=new ArrayList<String>();
			bad_items=new ArrayList<GarviVanItemInfo>();
			if (recycleManager!=null) {
				recycleManager.setRestoreCurrentAction(getString(R.string.str317));
			}
			thUIupdater=new Thread(new Runnable() {
				
				@Override
				public void run() {
					while (ALIVE) {
						if (!CANCEL) {
							if (recycleUtil!=null && recycleUtil.isAlive()) {
								int total=recycleUtil.getMaxProgress();
								int current=recycleUtil.getCurrentProgress();
								String item_path=recycleUtil.getCurrentItemPath();
								String action=recycleUtil.getCurrentAction();
								
								if (recycleManager!=null) {
									recycleManager.setViewMode(2); //set view in restore mode
									
									backupsManager.setRestoreProgress(total, current);
									backupsManager.setRestoreProgressbarText(SCPlib.getPercents(total, current)+" %");
									
									if (item_path!=null) {
										backupsManager.setRestoreCurrentItem(item_path);
									}
									
									if (action!=null) {
										backupsManager.setRestoreCurrentAction(action);
									}
									
									backupsManager.setRestoreCountCurrent(Integer.toString(current));
									backupsManager.setRestoreCountTotal("/"+Integer.toString(total));
									backupsManager.setRestoreTime(SCPlib.getTimeString(System.currentTimeMillis()-TIME_START));
								}
							}
							
							try {
								Thread.sleep(200);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						} else {
							if (recycleUtil!=null) {
								recycleUtil.stopRestore(); //send cancel command to recycle util 
							}
							break;
						}
					} //while
				} //run()
			});
			
			thUIupdater.start();
		}
		
		/**
		 * Set items to restore in recycle bin
		 * @param items
		 */
		public void setItemsToRestopre(ArrayList<String> items){
			this.items=items;
		}
		
		/**
		 * Call this method to cancel running restore task
		 */
		public void cancelRestore(){
			CANCEL=true;
			if (recycleUtil!=null) {
				recycleUtil.stopRestore();
			}
		}
		
		private void readSettings() {
			String val;
			val=SCPlib.Settings.readSettingsValue(SETTINGS_FILE, "ROOT_MODE");
			if (val!=null && val.length()>0) {
				try {
					if (Integer.valueOf(val)==1) {
						ROOT_MODE=true;
					} else {
						ROOT_MODE=false;
					}				
				} catch (Exception e) {
					e.printStackTrace();
					ROOT_MODE=false;
				}
			} else {
				ROOT_MODE=false;
			}		
		}
		
		@Override
		public void run() {
			setNotificationIconAnimated(true);
			readSettings();
			recycleUtil=new RecycleUtil(getApplicationContext());		
			
			recycleUtil.setRootMode(ROOT_MODE);
			
			if (items!=null) {
				for (int i=0; i<items.size(); i++) {
					recycleUtil.addItemToRestore(items.get(i));
				}
			}
			if (!CANCEL) {
				recycleUtil.restoreItems();	
				bad_items=recycleUtil.getBadItems();
			}
			
			onStop();
		}
		
		private void onStop(){
			removeFromPool();
			RECYCLE_MODE=-1;
			cancelWakeupDevice();
			if (pool!=null && pool.size()==0) { //no more tasks
				setNotificationIconAnimated(false);
			}
			
			if (ALIVE) {
				ALIVE=false;
				if (recycleManager!=null) {
					recycleManager.updateRecycleInfo();
					recycleManager.onFinishedRestore(bad_items);
				}
			} else {
				ALIVE=false;
			}
		}
	} //RecycleRestore
	
	
	/**
	 * Thread for search strange files
	 */
	private class ThreadStrangeFilesSearch extends Thread {
		private boolean USE_EXCEPTIONS;
		private boolean LOG;
		private boolean ROOT_MODE;
		private boolean ALIVE;	
		private String SETTINGS_FILE;
		private ArrayList<String> SEARCH_PATHS;
		private ArrayList<GarviVanItemInfo> strange_files;
		private long START_TIME;
		private Thread thWatcher; //Thread to watch searcher progress, time etc.
		public Searcher searcher;
		
		/**
		 * Call this constructor to create task which is will be search strange files
		 */
		public ThreadStrangeFilesSearch(){
			addToPool();
			wakupDevice();
			ALIVE=true;
			STRANGEFILES_MODE=1; //now running in search mode
			SETTINGS_FILE=getApplicationInfo().dataDir+File.separator+"settings";
			if (miscManager!=null) {
				miscManager.setSFSearchCurrentAction(getString(R.string.str038));
			}
			ROOT_MODE=false; //disabled by default
			SEARCH_PATHS=new ArrayList<String>();
			START_TIME=System.currentTimeMillis();
			strange_files=new ArrayList<GarviVanItemInfo>();
			thWatcher=new Thread(new Runnable() {
				
				@Override
				public void run() {
					while (ALIVE) {
						if (searcher!=null && searcher.isAlive()) {
							int max_progress=searcher.getMaxProgress();
							int progress=searcher.getProgress();
							String progress_text=SCPlib.getPercents(max_progress, progress);
							String current_action=searcher.getCurrentAction();
							if (miscManager!=null) {
								miscManager.setSFSearchProgress(max_progress, progress);
								miscManager.setSFSearchProgressbarText(progress_text+" %");
								miscManager.setSFSearchTimeValue(SCPlib.getTimeString(System.currentTimeMillis()-START_TIME));
								if (current_action!=null) {
									miscManager.setSFSearchCurrentAction(current_action);
								}
							}
						} else {
							if (miscManager!=null) miscManager.setSFSearchCurrentAction(getString(R.string.str067));
						}
						
						try {
							Thread.sleep(300);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			});
			thWatcher.start();
		}
		
		private void readSettings() {
			String val;
			val=SCPlib.Settings.readSettingsValue(SETTINGS_FILE, "USE_EXCEPTIONS");
			if (val!=null && val.length()>0) {
				try {
					if (Integer.valueOf(val)==1) {
						USE_EXCEPTIONS=true;
					} else {
						USE_EXCEPTIONS=false;
					}				
				} catch (Exception e) {
					e.printStackTrace();
					USE_EXCEPTIONS=true;
				}
			} else {
				USE_EXCEPTIONS=true;
			}

			val=SCPlib.Settings.readSettingsValue(SETTINGS_FILE, "ROOT_MODE");
			if (val!=null && val.length()>0) {
				try {
					if (Integer.valueOf(val)==1) {
						ROOT_MODE=true;
					} else {
						ROOT_MODE=false;
					}				
				} catch (Exception e) {
					e.printStackTrace();
					ROOT_MODE=false;
				}
			} else {
				ROOT_MODE=false;
			}
			
			String[] ex=SCPlib.Settings.getSearcPaths(getApplicationContext());
			if (ex!=null) {
				for (int i=0; i<ex.length; i++) {
					SEARCH_PATHS.add(ex[i]);
				}
			}	
			
			val=SCPlib.Settings.readSettingsValue(SETTINGS_FILE, "LOG");
			if (val!=null && val.length()>0) {
				try {
					if (Integer.valueOf(val)==1) {
						LOG=true;
					} else {
						LOG=false;
					}				
				} catch (Exception e) {
					e.printStackTrace();
					LOG=true;
				}
			} else {
				LOG=true;
			}
		}
		
		
		private void showSFNotification(){
			mBuilder.setAutoCancel(true);
			mBuilder.setTicker(getString(R.string.str328));
			mBuilder.setSmallIcon(R.drawable.icon_sb_scleanersmall);
			mBuilder.setLargeIcon(BitmapFactory.decodeResource(ServiceMain.this.getResources(), R.drawable.icon_sb_misc));
			mBuilder.setContentTitle(getString(R.string.str328));
			mBuilder.setContentText(getString(R.string.str327));
			
			Intent i = new Intent(getApplicationContext(),ActivityMain.class);
			i.setAction("APP_SHOW_MISC"); 
			mBuilder.setContentIntent(PendingIntent.getActivity(getApplicationContext(), 0, i, PendingIntent.FLAG_UPDATE_CURRENT));
			
			Notification notif=mBuilder.build();
			mNotificationManager.notify(78507, notif);
		}
		
		
		/**
		 * Call this method to stop current search. onStop() method will be called automatically
		 */
		public void stopSearch(){	
			ALIVE=false;
			if (searcher!=null) {
				searcher.stop();
			}
		}
	
		
		@Override
		public void run() {
			setNotificationIconAnimated(true);
			readSettings();
			searcher=new Searcher(getApplicationContext());
			
			searcher.setDoLog(LOG);
			searcher.setUseExceptions(USE_EXCEPTIONS);
			
			searcher.setRootMode(ROOT_MODE);
			searcher.setSearchPaths(SEARCH_PATHS);
			searcher.setSearchStrangeFiles(true);
			searcher.start();
			strange_files=searcher.getStrangeFiles();
			
			SCPlib.Settings.writeSettingsValue(SETTINGS_FILE, "LASTSEARCH_DATE_STRANGEFILES", Long.toString(Calendar.getInstance(Locale.getDefault()).getTimeInMillis()));
			
			//save result to DB
			SCWDBUtilStrangeFiles db_util=new SCWDBUtilStrangeFiles(getApplicationContext());
			db_util.clearTable("TABLE_STRANGEFILES_NAME");
			for (int i=0; i<strange_files.size(); i++) {
				GarviVanItemInfo sii=strange_files.get(i);
				db_util.insertItem("TABLE_STRANGEFILES_NAME", sii);
			}
			db_util.close();
			
			onStop();
		}
		
		
		private void onStop(){
			removeFromPool();
			STRANGEFILES_MODE=-1;
			cancelWakeupDevice();
			if (pool!=null && pool.size()==0) { //no more tasks
				setNotificationIconAnimated(false);
			}
			
			if (ALIVE) { //not stopped by user
				ALIVE=false;
				if (ACTION!=null && ACTION.equals("RUN_BACKGROUND_AUTOSTART_STRANGEFILES_SCAN")) {
					showSFNotification();
				}
				if (miscManager!=null) {
					miscManager.setSFSearchProgress(1, 1);
					miscManager.setSFSearchProgressbarText("100 %");
					miscManager.onSFFinishedSearch();
				} else {
					stopThisService(); //no UI attached, so stop service and free resources
				}
			}
		}	
	}
	
	
	
	
	
	
	/**
	 * Thread for search of tops
	 */
	private class ThreadTopsSearch extends Thread {
		private boolean USE_EXCEPTIONS;
		private boolean LOG;
		private boolean ROOT_MODE;
		private boolean ALIVE;	
		private String SETTINGS_FILE;
		private ArrayList<String> SEARCH_PATHS;
		private ArrayList<GarviVanItemInfo> top_biggest_files;
		private ArrayList<GarviVanItemInfo> top_oldest_files;
		private long START_TIME;
		private Thread thWatcher; //Thread to watch searcher progress, time etc.
		public Searcher searcher;
		
		/**
		 * Call this constructor to create task which is will be search tops 10
		 */
		public ThreadTopsSearch(){
			addToPool();
			wakupDevice();
			ALIVE=true;
			TOPS_MODE=1; //now running in search mode
			SETTINGS_FILE=getApplicationInfo().dataDir+File.separator+"settings";
			if (topsManager!=null) {
				topsManager.setSearchCurrentAction(getString(R.string.str038));
			}
			ROOT_MODE=false; //disabled by default
			SEARCH_PATHS=new ArrayList<String>();
			START_TIME=System.currentTimeMillis();
			top_biggest_files=new ArrayList<GarviVanItemInfo>();
			top_oldest_files=new ArrayList<GarviVanItemInfo>();
			thWatcher=new Thread(new Runnable() {
				
				@Override
				public void run() {
					while (ALIVE) {
						if (searcher!=null && searcher.isAlive()) {
							int max_progress=searcher.getMaxProgress();
							int progress=searcher.getProgress();
							String progress_text=SCPlib.getPercents(max_progress, progress);
							String current_action=searcher.getCurrentAction();
							if (topsManager!=null) {
								topsManager.setViewMode(1);
								topsManager.setSearchProgress(max_progress, progress);
								topsManager.setSearchProgressbarText(progress_text+" %");
								topsManager.setSearchTimeValue(SCPlib.getTimeString(System.currentTimeMillis()-START_TIME));
								if (current_action!=null) {
									topsManager.setSearchCurrentAction(current_action);
								}
							}
						} else {
							if (topsManager!=null) topsManager.setSearchCurrentAction(getString(R.string.str067));
						}
						
						try {
							Thread.sleep(300);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			});
			thWatcher.start();
		}
		
		private void readSettings() {
			String val;
			val=SCPlib.Settings.readSettingsValue(SETTINGS_FILE, "USE_EXCEPTIONS");
			if (val!=null && val.length()>0) {
				try {
					if (Integer.valueOf(val)==1) {
						USE_EXCEPTIONS=true;
					} else {
						USE_EXCEPTIONS=false;
					}				
				} catch (Exception e) {
					e.printStackTrace();
					USE_EXCEPTIONS=true;
				}
			} else {
				USE_EXCEPTIONS=true;
			}
			
			val=SCPlib.Settings.readSettingsValue(SETTINGS_FILE, "ROOT_MODE");
			if (val!=null && val.length()>0) {
				try {
					if (Integer.valueOf(val)==1) {
						ROOT_MODE=true;
					} else {
						ROOT_MODE=false;
					}				
				} catch (Exception e) {
					e.printStackTrace();
					ROOT_MODE=false;
				}
			} else {
				ROOT_MODE=false;
			}
			
			String[] ex=SCPlib.Settings.getSearcPaths(getApplicationContext());
			if (ex!=null) {
				for (int i=0; i<ex.length; i++) {
					SEARCH_PATHS.add(ex[i]);
				}
			}	
			
			val=SCPlib.Settings.readSettingsValue(SETTINGS_FILE, "LOG");
			if (val!=null && val.length()>0) {
				try {
					if (Integer.valueOf(val)==1) {
						LOG=true;
					} else {
						LOG=false;
					}				
				} catch (Exception e) {
					e.printStackTrace();
					LOG=true;
				}
			} else {
				LOG=true;
			}
		}
		
		private void showTopsNotification(){
			mBuilder.setAutoCancel(true);
			mBuilder.setTicker(getString(R.string.str009));
			mBuilder.setSmallIcon(R.drawable.icon_sb_scleanersmall);
			mBuilder.setLargeIcon(BitmapFactory.decodeResource(ServiceMain.this.getResources(), R.drawable.icon_sb_tops));
			mBuilder.setContentTitle(getString(R.string.str009));
			mBuilder.setContentText(getString(R.string.str327));
			
			Intent i = new Intent(getApplicationContext(),ActivityMain.class);
			i.setAction("APP_SHOW_TOPS"); 
			
			mBuilder.setContentIntent(PendingIntent.getActivity(getApplicationContext(), 0, i, PendingIntent.FLAG_UPDATE_CURRENT));
			
			Notification notif=mBuilder.build();
			mNotificationManager.notify(78506, notif);
		}
		
		
		/**
		 * Call this method to stop current search. onStop() method will be called automatically
		 */
		public void stopSearch(){	
			ALIVE=false;
			if (searcher!=null) {
				searcher.stop();
			}			
		}
			
		@Override
		public void run() {
			setNotificationIconAnimated(true);
			readSettings();
			searcher=new Searcher(getApplicationContext());
			
			searcher.setDoLog(LOG);
			searcher.setUseExceptions(USE_EXCEPTIONS);
			
			searcher.setRootMode(ROOT_MODE);
			
			searcher.setSearchTOP10LargestFiles(true);
			searcher.setSearchTOP10OldestFiles(true);
			//start searching
			searcher.start();
			top_biggest_files=searcher.getTOP10LargestFiles();
			top_oldest_files=searcher.getTOP10OldestFiles();
			
			SCPlib.Settings.writeSettingsValue(SETTINGS_FILE, "LASTSEARCH_DATE_TOPS", Long.toString(Calendar.getInstance(Locale.getDefault()).getTimeInMillis()));
			
			//save result to DB
			SCWDBUtilTOP db_util=new SCWDBUtilTOP(getApplicationContext());
			db_util.clearTable("TABLE_TOP10BIGGESTFILES_NAME");
			db_util.clearTable("TABLE_TOP10OLDFILES_NAME");
			for (int i=0; i<top_biggest_files.size(); i++) {
				GarviVanItemInfo sii=top_biggest_files.get(i);
				db_util.insertItem("TABLE_TOP10BIGGESTFILES_NAME", sii);
			}
			for (int i=0; i<top_oldest_files.size(); i++) {
				GarviVanItemInfo sii=top_oldest_files.get(i);
				db_util.insertItem("TABLE_TOP10OLDFILES_NAME", sii);
			}
			db_util.close();
			
			onStop();
		}
		
		
		private void onStop(){
			removeFromPool();
			TOPS_MODE=-1;
			cancelWakeupDevice();
			if (pool!=null && pool.size()==0) { //no more tasks
				setNotificationIconAnimated(false);
			}
			
			if (ALIVE) { //not stopped by user
				ALIVE=false;
				if (ACTION!=null && ACTION.equals("RUN_BACKGROUND_AUTOSTART_TOPS_SCAN")) {
					showTopsNotification();
				}
				if (topsManager!=null) {
					topsManager.setSearchProgress(1, 1);
					topsManager.setSearchProgressbarText("100 %");
					topsManager.onFinishedSearch();
				} else {
					stopThisService(); //no UI attached, so stop service and free resources
				}
			}
		}	
	}
}
