/*
 * Shows the details of one installed Android package: its label, icon, version, uid, target SDK,
 * requested permissions, activities, services and receivers, plus the sizes and paths of its APK,
 * its ASEC containers and its folder under external storage's Android/data. onCreate binds every
 * view, and init fills them with placeholder text, collapses the expandable lists and starts
 * RefreshUI. RefreshUI gathers package data on a background thread and posts each section's view
 * work to a Handler built on the main thread, so sections fill in the order their runnables are
 * posted, with the grand total last. The package comes from the static PACKAGE_NAME, which the
 * caller sets before launching the activity. Two static helpers turn long-format directory
 * listings, one block per folder, into ConsoleFileInfo entries.
 */
package ru.garvivan.pro;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import ru.dorrivex.system.ConsoleFileInfo;
import ru.garvivan.pro.lib.AppItemInfo;
import ru.garvivan.pro.lib.ConsoleSession;
import ru.garvivan.pro.lib.SCPlib;
import ru.garvivan.pro.lib.GarviVanItemInfo;
import ru.garvivan.pro.lib.SearchAll;

/**
 * Screen state lives in instance view fields bound once in onCreate, so every listener and
 * runnable below assumes onCreate has finished before it runs.
 */
public class ActivityApplicationInfo extends Activity{
	/**
	 * Package whose details are shown. When null, RefreshUI does nothing and every view keeps the
	 * placeholder set in init. Installed packages are matched to it case-insensitively when
	 * collecting permissions and components.
	 */
	public static String PACKAGE_NAME;
	public static ConsoleSession console_session;
	
	public static AppItemInfo AII;
	
	/**
	 * Assigned in init before RefreshUI starts; the runnables posted from RefreshUI use it to
	 * inflate one row per permission, component or file.
	 */
	static LayoutInflater inflater;
	
	boolean IS_DATA_CHANGED;
	/**
	 * True from RefreshUI.onPreExecute until onPostExecute, the span while the refresh task is
	 * running.
	 */
	boolean IS_REFRESH;
	
	// init
	View APPMAN_APPLICATIONINFOACTIVITY_OPTIONS_BTN_CANCEL;
	// app info
	ImageView APPMAN_APPLICATIONINFOACTIVITY_APP_ICON;
	TextView APPMAN_APPLICATIONINFOACTIVITY_APP_NAME;
	TextView APPMAN_APPLICATIONINFOACTIVITY_APP_VERSION_VALUE;
	TextView APPMAN_APPLICATIONINFOACTIVITY_APP_DATE_VALUE;
	TextView APPMAN_APPLICATIONINFOACTIVITY_APP_UID_VALUE;
	TextView APPMAN_APPLICATIONINFOACTIVITY_APP_VERSIONCODE_VALUE;
	TextView APPMAN_APPLICATIONINFOACTIVITY_APP_SDK_VALUE;
	/**
	 * Each expandable section uses four views: a header that toggles it, a value TextView with the
	 * count or size, an arrow image showing whether it is open, and a LinearLayout that gets one
	 * inflated row per entry.
	 */
	View APPMAN_APPLICATIONINFOACTIVITY_APP_PERMISSIONS_HEADER;
	TextView APPMAN_APPLICATIONINFOACTIVITY_APP_PERMISSIONS_VALUE;
	ImageView APPMAN_APPLICATIONINFOACTIVITY_APP_PERMISSIONS_ARROW;
	LinearLayout APPMAN_APPLICATIONINFOACTIVITY_APP_PERMISSIONS_LIST;
	View APPMAN_APPLICATIONINFOACTIVITY_APP_ACTIVITYES_HEADER;
	TextView APPMAN_APPLICATIONINFOACTIVITY_APP_ACTIVITYES_VALUE;
	ImageView APPMAN_APPLICATIONINFOACTIVITY_APP_ACTIVITYES_ARROW;
	LinearLayout APPMAN_APPLICATIONINFOACTIVITY_APP_ACTIVITYES_LIST;
	View APPMAN_APPLICATIONINFOACTIVITY_APP_SERVICES_HEADER;
	TextView APPMAN_APPLICATIONINFOACTIVITY_APP_SERVICES_VALUE;
	ImageView APPMAN_APPLICATIONINFOACTIVITY_APP_SERVICES_ARROW;
	LinearLayout APPMAN_APPLICATIONINFOACTIVITY_APP_SERVICES_LIST;
	View APPMAN_APPLICATIONINFOACTIVITY_APP_RECEIVERS_HEADER;
	TextView APPMAN_APPLICATIONINFOACTIVITY_APP_RECEIVERS_VALUE;
	ImageView APPMAN_APPLICATIONINFOACTIVITY_APP_RECEIVERS_ARROW;
	LinearLayout APPMAN_APPLICATIONINFOACTIVITY_APP_RECEIVERS_LIST;
	
	// statistic
	TextView APPMAN_APPLICATIONINFOACTIVITY_DEVICE_APKFILE_SIZE;
	/**
	 * Holds the installed APK path, with one more line for each external-storage copy that exists.
	 */
	TextView APPMAN_APPLICATIONINFOACTIVITY_DEVICE_APKFILE_VALUE;
	
	TextView APPMAN_APPLICATIONINFOACTIVITY_DEVICE_APKASEC_SIZE;
	/**
	 * Lists the .asec container paths found; it is hidden when neither container exists.
	 */
	TextView APPMAN_APPLICATIONINFOACTIVITY_DEVICE_APKASEC_VALUE;
	
	/**
	 * Shows the internal data folder's size, taken from DATA_SIZE once the refresh posts it.
	 */
	TextView APPMAN_APPLICATIONINFOACTIVITY_DEVICE_DATAPATH_SIZE;
	TextView APPMAN_APPLICATIONINFOACTIVITY_DEVICE_DATAPATH_VALUE;
	View APPMAN_APPLICATIONINFOACTIVITY_DEVICE_CACHE_HEADER;
	TextView APPMAN_APPLICATIONINFOACTIVITY_DEVICE_CACHE_VALUE;
	ImageView APPMAN_APPLICATIONINFOACTIVITY_DEVICE_CACHE_ARROW;
	LinearLayout APPMAN_APPLICATIONINFOACTIVITY_DEVICE_CACHE_LIST;
	
	View APPMAN_APPLICATIONINFOACTIVITY_DEVICE_DATA_HEADER;
	TextView APPMAN_APPLICATIONINFOACTIVITY_DEVICE_DATA_VALUE;
	ImageView APPMAN_APPLICATIONINFOACTIVITY_DEVICE_DATA_ARROW;
	LinearLayout APPMAN_APPLICATIONINFOACTIVITY_DEVICE_DATA_LIST;
	
	TextView APPMAN_APPLICATIONINFOACTIVITY_SD_DATAPATH_SIZE;
	TextView APPMAN_APPLICATIONINFOACTIVITY_SD_DATAPATH_VALUE;
	View APPMAN_APPLICATIONINFOACTIVITY_SD_CACHE_HEADER;
	TextView APPMAN_APPLICATIONINFOACTIVITY_SD_CACHE_VALUE;
	ImageView APPMAN_APPLICATIONINFOACTIVITY_SD_CACHE_ARROW;
	LinearLayout APPMAN_APPLICATIONINFOACTIVITY_SD_CACHE_LIST;
	
	View APPMAN_APPLICATIONINFOACTIVITY_SD_DATA_HEADER;
	TextView APPMAN_APPLICATIONINFOACTIVITY_SD_DATA_VALUE;
	ImageView APPMAN_APPLICATIONINFOACTIVITY_SD_DATA_ARROW;
	LinearLayout APPMAN_APPLICATIONINFOACTIVITY_SD_DATA_LIST;
	
	View APPMAN_APPLICATIONINFOACTIVITY_SD_OTHER_HEADER;
	TextView APPMAN_APPLICATIONINFOACTIVITY_SD_OTHER_VALUE;
	ImageView APPMAN_APPLICATIONINFOACTIVITY_SD_OTHER_ARROW;
	LinearLayout APPMAN_APPLICATIONINFOACTIVITY_SD_OTHER_LIST;
	
	// total
	TextView APPMAN_APPLICATIONINFOACTIVITY_TOTALSIZE_DIGIT;
	TextView APPMAN_APPLICATIONINFOACTIVITY_TOTALSIZE_WORD;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
	    super.onCreate(savedInstanceState);
	    // The layout must be set before any findViewById below, or every lookup returns null.
	    setContentView(R.layout.activity_appinfo);
	    
	    APPMAN_APPLICATIONINFOACTIVITY_OPTIONS_BTN_CANCEL = findViewById(R.id.AM_AAI_options_btn_cancel);
	    
