/*
 * Binds the same six address parts as the longer-named address type, but to lowercase underscore
 * element names, with the postal code as the one required element. The empty propOrder leaves the
 * element order unfixed, so the child elements are not bound to a sequence. Values are stored
 * exactly as read, with no whitespace collapsing.
 */
package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * 
 * +--addr_l1_txt+--(0:1)+--AN35
 * +--addr_l2_txt+--(0:1)+--AN5
 * +--cty_nm+-------(0:1)+--AN28
 * +--prov_cd+------(0:1)+--AN2
 * +--cntry_cd+-----(0:1)+--A2
 * +--pstl_cd+------(1:1)+--AN10
 * 
 *
 */
@XmlType(name = "RequiredPstlCdAddressType", propOrder = {
    // No explicit order.
})
@XmlAccessorType(XmlAccessType.FIELD)
public class RequiredPstlCdAddressType 
		implements Serializable {
	
	@XmlElement(
			name = "addr_l1_txt",
			required = false) 
	protected String addrL1Txt;
	
	@XmlElement(
			name = "addr_l2_txt",
			required = false) 
	protected String addrL2Txt;
	
	@XmlElement(
			name = "cty_nm",
			required = false) 
	protected String ctyNm;
	
	@XmlElement(
			name = "prov_cd",
			required = false) 
	protected String provCd;
	
	@XmlElement(
			name = "cntry_cd",
			required = false) 
	protected String cntryCd;
	
	// Marked required for the schema, yet the setter still accepts null, which leaves the element
	// out; an empty string is written as an empty pstl_cd element.
	@XmlElement(
			name = "pstl_cd",
			required = true) 
	protected String pstlCd;

	public String getAddrL1Txt() {
		return addrL1Txt;
	}

	public void setAddrL1Txt(String value) {
		this.addrL1Txt = value;
	}

	public String getAddrL2Txt() {
		return addrL2Txt;
	}

	public void setAddrL2Txt(String value) {
		this.addrL2Txt = value;
	}

	public String getCtyNm() {
		return ctyNm;
	}

	public void setCtyNm(String value) {
		this.ctyNm = value;
	}

	public String getProvCd() {
		return provCd;
	}

	public void setProvCd(String value) {
		this.provCd = value;
	}

	public String getCntryCd() {
		return cntryCd;
	}

	public void setCntryCd(String value) {
		this.cntryCd = value;
	}

	public String getPstlCd() {
		return pstlCd;
	}
	
	public void setPstlCd(String value) {
		this.pstlCd = value;
	}

	
}
