package ch.section11.tr.crs3.lux;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java-Klasse für CrsCtrlgPersonType_EnumType.
 * 
 * <p>Das folgende Schemafragment gibt den erwarteten Content an, der in dieser Klasse enthalten ist.
 * <pre>
 * &lt;simpleType name="CrsCtrlgPersonType_EnumType">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="CRS801"/>
 *     &lt;enumeration value="CRS802"/>
 *     &lt;enumeration value="CRS803"/>
 *     &lt;enumeration value="CRS804"/>
 *     &lt;enumeration value="CRS805"/>
 *     &lt;enumeration value="CRS806"/>
 *     &lt;enumeration value="CRS807"/>
 *     &lt;enumeration value="CRS808"/>
 *     &lt;enumeration value="CRS809"/>
 *     &lt;enumeration value="CRS810"/>
 *     &lt;enumeration value="CRS811"/>
 *     &lt;enumeration value="CRS812"/>
 *     &lt;enumeration value="CRS813"/>
 *     &lt;enumeration value="CRS800"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "CrsCtrlgPersonType_EnumType", namespace = "urn:oecd:ties:crs:v3")
@XmlEnum
public enum CrsCtrlgPersonTypeEnumType {

    /**
     * The XML text comes from the XmlEnumValue string, not from the constant name. Renaming a
     * constant leaves the output unchanged, but editing the string changes it.
     */
    @XmlEnumValue("CRS801")
    CRS_801("CRS801"),

    @XmlEnumValue("CRS802")
    CRS_802("CRS802"),

    @XmlEnumValue("CRS803")
    CRS_803("CRS803"),

    @XmlEnumValue("CRS804")
    CRS_804("CRS804"),

    @XmlEnumValue("CRS805")
    CRS_805("CRS805"),

    @XmlEnumValue("CRS806")
    CRS_806("CRS806"),

    @XmlEnumValue("CRS807")
    CRS_807("CRS807"),

    @XmlEnumValue("CRS808")
    CRS_808("CRS808"),

    @XmlEnumValue("CRS809")
    CRS_809("CRS809"),

    @XmlEnumValue("CRS810")
    CRS_810("CRS810"),

    @XmlEnumValue("CRS811")
    CRS_811("CRS811"),

    @XmlEnumValue("CRS812")
    CRS_812("CRS812"),

    @XmlEnumValue("CRS813")
    CRS_813("CRS813"),

    /**
     * CRS_800 is declared last, so its ordinal is above CRS_813's. Ordering by compareTo does not
     * follow the numeric code.
     */
    @XmlEnumValue("CRS800")
    CRS_800("CRS800");
    private final String value;

    CrsCtrlgPersonTypeEnumType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * This is a linear, case-sensitive match on the code string. Null or an unlisted code throws
     * IllegalArgumentException carrying the input.
     */
    public static CrsCtrlgPersonTypeEnumType fromValue(String v) {
        for (CrsCtrlgPersonTypeEnumType c: CrsCtrlgPersonTypeEnumType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
