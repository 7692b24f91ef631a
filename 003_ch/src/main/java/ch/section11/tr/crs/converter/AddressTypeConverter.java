/*
 * Converts between OECDLegalAddressTypeEnumType and its code text for JavaFX controls. toString
 * gives the bare code, or an empty string for null; fromString delegates to apply, so a list entry
 * such as "OECD301 - description" maps back to its constant and text it does not recognise gives
 * null.
 */
package ch.section11.tr.crs.converter;

import ch.section11.tr.crs2.OECDLegalAddressTypeEnumType;

import javafx.util.StringConverter;

/**
 * This StringConverter converts the OECDLegalAddressTypeEnumType to a String and vice versa
 *
 */
public class AddressTypeConverter extends StringConverter<OECDLegalAddressTypeEnumType> {

	@Override
	public String toString(OECDLegalAddressTypeEnumType type) {
		if (type != null) {
			return type.value();
		} else {
			return "";
		}
	}

	@Override
	public OECDLegalAddressTypeEnumType fromString(String string) {
		return apply(string);
	}

	/**
	 * Converts a String starting with the code (e.g. "OECD301 - description") to a OECDLegalAddressTypeEnumType
	 * @param string to convert
	 * @return converted object or null
	 */
	public static OECDLegalAddressTypeEnumType apply(String string) {
		// Trimmed input under seven characters, the length of a code like OECD301, gives null;
		// otherwise the text is upper-cased and the first constant in declaration order whose code
		// is a prefix is returned.
		if ((string != null) && !string.isEmpty() && string.trim().length() >= 7) {
			String prepString = string.trim().toUpperCase();
			for (OECDLegalAddressTypeEnumType c : OECDLegalAddressTypeEnumType.values()) {
				if (prepString.startsWith(c.value())) {
					return c;
				}
			}
		}
		return null;
	}

}
