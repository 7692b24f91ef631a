/*
 * Converts the legal address type enum to its bare code for display. It parses text back by
 * trimmed, upper-cased prefix, so text followed by extra words still resolves.
 */
package ch.section11.tr.carf.converter;

import ch.section11.tr.carf.OECDLegalAddressTypeEnumType;

import javafx.util.StringConverter;

public class AddressTypeConverter extends StringConverter<OECDLegalAddressTypeEnumType> {


    @Override
    public String toString(OECDLegalAddressTypeEnumType legalAddressTypeEnumType) {
        if (legalAddressTypeEnumType != null) {
            return legalAddressTypeEnumType.value();
        }
        return "";
    }

    @Override
    public OECDLegalAddressTypeEnumType fromString(String s) {
        return apply(s);
    }

    public static OECDLegalAddressTypeEnumType apply(String string) {
        // Text shorter than seven characters after trimming returns null, as does text that no
        // constant matches. The first constant in declaration order whose value begins the text
        // wins.
        if (string != null && !string.isEmpty() && string.trim().length() >= 7) {
            String prepString = string.trim().toUpperCase();
            for (OECDLegalAddressTypeEnumType c : OECDLegalAddressTypeEnumType.values()) {
                if (prepString.startsWith(c.value())) {
                    return c;
                }
            }
        }
        return null;
    }
}
