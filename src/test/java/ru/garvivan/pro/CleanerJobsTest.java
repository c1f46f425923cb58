/*
 * Robolectric tests of the cleaner, from the start and scan-result screens through the item
 * viewers to cleaning. Further tests call Searcher and Deleter directly. Before each test the main
 * activity is started through Host, the test's temporary folder becomes the only search path, and
 * the trash rules match the extension "tmp", the file name "trash" and the folder name "cache".
 * Tests write files there and on external storage, then drive the UI with clicks. They wait
 * through scan() and clean() until the cleaner mode returns to -1 and the result views are filled.
 * Many tests open the same items afterwards through DBUtil or the files themselves.
 */
package ru.garvivan.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import ru.garvivan.pro.lib.DBUtil;
import ru.garvivan.pro.lib.Deleter;
import ru.garvivan.pro.lib.GarviVanItemInfo;
import ru.garvivan.pro.lib.RecycleUtil;
import ru.garvivan.pro.lib.SCPlib;
import ru.garvivan.pro.lib.Searcher;
import ru.garvivan.pro.lib.UserIncludeItem;

@RunWith(RobolectricTestRunner.class)
public class CleanerJobsTest {

	/**
	 * A new folder for each test, removed after it, so files left by one test never reach the next
	 * scan.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private ActivityMain main;
	private String SETTINGS_FILE;
	/**
	 * External storage root: LOST.DIR and Android/data items are written here, outside the search
	 * path.
	 */
	private File ext;

	@Before
	public void start() throws Exception {
		// Host.start returns the activity's controller; Host.service, used by the scan and clean
		// waits, is the cleaner service the activity works with.
		main = Host.start().get();
		SETTINGS_FILE = main.getApplicationInfo().dataDir + "/settings";
		ext = Environment.getExternalStorageDirectory();
		ArrayList<String> paths = new ArrayList<String>();
		paths.add(tmp.getRoot().getPath());
		// Only the temporary folder is given as a search path.
		SCPlib.Settings.setSearchPaths(main, paths);
		setting("FILES_EXTENSIONS", "tmp");
		setting("FILES_NAMES", "trash");
		setting("FOLDERS_NAMES", "cache");
	}

	private void setting(String key, String value) {
		SCPlib.Settings.writeSettingsValue(SETTINGS_FILE, key, value);
	}

