/*
 * Holds the sound and vibration flags read from the options row; without setters they stay as
 * constructed.
 */
package au.com.norlenex.minedemo.db;

/**
 * The stored options: sound and vibration.
 */
public class OptionsSet {

	private boolean sound;
	private boolean vibrate;

	public OptionsSet(boolean sound, boolean vibrate) {
		this.sound = sound;
		this.vibrate = vibrate;
	}

	public boolean isSound() {
		return sound;
	}

	public boolean isVibrate() {
		return vibrate;
	}
}
