/*
 * Lists the three message type codes, each with a readable description, and maps between the XML
 * code and the constant.
 */
package ch.section11.tr.crs.cn;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "MessageType_EnumType")
@XmlEnum
public enum MessageTypeEnumType {

    @XmlEnumValue("CRS701")
    CRS_701("CRS701", "New information"),
    @XmlEnumValue("CRS702")
    CRS_702("CRS702", "Corrections and deletions"),
    @XmlEnumValue("CRS703")
    CRS_703("CRS703", "No data to report");
    private final String value;
    private final String description;

    MessageTypeEnumType(String v, String description) {
        value = v;
        this.description = description;
    }

    public String value() {
        return value;
    }

    public String description() {
        return description;
    }

    public static MessageTypeEnumType fromValue(String v) {
        // Compares codes exactly and case-sensitively: fromValue("CRS701") gives CRS_701, while
        // "crs701" or null matches nothing and ends in the exception below.
        for (MessageTypeEnumType c: MessageTypeEnumType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
