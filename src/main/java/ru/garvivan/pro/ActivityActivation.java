/*
 * Shows the user's activation state and offers four actions: open a store page, launch a separate
 * activator app, search external storage for a key file, and email a problem report. onCreate
 * binds the views and calls init, which fills placeholders and starts RefreshInfo. That task loads
 * the user ID, category, serial number and trial data into static fields in the background, builds
 * the action rows, and then fills the screen on the UI thread. For categories other than owner,
 * tester or private user it then calls runCheckActivationThread, which checks the key on a plain
 * thread and posts results through handler. Each action row runs a fresh OperationExecutor, whose
 * background and post-execute steps branch on the action string set before execute.
 */
package ru.garvivan.pro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import ru.dorrivex.activation.ApplicationActivation;
import ru.dorrivex.activation.TrialPeriodChecker;
import ru.dorrivex.activation.Users;
import ru.garvivan.pro.lib.SCPDialog;
import ru.garvivan.pro.lib.SettingsItem;

public class ActivityActivation extends Activity {
	
	View SCP_ACTIVATIONACTIVITY_OPTIONS_BTN_CANCEL;
	TextView SCP_ACTIVATIONACTIVITY_USER_ID_VALUE;
	TextView SCP_ACTIVATIONACTIVITY_USER_CATEGORY_VALUE;
	TextView SCP_ACTIVATIONACTIVITY_STATUS_VALUE;
	TextView SCP_ACTIVATIONACTIVITY_STATUS_INFO;
	TextView SCP_ACTIVATIONACTIVITY_USER_SN_VALUE;
	TextView SCP_ACTIVATIONACTIVITY_USER_TRIAL_VALUE;
	TextView SCP_ACTIVATIONACTIVITY_USER_KEY_VALUE;
	LinearLayout SCP_ACTIVATIONACTIVITY_ITEMS_CONTEINER;
	View vWaitView;
	private LayoutInflater inflater;
	private Handler handler;
	private NotificationManager notificationManager;
	
	/**
	 * Static, so both inner tasks and the checker thread read the values RefreshInfo last loaded;
	 * they outlive this activity instance and are shared by every instance.
	 */
	private static String ID;
	private static String CATEGORY;
	private static String SN;
	/**
	 * Set in RefreshInfo.doInBackground and dereferenced by runCheckActivationThread, so that
	 * thread must start only after a refresh has run, which RefreshInfo.onPostExecute ensures.
	 */
	private static ApplicationActivation aa;
	private static boolean TRIAL_PERIOD;
	private static int TRIAL_DAYS;
	
