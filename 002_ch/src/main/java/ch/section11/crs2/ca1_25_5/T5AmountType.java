/*
 * Holds a set of optional amount elements, each a string under an explicit element name, that may
 * appear in any order because the property order is empty. Values pass through unchanged: no
 * parsing, rounding or sign checks happen here. Each getter returns exactly what the matching
 * setter or unmarshalling stored, and an unset field returns null and is omitted from output.
 */
package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * An empty propOrder maps the class to an unordered group, so adding a field needs no change to an
 * order list.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "T5AmountType", propOrder = {})
public class T5AmountType implements Serializable {
	// None of these elements is marked required, so any subset may be present. A null field is
	// simply left out when marshalling.
	@XmlElement(name = "actl_elg_dvamt")
	protected String actlElgDvamt;
	@XmlElement(name = "actl_dvnd_amt")
	protected String actlDvndAmt;
	@XmlElement(name = "tx_elg_dvnd_pamt")
	protected String txElgDvndPamt;
	@XmlElement(name = "tx_dvnd_amt")
	protected String txDvndAmt;
	@XmlElement(name = "enhn_dvtc_amt")
	protected String enhnDvtcAmt;
	@XmlElement(name = "dvnd_tx_cr_amt")
	protected String dvndTxCrAmt;
	@XmlElement(name = "cdn_int_amt")
	protected String cdnIntAmt;
	@XmlElement(name = "oth_cdn_incamt")
	protected String othCdnIncamt;
	@XmlElement(name = "fgn_incamt")
	protected String fgnIncamt;
	@XmlElement(name = "fgn_tx_pay_amt")
	protected String fgnTxPayAmt;
	@XmlElement(name = "cdn_royl_amt")
	protected String cdnRoylAmt;
	@XmlElement(name = "cgain_dvnd_amt")
	protected String cgainDvndAmt;
	@XmlElement(name = "acr_annty_amt")
	protected String acrAnntyAmt;
	@XmlElement(name = "rsrc_alwnc_amt")
	protected String rsrcAlwncAmt;
	// The plain variant and the two numbered variants are separate, independent fields. Nothing
	// here derives one from another or keeps them consistent.
	@XmlElement(name = "cgain_dvnd_1_amt")
	protected String cgainDvnd1Amt;
	@XmlElement(name = "cgain_dvnd_2_amt")
	protected String cgainDvnd2Amt;
	@XmlElement(name = "lk_nt_acr_intamt")
	protected String lkNtAcrIntamt;
	// The explicit name separates the XML element from the Java field name. Renaming the field
	// alone therefore leaves the XML unchanged.
	@XmlElement(name = "cgain_dvnd_jan_to_jun_2024")
	protected String cgainDvndJanToJun2024;

	// Under field access JAXB reads and writes the fields directly. Any logic added to these
	// getters and setters would not run during marshalling or unmarshalling.
	public String getActlElgDvamt() {
		return this.actlElgDvamt;
	}

	public void setActlElgDvamt(final String value) {
		this.actlElgDvamt = value;
	}

	public String getActlDvndAmt() {
		return this.actlDvndAmt;
	}

	public void setActlDvndAmt(final String value) {
		this.actlDvndAmt = value;
	}

	public String getTxElgDvndPamt() {
		return this.txElgDvndPamt;
	}

	public void setTxElgDvndPamt(final String value) {
		this.txElgDvndPamt = value;
	}

	public String getTxDvndAmt() {
		return this.txDvndAmt;
	}

	public void setTxDvndAmt(final String value) {
		this.txDvndAmt = value;
	}

	public String getEnhnDvtcAmt() {
		return this.enhnDvtcAmt;
	}

	public void setEnhnDvtcAmt(final String value) {
		this.enhnDvtcAmt = value;
	}

	public String getDvndTxCrAmt() {
		return this.dvndTxCrAmt;
	}

	public void setDvndTxCrAmt(final String value) {
		this.dvndTxCrAmt = value;
	}

	public String getCdnIntAmt() {
		return this.cdnIntAmt;
	}

	public void setCdnIntAmt(final String value) {
		this.cdnIntAmt = value;
	}

	public String getOthCdnIncamt() {
		return this.othCdnIncamt;
	}

	public void setOthCdnIncamt(final String value) {
		this.othCdnIncamt = value;
	}

	public String getFgnIncamt() {
		return this.fgnIncamt;
	}

	public void setFgnIncamt(final String value) {
		this.fgnIncamt = value;
	}

	public String getFgnTxPayAmt() {
		return this.fgnTxPayAmt;
	}

	public void setFgnTxPayAmt(final String value) {
		this.fgnTxPayAmt = value;
	}

	public String getCdnRoylAmt() {
		return this.cdnRoylAmt;
	}

	public void setCdnRoylAmt(final String value) {
		this.cdnRoylAmt = value;
	}

	public String getCgainDvndAmt() {
		return this.cgainDvndAmt;
	}

	public void setCgainDvndAmt(final String value) {
		this.cgainDvndAmt = value;
	}

	public String getAcrAnntyAmt() {
		return this.acrAnntyAmt;
	}

	public void setAcrAnntyAmt(final String value) {
		this.acrAnntyAmt = value;
	}

	public String getRsrcAlwncAmt() {
		return this.rsrcAlwncAmt;
	}

	public void setRsrcAlwncAmt(final String value) {
		this.rsrcAlwncAmt = value;
	}

	public String getCgainDvnd1Amt() {
		return this.cgainDvnd1Amt;
	}

	public void setCgainDvnd1Amt(final String value) {
		this.cgainDvnd1Amt = value;
	}

	public String getCgainDvnd2Amt() {
		return this.cgainDvnd2Amt;
	}

	public void setCgainDvnd2Amt(final String value) {
		this.cgainDvnd2Amt = value;
	}

	public String getLkNtAcrIntamt() {
		return this.lkNtAcrIntamt;
	}

	public void setLkNtAcrIntamt(final String value) {
		this.lkNtAcrIntamt = value;
	}

	public String getCgainDvndJanToJun2024() {
		return this.cgainDvndJanToJun2024;
	}

	public void setCgainDvndJanToJun2024(final String value) {
		this.cgainDvndJanToJun2024 = value;
	}
}
