/*
 * Builds a settings screen for the AUTOSTART_DUBLICATES option, with an on/off row and a row for
 * choosing the period. onCreate resolves the settings file path and the inflater, then init wires
 * the cancel button and runs RefreshInfo. RefreshInfo clears the container on the UI thread and
 * reads the user category and both stored values on a background thread. It then builds the two
 * SettingsItem rows and inflates their views, and onPostExecute attaches those views to the
 * container. Click handlers write each change straight back to the settings file. The static
 * fields carry the settings path, the inflater and the user flags between the activity and the
 * task.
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

public class ActivitySettingsDublicatesAutostart extends Activity {

	/**
	 * Set by RefreshInfo from the user category; the period popup reads them to decide whether the
	 * 5 and 10 minute choices are offered.
	 */
	private static boolean USER_OWNER;
	private static boolean USER_TESTER;

	/**
	 * Assigned in onCreate before init starts RefreshInfo, so both readSettings and every click
	 * handler see the resolved path.
	 */
	private static String SETTINGS_FILE;

	/**
	 * Kept static so the background task can inflate row layouts without reaching back through the
	 * activity.
	 */
	private static LayoutInflater inflater;

	View SCP_SETTINGSAUTOSTARTACTIVITY_OPTIONS_BTN_CANCEL;
	LinearLayout SCP_SETTINGSAUTOSTARTACTIVITY_ITEMS_CONTEINER;

	private View.OnClickListener listenerCancel = new View.OnClickListener() {
		public void onClick(View v) { finish(); }
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settingsdublicatesautostart);

		// Resolves to "<dataDir>/settings", the file that both stored keys are read from and
		// written to.
		SETTINGS_FILE = new StringBuilder(String.valueOf(getApplicationInfo().dataDir)).append(File.separator).append("settings").toString();

		inflater = getLayoutInflater();

		SCP_SETTINGSAUTOSTARTACTIVITY_OPTIONS_BTN_CANCEL = findViewById(R.id.ASDA_options_btn_cancel);
		SCP_SETTINGSAUTOSTARTACTIVITY_ITEMS_CONTEINER = (LinearLayout)findViewById(R.id.ASDA_items_conteiner);

		// Must run after both findViewById calls, because init sets a listener on the cancel view
		// and RefreshInfo.onPreExecute clears the container.
		init();
	}

	private void init() {
		SCP_SETTINGSAUTOSTARTACTIVITY_OPTIONS_BTN_CANCEL.setOnClickListener(listenerCancel);

		// execute runs onPreExecute on the UI thread first, then doInBackground, then
		// onPostExecute back on the UI thread.
		new RefreshInfo().execute();
	}

	@Override
	public void onBackPressed() { finish(); }

	/**
	 * Loads the stored values, builds the rows and hands their views to the UI. Its fields outlive
	 * doInBackground because the click listeners keep reading and updating them.
	 */
	protected class RefreshInfo extends AsyncTask<Void, Void, Integer> {

		/**
		 * Filled and given views in doInBackground, then read in onPostExecute to attach each view
		 * in list order.
		 */
		private ArrayList<SettingsItem> items;

		/**
		 * Working copies of the stored values; listeners change them so later clicks and popups
		 * reflect the latest choice.
		 */
		private boolean AUTOSTART;
		private long AUTOSTART_PERIOD;

		private void readSettings() {
			String autostart = SCPlib.Settings.readSettingsValue(SETTINGS_FILE, "AUTOSTART_DUBLICATES");
			if(autostart != null && autostart.length() > 0) {
				try {
					// Only the integer value 1 turns autostart on. "0", "2" or a non-numeric
					// string such as "true" all end as false, the last through the catch.
					if(Integer.valueOf(autostart) == 1)
						AUTOSTART = true;
					else
						AUTOSTART = false;
				} catch(Exception e) { e.printStackTrace(); AUTOSTART = false; }
			} else AUTOSTART = false;
			String period = SCPlib.Settings.readSettingsValue(SETTINGS_FILE, "AUTOSTART_DUBLICATES_PERIOD");
			if(period != null && period.length() > 0) {
				// 604800000 ms is 7 × 24 × 3600 × 1000, seven days. A missing, empty or
				// non-numeric value falls back to it.
				try { AUTOSTART_PERIOD = Long.valueOf(period); } catch(Exception e) { e.printStackTrace(); AUTOSTART_PERIOD = 604800000; }
			} else AUTOSTART_PERIOD = 604800000;
		}

		@Override
		protected void onPreExecute() {
			items = new ArrayList<SettingsItem>();
			// Clearing first keeps a second run of the task from stacking duplicate rows in the
			// container.
			SCP_SETTINGSAUTOSTARTACTIVITY_ITEMS_CONTEINER.removeAllViews();
			AUTOSTART_PERIOD = 604800000;
			USER_OWNER = false;
			USER_TESTER = false;
		}

		@Override
		protected Integer doInBackground(Void... params) {
			Users users = new Users(getApplicationContext());
			String USER_ID = users.getUserID();
			String CATEGORY = users.getUserCategory(USER_ID);
			// Only the exact strings "CATEGORY_OWNER" and "CATEGORY_TESTER_USER" raise a flag. Any
			// other category leaves both false.
			if(CATEGORY.equals("CATEGORY_OWNER"))
				USER_OWNER = true;
			else if(CATEGORY.equals("CATEGORY_TESTER_USER"))
				USER_TESTER = true;
			else {
				USER_OWNER = false;
				USER_TESTER = false;
			}

			// Runs before the items are built, since their checked state and period text come from
			// AUTOSTART and AUTOSTART_PERIOD.
			readSettings();

			// Type 2 selects the settings_item_type1 layout in the switch below, where the whole
			// row is clickable.
			SettingsItem si_autostart = new SettingsItem(2);
			// When the check passes, the row works as a toggle. Otherwise it always shows
			// unchecked, and a click opens ActivityActivation instead of changing the setting.
			if(SCPlib.isRunApplication(getApplicationContext())) {
				si_autostart.setItemNew(false);
				si_autostart.setChecked(AUTOSTART);
				si_autostart.setTitle(getString(R.string.str220));
				si_autostart.setInfo(getString(R.string.str221));
				si_autostart.setOnItemClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Flips from the item's own checked state, then copies the result into the
						// field so the stored value and the display stay in step.
						if(si_autostart.isChecked())
							AUTOSTART = false;
						else
							AUTOSTART = true;
						si_autostart.setChecked(AUTOSTART);
						// Written at once on each click, so closing the screen needs no separate
						// save step.
						SCPlib.Settings.writeSettingsValue(SETTINGS_FILE, "AUTOSTART_DUBLICATES", AUTOSTART);

						// Started after every toggle, whether autostart was switched on or off.
						startService(new Intent(getApplicationContext(), ServiceAutostart.class));
					}
				});
			} else {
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

			// Type 5 selects the settings_item_type4 layout, where only the button responds to
			// clicks.
			SettingsItem si_period = new SettingsItem(5);
			si_period.setItemNew(false);
			si_period.setTitle(getString(R.string.str222));
			si_period.showInfo(true);
			si_period.setInputText(SCPlib.getPeriodString(getApplicationContext(), AUTOSTART_PERIOD));
			si_period.setBtnText(getString(R.string.str176));
			si_period.setOnButtonClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The popup is rebuilt on every button click, so the highlight check below
					// uses the period as it stands at that moment.
					final VerticalQuickAction popup_window = new VerticalQuickAction(ActivitySettingsDublicatesAutostart.this);
					popup_window.setTitle(getString(R.string.str222));
					VerticalActionItem vai_5minutes = new VerticalActionItem();
					// Only the option equal to the current period gets the selected icon. A stored
					// value outside this list, for example 120000, highlights none.
					if(AUTOSTART_PERIOD == 300000)
						vai_5minutes.setIcon(getResources().getDrawable(R.drawable.toolsbar_sort_selected));
					vai_5minutes.setText(SCPlib.getPeriodString(getApplicationContext(), 300000));
					vai_5minutes.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// Each option dismisses the popup, stores the new value, updates the
							// field for the next popup, then refreshes the row text. 300000 ms is
							// 5 × 60 × 1000, five minutes.
							popup_window.dismiss();
							SCPlib.Settings.writeSettingsValue(SETTINGS_FILE, "AUTOSTART_DUBLICATES_PERIOD", Long.toString(300000));
							AUTOSTART_PERIOD = 300000;
							si_period.setInputText(SCPlib.getPeriodString(getApplicationContext(), 300000));
						}
					});
					// 600000 ms is ten minutes, 3600000 one hour, 10800000 three hours, and the
					// later options follow the same millisecond scale up to seven days.
					VerticalActionItem vai_10minutes = new VerticalActionItem();
					if(AUTOSTART_PERIOD == 600000)
						vai_10minutes.setIcon(getResources().getDrawable(R.drawable.toolsbar_sort_selected));
					vai_10minutes.setText(SCPlib.getPeriodString(getApplicationContext(), 600000));
					vai_10minutes.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							popup_window.dismiss();
							SCPlib.Settings.writeSettingsValue(SETTINGS_FILE, "AUTOSTART_DUBLICATES_PERIOD", Long.toString(600000));
							AUTOSTART_PERIOD = 600000;
							si_period.setInputText(SCPlib.getPeriodString(getApplicationContext(), 600000));
						}
					});
					VerticalActionItem vai_onehour = new VerticalActionItem();
					if(AUTOSTART_PERIOD == 3600000)
						vai_onehour.setIcon(getResources().getDrawable(R.drawable.toolsbar_sort_selected));
					vai_onehour.setText(SCPlib.getPeriodString(getApplicationContext(), 3600000));
					vai_onehour.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							popup_window.dismiss();
							SCPlib.Settings.writeSettingsValue(SETTINGS_FILE, "AUTOSTART_DUBLICATES_PERIOD", Long.toString(3600000));
							AUTOSTART_PERIOD = 3600000;
							si_period.setInputText(SCPlib.getPeriodString(getApplicationContext(), 3600000));
						}
					});
					VerticalActionItem vai_3hours = new VerticalActionItem();
					if(AUTOSTART_PERIOD == 10800000)
						vai_3hours.setIcon(getResources().getDrawable(R.drawable.toolsbar_sort_selected));
					vai_3hours.setText(SCPlib.getPeriodString(getApplicationContext(), 10800000));
					vai_3hours.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							popup_window.dismiss();
							SCPlib.Settings.writeSettingsValue(SETTINGS_FILE, "AUTOSTART_DUBLICATES_PERIOD", Long.toString(10800000));
							AUTOSTART_PERIOD = 10800000;
							si_period.setInputText(SCPlib.getPeriodString(getApplicationContext(), 10800000));
						}
					});
					VerticalActionItem vai_6hours = new VerticalActionItem();
					if(AUTOSTART_PERIOD == 21600000)
						vai_6hours.setIcon(getResources().getDrawable(R.drawable.toolsbar_sort_selected));
					vai_6hours.setText(SCPlib.getPeriodString(getApplicationContext(), 21600000));
					vai_6hours.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							popup_window.dismiss();
							SCPlib.Settings.writeSettingsValue(SETTINGS_FILE, "AUTOSTART_DUBLICATES_PERIOD", Long.toString(21600000));
							AUTOSTART_PERIOD = 21600000;
							si_period.setInputText(SCPlib.getPeriodString(getApplicationContext(), 21600000));
						}
					});
					VerticalActionItem vai_12hours = new VerticalActionItem();
					if(AUTOSTART_PERIOD == 43200000)
						vai_12hours.setIcon(getResources().getDrawable(R.drawable.toolsbar_sort_selected));
					vai_12hours.setText(SCPlib.getPeriodString(getApplicationContext(), 43200000));
					vai_12hours.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							popup_window.dismiss();
							SCPlib.Settings.writeSettingsValue(SETTINGS_FILE, "AUTOSTART_DUBLICATES_PERIOD", Long.toString(43200000));
							AUTOSTART_PERIOD = 43200000;
							si_period.setInputText(SCPlib.getPeriodString(getApplicationContext(), 43200000));
						}
					});
					VerticalActionItem vai_1day = new VerticalActionItem();
					// 86400000 ms is 24 × 3600 × 1000, one day; each further day adds 86400000,
					// giving 172800000 for two days through 604800000 for seven.
					if(AUTOSTART_PERIOD == 86400000)
						vai_1day.setIcon(getResources().getDrawable(R.drawable.toolsbar_sort_selected));
					vai_1day.setText(SCPlib.getPeriodString(getApplicationContext(), 86400000));
					vai_1day.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							popup_window.dismiss();
							SCPlib.Settings.writeSettingsValue(SETTINGS_FILE, "AUTOSTART_DUBLICATES_PERIOD", Long.toString(86400000));
							AUTOSTART_PERIOD = 86400000;
							si_period.setInputText(SCPlib.getPeriodString(getApplicationContext(), 86400000));
						}
					});
					VerticalActionItem vai_2days = new VerticalActionItem();
					if(AUTOSTART_PERIOD == 172800000)
						vai_2days.setIcon(getResources().getDrawable(R.drawable.toolsbar_sort_selected));
					vai_2days.setText(SCPlib.getPeriodString(getApplicationContext(), 172800000));
					vai_2days.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							popup_window.dismiss();
							SCPlib.Settings.writeSettingsValue(SETTINGS_FILE, "AUTOSTART_DUBLICATES_PERIOD", Long.toString(172800000));
							AUTOSTART_PERIOD = 172800000;
							si_period.setInputText(SCPlib.getPeriodString(getApplicationContext(), 172800000));
						}
					});
					VerticalActionItem vai_3days = new VerticalActionItem();
					if(AUTOSTART_PERIOD == 259200000)
						vai_3days.setIcon(getResources().getDrawable(R.drawable.toolsbar_sort_selected));
					vai_3days.setText(SCPlib.getPeriodString(getApplicationContext(), 259200000));
					vai_3days.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							popup_window.dismiss();
							SCPlib.Settings.writeSettingsValue(SETTINGS_FILE, "AUTOSTART_DUBLICATES_PERIOD", Long.toString(259200000));
							AUTOSTART_PERIOD = 259200000;
							si_period.setInputText(SCPlib.getPeriodString(getApplicationContext(), 259200000));
						}
					});
					VerticalActionItem vai_4days = new VerticalActionItem();
					if(AUTOSTART_PERIOD == 345600000)
						vai_4days.setIcon(getResources().getDrawable(R.drawable.toolsbar_sort_selected));
					vai_4days.setText(SCPlib.getPeriodString(getApplicationContext(), 345600000));
					vai_4days.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							popup_window.dismiss();
							SCPlib.Settings.writeSettingsValue(SETTINGS_FILE, "AUTOSTART_DUBLICATES_PERIOD", Long.toString(345600000));
							AUTOSTART_PERIOD = 345600000;
							si_period.setInputText(SCPlib.getPeriodString(getApplicationContext(), 345600000));
						}
					});
					VerticalActionItem vai_5days = new VerticalActionItem();
					if(AUTOSTART_PERIOD == 432000000)
						vai_5days.setIcon(getResources().getDrawable(R.drawable.toolsbar_sort_selected));
					vai_5days.setText(SCPlib.getPeriodString(getApplicationContext(), 432000000));
					vai_5days.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							popup_window.dismiss();
							SCPlib.Settings.writeSettingsValue(SETTINGS_FILE, "AUTOSTART_DUBLICATES_PERIOD", Long.toString(432000000));
							AUTOSTART_PERIOD = 432000000;
							si_period.setInputText(SCPlib.getPeriodString(getApplicationContext(), 432000000));
						}
					});
					VerticalActionItem vai_6days = new VerticalActionItem();
					if(AUTOSTART_PERIOD == 518400000)
						vai_6days.setIcon(getResources().getDrawable(R.drawable.toolsbar_sort_selected));
					vai_6days.setText(SCPlib.getPeriodString(getApplicationContext(), 518400000));
					vai_6days.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							popup_window.dismiss();
							SCPlib.Settings.writeSettingsValue(SETTINGS_FILE, "AUTOSTART_DUBLICATES_PERIOD", Long.toString(518400000));
							AUTOSTART_PERIOD = 518400000;
							si_period.setInputText(SCPlib.getPeriodString(getApplicationContext(), 518400000));
						}
					});
					VerticalActionItem vai_7days = new VerticalActionItem();
					if(AUTOSTART_PERIOD == 604800000)
						vai_7days.setIcon(getResources().getDrawable(R.drawable.toolsbar_sort_selected));
					vai_7days.setText(SCPlib.getPeriodString(getApplicationContext(), 604800000));
					vai_7days.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							popup_window.dismiss();
							SCPlib.Settings.writeSettingsValue(SETTINGS_FILE, "AUTOSTART_DUBLICATES_PERIOD", Long.toString(604800000));
							AUTOSTART_PERIOD = 604800000;
							si_period.setInputText(SCPlib.getPeriodString(getApplicationContext(), 604800000));
						}
					});
					// Options appear from one hour up to seven days, with a separator between
					// neighbours. The 5 and 10 minute items are built for every user but added
					// only below.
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
					// Owners and testers get the two short periods appended after seven days, each
					// preceded by a separator.
					if(USER_OWNER || USER_TESTER) {
						popup_window.addSeparator();
						popup_window.addActionItem(vai_5minutes);
						popup_window.addSeparator();
						popup_window.addActionItem(vai_10minutes);
					}
					// Anchored to the row's button view that received the click.
					popup_window.show(v);
				}
			});

			// List order decides display order: the toggle row, then the period row.
			items.add(si_autostart);
			items.add(si_period);

			// Views are inflated here on the background thread but attached to the container only
			// in onPostExecute.
			if(items.size() > 0) {
				for(int i = 0; i < items.size(); i++) {
					SettingsItem si = items.get(i);

					switch(si.getType()) {
						case 2:
							// Inflated with no parent, so the row is attached later through
							// addView.
							View ITEM_VIEW = inflater.inflate(R.layout.settings_item_type1, null);
							// For type 2 the whole row carries the item's click listener,
							// including the activation listener in the unavailable case.
							ITEM_VIEW.setOnClickListener(si.getOnItemClickListener());

							TextView TITLE = (TextView)ITEM_VIEW.findViewById(R.id.SIT1_title);
							TITLE.setText(si.getTitle());

							TextView INFO = (TextView)ITEM_VIEW.findViewById(R.id.SIT1_info);
							INFO.setText(si.getInfo());

							ImageView LABEL = (ImageView)ITEM_VIEW.findViewById(R.id.SIT1_label);
							// The label is made INVISIBLE rather than GONE, so its space is kept
							// and rows keep the same alignment. Both rows here are built with
							// setItemNew(false).
							if(si.isItemNew())
								LABEL.setVisibility(View.VISIBLE);
							else
								LABEL.setVisibility(View.INVISIBLE);

							// The stored view is what onPostExecute later adds to the container.
							si.setView(ITEM_VIEW);
							si.updateView();
							items.set(i, si);
							break;
						case 5:
							View ITEM_VIEW4 = inflater.inflate(R.layout.settings_item_type4, null);

							TextView TITLE4 = (TextView)ITEM_VIEW4.findViewById(R.id.SIT4_title);
							TITLE4.setText(si.getTitle());

							TextView INFO4 = (TextView)ITEM_VIEW4.findViewById(R.id.SIT4_info);
							// The info line shows only when showInfo is set and the text is
							// non-empty. Otherwise it is GONE and takes no space.
							if(si.isShowInfo()) {
								if(si.getInfo() != null && si.getInfo().length() > 0) {
									INFO4.setVisibility(View.VISIBLE);
									INFO4.setText(si.getInfo());
								} else INFO4.setVisibility(View.GONE);
							} else INFO4.setVisibility(View.GONE);

							View BTN4 = ITEM_VIEW4.findViewById(R.id.SIT4_btn);
							// Only the button opens the period popup; the rest of the type 5 row
							// has no listener.
							BTN4.setOnClickListener(si.getOnButtonClickListener());

							TextView BTN_TEXT4 = (TextView)ITEM_VIEW4.findViewById(R.id.SIT4_btn_text);
							BTN_TEXT4.setText(si.getBtnText());

							ImageView LABEL4 = (ImageView)ITEM_VIEW4.findViewById(R.id.SIT4_label);
							if(si.isItemNew())
								LABEL4.setVisibility(View.VISIBLE);
							else
								LABEL4.setVisibility(View.INVISIBLE);

							si.setView(ITEM_VIEW4);
							si.updateView();
							items.set(i, si);
							break;
						// Items of other types get no view here.
						default:
							break;
					}
				}
			}

			return 0;
		}

		@Override
		protected void onPostExecute(final Integer result) {
			// Runs on the UI thread, where adding views is allowed. Items whose view is null are
			// skipped, so only inflated rows are shown.
			if(items.size() > 0) {
				for(int i = 0; i < items.size(); i++) {
					SettingsItem si = items.get(i);
					View v = si.getView();
					if(v != null)
						SCP_SETTINGSAUTOSTARTACTIVITY_ITEMS_CONTEINER.addView(v);
				}
			}
		}
	}
}
