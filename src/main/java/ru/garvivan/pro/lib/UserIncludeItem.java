/*
 * Pairs one GarviVanItemInfo with lists of the files and folders included with it. Both lists
 * start empty and the getters return the live lists, so changes through them show here. The
 * setters may install null, and the count methods then report 0.
 */
package ru.garvivan.pro.lib;

import java.util.ArrayList;

public class UserIncludeItem {

	private GarviVanItemInfo ITEM = null;
	private ArrayList<GarviVanItemInfo> INCLUDE_FILES = new ArrayList<GarviVanItemInfo>();
	private ArrayList<GarviVanItemInfo> INCLUDE_FOLDERS = new ArrayList<GarviVanItemInfo>();

	public void setItem(GarviVanItemInfo _item) {
		ITEM = _item;
	}

	public GarviVanItemInfo getItem() {
		return ITEM;
	}

	public void setIncludeFiles(ArrayList<GarviVanItemInfo> _list) {
		INCLUDE_FILES = _list;
	}

	public ArrayList<GarviVanItemInfo> getIncludeFiles() {
		return INCLUDE_FILES;
	}

	public void setIncludeFolders(ArrayList<GarviVanItemInfo> _list) {
		INCLUDE_FOLDERS = _list;
	}

	public ArrayList<GarviVanItemInfo> getIncludeFolders() {
		return INCLUDE_FOLDERS;
	}

	public int getIncludeFilesCount() {
		return INCLUDE_FILES == null ? 0 : INCLUDE_FILES.size();
	}

	public int getIncludeFoldersCount() {
		return INCLUDE_FOLDERS == null ? 0 : INCLUDE_FOLDERS.size();
	}
}
