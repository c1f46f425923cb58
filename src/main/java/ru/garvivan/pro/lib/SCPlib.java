/*
 * Static helpers for a storage-cleaning app: settings and user lists kept as small text files in
 * the app's private data directory, log and crash files on external storage, and helpers for
 * formatting, previews, device info and licensing. Settings.createWorkspace must run first,
 * because it creates the folders, the settings file, the three list files and the version file
 * that the other classes read and rewrite. Settings are "KEY=value" lines. List files hold one
 * entry per line, such as "value;type" or "path;flag", joined by "\n" with no trailing newline,
 * and appends add a leading "\n" only when the file is not empty. Most edits read the whole file
 * into memory and then overwrite it. Only readSettingsValue and writeSettingsValue are
 * synchronized, on the shared Settings class lock. isFirstRun and isNewVersion check for files
 * that createWorkspace creates, so they give useful answers only when called before it.
 */
package ru.garvivan.pro.lib;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipFile;

import ru.dorrivex.activation.ApplicationActivation;
import ru.dorrivex.activation.TrialPeriodChecker;
import ru.dorrivex.activation.Users;
import ru.garvivan.pro.R;

public class SCPlib {
	
	/**
	 * APP_VERSION is printed in every log line and error block. APP_VERSION_NUMBER is stored in
	 * the "ver" file and parsed with Integer.valueOf by isNewVersion, so it must stay a plain
	 * integer and must grow with each release for an upgrade to be detected.
	 */
	public static final String APP_VERSION = "3.0.01";
	public static final String APP_VERSION_NUMBER = "2108";
	/**
	 * APP_NAME is also the folder name under external storage that holds Logs, Temp, the error
	 * file and the default backup path, so changing it moves all of them.
	 */
	public static final String APP_NAME = "GarviVan Pro";
	public static final String ERROR_FILE_NAME = "GarviVan_Pro_errors.txt";
	/**
	 * These names resolve inside ApplicationInfo.dataDir, the app's private directory, whereas
	 * ERROR_FILE_NAME is resolved inside the APP_NAME folder on external storage.
	 */
	public static final String APP_EXCEPTIONS_FILE_NAME = "list_of_app_exceptions";
	public static final String EXCEPTIONS_FILE_NAME = "list_of_exceptions";
	public static final String INCLUDES_FILE_NAME = "list_of_includes";
	public static final String SETTINGS_FILE_NAME = "settings";
	/**
	 * Used for two things: the asset directory that extractAssets copies from, and the target
	 * folder under the external app-data path. extractAssets lists assets by the target folder's
	 * own name, so the two must match.
	 */
	public static final String EXTENSIONS_ICONS_PATH_NAME = "Extensions";	
	/**
	 * Индификатор для службы уведомления.
	 */
	public static final int APP_NOTIFICATION_ID = 78505;
	/**
	 * Индификатор для службы уведомления.
	 */
	public static final int TOPS_NOTIFICATION_ID = 78506;
	/**
	 * Индификатор для службы уведомления.
	 */
	public static final int STRANGEFILES_NOTIFICATION_ID = 78507;
	/**
	 * Индификатор для службы уведомления.
	 */
	public static final int APKFILES_NOTIFICATION_ID = 78508;
	/**
	 * Индификатор для службы уведомления.
	 */
	public static final int DUBLICATES_NOTIFICATION_ID = 78509;
		
	/**
	 * Класс для записи лога.
	 */
	public static class Logger {
		/**
		 * The log lives at <external storage>/APP_NAME/Logs/LOG_FILE_NAME. getLogFilePath builds
		 * the same path.
		 */
		public static final String LOG_FILE_NAME = "scp_log.log";
		/**
		 * 500 * 1024 = 512,000 bytes.
		 */
		public static final long LOG_FILE_MAX_SIZE = 500 * 1024;//байты
		
		/**
		 * Each call appends one entry of the form "\n<APP_VERSION> [dd/MM/yyyy HH:mm:ss] (title):
		 * message", so the file starts with a blank line and never ends with a newline. When the
		 * file does not exist yet, the call only creates it and writes nothing, so the message of
		 * that first call is not recorded. createNewFile throws an IOException when the Logs
		 * folder is absent; the exception is printed and swallowed.
		 */
		public static void log(String title, String message) {
			File log_file = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + APP_NAME + File.separator + "Logs" + File.separator + LOG_FILE_NAME);
			if(!log_file.exists()) {
				try {
					log_file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			else {
				try {
					// Opening FileWriter with append=true keeps earlier entries. The writer is
					// opened and closed on every call, so no handle stays open between calls. The
					// timestamp comes from the current clock.
					BufferedWriter outfile = new BufferedWriter(new FileWriter(log_file.getPath(), true));
					outfile.write("\n"+APP_VERSION+" [" 
									+ new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date(Calendar.getInstance(Locale.getDefault()).getTimeInMillis())) + "] ("
									+ title + "): " + message);
					outfile.close();
				} 
				catch (IOException e) {
					e.printStackTrace();
				}
			}
			
		}
		
		/**
		 * Repeats the path expression used in log, so both places must change together.
		 */
		public static String getLogFilePath() {
			return Environment.getExternalStorageDirectory().getPath() + File.separator + APP_NAME + File.separator + "Logs" + File.separator + LOG_FILE_NAME;
		}
	}
	
	//---------------------------------------------------------------------------------------
	/**
	 * Класс для работы с исключениями.
	 */
	public static class Exceptions {
		/**
		 * Each tag is stored after the first ";" of a line in the exceptions file, for example
		 * "/sys;folder". The getters compare tags ignoring case, so "FOLDER" also matches.
		 */
		public static final String EXCEPTION_TYPE_FILE = "file";
		public static final String EXCEPTION_TYPE_FILENAME = "filename";
		public static final String EXCEPTION_TYPE_FOLDER = "folder";
		public static final String EXCEPTION_TYPE_EXTENSION = "ext";
		public static final String EXCEPTION_TYPE_FOLDERNAME = "folname";
		
