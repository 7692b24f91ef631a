/*
 * Lists the codes for an incoming crypto transfer, each constant pairing its XML code with a
 * readable label. JAXB reads and writes the XmlEnumValue strings. The two static lookups give code
 * or label access from plain strings, and both throw IllegalArgumentException rather than return
 * null on a miss.
 */
package ch.section11.tr.carf;

import java.util.Objects;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for TransferType_EnumType.
 *
 */
@XmlType(name = "TransferType_EnumType")
@XmlEnum
public enum TransferTypeEnumType {

	/**
	 * Airdrop
	 *
	 */
	@XmlEnumValue("CARF501")
	CARF_501("CARF501", "Airdrop"),
	/**
	 * Staking income
	 *
	 */
	@XmlEnumValue("CARF502")
	CARF_502("CARF502", "Staking income"),
	/**
	 * Mining income
	 *
	 */
	@XmlEnumValue("CARF503")
	CARF_503("CARF503", "Mining income"),
	/**
	 * Crpyto loan
	 *
	 */
	@XmlEnumValue("CARF504")
	CARF_504("CARF504", "Crpyto loan"),
	/**
	 * Transfer from another RCASP
	 *
	 */
	@XmlEnumValue("CARF505")
	CARF_505("CARF505", "Transfer from another RCASP"),
	/**
	 * Sale of goods or services
	 *
	 */
	@XmlEnumValue("CARF506")
	CARF_506("CARF506", "Sale of goods or services"),
	/**
	 * Collateral
	 *
	 */
	@XmlEnumValue("CARF507")
	CARF_507("CARF507", "Collateral"),
	/**
	 * Other
	 *
	 */
	@XmlEnumValue("CARF508")
	CARF_508("CARF508", "Other"),
	/**
	 * Unknown
	 *
	 */
	@XmlEnumValue("CARF509")
	CARF_509("CARF509", "Unknown");

	/**
	 * Equal to each constant's XmlEnumValue string, which keeps fromValue consistent with the JAXB
	 * mapping.
	 */
	private final String value;
	private final String description;

	TransferTypeEnumType(String v, String d) {
		value = v;
		description = d;
	}

	public String value() {
		return value;
	}

	public String description() {
		return description;
	}

	/**
	 * Matches the code exactly and case-sensitively, so "CARF502" gives CARF_502, but "carf502" or
	 * null throws IllegalArgumentException.
	 */
	public static TransferTypeEnumType fromValue(String v) {
		for (TransferTypeEnumType c : TransferTypeEnumType.values()) {
			if (c.value.equals(v)) {
				return c;
			}
		}
		throw new IllegalArgumentException(v);
	}

	/**
	 * Trims the input and compares labels ignoring case, so "  staking INCOME " gives CARF_502; a
	 * null input never enters the loop and throws.
	 */
	public static TransferTypeEnumType fromDescription(String d) {
		if (Objects.nonNull(d)) {
			d = d.trim();
			for (TransferTypeEnumType c : TransferTypeEnumType.values()) {
				if (c.description.equalsIgnoreCase(d.trim())) {
					return c;
				}
			}
		}
		throw new IllegalArgumentException(d);
	}

}
