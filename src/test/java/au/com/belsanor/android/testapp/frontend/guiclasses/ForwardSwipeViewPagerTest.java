/*
 * Builds a ForwardSwipeViewPager over five plain pages in a bare activity and records its listener
 * calls. The first layout reports a scroll of page 0, and a right-to-left swipe selects page 1. A
 * left-to-right swipe after that leaves page 1 current, and page 0 is never selected.
 */
package au.com.belsanor.android.testapp.frontend.guiclasses;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import au.com.belsanor.android.testapp.AppTest;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ForwardSwipeViewPagerTest extends AppTest {
	@Test
	public void swipesTurnThePageForwardOnly() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ForwardSwipeViewPager pager = new ForwardSwipeViewPager(activity, null);
		final List<String> reports = new ArrayList<String>();
		// Records scrolls and selections in order; setAdapter arms the single report that onLayout
		// sends, which must therefore be the first entry.
		pager.setOnPageChangeListener(new ForwardSwipeViewPager.OnPageChangeListener() {
			public void onPageScrolled(int position, float offset, int offsetPixels) {
				reports.add("scrolled " + position);
			}
			public void onPageSelected(int position) {
				reports.add("selected " + position);
			}
			public void onPageScrollStateChanged(int state) { }
		});
		pager.setAdapter(new PagerAdapter() {
			public int getCount() {
				return 5;
			}
			public Object instantiateItem(ViewGroup container, int position) {
				View page = new View(container.getContext());
				container.addView(page);
				return page;
			}
			public void destroyItem(ViewGroup container, int position, Object page) {
				container.removeView((View) page);
			}
			public boolean isViewFromObject(View view, Object page) {
				return view == page;
			}
		});
		// Attaching the pager and idling give it its first layout, where that report is sent.
		activity.setContentView(pager);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("scrolled 0", reports.get(0));

		float width = pager.getWidth();
		swipe(pager, width * 0.9f, width * 0.1f);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, pager.getCurrentItem());
		assertEquals(true, reports.contains("selected 1"));

		// forwardOnly pulls every move to the right of the down point back to that point's x, so
		// ViewPager sees no movement and the page stays.
		swipe(pager, width * 0.1f, width * 0.9f);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, pager.getCurrentItem());
		assertEquals(false, reports.contains("selected 0"));
	}
}
