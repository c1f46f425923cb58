/*
 * Shows a list of folder groups (FolderByName entries) read from one of two database helpers. It
 * shows totals for the whole list and lets the user sort, multi-select, remove entries, or add
 * folders to includes or exceptions. Static fields name the tables, database type, title and sort
 * column; RefreshList reads them and replaces the static items list on the main thread. It then
 * rebuilds DataViewAdapter and starts updateInfo for the header totals and runUpdateThreads for
 * default icons. Every change goes through OperationExecutor, which writes in the background and
 * then starts a new RefreshList, so the screen always redraws from a fresh read.
 */
package ru.garvivan.pro;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import ru.garvivan.pro.lib.DBUtil;
import ru.garvivan.pro.lib.FolderByName;
import ru.garvivan.pro.lib.SCPDialog;
import ru.garvivan.pro.lib.SCPlib;
import ru.garvivan.pro.lib.GarviVanItemInfo;
import ru.garvivan.pro.lib.SelectionManager;
import ru.garvivan.pro.lib.SelectionManagerBarItem;
import ru.garvivan.pro.lib.ToolsBar;
import ru.garvivan.pro.lib.ToolsBarItem;
import ru.garvivan.pro.lib.VerticalActionItem;
import ru.garvivan.pro.lib.VerticalQuickAction;
import ru.garvivan.pro.scwatcher.SCWDBUtilMainTrash;

/**
 * The layout is bound in onCreate and the list is wired in init. Dialogs, popups and toolbar
 * listeners send actions to the two AsyncTask inner classes.
 */
public class ActivityViewGroupedItem extends Activity {

	TextView SCP_VIEWGROUPEDITEMACTIVITY_SUBTITLE_TEXT;
	TextView SCP_VIEWGROUPEDITEMACTIVITY_TITLE_TEXT;
	ImageView SCP_VIEWGROUPEDITEMACTIVITY_TITLE_ICON;
	GridView SCP_VIEWGROUPEDITEMACTIVITY_LIST;
	
	/**
	 * Each count/text pair in the info panel holds a number and a word chosen for that number;
	 * updateInfo fills both on the main thread.
	 */
	TextView SCP_VIEWGROUPEDITEMACTIVITY_INFO_FOLDERS_COUNT;
	TextView SCP_VIEWGROUPEDITEMACTIVITY_INFO_FOLDERS_TEXT;
	TextView SCP_VIEWGROUPEDITEMACTIVITY_INFO_SUBFILES_COUNT;
	TextView SCP_VIEWGROUPEDITEMACTIVITY_INFO_SUBFILES_TEXT;
	TextView SCP_VIEWGROUPEDITEMACTIVITY_INFO_SUBFOLDERS_COUNT;
	TextView SCP_VIEWGROUPEDITEMACTIVITY_INFO_SUBFOLDERS_TEXT;
	TextView SCP_VIEWGROUPEDITEMACTIVITY_INFO_SIZE_COUNT;
	TextView SCP_VIEWGROUPEDITEMACTIVITY_INFO_SIZE_TEXT;
	
	/**
	 * Covers the content while RefreshList or OperationExecutor runs; each task's onPostExecute
	 * sets it back to INVISIBLE.
	 */
	View vWaitView;
	
	/**
	 * Read only in init; a null value leaves the layout's default in place. ICON is also the icon
	 * for the bulk confirmation dialogs.
	 */
	public static String TITLE;
	public static String SUBTITLE;
	public static Drawable ICON;
	/**
	 * Static, but each onCreate replaces both. The Handler is created on the main thread, so work
	 * posted through it from background threads runs there.
	 */
	private static LayoutInflater inflater;
	private static Handler handler;
	
	/**
	 * The most recent load task; init and the refresh button check its ALIVE flag.
	 */
	private RefreshList refreshList;
	/**
	 * Set true only when a row opens the child screen, so onResume reloads on return. RefreshList
	 * resets it to false when it finishes.
	 */
	private boolean CAN_UPDATE;
	
	private ToolsBar toolsBar;
	private SelectionManager selectionManager;
	
	/**
	 * Controls the checkbox column in getView and whether row clicks toggle selection or open
	 * items and popups.
	 */
	private boolean SELECTION_MODE;
	
	/**
	 * Scroll position saved by OperationExecutor before it changes the data; RefreshList restores
	 * it with setSelection after rebuilding the adapter.
	 */
	private int TOP_VISIBLE_ITEM;
	
	/**
	 * Nothing in this class assigns these two names or DB_TYPE, so they must hold values before
	 * the activity is created. TABLE_NAME holds the group rows and SUBTABLE_NAME holds the files
	 * and folders inside each group; removal matches rows by their "ID" column.
	 */
	public static String TABLE_NAME;
	public static String SUBTABLE_NAME;
	
	/**
	 * Chooses between DBUtil and SCWDBUtilMainTrash in every switch. Any other value skips loading
	 * and removing entirely, and RefreshList then keeps the current items.
	 */
	public static int DB_TYPE;
	public static final int DB_TYPE_SC = 0x0;
	public static final int DB_TYPE_MAINTRASH = 0x1;
	
	/**
	 * Holds only the latest icon-filling thread; each call to runUpdateThreads starts a new one
	 * without waiting for the previous one.
	 */
	private Thread thUIUpdater;
	
	/**
	 * Static and replaced as a whole by RefreshList.onPostExecute. Click handlers index it by
	 * adapter position, so a position is only meaningful for the list the current adapter was
	 * built on.
	 */
	public static ArrayList<FolderByName> items;
	private boolean IN_PROGRESS_NOW;
	
	private DataViewAdapter dvadapter;
	
