/*
 * Shows the stored file names in a grid and lets the user add, rename or remove them. Every change
 * follows the same path: a dialog changes the in-memory items list, rewriteItems writes all names
 * back through SCPlib.FilesByNames, and a new RefreshList task reads them again and rebuilds the
 * adapter. TOP_VISIBLE_ITEM carries the scroll position across that reload. The toolbar offers add
 * and refresh, and tapping a row opens remove and edit options.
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

public class ActivitySettingsFileNames extends Activity {

	GridView SCP_SETTINGSFILENAMESACTIVITY_LIST;
	View SCP_SETTINGSFILENAMESACTIVITY_OPTIONS_BTN_CANCEL;

	/**
	 * Static, so it is shared by all instances of this activity; each finished RefreshList
	 * replaces it with a newly loaded list instead of updating it in place.
	 */
	private static ArrayList<FileNameItem> items;

	/**
	 * Grid index to scroll to after the next reload: the new last index after an add, or the first
	 * visible row after a remove or edit.
	 */
	private int TOP_VISIBLE_ITEM;
	private RefreshList refreshList;
	/**
	 * Static and set in onCreate; DataViewAdapter.getView inflates every row with it.
	 */
	private static LayoutInflater inflater;
	private DataViewAdapter dvadapter;
	private ToolsBar toolsBar;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_settingsfilenames);

		// Must be assigned before init starts the first RefreshList, whose onPostExecute installs
		// the adapter that uses it.
		inflater = getLayoutInflater();

		SCP_SETTINGSFILENAMESACTIVITY_OPTIONS_BTN_CANCEL = findViewById(R.id.ASFN_options_btn_cancel);
		SCP_SETTINGSFILENAMESACTIVITY_LIST = (GridView) findViewById(R.id.ASFN_list);

		init();		
	}

	private void init() {

		// The toolbar is built only once per instance, so calling init again does not add
		// duplicate buttons.
		if(toolsBar == null){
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

		SCP_SETTINGSFILENAMESACTIVITY_OPTIONS_BTN_CANCEL.setOnClickListener(listenerCancel);
		SCP_SETTINGSFILENAMESACTIVITY_LIST.setSelector(R.drawable.viewsimpleitem_list_selector);
		SCP_SETTINGSFILENAMESACTIVITY_LIST.setOnItemClickListener(listenerItemClick);

		// Skips starting a second load while one is still running; ALIVE is true from onPreExecute
		// until onPostExecute.
		if (refreshList != null && refreshList.ALIVE) {
			Toast.makeText(getApplicationContext(), "Refresh Task already run", Toast.LENGTH_SHORT).show();
		} else {
			refreshList = new RefreshList();
			refreshList.execute();
		}
	}

	/**
	 * Persists the whole list in its current order, not a single change; for example, removing
	 * index 1 from [a, b, c] saves [a, c].
	 */
	private void rewriteItems(){
		ArrayList<String> tmp = new ArrayList<String>();
		for (int i = 0; i < items.size(); i++) {
			tmp.add(items.get(i).getName());
		}
		SCPlib.FilesByNames.setListOfFilesByNames(getApplicationContext(), tmp);
	}

	private AdapterView.OnItemClickListener listenerItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
			showItemOptions(view, pos);
		}
	};

	private View.OnClickListener listenerCancel = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	private View.OnClickListener listenerButtonRefresh = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Both branches start a new task, so unlike init this button does not check whether a
			// load is still running.
			if (refreshList != null && refreshList.ALIVE == false) {
				refreshList = new RefreshList();
				refreshList.execute();
			} else {
				refreshList = new RefreshList();
				refreshList.execute();
			}
		}
	};

	private View.OnClickListener listenerButtonAdd = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			toolsBar.hideConteiner();

			SCPDialog.Builder dialog = new SCPDialog.Builder(ActivitySettingsFileNames.this);
			dialog.setTitle(R.string.str183);
			dialog.setMessage(R.string.str184);

			final EditText input_name = new EditText(ActivitySettingsFileNames.this);
			input_name.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// The field starts filled with this placeholder, which the user must overwrite to
			// choose a name.
			input_name.setText("xxxxxx");
			input_name.setBackgroundDrawable(getResources().getDrawable(R.drawable.dialog_inputtext_background));
			input_name.setTextColor(0xFF737E94);

			dialog.addCustomView(input_name);

			dialog.setNegativeButton(R.string.str077, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});

			dialog.setPositiveButton(R.string.str174, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					String name = input_name.getText().toString();
					// An empty entry closes the dialog without changing, saving or reloading
					// anything.
					if (name != null && name.length() > 0) {
						FileNameItem fni = new FileNameItem(name);
						items.add(fni);
						rewriteItems();
						// Scrolls to the new entry, which is appended last; with three items, the
						// add makes four and the index becomes 3.
						TOP_VISIBLE_ITEM = items.size() - 1;
						refreshList = new RefreshList();
						refreshList.execute();
					}
				}
			});
			dialog.create().show();
		}
	};



	private void showItemOptions(final View v, final int pos) {

		// The item and pos are captured when the popup opens, and the remove and edit handlers
		// below act on them later.
		final FileNameItem fni = items.get(pos);

		final VerticalQuickAction popup_window = new VerticalQuickAction(this);
		popup_window.setTitle(fni.getName());

		VerticalActionItem vai_remove = new VerticalActionItem();
		vai_remove.setIcon(getResources().getDrawable(R.drawable.popup_icon_remove));
		vai_remove.setText(getString(R.string.str093));
		vai_remove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup_window.dismiss();

				SCPDialog.Builder dialog = new SCPDialog.Builder(ActivitySettingsFileNames.this);
				dialog.setTitle(fni.getName());
				dialog.setIcon(getResources().getDrawable(R.drawable.icon_default_file));
				dialog.setMessage(getString(R.string.str096));

				dialog.setNegativeButton(R.string.str098, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

				dialog.setPositiveButton(R.string.str097, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Removes by the position captured when the popup opened, from whatever
						// list items holds when the user confirms.
						items.remove(pos);
						rewriteItems();
						// Keeps the current scroll position rather than jumping, since the changed
						// row is already in view.
						TOP_VISIBLE_ITEM = SCP_SETTINGSFILENAMESACTIVITY_LIST.getFirstVisiblePosition();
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
			@Override
			public void onClick(View v) {
				popup_window.dismiss();

				SCPDialog.Builder dialog = new SCPDialog.Builder(ActivitySettingsFileNames.this);
				dialog.setTitle(getString(R.string.str176));
				dialog.setMessage(R.string.str185);

				final EditText input_name = new EditText(ActivitySettingsFileNames.this);
				input_name.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				input_name.setText(fni.getName());
				input_name.setBackgroundDrawable(getResources().getDrawable(R.drawable.dialog_inputtext_background));
				input_name.setTextColor(0xFF737E94);

				dialog.addCustomView(input_name);

				dialog.setNegativeButton(R.string.str077, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

				dialog.setPositiveButton(R.string.str176, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						String name = input_name.getText().toString();
						if (name != null && name.length() > 0) {
							// Replaces the entry with a new object at the same index, so the list
							// keeps its order and the saved order matches it.
							FileNameItem fni = new FileNameItem(name);
							items.set(pos, fni);
							rewriteItems();
							TOP_VISIBLE_ITEM = SCP_SETTINGSFILENAMESACTIVITY_LIST.getFirstVisiblePosition();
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
	
	@Override
	public void onBackPressed() {
		// Back first closes an open toolbar container, and only a second press leaves the
		// activity.
		if (toolsBar.isConteinerShow()) {
			toolsBar.hideConteiner();
		} else {
			finish();
		}
	}

	class DataViewAdapter extends BaseAdapter {

		public DataViewAdapter(Context context) {}

		@Override
		public int getCount() {
			// Reads the static items list at call time, so the adapter always counts the list the
			// last reload installed.
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the FileNameItem; callers get the item from
			// items instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;

			if (convertView == null) {

				holder = new ViewHolder();

				// Inflated without a parent, and the holder is stored in the tag so recycled rows
				// skip the findViewById lookups.
				convertView = inflater.inflate(R.layout.activity_settingsfilenames_item, null);

				holder.icon = (ImageView) convertView.findViewById(R.id.ASFNI_icon);
				holder.name = (TextView) convertView.findViewById(R.id.ASFNI_name);

				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final FileNameItem fni = items.get(position);
			String name = fni.getName();
			holder.name.setText(name);

			// Alternates row backgrounds: even positions such as 0 and 2 give a remainder of 0 and
			// get the second drawable, while odd ones such as 1 get the first.
			if ((position % 2) < 1) {
				convertView.setBackgroundDrawable(getResources().getDrawable(R.drawable.viewsimpleitem_item_background_second));
			} else {
				convertView.setBackgroundDrawable(getResources().getDrawable(R.drawable.viewsimpleitem_item_background_first));
			}

			return convertView;
		}

		/***************************/
		/***** VIEWS HOLDER ********/
		/***************************/

		class ViewHolder {
			ImageView icon;
			TextView name;
		}
	}

	/*********************************/
	/**** Item of file name list *****/
	/*********************************/

	public class FileNameItem {

		private String NAME;

		public FileNameItem(String name) {
			NAME = name;
		}

		public void setName(String _value) {
			NAME = _value;
		}

		public String getName() {
			return NAME;
		}
	}

	/********************************************************************/
	/****** Task that reloads and shows the list of file names **********/
	/********************************************************************/

	protected class RefreshList extends AsyncTask<Void, Void, Integer> {

		/**
		 * Set true in onPreExecute and false in onPostExecute, both on the UI thread; init reads
		 * it to avoid overlapping loads.
		 */
		public boolean ALIVE;
		/**
		 * Filled off the UI thread and published to items only in onPostExecute, so the grid never
		 * sees a half-built list.
		 */
		private ArrayList<FileNameItem> loaded;

		@Override
		protected Integer doInBackground(Void... params) {

			// Runs on a background thread; a null result leaves loaded empty, so the grid then
			// shows no rows.
			ArrayList<String> names = SCPlib.FilesByNames.getListOfFilesNames(getApplicationContext());

			if (names != null) {
				for (int i = 0; i < names.size(); i++) {
					FileNameItem fni = new FileNameItem(names.get(i));
					loaded.add(fni);
				}
			}
			// The result value is not read by onPostExecute.
			return 0;
		}

		@Override
		protected void onPreExecute() {
			ALIVE = true;
			loaded = new ArrayList<FileNameItem>();
			// Runs synchronously inside execute, so after init items is non-null even before the
			// first load finishes, and an add during loading has a list to append to.
			if (items == null) {
				items = new ArrayList<FileNameItem>();
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			ALIVE = false;

			// Closes an open toolbar container, or else shows the toolbar if it is hidden, such as
			// on the first load.
			if (toolsBar != null) {
				if(toolsBar.isConteinerShow()){
					toolsBar.hideConteiner();
				} else if(!toolsBar.isShowing()){
					toolsBar.show();
				}
			}

			// The loaded list replaces items entirely, so the grid shows what storage returned,
			// not the in-memory edits.
			items = loaded;
			// A new adapter is set on each reload instead of notifying the old one, which resets
			// the grid and makes the setSelection call below necessary.
			dvadapter = new DataViewAdapter(getApplicationContext());
			SCP_SETTINGSFILENAMESACTIVITY_LIST.setAdapter(dvadapter);
			// Restores the scroll position chosen before the reload; init sets it to 0, so the
			// first load starts at the top.
			SCP_SETTINGSFILENAMESACTIVITY_LIST.setSelection(TOP_VISIBLE_ITEM);
		}
	}
}
