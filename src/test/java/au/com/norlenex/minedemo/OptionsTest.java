/*
 * Checks the options dialog on the title screen: its sound and vibration toggles start on, a click
 * flips the stored value, and a game started with both off plays no till sound on a sale and gets
 * no vibrator.
 */
package au.com.norlenex.minedemo;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.widget.ToggleButton;

import au.com.norlenex.minedemo.db.DbAdaptor;
import au.com.norlenex.minedemo.types.KnapSack;
import au.com.norlenex.minedemo.types.Tile;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class OptionsTest {

	private GameDriver game;

	@After
	public void stopGame() {
		if (game != null) game.destroySurface();
	}

	/**
	 * Builds a fresh title screen on each call, so a second call shows what a new dialog reads,
	 * not the state of the button just clicked.
	 */
	private static ToggleButton openOptions(int toggle) {
		EntryPoint title = TitleTest.title();
		title.findViewById(R.id.optionsbutton).performClick();
		return (ToggleButton) ShadowDialog.getLatestDialog().findViewById(toggle);
	}

	@Test
	public void togglesShowAndFlipTheStoredSettings() {
		for (int toggle : new int[] { R.id.sound, R.id.vibration }) {
			ToggleButton button = openOptions(toggle);
			assertTrue(button.isChecked());
			button.performClick();
			assertFalse(openOptions(toggle).isChecked());
		}
		DbAdaptor db = new DbAdaptor(RuntimeEnvironment.getApplication());
		db.open();
		assertFalse(db.getOptions().isSound());
		assertFalse(db.getOptions().isVibrate());
		db.close();
	}

	@Test
	public void gameHonoursSoundAndVibrationOff() {
		DbAdaptor db = new DbAdaptor(RuntimeEnvironment.getApplication());
		db.open();
		// Both settings are flipped directly in the database before the game starts, which turns
		// them off from their default of on.
		db.toggleSound();
		db.toggleVibrate();
		db.close();

		KnapSack knapsack = new KnapSack();
		knapsack.addOre(Tile.TILE_GOLD);
		game = GameDriver.play(GameDriver.mine(), knapsack);
		GameDriver.waitFor("the sale", () -> "$47".equals(game.get("text")));

		SoundPool sounds = game.get("soundPool");
		assertNotNull(sounds);
		assertFalse(shadowOf(sounds).wasResourcePlayed(R.raw.till));
		assertNull(game.get("vibrator"));
	}
}
