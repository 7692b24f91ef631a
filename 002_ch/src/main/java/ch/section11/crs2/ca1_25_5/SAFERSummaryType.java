/*
 * Holds the summary for a SAFER return: report type code, bn, payer name and optional address,
 * contact, tax year, slip count and optional total amount. Every field is bound by JAXB in no
 * fixed element order, and the getters and setters only store and hand back references.
 */
package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * 
 * +--rpt_tcd+-------+--(1:1)+-----N3
 * +--bn+------------+--(1:1)+-----N9PN2PN4
 * +--PAYR_NM+-------+--(1:1)+-----Line3Type
 * +--PAYR_ADDR+-----+--(0:1)+-----CanadaAddressType
 * +--CNTC+----------+--(1:1)+-----ContactType2
 * +--tx_yr+---------+--(1:1)+-----YearType
 * +--slp_cnt+-------+--(1:1)+-----N9
 * +--tot_shltr_amt+-+--(0:1)+-----ECAType
 * 
 * 
 *
 */
@XmlType(name = "SAFERSummaryType", propOrder = {
    // No explicit order.
})
@XmlAccessorType(XmlAccessType.FIELD)
public class SAFERSummaryType 
		implements Serializable {
	
	@XmlElement(
			name = "rpt_tcd",
			required = true) 
	protected String rptTcd;
	
	// Unnamed, so the element name is the field name bn, matching the bn element of the slip type.
	@XmlElement(
			required = true) 
	protected String bn;
	
	@XmlElement(
			name = "PAYR_NM",
			required = true) 
	protected Line3Type payrnm;
	
	@XmlElement(
			name = "PAYR_ADDR",
			required = false) 
	protected CanadaAddressType payraddr;
	
	@XmlElement(
			name = "CNTC",
			required = true) 
	protected ContactType2 cntc;
	
	@XmlElement(
			name = "tx_yr",
			required = true) 
	protected String txYr;
	
	// The slip count is text set by the caller; nothing here counts the slips, so with three slips
	// the caller sets "3" itself.
	@XmlElement(
			name = "slp_cnt",
			required = true) 
	protected String slpCnt;
	
	// The total stays text like the slip amounts, and nothing here sums the slips' shltr_amt
	// values into it; null leaves the element out.
	@XmlElement(
			name = "tot_shltr_amt",
			required = false) 
	protected String totShltrAmt;

	public String getRptTcd() {
		return rptTcd;
	}

	public void setRptTcd(String value) {
		this.rptTcd = value;
	}

	public String getBn() {
		return bn;
	}

	public void setBn(String value) {
		this.bn = value;
	}

	public Line3Type getPAYRNM() {
		return payrnm;
	}
	
	public void setPAYRNM(Line3Type value) {
		this.payrnm = value;
	}

	public CanadaAddressType getPAYRADDR() {
		return payraddr;
	}

	public void setPAYRADDR(CanadaAddressType value) {
		this.payraddr = value;
	}

	public ContactType2 getCNTC() {
		return cntc;
	}

	public void setCNTC(ContactType2 value) {
		this.cntc = value;
	}

	public String getTxYr() {
		return txYr;
	}

	public void setTxYr(String value) {
		this.txYr = value;
	}

	public String getSlpCnt() {
		return slpCnt;
	}

	public void setSlpCnt(String value) {
		this.slpCnt = value;
	}

	public String getTotShltrAmt() {
		return totShltrAmt;
	}

	public void setTotShltrAmt(String value) {
		this.totShltrAmt = value;
	}

	
}
