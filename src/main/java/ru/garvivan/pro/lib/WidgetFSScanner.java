/*
 * Draws the file-system scanner home-screen widget in one of six states: not activated, scan
 * summary, scan in progress, saving scan results, building the reference image, or saving that
 * image. A caller builds an instance with a starting state, may hand over progress containers
 * through the setters and change the state with setFlag, and then calls update(). update() picks
 * the layout from FLAG_VIEW, builds a new RemoteViews for it, fills it and pushes it to every
 * widget id found at construction. The summary state reads counts through WidgetsDBUtil and reads
 * dates and autostart settings from the settings file, and it draws a countdown ring bitmap. The
 * static COUNT is shared by every instance and animates the icon in both save states.
 */
package ru.garvivan.pro.lib;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import ru.garvivan.pro.ActivityActivation;
import ru.garvivan.pro.ActivityMain;
import ru.garvivan.pro.R;
import ru.garvivan.pro.ServiceMain;
import ru.garvivan.pro.WidgetProviderFSScanner;

public class WidgetFSScanner {
	
	// Коды состояний для View виджета
	public static final int ID_VIEW_NOACTIVATION = 0;             // Приложение не активировано
	/**
	 * State codes stored in FLAG_VIEW. update() maps each one to its own layout. The constructor
	 * accepts only 1 to 5, so the no-activation state (0) is reached only through setFlag.
	 */
	public static final int ID_VIEW_INFO = 1;                     // Информация о сканировании файловой системы
	public static final int ID_VIEW_SCAN = 2;                     // Процесс поиска различий
	public static final int ID_VIEW_SAVERESULT = 3;               // Сохранение результатов поиска различий
	public static final int ID_VIEW_CREATEIMAGE = 4;              // Процесс создания образа файловой системы
	public static final int ID_VIEW_SAVEIMAGE = 5;                // Сохранение эталонного образа
	
	// Переменные для обновления Views WidgetProviderFSScanner
	private Context context;
	/**
	 * Fetched once in the constructor and used for every updateAppWidget call.
	 */
	private AppWidgetManager appWidgetManager;
	/**
	 * Snapshot of all WidgetProviderFSScanner instances, taken in the constructor. A widget placed
	 * after that is not updated by this object. A null or empty array makes update() return
	 * without doing anything.
	 */
	int[] mAppWidgetIds;
	
	// Views для каждого из состояний
	private RemoteViews remoteViewNoActivation;
	/**
	 * Each of these is rebuilt by update() just before its fill method runs, so actions set on an
	 * earlier update are not carried over.
	 */
	private RemoteViews remoteViewInfo;
	private RemoteViews remoteViewSearchInfo;
	private RemoteViews remoteViewSaveResultInfo;
	private RemoteViews remoteViewCreateImageInfo;
	private RemoteViews remoteViewSaveImageInfo;
	
	// Вспомогательные переменные для обновления Views
	public static int COUNT = 0;                                 // Для переключения иконки состояния
	/**
	 * Static, so every instance shares it, and each constructor rewrites it to <dataDir>/settings.
	 * Only updateInfoView reads it.
	 */
	private static String SETTINGS_FILE;                         // Файл с настройками программы      
	/**
	 * Chooses the layout on the next update(). Values outside 0 to 5 fall through to the summary
	 * view.
	 */
	private int FLAG_VIEW;                                       // Флаг текущего состояния            
	/**
	 * Reused list that is cleared and refilled with exactly one item on each summary update, so
	 * the ring always gets a single segment.
	 */
	private ArrayList<CycleProgressItem> autostart_values;
	/**
	 * The containers stay null until their setter is called. The matching fill method then swaps
	 * in a default-constructed container, so a view can be drawn before any progress is known.
	 */
	private WidgetFSScannerSearchInfoConteiner createImageInfo;
	private WidgetFSScannerSearchInfoConteiner searchinfo;
	private WidgetFSScannerSaveResultInfoConteiner saveresultinfo;
	private WidgetFSScannerSaveResultInfoConteiner saveImageinfo;
	
	// Intent и PendingIntent Activity и Services      
	private Intent iRunActivation;
	/**
	 * The PendingIntents are built once in the constructor and attached to buttons by the fill
	 * methods. Request code 0 and flags 0 are used for all four.
	 */
	private PendingIntent piRunActivation;
	private Intent iRunSearch;
	private PendingIntent piRunSearch;
	private Intent iRunCreateNewImage;
	private PendingIntent piRunCreateNewImage;
	private Intent iRunApp;
	private PendingIntent piRunApp;    
	
