package ch.section11.tr.notify.error.v2_5;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for FileTypeCdType.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * <p>
 * 
 * <pre>
 * &lt;simpleType name="FileTypeCdType">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="NEW"/>
 *     &lt;enumeration value="REV"/>
 *     &lt;enumeration value="DUP"/>
 *     &lt;enumeration value="UNK"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 * 
 */
@XmlType(name = "FileTypeCdType")
@XmlEnum
public enum FileTypeCdType {

	/**
	 * Each constant's name is its XML value. Renaming one changes what is read and written.
	 */
	NEW, REV, DUP, UNK;

	public String value() {
		return name();
	}

	/**
	 * Unknown or null input throws from valueOf.
	 */
	public static FileTypeCdType fromValue(String v) {
		return valueOf(v);
	}

}
