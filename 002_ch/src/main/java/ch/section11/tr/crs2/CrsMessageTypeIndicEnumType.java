/*
 * Binds the message-type indicator codes CRS701, CRS702, CRS703 and CRS708 to enum constants, each
 * carrying its XML text and a readable description; fromValue() turns a code back into its
 * constant.
 */
package ch.section11.tr.crs2;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "CrsMessageTypeIndic_EnumType")
@XmlEnum
public enum CrsMessageTypeIndicEnumType {

    @XmlEnumValue("CRS701")
    CRS_701("CRS701", "New Information"),

    @XmlEnumValue("CRS702")
    CRS_702("CRS702", "Corrections"),

    @XmlEnumValue("CRS703")
    CRS_703("CRS703", "No data"),

    @XmlEnumValue("CRS708")
    CRS_708("CRS708", "Total update of a previous report (Uruguay only)");
    private final String value;
    private final String description;

    CrsMessageTypeIndicEnumType(String v, String description) {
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
     * True for every constant except CRS_708, so only CRS701, CRS702 and CRS703 report true.
     */
    public boolean isOECD() {
        return this != CRS_708;
    }

    /**
     * Matches on the code, not the description, with exact case-sensitive equals. "CRS704" or null
     * ends in an IllegalArgumentException.
     */
    public static CrsMessageTypeIndicEnumType fromValue(String v) {
        for (CrsMessageTypeIndicEnumType c: CrsMessageTypeIndicEnumType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
