/*
 * Shows a screen of three on/off options for deleting files, loaded from a settings file in the
 * app's data directory, and saves each change as soon as it is toggled. onCreate sets the shared
 * settings path and inflater, finds the views, then init starts RefreshInfo. RefreshInfo clears
 * the container, reads the stored values off the UI thread, builds one inflated row per option
 * with its click handler, and finally attaches the rows to the container. The static path and
 * inflater must be set before the task runs, because the task reads both.
 */
package ru.garvivan.pro;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import ru.garvivan.pro.lib.SCPlib;
import ru.garvivan.pro.lib.SettingsItem;

public class ActivitySettingsDelete extends Activity{
	
	/**
	 * Static, so every instance and the inner task share it; it is assigned in onCreate before the
	 * task starts.
	 */
	private static String SETTINGS_FILE;
	private static LayoutInflater inflater;
	
	LinearLayout 		SCP_SETTINGSDELETEACTIVITY_ITEMS_CONTEINER;
	View 				SCP_SETTINGSDELETEACTIVITY_OPTIONS_BTN_CANCEL;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settingsdelete);
        
        // Resolves to the app's data directory plus "/settings" on Android, where the separator is
        // "/".
        SETTINGS_FILE = getApplicationInfo().dataDir+File.separator+"settings";
		
		inflater = getLayoutInflater();
		
		SCP_SETTINGSDELETEACTIVITY_OPTIONS_BTN_CANCEL = findViewById(R.id.ASD_options_btn_cancel);
		SCP_SETTINGSDELETEACTIVITY_ITEMS_CONTEINER = (LinearLayout)findViewById(R.id.ASD_items_conteiner);
	        
        // Must come after the findViewById calls, since init attaches a listener to the cancel
        // view.
        init();
    }
	
	private void init(){
		SCP_SETTINGSDELETEACTIVITY_OPTIONS_BTN_CANCEL.setOnClickListener(listenerCancel);
		
		RefreshInfo ri = new RefreshInfo();
		ri.execute();
	}
	
	protected class RefreshInfo extends AsyncTask<Void, Void, Integer>{

		private ArrayList<SettingsItem> 	items;
		
		/**
		 * These fields hold the values read from the file and are then changed by the row click
		 * handlers.
		 */
		private boolean 					USE_RECYCLE;
		private boolean						DELETE_ONLY_FILES;
		private boolean						DONT_DELETE_PARENT_FOLDER;
		
		/**
		 * Each key becomes true only when it parses to the integer 1. For example "1" or "01"
		 * gives true and "0" gives false. A missing or empty value uses the default, as does text
		 * that fails to parse, such as "abc": USE_RECYCLE then becomes true and the other two
		 * become false.
		 */
		private void readSettings(){
			String use_recycle = SCPlib.Settings.readSettingsValue(SETTINGS_FILE, "USE_RECYCLE");
			if(use_recycle!=null&&use_recycle.length()>0){
				try{
					if(Integer.valueOf(use_recycle)==1){
						USE_RECYCLE=true;
					}else{
						USE_RECYCLE=false;
					}
				}catch(Exception e){
					e.printStackTrace();
					USE_RECYCLE=true;
				}
			}else{
				USE_RECYCLE=true;
			}
			
			String delete_only_files = SCPlib.Settings.readSettingsValue(SETTINGS_FILE, "DELETE_ONLY_FILES");
			if(delete_only_files!=null&&delete_only_files.length()>0){
				try{
					if(Integer.valueOf(delete_only_files)==1){
						DELETE_ONLY_FILES=true;
					}else{
						DELETE_ONLY_FILES=false;
					}
				}catch(Exception e){
					e.printStackTrace();
					DELETE_ONLY_FILES=false;
				}
			}else{
				DELETE_ONLY_FILES=false;
			}
			
			String dont_delete_parent_folder = SCPlib.Settings.readSettingsValue(SETTINGS_FILE, "DONT_DELETE_PARENT_FOLDER");
			if(dont_delete_parent_folder!=null&&dont_delete_parent_folder.length()>0){
				try{
					if(Integer.valueOf(dont_delete_parent_folder)==1){
						DONT_DELETE_PARENT_FOLDER=true;
					}else{
						DONT_DELETE_PARENT_FOLDER=false;
					}
				}catch(Exception e){
					e.printStackTrace();
					DONT_DELETE_PARENT_FOLDER=false;
				}
			}else{
				DONT_DELETE_PARENT_FOLDER=false;
			}
		}
		
		@Override
		protected Integer doInBackground(Void... params) {
			// Runs before the rows are built, so each row starts with the stored state.
			readSettings();
			
			// Type 2 is the only type the switch below inflates; a row of any other type would get
			// no view and be skipped in onPostExecute.
			final SettingsItem si_userecycle = new SettingsItem(2);
			si_userecycle.setItemNew(false);
			si_userecycle.setChecked(USE_RECYCLE);
			si_userecycle.setTitle(getString(R.string.str213));
			si_userecycle.setInfo(getString(R.string.str214));
			// Flips the value based on the row's current checked state, updates the row, and
			// writes the new value to the file at once, so no separate save step is needed.
			si_userecycle.setOnItemClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					if(si_userecycle.isChecked()){
						USE_RECYCLE=false;
					}else{
						USE_RECYCLE=true;
					}
					
					si_userecycle.setChecked(USE_RECYCLE);
					SCPlib.Settings.writeSettingsValue(SETTINGS_FILE, "USE_RECYCLE", USE_RECYCLE);
				}
			});
			
			final SettingsItem si_delonlyfiles = new SettingsItem(2);
			si_delonlyfiles.setItemNew(false);
			si_delonlyfiles.setChecked(DELETE_ONLY_FILES);
			si_delonlyfiles.setTitle(getString(R.string.str215));
			si_delonlyfiles.setInfo(getString(R.string.str216));
			si_delonlyfiles.setOnItemClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					if(si_delonlyfiles.isChecked()){
						DELETE_ONLY_FILES=false;
					}else{
						DELETE_ONLY_FILES=true;
					}
					
					si_delonlyfiles.setChecked(DELETE_ONLY_FILES);
					SCPlib.Settings.writeSettingsValue(SETTINGS_FILE, "DELETE_ONLY_FILES", DELETE_ONLY_FILES);
				}
			});
			
			final SettingsItem si_dontdelparfolder = new SettingsItem(2);
			si_dontdelparfolder.setItemNew(false);
			si_dontdelparfolder.setChecked(DONT_DELETE_PARENT_FOLDER);
			si_dontdelparfolder.setTitle(getString(R.string.str217));
			si_dontdelparfolder.setInfo(getString(R.string.str218));
			si_dontdelparfolder.setOnItemClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					if(si_dontdelparfolder.isChecked()){
						DONT_DELETE_PARENT_FOLDER=false;
					}else{
						DONT_DELETE_PARENT_FOLDER=true;
					}
					
					si_dontdelparfolder.setChecked(DONT_DELETE_PARENT_FOLDER);
					SCPlib.Settings.writeSettingsValue(SETTINGS_FILE, "DONT_DELETE_PARENT_FOLDER", DONT_DELETE_PARENT_FOLDER);
				}
			});
			
			// The order of these adds is the order in which the rows appear on screen.
			items.add(si_userecycle);
			items.add(si_delonlyfiles);
			items.add(si_dontdelparfolder);
			
			if(items.size()>0){
				for(int i = 0; i < items.size();i++){
					SettingsItem si = items.get(i);
					
					switch(si.getType()){
						case 2:{
							// Inflated without a parent; the view is attached to the container
							// later, in onPostExecute.
							View ITEM_VIEW = inflater.inflate(R.layout.settings_item_type1, null);
							ITEM_VIEW.setOnClickListener(si.getOnItemClickListener());
					        
							TextView TITLE = (TextView)ITEM_VIEW.findViewById(R.id.SIT1_title);
							TITLE.setText(si.getTitle());
							
							TextView INFO = (TextView)ITEM_VIEW.findViewById(R.id.SIT1_info);
							INFO.setText(si.getInfo());
							
							ImageView LABEL = (ImageView)ITEM_VIEW.findViewById(R.id.SIT1_label);
							// All three rows set itemNew to false, so the label is hidden but
							// still keeps its space, because INVISIBLE is used rather than GONE.
							if(si.isItemNew()){
								LABEL.setVisibility(View.VISIBLE);
							}else{
								LABEL.setVisibility(View.INVISIBLE);
							}
							
							si.setView(ITEM_VIEW);
							si.updateView();
							
							items.set(i, si);
						}
						break;
					}
				}
			}
			
			return 	0;
		}

		@Override
		protected void onPreExecute() {
			// Creates the list here, before doInBackground runs, so the background step never sees
			// a null list; clearing the container stops rows from being duplicated if the task
			// runs again.
			items = new ArrayList<SettingsItem>();
			
			SCP_SETTINGSDELETEACTIVITY_ITEMS_CONTEINER.removeAllViews();
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			if(items.size() > 0){
				
				for(int i = 0; i < items.size();i++){
					SettingsItem si = items.get(i);
					View v = si.getView();
					
					// Rows that never got a view are left out.
					if(v!=null){
						SCP_SETTINGSDELETEACTIVITY_ITEMS_CONTEINER.addView(v);
					}
				}
			}
		}
		
	}
	
	/**
	 * Only closes the screen, because every toggle has already been written to the file.
	 */
	private View.OnClickListener listenerCancel = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			finish();
		}
    };
	
	@Override
	public void onBackPressed(){
		// Closes the screen directly without calling the superclass method.
		finish();
	}
	
}
