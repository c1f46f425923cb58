/*
 * Mutable holder for one mounted device, filled through setters: title, path, type string, an icon
 * Drawable and the max and available sizes. Strings and the icon start null and the sizes start at
 * -1. No setter checks its value, so available can exceed max if a caller sets it so.
 */
package ru.garvivan.pro.lib;

import android.graphics.drawable.Drawable;

public class MountedDeviceItem {

	private String TITLE = null;
	private String PATH = null;
	private String TYPE = null;		// the device (or fs type) of the mount
	private Drawable ICON = null;
	private long MAX = -1;			// -1 - unknown
	private long AVAILABLE = -1;	// -1 - unknown

	public void setTitle(String _title) {
		TITLE = _title;
	}

	public String getTitle() {
		return TITLE;
	}

	public void setPath(String _path) {
		PATH = _path;
	}

	public String getPath() {
		return PATH;
	}

	public void setType(String _type) {
		TYPE = _type;
	}

	public String getType() {
		return TYPE;
	}

	public void setIcon(Drawable _icon) {
		ICON = _icon;
	}

	public Drawable getIcon() {
		return ICON;
	}

	public void setMax(long _size) {
		MAX = _size;
	}

	public long getMax() {
		return MAX;
	}

	public void setAvailable(long _size) {
		AVAILABLE = _size;
	}

	public long getAvailable() {
		return AVAILABLE;
	}
}
