/*
 * Lists the file format codes the schema allows. value() returns a constant's name, and
 * fromValue() maps text back through valueOf, throwing IllegalArgumentException for unknown text.
 */
package de.obleria.ideasy.sendermetadata.v1_2;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for FileFormatCdType.
 * 
 */
@XmlType(name = "FileFormatCdType")
@XmlEnum
public enum FileFormatCdType {

    XML,
    TXT,
    PDF,
    RTF,
    JPG;

    public String value() {
        return name();
    }

    public static FileFormatCdType fromValue(String v) {
        return valueOf(v);
    }

}
