/*
 * Runs as a self-rescheduling background check: it reads the stored settings file, decides which
 * background jobs are due, and starts ServiceMain with a matching action for each. Every start
 * goes through readSettings first, so onStart acts on fresh values. onCreate must run before that,
 * because it fills SETTINGS_FILE and the alarm objects. The cleaner and file-system jobs use
 * stored target times, which are advanced and written back before the job starts. The other four
 * scans compare a stored last-scan date against a period. After handling jobs, onStart sets a
 * one-shot alarm whose PendingIntent restarts this same service, and that forms the polling loop.
 */
package ru.garvivan.pro;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.widget.Toast;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;

import ru.garvivan.pro.lib.SCPlib;

public class ServiceAutostart extends Service {
	
    /**
     * Static, and set in onCreate to the "settings" file under the app data directory;
     * readSettings and both target setters read it.
     */
    private static String SETTINGS_FILE;
    private String AUTOSTART_ACTION;
	
    /**
     * Each *_AUTOSTART flag is true only when its setting parses to the integer 1, and all are
     * refreshed on every readSettings call.
     */
    private boolean AUTOSTART = false;
    private boolean IS_RUN_APPLICATION  = false;
    private boolean FS_AUTOSTART = false;
    private boolean TOPS_AUTOSTART = false;
    private boolean STRANGEFILES_AUTOSTART = false;
    private boolean APKFILES_AUTOSTART = false;
    private boolean DUBLICATES_AUTOSTART = false;
	
    /**
     * Periods, target times and last-scan dates are all epoch milliseconds; CURRENT_TIME is
     * sampled once per readSettings, so every check in one onStart shares the same "now".
     */
    private long AUTOSTART_PERIOD = 0l;
    private long TARGET_TIME = 0l;
    private long CURRENT_TIME = 0l;
    private long FS_AUTOSTART_PERIOD = 0l;
    private long FS_TARGET_TIME = 0l;
    private long TOPS_AUTOSTART_PERIOD = 0l;
    private long TOPS_LAST_SCAN_DATE = 0l;
    private long STRANGEFILES_AUTOSTART_PERIOD = 0l;
    private long STRANGEFILES_LAST_SCAN_DATE = 0l;
    private long APKFILES_AUTOSTART_PERIOD = 0l;
    private long APKFILES_LAST_SCAN_DATE = 0l;
    private long DUBLICATES_AUTOSTART_PERIOD = 0l;
    private long DUBLICATES_LAST_SCAN_DATE = 0l;

    AlarmManager alarmManager;
    /**
     * Built with request code 0 and no flags; it targets this service, so each alarm set in
     * onStart re-enters onStart.
     */
    PendingIntent pendingIntent;
    Intent runingIntent;

    @Override
    public IBinder onBind(Intent intent) {
		// Used only as a started service, so binding returns null.
		return null;
    }

