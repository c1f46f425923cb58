/*
 * Shows installed apps on a two-page swipeable screen, split into user apps and system apps. The
 * constructor takes the activity's handler and package manager and posts init(), which inflates
 * the pager, both grid pages and their click listeners. show() posts a runnable that attaches the
 * pager view to the container and, if nothing has been loaded yet, starts LoadApplicationsTask.
 * That task builds one AppItemInfo per installed package on a background thread, then on the UI
 * thread swaps the manager's lists for its own and binds them to the two grid adapters. Tapping a
 * grid item hands the chosen record to ActivityApplicationInfo through its static fields and
 * starts that activity.
 */
package ru.garvivan.pro.lib;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.garvivan.pro.ActivityApplicationInfo;
import ru.garvivan.pro.ActivityMain;
import ru.garvivan.pro.R;

/**
 * Both the handler runnables and the AsyncTask callbacks touch views and lists from the UI thread,
 * so the list fields below are only replaced there.
 */
public class AppsManager {
	public final static int VIEWMODE_INSTALLEDAPPS = 0x1;
	private ActivityMain mainActivity = null;
	private int VIEWMODE = 0;
	private String SETTINGS_FILE = null;
	private Handler handler = null;
	private LayoutInflater inflater = null;
	private LinearLayout    layoutConteiner = null;
	 private UserAppsViewAdapter       userAppsViewAdapter = null;
	 private SystemAppsViewAdapter     systemAppsViewAdapter = null;
	 
	/**
	 * These four lists start empty and are replaced as a set in
	 * LoadApplicationsTask.onPostExecute; user_applications and system_applications are each a
	 * subset of all_applications.
	 */
	private List<ApplicationInfo> all_packages = null;
	private ArrayList<AppItemInfo> all_applications = null;
	private ArrayList<AppItemInfo> user_applications = null;
	private ArrayList<AppItemInfo> system_applications = null;
    private PackageManager pm = null;
    
    private View viewApps = null;
    private View viewUserApps = null;
    private View viewSystemApps = null;
    private android.support.v4.view.ViewPager viewPager = null;
    private AppsPagerAdapter pagerAdapter = null;
    private ArrayList<View> pages = null;
    private View vWaitView = null;
    private View vUAWaitView = null;
    private View vSAWaitView = null;
    private TextView tvUAContentText = null;
    private TextView tvSAContentText = null;
    private GridView gvUAList = null;
    private GridView gvSAList = null;
    
    private ProgressBar pbMiniInfoWaitProgressbar = null;
    private TextView tvMiniInfoWaitProgressbarText = null;
    private View vMiniInfo = null;
    private View vMiniInfoWait = null;
    private TextView tvMiniInfoDate = null;
    
