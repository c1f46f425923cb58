/*
 * Runs the app's long file jobs on background threads, one inner Thread subclass per job: cleaner
 * search, result save, backup and delete, backup and recycle restores, top, strange, APK and
 * duplicate searches, and file-system image build, change search and saves. A client binds to get
 * this service object, attaches its manager views through the set*Manager methods and calls the
 * start and stop methods, while intents delivered to onStart start the same jobs and record their
 * action in ACTION. Every job thread adds itself to pool, takes the wake lock and sets its *_MODE
 * in its constructor, runs a polling loop that pushes progress to the attached manager (and, for
 * cleaner and file-system jobs, to the home-screen widgets), and undoes those steps in its onStop.
 * Jobs chain through ACTION: a background clean goes search, save, backup, delete, and a
 * file-system scan goes change search, then change save. The service stops itself only through
 * stopThisService, which acts only when pool is empty.
 */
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
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import ru.garvivan.pro.lib.AppDataItem;
import ru.garvivan.pro.lib.BackupsManager;
import ru.garvivan.pro.lib.BackupsUtil;
import ru.garvivan.pro.lib.CleanerManager;
import ru.garvivan.pro.lib.DBUtil;
import ru.garvivan.pro.lib.Deleter;
import ru.garvivan.pro.lib.Dublicate;
import ru.garvivan.pro.lib.FSScanManager;
import ru.garvivan.pro.lib.FolderByName;
import ru.garvivan.pro.lib.MiscManager;
import ru.garvivan.pro.lib.RecycleManager;
import ru.garvivan.pro.lib.RecycleUtil;
import ru.garvivan.pro.lib.SCPlib;
import ru.garvivan.pro.lib.GarviVanItemInfo;
import ru.garvivan.pro.lib.Searcher;
import ru.garvivan.pro.lib.TopManager;
import ru.garvivan.pro.lib.UserIncludeItem;
import ru.garvivan.pro.lib.WidgetCleaner;
import ru.garvivan.pro.lib.WidgetCleanerCreateBackupInfoConteiner;
import ru.garvivan.pro.lib.WidgetCleanerDeleteInfoConteiner;
import ru.garvivan.pro.lib.WidgetCleanerInfoConteiner;
import ru.garvivan.pro.lib.WidgetCleanerSaveResultInfoConteiner;
import ru.garvivan.pro.lib.WidgetCleanerSearchInfoConteiner;
import ru.garvivan.pro.lib.WidgetFSScanner;
import ru.garvivan.pro.lib.WidgetFSScannerInfoConteiner;
import ru.garvivan.pro.lib.WidgetFSScannerSaveResultInfoConteiner;
import ru.garvivan.pro.lib.WidgetFSScannerSearchInfoConteiner;
import ru.garvivan.pro.lib.WidgetsDBUtil;
import ru.garvivan.pro.lib.Zipper;
import ru.garvivan.pro.scwatcher.SCWDBUtilApkFiles;
import ru.garvivan.pro.scwatcher.SCWDBUtilDublicates;
import ru.garvivan.pro.scwatcher.SCWDBUtilFSScanner;
import ru.garvivan.pro.scwatcher.SCWDBUtilStrangeFiles;
import ru.garvivan.pro.scwatcher.SCWDBUtilTOP;

public class ServiceMain extends Service {
	
    // cleaner mode
    public static final int CLEANER_MODE_SCANSEARCH = 1;
    /**
     * CLEANER_MODE takes these values from the cleaner thread constructors: search writes 1, save
     * 2, create-backup 3 and delete 4, and each of their onStop methods writes -1 back.
     */
    public static final int CLEANER_MODE_SCANSAVERESULT = 2;
    public static final int CLEANER_MODE_CREATEBACKUP = 3;
    public static final int CLEANER_MODE_DELETE = 4;
    
    // backups mode
    public static final int BACKUPS_MODE_BACKUPSINFO = 1;
    /**
     * ThreadBackupsRestore writes 2 into BACKUPS_MODE while it restores and -1 when it finishes.
     */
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
    /**
     * ThreadRecycleRestore writes 2 into RECYCLE_MODE while it restores and -1 when it finishes.
     */
    public static final int RECYCLE_MODE_RECYCLERESTORE = 2;
    public static final int RECYCLE_MODE_RECYCLERESTORERESULT = 3;
    
    // FileSystemSaveScan mode
    public static final int FSSCANNER_MODE_CREATENEWIMAGE = 1;
    /**
     * FSSCANNER_MODE becomes 1 in ThreadFSCreateNewImage, 2 in ThreadFSSaveNewImage, 3 in
     * ThreadFSSearchChanges and 4 in ThreadFSSaveChanges; each resets it to -1 in onStop, so when
     * such jobs overlap the value reflects whichever wrote last.
     */
    public static final int FSSCANNER_MODE_SAVENEWIMAGE = 2;
    public static final int FSSCANNER_MODE_SEARCHCHANGES = 3;
    public static final int FSSCANNER_MODE_SAVECHANGES = 4;
    
    /**
     * Path of the settings file, set in onCreate to the app data directory plus "settings". It is
     * static, and the threads without their own copy (backup and recycle restore, cleaner save,
     * image save) as well as setNewTargetTime and setFSNewTargetTime read it from here.
     */
    private static String SETTINGS_FILE;
    
	/**
	 * Last non-null intent action seen by onStart. Job threads copy it into their own ACTION field
	 * when constructed, and only startCleanerScan clears it first, so a UI-started job of another
	 * kind inherits whatever background action arrived last.
	 */
	private String ACTION;
	/**
	 * Set true in onCreate and re-read from SCPlib.isRunApplication on every onStart; when it is
	 * false the service sends the activation message to the widgets and asks to stop instead of
	 * dispatching the action.
	 */
	private boolean IS_RUN_APPLICATION;
	
	/**
	 * Partial wake lock shared by all jobs; onStart and every thread constructor acquire through
	 * wakupDevice, and every thread onStop and onDestroy release it once through
	 * cancelWakeupDevice.
	 */
	private PowerManager.WakeLock wakeLock;
	/**
	 * One builder shared by the ongoing notification and the per-task completion notifications, so
	 * fields set for one build stay on it for the next.
	 */
	private NotificationCompat.Builder mBuilder;
	/**
	 * Opens ActivityMain when the ongoing notification is tapped.
	 */
	private PendingIntent pendingIntent;
	private NotificationManager mNotificationManager;
	
	/**
	 * Screen-side managers attached by the bound client; any of them may be null when no screen is
	 * showing, so each thread tests for null before every call and several finish paths ask the
	 * service to stop only when the matching manager is null.
	 */
	private FSScanManager fsscanManager;
	private CleanerManager cleanerManager;
	private BackupsManager backupsManager;
	private TopManager topsManager;
	private RecycleManager recycleManager;
	private MiscManager miscManager;
	
	private ActivityMain mainActivity;
	
    /**
     * Static, so one widget updater of each kind is reused across calls; the first update call
     * creates it with its own flag, and every later call sets its flag again before updating.
     */
    private static WidgetCleaner widgetCleaner;
    private static WidgetFSScanner widgetFSScanner;
	
	/**
	 * One handle per job type. A start method creates a new thread only when the handle is null or
	 * its ALIVE flag is false, and the chaining steps (search to save, save to backup or delete,
	 * backup to delete, image and change saves) also replace these handles.
	 */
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
	
	/**
	 * Current phase of each job family, written by the thread constructors and reset to -1 by
	 * their onStop; clients read them through the get*Mode methods.
	 */
	private int CLEANER_MODE;	
	private int BACKUPS_MODE;
	private int TOPS_MODE;
	private int STRANGEFILES_MODE;
	private int DUBLICATES_MODE;
	private int APKFILES_MODE;
	private int RECYCLE_MODE;
	private int FSSCANNER_MODE;
	
	/**
	 * Running-job counter stored as a list: every thread constructor appends one entry through
	 * addToPool and every onStop removes one through removeFromPool, so size() is the number of
	 * jobs started but not yet finished. stopThisService and the switch back to the static
	 * notification icon both wait for size() == 0.
	 */
	private ArrayList<Integer> pool;
	
	// binder
	private ServiceMainBinder mBinder = new ServiceMainBinder();
	/**
	 * Lets a client bound from the same process reach this service object directly and call its
	 * public start, stop and setter methods.
	 */
	public class ServiceMainBinder extends Binder {
		ServiceMain getService() {	            
	        return ServiceMain.this;
	    }
	}
	
