/*
 * Deletes batches of items that were gathered earlier, grouped into categories, and counts the
 * outcome. The caller sets option flags and category lists through the setters, then calls
 * start(). start() adds up the expected size and the number of entries, and may open a root
 * console session. It then hands off to startDelete, which walks the non-empty categories in a
 * fixed order and sends each entry to deleteFile, deleteFolder or deleteEmptyFolder. Each of these
 * either passes the path to RecycleUtil, calls File.delete, or runs shell rm through
 * ConsoleSession. A later existence check decides whether the success counters grow or the item
 * joins bad_items with a reason string.
 */
package ru.garvivan.pro.lib;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import ru.garvivan.pro.R;
import ru.garvivan.pro.lib.SCPlib.Logger;

public class Deleter {
	private final int ERROR_UNKNOWN = 0;
	
	/**
	 * Static, so every Deleter shares this flag, and each constructor call sets it back to false
	 * for all instances.
	 */
	private static boolean DO_LOG = false;
	
	private Context context;
	private boolean DELETE_ONLY_FILES;
	/**
	 * When true, deleteFolder removes only the listed children and makes no attempt on the owner
	 * directory itself.
	 */
	private boolean DONT_DELETE_PARENT_FOLDER;
	/**
	 * Must be set before start(), because start() creates recycleManager only when this is true,
	 * and every delete method then sends removals through it.
	 */
	private boolean DELETE_TO_RECYCLE;
	/**
	 * Holds the requested mode only until start(), which overwrites it with whether the console
	 * session reports root. It is used as the fallback when File.canWrite() returns false.
	 */
	private boolean ROOT_MODE;
	/**
	 * When true and recycling is off, nothing is removed, but the existence check still runs, so
	 * every existing item ends up in bad_items.
	 */
	private boolean DEVELOP_DELETE_EMULATION;
	
	/**
	 * Each setter stores the caller's list itself, not a copy. start() counts these lists and
	 * startDelete walks them in a fixed order.
	 */
	private ArrayList<GarviVanItemInfo> files_by_extension;
	private ArrayList<GarviVanItemInfo> files_by_names;
	private ArrayList<FolderByName> folders_by_names;
	private ArrayList<GarviVanItemInfo> empty_files;
	private ArrayList<GarviVanItemInfo> empty_folders;
	private ArrayList<Dublicate> dublicates;
	private ArrayList<FolderByName> lostdir;
	private ArrayList<AppDataItem> app_cache;
	private ArrayList<UserIncludeItem> includes;
	private ArrayList<GarviVanItemInfo> apk_files;
	private ArrayList<GarviVanItemInfo> top10_biggest_files;
	private ArrayList<GarviVanItemInfo> top10_oldest_files;
	private ArrayList<GarviVanItemInfo> stranges_files;
	private ArrayList<AppDataItem> app_trash;
	/**
	 * Consulted only before a root "rm -r" of a folder's owner directory in deleteFolder.
	 */
	private ForbiddenFolders forbidden_folders;
	
	/**
	 * Every item that was missing or still existed after its attempt, each tagged through setInfo
	 * with a reason string. deleteFolder can add both children and the owner.
	 */
	private ArrayList<GarviVanItemInfo> bad_items;

	private RecycleUtil recycleManager;
	/**
	 * Created at most once per Deleter and reused by later start() calls on the same instance.
	 */
	private ConsoleSession console_session;
	
	private boolean ERROR;
	private int ERROR_TYPE;
	
	/**
	 * Sum of sizes computed by start() before any deletion. DELETED_SIZE below grows only for
	 * items confirmed gone.
	 */
	private long TOTAL_SIZE;
	private long DELETED_SIZE;
	/**
	 * One unit per top-level entry, whatever its size. For example, a folder holding 30 files
	 * counts as 1.
	 */
	private int MAX_PROGRESS;
	/**
	 * Grows once per attempted entry, whatever the outcome. DELETED_GOOD_PROGRESS grows only when
	 * a top-level entry is confirmed gone.
	 */
	private int CURRENT_PROGRESS;
	private int DELETED_GOOD_PROGRESS;
	/**
	 * Set before each entry. For the app cache and app trash categories it holds the app name
	 * rather than a path.
	 */
	private String CURRENT_ITEM_PATH;
	private String CURRENT_ACTION;
	private int DELETED_FILES;
	private int DELETED_FOLDERS;
	private boolean ALIVE;
	/**
	 * Never cleared once stop() sets it, so start() on a stopped Deleter returns without doing
	 * anything.
	 */
	private boolean CANCELED;
	
