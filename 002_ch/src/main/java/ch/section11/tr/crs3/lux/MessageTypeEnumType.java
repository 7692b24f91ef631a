/*
 * Binds MessageType_EnumType. Its only value, CRS, is also the constant name, so no @XmlEnumValue
 * mapping is needed.
 */
package ch.section11.tr.crs3.lux;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for MessageType_EnumType.
 * 
 */
@XmlType(name = "MessageType_EnumType", namespace = "urn:oecd:ties:crs:v3")
@XmlEnum
public enum MessageTypeEnumType {

    CRS;

    public String value() {
        return name();
    }

    /**
     * Enum.valueOf throws IllegalArgumentException for an unknown name and NullPointerException
     * for null.
     */
    public static MessageTypeEnumType fromValue(String v) {
        return valueOf(v);
    }

}
