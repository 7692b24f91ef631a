package ch.section11.tr.notify.valid.v2_5;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java-Klasse für PaperRecordDocumentTypeCdType.</p>
 * 
 * <p>Das folgende Schemafragment gibt den erwarteten Content an, der in dieser Klasse enthalten ist.</p>
 * <pre>{@code
 * <simpleType name="PaperRecordDocumentTypeCdType">
 *   <restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     <enumeration value="NEW"/>
 *     <enumeration value="AMENDED"/>
 *     <enumeration value="CORRECTED"/>
 *     <enumeration value="VOID"/>
 *   </restriction>
 * </simpleType>
 * }</pre>
 * 
 */
@XmlType(name = "PaperRecordDocumentTypeCdType")
@XmlEnum
public enum PaperRecordDocumentTypeCdType {

    NEW,
    AMENDED,
    CORRECTED,
    VOID;

    /**
     * The XML text equals the constant name, so renaming a constant changes the XML.
     */
    public String value() {
        return name();
    }

    /**
     * Exact, case-sensitive match on the constant name via valueOf. Unknown text throws
     * IllegalArgumentException and null throws NullPointerException.
     */
    public static PaperRecordDocumentTypeCdType fromValue(String v) {
        return valueOf(v);
    }

}