	/**
	 * Saves the context, clamps the starting state, resolves the settings path and widget ids, and
	 * prepares the click intents. The id snapshot is taken here, so create a new instance to pick
	 * up widgets added later.
	 */
	public WidgetFSScanner(Context _context, int _id){
		
		this.context = _context; 
		
		this.FLAG_VIEW = _id;
		// Rejects 0 as well as anything above 5. For example, new WidgetFSScanner(ctx, 0) and new
		// WidgetFSScanner(ctx, 9) both start in ID_VIEW_INFO.
		if((this.FLAG_VIEW <= 0) || (this.FLAG_VIEW > 5)){
			this.FLAG_VIEW = WidgetFSScanner.ID_VIEW_INFO;
		}
		
		// The path is built from the app's private data directory. Since the field is static, the
		// last constructed instance decides the value.
		WidgetFSScanner.SETTINGS_FILE = this.context.getApplicationInfo().dataDir + File.separator + "settings";      
		
		this.autostart_values = new ArrayList<CycleProgressItem>();
		this.appWidgetManager = AppWidgetManager.getInstance(this.context);                 
		// The ids can be empty when no widget is placed. update() checks for this before touching
		// any view.
		this.mAppWidgetIds = this.appWidgetManager.getAppWidgetIds((new ComponentName(this.context, WidgetProviderFSScanner.class)));
		
		// Intent и PendingIntent для Activity и Service
		
		// Activity Активации приложения
		this.iRunActivation = new Intent(this.context, ActivityActivation.class);      
		// Tapping anywhere on the no-activation layout launches this activity.
		this.piRunActivation = PendingIntent.getActivity(this.context, 0, this.iRunActivation, 0);   
		
		// Service сканирования файловой системы
		this.iRunSearch = new Intent(this.context, ServiceMain.class);
		this.iRunSearch.setAction("RUN_BACKGROUND_FSSCANNER_SCAN");
		// Both service intents target ServiceMain with request code 0. Their different actions
		// keep the two PendingIntents distinct, because Intent.filterEquals compares the action.
		this.piRunSearch = PendingIntent.getService(this.context, 0, this.iRunSearch, 0);
		
		// Service создания образа файловой системы
		this.iRunCreateNewImage = new Intent(this.context, ServiceMain.class);
		this.iRunCreateNewImage.setAction("RUN_BACKGROUND_FSSCANNER_CREATEIMAGE");
		// The CREATEIMAGE action tells ServiceMain to build a new image rather than scan. This is
		// bound to the create-image button on the summary view.
		this.piRunCreateNewImage = PendingIntent.getService(this.context, 0, this.iRunCreateNewImage, 0);       
		
		// Activity для запуска и просмотра результатов сканирование файловой системы
		this.iRunApp = new Intent(this.context, ActivityMain.class);
		this.iRunApp.setAction("APP_SHOW_FSSCAN");
		// Bound to the open-app button on the summary view. The APP_SHOW_FSSCAN action is passed
		// to ActivityMain.
		this.piRunApp = PendingIntent.getActivity(this.context, 0, this.iRunApp, 0);
	}
	
	// Установить состояние текущего View виджета
	public void setFlag(int _flag){                             
		
		// No range check is done here. An unknown value shows the summary view, and the change has
		// no visible effect until the next update().
		this.FLAG_VIEW = _flag;
	}
	
	// Установить данные виджета для процесса поиска различий
	public void setSearchInfo(WidgetFSScannerSearchInfoConteiner _si){
		
		// The reference is only stored here. It is read when update() runs in ID_VIEW_SCAN.
		this.searchinfo = _si;
	}
	
	// Установить данные виджета для сохранения результатов поиска различий
	public void setSaveResultInfo(WidgetFSScannerSaveResultInfoConteiner _si){
		
		// It is read in ID_VIEW_SAVERESULT. Its getCountTotal and getCountCurrent drive both the
		// progress bar and the counter text.
		this.saveresultinfo = _si;
	}
	
	// Установить данные виджета для процесса создания образа файловой сисемы
	public void setCreateImageInfo(WidgetFSScannerSearchInfoConteiner _si){
		
		// Shares its container type with search info. It is read in ID_VIEW_CREATEIMAGE and fills
		// the WFSCNI_* views.
		this.createImageInfo = _si;
	}
	
	// Установить данные виджета для сохранения образа файловой сисемы
	public void setSaveImageInfo(WidgetFSScannerSaveResultInfoConteiner _si){
		
		// Shares its container type with save-result info. It is read in ID_VIEW_SAVEIMAGE and
		// fills the WFSSI_* views.
		this.saveImageinfo = _si;
	}
	
