/*
 * Collects every file and folder below one path by a depth-first walk. Entries are added in
 * listing order, each folder before its contents, and folders reached through a link are added but
 * not entered.
 */
package ru.garvivan.pro.lib;

import java.io.File;
import java.util.ArrayList;

public class SearchAll {
	
	private String SEARCH_PATH = null;
	
	public void setSearchPath(String _value) {
		SEARCH_PATH = _value;
	}
	
	/**
	 * @return every file (with its size) and folder under the search path
	 */
	public ArrayList<GarviVanItemInfo> getItems() {
		ArrayList<GarviVanItemInfo> items = new ArrayList<GarviVanItemInfo>();
		if (SEARCH_PATH != null) {
			search(new File(SEARCH_PATH), items);
		}
		return items;
	}
	
	private void search(File _folder, ArrayList<GarviVanItemInfo> _items) {
		File[] files = _folder.listFiles();
		// listFiles gives null for a folder that cannot be read or is not a folder, which ends
		// this branch quietly.
		if (files == null) {
			return;
		}
		for (int i = 0; i < files.length; i++) {
			File item = files[i];
			if (item.isFile()) {
				GarviVanItemInfo sii = new GarviVanItemInfo(item.getPath(), item.getName(), 1);
				sii.setParent(item.getParent());
				sii.setSize(item.length());
				sii.setLastModifiedDate(item.lastModified());
				_items.add(sii);
			} else if (item.isDirectory()) {
				GarviVanItemInfo sii = new GarviVanItemInfo(item.getPath(), item.getName(), 2);
				sii.setParent(item.getParent());
				sii.setLastModifiedDate(item.lastModified());
				_items.add(sii);
				if (!isLink(_folder, item)) {
					search(item, _items);
				}
			}
		}
	}
	
	private boolean isLink(File _parent, File _item) {
		try {
			// A folder counts as a link when its canonical path differs from its parent's
			// canonical path plus its name. If /a resolves to /b, then /a/c is expected at /b/c,
			// and a c resolving to /x/y is not entered. Any error also counts as a link, so that
			// folder is skipped.
			return !_item.getCanonicalPath().equals(new File(_parent.getCanonicalPath(), _item.getName()).getPath());
		} catch (Exception e) {
			return true;
		}
	}
}
