/*
 * Lists the five allowed text codes of one XML simple type and pairs each constant with the exact
 * string JAXB reads and writes. value() gives that string and fromValue maps it back to the
 * constant.
 */
package de.obleria.ideasy.fatca;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for FatcaAcctHolderType_EnumType.
 * 
 */
@XmlType(name = "FatcaAcctHolderType_EnumType")
@XmlEnum
public enum FatcaAcctHolderTypeEnumType {

    @XmlEnumValue("FATCA101")
    FATCA_101("FATCA101"),
    @XmlEnumValue("FATCA102")
    FATCA_102("FATCA102"),
    @XmlEnumValue("FATCA103")
    FATCA_103("FATCA103"),
    @XmlEnumValue("FATCA104")
    FATCA_104("FATCA104"),
    @XmlEnumValue("FATCA105")
    FATCA_105("FATCA105");
    private final String value;

    FatcaAcctHolderTypeEnumType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Searches values() in declaration order, using an exact, case-sensitive match on the stored
     * string. Null or an unlisted code falls through the loop and ends in
     * IllegalArgumentException.
     */
    public static FatcaAcctHolderTypeEnumType fromValue(String v) {
        for (FatcaAcctHolderTypeEnumType c: FatcaAcctHolderTypeEnumType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
