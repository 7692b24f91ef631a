/*
 * Names the kinds of file the command line works with, bound to XML as lowercase strings. value()
 * and fromValue convert between each constant and its string.
 */
package ch.section11.tr.cli;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "FileType_EnumType")
@XmlEnum
public enum FileTypeEnumType {

    @XmlEnumValue("xls")
    XLS("xls"),
    @XmlEnumValue("xml")
    XML("xml"),
    @XmlEnumValue("xsd")
    XSD("xsd"),
    @XmlEnumValue("trwi")
    TRWI("trwi"),
    @XmlEnumValue("csv")
    CSV("csv"),
    @XmlEnumValue("dir")
    DIR("dir"),
    @XmlEnumValue("pdf")
    PDF("pdf");
    private final String value;

    FileTypeEnumType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Matches exactly, so "XML" in upper case does not find XML. A miss, including null input,
     * throws IllegalArgumentException rather than returning null.
     */
    public static FileTypeEnumType fromValue(String v) {
        for (FileTypeEnumType c: FileTypeEnumType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
