package ru.garvivan.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

import ru.garvivan.pro.lib.SCPlib;

@RunWith(RobolectricTestRunner.class)
public class BackgroundWidgetsTest {

	private Application app;
	private String settings;
	private File root;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		SCPlib.Settings.createWorkspace(app);
		settings = app.getApplicationInfo().dataDir + "/settings";
		root = new File(Environment.getExternalStorageDirectory(), "bg");
		new File(root, "sub").mkdirs();
		new File(root, "sub/game.apk").createNewFile();
		SCPlib.Settings.setSearchPaths(app, new ArrayList<String>(Arrays.asList(root.getPath())));
		for(String key : new String[] {"AUTOSTART", "AUTOSTART_TOPS", "AUTOSTART_STRANGEFILES", "AUTOSTART_APKFILES", "AUTOSTART_DUBLICATES", "FSSCANNER_AUTOSTART"})
			SCPlib.Settings.writeSettingsValue(settings, key, "0");
	}

	/** Runs the service that the app asked Android to start, as Android would. */
	private <T extends Service> T runStartedService(Class<T> cls) {
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildService(cls, intent).create().startCommand(0, 1).get();
	}

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	@Test
	public void bootRunsDueApkFilesAutostartWhoseNotificationOpensMisc() throws Exception {
		SCPlib.Settings.writeSettingsValue(settings, "AUTOSTART_APKFILES", "1");
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		Host.idle();
		runStartedService(ServiceAutostart.class);
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
		assertEquals(ServiceAutostart.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());

		assertEquals("RUN_BACKGROUND_AUTOSTART_APKFILES_SCAN", shadowOf(app).peekNextStartedService().getAction());
		ServiceMain service = runStartedService(ServiceMain.class);
		final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Host.waitFor(() -> shadowOf(nm).getNotification(78508) != null);
		assertTrue(Long.valueOf(SCPlib.Settings.readSettingsValue(settings, "LASTSEARCH_DATE_APKFILES")) > 0);

		Notification notification = shadowOf(nm).getNotification(78508);
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ServiceMain.class), service.onBind(null));
		ActivityMain main = Robolectric.buildActivity(ActivityMain.class, open).setup().get();
		Host.idle();
		assertEquals(5, main.getViewMode());
	}

	@Test
	public void autostartSendsNothingWhenSwitchedOffOrNotDue() throws Exception {
		ServiceAutostart off = Robolectric.buildService(ServiceAutostart.class).create().startCommand(0, 1).get();
		assertNull(shadowOf(app).getNextStartedService());
		assertTrue(shadowOf(off).isStoppedBySelf());
		assertNull(alarms().getNextScheduledAlarm());

		long now = System.currentTimeMillis();
		SCPlib.Settings.writeSettingsValue(settings, "AUTOSTART", "1");
		SCPlib.Settings.writeSettingsValue(settings, "AUTOSTART_TARGET_TIME", Long.toString(now + 3600000L));
		SCPlib.Settings.writeSettingsValue(settings, "AUTOSTART_APKFILES", "1");
		SCPlib.Settings.writeSettingsValue(settings, "LASTSEARCH_DATE_APKFILES", Long.toString(now));
		Robolectric.buildService(ServiceAutostart.class).create().startCommand(0, 1);
		assertNull(shadowOf(app).getNextStartedService());
		assertEquals(Long.toString(now + 3600000L), SCPlib.Settings.readSettingsValue(settings, "AUTOSTART_TARGET_TIME"));
		assertNotNull(alarms().getNextScheduledAlarm());
	}

	@Test
	public void receiverAddsPathsToListsAndRefusesWrongActivationCode() {
		String[][] sent = {{"INTENT_SCP_ACTION_ADD_FILE_TO_EXCEPTIONS", "/x/a.txt"}, {"INTENT_SCP_ACTION_ADD_FOLDER_TO_EXCEPTIONS", "/x/dir"},
				{"INTENT_SCP_ACTION_ADD_FILE_TO_INCLUDES", "/y/b.txt"}, {"INTENT_SCP_ACTION_ADD_FOLDER_TO_INCLUDES", "/y/dir"}};
		for(String[] s : sent) app.sendBroadcast(new Intent(s[0]).putExtra("INTENT_CONTENT", s[1]));
		Host.idle();
		assertTrue(SCPlib.Exceptions.getExceptionsFiles(app).contains("/x/a.txt"));
		assertTrue(SCPlib.Exceptions.getExceptionsFolders(app).contains("/x/dir"));
		ArrayList<String> includes = new ArrayList<String>();
		for(String[] include : SCPlib.Includes.getIncludes(app)) includes.add(include[0]);
		assertTrue(includes.containsAll(Arrays.asList("/y/b.txt", "/y/dir")));

		app.sendBroadcast(new Intent("INTENT_SCP_ACTION_INPUT_ACTIVATION_CODE").putExtra("ACTIVATION_CODE", "not a key".getBytes()));
		Host.idle();
		assertEquals(app.getString(R.string.str297), ShadowToast.getTextOfLatestToast());
		assertFalse(new File(app.getApplicationInfo().dataDir, ".core").exists());
	}

	@Test
	public void cleanerAutostartCleansWhileAnotherAutostartStartsWithIt() throws Exception {
		final File trash = new File(root, "a.tmp");
		Files.write(trash.toPath(), "12345".getBytes());
		String[][] values = {{"FILES_EXTENSIONS", "tmp"}, {"CREATE_BACKUP", "0"}, {"AUTOSTART", "1"}, {"AUTOSTART_ACTION", "AUTOSTART_ACTION_CLEAN"},
				{"AUTOSTART_TARGET_TIME", "0"}, {"AUTOSTART_MINSIZEFORCLEAN", "0"}, {"AUTOSTART_TOPS", "1"}};
		for(String[] v : values) SCPlib.Settings.writeSettingsValue(settings, v[0], v[1]);
		Robolectric.buildService(ServiceAutostart.class).create().startCommand(0, 1);
		// Android hands both starts to the one ServiceMain
		ServiceMain service = Robolectric.buildService(ServiceMain.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1).get();
		assertEquals("RUN_BACKGROUND_AUTOSTART_TOPS_SCAN", shadowOf(app).peekNextStartedService().getAction());
		service.onStart(shadowOf(app).getNextStartedService(), 2);
		Host.waitFor(() -> !trash.exists() && !"0".equals(SCPlib.Settings.readSettingsValue(settings, "LAST_DELETE_DATE")));
	}

	@Test
	public void stopBackgroundScanCommandStopsTheRunningScanAndTheWidgetLeavesItsProgress() throws Exception {
		for(int i = 0; i < 200; i++) {
			File dir = new File(root, "d" + i);
			dir.mkdirs();
			for(int j = 0; j < 100; j++) new File(dir, "f" + j + ".tmp").createNewFile();
		}
		final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		final int cleaner = widgets.createWidgets(WidgetProviderCleaner.class, R.layout.widget_cleaner, 1)[0];
		// a new process: no widget drawer kept by an earlier test's ServiceMain, which knows none of this test's widgets
		Field drawer = ServiceMain.class.getDeclaredField("widgetCleaner");
		drawer.setAccessible(true);
		drawer.set(null, null);
		final ServiceMain service = Robolectric.buildService(ServiceMain.class, new Intent("RUN_BACKGROUND_SCAN")).create().startCommand(0, 1).get();
		assertEquals(1, service.getCleanerMode());
		Host.waitFor(() -> widgets.getViewFor(cleaner).findViewById(R.id.WCS_btn_cancelscan) != null);
		Robolectric.buildService(ServiceCommandExecutor.class, new Intent("STOP_BACKGROUND_SCAN")).create().startCommand(0, 1);
		Host.waitFor(() -> service.getCleanerMode() == -1);
		Thread.sleep(300);
		Host.idle();
		assertEquals("0", SCPlib.Settings.readSettingsValue(settings, "LAST_SEARCH_DATE"));
		Host.waitFor(() -> widgets.getViewFor(cleaner).findViewById(R.id.WC_files_value) != null);
		assertTrue(shadowOf(service).isStoppedBySelf());
		assertTrue(shadowOf(app).hasReceiverForIntent(new Intent("STOP_BACKGROUND_ZIP")));
		assertTrue(shadowOf(app).hasReceiverForIntent(new Intent("STOP_BACKGROUND_CLEAN")));
	}

	@Test
	public void widgetsShowRefreshedInfoAndSendTheirIntents() throws Exception {
		SCPlib.Settings.writeSettingsValue(settings, "LAST_SEARCH_FILES", "7");
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		final int cleaner = widgets.createWidgets(WidgetProviderCleaner.class, R.layout.widget_cleaner, 1)[0];
		final int fsscanner = widgets.createWidgets(WidgetProviderFSScanner.class, R.layout.widget_fsscanner, 1)[0];
		runStartedService(ServiceRefreshWidgetsInfo.class);
		Host.waitFor(() -> "7".equals(text(cleaner, R.id.WC_files_value)) && "0".equals(text(fsscanner, R.id.WFS_new_files_value)));

		shadowOf(app).clearStartedServices();
		widgets.getViewFor(cleaner).findViewById(R.id.WC_btn_startscan).performClick();
		assertEquals("RUN_BACKGROUND_SCAN", shadowOf(app).getNextStartedService().getAction());
		widgets.getViewFor(fsscanner).findViewById(R.id.WFS_btn_runapp).performClick();
		assertEquals("APP_SHOW_FSSCAN", shadowOf(app).getNextStartedActivity().getAction());

		File old = new File(app.getApplicationInfo().dataDir, "old.apk");
		old.createNewFile();
		old.setLastModified(System.currentTimeMillis() - 30 * 86400000L);
		app.getApplicationInfo().sourceDir = old.getPath();
		app.sendBroadcast(new Intent("INTENT_SCP_ACTION_UPDATEWIDGET_FSSCANNER_INFO"));
		Host.idle();
		assertNotNull(widgets.getViewFor(cleaner).findViewById(R.id.WNA_root));
		assertNotNull(widgets.getViewFor(fsscanner).findViewById(R.id.WNA_root));
	}

	private String text(int widget, int id) {
		TextView view = (TextView) shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widget).findViewById(id);
		return view == null ? null : view.getText().toString();
	}
}
