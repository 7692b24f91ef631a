/*
 * Lists the document type indicators, each pairing the code used in XML with a readable
 * description. JAXB maps the codes through XmlEnumValue, while fromValue does the same lookup by
 * hand for code that holds only the string.
 */
package ch.section11.tr.cw.t;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "DocTypeIndic_EnumType")
@XmlEnum
public enum DocTypeIndicEnumType {

    @XmlEnumValue("OECD0")
    OECD_0("OECD0", "Resend Data"),
    @XmlEnumValue("OECD1")
    OECD_1("OECD1", "New Data"),
    @XmlEnumValue("OECD2")
    OECD_2("OECD2", "Corrected Data"),
    @XmlEnumValue("OECD3")
    OECD_3("OECD3", "Deletion of Data"),
    @XmlEnumValue("OECD10")
    OECD_10("OECD10", "Resend Test Data"),
    @XmlEnumValue("OECD11")
    OECD_11("OECD11", "New Test Data"),
    @XmlEnumValue("OECD12")
    OECD_12("OECD12", "Corrected Test Data"),
    @XmlEnumValue("OECD13")
    OECD_13("OECD13", "Deletion of Test Data");

    private final String value;
	private final String description;
	
    DocTypeIndicEnumType(String v, String d) {
        value = v;
        description = d;
    }

    public String value() {
        return value;
    }
    
    public String description() {
        return description;
    }

    /**
     * Scans every constant for an exact, case-sensitive code match. For example, "OECD2" gives
     * OECD_2, while "oecd2", null or an unknown code throws IllegalArgumentException.
     */
    public static DocTypeIndicEnumType fromValue(String v) {
        for (DocTypeIndicEnumType c: DocTypeIndicEnumType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
