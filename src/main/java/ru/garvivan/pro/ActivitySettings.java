/*
 * Shows a settings menu. onCreate inflates the activity_settings layout, looks up eleven views by
 * id and gives each its own click listener. Ten of the listeners each open a different settings or
 * activation activity through an explicit Intent, and the cancel listener closes this screen with
 * finish(). The listeners are instance fields, so they already exist when onCreate attaches them;
 * the only order the code needs is setContentView before the lookups.
 */
package ru.garvivan.pro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

public class ActivitySettings extends Activity {
	/**
	 * These are typed as View, not Button, because only setOnClickListener is called on them, so
	 * the layout can use any clickable view for these ids.
	 */
	View btnCleanerScanSettings;
	View btnCleanerBackupsSettings;
	View btnCleanerDeleteSettings;
	View btnCleanerAutostartSettings;
	View btnFSScannerAutostartSettings;
	View btnTopsAutostartSettings;
	View btnStrangeFilesAutostartSettings;
	View btnAPKFilesAutostartSettings;
	View btnDublicatesAutostartSettings;
	View btnActivation;
	View btnCancel;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		// super.onCreate has to run before setContentView, as Activity requires.
		super.onCreate(savedInstanceState);
		// The lookups below search this inflated layout. Before this call, or for an id the layout
		// lacks, findViewById returns null, and the matching setOnClickListener call would throw a
		// NullPointerException.
		setContentView(R.layout.activity_settings);
		
		btnCleanerScanSettings = findViewById(R.id.AS_cleaner_scansettings);
		btnCleanerBackupsSettings = findViewById(R.id.AS_cleaner_backupssettings);
		btnCleanerDeleteSettings = findViewById(R.id.AS_cleaner_deletesettings);
		btnCleanerAutostartSettings = findViewById(R.id.AS_cleaner_autostartsettings);
		btnFSScannerAutostartSettings = findViewById(R.id.AS_fsscanner_autostartsettings);
		btnTopsAutostartSettings = findViewById(R.id.AS_tops_autostartsettings);
		btnStrangeFilesAutostartSettings = findViewById(R.id.AS_strangefiles_autostartsettings);
		btnAPKFilesAutostartSettings = findViewById(R.id.AS_apkfiles_autostartsettings);
		btnDublicatesAutostartSettings = findViewById(R.id.AS_dublicates_autostartsettings);
		btnActivation = findViewById(R.id.AS_activation);
		btnCancel = findViewById(R.id.AS_options_btn_cancel);
		
		// The listener fields are set by field initializers, which run when the activity object is
		// built, before onCreate. They are declared further down but are not null here.
		btnCleanerScanSettings.setOnClickListener(listenerCleanerScanSettings);
		btnCleanerBackupsSettings.setOnClickListener(listenerCleanerBackupsSettings);
		btnCleanerDeleteSettings.setOnClickListener(listenerCleanerDeleteSettings);
		btnCleanerAutostartSettings.setOnClickListener(listenerCleanerAutostartSettings);
		btnActivation.setOnClickListener(listenerActivation);
		btnFSScannerAutostartSettings.setOnClickListener(listenerFSScannerAutostartSettings);
		btnTopsAutostartSettings.setOnClickListener(listenerTopsAutostartSettings);
		btnStrangeFilesAutostartSettings.setOnClickListener(listenerStrangeFilesAutostartSettings);
		btnAPKFilesAutostartSettings.setOnClickListener(listenerAPKFilesAutostartSettings);
		btnDublicatesAutostartSettings.setOnClickListener(listenerDublicatesAutostartSettings);
		
		btnCancel.setOnClickListener(listenerCancel);
	}
	
	/**
	 * Builds an explicit Intent from the application context that names the target class.
	 * startActivity is this activity's own method, so the new screen opens on top of this one and
	 * pressing back returns here. Every other navigation listener follows this pattern with a
	 * different target class.
	 */
	private OnClickListener listenerCleanerScanSettings = new OnClickListener() {
        @Override
        public void onClick(View v) {
        	startActivity(
        		new Intent(getApplicationContext(), ActivitySettingsScan.class)
        	);
        }
    };
    
    private OnClickListener listenerCleanerBackupsSettings = new OnClickListener() {
        @Override
        public void onClick(View v) {
        	startActivity(
        		new Intent(getApplicationContext(), ActivitySettingsBackup.class)
        	);
        }
    };
    
    private OnClickListener listenerCleanerDeleteSettings = new OnClickListener() {
        @Override
        public void onClick(View v) {
        	startActivity(
        		new Intent(getApplicationContext(), ActivitySettingsDelete.class)
        	);
        }
    };
    
    private OnClickListener listenerCleanerAutostartSettings = new OnClickListener() {
        @Override
        public void onClick(View v) {
        	startActivity(
        		new Intent(getApplicationContext(), ActivitySettingsAutostart.class)
        	);
        }
    };
    
    private OnClickListener listenerActivation = new OnClickListener() {
        @Override
        public void onClick(View v) {
        	startActivity(
        		new Intent(getApplicationContext(), ActivityActivation.class)
        	);
        }
    };
    
    private OnClickListener listenerFSScannerAutostartSettings = new OnClickListener() {
        @Override
        public void onClick(View v) {
        	startActivity(
        		new Intent(getApplicationContext(), ActivitySettingsFSScannerAutostart.class)
        	);
        }
    };
    
    private OnClickListener listenerTopsAutostartSettings = new OnClickListener() {
        @Override
        public void onClick(View v) {
        	startActivity(
        		new Intent(getApplicationContext(), ActivitySettingsTopsAutostart.class)
        	);
        }
    };
    
    private OnClickListener listenerStrangeFilesAutostartSettings = new OnClickListener() {
        @Override
        public void onClick(View v) {
        	startActivity(
        		new Intent(getApplicationContext(), ActivitySettingsStrangeFilesAutostart.class)
        	);
        }
    };
    
    private OnClickListener listenerAPKFilesAutostartSettings = new OnClickListener() {
        @Override
        public void onClick(View v) {
        	startActivity(
        		new Intent(getApplicationContext(), ActivitySettingsAPKFilesAutostart.class)
        	);
        }
    };
    
    private OnClickListener listenerDublicatesAutostartSettings = new OnClickListener() {
        @Override
        public void onClick(View v) {
        	startActivity(
        		new Intent(getApplicationContext(), ActivitySettingsDublicatesAutostart.class)
        	);
        }
    };
    
    /**
     * Cancel stores nothing. It only calls finish(), which removes this screen so the previous
     * screen in the task shows again.
     */
    private OnClickListener listenerCancel = new OnClickListener() {
        @Override
        public void onClick(View v) {
        	finish();
        }
    };
}
