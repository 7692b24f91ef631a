/*
 * Lists the six allowed text codes of one XML simple type; CorrectablePoolReportType uses it for
 * AccountPoolReportType. Each constant stores the string that appears in the XML.
 */
package de.obleria.ideasy.fatca;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for FatcaAcctPoolReportType_EnumType.
 * 
 */
@XmlType(name = "FatcaAcctPoolReportType_EnumType")
@XmlEnum
public enum FatcaAcctPoolReportTypeEnumType {

    @XmlEnumValue("FATCA201")
    FATCA_201("FATCA201"),
    @XmlEnumValue("FATCA202")
    FATCA_202("FATCA202"),
    @XmlEnumValue("FATCA203")
    FATCA_203("FATCA203"),
    @XmlEnumValue("FATCA204")
    FATCA_204("FATCA204"),
    @XmlEnumValue("FATCA205")
    FATCA_205("FATCA205"),
    @XmlEnumValue("FATCA206")
    FATCA_206("FATCA206");
    private final String value;

    FatcaAcctPoolReportTypeEnumType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Exact, case-sensitive lookup. "fatca201" does not match FATCA_201, so it throws
     * IllegalArgumentException, as null does.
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
