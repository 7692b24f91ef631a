/*
 * Defines the six FATCA pool report codes, bound by JAXB to their code strings, each with an
 * English description. fromValue resolves a code string back to its constant and throws
 * IllegalArgumentException for any unknown, differently cased or null input.
 */
package ch.section11.tr.sei;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "FatcaAcctPoolReportTypeType")
@XmlEnum
public enum FatcaAcctPoolReportTypeType {

    @XmlEnumValue("FATCA201")
    FATCA201("FATCA201", "Recalcitrant account holders with US Indicia"),

    @XmlEnumValue("FATCA202")
    FATCA202("FATCA202", "Recalcitrant account holders without US Indicia"),

    @XmlEnumValue("FATCA203")
    FATCA203("FATCA203", "Dormant accounts"),

    @XmlEnumValue("FATCA204")
    FATCA204("FATCA204", "Non-participating FFIs"),

    @XmlEnumValue("FATCA205")
    FATCA205("FATCA205", "Recalcitrant account holders that are US persons"),

    @XmlEnumValue("FATCA206")
    FATCA206("FATCA206", "Recalcitrant account holders that are passive NFFEs");
    private final String value;
    private final String description;

    FatcaAcctPoolReportTypeType(String v, String description) {
        value = v;
        this.description = description;
    }

    public String value() {
        return value;
    }

    public String description() {
        return description;
    }

    public static FatcaAcctPoolReportTypeType fromValue(String v) {
        for (FatcaAcctPoolReportTypeType c: FatcaAcctPoolReportTypeType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
