/*
 * Shows and edits the autostart settings that are stored as key/value strings in a file named
 * "settings" in the app's data directory. onCreate sets the file path and the layout inflater
 * before init starts a RefreshInfo task, because the task uses both. RefreshInfo reads the user
 * category and the stored values, then builds four setting rows and inflates their views in
 * doInBackground. onPostExecute attaches those views to the container. Each row's click handler
 * writes its change straight back to the file and updates both the task's fields and the row text.
 * Changes to the period and to the action also send a widget-update broadcast.
 */
package ru.garvivan.pro;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import ru.dorrivex.activation.Users;
import ru.garvivan.pro.lib.SCPDialog;
import ru.garvivan.pro.lib.SCPlib;
import ru.garvivan.pro.lib.SettingsItem;
import ru.garvivan.pro.lib.VerticalActionItem;
import ru.garvivan.pro.lib.VerticalQuickAction;

public class ActivitySettingsAutostart extends Activity {
	/**
	 * Holds the path <dataDir>/settings. It is static and assigned in onCreate. Every settings
	 * read and write in this class uses it, including those in setTargetTime and in every row
	 * handler.
	 */
	private static String SETTINGS_FILE;
	/**
	 * Set from the user category in doInBackground. Together with USER_TESTER, its only effect is
	 * to decide whether the 5- and 10-minute options are added to the period popup.
	 */
	private static boolean USER_OWNER;
	private static boolean USER_TESTER;
	
	/**
	 * Static and assigned in onCreate. RefreshInfo.doInBackground uses it to inflate every row
	 * view, so it must be set before the task runs.
	 */
	private static LayoutInflater inflater;
	
