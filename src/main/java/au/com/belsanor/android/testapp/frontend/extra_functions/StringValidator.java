/*
 * Static helpers for checking and converting user-entered strings. isValid (non-null and
 * non-empty) gates isValidInt and getBoolean.
 */
package au.com.belsanor.android.testapp.frontend.extra_functions;

public class StringValidator {
	public static boolean isValid(String targetStr){
		if(targetStr != null && targetStr.length() > 0){
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * "12" gives true; "1.5", "" and null give false.
	 */
	public static boolean isValidInt(String targetStr){
		boolean isValid = false;
		if(isValid(targetStr)){
			try {
				Integer.parseInt(targetStr);
				isValid = true;
			} catch (Exception ex){
			}
		}
		return isValid;
	}
	
	public static String makeNumeric(String targetStr){
		// Not guarded by isValid, so null throws. "a1-2" gives "12".
		return targetStr.replaceAll("[^0-9]", "");
	}
	
	/**
	 * Matching ignores case, so "y" and "N" count. Any other text, such as "yes", returns defVal.
	 */
	public static boolean getBoolean(String response, boolean defVal){
		if(isValid(response)){
			response = response.toUpperCase();
			if(response.compareTo("Y") == 0){
				defVal = true;
			} else if (response.compareTo("N") == 0){
				defVal = false;
			}
		}
		return defVal;
	}
}
