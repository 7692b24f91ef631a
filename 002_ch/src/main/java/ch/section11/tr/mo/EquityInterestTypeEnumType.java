/*
 * Holds the CRS equity interest codes, each with a readable label. The XML form of a constant is
 * its XmlEnumValue string, and fromValue turns such a code back into the constant.
 */
package ch.section11.tr.mo;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "EquityInterestType_EnumType")
@XmlEnum
public enum EquityInterestTypeEnumType {

    @XmlEnumValue("CRS401")
    CRS_401("CRS401", "Trust - settlor"),
    @XmlEnumValue("CRS402")
    CRS_402("CRS402", "Trust - trustee"),
    @XmlEnumValue("CRS403")
    CRS_403("CRS403", "Trust - protector"),
    @XmlEnumValue("CRS404")
    CRS_404("CRS404", "Trust - beneficiary"),
    @XmlEnumValue("CRS405")
    CRS_405("CRS405", "Trust - other"),
    @XmlEnumValue("CRS406")
    CRS_406("CRS406", "Other legal arrangement - settlor-equivalent"),
    @XmlEnumValue("CRS407")
    CRS_407("CRS407", "Other legal arrangement - trustee-equivalent"),
    @XmlEnumValue("CRS408")
    CRS_408("CRS408", "Other legal arrangement - protector-equivalent"),
    @XmlEnumValue("CRS409")
    CRS_409("CRS409", "Other legal arrangement - beneficiary-equivalent"),
    @XmlEnumValue("CRS410")
    CRS_410("CRS410", "Other legal arrangement - other-equivalent");
    private final String value;
    /**
     * Readable label of the code. It is not part of the XML form.
     */
    private final String description;

    EquityInterestTypeEnumType(String v, String description) {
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
     * Scans the constants in order and compares codes exactly, so case matters: "CRS404" gives
     * CRS_404. "crs404", an unknown code or null finds no match and throws
     * IllegalArgumentException.
     */
    public static EquityInterestTypeEnumType fromValue(String v) {
        for (EquityInterestTypeEnumType c: EquityInterestTypeEnumType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
