/*
 * Maps the names of additional parameters to and from the strings used in XML. Each constant
 * stores its exact XML spelling. value() returns that spelling, and fromValue turns a string back
 * into the constant.
 */
package ch.section11.tr.cli;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "AdditonalTypeParamName_EnumType")
@XmlEnum
public enum AdditonalTypeParamNameEnumType {

    @XmlEnumValue("createOnlyIfValid")
    CREATE_ONLY_IF_VALID("createOnlyIfValid"),

    @XmlEnumValue("importType")
    IMPORT_TYPE("importType"),

    @XmlEnumValue("doCreateDocRefIDs")
    DO_CREATE_DOC_REF_I_DS("doCreateDocRefIDs"),

    @XmlEnumValue("pdfReportType")
    PDF_REPORT_TYPE("pdfReportType"),

    @XmlEnumValue("reportType")
    REPORT_TYPE("reportType"),

    @XmlEnumValue("deriveTargetFileNameFromSource")
    DERIVE_TARGET_FILE_NAME_FROM_SOURCE("deriveTargetFileNameFromSource");
    private final String value;

    AdditonalTypeParamNameEnumType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Scans values() in order and compares the strings exactly, so case matters. An unknown,
     * differently cased or null string matches nothing and ends in an IllegalArgumentException
     * that carries the input as its message.
     */
    public static AdditonalTypeParamNameEnumType fromValue(String v) {
        for (AdditonalTypeParamNameEnumType c: AdditonalTypeParamNameEnumType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
