/*
 * Holds one app's details as a mutable record: package name, display name, icon, version, two APK
 * paths, a data path, several sizes, a system flag, a date and an other-size value. Each field has
 * a setter that stores its argument unchecked and a getter that returns it, with no ordering
 * between calls. Every numeric field starts at -1, so a getter called before its setter returns -1
 * rather than 0.
 */
package ru.garvivan.pro.lib;

import android.graphics.drawable.Drawable;

public class AppItemInfo {

	/**
	 * The String and Drawable fields start null, so a getter called before its setter returns
	 * null, never an empty value.
	 */
	private String PACKAGE_NAME = null;
	private String NAME = null;
	private Drawable ICON = null;
	private String APK_PATH = null;
	private String SECOND_APK_PATH = null;
	/**
	 * Both APK sizes are stored separately; nothing here sums them with the cache, data or other
	 * sizes.
	 */
	private long APK_SIZE = -1;
	private long SECOND_APK_SIZE = -1;
	private long CACHESIZE = -1;
	private long DATASIZE = -1;
	private long SD_CACHESIZE = -1;
	private long SD_DATASIZE = -1;
	/**
	 * Stays false unless setSystem assigns true.
	 */
	private boolean IS_SYSTEM = false;
	private String VERSION = null;
	private String DATA_PATH = null;
	private long DATE = -1;
	private long OTHERSIZE = -1;

	public void setPackageName(String _name) {
		PACKAGE_NAME = _name;
	}
	
	public String getPackageName() {
		return PACKAGE_NAME;
	}
	
	public void setName(String _name) {
		NAME = _name;
	}
	
	public String getName() {
		return NAME;
	}

	public void setVersion(String _version) {
		VERSION = _version;
	}
	
	public String getVersion() {
		return VERSION;
	}
	
	public void setIcon(Drawable _icon) {
		ICON = _icon;
	}
	
	public Drawable getIcon() {
		return ICON;
	}
	
	public void setApkPath(String _path) {
		APK_PATH = _path;
	}
	
	public String getApkPath() {
		return APK_PATH;
	}

	public void setSecondApkPath(String _path) {
		SECOND_APK_PATH = _path;
	}
	
	public String getSecondApkPath() {
		return SECOND_APK_PATH;
	}
	
	public void setDataPath(String _path) {
		DATA_PATH = _path;
	}
	
	public String getDataPath() {
		return DATA_PATH;
	}

	/**
	 * Setters accept any long, including negatives, so -1 can be written back explicitly.
	 */
	public void setApkSize(long _size) {
		APK_SIZE = _size;
	}
	
	public long getApkSize() {
		return APK_SIZE;
	}
	
	public void setSecondApkSize(long _size) {
		SECOND_APK_SIZE = _size;
	}
	
	public long getSecondApkSize() {
		return SECOND_APK_SIZE;
	}

	public void setCacheSize(long _size) {
		CACHESIZE = _size;
	}
	
	public long getCacheSize() {
		return CACHESIZE;
	}

	public void setDataSize(long _size) {
		DATASIZE = _size;
	}
	
	public long getDataSize() {
		return DATASIZE;
	}
	
	public void setSDCacheSize(long _size) {
		SD_CACHESIZE = _size;
	}
	
	public long getSDCacheSize() {
		return SD_CACHESIZE;
	}

	public void setSDDataSize(long _size) {
		SD_DATASIZE = _size;
	}
	
	public long getSDDataSize() {
		return SD_DATASIZE;
	}
	
	public void setSystem(boolean _value) {
		IS_SYSTEM = _value;
	}
	
	public boolean isSystem() {
		return IS_SYSTEM;
	}
	
	public void setDate(long _date) {
		DATE = _date;
	}
	
	public long getDate() {
		return DATE;
	}
	
	/**
	 * Stores the other-size value as given, with no link to the date field.
	 */
	public void setOtherSize(long _date) {
		OTHERSIZE = _date;
	}
	
	public long getOtherSize() {
		return OTHERSIZE;
	}
}
