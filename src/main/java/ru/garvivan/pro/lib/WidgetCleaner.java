/*
 * Renders the cleaner home-screen widget in one of six layouts and pushes it to every placed
 * WidgetProviderCleaner instance. The constructor captures the widget ids, resolves the settings
 * file path and builds the PendingIntents that the buttons fire. Callers then pick a layout with
 * setFlag, pass that layout's progress data through the matching setter, and call update. update
 * creates a fresh RemoteViews for the chosen layout and delegates to one updater, which fills the
 * views, wires the clicks and calls updateAppWidget itself. The static COUNT steps the save-result
 * icon animation from one call to the next.
 */
package ru.garvivan.pro.lib;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.RemoteViews;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import ru.garvivan.pro.ActivityActivation;
import ru.garvivan.pro.ActivityMain;
import ru.garvivan.pro.R;
import ru.garvivan.pro.ServiceCommandExecutor;
import ru.garvivan.pro.ServiceMain;
import ru.garvivan.pro.WidgetProviderCleaner;

/**
 * One instance renders for all widget ids found when it was constructed, so a widget placed later
 * is only reached by a new instance.
 */
public class WidgetCleaner {
	
	/**
	 * Absolute path of the settings file under the app data directory. It is static, so it holds
	 * the path set by whichever instance was built last, and updateInfoView reads the autostart
	 * keys from it.
	 */
	private static String SETTINGS_FILE = "";
	
	/**
	 * One RemoteViews slot per layout. update replaces the slot for the chosen layout on each
	 * call, so actions from an earlier render never carry over.
	 */
	private RemoteViews remoteViewNoActivation = null;
	private RemoteViews remoteViewInfo = null;
	private RemoteViews remoteViewSearchInfo = null;
	private RemoteViews remoteViewSaveResultInfo = null;
	private RemoteViews remoteViewCreateBackupInfo = null;
	private RemoteViews remoteViewDeleteInfo = null;
	
	/**
	 * Layout selectors used by setFlag and update; any other value ends up rendering the info
	 * layout.
	 */
	public static final int ID_VIEW_NOACTIVATION = 0;
	public static final int ID_VIEW_INFO = 1;
	public static final int ID_VIEW_SCAN = 2;
	public static final int ID_VIEW_SAVERESULT = 3;
	public static final int ID_VIEW_CREATEBACKUP = 4;
	public static final int ID_VIEW_DELETE = 5;
	
	private Context context = null;
	/**
	 * Layout rendered by the next update call; starts as the info layout.
	 */
	private int FLAG_VIEW = ID_VIEW_INFO;
	// frame counter for the animated save-result icon
	public static int COUNT;
	/**
	 * List of progress items for the autostart ring, kept as a field and reused. It is cleared
	 * before each render, so it never holds more than one item.
	 */
	private ArrayList<CycleProgressItem> autostart_values = null;
	
