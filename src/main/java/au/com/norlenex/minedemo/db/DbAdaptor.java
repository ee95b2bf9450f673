package au.com.norlenex.minedemo.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import au.com.norlenex.minedemo.GameProgress;

/**
 * Stores the options and the best result of each completed challenge.
 */
public class DbAdaptor {

	private static final String DATABASE_NAME = "minedemo";
	private static final int DATABASE_VERSION = 1;

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// a new install starts with sound and vibration on
			db.execSQL("create table options (sound integer not null, vibrate integer not null)");
			db.execSQL("insert into options values (1, 1)");
			// best is the time left in ms: more is better
			db.execSQL("create table progress (level integer primary key, best integer not null)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	private DatabaseHelper helper;
	private SQLiteDatabase db;

	public DbAdaptor(Context context) {
		helper = new DatabaseHelper(context);
	}

	public void open() {
		db = helper.getWritableDatabase();
	}

	public void close() {
		helper.close();
	}

	public OptionsSet getOptions() {
		Cursor c = db.rawQuery("select sound, vibrate from options", null);
		c.moveToFirst();
		OptionsSet options = new OptionsSet(c.getInt(0) == 1, c.getInt(1) == 1);
		c.close();
		return options;
	}

	public void toggleSound() {
		db.execSQL("update options set sound = 1 - sound");
	}

	public void toggleVibrate() {
		db.execSQL("update options set vibrate = 1 - vibrate");
	}

	/**
	 * @return the progress of each level played to its target, ordered by level code
	 */
	public GameProgress[] getGameProgress() {
		Cursor c = db.rawQuery("select level, best from progress order by level", null);
		GameProgress[] progress = new GameProgress[c.getCount()];
		for (int i = 0; c.moveToNext(); i++) {
			progress[i] = new GameProgress(c.getInt(0), c.getInt(1));
		}
		c.close();
		return progress;
	}

	/**
	 * records a level's best, keeping a better one stored before
	 * 
	 * @param best, the time left in ms
	 */
	public void submitGameProgress(int levelCode, int best) {
		db.execSQL("insert or ignore into progress values (?, ?)", new Object[] { levelCode, best });
		db.execSQL("update progress set best = ? where level = ? and best < ?", new Object[] { best, levelCode, best });
	}
}
