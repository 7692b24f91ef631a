/*
 * Enumerates the allowed account treatment codes and ties each constant to its XML text; fromValue
 * does the reverse lookup.
 */
package ch.section11.tr.crs2.fi;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "AccountTreatment_EnumType")
@XmlEnum
public enum AccountTreatmentEnumType {

    @XmlEnumValue("CRS981")
    CRS_981("CRS981"),
    @XmlEnumValue("CRS982")
    CRS_982("CRS982"),
    @XmlEnumValue("")
    EMPTY("");
    private final String value;

    AccountTreatmentEnumType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Scans the constants with an exact, case-sensitive match. A value that matches no constant,
     * null included, throws IllegalArgumentException carrying that value.
     */
    public static AccountTreatmentEnumType fromValue(String v) {
        for (AccountTreatmentEnumType c: AccountTreatmentEnumType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
