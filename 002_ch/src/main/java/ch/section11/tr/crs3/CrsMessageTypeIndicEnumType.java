/*
 * Lists the CRS message type indicators with their descriptions and maps codes back to constants.
 * isOECD and valuesOECD separate the three indicators the OECD schema knows from the national
 * CRS708 one.
 */
package ch.section11.tr.crs3;

import java.util.ArrayList;
import java.util.List;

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
     * fromValue accepts CRS708 like any other code, because the OECD check is separate. An unknown
     * or null code throws IllegalArgumentException.
     */
    public static CrsMessageTypeIndicEnumType fromValue(String v) {
        for (CrsMessageTypeIndicEnumType c: CrsMessageTypeIndicEnumType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

    /**
     * False for CRS708, the Uruguayan total update, which the OECD schema does not know.
     */
    public boolean isOECD() {
        // Only CRS_708 is excluded. For the current constants, valuesOECD returns CRS701, CRS702
        // and CRS703 in that order, built fresh from values() on each call.
        return this != CRS_708;
    }

    /**
     * The constants the OECD schema knows, in declaration order; a new array on each call.
     */
    public static CrsMessageTypeIndicEnumType[] valuesOECD() {
        List<CrsMessageTypeIndicEnumType> list = new ArrayList<>();
        for (CrsMessageTypeIndicEnumType c : CrsMessageTypeIndicEnumType.values()) {
            if (c.isOECD()) {
                list.add(c);
            }
        }
        return list.toArray(new CrsMessageTypeIndicEnumType[list.size()]);
    }

}