	// Обновить информацию на View виджета
	public void update(){
		
		// Nothing is built or queried when no widget instance exists. This avoids a database read
		// on every call when no widget is placed.
		if(this.mAppWidgetIds == null) return;
		if(this.mAppWidgetIds.length <= 0) return;
		
		// Обновление View для неактивированного приложения
		if(this.FLAG_VIEW == WidgetFSScanner.ID_VIEW_NOACTIVATION){
			
			// No data source is needed here. The layout only carries the click target to
			// activation.
			this.remoteViewNoActivation = new RemoteViews(this.context.getPackageName(), R.layout.widget_noactivation);
			this.updateNoActivationInfo();
		}
		
		// Обновление View с информацией о сканировании
		else if(this.FLAG_VIEW == WidgetFSScanner.ID_VIEW_INFO){
			
			// The database helper is opened, queried and closed on each summary update, before the
			// view is built, so the counts shown are current at call time.
			WidgetsDBUtil db_util = new WidgetsDBUtil(this.context);
			WidgetFSScannerInfoConteiner wfsic = db_util.getFSScannerInfo();           
			db_util.close();

			this.remoteViewInfo = new RemoteViews(this.context.getPackageName(), R.layout.widget_fsscanner);
			this.updateInfoView(wfsic);
		}
		else if(this.FLAG_VIEW == WidgetFSScanner.ID_VIEW_SCAN){
			
			this.remoteViewSearchInfo = new RemoteViews(this.context.getPackageName(), R.layout.widget_fsscanner_searchchanges);
			this.updateSearchInfoView();                   
		}
		else if(this.FLAG_VIEW == WidgetFSScanner.ID_VIEW_SAVERESULT){
			
			this.remoteViewSaveResultInfo = new RemoteViews(this.context.getPackageName(), R.layout.widget_fsscanner_savechanges);
			this.updateSaveResultInfoView();                   
		}
		else if(this.FLAG_VIEW == WidgetFSScanner.ID_VIEW_CREATEIMAGE){
			
			this.remoteViewCreateImageInfo = new RemoteViews(this.context.getPackageName(), R.layout.widget_fsscanner_createnewimage);
			this.updateCreateImageInfoView();    
		}
		else if(this.FLAG_VIEW == WidgetFSScanner.ID_VIEW_SAVEIMAGE){
			
			this.remoteViewSaveImageInfo = new RemoteViews(this.context.getPackageName(), R.layout.widget_fsscanner_saveimage);
			this.updateSaveImageInfoView();    
		}
		else{
			
			// This is reached only when setFlag has stored a value outside 0 to 5. It behaves
			// exactly like ID_VIEW_INFO.
			WidgetsDBUtil db_util = new WidgetsDBUtil(this.context);
			WidgetFSScannerInfoConteiner wfsic = db_util.getFSScannerInfo();           
			db_util.close();

			this.remoteViewInfo = new RemoteViews(this.context.getPackageName(), R.layout.widget_fsscanner);
			this.updateInfoView(wfsic);
		}
	}
	
	// Обновление View для неактивированного приложения
	private void updateNoActivationInfo(){              

		// The click is bound to the root view, so the whole widget acts as one button.
		this.remoteViewNoActivation.setOnClickPendingIntent(R.id.WNA_root, this.piRunActivation);       

		// The same RemoteViews is pushed to every id in the snapshot, so all placed copies of the
		// widget look the same.
		this.appWidgetManager.updateAppWidget(this.mAppWidgetIds, this.remoteViewNoActivation);
	}
	
