/*
 * Builds one HTML report file that describes the app's license state, the device, its mounted
 * storage and the results of the last scan kept in the database. create() opens the target path
 * and writes a fixed head holding the inline stylesheet. It then appends, in a fixed order, the
 * HTML fragments returned by getTitle, getUserInfo, getDeviceInfo, getMountInfo and
 * getLastScanInfo. Each fragment method builds its markup as a string using the shared Context for
 * localized resource strings and system services. The img elements have no source, so their look
 * comes only from CSS classes, and class names set in the fragments must match those defined in
 * BLOCK_STYLES.
 */
package ru.garvivan.pro.lib;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import ru.dorrivex.activation.ApplicationActivation;
import ru.dorrivex.activation.TrialPeriodChecker;
import ru.dorrivex.activation.Users;
import ru.garvivan.pro.R;

public class DevelopReport {
	/**
	 * Used by every fragment method for getString and getSystemService, so it must be non-null
	 * before create() runs.
	 */
	private Context context = null;
	/**
	 * Output path given to the constructor; create() replaces any file already at this path.
	 */
	private String REPORT_FILE = null;
	/**
	 * The icon classes (img_title, img_info, img_disk, img_usb, img_folder, img_file) turn empty
	 * img elements into colored rounded boxes, and conteiner, bar_wrap and bar style the storage
	 * block, the usage bars and the result tables.
	 */
	private static final String BLOCK_STYLES = "<style>\nbody { background: #25303b; font-family: sans-serif; }\n.title_background, .user_info_background { background: #303e4b; border-radius: 8px; }\n.img_title, .img_info, .img_disk, .img_usb, .img_folder, .img_file { background: #44b0bc; border-radius: 8px; }\n.txt_shadow_main { text-shadow: 1px 1px 2px #000000; }\n.conteiner { background: #303e4b; border-radius: 8px; padding: 4px; margin: 4px 0; clear: both; }\n.bar_wrap { background: #435363; height: 8px; border-radius: 4px; }\n.bar { background: #4fdee6; height: 8px; border-radius: 4px; }\n</style>";
	
	/**
	 * Only stores its arguments; nothing is read or written until create().
	 */
	public DevelopReport(Context _context, String _path) {
		context = _context;
		REPORT_FILE = _path;
	}
	
	/**
	 * Header block with the app name and version from resources and the current local time
	 * formatted as hours:minutes day:month:year.
	 */
	private String getTitle() {
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm dd:MM:yyyy");
		// Reading millis from a default-locale Calendar gives the current instant, so this formats
		// the time at which the report is built.
		String time = sdf.format(new Date(Calendar.getInstance(Locale.getDefault()).getTimeInMillis()));
		String TITLE = "<table class=\"title_background\" valign=\"middle\" cellpadding=\"10\" width=\"100%\" height=\"64px\">\n" +
						"<tr>\n" +
						"<td width=\"64px\">" +
						" <img class=\"img_title\" width=\"48px\" height=\"48px\">" +
						"</td>" +
						"<td>" +
						"<font class=\"txt_shadow_main\" size=\"+3\" color=\"#44b0bc\"><b>Отчет " + context.getString(R.string.app_name) + " " + context.getString(R.string.app_version) + "</b></font><br>" +
						"<font size=\"-1\" color=\"#bac8e5\">" + time + "</font>" +						
						"</td>" +
						"</tr>\n" +
						"</table><br>\n";
		
		return TITLE;
	}
	
