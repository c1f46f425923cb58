/*
 * Lists the user's saved exception entries of five kinds (extensions, file names, folder names,
 * files and folders) read through SCPlib.Exceptions, and lets the user add, edit or remove them.
 * The RefreshList task reads all five lists off the UI thread into its own list. On the UI thread
 * it then publishes that list into the static items, builds a new DataViewAdapter over it and
 * scrolls back to TOP_VISIBLE_ITEM. Every change follows the same order: save the first visible
 * position, call SCPlib.Exceptions, then start a new RefreshList. Adding a file or folder goes
 * through a picker activity, and onActivityResult sends the picked path to the same add dialog
 * that the other three kinds use.
 */
package ru.garvivan.pro;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import ru.garvivan.pro.lib.SCPDialog;
import ru.garvivan.pro.lib.SCPlib;
import ru.garvivan.pro.lib.ToolsBar;
import ru.garvivan.pro.lib.ToolsBarItem;
import ru.garvivan.pro.lib.VerticalActionItem;
import ru.garvivan.pro.lib.VerticalQuickAction;

/**
 * Screen for managing exception entries; the grid position of a row is also its index in items.
 */
public class ActivitySettingsExceptions extends Activity {

	/**
	 * Most recently started reload task; init reads its ALIVE flag to avoid starting a second one.
	 */
	private RefreshList refreshList;
	private DataViewAdapter dvadapter;
	private ToolsBar toolsBar;

	/**
	 * Static list shared by the adapter and showItemOptions; RefreshList.onPostExecute replaces it
	 * as a whole, and it stays null until the first reload finishes.
	 */
	private static ArrayList<ExceptionsItem> items;
	
