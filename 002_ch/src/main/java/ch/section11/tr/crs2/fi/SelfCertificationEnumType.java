/*
 * Limits the self-certification code to two fixed values plus an empty-text constant. Each
 * constant stores the exact text that JAXB reads and writes for it.
 */
package ch.section11.tr.crs2.fi;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "SelfCertification_EnumType")
@XmlEnum
public enum SelfCertificationEnumType {

    @XmlEnumValue("CRS971")
    CRS_971("CRS971"),
    @XmlEnumValue("CRS972")
    CRS_972("CRS972"),
    @XmlEnumValue("")
    EMPTY("");
    private final String value;

    SelfCertificationEnumType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * An exact match over all three constants, so an empty string maps to EMPTY. Null, or text
     * padded with spaces, throws an IllegalArgumentException that carries the input.
     */
    public static SelfCertificationEnumType fromValue(String v) {
        for (SelfCertificationEnumType c: SelfCertificationEnumType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
