/*
 * Shows the exchange type enum as "value: description" and parses text back by matching its
 * leading value.
 */
package ch.section11.tr.carf.converter;

import ch.section11.tr.carf.ExchangeTypeEnumType;

import javafx.util.StringConverter;

public class ExchangeTypeConverter extends StringConverter<ExchangeTypeEnumType> {
    @Override
    public String toString(ExchangeTypeEnumType exchangeTypeEnumType) {
        if(exchangeTypeEnumType!=null) {
            return exchangeTypeEnumType.value()+": "+exchangeTypeEnumType.description();
        }
        return "";
    }

    @Override
    public ExchangeTypeEnumType fromString(String s) {
        return apply(s);
    }

    public static ExchangeTypeEnumType apply(String string){
        // There is no minimum length. For example, "x: anything" becomes "X: ANYTHING", and the
        // first constant in declaration order whose value it starts with is returned. No match,
        // null, or empty input returns null.
        if(string != null && !string.isEmpty()) {
            String prepString = string.trim().toUpperCase();;
            for (ExchangeTypeEnumType c : ExchangeTypeEnumType.values()) {
                if (prepString.startsWith(c.value())) {
                    return c;
                }
            }
        }
        return null;
    }
}
