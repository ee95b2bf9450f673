/*
 * Runs a tile-based mining game on an OpenGL surface. A 60-row by 50-column grid of Tile objects
 * is generated, and overwritten from a save file when a save slot is set. The player walks, digs,
 * climbs ladders and rides lifts through the grid, and ore is sold at the shop tile to pay for
 * upgrades. Per frame, updatePhysics runs all game logic timed by elapsed milliseconds, and
 * drawFrame renders either the view around the player or a zoomable map. onTouchEvent and
 * onKeyDown only store request codes in input or doubleTap for the next tick, and the shared
 * inputMode decides which handler consumes them. setAim and setDifficulty must run before doStart,
 * because map generation reads gameSettings and the difficulty tables.
 */
package au.com.norlenex.minedemo;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.opengl.GLU;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;

import au.com.norlenex.minedemo.db.DbAdaptor;
import au.com.norlenex.minedemo.filesystem.FileAdaptor;
import au.com.norlenex.minedemo.filesystem.SaveGame;
import au.com.norlenex.minedemo.framework.AndroidGLGame;
import au.com.norlenex.minedemo.framework.GLSprite;
import au.com.norlenex.minedemo.types.KnapSack;
import au.com.norlenex.minedemo.types.Ore;
import au.com.norlenex.minedemo.types.ShopItem;
import au.com.norlenex.minedemo.types.Tile;

import java.util.HashMap;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

/**
 * All game state lives in plain fields shared by the physics tick, the renderer and the event
 * callbacks; restoreState is the only synchronized member, so the event callbacks mostly just
 * write small request codes that the tick reads and clears.
 */
public class MineCore extends AndroidGLGame {
	/**
	 * Milliseconds a pressed menu arrow or button stays drawn in its "on" state: handlers set
	 * downTimer to this value, updatePhysics subtracts elapsed time, and when it reaches 0
	 * downButton is cleared so the highlight ends.
	 */
	private static final int BUTTON_DOWN_TIME = 120;
	float scrollXOffset;
	float scrollYOffset;
	int scrollXDir;
	int scrollYDir;
	/**
	 * When true, one-off help bubbles are shown, each guarded by its own haveShown flag so it
	 * appears once; the tutorial prompt sets it and restoreState reloads it from the bundle.
	 */
	private boolean tutorial = false;
	private static final int STATE_PAUSE = 2;
	private static final int STATE_RUNNING = 4;
	/**
	 * Logical canvas height; together with mCanvasWidth (480) it fixes the orthographic projection
	 * in init and every drawing coordinate, independent of the real screen size used by the touch
	 * handler.
	 */
	private int mCanvasHeight = 320;

	public static final int DIFFICULTY_EASY = 0;
	public static final int DIFFICULTY_MEDIUM = 1;
	public static final int DIFFICULTY_HARD = 2;
	/**
	 * Indexed by difficulty (0 to 2). createMap places ore when Math.random() exceeds the entry,
	 * so medium (0.88) gives a fresh cell a 12% chance of ore.
	 */
	private static final double[] CHANCE_OF_ORE = { 0.85, 0.88, 0.90 };
	/**
	 * Indexed by difficulty. After a cell that is not dirt, fossil or chest, a new random cell is
	 * rolled only when Math.random() <= this value; otherwise the previous type is copied, so on
	 * medium about 41% of such cells extend a run into veins of rock or ore.
	 */
	private static final double[] CHANCE_OF_SAME = { 0.57, 0.59, 0.62 };
	/**
	 * Indexed by difficulty. Among fresh cells that did not become ore, rock is placed when
	 * Math.random() exceeds this value, so easy gives 6% rock and hard 13%, the rest being
	 * diggable dirt.
	 */
	private static final double[] CHANCE_OF_ROCK = { 0.94, 0.90, 0.87 };
	/**
	 * Indexed by difficulty. From row 20 down, each row gets a vertical pit when Math.random()
	 * exceeds this value, so easy has a 30% chance per row and hard 50%.
	 */
	private static final double[] CHANCE_OF_PIT_AT_THIS_LEVEL = { 0.7, 0.6, 0.5 };
	/**
	 * Movement and dig request codes 1 to 8 share the single input field with the corner-press
	 * codes 9 to 11, so all these values must stay distinct; they are also stored in lastDir,
	 * lastXDir and animateAction.
	 */
	private static final int WALK_LEFT = 2;
	private static final int WALK_RIGHT = 1;
	private static final int WALK_UP = 3;
	private static final int WALK_DOWN = 4;
	private static final int DIG_RIGHT = 5;
	private static final int DIG_LEFT = 6;
	private static final int DIG_UP = 7;
	private static final int DIG_DOWN = 8;
	/**
	 * Bundle keys used by saveState and restoreState; the grid itself is not written to the
	 * bundle.
	 */
	private static final String KEY_PLAYER_CORSEX = "playerX";
	private static final String KEY_PLAYER_CORSEY = "playerY";
	private static final String KEY_GRID = "grid";
	private static final String KEY_TUTORIAL = "tutorial";
	private static final String KEY_STAMINA = "stamina";
	private static final String KEY_KNAPSACK = "knapsack";
	private static final int RIGHT_UPPER_CORNER_PRESS = 11;
	/**
	 * Stamina costs per action: climbing a ladder costs 1.5, a pickaxe dig 3, a drill dig 1 and
	 * each sideways step 1; walking down, falling and riding a lift cost nothing.
	 */
	private static final float STAMINA_WALK_UP = 1.5f;
	private static final int STAMINA_DIG = 3;
	private static final int STAMINA_DRILL = 1;
	private static final int STAMINA_WALK = 1;
	/**
	 * Sound identifiers are only keys into soundPoolMap, which initSounds fills with the ids the
	 * SoundPool returns; each constant used with playSound must have an entry there.
	 */
	public static final int SOUND_DRIP = 1;
	private static final int LEFT_CORNER_PRESS = 9;
	private static final int RIGHT_CORNER_PRESS = 10;
	public static final int SOUND_LIFT = 6;
	public static final int SOUND_TURN = 7;
	public static final int SOUND_HAMMER = 10;
	public static final int SOUND_SONAR = 9;
	public static final int SOUND_DRILL = 8;
	public static final int SOUND_CRASH = 11;
	public static final int SOUND_DRIP2 = 2;
	public static final int SOUND_PICKAXE2 = 5;
	public static final int SOUND_PICKAXE = 4;
	private int mMode;
	private long mLastTime;
	private long mPausedTime = 0;
	GLSprite mSky;
	GLSprite mEntrance;
	GLSprite mTorch;
	private boolean soundEnabled = true;
	private SoundPool soundPool;
	private HashMap<Integer, Integer> soundPoolMap;
	/**
	 * Pick modes cycle pickaxe (1), none (2), drill (3) on each right-corner press; the drill step
	 * is skipped while the knapsack's drill power is 0.
	 */
	private static final int PICKMODE_NONE = 2;
	private static final int PICKMODE_DRILL = 3;
	private static final int PICKMODE_PICKAXE = 1;
	private static final int BUTTON_LEFT = 1;
	private static final int BUTTON_RIGHT = 2;
	private static final int BUTTON_MAIN = 3;
	/**
	 * Input modes select which branch of updatePhysics handles the next request and which screen
	 * drawFrame renders. The BUBBLE variants remember whether to fall back into the shop, the
	 * backpack or the forced quit once the last bubble page is dismissed.
	 */
	private static final int INPUT_MODE_NORMAL = 1;
	private static final int INPUT_MODE_SHOP = 2;
	private static final int INPUT_MODE_DEATH = 12;
	private static final int INPUT_MODE_BACKPACK = 3;
	private static final int INPUT_MODE_CAMP = 4;
	private static final int INPUT_MODE_MAP = 9;
	private static final int INPUT_MODE_READY_TO_SAVE = 7;
	private static final int INPUT_MODE_QUIT = 13;
	private static final int INPUT_MODE_FORCE_QUIT = 14;
	private static final int INPUT_MODE_TELEPORT_SURFACE = 16;
	private static final int INPUT_MODE_BUBBLE_FORCE_QUIT = 15;
	private static final int INPUT_MODE_SAVING = 8;
	private static final int INPUT_MODE_BUBBLE = 5;
	private static final int INPUT_MODE_BUBBLE_BACKPACK = 11;
	private static final int INPUT_MODE_TUTORIAL = 6;
	private static final int INPUT_MODE_BUBBLE_SHOP = 10;
	public static final int SOUND_BUY = 3;
	/**
	 * Transition value only: when a bubble retracts into this mode, updatePhysics immediately
	 * swaps it for INPUT_MODE_MAP centred on the player; the seismic charge uses it to open the
	 * map.
	 */
	private static final int INPUT_MODE_START_MAP = 20;
	/**
	 * Map zoom scale, 1 for the normal cell size down to mapScaleLimit. zoomIn selects whether the
	 * map is shrinking toward the limit or growing back to 1 before returning to normal mode.
	 */
	private float mapScale = 1f;
	private float mapScaleLimit = .25f;
	/**
	 * Map centre cell. It starts at the player, is dragged by touches in map mode and is pulled
	 * back to the player while zooming out.
	 */
	private int mapX;
	private int mapY;
	private boolean zoomIn = true;
	/**
	 * Milliseconds spent in the death sequence: the reset happens from 2000 and normal play
	 * resumes at 4000.
	 */
	private double deathCounter;
	GLSprite mMenuBack;
	GLSprite mMenuLeftOn;
	GLSprite mMenuLeftOff;
	GLSprite mMenuRightOn;
	GLSprite mMenuRightOff;
	/**
	 * Latest request from touch, key or internal code; updatePhysics acts on it and resets it to 0
	 * in nearly every branch, so a request that is not usable in the current mode is dropped.
	 */
	private int input;

	private int shopIndex = 0;
	/**
	 * Vertical slide of the overlay bubble or menu: 0 is fully on screen, 200 fully off, and 201
	 * is the hidden sentinel that stops the slide animation.
	 */
	private float bubbleSlide = 201;
	private boolean bubbleSlideDown = true;
	/**
	 * Input mode switched to once a retracting overlay slides past 200.
	 */
	private int afterBubbleState = INPUT_MODE_NORMAL;
	/**
	 * Which overlay is sliding in; the default draw branch shows the generic bubble only while
	 * this equals INPUT_MODE_BUBBLE.
	 */
	private int bubbleTarget;
	/**
	 * Bounds for buttonPulser, the scale used to pulse the shop icon; buttonPulserUp also gates
	 * the blinking low-stamina bar.
	 */
	private float minButtonPulser = 1f;
	private float maxButtonPulser = 1.1f;

	/**
	 * Walking animation frames: index 4 is the standing pose and 0 to 3 are steps, chosen in
	 * drawFrame from the remaining animation distance.
	 */
	GLSprite[] mPlayerR;
	GLSprite[] mPlayerL;
	GLSprite mPlayerRNP;
	GLSprite mPlayerLNP;
	GLSprite mLadder;
	GLSprite mRock;
	GLSprite mDirt;
	GLSprite mLantern;
	GLSprite mDollar;
	GLSprite mComma;
	GLSprite mQm;
	GLSprite mFs;
	GLSprite mEm;

	/**
	 * Last movement request handled; onTouchEvent treats a second up-tap within 300 ms as a ladder
	 * request only when this is WALK_UP.
	 */
	private int lastDir;

	/**
	 * Indexed [row][column], with row 0 at the sky and rows growing downward; createMap builds 60
	 * rows of 50 cells.
	 */
	private Tile[][] grid;
	/**
	 * Player cell as column (X) and row (Y); drawFrame always draws the player at the canvas
	 * centre and shifts the world around this cell.
	 */
	private int playerCorseX;
	private int playerCorseY;
	/**
	 * Floating message text with its position and size; positions are measured from the top of the
	 * canvas because drawString flips y when drawing.
	 */
	private String text;
	private int textX;
	private int textY;
	GLSprite mBackpack;
	GLSprite mSaving;
	/**
	 * When true the floating message drifts right and down while shrinking; when false it just
	 * rises.
	 */
	private boolean textToCorner = false;
	GLSprite[] alphabet;
	GLSprite[] numbers;
	private float textSize = 1;
	/**
	 * Facing direction, WALK_LEFT or WALK_RIGHT; it selects the left or right player sprites in
	 * both views.
	 */
	private int lastXDir;
	/**
	 * Remaining lifetime of the floating message in milliseconds; drawFrame uses textLife/1000 as
	 * its alpha, so a new 1000 ms message fades out linearly.
	 */
	private int textLife;
	/**
	 * Carries cash, collected ore, shop and bag item arrays, and upgrade levels; it is replaced
	 * when a save or bundle is loaded.
	 */
	private KnapSack knapSack = new KnapSack();
	/**
	 * Index into knapSack.BAG_ITEMS for the backpack screen; it is reset to 0 each time the
	 * backpack opens.
	 */
	private int bagIndex = 0;
	private boolean textCentre = true;
	GLSprite mUseOff;
	GLSprite mUseOn;
	GLSprite mPickLeft;
	GLSprite mPickRight;
	/**
	 * nextShake counts down to the next vibration pulse; shake is the strongest tremor found among
	 * nearby unstable rocks this tick, and 0 disables vibration.
	 */
	private double nextShake;
	private int shake;
	GLSprite mTurfA;
	GLSprite mTurfB;
	/**
	 * Ore block sprites indexed directly by the ore TILE_ constants, which is also the value
	 * Tile.getSprite returns for ore tiles.
	 */
	private GLSprite[] oreSprite;
	GLSprite mSupport;
	/**
	 * Cells fallen in the current uninterrupted drop; landing after more than 4 cells (5 or more)
	 * triggers the death sequence, and any landing resets it to 0.
	 */
	private int dropDistance = 0;
	GLSprite mSeismic;

	GLSprite mYes;
	GLSprite mNo;
	GLSprite mCancel;
	GLSprite mSave;
	GLSprite mQuit;
	GLSprite mDrill;
	GLSprite mPurchaseOff;
	GLSprite mPurchaseOn;
	/**
	 * True while the player stands on a lift tile they boarded at its top or bottom; it switches
	 * movement to lift rules and draws the cage over the player.
	 */
	private boolean onLift = false;
	/**
	 * Current stamina; movement and digging are refused when it is below the action's cost, and
	 * drawUi scales the bar by stamina / max stamina.
	 */
	private float stamina = 400;
	GLSprite mUi;
	/**
	 * Remaining animation distance in pixels, set to 64 when a move or dig starts and counted down
	 * by elapsed time; no new request is handled until it reaches 0.
	 */
	private float animating = 0;
	/**
	 * What the current animation shows, one of the WALK_ or DIG_ codes; it sets both the slide
	 * direction in drawFrame and the animation speed in updatePhysics.
	 */
	private int animateAction = 0;
	GLSprite mMap;
	GLSprite mPickaxe;
	GLSprite mNoPickaxe;
	/**
	 * Milliseconds until the next dripping sound, re-rolled between 0 and 30 seconds each time one
	 * plays.
	 */
	private double nextDrip;
	private int pickMode = PICKMODE_PICKAXE;
	/**
	 * Seismic reveal radius, 0 when inactive. It grows every 500 ms and resets to 0 once it
	 * reaches 5.
	 */
	private int seismicRange = 0;
	GLSprite mShop;
	GLSprite mStaminaBar;
	GLSprite mSurvivalKit;
	private float seismicRangeCounter = 0;
	GLSprite mShopIcon;
	/**
	 * Scale of the dark torch overlay around the player; values of 4 or more skip the overlay
	 * entirely, which is how the surface stays fully lit.
	 */
	private float torchPulser = 4;
	private boolean torchPulserUp = true;
	GLSprite mCamp;
	GLSprite mTunnel;
	GLSprite mPing;
	GLSprite mDirt2;
	GLSprite mDirt3;
	private float buttonPulser = 1.1f;
	private boolean buttonPulserUp = true;
	GLSprite mCracksSmall;
	GLSprite mCracksMedium;
	GLSprite mCracksLarge;
	GLSprite mTunnelUp;
	GLSprite mTunnelLeft;
	GLSprite mTunnelRight;
	GLSprite mSaw;
	GLSprite mMenuBg;
	GLSprite mLiftBottom;
	GLSprite mLiftTop;
	GLSprite mLiftCage;
	GLSprite mTunnelDown;
	private int mCanvasWidth = 480;
	GLSprite mBubble;
	/**
	 * Pages of the current bubble and the page shown; the right-corner press advances through
	 * them.
	 */
	private String showBubbleText[];
	private int showBubblePosition = 0;
	private boolean debug = false;
	GLSprite mMenuBR;
	GLSprite mMenuBL;
	/**
	 * Optional device vibrator used for tremor feedback; null disables vibration.
	 */
	private Vibrator vibrator = null;
	/**
	 * Index into the CHANCE_ tables, so it must be 0, 1 or 2 before createMap runs.
	 */
	private int difficulty = DIFFICULTY_MEDIUM;
	private double downTimer = 0;
	private int downButton = 0;
	GLSprite mLiftShaft;
	/**
	 * Save file slot to load and write; -1 makes doStart skip loading and build a fresh game.
	 */
	private int saveSlot = 1;
	/**
	 * Pending quick action: updatePhysics places a ladder when this is 3 and a support when it is
	 * 4, then clears it.
	 */
	private int doubleTap = 0;
	private boolean haveShownDigUnderMessage = false;
	private boolean haveShownSaveMessage = false;
	private boolean haveShownDigDownMessage = false;
	private boolean haveShownLowStaminaMessage = false;
	private boolean haveShownNoStaminaMessage = false;
	private boolean haveShownOreMessage = false;
	private boolean haveShownFullMessage = false;
	private boolean haveShownLiftMessage = false;
	private boolean haveShownSeismicMessage = false;
	private boolean haveShownShopMessage = false;
	private boolean haveShownQuickLadderMessage = false;
	private boolean haveShownBackpackMessage = false;
	/**
	 * Ore tile type drawn beside the bubble text, or 0 for a text-only bubble; showBubble resets
	 * it and dig sets it for new-ore announcements.
	 */
	private int bubbleOre = 0;
	/**
	 * One-shot request that overrides input when the player lands, and also blocks gravity for
	 * that tick while it is WALK_UP.
	 */
	private int forcedInput;
	/**
	 * While loadstamina is set, updatePhysics raises stamina by 1 per 5 ms until it reaches
	 * staminaTarget, animating both survival-kit and camp refills.
	 */
	private boolean loadstamina = false;
	private float staminaTarget = 0;
	private GameSettings gameSettings;
	/**
	 * Remaining time in milliseconds for timed aims; it only counts down while
	 * gameSettings.getAimBronze() is positive.
	 */
	private long timeLeft;

	public MineCore(Activity activity) {
		// The activity is kept so finishUp can close it when the game ends.
		super(activity, 40);
		mParent = activity;
		scrollXOffset = 0;
		scrollYOffset = 0;
		scrollXDir = 0;
		scrollYDir = 0;
	}

	/**
	 * restore state request
	 */
	public synchronized void restoreState(Bundle savedState) {
		// Only the player cell, tutorial flag, stamina and knapsack come back from the bundle; the
		// map must already exist in memory, since the grid is never bundled.
		playerCorseX = savedState.getInt(KEY_PLAYER_CORSEX);
		playerCorseY = savedState.getInt(KEY_PLAYER_CORSEY);
		tutorial = savedState.getBoolean(KEY_TUTORIAL);
		// With no grid in memory there is no map for the restored position, so the parent activity
		// is finished; the remaining reads still run.
		if (grid == null) finishUp();
		stamina = savedState.getFloat(KEY_STAMINA);
		knapSack = (KnapSack) savedState.getSerializable(KEY_KNAPSACK);
		// The sound pool is rebuilt because restoring follows a pause in which the previous pool
		// may have been released.
		initSounds();
	}

	/**
	 * oncreate set background/resume
	 */
	public void resume() {
		// Resuming rebuilds the sound pool; initSounds releases any old pool first, so repeated
		// calls do not stack up pools.
		initSounds();
	}

	/**
	 * pause request
	 */
	public void pause() {
		// Only a running game is moved to the paused state; any other state is left untouched.
		if (mMode == STATE_RUNNING)
			setState(STATE_PAUSE);
	}

	/**
	 * Writes only the player cell, stamina, tutorial flag and knapsack into the caller's bundle
	 * and returns that same bundle.
	 */
	public Bundle saveState(Bundle outState) {
		// Add Player corse
		outState.putInt(KEY_PLAYER_CORSEX, playerCorseX);
		outState.putInt(KEY_PLAYER_CORSEY, playerCorseY);
		// Add Player stamina
		outState.putFloat(KEY_STAMINA, stamina);
		// Add tutorial
		outState.putBoolean(KEY_TUTORIAL, tutorial);
		// Add knapsack data
		outState.putSerializable(KEY_KNAPSACK, knapSack);
		return outState;
	}

	private void initSounds() {
		// Releasing the previous pool before creating a new one matters because doStart, resume
		// and restoreState all call this method.
		if (soundPool != null) soundPool.release();
		// At most 4 sounds play at once on the music stream; the third argument is the sample-rate
		// quality value the SoundPool constructor takes.
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
		soundPoolMap = new HashMap<Integer, Integer>();
		// Each SOUND_ constant is mapped to the id returned by load, and playSound looks sounds up
		// through this map.
		soundPoolMap.put(SOUND_DRIP, soundPool.load(getContext(), R.raw.drip, 1));
		soundPoolMap.put(SOUND_DRIP2, soundPool.load(getContext(), R.raw.drip2, 1));
		soundPoolMap.put(SOUND_LIFT, soundPool.load(getContext(), R.raw.lift, 1));
		soundPoolMap.put(SOUND_BUY, soundPool.load(getContext(), R.raw.till, 1));
		soundPoolMap.put(SOUND_PICKAXE, soundPool.load(getContext(), R.raw.hit, 1));
		soundPoolMap.put(SOUND_PICKAXE2, soundPool.load(getContext(), R.raw.hit2, 1));
		soundPoolMap.put(SOUND_TURN, soundPool.load(getContext(), R.raw.turn, 1));
		soundPoolMap.put(SOUND_HAMMER, soundPool.load(getContext(), R.raw.hammer, 1));
		soundPoolMap.put(SOUND_CRASH, soundPool.load(getContext(), R.raw.crash, 1));
		soundPoolMap.put(SOUND_DRILL, soundPool.load(getContext(), R.raw.drill, 1));
		soundPoolMap.put(SOUND_SONAR, soundPool.load(getContext(), R.raw.sonar, 1));
	}

	public void playSound(int sound) {
		// A null pool or map, or disabled sound, silently skips playback; otherwise the sound
		// plays at full volume on both channels, priority 1, no loop, normal rate.
		if (soundEnabled && soundPool != null && soundPoolMap != null) {
			soundPool.play(soundPoolMap.get(sound), 1, 1, 1, 0, 1);
		}
	}

