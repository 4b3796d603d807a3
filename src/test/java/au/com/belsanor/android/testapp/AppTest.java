package au.com.belsanor.android.testapp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import au.com.belsanor.android.testapp.frontend.ActivityMain;

import backend.BackendStub;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** Runs the app under Robolectric; background tasks run on real threads, so tests wait for them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {
	protected BackendStub backend;

	@After
	public void stopBackend() throws Exception {
		// Tests that never start the back end leave this null. Closing it frees the listening port
		// for the next test.
		if (backend != null) backend.stop();
	}

	/** Lets the app run, its clock going on too (Picasso batches its results), until done. */
	protected static void idleUntil(BooleanSupplier done) throws InterruptedException {
		// The limit is 15 seconds of wall time, not looper time, because the background work runs
		// on real threads.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Each round moves the paused main looper's clock on by 50 ms, so delayed posts run as
			// well.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (done.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) fail("the screen never showed what was expected");
			// Gives the background threads time between rounds.
			Thread.sleep(20);
		}
	}

	/** Launches the app, agrees to the terms and returns the restarted main screen. */
	protected static ActivityMain launchPastTheTerms() {
		ActivityMain first = Robolectric.buildActivity(ActivityMain.class).setup().get();
		// OK finishes this instance and starts a new one, and idle runs the work the click posted.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Robolectric does not start activities itself, so the restart's intent is launched here.
		return Robolectric.buildActivity(ActivityMain.class, shadowOf(first).getNextStartedActivity()).setup().get();
	}

	/** The colour in the middle of the image on the page that the gallery shows, or 0 before it loads. */
	protected static int shownImageColour(ActivityMain main) {
		ViewGroup pager = (ViewGroup) main.findViewById(R.id.main_image_gallery_view_pager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			ImageView image = (ImageView) page.findViewById(R.id.main_image_gallery_image_view);
			// The page whose left edge matches the pager's scroll is the one on screen. An image
			// that is not visible counts as not loaded.
			if (page.getLeft() == pager.getScrollX() && image.getVisibility() == View.VISIBLE) {
				// Reading (24, 16) needs a bitmap at least 25 by 17 pixels.
				return ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(24, 16);
			}
		}
		return 0;
	}

	/** Drags a finger across the view from fromX to toX, then lets the page settle. */
	protected static void swipe(View view, float fromX, float toX) {
		long start = SystemClock.uptimeMillis();
		float y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, fromX, y, 0));
		// Ten moves 30 ms apart give ViewPager a speed as well as a distance, and the up comes at
		// 330 ms.
		for (int step = 1; step <= 10; step++) {
			view.dispatchTouchEvent(MotionEvent.obtain(start, start + step * 30, MotionEvent.ACTION_MOVE,
					fromX + (toX - fromX) * step / 10, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(start, start + 330, MotionEvent.ACTION_UP, toX, y, 0));
		drawFrames(view);
	}

	/** Draws the screen as a device would for about a second, so animations run to their end. */
	protected static void drawFrames(View view) {
		View screen = view.getRootView();
		Bitmap frame = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		// 60 frames of 16 ms make about one second. Drawing is what moves the pager's scroll
		// animation on.
		for (int i = 0; i < 60; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			screen.draw(new Canvas(frame));
		}
	}

	protected static String text(Activity activity, int id) {
		return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
	}
}
