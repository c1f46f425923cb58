/*
 * Shows the scan settings screen as a vertical list of option rows, backed by a key/value settings
 * file in the app's data directory. onCreate resolves the file path and the views, then init wires
 * the cancel button and starts a RefreshInfo task. That task first clears the container on the UI
 * thread. In doInBackground it reads each flag with its default, builds one SettingsItem per
 * option with its listeners, and inflates a row layout chosen by the item type; onPostExecute then
 * appends those rows to the container. Tapping a row flips the flag held by the task, updates the
 * row and writes the new value under the key it was read from, and some rows also have a button
 * that opens a further settings screen.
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

import ru.garvivan.pro.lib.SCPlib;
import ru.garvivan.pro.lib.SettingsItem;

/**
 * Activity hosting the scan options list; it finishes on cancel and holds only the two views plus
 * the two static fields set in onCreate.
 */
public class ActivitySettingsScan extends Activity {
	/**
	 * Static so the nested task can inflate rows through the class name; it is replaced on every
	 * onCreate, so it refers to the inflater of the most recently created instance.
	 */
	private static LayoutInflater inflater;
	
	/**
	 * Full path of the settings file, built from the app's data directory plus "settings"; every
	 * read in readSettings and every write in the row listeners uses it, so it must be set before
	 * init starts the task.
	 */
	private static String SETTINGS_FILE;
	
	/**
	 * Parent layout for the inflated rows; emptied in onPreExecute and filled in onPostExecute.
	 */
	LinearLayout SCP_SETTINGSSCANACTIVITY_ITEMS_CONTEINER;
	
	View SCP_SETTINGSSCANACTIVITY_OPTIONS_BTN_CANCEL;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	     super.onCreate(savedInstanceState);
	     setContentView(R.layout.activity_settingsscan);
	     // Resolved before init so the task started there already sees the path.
	     SETTINGS_FILE=getApplicationInfo().dataDir+File.separator+"settings";
	     inflater=getLayoutInflater();
	     
	     SCP_SETTINGSSCANACTIVITY_OPTIONS_BTN_CANCEL=findViewById(R.id.ASS_options_btn_cancel);
	     
	     SCP_SETTINGSSCANACTIVITY_ITEMS_CONTEINER=(LinearLayout) findViewById(R.id.ASS_items_conteiner);
	     
