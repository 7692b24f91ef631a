/*
 * Lists the values an additional parameter may take, as a JAXB enum. value() and fromValue convert
 * between each constant and its XML string in both directions.
 */
package ch.section11.tr.cli;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "AdditonalTypeParamValue_EnumType")
@XmlEnum
public enum AdditonalTypeParamValueEnumType {
    @XmlEnumValue("true")
    TRUE("true"),
    @XmlEnumValue("false")
    FALSE("false"),
    @XmlEnumValue("onlyMissing")
    ONLY_MISSING("onlyMissing"),
    @XmlEnumValue("all")
    ALL("all"),
    @XmlEnumValue("none")
    NONE("none"),
    @XmlEnumValue("singlePage")
    SINGLE_PAGE("singlePage"),
    @XmlEnumValue("multiPage")
    MULTI_PAGE("multiPage"),

    CRS("CRS"),
    FATCA("FATCA"),
    DEFAULT("DEFAULT");

    private final String value;

    AdditonalTypeParamValueEnumType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Finds the constant by exact, case-sensitive string match. For example, "singlePage" gives
     * SINGLE_PAGE, while "SINGLEPAGE" or null throws IllegalArgumentException.
     */
    public static AdditonalTypeParamValueEnumType fromValue(String v) {
        for (AdditonalTypeParamValueEnumType c: AdditonalTypeParamValueEnumType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }
}
