/*
 * Maps the six account number type codes of the shared OECD common types namespace to Java
 * constants, each keeping its XML text so that value and fromValue convert in both directions.
 */
package ch.section11.tr.crs3.lux;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for AcctNumberType_EnumType.
 * 
 */
@XmlType(name = "AcctNumberType_EnumType", namespace = "urn:oecd:ties:commontypesfatcacrs:v2")
@XmlEnum
public enum AcctNumberTypeEnumType {

    @XmlEnumValue("OECD601")
    OECD_601("OECD601"),
    @XmlEnumValue("OECD602")
    OECD_602("OECD602"),
    @XmlEnumValue("OECD603")
    OECD_603("OECD603"),
    @XmlEnumValue("OECD604")
    OECD_604("OECD604"),
    @XmlEnumValue("OECD605")
    OECD_605("OECD605"),
    @XmlEnumValue("OECD606")
    OECD_606("OECD606");
    private final String value;

    AcctNumberTypeEnumType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Scans the constants in order with a case-sensitive match. "OECD603" gives OECD_603, while
     * "oecd603", null or any other text throws IllegalArgumentException with the input as its
     * message.
     */
    public static AcctNumberTypeEnumType fromValue(String v) {
        for (AcctNumberTypeEnumType c: AcctNumberTypeEnumType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
