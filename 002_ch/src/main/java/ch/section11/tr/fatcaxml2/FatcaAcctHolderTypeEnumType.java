/*
 * Maps the account holder type codes FATCA101 to FATCA105 to enum constants, each with an English
 * label. value() gives the XML code and description() gives the label.
 */
package ch.section11.tr.fatcaxml2;

import java.util.Objects;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "FatcaAcctHolderType_EnumType")
@XmlEnum
public enum FatcaAcctHolderTypeEnumType {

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

    FatcaAcctHolderTypeEnumType(String v, String description) {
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
     * Exact, case-sensitive match on the code. For null or an unknown code no constant matches,
     * and IllegalArgumentException is thrown with the input as its message.
     */
    public static FatcaAcctHolderTypeEnumType fromValue(String v) {
        for (FatcaAcctHolderTypeEnumType c: FatcaAcctHolderTypeEnumType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

    /**
     * Looks up by label after trimming and ignoring case: " specified us person " yields
     * FATCA_104. Null skips the loop and also ends in IllegalArgumentException.
     */
    public static FatcaAcctHolderTypeEnumType fromDescription(String d) {
        if (Objects.nonNull(d)) {
            d = d.trim();
            for (FatcaAcctHolderTypeEnumType c : FatcaAcctHolderTypeEnumType.values()) {
                if (c.description.equalsIgnoreCase(d)) {
                    return c;
                }
            }
        }
        throw new IllegalArgumentException(d);
    }

}