	     // Runs last because it needs the views found above and the inflater set.
	     init();
	}
	
	private void init(){
		SCP_SETTINGSSCANACTIVITY_OPTIONS_BTN_CANCEL.setOnClickListener(listenerCancel);
		
		// Each new task rebuilds the whole list from the file, because the container is emptied
		// before rows are added.
		new RefreshInfo().execute();
	}
	
	private View.OnClickListener listenerCancel=new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// Closes the screen only; every option is already written at the moment it is tapped,
			// so nothing is left to save here.
			finish();
		}
	};
	
	
	
	/**
	 * Builds the rows off the UI thread and attaches them afterwards; onPreExecute, doInBackground
	 * and onPostExecute run in that order, and items exists only once onPreExecute has created it.
	 */
	protected class RefreshInfo extends AsyncTask<Void, Void, Integer> {
		/**
		 * Rows in display order; each entry carries its listeners and, after doInBackground, its
		 * inflated view.
		 */
		private ArrayList<SettingsItem> items;
		
		/**
		 * Current value of each option for this task; readSettings fills them, and the row
		 * listeners later flip them on the UI thread and persist them, so they track the file only
		 * through those listeners.
		 */
		private boolean ROOT_MODE,
		SEARCH_FILES_BY_EXTENSIONS,
		SEARCH_FILES_BY_NAMES,
		SEARCH_FOLDERS_BY_NAMES,
		SEARCH_EMPTY_FILES,
		SEARCH_EMPTY_FOLDERS,
		SEARCH_DUBLICATES,
		SEARCH_LOSTDIR,
		SEARCH_INCLUDES,
		SEARCH_APP_CACHE,
		USE_EXCEPTIONS;
		
		/**
		 * Every key follows one rule: a missing or empty value keeps the default, a value parsing
		 * to 1 gives true, any other integer gives false, and text that is not an integer prints
		 * the stack trace and falls back to the default. Example: "1" gives true, "0" or "7" gives
		 * false, "yes" gives the default.
		 */
		private void readSettings(){
			String use_exceptions=SCPlib.Settings.readSettingsValue(SETTINGS_FILE, "USE_EXCEPTIONS");
			// Defaults to true when the value is unset or unreadable.
			if(use_exceptions!=null&&use_exceptions.length()>0){try{if(Integer.valueOf(use_exceptions)==1){USE_EXCEPTIONS=true;}else{USE_EXCEPTIONS=false;}}catch(Exception e){e.printStackTrace();USE_EXCEPTIONS=true;}}else{USE_EXCEPTIONS=true;}
			String root_mode=SCPlib.Settings.readSettingsValue(SETTINGS_FILE, "ROOT_MODE");
			// Defaults to false, unlike most options read here.
			if(root_mode!=null&&root_mode.length()>0){try{if(Integer.valueOf(root_mode)==1){ROOT_MODE=true;}else{ROOT_MODE=false;}}catch(Exception e){e.printStackTrace();ROOT_MODE=false;}}else{ROOT_MODE=false;}
			String search_files_by_extensions=SCPlib.Settings.readSettingsValue(SETTINGS_FILE, "SEARCH_FILES_BY_EXTENSIONS");
			if(search_files_by_extensions!=null&&search_files_by_extensions.length()>0){try{if(Integer.valueOf(search_files_by_extensions)==1){SEARCH_FILES_BY_EXTENSIONS=true;}else{SEARCH_FILES_BY_EXTENSIONS=false;}}catch(Exception e){e.printStackTrace();SEARCH_FILES_BY_EXTENSIONS=true;}}else{SEARCH_FILES_BY_EXTENSIONS=true;}
			String search_files_by_names=SCPlib.Settings.readSettingsValue(SETTINGS_FILE, "SEARCH_FILES_BY_NAMES");
			if(search_files_by_names!=null&&search_files_by_names.length()>0){try{if(Integer.valueOf(search_files_by_names)==1){SEARCH_FILES_BY_NAMES=true;}else{SEARCH_FILES_BY_NAMES=false;}}catch(Exception e){e.printStackTrace();SEARCH_FILES_BY_NAMES=true;}}else{SEARCH_FILES_BY_NAMES=true;}
			String search_folders_by_names=SCPlib.Settings.readSettingsValue(SETTINGS_FILE, "SEARCH_FOLDERS_BY_NAMES");
			if(search_folders_by_names!=null&&search_folders_by_names.length()>0){try{if(Integer.valueOf(search_folders_by_names)==1){SEARCH_FOLDERS_BY_NAMES=true;}else{SEARCH_FOLDERS_BY_NAMES=false;}}catch(Exception e){e.printStackTrace();SEARCH_FOLDERS_BY_NAMES=true;}}else{SEARCH_FOLDERS_BY_NAMES=true;}
			String search_empty_files=SCPlib.Settings.readSettingsValue(SETTINGS_FILE, "SEARCH_EMPTY_FILES");
			// Together with ROOT_MODE, the empty files, empty folders and duplicates options are
			// the only ones defaulting to false.
			if(search_empty_files!=null&&search_empty_files.length()>0){try{if(Integer.valueOf(search_empty_files)==1){SEARCH_EMPTY_FILES=true;}else{SEARCH_EMPTY_FILES=false;}}catch(Exception e){e.printStackTrace();SEARCH_EMPTY_FILES=false;}}else{SEARCH_EMPTY_FILES=false;}
			String search_empty_folders=SCPlib.Settings.readSettingsValue(SETTINGS_FILE, "SEARCH_EMPTY_FOLDERS");
			if(search_empty_folders!=null&&search_empty_folders.length()>0){try{if(Integer.valueOf(search_empty_folders)==1){SEARCH_EMPTY_FOLDERS=true;}else{SEARCH_EMPTY_FOLDERS=false;}}catch(Exception e){e.printStackTrace();SEARCH_EMPTY_FOLDERS=false;}}else{SEARCH_EMPTY_FOLDERS=false;}
			// The field is spelled SEARCH_DUBLICATES but the stored key is SEARCH_DUPLICATES; the
			// duplicates row listener writes that same key, so both places must change together.
			String search_dublicates=SCPlib.Settings.readSettingsValue(SETTINGS_FILE, "SEARCH_DUPLICATES");
			if(search_dublicates!=null&&search_dublicates.length()>0){try{if(Integer.valueOf(search_dublicates)==1){SEARCH_DUBLICATES=true;}else{SEARCH_DUBLICATES=false;}}catch(Exception e){e.printStackTrace();SEARCH_DUBLICATES=false;}}else{SEARCH_DUBLICATES=false;}
			String search_lostdir=SCPlib.Settings.readSettingsValue(SETTINGS_FILE, "SEARCH_LOSTDIR");
			if(search_lostdir!=null&&search_lostdir.length()>0){try{if(Integer.valueOf(search_lostdir)==1){SEARCH_LOSTDIR=true;}else{SEARCH_LOSTDIR=false;}}catch(Exception e){e.printStackTrace();SEARCH_LOSTDIR=true;}}else{SEARCH_LOSTDIR=true;}
			// The includes option is stored under USE_INCLUDES rather than a SEARCH_ key; its row
			// listener writes that same key.
			String search_includes=SCPlib.Settings.readSettingsValue(SETTINGS_FILE, "USE_INCLUDES");
			if(search_includes!=null&&search_includes.length()>0){try{if(Integer.valueOf(search_includes)==1){SEARCH_INCLUDES=true;}else{SEARCH_INCLUDES=false;}}catch(Exception e){e.printStackTrace();SEARCH_INCLUDES=true;}}else{SEARCH_INCLUDES=true;}
			String search_app_cache=SCPlib.Settings.readSettingsValue(SETTINGS_FILE, "SEARCH_APP_CACHE");
			if(search_app_cache!=null&&search_app_cache.length()>0){try{if(Integer.valueOf(search_app_cache)==1){SEARCH_APP_CACHE=true;}else{SEARCH_APP_CACHE=false;}}catch(Exception e){e.printStackTrace();SEARCH_APP_CACHE=true;}}else{SEARCH_APP_CACHE=true;}
		}
		
		/**
		 * Runs on a worker thread. It loads the flags, creates the twelve items with their
		 * listeners, then inflates and fills one row view per item; the views are attached to the
		 * screen only in onPostExecute.
		 */
		@Override
		protected Integer doInBackground(Void... params) {
			// Flags must be loaded first, because each item below copies its flag into setChecked.
			readSettings();
			// Type 2 marks a row without a button; the paths row uses 4, and toggle rows with a
			// button use 3.
			int type_index=2;
			
			
			final SettingsItem si_root=new SettingsItem(type_index);
			// No row on this screen is flagged new, so the new label ends up hidden on every row.
			si_root.setItemNew(false);
			si_root.setChecked(ROOT_MODE);
			si_root.setTitle(getString(R.string.str146));
			si_root.setInfo(getString(R.string.str147));
			si_root.setOnItemClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The next state comes from the row's own checked state rather than the field,
					// and is then written to both the field and the row before it is persisted, so
					// all three agree after each tap.
					if(si_root.isChecked()){
						ROOT_MODE=false;
					}else{
						ROOT_MODE=true;
					}
					si_root.setChecked(ROOT_MODE);
					SCPlib.Settings.writeSettingsValue(SETTINGS_FILE, "ROOT_MODE", ROOT_MODE);
				}
			});
			
			
			// A type 4 row with no toggle: setChecked is never called on it, and both the row and
			// its button open the search paths screen.
			final SettingsItem si_paths=new SettingsItem(4);
			si_paths.setItemNew(false);
			si_paths.setTitle(getString(R.string.str148));
			si_paths.setInfo(getString(R.string.str149));
			si_paths.setBtnText(getString(R.string.str150));
			si_paths.setOnItemClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(getApplicationContext(), ActivitySettingsSearchPaths.class));
				}
			});
			si_paths.setOnButtonClickListener(new View.OnClickListener(){@Override public void onClick(View v) {startActivity(new Intent(getApplicationContext(), ActivitySettingsSearchPaths.class));}});
			
			
			final SettingsItem si_filesbyextensions=new SettingsItem(3);
			si_filesbyextensions.setItemNew(false);
			si_filesbyextensions.setChecked(SEARCH_FILES_BY_EXTENSIONS);
			si_filesbyextensions.setTitle(getString(R.string.str151));
			si_filesbyextensions.setInfo(getString(R.string.str152));
			si_filesbyextensions.setBtnText(getString(R.string.str150));
			si_filesbyextensions.setOnItemClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(si_filesbyextensions.isChecked()){
						SEARCH_FILES_BY_EXTENSIONS=false;
					}else{
						SEARCH_FILES_BY_EXTENSIONS=true;
					}
					si_filesbyextensions.setChecked(SEARCH_FILES_BY_EXTENSIONS);
					SCPlib.Settings.writeSettingsValue(SETTINGS_FILE, "SEARCH_FILES_BY_EXTENSIONS", SEARCH_FILES_BY_EXTENSIONS);
				}
			});
			// The button opens the extensions list, while a tap on the rest of the row only flips
			// the flag.
			si_filesbyextensions.setOnButtonClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(getApplicationContext(), ActivitySettingsExtensions.class));
				}
			});
			
			
			final SettingsItem si_filesbynames=new SettingsItem(3);
			si_filesbynames.setItemNew(false);
			si_filesbynames.setChecked(SEARCH_FILES_BY_NAMES);
			si_filesbynames.setTitle(getString(R.string.str153));
			si_filesbynames.setInfo(getString(R.string.str154));
			si_filesbynames.setBtnText(getString(R.string.str150));
			si_filesbynames.setOnItemClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(si_filesbynames.isChecked()){
						SEARCH_FILES_BY_NAMES=false;
					}else{
						SEARCH_FILES_BY_NAMES=true;
					}
					si_filesbynames.setChecked(SEARCH_FILES_BY_NAMES);
					SCPlib.Settings.writeSettingsValue(SETTINGS_FILE, "SEARCH_FILES_BY_NAMES", SEARCH_FILES_BY_NAMES);
				}
			});
			si_filesbynames.setOnButtonClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(getApplicationContext(), ActivitySettingsFileNames.class));
				}
			});
			
			
			final SettingsItem si_foldersbynames=new SettingsItem(3);
			si_foldersbynames.setItemNew(false);
			si_foldersbynames.setChecked(SEARCH_FOLDERS_BY_NAMES);
			si_foldersbynames.setTitle(getString(R.string.str155));
			si_foldersbynames.setInfo(getString(R.string.str156));
			si_foldersbynames.setBtnText(getString(R.string.str150));
			si_foldersbynames.setOnItemClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(si_foldersbynames.isChecked()){
						SEARCH_FOLDERS_BY_NAMES=false;
					}else{
						SEARCH_FOLDERS_BY_NAMES=true;
					}
					si_foldersbynames.setChecked(SEARCH_FOLDERS_BY_NAMES);
					SCPlib.Settings.writeSettingsValue(SETTINGS_FILE, "SEARCH_FOLDERS_BY_NAMES", SEARCH_FOLDERS_BY_NAMES);
				}
			});
			si_foldersbynames.setOnButtonClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(getApplicationContext(), ActivitySettingsFolderNames.class));
				}
			});
			
			
			final SettingsItem si_emptyfiles=new SettingsItem(type_index);
			si_emptyfiles.setItemNew(false);
			si_emptyfiles.setChecked(SEARCH_EMPTY_FILES);
			si_emptyfiles.setTitle(getString(R.string.str157));
			si_emptyfiles.setInfo(getString(R.string.str158));
			si_emptyfiles.setOnItemClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(si_emptyfiles.isChecked()){
						SEARCH_EMPTY_FILES=false;
					}else{
						SEARCH_EMPTY_FILES=true;
					}
					si_emptyfiles.setChecked(SEARCH_EMPTY_FILES);
					SCPlib.Settings.writeSettingsValue(SETTINGS_FILE, "SEARCH_EMPTY_FILES", SEARCH_EMPTY_FILES);
				}
			});

			
			final SettingsItem si_emptyfolders=new SettingsItem(type_index);
			si_emptyfolders.setItemNew(false);
			si_emptyfolders.setChecked(SEARCH_EMPTY_FOLDERS);
			si_emptyfolders.setTitle(getString(R.string.str159));
			si_emptyfolders.setInfo(getString(R.string.str160));
			si_emptyfolders.setOnItemClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(si_emptyfolders.isChecked()){
						SEARCH_EMPTY_FOLDERS=false;
					}else{
						SEARCH_EMPTY_FOLDERS=true;
					}
					si_emptyfolders.setChecked(SEARCH_EMPTY_FOLDERS);
					SCPlib.Settings.writeSettingsValue(SETTINGS_FILE, "SEARCH_EMPTY_FOLDERS", SEARCH_EMPTY_FOLDERS);
				}
			});
			
			
			final SettingsItem si_dublicates=new SettingsItem(type_index);
			si_dublicates.setItemNew(false);
			si_dublicates.setChecked(SEARCH_DUBLICATES);
			si_dublicates.setTitle(getString(R.string.str161));
			si_dublicates.setInfo(getString(R.string.str162));
			si_dublicates.setOnItemClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(si_dublicates.isChecked()){
						SEARCH_DUBLICATES=false;
					}else{
						SEARCH_DUBLICATES=true;
					}
					si_dublicates.setChecked(SEARCH_DUBLICATES);
					SCPlib.Settings.writeSettingsValue(SETTINGS_FILE, "SEARCH_DUPLICATES", SEARCH_DUBLICATES);
				}
			});
			
			final SettingsItem si_lostdir=new SettingsItem(type_index);
			si_lostdir.setItemNew(false);
			si_lostdir.setChecked(SEARCH_LOSTDIR);
			si_lostdir.setTitle(getString(R.string.str163));
			si_lostdir.setInfo(getString(R.string.str164));
			si_lostdir.setOnItemClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(si_lostdir.isChecked()){
						SEARCH_LOSTDIR=false;
					}else{
						SEARCH_LOSTDIR=true;
					}
					si_lostdir.setChecked(SEARCH_LOSTDIR);
					SCPlib.Settings.writeSettingsValue(SETTINGS_FILE, "SEARCH_LOSTDIR", SEARCH_LOSTDIR);
				}
			});
			
			
			final SettingsItem si_includes=new SettingsItem(3);
			si_includes.setItemNew(false);
			si_includes.setChecked(SEARCH_INCLUDES);
			si_includes.setTitle(getString(R.string.str165));
			si_includes.setInfo(getString(R.string.str166));
			si_includes.setBtnText(getString(R.string.str150));
			si_includes.setOnItemClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(si_includes.isChecked()){
						SEARCH_INCLUDES=false;
					}else{
						SEARCH_INCLUDES=true;
					}
					si_includes.setChecked(SEARCH_INCLUDES);
					SCPlib.Settings.writeSettingsValue(SETTINGS_FILE, "USE_INCLUDES", SEARCH_INCLUDES);
				}
			});
			si_includes.setOnButtonClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					startActivity(new Intent(getApplicationContext(), ActivitySettingsIncludes.class));
				}
			});
			
			
			final SettingsItem si_appcache=new SettingsItem(3);
			si_appcache.setItemNew(false);
			si_appcache.setChecked(SEARCH_APP_CACHE);
			si_appcache.setTitle(getString(R.string.str167));
			si_appcache.setInfo(getString(R.string.str168));
			// Uses a different button caption from the other button rows, and its button opens the
			// app exceptions screen.
			si_appcache.setBtnText(getString(R.string.str169));
			si_appcache.setOnItemClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(si_appcache.isChecked()){
						SEARCH_APP_CACHE=false;
					}else{
						SEARCH_APP_CACHE=true;
					}
					si_appcache.setChecked(SEARCH_APP_CACHE);
					SCPlib.Settings.writeSettingsValue(SETTINGS_FILE, "SEARCH_APP_CACHE", SEARCH_APP_CACHE);
				}
			});
			si_appcache.setOnButtonClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					startActivity(new Intent(getApplicationContext(), ActivitySettingsAppExceptions.class));
				}});
			
			
			final SettingsItem si_exceptions=new SettingsItem(3);
			si_exceptions.setItemNew(false);
			si_exceptions.setChecked(USE_EXCEPTIONS);
			si_exceptions.setTitle(getString(R.string.str170));
			si_exceptions.setInfo(getString(R.string.str171));
			si_exceptions.setBtnText(getString(R.string.str150));
			si_exceptions.setOnItemClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(si_exceptions.isChecked()){
						USE_EXCEPTIONS=false;
					}else{
						USE_EXCEPTIONS=true;
					}
					si_exceptions.setChecked(USE_EXCEPTIONS);
					SCPlib.Settings.writeSettingsValue(SETTINGS_FILE, "USE_EXCEPTIONS", USE_EXCEPTIONS);
				}
			});
			si_exceptions.setOnButtonClickListener(new View.OnClickListener(){@Override public void onClick(View v) {startActivity(new Intent(getApplicationContext(), ActivitySettingsExceptions.class));}});
			
			// Insertion order sets the on-screen order, which differs from construction order: the
			// paths row comes before root mode, and the app cache row comes before includes.
			items.add(si_paths);
			items.add(si_root);
			items.add(si_filesbyextensions);
			items.add(si_filesbynames);
			items.add(si_foldersbynames);
			items.add(si_emptyfiles);
			items.add(si_emptyfolders);
			items.add(si_dublicates);
			items.add(si_lostdir);
			items.add(si_appcache);
			items.add(si_includes);
			items.add(si_exceptions);
			
			if(items.size()>0){
				SettingsItem si;
				
				// item type selects the layout: 2 = plain, 3 and 4 = with a button
				for(int i=0;i<items.size();i++){
					si=items.get(i);
					// The switch picks the layout; an item whose type matches no case is left
					// without a view by this loop, and onPostExecute skips items whose view is
					// null.
					switch(si.getType()){
					case 2:
						// Inflated with a null parent, so the XML root's layout attributes are not
						// applied; addView in onPostExecute later gives the row the container's
						// default params.
						View ITEM_VIEW=ActivitySettingsScan.inflater.inflate(R.layout.settings_item_type1, null);
						// The whole row carries the toggle listener, so a tap anywhere outside the
						// button flips the option.
						ITEM_VIEW.setOnClickListener(si.getOnItemClickListener());
						TextView TITLE=(TextView) ITEM_VIEW.findViewById(R.id.SIT1_title);
						TITLE.setText(si.getTitle());
						TextView INFO=(TextView) ITEM_VIEW.findViewById(R.id.SIT1_info);
						INFO.setText(si.getInfo());
						ImageView LABEL=(ImageView) ITEM_VIEW.findViewById(R.id.SIT1_label);
						if(si.isItemNew()){
							LABEL.setVisibility(View.VISIBLE);
						}else{
							// INVISIBLE keeps the label's space, so the text lines up the same
							// whether or not a row is new.
							LABEL.setVisibility(View.INVISIBLE);
						}
						
						// The view is stored on the item so onPostExecute can attach it;
						// updateView runs only after the item has its view.
						si.setView(ITEM_VIEW);
						si.updateView();
						// Writes back the same instance the list already holds at index i.
						items.set(i, si);
						break;
					case 3:
						View ITEM_VIEW2=ActivitySettingsScan.inflater.inflate(R.layout.settings_item_type2, null);
						ITEM_VIEW2.setOnClickListener(si.getOnItemClickListener());
						TextView TITLE2=(TextView) ITEM_VIEW2.findViewById(R.id.SIT2_title);
						TITLE2.setText(si.getTitle());
						TextView INFO2=(TextView) ITEM_VIEW2.findViewById(R.id.SIT2_info);
						INFO2.setText(si.getInfo());
						View BTN2=ITEM_VIEW2.findViewById(R.id.SIT2_btn);
						// Button rows get a second listener on the button view, separate from the
						// row listener set just above.
						BTN2.setOnClickListener(si.getOnButtonClickListener());
						TextView BTN2_TEXT=(TextView)ITEM_VIEW2.findViewById(R.id.SIT2_btn_text);
						BTN2_TEXT.setText(si.getBtnText());
						ImageView LABEL2=(ImageView) ITEM_VIEW2.findViewById(R.id.SIT2_label);
						if(si.isItemNew()){
							LABEL2.setVisibility(View.VISIBLE);
						}else{
							LABEL2.setVisibility(View.INVISIBLE);
						}
						
						si.setView(ITEM_VIEW2);
						si.updateView();
						items.set(i, si);
						break;
					case 4:
						// Type 4 uses its own layout, with the same title, info, button and label
						// parts under SIT3 ids.
						View ITEM_VIEW3=ActivitySettingsScan.inflater.inflate(R.layout.settings_item_type3, null);
						ITEM_VIEW3.setOnClickListener(si.getOnItemClickListener());
						TextView TITLE3=(TextView) ITEM_VIEW3.findViewById(R.id.SIT3_title);
						TITLE3.setText(si.getTitle());
						TextView INFO3=(TextView) ITEM_VIEW3.findViewById(R.id.SIT3_info);
						INFO3.setText(si.getInfo());
						View BTN3=ITEM_VIEW3.findViewById(R.id.SIT3_btn);
						BTN3.setOnClickListener(si.getOnButtonClickListener());
						TextView BTN3_TEXT=(TextView)ITEM_VIEW3.findViewById(R.id.SIT3_btn_text);
						BTN3_TEXT.setText(si.getBtnText());
						ImageView LABEL3=(ImageView) ITEM_VIEW3.findViewById(R.id.SIT3_label);
						if(si.isItemNew()){
							LABEL3.setVisibility(View.VISIBLE);
						}else{
							LABEL3.setVisibility(View.INVISIBLE);
						}
						
						si.setView(ITEM_VIEW3);
						si.updateView();
						items.set(i, si);
						break;
					}
				}
			}
			
			return 0;
		}

		@Override
		protected void onPreExecute() {
			// Created here on the UI thread, so each run starts with an empty list before
			// doInBackground fills it.
			items=new ArrayList<SettingsItem>();
			// Cleared before the rebuild, so a repeated run replaces the rows instead of appending
			// duplicates.
			SCP_SETTINGSSCANACTIVITY_ITEMS_CONTEINER.removeAllViews();
		}

		@Override
		protected void onPostExecute(Integer result) {
			if(items.size()>0){
				SettingsItem si;
				View ITEM_VIEW;
				for(int i=0;i<items.size();i++){
					si=items.get(i);
					ITEM_VIEW=si.getView();
					// Rows are added in list order, and an item without a view is skipped rather
					// than passed to addView.
					if(ITEM_VIEW!=null){
						SCP_SETTINGSSCANACTIVITY_ITEMS_CONTEINER.addView(ITEM_VIEW);
					}
				}
			}
		}
	}
	
	
}
