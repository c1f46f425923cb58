/*
 * Drives a three-screen recycle area UI inside the main activity's container: a grid of items held
 * in the recycle area, a restore-progress screen and a restore-result screen. The constructor
 * posts init() to the activity's handler. init() inflates all three views, wires the toolbar,
 * selection bar and grid listeners, picks the starting screen from the service's recycle mode and
 * starts a background refresh. VIEWMODE holds the current screen, and the showView* methods swap
 * the matching view in only while the activity's view mode is 2. Removing and clearing run in
 * OperationExecutor; restoring is handed to ServiceMain, with progress arriving through the
 * setRestore* methods and the end through onFinishedRestore().
 */
package ru.garvivan.pro.lib;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import ru.garvivan.pro.ActivityMain;
import ru.garvivan.pro.ActivityViewBadItems;
import ru.garvivan.pro.R;
import ru.garvivan.pro.ServiceMain;

public class RecycleManager {

	/**
	 * Screen identifiers stored in VIEWMODE; values 1 and 2 also line up with the recycle modes
	 * that init() reads from ServiceMain.getRecycleMode().
	 */
	public static final int VIEWMODE_RECYCLEINFO = 1;
	public static final int VIEWMODE_RECYCLERESTORE = 2;
	public static final int VIEWMODE_RECYCLERESTORERESULT = 3;
	
	private ActivityMain mainActivity;
	private LayoutInflater inflater;
	private LinearLayout layoutConteiner;
	private View viewInfo;
	private GridView gvIList;
	/**
	 * Replaced with a new instance by every finished ViewInfoRefreshList, so listeners read
	 * whichever adapter is current at call time; null until the first refresh completes, which is
	 * why onBackPressed() checks it.
	 */
	private ViewInfoDataViewAdapter viewInfoDataViewAdapter;
	private View viewRestore;
	private View viewRestoreResult;
	
	// view_res_info
	private ToolsBar tb;
	private SelectionManager sm;
	/**
	 * Current screen, one of the VIEWMODE_* constants. The showView* methods set it even when they
	 * do not swap the view in, so a later show() from onResume() displays the recorded screen.
	 */
	private int VIEWMODE;
	/**
	 * First visible grid position saved by OperationExecutor before it runs and reapplied by the
	 * next refresh, so the list keeps its scroll place; starts at 0 in init().
	 */
	private int TOP_VISIBLE_ITEM;
	private View vIWaitView;
	// view_res_info
	
	// view_restore (view_delete)
	private ImageView ivRInfoIconData;
	/**
	 * Loaded in init(); its end listener restarts it on ivRInfoIconData, so once started it keeps
	 * looping.
	 */
	private Animation animRInfoIconData;
	private ProgressBar pbRInfoProgressbar;
	private TextView tvRInfoProgressbarText;
	private TextView tvRInfoCountCurrent;
	private TextView tvRInfoCountTotal;
	private TextView tvRInfoTime;
	private TextView tvRInfoCurrentAction;
	private TextView tvRInfoCurrentItem;
	private View btnRCancelRestore;
	// view_restore (view_delete)
	
	// view_restore_result
	private TextView tvRRInfoText;
	private View vRRBadInfoBackground;
	private TextView tvRRBadInfoText;
	private TextView tvRRBadInfoSizeDigital;
	private TextView tvRRBadInfoSizeWord;
	private TextView tvRRBadInfoFilesValue;
	private TextView tvRRBadInfoFilesText;
	private TextView tvRRBadInfoFoldersValue;
	private TextView tvRRBadInfoFoldersText;
	private View btnRRBadInfoView;
	/**
	 * Items the service could not restore, set by onFinishedRestore(); null is shown the same way
	 * as an empty list. Passed by reference to ActivityViewBadItems when the view button is
	 * pressed.
	 */
	private ArrayList<GarviVanItemInfo> bad_items;
	// view_restore_result

	private Handler handler;

	/**
	 * Defers all view lookup and wiring to a Runnable posted on the activity's handler, so every
	 * field assigned in init() stays null until that message has run.
	 */
	public RecycleManager(ActivityMain main) {
		this.mainActivity = main;
		handler = mainActivity.getHandler();
		handler.post(new Runnable() {
			@Override
			public void run() {
				init();
			}
		});
	}