	// Обновление View с информацией о сканировании файловой системы
	private void updateInfoView(WidgetFSScannerInfoConteiner _wfsic){
		
		// A negative count is shown as "--" further down. Zero or more is shown as a number with a
		// count-dependent label.
		int COUNT_NEW_FILES = _wfsic.getNewFilesCount();
		int COUNT_NEW_FOLDERS = _wfsic.getNewFoldersCount();
		@SuppressWarnings("unused")
		long SIZE_NEW_FILES = _wfsic.getNewFilesSize();
		int COUNT_CHANGED_FILES = _wfsic.getChangedFilesCount();
		int COUNT_CHANGED_FOLDERS = _wfsic.getChangedFoldersCount();
		@SuppressWarnings("unused")
		long SIZE_CHANGED_FILES = _wfsic.getChangedFilesSize();
		int COUNT_DELETED_FILES = _wfsic.getDeletedFilesCount();
		int COUNT_DELETED_FOLDERS = _wfsic.getDeletedFoldersCount();
		@SuppressWarnings("unused")
		long SIZE_DELETED_FILES = _wfsic.getDeletedFilesSize();

		// The -1 sentinel stays in place when the key is missing, empty or not a number. Any value
		// of 0 or less later shows the placeholder date.
		long FSSEARCH_DATE = -1;
		String LASTSEARCH_DATE_FSSCANNER = SCPlib.Settings.readSettingsValue(WidgetFSScanner.SETTINGS_FILE, "LASTSEARCH_DATE_FSSCANNER");
		if(LASTSEARCH_DATE_FSSCANNER != null){
			if(LASTSEARCH_DATE_FSSCANNER.length() > 0){
				try{
					// Parse failures are swallowed, so a damaged setting shows "--.--.----  --:--"
					// instead of an error.
					FSSEARCH_DATE = Long.valueOf(LASTSEARCH_DATE_FSSCANNER);                                      
				}
				catch(Exception e){}                                
			}
		}

		long FSIMAGE_DATE = -1;
		String FSSCANNER_IMAGE_DATE = SCPlib.Settings.readSettingsValue(WidgetFSScanner.SETTINGS_FILE, "FSSCANNER_IMAGE_DATE");
		if(FSSCANNER_IMAGE_DATE != null){
			if(FSSCANNER_IMAGE_DATE.length() > 0){
				try{
					// The image date follows the same rule. A value of 0 or below, or one that
					// cannot be parsed, leaves -1.
					FSIMAGE_DATE = Long.valueOf(FSSCANNER_IMAGE_DATE);                                      
				}
				catch(Exception e){}                                
			}
		}
		
		// Обработчики нажатий
		this.remoteViewInfo.setOnClickPendingIntent(R.id.WFS_btn_startscan, this.piRunSearch);              
		// These three bindings are set on every summary update, because the RemoteViews object is
		// new each time.
		this.remoteViewInfo.setOnClickPendingIntent(R.id.WFS_btn_createnewimage, this.piRunCreateNewImage);
		this.remoteViewInfo.setOnClickPendingIntent(R.id.WFS_btn_runapp, this.piRunApp);

		// Если включен автоматический запуск сканирования, то считываем настройки периода и времени запуска,
		// и отображаем в View прогрессбар с текущим временем до запуска сканирования файловой системы 
		
		boolean AUTOSTART = false;
		// Autostart counts as enabled only when the setting parses to exactly 1. Any other number,
		// an empty value, or text leaves it off.
		String autostart = SCPlib.Settings.readSettingsValue(WidgetFSScanner.SETTINGS_FILE, "FSSCANNER_AUTOSTART");
		if(autostart != null){
			if(autostart.length() > 0){
				try{
					// A value that cannot be parsed prints a stack trace and leaves AUTOSTART
					// false.
					if(Integer.valueOf(autostart) == 1){
						AUTOSTART = true;
					}
				}
				catch(Exception e){
					
					e.printStackTrace();
				}
			}
		}

		if(AUTOSTART){

			// The default period is 86400000 ms, which is one day. A missing or unparseable period
			// keeps this value.
			long AUTOSTART_PERIOD = 86400000;
			String period = SCPlib.Settings.readSettingsValue(WidgetFSScanner.SETTINGS_FILE, "FSSCANNER_AUTOSTART_PERIOD");
			if(period != null){
				if(period.length() > 0){
					try{                                    
						AUTOSTART_PERIOD = Long.valueOf(period);
					}
					catch(Exception e){

						e.printStackTrace();
					}
				}
			}

			// The default target is now plus one day. It is used when the key is missing or empty.
			long TARGET_TIME = Calendar.getInstance(Locale.getDefault()).getTimeInMillis() + 86400000;
			String target_time = SCPlib.Settings.readSettingsValue(WidgetFSScanner.SETTINGS_FILE, "FSSCANNER_AUTOSTART_TARGET_TIME");
			if(target_time != null){
				if(target_time.length() > 0){
					try{                                    
						TARGET_TIME = Long.valueOf(target_time);
					}
					catch(Exception e){

						e.printStackTrace();
						
						// When the value cannot be parsed, the target is reset to now plus one day
						// rather than left at an older computed value.
						TARGET_TIME = Calendar.getInstance(Locale.getDefault()).getTimeInMillis() + 86400000;
					}
				}
			}

			// Both times are reduced to whole minutes by integer division before subtracting. For
			// example, 59 seconds left gives 0 minutes.
			long TARGET_TIME_MIN = TARGET_TIME / 60000L;
			long CURRENT_TIME_MIN = Calendar.getInstance(Locale.getDefault()).getTimeInMillis() / 60000L;
			// This is integer division on longs, widened to float afterwards. For the default
			// period, 86400000 / 60000 = 1440.
			float MAX = AUTOSTART_PERIOD / 60000L;
			// Minutes until the next run. For example, a target 90 minutes ahead with the default
			// period gives value 90 out of MAX 1440, a ring about 6% full.
			float value = TARGET_TIME_MIN - CURRENT_TIME_MIN;
			if(value < 0.0f){

				// A target already in the past draws a full ring rather than an empty or negative
				// one.
				value = MAX;
			}
			else if(value > MAX){

				// A target further away than one period is capped, so the ring never exceeds full.
				value = MAX;
			}				

			@SuppressWarnings("unused")
			String strPeriod = SCPlib.getPeriodString(this.context, AUTOSTART_PERIOD);

			// One segment with the same colour at both gradient ends.
			CycleProgressItem cpi = new CycleProgressItem();
			cpi.setValue(value);
			cpi.setGradient(0xFF7FEBEE, 0xFF7FEBEE);

			// Clearing first keeps the list at one item across repeated updates. Otherwise the
			// segments from earlier calls would pile up.
			this.autostart_values.clear();
			this.autostart_values.add(cpi);

			// Background and border are switched off so only the progress arc shows. create() runs
			// after every setter and before getBitmap().
			CycleProgress cp = new CycleProgress(96, 96);
			cp.setBackgroundGradient(0x0, 0x0);
			cp.setBorderGradient(0x0, 0x0);
			cp.setProgressBarDepth(15);
			cp.showBackground(false);
			cp.showBorder(false);
			cp.setMax(MAX);    
			cp.setValues(this.autostart_values);
			cp.create();

			// All countdown views are made visible, because the else branch hides them when
			// autostart is off.
			this.remoteViewInfo.setViewVisibility(R.id.WFS_autostart_progressbar, View.VISIBLE);
			this.remoteViewInfo.setImageViewBitmap(R.id.WFS_autostart_progressbar, cp.getBitmap());
			this.remoteViewInfo.setViewVisibility(R.id.WFS_autostart_icon, View.VISIBLE);
			this.remoteViewInfo.setViewVisibility(R.id.WFS_autostart_text, View.VISIBLE);
			this.remoteViewInfo.setViewVisibility(R.id.WFS_targettime_text, View.VISIBLE);
			this.remoteViewInfo.setViewVisibility(R.id.WFS_targettime_icon, View.VISIBLE);
			// The text gets the raw, unclamped minute difference. Unlike the ring, it can be
			// negative or larger than the period.
			this.remoteViewInfo.setTextViewText(R.id.WFS_autostart_text, SCPlib.getAutostartTimeString(TARGET_TIME_MIN - CURRENT_TIME_MIN));       
			// Formatted with the default locale and time zone, because no Locale or TimeZone is
			// passed.
			this.remoteViewInfo.setTextViewText(R.id.WFS_targettime_text, (new SimpleDateFormat("dd.MM.yyyy  HH:mm")).format(new Date(TARGET_TIME)));
		}
		else{

			// INVISIBLE rather than GONE, so the hidden views still take up their layout space.
			this.remoteViewInfo.setViewVisibility(R.id.WFS_autostart_progressbar, View.INVISIBLE);
			this.remoteViewInfo.setViewVisibility(R.id.WFS_autostart_icon, View.INVISIBLE);
			this.remoteViewInfo.setViewVisibility(R.id.WFS_autostart_text, View.INVISIBLE);
			this.remoteViewInfo.setViewVisibility(R.id.WFS_targettime_text, View.INVISIBLE);
			this.remoteViewInfo.setViewVisibility(R.id.WFS_targettime_icon, View.INVISIBLE);
		}
		
		// Обновление тексшовых данных в View
		if(COUNT_NEW_FILES < 0){
			// An unknown count shows "--" with the same label that zero uses.
			this.remoteViewInfo.setTextViewText(R.id.WFS_new_files_value, "--");
			this.remoteViewInfo.setTextViewText(R.id.WFS_new_files_text, this.context.getString(R.string.str024));
		}
		else{
			this.remoteViewInfo.setTextViewText(R.id.WFS_new_files_value, Integer.toString(COUNT_NEW_FILES));
			// The label is chosen by count: 1 gives str022, 2 to 4 gives str023, and 0 or 5 and up
			// gives str024. For example, 3 gives str023, while 21 and 22 both give str024, because
			// only the below-5 test is made.
			if(COUNT_NEW_FILES == 0){
				this.remoteViewInfo.setTextViewText(R.id.WFS_new_files_text, this.context.getString(R.string.str024));
			}
			else if(COUNT_NEW_FILES == 1){
				this.remoteViewInfo.setTextViewText(R.id.WFS_new_files_text, this.context.getString(R.string.str022));
			}
			else{
				if(COUNT_NEW_FILES < 5){
					this.remoteViewInfo.setTextViewText(R.id.WFS_new_files_text, this.context.getString(R.string.str023));
				}
				else{
					this.remoteViewInfo.setTextViewText(R.id.WFS_new_files_text, this.context.getString(R.string.str024));
				}
			}
		}
		
		// Folders follow the same count rules with their own labels: 1 gives str025, 2 to 4 gives
		// str026, and 0, 5 and up, or unknown gives str027.
		if(COUNT_NEW_FOLDERS < 0){
			this.remoteViewInfo.setTextViewText(R.id.WFS_new_folders_value, "--");
			this.remoteViewInfo.setTextViewText(R.id.WFS_new_folders_text, this.context.getString(R.string.str027));
		}
		else{
			this.remoteViewInfo.setTextViewText(R.id.WFS_new_folders_value, Integer.toString(COUNT_NEW_FOLDERS));
			if(COUNT_NEW_FOLDERS == 0){
				this.remoteViewInfo.setTextViewText(R.id.WFS_new_folders_text, this.context.getString(R.string.str027));
			}
			else if(COUNT_NEW_FOLDERS == 1){
				this.remoteViewInfo.setTextViewText(R.id.WFS_new_folders_text, this.context.getString(R.string.str025));
			}
			else{
				if(COUNT_NEW_FOLDERS < 5){
					this.remoteViewInfo.setTextViewText(R.id.WFS_new_folders_text, this.context.getString(R.string.str026));
				}
				else{
					this.remoteViewInfo.setTextViewText(R.id.WFS_new_folders_text, this.context.getString(R.string.str027));
				}
			}
		}
		
		// Changed files reuse the file labels str022 to str024 with the same thresholds.
		if(COUNT_CHANGED_FILES < 0){
			this.remoteViewInfo.setTextViewText(R.id.WFS_changed_files_value, "--");
			this.remoteViewInfo.setTextViewText(R.id.WFS_changed_files_text, this.context.getString(R.string.str024));
		}
		else{
			this.remoteViewInfo.setTextViewText(R.id.WFS_changed_files_value, Integer.toString(COUNT_CHANGED_FILES));
			if(COUNT_CHANGED_FILES == 0){
				this.remoteViewInfo.setTextViewText(R.id.WFS_changed_files_text, this.context.getString(R.string.str024));
			}
			else if(COUNT_CHANGED_FILES == 1){
				this.remoteViewInfo.setTextViewText(R.id.WFS_changed_files_text, this.context.getString(R.string.str022));
			}
			else{
				if(COUNT_CHANGED_FILES < 5){
					this.remoteViewInfo.setTextViewText(R.id.WFS_changed_files_text, this.context.getString(R.string.str023));
				}
				else{
					this.remoteViewInfo.setTextViewText(R.id.WFS_changed_files_text, this.context.getString(R.string.str024));
				}
			}
		}
		
		// Changed folders reuse the folder labels str025 to str027.
		if(COUNT_CHANGED_FOLDERS < 0){
			this.remoteViewInfo.setTextViewText(R.id.WFS_changed_folders_value, "--");
			this.remoteViewInfo.setTextViewText(R.id.WFS_changed_folders_text, this.context.getString(R.string.str027));
		}
		else{
			this.remoteViewInfo.setTextViewText(R.id.WFS_changed_folders_value, Integer.toString(COUNT_CHANGED_FOLDERS));
			if(COUNT_CHANGED_FOLDERS == 0){
				this.remoteViewInfo.setTextViewText(R.id.WFS_changed_folders_text, this.context.getString(R.string.str027));
			}
			else if(COUNT_CHANGED_FOLDERS == 1){
				this.remoteViewInfo.setTextViewText(R.id.WFS_changed_folders_text, this.context.getString(R.string.str025));
			}
			else{
				if(COUNT_CHANGED_FOLDERS < 5){
					this.remoteViewInfo.setTextViewText(R.id.WFS_changed_folders_text, this.context.getString(R.string.str026));
				}
				else{
					this.remoteViewInfo.setTextViewText(R.id.WFS_changed_folders_text, this.context.getString(R.string.str027));
				}
			}		
		}
		
		// Deleted files use the same file labels and thresholds.
		if(COUNT_DELETED_FILES < 0){
			this.remoteViewInfo.setTextViewText(R.id.WFS_deleted_files_value, "--");
			this.remoteViewInfo.setTextViewText(R.id.WFS_deleted_files_text, this.context.getString(R.string.str024));
		}
		else{
			this.remoteViewInfo.setTextViewText(R.id.WFS_deleted_files_value, Integer.toString(COUNT_DELETED_FILES));
			if(COUNT_DELETED_FILES == 0){
				this.remoteViewInfo.setTextViewText(R.id.WFS_deleted_files_text, this.context.getString(R.string.str024));
			}
			else if(COUNT_DELETED_FILES == 1){
				this.remoteViewInfo.setTextViewText(R.id.WFS_deleted_files_text, this.context.getString(R.string.str022));
			}
			else{
				if(COUNT_DELETED_FILES < 5){
					this.remoteViewInfo.setTextViewText(R.id.WFS_deleted_files_text, this.context.getString(R.string.str023));
				}
				else{
					this.remoteViewInfo.setTextViewText(R.id.WFS_deleted_files_text, this.context.getString(R.string.str024));
				}
			}
		}
		
		// Deleted folders use the same folder labels and thresholds.
		if(COUNT_DELETED_FOLDERS < 0){
			this.remoteViewInfo.setTextViewText(R.id.WFS_deleted_folders_value, "--");
			this.remoteViewInfo.setTextViewText(R.id.WFS_deleted_folders_text, this.context.getString(R.string.str027));
		}
		else{
			this.remoteViewInfo.setTextViewText(R.id.WFS_deleted_folders_value, Integer.toString(COUNT_DELETED_FOLDERS));
			if(COUNT_DELETED_FOLDERS == 0){
				this.remoteViewInfo.setTextViewText(R.id.WFS_deleted_folders_text, this.context.getString(R.string.str027));
			}
			else if(COUNT_DELETED_FOLDERS == 1){
				this.remoteViewInfo.setTextViewText(R.id.WFS_deleted_folders_text, this.context.getString(R.string.str025));
			}
			else{
				if(COUNT_DELETED_FOLDERS < 5){
					this.remoteViewInfo.setTextViewText(R.id.WFS_deleted_folders_text, this.context.getString(R.string.str026));
				}
				else{
					this.remoteViewInfo.setTextViewText(R.id.WFS_deleted_folders_text, this.context.getString(R.string.str027));
				}
			}		
		}
		
		// Zero and the -1 sentinel both mean there is no last-scan date, so the placeholder
		// pattern is shown instead.
		if(FSSEARCH_DATE <= 0){                        
			this.remoteViewInfo.setTextViewText(R.id.WFS_lastscan_text, "--.--.----  --:--");
		}
		else{
			SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy  HH:mm");
			this.remoteViewInfo.setTextViewText(R.id.WFS_lastscan_text, sdf.format(new Date(FSSEARCH_DATE)));
		}
		
		// The image date follows the same rule.
		if(FSIMAGE_DATE <= 0){
			this.remoteViewInfo.setTextViewText(R.id.WFS_image_text, "--.--.----  --:--");
		}
		else{
			SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy  HH:mm");
			this.remoteViewInfo.setTextViewText(R.id.WFS_image_text, sdf.format(new Date(FSIMAGE_DATE)));
		}

		// The view is sent only after every text, visibility and click is set, so one call
		// publishes the whole summary.
		this.appWidgetManager.updateAppWidget(this.mAppWidgetIds, this.remoteViewInfo);
	}
	
