package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Fields are bound directly because of field access, so the getters and setters play no part in
 * marshalling. The empty propOrder leaves the children unordered, so they may appear in any order
 * in the XML.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "T5007SummaryAddressType", propOrder = {

})
public class T5007SummaryAddressType
    implements Serializable
{

    // Every address part is plain text stored as given. This class does no trimming, case change
    // or length check.
    @XmlElement(name = "addr_l1_txt")
    protected String addrL1Txt;
    @XmlElement(name = "addr_l2_txt")
    protected String addrL2Txt;
    @XmlElement(name = "cty_nm")
    protected String ctyNm;
    @XmlElement(name = "prov_cd")
    protected String provCd;
    @XmlElement(name = "cntry_cd")
    protected String cntryCd;
    // Only the postal code is marked required, so the other five parts may be null and are then
    // left out of the output. The annotation by itself does not stop a null postal code from being
    // marshalled.
    @XmlElement(name = "pstl_cd", required = true)
    protected String pstlCd;

    /**
     * Address Line 1 This is address line one.
     *
     * @return possible object is
     *         {@link String }
     *
     */
    public String getAddrL1Txt() {
        return addrL1Txt;
    }

    /**
     * Sets the value of the addrL1Txt property.
     *
     * @param value allowed object is
     *              {@link String }
     *
     */
    public void setAddrL1Txt(String value) {
        this.addrL1Txt = value;
    }

    /**
     * Address Line 2 This is address line two.
     *
     * @return possible object is
     *         {@link String }
     *
     */
    public String getAddrL2Txt() {
        return addrL2Txt;
    }

    /**
     * Sets the value of the addrL2Txt property.
     *
     * @param value allowed object is
     *              {@link String }
     *
     */
    public void setAddrL2Txt(String value) {
        this.addrL2Txt = value;
    }

    /**
     * City This is the name of a city.
     *
     * @return possible object is
     *         {@link String }
     *
     */
    public String getCtyNm() {
        return ctyNm;
    }

    /**
     * Sets the value of the ctyNm property.
     *
     * @param value allowed object is
     *              {@link String }
     *
     */
    public void setCtyNm(String value) {
        this.ctyNm = value;
    }

    /**
     * Province Code This is the abbreviation of a province, territory or state.
     *
     * @return possible object is
     *         {@link String }
     *
     */
    public String getProvCd() {
        return provCd;
    }

    /**
     * Sets the value of the provCd property.
     *
     * @param value allowed object is
     *              {@link String }
     *
     */
    public void setProvCd(String value) {
        this.provCd = value;
    }

    /**
     * Country Code This is the abbreviation of a country.
     *
     * @return possible object is
     *         {@link String }
     *
     */
    public String getCntryCd() {
        return cntryCd;
    }

    /**
     * Sets the value of the cntryCd property.
     *
     * @param value allowed object is
     *              {@link String }
     *
     */
    public void setCntryCd(String value) {
        this.cntryCd = value;
    }

    /**
     * Postal Code This is the postal code part of the address.
     *
     * @return possible object is
     *         {@link String }
     *
     */
    public String getPstlCd() {
        return pstlCd;
    }

    /**
     * Sets the value of the pstlCd property.
     *
     * @param value allowed object is
     *              {@link String }
     *
     */
    public void setPstlCd(String value) {
        this.pstlCd = value;
    }

}
