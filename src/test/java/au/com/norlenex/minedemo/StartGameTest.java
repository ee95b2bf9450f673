/*
 * Starts MineMain the way a player does, through the title, slot and difficulty screens, or from a
 * saved slot, then checks the tutorial question, that frames advance only between createSurface
 * and destroySurface, and that pausing and resuming the controller release and retake the wake
 * lock.
 */
package au.com.norlenex.minedemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;

import au.com.norlenex.minedemo.types.KnapSack;
import au.com.norlenex.minedemo.types.Tile;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;

/**
 * MineMain starts a new mine or a saved one, and plays frames while its surface exists
 */
@RunWith(RobolectricTestRunner.class)
public class StartGameTest {

	private GameDriver game;

	@After
	public void stopGame() {
		if (game != null) game.destroySurface();
	}

	/**
	 * Slot two holds no save here, so tapping it leads to Difficulty, and the intent started by
	 * the easy button becomes the game, which asks about the tutorial once its surface exists.
	 */
	private static GameDriver newGame() {
		MainMenu slots = TitleTest.open(TitleTest.title(), R.id.playgame, MainMenu.class);
		Difficulty difficulty = TitleTest.open(slots, R.id.twogame, Difficulty.class);
		difficulty.findViewById(R.id.easygame).performClick();
		GameDriver game = new GameDriver(shadowOf(difficulty).getNextStartedActivity());
		game.createSurface();
		game.waitForMode(GameDriver.TUTORIAL);
		return game;
	}

	@Test
	public void newGameAsksForTheTutorial() {
		game = newGame();
		game.bottomLeft(); // yes
		game.waitForMode(GameDriver.BUBBLE);
		assertTrue(game.<Boolean> get("tutorial"));
		assertTrue(game.<String[]> get("showBubbleText")[0].startsWith("gather as many precious ores"));
		game.destroySurface();

		game = newGame();
		game.bottomRight(); // no
		game.waitForMode(GameDriver.NORMAL);
		assertFalse(game.<Boolean> get("tutorial"));
	}

	@Test
	public void savedSlotPlaysOnWhileTheSurfaceExists() throws InterruptedException {
		GameDriver.save(1, GameDriver.mine(), new KnapSack());
		game = GameDriver.openSlot(R.id.onegame);
		assertEquals(Tile.TILE_COAL, game.grid()[3][20].getType());
		assertEquals(GameDriver.NORMAL, game.mode());
		// The shop list is still null before createSurface, so loading a slot does not build it.
		assertNull("no init before the surface", game.knapsack().SHOP_ITEMS);

		game.createSurface();
		float rotator = game.get("rotator");
		// The rotator field advances while frames play, so a change shows the loop running; after
		// destroySurface the same value must survive a 200 ms sleep.
		GameDriver.waitFor("frames", () -> game.<Float> get("rotator") != rotator);
		game.destroySurface();
		float stopped = game.get("rotator");
		Thread.sleep(200);
		assertEquals(stopped, game.<Float> get("rotator"), 0);

		SoundPool sounds = game.get("soundPool");
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		game.controller.pause();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		game.controller.resume();
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		// Resuming leaves a different sound pool instance in place of the one held before the
		// pause.
		assertNotSame(sounds, game.get("soundPool"));
	}
}
