// Stand-in for the support library's PagerTabStrip, which support-v4 r7 (the only one on the registry) lacks:
// the page titles of PagerTitleStrip, the current one marked by a bar in the indicator colour, a tap on a side
// title selects that page.
package android.support.v4.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

public class PagerTabStrip extends PagerTitleStrip {

	private final Paint INDICATOR = new Paint();

	public PagerTabStrip(Context _context) {
		this(_context, null);
	}

	public PagerTabStrip(Context _context, AttributeSet _attrs) {
		super(_context, _attrs);
		setWillNotDraw(false);
	}

	public void setTabIndicatorColor(int _color) {
		INDICATOR.setColor(_color);
		invalidate();
	}

	public void setTextColor(int _color) {
		for(int i = 0; i < getChildCount(); i++) {
			if(getChildAt(i) instanceof TextView) {
				((TextView) getChildAt(i)).setTextColor(_color);
			}
		}
	}

	@Override
	protected void onDraw(Canvas _canvas) {
		super.onDraw(_canvas);
		int w = getWidth();
		_canvas.drawRect(w / 3, getHeight() - 6, w - w / 3, getHeight(), INDICATOR);
	}

	@Override
	public boolean onTouchEvent(MotionEvent _event) {
		if(_event.getAction() == MotionEvent.ACTION_UP && mPager != null) {
			int current = mPager.getCurrentItem();
			if(_event.getX() < getWidth() / 3) {
				mPager.setCurrentItem(current - 1);
			}
			else if(_event.getX() > getWidth() - getWidth() / 3) {
				mPager.setCurrentItem(current + 1);
			}
		}
		return true;
	}
}
