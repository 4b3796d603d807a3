package au.com.belsanor.android.testapp.frontend;

import static org.junit.Assert.assertEquals;

import au.com.belsanor.android.testapp.AppTest;
import au.com.belsanor.android.testapp.R;

import backend.BackendStub;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class VoteTest extends AppTest {
	@Test
	public void oneVoteAnImageCountedOnScreenAndAtTheBackEnd() throws Exception {
		backend = BackendStub.start();
		final BackendStub.Image first = backend.images.get(0);
		first.dislikes = 1;
		final ActivityMain main = launchPastTheTerms();
		idleUntil(() -> text(main, R.id.image_stats_likes_dislikes).equals("0 Likes  1 Dislike"));

		main.findViewById(R.id.image_stats_like_button).performClick();
		assertEquals("1 Like  1 Dislike", text(main, R.id.image_stats_likes_dislikes));
		assertEquals("Rating 5/10", text(main, R.id.image_stats_rating));
		idleUntil(() -> first.likes == 1);

		main.findViewById(R.id.image_stats_dislike_button).performClick();
		assertEquals("Sorry, you can only vote once.", ShadowToast.getTextOfLatestToast());
		assertEquals("1 Like  1 Dislike", text(main, R.id.image_stats_likes_dislikes));
		Thread.sleep(300);
		assertEquals(1, first.dislikes);
	}
}
