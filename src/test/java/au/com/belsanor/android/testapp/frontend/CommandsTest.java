/*
 * Checks that the upload screen runs three mixed-case words as commands and does not upload them.
 * One toasts a credit line, one writes a top XP value into the userinfo preferences that Ranking
 * reads, and one toasts that value back.
 */
package au.com.belsanor.android.testapp.frontend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import au.com.belsanor.android.testapp.AppTest;
import au.com.belsanor.android.testapp.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class CommandsTest extends AppTest {
	/**
	 * Builds a fresh UploadLinks screen for each command; the screen must finish even though no
	 * back end is running.
	 */
	private UploadLinks type(String command) {
		UploadLinks screen = Robolectric.buildActivity(UploadLinks.class).setup().get();
		((EditText) screen.findViewById(R.id.upload_links_entered_text)).setText(command);
		screen.findViewById(R.id.upload_links_submit_button).performClick();
		assertTrue(screen.isFinishing());
		return screen;
	}

	@Test
	public void theThreeCommandsRunInsteadOfAnUpload() {
		type("wHoMaDeThIs");
		assertEquals("Made by Alex and Jordan. (C) 2015. All Rights Reserved.", ShadowToast.getTextOfLatestToast());

		UploadLinks screen = type("sEtMaXxP");
		assertEquals(99999999, screen.getSharedPreferences("userinfo", 0).getLong(Ranking.USER_RANK, 0));
		assertEquals("Your Rank: God Like Ass Master", new Ranking(screen).getCurrentRank());

		// Reads the XP written by the previous command, because the preferences outlive the
		// screens built within one test.
		type("gEtMaXxP");
		assertEquals("Your Current XP: 99999999", ShadowToast.getTextOfLatestToast());
	}
}
