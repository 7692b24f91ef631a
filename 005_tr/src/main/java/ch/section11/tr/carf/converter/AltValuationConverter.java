/*
 * Shows the alternative valuation enum as "value: description" and parses it back by matching the
 * leading value, so a selected list entry resolves to its constant.
 */
package ch.section11.tr.carf.converter;

import ch.section11.tr.carf.AltValuationEnumType;

import javafx.util.StringConverter;

public class AltValuationConverter extends StringConverter<AltValuationEnumType> {
    @Override
    public String toString(AltValuationEnumType altValuationEnumType) {
        if(altValuationEnumType!=null){
            return altValuationEnumType.value()+": "+altValuationEnumType.description();
        }
        return "";
    }

    @Override
    public AltValuationEnumType fromString(String s) {
        return apply(s);
    }

    public static AltValuationEnumType apply(String string){
        // There is no minimum length here. Upper-casing lets lowercase input match. The first
        // constant in declaration order whose value prefixes the trimmed text is returned, and
        // null or empty input returns null.
        if(string != null && !string.isEmpty()) {
            String prepString = string.trim().toUpperCase();;
            for (AltValuationEnumType c : AltValuationEnumType.values()) {
                if (prepString.startsWith(c.value())) {
                    return c;
                }
            }
        }
        return null;
    }
}
