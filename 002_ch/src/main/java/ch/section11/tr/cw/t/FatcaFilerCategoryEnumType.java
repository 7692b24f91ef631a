/*
 * Lists the FATCA filer categories FATCA601 to FATCA611, each with its XML value and description.
 * An EMPTY constant has an empty string as both value and description. Lookups run in both
 * directions, by exact value or by trimmed, case-insensitive description.
 */
package ch.section11.tr.cw.t;

import java.util.Objects;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "FatcaFilerCategory_EnumType")
@XmlEnum
public enum FatcaFilerCategoryEnumType {

    /**
     * Declared first, so values() checks it before the coded entries. fromValue("") returns it,
     * and so does fromDescription for blank or whitespace-only input, since trimming leaves an
     * empty string.
     */
    @XmlEnumValue("")
    EMPTY("", ""),

    @XmlEnumValue("FATCA601")
    FATCA_601("FATCA601", "PFFI (including a Reporting Model 2 FFI and QI branches of U.S. financial institutions)"),

    @XmlEnumValue("FATCA602")
    FATCA_602("FATCA602", "RDCFFI"),

    @XmlEnumValue("FATCA603")
    FATCA_603("FATCA603", "Limited Branch or Limited FFI"),

    @XmlEnumValue("FATCA604")
    FATCA_604("FATCA604", "Reporting Model 2 FFI"),

    @XmlEnumValue("FATCA605")
    FATCA_605("FATCA605", "Qualified Intermediary, Withholding Foreign Partnership, or Withholding Foreign Trust"),

    @XmlEnumValue("FATCA606")
    FATCA_606("FATCA606", "Direct Reporting NFFE"),

    @XmlEnumValue("FATCA607")
    FATCA_607("FATCA607", "Sponsoring Entity of a Sponsored FFI"),

    @XmlEnumValue("FATCA608")
    FATCA_608("FATCA608", "Sponsoring Entity of a Sponsored Direct Reporting NFFE"),

    @XmlEnumValue("FATCA609")
    FATCA_609("FATCA609", "Trustee of a Trustee-Documented Trust"),

    @XmlEnumValue("FATCA610")
    FATCA_610("FATCA610", "Withholding Agent (including a Participating FFI, Reporting Model 1 FFI)"),

    @XmlEnumValue("FATCA611")
    FATCA_611("FATCA611", "Territory Financial Institution");
    private final String value;
    private final String description;

    FatcaFilerCategoryEnumType(String v, String description) {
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
     * Case-sensitive: "FATCA606" returns FATCA_606, but "fatca606" throws
     * IllegalArgumentException, as does null.
     */
    public static FatcaFilerCategoryEnumType fromValue(String v) {
        for (FatcaFilerCategoryEnumType c: FatcaFilerCategoryEnumType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

    public static FatcaFilerCategoryEnumType fromDescription(String d) {
        if (Objects.nonNull(d)) {
            d = d.trim();
            // Within this enum each description is distinct, so the first match is the only one.
            // The text "Direct Reporting NFFE" also appears in AcctHolderTypeFatcaEnumType, so
            // which constant results depends on which enum's method is called.
            for (FatcaFilerCategoryEnumType c : FatcaFilerCategoryEnumType.values()) {
                if (c.description.equalsIgnoreCase(d)) {
                    return c;
                }
            }
        }
        // Thrown for null, or for any description that matches no constant after trimming.
        throw new IllegalArgumentException(d);
    }

}
