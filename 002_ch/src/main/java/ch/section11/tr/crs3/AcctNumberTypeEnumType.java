/*
 * Maps account number type codes to enum constants for XML binding and adds a readable description
 * to each. fromValue looks a constant up by its exact code as XML uses it. fromDescription looks
 * one up by its description, after trimming and ignoring case. Both throw IllegalArgumentException
 * when nothing matches.
 */
package ch.section11.tr.crs3;

import java.util.Objects;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "AcctNumberType_EnumType", namespace = "urn:oecd:ties:commontypesfatcacrs:v2")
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
    OECD_605("OECD605", "Other"),

    @XmlEnumValue("OECD606")
    OECD_606("OECD606", "Specified Electronic Money Product");
    /**
     * The exact code written to XML, matching each constant's XmlEnumValue.
     */
    private final String value;
    /**
     * A human-readable label, used only for lookup by fromDescription.
     */
    private final String description;

    AcctNumberTypeEnumType(String v, String description) {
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
     * Case-sensitive: "OECD601" gives OECD_601, but "oecd601" throws; a null code also throws,
     * because equals(null) is false for every constant.
     */
    public static AcctNumberTypeEnumType fromValue(String v) {
        for (AcctNumberTypeEnumType c: AcctNumberTypeEnumType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

    /**
     * " iban " trims to "iban" and matches OECD_601 ignoring case; null skips the loop and throws
     * with a null message.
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
