package au.com.norlenex.minedemo.filesystem;

import android.os.Environment;

import au.com.norlenex.minedemo.types.KnapSack;
import au.com.norlenex.minedemo.types.Ore;
import au.com.norlenex.minedemo.types.ShopItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Keeps the save game of each slot (1 to 3) in a file of its own on external storage.
 */
public class FileAdaptor {

	/**
	 * The classes a save game is written with: any other class in a slot file is refused unread.
	 */
	private static final Set<String> SAVE_CLASSES = new HashSet<String>(Arrays.asList(SaveGame.class.getName(),
			KnapSack.class.getName(), ShopItem.class.getName(), ShopItem[].class.getName(), Ore.class.getName(),
			int[][].class.getName(), int[].class.getName(), String[].class.getName(), ArrayList.class.getName(),
			HashSet.class.getName(), Integer.class.getName(), Number.class.getName()));

	/**
	 * Checks every class named in the stream against SAVE_CLASSES before any object is built. A
	 * class outside the set fails the whole read with InvalidClassException, an IOException, so
	 * loadSaveFromFile returns null.
	 */
	private static class SaveGameInputStream extends ObjectInputStream {

		SaveGameInputStream(InputStream in) throws IOException {
			super(in);
		}

		@Override
		protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
			if (!SAVE_CLASSES.contains(desc.getName())) throw new InvalidClassException(desc.getName(), "not part of a save game");
			return super.resolveClass(desc);
		}
	}

	private static File getSaveFile(int slot) {
		// The slot number goes into the name: slot 2 is minedemo/slot2.sav under the external
		// storage directory.
		return new File(Environment.getExternalStorageDirectory(), "minedemo/slot" + slot + ".sav");
	}

	public static boolean hasSaveSlot(int slot) {
		return getSaveFile(slot).exists();
	}

	public static void deleteSaveFile(int slot) {
		// Deleting a slot that has no file does nothing.
		getSaveFile(slot).delete();
	}

	/**
	 * @return false when the file cannot be written
	 */
	public static boolean saveGameFile(SaveGame save) {
		File file = getSaveFile(save.getId());
		// When the folder cannot be made, the FileOutputStream below throws and the save reports
		// false.
		file.getParentFile().mkdirs();
		try {
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
			try {
				out.writeObject(save);
			} finally {
				// Closes even when writeObject throws; an IOException from close also makes the
				// save report false.
				out.close();
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * @return the slot's save game, null when it has none or its file holds no save game
	 */
	public static SaveGame loadSaveFromFile(int slot) {
		File file = getSaveFile(slot);
		// A slot that was never saved gives null without opening anything.
		if (!file.exists()) return null;
		try {
			FileInputStream fileIn = new FileInputStream(file);
			try {
				return (SaveGame) new SaveGameInputStream(fileIn).readObject();
			} finally {
				fileIn.close();
			}
		} catch (IOException e) {
			return null;
		} catch (ClassNotFoundException e) {
			return null;
		}
	}
}
