/*
 * Encoding scheme codes whose XML text differs from the Java name for BASE_64, so the text is kept
 * in the value field and does not come from name().
 */
package de.obleria.ideasy.sendermetadata.v1_1;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for BinaryEncodingSchemeCdType.
 * 
 */
@XmlType(name = "BinaryEncodingSchemeCdType")
@XmlEnum
public enum BinaryEncodingSchemeCdType {

    NONE("NONE"),
    @XmlEnumValue("BASE64")
    BASE_64("BASE64");
    private final String value;

    BinaryEncodingSchemeCdType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Scans the constants linearly by their text. For example, "BASE64" returns BASE_64, while
     * "BASE_64" or null match nothing and throw IllegalArgumentException.
     */
    public static BinaryEncodingSchemeCdType fromValue(String v) {
        for (BinaryEncodingSchemeCdType c: BinaryEncodingSchemeCdType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
