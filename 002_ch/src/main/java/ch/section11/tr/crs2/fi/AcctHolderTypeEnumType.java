/*
 * Lists the three account holder type codes and converts between each constant and its XML text.
 */
package ch.section11.tr.crs2.fi;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "AcctHolderType_EnumType")
@XmlEnum
public enum AcctHolderTypeEnumType {

    @XmlEnumValue("CRS101")
    CRS_101("CRS101"),
    @XmlEnumValue("CRS102")
    CRS_102("CRS102"),
    @XmlEnumValue("CRS103")
    CRS_103("CRS103");
    private final String value;

    AcctHolderTypeEnumType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Returns the constant whose text equals v exactly. Anything else, null included, throws
     * IllegalArgumentException with v as its message.
     */
    public static AcctHolderTypeEnumType fromValue(String v) {
        for (AcctHolderTypeEnumType c: AcctHolderTypeEnumType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
