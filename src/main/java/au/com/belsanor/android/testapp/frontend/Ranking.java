/*
 * Tracks experience points earned from actions and turns them into a rank label. The constructor
 * loads the saved XP from shared preferences. The on* methods add fixed amounts in memory only.
 * getCurrentRank saves the XP once it has grown more than MAX_XP_ADV_B4_SAVE past the last saved
 * value, then returns "Your Rank: " plus the tier name. Gains that have not been saved are lost if
 * the object is dropped.
 */
package au.com.belsanor.android.testapp.frontend;

import android.content.Context;
import android.content.SharedPreferences;

public class Ranking {

	public static final String USER_RANK = "userrank";
	private static final String RANK_BASE_TEXT = "Your Rank: ";
	
	private static final long BASE_TARGET = 50;
	/**
	 * XP that must accumulate beyond the last save before getCurrentRank writes again.
	 */
	private static final long MAX_XP_ADV_B4_SAVE = 50;
	
	private static final int XP_SWIPE = 1;
	private static final int XP_COMMENT = 5;
	private static final int XP_LIKE = 3;
	private static final int XP_DISLIKE = 3;
	
	private Context context;
	private long currentXP;
	private long oldXP;
	
	public Ranking(Context context) {
		this.context = context;
		this.currentXP = getCurrentXPFromSavedPref();
		// oldXP always holds the last value loaded or saved.
		this.oldXP = this.currentXP;
	}
	
	public void onSwipe() {		
		currentXP += XP_SWIPE;
	}
	
	public void onComment(int tComments) {		
		// Scales by the count passed in: 3 comments add 15 XP.
		currentXP += (tComments * XP_COMMENT);
	}
	
	public void onLike() {		
		currentXP += XP_LIKE;
	}
	
	public void onDislike() {		
		currentXP += XP_DISLIKE;
	}
	
	public String getCurrentRank() {
		setCurrentXPToSavedPref();
		return RANK_BASE_TEXT + getBaseRank();
	}
	
	private long getCurrentXPFromSavedPref() {
		SharedPreferences sp = this.context.getSharedPreferences(ActivityMain.SHARED_PREF, Context.MODE_PRIVATE);
		return sp.getLong(USER_RANK, 0);
	}
	
	private void setCurrentXPToSavedPref() {
		// Saves only when XP is strictly more than 50 above oldXP. With oldXP at 0, XP of 50 is
		// not saved but 51 is.
		if (this.oldXP < (this.currentXP - MAX_XP_ADV_B4_SAVE)) {
			this.oldXP = this.currentXP;
			SharedPreferences.Editor editor = this.context.getSharedPreferences(ActivityMain.SHARED_PREF, Context.MODE_PRIVATE).edit();
			editor.putLong(USER_RANK, this.currentXP).commit();
		}
	}
	
	private String getBaseRank() {
		String baseRank = null;
		
		// Bounds are exclusive upper limits offset by BASE_TARGET: 59 XP is Lvl 1, and 60 is Lvl
		// 2.
		if (this.currentXP < (BASE_TARGET + 10)) {
			baseRank = "Lvl 1 Newb";
		} 
		else if (this.currentXP < (BASE_TARGET + 50)) {
			baseRank = "Lvl 2 Ass Kisser";
		}
		else if (this.currentXP < (BASE_TARGET + 100)) {
			baseRank = "Lvl 3 Ass Admirer";
		}
		else if (this.currentXP < (BASE_TARGET + 200)) {
			baseRank = "lvl 4 Cheeky Bugger";
		}
		else if (this.currentXP < (BASE_TARGET + 500)) {
			baseRank = "lvl 5 HardAss";
		}
		else if (this.currentXP < (BASE_TARGET + 1000)) {
			baseRank = "lvl 6 KickAss";
		}
		else if (this.currentXP < (BASE_TARGET + 2000)) {
			baseRank = "lvl 7 Legend";
		}
		else if (this.currentXP < (BASE_TARGET + 5000)) {
			baseRank = "lvl 8 Ass Lover";
		}
		else if (this.currentXP < (BASE_TARGET + 10000)) {
			baseRank = "lvl 9 SmartAss";
		}
		else if (this.currentXP < (BASE_TARGET + 15000)) {
			baseRank = "lvl 10 BadAss";
		}
		else {
			baseRank = "God Like Ass Master";
		}
			
		return baseRank;
	}
}
