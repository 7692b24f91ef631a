/*
 * Maps CountryCodeType to its two-letter code and back, giving an empty string for null and null
 * for any text that is not exactly one known code.
 */
package ch.section11.tr.crs.converter;

import ch.section11.tr.crs2.CountryCodeType;

import javafx.util.StringConverter;

/**
 * This StringConverter converts the CountryCodeType to its two-letter code and back
 *
 */
public class CountryCodeConverter extends StringConverter<CountryCodeType> {

	@Override
	public String toString(CountryCodeType countryCodeType) {
		if (countryCodeType != null) {
			return countryCodeType.value();
		} else {
			return "";
		}
	}

	@Override
	public CountryCodeType fromString(String string) {
		return apply(string);
	}

	/**
	 * Converts a two-letter country code (case ignored) to a CountryCodeType
	 * @param string to convert
	 * @return CountryCodeType or null
	 */
	public static CountryCodeType apply(String string) {
		// Surrounding spaces are ignored but nothing may follow the code: " de " is trimmed to two
		// letters and compared with every constant, while "DE - Germany" is longer than two and
		// gives null.
		if ((string != null) && string.trim().length() == 2) {
			String prepString = string.trim().toUpperCase();
			for (CountryCodeType c : CountryCodeType.values()) {
				if (c.value().equalsIgnoreCase(prepString)) {
					return c;
				}
			}
		}
		return null;
	}

}
