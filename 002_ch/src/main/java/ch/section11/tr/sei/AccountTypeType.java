/*
 * Defines the three SEI account-type codes, each bound by JAXB to its code string and carrying an
 * English description. fromValue maps a code string back to its constant.
 */
package ch.section11.tr.sei;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "AccountTypeType")
@XmlEnum
public enum AccountTypeType {

    @XmlEnumValue("SEI101")
    SEI101("SEI101", "Account of a specified U.S. person"),

    @XmlEnumValue("SEI102")
    SEI102("SEI102", "Account of a passive NFFE"),

    @XmlEnumValue("SEI103")
    SEI103("SEI103", "Account of a non-participating FFI (NPFFI)");
    private final String value;
    private final String description;

    AccountTypeType(String v, String description) {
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
     * The match is exact and case-sensitive on the code, not the description. "sei101", "Account
     * of a passive NFFE" or null all throw IllegalArgumentException.
     */
    public static AccountTypeType fromValue(String v) {
        for (AccountTypeType c: AccountTypeType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