	public WidgetCleaner(Context context, int flag_view) {
		this.context = context;
		FLAG_VIEW = flag_view;
		// Values outside 1..5, including 0, become the info layout here. The no-activation layout
		// can therefore only be selected later through setFlag.
		if ((FLAG_VIEW <= 0) || (FLAG_VIEW > 5)) FLAG_VIEW = ID_VIEW_INFO;
		// Restarts the save-result animation at its first frame. Because COUNT is static, this
		// also resets the frame for any other live instance.
		COUNT = 1;
		
		SETTINGS_FILE = context.getApplicationInfo().dataDir + File.separator + "settings";
		autostart_values = new ArrayList<CycleProgressItem>();
				
		// init fields
		appWidgetManager = AppWidgetManager.getInstance(this.context);
		// The ids are read once here; if none exist, update does nothing for the life of this
		// instance.
		mAppWidgetIds = 
				appWidgetManager.getAppWidgetIds(new ComponentName(this.context, WidgetProviderCleaner.class));
		
		iRunActivation = new Intent(this.context, ActivityActivation.class);
		// Every PendingIntent below uses request code 0 and no flags, so Android tells them apart
		// only by their differing target class or action. A new one with the same class and action
		// as an existing one would resolve to the same PendingIntent.
		piRunActivation = PendingIntent.getActivity(this.context, 0, iRunActivation, 0);
		
		iRunView = new Intent(this.context, ActivityMain.class);
		// The action is the only thing that separates this intent from iRunRecycle, iRunBackups
		// and iRunApp, which also target ActivityMain.
		iRunView.setAction("APP_SHOW_CLEANER_SCANSEARCHRESULT");
		iRunView.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		piRunView = PendingIntent.getActivity(this.context, 0, iRunView, 0);
		
		iRunRecycle = new Intent(this.context, ActivityMain.class);
		iRunRecycle.setAction("APP_SHOW_RECYCLE");
		iRunRecycle.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		piRunRecycle = PendingIntent.getActivity(this.context, 0, iRunRecycle, 0);
		
		iRunBackups = new Intent(this.context, ActivityMain.class);
		iRunBackups.setAction("APP_SHOW_BACKUPS");
		iRunBackups.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		piRunBackups = PendingIntent.getActivity(this.context, 0, iRunBackups, 0);
		
		// Scan and clean are started through ServiceMain, while the three cancel intents below go
		// to ServiceCommandExecutor with STOP actions.
		iRunSearch = new Intent(this.context, ServiceMain.class);
		iRunSearch.setAction("RUN_BACKGROUND_SCAN");
		piRunSearch = PendingIntent.getService(this.context, 0, iRunSearch, 0);
		
		iRunClean = new Intent(this.context, ServiceMain.class);
		iRunClean.setAction("RUN_BACKGROUND_CLEAN");
		piRunClean = PendingIntent.getService(this.context, 0, iRunClean, 0);
		
		iCancelSearch = new Intent(this.context, ServiceCommandExecutor.class);
		iCancelSearch.setAction("STOP_BACKGROUND_SCAN");
		piCancelSearch = PendingIntent.getService(this.context, 0, iCancelSearch, 0);
		
		iCancelCompress = new Intent(this.context, ServiceCommandExecutor.class);
		iCancelCompress.setAction("STOP_BACKGROUND_ZIP");
		piCancelCompress = PendingIntent.getService(this.context, 0, iCancelCompress, 0);
		
		iCancelDelete = new Intent(this.context, ServiceCommandExecutor.class);
		iCancelDelete.setAction("STOP_BACKGROUND_CLEAN");
		piCancelDelete = PendingIntent.getService(this.context, 0, iCancelDelete, 0);
		
		iRunApp = new Intent(this.context, ActivityMain.class);
		// Launch with no action, attached to the run-app button of the info layout.
		piRunApp = PendingIntent.getActivity(this.context, 0, iRunApp, 0);
		
	} // constructor
	
	/**
	 * No range check is done here; an unknown value falls through to the info layout in update.
	 */
	public void setFlag(int flag_view) {
		FLAG_VIEW = flag_view;
	}
	
	private WidgetCleanerSearchInfoConteiner searchinfo = null;
	/**
	 * Progress data for the scan layout. If it is never set, updateSearchInfoView substitutes a
	 * default-constructed container.
	 */
	public void setSearchInfo(WidgetCleanerSearchInfoConteiner info) {
		searchinfo = info;
	}
	
	private WidgetCleanerSaveResultInfoConteiner saveresultinfo = null;
	/**
	 * Progress data for the save-result layout; a default container is used when this is null.
	 */
	public void setSaveResultInfo(WidgetCleanerSaveResultInfoConteiner info) {
		saveresultinfo = info;
	}	
	
	private WidgetCleanerCreateBackupInfoConteiner createbackupinfo = null;
	/**
	 * Progress data for the backup layout; a default container is used when this is null.
	 */
	public void setCreateBackupInfo(WidgetCleanerCreateBackupInfoConteiner info) {
		createbackupinfo = info;
	}	
	
	private WidgetCleanerDeleteInfoConteiner deleteinfo = null;
	/**
	 * Progress data for the delete layout; a default container is used when this is null.
	 */
	public void setDeleteInfo(WidgetCleanerDeleteInfoConteiner info) {
		deleteinfo = info;
	}		
	
	//
	// Widget elements
	//	
	int[] mAppWidgetIds;
	private AppWidgetManager appWidgetManager;
	
	private Intent iRunActivation;
	private PendingIntent piRunActivation;
	
	private Intent iRunView;
	private PendingIntent piRunView;
	
	private Intent iRunRecycle;
	private PendingIntent piRunRecycle;
	
	private Intent iRunBackups;
	private PendingIntent piRunBackups;
	
	private Intent iRunSearch;
	private PendingIntent piRunSearch;	
	
	private Intent iRunClean;
	private PendingIntent piRunClean;
	
	private Intent iCancelSearch;
	private PendingIntent piCancelSearch;
	
