package ru.garvivan.pro;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import ru.garvivan.pro.lib.AppDataItem;
import ru.garvivan.pro.lib.BackupsManager;
import ru.garvivan.pro.lib.CleanerManager;
import ru.garvivan.pro.lib.Dublicate;
import ru.garvivan.pro.lib.FSScanManager;
import ru.garvivan.pro.lib.FolderByName;
import ru.garvivan.pro.lib.MiscManager;
import ru.garvivan.pro.lib.RecycleManager;
import ru.garvivan.pro.lib.SCPlib;
import ru.garvivan.pro.lib.GarviVanItemInfo;
import ru.garvivan.pro.lib.TopManager;
import ru.garvivan.pro.lib.UserIncludeItem;
import ru.garvivan.pro.lib.WidgetCleaner;
import ru.garvivan.pro.lib.WidgetCleanerCreateBackupInfoConteiner;
import ru.garvivan.pro.lib.WidgetCleanerDeleteInfoConteiner;
import ru.garvivan.pro.lib.WidgetCleanerSaveResultInfoConteiner;
import ru.garvivan.pro.lib.WidgetCleanerSearchInfoConteiner;
import ru.garvivan.pro.lib.WidgetFSScanner;
import ru.garvivan.pro.lib.WidgetFSScannerSaveResultInfoConteiner;
import ru.garvivan.pro.lib.WidgetFSScannerSearchInfoConteiner;

public class ServiceMain extends Service {
	
    // cleaner mode
    public static final int CLEANER_MODE_SCANSEARCH = 1;
    public static final int CLEANER_MODE_SCANSAVERESULT = 2;
    public static final int CLEANER_MODE_CREATEBACKUP = 3;
    public static final int CLEANER_MODE_DELETE = 4;
    
    // backups mode
    public static final int BACKUPS_MODE_BACKUPSINFO = 1;
    public static final int BACKUPS_MODE_BACKUPSRESTORE = 2;
    public static final int BACKUPS_MODE_BACKUPSRESTORERESULT = 3;
    
    // tops mode
    public static final int TOPS_MODE_SEACH = 1;
    
    // strange files mode
    public static final int STRANGEFILES_MODE_SEACH = 1;
    
    // dublicates mode
    public static final int DUBLICATES_MODE_SEACH = 1;
    
    // apk files mode
    public static final int APKFILES_MODE_SEACH = 1;
    
    // recycle restore files
    public static final int RECYCLE_MODE_RECYCLEINFO = 1;
    public static final int RECYCLE_MODE_RECYCLERESTORE = 2;
    public static final int RECYCLE_MODE_RECYCLERESTORERESULT = 3;
    
    // FileSystemSaveScan mode
    public static final int FSSCANNER_MODE_CREATENEWIMAGE = 1;
    public static final int FSSCANNER_MODE_SAVENEWIMAGE = 2;
    public static final int FSSCANNER_MODE_SEARCHCHANGES = 3;
    public static final int FSSCANNER_MODE_SAVECHANGES = 4;
    
    private static String SETTINGS_FILE;
    
	private String ACTION;
	private boolean IS_RUN_APPLICATION;
	
	private PowerManager.WakeLock wakeLock;
	private NotificationCompat.Builder mBuilder;
	private PendingIntent pendingIntent;
	private NotificationManager mNotificationManager;
	
	private FSScanManager fsscanManager;
	private CleanerManager cleanerManager;
	private BackupsManager backupsManager;
	private TopManager topsManager;
	private RecycleManager recycleManager;
	private MiscManager miscManager;
	
	private ActivityMain mainActivity;
	
    private static WidgetCleaner widgetCleaner;
    private static WidgetFSScanner widgetFSScanner;
	
	private ThreadCleanerSearch threadCleanerSearch;
	private ThreadCleanerSave threadCleanerSave;
	private ThreadCleanerCreateBackup threadCleanerCreateBackup;
	private ThreadCleanerDelete threadCleanerDelete;
	private ThreadBackupsRestore threadBackupsRestore;
	private ThreadTopsSearch threadTopsSearch;
	private ThreadStrangeFilesSearch threadStrangeFilesSearch;
	private ThreadDublicatesSearch threadDublicatesSearch;
	private ThreadRecycleRestore threadRecycleRestore;
	private ThreadAPKFilesSearch threadAPKFilesSearch;
	private ThreadFSSaveNewImage threadFSSaveNewImage;
	private ThreadFSSearchChanges threadFSSearchChanges;
	private ThreadFSCreateNewImage threadFSCreateNewImage;
	private ThreadFSSaveChanges threadFSSaveChanges;
	