		/**
		 * Добавляет исключение в файл списка исключений.
		 * @param exception - содержимое исключения (путь файла, папки, имя файла, папки, расширение).
		 * @param TYPE - тип исключения: файл, папка, имя файла, имя папки или расширение.
		 */
		public static void addException(Context context, String exception, String TYPE) {
			// Appends "<lowercased exception>;TYPE". The f.length() check keeps a leading "\n" off
			// an empty file, which preserves the one-entry-per-line format with no trailing
			// newline. Duplicates are not checked, so adding the same value twice gives two lines,
			// and removeException later drops both.
			try {						
				File f = new File(context.getApplicationInfo().dataDir+File.separator+EXCEPTIONS_FILE_NAME);
				BufferedWriter outfile = new BufferedWriter(new FileWriter(f, true));
					if(f.length() == 0) {
						outfile.write(exception.toLowerCase(Locale.getDefault())+";"+TYPE);
					}
					else {
						outfile.write("\n"+exception.toLowerCase(Locale.getDefault())+";"+TYPE);
					}
					outfile.close();
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Удаляет исключение из файла исключений.
		 * @param exception - название удаляемого исключения.
		 */
		public static void removeException(Context context, String exception) {
			// Rebuilds the file without every line whose text before the first ";" equals
			// exception, ignoring case. A line with no ";" is always kept. The file is rewritten
			// from the in-memory list even when nothing matched. If reading fails, the list stays
			// empty and the rewrite leaves an empty file.
			ArrayList<String> all_exceptions = new ArrayList<String>();
			try { 
				BufferedReader infile = new BufferedReader(new FileReader(context.getApplicationInfo().dataDir+File.separator+EXCEPTIONS_FILE_NAME));
				String line;
				while((line = infile.readLine()) != null) {
					if(line.indexOf(";") < 0) {
						all_exceptions.add(line);
						continue;
					}
					String check_exception = line.substring(0, line.indexOf(";"));
					if(!check_exception.equalsIgnoreCase(exception)) {
						all_exceptions.add(line);
					}
				}
				infile.close();
			}
			catch(Exception e) {
				e.printStackTrace();
			}
			try {
				BufferedWriter outfile = new BufferedWriter(new FileWriter(context.getApplicationInfo().dataDir+File.separator+EXCEPTIONS_FILE_NAME));
				// The newline goes only between entries, so the rewritten file keeps the
				// no-trailing-newline format that addException's length check relies on.
				for(int i = 0; i < all_exceptions.size(); i++) {
					if(i+1 == all_exceptions.size()) {
						outfile.write(all_exceptions.get(i));
					}
					else {
						outfile.write(all_exceptions.get(i)+"\n");
					}
				}
				outfile.close();
			}
			catch(Exception e) {
				e.printStackTrace();
			}	
		}
		
		/**
		 * Меняет имя исключения.
		 * @param old_name - текущее имя исключения.
		 * @param new_name - новое имя исключения.
		 */
		public static void changeNameException(Context context, String old_name, String new_name) {
			// Every matching line keeps its type and gets new_name as its value; for example
			// "cache;folder" renamed to "Temp" becomes "Temp;folder". new_name is stored exactly
			// as given, without the lowercasing addException applies; the getters lowercase values
			// when they read them.
			ArrayList<String> all_exceptions = new ArrayList<String>();
			try { 
				BufferedReader infile = new BufferedReader(new FileReader(context.getApplicationInfo().dataDir+File.separator+EXCEPTIONS_FILE_NAME));
				String line;
				while((line = infile.readLine()) != null) {
					if(line.indexOf(";") < 0) {
						all_exceptions.add(line);
						continue;
					}
					String check_exception = line.substring(0, line.indexOf(";"));
					if(check_exception.equalsIgnoreCase(old_name)) {
						all_exceptions.add(new_name+";"+line.substring(line.indexOf(";")+1, line.length()));
					}
					else {all_exceptions.add(line);}
				}
				infile.close();
			}
			catch(Exception e) {
				e.printStackTrace();
			}
			
			try {
				BufferedWriter outfile = new BufferedWriter(new FileWriter(context.getApplicationInfo().dataDir+File.separator+EXCEPTIONS_FILE_NAME));
				for(int i = 0; i < all_exceptions.size(); i++) {
					if(i+1 == all_exceptions.size()) {
						outfile.write(all_exceptions.get(i));
					}
					else {
						outfile.write(all_exceptions.get(i)+"\n");
					}
				}
				outfile.close();
			}
			catch(Exception e) {
				e.printStackTrace();
			}	
		}
		
		/** 
		 * Меняет тип исключения.
		 * @param exception - название исключения.
		 * @param new_type - тип исключения: файл, папка или расширение.
		 */
		public static void changeTypeException(Context context, String exception, String new_type) {
			// Every line whose value equals exception, ignoring case, is rebuilt as exception +
			// ";" + new_type, so the stored value takes on the caller's spelling. new_type is not
			// validated. Only lines tagged with one of the five EXCEPTION_TYPE_* strings are
			// returned by the getters below.
			ArrayList<String> all_exceptions = new ArrayList<String>();
			try { 
				BufferedReader infile = new BufferedReader(new FileReader(context.getApplicationInfo().dataDir+File.separator+EXCEPTIONS_FILE_NAME));
				String line;
				while((line = infile.readLine()) != null) {
					if(line.indexOf(";") < 0) {
						all_exceptions.add(line);
						continue;
					}
					String check_exception = line.substring(0, line.indexOf(";"));
					if(check_exception.equalsIgnoreCase(exception)) {
						all_exceptions.add(exception+";"+new_type);
					}
					else {all_exceptions.add(line);}
				}
				infile.close();
			}
			catch(Exception e) {
				e.printStackTrace();
			}
			try {
				BufferedWriter outfile = new BufferedWriter(new FileWriter(context.getApplicationInfo().dataDir+File.separator+EXCEPTIONS_FILE_NAME));
				for(int i = 0; i < all_exceptions.size(); i++) {
					if(i+1 == all_exceptions.size()) {
						outfile.write(all_exceptions.get(i));
					}
					else {
						outfile.write(all_exceptions.get(i)+"\n");
					}
				}
				outfile.close();
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Возвращает список файлов из исключений.
		 */
		public static ArrayList<String> getExceptionsFiles(Context context) {
			// The type is the text after the first ";", compared with EXCEPTION_TYPE_FILE ignoring
			// case. The value before the ";" is returned lowercased, so "/Sdcard/A.txt;file"
			// yields "/sdcard/a.txt". A missing or unreadable file prints the error and returns
			// whatever was collected, usually an empty list.
			ArrayList<String> list = new ArrayList<String>();
			try { 
				BufferedReader infile = new BufferedReader(new FileReader(context.getApplicationInfo().dataDir+File.separator+EXCEPTIONS_FILE_NAME));
				String line;
				while((line = infile.readLine()) != null) {
					String TYPE = line.substring(line.indexOf(";")+1, line.length());
					if(TYPE.equalsIgnoreCase(EXCEPTION_TYPE_FILE)) {
						list.add(line.substring(0, line.indexOf(";")).toLowerCase(Locale.getDefault()));
					}
				}
				infile.close();
			}
			catch(Exception e) {
				e.printStackTrace();
			}
			return list;
		}
		
		/**
		 * Возвращает список папок из исключений.
		 */
		public static ArrayList<String> getExceptionsFolders(Context context) {
			// Uses the same parse as getExceptionsFiles but keeps lines tagged "folder"; for
			// example "/proc;folder" yields "/proc".
			ArrayList<String> list = new ArrayList<String>();
			try { 
				BufferedReader infile = new BufferedReader(new FileReader(context.getApplicationInfo().dataDir+File.separator+EXCEPTIONS_FILE_NAME));
				String line;
				while((line = infile.readLine()) != null) {
					String TYPE = line.substring(line.indexOf(";")+1, line.length());
					if(TYPE.equalsIgnoreCase(EXCEPTION_TYPE_FOLDER)) {
						list.add(line.substring(0, line.indexOf(";")).toLowerCase(Locale.getDefault()));
					}
				}
				infile.close();
			}
			catch(Exception e) {
				e.printStackTrace();
			}
			return list;
		}
		
		/**
		 * Возвращает список расширений из исключений.
		 */
		public static ArrayList<String> getExceptionsExt(Context context) {
			// Keeps lines tagged "ext", so the default "nomedia;ext" yields "nomedia". The values
			// are extensions without the dot.
			ArrayList<String> list = new ArrayList<String>();
			try { 
				BufferedReader infile = new BufferedReader(new FileReader(context.getApplicationInfo().dataDir+File.separator+EXCEPTIONS_FILE_NAME));
				String line;
				while((line = infile.readLine()) != null) {
					String TYPE = line.substring(line.indexOf(";")+1, line.length());
					if(TYPE.equalsIgnoreCase(EXCEPTION_TYPE_EXTENSION)) {
						list.add(line.substring(0, line.indexOf(";")).toLowerCase(Locale.getDefault()));
					}
				}
				infile.close();
			}
			catch(Exception e) {
				e.printStackTrace();
			}
			return list;
		}
		
		/**
		 * Возвращает список имен папок из исключений.
		 */
		public static ArrayList<String> getExceptionsFolNames(Context context) {
			// Keeps lines tagged "folname", which are bare folder names rather than paths; for
			// example "dcim;folname" yields "dcim".
			ArrayList<String> list = new ArrayList<String>();
			try { 
				BufferedReader infile = new BufferedReader(new FileReader(context.getApplicationInfo().dataDir+File.separator+EXCEPTIONS_FILE_NAME));
				String line;
				while((line = infile.readLine()) != null) {
					String TYPE = line.substring(line.indexOf(";")+1, line.length());
					if(TYPE.equalsIgnoreCase(EXCEPTION_TYPE_FOLDERNAME)) {
						list.add(line.substring(0, line.indexOf(";")).toLowerCase(Locale.getDefault()));
					}
				}
				infile.close();
			}
			catch(Exception e) {
				e.printStackTrace();
			}
			return list;
		}
		
		/**
		 * Возвращает список имен файлов из исключений.
		 */
		public static ArrayList<String> getExceptionsFileNames(Context context) {
			// Keeps lines tagged "filename"; for example "backup;filename" yields "backup".
			ArrayList<String> list = new ArrayList<String>();
			try { 
				BufferedReader infile = new BufferedReader(new FileReader(context.getApplicationInfo().dataDir+File.separator+EXCEPTIONS_FILE_NAME));
				String line;
				while((line = infile.readLine()) != null) {
					String TYPE = line.substring(line.indexOf(";")+1, line.length());
					if(TYPE.equalsIgnoreCase(EXCEPTION_TYPE_FILENAME)) {
						list.add(line.substring(0, line.indexOf(";")).toLowerCase(Locale.getDefault()));
					}
				}
				infile.close();
			}
			catch(Exception e) {
				e.printStackTrace();
			}
			return list;
		}
		
		/**
		 * Дополняет текущий файл исключений дефолтными значениями в случае обновления программы.
		 */
		public static void updateAllExceptions(Context context) {
			// Appends each default entry that has no exactly equal existing line. The comparison
			// is on the whole "value;type" text and is case-sensitive, so a default whose value or
			// type was edited is appended again next to the edited line. Each append starts with
			// "\n"; on an empty file the first appended entry therefore follows a blank first
			// line.
			ArrayList<String> def_exceptions = Settings.getDefaultExceptions();
			ArrayList<String> exist_exceptions = new ArrayList<String>();
			try { 
				BufferedReader infile = new BufferedReader(new FileReader(context.getApplicationInfo().dataDir+File.separator+EXCEPTIONS_FILE_NAME));
				String line;
				while((line = infile.readLine()) != null) {					
					exist_exceptions.add(line);
				}
				infile.close();
			}
			catch(Exception e) {
				e.printStackTrace();
			}
			
			File f = new File(context.getApplicationInfo().dataDir+File.separator+EXCEPTIONS_FILE_NAME);
			try {
				BufferedWriter outfile = new BufferedWriter(new FileWriter(f, true));
				for(int i = 0; i < def_exceptions.size(); i++) {
					if(!exist_exceptions.contains(def_exceptions.get(i))) {
						outfile.write("\n"+def_exceptions.get(i));
					}
				}
				outfile.close();
			}
			catch(Exception e) {
				e.printStackTrace();
			}			
		}
	}
	//---------------------------------------------------------------------------------------
	/**
	 * Класс для работы с исключениями для приложений.
	 */
	public static class AppExceptions {
		
		/**
		 * Stores one package name per line in the file at _file, exactly as passed;
		 * getAppExceptions lowercases names when it reads them. There is no duplicate check here,
		 * and removeDuplicationsFromAppExceptions can collapse repeats later.
		 */
		public static void addApp(String _file, String package_name) {
			try {						
				File f = new File(_file);
				BufferedWriter outfile = new BufferedWriter(new FileWriter(f, true));
					if(f.length() == 0) {
						outfile.write(package_name);
					}
					else {
						outfile.write("\n"+package_name);
					}
					outfile.close();
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}
		
		public static void removeApp(String _file, String package_name) {
			// The list from getAppExceptions is already lowercased, so package_name is lowercased
			// before the lookup. Only the first occurrence is removed. An empty or unreadable file
			// makes the method return without writing. Otherwise the file is rewritten with every
			// remaining entry lowercased.
			ArrayList<String> list = getAppExceptions(_file);
			if(!(list.size() == 0)) {
				if(list.contains(package_name.toLowerCase())) {
					list.remove(list.indexOf(package_name.toLowerCase()));					
				}
			}
			else {return;}
			try {
				BufferedWriter outfile = new BufferedWriter(new FileWriter(_file));
				for(int i = 0; i < list.size(); i++) {
					if(i+1 == list.size()) {
						outfile.write(list.get(i));
					}
					else {
						outfile.write(list.get(i)+"\n");
					}
				}
				outfile.close();
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}
		
		public static void removeAllAppExceptions(String _file) {
			// Deletes and recreates the file so an empty file stays at the same path. A
			// createNewFile failure is printed and swallowed.
			File f = new File(_file);
			if(f.exists()) {
				f.delete();
			}
			try {
				f.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		public static ArrayList<String> getAppExceptions(String _file) {
			ArrayList<String> list = new ArrayList<String>();
			try { 
				BufferedReader infile = new BufferedReader(new FileReader(_file));
				String line;
				while((line = infile.readLine()) != null) {
					list.add(line.toLowerCase(Locale.getDefault()));
				}
				infile.close();
			}
			catch(Exception e) {
				e.printStackTrace();
			}
			return list;
		}
		
		/**
		 * Overwrites the file with the given names, one per line and with no trailing newline. An
		 * empty list leaves an empty file.
		 */
		public static void setAppExceptions(String _file, ArrayList<String> packagelist) {
			try {
				BufferedWriter outfile = new BufferedWriter(new FileWriter(_file));
				for(int i = 0; i < packagelist.size(); i++) {
					if(i+1 == packagelist.size()) {
						outfile.write(packagelist.get(i));
					}
					else {
						outfile.write(packagelist.get(i)+"\n");
					}
				}
				outfile.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		public static void removeDuplicationsFromAppExceptions(String _file) {
			// Keeps the first occurrence of each name in its original order, so ["a","b","a","c"]
			// becomes ["a","b","c"]. The names are already lowercased, so "A" and "a" collapse
			// into one. list.contains makes the work quadratic in the number of names. An empty
			// file is left untouched.
			ArrayList<String> oldlist = getAppExceptions(_file);
			if(oldlist.size() == 0) {return;}
			ArrayList<String> newlist = new ArrayList<String>();
			for(int i = 0; i < oldlist.size(); i++) {
				if(!newlist.contains(oldlist.get(i))) {
					newlist.add(oldlist.get(i));
				}
			}
			setAppExceptions(_file, newlist);
		}
	}
	//---------------------------------------------------------------------------------------
	/**
	 * Клас для работы с исключениями папок по имени.
	 */
	public static class FoldersByNames {
		public static ArrayList<String> getListOfNamesFolders(Context context) {
			// Reads FOLDERS_NAMES as a comma-separated list and lowercases each name, so
			// "temp,.Cache" gives ["temp", ".cache"]. A missing key or an empty value gives an
			// empty list. String.split drops trailing empty pieces, so "a,b," gives two names, but
			// an inner ",," keeps an empty name.
			ArrayList<String> list_folders = new ArrayList<String>();
			String value = Settings.readSettingsValue(context.getApplicationInfo().dataDir+File.separator+SETTINGS_FILE_NAME, "FOLDERS_NAMES");
			if(value != null && value.length() > 0) {
				String[] name_folders = value.split(",");
				if(name_folders.length != 0) {
					for(int i = 0; i < name_folders.length; i++) {
						list_folders.add(name_folders[i].toLowerCase());
					}
				}
			}
			return list_folders;
		}
		
		/**
		 * Устанавливает список имен папок для удаления.
		 */
		public static void setListOfNamesFolders(Context context, ArrayList<String> names_list) {
			// Joins with commas and no trailing comma, so ["temp","cache"] becomes "temp,cache",
			// and an empty list stores "". writeSettingsValue only replaces a key that already
			// exists, so FOLDERS_NAMES must already be in the settings file; createSettingsFile
			// and updateSettings put it there.
			String joined = "";
			if(!(names_list.size() == 0)) {
				for(int i = 0; i < names_list.size(); i++) {
					if(i+1 != names_list.size()) {
						joined = joined + names_list.get(i) + ",";
					}
					else {joined = joined + names_list.get(i);}
				}
			}
			Settings.writeSettingsValue(context.getApplicationInfo().dataDir+File.separator+SETTINGS_FILE_NAME, "FOLDERS_NAMES", joined);
		}
	}
	//---------------------------------------------------------------------------------------
	/**
	 * Клас для работы с исключениями файлов по имени.
	 */
	public static class FilesByNames {
		
		public static ArrayList<String> getListOfFilesNames(Context context) {
			// Same read-and-split as getListOfNamesFolders, for the FILES_NAMES key; the default
			// "temp,tmp,log" gives three lowercase names. The names == null check never fires,
			// because split always returns an array.
			ArrayList<String> file_names = new ArrayList<String>();
			String value = Settings.readSettingsValue(context.getApplicationInfo().dataDir+File.separator+SETTINGS_FILE_NAME, "FILES_NAMES");
			if(value == null || value.length() == 0) return file_names;
			String[] names = value.split(",");
			if(names == null || names.length == 0) return file_names;
			for(int i = 0; i < names.length; i++) {
				file_names.add(names[i].toLowerCase());
			}
			return file_names;
		}
		
		public static void setListOfFilesByNames(Context context, ArrayList<String> names_list) {
			// Joins the names for FILES_NAMES with commas; the key must already exist in the
			// settings file for the write to take effect.
			String joined = "";
			if(!(names_list.size() == 0)) {
				for(int i = 0; i < names_list.size(); i++) {
					if(i+1 != names_list.size()) {
						joined = joined + names_list.get(i) + ",";
					}
					else {joined = joined + names_list.get(i);}
				}
			}
			Settings.writeSettingsValue(context.getApplicationInfo().dataDir+File.separator+SETTINGS_FILE_NAME, "FILES_NAMES", joined);
		}
	}
	//---------------------------------------------------------------------------------------
	/**
	 * Класс для работы с исключениями файлов по расширению.
	 */
	public static class FilesByExtensions {
		
		public static void setListOfNamesExtensions(Context context, ArrayList<String> names_list) {
			// Joins extensions for FILES_EXTENSIONS, for example ["tmp","bak"] becomes "tmp,bak".
			// Entries are stored without a leading dot and are not lowercased here;
			// getListOfNamesExtensions lowercases them on read.
			String joined = "";
			if(!(names_list.size() == 0)) {
				for(int i = 0; i < names_list.size(); i++) {
					if(i+1 != names_list.size()) {
						joined = joined + names_list.get(i) + ",";
					}
					else {joined = joined + names_list.get(i);}
				}
			}
			Settings.writeSettingsValue(context.getApplicationInfo().dataDir+File.separator+SETTINGS_FILE_NAME, "FILES_EXTENSIONS", joined);
		}
		
		/**
		 * Возвращает список расширения файлов для удаления.
		 */
		public static ArrayList<String> getListOfNamesExtensions(Context context) {
			// Splits FILES_EXTENSIONS on commas and lowercases each entry with the default locale.
			// A missing or empty value gives an empty list.
			ArrayList<String> extensions = new ArrayList<String>();
			String tmp = Settings.readSettingsValue(context.getApplicationInfo().dataDir+File.separator+SETTINGS_FILE_NAME, "FILES_EXTENSIONS");
			if(tmp != null && tmp.length() > 0) {
				String[] names = tmp.split(",");
				if(names.length == 0) return extensions;
				for(int i = 0; i < names.length; i++) {
					extensions.add(names[i].toLowerCase(Locale.getDefault()));
				}
			}
			return extensions;
		}
		
	}
	//---------------------------------------------------------------------------------------
	/**
	 * Класс для работы с файлами настроек.
	 */
	public static class Settings {
		//Autostart
		public final static long AUTOSTART_ONE_SECOND = 1000; //1 секунда = 1000 ms.
		/**
		 * The units build on each other as long values: minute 60,000 ms, hour 3,600,000, day
		 * 86,400,000, week 604,800,000.
		 */
		public final static long AUTOSTART_ONE_MINUTE = 60 * AUTOSTART_ONE_SECOND; //1 минута = 60000 ms.
		public final static long AUTOSTART_ONE_HOUR = 60 * AUTOSTART_ONE_MINUTE; //Один час = 3600000 ms
		public final static long AUTOSTART_ONE_DAY = 24 * AUTOSTART_ONE_HOUR; //День
		public final static long AUTOSTART_ONE_WEEK = 7 * AUTOSTART_ONE_DAY; //Неделя
		/**
		 * Uses 28 days: 28 × 86,400,000 = 2,419,200,000 ms. That exceeds int range, so it depends
		 * on AUTOSTART_ONE_DAY being a long.
		 */
		public final static long AUTOSTART_ONE_MOUNTH = 28 * AUTOSTART_ONE_DAY; //Месяц
		public final static String AUTOSTART_ACTION_CLEAN = "AUTOSTART_ACTION_CLEAN";
		public final static String AUTOSTART_ACTION_ONLYSCAN = "AUTOSTART_ACTION_ONLYSCAN";
		/**
		 * 100 × 1024 × 1024 = 104,857,600 bytes. The int product fits before it is widened to
		 * long.
		 */
		public final static long AUTOSTART_MINSIZEFORCLEAN = 100 * 1024 * 1024;
		/**
		 * These periods are counted in hours. 49 h = 176,400,000 ms; 71 h is about 3 days; 335 h,
		 * 337 h and 506 h are about 14, 14 and 21 days; 670 h is about 28 days.
		 */
		public static final long PERIOD_APPCACHETRASH = 49 * AUTOSTART_ONE_HOUR;
		public static final long PERIOD_MAINTRASH = 71 * AUTOSTART_ONE_HOUR;
		public static final long PERIOD_TOP10FILES = 506 * AUTOSTART_ONE_HOUR;
		public static final long PERIOD_APKFILES = 337 * AUTOSTART_ONE_HOUR;
		public static final long PERIOD_STRANGEFILES = 670 * AUTOSTART_ONE_HOUR;
		public static final long PERIOD_DUBLICATESTRASH = 335 * AUTOSTART_ONE_HOUR;
		
		
		
		/**
		 * Order matters. It creates the external APP_NAME and Temp folders, then creates or tops
		 * up the settings file, then seeds any missing list files, then starts icon extraction on
		 * a background thread, and last writes the version file. Because it creates the settings
		 * and version files, isFirstRun and isNewVersion must be called before it.
		 */
		public static void createWorkspace(Context _context) {
			final Context context = _context;
			final String EXTERNAL_FOLDER = Environment.getExternalStorageDirectory().getPath()+File.separator+APP_NAME;
			File EXTERNAL_FOLDER_FILE = new File(EXTERNAL_FOLDER);
			if(!EXTERNAL_FOLDER_FILE.exists()) {
					EXTERNAL_FOLDER_FILE.mkdirs();
			}		
			final String EXTERNAL_TMP_FOLDER = EXTERNAL_FOLDER + File.separator + "Temp";
			File EXTERNAL_TMP_FOLDER_FILE = new File(EXTERNAL_TMP_FOLDER);
			if(!EXTERNAL_TMP_FOLDER_FILE.exists()) {
				EXTERNAL_TMP_FOLDER_FILE.mkdirs();
			}
			//Создаем файл настроек (или дополняем существующий) и файлы списков с дефолтными значениями, если их нет.
			final String SETTINGS_FILE = context.getApplicationInfo().dataDir + File.separator + SETTINGS_FILE_NAME;
			// A missing settings file gets every default. An existing one only gains the keys it
			// lacks through updateSettings, so values the user already set survive an upgrade.
			File f = new File(SETTINGS_FILE);
			if(!f.exists()) {
				createSettingsFile(context);
			}
			else {
				Settings.updateSettings(SETTINGS_FILE);
			}
			// Each list file is seeded with defaults only when it does not exist. An existing
			// list, even an empty one, is never re-seeded here; updateAllExceptions is the
			// separate route for merging in new default exceptions.
			File default_userlists = new File(context.getApplicationInfo().dataDir + File.separator + INCLUDES_FILE_NAME);
			File list_of_exceptions = new File(context.getApplicationInfo().dataDir + File.separator + EXCEPTIONS_FILE_NAME);
			File list_of_app_exceptions = new File(context.getApplicationInfo().dataDir + File.separator + APP_EXCEPTIONS_FILE_NAME);

			if(!default_userlists.exists()) {
				try {
					default_userlists.createNewFile();
					Settings.writeDefaultIncludes(default_userlists);
				} 
				catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(!list_of_exceptions.exists()) {
				try {
					list_of_exceptions.createNewFile();
					Settings.writeDefaultExceptions(list_of_exceptions);
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(!list_of_app_exceptions.exists()) {
				try {
					list_of_app_exceptions.createNewFile();
					Settings.writeDefaultAppExceptions(list_of_app_exceptions);
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			//создание файлов иконок.
				new Thread(new Runnable() {					
					@Override
					public void run() {
						// Runs on its own thread so copying the assets does not block the caller.
						// createWorkspace returns before the copy finishes, so getExtensionsIcons
						// called right afterwards may see only part of the icons.
						File f = new File(Settings.getExternalAppDataPath(context));
						if(!f.exists()) {
							f.mkdirs();
						}
						Settings.extractAssets(context);
					}
				}).start();
				
			//Создаем файл версии.
			Settings.createVersionFile(context);
		}
		
		/**
		 * Built by string concatenation from the external storage root plus
		 * "Android/data/<package>", not obtained from a Context directory API.
		 */
		public static String getExternalAppDataPath(Context context) {
			return Environment.getExternalStorageDirectory().getPath()+File.separator+"Android"+File.separator+"data"+File.separator+context.getPackageName();
		}
		
		public static String getExtensionsIconsPath(Context context) {
			return getExternalAppDataPath(context)+File.separator+EXTENSIONS_ICONS_PATH_NAME;
		}
		
		public static void extractAssets(Context context) {
			if(Environment.getExternalStorageState() == Environment.MEDIA_UNMOUNTED) return;
			
			// Assets are copied only when the icons folder did not exist and mkdirs created it
			// now. An existing folder is never refilled, even if it is empty or partly filled. The
			// asset directory listed is the folder's own name, so both must be called
			// EXTENSIONS_ICONS_PATH_NAME.
			File f2 = new File(getExtensionsIconsPath(context));
			if(!f2.exists()) {
				if(f2.mkdirs()) {
					AssetManager am = context.getAssets();
					try {
						String[] list = am.list(f2.getName());
						if(list.length != 0) {
							// One 1024-byte buffer is reused for every file. Each loop step writes
							// only the r bytes just read, so a file's last partial chunk is not
							// padded.
							byte[] buf = new byte[1024];
						
							for(int i = 0; i < list.length; i++) {
								String assets_item = f2.getName()+File.separator+list[i];
								File file = new File(f2.getPath()+File.separator+list[i]);
								// Files that already exist at the target are skipped, so a second
								// run never overwrites them.
								if(!file.exists()) {
									if(file.createNewFile()) {
										OutputStream os = new FileOutputStream(file);
										InputStream is = am.open(assets_item);
										int r; //сколько байтов было прочитано
										while((r = is.read(buf)) > 0) {
											os.write(buf, 0, r);
										}
										is.close();
										os.close();
									}
								}
								
							}
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			// A ".nomedia" file tells the Android media scanner to skip this folder, which keeps
			// the icon images out of gallery apps. It is checked on every call, even when the
			// asset copy was skipped.
			File nm = new File(Settings.getExternalAppDataPath(context)+File.separator+".nomedia");
			if(!nm.exists()) {
				try {
					nm.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		/**
		 * Overwrites the file with "path;flag" lines and no trailing newline, the same format
		 * Includes.getIncludes parses.
		 */
		public static void writeDefaultIncludes(File file) {
				ArrayList<String[]> list_includes = Settings.getDefaultIncludes();
				try {
					BufferedWriter ff = new BufferedWriter(new FileWriter(file));
					for(int i = 0; i < list_includes.size(); i++) {
						if(i == list_includes.size()-1) {
							ff.write(list_includes.get(i)[0]+";"+list_includes.get(i)[1]);
						}
						else {
							ff.write(list_includes.get(i)[0]+";"+list_includes.get(i)[1]+"\n");
						}
					}
					ff.close();
				}
				catch(Exception e) {
					e.printStackTrace();
				}
		}
		
		/**
		 * Each entry is [path, flag]. Flag "1" means files inside are deleted and "0" means they
		 * are not, as Includes.getIncludes documents. Paths on shared storage are built from the
		 * external storage root at call time; the others are fixed absolute paths under /data.
		 */
		public static ArrayList<String[]> getDefaultIncludes() {
			ArrayList<String[]> list_includes = new ArrayList<String[]>();
			list_includes.add(new String[] {Environment.getExternalStorageDirectory().getPath()+"/DCIM/.thumbnails", "0"});
			list_includes.add(new String[] {Environment.getExternalStorageDirectory().getPath()
					+"/Android/data/org.mozilla.firefox/files/mozilla/3vvnhhy6.default/OfflineCache/OfflineCache.4.little", "1"});
			list_includes.add(new String[] {Environment.getExternalStorageDirectory().getPath()
					+"/Android/data/org.mozilla.firefox/files/mozilla/3vvnhhy6.default/startupCache/startupCache.4.little", "1"});
			list_includes.add(new String[] {Environment.getExternalStorageDirectory().getPath()
					+"/Android/data/org.mozilla.firefox/files/mozilla/3vvnhhy6.default/cookies.sqlite", "1"});
			list_includes.add(new String[] {Environment.getExternalStorageDirectory().getPath()
					+"/Android/data/org.mozilla.firefox/files/mozilla/3vvnhhy6.default/cookies.sqlite-shm", "1"});
			list_includes.add(new String[] {Environment.getExternalStorageDirectory().getPath()
					+"/Android/data/org.mozilla.firefox/files/mozilla/3vvnhhy6.default/cookies.sqlite-wal", "1"});
			list_includes.add(new String[] {Environment.getExternalStorageDirectory().getPath()
					+"/Kate", "0"});
			list_includes.add(new String[] {Environment.getExternalStorageDirectory().getPath()
					+"/MegafonMaps/UserData/track_cache.dat", "0"});
			list_includes.add(new String[] {"/data/log", "1"});
			list_includes.add(new String[] {"/data/tombstones", "1"});
			list_includes.add(new String[] {"/data/system/dropbox", "1"});
			list_includes.add(new String[] {"/data/system/usagestats", "1"});
			return list_includes;
		}
		
		/**
		 * Entries are preformatted "value;type" strings that use the EXCEPTION_TYPE_* tags. Values
		 * that start with the external storage root keep that root's case, while the literal parts
		 * are lowercase. The getters lowercase values on read, and updateAllExceptions matches
		 * these strings exactly.
		 */
		public static ArrayList<String> getDefaultExceptions() {
			ArrayList<String> list = new ArrayList<String>();
			list.add(Environment.getExternalStorageDirectory().getPath()+"/.$recycle.bin;folder");
			list.add("/d;folder");
			list.add("/sys;folder");
			list.add("/proc;folder");
			list.add("/system;folder");
			list.add("/cache;folder");
			list.add(Environment.getExternalStorageDirectory().getPath()+"/gameloft/games;folder");
			list.add(Environment.getExternalStorageDirectory().getPath()+"/locus/cache;folder"); 
			list.add(Environment.getExternalStorageDirectory().getPath()+"/.log_viewer;folder"); 
			list.add(Environment.getExternalStorageDirectory().getPath()+"/alogcat;folder");
			list.add(Environment.getExternalStorageDirectory().getPath()+"/3gwatchdog/backup;folder");
			list.add(Environment.getExternalStorageDirectory().getPath()+"/yandexmaps;folder");
			list.add(Environment.getExternalStorageDirectory().getPath()+"/megafonmaps;folder");
			list.add(Environment.getExternalStorageDirectory().getPath()+"/ea;folder");
			list.add(Environment.getExternalStorageDirectory().getPath()+"/titaniumbackup;folder");
			list.add(Environment.getExternalStorageDirectory().getPath()+"/android/data/_com.maxmpz.audioplayer;folder");
			list.add(Environment.getExternalStorageDirectory().getPath()+"/android/data/fancywidgets;folder");
			list.add(Environment.getExternalStorageDirectory().getPath()+"/android/data/com.google.android.apps.maps/cache;folder");
			list.add(Environment.getExternalStorageDirectory().getPath()+"/videoreg;folder");
			list.add(Environment.getExternalStorageDirectory().getPath()+"/data;folder");
			list.add("/sys/devices/virual;folder");
			list.add("/data/backup;folder");
			list.add("/efs;folder");
			list.add("garvivan_error;filename");
			list.add("sclog;filename");
			list.add("scdlog;filename");
			list.add("scblog;filename");
			list.add("scwlog;filename");
			list.add("scslog;filename");
			list.add("backup;filename");
			list.add(".nomedia;filename");
			list.add("nomedia;ext");
			list.add("dcim;folname");
			return list;
		}
		
		/**
		 * Overwrites the file with the default exceptions, one per line and with no trailing
		 * newline. Any write error is printed and swallowed, and the file may be left partly
		 * written.
		 */
		public static void writeDefaultExceptions(File file) {
			try {
				ArrayList<String> list = Settings.getDefaultExceptions();
				try {
					BufferedWriter ff = new BufferedWriter(new FileWriter(file));
					for(int i = 0; i < list.size(); i++) {
						if(i == list.size()-1) {
							ff.write(list.get(i));
						}
						else {
							ff.write(list.get(i)+"\n");							
						}
					}
					ff.close();
				}
				catch(Exception e) {
					e.printStackTrace();
				}
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Seeds the app-exceptions list with two package names, one per line, in the format
		 * getAppExceptions reads.
		 */
		public static void writeDefaultAppExceptions(File file) {
			try {
				BufferedWriter ff = new BufferedWriter(new FileWriter(file));
				ff.write("ru.garvivan.pro\n");
				ff.write("ru.scp.pro");
				ff.close();
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * An ordered list of [key, default]; createSettingsFile writes keys in this order. Boolean
		 * options are "1" or "0", matching the boolean writeSettingsValue overload. The two
		 * TARGET_TIME defaults use the clock at each call; for example, a call at time T gives
		 * AUTOSTART_TARGET_TIME = T + 172,800,000. updateSettings adds them only when they are
		 * missing, so an existing target time is never reset.
		 */
		private static ArrayList<String[]> getSettingsItems() {
			ArrayList<String[]> list = new ArrayList<String[]>();
			list.add(new String[] {"LAST_SEARCH_DATE", "0"});
			list.add(new String[] {"LAST_SEARCH_SIZE", "0"});
			list.add(new String[] {"LAST_SEARCH_FILES", "0"});
			list.add(new String[] {"LAST_SEARCH_FOLDERS", "0"});
			list.add(new String[] {"LAST_DELETE_DATE", "0"});
			list.add(new String[] {"LAST_DELETE_SIZE", "0"});
			list.add(new String[] {"LAST_DELETE_FILES", "0"});
			list.add(new String[] {"LAST_DELETE_FOLDERS", "0"});
			
			list.add(new String[] {"SEARCH_PATHS", "/"});
			list.add(new String[] {"SEARCH_FILES_BY_EXTENSIONS", "1"});
			list.add(new String[] {"FILES_EXTENSIONS", "blk,chk,cnv,s$$,temp,tmp,log,$$$,~$~,db$,gid,ftg,fts,old,bk$,prv,bak,eob,b~k,pbr,qic," +
					"!de,bup,swp,bk!,dbk,dup,sik,bkf,m_u,xlk,diz,chl,evt,lgc,err,_dd,dri,dmp,_cache"});
			list.add(new String[] {"SEARCH_FILES_BY_NAMES", "1"});
			list.add(new String[] {"FILES_NAMES", "temp,tmp,log"});		
			list.add(new String[] {"SEARCH_FOLDERS_BY_NAMES", "1"});
			list.add(new String[] {"FOLDERS_NAMES", "temp,.temp,tmp,.tmp,cache,.cache,thumbnails,.thumbnails"});
			list.add(new String[] {"SEARCH_EMPTY_FILES", "0"});
			list.add(new String[] {"SEARCH_EMPTY_FOLDERS", "0"});
			list.add(new String[] {"SEARCH_DUPLICATES", "0"});
			list.add(new String[] {"SEARCH_LOSTDIR", "1"});
			list.add(new String[] {"SEARCH_APP_CACHE", "1"});
			
			list.add(new String[] {"USE_INCLUDES", "1"});
			list.add(new String[] {"USE_EXCEPTIONS", "1"});
			list.add(new String[] {"DELETE_ONLY_FILES", "0"});
			list.add(new String[] {"DONT_DELETE_PARENT_FOLDER", "0"});
			list.add(new String[] {"ROOT_MODE", "0"});
			list.add(new String[] {"LOG", "1"});
			list.add(new String[] {"USE_RECYCLE", "1"});
			list.add(new String[] {"CREATE_BACKUP", "0"});
			
			//plugin_compress_settings
			list.add(new String[] {"USE_ONE_BACKUP", "1"});
			list.add(new String[] {"BACKUP_PATH", Environment.getExternalStorageDirectory().getPath()+File.separator+APP_NAME+File.separator+"Backups"});
			list.add(new String[] {"BACKUP_NAME", "scp_data_backup"});
			
			//development
			list.add(new String[] {"DEVELOP_DEBUG_MODE", "0"});
			list.add(new String[] {"DEVELOP_DELETE_EMULATION", "0"});
			
			//autostart
			list.add(new String[] {"AUTOSTART", "0"});
			list.add(new String[] {"AUTOSTART_PERIOD", Long.toString(2 * AUTOSTART_ONE_DAY)});
			list.add(new String[] {"AUTOSTART_TARGET_TIME", Long.toString(Calendar.getInstance(Locale.getDefault()).getTimeInMillis() + 2 * AUTOSTART_ONE_DAY)});
			list.add(new String[] {"AUTOSTART_ACTION", AUTOSTART_ACTION_ONLYSCAN});
			list.add(new String[] {"AUTOSTART_MINSIZEFORCLEAN", Long.toString(AUTOSTART_MINSIZEFORCLEAN)});
			list.add(new String[] {"AUTOSTART_TOPS", "1"});
			list.add(new String[] {"AUTOSTART_TOPS_PERIOD", Long.toString(AUTOSTART_ONE_WEEK)});
			list.add(new String[] {"LASTSEARCH_DATE_TOPS", "0"});
			list.add(new String[] {"AUTOSTART_STRANGEFILES", "1"});
			list.add(new String[] {"AUTOSTART_STRANGEFILES_PERIOD", Long.toString(AUTOSTART_ONE_WEEK)});
			list.add(new String[] {"LASTSEARCH_DATE_STRANGEFILES", "0"});
			list.add(new String[] {"AUTOSTART_APKFILES", "1"});
			list.add(new String[] {"AUTOSTART_APKFILES_PERIOD", Long.toString(AUTOSTART_ONE_WEEK)});
			list.add(new String[] {"LASTSEARCH_DATE_APKFILES", "0"});
			list.add(new String[] {"AUTOSTART_DUBLICATES", "0"});
			list.add(new String[] {"AUTOSTART_DUBLICATES_PERIOD", Long.toString(2 * AUTOSTART_ONE_WEEK)});
			list.add(new String[] {"LASTSEARCH_DATE_DUBLICATES", "0"});
			//FSScanner
			list.add(new String[] {"LASTSEARCH_DATE_FSSCANNER", "0"});
			list.add(new String[] {"FSSCANNER_IMAGE_DATE", "0"});
			list.add(new String[] {"FSSCANNER_IMAGE_COUNT_FILES", "0"});
			list.add(new String[] {"FSSCANNER_IMAGE_COUNT_FOLDERS", "0"});
			list.add(new String[] {"FSSCANNER_SEARCH_PATHS", Environment.getExternalStorageDirectory().getPath()});
			list.add(new String[] {"FSSCANNER_COUNT_NEWFILES", "0"});
			list.add(new String[] {"FSSCANNER_COUNT_NEWFOLDERS", "0"});
			list.add(new String[] {"FSSCANNER_SIZE_NEWFILES", "0"});
			list.add(new String[] {"FSSCANNER_COUNT_CHANGEDFILES", "0"});
			list.add(new String[] {"FSSCANNER_COUNT_CHANGEDFOLDERS", "0"});
			list.add(new String[] {"FSSCANNER_SIZE_CHANGEDFILES", "0"});
			list.add(new String[] {"FSSCANNER_COUNT_DELETEDFILES", "0"});
			list.add(new String[] {"FSSCANNER_COUNT_DELETEDFOLDERS", "0"});
			list.add(new String[] {"FSSCANNER_SIZE_DELETEDFILES", "0"});
			list.add(new String[] {"FSSCANNER_AUTOSTART", "0"});
			list.add(new String[] {"FSSCANNER_AUTOSTART_PERIOD", Long.toString(1 * AUTOSTART_ONE_DAY)});
			list.add(new String[] {"FSSCANNER_AUTOSTART_TARGET_TIME", Long.toString(Calendar.getInstance(Locale.getDefault()).getTimeInMillis() + 1 * AUTOSTART_ONE_DAY)});
			
			return list;
		}
		
		/**
		 * Overwrites the settings file with "KEY=value" lines and no trailing newline. This resets
		 * every value, which is why createWorkspace calls it only when the file is absent.
		 */
		public static void createSettingsFile(Context context) {
			ArrayList<String[]> list = getSettingsItems();
			int size = list.size();
			try {
				if(size != 0) {
					BufferedWriter outfile = new BufferedWriter(new FileWriter(context.getApplicationInfo().dataDir+File.separator+SETTINGS_FILE_NAME));
					for(int i = 0; i < list.size(); i++) {
						if(i+1 == list.size()) {
							outfile.write(list.get(i)[0]+"="+list.get(i)[1]);
						}
						else {
							outfile.write(list.get(i)[0]+"="+list.get(i)[1]+"\n");
						}
					}
					outfile.close();
				}
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * For each default key, readSettingsValue re-reads the whole file, so the cost grows with
		 * keys × lines. A key present with an empty value reads as "" rather than null and is
		 * kept. Only absent keys are appended, in default-list order, with their default values.
		 */
		public static void updateSettings(String SETTINGS_FILE) {
			ArrayList<String[]> list_set = getSettingsItems();			
			if(list_set.size() == 0) {return;}
			for(int i = 0; i < list_set.size(); i++) {
				String key = list_set.get(i)[0];
				String value = list_set.get(i)[1];
				if(Settings.readSettingsValue(SETTINGS_FILE, key) == null) {
					addNewSettings(SETTINGS_FILE, key, value);					
				}
			}
			
		}
		
		/**
		 * Дополнение файла настроек с новыми параметрами при новой версии.
		 * @param SETTINGS_FILE - путь к файлу настроек.
		 * @param key - полное название параметра.
		 * @param value - значение параметра.
		 */
		public static void addNewSettings(String SETTINGS_FILE, String key, String value) {
			// Appends one "KEY=value" line, adding a leading "\n" only when the file is not empty.
			// It is not synchronized, so concurrent calls to it are not serialized against
			// readSettingsValue and writeSettingsValue by this class.
			try {						
				File f = new File(SETTINGS_FILE);
				BufferedWriter outfile = new BufferedWriter(new FileWriter(f, true));
					if(f.length() == 0) {
						outfile.write(key+"="+value);
					}
					else {
						outfile.write("\n"+key+"="+value);
					}
					outfile.close();
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Чтение значения параметра из файла настроек.
		 * @param SETTINGS_FILE - путь к файлу настроек.
		 * @param key - полное название параметра.
		 * @return значение.
		 */
		public static synchronized String readSettingsValue(String SETTINGS_FILE, String key) {
			// Being static synchronized, it takes the Settings class lock it shares with
			// writeSettingsValue, so a read never sees a half-rewritten file written through that
			// method. It returns null when the file is unreadable or no key matches.
			ArrayList<String[]> list = new ArrayList<String[]>();
			String answer = null;
			try {
				BufferedReader infile = new BufferedReader(new FileReader(SETTINGS_FILE));
				String line;
				while((line = infile.readLine()) != null) {
					if(line.length() > 0 && line.contains("=")) {
						// The limit of -1 keeps trailing empty pieces, so "KEY=" gives ["KEY",""]
						// and the answer is "". A value that contains "=" is cut at the second
						// "=": "A=b=c" returns "b".
						String[] temp = line.split("=", -1);
						list.add(temp);
					}
				}
				infile.close();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
			if(list.size() == 0) {return answer;}
			for(int i = 0; i < list.size(); i++) {	
				if(list.get(i).length > 1) {
					String _key = list.get(i)[0];
					String _value = list.get(i)[1];
					// The key is matched ignoring case, and the first matching line wins if a key
					// appears twice.
					if(_key != null && _key.equalsIgnoreCase(key)) {
						answer = _value;
						break;
					}				
				}
			}
			return answer;
		}
		
		/**
		 * Stores true as "1" and false as "0", the convention every boolean default in
		 * getSettingsItems uses.
		 */
		public static void writeSettingsValue(String SETTINGS_FILE, String key, boolean value) {
			if(value) {writeSettingsValue(SETTINGS_FILE, key, "1");}
			else {writeSettingsValue(SETTINGS_FILE, key, "0");}
		}
		
		/**
		 * Запись значения параметра в файл настроек.
		 * @param SETTINGS_FILE - путь к файлу настроек.
		 * @param key - полное название параметра.
		 * @param value - значение параметра.
		 */
		public static synchronized void writeSettingsValue(String SETTINGS_FILE, String key, String value) {
			// Each line is split at the first "=", so values that contain "=" survive a rewrite
			// intact. A line without "=" makes indexOf return -1, so substring throws; the
			// exception is not an IOException and propagates to the caller.
			ArrayList<ArrayList<String>> list = new ArrayList<ArrayList<String>>();
			try {
				BufferedReader infile = new BufferedReader(new FileReader(SETTINGS_FILE));
				String line;
				while((line = infile.readLine()) != null) {					
					ArrayList<String> temp = new ArrayList<String>();
					temp.add(line.substring(0, line.indexOf("=")));
					temp.add(line.substring(line.indexOf("=")+1, line.length()));
					list.add(temp);
				}
				infile.close();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
			
			// An empty or unreadable file returns without writing. New keys are never created
			// here; addNewSettings does that.
			if(list.size() == 0) {return;}
			for(int i = 0; i < list.size(); i++) {				
				// ArrayList.contains tests both the key and the value with case-sensitive equals,
				// so a line whose value equals key also has its value replaced. Every matching
				// line is updated. A key absent from the file adds nothing, and the file is
				// rewritten unchanged.
				if(list.get(i).contains(key)) {
					list.get(i).set(1, value);
				}
			}
			
			try {
				BufferedWriter outfile = new BufferedWriter(new FileWriter(SETTINGS_FILE));
				for(int i = 0; i < list.size(); i++) {
					if(i+1 == list.size()) {
						outfile.write(list.get(i).get(0)+"="+list.get(i).get(1));
					}
					else {
						outfile.write(list.get(i).get(0)+"="+list.get(i).get(1)+"\n");
					}
				}
				outfile.close();
			}
			catch(IOException e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Overwrites dataDir/ver with APP_VERSION_NUMBER; isNewVersion reads that first line back.
		 */
		public static void createVersionFile(Context context) {
			String version = APP_VERSION_NUMBER;
			try {
				BufferedWriter outfile = new BufferedWriter(new FileWriter(context.getApplicationInfo().dataDir+"/ver"));
				outfile.write(version);
				outfile.close();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * SEARCH_PATHS is comma-separated, so "/sdcard,/data" gives two roots. A missing or empty
		 * value falls back to ["/"].
		 */
		public static String[] getSearcPaths(Context context) {
			String[] list_paths;
			String tmp = Settings.readSettingsValue(context.getApplicationInfo().dataDir+File.separator+SETTINGS_FILE_NAME, "SEARCH_PATHS");
			if(tmp != null && tmp.length() > 0) {
				list_paths = tmp.split(",");
			}
			else {
				list_paths = new String[] {"/"};
			}
			
			return list_paths;
		}
		
		/**
		 * Joins the paths with commas. An empty list stores "", which getSearcPaths reads back as
		 * ["/"].
		 */
		public static void setSearchPaths(Context context, ArrayList<String> list) {
			String joined = "";
			if(list.size() != 0) {
				for(int i = 0; i < list.size(); i++) {
					if(i+1 != list.size()) {
						joined = joined + list.get(i) + ",";
					}
					else {joined = joined + list.get(i);}
				}
			}
			Settings.writeSettingsValue(context.getApplicationInfo().dataDir+File.separator+SETTINGS_FILE_NAME, "SEARCH_PATHS", joined);
		}
		//FSScanner
		public static String[] getFSScannerSearcPaths(Context context) {
			// The stored default for FSSCANNER_SEARCH_PATHS is the external storage root, but a
			// missing or empty value falls back to "/" here, as getSearcPaths does.
			String[] list_paths;
			String tmp = Settings.readSettingsValue(context.getApplicationInfo().dataDir+File.separator+SETTINGS_FILE_NAME, "FSSCANNER_SEARCH_PATHS");
			if(tmp != null && tmp.length() > 0) {
				list_paths = tmp.split(",");
			}
			else {
				list_paths = new String[] {"/"};
			}
			
			return list_paths;
		}
		
		public static void setFSScannerSearchPaths(Context context, ArrayList<String> list) {
			String joined = "";
			if(list.size() != 0) {
				for(int i = 0; i < list.size(); i++) {
					if(i+1 != list.size()) {
						joined = joined + list.get(i) + ",";
					}
					else {joined = joined + list.get(i);}
				}
			}
			Settings.writeSettingsValue(context.getApplicationInfo().dataDir+File.separator+SETTINGS_FILE_NAME, "FSSCANNER_SEARCH_PATHS", joined);
		}
		
		/**
		 * Returns true only while the settings file is absent. createWorkspace and
		 * importSettingsFromOld create that file, so call this before either of them.
		 */
		public static boolean isFirstRun(Context context) {
			boolean ANSWER = false;
			File set = new File(context.getApplicationInfo().dataDir + File.separator + SETTINGS_FILE_NAME);
			if(!set.exists()) {
				ANSWER = true;
			}
			return ANSWER;
		}
		
		/**
		 * Compares integers: a stored "2107" against APP_VERSION_NUMBER "2108" gives true, and an
		 * equal or higher stored number gives false. A missing ver file gives true. An empty,
		 * unreadable or non-numeric file gives false, because the exceptions leave ANSWER
		 * unchanged. The local APP_VERSION hides the class constant of the same name inside this
		 * block.
		 */
		public static boolean isNewVersion(Context context) {
			boolean ANSWER = false;
			File f = new File(context.getApplicationInfo().dataDir+"/ver");
			if(f.exists()) {
				try {
					BufferedReader br = new BufferedReader(new FileReader(f));
					String version = br.readLine();
					br.close();
					if(version != null && version.length() > 0) {
						try {
							final int CUR_VERSION = Integer.valueOf(version);
							final int APP_VERSION = Integer.valueOf(APP_VERSION_NUMBER);
							if(APP_VERSION > CUR_VERSION) {
								ANSWER = true;
							}
						}
						catch(Exception e) {
							e.printStackTrace();
						}
					}
				}
				catch(Exception e) {
					e.printStackTrace();
				}
			}
			else {ANSWER = true;}
			return ANSWER;
		}
		
		/**
		 * The settings file is created or topped up first, because writeSettingsValue only
		 * replaces keys that already exist. Each legacy value is then copied under its new key
		 * only when it is non-empty, so missing old keys leave the new defaults in place. Old keys
		 * are looked up ignoring case, as readSettingsValue does.
		 */
		public static void importSettingsFromOld(Context context) {
			String SETTINGS_FILE = context.getApplicationInfo().dataDir + File.separator + SETTINGS_FILE_NAME;
			if(!new File(SETTINGS_FILE).exists()) {
				createSettingsFile(context);
			}
			else {
				updateSettings(SETTINGS_FILE);
			}
			
			// Legacy search options map one-to-one to new keys; for example "DeleteLOST.DIR"
			// becomes SEARCH_LOSTDIR and "DontDeleteRootFolders" becomes
			// DONT_DELETE_PARENT_FOLDER. The values are copied verbatim, so old "1"/"0" flags keep
			// their meaning.
			File old = new File(context.getApplicationInfo().dataDir+"/plugin_search_settings");
			if(old.exists()) {
				String SearchPaths = readSettingsValue(old.getPath(), "SearchPaths");
				if(SearchPaths != null && SearchPaths.length() > 0) {
					writeSettingsValue(SETTINGS_FILE, "SEARCH_PATHS", SearchPaths);
				}
				String DeleteFilesByExtension = readSettingsValue(old.getPath(), "DeleteFilesByExtension");
				if(DeleteFilesByExtension != null && DeleteFilesByExtension.length() > 0) {
					writeSettingsValue(SETTINGS_FILE, "SEARCH_FILES_BY_EXTENSIONS", DeleteFilesByExtension);
				}
				String Extensions = readSettingsValue(old.getPath(), "Extensions");
				if(Extensions != null && Extensions.length() > 0) {
					writeSettingsValue(SETTINGS_FILE, "FILES_EXTENSIONS", Extensions);
				}
				String DeleteFilesByNames = readSettingsValue(old.getPath(), "DeleteFilesByNames");
				if(DeleteFilesByNames != null && DeleteFilesByNames.length() > 0) {
					writeSettingsValue(SETTINGS_FILE, "SEARCH_FILES_BY_NAMES", DeleteFilesByNames);
				}
				String NamesOfFiles = readSettingsValue(old.getPath(), "NamesOfFiles");
				if(NamesOfFiles != null && NamesOfFiles.length() > 0) {
					writeSettingsValue(SETTINGS_FILE, "FILES_NAMES", NamesOfFiles);
				}
				String DeleteFoldersByNames = readSettingsValue(old.getPath(), "DeleteFoldersByNames");
				if(DeleteFoldersByNames != null && DeleteFoldersByNames.length() > 0) {
					writeSettingsValue(SETTINGS_FILE, "SEARCH_FOLDERS_BY_NAMES", DeleteFoldersByNames);
				}
				String NamesOfFolders = readSettingsValue(old.getPath(), "NamesOfFolders");
				if(NamesOfFolders != null && NamesOfFolders.length() > 0) {
					writeSettingsValue(SETTINGS_FILE, "FOLDERS_NAMES", NamesOfFolders);
				}
				String DeleteEmptyFiles = readSettingsValue(old.getPath(), "DeleteEmptyFiles");
				if(DeleteEmptyFiles != null && DeleteEmptyFiles.length() > 0) {
					writeSettingsValue(SETTINGS_FILE, "SEARCH_EMPTY_FILES", DeleteEmptyFiles);
				}
				String DeleteEmptyFolders = readSettingsValue(old.getPath(), "DeleteEmptyFolders");
				if(DeleteEmptyFolders != null && DeleteEmptyFolders.length() > 0) {
					writeSettingsValue(SETTINGS_FILE, "SEARCH_EMPTY_FOLDERS", DeleteEmptyFolders);
				}
				String DeleteDuplicates = readSettingsValue(old.getPath(), "DeleteDuplicates");
				if(DeleteDuplicates != null && DeleteDuplicates.length() > 0) {
					writeSettingsValue(SETTINGS_FILE, "SEARCH_DUPLICATES", DeleteDuplicates);
				}
				String DeleteLOSTDIR = readSettingsValue(old.getPath(), "DeleteLOST.DIR");
				if(DeleteLOSTDIR != null && DeleteLOSTDIR.length() > 0) {
					writeSettingsValue(SETTINGS_FILE, "SEARCH_LOSTDIR", DeleteLOSTDIR);
				}
				String UseIncludes = readSettingsValue(old.getPath(), "UseIncludes");
				if(UseIncludes != null && UseIncludes.length() > 0) {
					writeSettingsValue(SETTINGS_FILE, "USE_INCLUDES", UseIncludes);
				}
				String UseExceptions = readSettingsValue(old.getPath(), "UseExceptions");
				if(UseExceptions != null && UseExceptions.length() > 0) {
					writeSettingsValue(SETTINGS_FILE, "USE_EXCEPTIONS", UseExceptions);
				}
				String DeleteOnlyFiles = readSettingsValue(old.getPath(), "DeleteOnlyFiles");
				if(DeleteOnlyFiles != null && DeleteOnlyFiles.length() > 0) {
					writeSettingsValue(SETTINGS_FILE, "DELETE_ONLY_FILES", DeleteOnlyFiles);
				}
				String DontDeleteRootFolders = readSettingsValue(old.getPath(), "DontDeleteRootFolders");
				if(DontDeleteRootFolders != null && DontDeleteRootFolders.length() > 0) {
					writeSettingsValue(SETTINGS_FILE, "DONT_DELETE_PARENT_FOLDER", DontDeleteRootFolders);
				}
				String RootMode = readSettingsValue(old.getPath(), "RootMode");
				if(RootMode != null && RootMode.length() > 0) {
					writeSettingsValue(SETTINGS_FILE, "ROOT_MODE", RootMode);
				}
			}
			
			// A second legacy file supplies the backup options: PATH goes to BACKUP_PATH,
			// ONE_ARCHIVE to USE_ONE_BACKUP and NAME to BACKUP_NAME.
			File old_compress = new File(context.getApplicationInfo().dataDir+"/plugin_compress_settings");
			if(old_compress.exists()) {
				String PATH = readSettingsValue(old_compress.getPath(), "PATH");
				if(PATH != null && PATH.length() > 0) {
					writeSettingsValue(SETTINGS_FILE, "BACKUP_PATH", PATH);
				}
				String ONE_ARCHIVE = readSettingsValue(old_compress.getPath(), "ONE_ARCHIVE");
				if(ONE_ARCHIVE != null && ONE_ARCHIVE.length() > 0) {
					writeSettingsValue(SETTINGS_FILE, "USE_ONE_BACKUP", ONE_ARCHIVE);
				}
				String NAME = readSettingsValue(old_compress.getPath(), "NAME");
				if(NAME != null && NAME.length() > 0) {
					writeSettingsValue(SETTINGS_FILE, "BACKUP_NAME", NAME);
				}
			}
		}
	}
	//---------------------------------------------------------------------------------------
	/**
	 * Класс для работы с фалом списка включений.
	 */
	public static class Includes {
				
		/** 
		 * Возвращает список включений.
		 * @return двумерный массив [0] - путь, [1] - флаг: 0 - файлы в папке не удаляются, 1 - удаляются.
		 */
		public static ArrayList<String[]> getIncludes(Context context) {
			// Each line is split at its first ";" into [path, flag], so "/data/log;1" gives
			// {"/data/log","1"}. A line without ";" makes substring throw; the exception is
			// caught, so reading stops and the lines parsed so far are returned.
			ArrayList<String[]> list = new ArrayList<String[]>();
			try { 
				BufferedReader infile = new BufferedReader(new FileReader(context.getApplicationInfo().dataDir+File.separator+INCLUDES_FILE_NAME));
				String line;
				while((line = infile.readLine()) != null) {
					list.add(new String[] {line.substring(0, line.indexOf(";")), line.substring(line.indexOf(";")+1, line.length())});
				}
				infile.close();
			}
			catch(Exception e) {
				e.printStackTrace();
			}
			return list;	
		}
		
		/**
		 * Добавляет включение.
		 */
		public static void addInclude(Context context, String includes) {
			// Checks for duplicates ignoring case by comparing lowercased stored paths. A new path
			// is appended lowercased with flag "1". Adding "/Sdcard/Temp" when "/sdcard/temp;0"
			// exists does nothing and leaves the flag at 0.
			ArrayList<String[]> list_includes_tmp = Includes.getIncludes(context);
			ArrayList<String> list_includes = new ArrayList<String>();
			for(int i = 0; i < list_includes_tmp.size(); i++) {
				list_includes.add(list_includes_tmp.get(i)[0].toLowerCase());
			}
			if(!list_includes.contains(includes.toLowerCase(Locale.getDefault()))) {
				try {
					File f = new File(context.getApplicationInfo().dataDir+File.separator+INCLUDES_FILE_NAME);
					BufferedWriter outfile = new BufferedWriter(new FileWriter(f, true));
					if(f.length() == 0) {
						outfile.write(includes.toLowerCase(Locale.getDefault())+";1");
					}
					else {
						outfile.write("\n"+includes.toLowerCase(Locale.getDefault())+";1");
					}
					outfile.close();
				} 
				catch(Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		/**
		 * Удаляет включение.
		 * @param includes - включение.
		 */
		public static void removeInclude(Context context, String includes) {
			// Drops every line whose path equals includes, ignoring case, and rewrites the file.
			// If reading fails, the list stays empty and the file ends up empty.
			ArrayList<String> all_includes = new ArrayList<String>();
			
			try {
				BufferedReader infile = new BufferedReader(new FileReader(context.getApplicationInfo().dataDir+File.separator+INCLUDES_FILE_NAME));
				String line;
				while((line = infile.readLine()) != null) {
					String check_includes = line.substring(0, line.indexOf(";"));
					if(!check_includes.equalsIgnoreCase(includes)) {
						all_includes.add(line);
					}
				}
				infile.close();
			}
			catch(Exception e) {
				e.printStackTrace();
			}
			
			try {
				BufferedWriter outfile = new BufferedWriter(new FileWriter(context.getApplicationInfo().dataDir+File.separator+INCLUDES_FILE_NAME));
				for(int i = 0; i < all_includes.size(); i++) {
					if(i+1 == all_includes.size()) {
						outfile.write(all_includes.get(i));
					}
					else {
						outfile.write(all_includes.get(i)+"\n");
					}
				}
				outfile.close();
			}
			catch(Exception e) {
				e.printStackTrace();
			}	
		}
		
		/**
		 * Меняет путь включения.
		 * @param old_name - старый путь включения.
		 * @param new_name - новый путь включения.
		 */
		public static void changeNameInclude(Context context, String old_name, String new_name) {
			// The matching line keeps its flag and takes new_name as given, so "/a;0" renamed to
			// "/B" becomes "/B;0". Unlike addInclude, the new path is not lowercased.
			ArrayList<String> all_includes = new ArrayList<String>();
			
			try {
				BufferedReader infile = new BufferedReader(new FileReader(context.getApplicationInfo().dataDir+File.separator+INCLUDES_FILE_NAME));
				String line;
				while((line = infile.readLine()) != null) {
					String check_includes = line.substring(0, line.indexOf(";"));
					if(check_includes.equalsIgnoreCase(old_name)) {
						all_includes.add(new_name+";"+line.substring(line.indexOf(";")+1, line.length()));
					}
					else {all_includes.add(line);}
				}
				infile.close();
			}
			catch(Exception e) {
				e.printStackTrace();
			}
			
			try {
				BufferedWriter outfile = new BufferedWriter(new FileWriter(context.getApplicationInfo().dataDir+File.separator+INCLUDES_FILE_NAME));
				for(int i = 0; i < all_includes.size(); i++) {
					if(i+1 == all_includes.size()) {
						outfile.write(all_includes.get(i));
					}
					else {
						outfile.write(all_includes.get(i)+"\n");
					}
				}
				outfile.close();
			}
			catch(Exception e) {
				e.printStackTrace();
			}
				
		}
		
		/**
		 * Меняет состояние включения (0 - файлы в папке не удаляются, 1 - удаляются).
		 * @param include - путь включения.
		 * @param choise - состояние включения.
		 */
		public static void changeChoiseInclude(Context context, String include, String choise) {
			// A matching line is rebuilt as include + ";" + choise in the caller's spelling. The
			// value of choise is not checked, but getIncludesOnlyOn later needs it to be numeric.
			ArrayList<String> all_includes = new ArrayList<String>();
			
			try {
				BufferedReader infile = new BufferedReader(new FileReader(context.getApplicationInfo().dataDir+File.separator+INCLUDES_FILE_NAME));
				String line;
				while((line = infile.readLine()) != null) {
					String check_includes = line.substring(0, line.indexOf(";"));
					if(check_includes.equalsIgnoreCase(include)) {
						all_includes.add(include+";"+choise);
					}
					else {all_includes.add(line);}
				}
				infile.close();
			}
			catch(Exception e) {
				e.printStackTrace();
			}
			
			try {
				// The literal "/list_of_includes" names the same file as INCLUDES_FILE_NAME, so
				// the rewrite lands where the read came from.
				BufferedWriter outfile = new BufferedWriter(new FileWriter(context.getApplicationInfo().dataDir+"/list_of_includes"));
				for(int i = 0; i < all_includes.size(); i++) {
					if(i+1 == all_includes.size()) {
						outfile.write(all_includes.get(i));
					}
					else {
						outfile.write(all_includes.get(i)+"\n");
					}
				}
				outfile.close();
			}
			catch(Exception e) {
				e.printStackTrace();
			}
				
		}
		
		/**
		 * Возвращает список включений, файлы в папках которых удаляются.
		 */
		public static ArrayList<String> getIncludesOnlyOn(Context context) {
			// Returns the paths whose flag parses to 1, so [("/data/log","1"), ("/kate","0")]
			// gives ["/data/log"]. Integer.valueOf is unboxed for the == comparison. A non-numeric
			// flag throws NumberFormatException, which is not caught here.
			ArrayList<String> list = new ArrayList<String>();
				ArrayList<String[]> tmplist = getIncludes(context);
					if(tmplist.size() != 0) {
						for(int i = 0; i < tmplist.size(); i++) {
							if(Integer.valueOf(tmplist.get(i)[1]) == 1) {
								list.add(tmplist.get(i)[0]);
							}
						}
					}
			return list;
		}
		
	}
	
	public static class ErrorWriter {

		/**
		 * Appends one framed block holding the app name, version, the time as "HH:mm:ss  dd/MM/yy"
		 * and the message. The APP_NAME folder is created when missing. Once the file exceeds 100
		 * * 1024 = 102,400 bytes it is deleted and recreated before writing, so it holds only the
		 * entries since the last reset.
		 */
		public static void write(String ERROR_MESSAGE) {
			File f = new File(Environment.getExternalStorageDirectory().getPath()+File.separator+APP_NAME);
			if (!f.exists()) {
				f.mkdirs();
			}
			File f2 = new File(f.getPath() + File.separator + ERROR_FILE_NAME);
			try {
				if (!f2.exists()) {
					f2.createNewFile();
				} else if (f2.length() > 100 * 1024) {// 100Кб
					f2.delete();
					f2.createNewFile();
				}

				BufferedWriter outfile = new BufferedWriter(new FileWriter(f2.getPath(), true));
				String msg = "***********************************\n"
						+  APP_NAME + " " + APP_VERSION + "\n"
						+ "***********************************\n"
						+ "Time: " + new SimpleDateFormat("HH:mm:ss  dd/MM/yy").format(new Date())
						+ "\nMessage:\n" + ERROR_MESSAGE + "\n"
						+ "***********************************\n\n";
				outfile.write(msg);
				outfile.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public static class ErrorLoger implements Thread.UncaughtExceptionHandler {
		
		/**
		 * Holds whichever handler was the default when this object was built; it gets each crash
		 * after the file write.
		 */
		Thread.UncaughtExceptionHandler oldHandler = null;
		
		static ErrorLoger inContext(Context context) {
			return new ErrorLoger(context);
		}

		/**
		 * Build this before installing it with Thread.setDefaultUncaughtExceptionHandler.
		 * Otherwise oldHandler would point back at this instance and uncaughtException would
		 * recurse.
		 */
		public ErrorLoger(Context context) {
		    oldHandler = Thread.getDefaultUncaughtExceptionHandler();		    
		}
		    
		@Override
		public void uncaughtException(Thread thread, Throwable throwable) {
			// Renders the full stack trace into memory through a PrintStream. flush() makes sure
			// every byte reaches the buffer before it is decoded with the platform default
			// charset.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			PrintStream stream = new PrintStream(baos);
			throwable.printStackTrace(stream);
			stream.flush();
			String error = new String(baos.toByteArray());
			
			ErrorWriter.write(error);
			
			// Passes the crash on to the earlier handler so its normal behaviour still follows
			// once the trace is saved.
			if (oldHandler != null) oldHandler.uncaughtException(thread, throwable);

		}
	}
	
	/**
	 * Maps an SDK level to a display label. Levels without an entry make get() return null, so
	 * callers need a fallback.
	 */
	public static Map<Integer, String> getAndroidVersionsInfo() {
		Map<Integer, String> map = new HashMap<Integer, String>();
		map.put(2, "Android 1.1 «Banana Bread»");
		map.put(3, "Android 1.5 «Cupcake»");
		map.put(4, "Android 1.6 «Donut»");
		map.put(5, "Android 1.6 «Donut»");
		map.put(6, "Android 2.0 «Eclair»");
		map.put(7, "Android 2.1 «Eclair»");
		map.put(8, "Android 2.2 «Froyo»");
		map.put(9, "Android 2.3 «Gingerbread»");
		map.put(10, "Android 2.3 «Gingerbread»");
		map.put(11, "Android 3.0 «Honeycomb»");
		map.put(12, "Android 3.1 «Honeycomb»");
		map.put(13, "Android 3.2 «Honeycomb»");
		map.put(14, "Android 4.0 «Ice Cream Sandwich»");
		map.put(15, "Android 4.0 «Ice Cream Sandwich»");
		map.put(16, "Android 4.1 «Jelly Bean»");
		map.put(17, "Android 4.2 «Jelly Bean»");
		map.put(18, "Android 4.3 «Jelly Bean»");
		map.put(19, "Android 4.4 «KitKat»");
		map.put(20, "Android 4.4 «Wear»");
		map.put(21, "Android L");
		return map;
	}
	
	/**
	 * Picks the largest unit below 1024 and truncates to one decimal without rounding. For
	 * example, 1536 bytes → 1.5 → "1.5 Kb"; 2047 bytes → 1.999… → "1.9 Kb"; 500 → "500.0 b". The
	 * units step by 1024, so 1,048,576 bytes gives "1.0 Mb".
	 */
	public static String getSizeString(long bytes) {
		final double t = (double) bytes;
		String result = "";
		if(t < 1024) { // < 1KByte
			result = Double.toString(t).substring(0, Double.toString(t).indexOf(".")+2) + " b";
		}
		else if((t/1024) < 1024) { // < 1 MByte
			result = Double.toString(t/1024).substring(0, Double.toString(t/1024).indexOf(".")+2) + " Kb";
		}
		else if((t/1024/1024) < 1024) { // < 1 GByte
			result = Double.toString(t/1024/1024).substring(0, Double.toString(t/1024/1024).indexOf(".")+2) + " Mb";
		}
		else { // >= 1 GByte
			result = Double.toString(t/1024/1024/1024).substring(0, Double.toString(t/1024/1024/1024).indexOf(".")+2) + " Gb";
		}	
		return result;
	}
	
	/**
	 * Formats milliseconds as HH:MM:SS with zero padding and drops the sub-second remainder.
	 * 65,000 ms → sec 65, min 1, rest 5 → "00:01:05". 3,725,000 ms → sec 3725, min 62 → hrs 1,
	 * ost_min 2, sec1 5 → "01:02:05". Hours from 10 up are printed unpadded, so 100 hours start
	 * with "100:".
	 */
	public static String getTimeString(long mTime) {
		final long sec = mTime / 1000;
		String result = "";
		if(sec < 10) {
			result = "00:00:0"+Long.toString(sec);
		}
		else if(sec < 60) {
			result = "00:00:"+Long.toString(sec);
		}
		else {
			final long min = sec / 60;
			final long ost_sec = sec % 60;
			if(min < 10) {
				if(ost_sec < 10) {
					result = "00:0"+Long.toString(min)+":0"+Long.toString(ost_sec);
				}
				else {
					result = "00:0"+Long.toString(min)+":"+Long.toString(ost_sec);
				}
			}
			else if(min < 60) {
				if(ost_sec < 10) {
					result = "00:"+Long.toString(min)+":0"+Long.toString(ost_sec);
				}
				else {
					result = "00:"+Long.toString(min)+":"+Long.toString(ost_sec);
				}
			}
			else {
				final long hrs = min / 60;
				final long ost_min = min % 60;
				final long sec1 = sec % 60;
				if(hrs < 10) {
					if(ost_min < 10) {
						if(sec1 < 10) {
							result = "0"+Long.toString(hrs)+":0"+Long.toString(ost_min)+":0"+Long.toString(sec1);
						}
						else {
							result = "0"+Long.toString(hrs)+":0"+Long.toString(ost_min)+":"+Long.toString(sec1);
						}
					}
					else {
						if(sec1 < 10) {
							result = "0"+Long.toString(hrs)+":"+Long.toString(ost_min)+":0"+Long.toString(sec1);
						}
						else {
							result = "0"+Long.toString(hrs)+":"+Long.toString(ost_min)+":"+Long.toString(sec1);
						}
					}
				}
				else {
					if(ost_min < 10) {
						if(sec1 < 10) {
							result = Long.toString(hrs)+":0"+Long.toString(ost_min)+":0"+Long.toString(sec1);
						}
						else {
							result = Long.toString(hrs)+":0"+Long.toString(ost_min)+":"+Long.toString(sec1);
						}
					}
					else {
						if(sec1 < 10) {
							result = Long.toString(hrs)+":"+Long.toString(ost_min)+":0"+Long.toString(sec1);
						}
						else {
							result = Long.toString(hrs)+":"+Long.toString(ost_min)+":"+Long.toString(sec1);
						}
					}
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Reads the first line of cpu0's scaling_cur_freq and multiplies it by 1024. The int product
	 * stays in range only for readings up to 2,097,151. A missing file, an empty line or a parse
	 * error gives 0.
	 */
	public static int getCPUCurrentFreq() {		
		int freq = 0;
		File f = new File("/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq");
		if(f.exists()) {
			try {
				BufferedReader reader = new BufferedReader(new FileReader(f));
				String line = reader.readLine();
				reader.close();
				if(line != null && !line.isEmpty()) {
					freq = Integer.valueOf(line) * 1024;
				}
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}
		return freq;
	 }
	
	/**
	 * Returns cpu0's cpuinfo_max_freq reading as stored, without the ×1024 that getCPUCurrentFreq
	 * applies. A missing file or a parse error gives 0.
	 */
	public static int getCPUMaxFreg() {
		int freq = 0;		
		String dir = "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq";
		if(new File(dir).exists()) {
			try {
				BufferedReader infile = new BufferedReader(new FileReader(dir));
				String line = infile.readLine();
				if(line.length() != 0 || line != null) {
					freq = Integer.valueOf(line);
				}
				infile.close();
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}		
		return freq;
	}
	
	/**
	 * Same as getCPUMaxFreg, but reads cpuinfo_min_freq.
	 */
	public static int getCPUMinFreg() {
		int freq = 0;		
		String dir = "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq";
		if(new File(dir).exists()) {
			try {
				BufferedReader infile = new BufferedReader(new FileReader(dir));
				String line = infile.readLine();
				if(line.length() != 0 || line != null) {
					freq = Integer.valueOf(line);
				}
				infile.close();
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}		
		return freq;
	}	
	
	/**
	 * Each /proc/meminfo line becomes [name, first number], so "MemTotal:  1024000 kB" gives
	 * ["MemTotal","1024000"] and the unit is dropped. Exceptions are swallowed without printing: a
	 * line with no ":" stops the read, and the entries gathered so far are returned.
	 */
	public static ArrayList<ArrayList<String>> getMemInfo() {
		ArrayList<ArrayList<String>> list = new ArrayList<ArrayList<String>>();
		if(new File("/proc/meminfo").exists()) {
			try {
				BufferedReader infile = new BufferedReader(new FileReader("/proc/meminfo"));
				while(true) {
					String line = infile.readLine();
					if(line == null) {
						break;
					}
					
					ArrayList<String> temp = new ArrayList<String>();
					temp.add(line.split(":")[0]);
					temp.add((line.split(":")[1].trim().split(" ")[0]));
					list.add(temp);
				}
				infile.close();
			}
			catch(Exception e) {
			}
		}
		
		return list;
	}
	
	/**
	 * Scans every entry without breaking, so the last match wins. contains checks both the name
	 * and the number, so a key equal to some number string also matches. Returns "" when nothing
	 * matches or meminfo is unavailable.
	 */
	public static String getMemInfoByKey(String key) {		
		ArrayList<ArrayList<String>> list = getMemInfo();
		String value = "";
		if(list.size() != 0) {
			for(int i = 0; i < list.size(); i++) {
				if(list.get(i).contains(key)) {
					value = list.get(i).get(1);
				}
			}			
		}
		else {return value;}
		return value;
	}
	
	/**
	 * Returns true when any of five conditions holds: the user category is one of three named
	 * categories, the activation check passes, or the trial check passes. All three lookups run on
	 * every call, even when an earlier one already decided the result.
	 */
	public static boolean isRunApplication(Context context) {

		//начало обработки авторизации пользователя.—————————В ПРИЛОЖЕНИИ
		boolean 
		OWNER_USER = false,
		TESTER_USER = false,
		PRIVATE_USER = false;
		Users users = new Users(context);
		String USER_ID = users.getUserID();
		String CATEGORY = users.getUserCategory(USER_ID);
		if(CATEGORY.equals("CATEGORY_OWNER")) {
			OWNER_USER = true;
		}
		else if(CATEGORY.equals("CATEGORY_TESTER_USER")) {
			TESTER_USER = true;
		}
		else if(CATEGORY.equals("CATEGORY_PRIVATE_USER")) {
			PRIVATE_USER = true;
		}
		//конец обработки авторизации пользователя.*—————————————————————————
		
		//проверка факта активации приложения.————————————————————-ВО ФРЕЙМВОРКЕ
		ApplicationActivation applicationActivation = new ApplicationActivation(context);
		boolean ACTIVATED = applicationActivation.isActivated("ABSDROMZIKSCPPROGECT", ApplicationActivation.EXTERNAL_ACTIVATION_FILE_NAME_SCLEANERPRO, "GARVIVAN_PRO");
		//---------------------------------------------------------------------------------
		
		//проверка TRIAL-периода приложения.——————————————————————————ВО ФРЕЙМВОРКЕ
		TrialPeriodChecker tpc = new TrialPeriodChecker(context, "GARVIVAN_PRO_INSTALLATION_PREFIX".getBytes(), "SUN.GIRL".getBytes());
		boolean TRIAL_PERIOD = tpc.isTrialPeriod();
		//-----------------------------------------------------------------------------------
		
		if(ACTIVATED || OWNER_USER || TESTER_USER || PRIVATE_USER || TRIAL_PERIOD) {
			return true;
		}
		else {
			return false;
		}
	}
	
	/**
	 * The SQLite database file sits directly in the private data directory.
	 */
	public static String getDBFilePath(Context context) {
		return context.getApplicationInfo().dataDir+File.separator+"scp_db.sqlite";
	}
	
	/**
	 * Загружает иконки расширений. Имя файла иконки без расширения - список расширений через запятую.
	 */
	public static Map<String, Bitmap> getExtensionsIcons(Context context) {
		// The icon file name minus its last extension is a comma-separated list of extensions.
		// "jpg,jpeg.png" maps both "jpg" and "jpeg" to the same bitmap, and names without a dot
		// are skipped. When several files claim one extension, the one listed later wins;
		// File.list gives no guaranteed order.
		Map<String, Bitmap> extensions = new HashMap<String, Bitmap>();
		File f = new File(Settings.getExtensionsIconsPath(context));
		if(f.exists()) {
			String[] icons = f.list();
			if(icons != null && icons.length > 0) {
				for(int i = 0; i < icons.length; i++) {
					String icon_name = icons[i].trim();
					if(icon_name.contains(".")) {
						// The file is decoded before its name is split. A file that is not an
						// image yields null, which is stored under its extensions; the preview
						// code checks for null before using a map entry.
						Bitmap icon_bitmap = BitmapFactory.decodeFile(f.getPath()+File.separator+icon_name);
						String ext = icon_name.substring(0, icon_name.lastIndexOf("."));
						if(ext.contains(",")) {
							String[] ext_list = ext.split(",");
							if(ext_list != null && ext_list.length > 0) {
								for(int j = 0; j < ext_list.length; j++) {
									extensions.put(ext_list[j].toLowerCase(Locale.getDefault()), icon_bitmap);
								}
							}
						}
						else {
							extensions.put(ext.toLowerCase(Locale.getDefault()), icon_bitmap);
						}
					}
				}
			}
		}
		return extensions;
	}
	
	/**
	 * Returns the text after the last dot with its case unchanged: "a.tar.gz" → "gz", ".nomedia" →
	 * "nomedia", "name." → "". It returns null for null, empty or dotless names.
	 */
	public static String getFileExtension(String _name) {
		String answer = null;
		if(_name != null && _name.length() > 0 && _name.contains(".")) {
			int index = _name.lastIndexOf(".");
			answer = _name.substring(index+1);
		}		
		return answer;
	}
	
	/**
	 * Draws onto a 96×96 ARGB canvas using 64×64 icons. With no items it draws the default file
	 * icon. One item is centred at (16,16), because (96−64)/2 = 16. Two items are staggered by 32
	 * px. Three or more items use only the first three, staggered by 16 px. Both default drawables
	 * must be BitmapDrawable or the casts throw.
	 */
	public static Bitmap getViewActivityFilesPreview(ArrayList<GarviVanItemInfo> list, Drawable def_icon_file, Drawable def_icon_folder, Map<String, Bitmap> extensions) {
		Bitmap b = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(b);		
		if(list.size() > 0) {
			if(list.size() == 1) {
				GarviVanItemInfo sii = list.get(0);
				if(sii.isFile()) {
					String ext = SCPlib.getFileExtension(sii.getName());
					Bitmap bmp = Bitmap.createScaledBitmap(((BitmapDrawable) def_icon_file).getBitmap(), 64, 64, false);
					// An extension icon replaces the default file icon only when the lowercased
					// extension has a non-null map entry; folders always get the folder icon.
					if(ext != null && ext.length() > 0 && extensions.containsKey(ext.toLowerCase(Locale.getDefault()))) {
						Bitmap tmp = extensions.get(ext.toLowerCase(Locale.getDefault()));
						if(tmp != null) {
							bmp = Bitmap.createScaledBitmap(tmp, 64, 64, false);
						}
					}
					canvas.drawBitmap(Bitmap.createScaledBitmap(bmp, 64, 64, false), 16, 16, new Paint());
				}
				else {
					Bitmap bmp = Bitmap.createScaledBitmap(((BitmapDrawable)
							def_icon_folder).getBitmap(), 64, 64, false);
					canvas.drawBitmap(Bitmap.createScaledBitmap(bmp, 64, 64, false), 16, 16, new Paint());
				}
			}
			else if(list.size() == 2) {
				GarviVanItemInfo sii_1 = list.get(0);
				GarviVanItemInfo sii_2 = list.get(1);
				Bitmap bmp1;
				Bitmap bmp2;
				if(sii_1.isFile()) {
					bmp1 = Bitmap.createScaledBitmap(((BitmapDrawable) def_icon_file).getBitmap(), 64, 64, false);
				}
				else {
					bmp1 = Bitmap.createScaledBitmap(((BitmapDrawable) def_icon_folder).getBitmap(), 64, 64, false);
				}
				if(sii_2.isFile()) {
					bmp2 = Bitmap.createScaledBitmap(((BitmapDrawable) def_icon_file).getBitmap(), 64, 64, false);
				}
				else {
					bmp2 = Bitmap.createScaledBitmap(((BitmapDrawable) def_icon_folder).getBitmap(), 64, 64, false);
				}
				if(sii_1.isFile()) {					
					String ext1 = SCPlib.getFileExtension(sii_1.getName());
					if(ext1 != null && ext1.length() > 0 && extensions.containsKey(ext1.toLowerCase(Locale.getDefault()))) {
						Bitmap bmp = extensions.get(ext1.toLowerCase(Locale.getDefault()));
						if(bmp != null) {
							bmp1 = Bitmap.createScaledBitmap(bmp, 64, 64, false);							
						}
					}
				}
				if(sii_2.isFile()) {
					String ext2 = SCPlib.getFileExtension(sii_2.getName());
					if(ext2 != null && ext2.length() > 0 && extensions.containsKey(ext2.toLowerCase(Locale.getDefault()))) {
						Bitmap bmp = extensions.get(ext2.toLowerCase(Locale.getDefault()));
						if(bmp != null) {
							bmp2 = Bitmap.createScaledBitmap(bmp, 64, 64, false);
						}
					}
				}
				// The second item is drawn first at the top right, then the first item at the
				// bottom left. Where they overlap, the first item's icon is on top.
				canvas.drawBitmap(bmp2, 32, 0, new Paint());
				canvas.drawBitmap(bmp1, 0, 32, new Paint());
			}
			else {
				GarviVanItemInfo sii_1 = list.get(0);
				GarviVanItemInfo sii_2 = list.get(1);
				GarviVanItemInfo sii_3 = list.get(2);
				Bitmap bmp1;
				Bitmap bmp2;
				Bitmap bmp3;
				if(sii_1.isFile()) {
					bmp1 = Bitmap.createScaledBitmap(((BitmapDrawable) def_icon_file).getBitmap(), 64, 64, false);
				}
				else {
					bmp1 = Bitmap.createScaledBitmap(((BitmapDrawable) def_icon_folder).getBitmap(), 64, 64, false);
				}
				if(sii_2.isFile()) {
					bmp2 = Bitmap.createScaledBitmap(((BitmapDrawable) def_icon_file).getBitmap(), 64, 64, false);
				}
				else {
					bmp2 = Bitmap.createScaledBitmap(((BitmapDrawable) def_icon_folder).getBitmap(), 64, 64, false);
				}
				if(sii_3.isFile()) {
					bmp3 = Bitmap.createScaledBitmap(((BitmapDrawable) def_icon_file).getBitmap(), 64, 64, false);
				}
				else {
					bmp3 = Bitmap.createScaledBitmap(((BitmapDrawable) def_icon_folder).getBitmap(), 64, 64, false);
				}
				if(sii_1.isFile()) {					
					String ext1 = SCPlib.getFileExtension(sii_1.getName());
					if(ext1 != null && ext1.length() > 0 && extensions.containsKey(ext1.toLowerCase(Locale.getDefault()))) {
						Bitmap bmp = extensions.get(ext1.toLowerCase(Locale.getDefault()));
						if(bmp != null) {
							bmp1 = Bitmap.createScaledBitmap(bmp, 64, 64, false);							
						}
					}
				}
				if(sii_2.isFile()) {
					String ext2 = SCPlib.getFileExtension(sii_2.getName());
					if(ext2 != null && ext2.length() > 0 && extensions.containsKey(ext2.toLowerCase(Locale.getDefault()))) {
						Bitmap bmp = extensions.get(ext2.toLowerCase(Locale.getDefault()));
						if(bmp != null) {
							bmp2 = Bitmap.createScaledBitmap(bmp, 64, 64, false);
						}
					}
				}
				if(sii_3.isFile()) {
					String ext3 = SCPlib.getFileExtension(sii_3.getName());
					if(ext3 != null && ext3.length() > 0 && extensions.containsKey(ext3.toLowerCase(Locale.getDefault()))) {
						Bitmap bmp = extensions.get(ext3.toLowerCase(Locale.getDefault()));
						if(bmp != null) {
							bmp3 = Bitmap.createScaledBitmap(bmp, 64, 64, false);
						}
					}
				}
				// Drawing runs from back to front along the diagonal: the third item at (32,0),
				// the second at (16,16) and the first at (0,32), so list order sets the stacking.
				canvas.drawBitmap(bmp3, 32, 0, new Paint());
				canvas.drawBitmap(bmp2, 16, 16, new Paint());
				canvas.drawBitmap(bmp1, 0, 32, new Paint());
			}
		}
		else {
			// An empty list still returns a bitmap, showing the default file icon centred the same
			// way as a single item.
			final Bitmap def = Bitmap.createScaledBitmap(((BitmapDrawable)
					def_icon_file).getBitmap(), 64, 64, false);
			canvas.drawBitmap(def, 16, 16, new Paint());
		}
		
		return b;
	}
	
	/**
	 * Entries are lowercase extensions without a dot, matching getFileExtension's output once it
	 * is lowercased. "mmf" is in this list and in getMusicExtensions, so one extension can match
	 * both.
	 */
	public static ArrayList<String> getImagesExtensions() {
		ArrayList<String> list = new ArrayList<String>();
		list.add("png");
		list.add("bmp");
		list.add("ico");
		list.add("gif");
		list.add("jpg");
		list.add("jpeg");
		list.add("tif");
		list.add("tiff");
		list.add("mmf");
		list.add("svg");
		return list;
	}
	
	/**
	 * Audio extensions in the same lowercase, no-dot form. A caller that classifies by checking
	 * images first will report "mmf" as an image.
	 */
	public static ArrayList<String> getMusicExtensions() {
		ArrayList<String> list = new ArrayList<String>();
		list.add("aac");
		list.add("ac3");
		list.add("aud");
		list.add("audi");
		list.add("flac");
		list.add("mid");
		list.add("midi");
		list.add("mka");
		list.add("mmf");
		list.add("mp3");
		list.add("mpga");
		list.add("wav");
		list.add("wave");
		list.add("wma");		
		return list;
	}
	
	/**
	 * Video extensions in the same form. "mp4" appears twice, which does not change the result of
	 * a contains check.
	 */
	public static ArrayList<String> getVideoExtensions() {
		ArrayList<String> list = new ArrayList<String>();
		list.add("3gp");
		list.add("3gpp");
		list.add("asf");
		list.add("avi");
		list.add("divx");
		list.add("h264");
		list.add("mp4");
		list.add("mkv");
		list.add("mov");
		list.add("movie");
		list.add("mp4");
		list.add("mpeg");
		list.add("mpg");
		list.add("swf");
		list.add("vob");
		list.add("wmv");
		list.add("xvid");
		list.add("ts");
		list.add("webm");
		return list;
	}
	
	/**
	 * ext is compared case-sensitively, so callers should pass it lowercased. APK, common image
	 * and mp4/3gp files get a generated preview; any other extension, or null, returns null. For
	 * video, extensions.get(ext) supplies an optional overlay icon.
	 */
	public static Bitmap getFilePreview(Context context, final String path, String ext, Map<String, Bitmap> extensions) {
		Bitmap icon = null;
		if(ext != null){
			if(ext.equals("apk")) {
				icon = getAPKIcon(context, path);
			}
			else if(ext.equals("jpg") || ext.equals("jpeg") || ext.equals("png") 
					|| ext.equals("bmp") || ext.equals("gif")) {
				icon = getImagePreview(path);
			}
			else if(ext.equals("mp4") || ext.equals("3gp")) {
				icon = getVideoPreview(path, extensions.get(ext));
			}		
		}	
		return icon;
	}
	
	/**
	 * Reads the archive without installing it. Setting sourceDir and publicSourceDir to the
	 * archive path lets loadIcon resolve the icon from the file itself, a common Android
	 * technique. It returns null when the path is null or the archive cannot be parsed.
	 */
	public static Bitmap getAPKIcon(Context context, String PATH) {
		Bitmap bitmap = null;
		if(PATH != null) {
			PackageManager pm = context.getPackageManager();
			PackageInfo packageInfo = pm.getPackageArchiveInfo(PATH, 0);
			if (packageInfo != null) {
			    packageInfo.applicationInfo.sourceDir = PATH;
				packageInfo.applicationInfo.publicSourceDir = PATH;
				Drawable icon = packageInfo.applicationInfo.loadIcon(pm);
				if(icon != null) {
					if(icon instanceof BitmapDrawable) {
						bitmap = ((BitmapDrawable) icon).getBitmap();
					}
					else {
						// Drawables without a fixed size report −1, so Math.max(1, …) keeps the
						// bitmap dimensions valid, and the drawable is rasterised at its intrinsic
						// size.
						int w = Math.max(1, icon.getIntrinsicWidth());
						int h = Math.max(1, icon.getIntrinsicHeight());
						bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
						Canvas canvas = new Canvas(bitmap);
						icon.setBounds(0, 0, w, h);
						icon.draw(canvas);
					}
				}
			}
		}
		return bitmap;
	}
	
	/**
	 * First decodes only the bounds, then decodes with a power-of-two sample size so the result is
	 * about 96 px. For a 1000×800 image: 96/1000 = 0.096, log(0.096)/log(0.5) ≈ 3.38, which rounds
	 * to 3, so scale = 8 and the result is 125×100.
	 */
	public static Bitmap getImagePreview(String _path) {
		Bitmap b = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			FileInputStream fis = new FileInputStream(_path);
			BitmapFactory.decodeStream(fis, null, options);
			fis.close();

			int scale = 1;
			if (options.outHeight > 96 || options.outWidth > 96) {
				scale = (int) Math.pow(2, (int) Math.round(Math.log(96 / (double) Math.max(options.outHeight, options.outWidth)) / Math.log(0.5)));
			}

			BitmapFactory.Options options2 = new BitmapFactory.Options();
			options2.inSampleSize = scale;
			// The first stream was consumed by the bounds pass, so the file is opened again for
			// the real decode. An IOException is printed and null is returned.
			fis = new FileInputStream(_path);
			b = BitmapFactory.decodeStream(fis, null, options2);
			fis.close();
		}
		catch(IOException e) {
			e.printStackTrace();
		}
		return b;
	}
	
	public static Bitmap getVideoPreview(String _path, Bitmap _exticon) {
		// MICRO_KIND asks for a small square thumbnail. When both it and the extension icon exist,
		// a 44×44 badge is drawn in the bottom-right corner. Without a thumbnail the method
		// returns null.
		Bitmap b = ThumbnailUtils.createVideoThumbnail(_path, MediaStore.Video.Thumbnails.MICRO_KIND);
		if(b != null && _exticon != null) {
			Canvas canvas = new Canvas(b);
			canvas.drawBitmap(Bitmap.createScaledBitmap(_exticon, 44, 44, false), b.getWidth()-44, b.getHeight()-44, new Paint());
		}
		return b;
	}
	
	/**
	 * Backup archives get previews only for the five image extensions, compared case-sensitively;
	 * all other entries return null.
	 */
	public static Bitmap getBackupFilePreview(Context context, String zip, String path, String ext, Map<String, Bitmap> extensions) {
		Bitmap icon = null;
		if(ext != null){
			if(ext.equals("jpg") || ext.equals("jpeg") || ext.equals("png") 
					|| ext.equals("bmp") || ext.equals("gif")) {
				icon = getBackupImagePreview(zip, path);
			}	
		}	
		return icon;
	}
	
	/**
	 * Same two-pass sampling as getImagePreview, but reads the named entry inside the zip. The
	 * entry stream is opened twice because the bounds pass consumes the first one.
	 */
	public static Bitmap getBackupImagePreview(String zip, String path) {
		Bitmap b = null;
		try {			
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			ZipFile zf = new ZipFile(zip);               
			InputStream is = zf.getInputStream(zf.getEntry(path));
			BitmapFactory.decodeStream(is, null, options);
			is.close();

			int scale = 1;
			if (options.outHeight > 96 || options.outWidth > 96) {
				scale = (int) Math.pow(2, (int) Math.round(Math.log(96 / (double) Math.max(options.outHeight, options.outWidth)) / Math.log(0.5)));
			}

			BitmapFactory.Options options2 = new BitmapFactory.Options();
			options2.inSampleSize = scale;
			is = zf.getInputStream(zf.getEntry(path));
			b = BitmapFactory.decodeStream(is, null, options2);
			is.close();
		}
		catch(IOException e) {
			e.printStackTrace();
		}
		return b;
	}
	
	/**
	 * Computes current as a percent of total and truncates to one decimal: total 200, current 50 →
	 * 50/2 = 25.0 → "25.0". A zero total or zero current gives "0.0".
	 */
	public static String getPercents(double total, double current) {
		return total != 0 && current != 0 ? Double.toString((current/(total/100))).substring(0, Double.toString((current/(total/100))).indexOf(".")+2) : "0.0";
	}
	
	/**
	 * Integer percent. When max ≥ 100 it divides value by max/100, so max 1000 and value 250 give
	 * 250/10 = 25. A smaller max uses value*100/max, so max 8 and value 2 give 200/8 = 25. A zero
	 * max or value gives 0.
	 */
	public static int getPercentsValue(long max, long value) {
		return value != 0 && max != 0 ? (int) (max >= 100 ? value / (max / 100) : value * 100 / max) : 0;
	}
	
	/**
	 * Picks a unit by range (under 1 minute, under 1 hour, under 1 day, otherwise days) and
	 * truncates to whole units. One string resource is used for a count of 1, another for 2–4, and
	 * a third for 0 or 5 and above. For example, 90,000 ms → 1 minute → str227, and 3 hours →
	 * str231.
	 */
	public static String getPeriodString(Context _context, long millis) {
		String result = "";
			if(millis < 1000 * 60) {//секунды
			int value = (int) (millis/1000);
			if(value == 0) {
				result = "0 " + _context.getString(R.string.str226);
			}
			else if(value == 1) {
				result = Integer.toString(value) + " " + _context.getString(R.string.str224);
			}
			else if(value < 5) {
				result = Integer.toString(value) + " " + _context.getString(R.string.str225);
			}
			else {result = Integer.toString(value) + " " + _context.getString(R.string.str226);}
		}
		else if(millis < 1000 * 60 * 60) {//минуты
			int value = (int) (millis/(1000 * 60));
			if(value == 0) {
				result = "0 " + _context.getString(R.string.str229);
			}
			else if(value == 1) {
				result = Integer.toString(value) + " " + _context.getString(R.string.str227);
			}
			else if(value < 5) {
				result = Integer.toString(value) + " " + _context.getString(R.string.str228);
			}
			else {result = Integer.toString(value) + " " + _context.getString(R.string.str229);}
		}
		else if(millis < 1000 * 60 * 60 * 24) {//часы
			int value = (int) (millis/(1000 * 60 * 60));
			if(value == 0) {
				result = "0 " + _context.getString(R.string.str232);
			}
			else if(value == 1) {
				result = Integer.toString(value) + " " + _context.getString(R.string.str230);
			}
			else if(value < 5) {
				result = Integer.toString(value) + " " + _context.getString(R.string.str231);
			}
			else {result = Integer.toString(value) + " " + _context.getString(R.string.str232);}
		}
		else {//дни
			int value = (int) (millis/(1000 * 60 * 60 * 24));
			if(value == 0) {
				result = "0 " + _context.getString(R.string.str235);
			}
			else if(value == 1) {
				result = Integer.toString(value) + " " + _context.getString(R.string.str233);
			}
			else if(value < 5) {
				result = Integer.toString(value) + " " + _context.getString(R.string.str234);
			}
			else {result = Integer.toString(value) + " " + _context.getString(R.string.str235);}
		}
		
		return result;
	}
	
	/**
	 * Copies each parsed mount into a MountedDeviceItem with its path, type, total and available
	 * sizes. The "/" and "/mnt/asec" entries then have their sizes replaced by sums over other
	 * entries.
	 */
	public static ArrayList<MountedDeviceItem> getMountedDeviceItems() {
		final ArrayList<MountedDeviceItem> list_dvi = new ArrayList<MountedDeviceItem>();
		final ArrayList<String[]> data = new ArrayList<String[]>();			
		MountsParser mp = new MountsParser();
		ArrayList<MountItem> list = mp.getItems();
		if(list != null && list.size() > 0) {
			for(int i = 0; i < list.size(); i++) {
				MountItem item = list.get(i);
				String path = item.getMountPath();
				String TYPE = item.getType();
				long MAX = item.getTotalSize();
				long AVAIL = item.getAvailableSize();
				MountedDeviceItem dvi = new MountedDeviceItem();
				dvi.setPath(path);
				dvi.setType(TYPE);
				dvi.setMax(MAX);
				dvi.setAvailable(AVAIL);
				list_dvi.add(dvi);
			}
		}
		
		for(int i = 0; i < list_dvi.size(); i++) {
			MountedDeviceItem dvi = list_dvi.get(i);
			String PATH = dvi.getPath();
			// For "/", it sums every entry whose type neither starts with "/dev/block/vold/" nor
			// equals "tmpfs", including the "/" entry's own original values. Sizes of −1 are left
			// out of the sums.
			if(PATH.equals("/")) {
				long MAX = 0;
				long AVAIL = 0;
				for(int j = 0; j < list_dvi.size(); j++) {
					String TYPE = list_dvi.get(j).getType();
					if(!TYPE.startsWith("/dev/block/vold/") && !TYPE.equals("tmpfs")) {
						long item_max = list_dvi.get(j).getMax();
						long item_avail = list_dvi.get(j).getAvailable();
						if(item_max != -1) {MAX = MAX + item_max;}
						if(item_avail != -1) {AVAIL = AVAIL + item_avail;}
					}
				}
				dvi.setMax(MAX);
				dvi.setAvailable(AVAIL);
				list_dvi.set(i, dvi);
			}
			else if(PATH.equals("/mnt/asec")) {
				long MAX = 0;
				long AVAIL = 0;
				for(int j = 0; j < list_dvi.size(); j++) {
					String TYPE = list_dvi.get(j).getType();
					if(TYPE.startsWith("/dev/block/dm")) {
						long item_max = list_dvi.get(j).getMax();
						long item_avail = list_dvi.get(j).getAvailable();
						if(item_max != -1) {MAX = MAX + item_max;}
						if(item_avail != -1) {AVAIL = AVAIL + item_avail;}
					}
				}
				dvi.setMax(MAX);
				dvi.setAvailable(AVAIL);
				list_dvi.set(i, dvi);
			}
		}

		return list_dvi;
	}
	
	/**
	 * Formats a count of minutes as DD:HH:MM. 45 → "00:00:45"; 90 → "00:01:30"; 1500 → 25 h →
	 * "01:01:00". Zero or negative input keeps "00:00:00", and days from 10 up are printed
	 * unpadded.
	 */
	public static String getAutostartTimeString(long minutes) {
		String result = "00:00:00";
		long hours;
		long days;
		long ost_minutes;
		long ost_hours;
		if(minutes > 0) {
			if(minutes < 10) {
				result = "00:00:0"+Long.toString(minutes);
			}
			else if(minutes < 60) {
				result = "00:00:"+Long.toString(minutes);
			}
			else {	
				hours = minutes / 60;
				ost_minutes = minutes % 60;
				if(hours < 10) {
					if(ost_minutes < 10) {
						result = "00:0"+Long.toString(hours)+":0"+Long.toString(ost_minutes);
					}
					else {
						result = "00:0"+Long.toString(hours)+":"+Long.toString(ost_minutes);
					}
				}
				else if(hours < 24) {
					if(ost_minutes < 10) {
						result = "00:"+Long.toString(hours)+":0"+Long.toString(ost_minutes);
					}
					else {
						result = "00:"+Long.toString(hours)+":"+Long.toString(ost_minutes);
					}
				}
				else {
					days = hours / 24;
					ost_hours = hours % 24;
					if(days < 10) {
						if(ost_hours < 10) {
							if(ost_minutes < 10) {
								result = "0"+Long.toString(days)+":0"+Long.toString(ost_hours)+":0"+Long.toString(ost_minutes);
							}
							else {
								result = "0"+Long.toString(days)+":0"+Long.toString(ost_hours)+":"+Long.toString(ost_minutes);
							}
						}
						else {
							if(ost_minutes < 10) {
								result = "0"+Long.toString(days)+":"+Long.toString(ost_hours)+":0"+Long.toString(ost_minutes);
							}
							else {
								result = "0"+Long.toString(days)+":"+Long.toString(ost_hours)+":"+Long.toString(ost_minutes);
							}
						}
					}
					else {
						if(ost_hours < 10) {
							if(ost_minutes < 10) {
								result = Long.toString(days)+":0"+Long.toString(ost_hours)+":0"+Long.toString(ost_minutes);
							}
							else {
								result = Long.toString(days)+":0"+Long.toString(ost_hours)+":"+Long.toString(ost_minutes);
							}
						}
						else {
							if(ost_minutes < 10) {
								result = Long.toString(days)+":"+Long.toString(ost_hours)+":0"+Long.toString(ost_minutes);
							}
							else {
								result = Long.toString(days)+":"+Long.toString(ost_hours)+":"+Long.toString(ost_minutes);
							}
						}
					}
				}		
			}
		}
		return result;
	}
	
	/**
	 * Builds one instance of each widget class with id 0 and flag 0, then calls update() on each
	 * one, so both widget kinds are refreshed in a single call.
	 */
	public static void setActivationMessageToAllWidgets(Context context) {
		WidgetCleaner widgetMain = new WidgetCleaner(context, 0);
		widgetMain.setFlag(0);
		widgetMain.update();
		WidgetFSScanner widgetFSScanner = new WidgetFSScanner(context, 0);
		widgetFSScanner.setFlag(0);
		widgetFSScanner.update();
	}
}
