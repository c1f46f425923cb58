/*
 * Keeps a selection of entries of seven kinds (GarviVanItemInfo, FolderByName, Dublicate,
 * UserIncludeItem, BackupInfo, RecycleItemInfo, AppDataItem) and drives a bar that shows how many
 * are selected and a panel of action buttons. Each addItem or removeItem overload changes one
 * typed list plus the shared list of lower-cased keys, then rewrites the count label from the size
 * of that key list. A constructor finds the bar, its toggle button, the button container and the
 * count label once by id. firstInit then chains the four animations through listeners, so opening
 * or closing the container hides the bar first and shows it again when done.
 */
package ru.garvivan.pro.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import ru.garvivan.pro.R;

public class SelectionManager {
	
	public static final String FLAG_VIEWSIMPLEITEM = "FLAG_VIEWSIMPLEITEM";
	public static final String FLAG_VIEWGROUPEDITEM = "FLAG_VIEWGROUPEDITEM";
	public static final String FLAG_VIEWDUBLICATEITEM = "FLAG_VIEWDUBLICATEITEM";
	public static final String FLAG_VIEWUSERINCLUDESITEMS = "FLAG_VIEWUSERINCLUDESITEMS";
	public static final String FLAG_VIEWBADITEMS = "FLAG_VIEWBADITEMS";
	public static final String FLAG_VIEWBACKUP = "FLAG_VIEWBACKUP";		
	public static final String FLAG_BACKUPSINFO = "FLAG_BACKUPSINFO";
	public static final String FLAG_RECYCLEINFO = "FLAG_RECYCLEINFO";
	public static final String FLAG_VIEWAPPDATAITEM = "FLAG_VIEWAPPDATAITEM";
	
	private LayoutInflater inflater;

	private View SELECTIONMANAGER;
	private View SELECTIONMANAGER_BTN;
	private LinearLayout SELECTIONMANAGER_CONTEINER;
	private TextView SELECTIONMANAGER_COUNT;
	
	/**
	 * A null animation turns the matching show or hide call into a no-op, because each use is
	 * guarded; show() still sets the bar VISIBLE without one.
	 */
	private Animation ANIM_SELECTIONMANAGER_SHOW;
	private Animation ANIM_SELECTIONMANAGER_HIDE;
	private Animation ANIM_SELECTIONMANAGER_CONTEINER_SHOW;
	private Animation ANIM_SELECTIONMANAGER_CONTEINER_HIDE;
	
