/*
 * Robolectric tests of the tops and apps sections. The tops tests write files of known size and
 * modification time to external storage, run a scan and check the biggest and oldest lists. They
 * also check the ten-row limit and the remove, include and exception actions from an item's popup.
 * Exceptions must be skipped only while USE_EXCEPTIONS is on. The apps test installs a user and a
 * system package, checks that each lands in its own list and reads the user package's info screen,
 * tracing sizes from the bytes written.
 */
package ru.garvivan.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import ru.garvivan.pro.lib.AppItemInfo;
import ru.garvivan.pro.lib.GarviVanItemInfo;
import ru.garvivan.pro.lib.SCPlib;

@RunWith(RobolectricTestRunner.class)
public class AppsTopsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Writes size zero bytes so the length is exact, then sets the modification time in
	 * milliseconds since the epoch.
	 */
	private static File file(File dir, String name, int size, long date) throws Exception {
		dir.mkdirs();
		File f = new File(dir, name);
		FileOutputStream out = new FileOutputStream(f);
		out.write(new byte[size]);
		out.close();
		f.setLastModified(date);
		return f;
	}

	/**
	 * Returns an empty list while the grid has no adapter, so polling conditions can call it
	 * without failing.
	 */
	private static List<String> names(GridView list) {
		List<String> names = new ArrayList<String>();
		for(int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			names.add(((GarviVanItemInfo) list.getAdapter().getItem(i)).getName());
		}
		return names;
	}

	/**
	 * Depth-first search for the first TextView whose whole text equals text; returns null if none
	 * matches.
	 */
	private static View withText(View view, String text) {
		if(view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
		if(view instanceof ViewGroup) {
			for(int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = withText(((ViewGroup) view).getChildAt(i), text);
				if(found != null) return found;
			}
		}
		return null;
	}

	/** Taps a list item, picks the popup's action and confirms its dialog. */
	private static void itemAction(GridView list, int position, int action) {
		list.performItemClick(list, position, position);
		Host.idle();
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((View) withText(popup, list.getContext().getString(action)).getParent()).performClick();
		Host.idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.D_btn_positive).performClick();
	}

	/**
	 * Path of the settings file under the app's data directory, written with
	 * SCPlib.Settings.writeSettingsValue.
	 */
	private static String settings() {
		return RuntimeEnvironment.getApplication().getApplicationInfo().dataDir + "/settings";
	}

	private static ActivityMain startTops() throws Exception {
		ActivityMain main = Host.start().get();
		SCPlib.Settings.writeSettingsValue(settings(), "LOG", "0");
		main.findViewById(R.id.AM_btn_top).performClick();
		Host.idle();
		main.findViewById(R.id.VT_options_btn_startscan).performClick();
		final GridView biggest = (GridView) main.findViewById(R.id.VTB_list);
		// The scan result arrives later, so the caller waits until the biggest list has any rows.
		Host.waitFor(() -> names(biggest).size() > 0);
		return main;
	}

	@Test
	public void topsListBiggestAndOldestAndItemIsRemovedIncludedExcepted() throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "tops");
		// Sizes are 3000 > 2000 > 10 bytes and dates run the opposite way, so the biggest list
		// reads big, mid, old and the oldest list reads old, mid, big.
		File big = file(dir, "big.bin", 3000, 1500000000000L);
		File mid = file(dir, "mid.bin", 2000, 1000000000000L);
		File old = file(dir, "old.bin", 10, 900000000000L);
		ActivityMain main = startTops();
		final GridView biggest = (GridView) main.findViewById(R.id.VTB_list);
		final GridView oldest = (GridView) main.findViewById(R.id.VTO_list);
		assertEquals(Arrays.asList("big.bin", "mid.bin", "old.bin"), names(biggest));
		assertEquals(Arrays.asList("old.bin", "mid.bin", "big.bin"), names(oldest));
		// 3000 / 1024 = 2.93, shown as 2.9 with Kb on its own line, after the name and path.
		assertTrue(Host.screen(biggest.getAdapter().getView(0, null, biggest)).startsWith("big.bin\n" + big.getPath() + "\n2.9\nKb\n"));

		// Removing a row leaves the file on disk and leaves the oldest list at three rows.
		itemAction(biggest, 0, R.string.str307);
		Host.waitFor(() -> names(biggest).equals(Arrays.asList("mid.bin", "old.bin")));
		assertEquals(main.getString(R.string.str118), ShadowToast.getTextOfLatestToast());
		assertTrue(big.exists());
		assertEquals(3, names(oldest).size());

		// Position 0 is now mid.bin; the action appends its lowercased path to the includes.
		itemAction(biggest, 0, R.string.str094);
		Host.waitFor(() -> main.getString(R.string.str120).equals(ShadowToast.getTextOfLatestToast()));
		List<String[]> includes = SCPlib.Includes.getIncludes(main);
		assertEquals(mid.getPath().toLowerCase(), includes.get(includes.size() - 1)[0]);

		((android.support.v4.view.ViewPager) main.findViewById(R.id.VT_viewpager)).setCurrentItem(1);
		// The oldest row, old.bin, is stored as a file exception under its lowercased path and
		// leaves the list.
		itemAction(oldest, 0, R.string.str095);
		Host.waitFor(() -> names(oldest).equals(Arrays.asList("mid.bin", "big.bin")));
		assertEquals(main.getString(R.string.str122), ShadowToast.getTextOfLatestToast());
		assertTrue(SCPlib.Exceptions.getExceptionsFiles(main).contains(old.getPath().toLowerCase()));
	}

	@Test
	public void topsKeepTenBiggestAndOldestAndSkipExceptionsWhileTheyAreOn() throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "tops");
		List<String> expectedBiggest = new ArrayList<String>();
		List<String> expectedOldest = new ArrayList<String>();
		// File i has 100*i bytes and is i days newer than the base, so f1 is smallest and oldest
		// and f11 biggest and newest. The ten-row lists are f11 down to f2 by size and f1 up to
		// f10 by age.
		for(int i = 1; i <= 11; i++) {
			file(dir, "f" + i + ".bin", 100 * i, 1000000000000L + i * 86400000L);
			if(i > 1) expectedBiggest.add(0, "f" + i + ".bin");
			if(i < 11) expectedOldest.add("f" + i + ".bin");
		}
		// Three bigger and older files, excepted by file, by folder and by extension; while
		// exceptions are on, none of them may appear.
		File secret = file(dir, "secret.bin", 9000, 900000000000L);
		file(new File(dir, "skip"), "huge.bin", 9100, 900000000000L);
		file(dir, "movie.avi", 9200, 900000000000L);
		Context context = RuntimeEnvironment.getApplication();
		SCPlib.Exceptions.addException(context, secret.getPath(), "file");
		SCPlib.Exceptions.addException(context, new File(dir, "skip").getPath(), "folder");
		SCPlib.Exceptions.addException(context, "avi", "ext");
		ActivityMain main = startTops();
		final GridView biggest = (GridView) main.findViewById(R.id.VTB_list);
		final GridView oldest = (GridView) main.findViewById(R.id.VTO_list);
		assertEquals(expectedBiggest, names(biggest));
		assertEquals(expectedOldest, names(oldest));

		// With exceptions off, the rescan puts the three at the top by size, 9200, 9100 and 9000
		// bytes, followed by f11 at 1100.
		SCPlib.Settings.writeSettingsValue(settings(), "USE_EXCEPTIONS", "0");
		main.findViewById(R.id.VT_options_btn_startscan).performClick();
		Host.waitFor(() -> names(biggest).get(0).equals("movie.avi"));
		assertEquals(Arrays.asList("movie.avi", "huge.bin", "secret.bin", "f11.bin"), names(biggest).subList(0, 4));
		assertEquals(10, names(oldest).size());
		// All three share one date, so only membership among the oldest is checked, not order.
		assertTrue(names(oldest).containsAll(Arrays.asList("movie.avi", "huge.bin", "secret.bin")));
	}

	/**
	 * Fake package with version 2.5 and code 25, uid 10123 and target SDK 30, values the info
	 * screen must show.
	 */
	private static PackageInfo pkg(String name, int flags, File apk) {
		PackageInfo pi = new PackageInfo();
		pi.packageName = name;
		pi.versionName = "2.5";
		pi.versionCode = 25;
		pi.applicationInfo = new ApplicationInfo();
		pi.applicationInfo.packageName = name;
		pi.applicationInfo.flags = flags;
		pi.applicationInfo.sourceDir = apk.getPath();
		pi.applicationInfo.uid = 10123;
		pi.applicationInfo.targetSdkVersion = 30;
		return pi;
	}

	@Test
	public void appsListUserAndSystemAndTapShowsAppInfo() throws Exception {
		File apks = tmp.newFolder("apks");
		PackageInfo pi = pkg("com.example.notes", 0, file(apks, "notes.apk", 2048, 1500000000000L));
		pi.requestedPermissions = new String[] {"android.permission.INTERNET", "android.permission.CAMERA"};
		ActivityInfo activity = new ActivityInfo();
		activity.name = "com.example.notes.MainActivity";
		activity.packageName = pi.packageName;
		activity.applicationInfo = pi.applicationInfo;
		pi.activities = new ActivityInfo[] {activity};
		ServiceInfo service = new ServiceInfo();
		service.name = "com.example.notes.SyncService";
		service.packageName = pi.packageName;
		service.applicationInfo = pi.applicationInfo;
		pi.services = new ServiceInfo[] {service};
		ActivityInfo receiver = new ActivityInfo();
		receiver.name = "com.example.notes.BootReceiver";
		receiver.packageName = pi.packageName;
		receiver.applicationInfo = pi.applicationInfo;
		pi.receivers = new ActivityInfo[] {receiver};
		ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		packages.installPackage(pi);
		// Only this package carries FLAG_SYSTEM, and it alone must appear in the system list.
		packages.installPackage(pkg("com.example.system", ApplicationInfo.FLAG_SYSTEM, file(apks, "system.apk", 10, 1500000000000L)));
		// Two 512-byte files under the package's external data folder, one of them in cache, give
		// a 1.0 Kb data total and a 512.0 b cache.
		File data = new File(Environment.getExternalStorageDirectory(), "Android/data/com.example.notes");
		file(new File(data, "cache"), "c.tmp", 512, 1500000000000L);
		file(new File(data, "files"), "f.dat", 512, 1500000000000L);

		ActivityMain main = Host.start().get();
		main.findViewById(R.id.AM_btn_apps).performClick();
		Host.idle();
		final GridView user = (GridView) main.findViewById(R.id.VAU_list);
		final GridView system = (GridView) main.findViewById(R.id.VAS_list);
		Host.waitFor(() -> user.getAdapter() != null && system.getAdapter() != null);
		List<String> users = new ArrayList<String>();
		for(int i = 0; i < user.getAdapter().getCount(); i++) {
			users.add(((AppItemInfo) user.getAdapter().getItem(i)).getPackageName());
		}
		List<String> systems = new ArrayList<String>();
		for(int i = 0; i < system.getAdapter().getCount(); i++) {
			systems.add(((AppItemInfo) system.getAdapter().getItem(i)).getPackageName());
		}
		assertTrue(users.contains("com.example.notes") && !users.contains("com.example.system"));
		assertEquals(Arrays.asList("com.example.system"), systems);
		int position = users.indexOf("com.example.notes");
		String row = Host.screen(user.getAdapter().getView(position, null, user));
		// The row ends with the apk size: 2048 bytes = 2.0 Kb.
		assertTrue(row.startsWith("com.example.notes\n2.5\n") && row.endsWith("\n2.0 Kb\n"));

		user.performItemClick(user, position, position);
		// The tap starts the info activity; its intent is passed below to a separately built
		// activity.
		Intent intent = shadowOf(main).getNextStartedActivity();
		// the info's worker runs while the main thread is busy (its looper runs after)
		final List<Runnable> workers = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(workers::add);
		final ActivityApplicationInfo info = Robolectric.buildActivity(ActivityApplicationInfo.class, intent).setup().get();
		Thread worker = new Thread(workers.get(0));
		worker.start();
		worker.join();
		// Waits until the total-size label no longer shows the placeholder "--".
		Host.waitFor(() -> !"--".equals(((TextView) info.findViewById(R.id.AM_AAI_totalsize_digital)).getText().toString()));
		// Clicks each header so that its section's contents appear in the screen dump.
		for(int id : new int[] {R.id.AM_AAI_app_permissions_header, R.id.AM_AAI_app_activityes_header, R.id.AM_AAI_app_services_header,
				R.id.AM_AAI_app_receivers_header, R.id.AM_AAI_sd_cache_header}) {
			info.findViewById(id).performClick();
		}
		String screen = Host.screen(info.getWindow().getDecorView());
		assertTrue(screen, screen.startsWith("com.example.notes\n2.5\n"));
		// Expected order: uid, version code, target SDK, permission count 2 with names shown
		// without their prefix, then one each of activity, service and receiver, and the apk size
		// and path.
		assertTrue(screen, screen.contains("\n10123\n25\n30\n2\nINTERNET\nCAMERA\n1\ncom.example.notes.MainActivity\n"
				+ "1\ncom.example.notes.SyncService\n1\ncom.example.notes.BootReceiver\n2.0 Kb\n" + new File(apks, "notes.apk") + "\n"));
		// Data folder total 1.0 Kb from two 512-byte files, then the cache total 512.0 b and the
		// cache file's name, path and size.
		assertTrue(screen, screen.contains("\n1.0 Kb\n" + data + "\n512.0 b\nc.tmp\n" + data + "/cache/c.tmp\n512.0 b\n1.0 Kb\n"));
		// Total 3.0 Kb = 2048 apk bytes + 1024 data bytes = 3072 bytes.
		assertTrue(screen, screen.endsWith("\n3.0\nKb\nCancel\n"));
	}
}
