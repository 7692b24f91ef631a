/*
 * Converts between AcctNumberTypeEnumType and its code text for JavaFX controls. toString gives
 * the bare code, or an empty string for null; fromString delegates to apply, which accepts the
 * code followed by a description and returns null for anything it does not recognise.
 */
package ch.section11.tr.crs.converter;

import ch.section11.tr.crs2.AcctNumberTypeEnumType;

import javafx.util.StringConverter;

/**
 * This StringConverter converts the AcctNumberTypeEnumType to a String and vice versa
 *
 */
public class AccountNumberTypeConverter extends StringConverter<AcctNumberTypeEnumType> {

	@Override
	public String toString(AcctNumberTypeEnumType type) {
		if (type != null) {
			return type.value();
		} else {
			return "";
		}
	}

	@Override
	public AcctNumberTypeEnumType fromString(String string) {
		return apply(string);
	}

	/**
	 * Converts a String starting with the code (e.g. "OECD601 - description") to a AcctNumberTypeEnumType
	 * @param string to convert
	 * @return converted object or null
	 */
	public static AcctNumberTypeEnumType apply(String string) {
		// Seven characters is the length of a code such as OECD601: "oecd60" gives null without a
		// search, while "oecd601 - x" is upper-cased and the first constant whose code is a prefix
		// is returned.
		if ((string != null) && !string.isEmpty() && string.trim().length() >= 7) {
			String prepString = string.trim().toUpperCase();
			for (AcctNumberTypeEnumType c : AcctNumberTypeEnumType.values()) {
				if (prepString.startsWith(c.value())) {
					return c;
				}
			}
		}
		return null;
	}

}
