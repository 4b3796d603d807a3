/*
 * Blocks the calling thread for the given milliseconds and returns early, without any error, if
 * interrupted.
 */
package au.com.belsanor.android.testapp.frontend;

public class Sleep {
	public static void Ms(long millis) {
		try {
			Thread.sleep(millis);
		}
		catch (InterruptedException ie) {}
	}
}
