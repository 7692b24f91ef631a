/*
 * Maps payment type codes FATCA501 to FATCA504 to constants with a label. value() returns the code
 * that is written in XML.
 */
package ch.section11.tr.fatcaxml2;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "FatcaPaymentType_EnumType")
@XmlEnum
public enum FatcaPaymentTypeEnumType {

    @XmlEnumValue("FATCA501")
    FATCA_501("FATCA501", "Dividends"),

    @XmlEnumValue("FATCA502")
    FATCA_502("FATCA502", "Interest"),

    @XmlEnumValue("FATCA503")
    FATCA_503("FATCA503", "Gross Proceeds/Redemptions"),

    /**
     * Lookups go by code, not by position, so adding or reordering constants leaves existing codes
     * working.
     */
    @XmlEnumValue("FATCA504")
    FATCA_504("FATCA504", "Other - FATCA");
    private final String value;
    private final String description;

    FatcaPaymentTypeEnumType(String v, String description) {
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
     * Exact match on the code: "FATCA502" returns FATCA_502, and null or any other string throws
     * IllegalArgumentException.
     */
    public static FatcaPaymentTypeEnumType fromValue(String v) {
        for (FatcaPaymentTypeEnumType c: FatcaPaymentTypeEnumType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
