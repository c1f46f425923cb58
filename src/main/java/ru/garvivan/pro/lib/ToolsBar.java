/*
 * Drives a collapsible tool bar made of the bar, a toggle button and a container of item rows,
 * found either in an activity or inside a given view. Both constructors look up the three views,
 * load four animations and reset everything to hidden with no items. show and hide move the whole
 * bar, the button opens and closes the container, and addItem inflates one row per ToolsBarItem
 * into the container. Each show and hide method returns early when the view is already in the
 * requested state, so repeated calls replay no animation.
 */
package ru.garvivan.pro.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.garvivan.pro.R;

public class ToolsBar {

	private LayoutInflater inflater;

	private View TOOLSBAR;
	private View TOOLSBAR_BTN;
	private LinearLayout TOOLSBAR_CONTEINER;
	
	private Animation ANIM_TOOLSBAR_SHOW;
	private Animation ANIM_TOOLSBAR_HIDE;
	private Animation ANIM_TOOLSBAR_CONTEINER_SHOW;
	private Animation ANIM_TOOLSBAR_CONTEINER_HIDE;
	
	public ToolsBar( Activity activity ) {
		inflater = (LayoutInflater) activity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		TOOLSBAR = activity.findViewById( R.id.toolsbar );
		TOOLSBAR_BTN = activity.findViewById( R.id.toolsbar_btn );
		TOOLSBAR_CONTEINER = (LinearLayout) activity.findViewById( R.id.toolsbar_conteiner );
		
		loadAnimations( activity.getApplicationContext() );
		// listenerBtn is a field initializer, which Java runs before the constructor body, so it
		// is already set when firstInit attaches it.
		firstInit();
	}
	
	public ToolsBar( Context context, View view ) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		TOOLSBAR = view.findViewById( R.id.toolsbar );
		TOOLSBAR_BTN = view.findViewById( R.id.toolsbar_btn );
		TOOLSBAR_CONTEINER = (LinearLayout) view.findViewById( R.id.toolsbar_conteiner );
		
		loadAnimations( context.getApplicationContext() );
		firstInit();
	}
	
	private void loadAnimations( Context context ) {
		ANIM_TOOLSBAR_SHOW = AnimationUtils.loadAnimation(context, R.anim.toolsbar_show);
		ANIM_TOOLSBAR_HIDE = AnimationUtils.loadAnimation(context, R.anim.toolsbar_hide);
		ANIM_TOOLSBAR_CONTEINER_SHOW = AnimationUtils.loadAnimation(context, R.anim.toolsbar_conteiner_show);
		ANIM_TOOLSBAR_CONTEINER_HIDE = AnimationUtils.loadAnimation(context, R.anim.toolsbar_conteiner_hide);
	}
	
	private void firstInit() {
		// INVISIBLE rather than GONE keeps the bar's space in the layout while it is hidden.
		TOOLSBAR.setVisibility( View.INVISIBLE );
		TOOLSBAR_CONTEINER.setVisibility( View.GONE );
		TOOLSBAR_CONTEINER.removeAllViews();
		TOOLSBAR_BTN.setOnClickListener( listenerBtn );
	}
	
	public boolean isShowing() {
		return TOOLSBAR.getVisibility() == View.VISIBLE;
	}
	
	public void show() {
		if ( isShowing() ) return;
		TOOLSBAR.setVisibility( View.VISIBLE );
		TOOLSBAR.startAnimation( ANIM_TOOLSBAR_SHOW );
	}
	
	public void hide() {
		if ( !isShowing() ) return;
		// The container is closed first, so the next show starts with only the bar and its button.
		TOOLSBAR_CONTEINER.setVisibility( View.GONE );
		TOOLSBAR.startAnimation( ANIM_TOOLSBAR_HIDE );
		TOOLSBAR.setVisibility( View.INVISIBLE );
	}
	
	public boolean isConteinerShow() {
		return TOOLSBAR_CONTEINER.getVisibility() == View.VISIBLE;
	}
	
	private void showConteiner() {
		if ( isConteinerShow() ) return;
		TOOLSBAR_CONTEINER.setVisibility( View.VISIBLE );
		TOOLSBAR_CONTEINER.startAnimation( ANIM_TOOLSBAR_CONTEINER_SHOW );
	}
	
	public void hideConteiner() {
		if ( !isConteinerShow() ) return;
		TOOLSBAR_CONTEINER.startAnimation( ANIM_TOOLSBAR_CONTEINER_HIDE );
		TOOLSBAR_CONTEINER.setVisibility( View.GONE );
	}
	
	public void addItem( ToolsBarItem _item ) {
		Drawable icon = _item.getIcon();
		OnClickListener listener = _item.getOnClickListener();
		// An item without its own listener just closes the container when tapped.
		if ( listener == null ) listener = new OnClickListener() {
			public void onClick(View v) {
				hideConteiner();
			}
		};
		
		// Inflated against the container to get its layout parameters but not attached, so the
		// addView below adds it exactly once.
		View container = inflater.inflate( R.layout.toolsbar_item, TOOLSBAR_CONTEINER, false );
		ImageView img = (ImageView) container.findViewById( R.id.TBI_icon );
		if ( icon != null ) img.setImageDrawable( icon );
		// Only the icon takes the tap, not the whole row.
		img.setOnClickListener( listener );
		// Text is a string resource id; 0 means none, and the row keeps the text from its layout.
		if ( _item.getText() != 0 ) ((TextView) container.findViewById( R.id.TBI_text )).setText( _item.getText() );
		
		TOOLSBAR_CONTEINER.addView( container );
	}
	
	private OnClickListener listenerBtn = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if ( isConteinerShow() ) {
				hideConteiner();
			} else {
				showConteiner();
			}
		}
	};
}
