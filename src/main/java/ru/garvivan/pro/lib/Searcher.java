package ru.garvivan.pro.lib;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import ru.dorrivex.system.ConsoleFileInfo;
import ru.dorrivex.system.ConsoleParser;
import ru.garvivan.pro.R;
import ru.garvivan.pro.lib.SCPlib.AppExceptions;
import ru.garvivan.pro.lib.SCPlib.Exceptions;
import ru.garvivan.pro.lib.SCPlib.FilesByExtensions;
import ru.garvivan.pro.lib.SCPlib.FilesByNames;
import ru.garvivan.pro.lib.SCPlib.FoldersByNames;
import ru.garvivan.pro.lib.SCPlib.Includes;
import ru.garvivan.pro.lib.SCPlib.Logger;
import ru.garvivan.pro.scwatcher.SCWDBUtilAppTrashFiles;
import ru.garvivan.pro.scwatcher.SCWDBUtilTOP;

public class Searcher {

  private static boolean DO_LOG;


  private Context context;

  /**
   * вспомогательные переменные
   */
  private boolean IS_ALIVE;

  /**
   * права супер-пользователя
   */
  private boolean GLOBAL_ROOT_MODE;

  /**
   * сессия для выполнения консольных команд
   */
  private ConsoleSession console_session;

  /**
   * общие переменные
   */

  /**
   * пути для поиска
   */
  private ArrayList<String> SEARCH_PATHS;

  private String CURRENT_ACTION;
  private String CURRENT_ITEM;
  private long TOTAL_SIZE;
  private int MAX_PROGRESS;
  private int PROGRESS;
  private int APPCACHE_MAX_PROGRESS;
  private int APPCACHE_PROGRESS;

  /**
   * результаты
   */

  /**
   * Поиск файлов по расширениям
   */
  private boolean SEARCH_FILES_BY_EXTENSIONS;
  private ArrayList<GarviVanItemInfo> files_by_extension;

  /**
   * Поиск файлов по именам
   */
  private boolean SEARCH_FILES_BY_NAMES;
  private ArrayList<GarviVanItemInfo> files_by_names;

  /**
   * Поиск папок по именам
   */
  private boolean SEARCH_FOLDERS_BY_NAMES;
  private ArrayList<FolderByName> folders_by_names;

  /**
   * Поиск пустых файлов
   */
  private boolean SEARCH_EMPTY_FILES;
  private ArrayList<GarviVanItemInfo> empty_files;

  /**
   * Поиск пустых папок
   */
  private boolean SEARCH_EMPTY_FOLDERS;
  private ArrayList<GarviVanItemInfo> empty_folders;

  /**
   * Поиск дубликатов
   */
  private boolean SEARCH_DUBLICATES;
  private ArrayList<Dublicate> dublicates;

  /**
   * Поиск LOST.DIR
   */
  private boolean SEARCH_LOSTDIR;
  private ArrayList<FolderByName> lostdir;

  /**
   * поиск включений
   */
  private boolean SEARCH_INCLUDES;
  private ArrayList<UserIncludeItem> includes;

  /**
   * поиск файлов из кэша приложений
   */
  private boolean SEARCH_APP_CACHE;
  private ArrayList<AppDataItem> app_cache;

  /**
   * Поиск APK файлов
   */
  private boolean SEARCH_APK_FILES;
  private ArrayList<GarviVanItemInfo> apks;

  /**
   * Поиск TOP-10 больших файлов
   */
  private boolean SEARCH_TOP10_LARGEST_FILES;
  private ArrayList<GarviVanItemInfo> top10_largest_files;

  /**
   * Поиск TOP-10 старых файлов
   */
  private boolean SEARCH_TOP10_OLDEST_FILES;
  private ArrayList<GarviVanItemInfo> top10_oldest_files;

  /**
   * Поиск подозрительных файлов
   */
  private boolean SEARCH_STRANGE_FILES;
  private ArrayList<GarviVanItemInfo> strange_files;

  /**
   * Поиск остатков приложений
   */
  private boolean SEARCH_APP_TRASH;
  private String PACKAGE_APP_TRASH;
  private ArrayList<AppDataItem> app_trash;

  /**
   * поиск всех данных для сканера ФС
   */
  private boolean FSSCANNER_SEARCH_ALL;
  private ArrayList<GarviVanItemInfo> fsscaner_all_files;
  private ArrayList<GarviVanItemInfo> fsscaner_all_folders;

  /**
   * запрещённые к поиску папки
   */
  private ForbiddenFolders forbidden_folders;

  /**
   * исключения при поиске
   */
  private boolean USE_EXCEPTIONS;
  private ArrayList<String> EXCEPTIONS_FOLDERS;
  private ArrayList<String> EXCEPTIONS_FOLDER_NAMES;
  private ArrayList<String> EXCEPTIONS_FILES;
  private ArrayList<String> EXCEPTIONS_FILE_NAMES;
  private ArrayList<String> EXCEPTIONS_EXTENSIONS;
  private ArrayList<String> EXCEPTIONS_APPLICATIONS;

  /**
   * что было найдено
   */
  private ArrayList<String> FOUND_FILES;
  private ArrayList<String> FOUND_FOLDERS;


  public Searcher(Context _context)
  {
    context = _context;

    IS_ALIVE = false;
    GLOBAL_ROOT_MODE = false;
    SEARCH_PATHS = new ArrayList<String>();
    TOTAL_SIZE = 0;
    MAX_PROGRESS = 0;
    PROGRESS = 0;
    APPCACHE_MAX_PROGRESS = 0;
    APPCACHE_PROGRESS = 0;
    SEARCH_FILES_BY_EXTENSIONS = false;
    files_by_extension = new ArrayList<GarviVanItemInfo>();
    SEARCH_FILES_BY_NAMES = false;
    files_by_names = new ArrayList<GarviVanItemInfo>();
    SEARCH_FOLDERS_BY_NAMES = false;
    folders_by_names = new ArrayList<FolderByName>();
    SEARCH_EMPTY_FILES = false;
    empty_files = new ArrayList<GarviVanItemInfo>();
    SEARCH_EMPTY_FOLDERS = false;
    empty_folders = new ArrayList<GarviVanItemInfo>();
    SEARCH_DUBLICATES = false;
    dublicates = new ArrayList<Dublicate>();
    SEARCH_LOSTDIR = false;
    lostdir = new ArrayList<FolderByName>();
    SEARCH_INCLUDES = false;
    includes = new ArrayList<UserIncludeItem>();
    SEARCH_APP_CACHE = false;
    app_cache = new ArrayList<AppDataItem>();
    SEARCH_APK_FILES = false;
    apks = new ArrayList<GarviVanItemInfo>();
    SEARCH_TOP10_LARGEST_FILES = false;
    top10_largest_files = new ArrayList<GarviVanItemInfo>();
    SEARCH_TOP10_OLDEST_FILES = false;
    top10_oldest_files = new ArrayList<GarviVanItemInfo>();
    SEARCH_STRANGE_FILES = false;
    strange_files = new ArrayList<GarviVanItemInfo>();
    SEARCH_APP_TRASH = false;
    PACKAGE_APP_TRASH = null;
    app_trash = new ArrayList<AppDataItem>();
    FSSCANNER_SEARCH_ALL = false;
    fsscaner_all_files = new ArrayList<GarviVanItemInfo>();
    fsscaner_all_folders = new ArrayList<GarviVanItemInfo>();
    forbidden_folders = new ForbiddenFolders();
    USE_EXCEPTIONS = true;
    EXCEPTIONS_FOLDERS = new ArrayList<String>();
    EXCEPTIONS_FOLDER_NAMES = new ArrayList<String>();
    EXCEPTIONS_FILES = new ArrayList<String>();
    EXCEPTIONS_FILE_NAMES = new ArrayList<String>();
    EXCEPTIONS_EXTENSIONS = new ArrayList<String>();
    EXCEPTIONS_APPLICATIONS = new ArrayList<String>();
    FOUND_FILES = new ArrayList<String>();
    FOUND_FOLDERS = new ArrayList<String>();

    DO_LOG = false;
  }

  public void setDoLog(boolean _value)
  {
    DO_LOG = _value;
  }

  public void setSearchPaths(ArrayList<String> _list)
  {
    if (_list != null) {
      for (int i = 0; i < _list.size(); i++) {
        SEARCH_PATHS.add(_list.get(i));
      }
    }
  }

  public void setSearchPaths(String[] _list)
  {
    if (_list != null) {
      for (int i = 0; i < _list.length; i++) {
        SEARCH_PATHS.add(_list[i]);
      }
    }
  }

  public void addSearchPath(String _value)
  {
    if (_value != null) {
      SEARCH_PATHS.add(_value);
    }
  }

  public void clearSearchPaths()
  {
    SEARCH_PATHS.clear();
  }

  public void setRootMode(boolean _value)
  {
    GLOBAL_ROOT_MODE = _value;
  }

  public void setSearchFilesByExtensions(boolean _value)
  {
    SEARCH_FILES_BY_EXTENSIONS = _value;
  }

  public void setSearchFilesByNames(boolean _value)
  {
    SEARCH_FILES_BY_NAMES = _value;
  }

  public void setSearchFoldersByNames(boolean _value)
  {
    SEARCH_FOLDERS_BY_NAMES = _value;
  }

  public void setSearchEmptyFiles(boolean _value)
  {
    SEARCH_EMPTY_FILES = _value;
  }

  public void setSearchEmptyFolders(boolean _value)
  {
    SEARCH_EMPTY_FOLDERS = _value;
  }

  public void setSearchDublicates(boolean _value)
  {
    SEARCH_DUBLICATES = _value;
  }

  public void setSearchLOSTDIR(boolean _value)
  {
    SEARCH_LOSTDIR = _value;
  }

  public void setSearchIncludes(boolean _value)
  {
    SEARCH_INCLUDES = _value;
  }

  public void setSearchAppCache(boolean _value)
  {
    SEARCH_APP_CACHE = _value;
  }

  public void setSearchAPKFiles(boolean _value)
  {
    SEARCH_APK_FILES = _value;
  }

  public void setSearchTOP10LargestFiles(boolean _value)
  {
    SEARCH_TOP10_LARGEST_FILES = _value;
  }

  public void setSearchTOP10OldestFiles(boolean _value)
  {
    SEARCH_TOP10_OLDEST_FILES = _value;
  }

  public void setSearchStrangeFiles(boolean _value)
  {
    SEARCH_STRANGE_FILES = _value;
  }

  public void setSearchAppTrash(boolean _value)
  {
    SEARCH_APP_TRASH = _value;
  }

  public void setSearchAppTrashPackage(String _value)
  {
    PACKAGE_APP_TRASH = _value;
  }

  public void setFSScannerSearchAll(boolean _value)
  {
    FSSCANNER_SEARCH_ALL = _value;
  }

  public void setUseExceptions(boolean _value)
  {
    USE_EXCEPTIONS = _value;
  }


  public boolean isThisExceptionFolder(String path)
  {
    boolean ANSWER = false;

    if (USE_EXCEPTIONS) {
      File item = new File(path.toLowerCase(Locale.getDefault()));

      //проверяем, содержится ли данная папка в исключениях
      if (EXCEPTIONS_FOLDERS.contains(item.getPath())) {
        ANSWER = true;
      }
      else {
        if (EXCEPTIONS_FOLDER_NAMES.contains(item.getName())) {
          ANSWER = true;
        }
        else {
          //проверяем, принадлежит ли данная папка какой-либо папке-исключению
          for (int i = 0; i < EXCEPTIONS_FOLDERS.size(); i++) {
            if (item.getPath().startsWith(EXCEPTIONS_FOLDERS.get(i) + File.separator)) {
              ANSWER = true;
            }
          }
        }
      }
    }

    return ANSWER;
  }

  public boolean isThisExceptionFile(String path)
  {
    boolean ANSWER = false;

    if (USE_EXCEPTIONS) {
      String item = path.toLowerCase(Locale.getDefault());
      String full_name = new File(path).getName();
      String f_name = full_name;

      if (f_name.contains(".")) {
        f_name = f_name.substring(0, f_name.lastIndexOf("."));
      }
      //проверяем, содержится ли данный файл в исключениях
      if (EXCEPTIONS_FILES.contains(item)) {
        ANSWER = true;
      }
      else {
        //проверяем, находится ли данный файл в папке-исключении
        if (EXCEPTIONS_FOLDERS.size() != 0) {
          for (int i = 0; i < EXCEPTIONS_FOLDERS.size(); i++) {
            if (item.startsWith(EXCEPTIONS_FOLDERS.get(i) + File.separator)) {
              ANSWER = true;
            }
          }
        }
        //проверяем, содержится ли данный файл в исключении
        if (EXCEPTIONS_FILE_NAMES.contains(f_name.toLowerCase(Locale.getDefault()))) {
          ANSWER = true;
        }
        else {
          //проверяем, присутствует ли данный файл в списке исключений-расширений
          int ind = full_name.lastIndexOf(".");
          if (ind != -1) {
            try {
              String ext = full_name.substring(ind + 1);
              if (EXCEPTIONS_EXTENSIONS.contains(ext.toLowerCase(Locale.getDefault()))) {
                ANSWER = true;
              }
            }
            catch (Exception e) {
              e.printStackTrace();
            }
          }
        }
      }
    }

    return ANSWER;
  }

  public boolean isThisExceptionApplication(String pkg)
  {
    boolean ANSWER = false;

    if (EXCEPTIONS_APPLICATIONS.size() != 0) {
      String item = pkg.toLowerCase(Locale.getDefault());

      if (EXCEPTIONS_APPLICATIONS.contains(item)) {
        ANSWER = true;
      }
      else {
        ANSWER= false;
      }
    }

    return ANSWER;
  }

  /**
   * экранирует одинарные кавычки для подстановки значения в консольную команду внутри одинарных кавычек
   */
  private static String escapeQuotes(String value)
  {
    return value.replace("'", "'\\''");
  }

