/*
 * Mutable, Serializable snapshot of a backup being created: the maximum and current progress
 * counts, a time value, and the current action and item texts. Every field starts at 0 or null,
 * and nothing checks that progress stays within max.
 */
package ru.garvivan.pro.lib;

import java.io.Serializable;

public class WidgetCleanerCreateBackupInfoConteiner implements Serializable {

	private int MAX = 0;
	private int PROGRESS = 0;
	private long TIME = 0;
	private String CURRENT_ACTION = null;
	private String CURRENT_ITEM = null;

	public void setMax(int _value) {
		this.MAX = _value;
	}

	public int getMax() {
		return this.MAX;
	}

	public void setProgress(int _value) {
		this.PROGRESS = _value;
	}

	public int getProgress() {
		return this.PROGRESS;
	}

	public void setTime(long _value) {
		this.TIME = _value;
	}

	public long getTime() {
		return this.TIME;
	}

	public void setAction(String _value) {
		this.CURRENT_ACTION = _value;
	}

	public String getAction() {
		return this.CURRENT_ACTION;
	}

	public void setCurrentItem(String _value) {
		this.CURRENT_ITEM = _value;
	}

	public String getCurrentItem() {
		return this.CURRENT_ITEM;
	}

}
