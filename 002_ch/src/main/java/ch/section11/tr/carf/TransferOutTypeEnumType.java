/*
 * Lists the codes for an outgoing crypto transfer, each constant pairing the code written to XML
 * with a readable label. JAXB maps the constants through their XmlEnumValue strings. fromValue
 * looks a constant up by code and fromDescription by label, and both throw
 * IllegalArgumentException when nothing matches.
 */
package ch.section11.tr.carf;

import java.util.Objects;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for TransferOutType_EnumType.
 *
 */
@XmlType(name = "TransferOutType_EnumType")
@XmlEnum
public enum TransferOutTypeEnumType {

	/**
	 * Transfer to another RCASP
	 *
	 */
	@XmlEnumValue("CARF601")
	CARF_601("CARF601", "Transfer to another RCASP"),
	/**
	 * Crypto Loan
	 *
	 */
	@XmlEnumValue("CARF602")
	CARF_602("CARF602", "Crypto Loan"),
	/**
	 * Purchase of goods or services
	 *
	 */
	@XmlEnumValue("CARF603")
	CARF_603("CARF603", "Purchase of goods or services"),
	/**
	 * Collateral
	 *
	 */
	@XmlEnumValue("CARF604")
	CARF_604("CARF604", "Collateral"),
	/**
	 * Other
	 *
	 */
	@XmlEnumValue("CARF605")
	CARF_605("CARF605", "Other"),
	/**
	 * Unknown
	 *
	 */
	@XmlEnumValue("CARF606")
	CARF_606("CARF606", "Unknown");

	/**
	 * Holds the same code as the constant's XmlEnumValue, so value() and fromValue agree with the
	 * XML text.
	 */
	private final String value;
	private final String description;

	TransferOutTypeEnumType(String v, String d) {
		value = v;
		description = d;
	}

	public String value() {
		return value;
	}

	public String description() {
		return description;
	}

	public static TransferOutTypeEnumType fromValue(String v) {
		for (TransferOutTypeEnumType c : TransferOutTypeEnumType.values()) {
			if (c.value.equals(v)) {
				return c;
			}
		}
		throw new IllegalArgumentException(v);
	}

	/**
	 * Trims the input and compares labels ignoring case, so " purchase of GOODS or services "
	 * gives CARF_603; a null input skips the search and throws with a null message.
	 */
	public static TransferOutTypeEnumType fromDescription(String d) {
		if (Objects.nonNull(d)) {
			d = d.trim();
			for (TransferOutTypeEnumType c : TransferOutTypeEnumType.values()) {
				if (c.description.equalsIgnoreCase(d.trim())) {
					return c;
				}
			}
		}
		throw new IllegalArgumentException(d);
	}

}
