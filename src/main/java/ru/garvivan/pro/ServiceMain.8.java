package ru.garvivan.pro;
import android.app.Service;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import ru.garvivan.pro.lib.FSScanManager;
import ru.garvivan.pro.lib.SCPlib;
import ru.garvivan.pro.lib.GarviVanItemInfo;
import ru.garvivan.pro.lib.WidgetFSScannerInfoConteiner;
import ru.garvivan.pro.lib.WidgetsDBUtil;
import ru.garvivan.pro.scwatcher.SCWDBUtilFSScanner;

public class ServiceMain extends Service {

	private static String SETTINGS_FILE;
	private String ACTION;
	
	private ArrayList<Integer> pool;
	
	private int FSSCANNER_MODE;
	private FSScanManager fsscanManager;
	
	
	private class ThreadFSSaveChanges extends Thread
	{
		private ArrayList<GarviVanItemInfo> fsscanner_new;
		private ArrayList<GarviVanItemInfo> fsscanner_changed;
		private ArrayList<GarviVanItemInfo> fsscanner_deleted;		
		private boolean ALIVE;
		private Thread thUpdater;
		private int[] animation_drawables;		
		private String SETTINGS_FILE;
		private int TOTAL_RECORDS;
		private int PROGRESS;
		
		public ThreadFSSaveChanges()
		{
			addToPool();
			wakupDevice();
			
			ALIVE = true;
			FSSCANNER_MODE = 4;
			SETTINGS_FILE = getApplicationInfo().dataDir + 
					File.separator +
					"settings";
			
			animation_drawables = new int[8];
			animation_drawables[0] = R.drawable.scansaveresult_info_icon1;
			animation_drawables[1] = R.drawable.scansaveresult_info_icon2;
			animation_drawables[2] = R.drawable.scansaveresult_info_icon3;
			animation_drawables[3] = R.drawable.scansaveresult_info_icon4;
			animation_drawables[4] = R.drawable.scansaveresult_info_icon5;
			animation_drawables[5] = R.drawable.scansaveresult_info_icon6;
			animation_drawables[6] = R.drawable.scansaveresult_info_icon7;
			animation_drawables[7] = R.drawable.scansaveresult_info_icon8;
			updateFSScannerWidgetSaveResult(0, 0);			
			// animates the progress icon and refreshes the progress views while saving
			thUpdater = new Thread(new Runnable()
			{
				int CURRENT_INDEX = 0;
				@Override
				public void run() {
					while(ALIVE)
					{
						if(CURRENT_INDEX > 7)
							CURRENT_INDEX = 0;
						
						try
						{
							if(fsscanManager != null)
							{
								fsscanManager.setViewMode(5);
								fsscanManager.setSaveChangesImageIcon(animation_drawables[CURRENT_INDEX]);
								fsscanManager.setSaveChangesProgress(TOTAL_RECORDS, PROGRESS);
								fsscanManager.setSaveChangesProgressbarText(String.valueOf(SCPlib.getPercents(TOTAL_RECORDS, PROGRESS)) + " %");
								fsscanManager.setSaveChangesCountCurrent(Integer.toString(PROGRESS));
							}
							updateFSScannerWidgetSaveResult(TOTAL_RECORDS, PROGRESS);
							CURRENT_INDEX++;
						}
						catch(Exception e)
						{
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
		
		public void setDataToSave(ArrayList<GarviVanItemInfo> _fsscanner_new, ArrayList<GarviVanItemInfo> _fsscanner_changed, ArrayList<GarviVanItemInfo> _fsscanner_deleted)
		{
			fsscanner_new = _fsscanner_new;
			fsscanner_changed = _fsscanner_changed;
			fsscanner_deleted = _fsscanner_deleted;
		}
		
		@Override
		public void run()
		{
			setNotificationIconAnimated(true);
			
			PROGRESS = 0;			
			TOTAL_RECORDS = fsscanner_new.size() + fsscanner_changed.size() + fsscanner_deleted.size(); 
			
			if(fsscanManager != null)
			{
				fsscanManager.setSaveChangesCountTotal("/" + Integer.toString(TOTAL_RECORDS));
				fsscanManager.setSaveChangesCountCurrent("0");
			}
			
			SCWDBUtilFSScanner db_util = new SCWDBUtilFSScanner(getApplicationContext());
			db_util.clearTable("NEW");
			db_util.clearTable("CHANGED");
			db_util.clearTable("DELETED");
			
			
			int COUNT_NEW_FILES = 0;
			int COUNT_NEW_FOLDERS = 0;
			long SIZE_NEW_FILES = 0;
			int COUNT_CHANGED_FILES = 0;
			int COUNT_CHANGED_FOLDERS = 0;
			long SIZE_CHANGED_FILES = 0;
			int COUNT_DELETED_FILES = 0;
			int COUNT_DELETED_FOLDERS = 0;
			long SIZE_DELETED_FILES = 0;
			int i;
			
			/*
			 * saving the "new" data
			 * */
			for(i=0;i < fsscanner_new.size();i++)
			{
				GarviVanItemInfo sii = fsscanner_new.get(i);
				if(sii.isFile())
				{
					COUNT_NEW_FILES++;
					SIZE_NEW_FILES += sii.getSize();
				}
				else
				{
					COUNT_NEW_FOLDERS++;
				}
				db_util.insertItem("NEW", sii);
				
				PROGRESS++;
			}
			
			
			/*
			 * saving the "changed" data
			 * */
			for(i = 0;i < fsscanner_changed.size();i++)
			{
				GarviVanItemInfo sii = fsscanner_changed.get(i);
				if(sii.isFile())
				{
					COUNT_CHANGED_FILES++;
					SIZE_CHANGED_FILES += sii.getSize();
				}
				else
				{
					COUNT_CHANGED_FOLDERS++;
				}
				db_util.insertItem("CHANGED", sii);
				
				PROGRESS++;
			}
			
			/*
			 * saving the "deleted" data
			 * */
			for(i = 0;i < fsscanner_deleted.size();i++)
			{
				GarviVanItemInfo sii = fsscanner_deleted.get(i);
				if(sii.isFile())
				{
					COUNT_DELETED_FILES++;
					SIZE_DELETED_FILES += sii.getSize();
				}
				else
				{
					COUNT_DELETED_FOLDERS++;
				}
				db_util.insertItem("DELETED", sii);
				
				PROGRESS++;
			}
			
			db_util.close();
			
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
			
			
			onStop();
		}
		
		
		private void onStop()
		{
			removeFromPool();
			FSSCANNER_MODE = -1;
			ALIVE = false;
			
			SCPlib.Settings.writeSettingsValue(SETTINGS_FILE, "LASTSEARCH_DATE_FSSCANNER", Long.toString(Calendar.getInstance(Locale.getDefault()).getTimeInMillis()));
						
			cancelWakeupDevice();
			updateWidgets();
			
			if(pool != null && pool.size() == 0)
				setNotificationIconAnimated(false);
			
			if(fsscanManager != null)
			{
				fsscanManager.setSaveChangesProgress(TOTAL_RECORDS, PROGRESS);
				fsscanManager.setSaveChangesCountCurrent(Integer.toString(PROGRESS));				
				fsscanManager.onFinishedSaveChanges();
			}
			
			if(ACTION != null)
			{
				if(ACTION.equals("RUN_BACKGROUND_FSSCANNER_SCAN"))
				{
					if(fsscanManager == null)
						stopThisService();
				}
				else if(ACTION.equals("RUN_BACKGROUND_AUTOSTART_FSSCANNER_SCAN"))
				{
					setFSNewTargetTime();			
					if(fsscanManager == null)
						stopThisService();
				}
			}
			else if(fsscanManager == null)
				stopThisService();
		}
		
	}
	
	

	
	private class ThreadFSSaveNewImage extends Thread
	{
		private ArrayList<GarviVanItemInfo> fsscanner_all_files;
		private ArrayList<GarviVanItemInfo> fsscanner_all_folders;
		private int[] animation_drawables;
		private Thread thUpdater;
		private boolean ALIVE;
		private int TOTAL_RECORDS;
		private int PROGRESS;
		
		public ThreadFSSaveNewImage()
		{
			addToPool();
			wakupDevice();
			
			ALIVE = true;
			FSSCANNER_MODE = 2;
			
			animation_drawables = new int[8];
			animation_drawables[0] = R.drawable.scansaveresult_info_icon1;
			animation_drawables[1] = R.drawable.scansaveresult_info_icon2;
			animation_drawables[2] = R.drawable.scansaveresult_info_icon3;
			animation_drawables[3] = R.drawable.scansaveresult_info_icon4;
			animation_drawables[4] = R.drawable.scansaveresult_info_icon5;
			animation_drawables[5] = R.drawable.scansaveresult_info_icon6;
			animation_drawables[6] = R.drawable.scansaveresult_info_icon7;
			animation_drawables[7] = R.drawable.scansaveresult_info_icon8;
			
			updateFSScannerWidgetSaveImage(0, 0);			
			// animates the progress icon and refreshes the progress views while saving
			thUpdater = new Thread(new Runnable()
			{
				int CURRENT_INDEX = 0;
				@Override
				public void run() {
					while(ALIVE)
					{
						if(CURRENT_INDEX > 7)
							CURRENT_INDEX = 0;
						
						try
						{
							if(fsscanManager != null)
							{
								fsscanManager.setViewMode(3);
								fsscanManager.setSaveNewImageImageIcon(animation_drawables[CURRENT_INDEX]);
								fsscanManager.setSaveNewImageProgress(TOTAL_RECORDS, PROGRESS);
								fsscanManager.setSaveNewImageProgressbarText(String.valueOf(SCPlib.getPercents(TOTAL_RECORDS, PROGRESS)) + " %");
								fsscanManager.setSaveNewImageCountCurrent(Integer.toString(PROGRESS));
							}
							updateFSScannerWidgetSaveImage(TOTAL_RECORDS, PROGRESS);
							CURRENT_INDEX++;
						}
						catch(Exception e)
						{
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
		
		public void setDataToSave(ArrayList<GarviVanItemInfo> _fsscanner_all_files, ArrayList<GarviVanItemInfo> _fsscanner_all_folders)
		{
			fsscanner_all_files = _fsscanner_all_files;
			fsscanner_all_folders = _fsscanner_all_folders;
		}
		
		@Override
		public void run()
		{
			setNotificationIconAnimated(true);
			
			PROGRESS = 0;
			TOTAL_RECORDS = fsscanner_all_files.size() + fsscanner_all_folders.size();
			
			if(fsscanManager != null)
			{
				fsscanManager.setSaveNewImageCountTotal("/" + Integer.toString(TOTAL_RECORDS));
				fsscanManager.setSaveNewImageCountCurrent("0");
			}
			
			SCWDBUtilFSScanner db_util = new SCWDBUtilFSScanner(getApplicationContext());
			db_util.clearTable("FSIMAGE");
			
			int i;
			
			for(i=0;i < fsscanner_all_files.size();i++)
			{
				GarviVanItemInfo sii = fsscanner_all_files.get(i);
				db_util.insertItem("FSIMAGE", sii);		
				PROGRESS++;
			}
			for(i=0;i < fsscanner_all_folders.size();i++)
			{
				GarviVanItemInfo sii = fsscanner_all_folders.get(i);
				db_util.insertItem("FSIMAGE", sii);		
				PROGRESS++;
			}
			db_util.close();
			
			
			db_util = new SCWDBUtilFSScanner(getApplicationContext());
			db_util.clearTable("NEW");
			db_util.clearTable("CHANGED");
			db_util.clearTable("DELETED");
			db_util.close();
			
			/*
			 * zero the stats in the database
			 * */
			WidgetFSScannerInfoConteiner wfsic = new WidgetFSScannerInfoConteiner();
			WidgetsDBUtil db = new WidgetsDBUtil(getApplicationContext());
			db.writeFSScannerInfo(wfsic);
			db.close();
			
			onStop();
		}
		
		
		private void onStop()
		{
			removeFromPool();
			FSSCANNER_MODE = -1;
			ALIVE = false;
			
			SCPlib.Settings.writeSettingsValue(SETTINGS_FILE, "FSSCANNER_IMAGE_DATE", Long.toString(Calendar.getInstance(Locale.getDefault()).getTimeInMillis()));
			SCPlib.Settings.writeSettingsValue(SETTINGS_FILE, "FSSCANNER_IMAGE_COUNT_FILES", Integer.toString(fsscanner_all_files.size()));
			SCPlib.Settings.writeSettingsValue(SETTINGS_FILE, "FSSCANNER_IMAGE_COUNT_FOLDERS", Integer.toString(fsscanner_all_folders.size()));
			
			cancelWakeupDevice();
			updateFSScannerWidgetSaveImage(TOTAL_RECORDS, PROGRESS);
			
			if(pool != null && pool.size() == 0)
				setNotificationIconAnimated(false);
			
			if(fsscanManager != null)
			{
				fsscanManager.setSaveNewImageProgress(TOTAL_RECORDS, PROGRESS);
				fsscanManager.setSaveNewImageCountCurrent(Integer.toString(PROGRESS));				
				fsscanManager.onFinishedSaveNewImage(fsscanner_all_files, fsscanner_all_folders);
			}
			
			if(ACTION != null)
			{
				if(ACTION.equals("RUN_BACKGROUND_FSSCANNER_CREATEIMAGE"))
				{
					if(fsscanManager == null)
						stopThisService();
				}
			}
			else if(fsscanManager == null)
				stopThisService();
		}
		
	};

	
	
	
}