  public void start()
  {
    if (DO_LOG) {
      Logger.log(this.getClass().getSimpleName(), "начало поска");
      File log_file = new File(Logger.getLogFilePath());
      File log_file_parent = new File(log_file.getParent());
      if (!log_file_parent.exists()) {
        log_file_parent.mkdirs();
      }
      if (log_file.exists()) {
        if (log_file.length() > 500 * 1024) {
          log_file.delete();
        }
      }
      else {
        try {
          log_file.createNewFile();
        }
        catch (IOException e) {
          e.printStackTrace();
        }
      }
    }

    if (!(SEARCH_PATHS.size() > 0 || SEARCH_APP_CACHE || SEARCH_APK_FILES ||
        SEARCH_TOP10_LARGEST_FILES || SEARCH_TOP10_OLDEST_FILES || SEARCH_STRANGE_FILES
        || SEARCH_APP_TRASH)) {
      if (DO_LOG) Logger.log(this.getClass().getSimpleName(), "поиск не запущен, т.к. не заданы папки поиска");
      return;
    }

    IS_ALIVE = true;

    if (SEARCH_FILES_BY_EXTENSIONS) {
      MAX_PROGRESS++;
    }
    if (SEARCH_FILES_BY_NAMES) {
      MAX_PROGRESS++;
    }
    if (SEARCH_FOLDERS_BY_NAMES) {
      MAX_PROGRESS++;
    }
    if (SEARCH_EMPTY_FILES) {
      MAX_PROGRESS++;
    }
    if (SEARCH_EMPTY_FOLDERS) {
      MAX_PROGRESS++;
    }
    if (SEARCH_DUBLICATES) {
      MAX_PROGRESS++;
    }
    if (SEARCH_LOSTDIR) {
      MAX_PROGRESS++;
    }
    if (SEARCH_INCLUDES) {
      MAX_PROGRESS++;
    }
    if (SEARCH_APP_CACHE) {
      MAX_PROGRESS++;
    }
    if (SEARCH_APK_FILES) {
      MAX_PROGRESS++;
    }
    if (SEARCH_TOP10_LARGEST_FILES) {
      MAX_PROGRESS++;
    }
    if (SEARCH_TOP10_OLDEST_FILES) {
      MAX_PROGRESS++;
    }
    if (SEARCH_STRANGE_FILES) {
      MAX_PROGRESS++;
    }
    if (SEARCH_APP_TRASH) {
      MAX_PROGRESS++;
    }
    if (FSSCANNER_SEARCH_ALL) {
      MAX_PROGRESS++;
    }

    if (GLOBAL_ROOT_MODE && console_session == null) {
      console_session = new ConsoleSession(context);
      GLOBAL_ROOT_MODE = console_session.startRootMode();
      if (GLOBAL_ROOT_MODE) {
        if (DO_LOG) Logger.log(this.getClass().getSimpleName(), "ROOT получен");
      }
      else {
        if (DO_LOG) Logger.log(this.getClass().getSimpleName(), "ROOT отсутствует");
      }
    }

    if (USE_EXCEPTIONS && IS_ALIVE) {
      if (DO_LOG) Logger.log(this.getClass().getSimpleName(), "загрузка исключений");
      EXCEPTIONS_FOLDERS = Exceptions.getExceptionsFolders(context);
      EXCEPTIONS_FOLDER_NAMES = Exceptions.getExceptionsFolNames(context);
      EXCEPTIONS_FILES = Exceptions.getExceptionsFiles(context);
      EXCEPTIONS_FILE_NAMES = Exceptions.getExceptionsFileNames(context);
      EXCEPTIONS_EXTENSIONS = Exceptions.getExceptionsExt(context);
    }

    EXCEPTIONS_APPLICATIONS = AppExceptions.getAppExceptions(context.getApplicationInfo().dataDir + File.separator + "list_of_app_exceptions");

    if (SEARCH_APP_CACHE && IS_ALIVE) {
      if (DO_LOG) Logger.log(this.getClass().getSimpleName(), "запуск поиска кэша приложений");
      CURRENT_ACTION = context.getString(R.string.str039);
      SearchAppCache sac = new SearchAppCache();
      sac.setRootMode(GLOBAL_ROOT_MODE);
      sac.start();

      PROGRESS++;
      if (DO_LOG) Logger.log(this.getClass().getSimpleName(), "поиск кэша приложений закончен");
    }

    if (SEARCH_FOLDERS_BY_NAMES && IS_ALIVE) {
      if (DO_LOG) Logger.log(this.getClass().getSimpleName(), "запуск поиска папок по именам");
      CURRENT_ACTION = context.getString(R.string.str040);
      SearchFoldersByNames sfbn = new SearchFoldersByNames();
      sfbn.setRootMode(GLOBAL_ROOT_MODE);
      sfbn.setSearchPaths(SEARCH_PATHS);
      ArrayList<String> names = FoldersByNames.getListOfNamesFolders(context);
      sfbn.setNames(names);
      sfbn.start();

      PROGRESS++;
      if (DO_LOG) Logger.log(this.getClass().getSimpleName(), "поиск папок по именам окончен");
    }

    if (SEARCH_FILES_BY_EXTENSIONS && IS_ALIVE) {
      if (DO_LOG) Logger.log(this.getClass().getSimpleName(), "начало поска файлов по расширениям");
      CURRENT_ACTION = context.getString(R.string.str041);
      SearchFilesByExtensions sfbe = new SearchFilesByExtensions();
      sfbe.setRootMode(GLOBAL_ROOT_MODE);
      sfbe.setSearchPaths(SEARCH_PATHS);
      ArrayList<String> extensions = FilesByExtensions.getListOfNamesExtensions(context);
      sfbe.setExtensions(extensions);
      sfbe.start();

      PROGRESS++;
      if (DO_LOG) Logger.log(this.getClass().getSimpleName(), "поиск файлов по расширениям закончен");
    }

    if (SEARCH_FILES_BY_NAMES && IS_ALIVE) {
      if (DO_LOG) Logger.log(this.getClass().getSimpleName(), "запуск поиска файлов по именам");
      CURRENT_ACTION = context.getString(R.string.str042);
      SearchFilesByNames sfbn = new SearchFilesByNames();
      sfbn.setRootMode(GLOBAL_ROOT_MODE);
      sfbn.setSearchPaths(SEARCH_PATHS);
      ArrayList<String> names = FilesByNames.getListOfFilesNames(context);
      sfbn.setNames(names);
      sfbn.start();

      PROGRESS++;
      if (DO_LOG) Logger.log(this.getClass().getSimpleName(), "поиск файлов по именам закончен");
    }

    if (SEARCH_EMPTY_FILES && IS_ALIVE) {
      if (DO_LOG) Logger.log(this.getClass().getSimpleName(), "запуск поиска пустых файлов");
      CURRENT_ACTION = context.getString(R.string.str043);
      SearchEmptyFiles sef = new SearchEmptyFiles();
      sef.setRootMode(GLOBAL_ROOT_MODE);
      sef.setSearchPaths(SEARCH_PATHS);
      sef.start();

      PROGRESS++;
      if (DO_LOG) Logger.log(this.getClass().getSimpleName(), "поиск пустых файлов закончен");
    }

    if (SEARCH_EMPTY_FOLDERS && IS_ALIVE) {
      if (DO_LOG) Logger.log(this.getClass().getSimpleName(), "запуск поиска пустых папок");
      CURRENT_ACTION = context.getString(R.string.str044);
      SearchEmptyFolders sef = new SearchEmptyFolders();
      sef.setRootMode(GLOBAL_ROOT_MODE);
      sef.setSearchPaths(SEARCH_PATHS);
      sef.start();

      PROGRESS++;
      if (DO_LOG) Logger.log(this.getClass().getSimpleName(), "поиск пустых папок закончен");
    }

    if (SEARCH_DUBLICATES && IS_ALIVE) {
      if (DO_LOG) Logger.log(this.getClass().getSimpleName(), "запуск поиска дубликатов");
      CURRENT_ACTION = context.getString(R.string.str045);
      SearchDublicates sd = new SearchDublicates();
      sd.setRootMode(GLOBAL_ROOT_MODE);
      sd.setSearchPaths(SEARCH_PATHS);
      sd.start();

      PROGRESS++;
      if (DO_LOG) Logger.log(this.getClass().getSimpleName(), "поиск дубликатов закончен");
    }

    if (SEARCH_LOSTDIR && IS_ALIVE) {
      if (DO_LOG) Logger.log(this.getClass().getSimpleName(), "запуск поиска папок LOST.DIR");
      CURRENT_ACTION = context.getString(R.string.str046);
      SearchLOSTDIR sl = new SearchLOSTDIR();
      sl.start();

      PROGRESS++;
      if (DO_LOG) Logger.log(this.getClass().getSimpleName(), "поиск папок LOST.DIR закончен");
    }

    if (SEARCH_INCLUDES && IS_ALIVE) {
      if (DO_LOG) Logger.log(this.getClass().getSimpleName(), "запуск поиска Включений");
      CURRENT_ACTION = context.getString(R.string.str047);
      SearchIncludes si = new SearchIncludes();
      si.setRootMode(GLOBAL_ROOT_MODE);
      ArrayList<String> user_includes = Includes.getIncludesOnlyOn(context);
      si.setIncludes(user_includes);
      si.start();

      PROGRESS++;
      if (DO_LOG) Logger.log(this.getClass().getSimpleName(), "поиск Включений закончен");
    }

    if (SEARCH_APK_FILES && IS_ALIVE) {
      if (DO_LOG) Logger.log(this.getClass().getSimpleName(), "запуск поиска APK файлов");
      CURRENT_ACTION = context.getString(R.string.str048);
      SearchApkFiles saf = new SearchApkFiles();
      saf.setSearchPaths(SEARCH_PATHS);
      saf.start();

      PROGRESS++;
      if (DO_LOG) Logger.log(this.getClass().getSimpleName(), "поиск APK файлов закончен");
    }

    if (IS_ALIVE) {
      if (SEARCH_TOP10_LARGEST_FILES || SEARCH_TOP10_OLDEST_FILES) {
        if (DO_LOG) {
          if (SEARCH_TOP10_LARGEST_FILES && SEARCH_TOP10_OLDEST_FILES) {
            Logger.log(this.getClass().getSimpleName(), "запуск поиска самых больших и старых файлов");
            CURRENT_ACTION = context.getString(R.string.str049);
          }
          else if (SEARCH_TOP10_LARGEST_FILES) {
            Logger.log(this.getClass().getSimpleName(), "запуск поиска самых больших файлов");
            CURRENT_ACTION = context.getString(R.string.str050);
          }
          else if (SEARCH_TOP10_OLDEST_FILES) {
            Logger.log(this.getClass().getSimpleName(), "запуск поиска самых старых файлов");
            CURRENT_ACTION = context.getString(R.string.str051);
          }
        }
        SearchTOPFiles stf = new SearchTOPFiles();
        stf.setSearchPaths(SEARCH_PATHS);
        stf.setSearchTop10BiggestFiles(SEARCH_TOP10_LARGEST_FILES);
        stf.setSearchTop10OldFiles(SEARCH_TOP10_OLDEST_FILES);
        stf.start();

        if (SEARCH_TOP10_LARGEST_FILES && SEARCH_TOP10_OLDEST_FILES) {
          PROGRESS += 2;
        }
        else {
          PROGRESS++;
        }
        if (DO_LOG) Logger.log(this.getClass().getSimpleName(), "поиск ТОП-10 файлов закончен");
      }
    }

    if (SEARCH_STRANGE_FILES && IS_ALIVE) {
      if (DO_LOG) Logger.log(this.getClass().getSimpleName(), "запуск поиска сомнительных файлов");
      CURRENT_ACTION = context.getString(R.string.str052);
      SearchStrangeFiles ssf = new SearchStrangeFiles();
      ssf.setSearchPaths(SEARCH_PATHS);
      ssf.start();

      PROGRESS++;
      if (DO_LOG) Logger.log(this.getClass().getSimpleName(), "поиск сомнительных файлов закончен");
    }

    if (SEARCH_APP_TRASH && IS_ALIVE) {
      if (DO_LOG) Logger.log(this.getClass().getSimpleName(), "запуск поиска хвостов приложения");
      CURRENT_ACTION = context.getString(R.string.str053);
      SearchAppTrash sat = new SearchAppTrash();
      sat.setPackage(this.PACKAGE_APP_TRASH);
      sat.start();

      PROGRESS++;
      if (DO_LOG) Logger.log(this.getClass().getSimpleName(), "поиск хвостов приложения закончен");
    }

    if (FSSCANNER_SEARCH_ALL && IS_ALIVE) {
      if (DO_LOG) Logger.log(this.getClass().getSimpleName(), "запуск поиска всех данных для сканера ФС");
      CURRENT_ACTION = context.getString(R.string.str346);
      SearchFSScannerData sfs = new SearchFSScannerData();
      sfs.setRootMode(GLOBAL_ROOT_MODE);
      sfs.setSearchPaths(SEARCH_PATHS);
      sfs.start();

      PROGRESS++;
      if (DO_LOG) Logger.log(this.getClass().getSimpleName(), "поиск всех данных для сканера ФС закончен");
    }

    IS_ALIVE = false;

    while (IS_ALIVE) {
      try {
        Thread.sleep(100);
      }
      catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
  }

  public void stop()
  {
    if (DO_LOG) Logger.log(this.getClass().getSimpleName(), "******************************************");

    if (DO_LOG) Logger.log(this.getClass().getSimpleName(), "остановка поиска");
    IS_ALIVE = false;

    if (DO_LOG) Logger.log(this.getClass().getSimpleName(), "*****************************************");
  }

  public boolean isAlive()
  {
    return IS_ALIVE;
  }

  public String getCurrentAction()
  {
    return CURRENT_ACTION;
  }

  public String getCurrentItem()
  {
    return CURRENT_ITEM;
  }

  public long getTotalSize()
  {
    return TOTAL_SIZE;
  }

  public int getMaxProgress()
  {
    return MAX_PROGRESS;
  }

  public int getMaxProgressAppCache()
  {
    return APPCACHE_MAX_PROGRESS;
  }

  public int getProgress()
  {
    return PROGRESS;
  }

  public int getProgressAppCache()
  {
    return APPCACHE_PROGRESS;
  }


  public ArrayList<GarviVanItemInfo> getFilesByExtensions()
  {
    return files_by_extension;
  }

  public ArrayList<GarviVanItemInfo> getFilesByNames()
  {
    return files_by_names;
  }

  public ArrayList<FolderByName> getFoldersByNames()
  {
    return folders_by_names;
  }

  public ArrayList<GarviVanItemInfo> getEmptyFiles()
  {
    return empty_files;
  }

  public ArrayList<GarviVanItemInfo> getEmptyFolders()
  {
    return empty_folders;
  }

  public ArrayList<Dublicate> getDublicates()
  {
    return dublicates;
  }

  public ArrayList<FolderByName> getLOSTDIR()
  {
    return lostdir;
  }

  public ArrayList<UserIncludeItem> getIncludes()
  {
    return includes;
  }

  public ArrayList<AppDataItem> getAppCache()
  {
    return app_cache;
  }

  public ArrayList<GarviVanItemInfo> getApkFiles()
  {
    return apks;
  }

  public ArrayList<GarviVanItemInfo> getTOP10LargestFiles()
  {
    return top10_largest_files;
  }

  public ArrayList<GarviVanItemInfo> getTOP10OldestFiles()
  {
    return top10_oldest_files;
  }

  public ArrayList<GarviVanItemInfo> getStrangeFiles()
  {
    return strange_files;
  }

  public ArrayList<AppDataItem> getAppTrash()
  {
    return app_trash;
  }

  public ArrayList<GarviVanItemInfo> getFSScannerAllFiles()
  {
    return fsscaner_all_files;
  }

  public ArrayList<GarviVanItemInfo> getFSScannerAllFolders()
  {
    return fsscaner_all_folders;
  }


  /**
   * Класс поиска файлов по расширениям
   */
  public class SearchFilesByExtensions {

    private boolean ROOT_MODE = false;
    private ArrayList<String> SEARCH_PATHS = new ArrayList<String>();
    private ArrayList<String> EXTENSIONS = new ArrayList<String>();

    public void setRootMode(boolean _value)
    {
      ROOT_MODE = _value;
    }

    public void setSearchPaths(ArrayList<String> _list)
    {
      SEARCH_PATHS = _list;
    }

    public void setExtensions(ArrayList<String> _list)
    {
      for (int i = 0; i < _list.size(); i++) {
        EXTENSIONS.add(_list.get(i).toLowerCase(Locale.getDefault()));
      }
    }

    public void start()
    {
      for (int i = 0; i < SEARCH_PATHS.size(); i++) {
        if (IS_ALIVE) {
          String path = SEARCH_PATHS.get(i);
          search(path);
        }
      }
    }

    private void search(String path)
    {
      if (path == null) {
        return;
      }

      if (forbidden_folders.isForbiddenFolder(path.toLowerCase(Locale.getDefault()))) {
        return;
      }

      if (isThisExceptionFolder(path)) {
        return;
      }

      File f = new File(path);
      if (f.exists()) {
        File[] files = f.listFiles();
        if (files == null)
        {
          //папка недоступна - ищем с root-правами
          if (ROOT_MODE) {
            CURRENT_ITEM = f.getPath() + " [root access]";
            String opt = "";

            if (EXTENSIONS.size() != 1) {
              for (int i = 0; i < EXTENSIONS.size(); i++) {
                if (i == EXTENSIONS.size() - 1) {
                  opt += "-name '*." + escapeQuotes(EXTENSIONS.get(i)) + "'";
                }
                else {
                  opt += "-name '*." + escapeQuotes(EXTENSIONS.get(i)) + "' -o ";
                }
              }

              opt = "\\( " + opt.trim() + " \\)";
            }
            else {
              opt = "-name '*." + escapeQuotes(EXTENSIONS.get(0)) + "'";
            }

            String cmd = "find '" + escapeQuotes(f.getPath()) + "' -type f " + opt + " -exec ls -l {} \\;\n";
            ConsoleSessionResult csr = console_session.exec(cmd);
            if (csr.isError() == false && csr.isResultDone() && csr.getMessage().length() > 0) {
              String[] items = csr.getMessage().trim().split("\n");
              if (items != null && items.length > 0) {
                for (int i = 0; i < items.length; i++) {
                  String file_info = items[i];
                  if (file_info.startsWith("-")) {
                    ConsoleFileInfo cfi = ConsoleParser.LS.parseItemString(f.getPath(), file_info);
                    if (cfi.getPath() != null) {
                      if (FOUND_FILES.contains(cfi.getPath().toLowerCase(Locale.getDefault())) == false) {
                        FOUND_FILES.add(cfi.getPath().toLowerCase(Locale.getDefault()));
                        GarviVanItemInfo sii = new GarviVanItemInfo(cfi.getPath(), cfi.getName(), 1);
                        sii.setSize(cfi.getSize());
                        TOTAL_SIZE += sii.getSize();
                        sii.setLastModifiedDate(cfi.getDateTime());
                        String ext = cfi.getFileExtension();
                        if (ext == null) {
                          ext = "???";
                        }
                        sii.setInfo(context.getString(R.string.str054) + "\"" + ext.toUpperCase(Locale.getDefault()) + "\"");
                        sii.setParent(cfi.getParent());
                        files_by_extension.add(sii);
                      }
                    }
                  }
                }
              }
            }
          }
        }
        else {

          for (int i = 0; i < files.length; i++) {
            //получаем очередной файл
            File item = files[i];

            CURRENT_ITEM = item.getPath();

            if (item.isFile()) {
              //если файл

              if (isThisExceptionFile(item.getPath())) {
                continue;
              }

              //пытаемся получить расширение файла
              String extension = getFileExtension(item.getName());

              //если удалось получить расширение
              if (extension != null) {

                //если совпадает с разрешённым, то добавляем данный файл в спискок найденных
                if (EXTENSIONS.contains(extension.toLowerCase(Locale.getDefault()))) {
                  if (FOUND_FILES.contains(item.getPath().toLowerCase(Locale.getDefault())) == false) {
                    FOUND_FILES.add(item.getPath().toLowerCase(Locale.getDefault()));

                    GarviVanItemInfo sii = new GarviVanItemInfo(item.getPath(), item.getName(), 1);
                    sii.setSize(item.length());
                    TOTAL_SIZE += sii.getSize();
                    sii.setLastModifiedDate(item.lastModified());
                    sii.setInfo(context.getString(R.string.str054) + "\"" + extension.toUpperCase(Locale.getDefault()) + "\"");
                    sii.setParent(item.getParent());
                    files_by_extension.add(sii);
                  }
                }
              }
            }
            else {
              //если это не линк, то выполняем рекурсивный вызов
              if (item.isDirectory() && !isLink(item)) {
                search(item.getPath());
              }
            }
          }
        }
      }
    }

    private String getFileExtension(String _name)
    {
      String answer = null;

      if (_name != null && _name.length() > 0) {
        if (_name.contains(".")) {
          int index = _name.lastIndexOf(".");
          answer = _name.substring(index + 1);
        }
      }

      return answer;
    }
  }

  /**
   * Класс поиска файлов по именам
   */
  public class SearchFilesByNames {
    private boolean ROOT_MODE = false;
    private ArrayList<String> SEARCH_PATHS = new ArrayList<String>();
    private ArrayList<String> NAMES = new ArrayList<String>();

    public void setRootMode(boolean _value)
    {
      ROOT_MODE = _value;
    }

    public void setSearchPaths(ArrayList<String> _list)
    {
      SEARCH_PATHS = _list;
    }

    public void setNames(ArrayList<String> _list)
    {
      for (int i = 0; i < _list.size(); i++) {
        NAMES.add(_list.get(i).toLowerCase(Locale.getDefault()));
      }
    }

    public void start()
    {
      for (int i = 0; i < SEARCH_PATHS.size(); i++) {
        if (IS_ALIVE) {
          String path = SEARCH_PATHS.get(i);
          search(path);
        }
      }
    }

    private void search(String path)
    {
      if (path == null) {
        return;
      }

      if (forbidden_folders.isForbiddenFolder(path.toLowerCase(Locale.getDefault()))) {
        return;
      }

      if (isThisExceptionFolder(path)) {
        return;
      }

      File f = new File(path);
      if (f.exists()) {
        File[] files = f.listFiles();
        if (files == null)
        {
          //папка недоступна - ищем с root-правами
          if (ROOT_MODE) {

            CURRENT_ITEM = f.getPath() + " [root access]";
            String opt = "";

            if (NAMES.size() != 1) {
              for (int i = 0; i < NAMES.size(); i++) {
                if (i == NAMES.size() - 1) {
                  opt += "-name '" + escapeQuotes(NAMES.get(i)) + ".*'";
                }
                else {
                  opt += "-name '" + escapeQuotes(NAMES.get(i)) + ".*' -o ";
                }
              }

              opt = "\\( " + opt.trim() + " \\)";
            }
            else {
              opt = "-name '" + escapeQuotes(NAMES.get(0)) + ".*'";
            }

            String cmd = "find '" + escapeQuotes(f.getPath()) + "' -type f " + opt + " -exec ls -l {} \\;\n";
            ConsoleSessionResult csr = console_session.exec(cmd);
            if (csr.isError() == false && csr.isResultDone() && csr.getMessage().length() > 0) {
              String[] items = csr.getMessage().trim().split("\n");
              if (items != null && items.length > 0) {
                for (int i = 0; i < items.length; i++) {
                  String file_info = items[i];
                  if (file_info.startsWith("-")) {
                    ConsoleFileInfo cfi = ConsoleParser.LS.parseItemString(f.getPath(), file_info);
                    if (FOUND_FILES.contains(cfi.getPath().toLowerCase(Locale.getDefault())) == false) {
                      FOUND_FILES.add(cfi.getPath().toLowerCase(Locale.getDefault()));
                      GarviVanItemInfo sii = new GarviVanItemInfo(cfi.getPath(), cfi.getName(), 1);
                      sii.setSize(cfi.getSize());
                      TOTAL_SIZE += sii.getSize();
                      sii.setLastModifiedDate(cfi.getDateTime());
                      sii.setInfo(context.getString(R.string.str055) + "\"" + cfi.getName().toUpperCase(Locale.getDefault()) + "\"");
                      sii.setParent(cfi.getParent());
                      files_by_names.add(sii);
                    }
                  }
                }
              }
            }
          }
        }
        else {
          for (int i = 0; i < files.length; i++) {
            //получаем очередной файл
            File item = files[i];

            CURRENT_ITEM = item.getPath();

            if (item.isFile()) {
              //если файл

              if (isThisExceptionFile(item.getPath())) {
                continue;
              }

              //пытаемся получить имя файла
              String name = getFileName(item.getName());

              //если удалось получить имя
              if (name != null) {
                //если совпадает с разрешённым, то добавлем данный файл в спискок найденных
                if (NAMES.contains(name.toLowerCase(Locale.getDefault()))) {
                  if (FOUND_FILES.contains(item.getPath().toLowerCase(Locale.getDefault())) == false) {
                    FOUND_FILES.add(item.getPath().toLowerCase(Locale.getDefault()));

                    GarviVanItemInfo sii = new GarviVanItemInfo(item.getPath(), item.getName(), 1);
                    sii.setSize(item.length());
                    TOTAL_SIZE += sii.getSize();
                    sii.setLastModifiedDate(item.lastModified());
                    sii.setInfo(context.getString(R.string.str055) + "\"" + name.toUpperCase(Locale.getDefault()) + "\"");
                    sii.setParent(item.getParent());
                    files_by_names.add(sii);
                  }
                }
              }
            }
            else {
              //если это не линк, то выполняем рекурсивный вызов
              if (item.isDirectory() && !isLink(item)) {
                search(item.getPath());
              }
            }
          }
        }
      }
    }

    private String getFileName(String _name)
    {
      String answer = null;

      if (_name != null && _name.length() > 0) {
        if (_name.contains(".")) {
          int index = _name.lastIndexOf(".");
          if (index == 0) {
            answer = "";
          }
          else {
            answer = _name.substring(0, index);
          }
        }
      }

      return answer;
    }
  }

  /**
   * Класс поиска папок по именам
   */
  public class SearchFoldersByNames {
    private boolean ROOT_MODE = false;
    private ArrayList<String> SEARCH_PATHS = new ArrayList<String>();
    private ArrayList<String> NAMES = new ArrayList<String>();

    public void setRootMode(boolean _value)
    {
      ROOT_MODE = _value;
    }

    public void setSearchPaths(ArrayList<String> _list)
    {

      SEARCH_PATHS = _list;
    }

    public void setNames(ArrayList<String> _list)
    {
      for (int i = 0; i < _list.size(); i++) {
        NAMES.add(_list.get(i).toLowerCase(Locale.getDefault()));
      }
    }

    public void start()
    {
      for (int i = 0; i < SEARCH_PATHS.size(); i++) {
        if (IS_ALIVE) {
          String path = SEARCH_PATHS.get(i);
          search(path);

          for (int j = 0; j < folders_by_names.size(); j++) {
            FolderByName fbn = folders_by_names.get(j);
            GarviVanItemInfo sii = fbn.getFolder();
            ArrayList<GarviVanItemInfo> folders = fbn.getIncludesFolders();
            ArrayList<GarviVanItemInfo> files = fbn.getIncludesFiles();

            CURRENT_ITEM = sii.getPath() + " [get all content]";
            getFolderContent(sii.getPath(), folders, files, sii.getPath());

            //обновляем данные для папки
            long size = 0;
            for (int k = 0; k < files.size(); k++) {
              size += files.get(k).getSize();
            }

            sii.setSize(size);
            fbn.setFolder(sii);
            fbn.setIncludesFolders(folders);
            fbn.setIncludesFiles(files);

            folders_by_names.set(j, fbn);
          }
        }
      }
    }

    private void search(String path)
    {
      if (path == null) {
        return;
      }

      if (forbidden_folders.isForbiddenFolder(path.toLowerCase(Locale.getDefault()))) {
        return;
      }

      if (isThisExceptionFolder(path)) {
        return;
      }

      File f = new File(path);
      if (f.exists()) {
        File[] files = f.listFiles();
        if (files == null)
        {
          //папка недоступна - ищем с root-правами
          if (ROOT_MODE) {
            CURRENT_ITEM = f.getPath() + " [root access]";
            String opt = "";

            if (NAMES.size() != 1) {
              for (int i = 0; i < NAMES.size(); i++) {
                if (i == NAMES.size() - 1) {
                  opt += "-name '" + escapeQuotes(NAMES.get(i)) + "'";
                }
                else {
                  opt += "-name '" + escapeQuotes(NAMES.get(i)) + "' -o ";
                }
              }

              opt = "\\( " + opt.trim() + " \\)";
            }
            else {
              opt = "-name '" + escapeQuotes(NAMES.get(0)) + "'";
            }

            String cmd = "find '" + escapeQuotes(f.getPath()) + "' -type d " + opt + "\n";
            ConsoleSessionResult csr = console_session.exec(cmd);
            if (csr.isError() == false && csr.isResultDone() && csr.getMessage().length() > 0) {
              String message = csr.getMessage();
              String[] items = message.trim().split("\n");
              if (items != null && items.length > 0) {
                for (int i = 0; i < items.length; i++) {
                  File item = new File(items[i]);
                  if (FOUND_FOLDERS.contains(item.getPath().toLowerCase(Locale.getDefault())) == false) {
                    FOUND_FOLDERS.add(item.getPath().toLowerCase(Locale.getDefault()));
                    GarviVanItemInfo sii = new GarviVanItemInfo(item.getPath(), item.getName(), 2);
                    sii.setInfo(context.getString(R.string.str056) + "\"" + item.getName().toUpperCase(Locale.getDefault()) + "\"");
                    sii.setParent(item.getParent());
                    FolderByName fbn = new FolderByName(sii);
                    folders_by_names.add(fbn);
                  }
                }
              }
            }
          }
        }
        else {
          for (int i = 0; i < files.length; i++) {
            //получаем очередной файл
            File item = files[i];

            CURRENT_ITEM = item.getPath();

            if (item.isDirectory() && !isLink(item)) {
              //если это папка

              if (isThisExceptionFolder(item.getPath())) {
                continue;
              }

              String name = item.getName();
              //если совпадает с разрешённым, то добавлем данную папку в спискок найденных
              if (name != null && NAMES.contains(name.toLowerCase(Locale.getDefault()))) {
                if (FOUND_FOLDERS.contains(item.getPath().toLowerCase(Locale.getDefault())) == false) {
                  FOUND_FOLDERS.add(item.getPath().toLowerCase(Locale.getDefault()));

                  GarviVanItemInfo sii = new GarviVanItemInfo(item.getPath(), item.getName(), 2);
                  sii.setInfo(context.getString(R.string.str056) + "\"" + name.toUpperCase(Locale.getDefault()) + "\"");
                  sii.setParent(item.getParent());
                  FolderByName fbn = new FolderByName(sii);
                  folders_by_names.add(fbn);
                }
              }
              else {
                //если нет, то выполняем рекурсивный вызов
                search(item.getPath());
              }
            }
          }
        }
      }
    }

    private void getFolderContent(String path, ArrayList<GarviVanItemInfo> list_folders, ArrayList<GarviVanItemInfo> list_files, String parent)
    {
      if (path == null) {
        return;
      }

      if (forbidden_folders.isForbiddenFolder(path.toLowerCase(Locale.getDefault()))) {
        return;
      }

      if (isThisExceptionFolder(path)) {
        return;
      }

      File f = new File(path);
      if (f.exists()) {
        File[] files = f.listFiles();
        if (files != null) {
          for (int i = 0; i < files.length; i++) {
            //получаем очередной файл
            File item = files[i];

            if (item.isFile()) {
              if (isThisExceptionFile(item.getPath())) {
                continue;
              }

              if (FOUND_FILES.contains(item.getPath().toLowerCase(Locale.getDefault())) == false) {
                FOUND_FILES.add(item.getPath().toLowerCase(Locale.getDefault()));

                GarviVanItemInfo sii = new GarviVanItemInfo(item.getPath(), item.getName(), 1);
                sii.setInfo(context.getString(R.string.str057) + "\"" + parent.toUpperCase(Locale.getDefault()) + "\"");
                sii.setSize(item.length());
                TOTAL_SIZE += sii.getSize();
                sii.setLastModifiedDate(item.lastModified());
                sii.setParent(parent);
                list_files.add(sii);
              }
            }
            else {
              //если это папка
              if (item.isDirectory() && !isLink(item)) {
                if (isThisExceptionFolder(item.getPath())) {
                  continue;
                }

                if (FOUND_FOLDERS.contains(item.getPath().toLowerCase(Locale.getDefault())) == false) {
                  FOUND_FOLDERS.add(item.getPath().toLowerCase(Locale.getDefault()));

                  GarviVanItemInfo sii = new GarviVanItemInfo(item.getPath(), item.getName(), 2);
                  sii.setInfo(context.getString(R.string.str057) + "\"" + parent.toUpperCase(Locale.getDefault()) + "\"");
                  sii.setLastModifiedDate(item.lastModified());
                  sii.setParent(parent);
                  list_folders.add(sii);
                  getFolderContent(item.getPath(), list_folders, list_files, parent);
                }
              }
            }
          }
        }
        else {
          //папка недоступна - читаем её содержимое с root-правами
          if (ROOT_MODE) {
            String cmd = "ls -a -l -R '" + escapeQuotes(f.getPath()) + "'\n";
            ConsoleSessionResult csr = console_session.exec(cmd);
            if (csr.isError() == false && csr.isResultDone() && csr.getMessage().length() > 0) {
              String message = csr.getMessage();
              ArrayList<ConsoleFileInfo> objects = parseConsoleOutput(message);
              for (int i = 0; i < objects.size(); i++) {
                ConsoleFileInfo cfi = objects.get(i);
                if (cfi.isFile()) {
                  if (isThisExceptionFile(cfi.getPath())) {
                    continue;
                  }
                  if (FOUND_FILES.contains(cfi.getPath().toLowerCase(Locale.getDefault())) == false) {
                    FOUND_FILES.add(cfi.getPath().toLowerCase(Locale.getDefault()));
                    GarviVanItemInfo sii = new GarviVanItemInfo(cfi.getPath(), cfi.getName(), 1);
                    sii.setInfo(context.getString(R.string.str057) + "\"" + cfi.getName().toUpperCase(Locale.getDefault()) + "\"");
                    sii.setSize(cfi.getSize());
                    TOTAL_SIZE += sii.getSize();
                    sii.setLastModifiedDate(cfi.getDateTime());
                    sii.setParent(parent);
                    list_files.add(sii);
                  }
                }
                else {
                  if (isThisExceptionFolder(cfi.getPath())) {
                    continue;
                  }
                  if (FOUND_FOLDERS.contains(cfi.getPath().toLowerCase(Locale.getDefault())) == false) {
                    FOUND_FOLDERS.add(cfi.getPath().toLowerCase(Locale.getDefault()));
                    GarviVanItemInfo sii = new GarviVanItemInfo(cfi.getPath(), cfi.getName(), 2);
                    sii.setInfo(context.getString(R.string.str057) + "\"" + cfi.getName().toUpperCase(Locale.getDefault()) + "\"");
                    sii.setLastModifiedDate(cfi.getDateTime());
                    sii.setParent(parent);
                    list_folders.add(sii);
                  }
                }
              }
            }
          }
        }
      }
    }

    private ArrayList<ConsoleFileInfo> parseConsoleOutput(String CONSOLE_OUTPUT)
    {
      ArrayList<ConsoleFileInfo> list = new ArrayList<ConsoleFileInfo>();

      String[] blocks = CONSOLE_OUTPUT.split("\n\n");
      if (blocks != null && blocks.length > 0) {
        for (int i = 0; i < blocks.length; i++) {
          String block = blocks[i];
          if (block != null && block.length() > 0) {
            String[] tai = block.trim().split(":\n");
            if (tai != null && tai.length > 1) {
              String parent = tai[0];
              String[] items = tai[1].split("\n");
              if (items != null && items.length > 0) {
                for (int j = 0; j < items.length; j++) {
                  ConsoleFileInfo cfi = parseString(parent, items[j]);
                  if (cfi.getPath() != null) {
                    list.add(cfi);
                  }
                }
              }
            }
          }
        }
      }


      return list;
    }

    private ConsoleFileInfo parseString(String parent, String str)
    {
      ConsoleFileInfo cfi = new ConsoleFileInfo();

      if (parent != null && parent.length() > 0 && str != null) {
        int length = str.length();
        try {
          if (length > 0) {
            //приводим строку к правильному виду - удаляем все множественные пробелы
            String line = str.trim().replaceAll(" +", " ");
            String TYPE = line.substring(0, 1);

            if (TYPE.equals("d")) {
              cfi.setType(ConsoleFileInfo.TYPE_FOLDER);
            }
            else if (TYPE.equals("l")) {
              cfi.setType(ConsoleFileInfo.TYPE_LINK);
            }
            else if (TYPE.equals("-")) {
              cfi.setType(ConsoleFileInfo.TYPE_FILE);
            }

            String[] items = line.split(" ");
            if (items != null && items.length >= 5) {
              //определяем имя пользователя-владельца
              String OWNER = items[1];
              cfi.setOwner(OWNER);
              //определяем имя группы-владельца
              String OWNER_GROUP = items[2];
              cfi.setOwnerGroup(OWNER_GROUP);

              //определяем на каком месте в строке находится время последнего изменения
              int INDEX_TIME = -1;
              int INDEX_LINK_ARROW = -1;
              for (int i = 0; i < items.length; i++) {
                String item = items[i];
                if (item.contains(":")) {
                  INDEX_TIME = i;
                }
                else if (item.contains("->")) {
                  INDEX_LINK_ARROW = i;
                }
              }

              if (INDEX_TIME > 0) {
                //получаем время последнего изменения
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                long DATETIME = sdf.parse(items[INDEX_TIME - 1] + " " + items[INDEX_TIME]).getTime();
                cfi.setDateTime(DATETIME);

                if (TYPE.equals("-")) {
                  int size_index = (INDEX_TIME - 2);
                  try {
                    //получаем размер файла, а если он не определён, то 0
                    long SIZE = Long.valueOf(items[size_index]);
                    cfi.setSize(SIZE);
                  }
                  catch (Exception e) {
                    e.printStackTrace();
                  }
                }

                if (INDEX_LINK_ARROW > 0) {
                  //если это линк
                  String name = "";
                  for (int i = INDEX_TIME + 1; i < INDEX_LINK_ARROW; i++) {
                    name += " " + items[i];
                  }
                  name = name.trim();

                  String linkname = "";
                  for (int i = INDEX_LINK_ARROW + 1; i < items.length; i++) {
                    linkname += " " + items[i];
                  }
                  linkname = linkname.trim();

                  cfi.setParent(parent);
                  cfi.setName(name);
                  cfi.setLinkPath(linkname);
                }
                else {
                  //если не линк
                  String name = "";
                  for (int i = INDEX_TIME + 1; i < items.length; i++) {
                    name += " " + items[i];
                  }
                  name = name.trim();
                  if (name.equals(".") || name.equals("..")) {
                    return new ConsoleFileInfo();
                  }

                  cfi.setParent(parent);
                  cfi.setName(name);
                }
              }
            }
          }
        }
        catch (Exception e) {
          e.printStackTrace();
        }
      }
      return cfi;
    }
  }

  /**
   * класс поиска дублириующихся файлов
   */
  public class SearchDublicates {
    private boolean ROOT_MODE = false;
    private ArrayList<String> SEARCH_PATHS = new ArrayList<String>();
    private Map<String, File> files_by_md5;

    public SearchDublicates()
    {
      files_by_md5 = new HashMap<String, File>();
    }

    public void setRootMode(boolean _value)
    {
      ROOT_MODE = _value;
    }

    public void setSearchPaths(ArrayList<String> _list)
    {
      SEARCH_PATHS = _list;
    }

    public void start()
    {
      for (int i = 0; i < SEARCH_PATHS.size(); i++) {
        if (IS_ALIVE) {
          String path = SEARCH_PATHS.get(i);
          search(path);
        }
      }
    }

    private void search(String path)
    {
      if (path == null) {
        return;
      }

      if (forbidden_folders.isForbiddenFolder(path.toLowerCase(Locale.getDefault()))) {
        return;
      }

      if (isThisExceptionFolder(path)) {
        return;
      }

      File f = new File(path);
      if (f.exists()) {
        CURRENT_ITEM = f.getPath();

        File[] files = f.listFiles();
        if (files != null) {
          for (int i = 0; i < files.length; i++) {
            File item = files[i];

            CURRENT_ITEM = item.getPath();

            if (item.isFile()) {
              if (isThisExceptionFile(item.getPath())) {
                continue;
              }

              try {
                String md5 = MD5Checksum.getMD5Checksum(item.getPath()).toLowerCase(Locale.getDefault());
                if (this.files_by_md5.containsKey(md5)) {
                  File original = this.files_by_md5.get(md5);
                  File dublicate = item;

                  if (dublicate.lastModified() < original.lastModified()) {
                    original = item;
                    dublicate = this.files_by_md5.get(md5);
                  }

                    //данные для дубликата
                    GarviVanItemInfo sii_dublicate = new GarviVanItemInfo(dublicate.getPath(), dublicate.getName(), 1);
                    sii_dublicate.setParent(dublicate.getParent());
                    sii_dublicate.setSize(dublicate.length());
                    TOTAL_SIZE += sii_dublicate.getSize();
                    sii_dublicate.setLastModifiedDate(dublicate.lastModified());

                    //данные для оригинала
                    GarviVanItemInfo sii_original = new GarviVanItemInfo(original.getPath(), original.getName(), 1);
                    sii_original.setParent(original.getParent());
                    sii_original.setSize(original.length());
                    sii_original.setLastModifiedDate(original.lastModified());

                    Dublicate d = new Dublicate();
                    d.setOriginal(sii_original);
                    d.setDublicate(sii_dublicate);

                    dublicates.add(d);

                    this.files_by_md5.remove(md5);
                }
                else {
                  this.files_by_md5.put(md5, item);
                }
              }
              catch (Exception e) {
                e.printStackTrace();
              }
            }
            else {
              //если это папка
              if (item.isDirectory() && !isLink(item)) {
                search(item.getPath());
              }
            }
          }
        }
      }
    }
  }

  /**
   * класс поиска пустых файлов
   */
  public class SearchEmptyFiles {
    private boolean ROOT_MODE = false;
    private ArrayList<String> SEARCH_PATHS = new ArrayList<String>();

    public void setRootMode(boolean _value)
    {
      ROOT_MODE = _value;
    }

    public void setSearchPaths(ArrayList<String> _list)
    {
      SEARCH_PATHS = _list;
    }

    public void start()
    {
      for (int i = 0; i < SEARCH_PATHS.size(); i++) {
        if (IS_ALIVE) {
          String path = SEARCH_PATHS.get(i);
          search(path);
        }
      }
    }

    private void search(String path)
    {
      if (path == null) {
        return;
      }

      if (forbidden_folders.isForbiddenFolder(path.toLowerCase(Locale.getDefault()))) {
        return;
      }

      if (isThisExceptionFolder(path)) {
        return;
      }

      File f = new File(path);
      if (f.exists()) {
        //получаем список файлов
        File[] files = f.listFiles();
        if (files != null) {
          for (int i = 0; i < files.length; i++) {
            File item = files[i];

            CURRENT_ITEM = item.getPath();

            if (item.isFile()) {
              if (isThisExceptionFile(item.getPath())) {
                continue;
              }

              if (item.length() == 0) {
                if (FOUND_FILES.contains(item.getPath().toLowerCase(Locale.getDefault())) == false) {
                  FOUND_FILES.add(item.getPath().toLowerCase(Locale.getDefault()));

                  GarviVanItemInfo sii = new GarviVanItemInfo(item.getPath(), item.getName(), 1);
                  sii.setLastModifiedDate(item.lastModified());
                  sii.setInfo(context.getString(R.string.str058));
                  sii.setParent(item.getParent());
                  empty_files.add(sii);
                }
              }
            }
            else {
              //если это папка и не линк, то выполняем рекурсивный вызов
              if (item.isDirectory() && !isLink(item)) {
                search(item.getPath());
              }
            }
          }
        }
      }
    }
  }

  /**
   * класс поиска пустых папок
   */
  public class SearchEmptyFolders {
    private boolean ROOT_MODE = false;
    private ArrayList<String> SEARCH_PATHS = new ArrayList<String>();

    public void setRootMode(boolean _value)
    {
      ROOT_MODE = _value;
    }

    public void setSearchPaths(ArrayList<String> _list)
    {
      SEARCH_PATHS = _list;
    }

    public void start()
    {
      for (int i = 0; i < SEARCH_PATHS.size(); i++) {
        if (IS_ALIVE) {
          String path = SEARCH_PATHS.get(i);
          search(path);
        }
      }
    }

    private void search(String path)
    {
      if (path == null) {
        return;
      }

      if (forbidden_folders.isForbiddenFolder(path.toLowerCase(Locale.getDefault()))) {
        return;
      }

      if (isThisExceptionFolder(path)) {
        return;
      }

      File f = new File(path);
      if (f.exists()) {
        CURRENT_ITEM = f.getPath();

        File[] files = f.listFiles();
        if (files != null) {
          //если нет файлов
          if (files.length == 0) {
            if (isThisExceptionFolder(f.getPath())) {
              return;
            }

            if (FOUND_FOLDERS.contains(f.getPath().toLowerCase(Locale.getDefault())) == false) {
              FOUND_FOLDERS.add(f.getPath().toLowerCase(Locale.getDefault()));

              GarviVanItemInfo sii = new GarviVanItemInfo(f.getPath(), f.getName(), 2);
              sii.setLastModifiedDate(f.lastModified());
              sii.setInfo(context.getString(R.string.str059));
              sii.setParent(f.getParent());
              empty_folders.add(sii);
            }
          }
          else {
            for (int i = 0; i < files.length; i++) {
              //получаем очередной файл
              File item = files[i];

              if (item.isDirectory() && !isLink(item)) {
                search(item.getPath());
              }
            }
          }
        }
      }
    }
  }

  /**
   * класс поиска LOST.DIR
   */
  public class SearchLOSTDIR {
    private ArrayList<String> NAMES;

    public SearchLOSTDIR()
    {
      NAMES = new ArrayList<String>();
      NAMES.add("lost.dir");
    }

    public void setNames(ArrayList<String> _list)
    {
      for (int i = 0; i < _list.size(); i++) {
        NAMES.add(_list.get(i).toLowerCase(Locale.getDefault()));
      }
    }

    public void start()
    {
      File f = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + "LOST.DIR");
      if (f.exists() && f.isDirectory()) {
        if (IS_ALIVE) {
          GarviVanItemInfo sii = new GarviVanItemInfo(f.getPath(), f.getName(), 2);
          sii.setInfo(context.getString(R.string.str060));
          sii.setLastModifiedDate(f.lastModified());
          sii.setParent(f.getParent());
          FolderByName fbn = new FolderByName(sii);
          lostdir.add(fbn);
        }
      }

      for (int j = 0; j < lostdir.size(); j++) {
        if (IS_ALIVE) {
          FolderByName fbn = lostdir.get(j);

          GarviVanItemInfo sii = fbn.getFolder();
          ArrayList<GarviVanItemInfo> folders = fbn.getIncludesFolders();
          ArrayList<GarviVanItemInfo> files = fbn.getIncludesFiles();

          CURRENT_ITEM = sii.getPath() + " [get all content]";
          getFolderContent(sii.getPath(), folders, files, sii.getPath());

          //обновляем данные для папки
          long size = 0;
          for (int k = 0; k < files.size(); k++) {
            size += files.get(k).getSize();
          }

          sii.setSize(size);
          fbn.setFolder(sii);
          fbn.setIncludesFolders(folders);
          fbn.setIncludesFiles(files);

          lostdir.set(j, fbn);
        }
      }
    }

    private void getFolderContent(String path, ArrayList<GarviVanItemInfo> list_folders, ArrayList<GarviVanItemInfo> list_files, String parent)
    {
      if (path == null) {
        return;
      }

      if (forbidden_folders.isForbiddenFolder(path.toLowerCase(Locale.getDefault()))) {
        return;
      }

      if (isThisExceptionFolder(path)) {
        return;
      }

      File f = new File(path);
      if (f.exists()) {
        File[] files = f.listFiles();
        if (files != null) {
          for (int i = 0; i < files.length; i++) {
            //получаем очередной файл
            File item = files[i];

            if (item.isFile()) {
              if (isThisExceptionFile(item.getPath())) {
                continue;
              }
              if (FOUND_FILES.contains(item.getPath().toLowerCase(Locale.getDefault())) == false) {
                FOUND_FILES.add(item.getPath().toLowerCase(Locale.getDefault()));

                GarviVanItemInfo sii = new GarviVanItemInfo(item.getPath(), item.getName(), 1);
                sii.setInfo(context.getString(R.string.str046));
                sii.setSize(item.length());
                TOTAL_SIZE += sii.getSize();
                sii.setLastModifiedDate(item.lastModified());
                sii.setParent(parent);
                list_files.add(sii);
              }
            }
            else {
              //если это папка
              if (item.isDirectory() && !isLink(item)) {
                if (isThisExceptionFolder(item.getPath())) {
                  continue;
                }
                if (FOUND_FOLDERS.contains(item.getPath().toLowerCase(Locale.getDefault())) == false) {
                  FOUND_FOLDERS.add(item.getPath().toLowerCase(Locale.getDefault()));

                  GarviVanItemInfo sii = new GarviVanItemInfo(item.getPath(), item.getName(), 2);
                  sii.setInfo(context.getString(R.string.str046));
                  sii.setLastModifiedDate(item.lastModified());
                  sii.setParent(parent);
                  list_folders.add(sii);
                  getFolderContent(item.getPath(), list_folders, list_files, parent);
                }
              }
            }
          }
        }
      }
    }
  }

