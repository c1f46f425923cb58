/*
 * Runs a three-screen backup manager inside the main activity's container: a grid of stored
 * backups, a live restore-progress screen, and a restore-result summary. The constructor posts
 * init to the activity's handler, and init inflates all three screens, wires their listeners,
 * picks the starting screen from the service's backups mode and starts a background list load.
 * VIEWMODE records the current screen, and the show helpers swap the container only while the
 * activity's view mode is 3. Removal runs in an AsyncTask that deletes backup files and then
 * reloads the list. A restore is handed to ServiceMain, which reports back through the setRestore
 * methods and finally onFinishedRestore. File counts and unpacked sizes for visible rows are
 * filled in lazily by worker threads.
 */
package ru.garvivan.pro.lib;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import ru.garvivan.pro.ActivityMain;
import ru.garvivan.pro.ActivityViewBadItems;
import ru.garvivan.pro.R;
import ru.garvivan.pro.ServiceMain;

public class BackupsManager {
	private ActivityMain mainActivity;
	private Handler handler;

	/**
	 * Current screen, one of the three constants below; show(), onBackPressed() and the show
	 * helpers read or set it. setViewMode and show(int) accept any int, and show() falls back to
	 * the info screen for an unknown value.
	 */
	private int VIEWMODE;
	public static final int VIEWMODE_BACKUPSINFO = 1;
	public static final int VIEWMODE_BACKUPSRESTORE = 2;
	public static final int VIEWMODE_BACKUPSRESTORERESULT = 3;
	
	private LayoutInflater inflater;
	private ViewInfoDataViewAdapter viewInfoDataViewAdapter;
	private ToolsBar tb;
	private SelectionManager sm;
	
	private LinearLayout layoutConteiner;
	
	private View viewInfo;
		private ImageView ivRInfoIconData;
		private Animation animRInfoIconData;
		private GridView gvIList;
		private View vIWaitView;
	
	private View viewRestore;
		private ProgressBar pbRInfoProgressbar;
		private TextView tvRInfoProgressbarText;
		private TextView tvRInfoCountCurrent;
		private TextView tvRInfoCountTotal;
		private TextView tvRInfoTime;
		private TextView tvRInfoCurrentAction;
		private TextView tvRInfoCurrentItem;
		
		private View btnRCancelRestore;
	
	private View viewRestoreResult;
		private TextView tvRRInfoText;
		private View vRRBadInfoBackground;
		private TextView tvRRBadInfoText;
		private TextView tvRRBadInfoFilesValue;
		private TextView tvRRBadInfoFilesText;
		private TextView tvRRBadInfoSizeDigital;
		private TextView tvRRBadInfoSizeWord;
		private View btnRRBadInfoView;
	
	/**
	 * Only stores the activity and its handler here; every view and listener is created later,
	 * when the posted init runnable runs on the handler's thread, so the view fields stay null
	 * until then.
	 */
	public BackupsManager(ActivityMain amain) {
		mainActivity = amain;
		handler = mainActivity.getHandler();
		handler.post(
			new Runnable() {
				public void run() {
					init();
				}
			}
		);
	}
	
