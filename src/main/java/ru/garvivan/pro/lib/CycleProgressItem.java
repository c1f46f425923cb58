/*
 * Holds one float value with a start and end gradient color, all 0 until set; setGradient always
 * sets both colors together.
 */
package ru.garvivan.pro.lib;

public class CycleProgressItem {

	private float VALUE = 0;
	private int GRADIENT_COLOR_START = 0;
	private int GRADIENT_COLOR_END = 0;

	public void setValue(float _value) {
		VALUE = _value;
	}

	public float getValue() {
		return VALUE;
	}

	public void setGradient(int _start, int _end) {
		GRADIENT_COLOR_START = _start;
		GRADIENT_COLOR_END = _end;
	}

	public int getGradientColorStart() {
		return GRADIENT_COLOR_START;
	}

	public int getGradientColorEnd() {
		return GRADIENT_COLOR_END;
	}
}
