/*
 * Maps the XML values "Individual" and "Organisation" to two constants. fromValue needs the exact
 * spelling and case, so "Organization" or "individual" throws IllegalArgumentException, with the
 * rejected text as its message.
 */
package ch.section11.tr.sei;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "PersonTypeType")
@XmlEnum
public enum PersonTypeType {

    @XmlEnumValue("Individual")
    INDIVIDUAL("Individual"),

    @XmlEnumValue("Organisation")
    ORGANISATION("Organisation");
    private final String value;

    PersonTypeType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    public static PersonTypeType fromValue(String v) {
        for (PersonTypeType c: PersonTypeType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