	private View.OnClickListener listenerCancel = new View.OnClickListener (){
		public void onClick (View v){
			finish();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activation);	// - Установка ActivityActivation
		
		SCP_ACTIVATIONACTIVITY_OPTIONS_BTN_CANCEL = findViewById (R.id.AA_options_btn_cancel);
		SCP_ACTIVATIONACTIVITY_USER_ID_VALUE = (TextView) findViewById (R.id.AA_user_id_value);
		SCP_ACTIVATIONACTIVITY_USER_CATEGORY_VALUE = (TextView) findViewById (R.id.AA_user_category_value);
		SCP_ACTIVATIONACTIVITY_STATUS_VALUE = (TextView) findViewById (R.id.AA_status_value);
		SCP_ACTIVATIONACTIVITY_STATUS_INFO = (TextView) findViewById (R.id.AA_status_info);
		SCP_ACTIVATIONACTIVITY_USER_SN_VALUE = (TextView) findViewById (R.id.AA_user_sn_value);
		SCP_ACTIVATIONACTIVITY_USER_TRIAL_VALUE = (TextView) findViewById (R.id.AA_user_trial_value);
		SCP_ACTIVATIONACTIVITY_USER_KEY_VALUE = (TextView) findViewById (R.id.AA_user_key_value);
		SCP_ACTIVATIONACTIVITY_ITEMS_CONTEINER = (LinearLayout) findViewById (R.id.AA_items_conteiner);
		vWaitView = findViewById (R.id.AA_content_wait);
		
		inflater = getLayoutInflater();
		// Created on the main thread in onCreate, so runnables posted by runCheckActivationThread
		// run on the UI thread, where views may be touched.
		handler = new Handler();
		
		notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		
		init();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private void init()
	{
		SCP_ACTIVATIONACTIVITY_OPTIONS_BTN_CANCEL.setOnClickListener (listenerCancel);
		// These placeholders stay until RefreshInfo.onPostExecute overwrites them; the category
		// value keeps this text when the loaded category matches none of the five known strings.
		SCP_ACTIVATIONACTIVITY_USER_ID_VALUE.setText ("----");
		SCP_ACTIVATIONACTIVITY_USER_CATEGORY_VALUE.setText ("----");
		SCP_ACTIVATIONACTIVITY_USER_SN_VALUE.setText ("----");
		SCP_ACTIVATIONACTIVITY_USER_TRIAL_VALUE.setText ("----");
		SCP_ACTIVATIONACTIVITY_USER_KEY_VALUE.setText ("----");
		
		new RefreshInfo().execute();
	}
	
	@Override 
	public void onBackPressed() 
	{
		finish();
	}
	
	/**
	 * Runs one user action per instance; setCurrentAction must be called before execute, otherwise
	 * both phases do nothing but toggle the wait view. BUY and RUNACTIVATOR do all their work in
	 * onPostExecute, while SEARCHKEY and SENDERROR work in doInBackground and finish in
	 * onPostExecute. Every click creates a new instance because an AsyncTask can be executed only
	 * once.
	 */
	private class OperationExecutor extends AsyncTask<Void, Void, Integer>
	{
		public static final String ACTION_BUY = "ACTION_BUY";
		public static final String ACTION_SENDERROR = "ACTION_SENDERROR";
		public static final String ACTION_SEARCHKEY = "ACTION_SEARCHKEY";
		public static final String ACTION_RUNACTIVATOR = "ACTION_RUNACTIVATOR";
		/**
		 * Filled by the SENDERROR branch in the background and read by onPostExecute as the email
		 * body; it stays empty for the other actions.
		 */
		String MESSAGE = "";
		
		/**
		 * Created in onPreExecute, which runs before doInBackground, so list can add to it without
		 * a null check.
		 */
		ArrayList <String> key_files;
		
		// Recursively collects activation key files found under the given path
		private void list (String path)
	    {
	    	// A null path or one that does not exist yields nothing; f.list() is null for anything
	    	// that is not a readable directory, so such a path is skipped too.
	    	if (path != null)
	    	{
	    		File f = new File (path);
	    		if (f.exists())
	    		{
	    			String list[] = f.list();
	    			if (list != null)
	    			{
	    				for (int i = 0; i < list.length; i++)
	    				{
	    					File nf = new File (f.getPath() + File.separator + list[i]);
	    					if (nf.isFile())
	    					{
	    						// Names match case-insensitively against two fixed names, so a
	    						// file named Garvivan_Pro_Activation.SCPKEY.TXT is collected; any
	    						// other file is ignored.
	    						if
	    	    				(nf.getName().toLowerCase (Locale.getDefault()).equals ("garvivan_pro_activation.scpkey") ||
	    	    				nf.getName().toLowerCase (Locale.getDefault()).equals ("garvivan_pro_activation.scpkey.txt"))
	    						{
	    							key_files.add (nf.getPath());
	    						}
	    					}
	    					else
	    					{
	    						// Anything that is not a regular file is searched recursively, so
	    						// the whole tree below the start path is walked, one level deeper
	    						// per call.
	    						list (nf.getPath());
	    					}
	    				}
	    			}
	    		}
	    	}
	    }
		
		private String CURRENT_ACTION;
		public void setCurrentAction (String action)
		{
			CURRENT_ACTION = action;
		}
		
		@Override
		protected Integer doInBackground(Void... params) 
		{
			if (CURRENT_ACTION != null)
			{
				if (CURRENT_ACTION.equals (ACTION_SEARCHKEY))
				{
					// The scan of external storage runs only when the expected key file is absent;
					// if it exists nothing is searched and onPostExecute just refreshes.
					File f = new File (ApplicationActivation.EXTERNAL_ACTIVATION_FILE_NAME_SCLEANERPRO);
					if (!f.exists()) {
						list(Environment.getExternalStorageDirectory().getPath());
						if (key_files.size() > 0) {
							ApplicationActivation aa = new ApplicationActivation(getApplicationContext());
							// Candidates are tried in the order found, and the loop stops at the
							// first one isActivated accepts; if none is accepted, nothing more
							// happens here.
							for (int i = 0; i < key_files.size(); i++) {
								boolean ACTIVATED = aa.isActivated(ApplicationActivation.MAGIC_KEY_GARVIVAN_PRO, key_files.get(i), "GARVIVAN_PRO");
								if (ACTIVATED) {
									break;
								}
							}
						}
					}
				}
				else if (CURRENT_ACTION.equals (ACTION_SENDERROR))
				{
					// Built from the static fields of the last refresh, so values are null or
					// stale if no refresh has finished; the closing line is a heading under which
					// the user writes the problem.
					MESSAGE = "******************** USER INFO ********************" + "\n" +
							"ID: " + ID + "\n" +
							"CATEGORY: " + CATEGORY + "\n" +
							"SN: " + SN + "\n";
					
					if (TRIAL_PERIOD)
					{
						MESSAGE += "TRIAL PERIOD: yes" + "\n";
					}
					else
					{
						MESSAGE += "TRIAL PERIOD: no" + "\n";
					}
					// Used days are included even when no trial period is active.
					MESSAGE += "USED_DAYS: " + Integer.toString (TRIAL_DAYS);
					
					MESSAGE += "\n********************************************************" + "\n\n" +
							"Возникла следующая проблема:" + "\n";
				}
			}
			
			// The result is always 0 and onPostExecute ignores it.
			return 0;
		}
		
		@Override 
		protected void onPreExecute()
		{
			vWaitView.setVisibility (View.VISIBLE);
			key_files = new ArrayList <String>();
		}
		
		@Override 
		protected void onPostExecute (Integer iii)
		{
			// INVISIBLE rather than GONE keeps the wait view's space in the layout.
			vWaitView.setVisibility (View.INVISIBLE);
			
			if (CURRENT_ACTION != null)
			{
				if (CURRENT_ACTION.equals (ACTION_BUY))
				{
					try
					{ 
						// Any failure to start the store link, such as no app handling the market
						// scheme, is caught and reported with a toast instead of crashing.
						startActivity (new Intent(Intent.ACTION_VIEW, Uri.parse ("market://details?id=ru.scactivator")));
					}
					catch (Exception ee)
					{
						ee.printStackTrace();
						Toast toast = Toast.makeText (getApplicationContext(), "Google Play not installed", Toast.LENGTH_LONG);
						toast.show();
					}
				}
				else if (CURRENT_ACTION.equals (ACTION_RUNACTIVATOR))
				{
					try
					{
						Intent intentDeviceTest = new Intent (Intent.ACTION_MAIN);
	        			// Explicit component of a separate activator app; starting it throws when
	        			// that app is not installed, which leads to the dialog below.
	        			intentDeviceTest.setComponent (new ComponentName ("ru.scactivator", "ru.scactivator.Main"));
	        			startActivity (intentDeviceTest);
						
						// Closes this screen only after the launch succeeded, so a failure leaves
						// it open under the dialog.
						finish();
					}
					catch (Exception ee)
					{
						ee.printStackTrace();
						SCPDialog.Builder dialog = new SCPDialog.Builder (ActivityActivation.this);
						dialog.setTitle (getString (R.string.str088));
						dialog.setMessage (getString (R.string.str282));
						// The negative button chains to the buy action by starting a new executor.
						dialog.setNegativeButton (R.string.str283, new DialogInterface.OnClickListener()
						{
							public void onClick (DialogInterface dd, int which)
							{
								dd.dismiss();
								OperationExecutor oe = new OperationExecutor();
								oe.setCurrentAction (OperationExecutor.ACTION_BUY);
								oe.execute();
							}
						});
						dialog.setPositiveButton ("OK", new DialogInterface.OnClickListener()
						{
							public void onClick (DialogInterface dd, int which)
							{
								dd.dismiss();
							}
						});
						dialog.create().show();
					}
				}
				else if (CURRENT_ACTION.equals (ACTION_SEARCHKEY))
				{
					// After a key search the screen is reloaded so the new activation state is
					// shown.
					new RefreshInfo().execute();
				}
				else if (CURRENT_ACTION.equals (ACTION_SEARCHKEY))
				{
					new RefreshInfo().execute();
				}
				else if (CURRENT_ACTION.equals (ACTION_SENDERROR))
				{
	    			// The report goes out through a chooser; the message/rfc822 type limits the
	    			// choices to apps that handle mail.
	    			Intent emailIntent = new Intent (android.content.Intent.ACTION_SEND);
	    			emailIntent.putExtra (android.content.Intent.EXTRA_EMAIL,  new String[] {"developer@mail.example"});
	    			emailIntent.putExtra (android.content.Intent.EXTRA_SUBJECT, "SCP activation problem: GarviVan Pro 3.0.01");
	    			emailIntent.putExtra (android.content.Intent.EXTRA_TEXT, MESSAGE);
	    			emailIntent.setType ("message/rfc822");
	    			startActivity (Intent.createChooser (emailIntent, "Отправка письма..."));
				}
			}
		}
	}
	
	/**
	 * Loads user data and builds the action rows in the background, then fills the screen on the
	 * UI thread. Each run clears the container first, so repeated runs, such as the one after a
	 * key search, do not duplicate rows.
	 */
	protected class RefreshInfo extends AsyncTask <Void, Void, Integer>
	{
		private ArrayList <SettingsItem> items;
		
		@Override
		protected Integer doInBackground(Void... params) 
		{
			// These calls write the static fields that OperationExecutor and
			// runCheckActivationThread read later; aa is kept for that thread.
			Users users = new Users (getApplicationContext());
			aa = new ApplicationActivation (getApplicationContext()); 
			ID = users.getUserID();
			CATEGORY = users.getUserCategory (ID);
			SN = aa.getUserSerialNumber ("GARVIVAN_PRO");
			
			// TRIAL_PERIOD and TRIAL_DAYS are not reset in onPreExecute, so they keep earlier
			// values until these calls return.
			TrialPeriodChecker tpc = new TrialPeriodChecker (getApplicationContext(), "GARVIVAN_PRO_INSTALLATION_PREFIX".getBytes(), "SUN.GIRL".getBytes());
			TRIAL_PERIOD = tpc.isTrialPeriod();
			TRIAL_DAYS = tpc.getUsedTrialDays();
			
			// Type 4 is the only type the switch below renders; each row's click starts a fresh
			// OperationExecutor carrying its action.
			SettingsItem si_bay = new SettingsItem (4);
    		si_bay.setItemNew (false);
    		si_bay.setTitle (getString (R.string.str255));
    		si_bay.setInfo (getString (R.string.str256));
    		si_bay.setOnItemClickListener (new View.OnClickListener()
    		{
				@Override
				public void onClick (View v) 
				{
					OperationExecutor oe = new OperationExecutor();
					oe.setCurrentAction (OperationExecutor.ACTION_BUY);
					oe.execute();
				}
    		});
			
			SettingsItem si_runactivator = new SettingsItem (4);
			si_runactivator.setItemNew (false);
			si_runactivator.setTitle (getString (R.string.str257));
			si_runactivator.setInfo (getString (R.string.str258));
			si_runactivator.setOnItemClickListener (new View.OnClickListener()
			{
				@Override
				public void onClick (View v) 
				{
					OperationExecutor oe = new OperationExecutor();
					oe.setCurrentAction (OperationExecutor.ACTION_RUNACTIVATOR);
					oe.execute();
				}
    		});
			
    		SettingsItem si_searchkey = new SettingsItem (4);
    		si_searchkey.setItemNew (false);
    		si_searchkey.setTitle (getString (R.string.str259));
    		si_searchkey.setInfo (getString (R.string.str260));
    		si_searchkey.setOnItemClickListener (new View.OnClickListener()
    		{
				@Override
				public void onClick (View v) 
				{
					OperationExecutor oe = new OperationExecutor();
					oe.setCurrentAction (OperationExecutor.ACTION_SEARCHKEY);
					oe.execute();
				}
    		});
    		
    		SettingsItem si_sendbug = new SettingsItem (4);
    		si_sendbug.setItemNew (false);
    		si_sendbug.setTitle (getString (R.string.str261));
    		si_sendbug.setInfo (getString (R.string.str262));
    		si_sendbug.setOnItemClickListener (new View.OnClickListener()
    		{
				@Override
				public void onClick (View v) 
				{
					OperationExecutor oe = new OperationExecutor();
					oe.setCurrentAction (OperationExecutor.ACTION_SENDERROR);
					oe.execute();
				}
    		});
    		
			// The order of these adds is the display order in the container.
			items.add (si_bay);
			items.add (si_runactivator);
			items.add (si_searchkey);
			items.add (si_sendbug);
			
			if (items.size() > 0)
			{
				for (int i = 0; i < items.size(); i++)
				{
					SettingsItem si = items.get (i);
					// Items of any other type get no view here; onPostExecute adds only items
					// whose getView is not null.
					switch (si.getType())
					{
						case 4:
							// Inflated with a null parent here and attached to the container later
							// in onPostExecute.
							View ITEM_VIEW3 = inflater.inflate (R.layout.settings_item_type3, null);
							ITEM_VIEW3.setOnClickListener (si.getOnItemClickListener());
							
							TextView TITLE3 = (TextView) ITEM_VIEW3.findViewById (R.id.SIT3_title);
							TITLE3.setText (si.getTitle());
							
							TextView INFO3 = (TextView) ITEM_VIEW3.findViewById (R.id.SIT3_info);
							INFO3.setText (si.getInfo());
							
							View BTN3 = ITEM_VIEW3.findViewById (R.id.SIT3_btn);
							// The action button is hidden when the item has no button listener;
							// the row itself still takes clicks through the listener set above.
							if (si.getOnButtonClickListener() == null) {BTN3.setVisibility (View.GONE);} else 
							{
								BTN3.setOnClickListener (si.getOnButtonClickListener());
								TextView BTN3_TEXT = (TextView) ITEM_VIEW3.findViewById (R.id.SIT3_btn_text);
								BTN3_TEXT.setText (si.getBtnText());
							}
							
							ImageView LABEL3 = (ImageView) ITEM_VIEW3.findViewById (R.id.SIT3_label);
							// INVISIBLE keeps the label's space whether or not the item is new.
							if (si.isItemNew()) {LABEL3.setVisibility (View.VISIBLE);} else {LABEL3.setVisibility (View.INVISIBLE);}
							
							si.setView (ITEM_VIEW3);
							si.updateView();
							items.set (i, si);
							
							break;
					}
				}
			}
			
			return 0;
		}
		
		@Override
		protected void onPreExecute()
		{
			// Cleared before each run so onPostExecute shows the unknown placeholders for any
			// value the background step leaves null.
			ID = null;
			CATEGORY = null;
			SN = null;
			
			items = new ArrayList <SettingsItem>();
			SCP_ACTIVATIONACTIVITY_ITEMS_CONTEINER.removeAllViews();
		}
		
		@Override 
		protected void onPostExecute (Integer iii)
		{
			if (ID != null)
			{
				SCP_ACTIVATIONACTIVITY_USER_ID_VALUE.setText (ID);
			}
			else
			{
				SCP_ACTIVATIONACTIVITY_USER_ID_VALUE.setText ("[UNKNOWN_ID]");
			}
			if (CATEGORY != null)
			{
				// Five known categories map to string resources; any other non-null value leaves
				// the previous text in place.
				if (CATEGORY.equals ("CATEGORY_OWNER"))
				{
					SCP_ACTIVATIONACTIVITY_USER_CATEGORY_VALUE.setText (getString (R.string.str265));
				}
				else if (CATEGORY.equals ("CATEGORY_TESTER_USER"))
				{
					SCP_ACTIVATIONACTIVITY_USER_CATEGORY_VALUE.setText (getString (R.string.str266));
				}
				else if (CATEGORY.equals ("CATEGORY_PRIVATE_USER"))
				{
					SCP_ACTIVATIONACTIVITY_USER_CATEGORY_VALUE.setText (getString (R.string.str267));
				}
				else if (CATEGORY.equals ("CATEGORY_SIMPLE_USER"))
				{
					SCP_ACTIVATIONACTIVITY_USER_CATEGORY_VALUE.setText (getString (R.string.str268));
				}
				else if (CATEGORY.equals ("CATEGORY_DEFAULT_USER"))
				{
					SCP_ACTIVATIONACTIVITY_USER_CATEGORY_VALUE.setText (getString (R.string.str269));
				}
			}
			else
			{
				SCP_ACTIVATIONACTIVITY_USER_CATEGORY_VALUE.setText ("[UNKNOWN_CATEGORY]");
			}
			if (SN != null)
			{
				SCP_ACTIVATIONACTIVITY_USER_SN_VALUE.setText (SN + "\n" + getString (R.string.str263));
				// The click reads SN when tapped, not when the listener is set, and copies it to
				// the clipboard with a short toast.
				SCP_ACTIVATIONACTIVITY_USER_SN_VALUE.setOnClickListener (new View.OnClickListener()
				{
					@Override 
					public void onClick (View v)
					{
						ClipboardManager clipboard = (ClipboardManager) getSystemService (Context.CLIPBOARD_SERVICE);
						clipboard.setText (SN);
						Toast toast_profiles_manager_item_clipboard = Toast.makeText (getApplicationContext(), getString (R.string.str264), Toast.LENGTH_SHORT);
						toast_profiles_manager_item_clipboard.show();
					}
				});
			}
			else
			{
				SCP_ACTIVATIONACTIVITY_USER_SN_VALUE.setText ("[UNKNOWN_SERIAL_NUMBER]");
				// Removes a listener that an earlier refresh may have set.
				SCP_ACTIVATIONACTIVITY_USER_SN_VALUE.setOnClickListener (null);
			}
			boolean NEED_TO_CHECK_ACTIVATION = false;
			if (CATEGORY != null)
			{
				// Owner, tester and private user are shown as activated without checking a key;
				// every other category, and a null one, runs the key check thread.
				if
				(CATEGORY.equals ("CATEGORY_OWNER") || CATEGORY.equals ("CATEGORY_TESTER_USER") || CATEGORY.equals ("CATEGORY_PRIVATE_USER"))
				{
					SCP_ACTIVATIONACTIVITY_STATUS_VALUE.setText (getString (R.string.str271));
					SCP_ACTIVATIONACTIVITY_STATUS_VALUE.setTextColor (0xFFA9EB8A);
					SCP_ACTIVATIONACTIVITY_STATUS_INFO.setText (getString (R.string.str272));
					SCP_ACTIVATIONACTIVITY_USER_TRIAL_VALUE.setText (getString (R.string.str273));
				}
				else
				{
					NEED_TO_CHECK_ACTIVATION = true;
				}
			}
			else
			{
				NEED_TO_CHECK_ACTIVATION = true;
			}
			if (NEED_TO_CHECK_ACTIVATION)
			{
				runCheckActivationThread();
			}
			else
			{
				SCP_ACTIVATIONACTIVITY_USER_KEY_VALUE.setText (getString (R.string.str271));
				SCP_ACTIVATIONACTIVITY_USER_KEY_VALUE.setTextColor (0xFFA9EB8A);
			}
			
			if (items.size() > 0)
			{
				for (int i = 0; i < items.size(); i++)
				{
					SettingsItem si = items.get (i);
					View v = si.getView();
					// Only items that got a view in doInBackground are attached, in list order.
					if (v != null)
					{
						SCP_ACTIVATIONACTIVITY_ITEMS_CONTEINER.addView (v);
					}
				}
			}
		}
	}
	
	/**
	 * Runs the key check on its own thread so isActivated does not run on the UI thread; all view
	 * changes go through handler. It needs aa from a finished RefreshInfo.
	 */
	private void runCheckActivationThread()
	{
		Thread thActivationChecker = new Thread (new Runnable()
		{
			public void run()
			{
				handler.post (new Runnable()
				{
					@SuppressLint ("DefaultLocale")
					public void run()
					{
						// Placeholder shown while the check runs.
						SCP_ACTIVATIONACTIVITY_STATUS_VALUE.setText ("[---]");
					}
				});
				
				// is_act is effectively final, which lets the posted runnable read it.
				boolean is_act = aa.isActivated (ApplicationActivation.MAGIC_KEY_GARVIVAN_PRO, ApplicationActivation.EXTERNAL_ACTIVATION_FILE_NAME_SCLEANERPRO, "GARVIVAN_PRO");
				
				handler.post (new Runnable()
				{
					@SuppressLint ("DefaultLocale")
					public void run()
					{
						if (is_act)
						{
							SCP_ACTIVATIONACTIVITY_STATUS_VALUE.setText (getString (R.string.str274).toUpperCase (Locale.getDefault()));
							SCP_ACTIVATIONACTIVITY_STATUS_VALUE.setTextColor (0xFFA9EB8A);
							SCP_ACTIVATIONACTIVITY_STATUS_INFO.setText (getString (R.string.str275));
							SCP_ACTIVATIONACTIVITY_USER_KEY_VALUE.setText (getString (R.string.str276));
							SCP_ACTIVATIONACTIVITY_USER_KEY_VALUE.setTextColor (0xFF00FF00);
							SCP_ACTIVATIONACTIVITY_USER_TRIAL_VALUE.setText (getString (R.string.str277));
						}
						else
						{
							SCP_ACTIVATIONACTIVITY_STATUS_VALUE.setText (getString (R.string.str278).toUpperCase (Locale.getDefault()));
							SCP_ACTIVATIONACTIVITY_STATUS_VALUE.setTextColor (0xFFFF0000);
							SCP_ACTIVATIONACTIVITY_STATUS_INFO.setText (getString (R.string.str279));
							SCP_ACTIVATIONACTIVITY_USER_KEY_VALUE.setText (getString (R.string.str280));
							SCP_ACTIVATIONACTIVITY_USER_KEY_VALUE.setTextColor (0xFFFF0000);
							
							// Only an unactivated user sees the trial countdown; the text turns
							// yellow while a trial period is active and red when it is not.
							if (TRIAL_PERIOD)
							{
								// Fourteen minus the used days, then a word form chosen by count:
								// 0 uses str235, 1 uses str233, 2 to 4 use str234, and 5 or more
								// use str235. For example, 11 used days gives 3 with str234, and
								// 13 gives 1 with str233. More than 14 used days gives a negative
								// number, which falls into the below-5 branch.
								int FREE = 14 - TRIAL_DAYS;
								
								if (FREE == 0)
								{
									SCP_ACTIVATIONACTIVITY_USER_TRIAL_VALUE.setText (Integer.toString (FREE) + " " + getString (R.string.str235));
								}
								else if (FREE == 1)
								{
									SCP_ACTIVATIONACTIVITY_USER_TRIAL_VALUE.setText (Integer.toString (FREE) + " " + getString (R.string.str233));
								}
								else
								{
									if (FREE < 5)
									{
										SCP_ACTIVATIONACTIVITY_USER_TRIAL_VALUE.setText (Integer.toString (FREE) + " " + getString (R.string.str234));
									}
									else
									{
										SCP_ACTIVATIONACTIVITY_USER_TRIAL_VALUE.setText (Integer.toString (FREE) + " " + getString (R.string.str235));
									}
								}
								SCP_ACTIVATIONACTIVITY_USER_TRIAL_VALUE.setTextColor (0xFFFFFF00);
							}
							else
							{
								SCP_ACTIVATIONACTIVITY_USER_TRIAL_VALUE.setText (getString (R.string.str281));
								SCP_ACTIVATIONACTIVITY_USER_TRIAL_VALUE.setTextColor (0xFFFF0000);
							}
						}
					}
				});
			}
		});
		thActivationChecker.start();
	}
}