	/**
	 * Column name passed to the loaders. Because it is static, the choice survives into later
	 * instances; init sets "NAME" only while it is still null.
	 */
	public static String COLUMN_SORT;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_viewgroupeditem);
		
		// Cleared before the first onResume so that it does not start a second load alongside the
		// one init starts.
		CAN_UPDATE = false;
		// Both are set before init, because init starts RefreshList, whose follow-up work (getView
		// inflation and updateInfo posts) relies on them.
		inflater = getLayoutInflater();
		handler = new Handler();
		
		SCP_VIEWGROUPEDITEMACTIVITY_TITLE_ICON = (ImageView) findViewById(R.id.AVGI_title_icon);
		SCP_VIEWGROUPEDITEMACTIVITY_TITLE_TEXT = (TextView) findViewById(R.id.AVGI_title_text);
		SCP_VIEWGROUPEDITEMACTIVITY_SUBTITLE_TEXT = (TextView) findViewById(R.id.AVGI_subtitle_text);
		SCP_VIEWGROUPEDITEMACTIVITY_LIST = (GridView) findViewById(R.id.AVGI_list);
		SCP_VIEWGROUPEDITEMACTIVITY_INFO_FOLDERS_COUNT = (TextView) findViewById(R.id.AVGI_info_folders_count);
		SCP_VIEWGROUPEDITEMACTIVITY_INFO_FOLDERS_TEXT = (TextView) findViewById(R.id.AVGI_info_folders_text);
		SCP_VIEWGROUPEDITEMACTIVITY_INFO_SUBFILES_COUNT = (TextView) findViewById(R.id.AVGI_info_subfiles_count);
		SCP_VIEWGROUPEDITEMACTIVITY_INFO_SUBFILES_TEXT = (TextView) findViewById(R.id.AVGI_info_subfiles_text);
		SCP_VIEWGROUPEDITEMACTIVITY_INFO_SUBFOLDERS_COUNT = (TextView) findViewById(R.id.AVGI_info_subfolders_count);
		SCP_VIEWGROUPEDITEMACTIVITY_INFO_SUBFOLDERS_TEXT = (TextView) findViewById(R.id.AVGI_info_subfolders_text);
		SCP_VIEWGROUPEDITEMACTIVITY_INFO_SIZE_COUNT = (TextView) findViewById(R.id.AVGI_info_size_count);
		SCP_VIEWGROUPEDITEMACTIVITY_INFO_SIZE_TEXT = (TextView) findViewById(R.id.AVGI_info_size_text);
		vWaitView = findViewById(R.id.AVGI_content_wait);
		
		init();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Reloads only after returning from the child screen opened by a row click. An ordinary
		// resume keeps the list already shown.
		if(CAN_UPDATE) {
			refreshList = new RefreshList();
			refreshList.execute();
		}
	}
		
	private void init() {
		// Panel buttons
		if(toolsBar == null) {
			toolsBar = new ToolsBar(ActivityViewGroupedItem.this);
			
			ToolsBarItem tbi_sort = new ToolsBarItem();
			tbi_sort.seticon(getResources().getDrawable(R.drawable.toolsbar_btn_sort));
			tbi_sort.settext(R.string.str015);
			tbi_sort.setOnClickListener(listenerButtonSort);
			
			ToolsBarItem tbi_selection = new ToolsBarItem();
			tbi_selection.seticon(getResources().getDrawable(R.drawable.toolsbar_btn_selection));
			tbi_selection.settext(R.string.str016);
			tbi_selection.setOnClickListener(listenerButtonSelection);
			
			ToolsBarItem tbi_refresh = new ToolsBarItem();
			tbi_refresh.seticon(getResources().getDrawable(R.drawable.toolsbar_btn_refresh));
			tbi_refresh.settext(R.string.str014);
			tbi_refresh.setOnClickListener(listenerButtonRefresh);
			
			// Items appear on the bar in the order they are added: sort, selection, refresh.
			toolsBar.addItem(tbi_sort);
			toolsBar.addItem(tbi_selection);
			toolsBar.addItem(tbi_refresh);
		}
		
		if(selectionManager == null) {
			selectionManager = new SelectionManager(ActivityViewGroupedItem.this);
			
			SelectionManagerBarItem smbi_selectall = new SelectionManagerBarItem();
			smbi_selectall.seticon(getResources().getDrawable(R.drawable.selman_btn_selall));
			smbi_selectall.settext(R.string.str017);
			smbi_selectall.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Adds every loaded group, then redraws so every row shows a checked box. The
					// pop-up container is closed first.
					for(int i = 0; i < items.size(); i++) {
						selectionManager.addItem(items.get(i));
					}
					selectionManager.hideConteiner();
					dvadapter.notifyDataSetChanged();
				}
			});
			
			SelectionManagerBarItem smbi_unselectall = new SelectionManagerBarItem();
			smbi_unselectall.seticon(getResources().getDrawable(R.drawable.selman_btn_unselall));
			smbi_unselectall.settext(R.string.str019);
			smbi_unselectall.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					selectionManager.removeAllItems();
					selectionManager.hideConteiner();
					dvadapter.notifyDataSetChanged();
				}
			});
			
			SelectionManagerBarItem smbi_remove = new SelectionManagerBarItem();
			smbi_remove.seticon(getResources().getDrawable(R.drawable.selman_btn_remove));
			smbi_remove.settext(R.string.str108);
			smbi_remove.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each bulk action reads the current selection. When nothing is selected it
					// shows a toast and opens no dialog.
					final ArrayList<FolderByName> list = selectionManager.getSelectedGroupedItems();
					if(list.size() != 0) {
						SCPDialog.Builder dialog = new SCPDialog.Builder(ActivityViewGroupedItem.this);
						dialog.setTitle(getString(R.string.str108));
						if(ICON != null) dialog.setIcon(ICON);
						dialog.setMessage(getString(R.string.str109));
						dialog.setNegativeButton(R.string.str098, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						});
						dialog.setPositiveButton(R.string.str097, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
								// Runs only after the user confirms. OperationExecutor copies the
								// list, removes the entries in the background and then reloads.
								OperationExecutor oe = new OperationExecutor();
								oe.setCurrentAction(OperationExecutor.ACTION_REMOVE_LIST);
								oe.setItemsList(list);
								oe.execute();
							}
						});
						dialog.create().show();
					} else {
						Toast.makeText(getApplicationContext(), getString(R.string.str093), Toast.LENGTH_SHORT).show();
					}
				}
			});
			
			SelectionManagerBarItem smbi_addtoinc = new SelectionManagerBarItem();
			smbi_addtoinc.seticon(getResources().getDrawable(R.drawable.selman_btn_addtoincludes));
			smbi_addtoinc.settext(R.string.str110);
			smbi_addtoinc.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					final ArrayList<FolderByName> list = selectionManager.getSelectedGroupedItems();
					if(list.size() != 0) {
						SCPDialog.Builder dialog = new SCPDialog.Builder(ActivityViewGroupedItem.this);
						dialog.setTitle(getString(R.string.str110));
						if(ICON != null) dialog.setIcon(ICON);
						dialog.setMessage(getString(R.string.str111));
						dialog.setNegativeButton(R.string.str098, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						});
						dialog.setPositiveButton(R.string.str097, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
								OperationExecutor oe = new OperationExecutor();
								oe.setCurrentAction(OperationExecutor.ACTION_ADDTOINCLUDES_LIST);
								oe.setItemsList(list);
								oe.execute();
							}
						});
						dialog.create().show();
					} else {
						Toast.makeText(getApplicationContext(), getString(R.string.str093), Toast.LENGTH_SHORT).show();
					}
				}
			});
			
			SelectionManagerBarItem smbi_addtoexc = new SelectionManagerBarItem();
			smbi_addtoexc.seticon(getResources().getDrawable(R.drawable.selman_btn_addtoexception));
			smbi_addtoexc.settext(R.string.str112);
			smbi_addtoexc.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					final ArrayList<FolderByName> list = selectionManager.getSelectedGroupedItems();
					if(list.size() != 0) {
						SCPDialog.Builder dialog = new SCPDialog.Builder(ActivityViewGroupedItem.this);
						dialog.setTitle(getString(R.string.str112));
						if(ICON != null) dialog.setIcon(ICON);
						dialog.setMessage(getString(R.string.str113));
						dialog.setNegativeButton(R.string.str098, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						});
						dialog.setPositiveButton(R.string.str097, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
								OperationExecutor oe = new OperationExecutor();
								oe.setCurrentAction(OperationExecutor.ACTION_ADDTOEXCEPTION_LIST);
								oe.setItemsList(list);
								oe.execute();
							}
						});
						dialog.create().show();
					} else {
						Toast.makeText(getApplicationContext(), getString(R.string.str093), Toast.LENGTH_SHORT).show();
					}
				}
			});
			
			SelectionManagerBarItem smbi_cancel = new SelectionManagerBarItem();
			smbi_cancel.seticon(getResources().getDrawable(R.drawable.selman_btn_cancel));
			smbi_cancel.settext(R.string.str037);
			smbi_cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					changeSelectionMode();
				}
			});
			
			// Bar order is unselect all, select all, remove, add to includes, add to exceptions,
			// cancel; cancel leaves selection mode through changeSelectionMode.
			selectionManager.addBarItem(smbi_unselectall);
			selectionManager.addBarItem(smbi_selectall);
			selectionManager.addBarItem(smbi_remove);
			selectionManager.addBarItem(smbi_addtoinc);
			selectionManager.addBarItem(smbi_addtoexc);
			selectionManager.addBarItem(smbi_cancel);
		}
		
		// Each header field is set only when its static value was supplied.
		if(ICON != null) {
			SCP_VIEWGROUPEDITEMACTIVITY_TITLE_ICON.setImageDrawable(ICON);
		}
		if(TITLE != null) {
			SCP_VIEWGROUPEDITEMACTIVITY_TITLE_TEXT.setText(TITLE);
		}
		if(SUBTITLE != null) {
			SCP_VIEWGROUPEDITEMACTIVITY_SUBTITLE_TEXT.setText(SUBTITLE);
		}
		
		// The sort popup compares COLUMN_SORT with equals, so it must not be null by the time that
		// popup opens.
		if(COLUMN_SORT == null) {
			COLUMN_SORT = "NAME";
		}
		
		// Starts every instance outside selection mode, scrolled to the top.
		IN_PROGRESS_NOW = false;
		SELECTION_MODE = false;
		TOP_VISIBLE_ITEM = 0;
		
		// The scroll listener fills in icons for the newly visible rows each time scrolling stops.
		SCP_VIEWGROUPEDITEMACTIVITY_LIST.setOnScrollListener(scrolllistenerUIUpdater);
		SCP_VIEWGROUPEDITEMACTIVITY_LIST.setSelector(R.drawable.viewsimpleitem_list_selector);
		SCP_VIEWGROUPEDITEMACTIVITY_LIST.setOnItemClickListener(listenerItemClick);
		SCP_VIEWGROUPEDITEMACTIVITY_LIST.setOnItemLongClickListener(listenerItemLongClick);
		
		// Starts a load unless the previous task is still flagged ALIVE. In onCreate, refreshList
		// is still null, so a load always starts.
		if(refreshList != null && refreshList.ALIVE) {
			Toast.makeText(getApplicationContext(), "Refresh Task already run", Toast.LENGTH_SHORT).show();
		} else {
			refreshList = new RefreshList();
			refreshList.execute();
		}
	}
	
	/**
	 * Computes totals on a worker thread and posts only the finished numbers to the UI. Example:
	 * group A has files of 10, 20 and 30 bytes and 1 subfolder, and group B has no files and 2
	 * subfolders; the result is folders 2, subfiles 3, subfolders 3, size 60.
	 */
	private void updateInfo() {
		Thread thUpdate = new Thread(new Runnable() {
			@Override
			public void run() {
				int folders_count = 0;
				int subfiles_count = 0;
				int subfolders_count = 0;
				long size = 0;
				
				// Each group adds one folder, one per included file, and the size of every
				// included file. Included folders add only to the count, not to the size.
				for(int i = 0; i < items.size(); i++) {
					FolderByName fbn = items.get(i);
					ArrayList<GarviVanItemInfo> files = fbn.getIncludesFiles();
					ArrayList<GarviVanItemInfo> folders = fbn.getIncludesFolders();
					
					for(int j = 0; j < files.size(); j++) {
						subfiles_count++;
						size += files.get(j).getSize();
					}
					
					subfolders_count += folders.size();
					
					folders_count++;
				}
				
				// Copied into final locals so that the posted Runnable can capture them.
				final int count_folders = folders_count;
				final int count_subfiles = subfiles_count;
				final int count_subfolders = subfolders_count;
				final long total_size = size;
				
				handler.post(new Runnable() {
					@Override
					public void run() {
						SCP_VIEWGROUPEDITEMACTIVITY_INFO_FOLDERS_COUNT.setText(Integer.toString(count_folders));
						// Picks one of three strings by count: 1 gives str025, 2 to 4 give str026,
						// and 0 or 5 and above give str027. The test is on the whole number, so 21
						// and 22 also take str027.
						if(count_folders == 0) SCP_VIEWGROUPEDITEMACTIVITY_INFO_FOLDERS_TEXT.setText(getString(R.string.str027));
						else if(count_folders == 1) SCP_VIEWGROUPEDITEMACTIVITY_INFO_FOLDERS_TEXT.setText(getString(R.string.str025));
						else if(count_folders < 5) SCP_VIEWGROUPEDITEMACTIVITY_INFO_FOLDERS_TEXT.setText(getString(R.string.str026));
						else SCP_VIEWGROUPEDITEMACTIVITY_INFO_FOLDERS_TEXT.setText(getString(R.string.str027));
						
						SCP_VIEWGROUPEDITEMACTIVITY_INFO_SUBFILES_COUNT.setText(Integer.toString(count_subfiles));
						if(count_subfiles == 0) SCP_VIEWGROUPEDITEMACTIVITY_INFO_SUBFILES_TEXT.setText(getString(R.string.str024));
						else if(count_subfiles == 1) SCP_VIEWGROUPEDITEMACTIVITY_INFO_SUBFILES_TEXT.setText(getString(R.string.str022));
						else if(count_subfiles < 5) SCP_VIEWGROUPEDITEMACTIVITY_INFO_SUBFILES_TEXT.setText(getString(R.string.str023));
						else SCP_VIEWGROUPEDITEMACTIVITY_INFO_SUBFILES_TEXT.setText(getString(R.string.str024));
						
						SCP_VIEWGROUPEDITEMACTIVITY_INFO_SUBFOLDERS_COUNT.setText(Integer.toString(count_subfolders));
						if(count_subfolders == 0) SCP_VIEWGROUPEDITEMACTIVITY_INFO_SUBFOLDERS_TEXT.setText(getString(R.string.str116));
						else if(count_subfolders == 1) SCP_VIEWGROUPEDITEMACTIVITY_INFO_SUBFOLDERS_TEXT.setText(getString(R.string.str114));
						else if(count_subfolders < 5) SCP_VIEWGROUPEDITEMACTIVITY_INFO_SUBFOLDERS_TEXT.setText(getString(R.string.str115));
						else SCP_VIEWGROUPEDITEMACTIVITY_INFO_SUBFOLDERS_TEXT.setText(getString(R.string.str116));
						
						// The size string is split at the first space into number and unit, and
						// both parts are used, so it needs one space. A null result becomes "0 b",
						// which gives "0" and "b".
						String size_str = SCPlib.getSizeString(total_size);
						if(size_str == null) size_str = "0 b";
						String[] size_str_array = size_str.split(" ");
						
						SCP_VIEWGROUPEDITEMACTIVITY_INFO_SIZE_COUNT.setText(size_str_array[0]);
						SCP_VIEWGROUPEDITEMACTIVITY_INFO_SIZE_TEXT.setText(size_str_array[1]);
					}
				});
			}
		});
		thUpdate.start();
	}

	/**
	 * Fills in a default icon for visible folder rows that have no stored icon bytes, saves each
	 * change to TABLE_NAME through DBUtil whatever DB_TYPE is, and redraws the list.
	 */
	private void runUpdateThreads() {
		// Posted to the GridView so that the visible range is read on the main thread after the
		// newly set adapter has had a chance to lay out.
		SCP_VIEWGROUPEDITEMACTIVITY_LIST.post(new Runnable() {
			@Override
			public void run() {
				final int first = SCP_VIEWGROUPEDITEMACTIVITY_LIST.getFirstVisiblePosition();
				
				int _end = SCP_VIEWGROUPEDITEMACTIVITY_LIST.getLastVisiblePosition();
				// -1 means no rows are laid out yet. The range then falls back to the first rows:
				// 3 items give end 2, and 40 items give end 5, so six rows (0 to 5). An empty list
				// gives end -1 and the loop does nothing.
				if(_end == -1) {
					if(items.size() <= 5) _end = items.size() - 1;
					else _end = 5;
				}
				final int end = _end;
				// Holds the list as it is now. If a later load replaces items, this thread still
				// walks and updates the old list.
				final ArrayList<FolderByName> list = items;
				
				thUIUpdater = new Thread(new Runnable() {
					@Override
					public void run() {
						// The end index is inclusive, hence end + 1.
						for(int i = first; i < end + 1; i++) {
							boolean NEED_TO_UPDATE = false;
							FolderByName fbn = list.get(i);
							GarviVanItemInfo sii = fbn.getFolder();
							
							// Only folders without icon bytes are changed. An empty group gets the
							// plain folder drawable, and one with files or subfolders gets the
							// full-folder drawable.
							if(sii.getIconBytes() == null && sii.isFolder()) {
								if(fbn.getIncludesFiles().size() == 0 && fbn.getIncludesFolders().size() == 0) {
									sii.setIcon(getResources().getDrawable(R.drawable.icon_default_folder));
									NEED_TO_UPDATE = true;
								} else {
									sii.setIcon(getResources().getDrawable(R.drawable.icon_default_folder_full));
									NEED_TO_UPDATE = true;
								}
							}
							
							// The icon is written back into the list slot and the database row, so
							// the next load returns it and this branch is skipped.
							if(NEED_TO_UPDATE) {
								DBUtil db_util = new DBUtil(getApplicationContext());
								fbn.setFolder(sii);
								list.set(i, fbn);
								db_util.updateItem(TABLE_NAME, "ID", sii);
								db_util.close();
								
								// The adapter is notified through the main-thread handler once for
								// each changed row.
								handler.post(new Runnable() {
									@Override
									public void run() {
										dvadapter.notifyDataSetChanged();
									}
								});
							}
						}
					}
				});
				thUIUpdater.start();
			}
		});
	}
	
	/**
	 * Builds a popup for one group with three actions. Each action confirms through a dialog and
	 * passes this single group to OperationExecutor.
	 */
	private void showItemOptions(View v, int pos) {
		final FolderByName fbn = items.get(pos);
		final GarviVanItemInfo owner = fbn.getFolder();
		
		final VerticalQuickAction popup_window = new VerticalQuickAction(ActivityViewGroupedItem.this);
		popup_window.setTitle(owner.getName());
		
		VerticalActionItem vai_remove = new VerticalActionItem();
		vai_remove.setIcon(getResources().getDrawable(R.drawable.popup_icon_remove));
		vai_remove.setText(getString(R.string.str093));
		vai_remove.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popup_window.dismiss();
				SCPDialog.Builder dialog = new SCPDialog.Builder(ActivityViewGroupedItem.this);
				dialog.setTitle(owner.getName());
				// Uses the stored icon bitmap if there is one; otherwise it chooses the empty or
				// full folder drawable by the same count test as runUpdateThreads.
				if(owner.getIconBitmap() != null) dialog.setIcon(owner.getIconBitmap());
				else {
					if(fbn.getIncludesFilesCount() + fbn.getIncludesFoldersCount() == 0) dialog.setIcon(getResources().getDrawable(R.drawable.icon_default_folder));
					else dialog.setIcon(getResources().getDrawable(R.drawable.icon_default_folder_full));
				}
				dialog.setMessage(getString(R.string.str096));
				dialog.setNegativeButton(R.string.str098, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
				dialog.setPositiveButton(R.string.str097, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						// Single-item actions use setItem instead of setItemsList; doInBackground
						// reads ITEM only for the three non-list actions.
						OperationExecutor oe = new OperationExecutor();
						oe.setCurrentAction(OperationExecutor.ACTION_REMOVE);
						oe.setItem(fbn);
						oe.execute();
					}
				});
				dialog.create().show();
			}
		});
		
		VerticalActionItem vai_addtoinc = new VerticalActionItem();
		vai_addtoinc.setIcon(getResources().getDrawable(R.drawable.popup_icon_addtoincludes));
		vai_addtoinc.setText(getString(R.string.str094));
		vai_addtoinc.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popup_window.dismiss();
				SCPDialog.Builder dialog = new SCPDialog.Builder(ActivityViewGroupedItem.this);
				dialog.setTitle(owner.getName());
				if(owner.getIconBitmap() != null) dialog.setIcon(owner.getIconBitmap());
				else {
					if(fbn.getIncludesFilesCount() + fbn.getIncludesFoldersCount() == 0) dialog.setIcon(getResources().getDrawable(R.drawable.icon_default_folder));
					else dialog.setIcon(getResources().getDrawable(R.drawable.icon_default_folder_full));
				}
				dialog.setMessage(getString(R.string.str099));
				dialog.setNegativeButton(R.string.str098, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
				dialog.setPositiveButton(R.string.str097, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						OperationExecutor oe = new OperationExecutor();
						oe.setCurrentAction(OperationExecutor.ACTION_ADDTOINCLUDES);
						oe.setItem(fbn);
						oe.execute();
					}
				});
				dialog.create().show();
			}
		});
		
		VerticalActionItem vai_addtoexc = new VerticalActionItem();
		vai_addtoexc.setIcon(getResources().getDrawable(R.drawable.popup_icon_addtoexceptions));
		vai_addtoexc.setText(getString(R.string.str095));
		vai_addtoexc.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popup_window.dismiss();
				SCPDialog.Builder dialog = new SCPDialog.Builder(ActivityViewGroupedItem.this);
				dialog.setTitle(owner.getName());
				if(owner.getIconBitmap() != null) dialog.setIcon(owner.getIconBitmap());
				else {
					if(fbn.getIncludesFilesCount() + fbn.getIncludesFoldersCount() == 0) dialog.setIcon(getResources().getDrawable(R.drawable.icon_default_folder));
					else dialog.setIcon(getResources().getDrawable(R.drawable.icon_default_folder_full));
				}
				dialog.setMessage(getString(R.string.str100));
				dialog.setNegativeButton(R.string.str098, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
				dialog.setPositiveButton(R.string.str097, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						OperationExecutor oe = new OperationExecutor();
						oe.setCurrentAction(OperationExecutor.ACTION_ADDTOEXCEPTION);
						oe.setItem(fbn);
						oe.execute();
					}
				});
				dialog.create().show();
			}
		});
		
		// Remove, add to includes and add to exceptions, with separators between them; the popup
		// is anchored to the long-pressed row.
		popup_window.addActionItem(vai_remove);
		popup_window.addSeparator();
		popup_window.addActionItem(vai_addtoinc);
		popup_window.addSeparator();
		popup_window.addActionItem(vai_addtoexc);
		popup_window.show(v);
	}
	
	/**
	 * Toggles between the selection bar and the tools bar, then redraws so the checkboxes appear
	 * or disappear.
	 */
	private void changeSelectionMode() {
		if(SELECTION_MODE) {
			SELECTION_MODE = false;
			// Leaving selection mode clears the selection, so entering it again starts with
			// nothing checked.
			selectionManager.removeAllItems();
			selectionManager.hide();
			toolsBar.show();
			dvadapter.notifyDataSetChanged();
		} else {
			SELECTION_MODE = true;
			selectionManager.show();
			toolsBar.hide();
			dvadapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back first leaves selection mode, then closes an open tools container, and only then
		// finishes the activity.
		if(SELECTION_MODE) {
			changeSelectionMode();
		} else if(toolsBar.isConteinerShow()) {
			toolsBar.hideConteiner();
		} else {
			ActivityViewGroupedItem.this.finish();
		}
	}
	
	/**
	 * Renders items on demand. It is rebuilt after every load, so getCount always reflects the
	 * list that load produced.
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
			// Returns the position rather than the group; handlers fetch the group from items
			// themselves.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows keep their ViewHolder in the tag, so each child view is looked up only
			// once.
			if(convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.activity_viewgroupeditem_item, null);
				holder.checkbox = (ImageView) convertView.findViewById(R.id.AVGII_checkbox);
				holder.icon = (ImageView) convertView.findViewById(R.id.AVGII_icon);
				holder.name = (TextView) convertView.findViewById(R.id.AVGII_name);
				holder.subfiles_count = (TextView) convertView.findViewById(R.id.AVGII_subfiles_count);
				holder.subfiles_text = (TextView) convertView.findViewById(R.id.AVGII_subfiles_text);
				holder.subfolders_count = (TextView) convertView.findViewById(R.id.AVGII_subfolders_count);
				holder.subfolders_text = (TextView) convertView.findViewById(R.id.AVGII_subfolders_text);
				holder.path = (TextView) convertView.findViewById(R.id.AVGII_path);
				holder.size_count = (TextView) convertView.findViewById(R.id.AVGII_size);
				holder.size_text = (TextView) convertView.findViewById(R.id.AVGII_size_text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			final FolderByName fbn = items.get(position);
			final GarviVanItemInfo sii = fbn.getFolder();
			int count_files = fbn.getIncludesFilesCount();
			int count_folders = fbn.getIncludesFoldersCount();
			
			final Bitmap item_icon = sii.getIconBitmap();
			final String item_name = sii.getName();
			final String item_path = sii.getPath();
			
			final long item_size = sii.getSize();
			String str_size = SCPlib.getSizeString(item_size);
			if(str_size == null) str_size = "0 b";
			final String[] str_size_array = str_size.split(" ");
			
			// Only folder entries get their fields set. A row for any other entry keeps whatever
			// text the recycled view last showed.
			if(sii.isFolder()) {
				if(item_icon != null) holder.icon.setImageBitmap(item_icon);
				else holder.icon.setImageDrawable(getResources().getDrawable(R.drawable.icon_default_folder));
				if(item_name != null) holder.name.setText(item_name);
				if(item_path != null) holder.path.setText(item_path);
				
				holder.subfiles_count.setText(Integer.toString(count_files));
				// Same three-way word choice as updateInfo: 1, 2 to 4, otherwise the third form.
				if(count_files == 0) holder.subfiles_text.setText(getString(R.string.str024));
				else if(count_files == 1) holder.subfiles_text.setText(getString(R.string.str022));
				else if(count_files < 5) holder.subfiles_text.setText(getString(R.string.str023));
				else holder.subfiles_text.setText(getString(R.string.str024));
				
				holder.subfolders_count.setText(Integer.toString(count_folders));
				if(count_folders == 0) holder.subfolders_text.setText(getString(R.string.str116));
				else if(count_folders == 1) holder.subfolders_text.setText(getString(R.string.str114));
				else if(count_folders < 5) holder.subfolders_text.setText(getString(R.string.str115));
				else holder.subfolders_text.setText(getString(R.string.str116));
				
				// The row shows the folder entry's own size. This is not the sum of its files that
				// the header total uses.
				holder.size_count.setText(str_size_array[0]);
				holder.size_text.setText(str_size_array[1]);
			}
			
			// Alternates backgrounds: even positions (0, 2, 4) use the "second" drawable and odd
			// positions use the "first".
			if(position % 2 < 1) {
				convertView.setBackgroundDrawable(getResources().getDrawable(R.drawable.viewsimpleitem_item_background_second));
			} else {
				convertView.setBackgroundDrawable(getResources().getDrawable(R.drawable.viewsimpleitem_item_background_first));
			}
			
			// The checkbox shows only in selection mode, and is checked when the selection manager
			// holds this row's folder entry.
			if(SELECTION_MODE) {
				holder.checkbox.setVisibility(View.VISIBLE);
				if(selectionManager != null && selectionManager.isItemContains(sii)) {
					holder.checkbox.setImageDrawable(getResources().getDrawable(R.drawable.viewsimpleitem_item_checkbox_selected));
				} else {
					holder.checkbox.setImageDrawable(getResources().getDrawable(R.drawable.viewsimpleitem_item_checkbox_unselected));
				}
			} else {
				holder.checkbox.setVisibility(View.GONE);
			}
			
			return convertView;
		}

		class ViewHolder {
			ImageView checkbox;
			ImageView icon;
			TextView name;
			TextView path;
			TextView size_count;
			TextView size_text;
			ImageView size_icon;
			TextView subfolders_count;
			TextView subfolders_text;
			ImageView subfolders_icon;
			TextView subfiles_count;
			TextView subfiles_text;
			ImageView subfiles_icon;
		}
	}

	// -------------- АСИНХРОНЫЙ ПОЛУЧЕНИЕ ДАННЫХ ----------------
	protected class RefreshList extends AsyncTask<Void, Void, Integer> {
		
		/**
		 * True from onPreExecute until onPostExecute; init and the refresh button read it.
		 */
		public boolean ALIVE;
		/**
		 * Starts as the current list, so a DB_TYPE with no case leaves items as it was.
		 */
		private ArrayList<FolderByName> loaded = items;
		
		@Override
		protected Integer doInBackground(Void... params) {
			// Both helpers are asked for the same query: the sort column, the group table and the
			// contained-items table.
			switch(DB_TYPE) {
				case DB_TYPE_SC:
					DBUtil db_util = new DBUtil(getApplicationContext());
					loaded = db_util.getFolderByNameItems(false, COLUMN_SORT, TABLE_NAME, SUBTABLE_NAME);
					db_util.close();
					break;
				case DB_TYPE_MAINTRASH:
					SCWDBUtilMainTrash db_util_m = new SCWDBUtilMainTrash(getApplicationContext());
					loaded = db_util_m.getFolderByNameItems(false, COLUMN_SORT, TABLE_NAME, SUBTABLE_NAME);
					db_util_m.close();
					break;
					
				default: break;
			}
			return 0;}
		
		@Override
		protected void onPreExecute() {
			ALIVE = true;
			vWaitView.setVisibility(View.VISIBLE);
		}
		@Override
        protected void onPostExecute(Integer result) {
			// items is replaced before the adapter is built and before the two follow-up passes,
			// because all of them read the static list.
			ALIVE = false;
			items = loaded;
			
			// Closes an open tools container, or shows the tools bar again if it is hidden.
			if(toolsBar != null) {
	    		if(toolsBar.isConteinerShow()) {
	    			toolsBar.hideConteiner();
	    		} else if(!toolsBar.isShowing()) {
	    			toolsBar.show();
	    		}
	    	}

			// A new adapter rather than notifyDataSetChanged; setSelection then restores the
			// position saved by OperationExecutor, or 0.
			dvadapter = new DataViewAdapter(getApplicationContext());
			SCP_VIEWGROUPEDITEMACTIVITY_LIST.setAdapter(dvadapter);
			SCP_VIEWGROUPEDITEMACTIVITY_LIST.setSelection(TOP_VISIBLE_ITEM);
			
			vWaitView.setVisibility(View.INVISIBLE);
			CAN_UPDATE = false;
			// Starts the header totals and the visible-row icon pass for the new list.
			updateInfo();
			runUpdateThreads();
		}}
	// -------------- КОНЕЦ АСИНХРОННОЙ ЗАГРУЗКИ ДАННЫХ ----------------
	
	private class OperationExecutor extends AsyncTask<Void, Void, Integer> {
		public static final String ACTION_ADDTOEXCEPTION_LIST = "ACTION_ADDTOEXCEPTION_LIST";
		public static final String ACTION_ADDTOINCLUDES_LIST = "ACTION_ADDTOINCLUDES_LIST";
		public static final String ACTION_REMOVE_LIST = "ACTION_REMOVE_LIST";
		public static final String ACTION_ADDTOEXCEPTION = "ACTION_ADDTOEXCEPTION";
		public static final String ACTION_ADDTOINCLUDES = "ACTION_ADDTOINCLUDES";
		public static final String ACTION_REMOVE = "ACTION_REMOVE";
		
		/**
		 * Set through the setters below before execute; doInBackground and onPostExecute both
		 * branch on CURRENT_ACTION.
		 */
		private String CURRENT_ACTION;
		private FolderByName ITEM;
		private ArrayList<FolderByName> ITEMS_LIST;
		
		public void setCurrentAction(String action) {
			CURRENT_ACTION = action;
		}
		public void setItem(FolderByName _item) {
			ITEM = _item;
		}
		/**
		 * Copies the entries into a new list, so later changes to the caller's list do not change
		 * what the task processes.
		 */
		public void setItemsList(ArrayList<FolderByName> _list) {
			ITEMS_LIST = new ArrayList<FolderByName>();
			for(int i = 0; i < _list.size(); i++) {
				ITEMS_LIST.add(_list.get(i));
			}
		}
		
		/**
		 * Deletes the group row from TABLE_NAME, then every included file and folder row from
		 * SUBTABLE_NAME, using the helper chosen by DB_TYPE.
		 */
		public void removeItemFromDB(FolderByName _item) {
			switch(DB_TYPE) {
			case DB_TYPE_SC:
				GarviVanItemInfo owner = _item.getFolder();
				ArrayList<GarviVanItemInfo> files = _item.getIncludesFiles();
		        ArrayList<GarviVanItemInfo> folders = _item.getIncludesFolders();
		        DBUtil db_util = new DBUtil(getApplicationContext());
		        db_util.removeItem(TABLE_NAME, "ID", owner);
		        for(int i = 0; i < files.size(); i++) {
		        	db_util.removeItem(SUBTABLE_NAME, "ID", files.get(i));
		        }
		        for(int i = 0; i < folders.size(); i++) {
		        	db_util.removeItem(SUBTABLE_NAME, "ID", folders.get(i));
		        }
		        db_util.close();
				break;
			case DB_TYPE_MAINTRASH:
				GarviVanItemInfo owner_m = _item.getFolder();
				ArrayList<GarviVanItemInfo> files_m = _item.getIncludesFiles();
		        ArrayList<GarviVanItemInfo> folders_m = _item.getIncludesFolders();
		        SCWDBUtilMainTrash db_util_m = new SCWDBUtilMainTrash(getApplicationContext());
		        db_util_m.removeItem(TABLE_NAME, "ID", owner_m);
		        for(int i = 0; i < files_m.size(); i++) {
		        	db_util_m.removeItem(SUBTABLE_NAME, "ID", files_m.get(i));
		        }
		        for(int i = 0; i < folders_m.size(); i++) {
		        	db_util_m.removeItem(SUBTABLE_NAME, "ID", folders_m.get(i));
		        }
		        db_util_m.close();
				break;
				
			default: break;
			}
		}
		/**
		 * Same deletions as removeItemFromDB, but one helper instance serves the whole list and is
		 * closed once at the end.
		 */
		public void removeItemsListFromDB(ArrayList<FolderByName> _list) {
			switch(DB_TYPE) {
			case DB_TYPE_SC:
				DBUtil db_util = new DBUtil(getApplicationContext());
				for(int i = 0; i < _list.size(); i++) {
					FolderByName fbn = _list.get(i);
					GarviVanItemInfo owner = fbn.getFolder();
					ArrayList<GarviVanItemInfo> files = fbn.getIncludesFiles();
			        ArrayList<GarviVanItemInfo> folders = fbn.getIncludesFolders();
			        db_util.removeItem(TABLE_NAME, "ID", owner);
			        for(int j = 0; j < files.size(); j++) {
			        	db_util.removeItem(SUBTABLE_NAME, "ID", files.get(j));
			        }
			        for(int j = 0; j < folders.size(); j++) {
			        	db_util.removeItem(SUBTABLE_NAME, "ID", folders.get(j));
			        }
				}
				db_util.close();
				break;
			case DB_TYPE_MAINTRASH:
				SCWDBUtilMainTrash db_util_m = new SCWDBUtilMainTrash(getApplicationContext());
				for(int i = 0; i < _list.size(); i++) {
					FolderByName fbn = _list.get(i);
					GarviVanItemInfo owner = fbn.getFolder();
					ArrayList<GarviVanItemInfo> files = fbn.getIncludesFiles();
			        ArrayList<GarviVanItemInfo> folders = fbn.getIncludesFolders();
			        db_util_m.removeItem(TABLE_NAME, "ID", owner);
			        for(int j = 0; j < files.size(); j++) {
			        	db_util_m.removeItem(SUBTABLE_NAME, "ID", files.get(j));
			        }
			        for(int j = 0; j < folders.size(); j++) {
			        	db_util_m.removeItem(SUBTABLE_NAME, "ID", folders.get(j));
			        }
				}
				db_util_m.close();
				break;
				
			default: break;
			}
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// A null action or an empty target skips the background work; onPostExecute still runs
			// and reloads.
			if(CURRENT_ACTION != null) {
				if(CURRENT_ACTION.equals(ACTION_REMOVE)) {
					if(ITEM != null) {
						removeItemFromDB(ITEM);
					}
				} else if(CURRENT_ACTION.equals(ACTION_REMOVE_LIST)) {
					if(ITEMS_LIST != null && ITEMS_LIST.size() > 0) {
						removeItemsListFromDB(ITEMS_LIST);
					}
				} else if(CURRENT_ACTION.equals(ACTION_ADDTOINCLUDES)) {
					if(ITEM != null) {
						// Includes only register the folder path. The group stays in the database,
						// so it still appears after the reload.
						SCPlib.Includes.addInclude(getApplicationContext(), ITEM.getFolder().getPath());
					}
				} else if(CURRENT_ACTION.equals(ACTION_ADDTOINCLUDES_LIST)) {
					if(ITEMS_LIST != null && ITEMS_LIST.size() > 0) {
						for(int i = 0; i < ITEMS_LIST.size(); i++) {
							SCPlib.Includes.addInclude(getApplicationContext(), ITEMS_LIST.get(i).getFolder().getPath());
						}
					}
				} else if(CURRENT_ACTION.equals(ACTION_ADDTOEXCEPTION)) {
					if(ITEM != null) {
						// Exceptions register the path with the "folder" type and then delete the
						// group and its contents from the database.
						SCPlib.Exceptions.addException(getApplicationContext(), ITEM.getFolder().getPath(), "folder");
						removeItemFromDB(ITEM);
					}
				} else if(CURRENT_ACTION.equals(ACTION_ADDTOEXCEPTION_LIST)) {
					if(ITEMS_LIST != null && ITEMS_LIST.size() > 0) {
						for(int i = 0; i < ITEMS_LIST.size(); i++) {
							FolderByName fbn = ITEMS_LIST.get(i);
							SCPlib.Exceptions.addException(getApplicationContext(), fbn.getFolder().getPath(), "folder");
						}
						removeItemsListFromDB(ITEMS_LIST);
					}
				}
			}
			return 0;
		}
		
		@Override
		protected void onPreExecute() {
			// Saves the scroll position before anything changes, so the reload can return to it.
			TOP_VISIBLE_ITEM = SCP_VIEWGROUPEDITEMACTIVITY_LIST.getFirstVisiblePosition();
			vWaitView.setVisibility(View.VISIBLE);
			// Leaves selection mode, which also clears the selection; bulk actions have already
			// taken their copied list by this point.
			if(SELECTION_MODE) changeSelectionMode();
		}
		
		@Override
        protected void onPostExecute(Integer result) {
			vWaitView.setVisibility(View.INVISIBLE);
			
			if(CURRENT_ACTION != null) {
				if(CURRENT_ACTION.equals(ACTION_REMOVE)) {
					Toast.makeText(getApplicationContext(), getString(R.string.str118), Toast.LENGTH_SHORT).show();
				} else if(CURRENT_ACTION.equals(ACTION_REMOVE_LIST)) {
					Toast.makeText(getApplicationContext(), getString(R.string.str119), Toast.LENGTH_SHORT).show();
				} else if(CURRENT_ACTION.equals(ACTION_ADDTOINCLUDES)) {
					Toast.makeText(getApplicationContext(), getString(R.string.str120), Toast.LENGTH_SHORT).show();
				} else if(CURRENT_ACTION.equals(ACTION_ADDTOINCLUDES_LIST)) {
					Toast.makeText(getApplicationContext(), getString(R.string.str121), Toast.LENGTH_SHORT).show();
				} else if(CURRENT_ACTION.equals(ACTION_ADDTOEXCEPTION)) {
					Toast.makeText(getApplicationContext(), getString(R.string.str122), Toast.LENGTH_SHORT).show();
				} else if(CURRENT_ACTION.equals(ACTION_ADDTOEXCEPTION_LIST)) {
					Toast.makeText(getApplicationContext(), getString(R.string.str123), Toast.LENGTH_SHORT).show();
				}
			}
			
			// Every action ends with a fresh load, so removed groups disappear from the list.
			refreshList = new RefreshList();
			refreshList.execute();
		}
		
	}
	
	/**
	 * Builds the sort menu each time it opens. Each entry sets COLUMN_SORT and starts a new load
	 * with it.
	 */
	private OnClickListener listenerButtonSort = new OnClickListener() {
		@Override
		public void onClick(View v) {
			final VerticalQuickAction popup_window = new VerticalQuickAction(ActivityViewGroupedItem.this);
			
			VerticalActionItem vai_bynumber = new VerticalActionItem();
			// Only the entry matching the current COLUMN_SORT gets the check icon; the others have
			// none.
			if(COLUMN_SORT.equals("ID")) vai_bynumber.setIcon(getResources().getDrawable(R.drawable.toolsbar_sort_selected));
			vai_bynumber.setText(getString(R.string.str101));
			vai_bynumber.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					popup_window.dismiss();
					COLUMN_SORT = "ID";
	        		refreshList = new RefreshList();
	        		refreshList.execute();
				}
			});
			
			VerticalActionItem vai_bytype = new VerticalActionItem();
			if(COLUMN_SORT.equals("TYPE")) vai_bytype.setIcon(getResources().getDrawable(R.drawable.toolsbar_sort_selected));
			vai_bytype.setText(getString(R.string.str102));
			vai_bytype.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					popup_window.dismiss();
					COLUMN_SORT = "TYPE";
	        		refreshList = new RefreshList();
	        		refreshList.execute();
				}
			});
			
			VerticalActionItem vai_byname = new VerticalActionItem();
			if(COLUMN_SORT.equals("NAME")) vai_byname.setIcon(getResources().getDrawable(R.drawable.toolsbar_sort_selected));
			vai_byname.setText(getString(R.string.str103));
			vai_byname.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					popup_window.dismiss();
					COLUMN_SORT = "NAME";
	        		refreshList = new RefreshList();
	        		refreshList.execute();
				}
			});
			
			VerticalActionItem vai_bypath = new VerticalActionItem();
			if(COLUMN_SORT.equals("PATH")) vai_bypath.setIcon(getResources().getDrawable(R.drawable.toolsbar_sort_selected));
			vai_bypath.setText(getString(R.string.str104));
			vai_bypath.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					popup_window.dismiss();
					COLUMN_SORT = "PATH";
	        		refreshList = new RefreshList();
	        		refreshList.execute();
				}
			});
			
			VerticalActionItem vai_byparent = new VerticalActionItem();
			if(COLUMN_SORT.equals("PARENT")) vai_byparent.setIcon(getResources().getDrawable(R.drawable.toolsbar_sort_selected));
			vai_byparent.setText(getString(R.string.str105));
			vai_byparent.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					popup_window.dismiss();
					COLUMN_SORT = "PARENT";
	        		refreshList = new RefreshList();
	        		refreshList.execute();
				}
			});
			
			VerticalActionItem vai_bysize = new VerticalActionItem();
			if(COLUMN_SORT.equals("SIZE")) vai_bysize.setIcon(getResources().getDrawable(R.drawable.toolsbar_sort_selected));
			vai_bysize.setText(getString(R.string.str106));
			vai_bysize.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					popup_window.dismiss();
					COLUMN_SORT = "SIZE";
	        		refreshList = new RefreshList();
	        		refreshList.execute();
				}
			});
			
			VerticalActionItem vai_bydate = new VerticalActionItem();
			if(COLUMN_SORT.equals("LAST_MODIFIED")) vai_bydate.setIcon(getResources().getDrawable(R.drawable.toolsbar_sort_selected));
			vai_bydate.setText(getString(R.string.str107));
			vai_bydate.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					popup_window.dismiss();
					COLUMN_SORT = "LAST_MODIFIED";
	        		refreshList = new RefreshList();
	        		refreshList.execute();
				}
			});
			
			popup_window.addActionItem(vai_bynumber);
			popup_window.addSeparator();
			popup_window.addActionItem(vai_bytype);
			popup_window.addSeparator();
			popup_window.addActionItem(vai_byname);
			popup_window.addSeparator();
			popup_window.addActionItem(vai_bypath);
			popup_window.addSeparator();
			popup_window.addActionItem(vai_byparent);
			popup_window.addSeparator();
			popup_window.addActionItem(vai_bysize);
			popup_window.addSeparator();
			popup_window.addActionItem(vai_bydate);
			popup_window.show(v);
		}
	};
	
	private OnClickListener listenerButtonSelection = new OnClickListener() {
		@Override
		public void onClick(View v) {
			changeSelectionMode();
		}
	};
	
	private OnClickListener listenerButtonRefresh = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Both branches start a new load, so a refresh starts even while an earlier one is
			// still flagged ALIVE.
			if(refreshList != null && !refreshList.ALIVE) {
				refreshList = new RefreshList();
				refreshList.execute();
			} else {
				refreshList = new RefreshList();
				refreshList.execute();
			}
		}
	};
	
	private OnItemClickListener listenerItemClick = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int pos, long arg3) {
			// In selection mode a tap toggles the tapped group in the selection and redraws the
			// list.
			if(SELECTION_MODE) {
				FolderByName sii = items.get(pos);
				if(selectionManager.isItemContains(sii)) selectionManager.removeItem(sii);
				else selectionManager.addItem(sii);
				dvadapter.notifyDataSetChanged();
			} else {
				FolderByName fbn = items.get(pos);
				// A group with no files and no folders shows a toast instead of opening.
				if(fbn.getIncludesFilesCount() + fbn.getIncludesFoldersCount() == 0) {
					Toast.makeText(getApplicationContext(), getString(R.string.str117), Toast.LENGTH_SHORT).show();
				} else {
					// Sets the child screen's static fields before starting it: it lists
					// SUBTABLE_NAME rows whose OWNER equals this folder's path, using the same
					// DB_TYPE. CAN_UPDATE makes onResume reload on return.
					CAN_UPDATE = true;
					GarviVanItemInfo sii = items.get(pos).getFolder();
					ActivityViewSimpleItem.TITLE = sii.getName();
					ActivityViewSimpleItem.SUBTITLE = sii.getPath();
					ActivityViewSimpleItem.TABLE_NAME = SUBTABLE_NAME;
					ActivityViewSimpleItem.COLUMN_SELECTION = "OWNER";
					ActivityViewSimpleItem.SELECTION_VALUE = sii.getPath();
					ActivityViewSimpleItem.DB_TYPE = DB_TYPE;
					startActivity(new Intent(getApplicationContext(), ActivityViewSimpleItem.class));
				}
			}
		}
	};
	
	private OnItemLongClickListener listenerItemLongClick = new OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			// Long press toggles selection like a tap in selection mode; otherwise it opens the
			// per-item popup. Returning true consumes the event, so no click follows.
			if(SELECTION_MODE) {
				FolderByName sii = items.get(arg2);
				if(selectionManager.isItemContains(sii)) selectionManager.removeItem(sii);
				else selectionManager.addItem(sii);
				dvadapter.notifyDataSetChanged();
			} else {
				showItemOptions(arg1, arg2);
			}
			return true;
		}
	};
	
	private AbsListView.OnScrollListener scrolllistenerUIUpdater = new AbsListView.OnScrollListener() {
		@Override
 		public void onScrollStateChanged(AbsListView view, int scrollState) {
 			// Runs only when scrolling comes to rest, not on every scroll event. IN_PROGRESS_NOW
 			// is set only in init within this class.
 			if((scrollState == SCROLL_STATE_IDLE) && !IN_PROGRESS_NOW) {
 				runUpdateThreads();
 			}
 		}
		@Override
 		public void onScroll(AbsListView view, 
 			int firstVisibleItem, 
 			int visibleItemCount, 
 			int totalItemCount) {
	}};
	
}
