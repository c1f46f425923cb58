package ru.garvivan.pro;
import android.app.Service;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import ru.garvivan.pro.lib.FSScanManager;
import ru.garvivan.pro.lib.SCPlib;
import ru.garvivan.pro.lib.GarviVanItemInfo;
import ru.garvivan.pro.lib.Searcher;
import ru.garvivan.pro.scwatcher.SCWDBUtilFSScanner;

public class ServiceMain extends Service {

	private String ACTION;

	private int FSSCANNER_MODE;
	private ThreadFSSaveChanges threadFSSaveChanges;
	private FSScanManager fsscanManager;

	private ArrayList<Integer> pool;

	private class ThreadFSSearchChanges extends Thread {
		private static final int STEP_LOADFROMDB = 1;
		private static final int STEP_CREATENEWIMAGE = 2;
		private static final int STEP_SEARCHNEWANDCHANGED = 3;
		private static final int STEP_SEARCHDELETED = 4;

		public Searcher searcher;

		private boolean LOG;
		private boolean ALIVE;
		private String SETTINGS_FILE;
		private String CUR_ACTION, CUR_ITEM;
		private boolean ROOT_MODE;
		private ArrayList<String> SEARCH_PATHS;

		private int STEP;

		private long START_TIME;

		private Map<String, GarviVanItemInfo> fsscanner_all_files_old;
		private Map<String, GarviVanItemInfo> fsscanner_all_folders_old;
		private ArrayList<GarviVanItemInfo> fsscanner_all_files_new;
		private ArrayList<GarviVanItemInfo> fsscanner_all_folders_new;
		private ArrayList<GarviVanItemInfo> fsscanner_new;
		private ArrayList<GarviVanItemInfo> fsscanner_changed;
		private ArrayList<GarviVanItemInfo> fsscanner_deleted;

		private int COUNT_MAX;
		private int COUNT_PROGRESS;

		private Thread thWatcher;

