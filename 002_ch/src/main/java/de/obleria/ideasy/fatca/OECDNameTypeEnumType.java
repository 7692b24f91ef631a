/*
 * Enumerates the allowed nameType codes used by NameOrganisationType and NamePersonType,
 * converting between constants and their XML text.
 */
package de.obleria.ideasy.fatca;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for OECDNameType_EnumType.
 * 
 */
@XmlType(name = "OECDNameType_EnumType", namespace = "urn:oecd:ties:stffatcatypes:v1")
@XmlEnum
public enum OECDNameTypeEnumType {

    @XmlEnumValue("OECD201")
    OECD_201("OECD201"),
    @XmlEnumValue("OECD202")
    OECD_202("OECD202"),
    @XmlEnumValue("OECD203")
    OECD_203("OECD203"),
    @XmlEnumValue("OECD204")
    OECD_204("OECD204"),
    @XmlEnumValue("OECD205")
    OECD_205("OECD205"),
    @XmlEnumValue("OECD206")
    OECD_206("OECD206"),
    @XmlEnumValue("OECD207")
    OECD_207("OECD207"),
    @XmlEnumValue("OECD208")
    OECD_208("OECD208");
    /**
     * The wire text of the constant; the constant names add an underscore, so OECD_205 holds
     * "OECD205".
     */
    private final String value;

    OECDNameTypeEnumType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    public static OECDNameTypeEnumType fromValue(String v) {
        for (OECDNameTypeEnumType c: OECDNameTypeEnumType.values()) {
            // Exact, case-sensitive match; null never matches because equals is called on the
            // constant's value, not on the argument.
            if (c.value.equals(v)) {
                return c;
            }
        }
        // Reached only when no constant matches; the unmatched input becomes the exception
        // message.
        throw new IllegalArgumentException(v);
    }

}
