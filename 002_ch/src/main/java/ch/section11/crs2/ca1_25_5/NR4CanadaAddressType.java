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
@XmlType(name = "NR4CanadaAddressType", propOrder = {

})
public class NR4CanadaAddressType
    implements Serializable
{

    @XmlElement(name = "addr_l1_txt")
    protected String addrL1Txt;
    @XmlElement(name = "addr_l2_txt")
    protected String addrL2Txt;
    @XmlElement(name = "cty_nm")
    protected String ctyNm;
    // This Canadian form uses prov_cd and pstl_cd. The foreign form uses ste_cd and fgn_pstl_cd
    // instead, so the two types are not interchangeable.
    @XmlElement(name = "prov_cd")
    protected String provCd;
    @XmlElement(name = "cntry_cd")
    protected String cntryCd;
    @XmlElement(name = "pstl_cd")
    protected String pstlCd;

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
     * Gets the value of the provCd property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getProvCd() {
        return provCd;
    }

    /**
     * Sets the value of the provCd property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setProvCd(String value) {
        this.provCd = value;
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
     * Gets the value of the pstlCd property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPstlCd() {
        return pstlCd;
    }

    /**
     * Sets the value of the pstlCd property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPstlCd(String value) {
        this.pstlCd = value;
    }

}
