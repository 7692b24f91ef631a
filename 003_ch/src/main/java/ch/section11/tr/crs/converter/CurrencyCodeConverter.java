/*
 * Maps CurrCodeType to its three-letter code and back, giving an empty string for null and null
 * for any text that is not exactly one known code.
 */
package ch.section11.tr.crs.converter;

import ch.section11.tr.crs2.CurrCodeType;

import javafx.util.StringConverter;

/**
 * This StringConverter converts the CurrCodeType to its three-letter code and back
 *
 */
public class CurrencyCodeConverter extends StringConverter<CurrCodeType> {

	@Override
	public String toString(CurrCodeType currCodeType) {
		if (currCodeType != null) {
			return currCodeType.value();
		} else {
			return "";
		}
	}

	@Override
	public CurrCodeType fromString(String string) {
		return apply(string);
	}

	/**
	 * Converts a three-letter currency code (case ignored) to a CurrCodeType
	 * @param string to convert
	 * @return CurrCodeType or null
	 */
	public static CurrCodeType apply(String string) {
		// Surrounding spaces are ignored but the trimmed text must be exactly three characters: "
		// chf " is compared with every constant as "CHF", while "CHF - franc" gives null.
		if ((string != null) && string.trim().length() == 3) {
			String prepString = string.trim().toUpperCase();
			for (CurrCodeType c : CurrCodeType.values()) {
				if (c.value().equalsIgnoreCase(prepString)) {
					return c;
				}
			}
		}
		return null;
	}

}