    @Override
    public void onCreate() {
	SETTINGS_FILE = getApplicationInfo().dataDir + File.separator + "settings";
		
	alarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);
	runingIntent = new Intent(getApplicationContext(), ServiceAutostart.class);
	pendingIntent = PendingIntent.getService(getApplicationContext(), 0, runingIntent, 0);
    }

    @Override
    public void onStart(Intent intent, int startId) {
		
	// Must come first, because every flag, period and time checked below is loaded here and
	// CURRENT_TIME is sampled here.
	readSettings();
		
	// With every job disabled the service stops without setting a new alarm, so polling ends until
	// something starts the service again.
	if(AUTOSTART == false && TOPS_AUTOSTART == false && STRANGEFILES_AUTOSTART == false && APKFILES_AUTOSTART == false && DUBLICATES_AUTOSTART == false && FS_AUTOSTART == false) {
	    stopSelf();
	}
	else {
		
	    if(IS_RUN_APPLICATION) {

		if(AUTOSTART) {
					
		    // Due when the stored target is at or before now. Example: with target 1,000, now
		    // 1,500 and the default period 86,400,000, the next target written is 86,401,500, and
		    // then the job is launched.
		    if(TARGET_TIME <= CURRENT_TIME) {
			long NEW_TARGET = CURRENT_TIME + AUTOSTART_PERIOD;
			// Written to the settings file before the job starts, so the next poll sees the
			// advanced target; the TARGET_TIME field itself keeps the old value for the rest of
			// this call.
			setNewTargetTime(NEW_TARGET);
						
			// Only these two action names start a job; any other stored value starts nothing, even
			// though the target has already advanced.
			if(AUTOSTART_ACTION.equalsIgnoreCase("AUTOSTART_ACTION_ONLYSCAN")) { // only scan.
			    Intent run_int = new Intent(getApplicationContext(), ServiceMain.class);
			    run_int.setAction("RUN_BACKGROUND_AUTOSTART_SCAN");
			    run_int.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			    run_int.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    startService(run_int);					
			}
			else if(AUTOSTART_ACTION.equalsIgnoreCase("AUTOSTART_ACTION_CLEAN")) { // clean.
			    Intent run_int = new Intent(getApplicationContext(), ServiceMain.class);
			    run_int.setAction("RUN_BACKGROUND_AUTOSTART_CLEAN");
			    run_int.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			    run_int.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    startService(run_int);
			}
		    }
					
		    // Sent on every poll while AUTOSTART is on, whether or not a job was due.
		    updateWidget();
		}

		if(TOPS_AUTOSTART == true) {
		    // Due only when the elapsed time is strictly greater than the period. With a missing
		    // last-scan date of 0, any current time exceeds the 7-day default, so the scan fires;
		    // these dates are only read in this service, never written.
		    if((CURRENT_TIME - TOPS_LAST_SCAN_DATE) > TOPS_AUTOSTART_PERIOD) {
			Intent run_int = new Intent(getApplicationContext(), ServiceMain.class);
			run_int.setAction("RUN_BACKGROUND_AUTOSTART_TOPS_SCAN");
			run_int.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			run_int.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startService(run_int);
		    }	
		}
					
		if(STRANGEFILES_AUTOSTART == true) {
		    if((CURRENT_TIME - STRANGEFILES_LAST_SCAN_DATE) > STRANGEFILES_AUTOSTART_PERIOD) {
			Intent run_int = new Intent(getApplicationContext(), ServiceMain.class);
			run_int.setAction("RUN_BACKGROUND_AUTOSTART_STRANGEFILES_SCAN");
			run_int.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			run_int.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startService(run_int);
		    }
		}
					
		if(APKFILES_AUTOSTART == true) {
		    if((CURRENT_TIME - APKFILES_LAST_SCAN_DATE) > APKFILES_AUTOSTART_PERIOD) {
			Intent run_int = new Intent(getApplicationContext(), ServiceMain.class);
			run_int.setAction("RUN_BACKGROUND_AUTOSTART_APKFILES_SCAN");
			run_int.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			run_int.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startService(run_int);
		    }
		}
					
		if(DUBLICATES_AUTOSTART == true) {
		    if((CURRENT_TIME - DUBLICATES_LAST_SCAN_DATE) > DUBLICATES_AUTOSTART_PERIOD) {
			Intent run_int = new Intent(getApplicationContext(), ServiceMain.class);
			run_int.setAction("RUN_BACKGROUND_AUTOSTART_DUBLICATES_SCAN");
			run_int.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			run_int.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startService(run_int);
		    }
		}
					
		if(FS_AUTOSTART) {
		    // Uses the same target-time scheme as the cleaner above, with its own FSSCANNER target
		    // key and period.
		    if(FS_TARGET_TIME <= CURRENT_TIME) {
			long NEW_TARGET = CURRENT_TIME + FS_AUTOSTART_PERIOD;
			setFSNewTargetTime(NEW_TARGET);
						
			// FSScanner autoscan.
			Intent run_int = new Intent(getApplicationContext(), ServiceMain.class);
			run_int.setAction("RUN_BACKGROUND_AUTOSTART_FSSCANNER_SCAN");
			run_int.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			run_int.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startService(run_int);
		    }
					
		    updateFSWidget();
		}
					
		// With neither target-based job enabled, polling drops to one alarm every 300,000 ms,
		// which is five minutes.
		if(AUTOSTART == false && FS_AUTOSTART == false) {
		    alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 300000, pendingIntent);
		}
		else {
		    // Whole minutes until each target, truncated toward zero; a target reached in this
		    // call gives zero or less, because the fields keep the pre-write value.
		    long diff1 = ((TARGET_TIME - CURRENT_TIME) / 60000);
		    long diff2 = ((FS_TARGET_TIME - CURRENT_TIME) / 60000);
							
		    // Polls every minute while both targets are more than five minutes away, otherwise
		    // every 30 seconds. Example: targets 10 and 3 minutes ahead give diff1 10 and diff2 3,
		    // so the 30,000 ms alarm is set. A disabled job's target still counts here.
		    if(diff1 > 5 && diff2 > 5) {
			alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 60000, pendingIntent);
		    }
		    else {
			alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 30000, pendingIntent);
		    }
		}
	    }
	    else {
		// When SCPlib.isRunApplication returns false, the user sees this message and the service
		// stops with no new alarm.
		Toast.makeText(getApplicationContext(), "SCP autostart must be activated", Toast.LENGTH_LONG).show();
		stopSelf();
	    }
	}
    }

    /**
     * Reloads every field from the settings file. Boolean keys become true only for the integer 1,
     * and a missing, empty or unparsable value gives false. Periods fall back to defaults,
     * last-scan dates fall back to 0, and both target times fall back to one day after now.
     */
    private void readSettings() {
	String val = SCPlib.Settings.readSettingsValue(SETTINGS_FILE, "AUTOSTART");
		
	if(val != null && val.length() > 0) {
	    try {
		int Z = Integer.valueOf(val).intValue();

		if(Z == 1) AUTOSTART = true;
		else AUTOSTART = false;
	    }
	    catch(Exception e) {
		e.printStackTrace();
		AUTOSTART = false;
	    }
	}
	else AUTOSTART = false;
		
		
		
		
		
	val = SCPlib.Settings.readSettingsValue(SETTINGS_FILE, "AUTOSTART_PERIOD");
		
	if(val != null && val.length() > 0) {
	    try {
		AUTOSTART_PERIOD = Long.valueOf(val);
	    }
	    catch(Exception e) {
		e.printStackTrace();
		// 86,400,000 ms, one day, computed in int arithmetic.
		AUTOSTART_PERIOD = (1000 * 60 * 60 * 24);
	    }
	}
	else AUTOSTART_PERIOD = (1000 * 60 * 60 * 24);
		
		
		
		
		
	AUTOSTART_ACTION = SCPlib.Settings.readSettingsValue(SETTINGS_FILE, "AUTOSTART_ACTION");
		
	if(AUTOSTART_ACTION == null || AUTOSTART_ACTION.length() == 0) {
	    // A missing or empty action means scan only.
	    AUTOSTART_ACTION = "AUTOSTART_ACTION_ONLYSCAN";
	}
		
		
		

	Calendar calendar = Calendar.getInstance(Locale.getDefault());
	CURRENT_TIME = calendar.getTimeInMillis();

	// Default used when AUTOSTART_TARGET_TIME is absent; it is overwritten below when a stored
	// value parses.
	TARGET_TIME = CURRENT_TIME + (1000 * 60 * 60 * 24);


	val = SCPlib.Settings.readSettingsValue(SETTINGS_FILE, "AUTOSTART_TARGET_TIME");
		
	if(val != null && val.length() > 0) {
	    try {
		TARGET_TIME = Long.valueOf(val);
	    }
	    catch(Exception e) {
		e.printStackTrace();
		TARGET_TIME = CURRENT_TIME + (1000 * 60 * 60 * 24);
	    }
	}



	val = SCPlib.Settings.readSettingsValue(SETTINGS_FILE, "AUTOSTART_TOPS");
		
	if(val != null && val.length() > 0) {
	    try {
		int Z = Integer.valueOf(val).intValue();
			
		if(Z == 1) TOPS_AUTOSTART = true;
		else TOPS_AUTOSTART = false;
	    }
	    catch(Exception e) {
		e.printStackTrace();
		TOPS_AUTOSTART = false;
	    }
	}
	else TOPS_AUTOSTART = false;




	val = SCPlib.Settings.readSettingsValue(SETTINGS_FILE, "AUTOSTART_TOPS_PERIOD");
		
	if(val != null && val.length() > 0) {
	    try {
		TOPS_AUTOSTART_PERIOD = Long.valueOf(val);
	    }
	    catch(Exception e) {
		e.printStackTrace();
		// 604,800,000 ms, seven days; the same default applies to the strange-files and APK
		// periods.
		TOPS_AUTOSTART_PERIOD = (1000 * 60 * 60 * 24 * 7);
	    }
	}
	else TOPS_AUTOSTART_PERIOD = (1000 * 60 * 60 * 24 * 7);



	val = SCPlib.Settings.readSettingsValue(SETTINGS_FILE, "LASTSEARCH_DATE_TOPS");
		
	if(val != null && val.length() > 0) {
	    try {
		TOPS_LAST_SCAN_DATE = Long.valueOf(val);
	    }
	    catch(Exception e) {
		e.printStackTrace();
		TOPS_LAST_SCAN_DATE = 0;
	    }
	}
	else TOPS_LAST_SCAN_DATE = 0;




	val = SCPlib.Settings.readSettingsValue(SETTINGS_FILE, "AUTOSTART_STRANGEFILES");
		
	if(val != null && val.length() > 0) {
	    try {
		int Z = Integer.valueOf(val).intValue();
			
		if(Z == 1) STRANGEFILES_AUTOSTART = true;
		else STRANGEFILES_AUTOSTART = false;
	    }
	    catch(Exception e) {
		e.printStackTrace();
		STRANGEFILES_AUTOSTART = false;
	    }
	}
	else STRANGEFILES_AUTOSTART = false;


	val = SCPlib.Settings.readSettingsValue(SETTINGS_FILE, "AUTOSTART_STRANGEFILES_PERIOD");
		
	if(val != null && val.length() > 0) {
	    try {
		STRANGEFILES_AUTOSTART_PERIOD = Long.valueOf(val);
	    }
	    catch(Exception e) {
		e.printStackTrace();
		STRANGEFILES_AUTOSTART_PERIOD = (1000 * 60 * 60 * 24 * 7);
	    }
	}
	else STRANGEFILES_AUTOSTART_PERIOD = (1000 * 60 * 60 * 24 * 7);


	val = SCPlib.Settings.readSettingsValue(SETTINGS_FILE, "LASTSEARCH_DATE_STRANGEFILES");
		
	if(val != null && val.length() > 0) {
	    try {
		STRANGEFILES_LAST_SCAN_DATE = Long.valueOf(val);
	    }
	    catch(Exception e) {
		e.printStackTrace();
		STRANGEFILES_LAST_SCAN_DATE = 0;
	    }
	}
	else STRANGEFILES_LAST_SCAN_DATE = 0;




	val = SCPlib.Settings.readSettingsValue(SETTINGS_FILE, "AUTOSTART_APKFILES");
		
	if(val != null && val.length() > 0) {
	    try {
		int Z = Integer.valueOf(val).intValue();
			
		if(Z == 1) APKFILES_AUTOSTART = true;
		else APKFILES_AUTOSTART = false;
	    }
	    catch(Exception e) {
		e.printStackTrace();
		APKFILES_AUTOSTART = false;
	    }
	}
	else APKFILES_AUTOSTART = false;


	val = SCPlib.Settings.readSettingsValue(SETTINGS_FILE, "AUTOSTART_APKFILES_PERIOD");
		
	if(val != null && val.length() > 0) {
	    try {
		APKFILES_AUTOSTART_PERIOD = Long.valueOf(val);
	    }
	    catch(Exception e) {
		e.printStackTrace();
		APKFILES_AUTOSTART_PERIOD = (1000 * 60 * 60 * 24 * 7);
	    }
	}
	else APKFILES_AUTOSTART_PERIOD = (1000 * 60 * 60 * 24 * 7);


	val = SCPlib.Settings.readSettingsValue(SETTINGS_FILE, "LASTSEARCH_DATE_APKFILES");
		
	if(val != null && val.length() > 0) {
	    try {
		APKFILES_LAST_SCAN_DATE = Long.valueOf(val);
	    }
	    catch(Exception e) {
		e.printStackTrace();
		APKFILES_LAST_SCAN_DATE = 0;
	    }
	}
	else APKFILES_LAST_SCAN_DATE = 0;




	val = SCPlib.Settings.readSettingsValue(SETTINGS_FILE, "AUTOSTART_DUBLICATES");
		
	if(val != null && val.length() > 0) {
	    try {
		int Z = Integer.valueOf(val).intValue();
			
		if(Z == 1) DUBLICATES_AUTOSTART = true;
		else DUBLICATES_AUTOSTART = false;
	    }
	    catch(Exception e) {
		e.printStackTrace();
		DUBLICATES_AUTOSTART = false;
	    }
	}
	else DUBLICATES_AUTOSTART = false;


	val = SCPlib.Settings.readSettingsValue(SETTINGS_FILE, "AUTOSTART_DUBLICATES_PERIOD");
		
	if(val != null && val.length() > 0) {
	    try {
		DUBLICATES_AUTOSTART_PERIOD = Long.valueOf(val);
	    }
	    catch(Exception e) {
		e.printStackTrace();
		// 1,209,600,000 ms, fourteen days, which still fits in an int, whose maximum is
		// 2,147,483,647.
		DUBLICATES_AUTOSTART_PERIOD = (1000 * 60 * 60 * 24 * 14);
	    }
	}
	else DUBLICATES_AUTOSTART_PERIOD = (1000 * 60 * 60 * 24 * 14);


	val = SCPlib.Settings.readSettingsValue(SETTINGS_FILE, "LASTSEARCH_DATE_DUBLICATES");
		
	if(val != null && val.length() > 0) {
	    try {
		DUBLICATES_LAST_SCAN_DATE = Long.valueOf(val);
	    }
	    catch(Exception e) {
		e.printStackTrace();
		DUBLICATES_LAST_SCAN_DATE = 0;
	    }
	}
	else DUBLICATES_LAST_SCAN_DATE = 0;



		
	// Scanner.
		
	val = SCPlib.Settings.readSettingsValue(SETTINGS_FILE, "FSSCANNER_AUTOSTART");
		
	if(val != null && val.length() > 0) {
	    try {
		int Z = Integer.valueOf(val).intValue();

		if(Z == 1) FS_AUTOSTART = true;
		else FS_AUTOSTART = false;
	    }
	    catch(Exception e) {
		e.printStackTrace();
		FS_AUTOSTART = false;
	    }
	}
	else FS_AUTOSTART = false;
		
		
		
		
		
	val = SCPlib.Settings.readSettingsValue(SETTINGS_FILE, "FSSCANNER_AUTOSTART_PERIOD");
		
	if(val != null && val.length() > 0) {
	    try {
		FS_AUTOSTART_PERIOD = Long.valueOf(val);
	    }
	    catch(Exception e) {
		e.printStackTrace();
		FS_AUTOSTART_PERIOD = (1000 * 60 * 60 * 24);
	    }
	}
	else FS_AUTOSTART_PERIOD = (1000 * 60 * 60 * 24);
		
		
	// Same one-day default as TARGET_TIME, used when the FSSCANNER target key is absent.
	FS_TARGET_TIME = CURRENT_TIME + (1000 * 60 * 60 * 24);


	val = SCPlib.Settings.readSettingsValue(SETTINGS_FILE, "FSSCANNER_AUTOSTART_TARGET_TIME");
		
	if(val != null && val.length() > 0) {
	    try {
		FS_TARGET_TIME = Long.valueOf(val);
	    }
	    catch(Exception e) {
		e.printStackTrace();
		FS_TARGET_TIME = CURRENT_TIME + (1000 * 60 * 60 * 24);
	    }
	}
		
		

	// Read last; onStart uses it to choose between running jobs and stopping with a message.
	IS_RUN_APPLICATION = SCPlib.isRunApplication(getApplicationContext());
    }
	
    /**
     * Sends a bare broadcast with no extras; receivers of this action do the refresh.
     */
    private void updateWidget() {
	// send broadcast.
	Intent _intent = new Intent("INTENT_SCP_ACTION_UPDATEWIDGET_CLEANER_INFO");
	sendBroadcast(_intent);			
    }
	
    private void updateFSWidget() {
	// send broadcast.
	Intent _intent = new Intent("INTENT_SCP_ACTION_UPDATEWIDGET_FSSCANNER_INFO");
	sendBroadcast(_intent);			
    }
	
    private void setNewTargetTime(long _target) {
	// Persisted as a decimal string, the format readSettings parses back with Long.valueOf.
	SCPlib.Settings.writeSettingsValue(SETTINGS_FILE, "AUTOSTART_TARGET_TIME", Long.toString(_target));
    }
	
    private void setFSNewTargetTime(long _target) {
	SCPlib.Settings.writeSettingsValue(SETTINGS_FILE, "FSSCANNER_AUTOSTART_TARGET_TIME", Long.toString(_target));
    }

    /**
     * Sends the cleaner widget update before teardown, so every stop path, including both stopSelf
     * calls in onStart, refreshes it.
     */
    @Override
    public void onDestroy() {
	// send broadcast.
	updateWidget();

	super.onDestroy();
    }

}
