/*
 * Builds and drives a two-page screen that lists the biggest and oldest files recorded by a scan,
 * read from the database through SCWDBUtilTOP. The constructor posts init to the activity handler.
 * Init inflates the pager, both grids, a tools bar and a selection bar, then registers with the
 * main service, which pushes progress through the setSearch methods and onFinishedSearch.
 * RefreshTopsList loads both lists off the UI thread and installs fresh adapters; each refresh and
 * each idle scroll then starts per-row threads that fill in missing icons and write them back.
 * Taps toggle items in the SelectionManager or open a popup, and confirmed actions run through
 * OperationExecutor, which ends by reloading both lists.
 */
package ru.garvivan.pro.lib;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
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
import ru.garvivan.pro.scwatcher.SCWDBUtilTOP;

public class TopManager {

	/**
	 * These page indexes match the order the views are added to pages in init. They are also
	 * stored on each item through setData, so OperationExecutor can tell which table an item
	 * belongs to.
	 */
	public static final int PAGEINDEX_TOPBIGGESTFILES = 0;
	public static final int PAGEINDEX_TOPOLDESTFILES = 1;

	/**
	 * Built in init from the app data directory plus "settings", and null until init runs.
	 * updateDateInfo reads the last scan timestamp from this file.
	 */
	private String SETTINGS_FILE;

	/**
	 * Besides this value, the code only ever assigns -1. Init sets this mode when the service's
	 * getTopsMode returns 1, and setViewMode can also set it.
	 */
	public static final int VIEWMODE_SEARCH = 1;

	private ActivityMain mainActivity;
	private Handler handler;

	private View viewTops;
	private ViewPager viewPager;
	private TopsPagerAdapter pagerAdapter;
	private ToolsBar tb;
	private SelectionManager sm;
	/**
	 * When true, taps toggle selection and both adapters draw checkboxes. Only changeSelectionMode
	 * flips it.
	 */
	private boolean SELECTION_MODE;
	private int VIEWMODE;
	/**
	 * Holds the two page views in pager order; TopsPagerAdapter serves them by position.
	 */
	private ArrayList<View> pages;

	private LinearLayout layoutConteiner;
	private View viewTopBiggest;
	private View viewTopOldest;

	private LayoutInflater inflater;

	private GridView gvTPList;
	private GridView gvTOList;

	/**
	 * Both adapters stay null until the first RefreshTopsList finishes. show checks the biggest
	 * one for null to decide whether to start the first load. The scroll, tap and selection
	 * handlers dereference the adapters without a check, so they rely on a load having completed.
	 */
	private TopBiggestDataViewAdapter topBiggestDataViewAdapter;
	private TopOldestDataViewAdapter topOldestDataViewAdapter;

	private View vLastScanInfo;
	private View vSearchInfo;
	private TextView tvLastScanDate;
	private TextView tvSearchInfoAction;
	private TextView tvSearchInfoTime;
	private TextView tvSearchInfoProgressbarText;
	private ProgressBar pbSearchInfoProgressbar;
	private View btnStartScan;
	private View vWaitView;
	private TextView tvTBContentMessage;
	private TextView tvTOContentMessage;
	private View vMiniInfoLastScan;
	private View vMiniInfoSearch;
	private TextView tvMiniInfoLastScanDate;
	private TextView tvMiniInfoSearchProgressbarText;
	private ProgressBar pbMiniInfoSearchProgressbar;

	/**
	 * Init is posted to the activity handler, so every view field is still null when the
	 * constructor returns. Later work posted to the same handler runs after init, because a
	 * handler runs posted runnables in order.
	 */
	public TopManager(ActivityMain _main) {
		this.mainActivity = _main;
		this.handler = mainActivity.getHandler();
		handler.post(new Runnable() {
			@Override
			public void run() {
				init();
			}
		});
	}

