package au.com.belsanor.android.testapp.frontend.extra_functions;

import java.nio.charset.StandardCharsets;

public class StringEncoder {
	/**
	 * True for non-empty text made only of ASCII characters; newlines count as ASCII.
	 */
	public static boolean isValidAsciiStr(String targetStr) {
		if (!StringValidator.isValid(targetStr)) {
			return false;
		}
		for (int i = 0; i < targetStr.length(); i++) {
			if (targetStr.charAt(i) > 127) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Writes each UTF-8 byte of the text as fixed-width digits in base symbols (2 to 35), after
	 * one digit naming that base, so the result holds only letters and digits and passes the
	 * comma-separated server protocol untouched.
	 */
	public static String Encode(String text, int symbols) {
		// Digits that 255 needs in this base, so every byte takes the same width: 2 in base 16
		// ("ff"), 3 in base 10, 8 in base 2.
		int width = Integer.toString(255, symbols).length();
		// The base leads as one base-36 digit, so base 16 writes 'g' first.
		StringBuilder encoded = new StringBuilder().append(Character.forDigit(symbols, Character.MAX_RADIX));
		for (byte b : text.getBytes(StandardCharsets.UTF_8)) {
			// The mask turns the signed byte into 0 to 255, so -61 becomes 195 rather than a minus
			// sign.
			String digits = Integer.toString(b & 0xFF, symbols);
			for (int i = digits.length(); i < width; i++) {
				encoded.append('0');
			}
			encoded.append(digits);
		}
		return encoded.toString();
	}

	public static String Decode(String encoded) {
		// The text must hold at least the base digit; an empty string throws here.
		int symbols = Character.digit(encoded.charAt(0), Character.MAX_RADIX);
		int width = Integer.toString(255, symbols).length();
		// Characters after the last full width are ignored, and the base digit alone decodes to an
		// empty string.
		byte[] bytes = new byte[(encoded.length() - 1) / width];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(encoded.substring(1 + i * width, 1 + (i + 1) * width), symbols);
		}
		return new String(bytes, StandardCharsets.UTF_8);
	}
}
