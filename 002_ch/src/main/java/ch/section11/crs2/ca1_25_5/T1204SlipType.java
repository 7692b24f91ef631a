/*
 * Maps one T1204 slip to XML: name, business-name and address blocks, several identifier and code
 * strings, and a nested amount block. The elements may appear in any order. Values are stored
 * exactly as given; nothing here validates or formats them.
 */
package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * T1204 slip element.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "T1204SlipType", propOrder = {})
public class T1204SlipType implements Serializable {

	// Optional and nullable. The accessors use the upper-case form RCPNTNM, following the element
	// name rather than the field name.
	@XmlElement(name = "RCPNT_NM")
	protected NameType rcpntnm;

	// No element name is given, so it is taken from the field and the element is written as sin.
	@XmlElement(required = true)
	protected String sin;

	@XmlElement(name = "rcpnt_bn", required = true)
	protected String rcpntBn;

	@XmlElement(name = "RCPNT_BUS_NM")
	protected Line2Type rcpntbusnm;

	@XmlElement(name = "rcpnt_tcd", required = true)
	protected String rcpntTcd;

	@XmlElement(name = "RCPNT_BUS_ADDR")
	protected CanadaAddressType rcpntbusaddr;

	@XmlElement(name = "payr_bn", required = true)
	protected String payrBn;

	// Holds a T1204AmtType whose two amounts are strings; nothing here checks them against the
	// summary totals.
	@XmlElement(name = "T1204_AMT")
	protected T1204AmtType t1204AMT;

	// The only optional plain string on the slip; null leaves ptnrp_filr_id out of the output.
	@XmlElement(name = "ptnrp_filr_id")
	protected String ptnrpFilrId;

	@XmlElement(name = "rpt_tcd", required = true)
	protected String rptTcd;

	public NameType getRCPNTNM() {
		return rcpntnm;
	}

	public void setRCPNTNM(final NameType value) {
		this.rcpntnm = value;
	}

	public String getSin() {
		return sin;
	}

	public void setSin(final String value) {
		this.sin = value;
	}

	public String getRcpntBn() {
		return rcpntBn;
	}

	public void setRcpntBn(final String value) {
		this.rcpntBn = value;
	}

	public Line2Type getRCPNTBUSNM() {
		return rcpntbusnm;
	}

	public void setRCPNTBUSNM(final Line2Type value) {
		this.rcpntbusnm = value;
	}

	public String getRcpntTcd() {
		return rcpntTcd;
	}

	public void setRcpntTcd(final String value) {
		this.rcpntTcd = value;
	}

	public CanadaAddressType getRCPNTBUSADDR() {
		return rcpntbusaddr;
	}

	public void setRCPNTBUSADDR(final CanadaAddressType value) {
		this.rcpntbusaddr = value;
	}

	public String getPayrBn() {
		return payrBn;
	}

	public void setPayrBn(final String value) {
		this.payrBn = value;
	}

	public T1204AmtType getT1204AMT() {
		return t1204AMT;
	}

	public void setT1204AMT(final T1204AmtType value) {
		this.t1204AMT = value;
	}

	public String getPtnrpFilrId() {
		return ptnrpFilrId;
	}

	public void setPtnrpFilrId(final String value) {
		this.ptnrpFilrId = value;
	}

	public String getRptTcd() {
		return rptTcd;
	}

	public void setRptTcd(final String value) {
		this.rptTcd = value;
	}

}
