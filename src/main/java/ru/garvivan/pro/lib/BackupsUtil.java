package ru.garvivan.pro.lib;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class BackupsUtil {
	//_______________ MY VARS _______________
	private Context context;
	private String SETTINGS_FILE; 
	
	private String BACKUP_PATH;
	private int TOTAL_COUNT;  
	private long TOTAL_SIZE;
	
	private final int ERROR_UNKNOWN = 0x00; 
	
	private ArrayList<String> BACKUPS_TO_RESTORE;
	
	private File EXTERNAL_CACHE_FOLDER;
	private ConsoleSession console_session;
	
	
	//_______________ RESTORE STATE _______________
	private boolean ERROR;
	private boolean ROOT_MODE;
	private int ERROR_TYPE;
	
	private long SIZE_TO_RESTORE;
	private long RESTORED_SIZE;
	
	private int MAX_PROGRESS;
	private int CURRENT_PROGRESS;
	private int RESTORED_GOOD_PROGRESS;
	private String CURRENT_ITEM_PATH;
	private String CURRENT_ACTION;
	
	private boolean ALIVE;
	private boolean CANCELED;
	
	private ArrayList<GarviVanItemInfo> bad_items;  

	//_______________ MY CONSTRUCTOR _______________
	public BackupsUtil(Context _context) {
		context = _context;
		SETTINGS_FILE = context.getApplicationInfo().dataDir + File.separator + "settings";
		
		BACKUPS_TO_RESTORE = new ArrayList<String>();
		bad_items = new ArrayList<GarviVanItemInfo>();
		
		EXTERNAL_CACHE_FOLDER = new File(Environment.getExternalStorageDirectory().getPath() 
						+ File.separator + "Android" 
						+ File.separator + "data" 
						+ File.separator + context.getPackageName() 
						+ File.separator + "cache");
		if(!EXTERNAL_CACHE_FOLDER.exists()) {
			EXTERNAL_CACHE_FOLDER.mkdirs();
		}
		
		ROOT_MODE = false;
		ERROR_TYPE = 0;
		TOTAL_SIZE = 0;
		
		SIZE_TO_RESTORE = 0;
		RESTORED_SIZE = 0;
		
		MAX_PROGRESS = 0;
		CURRENT_PROGRESS = 0;
		RESTORED_GOOD_PROGRESS = 0;
		CURRENT_ITEM_PATH = null;
		CURRENT_ACTION = null;
		ALIVE = true;
		CANCELED = false;
		
		recalculateInfo();
	}
	

	//_______________ RECALCULATE INFO ______________
	public void recalculateInfo() {
		TOTAL_COUNT = 0;
		TOTAL_SIZE = 0;
		BACKUP_PATH = SCPlib.Settings.readSettingsValue(SETTINGS_FILE, "BACKUP_PATH");
		if(BACKUP_PATH == null || BACKUP_PATH.length() == 0) {
			BACKUP_PATH = Environment.getExternalStorageDirectory().getPath()
					+ File.separator + "GarviVan Pro"
					+ File.separator + "Backups";
		}
		File f = new File(BACKUP_PATH);
		if(f.exists()) {
			File[] files = f.listFiles();
			if(files != null) {
				int size = files.length;
				for(int i = 0; i < size; i++) {
					File item = files[i];
					if(item.isFile() && item.getName().toLowerCase(Locale.getDefault()).endsWith(".zip")) {
						TOTAL_COUNT++;
						TOTAL_SIZE += item.length();
					}
				}
			}
		}
	}

	public int getBackupsCount() {
		return TOTAL_COUNT;
	}
	
	public long getBackupsSize() {
		return TOTAL_SIZE;
	}
	
	public ArrayList<BackupInfo> getBackupsList() {
		ArrayList<BackupInfo> list = new ArrayList<BackupInfo>();
		
		if(BACKUP_PATH != null) {
			File f = new File(BACKUP_PATH);
			if(f.exists() && f.isDirectory()) {
				File[] files = f.listFiles();
				if(files != null) {
					BackupInfo bi;
					int size = files.length;
					for(int i = 0; i < size; i++) {
						File item = files[i];
						if(item.isFile() && item.getName().toLowerCase(Locale.getDefault()).endsWith(".zip")) {
							bi = new BackupInfo();
							bi.setPath(item.getPath());
							bi.setName(item.getName());
							bi.setLastModifiedDate(item.lastModified());
							bi.setSize(item.length());
							
							list.add(bi);
						}
					}
				}
			}
		}
		
		return list;
	}
	
	
	public static BackupInfo getBackupInfo(String _zip) {
		BackupInfo bi = null;
		
		if(_zip != null) {
			File f = new File(_zip); 
			if(f.exists() && f.isFile()) {
				if(f.getName().toLowerCase(Locale.getDefault()).endsWith(".zip")) {
					try {
						ZipFile zf = new ZipFile(f);
						Enumeration<ZipEntry> entries = (Enumeration<ZipEntry>) zf.entries();
						ZipEntry ze;
						int count = 0;
						long size = 0;
						while(entries.hasMoreElements()) {
							ze = entries.nextElement(); 
							if(!ze.isDirectory()) {
								count++;
								size += ze.getSize();
							}
						}
						zf.close();
						
						// CREATE FILE OBJECT ...
						bi = new BackupInfo();
						bi.setName(f.getName());
						bi.setPath(f.getPath());
						bi.setSize(f.length());
						bi.setLastModifiedDate(f.lastModified());
						bi.setFilesCount(count);
						bi.setUnpackedSize(size);
						
					} catch(ZipException e) {
						e.printStackTrace();
					} catch(IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		return bi;
	}
	
	
	public static ArrayList<GarviVanItemInfo> getBackupFiles(String _zip) {
		ArrayList<GarviVanItemInfo> list = new ArrayList<GarviVanItemInfo>();
		
		if(_zip != null) {
			File f = new File(_zip);
			if(f.exists() && f.isFile() && f.getName().toLowerCase(Locale.getDefault()).endsWith(".zip")) {
				try {
					ZipFile zf = new ZipFile(f);
					Enumeration<ZipEntry> entries = (Enumeration<ZipEntry>) zf.entries();
					ZipEntry ze;
					GarviVanItemInfo sii;
					File ff;
					while(entries.hasMoreElements()) {
						ze = entries.nextElement();
						if(!ze.isDirectory()) {
							ff = new File(ze.getName());
							sii = new GarviVanItemInfo(ff.getPath(), ff.getName(), 1);
							sii.setSize(ze.getSize());
							sii.setLastModifiedDate(ze.getTime());
							sii.setParent(ff.getParent());
							
							list.add(sii);
						}
					}
					zf.close();
				} catch(ZipException e) {
					e.printStackTrace();
				} catch(IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return list;
	}
	

	public void addBackupToRestore(String _path) {
		if(_path != null) {
			BACKUPS_TO_RESTORE.add(_path);
		}
	}
	
	public void cleareBackupsToRestoreList() {
		BACKUPS_TO_RESTORE.clear();
	}
	
	public void setRootMode(boolean _value) {
		ROOT_MODE = _value;
	}
	
	
	public void restoreBackups() {
		if(!CANCELED) {
			ALIVE = true;
			if(ROOT_MODE) {
				if(console_session == null) {
					console_session = new ConsoleSession(context);
					console_session.startRootMode();
				}
				if(console_session.isRotedNow()) {
					ROOT_MODE = true;
				} else {
					ROOT_MODE = false;
				}
			}
			File f;
			if(BACKUPS_TO_RESTORE.size() > 0) {
				initBackupsInfoBeforeRestore();
				int size = BACKUPS_TO_RESTORE.size();
				for(int i = 0; i < size; i++) {
					if(!CANCELED) {
						f = new File(BACKUPS_TO_RESTORE.get(i));
						CURRENT_ACTION = f.getName();
						if(f.exists() && f.isFile() && f.getName().toLowerCase(Locale.getDefault()).endsWith(".zip")) {
							restoreBackup(f);
						}
					}
				}
			}
			ALIVE = false;
		}
	}
	
	private void initBackupsInfoBeforeRestore() {
		SIZE_TO_RESTORE = 0;
		RESTORED_SIZE = 0;
		MAX_PROGRESS = 0;
		CURRENT_PROGRESS = 0;
		RESTORED_GOOD_PROGRESS = 0;
		BackupInfo bi;
		int size = BACKUPS_TO_RESTORE.size();
		for(int i = 0; i < size; i++) {
			bi = getBackupInfo(BACKUPS_TO_RESTORE.get(i));
			if(bi != null) {		// missing or unreadable archives are skipped on restore
				SIZE_TO_RESTORE += bi.getUnpackedSize();
				MAX_PROGRESS += bi.getFilesCount();
			}
		}
		
	}
	
	// quotes a value for use inside single quotes in a shell command
	private static String shellQuote(String _value) {
		return _value.replace("'", "'\\''");
	}
	
	private void restoreBackup(File _zip) {
		ZipFile zf;
		try {
			zf = new ZipFile(_zip);
			Enumeration<ZipEntry> entries = (Enumeration<ZipEntry>) zf.entries();
			ZipEntry ze;
			while(entries.hasMoreElements() && !CANCELED) {
				ze = entries.nextElement();
				if(!ze.isDirectory()) {
					File target = new File(ze.getName());
					if(!target.getPath().startsWith(File.separator)) {
						target = new File(File.separator + ze.getName());
					}
					CURRENT_ITEM_PATH = target.getPath();
					File parent = new File(target.getParent());
					
					// I. COPY NORMAL
					boolean NEED_TO_CREATE_PARENT_WITH_ROOT = false;
					boolean CAN_COPY_NORMAL;
					if(target.exists()) {
						if(target.canWrite()) {
							CAN_COPY_NORMAL = true;
						} else {
							CAN_COPY_NORMAL = false;
						}
					} else {		// target is not exists ...
						if(parent.exists()) {		// parent is exists ...
							if(parent.canWrite()) {
								CAN_COPY_NORMAL = true;
							} else {
								CAN_COPY_NORMAL = false;
							}
						} else {  	// parent is not exists ...
							boolean result = parent.mkdirs();
							if(result) {
								CAN_COPY_NORMAL = true;
							} else {	// mkdirs ERROR
								NEED_TO_CREATE_PARENT_WITH_ROOT = true;
								CAN_COPY_NORMAL = false;
							}
						}
					}
					
					if(NEED_TO_CREATE_PARENT_WITH_ROOT) {
						if(ROOT_MODE) {		// create parent directory with root ...
							console_session.exec("mkdir -p '" + shellQuote(parent.getPath()) + "'");
						}
					}
					if(CAN_COPY_NORMAL) {
						copyFileFromStream(ze, zf.getInputStream(ze), target);
					} else {
						if(ROOT_MODE) {
							// II. COPY ROOT
							File cache = new File(EXTERNAL_CACHE_FOLDER + File.separator + target.getName());
							if(cache.exists()) {
								cache.delete();
							}
							copyFileFromStream(ze, zf.getInputStream(ze), cache);
							
							// III. COPY CACHE TO TARGET
							if(cache.exists()) {
								console_session.exec("cp -f '" + shellQuote(cache.getPath()) + "' '"
										+ shellQuote(target.getPath()) + "'");
							}
						} else {		// no root: the copy fails and the item is reported
							copyFileFromStream(ze, zf.getInputStream(ze), target);
						}
					}
					
					CURRENT_PROGRESS++;
				} 
			}
			zf.close();
		} catch(ZipException e) {
			e.printStackTrace();
		} catch(IOException e) {
			e.printStackTrace();
		}
	}
	
	
	private void copyFileFromStream(ZipEntry ze, InputStream is, File _target) {
		try {
			FileOutputStream fos = new FileOutputStream(_target, false);
			byte[] buffer = new byte[1024];
			int len;
			while((len = is.read(buffer)) >= 0) {
				fos.write(buffer, 0, len);
				RESTORED_SIZE += len;
			}
			is.close();
			fos.close();
			RESTORED_GOOD_PROGRESS++;
			
		} catch(Exception e) {							// error - not enough space, no permissions ...
			e.printStackTrace();
			GarviVanItemInfo sii = new GarviVanItemInfo(ze.getName(), new File(ze.getName()).getName(), 1);
			sii.setSize(ze.getSize());
			sii.setLastModifiedDate(ze.getTime());
			bad_items.add(sii);
		}
	}
	

	public void stopRestore() {
		CANCELED = true;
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
	
	public long getMaxSize() {
		return SIZE_TO_RESTORE;
	}
	
	public int getCurrentProgress() {
		return CURRENT_PROGRESS;
	}

	public int getRestoredGoodProgress() {
		return RESTORED_GOOD_PROGRESS;
	}
	
	public long getRestoredSize() {
		return RESTORED_SIZE;
	}
	
	public String getCurrentItemPath() {
		return CURRENT_ITEM_PATH;
	}
	
	public String getCurrentAction() {
		return CURRENT_ACTION;
	}
	
	public ArrayList<GarviVanItemInfo> getBadItems() {
		return bad_items;
	}

}
