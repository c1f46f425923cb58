/*
 * Runs the app's main screen. Start-up stops at SCPlib.isRunApplication; when it passes, the
 * screen shows brand, model, OS, CPU and RAM, then starts and binds ServiceMain. The seven section
 * managers are created only when the binding arrives, and then the section named by the intent's
 * action is shown. Before that, every button, onResume and onBackPressed see null managers, so
 * each checks for null. The service (via setMainActivity) and each manager (via its constructor)
 * receive this activity, which gives them the handler, the view mode, the recycle and backups
 * panels and cached extension lists.
 */
package ru.garvivan.pro;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Map;

import ru.garvivan.pro.lib.AppsManager;
import ru.garvivan.pro.lib.BackupsManager;
import ru.garvivan.pro.lib.CleanerManager;
import ru.garvivan.pro.lib.FSScanManager;
import ru.garvivan.pro.lib.MiscManager;
import ru.garvivan.pro.lib.RecycleManager;
import ru.garvivan.pro.lib.SCPlib;
import ru.garvivan.pro.lib.TopManager;

public class ActivityMain extends Activity {

	/**
	 * Bound to the main looper in onCreate so that setTitleIconAnimated can post its view change
	 * from any thread.
	 */
	private Handler handler;
	private ServiceMain mainService = null;
	/**
	 * Section on screen, 1 to 7 as mapped in onBackPressed; it starts at 1 because the cleaner is
	 * the section showSection falls back to.
	 */
	private int VIEW_MODE = 1;

	private CleanerManager cleanerManager;
	private RecycleManager recycleManager;
	private BackupsManager backupsManager;
	private TopManager topManager;
	private MiscManager miscManager;
	private FSScanManager fsscanManager;
	private AppsManager appsManager;

	/**
	 * These four lists are filled lazily by the getters at the bottom and then reused for the
	 * activity's lifetime.
	 */
	private Map<String, Bitmap> EXTENSIONS_ICONS = null;
	private ArrayList<String> IMAGES_EXTENSIONS = null;
	private ArrayList<String> MUSIC_EXTENSIONS = null;
	private ArrayList<String> VIDEOS_EXTENSIONS = null;

