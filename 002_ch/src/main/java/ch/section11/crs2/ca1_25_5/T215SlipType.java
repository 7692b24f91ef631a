/*
 * Binds one T215 slip: required name and address blocks plus four required strings, in any order.
 * All six elements are marked required, but the setters accept null.
 */
package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * T215 slip element.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "T215SlipType", propOrder = {})
public class T215SlipType implements Serializable {

	@XmlElement(name = "RCPNT_NM", required = true)
	protected NameType rcpntnm;

	@XmlElement(name = "RCPNT_ADDR", required = true)
	protected CanadaAddressType rcpntaddr;

	// The amount is kept as text and is not added to tot_pspa_amt in T215SummaryType
	// automatically.
	@XmlElement(name = "pspa_amt", required = true)
	protected String pspaAmt;

	// T215SummaryType has its own rpp_rgst_nbr field; the two are independent and are not kept
	// equal.
	@XmlElement(name = "rpp_rgst_nbr", required = true)
	protected String rppRgstNbr;

	@XmlElement(required = true)
	protected String sin;

	@XmlElement(name = "rpt_tcd", required = true)
	protected String rptTcd;

	public NameType getRCPNTNM() {
		return rcpntnm;
	}

	public void setRCPNTNM(final NameType value) {
		this.rcpntnm = value;
	}

	public CanadaAddressType getRCPNTADDR() {
		return rcpntaddr;
	}

	public void setRCPNTADDR(final CanadaAddressType value) {
		this.rcpntaddr = value;
	}

	public String getPspaAmt() {
		return pspaAmt;
	}

	public void setPspaAmt(final String value) {
		this.pspaAmt = value;
	}

	public String getRppRgstNbr() {
		return rppRgstNbr;
	}

	public void setRppRgstNbr(final String value) {
		this.rppRgstNbr = value;
	}

	public String getSin() {
		return sin;
	}

	public void setSin(final String value) {
		this.sin = value;
	}

	public String getRptTcd() {
		return rptTcd;
	}

	public void setRptTcd(final String value) {
		this.rptTcd = value;
	}

}
