/*
 * Lists the CRS payment type codes (dividends, interest, gross proceeds or redemptions, and other)
 * with their descriptions, for JAXB binding and for looking up a constant by code through
 * fromValue.
 */
package ch.section11.tr.crs3;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "CrsPaymentType_EnumType")
@XmlEnum
public enum CrsPaymentTypeEnumType {

    @XmlEnumValue("CRS501")
    CRS_501("CRS501", "Dividends"),

    @XmlEnumValue("CRS502")
    CRS_502("CRS502", "Interest"),

    @XmlEnumValue("CRS503")
    CRS_503("CRS503", "Gross Proceeds/Redemptions"),

    @XmlEnumValue("CRS504")
    CRS_504("CRS504", "Other - CRS");
    private final String value;
    private final String description;

    CrsPaymentTypeEnumType(String v, String description) {
        value = v;
        this.description = description;
    }

    public String value() {
        return value;
    }

    public String description() {
        return description;
    }

    /**
     * Needs an exact, case-sensitive match on the code string. An unknown or null code throws
     * IllegalArgumentException rather than returning null.
     */
    public static CrsPaymentTypeEnumType fromValue(String v) {
        for (CrsPaymentTypeEnumType c: CrsPaymentTypeEnumType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
