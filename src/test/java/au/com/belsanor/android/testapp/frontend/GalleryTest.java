/*
 * Checks the main gallery. The first image list loads behind a progress dialog, then the first
 * image and its counts are shown. With no back end, the neutral button of a Server Error dialog
 * closes the app. A failed fetch is made again on the next swipe once a back end is up.
 */
package au.com.belsanor.android.testapp.frontend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import au.com.belsanor.android.testapp.AppTest;
import au.com.belsanor.android.testapp.R;

import backend.BackendStub;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class GalleryTest extends AppTest {
	@Test
	public void theFirstListIsShownAfterLoading() throws Exception {
		backend = BackendStub.start();
		// Counts are set before launch, since the stub reads them when it builds the list reply.
		backend.images.get(0).likes = 3;
		backend.images.get(0).dislikes = 1;
		backend.images.get(0).comments.add(new BackendStub.Comment(0, "ann", "x"));

		final ActivityMain main = launchPastTheTerms();
		AlertDialog loading = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(loading instanceof ProgressDialog);
		assertEquals("Loading...", shadowOf(loading).getMessage());

		// shownImageColour gives 0 until the image has loaded, so the wait ends only when a pixel
		// is shown.
		idleUntil(() -> shownImageColour(main) != 0);
		assertEquals(Color.rgb(211, 47, 47), shownImageColour(main));
		assertEquals("3 Likes  1 Dislike", text(main, R.id.image_stats_likes_dislikes));
		assertEquals("1 Comment", text(main, R.id.image_stats_comment_count));
		// 3 likes out of 4 votes is 7.5 out of 10, shown here as 7.
		assertEquals("Rating 7/10", text(main, R.id.image_stats_rating));
		assertFalse(loading.isShowing());
	}

	@Test
	public void withNoBackEndAServerErrorClosesTheApp() throws Exception {
		final ActivityMain main = launchPastTheTerms();
		// The connection to the missing back end fails, and the dialog title is what shows it.
		idleUntil(() -> "Server Error".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
	}

	@Test
	public void aFailedFetchIsMadeAgainOnTheNextPage() throws Exception {
		final ActivityMain main = launchPastTheTerms();
		idleUntil(() -> "Server Error".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		// Cancel dismisses the error without the neutral button, so the app stays open; the back
		// end starts only afterwards.
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		backend = BackendStub.start();
		View pager = main.findViewById(R.id.main_image_gallery_view_pager);
		// A drag from 90% to 10% of the width turns one page forward, which must set off the fetch
		// again.
		swipe(pager, pager.getWidth() * 0.9f, pager.getWidth() * 0.1f);
		idleUntil(() -> shownImageColour(main) != 0);
		assertFalse(main.isFinishing());
	}
}
