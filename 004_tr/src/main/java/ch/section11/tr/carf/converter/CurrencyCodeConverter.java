/*
 * Converts CurrCodeType constants to and from their code text for JavaFX controls, with the static
 * apply doing the parsing.
 */
package ch.section11.tr.carf.converter;

import ch.section11.tr.carf.CurrCodeType;

import javafx.util.StringConverter;

public class CurrencyCodeConverter extends StringConverter<CurrCodeType> {

    @Override
    public String toString(CurrCodeType currCodeType) {
        if (currCodeType!=null) {
            return currCodeType.value();
        }
        return "";
    }

    @Override
    public CurrCodeType fromString(String string) {
        return CurrencyCodeConverter.apply(string);
    }

    public static CurrCodeType apply(String string){
        if(string!=null) {
            // Only input that is three characters after trimming is looked up, ignoring case. "
            // usd" finds the constant whose value is USD if there is one, and every other input
            // returns null.
            if (string.trim().length() == 3) {
                String prepString = string.trim().toUpperCase();
                for (CurrCodeType c : CurrCodeType.values()) {
                    if (c.value().equalsIgnoreCase(prepString)) return c;
                }
            }
        }
        return null;
    }
}
