/*
 * Runs the file-system scan screen of the main activity: it inflates every screen once, swaps one
 * at a time into a container, and mirrors the progress of a running operation into small info
 * views shown elsewhere in the activity. The field VIEWMODE records which screen is current. Every
 * show method updates it, but views are swapped only while the activity's view mode is 6, so
 * show() and onResume() can redraw the remembered screen later. The service drives the flows
 * through the public setters and the onFinished callbacks, and each setter posts its view change
 * through the activity's handler. Create image leads to save image and back to start, search
 * changes leads to save changes and back to start, and the changes screen loads three lists from
 * the scanner database, then fills icons for visible rows on background threads. init() runs only
 * when the constructor's posted Runnable runs, so every view field and VIEWMODE are set only after
 * that.
 */
package ru.garvivan.pro.lib;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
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
import java.util.Map;

import ru.garvivan.pro.ActivityMain;
import ru.garvivan.pro.R;
import ru.garvivan.pro.ServiceMain;
import ru.garvivan.pro.scwatcher.SCWDBUtilFSScanner;

public class FSScanManager {
	
	
	/** Manager variables */
	private ActivityMain 					mainActivity;
	/**
	 * Inflates every screen in init() and each list row in the adapters' getView.
	 */
	private LayoutInflater 					inflater;
	/**
	 * The activity's handler; every view change in this class is posted through it, including
	 * those requested from service callbacks and worker threads.
	 */
	private Handler 						handler;
	/**
	 * Absolute path of the settings file under the app's data directory, read for the stored image
	 * date, the counts and the last search date.
	 */
	private String 							SETTINGS_FILE;
	
	/** Main Linear Layout for content */
	private LinearLayout 	layoutConteiner;
		
	/** Mini Info View */
	private View 		vMiniInfoFSScan;
	/**
	 * Shows the last search date, filled by updateMiniInfoLastSearch().
	 */
	private TextView 	tvMiniInfoFSScanDate;
	
	/**
	 * Shown while an operation runs and hidden on the start and changes screens; vMiniInfoFSScan
	 * is always given the opposite visibility.
	 */
	private View 		vMiniInfoSearch;
	/**
	 * Mirror of the running operation's progress; all four progress setters write into it as well
	 * as into their own screen's bar.
	 */
	private ProgressBar tvMiniInfoSearchProgressbar;
	private TextView 	tvMiniInfoSearchProgressbarText;
	
	/** Main Views */
	// View Start
	private View viewStart;
	/**
	 * Start-screen controls: two buttons launch operations, and the three view buttons open the
	 * changes screen on tabs 0, 1 and 2.
	 */
	private View btnSCreateNewImage;
	private View btnSSearchChanges;
	private TextView tvStartImageDate;
	private TextView tvStartImageCountFiles;
	private TextView tvStartImageCountFolders;
	private TextView tvStartCountNew;
	private TextView tvStartCountChanged;
	private TextView tvStartCountDeleted;
	private TextView tvStartLastSearchDate;
	private View btnSViewNew;
	private View btnSViewChanged;
	private View btnSViewDeleted;
	
	// View Create New Image
	private View 	viewCreateNewImage;
	private View 	btnCNICancel;
	private TextView 	tvCNIInfoProgressbarText;
	private TextView 	tvCNIInfoTimeValue;
	private TextView 	tvCNIInfoCurrentAction;
	private TextView 	tvCNIInfoCurrentItem;
	private ProgressBar pbCNIInfoProgressbar;
	
	private View viewSaveNewImage;
	private ImageView 	ivSNIInfoIcon;
	private TextView 	tvSNIInfoProgressbarText;
	private TextView 	tvSNIInfoCountTotal;
	private TextView 	tvSNIInfoCountCurrent;
	private ProgressBar pbSNIInfoProgressbar;
	
	// View Search Changes
	private View 	viewSearchChanges;
	private View 	btnSCCancel;
	private TextView 	tvSCInfoProgressbarText;
	private TextView 	tvSCInfoTimeValue;
	private TextView 	tvSCInfoCurrentAction;
	private TextView 	tvSCInfoCurrentItem;
	private ProgressBar pbSCInfoProgressbar;
	
	private View viewSaveChanges;
	private ImageView 	ivSCsInfoIcon;
	private TextView 	tvSCsInfoProgressbarText;
	private TextView 	tvSCsInfoCountTotal;
	private TextView 	tvSCsInfoCountCurrent;
	private ProgressBar pbSCsInfoProgressbar;
	
	// View View Changes
	private View 		viewViewChanges;
	private ViewPager 	viewPager;
	/**
	 * Built once in init() over pages; the pages keep the same View objects for the life of the
	 * manager.
	 */
	private ViewChangesPagerAdapter pagerAdapter;
	/**
	 * Fixed order new, changed, deleted; the start buttons' tab indexes 0, 1, 2 and getPageTitle
	 * rely on this order.
	 */
	private ArrayList<View> pages;
	/**
	 * Wait indicator, visible while RefreshChangesList loads the lists.
	 */
	private View 		vWaitView;
	
		// Tab New
		private View 	viewViewNew;
		private GridView gvVNList;
		private TextView tvVNContentMessage;
		/**
		 * Replaced by a new instance on each RefreshChangesList completion; the scroll listener
		 * and the icon threads read this field, so they use the latest list.
		 */
		private NewDataViewAdapter newDataViewAdapter;
		
		// Tab Changed
		private View 	viewViewChanged;
		private GridView gvVCList;
		private TextView tvVCContentMessage;
		private ChangedDataViewAdapter changedDataViewAdapter;
		
		// Tab Deleted
		private View 	viewViewDeleted;
		private GridView gvVDList;
		private TextView tvVDContentMessage;
		private DeletedDataViewAdapter deletedDataViewAdapter;
		
	/** Manager constants */
	public static final int VIEWMODE_START = 1;
	public static final int VIEWMODE_CREATENEWIMAGE = 2;
	public static final int VIEWMODE_SAVENEWIMAGE = 3;
	public static final int VIEWMODE_SEARCHCHANGES = 4;
	public static final int VIEWMODE_SAVECHANGES = 5;
	public static final int VIEWMODE_VIEWCHANGES = 6;
	
	/**
	 * Current screen of this manager; set even when the screen is not displayed, so show() can
	 * restore it later.
	 */
	private int VIEWMODE;

	
	
