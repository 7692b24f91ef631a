/*
 * Maps message type codes to two constants, each with a short label.
 */
package ch.section11.tr.hk;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for CrsMessageTypeIndic_EnumType.
 * 
 */
@XmlType(name = "CrsMessageTypeIndic_EnumType")
@XmlEnum
public enum CrsMessageTypeIndicEnumType {

    @XmlEnumValue("CRS701")
    CRS_701("CRS701", "New Information"),
    @XmlEnumValue("CRS702")
    CRS_702("CRS702", "Corrections");
    /**
     * Code written to the XML, for example CRS702.
     */
    private final String value;
    /**
     * Label for display only; it is not serialized.
     */
    private final String description;

    CrsMessageTypeIndicEnumType(String v, String d) {
        value = v;
        description = d;
    }

    public String value() {
        return value;
    }

    public String description() {
        return description;
    }

    /**
     * Returns the constant whose code equals v exactly. Any other input, null included, throws
     * IllegalArgumentException.
     */
    public static CrsMessageTypeIndicEnumType fromValue(String v) {
        for (CrsMessageTypeIndicEnumType c: CrsMessageTypeIndicEnumType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
