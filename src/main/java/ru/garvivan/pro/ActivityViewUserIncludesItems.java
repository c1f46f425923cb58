/*
 * Shows a grid of include items loaded from one of two databases, and lets the user sort them,
 * select several, remove them, or add their paths to includes or exceptions. The activity reads
 * the static header fields, DB_TYPE, TABLE_NAME, SUBTABLE_NAME and COLUMN_SORT as they are set
 * when onCreate runs; only COLUMN_SORT gets a default. onCreate binds the views, and init builds
 * the tool and selection bars and starts a RefreshList. RefreshList loads items on a background
 * thread, then installs a new DataViewAdapter, restores the scroll position, and starts updateInfo
 * for the totals and runUpdateThreads for the icons of visible rows. Every change goes through an
 * OperationExecutor, which writes on a background thread and then starts a new RefreshList, so the
 * grid is rebuilt from the database after each change.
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
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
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
import ru.garvivan.pro.lib.UserIncludeItem;
import ru.garvivan.pro.lib.VerticalActionItem;
import ru.garvivan.pro.lib.VerticalQuickAction;
import ru.garvivan.pro.scwatcher.SCWDBUtilMainTrash;

public class ActivityViewUserIncludesItems extends Activity {

	/**
	 * Values for DB_TYPE. DB_TYPE_SC makes loading and removal use DBUtil, and DB_TYPE_MAINTRASH
	 * makes them use SCWDBUtilMainTrash. For any other value both switches do nothing, so items
	 * keeps its previous contents and no rows are removed.
	 */
	public static final int				DB_TYPE_SC				= 0;
	public static final int				DB_TYPE_MAINTRASH		= 1;

	/**
	 * Current rows, replaced as a whole by each RefreshList. The field is static, so every
	 * instance shares it and it outlives the activity. Background threads take a local reference
	 * first, so a refresh that swaps the list does not change the list they are iterating.
	 */
	public static ArrayList<UserIncludeItem>	items;
	/**
	 * Maps a file extension to its icon. This map and the three extension lists below are filled
	 * by the first RefreshList that finds them null, and later refreshes reuse them.
	 */
	private static Map<String, Bitmap>	extensions;
	private static LayoutInflater		inflater;
	/**
	 * Created in onCreate on the main thread, so Runnables that worker threads post here run on
	 * the UI thread.
	 */
	private static Handler				handler;
	private static ArrayList<String>	ext_images;
	private static ArrayList<String>	ext_music;
	private static ArrayList<String>	ext_videos;
	
	/**
	 * Header icon and texts, also used as the icon of the list dialogs. A null value leaves the
	 * layout's default text or icon in place.
	 */
	public static Drawable ICON;
	public static String TITLE;
	public static String	SUBTITLE;

	/**
	 * Data source settings read by RefreshList and OperationExecutor. DB_TYPE picks the helper,
	 * TABLE_NAME holds the top-level rows and SUBTABLE_NAME the rows of files and folders included
	 * in a folder. COLUMN_SORT is the column name passed for ordering.
	 */
	public static int			DB_TYPE;
	public static String	TABLE_NAME;
	public static String	SUBTABLE_NAME;
	public static String	COLUMN_SORT;

	/**
	 * Scroll-idle icon updates are skipped while IN_PROGRESS_NOW is true. SELECTION_MODE switches
	 * a row tap between toggling the selection and opening the options popup, and it also controls
	 * whether checkboxes are drawn.
	 */
	private boolean							IN_PROGRESS_NOW;
	private boolean							SELECTION_MODE;
	/**
	 * First visible position, saved before an operation and restored by RefreshList after the new
	 * adapter is set, so the grid does not jump back to the top.
	 */
	private int									TOP_VISIBLE_ITEM;

	/**
	 * Assigned only in RefreshList.onPostExecute. Handlers that call notifyDataSetChanged
	 * therefore depend on a refresh having finished.
	 */
	private DataViewAdapter				dvadapter;
	private RefreshList						refreshList;
	/**
	 * Holds only the most recently started icon thread. Earlier threads keep running without a
	 * reference.
	 */
	private Thread								thUIUpdater;
	private SelectionManager			selectionManager;
	private ToolsBar							toolsBar;

	ImageView	SCP_VIEWUSERINCLUDESITEMSACTIVITY_TITLE_ICON;
	TextView	SCP_VIEWUSERINCLUDESITEMSACTIVITY_TITLE_TEXT;
	TextView	SCP_VIEWUSERINCLUDESITEMSACTIVITY_SUBTITLE_TEXT;
	GridView	SCP_VIEWUSERINCLUDESITEMSACTIVITY_LIST;

	TextView	SCP_VIEWUSERINCLUDESITEMSACTIVITY_INFO_FILES_COUNT;
	TextView	SCP_VIEWUSERINCLUDESITEMSACTIVITY_INFO_FILES_TEXT;
	TextView	SCP_VIEWUSERINCLUDESITEMSACTIVITY_INFO_FOLDERS_COUNT;
	TextView	SCP_VIEWUSERINCLUDESITEMSACTIVITY_INFO_FOLDERS_TEXT;
	TextView	SCP_VIEWUSERINCLUDESITEMSACTIVITY_INFO_SIZE_COUNT;
	TextView	SCP_VIEWUSERINCLUDESITEMSACTIVITY_INFO_SIZE_TEXT;

	/**
	 * Overlay shown while a RefreshList or an OperationExecutor is running.
	 */
	View			vWaitView;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_viewuserincludesitems);
		
		// The inflater is static and is used by DataViewAdapter to inflate row layouts.
		inflater = this.getLayoutInflater();
		handler = new Handler();
		
		SCP_VIEWUSERINCLUDESITEMSACTIVITY_TITLE_ICON = (ImageView) findViewById(R.id.AVUII_title_icon);
		SCP_VIEWUSERINCLUDESITEMSACTIVITY_TITLE_TEXT = (TextView) findViewById(R.id.AVUII_title_text);
		SCP_VIEWUSERINCLUDESITEMSACTIVITY_SUBTITLE_TEXT = (TextView) findViewById(R.id.AVUII_subtitle_text);
		SCP_VIEWUSERINCLUDESITEMSACTIVITY_LIST = (GridView) findViewById(R.id.AVUII_list);
		SCP_VIEWUSERINCLUDESITEMSACTIVITY_INFO_FILES_COUNT = (TextView) findViewById(R.id.AVUII_info_files_count);
		SCP_VIEWUSERINCLUDESITEMSACTIVITY_INFO_FILES_TEXT = (TextView) findViewById(R.id.AVUII_info_files_text);
		SCP_VIEWUSERINCLUDESITEMSACTIVITY_INFO_FOLDERS_COUNT = (TextView) findViewById(R.id.AVUII_info_folders_count);
		SCP_VIEWUSERINCLUDESITEMSACTIVITY_INFO_FOLDERS_TEXT = (TextView) findViewById(R.id.AVUII_info_folders_text);
		SCP_VIEWUSERINCLUDESITEMSACTIVITY_INFO_SIZE_COUNT = (TextView) findViewById(R.id.AVUII_info_size_count);
		SCP_VIEWUSERINCLUDESITEMSACTIVITY_INFO_SIZE_TEXT = (TextView) findViewById(R.id.AVUII_info_size_text);
		
		// All views are bound before init, because init writes the header and attaches listeners
		// to the grid.
		vWaitView = findViewById(R.id.AVUII_content_wait);
		
		init();
	}


	/**
	 * Builds the tool bar and the selection bar only when they are still null, so repeated calls
	 * reuse them. It then fills the header, resets the mode flags and the saved scroll position,
	 * wires the grid listeners, and starts a refresh unless one is still running.
	 */
	private void init(){

		if(toolsBar==null){
			
			toolsBar = new ToolsBar(this);
			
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
			
			toolsBar.addItem(tbi_sort);
			toolsBar.addItem(tbi_selection);
			toolsBar.addItem(tbi_refresh);
		}
		
		if(selectionManager==null){
			
			selectionManager = new SelectionManager(this);
			
			SelectionManagerBarItem smbi_selectall = new SelectionManagerBarItem();
			smbi_selectall.seticon(getResources().getDrawable(R.drawable.selman_btn_selall));
			smbi_selectall.settext(R.string.str017);
			smbi_selectall.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Adds every current item to the selection, closes the bar's container, and
					// redraws so each checkbox shows its new state.
					for(int i=0; i<items.size(); i++){
						selectionManager.addItem(items.get(i));
					}
					selectionManager.hideConteiner();
					dvadapter.notifyDataSetChanged();
				}
			});
			
			SelectionManagerBarItem smbi_unselectall = new SelectionManagerBarItem();
			smbi_unselectall.seticon(getResources().getDrawable(R.drawable.selman_btn_unselall));
			smbi_unselectall.settext(R.string.str019);
			smbi_unselectall.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clears the selection but stays in selection mode; only the cancel button and
					// Back leave it.
					selectionManager.removeAllItems();
					selectionManager.hideConteiner();
					dvadapter.notifyDataSetChanged();
				}
			});
			
			SelectionManagerBarItem smbi_remove = new SelectionManagerBarItem();
			smbi_remove.seticon(getResources().getDrawable(R.drawable.selman_btn_remove));
			smbi_remove.settext(R.string.str108);
			smbi_remove.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The three list actions read the selection when clicked. An empty selection
					// only shows a toast. Otherwise a confirmation dialog runs an
					// OperationExecutor for the selected list when the positive button is pressed.
					final ArrayList<UserIncludeItem> list = selectionManager.getSelectedIncludesItems();
					if(list.size()!=0){
						SCPDialog.Builder dialog = new SCPDialog.Builder(ActivityViewUserIncludesItems.this);
						dialog.setTitle(getString(R.string.str108));
						if(ICON!=null) dialog.setIcon(ICON);
						dialog.setMessage(getString(R.string.str109));
						dialog.setNegativeButton(R.string.str098, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						});
						dialog.setPositiveButton(R.string.str097, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
								// The executor copies the list. Its onPreExecute then leaves
								// selection mode, which clears the selection manager.
								OperationExecutor oe = new OperationExecutor();
								oe.setCurrentAction(OperationExecutor.ACTION_REMOVE_LIST);
								oe.setItemsList(list);
								oe.execute();
							};
						});
						dialog.create().show();
					}
					else{
						Toast.makeText(getApplicationContext(), getString(R.string.str093), Toast.LENGTH_SHORT).show();
					}
				}
			});
			
			SelectionManagerBarItem smbi_addtoinc = new SelectionManagerBarItem();
			smbi_addtoinc.seticon(getResources().getDrawable(R.drawable.selman_btn_addtoincludes));
			smbi_addtoinc.settext(R.string.str110);
			smbi_addtoinc.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final ArrayList<UserIncludeItem> list = selectionManager.getSelectedIncludesItems();
					if(list.size()!=0){
						SCPDialog.Builder dialog = new SCPDialog.Builder(ActivityViewUserIncludesItems.this);
						dialog.setTitle(getString(R.string.str110));
						if(ICON!=null) dialog.setIcon(ICON);
						dialog.setMessage(getString(R.string.str111));
						dialog.setNegativeButton(R.string.str098, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						});
						dialog.setPositiveButton(R.string.str097, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
								OperationExecutor oe = new OperationExecutor();
								oe.setCurrentAction(OperationExecutor.ACTION_ADDTOINCLUDES_LIST);
								oe.setItemsList(list);
								oe.execute();
							};
						});
						dialog.create().show();
					}
					else{
						Toast.makeText(getApplicationContext(), getString(R.string.str093), Toast.LENGTH_SHORT).show();
					}
				}
			});
			
			SelectionManagerBarItem smbi_addtoexc = new SelectionManagerBarItem();
			smbi_addtoexc.seticon(getResources().getDrawable(R.drawable.selman_btn_addtoexception));
			smbi_addtoexc.settext(R.string.str112);
			smbi_addtoexc.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final ArrayList<UserIncludeItem> list = selectionManager.getSelectedIncludesItems();
					if(list.size()!=0){
						SCPDialog.Builder dialog = new SCPDialog.Builder(ActivityViewUserIncludesItems.this);
						dialog.setTitle(getString(R.string.str112));
						if(ICON!=null) dialog.setIcon(ICON);
						dialog.setMessage(getString(R.string.str113));
						dialog.setNegativeButton(R.string.str098, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						});
						dialog.setPositiveButton(R.string.str097, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
								OperationExecutor oe = new OperationExecutor();
								oe.setCurrentAction(OperationExecutor.ACTION_ADDTOEXCEPTION_LIST);
								oe.setItemsList(list);
								oe.execute();
							};
						});
						dialog.create().show();
					}
					else{
						Toast.makeText(getApplicationContext(), getString(R.string.str093), Toast.LENGTH_SHORT).show();
					}
				}
			});
			
			SelectionManagerBarItem smbi_cancel = new SelectionManagerBarItem();
			smbi_cancel.seticon(getResources().getDrawable(R.drawable.selman_btn_cancel));
			smbi_cancel.settext(R.string.str037);
			smbi_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Cancel leaves selection mode through the same toggle used by the tool bar
					// button and by Back.
					changeSelectionMode();
				}
			});
			
			selectionManager.addBarItem(smbi_unselectall);
			selectionManager.addBarItem(smbi_selectall);
			selectionManager.addBarItem(smbi_remove);
			selectionManager.addBarItem(smbi_addtoinc);
			selectionManager.addBarItem(smbi_addtoexc);
			selectionManager.addBarItem(smbi_cancel);
		}
		
		// COLUMN_SORT falls back to NAME, so the sort popup's equals checks and the loaders always
		// receive a column name.
		if(ICON!=null) SCP_VIEWUSERINCLUDESITEMSACTIVITY_TITLE_ICON.setImageDrawable(ICON);
		if(TITLE!=null) SCP_VIEWUSERINCLUDESITEMSACTIVITY_TITLE_TEXT.setText(TITLE);
		if(SUBTITLE!=null) SCP_VIEWUSERINCLUDESITEMSACTIVITY_SUBTITLE_TEXT.setText(SUBTITLE);
		if(COLUMN_SORT==null) COLUMN_SORT = "NAME";
		
		IN_PROGRESS_NOW = false;
		SELECTION_MODE = false;
		TOP_VISIBLE_ITEM = 0;
		
		// Icon loading is tied to the grid coming to rest, so rows get icons once they are on
		// screen after a scroll.
		SCP_VIEWUSERINCLUDESITEMSACTIVITY_LIST.setOnScrollListener(scrolllistenerUIUpdater);
		SCP_VIEWUSERINCLUDESITEMSACTIVITY_LIST.setSelector(R.drawable.viewsimpleitem_list_selector);
		SCP_VIEWUSERINCLUDESITEMSACTIVITY_LIST.setOnItemClickListener(listenerItemClick);
		
		// ALIVE is true only between onPreExecute and onPostExecute of a refresh. A refresh that
		// is still running is not started again; a toast is shown instead.
		if(refreshList!=null && refreshList.ALIVE){
			Toast.makeText(getApplicationContext(), "Refresh Task already run", 0).show();
		}
		else{
			refreshList = new RefreshList();
			refreshList.execute();
		}
	}
	
	/**
	 * Computes the summary counts and total size off the UI thread from a snapshot of items, then
	 * posts the text to the summary views. A file adds its own size, and a folder adds the sizes
	 * of its included files, not its own size. For one 100-byte file and a folder whose included
	 * files are 30 and 70 bytes, the summary shows 1 file, 1 folder and the size string for 200.
	 */
	private void updateInfo(){
		
		Thread thUpdate = new Thread(new Runnable() {
			@Override
			public void run() {
				// Counters
				int count_files = 0,
					count_folders = 0;
				long total_size = 0;
				
				// Get Info
				UserIncludeItem uii;
				GarviVanItemInfo owner;
				ArrayList<UserIncludeItem> list = items;
				for(int i=0; i<list.size(); i++){
					
					uii = list.get(i);
					owner = uii.getItem();
					
					if(owner.isFile()){
						count_files++;
						total_size+=owner.getSize();
					}
					else{
						count_folders++;
						ArrayList<GarviVanItemInfo> files = uii.getIncludeFiles();
						for(int j=0; j<files.size(); j++){
							total_size+=files.get(j).getSize();
						}
					}
					
				}
				
				// Update UI
				final int count_files_ = count_files,
						count_folders_ = count_folders;
				final long total_size_ = total_size;
				handler.post(new Runnable() {
					@Override
					public void run() {
						
						// Set Files Info
						SCP_VIEWUSERINCLUDESITEMSACTIVITY_INFO_FILES_COUNT.setText(Integer.toString(count_files_));
						// The word beside the count depends on the count. A count of 1 uses
						// str022, 2 to 4 use str023, and 0 or 5 and more use str024. For example,
						// 3 picks str023 and 12 picks str024.
						if(count_files_==0) SCP_VIEWUSERINCLUDESITEMSACTIVITY_INFO_FILES_TEXT.setText(getString(R.string.str024));
						else if(count_files_==1) SCP_VIEWUSERINCLUDESITEMSACTIVITY_INFO_FILES_TEXT.setText(getString(R.string.str022));
						else if(count_files_<5) SCP_VIEWUSERINCLUDESITEMSACTIVITY_INFO_FILES_TEXT.setText(getString(R.string.str023));
						else SCP_VIEWUSERINCLUDESITEMSACTIVITY_INFO_FILES_TEXT.setText(getString(R.string.str024));
						
						// Set Folders Info
						SCP_VIEWUSERINCLUDESITEMSACTIVITY_INFO_FOLDERS_COUNT.setText(Integer.toString(count_folders_));
						// Folders follow the same rule with str025 for 1, str026 for 2 to 4, and
						// str027 otherwise.
						if(count_folders_==0) SCP_VIEWUSERINCLUDESITEMSACTIVITY_INFO_FOLDERS_TEXT.setText(getString(R.string.str027));
						else if(count_folders_==1) SCP_VIEWUSERINCLUDESITEMSACTIVITY_INFO_FOLDERS_TEXT.setText(getString(R.string.str025));
						else if(count_folders_<5) SCP_VIEWUSERINCLUDESITEMSACTIVITY_INFO_FOLDERS_TEXT.setText(getString(R.string.str026));
						else SCP_VIEWUSERINCLUDESITEMSACTIVITY_INFO_FOLDERS_TEXT.setText(getString(R.string.str027));
						
						// Set Size Info
						String size_str = SCPlib.getSizeString(total_size_);
						// The size string is split at the space into a number and a unit for two
						// separate views. A null result falls back to "0 b", which gives "0" and
						// "b".
						if(size_str==null) size_str = "0 b";
						String[] size_str_array = size_str.split(" ");
						SCP_VIEWUSERINCLUDESITEMSACTIVITY_INFO_SIZE_COUNT.setText(size_str_array[0]);
						SCP_VIEWUSERINCLUDESITEMSACTIVITY_INFO_SIZE_TEXT.setText(size_str_array[1]);
					}
				});
					
			}
		});
		thUpdate.start();
	}
	
	/**
	 * Starts one thread for each visible grid position. Each thread gives an item that has no icon
	 * a preview or a default icon, saves the new icon to TABLE_NAME by ID, and redraws the grid.
	 * The whole step is posted to the grid, so the visible positions are read on the UI thread.
	 */
	private void runUpdateThreads(){
		SCP_VIEWUSERINCLUDESITEMSACTIVITY_LIST.post(new Runnable() {
			@Override
			public void run() {
				
				final ArrayList<UserIncludeItem> list = items;
				int first = SCP_VIEWUSERINCLUDESITEMSACTIVITY_LIST.getFirstVisiblePosition();
				int _end = SCP_VIEWUSERINCLUDESITEMSACTIVITY_LIST.getLastVisiblePosition();
				// getLastVisiblePosition gives -1 when the grid has no children yet, and then the
				// range is guessed. With 3 items end becomes 2, so positions 0 to 2 are covered.
				// With 20 items end becomes 5, so positions 0 to 5 are covered. With an empty list
				// end is -1 and no thread starts.
				if(_end==-1){
					if(items.size()<=5) _end = items.size()-1;
					else _end = 5;
				}
				final int end = _end;
				
				for(int i=first; i<end+1; i++){
					final int ii = i;
					thUIUpdater = new Thread(new Runnable() {
						@Override
						public void run() {
							
							boolean NEED_TO_UPDATE = false;
							
							// Positions taken from the grid can go past the captured list, so such
							// a position ends the thread without doing any work.
							if(ii>=list.size()) return;
							UserIncludeItem uii = list.get(ii);
							GarviVanItemInfo owner = uii.getItem();
							
							// Update Icons
							if(owner.getIconBytes()==null){
								
								if(owner.isFile()){
									String ext = SCPlib.getFileExtension(owner.getName());
									
									// Get File Preview
									Bitmap icon = SCPlib.getFilePreview(getApplicationContext(), owner.getPath(), ext, extensions);
									if(icon!=null){
										owner.setIcon(icon);
										NEED_TO_UPDATE = true;
									}
									
									// Get Default Icon by Extensions
									if(owner.getIconBytes()==null){
										// If the extension key is present but its bitmap is null,
										// the icon stays unset and the generic drawables are not
										// tried.
										if(extensions.containsKey(ext)){
											
											Bitmap _icon = extensions.get(ext);
											
											if(_icon!=null){
												owner.setIcon(_icon);
												NEED_TO_UPDATE = true;
											}
										}
										else{
											if(isImageFile(ext)){
												owner.setIcon(getResources().getDrawable(R.drawable.icon_default_image));
												NEED_TO_UPDATE = true;
											}
											else if(isMusicFile(ext)){
												owner.setIcon(getResources().getDrawable(R.drawable.icon_default_audio));
												NEED_TO_UPDATE = true;
											}
											else if(isVideoFile(ext)){
												owner.setIcon(getResources().getDrawable(R.drawable.icon_default_video));
												NEED_TO_UPDATE = true;
											}
										}
									}
								}
								else if(owner.isFolder()){}
								
							}
							
							// Update in DB
							if(NEED_TO_UPDATE){
								// The new icon is written back into the list slot and into
								// TABLE_NAME on this worker thread. Only the redraw is posted to
								// the UI thread.
								DBUtil db_util = new DBUtil(getApplicationContext());
								uii.setItem(owner);
								list.set(ii, uii);
								db_util.updateItem(TABLE_NAME, "ID", owner);
								db_util.close();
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
	 * Opens a popup for the tapped row with three actions: remove, add to includes and add to
	 * exceptions. Each action asks for confirmation and then runs an OperationExecutor for this
	 * single item.
	 */
	private void showItemOptions(View v, final int pos){
		
		final UserIncludeItem uii = items.get(pos);
		final GarviVanItemInfo owner = uii.getItem();
		
		final VerticalQuickAction popup_window = new VerticalQuickAction(ActivityViewUserIncludesItems.this);
		popup_window.setTitle(owner.getName());
		
				
		VerticalActionItem vai_remove = new VerticalActionItem();
		vai_remove.setIcon(getResources().getDrawable(R.drawable.popup_icon_remove));
		vai_remove.setText(getString(R.string.str093));
		vai_remove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup_window.dismiss();
				
				SCPDialog.Builder dialog = new SCPDialog.Builder(ActivityViewUserIncludesItems.this);
				dialog.setTitle(owner.getName());
				// The dialog shows the row's own bitmap when it has one, and otherwise the default
				// file or folder drawable.
				if(owner.getIconBitmap()!=null) dialog.setIcon(owner.getIconBitmap());
				else{
					if(owner.isFile()) dialog.setIcon(R.drawable.icon_default_file);
					else dialog.setIcon(R.drawable.icon_default_folder);
				}
				dialog.setMessage(getString(R.string.str096));
				dialog.setNegativeButton(R.string.str098, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
				dialog.setPositiveButton(R.string.str097, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						OperationExecutor oe = new OperationExecutor();
						oe.setCurrentAction(OperationExecutor.ACTION_REMOVE);
						oe.setItem(uii);
						oe.execute();
					};
				});
				dialog.create().show();
			}
		});
		
		VerticalActionItem vai_addtoinc = new VerticalActionItem();
		vai_addtoinc.setIcon(getResources().getDrawable(R.drawable.popup_icon_addtoincludes));
		vai_addtoinc.setText(getString(R.string.str094));
		vai_addtoinc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup_window.dismiss();
				
				SCPDialog.Builder dialog = new SCPDialog.Builder(ActivityViewUserIncludesItems.this);
				dialog.setTitle(owner.getName());
				if(owner.getIconBitmap()!=null) dialog.setIcon(owner.getIconBitmap());
				else{
					if(owner.isFile()) dialog.setIcon(R.drawable.icon_default_file);
					else dialog.setIcon(R.drawable.icon_default_folder);
				}
				dialog.setMessage(getString(R.string.str099));
				dialog.setNegativeButton(R.string.str098, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
				dialog.setPositiveButton(R.string.str097, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						OperationExecutor oe = new OperationExecutor();
						oe.setCurrentAction(OperationExecutor.ACTION_ADDTOINCLUDES);
						oe.setItem(uii);
						oe.execute();
					};
				});
				dialog.create().show();
			}
		});
		
		VerticalActionItem vai_addtoexc = new VerticalActionItem();
		vai_addtoexc.setIcon(getResources().getDrawable(R.drawable.popup_icon_addtoexceptions));
		vai_addtoexc.setText(getString(R.string.str095));
		vai_addtoexc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup_window.dismiss();
				
				SCPDialog.Builder dialog = new SCPDialog.Builder(ActivityViewUserIncludesItems.this);
				dialog.setTitle(owner.getName());
				if(owner.getIconBitmap()!=null) dialog.setIcon(owner.getIconBitmap());
				else{
					if(owner.isFile()) dialog.setIcon(R.drawable.icon_default_file);
					else dialog.setIcon(R.drawable.icon_default_folder);
				}
				dialog.setMessage(getString(R.string.str100));
				dialog.setNegativeButton(R.string.str098, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
				dialog.setPositiveButton(R.string.str097, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						OperationExecutor oe = new OperationExecutor();
						oe.setCurrentAction(OperationExecutor.ACTION_ADDTOEXCEPTION);
						oe.setItem(uii);
						oe.execute();
					};
				});
				dialog.create().show();
			}
		});
		
		popup_window.addActionItem(vai_remove);
		popup_window.addSeparator();
		popup_window.addActionItem(vai_addtoinc);
		popup_window.addSeparator();
		popup_window.addActionItem(vai_addtoexc);
		popup_window.show(v);
	}
	
	/**
	 * Membership tests on the static extension lists. They rely on a refresh having loaded those
	 * lists.
	 */
	private boolean isImageFile(String extension){
		return ext_images.contains(extension);
	}
	private boolean isMusicFile(String extension){
		return ext_music.contains(extension);
	}
	private boolean isVideoFile(String extension){
		return ext_videos.contains(extension);
	}
	
	/**
	 * Toggles selection mode. Leaving it clears the selection and swaps the selection bar for the
	 * tool bar; entering it does the reverse. Both paths redraw the grid so the checkboxes appear
	 * or disappear.
	 */
	private void changeSelectionMode(){
		if(SELECTION_MODE){
			SELECTION_MODE = false;
			selectionManager.removeAllItems();
			selectionManager.hide();
			toolsBar.show();
			dvadapter.notifyDataSetChanged();
		}
		else{
			SELECTION_MODE = true;
			selectionManager.show();
			toolsBar.hide();
			dvadapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back first leaves selection mode, then closes an open tool bar container, and only after
		// both finishes the activity.
		if(SELECTION_MODE) changeSelectionMode();
		else{
			if(toolsBar.isConteinerShow()) toolsBar.hideConteiner();
			else finish();
		}
	}
	

	
	
	private AbsListView.OnScrollListener scrolllistenerUIUpdater = new AbsListView.OnScrollListener() {
		
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Idle after a scroll triggers icon loading for the rows now on screen, unless an
			// update is flagged as running.
			if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !IN_PROGRESS_NOW){
				runUpdateThreads();
			}
		}
		
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
	};
	
	private AdapterView.OnItemClickListener listenerItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
			
			// In selection mode a tap adds the item to the selection or removes it. Otherwise the
			// tap opens the options popup anchored to the tapped view.
			if(SELECTION_MODE){
				UserIncludeItem uii = items.get(pos);
				if(selectionManager.isItemContains(uii)) selectionManager.removeItem(uii);
				else selectionManager.addItem(uii);
				dvadapter.notifyDataSetChanged();
			}
			else{
				showItemOptions(view, pos);
			}
			
		}
	};
	
	private View.OnClickListener listenerButtonSelection = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			changeSelectionMode();
		}
	};
	
	private View.OnClickListener listenerButtonRefresh = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Each tap starts a new RefreshList and replaces the reference held in refreshList.
			if(refreshList!=null && !refreshList.ALIVE){
				refreshList = new RefreshList();
				refreshList.execute();
			}
			else{
				refreshList = new RefreshList();
				refreshList.execute();
			}
		}
	};
	
	private View.OnClickListener listenerButtonSort = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Builds the sort popup. The option that matches COLUMN_SORT gets the selected marker.
			// Choosing any option stores that option's column name in COLUMN_SORT and reloads the
			// list in that order.
			final VerticalQuickAction popup_window = new VerticalQuickAction(ActivityViewUserIncludesItems.this);
			
			VerticalActionItem vai_bynumber = new VerticalActionItem();
			if(COLUMN_SORT.equals("ID")) vai_bynumber.setIcon(getResources().getDrawable(R.drawable.toolsbar_sort_selected));
			vai_bynumber.setText(getString(R.string.str101));
			vai_bynumber.setOnClickListener(new View.OnClickListener() {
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
			vai_bytype.setOnClickListener(new View.OnClickListener() {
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
			vai_byname.setOnClickListener(new View.OnClickListener() {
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
			vai_bypath.setOnClickListener(new View.OnClickListener() {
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
			vai_byparent.setOnClickListener(new View.OnClickListener() {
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
			vai_bysize.setOnClickListener(new View.OnClickListener() {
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
			vai_bydate.setOnClickListener(new View.OnClickListener() {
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
	
	
	/**
	 * Adapter over the static items list. It uses one of two row layouts, depending on whether the
	 * item is a file or a folder.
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
			// Returns the position itself rather than the item; code here reads items by position
			// directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * Holds the views of either a file row or a folder row. Only the fields of the inflated
		 * kind are set and the others stay null, which is how getView tells the two kinds apart on
		 * reuse.
		 */
		class ViewHolder {
			ImageView	checkbox_file;
			ImageView	icon_file;
			TextView	name_file;
			TextView	path_file;
			TextView	date_file;
			TextView	size_file;
			TextView	size_text_file;
			
			ImageView	checkbox_folder;
			ImageView	icon_folder;
			TextView	subfiles_count_folder;
			ImageView	subfiles_icon_folder;
			TextView	subfiles_text_folder;
			TextView	subfolders_count_folder;
			ImageView	subfolders_icon_folder;
			TextView	subfolders_text_folder;
			TextView	name_folder;
			TextView	path_folder;
			ImageView	size_icon_folder;
			TextView	size_folder;
			TextView	size_text_folder;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			UserIncludeItem uii = items.get(position);
			final GarviVanItemInfo owner = uii.getItem();
			
			// ViewHolder
			ViewHolder holder;
			// A recycled view is reused only if its holder is of the same kind: a file row needs
			// name_file, and a folder row needs name_folder. Otherwise the matching layout is
			// inflated, because the grid may offer a folder row for a file item.
			if (convertView == null || (owner.isFile() ? ((ViewHolder) convertView.getTag()).name_file == null : ((ViewHolder) convertView.getTag()).name_folder == null)) {
				
				holder = new ViewHolder();
				
				if(owner.isFile()){
					
					convertView = inflater.inflate(R.layout.activity_viewuserincludesitems_itemfile, null);
					
					holder.checkbox_file = (ImageView) convertView.findViewById(R.id.AVUIIIF_checkbox);
					holder.icon_file = (ImageView) convertView.findViewById(R.id.AVUIIIF_icon);
					holder.name_file = (TextView) convertView.findViewById(R.id.AVUIIIF_name);
					holder.path_file = (TextView) convertView.findViewById(R.id.AVUIIIF_path);
					holder.date_file = (TextView) convertView.findViewById(R.id.AVUIIIF_date);
					holder.size_file = (TextView) convertView.findViewById(R.id.AVUIIIF_size);
					holder.size_text_file = (TextView) convertView.findViewById(R.id.AVUIIIF_size_text);
					
				}
				else{
					
					convertView = inflater.inflate(R.layout.activity_viewuserincludesitems_itemfolder, null);
					
					holder.checkbox_folder = (ImageView) convertView.findViewById(R.id.AVUIIIFr_checkbox);
					holder.icon_folder = (ImageView) convertView.findViewById(R.id.AVUIIIFr_icon);
					holder.name_folder = (TextView) convertView.findViewById(R.id.AVUIIIFr_name);
					holder.subfiles_count_folder = (TextView) convertView.findViewById(R.id.AVUIIIFr_subfiles_count);
					holder.subfiles_text_folder = (TextView) convertView.findViewById(R.id.AVUIIIFr_subfiles_text);
					holder.subfolders_count_folder = (TextView) convertView.findViewById(R.id.AVUIIIFr_subfolders_count);
					holder.subfolders_text_folder = (TextView) convertView.findViewById(R.id.AVUIIIFr_subfolders_text);
					holder.path_folder = (TextView) convertView.findViewById(R.id.AVUIIIFr_path);
					holder.size_folder = (TextView) convertView.findViewById(R.id.AVUIIIFr_size);
					holder.size_text_folder = (TextView) convertView.findViewById(R.id.AVUIIIFr_size_text);
					
				}
				
				convertView.setTag(holder);
				
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			Bitmap item_icon = owner.getIconBitmap();
			String item_name = owner.getName();
			String item_path = owner.getPath();
			long item_size = owner.getSize();
			long item_datemod = owner.getLastModifiedDate();
			// The date pattern gives hour and minute, two spaces, then day, month and a four-digit
			// year.
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm  dd.MM.yyyy");
			String str_date = sdf.format(new Date(item_datemod));
			String str_size = SCPlib.getSizeString(item_size);
			// Uses the same size split as the summary; a null string falls back to "0 b".
			if(str_size==null) str_size = "0 b";
			String[] str_size_array = str_size.split(" ");

			if(owner.isFile()){
				if(item_icon!=null) holder.icon_file.setImageBitmap(item_icon);
				else holder.icon_file.setImageDrawable(getResources().getDrawable(R.drawable.icon_default_file));
				if(item_name!=null) holder.name_file.setText(item_name);
				if(item_path!=null) holder.path_file.setText(item_path);
				if(str_date!=null) holder.date_file.setText(str_date);
				holder.size_file.setVisibility(View.VISIBLE);
				holder.size_text_file.setVisibility(View.VISIBLE);
				holder.size_file.setText(str_size_array[0]);
				holder.size_text_file.setText(str_size_array[1]);
			}
			else{
				
				int count_files = uii.getIncludeFilesCount();
				int count_folders = uii.getIncludeFoldersCount();
				
				if(item_icon!=null) holder.icon_folder.setImageBitmap(item_icon);
				else{
				  // A folder without its own icon shows the full-folder drawable when it includes
				  // any files or folders, and the plain folder drawable when it includes none.
				  if(count_files + count_folders > 0) holder.icon_folder.setImageDrawable(getResources().getDrawable(R.drawable.icon_default_folder_full));
				  else holder.icon_folder.setImageDrawable(getResources().getDrawable(R.drawable.icon_default_folder));
				}
				
				if(item_name!=null) holder.name_folder.setText(item_name);
				if(item_path!=null) holder.path_folder.setText(item_path);
				
				// Files Count
				holder.subfiles_count_folder.setText(Integer.toString(count_files));
				// Uses the same count-to-word rule as updateInfo: str022 for 1, str023 for 2 to 4,
				// and str024 otherwise.
				if(count_files==0) holder.subfiles_text_folder.setText(getString(R.string.str024));
				else if(count_files==1) holder.subfiles_text_folder.setText(getString(R.string.str022));
				else if(count_files<5)  holder.subfiles_text_folder.setText(getString(R.string.str023));
				else  holder.subfiles_text_folder.setText(getString(R.string.str024));
				
				// Folders Count
				holder.subfolders_count_folder.setText(Integer.toString(count_folders));
				// Folder counts use str114 for 1, str115 for 2 to 4, and str116 for 0 or 5 and
				// more.
				if(count_folders==0) holder.subfolders_text_folder.setText(getString(R.string.str116));
				else if(count_folders==1) holder.subfolders_text_folder.setText(getString(R.string.str114));
				else if(count_folders<5)  holder.subfolders_text_folder.setText(getString(R.string.str115));
				else  holder.subfolders_text_folder.setText(getString(R.string.str116));
				
				holder.size_folder.setText(str_size_array[0]);
				holder.size_text_folder.setText(str_size_array[1]);
				
			}
			
			// Set Background
			if (position % 2 < 1) convertView.setBackgroundDrawable(getResources().getDrawable(R.drawable.viewsimpleitem_item_background_second));
			else convertView.setBackgroundDrawable(getResources().getDrawable(R.drawable.viewsimpleitem_item_background_first));
			
			// Set Checkbox State
			if(SELECTION_MODE){
				
				if(owner.isFile()){
				
					holder.checkbox_file.setVisibility(View.VISIBLE);
					
					if(selectionManager!=null && selectionManager.isItemContains(owner)) holder.checkbox_file.setImageDrawable(getResources().getDrawable(R.drawable.viewsimpleitem_item_checkbox_selected));
					else holder.checkbox_file.setImageDrawable(getResources().getDrawable(R.drawable.viewsimpleitem_item_checkbox_unselected));
				}
				else{
					
					holder.checkbox_folder.setVisibility(View.VISIBLE);
					
					if(selectionManager!=null && selectionManager.isItemContains(owner)) holder.checkbox_folder.setImageDrawable(getResources().getDrawable(R.drawable.viewsimpleitem_item_checkbox_selected));
					else holder.checkbox_folder.setImageDrawable(getResources().getDrawable(R.drawable.viewsimpleitem_item_checkbox_unselected));
				}
			}
			else{
				if(owner.isFile()) holder.checkbox_file.setVisibility(View.GONE);
				else holder.checkbox_folder.setVisibility(View.GONE);
			}

			return convertView;
		}
	}
	
	
	/**
	 * Reloads items from the source that DB_TYPE selects, in COLUMN_SORT order, on a background
	 * thread, and then rebuilds the grid on the UI thread. ALIVE covers the time from onPreExecute
	 * to onPostExecute and lets init avoid starting a second run.
	 */
	protected class RefreshList extends AsyncTask<Void, Void, Integer>{
		
		public boolean	ALIVE;

		@Override
		protected Integer doInBackground(Void... params) {
			
			switch (DB_TYPE) {
			case DB_TYPE_SC:
				
				DBUtil db_util = new DBUtil(getApplicationContext());
				items = db_util.getUserIncludesItems(false, COLUMN_SORT, TABLE_NAME, SUBTABLE_NAME);
				db_util.close();
				
				break;
				
			case DB_TYPE_MAINTRASH:
				
				SCWDBUtilMainTrash db_util_m = new SCWDBUtilMainTrash(getApplicationContext());
				items = db_util_m.getUserIncludesItems(false, COLUMN_SORT, TABLE_NAME, SUBTABLE_NAME);
				db_util_m.close();
				
				break;
			}

			// Extension data is loaded only while these static fields are null, so it is read once
			// and then reused by later refreshes.
			if (extensions == null) extensions = SCPlib.getExtensionsIcons(getApplicationContext());
			if(ext_images==null) ext_images = SCPlib.getImagesExtensions();
			if(ext_music==null) ext_music = SCPlib.getMusicExtensions();
			if(ext_videos==null) ext_videos = SCPlib.getVideoExtensions();
			
			return 0;
		}
		
		@Override
		protected void onPreExecute() {
			ALIVE = true;
			
			vWaitView.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			ALIVE = false;
			
			// An open tool bar container is closed; otherwise a hidden tool bar is shown again.
			if(toolsBar!=null){
				if(toolsBar.isConteinerShow()) toolsBar.hideConteiner();
				else if(!toolsBar.isShowing()) toolsBar.show();
			}
			
			// A new adapter is created on every refresh instead of notifying the old one, and then
			// the saved TOP_VISIBLE_ITEM is restored. After that the totals and the icons of the
			// visible rows are computed for the new list.
			dvadapter = new DataViewAdapter(getApplicationContext());
			SCP_VIEWUSERINCLUDESITEMSACTIVITY_LIST.setAdapter(dvadapter);
			SCP_VIEWUSERINCLUDESITEMSACTIVITY_LIST.setSelection(TOP_VISIBLE_ITEM);
			vWaitView.setVisibility(View.INVISIBLE);
			
			updateInfo();
			
			runUpdateThreads();
		}
	}
	
	/**
	 * Runs one action on a background thread for a single item or for a list, then shows a toast
	 * for that action and starts a new RefreshList. Set the action and the item or list before
	 * execute. A null or unknown action writes nothing but still triggers the refresh.
	 */
	private class OperationExecutor extends AsyncTask<Void, Void, Integer>{
		
		public static final String ACTION_REMOVE = "ACTION_REMOVE";
		public static final String ACTION_REMOVE_LIST = "ACTION_REMOVE_LIST";
		public static final String ACTION_ADDTOINCLUDES = "ACTION_ADDTOINCLUDES";
		public static final String ACTION_ADDTOINCLUDES_LIST = "ACTION_ADDTOINCLUDES_LIST";
		public static final String ACTION_ADDTOEXCEPTION = "ACTION_ADDTOEXCEPTION";
		public static final String ACTION_ADDTOEXCEPTION_LIST = "ACTION_ADDTOEXCEPTION_LIST";
		
		private String CURRENT_ACTION;
		private UserIncludeItem ITEM;
		private ArrayList<UserIncludeItem> ITEMS_LIST;
		
		public void setCurrentAction(String action){
			CURRENT_ACTION = action;
		}
		
		public void setItem(UserIncludeItem _item){
			ITEM = _item;
		}
		
		/**
		 * Copies the elements into a new list, so later changes to the caller's list, such as the
		 * selection being cleared in onPreExecute, do not change what is processed.
		 */
		public void setItemsList(ArrayList<UserIncludeItem> _list){
			ITEMS_LIST = new ArrayList<UserIncludeItem>(); 
			for(int i=0; i<_list.size(); i++){
				ITEMS_LIST.add(_list.get(i));
			}
		}
		
		/**
		 * Deletes the item's row from TABLE_NAME by ID. For a folder it also deletes each included
		 * file and folder row from SUBTABLE_NAME. One database helper is opened and closed for
		 * each call.
		 */
		public void removeItemFromDB(UserIncludeItem _item){
			switch (DB_TYPE) {
			case DB_TYPE_SC:
				
				GarviVanItemInfo owner = _item.getItem();
				DBUtil db_util = new DBUtil(getApplicationContext());
				db_util.removeItem(TABLE_NAME, "ID", owner);
				
				if(owner.isFolder()){
					ArrayList<GarviVanItemInfo> files = _item.getIncludeFiles();
					ArrayList<GarviVanItemInfo> folders = _item.getIncludeFolders();
					int i;
					for(i=0; i<files.size(); i++){
						db_util.removeItem(SUBTABLE_NAME, "ID", files.get(i));
					}
					for(i=0; i<folders.size(); i++){
						db_util.removeItem(SUBTABLE_NAME, "ID", folders.get(i));
					}
				}
				db_util.close();
				
				break;
				
			case DB_TYPE_MAINTRASH:
				
				GarviVanItemInfo owner_m = _item.getItem();
				SCWDBUtilMainTrash db_util_m = new SCWDBUtilMainTrash(getApplicationContext());
				db_util_m.removeItem(TABLE_NAME, "ID", owner_m);
				if(owner_m.isFolder()){
					ArrayList<GarviVanItemInfo> files = _item.getIncludeFiles();
					ArrayList<GarviVanItemInfo> folders = _item.getIncludeFolders();
					int i;
					for(i=0; i<files.size(); i++){
						db_util_m.removeItem(SUBTABLE_NAME, "ID", files.get(i));
					}
					for(i=0; i<folders.size(); i++){
						db_util_m.removeItem(SUBTABLE_NAME, "ID", folders.get(i));
					}
				}
				db_util_m.close();
				
				break;
			}
		}
		
		/**
		 * Performs the same deletions as removeItemFromDB for each item, but through a single
		 * helper opened once for the whole list.
		 */
		public void removeItemsListFromDB(ArrayList<UserIncludeItem> _list){
			switch (DB_TYPE) {
			case DB_TYPE_SC:
				
				DBUtil db_util = new DBUtil(getApplicationContext());
				
				for(int i=0; i<_list.size(); i++){
					
					UserIncludeItem uii = _list.get(i);
					GarviVanItemInfo owner = uii.getItem();
					
					db_util.removeItem(TABLE_NAME, "ID", owner);
					
					if(owner.isFolder()){
						ArrayList<GarviVanItemInfo> files = uii.getIncludeFiles();
						ArrayList<GarviVanItemInfo> folders = uii.getIncludeFolders();
						int j;
						for(j=0; j<files.size(); j++){
							db_util.removeItem(SUBTABLE_NAME, "ID", files.get(j));
						}
						for(j=0; j<folders.size(); j++){
							db_util.removeItem(SUBTABLE_NAME, "ID", folders.get(j));
						}
					}
					
				}
				db_util.close();
				
				break;
				
			case DB_TYPE_MAINTRASH:
				
				SCWDBUtilMainTrash db_util_m = new SCWDBUtilMainTrash(getApplicationContext());
		
				for(int i=0; i<_list.size(); i++){
					
					UserIncludeItem uii = _list.get(i);
					GarviVanItemInfo owner = uii.getItem();
					
					db_util_m.removeItem(TABLE_NAME, "ID", owner);
					
					if(owner.isFolder()){
						ArrayList<GarviVanItemInfo> files = uii.getIncludeFiles();
						ArrayList<GarviVanItemInfo> folders = uii.getIncludeFolders();
						int j;
						for(j=0; j<files.size(); j++){
							db_util_m.removeItem(SUBTABLE_NAME, "ID", files.get(j));
						}
						for(j=0; j<folders.size(); j++){
							db_util_m.removeItem(SUBTABLE_NAME, "ID", folders.get(j));
						}
					}
					
				}
				db_util_m.close();
				
				break;
			}
		}
		
		@Override
		protected Integer doInBackground(Void... params) {
			
			// Action names are compared with equals, so only the six constants above lead to any
			// work.
			if(CURRENT_ACTION!=null){
				
				if(CURRENT_ACTION.equals(ACTION_REMOVE)){
					if(ITEM!=null){
						removeItemFromDB(ITEM);
					}
				}
				else if(CURRENT_ACTION.equals(ACTION_REMOVE_LIST)){
					if(ITEMS_LIST!=null && ITEMS_LIST.size()>0){
						removeItemsListFromDB(ITEMS_LIST);
					}
				}
				else if(CURRENT_ACTION.equals(ACTION_ADDTOINCLUDES)){
					// Adding to includes only records the path. The rows stay in the table, so the
					// refresh shows the item again.
					if(ITEM!=null){
						SCPlib.Includes.addInclude(getApplicationContext(), ITEM.getItem().getPath());
					}
				}
				else if(CURRENT_ACTION.equals(ACTION_ADDTOINCLUDES_LIST)){
					if(ITEMS_LIST!=null && ITEMS_LIST.size()>0){
						for(int i=0; i<ITEMS_LIST.size(); i++){
							SCPlib.Includes.addInclude(getApplicationContext(), ITEMS_LIST.get(i).getItem().getPath());
						}
					}
				}
				else if(CURRENT_ACTION.equals(ACTION_ADDTOEXCEPTION)){
					// Adding to exceptions records the path with "file" or "folder" according to
					// the type, and then removes the item's rows so it leaves this list.
					if(ITEM!=null){
						SCPlib.Exceptions.addException(getApplicationContext(), ITEM.getItem().getPath(), ITEM.getItem().isFile() ? "file" : "folder");
						removeItemFromDB(ITEM);
					}
				}
				else if(CURRENT_ACTION.equals(ACTION_ADDTOEXCEPTION_LIST)){
					if(ITEMS_LIST!=null && ITEMS_LIST.size()>0){
						// The list form records every exception first and then removes all rows
						// through one helper.
						for(int i=0; i<ITEMS_LIST.size(); i++){
							UserIncludeItem uii = ITEMS_LIST.get(i);
							GarviVanItemInfo owner = uii.getItem();
							SCPlib.Exceptions.addException(getApplicationContext(), owner.getPath(), owner.isFile() ? "file" : "folder");
						}
						removeItemsListFromDB(ITEMS_LIST);
					}
				}
			}
			
			return 0;
		}
		
		@Override
		protected void onPreExecute() {
			// Saves the scroll position for the refresh that follows, shows the wait overlay, and
			// leaves selection mode on the UI thread before the background work starts.
			TOP_VISIBLE_ITEM = SCP_VIEWUSERINCLUDESITEMSACTIVITY_LIST.getFirstVisiblePosition();
			vWaitView.setVisibility(View.VISIBLE);
			if(SELECTION_MODE) changeSelectionMode();
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			vWaitView.setVisibility(View.INVISIBLE);
			
			if(CURRENT_ACTION!=null){
				
				if(CURRENT_ACTION.equals(ACTION_REMOVE)){
					Toast.makeText(getApplicationContext(), getString(R.string.str118), Toast.LENGTH_SHORT).show();
				}
				else if(CURRENT_ACTION.equals(ACTION_REMOVE_LIST)){
					Toast.makeText(getApplicationContext(), getString(R.string.str119), Toast.LENGTH_SHORT).show();
				}
				else if(CURRENT_ACTION.equals(ACTION_ADDTOINCLUDES)){
					Toast.makeText(getApplicationContext(), getString(R.string.str120), Toast.LENGTH_SHORT).show();
				}
				else if(CURRENT_ACTION.equals(ACTION_ADDTOINCLUDES_LIST)){
					Toast.makeText(getApplicationContext(), getString(R.string.str121), Toast.LENGTH_SHORT).show();
				}
				else if(CURRENT_ACTION.equals(ACTION_ADDTOEXCEPTION)){
					Toast.makeText(getApplicationContext(), getString(R.string.str122), Toast.LENGTH_SHORT).show();
				}
				else if(CURRENT_ACTION.equals(ACTION_ADDTOEXCEPTION_LIST)){
					Toast.makeText(getApplicationContext(), getString(R.string.str123), Toast.LENGTH_SHORT).show();
				}
			}
			
			// Each action ends with a reload, so the grid, totals and icons reflect the database
			// after the change.
			refreshList = new RefreshList();
			refreshList.execute();
		}
		
	}

}