	    APPMAN_APPLICATIONINFOACTIVITY_APP_ICON = (ImageView)findViewById(R.id.AM_AAI_app_icon);
	    APPMAN_APPLICATIONINFOACTIVITY_APP_NAME = (TextView)findViewById(R.id.AM_AAI_app_name);
	    APPMAN_APPLICATIONINFOACTIVITY_APP_VERSION_VALUE = (TextView)findViewById(R.id.AM_AAI_app_version_value);
	    APPMAN_APPLICATIONINFOACTIVITY_APP_DATE_VALUE = (TextView)findViewById(R.id.AM_AAI_app_date_value);
	    APPMAN_APPLICATIONINFOACTIVITY_APP_UID_VALUE = (TextView)findViewById(R.id.AM_AAI_app_uid_value);
	    APPMAN_APPLICATIONINFOACTIVITY_APP_VERSIONCODE_VALUE = (TextView)findViewById(R.id.AM_AAI_app_versioncode_value);
	    APPMAN_APPLICATIONINFOACTIVITY_APP_SDK_VALUE = (TextView)findViewById(R.id.AM_AAI_app_sdk_value);
	    APPMAN_APPLICATIONINFOACTIVITY_APP_PERMISSIONS_HEADER = findViewById(R.id.AM_AAI_app_permissions_header);
	    APPMAN_APPLICATIONINFOACTIVITY_APP_PERMISSIONS_VALUE = (TextView)findViewById(R.id.AM_AAI_app_permissions_value);
	    APPMAN_APPLICATIONINFOACTIVITY_APP_PERMISSIONS_ARROW = (ImageView)findViewById(R.id.AM_AAI_app_permissions_header_arrow);
	    APPMAN_APPLICATIONINFOACTIVITY_APP_PERMISSIONS_LIST = (LinearLayout)findViewById(R.id.AM_AAI_app_permissions_list);
	    APPMAN_APPLICATIONINFOACTIVITY_APP_ACTIVITYES_HEADER = findViewById(R.id.AM_AAI_app_activityes_header);
	    APPMAN_APPLICATIONINFOACTIVITY_APP_ACTIVITYES_VALUE = (TextView)findViewById(R.id.AM_AAI_app_activityes_value);
	    APPMAN_APPLICATIONINFOACTIVITY_APP_ACTIVITYES_ARROW = (ImageView)findViewById(R.id.AM_AAI_app_activityes_header_arrow);
	    APPMAN_APPLICATIONINFOACTIVITY_APP_ACTIVITYES_LIST = (LinearLayout)findViewById(R.id.AM_AAI_app_activityes_list);
	    APPMAN_APPLICATIONINFOACTIVITY_APP_SERVICES_HEADER = findViewById(R.id.AM_AAI_app_services_header);
	    APPMAN_APPLICATIONINFOACTIVITY_APP_SERVICES_VALUE = (TextView)findViewById(R.id.AM_AAI_app_services_value);
	    APPMAN_APPLICATIONINFOACTIVITY_APP_SERVICES_ARROW = (ImageView)findViewById(R.id.AM_AAI_app_services_header_arrow);
	    APPMAN_APPLICATIONINFOACTIVITY_APP_SERVICES_LIST = (LinearLayout)findViewById(R.id.AM_AAI_app_services_list);
	    APPMAN_APPLICATIONINFOACTIVITY_APP_RECEIVERS_HEADER = findViewById(R.id.AM_AAI_app_receivers_header);
	    APPMAN_APPLICATIONINFOACTIVITY_APP_RECEIVERS_VALUE = (TextView)findViewById(R.id.AM_AAI_app_receivers_value);
	    APPMAN_APPLICATIONINFOACTIVITY_APP_RECEIVERS_ARROW = (ImageView)findViewById(R.id.AM_AAI_app_receivers_header_arrow);
	    APPMAN_APPLICATIONINFOACTIVITY_APP_RECEIVERS_LIST = (LinearLayout)findViewById(R.id.AM_AAI_app_receivers_list);
	    
	    APPMAN_APPLICATIONINFOACTIVITY_DEVICE_APKFILE_SIZE = (TextView)findViewById(R.id.AM_AAI_device_apkfile_size);
	    APPMAN_APPLICATIONINFOACTIVITY_DEVICE_APKFILE_VALUE = (TextView)findViewById(R.id.AM_AAI_device_apkfile_value);
	    
	    APPMAN_APPLICATIONINFOACTIVITY_DEVICE_APKASEC_SIZE = (TextView)findViewById(R.id.AM_AAI_device_apkasec_size);
	    APPMAN_APPLICATIONINFOACTIVITY_DEVICE_APKASEC_VALUE = (TextView)findViewById(R.id.AM_AAI_device_apkasec_value);
	    
	    APPMAN_APPLICATIONINFOACTIVITY_DEVICE_DATAPATH_SIZE = (TextView)findViewById(R.id.AM_AAI_device_datapath_size);
	    APPMAN_APPLICATIONINFOACTIVITY_DEVICE_DATAPATH_VALUE = (TextView)findViewById(R.id.AM_AAI_device_datapath_value);
	    APPMAN_APPLICATIONINFOACTIVITY_DEVICE_CACHE_HEADER = findViewById(R.id.AM_AAI_device_cache_header);
	    APPMAN_APPLICATIONINFOACTIVITY_DEVICE_CACHE_VALUE = (TextView)findViewById(R.id.AM_AAI_device_cache_value);
	    APPMAN_APPLICATIONINFOACTIVITY_DEVICE_CACHE_ARROW = (ImageView)findViewById(R.id.AM_AAI_device_cache_header_arrow);
	    APPMAN_APPLICATIONINFOACTIVITY_DEVICE_CACHE_LIST = (LinearLayout)findViewById(R.id.AM_AAI_device_cache_list);
	    
	    APPMAN_APPLICATIONINFOACTIVITY_DEVICE_DATA_HEADER = findViewById(R.id.AM_AAI_device_data_header);
	    APPMAN_APPLICATIONINFOACTIVITY_DEVICE_DATA_VALUE = (TextView)findViewById(R.id.AM_AAI_device_data_value);
	    APPMAN_APPLICATIONINFOACTIVITY_DEVICE_DATA_ARROW = (ImageView)findViewById(R.id.AM_AAI_device_data_header_arrow);
	    APPMAN_APPLICATIONINFOACTIVITY_DEVICE_DATA_LIST = (LinearLayout)findViewById(R.id.AM_AAI_device_data_list);
	    
	    APPMAN_APPLICATIONINFOACTIVITY_SD_DATAPATH_SIZE = (TextView)findViewById(R.id.AM_AAI_sd_datapath_size);
	    APPMAN_APPLICATIONINFOACTIVITY_SD_DATAPATH_VALUE = (TextView)findViewById(R.id.AM_AAI_sd_datapath_value);
	    APPMAN_APPLICATIONINFOACTIVITY_SD_CACHE_HEADER = findViewById(R.id.AM_AAI_sd_cache_header);
	    APPMAN_APPLICATIONINFOACTIVITY_SD_CACHE_VALUE = (TextView)findViewById(R.id.AM_AAI_sd_cache_value);
	    APPMAN_APPLICATIONINFOACTIVITY_SD_CACHE_ARROW = (ImageView)findViewById(R.id.AM_AAI_sd_cache_header_arrow);
	    APPMAN_APPLICATIONINFOACTIVITY_SD_CACHE_LIST = (LinearLayout)findViewById(R.id.AM_AAI_sd_cache_list);
	    
	    APPMAN_APPLICATIONINFOACTIVITY_SD_DATA_HEADER = findViewById(R.id.AM_AAI_sd_data_header);
	    APPMAN_APPLICATIONINFOACTIVITY_SD_DATA_VALUE = (TextView)findViewById(R.id.AM_AAI_sd_data_value);
	    APPMAN_APPLICATIONINFOACTIVITY_SD_DATA_ARROW = (ImageView)findViewById(R.id.AM_AAI_sd_data_header_arrow);
	    APPMAN_APPLICATIONINFOACTIVITY_SD_DATA_LIST = (LinearLayout)findViewById(R.id.AM_AAI_sd_data_list);
	    
	    APPMAN_APPLICATIONINFOACTIVITY_SD_OTHER_HEADER = findViewById(R.id.AM_AAI_sd_other_header);
	    APPMAN_APPLICATIONINFOACTIVITY_SD_OTHER_VALUE = (TextView)findViewById(R.id.AM_AAI_sd_other_value);
	    APPMAN_APPLICATIONINFOACTIVITY_SD_OTHER_ARROW = (ImageView)findViewById(R.id.AM_AAI_sd_other_header_arrow);
	    APPMAN_APPLICATIONINFOACTIVITY_SD_OTHER_LIST = (LinearLayout)findViewById(R.id.AM_AAI_sd_other_list);
	    
	    APPMAN_APPLICATIONINFOACTIVITY_TOTALSIZE_DIGIT = (TextView)findViewById(R.id.AM_AAI_totalsize_digital);
	    APPMAN_APPLICATIONINFOACTIVITY_TOTALSIZE_WORD = (TextView)findViewById(R.id.AM_AAI_totalsize_word);
	    
