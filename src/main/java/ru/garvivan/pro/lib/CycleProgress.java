/*
 * Draws a ring chart into an off-screen bitmap. The chart has a thick gradient ring as background,
 * one coloured arc per item placed end to end from the top, and thin outer and inner border
 * circles. init builds the paints, bounding rectangles and a new bitmap from the size and stroke
 * widths. Setters that change any of these call init again, which discards earlier drawing. create
 * paints onto the current bitmap without clearing it, and getBitmap returns that bitmap.
 */
package ru.garvivan.pro.lib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import java.io.Serializable;
import java.util.ArrayList;

public class CycleProgress implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private Bitmap bitmap_canvas;
	private Canvas canvas;
	
	private Paint p_Background;
	private RectF rf_Background;
	private Paint p_Border;
	private RectF rf_Border_OUT;
	private RectF rf_Border_IN;
	private Paint p_Values;
	
	private int WIDTH;
	private int HEIGHT;
	
	private float BACKGROUND_STROKE_WIDTH;
	private float BORDER_STROKE_WIDTH;

	private ArrayList<CycleProgressItem> values;
	private float MAX;
	
	private boolean SHOW_BACKGROUND;
	private boolean SHOW_BORDER;
	
	private int BACKGROUND_GRADIENT_COLOR_START_DEFAULT = 0xff242625;
	private int BACKGROUND_GRADIENT_COLOR_END_DEFAULT = 0xff4e504f;
	private int BORDER_GRADIENT_COLOR_START_DEFAULT = 0xff383c3b;
	private int BORDER_GRADIENT_COLOR_END_DEFAULT = 0xff151716;
	

	//_______________ CONSTRUCTOR _______________
	public CycleProgress(int _width, int _height) {
		WIDTH = _width;
		HEIGHT = _height;
		
		BACKGROUND_STROKE_WIDTH = 40f;
		BORDER_STROKE_WIDTH = 3f;
		
		MAX = 100;
		
		SHOW_BACKGROUND = true;
		SHOW_BORDER = true;
		
		init();
	}
	
	
	private void init() {
		p_Background = new Paint();
		rf_Background =  new RectF();
		// The rectangle is inset by half the stroke so the stroke stays inside the bitmap; with
		// width 200 and stroke 40, left is 20 and right is 180, and the ring spans 0 to 200.
		rf_Background.bottom = HEIGHT - BACKGROUND_STROKE_WIDTH/2;
		rf_Background.left = BACKGROUND_STROKE_WIDTH/2;
		rf_Background.top = BACKGROUND_STROKE_WIDTH/2;
		rf_Background.right = WIDTH - BACKGROUND_STROKE_WIDTH/2;
		p_Background.setStyle(Paint.Style.STROKE);
		p_Background.setStrokeWidth(BACKGROUND_STROKE_WIDTH);
		p_Background.setAntiAlias(true);
		Shader gradient = new LinearGradient(WIDTH/2, 0, WIDTH/2, HEIGHT, 
									BACKGROUND_GRADIENT_COLOR_START_DEFAULT, 
									BACKGROUND_GRADIENT_COLOR_END_DEFAULT, 
									Shader.TileMode.CLAMP);
		p_Background.setShader(gradient);

		p_Border = new Paint();
		rf_Border_OUT = new RectF();
		rf_Border_OUT.bottom = HEIGHT - BORDER_STROKE_WIDTH/2;
		rf_Border_OUT.left = BORDER_STROKE_WIDTH/2;
		rf_Border_OUT.top = BORDER_STROKE_WIDTH/2;
		rf_Border_OUT.right = WIDTH - BORDER_STROKE_WIDTH/2;
		rf_Border_IN = new RectF();
		// The inner circle sits on the ring's inner edge; with width 200, ring 40 and border 3,
		// left is 41.5, so its stroke covers 40 to 43.
		rf_Border_IN.bottom = HEIGHT - BORDER_STROKE_WIDTH/2 - BACKGROUND_STROKE_WIDTH;
		rf_Border_IN.left = BORDER_STROKE_WIDTH/2 + BACKGROUND_STROKE_WIDTH;
		rf_Border_IN.top = BORDER_STROKE_WIDTH/2 + BACKGROUND_STROKE_WIDTH;
		rf_Border_IN.right = WIDTH - BORDER_STROKE_WIDTH/2 - BACKGROUND_STROKE_WIDTH;
		p_Border.setStyle(Paint.Style.STROKE);
		p_Border.setStrokeWidth(BORDER_STROKE_WIDTH);
		p_Border.setAntiAlias(true);
		Shader border_gradient = new LinearGradient(WIDTH/2, 0, WIDTH/2, HEIGHT, 
									BORDER_GRADIENT_COLOR_START_DEFAULT,
									BORDER_GRADIENT_COLOR_END_DEFAULT,
									Shader.TileMode.CLAMP);
		p_Border.setShader(border_gradient);
		
		p_Values = new Paint();
		// The list is kept across later init calls, so resizing or restyling keeps the items
		// already added.
		if(values == null) {
			values = new ArrayList<CycleProgressItem>();
		}
		
		// Each init makes a new bitmap, so a bitmap returned earlier by getBitmap no longer
		// receives drawing.
		bitmap_canvas = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		canvas = new Canvas(bitmap_canvas);
	}
	
	
	public void create() {
		//_______ DRAW BACKGROUND _______
		if(SHOW_BACKGROUND) {
			canvas.drawArc(rf_Background, 0, 360, false, p_Background);
		}

		//_______ DRAW VALUES _______
		int TOTAL_PROGRESS = 270;		// CYCLE START_ANGLE ...
		float values_angle;
		for(int i = 0; i < values.size(); i++) {
			p_Values.setStyle(Paint.Style.STROKE);
			p_Values.setStrokeWidth(BACKGROUND_STROKE_WIDTH);
			p_Values.setAntiAlias(true);

			Shader values_gradient = new LinearGradient(0, HEIGHT/2, WIDTH, HEIGHT/2, 
					values.get(i).getGradientColorStart(), 
					values.get(i).getGradientColorEnd(), 
										Shader.TileMode.CLAMP);
			p_Values.setShader(values_gradient);
			
			// A value of 25 with MAX 100 gives a 90 degree sweep.
			values_angle = (float) 360 * values.get(i).getValue() / MAX;
			
			// Only the start angle is compared with 630, which is one full turn past the top; the
			// sweep itself is not limited. The compound += converts back to int, so fractional
			// degrees are dropped.
			if(TOTAL_PROGRESS <= (270 + 360)) {
				canvas.drawArc(rf_Background, TOTAL_PROGRESS, values_angle, false, p_Values);
				TOTAL_PROGRESS += values_angle;
			} else {
				TOTAL_PROGRESS = 270 + 360;
			}
		}
		
		//_______ DRAW BORDER _______
		if(SHOW_BORDER) {
			// The borders are drawn last so they lie over both the ring and the value arcs.
			canvas.drawArc(rf_Border_OUT, 0, 360, false, p_Border);
			canvas.drawArc(rf_Border_IN, 0, 360, false, p_Border);
		}
	}
	
	public void setBackgroundGradient(int _startColor, int _endColor) {
		BACKGROUND_GRADIENT_COLOR_START_DEFAULT = _startColor;
		BACKGROUND_GRADIENT_COLOR_END_DEFAULT = _endColor;
		// init rebuilds every paint and the bitmap, so any chart drawn before this call must be
		// drawn again with create.
		init();
	}
	
	public void setBackgroundDefaultGradient() {
		BACKGROUND_GRADIENT_COLOR_START_DEFAULT = 0xff242625;
		BACKGROUND_GRADIENT_COLOR_END_DEFAULT = 0xff4e504f;
		init();
	}
	
	public void showBackground(boolean _show_background) {
		SHOW_BACKGROUND = _show_background;
	}

	public void showBorder(boolean _show_border) {
		SHOW_BORDER = _show_border;
	}
	
	/**
	 * Only the shader is replaced, without init, so the bitmap keeps its drawing. The colours are
	 * not stored, so any later init brings back the default border colours.
	 */
	public void setBorderGradient(int _startColor, int _endColor) {
		Shader border_gradient = new LinearGradient(WIDTH/2, 0, WIDTH/2, HEIGHT, 
									_startColor,
									_endColor,
									Shader.TileMode.CLAMP);
		p_Border.setShader(border_gradient);	
	}
	
	/**
	 * The border colour fields are never reassigned, so this always restores the initial border
	 * gradient.
	 */
	public void setBorderDefaultGradient() {
		Shader border_gradient = new LinearGradient(WIDTH/2, 0, WIDTH/2, HEIGHT, 
									BORDER_GRADIENT_COLOR_START_DEFAULT,
									BORDER_GRADIENT_COLOR_END_DEFAULT,
									Shader.TileMode.CLAMP);
		p_Border.setShader(border_gradient);	
	}
	
	/**
	 * The stroke width also sets the ring rectangle and the inner border inset, so init recomputes
	 * both.
	 */
	public void setProgressBarDepth(int _depth) {
		BACKGROUND_STROKE_WIDTH = _depth;
		init();
	}
	
	public void setBorderDepth(int _depth) {
		BORDER_STROKE_WIDTH = _depth;
		init();
	}
	
	public void setSize(int _width, int _height) {
		WIDTH = _width;
		HEIGHT = _height;
		init();
	}
	
	/**
	 * MAX is read only in create, so a new maximum applies at the next create call.
	 */
	public void setMax(float _max) {
		MAX = _max;
	}
	
	public void setValues(ArrayList<CycleProgressItem> _values) {
		// The caller's list is stored as given, so later changes the caller makes to it show up in
		// create.
		values = _values;
	}
	
	public void addValue(CycleProgressItem _value) {
		values.add(_value);
	}
	
	public Bitmap getBitmap() {
		return bitmap_canvas;
	}
		

}
