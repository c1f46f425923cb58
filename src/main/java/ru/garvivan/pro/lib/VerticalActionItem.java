/*
 * Holds the text, icon and click listener for one row that VerticalQuickAction.addActionItem
 * builds; a null listener there is replaced by one that only dismisses the popup.
 */
package ru.garvivan.pro.lib;

import android.graphics.drawable.Drawable;
import android.view.View.OnClickListener;

public class VerticalActionItem {

	private String TEXT = null;
	private Drawable ICON = null;
	private OnClickListener LISTENER = null;
	
	public void setText( String _text ) {
		TEXT = _text;
	}
	
	public String getText() {
		return TEXT;
	}
	
	public void setIcon( Drawable _icon ) {
		ICON = _icon;
	}
	
	public Drawable getIcon() {
		return ICON;
	}
	
	public void setOnClickListener( OnClickListener _listener ) {
		LISTENER = _listener;
	}
	
	public OnClickListener getOnClickListener() {
		return LISTENER;
	}
}