		// Called only after every view field is bound, because init sets text and listeners on
		// them and starts the refresh task that fills them.
		init();
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		
	}
	
	@Override
	protected void onRestart(){
		super.onRestart();
		
	}
	
	private void init(){
		// Kept in a static field so the runnables posted by RefreshUI can inflate rows without
		// another lookup.
		inflater = getLayoutInflater();
		
		APPMAN_APPLICATIONINFOACTIVITY_OPTIONS_BTN_CANCEL.setOnClickListener(listenerBack);
		
		// Placeholder with the same shape as the "HH:mm dd/MM/yyyy" text that replaces it. It
		// stays if the APK file is missing.
		APPMAN_APPLICATIONINFOACTIVITY_APP_DATE_VALUE.setText("--:--  --/--/----");
		APPMAN_APPLICATIONINFOACTIVITY_APP_UID_VALUE.setText("--");
		APPMAN_APPLICATIONINFOACTIVITY_APP_VERSIONCODE_VALUE.setText("--");
		APPMAN_APPLICATIONINFOACTIVITY_APP_SDK_VALUE.setText("--");
		// Each header gets its own toggle listener, and each list starts collapsed with a down
		// arrow, which matches the GONE check those listeners make on their first tap.
		APPMAN_APPLICATIONINFOACTIVITY_APP_PERMISSIONS_HEADER.setOnClickListener(listenerShowPermissions);
		APPMAN_APPLICATIONINFOACTIVITY_APP_PERMISSIONS_ARROW.setImageResource(R.drawable.appinfo_dropdown_arrow_down);
		APPMAN_APPLICATIONINFOACTIVITY_APP_PERMISSIONS_LIST.setVisibility(View.GONE);
		APPMAN_APPLICATIONINFOACTIVITY_APP_PERMISSIONS_VALUE.setText("--");
		APPMAN_APPLICATIONINFOACTIVITY_APP_ACTIVITYES_HEADER.setOnClickListener(listenerShowActivities);
		APPMAN_APPLICATIONINFOACTIVITY_APP_ACTIVITYES_ARROW.setImageResource(R.drawable.appinfo_dropdown_arrow_down);
		APPMAN_APPLICATIONINFOACTIVITY_APP_ACTIVITYES_LIST.setVisibility(View.GONE);
		APPMAN_APPLICATIONINFOACTIVITY_APP_ACTIVITYES_VALUE.setText("--");
		APPMAN_APPLICATIONINFOACTIVITY_APP_SERVICES_HEADER.setOnClickListener(listenerShowServices);
		APPMAN_APPLICATIONINFOACTIVITY_APP_SERVICES_ARROW.setImageResource(R.drawable.appinfo_dropdown_arrow_down);
		APPMAN_APPLICATIONINFOACTIVITY_APP_SERVICES_LIST.setVisibility(View.GONE);
		APPMAN_APPLICATIONINFOACTIVITY_APP_SERVICES_VALUE.setText("--");
		APPMAN_APPLICATIONINFOACTIVITY_APP_RECEIVERS_HEADER.setOnClickListener(listenerShowReceivers);
		APPMAN_APPLICATIONINFOACTIVITY_APP_RECEIVERS_ARROW.setImageResource(R.drawable.appinfo_dropdown_arrow_down);
		APPMAN_APPLICATIONINFOACTIVITY_APP_RECEIVERS_LIST.setVisibility(View.GONE);
		APPMAN_APPLICATIONINFOACTIVITY_APP_RECEIVERS_VALUE.setText("--");
		
		// Size placeholders ending in " b" look like the size strings that replace them.
		APPMAN_APPLICATIONINFOACTIVITY_DEVICE_APKFILE_SIZE.setText("- b");
		APPMAN_APPLICATIONINFOACTIVITY_DEVICE_APKFILE_VALUE.setText("-");
		APPMAN_APPLICATIONINFOACTIVITY_DEVICE_APKASEC_SIZE.setText("- b");
		APPMAN_APPLICATIONINFOACTIVITY_DEVICE_APKASEC_VALUE.setText("-");
		// str401 marks sizes that are not known yet; every such field is overwritten by a posted
		// runnable once sizes are computed.
		APPMAN_APPLICATIONINFOACTIVITY_DEVICE_DATAPATH_SIZE.setText(getString(R.string.str401));
		APPMAN_APPLICATIONINFOACTIVITY_DEVICE_DATAPATH_VALUE.setText("-");
		APPMAN_APPLICATIONINFOACTIVITY_DEVICE_CACHE_HEADER.setOnClickListener(listenerShowCache);
		APPMAN_APPLICATIONINFOACTIVITY_DEVICE_CACHE_ARROW.setImageResource(R.drawable.appinfo_dropdown_arrow_down);
		APPMAN_APPLICATIONINFOACTIVITY_DEVICE_CACHE_LIST.setVisibility(View.GONE);
		APPMAN_APPLICATIONINFOACTIVITY_DEVICE_CACHE_VALUE.setText(getString(R.string.str401));
		APPMAN_APPLICATIONINFOACTIVITY_DEVICE_DATA_HEADER.setOnClickListener(listenerShowData);
		APPMAN_APPLICATIONINFOACTIVITY_DEVICE_DATA_ARROW.setImageResource(R.drawable.appinfo_dropdown_arrow_down);
		APPMAN_APPLICATIONINFOACTIVITY_DEVICE_DATA_LIST.setVisibility(View.GONE);
		APPMAN_APPLICATIONINFOACTIVITY_DEVICE_DATA_VALUE.setText(getString(R.string.str401));
		
		APPMAN_APPLICATIONINFOACTIVITY_SD_DATAPATH_SIZE.setText(getString(R.string.str401));
		APPMAN_APPLICATIONINFOACTIVITY_SD_DATAPATH_VALUE.setText("-");
		APPMAN_APPLICATIONINFOACTIVITY_SD_CACHE_HEADER.setOnClickListener(listenerShowSdCache);
		APPMAN_APPLICATIONINFOACTIVITY_SD_CACHE_ARROW.setImageResource(R.drawable.appinfo_dropdown_arrow_down);
		APPMAN_APPLICATIONINFOACTIVITY_SD_CACHE_LIST.setVisibility(View.GONE);
		APPMAN_APPLICATIONINFOACTIVITY_SD_CACHE_VALUE.setText(getString(R.string.str401));
		APPMAN_APPLICATIONINFOACTIVITY_SD_DATA_HEADER.setOnClickListener(listenerShowSdData);
		APPMAN_APPLICATIONINFOACTIVITY_SD_DATA_ARROW.setImageResource(R.drawable.appinfo_dropdown_arrow_down);
		APPMAN_APPLICATIONINFOACTIVITY_SD_DATA_LIST.setVisibility(View.GONE);
		APPMAN_APPLICATIONINFOACTIVITY_SD_DATA_VALUE.setText(getString(R.string.str401));
		APPMAN_APPLICATIONINFOACTIVITY_SD_OTHER_HEADER.setOnClickListener(listenerShowSdOther);
		APPMAN_APPLICATIONINFOACTIVITY_SD_OTHER_ARROW.setImageResource(R.drawable.appinfo_dropdown_arrow_down);
		APPMAN_APPLICATIONINFOACTIVITY_SD_OTHER_LIST.setVisibility(View.GONE);
		APPMAN_APPLICATIONINFOACTIVITY_SD_OTHER_VALUE.setText(getString(R.string.str401));
		
		// The total is split into a number view and a unit view; see the split in the last posted
		// runnable.
		APPMAN_APPLICATIONINFOACTIVITY_TOTALSIZE_DIGIT.setText("--");
		APPMAN_APPLICATIONINFOACTIVITY_TOTALSIZE_WORD.setText("b");
		
		// Started last, after every placeholder is in place, so the posted updates always
		// overwrite them and never the other way round.
		new RefreshUI().execute();
	}
	
	private OnClickListener listenerShowPermissions = new OnClickListener(){
		@Override
		public void onClick(View v){
			// The list's own visibility is the open/closed state, so no separate flag is needed:
			// GONE opens it with an up arrow, anything else closes it with a down arrow.
			if(APPMAN_APPLICATIONINFOACTIVITY_APP_PERMISSIONS_LIST.getVisibility() == View.GONE){
				APPMAN_APPLICATIONINFOACTIVITY_APP_PERMISSIONS_LIST.setVisibility(View.VISIBLE);
				APPMAN_APPLICATIONINFOACTIVITY_APP_PERMISSIONS_ARROW.setImageResource(R.drawable.appinfo_dropdown_arrow_up);
			}else{
				APPMAN_APPLICATIONINFOACTIVITY_APP_PERMISSIONS_LIST.setVisibility(View.GONE);
				APPMAN_APPLICATIONINFOACTIVITY_APP_PERMISSIONS_ARROW.setImageResource(R.drawable.appinfo_dropdown_arrow_down);
			}
		}
	};
	
	private OnClickListener listenerShowActivities = new OnClickListener(){
		@Override
		public void onClick(View v){
			// Same toggle as for permissions, applied to the activities list and its arrow.
			if(APPMAN_APPLICATIONINFOACTIVITY_APP_ACTIVITYES_LIST.getVisibility() == View.GONE){
				APPMAN_APPLICATIONINFOACTIVITY_APP_ACTIVITYES_LIST.setVisibility(View.VISIBLE);
				APPMAN_APPLICATIONINFOACTIVITY_APP_ACTIVITYES_ARROW.setImageResource(R.drawable.appinfo_dropdown_arrow_up);
			}else{
				APPMAN_APPLICATIONINFOACTIVITY_APP_ACTIVITYES_LIST.setVisibility(View.GONE);
				APPMAN_APPLICATIONINFOACTIVITY_APP_ACTIVITYES_ARROW.setImageResource(R.drawable.appinfo_dropdown_arrow_down);
			}
		}
	};
	
	private OnClickListener listenerShowServices = new OnClickListener(){
		@Override
		public void onClick(View v){
			// Same toggle, applied to the services list and its arrow.
			if(APPMAN_APPLICATIONINFOACTIVITY_APP_SERVICES_LIST.getVisibility() == View.GONE){
				APPMAN_APPLICATIONINFOACTIVITY_APP_SERVICES_LIST.setVisibility(View.VISIBLE);
				APPMAN_APPLICATIONINFOACTIVITY_APP_SERVICES_ARROW.setImageResource(R.drawable.appinfo_dropdown_arrow_up);
			}else{
				APPMAN_APPLICATIONINFOACTIVITY_APP_SERVICES_LIST.setVisibility(View.GONE);
				APPMAN_APPLICATIONINFOACTIVITY_APP_SERVICES_ARROW.setImageResource(R.drawable.appinfo_dropdown_arrow_down);
			}
		}
	};
	
	private OnClickListener listenerShowReceivers = new OnClickListener(){
		@Override
		public void onClick(View v){
			// Same toggle, applied to the receivers list and its arrow.
			if(APPMAN_APPLICATIONINFOACTIVITY_APP_RECEIVERS_LIST.getVisibility() == View.GONE){
				APPMAN_APPLICATIONINFOACTIVITY_APP_RECEIVERS_LIST.setVisibility(View.VISIBLE);
				APPMAN_APPLICATIONINFOACTIVITY_APP_RECEIVERS_ARROW.setImageResource(R.drawable.appinfo_dropdown_arrow_up);
			}else{
				APPMAN_APPLICATIONINFOACTIVITY_APP_RECEIVERS_LIST.setVisibility(View.GONE);
				APPMAN_APPLICATIONINFOACTIVITY_APP_RECEIVERS_ARROW.setImageResource(R.drawable.appinfo_dropdown_arrow_down);
			}
		}
	};
	
	private OnClickListener listenerShowCache = new OnClickListener(){
		@Override
		public void onClick(View v){
			// Same toggle, applied to the internal cache file list and its arrow.
			if(APPMAN_APPLICATIONINFOACTIVITY_DEVICE_CACHE_LIST.getVisibility() == View.GONE){
				APPMAN_APPLICATIONINFOACTIVITY_DEVICE_CACHE_LIST.setVisibility(View.VISIBLE);
				APPMAN_APPLICATIONINFOACTIVITY_DEVICE_CACHE_ARROW.setImageResource(R.drawable.appinfo_dropdown_arrow_up);
			}else{
				APPMAN_APPLICATIONINFOACTIVITY_DEVICE_CACHE_LIST.setVisibility(View.GONE);
				APPMAN_APPLICATIONINFOACTIVITY_DEVICE_CACHE_ARROW.setImageResource(R.drawable.appinfo_dropdown_arrow_down);
			}
		}
	};
	
	private OnClickListener listenerShowData = new OnClickListener(){
		@Override
		public void onClick(View v){
			// Same toggle, applied to the internal data file list and its arrow.
			if(APPMAN_APPLICATIONINFOACTIVITY_DEVICE_DATA_LIST.getVisibility() == View.GONE){
				APPMAN_APPLICATIONINFOACTIVITY_DEVICE_DATA_LIST.setVisibility(View.VISIBLE);
				APPMAN_APPLICATIONINFOACTIVITY_DEVICE_DATA_ARROW.setImageResource(R.drawable.appinfo_dropdown_arrow_up);
			}else{
				APPMAN_APPLICATIONINFOACTIVITY_DEVICE_DATA_LIST.setVisibility(View.GONE);
				APPMAN_APPLICATIONINFOACTIVITY_DEVICE_DATA_ARROW.setImageResource(R.drawable.appinfo_dropdown_arrow_down);
			}
		}
	};
	
	private OnClickListener listenerShowSdCache = new OnClickListener(){
		@Override
		public void onClick(View v){
			// Same toggle, applied to the external-storage cache list and its arrow.
			if(APPMAN_APPLICATIONINFOACTIVITY_SD_CACHE_LIST.getVisibility() == View.GONE){
				APPMAN_APPLICATIONINFOACTIVITY_SD_CACHE_LIST.setVisibility(View.VISIBLE);
				APPMAN_APPLICATIONINFOACTIVITY_SD_CACHE_ARROW.setImageResource(R.drawable.appinfo_dropdown_arrow_up);
			}else{
				APPMAN_APPLICATIONINFOACTIVITY_SD_CACHE_LIST.setVisibility(View.GONE);
				APPMAN_APPLICATIONINFOACTIVITY_SD_CACHE_ARROW.setImageResource(R.drawable.appinfo_dropdown_arrow_down);
			}
		}
	};
	
	private OnClickListener listenerShowSdData = new OnClickListener(){
		@Override
		public void onClick(View v){
			// Same toggle, applied to the external-storage data list and its arrow.
			if(APPMAN_APPLICATIONINFOACTIVITY_SD_DATA_LIST.getVisibility() == View.GONE){
				APPMAN_APPLICATIONINFOACTIVITY_SD_DATA_LIST.setVisibility(View.VISIBLE);
				APPMAN_APPLICATIONINFOACTIVITY_SD_DATA_ARROW.setImageResource(R.drawable.appinfo_dropdown_arrow_up);
			}else{
				APPMAN_APPLICATIONINFOACTIVITY_SD_DATA_LIST.setVisibility(View.GONE);
				APPMAN_APPLICATIONINFOACTIVITY_SD_DATA_ARROW.setImageResource(R.drawable.appinfo_dropdown_arrow_down);
			}
		}
	};
	
	private OnClickListener listenerShowSdOther = new OnClickListener(){
		@Override
		public void onClick(View v){
			// Same toggle, applied to the external-storage "other" list and its arrow.
			if(APPMAN_APPLICATIONINFOACTIVITY_SD_OTHER_LIST.getVisibility() == View.GONE){
				APPMAN_APPLICATIONINFOACTIVITY_SD_OTHER_LIST.setVisibility(View.VISIBLE);
				APPMAN_APPLICATIONINFOACTIVITY_SD_OTHER_ARROW.setImageResource(R.drawable.appinfo_dropdown_arrow_up);
			}else{
				APPMAN_APPLICATIONINFOACTIVITY_SD_OTHER_LIST.setVisibility(View.GONE);
				APPMAN_APPLICATIONINFOACTIVITY_SD_OTHER_ARROW.setImageResource(R.drawable.appinfo_dropdown_arrow_down);
			}
		}
	};
	
	// back
	private OnClickListener listenerBack =  new OnClickListener(){
		@Override
		public void onClick(final View view){
			// The cancel button closes the screen the same way the back key does.
			finish();
		}
	};
	
	private void showItemOptions(final View _v, final ConsoleFileInfo _cfi){
		
	}
	
	private void showItemOptionsForGarviVanItem(final View _v, final GarviVanItemInfo _scii){
		
	}
	
	// refresh ui task
	protected class RefreshUI extends AsyncTask<Void, Void, Integer>{
		/**
		 * Created in onPreExecute, which runs on the main thread, so every runnable posted from
		 * doInBackground runs on the main thread in the order it was posted.
		 */
		Handler mHandler;

		// app
		ArrayList<String> permissions;
		ArrayList<ActivityInfo> activities;
		ArrayList<ServiceInfo> services;
		ArrayList<ActivityInfo> receivers;
		
		// sizes
		long APKFILE_SIZE; // + sd_apk
		/**
		 * Byte totals per section. APKFILE_SIZE and ASEC_SIZE are set inside the first posted
		 * runnable, on the main thread, which runs before the total runnable posted later.
		 */
		long ASEC_SIZE;
		long APPFOLDER_SIZE;
		long CACHE_SIZE;
		long DATA_SIZE;
		long SDAPPFOLDER_SIZE;
		long SDCACHE_SIZE;
		long SDDATA_SIZE;
		long SDOTHER_SIZE;
		long TOTAL_SIZE;
		
		// datas
		ArrayList<ConsoleFileInfo> cache_data;
		/**
		 * Entries shown under the internal data section; each row opens showItemOptions when
		 * tapped.
		 */
		ArrayList<ConsoleFileInfo> data_data;
		
		/**
		 * External-storage entries. sdcache_data is a subset of sddata_data, holding items whose
		 * path contains "/cache/".
		 */
		ArrayList<GarviVanItemInfo> sdcache_data;
		ArrayList<GarviVanItemInfo> sddata_data;
		ArrayList<GarviVanItemInfo> sdother_data;

		@Override
		protected void onPreExecute(){
			// Runs on the main thread before doInBackground, so the flag is set before any
			// background work begins.
			IS_REFRESH = true;
			mHandler = new Handler();
			
			// Fresh lists and zeroed sizes on each run keep one run's results from mixing with
			// another's.
			permissions = new ArrayList<String>();
			activities = new ArrayList<ActivityInfo>();
			services = new ArrayList<ServiceInfo>();
			receivers = new ArrayList<ActivityInfo>();
			
			APKFILE_SIZE = 0;
			ASEC_SIZE = 0;
			APPFOLDER_SIZE = 0;
			cache_data = new ArrayList<ConsoleFileInfo>();
			CACHE_SIZE = 0;
			data_data = new ArrayList<ConsoleFileInfo>();
			DATA_SIZE = 0;
			SDAPPFOLDER_SIZE = 0;
			sdcache_data = new ArrayList<GarviVanItemInfo>();
			SDCACHE_SIZE = 0;
			sddata_data = new ArrayList<GarviVanItemInfo>();
			SDDATA_SIZE = 0;
			sdother_data = new ArrayList<GarviVanItemInfo>();
			SDOTHER_SIZE = 0;
			TOTAL_SIZE = 0;

			// Rows from an earlier run are cleared before new ones are added, so the counts and
			// the rows shown stay in step.
			APPMAN_APPLICATIONINFOACTIVITY_APP_PERMISSIONS_LIST.removeAllViews();
			APPMAN_APPLICATIONINFOACTIVITY_APP_ACTIVITYES_LIST.removeAllViews();
			APPMAN_APPLICATIONINFOACTIVITY_APP_SERVICES_LIST.removeAllViews();
			APPMAN_APPLICATIONINFOACTIVITY_APP_RECEIVERS_LIST.removeAllViews();
			APPMAN_APPLICATIONINFOACTIVITY_DEVICE_CACHE_LIST.removeAllViews();
			APPMAN_APPLICATIONINFOACTIVITY_DEVICE_DATA_LIST.removeAllViews();
			APPMAN_APPLICATIONINFOACTIVITY_SD_CACHE_LIST.removeAllViews();
			APPMAN_APPLICATIONINFOACTIVITY_SD_DATA_LIST.removeAllViews();
			APPMAN_APPLICATIONINFOACTIVITY_SD_OTHER_LIST.removeAllViews();
		}
		
		@Override
		protected Integer doInBackground(Void... params){
			// With no package name there is nothing to look up; the method returns 0 and the
			// placeholders remain.
			if(PACKAGE_NAME != null){
				final PackageManager pm = getPackageManager();
				
				try{
					// Throws NameNotFoundException if the package is not installed; the catch at
					// the end then skips every section, leaving the placeholders.
					final PackageInfo packageInfo = pm.getPackageInfo(PACKAGE_NAME, 0);
					final ApplicationInfo appInfo = packageInfo.applicationInfo;
					
					// Views may be touched only on the main thread, so this header block is posted
					// rather than run here. It reads pm, packageInfo and appInfo, captured as
					// final locals.
					mHandler.post(new Runnable(){
						@Override
						public void run(){
							// load /data/app info
							CharSequence NAME = pm.getApplicationLabel(appInfo);
							// Uses "[unknown name]" when the label lookup yields null.
							if(NAME != null){
								APPMAN_APPLICATIONINFOACTIVITY_APP_NAME.setText(NAME);
							}else{
								APPMAN_APPLICATIONINFOACTIVITY_APP_NAME.setText("[unknown name]");
							}
							// Falls back to the app's bundled default icon when the package
							// manager yields no icon.
							Drawable ICON = pm.getApplicationIcon(appInfo);
							if(ICON == null){
								ICON = getResources().getDrawable(R.drawable.icon_default_app);
							}
							APPMAN_APPLICATIONINFOACTIVITY_APP_ICON.setImageDrawable(ICON);
							String VERSION = packageInfo.versionName;
							if(VERSION == null){
								VERSION = "[unknown]";
							}
							APPMAN_APPLICATIONINFOACTIVITY_APP_VERSION_VALUE.setText(VERSION);
							// sourceDir is the installed APK. Its modification time serves as the
							// shown date, and its length starts the APK size.
							File f = new File(appInfo.sourceDir);
							if(f.exists()){
								long lastmod = f.lastModified();
								// Formats with the device's default locale, giving text such as
								// "14:05" followed by day/month/year.
								SimpleDateFormat sdf = new SimpleDateFormat("HH:mm dd/MM/yyyy");
								APPMAN_APPLICATIONINFOACTIVITY_APP_DATE_VALUE.setText(sdf.format(new Date(lastmod)));
							}
							APPMAN_APPLICATIONINFOACTIVITY_APP_UID_VALUE.setText(Integer.toString(appInfo.uid));
							APPMAN_APPLICATIONINFOACTIVITY_APP_VERSIONCODE_VALUE.setText(Integer.toString(packageInfo.versionCode));
							APPMAN_APPLICATIONINFOACTIVITY_APP_SDK_VALUE.setText(Integer.toString(appInfo.targetSdkVersion));
							
							// statistics
							APKFILE_SIZE = f.length();
							// setText first, then append, so the first path replaces the "-"
							// placeholder and each extra copy goes on its own line.
							APPMAN_APPLICATIONINFOACTIVITY_DEVICE_APKFILE_VALUE.setText(f.getPath());
							// Checks two fixed external-storage APK locations, suffixes -1 and -2.
							// Each one that exists adds its length to APKFILE_SIZE, so the shown
							// size covers every copy found.
							File sd_apk_1 = new File("/mnt/asec/"+PACKAGE_NAME+"-1/pkg.apk");
							File sd_apk_2 = new File("/mnt/asec/"+PACKAGE_NAME+"-2/pkg.apk");
							if(sd_apk_1.exists()){
								APKFILE_SIZE += sd_apk_1.length();
								APPMAN_APPLICATIONINFOACTIVITY_DEVICE_APKFILE_VALUE.append("\n"+sd_apk_1.getPath());
							}
							if(sd_apk_2.exists()){
								APKFILE_SIZE += sd_apk_2.length();
								APPMAN_APPLICATIONINFOACTIVITY_DEVICE_APKFILE_VALUE.append("\n"+sd_apk_2.getPath());
							}
							APPMAN_APPLICATIONINFOACTIVITY_DEVICE_APKFILE_SIZE.setText(SCPlib.getSizeString(APKFILE_SIZE));
							
							// Reset here because this runnable sums into it; setting the text to
							// "" first lets the append calls build the path list from empty.
							ASEC_SIZE = 0;
							APPMAN_APPLICATIONINFOACTIVITY_DEVICE_APKASEC_VALUE.setText("");
							File sd_asec_1 = new File("/mnt/secure/asec/"+PACKAGE_NAME+"-1.asec");
							File sd_asec_2 = new File("/mnt/secure/asec/"+PACKAGE_NAME+"-2.asec");
							if(sd_asec_1.exists()){
								ASEC_SIZE += sd_asec_1.length();
								APPMAN_APPLICATIONINFOACTIVITY_DEVICE_APKASEC_VALUE.append(sd_asec_1.getPath());
							}
							if(sd_asec_2.exists()){
								ASEC_SIZE += sd_asec_2.length();
								APPMAN_APPLICATIONINFOACTIVITY_DEVICE_APKASEC_VALUE.append("\n"+sd_asec_2.getPath());
							}
							// With neither container present the path view is hidden, while the
							// size view still shows the size string for 0.
							if(!sd_asec_1.exists() && !sd_asec_2.exists()){
								APPMAN_APPLICATIONINFOACTIVITY_DEVICE_APKASEC_VALUE.setVisibility(View.GONE);
							}
							APPMAN_APPLICATIONINFOACTIVITY_DEVICE_APKASEC_SIZE.setText(SCPlib.getSizeString(ASEC_SIZE));
							
							APPMAN_APPLICATIONINFOACTIVITY_DEVICE_DATAPATH_VALUE.setText(appInfo.dataDir);
							
							// The package's folder on external storage, <external
							// storage>/Android/data/<package>; str402 is shown when it does not
							// exist.
							File f_sd = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + "Android" + File.separator + "data" + File.separator + appInfo.packageName);
							if(f_sd.exists()){
								APPMAN_APPLICATIONINFOACTIVITY_SD_DATAPATH_VALUE.setText(f_sd.getPath());
							}else{
								APPMAN_APPLICATIONINFOACTIVITY_SD_DATAPATH_VALUE.setText(getString(R.string.str402));
							}
						}
					});
					
					// load permissions
					List<PackageInfo> all_permissions = new ArrayList<PackageInfo>();
					try{
						// The package manager returns every installed package with its requested
						// permissions; a failure is only logged and the empty list stays, leaving
						// the count at 0.
						all_permissions = pm.getInstalledPackages(PackageManager.GET_PERMISSIONS);
					}catch(Exception e){
						e.printStackTrace();
					}

					if(all_permissions != null && all_permissions.size() > 0){
						for(int i=0;i<all_permissions.size();i++){
							PackageInfo item = all_permissions.get(i);
							// Finds the target package by case-insensitive name and copies its
							// requested permissions; the break stops at the first match, so a
							// package is read at most once.
							if(!item.packageName.toLowerCase(Locale.getDefault()).equals(PACKAGE_NAME.toLowerCase())){
								continue;
							}
							String[] perm = item.requestedPermissions;
							if(perm != null){
								for(int j=0;j<perm.length;j++){
									permissions.add(perm[j]);
								}
							}
							break;
						}
					}
					
					// Posted after the permissions list is fully filled in this thread, so the
					// runnable sees the complete list when it runs.
					mHandler.post(new Runnable(){
						@Override
						public void run(){
							if(permissions.size() > 0){
								APPMAN_APPLICATIONINFOACTIVITY_APP_PERMISSIONS_VALUE.setText(Integer.toString(permissions.size()));
								
								for(int i=0;i<permissions.size();i++){
									String perm = permissions.get(i);
									// Only the part after the last dot is shown; for example
									// "android.permission.INTERNET" becomes "INTERNET". A name
									// with no dot is shown whole.
									if(perm.contains(".")){
										perm = perm.substring(perm.lastIndexOf(".")+1);
									}
									View act_item = inflater.inflate(R.layout.activity_appinfo_permissions_item, null);
									TextView TEXT = (TextView)act_item.findViewById(R.id.AM_AAI_app_permissions_item_title);
									TEXT.setText(perm);
									// Permission rows are display-only and react to no taps.
									act_item.setClickable(false);
									APPMAN_APPLICATIONINFOACTIVITY_APP_PERMISSIONS_LIST.addView(act_item);
								}
							}else{
								APPMAN_APPLICATIONINFOACTIVITY_APP_PERMISSIONS_LIST.removeAllViews();
								APPMAN_APPLICATIONINFOACTIVITY_APP_PERMISSIONS_VALUE.setText("0");
							}
						}
					});
					
					// load activities
					List<PackageInfo> all_activities = new ArrayList<PackageInfo>();
					try{
						// Same scan as for permissions, but with GET_ACTIVITIES so each
						// PackageInfo carries its activities array.
						all_activities = pm.getInstalledPackages(PackageManager.GET_ACTIVITIES);
					}catch(Exception e){
						e.printStackTrace();
					}

					if(all_activities != null && all_activities.size() > 0){
						for(int i=0;i<all_activities.size();i++){
							PackageInfo item = all_activities.get(i);
							if(!item.packageName.toLowerCase(Locale.getDefault()).equals(PACKAGE_NAME.toLowerCase())){
								continue;
							}
							// The activities array can be null when the package declares none; the
							// list then stays empty and the section shows 0.
							ActivityInfo[] act = item.activities;
							if(act != null){
								for(int j=0;j<act.length;j++){
									activities.add(act[j]);
								}
							}
							break;
						}
					}
					
					mHandler.post(new Runnable(){
						@Override
						public void run(){
							if(activities.size() > 0){
								APPMAN_APPLICATIONINFOACTIVITY_APP_ACTIVITYES_VALUE.setText(Integer.toString(activities.size()));
								
								for(int i=0;i<activities.size();i++){
									ActivityInfo ai = activities.get(i);
									
									View act_item = inflater.inflate(R.layout.activity_appinfo_activityes_item, null);
									TextView TEXT = (TextView)act_item.findViewById(R.id.AM_AAI_app_activityes_item_title);
									ImageView ICON = (ImageView)act_item.findViewById(R.id.AM_AAI_app_activityes_item_icon);
									Drawable icon = null;
									try{
										// Loads the component's own icon resource from its
										// package; on any exception it is logged, and the row
										// keeps the layout's default image.
										icon = pm.getDrawable(ai.packageName, ai.icon, ai.applicationInfo);
									}catch(Exception e){
										e.printStackTrace();
									}
									if(icon != null){
										ICON.setImageDrawable(icon);
									}
									String _name = ai.name;
									TEXT.setText(_name);
									// Activity rows get an empty click listener, so they respond
									// to taps without further action.
									act_item.setOnClickListener(new View.OnClickListener(){
										@Override
										public void onClick(View v){
										}
									});
									APPMAN_APPLICATIONINFOACTIVITY_APP_ACTIVITYES_LIST.addView(act_item);
								}
							}else{
								APPMAN_APPLICATIONINFOACTIVITY_APP_ACTIVITYES_LIST.removeAllViews();
								APPMAN_APPLICATIONINFOACTIVITY_APP_ACTIVITYES_VALUE.setText("0");
							}
						}
					});

					// load services
					List<PackageInfo> all_services = new ArrayList<PackageInfo>();
					try{
						// Same scan, with GET_SERVICES; only the first matching package's services
						// are collected.
						all_services = pm.getInstalledPackages(PackageManager.GET_SERVICES);
					}catch(Exception e){
						e.printStackTrace();
					}

					if(all_services != null && all_services.size() > 0){
						for(int i=0;i<all_services.size();i++){
							PackageInfo item = all_services.get(i);
							if(!item.packageName.toLowerCase(Locale.getDefault()).equals(PACKAGE_NAME.toLowerCase())){
								continue;
							}
							ServiceInfo[] act = item.services;
							if(act != null){
								for(int j=0;j<act.length;j++){
									services.add(act[j]);
								}
							}
							break;
						}
					}
					
					mHandler.post(new Runnable(){
						@Override
						public void run(){
							if(services.size() > 0){
								APPMAN_APPLICATIONINFOACTIVITY_APP_SERVICES_VALUE.setText(Integer.toString(services.size()));
								
								for(int i=0;i<services.size();i++){
									ServiceInfo si = services.get(i);
									View act_item = inflater.inflate(R.layout.activity_appinfo_services_item, null);
									TextView TEXT = (TextView)act_item.findViewById(R.id.AM_AAI_app_services_item_title);
									ImageView ICON = (ImageView)act_item.findViewById(R.id.AM_AAI_app_services_item_icon);
									Drawable icon = null;
									try{
										icon = pm.getDrawable(si.packageName, si.icon, si.applicationInfo);
									}catch(Exception e){
										e.printStackTrace();
									}
									if(icon != null){
										ICON.setImageDrawable(icon);
									}
									TEXT.setText(si.name);
									act_item.setOnClickListener(new View.OnClickListener(){
										@Override
										public void onClick(View v){
										}
									});
									APPMAN_APPLICATIONINFOACTIVITY_APP_SERVICES_LIST.addView(act_item);
								}
							}else{
								APPMAN_APPLICATIONINFOACTIVITY_APP_SERVICES_LIST.removeAllViews();
								APPMAN_APPLICATIONINFOACTIVITY_APP_SERVICES_VALUE.setText("0");
							}
						}
					});

					// load receivers
					List<PackageInfo> all_receivers = new ArrayList<PackageInfo>();
					try{
						// Same scan, with GET_RECEIVERS; receivers come back as ActivityInfo, so
						// they reuse the activity row logic with their own layout.
						all_receivers = pm.getInstalledPackages(PackageManager.GET_RECEIVERS);
					}catch(Exception e){
						e.printStackTrace();
					}
					
					if(all_receivers != null && all_receivers.size() > 0){
						for(int i=0;i<all_receivers.size();i++){
							PackageInfo item = all_receivers.get(i);
							if(!item.packageName.toLowerCase(Locale.getDefault()).equals(PACKAGE_NAME.toLowerCase())){
								continue;
							}
							ActivityInfo[] act = item.receivers;
							if(act != null){
								for(int j=0;j<act.length;j++){
									receivers.add(act[j]);
								}
							}
							break;
						}
					}
					
					mHandler.post(new Runnable(){
						@Override
						public void run(){
							if(receivers.size() > 0){
								APPMAN_APPLICATIONINFOACTIVITY_APP_RECEIVERS_VALUE.setText(Integer.toString(receivers.size()));

								for(int i=0;i<receivers.size();i++){
									ActivityInfo ai = receivers.get(i);
									View act_item = inflater.inflate(R.layout.activity_appinfo_receivers_item, null);
									TextView TEXT = (TextView)act_item.findViewById(R.id.AM_AAI_app_receivers_item_title);
									ImageView ICON = (ImageView)act_item.findViewById(R.id.AM_AAI_app_receivers_item_icon);
									Drawable icon = null;
									try{
										icon = pm.getDrawable(ai.packageName, ai.icon, ai.applicationInfo);
									}catch(Exception e){
										e.printStackTrace();
									}
									if(icon != null){
										ICON.setImageDrawable(icon);
									}
									TEXT.setText(ai.name);
									// Receiver rows are display-only.
									act_item.setClickable(false);
									APPMAN_APPLICATIONINFOACTIVITY_APP_RECEIVERS_LIST.addView(act_item);
								}
							}else{
								APPMAN_APPLICATIONINFOACTIVITY_APP_RECEIVERS_LIST.removeAllViews();
								APPMAN_APPLICATIONINFOACTIVITY_APP_RECEIVERS_VALUE.setText("0");
							}
						}
					});

					// load data,cache
					mHandler.post(new Runnable(){
						@Override
						public void run(){
							// Builds one file row per entry in cache_data, with icon by type,
							// name, full path and size. An empty list shows the size string for 0
							// instead.
							if(cache_data.size() > 0){
								APPMAN_APPLICATIONINFOACTIVITY_DEVICE_CACHE_VALUE.setText(SCPlib.getSizeString(CACHE_SIZE));
								
								for(int i=0;i<cache_data.size();i++){
									final ConsoleFileInfo cfi = cache_data.get(i);
									
									View act_item = inflater.inflate(R.layout.activity_appinfo_files_item, null);
									TextView TITLE = (TextView)act_item.findViewById(R.id.AM_AAI_files_item_title);
									ImageView ICON = (ImageView)act_item.findViewById(R.id.AM_AAI_files_item_icon);
									TextView INFO = (TextView)act_item.findViewById(R.id.AM_AAI_files_item_info);
									TextView SIZE = (TextView)act_item.findViewById(R.id.AM_AAI_files_item_size);
									// Every subview is checked for null, so the shared files_item
									// layout still works if one of these views is missing.
									if(ICON != null){
										if(cfi.isFile()){
											ICON.setImageResource(R.drawable.icon_default_file);
										}else if(cfi.isFolder()){
											ICON.setImageResource(R.drawable.icon_default_folder);
										}
									}
									if(TITLE != null){
										TITLE.setText(cfi.getName());
									}
									if(INFO != null){
										INFO.setVisibility(View.VISIBLE);
										INFO.setText(cfi.getPath());
									}
									if(SIZE != null){
										SIZE.setVisibility(View.VISIBLE);
										SIZE.setText(SCPlib.getSizeString(cfi.getSize()));
									}
									act_item.setOnClickListener(new View.OnClickListener(){
										@Override
										public void onClick(View v){
											// Each row captures its own final entry, so a tap
											// passes that entry to showItemOptions.
											showItemOptions(v, cfi);
										}
									});
									APPMAN_APPLICATIONINFOACTIVITY_DEVICE_CACHE_LIST.addView(act_item);
								}
							}else{
								APPMAN_APPLICATIONINFOACTIVITY_DEVICE_CACHE_LIST.removeAllViews();
								APPMAN_APPLICATIONINFOACTIVITY_DEVICE_CACHE_VALUE.setText(SCPlib.getSizeString(0));
							}
						}
					});
					mHandler.post(new Runnable(){
						@Override
						public void run(){
							if(data_data.size() > 0){
								APPMAN_APPLICATIONINFOACTIVITY_DEVICE_DATA_VALUE.setText(SCPlib.getSizeString(DATA_SIZE));
								
								for(int i=0;i<data_data.size();i++){
									final ConsoleFileInfo cfi = data_data.get(i);

									View act_item = inflater.inflate(R.layout.activity_appinfo_files_item, null);
									TextView TITLE = (TextView)act_item.findViewById(R.id.AM_AAI_files_item_title);
									ImageView ICON = (ImageView)act_item.findViewById(R.id.AM_AAI_files_item_icon);
									TextView INFO = (TextView)act_item.findViewById(R.id.AM_AAI_files_item_info);
									TextView SIZE = (TextView)act_item.findViewById(R.id.AM_AAI_files_item_size);
									if(ICON != null){
										if(cfi.isFile()){
											ICON.setImageResource(R.drawable.icon_default_file);
										}else if(cfi.isFolder()){
											ICON.setImageResource(R.drawable.icon_default_folder);
										}
									}
									if(TITLE != null){
										TITLE.setText(cfi.getName());
									}
									if(INFO != null){
										INFO.setVisibility(View.VISIBLE);
										INFO.setText(cfi.getPath());
									}
									if(SIZE != null){
										SIZE.setVisibility(View.VISIBLE);
										SIZE.setText(SCPlib.getSizeString(cfi.getSize()));
									}
									act_item.setOnClickListener(new View.OnClickListener(){
										@Override
										public void onClick(View v){
											showItemOptions(v, cfi);
										}
									});
									APPMAN_APPLICATIONINFOACTIVITY_DEVICE_DATA_LIST.addView(act_item);
								}
							}else{
								APPMAN_APPLICATIONINFOACTIVITY_DEVICE_DATA_LIST.removeAllViews();
								APPMAN_APPLICATIONINFOACTIVITY_DEVICE_DATA_VALUE.setText(SCPlib.getSizeString(0));
							}
							// The data path size in the device section mirrors DATA_SIZE, so it
							// matches the data section's total.
							APPMAN_APPLICATIONINFOACTIVITY_DEVICE_DATAPATH_SIZE.setText(SCPlib.getSizeString(DATA_SIZE));
						}
					});
					
					// load /sdcard data
					File f_sdalldata = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + "Android" + File.separator + "data" + File.separator + appInfo.packageName);
					ArrayList<String> sd_paths = new ArrayList<String>();
					// Skipped entirely when the folder does not exist, leaving both lists empty
					// and the SD sizes at 0.
					if(f_sdalldata.exists()){
						// SearchAll lists the items under the folder. Entries that are null or
						// have a null path are ignored; the rest are summed into SDDATA_SIZE.
						SearchAll search = new SearchAll();
						search.setSearchPath(f_sdalldata.getPath());
						ArrayList<GarviVanItemInfo> list_sdall_data = search.getItems();
						for(int i=0;i<list_sdall_data.size();i++){
							GarviVanItemInfo sii = list_sdall_data.get(i);
							if(sii != null && sii.getPath() != null){
								SDDATA_SIZE += sii.getSize();
								sddata_data.add(sii);
								// Items whose lower-cased path contains "/cache/" are also added
								// to the cache list and size. For example, a 100-byte file at
								// …/Android/data/pkg/cache/a.tmp adds 100 to both SDDATA_SIZE and
								// SDCACHE_SIZE.
								if(sii.getPath().toLowerCase().contains("/cache/")){
									SDCACHE_SIZE += sii.getSize();
									sdcache_data.add(sii);
								}
							}
						}
					}
					
					mHandler.post(new Runnable(){
						@Override
						public void run(){
							// Same row building as the internal lists, but for GarviVanItemInfo
							// entries; taps go to showItemOptionsForGarviVanItem.
							if(sdcache_data.size() > 0){
								APPMAN_APPLICATIONINFOACTIVITY_SD_CACHE_VALUE.setText(SCPlib.getSizeString(SDCACHE_SIZE));
								
								for(int i=0;i<sdcache_data.size();i++){
									final GarviVanItemInfo sii = sdcache_data.get(i);
									
									View act_item = inflater.inflate(R.layout.activity_appinfo_files_item, null);
									TextView TITLE = (TextView)act_item.findViewById(R.id.AM_AAI_files_item_title);
									ImageView ICON = (ImageView)act_item.findViewById(R.id.AM_AAI_files_item_icon);
									TextView INFO = (TextView)act_item.findViewById(R.id.AM_AAI_files_item_info);
									TextView SIZE = (TextView)act_item.findViewById(R.id.AM_AAI_files_item_size);
									if(ICON != null){
										if(sii.isFile()){
											ICON.setImageResource(R.drawable.icon_default_file);
										}else if(sii.isFolder()){
											ICON.setImageResource(R.drawable.icon_default_folder);
										}
									}
									if(TITLE != null){
										TITLE.setText(sii.getName());
									}
									if(INFO != null){
										INFO.setVisibility(View.VISIBLE);
										INFO.setText(sii.getPath());
									}
									if(SIZE != null){
										SIZE.setVisibility(View.VISIBLE);
										SIZE.setText(SCPlib.getSizeString(sii.getSize()));
									}
									act_item.setOnClickListener(new View.OnClickListener(){
										@Override
										public void onClick(View v){
											showItemOptionsForGarviVanItem(v, sii);
										}
									});
									APPMAN_APPLICATIONINFOACTIVITY_SD_CACHE_LIST.addView(act_item);
								}
							}else{
								APPMAN_APPLICATIONINFOACTIVITY_SD_CACHE_LIST.removeAllViews();
								APPMAN_APPLICATIONINFOACTIVITY_SD_CACHE_VALUE.setText(SCPlib.getSizeString(0));
							}
						}
					});

					mHandler.post(new Runnable(){
						@Override
						public void run(){
							// Shows every item found under the external folder, cache items
							// included, so its total already contains SDCACHE_SIZE.
							if(sddata_data.size() > 0){
								APPMAN_APPLICATIONINFOACTIVITY_SD_DATA_VALUE.setText(SCPlib.getSizeString(SDDATA_SIZE));
								
								for(int i=0;i<sddata_data.size();i++){
									final GarviVanItemInfo sii = sddata_data.get(i);
									
									View act_item = inflater.inflate(R.layout.activity_appinfo_files_item, null);
									TextView TITLE = (TextView)act_item.findViewById(R.id.AM_AAI_files_item_title);
									ImageView ICON = (ImageView)act_item.findViewById(R.id.AM_AAI_files_item_icon);
									TextView INFO = (TextView)act_item.findViewById(R.id.AM_AAI_files_item_info);
									TextView SIZE = (TextView)act_item.findViewById(R.id.AM_AAI_files_item_size);
									if(ICON != null){
										if(sii.isFile()){
											ICON.setImageResource(R.drawable.icon_default_file);
										}else if(sii.isFolder()){
											ICON.setImageResource(R.drawable.icon_default_folder);
										}
									}
									if(TITLE != null){
										TITLE.setText(sii.getName());
									}
									if(INFO != null){
										INFO.setVisibility(View.VISIBLE);
										INFO.setText(sii.getPath());
									}
									if(SIZE != null){
										SIZE.setVisibility(View.VISIBLE);
										SIZE.setText(SCPlib.getSizeString(sii.getSize()));
									}
									act_item.setOnClickListener(new View.OnClickListener(){
										@Override
										public void onClick(View v){
											showItemOptionsForGarviVanItem(v, sii);
										}
									});
									
									APPMAN_APPLICATIONINFOACTIVITY_SD_DATA_LIST.addView(act_item);
								}
							}else{
								APPMAN_APPLICATIONINFOACTIVITY_SD_DATA_LIST.removeAllViews();
								APPMAN_APPLICATIONINFOACTIVITY_SD_DATA_VALUE.setText(SCPlib.getSizeString(0));
							}
							// The path size in the SD section is the same SDDATA_SIZE shown for
							// the data list.
							APPMAN_APPLICATIONINFOACTIVITY_SD_DATAPATH_SIZE.setText(SCPlib.getSizeString(SDDATA_SIZE));
						}
					});
					
					mHandler.post(new Runnable(){
						@Override
						public void run(){
							// Runs after every earlier posted runnable, so APKFILE_SIZE and
							// ASEC_SIZE set on the main thread are already in place. SDCACHE_SIZE
							// is left out because its items are already counted in SDDATA_SIZE.
							TOTAL_SIZE = DATA_SIZE + SDDATA_SIZE + SDOTHER_SIZE + APKFILE_SIZE + ASEC_SIZE;
							String t_size = SCPlib.getSizeString(TOTAL_SIZE);
							if(t_size == null || t_size.length() == 0){
								t_size = "0 b";
							}
							// Expects the size string to be a number, a space, then a unit, the
							// same shape as the "0 b" fallback, which splits into "0" and "b" for
							// the two views.
							final String[] array_t_size = t_size.split(" ");
							APPMAN_APPLICATIONINFOACTIVITY_TOTALSIZE_DIGIT.setText(array_t_size[0]);
							APPMAN_APPLICATIONINFOACTIVITY_TOTALSIZE_WORD.setText(array_t_size[1]);
						}
					});
					
				}catch(PackageManager.NameNotFoundException e1){
					// An uninstalled package ends the task here; any runnables already posted
					// still run.
					e1.printStackTrace();
				}
			}

			// The result is not used by onPostExecute; the work shows itself through the posted
			// runnables.
			return 0;
		}
		
		@Override
		protected void onPostExecute(Integer result){
			// Clears the flag set in onPreExecute once the background work has returned.
			IS_REFRESH = false;
		}
	}
	
	// parseConsoleOutput to Array
	public static ArrayList<ConsoleFileInfo> parseConsoleOutput(String CONSOLE_OUTPUT){
		// Expects blocks separated by a blank line, each being a folder path ending in a colon,
		// then one listing line per entry. Each line becomes a ConsoleFileInfo via parseString,
		// with that folder as its parent.
		ArrayList<ConsoleFileInfo> list = new ArrayList<ConsoleFileInfo>();
		String[] blocks = CONSOLE_OUTPUT.split("\n\n");
		if(blocks != null && blocks.length > 0){
			for(int i=0;i<blocks.length;i++){
				String block = blocks[i];
				if(block != null && block.length() > 0){
					// Trimming drops blank lines at the block edges before the split; a block
					// without the ":\n" separator yields one part and is skipped. Only the part
					// after the first separator is read as entry lines.
					String[] tai = block.trim().split(":\n");
					if(tai != null && tai.length > 1){
						String parent = tai[0];
						String[] items = tai[1].split("\n");
						if(items != null && items.length > 0){
							for(int j=0;j<items.length;j++){
								ConsoleFileInfo cfi = parseString(parent, items[j]);
								// Entries whose getPath is null are dropped, so the result holds
								// only lines parseString got far enough to fill in.
								if(cfi.getPath() != null){
									list.add(cfi);
								}
							}
						}
					}
				}
			}
		}
		return list;
	}

	// parse one console output line to ConsoleFileInfo item
	public static ConsoleFileInfo parseString(String parent, String str){
		// Always returns a ConsoleFileInfo, never null. Any early return leaves it only partly
		// filled, and each return depends on how far the line parsed.
		ConsoleFileInfo cfi = new ConsoleFileInfo();
		// An empty or null parent, null line or empty line returns an entry with no fields set.
		if(parent != null && parent.length() > 0){
			if(str != null){
				int length = str.length();
				if(length > 0){
					try{
						// parse
						str = str.trim();
						// replace multi spaces with single
						str = str.replaceAll(" +", " ");
						
						// get item type: dir -> d, file -> -, link -> l
						String TYPE = str.substring(0,1);
						// The first character of the mode string picks the type; any other
						// character leaves the type unset.
						if(TYPE.equals("d")){
							cfi.setType(ConsoleFileInfo.TYPE_FOLDER);
						}else if(TYPE.equals("l")){
							cfi.setType(ConsoleFileInfo.TYPE_LINK);
						}else if(TYPE.equals("-")){
							cfi.setType(ConsoleFileInfo.TYPE_FILE);
						}

						// split by spaces
						String[] items = str.split(" ");
						// Fewer than five tokens cannot hold mode, owner, group, date and time, so
						// such lines return with only the type set.
						if(items != null && items.length >= 5){							
							// get owner, owner group
							String OWNER = items[1];
							cfi.setOwner(OWNER);
							String OWNER_GROUP = items[2];
							cfi.setOwnerGroup(OWNER_GROUP);

							// get date, time index in items array
							int INDEX_TIME = -1;
							// get link arrow index in items array
							int INDEX_LINK_ARROW = -1;
							// INDEX_TIME ends on the last token containing a colon, since the loop
							// never breaks. A token with both ":" and "->" counts as the time,
							// because the arrow test is in the else branch.
							for(int i=0;i<items.length;i++){
								String item = items[i];
								if(item.contains(":")){
									INDEX_TIME = i;
								}else if(item.contains("->")){
									INDEX_LINK_ARROW = i;
								}
							}
							// parse date string
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
							// The date is the token just before the time. For tokens [mode, owner,
							// group, size, date, time, name], INDEX_TIME is 5 and the date is
							// token 4; with no time token, or with the time as token 0, the entry
							// returns before parent and name are set.
							if(INDEX_TIME > 0){
								// A date that does not fit "yyyy-MM-dd HH:mm" throws
								// ParseException, caught below, which returns the entry without
								// parent or name.
								long DATETIME = sdf.parse(items[INDEX_TIME-1]+" "+items[INDEX_TIME]).getTime();
								cfi.setDateTime(DATETIME);
							}else{
								return cfi;
							}
							// Only regular files carry a size, read from the token two places
							// before the time: token 3 in the example above. A bad number is
							// logged and the size stays unset.
							if(TYPE.equals("-")){
								try{
									long SIZE = Long.valueOf(items[INDEX_TIME-2]);
									cfi.setSize(SIZE);
								}catch(Exception e){
									e.printStackTrace();
								}
							}

							// parse file/link name
							String name = "";
							// For links the name is the tokens between the time and the arrow, and
							// the target is everything after it. Tokens [mode, owner, group, date,
							// time, lib, ->, target] give INDEX_TIME 4, arrow 6, name "lib" and
							// link path "target".
							if(INDEX_LINK_ARROW > 0){
								for(int i=INDEX_TIME+1;i<INDEX_LINK_ARROW;i++){
									name += " "+items[i];
								}
								name = name.trim();
								String linkname = "";
								for(int i=INDEX_LINK_ARROW+1;i<items.length;i++){
									linkname += " "+items[i];
								}
								linkname = linkname.trim();
								
								cfi.setParent(parent);
								cfi.setName(name);
								cfi.setLinkPath(linkname);
								return cfi;
							}else{
								// Without an arrow, every token after the time belongs to the
								// name, rejoined with single spaces.
								for(int i=INDEX_TIME+1;i<items.length;i++){
									name += " "+items[i];
								}
								name = name.trim();

								cfi.setParent(parent);
								cfi.setName(name);
								return cfi;
							}
						}else{
							return cfi;
						}
					}catch(Exception e){
						// Any other parse failure, such as a bad index, is logged, and the partly
						// filled entry is returned.
						e.printStackTrace();
						return cfi;
					}
				}else{
					return cfi;
				}
			}else{
				return cfi;
			}
		}else{
			return cfi;
		}
	}
	
	// back button
	@Override
	public void onBackPressed(){
		// Ends the screen directly, the same action as the cancel button.
		finish();
	}

	// on exit
	@Override
	public void onDestroy(){
		super.onDestroy();
	}
	
}
