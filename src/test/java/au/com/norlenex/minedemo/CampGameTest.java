/*
 * Covers the camp's save, a save that cannot be written, and the two ways of quitting. The save
 * test reads the slot file back through FileAdaptor. It then reopens slot 1 from the title screen,
 * as a user would, and checks that the tiles, flags and cash come back as they were.
 */
package au.com.norlenex.minedemo;

import static au.com.norlenex.minedemo.GameDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;

import au.com.norlenex.minedemo.filesystem.FileAdaptor;
import au.com.norlenex.minedemo.filesystem.SaveGame;
import au.com.norlenex.minedemo.types.KnapSack;
import au.com.norlenex.minedemo.types.Tile;

import java.io.File;
import java.io.IOException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * saving at the camp, and quitting
 */
@RunWith(RobolectricTestRunner.class)
public class CampGameTest {

	private GameDriver game;

	@After
	public void stopGame() {
		if (game != null) game.destroySurface();
	}

	@Test
	public void campSavesTheSlotWhichOpensAsItWasSaved() {
		KnapSack knapsack = new KnapSack();
		knapsack.addCash(123);
		game = GameDriver.play(GameDriver.mine(), knapsack);
		// The rock at (24, 4) falls into the empty space below it; the save must hold that change,
		// not the mine as first written.
		waitFor("the rock's fall", () -> game.grid()[5][24].getType() == Tile.TILE_ROCK);
		game.right();
		game.waitForPlace(19, 3);

		game.up();
		game.waitForMode(GameDriver.CAMP);
		game.bottomRight(); // cancel
		game.waitForMode(GameDriver.NORMAL);
		// Cancelling leaves the file as play wrote it. setGrid adds 100 for a support and 1000
		// once discovered, so finding the plain type here means neither was stored for this tile.
		assertEquals(Tile.TILE_TUNNEL, FileAdaptor.loadSaveFromFile(1).getGridTypes()[5][24]);

		game.up();
		game.waitForMode(GameDriver.CAMP);
		game.bottomLeft(); // save
		// The save lands some time after the tap, so the file is polled until it shows the fallen
		// rock.
		waitFor("the save", () -> {
			SaveGame save = FileAdaptor.loadSaveFromFile(1);
			return save != null && save.getGridTypes()[5][24] == Tile.TILE_ROCK;
		});
		game.waitForMode(GameDriver.NORMAL);
		// The first game's frame thread must stop before a second game is opened on the same slot.
		game.destroySurface();

		game = GameDriver.openSlot(R.id.onegame);
		game.createSurface();
		Tile[][] grid = game.grid();
		assertEquals(Tile.TILE_ROCK, grid[5][24].getType());
		assertEquals(Tile.TILE_TUNNEL, grid[4][24].getType());
		assertTrue(grid[5][23].hasSupport());
		// Discovery survives the round trip: (20, 3) near the start is discovered, (30, 3) far
		// from it is not.
		assertTrue(grid[3][20].isDiscovered());
		assertFalse(grid[3][30].isDiscovered());
		assertEquals(Tile.TILE_COAL, grid[3][20].getType());
		assertEquals(123, game.knapsack().getCash());
	}

	@Test
	public void campReportsASaveThatCannotBeWritten() throws IOException {
		game = GameDriver.play(GameDriver.mine(), new KnapSack());
		// saveGameFile cannot create its folder under a plain file, so the stream throws and it
		// returns false.
		File noCard = File.createTempFile("nocard", null); // a file where the storage's folder should be
		ShadowEnvironment.setExternalStorageDirectory(noCard.toPath());
		game.right();
		game.waitForPlace(19, 3);
		game.up();
		game.waitForMode(GameDriver.CAMP);
		game.bottomLeft();

		game.waitForMode(GameDriver.BUBBLE);
		assertTrue(game.<String[]> get("showBubbleText")[0].startsWith("save failed."));
	}

	@Test
	public void backKeyAsksBeforeQuitting() {
		game = GameDriver.play(GameDriver.mine(), new KnapSack());
		game.key(KeyEvent.KEYCODE_BACK);
		game.waitForMode(GameDriver.QUIT);
		game.bottomRight(); // no
		game.waitForMode(GameDriver.NORMAL);
		assertFalse(game.activity.isFinishing());

		game.key(KeyEvent.KEYCODE_BACK);
		game.waitForMode(GameDriver.QUIT);
		game.bottomLeft(); // yes
		waitFor("the end", () -> game.activity.isFinishing());
	}

	@Test
	public void optionsMenuQuits() {
		game = GameDriver.play(GameDriver.mine(), new KnapSack());
		// Item 1 finishes the activity straight away, with no QUIT question and no wait.
		shadowOf(game.activity).clickMenuItem(1);
		assertTrue(game.activity.isFinishing());
	}
}
