/*
 * Holds the summary element that goes with the slips in a return, again as an unordered group of
 * field-bound elements. The count and the total are plain strings set by callers: nothing here
 * derives them from the slips, because this class never sees the slip list.
 */
package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "T5018SummaryType", propOrder = {  })
public class T5018SummaryType implements Serializable {
	@XmlElement(required = true)
	protected String bn;

	@XmlElement(name = "PAYR_NM", required = true)
	protected Line3Type payrnm;
	@XmlElement(name = "PAYR_ADDR")
	protected CanadaAddressType payraddr;
	@XmlElement(name = "CNTC", required = true)
	protected ContactType2 cntc;
	@XmlElement(name = "PRD_END_DT", required = true)
	protected DateType prdenddt;
	// Stored as text. Keeping it equal to the number of slips in the same return is up to whoever
	// fills both objects.
	@XmlElement(name = "slp_cnt", required = true)
	protected String slpCnt;
	@XmlElement(name = "tot_sbctrcr_amt", required = true)
	protected String totSbctrcrAmt;
	@XmlElement(name = "rpt_tcd", required = true)
	protected String rptTcd;

	// Even with no annotation, this field is still bound under field access. It becomes an
	// optional element named exactly fileramendmentnote, so renaming the field changes the XML.
	protected String fileramendmentnote;

	public String getBn() {
		return this.bn;
	}

	public void setBn(final String value) {
		this.bn = value;
	}

	public Line3Type getPAYRNM() {
		return this.payrnm;
	}

	public void setPAYRNM(final Line3Type value) {
		this.payrnm = value;
	}

	public CanadaAddressType getPAYRADDR() {
		return this.payraddr;
	}

	public void setPAYRADDR(final CanadaAddressType value) {
		this.payraddr = value;
	}

	public ContactType2 getCNTC() {
		return this.cntc;
	}

	public void setCNTC(final ContactType2 value) {
		this.cntc = value;
	}

	public DateType getPRDENDDT() {
		return this.prdenddt;
	}

	public void setPRDENDDT(final DateType value) {
		this.prdenddt = value;
	}

	public String getSlpCnt() {
		return this.slpCnt;
	}

	public void setSlpCnt(final String value) {
		this.slpCnt = value;
	}

	public String getTotSbctrcrAmt() {
		return this.totSbctrcrAmt;
	}

	public void setTotSbctrcrAmt(final String value) {
		this.totSbctrcrAmt = value;
	}

	public String getRptTcd() {
		return this.rptTcd;
	}

	public void setRptTcd(final String value) {
		this.rptTcd = value;
	}

	public String getFileramendmentnote() {
		return this.fileramendmentnote;
	}

	public void setFileramendmentnote(final String value) {
		this.fileramendmentnote = value;
	}
}
