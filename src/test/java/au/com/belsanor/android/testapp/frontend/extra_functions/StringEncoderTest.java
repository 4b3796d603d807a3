/*
 * Checks that Encode's output holds only lowercase letters and digits, even for quotes, JSON
 * braces, newlines and multi-byte characters, and that Decode restores the text. It also checks
 * that isValidAsciiStr accepts ASCII with newlines but refuses empty, null and accented text.
 */
package au.com.belsanor.android.testapp.frontend.extra_functions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StringEncoderTest {
	@Test
	public void encodedTextPassesTheProtocolAndDecodesBack() {
		String comment = "Nice, \"really\"\n{\"b\":1} \u00fcber \u20ac \ud83d\ude00";
		String encoded = StringEncoder.Encode(comment, 16);
		assertTrue(encoded, encoded.matches("[0-9a-z]+"));
		assertEquals(comment, StringEncoder.Decode(encoded));
		// Empty text encodes to the single digit 'g' naming base 16; Decode computes (1 − 1) / 2 =
		// 0 bytes from it.
		assertEquals("", StringEncoder.Decode(StringEncoder.Encode("", 16)));
	}

	@Test
	public void onlyNonEmptyAsciiIsValid() {
		assertTrue(StringEncoder.isValidAsciiStr("http://a.example/1.png\nhttp://a.example/2.png"));
		assertFalse(StringEncoder.isValidAsciiStr(""));
		assertFalse(StringEncoder.isValidAsciiStr(null));
		assertFalse(StringEncoder.isValidAsciiStr("caf\u00e9"));
	}
}