		public ThreadFSSearchChanges() {
			ALIVE = true;

			addToPool();

			wakupDevice();

			FSSCANNER_MODE = 3;

			SETTINGS_FILE = getApplicationInfo().dataDir
					+ File.separator + "settings";

			if (fsscanManager != null)
				fsscanManager.setSearchChangesCurrentAction(getString(R.string.str347));

			ROOT_MODE = false;
			SEARCH_PATHS = new ArrayList<String>();

			START_TIME = System.currentTimeMillis();

			STEP = 0;

			COUNT_MAX = 0;
			COUNT_PROGRESS = 0;

			fsscanner_all_files_old = new HashMap<String, GarviVanItemInfo>();
			fsscanner_all_folders_old = new HashMap<String, GarviVanItemInfo>();
			fsscanner_all_files_new = new ArrayList<GarviVanItemInfo>();
			fsscanner_all_folders_new = new ArrayList<GarviVanItemInfo>();
			fsscanner_new = new ArrayList<GarviVanItemInfo>();
			fsscanner_changed = new ArrayList<GarviVanItemInfo>();
			fsscanner_deleted = new ArrayList<GarviVanItemInfo>();

			// Periodically publishes the progress of the current step to the UI and the widget
			thWatcher = new Thread(new Runnable() {
				@Override
				public void run() {
					while (ALIVE) {
						if (fsscanManager != null)
							fsscanManager.setViewMode(4);

						switch (STEP) {
						case STEP_LOADFROMDB:
							if (fsscanManager != null) {
								fsscanManager.setSearchChangesCurrentAction(getString(R.string.str348));
								fsscanManager.setSearchChangesCurrentItem("local database");
								fsscanManager.setSearchChangesProgress(COUNT_MAX, COUNT_PROGRESS);
								fsscanManager.setSearchChangesProgressbarText(SCPlib.getPercents(COUNT_MAX, COUNT_PROGRESS) + "%");
								fsscanManager.setSearchChangesTimeValue(SCPlib.getTimeString(System.currentTimeMillis() - START_TIME));
							}
							updateFSScannerWidgetSearch(COUNT_MAX, COUNT_PROGRESS, getString(R.string.str348), "local database", START_TIME);
							break;
						case STEP_CREATENEWIMAGE:
							if (searcher != null && searcher.isAlive()) {
								int max_progress = searcher.getMaxProgress();
								int progress = searcher.getProgress();
								String progress_text = SCPlib.getPercents(max_progress, progress);
								String current_item = searcher.getCurrentItem();
								if (current_item == null)
									current_item = "";

								if (fsscanManager != null) {
									fsscanManager.setSearchChangesCurrentAction(getString(R.string.str349));
									fsscanManager.setSearchChangesProgress(max_progress, progress);
									fsscanManager.setSearchChangesProgressbarText(progress_text + " %");
									fsscanManager.setSearchChangesTimeValue(SCPlib.getTimeString(System.currentTimeMillis() - START_TIME));
									fsscanManager.setSearchChangesCurrentItem(current_item);
								}
								updateFSScannerWidgetSearch(max_progress, progress, getString(R.string.str349), current_item, START_TIME);
							}
							break;
						case STEP_SEARCHNEWANDCHANGED:
							if (CUR_ACTION == null)
								CUR_ACTION = "";
							if (CUR_ITEM == null)
								CUR_ITEM = "";

							if (fsscanManager != null) {
								fsscanManager.setSearchChangesCurrentAction(CUR_ACTION);
								fsscanManager.setSearchChangesCurrentItem(CUR_ITEM);
								fsscanManager.setSearchChangesProgress(COUNT_MAX, COUNT_PROGRESS);
								fsscanManager.setSearchChangesProgressbarText(SCPlib.getPercents(COUNT_MAX, COUNT_PROGRESS) + "%");
								fsscanManager.setSearchChangesTimeValue(SCPlib.getTimeString(System.currentTimeMillis() - START_TIME));
							}
							updateFSScannerWidgetSearch(COUNT_MAX, COUNT_PROGRESS, CUR_ACTION, CUR_ITEM, START_TIME);
							break;
						case STEP_SEARCHDELETED:
							if (CUR_ACTION == null)
								CUR_ACTION = "";
							if (CUR_ITEM == null)
								CUR_ITEM = "";

							if (fsscanManager != null) {
								fsscanManager.setSearchChangesCurrentAction(CUR_ACTION);
								fsscanManager.setSearchChangesCurrentItem(CUR_ITEM);
								fsscanManager.setSearchChangesProgress(COUNT_MAX, COUNT_PROGRESS);
								fsscanManager.setSearchChangesProgressbarText(SCPlib.getPercents(COUNT_MAX, COUNT_PROGRESS) + "%");
								fsscanManager.setSearchChangesTimeValue(SCPlib.getTimeString(System.currentTimeMillis() - START_TIME));
							}
							updateFSScannerWidgetSearch(COUNT_MAX, COUNT_PROGRESS, CUR_ACTION, CUR_ITEM, START_TIME);
							break;
						default:
							if (fsscanManager != null) {
								fsscanManager.setSearchChangesTimeValue(SCPlib.getTimeString(System.currentTimeMillis() - START_TIME));
							}
							break;
						}

						try {
							Thread.sleep(300);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			});
			thWatcher.start();
		}

		private void readSettings() {
			String root_mode = SCPlib.Settings.readSettingsValue(SETTINGS_FILE, "ROOT_MODE");
			if (root_mode != null && root_mode.length() > 0) {
				try {
					if (Integer.valueOf(root_mode).intValue() == 1)
						ROOT_MODE = true;
					else
						ROOT_MODE = false;
				} catch (Exception e) {
					e.printStackTrace();
					ROOT_MODE = false;
				}
			} else {
				ROOT_MODE = false;
			}
			String[] sp = SCPlib.Settings.getFSScannerSearcPaths(getApplicationContext());
			if (sp != null) {
				for (int i = 0; i < sp.length; i++) {
					SEARCH_PATHS.add(sp[i]);
				}
			}

			String log = SCPlib.Settings.readSettingsValue(SETTINGS_FILE, "LOG");
			if (log != null && log.length() > 0) {
				try {
					if (Integer.valueOf(log).intValue() == 1)
						LOG = true;
					else
						LOG = false;
				} catch (Exception e) {
					e.printStackTrace();
					LOG = true;
				}
			} else {
				LOG = true;
			}
		}

		public void stopSearch() {
			ALIVE = false;
			if (searcher != null)
				searcher.stop();
		}

		@Override
		public void run() {

			STEP = STEP_LOADFROMDB;

			setNotificationIconAnimated(true);

			readSettings();

			SCWDBUtilFSScanner db = new SCWDBUtilFSScanner(getApplicationContext());
			ArrayList<GarviVanItemInfo> list_tmp = db.getItems(false, "FSIMAGE", "PATH");
			db.close();

			COUNT_MAX = list_tmp.size();
			for (int i = 0; i < list_tmp.size(); i++) {
				COUNT_PROGRESS = i;
				GarviVanItemInfo sii = list_tmp.get(i);
				switch (sii.getType()) {
				case 1:
					fsscanner_all_files_old.put(sii.getPath().toLowerCase(Locale.getDefault()), sii);
					break;
				case 2:
					fsscanner_all_folders_old.put(sii.getPath().toLowerCase(Locale.getDefault()), sii);
					break;
				}
			}
			list_tmp.clear();
			list_tmp.trimToSize();

			STEP = STEP_CREATENEWIMAGE;

			searcher = new Searcher(getApplicationContext());
			searcher.setDoLog(LOG);
			searcher.setUseExceptions(false);
			searcher.setRootMode(ROOT_MODE);
			searcher.setSearchPaths(SEARCH_PATHS);
			searcher.setFSScannerSearchAll(true);

			searcher.start();

			fsscanner_all_files_new = searcher.getFSScannerAllFiles();
			fsscanner_all_folders_new = searcher.getFSScannerAllFolders();

			STEP = STEP_SEARCHNEWANDCHANGED;

			Map<String, GarviVanItemInfo> map_newfiles = new HashMap<String, GarviVanItemInfo>();
			Map<String, GarviVanItemInfo> map_newfolders = new HashMap<String, GarviVanItemInfo>();

			CUR_ACTION = getString(R.string.str350);
			COUNT_MAX = fsscanner_all_files_new.size() + fsscanner_all_folders_new.size();
			COUNT_PROGRESS = 0;

			int files_count = fsscanner_all_files_new.size();

			for (int i = 0; i < fsscanner_all_files_new.size(); i++) {
				COUNT_PROGRESS = i;
				GarviVanItemInfo sii = fsscanner_all_files_new.get(i);

				CUR_ITEM = sii.getPath();

				map_newfiles.put(sii.getPath().toLowerCase(Locale.getDefault()), sii);

				if (!fsscanner_all_files_old.containsKey(sii.getPath().toLowerCase(Locale.getDefault()))) {
					fsscanner_new.add(sii);
				} else {
					GarviVanItemInfo sii_old = fsscanner_all_files_old.get(
							sii.getPath().toLowerCase(Locale.getDefault()));
					if (sii.getSize() != sii_old.getSize()) {
						fsscanner_changed.add(sii);
					}
				}
			}

			for (int i = 0; i < fsscanner_all_folders_new.size(); i++) {
				COUNT_PROGRESS = files_count + i;
				GarviVanItemInfo sii = fsscanner_all_folders_new.get(i);

				CUR_ITEM = sii.getPath();

				map_newfolders.put(sii.getPath().toLowerCase(Locale.getDefault()), sii);

				if (!fsscanner_all_folders_old.containsKey(sii.getPath().toLowerCase(Locale.getDefault()))) {
					fsscanner_new.add(sii);
				}
			}

			STEP = STEP_SEARCHDELETED;

			CUR_ACTION = getString(R.string.str351);
			COUNT_MAX = fsscanner_all_files_old.size() + fsscanner_all_folders_old.size();
			COUNT_PROGRESS = 0;

			for (Map.Entry<String, GarviVanItemInfo> item_old : fsscanner_all_files_old.entrySet()) {
				COUNT_PROGRESS++;
				CUR_ITEM = item_old.getKey();
				if (!map_newfiles.containsKey(item_old.getKey()))
					fsscanner_deleted.add(item_old.getValue());
			}

			for (Map.Entry<String, GarviVanItemInfo> item_old : fsscanner_all_folders_old.entrySet()) {
				COUNT_PROGRESS++;
				CUR_ITEM = item_old.getKey();
				if (!map_newfolders.containsKey(item_old.getKey()))
					fsscanner_deleted.add(item_old.getValue());
			}

			map_newfiles.clear();
			map_newfolders.clear();
			fsscanner_all_files_old.clear();
			fsscanner_all_folders_old.clear();
			fsscanner_all_files_new.clear();
			fsscanner_all_files_new.trimToSize();
			fsscanner_all_folders_new.clear();
			fsscanner_all_folders_new.trimToSize();

			onStop();
		}

		private void onStop() {
			removeFromPool();

			FSSCANNER_MODE = -1;

			cancelWakeupDevice();

			if (pool != null && pool.size() == 0)
				setNotificationIconAnimated(false);

			if (ALIVE) {
				ALIVE = false;

				if (fsscanManager != null) {
					fsscanManager.setSearchChangesProgress(1, 1);
					fsscanManager.setSearchChangesProgressbarText("100 %");
					fsscanManager.onFinishedSearchChanges(fsscanner_new, fsscanner_changed, fsscanner_deleted
					);
				}

				if (ACTION != null) {
					if (ACTION.equals("RUN_BACKGROUND_FSSCANNER_SCAN")
						||
						ACTION.equals("RUN_BACKGROUND_AUTOSTART_FSSCANNER_SCAN")
						) {
						if (threadFSSaveChanges == null || !threadFSSaveChanges.ALIVE) {
							threadFSSaveChanges = new ThreadFSSaveChanges();
							threadFSSaveChanges.setDataToSave(
									fsscanner_new,
									fsscanner_changed,
									fsscanner_deleted
							);
							threadFSSaveChanges.start();
						}
					}
				} else {
					if (fsscanManager == null)
						stopThisService();
				}
			}
		}
	}

}
