/*
 * Holds one slip as field-bound XML elements that may appear in any order, because an empty
 * property order maps to an unordered group. Every value is stored and returned exactly as given:
 * no getter or setter checks, trims or converts anything, and an unset field stays null.
 */
package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "T5018SlipType", propOrder = {  })
public class T5018SlipType implements Serializable {
	@XmlElement(name = "RCPNT_NM")
	protected NameType rcpntnm;
	// Element name defaults to the field name because none is given here. The required flag only
	// marks the schema mapping, so this field still accepts null.
	@XmlElement(required = true)
	protected String sin;
	@XmlElement(name = "rcpnt_bn", required = true)
	protected String rcpntBn;
	@XmlElement(name = "CORP_PTNRP_NM")
	protected Line2Type corpptnrpnm;
	@XmlElement(name = "rcpnt_tcd", required = true)
	protected String rcpntTcd;
	@XmlElement(name = "RCPNT_ADDR")
	protected CanadaAddressType rcpntaddr;
	@XmlElement(required = true)
	protected String bn;
	// The amount is kept as text, so its formatting and any totals built from it are left to
	// callers.
	@XmlElement(name = "sbctrcr_amt")
	protected String sbctrcrAmt;
	@XmlElement(name = "rpt_tcd", required = true)
	protected String rptTcd;

	// Accessor names differ in case from the field and element names. This has no effect on XML,
	// since under field access JAXB reads and writes the fields directly and never calls these
	// methods.
	public NameType getRCPNTNM() {
		return this.rcpntnm;
	}

	public void setRCPNTNM(final NameType value) {
		this.rcpntnm = value;
	}

	public String getSin() {
		return this.sin;
	}

	public void setSin(final String value) {
		this.sin = value;
	}

	public String getRcpntBn() {
		return this.rcpntBn;
	}

	public void setRcpntBn(final String value) {
		this.rcpntBn = value;
	}

	public Line2Type getCORPPTNRPNM() {
		return this.corpptnrpnm;
	}

	public void setCORPPTNRPNM(final Line2Type value) {
		this.corpptnrpnm = value;
	}

	public String getRcpntTcd() {
		return this.rcpntTcd;
	}

	public void setRcpntTcd(final String value) {
		this.rcpntTcd = value;
	}

	public CanadaAddressType getRCPNTADDR() {
		return this.rcpntaddr;
	}

	public void setRCPNTADDR(final CanadaAddressType value) {
		this.rcpntaddr = value;
	}

	public String getBn() {
		return this.bn;
	}

	public void setBn(final String value) {
		this.bn = value;
	}

	public String getSbctrcrAmt() {
		return this.sbctrcrAmt;
	}

	public void setSbctrcrAmt(final String value) {
		this.sbctrcrAmt = value;
	}

	public String getRptTcd() {
		return this.rptTcd;
	}

	public void setRptTcd(final String value) {
		this.rptTcd = value;
	}
}
