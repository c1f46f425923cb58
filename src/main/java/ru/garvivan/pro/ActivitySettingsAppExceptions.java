/*
 * Shows and edits a list of package names kept in a file under the app's data directory. A
 * background task builds a static map of installed applications, keyed by lowercased package name,
 * on the first load only. On every load it also removes duplicates from the file, reads the file
 * and pairs each entry with its installed app, or with a bare item when none matches. On
 * completion it swaps the results into the static items list, binds a new grid adapter and
 * restores the saved scroll position. Add, remove and refresh each write the file first (refresh
 * only reloads), record the first visible row, then start a new load task.
 */
package ru.garvivan.pro;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;

import ru.garvivan.pro.lib.SCPDialog;
import ru.garvivan.pro.lib.SCPlib;
import ru.garvivan.pro.lib.ToolsBar;
import ru.garvivan.pro.lib.ToolsBarItem;
import ru.garvivan.pro.lib.VerticalActionItem;
import ru.garvivan.pro.lib.VerticalQuickAction;

public class ActivitySettingsAppExceptions extends Activity {
	/**
	 * File name joined to the data directory; add, remove, dedupe and read all use this same path.
	 */
	private static final String LIST_OF_APP_EXCEPTIONS = "list_of_app_exceptions";
	
	private  ToolsBar toolsBar;
	
	/**
	 * Items built from installed apps carry an icon, package and label; items for packages not
	 * installed carry only package and name, leaving the icon null.
	 */
	public class AppExceptionItem {
		private Drawable ICON;
		private String PACKAGE;
		private String NAME;
		public void setPackage(String _value){PACKAGE=_value;}
		public String getPackage(){return PACKAGE;}
		public void setIcon(Drawable _value){ICON=_value;}
		public Drawable getIcon(){return ICON;}
		public void setName(String _value){NAME=_value;}
		public String getName(){return NAME;}
	}
	
	
	GridView SCP_SETTINGSAPPEXCEPTIONSACTIVITY_LIST;
	View SCP_SETTINGSAPPEXCEPTIONSACTIVITY_OPTIONS_BTN_CANCEL;
	View vWaitView;
	
	private static LayoutInflater inflater;
	/**
	 * Static, so it outlives a single activity instance; it is rebuilt only when null or empty,
	 * and the second back press clears it so the next opening reloads from the package manager.
	 */
	private static Map<String, AppExceptionItem> installed_applications = null;
	/**
	 * Replaced as a whole in onPostExecute; the adapter and the item-click handler both index into
	 * it directly.
	 */
	private static ArrayList<AppExceptionItem> items;
	private DataViewAdapter dvadapter;
	