	/**
	 * Builds the world: loads the chosen slot if any, always generates a random map, then either
	 * overwrites every cell from the save or lays out the fixed starting area. Finally it places
	 * the player at the start cell and marks the game running. gameSettings must already be set by
	 * setAim, because both map generation and the start-up bubble read it.
	 */
	public void doStart() {
		// start game, setup map, etc
		SaveGame save = null;
		// The save is read before createMap, but createMap still runs so that every Tile object
		// exists before the saved types are written into it.
		if (saveSlot != -1) save = FileAdaptor.loadSaveFromFile(saveSlot);
		createMap();
		if (save != null) {
			// Each saved cell packs flags into its value: 1000 is added for a discovered cell and
			// 100 for a supported one. For example, 1105 decodes to discovered, supported, type 5;
			// 1042 to discovered, type 42; and 142 to supported, type 42. The loops take their
			// bounds from the saved array, so it must not be larger than the 60x50 grid.
			int[][] gridTypes = save.getGridTypes();
			for (int y = 0; y < gridTypes.length; y++) {
				for (int x = 0; x < gridTypes[0].length; x++) {
					if (gridTypes[y][x] >= 1000) {
						// discovered, with support
						if (gridTypes[y][x] - 1000 >= 100) {
							// Toughness is recomputed from the row by getToughnessForDepth, not
							// taken from the save.
							grid[y][x].setType(gridTypes[y][x] - 1100, getToughnessForDepth(y), grid);
							grid[y][x].setHasSupport(true);
							grid[y][x].setDiscovered(true);
						} else {
							grid[y][x].setType(gridTypes[y][x] - 1000, getToughnessForDepth(y), grid);
							// discovered, without support
							grid[y][x].setDiscovered(true);
						}
					} else if (gridTypes[y][x] >= 100) {
						// with support
						grid[y][x].setType(gridTypes[y][x] - 100, getToughnessForDepth(y), grid);
						// Supported but undiscovered cells stay hidden on the map even though
						// their support flag is restored.
						grid[y][x].setHasSupport(true);
					} else {
						grid[y][x].setType(gridTypes[y][x], getToughnessForDepth(y), grid);
					}
				}
			}
			// The loaded knapsack replaces the fresh one, so finishInit takes its upgrade path for
			// existing shop and bag arrays.
			knapSack = save.getKnapsack();
		} else {
			// Fixed starting layout for a new game: rocks under the entrance area, an entrance and
			// tunnel on rows 2 and 3, two supported tunnel cells on row 10 beside the lift, and
			// dirt on each side of those so the player can dig out.
			grid[4][24].setType(Tile.TILE_ROCK, grid);
			grid[4][23].setType(Tile.TILE_ROCK, grid);

			grid[11][25].setType(Tile.TILE_ROCK, grid);
			grid[11][24].setType(Tile.TILE_ROCK, grid);
			grid[11][26].setType(Tile.TILE_ROCK, grid);

			grid[3][22].setType(Tile.TILE_ENTRANCE, grid);
			grid[2][23].setType(Tile.TILE_ENTRANCE, grid);
			grid[3][23].setType(Tile.TILE_TUNNEL, grid);
			grid[3][24].setType(Tile.TILE_TUNNEL, grid);
			grid[10][24].setType(Tile.TILE_TUNNEL, grid);
			grid[10][24].setHasSupport(true);
			grid[10][26].setType(Tile.TILE_TUNNEL, grid);
			grid[10][26].setHasSupport(true);

			grid[10][27].setType(Tile.TILE_DIRT, getToughnessForDepth(10), grid);
			grid[10][23].setType(Tile.TILE_DIRT, getToughnessForDepth(10), grid);
			// camp, shop and the starting lift
			grid[3][19].setType(Tile.TILE_CAMP, grid);
			grid[3][14].setType(Tile.TILE_SHOP, grid);
			grid[3][25].setType(Tile.TILE_LIFT_TOP, grid);
			grid[4][25].setType(Tile.TILE_LIFT_SHAFT, grid);
			grid[5][25].setType(Tile.TILE_LIFT_SHAFT, grid);
			grid[6][25].setType(Tile.TILE_LIFT_SHAFT, grid);
			grid[7][25].setType(Tile.TILE_LIFT_SHAFT, grid);
			grid[8][25].setType(Tile.TILE_LIFT_SHAFT, grid);
			grid[9][25].setType(Tile.TILE_LIFT_SHAFT, grid);
			grid[10][25].setType(Tile.TILE_LIFT_BOTTOM, grid);
			// Standard games open with the tutorial prompt already fully slid in (bubbleSlide 0);
			// timed aims instead show their goal text in a bubble, and any other mode starts
			// playing at once.
			if (gameSettings.getMode() == GameSettings.AIM_STANDARD) {
				inputMode = INPUT_MODE_TUTORIAL;
				bubbleSlide = 0;
			} else {
				switch (gameSettings.getMode()) {
				case GameSettings.AIM_SPEED_GOLD:
				case GameSettings.AIM_SPEED_COLLECT_ITEM: {
					showBubble(new String[] { gameSettings.getAimString().toLowerCase() }, INPUT_MODE_NORMAL);
					bubbleSlide = 0f;
					break;
				}
				default:
					inputMode = INPUT_MODE_NORMAL;
				}
			}
		}
		// The player always starts at column 18, row 3 on the surface, even when loading a save,
		// because saves store the map and knapsack but not the position.
		playerCorseX = 3 * 6;
		playerCorseY = 3;
		playerLastX = 0;
		initSounds();
		// mLastTime is the reference from which updatePhysics measures elapsed time.
		mLastTime = System.currentTimeMillis() + 100;
		setState(STATE_RUNNING);
	}

	private int playerLastX;
	private int inputMode = INPUT_MODE_NORMAL;

	/**
	 * Generates a fresh random map row by row. Rows 0 to 3 form the sky and surface, with a dirt
	 * hillside from column 23 or 24 rightward. Rows below 3 are filled with ore, rock or dirt
	 * using the difficulty tables. Columns 0 and 49 and the bottom row are solid rock borders, and
	 * random vertical pits are cut from row 20 down.
	 */
	private void createMap() {
		grid = new Tile[60][50];
		// last carries the type of the previously generated cell in row-major order, across row
		// ends, so veins continue from one row into the next.
		int last = 11;
		for (int i = 0; i < grid.length; i++) {
			for (int k = 0; k < grid[i].length; k++) {
				grid[i][k] = new Tile(k, i);
				// Row 0 is all sky and row 1 is sky left of column 24 and turf from there on; both
				// only give shape to the surface.
				if (i < 1) {
					grid[i][k].setType(Tile.TILE_SKY, grid);
				} else if (i == 1) {
					if (k >= 24) {
						grid[i][k].setType(Tile.TILE_TURF, grid);
					} else {
						grid[i][k].setType(Tile.TILE_SKY, grid);
					}
				} else if (i == 2) {
					// Row 2 has sky left of column 23, a turf step at 23, then dirt toughened as
					// for row 3 up to the rock border.
					if (k == grid[0].length - 1) {
						// rocks at scrolling edge
						grid[i][k].setType(Tile.TILE_ROCK, grid);
					} else if (k == 23) {
						grid[i][k].setType(Tile.TILE_TURF, grid);
					} else if (k < 23) {
						grid[i][k].setType(Tile.TILE_SKY, grid);
					} else {
						grid[i][k].setType(Tile.TILE_DIRT, getToughnessForDepth(3), grid);
					}
				} else if (i == 3) {
					// Row 3 is the walkable surface: turf left of column 23, where the shop and
					// camp are placed, and dirt to the right up to the rock border.
					if (k == grid[0].length - 1) {
						// rocks at scrolling edge
						grid[i][k].setType(Tile.TILE_ROCK, grid);
					} else if (k < 23) {
						grid[i][k].setType(Tile.TILE_TURF, grid);
					} else {
						grid[i][k].setType(Tile.TILE_DIRT, getToughnessForDepth(3), grid);
					}
				} else {
					// Below the surface, only interior cells are random; the first and last
					// columns and the bottom row stay rock so the player cannot leave the grid.
					if (k != grid[0].length - 1 && k != 0 && i != grid.length - 1) {
						// A fresh roll happens after any dirt, fossil or chest cell, or when the
						// CHANCE_OF_SAME test passes; otherwise the cell copies last, which grows
						// runs of rock and ore. Because dirt always triggers a fresh roll, dirt
						// never copies itself.
						if (Tile.TILE_DIRT == last || Tile.TILE_FOSSIL == last || Tile.TILE_CHEST == last || Math.random() <= CHANCE_OF_SAME[difficulty]) {
							if (Math.random() > CHANCE_OF_ORE[difficulty]) {
								// ores
								grid[i][k].setType(pickOreBasedOnDepth(i), grid);
							} else if (Math.random() > CHANCE_OF_ROCK[difficulty]) {
								// rock
								grid[i][k].setType(Tile.TILE_ROCK, grid);
							} else {
								// diggable ground
								grid[i][k].setType(Tile.TILE_DIRT, getToughnessForDepth(i), grid);
							}
						} else {
							// Copying keeps the previous cell's type, but setType is called
							// without a toughness, unlike the dirt branch.
							grid[i][k].setType(last, grid);
						}
					} else {
						// rocks at scrolling edge
						grid[i][k].setType(Tile.TILE_ROCK, grid);
					}
				}
				// last is read back from the tile rather than kept from the branch, so surface
				// rows also feed the first underground cells.
				last = grid[i][k].getType();
			}
		}
		// pit
		for (int i = 20; i < grid.length; i++) {
			// Each row from 20 down gets at most one pit. The column is drawn from the whole
			// width, but positions 0 and the last two columns are discarded, so fewer pits appear
			// than the chance alone gives.
			if (Math.random() > CHANCE_OF_PIT_AT_THIS_LEVEL[difficulty]) {
				int xLoc = (int) (Math.random() * grid[0].length);
				if (xLoc > 0 && xLoc < grid[0].length - 2) {
					// Pit depth is 3 to 8 cells, since (int)(random*6+3) ranges over 3..8; cells
					// on or past the bottom row are skipped so the rock floor stays intact.
					int maxDepth = (int) (Math.random() * 6 + 3);
					for (int k = 0; k < maxDepth; k++) {
						if (i + k < grid.length - 1) {
							grid[i + k][xLoc].setType(Tile.TILE_TUNNEL, grid);
						}
					}
				}
			}
		}
	}

	/**
	 * Chooses the ore for a cell at row i. Standard games first give a 1.5% chance of fossil and
	 * then 1.5% of chest. Otherwise a random value scaled by the row picks the ore, so deeper rows
	 * reach rarer ores: at row 40 the value lies in [0, 40), giving coal 37.5%, iron 25%, green
	 * opal 25% and white opal 12.5%.
	 */
	private int pickOreBasedOnDepth(int i) {
		if (gameSettings.getMode() == GameSettings.AIM_STANDARD) {
			if (Math.random() > 0.985) {
				return Tile.TILE_FOSSIL;
			} else if (Math.random() > 0.985) {
				return Tile.TILE_CHEST;
			}
		}
		double rand = Math.random() * i;
		if (rand > 60) {
			return Tile.TILE_GOLD;
		} else if (rand > 45) {
			return Tile.TILE_SILVER;
		} else if (rand > 35) {
			return Tile.TILE_WHITE_OPAL;
		} else if (rand > 25) {
			return Tile.TILE_GREEN_OPAL;
		} else if (rand > 15) {
			return Tile.TILE_IRON;
		} else {
			return Tile.TILE_COAL;
		}
	}

	/**
	 * mMode only tracks running or paused for pause(); game flow itself is driven by inputMode.
	 */
	public void setState(int state) {
		mMode = state;
	}

	/**
	 * The time since the last tick is added to mPausedTime before the clock restarts and the game
	 * is marked running.
	 */
	public void unpause() {
		long now = System.currentTimeMillis();
		mPausedTime += (now - mLastTime);
		mLastTime = System.currentTimeMillis() + 100;
		setState(STATE_RUNNING);
	}

