/*
 * Drives a running game through GameDriver on the fixed map from GameDriver.mine(), steering the
 * player with taps and keys and then reading the grid, backpack, stamina and private fields.
 * Places given to waitForPlace are (column, row) while the grid is indexed [row][column], so place
 * (20, 4) is grid[4][20]. Each test ends by destroying the game's surface in the @After hook.
 */
package au.com.norlenex.minedemo;

import static au.com.norlenex.minedemo.GameDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.SoundPool;
import android.os.Vibrator;
import android.view.KeyEvent;

import au.com.norlenex.minedemo.types.KnapSack;
import au.com.norlenex.minedemo.types.Tile;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * moving and digging in the mine of GameDriver.mine()
 */
@RunWith(RobolectricTestRunner.class)
public class MineGameTest {

	private GameDriver game;

	@After
	public void stopGame() {
		if (game != null) game.destroySurface();
	}

	@Test
	public void digsOreAndDirtAndDropsIntoTheHole() {
		game = GameDriver.play(GameDriver.mine(), new KnapSack());
		game.right();
		game.waitForPlace(19, 3);
		// The coal takes one backpack slot, leaving 9 free, and the discovery bubble is closed
		// before the wait for (20, 3).
		game.right(); // coal
		game.closeBubble(); // you discovered coal!
		assertEquals(Tile.TILE_COAL, game.knapsack().getLastOre().getType());
		assertEquals(9, game.knapsack().getFreeSpace());
		game.waitForPlace(20, 3);

		game.key(KeyEvent.KEYCODE_DPAD_DOWN); // dirt
		game.waitForPlace(20, 4);
		assertEquals(Tile.TILE_TUNNEL, game.grid()[4][20].getType());
		assertTrue(game.stamina() < 400);
		SoundPool sounds = game.get("soundPool");
		assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.hit) || shadowOf(sounds).wasResourcePlayed(R.raw.hit2));
	}

	@Test
	public void climbsLaddersAndFallsDownShafts() {
		game = GameDriver.play(GameDriver.mine(), new KnapSack());
		game.walkToTheLaddersTop();
		game.down();
		game.waitForPlace(16, 4);
		float stamina = game.stamina();
		game.up();
		game.waitForPlace(16, 3);
		assertTrue(game.stamina() < stamina);

		// Stepping left off the ladder at (16, 3) puts the player over the shaft, and the wait for
		// (15, 5) shows a drop of two rows that ends back in NORMAL mode.
		game.left(); // off the ladder, over the shaft
		game.waitForPlace(15, 5);
		assertEquals(GameDriver.NORMAL, game.mode());
	}

	@Test
	public void fullBackpackLosesTheOre() {
		Tile[][] mine = GameDriver.mine();
		GameDriver.set(mine, Tile.TILE_TURF, 17, 3); // nowhere to sell
		KnapSack full = new KnapSack();
		// addOre returns false once nothing more fits, so this empty loop stops with the backpack
		// full of iron.
		while (full.addOre(Tile.TILE_IRON)) {
		}
		game = GameDriver.play(mine, full);
		game.right();
		game.waitForPlace(19, 3);
		game.right();
		waitFor("the message", () -> "backpack full".equals(game.get("text")));

		// The coal is still dug out and leaves tunnel, but it is not kept: free space stays 0 and
		// the last ore is still iron.
		assertEquals(Tile.TILE_TUNNEL, game.grid()[3][20].getType());
		assertEquals(0, game.knapsack().getFreeSpace());
		assertEquals(Tile.TILE_IRON, game.knapsack().getLastOre().getType());
	}

	@Test
	public void rocksFallIntoDugSpacesUnlessSupported() {
		game = GameDriver.play(GameDriver.mine(), new KnapSack());
		Tile[][] grid = game.grid();
		// The rock at (24, 4) falls into the space below it, while the rock at (23, 4) stays above
		// the tunnel at (23, 5).
		waitFor("the rock over the empty space", () -> grid[5][24].getType() == Tile.TILE_ROCK);
		assertEquals(Tile.TILE_TUNNEL, grid[4][24].getType());
		assertEquals(Tile.TILE_ROCK, grid[4][23].getType());
		assertEquals(Tile.TILE_TUNNEL, grid[5][23].getType());

		game.walkToTheShaftsFloor();
		game.left(); // digs out the dirt under rock (14, 4)
		game.waitForPlace(14, 5);
		Vibrator vibrator = (Vibrator) game.activity.getSystemService(Context.VIBRATOR_SERVICE);
		waitFor("the shaking", () -> shadowOf(vibrator).getMilliseconds() > 0);
		waitFor("the rock's fall", () -> grid[5][14].getType() == Tile.TILE_ROCK);
		assertEquals(Tile.TILE_TUNNEL, grid[4][14].getType());
	}
}
