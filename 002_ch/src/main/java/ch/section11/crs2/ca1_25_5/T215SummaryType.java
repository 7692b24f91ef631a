/*
 * Binds the T215 summary: plan-name, administrator-name, address and phone blocks, a date, and
 * four strings. The elements may appear in any order. Only the administrator address is optional.
 */
package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * T215 summary — plan admin block + totals + slip count.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "T215SummaryType", propOrder = {})
public class T215SummaryType implements Serializable {

	@XmlElement(name = "RPP_PL_NM", required = true)
	protected RppPlanNameType rppplnm;

	@XmlElement(name = "RPP_PL_ADMNR_NM", required = true)
	protected Line3Type rpppladmnrnm;

	// The only optional element here; null omits RPP_PL_ADMNR_ADDR.
	@XmlElement(name = "RPP_PL_ADMNR_ADDR")
	protected CanadaAddressType rpppladmnraddr;

	@XmlElement(name = "PLN_ADMNR_PHN_NBR", required = true)
	protected PlanAdmnrPhoneType plnadmnrphnnbr;

	// Typed as DateType rather than a string, so its layout comes from that type.
	@XmlElement(name = "PAST_SRVC_DT", required = true)
	protected DateType pastsrvcdt;

	@XmlElement(name = "rpt_tcd", required = true)
	protected String rptTcd;

	// Set by the caller; it is not derived from the slip list in T215ReturnType.
	@XmlElement(name = "slp_cnt", required = true)
	protected String slpCnt;

	// Not summed from the slips. For example, two slips with pspa_amt 200 and 300 need totPspaAmt
	// set to 500 by the caller.
	@XmlElement(name = "tot_pspa_amt", required = true)
	protected String totPspaAmt;

	// Stored separately from each slip's rpp_rgst_nbr; nothing copies one into the other.
	@XmlElement(name = "rpp_rgst_nbr", required = true)
	protected String rppRgstNbr;

	public RppPlanNameType getRPPPLNM() {
		return rppplnm;
	}

	public void setRPPPLNM(final RppPlanNameType value) {
		this.rppplnm = value;
	}

	public Line3Type getRPPPLADMNRNM() {
		return rpppladmnrnm;
	}

	public void setRPPPLADMNRNM(final Line3Type value) {
		this.rpppladmnrnm = value;
	}

	public CanadaAddressType getRPPPLADMNRADDR() {
		return rpppladmnraddr;
	}

	public void setRPPPLADMNRADDR(final CanadaAddressType value) {
		this.rpppladmnraddr = value;
	}

	public PlanAdmnrPhoneType getPLNADMNRPHNNBR() {
		return plnadmnrphnnbr;
	}

	public void setPLNADMNRPHNNBR(final PlanAdmnrPhoneType value) {
		this.plnadmnrphnnbr = value;
	}

	public DateType getPASTSRVCDT() {
		return pastsrvcdt;
	}

	public void setPASTSRVCDT(final DateType value) {
		this.pastsrvcdt = value;
	}

	public String getRptTcd() {
		return rptTcd;
	}

	public void setRptTcd(final String value) {
		this.rptTcd = value;
	}

	public String getSlpCnt() {
		return slpCnt;
	}

	public void setSlpCnt(final String value) {
		this.slpCnt = value;
	}

	public String getTotPspaAmt() {
		return totPspaAmt;
	}

	public void setTotPspaAmt(final String value) {
		this.totPspaAmt = value;
	}

	public String getRppRgstNbr() {
		return rppRgstNbr;
	}

	public void setRppRgstNbr(final String value) {
		this.rppRgstNbr = value;
	}

}
