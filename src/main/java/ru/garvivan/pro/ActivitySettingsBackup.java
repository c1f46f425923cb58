/*
 * Shows and edits the backup settings: whether to create a backup, whether to keep a single
 * backup, the backup folder and the backup file name. All four values live in a key-value settings
 * file and are read and written through SCPlib.Settings. onCreate sets the shared static fields
 * and then starts RefreshInfo. That task reads the values, builds one SettingsItem row per value
 * with its view and click handler, and adds the views to the container on the UI thread. The
 * folder row starts a picker activity, and its result comes back through onActivityResult to
 * showAddDialog, which saves the path and updates the row through the static si_backuppath.
 */
package ru.garvivan.pro;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import ru.garvivan.pro.lib.SCPDialog;
import ru.garvivan.pro.lib.SCPlib;
import ru.garvivan.pro.lib.SettingsItem;

public class ActivitySettingsBackup extends Activity {
	/**
	 * Static, set in onCreate and used by RefreshInfo.doInBackground to inflate each row's layout.
	 */
	private static LayoutInflater	inflater = null;
	/**
	 * Path of the settings file in the app's data directory, shared by readSettings and every
	 * write made from the listeners and dialogs.
	 */
	private static String SETTINGS_FILE;
	/**
	 * Backup folder filled by readSettings, falling back to a default. showAddDialog compares a
	 * new path against it and replaces it.
	 */
	public static String BACKUP_PATH;
	
	LinearLayout SCP_SETTINGSBACKUPACTIVITY_ITEMS_CONTEINER = null;
	/**
	 * Static so that showAddDialog, which runs outside RefreshInfo, can update the folder row's
	 * text after the picker returns. It is assigned in doInBackground.
	 */
	public static SettingsItem si_backuppath = null;
	
