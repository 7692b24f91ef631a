/*
 * Maps account-type codes to enum constants, each carrying its XML code and a readable label;
 * fromValue turns a code string back into a constant.
 */
package ch.section11.tr.mo;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "CrsAccountType_EnumType")
@XmlEnum
public enum CrsAccountTypeEnumType {

    @XmlEnumValue("CRS1101")
    CRS_1101("CRS1101", "Depository Account"),
    @XmlEnumValue("CRS1102")
    CRS_1102("CRS1102", "Custodial Account"),
    @XmlEnumValue("CRS1103")
    CRS_1103("CRS1103", "Cash Value Insurance Contract or Annuity Contract"),
    @XmlEnumValue("CRS1104")
    CRS_1104("CRS1104", "Debt or Equity Interest in Investment Entity"),
    /**
     * Declared last, so CRS_1100 has the highest ordinal and sorts after the other four despite
     * its lower code.
     */
    @XmlEnumValue("CRS1100")
    CRS_1100("CRS1100", "Not reported");
    private final String value;
    private final String description;

    CrsAccountTypeEnumType(String v, String description) {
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
     * Linear, case-sensitive scan: fromValue("CRS1102") returns CRS_1102, while "crs1102", an
     * unknown code or null throws IllegalArgumentException carrying the input.
     */
    public static CrsAccountTypeEnumType fromValue(String v) {
        for (CrsAccountTypeEnumType c: CrsAccountTypeEnumType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
