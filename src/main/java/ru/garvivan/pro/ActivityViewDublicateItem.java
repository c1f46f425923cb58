/*
 * Shows a grid of duplicate pairs, each row holding a copy and its original, loaded from one of
 * two databases chosen by the static DB_TYPE and ordered by the static COLUMN_SORT. onCreate binds
 * the views and calls init, which builds the tools bar and selection bar once and starts a
 * RefreshList task. That task reads the rows off the UI thread, swaps them into the shared static
 * items list and installs a fresh DataViewAdapter, then fills the totals panel and starts icon
 * loading for the visible rows. Single-row popup actions and bulk selection-bar actions both run
 * through an OperationExecutor, which edits the database or the include and exception lists in the
 * background and then starts another RefreshList. Icon loading runs again when the grid comes to
 * rest and no operation is flagged as in progress.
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
import ru.garvivan.pro.lib.Dublicate;
import ru.garvivan.pro.lib.SCPDialog;
import ru.garvivan.pro.lib.SCPlib;
import ru.garvivan.pro.lib.GarviVanItemInfo;
import ru.garvivan.pro.lib.SelectionManager;
import ru.garvivan.pro.lib.SelectionManagerBarItem;
import ru.garvivan.pro.lib.ToolsBar;
import ru.garvivan.pro.lib.ToolsBarItem;
import ru.garvivan.pro.lib.VerticalActionItem;
import ru.garvivan.pro.lib.VerticalQuickAction;
import ru.garvivan.pro.scwatcher.SCWDBUtilDublicates;

public class ActivityViewDublicateItem extends Activity 
{

	/**
	 * Rows shown by the grid. RefreshList.onPostExecute replaces the whole list, and the adapter,
	 * the totals counter, the icon threads and every click handler read it, so code that runs
	 * before the first load finishes sees whatever list was there before.
	 */
	public static ArrayList<Dublicate> items;
	
	/**
	 * Header icon, title and subtitle, applied in init only when non-null; ICON also becomes the
	 * icon of the bulk-action confirmation dialogs.
	 */
	public static Drawable ICON=null;
	public static String TITLE=null;
	public static String SUBTITLE=null;
	/**
	 * Column name handed to the database query. init defaults it to NAME when null, and because it
	 * is static, a sort picked from the menu carries over to the next instance of this screen.
	 */
	public static String COLUMN_SORT=null;
	
	/**
	 * Picks the database helper that RefreshList and OperationExecutor use: DB_TYPE_SC uses DBUtil
	 * and DB_TYPE_MAINTRASH uses SCWDBUtilDublicates. Any other value makes both tasks skip the
	 * database.
	 */
	public static final int DB_TYPE_SC=0;
	public static final int DB_TYPE_MAINTRASH=1;
	public static int DB_TYPE=0;
	
	/**
	 * Both are set in onCreate. The handler is created on the UI thread, so runnables posted to it
	 * from worker threads run where views may be touched.
	 */
	private static LayoutInflater inflater = null;
	private static Handler handler = null;
	
	/**
	 * Extension lookups filled lazily in RefreshList.doInBackground and kept for as long as the
	 * class is loaded, since they are static. The icon threads and the isImageFile, isMusicFile
	 * and isVideoFile checks read them.
	 */
	private static Map<String, Bitmap> extensions=null;
	private static ArrayList<String> ext_images=null;
	private static ArrayList<String> ext_music=null;
	private static ArrayList<String> ext_videos=null;
	
	/**
	 * Holds only the most recently started icon thread; each new start overwrites the reference.
	 */
	private Thread thUIUpdater=null;
	/**
	 * Starts icon loading for the rows on screen only once scrolling stops, so a fast fling does
	 * not start threads for rows that merely pass by.
	 */
	private AbsListView.OnScrollListener scrolllistenerUIUpdater = new AbsListView.OnScrollListener()
	{
		public void onScrollStateChanged(AbsListView view, int scrollState) 
		{
			if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
			{
				if(!IN_PROGRESS_NOW)
					runUpdateThreads();
			}
		}
		
		public void onScroll(AbsListView view,int firstVisibleItem,int visibleItemCount,int totalItemCount) 
		{
		}
	};
	
	/**
	 * Header and totals views bound in onCreate; each totals pair holds a number view and its
	 * label view.
	 */
	TextView SCP_VIEWDUBLICATEITEMACTIVITY_INFO_FILES_TEXT;
	TextView SCP_VIEWDUBLICATEITEMACTIVITY_INFO_FILES_COUNT;
	TextView SCP_VIEWDUBLICATEITEMACTIVITY_INFO_FOLDERS_TEXT;
	TextView SCP_VIEWDUBLICATEITEMACTIVITY_INFO_FOLDERS_COUNT;
	TextView SCP_VIEWDUBLICATEITEMACTIVITY_INFO_SIZE_TEXT;
	TextView SCP_VIEWDUBLICATEITEMACTIVITY_INFO_SIZE_COUNT;
	ImageView SCP_VIEWDUBLICATEITEMACTIVITY_TITLE_ICON;
	TextView SCP_VIEWDUBLICATEITEMACTIVITY_TITLE_TEXT;
	TextView SCP_VIEWDUBLICATEITEMACTIVITY_SUBTITLE_TEXT;
	GridView SCP_VIEWDUBLICATEITEMACTIVITY_LIST;
	View vWaitView;
	private ToolsBar toolsBar;
	private SelectionManager selectionManager;
	private DataViewAdapter dvadapter;
	private RefreshList refreshList;
	
	/**
	 * First visible grid position. It is saved before each operation and restored after the next
	 * reload so the grid does not jump back to the top.
	 */
	private int TOP_VISIBLE_ITEM;
	/**
	 * True while the grid shows checkboxes and a tap toggles selection instead of opening the row
	 * menu.
	 */
	private boolean SELECTION_MODE;
	private boolean IN_PROGRESS_NOW;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_viewdublicateitem);
		// The inflater is kept for DataViewAdapter.getView, which inflates each row layout with
		// it.
		inflater = getLayoutInflater();
		handler = new Handler();
		SCP_VIEWDUBLICATEITEMACTIVITY_TITLE_ICON = (ImageView)findViewById(R.id.AVDI_title_icon);
		SCP_VIEWDUBLICATEITEMACTIVITY_TITLE_TEXT = (TextView)findViewById(R.id.AVDI_title_text);
		SCP_VIEWDUBLICATEITEMACTIVITY_SUBTITLE_TEXT = (TextView)findViewById(R.id.AVDI_subtitle_text);
		SCP_VIEWDUBLICATEITEMACTIVITY_LIST = (GridView)findViewById(R.id.AVDI_list);
		SCP_VIEWDUBLICATEITEMACTIVITY_INFO_FILES_COUNT = (TextView)findViewById(R.id.AVDI_info_files_count);
		SCP_VIEWDUBLICATEITEMACTIVITY_INFO_FILES_TEXT = (TextView)findViewById(R.id.AVDI_info_files_text);
		SCP_VIEWDUBLICATEITEMACTIVITY_INFO_FOLDERS_COUNT = (TextView)findViewById(R.id.AVDI_info_folders_count);
		SCP_VIEWDUBLICATEITEMACTIVITY_INFO_FOLDERS_TEXT = (TextView)findViewById(R.id.AVDI_info_folders_text);
		SCP_VIEWDUBLICATEITEMACTIVITY_INFO_SIZE_COUNT = (TextView)findViewById(R.id.AVDI_info_size_count);
		SCP_VIEWDUBLICATEITEMACTIVITY_INFO_SIZE_TEXT = (TextView)findViewById(R.id.AVDI_info_size_text);
		vWaitView = findViewById(R.id.AVDI_content_wait);
		// Every view is bound before init, because init writes the header views and attaches
		// listeners to the grid.
		init();
	}

	/**
	 * On the first call only, builds the bars; the null checks keep a repeat call from adding
	 * duplicate buttons. Then applies the static header fields, resets the mode flags and starts a
	 * load unless a RefreshList is still marked ALIVE.
	 */
	private void init()
	{
		if(toolsBar==null)
		{
			toolsBar=new ToolsBar(this);
			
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
			
			// Buttons appear in the order they are added: sort, selection, refresh.
			toolsBar.addItem(tbi_sort);
			toolsBar.addItem(tbi_selection);
			toolsBar.addItem(tbi_refresh);
		}
		
		if(selectionManager==null)
		{
			selectionManager = new SelectionManager(this);
			
			SelectionManagerBarItem smbi_selectall = new SelectionManagerBarItem();
			smbi_selectall.seticon(getResources().getDrawable(R.drawable.selman_btn_selall));
			smbi_selectall.settext(R.string.str017);
			smbi_selectall.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v) 
				{
					// Adds every loaded row. With 0 rows nothing is added, but the container still
					// closes and the grid redraws.
					for(int i=0;i<items.size();i++)
					{
						selectionManager.addItem(items.get(i));
					}
					selectionManager.hideConteiner();
					// The redraw makes each row's checkbox show its new selected state.
					dvadapter.notifyDataSetChanged();
				}
			});
			
			SelectionManagerBarItem smbi_unselectall = new SelectionManagerBarItem();
			smbi_unselectall.seticon(getResources().getDrawable(R.drawable.selman_btn_unselall));
			smbi_unselectall.settext(R.string.str019);
			smbi_unselectall.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v) 
				{
					selectionManager.removeAllItems();
					selectionManager.hideConteiner();
					dvadapter.notifyDataSetChanged();
				}
			});
			
			SelectionManagerBarItem smbi_remove = new SelectionManagerBarItem();
			smbi_remove.seticon(getResources().getDrawable(R.drawable.selman_btn_remove));
			smbi_remove.settext(R.string.str108);
			smbi_remove.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					// Captured as final so the confirm callback can hand it to the executor. An
					// empty selection only shows a toast and opens no dialog.
					final ArrayList<Dublicate> list = selectionManager.getSelectedDublicateItems();
					if(list.size()!=0)
					{
						SCPDialog.Builder dialog = new SCPDialog.Builder(ActivityViewDublicateItem.this);
						dialog.setTitle(getString(R.string.str108));
						// Without a header icon the dialog keeps whatever icon the builder shows
						// by default.
						if(ICON!=null)
						{
							dialog.setIcon(ICON);
						}
						dialog.setMessage(getString(R.string.str109));
						dialog.setNegativeButton(R.string.str098, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								dialog.cancel();
							}
						});
						dialog.setPositiveButton(R.string.str097, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								dialog.cancel();
								// The executor copies this list. In onPreExecute it then leaves
								// selection mode, which clears the selection, and the copy keeps
								// the rows chosen here.
								OperationExecutor oe = new OperationExecutor();
								oe.setCurrentAction(OperationExecutor.ACTION_REMOVE_LIST);
								oe.setItemsList(list);
								oe.execute();
							}
						});
						dialog.create().show();
					}
					else
					{
						Toast.makeText(getApplicationContext(),getString(R.string.str093),Toast.LENGTH_SHORT).show();
					}	
				}	
			});
			
			SelectionManagerBarItem smbi_addtoinc = new SelectionManagerBarItem();
			smbi_addtoinc.seticon(getResources().getDrawable(R.drawable.selman_btn_addtoincludes));
			smbi_addtoinc.settext(R.string.str110);
			smbi_addtoinc.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					final ArrayList<Dublicate> list = selectionManager.getSelectedDublicateItems();
					if(list.size()!=0)
					{
						SCPDialog.Builder dialog = new SCPDialog.Builder(ActivityViewDublicateItem.this);
						dialog.setTitle(getString(R.string.str110));
						if(ICON!=null)
						{
							dialog.setIcon(ICON);
						}
						dialog.setMessage(getString(R.string.str111));
						dialog.setNegativeButton(R.string.str098, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								dialog.cancel();
							}
						});
						dialog.setPositiveButton(R.string.str097, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								dialog.cancel();
								OperationExecutor oe = new OperationExecutor();
								// Adding paths to the include list leaves the pairs in the
								// database, so the reload that follows still shows them.
								oe.setCurrentAction(OperationExecutor.ACTION_ADDTOINCLUDES_LIST);
								oe.setItemsList(list);
								oe.execute();
							}
						});
						dialog.create().show();
					}
					else
					{
						Toast.makeText(getApplicationContext(),getString(R.string.str093),Toast.LENGTH_SHORT).show();
					}
				}	
			});
			
			SelectionManagerBarItem smbi_addtoexc = new SelectionManagerBarItem();
			smbi_addtoexc.seticon(getResources().getDrawable(R.drawable.selman_btn_addtoexception));
			smbi_addtoexc.settext(R.string.str112);
			smbi_addtoexc.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					final ArrayList<Dublicate> list = selectionManager.getSelectedDublicateItems();
					if(list.size()!=0)
					{
						SCPDialog.Builder dialog = new SCPDialog.Builder(ActivityViewDublicateItem.this);
						dialog.setTitle(getString(R.string.str112));
						if(ICON!=null)
						{
							dialog.setIcon(ICON);
						}
						dialog.setMessage(getString(R.string.str113));
						dialog.setNegativeButton(R.string.str098, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								dialog.cancel();
							}
						});
						dialog.setPositiveButton(R.string.str097, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								dialog.cancel();
								OperationExecutor oe = new OperationExecutor();
								// Adding paths to the exception list also deletes each pair from
								// the database, so those rows disappear on the reload that
								// follows.
								oe.setCurrentAction(OperationExecutor.ACTION_ADDTOEXCEPTION_LIST);
								oe.setItemsList(list);
								oe.execute();
							}
						});
						dialog.create().show();
					}
					else
					{
						Toast.makeText(getApplicationContext(),getString(R.string.str093),Toast.LENGTH_SHORT).show();
					}
				}	
			});
			
			SelectionManagerBarItem smbi_cancel = new SelectionManagerBarItem();
			smbi_cancel.seticon(getResources().getDrawable(R.drawable.selman_btn_cancel));
			smbi_cancel.settext(R.string.str037);
			smbi_cancel.setOnClickListener(new View.OnClickListener()
			{

				public void onClick(View v) 
				{
					// Cancel leaves selection mode, which also clears every selected row.
					changeSelectionMode();
				}
			});
			
			// Bar order: unselect all, select all, remove, add to includes, add to exceptions,
			// cancel.
			selectionManager.addBarItem(smbi_unselectall);
			selectionManager.addBarItem(smbi_selectall);
			selectionManager.addBarItem(smbi_remove);
			selectionManager.addBarItem(smbi_addtoinc);
			selectionManager.addBarItem(smbi_addtoexc);
			selectionManager.addBarItem(smbi_cancel);
		}
		
		if(ICON!=null)
			SCP_VIEWDUBLICATEITEMACTIVITY_TITLE_ICON.setImageDrawable(ICON);
		if(TITLE!=null)
			SCP_VIEWDUBLICATEITEMACTIVITY_TITLE_TEXT.setText(TITLE);
		if(SUBTITLE!=null)
			SCP_VIEWDUBLICATEITEMACTIVITY_SUBTITLE_TEXT.setText(SUBTITLE);
		if(COLUMN_SORT==null)
			COLUMN_SORT="NAME";
		// Each init starts outside selection mode and at the top of the grid.
		IN_PROGRESS_NOW=false;
		SELECTION_MODE=false;
		TOP_VISIBLE_ITEM=0;
		// The scroll listener is attached before the data loads; its idle callback calls
		// runUpdateThreads, which reads items.
		SCP_VIEWDUBLICATEITEMACTIVITY_LIST.setOnScrollListener(scrolllistenerUIUpdater);
		SCP_VIEWDUBLICATEITEMACTIVITY_LIST.setSelector(R.drawable.viewsimpleitem_list_selector);
		SCP_VIEWDUBLICATEITEMACTIVITY_LIST.setOnItemClickListener(listenerItemClick);
		// Skips a second load while the held task is still marked ALIVE. A fresh activity holds no
		// task yet, so this branch starts the first load.
		if(refreshList!=null && refreshList.ALIVE)
		{
			Toast.makeText(getApplicationContext(), "Refresh Task already run", Toast.LENGTH_SHORT).show();
		}
		else
		{
			refreshList = new RefreshList();
			refreshList.execute();
		}
	}
	
	/**
	 * Counts files and folders and sums file sizes on a worker thread, then posts the labels to
	 * the UI thread. Anything that is not a file counts as a folder and adds no size. For example,
	 * files of 100 and 250 bytes plus one folder give 2 files, 1 folder and a total of 350 bytes.
	 */
	private void updateInfo()
	{
		Thread thUpdate = new Thread(new Runnable()
		{
			public void run()
			{
				int files_count=0;
				int folders_count=0;
				long size=0L;
				for(int i=0;i<items.size();i++)
				{
					GarviVanItemInfo sii = items.get(i).getDublicate();
					if(sii.isFile())
					{
						files_count++;
						size+=sii.getSize();
					}
					else
					{
						folders_count++;
					}
				}
				final int count_files=files_count;
				final int count_folders=folders_count;
				final long total_size=size;
				handler.post(new Runnable()
				{
					public void run()
					{
						SCP_VIEWDUBLICATEITEMACTIVITY_INFO_FILES_COUNT.setText(Integer.toString(count_files));
						// The label comes from one of three resources by count: 1 uses str022, 2
						// to 4 use str023, and 0 or 5 and up use str024. So 3 files gives str023
						// and 12 gives str024.
						if(count_files==0)SCP_VIEWDUBLICATEITEMACTIVITY_INFO_FILES_TEXT.setText(getString(R.string.str024));
						else if(count_files==1)SCP_VIEWDUBLICATEITEMACTIVITY_INFO_FILES_TEXT.setText(getString(R.string.str022));
						else if(count_files<5)SCP_VIEWDUBLICATEITEMACTIVITY_INFO_FILES_TEXT.setText(getString(R.string.str023));
						else SCP_VIEWDUBLICATEITEMACTIVITY_INFO_FILES_TEXT.setText(getString(R.string.str024));
						SCP_VIEWDUBLICATEITEMACTIVITY_INFO_FOLDERS_COUNT.setText(Integer.toString(count_folders));
						// Folders follow the same rule with str025 for 1, str026 for 2 to 4, and
						// str027 for 0 or 5 and up.
						if(count_folders==0)SCP_VIEWDUBLICATEITEMACTIVITY_INFO_FOLDERS_TEXT.setText(getString(R.string.str027));
						else if(count_folders==1)SCP_VIEWDUBLICATEITEMACTIVITY_INFO_FOLDERS_TEXT.setText(getString(R.string.str025));
						else if(count_folders<5)SCP_VIEWDUBLICATEITEMACTIVITY_INFO_FOLDERS_TEXT.setText(getString(R.string.str026));
						else SCP_VIEWDUBLICATEITEMACTIVITY_INFO_FOLDERS_TEXT.setText(getString(R.string.str027));
						// The size text is split at spaces into a number for one view and a unit
						// for the other. A null result falls back to 0 b, which splits into 0 and
						// b.
						String size_str=SCPlib.getSizeString(total_size);
						if(size_str==null)size_str="0 b";
						String[] size_str_array = size_str.split(" ");
						SCP_VIEWDUBLICATEITEMACTIVITY_INFO_SIZE_COUNT.setText(size_str_array[0]);
						SCP_VIEWDUBLICATEITEMACTIVITY_INFO_SIZE_TEXT.setText(size_str_array[1]);
					}		
				});
			}
		});
		thUpdate.start();
	}
	
	/**
	 * Posts to the grid so the visible range is read on the UI thread after pending layout. Then
	 * starts one worker thread per visible position to fill in missing icons.
	 */
	private void runUpdateThreads()
	{
		SCP_VIEWDUBLICATEITEMACTIVITY_LIST.post(new Runnable()
		{
			public void run() 
			{
				int first=SCP_VIEWDUBLICATEITEMACTIVITY_LIST.getFirstVisiblePosition();
				int _end=SCP_VIEWDUBLICATEITEMACTIVITY_LIST.getLastVisiblePosition();
				// -1 means no rows are laid out yet, so the range falls back to the first six
				// positions at most. With 3 items _end becomes 2 and positions 0 to 2 are
				// processed; with 20 items it becomes 5. With 0 items _end is -1, and the loop
				// condition stops it at once.
				if(_end==-1)
				{
					if(items.size()<=5)
					{
						_end=items.size()-1;
					}
					else
					{
						_end=5;
					}
				}
				final int end = _end;
				// The threads index and write into this captured list, not whatever items points
				// to later if a reload replaces it meanwhile.
				final ArrayList<Dublicate> list = items;
				for(int i=first;i<end+1;i++)
				{
					final int ii=i;
	    			thUIUpdater = new Thread(new Runnable()
	    			{
						public void run() 
						{
							// Only rows without icon bytes are worked on, so a row that already
							// has an icon, from the database or an earlier pass, is left alone.
							boolean NEED_TO_UPDATE=false;
							Dublicate dub = list.get(ii);
							GarviVanItemInfo sii_dub = dub.getDublicate();
							if(sii_dub.getIconBytes()==null)
							{
								if(sii_dub.isFile())
								{
									Bitmap icon = null;
									String ext = SCPlib.getFileExtension(sii_dub.getName());
									// A real preview of the file is tried first, with the
									// extension map passed along.
									icon = SCPlib.getFilePreview(getApplicationContext(), sii_dub.getPath(), ext, extensions);
									if(icon!=null)
									{
										sii_dub.setIcon(icon);
										NEED_TO_UPDATE=true;
									}
									// no preview: fall back to the extension icon or a default for the media type
									if(sii_dub.getIconBytes()==null)
									{
										// An extension that is in the map but holds a null bitmap
										// gets no icon and also skips the media-type defaults,
										// because containsKey has already chosen this branch.
										if(extensions.containsKey(ext))
										{
											Bitmap _icon = extensions.get(ext);
											if(_icon!=null)
											{
												sii_dub.setIcon(_icon);
												NEED_TO_UPDATE=true;
											}
										}
										else if(isImageFile(ext))
										{
											sii_dub.setIcon(getResources().getDrawable(R.drawable.icon_default_image));
											NEED_TO_UPDATE=true;
										}
										else if(isMusicFile(ext))
										{
											sii_dub.setIcon(getResources().getDrawable(R.drawable.icon_default_audio));
											NEED_TO_UPDATE=true;
										}
										else if(isVideoFile(ext))
										{
											sii_dub.setIcon(getResources().getDrawable(R.drawable.icon_default_video));
											NEED_TO_UPDATE=true;
										}
									}
								}
								else
								{
									if(sii_dub.isFolder())
									{
									}
								}
							}
							// Only changed rows are written back: the list slot, then the database
							// row through updateDublicateCopyItem with the table name, the ID
							// column name, the updated copy info and the original's path, then a
							// redraw posted to the UI thread.
							if(NEED_TO_UPDATE)
							{
								// Each icon thread opens and closes its own database helper.
								DBUtil db_util = new DBUtil(getApplicationContext());
								dub.setDublicate(sii_dub);
								list.set(ii, dub);
								db_util.updateDublicateCopyItem("DUBLICATES_COPYES", "ID", sii_dub, dub.getOriginal().getPath());
								db_util.close();
								handler.post(new Runnable()
								{
									public void run()  
									{
										dvadapter.notifyDataSetChanged();
									}
								});
							}
							return;
						}
	    			});
	    			thUIUpdater.start();
				}
			}
		});
	}
	
	/**
	 * In selection mode a tap toggles the tapped row in the selection manager and redraws the
	 * grid. Otherwise it opens the row's action popup, anchored at the tapped view.
	 */
	private AdapterView.OnItemClickListener listenerItemClick = new AdapterView.OnItemClickListener()
	{
		public void onItemClick(AdapterView<?> arg0, View view, int pos, long arg3) 
		{
			if(SELECTION_MODE)
			{
				Dublicate sii = items.get(pos);
				if(selectionManager.isItemContains(sii))
				{
					selectionManager.removeItem(sii);
				}
				else
				{
					selectionManager.addItem(sii);
				}
				dvadapter.notifyDataSetChanged();
			}
			else
			{
				showItemOptions(view,pos);
			}
		}
	};
	
	private View.OnClickListener listenerButtonSelection = new View.OnClickListener() 
	{
		public void onClick(View v) 
		{
			changeSelectionMode();
		}	
	};
	
	/**
	 * Every branch creates and runs a new RefreshList, so a tap always reloads, even while an
	 * earlier task is still marked ALIVE.
	 */
	private View.OnClickListener listenerButtonRefresh = new View.OnClickListener() 
	{
		public void onClick(View v) 
		{
			if(refreshList!=null) // если не null
			{
				if(!refreshList.ALIVE) //если этот таск не активен сейчас
				{
					refreshList = new RefreshList();
					refreshList.execute();
				}
				else
				{
					refreshList = new RefreshList();
					refreshList.execute();
				}
			}
			else // если null
			{
				refreshList = new RefreshList();
				refreshList.execute();
			}
		}
	};
	
	/**
	 * Builds a popup with one entry per sort column, and the entry that matches COLUMN_SORT gets a
	 * marker icon. Picking an entry stores its column name and reloads; choosing the size entry,
	 * for example, sets COLUMN_SORT to SIZE and the next query receives SIZE.
	 */
	private View.OnClickListener listenerButtonSort = new View.OnClickListener() 
	{
		public void onClick(final View v) 
		{
			final VerticalQuickAction popup_window = new VerticalQuickAction(ActivityViewDublicateItem.this);
			VerticalActionItem vai_bynumber = new VerticalActionItem();
			if(COLUMN_SORT.equals("ID"))vai_bynumber.setIcon(getResources().getDrawable(R.drawable.toolsbar_sort_selected));
			vai_bynumber.setText(getString(R.string.str101));
			vai_bynumber.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v) 
				{
					popup_window.dismiss();
					COLUMN_SORT="ID";
					refreshList = new RefreshList();
					refreshList.execute();
				}
			});
			VerticalActionItem vai_bytype = new VerticalActionItem();
			if(COLUMN_SORT.equals("TYPE"))vai_bytype.setIcon(getResources().getDrawable(R.drawable.toolsbar_sort_selected));
			vai_bytype.setText(getString(R.string.str102));
			vai_bytype.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v) 
				{
					popup_window.dismiss();
					COLUMN_SORT="TYPE";
					refreshList = new RefreshList();
					refreshList.execute();
				}
			});
			VerticalActionItem vai_byname = new VerticalActionItem();
			if(COLUMN_SORT.equals("NAME"))vai_byname.setIcon(getResources().getDrawable(R.drawable.toolsbar_sort_selected));
			vai_byname.setText(getString(R.string.str103));
			vai_byname.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v) 
				{
					popup_window.dismiss();
					COLUMN_SORT="NAME";
					refreshList = new RefreshList();
					refreshList.execute();
				}
			});
			VerticalActionItem vai_bypath = new VerticalActionItem();
			if(COLUMN_SORT.equals("PATH"))vai_bypath.setIcon(getResources().getDrawable(R.drawable.toolsbar_sort_selected));
			vai_bypath.setText(getString(R.string.str104));
			vai_bypath.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					popup_window.dismiss();
					COLUMN_SORT="PATH";
					refreshList = new RefreshList();
					refreshList.execute();
				}
			});
			VerticalActionItem vai_byparent = new VerticalActionItem();
			if(COLUMN_SORT.equals("PARENT"))vai_byparent.setIcon(getResources().getDrawable(R.drawable.toolsbar_sort_selected));
			vai_byparent.setText(getString(R.string.str105));
			vai_byparent.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v) 
				{
					popup_window.dismiss();
					COLUMN_SORT="PARENT";
					refreshList = new RefreshList();
					refreshList.execute();
				}
			});
			VerticalActionItem vai_bysize = new VerticalActionItem();
			if(COLUMN_SORT.equals("SIZE"))vai_bysize.setIcon(getResources().getDrawable(R.drawable.toolsbar_sort_selected));
			vai_bysize.setText(getString(R.string.str106));
			vai_bysize.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v) 
				{
					popup_window.dismiss();
					COLUMN_SORT="SIZE";
					refreshList = new RefreshList();
					refreshList.execute();
				}
			});
			VerticalActionItem vai_bydate = new VerticalActionItem();
			if(COLUMN_SORT.equals("LAST_MODIFIED"))vai_bydate.setIcon(getResources().getDrawable(R.drawable.toolsbar_sort_selected));
			vai_bydate.setText(getString(R.string.str107));
			vai_bydate.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					popup_window.dismiss();
					COLUMN_SORT="LAST_MODIFIED";
					refreshList = new RefreshList();
					refreshList.execute();
				}
			});
			// Entries are separated in this order: ID, TYPE, NAME, PATH, PARENT, SIZE,
			// LAST_MODIFIED.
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
	 * Loads rows off the UI thread and publishes them in onPostExecute. ALIVE is true from
	 * onPreExecute until onPostExecute, and init reads it to avoid starting a second load.
	 */
	protected class RefreshList extends AsyncTask<Void, Void, Integer>
	{
		public boolean ALIVE;
		/**
		 * Starts as the current list, so when DB_TYPE matches neither case the same rows are
		 * published again.
		 */
		private ArrayList<Dublicate> loaded = items;
		
		protected Integer doInBackground(Void... params)
		{
			// Both helpers get false and the current sort column; the query runs in the
			// background, so the UI stays responsive.
			switch(DB_TYPE)
			{
			case DB_TYPE_SC:
				DBUtil db_util = new DBUtil(getApplicationContext());
				loaded = db_util.getDublicatesItems(false,COLUMN_SORT);
				db_util.close();
				break;
			case DB_TYPE_MAINTRASH:
				SCWDBUtilDublicates db_util_d = new SCWDBUtilDublicates(getApplicationContext());
				loaded = db_util_d.getDublicatesItems(false, COLUMN_SORT);
				db_util_d.close();
				break;
			default:
				break;
			}
			// Each lookup is filled only once. Later loads find them non-null and reuse them.
			if(extensions==null)extensions=SCPlib.getExtensionsIcons(getApplicationContext());
			if(ext_images==null)ext_images=SCPlib.getImagesExtensions();
			if(ext_music==null)ext_music=SCPlib.getMusicExtensions();
			if(ext_videos==null)ext_videos=SCPlib.getVideoExtensions();
			return 0;
		}
		
		protected void onPreExecute()
		{
			ALIVE=true;
			vWaitView.setVisibility(View.VISIBLE);
		}
		
		/**
		 * items is replaced before the adapter is built and before updateInfo and runUpdateThreads
		 * run, since all three read it. The tools bar closes an open container, or is shown again
		 * if it is hidden.
		 */
		protected void onPostExecute(Integer result)
		{
			ALIVE=false;
			items=loaded;
			if(toolsBar!=null)
			{
				if(toolsBar.isConteinerShow())toolsBar.hideConteiner();
				else if(!toolsBar.isShowing())toolsBar.show();
			}
			// A new adapter is made for each load. setSelection then restores the position saved
			// by OperationExecutor.onPreExecute, or 0 after init.
			dvadapter = new DataViewAdapter(getApplicationContext());
			SCP_VIEWDUBLICATEITEMACTIVITY_LIST.setAdapter(dvadapter);
			SCP_VIEWDUBLICATEITEMACTIVITY_LIST.setSelection(TOP_VISIBLE_ITEM);
			vWaitView.setVisibility(View.INVISIBLE);
			updateInfo();
			runUpdateThreads();
		}
	}
	
	/**
	 * One-shot background task. Set the action with setCurrentAction and the target with setItem
	 * for single actions or setItemsList for the _LIST actions, then call execute. A null action,
	 * or a missing or empty target, does nothing in the background but still reloads the grid.
	 */
	private class OperationExecutor extends AsyncTask<Void, Void, Integer>
	{
		public static final String ACTION_REMOVE = "ACTION_REMOVE";
		public static final String ACTION_REMOVE_LIST = "ACTION_REMOVE_LIST";
		public static final String ACTION_ADDTOINCLUDES = "ACTION_ADDTOINCLUDES";
		public static final String ACTION_ADDTOINCLUDES_LIST = "ACTION_ADDTOINCLUDES_LIST";
		public static final String ACTION_ADDTOEXCEPTION = "ACTION_ADDTOEXCEPTION";
		public static final String ACTION_ADDTOEXCEPTION_LIST = "ACTION_ADDTOEXCEPTION_LIST";
		
		private String CURRENT_ACTION;
		private Dublicate ITEM;
		private ArrayList<Dublicate> ITEMS_LIST;
		
		public OperationExecutor()
		{
		}
		
		public void setCurrentAction(String action)
		{
			CURRENT_ACTION=action;
		}
		
		public void setItem(Dublicate _item)
		{
			ITEM=_item;
		}

		/**
		 * Copies the references into a new list, so later changes to the caller's list, such as
		 * clearing the selection in onPreExecute, do not reach the list this task works on.
		 */
		public void setItemsList(ArrayList<Dublicate> _list)
		{
			ITEMS_LIST=new ArrayList<Dublicate>();
			for(int i=0;i<_list.size();i++)
			{
				ITEMS_LIST.add(_list.get(i));
			}
		}
		
		/**
		 * Deletes both the copy row and the original row of one pair through the helper that
		 * DB_TYPE selects; any other DB_TYPE deletes nothing.
		 */
		public void removeItemFromDB(Dublicate _item)
		{
			switch(DB_TYPE)
			{
			case DB_TYPE_SC:
				DBUtil db_util = new DBUtil(getApplicationContext());
				db_util.removeItem("DUBLICATES_COPYES", "ID", _item.getDublicate());
				db_util.removeItem("DUBLICATES_ORIGINALS", "ID", _item.getOriginal());
				db_util.close();
				break;
			case DB_TYPE_MAINTRASH:
				SCWDBUtilDublicates db_util_d = new SCWDBUtilDublicates(getApplicationContext());
				db_util_d.removeItem("DUBLICATES_COPYES", "ID", _item.getDublicate());
				db_util_d.removeItem("DUBLICATES_ORIGINALS", "ID", _item.getOriginal());
				db_util_d.close();
				break;
			default:
				break;
			}
		}
		
		/**
		 * Runs the same two deletes for each pair, through one helper that is opened before the
		 * loop and closed after it.
		 */
		public void removeItemsListFromDB(ArrayList<Dublicate> _list)
		{
			switch(DB_TYPE)
			{
			case DB_TYPE_SC:
				DBUtil db_util = new DBUtil(getApplicationContext());
				for(int i=0;i<_list.size();i++)
				{
					Dublicate item = _list.get(i);
					GarviVanItemInfo orig = item.getOriginal();
					GarviVanItemInfo dub = item.getDublicate();
					db_util.removeItem("DUBLICATES_COPYES", "ID", dub);
					db_util.removeItem("DUBLICATES_ORIGINALS", "ID", orig);
				}
				db_util.close();
				break;
			case DB_TYPE_MAINTRASH:
				SCWDBUtilDublicates db_util_d = new SCWDBUtilDublicates(getApplicationContext());
				for(int i=0;i<_list.size();i++)
				{
					Dublicate item = _list.get(i);
					GarviVanItemInfo orig = item.getOriginal();
					GarviVanItemInfo dub = item.getDublicate();
					db_util_d.removeItem("DUBLICATES_COPYES", "ID", dub);
					db_util_d.removeItem("DUBLICATES_ORIGINALS", "ID", orig);
				}
				db_util_d.close();
				break;
			default:
				break;
			}
		}
		
		@Override
		protected Integer doInBackground(Void... params)
		{
			// Runs the action named by CURRENT_ACTION. Exception actions register each copy path
			// as a file exception and then delete the pairs, while include actions only add the
			// copy paths.
			if(CURRENT_ACTION!=null)
			{
				if(CURRENT_ACTION.equals(ACTION_REMOVE))
				{
					if(ITEM!=null)
					{
						removeItemFromDB(ITEM);
					}
				}
				else if(CURRENT_ACTION.equals(ACTION_REMOVE_LIST))
				{
					if(ITEMS_LIST!=null)
					{
						if(ITEMS_LIST.size()>0)
						{
							removeItemsListFromDB(ITEMS_LIST);
						}
					}
				}
				else if(CURRENT_ACTION.equals(ACTION_ADDTOINCLUDES))
				{
					if(ITEM!=null)
					{
						SCPlib.Includes.addInclude(getApplicationContext(), ITEM.getDublicate().getPath());
					}
				}
				else if(CURRENT_ACTION.equals(ACTION_ADDTOINCLUDES_LIST))
				{
					if(ITEMS_LIST!=null)
					{
						if(ITEMS_LIST.size()>0)
						{
							for(int i=0;i<ITEMS_LIST.size();i++)
							{
								SCPlib.Includes.addInclude(getApplicationContext(), ITEMS_LIST.get(i).getDublicate().getPath());
							}
						}
					}
				}
				else if(CURRENT_ACTION.equals(ACTION_ADDTOEXCEPTION))
				{
					if(ITEM!=null)
					{
						SCPlib.Exceptions.addException(getApplicationContext(), ITEM.getDublicate().getPath(), "file");
						removeItemFromDB(ITEM);
					}
				}
				else if(CURRENT_ACTION.equals(ACTION_ADDTOEXCEPTION_LIST))
				{
					if(ITEMS_LIST!=null)
					{
						if(ITEMS_LIST.size()>0)
						{
							for(int i=0;i<ITEMS_LIST.size();i++)
							{
								Dublicate item=ITEMS_LIST.get(i);
								SCPlib.Exceptions.addException(getApplicationContext(), item.getDublicate().getPath(), "file");
							}
							removeItemsListFromDB(ITEMS_LIST);
						}
					}
				}
			}
			return 0;
		}
		
		@Override
		protected void onPreExecute()
		{
			// The scroll position is saved first so the reload in onPostExecute can return to it.
			TOP_VISIBLE_ITEM=SCP_VIEWDUBLICATEITEMACTIVITY_LIST.getFirstVisiblePosition();
			vWaitView.setVisibility(View.VISIBLE);
			// Leaving selection mode here means the reloaded grid starts without checkboxes and
			// with an empty selection.
			if(SELECTION_MODE)
			{
				changeSelectionMode();
			}
		}
		
		@Override
		protected void onPostExecute(Integer result)
		{
			// Hides the wait view, shows a toast for the action, then always reloads so the grid
			// reflects the change.
			vWaitView.setVisibility(View.INVISIBLE);
			if(CURRENT_ACTION!=null)
			{
				if(CURRENT_ACTION.equals(ACTION_REMOVE))
				{
					Toast.makeText(getApplicationContext(),getString(R.string.str118),Toast.LENGTH_SHORT).show();
				}
				else if(CURRENT_ACTION.equals(ACTION_REMOVE_LIST))
				{
					Toast.makeText(getApplicationContext(),getString(R.string.str119),Toast.LENGTH_SHORT).show();
				}
				else if(CURRENT_ACTION.equals(ACTION_ADDTOINCLUDES))
				{
					Toast.makeText(getApplicationContext(),getString(R.string.str120),Toast.LENGTH_SHORT).show();
				}
				else if(CURRENT_ACTION.equals(ACTION_ADDTOINCLUDES_LIST))
				{
					Toast.makeText(getApplicationContext(),getString(R.string.str121),Toast.LENGTH_SHORT).show();
				}
				else if(CURRENT_ACTION.equals(ACTION_ADDTOEXCEPTION))
				{
					Toast.makeText(getApplicationContext(),getString(R.string.str122),Toast.LENGTH_SHORT).show();
				}
				else if(CURRENT_ACTION.equals(ACTION_ADDTOEXCEPTION_LIST))
				{
					Toast.makeText(getApplicationContext(),getString(R.string.str123),Toast.LENGTH_SHORT).show();
				}
			}
			refreshList = new RefreshList();
			refreshList.execute();
		}
	}
	
	

	/**
	 * Builds a popup titled with the copy's name that offers remove, add to includes and add to
	 * exceptions. Each choice asks for confirmation in a dialog whose icon is the row's bitmap, or
	 * a default file or folder icon, and then runs a single-item OperationExecutor on this pair.
	 */
	private void showItemOptions(View v,final int pos)
	{
		final Dublicate dub = items.get(pos);
		final GarviVanItemInfo sii_dub = dub.getDublicate();
		
		final VerticalQuickAction popup_window = new VerticalQuickAction(ActivityViewDublicateItem.this);
		popup_window.setTitle(sii_dub.getName());
		VerticalActionItem vai_remove = new VerticalActionItem();
		vai_remove.setIcon(getResources().getDrawable(R.drawable.popup_icon_remove));
		vai_remove.setText(getString(R.string.str093));
		vai_remove.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				popup_window.dismiss();
				SCPDialog.Builder dialog = new SCPDialog.Builder(ActivityViewDublicateItem.this);
				dialog.setTitle(sii_dub.getName());
				if(sii_dub.getIconBitmap()!=null)dialog.setIcon(sii_dub.getIconBitmap());
				else if(sii_dub.isFile())dialog.setIcon(R.drawable.icon_default_file);
				else dialog.setIcon(R.drawable.icon_default_folder);
				dialog.setMessage(getString(R.string.str096));
				dialog.setNegativeButton(R.string.str098, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.cancel();
					}
				});
				dialog.setPositiveButton(R.string.str097, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.cancel();
						OperationExecutor oe = new OperationExecutor();
						oe.setCurrentAction(OperationExecutor.ACTION_REMOVE);
						oe.setItem(dub);
						oe.execute();
					}
				});
				dialog.create().show();
			}
		});
		VerticalActionItem vai_addtoinc = new VerticalActionItem();
		vai_addtoinc.setIcon(getResources().getDrawable(R.drawable.popup_icon_addtoincludes));
		vai_addtoinc.setText(getString(R.string.str094));
		vai_addtoinc.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				popup_window.dismiss();
				SCPDialog.Builder dialog = new SCPDialog.Builder(ActivityViewDublicateItem.this);
				dialog.setTitle(sii_dub.getName());
				if(sii_dub.getIconBitmap()!=null)dialog.setIcon(sii_dub.getIconBitmap());
				else if(sii_dub.isFile())dialog.setIcon(R.drawable.icon_default_file);
				else dialog.setIcon(R.drawable.icon_default_folder);
				dialog.setMessage(getString(R.string.str099));
				dialog.setNegativeButton(R.string.str098, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.cancel();
					}
				});
				dialog.setPositiveButton(R.string.str097, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.cancel();
						OperationExecutor oe = new OperationExecutor();
						oe.setCurrentAction(OperationExecutor.ACTION_ADDTOINCLUDES);
						oe.setItem(dub);
						oe.execute();
					}
				});
				dialog.create().show();
			}
		});
		VerticalActionItem vai_addtoexc = new VerticalActionItem();
		vai_addtoexc.setIcon(getResources().getDrawable(R.drawable.popup_icon_addtoexceptions));
		vai_addtoexc.setText(getString(R.string.str095));
		vai_addtoexc.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
				popup_window.dismiss();
				SCPDialog.Builder dialog = new SCPDialog.Builder(ActivityViewDublicateItem.this);
				dialog.setTitle(sii_dub.getName());
				if(sii_dub.getIconBitmap()!=null)dialog.setIcon(sii_dub.getIconBitmap());
				else if(sii_dub.isFile())dialog.setIcon(R.drawable.icon_default_file);
				else dialog.setIcon(R.drawable.icon_default_folder);
				dialog.setMessage(getString(R.string.str100));
				dialog.setNegativeButton(R.string.str098, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.cancel();
					}
				});
				dialog.setPositiveButton(R.string.str097, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.cancel();
						OperationExecutor oe = new OperationExecutor();
						oe.setCurrentAction(OperationExecutor.ACTION_ADDTOEXCEPTION);
						oe.setItem(dub);
						oe.execute();
					}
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
	 * These membership tests use the extension lists that RefreshList loads, so they work only
	 * after that load has run.
	 */
	private boolean isImageFile(String ex)
	{
		return ext_images.contains(ex);
	}
	
	private boolean isMusicFile(String ex)
	{
		return ext_music.contains(ex);
	}
	
	private boolean isVideoFile(String ex)
	{
		return ext_videos.contains(ex);
	}
	
	/**
	 * Switches between the tools bar and the selection bar. Leaving clears every selected row, and
	 * both directions redraw the grid so checkboxes appear or vanish. It relies on dvadapter,
	 * which the first finished RefreshList creates.
	 */
	private void changeSelectionMode()
	{
		if(SELECTION_MODE)
		{
			SELECTION_MODE=false;
			selectionManager.removeAllItems();
			selectionManager.hide();
			toolsBar.show();
			dvadapter.notifyDataSetChanged();
		}
		else
		{
			SELECTION_MODE=true;
			selectionManager.show();
			toolsBar.hide();
			dvadapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Back first leaves selection mode, then closes an open tools-bar container, and only then
	 * closes the screen.
	 */
	public void onBackPressed()
	{
		if(SELECTION_MODE)
		{
			changeSelectionMode();
		}
		else
		{
			if(toolsBar.isConteinerShow())toolsBar.hideConteiner();
			else finish();
		}
	}
	
	/**
	 * Reads items directly on each call, so a new adapter is built after each load and
	 * notifyDataSetChanged is used after in-place changes. getItem returns the position itself
	 * rather than a row, and the click handlers index items instead.
	 */
	class DataViewAdapter extends BaseAdapter
	{
		class ViewHolder
		{
			ImageView checkbox;
			ImageView icon;
			TextView name;
			TextView path;
			TextView date;
			TextView size;
			TextView size_text;
			TextView orig_name;
			TextView orig_path;
			TextView orig_date;
			TextView orig_size;
			TextView orig_size_text;
			View orig_background;
			ImageView orig_icon;
		}
		
		public DataViewAdapter(Context context)
		{
		}
		
		public int getCount() 
		{
			return items.size();
		}

		public Object getItem(int position) 
		{
			return position;
		}

		public long getItemId(int position)
		{
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			// A recycled view keeps its holder in the tag, so the child lookups run only when a
			// row view is first inflated.
			if(convertView==null)
			{
				holder=new ViewHolder();
				convertView = inflater.inflate(R.layout.activity_viewdublicateitem_item, null);
				holder.checkbox = (ImageView) convertView.findViewById(R.id.AVDII_checkbox);
				holder.icon = (ImageView)convertView.findViewById(R.id.AVDII_icon);
				holder.name = (TextView)convertView.findViewById(R.id.AVDII_name);
				holder.path = (TextView)convertView.findViewById(R.id.AVDII_path);
				holder.date = (TextView)convertView.findViewById(R.id.AVDII_date);
				holder.size = (TextView)convertView.findViewById(R.id.AVDII_size);
				holder.size_text = (TextView)convertView.findViewById(R.id.AVDII_size_text);
				holder.orig_name = (TextView)convertView.findViewById(R.id.AVDII_name_orig);
				holder.orig_path = (TextView)convertView.findViewById(R.id.AVDII_path_orig);
				holder.orig_date = (TextView)convertView.findViewById(R.id.AVDII_date_orig);
				holder.orig_size = (TextView)convertView.findViewById(R.id.AVDII_size_orig);
				holder.orig_size_text = (TextView)convertView.findViewById(R.id.AVDII_size_text_orig);
				convertView.setTag(holder);
			}
			else
			{
				holder=(ViewHolder)convertView.getTag();
			}
			// Each row shows the copy on one side and its original on the other. Both dates use
			// hour:minute followed by day.month.year, and both sizes are split into a number and a
			// unit as in the totals panel.
			GarviVanItemInfo sii_dub = items.get(position).getDublicate();
			Bitmap item_icon = sii_dub.getIconBitmap();
			String item_name = sii_dub.getName();
			String item_path = sii_dub.getPath();
			long item_size = sii_dub.getSize();
			long item_datemod = sii_dub.getLastModifiedDate();
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm  dd.MM.yyyy");
			String str_date=sdf.format(new Date(item_datemod));
			String str_size=SCPlib.getSizeString(item_size);
			if(str_size==null)str_size="0 b";
			String[] str_size_array = str_size.split(" ");
			
			GarviVanItemInfo sii_orig = items.get(position).getOriginal();
			String item_name_orig = sii_orig.getName();
			String item_path_orig = sii_orig.getPath();
			long item_size_orig = sii_orig.getSize();
			long item_datemod_orig = sii_orig.getLastModifiedDate();
			String str_date_orig=sdf.format(new Date(item_datemod_orig));
			String str_size_orig=SCPlib.getSizeString(item_size_orig);
			if(str_size_orig==null)str_size_orig="0 b";
			String[] str_size_array_orig = str_size_orig.split(" ");
			
			// A row with no bitmap yet shows the default file icon until an icon thread fills one
			// in.
			if(item_icon!=null)holder.icon.setImageBitmap(item_icon);
	    	else holder.icon.setImageDrawable(getResources().getDrawable(R.drawable.icon_default_file));
			// A null name, path or date leaves the earlier text of a recycled view in place.
			if(item_name!=null)holder.name.setText(item_name);
			if(item_path!=null)holder.path.setText(item_path);
			if(str_date!=null)holder.date.setText(str_date);
			holder.size.setText(str_size_array[0]);
			holder.size_text.setText(str_size_array[1]);
			if(item_name_orig!=null)holder.orig_name.setText(item_name_orig);
			if(item_path_orig!=null)holder.orig_path.setText(item_path_orig);
			if(str_date_orig!=null)holder.orig_date.setText(str_date_orig);
			holder.orig_size.setText(str_size_array_orig[0]);
			holder.orig_size_text.setText(str_size_array_orig[1]);
			// Rows alternate backgrounds: position 0 gets the second drawable, 1 the first, 2 the
			// second again.
			if((position%2)<1)
			{
				convertView.setBackgroundDrawable(getResources().getDrawable(R.drawable.viewsimpleitem_item_background_second));
			}
			else
			{
				convertView.setBackgroundDrawable(getResources().getDrawable(R.drawable.viewsimpleitem_item_background_first));
			}
			// The checkbox is visible only in selection mode, and its state comes from asking the
			// selection manager about this row's copy info.
			if(SELECTION_MODE)
			{
				holder.checkbox.setVisibility(ImageView.VISIBLE);
				if(selectionManager!=null && selectionManager.isItemContains(sii_dub))
				{
					holder.checkbox.setImageDrawable(getResources().getDrawable(R.drawable.viewsimpleitem_item_checkbox_selected));
				}
				else
				{
					holder.checkbox.setImageDrawable(getResources().getDrawable(R.drawable.viewsimpleitem_item_checkbox_unselected));
				}
			}
			else
			{
				holder.checkbox.setVisibility(ImageView.GONE);
			}
			return convertView;
		}	
	}
}