	/**
	 * Works out three display values from the user's category and activation state, then renders
	 * them with the user ID and serial number. Owner, tester and private categories skip the
	 * activation check and get str271 as the activation text and str273 as the free period. Every
	 * other category calls isActivated: an activated user gets str276 and str273, any other gets
	 * str280 plus either the days left in the trial or str281 once the trial has ended.
	 */
	private String getUserInfo() {
		Users users = new Users(context);
		ApplicationActivation aa = new ApplicationActivation(context);
		String ID = users.getUserID();
		String CATEGORY = users.getUserCategory(ID);
		String SN = aa.getUserSerialNumber("GARVIVAN_PRO");
		
		//Trial period:
		TrialPeriodChecker tpc = new TrialPeriodChecker(context, "GARVIVAN_PRO_INSTALLATION_PREFIX".getBytes(), "SUN.GIRL".getBytes());
		boolean TRIAL_PERIOD = tpc.isTrialPeriod();
		int TRIAL_DAYS = tpc.getUsedTrialDays();
		String FREE_PERIOD			= "";
		boolean NEED_TO_CHECK_ACTIVATION= false;
		String ACT_KEY				= "";
		
		if (CATEGORY.equals("CATEGORY_OWNER") || CATEGORY.equals("CATEGORY_TESTER_USER") || CATEGORY.equals("CATEGORY_PRIVATE_USER")) {
			FREE_PERIOD = context.getString(R.string.str273);
		}
		else {
			NEED_TO_CHECK_ACTIVATION = true;
		}
		
		if (NEED_TO_CHECK_ACTIVATION) {
			boolean is_act = aa.isActivated(ApplicationActivation.MAGIC_KEY_GARVIVAN_PRO, ApplicationActivation.EXTERNAL_ACTIVATION_FILE_NAME_SCLEANERPRO, "GARVIVAN_PRO");
			if (is_act) {
				ACT_KEY = context.getString(R.string.str276);
				FREE_PERIOD = context.getString(R.string.str273);
			}
			else {
				ACT_KEY = context.getString(R.string.str280);
				if (TRIAL_PERIOD) {
					// Days left out of a 14-day trial. For example, 3 used days gives 11, which
					// takes the last branch and uses str235. A value of 1 uses str233, values 2 to
					// 4 use str234, and 0 uses str235 again.
					int FREE = 14 - TRIAL_DAYS;
					if (FREE == 0) {
						FREE_PERIOD = Integer.toString(FREE) + " " + context.getString(R.string.str235);
					}
					else if (FREE == 1) {
						FREE_PERIOD = Integer.toString(FREE) + " " + context.getString(R.string.str233);
					}
					else if (FREE < 5) {
						FREE_PERIOD = Integer.toString(FREE) + " " + context.getString(R.string.str234);
					}
					else {
						FREE_PERIOD = Integer.toString(FREE) + " " + context.getString(R.string.str235);
					}
				}
				else {
					FREE_PERIOD = context.getString(R.string.str281);
				}
			}
		}
		else {
			ACT_KEY = context.getString(R.string.str271);
		}
		
		// Replaces the internal category code with its localized label. Any code not listed shows
		// as the fixed text [UNKNOWN_CATEGORY], and the raw code is not kept.
		if (CATEGORY != null) {
			if (CATEGORY.equals("CATEGORY_OWNER"))
				CATEGORY = context.getString(R.string.str265);
			else if (CATEGORY.equals("CATEGORY_TESTER_USER"))
				CATEGORY = context.getString(R.string.str266);
			else if (CATEGORY.equals("CATEGORY_PRIVATE_USER"))
				CATEGORY = context.getString(R.string.str267);
			else if (CATEGORY.equals("CATEGORY_SIMPLE_USER"))
				CATEGORY = context.getString(R.string.str268);
			else if (CATEGORY.equals("CATEGORY_DEFAULT_USER"))
				CATEGORY = context.getString(R.string.str269);
			else
				CATEGORY = "[UNKNOWN_CATEGORY]";
		}
		
		String USER_INFO = "<table class=\"user_info_background\" align=\"left\" valign=\"middle\" cellpadding=\"10\">\n" +
							"<tr>\n" +
							"<td width=\"96px\">" +
							"<img class=\"img_info\" width=\"96px\" height=\"96px\">" +
							"</td>\n" +
							"<td width=\"100%\">\n" +
							"<table align=\"left\" valign=\"middle\" cellpadding=\"2px\">\n" +
							"<tr><td><font class=\"txt_shadow_main\" color=\"#b8c8df\"><b>ID пользователя:</b></font></td><td><font color=\"#4fdee6\">" + ID + "</font></td></tr>\n" +
							"<tr><td><font class=\"txt_shadow_main\" color=\"#b8c8df\"><b>Категория:</b></font></td><td><font color=\"#aaea8a\">" + CATEGORY + "</font></td></tr>\n" +
							"<tr><td><font class=\"txt_shadow_main\" color=\"#b8c8df\"><b>Период бесплатного использования:</b></font></td><td><font color=\"#aaea8a\">" + FREE_PERIOD + "</font></td></tr>\n" +
							"<tr><td><font class=\"txt_shadow_main\" color=\"#b8c8df\"><b>Серийный номер:</b></font></td><td><font color=\"#aaea8a\">" + SN + "</font></td></tr>\n" +
							"<tr><td><font class=\"txt_shadow_main\" color=\"#b8c8df\"><b>Ключ активации:</b></font></td><td><font color=\"#aaea8a\">" + ACT_KEY + "</font></td></tr>\n" +
							"</table></td></tr></table>" +
							"<br>&nbsp\n";
		return USER_INFO;
	}
	
