/*
 * Groups one folder's GarviVanItemInfo with lists of the files and folders it includes. The
 * constructor sets the folder, the lists start empty and the add methods append to them. The
 * getters return the live lists, so changes made through them show here.
 */
package ru.garvivan.pro.lib;

import java.util.ArrayList;

public class FolderByName {

	private GarviVanItemInfo FOLDER = null;
	private ArrayList<GarviVanItemInfo> INCLUDES_FILES = new ArrayList<GarviVanItemInfo>();
	private ArrayList<GarviVanItemInfo> INCLUDES_FOLDERS = new ArrayList<GarviVanItemInfo>();

	public FolderByName(GarviVanItemInfo _folder) {
		FOLDER = _folder;
	}

	public void setFolder(GarviVanItemInfo _folder) {
		FOLDER = _folder;
	}

	public GarviVanItemInfo getFolder() {
		return FOLDER;
	}

	public void addIncludesFile(GarviVanItemInfo _item) {
		INCLUDES_FILES.add(_item);
	}

	public void addIncludesFolder(GarviVanItemInfo _item) {
		INCLUDES_FOLDERS.add(_item);
	}

	public void setIncludesFiles(ArrayList<GarviVanItemInfo> _list) {
		INCLUDES_FILES = _list;
	}

	public ArrayList<GarviVanItemInfo> getIncludesFiles() {
		return INCLUDES_FILES;
	}

	public void setIncludesFolders(ArrayList<GarviVanItemInfo> _list) {
		INCLUDES_FOLDERS = _list;
	}

	public ArrayList<GarviVanItemInfo> getIncludesFolders() {
		return INCLUDES_FOLDERS;
	}

	public int getIncludesFilesCount() {
		// A list replaced by null through a setter counts as 0 here, while the matching add method
		// needs a non-null list.
		return INCLUDES_FILES == null ? 0 : INCLUDES_FILES.size();
	}

	public int getIncludesFoldersCount() {
		return INCLUDES_FOLDERS == null ? 0 : INCLUDES_FOLDERS.size();
	}
}
