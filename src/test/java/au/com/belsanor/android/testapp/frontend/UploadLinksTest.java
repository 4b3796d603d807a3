/*
 * Checks the upload screen. Each non-blank line becomes a new image at the back end after the four
 * it starts with, and a toast gives thanks. Text made only of newlines is refused by a toast,
 * still finishes the screen and adds nothing.
 */
package au.com.belsanor.android.testapp.frontend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import au.com.belsanor.android.testapp.AppTest;
import au.com.belsanor.android.testapp.R;

import backend.BackendStub;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class UploadLinksTest extends AppTest {
	private UploadLinks send(String links) {
		UploadLinks screen = Robolectric.buildActivity(UploadLinks.class).setup().get();
		((EditText) screen.findViewById(R.id.upload_links_entered_text)).setText(links);
		screen.findViewById(R.id.upload_links_submit_button).performClick();
		return screen;
	}

	@Test
	public void linksBecomeImagesAtTheBackEnd() throws Exception {
		backend = BackendStub.start();
		// The blank middle and trailing lines add no image, so the two links land at indexes 4 and
		// 5.
		final UploadLinks screen = send("http://a.example/1.png\n\nhttp://a.example/2.png\n");
		idleUntil(() -> screen.isFinishing());
		assertEquals("Thank you for your contribution!", ShadowToast.getTextOfLatestToast());
		assertEquals(6, backend.images.size());
		assertEquals("http://a.example/1.png", backend.images.get(4).url);
		assertEquals("http://a.example/2.png", backend.images.get(5).url);
	}

	@Test
	public void newlineOnlyTextIsRefused() throws Exception {
		backend = BackendStub.start();
		UploadLinks screen = send("\n\n");
		assertEquals("Sorry, the links you entered are invalid!", ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());
		// Gives any upload real time to arrive before the count is checked to still be 4.
		Thread.sleep(300);
		assertEquals(4, backend.images.size());
	}
}
