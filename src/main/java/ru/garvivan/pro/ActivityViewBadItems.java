/*
 * Shows a grid of GarviVanItemInfo entries from the static items list, with counts of files and
 * folders and their total size, and lets the user add one entry or a selection of entries to the
 * includes or exceptions kept through SCPlib. onCreate binds the views and calls init, which
 * builds the tool bar and the selection bar once and starts a RefreshList. RefreshList loads the
 * extension tables in the background, then installs a fresh DataViewAdapter, fills the info panel
 * and starts icon loading. Icon loading runs one worker thread per visible grid position and posts
 * adapter refreshes back through the shared Handler. Each include or exception write goes through
 * OperationExecutor, which ends by starting another RefreshList so the grid is rebuilt.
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

import ru.garvivan.pro.lib.SCPDialog;
import ru.garvivan.pro.lib.SCPlib;
import ru.garvivan.pro.lib.GarviVanItemInfo;
import ru.garvivan.pro.lib.SelectionManager;
import ru.garvivan.pro.lib.SelectionManagerBarItem;
import ru.garvivan.pro.lib.ToolsBar;
import ru.garvivan.pro.lib.ToolsBarItem;
import ru.garvivan.pro.lib.VerticalActionItem;
import ru.garvivan.pro.lib.VerticalQuickAction;

public class ActivityViewBadItems extends Activity {
	
	/**
	 * TITLE, SUBTITLE, ICON and items are static and never assigned in this class, so they must
	 * hold values before the activity is created. items must be non-null, because the adapter, the
	 * info thread and the icon workers all read it without a check. A null TITLE or SUBTITLE
	 * leaves the layout text as it is, and a null ICON leaves the selection dialogs without an
	 * icon.
	 */
	public static 		String 				TITLE;
	public static		String				SUBTITLE;
	public static		Drawable			ICON;
	public static		ArrayList<GarviVanItemInfo> 
											items;
	
	private 			ToolsBar			toolsBar;
	private				SelectionManager	selectionManager;
	
	/**
	 * Static so the adapter's getView can inflate rows; each onCreate replaces it with the current
	 * activity's inflater.
	 */
	private static		LayoutInflater		inflater;
	private				DataViewAdapter		dvadapter;
	
	/**
	 * Kept so that init can use its ALIVE flag to tell whether a refresh is still running.
	 */
	private 			RefreshList			refreshList;
	
	/**
	 * True while rows show checkboxes and a click toggles selection instead of opening the item
	 * popup. init sets it to false; otherwise only changeSelectionMode flips it.
	 */
	private				boolean				SELECTION_MODE;
	/**
	 * Checked by the scroll listener before it starts icon loading; init resets it to false.
	 */
	private				boolean				IN_PROGRESS_NOW;
	
	/**
	 * Holds the icon worker thread that was started last; each pass of the loop in
	 * runUpdateThreads overwrites it.
	 */
	private				Thread				thUIUpdater;
	
	TextView 			SCP_VIEWBADITEMSACTIVITY_TITLE_TEXT;
	TextView 			SCP_VIEWBADITEMSACTIVITY_SUBTITLE_TEXT;
	GridView 			SCP_VIEWBADITEMSACTIVITY_LIST;
	TextView 			SCP_VIEWBADITEMSACTIVITY_INFO_FILES_COUNT;
	TextView 			SCP_VIEWBADITEMSACTIVITY_INFO_FILES_TEXT;
	TextView 			SCP_VIEWBADITEMSACTIVITY_INFO_FOLDERS_COUNT;
	TextView 			SCP_VIEWBADITEMSACTIVITY_INFO_FOLDERS_TEXT;
	TextView 			SCP_VIEWBADITEMSACTIVITY_INFO_SIZE_COUNT;
	TextView 			SCP_VIEWBADITEMSACTIVITY_INFO_SIZE_TEXT;
	
	View 				vWaitView;
	
	/**
	 * The extension icon map and the image, music and video extension lists are static. The first
	 * RefreshList loads them once, and later refreshes and later instances of the activity reuse
	 * them.
	 */
	private static		Map<String,Bitmap>	extensions;
	
	private static		ArrayList<String>	ext_images;
	private static		ArrayList<String>	ext_music;
	private static		ArrayList<String>	ext_videos;
	
	/**
	 * First visible grid position, saved before an OperationExecutor runs and restored with
	 * setSelection when the following RefreshList installs its new adapter, so the grid does not
	 * jump back to the top after an add.
	 */
	private 			int					TOP_VISIBLE_ITEM;
	
	/**
	 * Created in onCreate, so it posts to the thread that runs onCreate, the main thread;
	 * background threads use it to touch views and the adapter.
	 */
	private static Handler handler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The layout must be set before the findViewById calls below, which would otherwise return
		// null.
		setContentView(R.layout.activity_viewbaditems);
		
		inflater = getLayoutInflater();
		handler = new Handler();
		
		SCP_VIEWBADITEMSACTIVITY_TITLE_TEXT = (TextView) findViewById(R.id.AVBI_title_text);
		SCP_VIEWBADITEMSACTIVITY_SUBTITLE_TEXT = (TextView) findViewById(R.id.AVBI_subtitle_text);
		SCP_VIEWBADITEMSACTIVITY_LIST = (GridView) findViewById(R.id.AVBI_list);
		SCP_VIEWBADITEMSACTIVITY_INFO_FILES_COUNT = (TextView) findViewById(R.id.AVBI_info_files_count);
		SCP_VIEWBADITEMSACTIVITY_INFO_FILES_TEXT = (TextView) findViewById(R.id.AVBI_info_files_text);
		SCP_VIEWBADITEMSACTIVITY_INFO_FOLDERS_COUNT = (TextView) findViewById(R.id.AVBI_info_folders_count);
		SCP_VIEWBADITEMSACTIVITY_INFO_FOLDERS_TEXT = (TextView) findViewById(R.id.AVBI_info_folders_text);
		SCP_VIEWBADITEMSACTIVITY_INFO_SIZE_COUNT = (TextView) findViewById(R.id.AVBI_info_size_count);
		SCP_VIEWBADITEMSACTIVITY_INFO_SIZE_TEXT = (TextView) findViewById(R.id.AVBI_info_size_text);
		
		// Overlay shown while a RefreshList or an OperationExecutor is running.
		vWaitView = findViewById(R.id.AVBI_content_wait);
		
		// init runs last because it uses the views bound above.
		init();
	}
	
	/**
	 * Builds the tool bar and the selection bar only while they are still null, so a second call
	 * reuses them. It then resets the mode flags and the scroll position, wires the grid
	 * listeners, and starts a RefreshList unless one is still ALIVE.
	 */
	private void init(){
		
		if (toolsBar == null){
			toolsBar = new ToolsBar(this);
			
			// The selection button enters selection mode and the refresh button rebuilds the list.
			ToolsBarItem tbi_selection = new ToolsBarItem();
			tbi_selection.seticon(getResources().getDrawable(R.drawable.toolsbar_btn_selection));
			tbi_selection.settext(R.string.str016);
			tbi_selection.setOnClickListener(listenerButtonSelection);
			
			ToolsBarItem tbi_refresh = new ToolsBarItem();
			tbi_refresh.seticon(getResources().getDrawable(R.drawable.toolsbar_btn_refresh));
			tbi_refresh.settext(R.string.str014);
			tbi_refresh.setOnClickListener(listenerButtonRefresh);
			
			toolsBar.addItem(tbi_selection);
			toolsBar.addItem(tbi_refresh);
		}
		
		if (selectionManager == null){
			selectionManager = new SelectionManager(this);
			
			// This bar is shown in selection mode in place of the tool bar.
			SelectionManagerBarItem smbi_selectall = new SelectionManagerBarItem();
			smbi_selectall.seticon(getResources().getDrawable(R.drawable.selman_btn_selall));
			smbi_selectall.settext(R.string.str017);
			smbi_selectall.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Adds every entry of items to the selection, then closes the bar's container
					// and redraws the rows so all checkboxes show as selected.
					for (int i=0;i<items.size();i++){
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
			
			SelectionManagerBarItem smbi_addtoinc = new SelectionManagerBarItem();
			smbi_addtoinc.seticon(getResources().getDrawable(R.drawable.selman_btn_addtoincludes));
			smbi_addtoinc.settext(R.string.str110);
			smbi_addtoinc.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The selection is read when the button is pressed; an empty selection shows a
					// toast instead of a dialog. setItemsList copies the entries before execute is
					// called, so leaving selection mode in the executor's onPreExecute does not
					// empty its work list.
					final ArrayList<GarviVanItemInfo> list = selectionManager.getSelectedItems();
					if (list.size() != 0){
						SCPDialog.Builder dialog = new SCPDialog.Builder(ActivityViewBadItems.this);
						
						dialog.setTitle(getString(R.string.str110));
						if (ICON != null)
							dialog.setIcon(ICON);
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
                            	oe.execute(new Void[0]);
	                        }
	                    });
						
						dialog.create().show();
					}else{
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
					// Same flow as the includes button, but with the exception action.
					final ArrayList<GarviVanItemInfo> list = selectionManager.getSelectedItems();
					if (list.size() != 0){
						SCPDialog.Builder dialog = new SCPDialog.Builder(ActivityViewBadItems.this);
						
						dialog.setTitle(getString(R.string.str112));
						if (ICON != null)
							dialog.setIcon(ICON);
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
                            	oe.execute(new Void[0]);
	                        }
	                    });
						
						dialog.create().show();
					}else{
						Toast.makeText(getApplicationContext(), getString(R.string.str093), Toast.LENGTH_SHORT).show();
					}
				}
			});
			
			SelectionManagerBarItem smbi_cancel = new SelectionManagerBarItem();
			smbi_cancel.seticon(getResources().getDrawable(R.drawable.selman_btn_cancel));
			smbi_cancel.settext(R.string.str037);
			// Leaves selection mode, which also clears every selected item.
			smbi_cancel.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					changeSelectionMode();
				}
			});
			
			selectionManager.addBarItem(smbi_unselectall);
			selectionManager.addBarItem(smbi_selectall);
			
			selectionManager.addBarItem(smbi_addtoinc);
			selectionManager.addBarItem(smbi_addtoexc);
			
			selectionManager.addBarItem(smbi_cancel);
		}
		
		if (TITLE != null)
			SCP_VIEWBADITEMSACTIVITY_TITLE_TEXT.setText(TITLE);
		if (SUBTITLE != null)
			SCP_VIEWBADITEMSACTIVITY_SUBTITLE_TEXT.setText(SUBTITLE);
		
		// These resets run before the first RefreshList, so the adapter starts outside selection
		// mode and the restored scroll position is the top.
		IN_PROGRESS_NOW = false;
		
		SELECTION_MODE = false;
		
		TOP_VISIBLE_ITEM = 0;
		
		// Icon loading is driven from here: the scroll listener starts it again whenever scrolling
		// stops.
		SCP_VIEWBADITEMSACTIVITY_LIST.setOnScrollListener(scrolllistenerUIUpdater);
		SCP_VIEWBADITEMSACTIVITY_LIST.setSelector(R.drawable.viewsimpleitem_list_selector);
		SCP_VIEWBADITEMSACTIVITY_LIST.setOnItemClickListener(listenerItemClick);
		
		// A refresh that is still ALIVE is not started again; the toast reports it instead.
		if (refreshList != null && refreshList.ALIVE)
			Toast.makeText(getApplicationContext(), "Refresh Task already run", Toast.LENGTH_SHORT).show();
		else{
			refreshList = new RefreshList();
			refreshList.execute(new Void[0]);
		}
	}
	
	/**
	 * Counts files and folders and sums the sizes on a new thread, then posts the text updates to
	 * the main thread through handler. Only entries where isFile is true add to the size.
	 */
	private void updateInfo(){
		Thread thUpdate = new Thread(new Runnable() {
			
			@Override
			public void run() {
				int files_count = 0;
				int folders_count = 0;
				long size = 0;
				
				for (int i=0;i<items.size();i++){
					GarviVanItemInfo sii = items.get(i);
					if (sii.isFile()){
						files_count++;
						size+=sii.getSize();
					}else{
						folders_count++;
					}
				}
				
				// Copied into finals so the posted Runnable can capture them.
				final int count_files = files_count;
				final int count_folders = folders_count;
				final long total_size = size;
					
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						SCP_VIEWBADITEMSACTIVITY_INFO_FILES_COUNT.setText(Integer.toString(count_files));
						// Picks one of three labels by count: 0 gives str024, 1 gives str022, 2 to
						// 4 give str023, and 5 or more give str024. Only the total is tested, so
						// 21 also picks str024.
						if (count_files == 0)
							SCP_VIEWBADITEMSACTIVITY_INFO_FILES_TEXT.setText(getString(R.string.str024));
						else if (count_files == 1)
							SCP_VIEWBADITEMSACTIVITY_INFO_FILES_TEXT.setText(getString(R.string.str022));
						else if (count_files < 5)
							SCP_VIEWBADITEMSACTIVITY_INFO_FILES_TEXT.setText(getString(R.string.str023));
						else
							SCP_VIEWBADITEMSACTIVITY_INFO_FILES_TEXT.setText(getString(R.string.str024));
						
						SCP_VIEWBADITEMSACTIVITY_INFO_FOLDERS_COUNT.setText(Integer.toString(count_folders));
						// Same choice for folders with str027, str025, str026 and str027; for 3
						// folders the label is str026.
						if (count_folders == 0)
							SCP_VIEWBADITEMSACTIVITY_INFO_FOLDERS_TEXT.setText(getString(R.string.str027));
						else if (count_folders == 1)
							SCP_VIEWBADITEMSACTIVITY_INFO_FOLDERS_TEXT.setText(getString(R.string.str025));
						else if (count_folders < 5)
							SCP_VIEWBADITEMSACTIVITY_INFO_FOLDERS_TEXT.setText(getString(R.string.str026));
						else
							SCP_VIEWBADITEMSACTIVITY_INFO_FOLDERS_TEXT.setText(getString(R.string.str027));
						
						// The size string is split at spaces: the first part goes to the count
						// view and the second to the unit view, so the string must contain a
						// space. A null result becomes "0 b", which splits into "0" and "b".
						String size_str = SCPlib.getSizeString(total_size);
						if (size_str == null)
							size_str = "0 b";
						String[] size_str_array = size_str.split(" ");
						SCP_VIEWBADITEMSACTIVITY_INFO_SIZE_COUNT.setText(size_str_array[0]);
						SCP_VIEWBADITEMSACTIVITY_INFO_SIZE_TEXT.setText(size_str_array[1]);
					}
				});
				
			}
		});
		
		thUpdate.start();
	}
	
	/**
	 * Posted to the grid so the first and last visible positions are read on the UI thread after
	 * pending layout. Then one thread per visible position fills in a missing icon.
	 */
	private void runUpdateThreads(){
		
		SCP_VIEWBADITEMSACTIVITY_LIST.post(new Runnable() {
			
			@Override
			public void run() {
				
				int first = SCP_VIEWBADITEMSACTIVITY_LIST.getFirstVisiblePosition();
				int _end = SCP_VIEWBADITEMSACTIVITY_LIST.getLastVisiblePosition();
				
				// Grid not laid out yet: assume the first few items are visible
				if (_end == -1)
					if (items.size() <= 5)
						_end = items.size()-1;
					else
						_end = 5;
				
				// With 3 items and no layout, _end is 2 and positions 0, 1 and 2 are handled. With
				// 20 items it is 5, which covers positions 0 through 5 with six threads. Each pass
				// captures its own ii.
				for (int i=first;i<(_end+1);i++){
					final int ii = i;
					thUIUpdater = new Thread(new Runnable() {
						
						@Override
						public void run() {
							// Set only when an icon was assigned, so unchanged entries trigger no
							// redraw.
							boolean NEED_TO_UPDATE = false;
							
							GarviVanItemInfo sii = items.get(ii);
							// Order for a file without icon bytes: first a preview from
							// SCPlib.getFilePreview, then the icon mapped to the extension, then a
							// default image, audio or video drawable chosen by the extension
							// lists. Folders, and entries that already have icon bytes, are left
							// as they are.
							if (sii.getIconBytes() == null){
								if (sii.isFile()){
									String ext = SCPlib.getFileExtension(sii.getName());
									Bitmap icon = SCPlib.getFilePreview(getApplicationContext(), sii.getPath(), ext, extensions);
									if (icon != null){
										sii.setIcon(icon);
										NEED_TO_UPDATE = true;
									}
									// The bytes are checked again, so the extension fallback
									// applies only when the preview left none.
									if (sii.getIconBytes() == null){
										if (extensions.containsKey(ext)){
											Bitmap _icon = extensions.get(ext);
											if (_icon != null){
												sii.setIcon(_icon);
												NEED_TO_UPDATE = true;
											}
										}else{
											// Reached only when the extension has no key in the
											// map; a key that maps to null gets none of these
											// defaults. An extension in none of the three lists
											// gets no icon here, and the adapter draws the default
											// file icon.
											if (isImageFile(ext)){
												sii.setIcon(getResources().getDrawable(R.drawable.icon_default_image));
												NEED_TO_UPDATE = true;
											}else if (isMusicFile(ext)){
												sii.setIcon(getResources().getDrawable(R.drawable.icon_default_audio));
												NEED_TO_UPDATE = true;
											}else if (isVideoFile(ext)){
												sii.setIcon(getResources().getDrawable(R.drawable.icon_default_video));
												NEED_TO_UPDATE = true;
											}
										}
									}
								}else if (sii.isFolder()){
									
								}
							}
							
							if (NEED_TO_UPDATE){
								// Writes the same object back at its index, then asks the adapter
								// on the main thread to redraw; each worker that changed an icon
								// posts its own refresh.
								items.set(ii, sii);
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
	 * Builds a popup titled with the item name that offers add-to-includes and add-to-exceptions.
	 * Each action closes the popup and asks for confirmation before an OperationExecutor runs for
	 * this single item.
	 */
	private void showItemOptions(View v, int pos){
		final GarviVanItemInfo sii = items.get(pos);
		
		final VerticalQuickAction popup_window = new VerticalQuickAction(this);
		popup_window.setTitle(sii.getName());
		
		VerticalActionItem vai_addtoinc = new VerticalActionItem();
		vai_addtoinc.setIcon(getResources().getDrawable(R.drawable.popup_icon_addtoincludes));
		vai_addtoinc.setText(getString(R.string.str094));
		vai_addtoinc.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popup_window.dismiss();
				
				SCPDialog.Builder dialog = new SCPDialog.Builder(ActivityViewBadItems.this);
				
				dialog.setTitle(sii.getName());
				// The dialog shows the item's own bitmap when it has one, and otherwise the
				// default file or folder icon.
				if (sii.getIconBitmap() != null)
					dialog.setIcon(sii.getIconBitmap());
				else
					if (sii.isFile())
						dialog.setIcon(R.drawable.icon_default_file);
					else
						dialog.setIcon(R.drawable.icon_default_folder);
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
                        	oe.setItem(sii);
                        	oe.execute(new Void[0]);
                    }
                });
				
				dialog.create().show();
			}
		});
		
		VerticalActionItem vai_addtoexc = new VerticalActionItem();
		vai_addtoexc.setIcon(getResources().getDrawable(R.drawable.popup_icon_addtoexceptions));
		vai_addtoexc.setText(getString(R.string.str095));
		// Same flow with the exception action; the executor then passes "file" or "folder"
		// according to isFile.
		vai_addtoexc.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popup_window.dismiss();
				
				SCPDialog.Builder dialog = new SCPDialog.Builder(ActivityViewBadItems.this);
				
				dialog.setTitle(sii.getName());
				if (sii.getIconBitmap() != null)
					dialog.setIcon(sii.getIconBitmap());
				else
					if (sii.isFile())
						dialog.setIcon(R.drawable.icon_default_file);
					else
						dialog.setIcon(R.drawable.icon_default_folder);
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
                        	oe.setItem(sii);
                        	oe.execute(new Void[0]);
                    }
                });
				
				dialog.create().show();
			}
		});
		
		popup_window.addActionItem(vai_addtoinc);
		popup_window.addSeparator();
		popup_window.addActionItem(vai_addtoexc);
		
		popup_window.show(v);
	}
	
	/**
	 * Each check is a plain contains on a list that RefreshList loads into a static field;
	 * ArrayList.contains uses equals, so the extension must match an entry exactly, case included.
	 */
	private boolean isImageFile(String ex){
		return ext_images.contains(ex);
	}
	
	private boolean isMusicFile(String ex){
		return ext_music.contains(ex);
	}
	
	private boolean isVideoFile(String ex){
		return ext_videos.contains(ex);
	}
	
	/**
	 * Entering selection mode swaps the tool bar for the selection bar. Leaving swaps them back
	 * and also clears every selected item. Both paths redraw the rows so the checkboxes appear or
	 * disappear.
	 */
	private void changeSelectionMode(){
		if (SELECTION_MODE){
			SELECTION_MODE = false;
			selectionManager.removeAllItems();
			selectionManager.hide();
			toolsBar.show();
			dvadapter.notifyDataSetChanged();
		}else{
			SELECTION_MODE = true;
			selectionManager.show();
			toolsBar.hide();
			dvadapter.notifyDataSetChanged();
		}
	}
	
	private 	OnScrollListener 		scrolllistenerUIUpdater = 
				new OnScrollListener() {
		
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {						
					// Only the idle state starts icon loading, so flinging and touch scrolling
					// start no threads.
					if (scrollState == SCROLL_STATE_IDLE)
						if(!IN_PROGRESS_NOW)
							runUpdateThreads();
				}
				
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
	};
	
	private 	OnItemClickListener 		listenerItemClick = 
				new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
			// In selection mode a click toggles the entry's membership and redraws its checkbox;
			// otherwise the options popup opens, anchored at the clicked row.
			if (SELECTION_MODE){
				GarviVanItemInfo sii = items.get(pos);
				if (selectionManager.isItemContains(sii))
					selectionManager.removeItem(sii);
				else
					selectionManager.addItem(sii);
				
				dvadapter.notifyDataSetChanged();
			}else
				showItemOptions(view,pos);
		}
	};
	
	private 	OnClickListener 			listenerButtonSelection = 
				new OnClickListener() {
		
				@Override
				public void onClick(View v) {
					changeSelectionMode();
				}
	};
	
	private 	OnClickListener 			listenerButtonRefresh = 
				new OnClickListener() {
		
				@Override
				public void onClick(View v) {
					// Each click starts a new RefreshList, which skips tables already loaded and
					// rebuilds the adapter, the info panel and the icons.
					if (refreshList != null && !refreshList.ALIVE){
						refreshList = new RefreshList();
						refreshList.execute(new Void[0]);
					}else{
						refreshList = new RefreshList();
						refreshList.execute(new Void[0]);
					}
				}
	};

	@Override
	public void onBackPressed() {
		// Back first leaves selection mode, then closes the tool bar's open container, and only
		// after that finishes the activity.
		if (SELECTION_MODE)
			changeSelectionMode();
		else if (toolsBar.isConteinerShow())
			toolsBar.hideConteiner();
		else
			finish();
	}
	
	/**
	 * Reads items directly for the count and the rows; getItem and getItemId both return the
	 * position itself rather than the entry. The Context argument is not kept.
	 */
	class DataViewAdapter extends BaseAdapter{
		
		public DataViewAdapter(Context context) {}
		
		@Override
		public int getCount() {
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
			ViewHolder holder;
			
			// New rows are inflated once and their child views cached in a ViewHolder tag.
			// Recycled rows reuse that holder, so the code below must set everything a row shows.
			if (convertView == null)
			{
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.activity_viewbaditems_item,null);
				
				holder.checkbox = (ImageView) convertView.findViewById(R.id.AVBII_checkbox);
				holder.icon = (ImageView) convertView.findViewById(R.id.AVBII_icon);
				holder.name = (TextView) convertView.findViewById(R.id.AVBII_name);
				holder.path = (TextView) convertView.findViewById(R.id.AVBII_path);
				holder.date = (TextView) convertView.findViewById(R.id.AVBII_date);
				holder.size = (TextView) convertView.findViewById(R.id.AVBII_size);
				holder.size_text = (TextView) convertView.findViewById(R.id.AVBII_size_text);
				
				convertView.setTag(holder);
			}else
				holder = (ViewHolder)convertView.getTag();
			
			GarviVanItemInfo sii = items.get(position);
			Bitmap item_icon = sii.getIconBitmap();
			String item_name = sii.getName();
			String item_path = sii.getPath();
			long item_size = sii.getSize();
			long item_datemod = sii.getLastModifiedDate();
			// The date shows hours:minutes, two spaces, then day.month.year, taken from the
			// last-modified time in milliseconds.
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm  dd.MM.yyyy");
			String str_date = sdf.format(new Date(item_datemod));
			// Same split as the info panel: the part before the space is the number and the part
			// after it is the unit.
			String str_size = SCPlib.getSizeString(item_size);
			if (str_size == null)
				str_size = "0 b";
			String[] str_size_array = str_size.split(" ");
				
			if (sii.isFile()){
				if (item_icon != null)
					holder.icon.setImageBitmap(item_icon);
				else
					holder.icon.setImageDrawable(getResources().getDrawable(R.drawable.icon_default_file));
				
				if (item_name != null)
					holder.name.setText(item_name);
				
				if (item_path != null)
					holder.path.setText(item_path);
				
				if (str_date != null)
					holder.date.setText(str_date);
				
				// Files show their size. Folders hide the size views with INVISIBLE, which keeps
				// their space so the rows line up.
				holder.size.setVisibility(ImageView.VISIBLE);
				holder.size_text.setVisibility(ImageView.VISIBLE);
				holder.size.setText(str_size_array[0]);
				holder.size_text.setText(str_size_array[1]);
			}else{
				if (item_icon != null)
					holder.icon.setImageBitmap(item_icon);
				else
					holder.icon.setImageDrawable(getResources().getDrawable(R.drawable.icon_default_folder));
				
				if (item_name != null)
					holder.name.setText(item_name);
				
				if (item_path != null)
					holder.path.setText(item_path);
				
				if (str_date != null)
					holder.date.setText(str_date);
				
				holder.size.setVisibility(ImageView.INVISIBLE);
				holder.size_text.setVisibility(ImageView.INVISIBLE);
			}
			
			// Backgrounds alternate: positions 0, 2 and 4 get the second drawable, and 1, 3 and 5
			// get the first.
			if ((position%2)<1)
				convertView.setBackgroundDrawable(getResources().getDrawable(R.drawable.viewsimpleitem_item_background_second));
			else
				convertView.setBackgroundDrawable(getResources().getDrawable(R.drawable.viewsimpleitem_item_background_first));
			
			// The checkbox appears only in selection mode; outside it, GONE removes its space from
			// the row.
			if (SELECTION_MODE){				
				holder.checkbox.setVisibility(ImageView.VISIBLE);
				
				if (selectionManager != null && selectionManager.isItemContains(sii))
					holder.checkbox.setImageDrawable(getResources().getDrawable(R.drawable.viewsimpleitem_item_checkbox_selected));
				else
					holder.checkbox.setImageDrawable(getResources().getDrawable(R.drawable.viewsimpleitem_item_checkbox_unselected));
			}else
				holder.checkbox.setVisibility(ImageView.GONE);
			
			return convertView;
		}
		
		class ViewHolder
		{	
			ImageView 	checkbox;
			ImageView 	icon;
			TextView	name;
			TextView 	path;
			TextView 	date;
			TextView 	size;
			TextView 	size_text;
		}
	}
	
	/**
	 * Runs one include or exception write off the main thread. Callers set the action and either
	 * the item or the list, then call execute once. onPreExecute saves the scroll position, shows
	 * the wait view and leaves selection mode. onPostExecute hides the wait view, shows the toast
	 * for the action and starts a RefreshList.
	 */
	private class OperationExecutor extends AsyncTask<Void, Void, Integer>{
		
		public static final String ACTION_ADDTOINCLUDES			= "ACTION_ADDTOINCLUDES";
		public static final String ACTION_ADDTOINCLUDES_LIST	= "ACTION_ADDTOINCLUDES_LIST";
		public static final String ACTION_ADDTOEXCEPTION		= "ACTION_ADDTOEXCEPTION";
		public static final String ACTION_ADDTOEXCEPTION_LIST	= "ACTION_ADDTOEXCEPTION_LIST";
		
		private String CURRENT_ACTION;
		
		private GarviVanItemInfo ITEM;
		private ArrayList<GarviVanItemInfo> ITEMS_LIST;
		
		public void setCurrentAction(String action){
			CURRENT_ACTION = action;
		}
		
		public void setItem(GarviVanItemInfo _item){
			ITEM = _item;
		}
		
		public void setItemsList(ArrayList<GarviVanItemInfo> _list){
			// Copies the entries into a new list, so the work list does not change if the caller's
			// list is cleared or edited later.
			ITEMS_LIST = new ArrayList<GarviVanItemInfo>();
			for (int i=0;i<_list.size();i++)
				ITEMS_LIST.add(_list.get(i));
		}
		
		@Override
		protected Integer doInBackground(Void... params) {
			// result stays 0, and onPostExecute does not read it.
			int result = 0;
			
			if (CURRENT_ACTION != null){
				// A null or unknown action does nothing in the background and shows no toast, but
				// still triggers the refresh.
				if (CURRENT_ACTION.equals(ACTION_ADDTOINCLUDES)){
					if (ITEM != null)
						SCPlib.Includes.addInclude(getApplicationContext(), ITEM.getPath());
				}else if (CURRENT_ACTION.equals(ACTION_ADDTOINCLUDES_LIST)){
					if (ITEMS_LIST != null && ITEMS_LIST.size() > 0)
						for (int i=0;i<ITEMS_LIST.size();i++)
							SCPlib.Includes.addInclude(getApplicationContext(), ITEMS_LIST.get(i).getPath());
				}else if (CURRENT_ACTION.equals(ACTION_ADDTOEXCEPTION)){
					if (ITEM != null){
						// Exceptions carry a kind tag: "file" for entries where isFile is true,
						// and "folder" for all others.
						if (ITEM.isFile())
							SCPlib.Exceptions.addException(getApplicationContext(), ITEM.getPath(), "file");
						else
							SCPlib.Exceptions.addException(getApplicationContext(), ITEM.getPath(), "folder");
					}
				}else if (CURRENT_ACTION.equals(ACTION_ADDTOEXCEPTION_LIST)){
					if (ITEMS_LIST != null && ITEMS_LIST.size() > 0)
						for (int i=0;i<ITEMS_LIST.size();i++){
							GarviVanItemInfo sii = ITEMS_LIST.get(i);
							if (sii.isFile())
								SCPlib.Exceptions.addException(getApplicationContext(), sii.getPath(), "file");
							else
								SCPlib.Exceptions.addException(getApplicationContext(), sii.getPath(), "folder");
						}
				}
			}
			
			return result;
		}
		
		@Override
		protected void onPreExecute() {
			// Saved here and restored by the RefreshList that onPostExecute starts.
			TOP_VISIBLE_ITEM = SCP_VIEWBADITEMSACTIVITY_LIST.getFirstVisiblePosition();
			vWaitView.setVisibility(View.VISIBLE);
			if (SELECTION_MODE)
				changeSelectionMode();
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			vWaitView.setVisibility(View.INVISIBLE);
			
			if (CURRENT_ACTION != null)
				if (CURRENT_ACTION.equals(ACTION_ADDTOINCLUDES))
					Toast.makeText(getApplicationContext(), getString(R.string.str120), Toast.LENGTH_SHORT).show();
				else if (CURRENT_ACTION.equals(ACTION_ADDTOINCLUDES_LIST))
					Toast.makeText(getApplicationContext(), getString(R.string.str121), Toast.LENGTH_SHORT).show();
				else if (CURRENT_ACTION.equals(ACTION_ADDTOEXCEPTION))
					Toast.makeText(getApplicationContext(), getString(R.string.str122), Toast.LENGTH_SHORT).show();
				else if (CURRENT_ACTION.equals(ACTION_ADDTOEXCEPTION_LIST))
					Toast.makeText(getApplicationContext(), getString(R.string.str123), Toast.LENGTH_SHORT).show();
			
			// A fresh task is created each time, because an AsyncTask instance can be executed
			// only once.
			refreshList = new RefreshList();
			refreshList.execute(new Void[0]);
		}
	}
	
	/**
	 * Loads the extension tables in the background on first use, then on the main thread rebuilds
	 * the adapter and refreshes the info panel and the icons. ALIVE is true from onPreExecute
	 * until onPostExecute.
	 */
	protected class RefreshList extends AsyncTask<Void, Void, Integer>{
		
		public boolean ALIVE;
		
		@Override
		protected Integer doInBackground(Void... params) {
			
			int result = 0;
			
			// Each table is loaded only while it is still null; because they are static, later
			// refreshes go straight to onPostExecute.
			if (extensions == null)
				extensions = SCPlib.getExtensionsIcons(getApplicationContext());
			if (ext_images == null)
				ext_images = SCPlib.getImagesExtensions();
			if (ext_music == null)
				ext_music = SCPlib.getMusicExtensions();
			if (ext_videos == null)
				ext_videos = SCPlib.getVideoExtensions();
			
			return result;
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
			if (toolsBar != null){
				if (toolsBar.isConteinerShow())
					toolsBar.hideConteiner();
				else if (!toolsBar.isShowing())
					toolsBar.show();
			}
			
			// A new adapter replaces the old one; setSelection then restores TOP_VISIBLE_ITEM,
			// which is 0 after init.
			dvadapter = new DataViewAdapter(getApplicationContext());
			
			SCP_VIEWBADITEMSACTIVITY_LIST.setAdapter(dvadapter);
			SCP_VIEWBADITEMSACTIVITY_LIST.setSelection(TOP_VISIBLE_ITEM);
			
			vWaitView.setVisibility(View.INVISIBLE);
			
			// These run last, after the adapter is set, because the icon workers post
			// notifyDataSetChanged on dvadapter.
			updateInfo();
			runUpdateThreads();
		}
	}
	
}
