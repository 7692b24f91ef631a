/*
 * Lists the CRS controlling-person type codes with their descriptions and maps codes back to
 * constants. It also separates the codes the OECD schema knows from the one extra national code.
 * isOECD marks each constant, and valuesOECD builds a filtered array from it, so code preparing an
 * OECD file can call valuesOECD in place of values().
 */
package ch.section11.tr.crs3;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "CrsCtrlgPersonType_EnumType")
@XmlEnum
public enum CrsCtrlgPersonTypeEnumType {

    @XmlEnumValue("CRS801")
    CRS_801("CRS801", "CP of legal person - ownership"),

    @XmlEnumValue("CRS802")
    CRS_802("CRS802", "CP of legal person - other means"),

    @XmlEnumValue("CRS803")
    CRS_803("CRS803", "CP of legal person - senior managing official"),

    @XmlEnumValue("CRS804")
    CRS_804("CRS804", "CP of legal arrangement - trust - settlor"),

    @XmlEnumValue("CRS805")
    CRS_805("CRS805", "CP of legal arrangement - trust - trustee"),

    @XmlEnumValue("CRS806")
    CRS_806("CRS806", "CP of legal arrangement - trust - protector"),

    @XmlEnumValue("CRS807")
    CRS_807("CRS807", "CP of legal arrangement - trust - beneficiary"),

    @XmlEnumValue("CRS808")
    CRS_808("CRS808", "CP of legal arrangement - trust - other"),

    @XmlEnumValue("CRS809")
    CRS_809("CRS809", "CP of legal arrangement - other - settlor-equivalent"),

    @XmlEnumValue("CRS810")
    CRS_810("CRS810", "CP of legal arrangement - other - trustee-equivalent"),

    @XmlEnumValue("CRS811")
    CRS_811("CRS811", "CP of legal arrangement - other - protector-equivalent"),

    @XmlEnumValue("CRS812")
    CRS_812("CRS812", "CP of legal arrangement - other - beneficiary-equivalent"),

    @XmlEnumValue("CRS813")
    CRS_813("CRS813", "CP of legal arrangement - other - other-equivalent"),

    /**
     * CRS800 is declared after CRS813, so values() and valuesOECD list it late rather than first.
     * Declaration order here does not follow the numeric codes.
     */
    @XmlEnumValue("CRS800")
    CRS_800("CRS800", "Not reported"),

    @XmlEnumValue("CRS819")
    CRS_819("CRS819", "Finland only, DAC2 lis\u00e4ys");
    private final String value;
    private final String description;

    CrsCtrlgPersonTypeEnumType(String v, String description) {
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
     * fromValue still accepts CRS819, so reading a code does no OECD filtering. Callers that need
     * an OECD-only result must check isOECD afterwards.
     */
    public static CrsCtrlgPersonTypeEnumType fromValue(String v) {
        for (CrsCtrlgPersonTypeEnumType c: CrsCtrlgPersonTypeEnumType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

    /**
     * False for CRS819, which only the Finnish national format knows.
     */
    public boolean isOECD() {
        // Every constant other than CRS_819 returns true, so any constant added to this enum
        // counts as OECD unless this test is extended.
        return this != CRS_819;
    }

    /**
     * The constants the OECD schema knows, in declaration order; a new array on each call.
     */
    public static CrsCtrlgPersonTypeEnumType[] valuesOECD() {
        // Filters values() through isOECD. With the current 15 constants the result has 14
        // entries: CRS801 through CRS813, then CRS800.
        List<CrsCtrlgPersonTypeEnumType> list = new ArrayList<>();
        for (CrsCtrlgPersonTypeEnumType c : CrsCtrlgPersonTypeEnumType.values()) {
            if (c.isOECD()) {
                list.add(c);
            }
        }
        // Sizing the array to list.size() lets toArray fill that array directly instead of
        // allocating another one.
        return list.toArray(new CrsCtrlgPersonTypeEnumType[list.size()]);
    }

}
