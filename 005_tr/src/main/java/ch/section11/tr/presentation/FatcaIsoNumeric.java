package ch.section11.tr.presentation;

import ch.section11.tr.fatcaxml2.CountryCodeType;
import ch.section11.tr.fatcaxml2.OrganisationPartyType;
import ch.section11.tr.util.CountryCodes;

import com.neovisionaries.i18n.CountryCode;

import java.util.Objects;

/**
 * ISO 3166-1 numeric country codes for the FATCA document reference ID generation, derived from alpha-2
 * country codes via {@link CountryCodes}. "XX" is not a real country and has no numeric code.
 */
public final class FatcaIsoNumeric {

	private FatcaIsoNumeric() {
		// utility class, no instances
	}

	/**
	 * The 3-digit ISO 3166-1 numeric code of an alpha-2 country code, or null when there is none ("XX", blank, an
	 * unknown code, or a country without a numeric code).
	 */
	public static String numeric3OrNull(String alpha2) {
		// Null and whitespace-only codes return before any lookup.
		if (Objects.isNull(alpha2) || alpha2.trim().isEmpty()) {
			return null;
		}
		// Surrounding whitespace is ignored, so " CH " is looked up as "CH".
		final CountryCode country = CountryCodes.byCodeIgnoreCase(alpha2.trim());
		// A code the lookup does not know also ends here with null.
		if (Objects.isNull(country) || country.getNumeric() < 0) {
			return null; //a negative numeric code means the country has none
		}
		return CountryCodes.numeric3(country);
	}

	/** Same as numeric3OrNull, but "" instead of null. */
	public static String numeric3OrEmpty(String alpha2) {
		final String numeric = numeric3OrNull(alpha2);
		return Objects.isNull(numeric) ? "" : numeric;
	}

	/**
	 * The 3-digit ISO 3166-1 numeric code of the first residence country of an organisation party, or "" when the
	 * party has none.
	 */
	public static String numeric3OrEmpty(OrganisationPartyType org) {
		// Only the first residence country counts; a null party, an empty list or a null first
		// entry gives "".
		if (Objects.isNull(org) || org.getResCountryCode().isEmpty() || Objects.isNull(org.getResCountryCode().get(0))) {
			return "";
		}
		// The first entry is cast to CountryCodeType; an entry of another type throws
		// ClassCastException.
		return numeric3OrEmpty(org.getResCountryCode().get(0).value());
	}

	/** True when a document reference ID can be generated for a TIN from this alpha-2 country code. */
	public static boolean hasNumericCode(String alpha2) {
		// Same criterion as numeric3OrNull, so "XX", blank and unknown codes give false.
		return Objects.nonNull(numeric3OrNull(alpha2));
	}
}
