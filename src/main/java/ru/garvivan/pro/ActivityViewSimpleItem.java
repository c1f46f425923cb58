/*
 * Shows a grid of file and folder records read from one of several databases, chosen by the static
 * configuration fields, and lets the user sort them, select them and remove them or add them to
 * includes or exceptions. A caller fills the static fields (DB_TYPE, TABLE_NAME, TITLE,
 * COLUMN_SORT and the optional filter) before the activity starts. onCreate binds the views, and
 * init then builds the tool bar and the selection bar, applies that configuration and starts a
 * RefreshList. RefreshList loads the rows on a background thread and publishes them to the static
 * items list. It then installs a fresh DataViewAdapter and calls updateInfo for the totals and
 * runUpdateThreads to find icons for visible rows. Every confirmed action runs in an
 * OperationExecutor, which writes in the background and finishes by starting another RefreshList,
 * so the grid always shows what the database holds after the action.
 */
package ru.garvivan.pro;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import ru.garvivan.pro.lib.DBUtil;
import ru.garvivan.pro.lib.SCPDialog;
import ru.garvivan.pro.lib.SCPlib;
import ru.garvivan.pro.lib.GarviVanItemInfo;
import ru.garvivan.pro.lib.SelectionManager;
import ru.garvivan.pro.lib.SelectionManagerBarItem;
import ru.garvivan.pro.lib.ToolsBar;
import ru.garvivan.pro.lib.ToolsBarItem;
import ru.garvivan.pro.lib.VerticalActionItem;
import ru.garvivan.pro.lib.VerticalQuickAction;
import ru.garvivan.pro.scwatcher.SCWDBUtilApkFiles;
import ru.garvivan.pro.scwatcher.SCWDBUtilAppCache;
import ru.garvivan.pro.scwatcher.SCWDBUtilAppTrashFiles;
import ru.garvivan.pro.scwatcher.SCWDBUtilMainTrash;
import ru.garvivan.pro.scwatcher.SCWDBUtilStrangeFiles;
import ru.garvivan.pro.scwatcher.SCWDBUtilTOP;

/**
 * State is split between static fields, which callers set and which outlive any one instance, and
 * instance fields that hold the views, the bars and the current UI mode.
 */
public class ActivityViewSimpleItem extends Activity {

