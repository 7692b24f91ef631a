/*
 * Maps DocTypeIndic codes to constants. FATCA1 to FATCA4 cover new, corrected, void and amended
 * data, and FATCA11 to FATCA14 cover the test-data counterparts; each constant has its label.
 */
package ch.section11.tr.fatcaxml2;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "FatcaDocTypeIndic_EnumType")
@XmlEnum
public enum FatcaDocTypeIndicEnumType {

    /**
     * Constant names follow the code digits, so FATCA_11 is written as FATCA11.
     */
    @XmlEnumValue("FATCA1")
    FATCA_1("FATCA1", "New Data"),

    @XmlEnumValue("FATCA2")
    FATCA_2("FATCA2", "Corrected Data"),

    @XmlEnumValue("FATCA3")
    FATCA_3("FATCA3", "Void Data"),

    @XmlEnumValue("FATCA4")
    FATCA_4("FATCA4", "Amended Data"),

    @XmlEnumValue("FATCA11")
    FATCA_11("FATCA11", "New Test Data"),

    @XmlEnumValue("FATCA12")
    FATCA_12("FATCA12", "Corrected Test Data"),

    @XmlEnumValue("FATCA13")
    FATCA_13("FATCA13", "Void Test Data"),

    @XmlEnumValue("FATCA14")
    FATCA_14("FATCA14", "Amended Test Data");
    private final String value;
    private final String description;

    FatcaDocTypeIndicEnumType(String v, String description) {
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
     * Exact code match only, so "FATCA1" gives FATCA_1 and never FATCA_11. Null or an unknown code
     * throws IllegalArgumentException.
     */
    public static FatcaDocTypeIndicEnumType fromValue(String v) {
        for (FatcaDocTypeIndicEnumType c: FatcaDocTypeIndicEnumType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
