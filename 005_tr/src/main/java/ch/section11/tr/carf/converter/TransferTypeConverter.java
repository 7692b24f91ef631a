package ch.section11.tr.carf.converter;

import ch.section11.tr.carf.TransferTypeEnumType;

import javafx.util.StringConverter;

/**
 * Shows the transfer type enum as "value: description" and parses text back by matching the
 * leading value, ignoring the description.
 */
public class TransferTypeConverter extends StringConverter<TransferTypeEnumType> {
    @Override
    public String toString(TransferTypeEnumType transferTypeEnumType) {
        if(transferTypeEnumType!=null) {
            return transferTypeEnumType.value()+": "+transferTypeEnumType.description();
        }
        return "";
    }

    @Override
    public TransferTypeEnumType fromString(String s) {
        return apply(s);
    }

    public static TransferTypeEnumType apply(String string){
        // There is no length floor. Lowercase input still matches after upper-casing. The first
        // constant in declaration order that prefixes the text wins, and otherwise the result is
        // null.
        if(string != null && !string.isEmpty()) {
            String prepString = string.trim().toUpperCase();;
            for (TransferTypeEnumType c : TransferTypeEnumType.values()) {
                if (prepString.startsWith(c.value())) {
                    return c;
                }
            }
        }
        return null;
    }
}
