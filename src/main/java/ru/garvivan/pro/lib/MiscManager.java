/*
 * Builds a three-page swipeable screen that lists items found by three background searches, read
 * through SCWDBUtilStrangeFiles, SCWDBUtilApkFiles and SCWDBUtilDublicates, and lets the user
 * start a search, delete rows, or add paths to the includes and exceptions lists. The constructor
 * only posts init() to the activity's handler, so views exist once that runnable has run; show()
 * then attaches the pager and starts a refresh thread for each list that has no adapter yet.
 * Refresh threads read their table off the UI thread and post an adapter rebuild, which starts
 * per-row icon loaders. Operation threads change data, then refresh, and every widget change goes
 * through the shared handler.
 */
package ru.garvivan.pro.lib;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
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
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import ru.garvivan.pro.ActivityMain;
import ru.garvivan.pro.R;
import ru.garvivan.pro.ServiceMain;
import ru.garvivan.pro.scwatcher.SCWDBUtilApkFiles;
import ru.garvivan.pro.scwatcher.SCWDBUtilDublicates;
import ru.garvivan.pro.scwatcher.SCWDBUtilStrangeFiles;

/**
 * Every view field is filled by init(), which runs from a posted runnable, so code that runs
 * before that runnable sees null fields. The three adapter fields stay null until the first
 * refresh thread for their page finishes, which is why show() and onBackPressed() test them for
 * null before use.
 */
public class MiscManager {
	
	// Класс модуля "Поиск дополнительных данных"
	
	//================================[VARIABLES]=================================
	
	private ActivityMain mainActivity;
	/**
	 * Handler taken from the activity. All UI work started on worker threads is posted here, and
	 * runnables posted to one handler run one after another in posting order, which init() relies
	 * on when it queues the three date updates after itself.
	 */
	private Handler handler;
	/**
	 * Full path of the settings file, built in init() as the app's data directory, the platform
	 * separator and "settings". The three updateDateInfo methods read the last-search timestamps
	 * from this file, so it must be set before they run.
	 */
	private String SETTINGS_FILE;
	
	private ViewPager viewPager;
	/**
	 * Page views in tab order: index 0 is viewStrangeFiles, 1 is viewAPKFiles, 2 is
	 * viewDublicates. MiscPagerAdapter hands out these same instances, and getPageTitle() uses the
	 * same index mapping, so both must change together.
	 */
	private ArrayList<View> pages;
	private MiscPagerAdapter pagerAdapter;
	
	private LayoutInflater inflater;
	/**
	 * Container owned by the activity; show() empties it and puts viewMisc in, so whatever another
	 * screen had placed there is removed.
	 */
	private LinearLayout layoutConteiner;
	/**
	 * Label that lives in the activity's own layout rather than in this module's pages. All three
	 * updateDateInfo methods write into it, so it shows the date from whichever of them ran last.
	 */
	private TextView tvMiniInfoScanStartDate;
	
	/**
	 * Root of this module's layout; it holds the pager and is the single view show() adds to the
	 * container.
	 */
	private View viewMisc;
		
		/**
		 * First page. The fields below are its children: wait overlay, grid, empty-list message,
		 * start button, last-scan panel with its date, and the live search panel with action text,
		 * progress text, elapsed time and progress bar.
		 */
		private View viewStrangeFiles;
		
		private View vSFWaitView;
		private GridView gvSFList;
		private TextView tvSFContentMessage;
		private View btnSFStartScan;
		private View vSFLastScanInfo;
		private TextView tvSFLastScanDate;
		private View vSFSearchInfo;
		private TextView tvSFSearchInfoAction;
		private TextView tvSFSearchInfoProgressbarText;
		private TextView tvSFSearchInfoTime;
		private ProgressBar pbSFSearchInfoProgressbar;
		/**
		 * Value VIEWMODE_SF takes while this page's search is running. init() assigns it when the
		 * service reports mode 1; otherwise VIEWMODE_SF is -1. The other two constants also equal
		 * 1 and are compared only with their own field.
		 */
		public static final int VIEWMODE_SF_SEARCH = 1;
		
		/**
		 * Second page, with the same set of child widgets as the first, looked up under the VAF_
		 * ids.
		 */
		private View viewAPKFiles;
		
		private View vAFWaitView;
		private GridView gvAFList;
		private TextView tvAFContentMessage;
		private View btnAFStartScan;
		private View vAFLastScanInfo;
		private TextView tvAFLastScanDate;
		private View vAFSearchInfo;
		private TextView tvAFSearchInfoAction;
		private TextView tvAFSearchInfoProgressbarText;
		private TextView tvAFSearchInfoTime;
		private ProgressBar pbAFSearchInfoProgressbar;
		public static final int VIEWMODE_AF_SEARCH = 1;
		
		/**
		 * Third page, looked up under the VD_ ids; its grid uses a row layout that shows a copy
		 * and its original together.
		 */
		private View viewDublicates;
		
		private View vDWaitView;
		private GridView gvDList;
		private TextView tvDContentMessage;
		private View btnDStartScan;
		private View vDLastScanInfo;
		private TextView tvDLastScanDate;
		private View vDSearchInfo;
		private TextView tvDSearchInfoAction;
		private TextView tvDSearchInfoProgressbarText;
		private TextView tvDSearchInfoTime;
		private ProgressBar pbDSearchInfoProgressbar;
		public static final int VIEWMODE_D_SEARCH = 1;
	
	/**
	 * Adapters are replaced, not updated, by each refresh thread. A null value means the list has
	 * never been loaded, which show() uses to decide whether a refresh thread must be started.
	 */
	private StrangeFilesDataViewAdapter strangeFilesDataViewAdapter;
	private ApkFilesDataViewAdapter apkFilesDataViewAdapter;
	private DublicatesDataViewAdapter dublicatesDataViewAdapter;
	
	/**
	 * Each holds -1 when no search for that list is running at init time, or the matching _SEARCH
	 * constant; they are read only inside init() to choose the initial visibility of the search
	 * and last-scan panels.
	 */
	private int VIEWMODE_SF;
	private int VIEWMODE_AF;
	private int VIEWMODE_D;
	
	//====================================[MAIN]====================================
	
	public MiscManager(ActivityMain _main){
		this.mainActivity = _main;
		this.handler = this.mainActivity.getHandler();
		
		// init() is deferred to the handler, so the constructor returns before any view is
		// inflated. Anything that touches view fields must itself be posted to the same handler
		// after construction, or run after this runnable, to find them set.
		this.handler.post(new Runnable(){ public void run(){ init(); } });
	}
	
	//=================================[METHODS]====================================
	
	private void init(){
		// Settings path is built first because the date readers queued at the end of this method
		// read it when they run.
		this.SETTINGS_FILE = this.mainActivity.getApplicationInfo().dataDir + File.separator + "settings";
		// Same inflater is used here for the pages and later by every adapter's getView() when it
		// has to create a new row.
		this.inflater = (LayoutInflater) this.mainActivity.getApplicationContext().getSystemService
				       (Context.LAYOUT_INFLATER_SERVICE);
		this.layoutConteiner = (LinearLayout) this.mainActivity.
				       		   findViewById(R.id.AM_container);
		
		this.tvMiniInfoScanStartDate = (TextView) this.mainActivity.
									   findViewById(R.id.AM_btn_misc_mi_info_text);
		
		// Layouts are inflated with no parent, so the root's layout parameters from XML apply only
		// once the view is added to a container such as the pager or layoutConteiner.
		this.viewMisc = (ViewGroup) this.inflater.inflate(R.layout.view_misc, null);
			this.viewPager = (ViewPager) this.viewMisc.
							 		   findViewById(R.id.VM_viewpager);
			PagerTabStrip pagerTabStrip = (PagerTabStrip) this.viewMisc.
										  findViewById(R.id.pagerTabStrip);
			// Tab strip indicator and text colors are fixed ARGB values with full alpha.
			pagerTabStrip.setTabIndicatorColor(0xFF47DDE4);
			pagerTabStrip.setTextColor(0xFF42A4B0);
			
			this.viewStrangeFiles = (ViewGroup) this.inflater.inflate
								    (R.layout.view_strangefiles, null);
				this.vSFWaitView = this.viewStrangeFiles.
								   findViewById(R.id.VSF_content_wait);
				this.gvSFList = (GridView) this.viewStrangeFiles.
								findViewById(R.id.VSF_list);
				this.tvSFContentMessage = (TextView) this.viewStrangeFiles.
								   		  findViewById(R.id.VSF_content_message);
				this.btnSFStartScan = this.viewStrangeFiles.
									  findViewById(R.id.VSF_options_btn_startscan);
				this.vSFLastScanInfo = this.viewStrangeFiles.
									   findViewById(R.id.VSF_options_lastscaninfo);
				this.tvSFLastScanDate = (TextView) this.viewStrangeFiles.
										findViewById(R.id.VSF_options_lastscaninfo_date);
				this.vSFSearchInfo = this.viewStrangeFiles.
									 findViewById(R.id.VSF_options_search);
				this.tvSFSearchInfoAction = (TextView) this.viewStrangeFiles.
											findViewById(R.id.VSF_options_search_currentaction);
				this.tvSFSearchInfoProgressbarText = (TextView) this.viewStrangeFiles.
													 findViewById(R.id.VSF_options_search_progressbar_text);
				this.tvSFSearchInfoTime = (TextView) this.viewStrangeFiles.
										  findViewById(R.id.VSF_options_search_time_value);
				this.pbSFSearchInfoProgressbar = (ProgressBar) this.viewStrangeFiles.
												 findViewById(R.id.VSF_options_search_progressbar);
				
				// When scrolling settles, icons are loaded for the rows now on screen. The adapter
				// field is read when the event fires, so the loaders always work on the list of
				// the adapter that is current at that moment.
				this.gvSFList.setOnScrollListener(new AbsListView.OnScrollListener(){
					public void onScrollStateChanged(AbsListView view, int scrollState){ if(scrollState == SCROLL_STATE_IDLE){ runStrangeFilesUpdateThreads(strangeFilesDataViewAdapter.getItems()); } }
					public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount){}
				});
				
