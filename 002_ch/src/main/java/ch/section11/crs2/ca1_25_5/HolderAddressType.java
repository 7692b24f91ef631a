package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for Holder_AddressType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Holder_AddressType", propOrder = {})
public class HolderAddressType
    implements Serializable
{

    // required = true only shapes the schema view of this type; without a schema set on the
    // marshaller, a null value here is dropped from the output rather than rejected. The required
    // elements are line 1, city, tfsa_hldr_pvst_cd and hldr_pstl_zip_cd; line 2 and the country
    // code may stay null.
    @XmlElement(name = "tfsa_hldr_addr_l1_txt", required = true)
    protected String tfsaHldrAddrL1Txt;
    @XmlElement(name = "tfsa_hldr_addr_l2_txt")
    protected String tfsaHldrAddrL2Txt;
    @XmlElement(name = "tfsa_hldr_cty_nm", required = true)
    protected String tfsaHldrCtyNm;
    @XmlElement(name = "tfsa_hldr_pvst_cd", required = true)
    protected String tfsaHldrPvstCd;
    // The country code is optional while the pvst code is required, so readers of this type should
    // expect a null country code even when the rest of the address is filled.
    @XmlElement(name = "tfsa_hldr_cntry_cd")
    protected String tfsaHldrCntryCd;
    // Unlike its siblings this element name has no tfsa_ prefix; element names must match the
    // schema exactly, so they cannot be built from a common pattern when fields are added or
    // renamed.
    @XmlElement(name = "hldr_pstl_zip_cd", required = true)
    protected String hldrPstlZipCd;

    /**
     * Gets the value of the tfsaHldrAddrL1Txt property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTfsaHldrAddrL1Txt() {
        return tfsaHldrAddrL1Txt;
    }

    /**
     * Sets the value of the tfsaHldrAddrL1Txt property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTfsaHldrAddrL1Txt(String value) {
        this.tfsaHldrAddrL1Txt = value;
    }

    /**
     * Gets the value of the tfsaHldrAddrL2Txt property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTfsaHldrAddrL2Txt() {
        return tfsaHldrAddrL2Txt;
    }

    /**
     * Sets the value of the tfsaHldrAddrL2Txt property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTfsaHldrAddrL2Txt(String value) {
        this.tfsaHldrAddrL2Txt = value;
    }

    /**
     * Gets the value of the tfsaHldrCtyNm property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTfsaHldrCtyNm() {
        return tfsaHldrCtyNm;
    }

    /**
     * Sets the value of the tfsaHldrCtyNm property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTfsaHldrCtyNm(String value) {
        this.tfsaHldrCtyNm = value;
    }

    /**
     * Gets the value of the tfsaHldrPvstCd property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTfsaHldrPvstCd() {
        return tfsaHldrPvstCd;
    }

    /**
     * Sets the value of the tfsaHldrPvstCd property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTfsaHldrPvstCd(String value) {
        this.tfsaHldrPvstCd = value;
    }

    /**
     * Gets the value of the tfsaHldrCntryCd property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTfsaHldrCntryCd() {
        return tfsaHldrCntryCd;
    }

    /**
     * Sets the value of the tfsaHldrCntryCd property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTfsaHldrCntryCd(String value) {
        this.tfsaHldrCntryCd = value;
    }

    /**
     * Gets the value of the hldrPstlZipCd property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getHldrPstlZipCd() {
        return hldrPstlZipCd;
    }

    /**
     * Sets the value of the hldrPstlZipCd property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setHldrPstlZipCd(String value) {
        this.hldrPstlZipCd = value;
    }

}