	private Intent iCancelCompress;
	private PendingIntent piCancelCompress;
	
	private Intent iCancelDelete;
	private PendingIntent piCancelDelete;
	
	private Intent iRunApp;
	private PendingIntent piRunApp;
	
	
	/**
	 * Renders the layout named by FLAG_VIEW and does nothing when no widgets are placed. Each
	 * branch assigns its RemoteViews field before calling the updater, because the updater writes
	 * into that field and would otherwise find it null.
	 */
	public void update() {
		if ((mAppWidgetIds != null) && (mAppWidgetIds.length > 0)) {
			if (FLAG_VIEW == ID_VIEW_NOACTIVATION) {
				remoteViewNoActivation = 
    					new RemoteViews(context.getPackageName(), R.layout.widget_noactivation);
				updateNoActivationInfo();
			}
			
			else if (FLAG_VIEW == ID_VIEW_INFO) {
				// The info layout is the only one that reads from the widgets database. The helper
				// is closed before rendering, so updateInfoView works only with the returned
				// container.
				WidgetsDBUtil db_util = new WidgetsDBUtil(this.context);
				WidgetCleanerInfoConteiner wmic = db_util.getCleanerInfo();
				db_util.close();
				remoteViewInfo = new RemoteViews(context.getPackageName(), R.layout.widget_cleaner);
				updateInfoView(wmic);
				
			} else if (FLAG_VIEW == ID_VIEW_SCAN) {
				remoteViewSearchInfo = new RemoteViews(context.getPackageName(), R.layout.widget_cleaner_search);
				updateSearchInfoView();
				
			} else if (FLAG_VIEW == ID_VIEW_SAVERESULT) {
				remoteViewSaveResultInfo = new RemoteViews(context.getPackageName(), R.layout.widget_cleaner_saveresult);
				updateSaveResultInfoView();
				
			} else if (FLAG_VIEW == ID_VIEW_CREATEBACKUP) {
				remoteViewCreateBackupInfo = new RemoteViews(context.getPackageName(), R.layout.widget_cleaner_createbackup);
				updateCreateBackupInfoView();
				
			} else if (FLAG_VIEW == ID_VIEW_DELETE) {
				remoteViewDeleteInfo = new RemoteViews(context.getPackageName(), R.layout.widget_cleaner_delete);
				updateDeleteInfoView();
				
			} else {
				// Fallback for flags outside 0..5 that were set through setFlag; it behaves
				// exactly like the info branch.
				WidgetsDBUtil db_util = new WidgetsDBUtil(this.context);
				WidgetCleanerInfoConteiner wmic = db_util.getCleanerInfo();
				db_util.close();
				remoteViewInfo = new RemoteViews(context.getPackageName(), R.layout.widget_cleaner);
				updateInfoView(wmic);
			}
		} // if (mAppWidgetIds.length > 0)
	} // update
		

	private void updateNoActivationInfo() {
		// The whole no-activation widget is a single click target that opens ActivityActivation.
		remoteViewNoActivation.setOnClickPendingIntent(R.id.WNA_root, piRunActivation);
    	appWidgetManager.updateAppWidget(mAppWidgetIds, remoteViewNoActivation);
	} // updateNoActivationInfo
	