	/**
	 * Creates missing parent folders and returns the file for reuse; the file's size is the text's
	 * length, so "12345" gives 5 bytes.
	 */
	private static File write(File f, String text) throws Exception {
		f.getParentFile().mkdirs();
		FileWriter w = new FileWriter(f);
		w.write(text);
		w.close();
		return f;
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	private String screen() {
		return Host.screen(main.findViewById(R.id.AM_container));
	}

	/** Start scan on the cleaner's start screen, wait for the scan result. */
	private void scan() throws Exception {
		main.findViewById(R.id.VSS_options_btn_startscan).performClick();
		// All three conditions are needed, since the cleaner mode can be -1 before the result
		// screen is drawn or while its wait view still shows.
		Host.waitFor(() -> Host.service.getCleanerMode() == -1 && main.findViewById(R.id.VSR_info_files_value) != null
				&& text(R.id.VSR_info_files_value).length() > 0 && main.findViewById(R.id.VSR_content_wait).getVisibility() != View.VISIBLE);
	}

	/** The trash of every kind that the scan settings ask for, in the test's folder and on the memory card. */
	private void makeTrash() throws Exception {
		File dir = tmp.getRoot();
		// The trash rules from start() find a.tmp by its extension, trash.dat by its name and
		// cache/c.bin through its folder's name.
		write(new File(dir, "a.tmp"), "12345");
		write(new File(dir, "trash.dat"), "123");
		write(new File(dir, "cache/c.bin"), "1234567");
		write(new File(dir, "empty.txt"), "");
		new File(dir, "emptydir").mkdirs();
		// Two files with the same content "dub", for the duplicates search.
		write(new File(dir, "d1.bin"), "dub");
		write(new File(dir, "d2.bin"), "dub");
		// The inc folder is added as an include below.
		write(new File(dir, "inc/i.bin"), "1234");
		write(new File(ext, "LOST.DIR/l.bin"), "12");
		write(new File(ext, "Android/data/com.example.app/cache/x.bin"), "123456");
		// keep.tmp matches the tmp rule but is added as a file exception, so the scan must leave
		// it out.
		write(new File(dir, "keep.tmp"), "kept");
		SCPlib.Exceptions.addException(main, new File(dir, "keep.tmp").getPath(), "file");
		SCPlib.Includes.addInclude(main, new File(dir, "inc").getPath());
		// The empty-file, empty-folder and duplicate searches are off unless these switches are
		// set.
		setting("SEARCH_EMPTY_FILES", "1");
		setting("SEARCH_EMPTY_FOLDERS", "1");
		setting("SEARCH_DUPLICATES", "1");
	}

	@Test
	@Config(shadows = Host.DeviceMounts.class, instrumentedPackages = "ru.garvivan.pro.lib.MountsParser")
	public void startScreenShowsStoragesAndLastScanAndClean() throws Exception {
		setting("LAST_SEARCH_FILES", "7");
		setting("LAST_SEARCH_FOLDERS", "2");
		// 3072 bytes show as "3.0 Kb" (3072 / 1024), and 2048 below show as "2.0 Kb".
		setting("LAST_SEARCH_SIZE", "3072");
		setting("LAST_DELETE_FILES", "5");
		setting("LAST_DELETE_FOLDERS", "1");
		setting("LAST_DELETE_SIZE", "2048");
		main.findViewById(R.id.AM_btn_cleaner).performClick();
		// The start screen lists three storages: System, Memory card and Application data.
		Host.waitFor(() -> ((ViewGroup) main.findViewById(R.id.VSS_mounteditems_conteiner)).getChildCount() == 3);
		String screen = screen();
		assertTrue(screen.contains("System\n"));
		assertTrue(screen.contains("Memory card\n75.0 %\n2.0 Kb\n8.0 Kb\n"));
		assertTrue(screen.contains("Application data\n75.0 %\n1.0 Kb\n4.0 Kb\n"));
		assertEquals("7 files", text(R.id.VSS_info_lastscan_files_text));
		assertEquals("2 folders", text(R.id.VSS_info_lastscan_folders_text));
		assertEquals("3.0 Kb", text(R.id.VSS_info_lastscan_size_text));
		assertEquals("5 files", text(R.id.VSS_info_lastclean_files_text));
		assertEquals("1 folders", text(R.id.VSS_info_lastclean_folders_text));
		assertEquals("2.0 Kb", text(R.id.VSS_info_lastclean_size_text));
	}

	@Test
	@Config(shadows = Host.DeviceMounts.class, instrumentedPackages = "ru.garvivan.pro.lib.MountsParser")
	public void scanFindsTrashOfEachKindAndShowsCountsAndSizes() throws Exception {
		makeTrash();
		scan();
		// keep.tmp, an exception, is not among them
		assertEquals("8", text(R.id.VSR_info_files_value));
		assertEquals("3", text(R.id.VSR_info_folders_value));
		assertEquals("30.0", text(R.id.VSR_info_size_digital));
		// the memory card's row: what the scan found there (LOST.DIR and the app cache)
		assertTrue(screen().contains("Memory card\n6.0 Kb\nCan be freed\n8.0 b\n"));
	}

	/** The texts of a viewer's list, a row each. */
	private static String rows(Activity activity, int listId) {
		GridView list = (GridView) activity.findViewById(listId);
		StringBuilder sb = new StringBuilder();
		// An empty string while the viewer has no adapter, so Host.waitFor keeps polling.
		if (list.getAdapter() == null) return "";
		try {
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				// Each row is rendered through the adapter and flattened to one line, so a row's
				// texts can be matched with contains or startsWith.
				sb.append(Host.screen(list.getAdapter().getView(i, null, list)).replace('\n', ' ')).append('\n');
			}
		} catch (IndexOutOfBoundsException e) {
			return ""; // the viewer's list is being reloaded
		}
		return sb.toString();
	}

	/** Clicks the row of the latest popup that shows the text. */
	private static void popup(String text) {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ViewGroup items = (ViewGroup) popup.getContentView().findViewById(R.id.QAV_items_conteiner);
		for (int i = 0; i < items.getChildCount(); i++) {
			TextView t = (TextView) items.getChildAt(i).findViewById(R.id.QAVI_text);
			// Matches the whole text, so "Remove" does not match a longer row text.
			if (t != null && t.getText().toString().equals(text)) {
				items.getChildAt(i).performClick();
				return;
			}
		}
		throw new AssertionError("no popup row " + text);
	}

