/*
 * Converts CountryCodeType constants to and from their code text for JavaFX controls. fromString
 * delegates to the static apply, which is public so the same parsing can be used without a
 * converter instance.
 */
package ch.section11.tr.carf.converter;

import ch.section11.tr.carf.CountryCodeType;

import javafx.util.StringConverter;

public class CountryCodeConverter extends StringConverter<CountryCodeType> {

    @Override
    public String toString(CountryCodeType countryCodeType) {
        if (countryCodeType!=null) {
            return countryCodeType.value();
        }
        return "";
    }

    @Override
    public CountryCodeType fromString(String string) {
        return CountryCodeConverter.apply(string);
    }
    public static CountryCodeType apply(String string){
        if(string!=null) {
            // Trimmed input must be two characters long, or the untrimmed input must equal OECD in
            // any case, so " OECD" returns null.
            if (string.trim().length() == 2 || string.equalsIgnoreCase("OECD")) {
                String prepString = string.trim().toUpperCase();
                for (CountryCodeType c : CountryCodeType.values()) {
                    if (c.value().equalsIgnoreCase(prepString)) return c;
                }
            }
        }
        // Null, wrong-length or unmatched input yields null rather than throwing.
        return null;
    }
}
