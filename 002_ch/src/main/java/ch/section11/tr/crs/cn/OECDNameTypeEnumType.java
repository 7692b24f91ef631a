/*
 * Enumerates the eight name type codes with descriptions and offers two lookups: by exact code and
 * by description ignoring case.
 */
package ch.section11.tr.crs.cn;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "OECDNameType_EnumType")
@XmlEnum
public enum OECDNameTypeEnumType {

    @XmlEnumValue("OECD201")
    OECD_201("OECD201", "SMFAliasOrOther"),
    @XmlEnumValue("OECD202")
    OECD_202("OECD202", "indiv"),
    @XmlEnumValue("OECD203")
    OECD_203("OECD203", "alias"),
    @XmlEnumValue("OECD204")
    OECD_204("OECD204", "nick"),
    @XmlEnumValue("OECD205")
    OECD_205("OECD205", "aka"),
    @XmlEnumValue("OECD206")
    OECD_206("OECD206", "dba"),
    @XmlEnumValue("OECD207")
    OECD_207("OECD207", "legal"),
    @XmlEnumValue("OECD208")
    OECD_208("OECD208", "atbirth");
    private final String value;
    private final String description;

    OECDNameTypeEnumType(String v, String description) {
        value = v;
        this.description = description;
    }

    public String value() {
        return value;
    }

    public String description() {
        return description;
    }

    public static OECDNameTypeEnumType fromValue(String v) {
        // Case-sensitive exact match on the code: "OECD205" gives OECD_205, while "oecd205"
        // throws.
        for (OECDNameTypeEnumType c: OECDNameTypeEnumType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

    public static OECDNameTypeEnumType fromDescription(String d) {
        // The description match ignores case, so "LEGAL" and "legal" both give OECD_207. A null
        // argument matches nothing, and the exception then carries a null message.
        for (OECDNameTypeEnumType c: OECDNameTypeEnumType.values()) {
            if (c.description.equalsIgnoreCase(d)) {
                return c;
            }
        }
        // Reached when no description matches, for example "alias " with a trailing space, since
        // no trimming is done.
        throw new IllegalArgumentException(d);
    }

}