	/**
	 * Every bind returns the same binder instance created with the service.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

    /**
     * Prepares shared state before the first start command: the empty pool, the settings path, the
     * ongoing notification and the three cancel receivers. CLEANER_MODE starts at -1 so clients
     * see no cleaner phase until a cleaner thread sets one.
     */
    @Override
	public void onCreate() {
		pool = new ArrayList<Integer>();
		SETTINGS_FILE = getApplicationInfo().dataDir+File.separator+"settings";
    	
		// init notification
		mBuilder = new NotificationCompat.Builder(this);
    	mNotificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
    	// FLAG_UPDATE_CURRENT makes a repeated request for the same activity intent update the
    	// existing PendingIntent instead of creating a new one.
    	pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, ActivityMain.class), PendingIntent.FLAG_UPDATE_CURRENT);
        // The ongoing notification is posted at once, so it is visible for the whole life of the
        // service until onDestroy cancels it.
        showNotification();
        
        IS_RUN_APPLICATION = true;
        
        CLEANER_MODE = -1;
        
		// Each receiver listens for one action string and is unregistered in onDestroy; a
		// broadcast of that string cancels the matching cleaner phase (search, backup or delete).
		registerReceiver(receiverCancelScan, new IntentFilter("STOP_BACKGROUND_SCAN"));
    	registerReceiver(receiverCancelZip, new IntentFilter("STOP_BACKGROUND_ZIP"));
        registerReceiver(receiverCancelDelete, new IntentFilter("STOP_BACKGROUND_CLEAN"));
	}
	
	/**
	 * Handles every start request: takes the wake lock when none is held, re-checks whether the
	 * app may run, and dispatches the intent action to a job. A request with no intent or no
	 * action keeps the previous ACTION and starts nothing, and an unknown action is stored in
	 * ACTION but starts nothing either.
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		// Only a missing or released lock is acquired here; each job thread constructor calls
		// wakupDevice again for its own share.
		if (wakeLock==null || !wakeLock.isHeld())
			wakupDevice();		
		
		IS_RUN_APPLICATION = SCPlib.isRunApplication(getApplicationContext());	
		if (IS_RUN_APPLICATION)
		{
			if (intent!=null){
				String _ACTION = intent.getAction();
	    		if (_ACTION!=null){
						// Stored before dispatching because thread constructors copy ACTION, and
						// the finish steps of search, save, backup and delete read it to pick what
						// follows.
						ACTION = _ACTION;
						Toast.makeText(this.getApplicationContext(), ACTION, Toast.LENGTH_SHORT).show();
						
						// The four cleaner actions all go through init, which starts a search and
						// hands it the action; the search's onStop then starts a save, and the
						// save's onStop decides whether a backup and delete follow.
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
							// The autostart search actions start a single search whose thread
							// copies ACTION, which makes its onStop post a completion
							// notification.
							startTopsSearch();
						}
						else if (ACTION.equals("RUN_BACKGROUND_AUTOSTART_STRANGEFILES_SCAN")){
							startStrangeFilesSearch();
						}
						else if (ACTION.equals("RUN_BACKGROUND_AUTOSTART_DUBLICATES_SCAN")){
							startDublicatesSearch();
						}
						else if (ACTION.equals("RUN_BACKGROUND_AUTOSTART_APKFILES_SCAN")){
							startAPKFilesSearch();
						}
						else if (ACTION.equals("RUN_BACKGROUND_FSSCANNER_SCAN")){
							// Both file-system scan actions start a change search; its onStop
							// starts ThreadFSSaveChanges for either action, and only the autostart
							// action makes that save reschedule the next run.
							startFSScannerSearchChanges();
						}
						else if (ACTION.equals("RUN_BACKGROUND_AUTOSTART_FSSCANNER_SCAN")){
							startFSScannerSearchChanges();
						}
						else if (ACTION.equals("RUN_BACKGROUND_FSSCANNER_CREATEIMAGE")){
							// Builds a new image; for this action the build's onStop starts saving
							// the image without waiting for a screen.
							startFSScannerCreateNewImage();
						}
				}
			}
		}
		else{
			// The service asks to stop, but stopThisService only stops when no job is counted in
			// pool.
			SCPlib.setActivationMessageToAllWidgets(getApplicationContext());
			stopThisService();
		}
	}
	
	/**
	 * Undoes onCreate: unregisters the three cancel receivers, removes the ongoing notification by
	 * its id 78505, broadcasts refresh requests to both widget kinds and releases the wake lock
	 * once.
	 */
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
	
	/**
	 * Ensures a partial wake lock is held so the CPU keeps running with the screen off. A missing
	 * or no longer held lock is replaced by a new one and acquired; a lock that is still held is
	 * acquired once more, and with the default reference counting it then needs one more release
	 * before it lets go.
	 */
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
	
	/**
	 * Releases the wake lock once; any exception from release, such as releasing a lock that is no
	 * longer held, is printed and swallowed so the calling finish path carries on.
	 */
	private void cancelWakeupDevice(){
	    try{
			if (wakeLock != null)
				wakeLock.release();
	    }
	    catch(Exception e){
	        e.printStackTrace();
	    }
	}
	
	/**
	 * Stops a running cleaner search when STOP_BACKGROUND_SCAN arrives; the action test repeats
	 * the filter, and exceptions are printed and ignored so a failed stop cannot crash the
	 * receiver.
	 */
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
    
    /**
     * Cancels a running backup when STOP_BACKGROUND_ZIP arrives, through stopCleanerCreateBackup.
     */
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
    
    /**
     * Cancels a running delete when STOP_BACKGROUND_CLEAN arrives, through stopCleanerDelete.
     */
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
    
	/**
	 * Counts one more running job; every job thread constructor calls it, before run starts.
	 */
	private void addToPool(){
		if (pool!=null)
			pool.add(1);
	}
	
	/**
	 * Removes one running job from the count; nothing happens when the pool is already empty, so
	 * an extra call cannot push the count below zero.
	 */
	private void removeFromPool(){
		if (pool!=null && pool.size()>0)
			pool.remove(pool.size()-1);
	}
	
	/**
	 * Starts a cleaner search for a background action. startCleanerScan clears ACTION, so the new
	 * thread is constructed with a null action; this method restores the saved action on the
	 * service and writes it into the search thread so that thread's onStop starts the save. When a
	 * search is already running no new thread is made, and the running one receives the action
	 * instead.
	 */
	private void init(){
		String _ACTION = ACTION;
		startCleanerScan();
		ACTION = _ACTION;
		threadCleanerSearch.ACTION = _ACTION;
	}
	
	/**
	 * Broadcasts the two widget refresh actions, cleaner info first and file-system scanner info
	 * second.
	 */
	private void updateWidgets(){
	    Intent intent;
	    
	    intent = new Intent("INTENT_SCP_ACTION_UPDATEWIDGET_CLEANER_INFO");
		sendBroadcast(intent);
		
		intent = new Intent("INTENT_SCP_ACTION_UPDATEWIDGET_FSSCANNER_INFO");
		sendBroadcast(intent);
	}
	
	/**
	 * Reschedules the next cleaner autostart: AUTOSTART_PERIOD is read in milliseconds, falling
	 * back to 86400000 (24 hours) when missing, empty or not a number, and now plus that period is
	 * written as AUTOSTART_TARGET_TIME. For example, with no stored period and a clock of
	 * 1,000,000 ms the stored target is 87,400,000.
	 */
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
	
	/**
	 * Packs search progress into a container, with the elapsed time as now minus start_time, and
	 * pushes it to the shared cleaner widget. For example a search started at 5,000 ms and updated
	 * at 12,000 ms reports 7,000.
	 */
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
		
		// The flag is set on every call because the same widget object also serves the save,
		// backup and delete updates, which each set their own flag before updating.
		widgetCleaner.setFlag(2);
		widgetCleaner.setSearchInfo(wmsic);
		widgetCleaner.update();
	}
	
	/**
	 * Save-phase update under flag 3 carrying only the total and current record counts; this phase
	 * reports no elapsed time or current item.
	 */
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
	
	/**
	 * Backup-phase update under flag 4, built the same way as the search update minus the found
	 * size.
	 */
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
	
	/**
	 * Delete-phase update under flag 5, built the same way as the backup update.
	 */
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
		// File-system scanner counterparts of the cleaner updates: search uses flag 2, save-result
		// 3, create-image 4 and save-image 5 on the shared static widgetFSScanner, which the first
		// caller creates with its own flag.
		WidgetFSScannerSearchInfoConteiner wfssic = new WidgetFSScannerSearchInfoConteiner();
		wfssic.setMax(max);
		wfssic.setProgress(progress);
		wfssic.setAction(action);
		wfssic.setCurrentItem(item);
		wfssic.setTime(System.currentTimeMillis()-start_time);
	
		if (widgetFSScanner==null)
			widgetFSScanner = new WidgetFSScanner(this.getApplicationContext(), 2);
		
		widgetFSScanner.setFlag(2);
		widgetFSScanner.setSearchInfo(wfssic);
		widgetFSScanner.update();
	}
	
	private void updateFSScannerWidgetSaveResult(int max, int progress){
		WidgetFSScannerSaveResultInfoConteiner wfssric = new WidgetFSScannerSaveResultInfoConteiner();
		wfssric.setCountTotal(max);
		wfssric.setCountCurrent(progress);
		
		if (widgetFSScanner==null)
			widgetFSScanner = new WidgetFSScanner(this.getApplicationContext(), 3);
		
		widgetFSScanner.setFlag(3);
		widgetFSScanner.setSaveResultInfo(wfssric);
		widgetFSScanner.update();
	}
	
	/**
	 * The create-image update reuses the search container type but stores it through
	 * setCreateImageInfo under flag 4.
	 */
	private void updateFSScannerWidgetCreateImage(int max, int progress, String action, String item, long start_time){
		WidgetFSScannerSearchInfoConteiner wfssic = new WidgetFSScannerSearchInfoConteiner();
		wfssic.setMax(max);
		wfssic.setProgress(progress);
		wfssic.setAction(action);
		wfssic.setCurrentItem(item);
		wfssic.setTime(System.currentTimeMillis()-start_time);
	
		if (widgetFSScanner==null)
			widgetFSScanner = new WidgetFSScanner(this.getApplicationContext(), 4);
		
		widgetFSScanner.setFlag(4);
		widgetFSScanner.setCreateImageInfo(wfssic);
		widgetFSScanner.update();
	}
	
	private void updateFSScannerWidgetSaveImage(int max, int progress){
		WidgetFSScannerSaveResultInfoConteiner wfssric = new WidgetFSScannerSaveResultInfoConteiner();
		wfssric.setCountTotal(max);
		wfssric.setCountCurrent(progress);
		
		if (widgetFSScanner==null)
			widgetFSScanner = new WidgetFSScanner(this.getApplicationContext(), 5);
		
		widgetFSScanner.setFlag(5);
		widgetFSScanner.setSaveImageInfo(wfssric);
		widgetFSScanner.update();
	}
	
	/**
	 * Same rescheduling as setNewTargetTime but with the FSSCANNER_AUTOSTART_PERIOD and
	 * FSSCANNER_AUTOSTART_TARGET_TIME keys; the fallback period is again 86400000 ms.
	 */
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
		
		// Stops the service only when no job is counted; with a job still running the call does
		// nothing. That is why every finish path calls removeFromPool before it reaches this
		// method, and a null pool leaves the service running.
		if (pool!=null && pool.size()==0)
			stopSelf();
	}
	
	
	public void setMainActivity(ActivityMain activity){
		mainActivity = activity;
	}
	
	/**
	 * Builds the ongoing notification with id 78505. FLAG_NO_CLEAR and FLAG_ONGOING_EVENT keep it
	 * from being cleared by the user, and setAutoCancel(false) keeps a tap from removing it; every
	 * field is set again here because the per-task notifications change the shared builder.
	 */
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
	
    /**
     * Swaps the small icon between the animated and the static drawable and reposts id 78505 from
     * the shared builder as it stands. Threads switch it on at the start of run and off in onStop
     * once the pool is empty.
     */
    public void setNotificationIconAnimated(boolean val){
    	if (val)
    		mBuilder.setSmallIcon(R.drawable.icon_sb_scleanersmall_animated);
    	else
    		mBuilder.setSmallIcon(R.drawable.icon_sb_scleanersmall);
        mNotificationManager.notify(78505, mBuilder.build());
    }
    
    /**
     * Returns the running cleaner phase, 1 to 4, or -1 when no cleaner thread holds the mode.
     */
    public int getCleanerMode(){
    	return CLEANER_MODE;
    }
	
    // cleaner get set
    public void setCleanerManager(CleanerManager cm){
		// Threads read cleanerManager every time they report, so attaching or detaching (null)
		// takes effect at the next poll of a running job.
		cleanerManager = cm;
	}
    
    /**
     * Starts a cleaner search unless one is alive, in which case only a toast appears. ACTION is
     * cleared first because the thread copies ACTION at construction, so a UI-started search
     * finishes without starting a save; init restores the action for background runs.
     */
    public void startCleanerScan(){
		ACTION = null;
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
    
    /**
     * Stops the search by clearing its ALIVE flag and stopping its searcher; the thread's onStop
     * then skips the screen callback and the chained save.
     */
    public void stopCleanerScan(){
    	if (threadCleanerSearch!=null && threadCleanerSearch.ALIVE)
			threadCleanerSearch.stopSearch();
	}
    
    /**
     * Starts saving a search result unless a save is alive; the lists are handed over by reference
     * and must all be non-null. The new thread copies the current service ACTION, which decides in
     * its onStop whether a backup and delete follow.
     */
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
    
    /**
     * Starts a backup of the given lists unless one is alive; any list passed as null is loaded
     * from the cleaner database inside the thread's run.
     */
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
    
    /**
     * Cancels a running backup; the thread's onStop then neither counts the backup nor starts the
     * delete.
     */
    public void stopCleanerCreateBackup(){
		if (threadCleanerCreateBackup!=null && threadCleanerCreateBackup.ALIVE)
			threadCleanerCreateBackup.cancelBackup();
	}
    	
    
	// =====================================================================================================================
	// Running threads methods ...
	// =====================================================================================================================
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
		// Starts deleting the given lists unless a delete is alive; null lists are loaded from the
		// cleaner database in the thread's run, and the screen that gets notified is the
		// cleanerManager field.
		if( threadCleanerDelete != null && threadCleanerDelete.ALIVE){
			Toast.makeText(getApplicationContext(), "Delete Task already run", Toast.LENGTH_SHORT).show();
		} else {
			threadCleanerDelete = new ThreadCleanerDelete();
			threadCleanerDelete.setDataToDelete(_files_by_extension, _files_by_names, _folders_by_names,
					_empty_files, _empty_folders, _dublicates, _lostdir, _app_cache, _includes);
			threadCleanerDelete.start();
		}
	}
	/**
	 * Cancels a running delete; the deleter is stopped, and when the cancel arrives before run
	 * starts the deleter the deletion and the table clearing inside run are skipped.
	 */
	public void stopCleanerDelete(){
		if( threadCleanerDelete != null && threadCleanerDelete.ALIVE ){
			threadCleanerDelete.cancelDelete();
		}
	}



	public int getBackupsMode(){ return BACKUPS_MODE; }
	public void setBackupsManager(BackupsManager bm){
		backupsManager = bm;
	}
	/**
	 * Starts restoring the named backups unless a restore is alive; the list is read once when run
	 * begins.
	 */
	public void startBackupsRestore(ArrayList<String> backups){
		if( threadBackupsRestore != null && threadBackupsRestore.ALIVE ){
			Toast.makeText(getApplicationContext(), "Backups Restore Task already run", Toast.LENGTH_SHORT).show();
		} else {
			threadBackupsRestore = new ThreadBackupsRestore();
			threadBackupsRestore.setBackupsToRestopre(backups);
			threadBackupsRestore.start();
		}
	}
	/**
	 * Cancels a running restore by setting its CANCEL flag and stopping the restore helper if it
	 * exists.
	 */
	public void stopBackupsRestore(){
		if( threadBackupsRestore != null && threadBackupsRestore.ALIVE ){
			threadBackupsRestore.cancelRestore();
		}
	}
	public int getRecycleMode(){ return RECYCLE_MODE; }
	public void setRecycleManager(RecycleManager rm){
		recycleManager = rm;
	}
	/**
	 * Starts restoring the given recycle-bin items unless a restore is alive; the already-running
	 * toast uses the same text as the backups restore.
	 */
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
	public int getTopsMode(){ return TOPS_MODE; }
	public void setTopsManager(TopManager tm){
		topsManager = tm;
	}
	/**
	 * Starts a top-files search unless one is alive; onStart uses this for the tops autostart
	 * action too.
	 */
	public void startTopsSearch(){
		if( threadTopsSearch != null && threadTopsSearch.ALIVE ){
			Toast.makeText(getApplicationContext(), "Search Tops Task already run", Toast.LENGTH_SHORT).show();
		} else {
			threadTopsSearch = new ThreadTopsSearch();
			threadTopsSearch.start();
		}
	}


	public void setMiscManager(MiscManager mm){
		miscManager = mm;
	}

	public int getStrangeFilesMode(){ return STRANGEFILES_MODE; }

	/**
	 * Starts a strange-files search unless one is alive; onStart uses this for the matching
	 * autostart action too.
	 */
	public void startStrangeFilesSearch(){
		if( threadStrangeFilesSearch != null && threadStrangeFilesSearch.ALIVE ){
			Toast.makeText(getApplicationContext(), "Search Strange Files Task already run", Toast.LENGTH_SHORT).show();
		} else {
			threadStrangeFilesSearch = new ThreadStrangeFilesSearch();
			threadStrangeFilesSearch.start();
		}
	}

	public int getAPKFilesMode(){ return APKFILES_MODE; }

	/**
	 * Starts an APK-file search unless one is alive; onStart uses this for the matching autostart
	 * action too.
	 */
	public void startAPKFilesSearch(){
		if( threadAPKFilesSearch != null && threadAPKFilesSearch.ALIVE ){
			Toast.makeText(getApplicationContext(), "Search APK Files Task already run", Toast.LENGTH_SHORT).show();
		} else {
			threadAPKFilesSearch = new ThreadAPKFilesSearch();
			threadAPKFilesSearch.start();
		}
	}

	public int getDublicatesMode(){ return DUBLICATES_MODE; }
	/**
	 * Starts a duplicate search unless one is alive; onStart uses this for the matching autostart
	 * action too.
	 */
	public void startDublicatesSearch(){
		if( threadDublicatesSearch != null && threadDublicatesSearch.ALIVE ){
			Toast.makeText(getApplicationContext(), "Search Dublicates Task already run", Toast.LENGTH_SHORT).show();
		} else {
			threadDublicatesSearch = new ThreadDublicatesSearch();
			threadDublicatesSearch.start();
		}
	}



	public int getFSScannerMode(){ return FSSCANNER_MODE; }
	public void setFSScannerManager(FSScanManager cm){
		fsscanManager = cm;
	}

	/**
	 * Starts building a new file-system image unless one is alive; the build's onStop saves it
	 * automatically only for the create-image background action.
	 */
	public void startFSScannerCreateNewImage(){
		if( threadFSCreateNewImage != null && threadFSCreateNewImage.ALIVE ){
			Toast.makeText(getApplicationContext(), "Create new image Task already run", Toast.LENGTH_SHORT).show();
		} else {
			threadFSCreateNewImage = new ThreadFSCreateNewImage();
			threadFSCreateNewImage.start();
		}
	}
	/**
	 * Stops the image build; the thread then skips its finish callback and the chained save.
	 */
	public void stopFSScannerCreateNewImage(){
		if( threadFSCreateNewImage != null && threadFSCreateNewImage.ALIVE ){
			threadFSCreateNewImage.stopSearch();
		}
	}
	/**
	 * Saves the given files and folders as the new image unless an image save is alive; both lists
	 * must be non-null.
	 */
	public void startFSScannerSaveNewImage(ArrayList<GarviVanItemInfo> _all_files, ArrayList<GarviVanItemInfo> _all_folders){
		if( threadFSSaveNewImage != null && threadFSSaveNewImage.ALIVE ){
			Toast.makeText(getApplicationContext(), "Save Task already run", Toast.LENGTH_SHORT).show();
		} else {
			threadFSSaveNewImage = new ThreadFSSaveNewImage();
			threadFSSaveNewImage.setDataToSave(_all_files, _all_folders);
			threadFSSaveNewImage.start();
		}
	}

	/**
	 * Starts comparing the disk with the saved image unless a comparison is alive.
	 */
	public void startFSScannerSearchChanges(){
		if( threadFSSearchChanges != null && threadFSSearchChanges.ALIVE ){
			Toast.makeText(getApplicationContext(), "Search changes Task already run", Toast.LENGTH_SHORT).show();
		} else {
			threadFSSearchChanges = new ThreadFSSearchChanges();
			threadFSSearchChanges.start();
		}
	}
	/**
	 * Stops the comparison; the thread then skips its finish callback and the chained change save.
	 */
	public void stopFSScannerSearchChanges(){
		if( threadFSSearchChanges != null && threadFSSearchChanges.ALIVE ){
			threadFSSearchChanges.stopSearch();
		}
	}
	/**
	 * Saves the new, changed and deleted lists unless a change save is alive; all three must be
	 * non-null.
	 */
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
	// Start threads classes ...
	// =====================================================================================================================
	private class ThreadAPKFilesSearch extends Thread {
		/**
		 * APK-file search job: scans the configured search paths for APK files, replaces the
		 * stored APK table with the result and reports progress to the misc manager. The action
		 * copied here from the service decides whether a completion notification is posted.
		 */
		private String ACTION = ServiceMain.this.ACTION;
		/**
		 * True from construction until stopSearch or onStop; the watcher loop runs while it is
		 * true, and onStop uses it to tell a search that finished from one that was stopped.
		 */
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

		/**
		 * Registers the job before run starts (pool entry, wake lock, APKFILES_MODE 1), so clients
		 * see the mode as soon as the thread is made. The watcher starts here and polls every 300
		 * ms; until the searcher exists and is alive it shows the str067 action text instead of
		 * progress.
		 */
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
						// The 300 ms pause sets the refresh rate; the loop ends at the first pass
						// after ALIVE becomes false.
						try {Thread.sleep(300);} catch (InterruptedException e) { e.printStackTrace(); }
					}
				}
			});
			thWatcher.start();
		}


		/**
		 * Each flag accepts "1" as on and any other integer as off; a missing, empty or unparsable
		 * value uses the default: USE_EXCEPTIONS on, ROOT_MODE off, LOG on. For example "0" turns
		 * logging off, while "yes" fails to parse and leaves LOG on. The configured search paths
		 * are appended to SEARCH_PATHS.
		 */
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

		/**
		 * Posts an auto-cancelling notification with its own id 78508 that opens ActivityMain with
		 * the APP_SHOW_MISC action. It changes the shared builder, so later reposts of the ongoing
		 * notification start from these fields.
		 */
		private void showApkFilesNotification(){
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



		/**
		 * Marks the job stopped and stops the searcher. run still goes on past searcher.start and
		 * stores whatever results it gets, but onStop then skips the notification and the manager
		 * callback.
		 */
		public void stopSearch(){
			ALIVE = false;
			if( searcher != null )
				searcher.stop();
		}
		/**
		 * Reads settings on this thread, runs the searcher with APK search switched on, records
		 * LASTSEARCH_DATE_APKFILES, and replaces the APK table: clear first, then one insert per
		 * found file. onStop ends every run that returns normally.
		 */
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
		/**
		 * Undoes the constructor's registration first (pool, mode, wake lock), then turns the icon
		 * static when no job is left. Only a search that was not stopped reports: the autostart
		 * action posts the notification, and the misc manager gets a full bar and the finish
		 * callback; with no manager the service is asked to stop.
		 */
		private void onStop(){
			removeFromPool();
			APKFILES_MODE = -1;
			cancelWakeupDevice();
			if( pool != null && pool.size() == 0 )
				setNotificationIconAnimated(false);
			if( ALIVE ){
				ALIVE = false;
				if( ACTION != null && ACTION.equals("RUN_BACKGROUND_AUTOSTART_APKFILES_SCAN") ){
					showApkFilesNotification();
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


	/**
	 * Backup restore job: feeds the chosen backup names to BackupsUtil, restores them unless
	 * canceled, and hands the items that failed to the backups manager. CANCEL is separate from
	 * ALIVE: it makes the UI loop stop the helper and leave, while ALIVE is cleared only in
	 * onStop.
	 */
	private class ThreadBackupsRestore extends Thread {
		private boolean ALIVE;
		private boolean CANCEL;
		private boolean ROOT_MODE;
		private ArrayList<String> backups;
		private ArrayList<GarviVanItemInfo> bad_items;
		private Thread thUIupdater;
		private BackupsUtil backupsUtil;
		private long TIME_START;


		/**
		 * BACKUPS_MODE becomes 2 before run so clients see a restore in progress; the UI loop
		 * starts at once and waits for the helper that run creates.
		 */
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
							// Progress is shown only while the helper reports alive; before run
							// creates it the loop just sleeps 200 ms and tries again.
							if (backupsUtil != null && backupsUtil.isAlive()) {
								int total = backupsUtil.getMaxProgress();
								int progress = backupsUtil.getCurrentProgress();
								String path = backupsUtil.getCurrentItemPath();
								String action = backupsUtil.getCurrentAction();
								if (backupsManager != null) {
									backupsManager.setViewMode(BackupsManager.VIEWMODE_BACKUPSRESTORE);
									backupsManager.setRestoreProgress(total, progress);
									backupsManager.setRestoreProgressbarText(SCPlib.getPercents(total, progress) + " %");
									if (path != null)
										backupsManager.setRestoreCurrentItem(path);
									if (action != null)
										backupsManager.setRestoreCurrentAction(action);
									// Counts are shown as current and "/total", e.g. "3" and "/10"
									// for the third of ten items.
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
							// Cancel path: stop the helper, which does not exist yet if the cancel
							// came before run created it, then leave the loop.
							if (backupsUtil != null)
								backupsUtil.stopRestore();
							break;
						}
					}
				}
			});
			thUIupdater.start();
		}
		/**
		 * Must be called before start, since run reads the list once; a null list restores
		 * nothing.
		 */
		public void setBackupsToRestopre(ArrayList<String> list){
			backups = list;
		}
		/**
		 * Sets CANCEL and stops the helper if it exists; a cancel that arrives before run reaches
		 * restoreBackups skips the restore entirely.
		 */
		public void cancelRestore(){
			CANCEL = true;
			if( backupsUtil != null ){
				backupsUtil.stopRestore();
			}
		}


		/**
		 * Reads only ROOT_MODE from the service-wide settings file; "1" turns it on, any other
		 * integer or a parse failure leaves it off.
		 */
		private void readSettings(){
			String root_mode = SCPlib.Settings.readSettingsValue(SETTINGS_FILE, "ROOT_MODE");
			if( root_mode != null && root_mode.length() > 0 ){
				try {
					int int_val = Integer.valueOf(root_mode).intValue();
					if( int_val == 1 ){ ROOT_MODE = true; } else { ROOT_MODE = false; }
				} catch(Exception ex){ ex.printStackTrace(); ROOT_MODE = false; }
			} else { ROOT_MODE = false; }
		}

		/**
		 * Restore order: settings, helper with root mode, queue every backup, then restore unless
		 * canceled. bad_items keeps its empty initial list when canceled, so the manager always
		 * receives a non-null list.
		 */
		@Override
		public void run() {
			setNotificationIconAnimated(true);
			readSettings();
			backupsUtil = new BackupsUtil(getApplicationContext());
			backupsUtil.setRootMode(ROOT_MODE);
			if( backups != null ){
				for(int i=0; i<backups.size(); i++)
					backupsUtil.addBackupToRestore(backups.get(i));
			}
			if( !CANCEL ) {
				backupsUtil.restoreBackups();
				bad_items = backupsUtil.getBadItems();
			}
			onStop();
		}
		/**
		 * ALIVE is cleared only here, so on the first call an attached backups manager is always
		 * told, with the failed items, that the restore is over.
		 */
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
	
	
	/**
	 * Backup step of the cleaner: zips every file the delete step would remove, with the backup
	 * path and name from settings. When no cleaner screen is attached its onStop starts the delete
	 * itself, so an unattended clean can run search, save, backup and delete with no user input.
	 */
	private class ThreadCleanerCreateBackup extends Thread{
		/**
		 * ThreadCleanerSave.startCreateBackup overwrites this with the save's own action, so the
		 * action travels along the chain to the delete.
		 */
		private String ACTION = ServiceMain.this.ACTION;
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
		
		/**
		 * Sets CLEANER_MODE 3, takes the wake lock and shows the backup's starting state with zero
		 * progress on the screen and the widget before run starts.
		 */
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
		/**
		 * Stores the lists by reference; any null entry is later replaced by the matching table
		 * from the cleaner database.
		 */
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
		/**
		 * Sets CANCEL and stops the zipper if run has created it; the UI loop also stops the
		 * zipper when it sees CANCEL.
		 */
		public void cancelBackup(){
			CANCEL = true;
			if(zipper != null){
				zipper.stop();
			}
		}
		/**
		 * Defaults: USE_ONE_BACKUP on, ROOT_MODE off, LOG on, each switched on by "1" and off by
		 * any other integer. BACKUP_PATH and BACKUP_NAME go to the zipper exactly as stored,
		 * including null when the key is missing.
		 */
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
		/**
		 * Configures the zipper, fills null lists from the database, queues the files, starts the
		 * UI loop and then the zipper, and finishes in onStop.
		 */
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
    		
    		// Queue order: files by extension, files by name, the files inside name-matched
    		// folders (their sub-folders are not queued), empty files, the copy of each duplicate
    		// pair rather than its original, lostdir files, user includes and app cache files.
    		// empty_folders is not queued.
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
				// A user include that is a file is queued itself; a folder include contributes the
				// files collected inside it.
				if(sii.isFile()){
					zipper.addItem(sii);
				}else{
					ArrayList<GarviVanItemInfo> files = includes.get(i).getIncludeFiles();
					zipper.addItems(files);
				}
			}
    		// Both the internal and the external cache files of each app are queued.
    		for(int i = 0; i < app_cache.size(); i++){
    			AppDataItem adi = app_cache.get(i);
    			ArrayList<GarviVanItemInfo> inner_files = adi.getInnerCacheFiles();
    			ArrayList<GarviVanItemInfo> external_files = adi.getExternalCacheFiles();
    			zipper.addItems(inner_files);
    			zipper.addItems(external_files);
    		}
    		
    		// Made here rather than in the constructor because it reads the zipper, which exists
    		// only from this point on; it polls every 300 ms while ALIVE and stops the zipper once
    		// CANCEL is set.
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
		    						cleanerManager.setViewMode(CleanerManager.VIEWMODE_CREATEBACKUP);
		    						cleanerManager.setCreateBackupProgress(total, progress);
		    						cleanerManager.setCreateBackupProgressbarText(SCPlib.getPercents(total, progress)+" %");
		    						if(path != null){
			    						cleanerManager.setCreateBackupCurrentItem(path);
		    						}
		    						cleanerManager.setCreateBackupCountCurrent(Integer.toString(progress));
		    						cleanerManager.setCreateBackupCountTotal("/"+Integer.toString(total));
		    						cleanerManager.setCreateBackupTime(SCPlib.getTimeString((System.currentTimeMillis() - TIME_START)));
	    						}
	    						// The widget is updated even with no cleaner screen, so a
	    						// background backup still shows progress on the home screen.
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
    		// Starting state shown before the zipper reports any progress, with str129 as both the
    		// manager action and the widget item.
    		updateCleanerWidgetCreateBackup(0, 0, getString(R.string.str209), getString(R.string.str129), TIME_START);
    		// The UI loop starts before the zipper so progress can be polled while zipping goes
    		// on.
    		thUIupdater.start();
    		zipper.start();
    		onStop();
		}
		/**
		 * Clears ALIVE to end the UI loop, releases the job registration, then branches on CANCEL.
		 * A finished backup raises the stored backup count by one (4 becomes 5) and refreshes the
		 * backups screen; then either the cleaner screen decides what follows or, with no screen,
		 * the delete thread starts with the same lists and action.
		 */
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
    			WidgetsDBUtil wdb_util = new WidgetsDBUtil(getApplicationContext());
				WidgetCleanerInfoConteiner wmic = wdb_util.getCleanerInfo();
				wmic.setBackupsCount(wmic.getBackupsCount()+1);
				wdb_util.writeCleanerInfo(wmic);
				wdb_util.close();
				if(backupsManager != null){
					backupsManager.updateBackupsInfo();
				}
    			//let user know about creation func finished
        		if(cleanerManager != null){
        			cleanerManager.onFinishedCreateBackup(files_by_extension, files_by_names, folders_by_names, empty_files, empty_folders, dublicates, lostdir, app_cache, includes);
        		}else{
        		//start delete process
        		threadCleanerDelete = new ThreadCleanerDelete();
        		// Passing the action lets the delete's onStop reschedule an autostart clean.
        		threadCleanerDelete.ACTION = ACTION;
        		threadCleanerDelete.setDataToDelete(files_by_extension, files_by_names, folders_by_names, empty_files, empty_folders, dublicates, lostdir, app_cache, includes);
        		threadCleanerDelete.start();
        		}
    		}else{
    			//stop service if UI is dead and cleaner run in background
        		if(cleanerManager == null){
        			// A canceled backup with no screen attached ends the service when no other job
        			// is counted.
        			stopThisService();
        		}
    		}
		}
	}
	
	
	/**
	 * Delete step of the cleaner: removes the listed items through Deleter with the delete options
	 * from settings, records the totals, clears the stored search result, and refreshes the
	 * recycle bin and cleaner widget info.
	 */
	private class ThreadCleanerDelete extends Thread{
		private String ACTION = ServiceMain.this.ACTION;
		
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

		/**
		 * CLEANER_MODE becomes 4 and the UI loop starts at once; it shows progress only while the
		 * deleter made in run is alive. bad_items starts empty so onFinishedDelete never receives
		 * null.
		 */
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
									cleanerManager.setViewMode(CleanerManager.VIEWMODE_DELETE);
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
								
								// The widget follows the deleter even with no screen, so a
								// background clean shows its progress on the home screen.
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
		
		/**
		 * Stores the lists by reference; null entries are loaded from the cleaner database in run.
		 */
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
		
		/**
		 * Sets CANCEL and stops the deleter; if run has not yet reached deleter.start, the
		 * deletion and the table clearing inside run are skipped.
		 */
		public void cancelDelete(){
			CANCEL = true;
			if ( deleter != null ){
				deleter.stop();
			}
		}
		
		/**
		 * Reads six flags, each "1" for on and any other integer for off. On a missing or
		 * unparsable value the emulation, recycle, only-files and root options default to off,
		 * while keeping parent folders and logging default to on. SETTINGS_FILE is set here, and
		 * onStop writes the LAST_DELETE values to it.
		 */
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

		/**
		 * The deleter is made and configured before the lists are loaded; null lists come from the
		 * cleaner database tables that the save step writes.
		 */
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
			
			// Deletion runs only when not canceled; afterwards every cleaner result table is
			// emptied, the same set onStop empties again.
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
		
		/**
		 * Runs on both the finished and the canceled path. It releases the job registration,
		 * reschedules an autostart clean, reads the totals from the deleter (run always makes it
		 * before calling here), and records LAST_DELETE_DATE, size, files and folders. The cleaner
		 * tables are emptied here even after a cancel.
		 */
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
			
			// Recalculates the recycle bin so the widget shows its size and counts after items may
			// have been moved there.
			RecycleUtil rm = new RecycleUtil(getApplicationContext());
			rm.calculateInfo();
			
			WidgetsDBUtil wdb_util = new WidgetsDBUtil(getApplicationContext());
			
			WidgetCleanerInfoConteiner wmic = wdb_util.getCleanerInfo();
			wmic.setLastCleanDate(CURRENT_DATE);
			// -1 replaces the last-search size and counts so the widget no longer shows the old
			// search, while the last clean date becomes CURRENT_DATE.
			wmic.setLastSearchSize(-1L);
			wmic.setLastSearchFilesCount(-1);
			wmic.setLastSearchFoldersCount(-1);
			wmic.setRecycleSize(rm.getSize());
			wmic.setRecycleFilesCount(rm.getFilesCount());
			wmic.setRecycleFoldersCount(rm.getFoldersCount());
			wdb_util.writeCleanerInfo(wmic);
					
			updateWidgets();
			
			if ( recycleManager != null )
				recycleManager.updateRecycleInfo();
			
			// With a screen attached the lists and failed items go to onFinishedDelete; without
			// one the service is asked to stop, on the canceled path as well.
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
	
	
	/**
	 * Save step of the cleaner: writes a search result into the cleaner database tables, counting
	 * PROGRESS against TOTAL_RECORDS and summing TRASH_SIZE, then picks the next step from ACTION.
	 */
	private class ThreadCleanerSave extends Thread {
		private String ACTION = ServiceMain.this.ACTION;
		
		private ArrayList<GarviVanItemInfo> files_by_extension;
		private ArrayList<GarviVanItemInfo> files_by_names;
		private ArrayList<FolderByName>		folders_by_names;
		private ArrayList<GarviVanItemInfo> empty_files;
		private ArrayList<GarviVanItemInfo> empty_folders;
		private ArrayList<Dublicate>		dublicates;
		private ArrayList<FolderByName>		lostdir;
		private ArrayList<AppDataItem>		app_cache;
		private ArrayList<UserIncludeItem>	includes;
		/**
		 * PROGRESS and TOTAL_RECORDS are written by run and read by the updater every 300 ms;
		 * TRASH_SIZE sums the sizes of saved files and decides whether an autostart clean goes on.
		 */
		private int PROGRESS, TOTAL_RECORDS;
		private long TRASH_SIZE;
		private boolean ALIVE;
		private Thread thUpdater;
		/**
		 * Eight frames that the updater cycles through to animate the save icon.
		 */
		private int animation_drawables[];
		
		/**
		 * CLEANER_MODE becomes 2, the widget shows 0 of 0, and the updater starts before any data
		 * is set.
		 */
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
				// The index wraps from 8 back to 0 at the top of each pass, so the frames go 0 to
				// 7 over and over while ALIVE.
				int CURRENT_INDEX=0;
				public void run() {
					while(ALIVE) {
						if(CURRENT_INDEX>7) CURRENT_INDEX=0;
						try {	
							if(cleanerManager!=null) {
								cleanerManager.setViewMode(CleanerManager.VIEWMODE_SCANSAVERESULT);
								cleanerManager.setScanSaveResultImageIcon(animation_drawables[CURRENT_INDEX]);
								cleanerManager.setScanSaveResultProgress(TOTAL_RECORDS, PROGRESS);
								cleanerManager.setScanSaveResultProgressbarText(new StringBuilder().append(SCPlib.getPercents(TOTAL_RECORDS, PROGRESS)).append(" %").toString());
								cleanerManager.setScanSaveResultCountCurrent(Integer.toString(PROGRESS));
							}
							// The widget is refreshed on every pass even when no screen is
							// attached.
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
		
		/**
		 * Must be called before start: run reads the size of every list, so none of them may be
		 * null.
		 */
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
		
		/**
		 * Toasts must be shown from the main looper, and startBackup runs on this worker thread,
		 * so the toast is posted to a main-thread Handler.
		 */
		private void showToastOnMainThread(final String text) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
				}
			});
		}
		
		/**
		 * Entry to the backup-and-delete part of a clean. CREATE_BACKUP is on unless stored as
		 * another integer; when it is off the delete starts directly. Otherwise the backup folder,
		 * from BACKUP_PATH or a fixed Backups folder under external storage, must exist or be
		 * created before startCreateBackup; failing to create it shows str289 and asks the service
		 * to stop.
		 */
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
				// Only a missing key falls back to the default folder; an empty stored path is
				// used as it is.
				if(BACKUP_FOLDER==null) {
					BACKUP_FOLDER=new StringBuilder().append(Environment.getExternalStorageDirectory().getPath()).append(File.separator).append("GarviVan Pro").append(File.separator).append("Backups").toString();
				}
				File f = new File(BACKUP_FOLDER);
				if(f.exists()==true) {
					boolean can=checkFreeSpace(f.getPath());
					if(can) startCreateBackup();
					else {
						showToastOnMainThread(getString(R.string.str288));
						stopThisService();
					}
				} else {
					if(f.mkdirs()) {
						boolean can=checkFreeSpace(f.getPath());
						if(can) startCreateBackup();
						else {
							showToastOnMainThread(getString(R.string.str288));
							stopThisService();
						}
					} else {
						showToastOnMainThread(getString(R.string.str289));
						stopThisService();
					}
				}
			} else {
				startDelete();
			}
		}
		
		/**
		 * Starts the backup thread only when none is alive, handing it this save's action and
		 * lists so the chain continues to the delete.
		 */
		private void startCreateBackup() {
			if(threadCleanerCreateBackup==null || (threadCleanerCreateBackup!=null && threadCleanerCreateBackup.ALIVE==false)) {
				threadCleanerCreateBackup = new ThreadCleanerCreateBackup();
				threadCleanerCreateBackup.ACTION = ACTION;
				threadCleanerCreateBackup.setDataToBackup(files_by_extension, files_by_names, folders_by_names, empty_files, empty_folders, dublicates, lostdir, app_cache, includes);
				threadCleanerCreateBackup.start();
			}
		}
		
		/**
		 * Same guard for the delete thread, which is reached here only when backups are switched
		 * off.
		 */
		private void startDelete() {
			if(threadCleanerDelete==null || (threadCleanerDelete!=null && threadCleanerDelete.ALIVE==false)) {
				threadCleanerDelete = new ThreadCleanerDelete();
				threadCleanerDelete.ACTION = ACTION;
				threadCleanerDelete.setDataToDelete(files_by_extension, files_by_names, folders_by_names, empty_files, empty_folders, dublicates, lostdir, app_cache, includes);
				threadCleanerDelete.start();
			}
		}
		
		/**
		 * First totals every record the loops below count, then empties the cleaner tables and
		 * writes the lists. For example 3 files by extension and one name-matched folder holding 2
		 * files and 1 sub-folder, with every other list empty, give TOTAL_RECORDS 3 + 1 + 2 + 1 =
		 * 7, and PROGRESS also ends at 7.
		 */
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
				// Only folder includes add their contents; a file include counts once through
				// includes.size().
				if(owner.isFolder()) {
					TOTAL_RECORDS=TOTAL_RECORDS+uii.getIncludeFolders().size();
					TOTAL_RECORDS=TOTAL_RECORDS+uii.getIncludeFiles().size();
				}
			}
			
			if(cleanerManager!=null) {
				cleanerManager.setScanSaveResultCountTotal(new StringBuilder("/").append(Integer.toString(TOTAL_RECORDS)).toString());
				cleanerManager.setScanSaveResultCountCurrent("0");
			}
			
			// The previous result is cleared table by table before any insert, PLUGINS_DATA
			// included.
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
				// Size is added for matched files; empty files, folder rows and app cache rows add
				// nothing to TRASH_SIZE.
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
						// Content rows store the owner folder's path so each row can be tied back
						// to its folder.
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
				// Only the copy's size counts as trash; the original is stored so the copy row can
				// refer to its path. PROGRESS rises once per pair although two rows are written,
				// matching the one-per-pair count in the total.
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
				// One row per app with its sizes, info and icon, then one content row per cache
				// file and folder, tagged "device" for the internal cache and "sd" for the
				// external one.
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
				// A file include is stored as one row and counted in TRASH_SIZE; a folder include
				// stores its own row plus content rows, and only its files add size.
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
		
		/**
		 * Clears ALIVE to end the updater and shows the final counts, then gives the lists to the
		 * screen. The follow-up depends on ACTION: a background scan only stops, a background
		 * clean always goes to startBackup, an autostart scan reschedules and stops, and an
		 * autostart clean goes on only when TRASH_SIZE exceeds the stored minimum; with ACTION
		 * null nothing more happens.
		 */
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
					// The minimum defaults to 104857600 (100 × 1024 × 1024) and keeps that default
					// when the stored value is not a number. The test is strict: with the default,
					// 150,000,000 goes on to the backup while exactly 104,857,600 only
					// reschedules.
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
	
	
	// ============   ThreadCleanerSearch   ============
	private class ThreadCleanerSearch extends Thread {
		/**
		 * Search step of the cleaner: runs the searcher with the categories switched on in
		 * settings, gives the nine result lists to the cleaner screen, starts the save for
		 * background actions and records last-search statistics. When started through
		 * startCleanerScan this field is null at construction, and init sets it afterwards.
		 */
		private String ACTION = ServiceMain.this.ACTION;
		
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
		
		/**
		 * Every result list starts empty so onStop can size them whatever the searcher returns;
		 * CLEANER_MODE becomes 1. The watcher pushes progress, current action, current item and
		 * found size to the screen and the widget every 300 ms while the searcher is alive.
		 */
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
				        		cleanerManager.setViewMode(CleanerManager.VIEWMODE_SCANSEARCH);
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
		
		/**
		 * Category switches use "1" for on and any other integer for off. When missing or
		 * unparsable, files by extension, files by name, folders by name, lostdir, includes (key
		 * USE_INCLUDES) and app cache default to on, while empty files, empty folders and
		 * duplicates (key SEARCH_DUPLICATES) default to off; USE_EXCEPTIONS and LOG default on,
		 * ROOT_MODE off.
		 */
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
			
			// Every switch read above is passed on, and all nine result lists are taken from the
			// searcher once start returns.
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
		
		/**
		 * A stopped search (ALIVE already false) only refreshes the widgets and stops the service
		 * when no screen is attached. A finished one shows 100 %, hands the lists to the screen,
		 * starts the save when ACTION is one of the four background actions and no save is alive,
		 * and records statistics on a separate thread.
		 */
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
        			threadCleanerSave.ACTION = ACTION;
        			threadCleanerSave.setDataToSave(files_by_extension, files_by_names, folders_by_names, empty_files, empty_folders, dublicates, lostdir, app_cache, includes);
        			threadCleanerSave.start();
        		}
        		
        		// Counting rule: entries of the file lists and each duplicate pair count as files,
        		// and each name-matched folder, empty folder and lostdir owner counts as a folder,
        		// plus their contents. For example 4 files by extension, 2 duplicates and one
        		// matched folder holding 3 files and 1 sub-folder give 9 files and 2 folders.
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
							// A file include counts as one file; a folder include counts only its
							// contents, not itself.
							if (uii.getItem().isFile()) {
								TOTAL_FILES+=1;
							} else {
								TOTAL_FILES+=uii.getIncludeFilesCount();
								TOTAL_FOLDERS+=uii.getIncludeFoldersCount();
							}
						}
								
						SCPlib.Settings.writeSettingsValue(SETTINGS_FILE, "LAST_SEARCH_FILES", Integer.toString(TOTAL_FILES));
						SCPlib.Settings.writeSettingsValue(SETTINGS_FILE, "LAST_SEARCH_FOLDERS", Integer.toString(TOTAL_FOLDERS));
						
						// The same totals go to the widget database, next to the search date and
						// the searcher's total size.
						WidgetsDBUtil wdb_util = new WidgetsDBUtil(getApplicationContext());
						WidgetCleanerInfoConteiner wmic = wdb_util.getCleanerInfo();
						wmic.setLastSearchDate(CURRENT_DATE);
						wmic.setLastSearchFilesCount(TOTAL_FILES);
						wmic.setLastSearchFoldersCount(TOTAL_FOLDERS);
						wmic.setLastSearchSize(searcher.getTotalSize());
						wdb_util.writeCleanerInfo(wmic);
						wdb_util.close();
					}
				});
        		thWidgetUpdater.start();
	    	} else {
	    		updateWidgets();
	    		if (cleanerManager == null) stopThisService();
	    	}
		}
	}
	
	
	/**
	 * Duplicate search job: runs the searcher with duplicate detection on, replaces the stored
	 * pairs and reports to the misc manager, posting a notification for the autostart action.
	 */
	private class ThreadDublicatesSearch extends Thread {
		private String ACTION = ServiceMain.this.ACTION;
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
		
		/**
		 * DUPLICATES_MODE 1 and the watcher start here; the watcher shows the str067 action text
		 * whenever the searcher is missing or no longer alive.
		 */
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
		
		/**
		 * Same parsing as the other search jobs: "1" means on; defaults are exceptions on, root
		 * off and logging on.
		 */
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
		
		/**
		 * Completion notification with its own id 78509 that opens ActivityMain with
		 * APP_SHOW_MISC.
		 */
		private void showDublicatesNotification() {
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
		
		/**
		 * Stores the pairs in two tables: each original as an item row and each copy as a row
		 * carrying the original's path, so a copy can be matched back to its original.
		 */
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
		
		/**
		 * Same finish order as the other searches; only a search that was not stopped notifies,
		 * reports to the misc manager or, with none attached, asks the service to stop.
		 */
		private void onStop() {
			removeFromPool();
			DUBLICATES_MODE = -1;
			cancelWakeupDevice();
			if (pool != null && pool.size() == 0) setNotificationIconAnimated(false);
			if (ALIVE) {
				ALIVE = false;
				if (ACTION != null && ACTION.equals("RUN_BACKGROUND_AUTOSTART_DUBLICATES_SCAN")) showDublicatesNotification();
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
	
	/**
	 * Image build job: lists every file and folder under the file-system scanner paths, which come
	 * from getFSScannerSearcPaths rather than the cleaner paths, and hands them to the scanner
	 * screen; for the create-image background action it also starts the image save.
	 */
	@SuppressWarnings("unused")
	private class ThreadFSCreateNewImage extends Thread {
		private String ACTION = ServiceMain.this.ACTION;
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
		
		/**
		 * FSSCANNER_MODE becomes 1; the watcher pushes progress, action and current item to the
		 * scanner screen and the create-image widget every 300 ms while the searcher is alive.
		 */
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
					    		fsscanManager.setViewMode(FSScanManager.VIEWMODE_CREATENEWIMAGE);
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
		
		/**
		 * Reads ROOT_MODE (default off) and LOG (default on) with the usual "1" rule, and collects
		 * the scanner's own search paths.
		 */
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
		
		/**
		 * Exceptions are always off for an image scan, whatever the settings say; the searcher
		 * runs in search-all mode and both lists are read once start returns.
		 */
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
		
		/**
		 * Only a build that was not stopped reports. With ACTION null and no screen the service is
		 * asked to stop; with the create-image action the save starts when none is alive, carrying
		 * the action so its onStop can stop the service. Any other action does neither.
		 */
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
							threadFSSaveNewImage.ACTION = ACTION;
							threadFSSaveNewImage.setDataToSave(fsscanner_all_files,fsscanner_all_folders);
							threadFSSaveNewImage.start();
						}
					}
				}
			}		
		}		
	}
	
	
	/**
	 * Stores the result of a change search: empties the NEW, CHANGED and DELETED tables, writes
	 * each list while counting files, folders and file sizes, and saves those figures as the
	 * scanner widget info.
	 */
	private class ThreadFSSaveChanges extends Thread
	{
		private String ACTION = ServiceMain.this.ACTION;
		private ArrayList<GarviVanItemInfo> fsscanner_new;
		private ArrayList<GarviVanItemInfo> fsscanner_changed;
		private ArrayList<GarviVanItemInfo> fsscanner_deleted;		
		private boolean ALIVE;
		private Thread thUpdater;
		private int[] animation_drawables;		
		private String SETTINGS_FILE;
		private int TOTAL_RECORDS;
		private int PROGRESS;
		
		/**
		 * FSSCANNER_MODE becomes 4, the widget shows 0 of 0, and the animation loop starts before
		 * any data is set.
		 */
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
				// The index wraps from 8 back to 0 at the top of each pass, cycling the eight
				// frames while ALIVE.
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
								fsscanManager.setViewMode(FSScanManager.VIEWMODE_SAVECHANGES);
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
		
		/**
		 * Must be called before start; run reads the sizes of all three lists, so none of them may
		 * be null.
		 */
		public void setDataToSave(ArrayList<GarviVanItemInfo> _fsscanner_new, ArrayList<GarviVanItemInfo> _fsscanner_changed, ArrayList<GarviVanItemInfo> _fsscanner_deleted)
		{
			fsscanner_new = _fsscanner_new;
			fsscanner_changed = _fsscanner_changed;
			fsscanner_deleted = _fsscanner_deleted;
		}
		
		/**
		 * Each list is split into files and folders, and only files add to the size totals. For
		 * example a new list with files of 100 and 300 and one folder gives 2 new files, 1 new
		 * folder and 400 as the new files size.
		 */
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
			
			// The container carries only this run's figures, so the widget info is fully replaced
			// rather than merged.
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
		
		
		/**
		 * Records LASTSEARCH_DATE_FSSCANNER, refreshes both widget kinds and reports to the
		 * screen, then decides about stopping: the autostart scan action also reschedules the next
		 * scan, and with either scan action or no action the service is asked to stop when no
		 * screen is attached.
		 */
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
	
	

	/**
	 * Stores a new file-system image: rewrites the FSIMAGE table with all files then all folders,
	 * drops the stored change lists and widget figures, and records the image date and counts.
	 */
	private class ThreadFSSaveNewImage extends Thread
	{
		private String ACTION = ServiceMain.this.ACTION;
		private ArrayList<GarviVanItemInfo> fsscanner_all_files;
		private ArrayList<GarviVanItemInfo> fsscanner_all_folders;
		private int[] animation_drawables;
		private Thread thUpdater;
		private boolean ALIVE;
		private int TOTAL_RECORDS;
		private int PROGRESS;
		
		/**
		 * FSSCANNER_MODE becomes 2, the save-image widget shows 0 of 0, and the animation loop
		 * starts before any data is set.
		 */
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
								fsscanManager.setViewMode(FSScanManager.VIEWMODE_SAVENEWIMAGE);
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
		
		/**
		 * TOTAL_RECORDS is files plus folders, e.g. 1,200 files and 80 folders give 1,280 rows,
		 * and PROGRESS ends at 1,280.
		 */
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
			
			
			// The change tables are emptied with a fresh helper after the image helper is closed,
			// since they were measured against the image just replaced.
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
		
		
		/**
		 * Writes the image date and counts to the service-wide settings file, then reports. Only
		 * the create-image action or no action can stop the service, and only with no screen
		 * attached.
		 */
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
	
	
	/**
	 * Change search against the saved image in four steps: load the image, scan the disk, find new
	 * and changed entries, then find deleted ones. STEP, COUNT_MAX, COUNT_PROGRESS, CUR_ACTION and
	 * CUR_ITEM are written by run and read by the watcher, which picks what to display from STEP.
	 */
	private class ThreadFSSearchChanges extends Thread {
		private String ACTION = ServiceMain.this.ACTION;
		/**
		 * Step numbers the watcher switches on; STEP starts at 0, which only updates the elapsed
		 * time.
		 */
		private static final int STEP_LOADFROMDB = 1;
		private static final int STEP_CREATENEWIMAGE = 2;
		private static final int STEP_SEARCHNEWANDCHANGED = 3;
		private static final int STEP_SEARCHDELETED = 4;

		public Searcher searcher;

		private boolean LOG;
		private boolean ALIVE;
		private String SETTINGS_FILE;
		private String CUR_ACTION, CUR_ITEM;
		private boolean ROOT_MODE;
		private ArrayList<String> SEARCH_PATHS;

		private int STEP;

		private long START_TIME;

		/**
		 * Old image entries keyed by the lower-cased path, so paths that differ only in letter
		 * case count as the same entry.
		 */
		private Map<String, GarviVanItemInfo> fsscanner_all_files_old;
		private Map<String, GarviVanItemInfo> fsscanner_all_folders_old;
		private ArrayList<GarviVanItemInfo> fsscanner_all_files_new;
		private ArrayList<GarviVanItemInfo> fsscanner_all_folders_new;
		private ArrayList<GarviVanItemInfo> fsscanner_new;
		private ArrayList<GarviVanItemInfo> fsscanner_changed;
		private ArrayList<GarviVanItemInfo> fsscanner_deleted;

		private int COUNT_MAX;
		private int COUNT_PROGRESS;

		private Thread thWatcher;

		/**
		 * FSSCANNER_MODE becomes 3 and the watcher starts before run; it refreshes the screen
		 * every 300 ms while ALIVE.
		 */
		public ThreadFSSearchChanges() {
			ALIVE = true;

			addToPool();

			wakupDevice();

			FSSCANNER_MODE = 3;

			SETTINGS_FILE = getApplicationInfo().dataDir
					+ File.separator + "settings";

			if (fsscanManager != null)
				fsscanManager.setSearchChangesCurrentAction(getString(R.string.str347));

			ROOT_MODE = false;
			SEARCH_PATHS = new ArrayList<String>();

			START_TIME = System.currentTimeMillis();

			STEP = 0;

			COUNT_MAX = 0;
			COUNT_PROGRESS = 0;

			fsscanner_all_files_old = new HashMap<String, GarviVanItemInfo>();
			fsscanner_all_folders_old = new HashMap<String, GarviVanItemInfo>();
			fsscanner_all_files_new = new ArrayList<GarviVanItemInfo>();
			fsscanner_all_folders_new = new ArrayList<GarviVanItemInfo>();
			fsscanner_new = new ArrayList<GarviVanItemInfo>();
			fsscanner_changed = new ArrayList<GarviVanItemInfo>();
			fsscanner_deleted = new ArrayList<GarviVanItemInfo>();

			// Periodically publishes the progress of the current step to the UI and the widget
			thWatcher = new Thread(new Runnable() {
				@Override
				public void run() {
					while (ALIVE) {
						if (fsscanManager != null)
							fsscanManager.setViewMode(FSScanManager.VIEWMODE_SEARCHCHANGES);

						// Each step feeds the screen and the widget; the scan step uses the
						// searcher's own progress, and the other steps use the counters and texts
						// that run sets.
						switch (STEP) {
						case STEP_LOADFROMDB:
							if (fsscanManager != null) {
								fsscanManager.setSearchChangesCurrentAction(getString(R.string.str348));
								fsscanManager.setSearchChangesCurrentItem("local database");
								fsscanManager.setSearchChangesProgress(COUNT_MAX, COUNT_PROGRESS);
								fsscanManager.setSearchChangesProgressbarText(SCPlib.getPercents(COUNT_MAX, COUNT_PROGRESS) + "%");
								fsscanManager.setSearchChangesTimeValue(SCPlib.getTimeString(System.currentTimeMillis() - START_TIME));
							}
							updateFSScannerWidgetSearch(COUNT_MAX, COUNT_PROGRESS, getString(R.string.str348), "local database", START_TIME);
							break;
						case STEP_CREATENEWIMAGE:
							if (searcher != null && searcher.isAlive()) {
								int max_progress = searcher.getMaxProgress();
								int progress = searcher.getProgress();
								String progress_text = SCPlib.getPercents(max_progress, progress);
								String current_item = searcher.getCurrentItem();
								// A null item becomes an empty string before it reaches the views
								// and the widget.
								if (current_item == null)
									current_item = "";

								if (fsscanManager != null) {
									fsscanManager.setSearchChangesCurrentAction(getString(R.string.str349));
									fsscanManager.setSearchChangesProgress(max_progress, progress);
									fsscanManager.setSearchChangesProgressbarText(progress_text + " %");
									fsscanManager.setSearchChangesTimeValue(SCPlib.getTimeString(System.currentTimeMillis() - START_TIME));
									fsscanManager.setSearchChangesCurrentItem(current_item);
								}
								updateFSScannerWidgetSearch(max_progress, progress, getString(R.string.str349), current_item, START_TIME);
							}
							break;
						case STEP_SEARCHNEWANDCHANGED:
							if (CUR_ACTION == null)
								CUR_ACTION = "";
							if (CUR_ITEM == null)
								CUR_ITEM = "";

							if (fsscanManager != null) {
								fsscanManager.setSearchChangesCurrentAction(CUR_ACTION);
								fsscanManager.setSearchChangesCurrentItem(CUR_ITEM);
								fsscanManager.setSearchChangesProgress(COUNT_MAX, COUNT_PROGRESS);
								fsscanManager.setSearchChangesProgressbarText(SCPlib.getPercents(COUNT_MAX, COUNT_PROGRESS) + "%");
								fsscanManager.setSearchChangesTimeValue(SCPlib.getTimeString(System.currentTimeMillis() - START_TIME));
							}
							updateFSScannerWidgetSearch(COUNT_MAX, COUNT_PROGRESS, CUR_ACTION, CUR_ITEM, START_TIME);
							break;
						case STEP_SEARCHDELETED:
							if (CUR_ACTION == null)
								CUR_ACTION = "";
							if (CUR_ITEM == null)
								CUR_ITEM = "";

							if (fsscanManager != null) {
								fsscanManager.setSearchChangesCurrentAction(CUR_ACTION);
								fsscanManager.setSearchChangesCurrentItem(CUR_ITEM);
								fsscanManager.setSearchChangesProgress(COUNT_MAX, COUNT_PROGRESS);
								fsscanManager.setSearchChangesProgressbarText(SCPlib.getPercents(COUNT_MAX, COUNT_PROGRESS) + "%");
								fsscanManager.setSearchChangesTimeValue(SCPlib.getTimeString(System.currentTimeMillis() - START_TIME));
							}
							updateFSScannerWidgetSearch(COUNT_MAX, COUNT_PROGRESS, CUR_ACTION, CUR_ITEM, START_TIME);
							break;
						default:
							if (fsscanManager != null) {
								fsscanManager.setSearchChangesTimeValue(SCPlib.getTimeString(System.currentTimeMillis() - START_TIME));
							}
							break;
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

		/**
		 * Reads ROOT_MODE (default off) and LOG (default on) with the usual "1" rule, and collects
		 * the scanner's own search paths.
		 */
		private void readSettings() {
			String root_mode = SCPlib.Settings.readSettingsValue(SETTINGS_FILE, "ROOT_MODE");
			if (root_mode != null && root_mode.length() > 0) {
				try {
					if (Integer.valueOf(root_mode).intValue() == 1)
						ROOT_MODE = true;
					else
						ROOT_MODE = false;
				} catch (Exception e) {
					e.printStackTrace();
					ROOT_MODE = false;
				}
			} else {
				ROOT_MODE = false;
			}
			String[] sp = SCPlib.Settings.getFSScannerSearcPaths(getApplicationContext());
			if (sp != null) {
				for (int i = 0; i < sp.length; i++) {
					SEARCH_PATHS.add(sp[i]);
				}
			}

			String log = SCPlib.Settings.readSettingsValue(SETTINGS_FILE, "LOG");
			if (log != null && log.length() > 0) {
				try {
					if (Integer.valueOf(log).intValue() == 1)
						LOG = true;
					else
						LOG = false;
				} catch (Exception e) {
					e.printStackTrace();
					LOG = true;
				}
			} else {
				LOG = true;
			}
		}

		public void stopSearch() {
			ALIVE = false;
			if (searcher != null)
				searcher.stop();
		}

		@Override
		public void run() {

			STEP = STEP_LOADFROMDB;

			setNotificationIconAnimated(true);

			readSettings();

			SCWDBUtilFSScanner db = new SCWDBUtilFSScanner(getApplicationContext());
			// Image rows are read ordered by PATH; type 1 rows go to the files map and type 2 rows
			// to the folders map, and other types are skipped. Progress in this step runs from 0
			// to size - 1.
			ArrayList<GarviVanItemInfo> list_tmp = db.getItems(false, "FSIMAGE", "PATH");
			db.close();

			COUNT_MAX = list_tmp.size();
			for (int i = 0; i < list_tmp.size(); i++) {
				COUNT_PROGRESS = i;
				GarviVanItemInfo sii = list_tmp.get(i);
				switch (sii.getType()) {
				case 1:
					fsscanner_all_files_old.put(sii.getPath().toLowerCase(Locale.getDefault()), sii);
					break;
				case 2:
					fsscanner_all_folders_old.put(sii.getPath().toLowerCase(Locale.getDefault()), sii);
					break;
				}
			}
			// The temporary list is emptied and trimmed to release its memory before the disk
			// scan.
			list_tmp.clear();
			list_tmp.trimToSize();

			STEP = STEP_CREATENEWIMAGE;

			searcher = new Searcher(getApplicationContext());
			searcher.setDoLog(LOG);
			// As in the image build, exceptions are off so both images cover the same items.
			searcher.setUseExceptions(false);
			searcher.setRootMode(ROOT_MODE);
			searcher.setSearchPaths(SEARCH_PATHS);
			searcher.setFSScannerSearchAll(true);

			searcher.start();

			fsscanner_all_files_new = searcher.getFSScannerAllFiles();
			fsscanner_all_folders_new = searcher.getFSScannerAllFolders();

			STEP = STEP_SEARCHNEWANDCHANGED;

			Map<String, GarviVanItemInfo> map_newfiles = new HashMap<String, GarviVanItemInfo>();
			Map<String, GarviVanItemInfo> map_newfolders = new HashMap<String, GarviVanItemInfo>();

			CUR_ACTION = getString(R.string.str350);
			COUNT_MAX = fsscanner_all_files_new.size() + fsscanner_all_folders_new.size();
			COUNT_PROGRESS = 0;

			int files_count = fsscanner_all_files_new.size();

			// A file is new when its lower-cased path is absent from the old files, and changed
			// when present with a different size. Only size is compared.
			for (int i = 0; i < fsscanner_all_files_new.size(); i++) {
				COUNT_PROGRESS = i;
				GarviVanItemInfo sii = fsscanner_all_files_new.get(i);

				CUR_ITEM = sii.getPath();

				map_newfiles.put(sii.getPath().toLowerCase(Locale.getDefault()), sii);

				if (!fsscanner_all_files_old.containsKey(sii.getPath().toLowerCase(Locale.getDefault()))) {
					fsscanner_new.add(sii);
				} else {
					GarviVanItemInfo sii_old = fsscanner_all_files_old.get(
							sii.getPath().toLowerCase(Locale.getDefault()));
					if (sii.getSize() != sii_old.getSize()) {
						fsscanner_changed.add(sii);
					}
				}
			}

			// Folders are only checked for being new; a folder present in both images is never put
			// on the changed list. Progress continues after the files at files_count + i.
			for (int i = 0; i < fsscanner_all_folders_new.size(); i++) {
				COUNT_PROGRESS = files_count + i;
				GarviVanItemInfo sii = fsscanner_all_folders_new.get(i);

				CUR_ITEM = sii.getPath();

				map_newfolders.put(sii.getPath().toLowerCase(Locale.getDefault()), sii);

				if (!fsscanner_all_folders_old.containsKey(sii.getPath().toLowerCase(Locale.getDefault()))) {
					fsscanner_new.add(sii);
				}
			}

			STEP = STEP_SEARCHDELETED;

			CUR_ACTION = getString(R.string.str351);
			COUNT_MAX = fsscanner_all_files_old.size() + fsscanner_all_folders_old.size();
			COUNT_PROGRESS = 0;

			// An old entry whose key is missing from the new maps counts as deleted. For example
			// old a.txt (10) and b.txt (5) against new A.TXT (12) and c.txt give changed A.TXT,
			// new c.txt and deleted b.txt.
			for (Map.Entry<String, GarviVanItemInfo> item_old : fsscanner_all_files_old.entrySet()) {
				COUNT_PROGRESS++;
				CUR_ITEM = item_old.getKey();
				if (!map_newfiles.containsKey(item_old.getKey()))
					fsscanner_deleted.add(item_old.getValue());
			}

			for (Map.Entry<String, GarviVanItemInfo> item_old : fsscanner_all_folders_old.entrySet()) {
				COUNT_PROGRESS++;
				CUR_ITEM = item_old.getKey();
				if (!map_newfolders.containsKey(item_old.getKey()))
					fsscanner_deleted.add(item_old.getValue());
			}

			// The maps and full lists are emptied before onStop; only the three result lists are
			// kept for reporting and saving.
			map_newfiles.clear();
			map_newfolders.clear();
			fsscanner_all_files_old.clear();
			fsscanner_all_folders_old.clear();
			fsscanner_all_files_new.clear();
			fsscanner_all_files_new.trimToSize();
			fsscanner_all_folders_new.clear();
			fsscanner_all_folders_new.trimToSize();

			onStop();
		}

		/**
		 * A stopped comparison only releases its registration. A finished one reports the three
		 * lists and, for either scan action, starts the change save when none is alive; with
		 * ACTION null and no screen the service is asked to stop.
		 */
		private void onStop() {
			removeFromPool();

			FSSCANNER_MODE = -1;

			cancelWakeupDevice();

			if (pool != null && pool.size() == 0)
				setNotificationIconAnimated(false);

			if (ALIVE) {
				ALIVE = false;

				if (fsscanManager != null) {
					fsscanManager.setSearchChangesProgress(1, 1);
					fsscanManager.setSearchChangesProgressbarText("100 %");
					fsscanManager.onFinishedSearchChanges(fsscanner_new, fsscanner_changed, fsscanner_deleted
					);
				}

				if (ACTION != null) {
					if (ACTION.equals("RUN_BACKGROUND_FSSCANNER_SCAN")
						||
						ACTION.equals("RUN_BACKGROUND_AUTOSTART_FSSCANNER_SCAN")
						) {
						if (threadFSSaveChanges == null || !threadFSSaveChanges.ALIVE) {
							threadFSSaveChanges = new ThreadFSSaveChanges();
							threadFSSaveChanges.ACTION = ACTION;
							threadFSSaveChanges.setDataToSave(
									fsscanner_new,
									fsscanner_changed,
									fsscanner_deleted
							);
							threadFSSaveChanges.start();
						}
					}
				} else {
					if (fsscanManager == null)
						stopThisService();
				}
			}
		}
	}
	
	
	/**
	 * Recycle bin restore job, built like the backup restore: a UI loop mirrors RecycleUtil
	 * progress every 200 ms, CANCEL stops the helper, and onStop refreshes the recycle info and
	 * returns the items that failed.
	 */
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
									recycleManager.setViewMode(RecycleManager.VIEWMODE_RECYCLERESTORE); //set view in restore mode
									
									recycleManager.setRestoreProgress(total, current);
									recycleManager.setRestoreProgressbarText(SCPlib.getPercents(total, current)+" %");
									
									if (item_path!=null) {
										recycleManager.setRestoreCurrentItem(item_path);
									}
									
									if (action!=null) {
										recycleManager.setRestoreCurrentAction(action);
									}
									
									recycleManager.setRestoreCountCurrent(Integer.toString(current));
									recycleManager.setRestoreCountTotal("/"+Integer.toString(total));
									recycleManager.setRestoreTime(SCPlib.getTimeString(System.currentTimeMillis()-TIME_START));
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
			// run reads the list once, so this must be called before start; a null list restores
			// nothing.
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
		
		/**
		 * Reads only ROOT_MODE from the service-wide settings file; "1" turns it on, anything else
		 * leaves it off.
		 */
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
		
		/**
		 * Items are queued even after a cancel, but restoreItems is skipped then and bad_items
		 * stays the empty list made in the constructor.
		 */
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
		
		/**
		 * ALIVE is cleared only here, so on the first call an attached recycle manager always
		 * refreshes its info and receives the failed items.
		 */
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
		/**
		 * The action copied here decides whether onStop posts the completion notification; the
		 * result replaces the stored strange-files table.
		 */
		private String ACTION = ServiceMain.this.ACTION;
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
			// Registers the job (pool, wake lock, STRANGEFILES_MODE 1) before run starts, and the
			// watcher begins polling every 300 ms.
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
		
		/**
		 * Same parsing as the other search jobs: "1" means on; exceptions and logging default on,
		 * root mode off, and the configured search paths are collected.
		 */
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
			
			String[] search_paths=SCPlib.Settings.getSearcPaths(getApplicationContext());
			if (search_paths!=null) {
				for (int i=0; i<search_paths.length; i++) {
					SEARCH_PATHS.add(search_paths[i]);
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
		
		
		/**
		 * Completion notification with its own id 78507 that opens ActivityMain with
		 * APP_SHOW_MISC; separate ids let several completion notifications stay visible together.
		 */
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
			// Settings are read on this thread, then the searcher runs with strange-file search on
			// and its result is saved after the search date is recorded.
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
		
		
		/**
		 * Same finish order as the other searches: release the registration first, then report
		 * only if the search was not stopped.
		 */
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
		/**
		 * Top-files job: asks the searcher for its largest-file and oldest-file tops, replaces
		 * both stored top tables and reports to the tops screen, posting a notification for the
		 * autostart action.
		 */
		private String ACTION = ServiceMain.this.ACTION;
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
			// Registers the job (pool, wake lock, TOPS_MODE 1) before run starts, and the watcher
			// begins pushing progress to the tops screen every 300 ms.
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
								topsManager.setViewMode(TopManager.VIEWMODE_SEARCH);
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
		
		/**
		 * Same flag parsing as the other search jobs; exceptions and logging default on, root mode
		 * off, and the configured search paths are collected into SEARCH_PATHS.
		 */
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
			
			String[] search_paths=SCPlib.Settings.getSearcPaths(getApplicationContext());
			if (search_paths!=null) {
				for (int i=0; i<search_paths.length; i++) {
					SEARCH_PATHS.add(search_paths[i]);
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
		
		/**
		 * Completion notification with its own id 78506 that opens ActivityMain with the
		 * APP_SHOW_TOPS action.
		 */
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
			// Both top categories are switched on; after the search the date is recorded and both
			// tables are cleared before their rows are inserted.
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
		
		
		/**
		 * Same finish order as the other searches; only a search that was not stopped posts the
		 * autostart notification and fills the tops screen's bar.
		 */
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
