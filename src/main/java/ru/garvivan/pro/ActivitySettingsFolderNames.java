/*
 * Shows a grid of folder names read from the SCPlib.FoldersByNames store and lets the user add,
 * rename or remove entries through popup menus and dialogs. Every change edits the static items
 * list, writes the whole list back with rewriteItems, records a scroll target in TOP_VISIBLE_ITEM,
 * and then starts a RefreshList task. That task reads the stored names on a background thread,
 * swaps them in as items on the UI thread, and builds a fresh adapter. Because the adapter, the
 * dialogs and the task all share items, grid positions are used directly as list indices.
 */
package ru.garvivan.pro;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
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

import java.util.ArrayList;

import ru.garvivan.pro.lib.SCPDialog;
import ru.garvivan.pro.lib.SCPlib;
import ru.garvivan.pro.lib.ToolsBar;
import ru.garvivan.pro.lib.ToolsBarItem;
import ru.garvivan.pro.lib.VerticalActionItem;
import ru.garvivan.pro.lib.VerticalQuickAction;

public class ActivitySettingsFolderNames extends Activity {

	/**
	 * Set in onCreate and used by the adapter to inflate rows, so it must be assigned before any
	 * adapter draws.
	 */
	private static LayoutInflater inflater;
    GridView SCP_SETTINGSFOLDERNAMESACTIVITY_LIST;
    View SCP_SETTINGSFOLDERNAMESACTIVITY_OPTIONS_BTN_CANCEL;