  public class SearchIncludes {
    boolean ROOT_MODE = false;
    ArrayList<String> USER_INCLUDES = new ArrayList<String>();
    ArrayList<GarviVanItemInfo> folders = new ArrayList<GarviVanItemInfo>();
    ArrayList<GarviVanItemInfo> files = new ArrayList<GarviVanItemInfo>();

    public void setRootMode(boolean _value)
    {
      ROOT_MODE = _value;
    }

    public void setIncludes(ArrayList<String> _list)
    {
      for (int i = 0; i < _list.size(); i++) {
        USER_INCLUDES.add(_list.get(i).toLowerCase(Locale.getDefault()));
      }
    }

    public void start()
    {
      if (USER_INCLUDES.size() > 0) {
        for (int i = 0; i < USER_INCLUDES.size(); i++) {
          if (IS_ALIVE) {
            File u_i = new File(USER_INCLUDES.get(i));
            CURRENT_ITEM = u_i.getPath();
            if (u_i.exists()) {
              if (u_i.isFile()) {
                if (isThisExceptionFile(u_i.getPath())) {
                  continue;
                }

                if (FOUND_FILES.contains(u_i.getPath().toLowerCase(Locale.getDefault())) == false) {
                  FOUND_FILES.add(u_i.getPath().toLowerCase(Locale.getDefault()));

                  //если это файл
                  GarviVanItemInfo sii = new GarviVanItemInfo(u_i.getPath(), u_i.getName(), 1);
                  sii.setParent(u_i.getParent());
                  sii.setInfo(context.getString(R.string.str061));
                  sii.setSize(u_i.length());
                  TOTAL_SIZE += sii.getSize();
                  sii.setLastModifiedDate(u_i.lastModified());
                  UserIncludeItem uii = new UserIncludeItem();
                  uii.setItem(sii);
                  includes.add(uii);
                }
              }
              else {
                //если это не линк
                if (!isLink(u_i)) {
                  if (forbidden_folders.isForbiddenFolder(u_i.getPath().toLowerCase(Locale.getDefault())) == false) {
                    if (isThisExceptionFolder(u_i.getPath())) {
                      continue;
                    }

                    //если это папка
                    CURRENT_ITEM = u_i.getPath() + " [get all content]";
                    if (FOUND_FOLDERS.contains(u_i.getPath().toLowerCase(Locale.getDefault())) == false) {
                      FOUND_FOLDERS.add(u_i.getPath().toLowerCase(Locale.getDefault()));

                      GarviVanItemInfo sii = new GarviVanItemInfo(u_i.getPath(), u_i.getName(), 2);
                      sii.setParent(u_i.getParent());
                      sii.setInfo(context.getString(R.string.str061));
                      sii.setLastModifiedDate(u_i.lastModified());

                      files.clear();
                      folders.clear();

                      getFolderContent(ROOT_MODE, u_i.getPath(), u_i.getPath());

                      //обновляем данные для папки
                      long size = 0;
                      for (int j = 0; j < files.size(); j++) {
                        size += files.get(j).getSize();
                      }
                      sii.setSize(size);

                      UserIncludeItem uii = new UserIncludeItem();
                      uii.setItem(sii);

                      ArrayList<GarviVanItemInfo> nfiles = new ArrayList<GarviVanItemInfo>();
                      nfiles.addAll(files);

                      ArrayList<GarviVanItemInfo> nfolders = new ArrayList<GarviVanItemInfo>();
                      nfolders.addAll(folders);

                      uii.setIncludeFiles(nfiles);
                      uii.setIncludeFolders(nfolders);
                      includes.add(uii);
                    }
                  }
                }
              }
            }
          }
        }
      }
    }