	// Обновление View для просмотра процесса сканирования файловой системы
	private void updateSearchInfoView(){
		
		// When no container was supplied, a fresh default one is used, so the fields below are
		// always non-null objects to read from.
		if(this.searchinfo == null){
			this.searchinfo = new WidgetFSScannerSearchInfoConteiner();
		}
		
		int MAX = this.searchinfo.getMax();
		int PROGRESS = this.searchinfo.getProgress();
		long TIME = this.searchinfo.getTime();
		String CURRENT_ACTION = this.searchinfo.getAction();
		String CURRENT_ITEM = this.searchinfo.getCurrentItem();

		// A determinate bar (false is the indeterminate flag), with PROGRESS measured against MAX
		// as given by the container.
		this.remoteViewSearchInfo.setProgressBar(R.id.WFSSC_progressbar, MAX, PROGRESS, false);
		// The percent text comes from the same MAX and PROGRESS as the bar, so the two stay in
		// step.
		this.remoteViewSearchInfo.setTextViewText(R.id.WFSSC_progressbar_text, SCPlib.getPercents(MAX, PROGRESS) + " %");
		this.remoteViewSearchInfo.setTextViewText(R.id.WFSSC_time_value, SCPlib.getTimeString(TIME));
		this.remoteViewSearchInfo.setTextViewText(R.id.WFSSC_currentaction, CURRENT_ACTION);
		this.remoteViewSearchInfo.setTextViewText(R.id.WFSSC_currenitem, CURRENT_ITEM);

		this.appWidgetManager.updateAppWidget(this.mAppWidgetIds, this.remoteViewSearchInfo);
	}
	
