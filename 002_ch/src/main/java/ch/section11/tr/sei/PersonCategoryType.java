/*
 * Defines the three SEI person categories, bound by JAXB to their codes, each with an English
 * description for display. fromValue maps a code back to its constant.
 */
package ch.section11.tr.sei;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "PersonCategoryType")
@XmlEnum
public enum PersonCategoryType {

    @XmlEnumValue("SEI401")
    SEI401("SEI401", "Specified U.S. person"),

    @XmlEnumValue("SEI402")
    SEI402("SEI402", "Non-participating FFI"),

    @XmlEnumValue("SEI403")
    SEI403("SEI403", "Other person");
    private final String value;
    private final String description;

    PersonCategoryType(String v, String description) {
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
     * Compares against the code, never the description, and is case-sensitive. "Other person",
     * "sei403" or null therefore throw IllegalArgumentException.
     */
    public static PersonCategoryType fromValue(String v) {
        for (PersonCategoryType c: PersonCategoryType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