	/**
	 * Fills the idle layout: scan, recycle and backup totals, last scan and last clean times, six
	 * button targets, and an autostart countdown ring when the AUTOSTART setting is 1. In any
	 * total, a value of -1 is rendered as "--".
	 */
	private void updateInfoView(WidgetCleanerInfoConteiner info) {
		
		boolean AUTOSTART = false;
		
    	long   SCAN_SIZE          = info.getLastSearchSize();
        int    SCAN_FILES         = info.getLastSearchFilesCount();
        int    SCAN_FOLDERS       = info.getLastSearchFoldersCount();
       
        long   RECYCLE_SIZE       = info.getRecycleSize();
        int    RECYCLE_FILES      = info.getRecycleFilesCount();
        int    RECYCLE_FOLDERS    = info.getRecycleFoldersCount();
       
        long   BACKUPS_SIZE       = info.getBackupsSize();
        int    BACKUPS_COUNT      = info.getBackupsCount();
        
        long   LAST_SCAN_DATE     = info.getLastSearchDate();
        long   LAST_CLEAN_DATE    = info.getLastCleanDate();
       
        // getSizeString output is split on a space, with the digits in [0] and the unit in [1] for
        // two separate text views. A null result falls back to "0 b", which gives ["0","b"]. The
        // arrays are built even for -1 sizes but are only read when the size is not -1.
        String size = SCPlib.getSizeString(SCAN_SIZE);
        if (size == null) size = "0 b";
        String[] size_array = size.split(" ");
        
        String size_r = SCPlib.getSizeString(RECYCLE_SIZE);
        if (size_r == null) size_r = "0 b";
        String[] size_array_r = size_r.split(" ");
        
        String size_b = SCPlib.getSizeString(BACKUPS_SIZE);
        if (size_b == null) size_b = "0 b";
        String[] size_array_b = size_b.split(" ");
        
        // Click targets are attached on every render because each update starts from a new
        // RemoteViews that has none.
        remoteViewInfo.setOnClickPendingIntent(R.id.WC_btn_startscan, 	    piRunSearch);
        remoteViewInfo.setOnClickPendingIntent(R.id.WC_btn_startclean, 		piRunClean);
        remoteViewInfo.setOnClickPendingIntent(R.id.WC_btn_runapp, 			piRunApp);
		
		remoteViewInfo.setOnClickPendingIntent(R.id.WC_btn_runrecycle, 		piRunRecycle);
		remoteViewInfo.setOnClickPendingIntent(R.id.WC_btn_runbackups, 		piRunBackups);
		remoteViewInfo.setOnClickPendingIntent(R.id.WC_btn_view, 			piRunView);
		
		
		// Only the integer 1 turns autostart on. An absent or empty value, any other number, or
		// text that fails to parse (its stack trace is printed) leaves it off.
		String autostart = SCPlib.Settings.readSettingsValue(SETTINGS_FILE, "AUTOSTART");
		if ((autostart != null) && (autostart.length() > 0)) {
			try {
				int res = Integer.valueOf(autostart).intValue();
				if (res == 1) AUTOSTART = true;
				else AUTOSTART = false;
			} catch (Exception e) {
				e.printStackTrace();
				AUTOSTART = false;
			}
		}
		
		if (AUTOSTART) { // show autostart progressbar
			String period = SCPlib.Settings.readSettingsValue(SETTINGS_FILE, "AUTOSTART_PERIOD");
			// 86400000 ms is one day. This default is used when AUTOSTART_PERIOD is missing or
			// unparsable.
			long AUTOSTART_PERIOD = 86400000L; // default
			if ((period != null) && (period.length() > 0)) {
				try {
					AUTOSTART_PERIOD = Long.valueOf(period);
				} catch (Exception e) {
					e.printStackTrace();
					AUTOSTART_PERIOD = 86400000L;
				}
			}	
			
			// get TARGET time
			long TARGET_TIME = Calendar.getInstance(Locale.getDefault()).getTimeInMillis() + 
				86400000L; // default
			// The stored target is in epoch milliseconds. A missing or unparsable value falls back
			// to one day from now, so the ring then shows about 1440 minutes remaining.
			String target_time = SCPlib.Settings.readSettingsValue(SETTINGS_FILE, "AUTOSTART_TARGET_TIME");
			if ((target_time != null) && (target_time.length() > 0)) {
				try {
					TARGET_TIME = Long.valueOf(target_time);
				} catch (Exception e) {
					e.printStackTrace();
					TARGET_TIME = Calendar.getInstance(Locale.getDefault()).getTimeInMillis() + 
						86400000L;
				}
			}
			
			// convert target and current time to minutes
			long TARGET_TIME_MIN = TARGET_TIME / 60000;
			// Both times are cut to whole minutes before subtracting, so the remaining time is an
			// integer count of minutes.
			long CURRENT_TIME_MIN = Calendar.getInstance(Locale.getDefault()).getTimeInMillis() / 60000;

			// The ring maximum is the period in minutes. Example: a period of 86400000 gives MAX
			// 1440, and a target 90 minutes ahead gives value 90, drawn as 90/1440 of the ring.
			float MAX = (float)(AUTOSTART_PERIOD / 60000);
			float value =(float)(TARGET_TIME_MIN - CURRENT_TIME_MIN);
			// A target that has already passed gives a negative value, which is set to MAX so the
			// ring shows full rather than empty. A target further away than one period is also
			// capped at MAX.
			if (value < 0) {
				value = MAX;
			} else if (value > MAX) {
				value = MAX;
			}
			
			SCPlib.getPeriodString(context, AUTOSTART_PERIOD);
			// A single item with a one-color gradient. The shared list is cleared first so that
			// only this item is drawn.
			CycleProgressItem cpi = new CycleProgressItem();
			cpi.setValue(value);
			cpi.setGradient(0xFF7FEBEE, 0xFF7FEBEE);
			autostart_values.clear();
			autostart_values.add(cpi);
			// Draws a 96x96 bitmap that shows only the progress arc, since the background and
			// border are transparent and hidden. create is called after every setter and before
			// getBitmap reads the result.
			CycleProgress cp = new CycleProgress(96, 96);
			cp.setBackgroundGradient(Color.TRANSPARENT, Color.TRANSPARENT);
			cp.setBorderGradient(Color.TRANSPARENT, Color.TRANSPARENT);
			cp.setProgressBarDepth(15);
			cp.showBackground(false);
			cp.showBorder(false);
			cp.setMax(MAX);
			cp.setValues(autostart_values);
			cp.create();
			
			// These five views are switched together. The else branch hides the same set with
			// INVISIBLE, which keeps their space in the layout.
			remoteViewInfo.setViewVisibility(R.id.WC_autostart_progressbar, View.VISIBLE);
			remoteViewInfo.setImageViewBitmap(R.id.WC_autostart_progressbar, cp.getBitmap());
			remoteViewInfo.setViewVisibility(R.id.WC_autostart_icon, View.VISIBLE);
			remoteViewInfo.setViewVisibility(R.id.WC_autostart_text, View.VISIBLE);
			remoteViewInfo.setViewVisibility(R.id.WC_targettime_text, View.VISIBLE);
			remoteViewInfo.setViewVisibility(R.id.WC_targettime_icon, View.VISIBLE);
			
			// The remaining-time text uses the unclamped minute difference. It can therefore
			// disagree with the ring when the target has passed or lies beyond one period.
			remoteViewInfo.setTextViewText(R.id.WC_autostart_text, 
				SCPlib.getAutostartTimeString(TARGET_TIME_MIN - CURRENT_TIME_MIN));
			
			// SimpleDateFormat uses the default locale and time zone. The pattern puts two spaces
			// between date and time, and the dashed placeholders below use the same layout.
			SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy  HH:mm");
			remoteViewInfo.setTextViewText(R.id.WC_targettime_text, 
					sdf.format(new Date(TARGET_TIME)));
			
		} else { // hide autostart progressbar
			remoteViewInfo.setViewVisibility(R.id.WC_autostart_progressbar, View.INVISIBLE);
			remoteViewInfo.setViewVisibility(R.id.WC_autostart_icon, View.INVISIBLE);
			remoteViewInfo.setViewVisibility(R.id.WC_autostart_text, View.INVISIBLE);
			remoteViewInfo.setViewVisibility(R.id.WC_targettime_text, View.INVISIBLE);
			remoteViewInfo.setViewVisibility(R.id.WC_targettime_icon, View.INVISIBLE);
		}
		
		// show scan information
		if (SCAN_SIZE == -1) {
			// For -1, the digits show "--" while the unit view still shows "b".
			remoteViewInfo.setTextViewText(R.id.WC_size_digital, "--");
			remoteViewInfo.setTextViewText(R.id.WC_size_word, "b");
		} else {
			remoteViewInfo.setTextViewText(R.id.WC_size_digital, size_array[0]);
			remoteViewInfo.setTextViewText(R.id.WC_size_word, size_array[1]);
		}
        
        if (SCAN_FILES == -1) {
        	remoteViewInfo.setTextViewText(R.id.WC_files_value,  "--");
        	remoteViewInfo.setTextViewText(R.id.WC_files_text,  context.getString(R.string.str024));
        } else {
	        remoteViewInfo.setTextViewText(R.id.WC_files_value,  Integer.toString(SCAN_FILES));
	        // The label is one of three strings chosen by count: 1 uses str022, 2 to 4 use str023,
	        // and 0 or 5 and up use str024, as does -1 above. For example, 3 files gives str023
	        // and 12 gives str024.
	        if (SCAN_FILES == 0) remoteViewInfo.setTextViewText(R.id.WC_files_text,  context.getString(R.string.str024));
	        else if (SCAN_FILES == 1) remoteViewInfo.setTextViewText(R.id.WC_files_text,  context.getString(R.string.str022));
	        else if (SCAN_FILES < 5) remoteViewInfo.setTextViewText(R.id.WC_files_text,  context.getString(R.string.str023));
	        else remoteViewInfo.setTextViewText(R.id.WC_files_text,  context.getString(R.string.str024));
        }
        
        if (SCAN_FOLDERS == -1) {
        	remoteViewInfo.setTextViewText(R.id.WC_folders_value,  "--");
        	remoteViewInfo.setTextViewText(R.id.WC_folders_text,  context.getString(R.string.str027));
        } else {
	        remoteViewInfo.setTextViewText(R.id.WC_folders_value,  Integer.toString(SCAN_FOLDERS));
	        // Same selection for folders: 1 uses str025, 2 to 4 use str026, and 0, 5 and up or -1
	        // use str027.
	        if (SCAN_FOLDERS == 0) remoteViewInfo.setTextViewText(R.id.WC_folders_text,  context.getString(R.string.str027));
	        else if (SCAN_FOLDERS == 1) remoteViewInfo.setTextViewText(R.id.WC_folders_text,  context.getString(R.string.str025));
	        else if (SCAN_FOLDERS < 5) remoteViewInfo.setTextViewText(R.id.WC_folders_text,  context.getString(R.string.str026));
	        else remoteViewInfo.setTextViewText(R.id.WC_folders_text,  context.getString(R.string.str027));
        }
        
        // show recycle information
        if (RECYCLE_SIZE == -1) {
			remoteViewInfo.setTextViewText(R.id.WC_recycle_size_digital, "--");
			remoteViewInfo.setTextViewText(R.id.WC_recycle_size_word, "b");
		} else {
			remoteViewInfo.setTextViewText(R.id.WC_recycle_size_digital, size_array_r[0]);
			remoteViewInfo.setTextViewText(R.id.WC_recycle_size_word, size_array_r[1]);
		}
        
        if (RECYCLE_FILES == -1) {
        	// Recycle and backup counts have no label switching; they show only the number or
        	// "--".
        	remoteViewInfo.setTextViewText(R.id.WC_recycle_files_value,  "--");
        } else {
        	remoteViewInfo.setTextViewText(R.id.WC_recycle_files_value,  Integer.toString(RECYCLE_FILES));
        }
        
        if (RECYCLE_FOLDERS == -1) {
        	remoteViewInfo.setTextViewText(R.id.WC_recycle_folders_value,  "--");
        } else {
        	remoteViewInfo.setTextViewText(R.id.WC_recycle_folders_value,  Integer.toString(RECYCLE_FOLDERS));
        }
        
        // show backups information
        if (BACKUPS_SIZE == -1) {
			remoteViewInfo.setTextViewText(R.id.WC_backups_size_digital, "--");
			remoteViewInfo.setTextViewText(R.id.WC_backups_size_word, "b");
		} else {
			remoteViewInfo.setTextViewText(R.id.WC_backups_size_digital, size_array_b[0]);
			remoteViewInfo.setTextViewText(R.id.WC_backups_size_word, size_array_b[1]);
		}
        
        if (BACKUPS_COUNT == -1) {
        	remoteViewInfo.setTextViewText(R.id.WC_backups_value,  "--");
        } else {
        	remoteViewInfo.setTextViewText(R.id.WC_backups_value,  Integer.toString(BACKUPS_COUNT));
        }
        
        // show last scan information
        if (LAST_SCAN_DATE <= 0) {
        	// Any timestamp of zero or below, not just -1, shows the dashed placeholder.
        	remoteViewInfo.setTextViewText(R.id.WC_lastscan_date_text, "--.--.----  --:--");
        } else {
        	SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy  HH:mm");
        	remoteViewInfo.setTextViewText(R.id.WC_lastscan_date_text, sdf.format(new Date(LAST_SCAN_DATE)));
        }
        
        // show last clean information
        if (LAST_CLEAN_DATE <= 0) {
        	remoteViewInfo.setTextViewText(R.id.WC_lastclean_date_text, "--.--.----  --:--");
        } else {
        	SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy  HH:mm");
        	remoteViewInfo.setTextViewText(R.id.WC_lastclean_date_text, sdf.format(new Date(LAST_CLEAN_DATE)));
        }
		
        // update widget appearance
        appWidgetManager.updateAppWidget(mAppWidgetIds, remoteViewInfo);    	
    } // updateInfoView
	
	
	/**
	 * Shows scan progress: a determinate bar with a percentage from SCPlib.getPercents, the found
	 * size, the elapsed time, the current action and item, and a cancel button that sends
	 * STOP_BACKGROUND_SCAN.
	 */
	private void updateSearchInfoView() {
		// A missing container is replaced by a new one and kept in the field, so later renders
		// reuse it until setSearchInfo is called again.
		if (searchinfo == null) searchinfo = new WidgetCleanerSearchInfoConteiner();
		int MAX = searchinfo.getMax();
		int PROGRESS = searchinfo.getProgress();
		long FOUND_SIZE = searchinfo.getFoundSize();
		long TIME = searchinfo.getTime();
		String CURRENT_ACTION = searchinfo.getAction();
		String CURRENT_ITEM = searchinfo.getCurrentItem();
		
		remoteViewSearchInfo.setProgressBar(R.id.WCS_progressbar, MAX, PROGRESS, false);
		remoteViewSearchInfo.setTextViewText(R.id.WCS_progressbar_text, SCPlib.getPercents(MAX, PROGRESS) + " %");
        remoteViewSearchInfo.setTextViewText(R.id.WCS_size_value, SCPlib.getSizeString(FOUND_SIZE));
        remoteViewSearchInfo.setTextViewText(R.id.WCS_size_text, this.context.getString(R.string.str066));
        remoteViewSearchInfo.setTextViewText(R.id.WCS_time_value, SCPlib.getTimeString(TIME));
        remoteViewSearchInfo.setTextViewText(R.id.WCS_currentaction, CURRENT_ACTION);
        remoteViewSearchInfo.setTextViewText(R.id.WCS_currenitem, CURRENT_ITEM);
		remoteViewSearchInfo.setOnClickPendingIntent(R.id.WCS_btn_cancelscan, piCancelSearch);
        
        // updateAppWidget applies these views to every id at once, so all placed cleaner widgets
        // show the same layout.
        appWidgetManager.updateAppWidget(mAppWidgetIds, remoteViewSearchInfo); 
	} // updateSearchInfoView
	
