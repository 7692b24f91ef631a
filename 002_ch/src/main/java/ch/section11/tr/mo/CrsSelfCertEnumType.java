/*
 * Self-certification status codes with readable labels; as in the other code enums, value() and
 * fromValue convert between constant and code.
 */
package ch.section11.tr.mo;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "CrsSelfCert_EnumType")
@XmlEnum
public enum CrsSelfCertEnumType {

    @XmlEnumValue("CRS901")
    CRS_901("CRS901", "Valid self-certification obtained"),
    @XmlEnumValue("CRS902")
    CRS_902("CRS902", "No valid self-certification obtained"),
    /**
     * Declared last, so CRS_900 has ordinal 2 and sorts after the two statuses that have higher
     * codes.
     */
    @XmlEnumValue("CRS900")
    CRS_900("CRS900", "Not reported");
    private final String value;
    private final String description;

    CrsSelfCertEnumType(String v, String description) {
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
     * Compares codes only: fromValue("CRS901") gives CRS_901, and a label string such as "Not
     * reported" throws IllegalArgumentException.
     */
    public static CrsSelfCertEnumType fromValue(String v) {
        for (CrsSelfCertEnumType c: CrsSelfCertEnumType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
