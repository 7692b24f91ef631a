/*
 * Enumerates the legal address type codes OECD301 to OECD305 with short descriptions. JAXB binds
 * the code, and fromValue turns a code string back into its constant.
 */
package ch.section11.tr.crs;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "OECDLegalAddressType_EnumType", namespace = "urn:oecd:ties:stf:v4")
@XmlEnum
public enum OECDLegalAddressTypeEnumType {

    @XmlEnumValue("OECD301")
    OECD_301("OECD301", "residentialOrBusiness"),

    @XmlEnumValue("OECD302")
    OECD_302("OECD302", "residential"),

    @XmlEnumValue("OECD303")
    OECD_303("OECD303", "business"),

    @XmlEnumValue("OECD304")
    OECD_304("OECD304", "registeredOffice"),

    @XmlEnumValue("OECD305")
    OECD_305("OECD305", "unspecified");
    private final String value;
    /**
     * description() returns these camel-case words, for example registeredOffice for OECD304, and
     * never the code.
     */
    private final String description;

    OECDLegalAddressTypeEnumType(String v, String description) {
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
     * Linear search over the five constants by exact code; unknown codes and null both throw
     * IllegalArgumentException, so callers parsing optional input have to handle null first.
     */
    public static OECDLegalAddressTypeEnumType fromValue(String v) {
        for (OECDLegalAddressTypeEnumType c: OECDLegalAddressTypeEnumType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
