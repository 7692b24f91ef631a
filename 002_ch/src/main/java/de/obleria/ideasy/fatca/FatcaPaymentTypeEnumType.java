/*
 * Lists the four allowed text codes of one XML simple type. Each constant keeps the exact string
 * used in the XML, and fromValue maps that string back to the constant.
 */
package de.obleria.ideasy.fatca;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for FatcaPaymentType_EnumType.
 * 
 */
@XmlType(name = "FatcaPaymentType_EnumType")
@XmlEnum
public enum FatcaPaymentTypeEnumType {

    @XmlEnumValue("FATCA501")
    FATCA_501("FATCA501"),
    @XmlEnumValue("FATCA502")
    FATCA_502("FATCA502"),
    @XmlEnumValue("FATCA503")
    FATCA_503("FATCA503"),
    @XmlEnumValue("FATCA504")
    FATCA_504("FATCA504");
    private final String value;

    FatcaPaymentTypeEnumType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Exact string match over all constants. Null or any unlisted text throws
     * IllegalArgumentException instead of returning null.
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
