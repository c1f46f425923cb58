/*
 * Drives the FS scanner and the three Misc searches through ActivityMain under Robolectric, with
 * files written into the emulated external storage. Each test starts the app with Host.start,
 * builds a folder and points the matching search-path setting at it. It then clicks the screen's
 * buttons and polls with Host.waitFor until worker threads post a new adapter or new counter text.
 * The helpers share one pattern: an adapter taken before an action is compared by identity
 * afterwards, so a result counts only once the list has been replaced. Assertions read items
 * through names, which turns a Dublicate pair into one "original=dublicate" string.
 */
package ru.garvivan.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import ru.garvivan.pro.lib.Dublicate;
import ru.garvivan.pro.lib.GarviVanItemInfo;
import ru.garvivan.pro.lib.SCPlib;

@RunWith(RobolectricTestRunner.class)
public class FSScannerMiscTest {

	/**
	 * Creates missing parent folders first, so callers can pass nested paths such as sub/grow.txt.
	 * An existing file is overwritten, which the tests use to change a file's size.
	 */
	private static File write(File file, String text) throws Exception {
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(text.getBytes("UTF-8"));
		out.close();
		return file;
	}

	/**
	 * Assumes the view with this id exists and is a TextView, so callers wait for it to be
	 * non-null before reading it.
	 */
	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static ArrayList<String> names(ListAdapter adapter) {
		ArrayList<String> list = new ArrayList<String>();
		// A null adapter yields an empty list rather than a failure.
		for(int i = 0; adapter != null && i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			// A Dublicate pair becomes one entry such as "photo.jpg=photo copy.jpg". Any other
			// item is cast to GarviVanItemInfo.
			if(item instanceof Dublicate) list.add(((Dublicate) item).getOriginal().getName() + "=" + ((Dublicate) item).getDublicate().getName());
			else list.add(((GarviVanItemInfo) item).getName());
		}
		return list;
	}

