/*
 * Holds two payment amounts for one T1204 slip as plain strings, so no parsing or rounding happens
 * here and whatever text is set is written out. Both elements are optional and may appear in
 * either order.
 */
package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * T1204 payment amounts: service payments and mixed goods and services payments.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "T1204AmtType", propOrder = {})
public class T1204AmtType implements Serializable {

	// A null value leaves srvc_pay_amt out of the output.
	@XmlElement(name = "srvc_pay_amt")
	protected String srvcPayAmt;

	@XmlElement(name = "mxd_gd_pay_amt")
	protected String mxdGdPayAmt;

	public String getSrvcPayAmt() {
		return srvcPayAmt;
	}

	public void setSrvcPayAmt(final String value) {
		this.srvcPayAmt = value;
	}

	public String getMxdGdPayAmt() {
		return mxdGdPayAmt;
	}

	public void setMxdGdPayAmt(final String value) {
		this.mxdGdPayAmt = value;
	}

}
