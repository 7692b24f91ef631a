/*
 * Maps the identity document codes ID, PP and OT to constants, each with a description, for JAXB
 * binding.
 */
package ch.section11.tr.crs.cn;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "IDType_EnumType")
@XmlEnum
public enum IDTypeEnumType {

    @XmlEnumValue("ID")
    ID("ID", "Identity card"),
    @XmlEnumValue("PP")
    PP("PP", "Passport"),
    @XmlEnumValue("OT")
    OT("OT", "Other identity document");
    private final String value;
    private final String description;

    IDTypeEnumType(String v, String description) {
        value = v;
        this.description = description;
    }

    public String value() {
        return value;
    }

    public String description() {
        return description;
    }

    /**
     * Case-sensitive scan over the codes only. For example, fromValue("pp") throws
     * IllegalArgumentException with message pp, and the description strings are never matched.
     */
    public static IDTypeEnumType fromValue(String v) {
        for (IDTypeEnumType c: IDTypeEnumType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
