/*
 * Enum with the single value FATCA, whose XML text equals the constant's name. value() and
 * fromValue rely on name() and valueOf, so any other string makes fromValue throw
 * IllegalArgumentException.
 */
package de.obleria.ideasy.fatca;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for MessageType_EnumType.
 * 
 */
@XmlType(name = "MessageType_EnumType", namespace = "urn:oecd:ties:stffatcatypes:v1")
@XmlEnum
public enum MessageTypeEnumType {

    FATCA;

    public String value() {
        return name();
    }

    public static MessageTypeEnumType fromValue(String v) {
        return valueOf(v);
    }

}
