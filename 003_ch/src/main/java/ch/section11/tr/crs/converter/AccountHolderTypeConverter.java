/*
 * Converts between CrsAcctHolderTypeEnumType and its code text for JavaFX controls. toString gives
 * the bare code, or an empty string for null. fromString delegates to apply, which accepts the
 * code followed by any text, so an entry such as "CRS101 - description" maps back to its constant
 * and text it does not recognise gives null.
 */
package ch.section11.tr.crs.converter;

import ch.section11.tr.crs2.CrsAcctHolderTypeEnumType;

import javafx.util.StringConverter;

/**
 * This StringConverter converts the CrsAcctHolderTypeEnumType to a String and vice versa
 *
 */
public class AccountHolderTypeConverter extends StringConverter<CrsAcctHolderTypeEnumType> {

	@Override
	public String toString(CrsAcctHolderTypeEnumType type) {
		if (type != null) {
			return type.value();
		} else {
			return "";
		}
	}

	@Override
	public CrsAcctHolderTypeEnumType fromString(String string) {
		return apply(string);
	}

	/**
	 * Converts a String starting with the code (e.g. "CRS101 - description") to a CrsAcctHolderTypeEnumType
	 * @param string to convert
	 * @return converted object or null
	 */
	public static CrsAcctHolderTypeEnumType apply(String string) {
		// Trimmed input shorter than six characters gives null at once; otherwise " crs101 - x" is
		// trimmed and upper-cased, and the first constant in declaration order whose code is a
		// prefix wins.
		if ((string != null) && !string.isEmpty() && string.trim().length() >= 6) {
			String prepString = string.trim().toUpperCase();
			for (CrsAcctHolderTypeEnumType c : CrsAcctHolderTypeEnumType.values()) {
				if (prepString.startsWith(c.value())) {
					return c;
				}
			}
		}
		return null;
	}

}
