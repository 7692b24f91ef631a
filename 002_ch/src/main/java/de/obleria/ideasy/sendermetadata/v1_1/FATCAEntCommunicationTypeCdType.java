/*
 * Communication type codes whose XML text is the constant name. fromValue relies on valueOf, so
 * unknown text throws IllegalArgumentException.
 */
package de.obleria.ideasy.sendermetadata.v1_1;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for FATCAEntCommunicationTypeCdType.
 * 
 */
@XmlType(name = "FATCAEntCommunicationTypeCdType")
@XmlEnum
public enum FATCAEntCommunicationTypeCdType {

    RPT,
    NTF,
    RCR,
    REG,
    CAR;

    public String value() {
        return name();
    }

    public static FATCAEntCommunicationTypeCdType fromValue(String v) {
        return valueOf(v);
    }

}
