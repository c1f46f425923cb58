/*
 * Immutable record of one mount: its path, a type string, and total and available sizes. The only
 * constructor sets all four, so the -1 field defaults are always overwritten.
 */
package ru.garvivan.pro.lib;

public class MountItem {

	private String MOUNT_PATH = null;
	private String TYPE = null;
	private long TOTAL_SIZE = -1;
	private long AVAILABLE_SIZE = -1;

	public MountItem(String _mountPath, String _type, long _totalSize, long _availableSize) {
		MOUNT_PATH = _mountPath;
		TYPE = _type;
		TOTAL_SIZE = _totalSize;
		AVAILABLE_SIZE = _availableSize;
	}

	public String getMountPath() {
		return MOUNT_PATH;
	}

	public String getType() {
		return TYPE;
	}

	public long getTotalSize() {
		return TOTAL_SIZE;
	}

	public long getAvailableSize() {
		return AVAILABLE_SIZE;
	}
}
