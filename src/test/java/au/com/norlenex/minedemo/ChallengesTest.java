/*
 * Fills the challenge list from stored progress and checks each row's text, medal and lock. A
 * finished challenge 0 unlocks challenge 1 but leaves challenge 2 locked. A second test drives
 * DbAdaptor directly to show which best it keeps.
 */
package au.com.norlenex.minedemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import au.com.norlenex.minedemo.db.DbAdaptor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChallengesTest {

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static int medal(View row) {
		return shadowOf(((ImageView) row.findViewById(R.id.medal)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void completedChallengeUnlocksTheNext() {
		DbAdaptor db = new DbAdaptor(RuntimeEnvironment.getApplication());
		db.open();
		// 180000 less 120500 leaves 59500 ms taken, shown as 60 seconds and earning gold.
		db.submitGameProgress(0, 120500); // finished with 120 of its 180 seconds left
		db.close();

		Challenges challenges = TitleTest.open(TitleTest.title(), R.id.challengesbutton, Challenges.class);
		ListView list = (ListView) challenges.findViewById(R.id.challengelistview);
		// The rows must be populated before getChildAt can return them.
		shadowOf(list).populateItems();

		View done = list.getChildAt(0);
		assertEquals("Simple Start", text(done, R.id.levelname));
		assertEquals("Earn 400 cash within 3 minutes", text(done, R.id.levelaim));
		assertEquals("Your Best: 60 seconds", text(done, R.id.levelbest));
		assertEquals(R.drawable.gold, medal(done));

		View open = list.getChildAt(1);
		assertEquals("Iron Miner", text(open, R.id.levelname));
		assertEquals("", text(open, R.id.levelbest));

		View locked = list.getChildAt(2);
		assertEquals("Locked", text(locked, R.id.levelname));
		assertEquals("???", text(locked, R.id.levelaim));

		shadowOf(list).performItemClick(2);
		// A locked row starts nothing.
		assertNull(shadowOf(challenges).getNextStartedActivity());
		shadowOf(list).performItemClick(1);
		GameSettings started = (GameSettings) shadowOf(challenges).getNextStartedActivity().getSerializableExtra("gamesettings");
		assertEquals(1, started.getId());
		assertEquals(GameSettings.AIM_SPEED_COLLECT_ITEM, started.getMode());
	}

	@Test
	public void betterBestIsKept() {
		DbAdaptor db = new DbAdaptor(RuntimeEnvironment.getApplication());
		db.open();
		db.submitGameProgress(1, 90000);
		// For level 0 the later 40000 fails the update's best < 40000 test, so 50000 stays; for
		// level 1, 95000 beats 90000 and replaces it.
		db.submitGameProgress(0, 50000);
		db.submitGameProgress(0, 40000);
		db.submitGameProgress(1, 95000);
		GameProgress[] progress = db.getGameProgress();
		db.close();

		assertEquals(2, progress.length);
		// Rows come back ordered by level, even though level 1 was submitted first.
		assertEquals(0, progress[0].getLevelCode());
		assertEquals(50000, progress[0].getBest());
		assertEquals(1, progress[1].getLevelCode());
		assertEquals(95000, progress[1].getBest());
	}
}