    private void getFolderContent(boolean root, String path, String parent)
    {
      if (path == null) {
        return;
      }

      if (forbidden_folders.isForbiddenFolder(path.toLowerCase(Locale.getDefault()))) {
        return;
      }

      if (isThisExceptionFolder(path)) {
        return;
      }

      File f = new File(path);
      File[] files = f.listFiles();
      if (files != null && files.length != 0) {
        for (int i = 0; i < files.length; i++) {
          //получаем очередной файл
          File item = files[i];

          if (item.isFile()) {
            if (isThisExceptionFile(item.getPath())) {
              continue;
            }

            if (FOUND_FILES.contains(item.getPath().toLowerCase(Locale.getDefault())) == false) {
              FOUND_FILES.add(item.getPath().toLowerCase(Locale.getDefault()));

              GarviVanItemInfo sii = new GarviVanItemInfo(item.getPath(), item.getName(), 1);
              sii.setInfo(context.getString(R.string.str061));
              sii.setSize(item.length());
              TOTAL_SIZE += sii.getSize();
              sii.setLastModifiedDate(item.lastModified());
              sii.setParent(parent);
              this.files.add(sii);
            }
          }
          else {
            //если это не линк
            if (isLink(item) == false) {
              if (isThisExceptionFolder(item.getPath())) {
                continue;
              }

              if (FOUND_FOLDERS.contains(item.getPath().toLowerCase(Locale.getDefault())) == false) {
                FOUND_FOLDERS.add(item.getPath().toLowerCase(Locale.getDefault()));

                GarviVanItemInfo sii = new GarviVanItemInfo(item.getPath(), item.getName(), 2);
                sii.setInfo(context.getString(R.string.str061));
                sii.setLastModifiedDate(item.lastModified());
                sii.setParent(parent);
                folders.add(sii);
                getFolderContent(root, item.getPath(), parent);
              }
            }
          }
        }
      }
      else {
        //если папка пуста или недоступна, читаем её содержимое с root-правами
        if (root) {
          String cmd = "ls -a -l -R '" + escapeQuotes(f.getPath()) + "'\n";
          ConsoleSessionResult csr = console_session.exec(cmd);
          if (csr.isError() == false && csr.getMessage().length() > 0) {
            String message = csr.getMessage();
            ArrayList<ConsoleFileInfo> objects = parseConsoleOutput(message);
            for (int i = 0; i < objects.size(); i++) {
              ConsoleFileInfo cfi = objects.get(i);
              if (cfi.isFile()) {
                if (isThisExceptionFile(cfi.getPath())) {
                  continue;
                }
                if (FOUND_FILES.contains(cfi.getPath().toLowerCase(Locale.getDefault())) == false) {
                  FOUND_FILES.add(cfi.getPath().toLowerCase(Locale.getDefault()));
                  GarviVanItemInfo sii = new GarviVanItemInfo(cfi.getPath(), cfi.getName(), 1);
                  sii.setInfo(context.getString(R.string.str061));
                  sii.setSize(cfi.getSize());
                  TOTAL_SIZE += sii.getSize();
                  sii.setLastModifiedDate(cfi.getDateTime());
                  sii.setParent(parent);
                  this.files.add(sii);
                }
              }
              else {
                if (isThisExceptionFolder(cfi.getPath())) {
                  continue;
                }
                if (FOUND_FOLDERS.contains(cfi.getPath().toLowerCase(Locale.getDefault())) == false) {
                  FOUND_FOLDERS.add(cfi.getPath().toLowerCase(Locale.getDefault()));
                  GarviVanItemInfo sii = new GarviVanItemInfo(cfi.getPath(), cfi.getName(), 2);
                  sii.setInfo(context.getString(R.string.str061));
                  sii.setLastModifiedDate(cfi.getDateTime());
                  sii.setParent(parent);
                  this.folders.add(sii);
                }
              }
            }
          }
        }
      }
    }

