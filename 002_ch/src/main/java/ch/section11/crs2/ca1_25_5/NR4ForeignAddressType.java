package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * An empty propOrder lets the address parts appear in any order. Every part is optional, and the
 * setters apply no format check.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "NR4ForeignAddressType", propOrder = {

})
public class NR4ForeignAddressType
    implements Serializable
{

    @XmlElement(name = "addr_l1_txt")
    protected String addrL1Txt;
    @XmlElement(name = "addr_l2_txt")
    protected String addrL2Txt;
    @XmlElement(name = "cty_nm")
    protected String ctyNm;
    // This foreign form uses ste_cd where the Canadian form uses prov_cd. Element names must match
    // exactly for binding to work.
    @XmlElement(name = "ste_cd")
    protected String steCd;
    @XmlElement(name = "cntry_cd")
    protected String cntryCd;
    // The postal code element here is fgn_pstl_cd, not pstl_cd. A value under the Canadian name
    // would not bind to this field.
    @XmlElement(name = "fgn_pstl_cd")
    protected String fgnPstlCd;

    /**
     * Gets the value of the addrL1Txt property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAddrL1Txt() {
        return addrL1Txt;
    }

    /**
     * Sets the value of the addrL1Txt property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAddrL1Txt(String value) {
        this.addrL1Txt = value;
    }

    /**
     * Gets the value of the addrL2Txt property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAddrL2Txt() {
        return addrL2Txt;
    }

    /**
     * Sets the value of the addrL2Txt property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAddrL2Txt(String value) {
        this.addrL2Txt = value;
    }

    /**
     * Gets the value of the ctyNm property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCtyNm() {
        return ctyNm;
    }

    /**
     * Sets the value of the ctyNm property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCtyNm(String value) {
        this.ctyNm = value;
    }

    /**
     * Gets the value of the steCd property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSteCd() {
        return steCd;
    }

    /**
     * Sets the value of the steCd property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSteCd(String value) {
        this.steCd = value;
    }

    /**
     * Gets the value of the cntryCd property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCntryCd() {
        return cntryCd;
    }

    /**
     * Sets the value of the cntryCd property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCntryCd(String value) {
        this.cntryCd = value;
    }

    /**
     * Gets the value of the fgnPstlCd property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getFgnPstlCd() {
        return fgnPstlCd;
    }

    /**
     * Sets the value of the fgnPstlCd property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setFgnPstlCd(String value) {
        this.fgnPstlCd = value;
    }

}
