package au.com.norlenex.minedemo;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import au.com.norlenex.minedemo.filesystem.FileAdaptor;
import au.com.norlenex.minedemo.filesystem.SaveGame;
import au.com.norlenex.minedemo.framework.AndroidGLGame;
import au.com.norlenex.minedemo.types.KnapSack;
import au.com.norlenex.minedemo.types.Tile;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Plays MineMain as a user does: its surface's callbacks are called as the window system calls them,
 * and touches (at the places MineCore.onTouchEvent reads, on a 480x320 surface) and keys are its input.
 * What the game holds is read from MineCore's fields.
 */
class GameDriver {

	// MineCore's input modes
	static final int NORMAL = 1, SHOP = 2, BACKPACK = 3, CAMP = 4, BUBBLE = 5, TUTORIAL = 6, MAP = 9, BUBBLE_SHOP = 10,
			BUBBLE_BACKPACK = 11, DEATH = 12, QUIT = 13, BUBBLE_FORCE_QUIT = 15;

	final ActivityController<MineMain> controller;
	final MineMain activity;
	final MineCore core;
	private final ShadowSurfaceView.FakeSurfaceHolder holder;
	private boolean hasSurface;

	GameDriver(Intent intent) {
		controller = Robolectric.buildActivity(MineMain.class, intent).setup();
		activity = controller.get();
		core = (MineCore) activity.findViewById(8769);
		// The fake holder's callbacks stand in for the window system, called by createSurface and
		// destroySurface.
		holder = ((ShadowSurfaceView) Shadow.extract(core)).getFakeSurfaceHolder();
	}

	/**
	 * the mine the game tests play in; the player starts at (18, 3) on the surface (row 3):
	 * the shop just left of him, the camp at 19, coal at 20; a ladder from (16, 3) down to row 6,
	 * and beside it a shaft from (15, 3) to row 5, with rock (14, 4) over the dirt left of its bottom;
	 * near the start, rock (24, 4) over an empty space and rock (23, 4) over a supported one
	 */
	static Tile[][] mine() {
		// Indexed [y][x]: 60 rows of 50 columns.
		Tile[][] grid = new Tile[60][50];
		for (int y = 0; y < grid.length; y++) {
			for (int x = 0; x < grid[y].length; x++) {
				grid[y][x] = new Tile(x, y);
			}
		}
		for (int y = 0; y < grid.length; y++) {
			for (int x = 0; x < grid[y].length; x++) {
				int type = y < 3 ? Tile.TILE_SKY : y == 3 ? Tile.TILE_TURF : Tile.TILE_DIRT;
				// Below the surface, the first and last columns and the bottom row are rock.
				if (y > 3 && (x == 0 || x == grid[y].length - 1 || y == grid.length - 1)) type = Tile.TILE_ROCK;
				grid[y][x].setType(type, grid);
			}
		}
		set(grid, Tile.TILE_SHOP, 17, 3);
		set(grid, Tile.TILE_CAMP, 19, 3);
		set(grid, Tile.TILE_COAL, 20, 3);
		set(grid, Tile.TILE_LADDER, 16, 3, 4, 5, 6);
		set(grid, Tile.TILE_TUNNEL, 15, 3, 4, 5);
		set(grid, Tile.TILE_ROCK, 14, 4);
		set(grid, Tile.TILE_ROCK, 24, 4);
		set(grid, Tile.TILE_TUNNEL, 24, 5);
		set(grid, Tile.TILE_ROCK, 23, 4);
		set(grid, Tile.TILE_TUNNEL, 23, 5);
		// The support keeps rock (23, 4) from falling, while rock (24, 4) falls into (24, 5).
		grid[5][23].setHasSupport(true);
		return grid;
	}

	/**
	 * Puts the type at column x in each listed row.
	 */
	static void set(Tile[][] grid, int type, int x, int... ys) {
		for (int y : ys) {
			grid[y][x].setType(type, grid);
		}
	}

	/**
	 * writes the slot's save game as the camp does
	 */
	static void save(int slot, Tile[][] grid, KnapSack knapsack) {
		SaveGame save = new SaveGame();
		save.setId(slot);
		save.setGrid(grid);
		save.setKnapsack(knapsack);
		// A failed write fails the test here, rather than opening the slot without this mine.
		assertTrue(FileAdaptor.saveGameFile(save));
	}

	/**
	 * opens the slot from the title screen's save-slot menu, as a user does
	 */
	static GameDriver openSlot(int slotButton) {
		MainMenu menu = TitleTest.open(TitleTest.title(), R.id.playgame, MainMenu.class);
		menu.findViewById(slotButton).performClick();
		return new GameDriver(shadowOf(menu).getNextStartedActivity());
	}