	/**
	 * Shows saving progress with an animated icon that advances one frame per call. Its speed
	 * therefore depends on how often the caller triggers update.
	 */
	private void updateSaveResultInfoView() {
		if (saveresultinfo == null) saveresultinfo = new WidgetCleanerSaveResultInfoConteiner();
		int COUNT_TOTAL = saveresultinfo.getCountTotal();
		int COUNT_CURRENT = saveresultinfo.getCountCurrent();
		
		// COUNT runs through frames 1..8: it is reset once it passes 8, used to pick the frame,
		// then incremented. Trace: COUNT 8 shows icon8 and becomes 9, and the next call resets it
		// to 1 and shows icon1. The default case only runs when COUNT was set below 1 from
		// outside, since the field is public.
		if (COUNT > 8) COUNT = 1;
		switch (COUNT) {
			case 1: remoteViewSaveResultInfo.setImageViewResource(R.id.WCSR_icon, R.drawable.scansaveresult_info_icon1); break;
			case 2: remoteViewSaveResultInfo.setImageViewResource(R.id.WCSR_icon, R.drawable.scansaveresult_info_icon2); break;
			case 3: remoteViewSaveResultInfo.setImageViewResource(R.id.WCSR_icon, R.drawable.scansaveresult_info_icon3); break;
			case 4: remoteViewSaveResultInfo.setImageViewResource(R.id.WCSR_icon, R.drawable.scansaveresult_info_icon4); break;
			case 5: remoteViewSaveResultInfo.setImageViewResource(R.id.WCSR_icon, R.drawable.scansaveresult_info_icon5); break;
			case 6: remoteViewSaveResultInfo.setImageViewResource(R.id.WCSR_icon, R.drawable.scansaveresult_info_icon6); break;
			case 7: remoteViewSaveResultInfo.setImageViewResource(R.id.WCSR_icon, R.drawable.scansaveresult_info_icon7); break;
			case 8: remoteViewSaveResultInfo.setImageViewResource(R.id.WCSR_icon, R.drawable.scansaveresult_info_icon8); break;
			default: remoteViewSaveResultInfo.setImageViewResource(R.id.WCSR_icon, R.drawable.scansaveresult_info_icon); break;
		}
		COUNT++;
		
		// Progress counts items: COUNT_CURRENT of COUNT_TOTAL, shown both as a percentage and as
		// "current/total" split over two text views.
		remoteViewSaveResultInfo.setProgressBar(R.id.WCSR_progressbar, COUNT_TOTAL, COUNT_CURRENT, false);
		remoteViewSaveResultInfo.setTextViewText(R.id.WCSR_progressbar_text, SCPlib.getPercents(COUNT_TOTAL, COUNT_CURRENT) + " %");
		remoteViewSaveResultInfo.setTextViewText(R.id.WCSR_currentaction, this.context.getString(R.string.str067));
		remoteViewSaveResultInfo.setTextViewText(R.id.WCSR_count_total, "/" + Integer.toString(COUNT_TOTAL));
		remoteViewSaveResultInfo.setTextViewText(R.id.WCSR_count_current, Integer.toString(COUNT_CURRENT));
        
        appWidgetManager.updateAppWidget(mAppWidgetIds, remoteViewSaveResultInfo);    
	} // updateSaveResultInfoView
	
