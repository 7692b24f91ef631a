/*
 * Maps the summary that closes a T1204 return: payer name, address and contact blocks, several
 * required strings, an amendment note and an optional totals block. The elements may come in any
 * order. Count-like values such as slp_cnt are stored as text.
 */
package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * T1204 summary — payer block + aggregate totals + slip count.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "T1204SummaryType", propOrder = {})
public class T1204SummaryType implements Serializable {

	@XmlElement(required = true)
	protected String bn;

	@XmlElement(name = "PAYR_NM", required = true)
	protected Line3Type payrnm;

	@XmlElement(name = "PAYR_ADDR")
	protected CanadaAddressType payraddr;

	@XmlElement(name = "CNTC", required = true)
	protected ContactType2 cntc;

	@XmlElement(name = "tx_yr", required = true)
	protected String txYr;

	// Set by the caller as text. It is not derived from the size of the slip list in
	// T1204ReturnType, so the two can disagree if only one is updated.
	@XmlElement(name = "slp_cnt", required = true)
	protected String slpCnt;

	@XmlElement(name = "rpt_tcd", required = true)
	protected String rptTcd;

	// Has no @XmlElement, yet field access still binds it as an optional element named after the
	// field, fileramendmentnote.
	protected String fileramendmentnote;

	// Optional. Its amounts are not computed from the slips.
	@XmlElement(name = "T1204_TAMT")
	protected T1204TotalsType t1204TAMT;

	public String getBn() {
		return bn;
	}

	public void setBn(final String value) {
		this.bn = value;
	}

	public Line3Type getPAYRNM() {
		return payrnm;
	}

	public void setPAYRNM(final Line3Type value) {
		this.payrnm = value;
	}

	public CanadaAddressType getPAYRADDR() {
		return payraddr;
	}

	public void setPAYRADDR(final CanadaAddressType value) {
		this.payraddr = value;
	}

	public ContactType2 getCNTC() {
		return cntc;
	}

	public void setCNTC(final ContactType2 value) {
		this.cntc = value;
	}

	public String getTxYr() {
		return txYr;
	}

	public void setTxYr(final String value) {
		this.txYr = value;
	}

	public String getSlpCnt() {
		return slpCnt;
	}

	public void setSlpCnt(final String value) {
		this.slpCnt = value;
	}

	public String getRptTcd() {
		return rptTcd;
	}

	public void setRptTcd(final String value) {
		this.rptTcd = value;
	}

	public String getFileramendmentnote() {
		return fileramendmentnote;
	}

	public void setFileramendmentnote(final String value) {
		this.fileramendmentnote = value;
	}

	public T1204TotalsType getT1204TAMT() {
		return t1204TAMT;
	}

	public void setT1204TAMT(final T1204TotalsType value) {
		this.t1204TAMT = value;
	}

}
