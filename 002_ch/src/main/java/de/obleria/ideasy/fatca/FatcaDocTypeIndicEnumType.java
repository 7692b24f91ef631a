/*
 * Lists the allowed text codes for DocSpecType's DocTypeIndic, each constant holding the string
 * written to XML. value() and fromValue convert between the constant and that string.
 */
package de.obleria.ideasy.fatca;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for FatcaDocTypeIndic_EnumType.
 * 
 */
@XmlType(name = "FatcaDocTypeIndic_EnumType")
@XmlEnum
public enum FatcaDocTypeIndicEnumType {

    @XmlEnumValue("FATCA1")
    FATCA_1("FATCA1"),
    @XmlEnumValue("FATCA2")
    FATCA_2("FATCA2"),
    @XmlEnumValue("FATCA3")
    FATCA_3("FATCA3"),
    @XmlEnumValue("FATCA4")
    FATCA_4("FATCA4"),
    /**
     * The numbering jumps from FATCA4 to FATCA11. value() returns the stored string, not name(),
     * so FATCA_11.value() is "FATCA11" while name() is "FATCA_11".
     */
    @XmlEnumValue("FATCA11")
    FATCA_11("FATCA11"),
    @XmlEnumValue("FATCA12")
    FATCA_12("FATCA12"),
    @XmlEnumValue("FATCA13")
    FATCA_13("FATCA13"),
    @XmlEnumValue("FATCA14")
    FATCA_14("FATCA14");
    private final String value;

    FatcaDocTypeIndicEnumType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Linear scan comparing the stored strings. Passing a constant's name, such as "FATCA_1",
     * finds no match and throws IllegalArgumentException.
     */
    public static FatcaDocTypeIndicEnumType fromValue(String v) {
        for (FatcaDocTypeIndicEnumType c: FatcaDocTypeIndicEnumType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
