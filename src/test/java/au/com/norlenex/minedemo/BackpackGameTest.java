/*
 * Each test saves a mine and knapsack to slot 1 through GameDriver.play, then plays it with taps.
 * A bottom-left tap opens the backpack, right taps browse it and a down tap uses the chosen item.
 * Results are then read from MineCore's fields by reflection: stamina, the grid, the knapsack's
 * counts and the map's position. Each test keeps its driver in the game field, so the @After
 * method can destroy the surface, which joins the frame thread before the next test starts.
 */
package au.com.norlenex.minedemo;

import static au.com.norlenex.minedemo.GameDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import au.com.norlenex.minedemo.types.KnapSack;
import au.com.norlenex.minedemo.types.ShopItem;
import au.com.norlenex.minedemo.types.Tile;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * the backpack and the map, opened from the corners of the screen
 */
@RunWith(RobolectricTestRunner.class)
public class BackpackGameTest {

	private GameDriver game;

	@After
	public void stopGame() {
		// game stays null when play fails before returning, and destroySurface returns at once
		// when the surface is already gone.
		if (game != null) game.destroySurface();
	}

	private ShopItem bag(int index) {
		// Read from the live knapsack on each call, so a count reflects the uses made so far in
		// the test.
		return game.knapsack().BAG_ITEMS[index];
	}

	/**
	 * opens the backpack and uses its item at the index
	 */
	private void use(int index) {
		// The bottom-left corner does other things in other modes (it saves at the camp and closes
		// the map), so play must be showing before it is tapped.
		game.waitForMode(GameDriver.NORMAL);
		game.bottomLeft();
		game.waitForMode(GameDriver.BACKPACK);
		// browseTo only steps right, one item at a time, so it relies on bagIndex counting up to
		// index from where the backpack opens.
		game.browseTo("bagIndex", index);
		game.down();
	}

	@Test
	public void survivalKitGivesStaminaBackFullVersionItemsAreRefused() {
		game = GameDriver.play(GameDriver.mine(), new KnapSack());
		game.walkToTheLaddersTop();
		game.down();
		game.waitForPlace(16, 4);
		game.right(); // digs the dirt beside the ladder
		game.waitForPlace(17, 4);
		// Digging costs stamina, so the level here must be under the 400 that the survival kit
		// puts back.
		float tired = game.stamina();
		assertTrue(tired < 400);

		use(7); // a beacon
		game.waitForMode(GameDriver.BUBBLE_BACKPACK);
		assertEquals("this item is only available in the full version of gem miner", game.<String[]> get("showBubbleText")[0]);
		// Closing the refusal bubble returns to the backpack with bagIndex still 7, so two left
		// taps step back to the kit at 5; browseTo cannot be used because it only moves right.
		game.bottomRight();
		game.waitForMode(GameDriver.BACKPACK);
		game.left();
		waitFor("the rescue service", () -> game.<Integer> get("bagIndex") == 6);
		game.left();
		waitFor("the survival kit", () -> game.<Integer> get("bagIndex") == 5);
		game.down();

		waitFor("stamina", () -> game.stamina() == 400);
		assertEquals(0, bag(5).getNumber());
	}

	@Test
	public void supportLadderAndLiftAreBuiltWhereThePlayerStands() {
		KnapSack knapsack = new KnapSack();
		// The cash pays for the short lift at shop index 6.
		knapsack.addCash(500);
		game = GameDriver.play(GameDriver.mine(), knapsack);
		game.up();
		game.waitForMode(GameDriver.SHOP);
		game.browseTo("shopIndex", 6);
		game.down(); // a short lift
		waitFor("the lift", () -> bag(2).getNumber() == 1);
		game.bottomLeft();
		game.waitForMode(GameDriver.NORMAL);
		game.walkToTheShaftsFloor();
		Tile[][] grid = game.grid();

		use(0);
		// The support is checked both on the player's tile on the shaft's floor and at the shaft's
		// top on row 3.
		waitFor("the support", () -> grid[5][15].hasSupport());
		assertTrue(grid[3][15].hasSupport());
		assertEquals(9, bag(0).getNumber());

		use(1);
		waitFor("the ladder", () -> grid[5][15].getType() == Tile.TILE_LADDER);
		assertEquals(19, bag(1).getNumber());

		use(2);
		// The lift's top replaces the ladder at row 5, eleven shaft tiles fill rows 6 to 16, its
		// bottom is on row 17 and the rock on row 18 is left as it was, thirteen rows in all.
		waitFor("the lift", () -> grid[5][15].getType() == Tile.TILE_LIFT_TOP);
		for (int y = 6; y < 17; y++) {
			assertEquals(Tile.TILE_LIFT_SHAFT, grid[y][15].getType());
		}
		assertEquals(Tile.TILE_LIFT_BOTTOM, grid[17][15].getType());
		assertEquals(Tile.TILE_ROCK, grid[18][15].getType());
		assertEquals(0, bag(2).getNumber());
	}

	@Test
	public void rescueServiceBringsThePlayerUpWithoutTheOre() {
		Tile[][] mine = GameDriver.mine();
		// Walking to the shaft crosses (17, 3); with the shop there the silver could be sold on
		// the way, and the empty knapsack would then prove nothing about the rescue.
		GameDriver.set(mine, Tile.TILE_TURF, 17, 3); // nowhere to sell
		KnapSack knapsack = new KnapSack();
		knapsack.addOre(Tile.TILE_SILVER);
		game = GameDriver.play(mine, knapsack);
		game.walkToTheShaftsFloor();

		use(6);
		game.waitForMode(GameDriver.DEATH);
		game.waitForMode(GameDriver.BUBBLE); // you had to be rescued!
		// (18, 3) is where the test mine starts the player.
		assertEquals(18, game.x());
		assertEquals(3, game.y());
		assertTrue(game.knapsack().isEmpty());
	}

	@Test
	public void seismicChargeRevealsTheMapWhichDragsAndCloses() {
		game = GameDriver.play(GameDriver.mine(), new KnapSack());
		Tile[][] grid = game.grid();
		assertTrue(!grid[7][22].isDiscovered());
		use(4);
		game.waitForMode(GameDriver.MAP);
		waitFor("the tremors", () -> grid[7][22].isDiscovered());
		assertEquals(1, bag(4).getNumber());
		game.bottomLeft();
		game.waitForMode(GameDriver.NORMAL);

		game.topRight();
		game.waitForMode(GameDriver.MAP);
		assertEquals(18, (int) game.<Integer> get("mapX"));
		game.touch(MotionEvent.ACTION_DOWN, 240, 160);
		// Moving the finger 32 pixels left and 48 up, at 16 pixels a cell, moves the view the
		// opposite way: mapX goes from 18 to 20 and mapY ends at 6.
		game.touch(MotionEvent.ACTION_MOVE, 208, 112); // two cells right, three down
		game.touch(MotionEvent.ACTION_UP, 208, 112);
		assertEquals(20, (int) game.<Integer> get("mapX"));
		assertEquals(6, (int) game.<Integer> get("mapY"));
		game.bottomLeft();
		game.waitForMode(GameDriver.NORMAL);
	}
}
