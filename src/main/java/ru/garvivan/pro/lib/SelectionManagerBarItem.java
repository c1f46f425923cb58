/*
 * Holds one action button's icon, text resource id and click listener for
 * SelectionManager.addBarItem, where a text of 0 or a null listener means the defaults apply.
 */
package ru.garvivan.pro.lib;

import android.graphics.drawable.Drawable;
import android.view.View.OnClickListener;

public class SelectionManagerBarItem {

	private Drawable icon;
	private int text;
	private OnClickListener listener;
	
	public void seticon( Drawable _icon ) {
		icon = _icon;
	}
	
	public Drawable getIcon() {
		return icon;
	}
	
	/**
	 * The value is a string resource id, not a character count.
	 */
	public void settext( int _text ) {
		text = _text;
	}
	
	public int getText() {
		return text;
	}
	
	public void setOnClickListener( OnClickListener _listener ) {
		listener = _listener;
	}
	
	public OnClickListener getOnClickListener() {
		return listener;
	}
	
	
}
