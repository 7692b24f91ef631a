/*
 * Lists the only message type the header accepts and maps that constant to the XML text FATCA.
 */
package ch.section11.tr.fatcaxml2;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "MessageType_EnumType", namespace = "urn:oecd:ties:stffatcatypes:v2")
@XmlEnum
public enum MessageTypeEnumType {

    @XmlEnumValue("FATCA")
    FATCA("FATCA");
    private final String value;

    MessageTypeEnumType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Runs a linear scan that compares the exact text, case included. Any other string, and also
     * null, ends in an IllegalArgumentException that carries the input.
     */
    public static MessageTypeEnumType fromValue(String v) {
        for (MessageTypeEnumType c: MessageTypeEnumType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