	GridView SCP_SETTINGSEXCEPTIONSACTIVITY_LIST;
	/**
	 * Grid position saved just before each change and passed to setSelection after the reload, so
	 * the list does not jump back to the top; init resets it to 0.
	 */
	private int TOP_VISIBLE_ITEM;
	/**
	 * Static so the inner adapter can inflate rows; it must be set in onCreate before any adapter
	 * exists.
	 */
	private static LayoutInflater inflater;
	View SCP_SETTINGSEXCEPTIONSACTIVITY_OPTIONS_BTN_CANCEL;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settingsexceptions);

		inflater = this.getLayoutInflater();
		SCP_SETTINGSEXCEPTIONSACTIVITY_OPTIONS_BTN_CANCEL = this
				.findViewById(R.id.ASEs_options_btn_cancel);
		SCP_SETTINGSEXCEPTIONSACTIVITY_LIST = (GridView) this
				.findViewById(R.id.ASEs_list);
		
		init();
	}
	
	/**
	 * Builds the toolbar only when toolsBar is null, so a repeat call does not add the add/refresh
	 * items twice, then wires the views and starts the first reload.
	 */
	private void init(){
		
		/* инициализация кнопок тулбара */

		
		if (null == toolsBar) {
			toolsBar = new ToolsBar(this);
			
			ToolsBarItem tbi_add = new ToolsBarItem();
			tbi_add.seticon(this.getResources().getDrawable(
					R.drawable.toolsbar_btn_add));
			tbi_add.settext(R.string.str174);
			tbi_add.setOnClickListener(listenerButtonAdd);

			ToolsBarItem tbi_refresh = new ToolsBarItem();
			tbi_refresh.seticon(this.getResources().getDrawable(
					R.drawable.toolsbar_btn_refresh));
			tbi_refresh.settext(R.string.str014);
			tbi_refresh.setOnClickListener(listenerButtonRefresh);
			
			toolsBar.addItem(tbi_add);
			toolsBar.addItem(tbi_refresh);
		}
		
		TOP_VISIBLE_ITEM = 0;
		SCP_SETTINGSEXCEPTIONSACTIVITY_OPTIONS_BTN_CANCEL.setOnClickListener(listenerCancel);
		SCP_SETTINGSEXCEPTIONSACTIVITY_LIST.setSelector(R.drawable.viewsimpleitem_list_selector);
		SCP_SETTINGSEXCEPTIONSACTIVITY_LIST.setOnItemClickListener(listenerItemClick);
		
		// ALIVE is true from onPreExecute until onPostExecute, so a reload is skipped only while
		// an earlier task is still in progress.
		if(refreshList!=null && refreshList.ALIVE){
			Toast.makeText(getApplicationContext(), "Refresh Task already run", Toast.LENGTH_SHORT).show();
		}else{
			refreshList = new RefreshList();
			refreshList.execute();
		}
	}

	
	/**
	 * _type selects the kind sent to addException: 1 "file", 2 "folder", 3 "ext", 4 "filename", 5
	 * "folname". Any other value adds nothing but still reloads. A null path prefills a default
	 * location instead.
	 */
	private void showAddDialog(final int _type, String path) {
		final SCPDialog.Builder dialog = new SCPDialog.Builder(this);
		dialog.setTitle(this.getString(R.string.str172));
		dialog.setMessage(this.getString(R.string.str173));
		
		final EditText input_path = new EditText(this);
		input_path.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		
		if (path != null) {
			input_path.setText(path);
		} else {
			// Default text is the external storage root plus "/object"; for a root of /sdcard the
			// field shows /sdcard/object.
			input_path.setText(new StringBuilder(Environment.getExternalStorageDirectory().getPath())
							.append(File.separator).append("object").toString());
		}
		
		input_path.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.dialog_inputtext_background));
		input_path.setTextColor(0xFF737E94);
		dialog.addCustomView(input_path);
		
		dialog.setNegativeButton(R.string.str077,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

		dialog.setPositiveButton(R.string.str174,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						String path = input_path.getText().toString();
						// An empty field neither adds an entry nor starts a reload.
						if (path != null && path.length() > 0) {
							TOP_VISIBLE_ITEM = SCP_SETTINGSEXCEPTIONSACTIVITY_LIST.getFirstVisiblePosition();
							switch(_type){
							case 1: SCPlib.Exceptions.addException(getApplicationContext(), path, "file");
								break;
							case 2: SCPlib.Exceptions.addException(getApplicationContext(), path, "folder");
								break;
							case 3: SCPlib.Exceptions.addException(getApplicationContext(), path, "ext");
								break;
							case 4: SCPlib.Exceptions.addException(getApplicationContext(), path, "filename");
								break;
							case 5: SCPlib.Exceptions.addException(getApplicationContext(), path, "folname");
								break;
							}
							// A new task is started without checking ALIVE, so it replaces
							// refreshList even if another reload is running.
							refreshList = new RefreshList();
							refreshList.execute();
						}
					}
				});
		dialog.create().show();
	}
	

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		if(resultCode==Activity.RESULT_OK){
			if(data!=null){
				String path = data.getStringExtra("DATA");
				if (path != null) {
					if(requestCode==1){
					/* если это FilePicker */
						showAddDialog(1,path);
					}else if(requestCode==2){
						showAddDialog(2,path);
					}
				}else{
					Toast.makeText(getApplicationContext(), "Returned NULL", Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(getApplicationContext(), "Returned empty data", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	
	private AdapterView.OnItemClickListener listenerItemClick = new AdapterView.OnItemClickListener() {
		// pos indexes items directly, because getItem and getItemId in the adapter simply return
		// the position.
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
			showItemOptions(view, pos);
		}
	};

	
	/**
	 * The cancel button closes the screen without any further step.
	 */
	private View.OnClickListener listenerCancel = new View.OnClickListener() {
		public void onClick(View v) {
			finish();
		}
	};
	
	
	private View.OnClickListener listenerButtonRefresh = new View.OnClickListener() {
			// Both branches start a new RefreshList, so every tap reloads the list.
			public void onClick(View v) {
				if (refreshList!=null && !refreshList.ALIVE) {
					refreshList = new RefreshList();
					refreshList.execute();
				} else {
					refreshList = new RefreshList();
					refreshList.execute();
				}
			}
		};

		
	private View.OnClickListener listenerButtonAdd = new View.OnClickListener() {
			// Opens a five-choice popup. File and folder launch picker activities by action string
			// with request codes 1 and 2. Extension, file name and folder name open showAddDialog
			// directly as types 3 to 5 with a null path, so the default location is prefilled.
			public void onClick(View v) {
				final VerticalQuickAction vqa = new VerticalQuickAction(
						ActivitySettingsExceptions.this);
				VerticalActionItem vai_addfile = new VerticalActionItem();
				vai_addfile.setIcon(getResources().getDrawable(R.drawable.icon_default_file));
				vai_addfile.setText(getString(R.string.str197));
				vai_addfile.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						vqa.dismiss();
						// The toolbar container is closed before the next screen or dialog
						// appears.
						toolsBar.hideConteiner();
						Intent intent = new Intent();
						intent.setAction("ru.garvivan.pro.PICK_FILE");
						startActivityForResult(intent,1);
					}
				});
				
				VerticalActionItem vai_addfolder = new VerticalActionItem();
				vai_addfolder.setIcon(getResources().getDrawable(
						R.drawable.icon_default_folder));
				vai_addfolder.setText(getString(R.string.str198));
				vai_addfolder.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						vqa.dismiss();
						toolsBar.hideConteiner();
						Intent intent = new Intent();
						intent.setAction("ru.garvivan.pro.PICK_FOLDER");
						startActivityForResult(intent,2);
					}
				});
				
				VerticalActionItem vai_addext = new VerticalActionItem();
				vai_addext.setIcon(getResources().getDrawable(R.drawable.settingsexceptions_item_extension_icon));
				vai_addext.setText(getString(R.string.str199));
				vai_addext.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						vqa.dismiss();
						toolsBar.hideConteiner();
						showAddDialog(3, null);
					}
				});
				
				VerticalActionItem vai_addfilename = new VerticalActionItem();
				vai_addfilename.setIcon(getResources().getDrawable(R.drawable.settingsexceptions_item_extension_icon));
				vai_addfilename.setText(getString(R.string.str200));
				vai_addfilename.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						vqa.dismiss();
						toolsBar.hideConteiner();
						showAddDialog(4, null);
					}
				});
				
				VerticalActionItem vai_addfoldername = new VerticalActionItem();
				vai_addfoldername.setIcon(getResources().getDrawable(R.drawable.settingsexceptions_item_foldername_icon));
				vai_addfoldername.setText(getString(R.string.str201));
				vai_addfoldername.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						vqa.dismiss();
						toolsBar.hideConteiner();
						showAddDialog(5, null);
					}
				});
				
				vqa.addActionItem(vai_addfile);
				vqa.addActionItem(vai_addfolder);
				vqa.addActionItem(vai_addext);
				vqa.addActionItem(vai_addfilename);
				vqa.addActionItem(vai_addfoldername);
				vqa.show(v);
			}
		};

		
	/**
	 * Builds a popup for one row, offering remove and edit; ei is final so the nested listeners
	 * act on the entry that was tapped.
	 */
	private void showItemOptions(View v,int pos){
		final ExceptionsItem ei = items.get(pos);
		
		final VerticalQuickAction popup_window = new VerticalQuickAction(this);
		
		// Only file and folder entries get a name in RefreshList, so the other kinds show their
		// stored value as the title.
		if(!ei.isFile() && !ei.isFolder()){
			popup_window.setTitle(ei.getPath());
		}else{
			popup_window.setTitle(ei.getName());
		}
		
		VerticalActionItem vai_remove = new VerticalActionItem();
		vai_remove.setIcon(getResources().getDrawable(R.drawable.popup_icon_remove));
		vai_remove.setText(getString(R.string.str093));
		vai_remove.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				popup_window.dismiss();
				// Диалог подтверждения
				SCPDialog.Builder dialog = new SCPDialog.Builder(ActivitySettingsExceptions.this);
				
				if(!ei.isFile() && !ei.isFolder()){
					dialog.setTitle(ei.getPath());
				}else{
					dialog.setTitle(ei.getName());
				}
				
				// Without an item icon, the dialog uses the same icon for each type as the list
				// rows do.
				if (ei.getIcon() != null) {
					dialog.setIcon(ei.getIcon());
				} else {
					switch (ei.getType()) {
					case ExceptionsItem.TYPE_FILE: dialog.setIcon(getResources().getDrawable(R.drawable.icon_default_file));
						break;
					case ExceptionsItem.TYPE_FOLDER: dialog.setIcon(getResources().getDrawable(R.drawable.icon_default_folder));
						break;
					case ExceptionsItem.TYPE_EXTENSION: dialog.setIcon(getResources().getDrawable(R.drawable.settingsexceptions_item_extension_icon));
						break;
					case ExceptionsItem.TYPE_FILENAME: dialog.setIcon(getResources().getDrawable(R.drawable.settingsexceptions_item_extension_icon));
						break;
					case ExceptionsItem.TYPE_FOLDERNAME: dialog.setIcon(getResources().getDrawable(R.drawable.settingsexceptions_item_foldername_icon));
						break;
					}
				}
				dialog.setMessage(getString(R.string.str096));
				dialog.setNegativeButton(R.string.str098, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				dialog.setPositiveButton(R.string.str097, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						TOP_VISIBLE_ITEM = SCP_SETTINGSEXCEPTIONSACTIVITY_LIST.getFirstVisiblePosition();
						// Removal is keyed by the stored path only; the entry's type is not
						// passed.
						SCPlib.Exceptions.removeException(getApplicationContext(),
								ei.getPath());
						refreshList = new RefreshList();
						refreshList.execute();
					}
				});
				dialog.create().show();
			}
		});
		
		VerticalActionItem vai_edit = new VerticalActionItem();
		vai_edit.setIcon(getResources().getDrawable(R.drawable.popup_icon_edit));
		vai_edit.setText(getString(R.string.str176));
		vai_edit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				popup_window.dismiss();
				SCPDialog.Builder dialog = new SCPDialog.Builder(ActivitySettingsExceptions.this);
				dialog.setTitle(getString(R.string.str176));
				dialog.setMessage(getString(R.string.str177));
				
				final EditText input_path = new EditText(ActivitySettingsExceptions.this);
				input_path.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.WRAP_CONTENT));
				// The field starts with the current value; on confirm, changeNameException
				// receives the old path and the new text, and an empty field changes nothing.
				input_path.setText(ei.getPath());
				input_path.setSingleLine();
				input_path.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.dialog_inputtext_background));
				input_path.setTextColor(0xFF737E94);
				dialog.addCustomView(input_path);

				dialog.setNegativeButton(R.string.str077, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				dialog.setPositiveButton(R.string.str176, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								String path = input_path.getText().toString();
								if (path != null && path.length() > 0) {
									TOP_VISIBLE_ITEM = SCP_SETTINGSEXCEPTIONSACTIVITY_LIST.getFirstVisiblePosition();
									SCPlib.Exceptions.changeNameException(getApplicationContext(),ei.getPath(),path);
									refreshList = new RefreshList();
									refreshList.execute();
								}
							}
						});
				dialog.create().show();
			}
		});
		
		// Separators placed around the two actions.
		popup_window.addSeparator();
		popup_window.addActionItem(vai_remove);
		popup_window.addActionItem(vai_edit);
		popup_window.addSeparator();
		popup_window.show(v);
	}
	
	
	@Override
	public void onBackPressed(){	// обработка кнопки BACK
		if(toolsBar.isConteinerShow()){
			toolsBar.hideConteiner();
		}else{
			finish();
		}
	}
	
	/**
	 * Row model for one exception entry. The type constants 1 to 5 match the _type codes of
	 * showAddDialog, and isFile and isFolder test the literals 1 and 2, which equal TYPE_FILE and
	 * TYPE_FOLDER.
	 */
	public class ExceptionsItem {
		private static final int TYPE_FILE = 1;
		private static final int TYPE_FOLDER = 2;
		private static final int TYPE_EXTENSION = 3;
		private static final int TYPE_FILENAME = 4;
		private static final int TYPE_FOLDERNAME = 5;
		
		/**
		 * PATH holds the value exactly as stored; NAME is set only for file and folder entries and
		 * otherwise stays null.
		 */
		private String PATH;
		private String NAME;
		private Drawable ICON;
		private int TYPE;
		
		public ExceptionsItem(String path){
			PATH = path;
		}
		
		public void setType(int _value){
			TYPE = _value;
		}
		
		public int getType(){
			return TYPE;
		}
		
		public boolean isFile(){
			return (TYPE==1);
		}
		
		public boolean isFolder(){
			return (TYPE==2);
		}
		
		public void setPath(String _value){
			PATH=_value;
		}
		
		public String getPath(){
			return PATH;
		}
		
		public void setIcon(Drawable _value){
			ICON=_value;
		}
		
		public Drawable getIcon(){
			return ICON;
		}
		
		public void setName(String _value){
			NAME=_value;
		}
		
		public String getName(){
			return NAME;
		}
	}

	/**
	 * Fills a private list in doInBackground and hands it over only in onPostExecute, so the
	 * adapter never sees a half-built list.
	 */
	protected class RefreshList extends AsyncTask<Void, Void, Integer> {
		public boolean ALIVE;
		private ArrayList<ExceptionsItem> loaded;
		@Override
		protected void onPreExecute() {
			ALIVE = true;
			// A fresh list is made per run, so an instance that is executed again starts empty
			// instead of adding to the old results.
			loaded = new ArrayList<ExceptionsItem>();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			
			ArrayList<String> ext = SCPlib.Exceptions.getExceptionsExt(getApplicationContext());
			ArrayList<String> filenames = SCPlib.Exceptions.getExceptionsFileNames(getApplicationContext());
			ArrayList<String> foldernames = SCPlib.Exceptions.getExceptionsFolNames(getApplicationContext());
			ArrayList<String> files = SCPlib.Exceptions.getExceptionsFiles(getApplicationContext());
			ArrayList<String> folders = SCPlib.Exceptions.getExceptionsFolders(getApplicationContext());
			
			int i;
			ExceptionsItem ei;
			
			// Append order sets the grid order: extensions, file names, folder names, files,
			// folders. For example, two extensions and one file give positions 0 and 1 for the
			// extensions and 2 for the file.
			for(i=0;i<ext.size();i++){
				ei = new ExceptionsItem(ext.get(i));
				ei.setType(ExceptionsItem.TYPE_EXTENSION);
				loaded.add(ei);
			}
			for(i=0;i<filenames.size();i++){
				ei = new ExceptionsItem(filenames.get(i));
				ei.setType(ExceptionsItem.TYPE_FILENAME);
				loaded.add(ei);
			}
			for(i=0;i<foldernames.size();i++){
				ei = new ExceptionsItem(foldernames.get(i));
				ei.setType(ExceptionsItem.TYPE_FOLDERNAME);
				loaded.add(ei);
			}
			for(i=0;i<files.size();i++){
				ei = new ExceptionsItem(files.get(i));
				ei.setType(ExceptionsItem.TYPE_FILE);
				// The display name is the last path segment, so /sdcard/a/b.txt gets the name
				// b.txt.
				ei.setName( new File(files.get(i)).getName() );
				loaded.add(ei);
			}
			for(i=0;i<folders.size();i++){
				ei = new ExceptionsItem(folders.get(i));
				ei.setType(ExceptionsItem.TYPE_FOLDER);
				ei.setName( new File(folders.get(i)).getName() );
				loaded.add(ei);
			}

			// The return value is not read by onPostExecute.
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Clears ALIVE first, so a later init call can start a new reload.
			ALIVE = false;
			items = loaded;
			// If the toolbar container is open it is closed; otherwise the toolbar is shown if it
			// is hidden.
			if (toolsBar != null) {
				if (toolsBar.isConteinerShow()) {
					toolsBar.hideConteiner();
				} else {
					if (!toolsBar.isShowing()) {
						toolsBar.show();
					}
				}
			}
			// A new adapter is built on every reload, and setSelection then restores the position
			// saved before the change.
			dvadapter = new DataViewAdapter(getApplicationContext());
			SCP_SETTINGSEXCEPTIONSACTIVITY_LIST.setAdapter(dvadapter);
			SCP_SETTINGSEXCEPTIONSACTIVITY_LIST.setSelection(TOP_VISIBLE_ITEM);
		}
	}
	
	/**
	 * Adapter that reads items directly; it relies on items being non-null, which holds because it
	 * is only created after onPostExecute assigns them.
	 */
	class DataViewAdapter extends BaseAdapter {
		
		public DataViewAdapter(Context context){
			
		}
		
		public int getCount() {
			return items.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Caches the four row views in the row's tag, so a recycled row skips the findViewById
		 * lookups.
		 */
		class ViewHolder {
			ImageView icon;
			TextView name;
			TextView path;
			TextView info;
		}
		
		/**
		 * Reuses convertView when the grid supplies one, otherwise inflates a row and attaches a
		 * new holder; it then fills the icon, type text, name and path.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(
					R.layout.activity_settingsexceptions_item, null);
				holder.icon = (ImageView) convertView.findViewById(R.id.ASEsI_icon);
				holder.name = (TextView) convertView.findViewById(R.id.ASEsI_name);
				holder.path = (TextView) convertView.findViewById(R.id.ASEsI_path);
				holder.info = (TextView) convertView.findViewById(R.id.ASEsI_info);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			ExceptionsItem ei = items.get(position);
			String path = ei.getPath();
			String name = ei.getName();
			// Both a null name and an empty name fall back to the path, so an extension row shows
			// its value in both the name and path fields.
			if(name==null){
				name = path;
			}
			if(name.length()==0){
				name = path;
			}
			
			// The type label in info is set only in the branch with no item icon, next to the
			// default icon for that type.
			Drawable icon = ei.getIcon();
			if (icon != null) {
				holder.icon.setImageDrawable(icon);
			} else {
				switch (ei.getType()) {
				case ExceptionsItem.TYPE_FILE: holder.icon.setImageResource(R.drawable.icon_default_file); holder.info.setText(getString(R.string.str197));
					break;
				case ExceptionsItem.TYPE_FOLDER: holder.icon.setImageResource(R.drawable.icon_default_folder); holder.info.setText(getString(R.string.str198));
					break;
				case ExceptionsItem.TYPE_EXTENSION: holder.icon.setImageResource(R.drawable.settingsexceptions_item_extension_icon); holder.info.setText(getString(R.string.str199));
					break;
				case ExceptionsItem.TYPE_FILENAME: holder.icon.setImageResource(R.drawable.settingsexceptions_item_extension_icon); holder.info.setText(getString(R.string.str200));
					break;
				case ExceptionsItem.TYPE_FOLDERNAME: holder.icon.setImageResource(R.drawable.settingsexceptions_item_foldername_icon); holder.info.setText(getString(R.string.str201));
					break;
				}
			}
			holder.name.setText(name);
			holder.path.setText(path);
			
			// Even positions get the "second" background and odd positions the "first", for
			// example 0 is second and 1 is first, giving alternating row stripes.
			if (position % 2 < 1) {
				convertView.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.viewsimpleitem_item_background_second));
			} else {
				convertView.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.viewsimpleitem_item_background_first));
			}
			return convertView;
		}
	}
}