	/**
	 * Same pattern as the scan layout, but for backup creation. PROGRESS of MAX items is shown as
	 * a bar, a percentage and "PROGRESS/MAX", and the cancel button sends STOP_BACKGROUND_ZIP.
	 */
	private void updateCreateBackupInfoView() {
		if (createbackupinfo == null) createbackupinfo = new WidgetCleanerCreateBackupInfoConteiner();
		int MAX = createbackupinfo.getMax();
		int PROGRESS = createbackupinfo.getProgress();
		long TIME = createbackupinfo.getTime();
		String CURRENT_ACTION = createbackupinfo.getAction();
		String CURRENT_ITEM = createbackupinfo.getCurrentItem();
		
		remoteViewCreateBackupInfo.setProgressBar(R.id.WCCB_progressbar, MAX, PROGRESS, false);
		remoteViewCreateBackupInfo.setTextViewText(R.id.WCCB_progressbar_text, SCPlib.getPercents(MAX, PROGRESS) + " %");
		remoteViewCreateBackupInfo.setTextViewText(R.id.WCCB_count_current, Integer.toString(PROGRESS));
		remoteViewCreateBackupInfo.setTextViewText(R.id.WCCB_count_total, "/" + Integer.toString(MAX));
        remoteViewCreateBackupInfo.setTextViewText(R.id.WCCB_time_value, SCPlib.getTimeString(TIME));
        remoteViewCreateBackupInfo.setTextViewText(R.id.WCCB_currentaction, CURRENT_ACTION);
        remoteViewCreateBackupInfo.setTextViewText(R.id.WCCB_currenitem, CURRENT_ITEM);
		remoteViewCreateBackupInfo.setOnClickPendingIntent(R.id.WCCB_btn_cancel, piCancelCompress);
        
        appWidgetManager.updateAppWidget(mAppWidgetIds, remoteViewCreateBackupInfo);    
	} // updateCreateBackupInfoView
	
