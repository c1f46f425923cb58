/*
 * A popup list of action rows. The constructor inflates the popup and its empty item container.
 * addActionItem and addSeparator append rows in call order, and show drops the popup below an
 * anchor view. setTitle shows an optional title line above the rows.
 */
package ru.garvivan.pro.lib;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import ru.garvivan.pro.R;

public class VerticalQuickAction {

	private LayoutInflater inflater;
	private PopupWindow POPUP;
	private TextView QAV_TITLE;
	private LinearLayout QAV_ITEMS_CONTEINER;
	
	public VerticalQuickAction( Context _context ) {
		inflater = LayoutInflater.from( _context );
		
		View root = inflater.inflate( R.layout.quickaction_vertical, null );
		QAV_TITLE = (TextView) root.findViewById( R.id.QAV_title );
		QAV_ITEMS_CONTEINER = (LinearLayout) root.findViewById( R.id.QAV_items_conteiner );
		// The title stays hidden until setTitle is called.
		QAV_TITLE.setVisibility( View.GONE );
		
		// The last argument makes the popup focusable, so it receives key events such as back.
		POPUP = new PopupWindow( root, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true );
		// a background is needed to close the popup by a touch outside or the back key
		POPUP.setBackgroundDrawable( new ColorDrawable( 0xFFFFFFFF ) );
		POPUP.setOutsideTouchable( true );
	}
	
	public void setTitle( String _title ) {
		QAV_TITLE.setText( _title );
		QAV_TITLE.setVisibility( View.VISIBLE );
	}
	
	public void addActionItem( VerticalActionItem _item ) {
		Drawable icon = _item.getIcon();
		OnClickListener listener = _item.getOnClickListener();
		// A given listener replaces this one, so its row does not close the popup; that listener
		// must call dismiss itself if it should.
		if ( listener == null ) listener = new OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		};
		
		// Inflated against the container for its layout params but not attached, since addView
		// attaches it below.
		View row = inflater.inflate( R.layout.quickaction_vertical_item, QAV_ITEMS_CONTEINER, false );
		ImageView img = (ImageView) row.findViewById( R.id.QAVI_icon );
		TextView text = (TextView) row.findViewById( R.id.QAVI_text );
		// Without an icon the ImageView keeps whatever the row layout gives it.
		if ( icon != null ) img.setImageDrawable( icon );
		text.setText( _item.getText() );
		row.setOnClickListener( listener );
		
		QAV_ITEMS_CONTEINER.addView( row );
	}
	
	public void addSeparator() {
		QAV_ITEMS_CONTEINER.addView( inflater.inflate( R.layout.quickaction_vertical_separator, QAV_ITEMS_CONTEINER, false ) );
	}
	
	public void show( View _anchor ) {
		POPUP.showAsDropDown( _anchor );
	}
	
	public void dismiss() {
		POPUP.dismiss();
	}
}