	// Обновление View сохранения результатов сканирования файловой системы
	private void updateSaveResultInfoView(){
		
		// Same default-container rule as the search view.
		if(this.saveresultinfo == null){
			this.saveresultinfo = new WidgetFSScannerSaveResultInfoConteiner();
		}
		
		int COUNT_TOTAL = this.saveresultinfo.getCountTotal();
		int COUNT_CURRENT = this.saveresultinfo.getCountCurrent();

		// COUNT cycles through 1 to 8. Starting from 0, the first call shows the plain icon and
		// COUNT becomes 1, then icons 1 to 8 follow. When COUNT reaches 9, the next call resets it
		// to 1, so the plain icon appears only before the first cycle.
		if(WidgetFSScanner.COUNT > 8){
			WidgetFSScanner.COUNT = 1;
		}
		switch(WidgetFSScanner.COUNT){
		case 1:
			this.remoteViewSaveResultInfo.setImageViewResource(R.id.WFSSC_icon, R.drawable.scansaveresult_info_icon1);                          
			break;
		case 2:
			this.remoteViewSaveResultInfo.setImageViewResource(R.id.WFSSC_icon, R.drawable.scansaveresult_info_icon2);                          
			break;
		case 3:
			this.remoteViewSaveResultInfo.setImageViewResource(R.id.WFSSC_icon, R.drawable.scansaveresult_info_icon3);                          
			break;
		case 4:
			this.remoteViewSaveResultInfo.setImageViewResource(R.id.WFSSC_icon, R.drawable.scansaveresult_info_icon4);                          
			break;
		case 5:
			this.remoteViewSaveResultInfo.setImageViewResource(R.id.WFSSC_icon, R.drawable.scansaveresult_info_icon5);                          
			break;
		case 6:
			this.remoteViewSaveResultInfo.setImageViewResource(R.id.WFSSC_icon, R.drawable.scansaveresult_info_icon6);                          
			break;
		case 7:
			this.remoteViewSaveResultInfo.setImageViewResource(R.id.WFSSC_icon, R.drawable.scansaveresult_info_icon7);                          
			break;
		case 8:
			this.remoteViewSaveResultInfo.setImageViewResource(R.id.WFSSC_icon, R.drawable.scansaveresult_info_icon8);                          
			break;
		default:
			this.remoteViewSaveResultInfo.setImageViewResource(R.id.WFSSC_icon, R.drawable.scansaveresult_info_icon);                          
			break;
		}
		
		// The increment comes after the icon is chosen. Because COUNT is static, the save-result
		// and save-image views advance the same counter.
		WidgetFSScanner.COUNT++;

		// Total is the bar maximum and current is the position. The same pair also feeds the
		// percent and the "current/total" texts below.
		this.remoteViewSaveResultInfo.setProgressBar(R.id.WFSSC_progressbar, COUNT_TOTAL, COUNT_CURRENT, false);		
		this.remoteViewSaveResultInfo.setTextViewText(R.id.WFSSC_progressbar_text, SCPlib.getPercents(COUNT_TOTAL, COUNT_CURRENT) + " %");
		this.remoteViewSaveResultInfo.setTextViewText(R.id.WFSSC_currentaction, this.context.getString(R.string.str067));  
						
		// Split across two views: the total is shown with a leading slash, and the current count
		// sits beside it.
		this.remoteViewSaveResultInfo.setTextViewText(R.id.WFSSC_count_total, "/" + Integer.toString(COUNT_TOTAL));
		this.remoteViewSaveResultInfo.setTextViewText(R.id.WFSSC_count_current, Integer.toString(COUNT_CURRENT));

		this.appWidgetManager.updateAppWidget(this.mAppWidgetIds, this.remoteViewSaveResultInfo);
	}
	