	private int CLEANER_MODE;	
	private int BACKUPS_MODE;
	private int TOPS_MODE;
	private int STRANGEFILES_MODE;
	private int DUBLICATES_MODE;
	private int APKFILES_MODE;
	private int RECYCLE_MODE;
	private int FSSCANNER_MODE;
	
	private ArrayList<Integer> pool;
	
	// binder
	private ServiceMainBinder mBinder = new ServiceMainBinder();
	public class ServiceMainBinder extends Binder {
		ServiceMain getService() {	            
	        return ServiceMain.this;
	    }
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

    @Override
	public void onCreate() {
		pool = new ArrayList<Integer>();
		SETTINGS_FILE = getApplicationInfo().dataDir+File.separator+"settings";
    	
		// init notification
		mBuilder = new NotificationCompat.Builder(this);
    	mNotificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
    	pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, ActivityMain.class), PendingIntent.FLAG_UPDATE_CURRENT);
        showNotification();
        
        IS_RUN_APPLICATION = true;
        
        CLEANER_MODE = -1;
        
		registerReceiver(receiverCancelScan, new IntentFilter("STOP_BACKGROUND_SCAN"));
    	registerReceiver(receiverCancelZip, new IntentFilter("STOP_BACKGROUND_ZIP"));
        registerReceiver(receiverCancelDelete, new IntentFilter("STOP_BACKGROUND_CLEAN"));
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		wakupDevice();		
		
