/*
 * Converts between CrsCtrlgPersonTypeEnumType and its code text for JavaFX controls. toString
 * gives the bare code, or an empty string for null. fromString delegates to apply, which accepts
 * the code followed by any text, such as "CRS801 - description", and returns null when no code
 * matches.
 */
package ch.section11.tr.crs.converter;

import ch.section11.tr.crs2.CrsCtrlgPersonTypeEnumType;

import javafx.util.StringConverter;

/**
 * This StringConverter converts the CrsCtrlgPersonTypeEnumType to a String and vice versa
 *
 */
public class CtrlPersonTypeConverter extends StringConverter<CrsCtrlgPersonTypeEnumType> {

	@Override
	public String toString(CrsCtrlgPersonTypeEnumType type) {
		if (type != null) {
			return type.value();
		} else {
			return "";
		}
	}

	@Override
	public CrsCtrlgPersonTypeEnumType fromString(String string) {
		return apply(string);
	}

	/**
	 * Converts a String starting with the code (e.g. "CRS801 - description") to a CrsCtrlgPersonTypeEnumType
	 * @param string to convert
	 * @return converted object or null
	 */
	public static CrsCtrlgPersonTypeEnumType apply(String string) {
		// Trimmed input under six characters gives null at once; otherwise " crs801 - x" becomes
		// "CRS801 - X", and the first constant in declaration order whose code is a prefix is
		// returned.
		if ((string != null) && !string.isEmpty() && string.trim().length() >= 6) {
			String prepString = string.trim().toUpperCase();
			for (CrsCtrlgPersonTypeEnumType c : CrsCtrlgPersonTypeEnumType.values()) {
				if (prepString.startsWith(c.value())) {
					return c;
				}
			}
		}
		return null;
	}

}
