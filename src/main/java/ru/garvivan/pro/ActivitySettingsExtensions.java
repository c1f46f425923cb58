/*
 * Shows the stored list of file extensions in a grid, lets the user add, edit or remove entries,
 * and attaches an icon to each entry where one is known. onCreate finds the views and calls init,
 * which builds the toolbar, wires the listeners and starts a RefreshList task. That task reads the
 * icon map and the extension list off the UI thread, then replaces the static items list, installs
 * a new adapter, scrolls to TOP_VISIBLE_ITEM and calls runUpdateThreads to fill in icons. Every
 * edit first writes items back to storage through rewriteItems and then starts a new RefreshList,
 * so the grid is always rebuilt from what was stored.
 */
package ru.garvivan.pro;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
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

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

import ru.garvivan.pro.lib.SCPDialog;
import ru.garvivan.pro.lib.SCPlib;
import ru.garvivan.pro.lib.ToolsBar;
import ru.garvivan.pro.lib.ToolsBarItem;
import ru.garvivan.pro.lib.VerticalActionItem;
import ru.garvivan.pro.lib.VerticalQuickAction;

public class ActivitySettingsExtensions extends Activity {
	
	// variables
	private boolean IN_PROGRESS_NOW;
	/**
	 * Grid position to scroll to when the next refresh finishes: 0 after init, the first visible
	 * position after an edit or removal, and the new last index after an add.
	 */
	private int TOP_VISIBLE_ITEM;
	/**
	 * The most recent reload task; init and the refresh button check its ALIVE flag so that a
	 * second reload is not started while this one runs.
	 */
	private RefreshList refreshList;
	@SuppressWarnings("unused")
	private Thread thUIUpdater;
	/**
	 * Static and shared by the adapter, the icon threads and the dialogs; RefreshList replaces it
	 * as a whole each time it finishes.
	 */
	private static ArrayList<ExtensionsItem> items;
	private DataViewAdapter dvadapter;
	private static LayoutInflater inflater;
	private static Handler handler;
	/**
	 * Icons keyed by lower-case extension, loaded once in the background and reused while the map
	 * is non-empty.
	 */
	private static Map<String, Bitmap> extensions_icons;
	private ToolsBar toolsBar;
	
