/*
 * A Dialog with the app's own theme and layout, built through the nested Builder. The Builder
 * collects a title, message, icon, EditText views and up to two buttons. create inflates the
 * layout, fills in what was set and hides each part left unset. Button clicks go straight to the
 * given listeners, which receive the dialog itself.
 */
package ru.garvivan.pro.lib;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import ru.garvivan.pro.R;

public class SCPDialog extends Dialog {

	public SCPDialog( Context _context ) {
		super( _context, R.style.SCPDialogTheme );
	}
	
	/**
	 * Setters return void, so calls cannot be chained; each int overload resolves its string or
	 * drawable through the builder's context when it is called.
	 */
	public static class Builder {
		private Context CONTEXT;
		private String TITLE = null;
		private String MESSAGE = null;
		private Drawable ICON = null;
		private ArrayList<View> CUSTOM_VIEWS = new ArrayList<View>();
		private String POSITIVE_TEXT = null;
		private String NEGATIVE_TEXT = null;
		private DialogInterface.OnClickListener POSITIVE_LISTENER = null;
		private DialogInterface.OnClickListener NEGATIVE_LISTENER = null;
		
		public Builder( Context _context ) {
			CONTEXT = _context;
		}
		
		public void setTitle( String _title ) {
			TITLE = _title;
		}
		
		public void setTitle( int _title ) {
			TITLE = CONTEXT.getString( _title );
		}
		
		public void setMessage( String _message ) {
			MESSAGE = _message;
		}
		
		public void setMessage( int _message ) {
			MESSAGE = CONTEXT.getString( _message );
		}
		
		public void setIcon( Bitmap _icon ) {
			// Wrapped with the context's resources so the drawable takes the display density into
			// account; null clears the icon.
			ICON = ( _icon == null ) ? null : new BitmapDrawable( CONTEXT.getResources(), _icon );
		}
		
		public void setIcon( Drawable _icon ) {
			ICON = _icon;
		}
		
		public void setIcon( int _icon ) {
			ICON = CONTEXT.getResources().getDrawable( _icon );
		}
		
		/**
		 * Views appear in the order added, each below a separator. A view can have only one
		 * parent, so create should run once per builder when views were added.
		 */
		public void addCustomView( EditText _view ) {
			CUSTOM_VIEWS.add( _view );
		}
		
		/**
		 * The text alone does not show the button: create hides it while the listener is null.
		 */
		public void setPositiveButton( String _text, DialogInterface.OnClickListener _listener ) {
			POSITIVE_TEXT = _text;
			POSITIVE_LISTENER = _listener;
		}
		
		public void setPositiveButton( int _text, DialogInterface.OnClickListener _listener ) {
			setPositiveButton( CONTEXT.getString( _text ), _listener );
		}
		
		public void setNegativeButton( int _text, DialogInterface.OnClickListener _listener ) {
			NEGATIVE_TEXT = CONTEXT.getString( _text );
			NEGATIVE_LISTENER = _listener;
		}
		
		public SCPDialog create() {
			// final so the click listeners below can hand this dialog to the caller's listener.
			final SCPDialog dialog = new SCPDialog( CONTEXT );
			// Inflated from the dialog's context so the layout picks up the dialog theme.
			LayoutInflater inflater = LayoutInflater.from( dialog.getContext() );
			View layout = inflater.inflate( R.layout.dialog, null );
			
			TextView title = (TextView) layout.findViewById( R.id.D_title );
			ImageView icon = (ImageView) layout.findViewById( R.id.D_icon );
			TextView message = (TextView) layout.findViewById( R.id.D_message );
			LinearLayout items_conteiner = (LinearLayout) layout.findViewById( R.id.D_items_conteiner );
			View buttons = layout.findViewById( R.id.D_buttons );
			Button btn_positive = (Button) layout.findViewById( R.id.D_btn_positive );
			Button btn_negative = (Button) layout.findViewById( R.id.D_btn_negative );
			
			if ( TITLE != null ) {
				title.setText( TITLE );
			} else {
				title.setVisibility( View.GONE );
			}
			
			if ( ICON != null ) {
				icon.setImageDrawable( ICON );
			} else {
				icon.setVisibility( View.GONE );
			}
			
			if ( MESSAGE != null ) {
				message.setText( MESSAGE );
			} else {
				message.setVisibility( View.GONE );
			}
			
			if ( CUSTOM_VIEWS.size() > 0 ) {
				for ( int i = 0; i < CUSTOM_VIEWS.size(); i++ ) {
					// Each separator is inflated against the container but not attached, then
					// added before its view, so two views give separator, view, separator, view.
					items_conteiner.addView( inflater.inflate( R.layout.dialog_separator, items_conteiner, false ) );
					items_conteiner.addView( CUSTOM_VIEWS.get( i ) );
				}
			} else {
				items_conteiner.setVisibility( View.GONE );
			}
			
			if ( POSITIVE_LISTENER != null ) {
				btn_positive.setText( POSITIVE_TEXT );
				btn_positive.setOnClickListener( new View.OnClickListener() {
					public void onClick(View v) {
						// Nothing here dismisses the dialog; the listener has to call dismiss on
						// the dialog it receives if the click should close it.
						POSITIVE_LISTENER.onClick( dialog, DialogInterface.BUTTON_POSITIVE );
					}
				});
			} else {
				btn_positive.setVisibility( View.GONE );
			}
			
			if ( NEGATIVE_LISTENER != null ) {
				btn_negative.setText( NEGATIVE_TEXT );
				btn_negative.setOnClickListener( new View.OnClickListener() {
					public void onClick(View v) {
						NEGATIVE_LISTENER.onClick( dialog, DialogInterface.BUTTON_NEGATIVE );
					}
				});
			} else {
				btn_negative.setVisibility( View.GONE );
			}
			
			// With no listener at all the whole button bar is hidden, not just the two buttons.
			if ( POSITIVE_LISTENER == null && NEGATIVE_LISTENER == null ) buttons.setVisibility( View.GONE );
			
			// create only builds the dialog; the caller still has to show it.
			dialog.setContentView( layout );
			return dialog;
		}
	}
}
