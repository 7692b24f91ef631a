/*
 * Defines the opening-date codes as constants with descriptions, which fromValue looks up by their
 * XML strings.
 */
package ch.section11.tr.mo;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "OpeningDate_EnumType")
@XmlEnum
public enum OpeningDateEnumType {

    @XmlEnumValue("CRS1201")
    CRS_1201("CRS1201", "New Account"),
    @XmlEnumValue("CRS1202")
    CRS_1202("CRS1202", "Pre-existing Account"),
    /**
     * Declared last although its code sorts first, so values() and ordinal order run CRS_1201,
     * CRS_1202, CRS_1200. Any code that compares constants by order treats this one as the
     * greatest.
     */
    @XmlEnumValue("CRS1200")
    CRS_1200("CRS1200", "Not reported");
    private final String value;
    private final String description;

    OpeningDateEnumType(String v, String description) {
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
     * Case-sensitive scan: "CRS1200" returns CRS_1200, and anything else, including null, throws.
     */
    public static OpeningDateEnumType fromValue(String v) {
        for (OpeningDateEnumType c: OpeningDateEnumType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