	/**
	 * Starts every category as an empty list, so start() works whichever subset of setters was
	 * called.
	 */
	public Deleter(Context _context) {
		context = _context;
		
		DELETE_ONLY_FILES = false;
		DONT_DELETE_PARENT_FOLDER = false;
		DELETE_TO_RECYCLE = false;
		ROOT_MODE = false;
		DEVELOP_DELETE_EMULATION = false;
		
		files_by_extension = new ArrayList<GarviVanItemInfo>();
		files_by_names = new ArrayList<GarviVanItemInfo>();
		folders_by_names = new ArrayList<FolderByName>();
		empty_files = new ArrayList<GarviVanItemInfo>();
		empty_folders = new ArrayList<GarviVanItemInfo>();
		dublicates = new ArrayList<Dublicate>();
		lostdir = new ArrayList<FolderByName>();
		app_cache = new ArrayList<AppDataItem>();
		includes = new ArrayList<UserIncludeItem>();
		apk_files = new ArrayList<GarviVanItemInfo>();
		top10_biggest_files = new ArrayList<GarviVanItemInfo>();
		top10_oldest_files = new ArrayList<GarviVanItemInfo>();
		stranges_files = new ArrayList<GarviVanItemInfo>();
		app_trash = new ArrayList<AppDataItem>();
		forbidden_folders = new ForbiddenFolders();
		
		bad_items = new ArrayList<GarviVanItemInfo>();
		
		ERROR_TYPE = 0;
		TOTAL_SIZE = 0;
		DELETED_SIZE = 0;
		MAX_PROGRESS = 0;
		CURRENT_PROGRESS = 0;
		DELETED_GOOD_PROGRESS = 0;
		CURRENT_ITEM_PATH = null;
		CURRENT_ACTION = null;
		DELETED_FILES = 0;
		DELETED_FOLDERS = 0;
		ALIVE = true;
		CANCELED = false;
		DO_LOG = false;
	}
	
	public void setDoLog(boolean _value) {
		DO_LOG = _value;
	}
	
	public void setEmulationDelete(boolean _value) {
		DEVELOP_DELETE_EMULATION = _value;
	}
	
	public void setRootMode(boolean _value) {
		ROOT_MODE = _value;
	}
	
	public void deleteOnlyFiles(boolean _value) {
		DELETE_ONLY_FILES = _value;
	}
	
	public void dontDeleteParentFolder(boolean _value) {
		DONT_DELETE_PARENT_FOLDER = _value;
	}
	
	public void deleteToRecycle(boolean _value) {
		DELETE_TO_RECYCLE = _value;
	}
	
	/**
	 * The list is kept by reference. Changes the caller makes before start() change what is
	 * deleted, and the delete methods call setInfo on its elements.
	 */
	public void setFilesByExtensions(ArrayList<GarviVanItemInfo> _list) {
		files_by_extension = _list;
	}
	
	public void setFilesByNames(ArrayList<GarviVanItemInfo> _list) {
		files_by_names = _list;
	}
	
	public void setFoldersByNames(ArrayList<FolderByName> _list) {
		folders_by_names = _list;
	}
	
	public void setEmptyFiles(ArrayList<GarviVanItemInfo> _list) {
		empty_files = _list;
	}
	
	public void setEmptyFolders(ArrayList<GarviVanItemInfo> _list) {
		empty_folders = _list;
	}
	
	public void setDublicates(ArrayList<Dublicate> _list) {
		dublicates = _list;
	}
	
	public void setLOSTDIR(ArrayList<FolderByName> _list) {
		lostdir = _list;
	}
	
	public void setAppCache(ArrayList<AppDataItem> _list) {
		app_cache = _list;
	}
	
	public void setIncludes(ArrayList<UserIncludeItem> _list) {
		includes = _list;
	}
	
	public void setApkFiles(ArrayList<GarviVanItemInfo> _list) {
		apk_files = _list;
	}
	
	public void setTOP10BiggestFiles(ArrayList<GarviVanItemInfo> _list) {
		top10_biggest_files = _list;
	}
	
	public void setTOP10OldestFiles(ArrayList<GarviVanItemInfo> _list) {
		top10_oldest_files = _list;
	}
	
	public void setStrangesFiles(ArrayList<GarviVanItemInfo> _list) {
		stranges_files = _list;
	}
	
	public void setAppTrash(ArrayList<AppDataItem> _list) {
		app_trash = _list;
	}
	
