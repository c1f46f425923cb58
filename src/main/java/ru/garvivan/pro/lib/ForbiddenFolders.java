package ru.garvivan.pro.lib;

public class ForbiddenFolders {
	
	//system folders a scan never enters (with all their subfolders)
	private final String[] FORBIDDEN_FOLDERS = new String[] {
		"/proc",
		"/sys",
		"/dev",
		"/d",
		"/acct",
		"/config",
		"/system",
		"/vendor",
		"/sbin",
		"/etc",
		"/root",
		"/cache",
		"/efs",
		"/mnt/asec",
		"/mnt/obb",
		"/mnt/secure",
		"/mnt/media_rw",
		"/mnt/shell",
		"/mnt/runtime",
		"/mnt/user",
		"/storage/emulated/legacy",
		"/data/app",
		"/data/app-asec",
		"/data/app-private",
		"/data/dalvik-cache",
		"/data/media"
	};
	
	//storage roots that must never be removed as a whole
	private final String[] STORAGE_ROOTS = new String[] {
		"/mnt",
		"/mnt/sdcard",
		"/mnt/extsd",
		"/storage",
		"/storage/emulated",
		"/storage/emulated/0",
		"/storage/sdcard0",
		"/storage/sdcard1",
		"/storage/self",
		"/sdcard",
		"/data",
		"/data/data",
		"/data/user",
		"/data/user/0"
	};
	
	private String normalize(String _path) {
		String path = _path.trim();
		while (path.length() > 1 && path.endsWith("/")) {
			path = path.substring(0, path.length() - 1);
		}
		return path;
	}
	
	private boolean isSameOrInside(String _path, String _folder) {
		return _path.equals(_folder) || _path.startsWith(_folder + "/");
	}
	
	/**
	 * @param _path - lowercased path of a folder
	 * @return true if the folder is a system folder or lies inside one
	 */
	public boolean isForbiddenFolder(String _path) {
		if (_path == null) {
			return false;
		}
		String path = normalize(_path);
		for (int i = 0; i < FORBIDDEN_FOLDERS.length; i++) {
			if (isSameOrInside(path, FORBIDDEN_FOLDERS[i])) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * @param _path - lowercased path of a folder
	 * @return true if removing the folder would remove a system folder or a storage root
	 */
	public boolean isBadParentFolder(String _path) {
		if (_path == null) {
			return true;
		}
		String path = normalize(_path);
		if (path.length() == 0 || path.equals("/")) {
			return true;
		}
		if (isForbiddenFolder(path)) {
			return true;
		}
		for (int i = 0; i < FORBIDDEN_FOLDERS.length; i++) {
			if (isSameOrInside(FORBIDDEN_FOLDERS[i], path)) {
				return true;
			}
		}
		for (int i = 0; i < STORAGE_ROOTS.length; i++) {
			if (isSameOrInside(STORAGE_ROOTS[i], path)) {
				return true;
			}
		}
		return false;
	}
}
