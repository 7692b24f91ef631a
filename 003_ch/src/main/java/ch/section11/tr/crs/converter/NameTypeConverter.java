/*
 * Converts between OECDNameTypeEnumType and its code text for JavaFX controls. toString gives the
 * bare code, or an empty string for null; fromString delegates to apply, so an entry such as
 * "OECD201 - description" maps back to its constant.
 */
package ch.section11.tr.crs.converter;

import ch.section11.tr.crs2.OECDNameTypeEnumType;

import javafx.util.StringConverter;

/**
 * This StringConverter converts the OECDNameTypeEnumType to a String and vice versa
 *
 */
public class NameTypeConverter extends StringConverter<OECDNameTypeEnumType> {

	@Override
	public String toString(OECDNameTypeEnumType type) {
		if (type != null) {
			return type.value();
		} else {
			return "";
		}
	}

	@Override
	public OECDNameTypeEnumType fromString(String string) {
		return apply(string);
	}

	/**
	 * Converts a String starting with the code (e.g. "OECD201 - description") to a OECDNameTypeEnumType
	 * @param string to convert
	 * @return converted object or null
	 */
	public static OECDNameTypeEnumType apply(String string) {
		// Seven characters is the length of a code such as OECD201; shorter trimmed text gives
		// null, and otherwise the first constant whose code is a prefix of the upper-cased text
		// wins.
		if ((string != null) && !string.isEmpty() && string.trim().length() >= 7) {
			String prepString = string.trim().toUpperCase();
			for (OECDNameTypeEnumType c : OECDNameTypeEnumType.values()) {
				if (prepString.startsWith(c.value())) {
					return c;
				}
			}
		}
		return null;
	}

}