	/** Runs a popup action of the list's item and confirms it; waits for the list read again. */
	private static ListAdapter act(GridView list, int position, String action) throws Exception {
		// Kept so that the rebuilt list after the action can be recognised by object identity.
		final ListAdapter before = list.getAdapter();
		// getChildAt counts only laid-out children, so the position matches only while the list
		// starts at its first row. Without a laid-out child, the adapter builds a detached view
		// for the click.
		View item = list.getChildAt(position);
		if(item == null) item = before.getView(position, null, list);
		// The item click opens the popup menu that the next line finds through Robolectric's
		// latest popup window.
		list.performItemClick(item, position, position);
		ViewGroup rows = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.QAV_items_conteiner);
		for(int i = 0; i < rows.getChildCount(); i++) {
			View text = rows.getChildAt(i).findViewById(R.id.QAVI_text);
			// Rows are matched by their shown label, so callers pass the resolved string rather
			// than the resource id.
			if(text != null && action.equals(((TextView) text).getText().toString())) rows.getChildAt(i).performClick();
		}
		// The chosen action asks for confirmation, and the positive button starts the work that
		// replaces the adapter.
		ShadowDialog.getLatestDialog().findViewById(R.id.D_btn_positive).performClick();
		// Blocks until the adapter object changes, within Host.waitFor's time limit.
		Host.waitFor(() -> list.getAdapter() != before);
		return list.getAdapter();
	}

	/** Opens Misc on its page, starts the page's search on the folder and waits for the list. */
	private static GridView search(ActivityMain main, File dir, int page, int button, int list) throws Exception {
		// The search paths are set before Misc opens, so the search walks only the test folder.
		SCPlib.Settings.setSearchPaths(main, new ArrayList<String>(Arrays.asList(dir.getPath())));
		final ViewGroup container = (ViewGroup) main.findViewById(R.id.AM_container);
		main.findViewById(R.id.AM_btn_misc).performClick();
		Host.idle();
		((ViewPager) container.findViewById(R.id.VM_viewpager)).setCurrentItem(page);
		// Idling after setCurrentItem lets the pager build the page, so its list can be found on
		// the next line.
		Host.idle();
		final GridView grid = (GridView) container.findViewById(list);
		// The page's list first gets an initial adapter. That adapter is saved so the search
		// result can be told apart as a different object.
		Host.waitFor(() -> grid.getAdapter() != null);
		final ListAdapter before = grid.getAdapter();
		container.findViewById(button).performClick();
		Host.waitFor(() -> grid.getAdapter() != before);
		return grid;
	}

	/** Job 11: image of the folder, changes of its files, the three pages and the saved counts. */
	@Test
	public void fsScannerFindsNewChangedAndDeletedFilesAgainstTheImage() throws Exception {
		// The new activity is bound to the service by Host.start before any button is clicked.
		final ActivityMain main = Host.start().get();
		File dir = new File(Environment.getExternalStorageDirectory(), "fsscan");
		// Three files in two folders: the image must report 3 files and 1 folder (sub), so the
		// scanned root itself is not counted.
		write(new File(dir, "keep.txt"), "keep");
		final File grow = write(new File(dir, "sub/grow.txt"), "grow");
		File gone = write(new File(dir, "gone.txt"), "gone");
		SCPlib.Settings.setFSScannerSearchPaths(main, new ArrayList<String>(Arrays.asList(dir.getPath())));
		final ViewGroup container = (ViewGroup) main.findViewById(R.id.AM_container);

		main.findViewById(R.id.AM_btn_fsscaner).performClick();
		Host.idle();
		container.findViewById(R.id.VFSS_btn_createnewimage).performClick();
		// Polls because the image is built on another thread; the text begins with the file count
		// followed by a space.
		Host.waitFor(() -> container.findViewById(R.id.VFSS_info_image_files_text) != null
				&& text(container, R.id.VFSS_info_image_files_text).startsWith("3 "));
		assertTrue(text(container, R.id.VFSS_info_image_folders_text).startsWith("1 "));

		// grow.txt goes from 4 to 12 bytes, gone.txt is deleted and sub/new.txt is added, giving
		// one file of each kind.
		write(grow, "grown bigger");
		assertTrue(gone.delete());
		write(new File(dir, "sub/new.txt"), "new");
		container.findViewById(R.id.VFSS_options_btn_startscan).performClick();
		// The new and deleted count texts hold " 1 (", with a number between spaces before a
		// bracket, while the changed count text ends with the number.
		Host.waitFor(() -> container.findViewById(R.id.VFSS_newfiles_count) != null
				&& text(container, R.id.VFSS_newfiles_count).contains(" 1 ("));
		// Only grow.txt changed size; keep.txt is untouched and must not count.
		assertTrue(text(container, R.id.VFSS_changedfiles_count).endsWith(" 1"));
		assertTrue(text(container, R.id.VFSS_deletedfiles_count).contains(" 1 ("));

		// Each row holds the button that opens the result pages, the pager index it must open on,
		// and the list id on that page.
		int[][] pages = {{R.id.VFSS_btn_newfiles, 0, R.id.VFSVN_list}, {R.id.VFSS_btn_changedfiles, 1, R.id.VFSVC_list},
				{R.id.VFSS_btn_deletedfiles, 2, R.id.VFSVD_list}};
		// Indexed by pager index, so each page must list exactly its one file.
		String[] expected = {"new.txt", "grow.txt", "gone.txt"};
		for(final int[] page : pages) {
			// Once a page is open, the scanner's result buttons are off screen, and going back
			// brings them back before the next click.
			if(container.findViewById(page[0]) == null) main.onBackPressed();
			Host.idle();
			container.findViewById(page[0]).performClick();
			// Waits for both the pager and its list adapter, since the list is filled from another
			// thread.
			Host.waitFor(() -> container.findViewById(R.id.VFSC_viewpager) != null
					&& ((GridView) container.findViewById(page[2])).getAdapter() != null);
			assertEquals(page[1], ((ViewPager) container.findViewById(R.id.VFSC_viewpager)).getCurrentItem());
			assertEquals(Arrays.asList(expected[page[1]]), names(((GridView) container.findViewById(page[2])).getAdapter()));
		}
	}

	/** Rule of job 11: folders count as new and deleted too, a file of another size as changed, an untouched file as nothing. */
	@Test
	public void changesAgainstTheImageTakeFoldersAndSizes() throws Exception {
		ActivityMain main = Host.start().get();
		File dir = new File(Environment.getExternalStorageDirectory(), "fsrules");
		write(new File(dir, "same.txt"), "same");
		// same.txt stays as it is, shrink.txt goes from 9 to 5 bytes, and old/ is removed with
		// x.txt inside it.
		File shrink = write(new File(dir, "shrink.txt"), "long text");
		File x = write(new File(dir, "old/x.txt"), "x");
		SCPlib.Settings.setFSScannerSearchPaths(main, new ArrayList<String>(Arrays.asList(dir.getPath())));
		final ViewGroup container = (ViewGroup) main.findViewById(R.id.AM_container);
		main.findViewById(R.id.AM_btn_fsscaner).performClick();
		Host.idle();
		container.findViewById(R.id.VFSS_btn_createnewimage).performClick();
		// Three files are imaged: same.txt, shrink.txt and old/x.txt.
		Host.waitFor(() -> container.findViewById(R.id.VFSS_info_image_files_text) != null
				&& text(container, R.id.VFSS_info_image_files_text).startsWith("3 "));

		write(shrink, "short");
		// A folder can be deleted only once it is empty, so x.txt is removed first.
		assertTrue(x.delete() && x.getParentFile().delete());
		// Adds the folder new and the file y.txt, two new entries.
		write(new File(dir, "new/y.txt"), "y");
		container.findViewById(R.id.VFSS_options_btn_startscan).performClick();
		Host.waitFor(() -> container.findViewById(R.id.VFSS_newfiles_count) != null
				&& text(container, R.id.VFSS_newfiles_count).contains(" 2 ("));
		// Opens the pager once; the loop then switches pages with setCurrentItem instead of the
		// buttons.
		container.findViewById(R.id.VFSS_btn_newfiles).performClick();
		Host.idle();
		final int[] lists = {R.id.VFSVN_list, R.id.VFSVC_list, R.id.VFSVD_list};
		// Folders are listed by name beside their files. same.txt, whose size did not change, is
		// on no page.
		String[][] expected = {{"new", "y.txt"}, {"shrink.txt"}, {"old", "x.txt"}};
		for(int i = 0; i < lists.length; i++) {
			final int page = i;
			((ViewPager) container.findViewById(R.id.VFSC_viewpager)).setCurrentItem(page);
			Host.waitFor(() -> container.findViewById(lists[page]) != null && ((GridView) container.findViewById(lists[page])).getAdapter() != null);
			ArrayList<String> found = names(((GridView) container.findViewById(lists[i])).getAdapter());
			// Sorted, because the order of a folder and its file within a list is not under test.
			Collections.sort(found);
			assertEquals(Arrays.asList(expected[i]), found);
		}
	}

	/** The FS scanner page built while the service works opens on the FS scanner's step, whatever the cleaner does. */
	@Test
	public void fsScannerOpensOnTheStepOfTheFSScannerNotOfTheCleaner() throws Exception {
		Host.start();
		// Host.start has already bound this service, so any activity built next reads these forced
		// values. The two fields get different values, so a page picked from the wrong field would
		// show.
		ReflectionHelpers.setField(Host.service, "CLEANER_MODE", 1);
		ReflectionHelpers.setField(Host.service, "FSSCANNER_MODE", 3);
		// A second activity, built after the fields change, binds to the same service and builds
		// its screens from these modes.
		ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
		Host.idle();
		main.findViewById(R.id.AM_btn_fsscaner).performClick();
		Host.idle();
		// The FS scanner screen must hold VFSSC_options_btn_cancel, the view that FSSCANNER_MODE 3
		// leads to here, whatever CLEANER_MODE says.
		assertNotNull(main.findViewById(R.id.AM_container).findViewById(R.id.VFSSC_options_btn_cancel));
	}

	/** Job 12: strange files are listed; remove from list, add to includes, add to exceptions. */
	@Test
	public void miscStrangeFilesSearchListsThemAndItsActionsWork() throws Exception {
		ActivityMain main = Host.start().get();
		File dir = new File(Environment.getExternalStorageDirectory(), "strange");
		// An upper-case extension in a subfolder and a lower-case one at the top. readme.txt must
		// not be listed.
		File msi = write(new File(dir, "sub/Setup.MSI"), "msi");
		File exe = write(new File(dir, "virus.exe"), "exe");
		write(new File(dir, "readme.txt"), "txt");

		GridView list = search(main, dir, 0, R.id.VSF_options_btn_startscan, R.id.VSF_list);
		// Setup.MSI comes first, so it is position 0 for the first action.
		assertEquals(Arrays.asList("Setup.MSI", "virus.exe"), names(list.getAdapter()));

		// This action takes the item off the list only: the file stays on disk, as the next line
		// checks.
		assertEquals(Arrays.asList("virus.exe"), names(act(list, 0, main.getString(R.string.str307))));
		assertTrue(msi.exists());
		// virus.exe is now at position 0. This action keeps it listed and adds its lower-cased
		// path to the includes.
		assertEquals(Arrays.asList("virus.exe"), names(act(list, 0, main.getString(R.string.str094))));
		assertTrue(SCPlib.Includes.getIncludesOnlyOn(main).contains(exe.getPath().toLowerCase()));
		// This action takes it off the list and records its lower-cased path among the exception
		// files.
		assertEquals(Arrays.asList(), names(act(list, 0, main.getString(R.string.str095))));
		assertTrue(SCPlib.Exceptions.getExceptionsFiles(main).contains(exe.getPath().toLowerCase()));
	}

	/** Job 13: APK files are listed; remove from list, then select all and add to exceptions from the selection bar. */
	@Test
	public void miscApkFilesSearchListsThemAndItsActionsWork() throws Exception {
		ActivityMain main = Host.start().get();
		File dir = new File(Environment.getExternalStorageDirectory(), "apks");
		File game = write(new File(dir, "game.apk"), "apk");
		// An upper-case .APK inside a subfolder. apk.txt has apk only in its name, not as its
		// extension, so it must not show.
		write(new File(dir, "sub/Tool.APK"), "apk2");
		write(new File(dir, "apk.txt"), "txt");

		final GridView list = search(main, dir, 1, R.id.VAF_options_btn_startscan, R.id.VAF_list);
		// Tool.APK is listed before game.apk.
		assertEquals(Arrays.asList("Tool.APK", "game.apk"), names(list.getAdapter()));

		assertEquals(Arrays.asList("game.apk"), names(act(list, 0, main.getString(R.string.str307))));
		// Kept to prove that the later confirmation comes from a new dialog.
		Dialog removeDialog = ShadowDialog.getLatestDialog();

		// The list's parent is the page that holds its tools bar and selection bar.
		View page = (View) list.getParent();
		((ViewGroup) page.findViewById(R.id.toolsbar_conteiner)).getChildAt(0).performClick();
		ViewGroup selection = (ViewGroup) page.findViewById(R.id.selman_conteiner);
		// Clicks the second and then the fifth item of the selection bar; the fifth one raises a
		// new confirmation dialog.
		selection.getChildAt(1).findViewById(R.id.SMI_icon).performClick();
		selection.getChildAt(4).findViewById(R.id.SMI_icon).performClick();
		// Saved before confirming, so the rebuilt list can be detected by identity.
		final ListAdapter before = list.getAdapter();
		assertNotSame(removeDialog, ShadowDialog.getLatestDialog());
		ShadowDialog.getLatestDialog().findViewById(R.id.D_btn_positive).performClick();
		Host.waitFor(() -> list.getAdapter() != before);
		assertEquals(Arrays.asList(), names(list.getAdapter()));
		// Exception paths are stored lower-cased.
		assertTrue(SCPlib.Exceptions.getExceptionsFiles(main).contains(game.getPath().toLowerCase()));
	}

	/** Job 14: two files with one MD5 are listed as original and dublicate (the APK page keeps its tools bar); add to includes, remove from list. */
	@Test
	public void miscDublicatesSearchListsThemAndItsActionsWork() throws Exception {
		ActivityMain main = Host.start().get();
		File dir = new File(Environment.getExternalStorageDirectory(), "dubs");
		// photo.jpg and "photo copy.jpg" share their bytes. other.jpg has the same 10-byte length
		// but other bytes, so size alone does not pair it.
		File first = write(new File(dir, "photo.jpg"), "same bytes");
		File copy = write(new File(dir, "photo copy.jpg"), "same bytes");
		write(new File(dir, "other.jpg"), "other byte");
		// The smaller timestamp makes photo.jpg the older file and so the original.
		first.setLastModified(1000000000000L);
		copy.setLastModified(1100000000000L);

		GridView list = search(main, dir, 2, R.id.VD_options_btn_startscan, R.id.VD_list);
		assertEquals(Arrays.asList("photo.jpg=photo copy.jpg"), names(list.getAdapter()));
		// The APK page stays built beside the duplicates page. After the duplicates search, its
		// tools bar must still be visible with two items.
		View apkPage = (View) main.findViewById(R.id.VAF_list).getParent();
		assertEquals(View.VISIBLE, apkPage.findViewById(R.id.toolsbar).getVisibility());
		assertEquals(2, ((ViewGroup) apkPage.findViewById(R.id.toolsbar_conteiner)).getChildCount());

		// Adding to includes keeps the pair listed, and the path stored is that of the copy, not
		// the original.
		assertEquals(1, names(act(list, 0, main.getString(R.string.str094))).size());
		assertTrue(SCPlib.Includes.getIncludesOnlyOn(main).contains(copy.getPath().toLowerCase()));
		// Removing from the list empties it, since only one pair was found.
		assertEquals(Arrays.asList(), names(act(list, 0, main.getString(R.string.str307))));
	}

	/** Rule of job 12: a file is strange by its extension (any case, any depth); names and folders alone are not. */
	@Test
	public void strangeFileIsAFileWithAWindowsOrDesignExtension() throws Exception {
		ActivityMain main = Host.start().get();
		File dir = new File(Environment.getExternalStorageDirectory(), "rules");
		// Nine extensions in mixed case, one of them inside deep/. The rest must not show: a file
		// named exe, j.exe.txt ending in .txt, an apk, a folder named l.exe holding m.txt, and a
		// jpg.
		for(String name : new String[] {"a.EXE", "b.bat", "c.Cdr", "d.psd", "deep/e.ico", "f.dll", "g.sys", "h.msi", "i.inf",
				"exe", "j.exe.txt", "k.apk", "l.exe/m.txt", "n.jpg"}) write(new File(dir, name), name);

		GridView list = search(main, dir, 0, R.id.VSF_options_btn_startscan, R.id.VSF_list);
		ArrayList<String> found = names(list.getAdapter());
		Collections.sort(found);
		// Sorted because the scan order across folders is not under test; e.ico is listed by its
		// name without the deep/ folder.
		assertEquals(Arrays.asList("a.EXE", "b.bat", "c.Cdr", "d.psd", "e.ico", "f.dll", "g.sys", "h.msi", "i.inf"), found);
	}

	/** Rule of job 14: files with one MD5 pair up, the older as the original, whichever the scan meets first; same size with other bytes does not. */
	@Test
	public void filesWithOneMd5AreDublicatesWithTheOlderAsOriginal() throws Exception {
		ActivityMain main = Host.start().get();
		File dir = new File(Environment.getExternalStorageDirectory(), "md5");
		// Two folders with the same layout. In each, a.bin and b.bin hold the folder's name as
		// their bytes, and c.bin holds the same text with E for e: the same length but other
		// bytes.
		for(String sub : new String[] {"older-first", "newer-first"}) {
			File a = write(new File(dir, sub + "/a.bin"), sub);
			File b = write(new File(dir, sub + "/b.bin"), sub);
			write(new File(dir, sub + "/c.bin"), sub.replace('e', 'E'));
			// Finds which of a.bin and b.bin the directory listing returns first. One folder then
			// gives the older time to the first file met and the other folder to the second.
			File first = Arrays.asList(a.getParentFile().listFiles()).indexOf(a) < Arrays.asList(a.getParentFile().listFiles()).indexOf(b) ? a : b;
			File second = first == a ? b : a;
			boolean olderFirst = sub.equals("older-first");
			first.setLastModified(olderFirst ? 1000000000000L : 1100000000000L);
			second.setLastModified(olderFirst ? 1100000000000L : 1000000000000L);
		}

		GridView list = search(main, dir, 2, R.id.VD_options_btn_startscan, R.id.VD_list);
		ArrayList<String> pairs = new ArrayList<String>();
		for(int i = 0; i < list.getAdapter().getCount(); i++) {
			Dublicate d = (Dublicate) list.getAdapter().getItem(i);
			// The original must be strictly older, whichever file the listing gives first.
			assertTrue(d.getOriginal().getLastModifiedDate() < d.getDublicate().getLastModifiedDate());
			// Pairs never cross folders, because the two folders' files hold different text.
			assertEquals(d.getOriginal().getParent(), d.getDublicate().getParent());
			pairs.add(new File(d.getOriginal().getParent()).getName());
		}
		Collections.sort(pairs);
		// Exactly one pair per folder: each c.bin pairs with nothing.
		assertEquals(Arrays.asList("newer-first", "older-first"), pairs);
	}
}
