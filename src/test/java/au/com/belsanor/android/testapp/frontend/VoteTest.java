/*
 * Checks voting on the first gallery image. A like updates the counts and rating at once, reaches
 * the back end, and the connection it used is closed afterwards. Any further vote on that image is
 * refused by a toast and changes nothing on screen or at the back end, even after a held drag that
 * leaves the same page showing.
 */
package au.com.belsanor.android.testapp.frontend;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import au.com.belsanor.android.testapp.AppTest;
import au.com.belsanor.android.testapp.R;

import backend.BackendStub;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class VoteTest extends AppTest {
	/** The sockets that this process holds open. */
	private static long openSockets() {
		// Reads descriptor links under /proc/self/fd, which exists on Linux; a descriptor that
		// closes while being read is counted as not a socket.
		try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
			return fds.filter(fd -> {
				try {
					return Files.readSymbolicLink(fd).toString().startsWith("socket:");
				} catch (IOException e) {
					return false;
				}
			}).count();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	@Test
	public void oneVoteAnImageCountedOnScreenAndAtTheBackEnd() throws Exception {
		backend = BackendStub.start();
		final BackendStub.Image first = backend.images.get(0);
		first.dislikes = 1;
		final ActivityMain main = launchPastTheTerms();
		idleUntil(() -> text(main, R.id.image_stats_likes_dislikes).equals("0 Likes  1 Dislike"));
		// Counted after loading, so the later wait checks only that the vote's own connection was
		// closed.
		final long sockets = openSockets();

		main.findViewById(R.id.image_stats_like_button).performClick();
		assertEquals("1 Like  1 Dislike", text(main, R.id.image_stats_likes_dislikes));
		// 1 like out of 2 votes gives 5 out of 10.
		assertEquals("Rating 5/10", text(main, R.id.image_stats_rating));
		idleUntil(() -> first.likes == 1);
		idleUntil(() -> openSockets() <= sockets);

		main.findViewById(R.id.image_stats_dislike_button).performClick();
		assertEquals("Sorry, you can only vote once.", ShadowToast.getTextOfLatestToast());
		// a drag that is held, then let go, leaves the same image shown
		View pager = main.findViewById(R.id.main_image_gallery_view_pager);
		long start = SystemClock.uptimeMillis();
		float x = pager.getWidth() * 0.5f, y = pager.getHeight() / 2f;
		pager.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, y, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(start, start + 100, MotionEvent.ACTION_MOVE, x - 40, y, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(start, start + 200, MotionEvent.ACTION_MOVE, x - 80, y, 0));
		// The finger rests 700 ms in place, so there is no fling speed at release, and the
		// 80-pixel drag settles back on page 0.
		pager.dispatchTouchEvent(MotionEvent.obtain(start, start + 900, MotionEvent.ACTION_MOVE, x - 80, y, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(start, start + 1000, MotionEvent.ACTION_UP, x - 80, y, 0));
		drawFrames(pager);
		assertEquals(0, ((ViewPager) pager).getCurrentItem());
		// Still the same image, so this like must be refused as well.
		main.findViewById(R.id.image_stats_like_button).performClick();
		assertEquals("1 Like  1 Dislike", text(main, R.id.image_stats_likes_dislikes));
		// Gives any vote that was sent by mistake real time to arrive before both counts are
		// checked to be unchanged.
		Thread.sleep(300);
		assertEquals(1, first.dislikes);
		assertEquals(1, first.likes);
	}
}
