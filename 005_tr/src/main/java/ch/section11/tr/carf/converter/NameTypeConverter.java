/*
 * Converts the name type enum to its bare code and back, using a trimmed, upper-cased prefix
 * match.
 */
package ch.section11.tr.carf.converter;

import ch.section11.tr.carf.OECDNameTypeEnumType;

import javafx.util.StringConverter;

public class NameTypeConverter extends StringConverter<OECDNameTypeEnumType> {


    @Override
    public String toString(OECDNameTypeEnumType oecdNameTypeEnumType) {
        if (oecdNameTypeEnumType != null) {
            return oecdNameTypeEnumType.value();
        }
        return "";
    }

    @Override
    public OECDNameTypeEnumType fromString(String s) {
        return apply(s);
    }

    public static OECDNameTypeEnumType apply(String string) {
        // Text shorter than seven characters after trimming returns null. Longer text returns the
        // first constant in declaration order whose value begins it, or null if none does.
        if (string != null && !string.isEmpty() && string.trim().length() >= 7) {
            String prepString = string.trim().toUpperCase();
            for (OECDNameTypeEnumType c : OECDNameTypeEnumType.values()) {
                if (prepString.startsWith(c.value())) {
                    return c;
                }
            }
        }
        return null;
    }
}
