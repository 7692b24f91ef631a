/*
 * Enumerates account number kinds. Each constant pairs the code written in XML with a short label,
 * and the two static lookups turn either form back into a constant.
 */
package ch.section11.tr.cw.t;

import java.util.Objects;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "AccountNumber_EnumType")
@XmlEnum
public enum AccountNumberType {

    @XmlEnumValue("OECD601")
    OECD_601("OECD601", "IBAN"),

    @XmlEnumValue("OECD602")
    OECD_602("OECD602", "OBAN"),

    @XmlEnumValue("OECD603")
    OECD_603("OECD603", "ISIN"),

    @XmlEnumValue("OECD604")
    OECD_604("OECD604", "OSIN"),

    @XmlEnumValue("OECD605")
    OECD_605("OECD605", "Other");
    private final String value;
    private final String description;

    AccountNumberType(String v, String description) {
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
     * Case-sensitive exact match on the code: "OECD603" gives OECD_603, while "oecd603" or null
     * throws IllegalArgumentException.
     */
    public static AccountNumberType fromValue(String v) {
        for (AccountNumberType c: AccountNumberType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

    /**
     * Trims the input and ignores case, so " iban " gives OECD_601. Null or an unknown label
     * throws IllegalArgumentException carrying the trimmed input.
     */
    public static AccountNumberType fromDescription(String d) {
        if (Objects.nonNull(d)) {
            d = d.trim();
            for (AccountNumberType c : AccountNumberType.values()) {
                if (c.description.equalsIgnoreCase(d)) {
                    return c;
                }
            }
        }
        throw new IllegalArgumentException(d);
    }

}
