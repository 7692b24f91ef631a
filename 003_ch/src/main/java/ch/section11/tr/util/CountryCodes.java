package ch.section11.tr.util;

import com.neovisionaries.i18n.CountryCode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * Gateway to the {@link CountryCode} ISO 3166-1 database that excludes the
 * codes {@code XI} and {@code XU} from all lookups and listings.
 */
public final class CountryCodes {

	private CountryCodes() {
	}

	/** Codes that are never returned by this class. */
	private static final Set<CountryCode> EXCLUDED = Collections.unmodifiableSet(EnumSet.of(CountryCode.XI, CountryCode.XU));

	/**
	 * Must stay declared after EXCLUDED, since buildValues reads it during static initialisation.
	 * The order follows CountryCode.values().
	 */
	private static final CountryCode[] VALUES = buildValues();

	private static CountryCode[] buildValues() {
		List<CountryCode> list = new ArrayList<>();
		for (CountryCode c : CountryCode.values()) {
			if (!EXCLUDED.contains(c)) {
				list.add(c);
			}
		}
		return list.toArray(new CountryCode[0]);
	}

	/**
	 *
	 * @param code
	 * @return true if the code is one of the excluded codes
	 */
	public static boolean isExcluded(CountryCode code) {
		return code != null && EXCLUDED.contains(code);
	}

	/**
	 * Turns excluded codes into the same null result an unknown code gives.
	 */
	private static CountryCode filter(CountryCode code) {
		return isExcluded(code) ? null : code;
	}

	/** Mirrors {@code CountryCode.values()} but without the excluded codes. */
	public static CountryCode[] values() {
		// A copy is returned so callers cannot change the shared array.
		return VALUES.clone();
	}

	/** Mirrors {@code CountryCode.getByCodeIgnoreCase(String)}. */
	public static CountryCode byCodeIgnoreCase(String code) {
		return filter(CountryCode.getByCodeIgnoreCase(code));
	}

	/**
	 * Returns the country for the given ISO 3166-1 Alpha-2 code, or {@code null} if
	 * the code is unknown or one of the excluded codes ({@code XI}, {@code XU}).
	 */
	public static CountryCode byAlpha2(String code) {
		return filter(CountryCode.getByAlpha2Code(code));
	}

	/** Mirrors {@code CountryCode.findByName(String)}. */
	public static List<CountryCode> findByName(String regex) {
		List<CountryCode> list = new ArrayList<>();
		for (CountryCode c : CountryCode.findByName(regex)) {
			if (!isExcluded(c)) {
				list.add(c);
			}
		}
		return list;
	}

	/** Numeric country code, zero-padded to three digits. */
	public static String numeric3(CountryCode code) {
		int numeric = Objects.requireNonNull(code, "code").getNumeric();
		// Pads to three digits. For example, 4 becomes "004" and 56 becomes "056". A null code
		// throws NullPointerException with the message "code".
		if (numeric < 10) {
			return "00" + Integer.toString(numeric);
		} else if (numeric < 100) {
			return "0" + Integer.toString(numeric);
		} else {
			return Integer.toString(numeric);
		}
	}

	/**
	 * @param code
	 * @return tax authority GIIN based on numeric3, or {@code null} for an unknown
	 *         or excluded code
	 */
	public static String taxAuthorityGiin(String code) {
		CountryCode cc = byCodeIgnoreCase(code);
		// For a country whose numeric code is 4, this gives "000000.00000.TA.004".
		return cc == null ? null : "000000.00000.TA." + numeric3(cc);
	}
}
