/*
 * Self-certification codes used by ControllingPersonType.selfCert, held as three constants without
 * labels; value() and fromValue convert between constant and code.
 */
package ch.section11.tr.mo;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "CrsSelfCertforCtrlgPersonType_EnumType")
@XmlEnum
public enum CrsSelfCertforCtrlgPersonTypeEnumType {

    @XmlEnumValue("CRS1001")
    CRS_1001("CRS1001"),
    @XmlEnumValue("CRS1002")
    CRS_1002("CRS1002"),
    /**
     * CRS_1000 comes last in declaration order, which gives it the highest ordinal of the three.
     */
    @XmlEnumValue("CRS1000")
    CRS_1000("CRS1000");
    private final String value;

    CrsSelfCertforCtrlgPersonTypeEnumType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Exact-match search: "CRS1002" returns CRS_1002, and any other string, or null, throws
     * IllegalArgumentException.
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
