/*
 * Holds the state of one row in a settings list and, once a row view is attached, pushes that
 * state into the view. setInfo, setInputText and setChecked store their value and then call
 * updateView. updateView picks child views by id according to the row type and redraws them. The
 * other setters only store values. getInputTextFromView reads edited text back only after a type-4
 * update has cached the text field.
 */
package ru.garvivan.pro.lib;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import ru.garvivan.pro.R;

public class SettingsItem {
	
	/**
	 * These type codes decide which child ids updateView touches. Main-settings and type-3 rows
	 * get no view updates.
	 */
	public static final int TYPE_ITEM_MAINSETTINGS = 1;
	public static final int TYPE_ITEM_TYPE1 = 2;
	public static final int TYPE_ITEM_TYPE2 = 3;
	public static final int TYPE_ITEM_TYPE3 = 4;
	public static final int TYPE_ITEM_TYPE4 = 5;
	public static final int TYPE_ITEM_TYPE5 = 6;
	
	private int TYPE;
	private Drawable ICON;
	private String TITLE;
	private String INFO;
	private String BTN_TEXT;
	private String INPUTTEXT_TEXT;
	private OnClickListener ITEM_LISTENER;
	private OnClickListener BUTTON_LISTENER;
	private boolean IS_NEW_ITEM;
	private boolean IS_CHECKED;
	private View PARENT_VIEW;
	
	
	private boolean SHOW_INFO;
	/**
	 * Cached by updateView for type-4 rows only, and null until the first update runs with a view
	 * attached.
	 */
	private TextView INFO_TEXT4;
	private TextView INPU_TEXT4;
	
	
	/**
	 * A new item starts unchecked, not new, with info hidden and no view, so setters that call
	 * updateView change nothing on screen until setView is called.
	 */
	public SettingsItem( int _type ) {
		TYPE = _type;
		IS_NEW_ITEM = false;
		IS_CHECKED = false;
		SHOW_INFO = false;
	}
	
	public void setType( int _type ) {
		TYPE = _type;
	}
	public int getType() {
		return TYPE;
	}
	public void setIcon( Drawable _icon ) {
		ICON = _icon;
	}
	public Drawable getIcon() {
		return ICON;
	}
	public void setTitle( String _title ) {
		TITLE = _title;
	}
	public String getTitle() {
		return TITLE;
	}
	public void setInfo( String _title ) {
		INFO = _title;
		updateView();
	}
	public String getInfo() {
		return INFO;
	}
	/**
	 * Only stores the flag and triggers no view update.
	 */
	public void showInfo( boolean _value ) {
		SHOW_INFO = _value;
	}
	public boolean isShowInfo() {
		return SHOW_INFO;
	}
	public void setInputText( String _title ) {
		INPUTTEXT_TEXT = _title;
		updateView();
	}
	public String getInpuTextText() {
		return INPUTTEXT_TEXT;
	}
	/**
	 * Returns null for non-type-4 rows, or when setInputText ran before setView, because no update
	 * has cached the field yet.
	 */
	public String getInputTextFromView() {
		if ( TYPE == TYPE_ITEM_TYPE4 && INPU_TEXT4 != null ) return INPU_TEXT4.getText().toString();
		return null;
	}
	public void setBtnText( String _title ) {
		BTN_TEXT = _title;
	}
	public String getBtnText() {
		return BTN_TEXT;
	}
	public void setItemNew( boolean _flag ) {
		IS_NEW_ITEM = _flag;
	}
	public boolean isItemNew() {
		return IS_NEW_ITEM;
	}
	public void setOnItemClickListener( OnClickListener _listener ) {
		ITEM_LISTENER = _listener;
	}
	public OnClickListener getOnItemClickListener() {
		return ITEM_LISTENER;
	}
	public void setOnButtonClickListener( OnClickListener _listener ) {
		BUTTON_LISTENER = _listener;
	}
	public OnClickListener getOnButtonClickListener() {
		return BUTTON_LISTENER;
	}
	/**
	 * Attaching a view does not refresh it, so call updateView afterwards to show the stored
	 * state.
	 */
	public void setView( View _view ) {
		PARENT_VIEW = _view;
	}
	public View getView() { 
		return PARENT_VIEW;
	}
	public void setChecked( boolean _value ) {
		IS_CHECKED = _value;
		updateView();
	}
	public boolean isChecked() {
		return IS_CHECKED;
	}
	
	
	/**
	 * Does nothing while no view is attached. Types 1, 2 and 5 set the same checked and unchecked
	 * drawables on different icon ids. The lookups are not null-checked, so the attached layout
	 * must contain the id its type expects.
	 */
	public void updateView() {
		if ( PARENT_VIEW != null ) {
			switch ( TYPE ) {
			case TYPE_ITEM_MAINSETTINGS :
				break;
			case TYPE_ITEM_TYPE1 :
				ImageView checkIcon = (ImageView) PARENT_VIEW.findViewById( R.id.SIT1_icon );
				if ( IS_CHECKED ) {
					checkIcon.setImageResource( R.drawable.settings_item_type1_checked );
				} else {
					checkIcon.setImageResource( R.drawable.settings_item_type1_unchecked );
				}
				PARENT_VIEW.invalidate();
				break;
			case TYPE_ITEM_TYPE2 :
				ImageView checkIcon2 = (ImageView) PARENT_VIEW.findViewById( R.id.SIT2_icon );
				if ( IS_CHECKED ) {
					checkIcon2.setImageResource( R.drawable.settings_item_type1_checked );
				} else {
					checkIcon2.setImageResource( R.drawable.settings_item_type1_unchecked );
				}
				PARENT_VIEW.invalidate();
				break;
			case TYPE_ITEM_TYPE3 :
				break;
			case TYPE_ITEM_TYPE4 :
				// Both fields are looked up again on every call, so the cache always points into
				// the view currently attached.
				INFO_TEXT4 = (TextView) PARENT_VIEW.findViewById( R.id.SIT4_info );
				INFO_TEXT4.setText( INFO );
				INPU_TEXT4 = (TextView) PARENT_VIEW.findViewById( R.id.SIT4_inputext );
				INPU_TEXT4.setText( INPUTTEXT_TEXT );
				PARENT_VIEW.invalidate();
				break;
			case TYPE_ITEM_TYPE5 :
				ImageView checkIcon5 = (ImageView) PARENT_VIEW.findViewById( R.id.SIT5_icon );
				if ( IS_CHECKED ) {
					checkIcon5.setImageResource( R.drawable.settings_item_type1_checked );
				} else {
					checkIcon5.setImageResource( R.drawable.settings_item_type1_unchecked );
				}
				PARENT_VIEW.invalidate();
				break;
			}
		}
	}
}
