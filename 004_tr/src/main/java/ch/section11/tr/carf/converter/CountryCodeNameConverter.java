/*
 * Shows CountryCodeType values as country names from the nv-i18n CountryCode enum and maps typed
 * names back to constants through the alpha-2 code.
 */
package ch.section11.tr.carf.converter;

import ch.section11.tr.carf.CountryCodeType;

import com.neovisionaries.i18n.CountryCode;

import javafx.util.StringConverter;

public class CountryCodeNameConverter extends StringConverter<CountryCodeType> {
    @Override
    public String toString(CountryCodeType countryCodeType) {
        if (countryCodeType != null) {
            CountryCode code = CountryCode.getByAlpha2Code(countryCodeType.value());
            // A code that CountryCode does not recognise falls back to the raw code text, so the
            // control never shows an empty entry for a non-null value.
            return code != null ? code.getName() : countryCodeType.value();
        }
        return "";
    }

    @Override
    public CountryCodeType fromString(String string) {
        return CountryCodeNameConverter.apply(string);
    }

    public static CountryCodeType apply(String string) {
        if (string != null) {
            // Length is checked before trimming, and input of two characters or fewer is skipped,
            // so a bare code such as "DE" returns null here.
            if (string.length() > 2) {
                String prepString = string.trim();
                for (CountryCode c : CountryCode.values()) {
                    // The trimmed input must equal a whole country name, ignoring case. The first
                    // match is converted through CountryCodeType.fromValue with its alpha-2 code.
                    if (c.getName().equalsIgnoreCase(prepString)) return CountryCodeType.fromValue(c.getAlpha2());
                }
            }
        }
        return null;
    }
}
