/*
 * Binds OECDDocTypeIndic_EnumType to eight constants: OECD0 to OECD3 and OECD10 to OECD13. Unlike
 * the crs:v3 types in this package, its XML type name sits in the crsstf:v5 namespace.
 */
package ch.section11.tr.crs3.lux;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for OECDDocTypeIndic_EnumType.
 * 
 */
@XmlType(name = "OECDDocTypeIndic_EnumType", namespace = "urn:oecd:ties:crsstf:v5")
@XmlEnum
public enum OECDDocTypeIndicEnumType {

    /**
     * Values skip from OECD3 to OECD10. For example, fromValue("OECD4") finds no match and throws,
     * while "OECD10" returns OECD_10.
     */
    @XmlEnumValue("OECD0")
    OECD_0("OECD0"),
    @XmlEnumValue("OECD1")
    OECD_1("OECD1"),
    @XmlEnumValue("OECD2")
    OECD_2("OECD2"),
    @XmlEnumValue("OECD3")
    OECD_3("OECD3"),
    @XmlEnumValue("OECD10")
    OECD_10("OECD10"),
    @XmlEnumValue("OECD11")
    OECD_11("OECD11"),
    @XmlEnumValue("OECD12")
    OECD_12("OECD12"),
    @XmlEnumValue("OECD13")
    OECD_13("OECD13");
    private final String value;

    OECDDocTypeIndicEnumType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Tests every constant in turn with exact string equality. Null or unknown input raises
     * IllegalArgumentException rather than returning null.
     */
    public static OECDDocTypeIndicEnumType fromValue(String v) {
        for (OECDDocTypeIndicEnumType c: OECDDocTypeIndicEnumType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
