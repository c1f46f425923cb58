/*
 * Serializable holder for nine counters grouped as new, changed and deleted, each group keeping a
 * file count, a folder count and a file size. Every value starts at zero, and each setter stores
 * its argument as given, with no range check and no link between the counters.
 */
package ru.garvivan.pro.lib;

import java.io.Serializable;

public class WidgetFSScannerInfoConteiner implements Serializable {

	private int NEW_FILES_COUNT = 0;
	private int NEW_FOLDERS_COUNT = 0;
	/**
	 * The three size fields are long rather than int, so totals above 2147483647 still fit, while
	 * the counts stay int.
	 */
	private long NEW_FILES_SIZE = 0;
	private int CHANGED_FILES_COUNT = 0;
	private int CHANGED_FOLDERS_COUNT = 0;
	private long CHANGED_FILES_SIZE = 0;
	private int DELETED_FILES_COUNT = 0;
	private int DELETED_FOLDERS_COUNT = 0;
	private long DELETED_FILES_SIZE = 0;

	/**
	 * Setters only overwrite, so a caller adding to a count must first read it and then set the
	 * sum.
	 */
	public void setNewFilesCount(int _value) {
		this.NEW_FILES_COUNT = _value;
	}

	public int getNewFilesCount() {
		return this.NEW_FILES_COUNT;
	}

	public void setNewFoldersCount(int _value) {
		this.NEW_FOLDERS_COUNT = _value;
	}

	public int getNewFoldersCount() {
		return this.NEW_FOLDERS_COUNT;
	}

	public void setNewFilesSize(long _value) {
		this.NEW_FILES_SIZE = _value;
	}

	public long getNewFilesSize() {
		return this.NEW_FILES_SIZE;
	}

	public void setChangedFilesCount(int _value) {
		this.CHANGED_FILES_COUNT = _value;
	}

	public int getChangedFilesCount() {
		return this.CHANGED_FILES_COUNT;
	}

	public void setChangedFoldersCount(int _value) {
		this.CHANGED_FOLDERS_COUNT = _value;
	}

	public int getChangedFoldersCount() {
		return this.CHANGED_FOLDERS_COUNT;
	}

	public void setChangedFilesSize(long _value) {
		this.CHANGED_FILES_SIZE = _value;
	}

	public long getChangedFilesSize() {
		return this.CHANGED_FILES_SIZE;
	}

	public void setDeletedFilesCount(int _value) {
		this.DELETED_FILES_COUNT = _value;
	}

	public int getDeletedFilesCount() {
		return this.DELETED_FILES_COUNT;
	}

	public void setDeletedFoldersCount(int _value) {
		this.DELETED_FOLDERS_COUNT = _value;
	}

	public int getDeletedFoldersCount() {
		return this.DELETED_FOLDERS_COUNT;
	}

	public void setDeletedFilesSize(long _value) {
		this.DELETED_FILES_SIZE = _value;
	}

	public long getDeletedFilesSize() {
		return this.DELETED_FILES_SIZE;
	}

}