    private ArrayList<ConsoleFileInfo> parseConsoleOutput(String CONSOLE_OUTPUT)
    {
      ArrayList<ConsoleFileInfo> list = new ArrayList<ConsoleFileInfo>();

      String[] blocks = CONSOLE_OUTPUT.split("\n\n");
      if (blocks != null && blocks.length > 0) {
        for (int i = 0; i < blocks.length; i++) {
          String block = blocks[i];
          if (block != null && block.length() > 0) {
            String[] tai = block.trim().split(":\n");
            if (tai != null && tai.length > 1) {
              String parent = tai[0];
              String[] items = tai[1].split("\n");
              if (items != null && items.length > 0) {
                for (int j = 0; j < items.length; j++) {
                  ConsoleFileInfo cfi = parseString(parent, items[j]);
                  if (cfi.getPath() != null) {
                    list.add(cfi);
                  }
                }
              }
            }
          }
        }
      }


      return list;
    }

    private ConsoleFileInfo parseString(String parent, String str)
    {
      ConsoleFileInfo cfi = new ConsoleFileInfo();

      if (parent != null && parent.length() > 0 && str != null) {
        int length = str.length();
        try {
          if (length > 0) {
            //приводим строку к правильному виду - удаляем все множественные пробелы
            String line = str.trim().replaceAll(" +", " ");
            String TYPE = line.substring(0, 1);

            if (TYPE.equals("d")) {
              cfi.setType(ConsoleFileInfo.TYPE_FOLDER);
            }
            else if (TYPE.equals("l")) {
              cfi.setType(ConsoleFileInfo.TYPE_LINK);
            }
            else if (TYPE.equals("-")) {
              cfi.setType(ConsoleFileInfo.TYPE_FILE);
            }

            String[] items = line.split(" ");
            if (items != null && items.length >= 5) {
              //определяем имя пользователя-владельца
              String OWNER = items[1];
              cfi.setOwner(OWNER);
              //определяем имя группы-владельца
              String OWNER_GROUP = items[2];
              cfi.setOwnerGroup(OWNER_GROUP);

              //определяем на каком месте в строке находится время последнего изменения
              int INDEX_TIME = -1;
              int INDEX_LINK_ARROW = -1;
              for (int i = 0; i < items.length; i++) {
                String item = items[i];
                if (item.contains(":")) {
                  INDEX_TIME = i;
                }
                else if (item.contains("->")) {
                  INDEX_LINK_ARROW = i;
                }
              }

              if (INDEX_TIME > 0) {
                //получаем время последнего изменения
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                long DATETIME = sdf.parse(items[INDEX_TIME - 1] + " " + items[INDEX_TIME]).getTime();
                cfi.setDateTime(DATETIME);

                if (TYPE.equals("-")) {
                  int size_index = (INDEX_TIME - 2);
                  try {
                    //получаем размер файла, а если он не определён, то 0
                    long SIZE = Long.valueOf(items[size_index]);
                    cfi.setSize(SIZE);
                  }
                  catch (Exception e) {
                    e.printStackTrace();
                  }
                }

                if (INDEX_LINK_ARROW > 0) {
                  //если это линк
                  String name = "";
                  for (int i = INDEX_TIME + 1; i < INDEX_LINK_ARROW; i++) {
                    name += " " + items[i];
                  }
                  name = name.trim();

                  String linkname = "";
                  for (int i = INDEX_LINK_ARROW + 1; i < items.length; i++) {
                    linkname += " " + items[i];
                  }
                  linkname = linkname.trim();

                  cfi.setParent(parent);
                  cfi.setName(name);
                  cfi.setLinkPath(linkname);
                }
                else {
                  //если не линк
                  String name = "";
                  for (int i = INDEX_TIME + 1; i < items.length; i++) {
                    name += " " + items[i];
                  }
                  name = name.trim();
                  if (name.equals(".") || name.equals("..")) {
                    return new ConsoleFileInfo();
                  }

                  cfi.setParent(parent);
                  cfi.setName(name);
                }
              }
            }
          }
        }
        catch (Exception e) {
          e.printStackTrace();
        }
      }
      return cfi;
    }

  }