	// Обновление View для просмотра процесса создания образа файловой системы
	private void updateCreateImageInfoView(){
		
		// Same default-container rule as the search view.
		if(this.createImageInfo == null){
			this.createImageInfo = new WidgetFSScannerSearchInfoConteiner();
		}
		
		int MAX = this.createImageInfo.getMax();
		int PROGRESS = this.createImageInfo.getProgress();
		long TIME = this.createImageInfo.getTime();
		String CURRENT_ACTION = this.createImageInfo.getAction();
		String CURRENT_ITEM = this.createImageInfo.getCurrentItem();

		// Fills the same set of fields as the search view, but into WFSCNI_* ids on the
		// create-image layout.
		this.remoteViewCreateImageInfo.setProgressBar(R.id.WFSCNI_progressbar, MAX, PROGRESS, false);
		this.remoteViewCreateImageInfo.setTextViewText(R.id.WFSCNI_progressbar_text, SCPlib.getPercents(MAX, PROGRESS) + " %");
		this.remoteViewCreateImageInfo.setTextViewText(R.id.WFSCNI_time_value, SCPlib.getTimeString(TIME));
		this.remoteViewCreateImageInfo.setTextViewText(R.id.WFSCNI_currentaction, CURRENT_ACTION);
		this.remoteViewCreateImageInfo.setTextViewText(R.id.WFSCNI_currenitem, CURRENT_ITEM);

		this.appWidgetManager.updateAppWidget(this.mAppWidgetIds, this.remoteViewCreateImageInfo);    
	}
	
