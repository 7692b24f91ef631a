package ch.section11.tr.notify.error.v2_5;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for FATCAReportTypeCdType.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * <p>
 * 
 * <pre>
 * &lt;simpleType name="FATCAReportTypeCdType">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="ACCOUNT_REPORT"/>
 *     &lt;enumeration value="POOLED_REPORT"/>
 *     &lt;enumeration value="NIL_REPORT"/>
 *     &lt;enumeration value="USP_REPORT"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 * 
 */
@XmlType(name = "FATCAReportTypeCdType")
@XmlEnum
public enum FATCAReportTypeCdType {

	/**
	 * Constant names double as XML values, underscores included, so renaming one changes the
	 * accepted input.
	 */
	ACCOUNT_REPORT,
	POOLED_REPORT,
	NIL_REPORT,
	USP_REPORT;

	public String value() {
		return name();
	}

	/**
	 * Throws IllegalArgumentException for a value outside these four and NullPointerException for
	 * null.
	 */
	public static FATCAReportTypeCdType fromValue(String v) {
		return valueOf(v);
	}

}
