/*
 * Restricts MessageType to one XML value, FATCA-CRS, and looks the constant up from that text.
 */
package ch.section11.tr.cw.t;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "MessageType_EnumType")
@XmlEnum
public enum MessageTypeEnumType {

    @XmlEnumValue("FATCA-CRS")
    FATCA_CRS("FATCA-CRS");
    private final String value;

    MessageTypeEnumType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Only the exact text "FATCA-CRS" succeeds; any other value or null throws
     * IllegalArgumentException.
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