	/**
	 * Views are not built here: init() is posted to the activity's handler, so any show() posted
	 * afterwards to the same handler runs after the views exist.
	 */
	public AppsManager(ActivityMain _main){
		mainActivity = _main;
		handler = mainActivity.getHandler();
		all_packages       = new ArrayList<ApplicationInfo>();
		all_applications   = new ArrayList<AppItemInfo>();
		user_applications  = new ArrayList<AppItemInfo>();
		system_applications  = new ArrayList<AppItemInfo>();
		pm = mainActivity.getPackageManager();
		handler.post(new Runnable(){
			@Override
			public void run() {
				init();
			}
		});
	}
	private void init(){
		// The inflater is kept in a field because both grid adapters reuse it in getView to
		// inflate item rows.
		inflater = (LayoutInflater) mainActivity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutConteiner = (LinearLayout)mainActivity.findViewById(R.id.AM_container);
		
		viewApps = (ViewGroup)inflater.inflate(R.layout.view_apps, null, false);
		viewPager = (android.support.v4.view.ViewPager)viewApps.findViewById(R.id.VA_viewpager);
		android.support.v4.view.PagerTabStrip pagerTabStrip = (android.support.v4.view.PagerTabStrip)viewApps.findViewById(R.id.pagerTabStrip);
		vWaitView = viewApps.findViewById(R.id.VA_content_wait);
		pagerTabStrip.setTabIndicatorColor(0xff47dde4);
		pagerTabStrip.setTextColor(0xff42a4b0);
		
		viewUserApps   = (ViewGroup)inflater.inflate(R.layout.view_apps_user, null, false);
		vUAWaitView     = viewUserApps.findViewById(R.id.VAU_content_wait);
		tvUAContentText = (TextView)viewUserApps.findViewById(R.id.VAU_content_message);
		gvUAList        = (GridView)viewUserApps.findViewById(R.id.VAU_list);
		gvUAList.setOnScrollListener(new AbsListView.OnScrollListener(){

			@Override
			public void onScrollStateChanged(AbsListView view,
					int scrollState) {
				
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			
			}
			
		});
		gvUAList.setSelector(R.drawable.viewsimpleitem_list_selector);
		// The position indexes user_applications, the same list the grid's adapter was built from
		// in onPostExecute, so the tapped cell and the record match.
		gvUAList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				AppItemInfo aii = user_applications.get(position);
				// The record reaches the started activity through static fields rather than Intent
				// extras, so both must be set before startActivity.
				ActivityApplicationInfo.PACKAGE_NAME = aii.getPackageName();
				ActivityApplicationInfo.AII = aii;
				mainActivity.startActivity(new Intent(mainActivity.getApplicationContext(), ActivityApplicationInfo.class));
			}
		});
		gvUAList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Returning false reports the long press as not handled.
				return false;
			}
		});
		
		viewSystemApps = (ViewGroup)inflater.inflate(R.layout.view_apps_system, null, false);
		vSAWaitView     = viewSystemApps.findViewById(R.id.VAS_content_wait);
		tvSAContentText = (TextView)viewSystemApps.findViewById(R.id.VAS_content_message);
		gvSAList        = (GridView)viewSystemApps.findViewById(R.id.VAS_list);
		gvSAList.setOnScrollListener(new AbsListView.OnScrollListener(){

			@Override
			public void onScrollStateChanged(AbsListView view,
					int scrollState) {
				
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			
			}
			
		});
		gvSAList.setSelector(R.drawable.viewsimpleitem_list_selector);
		gvSAList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Same hand-off as the user grid, but indexed into system_applications to match
				// the system grid's adapter.
				AppItemInfo aii = system_applications.get(position);
				ActivityApplicationInfo.PACKAGE_NAME = aii.getPackageName();
				ActivityApplicationInfo.AII = aii;
				mainActivity.startActivity(new Intent(mainActivity.getApplicationContext(), ActivityApplicationInfo.class));
			}
		});
		gvSAList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				return false;
			}
		});
		// The path is built under the app's own data directory, ending in a file named settings.
		SETTINGS_FILE = mainActivity.getApplicationInfo().dataDir + File.separator + "settings";
		// List order fixes the tab order: position 0 is the user page and position 1 the system
		// page, matching the titles in getPageTitle.
		pages       = new ArrayList<View>();
		pages.add(viewUserApps);
		pages.add(viewSystemApps);
		pagerAdapter = new AppsPagerAdapter();
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(new android.support.v4.view.ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
	}
	/**
	 * The mode is set at once, but the view swap is posted to the handler, so it happens after
	 * init() if init() is still queued.
	 */
	public void show(){
		// onResume compares against this same value to decide whether to show this screen again.
		mainActivity.setViewMode(7);
		handler.post(new Runnable() {
			@Override
			public void run() {
				layoutConteiner.removeAllViews();
				layoutConteiner.addView(viewApps);
				// The application list is loaded only once, on first display
				if(all_packages == null || all_packages.size() == 0){
					// An empty result from an earlier load is stored as an empty list, so a later
					// show() starts the load again.
					new LoadApplicationsTask().execute();
				}
				
			}
		});	
	}
	public void onBackPressed() {
		mainActivity.exit();
	}
	/**
	 * Re-displays the screen only when the activity's mode still equals the value set by show().
	 */
	public void onResume() {
		if(mainActivity.getViewMode() == 7){
			show();
		}
	}
	public void setViewMode(int mode){
		VIEWMODE = mode;
	}
	/**
	 * Serves the prebuilt pages rather than creating views, so each page keeps its grid and
	 * adapter while the pager adds and removes it.
	 */
	private class AppsPagerAdapter extends android.support.v4.view.PagerAdapter{

		public AppsPagerAdapter(){}
		
		@Override
		public int getCount() {
			return pages.size();
		}
		
		@Override
		public View instantiateItem(View container, int position){
			View v = pages.get(position);
			((android.support.v4.view.ViewPager) container).addView(v);
			return v;
		}
		
		@Override
		public void destroyItem(View container, int position, Object view) {
			((android.support.v4.view.ViewPager) container).removeView((View)view);
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object){
			// The object returned by instantiateItem is the page view itself, so identity
			// comparison is enough.
			return view.equals(object);
		}
		
		@Override
	    public CharSequence getPageTitle(int position) {
			// Positions with no matching case fall back to the literal title "unknown".
			String title = "unknown";
	        switch(position)
	        {
	            case 0:
	                title = mainActivity.getString(R.string.str378);
	                break;
	            case 1:
	            	title = mainActivity.getString(R.string.str379);
	                break;
	            case 2:
	            	title = mainActivity.getString(R.string.str380);
	                break;
	        }
	        return title;
	    }
	}
	/**
	 * Works on its own lists so that the manager's lists are not changed while the grids may still
	 * be reading them; they are swapped in only in onPostExecute.
	 */
	private class LoadApplicationsTask extends AsyncTask<Void, Void, Integer> {
		// Filled in the background, then handed to the manager on the UI thread
		private List<ApplicationInfo> all_packages = new ArrayList<ApplicationInfo>();
		private ArrayList<AppItemInfo> all_applications = new ArrayList<AppItemInfo>();
		private ArrayList<AppItemInfo> user_applications = new ArrayList<AppItemInfo>();
		private ArrayList<AppItemInfo> system_applications = new ArrayList<AppItemInfo>();
		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the background work, showing both pages' wait
			// indicators until onPostExecute hides them.
			vUAWaitView.setVisibility(View.VISIBLE);
			vSAWaitView.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected Integer doInBackground(Void... params) {
			// On a new task these lists are already empty; clearing keeps the method correct if
			// the lists were ever reused.
			all_packages.clear();
			all_applications.clear();
			all_applications.trimToSize();
			user_applications.clear();
			user_applications.trimToSize();
			system_applications.clear();
			system_applications.trimToSize();
			
			android.content.pm.PackageManager pm = mainActivity.getPackageManager();
			try {
				// If this call throws, all_packages stays the empty list cleared above, and the
				// screen shows its no-content message.
				all_packages = pm.getInstalledApplications(android.content.pm.PackageManager.GET_META_DATA);
			} catch(Exception ex) {
				ex.printStackTrace();
			}
			if (all_packages.size() > 0) {
				for (ApplicationInfo item : all_packages) {
					AppItemInfo aii = new AppItemInfo();
					// Label and icon are read through the package manager so they reflect the
					// app's current resources.
					aii.setName(pm.getApplicationLabel(item).toString());
					aii.setIcon(pm.getApplicationIcon(item));
					try{
						// Version is set only for a non-empty versionName; a failed lookup is
						// printed and the record is still added without it.
						PackageInfo pi = pm.getPackageInfo(item.packageName, 0);
						if(pi != null){
							String version = pi.versionName;
							if(version != null && version.length() > 0){
								aii.setVersion(version);
							}
						}
					}
					catch(Exception e){e.printStackTrace();}
					aii.setPackageName(item.packageName);
					aii.setApkPath(item.sourceDir);
					aii.setDataPath(item.dataDir);
					// FLAG_SYSTEM decides which page the app appears on; for example, flags with
					// that bit set send the record to system_applications.
					if((item.flags & ApplicationInfo.FLAG_SYSTEM) != 0){
						aii.setSystem(true);
					}
					else {
						aii.setSystem(false);
					}
					// For a missing or unreadable APK, File.lastModified and File.length return 0,
					// so the row later shows the placeholder date and a size of 0.
					File f = new File(aii.getApkPath());
					aii.setDate(f.lastModified());
					aii.setApkSize(f.length());
					all_applications.add(aii);
					// Each record is added to all_applications and to exactly one of the two page
					// lists.
					if(aii.isSystem()){
						system_applications.add(aii);
					} else {
						user_applications.add(aii);
					}
				}
			}
			// The result is always 0; onPostExecute decides what to show from the collected lists
			// instead.
			return Integer.valueOf(0);
		}

		@Override
		protected void onPostExecute(Integer result) {	
			// INVISIBLE hides the wait indicators but keeps their layout space.
			vUAWaitView.setVisibility(View.INVISIBLE);
			vSAWaitView.setVisibility(View.INVISIBLE);
			// Assigned on the UI thread, so the click listeners in init() read the same lists the
			// new adapters hold.
			AppsManager.this.all_packages = all_packages;
			AppsManager.this.all_applications = all_applications;
			AppsManager.this.user_applications = user_applications;
			AppsManager.this.system_applications = system_applications;
			// The same message is set on both pages when no packages were found at all; the grids
			// still get adapters, just empty ones.
			if(all_packages.size() <= 0){
				tvUAContentText.setText(mainActivity.getString(R.string.str124));
				tvSAContentText.setText(mainActivity.getString(R.string.str124));
			}
			userAppsViewAdapter   = new UserAppsViewAdapter(user_applications);
			systemAppsViewAdapter = new SystemAppsViewAdapter(system_applications);
			gvUAList.setAdapter(userAppsViewAdapter);
			gvSAList.setAdapter(systemAppsViewAdapter);
		}
	}
	/**
	 * Binds user_applications to the user grid, reusing row views through a ViewHolder stored as
	 * the view's tag.
	 */
	private class UserAppsViewAdapter extends BaseAdapter {
		class ViewHolder {
			ImageView icon;
			TextView name;
			TextView version;
			TextView date;
			TextView size;
		}
		private ArrayList<AppItemInfo> items = null;
		public UserAppsViewAdapter(ArrayList<AppItemInfo> list) {
			items = list;
		}
		@Override
		public int getCount() {
			return items.size();
		}
		@Override
		public AppItemInfo getItem(int position) {
			return items.get(position);
		}
		public ArrayList<AppItemInfo> getItems(){
			return items;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		/**
		 * A new row is inflated only when the grid has none to recycle; otherwise the cached
		 * holder is used, so findViewById runs once per row view.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			UserAppsViewAdapter.ViewHolder holder = null;
			if (convertView == null) {
				holder = new UserAppsViewAdapter.ViewHolder();
				convertView = inflater.inflate(R.layout.view_apps_user_item, null);
				holder.icon    = (ImageView)convertView.findViewById(R.id.VAUI_icon);
				holder.name    = (TextView)convertView.findViewById(R.id.VAUI_name);
				holder.version = (TextView)convertView.findViewById(R.id.VAUI_version);
				holder.date    = (TextView)convertView.findViewById(R.id.VAUI_date);
				holder.size    = (TextView)convertView.findViewById(R.id.VAUI_size);
				convertView.setTag(holder);
			} 
			else {
				holder = (UserAppsViewAdapter.ViewHolder) convertView.getTag();
			}
			AppItemInfo item = items.get(position);
			android.graphics.drawable.Drawable   i_icon = item.getIcon();
			String  i_name    = item.getName();
			String  i_version = item.getVersion();
			long    i_date    = item.getDate();
			// Only non-negative parts are added; for example, an APK size of 5000000 with a second
			// size of -1 gives 5000000.
			long    i_size    = 0;
			if(item.getApkSize() >= 0){
				i_size += item.getApkSize();
			}
			if(item.getSecondApkSize() >= 0){
				i_size += item.getSecondApkSize();
			}
			
			// Each field falls back to a default image, literal text or the str382 string when its
			// value is missing.
			if(i_icon != null){
				holder.icon.setImageDrawable(i_icon);
			} else {
				holder.icon.setImageResource(R.drawable.icon_default_app);
			}
			if(i_name != null) {
				holder.name.setText(i_name);
			} else {
				holder.name.setText("[unknown name]");
			}
			if(i_version != null){
				holder.version.setText(i_version);
			} else{
				holder.version.setText(R.string.str382);
			}
			// A date of 0, as File.lastModified gives for a missing file, shows the placeholder;
			// otherwise it is formatted as day.month.year, two spaces, then hours:minutes.
			if(i_date > 0) {
				 SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy  HH:mm");
				 holder.date.setText(sdf.format(new Date(i_date)));
			} else{
				holder.date.setText(R.string.str382);
			}
			if(i_size >= 0){
				holder.size.setText(SCPlib.getSizeString(i_size));
			} else{
				holder.size.setText(R.string.str382);
			}
			
			return convertView;
		}
	}
	/**
	 * Same binding as UserAppsViewAdapter, but for system_applications and with the system item
	 * layout and its view ids.
	 */
	private class SystemAppsViewAdapter extends BaseAdapter {
		class ViewHolder {
			ImageView icon;
			TextView name;
			TextView version;
			TextView date;
			TextView size;
		}
		private ArrayList<AppItemInfo> items = null;
		public SystemAppsViewAdapter(ArrayList<AppItemInfo> list) {
			items = list;
		}
		@Override
		public int getCount() {
			return items.size();
		}
		@Override
		public AppItemInfo getItem(int position) {
			return items.get(position);
		}
		public ArrayList<AppItemInfo> getItems(){
			return items;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SystemAppsViewAdapter.ViewHolder holder = null;
			if (convertView == null) {
				holder = new SystemAppsViewAdapter.ViewHolder();
				convertView = inflater.inflate(R.layout.view_apps_system_item, null);
				holder.icon    = (ImageView)convertView.findViewById(R.id.VASI_icon);
				holder.name    = (TextView)convertView.findViewById(R.id.VASI_name);
				holder.version = (TextView)convertView.findViewById(R.id.VASI_version);
				holder.date    = (TextView)convertView.findViewById(R.id.VASI_date);
				holder.size    = (TextView)convertView.findViewById(R.id.VASI_size);
				convertView.setTag(holder);
			} 
			else {
				holder = (SystemAppsViewAdapter.ViewHolder) convertView.getTag();
			}
			// The position indexes the list passed to the constructor, which is the
			// system_applications list stored by onPostExecute.
			AppItemInfo item = items.get(position);
			android.graphics.drawable.Drawable   i_icon = item.getIcon();
			String  i_name    = item.getName();
			String  i_version = item.getVersion();
			long    i_date    = item.getDate();
			long    i_size    = 0;
			if(item.getApkSize() >= 0){
				i_size += item.getApkSize();
			}
			if(item.getSecondApkSize() >= 0){
				i_size += item.getSecondApkSize();
			}
			
			if(i_icon != null){
				holder.icon.setImageDrawable(i_icon);
			} else {
				holder.icon.setImageResource(R.drawable.icon_default_app);
			}
			if(i_name != null) {
				holder.name.setText(i_name);
			} else {
				holder.name.setText("[unknown name]");
			}
			if(i_version != null){
				holder.version.setText(i_version);
			} else{
				holder.version.setText(R.string.str382);
			}
			if(i_date > 0) {
				 SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy  HH:mm");
				 holder.date.setText(sdf.format(new Date(i_date)));
			} else{
				holder.date.setText(R.string.str382);
			}
			// The size text comes from SCPlib.getSizeString, using the same non-negative sum built
			// above.
			if(i_size >= 0){
				holder.size.setText(SCPlib.getSizeString(i_size));
			} else{
				holder.size.setText(R.string.str382);
			}
			
			return convertView;
		}
	}
}
