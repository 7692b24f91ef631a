/*
 * Lists the document-type indicator codes of the stf v4 namespace, each paired with a readable
 * description. JAXB reads and writes only the code string, description() is for display, and
 * fromValue maps a code back to its constant.
 */
package ch.section11.tr.crs;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * The explicit namespace puts this type's schema name under urn:oecd:ties:stf:v4.
 */
@XmlType(name = "OECDDocTypeIndic_EnumType", namespace = "urn:oecd:ties:stf:v4")
@XmlEnum
public enum OECDDocTypeIndicEnumType {

    @XmlEnumValue("OECD0")
    OECD_0("OECD0", "Resent Data"),

    @XmlEnumValue("OECD1")
    OECD_1("OECD1", "New Data"),

    @XmlEnumValue("OECD2")
    OECD_2("OECD2", "Corrected Data"),

    @XmlEnumValue("OECD3")
    OECD_3("OECD3", "Deletion of Data"),

    /**
     * Codes 10 to 13 repeat the meanings of codes 0 to 3 for test data, as their descriptions
     * show.
     */
    @XmlEnumValue("OECD10")
    OECD_10("OECD10", "Resent Test Data"),

    @XmlEnumValue("OECD11")
    OECD_11("OECD11", "New Test Data"),

    @XmlEnumValue("OECD12")
    OECD_12("OECD12", "Corrected Test Data"),

    @XmlEnumValue("OECD13")
    OECD_13("OECD13", "Deletion of Test Data"),

    @XmlEnumValue("OECDA")
    OECD_A("OECDA", "Amended Data");
    private final String value;
    private final String description;

    OECDDocTypeIndicEnumType(String v, String description) {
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
     * Matches on the code only and is case-sensitive, so a description such as New Data, or a
     * null, throws IllegalArgumentException.
     */
    public static OECDDocTypeIndicEnumType fromValue(String v) {
        for (OECDDocTypeIndicEnumType c: OECDDocTypeIndicEnumType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
