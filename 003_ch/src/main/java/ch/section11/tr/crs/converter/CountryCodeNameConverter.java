package ch.section11.tr.crs.converter;

import ch.section11.tr.crs2.CountryCodeType;

import com.neovisionaries.i18n.CountryCode;

import javafx.util.StringConverter;

/**
 * This StringConverter converts the Country Code to an country name and vice versa 
 *
 */
public class CountryCodeNameConverter extends StringConverter<CountryCodeType> {


	/* (non-Javadoc)
	 * @see javafx.util.StringConverter#toString(java.lang.Object)
	 */
	@Override
	public String toString(CountryCodeType countryCodeType) {
		if (countryCodeType != null) {
			return CountryCode.getByAlpha2Code(countryCodeType.value()).getName();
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
	 * Converts a String of a country name to an Object of CountryCodeType
	 * @param string to convert
	 * @return CountryCodeType or null
	 */
	public static CountryCodeType apply(String string) {
		// The length test runs on the untrimmed text. Names match whole and ignoring case, so
		// "germany" finds the entry whose name is Germany.
		if ((string != null) && string.length() > 2) {
			String prepString = string.trim();
			// The first name in the library's enumeration order that matches wins. A partial name
			// matches nothing and gives null.
			for (CountryCode c : CountryCode.values()) {
				if (c.getName().equalsIgnoreCase(prepString)){
					return CountryCodeType.fromValue(c.getAlpha2());
				}
			}
		}
		return null;
	}
	

}
