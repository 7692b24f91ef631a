/*
 * Carries one recipient's slip for JAXB: a name and an optional address as nested types, plus
 * identifiers, a type code and an optional amount as strings, bound in no fixed element order.
 * Getters and setters only store and return references.
 */
package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * 
 * +--RCPNT_NM+-----+--(1:1)+-----NameType
 * +--RCPNT_ADDR+---+--(0:1)+-----CanadaOnlyAddressType
 * +--sin+----------+--(1:1)+-----N9
 * +--rcpnt_nbr+----+--(0:1)+-----AN8
 * +--bn+-----------+--(1:1)+-----N9PN2PN4
 * +--rpt_tcd+------+--(1:1)+-----N3
 * +--shltr_amt+----+--(0:1)+-----ECAType
 * 
 * 
 *
 */
@XmlType(name = "SAFERSlipType", propOrder = {
    // No explicit order.
})
@XmlAccessorType(XmlAccessType.FIELD)
public class SAFERSlipType 
		implements Serializable {
	
	// Field rcpntnm binds to RCPNT_NM through the name attribute, and the accessors spell it
	// getRCPNTNM and setRCPNTNM.
	@XmlElement(
			name = "RCPNT_NM",
			required = true) 
	protected NameType rcpntnm;
	
	@XmlElement(
			name = "RCPNT_ADDR",
			required = false) 
	protected CanadaOnlyAddressType rcpntaddr;
	
	// With no name attribute the element takes the field name, so renaming this field would change
	// the XML element from sin; the same holds for bn below.
	@XmlElement(
			required = true) 
	protected String sin;
	
	@XmlElement(
			name = "rcpnt_nbr",
			required = false) 
	protected String rcpntNbr;
	
	@XmlElement(
			required = true) 
	protected String bn;
	
	@XmlElement(
			name = "rpt_tcd",
			required = true) 
	protected String rptTcd;
	
	// The amount is a string, so no numeric parsing or rounding happens; "12.50" is written back
	// as "12.50", and null omits the element.
	@XmlElement(
			name = "shltr_amt",
			required = false) 
	protected String shltrAmt;
	

	public NameType getRCPNTNM() {
		return rcpntnm;
	}
	
	public void setRCPNTNM(NameType value) {
		this.rcpntnm = value;
	}

	public CanadaOnlyAddressType getRCPNTADDR() {
		return rcpntaddr;
	}

	public void setRCPNTADDR(CanadaOnlyAddressType value) {
		this.rcpntaddr = value;
	}

	public String getSin() {
		return sin;
	}

	public void setSin(String value) {
		this.sin = value;
	}

	public String getRcpntNbr() {
		return rcpntNbr;
	}

	public void setRcpntNbr(String value) {
		this.rcpntNbr = value;
	}

	public String getBn() {
		return bn;
	}

	public void setBn(String value) {
		this.bn = value;
	}

	public String getRptTcd() {
		return rptTcd;
	}

	public void setRptTcd(String value) {
		this.rptTcd = value;
	}

	public String getShltrAmt() {
		return shltrAmt;
	}

	public void setShltrAmt(String value) {
		this.shltrAmt = value;
	}

	
	
	
}
