/*
 * Lists per-application cache or trash entries loaded from one of three databases, shows per-row
 * and total sizes, and lets the user remove entries, add an app's data folders to includes, or add
 * an app to exceptions. Launching code sets the public static fields (DB type, header, table
 * names, sort column) before starting the activity. onCreate binds the views and calls init, which
 * builds the tool bar and selection bar and starts a RefreshList load. The load runs in the
 * background, replaces the static items list on the UI thread, rebuilds the grid adapter and then
 * calls updateInfo for the totals. Each OperationExecutor job changes the database or the lists
 * off the UI thread and ends by starting a new RefreshList, so the grid shows the result.
 */
package ru.garvivan.pro;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import ru.garvivan.pro.lib.AppDataItem;
import ru.garvivan.pro.lib.DBUtil;
import ru.garvivan.pro.lib.SCPDialog;
import ru.garvivan.pro.lib.SCPlib;
import ru.garvivan.pro.lib.GarviVanItemInfo;
import ru.garvivan.pro.lib.SelectionManager;
import ru.garvivan.pro.lib.SelectionManagerBarItem;
import ru.garvivan.pro.lib.ToolsBar;
import ru.garvivan.pro.lib.ToolsBarItem;
import ru.garvivan.pro.lib.VerticalActionItem;
import ru.garvivan.pro.lib.VerticalQuickAction;
import ru.garvivan.pro.scwatcher.SCWDBUtilAppCache;
import ru.garvivan.pro.scwatcher.SCWDBUtilAppTrashFiles;

public class ActivityViewAppDataItem extends Activity {
    /**
     * Set to true just before ActivityViewSimpleItem is opened and cleared at the end of every
     * completed RefreshList. onResume reloads only while it is true, so returning from the detail
     * screen reloads the list and a plain resume does not.
     */
    private boolean CAN_UPDATE;
    /**
     * Switches what taps do. When true, a tap or long tap toggles an item in the selection and the
     * adapter draws checkboxes. When false, a tap opens details and a long tap opens the options
     * popup. Only changeSelectionMode flips it after init has reset it.
     */
    private boolean SELECTION_MODE;
    /**
     * First visible grid position, saved by OperationExecutor.onPreExecute and restored by
     * RefreshList.onPostExecute through setSelection. A reload started from the sort popup or the
     * refresh button does not save it, so it reuses the last saved value (0 after init).
     */
    private int TOP_VISIBLE_ITEM;
    private SelectionManager selectionManager;
    /**
     * Null until the first RefreshList completes. Every completed refresh replaces it with a new
     * adapter bound to the current items.
     */
    private DataViewAdapter dvadapter;
    private ToolsBar toolsBar;

    /**
     * Codes for the static DB_TYPE. They pick the database helper class for loading and removal,
     * and whether the cache or the trash getters of AppDataItem are read. SC and APPCACHE read the
     * same getters and differ only in the helper used.
     */
    public final static int DB_TYPE_SC      = 0;
    public final static int DB_TYPE_APPCACHE= 1;
    public final static int DB_TYPE_APPTRASH= 2;

    /**
     * Optional header icon. When non-null it is also used as the icon of the bulk-action
     * confirmation dialogs.
     */
    public static Drawable ICON;
    public static int DB_TYPE;
    public static String TITLE;
    public static String SUBTITLE;
    /**
     * TABLE_NAME and SUBTABLE_NAME are used only when rows are removed: the item row by ID from
     * the first, its child entries by ID from the second. Loading uses fixed table names instead.
     * SUBTABLE_NAME is also passed to the detail screen.
     */
    public static String TABLE_NAME;
    public static String SUBTABLE_NAME;
    /**
     * Sort column, static so the last choice carries over to later openings. init defaults it to
     * NAME when null, which keeps the equals calls in the sort popup and RefreshList from running
     * on null.
     */
    public static String COLUMN_SORT;

    /**
     * Shared list behind the grid, replaced as a whole by RefreshList.onPostExecute. Positions
     * from the grid listeners index straight into it. It stays null until the first load finishes.
     */
    public static ArrayList<AppDataItem> items;

    TextView SCP_VIEWAPPDATAITEMACTIVITY_SUBTITLE_TEXT;
    TextView SCP_VIEWAPPDATAITEMACTIVITY_TITLE_TEXT;
    ImageView SCP_VIEWAPPDATAITEMACTIVITY_TITLE_ICON;
    GridView SCP_VIEWAPPDATAITEMACTIVITY_LIST;
    TextView SCP_VIEWAPPDATAITEMACTIVITY_INFO_APPLICATIONS_COUNT;
    TextView SCP_VIEWAPPDATAITEMACTIVITY_INFO_APPLICATIONS_TEXT;
    TextView SCP_VIEWAPPDATAITEMACTIVITY_INFO_INNERSIZE_COUNT;
    TextView SCP_VIEWAPPDATAITEMACTIVITY_INFO_INNERSIZE_TEXT;
    TextView SCP_VIEWAPPDATAITEMACTIVITY_INFO_EXTERNALSIZE_COUNT;
    TextView SCP_VIEWAPPDATAITEMACTIVITY_INFO_EXTERNALSIZE_TEXT;
    TextView SCP_VIEWAPPDATAITEMACTIVITY_INFO_SIZE_COUNT;
    TextView SCP_VIEWAPPDATAITEMACTIVITY_INFO_SIZE_TEXT;

    /**
     * Progress overlay, shown while a RefreshList or OperationExecutor runs and hidden when it
     * ends.
     */
    View vWaitView;

    /**
     * Both are assigned in onCreate. The Handler is created on the main thread and so is bound to
     * its looper, which lets updateInfo's worker post UI updates through it. The inflater is used
     * by the adapter to build grid cells.
     */
    private static Handler handler;
    private static LayoutInflater inflater;

    /**
     * Most recently started RefreshList. init checks its ALIVE flag before starting another load.
     */
    private RefreshList rlTask;

