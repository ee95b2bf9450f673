package au.com.norlenex.minedemo.filesystem;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps the save game of each slot (1 to 3) in a file of its own on external storage.
 */
public class FileAdaptor {

	private static File getSaveFile(int slot) {
		return new File(Environment.getExternalStorageDirectory(), "minedemo/slot" + slot + ".sav");
	}

	public static boolean hasSaveSlot(int slot) {
		return getSaveFile(slot).exists();
	}

	public static void deleteSaveFile(int slot) {
		getSaveFile(slot).delete();
	}

	/**
	 * @return false when the file cannot be written
	 */
	public static boolean saveGameFile(SaveGame save) {
		File file = getSaveFile(save.getId());
		file.getParentFile().mkdirs();
		try {
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
			try {
				out.writeObject(save);
			} finally {
				out.close();
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * @return the slot's save game, null when it has none
	 */
	public static SaveGame loadSaveFromFile(int slot) {
		File file = getSaveFile(slot);
		if (!file.exists()) return null;
		try {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
			try {
				return (SaveGame) in.readObject();
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		} catch (ClassNotFoundException e) {
			return null;
		}
	}
}
