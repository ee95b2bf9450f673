package au.com.norlenex.minedemo;

import static au.com.norlenex.minedemo.GameDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import au.com.norlenex.minedemo.db.DbAdaptor;
import au.com.norlenex.minedemo.types.KnapSack;
import au.com.norlenex.minedemo.types.Tile;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * J17: a challenge plays against its clock, in a new mine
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

	@Test
	public void reachingTheTargetRecordsTheTimeLeft() {
		Challenges challenges = Robolectric.buildActivity(Challenges.class).setup().get();
		shadowOf((ListView) challenges.findViewById(R.id.challengelistview)).performItemClick(0);
		game = new GameDriver(shadowOf(challenges).getNextStartedActivity());
		game.createSurface();
		game.closeBubble(); // earn 400 cash within 3 minutes

		KnapSack knapsack = game.knapsack();
		while (knapsack.addOre(Tile.TILE_GOLD)) {
		}
		for (int x = 17; x >= 16; x--) {
			game.left();
			game.waitForPlace(x, 3);
		}
		game.left(); // just right of the shop
		game.waitForMode(GameDriver.BUBBLE_FORCE_QUIT);
		assertTrue(game.<String[]> get("showBubbleText")[0].startsWith("congratulations! you earned 400 with "));
		GameProgress[] progress = progress();
		assertEquals(1, progress.length);
		assertEquals(0, progress[0].getLevelCode());
		assertTrue(progress[0].getBest() > 0 && progress[0].getBest() <= 180000);

		game.bottomRight();
		waitFor("the end", () -> game.activity.isFinishing());
	}

	@Test
	public void runningOutOfTimeEndsTheGame() {
		GameSettings oneSecond = new GameSettings(0, "Quick", GameSettings.AIM_SPEED_GOLD, 1, 1, 1, "Earn 400 cash within a second", 400, 0,
				GameSettings.CONDITION_NONE);
		game = new GameDriver(new Intent().putExtra("gamesettings", oneSecond));
		game.createSurface();
		game.closeBubble();

		game.waitForMode(GameDriver.BUBBLE_FORCE_QUIT);
		assertEquals(game.activity.getString(R.string.out_of_time), game.<String[]> get("showBubbleText")[0]);
		game.bottomRight();
		waitFor("the end", () -> game.activity.isFinishing());
		assertEquals(0, progress().length);
	}
}