	/**
	 * Grid position restored after each reload; init resets it to 0, while add and remove set it
	 * from the first visible row before reloading.
	 */
	private int TOP_VISIBLE_ITEM;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settingsappexceptions);
		inflater = getLayoutInflater();
		
		SCP_SETTINGSAPPEXCEPTIONSACTIVITY_OPTIONS_BTN_CANCEL = findViewById(R.id.ASAEs_options_btn_cancel);
		SCP_SETTINGSAPPEXCEPTIONSACTIVITY_LIST = (GridView)findViewById(R.id.ASAEs_list);
		
		vWaitView = findViewById(R.id.ASAEs_content_wait);
		
		init();
	}
	
	private RefreshList refreshList;
	protected class RefreshList extends AsyncTask<Void, Void, Integer> {
		/**
		 * True from onPreExecute until onPostExecute; init checks it so it does not start a second
		 * load while one is running.
		 */
		public boolean ALIVE;
		private ArrayList<AppExceptionItem> loaded;
		@Override
		protected Integer doInBackground(Void... arg0) {
			// Skipped when the map already holds entries, so later loads in the same process reuse
			// the cached app list.
			if(installed_applications == null || installed_applications.size() == 0){
				installed_applications = new HashMap<String, ActivitySettingsAppExceptions.AppExceptionItem>();
				List<ApplicationInfo> list = new ArrayList<ApplicationInfo>();
				PackageManager pm = getPackageManager();
				try{
					// The flag also asks for packages uninstalled with their data kept; if the
					// call throws, the list stays the empty ArrayList and the map stays empty.
					list = pm.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
				} catch (Exception e){e.printStackTrace();}
				if(list != null && list.size() > 0)
					for (ApplicationInfo packageInfo : list) {
						AppExceptionItem aei = new AppExceptionItem();
						aei.setIcon(pm.getApplicationIcon(packageInfo));
						aei.setPackage(packageInfo.packageName);
						aei.setName(pm.getApplicationLabel(packageInfo).toString());
						// Keys are lowercased with the default locale, so the lookup below matches
						// file entries regardless of case; a repeated key overwrites the earlier
						// item.
						installed_applications.put(packageInfo.packageName.toLowerCase(Locale.getDefault()), aei);
					}
			}
			
			
			// Deduping the file before reading it is what keeps each package to one row in the
			// grid.
			SCPlib.AppExceptions.removeDuplicationsFromAppExceptions(getApplicationInfo().dataDir + File.separator + LIST_OF_APP_EXCEPTIONS);
			
			ArrayList<String> list_ex =SCPlib.AppExceptions.getAppExceptions(getApplicationInfo().dataDir + File.separator + LIST_OF_APP_EXCEPTIONS);

			// For each file entry, a match yields the same item object held in the map; otherwise
			// a new item gets the package string as both name and package.
			if(list_ex.size() > 0)
				for(int i=0;i<list_ex.size();i++){
					String pkg = list_ex.get(i);
					AppExceptionItem aei = new AppExceptionItem();
					if(installed_applications.containsKey(pkg.toLowerCase(Locale.getDefault())))
						aei = installed_applications.get(pkg.toLowerCase(Locale.getDefault()));
					else{
						aei.setName(pkg);
						aei.setPackage(pkg);
					}
					// loaded is created in onPreExecute, which runs on the UI thread before
					// doInBackground.
					loaded.add(aei);
				}
			return 0;
		}
		@Override
		protected void onPreExecute() {
			ALIVE=true;
			loaded = new ArrayList<AppExceptionItem>();
			vWaitView.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			ALIVE=false;
			
			// If the toolbar's container is open it is closed; otherwise the toolbar is shown when
			// hidden.
			if(toolsBar != null){
				if(toolsBar.isConteinerShow())toolsBar.hideConteiner();
				else if(toolsBar.isShowing() == false)toolsBar.show();
			}
			
			items = loaded;
			// A new adapter is made on each load; it reads the static items list rather than the
			// context it is given.
			dvadapter = new DataViewAdapter(getApplicationContext());
			SCP_SETTINGSAPPEXCEPTIONSACTIVITY_LIST.setAdapter(dvadapter);
			// Restores the scroll spot recorded before the change, e.g. 12 when row 12 was the
			// first visible.
			SCP_SETTINGSAPPEXCEPTIONSACTIVITY_LIST.setSelection(TOP_VISIBLE_ITEM);
			vWaitView.setVisibility(View.INVISIBLE);
		}
	}
	
	private void init(){
		if(toolsBar == null){
			toolsBar = new ToolsBar(this);
			ToolsBarItem tbi_add = new ToolsBarItem();
			tbi_add.seticon(this.getResources().getDrawable(R.drawable.toolsbar_btn_add));
			tbi_add.settext(R.string.str174);
			tbi_add.setOnClickListener(listenerButtonAdd);
			ToolsBarItem tbi_refresh = new ToolsBarItem();
			tbi_refresh.seticon(this.getResources().getDrawable(R.drawable.toolsbar_btn_refresh));
			tbi_refresh.settext(R.string.str014);
			tbi_refresh.setOnClickListener(listenerButtonRefresh);
			
			toolsBar.addItem(tbi_add);
			toolsBar.addItem(tbi_refresh);
		}
		
		TOP_VISIBLE_ITEM = 0;
		
		SCP_SETTINGSAPPEXCEPTIONSACTIVITY_OPTIONS_BTN_CANCEL.setOnClickListener(listenerCancel);
		SCP_SETTINGSAPPEXCEPTIONSACTIVITY_LIST.setSelector(R.drawable.viewsimpleitem_list_selector);
		SCP_SETTINGSAPPEXCEPTIONSACTIVITY_LIST.setOnItemClickListener(listenerItemClick); 
		
		if(refreshList != null && refreshList.ALIVE == true){
			Toast.makeText(getApplicationContext(), "Refresh Task already run", Toast.LENGTH_SHORT).show();
		} else {
			refreshList = new RefreshList();
			refreshList.execute();
		}
	}
	
	private OnItemClickListener listenerItemClick = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
			showItemOptions(view, pos);
		}
	};
	
	private void showItemOptions(View v, int pos){
		// pos indexes the items list that the current adapter was built from.
		final AppExceptionItem aei = items.get(pos);
		final VerticalQuickAction popup_window = new VerticalQuickAction(this);
		popup_window.setTitle(aei.getName());
		
		VerticalActionItem vai_remove = new VerticalActionItem();
			vai_remove.setIcon(getResources().getDrawable(R.drawable.popup_icon_remove));
			vai_remove.setText(getString(R.string.str093));
			vai_remove.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					popup_window.dismiss();
					SCPDialog.Builder dialog = new SCPDialog.Builder(ActivitySettingsAppExceptions.this);
					if(aei.getName() != null)
						dialog.setTitle(aei.getName());
					else
						dialog.setTitle(aei.getPackage());
					if(aei.getIcon() != null)
						dialog.setIcon(aei.getIcon().getConstantState().newDrawable());
					else
						dialog.setIcon(getResources().getDrawable(R.drawable.icon_default_app));
					dialog.setMessage(getString(R.string.str096));
					dialog.setNegativeButton(R.string.str098, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					dialog.setPositiveButton(R.string.str097, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Recorded before removal so the reloaded grid returns near the same
							// place.
							TOP_VISIBLE_ITEM = SCP_SETTINGSAPPEXCEPTIONSACTIVITY_LIST.getFirstVisiblePosition();
							// The file is changed first; the new task then rereads it, so the grid
							// shows the result.
							SCPlib.AppExceptions.removeApp(getApplicationInfo().dataDir + File.separator + LIST_OF_APP_EXCEPTIONS, aei.getPackage());
							refreshList = new RefreshList();
							refreshList.execute();
						}
					});
					dialog.create().show();
				}
			});
		popup_window.addSeparator();
		popup_window.addActionItem(vai_remove);
		popup_window.addSeparator();
		popup_window.show(v);
	}
	
	class DataViewAdapter extends BaseAdapter {
        class ViewHolder {
            public ImageView icon;
            public TextView name;
            public TextView path;
        }

        public DataViewAdapter(Context context) {}

        public int getCount() {
            return items.size();
        }

        /**
         * Returns the position rather than the item; callers use items directly.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.activity_settingsappexceptions_item, null);

                holder.icon = (ImageView)convertView.findViewById(R.id.ASAEsI_icon);
                holder.name = (TextView)convertView.findViewById(R.id.ASAEsI_name);
                holder.path = (TextView)convertView.findViewById(R.id.ASAEsI_path);

                convertView.setTag(holder);
            } else holder = (ViewHolder) convertView.getTag();
            
            
            AppExceptionItem aei = items.get(position);
            Drawable ICON = aei.getIcon();
            // Items without an icon, such as packages not installed, fall back to the default app
            // icon.
            if(ICON == null)ICON = getResources().getDrawable(R.drawable.icon_default_app);
            String PACKAGE = aei.getPackage();
            String NAME = aei.getName();
            // Name falls back to the package string, so both text views show the same value in
            // that case.
            if(NAME == null) NAME = PACKAGE;
            

            holder.icon.setImageDrawable(ICON.getConstantState().newDrawable());
            holder.name.setText(NAME);
            holder.path.setText(PACKAGE);
            
            // position % 2 < 1 holds for even rows: rows 0, 2 and 4 get the "second" background,
            // rows 1 and 3 the "first".
            if (position%2 < 1){
            	convertView.setBackgroundDrawable(getResources().getDrawable(R.drawable.viewsimpleitem_item_background_second));
            } else {
            	convertView.setBackgroundDrawable(getResources().getDrawable(R.drawable.viewsimpleitem_item_background_first));
            }

            return convertView;
        }
	}

	private View.OnClickListener listenerCancel = new View.OnClickListener() {
		public void onClick(View v) {
			finish();
		}
	};
	
	private OnClickListener listenerButtonRefresh = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Either branch starts a fresh load task, and the field then refers to the new task.
			if(refreshList != null && refreshList.ALIVE == false){
				refreshList = new RefreshList();
				refreshList.execute();
			} else {
				refreshList = new RefreshList();
				refreshList.execute();
			}
			
		}
	};
	
	private OnClickListener listenerButtonAdd = new OnClickListener() {
		@Override
		public void onClick(View v) {
			toolsBar.hideConteiner();
			// The map is empty until the first load completes, so the add list cannot be built yet
			// and a message is shown.
			if (installed_applications == null || installed_applications.size() <= 0){
				Toast.makeText(getApplicationContext(), getString(R.string.str195), Toast.LENGTH_SHORT).show();
				return;
			}
			
			final VerticalQuickAction vqa = new VerticalQuickAction(ActivitySettingsAppExceptions.this);
				// One popup entry per installed app, listed in HashMap iteration order, not
				// sorted.
				for (Entry<String, AppExceptionItem> item : installed_applications.entrySet()) {
					final AppExceptionItem aei = item.getValue();
					VerticalActionItem vqa_iItem = new VerticalActionItem();
					vqa_iItem.setIcon(aei.getIcon());
					vqa_iItem.setText(aei.getName());
					vqa_iItem.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							vqa.dismiss();
							toolsBar.hideConteiner();
							// Appends the package to the file; the reload that follows pairs it
							// with its installed item.
							SCPlib.AppExceptions.addApp(getApplicationInfo().dataDir + File.separator + LIST_OF_APP_EXCEPTIONS, aei.getPackage());
							TOP_VISIBLE_ITEM = SCP_SETTINGSAPPEXCEPTIONSACTIVITY_LIST.getFirstVisiblePosition();
							refreshList = new RefreshList();
							refreshList.execute();
						}
					});
					vqa.addActionItem(vqa_iItem);
				}
			
			vqa.show(v);
			
		}
	};
	
	@Override
	public void onBackPressed(){
		// The first back press only closes an open toolbar container; the next one clears the
		// cached apps and finishes.
		if(toolsBar.isConteinerShow())toolsBar.hideConteiner();
		else{
			if(installed_applications != null)
				installed_applications.clear();
			finish();
		}
	}
}