	/**
	 * Returns at once if stop() was already called. Otherwise it works synchronously, and deletion
	 * is finished when this method returns.
	 */
	public void start() {
		if (CANCELED) return;
		
		ALIVE = true;
		
		if (DELETE_TO_RECYCLE) {
			recycleManager = new RecycleUtil(context);
			recycleManager.setEmulationDelete(DEVELOP_DELETE_EMULATION);
		}
		
		// Example: two files by extension of 100 and 250 bytes, plus one app cache entry with
		// inner 40 and external 10, give TOTAL_SIZE 400.
		TOTAL_SIZE = 0;
		
		for (int i = 0; i < files_by_extension.size(); i++)
			TOTAL_SIZE += files_by_extension.get(i).getSize();
		
		for (int i = 0; i < files_by_names.size(); i++)
			TOTAL_SIZE += files_by_names.get(i).getSize();
		
		// Folder categories add only the sizes of their listed files, not a size for the folder
		// entry itself.
		for (int i = 0; i < folders_by_names.size(); i++) {
			ArrayList<GarviVanItemInfo> files = folders_by_names.get(i).getIncludesFiles();
			
			for (int j = 0; j < files.size(); j++)
				TOTAL_SIZE += files.get(j).getSize();
		}
		
		// Only the duplicate copy's size counts, because only that copy is deleted below.
		for (int i = 0; i < dublicates.size(); i++)
			TOTAL_SIZE += dublicates.get(i).getDublicate().getSize();
		
		for (int i = 0; i < lostdir.size(); i++) {
			ArrayList<GarviVanItemInfo> files = lostdir.get(i).getIncludesFiles();
			
			for (int j = 0; j < files.size(); j++)
				TOTAL_SIZE += files.get(j).getSize();
		}
		
		for (int i = 0; i < app_cache.size(); i++) {
			AppDataItem adi = app_cache.get(i);
			
			TOTAL_SIZE += adi.getInnerCacheSize();
			TOTAL_SIZE += adi.getExternalCacheSize();
		}
		
		for (int i = 0; i < includes.size(); i++) {
			UserIncludeItem uii = includes.get(i);
			GarviVanItemInfo owner = uii.getItem();
			
			// A file include adds its own size. A folder include adds the sizes of its listed
			// files instead.
			if (owner.isFile())
				TOTAL_SIZE += owner.getSize();
			else {
				ArrayList<GarviVanItemInfo> files = uii.getIncludeFiles();
				
				for (int j = 0; j < files.size(); j++)
					TOTAL_SIZE += files.get(j).getSize();
			}
		}
		
		for (int i = 0; i < apk_files.size(); i++)
			TOTAL_SIZE += apk_files.get(i).getSize();
		
		for (int i = 0; i < top10_biggest_files.size(); i++)
			TOTAL_SIZE += top10_biggest_files.get(i).getSize();
		
		for (int i = 0; i < top10_oldest_files.size(); i++)
			TOTAL_SIZE += top10_oldest_files.get(i).getSize();
		
		for (int i = 0; i < stranges_files.size(); i++)
			TOTAL_SIZE += stranges_files.get(i).getSize();
		
		for (int i = 0; i < app_trash.size(); i++) {
			AppDataItem adi = app_trash.get(i);
			
			TOTAL_SIZE += adi.getInnerTrashSize();
			TOTAL_SIZE += adi.getExternalTrashSize();
		}
		
		// Unlike TOTAL_SIZE, this also counts empty_files and empty_folders, one unit per entry.
		MAX_PROGRESS = files_by_extension.size() + files_by_names.size() +
					folders_by_names.size() + dublicates.size() +
					lostdir.size() + includes.size() +
					empty_files.size() + empty_folders.size() +
					app_cache.size() + apk_files.size() +
					top10_biggest_files.size() + top10_oldest_files.size() +
					stranges_files.size() + app_trash.size();
		
		CURRENT_PROGRESS = 0;
		DELETED_GOOD_PROGRESS = 0;
		
		if (ROOT_MODE) {
			// The session is created and asked for root only the first time. Later start() calls
			// reuse it.
			if (console_session == null) {
				console_session = new ConsoleSession(context);
				console_session.startRootMode();
			}
			
			// Downgrades the request to what the session actually reports.
			if (console_session.isRotedNow())
				ROOT_MODE = true;
			else ROOT_MODE = false;
			
			// recycleManager exists here only because DELETE_TO_RECYCLE was checked above, so it
			// is given the session only in that case.
			if (ROOT_MODE && DELETE_TO_RECYCLE)
				recycleManager.setRootMode(ROOT_MODE, console_session);
		}
		
		startDelete();
	}
	
