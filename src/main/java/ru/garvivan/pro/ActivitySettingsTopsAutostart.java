/*
 * Shows a settings screen with two rows, an autostart on/off switch and an autostart period
 * picker, both read from and written back to a settings file in the app's data directory. onCreate
 * resolves that file path and the views, then init wires the cancel button and runs RefreshInfo.
 * RefreshInfo resets its state on the main thread. On a worker thread it looks up the user's
 * category and the current settings while building and inflating the row views, then attaches them
 * to the container once back on the main thread. The click handlers built there keep updating the
 * task's fields and the settings file after the task itself has finished.
 */
package ru.garvivan.pro;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import ru.dorrivex.activation.Users;
import ru.garvivan.pro.lib.SCPlib;
import ru.garvivan.pro.lib.SettingsItem;
import ru.garvivan.pro.lib.VerticalActionItem;
import ru.garvivan.pro.lib.VerticalQuickAction;

public class ActivitySettingsTopsAutostart extends Activity {
	
	/**
	 * Static fields are shared by every instance of this screen and are overwritten on each
	 * onCreate. inflater and SETTINGS_FILE must be set before RefreshInfo runs, since
	 * doInBackground reads them.
	 */
	private static LayoutInflater inflater = null;
	private static String SETTINGS_FILE = null;
	/**
	 * Set by doInBackground from the user's category and read later, when the period button is
	 * pressed, to decide whether the 5 and 10 minute options are added to the popup.
	 */
	private static boolean USER_OWNER = false;
	private static boolean USER_TESTER = false;
	
	/**
	 * Parent of the row views. It is emptied in onPreExecute and filled in onPostExecute, so a
	 * rerun of RefreshInfo does not stack duplicate rows.
	 */
	LinearLayout SCP_SETTINGSAUTOSTARTACTIVITY_ITEMS_CONTEINER;
	View SCP_SETTINGSAUTOSTARTACTIVITY_OPTIONS_BTN_CANCEL;
	
