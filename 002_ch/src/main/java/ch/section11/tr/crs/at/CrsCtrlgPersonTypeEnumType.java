/*
 * Maps the thirteen consecutively numbered controlling person type codes between their XML text
 * and Java constants. JAXB uses the XmlEnumValue texts, and value() returns the same text.
 */
package ch.section11.tr.crs.at;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "CrsCtrlgPersonType_EnumType")
@XmlEnum
public enum CrsCtrlgPersonTypeEnumType {

    @XmlEnumValue("CRS801")
    CRS_801("CRS801"),
    @XmlEnumValue("CRS802")
    CRS_802("CRS802"),
    @XmlEnumValue("CRS803")
    CRS_803("CRS803"),
    @XmlEnumValue("CRS804")
    CRS_804("CRS804"),
    @XmlEnumValue("CRS805")
    CRS_805("CRS805"),
    @XmlEnumValue("CRS806")
    CRS_806("CRS806"),
    @XmlEnumValue("CRS807")
    CRS_807("CRS807"),
    @XmlEnumValue("CRS808")
    CRS_808("CRS808"),
    @XmlEnumValue("CRS809")
    CRS_809("CRS809"),
    @XmlEnumValue("CRS810")
    CRS_810("CRS810"),
    @XmlEnumValue("CRS811")
    CRS_811("CRS811"),
    @XmlEnumValue("CRS812")
    CRS_812("CRS812"),
    @XmlEnumValue("CRS813")
    CRS_813("CRS813");
    private final String value;

    CrsCtrlgPersonTypeEnumType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Scans the constants in declaration order and compares text exactly, so "CRS813" gives
     * CRS_813, while "CRS814", "CRS_813" or null throws IllegalArgumentException with the input as
     * its message.
     */
    public static CrsCtrlgPersonTypeEnumType fromValue(String v) {
        for (CrsCtrlgPersonTypeEnumType c: CrsCtrlgPersonTypeEnumType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