	/**
	 * Called only from start(), after the totals and root state are ready. The category order
	 * below is the order in which deletion happens.
	 */
	private void startDelete() {
		if (DO_LOG)
			Logger.log(getClass().getSimpleName(), "начало удаления");
		
		if (DELETE_TO_RECYCLE) {
			// The recycler is opened before any removal and closed after the last category.
			recycleManager.open();
			recycleManager.setDoLog(DO_LOG);
			
			if (DO_LOG)
				Logger.log(getClass().getSimpleName(), "корзина подготовлена");
		}
		
		GarviVanItemInfo sii;
		
		if (files_by_extension.size() > 0) {
			if (DO_LOG)
				Logger.log(getClass().getSimpleName(), "--- удаление файлов по расширениям ---");
			
			CURRENT_ACTION = context.getString(R.string.str041);
			
			// CANCELED is checked before each entry, so stop() takes effect between entries. The
			// entry in progress always finishes.
			for (int i = 0; i < files_by_extension.size() && !CANCELED; i++) {
				sii = files_by_extension.get(i);
				
				CURRENT_ITEM_PATH = sii.getPath();
				
				deleteFile(sii);
				
				// Counts the attempt. A failed entry still advances this but not
				// DELETED_GOOD_PROGRESS.
				CURRENT_PROGRESS++;
			}
		}
		
		if (files_by_names.size() > 0) {
			if (DO_LOG)
				Logger.log(getClass().getSimpleName(), "--- удаление файлов по именам ---");
			
			CURRENT_ACTION = context.getString(R.string.str042);
			
			for (int i = 0; i < files_by_names.size() && !CANCELED; i++) {
				sii = files_by_names.get(i);
				
				CURRENT_ITEM_PATH = sii.getPath();
				
				deleteFile(sii);
				
				CURRENT_PROGRESS++;
			}
		}
		
		if (folders_by_names.size() > 0) {
			if (DO_LOG)
				Logger.log(getClass().getSimpleName(), "--- удаление папок по именам ---");
			
			CURRENT_ACTION = context.getString(R.string.str040);
			
			for (int i = 0; i < folders_by_names.size() && !CANCELED; i++) {
				FolderByName fbn = folders_by_names.get(i);
				
				CURRENT_ITEM_PATH = fbn.getFolder().getPath();
				
				// Passes the folder together with its listed files and subfolders, which
				// deleteFolder removes before the folder itself.
				deleteFolder(fbn.getFolder(), fbn.getIncludesFiles(), fbn.getIncludesFolders());
				
				CURRENT_PROGRESS++;
			}
		}
		
		if (empty_files.size() > 0) {
			if (DO_LOG)
				Logger.log(getClass().getSimpleName(), "--- удаление пустых файлов ---");
			
			// Empty files go through the same path as ordinary files.
			CURRENT_ACTION = context.getString(R.string.str043);
			
			for (int i = 0; i < empty_files.size() && !CANCELED; i++) {
				sii = empty_files.get(i);
				
				CURRENT_ITEM_PATH = sii.getPath();
				
				deleteFile(sii);
				
				CURRENT_PROGRESS++;
			}
		}
		
		if (empty_folders.size() > 0) {
			if (DO_LOG)
				Logger.log(getClass().getSimpleName(), "--- удаление пустых папок ---");
			
			CURRENT_ACTION = context.getString(R.string.str044);
			
			for (int i = 0; i < empty_folders.size() && !CANCELED; i++) {
				sii = empty_folders.get(i);
				
				CURRENT_ITEM_PATH = sii.getPath();
				
				// Uses deleteEmptyFolder, which runs plain "rm -r" under root without the
				// forbidden folder check that deleteFolder makes.
				deleteEmptyFolder(sii);
				
				CURRENT_PROGRESS++;
			}
		}
		
		if (dublicates.size() > 0) {
			if (DO_LOG)
				Logger.log(getClass().getSimpleName(), "--- удаление дубликатов ---");
			
			CURRENT_ACTION = context.getString(R.string.str045);
			
			for (int i = 0; i < dublicates.size() && !CANCELED; i++) {
				// Only the duplicate copy is removed. The other file of the pair is left alone.
				sii = dublicates.get(i).getDublicate();
				
				CURRENT_ITEM_PATH = sii.getPath();
				
				deleteFile(sii);
				
				CURRENT_PROGRESS++;
			}
		}
		
		if (lostdir.size() > 0) {
			if (DO_LOG)
				Logger.log(getClass().getSimpleName(), "--- удаление LOST.DIR ---");
			
			CURRENT_ACTION = context.getString(R.string.str046);
			
			for (int i = 0; i < lostdir.size() && !CANCELED; i++) {
				FolderByName fbn = lostdir.get(i);
				
				CURRENT_ITEM_PATH = fbn.getFolder().getPath();
				
				deleteFolder(fbn.getFolder(), fbn.getIncludesFiles(), fbn.getIncludesFolders());
				
				CURRENT_PROGRESS++;
			}
		}
		
		if (app_cache.size() > 0) {
			if (DO_LOG)
				Logger.log(getClass().getSimpleName(), "--- удаление кэша приложений ---");
			
			CURRENT_ACTION = context.getString(R.string.str063);
			
			for (int i = 0; i < app_cache.size() && !CANCELED; i++) {
				AppDataItem adi = app_cache.get(i);
				
				CURRENT_ITEM_PATH = adi.getName();

				ArrayList<GarviVanItemInfo> inner_files = adi.getInnerCacheFiles();
				ArrayList<GarviVanItemInfo> inner_folders = adi.getInnerCacheFolders();
				
				ArrayList<GarviVanItemInfo> ext_files = adi.getExternalCacheFiles();
				ArrayList<GarviVanItemInfo> ext_folders = adi.getExternalCacheFolders();
				
				// Builds a folder item for the app's internal cache directory from its package,
				// for example /data/data/com.example.app/cache, and only when something is listed
				// there. Unless DONT_DELETE_PARENT_FOLDER is set, deleteFolder then also tries to
				// remove the cache directory itself.
				if (inner_files.size() + inner_folders.size() > 0) {
					GarviVanItemInfo sii_inner_cache =
							new GarviVanItemInfo(
								"/data/data/" + adi.getPackage() + "/cache",
								"cache", 2
							);
					sii_inner_cache.setParent("/data/data/" + adi.getPackage());
					
					deleteFolder(sii_inner_cache, inner_files, inner_folders);
				}

				if (ext_files.size() + ext_folders.size() > 0) {
					// Same for the external cache, placed under the external storage root at
					// Android/data/<package>/cache.
					GarviVanItemInfo sii_ext_cache =
							new GarviVanItemInfo(
								Environment.getExternalStorageDirectory().getPath() + File.separator + "Android/data/" + adi.getPackage() + "/cache",
								"cache", 2
							);
					sii_ext_cache.setParent(Environment.getExternalStorageDirectory().getPath() + File.separator + "Android/data/" + adi.getPackage());
					
					deleteFolder(sii_ext_cache, ext_files, ext_folders);
				}
				
				// Counts one unit per app, even when both the internal and the external cache were
				// processed.
				CURRENT_PROGRESS++;
			}
		}
		
		if (includes.size() > 0) {
			if (DO_LOG)
				Logger.log(getClass().getSimpleName(), "--- удаление включений ---");
			
			CURRENT_ACTION = context.getString(R.string.str047);
			
			for (int i = 0; i < includes.size() && !CANCELED; i++) {
				UserIncludeItem uii = includes.get(i);
				GarviVanItemInfo owner = uii.getItem();
				
				CURRENT_ITEM_PATH = owner.getPath();
				
				// A file include is deleted directly. A folder include removes its listed files
				// and subfolders, then the folder.
				if (owner.isFile())
					deleteFile(owner);
				else {
					deleteFolder(owner, uii.getIncludeFiles(), uii.getIncludeFolders());
				}
				
				CURRENT_PROGRESS++;
			}
		}
		
		if (apk_files.size() > 0) {
			if (DO_LOG)
				Logger.log(getClass().getSimpleName(), "--- удаление APK-файлов ---");
			
			CURRENT_ACTION = context.getString(R.string.str048);
			
			for (int i = 0; i < apk_files.size() && !CANCELED; i++) {
				sii = apk_files.get(i);
				
				CURRENT_ITEM_PATH = sii.getPath();
				
				deleteFile(sii);
				
				CURRENT_PROGRESS++;
			}
		}
		
		if (top10_biggest_files.size() > 0) {
			if (DO_LOG)
				Logger.log(getClass().getSimpleName(), "--- удаление самыз больших файлов ---");
			
			CURRENT_ACTION = context.getString(R.string.str050);
			
			for (int i = 0; i < top10_biggest_files.size() && !CANCELED; i++) {
				sii = top10_biggest_files.get(i);
				
				CURRENT_ITEM_PATH = sii.getPath();
				
				deleteFile(sii);
				
				CURRENT_PROGRESS++;
			}
		}
		
		if (top10_oldest_files.size() > 0) {
			if (DO_LOG)
				Logger.log(getClass().getSimpleName(), "--- удаление самых старых файлов ---");
			
			CURRENT_ACTION = context.getString(R.string.str051);
			
			for (int i = 0; i < top10_oldest_files.size() && !CANCELED; i++) {
				sii = top10_oldest_files.get(i);
				
				CURRENT_ITEM_PATH = sii.getPath();
				
				deleteFile(sii);
				
				CURRENT_PROGRESS++;
			}
		}
		
		if (stranges_files.size() > 0) {
			if (DO_LOG)
				Logger.log(getClass().getSimpleName(), "--- удаление самых сомнительных файлов ---");
			
			CURRENT_ACTION = context.getString(R.string.str052);
			
			for (int i = 0; i < stranges_files.size() && !CANCELED; i++) {
				sii = stranges_files.get(i);
				
				CURRENT_ITEM_PATH = sii.getPath();
				
				deleteFile(sii);
				
				CURRENT_PROGRESS++;
			}
		}
		
		// App leftovers are not deleted per app. They are first grouped by parent directory and
		// then deleted one group at a time.
		if (app_trash.size() > 0) {
			if (DO_LOG)
				Logger.log(getClass().getSimpleName(), "--- удаление остатков приложений ---");
			
			CURRENT_ACTION = context.getString(R.string.str053);
			
			// Keyed by the lowercased parent path, so leftovers from different apps that share a
			// parent, or whose paths differ only in letter case, merge into one FolderByName.
			// Example: /sdcard/Foo/a and /sdcard/foo/b both go under the key "/sdcard/foo".
			Map<String, FolderByName> folders_by_parent = new HashMap<String, FolderByName>();
			
			// Here CANCELED stops only the grouping. Any groups already built are still deleted
			// below unless cancellation is seen again.
			for (int i = 0; i < app_trash.size() && !CANCELED; i++) {
				AppDataItem adi = app_trash.get(i);
				
				CURRENT_ITEM_PATH = adi.getName();

				ArrayList<GarviVanItemInfo> inner_files = adi.getInnerTrashFiles();
				ArrayList<GarviVanItemInfo> inner_folders = adi.getInnerTrashFolders();
				
				ArrayList<GarviVanItemInfo> ext_files = adi.getExternalTrashFiles();
				ArrayList<GarviVanItemInfo> ext_folders = adi.getExternalTrashFolders();
				
				for (int j = 0; j < inner_files.size(); j++) {
					sii = inner_files.get(j);
					
					String parent = sii.getParent();
					
					// Items with a null or empty parent are skipped completely. They are neither
					// deleted nor reported in bad_items.
					if (parent != null && parent.length() > 0) {
						FolderByName fbn;
						
						if (folders_by_parent.containsKey(parent.toLowerCase(Locale.getDefault())))
							fbn = folders_by_parent.get(parent.toLowerCase(Locale.getDefault()));
						else {
							// The group folder is named after the first parent path seen with this
							// key, keeping that path's letter case.
							File f = new File(parent);
							GarviVanItemInfo sii_p = new GarviVanItemInfo(f.getPath(), f.getName(), 2);
							fbn = new FolderByName(sii_p);
							fbn.setFolder(sii_p);
						}
						
						fbn.addIncludesFile(sii);
						
						// Re-storing an existing key just puts back the same object, and a new key
						// adds the group.
						folders_by_parent.put(parent.toLowerCase(Locale.getDefault()), fbn);
					}
				}
				
				for (int j = 0; j < inner_folders.size(); j++) {
					sii = inner_folders.get(j);
					
					String parent = sii.getParent();
					
					if (parent != null && parent.length() > 0) {
						FolderByName fbn;
						
						if (folders_by_parent.containsKey(parent.toLowerCase(Locale.getDefault())))
							fbn = folders_by_parent.get(parent.toLowerCase(Locale.getDefault()));
						else {
							File f = new File(parent);
							GarviVanItemInfo sii_p = new GarviVanItemInfo(f.getPath(), f.getName(), 2);
							fbn = new FolderByName(sii_p);
							fbn.setFolder(sii_p);
						}
						
						fbn.addIncludesFolder(sii);
						
						folders_by_parent.put(parent.toLowerCase(Locale.getDefault()), fbn);
					}
				}
				
				for (int j = 0; j < ext_files.size(); j++) {
					sii = ext_files.get(j);
					
					String parent = sii.getParent();
					
					if (parent != null && parent.length() > 0) {
						FolderByName fbn;
						
						if (folders_by_parent.containsKey(parent.toLowerCase(Locale.getDefault())))
							fbn = folders_by_parent.get(parent.toLowerCase(Locale.getDefault()));
						else {
							File f = new File(parent);
							GarviVanItemInfo sii_p = new GarviVanItemInfo(f.getPath(), f.getName(), 2);
							fbn = new FolderByName(sii_p);
							fbn.setFolder(sii_p);
						}
						
						fbn.addIncludesFile(sii);
						
						folders_by_parent.put(parent.toLowerCase(Locale.getDefault()), fbn);
					}
				}
				
				for (int j = 0; j < ext_folders.size(); j++) {
					sii = ext_folders.get(j);
					
					String parent = sii.getParent();
					
					if (parent != null && parent.length() > 0) {
						FolderByName fbn;
						
						if (folders_by_parent.containsKey(parent.toLowerCase(Locale.getDefault())))
							fbn = folders_by_parent.get(parent.toLowerCase(Locale.getDefault()));
						else {
							File f = new File(parent);
							GarviVanItemInfo sii_p = new GarviVanItemInfo(f.getPath(), f.getName(), 2);
							fbn = new FolderByName(sii_p);
							fbn.setFolder(sii_p);
						}
						
						fbn.addIncludesFolder(sii);
						
						folders_by_parent.put(parent.toLowerCase(Locale.getDefault()), fbn);
					}
				}
			}
			
			// HashMap iteration order is unspecified, so groups are removed in no fixed order.
			// Progress grows per group, and the group count can differ from app_trash.size() used
			// in MAX_PROGRESS.
			for (Map.Entry<String, FolderByName> entry : folders_by_parent.entrySet()) {
				if (CANCELED)
					break;
				
				FolderByName fbn = entry.getValue();
				
				CURRENT_ITEM_PATH = fbn.getFolder().getPath();
				deleteFolder(fbn.getFolder(), fbn.getIncludesFiles(), fbn.getIncludesFolders());
				CURRENT_PROGRESS++;
			}
		}
		
		if (DELETE_TO_RECYCLE) {
			recycleManager.close();
		}
		
		// Set to false on normal completion and after cancellation alike.
		ALIVE = false;
		
		if (DO_LOG)
			Logger.log(getClass().getSimpleName(), "удаление завершено");
	}
	
