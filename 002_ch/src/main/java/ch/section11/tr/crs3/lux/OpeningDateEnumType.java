/*
 * Binds OpeningDate_EnumType to three constants, CRS1200, CRS1201 and CRS1202, through
 * @XmlEnumValue. value() and fromValue convert in both directions.
 */
package ch.section11.tr.crs3.lux;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for OpeningDate_EnumType.
 * 
 */
@XmlType(name = "OpeningDate_EnumType", namespace = "urn:oecd:ties:crs:v3")
@XmlEnum
public enum OpeningDateEnumType {

    @XmlEnumValue("CRS1201")
    CRS_1201("CRS1201"),
    @XmlEnumValue("CRS1202")
    CRS_1202("CRS1202"),
    /**
     * CRS1200 is declared last, so its ordinal is 2 and values() lists it after CRS_1202. Compare
     * constants or their value strings rather than ordinals or numeric order.
     */
    @XmlEnumValue("CRS1200")
    CRS_1200("CRS1200");
    private final String value;

    OpeningDateEnumType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * For example, fromValue("CRS1200") returns CRS_1200, and any unmatched string throws
     * IllegalArgumentException.
     */
    public static OpeningDateEnumType fromValue(String v) {
        for (OpeningDateEnumType c: OpeningDateEnumType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