	/**
	 * Runs on the handler's thread. Inflates the info, restore and result screens, binds their
	 * widgets, then registers this manager with the service. The service's recycle mode decides
	 * whether a restore already under way is shown; any other mode, or a missing service, falls
	 * back to the info screen. Ends by starting a recycle refresh.
	 */
	private void init() {
		inflater = (LayoutInflater) this.mainActivity.getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutConteiner = (LinearLayout) this.mainActivity
				.findViewById(R.id.AM_container);

		// Inflated without a parent; showViewInfo() attaches it to the container only when this
		// screen is current.
		viewInfo = (ViewGroup) this.inflater.inflate(R.layout.view_recycleinfo,
				null);
		gvIList = (GridView) viewInfo.findViewById(R.id.VRI_list);
		vIWaitView = viewInfo.findViewById(R.id.VRI_content_wait);
		initViewInfoToolsBar();
		initViewInfoSelectionManager();
		TOP_VISIBLE_ITEM = 0;
		gvIList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// State 0 is AbsListView.SCROLL_STATE_IDLE, so icons and details are loaded for
				// the rows that are visible once scrolling stops, not on every scroll step.
				if (scrollState == 0) {
					runUpdateThreads(viewInfoDataViewAdapter.getItems());
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

		gvIList.setSelector(R.drawable.viewsimpleitem_list_selector);
		gvIList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				// In selection mode a tap toggles the item in the selection manager and redraws so
				// its checkbox updates; otherwise it opens the per-item popup anchored on the
				// tapped row.
				if (viewInfoDataViewAdapter.getSelectionMode()) {
					RecycleItemInfo rii = viewInfoDataViewAdapter.getItem(position);
					if (sm.isItemContains(rii)) {
						sm.removeItem(rii);
					} else {
						sm.addItem(rii);
					}
					viewInfoDataViewAdapter.notifyDataSetChanged();
				} else {
					showItemOptions(view, viewInfoDataViewAdapter.getItem(position));
				}
			}
		});

		gvIList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent,
					final View view, int position, long id) {
				// A long press does exactly what a tap does; returning true consumes the event so
				// no click is delivered after it.
				if (viewInfoDataViewAdapter.getSelectionMode()) {
					RecycleItemInfo rii = viewInfoDataViewAdapter.getItem(position);
					if (sm.isItemContains(rii)) {
						sm.removeItem(rii);
					} else {
						sm.addItem(rii);
					}
					viewInfoDataViewAdapter.notifyDataSetChanged();
				} else {
					showItemOptions(view, viewInfoDataViewAdapter.getItem(position));
				}
				return true;
			}
		});

		viewRestore = (ViewGroup) this.inflater.inflate(
				R.layout.view_restorerecycle, null);
		ivRInfoIconData = (ImageView) viewRestore
				.findViewById(R.id.VRR_info_icon_data);
		pbRInfoProgressbar = (ProgressBar) viewRestore
				.findViewById(R.id.VRR_info_progressbar);
		tvRInfoProgressbarText = (TextView) viewRestore
				.findViewById(R.id.VRR_info_progressbar_text);
		tvRInfoCountCurrent = (TextView) viewRestore
				.findViewById(R.id.VRR_info_count_current);
		tvRInfoCountTotal = (TextView) viewRestore
				.findViewById(R.id.VRR_info_count_total);
		tvRInfoTime = (TextView) viewRestore.findViewById(R.id.VRR_info_time);
		tvRInfoCurrentAction = (TextView) viewRestore
				.findViewById(R.id.VRR_info_current_action);
		tvRInfoCurrentItem = (TextView) viewRestore
				.findViewById(R.id.VRR_info_current_item);
		btnRCancelRestore = viewRestore
				.findViewById(R.id.VRR_options_btn_cancel);

		animRInfoIconData = AnimationUtils.loadAnimation(
				mainActivity.getApplicationContext(),
				R.anim.delete_info_icon_data);
		if (animRInfoIconData != null) {
			animRInfoIconData
					.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							ivRInfoIconData.startAnimation(animRInfoIconData);
						}
					});
		}

		// Asks for confirmation, then stops the service's restore and returns to the info screen;
		// without a service only the screen switch happens.
		btnRCancelRestore.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SCPDialog.Builder dialog = new SCPDialog.Builder(mainActivity);
				dialog.setTitle(R.string.str285);
				dialog.setMessage(R.string.str316);
				dialog.setNegativeButton(R.string.str098,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						});
				dialog.setPositiveButton(R.string.str097,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();

								ServiceMain serviceMain = mainActivity.getMainService();
								if (serviceMain != null) {
									serviceMain.stopRecycleRestore();
								}
								
								showViewInfo();
							}
						});
				dialog.create().show();
			}
		});

		viewRestoreResult = (ViewGroup) this.inflater.inflate(
				R.layout.view_restorerecycleresult, null);
		tvRRInfoText = (TextView) viewRestoreResult
				.findViewById(R.id.VRRR_info_text);
		vRRBadInfoBackground = viewRestoreResult
				.findViewById(R.id.VRRR_badinfo_background);
		tvRRBadInfoText = (TextView) viewRestoreResult
				.findViewById(R.id.VRRR_badinfo_text);
		tvRRBadInfoSizeDigital = (TextView) viewRestoreResult
				.findViewById(R.id.VRRR_badinfo_size_digital);
		tvRRBadInfoSizeWord = (TextView) viewRestoreResult
				.findViewById(R.id.VRRR_badinfo_size_word);
		tvRRBadInfoFilesValue = (TextView) viewRestoreResult
				.findViewById(R.id.VRRR_badinfo_files_value);
		tvRRBadInfoFilesText = (TextView) viewRestoreResult
				.findViewById(R.id.VRRR_badinfo_files_text);
		tvRRBadInfoFoldersValue = (TextView) viewRestoreResult
				.findViewById(R.id.VRRR_badinfo_folders_value);
		tvRRBadInfoFoldersText = (TextView) viewRestoreResult
				.findViewById(R.id.VRRR_badinfo_folders_text);
		btnRRBadInfoView = viewRestoreResult
				.findViewById(R.id.VRRR_badinfo_btn_view);
		// Hands bad_items and the two titles to ActivityViewBadItems through its static fields
		// before launching it, so that activity reads whatever list was last reported by
		// onFinishedRestore().
		btnRRBadInfoView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ActivityViewBadItems.items = bad_items;
				ActivityViewBadItems.TITLE = mainActivity.getString(R.string.str318);
				ActivityViewBadItems.SUBTITLE = mainActivity.getString(R.string.str319);
				mainActivity.startActivity(new Intent(mainActivity
						.getApplicationContext(), ActivityViewBadItems.class));
			}
		});

		// configuration
		ServiceMain serviceMain = mainActivity.getMainService();
		if (serviceMain != null) {
			serviceMain.setRecycleManager(this);
			// Mode 1 and any unknown value map to the info screen, and 2 maps to the restore
			// screen. The result screen is never the starting one, because it needs bad_items from
			// onFinishedRestore().
			switch (serviceMain.getRecycleMode()) {
			case 1:
				VIEWMODE = VIEWMODE_RECYCLEINFO;
				break;
			case 2:
				VIEWMODE = VIEWMODE_RECYCLERESTORE;
				break;
			default:
				VIEWMODE = VIEWMODE_RECYCLEINFO;
			}
		} else {
			VIEWMODE = VIEWMODE_RECYCLEINFO;
		}
		// configuration

		updateRecycleInfo();
	}

	/**
	 * Puts the activity into view mode 2, the value every showView* method checks before touching
	 * the container, then displays the screen named by VIEWMODE; an unset VIEWMODE of 0 falls
	 * through to the info screen.
	 */
	public void show() {
		this.mainActivity.setViewMode(2);
		switch (VIEWMODE) {
		case VIEWMODE_RECYCLEINFO:
			showViewInfo();
			break;
		case VIEWMODE_RECYCLERESTORE:
			showViewRestore();
			break;
		case VIEWMODE_RECYCLERESTORERESULT:
			showViewRestoreResult();
			break;
		default:
			showViewInfo();
		}
	}

	/**
	 * Changes the screen and displays it at once, unlike setViewMode(), which only records it.
	 */
	public void show(int view_mode) {
		this.VIEWMODE = view_mode;
		show();
	}

	/** Обработчики событий */
	public void onBackPressed() {
		// On the info screen Back unwinds one layer at a time: first selection mode, then an open
		// toolbar container, and only then does the activity exit. On the result screen it goes
		// back to the info screen. On the restore screen it exits the activity, and this method
		// does not stop the restore.
		switch (VIEWMODE) {
		case VIEWMODE_RECYCLEINFO:
			if (viewInfoDataViewAdapter != null && viewInfoDataViewAdapter.getSelectionMode()) {
				viewInfoDataViewAdapter.changeSelectionMode();
			} else if (tb != null) {
				if (tb.isConteinerShow()) {
					tb.hideConteiner();
				} else {
					mainActivity.exit();
				}
			} else {
				mainActivity.exit();
			}
			break;
		case VIEWMODE_RECYCLERESTORERESULT:
			showViewInfo();
			break;
		default:
			mainActivity.exit();
		}
	}

	public void onResume() {
		// Redraws only when the activity is already in this manager's view mode, so resuming while
		// another screen is active leaves the container alone.
		if (mainActivity.getViewMode() == 2) {
			show();
		}
	}

	/**
	 * Records the screen without displaying it; the next show() or onResume() picks it up.
	 */
	public void setViewMode(int mode) {
		this.VIEWMODE = mode;
	}

	// view_info
	public void updateRecycleInfo() {
		// Each call starts a separate AsyncTask; if calls overlap, each one installs its own
		// adapter when it finishes.
		new ViewInfoRefreshList().execute();
	}

	/**
	 * Always records the info screen, but swaps it into the container only in view mode 2; the
	 * swap is posted so it runs on the handler's thread after any pending messages.
	 */
	private void showViewInfo() {
		this.VIEWMODE = VIEWMODE_RECYCLEINFO;
		if (mainActivity.getViewMode() == 2) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					layoutConteiner.removeAllViews();
					layoutConteiner.addView(viewInfo);
				}
			});
		}
	}

	/**
	 * Built once: the null check keeps repeated calls from adding duplicate buttons. Adds the
	 * selection-mode, clear and refresh buttons in that order.
	 */
	private void initViewInfoToolsBar() {
		if (tb == null) {
			tb = new ToolsBar(mainActivity.getApplicationContext(), viewInfo);

			ToolsBarItem tbi_selection = new ToolsBarItem();
			tbi_selection.seticon(this.mainActivity.getResources().getDrawable(
					R.drawable.toolsbar_btn_selection));
			tbi_selection.settext(R.string.str016);
			tbi_selection.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					viewInfoDataViewAdapter.changeSelectionMode();
				}
			});

			ToolsBarItem tbi_clear = new ToolsBarItem();
			tbi_clear.seticon(this.mainActivity.getResources().getDrawable(
					R.drawable.toolsbar_btn_clear));
			tbi_clear.settext(R.string.str070);
			tbi_clear.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Closes the toolbar container before the confirmation; on confirm an
					// OperationExecutor clears the whole recycle area and then refreshes the list.
					tb.hideConteiner();

					SCPDialog.Builder dialog = new SCPDialog.Builder(mainActivity);
					dialog.setTitle(R.string.str302);
					dialog.setIcon(R.drawable.scanresultview_title_icon);
					dialog.setMessage(R.string.str303);
					dialog.setNegativeButton(R.string.str098,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
								}
							});
					dialog.setPositiveButton(R.string.str097,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
									OperationExecutor oe = new OperationExecutor();
									oe.setCurrentAction(OperationExecutor.ACTION_CLEAR_RECYCLE);
									oe.execute();
								}
							});
					dialog.create().show();
				}
			});

			ToolsBarItem tbi_refresh = new ToolsBarItem();
			tbi_refresh.seticon(this.mainActivity.getResources().getDrawable(
					R.drawable.toolsbar_btn_refresh));
			tbi_refresh.settext(R.string.str014);
			tbi_refresh.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					new ViewInfoRefreshList().execute();
				}
			});

			tb.addItem(tbi_selection);
			tb.addItem(tbi_clear);
			tb.addItem(tbi_refresh);
		}
	}

	/**
	 * Built once, like the toolbar. The bar order is unselect-all, select-all, remove, restore and
	 * cancel, which differs from the order in which the items are created.
	 */
	private void initViewInfoSelectionManager() {
		if (sm == null) {
			sm = new SelectionManager(mainActivity.getApplicationContext(), viewInfo);

			SelectionManagerBarItem smbi_selectall = new SelectionManagerBarItem();
			smbi_selectall.seticon(this.mainActivity.getResources().getDrawable(
					R.drawable.selman_btn_selall));
			smbi_selectall.settext(R.string.str017);
			smbi_selectall.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Adds each item of the current adapter by index, then closes the bar's
					// container and redraws so every checkbox shows as selected.
					for (int i = 0; i < viewInfoDataViewAdapter.getItems().size(); i++) {
						sm.addItem(viewInfoDataViewAdapter.getItem(i));
					}
					sm.hideConteiner();
					viewInfoDataViewAdapter.notifyDataSetChanged();
				}
			});

			SelectionManagerBarItem smbi_unselectall = new SelectionManagerBarItem();
			smbi_unselectall.seticon(this.mainActivity.getResources().getDrawable(
					R.drawable.selman_btn_unselall));
			smbi_unselectall.settext(R.string.str019);
			smbi_unselectall.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					sm.removeAllItems();
					sm.hideConteiner();
					viewInfoDataViewAdapter.notifyDataSetChanged();
				}
			});
			
			SelectionManagerBarItem smbi_remove = new SelectionManagerBarItem();
			smbi_remove.seticon(this.mainActivity.getResources().getDrawable(
					R.drawable.selman_btn_remove));
			smbi_remove.settext(R.string.str108);
			smbi_remove.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					final ArrayList<RecycleItemInfo> list = sm.getSelectedRecycleItems();

					// An empty selection shows a short toast instead of a dialog.
					if (list.size() != 0) {
						SCPDialog.Builder dialog = new SCPDialog.Builder(mainActivity);
						dialog.setTitle(R.string.str108);
						dialog.setIcon(R.drawable.icon_recycle);
						dialog.setMessage(R.string.str311);
						dialog.setNegativeButton(R.string.str098,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.cancel();
									}
								});
						dialog.setPositiveButton(R.string.str097,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.cancel();
										// setItemsList() copies the selection into the executor,
										// whose onPreExecute() then leaves selection mode and
										// clears the selection manager.
										OperationExecutor oe = new OperationExecutor();
										oe.setCurrentAction(OperationExecutor.ACTION_REMOVE_LIST);
										oe.setItemsList(list);
										oe.execute();
									}
								});
						dialog.create().show();
					} else {
						Toast.makeText(
								mainActivity.getApplicationContext(),
								R.string.str304,
								Toast.LENGTH_SHORT).show();
					}
				}
			});

			SelectionManagerBarItem smbi_restore = new SelectionManagerBarItem();
			smbi_restore.seticon(this.mainActivity.getResources().getDrawable(
					R.drawable.selman_btn_restore));
			smbi_restore.settext(R.string.str305);
			smbi_restore.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					final ArrayList<RecycleItemInfo> list = sm
							.getSelectedRecycleItems();

					if (list.size() != 0) {
						SCPDialog.Builder dialog = new SCPDialog.Builder(
								mainActivity);
						dialog.setTitle(R.string.str305);
						dialog.setIcon(R.drawable.icon_recycle);
						dialog.setMessage(R.string.str306);
						dialog.setNegativeButton(R.string.str098,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.cancel();
									}
								});
						dialog.setPositiveButton(R.string.str097,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.cancel();

										// Both containers are closed before switching to the
										// restore screen.
										sm.hideConteiner();
										tb.hideConteiner();

										// Only paths go to the service, in the order
										// getSelectedRecycleItems() returned them; for example,
										// two selected items give a two-element path list.
										ArrayList<String> tmp = new ArrayList<String>();
										for (int i = 0; i < list.size(); i++) {
											tmp.add(list.get(i).getPath());
										}
										
										// Without a service nothing is restored and a generic
										// error toast is shown; VIEWMODE and the displayed screen
										// stay on the info view.
										ServiceMain serviceMain = mainActivity.getMainService();
										if (serviceMain != null) {
											serviceMain.startRecycleRestore(tmp);
											showViewRestore();
										} else {
											Toast.makeText(
													mainActivity.getApplicationContext(),
													"Error",
													Toast.LENGTH_SHORT).show();
										}
									}
								});
						dialog.create().show();
					} else {
						Toast.makeText(
								mainActivity.getApplicationContext(),
								R.string.str304,
								Toast.LENGTH_SHORT).show();
					}
				}
			});

			SelectionManagerBarItem smbi_cancel = new SelectionManagerBarItem();
			smbi_cancel.seticon(this.mainActivity.getResources().getDrawable(
					R.drawable.selman_btn_cancel));
			smbi_cancel.settext(R.string.str037);
			smbi_cancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					viewInfoDataViewAdapter.changeSelectionMode();
				}
			});

			sm.addBarItem(smbi_unselectall);
			sm.addBarItem(smbi_selectall);
			sm.addBarItem(smbi_remove);
			sm.addBarItem(smbi_restore);
			sm.addBarItem(smbi_cancel);
		}
	}

	/**
	 * Reloads the recycle contents off the UI thread. doInBackground gathers the items and totals
	 * from RecycleUtil. onPostExecute installs a fresh adapter, updates the activity's summary and
	 * starts icon loading for the visible rows. It then writes the totals to the widget database
	 * and sends a broadcast.
	 */
	private class ViewInfoRefreshList extends AsyncTask<Void, Void, Integer> {
		/**
		 * True from onPreExecute() until onPostExecute().
		 */
		public boolean ALIVE;
		private ArrayList<RecycleItemInfo> items;
		private long RECYCLE_SIZE;
		private int RECYCLE_COUNT_FILES;
		private int RECYCLE_COUNT_FOLDERS;

		@Override
		protected void onPreExecute() {
			ALIVE = true;
			vIWaitView.setVisibility(View.VISIBLE);
		}

		@Override
		protected Integer doInBackground(Void... params) {
			RecycleUtil rm = new RecycleUtil(mainActivity.getApplicationContext());
			rm.calculateInfo();
			items = rm.getItemsInRecycle();
			RECYCLE_SIZE = rm.getSize();
			RECYCLE_COUNT_FILES = rm.getFilesCount();
			RECYCLE_COUNT_FOLDERS = rm.getFoldersCount();

			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			ALIVE = false;

			// If the toolbar's container is open the refresh only closes it; otherwise the toolbar
			// is shown if it is hidden.
			if (tb != null) {
				if (tb.isConteinerShow()) {
					tb.hideConteiner();
				} else if (!tb.isShowing()) {
					tb.show();
				}
			}

			mainActivity.setRecycleInfoVisivility(View.VISIBLE);
			mainActivity.setRecycleInfo(RECYCLE_SIZE, RECYCLE_COUNT_FILES, RECYCLE_COUNT_FOLDERS);
			// A new adapter starts with selection mode off. The grid is then scrolled to
			// TOP_VISIBLE_ITEM, the position the last OperationExecutor saved.
			viewInfoDataViewAdapter = new ViewInfoDataViewAdapter(mainActivity.getApplicationContext(), items);
			gvIList.setAdapter(viewInfoDataViewAdapter);
			gvIList.setSelection(TOP_VISIBLE_ITEM);

			vIWaitView.setVisibility(View.INVISIBLE);

			runUpdateThreads(items);

			// The widget database is written on the UI thread, and the broadcast that follows
			// tells receivers of that action to reload the cleaner totals.
			WidgetsDBUtil wdb_util = new WidgetsDBUtil(mainActivity.getApplicationContext());
			WidgetCleanerInfoConteiner wmic = wdb_util.getCleanerInfo();
			wmic.setRecycleSize(RECYCLE_SIZE);
			wmic.setRecycleFilesCount(RECYCLE_COUNT_FILES);
			wmic.setRecycleFoldersCount(RECYCLE_COUNT_FOLDERS);
			wdb_util.writeCleanerInfo(wmic);
			wdb_util.close();
			Intent intent_refresh_main_widget = new Intent("INTENT_SCP_ACTION_UPDATEWIDGET_CLEANER_INFO");
			mainActivity.sendBroadcast(intent_refresh_main_widget);
		}
	}

	/**
	 * Posted to the grid so the visible range is read after layout. For each visible row it starts
	 * one thread that fills in a missing icon, restore path or folder details. The thread writes
	 * the item back and posts a redraw only if something changed.
	 */
	private void runUpdateThreads(final ArrayList<RecycleItemInfo> list) {
		gvIList.post(new Runnable() {
			@Override
			public void run() {
				int first = gvIList.getFirstVisiblePosition();
				int _end = gvIList.getLastVisiblePosition();
				// Before layout getLastVisiblePosition() is -1, so the range is capped at six
				// rows. For example, a 3-item list gives positions 0..2, a 20-item list gives
				// 0..5, and an empty list gives -1, so the loop never runs.
				if (_end == -1) {
					if (list.size() <= 5) {
						_end = list.size() - 1;
					} else {
						_end = 5;
					}
				}
				for (int i = first; i < _end + 1; i++) {
					final int ii = i;
					Thread thUIUpdater = new Thread(new Runnable() {
						public void run() {
							boolean NEED_TO_UPDATE = false;

							RecycleItemInfo rii = list.get(ii);
							// Files are processed only while no icon is cached. A generated
							// preview is tried first, then the extension's icon, then a generic
							// image, audio or video drawable chosen by extension. An extension
							// with no match leaves no icon, and the adapter draws the default file
							// icon.
							if (rii.isFile()) {
								if (rii.getIconBytes() == null) {
									String ext = SCPlib.getFileExtension(rii.getName());
									Bitmap icon = SCPlib.getFilePreview(
											mainActivity.getApplicationContext(),
											rii.getPath(),
											ext,
											mainActivity.getExtensionsIcons());

									if (icon != null) {
										rii.setIcon(icon);
										NEED_TO_UPDATE = true;
									}

									if (rii.getIconBytes() == null) {
										if (mainActivity.getExtensionsIcons().containsKey(ext)) {
											Bitmap extIcon = mainActivity.getExtensionsIcons().get(ext);
											if (extIcon != null) {
												rii.setIcon(extIcon);
												NEED_TO_UPDATE = true;
											}
										} else if (mainActivity.getImagesExtensions().contains(ext)) {
											rii.setIcon(mainActivity.getResources().getDrawable(R.drawable.icon_default_image));
											NEED_TO_UPDATE = true;
										} else if (mainActivity.getMusicExtensions().contains(ext)) {
											rii.setIcon(mainActivity.getResources().getDrawable(R.drawable.icon_default_audio));
											NEED_TO_UPDATE = true;
										} else if (mainActivity.getVideosExtensions().contains(ext)) {
											rii.setIcon(mainActivity.getResources().getDrawable(R.drawable.icon_default_video));
											NEED_TO_UPDATE = true;
										}
									}

									// This lookup sits inside the missing-icon check, so a file's
									// restore path is fetched from RecycleUtil only on a pass
									// where it still had no icon.
									if (rii.getRestorePath() == null) {
										RecycleItemInfo rii_db = RecycleUtil.getRecycleItemInfo(mainActivity.getApplicationContext(),
												rii.getPath());
										rii.setRestorePath(rii_db.getRestorePath());
										NEED_TO_UPDATE = true;
									}
								}
							} else {
								// Folders load their file and folder lists, restore path and size
								// from RecycleUtil; a non-null restore path marks a folder as
								// already loaded, so later scrolls skip it.
								if (rii.getRestorePath() == null) {
									RecycleItemInfo rii_db = RecycleUtil.getRecycleItemInfo(mainActivity.getApplicationContext(),
											rii.getPath());
									rii.setFilesList(rii_db.getFilesList());
									rii.setFoldersList(rii_db.getFoldersList());
									rii.setRestorePath(rii_db.getRestorePath());
									rii.setSize(rii_db.getSize());
									NEED_TO_UPDATE = true;
								}
							}

							// The item is changed in place, so set() stores the same reference.
							// The redraw is posted to the activity's handler because adapter
							// notifications must reach views on their own thread.
							if (NEED_TO_UPDATE) {
								list.set(ii, rii);
								handler.post(new Runnable() {

									@Override
									public void run() {
										viewInfoDataViewAdapter.notifyDataSetChanged();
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
	 * Grid adapter over a list that is shared by reference with the refresh task and the icon
	 * threads; SELECTION_MODE decides whether rows show checkboxes.
	 */
	private class ViewInfoDataViewAdapter extends BaseAdapter {
		ArrayList<RecycleItemInfo> items;

		private boolean SELECTION_MODE;

		public ViewInfoDataViewAdapter(Context context,
				ArrayList<RecycleItemInfo> list) {
			this.items = list;
			this.SELECTION_MODE = false;
		}

		public int getCount() {
			return items.size();
		}

		public RecycleItemInfo getItem(int position) {
			return items.get(position);
		}

		public ArrayList<RecycleItemInfo> getItems() {
			return this.items;
		}

		public long getItemId(int position) {
			return position;
		}

		public void setSelectionMode(boolean value) {
			this.SELECTION_MODE = value;
		}

		public boolean getSelectionMode() {
			return this.SELECTION_MODE;
		}

		/**
		 * Turning the mode off clears the selection and swaps the selection bar for the toolbar;
		 * turning it on does the reverse. Both paths redraw so checkboxes appear or vanish.
		 */
		private void changeSelectionMode() {
			if (SELECTION_MODE) {
				SELECTION_MODE = false;
				sm.removeAllItems();
				sm.hide();
				tb.show();
				notifyDataSetChanged();
			} else {
				SELECTION_MODE = true;
				sm.show();
				tb.hide();
				notifyDataSetChanged();
			}
		}

		/**
		 * Caches a row's widgets in the view's tag so recycled rows skip the findViewById lookups.
		 */
		class ViewHolder {
			ImageView checkbox;
			ImageView icon;
			TextView name;
			TextView respath_value;
			View info;
			TextView files_value;
			TextView files_text;
			ImageView files_icon;
			TextView folders_value;
			TextView folders_text;
			ImageView folders_icon;
			TextView date;
			TextView size;
			TextView size_text;
			ImageView respath_icon;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are inflated only when the grid has no view to reuse. A reused row keeps its
			// holder, so the code below sets every widget whose state differs between files,
			// folders and selection modes.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.view_recycleinfo_item,
						null);
				holder.checkbox = (ImageView) convertView
						.findViewById(R.id.VRI_checkbox);
				holder.icon = (ImageView) convertView
						.findViewById(R.id.VRI_icon);
				holder.name = (TextView) convertView
						.findViewById(R.id.VRI_name);
				holder.respath_value = (TextView) convertView
						.findViewById(R.id.VRI_restorepath_value);
				holder.info = convertView.findViewById(R.id.VRI_info);
				holder.files_value = (TextView) convertView
						.findViewById(R.id.VRI_files_value);
				holder.files_text = (TextView) convertView
						.findViewById(R.id.VRI_files_text);
				holder.folders_value = (TextView) convertView
						.findViewById(R.id.VRI_folders_value);
				holder.folders_text = (TextView) convertView
						.findViewById(R.id.VRI_folders_text);
				holder.date = (TextView) convertView
						.findViewById(R.id.VRI_date);
				holder.size = (TextView) convertView
						.findViewById(R.id.VRI_size);
				holder.size_text = (TextView) convertView
						.findViewById(R.id.VRI_size_text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// loading info
			RecycleItemInfo rii = this.items.get(position);
			Bitmap icon = rii.getIconBitmap();
			String item_name = rii.getName();
			String respath = rii.getRestorePath();
			int cnt_files = rii.getFilesCount();
			int cnt_folders = rii.getFoldersCount();
			long item_size = rii.getSize();
			// An unknown size of -1 is displayed as 0.
			if (item_size == -1) {
				item_size = 0;
			}
			long item_datemod = rii
					.getLastModifiedDate();
			// Pattern gives hours and minutes, two spaces, then day.month.year, formatted in the
			// default time zone.
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm  dd.MM.yyyy");
			String str_date = sdf.format(new Date(item_datemod));
			String str_size = SCPlib.getSizeString(item_size);
			if (str_size == null) {
				str_size = "0 b";
			}

			// The size string is split on spaces into a number and a unit, which go to separate
			// views; the fallback "0 b" splits into "0" and "b", so both parts exist.
			String[] str_size_array = str_size.split(" ");
			if (rii.isFile()) {
				if (icon != null) {
					holder.icon.setImageBitmap(icon);
				} else {
					holder.icon
							.setImageResource(R.drawable.icon_default_file);
				}
				holder.info.setVisibility(View.INVISIBLE);
			} else {
				// Only a folder whose counts sum to exactly 0 gets the empty-folder icon; unknown
				// negative counts such as -1 files and 0 folders sum to -1 and get the full-folder
				// icon.
				if (cnt_files + cnt_folders == 0) {
					holder.icon
							.setImageResource(R.drawable.icon_default_folder);
				} else {
					holder.icon
							.setImageResource(R.drawable.icon_default_folder_full);
				}
				holder.info.setVisibility(View.VISIBLE);
				// Negative counts display as "--". Otherwise the label string depends on the
				// count: 1 uses one string, 2 to 4 another, and 0 or 5 and above a third. For
				// example, 3 files use str023 and 12 files use str024.
				if (cnt_files < 0) {
					holder.files_value.setText("--");
					holder.files_text.setText(R.string.str024);
				} else {
					holder.files_value.setText(Integer.toString(cnt_files));
					if (cnt_files == 0) {
						holder.files_text.setText(R.string.str024);
					} else if (cnt_files == 1) {
						holder.files_text.setText(R.string.str022);
					} else if (cnt_files < 5) {
						holder.files_text.setText(R.string.str023);
					} else {
						holder.files_text.setText(R.string.str024);
					}
				}
				if (cnt_folders < 0) {
					holder.folders_value.setText("--");
					holder.folders_text.setText(R.string.str027);
				} else {
					holder.folders_value.setText(Integer.toString(cnt_folders));
					if (cnt_folders == 0) {
						holder.folders_text.setText(R.string.str027);
					} else if (cnt_folders == 1) {
						holder.folders_text.setText(R.string.str025);
					} else if (cnt_folders < 5) {
						holder.folders_text.setText(R.string.str026);
					} else {
						holder.folders_text.setText(R.string.str027);
					}
				}
			}

			holder.name.setText(item_name);
			if (respath != null) {
				holder.respath_value.setText(respath);
			} else {
				holder.respath_value.setText(R.string.str299);
			}
			holder.size.setText(str_size_array[0]);
			holder.size_text.setText(str_size_array[1]);
			holder.date.setText(str_date);

			// Even positions get the second background and odd ones the first, alternating the row
			// shading.
			if ((position % 2) < 1) {
				convertView
						.setBackgroundResource(R.drawable.viewsimpleitem_item_background_second);
			} else {
				convertView
						.setBackgroundResource(R.drawable.viewsimpleitem_item_background_first);
			}

			if (this.SELECTION_MODE) {
				holder.checkbox.setVisibility(View.VISIBLE);
				// sm may be null here only if rows are drawn before the selection manager exists.
				if (sm != null && sm.isItemContains(rii)) {
					holder.checkbox
							.setImageResource(R.drawable.viewsimpleitem_item_checkbox_selected);
				} else {
					holder.checkbox
							.setImageResource(R.drawable.viewsimpleitem_item_checkbox_unselected);
				}
			} else {
				holder.checkbox.setVisibility(View.GONE);
			}

			return convertView;
		}
	}

	/**
	 * Builds a popup titled with the item's name, with remove and restore entries, each behind a
	 * confirmation dialog. Remove runs through OperationExecutor, while restore sends the single
	 * path to the service and switches to the restore screen.
	 */
	private void showItemOptions(View v, RecycleItemInfo item) {
		final RecycleItemInfo rii = item;
		final VerticalQuickAction popup_window = new VerticalQuickAction(
				mainActivity);
		popup_window.setTitle(rii.getName());

		VerticalActionItem vai_remove = new VerticalActionItem();
		vai_remove.setIcon(mainActivity.getResources().getDrawable(
				R.drawable.popup_icon_remove));
		vai_remove.setText(mainActivity.getString(R.string.str307));
		vai_remove.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				popup_window.dismiss();
				SCPDialog.Builder dialog = new SCPDialog.Builder(mainActivity);
				dialog.setTitle(rii.getName());
				dialog.setIcon(R.drawable.scanresultview_title_icon);
				dialog.setMessage(R.string.str242);
				dialog.setNegativeButton(R.string.str098,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						});
				dialog.setPositiveButton(R.string.str097,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
								OperationExecutor oe = new OperationExecutor();
								oe.setCurrentAction(OperationExecutor.ACTION_REMOVE);
								oe.setItem(rii);
								oe.execute();
							}
						});
				dialog.create().show();
			}
		});

		VerticalActionItem vai_restore = new VerticalActionItem();
		vai_restore.setIcon(mainActivity.getResources().getDrawable(
				R.drawable.popup_icon_restore));
		vai_restore.setText(mainActivity.getString(R.string.str305));
		vai_restore.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				popup_window.dismiss();
				SCPDialog.Builder dialog = new SCPDialog.Builder(mainActivity);
				dialog.setTitle(rii.getName());
				dialog.setIcon(R.drawable.scanresultview_title_icon);
				dialog.setMessage(R.string.str308);
				dialog.setNegativeButton(R.string.str098,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						});
				dialog.setPositiveButton(R.string.str097,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
								
								ArrayList<String> list = new ArrayList<String>();
								list.add(rii.getPath());
								
								ServiceMain serviceMain = mainActivity.getMainService();
								if (serviceMain != null) {
									serviceMain.startRecycleRestore(list);
									showViewRestore();
								} else {
									Toast.makeText(
											mainActivity.getApplicationContext(),
											"Error",
											Toast.LENGTH_SHORT).show();
								}
							}
						});
				dialog.create().show();
			}
		});

		popup_window.addActionItem(vai_remove);
		popup_window.addSeparator();
		popup_window.addActionItem(vai_restore);
		popup_window.show(v);
	}

	/**
	 * Runs one recycle change, chosen by CURRENT_ACTION, off the UI thread. The wait view is shown
	 * and selection mode is left beforehand. Afterwards it shows a toast and always starts a new
	 * refresh. The setters must be called before execute(), because doInBackground reads the
	 * fields; a null or unknown action changes nothing but still refreshes.
	 */
	private class OperationExecutor extends AsyncTask<Void, Void, Integer> {
		// actions
		public static final String ACTION_REMOVE = "ACTION_REMOVE";
		public static final String ACTION_REMOVE_LIST = "ACTION_REMOVE_LIST";
		public static final String ACTION_CLEAR_RECYCLE = "ACTION_CLEAR_RECYCLE";
		// actions

		// args
		private String CURRENT_ACTION;
		private RecycleItemInfo ITEM;
		private ArrayList<RecycleItemInfo> ITEMS_LIST;
		// args

		// setters
		public void setCurrentAction(final String action) {
			CURRENT_ACTION = action;
		}

		public void setItem(RecycleItemInfo item) {
			ITEM = item;
		}

		/**
		 * Copies the elements into a new list, so later changes to the caller's list, such as the
		 * selection being cleared, do not change what gets removed.
		 */
		public void setItemsList(ArrayList<RecycleItemInfo> list) {
			ITEMS_LIST = new ArrayList<RecycleItemInfo>();
			for (int i = 0; i < list.size(); i++) {
				ITEMS_LIST.add(list.get(i));
			}
		}

		// setters

		@Override
		protected Integer doInBackground(Void... params) {
			if (CURRENT_ACTION != null) {
				if (CURRENT_ACTION.equals(ACTION_REMOVE)) {
					if (ITEM != null) {
						RecycleUtil rm = new RecycleUtil(
								mainActivity.getApplicationContext());
						rm.removeFromRecycle(ITEM.getPath());
					}
				} else if (CURRENT_ACTION.equals(ACTION_REMOVE_LIST)) {
					if (ITEMS_LIST != null && ITEMS_LIST.size() > 0) {
						for (int i = 0; i < ITEMS_LIST.size(); i++) {
							// A fresh RecycleUtil is created for each path removed.
							RecycleUtil rm = new RecycleUtil(
									mainActivity.getApplicationContext());
							rm.removeFromRecycle(ITEMS_LIST.get(i).getPath());
						}
					}
				} else if (CURRENT_ACTION.equals(ACTION_CLEAR_RECYCLE)) {
					RecycleUtil rm = new RecycleUtil(
							mainActivity.getApplicationContext());
					rm.clearRecycle();
				}
			}
			return 0;
		}

		@Override
		protected void onPreExecute() {
			// Saved so the refresh started in onPostExecute() scrolls back to the same place.
			TOP_VISIBLE_ITEM = gvIList.getFirstVisiblePosition();
			vIWaitView.setVisibility(View.VISIBLE);

			// Leaving selection mode also clears the selection manager and brings the toolbar
			// back.
			if (viewInfoDataViewAdapter.getSelectionMode()) {
				viewInfoDataViewAdapter.changeSelectionMode();
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			vIWaitView.setVisibility(View.INVISIBLE);

			if (CURRENT_ACTION != null) {
				if (CURRENT_ACTION.equals(ACTION_REMOVE)) {
					Toast.makeText(mainActivity.getApplicationContext(),
							R.string.str300,
							Toast.LENGTH_SHORT).show();
				} else if (CURRENT_ACTION.equals(ACTION_REMOVE_LIST)) {
					Toast.makeText(mainActivity.getApplicationContext(),
							R.string.str300,
							Toast.LENGTH_SHORT).show();
				} else if (CURRENT_ACTION.equals(ACTION_CLEAR_RECYCLE)) {
					Toast.makeText(mainActivity.getApplicationContext(),
							R.string.str301,
							Toast.LENGTH_SHORT).show();
				}
			}

			// The refresh runs after every action, including ones that did nothing, so the grid
			// and widget totals reflect the recycle area's current state.
			new ViewInfoRefreshList().execute();
		}
	}

	// end view_info

	// view_restore

	private void showViewRestore() {
		// Records the restore screen and swaps it in only in view mode 2, posting the swap to the
		// handler like showViewInfo().
		this.VIEWMODE = VIEWMODE_RECYCLERESTORE;
		
		if (mainActivity.getViewMode() == 2) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					layoutConteiner.removeAllViews();
					layoutConteiner.addView(viewRestore);
				}
			});
		}
	}

	/**
	 * This setter and the ones below post their widget updates to the activity's handler, so they
	 * can be called from a background thread; updates are applied in the order they were posted.
	 */
	public void setRestoreCurrentAction(final String text) {
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				tvRInfoCurrentAction.setText(text);
			}
		});
	}
	
	public void setRestoreProgress(final int max, final int progress) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				// Max is set before progress, so the new value is measured against the new range;
				// for example, max 10 with progress 7 fills 70% of the bar.
				pbRInfoProgressbar.setMax(max);
				pbRInfoProgressbar.setProgress(progress);
			}
		});
	}
	
	public void setRestoreProgressbarText(final String text) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				tvRInfoProgressbarText.setText(text);
			}
		});
	}
	
	public void setRestoreCurrentItem(final String text) {
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				tvRInfoCurrentItem.setText(text);
			}
		});
	}
	
	public void setRestoreCountCurrent(final String text) {
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				tvRInfoCountCurrent.setText(text);
			}
		});
	}
	
	public void setRestoreCountTotal(final String text) {
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				tvRInfoCountTotal.setText(text);
			}
		});
	}
	
	public void setRestoreTime(final String text) {
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				tvRInfoTime.setText(text);
			}
		});
	}
	
	// end view_restore

	// view_restore_result

	public void onFinishedRestore(ArrayList<GarviVanItemInfo> badItems) {
		// Stored before the switch, because the result task that showViewRestoreResult() starts
		// reads bad_items.
		bad_items = badItems;
		showViewRestoreResult();
	}

	/**
	 * Unlike the other show methods it starts RefreshRestoreResultInfo even when the view is not
	 * swapped in, so the result widgets and widget totals are updated either way.
	 */
	private void showViewRestoreResult() {
		this.VIEWMODE = VIEWMODE_RECYCLERESTORERESULT;
		if (mainActivity.getViewMode() == 2) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					layoutConteiner.removeAllViews();
					layoutConteiner.addView(viewRestoreResult);
				}
			});
		}

		new RefreshRestoreResultInfo().execute();
	}

	/**
	 * Totals the items that failed to restore and fills in the result screen, while a separate
	 * thread recomputes the recycle totals stored for the widget and broadcasts the update.
	 */
	private class RefreshRestoreResultInfo extends
			AsyncTask<Void, Void, Integer> {
		private long SIZE;
		private int FILES_COUNT;
		private int FOLDERS_COUNT;
		private Thread thUpdateWidgetInfo;

		@Override
		protected void onPreExecute() {
			SIZE = 0;
			FILES_COUNT = 0;
			FOLDERS_COUNT = 0;

			// Created on the UI thread in onPreExecute() but started from doInBackground() after
			// the totals loop, so widget work never blocks the UI thread.
			thUpdateWidgetInfo = new Thread(new Runnable() {
				public void run() {
					WidgetsDBUtil wdb_util = new WidgetsDBUtil(mainActivity.getApplicationContext());
					WidgetCleanerInfoConteiner wmic = wdb_util.getCleanerInfo();
					RecycleUtil rm = new RecycleUtil(mainActivity.getApplicationContext());
					rm.calculateInfo();
					wmic.setRecycleSize(rm.getSize());
					wmic.setRecycleFilesCount(rm.getFilesCount());
					wmic.setRecycleFoldersCount(rm.getFoldersCount());
					wdb_util.writeCleanerInfo(wmic);
					wdb_util.close();
					Intent intent_refresh_main_widget = new Intent(
							"INTENT_SCP_ACTION_UPDATEWIDGET_CLEANER_INFO");
					mainActivity.sendBroadcast(intent_refresh_main_widget);
				}
			});
		}

		@Override
		protected Integer doInBackground(Void... params) {
			if (bad_items != null) {
				for (int i = 0; i < bad_items.size(); i++) {
					GarviVanItemInfo sii = bad_items.get(i);
					// Only files add to SIZE; folders are counted but add nothing. For example,
					// files of 100 and 50 bytes plus one folder give SIZE 150, FILES_COUNT 2 and
					// FOLDERS_COUNT 1.
					if (sii.isFile()) {
						SIZE += sii.getSize();
						FILES_COUNT++;
					} else {
						FOLDERS_COUNT++;
					}
				}
			}
			thUpdateWidgetInfo.start();
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (bad_items != null) {
				// An empty list hides the failure panel and its button and shows str320, as the
				// null case below does.
				if (bad_items.size() == 0) {
					vRRBadInfoBackground.setVisibility(View.INVISIBLE);
					btnRRBadInfoView.setVisibility(View.INVISIBLE);
					tvRRInfoText.setText(R.string.str320);
				} else {
					vRRBadInfoBackground.setVisibility(View.VISIBLE);
					btnRRBadInfoView.setVisibility(View.VISIBLE);
					tvRRInfoText.setText(R.string.str322);
					tvRRBadInfoText.setText(R.string.str321);
					String size_text = SCPlib.getSizeString(SIZE);
					// Empty as well as null text falls back to "0 b", so the split always yields a
					// number and a unit.
					if (size_text == null || size_text.length() == 0) {
						size_text = "0 b";
					}
					String[] size_text_array = size_text.split(" ");
					tvRRBadInfoSizeDigital.setText(size_text_array[0]);
					tvRRBadInfoSizeWord.setText(size_text_array[1]);
					tvRRBadInfoFilesValue.setText(Integer.toString(FILES_COUNT));
					// Same count-to-label choice as the grid rows: 1, then 2 to 4, then 0 or 5 and
					// above.
					if (FILES_COUNT == 0) {
						tvRRBadInfoFilesText.setText(R.string.str024);
					} else if (FILES_COUNT == 1) {
						tvRRBadInfoFilesText.setText(R.string.str022);
					} else if (FILES_COUNT < 5) {
						tvRRBadInfoFilesText.setText(R.string.str023);
					} else {
						tvRRBadInfoFilesText.setText(R.string.str024);
					}
					tvRRBadInfoFoldersValue.setText(Integer
							.toString(FOLDERS_COUNT));
					if (FOLDERS_COUNT == 0) {
						tvRRBadInfoFoldersText.setText(R.string.str027);
					} else if (FOLDERS_COUNT == 1) {
						tvRRBadInfoFoldersText.setText(R.string.str025);
					} else if (FOLDERS_COUNT < 5) {
						tvRRBadInfoFoldersText.setText(R.string.str026);
					} else {
						tvRRBadInfoFoldersText.setText(R.string.str027);
					}
				}
			} else {
				vRRBadInfoBackground.setVisibility(View.INVISIBLE);
				btnRRBadInfoView.setVisibility(View.INVISIBLE);
				tvRRInfoText.setText(R.string.str320);
			}
		}
	}
	// end view_restore_result
}
