/*
 * Maps the five FATCA account holder codes, FATCA101 to FATCA105, to their XML values and
 * descriptions, with lookup in both directions.
 */
package ch.section11.tr.cw.t;

import java.util.Objects;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "AcctHolderTypeFatca_EnumType")
@XmlEnum
public enum AcctHolderTypeFatcaEnumType {

    /**
     * The annotation fixes the XML text, while the constructor argument gives the same text to
     * value() and fromValue.
     */
    @XmlEnumValue("FATCA101")
    FATCA_101("FATCA101", "Owner-Documented FI with specified US owner(s)"),

    @XmlEnumValue("FATCA102")
    FATCA_102("FATCA102", "Passive Non-Financial Entity with substantial US owner(s)"),

    @XmlEnumValue("FATCA103")
    FATCA_103("FATCA103", "Non-Participating FI"),

    @XmlEnumValue("FATCA104")
    FATCA_104("FATCA104", "Specified US Person"),

    @XmlEnumValue("FATCA105")
    FATCA_105("FATCA105", "Direct Reporting NFFE");
    private final String value;
    private final String description;

    AcctHolderTypeFatcaEnumType(String v, String description) {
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
     * Exact, case-sensitive match, so "fatca101" or null throws IllegalArgumentException.
     */
    public static AcctHolderTypeFatcaEnumType fromValue(String v) {
        for (AcctHolderTypeFatcaEnumType c: AcctHolderTypeFatcaEnumType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

    public static AcctHolderTypeFatcaEnumType fromDescription(String d) {
        if (Objects.nonNull(d)) {
            // Trimming and equalsIgnoreCase let "  direct reporting nffe" match FATCA_105. The
            // descriptions here are distinct, so at most one constant can match.
            d = d.trim();
            for (AcctHolderTypeFatcaEnumType c : AcctHolderTypeFatcaEnumType.values()) {
                if (c.description.equalsIgnoreCase(d)) {
                    return c;
                }
            }
        }
        // Reached both for null input and for text that matches no description.
        throw new IllegalArgumentException(d);
    }

}
