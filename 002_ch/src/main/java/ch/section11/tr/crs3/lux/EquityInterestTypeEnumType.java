package ch.section11.tr.crs3.lux;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java-Klasse für EquityInterestType_EnumType.
 * 
 * <p>Das folgende Schemafragment gibt den erwarteten Content an, der in dieser Klasse enthalten ist.
 * <pre>
 * &lt;simpleType name="EquityInterestType_EnumType">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="CRS401"/>
 *     &lt;enumeration value="CRS402"/>
 *     &lt;enumeration value="CRS403"/>
 *     &lt;enumeration value="CRS404"/>
 *     &lt;enumeration value="CRS405"/>
 *     &lt;enumeration value="CRS406"/>
 *     &lt;enumeration value="CRS407"/>
 *     &lt;enumeration value="CRS408"/>
 *     &lt;enumeration value="CRS409"/>
 *     &lt;enumeration value="CRS410"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "EquityInterestType_EnumType", namespace = "urn:oecd:ties:crs:v3")
@XmlEnum
public enum EquityInterestTypeEnumType {

    /**
     * The XML text is the XmlEnumValue string. Changing a constant's name does not alter the
     * output, but changing the string does.
     */
    @XmlEnumValue("CRS401")
    CRS_401("CRS401"),

    @XmlEnumValue("CRS402")
    CRS_402("CRS402"),

    @XmlEnumValue("CRS403")
    CRS_403("CRS403"),

    @XmlEnumValue("CRS404")
    CRS_404("CRS404"),

    @XmlEnumValue("CRS405")
    CRS_405("CRS405"),

    @XmlEnumValue("CRS406")
    CRS_406("CRS406"),

    @XmlEnumValue("CRS407")
    CRS_407("CRS407"),

    @XmlEnumValue("CRS408")
    CRS_408("CRS408"),

    @XmlEnumValue("CRS409")
    CRS_409("CRS409"),

    @XmlEnumValue("CRS410")
    CRS_410("CRS410");
    private final String value;

    EquityInterestTypeEnumType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * The match is exact and case-sensitive. Null or an unlisted code throws
     * IllegalArgumentException with the input as its message.
     */
    public static EquityInterestTypeEnumType fromValue(String v) {
        for (EquityInterestTypeEnumType c: EquityInterestTypeEnumType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