	/**
	 * Advances the game by the milliseconds since the previous call. In order, it runs overlay
	 * slides, the map zoom, the timed aim, floating text, the seismic reveal, stamina refill,
	 * button highlights, vibration, drip sounds, tutorial hints, tile physics, death handling,
	 * quick actions, light and button pulses, and shop selling. It then handles the pending
	 * request according to inputMode. mLastTime is only updated at the end, so every step above
	 * uses the same elapsed value.
	 */
	@Override
	protected void updatePhysics() {

		long now = System.currentTimeMillis();
		// Elapsed time in milliseconds since the previous tick; every animation rate below is per
		// millisecond of this value.
		double elapsed = (now - mLastTime);

		// Slides run only between the sentinel 201 and 0; at 1.5 ms per unit a full 200-unit slide
		// takes about 300 ms in either direction.
		if (bubbleSlide != 201 && bubbleSlide > 0) {
			// animate bubble
			if (bubbleSlideDown) {
				// Sliding in stops at 0, leaving the overlay fully on screen.
				bubbleSlide -= elapsed / 1.5;
				if (bubbleSlide < 0) {
					bubbleSlide = 0;
				}
			} else {
				// Once a retracting overlay passes 200 it is hidden (201) and afterBubbleState
				// takes over as the input mode.
				bubbleSlide += elapsed / 1.5;
				if (bubbleSlide > 200) {
					bubbleSlide = 201;
					inputMode = afterBubbleState;
					// INPUT_MODE_START_MAP is never kept as a mode: it opens the map centred on
					// the player, zooming in, and starts a new slide-in.
					if (inputMode == INPUT_MODE_START_MAP) {
						inputMode = INPUT_MODE_MAP;
						mapX = playerCorseX;
						mapY = playerCorseY;
						input = 0;
						zoomIn = true;
						bringInBubble(INPUT_MODE_MAP);
					}
				}
			}
		}

		// Zooming in shrinks the scale by 1 per second down to mapScaleLimit. Zooming out grows it
		// by the same rate and moves the map centre halfway toward the player, scaled by
		// elapsed/500 and truncated to whole cells; for example, mapX 30, player 20 and a 40 ms
		// tick move mapX to (int)(30 - 5*0.08) = 29. Once the scale passes 1 the map closes and
		// normal play resumes.
		if (inputMode == INPUT_MODE_MAP) {
			if (zoomIn) {
				mapScale -= elapsed / 1000;
				if (mapScale < mapScaleLimit) mapScale = mapScaleLimit;
			} else {
				mapScale += elapsed / 1000;
				if (mapX > playerCorseX) {
					if (mapX - playerCorseX == 1) {
						mapX = playerCorseX;
					} else {
						mapX = (int) (mapX - ((mapX - playerCorseX) / 2 * (elapsed / 500)));
					}
				} else if (mapX < playerCorseX) {
					if (playerCorseX - mapX == 1) {
						mapX = playerCorseX;
					} else {
						mapX = (int) (mapX + Math.ceil(((playerCorseX - mapX) / 2 * (elapsed / 500))));
					}
				}
				if (mapY > playerCorseY) {
					if (mapY - playerCorseY == 1) mapY = playerCorseY;
					mapY = (int) (mapY - ((mapY - playerCorseY) / 2 * (elapsed / 500)));
				} else if (mapY < playerCorseY) {
					if (playerCorseY - mapY == 1) mapY = playerCorseY;
					mapY = (int) (mapY + Math.ceil(((playerCorseY - mapY) / 2 * (elapsed / 500))));
				}
				if (mapScale > 1) {
					mapScale = 1;
					inputMode = INPUT_MODE_NORMAL;
				}
			}
		}

		// check time limit left
		if (gameSettings.getAimBronze() > 0) {
			// The countdown pauses while a plain bubble is up and once a quit is pending, so
			// reading messages does not use up time.
			if (inputMode != INPUT_MODE_BUBBLE && inputMode!=INPUT_MODE_FORCE_QUIT && inputMode!=INPUT_MODE_BUBBLE_FORCE_QUIT) timeLeft -= elapsed;
			// Running out of time, or reaching the cash or collection target first, forces a quit
			// through a final bubble; the FORCE_QUIT checks keep each of these from firing again
			// on later ticks.
			if (timeLeft <= 0 && inputMode!=INPUT_MODE_FORCE_QUIT && inputMode!=INPUT_MODE_BUBBLE_FORCE_QUIT) {
				timeLeft = 0;
				showBubble(new String[] { getContext().getString(R.string.out_of_time) }, INPUT_MODE_FORCE_QUIT);
			} else if (gameSettings.getMode() == GameSettings.AIM_SPEED_GOLD && knapSack.getCash() >= gameSettings.getTarget() && inputMode!=INPUT_MODE_FORCE_QUIT && inputMode!=INPUT_MODE_BUBBLE_FORCE_QUIT) {
				// Success stores the remaining milliseconds for this aim id through the database
				// adaptor before the congratulation bubble is shown.
				DbAdaptor db = new DbAdaptor(getContext());
				db.open();
				db.submitGameProgress(gameSettings.getId(), (int) timeLeft);
				db.close();
				showBubble(new String[] { "congratulations! you earned " + gameSettings.getTarget() + " with " + timeLeft / 1000 + " seconds to spare!" }, INPUT_MODE_FORCE_QUIT);
			} else if (gameSettings.getMode() == GameSettings.AIM_SPEED_COLLECT_ITEM && knapSack.getCollectCount() >= gameSettings.getTarget() && inputMode!=INPUT_MODE_FORCE_QUIT && inputMode!=INPUT_MODE_BUBBLE_FORCE_QUIT) {
				DbAdaptor db = new DbAdaptor(getContext());
				db.open();
				db.submitGameProgress(gameSettings.getId(), (int) timeLeft);
				db.close();
				showBubble(new String[] { "congratulations! you collected " + gameSettings.getTarget() + " " + Ore.getNameForType(gameSettings.getTargetType()) + " with " + timeLeft / 1000 + " seconds to spare!" }, INPUT_MODE_FORCE_QUIT);
			}
		}

		// animate the message
		if (textLife > 0) {
			// The floating message's life runs out at 1000 ms per second. Corner messages move
			// right 1 px per 8 ms and left 1 px per 6 ms while shrinking 1/3000 per ms; other
			// messages rise 1 px per 12 ms.
			textLife -= elapsed;
			if (textLife < 0) textLife = 0;
			if (textToCorner) {
				textY += elapsed / 8;
				textX -= elapsed / 6;
				textSize -= elapsed / 3000;
			} else {
				textY -= elapsed / 12;
			}
		}

		if (seismicRange > 0) {
			// seismic tremors
			seismicRangeCounter += elapsed;
			// Every 500 ms the radius grows by one and that square is revealed; starting from 1,
			// this reveals radii 2, 3 and 4 over about 2 seconds, then resets to 0.
			if (seismicRangeCounter > 500) {
				seismicRangeCounter = 0;
				seismicRange++;
				if (seismicRange >= 5) {
					seismicRange = 0;
				} else {
					discoverLocalArea(seismicRange);
				}
			}
		}

		// The refill adds 1 stamina per 5 ms, so 120 points from a survival kit take 600 ms; it
		// stops exactly at the target.
		if (loadstamina) {
			stamina += elapsed / 5;
			if (stamina >= staminaTarget) {
				loadstamina = false;
				stamina = staminaTarget;
			}
		}

		if (downTimer > 0) {
			// When the highlight timer runs out, both the timer and the pressed button are
			// cleared.
			downTimer -= elapsed;
			if (downTimer <= 0) {
				downTimer = 0;
				downButton = 0;
			}
		}

		// A tremor vibrates for shake*10 ms and waits 500 - shake*100 plus up to 400 ms before the
		// next pulse; shake 2, for example, gives 20 ms pulses every 300 to 700 ms.
		nextShake -= elapsed;
		if (nextShake <= 0 && shake > 0) {
			if (vibrator != null) vibrator.vibrate(shake * 10);
			nextShake = (Math.random() * 400) + 500 - shake * 100;
		}

		nextDrip -= elapsed;
		// Drips play at random intervals of up to 30 seconds, only underground, choosing one of
		// two sounds with equal odds.
		if (nextDrip <= 0) {
			nextDrip = Math.random() * 30000;
			if (!isTurf(playerCorseX, playerCorseY)) {
				if (Math.random() > 0.5) {
					playSound(SOUND_DRIP);
				} else {
					playSound(SOUND_DRIP2);
				}
			}
		}

		// The seismic hint appears once, the first time a tutorial player goes below row 15.
		if (tutorial && playerCorseY > 15 && !haveShownSeismicMessage) {
			showBubble(new String[] { "now might be a good time to investigate your surroundings", "touch the minecart to access your inventory, then select seismic analysis to reveal part of the map." }, INPUT_MODE_NORMAL);
			haveShownSeismicMessage = true;
		}

		if (inputMode == INPUT_MODE_NORMAL) {
			// Tile timers, falling rocks and ladders and map discovery only advance in normal
			// mode, so the world stays still while menus or bubbles are open.
			updateLocalArea(elapsed);
		}
		
		// The death sequence fades to black over 2 seconds. From 2000 ms on, every tick restores
		// full stamina, empties the knapsack with false (the shop passes true and shows the
		// returned amount as sale cash) and returns the player to the start cell. At 4000 ms
		// normal mode resumes behind a rescue bubble.
		if (inputMode == INPUT_MODE_DEATH) {
			deathCounter += elapsed;
			if (deathCounter >= 2000) {
				//allow for fade to black
				stamina = knapSack.getMax_stamina();
				knapSack.empty(false);
				playerCorseX = 3 * 6;
				playerCorseY = 3;
				dropDistance = 0;
				onLift = false;
			}
			if (deathCounter >= 4000) {
				deathCounter = 0;
				inputMode = INPUT_MODE_NORMAL;
				showBubble(new String[] { "you had to be rescued! be careful not to run out of stamina or ladders, get crushed or fall too far..." }, INPUT_MODE_NORMAL);
			}
		}

		// check player
		if (stamina <= 0) {
			// At zero stamina the tutorial explains survival kits and the rescue item once;
			// nothing else happens automatically, so the player must act through the inventory.
			if (tutorial && !haveShownNoStaminaMessage) {
				showBubble(new String[] { "you are out of stamina!", "if you have a survival pack, touch your minecart to access your inventory and use it.", "you will recover a little stamina. otherwise the only way back now is to call for help!", "select the rescue service in your inventory. you will lose all ores you have collected on this trip." }, INPUT_MODE_NORMAL);
				haveShownNoStaminaMessage = true;
			}
		} else if (stamina <= knapSack.getMax_stamina() / 5) {
			// The low-stamina hint fires at one fifth of maximum, only when no floating message is
			// showing.
			if (textLife == 0 && tutorial && !haveShownLowStaminaMessage) {
				showBubble(new String[] { "you are running low on stamina! head back to camp to replenish it.", "you use a little stamina when you move and a lot when you dig.", "get more stamina by upgrading your camp at the shop." }, INPUT_MODE_NORMAL);
				haveShownLowStaminaMessage = true;
			}
		}

		// Quick actions run before the movement branch below, so a ladder placed by a double tap
		// is climbed in the same tick through the WALK_UP that addLadder leaves in input.
		if (doubleTap == 3) {
			if (inputMode == INPUT_MODE_NORMAL) addLadder(false);
			doubleTap = 0;
		} else if (doubleTap == 4) {
			if (inputMode == INPUT_MODE_NORMAL) addSupport();
			doubleTap = 0;
		}

		// On the surface the light grows at 0.001 per ms toward 4, where the overlay is no longer
		// drawn. Underground it pulses slowly between about max-0.2 and max+0.1 of the knapsack's
		// torch value. After coming down from the surface it drops ten times faster until it is
		// back under max+0.1, and it never goes below 1.
		if (isTurf(playerCorseX, playerCorseY)) {
			torchPulser += 0.001 * elapsed;
			if (torchPulser > 4) {
				torchPulser = 4;
			}
		} else {
			if (torchPulserUp) {
				torchPulser += 0.0002 * elapsed;
				if (torchPulser > knapSack.getMaxTorchPulser()) {
					if (torchPulser > knapSack.getMaxTorchPulser() + 0.1) {
						torchPulser = knapSack.getMaxTorchPulser() + 0.1f;
					}
					torchPulserUp = false;
				}
			} else {
				if (torchPulser > knapSack.getMaxTorchPulser() + 0.1) {
					torchPulser -= 0.002 * elapsed;
				} else {
					torchPulser -= 0.0002 * elapsed;
				}
				if (torchPulser < knapSack.getMaxTorchPulser() - 0.1) {
					if (torchPulser < 1) {
						torchPulser = 1;
					}
					if (torchPulser < knapSack.getMaxTorchPulser() - 0.2) {
						torchPulser = knapSack.getMaxTorchPulser() - 0.2f;
					}
					torchPulserUp = true;
				}
			}
		}
		// The icon pulse moves 0.0002 per ms between minButtonPulser and maxButtonPulser with up
		// to 0.1 overshoot; the reversal also drives the blinking of a low stamina bar.
		if (buttonPulserUp) {
			buttonPulser += 0.0002 * elapsed;
			if (buttonPulser > maxButtonPulser) {
				if (buttonPulser > maxButtonPulser + 0.1) {
					buttonPulser = maxButtonPulser + 0.1f;
				}
				buttonPulserUp = false;
			}
		} else {
			buttonPulser -= 0.0002 * elapsed;
			if (buttonPulser < minButtonPulser) {
				if (buttonPulser < minButtonPulser - 0.1) {
					buttonPulser = minButtonPulser - 0.1f;
				}
				buttonPulserUp = true;
			}
		}
		// rotator advances 0.01 per ms and wraps past 360.
		rotator += 0.01 * elapsed;
		if (rotator > 360) {
			rotator = rotator - 360;
		}
		// standing next to the shop sells everything carried
		if (playerCorseX > 1 && (grid[playerCorseY][playerCorseX - 1].getType() == Tile.TILE_SHOP)) {
			// Standing just right of the shop sells every carried ore on each tick the knapsack is
			// not empty; the amount returned by empty(true) is shown as a centred "$" message for
			// one second.
			if (!knapSack.isEmpty()) {
				playSound(SOUND_BUY);
				text = "$" + knapSack.empty(true);
				textX = mCanvasWidth / 2;
				textY = mCanvasHeight / 2;
				textSize = 1;
				textToCorner = false;
				textLife = 1000;
			}
		}
		if (inputMode == INPUT_MODE_NORMAL) {
			// crushed by a rock
			if (grid[playerCorseY][playerCorseX].getType() == Tile.TILE_ROCK) {
				// A rock that falls into the player's cell starts the death sequence; the rest of
				// the normal branch still runs this tick.
				inputMode = INPUT_MODE_DEATH;
			} 
			// Requests are only taken when no animation is running; otherwise the else branch
			// below just shortens the animation.
			if (animating == 0) {
				// Walking off the lift tiles clears onLift; stepping onto a lift top or bottom
				// sets it, and shaft cells never set it, so a lift can only be boarded at its
				// ends.
				if (onLift && grid[playerCorseY][playerCorseX].getType() != Tile.TILE_LIFT_TOP && grid[playerCorseY][playerCorseX].getType() != Tile.TILE_LIFT_BOTTOM && grid[playerCorseY][playerCorseX].getType() != Tile.TILE_LIFT_SHAFT) {
					onLift = false;
				} else if (grid[playerCorseY][playerCorseX].getType() == Tile.TILE_LIFT_TOP || grid[playerCorseY][playerCorseX].getType() == Tile.TILE_LIFT_BOTTOM) {
					onLift = true;
					if (tutorial && !haveShownLiftMessage) {
						showBubble(new String[] { "press up or down to operate the lift.", "you can only get on and off at the top and bottom of the shaft." }, INPUT_MODE_NORMAL);
						haveShownLiftMessage = true;
					}
				}
				// Corner presses are checked before movement, so they work even while standing on
				// a lift or about to fall.
				if (input == LEFT_CORNER_PRESS) {
					if (tutorial && !haveShownBackpackMessage) {
						showBubble(new String[] { "this shows your inventory. touch left or right to move through the items available.", "to see an explanation of an item, click on its image. to exit, touch the bottom left." }, INPUT_MODE_BACKPACK);
						haveShownBackpackMessage = true;
					} else {
						bringInBubble(INPUT_MODE_BACKPACK);
						inputMode = INPUT_MODE_BACKPACK;
					}
					bagIndex = 0;
					input = 0;
				} else if (input == RIGHT_UPPER_CORNER_PRESS) {
					// map
					inputMode = INPUT_MODE_MAP;
					mapX = playerCorseX;
					mapY = playerCorseY;
					input = 0;
					zoomIn = true;
					bringInBubble(INPUT_MODE_MAP);
				} else if (input == RIGHT_CORNER_PRESS) {
					// pick mode, the drill only once one is owned
					pickMode++;
					// For example, from pickaxe (1) a press gives none (2); the next gives drill
					// (3) only if drill power is above 0, otherwise it wraps back to pickaxe.
					if (pickMode > PICKMODE_NONE && knapSack.getCurrentDrillPower() == 0) {
						pickMode = PICKMODE_PICKAXE;
					} else if (pickMode > PICKMODE_DRILL) {
						pickMode = PICKMODE_PICKAXE;
					}
					input = 0;
				} else if (onLift) {
					// On a lift the fall distance is still checked, so a drop that ends on a lift
					// can still kill the player.
					if (dropDistance > 4) {
						// fell too far, KO
						inputMode = INPUT_MODE_DEATH;
					}
					playerLastX = playerCorseX;
					// A dig that broke through leaves its follow-up walk in suggestedInput; it is
					// used only when no fresh request is waiting and is discarded otherwise.
					if (input == 0 && suggestedInput != 0) {
						input = suggestedInput;
						suggestedInput = 0;
					} else {
						suggestedInput = 0;
					}
					switch (input) {
					case WALK_RIGHT:
						// cant walk off the middle of the shaft
						if (grid[playerCorseY][playerCorseX].getType() != Tile.TILE_LIFT_SHAFT && isWalkable(playerCorseX + 1, playerCorseY) && stamina >= STAMINA_WALK) {
							animating = 64;
							animateAction=WALK_RIGHT;
							stamina -= STAMINA_WALK;
							playerCorseX++;
							onLift = false;
							lastXDir = input;
							input = 0;
						}
						lastDir = input;
						break;
					case WALK_LEFT:
						if (grid[playerCorseY][playerCorseX].getType() != Tile.TILE_LIFT_SHAFT && isWalkable(playerCorseX - 1, playerCorseY) && stamina >= STAMINA_WALK) {
							animating = 64;
							stamina -= STAMINA_WALK;
							animateAction=WALK_LEFT;
							playerCorseX--;
							onLift = false;
							lastXDir = input;
							input = 0;
						}
						lastDir = input;
						break;
					case WALK_UP:
						// Lift rides cost no stamina, and input is kept after a successful step,
						// so the ride continues cell by cell until the next cell is no longer lift
						// and input is cleared.
						if (isLift(playerCorseX, playerCorseY - 1)) {
							animating = 64;
							animateAction=WALK_UP;
							if (grid[playerCorseY][playerCorseX].getType() == Tile.TILE_LIFT_BOTTOM) playSound(SOUND_LIFT);
							playerCorseY--;
						} else {
							input = 0;
						}
						lastDir = input;
						break;
					case WALK_DOWN:
						if (isLift(playerCorseX, playerCorseY + 1)) {
							animating = 64;
							animateAction=WALK_DOWN;
							if (grid[playerCorseY][playerCorseX].getType() == Tile.TILE_LIFT_TOP) playSound(SOUND_LIFT);
							playerCorseY++;
						} else {
							input = 0;
						}
						lastDir = input;
						break;
					case DIG_RIGHT:
						// Digging sideways from a lift is only possible at its ends; breaking
						// through clears onLift so the follow-up step uses walking rules.
						if (grid[playerCorseY][playerCorseX].getType() != Tile.TILE_LIFT_SHAFT) if (dig(playerCorseX + 1, playerCorseY, true, DIG_RIGHT, WALK_RIGHT)) onLift = false;
						input = 0;
						break;
					case DIG_LEFT:
						if (grid[playerCorseY][playerCorseX].getType() != Tile.TILE_LIFT_SHAFT) if (dig(playerCorseX - 1, playerCorseY, true, DIG_LEFT, WALK_LEFT)) onLift = false;
						input = 0;
						break;
					}
				} else if (!onLift && !isTurf(playerCorseX, playerCorseY) && isWalkable(playerCorseX, playerCorseY + 1) && forcedInput != WALK_UP && (grid[playerCorseY + 1][playerCorseX].getType() != Tile.TILE_LADDER)) {
					// gravity
					playerLastX = playerCorseX;
					// Gravity applies off the surface and off lifts whenever the cell below is
					// walkable and not a ladder. Each fallen cell increments dropDistance, and a
					// pending forced WALK_UP suspends gravity for that tick.
					animating = 64;
					animateAction = WALK_DOWN;
					dropDistance++;
					playerCorseY++;
					// Rows below 57 are the rock bottom of the generated map, so reaching it shows
					// an end-of-depth bubble.
					if (playerCorseY > 57) {
						showBubble(new String[] { "you have reached impenetrable rock! you can still explore above, or start a new mine", "want to dig deeper, find new treasures, and discover the giant amethyst?", "get gem miner, dig deeper! available now from the android market." }, INPUT_MODE_NORMAL);
					}
				} else {
					// Landing after more than 4 fallen cells kills the player; any landing resets
					// the fall counter.
					if (dropDistance > 4) {
						// fell too far, KO
						inputMode = INPUT_MODE_DEATH;
					}
					dropDistance = 0;
					if (input == 0 && suggestedInput != 0) {
						input = suggestedInput;
						suggestedInput = 0;
					} else {
						suggestedInput = 0;
					}
					// A forced input overrides both the fresh and the suggested request.
					if (forcedInput != 0) {
						input = forcedInput;
						forcedInput = 0;
					}
					playerLastX = playerCorseX;
					switch (input) {
					case WALK_RIGHT:
						// Walking requires a walkable target and 1 stamina; lastDir and lastXDir
						// update even when the step is refused, so the player turns to face the
						// tap.
						if (isWalkable(playerCorseX + 1, playerCorseY) && stamina >= STAMINA_WALK) {
							animating = 64;
							animateAction = WALK_RIGHT;
							stamina -= STAMINA_WALK;
							playerCorseX++;
						}
						lastDir = input;
						lastXDir = input;
						break;
					case WALK_LEFT:
						if (isWalkable(playerCorseX - 1, playerCorseY) && stamina >= STAMINA_WALK) {
							animating = 64;
							animateAction = WALK_LEFT;
							stamina -= STAMINA_WALK;
							playerCorseX--;
						}
						lastDir = input;
						lastXDir = input;
						break;
					case WALK_UP:
						// Up in front of the shop opens the shop (with a tutorial bubble the first
						// time), and up at the camp opens the save prompt in standard games.
						// Otherwise the player climbs only when standing on a ladder, with a
						// walkable cell above and 1.5 stamina.
						if (playerCorseX > 0 && grid[playerCorseY][playerCorseX - 1].getType() == Tile.TILE_SHOP) {
							if (tutorial && !haveShownShopMessage) {
								showBubble(new String[] { "this is the shop. when you come here you will automatically sell all your discoveries.", "touch left or right to move through the items available. to see an explanation of an item, click on its image.", "when you have finished shopping, click in the bottom left to exit the shop." }, INPUT_MODE_SHOP);
								haveShownShopMessage = true;
							} else {
								bringInBubble(INPUT_MODE_SHOP);
								inputMode = INPUT_MODE_SHOP;
							}
						} else if (grid[playerCorseY][playerCorseX].getType() == Tile.TILE_CAMP && gameSettings.getMode() == GameSettings.AIM_STANDARD) {
							inputMode = INPUT_MODE_CAMP;
							bringInBubble(INPUT_MODE_CAMP);
						} else if (grid[playerCorseY][playerCorseX].getType() == Tile.TILE_LADDER && isWalkable(playerCorseX, playerCorseY - 1) && stamina >= STAMINA_WALK_UP) {
							animating = 64;
							animateAction = WALK_UP;
							stamina -= STAMINA_WALK_UP;
							playerCorseY--;
						}
						lastDir = input;
						break;
					case WALK_DOWN:
						// Walking down into an open cell costs no stamina.
						if (!isTurf(playerCorseX, playerCorseY) && isWalkable(playerCorseX, playerCorseY + 1)) {
							animating = 64;
							animateAction = WALK_DOWN;
							playerCorseY++;
						}
						lastDir = input;
						break;
					case DIG_RIGHT:
						// Sideways digs pass moveIfPossible so the player steps into the broken
						// cell; they also turn the player toward the dig.
						dig(playerCorseX + 1, playerCorseY, true, DIG_RIGHT, WALK_RIGHT);
						lastXDir = WALK_RIGHT;
						break;
					case DIG_LEFT:
						dig(playerCorseX - 1, playerCorseY, true, DIG_LEFT, WALK_LEFT);
						lastXDir = WALK_LEFT;
						break;
					case DIG_UP:
						// Up at the shop or camp opens them even when up was resolved as a dig
						// because the cell above is solid. Unlike WALK_UP, no slide-in is started
						// here.
						if (playerCorseX > 0 && grid[playerCorseY][playerCorseX - 1].getType() == Tile.TILE_SHOP) {
							if (tutorial && !haveShownShopMessage) {
								showBubble(new String[] { "this is the shop. when you come here you will automatically sell all your discoveries.", "touch left or right to move through the items available. to see an explanation of an item, click on its image.", "when you have finished shopping, click in the bottom left to exit the shop." }, INPUT_MODE_SHOP);
								haveShownShopMessage = true;
								break;
							} else {
								inputMode = INPUT_MODE_SHOP;
								break;
							}
						} else if (grid[playerCorseY][playerCorseX].getType() == Tile.TILE_CAMP && gameSettings.getMode() == GameSettings.AIM_STANDARD) {
							inputMode = INPUT_MODE_CAMP;
							break;
						} else if (!isTurf(playerCorseX, playerCorseY)) dig(playerCorseX, playerCorseY - 1, false, DIG_UP, WALK_UP);
						break;
					case DIG_DOWN:
						// Digging down leaves the player in place, and gravity then drops them
						// into the opened cell on a later tick.
						if (!isTurf(playerCorseX, playerCorseY)) dig(playerCorseX, playerCorseY + 1, false, DIG_DOWN, WALK_DOWN);
						break;
					}
					input = 0;
				}
			}else{
				// Animation speeds: a fall covers its 64 px in 64 ms, a straight climb in 96 ms, a
				// climb with a sideways shift in 192 ms, a walk in 256 ms and a dig in 384 ms.
				if(animateAction==WALK_DOWN){
					animating -= elapsed;
				}else if(animateAction==WALK_UP && playerLastX==playerCorseX){
					animating -= elapsed/1.5;
				}else if(animateAction==WALK_UP){
					animating -= elapsed/3;
				}else if(animateAction!=DIG_UP && animateAction!=DIG_DOWN && animateAction!=DIG_RIGHT && animateAction!=DIG_LEFT){
					animating -= elapsed/4;
				}else{
					animating -= elapsed/6;
				}
				if (animating < 0) {
					animating = 0;
				}
			}
		} else if (inputMode == INPUT_MODE_SHOP) {
			// Menu modes delegate to their handlers and then clear input, so only one request is
			// handled per tick.
			handleShopInput();
			input = 0;
		} else if (inputMode == INPUT_MODE_CAMP) {
			handleCampInput();
			input = 0;
		} else if (inputMode == INPUT_MODE_QUIT) {
			handleQuitInput();
			input = 0;
		} else if (inputMode == INPUT_MODE_FORCE_QUIT) {
			finishUp();
			input = 0;
		} else if (inputMode == INPUT_MODE_TUTORIAL) {
			handleTutorialInput();
			input = 0;
		} else if (inputMode == INPUT_MODE_BUBBLE || inputMode == INPUT_MODE_BUBBLE_SHOP || inputMode == INPUT_MODE_BUBBLE_BACKPACK || inputMode == INPUT_MODE_BUBBLE_FORCE_QUIT) {
			if (input == RIGHT_CORNER_PRESS) {
				if (showBubblePosition < showBubbleText.length - 1) {
					showBubblePosition++;
				} else if (inputMode == INPUT_MODE_BUBBLE_SHOP) {
					inputMode = INPUT_MODE_SHOP;
				} else if (inputMode == INPUT_MODE_BUBBLE_BACKPACK) {
					inputMode = INPUT_MODE_BACKPACK;
				} else if (inputMode == INPUT_MODE_BUBBLE_FORCE_QUIT) {
					retractBubble(INPUT_MODE_FORCE_QUIT);
				} else {
					retractBubble(INPUT_MODE_NORMAL);
				}
			}
			input = 0;
		} else if (inputMode == INPUT_MODE_BACKPACK) {
			handleBackpackInput();
			input = 0;
		}
		// Updating the clock last gives every step of this tick the same elapsed time.
		mLastTime = now;
	}

	/**
	 * Starts hiding the overlay. A slide that is already hidden or fully shown restarts from 1,
	 * while one in progress reverses from its current position; updatePhysics then counts it up
	 * and enters nextState once it passes 200.
	 */
	private void retractBubble(int nextState) {
		if (bubbleSlide < 1 || bubbleSlide > 200) bubbleSlide = 1;
		bubbleSlideDown = false;
		afterBubbleState = nextState;
	}

	/**
	 * Starts showing an overlay. It starts from 200 (just off screen) when nothing is mid-slide,
	 * and updatePhysics counts it down to 0.
	 */
	private void bringInBubble(int bubbleMode) {
		bubbleTarget = bubbleMode;
		if (bubbleSlide < 1 || bubbleSlide > 200) bubbleSlide = 200;
		bubbleSlideDown = true;
	}

	/**
	 * Acts on one request in the backpack screen. Left and right move through BAG_ITEMS with a
	 * click sound and a highlight; up shows the item's description without a new slide, because
	 * the backpack is already on screen; down uses the selected item; and the bottom-left corner
	 * closes the screen.
	 */
	private void handleBackpackInput() {
		switch (input) {
		case WALK_RIGHT:
			if (bagIndex < knapSack.BAG_ITEMS.length - 1) {
				bagIndex++;
				playSound(SOUND_TURN);
				downButton = BUTTON_RIGHT;
				downTimer = BUTTON_DOWN_TIME;
			}
			break;
		case WALK_LEFT:
			if (bagIndex > 0) {
				bagIndex--;
				playSound(SOUND_TURN);
				downButton = BUTTON_LEFT;
				downTimer = BUTTON_DOWN_TIME;
			}
			break;
		case WALK_UP: {
			showBubble(knapSack.BAG_ITEMS[bagIndex].getShopDesc(), INPUT_MODE_BACKPACK, false);
			break;
		}
		case WALK_DOWN:
			// use item
			downButton = BUTTON_MAIN;
			downTimer = BUTTON_DOWN_TIME;

			switch (knapSack.BAG_ITEMS[bagIndex].getType()) {
			case ShopItem.TYPE_SHORTLIFT: {
				// short lift
				if (knapSack.BAG_ITEMS[bagIndex].getNumber() > 0) {
					// A short lift is only built away from the surface, and the item is consumed
					// only then. The top goes on the player's cell, shaft cells run on the next 11
					// rows, and the bottom goes 12 rows down, with rock under it. For a player on
					// row 10, the shaft is rows 11 to 21, the bottom row 22 and the rock row 23.
					retractBubble(INPUT_MODE_NORMAL);
					if (!isTurf(playerCorseX, playerCorseY)) {
						knapSack.BAG_ITEMS[bagIndex].useNumber(1);
						grid[playerCorseY][playerCorseX].setType(Tile.TILE_LIFT_TOP, grid);
						for (int i = 1; i < 12; i++) {
							// Shaft cells stop before row 58, the lowest row a lift may reach
							// above the rock floor.
							if ((playerCorseY + i) < grid.length - 2) grid[playerCorseY + i][playerCorseX].setType(Tile.TILE_LIFT_SHAFT, grid);
						}
						// When the normal bottom would be at or below row 58, the bottom is placed
						// on row 58 instead and no rock is added under it.
						if (playerCorseY + 12 >= grid.length - 2) {
							grid[grid.length - 2][playerCorseX].setType(Tile.TILE_LIFT_BOTTOM, grid);
							// Rock beside the lift bottom is turned into dirt so the player can
							// dig out sideways at the lower end.
							if (grid[grid.length - 2][playerCorseX + 1].getType() == Tile.TILE_ROCK) {
								grid[grid.length - 2][playerCorseX + 1].setType(Tile.TILE_DIRT, getToughnessForDepth(grid.length - 2), grid);
							}
							if (grid[grid.length - 2][playerCorseX - 1].getType() == Tile.TILE_ROCK) {
								grid[grid.length - 2][playerCorseX - 1].setType(Tile.TILE_DIRT, getToughnessForDepth(grid.length - 2), grid);
							}
						} else {
							// If the bottom cell already belongs to another lift's shaft, no
							// bottom is placed, so the new shaft merges into the existing one.
							if (grid[playerCorseY + 12][playerCorseX].getType() != Tile.TILE_LIFT_SHAFT) {
								grid[playerCorseY + 12][playerCorseX].setType(Tile.TILE_LIFT_BOTTOM, grid);
								if (grid[playerCorseY + 12][playerCorseX + 1].getType() == Tile.TILE_ROCK) {
									grid[playerCorseY + 12][playerCorseX + 1].setType(Tile.TILE_DIRT, getToughnessForDepth(playerCorseY + 12), grid);
								}
								if (grid[playerCorseY + 12][playerCorseX - 1].getType() == Tile.TILE_ROCK) {
									grid[playerCorseY + 12][playerCorseX - 1].setType(Tile.TILE_DIRT, getToughnessForDepth(playerCorseY + 12), grid);
								}
								// rock below the lift
								grid[playerCorseY + 13][playerCorseX].setType(Tile.TILE_ROCK, grid);
							}
						}
					}
				}
				break;
			}
			case ShopItem.TYPE_GOHOME: {
				// rescue
				retractBubble(INPUT_MODE_DEATH);
				// The rescue item needs no count check; it simply retracts the menu into the death
				// sequence, which returns the player to the surface and empties the knapsack.
				break;
			}
			case ShopItem.TYPE_LADDER: {
				addLadder(true);
				break;
			}
			case ShopItem.TYPE_LONGLIFT: {
				// long lift
				if (knapSack.BAG_ITEMS[bagIndex].getNumber() > 0) {
					// A long lift follows the short-lift rules with a shaft of 21 cells, the
					// bottom 22 rows down and rock at 23.
					retractBubble(INPUT_MODE_NORMAL);
					if (!isTurf(playerCorseX, playerCorseY)) {
						knapSack.BAG_ITEMS[bagIndex].useNumber(1);
						grid[playerCorseY][playerCorseX].setType(Tile.TILE_LIFT_TOP, grid);
						for (int i = 1; i < 22; i++) {
							if (playerCorseY + i < grid.length - 2) {
								grid[playerCorseY + i][playerCorseX].setType(Tile.TILE_LIFT_SHAFT, grid);
							}
						}
						if (playerCorseY + 22 >= grid.length - 2) {
							grid[grid.length - 2][playerCorseX].setType(Tile.TILE_LIFT_BOTTOM, grid);
							if (grid[grid.length - 2][playerCorseX + 1].getType() == Tile.TILE_ROCK) {
								grid[grid.length - 2][playerCorseX + 1].setType(Tile.TILE_DIRT, getToughnessForDepth(grid.length - 2), grid);
							}
							if (grid[grid.length - 2][playerCorseX - 1].getType() == Tile.TILE_ROCK) {
								grid[grid.length - 2][playerCorseX - 1].setType(Tile.TILE_DIRT, getToughnessForDepth(grid.length - 2), grid);
							}
						} else {
							if (grid[playerCorseY + 22][playerCorseX].getType() != Tile.TILE_LIFT_SHAFT) {
								grid[playerCorseY + 22][playerCorseX].setType(Tile.TILE_LIFT_BOTTOM, grid);
								if (grid[playerCorseY + 22][playerCorseX + 1].getType() == Tile.TILE_ROCK) {
									grid[playerCorseY + 22][playerCorseX + 1].setType(Tile.TILE_DIRT, getToughnessForDepth(playerCorseY + 22), grid);
								}
								if (grid[playerCorseY + 22][playerCorseX - 1].getType() == Tile.TILE_ROCK) {
									grid[playerCorseY + 22][playerCorseX - 1].setType(Tile.TILE_DIRT, getToughnessForDepth(playerCorseY + 22), grid);
								}
								grid[playerCorseY + 23][playerCorseX].setType(Tile.TILE_ROCK, grid);
							}
						}
					}
				}
				break;
			}
			case ShopItem.TYPE_SUPPORT: {
				addSupport();
				break;
			}
			case ShopItem.TYPE_SEISMIC_TOOLING: {
				// seismic charge
				if (knapSack.BAG_ITEMS[bagIndex].getNumber() > 0) {
					// Starts the seismic reveal from radius 1 and retracts into START_MAP, so the
					// map opens centred on the player while the reveal spreads.
					knapSack.BAG_ITEMS[bagIndex].useNumber(1);
					seismicRange = 1;
					seismicRangeCounter = 0;
					retractBubble(INPUT_MODE_START_MAP);
					playSound(SOUND_SONAR);
					mapX = playerCorseX;
					mapY = playerCorseY;
				}
				break;
			}
			case ShopItem.TYPE_SURVIVAL_KIT: {
				// survival kit
				if (knapSack.BAG_ITEMS[bagIndex].getNumber() > 0) {
					// A survival kit restores up to 120 stamina, capped at the current maximum,
					// through the animated refill.
					knapSack.BAG_ITEMS[bagIndex].useNumber(1);
					retractBubble(INPUT_MODE_NORMAL);
					staminaTarget = stamina + 120;
					if (staminaTarget > knapSack.getMax_stamina()) staminaTarget = knapSack.getMax_stamina();
					loadstamina = true;
				}
				break;
			}
			case ShopItem.TYPE_BEACON:
			case ShopItem.TYPE_SAW:
			case ShopItem.TYPE_LIFT_UPGRADE:
			case ShopItem.TYPE_WALKWAY: {
				// These item types only show a notice bubble, and the backpack stays open.
				showBubble(new String[] { "this item is only available in the full version of gem miner" }, INPUT_MODE_BACKPACK);
				break;
			}
			}
			break;
		case LEFT_CORNER_PRESS:
			retractBubble(INPUT_MODE_NORMAL);
			break;
		}
	}

