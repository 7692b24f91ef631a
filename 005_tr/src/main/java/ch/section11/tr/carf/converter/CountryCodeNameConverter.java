/*
 * Converts between the country code enum and country names. toString looks up the name through
 * CountryCodes. apply looks the name up in a static, lower-cased index that is built once when the
 * class loads.
 */
package ch.section11.tr.carf.converter;

import ch.section11.tr.carf.CountryCodeType;
import ch.section11.tr.model.EnumCodes;
import ch.section11.tr.util.CountryCodes;

import com.neovisionaries.i18n.CountryCode;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import javafx.util.StringConverter;

public class CountryCodeNameConverter extends StringConverter<CountryCodeType> {

    /**
     * Filled at class initialization from every CountryCode that has a name and whose alpha-2 code
     * also exists in CountryCodeType. The map is unmodifiable afterwards.
     */
    private static final Map<String, CountryCodeType> BY_NAME = buildNameIndex();

    private static Map<String, CountryCodeType> buildNameIndex() {
        Map<String, CountryCodeType> index = new HashMap<>();
        for (CountryCode c : CountryCodes.values()) {
            if (c.getName() != null) {
                CountryCodeType cc = EnumCodes.fromValueOrNull(CountryCodeType.class, c.getAlpha2());
                if (cc != null) {
                    // When two codes share a name, putIfAbsent keeps the first one, so the
                    // iteration order of CountryCodes.values() decides. Keys use Locale.ROOT so
                    // lower-casing does not depend on the default locale.
                    index.putIfAbsent(c.getName().toLowerCase(Locale.ROOT), cc);
                }
            }
        }
        return Collections.unmodifiableMap(index);
    }

    @Override
    public String toString(CountryCodeType countryCodeType) {
        if(countryCodeType!=null) {
            // Falls back to the bare code when CountryCodes has no entry for it or the entry's
            // name is null.
            return Optional.ofNullable(CountryCodes.byAlpha2(countryCodeType.value()))
                    .map(CountryCode::getName)
                    .orElse(countryCodeType.value());
        }
        return "";
    }

    @Override
    public CountryCodeType fromString(String s) {
        return apply(s);
    }

    public static CountryCodeType apply(String string) {
        // The length test runs on the untrimmed text, so strings of two characters or fewer, such
        // as a bare code, return null. Longer strings must equal a full name after trimming and
        // lower-casing; there is no prefix matching.
        if (string == null || string.length() <= 2) {
            return null;
        }
        return BY_NAME.get(string.trim().toLowerCase(Locale.ROOT));
    }
}
