/*
 * Lists the seven US indicia codes for organisation accounts, each bound by JAXB to its code
 * string. fromValue parses exactly one code, exact and case-sensitive.
 * extractAllFromMultiValueString collects every code found anywhere in a free-text value.
 */
package ch.section11.tr.sei;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "OrganisationAccountUSIndiciaType")
@XmlEnum
public enum OrganisationAccountUSIndiciaType {

    @XmlEnumValue("SEI301")
    SEI301("SEI301"),

    @XmlEnumValue("SEI302")
    SEI302("SEI302"),

    @XmlEnumValue("SEI303")
    SEI303("SEI303"),

    @XmlEnumValue("SEI304")
    SEI304("SEI304"),

    @XmlEnumValue("SEI305")
    SEI305("SEI305"),

    @XmlEnumValue("SEI306")
    SEI306("SEI306"),

    @XmlEnumValue("SEI307")
    SEI307("SEI307");
    private final String value;

    OrganisationAccountUSIndiciaType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    public static OrganisationAccountUSIndiciaType fromValue(String v) {
        for (OrganisationAccountUSIndiciaType c: OrganisationAccountUSIndiciaType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

    /**
     * Every constant whose value occurs in the text, ignoring case, in declaration order; null when
     * the text is null or holds none.
     */
    public static List<OrganisationAccountUSIndiciaType> extractAllFromMultiValueString(String text) {
        List<OrganisationAccountUSIndiciaType> retVal = new ArrayList<>();
        if (Objects.nonNull(text)) {
            // Both sides are upper-cased before the substring test. For example, "sei303 / SEI301,
            // Sei303" yields [SEI301, SEI303]. The order follows the constants, not the text, and
            // a code written twice still appears once.
            String upper = text.toUpperCase();
            for (OrganisationAccountUSIndiciaType c : values()) {
                if (upper.contains(c.value.toUpperCase())) {
                    retVal.add(c);
                }
            }
        }
        // Returns null, not an empty list, when nothing matched, so callers must check for null
        // before iterating.
        return retVal.isEmpty() ? null : retVal;
    }

}