	/**
	 * Mirrors the backup layout for deletion, and its cancel button sends STOP_BACKGROUND_CLEAN.
	 * Like the other progress layouts, it shows only what the caller last passed through its
	 * setter, or defaults.
	 */
	private void updateDeleteInfoView() {
		if (deleteinfo == null) deleteinfo = new WidgetCleanerDeleteInfoConteiner();
		int MAX = deleteinfo.getMax();
		int PROGRESS = deleteinfo.getProgress();
		long TIME = deleteinfo.getTime();
		String CURRENT_ACTION = deleteinfo.getAction();
		String CURRENT_ITEM = deleteinfo.getCurrentItem();
		
		remoteViewDeleteInfo.setProgressBar(R.id.WCD_progressbar, MAX, PROGRESS, false);
		remoteViewDeleteInfo.setTextViewText(R.id.WCD_progressbar_text, SCPlib.getPercents(MAX, PROGRESS) + " %");
		remoteViewDeleteInfo.setTextViewText(R.id.WCD_count_current, Integer.toString(PROGRESS));
		remoteViewDeleteInfo.setTextViewText(R.id.WCD_count_total, "/" + Integer.toString(MAX));
        remoteViewDeleteInfo.setTextViewText(R.id.WCD_time_value, SCPlib.getTimeString(TIME));
        remoteViewDeleteInfo.setTextViewText(R.id.WCD_currentaction, CURRENT_ACTION);
        remoteViewDeleteInfo.setTextViewText(R.id.WCD_currenitem, CURRENT_ITEM);
		remoteViewDeleteInfo.setOnClickPendingIntent(R.id.WCD_btn_cancel, piCancelDelete);
        
        appWidgetManager.updateAppWidget(mAppWidgetIds, remoteViewDeleteInfo);    
	} // updateDeleteInfoView
}
