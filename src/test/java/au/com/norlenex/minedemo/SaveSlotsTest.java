/*
 * Covers the three save slots: how MainMenu shows and opens them, deletion by long press behind a
 * confirmation dialog, and what FileAdaptor reads back from a slot file, an empty slot and a file
 * holding another serialized object. Saves are written directly with GameDriver.save.
 */
package au.com.norlenex.minedemo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import au.com.norlenex.minedemo.filesystem.FileAdaptor;
import au.com.norlenex.minedemo.filesystem.SaveGame;
import au.com.norlenex.minedemo.types.KnapSack;
import au.com.norlenex.minedemo.types.Tile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SaveSlotsTest {

	/**
	 * Returns the drawable id the slot button's background was created from, so tests compare
	 * against ids such as R.drawable.slot2 or R.drawable.emptyslot.
	 */
	private static int background(MainMenu menu, int slot) {
		return shadowOf(menu.findViewById(slot).getBackground()).getCreatedFromResId();
	}

	@Test
	public void slotsShowTheirSavesAndOpenThem() {
		GameDriver.save(2, GameDriver.mine(), new KnapSack());
		MainMenu menu = TitleTest.open(TitleTest.title(), R.id.playgame, MainMenu.class);

		assertEquals(R.drawable.emptyslot, background(menu, R.id.onegame));
		assertEquals(R.drawable.slot2, background(menu, R.id.twogame));
		assertEquals(R.drawable.emptyslot, background(menu, R.id.threegame));

		// An empty slot leads to Difficulty and a saved slot straight into MineMain, and both
		// intents carry the slot number as saveSlot; the -1 default makes a missing extra fail.
		assertEquals(1, TitleTest.tapStarts(menu, R.id.onegame, Difficulty.class).getIntExtra("saveSlot", -1));
		assertEquals(2, TitleTest.tapStarts(menu, R.id.twogame, MineMain.class).getIntExtra("saveSlot", -1));
	}

	@Test
	public void longPressDeletesASaveOnlyWhenConfirmed() {
		GameDriver.save(3, GameDriver.mine(), new KnapSack());
		MainMenu menu = TitleTest.open(TitleTest.title(), R.id.playgame, MainMenu.class);
		View slot = menu.findViewById(R.id.threegame);

		slot.performLongClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Delete Savegame?", shadowOf(ask).getTitle().toString());
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// The main looper is idled so that work posted by the dialog's button click has run before
		// the file and the slot's background are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(FileAdaptor.hasSaveSlot(3));
		assertEquals(R.drawable.slot3, background(menu, R.id.threegame));

		slot.performLongClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(FileAdaptor.hasSaveSlot(3));
		assertEquals(R.drawable.emptyslot, background(menu, R.id.threegame));
		assertEquals("Save game deleted", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void saveGameReadsBackAsSaved() throws IOException {
		Tile[][] mine = GameDriver.mine();
		mine[3][18].setDiscovered(true);
		KnapSack knapsack = new KnapSack();
		knapsack.addCash(250);
		knapsack.addOre(Tile.TILE_SILVER);
		GameDriver.save(1, mine, knapsack);

		SaveGame save = FileAdaptor.loadSaveFromFile(1);
		int[][] types = save.getGridTypes();
		assertEquals(Tile.TILE_COAL, types[3][20]);
		// Saved values are not always the bare tile type: the tunnel at (23, 5) is stored as 100
		// plus its type and the discovered turf at (18, 3) as 1000 plus its type, and these
		// asserts pin that encoding.
		assertEquals(100 + Tile.TILE_TUNNEL, types[5][23]);
		assertEquals(1000 + Tile.TILE_TURF, types[3][18]);
		assertArrayEquals(new int[] { Tile.TILE_ROCK, Tile.TILE_DIRT, Tile.TILE_DIRT }, new int[] { types[4][0], types[4][1], types[58][48] });
		assertEquals(250, save.getKnapsack().getCash());
		assertEquals(Tile.TILE_SILVER, save.getKnapsack().getLastOre().getType());

		// Slot 2 was never written in this test, so loading it yields null.
		assertNull(FileAdaptor.loadSaveFromFile(2));

		// another app's object in a slot file is refused, not read as a save
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "minedemo/slot3.sav")));
		// A Date serializes without error, so the file is a readable object stream that holds no
		// save, and loading it must yield null.
		out.writeObject(new Date());
		out.close();
		assertNull(FileAdaptor.loadSaveFromFile(3));
	}
}
