/*
 * Maps the DocTypeIndic codes R1 to R3 and T1 to T3 to constants, each also carrying a short
 * description text.
 */
package ch.section11.tr.crs.cn;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "DocTypeIndic_EnumType")
@XmlEnum
public enum DocTypeIndicEnumType {

    @XmlEnumValue("R1")
    R_1("R1", "New data"),
    @XmlEnumValue("R2")
    R_2("R2", "Corrected data"),
    @XmlEnumValue("R3")
    R_3("R3", "Deleted data"),
    @XmlEnumValue("T1")
    T_1("T1", "New test data"),
    @XmlEnumValue("T2")
    T_2("T2", "Corrected test data"),
    @XmlEnumValue("T3")
    T_3("T3", "Deleted test data");
    private final String value;
    private final String description;

    DocTypeIndicEnumType(String v, String description) {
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
     * Matches on the code only: fromValue("T3") returns T_3, while fromValue("Deleted test data")
     * throws IllegalArgumentException.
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
