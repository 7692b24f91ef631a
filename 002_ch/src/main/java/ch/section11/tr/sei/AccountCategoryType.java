/*
 * Maps the two account categories to their XML texts, which differ in case from the constant
 * names.
 */
package ch.section11.tr.sei;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "AccountCategoryType")
@XmlEnum
public enum AccountCategoryType {

    @XmlEnumValue("Individual")
    INDIVIDUAL("Individual"),

    @XmlEnumValue("Organisation")
    ORGANISATION("Organisation");
    private final String value;

    AccountCategoryType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Scans the constants for an exact, case-sensitive match. fromValue("Organisation") returns
     * ORGANISATION, while "ORGANISATION" or null throws IllegalArgumentException.
     */
    public static AccountCategoryType fromValue(String v) {
        for (AccountCategoryType c: AccountCategoryType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
