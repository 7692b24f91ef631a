/*
 * Holds the two T1204 total amounts as strings; both are optional and may come in either order. No
 * summing happens here, so the totals match the slips only if the caller makes them match. For
 * example, slips of 100.00 and 50.00 need 150.00 set by hand.
 */
package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * T1204 aggregate totals for all slips.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "T1204TotalsType", propOrder = {})
public class T1204TotalsType implements Serializable {

	// Null omits tot_srvc_pay_amt.
	@XmlElement(name = "tot_srvc_pay_amt")
	protected String totSrvcPayAmt;

	@XmlElement(name = "tot_mxd_gd_pay_amt")
	protected String totMxdGdPayAmt;

	public String getTotSrvcPayAmt() {
		return totSrvcPayAmt;
	}

	public void setTotSrvcPayAmt(final String value) {
		this.totSrvcPayAmt = value;
	}

	public String getTotMxdGdPayAmt() {
		return totMxdGdPayAmt;
	}

	public void setTotMxdGdPayAmt(final String value) {
		this.totMxdGdPayAmt = value;
	}

}
