/*
 * Maps the five IN_EnumType codes to constants for JAXB; INType uses it for its inType attribute.
 */
package ch.section11.tr.crs.cn;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "IN_EnumType")
@XmlEnum
public enum INEnumType {

    @XmlEnumValue("TIN")
    TIN("TIN"),
    @XmlEnumValue("GIIN")
    GIIN("GIIN"),
    @XmlEnumValue("LEI")
    LEI("LEI"),
    @XmlEnumValue("BIC")
    BIC("BIC"),
    @XmlEnumValue("EIN")
    EIN("EIN");
    private final String value;

    INEnumType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Returns the constant whose code equals the input exactly. Any other string, or null, throws
     * IllegalArgumentException.
     */
    public static INEnumType fromValue(String v) {
        for (INEnumType c: INEnumType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
