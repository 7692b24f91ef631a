/*
 * Names the three CRS account holder types, each with a code used in XML and a readable
 * description. fromValue resolves a code, and getRandom picks one of the three for test data.
 */
package ch.section11.tr.crs;

import java.util.Random;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "CrsAcctHolderType_EnumType")
@XmlEnum
public enum CrsAcctHolderTypeEnumType {

    @XmlEnumValue("CRS101")
    CRS_101("CRS101", "Passive Non-Financial Entity with one or more controlling person that is a Reportable Person"),
    @XmlEnumValue("CRS102")
    CRS_102("CRS102", "CRS Reportable Person"),
    @XmlEnumValue("CRS103")
    CRS_103("CRS103", "Passive NFE that is a CRS Reportable Person");
    /**
     * One shared, unseeded generator, so the sequence of picks differs from run to run.
     */
    private static final Random RANDOM = new Random();
    private final String value;
    private final String description;

    CrsAcctHolderTypeEnumType(String v, String d) {
        value = v;
        description = d;
    }

    public String value() {
        return value;
    }

    public String description() {
        return description;
    }

    /**
     * Exact match on the code, such as "CRS102" giving CRS_102. Anything else, including null,
     * throws IllegalArgumentException.
     */
    public static CrsAcctHolderTypeEnumType fromValue(String v) {
        for (CrsAcctHolderTypeEnumType c: CrsAcctHolderTypeEnumType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

    /**
     * A holder type picked at random, for generated test data.
     */
    public static CrsAcctHolderTypeEnumType getRandom() {
        // values() always holds 3 constants, so nextInt(3) gives an index from 0 to 2 with equal
        // chance for each type.
        return values()[RANDOM.nextInt(values().length)];
    }

}