  public class SearchAppCache {

    private boolean ROOT_MODE = false;
    private PackageManager pm;
    private Map<String, ApplicationInfo> installed_applications;


    public SearchAppCache()
    {
      installed_applications = new HashMap<String, ApplicationInfo>();
    }

    public void setRootMode(boolean _value)
    {
      ROOT_MODE = _value;
    }

    public void start()
    {

      CURRENT_ITEM = context.getString(R.string.str062);
      //получаем список установленных приложений
      List<ApplicationInfo> list = new ArrayList<ApplicationInfo>();
      pm = context.getPackageManager();
      try {
        list = pm.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
      }
      catch (Exception e) {
        e.printStackTrace();
      }
      if (list != null && list.size() > 0) {
        for (ApplicationInfo packageInfo : list) {
          installed_applications.put(packageInfo.packageName.toLowerCase(Locale.getDefault()), packageInfo);
        }
      }

      APPCACHE_MAX_PROGRESS = installed_applications.size();
      APPCACHE_PROGRESS = 0;

      if (ROOT_MODE) {
        //собираем данные с устройства
        APPCACHE_MAX_PROGRESS = APPCACHE_MAX_PROGRESS + APPCACHE_MAX_PROGRESS;
        searchCacheOnDevice();
        searchCacheOnSD();
      }
      else {
        searchCacheOnSD();
      }
    }

    private void searchCacheOnDevice()
    {
      if (console_session != null) {
        String cmd = "ls -a -l '/data/data'\n";
        ConsoleSessionResult csr = console_session.exec(cmd);
        if (csr.isError() == false && csr.isResultDone() && csr.getMessage().length() > 0) {
          String message = csr.getMessage();
          ArrayList<ConsoleFileInfo> objects = parseConsoleOutput(message);
          for (int i = 0; i < objects.size(); i++) {
            ConsoleFileInfo cfi = objects.get(i);
            if (cfi.isFolder()) {
              CURRENT_ITEM = cfi.getName();

              //если это не исключение
              if (isThisExceptionApplication(cfi.getName()) == false) {
                File cache_folder = new File(cfi.getPath() + File.separator + "cache");
                if (cache_folder.exists()) {
                  CURRENT_ITEM = cfi.getName() + " [search cache files]";
                  if (DO_LOG) Logger.log(this.getClass().getSimpleName(), CURRENT_ITEM);
                  AppDataItem adi = new AppDataItem();
                  adi.setPackage(cfi.getName());
                  adi.setName(cfi.getName());

                  if (installed_applications.containsKey(adi.getPackage().toLowerCase(Locale.getDefault()))) {
                    ApplicationInfo ai = installed_applications.get(adi.getPackage().toLowerCase(Locale.getDefault()));
                    try {
                      adi.setIcon(pm.getApplicationIcon(ai));
                    }
                    catch (Exception e) {
                      e.printStackTrace();
                    }
                    adi.setName(pm.getApplicationLabel(ai).toString());
                  }
                  String cache_cmd = "ls -a -l -R '" + escapeQuotes(cache_folder.getPath()) + "'\n";
                  ConsoleSessionResult cache_csr = console_session.exec(cache_cmd);
                  if (cache_csr.isError() == false) {
                    if (cache_csr.isResultDone() && cache_csr.getMessage().length() > 0) {
                      String cache_message = cache_csr.getMessage();
                      ArrayList<ConsoleFileInfo> cache_objects = parseCacheConsoleOutput(cache_message);
                      for (int j = 0; j < cache_objects.size(); j++) {
                        ConsoleFileInfo cache_cfi = cache_objects.get(j);
                        if (cache_cfi.isFile()) {
                          if (isThisExceptionFile(cache_cfi.getPath())) {
                            continue;
                          }

                          if (FOUND_FILES.contains(cache_cfi.getPath().toLowerCase(Locale.getDefault())) == false) {
                            FOUND_FILES.add(cache_cfi.getPath().toLowerCase(Locale.getDefault()));

                            GarviVanItemInfo sii = new GarviVanItemInfo(cache_cfi.getPath(), cache_cfi.getName(), 1);
                            sii.setInfo(context.getString(R.string.str063) + " '" + adi.getName() + "'");
                            sii.setSize(cache_cfi.getSize());
                            TOTAL_SIZE += sii.getSize();
                            sii.setLastModifiedDate(cache_cfi.getDateTime());
                            sii.setParent("/data/data" + File.separator + adi.getPackage() + File.separator + "cache");
                            adi.addInnerCacheFile(sii);
                          }
                        }
                        else {
                          if (isThisExceptionFolder(cache_cfi.getPath())) {
                            continue;
                          }

                          if (FOUND_FOLDERS.contains(cache_cfi.getPath().toLowerCase(Locale.getDefault())) == false) {
                            FOUND_FOLDERS.add(cache_cfi.getPath().toLowerCase(Locale.getDefault()));

                            GarviVanItemInfo sii = new GarviVanItemInfo(cache_cfi.getPath(), cache_cfi.getName(), 2);
                            sii.setInfo(context.getString(R.string.str063) + " '" + adi.getName() + "'");
                            sii.setLastModifiedDate(cache_cfi.getDateTime());
                            sii.setParent("/data/data" + File.separator + adi.getPackage() + File.separator + "cache");
                            adi.addInnerCacheFolder(sii);
                          }
                        }
                      }
                    }
                    else {
                      if (DO_LOG) Logger.log(this.getClass().getSimpleName(), "пустое значение для " + cache_folder.getPath());
                    }
                  }
                  else {
                    if (DO_LOG) Logger.log(this.getClass().getSimpleName(), "ошибка получения содержимого " + cache_folder.getPath());
                  }
                  if (adi.isCacheEmpty() == false) {
                    app_cache.add(adi);
                  }
                }
                else {
                  if (DO_LOG) Logger.log(this.getClass().getSimpleName(), cache_folder.getPath() + " - отсутствует");
                }
              }
              else {
                if (DO_LOG) Logger.log(this.getClass().getSimpleName(), "пакет " + cfi.getName() + " в исключениях");
              }

              APPCACHE_PROGRESS++;
            }
          }
        }
      }
    }

    private void searchCacheOnSD()
    {
      File sd = Environment.getExternalStorageDirectory();
      if (sd.exists()) {
        File sd_data_folder = new File(sd.getPath() + File.separator + "Android" + File.separator + "data");
        if (sd_data_folder.exists()) {
          File[] pkgs = sd_data_folder.listFiles();
          if (pkgs != null && pkgs.length > 0) {
            for (int i = 0; i < pkgs.length; i++) {
              File app_path = pkgs[i];
              CURRENT_ITEM = app_path.getName();

              //если это не исключение
              if (isThisExceptionApplication(app_path.getName()) == false) {
                File cache_folder = new File(app_path.getPath() + File.separator + "cache");
                if (cache_folder.exists()) {
                  CURRENT_ITEM = app_path.getName() + " [search cache files]";
                  AppDataItem adi = new AppDataItem();
                  adi.setPackage(app_path.getName());
                  adi.setName(app_path.getName());

                  if (installed_applications.containsKey(adi.getPackage().toLowerCase(Locale.getDefault()))) {
                    ApplicationInfo ai = installed_applications.get(adi.getPackage().toLowerCase(Locale.getDefault()));
                    adi.setIcon(pm.getApplicationIcon(ai));
                    adi.setName(pm.getApplicationLabel(ai).toString());
                  }
                  getAppFolderContent(cache_folder.getPath(), adi);
                  if (adi.isCacheEmpty() == false) {
                    app_cache.add(adi);
                  }
                }
              }

              APPCACHE_PROGRESS++;
            }
          }
        }
      }
    }

    private void getAppFolderContent(String path, AppDataItem _adi)
    {
      if (path == null) {
        return;
      }

      if (forbidden_folders.isForbiddenFolder(path.toLowerCase(Locale.getDefault()))) {
        return;
      }

      if (isThisExceptionFolder(path)) {
        return;
      }

      File f = new File(path);
      if (f.exists()) {
        File[] files = f.listFiles();
        if (files != null) {
          for (int i = 0; i < files.length; i++) {
            File item = files[i];
            if (item.isFile()) {
              //если это файл кэша
              if (isThisExceptionFile(item.getPath())) {
                continue;
              }

              if (FOUND_FILES.contains(item.getPath().toLowerCase(Locale.getDefault())) == false) {
                FOUND_FILES.add(item.getPath().toLowerCase(Locale.getDefault()));

                GarviVanItemInfo sci = new GarviVanItemInfo(item.getPath(), item.getName(), 1);
                sci.setInfo(context.getString(R.string.str063) + " '" + _adi.getName() + "'");
                sci.setSize(item.length());
                TOTAL_SIZE += sci.getSize();
                sci.setLastModifiedDate(item.lastModified());
                sci.setParent(Environment.getExternalStorageDirectory().getPath() + File.separator + "Android/data" + File.separator + _adi.getPackage() + File.separator + "cache");
                _adi.addExternalCacheFile(sci);
              }
            }
            else {
              //если это не линк
              if (isLink(item) == false) {
                if (isThisExceptionFolder(item.getPath())) {
                  continue;
                }

                if (FOUND_FOLDERS.contains(item.getPath().toLowerCase(Locale.getDefault())) == false) {
                  FOUND_FOLDERS.add(item.getPath().toLowerCase(Locale.getDefault()));

                  //кладём папку в список результата
                  GarviVanItemInfo scc = new GarviVanItemInfo(item.getPath(), item.getName(), 2);
                  scc.setInfo(context.getString(R.string.str063) + " '" + _adi.getName() + "'");
                  scc.setLastModifiedDate(item.lastModified());
                  scc.setParent(Environment.getExternalStorageDirectory().getPath() + File.separator + "Android/data" + File.separator + _adi.getPackage() + File.separator + "cache");
                  _adi.addExternalCacheFolder(scc);
                  //и получаем её содержимое
                  getAppFolderContent(item.getPath(), _adi);
                }
              }
            }
          }
        }
      }
    }

    private ArrayList<ConsoleFileInfo> parseConsoleOutput(String CONSOLE_OUTPUT)
    {
      ArrayList<ConsoleFileInfo> list = new ArrayList<ConsoleFileInfo>();

      String[] blocks = CONSOLE_OUTPUT.split("\n");
      if (blocks != null && blocks.length > 0) {
        for (int i = 0; i < blocks.length; i++) {
          String block = blocks[i];
          if (block != null && block.length() > 0) {
            ConsoleFileInfo cfi = parseString("/data/data", block);
            if (cfi.getPath() != null) {
              list.add(cfi);
            }
          }
        }
      }


      return list;
    }

    private ArrayList<ConsoleFileInfo> parseCacheConsoleOutput(String CONSOLE_OUTPUT)
    {
      ArrayList<ConsoleFileInfo> list = new ArrayList<ConsoleFileInfo>();

      String[] blocks = CONSOLE_OUTPUT.split("\n\n");
      if (blocks != null && blocks.length > 0) {
        for (int i = 0; i < blocks.length; i++) {
          String block = blocks[i];
          if (block != null && block.length() > 0) {
            String[] tai = block.trim().split(":\n");
            if (tai != null && tai.length > 1) {
              String parent = tai[0];
              String[] items = tai[1].split("\n");
              if (items != null && items.length > 0) {
                for (int j = 0; j < items.length; j++) {
                  ConsoleFileInfo cfi = parseString(parent, items[j]);
                  if (cfi.getPath() != null) {
                    list.add(cfi);
                  }
                }
              }
            }
          }
        }
      }


      return list;
    }