	@Override
	public void  onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settingstopsautostart);
		
		// Full path of the settings file inside the app's private data directory; every read and
		// write on this screen uses this path.
		SETTINGS_FILE = getApplicationInfo().dataDir+File.separator+"settings";
		
		inflater = getLayoutInflater();
		
		SCP_SETTINGSAUTOSTARTACTIVITY_OPTIONS_BTN_CANCEL = findViewById(R.id.ASTA_options_btn_cancel);
		SCP_SETTINGSAUTOSTARTACTIVITY_ITEMS_CONTEINER = (LinearLayout)findViewById(R.id.ASTA_items_conteiner);
		
		// init must come after the findViewById calls, because it attaches the cancel listener and
		// starts the task that fills the container.
		init();
	}
	
	private void init() {
		SCP_SETTINGSAUTOSTARTACTIVITY_OPTIONS_BTN_CANCEL.setOnClickListener(listenerCancel);
		// Runs the task asynchronously, so onCreate returns before any rows are shown.
		new RefreshInfo().execute();
	}
	
	private View.OnClickListener listenerCancel = new View.OnClickListener() {
	    public void onClick(View v) {
	        finish();
	    }
	};
	
	/**
	 * Back closes the screen the same way the cancel button does. Each click handler writes its
	 * change to the file as it happens, so nothing is saved here.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}
	
	/**
	 * Builds the two settings rows. Its fields AUTOSTART and AUTOSTART_PERIOD hold the current
	 * values, and the click listeners created in doInBackground keep reading and changing them
	 * after the task completes.
	 */
	protected class RefreshInfo extends AsyncTask<Void, Void, Integer> {
		
		private ArrayList<SettingsItem> items;
		
		private boolean AUTOSTART;
		private long AUTOSTART_PERIOD;
		
		/**
		 * Loads both values from the settings file into the task's fields. AUTOSTART is true only
		 * when the stored text parses as an integer equal to 1: "1" gives true, "0" or "2" give
		 * false, and text such as "true" throws during parsing and also gives false. A missing or
		 * empty value gives false too.
		 */
		private void readSettings() {
			String SETTINGS_VALUE = null;
			
			SETTINGS_VALUE = SCPlib.Settings.readSettingsValue(SETTINGS_FILE, "AUTOSTART_TOPS");
			if (SETTINGS_VALUE != null && SETTINGS_VALUE.length() > 0) {
				try {
					if (Integer.valueOf(SETTINGS_VALUE) == 1)
						AUTOSTART = true;
					else
						AUTOSTART = false;
					
				} catch(Exception e) {
					e.printStackTrace();
					AUTOSTART = false;
				}
				
			} else
				AUTOSTART = false;
			
			// period in milliseconds, one week by default
			SETTINGS_VALUE = SCPlib.Settings.readSettingsValue(SETTINGS_FILE, "AUTOSTART_TOPS_PERIOD");
			// A stored value that is not a whole number falls back to the default. Any parsed long
			// is kept as it is, so a value outside the popup's choices (e.g. 7200000 for two
			// hours) stays in effect but no popup item is marked selected.
			if (SETTINGS_VALUE != null && SETTINGS_VALUE.length() > 0) {
				try {
					AUTOSTART_PERIOD = Long.valueOf(SETTINGS_VALUE);
					
				} catch(Exception e) {
					e.printStackTrace();
					// 604800000 = 7 * 24 * 60 * 60 * 1000 ms.
					AUTOSTART_PERIOD = 604800000L;
				}
				
			} else
				AUTOSTART_PERIOD = 604800000L;
			
		}
		
		@Override
		protected void onPreExecute() {
			// Runs on the main thread before doInBackground, so touching the container view here
			// is allowed.
			items = new ArrayList<SettingsItem>();
			
			SCP_SETTINGSAUTOSTARTACTIVITY_ITEMS_CONTEINER.removeAllViews();
			
			// The default period and the user flags are reset so that a rerun starts from the same
			// state before readSettings and the category lookup set them again.
			AUTOSTART_PERIOD = 604800000L;
			
			USER_OWNER = false;
			USER_TESTER = false;
		}
		
		@SuppressWarnings("deprecation")
		@Override
		protected Integer doInBackground(final Void... params) {
			// Runs on a worker thread. The user's category decides USER_OWNER and USER_TESTER; any
			// category other than the two checked strings clears both flags.
			Users users = new Users(getApplicationContext());
			String USER_ID = users.getUserID();
			String CATEGORY = users.getUserCategory(USER_ID);
			
			if (CATEGORY.equals("CATEGORY_OWNER")) {
				USER_OWNER = true;
				
			} else if (CATEGORY.equals("CATEGORY_TESTER_USER")) {
				USER_TESTER = true;
				
			} else {
				USER_OWNER = false;
				USER_TESTER = false;
			}
			
			// Must run before the rows are built, because the switch state and the period text are
			// taken from the fields it fills.
			readSettings();
			
			// Type 2 is rendered by the case 2 branch below with the settings_item_type1 layout,
			// where the whole row is clickable.
			final SettingsItem si_autostart = new SettingsItem(2);
			// When SCPlib.isRunApplication returns false, the switch is shown unchecked whatever
			// the stored value is, and tapping it opens ActivityActivation instead of changing the
			// setting.
			if (SCPlib.isRunApplication(getApplicationContext())) {
				si_autostart.setItemNew(false);
				si_autostart.setChecked(AUTOSTART);
				si_autostart.setTitle(getString(R.string.str220));
				si_autostart.setInfo(getString(R.string.str221));
				si_autostart.setOnItemClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Toggles from the row's current checked state, not from the field, then
						// syncs the field, the row and the settings file in that order.
						if (si_autostart.isChecked())
							AUTOSTART = false;
						else
							AUTOSTART = true;
							
						si_autostart.setChecked(AUTOSTART);

						SCPlib.Settings.writeSettingsValue(SETTINGS_FILE, "AUTOSTART_TOPS", AUTOSTART);
						
						Intent intent = new Intent(getApplicationContext(), ServiceAutostart.class);
						// ServiceAutostart is started after every toggle, both on and off, once
						// the new value has been written to the file.
						startService(intent);
					}
				});
				
			} else {
				si_autostart.setItemNew(false);
				si_autostart.setChecked(false);
				si_autostart.setTitle(getString(R.string.str220));
				si_autostart.setInfo(getString(R.string.str221));
				si_autostart.setOnItemClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getApplicationContext(), ActivityActivation.class);
				    	startActivity(intent);
					}
				});
			}
			
			// Type 5 uses the settings_item_type4 layout; only its button, not the row, receives a
			// listener.
			final SettingsItem si_period = new SettingsItem(5);
			si_period.setItemNew(false);
			si_period.setTitle(getString(R.string.str222));
			// Info display is switched on, but no info text is set for this item, so the case 5
			// branch hides the info view unless getInfo returns non-empty text.
			si_period.showInfo(true);
			si_period.setInputText(SCPlib.getPeriodString(getApplicationContext(), AUTOSTART_PERIOD));
			si_period.setBtnText(getString(R.string.str176));
			si_period.setOnButtonClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A new popup is built on each button press, so the selected marker reflects
					// the period at the time of that press.
					final VerticalQuickAction popup_window = new VerticalQuickAction(ActivitySettingsTopsAutostart.this);
					popup_window.setTitle(getString(R.string.str222));
					
					// Each option follows the same pattern. It gets the selected icon when it
					// equals the current period and is labelled with the formatted period. On
					// click it dismisses the popup, saves the value as decimal text, updates the
					// field and refreshes the row's text. 300000 ms = 5 * 60 * 1000, five minutes.
					final VerticalActionItem vai_5minutes = new VerticalActionItem();
					if (AUTOSTART_PERIOD == 300000L)
						vai_5minutes.setIcon(getResources().getDrawable(R.drawable.toolsbar_sort_selected));
					vai_5minutes.setText(SCPlib.getPeriodString(getApplicationContext(), 300000L));
					vai_5minutes.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							popup_window.dismiss();
							SCPlib.Settings.writeSettingsValue(SETTINGS_FILE, "AUTOSTART_TOPS_PERIOD", Long.toString(300000L));
							AUTOSTART_PERIOD = 300000L;
							si_period.setInputText(SCPlib.getPeriodString(getApplicationContext(), 300000L));
						}
					});
					
					// 600000 ms = 10 * 60 * 1000, ten minutes.
					final VerticalActionItem vai_10minutes = new VerticalActionItem();
					if (AUTOSTART_PERIOD == 600000L)
						vai_10minutes.setIcon(getResources().getDrawable(R.drawable.toolsbar_sort_selected));
					vai_10minutes.setText(SCPlib.getPeriodString(getApplicationContext(), 600000L));
					vai_10minutes.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							popup_window.dismiss();
							SCPlib.Settings.writeSettingsValue(SETTINGS_FILE, "AUTOSTART_TOPS_PERIOD", Long.toString(600000L));
							AUTOSTART_PERIOD = 600000L;
							si_period.setInputText(SCPlib.getPeriodString(getApplicationContext(), 600000L));
						}
					});
					
					// 3600000 ms = 60 * 60 * 1000, one hour. The longer options are multiples of
					// it, e.g. 10800000 is 3 hours and 86400000 is 24 hours.
					final VerticalActionItem vai_onehour = new VerticalActionItem();
					if (AUTOSTART_PERIOD == 3600000L)
						vai_onehour.setIcon(getResources().getDrawable(R.drawable.toolsbar_sort_selected));
					vai_onehour.setText(SCPlib.getPeriodString(getApplicationContext(), 3600000L));
					vai_onehour.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							popup_window.dismiss();
							SCPlib.Settings.writeSettingsValue(SETTINGS_FILE, "AUTOSTART_TOPS_PERIOD", Long.toString(3600000L));
							AUTOSTART_PERIOD = 3600000L;
							si_period.setInputText(SCPlib.getPeriodString(getApplicationContext(), 3600000L));
						}
					});
					
					final VerticalActionItem vai_3hours = new VerticalActionItem();
					if (AUTOSTART_PERIOD == 10800000L)
						vai_3hours.setIcon(getResources().getDrawable(R.drawable.toolsbar_sort_selected));
					vai_3hours.setText(SCPlib.getPeriodString(getApplicationContext(), 10800000L));
					vai_3hours.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							popup_window.dismiss();
							SCPlib.Settings.writeSettingsValue(SETTINGS_FILE, "AUTOSTART_TOPS_PERIOD", Long.toString(10800000L));
							AUTOSTART_PERIOD = 10800000L;
							si_period.setInputText(SCPlib.getPeriodString(getApplicationContext(), 10800000L));
						}
					});
					
					final VerticalActionItem vai_6hours = new VerticalActionItem();
					if (AUTOSTART_PERIOD == 21600000L)
						vai_6hours.setIcon(getResources().getDrawable(R.drawable.toolsbar_sort_selected));
					vai_6hours.setText(SCPlib.getPeriodString(getApplicationContext(), 21600000L));
					vai_6hours.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							popup_window.dismiss();
							SCPlib.Settings.writeSettingsValue(SETTINGS_FILE, "AUTOSTART_TOPS_PERIOD", Long.toString(21600000L));
							AUTOSTART_PERIOD = 21600000L;
							si_period.setInputText(SCPlib.getPeriodString(getApplicationContext(), 21600000L));
						}
					});
					
					final VerticalActionItem vai_12hours = new VerticalActionItem();
					if (AUTOSTART_PERIOD == 43200000L)
						vai_12hours.setIcon(getResources().getDrawable(R.drawable.toolsbar_sort_selected));
					vai_12hours.setText(SCPlib.getPeriodString(getApplicationContext(), 43200000L));
					vai_12hours.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							popup_window.dismiss();
							SCPlib.Settings.writeSettingsValue(SETTINGS_FILE, "AUTOSTART_TOPS_PERIOD", Long.toString(43200000L));
							AUTOSTART_PERIOD = 43200000L;
							si_period.setInputText(SCPlib.getPeriodString(getApplicationContext(), 43200000L));
						}
					});
					
					final VerticalActionItem vai_1day = new VerticalActionItem();
					if (AUTOSTART_PERIOD == 86400000L)
						vai_1day.setIcon(getResources().getDrawable(R.drawable.toolsbar_sort_selected));
					vai_1day.setText(SCPlib.getPeriodString(getApplicationContext(), 86400000L));
					vai_1day.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							popup_window.dismiss();
							SCPlib.Settings.writeSettingsValue(SETTINGS_FILE, "AUTOSTART_TOPS_PERIOD", Long.toString(86400000L));
							AUTOSTART_PERIOD = 86400000L;
							si_period.setInputText(SCPlib.getPeriodString(getApplicationContext(), 86400000L));
						}
					});
					
					final VerticalActionItem vai_2days = new VerticalActionItem();
					if (AUTOSTART_PERIOD == 172800000L)
						vai_2days.setIcon(getResources().getDrawable(R.drawable.toolsbar_sort_selected));
					vai_2days.setText(SCPlib.getPeriodString(getApplicationContext(), 172800000L));
					vai_2days.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							popup_window.dismiss();
							SCPlib.Settings.writeSettingsValue(SETTINGS_FILE, "AUTOSTART_TOPS_PERIOD", Long.toString(172800000L));
							AUTOSTART_PERIOD = 172800000L;
							si_period.setInputText(SCPlib.getPeriodString(getApplicationContext(), 172800000L));
						}
					});
					
					final VerticalActionItem vai_3days = new VerticalActionItem();
					if (AUTOSTART_PERIOD == 259200000L)
						vai_3days.setIcon(getResources().getDrawable(R.drawable.toolsbar_sort_selected));
					vai_3days.setText(SCPlib.getPeriodString(getApplicationContext(), 259200000L));
					vai_3days.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							popup_window.dismiss();
							SCPlib.Settings.writeSettingsValue(SETTINGS_FILE, "AUTOSTART_TOPS_PERIOD", Long.toString(259200000L));
							AUTOSTART_PERIOD = 259200000L;
							si_period.setInputText(SCPlib.getPeriodString(getApplicationContext(), 259200000L));
						}
					});
					
					final VerticalActionItem vai_4days = new VerticalActionItem();
					if (AUTOSTART_PERIOD == 345600000L)
						vai_4days.setIcon(getResources().getDrawable(R.drawable.toolsbar_sort_selected));
					vai_4days.setText(SCPlib.getPeriodString(getApplicationContext(), 345600000L));
					vai_4days.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							popup_window.dismiss();
							SCPlib.Settings.writeSettingsValue(SETTINGS_FILE, "AUTOSTART_TOPS_PERIOD", Long.toString(345600000L));
							AUTOSTART_PERIOD = 345600000L;
							si_period.setInputText(SCPlib.getPeriodString(getApplicationContext(), 345600000L));
						}
					});
					
					final VerticalActionItem vai_5days = new VerticalActionItem();
					if (AUTOSTART_PERIOD == 432000000L)
						vai_5days.setIcon(getResources().getDrawable(R.drawable.toolsbar_sort_selected));
					vai_5days.setText(SCPlib.getPeriodString(getApplicationContext(), 432000000L));
					vai_5days.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							popup_window.dismiss();
							SCPlib.Settings.writeSettingsValue(SETTINGS_FILE, "AUTOSTART_TOPS_PERIOD", Long.toString(432000000L));
							AUTOSTART_PERIOD = 432000000L;
							si_period.setInputText(SCPlib.getPeriodString(getApplicationContext(), 432000000L));
						}
					});
					
					final VerticalActionItem vai_6days = new VerticalActionItem();
					if (AUTOSTART_PERIOD == 518400000L)
						vai_6days.setIcon(getResources().getDrawable(R.drawable.toolsbar_sort_selected));
					vai_6days.setText(SCPlib.getPeriodString(getApplicationContext(), 518400000L));
					vai_6days.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							popup_window.dismiss();
							SCPlib.Settings.writeSettingsValue(SETTINGS_FILE, "AUTOSTART_TOPS_PERIOD", Long.toString(518400000L));
							AUTOSTART_PERIOD = 518400000L;
							si_period.setInputText(SCPlib.getPeriodString(getApplicationContext(), 518400000L));
						}
					});
					
					final VerticalActionItem vai_7days = new VerticalActionItem();
					if (AUTOSTART_PERIOD == 604800000L)
						vai_7days.setIcon(getResources().getDrawable(R.drawable.toolsbar_sort_selected));
					vai_7days.setText(SCPlib.getPeriodString(getApplicationContext(), 604800000L));
					vai_7days.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							popup_window.dismiss();
							SCPlib.Settings.writeSettingsValue(SETTINGS_FILE, "AUTOSTART_TOPS_PERIOD", Long.toString(604800000L));
							AUTOSTART_PERIOD = 604800000L;
							si_period.setInputText(SCPlib.getPeriodString(getApplicationContext(), 604800000L));
						}
					});
					
					// Options are listed from one hour up to seven days, with a separator between
					// each pair. The 5 and 10 minute items are built for every user but appended
					// after the seven day item only under the check below. An ordinary user whose
					// stored period is five minutes therefore sees no marked option.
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
					
					// the short periods are offered only to owners and testers
					if (USER_OWNER || USER_TESTER) {
						popup_window.addSeparator();
						popup_window.addActionItem(vai_5minutes);
						popup_window.addSeparator();
						popup_window.addActionItem(vai_10minutes);
					}
					
					// Anchors the popup to the pressed button view.
					popup_window.show(v);
				}
			});
			
			// Insertion order is the on-screen order: the switch first, the period second.
			items.add(si_autostart);
			items.add(si_period);
			
			// Inflates each row here on the worker thread; the rows are only attached in
			// onPostExecute. Types other than 2 and 5 match no case and get no view from this
			// loop.
			for (int i = 0; i < items.size(); i++) {
				SettingsItem si = items.get(i);
				View v;
				
				switch (si.getType()) {
				case 2:
					v = inflater.inflate(R.layout.settings_item_type1, null);
					// The row itself carries the item's click listener, which is either the toggle
					// or the activation launcher chosen above.
					v.setOnClickListener(si.getOnItemClickListener());
					
					TextView SETTINGS_ITEM_TITLE_1 = (TextView)v.findViewById(R.id.SIT1_title);
					SETTINGS_ITEM_TITLE_1.setText(si.getTitle());
					
					TextView SETTINGS_ITEM_INFO_1 = (TextView)v.findViewById(R.id.SIT1_info);
					SETTINGS_ITEM_INFO_1.setText(si.getInfo());
					
					ImageView SIT1_LABEL = (ImageView)v.findViewById(R.id.SIT1_label);
					// INVISIBLE rather than GONE keeps the label's space, so rows line up whether
					// or not they are marked new.
					if (si.isItemNew())
						SIT1_LABEL.setVisibility(View.VISIBLE);
					else
						SIT1_LABEL.setVisibility(View.INVISIBLE);
					
					si.setView(v);
					
					// setView is called first so the item already holds its inflated row when
					// updateView runs.
					si.updateView();
					
					items.set(i, si);
					
					break;
					
				case 5:
					v = inflater.inflate(R.layout.settings_item_type4, null);
					
					TextView SETTINGS_ITEM_TITLE_4 = (TextView)v.findViewById(R.id.SIT4_title);
					SETTINGS_ITEM_TITLE_4.setText(si.getTitle());
					
					TextView SETTINGS_ITEM_INFO_4 = (TextView)v.findViewById(R.id.SIT4_info);
					// Info text appears only when it is enabled and non-empty; otherwise GONE
					// removes its space entirely.
					if (si.isShowInfo()) {
						if (si.getInfo() != null && si.getInfo().length() > 0) {
							SETTINGS_ITEM_INFO_4.setVisibility(View.VISIBLE);
							SETTINGS_ITEM_INFO_4.setText(si.getInfo());
							
						} else
							SETTINGS_ITEM_INFO_4.setVisibility(View.GONE);
						
					} else
						SETTINGS_ITEM_INFO_4.setVisibility(View.GONE);
					
					View SETTINGS_ITEM_BTN_4 = v.findViewById(R.id.SIT4_btn);
					// Only the button opens the period popup; this code attaches nothing to a tap
					// elsewhere on the row.
					SETTINGS_ITEM_BTN_4.setOnClickListener(si.getOnButtonClickListener());
					
					TextView SETTINGS_ITEM_BTN_TEXT_4 = (TextView)v.findViewById(R.id.SIT4_btn_text);
					SETTINGS_ITEM_BTN_TEXT_4.setText(si.getBtnText());
					
					ImageView SIT4_LABEL = (ImageView)v.findViewById(R.id.SIT4_label);
					if (si.isItemNew())
						SIT4_LABEL.setVisibility(View.VISIBLE);
					else
						SIT4_LABEL.setVisibility(View.INVISIBLE);
					
					si.setView(v);
					
					si.updateView();
					
					items.set(i, si);
					
					break;
				}
			}
			
			// The returned value is not read by onPostExecute.
			return 0;
		}
		
		@Override
		protected void onPostExecute(final Integer result) {			
			// Back on the main thread, rows are added in list order, and any item whose view is
			// null is skipped.
			if (items.size() > 0) {
				for (int i = 0; i < items.size(); i++) {
					SettingsItem si = items.get(i);
					
					View v = si.getView();
					if (v != null)
						SCP_SETTINGSAUTOSTARTACTIVITY_ITEMS_CONTEINER.addView(v);
				}
			}
		}
	}
}