	// wraps a path in single quotes for the shell, escaping quotes inside it
	private static String shellQuote(String path) {
		// Example: the path a'b becomes 'a'\''b', which the shell reads back as a'b.
		return "'" + path.replace("'", "'\\''") + "'";
	}
	
	/**
	 * Tries exactly one route (recycler, emulation, File.delete, or root rm), then judges the
	 * result only by whether the path still exists.
	 */
	private void deleteFile(GarviVanItemInfo sii) {
		if (DO_LOG)
			Logger.log(getClass().getSimpleName(), "файл: "+sii.getPath());
		
		File f = new File(sii.getPath());
		
		if (f.exists()) {
			if (DELETE_TO_RECYCLE)
				recycleManager.removeToRecycle(f.getPath(), null, null);
			else {
				if (!DEVELOP_DELETE_EMULATION) {
					// When the app cannot write the file, it falls back to root rm, and only if
					// the session reported root in start().
					if (f.canWrite()) {
						if (f.delete()) {
							if (DO_LOG)
								Logger.log(getClass().getSimpleName(), "OK!");
						} else {
							if (DO_LOG)
								Logger.log(getClass().getSimpleName(), "NO!");
						}
					} else {
						if (ROOT_MODE) {
							if (DO_LOG)
								Logger.log(getClass().getSimpleName(), "wait root....");
							
							// The "OK!" log that follows is written without checking the result.
							// The real outcome comes from the exists() check below.
							console_session.exec("rm " + shellQuote(f.getPath()));
							
							if (DO_LOG)
								Logger.log(getClass().getSimpleName(), "OK!");
						} else {
							if (DO_LOG)
								Logger.log(getClass().getSimpleName(), "cant't write");
						}
					}
				}
			}
			
			// For example, in emulation mode the file stays, so it is tagged with str131 and goes
			// to bad_items instead of the counters.
			if (f.exists()) {
				sii.setInfo(context.getString(R.string.str131));
				bad_items.add(sii);
			} else {
				DELETED_GOOD_PROGRESS++;
				DELETED_FILES++;
				DELETED_SIZE += sii.getSize();
			}
		} else {
			if (DO_LOG)
				Logger.log(getClass().getSimpleName(), "[не существует]");
			
			// A path that was already gone is reported with str130 and is never counted as
			// deleted.
			sii.setInfo(context.getString(R.string.str130));
			bad_items.add(sii);
		}
	}
	
