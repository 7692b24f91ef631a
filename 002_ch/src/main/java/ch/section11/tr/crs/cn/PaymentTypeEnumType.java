/*
 * Enumerates four payment type codes, each carrying only its XML code, with no description field.
 */
package ch.section11.tr.crs.cn;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "PaymentType_EnumType")
@XmlEnum
public enum PaymentTypeEnumType {

    @XmlEnumValue("CRS501")
    CRS_501("CRS501"),
    @XmlEnumValue("CRS502")
    CRS_502("CRS502"),
    @XmlEnumValue("CRS503")
    CRS_503("CRS503"),
    @XmlEnumValue("CRS504")
    CRS_504("CRS504");
    /**
     * The only data per constant is this code, the same string as its XmlEnumValue.
     */
    private final String value;

    PaymentTypeEnumType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    public static PaymentTypeEnumType fromValue(String v) {
        // Exact, case-sensitive scan of the four codes: "CRS503" gives CRS_503, and anything else
        // throws.
        for (PaymentTypeEnumType c: PaymentTypeEnumType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
