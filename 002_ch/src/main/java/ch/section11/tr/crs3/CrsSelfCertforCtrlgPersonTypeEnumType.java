/*
 * Lists the self-certification status codes for controlling persons, with descriptions. It mirrors
 * the account-holder variant but uses the CRS1000 range, so codes from the two enums cannot be
 * swapped.
 */
package ch.section11.tr.crs3;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "CrsSelfCertforCtrlgPersonType_EnumType")
@XmlEnum
public enum CrsSelfCertforCtrlgPersonTypeEnumType {

    @XmlEnumValue("CRS1001")
    CRS_1001("CRS1001", "Self-certification obtained"),

    @XmlEnumValue("CRS1002")
    CRS_1002("CRS1002", "Self-certification not obtained"),

    /**
     * CRS1000 comes last in values() even though its number is the lowest.
     */
    @XmlEnumValue("CRS1000")
    CRS_1000("CRS1000", "Not reported");
    private final String value;
    private final String description;

    CrsSelfCertforCtrlgPersonTypeEnumType(String v, String description) {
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
     * Needs the full code from this enum. For example CRS901 from the account-holder enum finds no
     * match here and throws IllegalArgumentException.
     */
    public static CrsSelfCertforCtrlgPersonTypeEnumType fromValue(String v) {
        for (CrsSelfCertforCtrlgPersonTypeEnumType c: CrsSelfCertforCtrlgPersonTypeEnumType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