	/**
	 * Removes the listed child files first, then the listed child folders, then the owner
	 * directory, and checks the owner's existence to record the result.
	 */
	private void deleteFolder(GarviVanItemInfo owner, ArrayList<GarviVanItemInfo> files, ArrayList<GarviVanItemInfo> folders) {
		if (DO_LOG)
			Logger.log(getClass().getSimpleName(), "папка: "+owner.getPath());
		
		File f = new File(owner.getPath());
		
		if (f.exists()) {
			if (DELETE_TO_RECYCLE)
				recycleManager.removeToRecycle(f.getPath(), files, folders, null, null);
			else {
				if (!DEVELOP_DELETE_EMULATION) {
					int i;
					
					if (DO_LOG)
						Logger.log(getClass().getSimpleName(), "(вложенные файлы)");
					
					for (i = 0; i < files.size(); i++) {
						GarviVanItemInfo sii = files.get(i);
						
						if (DO_LOG)
							Logger.log(getClass().getSimpleName(), sii.getPath());
						
						File item = new File(sii.getPath());
						
						if (item.canWrite()) {
							if (!item.delete()) {
								if (DO_LOG)
									Logger.log(getClass().getSimpleName(), "NO");
								
								sii.setInfo(context.getString(R.string.str131));
								bad_items.add(sii);
							} else {
								// Child sizes add to DELETED_SIZE as each one is removed, apart
								// from the owner's own size added below.
								DELETED_SIZE += sii.getSize();
								DELETED_FILES++;
								if (DO_LOG)
									Logger.log(getClass().getSimpleName(), "OK");
							}
						} else {
							if (ROOT_MODE) {
								if (DO_LOG)
									Logger.log(getClass().getSimpleName(), "wait root...");
								
								console_session.exec("rm " + shellQuote(item.getPath()));
								
								if (item.exists()) {
									if (DO_LOG)
										Logger.log(getClass().getSimpleName(), "NO");
									
									sii.setInfo(context.getString(R.string.str131));
									bad_items.add(sii);
								} else {
									DELETED_SIZE += sii.getSize();
									DELETED_FILES++;
									if (DO_LOG)
										Logger.log(getClass().getSimpleName(), "OK");
								}
							} else {
								if (DO_LOG)
									Logger.log(getClass().getSimpleName(), "can't write");
							}
						}
					}
					
					if (DO_LOG)
						Logger.log(getClass().getSimpleName(), "(вложенные папки)");
					
					// File.delete removes a directory only when it is empty, so this loop depends
					// on the files above having been removed first. The root route uses "rm -r"
					// and has no such need.
					for (i = 0; i < folders.size(); i++) {
						GarviVanItemInfo sii = folders.get(i);
						
						File item = new File(sii.getPath());
						
						if (item.canWrite()) {
							if (!item.delete()) {
								if (DO_LOG)
									Logger.log(getClass().getSimpleName(), "NO");
								
								sii.setInfo(context.getString(R.string.str132));
								bad_items.add(sii);
							} else {
								DELETED_FOLDERS++;
								if (DO_LOG)
									Logger.log(getClass().getSimpleName(), "OK");
							}
						} else {
							if (ROOT_MODE) {
								if (DO_LOG)
									Logger.log(getClass().getSimpleName(), "wait root...");
								
								console_session.exec("rm -r " + shellQuote(item.getPath()));
								
								if (item.exists()) {
									if (DO_LOG)
										Logger.log(getClass().getSimpleName(), "NO");
									
									sii.setInfo(context.getString(R.string.str132));
									bad_items.add(sii);
								} else {
									DELETED_FOLDERS++;
									if (DO_LOG)
										Logger.log(getClass().getSimpleName(), "OK");
								}
							} else {
								if (DO_LOG)
									Logger.log(getClass().getSimpleName(), "can't write");
							}
						}
					}
					
					if (!DONT_DELETE_PARENT_FOLDER) {
						if (DO_LOG)
							Logger.log(getClass().getSimpleName(), "delete parent...");
						
						// Without write access and without root, the owner stays and is recorded
						// as bad by the check below.
						if (f.canWrite()) {
							if (!f.delete()) {
								if (DO_LOG)
									Logger.log(getClass().getSimpleName(), "NO!");
								
								owner.setInfo(context.getString(R.string.str132));
								bad_items.add(owner);
							} else {
								if (DO_LOG)
									Logger.log(getClass().getSimpleName(), "OK!");
							}
						} else {
							if (ROOT_MODE) {
								// Matches on the lowercased path. For a forbidden folder no
								// command runs, the owner stays, and the check below records it.
								if (!forbidden_folders.isBadParentFolder(f.getPath().toLowerCase(Locale.getDefault()))) {
									if (DO_LOG)
										Logger.log(getClass().getSimpleName(), "wait root...");
									
									console_session.exec("rm -r " + shellQuote(f.getPath()));
									
									if (DO_LOG)
										Logger.log(getClass().getSimpleName(), "OK!");
								}
							} else {
								if (DO_LOG)
									Logger.log(getClass().getSimpleName(), "can't write");
							}
						}
					}
				}
			}
			
			// Success means the owner itself is gone. Its size and one folder are then added.
			if (!DONT_DELETE_PARENT_FOLDER) {
				if (!f.exists()) {
					DELETED_GOOD_PROGRESS++;
					DELETED_FOLDERS++;
					DELETED_SIZE += owner.getSize();
				} else if (!bad_items.contains(owner)) {
					owner.setInfo(context.getString(R.string.str132));
					bad_items.add(owner);
				}
			} else {
				// With the owner kept on purpose, it still counts as deleted only if it
				// disappeared anyway. Otherwise it is recorded with str132.
				if (f.exists()) {
					owner.setInfo(context.getString(R.string.str132));
					bad_items.add(owner);
				} else {
					DELETED_GOOD_PROGRESS++;
					DELETED_FOLDERS++;
					DELETED_SIZE += owner.getSize();
				}
			}
		} else {
			// папки не существует
			if (DO_LOG)
				Logger.log(getClass().getSimpleName(), "[не существует]");
			
			// A missing owner gets str133, the same reason deleteEmptyFolder uses for a missing
			// folder.
			owner.setInfo(context.getString(R.string.str133));
			bad_items.add(owner);
		}
	}
	