	// Обновление View сохранения образа файловой сисеммы
	private void updateSaveImageInfoView(){
		
		// Same default-container rule as the save-result view.
		if(this.saveImageinfo == null){
			this.saveImageinfo = new WidgetFSScannerSaveResultInfoConteiner();
		}
		
		int COUNT_TOTAL = this.saveImageinfo.getCountTotal();
		int COUNT_CURRENT = this.saveImageinfo.getCountCurrent();

		// Same 1 to 8 icon cycle as the save-result view, on the shared static counter.
		if(WidgetFSScanner.COUNT > 8){
			WidgetFSScanner.COUNT = 1;
		}
		switch(WidgetFSScanner.COUNT){
		case 1:
			this.remoteViewSaveImageInfo.setImageViewResource(R.id.WFSSI_icon, R.drawable.scansaveresult_info_icon1);                          
			break;
		case 2:
			this.remoteViewSaveImageInfo.setImageViewResource(R.id.WFSSI_icon, R.drawable.scansaveresult_info_icon2);                          
			break;
		case 3:
			this.remoteViewSaveImageInfo.setImageViewResource(R.id.WFSSI_icon, R.drawable.scansaveresult_info_icon3);                          
			break;
		case 4:
			this.remoteViewSaveImageInfo.setImageViewResource(R.id.WFSSI_icon, R.drawable.scansaveresult_info_icon4);                          
			break;
		case 5:
			this.remoteViewSaveImageInfo.setImageViewResource(R.id.WFSSI_icon, R.drawable.scansaveresult_info_icon5);                          
			break;
		case 6:
			this.remoteViewSaveImageInfo.setImageViewResource(R.id.WFSSI_icon, R.drawable.scansaveresult_info_icon6);                          
			break;
		case 7:
			this.remoteViewSaveImageInfo.setImageViewResource(R.id.WFSSI_icon, R.drawable.scansaveresult_info_icon7);                          
			break;
		case 8:
			this.remoteViewSaveImageInfo.setImageViewResource(R.id.WFSSI_icon, R.drawable.scansaveresult_info_icon8);                          
			break;
		default:
			this.remoteViewSaveImageInfo.setImageViewResource(R.id.WFSSI_icon, R.drawable.scansaveresult_info_icon);                          
			break;
		}
		
		// Increments the shared counter, so switching between the two save views keeps the
		// animation going instead of restarting it.
		WidgetFSScanner.COUNT++;

		this.remoteViewSaveImageInfo.setProgressBar(R.id.WFSSI_progressbar, COUNT_TOTAL, COUNT_CURRENT, false);		
		this.remoteViewSaveImageInfo.setTextViewText(R.id.WFSSI_progressbar_text, SCPlib.getPercents(COUNT_TOTAL, COUNT_CURRENT) + " %");
		// Uses the same str067 action text as the save-result view.
		this.remoteViewSaveImageInfo.setTextViewText(R.id.WFSSI_currentaction, this.context.getString(R.string.str067));  
						
		this.remoteViewSaveImageInfo.setTextViewText(R.id.WFSSI_count_total, "/" + Integer.toString(COUNT_TOTAL));
		this.remoteViewSaveImageInfo.setTextViewText(R.id.WFSSI_count_current, Integer.toString(COUNT_CURRENT));

		// Published to every snapshotted widget id, just like the other states.
		this.appWidgetManager.updateAppWidget(this.mAppWidgetIds, this.remoteViewSaveImageInfo);
	}
}
