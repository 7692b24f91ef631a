/*
 * Lists the six account-pool report codes, FATCA201 through FATCA206, each paired with a
 * descriptive label. JAXB binds the XML text through @XmlEnumValue, value() returns that same
 * code, and fromValue turns a code back into its constant.
 */
package ch.section11.tr.crs2;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "FatcaAcctPoolReportType_EnumType")
@XmlEnum
public enum FatcaAcctPoolReportTypeEnumType {

    @XmlEnumValue("FATCA201")
    FATCA_201("FATCA201", "Recalcitrant account holders with US Indicia"),

    @XmlEnumValue("FATCA202")
    FATCA_202("FATCA202", "Recalcitrant account holders without US Indicia"),

    @XmlEnumValue("FATCA203")
    FATCA_203("FATCA203", "Dormant accounts"),

    @XmlEnumValue("FATCA204")
    FATCA_204("FATCA204", "Non-participating FFIs"),

    @XmlEnumValue("FATCA205")
    FATCA_205("FATCA205", "Recalcitrant account holders that are US persons"),

    @XmlEnumValue("FATCA206")
    FATCA_206("FATCA206", "Recalcitrant account holders that are passive NFFEs");
    private final String value;
    private final String description;

    FatcaAcctPoolReportTypeEnumType(String v, String description) {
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
     * Returns the first constant whose code equals v; with no match, including null or different
     * case, it throws IllegalArgumentException carrying v.
     */
    public static FatcaAcctPoolReportTypeEnumType fromValue(String v) {
        for (FatcaAcctPoolReportTypeEnumType c: FatcaAcctPoolReportTypeEnumType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