    private AdapterView.OnItemClickListener listenerItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
            // In selection mode a tap only toggles the item's membership. notifyDataSetChanged
            // then redraws the checkboxes.
            if (SELECTION_MODE) {
                AppDataItem adi = items.get(pos);

                if (selectionManager.isItemContains(adi)) {
                    selectionManager.removeItem(adi);
                } else {
                    selectionManager.addItem(adi);
                }
                dvadapter.notifyDataSetChanged();
            } else {
                AppDataItem adi = items.get(pos);
                // Sums the file and folder counts that belong to the current DB type: cache
                // counters for SC and APPCACHE, trash counters for APPTRASH. For example, 3 inner
                // files, 1 inner folder, 0 external files and 2 external folders give 6, so the
                // detail screen opens. All zeros, or a DB_TYPE outside the three codes, leave 0
                // and only a toast is shown.
                int count = 0;

                switch (DB_TYPE) {
                case DB_TYPE_SC:
                    count = adi.getInnerCacheFilesCount() + adi
                            .getInnerCacheFoldersCount() + adi
                            .getExternalCacheFilesCount() + adi
                            .getExternalCacheFoldersCount()
                            ;
                    break;
                case DB_TYPE_APPCACHE:
                    count = adi.getInnerCacheFilesCount() + adi
                            .getInnerCacheFoldersCount() + adi
                            .getExternalCacheFilesCount() + adi
                            .getExternalCacheFoldersCount()
                            ;
                    break;
                case DB_TYPE_APPTRASH:
                    count = adi.getInnerTrashFilesCount() + adi
                            .getInnerTrashFoldersCount() + adi
                            .getExternalTrashFilesCount() + adi
                            .getExternalTrashFoldersCount()
                            ;
                    break;
                }

                if (count == 0) {
                    Toast.makeText(getApplicationContext(), getString(R.string.str124), Toast.LENGTH_SHORT).show();
                } else {
                    // Marks the list for reload in onResume, so that returning from the detail
                    // screen shows the database state it may have changed.
                    CAN_UPDATE = true;

                    // Hands the detail screen its input through its statics: rows of SUBTABLE_NAME
                    // whose OWNER column equals this item's package, sorted by TYPE, with the app
                    // name and package as the header.
                    ActivityViewSimpleItem.TITLE = adi.getName();
                    ActivityViewSimpleItem.SUBTITLE = adi.getPackage();
                    ActivityViewSimpleItem.TABLE_NAME = SUBTABLE_NAME;
                    ActivityViewSimpleItem.COLUMN_SORT = "TYPE";
                    ActivityViewSimpleItem.COLUMN_SELECTION = "OWNER";
                    ActivityViewSimpleItem.SELECTION_VALUE = adi.getPackage();

                    // Map this screen's DB type onto the DB type codes of ActivityViewSimpleItem
                    switch (ActivityViewAppDataItem.DB_TYPE) {
                    // If DB_TYPE matches none of the three cases, the detail screen's DB_TYPE
                    // keeps whatever value it last held.
                    case DB_TYPE_SC:
                        ActivityViewSimpleItem.DB_TYPE = 0;
                        break;
                    case DB_TYPE_APPCACHE:
                        ActivityViewSimpleItem.DB_TYPE = 2;
                        break;
                    case DB_TYPE_APPTRASH:
                        ActivityViewSimpleItem.DB_TYPE = 7;
                        break;
                    }

                    Intent intent = new Intent(getApplicationContext(), ActivityViewSimpleItem.class);
                    startActivity(intent);
                }
            }
        }
    };

    private AdapterView.OnItemLongClickListener listenerItemLongClick = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            // Long tap in selection mode toggles exactly like a normal tap.
            if (SELECTION_MODE) {
                AppDataItem adi = items.get(arg2);

                if (selectionManager.isItemContains(adi)) {
                    selectionManager.removeItem(adi);
                } else {
                    selectionManager.addItem(adi);
                }
                dvadapter.notifyDataSetChanged();
            } else {
                showItemOptions(arg1, arg2);
            }
            
            // Returning true consumes the long press, so the grid does not also deliver a normal
            // click for it.
            return true;
        }
    };

    private View.OnClickListener listenerButtonSelection = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            changeSelectionMode();
        }
    };

    private View.OnClickListener listenerButtonRefresh = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Both branches start a new RefreshList, so each tap reloads whether or not an earlier
            // load is still running.
            if (rlTask != null && !rlTask.ALIVE) {
                rlTask = new RefreshList();
                rlTask.execute();
            } else {
                rlTask = new RefreshList();
                rlTask.execute();
            }
        }
    };

    private View.OnClickListener listenerButtonSort = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Builds a popup with seven sort choices. The one equal to COLUMN_SORT gets the
            // selected-mark icon. Picking a choice dismisses the popup, stores the column and
            // reloads. RefreshList passes only ID and TYPE through and loads NAME order for every
            // other value. So choosing PATH, PARENT, SIZE or LAST_MODIFIED loads rows in name
            // order, while the popup then marks that choice as current.
            final VerticalQuickAction popup_window = new VerticalQuickAction(ActivityViewAppDataItem.this);

            VerticalActionItem vai_bynumber = new VerticalActionItem();
            if (COLUMN_SORT.equals("ID")) {
                vai_bynumber.setIcon(getResources().getDrawable(R.drawable.toolsbar_sort_selected));
            }
            vai_bynumber.setText(getString(R.string.str101));
            vai_bynumber.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popup_window.dismiss();
                    COLUMN_SORT = "ID";
                    rlTask = new RefreshList();
                    rlTask.execute();
                }
            });

            VerticalActionItem vai_bytype = new VerticalActionItem();
            if (COLUMN_SORT.equals("TYPE")) {
                vai_bytype.setIcon(getResources().getDrawable(R.drawable.toolsbar_sort_selected));
            }
            vai_bytype.setText(getString(R.string.str102));
            vai_bytype.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popup_window.dismiss();
                    COLUMN_SORT = "TYPE";
                    rlTask = new RefreshList();
                    rlTask.execute();
                }
            });

            VerticalActionItem vai_byname = new VerticalActionItem();
            if (COLUMN_SORT.equals("NAME")) {
                vai_byname.setIcon(getResources().getDrawable(R.drawable.toolsbar_sort_selected));
            }
            vai_byname.setText(getString(R.string.str103));
            vai_byname.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popup_window.dismiss();
                    COLUMN_SORT = "NAME";
                    rlTask = new RefreshList();
                    rlTask.execute();
                }
            });

            VerticalActionItem vai_bypath = new VerticalActionItem();
            if (COLUMN_SORT.equals("PATH")) {
                vai_bypath.setIcon(getResources().getDrawable(R.drawable.toolsbar_sort_selected));
            }
            vai_bypath.setText(getString(R.string.str104));
            vai_bypath.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popup_window.dismiss();
                    COLUMN_SORT = "PATH";
                    rlTask = new RefreshList();
                    rlTask.execute();
                }
            });

            VerticalActionItem vai_byparent = new VerticalActionItem();
            if (COLUMN_SORT.equals("PARENT")) {
                vai_byparent.setIcon(getResources().getDrawable(R.drawable.toolsbar_sort_selected));
            }
            vai_byparent.setText(getString(R.string.str105));
            vai_byparent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popup_window.dismiss();
                    COLUMN_SORT = "PARENT";
                    rlTask = new RefreshList();
                    rlTask.execute();
                }
            });

            VerticalActionItem vai_bysize = new VerticalActionItem();
            if (COLUMN_SORT.equals("SIZE")) {
                vai_bysize.setIcon(getResources().getDrawable(R.drawable.toolsbar_sort_selected));
            }
            vai_bysize.setText(getString(R.string.str106));
            vai_bysize.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popup_window.dismiss();
                    COLUMN_SORT = "SIZE";
                    rlTask = new RefreshList();
                    rlTask.execute();
                }
            });

            VerticalActionItem vai_bydate = new VerticalActionItem();
            if (COLUMN_SORT.equals("LAST_MODIFIED")) {
                vai_bydate.setIcon(getResources().getDrawable(R.drawable.toolsbar_sort_selected));
            }
            vai_bydate.setText(getString(R.string.str107));
            vai_bydate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popup_window.dismiss();
                    COLUMN_SORT = "LAST_MODIFIED";
                    rlTask = new RefreshList();
                    rlTask.execute();
                }
            });

            // Choices are added in a fixed order with a separator between each pair.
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
            // The popup is anchored to the tool bar button that was tapped.
            popup_window.show(v);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before the findViewById calls below, and the views must be bound
        // before init, which sets the header texts and attaches the grid listeners.
        setContentView(R.layout.activity_viewappdataitem);

        CAN_UPDATE = false;

        // These statics are reassigned by each new instance, so the adapter and updateInfo always
        // use the current activity's inflater and main-thread handler.
        inflater = getLayoutInflater();
        handler = new Handler();

        SCP_VIEWAPPDATAITEMACTIVITY_TITLE_ICON = (ImageView) findViewById(R.id.AVADI_title_icon);
        SCP_VIEWAPPDATAITEMACTIVITY_TITLE_TEXT = (TextView) findViewById(R.id.AVADI_title_text);
        SCP_VIEWAPPDATAITEMACTIVITY_SUBTITLE_TEXT = (TextView) findViewById(R.id.AVADI_subtitle_text);
        SCP_VIEWAPPDATAITEMACTIVITY_LIST = (GridView) findViewById(R.id.AVADI_list);
        SCP_VIEWAPPDATAITEMACTIVITY_INFO_APPLICATIONS_COUNT = (TextView) findViewById(R.id.AVADI_info_applications_count);
        SCP_VIEWAPPDATAITEMACTIVITY_INFO_APPLICATIONS_TEXT = (TextView) findViewById(R.id.AVADI_info_applications_text);
        SCP_VIEWAPPDATAITEMACTIVITY_INFO_INNERSIZE_COUNT = (TextView) findViewById(R.id.AVADI_info_innersize_count);
        SCP_VIEWAPPDATAITEMACTIVITY_INFO_INNERSIZE_TEXT = (TextView) findViewById(R.id.AVADI_info_innersize_text);
        SCP_VIEWAPPDATAITEMACTIVITY_INFO_EXTERNALSIZE_COUNT = (TextView) findViewById(R.id.AVADI_info_extsize_count);
        SCP_VIEWAPPDATAITEMACTIVITY_INFO_EXTERNALSIZE_TEXT = (TextView) findViewById(R.id.AVADI_info_extsize_text);
        SCP_VIEWAPPDATAITEMACTIVITY_INFO_SIZE_COUNT = (TextView) findViewById(R.id.AVADI_info_size_count);
        SCP_VIEWAPPDATAITEMACTIVITY_INFO_SIZE_TEXT = (TextView) findViewById(R.id.AVADI_info_size_text);
        vWaitView = findViewById(R.id.AVADI_content_wait);

        init();
    }

    @Override
    public void onResume() {
        super.onResume();

        // onResume also runs right after onCreate. CAN_UPDATE is false at that point, so the load
        // started by init is not duplicated.
        if (CAN_UPDATE) {
            rlTask = new RefreshList();
            rlTask.execute();
        }
    }

    private void init() {
        // Guarded so that a repeated init on the same instance does not add the bar buttons twice.
        if (toolsBar == null) {
            toolsBar = new ToolsBar(this);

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

            toolsBar.addItem(tbi_sort);
            toolsBar.addItem(tbi_selection);
            toolsBar.addItem(tbi_refresh);
        }

        if (selectionManager == null) {
            // The selection bar replaces the tool bar while selection mode is on. Its buttons act
            // on whatever getSelectedAppDataItems returns when tapped.
            selectionManager = new SelectionManager(this);
            SelectionManagerBarItem smbi_selectall = new SelectionManagerBarItem();
            smbi_selectall.seticon(getResources().getDrawable(R.drawable.selman_btn_selall));
            smbi_selectall.settext(R.string.str017);
            smbi_selectall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Select-all adds every item of the current list to the selection, then
                    // redraws the grid so all checkboxes appear checked.
                    for (int i = 0; i< items.size(); i++) {
                        selectionManager.addItem(items.get(i));
                    }

                    selectionManager.hideConteiner();
                    dvadapter.notifyDataSetChanged();
                }
            });

            SelectionManagerBarItem smbi_unselectall= new SelectionManagerBarItem();
            smbi_unselectall.seticon(getResources().getDrawable(R.drawable.selman_btn_unselall));
            smbi_unselectall.settext(R.string.str019);
            smbi_unselectall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectionManager.removeAllItems();
                    selectionManager.hideConteiner();
                    dvadapter.notifyDataSetChanged();
                }
            });

            SelectionManagerBarItem smbi_remove = new SelectionManagerBarItem();
            smbi_remove.seticon(getResources().getDrawable(R.drawable.selman_btn_remove));
            smbi_remove.settext(R.string.str108);
            smbi_remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each bulk action takes the selection when the button is tapped. An empty
                    // selection only shows a toast. Otherwise a confirmation dialog appears, and
                    // confirming starts an OperationExecutor with the list.
                    final ArrayList<AppDataItem> list = selectionManager.getSelectedAppDataItems();
                    if (list.size() != 0) {

                        SCPDialog.Builder dialog = new SCPDialog.Builder(ActivityViewAppDataItem.this);
                        dialog.setTitle(getString(R.string.str108));

                        if (ICON != null) {
                            dialog.setIcon(ICON);
                        }

                        dialog.setMessage(getString(R.string.str109));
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
                                // setItemsList copies the list before execute. This matters
                                // because the executor's onPreExecute leaves selection mode, which
                                // clears the selection manager.
                                oe.setItemsList(list);
                                oe.execute();
                            }
                        });
                        dialog.create().show();
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.str093), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            SelectionManagerBarItem smbi_addtoinc = new SelectionManagerBarItem();
            smbi_addtoinc.seticon(getResources().getDrawable(R.drawable.selman_btn_addtoincludes));
            smbi_addtoinc.settext(R.string.str110);
            smbi_addtoinc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final ArrayList<AppDataItem> list = selectionManager.getSelectedAppDataItems();
                    if (list.size() != 0) {

                        SCPDialog.Builder dialog = new SCPDialog.Builder(ActivityViewAppDataItem.this);
                        dialog.setTitle(getString(R.string.str110));

                        if (ICON != null) {
                            dialog.setIcon(ICON);
                        }

                        dialog.setMessage(getString(R.string.str111));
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
                        Toast.makeText(getApplicationContext(), getString(R.string.str093), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            SelectionManagerBarItem smbi_addtoexc = new SelectionManagerBarItem();
            smbi_addtoexc.seticon(getResources().getDrawable(R.drawable.selman_btn_addtoexception));
            smbi_addtoexc.settext(R.string.str112);
            smbi_addtoexc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final ArrayList<AppDataItem> list = selectionManager.getSelectedAppDataItems();
                    if (list.size() != 0) {

                        SCPDialog.Builder dialog = new SCPDialog.Builder(ActivityViewAppDataItem.this);
                        dialog.setTitle(getString(R.string.str112));

                        if (ICON != null) {
                            dialog.setIcon(ICON);
                        }

                        dialog.setMessage(getString(R.string.str113));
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
                        Toast.makeText(getApplicationContext(), getString(R.string.str093), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            SelectionManagerBarItem smbi_cancel = new SelectionManagerBarItem();
            smbi_cancel.seticon(getResources().getDrawable(R.drawable.selman_btn_cancel));
            smbi_cancel.settext(R.string.str037);
            smbi_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeSelectionMode();
                }
            });

            // Bar buttons appear in the order added, with unselect-all before select-all.
            selectionManager.addBarItem(smbi_unselectall);
            selectionManager.addBarItem(smbi_selectall);
            selectionManager.addBarItem(smbi_remove);
            selectionManager.addBarItem(smbi_addtoinc);
            selectionManager.addBarItem(smbi_addtoexc);
            selectionManager.addBarItem(smbi_cancel);
        }

        // Each header part is set only when its static is non-null, so a missing value leaves the
        // layout's default in place.
        if (ICON != null) {
            SCP_VIEWAPPDATAITEMACTIVITY_TITLE_ICON.setImageDrawable(ICON);
        }

        if (TITLE != null) {
            SCP_VIEWAPPDATAITEMACTIVITY_TITLE_TEXT.setText(TITLE);
        }

        if (SUBTITLE != null) {
            SCP_VIEWAPPDATAITEMACTIVITY_SUBTITLE_TEXT.setText(SUBTITLE);
        }

        if (COLUMN_SORT == null) {
            COLUMN_SORT = "NAME";
        }

        // Every init starts outside selection mode with the saved scroll position at the top.
        SELECTION_MODE = false;
        TOP_VISIBLE_ITEM = 0;

        SCP_VIEWAPPDATAITEMACTIVITY_LIST.setSelector(R.drawable.viewsimpleitem_list_selector);
        SCP_VIEWAPPDATAITEMACTIVITY_LIST.setOnItemClickListener(listenerItemClick);
        SCP_VIEWAPPDATAITEMACTIVITY_LIST.setOnItemLongClickListener(listenerItemLongClick);

        // rlTask is an instance field and is still null when init runs from onCreate, so on that
        // path a new load always starts.
        if (rlTask != null && rlTask.ALIVE == true) {
            Toast.makeText(getApplicationContext(), "Refresh Task already run",
                    Toast.LENGTH_SHORT).show();
        } else {
            rlTask = new RefreshList();
            rlTask.execute();
        }
    }

    /**
     * Computes the footer totals on a worker thread and then posts the text updates to the main
     * thread through the static handler. It runs after each completed RefreshList, so it reads the
     * list that was just loaded.
     */
    private void updateInfo() {
        Thread thUpdate = new Thread(new Runnable() {

            @Override
            public void run() {
                long inner_size = 0, ext_size = 0, size = 0;

                for (int i = 0; i< items.size(); i++) {
                    AppDataItem adi = items.get(i);

                    // Per item, trash sizes are added for APPTRASH and cache sizes for the other
                    // types. Example: two items with inner sizes 1024 and 2048 and external sizes
                    // 0 and 512 give inner 3072, external 512 and total 3584.
                    inner_size += DB_TYPE == DB_TYPE_APPTRASH ? adi.getInnerTrashSize() : adi.getInnerCacheSize();
                    ext_size += DB_TYPE == DB_TYPE_APPTRASH ? adi.getExternalTrashSize() : adi.getExternalCacheSize();
                }

                size = inner_size + ext_size;
                // Each size is formatted by SCPlib.getSizeString, with "0 b" when it returns null.
                // The string is then split at spaces into number and unit, so "0 b" becomes ["0",
                // "b"]. The UI code reads index 1, so the formatted string is expected to hold a
                // space.
                String str_inner_size = SCPlib.getSizeString(inner_size);
                    if (str_inner_size == null) {
                        str_inner_size = "0 b";
                    }
                String[] str_inner_size_array = str_inner_size.split(" ");
                String str_ext_size = SCPlib.getSizeString(ext_size);
                    if (str_ext_size == null) {
                        str_ext_size = "0 b";
                    }
                String[] str_ext_size_array = str_ext_size.split(" ");
                String str_size = SCPlib.getSizeString(size);
                    if (str_size == null) {
                        str_size = "0 b";
                    }
                String[] str_size_array = str_size.split(" ");

                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        // The count label has three wordings: 0 gives str125, 1 gives str126, 2 to
                        // 4 give str127, and 5 or more give str125 again. For example, 3 gives
                        // str127 and 21 gives str125.
                        SCP_VIEWAPPDATAITEMACTIVITY_INFO_APPLICATIONS_COUNT.setText(Integer.toString(items.size()));

                        if (items.size() == 0) {
                            SCP_VIEWAPPDATAITEMACTIVITY_INFO_APPLICATIONS_TEXT.setText(
                                    getString(R.string.str125));
                        } else if (items.size() == 1) {
                            SCP_VIEWAPPDATAITEMACTIVITY_INFO_APPLICATIONS_TEXT.setText(
                                    getString(R.string.str126));
                        } else if (items.size() < 5) {
                            SCP_VIEWAPPDATAITEMACTIVITY_INFO_APPLICATIONS_TEXT.setText(
                                    getString(R.string.str127));
                        } else {
                            SCP_VIEWAPPDATAITEMACTIVITY_INFO_APPLICATIONS_TEXT.setText(
                                    getString(R.string.str125));
                        }

                        SCP_VIEWAPPDATAITEMACTIVITY_INFO_INNERSIZE_COUNT.setText(str_inner_size_array[0]);
                        SCP_VIEWAPPDATAITEMACTIVITY_INFO_INNERSIZE_TEXT.setText(str_inner_size_array[1]);

                        SCP_VIEWAPPDATAITEMACTIVITY_INFO_EXTERNALSIZE_COUNT.setText(str_ext_size_array[0]);
                        SCP_VIEWAPPDATAITEMACTIVITY_INFO_EXTERNALSIZE_TEXT.setText(str_ext_size_array[1]);

                        SCP_VIEWAPPDATAITEMACTIVITY_INFO_SIZE_COUNT.setText(str_size_array[0]);
                        SCP_VIEWAPPDATAITEMACTIVITY_INFO_SIZE_TEXT.setText(str_size_array[1]);
                    }
                });
            }
        });
        thUpdate.start();
    }

    /**
     * Long-tap popup for one item, titled with the app name, offering remove, add to includes and
     * add to exceptions. Each choice asks for confirmation in a dialog that shows the app's bitmap
     * icon or the default app icon. Confirming runs a single-item OperationExecutor for this item.
     */
    private void showItemOptions(View v, int pos) {
        final AppDataItem adi = items.get(pos);
        final VerticalQuickAction popup_window = new VerticalQuickAction(this);

        popup_window.setTitle(adi.getName());

        VerticalActionItem vai_remove = new VerticalActionItem();
        vai_remove.setIcon(getResources().getDrawable(R.drawable.popup_icon_remove));
        vai_remove.setText(getString(R.string.str093));
        vai_remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup_window.dismiss();

                SCPDialog.Builder dialog = new SCPDialog.Builder(ActivityViewAppDataItem.this);
                dialog.setTitle(adi.getName());

                if (adi.getIconBitmap() != null) {
                    dialog.setIcon(adi.getIconBitmap());
                } else {
                    dialog.setIcon(R.drawable.icon_default_app);
                }

                dialog.setMessage(getString(R.string.str096));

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
                        oe.setItem(adi);
                        oe.execute();
                    }
                });
                dialog.create().show();
            }
        });

        VerticalActionItem vai_addtoinc = new VerticalActionItem();
        vai_addtoinc.setIcon(getResources().getDrawable(R.drawable.popup_icon_addtoincludes));
        vai_addtoinc.setText(getString(R.string.str094));
        vai_addtoinc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup_window.dismiss();

                SCPDialog.Builder dialog = new SCPDialog.Builder(ActivityViewAppDataItem.this);
                dialog.setTitle(adi.getName());
                if (adi.getIconBitmap() != null) {
                    dialog.setIcon(adi.getIconBitmap());
                } else {
                    dialog.setIcon(R.drawable.icon_default_app);
                }

                dialog.setMessage(getString(R.string.str099));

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
                        oe.setItem(adi);
                        oe.execute();
                    }
                });
                dialog.create().show();
            }
        });

        VerticalActionItem vai_addtoexc = new VerticalActionItem();
        vai_addtoexc.setIcon(getResources().getDrawable(R.drawable.popup_icon_addtoexceptions));
        vai_addtoexc.setText(getString(R.string.str095));
        vai_addtoexc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup_window.dismiss();

                SCPDialog.Builder dialog = new SCPDialog.Builder(ActivityViewAppDataItem.this);
                dialog.setTitle(adi.getName());

                if (adi.getIconBitmap() != null) {
                    dialog.setIcon(adi.getIconBitmap());
                } else {
                    dialog.setIcon(R.drawable.icon_default_app);
                }

                dialog.setMessage(getString(R.string.str100));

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
                        oe.setItem(adi);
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
     * Leaving selection mode clears the selection, hides the selection bar and shows the tool bar.
     * Entering does the reverse and keeps any existing selection. Both paths redraw the grid so
     * the checkboxes appear or disappear.
     */
    private void changeSelectionMode() {
        if (SELECTION_MODE) {
            SELECTION_MODE = false;

            selectionManager.removeAllItems();
            selectionManager.hide();
            toolsBar.show();
            dvadapter.notifyDataSetChanged();
        } else {
            SELECTION_MODE = true;

            selectionManager.show();
            toolsBar.hide();
            dvadapter.notifyDataSetChanged();
        }
    }

    /**
     * Back first leaves selection mode, then closes an open tool bar container, and only finishes
     * the activity when neither is active.
     */
    @Override
    public void onBackPressed() {
        if (SELECTION_MODE) {
            changeSelectionMode();
        } else if (toolsBar.isConteinerShow()) {
            toolsBar.hideConteiner();
        } else {
            finish();
        }
    }

    /**
     * Grid adapter that reads the static items list directly, so a new adapter is created after
     * each load rather than fed new data. getItem returns the position itself, not the
     * AppDataItem.
     */
    class DataViewAdapter extends BaseAdapter {
        public DataViewAdapter(Context context) {
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // New cells are inflated once and their child views cached in a ViewHolder tag.
            // Recycled cells reuse that holder and skip the lookups.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.activity_viewappdataitem_item, null);

                holder.checkbox = (ImageView) convertView.findViewById(R.id.AVADII_checkbox);
                holder.icon = (ImageView)convertView.findViewById(R.id.AVADII_icon);
                holder.name = (TextView)convertView.findViewById(R.id.AVADII_name);

                holder.innersize_count = (TextView)convertView.findViewById(R.id.AVADII_innersize_count);
                holder.innersize_text = (TextView)convertView.findViewById(R.id.AVADII_innersize_text);

                holder.extsize_count = (TextView)convertView.findViewById(R.id.AVADII_extsize_count);
                holder.extsize_text = (TextView)convertView.findViewById(R.id.AVADII_extsize_text);

                holder.pkg = (TextView)convertView.findViewById(R.id.AVADII_package);
                holder.size_count = (TextView)convertView.findViewById(R.id.AVADII_size);
                holder.size_text = (TextView)convertView.findViewById(R.id.AVADII_size_text);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }

            final AppDataItem adi = items.get(position);

            final Bitmap item_icon = adi.getIconBitmap();
            final String item_name = adi.getName();
            final String item_package = adi.getPackage();

            long inner_size = 0, ext_size = 0, size = 0;

            // Picks the same cache or trash sizes as updateInfo, formatted and split the same way
            // into number and unit. For example, inner 3072 and external 512 give a total of 3584
            // before formatting.
            switch (DB_TYPE) {
            case DB_TYPE_SC:
                inner_size = adi.getInnerCacheSize();
                ext_size = adi.getExternalCacheSize();
                break;
            case DB_TYPE_APPCACHE:
                inner_size = adi.getInnerCacheSize();
                ext_size = adi.getExternalCacheSize();
                break;
            case DB_TYPE_APPTRASH:
                inner_size = adi.getInnerTrashSize();
                ext_size = adi.getExternalTrashSize();
                break;
            }

            size = inner_size + ext_size;
            String str_inner_size = SCPlib.getSizeString(inner_size);
                if (str_inner_size == null) {
                    str_inner_size = "0 b";
                }
            String[] str_inner_size_array = str_inner_size.split(" ");
            String str_ext_size = SCPlib.getSizeString(ext_size);
                if (str_ext_size == null) {
                    str_ext_size = "0 b";
                }
            String[] str_ext_size_array = str_ext_size.split(" ");
            String str_size = SCPlib.getSizeString(size);
                if (str_size == null) {
                    str_size = "0 b";
                }
            String[] str_size_array = str_size.split(" ");

            if (item_icon != null) {
                holder.icon.setImageBitmap(item_icon);
            } else {
                holder.icon.setImageDrawable(getResources().getDrawable(R.drawable.icon_default_app));
            }

            if (item_name != null) {
                holder.name.setText(item_name);
            }

            holder.pkg.setText(item_package);

            holder.innersize_count.setText(str_inner_size_array[0]);
            holder.innersize_text.setText(str_inner_size_array[1]);
            holder.extsize_count.setText(str_ext_size_array[0]);
            holder.extsize_text.setText(str_ext_size_array[1]);
            holder.size_count.setText(str_size_array[0]);
            holder.size_text.setText(str_size_array[1]);

            // Even positions (0, 2, 4…) get the "second" background and odd positions get the
            // "first", which alternates row shading.
            if ((position % 2) < 1) {
                convertView.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.viewsimpleitem_item_background_second));
            } else {
                convertView.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.viewsimpleitem_item_background_first));
            }

            // The checkbox shows only in selection mode, checked when the selection manager
            // contains this item.
            if (SELECTION_MODE) {
                holder.checkbox.setVisibility(View.VISIBLE);

                if (selectionManager != null && selectionManager.isItemContains(adi)) {
                    holder.checkbox.setImageDrawable(getResources().
                            getDrawable(R.drawable.viewsimpleitem_item_checkbox_selected));
                } else {
                    holder.checkbox.setImageDrawable(getResources().
                            getDrawable(R.drawable.viewsimpleitem_item_checkbox_unselected));
                }
            } else {
                holder.checkbox.setVisibility(View.GONE);
            }

            return convertView;
        }

        /**
         * Caches a cell's child views so getView can bind data without repeated findViewById
         * calls.
         */
        class ViewHolder {
            ImageView icon;
            TextView name;

            ImageView innersize_icon;
            TextView innersize_count;
            TextView innersize_text;

            ImageView extsize_icon;
            TextView extsize_count;
            TextView extsize_text;

            TextView pkg;

            ImageView size_icon;
            TextView size_count;
            TextView size_text;

            ImageView checkbox;
        }

    }

    /**
     * Runs one user action in the background, then reloads the list. The caller sets the action
     * string and either ITEM or ITEMS_LIST before execute. Action strings without a matching
     * branch, or a null action, do no work but still trigger the reload.
     */
    private class OperationExecutor extends AsyncTask<Void, Void, Integer> {
        private String CURRENT_ACTION;
        private AppDataItem ITEM;
        private ArrayList<AppDataItem> ITEMS_LIST;

        public final static String ACTION_REMOVE = "ACTION_REMOVE";
        public final static String ACTION_ADDTOEXCEPTION = "ACTION_ADDTOEXCEPTION";
        public final static String ACTION_ADDTOINCLUDES = "ACTION_ADDTOINCLUDES";
        public final static String ACTION_REMOVE_LIST = "ACTION_REMOVE_LIST";
        public final static String ACTION_ADDTOEXCEPTION_LIST = "ACTION_ADDTOEXCEPTION_LIST";
        public final static String ACTION_ADDTOINCLUDES_LIST = "ACTION_ADDTOINCLUDES_LIST";

        public void setCurrentAction(String _action) {this.CURRENT_ACTION = _action;}
        public void setItem(AppDataItem _item) {
            this.ITEM = _item;
        }
        /**
         * Copies the given list element by element, so later changes to the caller's list do not
         * affect this job.
         */
        public void setItemsList(ArrayList<AppDataItem> _list) {
             this.ITEMS_LIST = new ArrayList<AppDataItem>();
             for (int i = 0; i < _list.size(); i++)
                 ITEMS_LIST.add(_list.get(i));
        }

        /**
         * Removes the item's row from TABLE_NAME by ID, then each of its inner and external file
         * and folder entries from SUBTABLE_NAME by ID. The helper class and the cache or trash
         * getters follow DB_TYPE, and the helper is closed at the end of each case.
         */
        public void removeItemFromDB(AppDataItem _item) {
            ArrayList<GarviVanItemInfo> inner_files;
            ArrayList<GarviVanItemInfo> inner_folders;
            ArrayList<GarviVanItemInfo> ext_files;
            ArrayList<GarviVanItemInfo> ext_folders;

            switch (DB_TYPE) {
            case DB_TYPE_SC: {
                inner_files = _item.getInnerCacheFiles();
                inner_folders = _item.getInnerCacheFolders();
                ext_files = _item.getExternalCacheFiles();
                ext_folders = _item.getExternalCacheFolders();

                DBUtil db_util = new DBUtil(getApplicationContext());
                db_util.removeItem(TABLE_NAME, "ID", _item);

                for (int i = 0; i < inner_files.size(); i++) {
                    db_util.removeItem(SUBTABLE_NAME, "ID", inner_files.get(i));
                }
                for (int i = 0; i < inner_folders.size(); i++) {
                    db_util.removeItem(SUBTABLE_NAME, "ID", inner_folders.get(i));
                }

                for (int i = 0; i < ext_files.size(); i++) {
                    db_util.removeItem(SUBTABLE_NAME, "ID", ext_files.get(i));
                }
                for (int i = 0; i < ext_folders.size(); i++) {
                    db_util.removeItem(SUBTABLE_NAME, "ID", ext_folders.get(i));
                }

                db_util.close();
                break;
            }
            case DB_TYPE_APPCACHE: {
                inner_files = _item.getInnerCacheFiles();
                inner_folders = _item.getInnerCacheFolders();
                ext_files = _item.getExternalCacheFiles();
                ext_folders = _item.getExternalCacheFolders();

                SCWDBUtilAppCache db_util = new SCWDBUtilAppCache(getApplicationContext());
                db_util.removeItem(TABLE_NAME, "ID", _item);

                for (int i = 0; i < inner_files.size(); i++) {
                    db_util.removeItem(SUBTABLE_NAME, "ID", inner_files.get(i));
                }
                for (int i = 0; i < inner_folders.size(); i++) {
                    db_util.removeItem(SUBTABLE_NAME, "ID", inner_folders.get(i));
                }

                for (int i = 0; i < ext_files.size(); i++) {
                    db_util.removeItem(SUBTABLE_NAME, "ID", ext_files.get(i));
                }
                for (int i = 0; i < ext_folders.size(); i++) {
                    db_util.removeItem(SUBTABLE_NAME, "ID", ext_folders.get(i));
                }

                db_util.close();
                break;
            }
            case DB_TYPE_APPTRASH: {
                inner_files = _item.getInnerTrashFiles();
                inner_folders = _item.getInnerTrashFolders();
                ext_files = _item.getExternalTrashFiles();
                ext_folders = _item.getExternalTrashFolders();

                SCWDBUtilAppTrashFiles db_util = new SCWDBUtilAppTrashFiles(getApplicationContext());
                db_util.removeItem(TABLE_NAME, "ID", _item);

                for (int i = 0; i < inner_files.size(); i++) {
                    db_util.removeItem(SUBTABLE_NAME, "ID", inner_files.get(i));
                }
                for (int i = 0; i < inner_folders.size(); i++) {
                    db_util.removeItem(SUBTABLE_NAME, "ID", inner_folders.get(i));
                }

                for (int i = 0; i < ext_files.size(); i++) {
                    db_util.removeItem(SUBTABLE_NAME, "ID", ext_files.get(i));
                }
                for (int i = 0; i < ext_folders.size(); i++) {
                    db_util.removeItem(SUBTABLE_NAME, "ID", ext_folders.get(i));
                }

                db_util.close();
                break;
            }
            }
        }

        /**
         * Same removal as removeItemFromDB, but one database helper is opened for the whole list
         * and closed once after the last item.
         */
        public void removeItemsListFromDB(ArrayList<AppDataItem> _list) {
            ArrayList<GarviVanItemInfo> inner_files;
            ArrayList<GarviVanItemInfo> inner_folders;
            ArrayList<GarviVanItemInfo> ext_files;
            ArrayList<GarviVanItemInfo> ext_folders;

            switch (DB_TYPE) {
            case DB_TYPE_SC: {
                DBUtil db_util = new DBUtil(getApplicationContext());

                for (int i = 0; i < _list.size(); i++) {
                    AppDataItem adi = _list.get(i);

                    inner_files = adi.getInnerCacheFiles();
                    inner_folders = adi.getInnerCacheFolders();
                    ext_files = adi.getExternalCacheFiles();
                    ext_folders = adi.getExternalCacheFolders();

                    db_util.removeItem(TABLE_NAME, "ID", adi);
                    for (int j = 0; j < inner_files.size(); j++) {
                        db_util.removeItem(SUBTABLE_NAME, "ID", inner_files.get(j));
                    }
                    for (int j = 0; j < inner_folders.size(); j++) {
                        db_util.removeItem(SUBTABLE_NAME, "ID", inner_folders.get(j));
                    }

                    for (int j = 0; j < ext_files.size(); j++) {
                        db_util.removeItem(SUBTABLE_NAME, "ID", ext_files.get(j));
                    }
                    for (int j = 0; j < ext_folders.size(); j++) {
                        db_util.removeItem(SUBTABLE_NAME, "ID", ext_folders.get(j));
                    }
                }

                db_util.close();
                break;
            }
            case DB_TYPE_APPCACHE: {
                SCWDBUtilAppCache db_util = new SCWDBUtilAppCache(getApplicationContext());

                for (int i = 0; i < _list.size(); i++) {
                    AppDataItem adi = _list.get(i);

                    inner_files = adi.getInnerCacheFiles();
                    inner_folders = adi.getInnerCacheFolders();
                    ext_files = adi.getExternalCacheFiles();
                    ext_folders = adi.getExternalCacheFolders();

                    db_util.removeItem(TABLE_NAME, "ID", adi);
                    for (int j = 0; j < inner_files.size(); j++) {
                        db_util.removeItem(SUBTABLE_NAME, "ID", inner_files.get(j));
                    }
                    for (int j = 0; j < inner_folders.size(); j++) {
                        db_util.removeItem(SUBTABLE_NAME, "ID", inner_folders.get(j));
                    }

                    for (int j = 0; j < ext_files.size(); j++) {
                        db_util.removeItem(SUBTABLE_NAME, "ID", ext_files.get(j));
                    }
                    for (int j = 0; j < ext_folders.size(); j++) {
                        db_util.removeItem(SUBTABLE_NAME, "ID", ext_folders.get(j));
                    }
                }

                db_util.close();
                break;
            }
            case DB_TYPE_APPTRASH: {
                SCWDBUtilAppTrashFiles db_util = new SCWDBUtilAppTrashFiles(getApplicationContext());

                for (int i = 0; i < _list.size(); i++) {
                    AppDataItem adi = _list.get(i);

                    inner_files = adi.getInnerTrashFiles();
                    inner_folders = adi.getInnerTrashFolders();
                    ext_files = adi.getExternalTrashFiles();
                    ext_folders = adi.getExternalTrashFolders();

                    db_util.removeItem(TABLE_NAME, "ID", adi);
                    for (int j = 0; j < inner_files.size(); j++) {
                        db_util.removeItem(SUBTABLE_NAME, "ID", inner_files.get(j));
                    }
                    for (int j = 0; j < inner_folders.size(); j++) {
                        db_util.removeItem(SUBTABLE_NAME, "ID", inner_folders.get(j));
                    }

                    for (int j = 0; j < ext_files.size(); j++) {
                        db_util.removeItem(SUBTABLE_NAME, "ID", ext_files.get(j));
                    }
                    for (int j = 0; j < ext_folders.size(); j++) {
                        db_util.removeItem(SUBTABLE_NAME, "ID", ext_folders.get(j));
                    }
                }

                db_util.close();
                break;
            }
            }
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // Dispatches on the action string. Single actions need ITEM to be non-null and list
            // actions need a non-empty ITEMS_LIST. Otherwise nothing happens. The returned value
            // is always 0.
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
                        // Two include paths are added for the package. For "com.example.app" they
                        // are "/data/data/com.example.app" and "<external
                        // storage>/Android/data/com.example.app".
                        SCPlib.Includes.addInclude(getApplicationContext(),
                                "/data/data" + File.separator + ITEM.getPackage());
                        SCPlib.Includes.addInclude(getApplicationContext(),
                                Environment.getExternalStorageDirectory().getPath() + File.separator +
                                "Android" + File.separator + "data" + File.separator +
                                ITEM.getPackage());
                    }
                } else if (CURRENT_ACTION.equals(ACTION_ADDTOINCLUDES_LIST)) {
                    if (ITEMS_LIST != null && ITEMS_LIST.size() > 0) {
                        for (int i = 0; i < ITEMS_LIST.size(); i++) {
                            SCPlib.Includes.addInclude(getApplicationContext(),
                                    "/data/data" + File.separator + ITEMS_LIST.get(i).getPackage());
                            SCPlib.Includes.addInclude(getApplicationContext(),
                                    Environment.getExternalStorageDirectory().getPath() + File.separator +
                                    "Android" + File.separator + "data" + File.separator +
                                    ITEMS_LIST.get(i).getPackage());
                        }
                    }
                } else if (CURRENT_ACTION.equals(ACTION_ADDTOEXCEPTION)) {
                    if (ITEM != null) {
                        // The package is first added to the list_of_app_exceptions file in this
                        // app's data directory. Its database rows are then removed, so the app
                        // disappears from the reloaded list.
                        SCPlib.AppExceptions.addApp(getApplicationInfo().dataDir +
                                File.separator + "list_of_app_exceptions", ITEM.getPackage());
                        removeItemFromDB(ITEM);
                    }
                } else if (CURRENT_ACTION.equals(ACTION_ADDTOEXCEPTION_LIST)) {
                    if (ITEMS_LIST != null && ITEMS_LIST.size() > 0) {
                        for (int i = 0; i < ITEMS_LIST.size(); i++) {
                            AppDataItem adi = ITEMS_LIST.get(i);
                            SCPlib.AppExceptions.addApp(getApplicationInfo().dataDir +
                                    File.separator + "list_of_app_exceptions", adi.getPackage());
                        }

                        // All packages are written to the exceptions file before any rows are
                        // removed, and the rows are then removed using one helper for the whole
                        // list.
                        removeItemsListFromDB(ITEMS_LIST);
                    }
                }

            }


            return 0;
        }

        @Override
        protected void onPreExecute() {
            // Saves the scroll position for the reload that follows. It then shows the overlay and
            // leaves selection mode, which clears the selection. ITEMS_LIST was already copied, so
            // the job keeps its items.
            TOP_VISIBLE_ITEM = SCP_VIEWAPPDATAITEMACTIVITY_LIST.getFirstVisiblePosition();

            vWaitView.setVisibility(View.VISIBLE);

            if (SELECTION_MODE) {
                changeSelectionMode();
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            vWaitView.setVisibility(View.INVISIBLE);

            // Shows one confirmation toast per action kind.
            if (CURRENT_ACTION != null) {
                if (CURRENT_ACTION.equals(ACTION_REMOVE)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.str118),
                            Toast.LENGTH_SHORT).show();
                } else if (CURRENT_ACTION.equals(ACTION_REMOVE_LIST)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.str119),
                            Toast.LENGTH_SHORT).show();
                } else if (CURRENT_ACTION.equals(ACTION_ADDTOINCLUDES)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.str120),
                            Toast.LENGTH_SHORT).show();
                } else if (CURRENT_ACTION.equals(ACTION_ADDTOINCLUDES_LIST)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.str121),
                            Toast.LENGTH_SHORT).show();
                } else if (CURRENT_ACTION.equals(ACTION_ADDTOEXCEPTION)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.str122),
                            Toast.LENGTH_SHORT).show();
                } else if (CURRENT_ACTION.equals(ACTION_ADDTOEXCEPTION_LIST)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.str123),
                            Toast.LENGTH_SHORT).show();
                }
            }

            // Every finished operation is followed by a fresh load. The load's own onPreExecute
            // shows the overlay again until the new data is bound.
            rlTask = new RefreshList();
            rlTask.execute();
        }
    }

    /**
     * Loads the list for the current DB_TYPE in the background and binds it to the grid on the UI
     * thread. ALIVE is true from onPreExecute until onPostExecute.
     */
    protected class RefreshList extends AsyncTask<Void, Void, Integer> {
        public boolean ALIVE;
        /**
         * Starts out as the current list. If DB_TYPE matches no case, the load leaves the shown
         * data unchanged.
         */
        private ArrayList<AppDataItem> loaded = items;

        @Override
        protected Integer doInBackground(Void... params) {
            // Only ID and TYPE are passed to the database. Any other value is replaced by NAME, so
            // "SIZE" loads in name order.
            String sort = COLUMN_SORT.equals("ID") || COLUMN_SORT.equals("TYPE") ? COLUMN_SORT : "NAME";
            switch (DB_TYPE) {
            case DB_TYPE_SC: {
                DBUtil db_util = new DBUtil(getApplicationContext());
                // The table names are fixed here rather than taken from TABLE_NAME and
                // SUBTABLE_NAME. SC and APPCACHE read the same table names through different
                // helper classes.
                loaded = db_util.getAppCacheItems(false, sort, "APP_CACHE", "APPCACHE_CONTENT");
                db_util.close();
                break;
            }
            case DB_TYPE_APPCACHE: {
                SCWDBUtilAppCache db_util = new SCWDBUtilAppCache(getApplicationContext());
                loaded = db_util.getAppCacheItems(false, sort, "APP_CACHE", "APPCACHE_CONTENT");
                db_util.close();
                break;
            }
            case DB_TYPE_APPTRASH: {
                SCWDBUtilAppTrashFiles db_util = new SCWDBUtilAppTrashFiles(getApplicationContext());
                loaded = db_util.getAppTrashItems(false, sort, "APP_TRASH", "APPTRASH_CONTENT");
                db_util.close();
                break;
            }
            }

            return 0;
        }

        @Override
        protected void onPreExecute() {
            ALIVE = true;

            vWaitView.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(Integer result) {
            ALIVE = false;
            // The shared list is swapped on the UI thread, before a new adapter is bound to it.
            items = loaded;

            // Closes an open tool bar container, or shows the tool bar if it is hidden. It stays
            // visible after an operation has ended selection mode.
            if (toolsBar != null) {
                if (toolsBar.isConteinerShow()) {
                    toolsBar.hideConteiner();
                } else if (!toolsBar.isShowing()) {
                    toolsBar.show();
                }
            }

            dvadapter = new DataViewAdapter(getApplicationContext());
            SCP_VIEWAPPDATAITEMACTIVITY_LIST.setAdapter(dvadapter);
            // Restores the position saved by OperationExecutor, or the last saved value when the
            // reload was not started by an operation.
            SCP_VIEWAPPDATAITEMACTIVITY_LIST.setSelection(TOP_VISIBLE_ITEM);

            vWaitView.setVisibility(View.INVISIBLE);

            // Clearing the flag here means onResume reloads again only after the next visit to the
            // detail screen.
            CAN_UPDATE = false;

            updateInfo();
        }
    }
}