	/**
	 * Follows the same steps as deleteFile, but uses "rm -r" under root and the folder reason
	 * strings str132 and str133.
	 */
	private void deleteEmptyFolder(GarviVanItemInfo sii) {
		if (DO_LOG)
			Logger.log(getClass().getSimpleName(), "пустая папка: "+sii.getPath());
		
		File f = new File(sii.getPath());
		
		if (f.exists()) {
			if (DELETE_TO_RECYCLE)
				recycleManager.removeToRecycle(f.getPath(), null, null);
			else {
				if (!DEVELOP_DELETE_EMULATION) {
					if (f.canWrite()) {
						// File.delete succeeds here only if the directory is still empty at
						// deletion time.
						if (f.delete()) {
							if (DO_LOG)
								Logger.log(getClass().getSimpleName(), "OK!");
						} else {
							if (DO_LOG)
								Logger.log(getClass().getSimpleName(), "NO!");
						}
					} else {
						if (ROOT_MODE) {
							if (DO_LOG)
								Logger.log(getClass().getSimpleName(), "wait root...");
							
							console_session.exec("rm -r " + shellQuote(f.getPath()));
							
							if (DO_LOG)
								Logger.log(getClass().getSimpleName(), "OK!");
						} else {
							if (DO_LOG)
								Logger.log(getClass().getSimpleName(), "can't write");
						}
					}
				}
			}
			
			// As in deleteFile, the outcome comes only from the existence check, whichever route
			// ran above.
			if (f.exists()) {
				sii.setInfo(context.getString(R.string.str132));
				bad_items.add(sii);
			} else {
				DELETED_GOOD_PROGRESS++;
				DELETED_FOLDERS++;
				DELETED_SIZE += sii.getSize();
			}
		} else {
			if (DO_LOG)
				Logger.log(getClass().getSimpleName(), "[не существует]");
			
			sii.setInfo(context.getString(R.string.str133));
			bad_items.add(sii);
		}
	}
	
