/*
 * Runs the cleaner screen of the main activity as a phase machine over eight view modes, from scan
 * start to delete result. One view per phase is inflated once and swapped into the activity's
 * container. A strip in the activity layout shows either the last clean date or the running
 * phase's progress. Work is started on the service, the public setters post progress into the
 * views, and each onFinished method takes the phase's result lists and moves to the next phase.
 * The lists are shared fields, where null means reload from the database, and AsyncTasks compute
 * the totals and rows shown from them.
 */
package ru.garvivan.pro.lib;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import ru.garvivan.pro.ActivityMain;
import ru.garvivan.pro.ActivityViewAppDataItem;
import ru.garvivan.pro.ActivityViewBadItems;
import ru.garvivan.pro.ActivityViewDublicateItem;
import ru.garvivan.pro.ActivityViewGroupedItem;
import ru.garvivan.pro.ActivityViewSimpleItem;
import ru.garvivan.pro.ActivityViewUserIncludesItems;
import ru.garvivan.pro.R;
import ru.garvivan.pro.ServiceMain;

/**
 * Keeps a field for every widget it later writes, so switching phases only re-parents views that
 * already exist and never inflates them again. VIEWMODE records the phase that show() restores.
 * The nine list fields carry the scan results from one phase to the next.
 */
public class CleanerManager {
	/**
	 * Owning activity. It supplies the handler, the service, resources and strings. It also
	 * supplies the view mode that each showView method checks before it touches the container.
	 */
	private ActivityMain mainActivity;
	/**
	 * Taken from the activity once. Every UI change made by the public setters and the showView
	 * methods is posted through it, so those methods do not touch widgets on the caller's own
	 * thread.
	 */
	private Handler handler;
	
	/**
	 * Activity container that holds one phase view at a time. Each showView method calls
	 * removeAllViews before adding its own view, so views are never stacked.
	 */
	private LinearLayout layoutConteiner;
	/**
	 * Obtained from the application context. It inflates the phase views in init with a null root,
	 * and the per-device and per-category rows in the refresh tasks.
	 */
	private LayoutInflater inflater;
	
	/**
	 * Strip in the activity layout. Its scan-start part shows the last clean date. Its search part
	 * holds one progress bar and label that the search, save, backup and delete phases all write
	 * to. Each showView method sets one part VISIBLE and the other INVISIBLE.
	 */
	private View vMiniInfoScanStart;
	private TextView tvMiniInfoScanStartDate;
	private View vMiniInfoScanSearch;
	private ProgressBar pbMiniInfoScanSearchProgressbar;
	private TextView tvMiniInfoScanSearchProgressbarText;
	
	/**
	 * One view per phase, inflated once in init and reused on every visit. Any text set during an
	 * earlier visit stays in place until a setter or refresh task overwrites it.
	 */
	private View viewScanStart;
	private View viewScanSearch;
	private View viewScanSaveResult;
	private View viewScanResult;
	private View viewScanResultView;
	private View viewCreateBackup;
	private View viewDelete;
	private View viewDeleteResult;
	
	/**
	 * Last-scan summary on the start view. RefreshScanStartInfo fills it from the LAST_SEARCH_*
	 * keys of the settings file.
	 */
	private TextView tvSSInfoLastScanDateText;
	private TextView tvSSInfoLastScanFilesText;
	private TextView tvSSInfoLastScanFoldersText;
	private TextView tvSSInfoLastScanSizeText;
	
	/**
	 * Last-clean summary on the start view, filled from the LAST_DELETE_* keys with the same
	 * placeholder rules as the last-scan figures.
	 */
	private TextView tvSSInfoLastCleanDateText;
	private TextView tvSSInfoLastCleanFilesText;
	private TextView tvSSInfoLastCleanFoldersText;
	private TextView tvSSInfoLastCleanSizeText;
	
	/**
	 * Start button. Its listener switches to the search view before it asks the service to scan.
	 */
	private View btnSSStartScan;
	
	/**
	 * Search view widgets. Only the cancel listener and the setScanSearch* setters write to them.
	 */
	private View btnSShCancelSearch;
	private ProgressBar pbSShInfoProgressbar;
	private TextView tvSShInfoProgressbarText;
	private TextView tvSShInfoSizeValue;
	private TextView tvSShInfoTimeValue;
	private TextView tvSShInfoCurrentAction;
	private TextView tvSShInfoCurrentItem;
	
	/**
	 * Save-result view widgets. They have no listeners and change only through the
	 * setScanSaveResult* setters.
	 */
	private TextView tvSSRInfoProgressbarText;
	private TextView tvSSRInfoCountTotal;
	private TextView tvSSRInfoCountCurrent;
	private ProgressBar pbSSRInfoProgressbar;
	private ImageView ivSSRInfoIcon;
	
	/**
	 * Result totals. The size text is split into a number part and a unit part, which are shown in
	 * separate views.
	 */
	private TextView tvSRInfoSizeDigital;
	private TextView tvSRInfoSizeWord;
	
	private TextView tvSRInfoFilesValue;
	private TextView tvSRInfoFilesText;
	
	private TextView tvSRInfoFoldersValue;
	private TextView tvSRInfoFoldersText;
	
	/**
	 * Result view buttons. RefreshScanResultTask hides the view and start-clean buttons when the
	 * scan found no files and no folders.
	 */
	private View btnSRInfoView;
	private View btnSROptionsStartClean;
	private View btnSROptionsSettings;
	
	/**
	 * Wait overlays that stay visible while the refresh tasks run, plus the row containers those
	 * tasks clear and refill on every run.
	 */
	private View vDRBadInfoBackground;
	private View vScanResultContentWait;
	private View vScanResultViewContentWait;
	private LinearLayout llSRMountedItemsConteiner;
	private LinearLayout llScanResultViewConteiner;
	private LinearLayout llSSMountedItemsConteiner;
	
	/**
	 * Backup view widgets. The icon animation restarts itself from its end listener, so it keeps
	 * looping until onFinishedCreateBackup clears it.
	 */
	private Animation animCBInfoIconData;
	private ImageView ivCBInfoIconData;
	private ProgressBar pbCBInfoProgressbar;
	private TextView tvCBInfoProgressbarText;
	private TextView tvCBInfoCountCurrent;
	private TextView tvCBInfoCountTotal;
	private TextView tvCBInfoTime;
	private TextView tvCBInfoCurrentAction;
	private TextView tvCBInfoCurrentItem;
	private View vCBOptionsBTNCancel;
	
	/**
	 * Delete view widgets. The icon animation loops the same way, and onFinishedDelete clears it.
	 */
	private Animation animDInfoIconData;
	private ImageView ivDInfoIconData;
	private ProgressBar pbDInfoProgressbar;
	private TextView tvDInfoProgressbarText;
	private TextView tvDInfoCountCurrent;
	private TextView tvDInfoCountTotal;
	private TextView tvDInfoTime;
	private TextView tvDInfoCurrentAction;
	private TextView tvDInfoCurrentItem;
	private View vDOptionsBTNCancel;
	
	/**
	 * Delete result widgets. The bad-items block is shown only when the delete phase handed back a
	 * non-empty bad list.
	 */
	private TextView tvDRInfoText;
	private TextView tvDRBadInfoText;
	private View btnDRBadInfoView;
	private TextView tvDRBadInfoSizeDigital;
	private TextView tvDRBadInfoSizeWord;
	
	private TextView tvDRBadInfoFilesValue;
	private TextView tvDRBadInfoFilesText;
	
	private TextView tvDRBadInfoFoldersValue;
	private TextView tvDRBadInfoFoldersText;
	
	
	/*
	 * Current View Mode
	 */
	public final static int VIEWMODE_SCANSTART = 1;
	/**
	 * Values 1 to 8 are the phases in flow order. show() maps each value to its showView method,
	 * and any other value falls back to the scan start view.
	 */
	public final static int VIEWMODE_SCANSEARCH = 2;
	public final static int VIEWMODE_SCANSAVERESULT = 3;
	public final static int VIEWMODE_SCANRESULT = 4;
	public final static int VIEWMODE_SCANRESULTVIEW = 5;
	public final static int VIEWMODE_CREATEBACKUP = 6;
	public final static int VIEWMODE_DELETE = 7;
	public final static int VIEWMODE_DELETERESULT = 8;
	
	/**
	 * Current phase. Each showView method sets it before checking whether the activity is showing
	 * the cleaner. The phase is therefore remembered even when the view swap is skipped, and a
	 * later show() or onResume restores it.
	 */
	private int VIEWMODE;
	
	/*
	 * Vars
	 */
	private ArrayList<GarviVanItemInfo> files_by_extension;
	/**
	 * Scan result lists, one per category, shared by all phases. Null means the list must be
	 * reloaded: both result refresh tasks query DBUtil for any null list before reading it. The
	 * breakdown buttons set their list to null after opening the detail activity.
	 */
	private ArrayList<GarviVanItemInfo> files_by_names;
	private ArrayList<FolderByName> folders_by_names;
	private ArrayList<GarviVanItemInfo> empty_files;
	private ArrayList<GarviVanItemInfo> empty_folders;
	private ArrayList<Dublicate> dublicates;
	private ArrayList<FolderByName> lostdir;
	private ArrayList<AppDataItem> app_cache;
	private ArrayList<UserIncludeItem> includes;
	/**
	 * Items the delete phase handed back. RefreshDeleteResultInfo counts them, and the bad-items
	 * button passes them to the detail activity.
	 */
	private ArrayList<GarviVanItemInfo> bad_items;
	
	/**
	 * Path of the settings file in the app's data directory. Every settings lookup in this class
	 * reads from it.
	 */
	private String SETTINGS_FILE;
	

