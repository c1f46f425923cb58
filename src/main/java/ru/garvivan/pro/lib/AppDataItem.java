/*
 * AppDataItem is a record for one app: a database id, a type code, a package, a name, an info text
 * and an icon kept as PNG bytes, plus eight lists of GarviVanItemInfo split by inner or external,
 * cache or trash, and files or folders. Each file list has a running size total that grows on
 * every add, and only a clear or an explicit size setter resets it. Folder lists carry no size.
 * Getters hand out the live lists, so changes made through them do not update the totals.
 * isCacheEmpty and isTrashEmpty count entries, not bytes.
 */
package ru.garvivan.pro.lib;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class AppDataItem {
	/**
	 * Intended values for setType, but setType stores any int without checking it against these.
	 */
	public final static int TYPE_SYSTEM = 11;
	public final static int TYPE_USER = 12;
	public final static String LOCATION_DEVICE = "device";
	public final static String LOCATION_SD = "sd";
	
	/**
	 * -1 marks an id that setDBID has not set yet, and TYPE uses the same -1 default.
	 */
	private int DB_ID = -1;
	
	private int TYPE = -1;
	private byte[] ICON_BYTES = null;
	private String PACKAGE = null;
	private String NAME = null;
	
	/**
	 * Each total is the sum of getSize() over its file list, built up by the set and add methods.
	 * The size setters overwrite it without looking at the list, so the two can drift apart.
	 */
	private long INNER_CACHE_SIZE = 0;
	private long EXTERNAL_CACHE_SIZE = 0;
	
	private long INNER_TRASH_SIZE = 0;
	private long EXTERNAL_TRASH_SIZE = 0;
	
	private String INFO = null;
	
	/**
	 * The lists are created once and never replaced, so every set method appends to them rather
	 * than replacing their contents.
	 */
	private ArrayList<GarviVanItemInfo> inner_files = new ArrayList<GarviVanItemInfo>();
	private ArrayList<GarviVanItemInfo> inner_folders = new ArrayList<GarviVanItemInfo>();
	private ArrayList<GarviVanItemInfo> external_files = new ArrayList<GarviVanItemInfo>();
	private ArrayList<GarviVanItemInfo> external_folders = new ArrayList<GarviVanItemInfo>();

	private ArrayList<GarviVanItemInfo> inner_trash_files = new ArrayList<GarviVanItemInfo>();
	private ArrayList<GarviVanItemInfo> inner_trash_folders = new ArrayList<GarviVanItemInfo>();
	private ArrayList<GarviVanItemInfo> external_trash_files = new ArrayList<GarviVanItemInfo>();
	private ArrayList<GarviVanItemInfo> external_trash_folders = new ArrayList<GarviVanItemInfo>();


	//============================================================================//
	// General Info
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
	 * A null drawable is ignored and any earlier icon bytes stay in place. A BitmapDrawable gives
	 * its bitmap directly. Any other drawable is drawn onto a new ARGB_8888 bitmap at its
	 * intrinsic size, and that bitmap is then encoded as PNG.
	 */
	public void setIcon(Drawable _value) {
		if(_value!=null) {
			Bitmap _icon;
			if(_value instanceof BitmapDrawable) {
				_icon = ((BitmapDrawable)_value).getBitmap();
			} else {
				// Math.max(1, ...) is needed because drawables without an intrinsic size report
				// -1, and createBitmap rejects widths or heights below 1. For example, a -1 by -1
				// drawable is rendered at 1 by 1.
				_icon = Bitmap.createBitmap(Math.max(1, _value.getIntrinsicWidth()), Math.max(1, _value.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
				Canvas _canvas = new Canvas(_icon);
				_value.setBounds(0, 0, _canvas.getWidth(), _canvas.getHeight());
				_value.draw(_canvas);
			}
			ByteArrayOutputStream _bos = new ByteArrayOutputStream();
			// PNG is lossless, so the quality argument of 100 has no effect on the stored bytes.
			_icon.compress(Bitmap.CompressFormat.PNG, 100, _bos);
			ICON_BYTES = _bos.toByteArray();
		}
	}
	public void setIcon(Bitmap _value) {
		ByteArrayOutputStream _bos = new ByteArrayOutputStream();
		_value.compress(Bitmap.CompressFormat.PNG, 100, _bos);
		ICON_BYTES = _bos.toByteArray();
	}
	public void setIcon(byte[] _value) {
		// Stores the caller's array reference as is, so later writes to that array change the
		// icon.
		ICON_BYTES = _value;
	}
	public byte[] getIconBytes() {
		return ICON_BYTES;
	}
	/**
	 * Decodes the stored PNG bytes on every call. Returns null when no icon is set, and also when
	 * BitmapFactory cannot decode the bytes.
	 */
	public Bitmap getIconBitmap() {
		Bitmap _bmp = null;
		if(ICON_BYTES!=null) {
			ByteArrayInputStream is = new ByteArrayInputStream(ICON_BYTES);
			_bmp = BitmapFactory.decodeStream(is);
		}
		return _bmp;
	}

	public void setPackage(String _package) {
		PACKAGE = _package;
	}
	public String getPackage() {
		return PACKAGE;
	}

	public void setName(String _name) {
		NAME = _name;
	}
	
	public String getName() {
		return NAME;
	}
	
	//============================================================================//
	// INNER CACHE methods
	// Files
	public void setInnerCacheFiles(ArrayList<GarviVanItemInfo> _list) {
		if(_list!=null) {
			for (int i = 0; i < _list.size(); i++) {
				GarviVanItemInfo sii = _list.get(i);
				INNER_CACHE_SIZE += sii.getSize();
				inner_files.add(sii);
			}
		}
	}
	public void addInnerCacheFile(GarviVanItemInfo _item) {
		inner_files.add(_item);
		INNER_CACHE_SIZE += _item.getSize();
	}
	public ArrayList<GarviVanItemInfo> getInnerCacheFiles() {
		return inner_files;
	}
	public int getInnerCacheFilesCount() {
		return inner_files.size();
	}
	public long getInnerCacheSize() {
		return INNER_CACHE_SIZE;
	}
	/**
	 * Replaces only the total and leaves inner_files untouched.
	 */
	public void setInnerCacheSize(long _size) {
		INNER_CACHE_SIZE = _size;
	}
	/**
	 * Clears the list and resets the total together, which keeps the two consistent again.
	 */
	public void clearInnerCacheFiles() {
		inner_files.clear();
		INNER_CACHE_SIZE = 0;
	}
	// Folders
	public void setInnerCacheFolders(ArrayList<GarviVanItemInfo> _list) {
		if(_list!=null) {
			for (int i = 0; i < _list.size(); i++) {
				inner_folders.add(_list.get(i));
			}
		}
	}
	public void addInnerCacheFolder(GarviVanItemInfo _item) {
		inner_folders.add(_item);
	}
	public ArrayList<GarviVanItemInfo> getInnerCacheFolders() {
		return inner_folders;
	}
	public int getInnerCacheFoldersCount() {
		return inner_folders.size();
	}
	public void clearInnerCacheFolders() {
		inner_folders.clear();
	}
	
	//============================================================================//
	// EXTERNAL CACHE methods
	// Files
	public void setExternalCacheFiles(ArrayList<GarviVanItemInfo> _list) {
		if(_list!=null) {
			for (int i = 0; i < _list.size(); i++) {
				GarviVanItemInfo sii = _list.get(i);
				EXTERNAL_CACHE_SIZE += sii.getSize();
				external_files.add(sii);
			}
		}
	}
	public void addExternalCacheFile(GarviVanItemInfo _item) {
		external_files.add(_item);
		EXTERNAL_CACHE_SIZE += _item.getSize();
	}
	public ArrayList<GarviVanItemInfo> getExternalCacheFiles() {
		return external_files;
	}
	public int getExternalCacheFilesCount() {
		return external_files.size();
	}
	public long getExternalCacheSize() {
		return EXTERNAL_CACHE_SIZE;
	}
	
	public void setExternalCacheSize(long _size) {
		EXTERNAL_CACHE_SIZE = _size;
	}

	public void clearExternalCacheFiles() {
		external_files.clear();
		EXTERNAL_CACHE_SIZE = 0;
	}
	// Folders
	public void setExternalCacheFolders(ArrayList<GarviVanItemInfo> _list) {
		if(_list!=null) {
			for (int i = 0; i < _list.size(); i++) {
				external_folders.add(_list.get(i));
			}
		}
	}
	public void addExternalCacheFolder(GarviVanItemInfo _item) {
		external_folders.add(_item);
	}
	public ArrayList<GarviVanItemInfo> getExternalCacheFolders() {
		return external_folders;
	}
	public int getExternalCacheFoldersCount() {
		return external_folders.size();
	}
	public void clearExternalCacheFolders() {
		external_folders.clear();
	}
	// Summary
	public boolean isCacheEmpty() {
		int _sum = getInnerCacheFilesCount() +
				getInnerCacheFoldersCount() +
				getExternalCacheFilesCount() +
				getExternalCacheFoldersCount();
		return _sum==0;
	}
	
	//============================================================================//
	// INFO
	public void setInfo(String _info) {
		INFO = _info;
	}
	
	public String getInfo() {
		return INFO;
	}

	//============================================================================//
	// INNER TRASH methods
	// Files
	public void setInnerTrashFiles(ArrayList<GarviVanItemInfo> _list) {
		if(_list!=null) {
			for (int i = 0; i < _list.size(); i++) {
				GarviVanItemInfo sii = _list.get(i);
				INNER_TRASH_SIZE += sii.getSize();
				inner_trash_files.add(sii);
			}
		}
	}
	public void addInnerTrashFile(GarviVanItemInfo _item) {
		inner_trash_files.add(_item);
		INNER_TRASH_SIZE += _item.getSize();
	}
	public ArrayList<GarviVanItemInfo> getInnerTrashFiles() {
		return inner_trash_files;
	}
	public int getInnerTrashFilesCount() {
		return inner_trash_files.size();
	}
	public long getInnerTrashSize() {
		return INNER_TRASH_SIZE;
	}
	/**
	 * Overwrites the total only, like the cache size setters.
	 */
	public void setInnerTrashSize(long _size) {
		INNER_TRASH_SIZE = _size;
	}
	public void clearInnerTrashFiles() {
		inner_trash_files.clear();
		INNER_TRASH_SIZE = 0;
	}
	// Folders
	public void setInnerTrashFolders(ArrayList<GarviVanItemInfo> _list) {
		if(_list!=null) {
			for (int i = 0; i < _list.size(); i++) {
				inner_trash_folders.add(_list.get(i));
			}
		}
	}
	public void addInnerTrashFolder(GarviVanItemInfo _item) {
		inner_trash_folders.add(_item);
	}
	public ArrayList<GarviVanItemInfo> getInnerTrashFolders() {
		return inner_trash_folders;
	}
	public int getInnerTrashFoldersCount() {
		return inner_trash_folders.size();
	}
	public void clearInnerTrashFolders() {
		inner_trash_folders.clear();
	}
	
	//============================================================================//
	// EXTERNAL TRASH methods
	// Files
	public void setExternalTrashFiles(ArrayList<GarviVanItemInfo> _list) {
		if(_list!=null) {
			for (int i = 0; i < _list.size(); i++) {
				GarviVanItemInfo sii = _list.get(i);
				EXTERNAL_TRASH_SIZE += sii.getSize();
				external_trash_files.add(sii);
			}
		}
	}
	public void addExternalTrashFile(GarviVanItemInfo _item) {
		external_trash_files.add(_item);
		EXTERNAL_TRASH_SIZE += _item.getSize();
	}
	public ArrayList<GarviVanItemInfo> getExternalTrashFiles() {
		return external_trash_files;
	}
	public int getExternalTrashFilesCount() {
		return external_trash_files.size();
	}
	public long getExternalTrashSize() {
		return EXTERNAL_TRASH_SIZE;
	}
	
	public void setExternalTrashSize(long _size) {
		EXTERNAL_TRASH_SIZE = _size;
	}

	public void clearExternalTrashFiles() {
		external_trash_files.clear();
		EXTERNAL_TRASH_SIZE = 0;
	}
	// Folders
	public void setExternalTrashFolders(ArrayList<GarviVanItemInfo> _list) {
		if(_list!=null) {
			for (int i = 0; i < _list.size(); i++) {
				external_trash_folders.add(_list.get(i));
			}
		}
	}
	public void addExternalTrashFolder(GarviVanItemInfo _item) {
		external_trash_folders.add(_item);
	}
	public ArrayList<GarviVanItemInfo> getExternalTrashFolders() {
		return external_trash_folders;
	}
	public int getExternalTrashFoldersCount() {
		return external_trash_folders.size();
	}
	public void clearExternalTrashFolders() {
		external_trash_folders.clear();
	}
	// Summary
	public boolean isTrashEmpty() {
		int _sum = 	getInnerTrashFilesCount() +
					getInnerTrashFoldersCount()+
					getExternalTrashFilesCount()+
					getExternalTrashFoldersCount();
		return _sum==0;
	}
}
