package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for RRSPSlipType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RRSPSlipType", propOrder = {

})
public class RRSPSlipType implements Serializable {

    // Element names come from the name attributes, not the Java names. A field can be renamed
    // without changing the XML, but editing a name string does change it. The empty propOrder
    // leaves element order open.
    @XmlElement(name = "RCPNT_NM", required = true)
    protected NameType rcpntnm;
    // No name is given, so the element takes the field name and is written as "sin". Renaming this
    // field renames the element.
    @XmlElement(required = true)
    protected String sin;
    @XmlElement(name = "RCPNT_ADDR")
    protected CanadaAddressType rcpntaddr;
    // This element is likewise named after the field, as "bn", so it must keep this field name.
    @XmlElement(required = true)
    protected String bn;
    // This is optional: a null leaves the element out. Its type differs from the primary name
    // above, so the two are not interchangeable.
    @XmlElement(name = "SEC_RCPNT_NM")
    protected NameType2 secrcpntnm;
    // Unlike sin above, this is optional. Both are plain strings, and no length or digit format is
    // checked in this class.
    @XmlElement(name = "annuit_sin")
    protected String annuitSin;
    @XmlElement(name = "rrsp_spcmn_nbr", required = true)
    protected String rrspSpcmnNbr;
    @XmlElement(name = "ctrct_nbr", required = true)
    protected String ctrctNbr;
    // Codes and indicators are free text here. This class enforces no list of allowed values, so a
    // wrong code passes until the document is checked against the schema.
    @XmlElement(name = "rpt_tcd", required = true)
    protected String rptTcd;
    @XmlElement(name = "sps_cntrb_ind", required = true)
    protected String spsCntrbInd;
    // The amounts group is optional and may be null, including after reading a document that
    // leaves it out. Check for null before reading from it.
    @XmlElement(name = "RRSP_AMT")
    protected RRSPAmtType rrspamt;

    /**
     * Gets the value of the rcpntnm property.
     * 
     * @return
     *     possible object is
     *     {@link NameType }
     *     
     */
    public NameType getRCPNTNM() {
        return rcpntnm;
    }

    /**
     * Sets the value of the rcpntnm property.
     * 
     * @param value
     *     allowed object is
     *     {@link NameType }
     *     
     */
    public void setRCPNTNM(NameType value) {
        this.rcpntnm = value;
    }

    /**
     * Gets the value of the sin property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSin() {
        return sin;
    }

    /**
     * Sets the value of the sin property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSin(String value) {
        this.sin = value;
    }

    /**
     * Gets the value of the rcpntaddr property.
     * 
     * @return
     *     possible object is
     *     {@link CanadaAddressType }
     *     
     */
    public CanadaAddressType getRCPNTADDR() {
        return rcpntaddr;
    }

    /**
     * Sets the value of the rcpntaddr property.
     * 
     * @param value
     *     allowed object is
     *     {@link CanadaAddressType }
     *     
     */
    public void setRCPNTADDR(CanadaAddressType value) {
        this.rcpntaddr = value;
    }

    /**
     * Gets the value of the bn property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getBn() {
        return bn;
    }

    /**
     * Sets the value of the bn property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setBn(String value) {
        this.bn = value;
    }

    /**
     * Gets the value of the secrcpntnm property.
     * 
     * @return
     *     possible object is
     *     {@link NameType2 }
     *     
     */
    public NameType2 getSECRCPNTNM() {
        return secrcpntnm;
    }

    /**
     * Sets the value of the secrcpntnm property.
     * 
     * @param value
     *     allowed object is
     *     {@link NameType2 }
     *     
     */
    public void setSECRCPNTNM(NameType2 value) {
        this.secrcpntnm = value;
    }

    /**
     * Gets the value of the annuitSin property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAnnuitSin() {
        return annuitSin;
    }

    /**
     * Sets the value of the annuitSin property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAnnuitSin(String value) {
        this.annuitSin = value;
    }

    /**
     * Gets the value of the rrspSpcmnNbr property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRrspSpcmnNbr() {
        return rrspSpcmnNbr;
    }

    /**
     * Sets the value of the rrspSpcmnNbr property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setRrspSpcmnNbr(String value) {
        this.rrspSpcmnNbr = value;
    }

    /**
     * Gets the value of the ctrctNbr property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCtrctNbr() {
        return ctrctNbr;
    }

    /**
     * Sets the value of the ctrctNbr property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCtrctNbr(String value) {
        this.ctrctNbr = value;
    }

    /**
     * Gets the value of the rptTcd property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRptTcd() {
        return rptTcd;
    }

    /**
     * Sets the value of the rptTcd property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setRptTcd(String value) {
        this.rptTcd = value;
    }

    /**
     * Gets the value of the spsCntrbInd property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSpsCntrbInd() {
        return spsCntrbInd;
    }

    /**
     * Sets the value of the spsCntrbInd property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSpsCntrbInd(String value) {
        this.spsCntrbInd = value;
    }

    /**
     * Gets the value of the rrspamt property.
     * 
     * @return
     *     possible object is
     *     {@link RRSPAmtType }
     *     
     */
    public RRSPAmtType getRRSPAMT() {
        return rrspamt;
    }

    /**
     * Sets the value of the rrspamt property.
     * 
     * @param value
     *     allowed object is
     *     {@link RRSPAmtType }
     *     
     */
    public void setRRSPAMT(RRSPAmtType value) {
        this.rrspamt = value;
    }

}