	/**
	 * Places a ladder from BAG_ITEMS[1] on the player's cell if at least one is carried. The
	 * player must be underground, off any lift, on a cell that is not already a ladder, and below
	 * an open non-surface cell. A message shows how many remain.
	 */
	private void addLadder(boolean fromMenu) {
		if (knapSack.BAG_ITEMS[1].getNumber() > 0) { // ladder quantity
			if (fromMenu) retractBubble(INPUT_MODE_NORMAL);
			if (!isTurf(playerCorseX, playerCorseY) && !onLift && !isLift(playerCorseX, playerCorseY) && isWalkable(playerCorseX, playerCorseY - 1) && !isTurf(playerCorseX, playerCorseY - 1) && grid[playerCorseY][playerCorseX].getType() != Tile.TILE_LADDER) {
				knapSack.BAG_ITEMS[1].useNumber(1);
				grid[playerCorseY][playerCorseX].setType(Tile.TILE_LADDER, grid);
				showMessage(knapSack.BAG_ITEMS[1].getNumber() + " left", false, 0.8f);
				if (tutorial && !haveShownQuickLadderMessage) {
					showBubble(new String[] { "you can also double tap up, or press the d pad center button to place a ladder quickly!" }, INPUT_MODE_NORMAL);
					haveShownQuickLadderMessage = true;
				}
			}
		}
		// input is set to WALK_UP even when nothing was placed. After a double tap the movement
		// code in the same tick then climbs; on the backpack path updatePhysics clears input right
		// after the handler returns.
		input = WALK_UP;
	}

	/**
	 * Uses one support from BAG_ITEMS[0] and marks the whole unbroken run of tunnel and ladder
	 * cells in the player's column, above and below and including the player's cell, as supported.
	 * updateLocalArea does not drop a rock onto a supported tunnel cell.
	 */
	private void addSupport() {
		if (knapSack.BAG_ITEMS[0].getNumber() > 0) {
			retractBubble(INPUT_MODE_NORMAL);
			if (!isTurf(playerCorseX, playerCorseY)) {
				knapSack.BAG_ITEMS[0].useNumber(1);
				playSound(SOUND_HAMMER);
				int i = 0;
				while (playerCorseY - i >= 0 && (grid[playerCorseY - i][playerCorseX].getType() == Tile.TILE_TUNNEL || grid[playerCorseY - i][playerCorseX].getType() == Tile.TILE_LADDER)) {
					grid[playerCorseY - i][playerCorseX].setHasSupport(true);
					i++;
				}
				i = 0;
				while (playerCorseY + i <= grid.length - 1 && (grid[playerCorseY + i][playerCorseX].getType() == Tile.TILE_TUNNEL || grid[playerCorseY + i][playerCorseX].getType() == Tile.TILE_LADDER)) {
					grid[playerCorseY + i][playerCorseX].setHasSupport(true);
					i++;
				}
				showMessage(knapSack.BAG_ITEMS[0].getNumber() + " left", false, 0.8f);
			}
		}
	}