	/**
	 * Lists the device ID and build properties. The ID becomes "unknown" when getDeviceId returns
	 * null and "---" when the lookup throws, for example when permission is missing or
	 * getSystemService returns no manager on a device without telephony.
	 */
	private String getDeviceInfo() {
		String IMEI_ID = null;
		try {
			TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			String cur_id = telephonyManager.getDeviceId();
			if (cur_id != null) {
				IMEI_ID = cur_id;
			}
			else {
				IMEI_ID = "unknown";
			}
		}
		catch (Exception ex) {
			IMEI_ID = "---";
			ex.printStackTrace();
		}
		// Build fields are static values for the running device and need no permission.
		String MANUFACTURER = Build.MANUFACTURER;
		String MODEL = Build.MODEL;
		String NAME = Build.DEVICE;
		String SWVERSION = Build.DISPLAY;
		String PLATFORM = Build.BOARD;
		String OSVERSION = Build.VERSION.RELEASE;
		String SDKVERSION = Build.VERSION.SDK;
		String DEVICE_INFO = 
				"<table padding=\"10px\" align=\"left\" valign=\"middle\" cellpadding=\"0px\" width=\"100%\">\n" +
				"<tr><td width=\"10%\"><font class=\"txt_shadow_main\" color=\"white\"><b>IMEI/ID:</b></font></td><br><td width=\"90%\"><font color=\"#aaea8a\">" + IMEI_ID + "</font></td></tr>\n" +
				"<tr><td><font class=\"txt_shadow_main\" color=\"white\"><b>Производитель:</b></font></td><td><font color=\"#aaea8a\">" + MANUFACTURER + "</font></td></tr>\n" +
				"<tr><td><font class=\"txt_shadow_main\" color=\"white\"><b>Модель:</b></font></td><td><font color=\"#aaea8a\">" + MODEL + "</font></td></tr>\n" +
				"<tr><td><font class=\"txt_shadow_main\" color=\"white\"><b>Промышленное имя:</b></font></td><td><font color=\"#aaea8a\">" + NAME + "</font></td></tr>\n" +
				"<tr><td><font class=\"txt_shadow_main\" color=\"white\"><b>Версия прошивки:</b></font></td><td><font color=\"#aaea8a\">" + SWVERSION + "</font></td></tr>\n" +
				"<tr><td><font class=\"txt_shadow_main\" color=\"white\"><b>Платформа:</b></font></td><td><font color=\"#aaea8a\">" + PLATFORM + "</font></td></tr>\n" +
				"<tr><td><font class=\"txt_shadow_main\" color=\"white\"><b>Версия ОС:</b></font></td><td><font color=\"#aaea8a\">" + OSVERSION + "</font></td></tr>\n" +
				"<tr><td><font class=\"txt_shadow_main\" color=\"white\"><b>Версия SDK:</b></font></td><td><font color=\"#aaea8a\">" + SDKVERSION + "</font></td></tr>\n" +
				"</table><br>&nbsp\n";
		return DEVICE_INFO;
	}
	
