package ch.section11.tr.crs3.lux;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java-Klasse für CrsAccountType_EnumType.
 * 
 * <p>Das folgende Schemafragment gibt den erwarteten Content an, der in dieser Klasse enthalten ist.
 * <pre>
 * &lt;simpleType name="CrsAccountType_EnumType">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="CRS1101"/>
 *     &lt;enumeration value="CRS1102"/>
 *     &lt;enumeration value="CRS1103"/>
 *     &lt;enumeration value="CRS1104"/>
 *     &lt;enumeration value="CRS1100"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "CrsAccountType_EnumType", namespace = "urn:oecd:ties:crs:v3")
@XmlEnum
public enum CrsAccountTypeEnumType {

    @XmlEnumValue("CRS1101")
    CRS_1101("CRS1101"),

    @XmlEnumValue("CRS1102")
    CRS_1102("CRS1102"),

    @XmlEnumValue("CRS1103")
    CRS_1103("CRS1103"),

    @XmlEnumValue("CRS1104")
    CRS_1104("CRS1104"),

    /**
     * CRS_1100 is declared last, so it has the highest ordinal. It therefore sorts after CRS_1104
     * in compareTo and in EnumSet or EnumMap order, despite its lower code.
     */
    @XmlEnumValue("CRS1100")
    CRS_1100("CRS1100");
    private final String value;

    CrsAccountTypeEnumType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * The lookup is an exact, case-sensitive scan over the codes. An unknown code or null throws
     * IllegalArgumentException with the input as its message.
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
