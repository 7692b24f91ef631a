/*
 * Displays CountryCodeType values as country names but parses only two-letter codes back. A name
 * produced by toString is longer than two characters, so passing it to fromString returns null.
 */
package ch.section11.tr.carf.converter;

import ch.section11.tr.carf.CountryCodeType;

import com.neovisionaries.i18n.CountryCode;

import javafx.util.StringConverter;

public class CountryNameConverter extends StringConverter<CountryCodeType> {
    @Override
    public String toString(CountryCodeType countryCodeType) {
        if (countryCodeType != null) {
            // The code text is looked up as an alpha-2 code in CountryCode to get the displayed
            // name.
            CountryCode code = CountryCode.getByAlpha2Code(countryCodeType.value());
            return code.getName();
        }
        return "";
    }

    @Override
    public CountryCodeType fromString(String string) {
        return CountryNameConverter.apply(string);
    }
    public static CountryCodeType apply(String string){
        if(string!=null) {
            // Trimmed length must be exactly two. Matching ignores case, so " ch " resolves like
            // "CH" when that constant exists.
            if (string.trim().length() == 2) {
                String prepString = string.trim().toUpperCase();
                for (CountryCodeType c : CountryCodeType.values()) {
                    if (c.value().equalsIgnoreCase(prepString)) return c;
                }
            }
        }
        return null;
    }
}
