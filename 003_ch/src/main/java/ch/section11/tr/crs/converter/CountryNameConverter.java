package ch.section11.tr.crs.converter;

import ch.section11.tr.crs2.CountryCodeType;

import com.neovisionaries.i18n.CountryCode;

import javafx.util.StringConverter;

/**
 * This StringConverter converts the Country Code to an country name and a two-letter code back to a Country Code
 *
 */
public class CountryNameConverter extends StringConverter<CountryCodeType> {


	/* (non-Javadoc)
	 * @see javafx.util.StringConverter#toString(java.lang.Object)
	 */
	@Override
	public String toString(CountryCodeType countryCodeType) {
		if (countryCodeType != null) {
			// Shows the full country name, while fromString accepts only the two-letter code, so a
			// displayed name does not parse back.
			CountryCode code = CountryCode.getByAlpha2Code(countryCodeType.value());
			return code.getName();
		} else {
			return "";
		}
	}

	/* (non-Javadoc)
	 * @see javafx.util.StringConverter#fromString(java.lang.String)
	 */
	@Override
	public CountryCodeType fromString(String string) {
		return apply(string);
	}

	/**
	 * Converts a String with a two-letter country code to an Object of CountryCodeType
	 * @param string to convert
	 * @return CountryCodeType or null
	 */
	public static CountryCodeType apply(String string) {
		// Only text that is exactly two characters after trimming is looked up. For example, " de
		// " and "DE" resolve to the same constant.
		if ((string != null) && string.trim().length() == 2) {
			String prepString = string.trim().toUpperCase();
			for (CountryCodeType c : CountryCodeType.values()) {
				if (c.value().equalsIgnoreCase(prepString)){
					return c;
				}
			}
		}
		// Codes with no matching constant give null.
		return null;
	}
	

}
