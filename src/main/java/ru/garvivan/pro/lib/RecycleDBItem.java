/*
 * Carries one row of the recycle table handled by RecycleDBUtil. The row says where the item sits
 * in the recycle folder and where and under what name it came from. It also holds the type, size,
 * deletion and last modification dates, and info. The Bitmap icon has no column there, so
 * insertItem does not store it and getItem leaves it null.
 */
package ru.garvivan.pro.lib;

import android.graphics.Bitmap;

public class RecycleDBItem {

	private String PATH = null;		// path in the recycle folder
	private String ORIGINAL_PATH = null;
	private String ORIGINAL_NAME = null;
	private String NAME = null;		// name in the recycle folder
	private int TYPE = 0;			// 1 - file, 2 - folder
	/**
	 * An empty item returned by RecycleDBUtil.getItem keeps this -1, TYPE 0 and null strings.
	 */
	private long SIZE = -1;
	private long DATE_DELETE = 0;
	private long DATE_LASTMOD = 0;
	private String INFO = null;
	private Bitmap ICON = null;

	public void setPath(String _path) {
		PATH = _path;
	}

	public String getPath() {
		return PATH;
	}

	public void setOriginalPath(String _path) {
		ORIGINAL_PATH = _path;
	}

	public String getOriginalPath() {
		return ORIGINAL_PATH;
	}

	public void setOriginalName(String _name) {
		ORIGINAL_NAME = _name;
	}

	public String getOriginalName() {
		return ORIGINAL_NAME;
	}

	public void setName(String _name) {
		NAME = _name;
	}

	public String getName() {
		return NAME;
	}

	public void setType(int _type) {
		TYPE = _type;
	}

	public int getType() {
		return TYPE;
	}

	/**
	 * The int form widens to long, so both overloads store the same value.
	 */
	public void setSize(int _size) {
		SIZE = _size;
	}

	public void setSize(long _size) {
		SIZE = _size;
	}

	public long getSize() {
		return SIZE;
	}

	public void setDateDelete(long _date) {
		DATE_DELETE = _date;
	}

	public long getDateDelete() {
		return DATE_DELETE;
	}

	public void setDateLastMod(long _date) {
		DATE_LASTMOD = _date;
	}

	public long getDateLastMod() {
		return DATE_LASTMOD;
	}

	public void setInfo(String _info) {
		INFO = _info;
	}

	public String getInfo() {
		return INFO;
	}

	public void setIcon(Bitmap _icon) {
		ICON = _icon;
	}

	public Bitmap getIcon() {
		return ICON;
	}
}
