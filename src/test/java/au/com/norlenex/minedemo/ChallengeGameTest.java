/*
 * Plays the first challenge, which runs against a clock in a mine of its own, and checks what it
 * records through DbAdaptor. progress() opens a fresh adaptor on the activity, reads every row and
 * closes it again.
 */
package au.com.norlenex.minedemo;

import static au.com.norlenex.minedemo.GameDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import au.com.norlenex.minedemo.db.DbAdaptor;
import au.com.norlenex.minedemo.types.KnapSack;
import au.com.norlenex.minedemo.types.Tile;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * a challenge plays against its clock, in a new mine
 */
@RunWith(RobolectricTestRunner.class)
public class ChallengeGameTest {

	private GameDriver game;

	@After
	public void stopGame() {
		if (game != null) game.destroySurface();
	}

	private GameProgress[] progress() {
		DbAdaptor db = new DbAdaptor(game.activity);
		db.open();
		GameProgress[] progress = db.getGameProgress();
		db.close();
		return progress;
	}

	/**
	 * starts the first challenge from the title screen's challenge list
	 */
	private static GameDriver simpleStart() {
		// simpleStart waits for the aim's bubble, so each test closes it before playing.
		Challenges challenges = TitleTest.open(TitleTest.title(), R.id.challengesbutton, Challenges.class);
		shadowOf((ListView) challenges.findViewById(R.id.challengelistview)).performItemClick(0);
		GameDriver game = new GameDriver(shadowOf(challenges).getNextStartedActivity());
		game.createSurface();
		game.waitForMode(GameDriver.BUBBLE); // earn 400 cash within 3 minutes
		return game;
	}

	@Test
	public void reachingTheTargetRecordsTheTimeLeft() {
		game = simpleStart();
		game.closeBubble();

		KnapSack knapsack = game.knapsack();
		// addOre returns false once the knapsack is full, so this fills it with gold.
		while (knapsack.addOre(Tile.TILE_GOLD)) {
		}
		for (int x = 17; x >= 16; x--) {
			game.left();
			game.waitForPlace(x, 3);
		}
		// This third step ends in the congratulation bubble instead of a new place, so it is
		// awaited by mode.
		game.left(); // just right of the shop
		game.waitForMode(GameDriver.BUBBLE_FORCE_QUIT);
		assertTrue(game.<String[]> get("showBubbleText")[0].startsWith("congratulations! you earned 400 with "));
		GameProgress[] progress = progress();
		assertEquals(1, progress.length);
		assertEquals(0, progress[0].getLevelCode());
		// best is the time left in ms, so it lies above 0 and at most 180000, the 3 minutes of the
		// challenge.
		assertTrue(progress[0].getBest() > 0 && progress[0].getBest() <= 180000);

		game.bottomRight();
		waitFor("the end", () -> game.activity.isFinishing());
	}

	@Test
	public void runningOutOfTimeEndsTheGame() throws ReflectiveOperationException {
		game = simpleStart();
		Field clock = MineCore.class.getDeclaredField("timeLeft");
		clock.setAccessible(true);
		// setLong needs timeLeft to be a long field.
		clock.setLong(game.core, 1000); // wound on to the last second, while the aim stops it
		game.closeBubble();

		game.waitForMode(GameDriver.BUBBLE_FORCE_QUIT);
		assertEquals(game.activity.getString(R.string.out_of_time), game.<String[]> get("showBubbleText")[0]);
		game.bottomRight();
		waitFor("the end", () -> game.activity.isFinishing());
		// Running out of time writes no progress row.
		assertEquals(0, progress().length);
	}
}