	/**
	 * saves the mine with the knapsack in slot 1, opens it and waits for play
	 */
	static GameDriver play(Tile[][] grid, KnapSack knapsack) {
		// Always slot 1, replacing any save a test wrote there before.
		save(1, grid, knapsack);
		GameDriver game = openSlot(R.id.onegame);
		game.createSurface();
		return game;
	}

	void createSurface() {
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
			// 480x320 is the size the tap positions below are chosen for.
			callback.surfaceChanged(holder, PixelFormat.RGB_565, 480, 320);
		}
		hasSurface = true;
		// The knapsack's shop items are set once the game has started.
		waitFor("init", () -> knapsack().SHOP_ITEMS != null);
	}

	void destroySurface() {
		// Lets a test destroy the surface itself and the @After call it again harmlessly.
		if (!hasSurface) return;
		hasSurface = false;
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceDestroyed(holder);
		}
	}

	/**
	 * waits for the frame thread to sleep between frames: MineCore clears its input at the end of a
	 * frame, and a touch landing during a frame could be lost
	 */
	private void betweenFrames() {
		Thread frames;
		try {
			Field f = AndroidGLGame.class.getDeclaredField("frameThread");
			f.setAccessible(true);
			frames = (Thread) f.get(core);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		// TIMED_WAITING is the frame thread sleeping between frames.
		waitFor("a rest between frames", () -> frames.getState() == Thread.State.TIMED_WAITING);
	}

	void touch(int action, float x, float y) {
		betweenFrames();
		// downTime and eventTime of 0 and no meta state.
		MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
		core.dispatchTouchEvent(event);
		event.recycle();
	}

	void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	void right() {
		// Middle of the right side; left, up and down tap the other edges, and the corner taps sit
		// 20 px in.
		tap(400, 160);
	}

	void left() {
		tap(80, 160);
	}

	void up() {
		tap(240, 40);
	}

	void down() {
		tap(240, 280);
	}

	void bottomLeft() {
		tap(20, 300);
	}

	void bottomRight() {
		tap(460, 300);
	}

	void topRight() {
		tap(460, 20);
	}

	void key(int keyCode) {
		betweenFrames();
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
	}

	@SuppressWarnings("unchecked")
	<T> T get(String field) {
		try {
			Field f = MineCore.class.getDeclaredField(field);
			f.setAccessible(true);
			return (T) f.get(core);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	int mode() {
		return this.<Integer> get("inputMode");
	}

	int x() {
		return this.<Integer> get("playerCorseX");
	}

	int y() {
		return this.<Integer> get("playerCorseY");
	}

	float stamina() {
		return this.<Float> get("stamina");
	}

	Tile[][] grid() {
		return get("grid");
	}

	KnapSack knapsack() {
		return get("knapSack");
	}

	void waitForMode(int mode) {
		waitFor("input mode " + mode, () -> mode() == mode);
	}

	void waitForPlace(int x, int y) {
		// Waits for the step's animation to end too, so the next move is not taken mid-step.
		waitFor("player at " + x + "," + y, () -> x() == x && y() == y && this.<Float> get("animating") == 0);
	}

	/**
	 * taps right until the shop's or the backpack's index (the field named) stands at index
	 */
	void browseTo(String indexField, int index) {
		// Each tap moves the index by one and is awaited, so taps do not outrun the frames.
		while (this.<Integer> get(indexField) != index) {
			int next = this.<Integer> get(indexField) + 1;
			right();
			waitFor(indexField + " " + next, () -> this.<Integer> get(indexField) == next);
		}
	}

	/**
	 * walks from the start, over the shop's tile, to the ladder's top
	 */
	void walkToTheLaddersTop() {
		left();
		waitForPlace(17, 3);
		left();
		waitForPlace(16, 3);
	}

	/**
	 * walks from the start, over the ladder's top, into the shaft and down to its floor
	 */
	void walkToTheShaftsFloor() {
		walkToTheLaddersTop();
		left();
		waitForPlace(15, 5);
	}

	/**
	 * closes the bubble on show and waits for play
	 */
	void closeBubble() {
		waitForMode(BUBBLE);
		bottomRight();
		waitForMode(NORMAL);
	}

	/**
	 * polls the game's state, generously bounded
	 */
	static void waitFor(String what, BooleanSupplier condition) {
		// Fails after 30 s, polling every 10 ms.
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
