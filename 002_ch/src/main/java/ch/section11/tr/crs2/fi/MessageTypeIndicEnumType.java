/*
 * Three message type codes, CRS701 to CRS703, each held by the enum constant that JAXB reads and
 * writes for it.
 */
package ch.section11.tr.crs2.fi;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "MessageTypeIndic_EnumType")
@XmlEnum
public enum MessageTypeIndicEnumType {

    @XmlEnumValue("CRS701")
    CRS_701("CRS701"),
    @XmlEnumValue("CRS702")
    CRS_702("CRS702"),
    @XmlEnumValue("CRS703")
    CRS_703("CRS703");
    private final String value;

    MessageTypeIndicEnumType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * An exact, case-sensitive match: "CRS702" gives CRS_702, while "CRS704" or null throws
     * IllegalArgumentException.
     */
    public static MessageTypeIndicEnumType fromValue(String v) {
        for (MessageTypeIndicEnumType c: MessageTypeIndicEnumType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