	/**
	 * Renders one storage cell: icon, title, path, a usage bar and the free and total sizes. Items
	 * reach this method only through getMountInfo, which admits exactly the type and path cases
	 * that set an icon here, so the two sets of rules must be changed together.
	 */
	private String getMountItem(MountedDeviceItem item) {
		String type_icon = null;
		String TYPE = item.getType();
		String PATH = item.getPath();
		
		if (TYPE != null && TYPE.length() > 0) {
			if (TYPE.equals("rootfs")) {
				type_icon = "img_disk";
			}
			else if (TYPE.startsWith("/dev/block/vold/")) {
				if (PATH.equalsIgnoreCase("/mnt/secure/asec")) {
					//pass
				}
				else {
					type_icon = "img_usb";
				}
			}
			else if (PATH != null && PATH.equalsIgnoreCase("/data")) {	//для раздел data
				type_icon = "img_disk";
			}
		}
		
		// The arguments are the total and the used amount (total minus available). For example, a
		// total of 100 with 25 available passes 100 and 75, and the result becomes the CSS width
		// percentage of the inner bar.
		int percents = SCPlib.getPercentsValue(item.getMax(), item.getMax() - item.getAvailable());
		
		String MOUNT_ITEM = "<td>" +
							"<table border=\"0\" valign=\"middle\" cellpadding=\"1px\" width=\"320px\">\n" +
							"<tr><td width=\"80px\" rowspan=\"4\">" +
							"<img class=\"" + type_icon + "\" width=\"64px\" height=\"64px\"></img>" +
							"</td>" +
							"<th width=\"240px\" colspan=\"2\" align=\"left\">" +
							"<font class=\"txt_shadow_main\" color=\"#aaea8a\" size=\"+1\"><b>" + item.getTitle() + "</b></font>" +
							"</th>" +
							"</tr>\n" +
							"<tr><th width=\"100%\" colspan=\"2\" align=\"left\"><font color=\"#bac8e5\" size=\"-1\">" + item.getPath() + "</font></th></tr>\n" +
							"<tr><th width=\"100%\" colspan=\"2\">" +
							"<div class=\"bar_wrap\">" +
							"<div class=\"bar\" style=\"width:" + percents + "%\"></div>" +
							"</div>" +
							"</th></tr>\n" +
							"<tr><td width=\"50%\"><font color=\"#4fdee6\" size=\"-1\">" + SCPlib.getSizeString(item.getAvailable()) + "</font> <font color=\"#bac8e5\" size=\"-1\">свободно</font></td>" +
							"<td width=\"50%\" align=\"right\"><font color=\"#4fdee6\" size=\"-1\">" + SCPlib.getSizeString(item.getMax()) + "</font></td></tr>\n" +
							"</table><td>\n";
		return MOUNT_ITEM;
	}
	
	/**
	 * Keeps only three kinds of entry from SCPlib's mounted list: the root filesystem, vold block
	 * devices other than /mnt/secure/asec, and /data. It gives each kept entry a title from
	 * resources through setTitle, which getMountItem later reads back. It then lays out all kept
	 * entries as cells of a single table row.
	 */
	private String getMountInfo() {
		String INFO = "<div class=\"conteiner\">" +
							"<table valign=\"middle\" cellpadding=\"0px\" width=\"100%\"><tr>\n";
		ArrayList<MountedDeviceItem> items = new ArrayList<MountedDeviceItem>();
		ArrayList<MountedDeviceItem> items_tmp = SCPlib.getMountedDeviceItems();
		for (int i = 0; i < items_tmp.size(); i++) {
			MountedDeviceItem mdi = items_tmp.get(i);
			String TYPE = mdi.getType();
			String PATH = mdi.getPath();
			if (TYPE != null && TYPE.length() > 0) {
				if (TYPE.equals("rootfs")) {
					mdi.setTitle(context.getString(R.string.str031));
					items.add(mdi);
				}
				else if (TYPE.startsWith("/dev/block/vold/")) {
					if (PATH.equalsIgnoreCase("/mnt/secure/asec")) {
						//pass
					}
					else {
						// The comparison ignores case. A vold mount whose path matches the primary
						// external storage directory gets str033, and any other vold mount gets
						// str032.
						if (PATH != null && PATH.equalsIgnoreCase(Environment.getExternalStorageDirectory().getPath())) {
							mdi.setTitle(context.getString(R.string.str033));
						}
						else {
							mdi.setTitle(context.getString(R.string.str032));
						}
						items.add(mdi);
					}
				}
				else if (PATH != null && PATH.equalsIgnoreCase("/data")) {	//для раздел data
					mdi.setTitle(context.getString(R.string.str034));
					items.add(mdi);
				}
			}
		}
		// Every cell is appended into the same tr, so the storage entries sit side by side rather
		// than one per line.
		for (int i = 0; i < items.size(); i++) {
			INFO += getMountItem(items.get(i));
		}
		INFO += "</tr></table></div><br>\n";
		return INFO;
	}
	
