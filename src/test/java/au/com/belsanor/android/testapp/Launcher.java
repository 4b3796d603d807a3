/*
 * Starts the in-memory back end, builds ActivityMain the way Android launches it, and lets the app
 * run for about two seconds. It then prints either the title and message of a dialog that is
 * showing, or the rank and image statistics texts.
 */
package au.com.belsanor.android.testapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import au.com.belsanor.android.testapp.frontend.ActivityMain;

import backend.BackendStub;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start: starts the back-end stand-in, launches ActivityMain as Android would and prints
 * what the screen then shows.
 */
public class Launcher extends AppTest {
	@Test
	public void start() throws Exception {
		backend = BackendStub.start();
		ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
		// Each pass moves the looper clock on 50 ms inside idleUntil, whose condition holds at
		// once, then sleeps 50 ms of real time for the background threads; 40 passes give about
		// two seconds of each.
		for (int i = 0; i < 40; i++) {
			idleUntil(() -> true);
			Thread.sleep(50);
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// A dialog that is showing, such as the terms dialog, covers the gallery, so the
		// statistics views are only read when there is none.
		if (dialog != null && dialog.isShowing()) {
			System.out.println("Dialog: " + shadowOf(dialog).getTitle() + "\n" + shadowOf(dialog).getMessage());
		} else {
			System.out.println(text(main, R.id.user_stats_player_rank));
			System.out.println(text(main, R.id.image_stats_likes_dislikes) + " | " + text(main, R.id.image_stats_comment_count)
					+ " | " + text(main, R.id.image_stats_rating));
		}
	}
}