	/**
	 * Stores the activity and its handler before init runs. Init posts to the handler and reads
	 * views and the service through the activity, so both must already be set.
	 */
	public CleanerManager(ActivityMain _main) {
		mainActivity = _main;
		handler = mainActivity.getHandler();
		init();
	}
	
	
	/*
	 * INIT
	 */
	private void init() {
		// The application context is used for inflation. Phase views are inflated without a parent
		// and only attached later, when a showView method adds them to the container.
		inflater = (LayoutInflater) mainActivity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutConteiner = (LinearLayout) mainActivity.findViewById(R.id.AM_container);
		
		// These strip views belong to the activity layout rather than to an inflated phase view,
		// so they are looked up on the activity itself.
		vMiniInfoScanStart = mainActivity.findViewById(R.id.AM_btn_cleaner_mi_scanstart);
		tvMiniInfoScanStartDate = (TextView) mainActivity.findViewById(R.id.AM_btn_cleaner_mi_scanstart_date);
		vMiniInfoScanSearch = mainActivity.findViewById(R.id.AM_btn_cleaner_mi_scansearch);
		pbMiniInfoScanSearchProgressbar = (ProgressBar) mainActivity.findViewById(R.id.AM_btn_cleaner_mi_scansearch_progressbar);
		tvMiniInfoScanSearchProgressbarText = (TextView) mainActivity.findViewById(R.id.AM_btn_cleaner_mi_scansearch_progressbar_text);
		
		// Each phase view is inflated here once and its children are cached in fields. The cast to
		// ViewGroup only checks that the layout root is a container.
		viewScanStart = (ViewGroup) inflater.inflate(R.layout.view_scanstart, null);
		tvSSInfoLastScanDateText = (TextView) viewScanStart.findViewById(R.id.VSS_info_lastscan_date_text);
		tvSSInfoLastScanFilesText = (TextView) viewScanStart.findViewById(R.id.VSS_info_lastscan_files_text);
		tvSSInfoLastScanFoldersText = (TextView) viewScanStart.findViewById(R.id.VSS_info_lastscan_folders_text);
		tvSSInfoLastScanSizeText = (TextView) viewScanStart.findViewById(R.id.VSS_info_lastscan_size_text);
		tvSSInfoLastCleanDateText = (TextView) viewScanStart.findViewById(R.id.VSS_info_lastclean_date_text);
		tvSSInfoLastCleanFilesText = (TextView) viewScanStart.findViewById(R.id.VSS_info_lastclean_files_text);
		tvSSInfoLastCleanFoldersText = (TextView) viewScanStart.findViewById(R.id.VSS_info_lastclean_folders_text);
		tvSSInfoLastCleanSizeText = (TextView) viewScanStart.findViewById(R.id.VSS_info_lastclean_size_text);
		btnSSStartScan = viewScanStart.findViewById(R.id.VSS_options_btn_startscan);
		
		llSSMountedItemsConteiner = (LinearLayout) viewScanStart.findViewById(R.id.VSS_mounteditems_conteiner);
		
		// Switches to the search view first, so VIEWMODE is search even when no service is bound.
		// The scan and the title animation start only when the activity returns a service.
		btnSSStartScan.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showViewScanSearch();
				ServiceMain mainService = mainActivity.getMainService();
				if (mainService != null) {
					mainService.startCleanerScan();
					mainActivity.setTitleIconAnimated(true);
				}
			}
		});
		
		viewScanSearch = (ViewGroup) inflater.inflate(R.layout.view_scansearch, null);
		btnSShCancelSearch = viewScanSearch.findViewById(R.id.VSSh_options_btn_cancel);
		tvSShInfoProgressbarText = (TextView) viewScanSearch.findViewById(R.id.VSSh_info_progressbar_text);
		tvSShInfoSizeValue = (TextView) viewScanSearch.findViewById(R.id.VSSh_info_size_value);
		tvSShInfoTimeValue = (TextView) viewScanSearch.findViewById(R.id.VSSh_info_time_value);
		tvSShInfoCurrentAction = (TextView) viewScanSearch.findViewById(R.id.VSSh_info_currentaction);
		tvSShInfoCurrentItem = (TextView) viewScanSearch.findViewById(R.id.VSSh_info_currenitem);
		pbSShInfoProgressbar = (ProgressBar) viewScanSearch.findViewById(R.id.VSSh_info_progressbar);
		
		// Cancel stops the scan only when a service exists. It stops the title animation and
		// returns to the start view in every case, so the screen does not stay on search after a
		// cancel.
		btnSShCancelSearch.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ServiceMain mainService = mainActivity.getMainService();
				if (mainService != null)
					mainService.stopCleanerScan();
				mainActivity.setTitleIconAnimated(false);
				showViewScanStart();
			}
		});
		
		// The save-result view has no buttons. It only displays the counts, icon and progress that
		// the setScanSaveResult* setters post.
		viewScanSaveResult = (ViewGroup) inflater.inflate(R.layout.view_scansaveresult, null);
		tvSSRInfoProgressbarText = (TextView) viewScanSaveResult.findViewById(R.id.VSSR_info_progressbar_text);
		tvSSRInfoCountTotal = (TextView) viewScanSaveResult.findViewById(R.id.VSSR_info_count_total);
		tvSSRInfoCountCurrent = (TextView) viewScanSaveResult.findViewById(R.id.VSSR_info_count_current);
		pbSSRInfoProgressbar = (ProgressBar) viewScanSaveResult.findViewById(R.id.VSSR_info_progressbar);
		ivSSRInfoIcon = (ImageView) viewScanSaveResult.findViewById(R.id.VSSR_info_icon);
		
		// Result view. Its buttons open the per-category breakdown, open the settings and start
		// the cleaning flow.
		viewScanResult = (ViewGroup) inflater.inflate(R.layout.view_scanresult, null);
		
		btnSRInfoView = viewScanResult.findViewById(R.id.VSR_info_btn_view);
		btnSROptionsSettings = viewScanResult.findViewById(R.id.VSR_options_btn_settings);
		btnSROptionsStartClean = viewScanResult.findViewById(R.id.VSR_options_btn_startclean);
		
		llSRMountedItemsConteiner = (LinearLayout) viewScanResult.findViewById(R.id.VSR_mounteditems_conteiner);
		
		tvSRInfoSizeDigital = (TextView) viewScanResult.findViewById(R.id.VSR_info_size_digital);
		tvSRInfoSizeWord = (TextView) viewScanResult.findViewById(R.id.VSR_info_size_word);
		
		tvSRInfoFilesValue = (TextView) viewScanResult.findViewById(R.id.VSR_info_files_value);
		tvSRInfoFilesText = (TextView) viewScanResult.findViewById(R.id.VSR_info_files_text);
		
		tvSRInfoFoldersValue = (TextView) viewScanResult.findViewById(R.id.VSR_info_folders_value);
		tvSRInfoFoldersText = (TextView) viewScanResult.findViewById(R.id.VSR_info_folders_text);
		
		// Overlay that RefreshScanResultTask shows in onPreExecute and hides at the end of
		// onPostExecute.
		vScanResultContentWait = viewScanResult.findViewById(R.id.VSR_content_wait);
		
		
		// Opens the per-category breakdown. Showing it starts RefreshScanResultViewTask, which
		// rebuilds the rows.
		btnSRInfoView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showViewScanResultView();
			}
		});
		
		// listenerSRStartClean is a field initializer, which runs before the constructor body. It
		// already exists when init attaches it here.
		btnSROptionsStartClean.setOnClickListener(listenerSRStartClean);
		
		// Breakdown view. RefreshScanResultViewTask fills its container with one row for each
		// non-empty category.
		viewScanResultView = (ViewGroup) inflater.inflate(R.layout.view_scanresultview, null);
		llScanResultViewConteiner = (LinearLayout) viewScanResultView.findViewById(R.id.VSRV_view_conteiner);
		vScanResultViewContentWait = viewScanResultView.findViewById(R.id.VSRV_content_wait);
		
		// Backup progress view. The setCreateBackup* setters write to it.
		viewCreateBackup = (ViewGroup) inflater.inflate(R.layout.view_createbackup, null);
		
		ivCBInfoIconData = (ImageView) viewCreateBackup.findViewById(R.id.VCB_info_icon_data);
		pbCBInfoProgressbar = (ProgressBar) viewCreateBackup.findViewById(R.id.VCB_info_progressbar);
		tvCBInfoProgressbarText = (TextView) viewCreateBackup.findViewById(R.id.VCB_info_progressbar_text);
		tvCBInfoCountCurrent = (TextView) viewCreateBackup.findViewById(R.id.VCB_info_count_current);
		tvCBInfoCountTotal = (TextView) viewCreateBackup.findViewById(R.id.VCB_info_count_total);
		tvCBInfoTime = (TextView) viewCreateBackup.findViewById(R.id.VCB_info_time);
		tvCBInfoCurrentAction = (TextView) viewCreateBackup.findViewById(R.id.VCB_info_current_action);
		tvCBInfoCurrentItem = (TextView) viewCreateBackup.findViewById(R.id.VCB_info_current_item);
		vCBOptionsBTNCancel = viewCreateBackup.findViewById(R.id.VCB_options_btn_cancel);
		
		// Loads the icon animation. The end listener starts the same animation again on the same
		// image, which makes it loop until clearAnimation is called. When loading returns null, no
		// listener is attached.
		animCBInfoIconData = AnimationUtils.loadAnimation(mainActivity.getApplicationContext(), R.anim.createbackup_info_icon_data);
		if (animCBInfoIconData != null) {
			animCBInfoIconData.setAnimationListener(new AnimationListener() {
				
				@Override public void onAnimationStart(Animation animation) { }
				
				@Override public void onAnimationRepeat(Animation animation) { }

				@Override
				public void onAnimationEnd(Animation animation) {
					ivCBInfoIconData.startAnimation(animCBInfoIconData);
				}
			});
		}
		
		// Cancel asks for confirmation first. Only the positive button stops the backup on the
		// service, stops the title animation and returns to the result view, where the totals are
		// computed again.
		vCBOptionsBTNCancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SCPDialog.Builder dialog = new SCPDialog.Builder(mainActivity);
				dialog.setTitle(R.string.str285);
				dialog.setMessage(R.string.str286);
				dialog.setNegativeButton(R.string.str098, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {dialog.cancel();}
				});
				dialog.setPositiveButton(R.string.str097, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The dialog is cancelled before the service call and the view change, so
						// it is gone when the result view appears.
						dialog.cancel();
						ServiceMain serviceMain = mainActivity.getMainService();
						if (serviceMain != null)
							serviceMain.stopCleanerCreateBackup();
						
						mainActivity.setTitleIconAnimated(false);
						showViewScanResult();
					}
				});
				dialog.create().show();
			}
		});
		
		// Delete progress view. The setDelete* setters write to it.
		viewDelete = (ViewGroup) inflater.inflate(R.layout.view_delete, null);
		
		ivDInfoIconData = (ImageView) viewDelete.findViewById(R.id.VD_info_icon_data);
		pbDInfoProgressbar = (ProgressBar) viewDelete.findViewById(R.id.VD_info_progressbar);
		tvDInfoProgressbarText = (TextView) viewDelete.findViewById(R.id.VD_info_progressbar_text);
		tvDInfoCountCurrent = (TextView) viewDelete.findViewById(R.id.VD_info_count_current);
		tvDInfoCountTotal = (TextView) viewDelete.findViewById(R.id.VD_info_count_total);
		tvDInfoTime = (TextView) viewDelete.findViewById(R.id.VD_info_time);
		tvDInfoCurrentAction = (TextView) viewDelete.findViewById(R.id.VD_info_current_action);
		tvDInfoCurrentItem = (TextView) viewDelete.findViewById(R.id.VD_info_current_item);
		vDOptionsBTNCancel = viewDelete.findViewById(R.id.VD_options_btn_cancel);
		
		// Same self-restarting icon loop as the backup view, using its own animation resource.
		animDInfoIconData = AnimationUtils.loadAnimation(mainActivity.getApplicationContext(), R.anim.delete_info_icon_data);
		if (animDInfoIconData != null) {
			animDInfoIconData.setAnimationListener(new AnimationListener() {
				
				@Override public void onAnimationStart(Animation animation) { }
				
				@Override public void onAnimationRepeat(Animation animation) { }

				@Override
				public void onAnimationEnd(Animation animation) {
					ivDInfoIconData.startAnimation(animDInfoIconData);
				}
			});
		}
		// Mirrors the backup cancel with its own message string. A positive answer stops the
		// delete phase on the service and returns to the result view.
		vDOptionsBTNCancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SCPDialog.Builder dialog = new SCPDialog.Builder(mainActivity);
				dialog.setTitle(R.string.str285);
				dialog.setMessage(R.string.str287);
				dialog.setNegativeButton(R.string.str098, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {dialog.cancel();}
				});
				dialog.setPositiveButton(R.string.str097, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						ServiceMain serviceMain = mainActivity.getMainService();
						if (serviceMain != null)
							serviceMain.stopCleanerDelete();
						
						mainActivity.setTitleIconAnimated(false);
						showViewScanResult();
					}
				});
				dialog.create().show();
			}
		});
		
		// Delete result view. RefreshDeleteResultInfo fills or hides its bad-items block.
		viewDeleteResult = (ViewGroup) inflater.inflate(R.layout.view_deleteresult, null);
		tvDRInfoText = (TextView) viewDeleteResult.findViewById(R.id.VDR_info_text);
		vDRBadInfoBackground = viewDeleteResult.findViewById(R.id.VDR_badinfo_background);
		tvDRBadInfoText = (TextView) viewDeleteResult.findViewById(R.id.VDR_badinfo_text);
		tvDRBadInfoSizeDigital = (TextView) viewDeleteResult.findViewById(R.id.VDR_badinfo_size_digital);
		tvDRBadInfoSizeWord = (TextView) viewDeleteResult.findViewById(R.id.VDR_badinfo_size_word);
		tvDRBadInfoFilesValue = (TextView) viewDeleteResult.findViewById(R.id.VDR_badinfo_files_value);
		tvDRBadInfoFilesText = (TextView) viewDeleteResult.findViewById(R.id.VDR_badinfo_files_text);
		tvDRBadInfoFoldersValue = (TextView) viewDeleteResult.findViewById(R.id.VDR_badinfo_folders_value);
		tvDRBadInfoFoldersText = (TextView) viewDeleteResult.findViewById(R.id.VDR_badinfo_folders_text);
		btnDRBadInfoView = viewDeleteResult.findViewById(R.id.VDR_badinfo_btn_view);
		// Hands bad_items and both title strings to the bad-items activity through its static
		// fields. These must be set before startActivity, because the new activity reads them and
		// not the intent.
		btnDRBadInfoView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ActivityViewBadItems.items = bad_items;
				ActivityViewBadItems.TITLE = mainActivity.getString(R.string.str138);
				ActivityViewBadItems.SUBTITLE = mainActivity.getString(R.string.str139);
				mainActivity.startActivity(new Intent(mainActivity.getApplicationContext(), ActivityViewBadItems.class));
			}
		});
		
		// Same path the start-clean listener builds for itself, pointing at the settings file in
		// the app's data directory.
		SETTINGS_FILE = mainActivity.getApplicationInfo().dataDir + File.separator + "settings";
		
		// Registers this manager with the service, then resumes the phase the service reports, so
		// reopening during a running operation shows that operation's view. Modes 1 to 4 map to
		// search, save result, backup and delete, each with the title icon animated. Any other
		// mode, or no service at all, starts at scan start.
		ServiceMain mainService = mainActivity.getMainService();
		if (mainService != null) {
			mainService.setCleanerManager(this);
			switch (mainService.getCleanerMode()) {
			case 1:
				VIEWMODE = VIEWMODE_SCANSEARCH;
				mainActivity.setTitleIconAnimated(true);
				break;
			case 2:
				VIEWMODE = VIEWMODE_SCANSAVERESULT;
				mainActivity.setTitleIconAnimated(true);
				break;
			case 3:
				VIEWMODE = VIEWMODE_CREATEBACKUP;
				mainActivity.setTitleIconAnimated(true);
				break;
			case 4:
				VIEWMODE = VIEWMODE_DELETE;
				mainActivity.setTitleIconAnimated(true);
				break;
			default:
				VIEWMODE = VIEWMODE_SCANSTART;
				break;
			}
		} else {
			VIEWMODE = VIEWMODE_SCANSTART;
		}
		
		// Fills the strip's last-clean date before the strip is made visible below.
		updateMiniInfoLstCleanDate();

		
		// Posted after the date update. Handler posts run in the order they are queued, so the
		// date text is set before the strip appears.
		handler.post(new Runnable() {
			public void run() {
				vMiniInfoScanStart.setVisibility(View.VISIBLE);
			}
		});
	}
	
	
	/*
	 * Basic Function's
	 */
	public void show() {
		// Sets the activity's view mode to 1, the value every showView method checks before
		// swapping views. It then shows the view of the current phase.
		mainActivity.setViewMode(1);
		switch (VIEWMODE) {
		case VIEWMODE_SCANSTART:
			showViewScanStart();
			break;
		case VIEWMODE_SCANSEARCH:
			showViewScanSearch();
			break;
		case VIEWMODE_SCANSAVERESULT:
			showViewScanSaveResult();
			break;
		case VIEWMODE_SCANRESULT:
			showViewScanResult();
			break;
		case VIEWMODE_SCANRESULTVIEW:
			showViewScanResultView();
			break;
		case VIEWMODE_CREATEBACKUP:
			showViewCreateBackup();
			break;
		case VIEWMODE_DELETE:
			showViewDelete();
			break;
		case VIEWMODE_DELETERESULT:
			showViewDeleteResult();
			break;
		default:
			showViewScanStart();
			break;
		}
	}
	
	/**
	 * Sets the phase and shows it. A value outside 1 to 8 reaches show's default branch, which
	 * shows scan start and resets VIEWMODE to it.
	 */
	public void show(int view_mode) {
		VIEWMODE = view_mode;
		show();
	}
	
	/**
	 * Back from scan start exits the activity. Back from the result view or the delete result
	 * returns to scan start, and back from the breakdown returns to the result view. During
	 * search, save result, backup and delete, back does nothing.
	 */
	public void onBackPressed() {
		switch (VIEWMODE) {
		case VIEWMODE_SCANSTART:
			mainActivity.exit();
			break;
		case VIEWMODE_SCANSEARCH:
			break;
		case VIEWMODE_SCANSAVERESULT:
			break;
		case VIEWMODE_SCANRESULT:
			showViewScanStart();
			break;
		case VIEWMODE_SCANRESULTVIEW:
			showViewScanResult();
			break;
		case VIEWMODE_CREATEBACKUP:
			break;
		case VIEWMODE_DELETE:
			break;
		case VIEWMODE_DELETERESULT:
			showViewScanStart();
			break;
		default:
			showViewScanStart();
			break;
		}
	}
	
	/**
	 * Re-shows the current phase only while the activity is in view mode 1. Because show() sets
	 * that mode and swaps the container, calling it on another screen would replace that screen's
	 * content.
	 */
	public void onResume() {
		if (mainActivity.getViewMode() == 1)
			show();
	}
	
	/**
	 * Changes the phase without showing it. The next show() or onResume displays it.
	 */
	public void setViewMode(int mode) {
		VIEWMODE = mode;
	}
	
	/**
	 * Reads LAST_DELETE_DATE inside the posted runnable and formats it as day, month, year, hours
	 * and minutes. A missing, empty, unparseable or non-positive value leaves -1 and shows the
	 * dashed placeholder. For example, "0" parses to 0, fails the > 0 test and shows dashes.
	 */
	private void updateMiniInfoLstCleanDate() {
		handler.post(new Runnable() {
			public void run() {
				long LASTCLEAN_DATE = -1;
				String LAST_DELETE_DATE = SCPlib.Settings.readSettingsValue(SETTINGS_FILE, "LAST_DELETE_DATE");
				if (LAST_DELETE_DATE != null && LAST_DELETE_DATE.length() > 0) {
					try {
						// A parse error is swallowed by the empty catch, so LASTCLEAN_DATE keeps
						// -1.
						LASTCLEAN_DATE = Long.valueOf(LAST_DELETE_DATE);
					} catch (Exception e) { }
				}
				String dateText;
				if (LASTCLEAN_DATE > 0)
					dateText = new SimpleDateFormat("dd.MM.yyyy  HH:mm").format(new Date(LASTCLEAN_DATE));
				else
					dateText = "--.--.----  --:--";
				tvMiniInfoScanStartDate.setText(dateText);
			}
		});
	}
	
	
	/*
	 * View SCAN start
	 */
	private void showViewScanStart() {
		// Records the phase first. The container swap and the start-info refresh happen only while
		// the activity is in view mode 1.
		VIEWMODE = VIEWMODE_SCANSTART;
		if (mainActivity.getViewMode() == 1) {
			// The view changes are posted to the handler, while the AsyncTask that follows is
			// executed directly from the calling thread.
			handler.post(new Runnable() {
				public void run() {
					layoutConteiner.removeAllViews();
					layoutConteiner.addView(viewScanStart);
					vMiniInfoScanStart.setVisibility(View.VISIBLE);
					vMiniInfoScanSearch.setVisibility(View.INVISIBLE);
				}
			});
			(new RefreshScanStartInfo()).execute();
		}
	}
	
	/**
	 * Chooses between backup followed by delete, and delete only, based on the CREATE_BACKUP
	 * setting.
	 */
	private OnClickListener listenerSRStartClean = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			// Builds a local copy of the settings path, equal to the SETTINGS_FILE field.
			String SETTINGS_FILE = mainActivity.getApplicationInfo().dataDir + File.separator + "settings";
			
			String create_backup = SCPlib.Settings.readSettingsValue(SETTINGS_FILE, "CREATE_BACKUP");
			// Backup is the default. A missing or empty value keeps true, an integer other than 1
			// switches to delete only, and a non-integer logs the stack trace and keeps true. For
			// example, "0" leads to startDelete, while "1" or "x" takes the backup branch.
			boolean CREATE_BACKUP = true;
			if (create_backup != null && create_backup.length() > 0) {
				try {
					if (Integer.valueOf(create_backup) == 1) CREATE_BACKUP = true;
					else CREATE_BACKUP = false;
				} catch(Exception e) {
					e.printStackTrace();
					CREATE_BACKUP = true;
				}
			}
			
			if (CREATE_BACKUP) {
				
				// A backup needs a folder. The BACKUP_PATH folder is used if it exists and is
				// otherwise created with mkdirs. If creation fails, only an error dialog is shown
				// and neither backup nor delete starts.
				String BACKUP_FOLDER = SCPlib.Settings.readSettingsValue(SETTINGS_FILE, "BACKUP_PATH");
			
				File f = new File(BACKUP_FOLDER);
				if (f.exists()) {
					startCreateBackup();
				} else {
					if (f.mkdirs()) {
						startCreateBackup();
					} else {						
						SCPDialog.Builder dialog = new SCPDialog.Builder(mainActivity);
				        dialog.setTitle(R.string.str088);
				        dialog.setMessage(R.string.str089);
				        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				        	
				        	@Override
				        	public void onClick(DialogInterface dialog, int which) { dialog.dismiss(); }
				        });
				        dialog.create().show();
					}
				}
			} else {
				startDelete();
			}
		} 
	};
	
	/*
	 * Async Task
	 */
	private class RefreshScanStartInfo extends AsyncTask<Void, Void, Integer> {
		/**
		 * Collects mounted-device rows and the last-scan and last-clean figures off the UI thread.
		 * onPreExecute sets every figure to -1, doInBackground overwrites the figures it can
		 * parse, and onPostExecute shows -1 as dashes. It then writes the figures to the widget
		 * database and broadcasts a widget refresh.
		 */
		private ArrayList<MountedDeviceItem> items;
		
		/**
		 * Last-scan figures, where -1 means the key was missing or its value could not be parsed.
		 */
		private long LASTSEARCH_DATE;
		private long LASTSEARCH_SIZE;
		private int LASTSEARCH_FILES_COUNT;
		private int LASTSEARCH_FOLDERS_COUNT;
		
		/**
		 * Last-clean figures from the LAST_DELETE_* keys, following the same -1 rule.
		 */
		private long LASTCLEAN_DATE;
		private long LASTCLEAN_SIZE;
		private int LASTCLEAN_FILES_COUNT;
		private int LASTCLEAN_FOLDERS_COUNT;
		
		@Override
		protected Integer doInBackground(Void... params) {
			// Filters mounted devices into display rows. rootfs becomes the applications row.
			// Devices whose type starts with the vold or fuse prefixes become storage rows, except
			// the secure asec mount and paths under obb or media_rw. Of all other types, only the
			// /data mount is kept. Devices with a null or empty type are skipped.
			ArrayList<MountedDeviceItem> items_tmp = SCPlib.getMountedDeviceItems();
			for (int i = 0; i < items_tmp.size(); i++) {
				
				MountedDeviceItem mdi = items_tmp.get(i);
				
				String TYPE = mdi.getType();
				String PATH = mdi.getPath();
				
				if (TYPE != null && TYPE.length() > 0) {
					if (TYPE.equals("rootfs")){
						mdi.setTitle(mainActivity.getString(R.string.str031));
						mdi.setIcon(mainActivity.getResources().getDrawable(R.drawable.scanstart_mounteditem_applications));
						items.add(mdi);
					} else if (TYPE.startsWith("/dev/block/vold/") || TYPE.startsWith("/dev/fuse")) {
						if (PATH.equalsIgnoreCase("/mnt/secure/asec") ||
							PATH.startsWith("/data/media/obb") || 
							PATH.startsWith("/mnt/media_rw/")) {
							//do nothing 
						} else {
							// The device whose path equals the primary external storage path gets
							// one title string; each other kept vold or fuse device gets the
							// second.
							if (PATH != null && PATH.equalsIgnoreCase(Environment.getExternalStorageDirectory().getPath()))
								mdi.setTitle(mainActivity.getString(R.string.str033));
							else
								mdi.setTitle(mainActivity.getString(R.string.str032));
							mdi.setIcon(mainActivity.getResources().getDrawable(R.drawable.scanstart_mounteditem_other));
							items.add(mdi);
						}
					} else {
						if (PATH != null && PATH.equalsIgnoreCase("/data")) {
							mdi.setIcon(mainActivity.getResources().getDrawable(R.drawable.scanstart_mounteditem_applications));
							mdi.setTitle(mainActivity.getString(R.string.str034));
							items.add(mdi);
						}
					}
				}
			}
			
			
			// Each key is parsed separately, so one bad value resets only its own figure to -1. A
			// key that is absent or empty keeps the -1 set in onPreExecute.
			String LAST_SEARCH_DATE = SCPlib.Settings.readSettingsValue(SETTINGS_FILE, "LAST_SEARCH_DATE");
			if (LAST_SEARCH_DATE != null && LAST_SEARCH_DATE.length() > 0) {
				try {
					LASTSEARCH_DATE = Long.valueOf(LAST_SEARCH_DATE);
				} catch (Exception e) { LASTSEARCH_DATE = -1; }
			}
			
			String LAST_SEARCH_SIZE = SCPlib.Settings.readSettingsValue(SETTINGS_FILE, "LAST_SEARCH_SIZE");
			if (LAST_SEARCH_SIZE != null && LAST_SEARCH_SIZE.length() > 0) {
				try {
					LASTSEARCH_SIZE = Long.valueOf(LAST_SEARCH_SIZE);
				} catch (Exception e) { LASTSEARCH_SIZE = -1; }
			}
			
			String LAST_SEARCH_FILES = SCPlib.Settings.readSettingsValue(SETTINGS_FILE, "LAST_SEARCH_FILES");
			if (LAST_SEARCH_FILES != null && LAST_SEARCH_FILES.length() > 0) {
				try {
					LASTSEARCH_FILES_COUNT = Integer.valueOf(LAST_SEARCH_FILES);
				} catch (Exception e) { LASTSEARCH_FILES_COUNT = -1; }
			}
			
			String LAST_SEARCH_FOLDERS = SCPlib.Settings.readSettingsValue(SETTINGS_FILE, "LAST_SEARCH_FOLDERS");
			if (LAST_SEARCH_FOLDERS != null && LAST_SEARCH_FOLDERS.length() > 0) {
				try {
					LASTSEARCH_FOLDERS_COUNT = Integer.valueOf(LAST_SEARCH_FOLDERS);
				} catch (Exception e) { LASTSEARCH_FOLDERS_COUNT = -1; }
			}
			
			
			String LAST_DELETE_DATE = SCPlib.Settings.readSettingsValue(SETTINGS_FILE, "LAST_DELETE_DATE");
			if (LAST_DELETE_DATE != null && LAST_DELETE_DATE.length() > 0) {
				try {
					LASTCLEAN_DATE = Long.valueOf(LAST_DELETE_DATE);
				} catch (Exception e) { LASTCLEAN_DATE = -1; }
			}
			
			
			String LAST_DELETE_SIZE = SCPlib.Settings.readSettingsValue(SETTINGS_FILE, "LAST_DELETE_SIZE");
			if (LAST_DELETE_SIZE != null && LAST_DELETE_SIZE.length() > 0) {
				try {
					LASTCLEAN_SIZE = Long.valueOf(LAST_DELETE_SIZE);
				} catch (Exception e) { LASTCLEAN_SIZE = -1; }
			}
			
			String LAST_DELETE_FILES = SCPlib.Settings.readSettingsValue(SETTINGS_FILE, "LAST_DELETE_FILES");
			if (LAST_DELETE_FILES != null && LAST_DELETE_FILES.length() > 0) {
				try {
					LASTCLEAN_FILES_COUNT = Integer.valueOf(LAST_DELETE_FILES);
				} catch (Exception e) { LASTCLEAN_FILES_COUNT = -1; }
			}
			
			String LAST_DELETE_FOLDERS = SCPlib.Settings.readSettingsValue(SETTINGS_FILE, "LAST_DELETE_FOLDERS");
			if (LAST_DELETE_FOLDERS != null && LAST_DELETE_FOLDERS.length() > 0) {
				try {
					LASTCLEAN_FOLDERS_COUNT = Integer.valueOf(LAST_DELETE_FOLDERS);
				} catch (Exception e) { LASTCLEAN_FOLDERS_COUNT = -1; }
			}
			
			return 0;
		}
		
		@Override
		protected void onPreExecute() {
			// Runs before doInBackground. It clears rows left in the reused container from an
			// earlier run and sets the -1 sentinels that a missing key leaves in place.
			llSSMountedItemsConteiner.removeAllViews();
			
			items = new ArrayList<MountedDeviceItem>();
			LASTSEARCH_FILES_COUNT = -1;
			LASTSEARCH_FOLDERS_COUNT = -1;
			LASTSEARCH_SIZE = -1;
			LASTSEARCH_DATE = -1;
			
			LASTCLEAN_FILES_COUNT = -1;
			LASTCLEAN_FOLDERS_COUNT = -1;
			LASTCLEAN_SIZE = -1;
			LASTCLEAN_DATE = -1;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			// Builds one row per kept device. A capacity or free-space value of -1 is treated as 0
			// before the used share is passed to the percent helpers as p_max - p_avail. Example:
			// p_max 8000 and p_avail 2000 pass a used value of 6000, with 2000 shown as available
			// and 8000 as total.
			if (items.size() > 0) {
				for (int i = 0; i < items.size(); i++) {
					
					MountedDeviceItem mdi = items.get(i);
					
					final View ITEM_VIEW = inflater.inflate(R.layout.view_scanstart_item, null);
					
					ImageView ICON = (ImageView) ITEM_VIEW.findViewById(R.id.VSSI_icon);
					TextView NAME = (TextView) ITEM_VIEW.findViewById(R.id.VSSI_name);
					ProgressBar PROGRESSBAR = (ProgressBar) ITEM_VIEW.findViewById(R.id.VSSI_progressbar);
					TextView PERCENTS = (TextView) ITEM_VIEW.findViewById(R.id.VSSI_progressbar_text);
					TextView AVAILSIZE = (TextView) ITEM_VIEW.findViewById(R.id.VSSI_availsize);
					TextView TOTALSIZE = (TextView) ITEM_VIEW.findViewById(R.id.VSSI_totalsize);
					
					String title = mdi.getTitle();
					if (title == null) title = mdi.getPath();
					long p_max = mdi.getMax();
					if (p_max == -1) p_max = 0;
					long p_avail = mdi.getAvailable();
					if (p_avail == -1) p_avail = 0;
					String percents_string = SCPlib.getPercents(p_max, p_max - p_avail) + " %";
					int percents = SCPlib.getPercentsValue(p_max, p_max - p_avail);
					
					NAME.setText(title);
					if (mdi.getIcon() != null)
						ICON.setImageDrawable(mdi.getIcon());
					PROGRESSBAR.setMax(100);
					PROGRESSBAR.setProgress(percents);
					PROGRESSBAR.invalidate();
					PERCENTS.setText(percents_string);
					AVAILSIZE.setText(SCPlib.getSizeString(p_avail));
					TOTALSIZE.setText(SCPlib.getSizeString(p_max));
					
					// Rows are added through a posted runnable, so they appear after onPostExecute
					// returns, in the order they were posted.
					handler.post(new Runnable() {
						public void run() {
							llSSMountedItemsConteiner.addView(ITEM_VIEW);
						}
					});
				}
			}
			// A date must be positive to be formatted, so both 0 and -1 show the placeholder.
			// Counts and sizes show the placeholder only for exactly -1.
			if (LASTSEARCH_DATE > 0) {
				SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy  HH:mm");
				tvSSInfoLastScanDateText.setText(sdf.format(new Date(LASTSEARCH_DATE)));
			} else {
				tvSSInfoLastScanDateText.setText("--.--.----  --:--");
			}
			
			if (LASTSEARCH_FILES_COUNT != -1) {
				tvSSInfoLastScanFilesText.setText(Integer.toString(LASTSEARCH_FILES_COUNT) + 
						" " + mainActivity.getString(R.string.str024));
			} else {
				tvSSInfoLastScanFilesText.setText("-- " + mainActivity.getString(R.string.str024));
			}
			
			if (LASTSEARCH_FOLDERS_COUNT != -1) {
				tvSSInfoLastScanFoldersText.setText(Integer.toString(LASTSEARCH_FOLDERS_COUNT) +
						" " + mainActivity.getString(R.string.str027));
			} else {
				tvSSInfoLastScanFoldersText.setText("-- " + mainActivity.getString(R.string.str027));
			}
			
			if (LASTSEARCH_SIZE != -1) {
				tvSSInfoLastScanSizeText.setText(SCPlib.getSizeString(LASTSEARCH_SIZE));
			} else {
				tvSSInfoLastScanSizeText.setText("-- b");
			}
			
			// The last-clean date is also copied into the strip, so it matches the start view.
			if (LASTCLEAN_DATE > 0) {
				SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy  HH:mm");
				tvSSInfoLastCleanDateText.setText(sdf.format(new Date(LASTCLEAN_DATE)));
				tvMiniInfoScanStartDate.setText(sdf.format(new Date(LASTCLEAN_DATE)));
			} else {
				tvSSInfoLastCleanDateText.setText("--.--.----  --:--");
				tvMiniInfoScanStartDate.setText("--.--.----  --:--");
			}
			
			if (LASTCLEAN_FILES_COUNT != -1) {
				tvSSInfoLastCleanFilesText.setText(Integer.toString(LASTCLEAN_FILES_COUNT) + 
						" " + mainActivity.getString(R.string.str024));
			} else {
				tvSSInfoLastCleanFilesText.setText("-- " + mainActivity.getString(R.string.str024));
			}
			
			if (LASTCLEAN_FOLDERS_COUNT != -1) {
				tvSSInfoLastCleanFoldersText.setText(Integer.toString(LASTCLEAN_FOLDERS_COUNT) +
						" " + mainActivity.getString(R.string.str027));
			} else {
				tvSSInfoLastCleanFoldersText.setText("-- " + mainActivity.getString(R.string.str027));
			}
			
			if (LASTCLEAN_SIZE != -1) {
				tvSSInfoLastCleanSizeText.setText(SCPlib.getSizeString(LASTCLEAN_SIZE));
			} else {
				tvSSInfoLastCleanSizeText.setText("-- b");
			}
			
			// Writes the last-clean date and the last-scan figures into the widget record. It
			// closes the database, then broadcasts the widget update action so a widget can read
			// them again.
			WidgetsDBUtil wdb_util = new WidgetsDBUtil(mainActivity.getApplicationContext());
			WidgetCleanerInfoConteiner wmic = wdb_util.getCleanerInfo();
			wmic.setLastCleanDate(LASTCLEAN_DATE);
			wmic.setLastSearchDate(LASTSEARCH_DATE);
			wmic.setLastSearchFilesCount(LASTSEARCH_FILES_COUNT);
			wmic.setLastSearchFoldersCount(LASTSEARCH_FOLDERS_COUNT);
			wmic.setLastSearchSize(LASTSEARCH_SIZE);
			wdb_util.writeCleanerInfo(wmic);
			wdb_util.close();
			
			Intent intent_refresh_main_widget = new Intent("INTENT_SCP_ACTION_UPDATEWIDGET_CLEANER_INFO");
			mainActivity.sendBroadcast(intent_refresh_main_widget);
			
			
		}
	}
	
	
	
	
	/*
	 * View SCAN search
	 */
	private void showViewScanSearch() {
		// Search shows the progress part of the strip and hides the date part.
		VIEWMODE = VIEWMODE_SCANSEARCH;
		if (mainActivity.getViewMode() == 1) {
			handler.post(new Runnable() {
				public void run() {
					layoutConteiner.removeAllViews();
					layoutConteiner.addView(viewScanSearch);
					vMiniInfoScanStart.setVisibility(View.INVISIBLE);
					vMiniInfoScanSearch.setVisibility(View.VISIBLE);
				}
			});
		}
	}
	
	/*
	 * SETTER's
	 */
	public void setScanSearchCurrentAction(final String text) {
		// Posts the text to both the search view label and the strip label, so both show the same
		// action.
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				tvSShInfoCurrentAction.setText(text);
				tvMiniInfoScanSearchProgressbarText.setText(text);
			}
		});
	}
	
	/**
	 * The current item appears only in the search view; the strip does not mirror it.
	 */
	public void setScanSearchCurrentItem(final String text) {
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				tvSShInfoCurrentItem.setText(text);
			}
		});
	}
	
	/**
	 * Sets max before progress because a ProgressBar clamps progress to its current max. Progress
	 * 50 sent while the old max is still 10 would end as 10. The strip bar receives the same pair
	 * in the same order.
	 */
	public void setScanSearchProgress(final int max, final int progress) {
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				pbSShInfoProgressbar.setMax(max);
				pbSShInfoProgressbar.setProgress(progress);
				
				pbMiniInfoScanSearchProgressbar.setMax(max);
				pbMiniInfoScanSearchProgressbar.setProgress(progress);
			}
		});
	}
	
	/**
	 * Percent text appears only in the search view.
	 */
	public void setScanSearchProgressbarText(final String text) {
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				tvSShInfoProgressbarText.setText(text);
			}
		});
	}
	
	/**
	 * Elapsed-time text appears only in the search view. The text is captured as final so the
	 * posted runnable can use it.
	 */
	public void setScanSearchTimeValue(final String text) {
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				tvSShInfoTimeValue.setText(text);
			}
		});
	}
	
	/**
	 * Found-size text appears only in the search view.
	 */
	public void setScanSearchSizeValue(final String text) {
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				tvSShInfoSizeValue.setText(text);
			}
		});
	}
	
	/**
	 * Receives the nine lists from the search and passes them unchanged to the service's
	 * save-result phase without storing them. The fields are filled only when save result
	 * finishes. The title animation is turned off, then turned back on only if a service exists.
	 */
	public void onFinishedScanSearch(
			ArrayList<GarviVanItemInfo> _files_by_extension,
			ArrayList<GarviVanItemInfo> _files_by_names,
			ArrayList<FolderByName> _folders_by_names,
			ArrayList<GarviVanItemInfo> _empty_files,
			ArrayList<GarviVanItemInfo> _empty_folders,
			ArrayList<Dublicate> _dublicates,
			ArrayList<FolderByName> _lostdir, 
			ArrayList<AppDataItem> _app_cache, 
			ArrayList<UserIncludeItem> _includes) {

		showViewScanSaveResult();
		mainActivity.setTitleIconAnimated(false);
		ServiceMain mainService = mainActivity.getMainService();
		if (mainService != null) {
			mainService.startCleanerSaveResult(				
					_files_by_extension, _files_by_names, 
					_folders_by_names, _empty_files, 
					_empty_folders, _dublicates, 
					_lostdir, _app_cache, _includes);
			mainActivity.setTitleIconAnimated(true);
		}
		handler.post(new Runnable() {
			
			@Override
			public void run() {

				// Sets the strip label to the save-phase string.
				tvMiniInfoScanSearchProgressbarText.setText(mainActivity.getString(R.string.str067));
			}
		});
		
	}
	
	
	/*
	 * View SCAN Save Result
	 */
	private void showViewScanSaveResult() {
		// Save result keeps the progress part of the strip visible, as search does.
		VIEWMODE = VIEWMODE_SCANSAVERESULT;
		if (mainActivity.getViewMode() == 1) {
			handler.post(new Runnable() {
				public void run() {
					layoutConteiner.removeAllViews();
					layoutConteiner.addView(viewScanSaveResult);
					vMiniInfoScanStart.setVisibility(View.INVISIBLE);
					vMiniInfoScanSearch.setVisibility(View.VISIBLE);
				}
			});
		}
	}
	
	/**
	 * The count and icon setters post into the save-result view only; the strip does not mirror
	 * them.
	 */
	public void setScanSaveResultCountTotal(final String text) {
		handler.post(new Runnable() {
			public void run() {
				tvSSRInfoCountTotal.setText(text);
			}
		});
	}
	
	/**
	 * Current count text for the save-result view, posted like the other setters.
	 */
	public void setScanSaveResultCountCurrent(final String text) {
		handler.post(new Runnable() {
			public void run() {
				tvSSRInfoCountCurrent.setText(text);
			}
		});
	}
	
	/**
	 * Replaces the save-result icon with the given resource id on the handler's thread.
	 */
	public void setScanSaveResultImageIcon(final int imageResId) {
		handler.post(new Runnable() {
			public void run() {
				ivSSRInfoIcon.setImageResource(imageResId);
			}
		});
	}
	
	/**
	 * Uses the same max-then-progress order as the search setter and mirrors it into the strip
	 * bar.
	 */
	public void setScanSaveResultProgress(final int max, final int progress) {
		handler.post(new Runnable() {
			public void run() {
				pbSSRInfoProgressbar.setMax(max);
				pbSSRInfoProgressbar.setProgress(progress);
				
				pbMiniInfoScanSearchProgressbar.setMax(max);
				pbMiniInfoScanSearchProgressbar.setProgress(progress);
			}
		});
	}
	
	/**
	 * Percent text appears only in the save-result view.
	 */
	public void setScanSaveResultProgressbarText(final String text) {
		handler.post(new Runnable() {
			public void run() {
				tvSSRInfoProgressbarText.setText(text);
			}
		});
	}
	
	/**
	 * Stores the saved lists as the current results, replacing what the fields held. It then shows
	 * the result view, whose refresh reloads from the database only the lists that were passed in
	 * as null.
	 */
	public void onFinishedScanSaveResult(
			ArrayList<GarviVanItemInfo> _files_by_extension,
			ArrayList<GarviVanItemInfo> _files_by_names,
			ArrayList<FolderByName> _folders_by_names,
			ArrayList<GarviVanItemInfo> _empty_files,
			ArrayList<GarviVanItemInfo> _empty_folders,
			ArrayList<Dublicate> _dublicates,
			ArrayList<FolderByName> _lostdir,
			ArrayList<AppDataItem> _app_cache,
			ArrayList<UserIncludeItem> _includes
			) {
		
		files_by_extension = _files_by_extension;
		files_by_names = _files_by_names;
		folders_by_names = _folders_by_names;
		empty_files = _empty_files;
		empty_folders = _empty_folders;
		dublicates = _dublicates;
		lostdir = _lostdir;
		app_cache = _app_cache;
		includes = _includes;
		
		mainActivity.setTitleIconAnimated(false);
        showViewScanResult();
	}
	
	
	
	/*
	 * View SCAN Result
	 */
	private void showViewScanResult() {
		// The container swap depends on the activity's view mode, but the refresh below is posted
		// in every case, so the totals are recomputed even when the cleaner is not on screen.
		VIEWMODE = VIEWMODE_SCANRESULT;
		if (mainActivity.getViewMode() == 1) {
			handler.post(new Runnable() {
				public void run() {
					layoutConteiner.removeAllViews();
					layoutConteiner.addView(viewScanResult);
					vMiniInfoScanStart.setVisibility(View.VISIBLE);
					vMiniInfoScanSearch.setVisibility(View.INVISIBLE);
				}
			});
		}
		
		// Posted, so execute runs on the handler's thread after the view swap queued above it.
		handler.post(new Runnable() {
			public void run() {
				(new RefreshScanResultTask()).execute();
			}
		});
	}
	

	
	
	/*
	 * Start CREATE BACKUP
	 */
	
	private void startCreateBackup() {
		// Asks for confirmation. The negative button only dismisses the dialog.
		SCPDialog.Builder dialog = new SCPDialog.Builder(mainActivity);
        dialog.setTitle(R.string.str090);
        dialog.setMessage(R.string.str091);
        dialog.setNegativeButton(R.string.str077, new DialogInterface.OnClickListener() {
        	
        	@Override
        	public void onClick(DialogInterface dialog, int which) { dialog.dismiss(); }
        });
        // On confirmation, shows the backup view, starts the icon loop and hands the current list
        // fields to the service's backup phase. The strip label is set whether or not a service is
        // bound.
        dialog.setPositiveButton(R.string.str092, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
				showViewCreateBackup();
				ivCBInfoIconData.startAnimation(animCBInfoIconData);
				
				ServiceMain mainService = mainActivity.getMainService();
				if (mainService != null) {
					// Passes the field references as they are, so the backup phase gets the same
					// list objects this manager holds.
					mainService.startCleanerCreateBackup(files_by_extension, 
							   files_by_names, 
							   folders_by_names, 
							   empty_files, 
							   empty_folders, 
							   dublicates, 
							   lostdir, 
							   app_cache, 
							   includes);
					
					mainActivity.setTitleIconAnimated(true);
				}
				tvMiniInfoScanSearchProgressbarText.setText(mainActivity.getString(R.string.str128));
			}
		});
        dialog.create().show();
	}
	
	
	/*
	 * Start DELETE
	 */
	
	private void startDelete() {
		// Uses the same confirmation strings as the backup dialog.
		SCPDialog.Builder dialog = new SCPDialog.Builder(mainActivity);
        dialog.setTitle(R.string.str090);
        dialog.setMessage(R.string.str091);
        dialog.setNegativeButton(R.string.str077, new DialogInterface.OnClickListener() {
        	
        	@Override
        	public void onClick(DialogInterface dialog, int which) { dialog.dismiss(); }
        });
        // On confirmation, shows the delete view, starts its icon loop and starts the delete phase
        // with this manager as the first argument, followed by the nine lists.
        dialog.setPositiveButton(R.string.str092, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
				showViewDelete();
				ivDInfoIconData.startAnimation(animDInfoIconData);
				
				ServiceMain mainService = mainActivity.getMainService();
				if (mainService != null) {
					mainService.startCleanerDelete(				        			
							CleanerManager.this,
							files_by_extension, 
			    			files_by_names, 
			    			folders_by_names, 
			    			empty_files, 
			    			empty_folders, 
			    			dublicates, 
			    			lostdir, 
			    			app_cache, 
			    			includes);
					
					mainActivity.setTitleIconAnimated(true);
				}
				tvMiniInfoScanSearchProgressbarText.setText(mainActivity.getString(R.string.str134));
			}
		});
        dialog.create().show();
	}
		
	
	
	/*
	 * Async task - refresh view scanresult
	 */
	protected class RefreshScanResultTask extends AsyncTask<Void, Void, Integer>{
		
		/**
		 * Recomputes the result totals. Null lists are loaded from DBUtil, sizes and counts are
		 * summed over every category, and file sizes are split by device through calculateTrash.
		 * onPostExecute then builds per-device rows that show used space with and without the
		 * found items. ALIVE is true from onPreExecute until onPostExecute.
		 */
		public boolean ALIVE;

		/**
		 * Totals over all categories. Empty files and empty folders add to the counts but not to
		 * the size.
		 */
		public long TOTAL_SIZE;
		public int TOTAL_FILES;
		public int TOTAL_FOLDERS;
		
		/**
		 * Sums of each app cache item's inner and external cache size.
		 */
		public long APP_CACHE_EXTERNAL_SIZE;
		public long APP_CACHE_INNER_SIZE;
		
		/**
		 * Per-area buckets filled by calculateTrash. TRASH_APP takes paths under /data, and
		 * TRASH_DEVICE takes paths that match no kept storage mount. TRASH_SIZE is set equal to
		 * TOTAL_SIZE after counting.
		 */
		private long TRASH_DEVICE;
		private long TRASH_APP;
		private long TRASH_SIZE;
		
		/**
		 * Parallel lists: mounted_trash at index i holds the bytes found under mounted_paths at
		 * index i. After counting they are copied into mounted_info, keyed by path, for the row
		 * lookup.
		 */
		private ArrayList<String> mounted_paths;
		private ArrayList<Long> mounted_trash;
		private Map<String, Long> mounted_info;
		
		private ArrayList<MountedDeviceItem> items;
		
		/**
		 * Adds one item's size to a single bucket. A path starting with /data goes to TRASH_APP.
		 * Otherwise the first mounted path that is a string prefix of it gets the size, and with
		 * no match it goes to TRASH_DEVICE. With mounted_paths [/storage/sdcard0],
		 * /storage/sdcard0/a.log of 100 bytes adds 100 to slot 0, while /cache/b.tmp of 50 bytes
		 * adds 50 to TRASH_DEVICE.
		 */
		private void calculateTrash(GarviVanItemInfo sii) {
			String path = sii.getPath();
			boolean FLAG = false;
			
			if (!path.startsWith("/data")) {
				for (int i = 0; i < mounted_paths.size(); i++) {
					if (path.startsWith(mounted_paths.get(i))) {
						mounted_trash.set(i, mounted_trash.get(i) + sii.getSize());
						FLAG = true;
						break;
					}
				}
			} else {
				TRASH_APP += sii.getSize();
				FLAG = true;
			}
			if (!FLAG)
				TRASH_DEVICE += sii.getSize();
		}
		
		@Override
		protected void onPreExecute() {
			// Shows the wait overlay and clears rows left in the reused container before the
			// counters start from zero.
			vScanResultContentWait.setVisibility(View.VISIBLE);
			
			ALIVE = true;
			llSRMountedItemsConteiner.removeAllViews();
			
			TOTAL_SIZE = 0;
			TOTAL_FILES = 0;
			TOTAL_FOLDERS = 0;
			
			APP_CACHE_INNER_SIZE = 0;
			APP_CACHE_EXTERNAL_SIZE = 0;
			
			items = new ArrayList<MountedDeviceItem>();
			TRASH_DEVICE = 0;
			TRASH_APP = 0;
			TRASH_SIZE = 0;
			
			mounted_paths = new ArrayList<String>();
			mounted_trash = new ArrayList<Long>();
			mounted_info = new HashMap<String, Long>();
			
		}

		@Override
		protected Integer doInBackground(Void... params) {
			
			// Uses the same device filter as the start view. Only the kept vold or fuse mounts are
			// recorded in mounted_paths, each with a zero bucket; the rootfs and /data rows take
			// TRASH_DEVICE and TRASH_APP instead.
			ArrayList<MountedDeviceItem> items_tmp = SCPlib.getMountedDeviceItems();
			for (int i = 0; i < items_tmp.size(); i++) {
				
				MountedDeviceItem mdi = items_tmp.get(i);
				
				String TYPE = mdi.getType();
				String PATH = mdi.getPath();
				
				if (TYPE != null && TYPE.length() > 0) {
					if (TYPE.equals("rootfs")){
						mdi.setTitle(mainActivity.getString(R.string.str031));
						mdi.setIcon(mainActivity.getResources().getDrawable(R.drawable.scanstart_mounteditem_applications));
						items.add(mdi);
					} else if (TYPE.startsWith("/dev/block/vold/") || TYPE.startsWith("/dev/fuse")) {
						if (PATH.equalsIgnoreCase("/mnt/secure/asec") ||
							PATH.startsWith("/data/media/obb") || 
							PATH.startsWith("/mnt/media_rw/")) {
							//do nothing 
						} else {
							if (PATH != null && PATH.equalsIgnoreCase(Environment.getExternalStorageDirectory().getPath()))
								mdi.setTitle(mainActivity.getString(R.string.str033));
							else
								mdi.setTitle(mainActivity.getString(R.string.str032));
							mdi.setIcon(mainActivity.getResources().getDrawable(R.drawable.scanstart_mounteditem_other));
							items.add(mdi);
							mounted_paths.add(PATH);
							mounted_trash.add(0L);
						}
					} else {
						if (PATH != null && PATH.equalsIgnoreCase("/data")) {
							mdi.setIcon(mainActivity.getResources().getDrawable(R.drawable.scanstart_mounteditem_applications));
							mdi.setTitle(mainActivity.getString(R.string.str034));
							items.add(mdi);
						}
					}
				}
			}
			
			// A list is reloaded from its table only when it is null, which covers a fresh manager
			// and any list a breakdown button cleared. Lists handed over by an onFinished method
			// are used as they are.
			boolean refresh_files_by_extension = false;
			if (files_by_extension == null) {
				refresh_files_by_extension = true;
			}
			
			boolean refresh_files_by_names = false;
			if (files_by_names == null) {
				refresh_files_by_names = true;
			}
			
			boolean refresh_folders_by_names = false;
			if (folders_by_names == null) {
				refresh_folders_by_names = true;
			}
			
			boolean refresh_empty_files = false;
			if (empty_files == null) {
				refresh_empty_files = true;
			}
			
			boolean refresh_empty_folders = false;
			if (empty_folders == null) {
				refresh_empty_folders = true;
			}
			
			boolean refresh_dublicates = false;
			if (dublicates == null) {
				refresh_dublicates = true;
			}
			
			boolean refresh_lostdir = false;
			if (lostdir == null) {
				refresh_lostdir = true;
			}
			
			boolean refresh_app_cache = false;
			if (app_cache == null) {
				refresh_app_cache = true;
			}
			
			boolean refresh_includes = false;
			if (includes == null) {
				refresh_includes = true;
			}
			
			// The database is opened once for all reloads and closed before counting starts.
			DBUtil db_util = new DBUtil(mainActivity.getApplicationContext());
			if (refresh_files_by_extension)
				files_by_extension = db_util.getItems(false, "FILES_BY_EXTENSIONS", "NAME");
			if (refresh_files_by_names)
				files_by_names = db_util.getItems(false, "FILES_BY_NAMES", "NAME");
			if (refresh_folders_by_names)
				folders_by_names = db_util.getFolderByNameItems(false, "NAME", "FOLDERS_BY_NAMES", "FOLDERS_BY_NAMES_CONTENT");
			if (refresh_empty_files)
				empty_files = db_util.getItems(false, "EMPTY_FILES", "NAME");
			if (refresh_empty_folders)
				empty_folders = db_util.getItems(false, "EMPTY_FOLDERS", "NAME");
			if (refresh_dublicates)
				dublicates = db_util.getDublicatesItems(false, "NAME");
			if (refresh_lostdir)
				lostdir = db_util.getFolderByNameItems(false, "NAME", "LOSTDIR", "LOSTDIR_CONTENT");
			if (refresh_app_cache)
				app_cache = db_util.getAppCacheItems(false, "NAME", "APP_CACHE", "APPCACHE_CONTENT");
			if (refresh_includes)
				includes = db_util.getUserIncludesItems(false, "TYPE", 
						"INCLUDES", 
						"INCLUDES_CONTENT");
			db_util.close();
			
			// Each item in a plain file list adds its size, one file, and its share to a device
			// bucket.
			for (int i = 0; i < files_by_extension.size(); i++) {
				GarviVanItemInfo sii = files_by_extension.get(i);
				TOTAL_SIZE += sii.getSize();
				TOTAL_FILES++;
				
				calculateTrash(sii);
			}
			for (int i = 0; i < files_by_names.size(); i++) {
				GarviVanItemInfo sii = files_by_names.get(i);
				TOTAL_SIZE += sii.getSize();
				TOTAL_FILES++;
				
				calculateTrash(sii);
			}
			// A grouped folder counts the group itself as a folder plus each folder inside it, and
			// only its inner files add size. A group holding 3 files of 10 bytes and 2 subfolders
			// adds 3 files, 3 folders and 30 bytes.
			for (int i = 0; i < folders_by_names.size(); i++) {
				FolderByName fbn = folders_by_names.get(i);
				TOTAL_FOLDERS++;
				ArrayList<GarviVanItemInfo> files = fbn.getIncludesFiles();
				ArrayList<GarviVanItemInfo> folders = fbn.getIncludesFolders();
				for (int j = 0; j < files.size(); j++) {
					GarviVanItemInfo sii = files.get(j);
					TOTAL_SIZE += sii.getSize();
					TOTAL_FILES++;
					calculateTrash(sii);
				}
				TOTAL_FOLDERS += folders.size();
			}
			// Empty items add counts only, with no size and no bucket.
			TOTAL_FILES += empty_files.size();
			TOTAL_FOLDERS += empty_folders.size();
			// Each duplicate pair counts as one file, using the original's size and path.
			for (int i = 0; i < dublicates.size(); i++) {
				GarviVanItemInfo sii = dublicates.get(i).getOriginal();
				TOTAL_SIZE += sii.getSize();
				TOTAL_FILES++;
				calculateTrash(sii);
			}
			for (int i = 0; i < lostdir.size(); i++) {
				FolderByName fbn = lostdir.get(i);
				TOTAL_FOLDERS++;
				ArrayList<GarviVanItemInfo> files = fbn.getIncludesFiles();
				ArrayList<GarviVanItemInfo> folders = fbn.getIncludesFolders();
				for (int j = 0; j < files.size(); j++) {
					GarviVanItemInfo sii = files.get(j);
					TOTAL_SIZE += sii.getSize();
					TOTAL_FILES++;
					calculateTrash(sii);
				}
				TOTAL_FOLDERS += folders.size();
			}
			// App cache adds its aggregate inner and external sizes and folder counts to the
			// totals. Its files add only to the file count and, through calculateTrash, their own
			// sizes to the device buckets.
			for (int i = 0; i < app_cache.size(); i++) {
				AppDataItem adi = app_cache.get(i);
				APP_CACHE_INNER_SIZE += adi.getInnerCacheSize();
				APP_CACHE_EXTERNAL_SIZE += adi.getExternalCacheSize();
				TOTAL_SIZE += (adi.getInnerCacheSize() + adi.getExternalCacheSize());
				TOTAL_FOLDERS += (adi.getInnerCacheFoldersCount() + adi.getExternalCacheFoldersCount());
				
				ArrayList<GarviVanItemInfo> cache_files = adi.getInnerCacheFiles();
				ArrayList<GarviVanItemInfo> ext_cache_files = adi.getExternalCacheFiles();
				
				for (int j = 0; j < cache_files.size(); j++) {
					GarviVanItemInfo sii = cache_files.get(j);
					TOTAL_FILES++;
					
					calculateTrash(sii);
				}
				
				for (int j = 0; j < ext_cache_files.size(); j++) {
					GarviVanItemInfo sii = ext_cache_files.get(j);
					TOTAL_FILES++;
					
					calculateTrash(sii);
				}
			}
			// A file include counts itself. A folder include counts its inner files and folders
			// but not itself, and an inner list that is null is skipped.
			for (int i = 0; i < includes.size(); i++) {
				UserIncludeItem uii = includes.get(i);
				GarviVanItemInfo owner = uii.getItem();
				if (owner.isFile()) {
					TOTAL_SIZE += owner.getSize();
					TOTAL_FILES++;
					calculateTrash(owner);
				} else {
					ArrayList<GarviVanItemInfo> files = uii.getIncludeFiles();
					ArrayList<GarviVanItemInfo> folders = uii.getIncludeFolders();
					if (files != null && files.size() > 0) {
						for (int j = 0; j < files.size(); j++) { 
							GarviVanItemInfo sii = files.get(j);
							TOTAL_SIZE += sii.getSize();
							TOTAL_FILES++;
							calculateTrash(sii);
						}
					}
					if (folders != null)
						TOTAL_FOLDERS += folders.size();
				}
			}
			TRASH_SIZE = TOTAL_SIZE;
			
			for (int i = 0; i < mounted_paths.size(); i++)
				mounted_info.put(mounted_paths.get(i), mounted_trash.get(i));
				
			// Widgets are asked to refresh once the totals are recomputed. The broadcast is sent
			// from doInBackground.
			Intent intent_refresh_main_widget = new Intent("INTENT_SCP_ACTION_UPDATEWIDGET_CLEANER_INFO");
			mainActivity.sendBroadcast(intent_refresh_main_widget);
			
			return 0;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			ALIVE = false;
			// Splits the size text at spaces into a number part and a unit part. A null text
			// becomes "0 b", so index 1 exists, and a text from the helper must also contain a
			// space.
			String size = SCPlib.getSizeString(TOTAL_SIZE);
			String[] size_array;
			if (size != null) {
				size_array = size.split(" ");
			} else {
				size = "0 b";
				size_array = size.split(" ");
			}
			
			tvSRInfoSizeDigital.setText(size_array[0]);
			tvSRInfoSizeWord.setText(size_array[1]);
			
			tvSRInfoFilesValue.setText(Integer.toString(TOTAL_FILES));
			
			// Chooses one of three word strings by count: exactly 1, 2 to 4, and a shared third
			// for 0 or 5 and above. For example, 3 files select str023 and 7 select str024.
			if (TOTAL_FILES == 0) {
				tvSRInfoFilesText.setText(mainActivity.getString(R.string.str024));
			} else if (TOTAL_FILES == 1) {
				tvSRInfoFilesText.setText(mainActivity.getString(R.string.str022));
			} else if (TOTAL_FILES < 5) {
				tvSRInfoFilesText.setText(mainActivity.getString(R.string.str023));
			} else {
				tvSRInfoFilesText.setText(mainActivity.getString(R.string.str024));
			}
			
			tvSRInfoFoldersValue.setText(Integer.toString(TOTAL_FOLDERS));
			
			// The same three-way choice for folders, using the folder strings.
			if (TOTAL_FOLDERS == 0) {
				tvSRInfoFoldersText.setText(mainActivity.getString(R.string.str027));
			} else if (TOTAL_FOLDERS == 1) {
				tvSRInfoFoldersText.setText(mainActivity.getString(R.string.str025));
			} else if (TOTAL_FOLDERS < 5) {
				tvSRInfoFoldersText.setText(mainActivity.getString(R.string.str026));
			} else {
				tvSRInfoFoldersText.setText(mainActivity.getString(R.string.str027));
			}
			
			// With nothing found, the view and start-clean buttons are hidden, so cleaning cannot
			// start from an empty result.
			if ((TOTAL_FILES + TOTAL_FOLDERS) == 0) {
				btnSRInfoView.setVisibility(View.INVISIBLE);
				btnSROptionsStartClean.setVisibility(View.INVISIBLE);
			} else {
				btnSRInfoView.setVisibility(View.VISIBLE);
				btnSROptionsStartClean.setVisibility(View.VISIBLE);
			}
			
			
			if (items.size() > 0) {
				for (int i = 0; i < items.size(); i++) {
					
					MountedDeviceItem mdi = items.get(i);
					long trash_size = 0;
					// Picks the bucket for a row. rootfs takes TRASH_DEVICE, a path under /data
					// takes TRASH_APP, and a storage mount takes its own bucket if one was
					// recorded, or 0 otherwise.
					if (mdi.getType().equals("rootfs")) {
						trash_size = TRASH_DEVICE;
					} else if (mdi.getPath().startsWith("/data")) {
						trash_size = TRASH_APP;
					} else {
						if (mounted_info.containsKey(mdi.getPath())) {
							trash_size = mounted_info.get(mdi.getPath());
						}
					}
					
					final View ITEM_VIEW = inflater.inflate(R.layout.view_scanresult_item, null);
						
					ImageView ICON = (ImageView) ITEM_VIEW.findViewById(R.id.VSRI_icon);
					TextView NAME = (TextView) ITEM_VIEW.findViewById(R.id.VSRI_name);
					TextView USE_VALUE = (TextView) ITEM_VIEW.findViewById(R.id.VSRI_use_value);
					TextView CHANGES_TEXT = (TextView) ITEM_VIEW.findViewById(R.id.VSRI_changes_text);
					TextView CHANGES_VALUE = (TextView) ITEM_VIEW.findViewById(R.id.VSRI_changes_value);
					ProgressBar PROGRESSBAR = (ProgressBar) ITEM_VIEW.findViewById(R.id.VSRI_progressbar);
					
					
					String title = mdi.getTitle();
					if (title == null) title = mdi.getPath();
					// A capacity or free-space value of -1 counts as 0. The secondary bar level is
					// the current used share, and the primary level is the share that remains
					// after the found bytes are removed. With p_max 1000, p_avail 400 and trash
					// 100, used is 600 and the primary level is computed from 500.
					long p_max = mdi.getMax();
					if (p_max == -1) p_max = 0;
					long p_avail = mdi.getAvailable();
					if (p_avail == -1) p_avail = 0;
					int percents = SCPlib.getPercentsValue(p_max, p_max - p_avail);
					int percents_changed = SCPlib.getPercentsValue(p_max, (p_max - p_avail) - trash_size);
					
					NAME.setText(title);
					if (mdi.getIcon() != null)
						ICON.setImageDrawable(mdi.getIcon());
					
					USE_VALUE.setText(SCPlib.getSizeString(p_max - p_avail));
					// Only when found bytes exist on the device is the change value shown and the
					// bar drawn at two levels. Otherwise the bar shows the current share alone.
					if (trash_size != 0) {
						CHANGES_TEXT.setText(mainActivity.getString(R.string.str073));
						CHANGES_VALUE.setVisibility(View.VISIBLE);
						CHANGES_VALUE.setText(SCPlib.getSizeString(trash_size));
						
						PROGRESSBAR.setMax(100);
						PROGRESSBAR.setProgress(percents_changed);
						PROGRESSBAR.setSecondaryProgress(percents);
					} else {
						CHANGES_TEXT.setText(mainActivity.getString(R.string.str074));
						CHANGES_VALUE.setVisibility(View.INVISIBLE);
						
						PROGRESSBAR.setMax(100);
						PROGRESSBAR.setProgress(percents);
						PROGRESSBAR.setSecondaryProgress(0);
					}
					// Rows are posted, so they are added after this method returns, while the
					// overlay below is hidden right away.
					handler.post(new Runnable() {
						public void run() {
							llSRMountedItemsConteiner.addView(ITEM_VIEW);
						}
					});
				}
			}
			vScanResultContentWait.setVisibility(View.INVISIBLE);
		}
	}
	
	
	/*
	 * View SCAN result view
	 */
	private void showViewScanResultView() {
		// The breakdown keeps the date part of the strip visible. Its refresh runs regardless of
		// the activity's view mode.
		VIEWMODE = VIEWMODE_SCANRESULTVIEW;
		
		if (mainActivity.getViewMode() == 1) {
			handler.post(new Runnable() {
				public void run() {
					layoutConteiner.removeAllViews();
					layoutConteiner.addView(viewScanResultView);
					vMiniInfoScanStart.setVisibility(View.VISIBLE);
					vMiniInfoScanSearch.setVisibility(View.INVISIBLE);
				}
			});
		}
		
		(new RefreshScanResultViewTask()).execute();
	}
	
	
	/**
	 * Builds the per-category breakdown. doInBackground reloads null lists and, for each non-empty
	 * category, sums it, inflates and fills its row, and attaches a button that opens the matching
	 * detail activity. onPostExecute adds the built rows in a fixed order.
	 */
	private class RefreshScanResultViewTask extends AsyncTask<Void, Void, Integer> {
		
		/**
		 * True from onPreExecute until onPostExecute.
		 */
		public boolean ALIVE;
		
		/**
		 * Row, sums and icon for each category. A row stays null when its category is empty, and
		 * onPostExecute then skips it.
		 */
		private View FILES_BY_EXTENSIONS_VIEW;
		private long FILES_BY_EXTENSION_SIZE;
		private Drawable ICON_FILES_BY_EXTENSIONS;
		
		private View FILES_BY_NAMES_VIEW;
		private long FILES_BY_NAMES_SIZE;
		private Drawable ICON_FILES_BY_NAMES;
		
		private View FOLDERS_BY_NAMES_VIEW;
		private long FOLDERS_BY_NAMES_SIZE;
		private int FOLDERS_BY_NAMES_FILES;
		private int FOLDERS_BY_NAMES_FOLDERS;
		private Drawable ICON_FOLDERS_BY_NAMES;
		
		private View EMPTY_FILES_VIEW;
		private long EMPTY_FILES_SIZE;
		private Drawable ICON_EMPTY_FILES;
		
		private View EMPTY_FOLDERS_VIEW;
		private long EMPTY_FOLDERS_SIZE;
		private Drawable ICON_EMPTY_FOLDERS;
		
		private View LOSTDIR_VIEW;
		private long LOSTDIR_SIZE;
		private int LOSTDIR_FILES;
		private int LOSTDIR_FOLDERS;
		private Drawable ICON_LOSTDIR;
		
		private View DUBLICATES_VIEW;
		private long DUBLICATES_SIZE;
		private Drawable ICON_DUBLICATES;
		
		private View APPCACHE_VIEW;
		private long APPCACHE_INNER_SIZE;
		private long APPCACHE_EXTERNAL_SIZE;
		private Drawable ICON_APPCACHE;
		
		private View INCLUDES_VIEW;
		private int INCLUDES_FILES;
		private int INCLUDES_FOLDERS;
		private long INCLUDES_SIZE;
		private Drawable ICON_INCLUDES;
		
		/**
		 * Extension icon map from SCPlib, used to compose the preview bitmaps.
		 */
		private Map<String, Bitmap> extensions;
		
		@Override
		protected void onPreExecute() {
			// Resets every row and sum and clears the container, because the rows are rebuilt from
			// scratch on every run.
			ALIVE = true;
			vScanResultViewContentWait.setVisibility(View.VISIBLE);
			llScanResultViewConteiner.removeAllViews();
			
			FILES_BY_EXTENSIONS_VIEW = null;
			FILES_BY_EXTENSION_SIZE = 0;
			
			FILES_BY_NAMES_VIEW = null;
			FILES_BY_NAMES_SIZE = 0;
			
			FOLDERS_BY_NAMES_VIEW = null;
			FOLDERS_BY_NAMES_SIZE = 0;
			FOLDERS_BY_NAMES_FILES = 0;
			FOLDERS_BY_NAMES_FOLDERS = 0;
			
			EMPTY_FILES_VIEW = null;
			EMPTY_FILES_SIZE = 0;
			
			EMPTY_FOLDERS_VIEW = null;
			EMPTY_FOLDERS_SIZE = 0;
			
			LOSTDIR_VIEW = null;
			LOSTDIR_SIZE = 0;
			LOSTDIR_FILES = 0;
			LOSTDIR_FOLDERS = 0;
			
			DUBLICATES_VIEW = null;
			DUBLICATES_SIZE = 0;
			
			APPCACHE_VIEW = null;
			APPCACHE_INNER_SIZE = 0;
			APPCACHE_EXTERNAL_SIZE = 0;
			
			INCLUDES_VIEW = null;
			INCLUDES_SIZE = 0;
			INCLUDES_FILES = 0;
			INCLUDES_FOLDERS = 0;
		}
		
		@Override
		protected Integer doInBackground(Void... params) {
			// Same rule as the result task: a null list, such as one cleared by a breakdown
			// button, is read again from its table.
			boolean refresh_files_by_extension = false;
			if (files_by_extension == null) {
				refresh_files_by_extension = true;
			}
			
			boolean refresh_files_by_names = false;
			if (files_by_names == null) {
				refresh_files_by_names = true;
			}
			
			boolean refresh_folders_by_names = false;
			if (folders_by_names == null) {
				refresh_folders_by_names = true;
			}
			
			boolean refresh_empty_files = false;
			if (empty_files == null) {
				refresh_empty_files = true;
			}
			
			boolean refresh_empty_folders = false;
			if (empty_folders == null) {
				refresh_empty_folders = true;
			}
			
			boolean refresh_dublicates = false;
			if (dublicates == null) {
				refresh_dublicates = true;
			}
			
			boolean refresh_lostdir = false;
			if (lostdir == null) {
				refresh_lostdir = true;
			}
			
			boolean refresh_app_cache = false;
			if (app_cache == null) {
				refresh_app_cache = true;
			}
			
			boolean refresh_includes = false;
			if (includes == null) {
				refresh_includes = true;
			}
			
			DBUtil db_util = new DBUtil(mainActivity.getApplicationContext());
			if (refresh_files_by_extension)
				files_by_extension = db_util.getItems(false, "FILES_BY_EXTENSIONS", "NAME");
			if (refresh_files_by_names)
				files_by_names = db_util.getItems(false, "FILES_BY_NAMES", "NAME");
			if (refresh_folders_by_names)
				folders_by_names = db_util.getFolderByNameItems(false, "NAME", "FOLDERS_BY_NAMES", "FOLDERS_BY_NAMES_CONTENT");
			if (refresh_empty_files)
				empty_files = db_util.getItems(false, "EMPTY_FILES", "NAME");
			if (refresh_empty_folders)
				empty_folders = db_util.getItems(false, "EMPTY_FOLDERS", "NAME");
			if (refresh_dublicates)
				dublicates = db_util.getDublicatesItems(false, "NAME");
			if (refresh_lostdir)
				lostdir = db_util.getFolderByNameItems(false, "NAME", "LOSTDIR", "LOSTDIR_CONTENT");
			if (refresh_app_cache)
				app_cache = db_util.getAppCacheItems(false, "NAME", "APP_CACHE", "APPCACHE_CONTENT");
			if (refresh_includes)
				includes = db_util.getUserIncludesItems(false, "TYPE", 
						"INCLUDES", 
						"INCLUDES_CONTENT");
			db_util.close();
			
			// Loaded once here and shared by every preview below.
			extensions = SCPlib.getExtensionsIcons(mainActivity.getApplicationContext());
			
			
			
			//Files by extension
			if (files_by_extension.size() > 0) {
				
				// Sums the sizes shown in this category's row.
				for (int i = 0; i < files_by_extension.size(); i++) {
					FILES_BY_EXTENSION_SIZE += files_by_extension.get(i).getSize();
				}
				
				FILES_BY_EXTENSIONS_VIEW = inflater.inflate(R.layout.view_scanresultview_viewsimpleitems, null);
				ImageView ICON = (ImageView) FILES_BY_EXTENSIONS_VIEW.findViewById(R.id.VSRVVSI_icon);
				TextView TITLE = (TextView) FILES_BY_EXTENSIONS_VIEW.findViewById(R.id.VSRVVSI_title);
				TextView SUBTITLE = (TextView) FILES_BY_EXTENSIONS_VIEW.findViewById(R.id.VSRVVSI_subtitle);
				TextView FILES_COUNT = (TextView) FILES_BY_EXTENSIONS_VIEW.findViewById(R.id.VSRVVSI_files_count);
				TextView FILES_TEXT = (TextView) FILES_BY_EXTENSIONS_VIEW.findViewById(R.id.VSRVVSI_files_text);
				TextView SIZE_COUNT = (TextView) FILES_BY_EXTENSIONS_VIEW.findViewById(R.id.VSRVVSI_size_count);
				TextView SIZE_TEXT = (TextView) FILES_BY_EXTENSIONS_VIEW.findViewById(R.id.VSRVVSI_size_text);
				View BTN = FILES_BY_EXTENSIONS_VIEW.findViewById(R.id.VSRVVSI_btn);
				
				// The preview bitmap is set on the row and, wrapped in a BitmapDrawable, kept as
				// ICON_FILES_BY_EXTENSIONS, so the detail screen shows the same image.
				Bitmap icn = SCPlib.getViewActivityFilesPreview(files_by_extension, mainActivity.getResources().getDrawable(R.drawable.icon_default_file), mainActivity.getResources().getDrawable(R.drawable.icon_default_folder), extensions);
				ICON.setImageBitmap(icn);
				ICON_FILES_BY_EXTENSIONS = new BitmapDrawable(icn);
				TITLE.setText(mainActivity.getString(R.string.str041));
				SUBTITLE.setText(mainActivity.getString(R.string.str079));
				// The count uses the three-way word choice: 1, 2 to 4, and the rest.
				FILES_COUNT.setText(Integer.toString(files_by_extension.size()));
				if (files_by_extension.size() == 0) {
					FILES_TEXT.setText(mainActivity.getString(R.string.str024));
				} else if (files_by_extension.size() == 1) {
					FILES_TEXT.setText(mainActivity.getString(R.string.str022));
				} else if (files_by_extension.size() < 5) {
					FILES_TEXT.setText(mainActivity.getString(R.string.str023));
				} else {
					FILES_TEXT.setText(mainActivity.getString(R.string.str024));
				}
				
				// Same split into number and unit, with "0 b" as the fallback when the text is
				// null.
				String size = SCPlib.getSizeString(FILES_BY_EXTENSION_SIZE);
				String[] size_array;
				if (size != null) {
					size_array = size.split(" ");
				} else {
					size = "0 b";
					size_array = size.split(" ");
				}
				SIZE_COUNT.setText(size_array[0]);
				SIZE_TEXT.setText(size_array[1]);
				
				// Passes the list, icon, titles, table name and sort column to the detail activity
				// through its static fields. It then nulls files_by_extension, so the next refresh
				// reads FILES_BY_EXTENSIONS from the database again instead of reusing this list.
				BTN.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ActivityViewSimpleItem.ICON = ICON_FILES_BY_EXTENSIONS;
						ActivityViewSimpleItem.items = files_by_extension;
						ActivityViewSimpleItem.TITLE = mainActivity.getString(R.string.str041);
						ActivityViewSimpleItem.SUBTITLE = mainActivity.getString(R.string.str079);
						ActivityViewSimpleItem.TABLE_NAME = "FILES_BY_EXTENSIONS";
						ActivityViewSimpleItem.COLUMN_SORT = "NAME";
						mainActivity.startActivity(new Intent(mainActivity.getApplicationContext(), ActivityViewSimpleItem.class));
						files_by_extension = null;
					}
				});
			}
			//Files by names
			if (files_by_names.size() > 0) {
				
				for (int i = 0; i < files_by_names.size(); i++) {
					FILES_BY_NAMES_SIZE += files_by_names.get(i).getSize();
				}
				
				FILES_BY_NAMES_VIEW = inflater.inflate(R.layout.view_scanresultview_viewsimpleitems, null);
				ImageView ICON = (ImageView) FILES_BY_NAMES_VIEW.findViewById(R.id.VSRVVSI_icon);
				TextView TITLE = (TextView) FILES_BY_NAMES_VIEW.findViewById(R.id.VSRVVSI_title);
				TextView SUBTITLE = (TextView) FILES_BY_NAMES_VIEW.findViewById(R.id.VSRVVSI_subtitle);
				TextView FILES_COUNT = (TextView) FILES_BY_NAMES_VIEW.findViewById(R.id.VSRVVSI_files_count);
				TextView FILES_TEXT = (TextView) FILES_BY_NAMES_VIEW.findViewById(R.id.VSRVVSI_files_text);
				TextView SIZE_COUNT = (TextView) FILES_BY_NAMES_VIEW.findViewById(R.id.VSRVVSI_size_count);
				TextView SIZE_TEXT = (TextView) FILES_BY_NAMES_VIEW.findViewById(R.id.VSRVVSI_size_text);
				View BTN = FILES_BY_NAMES_VIEW.findViewById(R.id.VSRVVSI_btn);
				
				// Builds the preview for this row the same way as for the extension row.
				Bitmap icn = SCPlib.getViewActivityFilesPreview(files_by_names, mainActivity.getResources().getDrawable(R.drawable.icon_default_file), mainActivity.getResources().getDrawable(R.drawable.icon_default_folder), extensions);
				ICON_FILES_BY_NAMES = new BitmapDrawable(icn);
				ICON.setImageBitmap(icn);
				TITLE.setText(mainActivity.getString(R.string.str042));
				SUBTITLE.setText(mainActivity.getString(R.string.str080));
				FILES_COUNT.setText(Integer.toString(files_by_names.size()));
				if (files_by_names.size() == 0) {
					FILES_TEXT.setText(mainActivity.getString(R.string.str024));
				} else if (files_by_names.size() == 1) {
					FILES_TEXT.setText(mainActivity.getString(R.string.str022));
				} else if (files_by_names.size() < 5) {
					FILES_TEXT.setText(mainActivity.getString(R.string.str023));
				} else {
					FILES_TEXT.setText(mainActivity.getString(R.string.str024));
				}
				
				String size = SCPlib.getSizeString(FILES_BY_NAMES_SIZE);
				String[] size_array;
				if (size != null) {
					size_array = size.split(" ");
				} else {
					size = "0 b";
					size_array = size.split(" ");
				}
				SIZE_COUNT.setText(size_array[0]);
				SIZE_TEXT.setText(size_array[1]);
				
				// Same static-field hand-over for FILES_BY_NAMES. The list is cleared afterwards
				// for the same reason.
				BTN.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ActivityViewSimpleItem.ICON = ICON_FILES_BY_NAMES;
						ActivityViewSimpleItem.items = files_by_names;
						ActivityViewSimpleItem.TITLE = mainActivity.getString(R.string.str042);
						ActivityViewSimpleItem.SUBTITLE = mainActivity.getString(R.string.str080);
						ActivityViewSimpleItem.TABLE_NAME = "FILES_BY_NAMES";
						ActivityViewSimpleItem.COLUMN_SORT = "NAME";
						mainActivity.startActivity(new Intent(mainActivity.getApplicationContext(), ActivityViewSimpleItem.class));
						files_by_names = null;
					}
				});
			}
			
			//Folders by names
			if (folders_by_names.size() > 0) {
				
				// For grouped folders the row counts groups, inner files and inner folders
				// separately, and only inner files add to the size.
				for (int i = 0; i < folders_by_names.size(); i++) {
					FolderByName fbn = folders_by_names.get(i);
					
					ArrayList<GarviVanItemInfo> files = fbn.getIncludesFiles();
					ArrayList<GarviVanItemInfo> folders = fbn.getIncludesFolders();
					
					FOLDERS_BY_NAMES_FILES += files.size();
					FOLDERS_BY_NAMES_FOLDERS += folders.size();
					
					for (int j = 0; j < files.size(); j++) {
						FOLDERS_BY_NAMES_SIZE += files.get(j).getSize();
					}
				}
				
				FOLDERS_BY_NAMES_VIEW = inflater.inflate(R.layout.view_scanresultview_viewgroupeditems, null);
				TextView TITLE = (TextView) FOLDERS_BY_NAMES_VIEW.findViewById(R.id.VSRVVGI_title);
				TextView SUBTITLE = (TextView) FOLDERS_BY_NAMES_VIEW.findViewById(R.id.VSRVVGI_subtitle);
				TextView GROUPS_COUNT = (TextView) FOLDERS_BY_NAMES_VIEW.findViewById(R.id.VSRVVGI_groups_count);
				TextView GROUPS_TEXT = (TextView) FOLDERS_BY_NAMES_VIEW.findViewById(R.id.VSRVVGI_groups_text);
				TextView FILES_COUNT = (TextView) FOLDERS_BY_NAMES_VIEW.findViewById(R.id.VSRVVGI_files_count);
				TextView FILES_TEXT = (TextView) FOLDERS_BY_NAMES_VIEW.findViewById(R.id.VSRVVGI_files_text);
				TextView FOLDERS_COUNT = (TextView) FOLDERS_BY_NAMES_VIEW.findViewById(R.id.VSRVVGI_folders_count);
				TextView FOLDERS_TEXT = (TextView) FOLDERS_BY_NAMES_VIEW.findViewById(R.id.VSRVVGI_folders_text);
				TextView SIZE_COUNT = (TextView) FOLDERS_BY_NAMES_VIEW.findViewById(R.id.VSRVVGI_size_count);
				TextView SIZE_TEXT = (TextView) FOLDERS_BY_NAMES_VIEW.findViewById(R.id.VSRVVGI_size_text);
				View BTN = FOLDERS_BY_NAMES_VIEW.findViewById(R.id.VSRVVGI_btn);
				
				// Grouped rows use a fixed icon. newDrawable gives the detail screen its own
				// drawable instance rather than one that shares state with the resource.
				ICON_FOLDERS_BY_NAMES = mainActivity.getResources().getDrawable(R.drawable.scanresultview_view_groupeditems_icon).getConstantState().newDrawable();
				TITLE.setText(mainActivity.getString(R.string.str040));
				SUBTITLE.setText(mainActivity.getString(R.string.str081));
				// The group count uses the folder word strings.
				GROUPS_COUNT.setText(Integer.toString(folders_by_names.size()));
				if (folders_by_names.size() == 0) {
					GROUPS_TEXT.setText(mainActivity.getString(R.string.str027));
				} else if (folders_by_names.size() == 1) {
					GROUPS_TEXT.setText(mainActivity.getString(R.string.str025));
				} else if (folders_by_names.size() < 5) {
					GROUPS_TEXT.setText(mainActivity.getString(R.string.str026));
				} else {
					GROUPS_TEXT.setText(mainActivity.getString(R.string.str027));
				}
				
				FILES_COUNT.setText(Integer.toString(FOLDERS_BY_NAMES_FILES));
				if (FOLDERS_BY_NAMES_FILES == 0) {
					FILES_TEXT.setText(mainActivity.getString(R.string.str024));
				} else if (FOLDERS_BY_NAMES_FILES == 1) {
					FILES_TEXT.setText(mainActivity.getString(R.string.str022));
				} else if (FOLDERS_BY_NAMES_FILES < 5) {
					FILES_TEXT.setText(mainActivity.getString(R.string.str023));
				} else {
					FILES_TEXT.setText(mainActivity.getString(R.string.str024));
				}
				
				FOLDERS_COUNT.setText(Integer.toString(FOLDERS_BY_NAMES_FOLDERS));
				if (FOLDERS_BY_NAMES_FOLDERS == 0) {
					FOLDERS_TEXT.setText(mainActivity.getString(R.string.str027));
				} else if (FOLDERS_BY_NAMES_FOLDERS == 1) {
					FOLDERS_TEXT.setText(mainActivity.getString(R.string.str025));
				} else if (FOLDERS_BY_NAMES_FOLDERS < 5) {
					FOLDERS_TEXT.setText(mainActivity.getString(R.string.str026));
				} else {
					FOLDERS_TEXT.setText(mainActivity.getString(R.string.str027));
				}
				
				String size = SCPlib.getSizeString(FOLDERS_BY_NAMES_SIZE);
				String[] size_array;
				if (size != null) {
					size_array = size.split(" ");
				} else {
					size = "0 b";
					size_array = size.split(" ");
				}
				SIZE_COUNT.setText(size_array[0]);
				SIZE_TEXT.setText(size_array[1]);

				// The grouped detail screen also receives the content table name alongside the
				// group table.
				BTN.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ActivityViewGroupedItem.ICON = ICON_FOLDERS_BY_NAMES;
						ActivityViewGroupedItem.items = folders_by_names;
						ActivityViewGroupedItem.TITLE = mainActivity.getString(R.string.str040);
						ActivityViewGroupedItem.SUBTITLE = mainActivity.getString(R.string.str081);
						ActivityViewGroupedItem.TABLE_NAME = "FOLDERS_BY_NAMES";
						ActivityViewGroupedItem.SUBTABLE_NAME = "FOLDERS_BY_NAMES_CONTENT";
						ActivityViewGroupedItem.COLUMN_SORT = "NAME";
						mainActivity.startActivity(new Intent(mainActivity.getApplicationContext(), ActivityViewGroupedItem.class));
						folders_by_names = null;
					}
				});
			}
			
			//Empty files
			if (empty_files.size() > 0) {
				
				// Empty file sizes are summed like any other list.
				for (int i = 0; i < empty_files.size(); i++) {
					EMPTY_FILES_SIZE += empty_files.get(i).getSize();
				}
				
				EMPTY_FILES_VIEW = inflater.inflate(R.layout.view_scanresultview_viewsimpleitems, null);
				ImageView ICON = (ImageView) EMPTY_FILES_VIEW.findViewById(R.id.VSRVVSI_icon);
				TextView TITLE = (TextView) EMPTY_FILES_VIEW.findViewById(R.id.VSRVVSI_title);
				TextView SUBTITLE = (TextView) EMPTY_FILES_VIEW.findViewById(R.id.VSRVVSI_subtitle);
				TextView FILES_COUNT = (TextView) EMPTY_FILES_VIEW.findViewById(R.id.VSRVVSI_files_count);
				TextView FILES_TEXT = (TextView) EMPTY_FILES_VIEW.findViewById(R.id.VSRVVSI_files_text);
				TextView SIZE_COUNT = (TextView) EMPTY_FILES_VIEW.findViewById(R.id.VSRVVSI_size_count);
				TextView SIZE_TEXT = (TextView) EMPTY_FILES_VIEW.findViewById(R.id.VSRVVSI_size_text);
				View BTN = EMPTY_FILES_VIEW.findViewById(R.id.VSRVVSI_btn);
				
				Bitmap icn = SCPlib.getViewActivityFilesPreview(empty_files, mainActivity.getResources().getDrawable(R.drawable.icon_default_file), mainActivity.getResources().getDrawable(R.drawable.icon_default_folder), extensions);
				ICON.setImageBitmap(icn);
				ICON_EMPTY_FILES = new BitmapDrawable(icn);
				TITLE.setText(mainActivity.getString(R.string.str043));
				SUBTITLE.setText(mainActivity.getString(R.string.str082));
				FILES_COUNT.setText(Integer.toString(empty_files.size()));
				if (empty_files.size() == 0) {
					FILES_TEXT.setText(mainActivity.getString(R.string.str024));
				} else if (empty_files.size() == 1) {
					FILES_TEXT.setText(mainActivity.getString(R.string.str022));
				} else if (empty_files.size() < 5) {
					FILES_TEXT.setText(mainActivity.getString(R.string.str023));
				} else {
					FILES_TEXT.setText(mainActivity.getString(R.string.str024));
				}
				
				String size = SCPlib.getSizeString(EMPTY_FILES_SIZE);
				String[] size_array;
				if (size != null) {
					size_array = size.split(" ");
				} else {
					size = "0 b";
					size_array = size.split(" ");
				}
				SIZE_COUNT.setText(size_array[0]);
				SIZE_TEXT.setText(size_array[1]);
				
				// Hands over EMPTY_FILES and clears empty_files, so the next refresh reloads it.
				BTN.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ActivityViewSimpleItem.ICON = ICON_EMPTY_FILES;
						ActivityViewSimpleItem.items = empty_files;
						ActivityViewSimpleItem.TITLE = mainActivity.getString(R.string.str043);
						ActivityViewSimpleItem.SUBTITLE = mainActivity.getString(R.string.str082);
						ActivityViewSimpleItem.TABLE_NAME = "EMPTY_FILES";
						ActivityViewSimpleItem.COLUMN_SORT = "NAME";
						mainActivity.startActivity(new Intent(mainActivity.getApplicationContext(), ActivityViewSimpleItem.class));
						empty_files = null;
					}
				});
			}
			
			//Empty folders
			if (empty_folders.size() > 0) {
				
				for (int i = 0; i < empty_folders.size(); i++) {
					EMPTY_FOLDERS_SIZE += empty_folders.get(i).getSize();
				}
				
				EMPTY_FOLDERS_VIEW = inflater.inflate(R.layout.view_scanresultview_viewsimpleitems, null);
				ImageView ICON = (ImageView) EMPTY_FOLDERS_VIEW.findViewById(R.id.VSRVVSI_icon);
				TextView TITLE = (TextView) EMPTY_FOLDERS_VIEW.findViewById(R.id.VSRVVSI_title);
				TextView SUBTITLE = (TextView) EMPTY_FOLDERS_VIEW.findViewById(R.id.VSRVVSI_subtitle);
				TextView FILES_COUNT = (TextView) EMPTY_FOLDERS_VIEW.findViewById(R.id.VSRVVSI_files_count);
				TextView FILES_TEXT = (TextView) EMPTY_FOLDERS_VIEW.findViewById(R.id.VSRVVSI_files_text);
				TextView SIZE_COUNT = (TextView) EMPTY_FOLDERS_VIEW.findViewById(R.id.VSRVVSI_size_count);
				TextView SIZE_TEXT = (TextView) EMPTY_FOLDERS_VIEW.findViewById(R.id.VSRVVSI_size_text);
				View BTN = EMPTY_FOLDERS_VIEW.findViewById(R.id.VSRVVSI_btn);
				
				Bitmap icn = SCPlib.getViewActivityFilesPreview(empty_folders, mainActivity.getResources().getDrawable(R.drawable.icon_default_file), mainActivity.getResources().getDrawable(R.drawable.icon_default_folder), extensions);
				ICON.setImageBitmap(icn);
				ICON_EMPTY_FOLDERS = new BitmapDrawable(icn);
				TITLE.setText(mainActivity.getString(R.string.str044));
				SUBTITLE.setText(mainActivity.getString(R.string.str083));
				FILES_COUNT.setText(Integer.toString(empty_folders.size()));
				// This row shows its count in the files slot but uses the folder word strings.
				if (empty_folders.size() == 0) {
					FILES_TEXT.setText(mainActivity.getString(R.string.str027));
				} else if (empty_folders.size() == 1) {
					FILES_TEXT.setText(mainActivity.getString(R.string.str025));
				} else if (empty_folders.size() < 5) {
					FILES_TEXT.setText(mainActivity.getString(R.string.str026));
				} else {
					FILES_TEXT.setText(mainActivity.getString(R.string.str027));
				}
				
				String size = SCPlib.getSizeString(EMPTY_FOLDERS_SIZE);
				String[] size_array;
				if (size != null) {
					size_array = size.split(" ");
				} else {
					size = "0 b";
					size_array = size.split(" ");
				}
				SIZE_COUNT.setText(size_array[0]);
				SIZE_TEXT.setText(size_array[1]);
				
				// Hands over EMPTY_FOLDERS and clears empty_folders, so the next refresh reloads
				// it.
				BTN.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ActivityViewSimpleItem.ICON = ICON_EMPTY_FOLDERS;
						ActivityViewSimpleItem.items = empty_folders;
						ActivityViewSimpleItem.TITLE = mainActivity.getString(R.string.str044);
						ActivityViewSimpleItem.SUBTITLE = mainActivity.getString(R.string.str083);
						ActivityViewSimpleItem.TABLE_NAME = "EMPTY_FOLDERS";
						ActivityViewSimpleItem.COLUMN_SORT = "NAME";
						mainActivity.startActivity(new Intent(mainActivity.getApplicationContext(), ActivityViewSimpleItem.class));
						empty_folders = null;
					}
				});
			}
			
			//LOST DIR
			if (lostdir.size() > 0) {
				
				// Lost-dir groups are counted the same way as grouped folders.
				for (int i = 0; i < lostdir.size(); i++) {
					FolderByName fbn = lostdir.get(i);
					
					ArrayList<GarviVanItemInfo> files = fbn.getIncludesFiles();
					ArrayList<GarviVanItemInfo> folders = fbn.getIncludesFolders();
					
					LOSTDIR_FILES += files.size();
					LOSTDIR_FOLDERS += folders.size();
					
					for (int j = 0; j < files.size(); j++) {
						LOSTDIR_SIZE += files.get(j).getSize();
					}
				}
				
				LOSTDIR_VIEW = inflater.inflate(R.layout.view_scanresultview_viewgroupeditems, null);
				TextView TITLE = (TextView) LOSTDIR_VIEW.findViewById(R.id.VSRVVGI_title);
				TextView SUBTITLE = (TextView) LOSTDIR_VIEW.findViewById(R.id.VSRVVGI_subtitle);
				TextView GROUPS_COUNT = (TextView) LOSTDIR_VIEW.findViewById(R.id.VSRVVGI_groups_count);
				TextView GROUPS_TEXT = (TextView) LOSTDIR_VIEW.findViewById(R.id.VSRVVGI_groups_text);
				TextView FILES_COUNT = (TextView) LOSTDIR_VIEW.findViewById(R.id.VSRVVGI_files_count);
				TextView FILES_TEXT = (TextView) LOSTDIR_VIEW.findViewById(R.id.VSRVVGI_files_text);
				TextView FOLDERS_COUNT = (TextView) LOSTDIR_VIEW.findViewById(R.id.VSRVVGI_folders_count);
				TextView FOLDERS_TEXT = (TextView) LOSTDIR_VIEW.findViewById(R.id.VSRVVGI_folders_text);
				TextView SIZE_COUNT = (TextView) LOSTDIR_VIEW.findViewById(R.id.VSRVVGI_size_count);
				TextView SIZE_TEXT = (TextView) LOSTDIR_VIEW.findViewById(R.id.VSRVVGI_size_text);
				View BTN = LOSTDIR_VIEW.findViewById(R.id.VSRVVGI_btn);
				
				ICON_LOSTDIR = mainActivity.getResources().getDrawable(R.drawable.scanresultview_view_groupeditems_icon).getConstantState().newDrawable();
				TITLE.setText(mainActivity.getString(R.string.str046));
				SUBTITLE.setText(mainActivity.getString(R.string.str084));
				GROUPS_COUNT.setText(Integer.toString(lostdir.size()));
				if (lostdir.size() == 0) {
					GROUPS_TEXT.setText(mainActivity.getString(R.string.str027));
				} else if (lostdir.size() == 1) {
					GROUPS_TEXT.setText(mainActivity.getString(R.string.str025));
				} else if (lostdir.size() < 5) {
					GROUPS_TEXT.setText(mainActivity.getString(R.string.str026));
				} else {
					GROUPS_TEXT.setText(mainActivity.getString(R.string.str027));
				}
				
				FILES_COUNT.setText(Integer.toString(LOSTDIR_FILES));
				if (LOSTDIR_FILES == 0) {
					FILES_TEXT.setText(mainActivity.getString(R.string.str024));
				} else if (LOSTDIR_FILES == 1) {
					FILES_TEXT.setText(mainActivity.getString(R.string.str022));
				} else if (LOSTDIR_FILES < 5) {
					FILES_TEXT.setText(mainActivity.getString(R.string.str023));
				} else {
					FILES_TEXT.setText(mainActivity.getString(R.string.str024));
				}
				
				FOLDERS_COUNT.setText(Integer.toString(LOSTDIR_FOLDERS));
				if (LOSTDIR_FOLDERS == 0) {
					FOLDERS_TEXT.setText(mainActivity.getString(R.string.str027));
				} else if (LOSTDIR_FOLDERS == 1) {
					FOLDERS_TEXT.setText(mainActivity.getString(R.string.str025));
				} else if (LOSTDIR_FOLDERS < 5) {
					FOLDERS_TEXT.setText(mainActivity.getString(R.string.str026));
				} else {
					FOLDERS_TEXT.setText(mainActivity.getString(R.string.str027));
				}
				
				String size = SCPlib.getSizeString(LOSTDIR_SIZE);
				String[] size_array;
				if (size != null) {
					size_array = size.split(" ");
				} else {
					size = "0 b";
					size_array = size.split(" ");
				}
				SIZE_COUNT.setText(size_array[0]);
				SIZE_TEXT.setText(size_array[1]);

				// Hands over the LOSTDIR and LOSTDIR_CONTENT table names and clears lostdir.
				BTN.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ActivityViewGroupedItem.ICON = ICON_LOSTDIR;
						ActivityViewGroupedItem.items = lostdir;
						ActivityViewGroupedItem.TITLE = mainActivity.getString(R.string.str046);
						ActivityViewGroupedItem.SUBTITLE = mainActivity.getString(R.string.str084);
						ActivityViewGroupedItem.TABLE_NAME = "LOSTDIR";
						ActivityViewGroupedItem.SUBTABLE_NAME = "LOSTDIR_CONTENT";
						ActivityViewGroupedItem.COLUMN_SORT = "NAME";
						mainActivity.startActivity(new Intent(mainActivity.getApplicationContext(), ActivityViewGroupedItem.class));
						lostdir = null;
					}
				});
			}
			
			//Dublicates
			if (dublicates.size() > 0) {
				
				// Sums the duplicate side of each pair and collects at most the first three
				// duplicates for the preview.
				ArrayList<GarviVanItemInfo> tmp_list = new ArrayList<GarviVanItemInfo>();
				for (int i = 0; i < dublicates.size(); i++) {
					DUBLICATES_SIZE += dublicates.get(i).getDublicate().getSize();
					if (i < 3) tmp_list.add(dublicates.get(i).getDublicate());
				}
				
				DUBLICATES_VIEW = inflater.inflate(R.layout.view_scanresultview_viewsimpleitems, null);
				ImageView ICON = (ImageView) DUBLICATES_VIEW.findViewById(R.id.VSRVVSI_icon);
				TextView TITLE = (TextView) DUBLICATES_VIEW.findViewById(R.id.VSRVVSI_title);
				TextView SUBTITLE = (TextView) DUBLICATES_VIEW.findViewById(R.id.VSRVVSI_subtitle);
				TextView FILES_COUNT = (TextView) DUBLICATES_VIEW.findViewById(R.id.VSRVVSI_files_count);
				TextView FILES_TEXT = (TextView) DUBLICATES_VIEW.findViewById(R.id.VSRVVSI_files_text);
				TextView SIZE_COUNT = (TextView) DUBLICATES_VIEW.findViewById(R.id.VSRVVSI_size_count);
				TextView SIZE_TEXT = (TextView) DUBLICATES_VIEW.findViewById(R.id.VSRVVSI_size_text);
				View BTN = DUBLICATES_VIEW.findViewById(R.id.VSRVVSI_btn);
				
				Bitmap icn = SCPlib.getViewActivityFilesPreview(tmp_list, mainActivity.getResources().getDrawable(R.drawable.icon_default_file), mainActivity.getResources().getDrawable(R.drawable.icon_default_folder), extensions);
				ICON.setImageBitmap(icn);
				ICON_DUBLICATES = new BitmapDrawable(icn);
				TITLE.setText(mainActivity.getString(R.string.str045));
				SUBTITLE.setText(mainActivity.getString(R.string.str085));
				FILES_COUNT.setText(Integer.toString(dublicates.size()));
				if (dublicates.size() == 0) {
					FILES_TEXT.setText(mainActivity.getString(R.string.str024));
				} else if (dublicates.size() == 1) {
					FILES_TEXT.setText(mainActivity.getString(R.string.str022));
				} else if (dublicates.size() < 5) {
					FILES_TEXT.setText(mainActivity.getString(R.string.str023));
				} else {
					FILES_TEXT.setText(mainActivity.getString(R.string.str024));
				}
				
				String size = SCPlib.getSizeString(DUBLICATES_SIZE);
				String[] size_array;
				if (size != null) {
					size_array = size.split(" ");
				} else {
					size = "0 b";
					size_array = size.split(" ");
				}
				SIZE_COUNT.setText(size_array[0]);
				SIZE_TEXT.setText(size_array[1]);
				
				// The duplicate detail screen receives no table name, only the sort column, before
				// dublicates is cleared.
				BTN.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ActivityViewDublicateItem.ICON = ICON_DUBLICATES;
						ActivityViewDublicateItem.items = dublicates;
						ActivityViewDublicateItem.TITLE = mainActivity.getString(R.string.str045);
						ActivityViewDublicateItem.SUBTITLE = mainActivity.getString(R.string.str085);
						ActivityViewDublicateItem.COLUMN_SORT = "NAME";
						mainActivity.startActivity(new Intent(mainActivity.getApplicationContext(), ActivityViewDublicateItem.class));
						dublicates = null;
					}
				});
			}
			
			//App cache
			if (app_cache.size() > 0) {
				
				// The app cache row shows the inner total in the files slots and the external
				// total in the folders slots, then their sum as the size.
				for (int i = 0; i < app_cache.size(); i++) {
					AppDataItem adi = app_cache.get(i);
					APPCACHE_INNER_SIZE += adi.getInnerCacheSize();
					APPCACHE_EXTERNAL_SIZE += adi.getExternalCacheSize();
				}
				
				APPCACHE_VIEW = inflater.inflate(R.layout.view_scanresultview_viewsimpleitemsmix, null);
				TextView TITLE = (TextView) APPCACHE_VIEW.findViewById(R.id.VSRVVSIM_title);
				TextView SUBTITLE = (TextView) APPCACHE_VIEW.findViewById(R.id.VSRVVSIM_subtitle);
				TextView FILES_COUNT = (TextView) APPCACHE_VIEW.findViewById(R.id.VSRVVSIM_files_count);
				TextView FILES_TEXT = (TextView) APPCACHE_VIEW.findViewById(R.id.VSRVVSIM_files_text);
				TextView FOLDERS_COUNT = (TextView) APPCACHE_VIEW.findViewById(R.id.VSRVVSIM_folders_count);
				TextView FOLDERS_TEXT = (TextView) APPCACHE_VIEW.findViewById(R.id.VSRVVSIM_folders_text);
				TextView SIZE_COUNT = (TextView) APPCACHE_VIEW.findViewById(R.id.VSRVVSIM_size_count);
				TextView SIZE_TEXT = (TextView) APPCACHE_VIEW.findViewById(R.id.VSRVVSIM_size_text);
				View BTN = APPCACHE_VIEW.findViewById(R.id.VSRVVSIM_btn);
				
				// A fixed icon, copied with newDrawable as for the grouped rows.
				ICON_APPCACHE = mainActivity.getResources().getDrawable(R.drawable.scanresultview_view_appcache_icon).getConstantState().newDrawable();
				TITLE.setText(mainActivity.getString(R.string.str063));
				SUBTITLE.setText(mainActivity.getString(R.string.str086));
				
				String in_size = SCPlib.getSizeString(APPCACHE_INNER_SIZE);
				String[] in_size_array;
				if (in_size != null) {
					in_size_array = in_size.split(" ");
				} else {
					in_size = "0 b";
					in_size_array = in_size.split(" ");
				}
				FILES_COUNT.setText(in_size_array[0]);
				FILES_TEXT.setText(in_size_array[1]);
				
				String ext_size = SCPlib.getSizeString(APPCACHE_EXTERNAL_SIZE);
				String[] ext_size_array;
				if (ext_size != null) {
					ext_size_array = ext_size.split(" ");
				} else {
					ext_size = "0 b";
					ext_size_array = ext_size.split(" ");
				}
				FOLDERS_COUNT.setText(ext_size_array[0]);
				FOLDERS_TEXT.setText(ext_size_array[1]);
				
				String size = SCPlib.getSizeString(APPCACHE_INNER_SIZE + APPCACHE_EXTERNAL_SIZE);
				String[] size_array;
				if (size != null) {
					size_array = size.split(" ");
				} else {
					size = "0 b";
					size_array = size.split(" ");
				}
				SIZE_COUNT.setText(size_array[0]);
				SIZE_TEXT.setText(size_array[1]);

				// Hands over the APP_CACHE tables and clears app_cache.
				BTN.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ActivityViewAppDataItem.ICON = ICON_APPCACHE;
						ActivityViewAppDataItem.items = app_cache;
						ActivityViewAppDataItem.TITLE = mainActivity.getString(R.string.str063);
						ActivityViewAppDataItem.SUBTITLE = mainActivity.getString(R.string.str086);
						ActivityViewAppDataItem.TABLE_NAME = "APP_CACHE";
						ActivityViewAppDataItem.SUBTABLE_NAME = "APPCACHE_CONTENT";
						ActivityViewAppDataItem.COLUMN_SORT = "NAME";
						mainActivity.startActivity(new Intent(mainActivity.getApplicationContext(), ActivityViewAppDataItem.class));
						app_cache = null;
					}
				});
			}
			
			//Includes
			if (includes.size() > 0) {
				
				// Here a folder include counts itself as a folder, plus its inner files and
				// folders. Its null inner lists are skipped.
				for (int i = 0; i < includes.size(); i++) {
					UserIncludeItem uii = includes.get(i);
					GarviVanItemInfo owner = uii.getItem();
					if (owner.isFile()) {
						INCLUDES_FILES++;
						INCLUDES_SIZE += owner.getSize();
					} else {
						INCLUDES_FOLDERS++;
						ArrayList<GarviVanItemInfo> files = uii.getIncludeFiles();
						ArrayList<GarviVanItemInfo> folders = uii.getIncludeFolders();
						if (files != null && files.size() > 0) {
							for (int j = 0; j < files.size(); j++) { 
								GarviVanItemInfo sii = files.get(j);
								INCLUDES_FILES++;
								INCLUDES_SIZE += sii.getSize();
							}
						}
						if (folders != null)
							INCLUDES_FOLDERS += folders.size();
					}
				}
				
				INCLUDES_VIEW = inflater.inflate(R.layout.view_scanresultview_viewsimpleitemsmix, null);
				ImageView ICON = (ImageView) INCLUDES_VIEW.findViewById(R.id.VSRVVSIM_icon);
				TextView TITLE = (TextView) INCLUDES_VIEW.findViewById(R.id.VSRVVSIM_title);
				TextView SUBTITLE = (TextView) INCLUDES_VIEW.findViewById(R.id.VSRVVSIM_subtitle);
				TextView FILES_COUNT = (TextView) INCLUDES_VIEW.findViewById(R.id.VSRVVSIM_files_count);
				TextView FILES_TEXT = (TextView) INCLUDES_VIEW.findViewById(R.id.VSRVVSIM_files_text);
				TextView FOLDERS_COUNT = (TextView) INCLUDES_VIEW.findViewById(R.id.VSRVVSIM_folders_count);
				TextView FOLDERS_TEXT = (TextView) INCLUDES_VIEW.findViewById(R.id.VSRVVSIM_folders_text);
				TextView SIZE_COUNT = (TextView) INCLUDES_VIEW.findViewById(R.id.VSRVVSIM_size_count);
				TextView SIZE_TEXT = (TextView) INCLUDES_VIEW.findViewById(R.id.VSRVVSIM_size_text);
				View BTN = INCLUDES_VIEW.findViewById(R.id.VSRVVSIM_btn);
				
				ArrayList<GarviVanItemInfo> for_preview = new ArrayList<GarviVanItemInfo>();
				
				// The preview uses at most the first three include owners.
				int max = includes.size();
				if (max > 3) max = 3;
				for (int i = 0; i < max; i++) {
					for_preview.add(includes.get(i).getItem());
				}
				
				Bitmap icn = SCPlib.getViewActivityFilesPreview(for_preview, mainActivity.getResources().getDrawable(R.drawable.icon_default_file), mainActivity.getResources().getDrawable(R.drawable.icon_default_folder), extensions);
				ICON.setImageBitmap(icn);
				ICON_INCLUDES = new BitmapDrawable(icn);
				TITLE.setText(mainActivity.getString(R.string.str047));
				SUBTITLE.setText(mainActivity.getString(R.string.str087));
				
				FILES_COUNT.setText(Integer.toString(INCLUDES_FILES));
				if (INCLUDES_FILES == 0) {
					FILES_TEXT.setText(mainActivity.getString(R.string.str024));
				} else if (INCLUDES_FILES == 1) {
					FILES_TEXT.setText(mainActivity.getString(R.string.str022));
				} else if (INCLUDES_FILES < 5) {
					FILES_TEXT.setText(mainActivity.getString(R.string.str023));
				} else {
					FILES_TEXT.setText(mainActivity.getString(R.string.str024));
				}
				
				FOLDERS_COUNT.setText(Integer.toString(INCLUDES_FOLDERS));
				if (INCLUDES_FOLDERS == 0) {
					FOLDERS_TEXT.setText(mainActivity.getString(R.string.str027));
				} else if (INCLUDES_FOLDERS == 1) {
					FOLDERS_TEXT.setText(mainActivity.getString(R.string.str025));
				} else if (INCLUDES_FOLDERS < 5) {
					FOLDERS_TEXT.setText(mainActivity.getString(R.string.str026));
				} else {
					FOLDERS_TEXT.setText(mainActivity.getString(R.string.str027));
				}
				
				String size = SCPlib.getSizeString(INCLUDES_SIZE);
				String[] size_array;
				if (size != null) {
					size_array = size.split(" ");
				} else {
					size = "0 b";
					size_array = size.split(" ");
				}
				SIZE_COUNT.setText(size_array[0]);
				SIZE_TEXT.setText(size_array[1]);

				// Hands over the INCLUDES tables with TYPE as the sort column and clears includes.
				BTN.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ActivityViewUserIncludesItems.ICON = ICON_INCLUDES;
						ActivityViewUserIncludesItems.items = includes;
						ActivityViewUserIncludesItems.TITLE = mainActivity.getString(R.string.str047);
						ActivityViewUserIncludesItems.SUBTITLE = mainActivity.getString(R.string.str087);
						ActivityViewUserIncludesItems.TABLE_NAME = "INCLUDES";
						ActivityViewUserIncludesItems.SUBTABLE_NAME = "INCLUDES_CONTENT";
						ActivityViewUserIncludesItems.COLUMN_SORT = "TYPE";
						mainActivity.startActivity(new Intent(mainActivity.getApplicationContext(), ActivityViewUserIncludesItems.class));
						includes = null;
					}
				});
			}
			return 0;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			ALIVE = false;
			
			// A row is added only when it was built and its list is not empty, in the fixed
			// category order listed here.
			if (files_by_extension.size() > 0 && FILES_BY_EXTENSIONS_VIEW != null) llScanResultViewConteiner.addView(FILES_BY_EXTENSIONS_VIEW);
			if (files_by_names.size() > 0 && FILES_BY_NAMES_VIEW != null) llScanResultViewConteiner.addView(FILES_BY_NAMES_VIEW);
			if (folders_by_names.size() > 0 && FOLDERS_BY_NAMES_VIEW != null) llScanResultViewConteiner.addView(FOLDERS_BY_NAMES_VIEW);
			if (empty_files.size() > 0 && EMPTY_FILES_VIEW != null) llScanResultViewConteiner.addView(EMPTY_FILES_VIEW);
			if (empty_folders.size() > 0 && EMPTY_FOLDERS_VIEW != null) llScanResultViewConteiner.addView(EMPTY_FOLDERS_VIEW);
			if (lostdir.size() > 0 && LOSTDIR_VIEW != null) llScanResultViewConteiner.addView(LOSTDIR_VIEW);
			if (dublicates.size() > 0 && DUBLICATES_VIEW != null) llScanResultViewConteiner.addView(DUBLICATES_VIEW);
			if (app_cache.size() > 0 && APPCACHE_VIEW != null) llScanResultViewConteiner.addView(APPCACHE_VIEW);
			if (includes.size() > 0 && INCLUDES_VIEW != null) llScanResultViewConteiner.addView(INCLUDES_VIEW);
			
			// The wait overlay is hidden once the rows are attached.
			vScanResultViewContentWait.setVisibility(View.INVISIBLE);
		}
	}
	
	
	
	
	
	
	
	/*
	 * View CREATE BACKUP
	 */
	private void showViewCreateBackup() {
		// Backup shows the progress part of the strip.
		VIEWMODE = VIEWMODE_CREATEBACKUP;
		if (mainActivity.getViewMode() == 1) {
			handler.post(new Runnable() {
				public void run() {
					layoutConteiner.removeAllViews();
					layoutConteiner.addView(viewCreateBackup);
					vMiniInfoScanStart.setVisibility(View.INVISIBLE);
					vMiniInfoScanSearch.setVisibility(View.VISIBLE);
				}
			});
		}
	}
	
	/*
	 * SETTER's
	 */
	public void setCreateBackupCurrentAction(final String text) {
		// Backup setters mirror the action text and the progress into the strip. The counts, time,
		// item and percent text stay in the backup view.
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				tvCBInfoCurrentAction.setText(text);
				tvMiniInfoScanSearchProgressbarText.setText(text);
			}
		});
	}
	
	/**
	 * Sets max before progress to avoid clamping, and mirrors both into the strip bar.
	 */
	public void setCreateBackupProgress(final int max, final int progress) {
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				pbCBInfoProgressbar.setMax(max);
				pbCBInfoProgressbar.setProgress(progress);
				
				pbMiniInfoScanSearchProgressbar.setMax(max);
				pbMiniInfoScanSearchProgressbar.setProgress(progress);
			}
		});
	}
	
	/**
	 * Percent text appears only in the backup view.
	 */
	public void setCreateBackupProgressbarText(final String text) {
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				tvCBInfoProgressbarText.setText(text);
			}
		});
	}
	
	/**
	 * Current item appears only in the backup view.
	 */
	public void setCreateBackupCurrentItem(final String text) {
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				tvCBInfoCurrentItem.setText(text);
			}
		});
	}
	
	/**
	 * Current count appears only in the backup view.
	 */
	public void setCreateBackupCountCurrent(final String text) {
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				tvCBInfoCountCurrent.setText(text);
			}
		});
	}
	
	/**
	 * Total count appears only in the backup view.
	 */
	public void setCreateBackupCountTotal(final String text) {
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				tvCBInfoCountTotal.setText(text);
			}
		});
	}
	
	/**
	 * Elapsed time appears only in the backup view.
	 */
	public void setCreateBackupTime(final String text) {
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				tvCBInfoTime.setText(text);
			}
		});
	}
	
	/**
	 * Stores the lists the backup returned, then moves straight on to delete without a second
	 * confirmation. It passes this manager and those lists to the service, and animates the title
	 * only when a service exists.
	 */
	public void onFinishedCreateBackup(
			ArrayList<GarviVanItemInfo> _files_by_extension,
			ArrayList<GarviVanItemInfo> _files_by_names,
			ArrayList<FolderByName> _folders_by_names,
			ArrayList<GarviVanItemInfo> _empty_files,
			ArrayList<GarviVanItemInfo> _empty_folders,
			ArrayList<Dublicate> _dublicates,
			ArrayList<FolderByName> _lostdir,
			ArrayList<AppDataItem> _app_cache,
			ArrayList<UserIncludeItem> _includes
			) {
		
		files_by_extension = _files_by_extension;
		files_by_names = _files_by_names;
		folders_by_names = _folders_by_names;
		empty_files = _empty_files;
		empty_folders = _empty_folders;
		dublicates = _dublicates;
		lostdir = _lostdir;
		app_cache = _app_cache;
		includes = _includes;
		
		mainActivity.setTitleIconAnimated(false);
        showViewDelete();
        ServiceMain mainService = mainActivity.getMainService();
		if (mainService != null) {
			mainService.startCleanerDelete(				        			
					CleanerManager.this,
    				files_by_extension, 
	    			files_by_names, 
	    			folders_by_names, 
	    			empty_files, 
	    			empty_folders, 
	    			dublicates, 
	    			lostdir, 
	    			app_cache, 
	    			includes);
			
			mainActivity.setTitleIconAnimated(true);
		}
		// Posted, so the icon loop moves from the backup image to the delete image, and the strip
		// label changes, on the handler's thread.
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				ivCBInfoIconData.clearAnimation();
				ivDInfoIconData.startAnimation(animDInfoIconData);
				
				tvMiniInfoScanSearchProgressbarText.setText(mainActivity.getString(R.string.str134));
			}
		});
	}

	
	
	/*
	 * View DELETE
	 */
	private void showViewDelete() {
		// Delete shows the progress part of the strip.
		VIEWMODE = VIEWMODE_DELETE;
		if (mainActivity.getViewMode() == 1) {
			handler.post(new Runnable() {
				public void run() {
					layoutConteiner.removeAllViews();
					layoutConteiner.addView(viewDelete);
					vMiniInfoScanStart.setVisibility(View.INVISIBLE);
					vMiniInfoScanSearch.setVisibility(View.VISIBLE);
				}
			});
		}
	}
	
	
	
	
	/*
	 * SETTER's
	 */
	
	public void setDeleteCurrentAction(final String text) {
		// Delete setters mirror the action text and the progress into the strip, as the backup
		// setters do.
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				tvDInfoCurrentAction.setText(text);
				tvMiniInfoScanSearchProgressbarText.setText(text);
			}
		});
	}
	
	/**
	 * Sets max before progress and mirrors both into the strip bar.
	 */
	public void setDeleteProgress(final int max, final int progress) {
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				pbDInfoProgressbar.setMax(max);
				pbDInfoProgressbar.setProgress(progress);
				
				pbMiniInfoScanSearchProgressbar.setMax(max);
				pbMiniInfoScanSearchProgressbar.setProgress(progress);
			}
		});
	}
	
	/**
	 * Percent text appears only in the delete view.
	 */
	public void setDeleteProgressbarText(final String text) {
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				tvDInfoProgressbarText.setText(text);
			}
		});
	}
	
	/**
	 * Current item appears only in the delete view.
	 */
	public void setDeleteCurrentItem(final String text) {
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				tvDInfoCurrentItem.setText(text);
			}
		});
	}
	
	/**
	 * Current count appears only in the delete view.
	 */
	public void setDeleteCountCurrent(final String text) {
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				tvDInfoCountCurrent.setText(text);
			}
		});
	}
	
	/**
	 * Total count appears only in the delete view.
	 */
	public void setDeleteCountTotal(final String text) {
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				tvDInfoCountTotal.setText(text);
			}
		});
	}
	
	/**
	 * Elapsed time appears only in the delete view.
	 */
	public void setDeleteTime(final String text) {
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				tvDInfoTime.setText(text);
			}
		});
	}
	
	/**
	 * Stores the lists the delete phase returned, including bad_items. It stops the title
	 * animation, refreshes the strip date and shows the delete result.
	 */
	public void onFinishedDelete(
			ArrayList<GarviVanItemInfo> _files_by_extension,
			ArrayList<GarviVanItemInfo> _files_by_names,
			ArrayList<FolderByName> _folders_by_names,
			ArrayList<GarviVanItemInfo> _empty_files,
			ArrayList<GarviVanItemInfo> _empty_folders,
			ArrayList<Dublicate> _dublicates,
			ArrayList<FolderByName> _lostdir,
			ArrayList<AppDataItem> _app_cache,
			ArrayList<UserIncludeItem> _includes,
			ArrayList<GarviVanItemInfo> _bad_items) {
		
		files_by_extension = _files_by_extension;
		files_by_names = _files_by_names;
		folders_by_names = _folders_by_names;
		empty_files = _empty_files;
		empty_folders = _empty_folders;
		dublicates = _dublicates;
		lostdir = _lostdir;
		app_cache = _app_cache;
		includes = _includes;
		bad_items = _bad_items;
		
		mainActivity.setTitleIconAnimated(false);
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				ivDInfoIconData.clearAnimation();
				
				// Here the date is formatted for any value other than -1, including 0, unlike the
				// positive-only test in updateMiniInfoLstCleanDate.
				long LASTCLEAN_DATE = -1;
				String LAST_DELETE_DATE = SCPlib.Settings.readSettingsValue(SETTINGS_FILE, "LAST_DELETE_DATE");
				if (LAST_DELETE_DATE != null && LAST_DELETE_DATE.length() > 0) {
					try {
						LASTCLEAN_DATE = Long.valueOf(LAST_DELETE_DATE);
					} catch (Exception e) { LASTCLEAN_DATE = -1; }
				}
				if (LASTCLEAN_DATE != -1) {
					SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy  HH:mm");
					tvMiniInfoScanStartDate.setText(sdf.format(new Date(LASTCLEAN_DATE)));
				} else {
					tvMiniInfoScanStartDate.setText("--.--.----  --:--");
				}
			}
		});
		// Called after the post above is queued, so the result view's own posted swap runs after
		// the date update.
		showViewDeleteResult();
	}
	
	/*
	 * View DELETE RESULT
	 */
	private void showViewDeleteResult() {
		// The delete result shows the date part of the strip. Its refresh runs whatever the
		// activity's view mode.
		VIEWMODE = VIEWMODE_DELETERESULT;
		if (mainActivity.getViewMode() == 1) {
			handler.post(new Runnable() {
				public void run() {
					layoutConteiner.removeAllViews();
					layoutConteiner.addView(viewDeleteResult);
					vMiniInfoScanStart.setVisibility(View.VISIBLE);
					vMiniInfoScanSearch.setVisibility(View.INVISIBLE);
				}
			});
		}
		
		(new RefreshDeleteResultInfo()).execute();
	}
	
	
	/*
	 * Async Task
	 */
	protected class RefreshDeleteResultInfo extends AsyncTask<Void, Void, Integer> {
		/**
		 * Counts bad_items as files, with their summed size, and as folders. When bad_items is
		 * null, all three stay at 0.
		 */
		private long SIZE;
		private int FILES_COUNT;
		private int FOLDERS_COUNT;
		
		@Override
		protected Integer doInBackground(Void... params) {
			if (bad_items != null) {
				for (int i = 0; i < bad_items.size(); i++) {
					GarviVanItemInfo sii = bad_items.get(i);
					// Only files add size; each folder adds one to the folder count.
					if (sii.isFile()) {
						SIZE += sii.getSize();
						FILES_COUNT++;
					} else {
						FOLDERS_COUNT++;
					}
				}
			}
			return 0;
		}

		@Override
		protected void onPreExecute() {
			// Reset here because onPreExecute runs before doInBackground adds to these fields.
			SIZE = 0;
			FILES_COUNT = 0;
			FOLDERS_COUNT = 0;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			// Shows the bad-items block and its texts only when the list is non-empty. Otherwise
			// it hides the block and the button and uses the other summary string.
			if (bad_items != null && bad_items.size() != 0) {
				
				vDRBadInfoBackground.setVisibility(View.VISIBLE);
				btnDRBadInfoView.setVisibility(View.VISIBLE);
				tvDRInfoText.setText(mainActivity.getString(R.string.str136));
				tvDRBadInfoText.setText(mainActivity.getString(R.string.str137));
				
				String size_text = SCPlib.getSizeString(SIZE);
				// A null or empty size text falls back to "0 b" before the split reads two parts.
				if (size_text == null || size_text.length() == 0) size_text = "0 b";
				String[] size_text_array = size_text.split(" ");
				tvDRBadInfoSizeDigital.setText(size_text_array[0]);
				tvDRBadInfoSizeWord.setText(size_text_array[1]);
				
				tvDRBadInfoFilesValue.setText(Integer.toString(FILES_COUNT));
				// Same three-way word choice as the other file counts.
				if (FILES_COUNT == 0) {
					tvDRBadInfoFilesText.setText(mainActivity.getString(R.string.str024));
				} else if (FILES_COUNT == 1) {
					tvDRBadInfoFilesText.setText(mainActivity.getString(R.string.str022));
				} else if (FILES_COUNT < 5) {
					tvDRBadInfoFilesText.setText(mainActivity.getString(R.string.str023));
				} else {
					tvDRBadInfoFilesText.setText(mainActivity.getString(R.string.str024));
				}
				
				tvDRBadInfoFoldersValue.setText(Integer.toString(FOLDERS_COUNT));
				// Same three-way word choice for folders.
				if (FOLDERS_COUNT == 0) {
					tvDRBadInfoFoldersText.setText(mainActivity.getString(R.string.str027));
				} else if (FOLDERS_COUNT == 1) {
					tvDRBadInfoFoldersText.setText(mainActivity.getString(R.string.str025));
				} else if (FOLDERS_COUNT < 5) {
					tvDRBadInfoFoldersText.setText(mainActivity.getString(R.string.str026));
				} else {
					tvDRBadInfoFoldersText.setText(mainActivity.getString(R.string.str027));
				}
			} else {
				vDRBadInfoBackground.setVisibility(View.INVISIBLE);
				btnDRBadInfoView.setVisibility(View.INVISIBLE);
				tvDRInfoText.setText(mainActivity.getString(R.string.str135));
			}
		}
		
	}
	
}
