/*
 * Converts between CrsMessageTypeIndicEnumType and its code text for JavaFX controls. toString
 * gives the bare code, or an empty string for null. fromString delegates to apply, which accepts
 * the code followed by any text, such as "CRS701 - description", and returns null when no code
 * matches.
 */
package ch.section11.tr.crs.converter;

import ch.section11.tr.crs2.CrsMessageTypeIndicEnumType;

import javafx.util.StringConverter;

/**
 * This StringConverter converts the CrsMessageTypeIndicEnumType to a String and vice versa
 *
 */
public class MessageTypeConverter extends StringConverter<CrsMessageTypeIndicEnumType> {

	@Override
	public String toString(CrsMessageTypeIndicEnumType type) {
		if (type != null) {
			return type.value();
		} else {
			return "";
		}
	}

	@Override
	public CrsMessageTypeIndicEnumType fromString(String string) {
		return apply(string);
	}

	/**
	 * Converts a String starting with the code (e.g. "CRS701 - description") to a CrsMessageTypeIndicEnumType
	 * @param string to convert
	 * @return converted object or null
	 */
	public static CrsMessageTypeIndicEnumType apply(String string) {
		// Trimmed input under six characters gives null at once; otherwise the text is
		// upper-cased, and the first constant in declaration order whose code is a prefix is
		// returned.
		if ((string != null) && !string.isEmpty() && string.trim().length() >= 6) {
			String prepString = string.trim().toUpperCase();
			for (CrsMessageTypeIndicEnumType c : CrsMessageTypeIndicEnumType.values()) {
				if (prepString.startsWith(c.value())) {
					return c;
				}
			}
		}
		return null;
	}

}