	/**
	 * Renders one scan result as a small table: a folder or file icon, the name, the path, the
	 * formatted size and the last-modified time.
	 */
	private String getTableItem(GarviVanItemInfo item, int index) {
		String icon = null;
		if (item.isFolder())
			icon = "img_folder";
		else
			icon = "img_file";
		
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm dd:MM:yyyy");
		// getLastModifiedDate is treated as epoch milliseconds, the unit that Date expects.
		String time = sdf.format(new Date(item.getLastModifiedDate()));
		
		String color = null;
		// Alternates the row background by index parity: index 0, 2, 4 use #435363, and index 1,
		// 3, 5 use #303e4b.
		if (index % 2 < 1)
			color = "#435363";
		else
			color = "#303e4b";
		String ITEM_STRING =  "<table valign=\"middle\" width=\"100%\" bgcolor=\"" + color + "\">\n" +
								"<tr><td width=\"64px\" rowspan=\"3\">" +
								"<img class=\"" + icon + "\" width=\"48px\" height=\"48px\"></img>" +
								"</td>" +
								"<th width=\"100%\" colspan=\"2\" align=\"left\">" +
								"<font class=\"txt_shadow_main\" color=\"white\" size=\"+1\"><b>" + item.getName() + "</b></font>" +
								"</th>" +
								"</tr>\n" +
								"<tr><th width=\"100%\" colspan=\"2\" align=\"left\"><font color=\"#bac8e5\" size=\"-1\">" + item.getPath() + "</font></th></tr>\n" +
								"<tr><td width=\"50%\"><font color=\"#4fdee6\" size=\"-1\">" + SCPlib.getSizeString(item.getSize()) + "</font></td>" +
								"<td width=\"50%\" align=\"right\"><font color=\"#4fdee6\" size=\"-1\">" + time + "</font></td>\n" +
								"</tr></table>\n";
		return ITEM_STRING;
	}
	
	/**
	 * Wraps one result list in a heading and a container. An empty list still produces the heading
	 * and an empty container, so every table name always appears in the report.
	 */
	private String getTableItems(String name, ArrayList<GarviVanItemInfo> items) {
		String GROUP = "<br><font class=\"txt_shadow_main\" size=\"+2\" color=\"white\"><i>Таблица " + name + "</i></font>" +
						"<div class=\"conteiner\">\n";
		for (int i = 0; i < items.size(); i++) {
			GROUP += getTableItem(items.get(i), i);
		}
		GROUP += "</div>\n";
		return GROUP;
	}
	
