package ch.section11.tr.util;

import java.io.File;
import java.util.prefs.Preferences;

/**
 * Access to the "last used folder" kept by earlier releases in a single user
 * preference: node {@code NODE_PATH}, key {@code KEY}.
 */
public final class LegacyLastUsedFolder {

	/**
	 * Node path and key must stay as they are, or values stored by earlier releases can no longer
	 * be read.
	 */
	public static final String NODE_PATH = "/de/obleria/ideasy/util";
	public static final String KEY = "usedFolder";

	private LegacyLastUsedFolder() {
		// utility class
	}

	private static Preferences node() {
		return Preferences.userRoot().node(NODE_PATH);
	}
	
	/**
	 * Stores a folder to be the last used folder. Removes the value if a null
	 * String is passed
	 * 
	 * @param pathToFolder path of the last used folder as string
	 */
	public static void set(String pathToFolder) {
	
		final Preferences prefs = node();

		if (pathToFolder != null) {
			prefs.put(KEY, pathToFolder);
		} else {
			prefs.remove(KEY);
		}
	}
	/**
	 * @return the legacy last used folder, or {@code null} when there is no
	 *     valid one
	 */
	public static File getAsFile() {
		String fileName;
		try {
			// A preferences store that cannot be read counts as having no folder.
			fileName = node().get(KEY, null);
		} catch (Exception e) {
			fileName = null;
		}
		if (fileName == null) {
			return null;
		}
		File f = new File(fileName);
		// A stored path that is gone or is not a directory gives null.
		return f.exists() && f.isDirectory() ? f : null;
	}
}
