/*
 * Shows a grid of include paths stored through SCPlib.Includes and lets the user add, edit, remove
 * and switch each one on or off. A RefreshList task reads the stored entries on a background
 * thread and builds IncludesItem objects. On the main thread it swaps them into the static items
 * list, installs a new DataViewAdapter and restores the saved scroll position. Add, edit and
 * remove write through SCPlib.Includes and then start a fresh RefreshList, while the on/off toggle
 * changes the item in place. When scrolling stops, worker threads check whether each visible path
 * is a file or folder and post a redraw through the shared handler.
 */
package ru.garvivan.pro;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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

public class ActivitySettingsIncludes extends Activity {
	/**
	 * Static and set in onCreate; DataViewAdapter.getView inflates every row through it.
	 */
	private static LayoutInflater inflater;
	GridView SCP_SETTINGSINCLUDESACTIVITY_LIST;
	View SCP_SETTINGSINCLUDESACTIVITY_OPTIONS_BTN_CANCEL;
	/**
	 * Created in onCreate on the main thread, so runnables posted from worker threads run there
	 * and may touch the adapter.
	 */
	private static Handler handler;
	
	/**
	 * The list the adapter reads on every call. Each finished RefreshList replaces it with a new
	 * list, and it is null until the first reload completes.
	 */
	private static ArrayList<IncludesItem> items;

	/**
	 * When true, the scroll listener does not start type-resolving threads; init resets it to
	 * false.
	 */
	private boolean IN_PROGRESS_NOW;
	/**
	 * First visible row saved just before an add, edit or remove. RefreshList.onPostExecute passes
	 * it to setSelection so the grid reopens near the same row.
	 */
	private int TOP_VISIBLE_ITEM;

	private ToolsBar toolsBar;

	private DataViewAdapter dvadapter;

	/**
	 * Most recent reload task; its ALIVE flag is checked before starting another one.
	 */
	private RefreshList refreshList;
	/**
	 * Reassigned for each visible row in runUpdateThreads, so it refers only to the last thread
	 * started.
	 */
	private Thread thUIUpdater;

