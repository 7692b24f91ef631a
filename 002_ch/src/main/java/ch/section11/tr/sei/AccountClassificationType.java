/*
 * Enum of the two account classifications, each carrying its XML text, with a lookup that accepts
 * either that text or the constant name.
 */
package ch.section11.tr.sei;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "AccountClassificationType")
@XmlEnum
public enum AccountClassificationType {

    @XmlEnumValue("Preexisting Account")
    PREEXISTING_ACCOUNT("Preexisting Account"),
    @XmlEnumValue("New Account")
    NEW_ACCOUNT("New Account");
    private final String value;

    AccountClassificationType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Ignores case, so "new account" and "new_account" both give NEW_ACCOUNT; a null or unknown
     * input throws.
     */
    public static AccountClassificationType fromValue(String v) {
		for (AccountClassificationType c: AccountClassificationType.values()) {
			if (c.value.equalsIgnoreCase(v) || c.name().equalsIgnoreCase(v)) {
				return c;
			}
		}
		throw new IllegalArgumentException(v);
    }

}
