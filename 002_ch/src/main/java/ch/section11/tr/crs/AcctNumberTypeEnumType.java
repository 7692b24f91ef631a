/*
 * Binds the account number type codes in the shared commontypesfatcacrs namespace to constants
 * that also carry a short label. XML binding and fromValue use the code, such as "OECD601".
 * fromDescription instead resolves the label typed by a user, such as "IBAN", so either form leads
 * to the same constant.
 */
package ch.section11.tr.crs;

import java.util.Objects;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "AcctNumberType_EnumType", namespace = "urn:oecd:ties:commontypesfatcacrs:v1")
@XmlEnum
public enum AcctNumberTypeEnumType {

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
    /**
     * A short label kept beside the code. It is not bound to XML and is used only by description()
     * and fromDescription.
     */
    private final String description;

    AcctNumberTypeEnumType(String v, String d) {
        value = v;
        description = d;
    }

    public String value() {
        return value;
    }

    public String description() {
        return description;
    }

    /**
     * Exact, case-sensitive lookup by code. For example, "OECD603" gives OECD_603, and anything
     * else throws IllegalArgumentException.
     */
    public static AcctNumberTypeEnumType fromValue(String v) {
        for (AcctNumberTypeEnumType c : AcctNumberTypeEnumType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

    /**
     * Trims the input and compares it to each label ignoring case. For example, " iban " gives
     * OECD_601. A null input skips the loop and throws IllegalArgumentException with a null
     * message, as does any unmatched label.
     */
    public static AcctNumberTypeEnumType fromDescription(String d) {
        if (Objects.nonNull(d)) {
            d = d.trim();
            for (AcctNumberTypeEnumType c : AcctNumberTypeEnumType.values()) {
                if (c.description.equalsIgnoreCase(d)) {
                    return c;
                }
            }
        }
        throw new IllegalArgumentException(d);
    }
}
