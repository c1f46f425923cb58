package ru.garvivan.pro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import ru.garvivan.pro.lib.MountItem;
import ru.garvivan.pro.lib.MountsParser;

/** Robolectric as the app's host: ServiceMain bound to ActivityMain, as Android binds it. */
public class Host {

	/**
	 * Set by start(), so it is the service of the last started host. Tests read its job modes
	 * through it.
	 */
	public static ServiceMain service;

	/** /proc/mounts of a phone: under Robolectric MountsParser reads the host's, which has no storage the app shows.
	 * A test class takes it with @Config(shadows = Host.DeviceMounts.class, instrumentedPackages = "ru.garvivan.pro.lib.MountsParser"). */
	@Implements(MountsParser.class)
	public static class DeviceMounts {
		@Implementation
		public ArrayList<MountItem> getItems() {
			ArrayList<MountItem> items = new ArrayList<MountItem>();
			items.add(new MountItem("/", "rootfs", 1000, 400));
			items.add(new MountItem("/dev", "tmpfs", 10, 10));
			items.add(new MountItem("/data", "/dev/block/dm-0", 4096, 1024));
			items.add(new MountItem("/mnt/secure/asec", "/dev/block/vold/179:1", 3000, 100));
			// Taken from Environment so this mount matches the external storage the tests write
			// to.
			items.add(new MountItem(Environment.getExternalStorageDirectory().getPath(), "/dev/fuse", 8192, 2048));
			return items;
		}
	}

	public static ActivityController<ActivityMain> start() {
		Application app = RuntimeEnvironment.getApplication();
		service = Robolectric.buildService(ServiceMain.class).create().get();
		// Registers the service's binder under its component so ActivityMain's bindService is
		// handed this instance. It must come before setup(), which runs the activity's create and
		// start.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ServiceMain.class), service.onBind(null));
		ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class).setup();
		// Connection callbacks are posted to the main looper; idling runs them so the activity
		// holds the service before the test acts.
		idle();
		return controller;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds (worker threads post to it), at most 30 s. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while(true) {
			idle();
			if(condition.call()) return;
			// The deadline is checked after the condition, so a condition that first holds at the
			// 30000 ms mark still passes.
			if(System.currentTimeMillis() > end) throw new AssertionError("timed out");
			Thread.sleep(20);
		}
	}

	/** The texts that the screen shows, a line each. */
	public static String screen(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		// A hidden view hides its whole subtree, so its children are not visited.
		if(view.getVisibility() != View.VISIBLE) return;
		if(view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(((TextView) view).getText()).append('\n');
		}
		if(view instanceof ViewGroup) {
			for(int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), sb);
		}
	}
}
