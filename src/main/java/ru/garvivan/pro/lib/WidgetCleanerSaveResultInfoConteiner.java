/*
 * Serializable holder for two int counters, a total and a current count, each starting at zero and
 * set without any checks.
 */
package ru.garvivan.pro.lib;

import java.io.Serializable;

public class WidgetCleanerSaveResultInfoConteiner implements Serializable {

	private int COUNT_TOTAL = 0;
	private int COUNT_CURRENT = 0;

	public void setCountTotal(int _value) {
		this.COUNT_TOTAL = _value;
	}

	public int getCountTotal() {
		return this.COUNT_TOTAL;
	}

	public void setCountCurrent(int _value) {
		this.COUNT_CURRENT = _value;
	}

	public int getCountCurrent() {
		return this.COUNT_CURRENT;
	}

}