	/**
	 * Only sets the flag. startDelete sees it before its next entry, and the Deleter cannot be
	 * restarted afterwards.
	 */
	public void stop() {
		CANCELED = true;
		
		if (DO_LOG)
			Logger.log(getClass().getSimpleName(), "*** УДАЛЕНИЕ ОСТАНОВЛЕНО ***");
	}
	
	public boolean isAlive() {
		return ALIVE;
	}
	
	public boolean isError() {
		return ERROR;
	}
	
	public int getErrorType() {
		return ERROR_TYPE;
	}
	
	public int getMaxProgress() {
		return MAX_PROGRESS;
	}
	
	public int getCurrentProgress() {
		return CURRENT_PROGRESS;
	}
	
	/**
	 * Counts top-level entries confirmed gone, as opposed to getCurrentProgress, which counts
	 * attempts.
	 */
	public int getDeletedGoodProgress() {
		return DELETED_GOOD_PROGRESS;
	}
	
	public String getCurrentItemPath() {
		return CURRENT_ITEM_PATH;
	}
	
	public String getCurrentAction() {
		return CURRENT_ACTION;
	}
	
	/**
	 * Returns the live list that the delete methods keep adding to, not a snapshot.
	 */
	public ArrayList<GarviVanItemInfo> getBadItems() {
		return bad_items;
	}
	
	public long getTotalSize() {
		return TOTAL_SIZE;
	}
	
	/**
	 * Includes both child sizes and owner sizes that deleteFolder adds, so it can differ from
	 * getTotalSize.
	 */
	public long getDeletedSize() {
		return DELETED_SIZE;
	}
	
	public int getDeletedFilesCount() {
		return DELETED_FILES;
	}
	
	public int getDeletedFoldersCount() {
		return DELETED_FOLDERS;
	}
}
