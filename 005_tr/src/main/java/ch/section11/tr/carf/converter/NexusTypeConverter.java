/*
 * Converts the nexus enum to its bare code and back, matching parsed text by its trimmed,
 * upper-cased prefix.
 */
package ch.section11.tr.carf.converter;

import ch.section11.tr.carf.NexusEnumType;

import javafx.util.StringConverter;

public class NexusTypeConverter extends StringConverter<NexusEnumType> {
    @Override
    public String toString(NexusEnumType docTypeIndicEnumType) {
        if(docTypeIndicEnumType!=null) {
            return docTypeIndicEnumType.value();
        }
        return "";
    }

    @Override
    public NexusEnumType fromString(String s) {
        return apply(s);
    }

    public static NexusEnumType apply(String string){
        // Input of fewer than seven trimmed characters returns null without searching. Otherwise
        // the first constant, in declaration order, whose value prefixes the text is returned.
        if(string != null && !string.isEmpty() && string.trim().length() >= 7) {
            String prepString = string.trim().toUpperCase();;
            for (NexusEnumType c : NexusEnumType.values()) {
                if (prepString.startsWith(c.value())) {
                    return c;
                }
            }
        }
        return null;
    }
}