	/**
	 * Managers are built here rather than in onCreate, so they exist only once the service is
	 * available; a disconnect clears mainService but leaves the managers in place.
	 */
	private ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			mainService = ((ServiceMain.ServiceMainBinder) binder).getService();
			mainService.setMainActivity(ActivityMain.this);
			cleanerManager = new CleanerManager(ActivityMain.this);
			recycleManager = new RecycleManager(ActivityMain.this);
			backupsManager = new BackupsManager(ActivityMain.this);
			topManager = new TopManager(ActivityMain.this);
			miscManager = new MiscManager(ActivityMain.this);
			fsscanManager = new FSScanManager(ActivityMain.this);
			appsManager = new AppsManager(ActivityMain.this);
			// getIntent() yields the latest intent, because onNewIntent stores it with setIntent
			// even when the binding has not arrived yet.
			showSection(getIntent());
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mainService = null;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On failure the activation screen opens and this activity finishes before any layout,
		// handler or binding exists, so onDestroy later finds mainService null and skips
		// unbinding.
		if(!SCPlib.isRunApplication(getApplicationContext())) {
			startActivity(new Intent(getApplicationContext(), ActivityActivation.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			finish();
			return;
		}
		setContentView(R.layout.activity_main);
		handler = new Handler(Looper.getMainLooper());
		SCPlib.Settings.createWorkspace(getApplicationContext());
		showDeviceInfo();

		// Each section button does nothing until onServiceConnected has created its manager.
		findViewById(R.id.AM_btn_cleaner).setOnClickListener(new OnClickListener() {
			public void onClick(View v) { if(cleanerManager != null) cleanerManager.show(); }
		});
		findViewById(R.id.AM_btn_top).setOnClickListener(new OnClickListener() {
			public void onClick(View v) { if(topManager != null) topManager.show(); }
		});
		findViewById(R.id.AM_btn_misc).setOnClickListener(new OnClickListener() {
			public void onClick(View v) { if(miscManager != null) miscManager.show(); }
		});
		findViewById(R.id.AM_btn_fsscaner).setOnClickListener(new OnClickListener() {
			public void onClick(View v) { if(fsscanManager != null) fsscanManager.show(); }
		});
		findViewById(R.id.AM_btn_apps).setOnClickListener(new OnClickListener() {
			public void onClick(View v) { if(appsManager != null) appsManager.show(); }
		});
		findViewById(R.id.AM_recycleinfo_btn).setOnClickListener(new OnClickListener() {
			public void onClick(View v) { if(recycleManager != null) recycleManager.show(); }
		});
		findViewById(R.id.AM_backupsinfo_btn).setOnClickListener(new OnClickListener() {
			public void onClick(View v) { if(backupsManager != null) backupsManager.show(); }
		});
		findViewById(R.id.AM_btn_settings).setOnClickListener(new OnClickListener() {
			public void onClick(View v) { startActivity(new Intent(getApplicationContext(), ActivitySettings.class)); }
		});
		findViewById(R.id.AM_btn_develop).setOnClickListener(new OnClickListener() {
			public void onClick(View v) { startActivity(new Intent(getApplicationContext(), ActivityDeveloper.class)); }
		});
		findViewById(R.id.AM_btn_exit).setOnClickListener(new OnClickListener() {
			public void onClick(View v) { exit(); }
		});

		// Started as well as bound, so the service keeps running after unbindService in onDestroy;
		// BIND_AUTO_CREATE also creates it if it is not yet running.
		Intent service = new Intent(getApplicationContext(), ServiceMain.class);
		startService(service);
		bindService(service, connection, BIND_AUTO_CREATE);
	}

	private void showDeviceInfo() {
		((TextView) findViewById(R.id.AM_deviceinfo_brand)).setText(Build.BRAND);
		((TextView) findViewById(R.id.AM_deviceinfo_model)).setText(Build.MODEL);
		// Looks up a display name by API level and falls back to the release string when the map
		// has no entry.
		String os = SCPlib.getAndroidVersionsInfo().get(Build.VERSION.SDK_INT);
		((TextView) findViewById(R.id.AM_deviceinfo_os)).setText(os != null ? os : "Android " + Build.VERSION.RELEASE);

		int cpuMax = SCPlib.getCPUMaxFreg();
		// The current frequency is divided by 1024 here, and both values are divided by 1000 again
		// for the label.
		int cpuCurrent = SCPlib.getCPUCurrentFreq() / 1024;
		((TextView) findViewById(R.id.AM_cpu_value)).setText(cpuCurrent / 1000 + " / " + cpuMax / 1000 + " MHz");
		((ProgressBar) findViewById(R.id.AM_cpu_progressbar)).setProgress(SCPlib.getPercentsValue(cpuMax, cpuCurrent));

		// If reading or parsing throws, the values keep what was parsed before the failure: both
		// 0, or the total with free 0, which shows all memory as used. Both are multiplied by 1024
		// before formatting; for example, total 2048 and free 512 give 1536*1024 used of
		// 2048*1024.
		long ramTotal = 0, ramFree = 0;
		try {
			ramTotal = Long.valueOf(SCPlib.getMemInfoByKey("MemTotal"));
			ramFree = Long.valueOf(SCPlib.getMemInfoByKey("MemFree"));
		}
		catch(Exception e) { }
		((TextView) findViewById(R.id.AM_ram_value)).setText(SCPlib.getSizeString((ramTotal - ramFree) * 1024) + " / " + SCPlib.getSizeString(ramTotal * 1024));
		((ProgressBar) findViewById(R.id.AM_ram_progressbar)).setProgress(SCPlib.getPercentsValue(ramTotal, ramTotal - ramFree));
	}

	private void showSection(Intent intent) {
		// A null intent or unknown action falls through to the plain cleaner view; the managers
		// must already exist, so this is only reached after onServiceConnected.
		String action = intent != null ? intent.getAction() : null;
		if("APP_SHOW_CLEANER_SCANSEARCHRESULT".equals(action)) cleanerManager.show(CleanerManager.VIEWMODE_SCANRESULT);
		else if("APP_SHOW_RECYCLE".equals(action)) recycleManager.show();
		else if("APP_SHOW_BACKUPS".equals(action)) backupsManager.show();
		else if("APP_SHOW_FSSCAN".equals(action)) fsscanManager.show();
		else if("APP_SHOW_MISC".equals(action)) miscManager.show();
		else if("APP_SHOW_TOPS".equals(action)) topManager.show();
		else cleanerManager.show();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		// Before the binding exists the intent is only stored, and onServiceConnected shows its
		// section.
		if(cleanerManager != null) showSection(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// All managers are created together, so cleanerManager stands in for the rest.
		if(cleanerManager == null) return;
		cleanerManager.onResume();
		recycleManager.onResume();
		backupsManager.onResume();
		topManager.onResume();
		miscManager.onResume();
		fsscanManager.onResume();
		appsManager.onResume();
	}

	@Override
	public void onBackPressed() {
		// Before binding there is no section to step back through, so Back closes the activity.
		if(cleanerManager == null) { exit(); return; }
		// Any mode outside 1 to 7 makes Back do nothing.
		switch(VIEW_MODE) {
		case 1: cleanerManager.onBackPressed(); break;
		case 2: recycleManager.onBackPressed(); break;
		case 3: backupsManager.onBackPressed(); break;
		case 4: topManager.onBackPressed(); break;
		case 5: miscManager.onBackPressed(); break;
		case 6: fsscanManager.onBackPressed(); break;
		case 7: appsManager.onBackPressed(); break;
		}
	}

	@Override
	protected void onDestroy() {
		// Runs only if the service was bound; passing nulls keeps the still-running service from
		// holding this destroyed activity and its managers.
		if(mainService != null) {
			mainService.setMainActivity(null);
			mainService.setCleanerManager(null);
			mainService.setRecycleManager(null);
			mainService.setBackupsManager(null);
			mainService.setTopsManager(null);
			mainService.setMiscManager(null);
			mainService.setFSScannerManager(null);
			unbindService(connection);
			mainService = null;
		}
		super.onDestroy();
	}

	public void exit() {
		finish();
	}

	public Handler getHandler() {
		return handler;
	}

	public ServiceMain getMainService() {
		return mainService;
	}

	public int getViewMode() {
		return VIEW_MODE;
	}

	public void setViewMode(int mode) {
		VIEW_MODE = mode;
	}

	/**
	 * Posted through the main-looper handler, so callers may be off the UI thread; the view
	 * setters below touch views directly and need the UI thread.
	 */
	public void setTitleIconAnimated(final boolean value) {
		handler.post(new Runnable() {
			public void run() {
				((ImageView) findViewById(R.id.AM_title_icon)).setImageResource(value ? R.drawable.icon_garvivan_animated : R.drawable.ic_launcher);
			}
		});
	}

	public void setRecycleInfo(long size, int files, int folders) {
		// Expects the formatted size as number, one space, unit: "2.9 Kb" gives "2.9" for the
		// digits view and "Kb" for the word view.
		String[] sizeText = SCPlib.getSizeString(size).split(" ");
		((TextView) findViewById(R.id.AM_recycleinfo_size_digital)).setText(sizeText[0]);
		((TextView) findViewById(R.id.AM_recycleinfo_size_word)).setText(sizeText[1]);
		((TextView) findViewById(R.id.AM_recycleinfo_count_files_value)).setText(Integer.toString(files));
		((TextView) findViewById(R.id.AM_recycleinfo_count_folders_value)).setText(Integer.toString(folders));
	}

	public void setRecycleInfoVisivility(int visibility) {
		findViewById(R.id.AM_recycleinfo).setVisibility(visibility);
	}

	public void setBackupsInfo(long size, int count) {
		// Same number and unit split as in setRecycleInfo.
		String[] sizeText = SCPlib.getSizeString(size).split(" ");
		((TextView) findViewById(R.id.AM_backupsinfo_size_digital)).setText(sizeText[0]);
		((TextView) findViewById(R.id.AM_backupsinfo_size_word)).setText(sizeText[1]);
		((TextView) findViewById(R.id.AM_backupsinfo_count_value)).setText(Integer.toString(count));
	}

	public void setBackupsInfoVisivility(int visibility) {
		findViewById(R.id.AM_backupsinfo).setVisibility(visibility);
	}

	public Map<String, Bitmap> getExtensionsIcons() {
		// Each of these getters loads its value on the first call and afterwards returns the
		// stored instance.
		if(EXTENSIONS_ICONS == null) EXTENSIONS_ICONS = SCPlib.getExtensionsIcons(getApplicationContext());
		return EXTENSIONS_ICONS;
	}

	public ArrayList<String> getImagesExtensions() {
		if(IMAGES_EXTENSIONS == null) IMAGES_EXTENSIONS = SCPlib.getImagesExtensions();
		return IMAGES_EXTENSIONS;
	}

	public ArrayList<String> getMusicExtensions() {
		if(MUSIC_EXTENSIONS == null) MUSIC_EXTENSIONS = SCPlib.getMusicExtensions();
		return MUSIC_EXTENSIONS;
	}

	public ArrayList<String> getVideosExtensions() {
		if(VIDEOS_EXTENSIONS == null) VIDEOS_EXTENSIONS = SCPlib.getVideoExtensions();
		return VIDEOS_EXTENSIONS;
	}
}
