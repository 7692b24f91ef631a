package ch.section11.tr.crs3.lux;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for CrsSelfCertforCtrlgPersonType_EnumType.
 *
 * <p>The following schema fragment specifies the expected
 * content contained within this class.
 * <pre>
 * <simpleType name="CrsSelfCertforCtrlgPersonType_EnumType">
 *   <restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     <enumeration value="CRS1001"/>
 *     <enumeration value="CRS1002"/>
 *     <enumeration value="CRS1000"/>
 *   </restriction>
 * </simpleType>
 * </pre>
 * 
 */
@XmlType(name = "CrsSelfCertforCtrlgPersonType_EnumType", namespace = "urn:oecd:ties:crs:v3")
@XmlEnum
public enum CrsSelfCertforCtrlgPersonTypeEnumType {

    @XmlEnumValue("CRS1001")
    CRS_1001("CRS1001"),

    @XmlEnumValue("CRS1002")
    CRS_1002("CRS1002"),

    /**
     * CRS_1000 is declared last, so compareTo and EnumSet order put it after CRS_1002.
     */
    @XmlEnumValue("CRS1000")
    CRS_1000("CRS1000");
    private final String value;

    CrsSelfCertforCtrlgPersonTypeEnumType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * The match is exact and case-sensitive. Null or an unknown code raises
     * IllegalArgumentException carrying the input.
     */
    public static CrsSelfCertforCtrlgPersonTypeEnumType fromValue(String v) {
        for (CrsSelfCertforCtrlgPersonTypeEnumType c: CrsSelfCertforCtrlgPersonTypeEnumType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
