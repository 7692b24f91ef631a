/*
 * Binds the single CRS reporting-type code to a Java constant. JAXB converts between the XML text
 * and the constant through XmlEnumValue, and fromValue gives callers the same lookup.
 */
package ch.section11.tr.crs.cn;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "ReportingType_EnumType")
@XmlEnum
public enum ReportingTypeEnumType {

    @XmlEnumValue("CRS")
    CRS("CRS");
    private final String value;

    ReportingTypeEnumType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    public static ReportingTypeEnumType fromValue(String v) {
        for (ReportingTypeEnumType c: ReportingTypeEnumType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        // Reached for anything but the exact, case-sensitive text CRS, including null, because
        // String.equals(null) is false.
        throw new IllegalArgumentException(v);
    }

}
