package ch.section11.tr.crs3;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Zeigt Java Klasse fuer CrsAccountType_EnumType.
 * <p>
 * <p>Folgendes Schema Fragment spezifiert den Enum Inhalt, der in dieser Klasse enthalten ist.
 * <pre>
 * <simpleType name="CrsAccountType_EnumType">
 *   <restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     <enumeration value="CRS1101">
 *       <annotation>
 *         <documentation>Depository Account</documentation>
 *       </annotation>
 *     </enumeration>
 *     <enumeration value="CRS1102">
 *       <annotation>
 *         <documentation>Custodial Account</documentation>
 *       </annotation>
 *     </enumeration>
 *     <enumeration value="CRS1103">
 *       <annotation>
 *         <documentation>Cash Value Insurance Contract or Annuity Contract</documentation>
 *       </annotation>
 *     </enumeration>
 *     <enumeration value="CRS1104">
 *       <annotation>
 *         <documentation>Debt or Equity Interest in Investment Entity</documentation>
 *       </annotation>
 *     </enumeration>
 *     <enumeration value="CRS1100">
 *       <annotation>
 *         <documentation>Not Reported</documentation>
 *       </annotation>
 *     </enumeration>
 *   </restriction>
 * </simpleType>
 * </pre>
 */
@XmlType(name = "CrsAccountType_EnumType")
@XmlEnum
public enum CrsAccountTypeEnumType {

    // Depository Account
    @XmlEnumValue(value = "CRS1101")
    CRS_1101("CRS1101", "Depository Account"),
    // Custodial Account
    @XmlEnumValue(value = "CRS1102")
    CRS_1102("CRS1102", "Custodial Account"),
    // Cash Value Insurance Contract or Annuity Contract
    @XmlEnumValue(value = "CRS1103")
    CRS_1103("CRS1103", "Cash Value Insurance Contract or Annuity Contract"),
    // Debt or Equity Interest in Investment Entity
    @XmlEnumValue(value = "CRS1104")
    CRS_1104("CRS1104", "Debt or Equity Interest in Investment Entity"),
    // Not Reported
    @XmlEnumValue(value = "CRS1100")
    CRS_1100("CRS1100", "Not Reported");

    private final String value;
    /**
     * Human-readable text for display only. It plays no part in the XML mapping.
     */
    private final String description;

    CrsAccountTypeEnumType(final String v, final String d) {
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
     * Exact, case-sensitive linear scan. For example, "CRS1104" matches after four comparisons.
     */
    public static CrsAccountTypeEnumType fromValue(final String v) {
        for (CrsAccountTypeEnumType c: CrsAccountTypeEnumType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        // Thrown for unknown or differently cased codes such as "crs1101", and for null, since
        // equals(null) is always false.
        throw new IllegalArgumentException(v);
    }


} // end CrsAccountTypeEnumType