	private OnScrollListener scrolllistenerUIUpdater = new OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Resolves types only once scrolling has stopped, so threads start for the rows that
			// end up on screen and not for every row passed on the way.
			if (scrollState == SCROLL_STATE_IDLE) {
				if (!IN_PROGRESS_NOW)
					runUpdateThreads();
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}
	};

	private OnItemClickListener listenerItemClick = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
			showItemOptions(view, pos);
		}
	};

	private OnClickListener listenerCancel = new OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	private OnClickListener listenerButtonRefresh = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// A null task means no reload has run yet. ALIVE is true from onPreExecute until
			// onPostExecute, so a second tap during a reload only shows a toast.
			if (refreshList != null)
				if (!refreshList.ALIVE) {
					refreshList = new RefreshList();
					refreshList.execute();
				} else {
					Toast.makeText(getApplicationContext(), "Refresh Task already run", Toast.LENGTH_SHORT).show();
				} else {
				refreshList = new RefreshList();
				refreshList.execute();
			}
		}
	};
	
	private OnClickListener listenerButtonAdd = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Popup with two choices, pick a file or pick a folder; both lead to onActivityResult
			// and then to the add dialog.
			final VerticalQuickAction popup_window = new VerticalQuickAction (ActivitySettingsIncludes.this);
			
			popup_window.setTitle(getString(R.string.str190));
			
			VerticalActionItem vai_addfile = new VerticalActionItem();
			vai_addfile.setText(getString(R.string.str191));
			vai_addfile.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					popup_window.dismiss();
					toolsBar.hideConteiner();
					
					// Both choices use request code 1; onActivityResult ignores the code and reads
					// the chosen path from the "DATA" extra either way.
					Intent intent = new Intent();
					intent.setAction("ru.garvivan.pro.PICK_FILE");
					startActivityForResult(intent, 1);
				}
			});
			
			VerticalActionItem vai_addfolder = new VerticalActionItem();
			vai_addfolder.setText(getString(R.string.str192));
			vai_addfolder.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					popup_window.dismiss();
					toolsBar.hideConteiner();
					
					Intent intent = new Intent();
					intent.setAction("ru.garvivan.pro.PICK_FOLDER");
					startActivityForResult(intent, 1);
				}
			});
			
			popup_window.addActionItem(vai_addfile);
			popup_window.addActionItem(vai_addfolder);
			
			popup_window.show(v);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settingsincludes);

		// The static inflater and handler must be set before init starts the first reload, because
		// the adapter and the worker threads use them.
		inflater = getLayoutInflater();
		handler = new Handler();

		SCP_SETTINGSINCLUDESACTIVITY_OPTIONS_BTN_CANCEL = findViewById(R.id.ASI_options_btn_cancel);
		SCP_SETTINGSINCLUDESACTIVITY_LIST = (GridView) findViewById(R.id.ASI_list);
		init();
	}

	private void init() {
		// The toolbar is built only once per activity instance, so calling init again does not add
		// duplicate buttons.
		if(toolsBar==null) {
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

		IN_PROGRESS_NOW = false;
		TOP_VISIBLE_ITEM = 0;

		SCP_SETTINGSINCLUDESACTIVITY_OPTIONS_BTN_CANCEL.setOnClickListener(listenerCancel);
		SCP_SETTINGSINCLUDESACTIVITY_LIST.setOnScrollListener(scrolllistenerUIUpdater);
		SCP_SETTINGSINCLUDESACTIVITY_LIST.setSelector(R.drawable.viewsimpleitem_list_selector);
		SCP_SETTINGSINCLUDESACTIVITY_LIST.setOnItemClickListener(listenerItemClick);

		// Same guard as the refresh button: start a reload unless one is already running.
		if (refreshList != null)
			if (refreshList.ALIVE) {
				Toast.makeText(getApplicationContext(), "Refresh Task already run", Toast.LENGTH_SHORT).show();
			} else {
				refreshList = new RefreshList();
				refreshList.execute();
			} else {
			refreshList = new RefreshList();
			refreshList.execute();
		}
	}

	/**
	 * Lets the user review or edit the picked path before it is stored.
	 */
	private void showAddDialog(String path) {
		SCPDialog.Builder dialog = new SCPDialog.Builder(this);
		dialog.setTitle(getString(R.string.str190));
		dialog.setMessage(getString(R.string.str193));

		final EditText input_path = new EditText(this);
		input_path.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		input_path.setText(path);
		input_path.setBackgroundDrawable(getResources().getDrawable(R.drawable.dialog_inputtext_background));
		input_path.setTextColor(0xFF737E94);

		dialog.addCustomView(input_path);
		
		dialog.setNegativeButton(R.string.str077, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		dialog.setPositiveButton(R.string.str174, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				String path = input_path.getText().toString();
				// An empty field adds nothing and does not trigger a reload.
				if(path != null && path.length() > 0) {
					// Save the scroll position before storing the path, because the reload that
					// follows replaces the adapter and would otherwise jump back to the top.
					TOP_VISIBLE_ITEM = SCP_SETTINGSINCLUDESACTIVITY_LIST.getFirstVisiblePosition();
					SCPlib.Includes.addInclude(getApplicationContext(), path);
					refreshList = new RefreshList();
					refreshList.execute();
				}
			}
		});

		dialog.create().show();

	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick is ignored silently; a missing intent or a missing "DATA" extra only
		// shows a toast.
		if (resultCode == Activity.RESULT_OK) {
			if (data != null) {
				String path = data.getStringExtra("DATA");
				if (path != null) {
					showAddDialog(path);
				} else
					Toast.makeText(getApplicationContext(), "Returned NULL", Toast.LENGTH_SHORT).show();
			} else
				Toast.makeText(getApplicationContext(), "Returned empty data", Toast.LENGTH_SHORT).show();
		}
	}

	// Resolves the file/folder type of the visible items in background threads
	private void runUpdateThreads() {
		// Posting to the grid delays the work until after the pending layout pass, so the first
		// and last visible positions match the adapter just installed.
		SCP_SETTINGSINCLUDESACTIVITY_LIST.post(new Runnable() {
			@Override
			public void run() {
				final int first_visible_item = SCP_SETTINGSINCLUDESACTIVITY_LIST.getFirstVisiblePosition();
				int last_visible_item = SCP_SETTINGSINCLUDESACTIVITY_LIST.getLastVisiblePosition();
				final ArrayList<IncludesItem> list = items;

				// Before the grid has laid out any rows, the last visible position is -1, so up to
				// six rows are assumed. For example, with 3 items the loop covers rows 0 to 2,
				// with 20 items rows 0 to 5, and with 0 items it does not run.
				if (last_visible_item == -1)
					if (items.size() <= 5)
						last_visible_item = items.size() - 1;
					else
						last_visible_item = 5;

				// Starts one thread per visible row; the bound includes last_visible_item.
				for (int i = first_visible_item; i < last_visible_item + 1; i++) {
					final int ii = i;

					thUIUpdater = new Thread(new Runnable() {
						public void run() {
							boolean NEED_TO_UPDATE = false;
							// Reads from the list captured when the runnable ran, so if a reload
							// replaces items meanwhile, this thread still updates the old list.
							IncludesItem i_item = list.get(ii);

							File f = new File(i_item.getPath());

							// A path that does not exist, or is neither a file nor a directory,
							// keeps its current type and triggers no redraw.
							if (f.exists()) {
								if (f.isFile()) {
									i_item.setType(IncludesItem.TYPE_FILE);
									NEED_TO_UPDATE = true;
								} else if (f.isDirectory()) {
									i_item.setType(IncludesItem.TYPE_FOLDER);
									NEED_TO_UPDATE = true;
								}
							}
							
							if (NEED_TO_UPDATE) {
								list.set(ii, i_item);
								// The redraw is posted through the main-thread handler because
								// adapter changes must happen on the UI thread.
								handler.post(new Runnable() {
									@Override
									public void run() {
										dvadapter.notifyDataSetChanged();
									}
								});
							}
						}
					});
					thUIUpdater.start();
				}
			}
		});
	}

	/**
	 * Builds the popup for the tapped row, with a remove action and an edit action.
	 */
	private void showItemOptions(View v, final int pos) {
		final IncludesItem ii = items.get(pos);
		final VerticalQuickAction popup_window = new VerticalQuickAction(this);

		popup_window.setTitle(ii.getName());

		VerticalActionItem vai_remove = new VerticalActionItem();
		vai_remove.setIcon(getResources().getDrawable(R.drawable.popup_icon_remove));
		vai_remove.setText(getString(R.string.str093));
		vai_remove.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				popup_window.dismiss();

				SCPDialog.Builder dialog = new SCPDialog.Builder(ActivitySettingsIncludes.this);
				dialog.setTitle(ii.getName());
				// Same icon choice as getView: the item's own icon if it has one, otherwise a
				// default by type. Type 0, never set, falls through to the unknown icon.
				if (ii.getIcon() != null)
					dialog.setIcon(ii.getIcon());
				else
					switch (ii.getType()) {
						case IncludesItem.TYPE_FILE:
							dialog.setIcon(getResources().getDrawable(R.drawable.icon_default_file));
							break;
						case IncludesItem.TYPE_FOLDER:
							dialog.setIcon(getResources().getDrawable(R.drawable.icon_default_folder));
							break;
						default:
							dialog.setIcon(getResources().getDrawable(R.drawable.settingsincludes_item_unknown_icon));
							break;
					}
				dialog.setMessage(getString(R.string.str096));
				dialog.setNegativeButton(R.string.str098, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});

				dialog.setPositiveButton(R.string.str097, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						// Scroll position is saved before the stored entry, matched by its path,
						// is removed, so the reload can return to it.
						TOP_VISIBLE_ITEM = SCP_SETTINGSINCLUDESACTIVITY_LIST.getFirstVisiblePosition();
						SCPlib.Includes.removeInclude(getApplicationContext(), ii.getPath());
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
		vai_edit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popup_window.dismiss();

				SCPDialog.Builder dialog = new SCPDialog.Builder(ActivitySettingsIncludes.this);
				dialog.setTitle(getString(R.string.str176));
				dialog.setMessage(getString(R.string.str177));

				final EditText input_path = new EditText(ActivitySettingsIncludes.this);
				input_path.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				input_path.setText(ii.getPath());
				input_path.setBackgroundDrawable(getResources().getDrawable(R.drawable.dialog_inputtext_background));
				input_path.setTextColor(0xFF737E94);

				dialog.addCustomView(input_path);

				dialog.setNegativeButton(R.string.str077, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});

				dialog.setPositiveButton(R.string.str176, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						String path = input_path.getText().toString();
						if (path != null && path.length() > 0) {
							TOP_VISIBLE_ITEM = SCP_SETTINGSINCLUDESACTIVITY_LIST.getFirstVisiblePosition();
							// Passes the current path and the edited text; the reload then
							// rebuilds the row from whatever SCPlib.Includes returns.
							SCPlib.Includes.changeNameInclude(getApplicationContext(), ii.getPath(), path);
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

	public void onBackPressed() {
		// Back first closes the open toolbar container and closes the activity only when none is
		// open.
		if (toolsBar.isConteinerShow()) {
			toolsBar.hideConteiner();
		} else
			finish();
	}

	/**
	 * Reads the static items list directly on every call, so each reload installs a new adapter
	 * and each in-place change calls notifyDataSetChanged.
	 */
	class DataViewAdapter extends BaseAdapter {
		public DataViewAdapter(Context context) {
		}

		public int getCount() {
			return items.size();
		}

		/**
		 * Returns the position itself, not the IncludesItem; the click handlers look items up with
		 * items.get(pos) instead.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates and looks up child views only for new rows; recycled rows reuse the holder
			// stored in their tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.activity_settingsincludes_item, null);
				holder.icon = (ImageView) convertView.findViewById(R.id.ASII_icon);
				holder.name = (TextView) convertView.findViewById(R.id.ASII_name);
				holder.path = (TextView) convertView.findViewById(R.id.ASII_path);
				holder.cb_background = convertView.findViewById(R.id.ASII_checkbox_background);
				holder.cb = (ImageView) convertView.findViewById(R.id.ASII_checkbox);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final IncludesItem ii = items.get(position);
			final File f = new File(ii.getPath());

			final String path = f.getPath();
			String name = ii.getName();

			// Name fallback: a null name uses the last path segment, and an empty one uses the
			// full path. For example, "/sdcard/a.txt" shows "a.txt", while "/" has an empty file
			// name and so shows "/".
			if (name == null)
				name = f.getName();

			if (name.length() == 0)
				name = f.getPath();

			Drawable icon = ii.getIcon();
			// The active state is captured at bind time. The click handler flips it from this
			// snapshot, and notifyDataSetChanged rebinds the row so the next click sees the new
			// value.
			final boolean is_alive = ii.isActive();

			if (icon != null)
				holder.icon.setImageDrawable(icon);
			else
				switch (ii.getType()) {
					case IncludesItem.TYPE_FILE:
						holder.icon.setImageResource(R.drawable.icon_default_file);
						break;
					case IncludesItem.TYPE_FOLDER:
						holder.icon.setImageResource(R.drawable.icon_default_folder);
						break;
					default:
						holder.icon.setImageResource(R.drawable.settingsincludes_item_unknown_icon);
						break;
				}

			holder.name.setText(name);
			holder.path.setText(path);

			holder.cb_background.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (is_alive) {
						// Stores "0" or "1", the values RefreshList later parses as the active
						// flag. No reload follows; only the in-memory item changes and the grid is
						// redrawn.
						SCPlib.Includes.changeChoiseInclude(getApplicationContext(), path, "0");
						ii.setActive(false);
						items.set(position, ii);
						dvadapter.notifyDataSetChanged();
					} else {
						SCPlib.Includes.changeChoiseInclude(getApplicationContext(), path, "1");
						ii.setActive(true);
						items.set(position, ii);
						dvadapter.notifyDataSetChanged();
					}
				}
			});

			if (is_alive) {
				holder.cb.setImageResource(R.drawable.settings_item_type1_checked);
			} else
				holder.cb.setImageResource(R.drawable.settings_item_type1_unchecked);

			// Even positions get the "second" background and odd ones the "first", so row 0 uses
			// second, row 1 first, and so on.
			if (position % 2 < 1)
				convertView.setBackgroundDrawable(getResources().getDrawable(R.drawable.viewsimpleitem_item_background_second));
			else
				convertView.setBackgroundDrawable(getResources().getDrawable(R.drawable.viewsimpleitem_item_background_first));
			return convertView;
		}

		class ViewHolder {
			ImageView icon;
			TextView name;
			TextView path;
			View cb_background;
			ImageView cb;
		}
	}

	/**
	 * Reloads every stored include: reads and file checks run on the background thread, and the
	 * list and adapter are swapped on the main thread.
	 */
	protected class RefreshList extends AsyncTask<Void, Void, Integer> {
		public boolean ALIVE;
		private ArrayList<IncludesItem> loaded;

		/**
		 * Each entry holds the path in item[0] and the active flag in item[1]. A flag that is not
		 * a number leaves the item inactive, the constructor default, and only prints the stack
		 * trace. A null result gives an empty grid.
		 */
		protected Integer doInBackground(Void... params) {
			ArrayList<String[]> includes = SCPlib.Includes.getIncludes(getApplicationContext());
			if (includes != null) {
				String[] item;
				IncludesItem ii;
				for (int i = 0; i < includes.size(); i++) {
					item = includes.get(i);
					ii = new IncludesItem(item[0]);
					File f = new File(ii.getPath());
					// The type comes from the file system here as well; a missing path keeps type
					// 0 until runUpdateThreads finds it.
					ii.setName(f.getName());
					if (f.isFile())
						ii.setType(IncludesItem.TYPE_FILE);
					else if (f.isDirectory()) {
						ii.setType(IncludesItem.TYPE_FOLDER);
					}
					try {
						if (Integer.valueOf(item[1]) == 1) {
							ii.setActive(true);
						} else
							ii.setActive(false);
					} catch (Exception e) {
						e.printStackTrace();
					}
					loaded.add(ii);
				}
			}
			return 0;
		}

		protected void onPreExecute() {
			ALIVE = true;
			// Runs on the main thread before doInBackground, giving each run its own new list and
			// marking the task busy.
			loaded = new ArrayList<IncludesItem>();
		}

		protected void onPostExecute(Integer result) {
			ALIVE = false;
			// An open toolbar container is closed; otherwise the toolbar is shown if it is hidden.
			if (toolsBar != null)
				if (toolsBar.isConteinerShow())
					toolsBar.hideConteiner();
				else if (!toolsBar.isShowing())
					toolsBar.show();

			// The loaded list replaces items only here, on the main thread, and a new adapter is
			// installed before restoring the saved position.
			items = loaded;
			dvadapter = new DataViewAdapter(getApplicationContext());
			SCP_SETTINGSINCLUDESACTIVITY_LIST.setAdapter(dvadapter);
			SCP_SETTINGSINCLUDESACTIVITY_LIST.setSelection(TOP_VISIBLE_ITEM);

			runUpdateThreads();
		}
	}

	/**
	 * Type codes are 1 for a file and 2 for a folder; TYPE stays 0 until one of them is set, and
	 * getView and the remove dialog then show the unknown icon.
	 */
	public class IncludesItem {
		private static final int TYPE_FILE = 1;
		private static final int TYPE_FOLDER = 2;
		private int TYPE;
		private boolean IS_ACTIVE;
		private String PATH;
		private String NAME;
		private Drawable ICON;

		public IncludesItem(String path) {
			PATH = path;
			IS_ACTIVE = false;
		}

		public void setType(int value) {
			TYPE = value;
		}

		public int getType() {
			return TYPE;
		}

		public boolean isFile() {
			return TYPE == IncludesItem.TYPE_FILE;
		}

		public boolean isFolder() {
			return TYPE == IncludesItem.TYPE_FOLDER;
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

		public void setActive(boolean value) {
			IS_ACTIVE = value;
		}

		public boolean isActive() {
			return IS_ACTIVE;
		}
	}
}