    private DataViewAdapter dvadapter;
    private RefreshList refreshList;
	private ToolsBar toolsBar;
	/**
	 * Shared by the adapter, the dialogs and the reload task; each finished reload replaces it
	 * with a new list.
	 */
	private static ArrayList<FolderNameItem> items = new ArrayList<FolderNameItem>();
	/**
	 * Position the grid scrolls to after the next reload: 0 on start, the first visible row after
	 * an edit or removal, and the last index after an add.
	 */
	private int TOP_VISIBLE_ITEM;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settingsfoldernames);
        inflater=getLayoutInflater();

        SCP_SETTINGSFOLDERNAMESACTIVITY_OPTIONS_BTN_CANCEL = findViewById(R.id.ASFrN_options_btn_cancel);
        SCP_SETTINGSFOLDERNAMESACTIVITY_LIST = (GridView)findViewById(R.id.ASFrN_list);
        // Runs after both views are found, because init attaches listeners to them and starts the
        // first reload.
        init();
	}
    
    private void init(){
    	// The toolbar is built only once per instance, even if init runs again.
    	if(toolsBar==null){
			toolsBar = new ToolsBar(this);
			ToolsBarItem tbi_add = new ToolsBarItem();
			tbi_add.seticon(getResources().getDrawable(R.drawable.toolsbar_btn_add));
			tbi_add.settext(R.string.str174);
			tbi_add.setOnClickListener(listenerButtonAdd);
			ToolsBarItem tbi_refresh = new ToolsBarItem();
			tbi_refresh.seticon(getResources().getDrawable(R.drawable.toolsbar_btn_refresh));
			tbi_refresh.settext(R.string.str014);
			tbi_refresh.setOnClickListener(listenerButtonRefresh);
			toolsBar.addItem(tbi_add);
			toolsBar.addItem(tbi_refresh);
    	}
		TOP_VISIBLE_ITEM = 0;
		SCP_SETTINGSFOLDERNAMESACTIVITY_OPTIONS_BTN_CANCEL.setOnClickListener(listenerCancel);
		SCP_SETTINGSFOLDERNAMESACTIVITY_LIST.setSelector(R.drawable.viewsimpleitem_list_selector);
    	SCP_SETTINGSFOLDERNAMESACTIVITY_LIST.setOnItemClickListener(listenerItemClick);
    	// ALIVE is true only between onPreExecute and onPostExecute, so this start waits while an
    	// earlier load is still pending.
    	if(refreshList != null && refreshList.ALIVE){
			Toast.makeText(getApplicationContext(), "Refresh Task already run", Toast.LENGTH_SHORT).show();
    	}else{
    		refreshList = new RefreshList();
    		refreshList.execute();
    	}
    }
    
    // Persists the current list of folder names
    private void rewriteItems(){
    	// Only the names are saved, in grid order, and the full list is passed each time.
    	ArrayList<String> tmp = new ArrayList<String>();
    	for(int i=0;i<items.size();i++){
    		tmp.add(items.get(i).getName());
    	}
    	SCPlib.FoldersByNames.setListOfNamesFolders(getApplicationContext(),tmp);
    }
    
    private AdapterView.OnItemClickListener listenerItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
			// Adapter rows map one to one onto items, so pos is an index into that list.
			showItemOptions(v,pos);
		}
	};

	private void showItemOptions(final View v,final int pos){
		// The item and pos are captured now, and the confirm handlers below act on that index
		// later.
		final FolderNameItem fbni = items.get(pos);
		final VerticalQuickAction popup_window = new VerticalQuickAction(this);
		popup_window.setTitle(fbni.getName());
		final VerticalActionItem vai_remove = new VerticalActionItem();
		vai_remove.setIcon(getResources().getDrawable(R.drawable.popup_icon_remove));
		vai_remove.setText(getString(R.string.str093));
		vai_remove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup_window.dismiss();
				SCPDialog.Builder dialog = new SCPDialog.Builder(ActivitySettingsFolderNames.this);
				dialog.setTitle(fbni.getName());
				dialog.setIcon(getResources().getDrawable(R.drawable.icon_default_folder));
				dialog.setMessage(getString(R.string.str096));
				dialog.setNegativeButton(R.string.str098, new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				dialog.setPositiveButton(R.string.str097, new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Removes by the captured index, saves, keeps the scroll position and
						// reloads so the grid shows what was stored.
						items.remove(pos);
						rewriteItems();
						// Keeps the current scroll so the reload does not jump back to the first
						// row.
						TOP_VISIBLE_ITEM = SCP_SETTINGSFOLDERNAMESACTIVITY_LIST.getFirstVisiblePosition();
						refreshList = new RefreshList();
						refreshList.execute();
					}
				});
				dialog.create().show();
			}
		});
		final VerticalActionItem vai_edit = new VerticalActionItem();
		vai_edit.setIcon(getResources().getDrawable(R.drawable.popup_icon_edit));
		vai_edit.setText(getString(R.string.str176));
		vai_edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup_window.dismiss();
				SCPDialog.Builder dialog = new SCPDialog.Builder(ActivitySettingsFolderNames.this);
				dialog.setTitle(getString(R.string.str176));
				dialog.setMessage(R.string.str188);
		        final EditText input_name = new EditText(ActivitySettingsFolderNames.this);
		        input_name.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		        // The field starts with the current name so the user edits it in place.
		        input_name.setText(fbni.getName());
		        input_name.setBackgroundDrawable(getResources().getDrawable(R.drawable.dialog_inputtext_background));
		        input_name.setTextColor(0xFF737E94);
		        dialog.addCustomView(input_name);
				dialog.setNegativeButton(R.string.str077, new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				dialog.setPositiveButton(R.string.str176, new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						String name = input_name.getText().toString();
						// Empty input is ignored, and nothing is written or reloaded.
						if(name != null && name.length()>0){
					    	FolderNameItem fbni = new FolderNameItem(name);
					    	// Replaces the entry at the same index, so the order of the other
					    	// names is unchanged.
					    	items.set(pos,fbni);
					    	rewriteItems();
							TOP_VISIBLE_ITEM = SCP_SETTINGSFOLDERNAMESACTIVITY_LIST.getFirstVisiblePosition();
							refreshList = new RefreshList();
							refreshList.execute();
						}
					}
				});
				dialog.create().show();
			}
		});
		popup_window.addSeparator();
		popup_window.addActionItem(vai_remove);
		popup_window.addActionItem(vai_edit);
		popup_window.addSeparator();
		popup_window.show(v);
	}
	
    private View.OnClickListener listenerCancel = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
    private View.OnClickListener listenerButtonRefresh = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
	    	// A new task is started whichever branch is taken, whatever the state of the current
	    	// one.
	    	if(refreshList != null && !refreshList.ALIVE){
	    		refreshList = new RefreshList();
	    		refreshList.execute();
	    	}else{
	    		refreshList = new RefreshList();
	    		refreshList.execute();
	    	}
		}
	};
	
    private View.OnClickListener listenerButtonAdd = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Closes the toolbar's open container before the dialog appears.
			toolsBar.hideConteiner();
			SCPDialog.Builder dialog = new SCPDialog.Builder(ActivitySettingsFolderNames.this);
			dialog.setTitle(R.string.str183);
			dialog.setMessage(R.string.str187);
			
	        final EditText input_name = new EditText(ActivitySettingsFolderNames.this);
	        input_name.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	        // The field starts with fixed preset text, which is saved as the name if the user
	        // confirms without changing it.
	        input_name.setText("xxxxxx");
	        input_name.setBackgroundDrawable(getResources().getDrawable(R.drawable.dialog_inputtext_background));
	        input_name.setTextColor(0xFF737E94);
	        dialog.addCustomView(input_name);
			
			dialog.setNegativeButton(R.string.str077, new android.content.DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			dialog.setPositiveButton(R.string.str174, new android.content.DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					String name = input_name.getText().toString();
					if(name != null && name.length()>0){
				    	FolderNameItem fbni = new FolderNameItem(name);
				    	// New names are appended at the end, and duplicates are not checked.
				    	items.add(fbni);
				    	rewriteItems();
						// Scroll target is the appended item; for example, after adding to four
						// names the list has five and the grid scrolls to index 4.
						TOP_VISIBLE_ITEM = items.size()-1;
						refreshList = new RefreshList();
						refreshList.execute();
					}
				}
			});
			dialog.create().show();
		}
	};
	
    /**
     * Reads the static items list directly, so it shows whichever list that field refers to when a
     * row is drawn.
     */
    class DataViewAdapter extends BaseAdapter{

        public DataViewAdapter(Context context) {}

        @Override
        public int getCount() {
            return items.size();
        }

    	@Override
        public Object getItem(int position) {
            // Returns the position itself rather than the item, and getItemId does the same.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
    		ViewHolder holder;
            // Rows are inflated only when no recycled view is offered; the ViewHolder stored in
            // the tag saves repeating findViewById on reuse.
            if(convertView == null){
            	holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.activity_settingsfoldernames_item, null);
                holder.icon = (ImageView)convertView.findViewById(R.id.ASFrNI_icon);
                holder.name = (TextView)convertView.findViewById(R.id.ASFrNI_name);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder)convertView.getTag();
            }
            final FolderNameItem fbni = items.get(position);
    		String name = fbni.getName();
            holder.name.setText(name);
            // Alternate row backgrounds
    		if(position % 2 < 1){
    			convertView.setBackgroundDrawable(getResources().getDrawable(R.drawable.viewsimpleitem_item_background_second));
    		}else{
    			convertView.setBackgroundDrawable(getResources().getDrawable(R.drawable.viewsimpleitem_item_background_first));
    		}
    		return convertView;
        }
        class ViewHolder {
        	ImageView icon;
            TextView name;
        }
    }

    /**
     * Holds one folder name; it is an inner class, so each instance is tied to this activity.
     */
    public class FolderNameItem {
    	private String NAME;
    	
    	public FolderNameItem(String name){
    		NAME = name;
    	}
    	
    	public void setName(String name) {
    		NAME = name;
    	}
    	
    	public String getName() {
    		return NAME;
    	}
    	
    }
    
    
    /**
     * Loads the stored names into a fresh list off the UI thread and then replaces items and the
     * adapter on the UI thread.
     */
    protected class RefreshList extends AsyncTask<Void,Void,Integer> {
		public boolean ALIVE;
		/**
		 * Created in onPreExecute, so doInBackground always has a list to fill.
		 */
		private ArrayList<FolderNameItem> loaded;
		@Override
		protected Integer doInBackground(Void... params) {
	       	ArrayList<String> names = SCPlib.FoldersByNames.getListOfNamesFolders(getApplicationContext());
	        // A null result from the store leaves the list empty, and the grid then shows no rows.
	        if(names != null){
	            for(int i=0;i<names.size();i++){
	            	final FolderNameItem fbni = new FolderNameItem(names.get(i));
	            	loaded.add(fbni);
	            }
	        }
			return 0;
		}

		@Override
		protected void onPreExecute() {
			ALIVE = true;
			loaded = new ArrayList<FolderNameItem>();
		}

		@Override
		protected void onPostExecute(Integer result) {
			ALIVE = false;
			// Swaps the reference instead of copying, so the list the task built becomes the
			// shared list.
			items = loaded;
			// If the toolbar container is open it is closed; otherwise the bar is shown when
			// hidden.
			if(toolsBar!=null){
				if(toolsBar.isConteinerShow()){
					toolsBar.hideConteiner();
				}else{
					if(!toolsBar.isShowing()){
						toolsBar.show();
					}
				}
			}
            // A new adapter is set on each reload, and the grid then scrolls to TOP_VISIBLE_ITEM.
            dvadapter = new DataViewAdapter(getApplicationContext());
            SCP_SETTINGSFOLDERNAMESACTIVITY_LIST.setAdapter(dvadapter);
            SCP_SETTINGSFOLDERNAMESACTIVITY_LIST.setSelection(TOP_VISIBLE_ITEM);
		}
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open toolbar container, and only a later press finishes the
		// activity.
		if(toolsBar.isConteinerShow()){
			toolsBar.hideConteiner();
		}else{
			finish();
		}
	}
	
}