	private static void yes() {
		// Idles afterwards so the work the confirmation starts on the main looper runs before the
		// caller goes on.
		ShadowDialog.getLatestDialog().findViewById(R.id.D_btn_positive).performClick();
		Host.idle();
	}

	@Test
	public void scanResultIsSavedAndEachGroupOpensItsViewer() throws Exception {
		makeTrash();
		scan();
		DBUtil db = new DBUtil(main);
		// The saved result holds one item in each of the extension, folder-by-name, duplicates and
		// app-cache groups.
		assertEquals(1, db.getItems(false, "FILES_BY_EXTENSIONS", "NAME").size());
		assertEquals(1, db.getFolderByNameItems(false, "NAME", "FOLDERS_BY_NAMES", "FOLDERS_BY_NAMES_CONTENT").size());
		assertEquals(1, db.getDublicatesItems(false, "NAME").size());
		assertEquals(1, db.getAppCacheItems(false, "NAME", "APP_CACHE", "APPCACHE_CONTENT").size());
		db.close();

		ViewGroup groups = showGroups();
		// One entry per group row in the order the result view lists them: the viewer class it
		// opens, its list id and a name the list must show.
		Object[][] viewers = {
				{ActivityViewSimpleItem.class, R.id.AVSI_list, "a.tmp"},
				{ActivityViewSimpleItem.class, R.id.AVSI_list, "trash.dat"},
				{ActivityViewGroupedItem.class, R.id.AVGI_list, "cache"},
				{ActivityViewSimpleItem.class, R.id.AVSI_list, "empty.txt"},
				{ActivityViewSimpleItem.class, R.id.AVSI_list, "emptydir"},
				{ActivityViewGroupedItem.class, R.id.AVGI_list, "LOST.DIR"},
				{ActivityViewDublicateItem.class, R.id.AVDI_list, ".bin"},
				{ActivityViewAppDataItem.class, R.id.AVADI_list, "com.example.app"},
				{ActivityViewUserIncludesItems.class, R.id.AVUII_list, "inc"}};
		for (int i = 0; i < viewers.length; i++) {
			final int list = (Integer) viewers[i][1];
			final String name = (String) viewers[i][2];
			@SuppressWarnings("unchecked")
			final Activity viewer = openGroup(groups, i, (Class<Activity>) viewers[i][0]);
			Host.waitFor(() -> rows(viewer, list).contains(name));
			// Only the first viewer also checks removal; the others just check that their list
			// shows the expected name.
			if (i == 0) {
				// remove from the list: the item leaves the saved result
				GridView grid = (GridView) viewer.findViewById(list);
				grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
				popup("Remove");
				yes();
				final DBUtil db2 = new DBUtil(main);
				// The removal has to reach both the database and the viewer's list.
				Host.waitFor(() -> db2.getItems(false, "FILES_BY_EXTENSIONS", "NAME").isEmpty() && rows(viewer, list).isEmpty());
				db2.close();
			}
		}
	}

