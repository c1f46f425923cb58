/*
 * Describes an item in the recycle folder: type, name, its recycle path, the restore path from the
 * recycle DB, size, date and a PNG icon. For folders it also holds lists of the files and folders
 * inside. The lists stay null until a caller fills them, and the count methods report that state
 * as -1.
 */
package ru.garvivan.pro.lib;

import java.io.File;
import java.util.ArrayList;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

public class RecycleItemInfo {

	private int TYPE = 0;			// 1 - file, 2 - folder
	private String NAME = null;
	private String PATH = null;		// path in the recycle folder
	private String RESTORE_PATH = null;	// original path (from the recycle DB), null until known
	private long SIZE = -1;
	private long DATE_MODE = 0;
	private byte[] ICON_BYTES = null;	// PNG
	private ArrayList<File> FILES_LIST = null;	// null until the folder's content is read
	private ArrayList<File> FOLDERS_LIST = null;

	public void setType(int _type) {
		TYPE = _type;
	}

	public boolean isFile() {
		// Only TYPE 1 is a file; the default 0 and a folder's 2 both give false.
		return TYPE == 1;
	}

	public void setName(String _name) {
		NAME = _name;
	}

	public String getName() {
		return NAME;
	}

	public void setPath(String _path) {
		PATH = _path;
	}

	public String getPath() {
		return PATH;
	}

	public void setRestorePath(String _path) {
		RESTORE_PATH = _path;
	}

	public String getRestorePath() {
		return RESTORE_PATH;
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

	public void setFilesList(ArrayList<File> _list) {
		FILES_LIST = _list;
	}

	public ArrayList<File> getFilesList() {
		return FILES_LIST;
	}

	public int getFilesCount() {
		// -1 means the content has not been read yet, while 0 means it was read and is empty.
		return FILES_LIST == null ? -1 : FILES_LIST.size();
	}

	public void setFoldersList(ArrayList<File> _list) {
		FOLDERS_LIST = _list;
	}

	public ArrayList<File> getFoldersList() {
		return FOLDERS_LIST;
	}

	public int getFoldersCount() {
		return FOLDERS_LIST == null ? -1 : FOLDERS_LIST.size();
	}

	public void setIcon(Bitmap _icon) {
		// Converted through GarviVanItemInfo's helpers, so a null or recycled bitmap, or a null
		// Drawable, leaves no icon.
		ICON_BYTES = GarviVanItemInfo.toBytes(_icon);
	}

	public void setIcon(Drawable _icon) {
		ICON_BYTES = GarviVanItemInfo.toBytes(GarviVanItemInfo.toBitmap(_icon));
	}

	public byte[] getIconBytes() {
		return ICON_BYTES;
	}

	public Bitmap getIconBitmap() {
		if(ICON_BYTES == null || ICON_BYTES.length == 0) {
			return null;
		}
		return BitmapFactory.decodeByteArray(ICON_BYTES, 0, ICON_BYTES.length);
	}
}
