/*
 * Looks up suite texts by key in the messages bundle, which is loaded once when the class
 * initializes.
 */
package ch.section11.tr;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Texts of the suite (version, build, dialog buttons) from the messages bundle.
 */
public class Messages {

	private static final String BUNDLE_NAME = "ch.section11.tr.messages";

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key does not throw; it comes back framed in exclamation marks, so the gap
			// shows up in the interface.
			return '!' + key + '!';
		}
	}
}
