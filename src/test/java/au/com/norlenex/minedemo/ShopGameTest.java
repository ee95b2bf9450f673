/*
 * Plays the shop beside the starting place: ore carried in the backpack is sold once the game
 * starts, and moving up opens the shop, where a tap buys the item at shopIndex if the cash covers
 * it and demo-only items answer with a bubble.
 */
package au.com.norlenex.minedemo;

import static au.com.norlenex.minedemo.GameDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;

import au.com.norlenex.minedemo.types.KnapSack;
import au.com.norlenex.minedemo.types.Tile;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * the shop, just left of where the player starts
 */
@RunWith(RobolectricTestRunner.class)
public class ShopGameTest {

	private GameDriver game;

	@After
	public void stopGame() {
		if (game != null) game.destroySurface();
	}

	private void buy() {
		game.down();
		// Waiting for input to drop back to 0 keeps the asserts from running before the shop has
		// taken the tap.
		waitFor("the shop to take the tap", () -> game.<Integer> get("input") == 0);
	}

	@Test
	public void sellsEverythingCarried() {
		KnapSack knapsack = new KnapSack();
		knapsack.addOre(Tile.TILE_GOLD);
		knapsack.addOre(Tile.TILE_IRON);
		game = GameDriver.play(GameDriver.mine(), knapsack);

		// Gold and iron together fetch $72, and with gold alone selling for $47 in OptionsTest,
		// the iron accounts for $25.
		waitFor("the sale", () -> "$72".equals(game.get("text")));
		assertEquals(72, game.knapsack().getCash());
		assertTrue(game.knapsack().isEmpty());
		assertTrue(shadowOf(game.<SoundPool> get("soundPool")).wasResourcePlayed(R.raw.till));
	}

	@Test
	public void buysWhatTheCashAllowsInTheDemo() {
		KnapSack knapsack = new KnapSack();
		knapsack.addCash(1000);
		game = GameDriver.play(GameDriver.mine(), knapsack);
		game.up();
		game.waitForMode(GameDriver.SHOP);

		buy(); // a support, $10
		assertEquals(990, game.knapsack().getCash());
		assertEquals(11, game.knapsack().BAG_ITEMS[0].getNumber());

		game.browseTo("shopIndex", 4);
		buy(); // the wooden pickaxe, $450
		assertEquals(540, game.knapsack().getCash());
		assertEquals(3, game.knapsack().getCurrentAxePower());
		assertEquals("balanced pickaxe", game.knapsack().SHOP_ITEMS[4].getShopText());

		game.browseTo("shopIndex", 10);
		buy(); // the basic drill, $2000
		// Cash runs 1000 - 10 = 990 after the support, then 990 - 450 = 540 after the pickaxe; the
		// $2000 drill costs more than 540, so cash and drill power stay unchanged.
		assertEquals(540, game.knapsack().getCash());
		assertEquals(0, game.knapsack().getCurrentDrillPower());

		game.browseTo("shopIndex", 14);
		buy(); // the walkway, $50
		game.waitForMode(GameDriver.BUBBLE_SHOP);
		assertEquals("this item is only available in the full version of gem miner", game.<String[]> get("showBubbleText")[0]);
		assertEquals(540, game.knapsack().getCash());
		game.bottomRight();
		game.waitForMode(GameDriver.SHOP);

		game.left();
		waitFor("the lift upgrade", () -> game.<Integer> get("shopIndex") == 13);
		game.bottomLeft();
		game.waitForMode(GameDriver.NORMAL);
	}
}
