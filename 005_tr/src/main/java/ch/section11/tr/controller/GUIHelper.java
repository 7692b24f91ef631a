/*
 * Builds regexes and TextFormatter filters that limit a field's text to a length or to a set of
 * letters.
 */
package ch.section11.tr.controller;

import java.util.function.UnaryOperator;

import javafx.scene.control.TextFormatter;
import javafx.scene.control.TextFormatter.Change;

/**
 * Input filters for text fields and table cells.
 */
public final class GUIHelper {

	private GUIHelper() {
	}

	/** Any characters, at most maxLength of them. */
	public static String charRegex(int maxLength) {
		// (?s) lets the dot match line breaks as well; for example, charRegex(3) yields
		// (?s).{0,3}.
		return "(?s).{0," + maxLength + "}";
	}

	/** Letters only, at most maxLength of them. */
	public static String charOnlyRegex(int maxLength) {
		// Only ASCII letters match, so accented letters are refused.
		return "[a-zA-Z]{0," + maxLength + "}";
	}

	/**
	 * Filter that accepts a change only when the resulting text matches the regex; other changes
	 * are dropped.
	 */
	public static UnaryOperator<Change> getTextChangeFormatter(String regex) {
		// Tests the whole text the change would leave, so a paste that breaks the pattern is
		// refused entirely rather than cut.
		return change -> change.getControlNewText().matches(regex) ? change : null;
	}

	/** Formatter that limits the text to maxLength characters. */
	public static TextFormatter<String> getCharacterFilter(int maxLength) {
		// With maxLength 5, typing a sixth character is vetoed and the text stays at 5.
		return new TextFormatter<>(change -> change.getControlNewText().length() <= maxLength ? change : null);
	}
}
