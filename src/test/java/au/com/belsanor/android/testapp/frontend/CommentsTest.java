/*
 * Drives the Comments screen against the in-memory back end, whose comment lists are seeded with
 * text encoded by StringEncoder. The tests check several things: that pages load newest first as
 * the list scrolls, and that a posted comment shows at once, reaches the back end encoded and is
 * not posted twice. They also check that the result reaches ActivityMain's comment count, that
 * posting before the last page still loads every older page, and that a failed load toasts and
 * finishes.
 */
package au.com.belsanor.android.testapp.frontend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import au.com.belsanor.android.testapp.AppTest;
import au.com.belsanor.android.testapp.R;
import au.com.belsanor.android.testapp.frontend.extra_functions.StringEncoder;

import backend.BackendStub;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class CommentsTest extends AppTest {
	/**
	 * Asks the adapter for a fresh view at the position instead of reading on-screen children, so
	 * rows scrolled out of sight, such as position 44, can still be checked.
	 */
	private static String row(ListView list, int position, int id) {
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void commentsPageNewestFirstAndAPostedOneIsKept() throws Exception {
		backend = BackendStub.start();
		final List<BackendStub.Comment> kept = backend.images.get(0).comments;
		// Times are in seconds: comment i is 300 × (45 − i) seconds old, so comment 44, at 300
		// seconds or five minutes, is the newest and comment 0 the oldest.
		long now = System.currentTimeMillis() / 1000;
		for (int i = 0; i < 45; i++) {
			kept.add(new BackendStub.Comment(now - 300 * (45 - i), "user" + i, StringEncoder.Encode("comment " + i, 16)));
		}
		final ActivityMain main = launchPastTheTerms();
		idleUntil(() -> text(main, R.id.image_stats_comment_count).equals("45 Comments"));
		main.getSharedPreferences("userinfo", 0).edit().putString("username", "bob").commit();

		main.findViewById(R.id.image_stats_comment_button).performClick();
		// Robolectric only records the intent started for a result, so the Comments activity is
		// built from it by hand.
		Intent opened = shadowOf(main).getNextStartedActivityForResult().intent;
		final Comments comments = Robolectric.buildActivity(Comments.class, opened).setup().get();
		final ListView list = (ListView) comments.findViewById(R.id.comments_list_view);
		idleUntil(() -> list.getCount() == 20);
		assertEquals("user44: comment 44", row(list, 0, R.id.comment_row_comment_text));
		assertEquals("5 Minutes Ago", row(list, 0, R.id.comment_row_timestamp));
		// Selecting the last row asks for the next page. The stub cuts 45 comments into blocks of
		// 20, 20 and the remaining 5 at the oldest end, so the count grows to 40 and then 45.
		for (final int count : new int[] { 40, 45 }) {
			list.setSelection(list.getCount() - 1);
			idleUntil(() -> list.getCount() == count);
		}
		assertEquals("user0: comment 0", row(list, 44, R.id.comment_row_comment_text));

		EditText box = (EditText) comments.findViewById(R.id.comments_comment_box_entered_text);
		// Quotes, a newline and a non-ASCII letter; the stored text must decode back to exactly
		// this, which shows the app encodes it before sending.
		box.setText("Hi, \"all\"\nsee \u00fc");
		comments.findViewById(R.id.comments_comment_box_submit_button).performClick();
		// The row is shown before any reply, headed by the username saved above.
		assertEquals("bob: Hi, \"all\"\nsee \u00fc", row(list, 0, R.id.comment_row_comment_text));
		assertEquals("Just Now", row(list, 0, R.id.comment_row_timestamp));
		idleUntil(() -> kept.size() == 46);
		assertEquals("Hi, \"all\"\nsee \u00fc", StringEncoder.Decode(kept.get(45).comment));

		// A second press straight after posting must add no row here and, as the wait after the
		// back press checks, no post at the back end.
		comments.findViewById(R.id.comments_comment_box_submit_button).performClick();
		assertEquals(46, list.getCount());

		comments.onBackPressed();
		ShadowActivity shadow = shadowOf(comments);
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		// Robolectric does not deliver activity results itself, so the result is passed to the
		// main screen by hand.
		shadowOf(main).receiveResult(opened, shadow.getResultCode(), shadow.getResultIntent());
		assertEquals("46 Comments", text(main, R.id.image_stats_comment_count));
		Thread.sleep(300);
		assertEquals(46, kept.size());
	}

	@Test
	public void postingBeforeTheLastPageLeavesNoPageOut() throws Exception {
		backend = BackendStub.start();
		final List<BackendStub.Comment> kept = backend.images.get(0).comments;
		for (int i = 0; i < 40; i++) kept.add(new BackendStub.Comment(0, "user" + i, StringEncoder.Encode("comment " + i, 16)));
		// Opens the screen directly with the extras that the main screen would send; image 1 is
		// the first one the stub creates.
		Intent intent = new Intent().putExtra(Comments.IMAGE_ID, "1").putExtra(Comments.TOTAL_COMMENTS, 40);
		final Comments comments = Robolectric.buildActivity(Comments.class, intent).setup().get();
		final ListView list = (ListView) comments.findViewById(R.id.comments_list_view);
		idleUntil(() -> list.getCount() == 20);

		EditText box = (EditText) comments.findViewById(R.id.comments_comment_box_entered_text);
		for (int i = 0; i < 20; i++) {
			box.setText("new " + i);
			comments.findViewById(R.id.comments_comment_box_submit_button).performClick();
		}
		// Waits until all 20 posts are stored, so the next page is asked of a back end holding 60
		// comments.
		idleUntil(() -> kept.size() == 60);
		// With 60 comments the stub numbers its pages from the oldest block. The 20 unseen
		// originals, positions 0 to 19, are still page 1, so the list must reach exactly 60 with
		// the oldest comment last.
		list.setSelection(list.getCount() - 1);
		idleUntil(() -> list.getCount() == 60);
		assertEquals("user0: comment 0", row(list, 59, R.id.comment_row_comment_text));
	}

	@Test
	public void aFailedLoadIsToldAndClosesTheScreen() throws Exception {
		// No back end is started, so the request for comments fails.
		Intent intent = new Intent().putExtra(Comments.IMAGE_ID, "1").putExtra(Comments.TOTAL_COMMENTS, 3);
		final Comments comments = Robolectric.buildActivity(Comments.class, intent).setup().get();
		idleUntil(() -> comments.isFinishing());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error retrieving comments"));
	}
}
