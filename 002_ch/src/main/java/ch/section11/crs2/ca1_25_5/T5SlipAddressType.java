/*
 * Holds an address as six optional text elements that may appear in any order. Values are stored
 * and returned unchanged, with no check of codes, lengths or format.
 */
package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "T5SlipAddressType", propOrder = {  })
public class T5SlipAddressType implements Serializable {
	// Every element here is optional, so a null field is left out on output rather than written
	// empty.
	@XmlElement(name = "addr_l1_txt")
	protected String addrL1Txt;
	@XmlElement(name = "addr_l2_txt")
	protected String addrL2Txt;
	@XmlElement(name = "cty_nm")
	protected String ctyNm;
	// The code fields are free text. Nothing in this class checks them against any list of allowed
	// codes.
	@XmlElement(name = "prov_cd")
	protected String provCd;
	@XmlElement(name = "cntry_cd")
	protected String cntryCd;
	@XmlElement(name = "pstl_cd")
	protected String pstlCd;

	public String getAddrL1Txt() {
		return this.addrL1Txt;
	}

	public void setAddrL1Txt(final String value) {
		this.addrL1Txt = value;
	}

	public String getAddrL2Txt() {
		return this.addrL2Txt;
	}

	public void setAddrL2Txt(final String value) {
		this.addrL2Txt = value;
	}

	public String getCtyNm() {
		return this.ctyNm;
	}

	public void setCtyNm(final String value) {
		this.ctyNm = value;
	}

	public String getProvCd() {
		return this.provCd;
	}

	public void setProvCd(final String value) {
		this.provCd = value;
	}

	public String getCntryCd() {
		return this.cntryCd;
	}

	public void setCntryCd(final String value) {
		this.cntryCd = value;
	}

	public String getPstlCd() {
		return this.pstlCd;
	}

	public void setPstlCd(final String value) {
		this.pstlCd = value;
	}
	
}