    private ConsoleFileInfo parseString(String parent, String str)
    {
      ConsoleFileInfo cfi = new ConsoleFileInfo();

      if (parent != null && parent.length() > 0 && str != null) {
        int length = str.length();
        try {
          if (length > 0) {
            //приводим строку к правильному виду - удаляем все множественные пробелы
            String line = str.trim().replaceAll(" +", " ");
            String TYPE = line.substring(0, 1);

            if (TYPE.equals("d")) {
              cfi.setType(ConsoleFileInfo.TYPE_FOLDER);
            }
            else if (TYPE.equals("l")) {
              cfi.setType(ConsoleFileInfo.TYPE_LINK);
            }
            else if (TYPE.equals("-")) {
              cfi.setType(ConsoleFileInfo.TYPE_FILE);
            }

            String[] items = line.split(" ");
            if (items != null && items.length >= 5) {
              //определяем имя пользователя-владельца
              String OWNER = items[1];
              cfi.setOwner(OWNER);
              //определяем имя группы-владельца
              String OWNER_GROUP = items[2];
              cfi.setOwnerGroup(OWNER_GROUP);

              //определяем на каком месте в строке находится время последнего изменения
              int INDEX_TIME = -1;
              int INDEX_LINK_ARROW = -1;
              for (int i = 0; i < items.length; i++) {
                String item = items[i];
                if (item.contains(":")) {
                  INDEX_TIME = i;
                }
                else if (item.contains("->")) {
                  INDEX_LINK_ARROW = i;
                }
              }

              if (INDEX_TIME > 0) {
                //получаем время последнего изменения
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                long DATETIME = sdf.parse(items[INDEX_TIME - 1] + " " + items[INDEX_TIME]).getTime();
                cfi.setDateTime(DATETIME);

                if (TYPE.equals("-")) {
                  int size_index = (INDEX_TIME - 2);
                  try {
                    //получаем размер файла, а если он не определён, то 0
                    long SIZE = Long.valueOf(items[size_index]);
                    cfi.setSize(SIZE);
                  }
                  catch (Exception e) {
                    e.printStackTrace();
                  }
                }

                if (INDEX_LINK_ARROW > 0) {
                  //если это линк
                  String name = "";
                  for (int i = INDEX_TIME + 1; i < INDEX_LINK_ARROW; i++) {
                    name += " " + items[i];
                  }
                  name = name.trim();

                  String linkname = "";
                  for (int i = INDEX_LINK_ARROW + 1; i < items.length; i++) {
                    linkname += " " + items[i];
                  }
                  linkname = linkname.trim();

                  cfi.setParent(parent);
                  cfi.setName(name);
                  cfi.setLinkPath(linkname);
                }
                else {
                  //если не линк
                  String name = "";
                  for (int i = INDEX_TIME + 1; i < items.length; i++) {
                    name += " " + items[i];
                  }
                  name = name.trim();
                  if (name.equals(".") || name.equals("..")) {
                    return new ConsoleFileInfo();
                  }

                  cfi.setParent(parent);
                  cfi.setName(name);
                }
              }
            }
          }
        }
        catch (Exception e) {
          e.printStackTrace();
        }
      }
      return cfi;
    }
  }

  public class SearchApkFiles {
    private ArrayList<String> SEARCH_PATHS = new ArrayList<String>();
    private ArrayList<String> EXTENSIONS;

    public SearchApkFiles()
    {
      SEARCH_PATHS.add(Environment.getExternalStorageDirectory().getPath());

      EXTENSIONS = new ArrayList<String>();
      EXTENSIONS.add("apk");
    }

    public void setSearchPaths(ArrayList<String> _list)
    {
    }

    public void start()
    {
      for (int i = 0; i < SEARCH_PATHS.size(); i++) {
        if (IS_ALIVE) {
          String path = SEARCH_PATHS.get(i);
          search(path);
        }
      }
    }

    private void search(String path)
    {
      if (path == null) {
        return;
      }

      if (forbidden_folders.isForbiddenFolder(path.toLowerCase(Locale.getDefault()))) {
        return;
      }

      if (isThisExceptionFolder(path)) {
        return;
      }

      File f = new File(path);
      if (f.exists()) {
        //получаем список файлов
        File[] files = f.listFiles();
        if (files != null) {
          for (int i = 0; i < files.length; i++) {
            //получаем очередной файл
            File item = files[i];

            CURRENT_ITEM = item.getPath();

            if (item.isFile()) {
              //если это файл
              if (isThisExceptionFile(item.getPath())) {
                continue;
              }
              //пытаемся получить расширение данного файла
              String extension = getFileExtension(item.getName());
              if (extension != null) {
                //если совпадает с разрешёнными
                if (EXTENSIONS.contains(extension.toLowerCase(Locale.getDefault()))) {
                  if (FOUND_FILES.contains(item.getPath().toLowerCase(Locale.getDefault())) == false) {
                    FOUND_FILES.add(item.getPath().toLowerCase(Locale.getDefault()));

                    GarviVanItemInfo sii = new GarviVanItemInfo(item.getPath(), item.getName(), 1);
                    sii.setSize(item.length());
                    TOTAL_SIZE += sii.getSize();
                    sii.setLastModifiedDate(item.lastModified());
                    sii.setInfo(context.getString(R.string.str054) + "\"" + extension.toUpperCase(Locale.getDefault()) + "\"");
                    sii.setParent(item.getParent());
                    apks.add(sii);
                  }
                }
              }
            }
            else {
              //если это не линк, то делаем рекурсивный вызов
              if (item.isDirectory() && !isLink(item)) {
                search(item.getPath());
              }
            }
          }
        }
      }
    }

    private String getFileExtension(String _name)
    {
      String answer = null;

      if (_name != null && _name.length() > 0) {
        if (_name.contains(".")) {
          int index = _name.lastIndexOf(".");
          answer = _name.substring(index + 1);
        }
      }

      return answer;
    }
  }

  public class SearchTOPFiles {
    private SCWDBUtilTOP db_util;

    private ArrayList<String> SEARCH_PATHS;
    private boolean SEARCH_TOP10_BIGGEST_FILES;
    private boolean SEARCH_TOP10_OLD_FILES;


    public SearchTOPFiles()
    {
      SEARCH_PATHS = new ArrayList<String>();
      SEARCH_PATHS.add(Environment.getExternalStorageDirectory().getPath());
      SEARCH_TOP10_BIGGEST_FILES = false;
      SEARCH_TOP10_OLD_FILES = false;
    }

    public void setSearchTop10BiggestFiles(boolean _value)
    {
      SEARCH_TOP10_BIGGEST_FILES = _value;
    }

    public void setSearchTop10OldFiles(boolean _value)
    {
      SEARCH_TOP10_OLD_FILES = _value;
    }

    public void createCapture()
    {
      if (SEARCH_PATHS != null && SEARCH_PATHS.size() > 0) {
        //получаем список всех файлов
        db_util = new SCWDBUtilTOP(context);
        db_util.clearTable("TABLE_PICTURE_NAME");
        for (int i = 0; i < SEARCH_PATHS.size(); i++) {
          search(SEARCH_PATHS.get(i));
        }
        db_util.close();
      }
    }

    public void setSearchPaths(ArrayList<String> _list)
    {
    }

    public void start()
    {
      createCapture();

      db_util = new SCWDBUtilTOP(context);

      if (SEARCH_TOP10_BIGGEST_FILES) {
        CURRENT_ACTION = context.getString(R.string.str064);
        top10_largest_files = db_util.getTop10BiggestFiles();
      }
      if (SEARCH_TOP10_OLD_FILES) {
        CURRENT_ACTION = context.getString(R.string.str065);
        top10_oldest_files = db_util.getTop10OldestFiles();
      }

      db_util.clearTable("TABLE_PICTURE_NAME");
      db_util.close();
    }

    private void search(String path)
    {
      if (path == null) {
        return;
      }

      if (forbidden_folders.isForbiddenFolder(path.toLowerCase(Locale.getDefault()))) {
        return;
      }

      if (isThisExceptionFolder(path)) {
        return;
      }

      File f = new File(path);
      if (f.exists()) {
        //получаем список файлов
        File[] files = f.listFiles();
        if (files != null) {
          for (int i = 0; i < files.length; i++) {
            //получаем очередной файл
            File item = files[i];

            CURRENT_ITEM = item.getPath();

            if (item.isFile()) {
              if (isThisExceptionFile(item.getPath())) {
                continue;
              }

              if (FOUND_FILES.contains(item.getPath().toLowerCase(Locale.getDefault())) == false) {
                FOUND_FILES.add(item.getPath().toLowerCase(Locale.getDefault()));

                GarviVanItemInfo sii = new GarviVanItemInfo(item.getPath(), item.getName(), 1);
                sii.setSize(item.length());
                TOTAL_SIZE += sii.getSize();
                sii.setLastModifiedDate(item.lastModified());
                sii.setParent(item.getParent());
                db_util.insertItem("TABLE_PICTURE_NAME", sii);
              }
            }
            else {
              //если это не линк, то делаем рекурсивный вызов
              if (item.isDirectory() && !isLink(item)) {
                search(item.getPath());
              }
            }
          }
        }
      }
    }
  }

  public class SearchStrangeFiles {
    private ArrayList<String> SEARCH_PATHS = new ArrayList<String>();
    private ArrayList<String> EXTENSIONS = new ArrayList<String>();

    public SearchStrangeFiles()
    {
      EXTENSIONS.add("exe");
      EXTENSIONS.add("bat");
      EXTENSIONS.add("cdr");
      EXTENSIONS.add("psd");
      EXTENSIONS.add("ico");
      EXTENSIONS.add("dll");
      EXTENSIONS.add("sys");
      EXTENSIONS.add("msi");
      EXTENSIONS.add("inf");
    }

    public void setSearchPaths(ArrayList<String> _list)
    {
      SEARCH_PATHS = _list;
    }

    public void start()
    {
      for (int i = 0; i < SEARCH_PATHS.size(); i++) {
        if (IS_ALIVE) {
          String path = SEARCH_PATHS.get(i);
          search(path);
        }
      }
    }

    private void search(String path)
    {
      if (path == null) {
        return;
      }

      if (forbidden_folders.isForbiddenFolder(path.toLowerCase(Locale.getDefault()))) {
        return;
      }

      if (isThisExceptionFolder(path)) {
        return;
      }

      File f = new File(path);
      if (f.exists()) {
        //получаем список файлов
        File[] files = f.listFiles();
        if (files != null) {
          for (int i = 0; i < files.length; i++) {
            //получаем очередной файл
            File item = files[i];

            CURRENT_ITEM = item.getPath();

            if (item.isFile()) {
              if (isThisExceptionFile(item.getPath())) {
                continue;
              }
              //пытаемся получить расширение данного файла
              String extension = getFileExtension(item.getName());
              if (extension != null) {
                //если совпадает с разрешёнными
                if (EXTENSIONS.contains(extension.toLowerCase(Locale.getDefault()))) {
                  if (FOUND_FILES.contains(item.getPath().toLowerCase(Locale.getDefault())) == false) {
                    FOUND_FILES.add(item.getPath().toLowerCase(Locale.getDefault()));

                    GarviVanItemInfo sii = new GarviVanItemInfo(item.getPath(), item.getName(), 1);
                    sii.setSize(item.length());
                    TOTAL_SIZE += sii.getSize();
                    sii.setLastModifiedDate(item.lastModified());
                    sii.setInfo(context.getString(R.string.str054) + "\"" + extension.toUpperCase(Locale.getDefault()) + "\"");
                    sii.setParent(item.getParent());
                    strange_files.add(sii);
                  }
                }
              }
            }
            else {
              //если это не линк, то делаем рекурсивный вызов
              if (item.isDirectory() && !isLink(item)) {
                search(item.getPath());
              }
            }
          }
        }
      }
    }

    private String getFileExtension(String _name)
    {
      String answer = null;

      if (_name != null && _name.length() > 0) {
        if (_name.contains(".")) {
          int index = _name.lastIndexOf(".");
          answer = _name.substring(index + 1);
        }
      }

      return answer;
    }
  }

  public class SearchAppTrash {
    private ArrayList<String> NAMES = new ArrayList<String>();
    private ArrayList<FolderByName> folders = new ArrayList<FolderByName>();
    private ArrayList<GarviVanItemInfo> files = new ArrayList<GarviVanItemInfo>();

    private String pkg;

    public SearchAppTrash()
    {
    }

    public void setPackage(String _value)
    {
      pkg = _value;
    }

    public void start()
    {
      if (IS_ALIVE) {
        if (pkg != null) {

          //получаем название пакета
          NAMES.add(pkg.toLowerCase(Locale.getDefault()));
          //открываем БД
          SCWDBUtilAppTrashFiles db_util = new SCWDBUtilAppTrashFiles(context);
          ArrayList<String[]> list = db_util.getInstalledAppItems(pkg);

          //закрываем БД
          db_util.close();

          if (list.size() > 0) {
            String[] item = list.get(0);
            if (item != null && item.length > 1) {
              String app_name = item[1];

              if (app_name != null && app_name.length() > 0) {
                NAMES.add(app_name.toLowerCase(Locale.getDefault()));
              }
            }
          }

          //переменная для остатков приложения
          AppDataItem adi = new AppDataItem();
          adi.setPackage(pkg);
          if (NAMES.size() > 1) {
            adi.setName(list.get(0)[1]);
          }

          searchFoldersByNames(Environment.getExternalStorageDirectory().getPath());

          //обрабатываем найденные папки
          if (folders.size() > 0) {
            long size = 0;
            for (int i = 0; i < folders.size(); i++) {
              FolderByName fbn = folders.get(i);

              GarviVanItemInfo sii = fbn.getFolder();

              ArrayList<GarviVanItemInfo> inc_folders = fbn.getIncludesFolders();
              ArrayList<GarviVanItemInfo> inc_files = fbn.getIncludesFiles();

              CURRENT_ITEM = sii.getPath() + " [get all content]";
              getFolderContent(sii.getPath(), inc_folders, inc_files, sii.getPath());

              for (int j = 0; j < inc_files.size(); j++) {
                size += inc_files.get(j).getSize();
                adi.addExternalTrashFile(inc_files.get(j));
              }

              for (int j = 0; j < inc_folders.size(); j++) {
                adi.addExternalTrashFolder(inc_folders.get(j));
              }
            }

            adi.setExternalTrashSize(size);
          }

          searchFilesByNames(Environment.getExternalStorageDirectory().getPath());

          if (files.size() > 0) {
            long size = adi.getExternalTrashSize();
            for (int i = 0; i < files.size(); i++) {
              GarviVanItemInfo sii = files.get(i);
              size += sii.getSize();
              adi.addExternalTrashFile(sii);
            }

            adi.setExternalTrashSize(size);
          }

          //добавляем результат в список найденных
          app_trash.add(adi);
        }
      }
    }

    private void searchFoldersByNames(String path)
    {
      if (path == null) {
        return;
      }

      if (forbidden_folders.isForbiddenFolder(path.toLowerCase(Locale.getDefault()))) {
        return;
      }

      if (isThisExceptionFolder(path)) {
        return;
      }

      File f = new File(path);
      if (f.exists()) {
        //получаем список файлов
        File[] files = f.listFiles();
        if (files != null) {
          for (int i = 0; i < files.length; i++) {
            //получаем очередной файл
            File item = files[i];

            CURRENT_ITEM = item.getPath();

            if (item.isDirectory() && !isLink(item)) {
              //если это папка
              if (isThisExceptionFolder(item.getPath())) {
                continue;
              }

              //получаем имя данной папки
              String name = item.getName();

              if (name != null) {
                //если совпадает с разрешённым, то добавлем данную папку в спискок найденных
                if (NAMES.contains(name.toLowerCase(Locale.getDefault()))) {
                  if (FOUND_FOLDERS.contains(item.getPath().toLowerCase(Locale.getDefault())) == false) {
                    FOUND_FOLDERS.add(item.getPath().toLowerCase(Locale.getDefault()));

                    GarviVanItemInfo sii = new GarviVanItemInfo(item.getPath(), item.getName(), 2);
                    sii.setParent(item.getParent());

                    FolderByName fbn = new FolderByName(sii);
                    folders.add(fbn);
                  }
                }
                else {
                  searchFoldersByNames(item.getPath());
                }
              }
            }
          }
        }
      }
    }

