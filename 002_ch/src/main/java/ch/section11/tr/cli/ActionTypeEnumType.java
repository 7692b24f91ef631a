/*
 * Lists the two step actions of the CLI workflow file and maps them to and from their XML text.
 */
package ch.section11.tr.cli;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * The step actions. The XML strings are lower case.
 */
@XmlType(name = "ActionType_EnumType")
@XmlEnum
public enum ActionTypeEnumType {

    @XmlEnumValue("convert")
    CONVERT("convert"),
    @XmlEnumValue("report")
    REPORT("report");
    private final String value;

    ActionTypeEnumType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * The match is exact, so "CONVERT" throws IllegalArgumentException. So does null.
     */
    public static ActionTypeEnumType fromValue(String v) {
        // Scans both constants in declaration order; "report" returns REPORT.
        for (ActionTypeEnumType c: ActionTypeEnumType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