	@Test
	public void viewersSortAppsSelectGroupsForBulkActionsAndShowFilesAndFoldersOfIncludes() throws Exception {
		makeTrash();
		// A file include beside the inc folder include from makeTrash, so the includes viewer has
		// a file row and a folder row.
		File incFile = write(new File(tmp.getRoot(), "inc.bin"), "98");
		SCPlib.Includes.addInclude(main, incFile.getPath());
		// A second app cache folder, so there are two rows to sort.
		write(new File(ext, "Android/data/com.zeta.app/cache/z.bin"), "z");
		scan();
		ViewGroup groups = showGroups();

		// the app cache viewer sorts by what the sort popup chose: by number is the order of the scan
		final ActivityViewAppDataItem apps = openGroup(groups, 7, ActivityViewAppDataItem.class);
		Host.waitFor(() -> rows(apps, R.id.AVADI_list).contains("com.zeta.app"));
		// Before any sort, com.example.app comes first.
		assertTrue(rows(apps, R.id.AVADI_list).indexOf("com.example.app") < rows(apps, R.id.AVADI_list).indexOf("com.zeta.app"));
		List<String> listed = Arrays.asList(new File(ext, "Android/data").list());
		// After "By number" the rows follow the order in which the Android/data folder lists its
		// entries, which the file system decides; zetaFirst records that order.
		final boolean zetaFirst = listed.indexOf("com.zeta.app") < listed.indexOf("com.example.app");
		((ViewGroup) apps.findViewById(R.id.toolsbar_conteiner)).getChildAt(0).findViewById(R.id.TBI_icon).performClick();
		popup("By number");
		// The < is evaluated before the ==, so this holds when the two rows' order matches the
		// listing order.
		Host.waitFor(() -> rows(apps, R.id.AVADI_list).contains("com.example.app")
				&& rows(apps, R.id.AVADI_list).indexOf("com.zeta.app") < rows(apps, R.id.AVADI_list).indexOf("com.example.app") == zetaFirst);

		// a row tapped in selection mode is what the bulk remove removes; the viewer's reload, which swaps the list
		// under its grid, runs on the main thread here, so that the test's layout passes do not race it
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		final ActivityViewGroupedItem grouped = openGroup(groups, 2, ActivityViewGroupedItem.class);
		Host.waitFor(() -> rows(grouped, R.id.AVGI_list).contains("cache"));
		// the bars' buttons show their words
		grouped.findViewById(R.id.toolsbar_btn).performClick();
		assertEquals("Tools\nSort\nSelect\nRefresh\n", Host.screen(grouped.findViewById(R.id.toolsbar)));
		((ViewGroup) grouped.findViewById(R.id.toolsbar_conteiner)).getChildAt(1).findViewById(R.id.TBI_icon).performClick();
		GridView grid = (GridView) grouped.findViewById(R.id.AVGI_list);
		// Tapping a row in selection mode selects it, which the selection bar then counts as 1.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		grouped.findViewById(R.id.selman_btn).performClick();
		// Moves the main looper's clock on by one second, so that messages it holds back for up to
		// that long run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("Selected\n1\nUnselect all\nSelect all\nRemove\nAdd to includes\nAdd to exceptions\nCancel\n",
				Host.screen(grouped.findViewById(R.id.selman)));
		((ViewGroup) grouped.findViewById(R.id.selman_conteiner)).getChildAt(2).findViewById(R.id.SMI_icon).performClick();
		yes();
		final DBUtil db = new DBUtil(main);
		// The removed row was the only folder-by-name item, so that group becomes empty.
		Host.waitFor(() -> db.getFolderByNameItems(false, "NAME", "FOLDERS_BY_NAMES", "FOLDERS_BY_NAMES_CONTENT").isEmpty());
		db.close();

