/*
 * Shows the saved list of search folders and lets the user add, edit or remove them. onCreate
 * binds the views, and init builds the toolbar once and starts a RefreshList task. That task reads
 * the stored paths off the UI thread, then on the UI thread swaps them into the static items list,
 * attaches a new adapter and calls runUpdateThreads. runUpdateThreads fills in icons and names for
 * the visible rows on worker threads. Every add, edit or remove changes items, saves it through
 * rewriteItems and then reloads it from settings with a new RefreshList.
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
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import ru.garvivan.pro.lib.SCPDialog;
import ru.garvivan.pro.lib.SCPlib;
import ru.garvivan.pro.lib.ToolsBar;
import ru.garvivan.pro.lib.ToolsBarItem;
import ru.garvivan.pro.lib.VerticalActionItem;
import ru.garvivan.pro.lib.VerticalQuickAction;

public class ActivitySettingsSearchPaths extends Activity {

	GridView SCP_SETTINGSSEARCHPATHSACTIVITY_LIST;
	View SCP_SETTINGSSEARCHPATHSACTIVITY_OPTIONS_BTN_CANCEL;

	/**
	 * Shared by the adapter, the worker threads and the dialogs, and indexed by list position;
	 * RefreshList replaces the whole list at the end of each load rather than editing it.
	 */
	private static ArrayList<SearchPathsItem> items;

	/**
	 * Set in onCreate before init so that the adapter can inflate rows.
	 */
	private static LayoutInflater inflater;
	/**
	 * Created in onCreate, which runs on the UI thread, so runnables posted from worker threads
	 * run on the UI thread.
	 */
	private static Handler handler;

	/**
	 * Read by the scroll listener to decide whether to start the row updaters; init resets it to
	 * false.
	 */
	private boolean IN_PROGRESS_NOW;

	/**
	 * Passed to setSelection after every reload; init sets it to 0, the top of the list.
	 */
	private int TOP_VISIBLE_ITEM;

	/**
	 * Holds only the worker started last, because each loop pass in runUpdateThreads overwrites
	 * it.
	 */
	private Thread thUIUpdater;

	/**
	 * Replaced each time a reload starts; its ALIVE flag is what init checks before starting
	 * another load.
	 */
	private RefreshList refreshList;

	private ToolsBar toolsBar;

	/**
	 * Recreated on every reload; worker threads call notifyDataSetChanged on whichever instance is
	 * current when their post runs.
	 */
	private DataViewAdapter dvadapter;

	/**
	 * One row: the stored path plus an icon and display name that are filled in later; a null icon
	 * or name makes getView fall back to defaults.
	 */
	public class SearchPathsItem {
		private String PATH;
		private Drawable ICON;
		private String NAME;

		public SearchPathsItem(String path) {
			PATH = path;
		}

		public void setPath(String value) {
			PATH = value;
		}

		public String getPath() {
			return PATH;
		}

		public void setIcon(Drawable value) {
			ICON = value;
		}

		public Drawable getIcon() {
			return ICON;
		}

		public void setName(String value) {
			NAME = value;
		}

		public String getName() {
			return NAME;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_settingssearchpaths);

		inflater = getLayoutInflater();
		handler = new Handler();

		// connect views (buttons, lists, etc..) from xml
		SCP_SETTINGSSEARCHPATHSACTIVITY_OPTIONS_BTN_CANCEL = findViewById(R.id.ASSP_options_btn_cancel);
		SCP_SETTINGSSEARCHPATHSACTIVITY_LIST = (GridView) findViewById(R.id.ASSP_list);

		init();
	}

	private void init() {

		// toolsBar init
		if (toolsBar == null) {
			// Built only while toolsBar is null, so running init again does not add the Add and
			// Refresh buttons a second time.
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

		// init values
		IN_PROGRESS_NOW = false;
		TOP_VISIBLE_ITEM = 0;

		// view init
		SCP_SETTINGSSEARCHPATHSACTIVITY_OPTIONS_BTN_CANCEL.setOnClickListener(listenerCancel);
		SCP_SETTINGSSEARCHPATHSACTIVITY_LIST.setOnScrollListener(scrolllistenerUIUpdater);
		SCP_SETTINGSSEARCHPATHSACTIVITY_LIST.setSelector(R.drawable.viewsimpleitem_list_selector);
		SCP_SETTINGSSEARCHPATHSACTIVITY_LIST.setOnItemClickListener(listenerItemClick);

		// ALIVE is true from onPreExecute until onPostExecute, so a load that is still running is
		// not doubled here.
		if (refreshList != null && refreshList.ALIVE) {
			Toast.makeText(getApplicationContext(), "Refresh Task already run", Toast.LENGTH_SHORT).show();
		} else {
			refreshList = new RefreshList();
			refreshList.execute(new Void[] {});
		}

	}

	/**
	 * Opens a dialog with the path filled in; on confirm a non-empty path is appended, saved and
	 * reloaded.
	 */
	private void showAddDialog(String path) {

		SCPDialog.Builder dialog = new SCPDialog.Builder(this);
		dialog.setTitle(R.string.str172);
		dialog.setMessage(R.string.str173);

		final EditText input_path = new EditText(this);
		input_path.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		input_path.setText(path);
		input_path.setBackgroundDrawable(getResources().getDrawable(R.drawable.dialog_inputtext_background));
		input_path.setTextColor(0xFF737E94);
		dialog.addCustomView(input_path);

		dialog.setNegativeButton(R.string.str077, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		dialog.setPositiveButton(R.string.str174, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();

				String path = input_path.getText().toString();

				// An empty field adds nothing and the list is left unchanged.
				if (path != null && path.length() > 0) {
					SearchPathsItem spi = new SearchPathsItem(path);
					items.add(spi);
					// The save must come before the reload, because RefreshList reads from
					// settings and would otherwise drop the new entry.
					rewriteItems();
					refreshList = new RefreshList();
					refreshList.execute(new Void[] {});
				}

			}
		});
		dialog.create().show();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Any result other than RESULT_OK, such as a cancelled picker, is ignored without a
		// message; requestCode is not checked.
		if (resultCode == RESULT_OK) {
			if (data != null) {

				// The picker is expected to return the chosen folder as the string extra "DATA".
				String path = data.getStringExtra("DATA");

				if (path != null) {
					showAddDialog(path);
				} else {
					Toast.makeText(getApplicationContext(), "Returned NULL", Toast.LENGTH_SHORT).show();
				}

			} else {
				Toast.makeText(getApplicationContext(), "Returned empty data", Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * Saves the paths in list order, so the stored order, and therefore the order after a reload,
	 * matches what the user sees.
	 */
	private void rewriteItems() {

		ArrayList<String> tmp = new ArrayList<String>();

		for (int i = 0; i < items.size(); i++) {
			tmp.add(items.get(i).getPath());
		}

		// save
		SCPlib.Settings.setSearchPaths(getApplicationContext(), tmp);

	}

	// ////////////////////////////// gui //////////////////////////////////////////////////////////////

	private View.OnClickListener listenerCancel = new View.OnClickListener() {
		public void onClick(View v) {
			finish();
		}
	};

	private View.OnClickListener listenerButtonRefresh = new View.OnClickListener() {
		public void onClick(View v) {
			// Either branch starts a fresh RefreshList.
			if (refreshList != null && !refreshList.ALIVE) {
				refreshList = new RefreshList();
				refreshList.execute(new Void[] {});
			} else {
				refreshList = new RefreshList();
				refreshList.execute(new Void[] {});
			}
		}
	};

	private View.OnClickListener listenerButtonAdd = new View.OnClickListener() {
		public void onClick(View v) {
			toolsBar.hideConteiner();

			Intent intent = new Intent();
			intent.setAction("ru.garvivan.pro.PICK_FOLDER");
			// The result arrives in onActivityResult with request code 1.
			startActivityForResult(intent, 1);
		}
	};

	private AdapterView.OnItemClickListener listenerItemClick = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			showItemOptions(view, position);
		}
	};

	private void runUpdateThreads() {
		// Posting to the GridView defers the work until the view's queued layout has run, so the
		// visible positions are read after layout.
		SCP_SETTINGSSEARCHPATHSACTIVITY_LIST.post(new Runnable() {
			public void run() {
				int first = SCP_SETTINGSSEARCHPATHSACTIVITY_LIST.getFirstVisiblePosition();
				int last = SCP_SETTINGSSEARCHPATHSACTIVITY_LIST.getLastVisiblePosition();

				// -1 means no rows are laid out yet, so the range falls back to at most the first
				// six rows; for example, 3 items gives last = 2, and 10 items gives last = 5.
				if (last == -1) {
					if (items.size() <= 5) {
						last = items.size() - 1;
					} else {
						last = 5;
					}
				}

				// Also bounded by items.size(), so a visible range longer than the list cannot go
				// past its end.
				for (int i = first; i < last + 1 && i < items.size(); i++) {
					final int ii = i;
					final SearchPathsItem spi = items.get(ii);

					// One thread per visible row; each one only touches its own SearchPathsItem.
					thUIUpdater = new Thread(new Runnable() {
						public void run() {

							// icon && name
							boolean NEED_TO_UPDATE = false;

							File f = new File(spi.getPath());

							// Only a directory whose listing is non-null and non-empty gets the
							// full-folder icon; empty or unreadable folders keep the icon null,
							// and getView draws the default one.
							if (spi.getIcon() == null) {
								if (f.isDirectory()) {
									String[] list = f.list();
									if (list != null) {
										if (list.length > 0) {
											spi.setIcon(getResources().getDrawable(R.drawable.icon_default_folder_full));
											NEED_TO_UPDATE = true;
										}
									}
								}// if is_dir

							}// if icon == null

							if (spi.getName() == null) {
								// Two paths get fixed labels: the root "/" and the external
								// storage directory, compared case-insensitively in the default
								// locale. Any other path keeps a null name and shows its last
								// segment.
								if (f.getPath().equals("/")) {
									spi.setName(getString(R.string.str175));
									NEED_TO_UPDATE = true;
								} else if (f.getPath().toLowerCase(Locale.getDefault()).equals(Environment.getExternalStorageDirectory().getPath().toLowerCase(Locale.getDefault()))) {
									spi.setName(getString(R.string.str033));
									NEED_TO_UPDATE = true;
								}
							} // name == null;

							// The adapter is notified only when a field actually changed, and
							// through the UI-thread handler because views may only be touched
							// there.
							if (NEED_TO_UPDATE) {
								// update info in view
								handler.post(new Runnable() {
									public void run() {
										dvadapter.notifyDataSetChanged();
									}
								});
							} // need_to_update

						}// run

					}); // thread
					thUIUpdater.start();
				}
			}
		});

	}

	private AbsListView.OnScrollListener scrolllistenerUIUpdater = new AbsListView.OnScrollListener() {

		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// if stop scrolling and Updater not run now
			if (scrollState == 0 && !IN_PROGRESS_NOW) {
				runUpdateThreads();
			}
		}

		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		}

	};

	/**
	 * Reads the activity's static items directly; the Context argument is not used.
	 */
	class DataViewAdapter extends BaseAdapter {

		public DataViewAdapter(Context context) {

		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position as an Integer, not the SearchPathsItem.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		class ViewHolder {
			ImageView icon;
			TextView name;
			TextView path;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// Recycled rows reuse their ViewHolder, which avoids repeating findViewById on every
			// bind.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.activity_settingssearchpaths_item, null);
				holder.icon = (ImageView) convertView.findViewById(R.id.ASSPI_icon);
				holder.name = (TextView) convertView.findViewById(R.id.ASSPI_name);
				holder.path = (TextView) convertView.findViewById(R.id.ASSPI_path);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			SearchPathsItem spi = items.get(position);

			File f = new File(spi.getPath());
			String path = f.getPath();
			String name = spi.getName();
			// Display name falls back from the stored name to the last path segment, then to the
			// whole path; for example "/mnt/sdcard/Music" shows "Music".
			if (name == null)
				name = f.getName();
			if (name.length() == 0)
				name = f.getPath();
			Drawable icon = spi.getIcon();
			if (icon != null) {
				holder.icon.setImageDrawable(icon);
			} else {
				holder.icon.setImageResource(R.drawable.icon_default_folder);
			}
			holder.name.setText(name);
			holder.path.setText(path);

			// Even positions get the "second" background and odd ones the "first", which stripes
			// the rows.
			if (position % 2 < 1) {
				convertView.setBackgroundDrawable(getResources().getDrawable(R.drawable.viewsimpleitem_item_background_second));
			} else {
				convertView.setBackgroundDrawable(getResources().getDrawable(R.drawable.viewsimpleitem_item_background_first));
			}

			return convertView;
		}

	}

	/**
	 * Builds a popup for the tapped row whose Remove and Edit actions both act on the captured
	 * position pos.
	 */
	private void showItemOptions(View v, final int pos) {

		final SearchPathsItem spi = items.get(pos);

		final VerticalQuickAction popup_window = new VerticalQuickAction(this);
		popup_window.setTitle(spi.getName());

		VerticalActionItem vai_remove = new VerticalActionItem();
		vai_remove.setIcon(getResources().getDrawable(R.drawable.popup_icon_remove));
		vai_remove.setText(getString(R.string.str093));
		vai_remove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				popup_window.dismiss();

				SCPDialog.Builder dialog = new SCPDialog.Builder(ActivitySettingsSearchPaths.this);
				dialog.setTitle(spi.getName());

				if (spi.getIcon() != null) {
					dialog.setIcon(spi.getIcon());
				} else {
					dialog.setIcon(getResources().getDrawable(R.drawable.icon_default_folder));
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
						// Removes by the position captured when the popup opened, then saves and
						// reloads so the list matches settings.
						items.remove(pos);
						rewriteItems();
						refreshList = new RefreshList();
						refreshList.execute(new Void[] {});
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

				SCPDialog.Builder dialog = new SCPDialog.Builder(ActivitySettingsSearchPaths.this);
				dialog.setTitle(getString(R.string.str176));
				dialog.setMessage(R.string.str177);

				final EditText input_path = new EditText(ActivitySettingsSearchPaths.this);
				input_path.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				input_path.setText(spi.getPath());
				input_path.setBackgroundDrawable(getResources().getDrawable(R.drawable.dialog_inputtext_background));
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
							// A new SearchPathsItem is used rather than setPath so the icon and
							// name resolved for the old path are dropped and worked out again.
							SearchPathsItem spi = new SearchPathsItem(path);
							items.set(pos, spi);
							rewriteItems();
							refreshList = new RefreshList();
							refreshList.execute(new Void[] {});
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

	// ///////// THREADS /////////////////////////////////////////////////////////////////////////////

	protected class RefreshList extends AsyncTask<Void, Void, Integer> {

		public boolean ALIVE;

		/**
		 * Filled off the UI thread and published to items only in onPostExecute, so the adapter
		 * never sees a list that is half built.
		 */
		private ArrayList<SearchPathsItem> loaded;

		@Override
		protected void onPreExecute() {
			ALIVE = true;
			loaded = new ArrayList<ActivitySettingsSearchPaths.SearchPathsItem>();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// A null result leaves loaded empty, so the list shows no rows; the returned 0 is not
			// used by onPostExecute.
			String[] paths = SCPlib.Settings.getSearcPaths(getApplicationContext());

			if (paths != null) {
				for (int i = 0; i < paths.length; i++) {
					SearchPathsItem spi = new SearchPathsItem(paths[i]);
					loaded.add(spi);
				}
			}
			return 0;
		}// doinbackground

		@Override
		protected void onPostExecute(Integer result) {
			ALIVE = false;

			// An open toolbar container is closed; otherwise the bar is shown if it is hidden.
			if (toolsBar != null) {
				if (toolsBar.isConteinerShow()) {
					toolsBar.hideConteiner();
				} else if (!toolsBar.isShowing()) {
					toolsBar.show();
				}
			}

			// The order matters: swap in the new list, attach a new adapter, restore the scroll
			// position, then start the row updaters for the rows now on screen.
			items = loaded;
			dvadapter = new DataViewAdapter(getApplicationContext());
			SCP_SETTINGSSEARCHPATHSACTIVITY_LIST.setAdapter(dvadapter);
			SCP_SETTINGSSEARCHPATHSACTIVITY_LIST.setSelection(TOP_VISIBLE_ITEM);
			runUpdateThreads();
		}// postexecute

	}

}
