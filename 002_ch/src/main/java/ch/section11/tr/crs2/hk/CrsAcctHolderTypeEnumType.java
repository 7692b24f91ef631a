/*
 * Lists the account holder codes and maps an XML code string back to its constant.
 */
package ch.section11.tr.crs2.hk;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for CrsAcctHolderType_EnumType.
 * 
 */
@XmlType(name = "CrsAcctHolderType_EnumType")
@XmlEnum
public enum CrsAcctHolderTypeEnumType {

    @XmlEnumValue("CRS101")
    CRS_101("CRS101"),
    @XmlEnumValue("CRS102")
    CRS_102("CRS102"),
    @XmlEnumValue("CRS103")
    CRS_103("CRS103");
    private final String value;

    CrsAcctHolderTypeEnumType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Matches exactly and with case sensitivity, so "crs101" or null throws
     * IllegalArgumentException carrying the input.
     */
    public static CrsAcctHolderTypeEnumType fromValue(String v) {
        for (CrsAcctHolderTypeEnumType c: CrsAcctHolderTypeEnumType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