	/**
	 * The toolbar and selection manager attach to viewTops, so viewTops must be inflated before
	 * initToolsBar and initSelectionManager are called. The last part of this method reads the
	 * service mode and decides whether the progress panel or the last-scan panel is visible.
	 */
	private void init() {
		inflater = (LayoutInflater) mainActivity.getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		layoutConteiner = (LinearLayout) mainActivity.findViewById(R.id.AM_container);
		vMiniInfoLastScan = mainActivity.findViewById(R.id.AM_btn_top_mi_lastsearch);
		tvMiniInfoLastScanDate = (TextView) mainActivity.findViewById(R.id.AM_btn_top_mi_lastsearch_date);
		vMiniInfoSearch = mainActivity.findViewById(R.id.AM_btn_top_mi_search);
		pbMiniInfoSearchProgressbar = (ProgressBar) mainActivity.findViewById(R.id.AM_btn_top_mi_search_progressbar);
		tvMiniInfoSearchProgressbarText = (TextView) mainActivity
				.findViewById(R.id.AM_btn_top_mi_search_progressbar_text);

		viewTops = (ViewGroup) inflater.inflate(R.layout.view_tops, null);
		viewPager = (ViewPager) viewTops.findViewById(R.id.VT_viewpager);
		btnStartScan = viewTops.findViewById(R.id.VT_options_btn_startscan);
		vLastScanInfo = viewTops.findViewById(R.id.VT_options_lastscaninfo);
		tvLastScanDate = (TextView) viewTops.findViewById(R.id.VT_options_lastscaninfo_date);
		vSearchInfo = viewTops.findViewById(R.id.VT_options_search);
		tvSearchInfoAction = (TextView) viewTops.findViewById(R.id.VT_options_search_currentaction);
		tvSearchInfoProgressbarText = (TextView) viewTops.findViewById(R.id.VT_options_search_progressbar_text);
		tvSearchInfoTime = (TextView) viewTops.findViewById(R.id.VT_options_search_time_value);
		pbSearchInfoProgressbar = (ProgressBar) viewTops.findViewById(R.id.VT_options_search_progressbar);
		PagerTabStrip pagerTabStrip = (PagerTabStrip) viewTops.findViewById(R.id.pagerTabStrip);
		vWaitView = viewTops.findViewById(R.id.VT_content_wait);

		pagerTabStrip.setTabIndicatorColor(0xFF47DDE4);
		pagerTabStrip.setTextColor(0xFF42A4B0);

		initToolsBar();
		initSelectionManager();
		// The panels change only when the service is available; if getMainService returns null,
		// the click does nothing. Once the search starts, the service reports back through the
		// setSearch methods and finally calls onFinishedSearch, which restores these panels.
		btnStartScan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ServiceMain serviceMain = mainActivity.getMainService();
				if (serviceMain != null) {
					serviceMain.startTopsSearch();
					btnStartScan.setVisibility(View.INVISIBLE);
					vLastScanInfo.setVisibility(View.INVISIBLE);
					vSearchInfo.setVisibility(View.VISIBLE);
					vWaitView.setVisibility(View.VISIBLE);
					vMiniInfoSearch.setVisibility(View.VISIBLE);
					vMiniInfoLastScan.setVisibility(View.INVISIBLE);
					mainActivity.setTitleIconAnimated(true);
				}
			}
		});

		// viewTopBiggest

		viewTopBiggest = (ViewGroup) inflater.inflate(R.layout.view_topbiggest, null);
		gvTPList = (GridView) viewTopBiggest.findViewById(R.id.VTB_list);
		tvTBContentMessage = (TextView) viewTopBiggest.findViewById(R.id.VTB_content_message);
		// Icons load only when scrolling stops, so rows that have come into view get their icons
		// once per idle period rather than on every scroll frame.
		gvTPList.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_IDLE:
					runTopBiggestUpdateThreads(topBiggestDataViewAdapter.getItems());
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
		gvTPList.setSelector(R.drawable.viewsimpleitem_list_selector);
		// In selection mode, each item is tagged with its page index before it is toggled, because
		// the bulk actions later read that tag to choose a database table. Outside selection mode,
		// a tap opens the item popup.
		gvTPList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (SELECTION_MODE) {
					GarviVanItemInfo sii = topBiggestDataViewAdapter.getItem(position);
					sii.setData(PAGEINDEX_TOPBIGGESTFILES);
					if (sm.isItemContains(sii)) {
						sm.removeItem(sii);
					} else {
						sm.addItem(sii);
					}
					topBiggestDataViewAdapter.notifyDataSetChanged();
				} else {
					showItemOptions(view, position);
				}
			}
		});
		// Toggles the item the same way as a tap. Returning true consumes the long press, so no
		// ordinary click follows it.
		gvTPList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if (SELECTION_MODE) {
					GarviVanItemInfo sii = topBiggestDataViewAdapter.getItem(position);
					sii.setData(PAGEINDEX_TOPBIGGESTFILES);
					if (sm.isItemContains(sii)) {
						sm.removeItem(sii);
					} else {
						sm.addItem(sii);
					}
					topBiggestDataViewAdapter.notifyDataSetChanged();
				} else {
					showItemOptions(view, position);
				}
				return true;
			}
		});

		// viewTopOldest

		viewTopOldest = (ViewGroup) inflater.inflate(R.layout.view_topoldest, null);
		gvTOList = (GridView) viewTopOldest.findViewById(R.id.VTO_list);
		tvTOContentMessage = (TextView) viewTopOldest.findViewById(R.id.VTO_content_message);
		// Loads icons for the oldest list on idle scroll, the same way as the biggest grid.
		gvTOList.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_IDLE:
					runTopOldestUpdateThreads(topOldestDataViewAdapter.getItems());
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
		gvTOList.setSelector(R.drawable.viewsimpleitem_list_selector);
		// Handles taps like the biggest grid, but tags items with PAGEINDEX_TOPOLDESTFILES so they
		// are later removed from the oldest-files table.
		gvTOList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (SELECTION_MODE) {
					GarviVanItemInfo sii = topOldestDataViewAdapter.getItem(position);
					sii.setData(PAGEINDEX_TOPOLDESTFILES);
					if (sm.isItemContains(sii)) {
						sm.removeItem(sii);
					} else {
						sm.addItem(sii);
					}
					topOldestDataViewAdapter.notifyDataSetChanged();
				} else {
					showItemOptions(view, position);
				}
			}
		});
		gvTOList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if (SELECTION_MODE) {
					GarviVanItemInfo sii = topOldestDataViewAdapter.getItem(position);
					sii.setData(PAGEINDEX_TOPOLDESTFILES);
					if (sm.isItemContains(sii)) {
						sm.removeItem(sii);
					} else {
						sm.addItem(sii);
					}
					topOldestDataViewAdapter.notifyDataSetChanged();
				} else {
					showItemOptions(view, position);
				}
				return true;
			}
		});

		// Built here rather than at the field declaration because it needs the activity's
		// application info.
		SETTINGS_FILE = mainActivity.getApplicationInfo().dataDir + File.separator + "settings";

		// Insertion order fixes the page indexes: biggest at 0 and oldest at 1. This matches the
		// PAGEINDEX constants and the switches in showItemOptions and select-all.
		pages = new ArrayList<View>();
		pages.add(viewTopBiggest);
		pages.add(viewTopOldest);
		pagerAdapter = new TopsPagerAdapter();
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int i) {
			}
		});
		SELECTION_MODE = false;
		// Registering with the service lets a scan that is already running report progress to this
		// instance. Mode 1 means a search is in progress, so the title icon is animated. Any other
		// mode, or a missing service, leaves VIEWMODE at -1.
		ServiceMain serviceMain = mainActivity.getMainService();
		if (serviceMain != null) {
			serviceMain.setTopsManager(this);
			switch (serviceMain.getTopsMode()) {
			case 1:
				VIEWMODE = TopManager.VIEWMODE_SEARCH;
				mainActivity.setTitleIconAnimated(true);
				break;
			default:
				VIEWMODE = -1;
				break;
			}
		} else {
			VIEWMODE = -1;
		}
		// updateDateInfo posts its work, so the date text is set after init returns.
		updateDateInfo();
		// In search mode, the progress panels replace the last-scan panels and the start button.
		// Otherwise only the mini panels are switched, and the large panels keep their layout
		// visibility until a refresh sets them.
		if (VIEWMODE == TopManager.VIEWMODE_SEARCH) {
			vSearchInfo.setVisibility(View.VISIBLE);
			vLastScanInfo.setVisibility(View.INVISIBLE);
			btnStartScan.setVisibility(View.INVISIBLE);
			vMiniInfoSearch.setVisibility(View.VISIBLE);
			vMiniInfoLastScan.setVisibility(View.INVISIBLE);
		} else {
			vMiniInfoSearch.setVisibility(View.INVISIBLE);
			vMiniInfoLastScan.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Sets activity view mode 4, the value onResume checks, then swaps the container contents for
	 * viewTops on the handler. The lists load only when no adapter exists yet; later calls reuse
	 * the loaded data. Because this posts to the same handler as the constructor, it runs after
	 * init and finds the fields set.
	 */
	public void show() {
		mainActivity.setViewMode(4);
		handler.post(new Runnable() {
			@Override
			public void run() {
				layoutConteiner.removeAllViews();
				layoutConteiner.addView(viewTops);
				if (topBiggestDataViewAdapter == null) {
					new RefreshTopsList().execute();
				}
			}
		});
	}

	/**
	 * Back unwinds one level at a time. It first leaves selection mode, then closes an open
	 * toolbar container, and only then exits the activity.
	 */
	public void onBackPressed() {
		if (SELECTION_MODE) {
			changeSelectionMode();
		} else if (tb != null && tb.isConteinerShow()) {
			tb.hideConteiner();
		} else {
			mainActivity.exit();
		}
	}

	/**
	 * Reattaches this screen only if the activity was showing it, that is, in view mode 4.
	 */
	public void onResume() {
		if (mainActivity.getViewMode() == 4) {
			show();
		}
	}

	/**
	 * The null guard keeps a single toolbar across calls. Its two items enter selection mode and
	 * reload the lists, and the bar is shown right away.
	 */
	private void initToolsBar() {
		if (tb == null) {
			tb = new ToolsBar(mainActivity.getApplicationContext(), viewTops);

			ToolsBarItem tbi_selection = new ToolsBarItem();
			tbi_selection.seticon(mainActivity.getResources().getDrawable(R.drawable.toolsbar_btn_selection));
			tbi_selection.settext(R.string.str016);
			tbi_selection.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Hides the bar before the toggle; changeSelectionMode then shows the
					// selection bar in its place.
					tb.hide();
					changeSelectionMode();
				}
			});

			ToolsBarItem tbi_refresh = new ToolsBarItem();
			tbi_refresh.seticon(mainActivity.getResources().getDrawable(R.drawable.toolsbar_btn_refresh));
			tbi_refresh.settext(R.string.str014);
			tbi_refresh.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					tb.hideConteiner();
					new RefreshTopsList().execute();
				}
			});

			tb.addItem(tbi_selection);
			tb.addItem(tbi_refresh);

			tb.show();
		}
	}

	/**
	 * Builds the selection bar once. Each action button reads sm's current selection and, after a
	 * confirm dialog, hands that selection to an OperationExecutor. The bar order is unselect all,
	 * select all, remove, add to includes, add to exceptions, cancel.
	 */
	private void initSelectionManager() {
		if (sm == null) {
			sm = new SelectionManager(mainActivity.getApplicationContext(), viewTops);

			SelectionManagerBarItem smbi_selectall = new SelectionManagerBarItem();
			smbi_selectall.seticon(mainActivity.getResources().getDrawable(R.drawable.selman_btn_selall));
			smbi_selectall.settext(R.string.str017);
			smbi_selectall.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					sm.hideConteiner();
					// Select-all covers only the page now in view. Items are tagged with their
					// page index before they are added, so a later database removal picks the
					// right table. How items that are already selected are handled depends on
					// SelectionManager.addItem.
					int page_index = viewPager.getCurrentItem();
					switch (page_index) {
					case 0:
						ArrayList<GarviVanItemInfo> list_biggest = topBiggestDataViewAdapter.getItems();
						for (int i = 0; i < list_biggest.size(); i++) {
							GarviVanItemInfo sii = list_biggest.get(i);
							sii.setData(TopManager.PAGEINDEX_TOPBIGGESTFILES);
							sm.addItem(sii);
						}
						topBiggestDataViewAdapter.notifyDataSetChanged();
						break;
					case 1:
						ArrayList<GarviVanItemInfo> list_oldest = topOldestDataViewAdapter.getItems();
						for (int i = 0; i < list_oldest.size(); i++) {
							GarviVanItemInfo sii = list_oldest.get(i);
							sii.setData(TopManager.PAGEINDEX_TOPOLDESTFILES);
							sm.addItem(sii);
						}
						topOldestDataViewAdapter.notifyDataSetChanged();
						break;
					}
				}
			});

			SelectionManagerBarItem smbi_unselectall = new SelectionManagerBarItem();
			smbi_unselectall.seticon(mainActivity.getResources().getDrawable(R.drawable.selman_btn_unselall));
			smbi_unselectall.settext(R.string.str019);
			smbi_unselectall.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clears the selection on both pages, so both adapters redraw their
					// checkboxes.
					sm.removeAllItems();
					sm.hideConteiner();
					topBiggestDataViewAdapter.notifyDataSetChanged();
					topOldestDataViewAdapter.notifyDataSetChanged();
				}
			});

			SelectionManagerBarItem smbi_remove = new SelectionManagerBarItem();
			smbi_remove.seticon(mainActivity.getResources().getDrawable(R.drawable.selman_btn_remove));
			smbi_remove.settext(R.string.str108);
			smbi_remove.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// An empty selection shows a toast instead of a dialog. On confirm,
					// setItemsList copies the entries into the task's own list before execute.
					// This matters because the task's onPreExecute leaves selection mode, which
					// clears sm.
					final ArrayList<GarviVanItemInfo> list = sm.getSelectedItems();
					if (list.size() != 0) {
						SCPDialog.Builder dialog = new SCPDialog.Builder(mainActivity);
						dialog.setTitle(mainActivity.getString(R.string.str108));
						dialog.setMessage(mainActivity.getString(R.string.str109));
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
								oe.setCurrentAction(OperationExecutor.ACTION_REMOVE_LIST);
								oe.setItemsList(list);
								oe.execute();
							}
						});
						dialog.create().show();
					} else {
						Toast.makeText(mainActivity.getApplicationContext(), R.string.str304, Toast.LENGTH_SHORT)
								.show();
					}
				}
			});

			SelectionManagerBarItem smbi_addtoinc = new SelectionManagerBarItem();
			smbi_addtoinc.seticon(mainActivity.getResources().getDrawable(R.drawable.selman_btn_addtoincludes));
			smbi_addtoinc.settext(R.string.str110);
			smbi_addtoinc.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Uses the same confirm-then-execute flow as remove, with the list
					// add-to-includes action.
					final ArrayList<GarviVanItemInfo> list = sm.getSelectedItems();
					if (list.size() != 0) {
						SCPDialog.Builder dialog = new SCPDialog.Builder(mainActivity);
						dialog.setTitle(mainActivity.getString(R.string.str110));
						dialog.setMessage(mainActivity.getString(R.string.str111));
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
							}
						});
						dialog.create().show();
					} else {
						Toast.makeText(mainActivity.getApplicationContext(), R.string.str304, Toast.LENGTH_SHORT)
								.show();
					}
				}
			});

			SelectionManagerBarItem smbi_addtoexc = new SelectionManagerBarItem();
			smbi_addtoexc.seticon(mainActivity.getResources().getDrawable(R.drawable.selman_btn_addtoexception));
			smbi_addtoexc.settext(R.string.str112);
			smbi_addtoexc.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Uses the same flow with the list exception action. That action records every
					// entry as "file" and then removes it from its table.
					final ArrayList<GarviVanItemInfo> list = sm.getSelectedItems();
					if (list.size() != 0) {
						SCPDialog.Builder dialog = new SCPDialog.Builder(mainActivity);
						dialog.setTitle(mainActivity.getString(R.string.str112));
						dialog.setMessage(mainActivity.getString(R.string.str113));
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
							}
						});
						dialog.create().show();
					} else {
						Toast.makeText(mainActivity.getApplicationContext(), R.string.str304, Toast.LENGTH_SHORT)
								.show();
					}
				}
			});

			SelectionManagerBarItem smbi_cancel = new SelectionManagerBarItem();
			smbi_cancel.seticon(mainActivity.getResources().getDrawable(R.drawable.selman_btn_cancel));
			smbi_cancel.settext(R.string.str037);
			// Cancel leaves selection mode, which also clears every selected item.
			smbi_cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					changeSelectionMode();
				}
			});

			sm.addBarItem(smbi_unselectall);
			sm.addBarItem(smbi_selectall);
			sm.addBarItem(smbi_remove);
			sm.addBarItem(smbi_addtoinc);
			sm.addBarItem(smbi_addtoexc);
			sm.addBarItem(smbi_cancel);
		}
	}

	/**
	 * Reads the stored value as a string and parses it as epoch milliseconds. A missing, empty,
	 * non-numeric or non-positive value shows the placeholder dashes; for example, "0" parses to 0
	 * and shows dashes. A parse failure is swallowed and leaves the value at -1.
	 */
	private void updateDateInfo() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				long LASTSEARCH_DATE = -1;
				String LASTSEARCH_DATE_TOPS = SCPlib.Settings.readSettingsValue(SETTINGS_FILE, "LASTSEARCH_DATE_TOPS");
				if (LASTSEARCH_DATE_TOPS != null && LASTSEARCH_DATE_TOPS.length() > 0) {
					try {
						LASTSEARCH_DATE = Long.valueOf(LASTSEARCH_DATE_TOPS);
					} catch (Exception e) {
					}
				}
				if (LASTSEARCH_DATE <= 0) {
					tvLastScanDate.setText("--.--.----  --:--");
					tvMiniInfoLastScanDate.setText("--.--.----  --:--");
				} else {
					// The pattern is day.month.year, two spaces, then 24-hour time, using the
					// default locale and time zone. Rows in the adapters use the opposite order,
					// time first.
					SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy  HH:mm");
					tvLastScanDate.setText(sdf.format(new Date(LASTSEARCH_DATE)));
					tvMiniInfoLastScanDate.setText(sdf.format(new Date(LASTSEARCH_DATE)));
				}
			}
		});
	}

	/**
	 * Only stores the mode; it changes no panel visibility.
	 */
	public void setViewMode(int mode) {
		VIEWMODE = mode;
	}

	/**
	 * May be called from any thread. The values are applied on the handler to both the full and
	 * the mini progress bars, so the two stay in step.
	 */
	public void setSearchProgress(final int max, final int progress) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				pbSearchInfoProgressbar.setMax(max);
				pbSearchInfoProgressbar.setProgress(progress);
				pbMiniInfoSearchProgressbar.setMax(max);
				pbMiniInfoSearchProgressbar.setProgress(progress);
			}
		});
	}

	/**
	 * Only the full panel shows this text; the mini panel's text comes from
	 * setSearchCurrentAction.
	 */
	public void setSearchProgressbarText(final String str) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				tvSearchInfoProgressbarText.setText(str);
			}
		});
	}

	public void setSearchTimeValue(final String str) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				tvSearchInfoTime.setText(str);
			}
		});
	}

	/**
	 * Sets both the full panel's action label and the mini panel's text.
	 */
	public void setSearchCurrentAction(final String str) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				tvSearchInfoAction.setText(str);
				tvMiniInfoSearchProgressbarText.setText(str);
			}
		});
	}

	/**
	 * On the handler, switches the mini panel back to last-scan and stops the title animation. It
	 * then starts a refresh whose onPostExecute restores the large panels and rereads the scan
	 * date.
	 */
	public void onFinishedSearch() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				vMiniInfoSearch.setVisibility(View.INVISIBLE);
				vMiniInfoLastScan.setVisibility(View.VISIBLE);
				mainActivity.setTitleIconAnimated(false);
			}
		});
		new RefreshTopsList().execute();
	}

	/**
	 * Leaving selection mode clears every selected item and swaps the selection bar for the
	 * toolbar; entering does the reverse. Both adapters are notified so rows show or hide
	 * checkboxes, which requires both adapters to exist.
	 */
	private void changeSelectionMode() {
		if (SELECTION_MODE) {
			SELECTION_MODE = false;
			sm.removeAllItems();
			sm.hide();
			tb.show();
			topBiggestDataViewAdapter.notifyDataSetChanged();
			topOldestDataViewAdapter.notifyDataSetChanged();
		} else {
			SELECTION_MODE = true;
			sm.show();
			tb.hide();
			topBiggestDataViewAdapter.notifyDataSetChanged();
			topOldestDataViewAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Reads the item from whichever page is current and tags it with that page index. The tapped
	 * position is taken to belong to the current page's grid. The popup offers remove, add to
	 * includes and add to exceptions; each asks for confirmation and then runs a single-item
	 * OperationExecutor.
	 */
	private void showItemOptions(View v, int pos) {
		int page_index = viewPager.getCurrentItem();
		GarviVanItemInfo tmp = null;
		switch (page_index) {
		case 0:
			tmp = topBiggestDataViewAdapter.getItem(pos);
			break;
		case 1:
			tmp = topOldestDataViewAdapter.getItem(pos);
			break;
		}
		tmp.setData(page_index);
		final GarviVanItemInfo sii = tmp;
		final VerticalQuickAction popup_window = new VerticalQuickAction(mainActivity);
		popup_window.setTitle(sii.getName());

		VerticalActionItem vai_remove = new VerticalActionItem();
		vai_remove.setIcon(mainActivity.getResources().getDrawable(R.drawable.popup_icon_remove));
		vai_remove.setText(mainActivity.getString(R.string.str307));
		vai_remove.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popup_window.dismiss();
				SCPDialog.Builder dialog = new SCPDialog.Builder(mainActivity);
				dialog.setTitle(sii.getName());
				// Falls back to the default file icon when the item has no bitmap, for example
				// before the icon threads have reached it.
				if (sii.getIconBitmap() == null) {
					dialog.setIcon(R.drawable.icon_default_file);
				} else {
					dialog.setIcon(sii.getIconBitmap());
				}
				dialog.setMessage(R.string.str311);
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
						oe.setItem(sii);
						oe.execute();
					}
				});
				dialog.create().show();
			}
		});
		VerticalActionItem vai_addtoinc = new VerticalActionItem();
		vai_addtoinc.setIcon(mainActivity.getResources().getDrawable(R.drawable.popup_icon_addtoincludes));
		vai_addtoinc.setText(mainActivity.getString(R.string.str094));
		vai_addtoinc.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popup_window.dismiss();
				SCPDialog.Builder dialog = new SCPDialog.Builder(mainActivity);
				dialog.setTitle(sii.getName());
				if (sii.getIconBitmap() != null) {
					dialog.setIcon(sii.getIconBitmap());
				} else {
					dialog.setIcon(R.drawable.icon_default_file);
				}
				dialog.setMessage(mainActivity.getString(R.string.str099));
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
						oe.setItem(sii);
						oe.execute();
					}
				});
				dialog.create().show();
			}
		});
		VerticalActionItem vai_addtoexc = new VerticalActionItem();
		vai_addtoexc.setIcon(mainActivity.getResources().getDrawable(R.drawable.popup_icon_addtoexceptions));
		vai_addtoexc.setText(mainActivity.getString(R.string.str095));
		vai_addtoexc.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popup_window.dismiss();
				SCPDialog.Builder dialog = new SCPDialog.Builder(mainActivity);
				dialog.setTitle(sii.getName());
				if (sii.getIconBitmap() != null) {
					dialog.setIcon(sii.getIconBitmap());
				} else {
					dialog.setIcon(R.drawable.icon_default_file);
				}
				dialog.setMessage(mainActivity.getString(R.string.str100));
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
						oe.setItem(sii);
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
	 * Loads icons for the rows now visible in the biggest grid. Posting to the grid delays the
	 * range lookup until pending layout. If layout has not happened, getLastVisiblePosition
	 * returns -1 and the range falls back to the first six rows, or to all rows when there are
	 * five or fewer. For example, 3 items give rows 0 to 2, and 20 items give rows 0 to 5.
	 */
	private void runTopBiggestUpdateThreads(final ArrayList<GarviVanItemInfo> list) {
		gvTPList.post(new Runnable() {
			@Override
			public void run() {
				int first = gvTPList.getFirstVisiblePosition();
				int end = gvTPList.getLastVisiblePosition();
				if (end == -1) {
					// An empty list sets end to -1, so the loop below does not run, since the
					// first visible position is never negative.
					if (list.size() <= 5) {
						end = list.size() - 1;
					} else {
						end = 5;
					}
				}
				Thread thUIUpdater;
				for (int i = first; i < end + 1; i++) {
					final int ii = i;
					// One thread is started per row. Each thread acts only on file rows that have
					// no stored icon bytes. It tries an SCPlib preview first, then the
					// per-extension icon map, then a generic image, audio or video icon chosen
					// from the activity's extension lists.
					thUIUpdater = new Thread(new Runnable() {
						boolean NEED_TO_UPDATE = false;

						@Override
						public void run() {
							GarviVanItemInfo sii = list.get(ii);
							Map<String, Bitmap> extensions = mainActivity.getExtensionsIcons();
							if (sii.getIconBytes() == null && sii.isFile()) {
								String ext = SCPlib.getFileExtension(sii.getName());
								Bitmap icon = SCPlib.getFilePreview(mainActivity.getApplicationContext(), sii.getPath(),
										ext, extensions);
								if (icon != null) {
									sii.setIcon(icon);
									NEED_TO_UPDATE = true;
								}
								// Checks the icon bytes again, so the fallbacks run only if the
								// item still has none after the preview attempt.
								if (sii.getIconBytes() == null) {
									// An extension that is in the map with a null value sets no
									// icon and also skips the category checks below.
									if (extensions.containsKey(ext)) {
										Bitmap _icon = extensions.get(ext);
										if (_icon != null) {
											sii.setIcon(_icon);
											NEED_TO_UPDATE = true;
										}
									} else if (mainActivity.getImagesExtensions().contains(ext)) {
										sii.setIcon(mainActivity.getResources().getDrawable(R.drawable.icon_default_image));
										NEED_TO_UPDATE = true;
									} else if (mainActivity.getMusicExtensions().contains(ext)) {
										sii.setIcon(mainActivity.getResources().getDrawable(R.drawable.icon_default_audio));
										NEED_TO_UPDATE = true;
									} else if (mainActivity.getVideosExtensions().contains(ext)) {
										sii.setIcon(mainActivity.getResources().getDrawable(R.drawable.icon_default_video));
										NEED_TO_UPDATE = true;
									}
								}
							}
							// Only items that received an icon are written back. Each thread opens
							// and closes its own database helper, and the adapter refresh is
							// posted to the handler because this code runs off the UI thread.
							if (NEED_TO_UPDATE) {
								SCWDBUtilTOP db_util_tb = new SCWDBUtilTOP(mainActivity.getApplicationContext());
								list.set(ii, sii);
								db_util_tb.updateItem("TABLE_TOP10BIGGESTFILES_NAME", "ID", sii);
								db_util_tb.close();
								handler.post(new Runnable() {
									@Override
									public void run() {
										topBiggestDataViewAdapter.notifyDataSetChanged();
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
	 * Loads icons for the oldest grid the same way; updated items are written to the oldest-files
	 * table.
	 */
	private void runTopOldestUpdateThreads(final ArrayList<GarviVanItemInfo> list) {
		gvTOList.post(new Runnable() {
			@Override
			public void run() {
				int first = gvTOList.getFirstVisiblePosition();
				int end = gvTOList.getLastVisiblePosition();
				if (end == -1) {
					if (list.size() <= 5) {
						end = list.size() - 1;
					} else {
						end = 5;
					}
				}
				Thread thUIUpdater;
				for (int i = first; i < end + 1; i++) {
					final int ii = i;
					thUIUpdater = new Thread(new Runnable() {
						boolean NEED_TO_UPDATE = false;

						@Override
						public void run() {
							GarviVanItemInfo sii = list.get(ii);
							Map<String, Bitmap> extensions = mainActivity.getExtensionsIcons();
							if (sii.getIconBytes() == null && sii.isFile()) {
								String ext = SCPlib.getFileExtension(sii.getName());
								Bitmap icon = SCPlib.getFilePreview(mainActivity.getApplicationContext(), sii.getPath(),
										ext, extensions);
								if (icon != null) {
									sii.setIcon(icon);
									NEED_TO_UPDATE = true;
								}
								if (sii.getIconBytes() == null) {
									if (extensions.containsKey(ext)) {
										Bitmap _icon = extensions.get(ext);
										if (_icon != null) {
											sii.setIcon(_icon);
											NEED_TO_UPDATE = true;
										}
									} else if (mainActivity.getImagesExtensions().contains(ext)) {
										sii.setIcon(mainActivity.getResources().getDrawable(R.drawable.icon_default_image));
										NEED_TO_UPDATE = true;
									} else if (mainActivity.getMusicExtensions().contains(ext)) {
										sii.setIcon(mainActivity.getResources().getDrawable(R.drawable.icon_default_audio));
										NEED_TO_UPDATE = true;
									} else if (mainActivity.getVideosExtensions().contains(ext)) {
										sii.setIcon(mainActivity.getResources().getDrawable(R.drawable.icon_default_video));
										NEED_TO_UPDATE = true;
									}
								}
							}
							if (NEED_TO_UPDATE) {
								SCWDBUtilTOP db_util_to = new SCWDBUtilTOP(mainActivity.getApplicationContext());
								list.set(ii, sii);
								db_util_to.updateItem("TABLE_TOP10OLDFILES_NAME", "ID", sii);
								db_util_to.close();
								handler.post(new Runnable() {
									@Override
									public void run() {
										topOldestDataViewAdapter.notifyDataSetChanged();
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

	// objects adapters

	private class TopsPagerAdapter extends PagerAdapter {

		public TopsPagerAdapter() {
		}

		/**
		 * Serves the two prebuilt page views. Views are never recreated, only attached to and
		 * detached from the pager.
		 */
		@Override
		public int getCount() {
			return pages.size();
		}

		/**
		 * Returns the page view itself as the key object, which isViewFromObject matches with
		 * equals.
		 */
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
		public boolean isViewFromObject(View view, Object v) {
			return view.equals(v);
		}

		/**
		 * Any position other than the two page constants gets the literal title "unknown".
		 */
		@Override
		public CharSequence getPageTitle(int position) {
			String title = "unknown";
			switch (position) {
			case PAGEINDEX_TOPBIGGESTFILES:
				title = mainActivity.getString(R.string.str323);
				break;
			case PAGEINDEX_TOPOLDESTFILES:
				title = mainActivity.getString(R.string.str324);
				break;
			}
			return title;
		}

	}

	/**
	 * Loads both lists off the UI thread. onPreExecute creates the lists and shows the wait view,
	 * doInBackground fills them, and onPostExecute replaces both adapters. ALIVE is true from
	 * start until the result is delivered.
	 */
	protected class RefreshTopsList extends AsyncTask<Void, Void, Integer> {
		public boolean ALIVE;
		public ArrayList<GarviVanItemInfo> items_biggest;
		public ArrayList<GarviVanItemInfo> items_oldest;

		@Override
		protected Integer doInBackground(Void... params) {
			SCWDBUtilTOP db_util_tb = new SCWDBUtilTOP(mainActivity.getApplicationContext());
			// The biggest list is queried ordered by SIZE and the oldest by LAST_MODIFIED. One
			// helper serves both queries and is closed before the copy loop.
			ArrayList<GarviVanItemInfo> tmp = db_util_tb.getItems(true, "TABLE_TOP10BIGGESTFILES_NAME", "SIZE");
			items_oldest = db_util_tb.getItems(true, "TABLE_TOP10OLDFILES_NAME", "LAST_MODIFIED");
			db_util_tb.close();
			// biggest items are shown in reverse order of the query result
			for (int i = tmp.size() - 1; i >= 0; i--) {
				items_biggest.add(tmp.get(i));
			}
			// Empties the temporary list and shrinks its capacity once its items have been copied
			// in reverse.
			tmp.clear();
			tmp.trimToSize();
			return 0;
		}

		@Override
		protected void onPreExecute() {
			this.ALIVE = true;
			// Both lists are created here, on the calling thread, before doInBackground appends to
			// items_biggest and replaces items_oldest.
			items_biggest = new ArrayList<GarviVanItemInfo>();
			items_oldest = new ArrayList<GarviVanItemInfo>();
			handler.post(new Runnable() {
				@Override
				public void run() {
					vWaitView.setVisibility(View.VISIBLE);
				}
			});
		}

		@Override
		protected void onPostExecute(Integer result) {
			this.ALIVE = false;
			// Closes an open toolbar container, or shows the bar if it is hidden, so the toolbar
			// is visible after each load.
			if (tb != null) {
				if (tb.isConteinerShow()) {
					tb.hideConteiner();
				} else if (!tb.isShowing()) {
					tb.show();
				}
			}

			// The new adapters wrap the freshly loaded lists, replacing any earlier adapters and
			// the icons they held in memory. Selected state is still drawn from sm through
			// isItemContains.
			topBiggestDataViewAdapter = new TopBiggestDataViewAdapter(items_biggest);
			topOldestDataViewAdapter = new TopOldestDataViewAdapter(items_oldest);
			gvTPList.setAdapter(topBiggestDataViewAdapter);
			gvTOList.setAdapter(topOldestDataViewAdapter);

			vWaitView.setVisibility(View.INVISIBLE);

			// Each page shows its empty message when its own list has no rows.
			if (items_biggest.size() > 0) {
				tvTBContentMessage.setVisibility(View.INVISIBLE);
			} else {
				tvTBContentMessage.setVisibility(View.VISIBLE);
			}
			if (items_oldest.size() > 0) {
				tvTOContentMessage.setVisibility(View.INVISIBLE);
			} else {
				tvTOContentMessage.setVisibility(View.VISIBLE);
			}

			// Icon loading starts as soon as the new adapters are attached; the posted range
			// lookup runs after the grids lay out.
			runTopBiggestUpdateThreads(topBiggestDataViewAdapter.getItems());
			runTopOldestUpdateThreads(topOldestDataViewAdapter.getItems());

			updateDateInfo();

			// This last step brings back the last-scan panel and the start button, which is how
			// the screen leaves search mode after onFinishedSearch.
			vLastScanInfo.setVisibility(View.VISIBLE);
			vSearchInfo.setVisibility(View.INVISIBLE);
			btnStartScan.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Wraps one list. getItems returns the same list the grid displays, so the icon threads write
	 * into it directly. Row ids are simply positions.
	 */
	private class TopBiggestDataViewAdapter extends BaseAdapter {
		private ArrayList<GarviVanItemInfo> items;

		public TopBiggestDataViewAdapter(ArrayList<GarviVanItemInfo> list) {
			this.items = list;
		}

		@Override
		public int getCount() {
			return this.items.size();
		}

		@Override
		public GarviVanItemInfo getItem(int position) {
			return this.items.get(position);
		}

		public ArrayList<GarviVanItemInfo> getItems() {
			return this.items;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses rows through a ViewHolder kept in the view tag. The size string is split on
		 * spaces into number and unit; for example, "12.5 MB" shows "12.5" and "MB". A null size
		 * string becomes "0 b", so there are always two parts.
		 */
		@Override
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
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			GarviVanItemInfo sii = this.items.get(position);
			Bitmap item_icon = sii.getIconBitmap();
			String item_name = sii.getName();
			String item_path = sii.getPath();
			long item_size = sii.getSize();
			long item_datemod = sii.getLastModifiedDate();
			// A new formatter is made for each row. Its pattern puts time before date, the reverse
			// of the header's last-scan date.
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm  dd.MM.yyyy");
			String str_date = sdf.format(new Date(item_datemod));
			String str_size = SCPlib.getSizeString(item_size);
			if (str_size == null) {
				str_size = "0 b";
			}
			String[] str_size_array = str_size.split(" ");
			if (item_icon != null) {
				holder.icon.setImageBitmap(item_icon);
			} else {
				holder.icon.setImageResource(R.drawable.icon_default_file);
			}
			if (item_name != null) {
				holder.name.setText(item_name);
			}
			if (item_path != null) {
				holder.path.setText(item_path);
			}
			if (str_date != null) {
				holder.date.setText(str_date);
			}
			holder.size.setVisibility(View.VISIBLE);
			holder.size_text.setVisibility(View.VISIBLE);
			holder.size.setText(str_size_array[0]);
			holder.size_text.setText(str_size_array[1]);
			// Alternates backgrounds by row: position 0 gives 0 % 2 = 0, which is below 1, so it
			// gets the "second" background; position 1 gets "first".
			if ((position % 2) < 1) {
				convertView.setBackgroundResource(R.drawable.viewsimpleitem_item_background_second);
			} else {
				convertView.setBackgroundResource(R.drawable.viewsimpleitem_item_background_first);
			}
			// The checkbox appears only in selection mode. Otherwise GONE removes it from the
			// layout entirely, rather than leaving an empty gap.
			if (SELECTION_MODE) {
				holder.checkbox.setVisibility(View.VISIBLE);
				if (sm != null && sm.isItemContains(sii)) {
					holder.checkbox.setImageResource(R.drawable.viewsimpleitem_item_checkbox_selected);
				} else {
					holder.checkbox.setImageResource(R.drawable.viewsimpleitem_item_checkbox_unselected);
				}
			} else {
				holder.checkbox.setVisibility(View.GONE);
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
	 * Uses the same row layout and formatting as the biggest adapter, over the oldest list.
	 */
	private class TopOldestDataViewAdapter extends BaseAdapter {

		private ArrayList<GarviVanItemInfo> items;

		public TopOldestDataViewAdapter(ArrayList<GarviVanItemInfo> list) {
			this.items = list;
		}

		@Override
		public int getCount() {
			return this.items.size();
		}

		@Override
		public GarviVanItemInfo getItem(int position) {
			return this.items.get(position);
		}

		public ArrayList<GarviVanItemInfo> getItems() {
			return this.items;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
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
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			GarviVanItemInfo sii = this.items.get(position);
			Bitmap item_icon = sii.getIconBitmap();
			String item_name = sii.getName();
			String item_path = sii.getPath();
			long item_size = sii.getSize();
			long item_datemod = sii.getLastModifiedDate();
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm  dd.MM.yyyy");
			String str_date = sdf.format(new Date(item_datemod));
			String str_size = SCPlib.getSizeString(item_size);
			if (str_size == null) {
				str_size = "0 b";
			}
			String[] str_size_array = str_size.split(" ");
			if (item_icon != null) {
				holder.icon.setImageBitmap(item_icon);
			} else {
				holder.icon.setImageResource(R.drawable.icon_default_file);
			}
			if (item_name != null) {
				holder.name.setText(item_name);
			}
			if (item_path != null) {
				holder.path.setText(item_path);
			}
			if (str_date != null) {
				holder.date.setText(str_date);
			}
			holder.size.setVisibility(View.VISIBLE);
			holder.size_text.setVisibility(View.VISIBLE);
			holder.size.setText(str_size_array[0]);
			holder.size_text.setText(str_size_array[1]);
			if ((position % 2) < 1) {
				convertView.setBackgroundResource(R.drawable.viewsimpleitem_item_background_second);
			} else {
				convertView.setBackgroundResource(R.drawable.viewsimpleitem_item_background_first);
			}
			if (SELECTION_MODE) {
				holder.checkbox.setVisibility(View.VISIBLE);
				if (sm != null && sm.isItemContains(sii)) {
					holder.checkbox.setImageResource(R.drawable.viewsimpleitem_item_checkbox_selected);
				} else {
					holder.checkbox.setImageResource(R.drawable.viewsimpleitem_item_checkbox_unselected);
				}
			} else {
				holder.checkbox.setVisibility(View.GONE);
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

	// end objects adapters

	private class OperationExecutor extends AsyncTask<Void, Void, Integer> {
		/**
		 * doInBackground and onPostExecute compare these names with equals. A null or unknown
		 * action does nothing and shows no toast, but the lists are still refreshed.
		 */
		public static final String ACTION_REMOVE = "ACTION_REMOVE";
		public static final String ACTION_REMOVE_LIST = "ACTION_REMOVE_LIST";
		public static final String ACTION_ADDTOINCLUDES = "ACTION_ADDTOINCLUDES";
		public static final String ACTION_ADDTOINCLUDES_LIST = "ACTION_ADDTOINCLUDES_LIST";
		public static final String ACTION_ADDTOEXCEPTION = "ACTION_ADDTOEXCEPTION";
		public static final String ACTION_ADDTOEXCEPTION_LIST = "ACTION_ADDTOEXCEPTION_LIST";

		/**
		 * Set through the setters before execute. Single-item actions read ITEM, and list actions
		 * read ITEMS_LIST.
		 */
		private String CURRENT_ACTION;
		private GarviVanItemInfo ITEM;
		private ArrayList<GarviVanItemInfo> ITEMS_LIST;

		public void setCurrentAction(String action) {
			this.CURRENT_ACTION = action;
		}

		public void setItem(GarviVanItemInfo _item) {
			this.ITEM = _item;
		}

		/**
		 * Copies the entries one by one into a new list, so later changes to the caller's list do
		 * not change what this task processes. The item objects themselves are shared, not copied.
		 */
		public void setItemsList(ArrayList<GarviVanItemInfo> _list) {
			ITEMS_LIST = new ArrayList<GarviVanItemInfo>();
			for (int i = 0; i < _list.size(); i++) {
				ITEMS_LIST.add(_list.get(i));
			}
		}

		public void removeItemFromDB(GarviVanItemInfo _item) {
			// The page index stored by setData selects the table, so getData must hold an Integer
			// for the cast to succeed. Any value other than 0 or 1 removes nothing.
			int page_index = ((Integer) _item.getData()).intValue();
			switch (page_index) {
			case TopManager.PAGEINDEX_TOPBIGGESTFILES:
				SCWDBUtilTOP db_util = new SCWDBUtilTOP(mainActivity.getApplicationContext());
				db_util.removeItem("TABLE_TOP10BIGGESTFILES_NAME", "ID", _item);
				db_util.close();
				break;
			case TopManager.PAGEINDEX_TOPOLDESTFILES:
				SCWDBUtilTOP db_util_to = new SCWDBUtilTOP(mainActivity.getApplicationContext());
				db_util_to.removeItem("TABLE_TOP10OLDFILES_NAME", "ID", _item);
				db_util_to.close();
				break;
			}
		}

		public void removeItemsListFromDB(ArrayList<GarviVanItemInfo> _list) {
			// One helper is opened for the whole loop and used for biggest items. Each oldest item
			// opens and closes a separate helper.
			SCWDBUtilTOP db_util = new SCWDBUtilTOP(mainActivity.getApplicationContext());
			for (int i = 0; i < _list.size(); i++) {
				GarviVanItemInfo sii = _list.get(i);
				int page_index = ((Integer) sii.getData()).intValue();
				switch (page_index) {
				case TopManager.PAGEINDEX_TOPBIGGESTFILES:
					db_util.removeItem("TABLE_TOP10BIGGESTFILES_NAME", "ID", sii);
					break;
				case TopManager.PAGEINDEX_TOPOLDESTFILES:
					SCWDBUtilTOP db_util_to = new SCWDBUtilTOP(mainActivity.getApplicationContext());
					db_util_to.removeItem("TABLE_TOP10OLDFILES_NAME", "ID", sii);
					db_util_to.close();
					break;
				}
			}
			db_util.close();
		}

		/**
		 * Runs off the UI thread. Remove actions delete database rows only. Include actions add
		 * each path through SCPlib.Includes. Exception actions record the path and then remove the
		 * row: the single-item action passes "file" or "folder" according to isFile, while the
		 * list action passes "file" for every entry.
		 */
		@Override
		protected Integer doInBackground(Void... params) {
			if (CURRENT_ACTION != null) {
				if (CURRENT_ACTION.equals(ACTION_REMOVE)) {
					if (ITEM != null) {
						removeItemFromDB(ITEM);
					}
				} else if (CURRENT_ACTION.equals(ACTION_REMOVE_LIST)) {
					if (ITEMS_LIST != null && ITEMS_LIST.size() > 0) {
						removeItemsListFromDB(ITEMS_LIST);
					}
				} else if (CURRENT_ACTION.equals(ACTION_ADDTOINCLUDES)) {
					if (ITEM != null) {
						SCPlib.Includes.addInclude(mainActivity.getApplicationContext(), ITEM.getPath());
					}
				} else if (CURRENT_ACTION.equals(ACTION_ADDTOINCLUDES_LIST)) {
					if (ITEMS_LIST != null && ITEMS_LIST.size() > 0) {
						for (int i = 0; i < ITEMS_LIST.size(); i++) {
							SCPlib.Includes.addInclude(mainActivity.getApplicationContext(), ITEMS_LIST.get(i)
									.getPath());
						}
					}
				} else if (CURRENT_ACTION.equals(ACTION_ADDTOEXCEPTION)) {
					if (ITEM != null) {
						if (ITEM.isFile()) {
							SCPlib.Exceptions.addException(mainActivity.getApplicationContext(), ITEM.getPath(),
									"file");
						} else {
							SCPlib.Exceptions.addException(mainActivity.getApplicationContext(), ITEM.getPath(),
									"folder");
						}
						removeItemFromDB(ITEM);
					}
				} else if (CURRENT_ACTION.equals(ACTION_ADDTOEXCEPTION_LIST)) {
					if (ITEMS_LIST != null && ITEMS_LIST.size() > 0) {
						for (int i = 0; i < ITEMS_LIST.size(); i++) {
							GarviVanItemInfo sii = ITEMS_LIST.get(i);
							SCPlib.Exceptions.addException(mainActivity.getApplicationContext(), sii.getPath(), "file");
						}
						removeItemsListFromDB(ITEMS_LIST);
					}
				}
			}
			return 0;
		}

		/**
		 * Shows the wait view and leaves selection mode, which clears sm. The list to process was
		 * already copied in setItemsList, so clearing sm does not empty it.
		 */
		@Override
		protected void onPreExecute() {
			vWaitView.setVisibility(View.VISIBLE);
			if (SELECTION_MODE) {
				changeSelectionMode();
			}
		}

		/**
		 * Shows a toast chosen by the action, then starts a new RefreshTopsList. That refresh
		 * reloads both lists and hides the wait view again in its own onPostExecute.
		 */
		@Override
		protected void onPostExecute(Integer result) {
			if (CURRENT_ACTION != null) {
				if (CURRENT_ACTION.equals(ACTION_REMOVE)) {
					Toast.makeText(mainActivity.getApplicationContext(), R.string.str118, Toast.LENGTH_SHORT).show();
				} else if (CURRENT_ACTION.equals(ACTION_REMOVE_LIST)) {
					Toast.makeText(mainActivity.getApplicationContext(), R.string.str119, Toast.LENGTH_SHORT).show();
				} else if (CURRENT_ACTION.equals(ACTION_ADDTOINCLUDES)) {
					Toast.makeText(mainActivity.getApplicationContext(), R.string.str120, Toast.LENGTH_SHORT).show();
				} else if (CURRENT_ACTION.equals(ACTION_ADDTOINCLUDES_LIST)) {
					Toast.makeText(mainActivity.getApplicationContext(), R.string.str121, Toast.LENGTH_SHORT).show();
				} else if (CURRENT_ACTION.equals(ACTION_ADDTOEXCEPTION)) {
					Toast.makeText(mainActivity.getApplicationContext(), R.string.str122, Toast.LENGTH_SHORT).show();
				} else if (CURRENT_ACTION.equals(ACTION_ADDTOEXCEPTION_LIST)) {
					Toast.makeText(mainActivity.getApplicationContext(), R.string.str123, Toast.LENGTH_SHORT).show();
				}
			}
			new RefreshTopsList().execute();
		}
	}

}
