/*
 * Maps the Gender codes M and F to constants that each carry a description.
 */
package ch.section11.tr.crs.cn;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "Gender_EnumType")
@XmlEnum
public enum GenderEnumType {

    @XmlEnumValue("M")
    M("M", "Male"),
    @XmlEnumValue("F")
    F("F", "Female");
    private final String value;
    private final String description;

    GenderEnumType(String v, String description) {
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
     * Constant names equal the codes here, so valueOf("M") and fromValue("M") agree. For null
     * input, though, valueOf throws NullPointerException while this method throws
     * IllegalArgumentException.
     */
    public static GenderEnumType fromValue(String v) {
        for (GenderEnumType c: GenderEnumType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