	GridView SCP_SETTINGSEXTENSIONSACTIVITY_LIST;
	View SCP_SETTINGSEXTENSIONSACTIVITY_OPTIONS_BTN_CANCEL;
	
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settingsextensions);
        
        // initialize variables
        inflater = getLayoutInflater();
        // Created on the UI thread, so runnables posted to it from the icon threads run on the UI
        // thread.
        handler = new Handler();
        
        SCP_SETTINGSEXTENSIONSACTIVITY_OPTIONS_BTN_CANCEL = findViewById(R.id.ASE_options_btn_cancel);
        SCP_SETTINGSEXTENSIONSACTIVITY_LIST = (GridView)findViewById(R.id.ASE_list);
        
        // Must come after the findViewById calls, because init attaches listeners to those views.
        init();
    }
    
    private void init() {
    	
    	// The toolbar and its two buttons are built only once per activity instance.
    	if (toolsBar == null) {
    		// Create ToolsBar
            toolsBar = new ToolsBar(this);
            // create toolsbar items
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
    	
    	SCP_SETTINGSEXTENSIONSACTIVITY_OPTIONS_BTN_CANCEL.setOnClickListener(listenerCancel);
    	
        SCP_SETTINGSEXTENSIONSACTIVITY_LIST.setOnScrollListener(scrolllistenerUIUpdater);
        SCP_SETTINGSEXTENSIONSACTIVITY_LIST.setSelector(R.drawable.viewsimpleitem_list_selector);
        SCP_SETTINGSEXTENSIONSACTIVITY_LIST.setOnItemClickListener(listenerItemClick);
        
    	// AsyncTask
        if (refreshList != null && refreshList.ALIVE) {
        	// A reload marked ALIVE is still running, so only a toast is shown instead of starting
        	// another one.
        	Toast.makeText(getApplicationContext(), "Refresh Task already run", Toast.LENGTH_SHORT).show();
        } else {
			refreshList = new RefreshList();
			refreshList.execute();
        }
    }    
    
    // functions
    private void rewriteItems() {
    	// Copies the extensions in list order and stores them, so the next RefreshList reads back
    	// exactly what items now holds.
    	ArrayList<String> tmp = new ArrayList<String>();
		for (int i = 0; i < items.size(); i++) {
			tmp.add(items.get(i).getExtension());
		}
		SCPlib.FilesByExtensions.setListOfNamesExtensions(getApplicationContext(), tmp);
    }
    
    /**
     * Posting to the grid defers reading the visible positions until the grid has laid out its
     * children.
     */
    private void runUpdateThreads() {
    	// load icons for the visible items, one thread per item
    	SCP_SETTINGSEXTENSIONSACTIVITY_LIST.post(new Runnable() {
		    public void run() {
		    	int first = SCP_SETTINGSEXTENSIONSACTIVITY_LIST.getFirstVisiblePosition();
		    	int last = SCP_SETTINGSEXTENSIONSACTIVITY_LIST.getLastVisiblePosition();
		    	// -1 means no children are laid out yet; the fallback covers at most the first six
		    	// items, e.g. 3 items give last 2 and 10 items give last 5, while 0 items give -1
		    	// so the loop does not run.
		    	if (last == -1)
		    		last = (items.size() <= 5 ? items.size()-1 : 5);
		    	for (int i = first; i < last + 1; i++) {
		    		final int itemIndex = i;
					// One thread per visible index; each thread touches only the item at its own
					// index.
					thUIUpdater = new Thread(new Runnable() {
						public void run() {
							boolean NEED_TO_UPDATE = false;
							ExtensionsItem ei = items.get(itemIndex);
							// Only items still without an icon are looked up. The key is
							// lower-cased, so "JPG" and "jpg" get the same icon; an extension with
							// no entry keeps a null icon and the adapter shows the default.
							if (ei.getIcon() == null) {
								String ext = ei.getExtension();
								if (ext != null && extensions_icons.containsKey(ext.toLowerCase(Locale.getDefault()))) {
									ei.setIcon(extensions_icons.get(ext.toLowerCase(Locale.getDefault())));
									NEED_TO_UPDATE = true;
								}
							}
							// The adapter is notified only when an icon was actually set, and
							// through the handler, because notifyDataSetChanged must run on the UI
							// thread.
							if (NEED_TO_UPDATE) {
								items.set(itemIndex, ei);
								handler.post(new Runnable() {
									public void run() {dvadapter.notifyDataSetChanged();}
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
     * Opens a popup titled with the tapped extension, offering remove and edit; both act on the
     * position captured when the popup opened.
     */
    private void showItemOptions(final View v, final int pos) {
    	final int position = pos;
    	final ExtensionsItem ei = items.get(pos);
		final VerticalQuickAction popup_window = new VerticalQuickAction(this);
		popup_window.setTitle(ei.getExtension());
		VerticalActionItem vai_remove = new VerticalActionItem();
		vai_remove.setIcon(getResources().getDrawable(R.drawable.popup_icon_remove));
		vai_remove.setText(getString(R.string.str093));
		vai_remove.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				popup_window.dismiss();
				final SCPDialog.Builder dialog = new SCPDialog.Builder(ActivitySettingsExtensions.this);
                dialog.setTitle(ei.getExtension());
                dialog.setIcon(getResources().getDrawable(R.drawable.icon_default_file));
                dialog.setMessage(getString(R.string.str096));
                dialog.setNegativeButton(R.string.str098, new DialogInterface.OnClickListener() { 
                    public void onClick(DialogInterface dlg, int id) {
                        dlg.dismiss(); 
                    }
                });
                dialog.setPositiveButton(R.string.str097, new DialogInterface.OnClickListener() { 
                    public void onClick(DialogInterface dlg, int id) {
                    	dlg.dismiss();
                		// Removes the entry, stores the shorter list and reloads while keeping the
                		// current scroll position.
                		items.remove(position);
                		rewriteItems();
                		TOP_VISIBLE_ITEM = SCP_SETTINGSEXTENSIONSACTIVITY_LIST.getFirstVisiblePosition();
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
			public void onClick(View v) {
				popup_window.dismiss();
				final SCPDialog.Builder dialog = new SCPDialog.Builder(ActivitySettingsExtensions.this);
	            dialog.setTitle(getString(R.string.str176));
	            dialog.setMessage(R.string.str181);
	            // Pre-filled with the current extension so the user edits it in place.
	            EditText input_ext = new EditText(ActivitySettingsExtensions.this);
	            input_ext.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
	            input_ext.setText(ei.getExtension());
	            input_ext.setBackgroundDrawable(getResources().getDrawable(R.drawable.dialog_inputtext_background));
	            input_ext.setTextColor(0xFF737E94);
	            dialog.addCustomView(input_ext);
	                        
	            dialog.setNegativeButton(R.string.str077, new DialogInterface.OnClickListener() { 
	                public void onClick(DialogInterface dlg, int id) {
		            	dlg.dismiss(); 
	                }
	            });
	            dialog.setPositiveButton(R.string.str176, new DialogInterface.OnClickListener() { 
	                public void onClick(DialogInterface dlg, int id) {
		            	dlg.dismiss(); 
		            	String ext = input_ext.getText().toString();
		            	// Empty input is ignored. A new item with no icon replaces the old one, so
		            	// the icon lookup runs again for the new text.
		            	if (ext != null && ext.length() > 0) {
		            		ExtensionsItem ei = new ExtensionsItem(ext);
		                	items.set(position, ei);
		                	rewriteItems();
		                	TOP_VISIBLE_ITEM = SCP_SETTINGSEXTENSIONSACTIVITY_LIST.getFirstVisiblePosition();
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
    
    // listeners
    private OnScrollListener scrolllistenerUIUpdater = new OnScrollListener() {
    	public void onScrollStateChanged(AbsListView view, int scrollState) {
    		// Icons are filled in only when scrolling stops and no reload is running, because a
    		// reload replaces items.
    		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && !IN_PROGRESS_NOW) {
            	runUpdateThreads();
            }
        }
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
    };
    
    private OnItemClickListener listenerItemClick = new OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
			showItemOptions(view, pos);
		}
    };
	 
    /**
     * Closes the screen without further action.
     */
    private OnClickListener listenerCancel = new OnClickListener() { public void onClick(View v) {finish();} };
    
    private OnClickListener listenerButtonRefresh = new OnClickListener() {
    	public void onClick(View v) {
    		// RefreshItems
        	if (refreshList != null && refreshList.ALIVE) {
        		Toast.makeText(getApplicationContext(), "Refresh Task already run", Toast.LENGTH_SHORT).show();
        	} else {
        		refreshList = new RefreshList();
    			refreshList.execute();
        	}
        }
    };
    
    private OnClickListener listenerButtonAdd = new OnClickListener() {
    	public void onClick(View v) {
    		// Closes the toolbar's sub-menu before the dialog appears.
    		toolsBar.hideConteiner();
	    	final SCPDialog.Builder dialog = new SCPDialog.Builder(ActivitySettingsExtensions.this);
            dialog.setTitle(R.string.str179);
            dialog.setMessage(R.string.str180);
            final EditText input_ext = new EditText(ActivitySettingsExtensions.this);
            input_ext.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
            // Default text shown in the input field.
            input_ext.setText("xxx");
            input_ext.setBackgroundDrawable(getResources().getDrawable(R.drawable.dialog_inputtext_background));
            input_ext.setTextColor(0xFF737E94);
            dialog.addCustomView(input_ext);
                        
            dialog.setNegativeButton(R.string.str077, new DialogInterface.OnClickListener() { 
                public void onClick(DialogInterface dlg, int id) {
	            	dlg.cancel(); 
                }
            });
            dialog.setPositiveButton(R.string.str174, new DialogInterface.OnClickListener() { 
                public void onClick(DialogInterface dlg, int id) {
	            	// The field is read after cancel; its text is still available once the dialog
	            	// is closed.
	            	dlg.cancel(); 
	            	String ext = input_ext.getText().toString();
	            	if (ext != null && ext.length() > 0) {
	            		ExtensionsItem ei = new ExtensionsItem(ext);
	                	items.add(ei);
	                	rewriteItems();
	                	// Scrolls to the new entry, e.g. 4 items become 5 after the add, so the
	                	// grid selects position 4.
	                	TOP_VISIBLE_ITEM = items.size()-1;
	                	refreshList = new RefreshList();
						refreshList.execute();           
	            	}
                }
            });
            
            dialog.create().show();
    	}
    };
    
	@Override
	public void onBackPressed() {
		// Back first closes an open toolbar sub-menu and only finishes the activity when no
		// sub-menu is showing.
		if (toolsBar.isConteinerShow()) {
			toolsBar.hideConteiner();
		} else {
			finish();
		}
	}
    
    // classes
    public class ExtensionsItem {
    	/**
    	 * The extension text as typed or as stored, without normalising its case.
    	 */
    	private String EXTENSION;
    	/**
    	 * Null until an icon thread finds a matching entry in extensions_icons.
    	 */
    	private Bitmap ICON = null;
    	
    	public ExtensionsItem(String ext) {
    		this.EXTENSION = ext;
    	}
    	
    	public void setExtension(String value) {EXTENSION = value;}
    	
    	public String getExtension() {return EXTENSION;}
    	
    	public void setIcon(Bitmap value) {ICON = value;}
    	
    	public Bitmap getIcon() {return ICON;}
    }
    
    class DataViewAdapter extends BaseAdapter {
    	class ViewHolder {
    		ImageView icon;
    		TextView name;
    	}
    	
    	// constructor	
		public DataViewAdapter(Context context) {
		}
    	
		public int getCount() {return items.size();}
		/**
		 * Returns the position rather than the item; getView reads items directly.
		 */
		public Object getItem(int position) {return position;}
		public long getItemId(int position) {return position;}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Builds a row and its holder once, then reuses them through the view tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.activity_settingsextensions_item, null);
				holder.icon = (ImageView)convertView.findViewById(R.id.ASEI_icon);
				holder.name = (TextView)convertView.findViewById(R.id.ASEI_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			
			ExtensionsItem ei = items.get(position);
			String extension = ei.getExtension();
			Bitmap icon = ei.getIcon();
			if (icon != null) {
				holder.icon.setImageBitmap(icon);
			} else {
				holder.icon.setImageResource(R.drawable.icon_default_file);
			}
			holder.name.setText(extension);
			// Even positions (0, 2, 4) get the "second" background and odd ones the "first",
			// giving alternating rows.
			if (position % 2 < 1) {
				convertView.setBackgroundDrawable(getResources().getDrawable(R.drawable.viewsimpleitem_item_background_second));
			} else {
				convertView.setBackgroundDrawable(getResources().getDrawable(R.drawable.viewsimpleitem_item_background_first));
			}
			return convertView;
        }
	}
    
    protected class RefreshList extends AsyncTask<Void, Void, Integer> {
    	/**
    	 * True from onPreExecute until onPostExecute; checked before starting another reload.
    	 */
    	public boolean ALIVE;
    	/**
    	 * Built in the background and swapped in on the UI thread, so the adapter never reads a
    	 * half-filled list.
    	 */
    	private ArrayList<ExtensionsItem> loaded;
    	
    	protected void onPreExecute() {
    		ALIVE = true;
    		IN_PROGRESS_NOW = true;
    		loaded = new ArrayList<ExtensionsItem>();
    	}
    	
    	protected Integer doInBackground(Void... params) {
    		// Because the map is static, icons are read once per process unless the earlier result
    		// was null or empty.
    		if (extensions_icons == null || extensions_icons.size() == 0) {
    			extensions_icons = SCPlib.getExtensionsIcons(getApplicationContext());
    		}
    		ArrayList<String> extensions = SCPlib.FilesByExtensions.getListOfNamesExtensions(getApplicationContext());
    		// A null stored list leaves loaded empty, so the grid shows no rows.
    		if (extensions != null) {
    			for (int i = 0; i < extensions.size(); i++) {
    				ExtensionsItem ei = new ExtensionsItem(extensions.get(i));
    				loaded.add(ei);
    			}
    		}
			return 0;
		}
    
    	protected void onPostExecute(Integer result) {
    		ALIVE = false;
    		IN_PROGRESS_NOW = false;
    		// The fresh items carry no icons; runUpdateThreads below fills them in.
    		items = loaded;
    		// Closes an open sub-menu; otherwise the toolbar is shown if it is hidden.
    		if (toolsBar != null) {
				if (toolsBar.isConteinerShow()) {
	        		toolsBar.hideConteiner();// If need to hide sub-menu
	        	} else if (!toolsBar.isShowing()) {
	        		toolsBar.show();
	        	}
			}
    		// A new adapter on every refresh, followed by setSelection, restores the position
    		// chosen before the reload.
    		dvadapter = new DataViewAdapter(getApplicationContext());
    		SCP_SETTINGSEXTENSIONSACTIVITY_LIST.setAdapter(dvadapter);
    		SCP_SETTINGSEXTENSIONSACTIVITY_LIST.setSelection(TOP_VISIBLE_ITEM);
    		
    		// Fills in icons for the rows now on screen, because every item in the new list starts
    		// without one.
    		runUpdateThreads();
    	}
    }
}
