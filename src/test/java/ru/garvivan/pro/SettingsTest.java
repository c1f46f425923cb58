/*
 * Drives the settings screens end to end under Robolectric by clicking real views, then reads the
 * settings file and the list files in the app data directory to confirm each change was written.
 * Each screen test starts at ActivityMain, reaches the settings hub, and follows started-activity
 * intents with next(), which builds the target activity from the intent that started it. Popups,
 * dialogs and list items are found through Robolectric shadows. The helpers follow their clicks
 * with Host.idle(), or pass an expected count or text to Host.waitFor(), before anything is
 * asserted. The last two tests call SCPlib directly, without any screen, to check its list rules
 * and settings-file rules.
 */
package ru.garvivan.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import ru.garvivan.pro.lib.SCPlib;

/**
 * The tests rely on starting without a settings file, which settingsFileDefaultsAndUpdates asserts
 * before it calls createWorkspace.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	// ---- job 15: settings hub → scan settings toggles ----
	@Test
	public void scanSettingsTogglesWriteTheSettingsFileAndOpenTheLists() throws Exception {
		ActivitySettings hub = hub();
		// The activation button is only checked for the activity class it starts; that activity is
		// never built.
		hub.findViewById(R.id.AS_activation).performClick();
		assertEquals(ActivityActivation.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
		ActivitySettingsScan scan = open(hub, R.id.AS_cleaner_scansettings, ActivitySettingsScan.class);
		// There are twelve rows. Row 0 is the search-paths row, reached through SIT3_btn below,
		// and rows 1 to 11 are the toggles matching keys by index.
		ViewGroup rows = waitRows(scan, R.id.ASS_items_conteiner, 12);
		// keys and defaults are indexed like the rows, so entry 0 is null and the loop starts at
		// 1.
		String[] keys = {null, "ROOT_MODE", "SEARCH_FILES_BY_EXTENSIONS", "SEARCH_FILES_BY_NAMES", "SEARCH_FOLDERS_BY_NAMES",
				"SEARCH_EMPTY_FILES", "SEARCH_EMPTY_FOLDERS", "SEARCH_DUPLICATES", "SEARCH_LOSTDIR", "SEARCH_APP_CACHE",
				"USE_INCLUDES", "USE_EXCEPTIONS"};
		String[] defaults = {null, "0", "1", "1", "1", "0", "0", "0", "1", "1", "1", "1"};
		// Each click must flip the stored value. For example, SEARCH_DUPLICATES starts at "0" and
		// reads "1" after its row is clicked.
		for(int i = 1; i < keys.length; i++) {
			assertEquals(keys[i], defaults[i], setting(keys[i]));
			rows.getChildAt(i).performClick();
			assertEquals(keys[i], defaults[i].equals("1") ? "0" : "1", setting(keys[i]));
		}
		// the screen shows what the file holds when opened again
		ActivitySettingsScan again = Robolectric.buildActivity(ActivitySettingsScan.class).setup().get();
		// A new instance has to read the file written above. SEARCH_DUPLICATES is now "1", so
		// clicking row 7 must turn it back to "0", which only happens if the screen loaded the
		// stored state rather than the defaults.
		ViewGroup rows2 = waitRows(again, R.id.ASS_items_conteiner, 12);
		rows2.getChildAt(7).performClick();
		assertEquals("0", setting("SEARCH_DUPLICATES"));

		// each list button opens its screen
		Object[][] buttons = {{0, R.id.SIT3_btn, ActivitySettingsSearchPaths.class}, {2, R.id.SIT2_btn, ActivitySettingsExtensions.class},
				{3, R.id.SIT2_btn, ActivitySettingsFileNames.class}, {4, R.id.SIT2_btn, ActivitySettingsFolderNames.class},
				{9, R.id.SIT2_btn, ActivitySettingsAppExceptions.class}, {10, R.id.SIT2_btn, ActivitySettingsIncludes.class},
				{11, R.id.SIT2_btn, ActivitySettingsExceptions.class}};
		// Each entry is {row index, button id inside that row, expected activity}. Each click
		// consumes one started intent from the first scan screen's queue, and none of these
		// activities is built.
		for(Object[] b : buttons) {
			rows.getChildAt((Integer) b[0]).findViewById((Integer) b[1]).performClick();
			assertEquals(((Class<?>) b[2]).getName(), shadowOf(scan).getNextStartedActivity().getComponent().getClassName());
		}
	}

	// ---- job 16: search paths ----
	@Test
	public void searchPathsAddThroughFileManagerEditRemove() throws Exception {
		ActivitySettingsScan scan = open(hub(), R.id.AS_cleaner_scansettings, ActivitySettingsScan.class);
		File a = folder("sp_a"), b = folder("sp_b"), c = folder("sp_c");
		// Seeds SEARCH_PATHS with one folder so the list starts with exactly one entry.
		SCPlib.Settings.setSearchPaths(scan, new ArrayList<String>(Arrays.asList(a.getPath())));
		waitRows(scan, R.id.ASS_items_conteiner, 12).getChildAt(0).performClick();
		ActivitySettingsSearchPaths sp = next(scan, ActivitySettingsSearchPaths.class);
		GridView list = waitList(sp, R.id.ASSP_list, 1);

		// Toolbar index 0 is the add button; here it sends a PICK_FOLDER request for a result
		// instead of showing a dialog first.
		tool(sp, 0);
		IntentForResult pick = shadowOf(sp).getNextStartedActivityForResult();
		assertEquals("ru.garvivan.pro.PICK_FOLDER", pick.intent.getAction());
		// Resolving the action through the package manager checks that ActivityFileManager is the
		// activity declared to answer PICK_FOLDER.
		assertEquals(ActivityFileManager.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(pick.intent, 0).activityInfo.name);
		// The picked folder comes back in the DATA extra and must prefill the dialog's text field
		// before it is confirmed.
		shadowOf(sp).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("DATA", b.getPath()));
		assertEquals(b.getPath(), input());
		// Passing null confirms without retyping, so the prefilled path is what gets stored.
		dialogOk(null);
		waitList(sp, R.id.ASSP_list, 2);
		// Paths are stored comma-joined in list order, so adding b after a gives "a,b".
		assertEquals(a.getPath() + "," + b.getPath(), setting("SEARCH_PATHS"));

		// Item 1 is b. The str176 row opens a dialog where typing c replaces b in place, giving
		// "a,c".
		itemClick(list, 1);
		popupClick(sp.getString(R.string.str176));
		dialogOk(c.getPath());
		waitList(sp, R.id.ASSP_list, 2);
		assertEquals(a.getPath() + "," + c.getPath(), setting("SEARCH_PATHS"));

		// The str093 row on item 0 asks for confirmation; after OK only c is left.
		itemClick(list, 0);
		popupClick(sp.getString(R.string.str093));
		dialogOk(null);
		waitList(sp, R.id.ASSP_list, 1);
		assertEquals(c.getPath(), setting("SEARCH_PATHS"));
		assertTrue(Host.screen(list).contains(c.getPath()));
	}

	// ---- job 17: extensions, file names, folder names ----
	@Test
	public void nameListsAddEditRemove() throws Exception {
		ActivitySettingsScan scan = open(hub(), R.id.AS_cleaner_scansettings, ActivitySettingsScan.class);
		ViewGroup rows = waitRows(scan, R.id.ASS_items_conteiner, 12);
		// Each entry is {scan row index, screen class, list view id, settings key, item text view
		// id}, so all three screens share one add, edit and remove script.
		Object[][] lists = {{2, ActivitySettingsExtensions.class, R.id.ASE_list, "FILES_EXTENSIONS", R.id.ASEI_name},
				{3, ActivitySettingsFileNames.class, R.id.ASFN_list, "FILES_NAMES", R.id.ASFNI_name},
				{4, ActivitySettingsFolderNames.class, R.id.ASFrN_list, "FOLDERS_NAMES", R.id.ASFrNI_name}};
		for(Object[] l : lists) {
			rows.getChildAt((Integer) l[0]).findViewById(R.id.SIT2_btn).performClick();
			@SuppressWarnings("unchecked")
			Activity screen = next(scan, (Class<Activity>) l[1]);
			int id = (Integer) l[2];
			String key = (String) l[3];
			// The expected list starts from the stored comma-separated value rather than
			// hard-coded defaults. values then mirrors every change the screen is expected to
			// make.
			List<String> values = new ArrayList<String>(Arrays.asList(setting(key).split(",")));
			GridView list = waitList(screen, id, values.size());

			// A new entry is appended at the end of both the list and the stored value.
			tool(screen, 0);
			dialogOk("zzz");
			values.add("zzz");
			waitList(screen, id, values.size());
			assertEquals(key, String.join(",", values), setting(key));

			// The last position holds the entry just added; editing it to "yyy" must replace it in
			// place.
			itemClick(list, values.size() - 1);
			popupClick(screen.getString(R.string.str176));
			dialogOk("yyy");
			values.set(values.size() - 1, "yyy");
			waitList(screen, id, values.size());
			assertEquals(key, String.join(",", values), setting(key));

			itemClick(list, 0);
			popupClick(screen.getString(R.string.str093));
			dialogOk(null);
			values.remove(0);
			waitList(screen, id, values.size());
			assertEquals(key, String.join(",", values), setting(key));
			// Removing position 0 shifts every item down by one, so "yyy" must now be at the new
			// last index.
			assertEquals(values.size() - 1, find(list, (Integer) l[4], "yyy"));
		}
	}

	// ---- job 18: exceptions ----
	@Test
	public void exceptionsAddByTypeAndThroughFileManagerEditRemove() throws Exception {
		ActivitySettingsScan scan = open(hub(), R.id.AS_cleaner_scansettings, ActivitySettingsScan.class);
		waitRows(scan, R.id.ASS_items_conteiner, 12).getChildAt(11).findViewById(R.id.SIT2_btn).performClick();
		ActivitySettingsExceptions ex = next(scan, ActivitySettingsExceptions.class);
		// The file holds one exception per line, so its line count is the expected number of list
		// items.
		int count = lines("list_of_exceptions").size();
		GridView list = waitList(ex, R.id.ASEs_list, count);

		// On this screen the add button opens a popup of kinds. The str199 kind leads to a text
		// dialog whose entry is stored as "qqq;ext".
		tool(ex, 0);
		popupClick(ex.getString(R.string.str199));
		dialogOk("qqq");
		waitList(ex, R.id.ASEs_list, ++count);
		assertTrue(lines("list_of_exceptions").contains("qqq;ext"));

		// The str198 kind goes through the folder picker instead, and the stored line is the
		// lower-cased path followed by ";folder".
		File f = folder("keepme");
		tool(ex, 0);
		popupClick(ex.getString(R.string.str198));
		IntentForResult pick = shadowOf(ex).getNextStartedActivityForResult();
		assertEquals("ru.garvivan.pro.PICK_FOLDER", pick.intent.getAction());
		shadowOf(ex).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("DATA", f.getPath()));
		dialogOk(null);
		waitList(ex, R.id.ASEs_list, ++count);
		assertTrue(lines("list_of_exceptions").contains(f.getPath().toLowerCase() + ";folder"));

		// Positions are looked up by text because the test does not assume where a new entry lands
		// in the list.
		itemClick(list, find(list, R.id.ASEsI_path, "qqq"));
		popupClick(ex.getString(R.string.str176));
		dialogOk("rrr");
		// An edit leaves the item count unchanged, so the test waits for the new text to appear
		// instead of waiting for a new size.
		Host.waitFor(() -> find(list, R.id.ASEsI_path, "rrr") >= 0);
		assertTrue(lines("list_of_exceptions").contains("rrr;ext"));
		assertFalse(lines("list_of_exceptions").contains("qqq;ext"));

		itemClick(list, find(list, R.id.ASEsI_path, "rrr"));
		popupClick(ex.getString(R.string.str093));
		dialogOk(null);
		waitList(ex, R.id.ASEs_list, --count);
		assertFalse(lines("list_of_exceptions").contains("rrr;ext"));
		// The file must shrink by exactly one line, back to the count it had before rrr was
		// removed.
		assertEquals(count, lines("list_of_exceptions").size());
	}

	// ---- job 18: includes ----
	@Test
	public void includesAddThroughFileManagerSwitchEditRemove() throws Exception {
		ActivitySettingsScan scan = open(hub(), R.id.AS_cleaner_scansettings, ActivitySettingsScan.class);
		waitRows(scan, R.id.ASS_items_conteiner, 12).getChildAt(10).findViewById(R.id.SIT2_btn).performClick();
		ActivitySettingsIncludes inc = next(scan, ActivitySettingsIncludes.class);
		// The line count of list_of_includes is the expected number of list items.
		int count = lines("list_of_includes").size();
		GridView list = waitList(inc, R.id.ASI_list, count);

		File f = folder("junk"), g = folder("junk2");
		// A picked include is stored lower-cased with a ";1" flag, so the path is compared in
		// lower case.
		String path = f.getPath().toLowerCase();
		tool(inc, 0);
		popupClick(inc.getString(R.string.str192));
		IntentForResult pick = shadowOf(inc).getNextStartedActivityForResult();
		assertEquals("ru.garvivan.pro.PICK_FOLDER", pick.intent.getAction());
		shadowOf(inc).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("DATA", f.getPath()));
		dialogOk(null);
		waitList(inc, R.id.ASI_list, ++count);
		assertTrue(lines("list_of_includes").contains(path + ";1"));

		int pos = find(list, R.id.ASII_path, path);
		// Clicking the checkbox area flips the stored flag from 1 to 0 and leaves the path
		// unchanged.
		itemView(list, pos).findViewById(R.id.ASII_checkbox_background).performClick();
		assertTrue(lines("list_of_includes").contains(path + ";0"));

		itemClick(list, pos);
		popupClick(inc.getString(R.string.str176));
		// The stored line must become g's path with the earlier ";0" flag kept through the rename.
		dialogOk(g.getPath());
		Host.waitFor(() -> find(list, R.id.ASII_path, g.getPath()) >= 0);
		assertTrue(lines("list_of_includes").contains(g.getPath() + ";0"));

		itemClick(list, find(list, R.id.ASII_path, g.getPath()));
		popupClick(inc.getString(R.string.str093));
		dialogOk(null);
		// Removal brings the list and the file back to their size before the add.
		waitList(inc, R.id.ASI_list, --count);
		assertEquals(count, lines("list_of_includes").size());
		assertEquals(-1, find(list, R.id.ASII_path, g.getPath()));
	}

	// ---- job 18: app exceptions ----
	@Test
	public void appExceptionsAddFromInstalledAppsAndRemove() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Registers a fake installed package with a mixed-case name and a label, so the picker
		// popup can offer it by label.
		PackageInfo pi = new PackageInfo();
		pi.packageName = "com.Example.Notes";
		pi.applicationInfo = new ApplicationInfo();
		pi.applicationInfo.packageName = pi.packageName;
		pi.applicationInfo.nonLocalizedLabel = "Notes";
		shadowOf(app.getPackageManager()).installPackage(pi);

		ActivitySettingsScan scan = open(hub(), R.id.AS_cleaner_scansettings, ActivitySettingsScan.class);
		waitRows(scan, R.id.ASS_items_conteiner, 12).getChildAt(9).findViewById(R.id.SIT2_btn).performClick();
		ActivitySettingsAppExceptions ae = next(scan, ActivitySettingsAppExceptions.class);
		// The app-exceptions file starts with two fixed entries, so the list shows two items
		// before anything is added.
		GridView list = waitList(ae, R.id.ASAEs_list, 2);
		assertEquals(Arrays.asList("ru.garvivan.pro", "ru.scp.pro"), lines("list_of_app_exceptions"));

		tool(ae, 0);
		// Choosing the app by its label must append its package name, lower-cased, after the fixed
		// entries.
		popupClick("Notes");
		waitList(ae, R.id.ASAEs_list, 3);
		assertEquals(Arrays.asList("ru.garvivan.pro", "ru.scp.pro", "com.example.notes"), lines("list_of_app_exceptions"));
		Host.waitFor(() -> Host.screen(list).contains("Notes"));

		// Position 2 is the added app, the first item after the two fixed entries.
		itemClick(list, 2);
		popupClick(ae.getString(R.string.str093));
		dialogOk(null);
		waitList(ae, R.id.ASAEs_list, 2);
		assertEquals(Arrays.asList("ru.garvivan.pro", "ru.scp.pro"), lines("list_of_app_exceptions"));
	}

	// ---- job 19: backup settings and delete settings ----
	@Test
	public void backupAndDeleteSettings() throws Exception {
		ActivitySettings hub = hub();
		ActivitySettingsBackup bk = open(hub, R.id.AS_cleaner_backupssettings, ActivitySettingsBackup.class);
		// There are four rows: two toggles, then backup path and backup name. Each of the last two
		// has an SIT4_btn and an SIT4_inputext showing the current value.
		ViewGroup rows = waitRows(bk, R.id.ASB_items_conteiner, 4);
		// One click each must leave CREATE_BACKUP at "1" and USE_ONE_BACKUP at "0", so the test
		// relies on their stored values starting as the opposite.
		rows.getChildAt(0).performClick();
		assertEquals("1", setting("CREATE_BACKUP"));
		rows.getChildAt(1).performClick();
		assertEquals("0", setting("USE_ONE_BACKUP"));

		File dest = folder("mybackups");
		// The path button goes through the folder picker and then a confirmation dialog; the
		// chosen path must reach both the file and the row's text.
		rows.getChildAt(2).findViewById(R.id.SIT4_btn).performClick();
		IntentForResult pick = shadowOf(bk).getNextStartedActivityForResult();
		assertEquals("ru.garvivan.pro.PICK_FOLDER", pick.intent.getAction());
		shadowOf(bk).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("DATA", dest.getPath()));
		dialogOk(null);
		assertEquals(dest.getPath(), setting("BACKUP_PATH"));
		assertEquals(dest.getPath(), ((TextView) rows.getChildAt(2).findViewById(R.id.SIT4_inputext)).getText().toString());

		rows.getChildAt(3).findViewById(R.id.SIT4_btn).performClick();
		// The name dialog is prefilled with the stored default name, scp_data_backup.
		assertEquals("scp_data_backup", input());
		dialogOk("weekly");
		assertEquals("weekly", setting("BACKUP_NAME"));
		assertEquals("weekly", ((TextView) rows.getChildAt(3).findViewById(R.id.SIT4_inputext)).getText().toString());

		ActivitySettingsDelete del = open(hub, R.id.AS_cleaner_deletesettings, ActivitySettingsDelete.class);
		ViewGroup drows = waitRows(del, R.id.ASD_items_conteiner, 3);
		// Each delete row is clicked once, and these are the values expected afterwards; the
		// values before the click are not read.
		String[] keys = {"USE_RECYCLE", "DELETE_ONLY_FILES", "DONT_DELETE_PARENT_FOLDER"};
		String[] after = {"0", "1", "1"};
		for(int i = 0; i < 3; i++) {
			drows.getChildAt(i).performClick();
			assertEquals(keys[i], after[i], setting(keys[i]));
		}
	}

	// ---- job 20: the six autostart screens ----
	@Test
	public void autostartScreensSwitchPeriodAndAction() throws Exception {
		ActivitySettings hub = hub();
		Application app = RuntimeEnvironment.getApplication();
		// Each entry is {hub button, screen class, switch key, period key, row count, row
		// container}. Only the cleaner screen has four rows; its extra two are the action row and
		// the minimum-size row.
		Object[][] screens = {
				{R.id.AS_cleaner_autostartsettings, ActivitySettingsAutostart.class, "AUTOSTART", "AUTOSTART_PERIOD", 4, R.id.ASA_items_conteiner},
				{R.id.AS_fsscanner_autostartsettings, ActivitySettingsFSScannerAutostart.class, "FSSCANNER_AUTOSTART", "FSSCANNER_AUTOSTART_PERIOD", 2, R.id.ASFSA_items_conteiner},
				{R.id.AS_tops_autostartsettings, ActivitySettingsTopsAutostart.class, "AUTOSTART_TOPS", "AUTOSTART_TOPS_PERIOD", 2, R.id.ASTA_items_conteiner},
				{R.id.AS_strangefiles_autostartsettings, ActivitySettingsStrangeFilesAutostart.class, "AUTOSTART_STRANGEFILES", "AUTOSTART_STRANGEFILES_PERIOD", 2, R.id.ASSFA_items_conteiner},
				{R.id.AS_apkfiles_autostartsettings, ActivitySettingsAPKFilesAutostart.class, "AUTOSTART_APKFILES", "AUTOSTART_APKFILES_PERIOD", 2, R.id.ASAFA_items_conteiner},
				{R.id.AS_dublicates_autostartsettings, ActivitySettingsDublicatesAutostart.class, "AUTOSTART_DUBLICATES", "AUTOSTART_DUBLICATES_PERIOD", 2, R.id.ASDA_items_conteiner}};
		for(Object[] s : screens) {
			@SuppressWarnings("unchecked")
			Activity screen = open(hub, (Integer) s[0], (Class<Activity>) s[1]);
			ViewGroup rows = waitRows(screen, (Integer) s[5], (Integer) s[4]);
			String key = (String) s[2], periodKey = (String) s[3];

			// The while loop drains services that were already started, so the next one read is
			// the one started by the switch click.
			String before = setting(key);
			while(shadowOf(app).getNextStartedService() != null);
			// Flipping the switch must both write the key and start ServiceAutostart.
			rows.getChildAt(0).performClick();
			assertEquals(key, before.equals("1") ? "0" : "1", setting(key));
			Intent started = shadowOf(app).getNextStartedService();
			assertNotNull(key, started);
			assertEquals(ServiceAutostart.class.getName(), started.getComponent().getClassName());

			// every period offered is written as the period it shows
			View periodBtn = rows.getChildAt(1).findViewById(R.id.SIT4_btn);
			// This first click only counts the period options; at least 11 are expected.
			periodBtn.performClick();
			int n = popupRows().size();
			assertTrue(n >= 11);
			// Each option is chosen from a freshly opened popup, and popupRows() reads whichever
			// popup window is the latest.
			for(int i = 0; i < n; i++) {
				periodBtn.performClick();
				View row = popupRows().get(i);
				String text = ((TextView) row.findViewById(R.id.QAVI_text)).getText().toString();
				row.performClick();
				// The stored period is a number. Formatting it back with SCPlib.getPeriodString
				// must give the label that was clicked, and the row must show that same label.
				assertEquals(periodKey, text, SCPlib.getPeriodString(screen, Long.valueOf(setting(periodKey))));
				assertEquals(text, ((TextView) rows.getChildAt(1).findViewById(R.id.SIT4_inputext)).getText().toString());
			}

			if(screen instanceof ActivitySettingsAutostart) {
				rows.getChildAt(2).findViewById(R.id.SIT4_btn).performClick();
				popupClick(screen.getString(R.string.str239));
				assertEquals("AUTOSTART_ACTION_CLEAN", setting("AUTOSTART_ACTION"));
				rows.getChildAt(2).findViewById(R.id.SIT4_btn).performClick();
				popupClick(screen.getString(R.string.str238));
				assertEquals("AUTOSTART_ACTION_ONLYSCAN", setting("AUTOSTART_ACTION"));
				rows.getChildAt(3).findViewById(R.id.SIT4_btn).performClick();
				// The minimum size is typed in megabytes and stored in bytes: 250 × 1024 × 1024 =
				// 262144000.
				dialogOk("250");
				assertEquals(Long.toString(250L * 1024 * 1024), setting("AUTOSTART_MINSIZEFORCLEAN"));
			}
		}
	}

	// ---- SCPlib list rules ----
	@Test
	public void exceptionIncludeAndAppExceptionRules() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		// createWorkspace writes the default list files, so the counts below are taken relative to
		// them.
		SCPlib.Settings.createWorkspace(c);

		// Folder exceptions are stored lower-cased: "/Mnt/Photos" is then found as "/mnt/photos"
		// among the folders but not among the file exceptions.
		SCPlib.Exceptions.addException(c, "/Mnt/Photos", SCPlib.Exceptions.EXCEPTION_TYPE_FOLDER);
		SCPlib.Exceptions.addException(c, "Tmp", SCPlib.Exceptions.EXCEPTION_TYPE_EXTENSION);
		assertTrue(SCPlib.Exceptions.getExceptionsFolders(c).contains("/mnt/photos"));
		assertTrue(SCPlib.Exceptions.getExceptionsExt(c).contains("tmp"));
		assertFalse(SCPlib.Exceptions.getExceptionsFiles(c).contains("/mnt/photos"));
		// The rename ignores case, so "/MNT/photos" matches the stored "/mnt/photos".
		SCPlib.Exceptions.changeNameException(c, "/MNT/photos", "/mnt/pics");
		assertTrue(SCPlib.Exceptions.getExceptionsFolders(c).contains("/mnt/pics"));
		assertFalse(SCPlib.Exceptions.getExceptionsFolders(c).contains("/mnt/photos"));
		int size = lines("list_of_exceptions").size();
		// Removal also ignores case and deletes only the matching line, so the "tmp" extension
		// survives.
		SCPlib.Exceptions.removeException(c, "/mnt/PICS");
		assertFalse(SCPlib.Exceptions.getExceptionsFolders(c).contains("/mnt/pics"));
		assertEquals(size - 1, lines("list_of_exceptions").size());
		assertTrue(SCPlib.Exceptions.getExceptionsExt(c).contains("tmp"));

		int includes = SCPlib.Includes.getIncludes(c).size();
		// Adding the same include twice in different case leaves one entry, so the count rises by
		// one. A new include is also switched on.
		SCPlib.Includes.addInclude(c, "/Mnt/Junk");
		SCPlib.Includes.addInclude(c, "/mnt/junk");
		assertEquals(includes + 1, SCPlib.Includes.getIncludes(c).size());
		assertTrue(SCPlib.Includes.getIncludesOnlyOn(c).contains("/mnt/junk"));
		// Setting the choice to "0" drops the include from getIncludesOnlyOn while it stays in the
		// full list.
		SCPlib.Includes.changeChoiseInclude(c, "/mnt/junk", "0");
		assertFalse(SCPlib.Includes.getIncludesOnlyOn(c).contains("/mnt/junk"));
		SCPlib.Includes.changeNameInclude(c, "/mnt/junk", "/mnt/trash");
		// The flag survives the rename, giving "/mnt/trash;0".
		assertTrue(lines("list_of_includes").contains("/mnt/trash;0"));
		SCPlib.Includes.removeInclude(c, "/MNT/TRASH");
		assertEquals(includes, SCPlib.Includes.getIncludes(c).size());

		String appFile = c.getApplicationInfo().dataDir + File.separator + SCPlib.APP_EXCEPTIONS_FILE_NAME;
		// The two names differ only in case. After removeDuplicationsFromAppExceptions, a single
		// lower-cased entry follows the two fixed ones.
		SCPlib.AppExceptions.addApp(appFile, "com.Example.App");
		SCPlib.AppExceptions.addApp(appFile, "com.example.app");
		SCPlib.AppExceptions.removeDuplicationsFromAppExceptions(appFile);
		assertEquals(Arrays.asList("ru.garvivan.pro", "ru.scp.pro", "com.example.app"), SCPlib.AppExceptions.getAppExceptions(appFile));
		// removeApp given the mixed-case name still removes the lower-cased entry.
		SCPlib.AppExceptions.removeApp(appFile, "com.Example.App");
		assertEquals(Arrays.asList("ru.garvivan.pro", "ru.scp.pro"), SCPlib.AppExceptions.getAppExceptions(appFile));
	}

	@Test
	public void settingsFileDefaultsAndUpdates() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		String file = c.getApplicationInfo().dataDir + File.separator + "settings";
		// No settings file exists before createWorkspace, so the defaults checked next come from
		// that call.
		assertFalse(new File(file).exists());
		SCPlib.Settings.createWorkspace(c);
		assertEquals("/", SCPlib.Settings.readSettingsValue(file, "SEARCH_PATHS"));
		assertEquals("scp_data_backup", SCPlib.Settings.readSettingsValue(file, "BACKUP_NAME"));
		assertEquals(Arrays.asList("temp", "tmp", "log"), SCPlib.FilesByNames.getListOfFilesNames(c));

		// an update keeps the values written and adds only the keys that are missing
		SCPlib.Settings.writeSettingsValue(file, "ROOT_MODE", true);
		// ROOT_MODE was just written as boolean true, which later reads back as "1".
		SCPlib.Settings.writeSettingsValue(file, "BACKUP_PATH", "/mnt/b");
		List<String> kept = new ArrayList<String>();
		// Dropping the USE_RECYCLE line makes a file that lacks one key; readSettingsValue then
		// returns null for it.
		for(String line : lines("settings")) if(!line.startsWith("USE_RECYCLE=")) kept.add(line);
		Files.write(new File(file).toPath(), String.join("\n", kept).getBytes());
		assertEquals(null, SCPlib.Settings.readSettingsValue(file, "USE_RECYCLE"));
		// A second createWorkspace must restore only the missing key with its default "1", keeping
		// the edited values and growing the file by exactly one line.
		SCPlib.Settings.createWorkspace(c);
		assertEquals("1", SCPlib.Settings.readSettingsValue(file, "ROOT_MODE"));
		assertEquals("/mnt/b", SCPlib.Settings.readSettingsValue(file, "BACKUP_PATH"));
		assertEquals("1", SCPlib.Settings.readSettingsValue(file, "USE_RECYCLE"));
		assertEquals(kept.size() + 1, lines("settings").size());

		// a value written under one key leaves the others alone
		SCPlib.Settings.writeSettingsValue(file, "AUTOSTART", true);
		// Writing AUTOSTART as true must change only that key; the neighbouring keys keep their
		// defaults.
		assertEquals("1", SCPlib.Settings.readSettingsValue(file, "AUTOSTART"));
		assertEquals("0", SCPlib.Settings.readSettingsValue(file, "FSSCANNER_AUTOSTART"));
		assertEquals("AUTOSTART_ACTION_ONLYSCAN", SCPlib.Settings.readSettingsValue(file, "AUTOSTART_ACTION"));

		// a list emptied by the user stays empty through the next start
		SCPlib.FilesByNames.setListOfFilesByNames(c, new ArrayList<String>());
		// A list the user emptied must not be refilled with its defaults by the next
		// createWorkspace.
		SCPlib.Settings.createWorkspace(c);
		assertEquals(new ArrayList<String>(), SCPlib.FilesByNames.getListOfFilesNames(c));
	}

	// ---------------- helpers ----------------

	private static ActivitySettings hub() throws Exception {
		// The settings button on ActivityMain leads to the hub, which every screen test starts
		// from.
		ActivityMain main = Host.start().get();
		main.findViewById(R.id.AM_btn_settings).performClick();
		return next(main, ActivitySettings.class);
	}

	private static <T extends Activity> T open(Activity from, int button, Class<T> cls) throws Exception {
		from.findViewById(button).performClick();
		return next(from, cls);
	}

	/**
	 * Pops started intents from the activity's shadow queue and consumes those aimed at other
	 * classes until one targets cls. The activity is built from that intent so its extras reach
	 * it; if no intent matches, the test fails.
	 */
	private static <T extends Activity> T next(Activity from, Class<T> cls) throws Exception {
		Intent i;
		while((i = shadowOf(from).getNextStartedActivity()) != null) {
			if(i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) {
				// setup() runs the activity through create, start and resume, so its views are
				// ready to click.
				T a = Robolectric.buildActivity(cls, i).setup().get();
				Host.idle();
				return a;
			}
		}
		fail("not started: " + cls.getName());
		return null;
	}

	private static ViewGroup waitRows(Activity a, int id, int count) throws Exception {
		ViewGroup rows = (ViewGroup) a.findViewById(id);
		// The expected row count is handed to Host.waitFor instead of being asserted at once.
		Host.waitFor(() -> rows.getChildCount() == count);
		return rows;
	}

	private static GridView waitList(Activity a, int id, int count) throws Exception {
		GridView list = (GridView) a.findViewById(id);
		// Waits for an adapter with an exact item count. This count is the sync point after every
		// add or remove.
		Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
		return list;
	}

	/** The toolsbar button at the index (0 = add). */
	private static void tool(Activity a, int index) {
		// Clicks the icon inside the toolbar child, since that icon, not the child itself, is what
		// gets clicked.
		ViewGroup bar = (ViewGroup) a.findViewById(R.id.toolsbar_conteiner);
		bar.getChildAt(index).findViewById(R.id.TBI_icon).performClick();
		Host.idle();
	}

	private static View itemView(GridView list, int pos) {
		Host.idle();
		list.setSelection(pos);
		// A GridView creates item views only during layout, so after selecting pos it is measured
		// and laid out at a fixed 480×8000 size. The child index is then pos minus the first
		// visible position.
		list.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(8000, MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 8000);
		View v = list.getChildAt(pos - list.getFirstVisiblePosition());
		assertNotNull("item " + pos, v);
		return v;
	}

	private static void itemClick(GridView list, int pos) {
		// Passes the laid-out item view so the listener receives a real view; the position also
		// serves as the id.
		list.performItemClick(itemView(list, pos), pos, pos);
		Host.idle();
	}

	/** The position of the list item whose text view (id) shows the text, or -1. */
	private static int find(GridView list, int id, String text) {
		// Builds a fresh view for each position from the adapter, so items are found even when
		// they are not laid out.
		for(int i = 0; i < list.getAdapter().getCount(); i++) {
			View v = list.getAdapter().getView(i, null, list);
			if(text.equals(((TextView) v.findViewById(id)).getText().toString())) return i;
		}
		return -1;
	}

	private static List<View> popupRows() {
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertNotNull(p);
		assertTrue(p.isShowing());
		ViewGroup items = (ViewGroup) p.getContentView().findViewById(R.id.QAV_items_conteiner);
		List<View> rows = new ArrayList<View>();
		for(int i = 0; i < items.getChildCount(); i++) {
			// Only children that contain a QAVI_text view count as rows, so the returned indices
			// follow the option order.
			if(items.getChildAt(i).findViewById(R.id.QAVI_text) != null) rows.add(items.getChildAt(i));
		}
		return rows;
	}

	private static void popupClick(String text) {
		for(View row : popupRows()) {
			if(text.equals(((TextView) row.findViewById(R.id.QAVI_text)).getText().toString())) {
				row.performClick();
				Host.idle();
				return;
			}
		}
		// Reached only when no row's text equals the argument exactly.
		fail("no popup row " + text);
	}

	private static EditText edit() {
		Dialog d = ShadowDialog.getLatestDialog();
		assertNotNull(d);
		ViewGroup items = (ViewGroup) d.findViewById(R.id.D_items_conteiner);
		// Returns the first EditText directly inside the latest dialog's item container, or null
		// when there is none.
		for(int i = 0; i < items.getChildCount(); i++) {
			if(items.getChildAt(i) instanceof EditText) return (EditText) items.getChildAt(i);
		}
		return null;
	}

	private static String input() {
		return edit().getText().toString();
	}

	/** Types the text (if any) into the latest dialog and presses its positive button. */
	private static void dialogOk(String text) {
		Dialog d = ShadowDialog.getLatestDialog();
		// The latest dialog must still be showing, so a dialog that was already dismissed cannot
		// be confirmed by mistake.
		assertTrue(d.isShowing());
		if(text != null) edit().setText(text);
		d.findViewById(R.id.D_btn_positive).performClick();
		Host.idle();
	}

	private static File folder(String name) {
		// Creates a real folder under external storage so the picked and typed paths exist on
		// disk.
		File f = new File(Environment.getExternalStorageDirectory(), "settingstest/" + name);
		f.mkdirs();
		return f;
	}

	private static String setting(String key) {
		// Reads the same settings file that settingsFileDefaultsAndUpdates builds its path to, in
		// the app data directory.
		return SCPlib.Settings.readSettingsValue(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir + "/settings", key);
	}

	private static List<String> lines(String name) throws Exception {
		// Returns the raw lines of a list file, so tests can compare stored formats such as
		// "path;flag".
		return Files.readAllLines(new File(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir, name).toPath());
	}
}
