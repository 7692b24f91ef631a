package ch.section11.tr.notify.error.v2_5;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for PaperRecordDocumentTypeCdType.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * <p>
 * 
 * <pre>
 * &lt;simpleType name="PaperRecordDocumentTypeCdType">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="NEW"/>
 *     &lt;enumeration value="AMENDED"/>
 *     &lt;enumeration value="CORRECTED"/>
 *     &lt;enumeration value="VOID"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 * 
 */
@XmlType(name = "PaperRecordDocumentTypeCdType")
@XmlEnum
public enum PaperRecordDocumentTypeCdType {

	/**
	 * Names are the XML values. NEW also appears in FileTypeCdType, but the two enums are separate
	 * types and not interchangeable.
	 */
	NEW, AMENDED, CORRECTED, VOID;

	public String value() {
		return name();
	}

	public static PaperRecordDocumentTypeCdType fromValue(String v) {
		// Throws for unknown or null input.
		return valueOf(v);
	}

}
