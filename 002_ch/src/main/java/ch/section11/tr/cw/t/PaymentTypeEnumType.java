/*
 * Maps the CRS and FATCA payment type codes to Java constants, each carrying its wire code and a
 * readable label.
 */
package ch.section11.tr.cw.t;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "PaymentType_EnumType")
@XmlEnum
public enum PaymentTypeEnumType {

    @XmlEnumValue("CRS501")
    CRS_501("CRS501", "Dividends"),

    @XmlEnumValue("CRS502")
    CRS_502("CRS502", "Interest"),

    @XmlEnumValue("CRS503")
    CRS_503("CRS503", "Gross Proceeds/Redemptions"),

    @XmlEnumValue("CRS504")
    CRS_504("CRS504", "Other - CRS"),

    @XmlEnumValue("FATCA501")
    FATCA_501("FATCA501", "Dividends"),

    @XmlEnumValue("FATCA502")
    FATCA_502("FATCA502", "Interest"),

    @XmlEnumValue("FATCA503")
    FATCA_503("FATCA503", "Gross Proceeds/Redemptions"),

    @XmlEnumValue("FATCA504")
    FATCA_504("FATCA504", "Other - FATCA");
    private final String value;
    /**
     * The label is reached only through description(); JAXB reads and writes just the XmlEnumValue
     * code.
     */
    private final String description;

    PaymentTypeEnumType(String v, String description) {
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
     * Scans the constants for an exact, case-sensitive match on the code. "CRS502" gives CRS_502,
     * while "crs502" or null finds nothing and throws IllegalArgumentException.
     */
    public static PaymentTypeEnumType fromValue(String v) {
        for (PaymentTypeEnumType c: PaymentTypeEnumType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
