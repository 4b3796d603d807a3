/*
 * Checks Ranking's XP arithmetic and when it saves XP to the userinfo preferences. onComment(9)
 * adds 45, a like or dislike 3 and a swipe 1. The stored value is written once XP has grown by
 * more than 50 since the last write.
 */
package au.com.belsanor.android.testapp.frontend;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import au.com.belsanor.android.testapp.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class RankingTest extends AppTest {
	private long storedXP(Context context) {
		return context.getSharedPreferences("userinfo", 0).getLong(Ranking.USER_RANK, 0);
	}

	@Test
	public void levelsFollowXPWhichIsStoredOnceGrownByMoreThanFifty() {
		Context context = RuntimeEnvironment.getApplication();
		Ranking rank = new Ranking(context);
		assertEquals("Your Rank: Lvl 1 Newb", rank.getCurrentRank());

		rank.onComment(9);
		rank.onLike();
		rank.onDislike();
		rank.onSwipe(); // 45 + 3 + 3 + 1 = 52 XP
		assertEquals("Your Rank: Lvl 1 Newb", rank.getCurrentRank());
		assertEquals(52, storedXP(context));

		for (int i = 0; i < 8; i++) rank.onSwipe(); // 60 XP, grown by only 8 since stored
		assertEquals("Your Rank: Lvl 2 Ass Kisser", rank.getCurrentRank());
		assertEquals(52, storedXP(context));
		// A new Ranking reads the stored 52, so the 8 unsaved XP are lost and level 1 shows again;
		// level 2 therefore starts between 53 and 60 XP.
		assertEquals("Your Rank: Lvl 1 Newb", new Ranking(context).getCurrentRank());
	}
}
