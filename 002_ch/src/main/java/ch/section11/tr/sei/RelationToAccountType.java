/*
 * Lists the four SEI codes for a person's relation to an account, each with display text, and
 * binds each code to XML through XmlEnumValue. fromValue resolves one exact code, and
 * extractAllFromMultiValueString finds every code that appears inside a longer string.
 */
package ch.section11.tr.sei;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "RelationToAccountType")
@XmlEnum
public enum RelationToAccountType {

    @XmlEnumValue("SEI501")
    SEI501("SEI501", "Contracting party"),
    @XmlEnumValue("SEI502")
    SEI502("SEI502", "Beneficial owner/beneficiary"),
    @XmlEnumValue("SEI503")
    SEI503("SEI503", "Controlling person"),
    @XmlEnumValue("SEI504")
    SEI504("SEI504", "Account holder as named in the FATCA-XML");

    private final String value;
    private final String description;

    RelationToAccountType(String v, String d) {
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
     * Accepts either the code or the constant name, ignoring case, so "sei502" gives SEI502.
     * Unknown input and null both end in IllegalArgumentException, because equalsIgnoreCase(null)
     * is false for every constant.
     */
    public static RelationToAccountType fromValue(String v) {
        for (RelationToAccountType c : RelationToAccountType.values()) {
            if (c.value.equalsIgnoreCase(v) || c.name().equalsIgnoreCase(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }
    
    /**
     * find all RelationToAccountTypes that are specified in the string
     * @param relationsString
     * @return 
     */
    public static List<RelationToAccountType> extractAllFromMultiValueString(String relationsString) {
        // Null input gives an empty list, never null.
        List<RelationToAccountType> relations = new ArrayList<RelationToAccountType>();
        if(Objects.nonNull(relationsString)){
            relationsString = relationsString.toLowerCase();
        
            for (RelationToAccountType c : RelationToAccountType.values()) {
                // A substring test, so "SEI503, SEI501" gives [SEI501, SEI503], in declaration
                // order and not input order. A code repeated in the input still yields one entry.
                if (!relations.contains(c) && (relationsString.toLowerCase().contains(c.value.toLowerCase()) || relationsString.toLowerCase().contains(c.name().toLowerCase()))) {
                    relations.add(c);
                }
            }
        }
        return relations;
    }
}
