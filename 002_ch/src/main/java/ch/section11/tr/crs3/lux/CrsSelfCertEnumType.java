package ch.section11.tr.crs3.lux;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for CrsSelfCert_EnumType.
 * <p>The following schema fragment specifies the expected 
 * content contained within this class.
 * <pre>
 * <simpleType name="CrsSelfCert_EnumType">
 *   <restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     <enumeration value="CRS901"/>
 *     <enumeration value="CRS902"/>
 *     <enumeration value="CRS900"/>
 *   </restriction>
 * </simpleType>
 * </pre>
 * 
 */
@XmlType(name = "CrsSelfCert_EnumType", namespace = "urn:oecd:ties:crs:v3")
@XmlEnum
public enum CrsSelfCertEnumType {

    @XmlEnumValue("CRS901")
    CRS_901("CRS901"),

    @XmlEnumValue("CRS902")
    CRS_902("CRS902"),

    /**
     * CRS_900 is declared last, so it has the highest ordinal even though its code is the lowest.
     */
    @XmlEnumValue("CRS900")
    CRS_900("CRS900");
    private final String value;

    CrsSelfCertEnumType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Only an exact code matches. Null or anything else throws IllegalArgumentException with the
     * input as its message.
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
