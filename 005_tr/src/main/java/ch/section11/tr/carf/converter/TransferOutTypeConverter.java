package ch.section11.tr.carf.converter;

import ch.section11.tr.carf.TransferOutTypeEnumType;

import javafx.util.StringConverter;

/**
 * Shows the transfer-out type enum as "value: description" and parses text back from its leading
 * value, so a chosen list entry maps to a constant.
 */
public class TransferOutTypeConverter extends StringConverter<TransferOutTypeEnumType> {
    @Override
    public String toString(TransferOutTypeEnumType transferOutTypeEnumType) {
        if(transferOutTypeEnumType!=null) {
            return transferOutTypeEnumType.value()+": "+transferOutTypeEnumType.description();
        }
        return "";
    }

    @Override
    public TransferOutTypeEnumType fromString(String s) {
        return apply(s);
    }

    public static TransferOutTypeEnumType apply(String string) {
        // There is no minimum length. The text is trimmed and upper-cased, then the first constant
        // in declaration order whose value starts it is returned. Null, empty or unmatched text
        // returns null.
        if(string != null && !string.isEmpty()) {
            String prepString = string.trim().toUpperCase();;
            for (TransferOutTypeEnumType c : TransferOutTypeEnumType.values()) {
                if (prepString.startsWith(c.value())) {
                    return c;
                }
            }
        }
        return null;
    }
}