	/**
	 * Runs the local world simulation around the player: it reveals cells within the light radius,
	 * updates tile timers in a window of rows -5..+4 and columns ±6, lets ladders drop into open
	 * tunnel below, and drops or shakes rocks above unsupported tunnels.
	 */
	private void updateLocalArea(double elapsed) {
		// shake is rebuilt every tick as the strongest tremor of any nearby unstable rock, so
		// tremors stop as soon as no rock is unstable.
		shake = 0;
		// With a torch value below 1.375 the reveal radius is 1 (a 3x3 block); stronger light
		// reveals radius 2 (5x5).
		if (knapSack.getMaxTorchPulser() < 1.375) {
			discoverLocalArea(1);
		} else {
			discoverLocalArea(2);
		}
		for (int i = playerCorseY - 5; i <= playerCorseY + 4; i++) {
			// The bottom row is excluded so that i + 1 is always a valid row for the fall checks.
			if (i < grid.length - 1 && i >= 0) {
				for (int k = playerCorseX + 6; k >= playerCorseX - 6; k--) {
					if (k < grid[i].length && k >= 0) {
						grid[i][k].update(elapsed);
						if ((grid[i][k].getType() == Tile.TILE_LADDER)) {
							// ladder drops into dug space below
							if (grid[i + 1][k].getType() == Tile.TILE_TUNNEL) {
								// A ladder over open tunnel moves down one cell and is marked
								// falling, leaving tunnel behind.
								grid[i][k].setType(Tile.TILE_TUNNEL, grid);
								grid[i + 1][k].setType(Tile.TILE_LADDER, grid);
								grid[i + 1][k].setFalling();
							}
						} else if (grid[i][k].getType() == Tile.TILE_ROCK && !grid[i + 1][k].hasSupport() && grid[i + 1][k].getType() == Tile.TILE_TUNNEL) {
							// fall
							if (grid[i][k].getTimer() == 0) {
								// topple
								grid[i + 1][k].setType(Tile.TILE_ROCK, grid);
								// A rock above unsupported tunnel falls as soon as its timer reads
								// 0, swapping places with the tunnel and playing a crash. While
								// its timer runs, its shake level feeds the vibration instead.
								grid[i][k].setType(Tile.TILE_TUNNEL, grid);
								grid[i + 1][k].setFalling();
								playSound(SOUND_CRASH);
							} else {
								if (grid[i][k].getShake() > shake) {
									shake = grid[i][k].getShake();
									if (tutorial && !haveShownDigUnderMessage) {
										showBubble(new String[] { "woah! can you feel that? you dug under a rock and the ground is unstable!", "touch the minecart to access your inventory and then add a support to stop it collapsing!" }, INPUT_MODE_NORMAL);
										haveShownDigUnderMessage = true;
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Shows a bubble with the slide-in animation; the three-argument form can skip the slide when
	 * a menu is already on screen.
	 */
	private void showBubble(String texts[], int returnMode) {
		showBubble(texts, returnMode, true);
	}

	private void showBubble(String texts[], int returnMode, boolean bubbleIn) {
		// Resets to the first page and clears any ore picture. The return mode is stored by
		// choosing one of the BUBBLE input modes, because that choice is what the right-corner
		// handler later uses to decide where to go.
		showBubbleText = texts;
		showBubblePosition = 0;
		bubbleOre = 0;
		if (bubbleIn) bringInBubble(INPUT_MODE_BUBBLE);
		if (returnMode == INPUT_MODE_SHOP) {
			inputMode = INPUT_MODE_BUBBLE_SHOP;
		} else if (returnMode == INPUT_MODE_BACKPACK) {
			inputMode = INPUT_MODE_BUBBLE_BACKPACK;
		} else if (returnMode == INPUT_MODE_FORCE_QUIT) {
			inputMode = INPUT_MODE_BUBBLE_FORCE_QUIT;
		} else {
			inputMode = INPUT_MODE_BUBBLE;
		}
	}

	/**
	 * Tutorial prompt choices: the left button turns the tutorial on and shows the opening bubble;
	 * the right button turns it off and retracts into normal play.
	 */
	private void handleTutorialInput() {
		switch (input) {
		case WALK_RIGHT:
			tutorial = false;
			retractBubble(INPUT_MODE_NORMAL);
			break;
		case WALK_LEFT:
			tutorial = true;
			inputMode = INPUT_MODE_NORMAL;
			showBubble(new String[] { "gather as many precious ores and gems as you can and sell them in the shop.", "touch in any direction to move and dig.", "the mine is to your right, and you can save at your tent. good luck!" }, INPUT_MODE_NORMAL);
			break;
		}
	}

	/**
	 * Writes the grid and knapsack to the current slot. On failure a bubble explains that storage
	 * is needed; on success the overlay is hidden immediately (bubbleSlide 201) and normal play
	 * resumes.
	 */
	private void saveGame() {
		SaveGame save = new SaveGame();
		save.setId(saveSlot);
		save.setGrid(grid);
		save.setKnapsack(knapSack);
		boolean result = FileAdaptor.saveGameFile(save);
		if (!result) {
			showBubble(new String[] { "save failed. please ensure you have an sd card inserted and that is has free space available" }, INPUT_MODE_NORMAL);
		} else {
			inputMode = INPUT_MODE_NORMAL;
			bubbleTarget = INPUT_MODE_NORMAL;
			bubbleSlide = 201;
		}
	}

	/**
	 * Follow-up request queued by dig, used by the next tick that has no fresh input.
	 */
	private int suggestedInput;

	/**
	 * Camp prompt choices: the right button cancels, and the left button starts the two-frame save
	 * sequence that drawFrame runs.
	 */
	private void handleCampInput() {
		switch (input) {
		case WALK_RIGHT:
			retractBubble(INPUT_MODE_NORMAL);
			break;
		case WALK_LEFT:
			inputMode = INPUT_MODE_READY_TO_SAVE;
			break;
		}
	}

	private void showMessage(String message, boolean offTop, float size) {
		// Centres the message on the canvas; textY is also assigned inside the argument list,
		// before showMessage overwrites it with the same value.
		showMessage(message, offTop, size, mCanvasWidth / 2, textY = mCanvasHeight / 2, true);
	}

	private void showMessage(String message, boolean offTop, float size, int x, int y, boolean centered) {
		text = message;
		textCentre = centered;
		textX = x;
		textY = y;
		textToCorner = offTop;
		textSize = size;
		textLife = 1000;
	}

	/**
	 * Toughness steps up every 20 rows through integer division: rows 0 to 19 give 2, rows 20 to
	 * 39 give 5 and rows 40 to 59 give 8.
	 */
	private int getToughnessForDepth(int i) {
		return i / 20 * 3 + 2;
	}

	/**
	 * Acts on one request in the shop screen. Navigation and descriptions mirror the backpack
	 * screen; down buys the selected item if its cost is not -1 and cash covers it.
	 */
	private void handleShopInput() {
		switch (input) {
		case WALK_RIGHT:
			if (shopIndex < knapSack.SHOP_ITEMS.length - 1) {
				shopIndex++;
				playSound(SOUND_TURN);
				downButton = BUTTON_RIGHT;
				downTimer = BUTTON_DOWN_TIME;
			}
			break;
		case WALK_LEFT:
			if (shopIndex > 0) {
				shopIndex--;
				playSound(SOUND_TURN);
				downButton = BUTTON_LEFT;
				downTimer = BUTTON_DOWN_TIME;
			}
			break;
		case WALK_UP: {
			showBubble(knapSack.SHOP_ITEMS[shopIndex].getShopDesc(), INPUT_MODE_SHOP, false);
			break;
		}
		case LEFT_CORNER_PRESS:
			retractBubble(INPUT_MODE_NORMAL);
			break;
		case WALK_DOWN:
			if (knapSack.SHOP_ITEMS[shopIndex].getCost() != -1 && knapSack.getCash() >= knapSack.SHOP_ITEMS[shopIndex].getCost()) {
				// Shop positions 11 to 14 only show a notice bubble and are never sold.
				if (shopIndex == 11 || shopIndex == 12 || shopIndex == 13 || shopIndex == 14) {
					showBubble(new String[] { "this item is only available in the full version of gem miner" }, INPUT_MODE_SHOP);
				} else {
					//yay! buy!
					playSound(SOUND_BUY);
					// Under the no-supports condition, the break below leaves the whole request
					// after the sound and button highlight but before any cash is taken, so the
					// support is not bought.
					downButton = BUTTON_MAIN;
					downTimer = BUTTON_DOWN_TIME;
					if (gameSettings.getCondition() == GameSettings.CONDITION_NO_SUPPORTS){
						//cannot purchase supports
						if(knapSack.SHOP_ITEMS[shopIndex].getType() == ShopItem.TYPE_SUPPORT) break;
					}
					// The cost is taken and shown as a floating message at a fixed point near the
					// top right, not centred.
					knapSack.removeCash(knapSack.SHOP_ITEMS[shopIndex].getCost());
					showMessage("$" + knapSack.SHOP_ITEMS[shopIndex].getCost(), false, 1f, 350, 308, false);
					// Consumable items add to their bag counts (ladders come in fives), at bag
					// indexes that must match getBagIndexForShopItem; staged items advance to
					// their next stage when upgradable.
					if (!knapSack.SHOP_ITEMS[shopIndex].isStageType()) {
						// lifts and support sets
						switch (knapSack.SHOP_ITEMS[shopIndex].getType()) {
						case ShopItem.TYPE_SHORTLIFT: {
							knapSack.BAG_ITEMS[2].addNumber(1);
							break;
						}
						case ShopItem.TYPE_LADDER: {
							knapSack.BAG_ITEMS[1].addNumber(5);
							break;
						}
						case ShopItem.TYPE_LONGLIFT: {
							knapSack.BAG_ITEMS[3].addNumber(1);
							break;
						}
						case ShopItem.TYPE_SUPPORT: {
							knapSack.BAG_ITEMS[0].addNumber(1);
							break;
						}
						case ShopItem.TYPE_SEISMIC_TOOLING: {
							knapSack.BAG_ITEMS[4].addNumber(1);
							break;
						}
						case ShopItem.TYPE_SURVIVAL_KIT: {
							knapSack.BAG_ITEMS[5].addNumber(1);
							break;
						}
						}
					} else if (knapSack.SHOP_ITEMS[shopIndex].isUpgradable()) {
						knapSack.SHOP_ITEMS[shopIndex].incrementStage();
					}
					// upgrades
					switch (knapSack.SHOP_ITEMS[shopIndex].getType()) {
					// Upgrade effects: each lantern adds 0.125 to the torch value, each pickaxe 2
					// axe power, each camp 200 maximum stamina and each drill 3 drill power, and a
					// bag enlarges the knapsack.
					case ShopItem.TYPE_LANTERN: {
						knapSack.setMaxTorchPulser(knapSack.getMaxTorchPulser() + 0.125f);
						break;
					}
					case ShopItem.TYPE_PICKAXE: {
						knapSack.setCurrentAxePower(knapSack.getCurrentAxePower() + 2);
						break;
					}
					case ShopItem.TYPE_CAMP: {
						knapSack.setMax_stamina(knapSack.getMax_stamina() + 200);
						break;
					}
					case ShopItem.TYPE_DRILL: {
						knapSack.setCurrentDrillPower(knapSack.getCurrentDrillPower() + 3);
						break;
					}
					case ShopItem.TYPE_BAG: {
						knapSack.incrementSize();
						break;
					}
					}
				}
			}
			break;
		}
	}

	/**
	 * Quit prompt: the right button cancels back to normal play, and the left button closes the
	 * activity.
	 */
	private void handleQuitInput() {
		switch (input) {
		case WALK_RIGHT:
			// i don't wana quit
			retractBubble(INPUT_MODE_NORMAL);
			break;
		case WALK_LEFT:
			// yup quit
			finishUp();
			break;
		}
	}

	/**
	 * returns true if a block was broken
	 * 
	 * @param x
	 * @param y
	 * @param moveIfPossible
	 * @param action
	 * @param suggestedAction
	 * @return
	 */
	private boolean dig(int x, int y, boolean moveIfPossible, int action, int suggestedAction) {
		// Digs the cell at (x, y) with the current tool. It returns true only when the cell broke
		// (a tile result of 2 or more); out-of-grid targets, no tool or too little stamina return
		// false. Tile.dig reports the outcome: 1 means the hit had no effect yet, 3 means ore was
		// collected, 9 means a scroll was found, and a negative value moves the player into the
		// cell without spending stamina.
		boolean result = false;
		if (y >= 0 && y < grid.length) {
			if (x >= 0 && x < grid[y].length) {
				if (pickMode == PICKMODE_NONE) {
					result = false;
				} else if (pickMode == PICKMODE_PICKAXE && stamina >= STAMINA_DIG || pickMode == PICKMODE_DRILL && stamina >= STAMINA_DRILL) {
					if (pickMode == PICKMODE_PICKAXE) {
						// pick vs drill sounds
						if (Math.random() > 0.5) {
							// The pickaxe alternates between two hit sounds at random; the drill
							// has one sound.
							playSound(SOUND_PICKAXE);
						} else {
							playSound(SOUND_PICKAXE2);
						}
					} else {
						playSound(SOUND_DRILL);
					}
					// Tool power comes from the knapsack upgrades, and the tile receives the
					// knapsack so it can store collected ore.
					int digResult = grid[y][x].dig(pickMode == PICKMODE_DRILL ? knapSack.getCurrentDrillPower() : knapSack.getCurrentAxePower(), knapSack, grid);
					if (digResult > 0) {
						stamina -= pickMode == PICKMODE_DRILL ? STAMINA_DRILL : STAMINA_DIG;
						// Stamina is only spent for a positive result: 3 for the pickaxe and 1 for
						// the drill.
						if (digResult >= 2) {
							// Breaking a cell under a rock starts that rock's timer;
							// updateLocalArea drops the rock when the timer reaches 0 unless the
							// cell below gets a support.
							if (grid[y - 1][x].getType() == Tile.TILE_ROCK) {
								// rock above the dug block starts to give way
								grid[y - 1][x].setTimer();
							}
							// A scroll reveals a radius of 5 (an 11x11 square) around the player.
							if (digResult == 9) {
								discoverLocalArea(5);
								showBubble(new String[] { "you found a scroll! the area around you has been revealed on your map." }, INPUT_MODE_NORMAL);
							} else if (digResult == 3) {
								// ore
								if (knapSack.getFreeSpace() == 0) {
									// No free space left after digging ore means the ore could not
									// be stored; the message appears on every such dig, and the
									// tutorial explanation appears once.
									showMessage("backpack full", false, 1f);
									if (tutorial && !haveShownFullMessage) {
										showBubble(new String[] { "your backpack is full of valuable ore! go back to the surface and sell it.", "any extra ore you dig with a full backpack will be lost." }, INPUT_MODE_NORMAL);
										haveShownFullMessage = true;
									}
								} else {
									// setDiscoveredOre returns true the first time an ore type is
									// found, which triggers a one-time bubble; the ore's name is
									// floated toward the corner on every find.
									Ore ore = knapSack.getLastOre();
									if (knapSack.setDiscoveredOre(ore.getType()) ){
										if (tutorial && !haveShownOreMessage) {
											showBubble(new String[] { "well done, you found some " + ore.getName() + "! you can sell it at the shop on the surface for $" + ore.getValue() + ".", "your inventory has limited space, the number next to the minecart shows you have 9 spaces left.", "you can increase the space in your inventory by buying bigger bags at the shop." }, INPUT_MODE_NORMAL);
											haveShownOreMessage = true;
										} else {
											// just say ore discovered
											showBubble(new String[] { "you discovered " + ore.getName() + "! you can sell it at the shop for $" + ore.getValue() + "." }, INPUT_MODE_NORMAL);
											bubbleOre = ore.getType();
										}
									}

									showMessage(ore.getName(), true, 0.8f);
								}
							}
							// The dig-down hint also fires when the dig broke the cell,
							// independent of ore.
							if (tutorial && action == DIG_DOWN && !haveShownDigDownMessage) {
								showBubble(new String[] { "when you dig down you need to make sure you can get back up!", "touch the minecart to access your inventory, then select and use a ladder.", "keep an eye on how many ladders you have or you might get stuck!" }, INPUT_MODE_NORMAL);
								haveShownDigDownMessage = true;
							}
							if (moveIfPossible) {
								// need to move after a dig
								if (suggestedAction == WALK_DOWN) {
									// When the follow-up is WALK_DOWN the animation is cancelled
									// and gravity moves the player; otherwise, if stamina exceeds
									// 1, the dig animation runs and the walk into the new opening
									// is queued as suggestedInput.
									animating = 0;
								} else {
									if (stamina > STAMINA_WALK) {
										animating = 64;
										stamina -= STAMINA_WALK;
										animateAction = action; // dig!
										suggestedInput = suggestedAction;
									}
								}
								onLift = false;
							}
							return true;
						} else if (digResult == 1) {
							// no effect
							animating = 64;
							// A hit with no effect replays the dig animation and queues the same
							// dig again, so one tap keeps digging until the cell breaks or the
							// player sends another request.
							animateAction = action;
							suggestedInput = action;
						}
					} else {
						// A negative result moves the player straight into the target cell with
						// the dig animation, and 0 does nothing.
						if (digResult != 0) {
							// break stone, move if passable
							animating = 64;
							animateAction = action;
							playerCorseX = x;
							playerCorseY = y;
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Marks as discovered every grid cell within a square of the given radius around the player,
	 * clipped at the grid edges: radius 1 covers 3x3 cells and radius 5 covers 11x11.
	 */
	private void discoverLocalArea(int range) {
		for (int i = playerCorseY - range; i <= playerCorseY + range; i++) {
			if (i < grid.length && i >= 0) {
				for (int k = playerCorseX + range; k >= playerCorseX - range; k--) {
					if (k < grid[i].length && k >= 0) {
						grid[i][k].setDiscovered(true);
					}
				}
			}
		}
	}

	private float rotator = 0;

	/**
	 * Surface tiles are turf, camp, entrance and shop. On them the player cannot place ladders,
	 * lifts or supports, dig up or down, or fall, and out-of-grid cells count as not surface.
	 */
	private boolean isTurf(int x, int y) {
		if (y >= 0 && y < grid.length) {
			if (x >= 0 && x < grid[y].length) {
				// floor is turf
				return (grid[y][x].getType() == Tile.TILE_TURF || (grid[y][x].getType() == Tile.TILE_CAMP) || (grid[y][x].getType() == Tile.TILE_ENTRANCE) || (grid[y][x].getType() == Tile.TILE_SHOP));
			}
		}
		return false;
	}

	/**
	 * True only for the three lift tile types; out-of-grid cells are never lift.
	 */
	private boolean isLift(int x, int y) {
		if (y >= 0 && y < grid.length) {
			if (x >= 0 && x < grid[y].length) {
				return (grid[y][x].getType() == Tile.TILE_LIFT_BOTTOM || grid[y][x].getType() == Tile.TILE_LIFT_SHAFT || grid[y][x].getType() == Tile.TILE_LIFT_TOP);
			}
		}
		return false;
	}

	private boolean isWalkable(int x, int y) {
		// Returns false while no grid exists yet, so key and touch handlers called before doStart
		// get dig codes instead of an exception.
		if (grid == null) return false;
		if (y >= 0 && y < grid.length) {
			if (x >= 0 && x < grid[y].length) {
				// Walkable means open space: tunnels, surface tiles, lift tiles, ladders and sky;
				// everything else has to be dug first.
				return (grid[y][x].getType() == Tile.TILE_TUNNEL || grid[y][x].getType() == Tile.TILE_TURF || (grid[y][x].getType() == Tile.TILE_ENTRANCE) || (grid[y][x].getType() == Tile.TILE_CAMP) || (grid[y][x].getType() == Tile.TILE_SHOP) || (grid[y][x].getType() == Tile.TILE_LIFT_SHAFT) || (grid[y][x].getType() == Tile.TILE_LIFT_TOP) || (grid[y][x].getType() == Tile.TILE_LIFT_BOTTOM) ||
						(grid[y][x].getType() == Tile.TILE_LADDER) || (grid[y][x].getType() == Tile.TILE_SKY));
			}
		}
		return false;
	}

	/**
	 * Loads every texture as a sprite with its pixel size. The glyph widths given here are the
	 * widths drawString uses for layout, so changing an image requires changing its width too. It
	 * must run on the GL thread inside init, before finishInit hands these sprites to shop and bag
	 * items.
	 */
	private boolean setupSprites(GL10 gl, int game, Context context) {

		alphabet = new GLSprite[26];
		alphabet[0] = createSprite(gl, context, R.drawable.a, 19, 32);
		alphabet[1] = createSprite(gl, context, R.drawable.b, 18, 32);
		alphabet[2] = createSprite(gl, context, R.drawable.c, 19, 32);
		alphabet[3] = createSprite(gl, context, R.drawable.d, 18, 32);
		alphabet[4] = createSprite(gl, context, R.drawable.e, 16, 32);
		alphabet[5] = createSprite(gl, context, R.drawable.f, 16, 32);
		alphabet[6] = createSprite(gl, context, R.drawable.g, 19, 32);
		alphabet[7] = createSprite(gl, context, R.drawable.h, 18, 32);
		alphabet[8] = createSprite(gl, context, R.drawable.i, 6, 32);
		alphabet[9] = createSprite(gl, context, R.drawable.j, 13, 32);
		alphabet[10] = createSprite(gl, context, R.drawable.k, 16, 32);
		alphabet[11] = createSprite(gl, context, R.drawable.l, 15, 32);
		alphabet[12] = createSprite(gl, context, R.drawable.m, 19, 32);
		alphabet[13] = createSprite(gl, context, R.drawable.n, 18, 32);
		alphabet[14] = createSprite(gl, context, R.drawable.o, 19, 32);
		alphabet[15] = createSprite(gl, context, R.drawable.p, 17, 32);
		alphabet[16] = createSprite(gl, context, R.drawable.q, 19, 32);
		alphabet[17] = createSprite(gl, context, R.drawable.r, 17, 32);
		alphabet[18] = createSprite(gl, context, R.drawable.s, 16, 32);
		alphabet[19] = createSprite(gl, context, R.drawable.t, 17, 32);
		alphabet[20] = createSprite(gl, context, R.drawable.u, 17, 32);
		alphabet[21] = createSprite(gl, context, R.drawable.v, 19, 32);
		alphabet[22] = createSprite(gl, context, R.drawable.w, 27, 32);
		alphabet[23] = createSprite(gl, context, R.drawable.x, 18, 32);
		alphabet[24] = createSprite(gl, context, R.drawable.y, 17, 32);
		alphabet[25] = createSprite(gl, context, R.drawable.z, 16, 32);

		numbers = new GLSprite[10];
		numbers[0] = createSprite(gl, context, R.drawable.zero, 16, 32);
		numbers[1] = createSprite(gl, context, R.drawable.one, 8, 32);
		numbers[2] = createSprite(gl, context, R.drawable.two, 17, 32);
		numbers[3] = createSprite(gl, context, R.drawable.three, 16, 32);
		numbers[4] = createSprite(gl, context, R.drawable.four, 17, 32);
		numbers[5] = createSprite(gl, context, R.drawable.five, 17, 32);
		numbers[6] = createSprite(gl, context, R.drawable.six, 16, 32);
		numbers[7] = createSprite(gl, context, R.drawable.seven, 16, 32);
		numbers[8] = createSprite(gl, context, R.drawable.eight, 17, 32);
		numbers[9] = createSprite(gl, context, R.drawable.nine, 17, 32);

		mDollar = createSprite(gl, context, R.drawable.cash, 32, 32);
		mComma = createSprite(gl, context, R.drawable.comma, 6, 32);
		mQm = createSprite(gl, context, R.drawable.qm, 12, 32);
		mFs = createSprite(gl, context, R.drawable.fs, 6, 32);
		mEm = createSprite(gl, context, R.drawable.em, 7, 32);
		mBeacon = createSprite(gl, context, R.drawable.beacon_l, 64, 64);
		mWalkway = createSprite(gl, context, R.drawable.walkway_l, 64, 64);
		mSaw = createSprite(gl, context, R.drawable.saw_l, 64, 64);
		mBubble = createSprite(gl, context, R.drawable.bubble, 512, 512);
		mMenuBack = createSprite(gl, context, R.drawable.back, 64, 64);
		mMenuRightOff = createSprite(gl, context, R.drawable.right, 64, 64);
		mMenuLeftOff = createSprite(gl, context, R.drawable.left, 64, 64);
		mMenuRightOn = createSprite(gl, context, R.drawable.righton, 64, 64);
		mMenuLeftOn = createSprite(gl, context, R.drawable.lefton, 64, 64);

		mUi = createSprite(gl, context, R.drawable.menu_tl, 480, 75);
		mStaminaBar = createSprite(gl, context, R.drawable.stamina, 386, 82);
		mBackpack = createSprite(gl, context, R.drawable.bp, 64, 64);
		mLadder = createSprite(gl, context, R.drawable.ladderimg, 64, 64);
		mMenuBg = createSprite(gl, context, R.drawable.menu_bg, 512, 512);
		mMap = createSprite(gl, context, R.drawable.map, 64, 64);
		mSeismic = createSprite(gl, context, R.drawable.seismic, 64, 64);
		mSurvivalKit = createSprite(gl, context, R.drawable.survival, 64, 64);
		mShopIcon = createSprite(gl, context, R.drawable.go_in, 64, 64);
		mSaving = createSprite(gl, context, R.drawable.saving, 128, 128);
		mLantern = createSprite(gl, context, R.drawable.lantern, 64, 64);
		mDrill = createSprite(gl, context, R.drawable.drill, 64, 64);
		mPickaxe = createSprite(gl, context, R.drawable.pickaxe, 64, 64);
		mSave = createSprite(gl, context, R.drawable.save, 234, 69);
		mQuit = createSprite(gl, context, R.drawable.quit, 234, 69);
		mCancel = createSprite(gl, context, R.drawable.cancel, 234, 69);
		mYes = createSprite(gl, context, R.drawable.yes, 234, 69);
		mNo = createSprite(gl, context, R.drawable.no, 234, 69);
		mNoPickaxe = createSprite(gl, context, R.drawable.nopickaxe, 64, 64);
		mPurchaseOff = createSprite(gl, context, R.drawable.purchase, 211, 61);
		mUseOff = createSprite(gl, context, R.drawable.use, 211, 61);
		mUseOn = createSprite(gl, context, R.drawable.useon, 211, 61);
		mPurchaseOn = createSprite(gl, context, R.drawable.purchaseon, 211, 61);
		mShop = createSprite(gl, context, R.drawable.shop, 188, 148);
		mCamp = createSprite(gl, context, R.drawable.camp, 128, 84);
		mTorch = createSprite(gl, context, R.drawable.torch, 512, 512);

		// Index 4 holds the standing frame and 0 to 3 the walk cycle, matching the 4 -
		// floor(animating/13) lookup in drawFrame.
		mPlayerR = new GLSprite[5];
		mPlayerR[4] = createSprite(gl, context, R.drawable.miner3_r, 49, 50);
		mPlayerR[0] = createSprite(gl, context, R.drawable.miner3r_2, 49, 50);
		mPlayerR[1] = createSprite(gl, context, R.drawable.miner3r_3, 49, 50);
		mPlayerR[2] = createSprite(gl, context, R.drawable.miner3r_4, 49, 50);
		mPlayerR[3] = createSprite(gl, context, R.drawable.miner3r_5, 49, 50);
		mPlayerL = new GLSprite[5];
		mPlayerL[4] = createSprite(gl, context, R.drawable.miner3_l, 49, 50);
		mPlayerL[0] = createSprite(gl, context, R.drawable.miner3l_2, 49, 50);
		mPlayerL[1] = createSprite(gl, context, R.drawable.miner3l_3, 49, 50);
		mPlayerL[2] = createSprite(gl, context, R.drawable.miner3l_4, 49, 50);
		mPlayerL[3] = createSprite(gl, context, R.drawable.miner3l_5, 49, 50);

		mPlayerRNP = createSprite(gl, context, R.drawable.miner3_rnp, 49, 50);
		mPlayerLNP = createSprite(gl, context, R.drawable.miner3_lnp, 49, 50);

		mPickLeft = createSprite(gl, context, R.drawable.pickaxe_l, 32, 32);
		mPickRight = createSprite(gl, context, R.drawable.pickaxe_r, 32, 32);
		mTunnel = createSprite(gl, context, R.drawable.tunnel, 64, 64);
		mDirt = createSprite(gl, context, R.drawable.block_dirt, 64, 64);
		mDirt2 = createSprite(gl, context, R.drawable.block_dirt2, 64, 64);
		mDirt3 = createSprite(gl, context, R.drawable.block_dirt3, 64, 64);
		mRock = createSprite(gl, context, R.drawable.block_stone, 64, 64);
		mLiftShaft = createSprite(gl, context, R.drawable.lift_shaft, 64, 64);
		mLiftCage = createSprite(gl, context, R.drawable.lift_cage, 64, 64);
		mLiftCageUpgrade = createSprite(gl, context, R.drawable.lift_cageupgrade_l, 64, 64);
		mMenuBL = createSprite(gl, context, R.drawable.menu_bp, 128, 128);
		mMenuBR = createSprite(gl, context, R.drawable.menu_br, 128, 128);
		mLiftBottom = createSprite(gl, context, R.drawable.lift_bottom, 64, 64);
		mLiftTop = createSprite(gl, context, R.drawable.lift_top, 64, 64);
		// The array is sized 60 and indexed by ore tile constants, so any ore constant of 60 or
		// more would fall outside it.
		oreSprite = new GLSprite[60];
		oreSprite[Tile.TILE_WHITE_OPAL] = createSprite(gl, context, R.drawable.block_swhite, 64, 64);
		oreSprite[Tile.TILE_GOLD] = createSprite(gl, context, R.drawable.block_gold, 64, 64);
		oreSprite[Tile.TILE_COAL] = createSprite(gl, context, R.drawable.block_coal, 64, 64);
		oreSprite[Tile.TILE_GREEN_OPAL] = createSprite(gl, context, R.drawable.block_sgreen, 64, 64);
		oreSprite[Tile.TILE_SILVER] = createSprite(gl, context, R.drawable.block_silver, 64, 64);
		oreSprite[Tile.TILE_IRON] = createSprite(gl, context, R.drawable.block_iron, 64, 64);
		oreSprite[Tile.TILE_FOSSIL] = createSprite(gl, context, R.drawable.fossil, 64, 64);
		oreSprite[Tile.TILE_CHEST] = createSprite(gl, context, R.drawable.block_map, 64, 64);
		// turf
		mTurfA = createSprite(gl, context, R.drawable.turf1, 64, 64);
		mTurfB = createSprite(gl, context, R.drawable.turf2, 64, 64);
		mSky = createSprite(gl, context, R.drawable.sky, 64, 64);
		mEntrance = createSprite(gl, context, R.drawable.entrance, 64, 64);
		mSupport = createSprite(gl, context, R.drawable.support, 64, 64);
		mPing = createSprite(gl, context, R.drawable.ping, 128, 128);
		// tunnel
		mTunnelUp = createSprite(gl, context, R.drawable.roof, 64, 64);
		mTunnelDown = createSprite(gl, context, R.drawable.floor, 64, 64);
		mTunnelMiddle = createSprite(gl, context, R.drawable.roof_floor, 64, 64);
		// rock
		mCracksSmall = createSprite(gl, context, R.drawable.crackssmall, 64, 64);
		mCracksMedium = createSprite(gl, context, R.drawable.cracksmid, 64, 64);
		mCracksLarge = createSprite(gl, context, R.drawable.crackslarge, 64, 64);
		return true;
	}

	GLSprite mTunnelMiddle;

	/**
	 * Frees the sound pool; initSounds must run again before any further playback.
	 */
	public void releaseResources() {
		soundPool.release();
	}

	/**
	 * Map drag anchor in touch coordinates; -1 marks a touch that started on the map's back
	 * corner, which must not drag the map.
	 */
	private float mMapTouchDownX = -1;
	private float mMapTouchDownY;

	/**
	 * Sets up GL for 2D drawing (textures modulated by the current colour, alpha blending, no
	 * depth test or lighting) and an orthographic projection of the 480x320 canvas. It shows a
	 * loading image and swaps buffers before the slow sprite loading, then sets the brown
	 * underground clear colour and attaches sprites to items.
	 */
	@Override
	protected void init(GL10 gl, EGL10 egl, EGLDisplay dpy, EGLSurface surface) {
		gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texBuff);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisable(GL10.GL_DEPTH_TEST);
		gl.glDisable(GL10.GL_LIGHTING);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glLoadIdentity();
		GLSprite loading = createSprite(gl, getContext(), R.drawable.loading, 256, 256);
		// orthographic projection matching the canvas
		GLU.gluOrtho2D(gl, 0, mCanvasWidth, 0, mCanvasHeight);
		gl.glClearColor(0, 0, 0, 1.0f);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		drawSprite(gl, loading, mCanvasWidth / 2, 1, mCanvasHeight / 2, 1, 0, 1, 1, false);
		egl.eglSwapBuffers(dpy, surface);
		gl.glClearColor(0.33f, 0.176f, 0.039f, 1.0f);
		setupSprites(gl, 0, getContext());
		finishInit();
	}

	/**
	 * Brings the knapsack's 15 shop items and 10 bag items up to date. A new game creates them
	 * with prices, stage names, descriptions and starting stock. A loaded game has its arrays
	 * padded to the current sizes, missing slots filled, and every item re-pointed at the sprite
	 * objects created by setupSprites this session.
	 */
	private void finishInit() {
		// create shop and bag items, or bring those of a loaded game up to date
		if (knapSack.SHOP_ITEMS == null) {
			// Shop positions matter: handleShopInput blocks positions 11 to 14 by number, so new
			// items must keep these slots.
			knapSack.SHOP_ITEMS = new ShopItem[15];
			knapSack.SHOP_ITEMS[0] = new ShopItem(ShopItem.TYPE_SUPPORT, mSupport, new int[] { 10 }, new String[] { "support" }, new String[] { "use supports to stop rocks from collapsing in your mine." });
			knapSack.SHOP_ITEMS[1] = new ShopItem(ShopItem.TYPE_LADDER, mLadder, new int[] { 50 }, new String[] { "5 ladders" }, new String[] { "ladders let your move upwards in the mine, make sure you always carry plenty!" });
			knapSack.SHOP_ITEMS[2] = new ShopItem(ShopItem.TYPE_LANTERN, mLantern, new int[] { 200, 300, 450, 650, 900, 1200, 1800, 2200 }, new String[] { "small lantern", "medium lantern", "large lantern", "small torch", "medium torch", "large torch", "huge torch", "light pro 3000" }, new String[] { "upgrading your lantern lets you see a larger area around you." });
			knapSack.SHOP_ITEMS[3] = new ShopItem(ShopItem.TYPE_BAG, mBackpack, new int[] { 220, 450, 650, 1000, 1500, 2000, 2500, 3000, 5000 }, new String[] { "compact bag", "small bag", "canvas bag", "medium bag", "large bag", "huge bag", "bag 5000" }, new String[] { "a larger bag lets you carry more ore, metals and gems up from the mine." });
			knapSack.SHOP_ITEMS[4] = new ShopItem(ShopItem.TYPE_PICKAXE, mPickaxe, new int[] { 450, 800, 1400, 2600, 5000, 7500, 10000 }, new String[] { "wooden pickaxe", "balanced pickaxe", "steel pickaxe", "titanium pickaxe", "diamond tipped", "pick 2000 lite", "pick 2000 pro" }, new String[] { "upgrading your pickaxe makes it quicker and easier to dig, saving you time and stamina." });
			knapSack.SHOP_ITEMS[5] = new ShopItem(ShopItem.TYPE_CAMP, mPlayerR[4], new int[] { 350, 700, 1200, 1600, 2000, 3000, 5000 }, new String[] { "sleeping bag", "camp fire", "hammock", "camp bed", "small bed", "comfy bed", "coffee machine" }, new String[] { "upgrading your camp lets you rest better, increasing your maximum stamina." });
			knapSack.SHOP_ITEMS[6] = new ShopItem(ShopItem.TYPE_SHORTLIFT, mLiftCage, new int[] {500 }, new String[] {"short lift"}, new String[] { "lifts let you move up and down the mine quicker and easier. you do not use stamina on a lift." });
			knapSack.SHOP_ITEMS[7] = new ShopItem(ShopItem.TYPE_LONGLIFT, mLiftCage, new int[] { 1200 }, new String[] { "long lift" }, new String[] { "lifts let you move up and down the mine quicker and easier. you do not use stamina on a lift." });
			knapSack.SHOP_ITEMS[8] = new ShopItem(ShopItem.TYPE_SEISMIC_TOOLING, mSeismic, new int[] {  150 }, new String[] {"seismic charge" }, new String[] { "seismic analysis reveals an area of the map around you." });
			knapSack.SHOP_ITEMS[9] = new ShopItem(ShopItem.TYPE_SURVIVAL_KIT, mSurvivalKit, new int[] {180 }, new String[] {"survival kit" }, new String[] { "a survival kit replenishes a small amount of your stamina. useful in case you get stuck down the mine." });
			knapSack.SHOP_ITEMS[10] = new ShopItem(ShopItem.TYPE_DRILL, mDrill, new int[] { 2000, 3000, 5000, 10000 }, new String[] { "basic drill", "advanced drill", "diamond tipped", "drillomatic 5000" }, new String[] { "drills are more powerful than pickaxes and require less stamina to use." });
			knapSack.SHOP_ITEMS[11] = new ShopItem(ShopItem.TYPE_BEACON, mBeacon, new int[] { 2000 }, new String[] { "beacon" }, new String[] { "beacons allow you to teleport back to the surface." });
			knapSack.SHOP_ITEMS[12] = new ShopItem(ShopItem.TYPE_SAW, mSaw, new int[] {  2000 }, new String[] {"saw" }, new String[] { "the saw allows you to remove and reuse ladders and supports." });
			knapSack.SHOP_ITEMS[13] = new ShopItem(ShopItem.TYPE_LIFT_UPGRADE, mLiftCageUpgrade, new int[] {  1000 }, new String[] {"lift upgrade" }, new String[] { "the lift upgrade converts a single lift into a turbo elevator,","travelling much quicker than a standard lift." });
			knapSack.SHOP_ITEMS[14] = new ShopItem(ShopItem.TYPE_WALKWAY, mWalkway, new int[] {  50 }, new String[] {"walkway" }, new String[] { "walkways allow you to cross over chasms" });
			// Single-purchase consumables are marked as not staged, so buying adds to a bag count
			// instead of advancing a stage.
			knapSack.SHOP_ITEMS[0].setStageType(false);
			knapSack.SHOP_ITEMS[1].setStageType(false);
			knapSack.SHOP_ITEMS[6].setStageType(false);
			knapSack.SHOP_ITEMS[7].setStageType(false);
			knapSack.SHOP_ITEMS[8].setStageType(false);
			knapSack.SHOP_ITEMS[9].setStageType(false);
			knapSack.SHOP_ITEMS[11].setStageType(false);
			knapSack.SHOP_ITEMS[13].setStageType(false);
			knapSack.SHOP_ITEMS[14].setStageType(false);

			// Bag positions are fixed: 0 supports, 1 ladders, 2 short lift, 3 long lift, 4
			// seismic, 5 survival kit and 6 rescue. addLadder, addSupport, handleShopInput and
			// getBagIndexForShopItem all rely on these indexes.
			knapSack.BAG_ITEMS = new ShopItem[10];
			knapSack.BAG_ITEMS[0] = new ShopItem(ShopItem.TYPE_SUPPORT, mSupport, new int[] { 100 }, null, new String[] { "use supports to stop rocks from collapsing in your mine." });
			knapSack.BAG_ITEMS[1] = new ShopItem(ShopItem.TYPE_LADDER, mLadder, new int[] { 100 }, null, new String[] { "ladders let your move upwards in the mine, make sure you always carry plenty!" });
			knapSack.BAG_ITEMS[2] = new ShopItem(ShopItem.TYPE_SHORTLIFT, mLiftCage, new int[] { 100 }, null, new String[] { "lifts let you move up and down the mine quicker and easier. you do not use stamina on a lift.", "stand where you want to place the top of your lift before using." });
			knapSack.BAG_ITEMS[3] = new ShopItem(ShopItem.TYPE_LONGLIFT, mLiftCage, new int[] { 100 }, null, new String[] { "lifts let you move up and down the mine quicker and easier. you do not use stamina on a lift.", "stand where you want to place the top of your lift before using." });
			knapSack.BAG_ITEMS[4] = new ShopItem(ShopItem.TYPE_SEISMIC_TOOLING, mSeismic, new int[] { 100 }, null, new String[] { "seismic analysis reveals an area of the map around you." });
			knapSack.BAG_ITEMS[5] = new ShopItem(ShopItem.TYPE_SURVIVAL_KIT, mSurvivalKit, new int[] { 100 }, null, new String[] { "use this if you run out of stamina down the mine." });
			knapSack.BAG_ITEMS[6] = new ShopItem(ShopItem.TYPE_GOHOME, mPlayerR[4], new int[] { 100 }, null, new String[] { "if you have no survival kits left and run out of stamina, your only choice is to use this!", "you will lose any discoveries you picked up on this trip." });
			knapSack.BAG_ITEMS[7] = new ShopItem(ShopItem.TYPE_BEACON, mBeacon, new int[] { 100 }, null, new String[] { "set this down to teleport to the surface. tap up when in front of one to use it." });
			knapSack.BAG_ITEMS[8] = new ShopItem(ShopItem.TYPE_LIFT_UPGRADE, mLiftCageUpgrade, new int[] { 100 }, null, new String[] { "use this when standing on a lift to upgrade it to a turbo elevator." });
			knapSack.BAG_ITEMS[9] = new ShopItem(ShopItem.TYPE_WALKWAY, mWalkway, new int[] { 100 }, null, new String[] { "walkways allow you to cross chasms. stand one space in front of the chasm before using." });

			// Starting stock: 10 supports unless the no-supports condition applies, 20 ladders, 2
			// seismic charges, 1 survival kit and 1 rescue.
			if (gameSettings.getCondition() != GameSettings.CONDITION_NO_SUPPORTS) knapSack.BAG_ITEMS[0].addNumber(10);
			knapSack.BAG_ITEMS[1].addNumber(20);
			knapSack.BAG_ITEMS[4].addNumber(2);
			knapSack.BAG_ITEMS[5].addNumber(1);
			knapSack.BAG_ITEMS[6].addNumber(1);
		} else {
			// Saves with shorter shop arrays are copied into a 15-slot array and the new slots are
			// filled.
			if (knapSack.SHOP_ITEMS.length < 15) {
				ShopItem[] old = knapSack.SHOP_ITEMS;
				knapSack.SHOP_ITEMS = new ShopItem[15];
				for (int i=0;i<old.length;i++){
					knapSack.SHOP_ITEMS[i] = old[i];
				}
				if (knapSack.SHOP_ITEMS[11] == null){
					knapSack.SHOP_ITEMS[11] = new ShopItem(ShopItem.TYPE_BEACON, mBeacon, new int[] { 2000 }, new String[] { "beacon" }, new String[] { "beacons allow you to teleport back to the surface." });
					knapSack.SHOP_ITEMS[11].setStageType(false);
				}
				if (knapSack.SHOP_ITEMS[12] == null) knapSack.SHOP_ITEMS[12] = new ShopItem(ShopItem.TYPE_SAW, mSaw, new int[] {  2000 }, new String[] {"saw" }, new String[] { "the saw allows you to reuse ladders and supports." });
				if (knapSack.SHOP_ITEMS[13] == null){
					knapSack.SHOP_ITEMS[13] = new ShopItem(ShopItem.TYPE_LIFT_UPGRADE, mLiftCageUpgrade, new int[] {  1000 }, new String[] {"lift upgrade" }, new String[] { "the lift upgrade converts a single lift into a turbo elevator,","travelling much quicker than a standard lift." });
					knapSack.SHOP_ITEMS[13].setStageType(false);
				}
				if (knapSack.SHOP_ITEMS[14] == null){
					knapSack.SHOP_ITEMS[14] = new ShopItem(ShopItem.TYPE_WALKWAY, mWalkway, new int[] {  50 }, new String[] {"walkway" }, new String[] { "walkways allow you to cross over chasms" });
					knapSack.SHOP_ITEMS[14].setStageType(false);
				}
			}
			// Slots 11 to 14 are also filled when an array was already 15 long but held nulls in
			// them.
			if (knapSack.SHOP_ITEMS[11] == null){
				knapSack.SHOP_ITEMS[11] = new ShopItem(ShopItem.TYPE_BEACON, mBeacon, new int[] { 2000 }, new String[] { "beacon" }, new String[] { "beacons allow you to teleport back to the surface." });
				knapSack.SHOP_ITEMS[11].setStageType(false);
			}
			if (knapSack.SHOP_ITEMS[12] == null) knapSack.SHOP_ITEMS[12] = new ShopItem(ShopItem.TYPE_SAW, mSaw, new int[] {  2000 }, new String[] {"saw" }, new String[] { "the saw allows you to reuse ladders and supports." });
			if (knapSack.SHOP_ITEMS[13] == null){
				knapSack.SHOP_ITEMS[13] = new ShopItem(ShopItem.TYPE_LIFT_UPGRADE, mLiftCageUpgrade, new int[] {  1000 }, new String[] {"lift upgrade" }, new String[] { "the lift upgrade converts a single lift into a turbo elevator,","travelling much quicker than a standard lift." });
				knapSack.SHOP_ITEMS[13].setStageType(false);
			}
			if (knapSack.SHOP_ITEMS[14] == null){
				knapSack.SHOP_ITEMS[14] = new ShopItem(ShopItem.TYPE_WALKWAY, mWalkway, new int[] {  50 }, new String[] {"walkway" }, new String[] { "walkways allow you to cross over chasms" });
				knapSack.SHOP_ITEMS[14].setStageType(false);
			}
			
			//update all sprites for shop & bag
			knapSack.SHOP_ITEMS[0].setSprite(mSupport);
			// Every shop sprite is reassigned because the loaded items' sprites do not refer to
			// the textures loaded this session.
			knapSack.SHOP_ITEMS[1].setSprite(mLadder);
			knapSack.SHOP_ITEMS[2].setSprite(mLantern);
			knapSack.SHOP_ITEMS[3].setSprite(mBackpack);
			knapSack.SHOP_ITEMS[4].setSprite(mPickaxe);
			knapSack.SHOP_ITEMS[5].setSprite(mPlayerR[4]);
			
			knapSack.SHOP_ITEMS[6].setSprite(mLiftCage);
			knapSack.SHOP_ITEMS[7].setSprite(mLiftCage);
			knapSack.SHOP_ITEMS[8].setSprite(mSeismic);
			knapSack.SHOP_ITEMS[9].setSprite(mSurvivalKit);
			knapSack.SHOP_ITEMS[10].setSprite(mDrill);
			
			knapSack.SHOP_ITEMS[11].setSprite(mBeacon);
			knapSack.SHOP_ITEMS[12].setSprite(mSaw);
			knapSack.SHOP_ITEMS[13].setSprite(mLiftCageUpgrade);
			knapSack.SHOP_ITEMS[14].setSprite(mWalkway);
			
			// Bag arrays shorter than 10 are padded the same way, keeping existing counts at their
			// indexes.
			if (knapSack.BAG_ITEMS.length < 10) {
				ShopItem[] old = knapSack.BAG_ITEMS;
				knapSack.BAG_ITEMS = new ShopItem[10];
				for (int i=0;i<old.length;i++){
					knapSack.BAG_ITEMS[i] = old[i];
				}
				if (knapSack.BAG_ITEMS[7] == null) knapSack.BAG_ITEMS[7] = new ShopItem(ShopItem.TYPE_BEACON, mBeacon, new int[] { 100 }, null, new String[] { "set this down to teleport to the surface. tap up when in front of one to use it." });
				if (knapSack.BAG_ITEMS[8] == null) knapSack.BAG_ITEMS[8] = new ShopItem(ShopItem.TYPE_LIFT_UPGRADE, mLiftCageUpgrade, new int[] { 100 }, null, new String[] { "use this when standing on a lift to upgrade it to a turbo elevator." });
				if (knapSack.BAG_ITEMS[9] == null) knapSack.BAG_ITEMS[9] = new ShopItem(ShopItem.TYPE_WALKWAY, mWalkway, new int[] { 100 }, null, new String[] { "walkways allow you to cross chasms. stand one space in front of the chasm before using." });
			}

			knapSack.BAG_ITEMS[0].setSprite(mSupport);
			knapSack.BAG_ITEMS[1].setSprite(mLadder);
			knapSack.BAG_ITEMS[2].setSprite(mLiftCage);
			knapSack.BAG_ITEMS[3].setSprite(mLiftCage);
			knapSack.BAG_ITEMS[4].setSprite(mSeismic);
			knapSack.BAG_ITEMS[5].setSprite(mSurvivalKit);
			knapSack.BAG_ITEMS[6].setSprite(mPlayerR[4]);
			
			knapSack.BAG_ITEMS[7].setSprite(mBeacon);
			knapSack.BAG_ITEMS[8].setSprite(mLiftCageUpgrade);
			knapSack.BAG_ITEMS[9].setSprite(mWalkway);
		}
	}

	GLSprite mWalkway;
	GLSprite mBeacon;
	GLSprite mLiftCageUpgrade;

	/**
	 * Single-line form of drawString.
	 */
	private void drawString(GL10 gl, float x, float y, String strToDraw, boolean centered, float scale) {
		drawString(gl, x, y, strToDraw, centered, scale, false);
	}

	/**
	 * Draws lowercase text, digits and the symbols $ , . ! ? from sprite glyphs, with (x, y)
	 * measured from the top-left of the canvas. Centred text is first shifted left by half its
	 * measured width. Multiline text is first measured to find where to wrap. Any exception thrown
	 * while measuring or drawing is caught and ignored, so the rest of the frame still draws.
	 */
	private void drawString(GL10 gl, float x, float y, String strToDraw, boolean centered, float scale, boolean multiline) {
		try {
			float original = x;
			// Up to six wrap positions, one per extra line; -1 marks an unused slot and never
			// matches a character index.
			int brk[] = { -1, -1, -1, -1, -1, -1 };
			int nextbrk;
			// Centring shifts x left by half of each glyph's width; characters without a glyph
			// count as 7.5, half of the 15 px the draw loop advances for them. For example, "ii"
			// at scale 1 shifts x left by 3 + 3 = 6.
			if (centered) {
				for (int i = 0; i < strToDraw.length(); i++) {
					if (strToDraw.charAt(i) >= 'a' && strToDraw.charAt(i) <= 'z') {
						x -= (alphabet[strToDraw.charAt(i) - 'a'].getWidth() / 2 * scale);
					} else if (strToDraw.charAt(i) >= '0' && strToDraw.charAt(i) <= '9') {
						x -= (numbers[strToDraw.charAt(i) - '0'].getWidth() / 2 * scale);
					} else {
						if (strToDraw.charAt(i) == '$') {
							x -= (mDollar.getWidth() / 2 * scale);
						} else if (strToDraw.charAt(i) == ',') {
							x -= (mComma.getWidth() / 2 * scale);
						} else if (strToDraw.charAt(i) == '.') {
							x -= (mFs.getWidth() / 2 * scale);
						} else if (strToDraw.charAt(i) == '!') {
							x -= (mEm.getWidth() / 2 * scale);
						} else if (strToDraw.charAt(i) == '?') {
							x -= (mQm.getWidth() / 2 * scale);
						} else {
							x -= (7.5 * scale);
						}
					}
				}
			} else if (multiline) {
				// find the line breaks at the last space before the line gets too wide
				nextbrk = 0;
				// Wrapping only happens for left-aligned text. Any character without a glyph
				// (normally a space) is remembered as the last break point, and once the running
				// width passes x = 375 the next line starts just after that point.
				int lastbreak = 0;
				for (int i = 0; i < strToDraw.length(); i++) {
					if (strToDraw.charAt(i) >= 'a' && strToDraw.charAt(i) <= 'z') {
						x += (alphabet[strToDraw.charAt(i) - 'a'].getWidth() * scale);
					} else if (strToDraw.charAt(i) >= '0' && strToDraw.charAt(i) <= '9') {
						x += (numbers[strToDraw.charAt(i) - '0'].getWidth() * scale);
					} else {
						if (strToDraw.charAt(i) == '$') {
							x += (mDollar.getWidth() * scale);
						} else if (strToDraw.charAt(i) == '?') {
							x += (mQm.getWidth() * scale);
						} else if (strToDraw.charAt(i) == '!') {
							x += (mEm.getWidth() * scale);
						} else if (strToDraw.charAt(i) == ',') {
							x += (mComma.getWidth() * scale);
						} else if (strToDraw.charAt(i) == '.') {
							x += (mFs.getWidth() * scale);
						} else {
							lastbreak = i;
							x += (7.5 * scale);
						}
					}
					if (x > 375) {
						brk[nextbrk] = lastbreak + 1;
						nextbrk++;
						i = lastbreak + 1;
						x = original;
					}
				}
				x = original;
			}
			// Glyphs are drawn left to right; at each stored wrap position x returns to the start
			// and y moves down 25 units.
			nextbrk = 0;
			for (int i = 0; i < strToDraw.length(); i++) {
				if (brk[nextbrk] == i) {
					x = original;
					nextbrk++;
					y += 25;
				}
				if (strToDraw.charAt(i) >= 'a' && strToDraw.charAt(i) <= 'z') {
					drawSprite(gl, alphabet[strToDraw.charAt(i) - 'a'], x, 0, mCanvasHeight - y, 2, 0, scale, scale);
					x += (alphabet[strToDraw.charAt(i) - 'a'].getWidth() * scale);
				} else if (strToDraw.charAt(i) >= '0' && strToDraw.charAt(i) <= '9') {
					drawSprite(gl, numbers[strToDraw.charAt(i) - '0'], x, 0, mCanvasHeight - y, 2, 0, scale, scale);
					x += (numbers[strToDraw.charAt(i) - '0'].getWidth() * scale);
				} else {
					if (strToDraw.charAt(i) == '$') {
						// $ and , are drawn slightly lower and the other punctuation 2 units
						// further right to line them up with the letters; unknown characters only
						// advance 15 units.
						drawSprite(gl, mDollar, x, 0, mCanvasHeight - (5 + y), 2, 0, scale, scale);
						x += (mDollar.getWidth() * scale);
					} else if (strToDraw.charAt(i) == '!') {
						drawSprite(gl, mEm, x + 2, 0, mCanvasHeight - y, 2, 0, scale, scale);
						x += (mEm.getWidth() * scale);
					} else if (strToDraw.charAt(i) == '?') {
						drawSprite(gl, mQm, x + 2, 0, mCanvasHeight - y, 2, 0, scale, scale);
						x += (mQm.getWidth() * scale);
					} else if (strToDraw.charAt(i) == '.') {
						drawSprite(gl, mFs, x + 2, 0, mCanvasHeight - y, 2, 0, scale, scale);
						x += (mFs.getWidth() * scale);
					} else if (strToDraw.charAt(i) == ',') {
						drawSprite(gl, mComma, x + 2, 0, mCanvasHeight - (2 + y), 2, 0, scale, scale);
						x += (mComma.getWidth() * scale);
					} else {
						x += (15 * scale);
					}
				}
			}
		} catch (Exception ex) {
			
		}
	}

	@Override
	protected void drawFrame(GL10 gl) {
		// A canvas height of 1 means there is nothing sensible to draw, so the frame is skipped.
		if (mCanvasHeight == 1) {
			return;
		}
		float offsetX = 0;
		float offsetY = 0;
		// Tremors jitter the world horizontally by up to shake pixels.
		if (shake > 0) {
			offsetX += (Math.random() * shake);
		}

		// pickaxe swing angle
		float swingAngle = 0;
		// The player stays at the canvas centre, so animations shift the world instead. After a
		// step right, playerCorseX is already the new cell, so drawing the world 64 px to the
		// right and sliding it back to 0 makes the player appear to walk into that cell. Pickaxe
		// digs turn animating into a swing angle; drill digs shake the view by animating % 3.
		if (animating > 0) {
			switch (animateAction) {
			case WALK_RIGHT:
				offsetX = animating;
				break;
			case WALK_LEFT:
				offsetX = -animating;
				break;
			case WALK_UP:
				if (playerLastX < playerCorseX) {
					offsetX = animating;
				} else if (playerLastX > playerCorseX) {
					offsetX = -animating;
				}
				offsetY = animating;
				break;
			case WALK_DOWN:
				offsetY = -animating;
				break;
			case DIG_RIGHT:
				if (pickMode == PICKMODE_PICKAXE) {
					swingAngle = 64 - animating;
				} else {
					offsetX = animating % 3;
				}
				break;
			case DIG_LEFT:
				if (pickMode == PICKMODE_PICKAXE) {
					swingAngle = animating - 64;
				} else {
					offsetX = animating % 3;
				}
				break;
			case DIG_UP:
				if (pickMode == PICKMODE_PICKAXE) {
					swingAngle = animating;
				} else {
					offsetY = animating % 3;
				}
				break;
			case DIG_DOWN:
				if (pickMode == PICKMODE_PICKAXE) {
					swingAngle = animating;
				} else {
					offsetY = animating % 3;
				}
				break;
			}
		}

		// Map view: it draws discovered cells, and always the top five rows, scaled by mapScale
		// around the map centre. The surface, lifts and ladders are drawn in a first pass, and
		// tunnels, ground, ore and the player in a second.
		if (inputMode == INPUT_MODE_MAP) {
			// scale, center etc
			gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
			// The map clears to black so undiscovered areas stay dark.
			gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

			int xcells, ycells = 0;
			// Visible cells at this scale: 480/(64*scale) across and 320/(64*scale) down, so the
			// 0.25 limit shows 30 by 20 cells; two extra rows are drawn above and below.
			int xMax = (int) (480f / (64 * mapScale));
			int yMax = (int) (320f / (64 * mapScale));
			int xOrig = mapX;
			int yOrig = mapY;
			int k;
			// first pass: surface, lifts and ladders
			for (int i = yOrig - yMax / 2 - 2; i <= yMax / 2 + yOrig + 2; i++) {
				xcells = xMax;
				ycells++;
				if (i < grid.length && i >= 0) {
					for (k = xMax / 2 + xOrig + 1; k >= xOrig - xMax / 2 - 3; k--) {
						xcells--;
						if (k < grid[0].length && k >= 0) {
							GLSprite sprite = null;
							if (i <= 4 || grid[i][k].isDiscovered()) {
								// Cell position: canvas centre plus the cell's distance from the
								// map centre times the scaled cell size, minus 32 to reach the
								// corner the sprite is drawn from.
								float xcorse = mCanvasWidth / 2 + ((k - xOrig) * (64 * mapScale)) + offsetX - 32;
								float ycorse = mCanvasHeight / 2 - ((i - yOrig) * (64 * mapScale)) + offsetY - 32;
								switch (grid[i][k].getSprite()) {
								case Tile.GFX_SKY: {
									sprite = mSky;
									break;
								}
								case Tile.GFX_TURFA: {
									drawSprite(gl, mSky, xcorse, 0, ycorse, 2, 0.0f, mapScale, mapScale);
									sprite = mTurfA;
									break;
								}
								case Tile.GFX_TURFB: {
									drawSprite(gl, mSky, xcorse, 0, ycorse, 2, 0.0f, mapScale, mapScale);
									sprite = mTurfB;
									break;
								}
								case Tile.GFX_CAMP: {
									drawSprite(gl, mSky, xcorse, 0, ycorse, 2, 0.0f, mapScale, mapScale);
									// Wide surface sprites are shifted by a fraction of their size
									// that shrinks to 0 at scale 1, keeping them roughly in place
									// as they shrink.
									drawSprite(gl, mCamp, xcorse - 32 * (1f - mapScale), 0, ycorse - 10 * (1f - mapScale), 2, 0.0f, mapScale, mapScale);
									break;
								}
								case Tile.GFX_SHOP: {
									drawSprite(gl, mSky, xcorse, 0, ycorse, 2, 0.0f, mapScale, mapScale);
									drawSprite(gl, mTurfB, xcorse, 0, ycorse, 2, 0.0f, mapScale, mapScale);
									drawSprite(gl, mShop, xcorse - 64 * (1f - mapScale), 0, ycorse - 42 * (1f - mapScale), 2, 0.0f, mapScale, mapScale);
									break;
								}
								case Tile.GFX_LIFT: {
									drawSprite(gl, mTunnel, xcorse, 0, ycorse, 2, 0.0f, mapScale, mapScale);
									sprite = mLiftShaft;
									break;
								}
								case Tile.GFX_LIFT_TOP: {
									drawSprite(gl, mTunnel, xcorse, 0, ycorse, 2, 0.0f, mapScale, mapScale);
									drawSprite(gl, mLiftTop, xcorse, 0, ycorse + grid[i][k].getOffset(), 2, 0.0f, mapScale, mapScale);
									sprite = mLiftCage;
									break;
								}
								case Tile.GFX_LIFT_BOTTOM: {
									drawSprite(gl, mTunnel, xcorse, 0, ycorse, 2, 0.0f, mapScale, mapScale);
									sprite = mLiftBottom;
									break;
								}
								case Tile.GFX_LADDER: {
									drawSprite(gl, mTunnel, xcorse, 0, ycorse, 2, 0.0f, mapScale, mapScale);
									if (grid[i][k].hasSupport()) {
										drawSprite(gl, mSupport, xcorse, 0, ycorse, 2, 0.0f, mapScale, mapScale);
									}
									sprite = mLadder;
									break;
								}
								case Tile.GFX_ENTRANCE: {
									drawSprite(gl, mSky, xcorse, 0, ycorse, 2, 0.0f, mapScale, mapScale);
									drawSprite(gl, mEntrance, xcorse, 0, ycorse, 2, 0.0f, mapScale, mapScale);
									sprite = mTurfA;
									break;
								}
								}
								if (sprite != null) {
									drawSprite(gl, sprite, xcorse, 0, ycorse + grid[i][k].getOffset(), 2, 0.0f, mapScale, mapScale);
								}
							}
						}
					}
				}
			}

			// second pass: underground and the player
			ycells = 0;
			float pcorseX = 0;
			float pcorseY = 0;
			for (int i = yOrig - yMax / 2 - 2; i <= yMax / 2 + yOrig + 2; i++) {
				xcells = xMax;
				ycells++;
				if (i < grid.length && i >= 0) {
					for (k = xMax / 2 + xOrig + 1; k >= xOrig - xMax / 2 - 1; k--) {
						xcells--;
						if (k < grid[i].length && k >= 0) {
							GLSprite sprite = null;
							float xcorse = mCanvasWidth / 2 + ((k - xOrig) * (64 * mapScale)) + offsetX - 32;
							float ycorse = mCanvasHeight / 2 - ((i - yOrig) * (64 * mapScale)) + offsetY - 32;
							if (i <= 4 || grid[i][k].isDiscovered()) {
								switch (grid[i][k].getSprite()) {
								case Tile.GFX_TUNNEL: {
									drawSprite(gl, mTunnel, xcorse, 0, ycorse, 2, 0.0f, mapScale, mapScale);
									if (grid[i][k].hasSupport()) {
										drawSprite(gl, mSupport, xcorse, 0, ycorse, 2, 0.0f, mapScale, mapScale);
									}
									sprite = mTunnelMiddle;
									break;
								}
								case Tile.GFX_TUNNELNOFLOOR: {
									drawSprite(gl, mTunnel, xcorse, 0, ycorse, 2, 0.0f, mapScale, mapScale);
									if (grid[i][k].hasSupport()) {
										drawSprite(gl, mSupport, xcorse, 0, ycorse, 2, 0.0f, mapScale, mapScale);
									}
									sprite = mTunnelUp;
									break;
								}
								case Tile.GFX_TUNNELNOCEIL: {
									drawSprite(gl, mTunnel, xcorse, 0, ycorse, 2, 0.0f, mapScale, mapScale);
									if (grid[i][k].hasSupport()) {
										drawSprite(gl, mSupport, xcorse, 0, ycorse, 2, 0.0f, mapScale, mapScale);
									}
									sprite = mTunnelDown;
									break;
								}
								case Tile.GFX_TUNNELNOFLOORCEIL: {
									drawSprite(gl, mTunnel, xcorse, 0, ycorse, 2, 0.0f, mapScale, mapScale);
									if (grid[i][k].hasSupport()) {
										drawSprite(gl, mSupport, xcorse, 0, ycorse, 2, 0.0f, mapScale, mapScale);
									}
									break;
								}
								case Tile.GFX_DIRT: {
									sprite = mDirt;
									break;
								}
								case Tile.GFX_ROCK: {
									sprite = mRock;
									break;
								}
								case Tile.GFX_DIRT2: {
									sprite = mDirt2;
									break;
								}
								case Tile.GFX_DIRT3: {
									sprite = mDirt3;
									break;
								}
								// ores
								case Tile.TILE_SAPPHIRE:
								case Tile.TILE_EMERALD:
								case Tile.TILE_RUBY:
								case Tile.TILE_GOLD:
								case Tile.TILE_SILVER:
								case Tile.TILE_IRON:
								case Tile.TILE_DIAMOND:
								case Tile.TILE_WHITE_OPAL:
								case Tile.TILE_GREEN_OPAL:
								case Tile.TILE_RED_OPAL:
								case Tile.TILE_BLACK_OPAL:
								case Tile.TILE_COAL:
								case Tile.TILE_FOSSIL:
								case Tile.TILE_CHEST: {
									sprite = oreSprite[grid[i][k].getSprite()];
									break;
								}
								}
								// mark player
								if (playerCorseX == k && playerCorseY == i) {
									// The player marker uses the standing frame facing lastXDir,
									// and its position is kept for the seismic ping.
									pcorseX = xcorse + 8;
									pcorseY = grid[i][k].getOffset() + ycorse - (mapScale - 1) * 5;
									if (lastXDir == WALK_LEFT) {
										drawSprite(gl, mPlayerL[4], pcorseX, 0, pcorseY, 2, 0, mapScale, mapScale);
									} else {
										drawSprite(gl, mPlayerR[4], pcorseX, 0, pcorseY, 2, 0, mapScale, mapScale);
									}
								}
								if (sprite != null) {
									drawSprite(gl, sprite, xcorse, 0, ycorse, 2, 0.0f, mapScale, mapScale);
								}
							}
						}
					}
				}
			}

			// seismic sonar ping around the player
			if (seismicRange > 0 && pcorseX != 0) {
				// The ping grows with the reveal: scale = 0.0004*(range*500 + counter + 500), so
				// radius 2 starts at 0.6 and radius 4 ends near 1.2.
				float scale = 0.0004f * ((seismicRange * 500) + seismicRangeCounter + 500);
				drawSprite(gl, mPing, pcorseX + 25, 1, pcorseY + 25, 1, 0, scale, scale);
			}

			if (torchPulser < 4 && !debug) {
				// The light circle is enlarged by (4 - 3*mapScale), which is 1 at full size and
				// 3.25 at the 0.25 limit, so it keeps covering the same cells as the map shrinks.
				drawSprite(gl, mTorch, mCanvasWidth / 2, 1, mCanvasHeight / 2 - 12, 1, 0, torchPulser * (4f - (mapScale * 3f)), torchPulser * (4f - (mapScale * 3f)));
			}

			// back button
			drawSprite(gl, mMenuBack, 10, 0, 10, 2, 0, 1, 1);

			drawUi(gl);
		} else {
			// NORMAL MODE
			gl.glClearColor(0.33f, 0.176f, 0.039f, 1.0f);
			// Clears the screen
			gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

			// Normal view: the terrain is drawn around the player in two passes, the background
			// tiles behind the player and then the ground and tunnel edges in front, followed by
			// the light, lift cage, icons, menus and UI.
			int xcells, ycells = 0;
			// first pass: render terrain behind the player
			for (int i = playerCorseY - 2; i <= playerCorseY + 3; i++) {
				// Rows run from 2 above to 3 below the player, and columns from 5 right to 6 left,
				// counted down by xcells, so screen x = xcells*64 - 48. The player's own column
				// gets xcells 4, which puts that cell at x 208 to 272, centred on 240; row ycells
				// 3 puts the player's row centre at 320 - 192 + 32 = 160.
				xcells = 10;
				ycells++;
				if (i < grid.length && i >= 0) {
					for (int k = playerCorseX + 5; k >= playerCorseX - 6; k--) {
						xcells--;
						if (k < grid[i].length && k >= 0) {
							GLSprite sprite = null;
							// Supports are drawn first so the tile sprites cover them.
							if (grid[i][k].hasSupport()) {
								drawSprite(gl, mSupport, xcells * 64 - 48 + offsetX, 0, mCanvasHeight - ycells * 64 + offsetY, 2, 0.0f, 1, 1);
							}
							switch (grid[i][k].getSprite()) {
							case Tile.GFX_SKY: {
								sprite = mSky;
								break;
							}
							case Tile.GFX_TURFA: {
								drawSprite(gl, mSky, xcells * 64 - 48 + offsetX, 0, mCanvasHeight - ycells * 64 + offsetY, 2, 0.0f, 1, 1);
								sprite = mTurfA;
								break;
							}
							case Tile.GFX_TURFB: {
								drawSprite(gl, mSky, xcells * 64 - 48 + offsetX, 0, mCanvasHeight - ycells * 64 + offsetY, 2, 0.0f, 1, 1);
								sprite = mTurfB;
								break;
							}
							case Tile.GFX_CAMP: {
								drawSprite(gl, mSky, xcells * 64 - 48 + offsetX, 0, mCanvasHeight - ycells * 64 + offsetY, 2, 0.0f, 1, 1);
								sprite = mCamp;
								break;
							}
							case Tile.GFX_SHOP: {
								drawSprite(gl, mSky, xcells * 64 - 48 + offsetX, 0, mCanvasHeight - ycells * 64 + offsetY, 2, 0.0f, 1, 1);
								drawSprite(gl, mTurfB, xcells * 64 - 48 + offsetX, 0, mCanvasHeight - ycells * 64 + offsetY, 2, 0.0f, 1, 1);
								sprite = mShop;
								break;
							}
							case Tile.GFX_LIFT: {
								sprite = mLiftShaft;
								break;
							}
							case Tile.GFX_LIFT_TOP: {
								// At the lift end the player stands on, only the frame is drawn
								// here; the cage for that column is drawn later, centred on the
								// player.
								if (onLift && playerCorseX == k) {
									sprite = mLiftTop;
								} else {
									drawSprite(gl, mLiftTop, xcells * 64 - 48 + offsetX, 0, mCanvasHeight - ycells * 64 + offsetY + grid[i][k].getOffset(), 2, 0.0f, 1, 1);
									sprite = mLiftCage;
								}
								break;
							}
							case Tile.GFX_LIFT_BOTTOM: {
								if (onLift && playerCorseX == k) {
									sprite = mLiftBottom;
								} else {
									drawSprite(gl, mLiftBottom, xcells * 64 - 48 + offsetX, 0, mCanvasHeight - ycells * 64 + offsetY + grid[i][k].getOffset(), 2, 0.0f, 1, 1);
									sprite = mLiftCage;
								}
								break;
							}
							case Tile.GFX_LADDER: {
								sprite = mLadder;
								break;
							}
							case Tile.GFX_ENTRANCE: {
								drawSprite(gl, mSky, xcells * 64 - 48 + offsetX, 0, mCanvasHeight - ycells * 64 + offsetY, 2, 0.0f, 1, 1);
								drawSprite(gl, mEntrance, xcells * 64 - 48 + offsetX, 0, mCanvasHeight - ycells * 64 + offsetY, 2, 0.0f, 1, 1);
								sprite = mTurfA;
								break;
							}
							}
							if (sprite != null) {
								drawSprite(gl, sprite, xcells * 64 - 48 + offsetX, 0, mCanvasHeight - ycells * 64 + offsetY + grid[i][k].getOffset(), 2, 0.0f, 1, 1);
							}
						}
					}
				}
			}

			// When the player faces left, the pick is drawn before the body, and when facing
			// right, after it, so the tool appears on the correct side of the figure.
			if (lastXDir == WALK_LEFT) {
				if(swingAngle!=0){
					switch(animateAction){
					case DIG_RIGHT:
						drawSprite(gl, mPickRight, mCanvasWidth / 2 + 15, 1, mCanvasHeight / 2 - 10, 1, swingAngle, 1, 1);
						drawSprite(gl, mPlayerRNP, mCanvasWidth / 2, 1, mCanvasHeight / 2 - 7, 1, 0, 1, 1);
						break;
					case DIG_LEFT:
						drawSprite(gl, mPickLeft, mCanvasWidth / 2 - 20, 1, mCanvasHeight / 2 - 10, 1, swingAngle, 1, 1);
						drawSprite(gl, mPlayerLNP, mCanvasWidth / 2, 1, mCanvasHeight / 2 - 7, 1, 0, 1, 1);
						break;
					case DIG_UP:
						drawSprite(gl, mPickLeft, mCanvasWidth / 2 - 20, 1, mCanvasHeight / 2 - 5, 1, swingAngle, 1, 1);
						drawSprite(gl, mPlayerLNP, mCanvasWidth / 2, 1, mCanvasHeight / 2 - 7, 1, 0, 1, 1);
						break;
					case DIG_DOWN:
						drawSprite(gl, mPickLeft, mCanvasWidth / 2 - 20, 1, mCanvasHeight / 2 - 15, 1, swingAngle, 1, 1);
						drawSprite(gl, mPlayerLNP, mCanvasWidth / 2, 1, mCanvasHeight / 2 - 7, 1, 0, 1, 1);
						break;
					}
				}else{
					try {
						// Walk frame = 4 - floor(animating/13): 64 to 52 px left show frame 0, and
						// 0 shows the standing frame 4.
						drawSprite(gl, mPlayerL[4 - (int) Math.floor(animating / 13)], mCanvasWidth / 2, 1, mCanvasHeight / 2 - 7, 1, 0, 1, 1);
					} catch (ArrayIndexOutOfBoundsException e) {
						drawSprite(gl, mPlayerL[4], mCanvasWidth / 2, 1, mCanvasHeight / 2 - 7, 1, 0, 1, 1);
					}
					if (pickMode == PICKMODE_DRILL && animating!=0){
						switch(animateAction){
						case DIG_RIGHT:
								drawSprite(gl, mDrill, mCanvasWidth / 2 + 15, 1, mCanvasHeight / 2 - 10, 1, 0, .5f, .5f);
							break;
						case DIG_LEFT:
								drawSprite(gl, mDrill, mCanvasWidth / 2 - 20, 1, mCanvasHeight / 2 - 10, 1, 180, .5f, .5f);
							break;
						case DIG_UP:
								drawSprite(gl, mDrill, mCanvasWidth / 2 - 15, 1, mCanvasHeight / 2 - 5, 1, 90, .5f, .5f);
							break;
						case DIG_DOWN:
								drawSprite(gl, mDrill, mCanvasWidth / 2 - 15, 1, mCanvasHeight / 2 - 15, 1, -90, .5f, .5f);
							break;
						}
					}
				}
			} else {
				if(swingAngle!=0){
					switch(animateAction){
					case DIG_RIGHT:
						drawSprite(gl, mPlayerRNP, mCanvasWidth / 2, 1, mCanvasHeight / 2 - 7, 1, 0, 1, 1);
						drawSprite(gl, mPickRight, mCanvasWidth / 2 + 15, 1, mCanvasHeight / 2 - 10, 1, swingAngle, 1, 1);
						break;
					case DIG_LEFT:
						drawSprite(gl, mPlayerLNP, mCanvasWidth / 2, 1, mCanvasHeight / 2 - 7, 1, 0, 1, 1);
						drawSprite(gl, mPickLeft, mCanvasWidth / 2 - 20, 1, mCanvasHeight / 2 - 10, 1, swingAngle, 1, 1);
						break;
					case DIG_UP:
						drawSprite(gl, mPlayerRNP, mCanvasWidth / 2, 1, mCanvasHeight / 2 - 7, 1, 0, 1, 1);
						drawSprite(gl, mPickRight, mCanvasWidth / 2 + 15, 1, mCanvasHeight / 2 - 5, 1, swingAngle, 1, 1);
						break;
					case DIG_DOWN:
						drawSprite(gl, mPlayerRNP, mCanvasWidth / 2, 1, mCanvasHeight / 2 - 7, 1, 0, 1, 1);
						drawSprite(gl, mPickRight, mCanvasWidth / 2 + 15, 1, mCanvasHeight / 2 - 15, 1, swingAngle, 1, 1);
						break;
					}
				}else{
					try {
						drawSprite(gl, mPlayerR[4 - (int) Math.floor(animating / 13)], mCanvasWidth / 2, 1, mCanvasHeight / 2 - 7, 1, 0, 1, 1);
					} catch (ArrayIndexOutOfBoundsException e) {
						drawSprite(gl, mPlayerR[4], mCanvasWidth / 2, 1, mCanvasHeight / 2 - 7, 1, 0, 1, 1);
					}
					if (pickMode == PICKMODE_DRILL && animating!=0){
						switch(animateAction){
						case DIG_RIGHT:
								drawSprite(gl, mDrill, mCanvasWidth / 2 + 15, 1, mCanvasHeight / 2 - 10, 1, 0, .5f, .5f);
							break;
						case DIG_LEFT:
								drawSprite(gl, mDrill, mCanvasWidth / 2 - 20, 1, mCanvasHeight / 2 - 10, 1, 180, .5f, .5f);
							break;
						case DIG_UP:
								drawSprite(gl, mDrill, mCanvasWidth / 2 + 15, 1, mCanvasHeight / 2 - 5, 1, 90, .5f, .5f);
							break;
						case DIG_DOWN:
								drawSprite(gl, mDrill, mCanvasWidth / 2 + 15, 1, mCanvasHeight / 2 - 15, 1, -90, .5f, .5f);
							break;
						}
					}
				}
			}

			// second pass: tunnels, ground and cracks in front of the player
			ycells = 0;
			// Second pass: the tunnel edges, ground, ore and crack overlays are drawn over the
			// player, so the figure appears inside the tunnel.
			for (int i = playerCorseY - 2; i <= playerCorseY + 3; i++) {
				xcells = 10;
				ycells++;
				if (i < grid.length && i >= 0) {
					for (int k = playerCorseX + 5; k >= playerCorseX - 5; k--) {
						xcells--;
						if (k < grid[i].length && k >= 0) {
							GLSprite sprite = null;
							switch (grid[i][k].getSprite()) {
							case Tile.GFX_TUNNEL: {
								drawSprite(gl, mTunnelMiddle, xcells * 64 - 48 + offsetX, 0, mCanvasHeight - ycells * 64 + offsetY, 2, 0.0f, 1, 1);
								break;
							}
							case Tile.GFX_TUNNELNOFLOOR: {
								drawSprite(gl, mTunnelUp, xcells * 64 - 48 + offsetX, 0, mCanvasHeight - ycells * 64 + offsetY, 2, 0.0f, 1, 1);
								break;
							}
							case Tile.GFX_TUNNELNOCEIL: {
								drawSprite(gl, mTunnelDown, xcells * 64 - 48 + offsetX, 0, mCanvasHeight - ycells * 64 + offsetY, 2, 0.0f, 1, 1);
								break;
							}
							case Tile.GFX_DIRT: {
								sprite = mDirt;
								break;
							}
							case Tile.GFX_ROCK: {
								sprite = mRock;
								break;
							}
							case Tile.GFX_DIRT2: {
								sprite = mDirt2;
								break;
							}
							case Tile.GFX_DIRT3: {
								sprite = mDirt3;
								break;
							}
							// ores
							case Tile.TILE_SAPPHIRE:
							case Tile.TILE_EMERALD:
							case Tile.TILE_RUBY:
							case Tile.TILE_GOLD:
							case Tile.TILE_SILVER:
							case Tile.TILE_IRON:
							case Tile.TILE_DIAMOND:
							case Tile.TILE_WHITE_OPAL:
							case Tile.TILE_GREEN_OPAL:
							case Tile.TILE_RED_OPAL:
							case Tile.TILE_BLACK_OPAL:
							case Tile.TILE_COAL:
							case Tile.TILE_FOSSIL:
							case Tile.TILE_CHEST: {
								sprite = oreSprite[grid[i][k].getSprite()];
								break;
							}
							}
							if (sprite != null) {
								drawSprite(gl, sprite, xcells * 64 - 48 + offsetX, 0, mCanvasHeight - ycells * 64 + offsetY + grid[i][k].getOffset(), 2, 0.0f, 1, 1);
							}

							// Crack overlays reflect the state the tile reports through hasCracks
							// and sit on top of the block sprite.
							switch (grid[i][k].hasCracks()) {
							case Tile.CRACKS_SMALL: {
								drawSprite(gl, mCracksSmall, xcells * 64 - 48 + offsetX, 0, mCanvasHeight - ycells * 64 + offsetY, 2, 0.0f, 1, 1);
								break;
							}
							case Tile.CRACKS_MEDIUM: {
								drawSprite(gl, mCracksMedium, xcells * 64 - 48 + offsetX, 0, mCanvasHeight - ycells * 64 + offsetY, 2, 0.0f, 1, 1);
								break;
							}
							case Tile.CRACKS_LARGE: {
								drawSprite(gl, mCracksLarge, xcells * 64 - 48 + offsetX, 0, mCanvasHeight - ycells * 64 + offsetY, 2, 0.0f, 1, 1);
								break;
							}
							}
						}
					}
				}
			}
			// The dark light overlay is centred on the player and scaled by the pulsing torch
			// value; at 4 or more it is skipped.
			if (torchPulser < 4 && !debug) {
				drawSprite(gl, mTorch, mCanvasWidth / 2, 1, mCanvasHeight / 2 - 12, 1, 0, torchPulser, torchPulser);
			}
			// now draw if player on lift
			if (onLift) {
				// The lift cage is drawn centred on the player, so it moves with them while
				// riding.
				drawSprite(gl, mLiftCage, mCanvasWidth / 2, 1, mCanvasHeight / 2, 1, 0, 1, 1);
			}

			// draw shop icon if at the shop or camp
			if ((playerCorseX > 1 && (grid[playerCorseY][playerCorseX - 1].getType() == Tile.TILE_SHOP)) || (grid[playerCorseY][playerCorseX].getType() == Tile.TILE_CAMP)) {
				// Standing on the camp sets the stamina refill toward the maximum on every frame
				// drawn there, and the tutorial mentions saving once cash is above 0.
				if(grid[playerCorseY][playerCorseX].getType() == Tile.TILE_CAMP){
					if(tutorial && !haveShownSaveMessage && knapSack.getCash()>0){
						showBubble(new String[] { "you can save your progress at the camp by pressing the icon above your head.", "the camp also replenishes your stamina bar." }, INPUT_MODE_NORMAL);
						haveShownSaveMessage = true;
					}
					staminaTarget = knapSack.getMax_stamina();
					loadstamina = true;
				}
				// The icon above the player marks the shop everywhere but the camp only in
				// standard games, matching where updatePhysics opens them.
				if (gameSettings.getMode() == GameSettings.AIM_STANDARD || grid[playerCorseY][playerCorseX - 1].getType() == Tile.TILE_SHOP) drawSprite(gl, mShopIcon, mCanvasWidth / 2, 1, mCanvasHeight / 2 + 80, 1, 0, buttonPulser, buttonPulser);
			}
			
			// Saving takes two frames: the first draws the "saving" image and advances to SAVING,
			// and the next frame performs the write, so the image is on screen while the save
			// runs.
			if (inputMode == INPUT_MODE_READY_TO_SAVE) {
				drawSprite(gl, mSaving, mCanvasWidth / 2, 1, mCanvasHeight / 2, 1, 0, 1, 1);
				inputMode = INPUT_MODE_SAVING;
			} else if (inputMode == INPUT_MODE_SAVING) {
				saveGame();
			} else if (inputMode == INPUT_MODE_SHOP || inputMode == INPUT_MODE_BUBBLE_SHOP) {
				drawUi(gl);
				// Menus slide by twice bubbleSlide, so a hidden menu sits 400 units off screen;
				// strings use top-down y and so add the offset where sprites subtract it.
				drawSprite(gl, mMenuBg, 0, 0, 0 - (bubbleSlide * 2), 2, 0, 1, 1);
				drawSprite(gl, knapSack.SHOP_ITEMS[shopIndex].getImage(), 138, 1, 215 - (bubbleSlide * 2), 1, 0, 1, 1);
				drawString(gl, 304, 147 + (bubbleSlide * 2), knapSack.SHOP_ITEMS[shopIndex].getShopText(), true, 0.7f);

				if (downButton == BUTTON_MAIN && downTimer > 0) {
					drawSprite(gl, mPurchaseOn, mCanvasWidth / 2, 1, mCanvasHeight / 2 - 70 - (bubbleSlide * 2), 1, 0, 1, 1);
				} else {
					drawSprite(gl, mPurchaseOff, mCanvasWidth / 2, 1, mCanvasHeight / 2 - 70 - (bubbleSlide * 2), 1, 0, 1, 1);
				}
				if (shopIndex > 0) {
					if (downButton == BUTTON_LEFT && downTimer > 0) {
						drawSprite(gl, mMenuLeftOn, 40, 1, mCanvasHeight / 2 - (bubbleSlide * 2), 1, 0, 1, 1);
					} else {
						drawSprite(gl, mMenuLeftOff, 40, 1, mCanvasHeight / 2 - (bubbleSlide * 2), 1, 0, 1, 1);
					} 
				}
				if (shopIndex < knapSack.SHOP_ITEMS.length - 1) {
					if (downButton == BUTTON_RIGHT && downTimer > 0) {
						drawSprite(gl, mMenuRightOn, mCanvasWidth - 40, 1, mCanvasHeight / 2 - (bubbleSlide * 2), 1, 0, 1, 1);
					} else {
						drawSprite(gl, mMenuRightOff, mCanvasWidth - 40, 1, mCanvasHeight / 2 - (bubbleSlide * 2), 1, 0, 1, 1);
					} 
				}
				drawSprite(gl, mMenuBack, 40, 1, 40 - (bubbleSlide * 2), 1, 0, 1, 1);
				
				if (knapSack.SHOP_ITEMS[shopIndex].getCost() != -1) drawString(gl, 303, 90 + (bubbleSlide * 2), "$" + knapSack.SHOP_ITEMS[shopIndex].getCost(), true, 1);
				drawString(gl, 350, 320 - 12 + (bubbleSlide * 2), "$" + knapSack.getCash(), false, 1);
				// For consumables the shop shows the count carried, found through
				// getBagIndexForShopItem.
				if (!knapSack.SHOP_ITEMS[shopIndex].isStageType()) drawString(gl, 244, 320 - 123 + (bubbleSlide * 2), "(you currently own " + knapSack.BAG_ITEMS[getBagIndexForShopItem(shopIndex)].getNumber() + ")", true, 0.6f);
				if (inputMode == INPUT_MODE_BUBBLE_SHOP) drawBubble(gl);

				// flash the money at top
				if (textLife > 0) {
					gl.glColor4f(1, 1, 1, textLife / 1000f);
					drawString(gl, textX, textY, text, textCentre, textSize);
					gl.glColor4f(1f, 1f, 1f, 1f);
				}
			} else if (inputMode == INPUT_MODE_CAMP) {
				// The dimming overlay's alpha is 0.75 - 0.00375*bubbleSlide: 0.75 when fully shown
				// and 0 when slid off at 200.
				gl.glColor4f(1, 1, 1, .75f - (0.00375f * bubbleSlide));
				drawSprite(gl, mTorch, mCanvasWidth + 50, 0, mCanvasHeight + 50, 2, 0, 4, 4);
				gl.glColor4f(1f, 1f, 1f, 1f);
				drawUi(gl);
				drawSprite(gl, mBubble, -15, 0, 20 - bubbleSlide + 50, 2, 0, 1, 1.3f);

				drawSprite(gl, mSave, 25, 0, (20 - bubbleSlide), 2, 0, 1, 1);
				drawSprite(gl, mCancel, mCanvasWidth - 25, 2, (20 - bubbleSlide), 2, 0, 1, 1);
				drawString(gl, 55, 190 + bubbleSlide, "do you wish to save your progress?", false, 0.7f, true);
			} else if (inputMode == INPUT_MODE_QUIT) {
				gl.glColor4f(1, 1, 1, .75f - (0.00375f * bubbleSlide));
				drawSprite(gl, mTorch, mCanvasWidth + 50, 0, mCanvasHeight + 50, 2, 0, 4, 4);
				gl.glColor4f(1f, 1f, 1f, 1f);
				drawUi(gl);
				drawSprite(gl, mBubble, -15, 0, 20 - bubbleSlide + 50, 2, 0, 1, 1.3f);

				drawSprite(gl, mQuit, 25, 0, (20 - bubbleSlide), 2, 0, 1, 1);
				drawSprite(gl, mCancel, mCanvasWidth - 25, 2, (20 - bubbleSlide), 2, 0, 1, 1);
				drawString(gl, 55, 190 + bubbleSlide, "are you sure you want to quit?", false, 0.7f, true);
			} else if (inputMode == INPUT_MODE_TUTORIAL) {
				gl.glColor4f(1, 1, 1, .75f - (0.00375f * bubbleSlide));
				drawSprite(gl, mTorch, mCanvasWidth + 50, 0, mCanvasHeight + 50, 2, 0, 4, 4);
				gl.glColor4f(1f, 1f, 1f, 1f);
				drawUi(gl);
				drawSprite(gl, mBubble, -15, 0, 20 - bubbleSlide + 50, 2, 0, 1, 1.3f);

				drawSprite(gl, mYes, 25, 0, (20 - bubbleSlide), 2, 0, 1, 1);
				drawSprite(gl, mNo, mCanvasWidth - 25, 2, (20 - bubbleSlide), 2, 0, 1, 1);
				drawString(gl, 55, 190 + bubbleSlide, "do you wish to enable the tutorial?", false, 0.7f, true);
			} else if (inputMode == INPUT_MODE_BACKPACK || inputMode == INPUT_MODE_BUBBLE_BACKPACK) {
				drawUi(gl);
				if (textLife > 0) {
					gl.glColor4f(1, 1, 1, textLife / 1000f);
					drawString(gl, textX, textY, text, true, textSize);
					gl.glColor4f(1f, 1f, 1f, 1f);
				}
				drawSprite(gl, mMenuBg, 0, 0, 0 - (bubbleSlide * 2), 2, 0, 1, 1);
				drawSprite(gl, knapSack.BAG_ITEMS[bagIndex].getImage(), 138, 1, 215 - (bubbleSlide * 2), 1, 0, 1, 1);
				drawString(gl, 304, 147 + (bubbleSlide * 2), knapSack.BAG_ITEMS[bagIndex].getBagText(), true, 0.8f);
				// right, left, back and use arrows
				if (bagIndex > 0) {
					if (downButton == BUTTON_LEFT && downTimer > 0) {
						drawSprite(gl, mMenuLeftOn, 40, 1, mCanvasHeight / 2 - (bubbleSlide * 2), 1, 0, 1, 1);
					} else {
						drawSprite(gl, mMenuLeftOff, 40, 1, mCanvasHeight / 2 - (bubbleSlide * 2), 1, 0, 1, 1);
					} 
				}
				if (bagIndex < knapSack.BAG_ITEMS.length - 1) {
					if (downButton == BUTTON_RIGHT && downTimer > 0) {
						drawSprite(gl, mMenuRightOn, mCanvasWidth - 40, 1, mCanvasHeight / 2 - (bubbleSlide * 2), 1, 0, 1, 1);
					} else {
						drawSprite(gl, mMenuRightOff, mCanvasWidth - 40, 1, mCanvasHeight / 2 - (bubbleSlide * 2), 1, 0, 1, 1);
					}
				}
				drawSprite(gl, mMenuBack, 40, 1, 40 - (bubbleSlide * 2), 1, 0, 1, 1);
				if (downButton == BUTTON_MAIN && downTimer > 0) {
					drawSprite(gl, mUseOn, mCanvasWidth / 2, 1, mCanvasHeight / 2 - 70 - (bubbleSlide * 2), 1, 0, 1, 1);
				} else {
					drawSprite(gl, mUseOff, mCanvasWidth / 2, 1, mCanvasHeight / 2 - 70 - (bubbleSlide * 2), 1, 0, 1, 1);
				}

				drawString(gl, 303, 320 - 230 + (bubbleSlide * 2), "" + knapSack.BAG_ITEMS[bagIndex].getNumber(), false, 1);
				if (inputMode == INPUT_MODE_BUBBLE_BACKPACK) drawBubble(gl);
			} else if (inputMode == INPUT_MODE_BUBBLE || inputMode == INPUT_MODE_BUBBLE_FORCE_QUIT) {
				drawUi(gl);
				drawBubble(gl);
			} else {
				drawUi(gl);
				if (textLife > 0) {
					gl.glColor4f(1, 1, 1, textLife / 1000f);
					drawString(gl, textX, textY, text, true, textSize);
					gl.glColor4f(1f, 1f, 1f, 1f);
				}
				// Death fade: alpha rises as 0.0005 per ms to full black at 2000 ms, then falls
				// back to 0 at 4000 ms while the reset happens underneath. animating is cleared so
				// no movement animation plays during it.
				if (inputMode == INPUT_MODE_DEATH) {
					animating = 0;
					// fade to black and back
					if (deathCounter < 2000) {
						gl.glColor4f(1, 1, 1, .0005f * (float) deathCounter);
						drawSprite(gl, mTorch, mCanvasWidth + 50, 0, mCanvasHeight + 50, 2, 0, 4, 4);
						gl.glColor4f(1f, 1f, 1f, 1f);
					} else{
						gl.glColor4f(1, 1, 1, .0005f * (float) (2000.0-(deathCounter-2000.0)));
						drawSprite(gl, mTorch, mCanvasWidth + 50, 0, mCanvasHeight + 50, 2, 0, 4, 4);
						gl.glColor4f(1f, 1f, 1f, 1f);
					}
				}
				// A generic bubble that is still sliding out is drawn by this default branch after
				// its mode has returned to normal.
				if(bubbleSlide!=201){
					if(bubbleTarget==INPUT_MODE_BUBBLE) drawBubble(gl);
				}
			}
			
			// Timed aims show whole seconds left under the top bar.
			if (gameSettings.getAimBronze() > 0){
				drawString(gl, 390, 88, getContext().getString(R.string.time)+" "+(timeLeft/1000), false, .7f, false);
			}
		}
	}

	/**
	 * Maps a shop position to the bag index that holds the same consumable type; staged upgrade
	 * types fall through to 0 and are not shown with a count.
	 */
	private int getBagIndexForShopItem(int shopIndex) {
		int index = 0;
		switch (knapSack.SHOP_ITEMS[shopIndex].getType()) {
		case ShopItem.TYPE_SHORTLIFT: {
			index = 2;
			break;
		}
		case ShopItem.TYPE_LADDER: {
			index = 1;
			break;
		}
		case ShopItem.TYPE_LONGLIFT: {
			index = 3;
			break;
		}
		case ShopItem.TYPE_SUPPORT: {
			index = 0;
			break;
		}
		case ShopItem.TYPE_SEISMIC_TOOLING: {
			index = 4;
			break;
		}
		case ShopItem.TYPE_SURVIVAL_KIT: {
			index = 5;
			break;
		}
		case ShopItem.TYPE_BEACON: {
			index = 7;
			break;
		}
		case ShopItem.TYPE_LIFT_UPGRADE: {
			index = 8;
			break;
		}
		case ShopItem.TYPE_WALKWAY: {
			index = 9;
			break;
		}
		}
		return index;
	}

	/**
	 * Draws the dimming overlay, the bubble, the current page of text (moved right when an ore
	 * picture is shown) and the next-page arrow, all offset by bubbleSlide.
	 */
	private void drawBubble(GL10 gl) {
		gl.glColor4f(1, 1, 1, .75f - (0.00375f * bubbleSlide));
		drawSprite(gl, mTorch, mCanvasWidth + 50, 0, mCanvasHeight + 50, 2, 0, 4, 4);
		gl.glColor4f(1f, 1f, 1f, 1f);

		drawSprite(gl, mBubble, -15, 0, 20 - bubbleSlide, 2, 0, 1, 1);

		if (bubbleOre == 0) {
			drawString(gl, 55, 190 + bubbleSlide, showBubbleText[showBubblePosition], false, 0.7f, true);
		} else {
			drawSprite(gl, oreSprite[bubbleOre], 50 + 15, 0, 80 - 5 - bubbleSlide, 2, 0, 1, 1);
			drawString(gl, 40 + 100, 200 + bubbleSlide, showBubbleText[showBubblePosition], false, 0.7f, true);
		}
		drawSprite(gl, mMenuRightOff, mCanvasWidth - 80, 0, 40 - bubbleSlide, 2, 0, 1, 1);
	}

	private void drawUi(GL10 gl) {
		// The top bar and bottom corners slide out by 201 - bubbleSlide, so they sit in place when
		// no overlay is up and move fully off screen while one is shown.
		drawSprite(gl, mUi, 0, 0, mCanvasHeight + (201 - bubbleSlide), 3, 0, 1, 1);
		// stamina bar
		float green = 1f / knapSack.getMax_stamina() * stamina;
		// The bar shifts from red to green with the stamina fraction; at 100 of 400 the colour is
		// (0.75, 0.25, 0). At or below one fifth it is drawn only while the button pulse rises, so
		// it blinks.
		gl.glColor4f(1 - green, green, 0, 1);
		if (stamina > knapSack.getMax_stamina() / 5 || buttonPulserUp) drawSprite(gl, mStaminaBar, 37, 0, mCanvasHeight - 26 + (201 - bubbleSlide), 2, 0, stamina / knapSack.getMax_stamina(), 1f, true);
		gl.glColor4f(1, 1, 1, 1);
		drawSprite(gl, mMenuBL, 0, 0, 0 - (201 - bubbleSlide), 2, 0, 1, 1);
		drawSprite(gl, mMenuBR, 352, 0, 0 - (201 - bubbleSlide), 2, 0, 1, 1);
		switch (pickMode) {
		case PICKMODE_PICKAXE: {
			drawSprite(gl, mPickaxe, 406, 0, 0 + 5 - (201 - bubbleSlide), 2, 0, 1, 1);
			break;
		}
		case PICKMODE_NONE: {
			drawSprite(gl, mNoPickaxe, 406, 0, 0 + 5 - (201 - bubbleSlide), 2, 0, 1, 1);
			break;
		}
		case PICKMODE_DRILL: {
			drawSprite(gl, mDrill, 406, 0, 0 + 5 - (201 - bubbleSlide), 2, 0, 1, 1);
			break;
		}
		}
		// Free knapsack space and cash are drawn in the top bar and the bottom corner.
		drawString(gl, 75, 320 - 10 + (201 - bubbleSlide), ""+knapSack.getFreeSpace(), false, 1);
		drawString(gl, 270, 320 - 292 - (201 - bubbleSlide), ""+knapSack.getCash(), false, 1f);
	}

	/**
	 * poll for our simple touch input.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent msg) {
		// Turns a touch into a request for the next physics tick. Only press-down events are used,
		// except in map mode, where moves and releases drive dragging and the back corner. Each
		// screen mode has its own layout of corner buttons and direction zones.
		long time = System.currentTimeMillis();
		// Any handled touch cancels a pending quick action.
		if(inputMode == INPUT_MODE_MAP || msg.getAction() == MotionEvent.ACTION_DOWN){
		doubleTap = 0;
		// Distances from the screen centre decide direction: a touch farther off horizontally than
		// vertically means left or right, otherwise up or down.
		float x = Math.abs(width / 2 - msg.getX());
		float y = Math.abs(height / 2 - msg.getY());
		if (inputMode == INPUT_MODE_MAP) {
			if (zoomIn) {
				if (msg.getAction() == MotionEvent.ACTION_DOWN) {
					// A press in the bottom-left corner is remembered as -1 so the following moves
					// do not drag the map and the release can close it.
					if (msg.getX() < width * 0.2 && msg.getY() > height * 0.75) {
						mMapTouchDownX = -1;
						mMapTouchDownY = -1;
					} else {
						mMapTouchDownX = msg.getX();
						mMapTouchDownY = msg.getY();
					}
				} else if (msg.getAction() == MotionEvent.ACTION_MOVE && mMapTouchDownY != -1) {
					// drag the map one cell per 16 pixels
					if (Math.abs(mMapTouchDownY - msg.getY()) >= 16) {
						// Each 16 px dragged moves the map one cell and the leftover pixels are
						// kept, so dragging 40 px up moves 2 cells and keeps 8 px toward the next.
						// The centre is clamped to 5 cells from each edge.
						mapY += (int) ((mMapTouchDownY - msg.getY()) / 16);
						if (mapY < 5) mapY = 5;
						if (mapY > grid.length - 5) mapY = grid.length - 5;
						// normalise
						mMapTouchDownY = msg.getY() + ((mMapTouchDownY - msg.getY()) % 16);
					}
					if (Math.abs(mMapTouchDownX - msg.getX()) >= 16) {
						mapX += (int) ((mMapTouchDownX - msg.getX()) / 16);
						if (mapX > grid[0].length - 5) mapX = grid[0].length - 5;
						if (mapX < 5) mapX = 5;
						// normalise
						mMapTouchDownX = (msg.getX()) + ((mMapTouchDownX - msg.getX()) % 16);
					}
				} else if (msg.getAction() == MotionEvent.ACTION_UP) {
					// Only a press that both started and ended in the bottom-left corner closes
					// the map, by starting the zoom-out and retracting the map view.
					if(mMapTouchDownX==-1 && msg.getX() < width * 0.2 && msg.getY() > height * 0.75){
						zoomIn = false;
						mMapTouchDownX = -1;
						mMapTouchDownY = -1;
						retractBubble(INPUT_MODE_MAP);
					}else {
						mMapTouchDownX = -1;
						mMapTouchDownY = -1;
					}
				}
			}
		} else {
			// Yes/no prompts only react to the lower half of the screen: right for the right
			// button, left for the left one.
			if (inputMode == INPUT_MODE_TUTORIAL || inputMode == INPUT_MODE_CAMP || inputMode == INPUT_MODE_QUIT) {
				if (msg.getY() > height / 2) {
					if (msg.getX() > width / 2) {
						input = WALK_RIGHT;
					} else {
						input = WALK_LEFT;
					}
				}
			} else if (inputMode == INPUT_MODE_MAP || inputMode == INPUT_MODE_BUBBLE) {
				if (msg.getX() < width * 0.2 && msg.getY() > height * 0.75) {
					input = LEFT_CORNER_PRESS;
				} else if (msg.getX() > width * 0.8 && msg.getY() > height * 0.75) {
					input = RIGHT_CORNER_PRESS;
				} else if (msg.getX() > width * 0.8 && msg.getY() < height * 0.25) {
					input = RIGHT_UPPER_CORNER_PRESS;
				} else {
					if (x > y) {
						if (msg.getX() > width / 2) {
							input = WALK_RIGHT;
						} else {
							input = WALK_LEFT;
						}
					} else {
						if (msg.getY() > height / 2) {
							input = WALK_DOWN;
						} else {
							input = WALK_UP;
						}
					}
				}
			} else if (inputMode == INPUT_MODE_BACKPACK || inputMode == INPUT_MODE_SHOP) {
				// In menus, the outer quarters of the width are left and right, and the middle is
				// split into up (describe) and down (buy or use).
				if (msg.getX() < width * 0.2 && msg.getY() > height * 0.75) {
					input = LEFT_CORNER_PRESS;
				} else if (msg.getX() > width * 0.8 && msg.getY() > height * 0.75) {
					input = RIGHT_CORNER_PRESS;
				} else if (msg.getX() > width * 0.8 && msg.getY() < height * 0.25) {
					input = RIGHT_UPPER_CORNER_PRESS;
				} else {
					if (msg.getX() > width * 0.75) {
						input = WALK_RIGHT;
					} else if (msg.getX() < width * 0.25) {
						input = WALK_LEFT;
					} else {
						if (msg.getY() > height / 2) {
							input = WALK_DOWN;
						} else {
							input = WALK_UP;
						}
					}
				}
			} else {
				// In play, corners open the inventory, map and tool switch; other taps become a
				// walk when the target cell is open and a dig otherwise.
				if (msg.getX() < width * 0.2 && msg.getY() > height * 0.75) {
					input = LEFT_CORNER_PRESS;
				} else if (msg.getX() > width * 0.8 && msg.getY() > height * 0.75) {
					input = RIGHT_CORNER_PRESS;
				} else if (msg.getX() > width * 0.8 && msg.getY() < height * 0.25) {
					input = RIGHT_UPPER_CORNER_PRESS;
				} else {
					if (x > y) {
						if (msg.getX() > width / 2) {
							// right
							if (isWalkable(playerCorseX + 1, playerCorseY)) {
								input = WALK_RIGHT;
							} else {
								input = DIG_RIGHT;
							}
						} else {
							// left
							if (isWalkable(playerCorseX - 1, playerCorseY)) {
								input = WALK_LEFT;
							} else {
								input = DIG_LEFT;
							}
						}
					} else {
						if (msg.getY() > height / 2) {
							// down
							if (isWalkable(playerCorseX, playerCorseY + 1)) {
								input = WALK_DOWN;
							} else {
								input = DIG_DOWN;
							}
						} else {
							// up, a quick second tap places a ladder
							if (time - lastClicked < 300 && lastDir == WALK_UP) {
								// A second up-tap within 300 ms of an up request places a ladder
								// through doubleTap 3 instead of issuing a new movement request.
								doubleTap = 3;
							} else if (isWalkable(playerCorseX, playerCorseY - 1)) {
								input = WALK_UP;
							} else {
								input = DIG_UP;
							}
						}
					}
				}
			}
			// Only non-map touches update the double-tap reference time.
			lastClicked = time;
		}
		}
		return true;
	}

	public void setSound(boolean hasSound) {
		soundEnabled = hasSound;
	}

	/**
	 * Ends the game by finishing the hosting activity.
	 */
	private void finishUp() {
		mParent.finish();
	}

	public void togglepause() {
	}

	private Activity mParent;
	private long lastClicked;

	public void setVibrator(Vibrator vibrator) {
		this.vibrator = vibrator;
	}

	public void setSaveSlot(int slot) {
		saveSlot = slot;
	}

	/**
	 * Takes the game's aim; it must be called before doStart. Null becomes a default standard game
	 * with no extra condition. Otherwise the limit, given in seconds, becomes timeLeft in
	 * milliseconds, collection aims tell the knapsack which ore counts, and the cash-start
	 * condition adds 5500 to the knapsack.
	 */
	public void setAim(GameSettings aim) {
		gameSettings = aim;
		if (aim == null) {
			gameSettings = new GameSettings(-1,"",GameSettings.AIM_STANDARD,0,0,0,"",0,0,GameSettings.CONDITION_NONE);
		} else {
			timeLeft = aim.getAimBronze() * 1000;
			if (aim.getMode() == GameSettings.AIM_SPEED_COLLECT_ITEM) {
				knapSack.setTargetType(aim.getTargetType());
			}
			if (aim.getCondition() == GameSettings.CONDITION_CASH_START) {
				knapSack.addCash(5500);
			}
		}
	}

	/**
	 * Stores an index into the difficulty tables; it must be 0 to 2 and set before doStart builds
	 * the map.
	 */
	public void setDifficulty(int difficulty) {
		this.difficulty = difficulty;
	}

	/**
	 * Handles hardware keys and returns true for the back key and the four d-pad keys, false
	 * otherwise. Back closes shop and backpack, zooms out of the map, or opens the quit prompt.
	 * The d-pad chooses walk or dig like a touch in play, and updatePhysics interprets the
	 * resulting code according to the current mode.
	 */
	public boolean onKeyDown(int keyCode){
		boolean handled = false;
		
		if(keyCode==KeyEvent.KEYCODE_BACK){
			if(inputMode==INPUT_MODE_SHOP || inputMode==INPUT_MODE_BACKPACK){
				input=LEFT_CORNER_PRESS;
			}else if(inputMode==INPUT_MODE_MAP){
				zoomIn = false;
				retractBubble(INPUT_MODE_MAP);
			}else if(inputMode!=INPUT_MODE_QUIT){
				bringInBubble(INPUT_MODE_QUIT);
				inputMode=INPUT_MODE_QUIT;
			}
			handled = true;
		}else if(keyCode==KeyEvent.KEYCODE_DPAD_DOWN){
			if(isWalkable(playerCorseX,playerCorseY+1)){
				input = WALK_DOWN;
			}else{
				input = DIG_DOWN;
			}
			handled = true;
		}else if(keyCode==KeyEvent.KEYCODE_DPAD_UP){
			if(isWalkable(playerCorseX,playerCorseY-1)){
				input = WALK_UP;
			}else{
				input = DIG_UP;
			}
			handled = true;
		}else if(keyCode==KeyEvent.KEYCODE_DPAD_LEFT){
			if(isWalkable(playerCorseX-1,playerCorseY)){
				input = WALK_LEFT;
			}else{
				input = DIG_LEFT;
			}
			handled = true;
		}else if(keyCode==KeyEvent.KEYCODE_DPAD_RIGHT){
			if(isWalkable(playerCorseX+1,playerCorseY)){
				input = WALK_RIGHT;
			}else{
				input = DIG_RIGHT;
			}
			handled=true;
		}
		return handled;
	}
}