    private void searchFilesByNames(String path)
    {
      if (path == null) {
        return;
      }

      if (forbidden_folders.isForbiddenFolder(path.toLowerCase(Locale.getDefault()))) {
        return;
      }

      if (isThisExceptionFolder(path)) {
        return;
      }

      File f = new File(path);
      if (f.exists()) {
        //получаем список файлов
        File[] files = f.listFiles();
        if (files != null) {
          for (int i = 0; i < files.length; i++) {
            //получаем очередной файл
            File item = files[i];

            CURRENT_ITEM = item.getPath();

            if (item.isFile()) {
              if (isThisExceptionFile(item.getPath())) {
                continue;
              }

              //пытаемся получить имя данного файла без расширения
              String name = getFileName(item.getName());

              if (name != null) {
                //если совпадает с разрешённым, то добавлем данный файл в спискок найденных
                if (NAMES.contains(name.toLowerCase(Locale.getDefault()))) {
                  if (FOUND_FILES.contains(item.getPath().toLowerCase(Locale.getDefault())) == false) {
                    FOUND_FILES.add(item.getPath().toLowerCase(Locale.getDefault()));

                    GarviVanItemInfo sii = new GarviVanItemInfo(item.getPath(), item.getName(), 1);
                    sii.setSize(item.length());
                    TOTAL_SIZE += sii.getSize();
                    sii.setLastModifiedDate(item.lastModified());
                    sii.setParent(item.getParent());
                    this.files.add(sii);
                  }
                }
              }
            }
            else {
              //если это не линк, то делаем рекурсивный вызов
              if (item.isDirectory() && !isLink(item)) {
                searchFilesByNames(item.getPath());
              }
            }
          }
        }
      }
    }

    private String getFileName(String _name)
    {
      String answer = null;

      if (_name != null && _name.length() > 0) {
        if (_name.contains(".")) {
          int index = _name.lastIndexOf(".");
          if (index == 0) {
            answer = "";
          }
          else {
            answer = _name.substring(0, index);
          }
        }
      }

      return answer;
    }

    private void getFolderContent(String path, ArrayList<GarviVanItemInfo> list_folders, ArrayList<GarviVanItemInfo> list_files, String parent)
    {
      if (path == null) {
        return;
      }

      if (forbidden_folders.isForbiddenFolder(path.toLowerCase(Locale.getDefault()))) {
        return;
      }

      if (isThisExceptionFolder(path)) {
        return;
      }

      File f = new File(path);
      if (f.exists()) {
        File[] files = f.listFiles();
        if (files != null) {
          for (int i = 0; i < files.length; i++) {
            //получаем очередной файл
            File item = files[i];

            if (item.isFile()) {
              //если это файл
              if (isThisExceptionFile(item.getPath())) {
                continue;
              }
              if (FOUND_FILES.contains(item.getPath().toLowerCase(Locale.getDefault())) == false) {
                FOUND_FILES.add(item.getPath().toLowerCase(Locale.getDefault()));

                GarviVanItemInfo sii = new GarviVanItemInfo(item.getPath(), item.getName(), 1);
                sii.setInfo(context.getString(R.string.str057) + "\"" + parent.toUpperCase(Locale.getDefault()) + "\"");
                sii.setSize(item.length());
                TOTAL_SIZE += sii.getSize();
                sii.setLastModifiedDate(item.lastModified());
                sii.setParent(parent);
                list_files.add(sii);
              }
            }
            else {
              //если это папка и не линк
              if (item.isDirectory() && isLink(item) == false) {
                if (isThisExceptionFolder(item.getPath())) {
                  continue;
                }
                if (FOUND_FOLDERS.contains(item.getPath().toLowerCase(Locale.getDefault())) == false) {
                  FOUND_FOLDERS.add(item.getPath().toLowerCase(Locale.getDefault()));

                  GarviVanItemInfo sii = new GarviVanItemInfo(item.getPath(), item.getName(), 2);
                  sii.setInfo(context.getString(R.string.str057) + "\"" + parent.toUpperCase(Locale.getDefault()) + "\"");
                  sii.setLastModifiedDate(item.lastModified());
                  sii.setParent(parent);
                  list_folders.add(sii);
                  getFolderContent(item.getPath(), list_folders, list_files, parent);
                }
              }
            }
          }
        }
      }
    }
  }

  public class SearchFSScannerData {
    private boolean ROOT_MODE = false;
    private ArrayList<String> SEARCH_PATHS = new ArrayList<String>();

    public void setRootMode(boolean _value)
    {
      ROOT_MODE = _value;
    }

    public void setSearchPaths(ArrayList<String> _list)
    {
      SEARCH_PATHS = _list;
    }

    public void start()
    {
      for (int i = 0; i < SEARCH_PATHS.size(); i++) {
        if (IS_ALIVE) {
          String path = SEARCH_PATHS.get(i);

          if (path != null) {
            if (forbidden_folders.isForbiddenFolder(path.toLowerCase(Locale.getDefault()))) {
              continue;
            }

            File f = new File(path);
            if (f.exists()) {
              File[] files = f.listFiles();
              if (files != null) {
                MAX_PROGRESS += files.length;

                for (int j = 0; j < files.length; j++) {
                  File item = files[j];
                  CURRENT_ITEM = item.getPath();
                  if (item.isFile()) {
                    if (FOUND_FILES.contains(item.getPath().toLowerCase(Locale.getDefault())) == false) {
                      FOUND_FILES.add(item.getPath().toLowerCase(Locale.getDefault()));
                      GarviVanItemInfo sii = new GarviVanItemInfo(item.getPath(), item.getName(), 1);
                      sii.setSize(item.length());
                      TOTAL_SIZE += sii.getSize();
                      sii.setLastModifiedDate(item.lastModified());
                      sii.setParent(item.getParent());
                      fsscaner_all_files.add(sii);
                    }
                  }
                  else {
                    if (item.isDirectory() && !isLink(item)) {
                      if (FOUND_FOLDERS.contains(item.getPath().toLowerCase(Locale.getDefault())) == false) {
                        FOUND_FOLDERS.add(item.getPath().toLowerCase(Locale.getDefault()));
                        GarviVanItemInfo sii = new GarviVanItemInfo(item.getPath(), item.getName(), 2);
                        sii.setLastModifiedDate(item.lastModified());
                        sii.setParent(item.getParent());
                        fsscaner_all_folders.add(sii);
                        search(item.getPath());
                      }
                    }
                  }
                  PROGRESS++;
                }
              }
              else {
                if (ROOT_MODE) {
                  searchRoot(f.getPath());
                }
              }
            }
          }
        }
      }
    }

    private void search(String path)
    {
      if (path == null) {
        return;
      }

      if (forbidden_folders.isForbiddenFolder(path.toLowerCase(Locale.getDefault()))) {
        return;
      }

      File f = new File(path);
      if (f.exists()) {
        File[] files = f.listFiles();
        if (files != null) {
          for (int i = 0; i < files.length; i++) {
            File item = files[i];
            CURRENT_ITEM = item.getPath();
            if (item.isFile()) {
              if (FOUND_FILES.contains(item.getPath().toLowerCase(Locale.getDefault())) == false) {
                FOUND_FILES.add(item.getPath().toLowerCase(Locale.getDefault()));
                GarviVanItemInfo sii = new GarviVanItemInfo(item.getPath(), item.getName(), 1);
                sii.setSize(item.length());
                TOTAL_SIZE += sii.getSize();
                sii.setLastModifiedDate(item.lastModified());
                sii.setParent(item.getParent());
                fsscaner_all_files.add(sii);
              }
            }
            else {
              if (item.isDirectory() && !isLink(item)) {
                if (FOUND_FOLDERS.contains(item.getPath().toLowerCase(Locale.getDefault())) == false) {
                  FOUND_FOLDERS.add(item.getPath().toLowerCase(Locale.getDefault()));
                  GarviVanItemInfo sii = new GarviVanItemInfo(item.getPath(), item.getName(), 2);
                  sii.setLastModifiedDate(item.lastModified());
                  sii.setParent(item.getParent());
                  fsscaner_all_folders.add(sii);
                  search(item.getPath());
                }
              }
            }
          }
        }
        else {
          if (ROOT_MODE) {
            searchRoot(f.getPath());
          }
        }
      }
    }

    private void searchRoot(String path)
    {
      //читаем содержимое недоступной папки с root-правами
      String cmd = "ls -a -l -R '" + escapeQuotes(path) + "'\n";
      ConsoleSessionResult csr = console_session.exec(cmd);
      if (csr.isError() == false && csr.getMessage().length() > 0) {
        String message = csr.getMessage();
        ArrayList<ConsoleFileInfo> objects = parseConsoleOutput(message);
        for (int i = 0; i < objects.size(); i++) {
          ConsoleFileInfo cfi = objects.get(i);
          if (cfi.isFile()) {
            if (FOUND_FILES.contains(cfi.getPath().toLowerCase(Locale.getDefault())) == false) {
              FOUND_FILES.add(cfi.getPath().toLowerCase(Locale.getDefault()));
              GarviVanItemInfo sii = new GarviVanItemInfo(cfi.getPath(), cfi.getName(), 1);
              sii.setSize(cfi.getSize());
              TOTAL_SIZE += sii.getSize();
              sii.setLastModifiedDate(cfi.getDateTime());
              sii.setParent(cfi.getParent());
              fsscaner_all_files.add(sii);
            }
          }
          else {
            if (FOUND_FOLDERS.contains(cfi.getPath().toLowerCase(Locale.getDefault())) == false) {
              FOUND_FOLDERS.add(cfi.getPath().toLowerCase(Locale.getDefault()));
              GarviVanItemInfo sii = new GarviVanItemInfo(cfi.getPath(), cfi.getName(), 2);
              sii.setLastModifiedDate(cfi.getDateTime());
              sii.setParent(cfi.getParent());
              fsscaner_all_folders.add(sii);
            }
          }
        }
      }
    }

    private ArrayList<ConsoleFileInfo> parseConsoleOutput(String CONSOLE_OUTPUT)
    {
      ArrayList<ConsoleFileInfo> list = new ArrayList<ConsoleFileInfo>();

      String[] blocks = CONSOLE_OUTPUT.split("\n\n");
      if (blocks != null && blocks.length > 0) {
        for (int i = 0; i < blocks.length; i++) {
          String block = blocks[i];
          if (block != null && block.length() > 0) {
            String[] tai = block.trim().split(":\n");
            if (tai != null && tai.length > 1) {
              String parent = tai[0];
              String[] items = tai[1].split("\n");
              if (items != null && items.length > 0) {
                for (int j = 0; j < items.length; j++) {
                  ConsoleFileInfo cfi = parseString(parent, items[j]);
                  if (cfi.getPath() != null) {
                    list.add(cfi);
                  }
                }
              }
            }
          }
        }
      }


      return list;
    }

    private ConsoleFileInfo parseString(String parent, String str)
    {
      ConsoleFileInfo cfi = new ConsoleFileInfo();

      if (parent != null && parent.length() > 0 && str != null) {
        int length = str.length();
        try {
          if (length > 0) {
            //приводим строку к правильному виду - удаляем все множественные пробелы
            String line = str.trim().replaceAll(" +", " ");
            String TYPE = line.substring(0, 1);

            if (TYPE.equals("d")) {
              cfi.setType(ConsoleFileInfo.TYPE_FOLDER);
            }
            else if (TYPE.equals("l")) {
              cfi.setType(ConsoleFileInfo.TYPE_LINK);
            }
            else if (TYPE.equals("-")) {
              cfi.setType(ConsoleFileInfo.TYPE_FILE);
            }

            String[] items = line.split(" ");
            if (items != null && items.length >= 5) {
              //определяем имя пользователя-владельца
              String OWNER = items[1];
              cfi.setOwner(OWNER);
              //определяем имя группы-владельца
              String OWNER_GROUP = items[2];
              cfi.setOwnerGroup(OWNER_GROUP);

              //определяем на каком месте в строке находится время последнего изменения
              int INDEX_TIME = -1;
              int INDEX_LINK_ARROW = -1;
              for (int i = 0; i < items.length; i++) {
                String item = items[i];
                if (item.contains(":")) {
                  INDEX_TIME = i;
                }
                else if (item.contains("->")) {
                  INDEX_LINK_ARROW = i;
                }
              }

              if (INDEX_TIME > 0) {
                //получаем время последнего изменения
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                long DATETIME = sdf.parse(items[INDEX_TIME - 1] + " " + items[INDEX_TIME]).getTime();
                cfi.setDateTime(DATETIME);

                if (TYPE.equals("-")) {
                  int size_index = (INDEX_TIME - 2);
                  try {
                    //получаем размер файла, а если он не определён, то 0
                    long SIZE = Long.valueOf(items[size_index]);
                    cfi.setSize(SIZE);
                  }
                  catch (Exception e) {
                    e.printStackTrace();
                  }
                }

                if (INDEX_LINK_ARROW > 0) {
                  //если это линк
                  String name = "";
                  for (int i = INDEX_TIME + 1; i < INDEX_LINK_ARROW; i++) {
                    name += " " + items[i];
                  }
                  name = name.trim();

                  String linkname = "";
                  for (int i = INDEX_LINK_ARROW + 1; i < items.length; i++) {
                    linkname += " " + items[i];
                  }
                  linkname = linkname.trim();

                  cfi.setParent(parent);
                  cfi.setName(name);
                  cfi.setLinkPath(linkname);
                }
                else {
                  //если не линк
                  String name = "";
                  for (int i = INDEX_TIME + 1; i < items.length; i++) {
                    name += " " + items[i];
                  }
                  name = name.trim();
                  if (name.equals(".") || name.equals("..")) {
                    return new ConsoleFileInfo();
                  }

                  cfi.setParent(parent);
                  cfi.setName(name);
                }
              }
            }
          }
        }
        catch (Exception e) {
          e.printStackTrace();
        }
      }
      return cfi;
    }
  }

  private boolean isLink(File file)
  {
    boolean ANSWER = false;
    try {
      String link = file.getPath();
      if (link.toLowerCase(Locale.getDefault()).equals(file.getCanonicalPath().toLowerCase(Locale.getDefault())) == false) {
        ANSWER = true;
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }

    return ANSWER;
  }
}