	/**
	 * One list per entry kind; each added entry also puts its key into selected_items_paths, so
	 * the count shown is the total across all kinds.
	 */
	private ArrayList<GarviVanItemInfo> selected_items;
	private ArrayList<FolderByName> selected_groups;
	private ArrayList<Dublicate> selected_dublicates;
	private ArrayList<UserIncludeItem> selected_includes;
	private ArrayList<BackupInfo> selected_backups;
	private ArrayList<RecycleItemInfo> selected_recycleitems;
	private ArrayList<AppDataItem> selected_applications;
	// lower-cased keys (paths or package names) of all selected entries, used for lookups
	private ArrayList<String> selected_items_paths;
	
	
	/**
	 * Finds the views inside the activity's layout; animations are loaded with the application
	 * context, so they do not hold the activity.
	 */
	public SelectionManager( Activity activity ) {
		inflater = (LayoutInflater) activity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		SELECTIONMANAGER = activity.findViewById( R.id.selman );
		SELECTIONMANAGER_BTN = activity.findViewById( R.id.selman_btn );
		SELECTIONMANAGER_CONTEINER = (LinearLayout) activity.findViewById( R.id.selman_conteiner );
		SELECTIONMANAGER_COUNT = (TextView) activity.findViewById( R.id.selman_count );
		
		ANIM_SELECTIONMANAGER_SHOW = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.selman_show);		
		ANIM_SELECTIONMANAGER_HIDE = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.selman_hide);		
		ANIM_SELECTIONMANAGER_CONTEINER_SHOW = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.selman_conteiner_show);
		ANIM_SELECTIONMANAGER_CONTEINER_HIDE = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.selman_conteiner_hide);
		
		firstInit();
	}
	
	
	/**
	 * Same setup as the Activity constructor, but views are looked up under the given root view
	 * instead, for layouts that are not the activity's own content.
	 */
	public SelectionManager( Context context, View view ) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		SELECTIONMANAGER = view.findViewById( R.id.selman );
		SELECTIONMANAGER_BTN = view.findViewById( R.id.selman_btn );
		SELECTIONMANAGER_CONTEINER = (LinearLayout) view.findViewById( R.id.selman_conteiner );
		SELECTIONMANAGER_COUNT = (TextView) view.findViewById( R.id.selman_count );
		
		ANIM_SELECTIONMANAGER_SHOW = AnimationUtils.loadAnimation(context.getApplicationContext(), R.anim.selman_show);		
		ANIM_SELECTIONMANAGER_HIDE = AnimationUtils.loadAnimation(context.getApplicationContext(), R.anim.selman_hide);		
		ANIM_SELECTIONMANAGER_CONTEINER_SHOW = AnimationUtils.loadAnimation(context.getApplicationContext(), R.anim.selman_conteiner_show);
		ANIM_SELECTIONMANAGER_CONTEINER_HIDE = AnimationUtils.loadAnimation(context.getApplicationContext(), R.anim.selman_conteiner_hide);
		
		firstInit();
	}
	
	
	/**
	 * clearItems only empties the container view, so it can run before the lists below exist; the
	 * listeners must be attached before any show or hide call for the chaining to work.
	 */
	private void firstInit() {
		clearItems();
		selected_items = new ArrayList<GarviVanItemInfo>();
		selected_groups = new ArrayList<FolderByName>();
		selected_dublicates = new ArrayList<Dublicate>();
		selected_includes = new ArrayList<UserIncludeItem>();
		selected_items_paths = new ArrayList<String>();
		selected_backups = new ArrayList<BackupInfo>();
		selected_recycleitems = new ArrayList<RecycleItemInfo>();
		selected_applications = new ArrayList<AppDataItem>();
	
		// The bar only becomes INVISIBLE here, when the hide animation ends, so isShowing() keeps
		// returning true while it plays; the container is also collapsed to GONE.
		if ( ANIM_SELECTIONMANAGER_HIDE != null ) {
			ANIM_SELECTIONMANAGER_HIDE.setAnimationListener( new Animation.AnimationListener() {  
				@Override
				public void onAnimationStart(Animation animation) { 
				}  
				@Override
				public void onAnimationRepeat(Animation animation) {
				}  
				@Override
				public void onAnimationEnd(Animation animation) {  
					SELECTIONMANAGER.setVisibility( View.INVISIBLE );
					SELECTIONMANAGER_CONTEINER.setVisibility(View.GONE);
				} 
			});
		}
		
		// Opening the container first starts the bar's hide animation, then at the end shows the
		// bar again and makes the container VISIBLE, after the GONE set by the hide listener.
		if ( ANIM_SELECTIONMANAGER_CONTEINER_SHOW != null ) {
			ANIM_SELECTIONMANAGER_CONTEINER_SHOW.setAnimationListener( new Animation.AnimationListener() {  
				@Override
				public void onAnimationStart(Animation animation) {
					hide();
				}  
				@Override
				public void onAnimationRepeat(Animation animation) {
				} 
				@Override
				public void onAnimationEnd(Animation animation) { 
					show();
					SELECTIONMANAGER_CONTEINER.setVisibility( View.VISIBLE );
				} 
			});
		}
		
		// Closing mirrors opening: the bar is hidden at the start, and at the end the container is
		// collapsed before the bar is shown again.
		if ( ANIM_SELECTIONMANAGER_CONTEINER_HIDE != null ) {
			ANIM_SELECTIONMANAGER_CONTEINER_HIDE.setAnimationListener( new Animation.AnimationListener() {  
				@Override
				public void onAnimationStart(Animation animation) {
					hide();
				}  
				@Override
				public void onAnimationRepeat(Animation animation) {
				} 
				@Override
				public void onAnimationEnd(Animation animation) { 
					SELECTIONMANAGER_CONTEINER.setVisibility( View.GONE );
					show();
				} 
			});
		}
		
		// The bar starts invisible and the count label starts at "0", since every list is empty at
		// this point.
		SELECTIONMANAGER.setVisibility( View.INVISIBLE );
		SELECTIONMANAGER_BTN.setDrawingCacheEnabled( true );
		SELECTIONMANAGER_CONTEINER.setDrawingCacheEnabled( true );
		SELECTIONMANAGER_BTN.setOnClickListener( listenerBtn );
		
		updateCount();
	}
	
	/**
	 * Reads the view's visibility, not an animation state, so it is true from show() onward until
	 * a hide animation has finished.
	 */
	public boolean isShowing() {
		return SELECTIONMANAGER.getVisibility() == View.VISIBLE;
	}
	
	public void show() {
		// The animation is started before the visibility change, and the view is made VISIBLE
		// right away whether or not an animation exists.
		if ( ANIM_SELECTIONMANAGER_SHOW != null ) SELECTIONMANAGER.startAnimation( ANIM_SELECTIONMANAGER_SHOW );
		SELECTIONMANAGER.setVisibility( View.VISIBLE );
	}
	
	public void hide() {
		// Visibility is left to the hide listener; with no hide animation this call changes
		// nothing.
		if ( ANIM_SELECTIONMANAGER_HIDE != null ) SELECTIONMANAGER.startAnimation( ANIM_SELECTIONMANAGER_HIDE );
	}
	
	/**
	 * The toggle button uses this to pick between showConteiner and hideConteiner.
	 */
	public boolean isConteinerShow() {
		return SELECTIONMANAGER_CONTEINER.getVisibility() == View.VISIBLE;
	}
	
	public void showConteiner() {
		if ( ANIM_SELECTIONMANAGER_CONTEINER_SHOW != null ) SELECTIONMANAGER_CONTEINER.startAnimation( ANIM_SELECTIONMANAGER_CONTEINER_SHOW );
	}
	
	public void hideConteiner() {
		if ( ANIM_SELECTIONMANAGER_CONTEINER_HIDE != null ) SELECTIONMANAGER_CONTEINER.startAnimation( ANIM_SELECTIONMANAGER_CONTEINER_HIDE );
	}
	
	/**
	 * Inflates one selman_item view per call and appends it to the container, so buttons appear in
	 * the order they are added.
	 */
	public void addBarItem( SelectionManagerBarItem _item ) {
		Drawable icon = _item.getIcon();
		OnClickListener listener = _item.getOnClickListener();
		// Without a listener of its own, tapping the icon just closes the container.
		if ( listener == null ) listener = new OnClickListener() {
			public void onClick(View v) {
				hideConteiner();
			}
		};
		
		View container = inflater.inflate(R.layout.selman_item, null );
		ImageView img = (ImageView) container.findViewById( R.id.SMI_icon );
		// A null icon keeps whatever drawable the selman_item layout defines.
		if ( icon != null ) img.setImageDrawable( icon );
		img.setOnClickListener( listener );
		// A text value of 0, the default of SelectionManagerBarItem, means no text is set and the
		// layout's own text stays.
		if ( _item.getText() != 0 ) ((TextView) container.findViewById( R.id.SMI_text )).setText( _item.getText() );
		
		if ( container != null )
			SELECTIONMANAGER_CONTEINER.addView( container );
		
	}
	
	/**
	 * Removes only the action buttons; the selected entries and the count are untouched.
	 */
	public void clearItems() {
		SELECTIONMANAGER_CONTEINER.removeAllViews();
	}
	
	/**
	 * Duplicates are rejected by key across all kinds, compared in lower case under the default
	 * locale: after adding an entry with path "/Sd/A.txt", one with "/sd/a.TXT" is not added. The
	 * count is refreshed in either case.
	 */
	public void addItem( GarviVanItemInfo _item ) {
		if ( !isItemContains( _item ) ) {
			selected_items.add( _item );
			selected_items_paths.add( _item.getPath().toLowerCase(Locale.getDefault()) );
		}
		updateCount();
	}
	
	public void addItem( FolderByName _item ) {
		if ( !isItemContains( _item ) ) {
			selected_groups.add( _item );
			// A FolderByName is keyed by the path of its folder.
			selected_items_paths.add( _item.getFolder().getPath().toLowerCase(Locale.getDefault()) );
		}
		updateCount();
	}
	
	public void addItem( Dublicate _item ) {
		if ( !isItemContains( _item ) ) {
			selected_dublicates.add( _item );
			// A Dublicate is keyed by the path returned from getDublicate().
			selected_items_paths.add( _item.getDublicate().getPath().toLowerCase(Locale.getDefault()) );
		}
		updateCount();
	}
	
	public void addItem( UserIncludeItem _item ) {
		if ( !isItemContains( _item ) ) {
			selected_includes.add( _item );
			// A UserIncludeItem is keyed by the path of its wrapped item.
			selected_items_paths.add( _item.getItem().getPath().toLowerCase(Locale.getDefault()) );
		}
		updateCount();
	}
	
	public void addItem( BackupInfo _item ) {
		if ( !isItemContains( _item ) ) {
			selected_backups.add( _item );
			selected_items_paths.add( _item.getPath().toLowerCase(Locale.getDefault()) );
		}
		updateCount();
	} 
	
	public void addItem( RecycleItemInfo _item ) {
		if ( !isItemContains( _item ) ) {
			selected_recycleitems.add( _item );
			selected_items_paths.add( _item.getPath().toLowerCase(Locale.getDefault()) );
		}
		updateCount();
	} 
	
	public void addItem( AppDataItem _item ) {
		if ( !isItemContains( _item ) ) {
			selected_applications.add( _item );
			// Applications are keyed by package name instead of by a path, in the same shared key
			// list.
			selected_items_paths.add( _item.getPackage().toLowerCase(Locale.getDefault()) );
		}
		updateCount();
	}
	 
	/**
	 * Looks up the lower-cased key in the shared key list and, if it is found, removes the element
	 * at that index from both the key list and the typed list; an unknown key only refreshes the
	 * count.
	 */
	public void removeItem( GarviVanItemInfo _item ) {
		int index = selected_items_paths.indexOf( _item.getPath().toLowerCase(Locale.getDefault()) );
		if ( index != -1 ) {
			selected_items_paths.remove( index );
			selected_items.remove( index );			
		}
		updateCount();
	}
	
	public void removeItem( FolderByName _item ) {
		int index = selected_items_paths.indexOf( _item.getFolder().getPath().toLowerCase(Locale.getDefault()) );
		if ( index != -1 ) {
			selected_items_paths.remove( index );
			selected_groups.remove( index );			
		}
		updateCount();
	}
	
	public void removeItem( Dublicate _item ) {
		int index = selected_items_paths.indexOf( _item.getDublicate().getPath().toLowerCase(Locale.getDefault()) );
		if ( index != -1 ) {
			selected_items_paths.remove( index );
			selected_dublicates.remove( index );			
		}
		updateCount();
	}
	
	public void removeItem( UserIncludeItem _item ) {
		int index = selected_items_paths.indexOf( _item.getItem().getPath().toLowerCase(Locale.getDefault()) );
		if ( index != -1 ) {
			selected_items_paths.remove( index );
			selected_includes.remove( index );			
		}
		updateCount();
	}
	
	public void removeItem( BackupInfo _item ) {
		int index = selected_items_paths.indexOf( _item.getPath().toLowerCase(Locale.getDefault()) );
		if ( index != -1 ) {
			selected_items_paths.remove( index );
			selected_backups.remove( index );			
		}
		updateCount();
	}
	
	public void removeItem( RecycleItemInfo _item ) {
		int index = selected_items_paths.indexOf( _item.getPath().toLowerCase(Locale.getDefault()) );
		if ( index != -1 ) {
			selected_items_paths.remove( index );
			selected_recycleitems.remove( index );			
		}
		updateCount();
	}
	
	public void removeItem( AppDataItem _item ) {
		int index = selected_items_paths.indexOf( _item.getPackage().toLowerCase(Locale.getDefault()) );
		if ( index != -1 ) {
			selected_items_paths.remove( index );
			selected_applications.remove( index );			
		}
		updateCount();
	}
	
	/**
	 * True when the key is present from any kind, so a BackupInfo and a RecycleItemInfo with the
	 * same path both report as contained.
	 */
	public boolean isItemContains( GarviVanItemInfo _item ) {
		return selected_items_paths.contains( _item.getPath().toLowerCase(Locale.getDefault()) );
	}
	
	public boolean isItemContains( FolderByName _item ) {
		return selected_items_paths.contains( _item.getFolder().getPath().toLowerCase(Locale.getDefault()) );
	}
	
	public boolean isItemContains( Dublicate _item ) {
		return selected_items_paths.contains( _item.getDublicate().getPath().toLowerCase(Locale.getDefault()) );
	}
	
	public boolean isItemContains( UserIncludeItem _item ) {
		return selected_items_paths.contains( _item.getItem().getPath().toLowerCase(Locale.getDefault()) );
	}
	
	public boolean isItemContains( BackupInfo _item ) {
		return selected_items_paths.contains( _item.getPath().toLowerCase(Locale.getDefault()) );
	}
	
	public boolean isItemContains( RecycleItemInfo _item ) {
		return selected_items_paths.contains( _item.getPath().toLowerCase(Locale.getDefault()) );
	}
	
	public boolean isItemContains( AppDataItem _item ) {
		return selected_items_paths.contains( _item.getPackage().toLowerCase(Locale.getDefault()) );
	}
	
	/**
	 * Clears every list and trims its capacity so the backing arrays are released, then the count
	 * label reads "0".
	 */
	public void removeAllItems() {
		selected_items.clear();
		selected_items.trimToSize();
		
		selected_groups.clear();
		selected_groups.trimToSize();
		
		selected_dublicates.clear();
		selected_dublicates.trimToSize();
		
		selected_includes.clear();
		selected_includes.trimToSize();
		
		selected_backups.clear();
		selected_backups.trimToSize();
		
		selected_recycleitems.clear();
		selected_recycleitems.trimToSize();
		
		selected_applications.clear();
		selected_applications.trimToSize();
		
		selected_items_paths.clear();
		selected_items_paths.trimToSize();
		
		updateCount();
	}
	
	/**
	 * Returns the list itself, not a copy; changes made through it do not reach the key list or
	 * the count.
	 */
	public ArrayList<GarviVanItemInfo> getSelectedItems() {
		return selected_items;
	}
	
	public ArrayList<FolderByName> getSelectedGroupedItems() {
		return selected_groups;
	}
	
	public ArrayList<Dublicate> getSelectedDublicateItems() {
		return selected_dublicates;
	}
	
	public ArrayList<UserIncludeItem> getSelectedIncludesItems() {
		return selected_includes;
	}
	
	public ArrayList<BackupInfo> getSelectedBackupsItems() {
		return selected_backups;
	}
	
	public ArrayList<RecycleItemInfo> getSelectedRecycleItems() {
		return selected_recycleitems;
	}
	
	public ArrayList<AppDataItem> getSelectedAppDataItems() {
		return selected_applications;
	}
	
	/**
	 * The shown number is the size of the shared key list, which addItem keeps free of repeated
	 * keys.
	 */
	private void updateCount() {
		SELECTIONMANAGER_COUNT.setText( Integer.toString( selected_items_paths.size() ) );
	}
	
	/**
	 * Tapping the bar button opens the container when it is not VISIBLE (GONE or INVISIBLE) and
	 * closes it otherwise.
	 */
	private OnClickListener listenerBtn = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if ( isConteinerShow() ) {
				hideConteiner();
			} else {
				showConteiner();
			}
		}
	};
	
	
	
}
