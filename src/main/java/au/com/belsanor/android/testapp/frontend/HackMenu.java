/*
 * Maps a few fixed command strings to actions: a credits toast, writing a large XP value into the
 * preference Ranking reads, and a toast showing the stored XP. Matching uses exact, case-sensitive
 * equals, so a null command throws. runCommand returns false for any other string so the caller
 * knows it was not a command.
 */
package au.com.belsanor.android.testapp.frontend;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

public class HackMenu {

	private static final String WHO_WROTE_THIS = "wHoMaDeThIs";
	private static final String SET_MAX_XP = "sEtMaXxP";
	private static final String GET_MAX_XP = "gEtMaXxP";
	
	private Context context;
	
	public HackMenu(Context context) {
		this.context = context;
	}
	
	public boolean runCommand(String command) {
		boolean isValid = true;
		
		if (command.equals(WHO_WROTE_THIS)) {
			Toast.makeText(this.context, "Made by Alex and Jordan. (C) 2015. All Rights Reserved.", Toast.LENGTH_LONG).show();
		}
		else if (command.equals(SET_MAX_XP)) {
			SharedPreferences.Editor editor = this.context.getSharedPreferences(ActivityMain.SHARED_PREF, Context.MODE_PRIVATE).edit();
			// This writes under Ranking's key. A Ranking created later loads the value, but one
			// already alive keeps its in-memory XP and may overwrite this on its next save.
			editor.putLong(Ranking.USER_RANK, 99999999).commit();
			Toast.makeText(this.context, "XP set to " + 99999999, Toast.LENGTH_LONG).show();
		}
		else if (command.equals(GET_MAX_XP)) {
			SharedPreferences sp = this.context.getSharedPreferences(ActivityMain.SHARED_PREF, Context.MODE_PRIVATE);
			Toast.makeText(this.context, "Your Current XP: " + sp.getLong(Ranking.USER_RANK, 0), Toast.LENGTH_LONG).show();
		}
		else {
			isValid = false;
		}
		
		return isValid;
	}
}