		IS_RUN_APPLICATION = SCPlib.isRunApplication(getApplicationContext());	
		if (IS_RUN_APPLICATION)
		{
			if (intent!=null){
				String _ACTION = intent.getAction();
	    		if (_ACTION!=null){
						ACTION = _ACTION;
						Toast.makeText(this.getApplicationContext(), ACTION, Toast.LENGTH_SHORT).show();
						
						if (ACTION.equals("RUN_BACKGROUND_SCAN")){
							// run background task
							init();
						}
						else if (ACTION.equals("RUN_BACKGROUND_AUTOSTART_SCAN")){
							init();
						}
						else if (ACTION.equals("RUN_BACKGROUND_CLEAN")){
							init();
						}
						else if (ACTION.equals("RUN_BACKGROUND_AUTOSTART_CLEAN")){
							init();
						}
						else if (ACTION.equals("RUN_BACKGROUND_AUTOSTART_TOPS_SCAN")){
							startTopsSearch();
						}
						else if (ACTION.equals("RUN_BACKGROUND_AUTOSTART_STRANGEFILES_SCAN")){
							startStrangeFilesSearch();
						}
						else if (ACTION.equals("RUN_BACKGROUND_AUTOSTART_DUBLICATES_SCAN")){
							startDublicatesSearch();
						}
						else if (ACTION.equals("RUN_BACKGROUND_FSSCANNER_SCAN")){
							startFSScannerSearchChanges();
						}
						else if (ACTION.equals("RUN_BACKGROUND_AUTOSTART_FSSCANNER_SCAN")){
							startFSScannerSearchChanges();
						}
						else if (ACTION.equals("RUN_BACKGROUND_FSSCANNER_CREATEIMAGE")){
							startFSScannerCreateNewImage();
						}
				}
			}
		}
		else{
			SCPlib.setActivationMessageToAllWidgets(getApplicationContext());
			stopThisService();
		}
	}
	
	@Override
	public void onDestroy() {
	    
        unregisterReceiver(receiverCancelScan);
    	unregisterReceiver(receiverCancelZip);
        unregisterReceiver(receiverCancelDelete);
        
		CLEANER_MODE = -1;
		mNotificationManager.cancel(78505);
	    updateWidgets();
	    cancelWakeupDevice();
		super.onDestroy();
	}
	
	private void wakupDevice(){
		if (wakeLock==null){
			PowerManager powerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);
			wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "SCP_WakeLock");
			wakeLock.acquire();
		}
		else if (!wakeLock.isHeld()){
			PowerManager powerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);
			wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "SCP_WakeLock");
			wakeLock.acquire();
		}
		else 
			wakeLock.acquire();
	}
	
	private void cancelWakeupDevice(){
	    try{
			if (wakeLock != null)
				wakeLock.release();
	    }
	    catch(Exception e){
	        e.printStackTrace();
	    }
	}
	
	private BroadcastReceiver receiverCancelScan = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent!=null){
                try{
                    String action = intent.getAction();
                    if (action!=null){
                        if (action.equals("STOP_BACKGROUND_SCAN")){
                            stopCleanerScan();
                        }
                    }
                }
                catch(Exception e){
                    e.printStackTrace();
                }
            }
        }
    };
    
    private BroadcastReceiver receiverCancelZip = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent!=null){
                try{
                    String action = intent.getAction();
                    if (action!=null){
                        if (action.equals("STOP_BACKGROUND_ZIP")){
                            stopCleanerCreateBackup();
                        }
                    }
                }
                catch(Exception e){
                    e.printStackTrace();
                }
            }
        }
    };
    
    private BroadcastReceiver receiverCancelDelete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent!=null){
                try{
                    String action = intent.getAction();
                    if (action!=null){
                        if (action.equals("STOP_BACKGROUND_CLEAN")){
                            stopCleanerDelete();
                        }
                    }
                }
                catch(Exception e){
                    e.printStackTrace();
                }
            }
        }
    };
    
	private void addToPool(){
		if (pool!=null)
			pool.add(1);
	}
	
	private void removeFromPool(){
		if (pool!=null && pool.size()>0)
			pool.remove(pool.size()-1);
	}
	
	private void init(){
		startCleanerScan();
	}
	
	private void updateWidgets(){
	    Intent intent;
	    
	    intent = new Intent("INTENT_SCP_ACTION_UPDATEWIDGET_CLEANER_INFO");
		sendBroadcast(intent);
		
		intent = new Intent("INTENT_SCP_ACTION_UPDATEWIDGET_FSSCANNER_INFO");
		sendBroadcast(intent);
	}
	
	private void setNewTargetTime(){
		
		String period = SCPlib.Settings.readSettingsValue(SETTINGS_FILE, "AUTOSTART_PERIOD");
		long AUTOSTART_PERIOD;
		if (period!=null && period.length()>0)
			try {
				AUTOSTART_PERIOD = Long.valueOf(period);
			} catch (Exception e) {
				AUTOSTART_PERIOD = 86400000L;
				e.printStackTrace();
			}
		else
			AUTOSTART_PERIOD = 86400000L;
					
		SCPlib.Settings.writeSettingsValue(SETTINGS_FILE, "AUTOSTART_TARGET_TIME", 
				Long.toString(Calendar.getInstance(Locale.getDefault()).getTimeInMillis()+AUTOSTART_PERIOD));
	}
	
	private void updateCleanerWidgetSearch(int max, int progress, long total_size, String action, String item, long start_time){
		WidgetCleanerSearchInfoConteiner wmsic = new WidgetCleanerSearchInfoConteiner();
		wmsic.setMax(max);
		wmsic.setProgress(progress);
		wmsic.setFoundSize(total_size);
		wmsic.setAction(action);
		wmsic.setCurrentItem(item);
		wmsic.setTime(System.currentTimeMillis()-start_time);
	
		if (widgetCleaner==null)
			widgetCleaner = new WidgetCleaner(this.getApplicationContext(), 2);
		
		widgetCleaner.setFlag(2);
		widgetCleaner.setSearchInfo(wmsic);
		widgetCleaner.update();
	}
	
	private void updateCleanerWidgetSaveResult(int max, int progress){
		WidgetCleanerSaveResultInfoConteiner wmsric = new WidgetCleanerSaveResultInfoConteiner();
		wmsric.setCountTotal(max);
		wmsric.setCountCurrent(progress);
		
		if (widgetCleaner==null)
			widgetCleaner = new WidgetCleaner(this.getApplicationContext(), 3);
		
		widgetCleaner.setFlag(3);
		widgetCleaner.setSaveResultInfo(wmsric);
		widgetCleaner.update();
	}
	
	private void updateCleanerWidgetCreateBackup(int max, int progress, String action, String item, long start_time){
		WidgetCleanerCreateBackupInfoConteiner wmcbic = new WidgetCleanerCreateBackupInfoConteiner();
		wmcbic.setMax(max);
		wmcbic.setProgress(progress);
		wmcbic.setAction(action);
		wmcbic.setCurrentItem(item);
		wmcbic.setTime(System.currentTimeMillis()-start_time);
		
		if (widgetCleaner==null)
			widgetCleaner = new WidgetCleaner(this.getApplicationContext(), 4);
		
		widgetCleaner.setFlag(4);
		widgetCleaner.setCreateBackupInfo(wmcbic);
		widgetCleaner.update();
	}
	
	private void updateCleanerWidgetDelete(int max, int progress, String action, String item, long start_time){
		WidgetCleanerDeleteInfoConteiner wmdic = new WidgetCleanerDeleteInfoConteiner();
		wmdic.setMax(max);
		wmdic.setProgress(progress);
		wmdic.setAction(action);
		wmdic.setCurrentItem(item);
		wmdic.setTime(System.currentTimeMillis()-start_time);
		
		if (widgetCleaner==null)
			widgetCleaner = new WidgetCleaner(this.getApplicationContext(), 5);
		
		widgetCleaner.setFlag(5);
		widgetCleaner.setDeleteInfo(wmdic);
		widgetCleaner.update();
	}
	

	
	
	/** FSScanner **/
	
	private void updateFSScannerWidgetSearch(int max, int progress, String action, String item, long start_time){
		WidgetFSScannerSearchInfoConteiner wmsic = new WidgetFSScannerSearchInfoConteiner();
		wmsic.setMax(max);
		wmsic.setProgress(progress);
		wmsic.setAction(action);
		wmsic.setCurrentItem(item);
		wmsic.setTime(System.currentTimeMillis()-start_time);
	
		if (widgetFSScanner==null)
			widgetFSScanner = new WidgetFSScanner(this.getApplicationContext(), 2);
		
		widgetFSScanner.setFlag(2);
		widgetFSScanner.setSearchInfo(wmsic);
		widgetFSScanner.update();
	}
	
	private void updateFSScannerWidgetSaveResult(int max, int progress){
		WidgetFSScannerSaveResultInfoConteiner wmsric = new WidgetFSScannerSaveResultInfoConteiner();
		wmsric.setCountTotal(max);
		wmsric.setCountCurrent(progress);
		
		if (widgetFSScanner==null)
			widgetFSScanner = new WidgetFSScanner(this.getApplicationContext(), 3);
		
		widgetFSScanner.setFlag(3);
		widgetFSScanner.setSaveResultInfo(wmsric);
		widgetFSScanner.update();
	}
	
	private void updateFSScannerWidgetCreateImage(int max, int progress, String action, String item, long start_time){
		WidgetFSScannerSearchInfoConteiner wmsic = new WidgetFSScannerSearchInfoConteiner();
		wmsic.setMax(max);
		wmsic.setProgress(progress);
		wmsic.setAction(action);
		wmsic.setCurrentItem(item);
		wmsic.setTime(System.currentTimeMillis()-start_time);
	
		if (widgetFSScanner==null)
			widgetFSScanner = new WidgetFSScanner(this.getApplicationContext(), 4);
		
		widgetFSScanner.setFlag(4);
		widgetFSScanner.setCreateImageInfo(wmsic);
		widgetFSScanner.update();
	}
	
	private void updateFSScannerWidgetSaveImage(int max, int progress){
		WidgetFSScannerSaveResultInfoConteiner wmsric = new WidgetFSScannerSaveResultInfoConteiner();
		wmsric.setCountTotal(max);
		wmsric.setCountCurrent(progress);
		
		if (widgetFSScanner==null)
			widgetFSScanner = new WidgetFSScanner(this.getApplicationContext(), 5);
		
		widgetFSScanner.setFlag(5);
		widgetFSScanner.setSaveImageInfo(wmsric);
		widgetFSScanner.update();
	}
	
	private void setFSNewTargetTime(){
		
		String period = SCPlib.Settings.readSettingsValue(SETTINGS_FILE, "FSSCANNER_AUTOSTART_PERIOD");
		long AUTOSTART_PERIOD;
		if (period!=null && period.length()>0)
			try {
				AUTOSTART_PERIOD = Long.valueOf(period);
			} catch (Exception e) {
				AUTOSTART_PERIOD = 86400000L;
				e.printStackTrace();
			}
		else
			AUTOSTART_PERIOD = 86400000L;
					
		SCPlib.Settings.writeSettingsValue(SETTINGS_FILE, "FSSCANNER_AUTOSTART_TARGET_TIME", 
				Long.toString(Calendar.getInstance(Locale.getDefault()).getTimeInMillis()+AUTOSTART_PERIOD));
	}
	
	
	// public
	
	public void stopThisService(){
		
		if (pool!=null && pool.size()==0)
			stopSelf();
	}
	
	
	public void setMainActivity(ActivityMain activity){
		mainActivity = activity;
	}
	
	public void showNotification(){
    	
    	mBuilder.setAutoCancel(false);
    	mBuilder.setTicker(getString(R.string.app_name));
    	mBuilder.setSmallIcon(R.drawable.icon_sb_scleanersmall);
    	mBuilder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher));
    	mBuilder.setContentTitle(getString(R.string.app_name));
    	mBuilder.setContentText(getString(R.string.app_version));
        mBuilder.setContentIntent(pendingIntent);
    	
        
        Notification notif = mBuilder.build();
        notif.flags |= Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
        mNotificationManager.notify(78505, notif);
    }
	
    public void setNotificationIconAnimated(boolean val){
    	if (val)
    		mBuilder.setSmallIcon(R.drawable.icon_sb_scleanersmall_animated);
    	else
    		mBuilder.setSmallIcon(R.drawable.icon_sb_scleanersmall);
        mNotificationManager.notify(78505, mBuilder.build());
    }
    
    public int getCleanerMode(){
    	return CLEANER_MODE;
    }
	
    // cleaner get set
    public void setCleanerManager(CleanerManager cm){
		cleanerManager = cm;
	}
    
    public void startCleanerScan(){
		if (threadCleanerSearch!=null){
			if (threadCleanerSearch.ALIVE)
				Toast.makeText(getApplicationContext(), "Search Task already run", Toast.LENGTH_SHORT).show();
			else{
				threadCleanerSearch = new ThreadCleanerSearch();
				threadCleanerSearch.start();
			}					
		}
		else{
			threadCleanerSearch = new ThreadCleanerSearch();
			threadCleanerSearch.start();
		}
	}
    
    public void stopCleanerScan(){
    	if (threadCleanerSearch!=null && threadCleanerSearch.ALIVE)
			threadCleanerSearch.stopSearch();
	}
    
    public void startCleanerSaveResult(ArrayList<GarviVanItemInfo> _files_by_extension, ArrayList<GarviVanItemInfo> _files_by_names, ArrayList<FolderByName> _folders_by_names,
			ArrayList<GarviVanItemInfo> _empty_files, ArrayList<GarviVanItemInfo> _empty_folders, ArrayList<Dublicate> _dublicates, ArrayList<FolderByName> _lostdir, 
			ArrayList<AppDataItem> _app_cache, ArrayList<UserIncludeItem> _includes){ 
    	
		if (threadCleanerSave!=null){
			if (threadCleanerSave.ALIVE)
				Toast.makeText(getApplicationContext(), "Save Task already run", Toast.LENGTH_SHORT).show();
			else{
				threadCleanerSave = new ThreadCleanerSave();
				threadCleanerSave.setDataToSave(_files_by_extension, _files_by_names, _folders_by_names, _empty_files, _empty_folders, _dublicates, _lostdir, _app_cache, _includes);
				threadCleanerSave.start();
			}					
		}
		else{
			threadCleanerSave = new ThreadCleanerSave();
			threadCleanerSave.setDataToSave(_files_by_extension, _files_by_names, _folders_by_names, _empty_files, _empty_folders, _dublicates, _lostdir, _app_cache, _includes);
			threadCleanerSave.start();
		}
	}
    
    public void startCleanerCreateBackup(ArrayList<GarviVanItemInfo> _files_by_extension, ArrayList<GarviVanItemInfo> _files_by_names, ArrayList<FolderByName> _folders_by_names,
			ArrayList<GarviVanItemInfo> _empty_files, ArrayList<GarviVanItemInfo> _empty_folders, ArrayList<Dublicate> _dublicates, ArrayList<FolderByName> _lostdir, 
			ArrayList<AppDataItem> _app_cache, ArrayList<UserIncludeItem> _includes){
    
		if (threadCleanerCreateBackup!=null){
			if (threadCleanerCreateBackup.ALIVE)
				Toast.makeText(getApplicationContext(), "Create Backup Task already run", Toast.LENGTH_SHORT).show();
			else{
				threadCleanerCreateBackup = new ThreadCleanerCreateBackup();
				threadCleanerCreateBackup.setDataToBackup(_files_by_extension, _files_by_names, _folders_by_names, _empty_files, _empty_folders, _dublicates, _lostdir, _app_cache, _includes);
				threadCleanerCreateBackup.start();
			}					
		}
		else{
			threadCleanerCreateBackup = new ThreadCleanerCreateBackup();
			threadCleanerCreateBackup.setDataToBackup(_files_by_extension, _files_by_names, _folders_by_names, _empty_files, _empty_folders, _dublicates, _lostdir, _app_cache, _includes);
			threadCleanerCreateBackup.start();
		}
	}
    
    public void stopCleanerCreateBackup(){
		if (threadCleanerCreateBackup!=null && threadCleanerCreateBackup.ALIVE)
			threadCleanerCreateBackup.cancelBackup();
	}
    	
    
}
