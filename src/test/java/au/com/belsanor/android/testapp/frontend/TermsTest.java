/*
 * Checks the terms dialog on a first launch. OK stores TERMS_CONDITIONS as true in the activity's
 * own preferences and restarts ActivityMain, which then opens the username screen. Quit stores
 * nothing, starts nothing and finishes the app.
 */
package au.com.belsanor.android.testapp.frontend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import au.com.belsanor.android.testapp.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class TermsTest extends AppTest {
	/**
	 * Both buttons must finish the activity; idling first lets the work the click posted run.
	 */
	private ActivityMain launchAndPress(int button) {
		ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
		AlertDialog terms = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("User Terms & Conditions", shadowOf(terms).getTitle());
		terms.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
		return main;
	}

	@Test
	public void okStoresTheAgreementAndRestartsIntoTheUsernameScreen() {
		ActivityMain main = launchAndPress(AlertDialog.BUTTON_POSITIVE);
		// getPreferences is private to this activity, unlike the userinfo file the other screens
		// share.
		assertTrue(main.getPreferences(ActivityMain.MODE_PRIVATE).getBoolean("TERMS_CONDITIONS", false));
		Intent restart = shadowOf(main).getNextStartedActivity();
		assertEquals(ActivityMain.class.getName(), restart.getComponent().getClassName());

		// Robolectric only records the restart, so the second ActivityMain is built from its
		// intent by hand.
		ActivityMain restarted = Robolectric.buildActivity(ActivityMain.class, restart).setup().get();
		assertEquals(CreateUser.class.getName(), shadowOf(restarted).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void quitClosesTheApp() {
		ActivityMain main = launchAndPress(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(main.getPreferences(ActivityMain.MODE_PRIVATE).getBoolean("TERMS_CONDITIONS", false));
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}
