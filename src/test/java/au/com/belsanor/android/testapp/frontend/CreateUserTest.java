/*
 * Checks the username screen. An ASCII name is saved in the userinfo preferences, greeted by a
 * toast and the screen finishes. An empty or non-ASCII name is refused by a toast, nothing is
 * saved and the screen stays open. The keyboard's done action submits just as the button does.
 */
package au.com.belsanor.android.testapp.frontend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import au.com.belsanor.android.testapp.AppTest;
import au.com.belsanor.android.testapp.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class CreateUserTest extends AppTest {
	/**
	 * Builds a fresh screen and only types the name, so each caller chooses how to submit it.
	 */
	private CreateUser enter(String name) {
		CreateUser screen = Robolectric.buildActivity(CreateUser.class).setup().get();
		((EditText) screen.findViewById(R.id.create_user_entered_text)).setText(name);
		return screen;
	}

	private String savedName(CreateUser screen) {
		return screen.getSharedPreferences("userinfo", 0).getString(CreateUser.USER_NAME, null);
	}

	@Test
	public void aValidNameIsSavedAndGreeted() {
		CreateUser screen = enter("bob");
		screen.findViewById(R.id.create_user_submit_button).performClick();
		assertEquals("bob", savedName(screen));
		assertEquals("Welcome bob", ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void invalidNamesAreRefused() {
		// One name for each way of failing: empty, and one holding a letter above 127.
		for (String name : new String[] { "", "b\u00f6b" }) {
			CreateUser screen = enter(name);
			screen.findViewById(R.id.create_user_submit_button).performClick();
			// Null means the key was never written, since savedName passes null as the default.
			assertNull(savedName(screen));
			assertEquals("Sorry, the username you entered is invalid!", ShadowToast.getTextOfLatestToast());
			assertFalse(screen.isFinishing());
		}
	}

	@Test
	public void theKeyboardsDoneActsAsTheButton() {
		CreateUser screen = enter("alice");
		((EditText) screen.findViewById(R.id.create_user_entered_text)).onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals("alice", savedName(screen));
	}
}
