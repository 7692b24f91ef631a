/*
 * Binds FATCA, the only value of the MessageType_Type enumeration in namespace
 * urn:fatca:fatcaentitybase; fromValue throws for any other string.
 */
package ch.section11.tr.notify.error.v2_5;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for MessageType_Type.
 * 
 */
@XmlType(name = "MessageType_Type", namespace = "urn:fatca:fatcaentitybase")
@XmlEnum
public enum MessageTypeType {

    FATCA;

    public String value() {
        return name();
    }

    public static MessageTypeType fromValue(String v) {
        return valueOf(v);
    }

}