				this.gvSFList.setSelector(R.drawable.viewsimpleitem_list_selector);
				// In selection mode a tap toggles the item in the page's SelectionManager and
				// redraws, so getView() updates the checkbox; outside selection mode it opens the
				// per-item popup anchored at the tapped cell.
				this.gvSFList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
					public void onItemClick(AdapterView<?> parent, View view, int position, long id){
						if(strangeFilesDataViewAdapter.isSelectionMode()){
							GarviVanItemInfo sii = strangeFilesDataViewAdapter.getItem(position);
							SelectionManager sm = strangeFilesDataViewAdapter.getSelectionManager();
							if(sm.isItemContains(sii)){ sm.removeItem(sii); } else{ sm.addItem(sii); }
							strangeFilesDataViewAdapter.notifyDataSetChanged();
						}else strangeFilesDataViewAdapter.showItemOptions(view, position);
					}
				});
				
				// Long press behaves like a tap. Returning true consumes the event, so the grid
				// does not also deliver a click for the same touch.
				this.gvSFList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
					public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id){
						if(strangeFilesDataViewAdapter.isSelectionMode()){
							GarviVanItemInfo sii = strangeFilesDataViewAdapter.getItem(position);
							SelectionManager sm = strangeFilesDataViewAdapter.getSelectionManager();
							if(sm.isItemContains(sii)){ sm.removeItem(sii); } else{ sm.addItem(sii); }
							strangeFilesDataViewAdapter.notifyDataSetChanged();
						}else strangeFilesDataViewAdapter.showItemOptions(view, position);
						return true;
					}
				});
				
				// Starts a search only when the activity already has a service; with no service
				// the tap does nothing. Panels switch to the in-progress state at once and return
				// to idle only when a ThreadRefreshStrangeFiles finishes, for example the one
				// started by onSFFinishedSearch().
				this.btnSFStartScan.setOnClickListener(new View.OnClickListener(){
					public void onClick(View arg0){
						ServiceMain serviceMain = mainActivity.getMainService();
						if(serviceMain != null){
							serviceMain.startStrangeFilesSearch();
							btnSFStartScan.setVisibility(View.INVISIBLE);
							vSFLastScanInfo.setVisibility(View.INVISIBLE);
							vSFSearchInfo.setVisibility(View.VISIBLE);
							vSFWaitView.setVisibility(View.VISIBLE);
							mainActivity.setTitleIconAnimated(true);
						}
				}});
			
			// Second page gets the same wiring as the first against the VAF_ ids; its taps, long
			// presses and start button act on apkFilesDataViewAdapter and startAPKFilesSearch().
			this.viewAPKFiles = (ViewGroup) this.inflater.inflate
								(R.layout.view_apkfiles, null);
				this.vAFWaitView = this.viewAPKFiles.
								   findViewById(R.id.VAF_content_wait);
				this.gvAFList = (GridView) this.viewAPKFiles.
								findViewById(R.id.VAF_list);
				this.tvAFContentMessage = (TextView) this.viewAPKFiles.
								   		  findViewById(R.id.VAF_content_message);
				this.btnAFStartScan = this.viewAPKFiles.
									  findViewById(R.id.VAF_options_btn_startscan);
				this.vAFLastScanInfo = this.viewAPKFiles.
									   findViewById(R.id.VAF_options_lastscaninfo);
				this.tvAFLastScanDate = (TextView) this.viewAPKFiles.
										findViewById(R.id.VAF_options_lastscaninfo_date);
				this.vAFSearchInfo = this.viewAPKFiles.
									 findViewById(R.id.VAF_options_search);
				this.tvAFSearchInfoAction = (TextView) this.viewAPKFiles.
											findViewById(R.id.VAF_options_search_currentaction);
				this.tvAFSearchInfoProgressbarText = (TextView) this.viewAPKFiles.
													 findViewById(R.id.VAF_options_search_progressbar_text);
				this.tvAFSearchInfoTime = (TextView) this.viewAPKFiles.
										  findViewById(R.id.VAF_options_search_time_value);
				this.pbAFSearchInfoProgressbar = (ProgressBar) this.viewAPKFiles.
												 findViewById(R.id.VAF_options_search_progressbar);
				
				this.gvAFList.setOnScrollListener(new AbsListView.OnScrollListener(){
					public void onScrollStateChanged(AbsListView view, int scrollState){ if(scrollState == SCROLL_STATE_IDLE){ runAPKFilesUpdateThreads(apkFilesDataViewAdapter.getItems()); } }
					public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount){}
				});
				
				this.gvAFList.setSelector(R.drawable.viewsimpleitem_list_selector);
				this.gvAFList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
					public void onItemClick(AdapterView<?> parent, View view, int position, long id){
						if(apkFilesDataViewAdapter.isSelectionMode()){
							GarviVanItemInfo sii = apkFilesDataViewAdapter.getItem(position);
							SelectionManager sm = apkFilesDataViewAdapter.getSelectionManager();
							if(sm.isItemContains(sii)){ sm.removeItem(sii); } else{ sm.addItem(sii); }
							apkFilesDataViewAdapter.notifyDataSetChanged();
						}else apkFilesDataViewAdapter.showItemOptions(view, position);
					}
				});
				
				this.gvAFList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
					public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id){
						if(apkFilesDataViewAdapter.isSelectionMode()){
							GarviVanItemInfo sii = apkFilesDataViewAdapter.getItem(position);
							SelectionManager sm = apkFilesDataViewAdapter.getSelectionManager();
							if(sm.isItemContains(sii)){ sm.removeItem(sii); } else{ sm.addItem(sii); }
							apkFilesDataViewAdapter.notifyDataSetChanged();
						}else apkFilesDataViewAdapter.showItemOptions(view, position);
						return true;
					}
				});
				
				this.btnAFStartScan.setOnClickListener(new View.OnClickListener(){
					public void onClick(View arg0){
						ServiceMain serviceMain = mainActivity.getMainService();
						if(serviceMain != null){
							serviceMain.startAPKFilesSearch();
							btnAFStartScan.setVisibility(View.INVISIBLE);
							vAFLastScanInfo.setVisibility(View.INVISIBLE);
							vAFSearchInfo.setVisibility(View.VISIBLE);
							vAFWaitView.setVisibility(View.VISIBLE);
							mainActivity.setTitleIconAnimated(true);
						}
				}});
				
			// Third page gets the same wiring; here adapter items are Dublicate objects, so a tap
			// toggles a whole Dublicate entry in the selection instead of a GarviVanItemInfo.
			this.viewDublicates = (ViewGroup) this.inflater.inflate
								(R.layout.view_dublicates, null);
				this.vDWaitView = this.viewDublicates.
								   findViewById(R.id.VD_content_wait);
				this.gvDList = (GridView) this.viewDublicates.
								findViewById(R.id.VD_list);
				this.tvDContentMessage = (TextView) this.viewDublicates.
								   		  findViewById(R.id.VD_content_message);
				this.btnDStartScan = this.viewDublicates.
									  findViewById(R.id.VD_options_btn_startscan);
				this.vDLastScanInfo = this.viewDublicates.
									   findViewById(R.id.VD_options_lastscaninfo);
				this.tvDLastScanDate = (TextView) this.viewDublicates.
										findViewById(R.id.VD_options_lastscaninfo_date);
				this.vDSearchInfo = this.viewDublicates.
									 findViewById(R.id.VD_options_search);
				this.tvDSearchInfoAction = (TextView) this.viewDublicates.
											findViewById(R.id.VD_options_search_currentaction);
				this.tvDSearchInfoProgressbarText = (TextView) this.viewDublicates.
													 findViewById(R.id.VD_options_search_progressbar_text);
				this.tvDSearchInfoTime = (TextView) this.viewDublicates.
										  findViewById(R.id.VD_options_search_time_value);
				this.pbDSearchInfoProgressbar = (ProgressBar) this.viewDublicates.
												 findViewById(R.id.VD_options_search_progressbar);
				
				this.gvDList.setOnScrollListener(new AbsListView.OnScrollListener(){
					public void onScrollStateChanged(AbsListView view, int scrollState){ if(scrollState == SCROLL_STATE_IDLE){ runDublicatesUpdateThreads(dublicatesDataViewAdapter.getItems()); } }
					public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount){}
				});
				
				this.gvDList.setSelector(R.drawable.viewsimpleitem_list_selector);
				this.gvDList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
					public void onItemClick(AdapterView<?> parent, View view, int position, long id){
						if(dublicatesDataViewAdapter.isSelectionMode()){
							Dublicate dub = dublicatesDataViewAdapter.getItem(position);
							SelectionManager sm = dublicatesDataViewAdapter.getSelectionManager();
							if(sm.isItemContains(dub)){ sm.removeItem(dub); } else{ sm.addItem(dub); }
							dublicatesDataViewAdapter.notifyDataSetChanged();
						}else dublicatesDataViewAdapter.showItemOptions(view, position);
					}
				});
				
				this.gvDList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
					public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id){
						if(dublicatesDataViewAdapter.isSelectionMode()){
							Dublicate dub = dublicatesDataViewAdapter.getItem(position);
							SelectionManager sm = dublicatesDataViewAdapter.getSelectionManager();
							if(sm.isItemContains(dub)){ sm.removeItem(dub); } else{ sm.addItem(dub); }
							dublicatesDataViewAdapter.notifyDataSetChanged();
						}else dublicatesDataViewAdapter.showItemOptions(view, position);
						return true;
					}
				});
				
				this.btnDStartScan.setOnClickListener(new View.OnClickListener(){
					public void onClick(View arg0){
						ServiceMain serviceMain = mainActivity.getMainService();
						if(serviceMain != null){
							serviceMain.startDublicatesSearch();
							btnDStartScan.setVisibility(View.INVISIBLE);
							vDLastScanInfo.setVisibility(View.INVISIBLE);
							vDSearchInfo.setVisibility(View.VISIBLE);
							vDWaitView.setVisibility(View.VISIBLE);
							mainActivity.setTitleIconAnimated(true);
						}
				}});
		
		// Insertion order fixes tab order and must match the position cases in
		// MiscPagerAdapter.getPageTitle().
		this.pages = new ArrayList<View>();
		this.pages.add(this.viewStrangeFiles);
		this.pages.add(this.viewAPKFiles);
		this.pages.add(this.viewDublicates);
		
		this.pagerAdapter = new MiscPagerAdapter();
		this.viewPager.setAdapter(this.pagerAdapter);
		// All page-change callbacks are empty, so switching tabs triggers no loading or refresh.
		this.viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
		public void onPageSelected(int arg0){}
		public void onPageScrolled(int arg0, float arg1, int arg2){}
		public void onPageScrollStateChanged(int arg0){}
		});
		
		// Service may not be bound yet. In that case this manager is not registered with it, all
		// three modes fall back to -1, and the pages keep the visibility they were inflated with.
		ServiceMain serviceMain = this.mainActivity.getMainService();
		if(serviceMain != null){
			// Registers this manager with the service. The public set*Search* and
			// on*FinishedSearch methods are usable from any thread, because each one posts to the
			// handler or starts a thread instead of touching views directly.
			serviceMain.setMiscManager(this);
			
			// Mode 1 means a search for this list is in progress: the title icon keeps animating
			// and the page shows its live search panel further down. Any other value is treated as
			// idle.
			switch(serviceMain.getStrangeFilesMode()){
				case 1:
					this.VIEWMODE_SF = VIEWMODE_SF_SEARCH;
					this.mainActivity.setTitleIconAnimated(true);
					break;
				default: this.VIEWMODE_SF = -1; break;
			}
			
			switch(serviceMain.getAPKFilesMode()){
				case 1:
					this.VIEWMODE_AF = VIEWMODE_AF_SEARCH;
					this.mainActivity.setTitleIconAnimated(true);
					break;
				default: this.VIEWMODE_AF = -1; break;
			}
			
			switch(serviceMain.getDublicatesMode()){
				case 1:
					this.VIEWMODE_D = VIEWMODE_D_SEARCH;
					this.mainActivity.setTitleIconAnimated(true);
					break;
				default: this.VIEWMODE_D = -1; break;
			}
			
		}else{
			this.VIEWMODE_SF = -1;
			this.VIEWMODE_AF = -1;
			this.VIEWMODE_D = -1;
		}
		
		// All three are posted, so they run after init() returns. Each writes
		// tvMiniInfoScanStartDate, so after this the mini label holds the duplicates date, or the
		// dash placeholder if that setting is missing.
		this.updateDateInfoStrangeFiles();
		this.updateDateInfoAPKFiles();
		this.updateDateInfoDublicates();
		
		// Restores the in-progress layout when this screen is built while a search is still
		// running, hiding the start button and last-scan panel so the user cannot start the same
		// search twice from here.
		if(this.VIEWMODE_SF == VIEWMODE_SF_SEARCH){
			this.vSFSearchInfo.setVisibility(View.VISIBLE);
			this.vSFLastScanInfo.setVisibility(View.INVISIBLE);
			this.btnSFStartScan.setVisibility(View.INVISIBLE);
		}
		
		if(this.VIEWMODE_AF == VIEWMODE_AF_SEARCH){
			this.vAFSearchInfo.setVisibility(View.VISIBLE);
			this.vAFLastScanInfo.setVisibility(View.INVISIBLE);
			this.btnAFStartScan.setVisibility(View.INVISIBLE);
		}
		
		if(this.VIEWMODE_D == VIEWMODE_D_SEARCH){
			this.vDSearchInfo.setVisibility(View.VISIBLE);
			this.vDLastScanInfo.setVisibility(View.INVISIBLE);
			this.btnDStartScan.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Отобразить модуль в основном контейнере
	 * UI
	 * 
	 */
	public void show(){
		// Mode 5 marks this module as the active screen; onResume() checks for the same value to
		// call show() again.
		this.mainActivity.setViewMode(5);
		
		this.handler.post(new Runnable(){
		public void run(){
			
			// Detaches whatever the container held and attaches this module's root. viewMisc is
			// the same instance on every call, so pages, adapters and scroll positions survive
			// between shows.
			layoutConteiner.removeAllViews();
			layoutConteiner.addView(viewMisc);
			
			// A refresh starts only on the first show for each list; later shows reuse the
			// existing adapter, and new data arrives through the refresh toolbar item, a finished
			// search or a completed operation.
			if(strangeFilesDataViewAdapter == null){
				ThreadRefreshStrangeFiles threadSFRefresh = new ThreadRefreshStrangeFiles();
				threadSFRefresh.start();
			}
			
			if(apkFilesDataViewAdapter == null){
				ThreadRefreshApkFiles threadAFRefresh = new ThreadRefreshApkFiles();
				threadAFRefresh.start();
			}
			
			if(dublicatesDataViewAdapter == null){
				ThreadRefreshDublicates threadDRefresh = new ThreadRefreshDublicates();
				threadDRefresh.start();
			}
		}});
	}
	
	/**
	 * Back is consumed by the first matching state in a fixed order: strange-files selection mode,
	 * then its open toolbar container, then the same two checks for APK files and for duplicates.
	 * Only when none applies does the activity exit. The checks do not look at which tab is
	 * visible, so back on the third tab first leaves selection mode on the first tab if that one
	 * is active.
	 */
	public void onBackPressed(){
		if(this.strangeFilesDataViewAdapter != null && this.strangeFilesDataViewAdapter.isSelectionMode()){
			this.strangeFilesDataViewAdapter.changeSelectionMode();
			
		}else if(this.strangeFilesDataViewAdapter != null && this.strangeFilesDataViewAdapter.getToolsBar() != null && this.strangeFilesDataViewAdapter.getToolsBar().isConteinerShow()){
			this.strangeFilesDataViewAdapter.getToolsBar().hideConteiner();
			
		}else if(this.apkFilesDataViewAdapter != null && this.apkFilesDataViewAdapter.isSelectionMode()){
			this.apkFilesDataViewAdapter.changeSelectionMode();
			
		}else if(this.apkFilesDataViewAdapter != null && this.apkFilesDataViewAdapter.getToolsBar() != null && this.apkFilesDataViewAdapter.getToolsBar().isConteinerShow()){
			this.apkFilesDataViewAdapter.getToolsBar().hideConteiner();
			
		}else if(this.dublicatesDataViewAdapter != null && this.dublicatesDataViewAdapter.isSelectionMode()){
			this.dublicatesDataViewAdapter.changeSelectionMode();
			
		}else if(this.dublicatesDataViewAdapter != null && this.dublicatesDataViewAdapter.getToolsBar() != null && this.dublicatesDataViewAdapter.getToolsBar().isConteinerShow()){
			this.dublicatesDataViewAdapter.getToolsBar().hideConteiner();
			
		}else this.mainActivity.exit();
	}
	
	/**
	 * Re-shows the module only when mode 5 is still set, which show() itself sets; another active
	 * screen is left alone.
	 */
	public void onResume(){
		if(this.mainActivity.getViewMode() == 5){
			this.show();
		}
	}
	
	//==================================[OTHERS]====================================
	
	private class MiscPagerAdapter extends PagerAdapter{
		/**
		 * Holds no state of its own; it reads the outer pages list.
		 */
		public MiscPagerAdapter() { }

		/**
		 * Count follows pages, so it is 3 once init() has run.
		 */
		public int getCount(){ return pages.size(); }
		
		/**
		 * Pages are never recreated: the stored view is added to the pager and returned as the key
		 * object, so isViewFromObject() can match a view to its key with equals().
		 */
		public View instantiateItem(View collection, int position){
			View v = pages.get(position);
			((ViewPager) collection).addView(v);
			return v;
		}

		/**
		 * Removing only detaches the view from the pager; it stays in pages and is added again
		 * when the pager instantiates that position later.
		 */
		public void destroyItem(View collection, int position, Object view){ ((ViewPager) collection).removeView((View)view); }

		public boolean isViewFromObject(View arg0, Object arg1){ return arg0.equals(arg1); }
		
		@Override
		public CharSequence getPageTitle(int position){
			// Positions outside 0..2 get the literal "unknown".
			String title = "unknown";
			switch(position){
				case 0: title = mainActivity.getString(R.string.str328); break;
				case 1: title = mainActivity.getString(R.string.str329); break;
				case 2: title = mainActivity.getString(R.string.str330); break;
			}
			return title;
		}
	}
	
	/**
	 * Adapter for the first grid that also owns that page's ToolsBar and SelectionManager, both
	 * constructed with viewStrangeFiles. Because every refresh builds a new adapter, it also
	 * rebuilds both bars, and the new adapter starts outside selection mode.
	 */
	private class StrangeFilesDataViewAdapter extends BaseAdapter{
		/**
		 * The list passed in, not a copy; icon loader threads replace entries in it with set() and
		 * then redraw the grid.
		 */
		private ArrayList<GarviVanItemInfo> items;
		
		/**
		 * True while the grid shows checkboxes; taps then toggle selection instead of opening the
		 * popup.
		 */
		private boolean SELECTION_MODE;
		private SelectionManager sm;
		private ToolsBar tb;
		
		public StrangeFilesDataViewAdapter(ArrayList<GarviVanItemInfo> list){
			this.items = list;
			
			this.SELECTION_MODE = false;
			this.sm = new SelectionManager(mainActivity.getApplicationContext(), viewStrangeFiles);
			this.tb = new ToolsBar(mainActivity.getApplicationContext(), viewStrangeFiles);
			
			// initToolsBar() and initSelectionManager() each construct their own bar, assign it to
			// the field and add their items, so the bars used afterwards are the ones built there.
			this.initToolsBar();
			this.initSelectionManager();
		}
		
		public boolean isSelectionMode(){ return this.SELECTION_MODE; }
		
		/**
		 * Leaving selection mode clears every selected item before hiding the selection bar and
		 * showing the toolbar; entering shows the selection bar and hides the toolbar.
		 * notifyDataSetChanged() makes getView() show or hide the checkboxes for the new mode.
		 */
		public void changeSelectionMode(){
			if(this.SELECTION_MODE){
				this.SELECTION_MODE = false;
				this.sm.removeAllItems();
				this.sm.hide();
				this.tb.show();
			}else{
				this.SELECTION_MODE = true;
				this.sm.show();
				this.tb.hide();
			}
			this.notifyDataSetChanged();
		}
		
		public SelectionManager getSelectionManager(){ return this.sm; }
		public ToolsBar getToolsBar(){ return this.tb; }
		
		/**
		 * Builds a popup titled with the item name and three actions: remove, add to includes, add
		 * to exceptions. Each action dismisses the popup, asks for confirmation in an SCPDialog,
		 * and only the positive button starts a StrangeFilesOperationExecutorThread with the
		 * matching single-item action; the negative button only cancels the dialog.
		 */
		private void showItemOptions(View v, final int pos){
			final GarviVanItemInfo sii = getItem(pos);
			final VerticalQuickAction popup_window = new VerticalQuickAction(mainActivity);
			popup_window.setTitle(sii.getName());
			
			final VerticalActionItem vai_remove = new VerticalActionItem();
			vai_remove.setIcon(mainActivity.getResources().getDrawable(R.drawable.popup_icon_remove));
			vai_remove.setText(mainActivity.getString(R.string.str307));
			vai_remove.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
			popup_window.dismiss();
				
			SCPDialog.Builder dialog = new SCPDialog.Builder(mainActivity);
			dialog.setTitle(sii.getName());
			// Dialog icon falls back to the default file drawable when the item has no bitmap,
			// which is the case for rows the icon loader has not reached or could not find an icon
			// for.
			if(sii.getIconBitmap() == null) dialog.setIcon(R.drawable.icon_default_file);
			else dialog.setIcon(sii.getIconBitmap());
			dialog.setMessage(R.string.str311);
			dialog.setNegativeButton(R.string.str098, new DialogInterface.OnClickListener(){ public void onClick(DialogInterface dialog, int which){ dialog.cancel(); } });
			// Dialog is cancelled before the thread starts; the thread's constructor posts the
			// wait overlay and the exit from selection mode to the UI thread.
			dialog.setPositiveButton(R.string.str097, new DialogInterface.OnClickListener(){ public void onClick(DialogInterface dialog, int which){ dialog.cancel();
				StrangeFilesOperationExecutorThread oe = new StrangeFilesOperationExecutorThread();
				oe.setCurrentAction(StrangeFilesOperationExecutorThread.ACTION_REMOVE);
				oe.setItem(sii);
				oe.start();
			} });
			dialog.create().show();
			}});
			
			final VerticalActionItem vai_addtoinc = new VerticalActionItem();
			vai_addtoinc.setIcon(mainActivity.getResources().getDrawable(R.drawable.popup_icon_addtoincludes));
			vai_addtoinc.setText(mainActivity.getString(R.string.str094));
			vai_addtoinc.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
			popup_window.dismiss();
				
			SCPDialog.Builder dialog = new SCPDialog.Builder(mainActivity);
			dialog.setTitle(sii.getName());
			if(sii.getIconBitmap() != null) dialog.setIcon(sii.getIconBitmap());
			else dialog.setIcon(R.drawable.icon_default_file);
			dialog.setMessage(mainActivity.getString(R.string.str099));
			dialog.setNegativeButton(R.string.str098, new DialogInterface.OnClickListener(){ public void onClick(DialogInterface dialog, int which){ dialog.cancel(); } });
			dialog.setPositiveButton(R.string.str097, new DialogInterface.OnClickListener(){ public void onClick(DialogInterface dialog, int which){ dialog.cancel(); 
				StrangeFilesOperationExecutorThread oe = new StrangeFilesOperationExecutorThread();
				// Adding to includes only records the path; the row stays in the table, unlike the
				// exception action, which also deletes the row.
				oe.setCurrentAction(StrangeFilesOperationExecutorThread.ACTION_ADDTOINCLUDES);
				oe.setItem(sii);
				oe.start();
			} });
			dialog.create().show();
			}});
			
			final VerticalActionItem vai_addtoexc = new VerticalActionItem();
			vai_addtoexc.setIcon(mainActivity.getResources().getDrawable(R.drawable.popup_icon_addtoexceptions));
			vai_addtoexc.setText(mainActivity.getString(R.string.str095));
			vai_addtoexc.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
			popup_window.dismiss();
				
			SCPDialog.Builder dialog = new SCPDialog.Builder(mainActivity);
			dialog.setTitle(sii.getName());
			if(sii.getIconBitmap() != null) dialog.setIcon(sii.getIconBitmap());
			else dialog.setIcon(R.drawable.icon_default_file);
			dialog.setMessage(mainActivity.getString(R.string.str100));
			dialog.setNegativeButton(R.string.str098, new DialogInterface.OnClickListener(){ public void onClick(DialogInterface dialog, int which){ dialog.cancel(); } });
			dialog.setPositiveButton(R.string.str097, new DialogInterface.OnClickListener(){ public void onClick(DialogInterface dialog, int which){ dialog.cancel();  
				StrangeFilesOperationExecutorThread oe = new StrangeFilesOperationExecutorThread();
				oe.setCurrentAction(StrangeFilesOperationExecutorThread.ACTION_ADDTOEXCEPTION);
				oe.setItem(sii);
				oe.start();
			} });
			dialog.create().show();
			}});
			
			// Separators go between the three actions, and this order is the order the popup shows
			// them in.
			popup_window.addActionItem(vai_remove);
			popup_window.addSeparator();
			popup_window.addActionItem(vai_addtoinc);
			popup_window.addSeparator();
			popup_window.addActionItem(vai_addtoexc);
			popup_window.show(v);
		}
		
		/**
		 * Toolbar has two items: one enters selection mode, the other hides the toolbar's
		 * container and reloads the list from the database in a new ThreadRefreshStrangeFiles. The
		 * bar is shown right away, so every fresh adapter starts with the toolbar visible.
		 */
		private void initToolsBar(){
			this.tb = new ToolsBar(mainActivity.getApplicationContext(), viewStrangeFiles);
			
			final ToolsBarItem tbi_selection = new ToolsBarItem();
			tbi_selection.seticon(mainActivity.getResources().getDrawable(R.drawable.toolsbar_btn_selection));
			tbi_selection.settext(R.string.str016);
			tbi_selection.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v){
					tb.hide();
					changeSelectionMode();
			}});
			
			final ToolsBarItem tbi_refresh = new ToolsBarItem();
			tbi_refresh.seticon(mainActivity.getResources().getDrawable(R.drawable.toolsbar_btn_refresh));
			tbi_refresh.settext(R.string.str014);
			tbi_refresh.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v){
					tb.hideConteiner();
					// When that refresh finishes it replaces this adapter, and with it this
					// toolbar.
					ThreadRefreshStrangeFiles threadSFRefresh = new ThreadRefreshStrangeFiles();
					threadSFRefresh.start();
			}});
			
			this.tb.addItem(tbi_selection);
			this.tb.addItem(tbi_refresh);
			this.tb.show();
		}
		
		/**
		 * Selection bar holds six items, added in the order unselect all, select all, remove, add
		 * to includes, add to exceptions, cancel. The three bulk actions read the current
		 * selection, show a short toast when it is empty, and otherwise confirm in a dialog before
		 * starting a list action on an executor thread.
		 */
		private void initSelectionManager(){
			this.sm = new SelectionManager(mainActivity.getApplicationContext(), viewStrangeFiles);
			
			final SelectionManagerBarItem smbi_selectall = new SelectionManagerBarItem();
			smbi_selectall.seticon(mainActivity.getResources().getDrawable(R.drawable.selman_btn_selall));
			smbi_selectall.settext(R.string.str017);
			smbi_selectall.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v){
					sm.hideConteiner();
					
					// Adds every loaded item, not only the visible rows; the redraw then marks
					// every checkbox.
					ArrayList<GarviVanItemInfo> strange_files = getItems();
					for(int i = 0; i < strange_files.size(); i++){
						GarviVanItemInfo sii = strange_files.get(i);
						sm.addItem(sii);
					}
					
					notifyDataSetChanged();
			}});
			
			final SelectionManagerBarItem smbi_unselectall = new SelectionManagerBarItem();
			smbi_unselectall.seticon(mainActivity.getResources().getDrawable(R.drawable.selman_btn_unselall));
			smbi_unselectall.settext(R.string.str019);
			smbi_unselectall.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v){
					// Clears the selection but stays in selection mode; only the cancel item
					// leaves it.
					sm.removeAllItems();
					sm.hideConteiner();
					notifyDataSetChanged();
			}});
			
			final SelectionManagerBarItem smbi_remove = new SelectionManagerBarItem();
			smbi_remove.seticon(mainActivity.getResources().getDrawable(R.drawable.selman_btn_remove));
			smbi_remove.settext(R.string.str108);
			smbi_remove.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v){
					// Held in a final local so the dialog callback can pass it on; setItemsList()
					// copies its elements into the thread's own list.
					final ArrayList<GarviVanItemInfo> list = sm.getSelectedItems();
					if(list.size() != 0){
						SCPDialog.Builder dialog = new SCPDialog.Builder(mainActivity);
						dialog.setTitle(mainActivity.getString(R.string.str108));
						dialog.setMessage(mainActivity.getString(R.string.str109));
						dialog.setNegativeButton(R.string.str098, new DialogInterface.OnClickListener(){ public void onClick(DialogInterface dialog, int which){ dialog.cancel(); } });
						dialog.setPositiveButton(R.string.str097, new DialogInterface.OnClickListener(){ public void onClick(DialogInterface dialog, int which){ dialog.cancel();
							StrangeFilesOperationExecutorThread oe = new StrangeFilesOperationExecutorThread();
							oe.setCurrentAction(StrangeFilesOperationExecutorThread.ACTION_REMOVE_LIST);
							oe.setItemsList(list);
							oe.start();
						} });
						dialog.create().show();
					}else Toast.makeText(mainActivity.getApplicationContext(), R.string.str304, Toast.LENGTH_SHORT).show();
			}});
			
			final SelectionManagerBarItem smbi_addtoinc = new SelectionManagerBarItem();
			smbi_addtoinc.seticon(mainActivity.getResources().getDrawable(R.drawable.selman_btn_addtoincludes));
			smbi_addtoinc.settext(R.string.str110);
			smbi_addtoinc.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v){
					final ArrayList<GarviVanItemInfo> list = sm.getSelectedItems();
					if(list.size() != 0){
						SCPDialog.Builder dialog = new SCPDialog.Builder(mainActivity);
						dialog.setTitle(mainActivity.getString(R.string.str110));
						dialog.setMessage(mainActivity.getString(R.string.str111));
						dialog.setNegativeButton(R.string.str098, new DialogInterface.OnClickListener(){ public void onClick(DialogInterface dialog, int which){ dialog.cancel(); } });
						dialog.setPositiveButton(R.string.str097, new DialogInterface.OnClickListener(){ public void onClick(DialogInterface dialog, int which){ dialog.cancel();
							StrangeFilesOperationExecutorThread oe = new StrangeFilesOperationExecutorThread();
							oe.setCurrentAction(StrangeFilesOperationExecutorThread.ACTION_ADDTOINCLUDES_LIST);
							oe.setItemsList(list);
							oe.start();
						} });
						dialog.create().show();
					}else Toast.makeText(mainActivity.getApplicationContext(), R.string.str304, Toast.LENGTH_SHORT).show();
			}});
			
			final SelectionManagerBarItem smbi_addtoexc = new SelectionManagerBarItem();
			smbi_addtoexc.seticon(mainActivity.getResources().getDrawable(R.drawable.selman_btn_addtoexception));
			smbi_addtoexc.settext(R.string.str112);
			smbi_addtoexc.setOnClickListener(new View.OnClickListener(){ public void onClick(View v){
					final ArrayList<GarviVanItemInfo> list = sm.getSelectedItems();
					if(list.size() != 0){
						SCPDialog.Builder dialog = new SCPDialog.Builder(mainActivity);
						dialog.setTitle(mainActivity.getString(R.string.str112));
						dialog.setMessage(mainActivity.getString(R.string.str113));
						dialog.setNegativeButton(R.string.str098, new DialogInterface.OnClickListener(){ public void onClick(DialogInterface dialog, int which){ dialog.cancel(); } });
						dialog.setPositiveButton(R.string.str097, new DialogInterface.OnClickListener(){ public void onClick(DialogInterface dialog, int which){ dialog.cancel();
							StrangeFilesOperationExecutorThread oe = new StrangeFilesOperationExecutorThread();
							oe.setCurrentAction(StrangeFilesOperationExecutorThread.ACTION_ADDTOEXCEPTION_LIST);
							oe.setItemsList(list);
							oe.start();
						} });
						dialog.create().show();
					}else Toast.makeText(mainActivity.getApplicationContext(), R.string.str304, Toast.LENGTH_SHORT).show();
			}});
			
			final SelectionManagerBarItem smbi_cancel = new SelectionManagerBarItem();
			smbi_cancel.seticon(mainActivity.getResources().getDrawable(R.drawable.selman_btn_cancel));
			smbi_cancel.settext(R.string.str037);
			smbi_cancel.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v){ 
					// Cancel is the bar item that leaves selection mode, clearing the selection on
					// the way out.
					changeSelectionMode();
			}});
			
			this.sm.addBarItem(smbi_unselectall);
			this.sm.addBarItem(smbi_selectall);
			this.sm.addBarItem(smbi_remove);
			this.sm.addBarItem(smbi_addtoinc);
			this.sm.addBarItem(smbi_addtoexc);
			this.sm.addBarItem(smbi_cancel);
		}
		
		/**
		 * Count is read straight from items, so it changes as soon as the backing list does.
		 */
		@Override public int getCount(){ return this.items.size(); }
	
		@Override public GarviVanItemInfo getItem(int position){ return this.items.get(position); }
	
		public ArrayList<GarviVanItemInfo> getItems(){ return this.items; }
	
		/**
		 * Ids are positions, so they carry no meaning across reloads.
		 */
		@Override public long getItemId(int position){ return position; }
	
		/**
		 * Reuses the row passed back by the grid: a new row is inflated and its child views cached
		 * in a ViewHolder tag only when convertView is null, otherwise the cached holder is taken
		 * from the tag.
		 */
		@Override public View getView(int position, View convertView, ViewGroup parent){
			ViewHolder holder;
	
			if(convertView == null){
				holder = new ViewHolder();
	
				convertView = inflater.inflate(R.layout.activity_viewsimpleitem_item, null);
				holder.checkbox		 =	(ImageView)	convertView.findViewById(R.id.AVSII_checkbox);
				holder.icon			 =	(ImageView)	convertView.findViewById(R.id.AVSII_icon);
				holder.name			 = 	(TextView)	convertView.findViewById(R.id.AVSII_name);
				holder.path			 =	(TextView)	convertView.findViewById(R.id.AVSII_path);
				holder.date			 =	(TextView)	convertView.findViewById(R.id.AVSII_date);
				holder.size			 =	(TextView)	convertView.findViewById(R.id.AVSII_size);
				holder.size_text	 = 	(TextView)	convertView.findViewById(R.id.AVSII_size_text);
	
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
	
			GarviVanItemInfo sii = items.get(position);
	
			Bitmap item_icon = sii.getIconBitmap();
	
			String item_name = sii.getName();
			String item_path = sii.getPath();
	
			long item_size = sii.getSize();
			long item_datemod = sii.getLastModifiedDate();
			
			// Row time comes before the date, with two spaces between, whereas the last-scan
			// labels use date first, then time.
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm  dd.MM.yyyy");
			String str_date = sdf.format(new Date(item_datemod));
			// getSizeString() is expected to return a number and a unit separated by one space. A
			// null result becomes "0 b", which splits into "0" for the size view and "b" for the
			// unit view; index 1 must exist, so the string needs at least one space.
			String str_size = SCPlib.getSizeString(item_size);
			if(str_size == null) str_size = "0 b";
			String[] str_size_array = str_size.split(" ");
	
			if(item_icon != null) holder.icon.setImageBitmap(item_icon);
			else holder.icon.setImageResource(R.drawable.icon_default_file);
	
			if(item_name != null) holder.name.setText(item_name);
			if(item_path != null) holder.path.setText(item_path);
			if(str_date != null) holder.date.setText(str_date);
			holder.size.setVisibility(View.VISIBLE);
			holder.size_text.setVisibility(View.VISIBLE);
			holder.size.setText(str_size_array[0]);
			holder.size_text.setText(str_size_array[1]);
	
			// Even positions (0, 2, 4...) give position % 2 of 0 and get the "second" background,
			// odd positions the "first", producing alternating row colors.
			if(position % 2 < 1) convertView.setBackgroundResource(R.drawable.viewsimpleitem_item_background_second);
			else convertView.setBackgroundResource(R.drawable.viewsimpleitem_item_background_first);
	
			// Checkbox shows only in selection mode, and its image reflects whether the
			// SelectionManager currently holds this item.
			if(this.SELECTION_MODE){
				holder.checkbox.setVisibility(View.VISIBLE);
	
				if((this.sm != null) && (this.sm.isItemContains(sii))) holder.checkbox.setImageResource(R.drawable.viewsimpleitem_item_checkbox_selected);
				else holder.checkbox.setImageResource(R.drawable.viewsimpleitem_item_checkbox_unselected);
			}else holder.checkbox.setVisibility(View.GONE);
	
			return convertView;
		}
	
		/**
		 * Cached child views of one row, stored as the row's tag so recycled rows skip
		 * findViewById().
		 */
		class ViewHolder{
			ImageView checkbox;
			ImageView icon;
	
			TextView name;
			TextView path;
			TextView date;
			TextView size;
			TextView size_text;
		}
	}
	
	/**
	 * Same structure as StrangeFilesDataViewAdapter, built against viewAPKFiles; rows and dialogs
	 * without a bitmap use the default app drawable, and every action goes to an
	 * ApkFilesOperationExecutorThread.
	 */
	private class ApkFilesDataViewAdapter extends BaseAdapter{
		private ArrayList<GarviVanItemInfo> items;
		
		private boolean SELECTION_MODE;
		private SelectionManager sm;
		private ToolsBar tb;
		
		public ApkFilesDataViewAdapter(ArrayList<GarviVanItemInfo> list){
			this.items = list;
			
			this.SELECTION_MODE = false;
			this.sm = new SelectionManager(mainActivity.getApplicationContext(), viewAPKFiles);
			this.tb = new ToolsBar(mainActivity.getApplicationContext(), viewAPKFiles);
			
			this.initToolsBar();
			this.initSelectionManager();
		}
		
		public boolean isSelectionMode(){ return this.SELECTION_MODE; }
		
		public void changeSelectionMode(){
			if(this.SELECTION_MODE){
				this.SELECTION_MODE = false;
				this.sm.removeAllItems();
				this.sm.hide();
				this.tb.show();
			}else{
				this.SELECTION_MODE = true;
				this.sm.show();
				this.tb.hide();
			}
			this.notifyDataSetChanged();
		}
		
		public SelectionManager getSelectionManager(){ return this.sm; }
		public ToolsBar getToolsBar(){ return this.tb; }
		
		/**
		 * Popup and confirmation flow match the first list; only the executor class and the
		 * fallback icon differ.
		 */
		private void showItemOptions(View v, final int pos){
			final GarviVanItemInfo sii = getItem(pos);
			final VerticalQuickAction popup_window = new VerticalQuickAction(mainActivity);
			popup_window.setTitle(sii.getName());
			
			final VerticalActionItem vai_remove = new VerticalActionItem();
			vai_remove.setIcon(mainActivity.getResources().getDrawable(R.drawable.popup_icon_remove));
			vai_remove.setText(mainActivity.getString(R.string.str307));
			vai_remove.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
			popup_window.dismiss();
				
			SCPDialog.Builder dialog = new SCPDialog.Builder(mainActivity);
			dialog.setTitle(sii.getName());
			if(sii.getIconBitmap() == null) dialog.setIcon(R.drawable.icon_default_app);
			else dialog.setIcon(sii.getIconBitmap());
			dialog.setMessage(R.string.str311);
			dialog.setNegativeButton(R.string.str098, new DialogInterface.OnClickListener(){ public void onClick(DialogInterface dialog, int which){ dialog.cancel(); } });
			dialog.setPositiveButton(R.string.str097, new DialogInterface.OnClickListener(){ public void onClick(DialogInterface dialog, int which){ dialog.cancel();  
				ApkFilesOperationExecutorThread oe = new ApkFilesOperationExecutorThread();
				oe.setCurrentAction(ApkFilesOperationExecutorThread.ACTION_REMOVE);
				oe.setItem(sii);
				oe.start();
			} });
			dialog.create().show();
			}});
			
			final VerticalActionItem vai_addtoinc = new VerticalActionItem();
			vai_addtoinc.setIcon(mainActivity.getResources().getDrawable(R.drawable.popup_icon_addtoincludes));
			vai_addtoinc.setText(mainActivity.getString(R.string.str094));
			vai_addtoinc.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
			popup_window.dismiss();
				
			SCPDialog.Builder dialog = new SCPDialog.Builder(mainActivity);
			dialog.setTitle(sii.getName());
			if(sii.getIconBitmap() != null) dialog.setIcon(sii.getIconBitmap());
			else dialog.setIcon(R.drawable.icon_default_app);
			dialog.setMessage(mainActivity.getString(R.string.str099));
			dialog.setNegativeButton(R.string.str098, new DialogInterface.OnClickListener(){ public void onClick(DialogInterface dialog, int which){ dialog.cancel(); } });
			dialog.setPositiveButton(R.string.str097, new DialogInterface.OnClickListener(){ public void onClick(DialogInterface dialog, int which){ dialog.cancel();
				ApkFilesOperationExecutorThread oe = new ApkFilesOperationExecutorThread();
				oe.setCurrentAction(ApkFilesOperationExecutorThread.ACTION_ADDTOINCLUDES);
				oe.setItem(sii);
				oe.start();
			} });
			dialog.create().show();
			}});
			
			final VerticalActionItem vai_addtoexc = new VerticalActionItem();
			vai_addtoexc.setIcon(mainActivity.getResources().getDrawable(R.drawable.popup_icon_addtoexceptions));
			vai_addtoexc.setText(mainActivity.getString(R.string.str095));
			vai_addtoexc.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
			popup_window.dismiss();
				
			SCPDialog.Builder dialog = new SCPDialog.Builder(mainActivity);
			dialog.setTitle(sii.getName());
			if(sii.getIconBitmap() != null) dialog.setIcon(sii.getIconBitmap());
			else dialog.setIcon(R.drawable.icon_default_app);
			dialog.setMessage(mainActivity.getString(R.string.str100));
			dialog.setNegativeButton(R.string.str098, new DialogInterface.OnClickListener(){ public void onClick(DialogInterface dialog, int which){ dialog.cancel(); } });
			dialog.setPositiveButton(R.string.str097, new DialogInterface.OnClickListener(){ public void onClick(DialogInterface dialog, int which){ dialog.cancel();
				ApkFilesOperationExecutorThread oe = new ApkFilesOperationExecutorThread();
				oe.setCurrentAction(ApkFilesOperationExecutorThread.ACTION_ADDTOEXCEPTION);
				oe.setItem(sii);
				oe.start();
			} });
			dialog.create().show();
			}});
			
			popup_window.addActionItem(vai_remove);
			popup_window.addSeparator();
			popup_window.addActionItem(vai_addtoinc);
			popup_window.addSeparator();
			popup_window.addActionItem(vai_addtoexc);
			popup_window.show(v);
		}
		
		/**
		 * Refresh item here reloads the APK table through a new ThreadRefreshApkFiles, which
		 * replaces this adapter when it finishes.
		 */
		private void initToolsBar(){
			this.tb = new ToolsBar(mainActivity.getApplicationContext(), viewAPKFiles);
			
			final ToolsBarItem tbi_selection = new ToolsBarItem();
			tbi_selection.seticon(mainActivity.getResources().getDrawable(R.drawable.toolsbar_btn_selection));
			tbi_selection.settext(R.string.str016);
			tbi_selection.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v){
					tb.hide();
					changeSelectionMode();
			}});
			
			final ToolsBarItem tbi_refresh = new ToolsBarItem();
			tbi_refresh.seticon(mainActivity.getResources().getDrawable(R.drawable.toolsbar_btn_refresh));
			tbi_refresh.settext(R.string.str014);
			tbi_refresh.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v){
					tb.hideConteiner();
					ThreadRefreshApkFiles threadAFRefresh = new ThreadRefreshApkFiles();
					threadAFRefresh.start();
			}});
			
			this.tb.addItem(tbi_selection);
			this.tb.addItem(tbi_refresh);
			this.tb.show();
		}
		
		/**
		 * Same six bar items in the same order as the first list; bulk actions read
		 * getSelectedItems() and pass the list to an ApkFilesOperationExecutorThread.
		 */
		private void initSelectionManager(){
			this.sm = new SelectionManager(mainActivity.getApplicationContext(), viewAPKFiles);
			
			final SelectionManagerBarItem smbi_selectall = new SelectionManagerBarItem();
			smbi_selectall.seticon(mainActivity.getResources().getDrawable(R.drawable.selman_btn_selall));
			smbi_selectall.settext(R.string.str017);
			smbi_selectall.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v){
					sm.hideConteiner();
					
					ArrayList<GarviVanItemInfo> apk_files = getItems();
					for(int i = 0; i < apk_files.size(); i++){
						GarviVanItemInfo sii = apk_files.get(i);
						sm.addItem(sii);
					}
					
					notifyDataSetChanged();
			}});
			
			final SelectionManagerBarItem smbi_unselectall = new SelectionManagerBarItem();
			smbi_unselectall.seticon(mainActivity.getResources().getDrawable(R.drawable.selman_btn_unselall));
			smbi_unselectall.settext(R.string.str019);
			smbi_unselectall.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v){
					sm.removeAllItems();
					sm.hideConteiner();
					notifyDataSetChanged();
			}});
			
			final SelectionManagerBarItem smbi_remove = new SelectionManagerBarItem();
			smbi_remove.seticon(mainActivity.getResources().getDrawable(R.drawable.selman_btn_remove));
			smbi_remove.settext(R.string.str108);
			smbi_remove.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v){
					final ArrayList<GarviVanItemInfo> list = sm.getSelectedItems();
					if(list.size() != 0){
						SCPDialog.Builder dialog = new SCPDialog.Builder(mainActivity);
						dialog.setTitle(mainActivity.getString(R.string.str108));
						dialog.setMessage(mainActivity.getString(R.string.str109));
						dialog.setNegativeButton(R.string.str098, new DialogInterface.OnClickListener(){ public void onClick(DialogInterface dialog, int which){ dialog.cancel(); } });
						dialog.setPositiveButton(R.string.str097, new DialogInterface.OnClickListener(){ public void onClick(DialogInterface dialog, int which){ dialog.cancel();
							ApkFilesOperationExecutorThread oe = new ApkFilesOperationExecutorThread();
							oe.setCurrentAction(ApkFilesOperationExecutorThread.ACTION_REMOVE_LIST);
							oe.setItemsList(list);
							oe.start();
						} });
						dialog.create().show();
					}else Toast.makeText(mainActivity.getApplicationContext(), R.string.str304, Toast.LENGTH_SHORT).show();
			}});
			
			final SelectionManagerBarItem smbi_addtoinc = new SelectionManagerBarItem();
			smbi_addtoinc.seticon(mainActivity.getResources().getDrawable(R.drawable.selman_btn_addtoincludes));
			smbi_addtoinc.settext(R.string.str110);
			smbi_addtoinc.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v){
					final ArrayList<GarviVanItemInfo> list = sm.getSelectedItems();
					if(list.size() != 0){
						SCPDialog.Builder dialog = new SCPDialog.Builder(mainActivity);
						dialog.setTitle(mainActivity.getString(R.string.str110));
						dialog.setMessage(mainActivity.getString(R.string.str111));
						dialog.setNegativeButton(R.string.str098, new DialogInterface.OnClickListener(){ public void onClick(DialogInterface dialog, int which){ dialog.cancel(); } });
						dialog.setPositiveButton(R.string.str097, new DialogInterface.OnClickListener(){ public void onClick(DialogInterface dialog, int which){ dialog.cancel();
							ApkFilesOperationExecutorThread oe = new ApkFilesOperationExecutorThread();
							oe.setCurrentAction(ApkFilesOperationExecutorThread.ACTION_ADDTOINCLUDES_LIST);
							oe.setItemsList(list);
							oe.start();
						} });
						dialog.create().show();
					}else Toast.makeText(mainActivity.getApplicationContext(), R.string.str304, Toast.LENGTH_SHORT).show();
			}});
			
			final SelectionManagerBarItem smbi_addtoexc = new SelectionManagerBarItem();
			smbi_addtoexc.seticon(mainActivity.getResources().getDrawable(R.drawable.selman_btn_addtoexception));
			smbi_addtoexc.settext(R.string.str112);
			smbi_addtoexc.setOnClickListener(new View.OnClickListener(){ public void onClick(View v){
					final ArrayList<GarviVanItemInfo> list = sm.getSelectedItems();
					if(list.size() != 0){
						SCPDialog.Builder dialog = new SCPDialog.Builder(mainActivity);
						dialog.setTitle(mainActivity.getString(R.string.str112));
						dialog.setMessage(mainActivity.getString(R.string.str113));
						dialog.setNegativeButton(R.string.str098, new DialogInterface.OnClickListener(){ public void onClick(DialogInterface dialog, int which){ dialog.cancel(); } });
						dialog.setPositiveButton(R.string.str097, new DialogInterface.OnClickListener(){ public void onClick(DialogInterface dialog, int which){ dialog.cancel();
							ApkFilesOperationExecutorThread oe = new ApkFilesOperationExecutorThread();
							oe.setCurrentAction(ApkFilesOperationExecutorThread.ACTION_ADDTOEXCEPTION_LIST);
							oe.setItemsList(list);
							oe.start();
						} });
						dialog.create().show();
					}else Toast.makeText(mainActivity.getApplicationContext(), R.string.str304, Toast.LENGTH_SHORT).show();
			}});
			
			final SelectionManagerBarItem smbi_cancel = new SelectionManagerBarItem();
			smbi_cancel.seticon(mainActivity.getResources().getDrawable(R.drawable.selman_btn_cancel));
			smbi_cancel.settext(R.string.str037);
			smbi_cancel.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v){ 
					changeSelectionMode();
			}});
			
			this.sm.addBarItem(smbi_unselectall);
			this.sm.addBarItem(smbi_selectall);
			this.sm.addBarItem(smbi_remove);
			this.sm.addBarItem(smbi_addtoinc);
			this.sm.addBarItem(smbi_addtoexc);
			this.sm.addBarItem(smbi_cancel);
		}
		
		@Override public int getCount(){ return this.items.size(); }
	
		@Override public GarviVanItemInfo getItem(int position){ return this.items.get(position); }
	
		public ArrayList<GarviVanItemInfo> getItems(){ return this.items; }
	
		@Override public long getItemId(int position){ return position; }
	
		/**
		 * Uses the same single-item row layout as the first list, with the same ViewHolder
		 * caching.
		 */
		@Override public View getView(int position, View convertView, ViewGroup parent){
			ViewHolder holder;
	
			if(convertView == null){
				holder = new ViewHolder();
	
				convertView = inflater.inflate(R.layout.activity_viewsimpleitem_item, null);
				holder.checkbox		 =	(ImageView)	convertView.findViewById(R.id.AVSII_checkbox);
				holder.icon			 =	(ImageView)	convertView.findViewById(R.id.AVSII_icon);
				holder.name			 = 	(TextView)	convertView.findViewById(R.id.AVSII_name);
				holder.path			 =	(TextView)	convertView.findViewById(R.id.AVSII_path);
				holder.date			 =	(TextView)	convertView.findViewById(R.id.AVSII_date);
				holder.size			 =	(TextView)	convertView.findViewById(R.id.AVSII_size);
				holder.size_text	 = 	(TextView)	convertView.findViewById(R.id.AVSII_size_text);
	
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
	
			GarviVanItemInfo sii = items.get(position);
	
			Bitmap item_icon = sii.getIconBitmap();
	
			String item_name = sii.getName();
			String item_path = sii.getPath();
	
			long item_size = sii.getSize();
			long item_datemod = sii.getLastModifiedDate();
			
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm  dd.MM.yyyy");
			String str_date = sdf.format(new Date(item_datemod));
			String str_size = SCPlib.getSizeString(item_size);
			if(str_size == null) str_size = "0 b";
			String[] str_size_array = str_size.split(" ");
	
			// Rows without a bitmap show the default app drawable, where the first list shows the
			// default file drawable.
			if(item_icon != null) holder.icon.setImageBitmap(item_icon);
			else holder.icon.setImageResource(R.drawable.icon_default_app);
	
			if(item_name != null) holder.name.setText(item_name);
			if(item_path != null) holder.path.setText(item_path);
			if(str_date != null) holder.date.setText(str_date);
			holder.size.setVisibility(View.VISIBLE);
			holder.size_text.setVisibility(View.VISIBLE);
			holder.size.setText(str_size_array[0]);
			holder.size_text.setText(str_size_array[1]);
	
			if(position % 2 < 1) convertView.setBackgroundResource(R.drawable.viewsimpleitem_item_background_second);
			else convertView.setBackgroundResource(R.drawable.viewsimpleitem_item_background_first);
	
			// Checkbox logic matches the first list: visible only in selection mode, image chosen
			// by membership in the SelectionManager.
			if(this.SELECTION_MODE){
				holder.checkbox.setVisibility(View.VISIBLE);
	
				if((this.sm != null) && (this.sm.isItemContains(sii))) holder.checkbox.setImageResource(R.drawable.viewsimpleitem_item_checkbox_selected);
				else holder.checkbox.setImageResource(R.drawable.viewsimpleitem_item_checkbox_unselected);
			}else holder.checkbox.setVisibility(View.GONE);
	
			return convertView;
		}
		
		class ViewHolder{
			ImageView checkbox;
			ImageView icon;
	
			TextView name;
			TextView path;
			TextView date;
			TextView size;
			TextView size_text;
		}
	}
	
	/**
	 * Items are Dublicate pairs. The row, popup title and dialogs show the copy from
	 * getDublicate(), and the original is shown beneath it in getView(); selection holds Dublicate
	 * objects, and bulk actions read them with getSelectedDublicateItems().
	 */
	private class DublicatesDataViewAdapter extends BaseAdapter{
		private ArrayList<Dublicate> items;
		
		private boolean SELECTION_MODE;
		private SelectionManager sm;
		private ToolsBar tb;
		
		public DublicatesDataViewAdapter(ArrayList<Dublicate> list){
			this.items = list;
			
			this.SELECTION_MODE = false;
			this.sm = new SelectionManager(mainActivity.getApplicationContext(), viewDublicates);
			this.tb = new ToolsBar(mainActivity.getApplicationContext(), viewDublicates);
			
			this.initToolsBar();
			this.initSelectionManager();
		}
		
		public boolean isSelectionMode(){ return this.SELECTION_MODE; }
		
		public void changeSelectionMode(){
			if(this.SELECTION_MODE){
				this.SELECTION_MODE = false;
				this.sm.removeAllItems();
				this.sm.hide();
				this.tb.show();
			}else{
				this.SELECTION_MODE = true;
				this.sm.show();
				this.tb.hide();
			}
			this.notifyDataSetChanged();
		}
		
		public SelectionManager getSelectionManager(){ return this.sm; }
		public ToolsBar getToolsBar(){ return this.tb; }
		
		/**
		 * Title and dialogs use the copy's name and icon, but the whole Dublicate is handed to the
		 * executor thread, which for removal works on both the copy and the original.
		 */
		private void showItemOptions(View v, final int pos){
			final Dublicate dub = getItem(pos);
			final GarviVanItemInfo sii = dub.getDublicate();
			final VerticalQuickAction popup_window = new VerticalQuickAction(mainActivity);
			popup_window.setTitle(sii.getName());
			
			final VerticalActionItem vai_remove = new VerticalActionItem();
			vai_remove.setIcon(mainActivity.getResources().getDrawable(R.drawable.popup_icon_remove));
			vai_remove.setText(mainActivity.getString(R.string.str307));
			vai_remove.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
			popup_window.dismiss();
				
			SCPDialog.Builder dialog = new SCPDialog.Builder(mainActivity);
			dialog.setTitle(sii.getName());
			if(sii.getIconBitmap() == null) dialog.setIcon(R.drawable.icon_default_file);
			else dialog.setIcon(sii.getIconBitmap());
			dialog.setMessage(R.string.str311);
			dialog.setNegativeButton(R.string.str098, new DialogInterface.OnClickListener(){ public void onClick(DialogInterface dialog, int which){ dialog.cancel(); } });
			dialog.setPositiveButton(R.string.str097, new DialogInterface.OnClickListener(){ public void onClick(DialogInterface dialog, int which){ dialog.cancel();
				DublicatesOperationExecutorThread oe = new DublicatesOperationExecutorThread();
				oe.setCurrentAction(DublicatesOperationExecutorThread.ACTION_REMOVE);
				oe.setItem(dub);
				oe.start();
			} });
			dialog.create().show();
			}});
			
			final VerticalActionItem vai_addtoinc = new VerticalActionItem();
			vai_addtoinc.setIcon(mainActivity.getResources().getDrawable(R.drawable.popup_icon_addtoincludes));
			vai_addtoinc.setText(mainActivity.getString(R.string.str094));
			vai_addtoinc.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
			popup_window.dismiss();
				
			SCPDialog.Builder dialog = new SCPDialog.Builder(mainActivity);
			dialog.setTitle(sii.getName());
			if(sii.getIconBitmap() != null) dialog.setIcon(sii.getIconBitmap());
			else dialog.setIcon(R.drawable.icon_default_file);
			dialog.setMessage(mainActivity.getString(R.string.str099));
			dialog.setNegativeButton(R.string.str098, new DialogInterface.OnClickListener(){ public void onClick(DialogInterface dialog, int which){ dialog.cancel(); } });
			dialog.setPositiveButton(R.string.str097, new DialogInterface.OnClickListener(){ public void onClick(DialogInterface dialog, int which){ dialog.cancel(); 
				DublicatesOperationExecutorThread oe = new DublicatesOperationExecutorThread();
				oe.setCurrentAction(DublicatesOperationExecutorThread.ACTION_ADDTOINCLUDES);
				oe.setItem(dub);
				oe.start();
			} });
			dialog.create().show();
			}});
			
			final VerticalActionItem vai_addtoexc = new VerticalActionItem();
			vai_addtoexc.setIcon(mainActivity.getResources().getDrawable(R.drawable.popup_icon_addtoexceptions));
			vai_addtoexc.setText(mainActivity.getString(R.string.str095));
			vai_addtoexc.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
			popup_window.dismiss();
				
			SCPDialog.Builder dialog = new SCPDialog.Builder(mainActivity);
			dialog.setTitle(sii.getName());
			if(sii.getIconBitmap() != null) dialog.setIcon(sii.getIconBitmap());
			else dialog.setIcon(R.drawable.icon_default_file);
			dialog.setMessage(mainActivity.getString(R.string.str100));
			dialog.setNegativeButton(R.string.str098, new DialogInterface.OnClickListener(){ public void onClick(DialogInterface dialog, int which){ dialog.cancel(); } });
			dialog.setPositiveButton(R.string.str097, new DialogInterface.OnClickListener(){ public void onClick(DialogInterface dialog, int which){ dialog.cancel(); 
				DublicatesOperationExecutorThread oe = new DublicatesOperationExecutorThread();
				oe.setCurrentAction(DublicatesOperationExecutorThread.ACTION_ADDTOEXCEPTION);
				oe.setItem(dub);
				oe.start();
			} });
			dialog.create().show();
			}});
			
			popup_window.addActionItem(vai_remove);
			popup_window.addSeparator();
			popup_window.addActionItem(vai_addtoinc);
			popup_window.addSeparator();
			popup_window.addActionItem(vai_addtoexc);
			popup_window.show(v);
		}
		
		/**
		 * Refresh item reloads pairs through a new ThreadRefreshDublicates, which replaces this
		 * adapter when it finishes.
		 */
		private void initToolsBar(){
			this.tb = new ToolsBar(mainActivity.getApplicationContext(), viewDublicates);
			
			final ToolsBarItem tbi_selection = new ToolsBarItem();
			tbi_selection.seticon(mainActivity.getResources().getDrawable(R.drawable.toolsbar_btn_selection));
			tbi_selection.settext(R.string.str016);
			tbi_selection.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v){
					tb.hide();
					changeSelectionMode();
			}});
			
			final ToolsBarItem tbi_refresh = new ToolsBarItem();
			tbi_refresh.seticon(mainActivity.getResources().getDrawable(R.drawable.toolsbar_btn_refresh));
			tbi_refresh.settext(R.string.str014);
			tbi_refresh.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v){
					tb.hideConteiner();
					ThreadRefreshDublicates threadDRefresh = new ThreadRefreshDublicates();
					threadDRefresh.start();
			}});
			
			this.tb.addItem(tbi_selection);
			this.tb.addItem(tbi_refresh);
			this.tb.show();
		}
		
		private void initSelectionManager(){
			this.sm = new SelectionManager(mainActivity.getApplicationContext(), viewDublicates);
			
			final SelectionManagerBarItem smbi_selectall = new SelectionManagerBarItem();
			smbi_selectall.seticon(mainActivity.getResources().getDrawable(R.drawable.selman_btn_selall));
			smbi_selectall.settext(R.string.str017);
			smbi_selectall.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v){
					sm.hideConteiner();
					
					// Select all adds every Dublicate pair in the loaded list, not only the
					// visible ones.
					ArrayList<Dublicate> dublicates = getItems();
					for(int i = 0; i < dublicates.size(); i++){
						Dublicate dub = dublicates.get(i);
						sm.addItem(dub);
					}
					
					notifyDataSetChanged();
			}});
			
			final SelectionManagerBarItem smbi_unselectall = new SelectionManagerBarItem();
			smbi_unselectall.seticon(mainActivity.getResources().getDrawable(R.drawable.selman_btn_unselall));
			smbi_unselectall.settext(R.string.str019);
			smbi_unselectall.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v){
					sm.removeAllItems();
					sm.hideConteiner();
					notifyDataSetChanged();
			}});
			
			final SelectionManagerBarItem smbi_remove = new SelectionManagerBarItem();
			smbi_remove.seticon(mainActivity.getResources().getDrawable(R.drawable.selman_btn_remove));
			smbi_remove.settext(R.string.str108);
			smbi_remove.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v){
					// getSelectedDublicateItems() is used here instead of getSelectedItems()
					// because this selection holds Dublicate entries.
					final ArrayList<Dublicate> list = sm.getSelectedDublicateItems();
					if(list.size() != 0){
						SCPDialog.Builder dialog = new SCPDialog.Builder(mainActivity);
						dialog.setTitle(mainActivity.getString(R.string.str108));
						dialog.setMessage(mainActivity.getString(R.string.str109));
						dialog.setNegativeButton(R.string.str098, new DialogInterface.OnClickListener(){ public void onClick(DialogInterface dialog, int which){ dialog.cancel(); } });
						dialog.setPositiveButton(R.string.str097, new DialogInterface.OnClickListener(){ public void onClick(DialogInterface dialog, int which){ dialog.cancel();
							DublicatesOperationExecutorThread oe = new DublicatesOperationExecutorThread();
							oe.setCurrentAction(DublicatesOperationExecutorThread.ACTION_REMOVE_LIST);
							oe.setItemsList(list);
							oe.start();
						} });
						dialog.create().show();
					}else Toast.makeText(mainActivity.getApplicationContext(), R.string.str304, Toast.LENGTH_SHORT).show();
			}});
			
			final SelectionManagerBarItem smbi_addtoinc = new SelectionManagerBarItem();
			smbi_addtoinc.seticon(mainActivity.getResources().getDrawable(R.drawable.selman_btn_addtoincludes));
			smbi_addtoinc.settext(R.string.str110);
			smbi_addtoinc.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v){
					final ArrayList<Dublicate> list = sm.getSelectedDublicateItems();
					if(list.size() != 0){
						SCPDialog.Builder dialog = new SCPDialog.Builder(mainActivity);
						dialog.setTitle(mainActivity.getString(R.string.str110));
						dialog.setMessage(mainActivity.getString(R.string.str111));
						dialog.setNegativeButton(R.string.str098, new DialogInterface.OnClickListener(){ public void onClick(DialogInterface dialog, int which){ dialog.cancel(); } });
						dialog.setPositiveButton(R.string.str097, new DialogInterface.OnClickListener(){ public void onClick(DialogInterface dialog, int which){ dialog.cancel();
							DublicatesOperationExecutorThread oe = new DublicatesOperationExecutorThread();
							oe.setCurrentAction(DublicatesOperationExecutorThread.ACTION_ADDTOINCLUDES_LIST);
							oe.setItemsList(list);
							oe.start();
						} });
						dialog.create().show();
					}else Toast.makeText(mainActivity.getApplicationContext(), R.string.str304, Toast.LENGTH_SHORT).show();
			}});
			
			final SelectionManagerBarItem smbi_addtoexc = new SelectionManagerBarItem();
			smbi_addtoexc.seticon(mainActivity.getResources().getDrawable(R.drawable.selman_btn_addtoexception));
			smbi_addtoexc.settext(R.string.str112);
			smbi_addtoexc.setOnClickListener(new View.OnClickListener(){ public void onClick(View v){
					final ArrayList<Dublicate> list = sm.getSelectedDublicateItems();
					if(list.size() != 0){
						SCPDialog.Builder dialog = new SCPDialog.Builder(mainActivity);
						dialog.setTitle(mainActivity.getString(R.string.str112));
						dialog.setMessage(mainActivity.getString(R.string.str113));
						dialog.setNegativeButton(R.string.str098, new DialogInterface.OnClickListener(){ public void onClick(DialogInterface dialog, int which){ dialog.cancel(); } });
						dialog.setPositiveButton(R.string.str097, new DialogInterface.OnClickListener(){ public void onClick(DialogInterface dialog, int which){ dialog.cancel();
							DublicatesOperationExecutorThread oe = new DublicatesOperationExecutorThread();
							oe.setCurrentAction(DublicatesOperationExecutorThread.ACTION_ADDTOEXCEPTION_LIST);
							oe.setItemsList(list);
							oe.start();
						} });
						dialog.create().show();
					}else Toast.makeText(mainActivity.getApplicationContext(), R.string.str304, Toast.LENGTH_SHORT).show();
			}});
			
			final SelectionManagerBarItem smbi_cancel = new SelectionManagerBarItem();
			smbi_cancel.seticon(mainActivity.getResources().getDrawable(R.drawable.selman_btn_cancel));
			smbi_cancel.settext(R.string.str037);
			smbi_cancel.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v){ 
					changeSelectionMode();
			}});
			
			this.sm.addBarItem(smbi_unselectall);
			this.sm.addBarItem(smbi_selectall);
			this.sm.addBarItem(smbi_remove);
			this.sm.addBarItem(smbi_addtoinc);
			this.sm.addBarItem(smbi_addtoexc);
			this.sm.addBarItem(smbi_cancel);
		}
		
		@Override public int getCount(){ return this.items.size(); }
	
		@Override public Dublicate getItem(int position){ return this.items.get(position); }
	
		public ArrayList<Dublicate> getItems(){ return this.items; }
	
		@Override public long getItemId(int position){ return position; }
	
		/**
		 * Fills a two-part row: the copy fills the main fields and the original fills the orig_
		 * fields, both using the same date formatter and the same "0 b" size fallback. The icon
		 * comes from the copy only.
		 */
		@Override public View getView(int position, View convertView, ViewGroup parent){
			ViewHolder holder;
	
			if(convertView == null){
				holder = new ViewHolder();
	
				convertView = inflater.inflate(R.layout.activity_viewdublicateitem_item, null);
				holder.checkbox		 =	(ImageView)	convertView.findViewById(R.id.AVDII_checkbox);
				holder.icon			 =	(ImageView)	convertView.findViewById(R.id.AVDII_icon);
				holder.name			 = 	(TextView)	convertView.findViewById(R.id.AVDII_name);
				holder.path			 =	(TextView)	convertView.findViewById(R.id.AVDII_path);
				holder.date			 =	(TextView)	convertView.findViewById(R.id.AVDII_date);
				holder.size			 =	(TextView)	convertView.findViewById(R.id.AVDII_size);
				holder.size_text	 = 	(TextView)	convertView.findViewById(R.id.AVDII_size_text);
				holder.orig_name	 = 	(TextView)	convertView.findViewById(R.id.AVDII_name_orig);
				holder.orig_path	 =	(TextView)	convertView.findViewById(R.id.AVDII_path_orig);
				holder.orig_date	 =	(TextView)	convertView.findViewById(R.id.AVDII_date_orig);
				holder.orig_size	 =	(TextView)	convertView.findViewById(R.id.AVDII_size_orig);
				holder.orig_size_text= 	(TextView)	convertView.findViewById(R.id.AVDII_size_text_orig);
	
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
	
			GarviVanItemInfo sii_dub = items.get(position).getDublicate();
	
			Bitmap item_icon = sii_dub.getIconBitmap();
	
			String item_name = sii_dub.getName();
			String item_path = sii_dub.getPath();
	
			long item_size = sii_dub.getSize();
			long item_datemod = sii_dub.getLastModifiedDate();
			
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm  dd.MM.yyyy");
			String str_date = sdf.format(new Date(item_datemod));
			String str_size = SCPlib.getSizeString(item_size);
			if(str_size == null) str_size = "0 b";
			String[] str_size_array = str_size.split(" ");
			
			GarviVanItemInfo sii_orig = items.get(position).getOriginal();
			
			String item_name_orig = sii_orig.getName();
			String item_path_orig = sii_orig.getPath();
			
			long item_size_orig = sii_orig.getSize();
			long item_datemod_orig = sii_orig.getLastModifiedDate();
			// Original's date reuses the formatter built for the copy, so both parts show time
			// first, then date.
			String str_date_orig = sdf.format(new Date(item_datemod_orig));
			String str_size_orig = SCPlib.getSizeString(item_size_orig);
			if(str_size_orig == null) str_size_orig = "0 b";
			String[] str_size_array_orig = str_size_orig.split(" ");
			
			if(item_icon != null) holder.icon.setImageBitmap(item_icon);
			else holder.icon.setImageResource(R.drawable.icon_default_file);
			if(item_name != null) holder.name.setText(item_name);
			if(item_path != null) holder.path.setText(item_path);
			if(str_date != null) holder.date.setText(str_date);
			holder.size.setText(str_size_array[0]);
			holder.size_text.setText(str_size_array[1]);
			
			if(item_name_orig != null) holder.orig_name.setText(item_name_orig);
			if(item_path_orig != null) holder.orig_path.setText(item_path_orig);
			if(str_date_orig != null) holder.orig_date.setText(str_date_orig);
			holder.orig_size.setText(str_size_array_orig[0]);
			holder.orig_size_text.setText(str_size_array_orig[1]);
	
			if(position % 2 < 1) convertView.setBackgroundResource(R.drawable.viewsimpleitem_item_background_second);
			else convertView.setBackgroundResource(R.drawable.viewsimpleitem_item_background_first);
	
			if(this.SELECTION_MODE){
				holder.checkbox.setVisibility(View.VISIBLE);
	
				if((this.sm != null) && (this.sm.isItemContains(sii_dub))) holder.checkbox.setImageResource(R.drawable.viewsimpleitem_item_checkbox_selected);
				else holder.checkbox.setImageResource(R.drawable.viewsimpleitem_item_checkbox_unselected);
			}else holder.checkbox.setVisibility(View.GONE);
	
			return convertView;
		}
		
		/**
		 * Main fields describe the copy, orig_ fields the original of the same pair.
		 */
		class ViewHolder{
			ImageView checkbox;
			
			ImageView icon;
			TextView name;
			TextView path;
			TextView date;
			TextView size;
			TextView size_text;
	
			ImageView orig_icon;
			TextView orig_name;
			TextView orig_path;
			TextView orig_date;
			TextView orig_size;
			TextView orig_size_text;
			View orig_background;
		}
	}
	
	/**
	 * Reads LASTSEARCH_DATE_STRANGEFILES from the settings file on the handler thread. A missing,
	 * empty or unparsable value leaves -1, and any value not above 0 shows the dash placeholder;
	 * otherwise the millisecond timestamp is formatted as day.month.year, two spaces,
	 * hours:minutes. The same text also goes to the activity's mini info label.
	 */
	private void updateDateInfoStrangeFiles(){
		this.handler.post(new Runnable(){
		public void run(){
		long LASTSEARCH_DATE = -1;
		String LASTSEARCH_DATE_STRANGEFILES = SCPlib.Settings.readSettingsValue(SETTINGS_FILE, "LASTSEARCH_DATE_STRANGEFILES");
		if((LASTSEARCH_DATE_STRANGEFILES != null) && (LASTSEARCH_DATE_STRANGEFILES.length() > 0)){
			// Any parse failure leaves LASTSEARCH_DATE at -1, so a malformed value is shown the
			// same way as no value.
			try{ LASTSEARCH_DATE = Long.valueOf(LASTSEARCH_DATE_STRANGEFILES); }catch(Exception ex){}
		}
		
		if(LASTSEARCH_DATE > 0){
			SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy  HH:mm");
			tvSFLastScanDate.setText(sdf.format(new Date(LASTSEARCH_DATE)));
			tvMiniInfoScanStartDate.setText(sdf.format(new Date(LASTSEARCH_DATE)));
		}else{
			tvSFLastScanDate.setText("--.--.----  --:--");
			tvMiniInfoScanStartDate.setText("--.--.----  --:--");
		}
		
		}});
	}
	
	/**
	 * Posted so a search can report from its own thread. Max is set before progress because
	 * setProgress() clamps to the current max: with an old max of 100, a new max of 500 and
	 * progress 300, the reverse order would leave the bar at 100.
	 */
	public void setSFSearchProgress(final int max, final int progress){
		this.handler.post(new Runnable(){ public void run(){
			pbSFSearchInfoProgressbar.setMax(max);
			pbSFSearchInfoProgressbar.setProgress(progress);
		}});
	}
	
	/**
	 * Posted for the same reason as the progress setter; the text is shown as given.
	 */
	public void setSFSearchProgressbarText(final String str){
		this.handler.post(new Runnable(){ public void run(){
			tvSFSearchInfoProgressbarText.setText(str);
		}});
	}
	
	/**
	 * Elapsed-time text is shown exactly as the caller formats it.
	 */
	public void setSFSearchTimeValue(final String str){
		this.handler.post(new Runnable(){ public void run(){
			tvSFSearchInfoTime.setText(str);
		}});
	}
	
	public void setSFSearchCurrentAction(final String str){
		this.handler.post(new Runnable(){ public void run(){
			tvSFSearchInfoAction.setText(str);
		}});
	}
	
	/**
	 * Stops the title icon animation and reloads the list. The refresh thread's onStop() switches
	 * the page from the search panel back to the start button and last-scan date, and reads the
	 * date setting again.
	 */
	public void onSFFinishedSearch(){
		this.handler.post(new Runnable(){
		public void run(){
			mainActivity.setTitleIconAnimated(false);
		}});
		
		ThreadRefreshStrangeFiles threadSFRefresh = new ThreadRefreshStrangeFiles();
		threadSFRefresh.start();
	}
	
	// Подгружает иконки для видимых элементов списка в отдельных потоках
	private void runStrangeFilesUpdateThreads(final ArrayList<GarviVanItemInfo> list){
		// Work is queued on the grid's UI thread. When the grid has no children laid out,
		// getLastVisiblePosition() returns -1 and a fallback end is used: a 3-item list gives end
		// 2, so positions first..2; a 20-item list gives end 5, so up to six rows; an empty list
		// gives end -1, so with first at 0 no thread starts.
		this.gvSFList.post(new Runnable() {
			public void run() {
				int first = gvSFList.getFirstVisiblePosition();
				int _end = gvSFList.getLastVisiblePosition();
				if(_end == -1){
					if(list.size() <= 5){
						_end = list.size() - 1;
					}else _end = 5;
				}
				final int end = _end;

				for (int i = first; i < end + 1; i++) {
					final int ii = i;
					// One thread per visible position, each reading and writing only index ii of
					// the shared list.
					Thread th_u = new Thread(new Runnable(){
						public void run(){
							boolean NEED_TO_UPDATE = false;

							GarviVanItemInfo sii = list.get(ii);
							final Map<String, Bitmap> extensions = mainActivity.getExtensionsIcons();

							// Only files with no stored icon bytes are processed, so folders and
							// rows that already have an icon cost only this check.
							if((sii.getIconBytes() == null) && sii.isFile()){
								String ext = SCPlib.getFileExtension(sii.getName());

								// First choice is a preview built from the file itself. If the
								// item still has no icon bytes afterwards, the icon falls back in
								// order to the activity's extension icon map, then a generic
								// image, audio or video drawable chosen by which extension set
								// contains ext; an extension found nowhere leaves the item
								// unchanged and nothing is saved.
								Bitmap icon = SCPlib.getFilePreview(mainActivity.getApplicationContext(), sii.getPath(), ext, extensions);
								if(icon != null){
									sii.setIcon(icon);
									NEED_TO_UPDATE = true;
								}

								if(sii.getIconBytes() == null){
									if(extensions.containsKey(ext)){
										Bitmap _icon = extensions.get(ext);
										if(_icon != null){
											sii.setIcon(_icon);
											NEED_TO_UPDATE = true;
										}
									}else if(mainActivity.getImagesExtensions().contains(ext)){
										sii.setIcon(mainActivity.getResources().getDrawable(R.drawable.icon_default_image));
										NEED_TO_UPDATE = true;
									}else if(mainActivity.getMusicExtensions().contains(ext)){
										sii.setIcon(mainActivity.getResources().getDrawable(R.drawable.icon_default_audio));
										NEED_TO_UPDATE = true;
									}else if(mainActivity.getVideosExtensions().contains(ext)){
										sii.setIcon(mainActivity.getResources().getDrawable(R.drawable.icon_default_video));
										NEED_TO_UPDATE = true;
									}
								}
							}

							// Only changed items are written back: into the adapter's list, into
							// the table row matched on ID, and then the grid is redrawn on the
							// handler thread. A DB helper is opened and closed for each changed
							// item.
							if(NEED_TO_UPDATE){
								SCWDBUtilStrangeFiles db_util = new SCWDBUtilStrangeFiles(mainActivity.getApplicationContext());
								list.set(ii, sii);
								db_util.updateItem("TABLE_STRANGEFILES_NAME", "ID", sii);
								db_util.close();

								handler.post(new Runnable(){ public void run(){ strangeFilesDataViewAdapter.notifyDataSetChanged(); } });
							}
						}
					});
					th_u.start();
				}
			}
		});
	}
	
	/**
	 * Reloads the first list from its table. The constructor runs on the caller's thread and posts
	 * the wait overlay; run() reads rows on this thread; onStop() posts the UI rebuild.
	 */
	private class ThreadRefreshStrangeFiles extends Thread{
		public boolean ALIVE = true;
		public ArrayList<GarviVanItemInfo> items = new ArrayList<GarviVanItemInfo>();
		
		ThreadRefreshStrangeFiles(){
			handler.post(new Runnable(){
			public void run(){
				vSFWaitView.setVisibility(View.VISIBLE);
			}});
		}
		
		/**
		 * Database access happens here, off the UI thread, and the helper is closed before
		 * onStop() posts any widget change.
		 */
		public void run(){
			SCWDBUtilStrangeFiles db_util = new SCWDBUtilStrangeFiles(mainActivity.getApplicationContext());
			this.items = db_util.getItems(false, "TABLE_STRANGEFILES_NAME", "NAME");
			db_util.close();
			
			this.onStop();
		}
		
		/**
		 * Posts the idle layout: wait overlay hidden, empty message shown only for a zero-size
		 * result, last-scan panel and start button visible, search panel hidden. A new adapter
		 * then replaces the old one, which also rebuilds the toolbar and selection bar and drops
		 * any selection, and icon loading starts for the visible rows.
		 */
		private void onStop(){
			this.ALIVE = false;
			
			handler.post(new Runnable(){
			public void run(){
				
			vSFWaitView.setVisibility(View.INVISIBLE);
			if(items.size() > 0) tvSFContentMessage.setVisibility(View.INVISIBLE);
			else tvSFContentMessage.setVisibility(View.VISIBLE);
			vSFLastScanInfo.setVisibility(View.VISIBLE);
			vSFSearchInfo.setVisibility(View.INVISIBLE);
			btnSFStartScan.setVisibility(View.VISIBLE);
			
			updateDateInfoStrangeFiles();
			
			strangeFilesDataViewAdapter = new StrangeFilesDataViewAdapter(items);
			gvSFList.setAdapter(strangeFilesDataViewAdapter);
			
			runStrangeFilesUpdateThreads(strangeFilesDataViewAdapter.getItems());
			
			}});
		}
	}
	
	/**
	 * Performs one user-chosen change for the first list on its own thread. Callers construct it,
	 * call setCurrentAction(), then setItem() or setItemsList(), then start(); if the action or
	 * its item or list is missing, run() skips the work but still reports and refreshes.
	 */
	private class StrangeFilesOperationExecutorThread extends Thread{
		/**
		 * Action names are compared with equals() in run() and onStop(); each has a single-item
		 * form using ITEM and a _LIST form using ITEMS_LIST.
		 */
		public static final String ACTION_REMOVE = "ACTION_REMOVE";
		public static final String ACTION_REMOVE_LIST = "ACTION_REMOVE_LIST";
		
		public static final String ACTION_ADDTOINCLUDES = "ACTION_ADDTOINCLUDES";
		public static final String ACTION_ADDTOINCLUDES_LIST = "ACTION_ADDTOINCLUDES_LIST";
		
		public static final String ACTION_ADDTOEXCEPTION = "ACTION_ADDTOEXCEPTION";
		public static final String ACTION_ADDTOEXCEPTION_LIST = "ACTION_ADDTOEXCEPTION_LIST";
		
		private String CURRENT_ACTION;
		private GarviVanItemInfo ITEM;
		private ArrayList<GarviVanItemInfo> ITEMS_LIST;
		
		/**
		 * Posted from the constructor, so the wait overlay appears and selection mode ends on the
		 * UI thread while run() works; ending selection mode also clears the selection.
		 */
		StrangeFilesOperationExecutorThread(){
			handler.post(new Runnable(){
			public void run(){
				vSFWaitView.setVisibility(View.VISIBLE);
				// The adapter is non-null here because this thread is only created from that
				// adapter's popup or selection bar.
				if(strangeFilesDataViewAdapter.isSelectionMode()) strangeFilesDataViewAdapter.changeSelectionMode();
			}});
		}
		
		public void setCurrentAction(String action){ this.CURRENT_ACTION = action; }
		
		public void setItem(GarviVanItemInfo _item){ this.ITEM = _item; }
		
		/**
		 * Copies the elements into a new list so this thread works on its own list, independent of
		 * later changes to the one it was given.
		 */
		public void setItemsList(ArrayList<GarviVanItemInfo> _list){
			this.ITEMS_LIST = new ArrayList<GarviVanItemInfo>();
			for(int i = 0; i < _list.size(); i++) this.ITEMS_LIST.add(_list.get(i));
		}
		
		/**
		 * Deletes the row matched on its ID column, with one helper opened and closed per call.
		 */
		private void removeItemFromDB(GarviVanItemInfo _item){
			SCWDBUtilStrangeFiles db_util = new SCWDBUtilStrangeFiles(mainActivity.getApplicationContext());
			db_util.removeItem("TABLE_STRANGEFILES_NAME", "ID", _item);
			db_util.close();
		}
		
		/**
		 * One helper session serves the whole list and is closed after the last removal.
		 */
		private void removeItemsListFromDB(ArrayList<GarviVanItemInfo> _list){
			SCWDBUtilStrangeFiles db_util = new SCWDBUtilStrangeFiles(mainActivity.getApplicationContext());
			for(int i = 0; i < _list.size(); i++){
				GarviVanItemInfo sii = _list.get(i);
				db_util.removeItem("TABLE_STRANGEFILES_NAME", "ID", sii);
			}
			db_util.close();
		}
		
		/**
		 * Dispatches on CURRENT_ACTION. Remove actions only delete rows. Include actions add each
		 * path to the includes list and leave rows in place. The single exception action registers
		 * the path with type "file" or "folder" chosen by isFile() and then deletes the row; the
		 * list form registers each path and deletes all rows afterwards. A null or unknown action
		 * does nothing here.
		 */
		public void run(){
			if(this.CURRENT_ACTION != null){
				if(this.CURRENT_ACTION.equals(ACTION_REMOVE)){
					if(this.ITEM != null){
						this.removeItemFromDB(this.ITEM);
					}
				}else if(this.CURRENT_ACTION.equals(ACTION_REMOVE_LIST)){
					if((this.ITEMS_LIST != null) && (this.ITEMS_LIST.size() > 0)){
						this.removeItemsListFromDB(this.ITEMS_LIST);
					}
				}else if(this.CURRENT_ACTION.equals(ACTION_ADDTOINCLUDES)){
					if(this.ITEM != null){
						SCPlib.Includes.addInclude(mainActivity.getApplicationContext(), this.ITEM.getPath());
					}
				}else if(this.CURRENT_ACTION.equals(ACTION_ADDTOINCLUDES_LIST)){
					if((this.ITEMS_LIST != null) && (this.ITEMS_LIST.size() > 0)){
						for(int i = 0; i < this.ITEMS_LIST.size(); i++) SCPlib.Includes.addInclude(mainActivity.getApplicationContext(), this.ITEMS_LIST.get(i).getPath());
					}
				}else if(this.CURRENT_ACTION.equals(ACTION_ADDTOEXCEPTION)){
					if(this.ITEM != null){
						if(this.ITEM.isFile()){
							SCPlib.Exceptions.addException(mainActivity.getApplicationContext(), this.ITEM.getPath(), "file");
						}else SCPlib.Exceptions.addException(mainActivity.getApplicationContext(), this.ITEM.getPath(), "folder");
						this.removeItemFromDB(this.ITEM);
					}
				}else if(this.CURRENT_ACTION.equals(ACTION_ADDTOEXCEPTION_LIST)){
					if((this.ITEMS_LIST != null) && (this.ITEMS_LIST.size() > 0)){
						for(int i = 0; i < this.ITEMS_LIST.size(); i++){
							GarviVanItemInfo sii = this.ITEMS_LIST.get(i);
							SCPlib.Exceptions.addException(mainActivity.getApplicationContext(), sii.getPath(), "file");
						}
						this.removeItemsListFromDB(this.ITEMS_LIST);
					}
				}
			}
			
			// Reached on every path, including ones that did nothing, so the user always gets a
			// reload.
			this.onStop();
		}
		
		/**
		 * Posts a toast for the finished action, none for a null or unknown action, then starts a
		 * ThreadRefreshStrangeFiles so the grid reflects the change; that refresh restores the
		 * wait overlay and then the idle layout.
		 */
		private void onStop(){
			handler.post(new Runnable(){
			public void run(){
				if(CURRENT_ACTION != null){
					if(CURRENT_ACTION.equals(ACTION_REMOVE)) Toast.makeText(mainActivity.getApplicationContext(), R.string.str118, Toast.LENGTH_SHORT).show();
					else if(CURRENT_ACTION.equals(ACTION_REMOVE_LIST)) Toast.makeText(mainActivity.getApplicationContext(), R.string.str119, Toast.LENGTH_SHORT).show();
					else if(CURRENT_ACTION.equals(ACTION_ADDTOINCLUDES)) Toast.makeText(mainActivity.getApplicationContext(), R.string.str120, Toast.LENGTH_SHORT).show();
					else if(CURRENT_ACTION.equals(ACTION_ADDTOINCLUDES_LIST)) Toast.makeText(mainActivity.getApplicationContext(), R.string.str121, Toast.LENGTH_SHORT).show();
					else if(CURRENT_ACTION.equals(ACTION_ADDTOEXCEPTION)) Toast.makeText(mainActivity.getApplicationContext(), R.string.str122, Toast.LENGTH_SHORT).show();
					else if(CURRENT_ACTION.equals(ACTION_ADDTOEXCEPTION_LIST)) Toast.makeText(mainActivity.getApplicationContext(), R.string.str123, Toast.LENGTH_SHORT).show();
				}
			}});
			
			ThreadRefreshStrangeFiles threadSFRefresh = new ThreadRefreshStrangeFiles();
			threadSFRefresh.start();
		}
	}
	
	/**
	 * Same reader as for the first list but for LASTSEARCH_DATE_APKFILES and tvAFLastScanDate; it
	 * also overwrites the shared mini info label.
	 */
	private void updateDateInfoAPKFiles(){
		this.handler.post(new Runnable(){
		public void run(){
		long LASTSEARCH_DATE = -1;
		String LASTSEARCH_DATE_APKFILES = SCPlib.Settings.readSettingsValue(SETTINGS_FILE, "LASTSEARCH_DATE_APKFILES");
		if((LASTSEARCH_DATE_APKFILES != null) && (LASTSEARCH_DATE_APKFILES.length() > 0)){
			try{ LASTSEARCH_DATE = Long.valueOf(LASTSEARCH_DATE_APKFILES); }catch(Exception ex){}
		}
		
		if(LASTSEARCH_DATE > 0){
			SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy  HH:mm");
			tvAFLastScanDate.setText(sdf.format(new Date(LASTSEARCH_DATE)));
			tvMiniInfoScanStartDate.setText(sdf.format(new Date(LASTSEARCH_DATE)));
		}else{
			tvAFLastScanDate.setText("--.--.----  --:--");
			tvMiniInfoScanStartDate.setText("--.--.----  --:--");
		}
		
		}});
	}
	
	/**
	 * Max before progress, for the same clamping reason as setSFSearchProgress().
	 */
	public void setAFSearchProgress(final int max, final int progress){
		this.handler.post(new Runnable(){ public void run(){
			pbAFSearchInfoProgressbar.setMax(max);
			pbAFSearchInfoProgressbar.setProgress(progress);
		}});
	}
	
	public void setAFSearchProgressbarText(final String str){
		this.handler.post(new Runnable(){ public void run(){
			tvAFSearchInfoProgressbarText.setText(str);
		}});
	}
	
	public void setAFSearchTimeValue(final String str){
		this.handler.post(new Runnable(){ public void run(){
			tvAFSearchInfoTime.setText(str);
		}});
	}
	
	public void setAFSearchCurrentAction(final String str){
		this.handler.post(new Runnable(){ public void run(){
			tvAFSearchInfoAction.setText(str);
		}});
	}
	
	/**
	 * Stops the title animation and reloads the APK list, returning the second page to its idle
	 * layout when the refresh finishes.
	 */
	public void onAFFinishedSearch(){
		this.handler.post(new Runnable(){
		public void run(){
			mainActivity.setTitleIconAnimated(false);
		}});
		
		ThreadRefreshApkFiles threadAFRefresh = new ThreadRefreshApkFiles();
		threadAFRefresh.start();
	}
	
	// Подгружает иконки для видимых элементов списка в отдельных потоках
	private void runAPKFilesUpdateThreads(final ArrayList<GarviVanItemInfo> list){
		// Same visible-range logic as runStrangeFilesUpdateThreads(); when the grid is not laid
		// out, the fallback covers at most positions 0..5.
		this.gvAFList.post(new Runnable() {
			public void run() {
				int first = gvAFList.getFirstVisiblePosition();
				int _end = gvAFList.getLastVisiblePosition();
				if(_end == -1){
					if(list.size() <= 5){
						_end = list.size() - 1;
					}else _end = 5;
				}
				final int end = _end;

				for (int i = first; i < end + 1; i++) {
					final int ii = i;
					Thread th_u = new Thread(new Runnable(){
						public void run(){
							boolean NEED_TO_UPDATE = false;

							GarviVanItemInfo sii = list.get(ii);
							final Map<String, Bitmap> extensions = mainActivity.getExtensionsIcons();

							if((sii.getIconBytes() == null) && sii.isFile()){
								String ext = SCPlib.getFileExtension(sii.getName());

								Bitmap icon = SCPlib.getFilePreview(mainActivity.getApplicationContext(), sii.getPath(), ext, extensions);
								if(icon != null){
									sii.setIcon(icon);
									NEED_TO_UPDATE = true;
								}

								if(sii.getIconBytes() == null){
									if(extensions.containsKey(ext)){
										Bitmap _icon = extensions.get(ext);
										if(_icon != null){
											sii.setIcon(_icon);
											NEED_TO_UPDATE = true;
										}
									}else if(mainActivity.getImagesExtensions().contains(ext)){
										sii.setIcon(mainActivity.getResources().getDrawable(R.drawable.icon_default_image));
										NEED_TO_UPDATE = true;
									}else if(mainActivity.getMusicExtensions().contains(ext)){
										sii.setIcon(mainActivity.getResources().getDrawable(R.drawable.icon_default_audio));
										NEED_TO_UPDATE = true;
									}else if(mainActivity.getVideosExtensions().contains(ext)){
										sii.setIcon(mainActivity.getResources().getDrawable(R.drawable.icon_default_video));
										NEED_TO_UPDATE = true;
									}
								}
							}

							if(NEED_TO_UPDATE){
								SCWDBUtilApkFiles db_util = new SCWDBUtilApkFiles(mainActivity.getApplicationContext());
								list.set(ii, sii);
								// Updated APK items are written to TABLE_APKFILES_NAME matched on
								// the NAME column, while ApkFilesOperationExecutorThread removes
								// rows matched on ID.
								db_util.updateItem("TABLE_APKFILES_NAME", "NAME", sii);
								db_util.close();

								handler.post(new Runnable(){ public void run(){ apkFilesDataViewAdapter.notifyDataSetChanged(); } });
							}
						}
					});
					th_u.start();
				}
			}
		});
	}
	
	/**
	 * Reloads the APK table with the same three-step flow as ThreadRefreshStrangeFiles: overlay
	 * posted from the constructor, rows read in run(), UI rebuilt from onStop().
	 */
	private class ThreadRefreshApkFiles extends Thread{
		public boolean ALIVE = true;
		public ArrayList<GarviVanItemInfo> items = new ArrayList<GarviVanItemInfo>();
		
		ThreadRefreshApkFiles(){
			handler.post(new Runnable(){
			public void run(){
				vAFWaitView.setVisibility(View.VISIBLE);
			}});
		}
		
		public void run(){
			SCWDBUtilApkFiles db_util = new SCWDBUtilApkFiles(mainActivity.getApplicationContext());
			this.items = db_util.getItems(false, "TABLE_APKFILES_NAME", "NAME");
			db_util.close();
			
			this.onStop();
		}
		
		private void onStop(){
			this.ALIVE = false;
			
			handler.post(new Runnable(){
			public void run(){
				
			vAFWaitView.setVisibility(View.INVISIBLE);
			if(items.size() > 0) tvAFContentMessage.setVisibility(View.INVISIBLE);
			else tvAFContentMessage.setVisibility(View.VISIBLE);
			vAFLastScanInfo.setVisibility(View.VISIBLE);
			vAFSearchInfo.setVisibility(View.INVISIBLE);
			btnAFStartScan.setVisibility(View.VISIBLE);
			
			updateDateInfoAPKFiles();
			
			// New adapter each time, so the second page's toolbar and selection bar are rebuilt
			// and any selection is dropped.
			apkFilesDataViewAdapter = new ApkFilesDataViewAdapter(items);
			gvAFList.setAdapter(apkFilesDataViewAdapter);
			
			runAPKFilesUpdateThreads(apkFilesDataViewAdapter.getItems());
			
			}});
		}
	}
	
	/**
	 * Same contract and action set as StrangeFilesOperationExecutorThread, acting on
	 * TABLE_APKFILES_NAME and apkFilesDataViewAdapter.
	 */
	private class ApkFilesOperationExecutorThread extends Thread{
		public static final String ACTION_REMOVE = "ACTION_REMOVE";
		public static final String ACTION_REMOVE_LIST = "ACTION_REMOVE_LIST";
		
		public static final String ACTION_ADDTOINCLUDES = "ACTION_ADDTOINCLUDES";
		public static final String ACTION_ADDTOINCLUDES_LIST = "ACTION_ADDTOINCLUDES_LIST";
		
		public static final String ACTION_ADDTOEXCEPTION = "ACTION_ADDTOEXCEPTION";
		public static final String ACTION_ADDTOEXCEPTION_LIST = "ACTION_ADDTOEXCEPTION_LIST";
		
		private String CURRENT_ACTION;
		private GarviVanItemInfo ITEM;
		private ArrayList<GarviVanItemInfo> ITEMS_LIST;
		
		ApkFilesOperationExecutorThread(){
			handler.post(new Runnable(){
			public void run(){
				vAFWaitView.setVisibility(View.VISIBLE);
				// The adapter exists here because this thread is only created from that adapter's
				// popup or selection bar.
				if(apkFilesDataViewAdapter.isSelectionMode()) apkFilesDataViewAdapter.changeSelectionMode();
			}});
		}
		
		public void setCurrentAction(String action){ this.CURRENT_ACTION = action; }
		
		public void setItem(GarviVanItemInfo _item){ this.ITEM = _item; }
		
		public void setItemsList(ArrayList<GarviVanItemInfo> _list){
			this.ITEMS_LIST = new ArrayList<GarviVanItemInfo>();
			for(int i = 0; i < _list.size(); i++) this.ITEMS_LIST.add(_list.get(i));
		}
		
		private void removeItemFromDB(GarviVanItemInfo _item){
			SCWDBUtilApkFiles db_util = new SCWDBUtilApkFiles(mainActivity.getApplicationContext());
			db_util.removeItem("TABLE_APKFILES_NAME", "ID", _item);
			db_util.close();
		}
		
		private void removeItemsListFromDB(ArrayList<GarviVanItemInfo> _list){
			SCWDBUtilApkFiles db_util = new SCWDBUtilApkFiles(mainActivity.getApplicationContext());
			for(int i = 0; i < _list.size(); i++){
				GarviVanItemInfo sii = _list.get(i);
				db_util.removeItem("TABLE_APKFILES_NAME", "ID", sii);
			}
			db_util.close();
		}
		
		/**
		 * Dispatch matches the first list: removals delete rows by ID, includes keep rows,
		 * exceptions register the path and then delete the row or rows.
		 */
		public void run(){
			if(this.CURRENT_ACTION != null){
				if(this.CURRENT_ACTION.equals(ACTION_REMOVE)){
					if(this.ITEM != null){
						this.removeItemFromDB(this.ITEM);
					}
				}else if(this.CURRENT_ACTION.equals(ACTION_REMOVE_LIST)){
					if((this.ITEMS_LIST != null) && (this.ITEMS_LIST.size() > 0)){
						this.removeItemsListFromDB(this.ITEMS_LIST);
					}
				}else if(this.CURRENT_ACTION.equals(ACTION_ADDTOINCLUDES)){
					if(this.ITEM != null){
						SCPlib.Includes.addInclude(mainActivity.getApplicationContext(), this.ITEM.getPath());
					}
				}else if(this.CURRENT_ACTION.equals(ACTION_ADDTOINCLUDES_LIST)){
					if((this.ITEMS_LIST != null) && (this.ITEMS_LIST.size() > 0)){
						for(int i = 0; i < this.ITEMS_LIST.size(); i++) SCPlib.Includes.addInclude(mainActivity.getApplicationContext(), this.ITEMS_LIST.get(i).getPath());
					}
				}else if(this.CURRENT_ACTION.equals(ACTION_ADDTOEXCEPTION)){
					if(this.ITEM != null){
						if(this.ITEM.isFile()){
							SCPlib.Exceptions.addException(mainActivity.getApplicationContext(), this.ITEM.getPath(), "file");
						}else SCPlib.Exceptions.addException(mainActivity.getApplicationContext(), this.ITEM.getPath(), "folder");
						this.removeItemFromDB(this.ITEM);
					}
				}else if(this.CURRENT_ACTION.equals(ACTION_ADDTOEXCEPTION_LIST)){
					if((this.ITEMS_LIST != null) && (this.ITEMS_LIST.size() > 0)){
						for(int i = 0; i < this.ITEMS_LIST.size(); i++){
							GarviVanItemInfo sii = this.ITEMS_LIST.get(i);
							SCPlib.Exceptions.addException(mainActivity.getApplicationContext(), sii.getPath(), "file");
						}
						this.removeItemsListFromDB(this.ITEMS_LIST);
					}
				}
			}
			
			this.onStop();
		}
		
		/**
		 * Toast for the action, then a ThreadRefreshApkFiles so the second grid shows the result.
		 */
		private void onStop(){
			handler.post(new Runnable(){
			public void run(){
				if(CURRENT_ACTION != null){
					if(CURRENT_ACTION.equals(ACTION_REMOVE)) Toast.makeText(mainActivity.getApplicationContext(), R.string.str118, Toast.LENGTH_SHORT).show();
					else if(CURRENT_ACTION.equals(ACTION_REMOVE_LIST)) Toast.makeText(mainActivity.getApplicationContext(), R.string.str119, Toast.LENGTH_SHORT).show();
					else if(CURRENT_ACTION.equals(ACTION_ADDTOINCLUDES)) Toast.makeText(mainActivity.getApplicationContext(), R.string.str120, Toast.LENGTH_SHORT).show();
					else if(CURRENT_ACTION.equals(ACTION_ADDTOINCLUDES_LIST)) Toast.makeText(mainActivity.getApplicationContext(), R.string.str121, Toast.LENGTH_SHORT).show();
					else if(CURRENT_ACTION.equals(ACTION_ADDTOEXCEPTION)) Toast.makeText(mainActivity.getApplicationContext(), R.string.str122, Toast.LENGTH_SHORT).show();
					else if(CURRENT_ACTION.equals(ACTION_ADDTOEXCEPTION_LIST)) Toast.makeText(mainActivity.getApplicationContext(), R.string.str123, Toast.LENGTH_SHORT).show();
				}
			}});
			
			ThreadRefreshApkFiles threadAFRefresh = new ThreadRefreshApkFiles();
			threadAFRefresh.start();
		}
	}
	
	/**
	 * Last of the three readers that init() posts, so its text is what the mini info label holds
	 * once init() has finished.
	 */
	private void updateDateInfoDublicates(){
		this.handler.post(new Runnable(){
		public void run(){
		long LASTSEARCH_DATE = -1;
		String LASTSEARCH_DATE_DUBLICATES = SCPlib.Settings.readSettingsValue(SETTINGS_FILE, "LASTSEARCH_DATE_DUBLICATES");
		if((LASTSEARCH_DATE_DUBLICATES != null) && (LASTSEARCH_DATE_DUBLICATES.length() > 0)){
			try{ LASTSEARCH_DATE = Long.valueOf(LASTSEARCH_DATE_DUBLICATES); }catch(Exception ex){}
		}
		
		if(LASTSEARCH_DATE > 0){
			SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy  HH:mm");
			tvDLastScanDate.setText(sdf.format(new Date(LASTSEARCH_DATE)));
			tvMiniInfoScanStartDate.setText(sdf.format(new Date(LASTSEARCH_DATE)));
		}else{
			tvDLastScanDate.setText("--.--.----  --:--");
			tvMiniInfoScanStartDate.setText("--.--.----  --:--");
		}
		
		}});
	}
	
	/**
	 * Max before progress, for the same clamping reason as the other progress setters.
	 */
	public void setDSearchProgress(final int max, final int progress){
		this.handler.post(new Runnable(){ public void run(){
			pbDSearchInfoProgressbar.setMax(max);
			pbDSearchInfoProgressbar.setProgress(progress);
		}});
	}
	
	public void setDSearchProgressbarText(final String str){
		this.handler.post(new Runnable(){ public void run(){
			tvDSearchInfoProgressbarText.setText(str);
		}});
	}
	
	public void setDSearchTimeValue(final String str){
		this.handler.post(new Runnable(){ public void run(){
			tvDSearchInfoTime.setText(str);
		}});
	}
	
	public void setDSearchCurrentAction(final String str){
		this.handler.post(new Runnable(){ public void run(){
			tvDSearchInfoAction.setText(str);
		}});
	}
	
	/**
	 * Stops the title animation and reloads the duplicate pairs, returning the third page to its
	 * idle layout when the refresh finishes.
	 */
	public void onDFinishedSearch(){
		this.handler.post(new Runnable(){
		public void run(){
			mainActivity.setTitleIconAnimated(false);
		}});
		
		ThreadRefreshDublicates threadDRefresh = new ThreadRefreshDublicates();
		threadDRefresh.start();
	}
	
	// Подгружает иконки для видимых элементов списка в отдельных потоках
	private void runDublicatesUpdateThreads(final ArrayList<Dublicate> list){
		// Same visible-range logic as the other two loaders, but each thread works on the copy
		// inside a Dublicate; the original's icon is not loaded here.
		this.gvDList.post(new Runnable() {
			public void run() {
				int first = gvDList.getFirstVisiblePosition();
				int _end = gvDList.getLastVisiblePosition();
				if(_end == -1){
					if(list.size() <= 5){
						_end = list.size() - 1;
					}else _end = 5;
				}
				final int end = _end;

				for (int i = first; i < end + 1; i++) {
					final int ii = i;
					Thread th_u = new Thread(new Runnable(){
						public void run(){
							boolean NEED_TO_UPDATE = false;

							Dublicate dub = list.get(ii);
							GarviVanItemInfo sii_dub = dub.getDublicate();
							final Map<String, Bitmap> extensions = mainActivity.getExtensionsIcons();

							if((sii_dub.getIconBytes() == null) && sii_dub.isFile()){
								String ext = SCPlib.getFileExtension(sii_dub.getName());

								Bitmap icon = SCPlib.getFilePreview(mainActivity.getApplicationContext(), sii_dub.getPath(), ext, extensions);
								if(icon != null){
									sii_dub.setIcon(icon);
									NEED_TO_UPDATE = true;
								}

								if(sii_dub.getIconBytes() == null){
									if(extensions.containsKey(ext)){
										Bitmap _icon = extensions.get(ext);
										if(_icon != null){
											sii_dub.setIcon(_icon);
											NEED_TO_UPDATE = true;
										}
									}else if(mainActivity.getImagesExtensions().contains(ext)){
										sii_dub.setIcon(mainActivity.getResources().getDrawable(R.drawable.icon_default_image));
										NEED_TO_UPDATE = true;
									}else if(mainActivity.getMusicExtensions().contains(ext)){
										sii_dub.setIcon(mainActivity.getResources().getDrawable(R.drawable.icon_default_audio));
										NEED_TO_UPDATE = true;
									}else if(mainActivity.getVideosExtensions().contains(ext)){
										sii_dub.setIcon(mainActivity.getResources().getDrawable(R.drawable.icon_default_video));
										NEED_TO_UPDATE = true;
									}
								}
							}

							// The updated copy is stored back into its Dublicate and the list, and
							// its row in DUBLICATES_COPYES is updated by ID, with the original's
							// path passed along.
							if(NEED_TO_UPDATE){
								SCWDBUtilDublicates db_util = new SCWDBUtilDublicates(mainActivity.getApplicationContext());
								dub.setDublicate(sii_dub);
								list.set(ii, dub);
								db_util.updateDublicateCopyItem("DUBLICATES_COPYES", "ID", sii_dub, dub.getOriginal().getPath());
								db_util.close();

								handler.post(new Runnable(){ public void run(){ dublicatesDataViewAdapter.notifyDataSetChanged(); } });
							}
						}
					});
					th_u.start();
				}
			}
		});
	}
	
	/**
	 * Reloads duplicate pairs with the same flow as the other refresh threads;
	 * getDublicatesItems() returns ready-made pairs of copy and original.
	 */
	private class ThreadRefreshDublicates extends Thread{
		public boolean ALIVE = true;
		public ArrayList<Dublicate> items = new ArrayList<Dublicate>();
		
		ThreadRefreshDublicates(){
			handler.post(new Runnable(){
			public void run(){
				vDWaitView.setVisibility(View.VISIBLE);
			}});
		}
		
		public void run(){
			SCWDBUtilDublicates db_util = new SCWDBUtilDublicates(mainActivity.getApplicationContext());
			this.items = db_util.getDublicatesItems(false, "NAME");
			db_util.close();
			
			this.onStop();
		}
		
		private void onStop(){
			this.ALIVE = false;
			
			handler.post(new Runnable(){
			public void run(){
				
			vDWaitView.setVisibility(View.INVISIBLE);
			if(items.size() > 0) tvDContentMessage.setVisibility(View.INVISIBLE);
			else tvDContentMessage.setVisibility(View.VISIBLE);
			vDLastScanInfo.setVisibility(View.VISIBLE);
			vDSearchInfo.setVisibility(View.INVISIBLE);
			btnDStartScan.setVisibility(View.VISIBLE);
			
			updateDateInfoDublicates();
			
			dublicatesDataViewAdapter = new DublicatesDataViewAdapter(items);
			gvDList.setAdapter(dublicatesDataViewAdapter);
			
			runDublicatesUpdateThreads(dublicatesDataViewAdapter.getItems());
			
			}});
		}
	}
	
	/**
	 * Items are Dublicate pairs. Removal deletes the copy row from DUBLICATES_COPYES and the
	 * original row from DUBLICATES_ORIGINALS; include and exception actions use only the copy's
	 * path.
	 */
	private class DublicatesOperationExecutorThread extends Thread{
		public static final String ACTION_REMOVE = "ACTION_REMOVE";
		public static final String ACTION_REMOVE_LIST = "ACTION_REMOVE_LIST";
		
		public static final String ACTION_ADDTOINCLUDES = "ACTION_ADDTOINCLUDES";
		public static final String ACTION_ADDTOINCLUDES_LIST = "ACTION_ADDTOINCLUDES_LIST";
		
		public static final String ACTION_ADDTOEXCEPTION = "ACTION_ADDTOEXCEPTION";
		public static final String ACTION_ADDTOEXCEPTION_LIST = "ACTION_ADDTOEXCEPTION_LIST";
		
		private String CURRENT_ACTION;
		private Dublicate ITEM;
		private ArrayList<Dublicate> ITEMS_LIST;
		
		DublicatesOperationExecutorThread(){
			handler.post(new Runnable(){
			public void run(){
				vDWaitView.setVisibility(View.VISIBLE);
				if(dublicatesDataViewAdapter.isSelectionMode()) dublicatesDataViewAdapter.changeSelectionMode();
			}});
		}
		
		public void setCurrentAction(String action){ this.CURRENT_ACTION = action; }
		
		public void setItem(Dublicate _item){ this.ITEM = _item; }
		
		public void setItemsList(ArrayList<Dublicate> _list){
			this.ITEMS_LIST = new ArrayList<Dublicate>();
			for(int i = 0; i < _list.size(); i++) this.ITEMS_LIST.add(_list.get(i));
		}
		
		/**
		 * Both rows of the pair are removed in one helper session.
		 */
		private void removeItemFromDB(Dublicate _item){
			SCWDBUtilDublicates db_util_d = new SCWDBUtilDublicates(mainActivity.getApplicationContext());
			db_util_d.removeItem("DUBLICATES_COPYES", "ID", _item.getDublicate());
			db_util_d.removeItem("DUBLICATES_ORIGINALS", "ID", _item.getOriginal());
			db_util_d.close();
		}
		
		private void removeItemsListFromDB(ArrayList<Dublicate> _list){
			SCWDBUtilDublicates db_util_d = new SCWDBUtilDublicates(mainActivity.getApplicationContext());
			for(int i = 0; i < _list.size(); i++){
				Dublicate item = _list.get(i);
				db_util_d.removeItem("DUBLICATES_COPYES", "ID", item.getDublicate());
				db_util_d.removeItem("DUBLICATES_ORIGINALS", "ID", item.getOriginal());
			}
			db_util_d.close();
		}
		
		/**
		 * Same dispatch as the other executors, with every path taken from the copy through
		 * getDublicate().
		 */
		public void run(){
			if(this.CURRENT_ACTION != null){
				if(this.CURRENT_ACTION.equals(ACTION_REMOVE)){
					if(this.ITEM != null){
						this.removeItemFromDB(this.ITEM);
					}
				}else if(this.CURRENT_ACTION.equals(ACTION_REMOVE_LIST)){
					if((this.ITEMS_LIST != null) && (this.ITEMS_LIST.size() > 0)){
						this.removeItemsListFromDB(this.ITEMS_LIST);
					}
				}else if(this.CURRENT_ACTION.equals(ACTION_ADDTOINCLUDES)){
					if(this.ITEM != null){
						SCPlib.Includes.addInclude(mainActivity.getApplicationContext(), this.ITEM.getDublicate().getPath());
					}
				}else if(this.CURRENT_ACTION.equals(ACTION_ADDTOINCLUDES_LIST)){
					if((this.ITEMS_LIST != null) && (this.ITEMS_LIST.size() > 0)){
						for(int i = 0; i < this.ITEMS_LIST.size(); i++) SCPlib.Includes.addInclude(mainActivity.getApplicationContext(), this.ITEMS_LIST.get(i).getDublicate().getPath());
					}
				}else if(this.CURRENT_ACTION.equals(ACTION_ADDTOEXCEPTION)){
					// A single duplicate's exception is registered with type "file", then the pair
					// is removed from both tables.
					if(this.ITEM != null){
						SCPlib.Exceptions.addException(mainActivity.getApplicationContext(), this.ITEM.getDublicate().getPath(), "file");
						this.removeItemFromDB(this.ITEM);
					}
				}else if(this.CURRENT_ACTION.equals(ACTION_ADDTOEXCEPTION_LIST)){
					if((this.ITEMS_LIST != null) && (this.ITEMS_LIST.size() > 0)){
						for(int i = 0; i < this.ITEMS_LIST.size(); i++){
							GarviVanItemInfo sii = this.ITEMS_LIST.get(i).getDublicate();
							SCPlib.Exceptions.addException(mainActivity.getApplicationContext(), sii.getPath(), "file");
						}
						this.removeItemsListFromDB(this.ITEMS_LIST);
					}
				}
			}
			
			this.onStop();
		}
		
		/**
		 * Toast for the action, then a ThreadRefreshDublicates so removed pairs disappear and the
		 * page returns to its idle layout.
		 */
		private void onStop(){
			handler.post(new Runnable(){
			public void run(){
				if(CURRENT_ACTION != null){
					if(CURRENT_ACTION.equals(ACTION_REMOVE)) Toast.makeText(mainActivity.getApplicationContext(), R.string.str118, Toast.LENGTH_SHORT).show();
					else if(CURRENT_ACTION.equals(ACTION_REMOVE_LIST)) Toast.makeText(mainActivity.getApplicationContext(), R.string.str119, Toast.LENGTH_SHORT).show();
					else if(CURRENT_ACTION.equals(ACTION_ADDTOINCLUDES)) Toast.makeText(mainActivity.getApplicationContext(), R.string.str120, Toast.LENGTH_SHORT).show();
					else if(CURRENT_ACTION.equals(ACTION_ADDTOINCLUDES_LIST)) Toast.makeText(mainActivity.getApplicationContext(), R.string.str121, Toast.LENGTH_SHORT).show();
					else if(CURRENT_ACTION.equals(ACTION_ADDTOEXCEPTION)) Toast.makeText(mainActivity.getApplicationContext(), R.string.str122, Toast.LENGTH_SHORT).show();
					else if(CURRENT_ACTION.equals(ACTION_ADDTOEXCEPTION_LIST)) Toast.makeText(mainActivity.getApplicationContext(), R.string.str123, Toast.LENGTH_SHORT).show();
				}
			}});
			
			ThreadRefreshDublicates threadDRefresh = new ThreadRefreshDublicates();
			threadDRefresh.start();
		}
	}

}
