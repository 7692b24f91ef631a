/*
 * Converts a country code enum to its code and back. Unlike the other converters, parsing uses
 * exact, case-insensitive equality instead of prefix matching.
 */
package ch.section11.tr.carf.converter;

import ch.section11.tr.carf.CountryCodeType;

import javafx.util.StringConverter;

public class CountryCodeConverter extends StringConverter<CountryCodeType> {
    @Override
    public String toString(CountryCodeType countryCodeType) {
        if(countryCodeType!=null) {
            return countryCodeType.value();
        }
        return "";
    }

    @Override
    public CountryCodeType fromString(String s) {
        return apply(s);
    }

    public static CountryCodeType apply(String string){
        // Only text that is exactly two characters after trimming is looked up. For example, " ab
        // " is compared as "AB", while "abc" returns null without any search.
        if(string != null && string.trim().length() == 2) {
            String prepString = string.trim().toUpperCase();;
            for (CountryCodeType c : CountryCodeType.values()) {
                if (c.value().equalsIgnoreCase(prepString)) {
                    return c;
                }
            }
        }
        return null;
    }
}
