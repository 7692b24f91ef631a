/*
 * Maps the three CRS account holder codes to their XML values and readable descriptions, and
 * converts either form back to a constant.
 */
package ch.section11.tr.cw.t;

import java.util.Objects;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "AcctHolderTypeCrs_EnumType")
@XmlEnum
public enum AcctHolderTypeCrsEnumType {

    @XmlEnumValue("CRS101")
    CRS_101("CRS101", "Passive Non-Financial Entity with one or more controlling person that is a Reportable Person"),

    @XmlEnumValue("CRS102")
    CRS_102("CRS102", "CRS Reportable Person"),

    @XmlEnumValue("CRS103")
    CRS_103("CRS103", "Passive NFE that is a CRS Reportable Person");
    /**
     * Exact XML text for the constant, matched case-sensitively by fromValue.
     */
    private final String value;
    private final String description;

    AcctHolderTypeCrsEnumType(String v, String description) {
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
     * Linear scan over all constants. An unknown code throws IllegalArgumentException, and so does
     * null, since equals on a non-null value never matches null.
     */
    public static AcctHolderTypeCrsEnumType fromValue(String v) {
        for (AcctHolderTypeCrsEnumType c: AcctHolderTypeCrsEnumType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

    public static AcctHolderTypeCrsEnumType fromDescription(String d) {
        if (Objects.nonNull(d)) {
            // Surrounding whitespace and case are ignored, so " crs reportable person " resolves
            // to CRS_102. Null skips the loop and throws with a null message.
            d = d.trim();
            for (AcctHolderTypeCrsEnumType c : AcctHolderTypeCrsEnumType.values()) {
                if (c.description.equalsIgnoreCase(d)) {
                    return c;
                }
            }
        }
        throw new IllegalArgumentException(d);
    }

}
