/*
 * Mutable, Serializable summary of the cleaner's state. It holds the last search's date, size and
 * file and folder counts, and the last clean date. It also holds the recycle folder's size and
 * counts and the backups' size and count. Every field starts at 0 and each is set on its own.
 */
package ru.garvivan.pro.lib;

import java.io.Serializable;

public class WidgetCleanerInfoConteiner implements Serializable {

	/**
	 * The four LAST_SEARCH fields describe one search but are written separately, so a caller
	 * should set all four to keep them consistent.
	 */
	private long LAST_SEARCH_DATE = 0;
	private long LAST_SEARCH_SIZE = 0;
	private int LAST_SEARCH_FILES_COUNT = 0;
	private int LAST_SEARCH_FOLDERS_COUNT = 0;
	private long LAST_CLEAN_DATE = 0;
	/**
	 * Sizes are long and counts int, here and for the backups below.
	 */
	private long RECYCLE_SIZE = 0;
	private int RECYCLE_FILES_COUNT = 0;
	private int RECYCLE_FOLDERS_COUNT = 0;
	private long BACKUPS_SIZE = 0;
	private int BACKUPS_COUNT = 0;

	public void setLastSearchDate(long _value) {
		this.LAST_SEARCH_DATE = _value;
	}

	public long getLastSearchDate() {
		return this.LAST_SEARCH_DATE;
	}

	public void setLastSearchSize(long _value) {
		this.LAST_SEARCH_SIZE = _value;
	}

	public long getLastSearchSize() {
		return this.LAST_SEARCH_SIZE;
	}

	public void setLastSearchFilesCount(int _value) {
		this.LAST_SEARCH_FILES_COUNT = _value;
	}

	public int getLastSearchFilesCount() {
		return this.LAST_SEARCH_FILES_COUNT;
	}

	public void setLastSearchFoldersCount(int _value) {
		this.LAST_SEARCH_FOLDERS_COUNT = _value;
	}

	public int getLastSearchFoldersCount() {
		return this.LAST_SEARCH_FOLDERS_COUNT;
	}

	public void setLastCleanDate(long _value) {
		this.LAST_CLEAN_DATE = _value;
	}

	public long getLastCleanDate() {
		return this.LAST_CLEAN_DATE;
	}

	public void setRecycleSize(long _value) {
		this.RECYCLE_SIZE = _value;
	}

	public long getRecycleSize() {
		return this.RECYCLE_SIZE;
	}

	public void setRecycleFilesCount(int _value) {
		this.RECYCLE_FILES_COUNT = _value;
	}

	public int getRecycleFilesCount() {
		return this.RECYCLE_FILES_COUNT;
	}

	public void setRecycleFoldersCount(int _value) {
		this.RECYCLE_FOLDERS_COUNT = _value;
	}

	public int getRecycleFoldersCount() {
		return this.RECYCLE_FOLDERS_COUNT;
	}

	public void setBackupsSize(long _value) {
		this.BACKUPS_SIZE = _value;
	}

	public long getBackupsSize() {
		return this.BACKUPS_SIZE;
	}

	public void setBackupsCount(int _value) {
		this.BACKUPS_COUNT = _value;
	}

	public int getBackupsCount() {
		return this.BACKUPS_COUNT;
	}

}
