/*
 * Walks five gallery pages, four by swipe and one by the right arrow key. Each page must show the
 * image the back end lists in turn, with its like count, and its like button must vote for that
 * image at the back end. The left arrow then leaves the pager on page 4.
 */
package au.com.belsanor.android.testapp.frontend;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import au.com.belsanor.android.testapp.AppTest;
import au.com.belsanor.android.testapp.R;

import backend.BackendStub;

import org.junit.Test;

public class SwipeTest extends AppTest {
	private static final int[] COLOURS = { Color.rgb(211, 47, 47), Color.rgb(56, 142, 60), Color.rgb(25, 118, 210),
			Color.rgb(251, 192, 45) };

	@Test
	public void everyPageShowsAndVotesOnItsOwnImage() throws Exception {
		backend = BackendStub.start();
		// Likes of 0, 10, 20 and 30 tell the four images apart in the count text.
		for (int i = 0; i < 4; i++) backend.images.get(i).likes = 10 * i;
		final ActivityMain main = launchPastTheTerms();
		View pager = main.findViewById(R.id.main_image_gallery_view_pager);

		for (int page = 0; page < 5; page++) {
			if (page == 4) {
				pager.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
				drawFrames(pager);
			} else if (page > 0) {
				swipe(pager, pager.getWidth() * 0.9f, pager.getWidth() * 0.1f);
			}
			// The stub lists its four images in a repeating cycle, so page 4 shows the first image
			// again.
			final int colour = COLOURS[page % 4];
			idleUntil(() -> shownImageColour(main) == colour);
			assertEquals(10 * (page % 4) + " Likes  0 Dislikes", text(main, R.id.image_stats_likes_dislikes));
			final BackendStub.Image image = backend.images.get(page % 4);
			// Read before the click, so the wait can see the back end's count rise by one.
			final int likes = image.likes;
			main.findViewById(R.id.image_stats_like_button).performClick();
			idleUntil(() -> image.likes == likes + 1);
		}
		// ForwardSwipeViewPager.arrowScroll refuses FOCUS_LEFT, which the left arrow key asks for,
		// so page 4 stays current.
		pager.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
		drawFrames(pager);
		assertEquals(4, ((ViewPager) pager).getCurrentItem());
	}
}
