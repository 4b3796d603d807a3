package au.com.belsanor.android.testapp.frontend.guiclasses;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager that only pages forward: a touch is never let past the point where it went down
 * towards the previous page, so a swipe back is refused, and so is a key's page back.
 */
public class ForwardSwipeViewPager extends ViewPager {
	private float downX;
	private boolean reportFirstLayout = false;

	public ForwardSwipeViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setAdapter(PagerAdapter adapter) {
		super.setAdapter(adapter);
		// Set after super so that the next onLayout makes one report for the page now current.
		reportFirstLayout = true;
	}

	/**
	 * Reports the scroll position once on the first layout after setAdapter, as newer ViewPagers
	 * do, so the listener learns which page is shown.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (reportFirstLayout) {
			reportFirstLayout = false;
			onPageScrolled(getCurrentItem(), 0, 0);
		}
	}

	@Override
	public boolean arrowScroll(int direction) {
		// The && keeps super from running for left and backward moves, so a key never pages back.
		return direction != FOCUS_LEFT && direction != FOCUS_BACKWARD && super.arrowScroll(direction);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return super.onInterceptTouchEvent(forwardOnly(ev));
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return super.onTouchEvent(forwardOnly(ev));
	}

	/**
	 * A move to the right of where the finger went down is pinned at that x, so ViewPager sees no
	 * drag back, while left moves pass unchanged. The event is changed in place, so intercept and
	 * touch handling see the same x.
	 */
	private MotionEvent forwardOnly(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
		} else if (ev.getX() > downX) {
			ev.setLocation(downX, ev.getY());
		}
		return ev;
	}
}