	/**
	 * Reads fourteen result tables through DBUtil, each with the same false flag and "PATH"
	 * argument. It closes the database before any HTML is built, then renders each list under its
	 * table name. The order of the getTableItems calls sets the order of the sections in the
	 * report.
	 */
	private String getLastScanInfo() {
		DBUtil db_util = new DBUtil(context);
		ArrayList<GarviVanItemInfo> files_by_extensions	= db_util.getItems(false, "FILES_BY_EXTENSIONS", "PATH");
		ArrayList<GarviVanItemInfo> files_by_names		= db_util.getItems(false, "FILES_BY_NAMES", "PATH");
		ArrayList<GarviVanItemInfo> folders_by_names	= db_util.getItems(false, "FOLDERS_BY_NAMES", "PATH");
		ArrayList<GarviVanItemInfo> folders_by_names_content = db_util.getItems(false, "FOLDERS_BY_NAMES_CONTENT", "PATH");
		ArrayList<GarviVanItemInfo> empty_files			= db_util.getItems(false, "EMPTY_FILES", "PATH");
		ArrayList<GarviVanItemInfo> empty_folders		= db_util.getItems(false, "EMPTY_FOLDERS", "PATH");
		ArrayList<GarviVanItemInfo> dub_original		= db_util.getItems(false, "DUBLICATES_ORIGINALS", "PATH");
		ArrayList<GarviVanItemInfo> dub_copyes			= db_util.getItems(false, "DUBLICATES_COPYES", "PATH");
		ArrayList<GarviVanItemInfo> lostdir				= db_util.getItems(false, "LOSTDIR", "PATH");
		ArrayList<GarviVanItemInfo> lostdir_content		= db_util.getItems(false, "LOSTDIR_CONTENT", "PATH");
		ArrayList<GarviVanItemInfo> appcache_content	= db_util.getItems(false, "APPCACHE_CONTENT", "PATH");
		ArrayList<GarviVanItemInfo> includes			= db_util.getItems(false, "INCLUDES", "PATH");
		ArrayList<GarviVanItemInfo> includes_content	= db_util.getItems(false, "INCLUDES_CONTENT", "PATH");
		ArrayList<GarviVanItemInfo> plugins_data		= db_util.getItems(false, "PLUGINS_DATA", "PATH");
		// All reads happen before this close; nothing below touches the database.
		db_util.close();
		String TABLES = "";
		TABLES += getTableItems("FILES_BY_EXTENSIONS", files_by_extensions);
		TABLES += getTableItems("FILES_BY_NAMES", files_by_names);
		TABLES += getTableItems("FOLDERS_BY_NAMES", folders_by_names);
		TABLES += getTableItems("FOLDERS_BY_NAMES_CONTENT", folders_by_names_content);
		TABLES += getTableItems("EMPTY_FILES", empty_files);
		TABLES += getTableItems("EMPTY_FOLDERS", empty_folders);
		TABLES += getTableItems("DUBLICATES_ORIGINALS", dub_original);
		TABLES += getTableItems("DUBLICATES_COPYES", dub_copyes);
		TABLES += getTableItems("LOSTDIR", lostdir);
		TABLES += getTableItems("LOSTDIR_CONTENT", lostdir_content);
		TABLES += getTableItems("APPCACHE_CONTENT", appcache_content);
		TABLES += getTableItems("INCLUDES", includes);
		TABLES += getTableItems("INCLUDES_CONTENT", includes_content);
		TABLES += getTableItems("PLUGINS_DATA", plugins_data);
		return TABLES;
	}

	/**
	 * Removes any old file, then streams the whole document through one writer. The fragment
	 * methods run inside the try while the file is open. An exception in any of them, such as a
	 * database or resource failure, is only printed, so the file may hold just the part written
	 * before the failure, and the caller gets no signal either way.
	 */
	public void create() {
		File f = new File(REPORT_FILE);
		if (f.exists()) { 
			f.delete();
		}
		try {
			// FileWriter uses the platform default charset, which on Android is UTF-8 and matches
			// the meta tag written below.
			BufferedWriter bw = new BufferedWriter(new FileWriter(f));
			bw.write("<!doctype html>");
			bw.write("<html>");
			bw.write("<meta http-equiv=\"Content-type\" content=\"text/html; charset=utf-8\">\n");
			bw.write("<meta http-equiv=\"X-UA-Compatible\" content=\"IE=Edge\">\n");
			bw.write("<title>" + context.getString(R.string.app_name) + " " + context.getString(R.string.app_version) + "</title>\n");
			bw.write(BLOCK_STYLES + "\n");
			bw.write("<body>\n");
			// The order of these writes is the order of the sections in the page.
			bw.write(getTitle());
			bw.write(getUserInfo());
			bw.write(getDeviceInfo());
			bw.write(getMountInfo());
			bw.write("<font class=\"txt_shadow_main\" size=\"+3\" color=\"#44b0bc\"><b>Результат последнего сканирования</b></font><br>\n");
			bw.write(getLastScanInfo());
			bw.write("</body>\n");
			bw.write("</html>");
			// close() flushes the buffer; until then, most of the content may still be in memory
			// rather than in the file.
			bw.close();
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}
}
