/*
 * Describes one file or folder: path, name and type are fixed at construction, while parent, size,
 * date, info, a String or Integer data value and an icon are set afterwards. Icons of any form are
 * kept as PNG bytes. The static helpers toBytes and toBitmap do that conversion here and for
 * RecycleItemInfo.
 */
package ru.garvivan.pro.lib;

import java.io.ByteArrayOutputStream;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class GarviVanItemInfo {

	/**
	 * Stays -1 until setDBID is called.
	 */
	private int DB_ID = -1;
	private int TYPE = 0;			// 1 - file, 2 - folder
	private String PATH = null;
	private String NAME = null;
	private String PARENT = null;
	private long SIZE = 0;
	private long DATE_MODE = 0;
	private String INFO = null;
	private Object DATA = null;		// String or Integer (page index)
	private byte[] ICON_BYTES = null;	// PNG

	public GarviVanItemInfo(String _path, String _name, int _type) {
		PATH = _path;
		NAME = _name;
		TYPE = _type;
	}

	public void setDBID(int _id) {
		DB_ID = _id;
	}

	public int getDBID() {
		return DB_ID;
	}

	public void setType(int _type) {
		TYPE = _type;
	}

	public int getType() {
		return TYPE;
	}

	/**
	 * Only TYPE 1 counts as a file and only 2 as a folder; any other value, such as 0, is neither.
	 */
	public boolean isFile() {
		return TYPE == 1;
	}

	public boolean isFolder() {
		return TYPE == 2;
	}

	public String getPath() {
		return PATH;
	}

	public String getName() {
		return NAME;
	}

	public void setParent(String _parent) {
		PARENT = _parent;
	}

	public String getParent() {
		return PARENT;
	}

	public void setSize(long _size) {
		SIZE = _size;
	}

	public long getSize() {
		return SIZE;
	}

	public void setLastModifiedDate(long _date) {
		DATE_MODE = _date;
	}

	public long getLastModifiedDate() {
		return DATE_MODE;
	}

	public void setInfo(String _info) {
		INFO = _info;
	}

	public String getInfo() {
		return INFO;
	}

	public void setData(String _data) {
		DATA = _data;
	}

	public void setData(int _data) {
		// Boxed to Integer, so getData returns either a String or an Integer and callers must tell
		// them apart with instanceof.
		DATA = Integer.valueOf(_data);
	}

	public Object getData() {
		return DATA;
	}

	public void setIcon(Bitmap _icon) {
		ICON_BYTES = toBytes(_icon);
	}

	public void setIcon(Drawable _icon) {
		ICON_BYTES = toBytes(toBitmap(_icon));
	}

	public void setIcon(byte[] _icon) {
		ICON_BYTES = _icon;
	}

	public byte[] getIconBytes() {
		return ICON_BYTES;
	}

	/**
	 * Decodes a new Bitmap on each call; null when no icon bytes are held.
	 */
	public Bitmap getIconBitmap() {
		if(ICON_BYTES == null || ICON_BYTES.length == 0) {
			return null;
		}
		return BitmapFactory.decodeByteArray(ICON_BYTES, 0, ICON_BYTES.length);
	}

	static byte[] toBytes(Bitmap _bmp) {
		// A null or recycled bitmap, or a failed compression, gives null, which clears any stored
		// icon in the setters.
		if(_bmp == null || _bmp.isRecycled()) {
			return null;
		}
		ByteArrayOutputStream _bos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument 100 does not change the output.
		if(!_bmp.compress(Bitmap.CompressFormat.PNG, 100, _bos)) {
			return null;
		}
		return _bos.toByteArray();
	}

	static Bitmap toBitmap(Drawable _drawable) {
		if(_drawable == null) {
			return null;
		}
		// A BitmapDrawable that already has a bitmap returns that bitmap itself rather than a
		// drawn copy.
		if(_drawable instanceof BitmapDrawable && ((BitmapDrawable) _drawable).getBitmap() != null) {
			return ((BitmapDrawable) _drawable).getBitmap();
		}
		int _w = _drawable.getIntrinsicWidth();
		int _h = _drawable.getIntrinsicHeight();
		// Drawables without an intrinsic size report -1, e.g. a ColorDrawable, so each side falls
		// back to 1 and createBitmap gets a valid 1x1 size.
		if(_w <= 0) _w = 1;
		if(_h <= 0) _h = 1;
		Bitmap _bmp = Bitmap.createBitmap(_w, _h, Bitmap.Config.ARGB_8888);
		Canvas _canvas = new Canvas(_bmp);
		// The drawable's bounds are saved and restored around the draw, so resizing it here does
		// not change how it is drawn elsewhere.
		Rect _bounds = new Rect(_drawable.getBounds());
		_drawable.setBounds(0, 0, _w, _h);
		_drawable.draw(_canvas);
		_drawable.setBounds(_bounds);
		return _bmp;
	}
}
