package ru.garvivan.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import ru.garvivan.pro.lib.BackupInfo;
import ru.garvivan.pro.lib.BackupsUtil;
import ru.garvivan.pro.lib.GarviVanItemInfo;
import ru.garvivan.pro.lib.RecycleItemInfo;
import ru.garvivan.pro.lib.RecycleUtil;
import ru.garvivan.pro.lib.SCPlib;
import ru.garvivan.pro.lib.WidgetCleanerInfoConteiner;
import ru.garvivan.pro.lib.WidgetsDBUtil;
import ru.garvivan.pro.lib.Zipper;

@RunWith(RobolectricTestRunner.class)
public class RecycleBackupsTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final File root = new File(Environment.getExternalStorageDirectory(), "data");

	/** Threads left running by an earlier test may keep that test's external storage: start from an empty one. */
	@Before
	public void emptyStorage() {
		File[] items = Environment.getExternalStorageDirectory().listFiles();
		if(items != null) for(File item : items) delete(item);
	}

	// ---- job 7: recycle bin ----

	@Test
	public void recyclePanelListsBinAndRestoresRemovesAndClears() throws Exception {
		File a = put("docs/a.txt", "aaa"), b = put("docs/b.txt", "bb"), c = put("c.txt", "c");
		File pics = new File(root, "pics");
		put("pics/x.jpg", "xxxx");
		put("pics/sub/y.jpg", "yyyyy");
		toRecycle(a);
		toRecycle(b);
		toRecycle(c);
		toRecycle(pics);
		assertFalse(a.exists() || pics.exists());

		ActivityMain main = Host.start().get();
		main.findViewById(R.id.AM_recycleinfo_btn).performClick();
		Host.idle();
		final GridView grid = (GridView) main.findViewById(R.id.VRI_list);
		Host.waitFor(() -> grid.getAdapter() != null && grid.getCount() == 4);
		assertPanel(main, 3 + 2 + 1 + 4 + 5, 5, 2);

		// select a.txt and pics, restore them to their original paths
		View list = main.findViewById(R.id.AM_container);
		bar(list, R.id.toolsbar_conteiner, R.id.TBI_icon, 0);
		grid.performItemClick(null, position(grid, "a.txt"), 0);
		grid.performItemClick(null, position(grid, "pics"), 0);
		bar(list, R.id.selman_conteiner, R.id.SMI_icon, 3);
		confirm();
		Host.waitFor(() -> main.findViewById(R.id.VRRR_info_text) != null && grid.getCount() == 2
				&& main.getString(R.string.str320).equals(text(main, R.id.VRRR_info_text)));
		assertEquals("aaa", read(a));
		assertEquals("yyyyy", read(new File(root, "pics/sub/y.jpg")));
		assertPanel(main, 2 + 1, 2, 0);
		assertEquals(2, widget().getRecycleFilesCount());

		// back to the list; remove b.txt for good through its item's menu
		main.onBackPressed();
		Host.waitFor(() -> main.findViewById(R.id.VRI_list) != null);
		int pos = position(grid, "b.txt");
		grid.performItemClick(grid.getChildAt(pos - grid.getFirstVisiblePosition()), pos, 0);
		popupRow(main.getString(R.string.str307)).performClick();
		confirm();
		Host.waitFor(() -> grid.getCount() == 1);
		assertFalse(new File(RecycleUtil.getRecyclePath(), "b.txt").exists());
		assertFalse(b.exists());
		assertPanel(main, 1, 1, 0);

		// clear the bin
		bar(list, R.id.toolsbar_conteiner, R.id.TBI_icon, 1);
		confirm();
		Host.waitFor(() -> grid.getCount() == 0);
		assertFalse(new File(RecycleUtil.getRecyclePath(), "c.txt").exists());
		assertPanel(main, 0, 0, 0);
		assertEquals(0, widget().getRecycleFilesCount());
	}

	// ---- job 8: backups ----

	@Test
	public void backupsPanelListsZipsAndRestoresAndRemoves() throws Exception {
		File a = put("docs/a.txt", "aaa"), b = put("docs/sub/b.txt", "bb");
		File zip = backup("scp_data_backup", a, b);
		assertTrue(new File(zip.getParent(), "notes.txt").createNewFile());
		a.delete();
		b.delete();
		b.getParentFile().delete();

		ActivityMain main = Host.start().get();
		main.findViewById(R.id.AM_backupsinfo_btn).performClick();
		Host.idle();
		final GridView grid = (GridView) main.findViewById(R.id.VBI_list);
		Host.waitFor(() -> grid.getAdapter() != null && grid.getCount() == 1);
		assertEquals("1", text(main, R.id.AM_backupsinfo_count_value));
		assertEquals(SCPlib.getSizeString(zip.length()), text(main, R.id.AM_backupsinfo_size_digital) + " " + text(main, R.id.AM_backupsinfo_size_word));

		// restore the backup through its item's menu
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		popupRow(main.getString(R.string.str305)).performClick();
		confirm();
		Host.waitFor(() -> main.findViewById(R.id.VRBR_info_text) != null && b.exists());
		Host.waitFor(() -> main.getString(R.string.str320).equals(text(main, R.id.VRBR_info_text)));
		assertEquals("aaa", read(a));
		assertEquals("bb", read(b));
		assertTrue(zip.exists());

		// back to the list; remove the backup
		main.onBackPressed();
		Host.waitFor(() -> main.findViewById(R.id.VBI_list) != null);
		View list = main.findViewById(R.id.AM_container);
		bar(list, R.id.toolsbar_conteiner, R.id.TBI_icon, 0);
		grid.performItemClick(null, 0, 0);
		bar(list, R.id.selman_conteiner, R.id.SMI_icon, 2);
		confirm();
		Host.waitFor(() -> grid.getCount() == 0);
		assertFalse(zip.exists());
		assertEquals("0", text(main, R.id.AM_backupsinfo_count_value));
		assertEquals(0, widget().getBackupsCount());
	}

	@Test
	public void cleanWithBackupAfterTheStartShowsTheBinAndTheBackupWithoutARefresh() throws Exception {
		File junk = new File(Environment.getExternalStorageDirectory(), "junk");
		assertTrue(junk.mkdirs());
		Files.write(new File(junk, "a.tmp").toPath(), "12345".getBytes(StandardCharsets.UTF_8));
		ActivityMain main = Host.start().get();
		String settings = main.getApplicationInfo().dataDir + "/settings";
		ArrayList<String> paths = new ArrayList<String>();
		paths.add(junk.getPath());
		SCPlib.Settings.setSearchPaths(main, paths);
		SCPlib.Settings.writeSettingsValue(settings, "FILES_EXTENSIONS", "tmp");
		SCPlib.Settings.writeSettingsValue(settings, "USE_RECYCLE", "1");
		SCPlib.Settings.writeSettingsValue(settings, "CREATE_BACKUP", "1");
		assertPanel(main, 0, 0, 0);
		main.findViewById(R.id.AM_btn_cleaner).performClick();
		Host.idle();
		main.findViewById(R.id.VSS_options_btn_startscan).performClick();
		Host.waitFor(() -> Host.service.getCleanerMode() == -1 && main.findViewById(R.id.VSR_info_files_value) != null
				&& "1".equals(text(main, R.id.VSR_info_files_value)) && main.findViewById(R.id.VSR_content_wait).getVisibility() != View.VISIBLE);
		main.findViewById(R.id.VSR_options_btn_startclean).performClick();
		confirm();
		Host.waitFor(() -> main.findViewById(R.id.VDR_info_text) != null && text(main, R.id.VDR_info_text).length() > 0);
		Host.waitFor(() -> "1".equals(text(main, R.id.AM_recycleinfo_count_files_value)) && "1".equals(text(main, R.id.AM_backupsinfo_count_value)));
		assertPanel(main, 5, 1, 0);

		main.findViewById(R.id.AM_recycleinfo_btn).performClick();
		Host.idle();
		final GridView bin = (GridView) main.findViewById(R.id.VRI_list);
		Host.waitFor(() -> bin.getAdapter() != null && bin.getCount() == 1);
		main.findViewById(R.id.AM_backupsinfo_btn).performClick();
		Host.idle();
		final GridView backups = (GridView) main.findViewById(R.id.VBI_list);
		Host.waitFor(() -> backups.getAdapter() != null && backups.getCount() == 1);
	}

	// ---- restores in progress, back before the lists load, RecycleUtil and BackupsUtil branches ----

	@Test
	public void recycleRestoreShowsItsProgress() throws Exception {
		File a = put("docs/a.txt", "aaa");
		toRecycle(a);
		// a pipe in the item's place holds the restore until the test reads it
		assertEquals(0, new ProcessBuilder("mkfifo", a.getPath()).start().waitFor());

		ActivityMain main = Host.start().get();
		main.findViewById(R.id.AM_recycleinfo_btn).performClick();
		Host.idle();
		final GridView grid = (GridView) main.findViewById(R.id.VRI_list);
		Host.waitFor(() -> grid.getAdapter() != null && grid.getCount() == 1);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		popupRow(main.getString(R.string.str305)).performClick();
		confirm();
		Host.waitFor(() -> main.findViewById(R.id.VRR_info_count_total) != null && "/1".equals(text(main, R.id.VRR_info_count_total)));
		assertEquals(a.getPath(), text(main, R.id.VRR_info_current_item));

		assertEquals("aaa", read(a));
		Host.waitFor(() -> main.findViewById(R.id.VRRR_info_text) != null
				&& main.getString(R.string.str320).equals(text(main, R.id.VRRR_info_text)));
		assertEquals("0", text(main, R.id.AM_recycleinfo_count_files_value));
	}

	@Test
	public void backupRestoreShowsItsProgressAndOnlyTheBackupsPanelKeepsItWhenTheScreenReopens() throws Exception {
		File a = put("docs/a.txt", "aaa");
		backup("scp_data_backup", a);
		assertTrue(a.delete());
		// a pipe in the file's place holds the restore until the test reads it
		assertEquals(0, new ProcessBuilder("mkfifo", a.getPath()).start().waitFor());

		ActivityController<ActivityMain> controller = Host.start();
		ActivityMain main = controller.get();
		main.findViewById(R.id.AM_backupsinfo_btn).performClick();
		Host.idle();
		final GridView grid = (GridView) main.findViewById(R.id.VBI_list);
		Host.waitFor(() -> grid.getAdapter() != null && grid.getCount() == 1);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		popupRow(main.getString(R.string.str305)).performClick();
		confirm();
		Host.waitFor(() -> main.findViewById(R.id.VRB_info_count_total) != null && "/1".equals(text(main, R.id.VRB_info_count_total)));
		assertEquals(a.getPath(), text(main, R.id.VRB_info_current_item));

		controller.pause().stop().destroy();
		ActivityMain again = Robolectric.buildActivity(ActivityMain.class).setup().get();
		Host.idle();
		again.findViewById(R.id.AM_backupsinfo_btn).performClick();
		Host.idle();
		assertTrue(again.findViewById(R.id.VRB_info_progressbar) != null);
		again.findViewById(R.id.AM_recycleinfo_btn).performClick();
		Host.idle();
		assertTrue(again.findViewById(R.id.VRI_list) != null);

		assertEquals("aaa", read(a));
		Host.waitFor(() -> Host.service.getBackupsMode() == -1);
	}

	@Test
	public void backBeforeTheListLoadsLeavesTheApp() {
		ShadowPausedAsyncTask.overrideExecutor(task -> { });
		for(int button : new int[] {R.id.AM_recycleinfo_btn, R.id.AM_backupsinfo_btn}) {
			ActivityMain main = Host.start().get();
			main.findViewById(button).performClick();
			Host.idle();
			main.onBackPressed();
			assertTrue(main.isFinishing());
		}
	}

	@Test
	public void binKeepsSameNamedItemsApartAndRestoresEachToItsOwnPlace() throws Exception {
		File[] files = {put("one/a.txt", "1"), put("two/a.txt", "2"), put("three/a.txt", "3")};
		File[] folders = {put("one/d/x", "x1").getParentFile(), put("two/d/x", "x2").getParentFile()};
		for(File f : files) toRecycle(f);
		for(File f : folders) toRecycle(f);
		String bin = RecycleUtil.getRecyclePath();
		for(String name : new String[] {"a.txt", "a_(2).txt", "a_(3).txt", "d", "d_(2)"}) {
			assertTrue(name, new File(bin, name).exists());
		}

		RecycleUtil rm = restore(bin + "/a.txt", bin + "/a_(2).txt", bin + "/a_(3).txt", bin + "/d", bin + "/d_(2)");
		assertTrue(rm.getBadItems().isEmpty());
		assertEquals("1", read(files[0]));
		assertEquals("2", read(files[1]));
		assertEquals("3", read(files[2]));
		assertEquals("x1", read(new File(folders[0], "x")));
		assertEquals("x2", read(new File(folders[1], "x")));
		assertEquals(0, new RecycleUtil(app).getItemsInRecycle().size());
	}

	@Test
	public void folderLeavesItsPlaceForTheBinWithSubfoldersAtAnyDepth() throws Exception {
		File deep = put("deep/a/b/c.txt", "c").getParentFile().getParentFile().getParentFile();
		toRecycle(deep);
		assertFalse(deep.exists());
		assertEquals("c", read(new File(RecycleUtil.getRecyclePath(), "deep/a/b/c.txt")));
	}

	@Test
	public void binRestoreRecreatesGoneFoldersFillsTakenPlacesAndKeepsWhatFails() throws Exception {
		File gone = put("gone/deep/a.txt", "a"), taken = put("taken.txt", "old"), blocked = put("blocked.txt", "b");
		File folder = put("dirs/f/x.txt", "x").getParentFile();
		toRecycle(gone);
		toRecycle(taken);
		toRecycle(blocked);
		toRecycle(folder);
		delete(new File(root, "gone"));
		delete(new File(folder, "x.txt"));
		put("taken.txt", "new");
		assertTrue(blocked.mkdirs());
		String bin = RecycleUtil.getRecyclePath();
		File stray = new File(bin, "stray.txt");
		assertTrue(stray.createNewFile());

		RecycleUtil rm = restore(bin + "/a.txt", bin + "/taken.txt", bin + "/blocked.txt", bin + "/f", stray.getPath());
		assertEquals("a", read(gone));
		assertEquals("old", read(taken));
		assertEquals("x", read(new File(folder, "x.txt")));
		assertTrue(stray.exists());
		assertEquals(1, rm.getBadItems().size());
		assertEquals("blocked.txt", rm.getBadItems().get(0).getName());
		assertTrue(new File(bin, "blocked.txt").isFile());
		assertEquals(rm.getMaxProgress(), rm.getCurrentProgress());
	}

	@Test
	public void backupRestoreRecreatesGoneFoldersOverwritesTakenPlacesAndReportsBadOnes() throws Exception {
		File gone = put("gone/deep/a.txt", "a"), taken = put("taken.txt", "old"), blocked = put("blocked.txt", "b");
		File walled = put("walled/deep/w.txt", "w");
		File zip = backup("branches", gone, taken, blocked, walled);
		delete(new File(root, "gone"));
		put("taken.txt", "new");
		assertTrue(blocked.delete() && blocked.mkdirs());
		// a file where the folder was: the folder can't be made again without root
		delete(new File(root, "walled"));
		put("walled", "x");

		BackupsUtil bu = new BackupsUtil(app);
		bu.addBackupToRestore(new File(zip.getParent(), "missing.zip").getPath());
		bu.addBackupToRestore(zip.getPath());
		bu.restoreBackups();
		assertEquals("a", read(gone));
		assertEquals("old", read(taken));
		assertTrue(blocked.isDirectory());
		assertEquals(2, bu.getBadItems().size());
		assertEquals("blocked.txt", bu.getBadItems().get(0).getName());
		assertEquals("w.txt", bu.getBadItems().get(1).getName());
		assertEquals(4, bu.getMaxProgress());
		assertEquals(4, bu.getCurrentProgress());
	}

	// ---- helpers ----

	private File put(String path, String text) throws Exception {
		File f = new File(root, path);
		f.getParentFile().mkdirs();
		try(FileOutputStream out = new FileOutputStream(f)) {
			out.write(text.getBytes(StandardCharsets.UTF_8));
		}
		return f;
	}

	private static void delete(File f) {
		File[] items = f.listFiles();
		if(items != null) for(File item : items) delete(item);
		f.delete();
	}

	/** Restores bin items as ServiceMain's ThreadRecycleRestore does. */
	private RecycleUtil restore(String... paths) {
		RecycleUtil rm = new RecycleUtil(app);
		rm.setRootMode(false);
		for(String path : paths) rm.addItemToRestore(path);
		rm.restoreItems();
		return rm;
	}

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	/** Moves a file or folder into the bin as Deleter does (USE_RECYCLE): files one by one, folders with their content. */
	private void toRecycle(File f) {
		RecycleUtil rm = new RecycleUtil(app);
		rm.open();
		if(f.isFile()) {
			rm.removeToRecycle(f.getPath(), null, null);
		} else {
			ArrayList<GarviVanItemInfo> files = new ArrayList<GarviVanItemInfo>(), folders = new ArrayList<GarviVanItemInfo>();
			collect(f, files, folders);
			rm.removeToRecycle(f.getPath(), files, folders, null, null);
		}
		rm.close();
	}

	private static void collect(File folder, ArrayList<GarviVanItemInfo> files, ArrayList<GarviVanItemInfo> folders) {
		for(File item : folder.listFiles()) {
			if(item.isFile()) {
				GarviVanItemInfo sii = new GarviVanItemInfo(item.getPath(), item.getName(), 1);
				sii.setSize(item.length());
				files.add(sii);
			} else {
				folders.add(new GarviVanItemInfo(item.getPath(), item.getName(), 2));
				collect(item, files, folders);
			}
		}
	}

	/** Zips the files into BACKUP_PATH as ThreadCleanerCreateBackup does. */
	private File backup(String name, File... files) {
		SCPlib.Settings.createWorkspace(app);
		String path = SCPlib.Settings.readSettingsValue(app.getApplicationInfo().dataDir + "/settings", "BACKUP_PATH");
		Zipper zipper = new Zipper(app);
		zipper.useOneBackup(true);
		zipper.setBackupPath(path);
		zipper.setBackupName(name);
		ArrayList<GarviVanItemInfo> list = new ArrayList<GarviVanItemInfo>();
		for(File f : files) {
			GarviVanItemInfo sii = new GarviVanItemInfo(f.getPath(), f.getName(), 1);
			sii.setSize(f.length());
			list.add(sii);
		}
		zipper.addItems(list);
		zipper.start();
		return new File(path, name + ".zip");
	}

	private static int position(GridView grid, String name) {
		for(int i = 0; i < grid.getCount(); i++) {
			Object item = grid.getItemAtPosition(i);
			String n = item instanceof RecycleItemInfo ? ((RecycleItemInfo) item).getName() : ((BackupInfo) item).getName();
			if(n.equals(name)) return i;
		}
		throw new AssertionError(name + " not listed");
	}

	/** Clicks the index-th item of a tools bar or selection manager bar. */
	private static void bar(View view, int conteiner, int icon, int index) {
		((ViewGroup) view.findViewById(conteiner)).getChildAt(index).findViewById(icon).performClick();
		Host.idle();
	}

	private View popupRow(String text) {
		ViewGroup rows = (ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.QAV_items_conteiner);
		for(int i = 0; i < rows.getChildCount(); i++) {
			TextView t = (TextView) rows.getChildAt(i).findViewById(R.id.QAVI_text);
			if(t != null && text.equals(t.getText().toString())) return rows.getChildAt(i);
		}
		throw new AssertionError(text + " not in the menu");
	}

	private static void confirm() {
		ShadowDialog.getLatestDialog().findViewById(R.id.D_btn_positive).performClick();
		Host.idle();
	}

	private static String text(ActivityMain main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	private static void assertPanel(ActivityMain main, long size, int files, int folders) {
		assertEquals(SCPlib.getSizeString(size), text(main, R.id.AM_recycleinfo_size_digital) + " " + text(main, R.id.AM_recycleinfo_size_word));
		assertEquals(Integer.toString(files), text(main, R.id.AM_recycleinfo_count_files_value));
		assertEquals(Integer.toString(folders), text(main, R.id.AM_recycleinfo_count_folders_value));
	}

	private WidgetCleanerInfoConteiner widget() {
		WidgetsDBUtil db = new WidgetsDBUtil(app);
		WidgetCleanerInfoConteiner info = db.getCleanerInfo();
		db.close();
		return info;
	}
}