	// Objects of main layout
	LinearLayout SCP_SETTINGSAUTOSTARTACTIVITY_ITEMS_CONTEINER; 
	/**
	 * Tapping this view finishes the activity through listenerCancel, which init attaches.
	 */
	View SCP_SETTINGSAUTOSTARTACTIVITY_OPTIONS_BTN_CANCEL;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settingsautostart);
		
		// Must be assigned before init(), because RefreshInfo.readSettings reads this path on its
		// first step.
		SETTINGS_FILE = getApplicationInfo().dataDir+File.separator+"settings";
		
		inflater = getLayoutInflater();
		
		// Init objects of main layout
		SCP_SETTINGSAUTOSTARTACTIVITY_OPTIONS_BTN_CANCEL = findViewById(R.id.ASA_options_btn_cancel);
		
		// RefreshInfo.onPreExecute empties this container and RefreshInfo.onPostExecute fills it,
		// so it must be found before init() starts the task.
		SCP_SETTINGSAUTOSTARTACTIVITY_ITEMS_CONTEINER = (LinearLayout) findViewById(R.id.ASA_items_conteiner);
		
		// Runs last, because it attaches a listener to the cancel view and starts a task that uses
		// the container.
		init();
	}

	private void init() {
		SCP_SETTINGSAUTOSTARTACTIVITY_OPTIONS_BTN_CANCEL.setOnClickListener(listenerCancel);
		
		// A new task object is created on each call, because an AsyncTask instance can be executed
		// only once.
		new RefreshInfo().execute();
	}
	
	/**
	 * Stores the current epoch milliseconds plus _period as a decimal string under
	 * AUTOSTART_TARGET_TIME, then broadcasts a widget update. For example, now = 1,000,000 and
	 * _period = 3,600,000 store "4600000". The locale does not change the epoch value.
	 */
	private void setTargetTime(long _period) {
		SCPlib.Settings.writeSettingsValue(
				SETTINGS_FILE, 
				"AUTOSTART_TARGET_TIME", 
				Long.toString(Calendar.getInstance(Locale.getDefault()).getTimeInMillis()+_period)
		);
		updateWidget();
	}
	
	/**
	 * Formats epoch milliseconds as "HH:mm  dd/MM/yy", with two spaces, in the default time zone.
	 * A target of 0, which readSettings uses for a missing or unparsable value, formats as the
	 * epoch start in local time.
	 */
	private String getTargetTime(long _time) {
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm  dd/MM/yy");
		return sdf.format(new Date(_time));
	}
	
	/**
	 * Sends a broadcast with no extras, using the action string
	 * "INTENT_SCP_ACTION_UPDATEWIDGET_CLEANER_INFO". Only receivers registered for that exact
	 * action get it.
	 */
	private void updateWidget() {
		Intent _intent = new Intent("INTENT_SCP_ACTION_UPDATEWIDGET_CLEANER_INFO");
		sendBroadcast(_intent); 
	}
	
	/**
	 * onPreExecute clears the list and container and resets the defaults and roles on the UI
	 * thread. doInBackground sets the roles, reads the settings, builds the rows and inflates
	 * their views. onPostExecute adds those views in list order. The fields below stay shared with
	 * the row listeners after the task ends, so later clicks read and update them.
	 */
	protected class RefreshInfo extends AsyncTask<Void, Void, Integer> {
		private boolean AUTOSTART; // On-Off
		/**
		 * Stored and compared in milliseconds. The default is 24*60*60*1000 = 86,400,000, which is
		 * one day.
		 */
		private long AUTOSTART_PERIOD; // Period for check autostart (hours, days)
		private long AUTOSTART_TARGET_TIME; // Target time for start autostart
		private String AUTOSTART_ACTION; // Type of autostart action (scan or clean)
		/**
		 * Stored in bytes. The default is 100*ONE_MB = 104,857,600.
		 */
		private long AUTOSTART_MINSIZEFORCLEAN; // Minimum size for clean after scan
		
		/**
		 * 2^20 bytes. It converts between the megabyte figure shown in the size dialog and the
		 * byte value that is stored.
		 */
		private static final long ONE_MB = 1048576;
		
		private ArrayList<SettingsItem> items;
		
		/**
		 * Every key follows the same pattern: null or empty gives the default, and a parse failure
		 * prints the stack trace and gives the same default. AUTOSTART is true only when the value
		 * parses to exactly 1. For example, "0" or "2" give false, and "true" throws and gives
		 * false.
		 */
		private void readSettings() {
			// Activate / Dectivate
			String autostart = SCPlib.Settings.readSettingsValue(SETTINGS_FILE, "AUTOSTART");
			if (autostart!=null && autostart.length()>0) {
				try { AUTOSTART = ((Integer.valueOf(autostart)==1)?true:false); }
				catch (Exception e) { e.printStackTrace(); AUTOSTART = false; }
			} else AUTOSTART = false;
			
			// Period
			String period = SCPlib.Settings.readSettingsValue(SETTINGS_FILE, "AUTOSTART_PERIOD");
			if (period!=null && period.length()>0) {
				// The value is parsed as milliseconds. For example, "10800000" is three hours.
				try { AUTOSTART_PERIOD = Long.valueOf(period); } 
				catch (Exception e) { e.printStackTrace(); AUTOSTART_PERIOD = 24*60*60*1000; }
			} else AUTOSTART_PERIOD = 24*60*60*1000;
			
			// Target time
			String target = SCPlib.Settings.readSettingsValue(SETTINGS_FILE, "AUTOSTART_TARGET_TIME");
			// 0 stands for "no target stored" and is shown as the epoch date.
			if (target!=null && target.length()>0) {
				try { AUTOSTART_TARGET_TIME = Long.valueOf(target); } 
				catch (Exception e) { e.printStackTrace(); AUTOSTART_TARGET_TIME = 0; }
			} else AUTOSTART_TARGET_TIME = 0;
			
			// Autostart action
			AUTOSTART_ACTION = SCPlib.Settings.readSettingsValue(SETTINGS_FILE, "AUTOSTART_ACTION");
			// After this line the field is never null or empty.
			if (AUTOSTART_ACTION==null || AUTOSTART_ACTION.length()==0) {
				AUTOSTART_ACTION = "AUTOSTART_ACTION_ONLYSCAN";
			}
			
			// MinSizeForClean
			String size = SCPlib.Settings.readSettingsValue(SETTINGS_FILE, "AUTOSTART_MINSIZEFORCLEAN");
			// The value is parsed as bytes, matching what the size dialog writes.
			if (size!=null && size.length()>0) {
				try { AUTOSTART_MINSIZEFORCLEAN = Long.valueOf(size);} 
				catch (Exception e) { e.printStackTrace(); AUTOSTART_MINSIZEFORCLEAN = 100*ONE_MB; }
			} else AUTOSTART_MINSIZEFORCLEAN = 100*ONE_MB;
		}
		
		@Override
		protected void onPreExecute() {
			// A fresh list and an empty container mean a repeated run does not keep rows from an
			// earlier run.
			items = new ArrayList<SettingsItem>();
			SCP_SETTINGSAUTOSTARTACTIVITY_ITEMS_CONTEINER.removeAllViews();
			
			// These match the readSettings defaults, and readSettings overwrites both values in
			// doInBackground anyway.
			AUTOSTART_PERIOD = 86400000;
			AUTOSTART_MINSIZEFORCLEAN = 100*ONE_MB;
			
			// Both roles are reset before each run, so doInBackground recomputes them from the
			// current category.
			USER_OWNER = false;
			USER_TESTER = false;
		}
		
		@Override
		protected Integer doInBackground(Void... params) {
			// UserID & UserCategory
			Users users = new Users(getApplicationContext());
			String USER_ID = users.getUserID();
			String CATEGORY = users.getUserCategory(USER_ID);
			// Only the exact strings "CATEGORY_OWNER" and "CATEGORY_TESTER_USER" grant a role. Any
			// other category leaves both roles false.
			if (CATEGORY.equals("CATEGORY_OWNER")) USER_OWNER = true;
			else if (CATEGORY.equals("CATEGORY_TESTER_USER")) USER_TESTER = true;
			else {
				USER_OWNER = false;
				USER_TESTER = false;
			}
			// Settings are read after the roles are set and before any row is built, because the
			// rows use the values read here.
			readSettings();
			
			//------- Autostart daemon
			final SettingsItem si_autostart = new SettingsItem(2);
			// Only when SCPlib.isRunApplication returns true does the row show the stored
			// AUTOSTART state and toggle it.
			if (SCPlib.isRunApplication(getApplicationContext())) {
				si_autostart.setItemNew(false);
				si_autostart.setChecked(AUTOSTART);
				si_autostart.setTitle(getString(R.string.str220));
				si_autostart.setInfo(getString(R.string.str221));
				si_autostart.setOnItemClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Flips the shared field first, so that the check mark, the file and any
						// later click all see the same value.
						if (si_autostart.isChecked()) AUTOSTART = false;
						else AUTOSTART = true;
						
						si_autostart.setChecked(AUTOSTART);
						SCPlib.Settings.writeSettingsValue(SETTINGS_FILE, "AUTOSTART", AUTOSTART);
						// ServiceAutostart is started only after the new value has been written,
						// so it starts with the file already updated.
						startService(new Intent(getApplicationContext(), ServiceAutostart.class));
					}
				});
			} else {
				// Not activated: the item leads to the activation screen
				si_autostart.setItemNew(false);
				si_autostart.setChecked(false);
				si_autostart.setTitle(getString(R.string.str220));
				si_autostart.setInfo(getString(R.string.str221));
				si_autostart.setOnItemClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						startActivity(new Intent(getApplicationContext(), ActivityActivation.class));
					}
				});
			}
			
			//------- Period
			final SettingsItem si_period = new SettingsItem(5);
			si_period.setItemNew(false);
			si_period.setTitle(getString(R.string.str222));
			// The target time shown here is the one read when the row is built. Later changes go
			// through updateInfo.
			si_period.setInfo(getString(R.string.str223)+" "+getTargetTime(AUTOSTART_TARGET_TIME));
			si_period.showInfo(true);
			si_period.setInputText(SCPlib.getPeriodString(getApplicationContext(), AUTOSTART_PERIOD));
			si_period.setBtnText(getString(R.string.str176));
			si_period.setOnButtonClickListener(new View.OnClickListener() {
				// Rereads the target time from the file instead of reusing the period. It must run
				// after setTargetTime has written the new value, or it would show the old target.
				private void updateInfo() {
					String target = SCPlib.Settings.readSettingsValue(SETTINGS_FILE, "AUTOSTART_TARGET_TIME");
					if (target!=null && target.length()>0) {
						try { AUTOSTART_TARGET_TIME = Long.valueOf(target); } 
						catch (Exception e) { e.printStackTrace(); AUTOSTART_TARGET_TIME = 0; }
					} else AUTOSTART_TARGET_TIME = 0;
					si_period.setInfo(getString(R.string.str223)+" "+getTargetTime(AUTOSTART_TARGET_TIME));
				}
				public void onClick(View v) {
					// The popup is rebuilt on every click, so the selection icon always reflects
					// the current AUTOSTART_PERIOD.
					final VerticalQuickAction popup_window = new VerticalQuickAction(ActivitySettingsAutostart.this);
					popup_window.setTitle(getString(R.string.str222));
					
					VerticalActionItem vai_5minutes = new VerticalActionItem();
					// The selection icon is set only on the option equal to the current period. A
					// stored period that matches no option, such as 90 minutes, leaves every
					// option unmarked.
					if (AUTOSTART_PERIOD==5*60*1000) vai_5minutes.setIcon(getResources().getDrawable(R.drawable.toolsbar_sort_selected));
					vai_5minutes.setText(SCPlib.getPeriodString(getApplicationContext(), 5*60*1000));
					vai_5minutes.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							popup_window.dismiss();
							// Each option runs the same steps: dismiss the popup, persist the
							// period, update the field and the row text, then call setTargetTime,
							// which writes now + period and broadcasts. updateInfo runs last so it
							// reads the new target.
							SCPlib.Settings.writeSettingsValue(SETTINGS_FILE, "AUTOSTART_PERIOD", Long.toString(5*60*1000));
							AUTOSTART_PERIOD = 5*60*1000;
							si_period.setInputText(SCPlib.getPeriodString(getApplicationContext(), 5*60*1000));
							setTargetTime(AUTOSTART_PERIOD);
							updateInfo();
						}
					});
					
					VerticalActionItem vai_10minutes = new VerticalActionItem();
					if (AUTOSTART_PERIOD==10*60*1000) vai_10minutes.setIcon(getResources().getDrawable(R.drawable.toolsbar_sort_selected));
					vai_10minutes.setText(SCPlib.getPeriodString(getApplicationContext(), 10*60*1000));
					vai_10minutes.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							popup_window.dismiss();
							SCPlib.Settings.writeSettingsValue(SETTINGS_FILE, "AUTOSTART_PERIOD", Long.toString(10*60*1000));
							AUTOSTART_PERIOD = 10*60*1000;
							si_period.setInputText(SCPlib.getPeriodString(getApplicationContext(), 10*60*1000));
							setTargetTime(AUTOSTART_PERIOD);
							updateInfo();
						}
					});
					
					VerticalActionItem vai_onehour = new VerticalActionItem();
					if (AUTOSTART_PERIOD==60*60*1000) vai_onehour.setIcon(getResources().getDrawable(R.drawable.toolsbar_sort_selected));
					vai_onehour.setText(SCPlib.getPeriodString(getApplicationContext(), 60*60*1000));
					vai_onehour.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							popup_window.dismiss();
							SCPlib.Settings.writeSettingsValue(SETTINGS_FILE, "AUTOSTART_PERIOD", Long.toString(60*60*1000));
							AUTOSTART_PERIOD = 60*60*1000;
							si_period.setInputText(SCPlib.getPeriodString(getApplicationContext(), 60*60*1000));
							setTargetTime(AUTOSTART_PERIOD);
							updateInfo();
						}
					});
					VerticalActionItem vai_3hours = new VerticalActionItem();
					if (AUTOSTART_PERIOD==3*60*60*1000) vai_3hours.setIcon(getResources().getDrawable(R.drawable.toolsbar_sort_selected));
					vai_3hours.setText(SCPlib.getPeriodString(getApplicationContext(), 3*60*60*1000));
					vai_3hours.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							popup_window.dismiss();
							// 3*60*60*1000 = 10,800,000 ms. This int product is written as a
							// string and compared against the long field.
							SCPlib.Settings.writeSettingsValue(SETTINGS_FILE, "AUTOSTART_PERIOD", Long.toString(3*60*60*1000));
							AUTOSTART_PERIOD = 3*60*60*1000;
							si_period.setInputText(SCPlib.getPeriodString(getApplicationContext(), 3*60*60*1000));
							setTargetTime(AUTOSTART_PERIOD);
							updateInfo();
						}
					});
					VerticalActionItem vai_6hours = new VerticalActionItem();
					if (AUTOSTART_PERIOD==6*60*60*1000) vai_6hours.setIcon(getResources().getDrawable(R.drawable.toolsbar_sort_selected));
					vai_6hours.setText(SCPlib.getPeriodString(getApplicationContext(), 6*60*60*1000));
					vai_6hours.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							popup_window.dismiss();
							SCPlib.Settings.writeSettingsValue(SETTINGS_FILE, "AUTOSTART_PERIOD", Long.toString(6*60*60*1000));
							AUTOSTART_PERIOD = 6*60*60*1000;
							si_period.setInputText(SCPlib.getPeriodString(getApplicationContext(), 6*60*60*1000));
							setTargetTime(AUTOSTART_PERIOD);
							updateInfo();
						}
					});
					VerticalActionItem vai_12hours = new VerticalActionItem();
					if (AUTOSTART_PERIOD==12*60*60*1000) vai_12hours.setIcon(getResources().getDrawable(R.drawable.toolsbar_sort_selected));
					vai_12hours.setText(SCPlib.getPeriodString(getApplicationContext(), 12*60*60*1000));
					vai_12hours.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							popup_window.dismiss();
							SCPlib.Settings.writeSettingsValue(SETTINGS_FILE, "AUTOSTART_PERIOD", Long.toString(12*60*60*1000));
							AUTOSTART_PERIOD = 12*60*60*1000;
							si_period.setInputText(SCPlib.getPeriodString(getApplicationContext(), 12*60*60*1000));
							setTargetTime(AUTOSTART_PERIOD);
							updateInfo();
						}
					});
					VerticalActionItem vai_1day = new VerticalActionItem();
					if (AUTOSTART_PERIOD==24*60*60*1000) vai_1day.setIcon(getResources().getDrawable(R.drawable.toolsbar_sort_selected));
					vai_1day.setText(SCPlib.getPeriodString(getApplicationContext(), 24*60*60*1000));
					vai_1day.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							popup_window.dismiss();
							SCPlib.Settings.writeSettingsValue(SETTINGS_FILE, "AUTOSTART_PERIOD", Long.toString(24*60*60*1000));
							AUTOSTART_PERIOD = 24*60*60*1000;
							si_period.setInputText(SCPlib.getPeriodString(getApplicationContext(), 24*60*60*1000));
							setTargetTime(AUTOSTART_PERIOD);
							updateInfo();
						}
					});
					VerticalActionItem vai_2days = new VerticalActionItem();
					// 2*24*60*60*1000 = 172,800,000 ms. After this option is chosen, the target
					// becomes now + two days.
					if (AUTOSTART_PERIOD==2*24*60*60*1000) vai_2days.setIcon(getResources().getDrawable(R.drawable.toolsbar_sort_selected));
					vai_2days.setText(SCPlib.getPeriodString(getApplicationContext(), 2*24*60*60*1000));
					vai_2days.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							popup_window.dismiss();
							SCPlib.Settings.writeSettingsValue(SETTINGS_FILE, "AUTOSTART_PERIOD", Long.toString(2*24*60*60*1000));
							AUTOSTART_PERIOD = 2*24*60*60*1000;
							si_period.setInputText(SCPlib.getPeriodString(getApplicationContext(), 2*24*60*60*1000));
							setTargetTime(AUTOSTART_PERIOD);
							updateInfo();
						}
					});
					VerticalActionItem vai_3days = new VerticalActionItem();
					if (AUTOSTART_PERIOD==3*24*60*60*1000) vai_3days.setIcon(getResources().getDrawable(R.drawable.toolsbar_sort_selected));
					vai_3days.setText(SCPlib.getPeriodString(getApplicationContext(), 3*24*60*60*1000));
					vai_3days.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							popup_window.dismiss();
							SCPlib.Settings.writeSettingsValue(SETTINGS_FILE, "AUTOSTART_PERIOD", Long.toString(3*24*60*60*1000));
							AUTOSTART_PERIOD = 3*24*60*60*1000;
							si_period.setInputText(SCPlib.getPeriodString(getApplicationContext(), 3*24*60*60*1000));
							setTargetTime(AUTOSTART_PERIOD);
							updateInfo();
						}
					});
					VerticalActionItem vai_4days = new VerticalActionItem();
					if (AUTOSTART_PERIOD==4*24*60*60*1000) vai_4days.setIcon(getResources().getDrawable(R.drawable.toolsbar_sort_selected));
					vai_4days.setText(SCPlib.getPeriodString(getApplicationContext(), 4*24*60*60*1000));
					vai_4days.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							popup_window.dismiss();
							SCPlib.Settings.writeSettingsValue(SETTINGS_FILE, "AUTOSTART_PERIOD", Long.toString(4*24*60*60*1000));
							AUTOSTART_PERIOD = 4*24*60*60*1000;
							si_period.setInputText(SCPlib.getPeriodString(getApplicationContext(), 4*24*60*60*1000));
							setTargetTime(AUTOSTART_PERIOD);
							updateInfo();
						}
					});
					VerticalActionItem vai_5days = new VerticalActionItem();
					if (AUTOSTART_PERIOD==5*24*60*60*1000) vai_5days.setIcon(getResources().getDrawable(R.drawable.toolsbar_sort_selected));
					vai_5days.setText(SCPlib.getPeriodString(getApplicationContext(), 5*24*60*60*1000));
					vai_5days.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							popup_window.dismiss();
							SCPlib.Settings.writeSettingsValue(SETTINGS_FILE, "AUTOSTART_PERIOD", Long.toString(5*24*60*60*1000));
							AUTOSTART_PERIOD = 5*24*60*60*1000;
							si_period.setInputText(SCPlib.getPeriodString(getApplicationContext(), 5*24*60*60*1000));
							setTargetTime(AUTOSTART_PERIOD);
							updateInfo();
						}
					});
					VerticalActionItem vai_6days = new VerticalActionItem();
					if (AUTOSTART_PERIOD==6*24*60*60*1000) vai_6days.setIcon(getResources().getDrawable(R.drawable.toolsbar_sort_selected));
					vai_6days.setText(SCPlib.getPeriodString(getApplicationContext(), 6*24*60*60*1000));
					vai_6days.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							popup_window.dismiss();
							SCPlib.Settings.writeSettingsValue(SETTINGS_FILE, "AUTOSTART_PERIOD", Long.toString(6*24*60*60*1000));
							AUTOSTART_PERIOD = 6*24*60*60*1000;
							si_period.setInputText(SCPlib.getPeriodString(getApplicationContext(), 6*24*60*60*1000));
							setTargetTime(AUTOSTART_PERIOD);
							updateInfo();
						}
					});
					VerticalActionItem vai_7days = new VerticalActionItem();
					// 7*24*60*60*1000 = 604,800,000 ms, the largest option. It still fits in an
					// int, so the int arithmetic here does not overflow.
					if (AUTOSTART_PERIOD==7*24*60*60*1000) vai_7days.setIcon(getResources().getDrawable(R.drawable.toolsbar_sort_selected));
					vai_7days.setText(SCPlib.getPeriodString(getApplicationContext(), 7*24*60*60*1000));
					vai_7days.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							popup_window.dismiss();
							SCPlib.Settings.writeSettingsValue(SETTINGS_FILE, "AUTOSTART_PERIOD", Long.toString(7*24*60*60*1000));
							AUTOSTART_PERIOD = 7*24*60*60*1000;
							si_period.setInputText(SCPlib.getPeriodString(getApplicationContext(), 7*24*60*60*1000));
							setTargetTime(AUTOSTART_PERIOD);
							updateInfo();
						}
					});
					
					// Regular options are listed in ascending order from one hour to seven days,
					// with a separator between each pair. The 5- and 10-minute items are built
					// every time but are added only in the branch below.
					popup_window.addActionItem(vai_onehour);
					popup_window.addSeparator();
					popup_window.addActionItem(vai_3hours);
					popup_window.addSeparator();
					popup_window.addActionItem(vai_6hours);
					popup_window.addSeparator();
					popup_window.addActionItem(vai_12hours);
					popup_window.addSeparator();
					popup_window.addActionItem(vai_1day);
					popup_window.addSeparator();
					popup_window.addActionItem(vai_2days);
					popup_window.addSeparator();
					popup_window.addActionItem(vai_3days);
					popup_window.addSeparator();
					popup_window.addActionItem(vai_4days);
					popup_window.addSeparator();
					popup_window.addActionItem(vai_5days);
					popup_window.addSeparator();
					popup_window.addActionItem(vai_6days);
					popup_window.addSeparator();
					popup_window.addActionItem(vai_7days);
					// Short periods only for owner and testers
					if (USER_OWNER || USER_TESTER) {
						popup_window.addSeparator();
						popup_window.addActionItem(vai_5minutes);
						popup_window.addSeparator();
						popup_window.addActionItem(vai_10minutes);
					}
					// The popup is anchored to the clicked button view.
					popup_window.show(v);
				}
			});
			
			//------- Action
			final SettingsItem si_action = new SettingsItem(5);
			si_action.setItemNew(false);
			si_action.setTitle(getString(R.string.str236));
			si_action.setInfo(getString(R.string.str237));
			if (AUTOSTART_ACTION!=null) {
				// The comparison ignores case, so a stored value in a different case still maps to
				// its label. Any other stored string shows the fallback text.
				if (AUTOSTART_ACTION.equalsIgnoreCase("AUTOSTART_ACTION_ONLYSCAN")) si_action.setInputText(getString(R.string.str238));
				else if (AUTOSTART_ACTION.equalsIgnoreCase("AUTOSTART_ACTION_CLEAN")) si_action.setInputText(getString(R.string.str239));
				else si_action.setInputText("[unknown action]");
			} else si_action.setInputText("[acton is null]");
			si_action.setBtnText(getString(R.string.str176));
			si_action.setOnButtonClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					final VerticalQuickAction popup_window = new VerticalQuickAction(ActivitySettingsAutostart.this);
					popup_window.setTitle(getString(R.string.str236));
					
					VerticalActionItem vai_onlyscan = new VerticalActionItem();
					if (AUTOSTART_ACTION!=null && AUTOSTART_ACTION.equalsIgnoreCase("AUTOSTART_ACTION_ONLYSCAN")) vai_onlyscan.setIcon(getResources().getDrawable(R.drawable.toolsbar_sort_selected));
					vai_onlyscan.setText(getString(R.string.str238));
					// Changing the action persists the value, updates the field and the row, and
					// broadcasts a widget update. Unlike a period change, it leaves the target
					// time unchanged.
					vai_onlyscan.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							popup_window.dismiss();
							SCPlib.Settings.writeSettingsValue(SETTINGS_FILE, "AUTOSTART_ACTION", "AUTOSTART_ACTION_ONLYSCAN");
							AUTOSTART_ACTION = "AUTOSTART_ACTION_ONLYSCAN";
							si_action.setInputText(getString(R.string.str238));
							updateWidget();
						}
					});
					
					VerticalActionItem vai_clean = new VerticalActionItem();
					if (AUTOSTART_ACTION!=null && AUTOSTART_ACTION.equalsIgnoreCase("AUTOSTART_ACTION_CLEAN")) vai_clean.setIcon(getResources().getDrawable(R.drawable.toolsbar_sort_selected));
					vai_clean.setText(getString(R.string.str239));
					vai_clean.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							popup_window.dismiss();
							SCPlib.Settings.writeSettingsValue(SETTINGS_FILE, "AUTOSTART_ACTION", "AUTOSTART_ACTION_CLEAN");
							AUTOSTART_ACTION = "AUTOSTART_ACTION_CLEAN";
							si_action.setInputText(getString(R.string.str239));
							updateWidget();
						}
					});
					
					popup_window.addActionItem(vai_onlyscan);
					popup_window.addSeparator();
					popup_window.addActionItem(vai_clean);
					
					popup_window.show(v);
				}
			});
			
			//------- Min size
			final SettingsItem si_size = new SettingsItem(5);
			si_size.setItemNew(false);
			si_size.setTitle(getString(R.string.str240));
			si_size.setInfo(getString(R.string.str241));
			si_size.setInputText(SCPlib.getSizeString(AUTOSTART_MINSIZEFORCLEAN));
			si_size.setBtnText(getString(R.string.str176));
			si_size.setOnButtonClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					SCPDialog.Builder dialog = new SCPDialog.Builder(ActivitySettingsAutostart.this);
					dialog.setTitle(getString(R.string.str240));
					dialog.setMessage(getString(R.string.str242));
					final EditText input_name = new EditText(ActivitySettingsAutostart.this);
					input_name.setLayoutParams(new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
					// Shows the threshold in whole megabytes. Integer division truncates:
					// 150,000,000 bytes shows as 143.
					input_name.setText(Long.toString(AUTOSTART_MINSIZEFORCLEAN/ONE_MB));
					input_name.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.settings_item_type4_inputtext_background));
					input_name.setTextColor(
							-9208172);
					dialog.addCustomView(input_name);
					// Cancel only closes the dialog. No value is read or written.
					dialog.setNegativeButton(R.string.str077,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
								}
							});
					dialog.setPositiveButton(R.string.str176,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// The dialog is closed first, but input_name still holds the
									// typed text, so reading it afterwards works.
									dialog.cancel();
									String size = input_name.getText().toString();
									if (size!=null) {
										if (size.length()>0) {
											try {
												// Value is entered in megabytes
												AUTOSTART_MINSIZEFORCLEAN = Long.valueOf(size)*ONE_MB;
												SCPlib.Settings.writeSettingsValue(SETTINGS_FILE, "AUTOSTART_MINSIZEFORCLEAN", Long.toString(AUTOSTART_MINSIZEFORCLEAN));
												// The row text is updated only after the write, so
												// it shows the value that is now stored.
												si_size.setInputText(SCPlib.getSizeString(AUTOSTART_MINSIZEFORCLEAN));
											} catch (Exception e) {
												e.printStackTrace();
											}
										} else Toast.makeText(ActivitySettingsAutostart.this, "Error - empty value", Toast.LENGTH_SHORT).show();
									} else Toast.makeText(ActivitySettingsAutostart.this, "Error - returned NULL", Toast.LENGTH_SHORT).show();
								}
							});
					dialog.create().show();
				}
			});
			
			// Rows are added in this order, and onPostExecute attaches them to the screen in the
			// same order.
			items.add(si_autostart);
			items.add(si_period);
			items.add(si_action);
			items.add(si_size);
			if (items.size()>0) {
				for (int i=0; i<items.size(); i++) {
					SettingsItem si = items.get(i);
					// Only types 2 and 5 get a view here. Any other type is left without one being
					// set.
					switch (si.getType()) {
						case 2: {
							// Inflated with a null parent, so the view is attached to the
							// container later, in onPostExecute.
							View ITEM_VIEW = inflater.inflate(R.layout.settings_item_type1, null);
							ITEM_VIEW.setOnClickListener(si.getOnItemClickListener());
							
							TextView TITLE = (TextView) ITEM_VIEW.findViewById(R.id.SIT1_title);
							TITLE.setText(si.getTitle());
							
							TextView INFO = (TextView) ITEM_VIEW.findViewById(R.id.SIT1_info);
							INFO.setText(si.getInfo());
							
							ImageView LABEL = (ImageView) ITEM_VIEW.findViewById(R.id.SIT1_label);
							// Every row built above calls setItemNew(false), so this label ends up
							// INVISIBLE, which keeps its layout space, rather than GONE.
							if (si.isItemNew()) LABEL.setVisibility(View.VISIBLE);
							else LABEL.setVisibility(View.INVISIBLE);
							
							si.setView(ITEM_VIEW);
							si.updateView();
							// Stores the same object back at its index, which now carries the
							// inflated view.
							items.set(i, si);
						} break;
						case 5: {
							View ITEM_VIEW4 = inflater.inflate(R.layout.settings_item_type4, null);
							
							TextView TITLE4 = (TextView) ITEM_VIEW4.findViewById(R.id.SIT4_title);
							TITLE4.setText(si.getTitle());
							
							TextView INFO4 = (TextView) ITEM_VIEW4.findViewById(R.id.SIT4_info);
							// The info text appears only when showInfo is set and the text is
							// non-empty. Of these rows, only the period row sets showInfo(true);
							// the others keep their info hidden.
							if (si.isShowInfo()) {
								if (si.getInfo()!=null && si.getInfo().length()>0) {
									INFO4.setVisibility(View.VISIBLE);
									INFO4.setText(si.getInfo());
								} else {
									INFO4.setVisibility(View.GONE);
								}
							} else INFO4.setVisibility(View.GONE);
							
							View BTN4 = ITEM_VIEW4.findViewById(R.id.SIT4_btn);
							// The button, not the whole row, carries the click handler for type 5
							// items.
							BTN4.setOnClickListener(si.getOnButtonClickListener());
							
							TextView BTN_TEXT4 = (TextView) ITEM_VIEW4.findViewById(R.id.SIT4_btn_text);
							BTN_TEXT4.setText(si.getBtnText());
							
							ImageView LABEL4 = (ImageView) ITEM_VIEW4.findViewById(R.id.SIT4_label);
							if (si.isItemNew()) LABEL4.setVisibility(View.VISIBLE);
							else LABEL4.setVisibility(View.INVISIBLE);
							
							si.setView(ITEM_VIEW4);
							si.updateView();
							items.set(i, si);
						} break;
					}
				}
			}
			
			// onPostExecute ignores this result and works only from items.
			return 0;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			if (items.size()>0) {
				for (int i=0; i<items.size(); i++) {
					SettingsItem si = items.get(i);
					View v = si.getView();
					// Views are added in list order. Items whose getView returns null are skipped.
					if (v!=null) SCP_SETTINGSAUTOSTARTACTIVITY_ITEMS_CONTEINER.addView(v);
				}
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		// Finishes the activity directly, the same action the cancel button triggers.
		finish();
	}
	
	/**
	 * Attached to the cancel view in init(). Tapping that view closes the screen.
	 */
	private View.OnClickListener listenerCancel = new View.OnClickListener() {
		public void onClick(View v) {
			finish();
		}
	};
}