	// Кнопки в опциях
	View SCP_SETTINGSBACKUPACTIVITY_OPTIONS_BTN_CANCEL = null;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settingsbackup);
        
        // This must be set before init() starts RefreshInfo, because readSettings reads this file.
        SETTINGS_FILE = getApplicationInfo().dataDir +File.separator +"settings";
        
        inflater = getLayoutInflater();
        
        // Кнопки в опциях
        SCP_SETTINGSBACKUPACTIVITY_OPTIONS_BTN_CANCEL = findViewById(R.id.ASB_options_btn_cancel);
        
        SCP_SETTINGSBACKUPACTIVITY_ITEMS_CONTEINER = (LinearLayout)findViewById(R.id.ASB_items_conteiner);
        
        // Called last because init attaches the cancel listener and starts the task whose
        // onPreExecute clears the container, so both views must already be looked up.
        init();
    }
    
    // ======================================================================================================================================
    // Инициализация
	private void init(){
		SCP_SETTINGSBACKUPACTIVITY_OPTIONS_BTN_CANCEL.setOnClickListener(listenerCancel);
		
		// onPreExecute runs on the UI thread before doInBackground, so the old rows are removed
		// before new ones are built.
		new RefreshInfo().execute();
    }
    
    // ======================================================================================================================================
	// Управление кнопками в опциях
	// Кэнсэл
	private OnClickListener listenerCancel = new OnClickListener(){
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
    // ======================================================================================================================================
	// Загрузка данных
	protected class RefreshInfo extends AsyncTask<Void, Void, Integer>{
		private ArrayList<SettingsItem> items = null;
		
		/**
		 * Both flags start false and are set by readSettings. The toggle listeners later flip
		 * them.
		 */
		private boolean CREATE_BACKUP = false;
		private boolean USE_ONE_BACKUP = false;
		private String BACKUP_NAME;
		
		@Override
		protected void onPreExecute(){
			items = new ArrayList<SettingsItem>();
			
			// Очищаем список
			SCP_SETTINGSBACKUPACTIVITY_ITEMS_CONTEINER.removeAllViews();
		}
		
		/**
		 * Both flags follow the same rule. "1" gives true, any other integer such as "0" gives
		 * false, missing or empty gives true, and text that does not parse as an integer, such as
		 * "yes", throws and also gives true.
		 */
		private void readSettings(){
			String create_backup = SCPlib.Settings.readSettingsValue(SETTINGS_FILE, "CREATE_BACKUP");
			if(create_backup != null && create_backup.length() > 0){
				try{
					if(Integer.valueOf(create_backup).intValue() == 1) CREATE_BACKUP = true;
					else CREATE_BACKUP = false;
				}catch(Exception e){
					e.printStackTrace();
					CREATE_BACKUP = true;
				}
			}else CREATE_BACKUP = true;
			
			String use_one_backup = SCPlib.Settings.readSettingsValue(SETTINGS_FILE, "USE_ONE_BACKUP");
			if(use_one_backup != null && use_one_backup.length() > 0){
				try{
					if(Integer.valueOf(use_one_backup).intValue() == 1) USE_ONE_BACKUP = true;
					else USE_ONE_BACKUP = false;
				}catch(Exception e){
					e.printStackTrace();
					USE_ONE_BACKUP = true;
				}
			}else USE_ONE_BACKUP = true;
			
			BACKUP_PATH = SCPlib.Settings.readSettingsValue(SETTINGS_FILE, "BACKUP_PATH");
			// A null or empty stored path falls back to "GarviVan Pro/Backups" under external
			// storage.
			if(BACKUP_PATH == null || BACKUP_PATH.length() == 0){
				BACKUP_PATH = Environment.getExternalStorageDirectory().getPath() +File.separator+"GarviVan Pro" +File.separator +"Backups";
			}
			
			BACKUP_NAME = SCPlib.Settings.readSettingsValue(SETTINGS_FILE, "BACKUP_NAME");
			// A null or empty stored name falls back to "scp_data_backup".
			if(BACKUP_NAME == null || BACKUP_NAME.length() == 0){
				BACKUP_NAME = "scp_data_backup";
			}
		}
		
		
		@Override
		protected Integer doInBackground(Void... params){
			// Читаем настройки
			readSettings();
			
			// Type 2 is a checkable row, rendered below with layout settings_item_type1.
			SettingsItem si_createbackup = new SettingsItem(2);
			si_createbackup.setItemNew(false);
			si_createbackup.setChecked(CREATE_BACKUP);
			si_createbackup.setTitle(getString(R.string.str203));
			si_createbackup.setInfo(getString(R.string.str204));
			si_createbackup.setOnItemClickListener(new OnClickListener(){
				@Override
				public void onClick(View v){
					// The new value is taken from the item's checked state, not the field, and is
					// written to the settings file on every click.
					if(si_createbackup.isChecked()) CREATE_BACKUP = false;
					else CREATE_BACKUP = true;
					si_createbackup.setChecked(CREATE_BACKUP);
					
					SCPlib.Settings.writeSettingsValue(SETTINGS_FILE, "CREATE_BACKUP", CREATE_BACKUP);
				}
			});
			
			
			SettingsItem si_useonebackup = new SettingsItem(2);
			si_useonebackup.setItemNew(false);
			si_useonebackup.setChecked(USE_ONE_BACKUP);
			si_useonebackup.setTitle(getString(R.string.str205));
			si_useonebackup.setInfo(getString(R.string.str206));
			si_useonebackup.setOnItemClickListener(new OnClickListener(){
				@Override
				public void onClick(View v){
					if(si_useonebackup.isChecked()) USE_ONE_BACKUP = false;
					else USE_ONE_BACKUP = true;
					si_useonebackup.setChecked(USE_ONE_BACKUP);
					
					SCPlib.Settings.writeSettingsValue(SETTINGS_FILE, "USE_ONE_BACKUP", USE_ONE_BACKUP);
				}
			});
			
			// Папка для бэкапов
			si_backuppath = new SettingsItem(5);
			si_backuppath.setItemNew(false);
			si_backuppath.setTitle(getString(R.string.str207));
			si_backuppath.setInputText(BACKUP_PATH);
			si_backuppath.setBtnText(getString(R.string.str176));
			si_backuppath.setOnButtonClickListener(new OnClickListener(){
				@Override
				public void onClick(View v){
					// Запускаем активити для выбора папки
					Intent intent = new Intent();
					intent.setAction("ru.garvivan.pro.PICK_FOLDER");
					// The picker's result is handled in onActivityResult, which reads the chosen
					// path from the "DATA" extra.
					startActivityForResult(intent, 1);
				}
			});
			
			// Имя файла бэкапа
			SettingsItem si_backupname = new SettingsItem(5);
			si_backupname.setItemNew(false);
			si_backupname.setTitle(getString(R.string.str208));
			si_backupname.setInputText(BACKUP_NAME);
			si_backupname.setBtnText(getString(R.string.str176));
			si_backupname.setOnButtonClickListener(new OnClickListener(){
				@Override
				public void onClick(View v){
					// Диалог для ввода имени файла
					SCPDialog.Builder dialog = new SCPDialog.Builder(ActivitySettingsBackup.this);
					dialog.setTitle(getString(R.string.str208));
					dialog.setMessage(getString(R.string.str209));
					final EditText input_name = new EditText(ActivitySettingsBackup.this);
					input_name.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
					input_name.setText(BACKUP_NAME);
					input_name.setBackgroundDrawable(getResources().getDrawable(R.drawable.settings_item_type4_inputtext_background));
					input_name.setTextColor(0xFF737E94);
					dialog.addCustomView(input_name);
					dialog.setNegativeButton(R.string.str077, new android.content.DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog,int id){
							dialog.cancel();
						}
					});
					dialog.setPositiveButton(R.string.str176, new android.content.DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog,int id){
							dialog.cancel();
							// Проверяем на наличие пути
							String path = input_name.getText().toString();
							if(path != null){
								if(path.length() > 0){
									// Проверяем на совпадение
									if(path.toLowerCase(Locale.getDefault()).equals(BACKUP_NAME.toLowerCase(Locale.getDefault()))){
										Toast.makeText(ActivitySettingsBackup.this, "Already exists", Toast.LENGTH_SHORT).show();
									}else{
										SCPlib.Settings.writeSettingsValue(SETTINGS_FILE, "BACKUP_NAME", path);
										BACKUP_NAME = path;
										si_backupname.setInputText(BACKUP_NAME);
										Toast.makeText(ActivitySettingsBackup.this, "Saved", Toast.LENGTH_SHORT).show();
									}
								}else Toast.makeText(ActivitySettingsBackup.this, "Error - empty value", Toast.LENGTH_SHORT).show();
								
							}else Toast.makeText(ActivitySettingsBackup.this, "Error - returned NULL", Toast.LENGTH_SHORT).show();
						}
					});
					
					dialog.create().show();
				}
			});
			
			// The order of these adds sets the order of the rows on screen.
			items.add(si_createbackup);
			items.add(si_useonebackup);
			items.add(si_backuppath);
			items.add(si_backupname);
			
			
			// Выводим данные
			if(items.size() > 0){
				for(int i = 0; i < items.size(); i++){
					SettingsItem si = items.get(i);
					// Only types 2 and 5 get a view. An item of any other type keeps no view, and
					// onPostExecute skips it through its null check.
					switch(si.getType()){
						case 2:
							View ITEM_VIEW = inflater.inflate(R.layout.settings_item_type1, null);
							
							// For toggle rows the whole row takes the click, so a tap anywhere
							// flips the setting.
							ITEM_VIEW.setOnClickListener(si.getOnItemClickListener());
							
							TextView TITLE = (TextView)ITEM_VIEW.findViewById(R.id.SIT1_title);
							TITLE.setText(si.getTitle());
							
							TextView INFO = (TextView)ITEM_VIEW.findViewById(R.id.SIT1_info);
							INFO.setText(si.getInfo());
							
							ImageView LABEL = (ImageView)ITEM_VIEW.findViewById(R.id.SIT1_label);
							
							// The "new" label is hidden, but with INVISIBLE, so the row keeps its
							// space. Every item here is built with setItemNew(false).
							if(si.isItemNew()) LABEL.setVisibility(View.VISIBLE);
							else LABEL.setVisibility(View.INVISIBLE);
							
							// The built view is stored in the item, and onPostExecute reads it
							// back with getView to attach it.
							si.setView(ITEM_VIEW);
							si.updateView();
							items.set(i, si);
						break;
						
						case 5:
							View ITEM_VIEW4 = inflater.inflate(R.layout.settings_item_type4, null);
							
							TextView TITLE4 = (TextView)ITEM_VIEW4.findViewById(R.id.SIT4_title);
							TITLE4.setText(si.getTitle());
							View BTN4 = ITEM_VIEW4.findViewById(R.id.SIT4_btn);
							// For type 5 rows only the button takes the click, not the whole row.
							BTN4.setOnClickListener(si.getOnButtonClickListener());
							TextView BTN_TEXT4 = (TextView)ITEM_VIEW4.findViewById(R.id.SIT4_btn_text);
							BTN_TEXT4.setText(si.getBtnText());
							ImageView LABEL4 = (ImageView)ITEM_VIEW4.findViewById(R.id.SIT4_label);
							
							if(si.isItemNew()) LABEL4.setVisibility(View.VISIBLE);
							else LABEL4.setVisibility(View.INVISIBLE);
							
							si.setView(ITEM_VIEW4);
							si.updateView();
							items.set(i, si);
						break;
					}
				}
			}
			
			// The result is ignored by onPostExecute. Its work depends only on the items list.
			return 0;
		}
		
		@Override
		protected void onPostExecute(final Integer result){
			// This runs on the UI thread and adds each row's view to the container in list order.
			if(items.size() > 0){
				for(int i = 0; i < items.size(); i++){
					SettingsItem si = items.get(i);
					View v = si.getView();
					if(v != null){
						SCP_SETTINGSBACKUPACTIVITY_ITEMS_CONTEINER.addView(v);
					}
				}
			}
		}
	}
	
	
	
	
    // ======================================================================================================================================
	// Выбор папки
	private void showAddDialog(String path){
		SCPDialog.Builder dialog = new SCPDialog.Builder(this);
		dialog.setTitle(getString(R.string.str210));
		dialog.setMessage(getString(R.string.str211));
		final EditText input_name = new EditText(this);
		input_name.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		input_name.setText(path);
		input_name.setBackgroundDrawable(getResources().getDrawable(R.drawable.settings_item_type4_inputtext_background));
		input_name.setTextColor(0xFF737E94);
		dialog.addCustomView(input_name);
		
		dialog.setNegativeButton(R.string.str077, new android.content.DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog,int id){
				dialog.cancel();
			}
		});
		dialog.setPositiveButton(R.string.str176, new android.content.DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog,int id){
				dialog.cancel();
				// Проверяем на наличие пути
				String path = input_name.getText().toString();
				if(path != null){
					if(path.length() > 0){
						// Проверяем на совпадение
						if(path.toLowerCase(Locale.getDefault()).equals(BACKUP_PATH.toLowerCase(Locale.getDefault()))){
							Toast.makeText(ActivitySettingsBackup.this, "Already exists", Toast.LENGTH_SHORT).show();
						}else{
							SCPlib.Settings.writeSettingsValue(SETTINGS_FILE, "BACKUP_PATH", path);
							BACKUP_PATH = path;
							// The row is reached through the static reference set in
							// doInBackground, so the new text shows without rebuilding the list.
							si_backuppath.setInputText(BACKUP_PATH);
							Toast.makeText(ActivitySettingsBackup.this, "Saved", Toast.LENGTH_SHORT).show();
						}
					}else Toast.makeText(ActivitySettingsBackup.this, "Error - empty value", Toast.LENGTH_SHORT).show();
					
				}else Toast.makeText(ActivitySettingsBackup.this, "Error - returned NULL", Toast.LENGTH_SHORT).show();
			}
		});
		
		dialog.create().show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// Any result other than RESULT_OK, such as a cancelled picker, is ignored without a
		// message. The request code is not checked.
		if(resultCode==RESULT_OK){
			// Получаем результат
			if(data != null){
				String path = data.getStringExtra("DATA");
				if(path != null){
					showAddDialog(path);
				}else Toast.makeText(getApplicationContext(), "Returned NULL", Toast.LENGTH_SHORT).show();
			}else Toast.makeText(getApplicationContext(), "Returned empty data", Toast.LENGTH_SHORT).show();
			
		}
	}
    
    // ======================================================================================================================================
	// Нажатие кнопки назад
	@Override
	public void onBackPressed(){
		// Back does the same as the cancel button. Each change was already saved when it was made,
		// so nothing is lost.
		finish();
	}
}