	private void init() {
		inflater = (LayoutInflater) mainActivity.getApplicationContext().
				getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Host layout that holds exactly one of the three screens at a time; each show helper
		// empties it before adding its own view.
		layoutConteiner = (LinearLayout) mainActivity.findViewById(R.id.AM_container);
		
		viewInfo = (ViewGroup) inflater.inflate(R.layout.view_backupsinfo, null);
			gvIList = (GridView) viewInfo.findViewById(R.id.VBI_list);
			vIWaitView = viewInfo.findViewById(R.id.VBI_content_wait);
			initViewInfoToolsBar();
			initViewInfoSelectionManager();
		
		// Starts the first load at the top of the grid; OperationExecutor later stores the current
		// first visible row here so a reload after deletion keeps the scroll position.
		TOP_VISIBLE_ITEM = 0;
		
		// When scrolling stops (state 0 is the idle state), details are fetched for whichever rows
		// are now on screen.
		gvIList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if(scrollState == 0) {
					runUpdateThreads(viewInfoDataViewAdapter.getItems());
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
		});
		gvIList.setSelector(R.drawable.viewsimpleitem_list_selector);
		// In selection mode a tap toggles the backup in the selection and redraws so its checkbox
		// image changes; otherwise it opens the remove/restore popup anchored to the tapped row.
		gvIList.setOnItemClickListener(
			new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapter, View view, int position,
						long id) {
					if(viewInfoDataViewAdapter.getSelectionMode()) {
						BackupInfo bi = viewInfoDataViewAdapter.getItem(position);
						if(sm.isItemContains(bi)) {
							sm.removeItem(bi);
						}else{
							sm.addItem(bi);
						}
						viewInfoDataViewAdapter.notifyDataSetChanged();
					}else{
						showItemOptions(view, viewInfoDataViewAdapter.getItem(position));					
					}
				}
			}
		);
		// A long press does exactly what a tap does; returning true consumes the event so no click
		// is delivered afterwards.
		gvIList.setOnItemLongClickListener(
			new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> adapter, View view, int position,
						long id) {
					if(viewInfoDataViewAdapter.getSelectionMode()) {
						BackupInfo bi = viewInfoDataViewAdapter.getItem(position);
						if(sm.isItemContains(bi)) {
							sm.removeItem(bi);
						}else{
							sm.addItem(bi);
						}
						viewInfoDataViewAdapter.notifyDataSetChanged();
					}else{
						showItemOptions(view, viewInfoDataViewAdapter.getItem(position));
					}
					return true;
				}
			}
		);
		
		viewRestore = (ViewGroup) inflater.inflate(R.layout.view_restorebackup, null);
				ivRInfoIconData = (ImageView) viewRestore.findViewById(R.id.VRB_info_icon_data);
				pbRInfoProgressbar = (ProgressBar) viewRestore.findViewById(R.id.VRB_info_progressbar);
				tvRInfoProgressbarText = (TextView) viewRestore.findViewById(R.id.VRB_info_progressbar_text);
				tvRInfoCountCurrent = (TextView) viewRestore.findViewById(R.id.VRB_info_count_current);
				tvRInfoCountTotal = (TextView) viewRestore.findViewById(R.id.VRB_info_count_total);
				tvRInfoTime = (TextView) viewRestore.findViewById(R.id.VRB_info_time);
				tvRInfoCurrentAction = (TextView) viewRestore.findViewById(R.id.VRB_info_current_action);
				tvRInfoCurrentItem = (TextView) viewRestore.findViewById(R.id.VRB_info_current_item);
				btnRCancelRestore = viewRestore.findViewById(R.id.VRB_options_btn_cancel);
				// Once started, the icon animation replays itself from onAnimationEnd, so it
				// loops; the listener is only attached when the animation resource loaded.
				animRInfoIconData = AnimationUtils.loadAnimation(mainActivity.getApplicationContext(), R.anim.delete_info_icon_data);
				if(animRInfoIconData != null) {
					animRInfoIconData.setAnimationListener(
						new Animation.AnimationListener() {
							@Override
							public void onAnimationEnd(Animation animation) {
								ivRInfoIconData.startAnimation(animRInfoIconData);
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
								
							}

							@Override
							public void onAnimationStart(Animation animation) {
								
							}
						}
					);
				}
				// Cancelling asks for confirmation; on confirm the service is told to stop the
				// restore if it is bound, and the info screen is shown whether or not the service
				// was available.
				btnRCancelRestore.setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							SCPDialog.Builder dialog = new SCPDialog.Builder(mainActivity);
							dialog.setTitle(R.string.str285);
							dialog.setMessage(R.string.str316);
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
									ServiceMain srv = mainActivity.getMainService();
									if(srv != null) {
										srv.stopBackupsRestore();
									}
									showViewInfo();
								}
							});
							dialog.create().show();
						}
					}
				);
				
		viewRestoreResult = (ViewGroup) inflater.inflate(R.layout.view_restorebackupsresult, null);
				tvRRInfoText = (TextView) viewRestoreResult.findViewById(R.id.VRBR_info_text);
				vRRBadInfoBackground = viewRestoreResult.findViewById(R.id.VRBR_badinfo_background);
				tvRRBadInfoText = (TextView) viewRestoreResult.findViewById(R.id.VRBR_badinfo_text);
				tvRRBadInfoSizeDigital = (TextView) viewRestoreResult.findViewById(R.id.VRBR_badinfo_size_digital);
				tvRRBadInfoSizeWord = (TextView) viewRestoreResult.findViewById(R.id.VRBR_badinfo_size_word);
				tvRRBadInfoFilesValue = (TextView) viewRestoreResult.findViewById(R.id.VRBR_badinfo_files_value);
				tvRRBadInfoFilesText = (TextView) viewRestoreResult.findViewById(R.id.VRBR_badinfo_files_text);
				btnRRBadInfoView = viewRestoreResult.findViewById(R.id.VRBR_badinfo_btn_view);
				// ActivityViewBadItems receives its data through static fields, so items and
				// titles must be assigned before startActivity; bad_items is whatever
				// onFinishedRestore last stored.
				btnRRBadInfoView.setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ActivityViewBadItems.items = bad_items;
							ActivityViewBadItems.TITLE = mainActivity.getString(R.string.str318);
							ActivityViewBadItems.SUBTITLE = mainActivity.getString(R.string.str319);
							mainActivity.startActivity(new Intent(mainActivity.getApplicationContext(), ActivityViewBadItems.class));
						}
					}
				);
				
		// Registering with the service lets it call the setRestore methods and onFinishedRestore
		// on this object. Backups mode 2 means a restore is in progress, so the progress screen
		// opens; mode 1, any other value, or no service gives the info list. The result screen is
		// never chosen here.
		ServiceMain srv = mainActivity.getMainService();
		if(srv != null) {
			srv.setBackupsManager(this);
			switch(srv.getBackupsMode()) {
				case 1:
					VIEWMODE = VIEWMODE_BACKUPSINFO;
					break;
				case 2:
					VIEWMODE = VIEWMODE_BACKUPSRESTORE;
					break;
				default:
					VIEWMODE = VIEWMODE_BACKUPSINFO;
					break;
			}
		}else{
			VIEWMODE = VIEWMODE_BACKUPSINFO;
		}
		
		// First background load of the backup list, so the grid is filled as soon as init
		// finishes.
		updateBackupsInfo();
	}
	
	public void show() {
		// View mode 3 must be set before the switch, because every show helper swaps the container
		// only when getViewMode() returns 3.
		mainActivity.setViewMode(3);
		
		switch(VIEWMODE) {
			case VIEWMODE_BACKUPSINFO:
				showViewInfo();
				break;
			case VIEWMODE_BACKUPSRESTORE:
				showViewRestore();
				break;
			case VIEWMODE_BACKUPSRESTORERESULT:
				showViewRestoreResult();
				break;
			default:
				showViewInfo();
				break;
		}
	}
	
	public void show(int view_mode) {
		VIEWMODE = view_mode;
		show();
	}
	
	/**
	 * On the info screen, back leaves selection mode first, then closes an open toolbar container,
	 * and only then exits the activity. The result screen returns to the list. On the progress
	 * screen back is ignored here, so leaving requires the cancel button.
	 */
	public void onBackPressed() {
		switch(VIEWMODE) {
			case VIEWMODE_BACKUPSINFO:
				if(viewInfoDataViewAdapter != null && viewInfoDataViewAdapter.getSelectionMode()) {
					viewInfoDataViewAdapter.changeSelectionMode();
				}else{
					if(tb != null) {
						if(tb.isConteinerShow()) {
							tb.hideConteiner();
						}else{
							mainActivity.exit();
						}
					}else{
						mainActivity.exit();
					}
				}
				break;
			case VIEWMODE_BACKUPSRESTORERESULT:
				showViewInfo();
				break;
		}
	}
	
	public void onResume() {
		// Redisplays only when the activity is still on this manager's screen, so resuming into
		// another mode leaves its container alone.
		if(mainActivity.getViewMode() == 3) {
			show();
		}
	}
	
	public void setViewMode(int mode) {
		VIEWMODE = mode;
	}
	
	/**
	 * Each call starts a new task; when several overlap, each one replaces the adapter as it
	 * finishes, and the last to finish wins.
	 */
	public void updateBackupsInfo() {
		ViewInfoRefreshList vvirl = new ViewInfoRefreshList();
		vvirl.execute((Void[])null);
	}
	
	private void showViewInfo() {
		// The mode is recorded even when the screen is not visible, so a later show() opens the
		// right view. The container swap is posted to the handler, so it happens on the handler's
		// thread whichever thread calls this.
		VIEWMODE = VIEWMODE_BACKUPSINFO;
		if(mainActivity.getViewMode() == 3) {
			handler.post(
				new Runnable() {
					public void run() {
						layoutConteiner.removeAllViews();
						layoutConteiner.addView(viewInfo);
					}
				}
			);
		}
	}
	
	private void initViewInfoToolsBar() {
		// Guarded by a null check so the toolbar and its two buttons are built only once per
		// manager.
		if(tb == null) {
			tb = new ToolsBar(mainActivity.getApplicationContext(), viewInfo);
			
			ToolsBarItem tbi_selection = new ToolsBarItem();
			tbi_selection.seticon(mainActivity.getResources().getDrawable(R.drawable.toolsbar_btn_selection));
			tbi_selection.settext(R.string.str016);
			tbi_selection.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					viewInfoDataViewAdapter.changeSelectionMode();
				}
			});
			ToolsBarItem tbi_refresh = new ToolsBarItem();
			tbi_refresh.seticon(mainActivity.getResources().getDrawable(R.drawable.toolsbar_btn_refresh));
			tbi_refresh.settext(R.string.str014);
			tbi_refresh.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Refresh leaves TOP_VISIBLE_ITEM untouched, so the reloaded grid scrolls back
					// to the last stored position rather than the current one.
					new ViewInfoRefreshList().execute((Void[])null);
				}
			});
			
			tb.addItem(tbi_selection);
			tb.addItem(tbi_refresh);
		}
	}
	
	private void initViewInfoSelectionManager() {
		// Builds the selection bar once; its buttons are added further down in the order unselect
		// all, select all, remove, restore, cancel.
		if(sm == null) {
			sm = new SelectionManager(mainActivity.getApplicationContext(), viewInfo);
					
			SelectionManagerBarItem smbi_selectall = new SelectionManagerBarItem();
			smbi_selectall.seticon(mainActivity.getResources().getDrawable(R.drawable.selman_btn_selall));
			smbi_selectall.settext(R.string.str017);
			
			smbi_selectall.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Adds every row of the adapter's current list, then closes the bar container
					// and redraws so all checkboxes update.
					for(int i=0; i<viewInfoDataViewAdapter.getItems().size(); i++) {
						sm.addItem(viewInfoDataViewAdapter.getItem(i));
					}
					sm.hideConteiner();
					viewInfoDataViewAdapter.notifyDataSetChanged();
				}
			});
			
			SelectionManagerBarItem smbi_unselectall = new SelectionManagerBarItem();
			smbi_unselectall.seticon(mainActivity.getResources().getDrawable(R.drawable.selman_btn_unselall));
			smbi_unselectall.settext(R.string.str019);
			
			smbi_unselectall.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					sm.removeAllItems();
					sm.hideConteiner();
					viewInfoDataViewAdapter.notifyDataSetChanged();
				}
			});
			
			SelectionManagerBarItem smbi_remove = new SelectionManagerBarItem();
			smbi_remove.seticon(mainActivity.getResources().getDrawable(R.drawable.selman_btn_remove));
			smbi_remove.settext(R.string.str108);
			
			smbi_remove.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The selection is captured in a final local when the button is pressed, so
					// the dialog callback acts on that snapshot. An empty selection only shows a
					// toast and opens no dialog.
					final ArrayList<BackupInfo> list = sm.getSelectedBackupsItems();
						
					if(list.size() != 0) {
						SCPDialog.Builder dialog = new SCPDialog.Builder(mainActivity);
						dialog.setTitle(R.string.str108);
						dialog.setIcon(R.drawable.icon_backup);
						dialog.setMessage(R.string.str312);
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
								oe.execute((Void[])null);
							};
						});
						dialog.create().show();
					}else{
						Toast.makeText(
								mainActivity.getApplicationContext(), R.string.str304, Toast.LENGTH_SHORT).show();
					}
				}
			});
					
			SelectionManagerBarItem smbi_restore = new SelectionManagerBarItem();
			smbi_restore.seticon(mainActivity.getResources().getDrawable(R.drawable.selman_btn_restore));
			smbi_restore.settext(R.string.str305);
			
			smbi_restore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final ArrayList<BackupInfo> list = sm.getSelectedBackupsItems();					
					if(list.size() != 0) {
						SCPDialog.Builder dialog = new SCPDialog.Builder(mainActivity);
						dialog.setTitle(R.string.str305);
						dialog.setIcon(R.drawable.icon_backup);
						dialog.setMessage(R.string.str313);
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
									
								// On confirm, both bars are hidden and the selected backups are
								// reduced to their file paths before the service starts the
								// restore. Without a bound service only a short "Error" toast
								// appears and the screen stays on the list.
								sm.hideConteiner();
								tb.hideConteiner();
								
								ArrayList<String> tmp = new ArrayList<String>();
								for(int i=0; i<list.size(); i++) {
									tmp.add(list.get(i).getPath());
								}
									
								ServiceMain srv = mainActivity.getMainService();
								if(srv != null) {
									srv.startBackupsRestore(tmp);
									showViewRestore();
								}else{
									Toast.makeText(mainActivity.getApplicationContext(),
											"Error", Toast.LENGTH_SHORT).show();
								}
							};
						});
						dialog.create().show();
					}else{
						Toast.makeText(
								mainActivity.getApplicationContext(), R.string.str304, Toast.LENGTH_SHORT).show();
					}
				}
			});
					
			SelectionManagerBarItem smbi_cancel = new SelectionManagerBarItem();
			smbi_cancel.seticon(mainActivity.getResources().getDrawable(R.drawable.selman_btn_cancel));
			smbi_cancel.settext(R.string.str037);
			
			smbi_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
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
	 * Posted to the grid so the visible positions are read after pending layout. Before the first
	 * layout getLastVisiblePosition returns -1; the code then assumes the first rows: with 3 items
	 * last becomes 2, so rows 0 to 2 are updated; with 20 items last becomes 5, so six rows. With
	 * an empty list last stays -1 and the loop does not run. One thread is started per visible
	 * row.
	 */
	private void runUpdateThreads(final ArrayList<BackupInfo> list) {
		gvIList.post(
			new Runnable() {
				public void run() {
					int first = gvIList.getFirstVisiblePosition();
					int last = gvIList.getLastVisiblePosition();
					if(last == -1) {
						if(list.size() <= 5) {
							last = list.size()-1;
						}else{
							last = 5;
						}
					}
					
					Thread thUIUpdater;
					for(int i=first; i<last+1; i++) {
						final int index = i;
						thUIUpdater = new Thread(
							new Runnable() {
								@Override
								public void run() {
									// Only items with a negative files count, meaning details not
									// loaded yet, are fetched. On success the count and unpacked
									// size are written into the same BackupInfo the adapter holds,
									// and a redraw is posted to the handler. If getBackupInfo
									// returns null the item stays unloaded and is tried again on
									// the next scroll stop.
									boolean NEED_TO_UPDATE = false;
									BackupInfo bi = list.get(index);
									if(bi.getFilesCount() < 0) {
										BackupInfo tmp = BackupsUtil.getBackupInfo(bi.getPath());
										if(tmp != null) {
											bi.setFilesCount(tmp.getFilesCount());
											bi.setUnpackedSize(tmp.getUnpackedSize());
											NEED_TO_UPDATE = true;
										}
									}
									if(NEED_TO_UPDATE) {
										list.set(index, bi);
										handler.post(
											new Runnable() {
												public void run() {
													viewInfoDataViewAdapter.notifyDataSetChanged();							
												}
											}
										);
									}
								}
							}
						);
						thUIUpdater.start();
					}
				}
			}
		);
	}
	
	/**
	 * Popup titled with the backup's name, offering remove and restore separated by a divider;
	 * each action dismisses the popup before opening its confirmation dialog.
	 */
	private void showItemOptions(View v, BackupInfo item) {
		final BackupInfo bi = item;
		final VerticalQuickAction popup_window = new VerticalQuickAction(mainActivity);
				popup_window.setTitle(bi.getName());
				
				VerticalActionItem vai_remove = new VerticalActionItem();
				vai_remove.setIcon(mainActivity.getResources().getDrawable(R.drawable.popup_icon_remove));
				vai_remove.setText(mainActivity.getString(R.string.str307));
				vai_remove.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						popup_window.dismiss();
						SCPDialog.Builder dialog = new SCPDialog.Builder(mainActivity);
						dialog.setTitle(bi.getName());
						dialog.setIcon(R.drawable.icon_backup);
						dialog.setMessage(R.string.str314);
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
								// A single removal uses the same executor as bulk removal, with
								// ACTION_REMOVE and one item.
								OperationExecutor oe = new OperationExecutor();
								oe.setCurrentAction(OperationExecutor.ACTION_REMOVE);
								oe.setItem(bi);
								oe.execute((Void[])null);
							};
						});
						dialog.create().show();
					}
				});
				
				VerticalActionItem vai_restore = new VerticalActionItem();
				vai_restore.setIcon(mainActivity.getResources().getDrawable(R.drawable.popup_icon_restore));
				vai_restore.setText(mainActivity.getString(R.string.str305));
				vai_restore.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						popup_window.dismiss();
						SCPDialog.Builder dialog = new SCPDialog.Builder(mainActivity);
						dialog.setTitle(bi.getName());
						dialog.setIcon(R.drawable.scanresultview_title_icon);
						dialog.setMessage(R.string.str315);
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
										
								// The single path is wrapped in a list so the service takes the
								// same call as for a multi-backup restore.
								ArrayList<String> list = new ArrayList<String>();
								list.add(bi.getPath());
									
								ServiceMain srv = mainActivity.getMainService();
								if(srv != null) {
									srv.startBackupsRestore(list);
									showViewRestore();
								}else{
									Toast.makeText(mainActivity.getApplicationContext(),
											"Error", Toast.LENGTH_SHORT).show();
								}
							};
						});
						dialog.create().show();
					}
				});
				
				popup_window.addActionItem(vai_remove);
				popup_window.addSeparator();
				popup_window.addActionItem(vai_restore);
				popup_window.show(v);
	}
	
	private void showViewRestore() {
		// As with the info screen, the mode is recorded first and the container is swapped on the
		// handler only while view mode is 3.
		VIEWMODE = VIEWMODE_BACKUPSRESTORE;
		if(mainActivity.getViewMode() == 3) {
			handler.post(new Runnable() { public void run() {
				layoutConteiner.removeAllViews();
				layoutConteiner.addView(viewRestore); }
			});
		}
	}
	
	/**
	 * This and the following setRestore methods are the progress callbacks; each posts its change
	 * to the handler so the widgets are updated on the handler's thread, not the caller's.
	 */
	public void setRestoreCurrentAction(final String text) {
		handler.post(new Runnable() {
			public void run() {
				tvRInfoCurrentAction.setText(text);
			}
		});
	}
	
	public void setRestoreProgress(final int max, final int progress) {
		handler.post(new Runnable() {
			public void run() {
				// Max is set before progress because ProgressBar clamps progress to the current
				// max: with an old max of 100 and a new pair (500, 250), setting progress first
				// would clamp it to 100.
				pbRInfoProgressbar.setMax(max);
				pbRInfoProgressbar.setProgress(progress);
			}
		});
	}
	
	public void setRestoreProgressbarText(final String text) {
		handler.post(new Runnable() {
			public void run() {
				tvRInfoProgressbarText.setText(text);
			}
		});
	}
	
	public void setRestoreCurrentItem(final String text) {
		handler.post(new Runnable() {
			public void run() {
				tvRInfoCurrentItem.setText(text);
			}
		});
	}
	
	public void setRestoreCountCurrent(final String text) {
		handler.post(new Runnable() {
			public void run() {
				tvRInfoCountCurrent.setText(text);
			}
		});
	}
	
	public void setRestoreCountTotal(final String text) {
		handler.post(new Runnable() {
			public void run() {
				tvRInfoCountTotal.setText(text);
			}
		});
	}
	
	public void setRestoreTime(final String text) {
		handler.post(new Runnable() {
			public void run() {
				tvRInfoTime.setText(text);
			}
		});
	}
	
	/**
	 * Items the last restore reported as failed; read by the result-screen task and by the view
	 * button.
	 */
	private ArrayList<GarviVanItemInfo> bad_items;
	/**
	 * Stores the failed items before switching screens, because RefreshRestoreResultInfo reads
	 * bad_items when it runs.
	 */
	public void onFinishedRestore(ArrayList<GarviVanItemInfo> items) {
		bad_items = items;
		showViewRestoreResult();
	}
	
	private void showViewRestoreResult() {
		VIEWMODE = VIEWMODE_BACKUPSRESTORERESULT;
		if(mainActivity.getViewMode() == 3) {
			handler.post(new Runnable() { public void run() {
				layoutConteiner.removeAllViews();
				layoutConteiner.addView(viewRestoreResult); }
			});
		}
		// The result counters are recomputed on every call, even when the screen is not currently
		// visible, so the texts are ready when show() displays it.
		new RefreshRestoreResultInfo().execute((Void[])null);
	}
	
	///////////////////////////////////////
	// internal class's...
	private class ViewInfoRefreshList extends AsyncTask<Void, Void, Integer> {
		/**
		 * Loaded list, count and total size, filled in doInBackground and consumed in
		 * onPostExecute on the UI thread.
		 */
		private ArrayList<BackupInfo> items;
		private int BACKUPS_COUNT;
		private long BACKUPS_SIZE;
		
		/**
		 * True from onPreExecute until onPostExecute.
		 */
		public boolean ALIVE;

		public ViewInfoRefreshList() {
			
		}

		@Override
		protected Integer doInBackground(Void... arg0) {
			BackupsUtil bm = new BackupsUtil(mainActivity.getApplicationContext());
			
			items = bm.getBackupsList();
			BACKUPS_COUNT = bm.getBackupsCount();
			BACKUPS_SIZE = bm.getBackupsSize();
			
			return 0;
		}

		@Override
		protected void onPreExecute() {
			ALIVE = true;
			// The wait overlay is shown on the UI thread before the background load begins and
			// hidden once the new adapter is in place.
			vIWaitView.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(Integer result) {
			ALIVE = false;
			
			// If the toolbar's container is open it is closed; otherwise the toolbar is shown if
			// it was hidden.
			if(tb != null) {
				if(tb.isConteinerShow()) {
					tb.hideConteiner();
				}else if(!tb.isShowing()){
					tb.show();
				}
			}
			
			mainActivity.setBackupsInfoVisivility(View.VISIBLE);
			mainActivity.setBackupsInfo(BACKUPS_SIZE, BACKUPS_COUNT);
			
			// A fresh adapter is built on each load and starts outside selection mode. It keeps
			// the loaded list itself, so the worker threads' updates appear on
			// notifyDataSetChanged.
			viewInfoDataViewAdapter = new ViewInfoDataViewAdapter(mainActivity.getApplicationContext(), items);
			gvIList.setAdapter(viewInfoDataViewAdapter);
			gvIList.setSelection(TOP_VISIBLE_ITEM);
			
			vIWaitView.setVisibility(View.INVISIBLE);
			
			// Details are requested right away, since no scroll event fires after a reload.
			runUpdateThreads(items);
			
			// Count and size are also written to the widget database, then a broadcast with this
			// action string asks the cleaner widget to refresh.
			WidgetsDBUtil wdb_util = new WidgetsDBUtil(mainActivity.getApplicationContext());
			WidgetCleanerInfoConteiner wmic = wdb_util.getCleanerInfo();
			wmic.setBackupsSize(BACKUPS_SIZE);
			wmic.setBackupsCount(BACKUPS_COUNT);
			wdb_util.writeCleanerInfo(wmic);
			wdb_util.close();
			
			Intent intent_refresh_main_widget = new Intent("INTENT_SCP_ACTION_UPDATEWIDGET_CLEANER_INFO");
			mainActivity.sendBroadcast(intent_refresh_main_widget);
		}
	}
	
	/**
	 * Scroll position applied after each reload; see init and OperationExecutor.onPreExecute.
	 */
	private int TOP_VISIBLE_ITEM;
	/**
	 * Backs the grid with the list from the last load and owns the selection-mode flag; selected
	 * items themselves live in the SelectionManager, which getView checks to pick checkbox images.
	 */
	private class ViewInfoDataViewAdapter extends BaseAdapter {
		private ArrayList<BackupInfo> items;
		private boolean SELECTION_MODE;
		
		public ViewInfoDataViewAdapter(Context context, ArrayList<BackupInfo> items) {
			this.items = items;
			SELECTION_MODE = false;
		}

		public int getCount() {
			return items.size();
		}

		public BackupInfo getItem(int position) {
			return items.get(position);
		}

		public ArrayList<BackupInfo> getItems() {
			return items;
		}
		
		/**
		 * Row ids are positions, so an id is only meaningful for the current list.
		 */
		public long getItemId(int position) {
			return position;
		}
		
		public void setSelectionMode(boolean value) {
			SELECTION_MODE = value;
		}
		
		public boolean getSelectionMode() {
			return SELECTION_MODE;
		}
		
		/**
		 * Leaving selection mode clears the selection, hides the selection bar and shows the
		 * toolbar; entering does the reverse. Both paths redraw so checkboxes appear or disappear.
		 * Called from the toolbar, the cancel button, back, and before any removal.
		 */
		private void changeSelectionMode() {
			if(SELECTION_MODE) {
				SELECTION_MODE = false;
				sm.removeAllItems();
				sm.hide();
				tb.show();
				notifyDataSetChanged();
			}else{
				SELECTION_MODE = true;
				sm.show();
				tb.hide();
				notifyDataSetChanged();
			}
		}
		
		/**
		 * Rows are recycled: a new row inflates the layout and caches its widgets in a ViewHolder
		 * tag; a reused row takes the holder from its tag.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			
			if (convertView == null) {
				holder = new ViewHolder();
				
				convertView = inflater.inflate(R.layout.view_backupsinfo_item,	null);

				holder.checkbox = (ImageView) convertView.findViewById(R.id.VBII_checkbox);
				holder.icon = (ImageView) convertView.findViewById(R.id.VBII_icon);
				holder.name = (TextView) convertView.findViewById(R.id.VBII_name);
				holder.files_value = (TextView) convertView.findViewById(R.id.VBII_files_value);
				holder.files_text = (TextView) convertView.findViewById(R.id.VBII_files_text);
				holder.unpsize_value = (TextView) convertView.findViewById(R.id.VBII_unpackedsize_value);
				holder.unpsize_text = (TextView) convertView.findViewById(R.id.VBII_unpackedsize_text);
				holder.date = (TextView) convertView.findViewById(R.id.VBII_date);
				holder.size = (TextView) convertView.findViewById(R.id.VBII_size);
				holder.size_text = (TextView) convertView.findViewById(R.id.VBII_size_text);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			BackupInfo bi = items.get(position);
			String item_name = bi.getName();
			int files_count = bi.getFilesCount();
			long files_size = bi.getUnpackedSize();
			// Sizes are shown as a number part and a unit part, taken by splitting the size string
			// at the space, so it must contain one; a null result is replaced by "0 b".
			String str_files_size = SCPlib.getSizeString(files_size);
			if(str_files_size == null)
				str_files_size = "0 b";
			String[] str_files_size_array = str_files_size.split(" ");
			long item_size = bi.getSize();
			long item_datemod = bi.getLastModifiedDate();
			// Pattern is hours:minutes, two spaces, then day.month.year, from the backup's
			// last-modified time.
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm  dd.MM.yyyy");
			String str_date = sdf.format(new Date(item_datemod));
			String str_size = SCPlib.getSizeString(item_size);
			if(str_size == null)
				str_size = "0 b";
			String[] str_size_array = str_size.split(" ");

			holder.name.setText(item_name);
			// A negative count means details are not loaded yet, shown as "--". Otherwise the
			// label depends on the count: 1 uses str022, 2 to 4 use str023, 0 and 5 or more use
			// str024; for example 3 gives str023 and 21 gives str024.
			if(files_count < 0) {
				holder.files_value.setText("--");
				holder.files_text.setText(R.string.str024);
			}else{
				holder.files_value.setText(Integer.toString(files_count));
				if(files_count == 0) {
					holder.files_text.setText(R.string.str024);
				}else if(files_count == 1) {
					holder.files_text.setText(R.string.str022);
				}else if(files_count < 5) {
					holder.files_text.setText(R.string.str023);
				}else{
					holder.files_text.setText(R.string.str024);
				}
			}
			holder.size.setText(str_size_array[0]);
			holder.size_text.setText(str_size_array[1]);
			// A negative unpacked size means not loaded yet and shows "--" with the unit "b".
			if(files_size < 0) {
				holder.unpsize_value.setText("--");
				holder.unpsize_text.setText("b");
			}else{
				holder.unpsize_value.setText(str_files_size_array[0]);
				holder.unpsize_text.setText(str_files_size_array[1]);
			}
			holder.date.setText(str_date);
			
			// Even positions (0, 2, 4...) get the second background and odd ones the first, giving
			// alternating stripes.
			if(position%2 < 1) {
				convertView.setBackgroundResource(R.drawable.viewsimpleitem_item_background_second);
			}else{
				convertView.setBackgroundResource(R.drawable.viewsimpleitem_item_background_first);
			}

			// The checkbox shows only in selection mode, and its image reflects whether the
			// SelectionManager contains this backup.
			if(SELECTION_MODE) {
				holder.checkbox.setVisibility(View.VISIBLE);
				if(sm != null && sm.isItemContains(bi)) {
					holder.checkbox.setImageResource(R.drawable.viewsimpleitem_item_checkbox_selected);
				}else{
					holder.checkbox.setImageResource(R.drawable.viewsimpleitem_item_checkbox_unselected);
				}
			}else{
				holder.checkbox.setVisibility(View.GONE);
			}
			
			return convertView;
		}

		class ViewHolder {
			ImageView icon;
			ImageView checkbox;
			TextView name;
			TextView files_value;
			TextView files_text;
			TextView unpsize_value;
			TextView unpsize_text;
			ImageView files_icon;
			ImageView unpsize_icon;
			TextView date;
			TextView size;
			TextView size_text;
		}
	}
	
	/**
	 * Deletes one backup or a list of backup files off the UI thread, with the action chosen
	 * through setCurrentAction; a null or unrecognised action deletes nothing but still shows the
	 * wait view and reloads.
	 */
	private class OperationExecutor extends AsyncTask<Void, Void, Integer> {
		public static final String ACTION_REMOVE = "ACTION_REMOVE";
		public static final String ACTION_REMOVE_LIST = "ACTION_REMOVE_LIST";
		
		private String CURRENT_ACTION;
		private BackupInfo ITEM;
		private ArrayList<BackupInfo> ITEMS_LIST;
		
		public void setCurrentAction(String action) {
			CURRENT_ACTION = action;
		}
		
		public void setItem(BackupInfo item) {
			ITEM = item;
		}
		
		public void setItemsList(ArrayList<BackupInfo> list) {
			// Copies the list so the items to delete no longer depend on the selection; the copy
			// is made before execute, so clearing the selection in onPreExecute cannot shrink it.
			ITEMS_LIST = new ArrayList<BackupInfo>();
			for(int i=0; i<list.size(); i++) {
				ITEMS_LIST.add(list.get(i));
			}
		}
		
		@Override
		protected Integer doInBackground(Void... arg0) {
			if(CURRENT_ACTION != null) {
				if(CURRENT_ACTION.equals(ACTION_REMOVE)) {
					if(ITEM != null) {
						File f = new File(ITEM.getPath());
						f.delete();
					}
				}else if(CURRENT_ACTION.equals(ACTION_REMOVE_LIST)) {
					if(ITEMS_LIST != null && ITEMS_LIST.size() > 0) {
						for(int i=0; i<ITEMS_LIST.size(); i++) {
							File f = new File(ITEMS_LIST.get(i).getPath());
							f.delete();
						}
					}
				}
			}
			
			return 0;
		}

		@Override
		protected void onPreExecute() {
			// Stores the first visible row for the reload and leaves selection mode, which also
			// clears the selection and restores the toolbar before the deletion runs.
			TOP_VISIBLE_ITEM = gvIList.getFirstVisiblePosition();
			vIWaitView.setVisibility(View.VISIBLE);
			if(viewInfoDataViewAdapter.getSelectionMode())
				viewInfoDataViewAdapter.changeSelectionMode();
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Shows a toast matching the action, then reloads the list so the deleted backups
			// disappear and the totals and widget are updated.
			vIWaitView.setVisibility(View.INVISIBLE);
			
			if(CURRENT_ACTION != null) {
				if(CURRENT_ACTION.equals(ACTION_REMOVE)) {
					Toast.makeText(mainActivity.getApplicationContext(), R.string.str309, Toast.LENGTH_SHORT).show();
				}else if(CURRENT_ACTION.equals(ACTION_REMOVE_LIST)) {
					Toast.makeText(mainActivity.getApplicationContext(), R.string.str310, Toast.LENGTH_SHORT).show();
				}
			}
			
			ViewInfoRefreshList vvirl = new ViewInfoRefreshList();
			vvirl.execute((Void[])null);
		}
	}
	
	/**
	 * Totals the failed restore items for the result screen. Only entries that are files count:
	 * for three failed items, two files of 100 and 50 bytes plus one directory, SIZE is 150 and
	 * FILES_COUNT is 2.
	 */
	private class RefreshRestoreResultInfo extends AsyncTask<Void, Void, Integer> {
		private long SIZE;
		private int FILES_COUNT;
		
		public RefreshRestoreResultInfo() {
			
		}
		
		@Override
		protected Integer doInBackground(Void... params) {
			if(bad_items!= null) {
				for(int i=0; i<bad_items.size(); i++) {
					GarviVanItemInfo sii = bad_items.get(i);
					if(sii.isFile()) {
						SIZE += sii.getSize();
						FILES_COUNT++;
					}
				}
			}
			
			return 0;
		}

		@Override
		protected void onPreExecute() {
			// Both totals are reset before each run so the background loop starts from zero.
			SIZE = 0;
			FILES_COUNT = 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// A non-empty failure list shows the bad-items block with size and file count; a null
			// or empty list hides it and the view button. FILES_COUNT can be 0 here if every
			// failed item is a directory, which uses the str024 label.
			if(bad_items != null && bad_items.size() != 0) {
				vRRBadInfoBackground.setVisibility(View.VISIBLE);
				btnRRBadInfoView.setVisibility(View.VISIBLE);
				
				tvRRInfoText.setText(R.string.str322);
				tvRRBadInfoText.setText(R.string.str321);
				String size_text = SCPlib.getSizeString(SIZE);
				// Covers both a null and an empty size string before splitting, so both array
				// indexes exist.
				if(size_text == null || size_text.length() == 0)
					size_text = "0 b";
				String[] size_text_array = size_text.split(" ");
				tvRRBadInfoSizeDigital.setText(size_text_array[0]);
				tvRRBadInfoSizeWord.setText(size_text_array[1]);
				tvRRBadInfoFilesValue.setText(Integer.toString(FILES_COUNT));
				if(FILES_COUNT == 0) {
					tvRRBadInfoFilesText.setText(R.string.str024);
				}else if(FILES_COUNT == 1) {
					tvRRBadInfoFilesText.setText(R.string.str022);
				}else if(FILES_COUNT < 5) {
					tvRRBadInfoFilesText.setText(R.string.str023);
				}else{
					tvRRBadInfoFilesText.setText(R.string.str024);
				}
			}else{
				vRRBadInfoBackground.setVisibility(View.INVISIBLE);
				btnRRBadInfoView.setVisibility(View.INVISIBLE);
				
				tvRRInfoText.setText(R.string.str320);
			}
		}
	}
}