	// sc_db
	public static final int DB_TYPE_SC = 0;
	// db main trash
	public static final int DB_TYPE_MAINTRASH = 1;
	// db app cache
	public static final int DB_TYPE_APPCACHE = 2;
	// db apk files
	public static final int DB_TYPE_APKFILES = 3;
	// db top biggest files
	public static final int DB_TYPE_TOP10BIGGESTFILES = 4;
	// db top oldest files
	public static final int DB_TYPE_TOP10OLDESTFILES = 5;
	// db strange files
	public static final int DB_TYPE_STRANGEFILES = 6;
	// db app trash files
	public static final int DB_TYPE_APPTRASH = 7;
	// UI config
	private boolean IN_PROGRESS_NOW;
	/**
	 * When true, a tap toggles an item's selection and every row shows a checkbox. When false, a
	 * tap opens the item's popup. Apart from the reset in init, only changeSelectionMode flips it.
	 */
	private boolean SELECTION_MODE;
	/**
	 * First visible grid position, saved by OperationExecutor before it works and restored by
	 * RefreshList after it swaps in a new adapter, so the list does not jump back to the top after
	 * an action. init resets it to 0.
	 */
	private int TOP_VISIBLE_ITEM;
	// global
	public static ArrayList<GarviVanItemInfo> items;
	/**
	 * Created in onCreate on the main thread, so it posts to the main looper. Worker threads in
	 * updateInfo and runUpdateThreads use it to touch views safely.
	 */
	private static Handler handler;
	/**
	 * Icon bitmaps keyed by file extension. The first RefreshList loads them lazily on its
	 * background thread, and they stay static, so later refreshes and later instances reuse them.
	 * runUpdateThreads reads this map, so it must only run after a refresh has finished.
	 */
	private static Map<String, Bitmap> extensions;
	/**
	 * Kept static so the adapter's getView can inflate rows; it is replaced on each onCreate.
	 */
	private static LayoutInflater inflater;
	/**
	 * Extension lists used by isImageFile, isMusicFile and isVideoFile to pick a generic icon.
	 * Like extensions, they are filled once by RefreshList and then reused.
	 */
	private static ArrayList<String> ext_images;
	private static ArrayList<String> ext_music;
	private static ArrayList<String> ext_videos;
	// UI
	private SelectionManager selectionManager;
	/**
	 * Bar with the sort, selection and refresh buttons. It is hidden while the selection bar is
	 * shown and shown again when selection mode ends.
	 */
	private ToolsBar toolsBar;
	/**
	 * Holds only the most recent icon thread started by runUpdateThreads; each visible row gets
	 * its own thread, and this field is overwritten per row.
	 */
	private Thread thUIUpdater;
	// UI views
	ImageView SCP_VIEWSIMPLEITEMACTIVITY_TITLE_ICON;
	TextView SCP_VIEWSIMPLEITEMACTIVITY_TITLE_TEXT;
	TextView SCP_VIEWSIMPLEITEMACTIVITY_SUBTITLE_TEXT;
	/**
	 * Grid that shows items. Its adapter is replaced by every RefreshList, and its scroll and
	 * click listeners are set once in init.
	 */
	GridView SCP_VIEWSIMPLEITEMACTIVITY_LIST;
	TextView SCP_VIEWSIMPLEITEMACTIVITY_INFO_FILES_COUNT;
	TextView SCP_VIEWSIMPLEITEMACTIVITY_INFO_FILES_TEXT;
	TextView SCP_VIEWSIMPLEITEMACTIVITY_INFO_FOLDERS_COUNT;
	TextView SCP_VIEWSIMPLEITEMACTIVITY_INFO_FOLDERS_TEXT;
	TextView SCP_VIEWSIMPLEITEMACTIVITY_INFO_SIZE_COUNT;
	TextView SCP_VIEWSIMPLEITEMACTIVITY_INFO_SIZE_TEXT;
	/**
	 * Overlay made visible while a RefreshList or OperationExecutor runs, and hidden again in
	 * their onPostExecute.
	 */
	View vWaitView;
	// CONFIG
	public static int DB_TYPE;
	/**
	 * Table passed to every helper call. Rows are matched for update and removal by the ID column.
	 */
	public static String TABLE_NAME;
	public static String TITLE;
	public static String SUBTITLE;
	/**
	 * Column used for ordering. init sets it to NAME when it is null, and the sort popup replaces
	 * it with one of ID, TYPE, NAME, PATH, PARENT, SIZE or LAST_MODIFIED. The value stays static,
	 * so the chosen order carries over to the next open.
	 */
	public static String COLUMN_SORT;
	/**
	 * Optional filter, applied only when both it and SELECTION_VALUE are non-null, and only by the
	 * SC, main trash, app cache and app trash loads. onBackPressed clears both on exit, so the
	 * next open is unfiltered unless the caller sets them again.
	 */
	public static String COLUMN_SELECTION;
	public static String SELECTION_VALUE;
	/**
	 * Shown in the title and reused as the icon of the bulk-action dialogs; each use is skipped
	 * when it is null.
	 */
	public static Drawable ICON;
	// Activity functions
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_viewsimpleitem);
		// Must be set before any adapter exists, because getView inflates rows through this static
		// reference.
		inflater = getLayoutInflater();
		handler = new Handler();
		// init UI
		SCP_VIEWSIMPLEITEMACTIVITY_TITLE_ICON = (ImageView) findViewById(R.id.AVSI_title_icon);
		SCP_VIEWSIMPLEITEMACTIVITY_TITLE_TEXT = (TextView) findViewById(R.id.AVSI_title_text);
		SCP_VIEWSIMPLEITEMACTIVITY_SUBTITLE_TEXT = (TextView) findViewById(R.id.AVSI_subtitle_text);
		SCP_VIEWSIMPLEITEMACTIVITY_LIST = (GridView) findViewById(R.id.AVSI_list);
		SCP_VIEWSIMPLEITEMACTIVITY_INFO_FILES_COUNT = (TextView) findViewById(R.id.AVSI_info_files_count);
		SCP_VIEWSIMPLEITEMACTIVITY_INFO_FILES_TEXT = (TextView) findViewById(R.id.AVSI_info_files_text);
		SCP_VIEWSIMPLEITEMACTIVITY_INFO_FOLDERS_COUNT = (TextView) findViewById(R.id.AVSI_info_folders_count);
		SCP_VIEWSIMPLEITEMACTIVITY_INFO_FOLDERS_TEXT = (TextView) findViewById(R.id.AVSI_info_folders_text);
		SCP_VIEWSIMPLEITEMACTIVITY_INFO_SIZE_COUNT = (TextView) findViewById(R.id.AVSI_info_size_count);
		SCP_VIEWSIMPLEITEMACTIVITY_INFO_SIZE_TEXT = (TextView) findViewById(R.id.AVSI_info_size_text);
		vWaitView = findViewById(R.id.AVSI_content_wait);
		// init must run after every findViewById, since it writes the configuration into the title
		// views and attaches listeners to the grid.
		init();
	}
	// functions
	private void init() {
		// init UI
		if(toolsBar==null) {
			// The null checks keep a second init call from building the bars again. The tool bar
			// gets its buttons in the order sort, selection, refresh.
			toolsBar = new ToolsBar(ActivityViewSimpleItem.this);
			// add items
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
			// add items to toolsBar
			toolsBar.addItem(tbi_sort);
			toolsBar.addItem(tbi_selection);
			toolsBar.addItem(tbi_refresh);
		}
		// Each bulk button reads the current selection when tapped, and all confirmed actions go
		// through OperationExecutor, which leaves selection mode in onPreExecute.
		if(selectionManager==null) {
			selectionManager = new SelectionManager(ActivityViewSimpleItem.this);
			// add items
			SelectionManagerBarItem smbi_selectall = new SelectionManagerBarItem();
			smbi_selectall.seticon(getResources().getDrawable(R.drawable.selman_btn_selall));
			smbi_selectall.settext(R.string.str017);
			smbi_selectall.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Adds every loaded item, then closes the bar's container and redraws so each
					// row shows a checked box.
					for(int i=0;i<items.size();i++) {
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
					// Clears the selection but stays in selection mode, unlike cancel, which
					// leaves it.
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
					// An empty selection only shows a short toast. Otherwise a confirmation dialog
					// appears, and confirming starts an OperationExecutor with ACTION_REMOVE_LIST
					// on the selected items.
					final ArrayList<GarviVanItemInfo> list = selectionManager.getSelectedItems();
					if(list.size()!=0) {
						SCPDialog.Builder dialog = new SCPDialog.Builder(ActivityViewSimpleItem.this);
						dialog.setTitle(getString(R.string.str108));
						if(ICON!=null) {
							dialog.setIcon(ICON);
						}
						dialog.setMessage(getString(R.string.str109));
						dialog.setNegativeButton(R.string.str098,new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						});
						dialog.setPositiveButton(R.string.str097,new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
								// start remove list
								OperationExecutor oe = new OperationExecutor();
								oe.setCurrentAction(OperationExecutor.ACTION_REMOVE_LIST);
								oe.setItemsList(list);
								oe.execute();
							}
						});
						dialog.create().show();
					} else {
						Toast.makeText(getApplicationContext(),getString(R.string.str304),Toast.LENGTH_SHORT).show();
					}
				}
			});
			SelectionManagerBarItem smbi_addtoinc = new SelectionManagerBarItem();
			smbi_addtoinc.seticon(getResources().getDrawable(R.drawable.selman_btn_addtoincludes));
			smbi_addtoinc.settext(R.string.str110);
			smbi_addtoinc.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Same flow as remove, but confirming adds the path of each selected item to
					// the includes.
					final ArrayList<GarviVanItemInfo> list = selectionManager.getSelectedItems();
					if(list.size()!=0) {
						SCPDialog.Builder dialog = new SCPDialog.Builder(ActivityViewSimpleItem.this);
						dialog.setTitle(getString(R.string.str110));
						if(ICON!=null) {
							dialog.setIcon(ICON);
						}
						dialog.setMessage(getString(R.string.str111));
						dialog.setNegativeButton(R.string.str098,new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						});
						dialog.setPositiveButton(R.string.str097,new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
								// start adding list to includes
								OperationExecutor oe = new OperationExecutor();
								oe.setCurrentAction(OperationExecutor.ACTION_ADDTOINCLUDES_LIST);
								oe.setItemsList(list);
								oe.execute();
							}
						});
						dialog.create().show();
					} else {
						Toast.makeText(getApplicationContext(),getString(R.string.str304),Toast.LENGTH_SHORT).show();
					}
				}
			});
			SelectionManagerBarItem smbi_addtoexc = new SelectionManagerBarItem();
			smbi_addtoexc.seticon(getResources().getDrawable(R.drawable.selman_btn_addtoexception));
			smbi_addtoexc.settext(R.string.str112);
			smbi_addtoexc.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Same flow again. Adding to exceptions also removes the items from the table,
					// so they disappear from the grid after the reload.
					final ArrayList<GarviVanItemInfo> list = selectionManager.getSelectedItems();
					if(list.size()!=0) {
						SCPDialog.Builder dialog = new SCPDialog.Builder(ActivityViewSimpleItem.this);
						dialog.setTitle(getString(R.string.str112));
						if(ICON!=null) {
							dialog.setIcon(ICON);
						}
						dialog.setMessage(getString(R.string.str113));
						dialog.setNegativeButton(R.string.str098,new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						});
						dialog.setPositiveButton(R.string.str097,new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
								// start adding list to exceptions
								OperationExecutor oe = new OperationExecutor();
								oe.setCurrentAction(OperationExecutor.ACTION_ADDTOEXCEPTION_LIST);
								oe.setItemsList(list);
								oe.execute();
							}
						});
						dialog.create().show();
					} else {
						Toast.makeText(getApplicationContext(),getString(R.string.str304),Toast.LENGTH_SHORT).show();
					}
				}
			});
			SelectionManagerBarItem smbi_cancel = new SelectionManagerBarItem();
			smbi_cancel.seticon(getResources().getDrawable(R.drawable.selman_btn_cancel));
			smbi_cancel.settext(R.string.str037);
			smbi_cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Cancel leaves selection mode, which also empties the selection and brings
					// the tool bar back.
					changeSelectionMode();
				}
			});
			// add items to selectionManager
			selectionManager.addBarItem(smbi_unselectall);
			selectionManager.addBarItem(smbi_selectall);
			selectionManager.addBarItem(smbi_remove);
			selectionManager.addBarItem(smbi_addtoinc);
			selectionManager.addBarItem(smbi_addtoexc);
			selectionManager.addBarItem(smbi_cancel);
		}
		// apply CONFIG
		if(ICON!=null) {
			SCP_VIEWSIMPLEITEMACTIVITY_TITLE_ICON.setImageDrawable(ICON);
		}
		if(TITLE!=null) {
			SCP_VIEWSIMPLEITEMACTIVITY_TITLE_TEXT.setText(TITLE);
		}
		if(SUBTITLE!=null) {
			SCP_VIEWSIMPLEITEMACTIVITY_SUBTITLE_TEXT.setText(SUBTITLE);
		}
		if(COLUMN_SORT==null) {
			COLUMN_SORT = "NAME";
		}
		// init UI config
		IN_PROGRESS_NOW = false;
		SELECTION_MODE = false;
		TOP_VISIBLE_ITEM = 0;
		// init list
		SCP_VIEWSIMPLEITEMACTIVITY_LIST.setOnScrollListener(scrolllistenerUIUpdater);
		SCP_VIEWSIMPLEITEMACTIVITY_LIST.setSelector(R.drawable.viewsimpleitem_list_selector);
		SCP_VIEWSIMPLEITEMACTIVITY_LIST.setOnItemClickListener(listenerItemClick);
		// A new load starts only when no RefreshList is marked alive; ALIVE is true from that
		// task's onPreExecute until its onPostExecute.
		if((refreshList!=null)&&(refreshList.ALIVE==true)) {
			Toast.makeText(getApplicationContext(), "Refresh Task already run", Toast.LENGTH_SHORT).show();
		} else {
			refreshList = new RefreshList();
			refreshList.execute();
		}
	}
	/**
	 * Counts files and non-files and sums only file sizes on a worker thread, then posts the text
	 * to the UI thread. Example: three files of 100, 200 and 700 bytes plus two folders give 3
	 * files, 2 folders and a total of 1000 bytes; folders add nothing to the size.
	 */
	private void updateInfo() {
		Thread thUpdate = new Thread(new Runnable() {
			public void run() {
				int files_count=0;
				int folders_count=0;
				long size=0;
				for(int i=0;i<items.size();i++) {
					GarviVanItemInfo sii = items.get(i);
					if(sii.isFile()==true) {
						files_count++;
						size = size + sii.getSize();
					} else {
						folders_count++;
					}
				}
				// Final copies are needed so the posted Runnable can capture the loop results.
				final int count_files = files_count;
				final int count_folders = folders_count;
				final long total_size = size;
				handler.post(new Runnable() {
					@Override
					public void run() {
						SCP_VIEWSIMPLEITEMACTIVITY_INFO_FILES_COUNT.setText(Integer.toString(count_files));
						// The word form is chosen by count: 1 uses one string, 2 to 4 another, and
						// 0 or 5 and above a third. For example, 3 files pick str023 and 12 files
						// pick str024. The folder text below follows the same rule.
						if(count_files==0) {
							SCP_VIEWSIMPLEITEMACTIVITY_INFO_FILES_TEXT.setText(getString(R.string.str024));
						} else if(count_files==1) {
							SCP_VIEWSIMPLEITEMACTIVITY_INFO_FILES_TEXT.setText(getString(R.string.str022));
						} else if (count_files < 5) {
							SCP_VIEWSIMPLEITEMACTIVITY_INFO_FILES_TEXT.setText(getString(R.string.str023));
						} else {
							SCP_VIEWSIMPLEITEMACTIVITY_INFO_FILES_TEXT.setText(getString(R.string.str024));
						}
						SCP_VIEWSIMPLEITEMACTIVITY_INFO_FOLDERS_COUNT.setText(Integer.toString(count_folders));
						if(count_folders==0) {
							SCP_VIEWSIMPLEITEMACTIVITY_INFO_FOLDERS_TEXT.setText(getString(R.string.str027));
						} else if(count_folders==1) {
							SCP_VIEWSIMPLEITEMACTIVITY_INFO_FOLDERS_TEXT.setText(getString(R.string.str025));
						} else if (count_folders < 5) {
							SCP_VIEWSIMPLEITEMACTIVITY_INFO_FOLDERS_TEXT.setText(getString(R.string.str026));
						} else {
							SCP_VIEWSIMPLEITEMACTIVITY_INFO_FOLDERS_TEXT.setText(getString(R.string.str027));
						}
						// The size string is split on a space into number and unit for two
						// separate views. A null result falls back to "0 b", which gives "0" and
						// "b".
						String size_str = SCPlib.getSizeString(total_size);
						if(size_str==null) {
							size_str="0 b";
						}
						String[] size_str_array = size_str.split(" ");
						SCP_VIEWSIMPLEITEMACTIVITY_INFO_SIZE_COUNT.setText(size_str_array[0]);
						SCP_VIEWSIMPLEITEMACTIVITY_INFO_SIZE_TEXT.setText(size_str_array[1]);
					}
				});
			}
		});
		thUpdate.start();
	}
	/**
	 * Posting to the grid delays the work until the grid has laid out, so the visible positions
	 * are real. Each visible row then gets its own thread, which finds an icon for an item that
	 * has none, saves it to the matching table and asks the adapter to redraw.
	 */
	private void runUpdateThreads() {
		SCP_VIEWSIMPLEITEMACTIVITY_LIST.post(new Runnable() {
			public void run() {
				int first = SCP_VIEWSIMPLEITEMACTIVITY_LIST.getFirstVisiblePosition();
				// The threads index this captured list, not the static field, so a refresh that
				// swaps items meanwhile does not shift their positions.
				final ArrayList<GarviVanItemInfo> shown = items;
				int _end = SCP_VIEWSIMPLEITEMACTIVITY_LIST.getLastVisiblePosition();
				// A value of -1 means no rows are laid out yet, so the range falls back to the
				// first six items, or to all of them when there are five or fewer. For example, 3
				// items give end 2 and 40 items give end 5.
				if(_end==-1) {
					if(items.size()<=5) {
						_end=items.size()-1;
					} else {
						_end=5;
					}
				}
				final int end = _end;
				// The range is inclusive, first to end, and ii is a final copy of the index for
				// the thread's Runnable.
				for(int i=first;i<end+1;i++) {
					final int ii = i;
					thUIUpdater = new Thread(new Runnable() {
						public void run() {
							boolean NEED_TO_UPDATE = false;
							GarviVanItemInfo sii = shown.get(ii);
							// Only items with no icon bytes are examined, so once an icon is
							// stored and saved, later scrolls skip that item.
							if(sii.getIconBytes()==null) {
								if(sii.isFile()==true) {
									String ext = SCPlib.getFileExtension(sii.getName());
									// The first choice is a real preview of the file at its path.
									// If none is found, the code uses the bitmap for the extension
									// from the map. Only when the extension has no map entry does
									// it try the generic image, audio or video drawable, in that
									// order.
									Bitmap icon = SCPlib.getFilePreview(getApplicationContext(),sii.getPath(), ext, extensions);
									// try to set file preview
									if(icon!=null) {
										sii.setIcon(icon);
										NEED_TO_UPDATE=true;
									}
									if(sii.getIconBytes()==null) {
										// try to set icon based on extension
										if(extensions.containsKey(ext)) {
											Bitmap _icon = extensions.get(ext);
											if(_icon!=null) {
												sii.setIcon(_icon);
												NEED_TO_UPDATE=true;
											}
										} else if(isImageFile(ext)) {
											// try to set image icon
											sii.setIcon(getResources().getDrawable(R.drawable.icon_default_image));
											NEED_TO_UPDATE=true;
										} else if(isMusicFile(ext)) {
											// try to set audio icon
											sii.setIcon(getResources().getDrawable(R.drawable.icon_default_audio));
											NEED_TO_UPDATE=true;
										} else if(isVideoFile(ext)) {
											// try to set video icon
											sii.setIcon(getResources().getDrawable(R.drawable.icon_default_video));
											NEED_TO_UPDATE=true;
										}
									}
								} else if(sii.isFolder()==true) {
								}
							}
							if (NEED_TO_UPDATE) {
								// update data
								switch (DB_TYPE) {
									case DB_TYPE_SC: {
										DBUtil db_util = new DBUtil(getApplicationContext());
										shown.set(ii, sii);
										db_util.updateItem(TABLE_NAME, "ID", sii);
										db_util.close();
										break;
									}
									case DB_TYPE_MAINTRASH: {
										SCWDBUtilMainTrash db_util_m = new SCWDBUtilMainTrash(getApplicationContext());
										shown.set(ii, sii);
										db_util_m.updateItem(TABLE_NAME, "ID", sii);
										db_util_m.close();
										break;
									}
									case DB_TYPE_APPCACHE: {
										break;
									}
									case DB_TYPE_APKFILES: {
										SCWDBUtilApkFiles db_util_af = new SCWDBUtilApkFiles(getApplicationContext());
										shown.set(ii, sii);
										db_util_af.updateItem(TABLE_NAME, "ID", sii);
										db_util_af.close();
										break;
									}
									case DB_TYPE_TOP10BIGGESTFILES: {
										SCWDBUtilTOP db_util_tb = new SCWDBUtilTOP(getApplicationContext());
										shown.set(ii, sii);
										db_util_tb.updateItem(TABLE_NAME, "ID", sii);
										db_util_tb.close();
										break;
									}
									case DB_TYPE_TOP10OLDESTFILES: {
										SCWDBUtilTOP db_util_to = new SCWDBUtilTOP(getApplicationContext());
										shown.set(ii, sii);
										db_util_to.updateItem(TABLE_NAME, "ID", sii);
										db_util_to.close();
										break;
									}
									case DB_TYPE_STRANGEFILES: {
										SCWDBUtilStrangeFiles db_util_s = new SCWDBUtilStrangeFiles(getApplicationContext());
										shown.set(ii, sii);
										db_util_s.updateItem(TABLE_NAME, "ID", sii);
										db_util_s.close();
										break;
									}
									case DB_TYPE_APPTRASH: {
										break;
									}
								}
								// The adapter must be notified on the UI thread, so the redraw is
								// posted through the handler from this worker thread.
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
	 * Builds a popup for the tapped row with remove, add to includes and add to exceptions. Each
	 * asks for confirmation in a dialog titled with the item's name, then runs an
	 * OperationExecutor on that single item.
	 */
	private void showItemOptions(View v,int pos) {
		final GarviVanItemInfo sii = items.get(pos);
		final VerticalQuickAction popup_window = new VerticalQuickAction(ActivityViewSimpleItem.this);
		popup_window.setTitle(sii.getName());
		VerticalActionItem vai_remove = new VerticalActionItem();
		vai_remove.setIcon(getResources().getDrawable(R.drawable.popup_icon_remove));
		vai_remove.setText(getString(R.string.str093));
		vai_remove.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popup_window.dismiss();
				SCPDialog.Builder dialog = new SCPDialog.Builder(ActivityViewSimpleItem.this);
				dialog.setTitle(sii.getName());
				// The dialog icon is the item's own bitmap when it has one, otherwise a default
				// file or folder icon, chosen by isFile.
				if(sii.getIconBitmap()!=null) {
					dialog.setIcon(sii.getIconBitmap());
				} else if(sii.isFile()==true) {
					dialog.setIcon(R.drawable.icon_default_file);
				} else {
					dialog.setIcon(R.drawable.icon_default_folder);
				}
				dialog.setMessage(getString(R.string.str096));
				dialog.setNegativeButton(R.string.str098,new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
				dialog.setPositiveButton(R.string.str097,new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						// start remove
						OperationExecutor oe = new OperationExecutor();
						// The item is removed only from the current table through
						// removeItemFromDB. The executor's onPostExecute then reloads the grid.
						oe.setCurrentAction(OperationExecutor.ACTION_REMOVE);
						oe.setItem(sii);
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
				SCPDialog.Builder dialog = new SCPDialog.Builder(ActivityViewSimpleItem.this);
				dialog.setTitle(sii.getName());
				if(sii.getIconBitmap()!=null) {
					dialog.setIcon(sii.getIconBitmap());
				} else if(sii.isFile()==true) {
					dialog.setIcon(R.drawable.icon_default_file);
				} else {
					dialog.setIcon(R.drawable.icon_default_folder);
				}
				dialog.setMessage(getString(R.string.str099));
				dialog.setNegativeButton(R.string.str098,new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
				dialog.setPositiveButton(R.string.str097,new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						// start adding to includes
						OperationExecutor oe = new OperationExecutor();
						// Only the item's path is stored as an include; the item stays in the
						// table and in the grid.
						oe.setCurrentAction(OperationExecutor.ACTION_ADDTOINCLUDES);
						oe.setItem(sii);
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
				SCPDialog.Builder dialog = new SCPDialog.Builder(ActivityViewSimpleItem.this);
				dialog.setTitle(sii.getName());
				if(sii.getIconBitmap()!=null) {
					dialog.setIcon(sii.getIconBitmap());
				} else if(sii.isFile()==true) {
					dialog.setIcon(R.drawable.icon_default_file);
				} else {
					dialog.setIcon(R.drawable.icon_default_folder);
				}
				dialog.setMessage(getString(R.string.str100));
				dialog.setNegativeButton(R.string.str098,new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
				dialog.setPositiveButton(R.string.str097,new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						// start adding to exceptions
						OperationExecutor oe = new OperationExecutor();
						// The exception is recorded as a file or a folder, and the item is then
						// removed from the table.
						oe.setCurrentAction(OperationExecutor.ACTION_ADDTOEXCEPTION);
						oe.setItem(sii);
						oe.execute();
					}
				});
				dialog.create().show();
			}
		});
		// Popup order is remove, add to includes, add to exceptions, with separators between them,
		// anchored to the tapped row's view.
		popup_window.addActionItem(vai_remove);
		popup_window.addSeparator();
		popup_window.addActionItem(vai_addtoinc);
		popup_window.addSeparator();
		popup_window.addActionItem(vai_addtoexc);
		popup_window.show(v);
	}
	/**
	 * These use exact, case-sensitive list lookups, and they need RefreshList to have filled the
	 * static lists first.
	 */
	private boolean isImageFile(String ex) {
		return ext_images.contains(ex);
	}
	private boolean isMusicFile(String ex) {
		return ext_music.contains(ex);
	}
	private boolean isVideoFile(String ex) {
		return ext_videos.contains(ex);
	}
	/**
	 * Switches between the tool bar and the selection bar. Leaving selection mode also drops every
	 * selected item, and both directions redraw so the checkboxes appear or vanish.
	 */
	private void changeSelectionMode() {
		if(SELECTION_MODE==true) {
			SELECTION_MODE=false;
			selectionManager.removeAllItems();
			selectionManager.hide();
			toolsBar.show();
			dvadapter.notifyDataSetChanged();
		} else {
			SELECTION_MODE=true;
			selectionManager.show();
			toolsBar.hide();
			dvadapter.notifyDataSetChanged();
		}
	}
	@Override
	public void onBackPressed() {
		if(SELECTION_MODE==true) {
			changeSelectionMode();
		} else if((toolsBar!=null)&&(toolsBar.isConteinerShow()==true)) {
			toolsBar.hideConteiner();
		} else {
			// The filter is cleared on exit so it does not apply to the next caller that opens
			// this screen without setting it.
			COLUMN_SELECTION=null;
			SELECTION_VALUE=null;
			finish();
		}
	}
	// listeners
	private OnScrollListener scrolllistenerUIUpdater = new OnScrollListener(){
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {/*nothing*/}
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Starting icon work only when scrolling stops keeps a fast fling from creating
			// threads for rows that only pass by.
			if((scrollState==OnScrollListener.SCROLL_STATE_IDLE)&&(IN_PROGRESS_NOW==false)) {
				runUpdateThreads();
			}
		}
	};
	private OnItemClickListener listenerItemClick = new OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos,long id) {
			// In selection mode, a tap adds the item if it is missing and removes it if present,
			// then redraws the row's checkbox.
			if(SELECTION_MODE==true) {
				// add to selection manager
				final GarviVanItemInfo sii = items.get(pos);
				if(selectionManager.isItemContains(sii)==true) {
					selectionManager.removeItem(sii);
				} else {
					selectionManager.addItem(sii);
				}
				dvadapter.notifyDataSetChanged();
			} else {
				showItemOptions(view,pos);
			}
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
			// Every tap replaces refreshList with a new task and starts it.
			if((refreshList!=null)&&(refreshList.ALIVE==false)) {
				// Task dead
				refreshList = new RefreshList();
				refreshList.execute();
			} else {
				// no task yet or task alive
				refreshList = new RefreshList();
				refreshList.execute();
			}
		}
	};
	private OnClickListener listenerButtonSort = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Puts a check icon on the entry for the current sort column. Picking an entry stores
			// its column name in COLUMN_SORT and starts a reload, and that name goes unchanged to
			// the database helper as the sort column.
			final VerticalQuickAction popup_window = new VerticalQuickAction(ActivityViewSimpleItem.this);
			final VerticalActionItem vai_bynumber = new VerticalActionItem();
			if(COLUMN_SORT.equals("ID")) {
				vai_bynumber.setIcon(getResources().getDrawable(R.drawable.toolsbar_sort_selected));
			}
			vai_bynumber.setText(getString(R.string.str101));
			vai_bynumber.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					popup_window.dismiss();
					COLUMN_SORT="ID";
					refreshList = new RefreshList();
					refreshList.execute();
				}
			});
			final VerticalActionItem vai_bytype = new VerticalActionItem();
			if(COLUMN_SORT.equals("TYPE")) {
				vai_bytype.setIcon(getResources().getDrawable(R.drawable.toolsbar_sort_selected));
			}
			vai_bytype.setText(getString(R.string.str102));
			vai_bytype.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					popup_window.dismiss();
					COLUMN_SORT="TYPE";
					refreshList = new RefreshList();
					refreshList.execute();
				}
			});
			final VerticalActionItem vai_byname = new VerticalActionItem();
			if(COLUMN_SORT.equals("NAME")) {
				vai_byname.setIcon(getResources().getDrawable(R.drawable.toolsbar_sort_selected));
			}
			vai_byname.setText(getString(R.string.str103));
			vai_byname.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					popup_window.dismiss();
					COLUMN_SORT="NAME";
					refreshList = new RefreshList();
					refreshList.execute();
				}
			});
			final VerticalActionItem vai_bypath = new VerticalActionItem();
			if(COLUMN_SORT.equals("PATH")) {
				vai_bypath.setIcon(getResources().getDrawable(R.drawable.toolsbar_sort_selected));
			}
			vai_bypath.setText(getString(R.string.str104));
			vai_bypath.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					popup_window.dismiss();
					COLUMN_SORT="PATH";
					refreshList = new RefreshList();
					refreshList.execute();
				}
			});
			final VerticalActionItem vai_byparent = new VerticalActionItem();
			if(COLUMN_SORT.equals("PARENT")) {
				vai_byparent.setIcon(getResources().getDrawable(R.drawable.toolsbar_sort_selected));
			}
			vai_byparent.setText(getString(R.string.str105));
			vai_byparent.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					popup_window.dismiss();
					COLUMN_SORT="PARENT";
					refreshList = new RefreshList();
					refreshList.execute();
				}
			});
			final VerticalActionItem vai_bysize = new VerticalActionItem();
			if(COLUMN_SORT.equals("SIZE")) {
				vai_bysize.setIcon(getResources().getDrawable(R.drawable.toolsbar_sort_selected));
			}
			vai_bysize.setText(getString(R.string.str106));
			vai_bysize.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					popup_window.dismiss();
					COLUMN_SORT="SIZE";
					refreshList = new RefreshList();
					refreshList.execute();
				}
			});
			final VerticalActionItem vai_bydate = new VerticalActionItem();
			if(COLUMN_SORT.equals("LAST_MODIFIED")) {
				vai_bydate.setIcon(getResources().getDrawable(R.drawable.toolsbar_sort_selected));
			}
			vai_bydate.setText(getString(R.string.str107));
			vai_bydate.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					popup_window.dismiss();
					COLUMN_SORT="LAST_MODIFIED";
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
	// adapters
	class DataViewAdapter extends BaseAdapter {
		/**
		 * Caches the row's child views in the row's tag, so a reused row skips findViewById.
		 */
		class ViewHolder {
			ImageView checkbox;
			ImageView icon;
			TextView name;
			TextView path;
			TextView date;
			TextView size;
			TextView size_text;
		}
		public DataViewAdapter(Context context) {
			super();
		}
		@Override
		public int getCount() {
			// The row count comes from the static items, so the adapter must only be set after a
			// refresh has assigned them.
			return items.size();
		}
		@Override
		public Object getItem(int position) {
			return position;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DataViewAdapter.ViewHolder holder;
			// A new row is inflated only when the grid has none to reuse. A reused row keeps its
			// holder, but every field is set again below.
			if(convertView==null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.activity_viewsimpleitem_item, null);
				holder.checkbox = (ImageView)convertView.findViewById(R.id.AVSII_checkbox);
				holder.icon = (ImageView)convertView.findViewById(R.id.AVSII_icon);
				holder.name = (TextView)convertView.findViewById(R.id.AVSII_name);
				holder.path = (TextView)convertView.findViewById(R.id.AVSII_path);
				holder.date = (TextView)convertView.findViewById(R.id.AVSII_date);
				holder.size = (TextView)convertView.findViewById(R.id.AVSII_size);
				holder.size_text = (TextView)convertView.findViewById(R.id.AVSII_size_text);
				convertView.setTag(holder);
			} else {
				holder = (DataViewAdapter.ViewHolder) convertView.getTag();
			}
			GarviVanItemInfo sii = items.get(position);
			Bitmap item_icon = sii.getIconBitmap();
			String item_name = sii.getName();
			String item_path = sii.getPath();
			long item_size = sii.getSize();
			long item_datemod = sii.getLastModifiedDate();
			// Produces 24-hour time, then two spaces, then day.month.year, from the item's
			// last-modified value in milliseconds.
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm  dd.MM.yyyy");
			String str_date = sdf.format(new Date(item_datemod));
			String str_size = SCPlib.getSizeString(item_size);
			if(str_size==null) {
				str_size = "0 b";
			}
			// Size text is split the same way as in updateInfo, into a number and a unit for two
			// views, with "0 b" as the fallback.
			String[] str_size_array = str_size.split(" ");
			if(sii.isFile()==true) {
				// file
				if(item_icon!=null) {
					holder.icon.setImageBitmap(item_icon);
				} else {
					holder.icon.setImageDrawable(getResources().getDrawable(R.drawable.icon_default_file));
				}
				if(item_name!=null) {
					holder.name.setText(item_name);
				}
				// path 
				if(item_path!=null) {
					holder.path.setText(item_path);
				}
				// date
				if(str_date!=null) {
					holder.date.setText(str_date);
				}
				// Files show their size. Folders hide both size views with INVISIBLE, which keeps
				// their space, so the other views stay aligned with file rows.
				holder.size.setVisibility(View.VISIBLE);
				holder.size_text.setVisibility(View.VISIBLE);
				holder.size.setText(str_size_array[0]);
				holder.size_text.setText(str_size_array[1]);
			} else {
				// folder
				if(item_icon!=null) {
					holder.icon.setImageBitmap(item_icon);
				} else {
					holder.icon.setImageDrawable(getResources().getDrawable(R.drawable.icon_default_folder));
				}
				if(item_name!=null) {
					holder.name.setText(item_name);
				}
				// path 
				if(item_path!=null) {
					holder.path.setText(item_path);
				}
				// date
				if(str_date!=null) {
					holder.date.setText(str_date);
				}
				holder.size.setVisibility(View.INVISIBLE);
				holder.size_text.setVisibility(View.INVISIBLE);
			}
			// Even positions use the "second" background and odd ones the "first", so position 0
			// gets second and position 1 gets first.
			if((position % 2) < 1) {
				// second item
				convertView.setBackgroundDrawable(getResources().getDrawable(R.drawable.viewsimpleitem_item_background_second));
			} else  {
				// first item
				convertView.setBackgroundDrawable(getResources().getDrawable(R.drawable.viewsimpleitem_item_background_first));
			}
			// The checkbox is only visible in selection mode. Outside it the checkbox is GONE and
			// takes no space in the row.
			if(SELECTION_MODE==true) {
				holder.checkbox.setVisibility(View.VISIBLE);
				if((selectionManager!=null)&&(selectionManager.isItemContains(sii)==true)) {
					// items selected
					holder.checkbox.setImageDrawable(getResources().getDrawable(R.drawable.viewsimpleitem_item_checkbox_selected));
				} else {
					// items not selected
					holder.checkbox.setImageDrawable(getResources().getDrawable(R.drawable.viewsimpleitem_item_checkbox_unselected));
				}
			} else {
				holder.checkbox.setVisibility(View.GONE);
			}
			return convertView;
		}
	}
	/**
	 * Replaced by each RefreshList; every notifyDataSetChanged call in the activity goes to this
	 * field.
	 */
	private DataViewAdapter dvadapter;
	// OperationExecutor
	private class OperationExecutor extends AsyncTask<Void,Void,Integer> {
		private GarviVanItemInfo ITEM;
		private ArrayList<GarviVanItemInfo> ITEMS_LIST;
		public static final String ACTION_ADDTOINCLUDES = "ACTION_ADDTOINCLUDES";
		public static final String ACTION_ADDTOEXCEPTION = "ACTION_ADDTOEXCEPTION";
		public static final String ACTION_ADDTOINCLUDES_LIST = "ACTION_ADDTOINCLUDES_LIST";
		public static final String ACTION_ADDTOEXCEPTION_LIST = "ACTION_ADDTOEXCEPTION_LIST";
		public static final String ACTION_REMOVE = "ACTION_REMOVE";
		public static final String ACTION_REMOVE_LIST = "ACTION_REMOVE_LIST";
		/**
		 * When no action is set, the background step does nothing and no toast appears, but the
		 * reload still runs.
		 */
		private String CURRENT_ACTION;
		public void setCurrentAction(String action) {
			CURRENT_ACTION = action;
		}
		public void setItem(GarviVanItemInfo _item) {
			ITEM = _item;
		}
		/**
		 * Copies the entries into the task's own list, so later changes to the passed list do not
		 * change what gets processed.
		 */
		public void setItemsList(ArrayList<GarviVanItemInfo> _list) {
			ITEMS_LIST = new ArrayList<GarviVanItemInfo>();
			for(int i=0;i<_list.size();i++) {
				ITEMS_LIST.add(_list.get(i));
			}
		}
		/**
		 * Opens the helper for the current DB_TYPE, removes the row matched on the ID column and
		 * closes the helper. A DB_TYPE that matches no case removes nothing.
		 */
		public void removeItemFromDB(GarviVanItemInfo _item) {
			switch (DB_TYPE) {
				case DB_TYPE_SC: {
					DBUtil db_util = new DBUtil(getApplicationContext());
					db_util.removeItem(TABLE_NAME,"ID",_item);
					db_util.close();
					break;
				}
				case DB_TYPE_MAINTRASH: {
					SCWDBUtilMainTrash db_util_m = new SCWDBUtilMainTrash(getApplicationContext());
					db_util_m.removeItem(TABLE_NAME,"ID",_item);
					db_util_m.close();
					break;
				}
				case DB_TYPE_APPCACHE: {
					SCWDBUtilAppCache db_util_ac = new SCWDBUtilAppCache(getApplicationContext());
					db_util_ac.removeItem(TABLE_NAME,"ID",_item);
					db_util_ac.close();
					break;
				}
				case DB_TYPE_APKFILES: {
					SCWDBUtilApkFiles db_util_af = new SCWDBUtilApkFiles(getApplicationContext());
					db_util_af.removeItem(TABLE_NAME,"ID",_item);
					db_util_af.close();
					break;
				}
				case DB_TYPE_TOP10BIGGESTFILES: {
					SCWDBUtilTOP db_util_tb = new SCWDBUtilTOP(getApplicationContext());
					db_util_tb.removeItem(TABLE_NAME,"ID",_item);
					db_util_tb.close();
					break;
				}
				case DB_TYPE_TOP10OLDESTFILES: {
					SCWDBUtilTOP db_util_to = new SCWDBUtilTOP(getApplicationContext());
					db_util_to.removeItem(TABLE_NAME,"ID",_item);
					db_util_to.close();
					break;
				}
				case DB_TYPE_STRANGEFILES: {
					SCWDBUtilStrangeFiles db_util_s = new SCWDBUtilStrangeFiles(getApplicationContext());
					db_util_s.removeItem(TABLE_NAME,"ID",_item);
					db_util_s.close();
					break;
				}
				case DB_TYPE_APPTRASH: {
					SCWDBUtilAppTrashFiles db_util_at = new SCWDBUtilAppTrashFiles(getApplicationContext());
					db_util_at.removeItem(TABLE_NAME,"ID",_item);
					db_util_at.close();
					break;
				}
			}
		}
		/**
		 * Same as the single-item removal, but it opens one helper for the whole list and closes
		 * it once at the end.
		 */
		public void removeItemsListFromDB(ArrayList<GarviVanItemInfo> _list) {
			switch (DB_TYPE) {
				case DB_TYPE_SC: {
					DBUtil db_util = new DBUtil(getApplicationContext());
					for(int i=0;i<_list.size();i++) {
						db_util.removeItem(TABLE_NAME,"ID",_list.get(i));
					}
					db_util.close();
					break;
				}
				case DB_TYPE_MAINTRASH: {
					SCWDBUtilMainTrash db_util_m = new SCWDBUtilMainTrash(getApplicationContext());
					for(int i=0;i<_list.size();i++) {
						db_util_m.removeItem(TABLE_NAME,"ID",_list.get(i));
					}
					db_util_m.close();
					break;
				}
				case DB_TYPE_APPCACHE: {
					SCWDBUtilAppCache db_util_ac = new SCWDBUtilAppCache(getApplicationContext());
					for(int i=0;i<_list.size();i++) {
						db_util_ac.removeItem(TABLE_NAME,"ID",_list.get(i));
					}
					db_util_ac.close();
					break;
				}
				case DB_TYPE_APKFILES: {
					SCWDBUtilApkFiles db_util_af = new SCWDBUtilApkFiles(getApplicationContext());
					for(int i=0;i<_list.size();i++) {
						db_util_af.removeItem(TABLE_NAME,"ID",_list.get(i));
					}
					db_util_af.close();
					break;
				}
				case DB_TYPE_TOP10BIGGESTFILES: {
					SCWDBUtilTOP db_util_tb = new SCWDBUtilTOP(getApplicationContext());
					for(int i=0;i<_list.size();i++) {
						db_util_tb.removeItem(TABLE_NAME,"ID",_list.get(i));
					}
					db_util_tb.close();
					break;
				}
				case DB_TYPE_TOP10OLDESTFILES: {
					SCWDBUtilTOP db_util_to = new SCWDBUtilTOP(getApplicationContext());
					for(int i=0;i<_list.size();i++) {
						db_util_to.removeItem(TABLE_NAME,"ID",_list.get(i));
					}
					db_util_to.close();
					break;
				}
				case DB_TYPE_STRANGEFILES: {
					SCWDBUtilStrangeFiles db_util_s = new SCWDBUtilStrangeFiles(getApplicationContext());
					for(int i=0;i<_list.size();i++) {
						db_util_s.removeItem(TABLE_NAME,"ID",_list.get(i));
					}
					db_util_s.close();
					break;
				}
				case DB_TYPE_APPTRASH: {
					SCWDBUtilAppTrashFiles db_util_at = new SCWDBUtilAppTrashFiles(getApplicationContext());
					for(int i=0;i<_list.size();i++) {
						db_util_at.removeItem(TABLE_NAME,"ID",_list.get(i));
					}
					db_util_at.close();
					break;
				}
			}
		}
		@Override
		protected Integer doInBackground(Void... params) {
			// Single-item actions need ITEM to be set, and list actions need a non-empty
			// ITEMS_LIST; otherwise the action is skipped quietly.
			if(CURRENT_ACTION!=null) {
				if(CURRENT_ACTION.equals(ACTION_REMOVE)) {
					if(ITEM!=null) {
						removeItemFromDB(ITEM);
					}
				} else if(CURRENT_ACTION.equals(ACTION_REMOVE_LIST)) {
					if((ITEMS_LIST!=null)&&(ITEMS_LIST.size()>0)) {
						removeItemsListFromDB(ITEMS_LIST);
					}
				} else if(CURRENT_ACTION.equals(ACTION_ADDTOINCLUDES)) {
					if(ITEM!=null) {
						// add include
						SCPlib.Includes.addInclude(getApplicationContext(), ITEM.getPath());
					}
				} else if(CURRENT_ACTION.equals(ACTION_ADDTOINCLUDES_LIST)) {
					if((ITEMS_LIST!=null)&&(ITEMS_LIST.size()>0)) {
						// add list includes
						for(int i=0;i<ITEMS_LIST.size();i++) {
							SCPlib.Includes.addInclude(getApplicationContext(), ITEMS_LIST.get(i).getPath());
						}
					}
				} else if(CURRENT_ACTION.equals(ACTION_ADDTOEXCEPTION)) {
					// The exception is stored with the type "file" or "folder", chosen by isFile.
					// Unlike includes, exceptions also remove the entries from the table, so they
					// leave the grid after the reload.
					if(ITEM!=null) {
						// add exception
						if(ITEM.isFile()==true) {
							// file
							SCPlib.Exceptions.addException(getApplicationContext(), ITEM.getPath(), "file");
						} else {
							// folder
							SCPlib.Exceptions.addException(getApplicationContext(), ITEM.getPath(), "folder");
						}
						removeItemFromDB(ITEM);
					}
				} else if(CURRENT_ACTION.equals(ACTION_ADDTOEXCEPTION_LIST)) {
					if((ITEMS_LIST!=null)&&(ITEMS_LIST.size()>0)) {
						// add list exceptions
						for(int i=0;i<ITEMS_LIST.size();i++) {
							GarviVanItemInfo sii = ITEMS_LIST.get(i); 
							if(sii.isFile()==true) {
								// file
								SCPlib.Exceptions.addException(getApplicationContext(), sii.getPath(), "file");
							} else {
								// folder
								SCPlib.Exceptions.addException(getApplicationContext(), sii.getPath(), "folder");
							}
						}
						removeItemsListFromDB(ITEMS_LIST);
					}
				}
			}
			// The result is always 0, and onPostExecute does not read it.
			return 0;
		}
		@Override
		protected void onPreExecute() {
			// Saves the scroll position before the work starts, so the reload that follows can
			// restore it.
			TOP_VISIBLE_ITEM = SCP_VIEWSIMPLEITEMACTIVITY_LIST.getFirstVisiblePosition();
			vWaitView.setVisibility(View.VISIBLE);
			// Leaving selection mode also clears the selection. The list action has already taken
			// its own copy in setItemsList.
			if(SELECTION_MODE==true) {
				changeSelectionMode();
			}
		}
		@Override
		protected void onPostExecute(Integer result) {
			vWaitView.setVisibility(View.INVISIBLE);
			if(CURRENT_ACTION!=null) {
				if(CURRENT_ACTION.equals(ACTION_REMOVE)) {
					Toast.makeText(getApplicationContext(),getString(R.string.str118),Toast.LENGTH_SHORT).show();
				} else if(CURRENT_ACTION.equals(ACTION_REMOVE_LIST)) {
					Toast.makeText(getApplicationContext(),getString(R.string.str119),Toast.LENGTH_SHORT).show();
				} else if(CURRENT_ACTION.equals(ACTION_ADDTOINCLUDES)) {
					Toast.makeText(getApplicationContext(),getString(R.string.str120),Toast.LENGTH_SHORT).show();
				} else if(CURRENT_ACTION.equals(ACTION_ADDTOINCLUDES_LIST)) {
					Toast.makeText(getApplicationContext(),getString(R.string.str121),Toast.LENGTH_SHORT).show();
				} else if(CURRENT_ACTION.equals(ACTION_ADDTOEXCEPTION)) {
					Toast.makeText(getApplicationContext(),getString(R.string.str122),Toast.LENGTH_SHORT).show();
				} else if(CURRENT_ACTION.equals(ACTION_ADDTOEXCEPTION_LIST)) {
					Toast.makeText(getApplicationContext(),getString(R.string.str123),Toast.LENGTH_SHORT).show();
				}
			}
			// run refresh list
			refreshList = new RefreshList();
			refreshList.execute();
		}
	}
	// RefreshList
	private RefreshList refreshList;
	/**
	 * Loads items on a background thread and publishes them on the UI thread. ALIVE marks the span
	 * between onPreExecute and onPostExecute so that init can avoid starting a second load.
	 */
	protected class RefreshList extends AsyncTask<Void,Void,Integer> {
		public boolean ALIVE;
		/**
		 * Starts out as the current items, so a DB_TYPE that matches no case publishes the old
		 * list again.
		 */
		private ArrayList<GarviVanItemInfo> loaded = items;
		@Override
		protected Integer doInBackground(Void... arg0) {
			switch (DB_TYPE) {
				case DB_TYPE_SC: {
					DBUtil db_util = new DBUtil(getApplicationContext());
					// The filtered query is used only when both filter fields are set; otherwise
					// the whole table is loaded in COLUMN_SORT order.
					if((COLUMN_SELECTION!=null)&&(SELECTION_VALUE!=null)) {
						loaded = db_util.getItems(false,TABLE_NAME,COLUMN_SORT,COLUMN_SELECTION,SELECTION_VALUE);
					} else {
						loaded = db_util.getItems(false,TABLE_NAME,COLUMN_SORT);
					}
					db_util.close();
					break;
				}
				case DB_TYPE_MAINTRASH: {
					SCWDBUtilMainTrash db_util_m = new SCWDBUtilMainTrash(getApplicationContext());
					if((COLUMN_SELECTION!=null)&&(SELECTION_VALUE!=null)) {
						loaded = db_util_m.getItems(false,TABLE_NAME,COLUMN_SORT,COLUMN_SELECTION,SELECTION_VALUE);
					} else {
						loaded = db_util_m.getItems(false,TABLE_NAME,COLUMN_SORT);
					}
					db_util_m.close();
					break;
				}
				case DB_TYPE_APPCACHE: {
					SCWDBUtilAppCache db_util_ac = new SCWDBUtilAppCache(getApplicationContext());
					if((COLUMN_SELECTION!=null)&&(SELECTION_VALUE!=null)) {
						loaded = db_util_ac.getItems(false,TABLE_NAME,COLUMN_SORT,COLUMN_SELECTION,SELECTION_VALUE);
					} else {
						loaded = db_util_ac.getItems(false,TABLE_NAME,COLUMN_SORT);
					}
					db_util_ac.close();
					break;
				}
				case DB_TYPE_APKFILES: {
					SCWDBUtilApkFiles db_util_af = new SCWDBUtilApkFiles(getApplicationContext());
					// The APK, top and strange loads ignore the filter fields. The top and strange
					// loads pass true as the first argument where the other loads pass false.
					loaded = db_util_af.getItems(false, TABLE_NAME,COLUMN_SORT);
					db_util_af.close();
					break;
				}
				case DB_TYPE_TOP10BIGGESTFILES: {
					SCWDBUtilTOP db_util_tb = new SCWDBUtilTOP(getApplicationContext());
					loaded = db_util_tb.getItems(true, TABLE_NAME, COLUMN_SORT);
					db_util_tb.close();
					break;
				}
				case DB_TYPE_TOP10OLDESTFILES:  {
					SCWDBUtilTOP db_util_to = new SCWDBUtilTOP(getApplicationContext());
					loaded = db_util_to.getItems(true, TABLE_NAME, COLUMN_SORT);
					db_util_to.close();
					break;
				}
				case DB_TYPE_STRANGEFILES: {
					SCWDBUtilStrangeFiles db_util_s = new SCWDBUtilStrangeFiles(getApplicationContext());
					loaded = db_util_s.getItems(true, TABLE_NAME, COLUMN_SORT);
					db_util_s.close();
					break;
				}
				case DB_TYPE_APPTRASH: {
					SCWDBUtilAppTrashFiles db_util_at = new SCWDBUtilAppTrashFiles(getApplicationContext());
					if((COLUMN_SELECTION!=null)&&(SELECTION_VALUE!=null)) {
						loaded = db_util_at.getItems(false,TABLE_NAME,COLUMN_SORT,COLUMN_SELECTION,SELECTION_VALUE);
					} else {
						loaded = db_util_at.getItems(false,TABLE_NAME,COLUMN_SORT);
					}
					db_util_at.close();
					break;
				}
			}
			// Extension icons and lists are loaded once here, on the background thread.
			// runUpdateThreads and the is*File checks depend on them being present.
			if(extensions==null) {
				extensions = SCPlib.getExtensionsIcons(getApplicationContext());
			}
			if(ext_images==null) {
				ext_images = SCPlib.getImagesExtensions();
			}
			if(ext_music==null) {
				ext_music = SCPlib.getMusicExtensions();
			}
			if(ext_videos==null) {
				ext_videos = SCPlib.getVideoExtensions();
			}
			return 0;
		}
		@Override
		protected void onPreExecute() {
			// The flag is set before the background work begins, so a check in init during the
			// load sees the task as running.
			ALIVE=true;
			vWaitView.setVisibility(View.VISIBLE);
		}
		@Override
		protected void onPostExecute(Integer result) {
			ALIVE=false;
			// Items are replaced on the UI thread, before the adapter is built, so getCount and
			// getView see the new list.
			items = loaded;
			// update UI
			if(toolsBar!=null) {
				if(toolsBar.isConteinerShow()==true) {
					toolsBar.hideConteiner();
				} else if(toolsBar.isShowing()==false) {
					toolsBar.show();
				}
			}
			// create new items view adapter
			dvadapter = new DataViewAdapter(getApplicationContext());
			SCP_VIEWSIMPLEITEMACTIVITY_LIST.setAdapter(dvadapter);
			SCP_VIEWSIMPLEITEMACTIVITY_LIST.setSelection(TOP_VISIBLE_ITEM);
			vWaitView.setVisibility(View.INVISIBLE);
			// update information
			updateInfo();
			// run update threads
			runUpdateThreads();
		}
	}
}
