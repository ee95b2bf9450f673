/*
 * Slot 2's difficulty screen. The kids, medium and hard buttons each show the buy toast and start
 * nothing. Easy starts MineMain for slot 2 at easy difficulty.
 */
package au.com.norlenex.minedemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DifficultyTest {

	/** the demo lock on the other difficulties stays in force */
	@Test
	public void easyStartsTheGameOthersStayLocked() {
		MainMenu slots = TitleTest.open(TitleTest.title(), R.id.playgame, MainMenu.class);
		Difficulty difficulty = TitleTest.open(slots, R.id.twogame, Difficulty.class);

		for (int locked : new int[] { R.id.kidsgame, R.id.mediumgame, R.id.hardgame }) {
			difficulty.findViewById(locked).performClick();
			// null means no activity was started.
			assertNull(shadowOf(difficulty).getNextStartedActivity());
			assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Buy \"Gem Miner: Dig Deeper\" to unlock "));
		}

		Intent game = TitleTest.tapStarts(difficulty, R.id.easygame, MineMain.class);
		// The slot comes from the twogame button pressed on the slot menu.
		assertEquals(2, game.getIntExtra("saveSlot", -1));
		assertEquals(MineCore.DIFFICULTY_EASY, game.getIntExtra("difficulty", -1));
	}
}
