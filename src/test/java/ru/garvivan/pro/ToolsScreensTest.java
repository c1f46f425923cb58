/*
 * Robolectric tests drive the tools screens through their views: the file picker, the activation
 * screen, the developer screen and the delete emulation switch of Deleter. Each test builds
 * activities with Robolectric, clicks their views and polls with Host.waitFor until background
 * work has settled. It then checks views, toasts, dialogs, result intents and files on external
 * storage. The helpers at the end read text out of activities and walk the picker's GridView. open
 * clicks a named row and hands the current adapter to waitList, which returns only once a
 * different adapter is set and the wait indicator is hidden, so each navigation step must pass the
 * previous adapter on.
 */
package ru.garvivan.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ru.dorrivex.activation.ApplicationActivation;
import ru.garvivan.pro.lib.Deleter;
import ru.garvivan.pro.lib.GarviVanItemInfo;
import ru.garvivan.pro.lib.SCPDialog;
import ru.garvivan.pro.lib.SCPlib;

/**
 * Host.DeviceMounts is registered as a shadow for every test, and instrumentedPackages makes
 * Robolectric instrument the named class so that shadows can take over its calls.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.DeviceMounts.class, instrumentedPackages = "ru.garvivan.pro.lib.MountsParser")
public class ToolsScreensTest {

	/**
	 * A fresh temporary folder per test holds the apk whose date stands for the install date and
	 * the files handed to Deleter.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void fileManagerBrowsesStoragesAndPicksFileOrFolder() throws Exception {
		Host.start();
		File ext = Environment.getExternalStorageDirectory();
		File tests = new File(ext, "Tests");
		File sub = new File(tests, "sub");
		sub.mkdirs();
		File txt = new File(tests, "b.txt");
		txt.createNewFile();
		// The include on sub and the extension exception for txt make the two rows of Tests show
		// different markers: sub shows only the include icon, b.txt only the exception icon.
		SCPlib.Includes.addInclude(RuntimeEnvironment.getApplication(), sub.getPath());
		SCPlib.Exceptions.addException(RuntimeEnvironment.getApplication(), "txt", SCPlib.Exceptions.EXCEPTION_TYPE_EXTENSION);

		Intent pick = new Intent("ru.garvivan.pro.PICK_FILE");
		// The PICK_FILE action has to resolve through the manifest to ActivityFileManager, or the
		// picker could not be reached by intent.
		assertEquals(ActivityFileManager.class.getName(),
				RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(pick, 0).activityInfo.name);
		ActivityFileManager fm = Robolectric.buildActivity(ActivityFileManager.class, pick).setup().get();
		// Passing null as the old adapter makes any adapter count as loaded; the top level lists
		// three storage entries.
		GridView list = waitList(fm, null);
		assertEquals(Arrays.asList("System", "Application data", "Memory card"), names(list));

		list = open(fm, list, "Memory card");
		list = open(fm, list, "Tests");
		assertEquals(Arrays.asList("sub", "b.txt"), names(list));
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.ASCFMI_includes).getVisibility());
		assertEquals(View.INVISIBLE, row.findViewById(R.id.ASCFMI_exception).getVisibility());
		row = list.getAdapter().getView(1, null, list);
		assertEquals(View.INVISIBLE, row.findViewById(R.id.ASCFMI_includes).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.ASCFMI_exception).getVisibility());
		// title joins the folder name and its full path with newlines, so this checks both header
		// lines for the Tests folder.
		assertEquals("Tests\n" + tests.getPath() + "\n", title(fm));
		// Each back press goes up one level and loads a new adapter: from Tests to the memory
		// card, which lists Tests, then to the three storage entries.
		fm.onBackPressed();
		list = waitList(fm, list.getAdapter());
		assertTrue(names(list).contains("Tests"));
		fm.onBackPressed();
		list = waitList(fm, list.getAdapter());
		assertEquals(Arrays.asList("System", "Application data", "Memory card"), names(list));

		list = open(fm, list, "Memory card");
		list = open(fm, list, "Tests");
		// In PICK_FILE mode a click on a file finishes the picker with RESULT_OK and the file's
		// path in the DATA extra.
		list.performItemClick(null, names(list).indexOf("b.txt"), 0);
		assertTrue(fm.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(fm).getResultCode());
		assertEquals(txt.getPath(), shadowOf(fm).getResultIntent().getStringExtra("DATA"));

		// In PICK_FOLDER mode b.txt is not listed, and a long click on a folder returns that
		// folder's path in DATA.
		ActivityFileManager fold = Robolectric.buildActivity(ActivityFileManager.class, new Intent("ru.garvivan.pro.PICK_FOLDER")).setup().get();
		list = open(fold, waitList(fold, null), "Memory card");
		list = open(fold, list, "Tests");
		assertEquals(Arrays.asList("sub"), names(list));
		// The long-click listener is called directly with a null view for row 0, which is sub.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		assertTrue(fold.isFinishing());
		assertEquals(sub.getPath(), shadowOf(fold).getResultIntent().getStringExtra("DATA"));

		// a folder-name exception marks every folder of that name
		new File(sub, "keep").mkdir();
		SCPlib.Exceptions.addException(RuntimeEnvironment.getApplication(), "keep", SCPlib.Exceptions.EXCEPTION_TYPE_FOLDERNAME);
		ActivityFileManager named = Robolectric.buildActivity(ActivityFileManager.class, new Intent("ru.garvivan.pro.PICK_FOLDER")).setup().get();
		// The nested opens walk memory card, Tests, sub; row 0 there is keep, which the
		// folder-name exception marks.
		list = open(named, open(named, open(named, waitList(named, null), "Memory card"), "Tests"), "sub");
		assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.ASCFMI_exception).getVisibility());
	}

	/**
	 * The folder is removed after its parent has been listed, so its row is still there but
	 * listing it fails.
	 */
	@Test
	public void fileManagerSaysNoAccessWhenAFolderCannotBeListed() throws Exception {
		Host.start();
		File gone = new File(Environment.getExternalStorageDirectory(), "gone");
		gone.mkdirs();
		ActivityFileManager fm = Robolectric.buildActivity(ActivityFileManager.class, new Intent("ru.garvivan.pro.PICK_FOLDER")).setup().get();
		GridView list = open(fm, waitList(fm, null), "Memory card");
		gone.delete();
		list = open(fm, list, "gone");
		// A folder that cannot be listed gives an empty adapter plus a toast instead of keeping
		// the old list.
		assertEquals(0, list.getAdapter().getCount());
		assertEquals("No access to this folder", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Main opens settings and settings opens activation; each next activity is built from the
	 * intent its predecessor started.
	 */
	@Test
	public void activationShowsIdSerialStatusTrialAndFindsNoKey() throws Exception {
		ActivityMain main = Host.start().get();
		main.findViewById(R.id.AM_btn_settings).performClick();
		ActivitySettings settings = Robolectric.buildActivity(ActivitySettings.class, shadowOf(main).getNextStartedActivity()).setup().get();
		settings.findViewById(R.id.AS_activation).performClick();
		final ActivityActivation aa = Robolectric.buildActivity(ActivityActivation.class, shadowOf(settings).getNextStartedActivity()).setup().get();
		// The key field reads Not found once the key lookup has finished, so the other fields are
		// final by then.
		Host.waitFor(() -> text(aa, R.id.AA_user_key_value).equals("Not found"));
		// The serial is computed here from the same key name so the expected text does not
		// hard-code it.
		String sn = new ApplicationActivation(aa).getUserSerialNumber("GARVIVAN_PRO");
		// texts joins the six fields with a bar; the serial field carries a tap-to-copy line after
		// the serial itself.
		assertEquals("default_user_id|Default user|NOT ACTIVATED|14 days|" + sn + "\n(tap to copy)|Not found", texts(aa, R.id.AA_user_id_value,
				R.id.AA_user_category_value, R.id.AA_status_value, R.id.AA_user_trial_value, R.id.AA_user_sn_value, R.id.AA_user_key_value));
		// Tapping the serial copies only the bare serial to the clipboard, without the hint line.
		aa.findViewById(R.id.AA_user_sn_value).performClick();
		assertEquals(sn, ((ClipboardManager) aa.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());

		// A Download folder holding an unrelated text file gives the key search something to scan
		// that contains no key.
		new File(Environment.getExternalStorageDirectory(), "Download").mkdirs();
		new File(Environment.getExternalStorageDirectory(), "Download/notes.txt").createNewFile();
		final ViewGroup items = (ViewGroup) aa.findViewById(R.id.AA_items_conteiner);
		// Child 2 of the item container is the search item; Host.screen lists its title and
		// description, each followed by a newline.
		final View search = items.getChildAt(2);
		assertEquals("Search for key\nLook for an activation key file on the memory card\n", Host.screen(search));
		search.performClick();
		// The search rebuilds the container: it is done when there are four children, child 2 is a
		// new view and the status reads NOT ACTIVATED again.
		Host.waitFor(() -> items.getChildCount() == 4 && items.getChildAt(2) != search && text(aa, R.id.AA_status_value).equals("NOT ACTIVATED"));
		assertEquals("Not found", text(aa, R.id.AA_user_key_value));
		// A search that finds nothing must not create the activation file.
		assertFalse(new File(ApplicationActivation.EXTERNAL_ACTIVATION_FILE_NAME_SCLEANERPRO).exists());
	}

	/**
	 * Pointing sourceDir at a temporary apk makes its modification time act as the install date.
	 */
	@Test
	public void activationCountsTrialDaysLeftFromInstallDate() throws Exception {
		File apk = tmp.newFile("base.apk");
		RuntimeEnvironment.getApplication().getApplicationInfo().sourceDir = apk.getPath();
		int[] used = {13, 15};
		String[] shown = {"1 day", "The trial period is over"};
		for(int i = 0; i < used.length; i++) {
			// A day is 86400000 ms and the extra 3600000 ms is one hour. With a 14-day trial, 13
			// days and an hour gives 1 day left, and 15 days and an hour gives over.
			apk.setLastModified(System.currentTimeMillis() - used[i] * 86400000L - 3600000L);
			final ActivityActivation aa = Robolectric.buildActivity(ActivityActivation.class).setup().get();
			Host.waitFor(() -> text(aa, R.id.AA_user_key_value).equals("Not found"));
			assertEquals(shown[i], text(aa, R.id.AA_user_trial_value));
		}
	}

	@Test
	public void activationCountsTrialDaysFromTheInstallDateTheGateStored() throws Exception {
		File apk = tmp.newFile("base.apk");
		RuntimeEnvironment.getApplication().getApplicationInfo().sourceDir = apk.getPath();
		new File(Environment.getExternalStorageDirectory(), "Android/data").mkdirs();
		apk.setLastModified(System.currentTimeMillis() - 20 * 86400000L);
		// The first launch sees an apk twenty days old.
		Robolectric.buildActivity(ActivityMain.class).setup();
		// reinstalled today: the gate keeps the first install's date, locks the app and opens the activation screen
		apk.setLastModified(System.currentTimeMillis());
		ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
		// With the trial over, main itself starts the activation screen, so no button is clicked
		// here.
		final ActivityActivation aa = Robolectric.buildActivity(ActivityActivation.class, shadowOf(main).getNextStartedActivity()).setup().get();
		Host.waitFor(() -> text(aa, R.id.AA_user_key_value).equals("Not found"));
		assertEquals("The trial period is over", text(aa, R.id.AA_user_trial_value));
	}

	@Test
	public void developerReportNotificationsWidgetsAndDeleteEmulation() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Granting READ_PHONE_STATE lets the app read the device id set below; with it the
		// developer screen has seven items.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("000000000000000"); // the emulator: a tester
		ActivityMain main = Host.start().get();
		main.findViewById(R.id.AM_btn_develop).performClick();
		final ActivityDeveloper dev = Robolectric.buildActivity(ActivityDeveloper.class, shadowOf(main).getNextStartedActivity()).setup().get();
		final ViewGroup items = (ViewGroup) dev.findViewById(R.id.AD_items_conteiner);
		Host.waitFor(() -> items.getChildCount() == 7);
		assertEquals("000000000000000|Tester", texts(dev, R.id.AD_user_id_value, R.id.AD_user_category_value));

		// The settings file sits in the app's data dir and is read back with readSettingsValue to
		// check the stored flag.
		String settings = app.getApplicationInfo().dataDir + "/settings";
		View emul = items.getChildAt(1);
		assertTrue(Host.screen(emul).startsWith("Delete emulation\n"));
		// Each click toggles DEVELOP_DELETE_EMULATION between 1 and 0, and the checked icon
		// follows the value.
		emul.performClick();
		assertEquals("1", SCPlib.Settings.readSettingsValue(settings, "DEVELOP_DELETE_EMULATION"));
		assertEquals(R.drawable.settings_item_type1_checked, shadowOf(((ImageView) emul.findViewById(R.id.SIT1_icon)).getDrawable()).getCreatedFromResId());
		emul.performClick();
		assertEquals("0", SCPlib.Settings.readSettingsValue(settings, "DEVELOP_DELETE_EMULATION"));

		// Three files go into the app folder: notes.txt, Logs/run.log and Logs/other.dat. Only the
		// first two are expected in the zip, so other.dat must be left out.
		File ext = Environment.getExternalStorageDirectory();
		File notes = new File(ext, "GarviVan Pro/notes.txt");
		File log = new File(ext, "GarviVan Pro/Logs/run.log");
		log.getParentFile().mkdirs();
		notes.createNewFile();
		log.createNewFile();
		new File(ext, "GarviVan Pro/Logs/other.dat").createNewFile();
		// The report item works in the background and ends by starting a chooser; the share intent
		// is its EXTRA_INTENT.
		items.getChildAt(2).performClick();
		Host.waitFor(() -> shadowOf(dev).peekNextStartedActivity() != null);
		Intent send = shadowOf(dev).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		File html = new File(ext, "GarviVan_Pro_bug_report.html");
		File zip = new File(ext, "GarviVan Pro/GarviVan_Pro_bugreport.zip");
		assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
		// Both attachments are file URIs: the html report at the storage root and the zip in the
		// app folder, in that order.
		assertEquals(Arrays.asList(Uri.parse("file://" + html), Uri.parse("file://" + zip)), send.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
		String report = new String(Files.readAllBytes(html.toPath()), "UTF-8");
		assertTrue(report.contains(">000000000000000<") && report.contains(">Tester<") && report.contains(">Application data<"));
		ArrayList<String> entries = new ArrayList<String>();
		for(ZipEntry e : Collections.list(new ZipFile(zip).entries())) entries.add(e.getName());
		// Zip entries are named by full absolute path, notes first, then the log.
		assertEquals(Arrays.asList(notes.getPath(), log.getPath()), entries);

		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notifications 78505 and 78509 are posted first, so item 4 is shown to cancel both,
		// leaving none.
		nm.notify(78505, new Notification.Builder(app, "scp").build());
		nm.notify(78509, new Notification.Builder(app, "scp").build());
		items.getChildAt(4).performClick();
		assertEquals(0, shadowOf(nm).size());
		assertEquals("Notifications cleared", ShadowToast.getTextOfLatestToast());

		AppWidgetManager awm = AppWidgetManager.getInstance(app);
		// Both widgets start with the no-activation layout, which lacks the start-scan button;
		// item 5 re-renders them with their full layouts.
		int cleaner = shadowOf(awm).createWidget(WidgetProviderCleaner.class, R.layout.widget_noactivation);
		int fsscanner = shadowOf(awm).createWidget(WidgetProviderFSScanner.class, R.layout.widget_noactivation);
		awm.updateAppWidget(new int[] {cleaner, fsscanner}, new RemoteViews(app.getPackageName(), R.layout.widget_noactivation));
		assertNull(shadowOf(awm).getViewFor(cleaner).findViewById(R.id.WC_btn_startscan));
		items.getChildAt(5).performClick();
		assertNotNull(shadowOf(awm).getViewFor(cleaner).findViewById(R.id.WC_btn_startscan));
		assertNotNull(shadowOf(awm).getViewFor(fsscanner).findViewById(R.id.WFS_new_files_value));
		assertEquals("Widgets reset", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * No device id is set here, so the developer screen has six items and the indices differ from
	 * the test above: 2 clears data, 5 sends the tester request.
	 */
	@Test
	public void developerClearDataAndTesterRequestAskFirst() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ActivityMain main = Host.start().get();
		main.findViewById(R.id.AM_btn_develop).performClick();
		final ActivityDeveloper dev = Robolectric.buildActivity(ActivityDeveloper.class, shadowOf(main).getNextStartedActivity()).setup().get();
		final ViewGroup items = (ViewGroup) dev.findViewById(R.id.AD_items_conteiner);
		Host.waitFor(() -> items.getChildCount() == 6);
		File ext = Environment.getExternalStorageDirectory();
		File log = new File(ext, "GarviVan Pro/Logs/run.log");
		log.getParentFile().mkdirs();
		log.createNewFile();
		File html = new File(ext, "GarviVan_Pro_bug_report.html");
		html.createNewFile();
		File settings = new File(app.getApplicationInfo().dataDir, "settings");
		assertTrue(settings.exists());
		// The count of plain files in the data dir, taken before clearing, feeds the expected
		// toast.
		int data = new File(app.getApplicationInfo().dataDir).listFiles(File::isFile).length;

		items.getChildAt(2).performClick();
		SCPDialog dialog = (SCPDialog) ShadowDialog.getLatestDialog();
		assertEquals("Warning\nAll logs and temporary files of the app will be deleted. Continue?\nCancel\nClear\n", Host.screen(dialog.getWindow().getDecorView()));
		// Cancel only dismisses the dialog; nothing is deleted until Clear is pressed.
		dialog.findViewById(R.id.D_btn_negative).performClick();
		assertFalse(dialog.isShowing());
		assertTrue(log.exists() && html.exists() && settings.exists());
		items.getChildAt(2).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.D_btn_positive).performClick();
		Host.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Files deleted"));
		// The count is the data-dir files plus run.log and the html report. With settings as the
		// only data-dir file, data is 1 and the toast reads Files deleted (3).
		assertEquals("Files deleted (" + (data + 2) + ")", ShadowToast.getTextOfLatestToast());
		assertFalse(log.exists() || html.exists() || settings.exists());

		items.getChildAt(5).performClick();
		dialog = (SCPDialog) ShadowDialog.getLatestDialog();
		// The tester-request dialog reuses the Cancel and Clear button labels.
		assertEquals("Warning\nA request with your device details will be sent to the developer. Continue?\nCancel\nClear\n", Host.screen(dialog.getWindow().getDecorView()));
		dialog.findViewById(R.id.D_btn_positive).performClick();
		Host.waitFor(() -> shadowOf(dev).peekNextStartedActivity() != null);
		Intent send = shadowOf(dev).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The request text carries the default user id and category, as no device id is available.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("USER ID: default_user_id;\nUSER CATEGORY: CATEGORY_DEFAULT_USER;\n"));
	}

	@Test
	public void deleteEmulationKeepsTheFilesACleanWouldDelete() throws Exception {
		// Each pass uses a new file; with emulation on, start() must leave it on disk, and with it
		// off the file must be gone.
		for(boolean emulation : new boolean[] {true, false}) {
			File f = tmp.newFile();
			Deleter deleter = new Deleter(RuntimeEnvironment.getApplication());
			deleter.setEmulationDelete(emulation);
			deleter.setFilesByExtensions(new ArrayList<GarviVanItemInfo>(Arrays.asList(new GarviVanItemInfo(f.getPath(), f.getName(), 1))));
			deleter.start();
			assertEquals(emulation, f.exists());
		}
	}

	/**
	 * texts puts a bar only between values, so one id gives its text alone and no ids give an
	 * empty string.
	 */
	private static String texts(Activity a, int... ids) {
		String s = "";
		for(int id : ids) s += (s.length() > 0 ? "|" : "") + text(a, id);
		return s;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * title reads the header and subheader of the picker, each followed by a newline.
	 */
	private static String title(Activity a) {
		return ((TextView) a.findViewById(R.id.ASCFM_title_text)).getText() + "\n" + ((TextView) a.findViewById(R.id.ASCFM_subtitle_text)).getText() + "\n";
	}

	/**
	 * The row is picked by its visible name, and the current adapter is passed on so waitList
	 * waits for the next folder's adapter.
	 */
	private static GridView open(Activity a, GridView list, String name) throws Exception {
		list.performItemClick(null, names(list).indexOf(name), 0);
		return waitList(a, list.getAdapter());
	}

	/**
	 * Polling until the adapter differs from old and the wait view is hidden makes sure the
	 * listing is the new folder's and has finished loading.
	 */
	private static GridView waitList(final Activity a, final Adapter old) throws Exception {
		final GridView list = (GridView) a.findViewById(R.id.ASCFM_list);
		Host.waitFor(() -> list.getAdapter() != null && list.getAdapter() != old
				&& a.findViewById(R.id.ASCFM_content_wait).getVisibility() != View.VISIBLE);
		return list;
	}

	/**
	 * Each row is inflated through the adapter and read from one of two row layouts, whichever
	 * holds a name view.
	 */
	private static ArrayList<String> names(GridView list) {
		ArrayList<String> names = new ArrayList<String>();
		for(int i = 0; i < list.getAdapter().getCount(); i++) {
			View v = list.getAdapter().getView(i, null, list);
			TextView name = (TextView) v.findViewById(R.id.ASCFMI_name);
			if(name == null) name = (TextView) v.findViewById(R.id.ASCFMRI_name);
			names.add(name.getText().toString());
		}
		return names;
	}
}