		// includes: a file row and a folder row, each drawn on the other's recycled view
		final ActivityViewUserIncludesItems includes = openGroup(groups, 8, ActivityViewUserIncludesItems.class);
		Host.waitFor(() -> rows(includes, R.id.AVUII_list).contains("inc.bin"));
		grid = (GridView) includes.findViewById(R.id.AVUII_list);
		// Two rows: inc.bin and the inc folder.
		assertEquals(2, grid.getAdapter().getCount());
		View first = grid.getAdapter().getView(0, null, grid);
		// Each row is drawn once more on the other's view, as a GridView recycles views, and both
		// must still show their own text.
		View second = grid.getAdapter().getView(1, first, grid);
		String both = Host.screen(second) + Host.screen(grid.getAdapter().getView(0, second, grid));
		assertTrue(both, both.contains("inc.bin") && both.contains("inc\n"));
		// a file added to the exceptions is a file exception
		int file = rows(includes, R.id.AVUII_list).startsWith("inc.bin") ? 0 : 1;
		grid.performItemClick(grid.getAdapter().getView(file, null, grid), file, file);
		popup("Add to exceptions");
		yes();
		final String path = incFile.getPath();
		// Added from the includes viewer, the file ends up among the file exceptions.
		Host.waitFor(() -> SCPlib.Exceptions.getExceptionsFiles(main).contains(path));
	}

	/** Opens the scan result's groups. */
	private ViewGroup showGroups() throws Exception {
		main.findViewById(R.id.VSR_info_btn_view).performClick();
		Host.idle();
		final ViewGroup groups = (ViewGroup) main.findViewById(R.id.VSRV_view_conteiner);
		// Nine groups, one per kind of trash that makeTrash creates.
		Host.waitFor(() -> groups.getChildCount() == 9);
		return groups;
	}

	/** Taps the group's view button and starts the viewer that it opens. */
	private <T extends Activity> T openGroup(ViewGroup groups, int index, Class<T> viewer) {
		View group = groups.getChildAt(index);
		// Simple, grouped and other rows use different layouts, so the view button has one of
		// three ids.
		View btn = group.findViewById(R.id.VSRVVSI_btn);
		if (btn == null) btn = group.findViewById(R.id.VSRVVGI_btn);
		if (btn == null) btn = group.findViewById(R.id.VSRVVSIM_btn);
		btn.performClick();
		// The click only asks for the viewer; the test builds that activity from the recorded
		// intent.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(viewer.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(viewer, intent).setup().get();
	}

	/** Clean on the scan result, confirm, wait for the delete result. */
	private void clean() throws Exception {
		main.findViewById(R.id.VSR_options_btn_startclean).performClick();
		// Confirms the dialog that the clean button shows.
		ShadowDialog.getLatestDialog().findViewById(R.id.D_btn_positive).performClick();
		Host.waitFor(() -> Host.service.getCleanerMode() == -1 && main.findViewById(R.id.VDR_info_text) != null
				&& text(R.id.VDR_info_text).length() > 0);
		Thread.sleep(500); // a second delete thread, if any, ends too
		Host.idle();
	}

	@Test
	public void cleanMovesTrashToRecycleBinAndListsWhatFailed() throws Exception {
		File a = write(new File(tmp.getRoot(), "a.tmp"), "12345");
		// Deleted right after the scan, so the clean cannot remove it and lists it as a failed
		// item.
		File gone = write(new File(tmp.getRoot(), "trash.dat"), "123");
		// A file two levels inside the cache folder, which the folder-name rule matches.
		write(new File(tmp.getRoot(), "cache/inner/t2.bin"), "12");
		setting("USE_RECYCLE", "1");
		setting("CREATE_BACKUP", "0");
		scan();
		assertTrue(gone.delete());
		clean();
		assertFalse(a.exists());
		// The cache folder goes into the recycle bin as a whole, keeping its inner path.
		assertEquals("[a.tmp, cache]", recycled().toString());
		assertTrue(new File(RecycleUtil.getRecyclePath(), "cache/inner/t2.bin").exists());
		assertEquals("Some items were not deleted", text(R.id.VDR_info_text));
		assertEquals(View.VISIBLE, main.findViewById(R.id.VDR_badinfo_btn_view).getVisibility());
		assertEquals("1", text(R.id.VDR_badinfo_files_value));
		// Only a.tmp counts as a deleted file; the cache folder counts among the folders.
		assertEquals("1", SCPlib.Settings.readSettingsValue(SETTINGS_FILE, "LAST_DELETE_FILES"));

		main.findViewById(R.id.VDR_badinfo_btn_view).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(ActivityViewBadItems.class.getName(), intent.getComponent().getClassName());
		ActivityViewBadItems bad = Robolectric.buildActivity(ActivityViewBadItems.class, intent).setup().get();
		Host.idle();
		assertTrue(Host.screen(bad.getWindow().getDecorView()).contains("trash.dat"));
	}

	private ArrayList<String> recycled() {
		ArrayList<String> names = new ArrayList<String>();
		for (String name : new File(RecycleUtil.getRecyclePath()).list()) {
			// Names starting with a dot are skipped and the rest sorted, so the comparison does
			// not depend on listing order.
			if (!name.startsWith(".")) names.add(name);
		}
		Collections.sort(names);
		return names;
	}

	@Test
	public void cleanWithBackupZipsTheItemsFirstThenDeletesThemOnce() throws Exception {
		File a = write(new File(tmp.getRoot(), "a.tmp"), "12345");
		File b = write(new File(tmp.getRoot(), "trash.dat"), "123");
		File backups = new File(tmp.getRoot(), "backups");
		setting("USE_RECYCLE", "1");
		setting("CREATE_BACKUP", "1");
		setting("BACKUP_PATH", backups.getPath());
		scan();
		clean();
		assertFalse(a.exists());
		assertFalse(b.exists());
		// a second delete would put the items into the recycle bin twice or find them gone
		assertEquals("[a.tmp, trash.dat]", recycled().toString());
		assertEquals("All items were deleted", text(R.id.VDR_info_text));
		assertEquals(View.INVISIBLE, main.findViewById(R.id.VDR_badinfo_btn_view).getVisibility());
		// The backup zip is written to BACKUP_PATH with this file name.
		ZipFile zip = new ZipFile(new File(backups, "scp_data_backup.zip"));
		ArrayList<String> names = new ArrayList<String>();
		// Only base names are compared, since entry names may hold folder paths.
		for (ZipEntry e : Collections.list(zip.entries())) names.add(new File(e.getName()).getName());
		zip.close();
		assertTrue(names.toString(), names.contains("a.tmp") && names.contains("trash.dat"));
	}

	@Test
	public void screenScanAfterABackgroundCleanWaitsForTheCleanConfirmation() throws Exception {
		final File a = write(new File(tmp.getRoot(), "a.tmp"), "12345");
		// Starts a background clean on the activity's service, then waits until a.tmp is gone and
		// the delete result is shown.
		Host.service.onStart(new Intent("RUN_BACKGROUND_CLEAN"), 1);
		Host.waitFor(() -> !a.exists() && Host.service.getCleanerMode() == -1 && main.findViewById(R.id.VDR_info_text) != null
				&& text(R.id.VDR_info_text).length() > 0);
		File b = write(new File(tmp.getRoot(), "b.tmp"), "123");
		// Back from the delete result to the start screen, where the scan button is.
		main.onBackPressed();
		Host.idle();
		scan();
		Thread.sleep(500);
		Host.idle();
		// The scan finds b.tmp and does not delete it, so no clean runs without a confirmation.
		assertTrue(b.exists());
		assertEquals("1", text(R.id.VSR_info_files_value));
	}

	@Test
	public void searchKeepsExceptionsAndAddsIncludes() throws Exception {
		File dir = tmp.getRoot();
		File found = write(new File(dir, "a.tmp"), "1");
		write(new File(dir, "keep.tmp"), "2");
		write(new File(dir, "skip/b.tmp"), "3");
		write(new File(dir, "c.tmp"), "4");
		SCPlib.Exceptions.addException(main, new File(dir, "keep.tmp").getPath(), "file");
		SCPlib.Exceptions.addException(main, new File(dir, "skip").getPath(), "folder");
		// A file-name exception "c", which, together with the file exception keep.tmp and the
		// folder exception skip, leaves a.tmp as the only file found by its extension.
		SCPlib.Exceptions.addException(main, "c", "filename");
		File incFile = write(new File(dir, "inc.bin"), "5");
		File incDir = new File(dir, "incdir");
		write(new File(incDir, "i.bin"), "6");
		SCPlib.Includes.addInclude(main, incFile.getPath());
		SCPlib.Includes.addInclude(main, incDir.getPath());

		Searcher searcher = new Searcher(main);
		ArrayList<String> paths = new ArrayList<String>();
		paths.add(dir.getPath());
		searcher.setSearchPaths(paths);
		searcher.setUseExceptions(true);
		searcher.setSearchFilesByExtensions(true);
		searcher.setSearchIncludes(true);
		// The results are read right after start() returns, so the search has finished by then.
		searcher.start();

		ArrayList<String> byExt = new ArrayList<String>();
		for (GarviVanItemInfo i : searcher.getFilesByExtensions()) byExt.add(i.getPath());
		assertEquals("[" + found.getPath() + "]", byExt.toString());

		ArrayList<String> includes = new ArrayList<String>();
		for (UserIncludeItem i : searcher.getIncludes()) includes.add(i.getItem().getPath());
		assertTrue(includes.toString(), includes.contains(incFile.getPath()) && includes.contains(incDir.getPath()));
	}

	@Test
	public void deleteWithoutRecycleRemovesTheFileAndListsAMissingOneAsBad() throws Exception {
		File a = write(new File(tmp.getRoot(), "a.tmp"), "12345");
		GarviVanItemInfo there = new GarviVanItemInfo(a.getPath(), a.getName(), 1);
		there.setSize(a.length());
		// A path that never exists, with no size set.
		GarviVanItemInfo missing = new GarviVanItemInfo(new File(tmp.getRoot(), "gone.tmp").getPath(), "gone.tmp", 1);
		ArrayList<GarviVanItemInfo> list = new ArrayList<GarviVanItemInfo>();
		list.add(there);
		list.add(missing);
		Deleter deleter = new Deleter(main);
		// With the recycle bin off, a.tmp is removed outright and never appears in the recycle
		// folder.
		deleter.deleteToRecycle(false);
		deleter.setFilesByExtensions(list);
		deleter.start();
		assertFalse(a.exists());
		assertFalse(new File(RecycleUtil.getRecyclePath(), "a.tmp").exists());
		assertEquals(1, deleter.getDeletedFilesCount());
		// The missing file is not counted as deleted; it becomes the one bad item.
		assertEquals(1, deleter.getBadItems().size());
		assertEquals(missing.getPath(), deleter.getBadItems().get(0).getPath());
	}
}
