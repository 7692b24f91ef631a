/*
 * Lists the two account treatment codes, N for a new account and P for a pre-existing account,
 * each with its XML code and a description.
 */
package ch.section11.tr.crs.cn;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "AccountTreatment_Type")
@XmlEnum
public enum AccountTreatmentType {

    @XmlEnumValue("N")
    N("N", "New account"),
    @XmlEnumValue("P")
    P("P", "Pre-existing account");
    private final String value;
    private final String description;

    AccountTreatmentType(String v, String description) {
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
     * Exact, case-sensitive match on the stored code: fromValue("P") returns P, while "p" or null
     * throw IllegalArgumentException.
     */
    public static AccountTreatmentType fromValue(String v) {
        for (AccountTreatmentType c: AccountTreatmentType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