	/** Constructor */
	public FSScanManager(ActivityMain _main) {
		// The constructor stores only the activity and its handler; every other field is filled in
		// init().
		mainActivity = _main;
		handler = mainActivity.getHandler();
		// Defers init() to a later turn of the handler, so the views and VIEWMODE exist only after
		// that Runnable runs.
		handler.post(new Runnable() {
			public void run() {
				init();
			}
		});
	}
	
	
	/** Private Initialization and Initialization Methods*/
	private void init() {
		// File.separator joins the data directory and the file name.
		SETTINGS_FILE = mainActivity.getApplicationInfo().dataDir + File.separator +"settings";
		inflater = (LayoutInflater) mainActivity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Container that holds exactly one screen at a time; every show method removes all its
		// children before adding its screen.
		layoutConteiner = (LinearLayout) mainActivity.findViewById(R.id.AM_container);
		
		// MiniInfo XML init
		vMiniInfoFSScan = mainActivity.findViewById(R.id.AM_btn_fsscaner_mi_lastscan);
		tvMiniInfoFSScanDate = (TextView) mainActivity.findViewById(R.id.AM_btn_fsscaner_mi_lastscan_date);
		
		vMiniInfoSearch = mainActivity.findViewById(R.id.AM_btn_fsscaner_mi_scansearch);
		tvMiniInfoSearchProgressbar = (ProgressBar) mainActivity.findViewById(R.id.AM_btn_fsscaner_mi_scansearch_progressbar);
		tvMiniInfoSearchProgressbarText = (TextView) mainActivity.findViewById(R.id.AM_btn_fsscaner_mi_scansearch_progressbar_text);
		
		// View Start XML init
		viewStart = (ViewGroup) inflater.inflate(R.layout.view_fsscan_start, null);
		btnSCreateNewImage = viewStart.findViewById(R.id.VFSS_btn_createnewimage);
		// Does nothing when the service is not available; otherwise it starts the image build,
		// animates the title icon and switches to the progress screen.
		btnSCreateNewImage.setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						ServiceMain mainService = mainActivity.getMainService();
						if (mainService != null) {
							mainService.startFSScannerCreateNewImage();
							mainActivity.setTitleIconAnimated(true);
							showViewCreateNewImage();
						}
					}
		});
		
		btnSSearchChanges = viewStart.findViewById(R.id.VFSS_options_btn_startscan);
		// Same pattern for the search: no service means no action and no screen change.
		btnSSearchChanges.setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						ServiceMain mainService = mainActivity.getMainService();
						if (mainService != null) {
							mainService.startFSScannerSearchChanges();
							mainActivity.setTitleIconAnimated(true);
							showViewSearchChanges();
						}
					}
		});
		
		tvStartImageDate = (TextView) viewStart.findViewById(R.id.VFSS_info_image_date_text);
		tvStartImageCountFiles = (TextView) viewStart.findViewById(R.id.VFSS_info_image_files_text);
		tvStartImageCountFolders = (TextView) viewStart.findViewById(R.id.VFSS_info_image_folders_text);
		tvStartCountNew = (TextView) viewStart.findViewById(R.id.VFSS_newfiles_count);
		tvStartCountChanged = (TextView) viewStart.findViewById(R.id.VFSS_changedfiles_count);
		tvStartCountDeleted = (TextView) viewStart.findViewById(R.id.VFSS_deletedfiles_count);
		tvStartLastSearchDate = (TextView) viewStart.findViewById(R.id.VFSS_lastsearchdate);
		btnSViewNew = viewStart.findViewById(R.id.VFSS_btn_newfiles);
		// Opens the changes screen on the first page, the new-files tab.
		btnSViewNew.setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						showViewViewChanges(0);
					}
		});
		btnSViewChanged = viewStart.findViewById(R.id.VFSS_btn_changedfiles);
		btnSViewChanged.setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						showViewViewChanges(1);
					}
		});
		btnSViewDeleted = viewStart.findViewById(R.id.VFSS_btn_deletedfiles);
		btnSViewDeleted.setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						showViewViewChanges(2);
					}
		});
		
		// View Create NEW Image XML init
		viewCreateNewImage = (ViewGroup) inflater.inflate(R.layout.view_fsscan_createnewimage, null);
		btnCNICancel = viewCreateNewImage.findViewById(R.id.VFSCNI_options_btn_cancel);
		tvCNIInfoProgressbarText = (TextView) viewCreateNewImage.findViewById(R.id.VFSCNI_info_progressbar_text);
		tvCNIInfoTimeValue = (TextView) viewCreateNewImage.findViewById(R.id.VFSCNI_info_time_value);
		tvCNIInfoCurrentAction = (TextView) viewCreateNewImage.findViewById(R.id.VFSCNI_info_currentaction);
		tvCNIInfoCurrentItem = (TextView) viewCreateNewImage.findViewById(R.id.VFSCNI_info_currenitem);
		pbCNIInfoProgressbar = (ProgressBar) viewCreateNewImage.findViewById(R.id.VFSCNI_info_progressbar);
		// The service stop is skipped when the service is missing, but the animation is always
		// stopped and the start screen always shown.
		btnCNICancel.setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						ServiceMain mainService = mainActivity.getMainService();
						if (mainService != null) {
							mainService.stopFSScannerCreateNewImage();
						}
						mainActivity.setTitleIconAnimated(false);
						showViewStart();
					}
		});
		
		// View Save NEW Image XML init
		viewSaveNewImage = (ViewGroup) inflater.inflate(R.layout.view_fsscan_saveimage, null);
		tvSNIInfoProgressbarText =  (TextView) viewSaveNewImage.findViewById(R.id.VFSSI_info_progressbar_text);
		tvSNIInfoCountTotal = (TextView) viewSaveNewImage.findViewById(R.id.VFSSI_info_count_total);
		tvSNIInfoCountCurrent = (TextView)viewSaveNewImage.findViewById(R.id.VFSSI_info_count_current);
		pbSNIInfoProgressbar = (ProgressBar) viewSaveNewImage.findViewById(R.id.VFSSI_info_progressbar);
		ivSNIInfoIcon = (ImageView) viewSaveNewImage.findViewById(R.id.VFSSI_info_icon);
		
		// View Search Changes XML init
		viewSearchChanges = (ViewGroup) inflater.inflate(R.layout.view_fsscan_searchchanges, null);
		btnSCCancel = viewSearchChanges.findViewById(R.id.VFSSC_options_btn_cancel);
		tvSCInfoProgressbarText = (TextView) viewSearchChanges.findViewById(R.id.VFSSC_info_progressbar_text);
		tvSCInfoTimeValue = (TextView) viewSearchChanges.findViewById(R.id.VFSSC_info_time_value);
		tvSCInfoCurrentAction = (TextView) viewSearchChanges.findViewById(R.id.VFSSC_info_currentaction);
		tvSCInfoCurrentItem = (TextView) viewSearchChanges.findViewById(R.id.VFSSC_info_currenitem);
		pbSCInfoProgressbar = (ProgressBar) viewSearchChanges.findViewById(R.id.VFSSC_info_progressbar);
		btnSCCancel.setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						ServiceMain mainService = mainActivity.getMainService();
						if (mainService != null) {
							mainService.stopFSScannerSearchChanges();
						}
						mainActivity.setTitleIconAnimated(false);
						showViewStart();
					}
		});
		
		// View Save Changes XML init
		viewSaveChanges = (ViewGroup) inflater.inflate(R.layout.view_fsscan_savechanges, null);
		// The save-changes layout uses the same id names as the search-changes layout; each lookup
		// runs on its own inflated view, so each finds the widget in its own tree.
		tvSCsInfoProgressbarText =  (TextView) viewSaveChanges.findViewById(R.id.VFSSC_info_progressbar_text);
		tvSCsInfoCountTotal = (TextView) viewSaveChanges.findViewById(R.id.VFSSC_info_count_total);
		tvSCsInfoCountCurrent = (TextView) viewSaveChanges.findViewById(R.id.VFSSC_info_count_current);
		pbSCsInfoProgressbar = (ProgressBar) viewSaveChanges.findViewById(R.id.VFSSC_info_progressbar);
		ivSCsInfoIcon = (ImageView) viewSaveChanges.findViewById(R.id.VFSSC_info_icon);
		
		// View View Changes XML init
		viewViewChanges = (ViewGroup) inflater.inflate(R.layout.view_fsscan_changes, null);
		viewPager = (ViewPager) viewViewChanges.findViewById(R.id.VFSC_viewpager);
		PagerTabStrip pagerTabStrip = (PagerTabStrip) viewViewChanges.findViewById(R.id.pagerTabStrip);
		vWaitView = viewViewChanges.findViewById(R.id.VFSC_content_wait);
		// Colors of the tab indicator and the tab titles, given as ARGB ints.
		pagerTabStrip.setTabIndicatorColor(0xff47dde4);
		pagerTabStrip.setTextColor(0xff42a4b0);
		
			// View View New Changes XML init
			viewViewNew = (ViewGroup) inflater.inflate(R.layout.view_fsscan_viewnew, null);
			gvVNList = (GridView) viewViewNew.findViewById(R.id.VFSVN_list);
			tvVNContentMessage = (TextView) viewViewNew.findViewById(R.id.VFSVN_content_message);
			// When scrolling stops, icons are loaded for the rows then visible; during the scroll
			// nothing is loaded.
			gvVNList.setOnScrollListener(new AbsListView.OnScrollListener() {
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					if (scrollState == SCROLL_STATE_IDLE) {
						runViewNewDataUpdateThreads(newDataViewAdapter.getItems());
					}
				}
				public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {}
			});
			gvVNList.setSelector(R.drawable.viewsimpleitem_list_selector);
		
			// View View Changed XML init
			viewViewChanged = (ViewGroup) inflater.inflate(R.layout.view_fsscan_viewchanged, null);
			gvVCList = (GridView) viewViewChanged.findViewById(R.id.VFSVC_list);
			tvVCContentMessage = (TextView) viewViewChanged.findViewById(R.id.VFSVC_content_message);
			gvVCList.setOnScrollListener(new AbsListView.OnScrollListener() {
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					if (scrollState == SCROLL_STATE_IDLE) {
						runViewChangedDataUpdateThreads(changedDataViewAdapter.getItems());
					}
				}
				public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {}
			});
			gvVCList.setSelector(R.drawable.viewsimpleitem_list_selector);
		
			// View View Deleted XML init
			viewViewDeleted = (ViewGroup) inflater.inflate(R.layout.view_fsscan_viewdeleted, null);
			// The deleted tab has no scroll listener, and RefreshChangesList starts no icon
			// loading for it, so its rows keep the icons stored with the items or the default file
			// icon.
			gvVDList = (GridView) viewViewDeleted.findViewById(R.id.VFSVD_list);
			tvVDContentMessage = (TextView) viewViewDeleted.findViewById(R.id.VFSVD_content_message);
			gvVDList.setSelector(R.drawable.viewsimpleitem_list_selector);

			// Page order matters: index 0 new, 1 changed, 2 deleted.
			pages = new ArrayList<View>();
			pages.add(viewViewNew);
			pages.add(viewViewChanged);
			pages.add(viewViewDeleted);
			
			pagerAdapter = new ViewChangesPagerAdapter();
			viewPager.setAdapter(pagerAdapter);
		
		
		// Restores the screen from the service's state. For example, service mode 3 gives
		// VIEWMODE_SEARCHCHANGES with the title icon animated; mode 0, any value above 4, or a
		// missing service gives VIEWMODE_START.
		ServiceMain serviceMain = mainActivity.getMainService();
		if (serviceMain != null) {
			// Hands this manager to the service before its mode is read.
			serviceMain.setFSScannerManager(this);
			switch (serviceMain.getFSScannerMode()) {
				case 1:
					VIEWMODE = VIEWMODE_CREATENEWIMAGE;
					mainActivity.setTitleIconAnimated(true);
					break;

				case 2:
					VIEWMODE = VIEWMODE_SAVENEWIMAGE;
					mainActivity.setTitleIconAnimated(true);
					break;

				case 3:
					VIEWMODE = VIEWMODE_SEARCHCHANGES;
					mainActivity.setTitleIconAnimated(true);
					break;

				case 4:
					VIEWMODE = VIEWMODE_SAVECHANGES;
					mainActivity.setTitleIconAnimated(true);
					break;

				default:
					VIEWMODE = VIEWMODE_START;
					break;
			}
		} else {
			VIEWMODE = VIEWMODE_START;
		}
		
		// Posts its own Runnable, so the date text is set on a later handler turn.
		updateMiniInfoLastSearch();

		// Posted after the date update, so the view becomes visible only after the text has been
		// set.
		handler.post(new Runnable() {
			public void run() {
				vMiniInfoFSScan.setVisibility(View.VISIBLE);
			}
		});

	}
	
	/** Public Initialization and Initialization Methods*/
	public void show() {
		// Sets activity mode 6 first; every show method checks that value, so without it none of
		// them would swap the views.
		mainActivity.setViewMode(6);
		switch (VIEWMODE) {
			case VIEWMODE_START:
				showViewStart();
				break;

			case VIEWMODE_CREATENEWIMAGE:
				showViewCreateNewImage();
				break;

			case VIEWMODE_SAVENEWIMAGE:
				showViewSaveNewImage();
				break;

			case VIEWMODE_SEARCHCHANGES:
				showViewSearchChanges();
				break;

			case VIEWMODE_SAVECHANGES:
				showViewSaveChanges();
				break;

			case VIEWMODE_VIEWCHANGES:
				// Returns to the changes screen always on tab 0, whatever tab was open before.
				showViewViewChanges(0);
				break;

			default:
				showViewStart();
				break;
		}
	}
	
	/**
	 * Records the requested screen, then shows it through show().
	 */
	public void show(int view_mode) {
		VIEWMODE = view_mode;
		show();
	}
	
	/**
	 * Back exits the activity from the start screen and returns to start from the changes screen;
	 * on the four operation screens back does nothing here.
	 */
	public void onBackPressed() {
		switch (VIEWMODE) {
			case VIEWMODE_START:
				mainActivity.exit();
				break;

			case VIEWMODE_VIEWCHANGES:
				showViewStart();
				break;

			default:
				break;
		}
	}
	
	/**
	 * Redraws only when this screen is the activity's current mode; otherwise VIEWMODE is kept for
	 * the next show().
	 */
	public void onResume() {
		if (mainActivity.getViewMode() == 6) {
			show();
		}
	}
	
	/**
	 * Only records the mode; nothing is redrawn until show() or onResume() runs.
	 */
	public void setViewMode(int mode) {
		VIEWMODE = mode;
	}
	
	
	/** Private Views Methods*/
	private void updateMiniInfoLastSearch() {
		// Reads the stored last search time in milliseconds. A missing, empty or non-numeric
		// value, or any value that is not above zero, shows the dashed placeholder.
		handler.post(new Runnable() {
			public void run() {
				long LASTSEARCH_DATE = -1;
				String LASTSEARCH_DATE_FSSCANNER = SCPlib.Settings.readSettingsValue(SETTINGS_FILE, "LASTSEARCH_DATE_FSSCANNER");
				// The null check comes before length(), so a missing setting never reaches the
				// parse.
				if (LASTSEARCH_DATE_FSSCANNER != null) if (LASTSEARCH_DATE_FSSCANNER.length() > 0) {
					try {
						// A parse failure is swallowed and leaves LASTSEARCH_DATE at -1, which
						// falls to the placeholder.
						LASTSEARCH_DATE = Long.valueOf(LASTSEARCH_DATE_FSSCANNER);
					}
					catch (Exception e) {}
				}
				
				String str = "";
				if (LASTSEARCH_DATE > 0) {
					// Date first, then time, separated by two spaces, in the device's default time
					// zone.
					SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy  HH:mm");
					str = sdf.format(new Date(LASTSEARCH_DATE));
				}
				else {
					str = "--.--.----  --:--";
				}
				tvMiniInfoFSScanDate.setText(str);
			}
		});
	}
	
	/**
	 * Also reloads the start screen's image and change info through RefreshStartInfo, which posts
	 * its view updates after the swap posted here.
	 */
	private void showViewStart() {
		VIEWMODE = VIEWMODE_START;
		if (mainActivity.getViewMode() == 6) {
			handler.post(new Runnable() {
				public void run() {
					layoutConteiner.removeAllViews();
					layoutConteiner.addView(viewStart);
					vMiniInfoFSScan.setVisibility(View.VISIBLE);
					vMiniInfoSearch.setVisibility(View.INVISIBLE);
				}
			});
			new RefreshStartInfo().start();
		}
	}
	
	/**
	 * While the build runs, the mini search view is shown and the last-scan view hidden.
	 */
	private void showViewCreateNewImage() {
		VIEWMODE = VIEWMODE_CREATENEWIMAGE;
		if (mainActivity.getViewMode() == 6) {
			handler.post(new Runnable() {
				public void run() {
					layoutConteiner.removeAllViews();
					layoutConteiner.addView(viewCreateNewImage);
					vMiniInfoFSScan.setVisibility(View.INVISIBLE);
					vMiniInfoSearch.setVisibility(View.VISIBLE);
				}
			});
		}
	}
	
	/**
	 * The action text also becomes the mini progress text, so the mini view follows the current
	 * step.
	 */
	public void setCreateNewImageCurrentAction(final String str) {
		handler.post(new Runnable() {
			public void run() {
				tvCNIInfoCurrentAction.setText(str);
				tvMiniInfoSearchProgressbarText.setText(str);
			}
		});
	}
	
	public void setCreateNewImageCurrentItem(final String str) {
		handler.post(new Runnable() {
			public void run() {
				tvCNIInfoCurrentItem.setText(str);
			}
		});
	}
	
	/**
	 * Both bars get the same max and progress; for example, max 200 and progress 50 fill a quarter
	 * of each.
	 */
	public void setCreateNewImageProgress(final int max, final int progress) {
		handler.post(new Runnable() {
			public void run() {
				pbCNIInfoProgressbar.setMax(max);
				pbCNIInfoProgressbar.setProgress(progress);
				tvMiniInfoSearchProgressbar.setMax(max);
				tvMiniInfoSearchProgressbar.setProgress(progress);
			}
		});
	}
	
	public void setCreateNewImageProgressbarText(final String str) {
		handler.post(new Runnable() {
			public void run() {
				tvCNIInfoProgressbarText.setText(str);
			}
		});
	}
	
	public void setCreateNewImageTimeValue(final String str) {
		handler.post(new Runnable() {
			public void run() {
				tvCNIInfoTimeValue.setText(str);
			}
		});
	}
	
	/**
	 * Switches to the save screen, then hands both lists to the service to be saved. The title
	 * animation is turned off and back on only when the service exists, so without a service it
	 * stays off.
	 */
	public void onFinishedCreateNewImage(ArrayList<GarviVanItemInfo> _fsscanner_all_files, ArrayList<GarviVanItemInfo> _fsscanner_all_folders) {
		showViewSaveNewImage();
		mainActivity.setTitleIconAnimated(false);
		ServiceMain mainService = mainActivity.getMainService();
		if (mainService != null) {
			mainService.startFSScannerSaveNewImage(_fsscanner_all_files, _fsscanner_all_folders);
			mainActivity.setTitleIconAnimated(true);
		}
		// Replaces the last action text in the mini view with a fixed string resource.
		handler.post(new Runnable() {
			public void run() {
				tvMiniInfoSearchProgressbarText.setText(mainActivity.getString(R.string.str067));
			}
		});
	}
	
	/**
	 * While the save runs, the mini search view stays shown and the last-scan view hidden.
	 */
	private void showViewSaveNewImage() {
		VIEWMODE = VIEWMODE_SAVENEWIMAGE;
		if (mainActivity.getViewMode() == 6) {
			handler.post(new Runnable() {
				public void run() {
					layoutConteiner.removeAllViews();
					layoutConteiner.addView(viewSaveNewImage);
					vMiniInfoFSScan.setVisibility(View.INVISIBLE);
					vMiniInfoSearch.setVisibility(View.VISIBLE);
				}
			});
		}
	}
	
	/**
	 * Total and current counts arrive as ready-made strings and are shown as given.
	 */
	public void setSaveNewImageCountTotal(final String str) {
		handler.post(new Runnable() {
			public void run() {
				tvSNIInfoCountTotal.setText(str);
			}
		});
	}
	
	public void setSaveNewImageCountCurrent(final String str) {
		handler.post(new Runnable() {
			public void run() {
				tvSNIInfoCountCurrent.setText(str);
			}
		});
	}
	
	/**
	 * Takes a drawable resource id.
	 */
	public void setSaveNewImageImageIcon(final int res) {
		handler.post(new Runnable() {
			public void run() {
				ivSNIInfoIcon.setImageResource(res);
			}
		});
	}
	
	/**
	 * Same double update as setCreateNewImageProgress, into the save screen's bar and the mini
	 * bar.
	 */
	public void setSaveNewImageProgress(final int max, final int progress) {
		handler.post(new Runnable() {
			public void run() {
				pbSNIInfoProgressbar.setMax(max);
				pbSNIInfoProgressbar.setProgress(progress);
				tvMiniInfoSearchProgressbar.setMax(max);
				tvMiniInfoSearchProgressbar.setProgress(progress);
			}
		});
	}
	
	public void setSaveNewImageProgressbarText(final String str) {
		handler.post(new Runnable() {
			public void run() {
				tvSNIInfoProgressbarText.setText(str);
			}
		});
	}
	
	/**
	 * Stops the animation and returns to start, which reloads the image date and counts from the
	 * settings and the database.
	 */
	public void onFinishedSaveNewImage(ArrayList<GarviVanItemInfo> _fsscanner_all_files, ArrayList<GarviVanItemInfo> _fsscanner_all_folders) {
		mainActivity.setTitleIconAnimated(false);
		showViewStart();
	}
	
	/**
	 * Mirrors showViewCreateNewImage for the search screen.
	 */
	private void showViewSearchChanges() {
		VIEWMODE = VIEWMODE_SEARCHCHANGES;
		if (mainActivity.getViewMode() == 6) {
			handler.post(new Runnable() {
				public void run() {
					layoutConteiner.removeAllViews();
					layoutConteiner.addView(viewSearchChanges);
					vMiniInfoFSScan.setVisibility(View.INVISIBLE);
					vMiniInfoSearch.setVisibility(View.VISIBLE);
				}
			});
		}
	}
	
	/**
	 * Mirrors the action text into the mini view, as setCreateNewImageCurrentAction does.
	 */
	public void setSearchChangesCurrentAction(final String str) {
		handler.post(new Runnable() {
			public void run() {
				tvSCInfoCurrentAction.setText(str);
				tvMiniInfoSearchProgressbarText.setText(str);
			}
		});
	}
	
	public void setSearchChangesCurrentItem(final String str) {
		handler.post(new Runnable() {
			public void run() {
				tvSCInfoCurrentItem.setText(str);
			}
		});
	}
	
	/**
	 * Writes max and progress into the search bar and the mini bar.
	 */
	public void setSearchChangesProgress(final int max, final int progress) {
		handler.post(new Runnable() {
			public void run() {
				pbSCInfoProgressbar.setMax(max);
				pbSCInfoProgressbar.setProgress(progress);
				tvMiniInfoSearchProgressbar.setMax(max);
				tvMiniInfoSearchProgressbar.setProgress(progress);
			}
		});
	}
	
	public void setSearchChangesProgressbarText(final String str) {
		handler.post(new Runnable() {
			public void run() {
				tvSCInfoProgressbarText.setText(str);
			}
		});
	}
	
	public void setSearchChangesTimeValue(final String str) {
		handler.post(new Runnable() {
			public void run() {
				tvSCInfoTimeValue.setText(str);
			}
		});
	}
	
	/**
	 * Shows the save screen first, then passes the new, changed and deleted lists to the service;
	 * the animation restarts only when the service exists.
	 */
	public void onFinishedSearchChanges(ArrayList<GarviVanItemInfo> _fsscanner_new, ArrayList<GarviVanItemInfo> _fsscanner_changed, ArrayList<GarviVanItemInfo> _fsscanner_deleted) {
		showViewSaveChanges();
		mainActivity.setTitleIconAnimated(false);
		ServiceMain mainService = mainActivity.getMainService();
		if (mainService != null) {
			mainService.startFSScannerSaveChanges(_fsscanner_new, _fsscanner_changed, _fsscanner_deleted);
			mainActivity.setTitleIconAnimated(true);
		}
		handler.post(new Runnable() {
			public void run() {
				tvMiniInfoSearchProgressbarText.setText(mainActivity.getString(R.string.str067));
			}
		});
	}
	
	/**
	 * Shown during the save of changes, with the mini search view visible.
	 */
	private void showViewSaveChanges() {
		VIEWMODE = VIEWMODE_SAVECHANGES;
		if (mainActivity.getViewMode() == 6) {
			handler.post(new Runnable() {
				public void run() {
					layoutConteiner.removeAllViews();
					layoutConteiner.addView(viewSaveChanges);
					vMiniInfoFSScan.setVisibility(View.INVISIBLE);
					vMiniInfoSearch.setVisibility(View.VISIBLE);
				}
			});
		}
	}

	/**
	 * Counts are shown as given, with no parsing.
	 */
	public void setSaveChangesCountTotal(final String str) {
		handler.post(new Runnable() {
			public void run() {
				tvSCsInfoCountTotal.setText(str);
			}
		});
	}

	public void setSaveChangesCountCurrent(final String str) {
		handler.post(new Runnable() {
			public void run() {
				tvSCsInfoCountCurrent.setText(str);
			}
		});
	}

	public void setSaveChangesImageIcon(final int res) {
		handler.post(new Runnable() {
			public void run() {
				ivSCsInfoIcon.setImageResource(res);
			}
		});
	}

	/**
	 * Writes max and progress into the save-changes bar and the mini bar.
	 */
	public void setSaveChangesProgress(final int max, final int progress) {
		handler.post(new Runnable() {
			public void run() {
				pbSCsInfoProgressbar.setMax(max);
				pbSCsInfoProgressbar.setProgress(progress);
				tvMiniInfoSearchProgressbar.setMax(max);
				tvMiniInfoSearchProgressbar.setProgress(progress);
			}
		});
	}

	public void setSaveChangesProgressbarText(final String str) {
		handler.post(new Runnable() {
			public void run() {
				tvSCsInfoProgressbarText.setText(str);
			}
		});
	}

	/**
	 * Returning to start re-reads the change counts that the save has just written.
	 */
	public void onFinishedSaveChanges() {
		mainActivity.setTitleIconAnimated(false);
		showViewStart();
	}
	
	/**
	 * The index selects the tab in the pages order. A new RefreshChangesList is started on each
	 * call, so the lists are reloaded from the database on every visit.
	 */
	private void showViewViewChanges(final int index) {
		VIEWMODE = VIEWMODE_VIEWCHANGES;
		if (mainActivity.getViewMode() == 6) {
			handler.post(new Runnable() {
				public void run() {
					layoutConteiner.removeAllViews();
					layoutConteiner.addView(viewViewChanges);
					vMiniInfoFSScan.setVisibility(View.VISIBLE);
					vMiniInfoSearch.setVisibility(View.INVISIBLE);
					viewPager.setCurrentItem(index);
				}
			});
			new RefreshChangesList().execute();
		}
	}
	
	
	/** ViewChanges Methods */
	private void runViewNewDataUpdateThreads(final ArrayList<GarviVanItemInfo> list) {
		// Posted to the grid so it runs after pending layout. When no row is laid out yet and the
		// last visible position is -1, the range falls back to rows 0 to 5, or to the whole list
		// when it has 5 or fewer items; for example, 3 items give 0 to 2 and 20 items give 0 to 5.
		gvVNList.post(new Runnable() {
			public void run() {
				final int first = gvVNList.getFirstVisiblePosition();
				final int end;
				int _end = gvVNList.getLastVisiblePosition();
				if (_end == -1) {
					if (list.size() <= 5)
						_end = list.size()-1;
					else
						_end = 5;
				}
				end = _end;
				
				// Starts one thread per row in the range, end included.
				for (int i=first; i<end+1; i++) {
					final int ii = i;
					// Each thread works on its row's item; only the redraw request goes back
					// through the handler.
					Thread thUIUpdater = new Thread(new Runnable() {
						public void run() {
							boolean NEED_TO_UPDATE = false;
							
							GarviVanItemInfo sii = list.get(ii);
							final Map<String, Bitmap> extensions = mainActivity.getExtensionsIcons();
							
							// Only files without stored icon bytes are handled; folders and items
							// that already have an icon are left alone.
							if(sii.getIconBytes() == null && sii.isFile()) {
								final String ext = SCPlib.getFileExtension(sii.getName());
								// A real preview is tried first, given the file's path, its
								// extension and the activity's extension icon map.
								final Bitmap icon = SCPlib.getFilePreview(mainActivity.getApplicationContext(), sii.getPath(), ext, extensions);
								
								if (icon != null) {
									sii.setIcon(icon);
									NEED_TO_UPDATE = true;
								}
								
								// Checked again after the preview attempt, so the fallbacks run
								// only when the preview left no icon bytes.
								if(sii.getIconBytes() == null) {
									// An extension present in the map with a null icon sets
									// nothing and does not try the category defaults.
									if(extensions.containsKey(ext)) {
										Bitmap _icon = extensions.get(ext);
										if (_icon != null) {
											sii.setIcon(_icon);
											NEED_TO_UPDATE = true;
										}
									} else {
										// Category defaults come from the activity's image, music
										// and video extension lists, in that order; an extension
										// in none of them leaves the item without an icon, and
										// getView then draws the default file icon.
										if(mainActivity.getImagesExtensions().contains(ext)) {
											sii.setIcon(mainActivity.getResources().getDrawable(R.drawable.icon_default_image));
											NEED_TO_UPDATE = true;
										}
										else if(mainActivity.getMusicExtensions().contains(ext)) {
											sii.setIcon(mainActivity.getResources().getDrawable(R.drawable.icon_default_audio));
											NEED_TO_UPDATE = true;
										}
										else if(mainActivity.getVideosExtensions().contains(ext)) {
											sii.setIcon(mainActivity.getResources().getDrawable(R.drawable.icon_default_video));
											NEED_TO_UPDATE = true;
										}
									}
								}
							}
							
							// Only a changed item is written: to the "NEW" table matched by "ID",
							// then a redraw request is posted so the grid picks up the new bitmap.
							if (NEED_TO_UPDATE) { 
								// A new database helper is opened and closed for each updated row.
								SCWDBUtilFSScanner db_util = new SCWDBUtilFSScanner(mainActivity.getApplicationContext());
								list.set(ii, sii);
								db_util.updateItem("NEW", "ID", sii);
								db_util.close();
								
								handler.post(new Runnable() {
									public void run() {
										newDataViewAdapter.notifyDataSetChanged();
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
	 * Same icon loading as for the new tab, for the changed grid, with writes to the "CHANGED"
	 * table and redraws of changedDataViewAdapter.
	 */
	private void runViewChangedDataUpdateThreads(final ArrayList<GarviVanItemInfo> list) {
		gvVCList.post(new Runnable() {
			public void run() {
				final int first = gvVCList.getFirstVisiblePosition();
				final int end;
				int _end = gvVCList.getLastVisiblePosition();
				if (_end == -1) {
					if (list.size() <= 5)
						_end = list.size()-1;
					else
						_end = 5;
				}
				end = _end;
				
				// Inclusive loop over the visible range, one thread per row.
				for (int i=first; i<end+1; i++) {
					final int ii = i;
					Thread thUIUpdater = new Thread(new Runnable() {
						public void run() {
							boolean NEED_TO_UPDATE = false;
							
							GarviVanItemInfo sii = list.get(ii);
							final Map<String, Bitmap> extensions = mainActivity.getExtensionsIcons();
							
							// Files with stored icon bytes and all folders are skipped.
							if(sii.getIconBytes() == null && sii.isFile()) {
								final String ext = SCPlib.getFileExtension(sii.getName());
								final Bitmap icon = SCPlib.getFilePreview(mainActivity.getApplicationContext(), sii.getPath(), ext, extensions);
								
								if (icon != null) {
									sii.setIcon(icon);
									NEED_TO_UPDATE = true;
								}
								
								// The fallback chain runs only when the preview gave no icon
								// bytes.
								if(sii.getIconBytes() == null) {
									if(extensions.containsKey(ext)) {
										Bitmap _icon = extensions.get(ext);
										if (_icon != null) {
											sii.setIcon(_icon);
											NEED_TO_UPDATE = true;
										}
									} else {
										if(mainActivity.getImagesExtensions().contains(ext)) {
											sii.setIcon(mainActivity.getResources().getDrawable(R.drawable.icon_default_image));
											NEED_TO_UPDATE = true;
										}
										else if(mainActivity.getMusicExtensions().contains(ext)) {
											sii.setIcon(mainActivity.getResources().getDrawable(R.drawable.icon_default_audio));
											NEED_TO_UPDATE = true;
										}
										else if(mainActivity.getVideosExtensions().contains(ext)) {
											sii.setIcon(mainActivity.getResources().getDrawable(R.drawable.icon_default_video));
											NEED_TO_UPDATE = true;
										}
									}
								}
							}
							
							// Persists the icon to "CHANGED" by "ID", then asks the changed grid
							// to redraw.
							if (NEED_TO_UPDATE) { 
								SCWDBUtilFSScanner db_util = new SCWDBUtilFSScanner(mainActivity.getApplicationContext());
								list.set(ii, sii);
								db_util.updateItem("CHANGED", "ID", sii);
								db_util.close();
								
								handler.post(new Runnable() {
									public void run() {
										changedDataViewAdapter.notifyDataSetChanged();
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
	
	
	/*
	 *  InnerClasses
	 */
	private class RefreshStartInfo extends Thread {
		/**
		 * This thread only posts a Runnable and sends a broadcast; the settings reads and database
		 * queries run inside the Runnable on the handler's thread. The broadcast is sent right
		 * after posting, so it can go out before the texts are updated.
		 */
		public void run() {
			handler.post(new Runnable() {
				public void run() {
					// Image info
					long FSIMAGE_DATE = -1;
					String str = "";
					String FSSCANNER_IMAGE_DATE = SCPlib.Settings.readSettingsValue(SETTINGS_FILE, "FSSCANNER_IMAGE_DATE");
					// A missing or empty date setting, or one that does not parse, leaves -1 and
					// shows the placeholder.
					if (FSSCANNER_IMAGE_DATE != null) if (FSSCANNER_IMAGE_DATE.length() > 0) {
						try {
							FSIMAGE_DATE = Long.valueOf(FSSCANNER_IMAGE_DATE);
						}
						catch (Exception e) {}
					}
					if (FSIMAGE_DATE > 0) {
						SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy  HH:mm");
						str = sdf.format(new Date(FSIMAGE_DATE));
					}
					else {
						str = "--.--.----  --:--";
					}
					tvStartImageDate.setText(str);
					
					// A missing count setting leaves the text unchanged; a value that is not an
					// integer shows "- " before the unit string.
					String FSSCANNER_IMAGE_COUNT_FILES = SCPlib.Settings.readSettingsValue(SETTINGS_FILE, "FSSCANNER_IMAGE_COUNT_FILES");
					if (FSSCANNER_IMAGE_COUNT_FILES != null) {
						try {
							tvStartImageCountFiles.setText(Integer.valueOf(FSSCANNER_IMAGE_COUNT_FILES)+" "+mainActivity.getString(R.string.str024));
						}
						catch (Exception e) {
							tvStartImageCountFiles.setText("- "+mainActivity.getString(R.string.str024));
						}
					}
					
					String FSSCANNER_IMAGE_COUNT_FOLDERS = SCPlib.Settings.readSettingsValue(SETTINGS_FILE, "FSSCANNER_IMAGE_COUNT_FOLDERS");
					if (FSSCANNER_IMAGE_COUNT_FOLDERS != null) {
						try {
							tvStartImageCountFolders.setText(Integer.valueOf(FSSCANNER_IMAGE_COUNT_FOLDERS)+" "+mainActivity.getString(R.string.str027));
						}
						catch (Exception e) {
							tvStartImageCountFolders.setText("- "+mainActivity.getString(R.string.str027));
						}
					}
					
					// Last search info
					long FSSEARCH_DATE = -1;
					// Reads the same last search setting as updateMiniInfoLastSearch.
					String LASTSEARCH_DATE_FSSCANNER = SCPlib.Settings.readSettingsValue(SETTINGS_FILE, "LASTSEARCH_DATE_FSSCANNER");
					if (LASTSEARCH_DATE_FSSCANNER != null) if (LASTSEARCH_DATE_FSSCANNER.length() > 0) {
						try {
							FSSEARCH_DATE = Long.valueOf(LASTSEARCH_DATE_FSSCANNER);
						}
						catch (Exception e) {}
					}
					if (FSSEARCH_DATE > 0) {
						// Time comes first here, unlike the mini view's format; the placeholder
						// below keeps the date-first dash pattern.
						SimpleDateFormat sdf = new SimpleDateFormat("HH:mm  dd.MM.yyyy");
						str = sdf.format(new Date(FSSEARCH_DATE));
					}
					else {
						str = "--.--.----  --:--";
					}
					tvStartLastSearchDate.setText(str);
					
					// Changes info
					SCWDBUtilFSScanner db = new SCWDBUtilFSScanner(mainActivity.getApplicationContext());
					int count_new = db.getRecordsCount("NEW");
					long size_new = db.getSumOfSizes("NEW");
					int count_changed = db.getRecordsCount("CHANGED");
					int count_deleted = db.getRecordsCount("DELETED");
					long size_deleted = db.getSumOfSizes("DELETED");
					db.close();
					tvStartCountNew.setText(mainActivity.getString(R.string.str352)+" "+Integer.toString(count_new) + " ("+SCPlib.getSizeString(size_new) + ")");
					tvStartCountChanged.setText(mainActivity.getString(R.string.str352)+" "+Integer.toString(count_changed));
					tvStartCountDeleted.setText(mainActivity.getString(R.string.str352)+" "+Integer.toString(count_deleted) + " ("+SCPlib.getSizeString(size_deleted) + ")");
				}
			});
			
			// Broadcasts a custom action string, sent by every start-screen refresh.
			Intent intent_refresh_widget = new Intent("INTENT_SCP_ACTION_UPDATEWIDGET_FSSCANNER_INFO");
			mainActivity.sendBroadcast(intent_refresh_widget);
		}
	}
	
	/**
	 * Serves the three prebuilt pages instead of creating views; instantiateItem adds the stored
	 * view and destroyItem removes it, so the same objects are reattached each time.
	 */
	private class ViewChangesPagerAdapter extends PagerAdapter {
		
		public ViewChangesPagerAdapter() {}

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public View instantiateItem(View collection, int position) {
            View v = pages.get(position);
            ((ViewPager) collection).addView(v);
            return v;
     }
		
		@Override
		public void destroyItem(View collection, int position, Object view) {
			((ViewPager) collection).removeView((View) view);
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// A page matches its key only when it is the same view object that instantiateItem
			// returned.
			return view.equals(object);
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			// Positions other than 0, 1 and 2 get the literal title "unknown".
			String title = "unknown";
			
			switch (position) {
				case 0:
					title = mainActivity.getString(R.string.str343);
					break;
					
				case 1:
					title = mainActivity.getString(R.string.str344);
					break;
					
				case 2:
					title = mainActivity.getString(R.string.str345);
					break;
			}
			
			return title;
		}
	}
	
	/**
	 * Loads the three change lists. onPreExecute runs on the UI thread and shows the wait view,
	 * doInBackground queries the database off the UI thread, and onPostExecute installs new
	 * adapters and starts icon loading.
	 */
	protected class RefreshChangesList extends AsyncTask<Void, Void, Integer> {
		/**
		 * True from onPreExecute until onPostExecute.
		 */
		public boolean ALIVE;
		public ArrayList<GarviVanItemInfo> items_new;
		public ArrayList<GarviVanItemInfo> items_changed;
		public ArrayList<GarviVanItemInfo> items_deleted;
		
		@Override
		protected Integer doInBackground(Void... arg0) {
			// Each table is read with "PATH" as the last argument, and the helper is closed after
			// the three reads.
			SCWDBUtilFSScanner db = new SCWDBUtilFSScanner(mainActivity.getApplicationContext());
			items_new = db.getItems(false, "NEW", "PATH");
			items_changed = db.getItems(false, "CHANGED", "PATH");
			items_deleted = db.getItems(false, "DELETED", "PATH");
			db.close();
			return 0;
		}
		
		@Override
		protected void onPreExecute() {
			ALIVE = true;
			// Empty lists are set first, so the fields are never null before the background load
			// replaces them.
			items_new = new ArrayList<GarviVanItemInfo>();
			items_changed = new ArrayList<GarviVanItemInfo>();
			items_deleted = new ArrayList<GarviVanItemInfo>();
			handler.post(new Runnable() {
				public void run() {
					vWaitView.setVisibility(View.VISIBLE);
				}
			});
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			ALIVE = false;
			
			// Fresh adapters are built over the new lists; the old adapters, and the lists their
			// icon threads may still be filling, are dropped.
			newDataViewAdapter = new NewDataViewAdapter(items_new);
			changedDataViewAdapter = new ChangedDataViewAdapter(items_changed);
			deletedDataViewAdapter = new DeletedDataViewAdapter(items_deleted);
			
			gvVNList.setAdapter(newDataViewAdapter);
			gvVCList.setAdapter(changedDataViewAdapter);
			gvVDList.setAdapter(deletedDataViewAdapter);

			vWaitView.setVisibility(View.INVISIBLE);
			
			// Each tab shows its empty message only when its list has no items.
			if(items_new.size() > 0)
				tvVNContentMessage.setVisibility(View.INVISIBLE);
			else
				tvVNContentMessage.setVisibility(View.VISIBLE);
			if(items_changed.size() > 0)
				tvVCContentMessage.setVisibility(View.INVISIBLE);
			else
				tvVCContentMessage.setVisibility(View.VISIBLE);
			if(items_deleted.size() > 0)
				tvVDContentMessage.setVisibility(View.INVISIBLE);
			else
				tvVDContentMessage.setVisibility(View.VISIBLE);
	
			// Starts icon loading for the new and changed tabs at once, without waiting for a
			// scroll; the deleted tab gets none.
			runViewNewDataUpdateThreads(newDataViewAdapter.getItems());
			runViewChangedDataUpdateThreads(changedDataViewAdapter.getItems());
		}
	}
	
	/**
	 * Keeps the list it was given, not a copy; the icon threads get the same list through
	 * getItems, so their updates appear after notifyDataSetChanged.
	 */
	private class NewDataViewAdapter extends BaseAdapter {
		private ArrayList<GarviVanItemInfo> items;
		
		public NewDataViewAdapter(ArrayList<GarviVanItemInfo> list) {
			items = list;
		}
		
		public int getCount() {
			return items.size();
		}
		
		public GarviVanItemInfo getItem(int position) {
			return items.get(position);
		}
		
		public ArrayList<GarviVanItemInfo> getItems() {
			return items;
		}
		
		/**
		 * The row id is just the position.
		 */
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * Reuses recycled rows through the holder stored in the view tag, so findViewById runs
		 * only when a row is first inflated.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.activity_viewsimpleitem_item, null);
				
				holder.checkbox = (ImageView) convertView.findViewById(R.id.AVSII_checkbox);
				holder.icon = (ImageView) convertView.findViewById(R.id.AVSII_icon);
				holder.name = (TextView) convertView.findViewById(R.id.AVSII_name);
				holder.path = (TextView) convertView.findViewById(R.id.AVSII_path);
				holder.date = (TextView) convertView.findViewById(R.id.AVSII_date);
				holder.size = (TextView) convertView.findViewById(R.id.AVSII_size);
				holder.size_text = (TextView) convertView.findViewById(R.id.AVSII_size_text);
				
				convertView.setTag(holder);
			}
			else {
				holder = (ViewHolder) convertView.getTag();
			}

			GarviVanItemInfo sii = items.get(position);
			Bitmap item_icon = sii.getIconBitmap();
			String item_name = sii.getName();
			String item_path = sii.getPath();
			long item_size = sii.getSize();
			long item_datemod = sii.getLastModifiedDate();

			// Shows the modification time with the time first, for example "14:05  03.02.2021" for
			// a matching millisecond value.
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm  dd.MM.yyyy");
			final String str_date = sdf.format(new Date(item_datemod));
			String str_size = SCPlib.getSizeString(item_size);
			// A null size string becomes "0 b". The string is split on spaces into number and
			// unit, so it must contain a space; "0 b" gives "0" and "b".
			if (str_size == null) str_size = "0 b";
			final String[] str_size_array = str_size.split(" ");
			
			// Items without a bitmap show the default file icon until an icon thread fills one in.
			if (item_icon != null)
				holder.icon.setImageBitmap(item_icon);
			else
				holder.icon.setImageResource(R.drawable.icon_default_file);
			if (item_name != null) holder.name.setText(item_name);
			if (item_path != null) holder.path.setText(item_path);
			if (str_date!= null) holder.date.setText(str_date);
			holder.size.setVisibility(View.VISIBLE);
			holder.size_text.setVisibility(View.VISIBLE);
			holder.size.setText(str_size_array[0]);
			holder.size_text.setText(str_size_array[1]);
			
			// Even positions get the second background and odd positions the first, so 0 and 1
			// differ and rows alternate.
			if (position%2 < 1) {
				convertView.setBackgroundResource(R.drawable.viewsimpleitem_item_background_second);
			}
			else {
				convertView.setBackgroundResource(R.drawable.viewsimpleitem_item_background_first);
			}
			
			return convertView;
		}

		/**
		 * Cache of a row's child views, kept in the row's tag.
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
	}
	
	/**
	 * Same row layout and binding as NewDataViewAdapter, over the changed list that the
	 * changed-tab icon threads update in place.
	 */
	private class ChangedDataViewAdapter extends BaseAdapter {
		private ArrayList<GarviVanItemInfo> items;
		
		public ChangedDataViewAdapter(ArrayList<GarviVanItemInfo> list) {
			items = list;
		}
		
		public int getCount() {
			return items.size();
		}
		
		public GarviVanItemInfo getItem(int position) {
			return items.get(position);
		}
		
		public ArrayList<GarviVanItemInfo> getItems() {
			return items;
		}
		
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * Builds or recycles a row from the changed list, with the same holder reuse.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.activity_viewsimpleitem_item, null);
				
				holder.checkbox = (ImageView) convertView.findViewById(R.id.AVSII_checkbox);
				holder.icon = (ImageView) convertView.findViewById(R.id.AVSII_icon);
				holder.name = (TextView) convertView.findViewById(R.id.AVSII_name);
				holder.path = (TextView) convertView.findViewById(R.id.AVSII_path);
				holder.date = (TextView) convertView.findViewById(R.id.AVSII_date);
				holder.size = (TextView) convertView.findViewById(R.id.AVSII_size);
				holder.size_text = (TextView) convertView.findViewById(R.id.AVSII_size_text);
				
				convertView.setTag(holder);
			}
			else {
				holder = (ViewHolder) convertView.getTag();
			}

			GarviVanItemInfo sii = items.get(position);
			Bitmap item_icon = sii.getIconBitmap();
			String item_name = sii.getName();
			String item_path = sii.getPath();
			long item_size = sii.getSize();
			long item_datemod = sii.getLastModifiedDate();

			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm  dd.MM.yyyy");
			final String str_date = sdf.format(new Date(item_datemod));
			// The size string is split into number and unit, with "0 b" used when it is null.
			String str_size = SCPlib.getSizeString(item_size);
			if (str_size == null) str_size = "0 b";
			final String[] str_size_array = str_size.split(" ");
			
			if (item_icon != null)
				holder.icon.setImageBitmap(item_icon);
			else
				holder.icon.setImageResource(R.drawable.icon_default_file);
			if (item_name != null) holder.name.setText(item_name);
			if (item_path != null) holder.path.setText(item_path);
			if (str_date!= null) holder.date.setText(str_date);
			holder.size.setVisibility(View.VISIBLE);
			holder.size_text.setVisibility(View.VISIBLE);
			holder.size.setText(str_size_array[0]);
			holder.size_text.setText(str_size_array[1]);
			
			// Alternates backgrounds by position parity, as in the new-files list.
			if (position%2 < 1) {
				convertView.setBackgroundResource(R.drawable.viewsimpleitem_item_background_second);
			}
			else {
				convertView.setBackgroundResource(R.drawable.viewsimpleitem_item_background_first);
			}
			
			return convertView;
		}

		class ViewHolder {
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
	 * Same row layout over the deleted list; no icon thread updates this list, so rows show stored
	 * icons or the default file icon.
	 */
	private class DeletedDataViewAdapter extends BaseAdapter {
		private ArrayList<GarviVanItemInfo> items;
		
		public DeletedDataViewAdapter(ArrayList<GarviVanItemInfo> list) {
			items = list;
		}
		
		public int getCount() {
			return items.size();
		}
		
		public GarviVanItemInfo getItem(int position) {
			return items.get(position);
		}
		
		public ArrayList<GarviVanItemInfo> getItems() {
			return items;
		}
		
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * Binds name, path, time-first date and split size for each deleted item.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.activity_viewsimpleitem_item, null);
				
				holder.checkbox = (ImageView) convertView.findViewById(R.id.AVSII_checkbox);
				holder.icon = (ImageView) convertView.findViewById(R.id.AVSII_icon);
				holder.name = (TextView) convertView.findViewById(R.id.AVSII_name);
				holder.path = (TextView) convertView.findViewById(R.id.AVSII_path);
				holder.date = (TextView) convertView.findViewById(R.id.AVSII_date);
				holder.size = (TextView) convertView.findViewById(R.id.AVSII_size);
				holder.size_text = (TextView) convertView.findViewById(R.id.AVSII_size_text);
				
				convertView.setTag(holder);
			}
			else {
				holder = (ViewHolder) convertView.getTag();
			}

			GarviVanItemInfo sii = items.get(position);
			Bitmap item_icon = sii.getIconBitmap();
			String item_name = sii.getName();
			String item_path = sii.getPath();
			long item_size = sii.getSize();
			long item_datemod = sii.getLastModifiedDate();

			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm  dd.MM.yyyy");
			final String str_date = sdf.format(new Date(item_datemod));
			// A null size string falls back to "0 b" before the split into number and unit.
			String str_size = SCPlib.getSizeString(item_size);
			if (str_size == null) str_size = "0 b";
			final String[] str_size_array = str_size.split(" ");
			
			if (item_icon != null)
				holder.icon.setImageBitmap(item_icon);
			else
				holder.icon.setImageResource(R.drawable.icon_default_file);
			if (item_name != null) holder.name.setText(item_name);
			if (item_path != null) holder.path.setText(item_path);
			if (str_date!= null) holder.date.setText(str_date);
			holder.size.setVisibility(View.VISIBLE);
			holder.size_text.setVisibility(View.VISIBLE);
			holder.size.setText(str_size_array[0]);
			holder.size_text.setText(str_size_array[1]);
			
			// Even rows use the second background and odd rows the first.
			if (position%2 < 1) {
				convertView.setBackgroundResource(R.drawable.viewsimpleitem_item_background_second);
			}
			else {
				convertView.setBackgroundResource(R.drawable.viewsimpleitem_item_background_first);
			}
			
			return convertView;
		}

		class ViewHolder {
			ImageView checkbox;
			ImageView icon;
			TextView name;
			TextView path;
			TextView date;
			TextView size;
			TextView size_text;
		}
	}
}
