package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for RRSPSummaryType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RRSPSummaryType", propOrder = {

})
public class RRSPSummaryType implements Serializable {

    // Fields bind directly under their element names, and the empty propOrder leaves their order
    // unspecified. The required flags affect only the schema, so any of these may be null, either
    // after setting or after reading a document that leaves them out.
    @XmlElement(required = true)
    protected String bn;
    @XmlElement(name = "rpt_tcd", required = true)
    protected String rptTcd;
    // This field has no annotation, but FIELD access still maps it, to an optional element named
    // "fileramendmentnote" after the field. Renaming the field changes the XML.
    protected String fileramendmentnote;
    // The year is held as text, unlike the gYear calendar in the NQI summary. No year format is
    // checked or applied.
    @XmlElement(name = "tx_yr", required = true)
    protected String txYr;
    @XmlElement(name = "rrsp_spcmn_nbr", required = true)
    protected String rrspSpcmnNbr;
    // The slip count is text. Nothing here ties it to the size of the slip list in RRSPReturnType,
    // so it has to be kept in step by whoever fills both in.
    @XmlElement(name = "slp_cnt", required = true)
    protected String slpCnt;
    @XmlElement(name = "RRSP_ISU_NM", required = true)
    protected Line3Type rrspisunm;
    // This address and the totals below are optional. A null leaves the element out, and reading
    // code must expect null.
    @XmlElement(name = "RRSP_ISU_ADDR")
    protected RequiredPstlCdAddressType rrspisuaddr;
    @XmlElement(name = "CNTC", required = true)
    protected ContactType2 cntc;
    @XmlElement(name = "RRSP_TAMT")
    protected RRSPTotalsType rrsptamt;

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
     * Gets the value of the fileramendmentnote property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getFileramendmentnote() {
        return fileramendmentnote;
    }

    /**
     * Sets the value of the fileramendmentnote property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setFileramendmentnote(String value) {
        this.fileramendmentnote = value;
    }

    /**
     * Gets the value of the txYr property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTxYr() {
        return txYr;
    }

    /**
     * Sets the value of the txYr property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTxYr(String value) {
        this.txYr = value;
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
     * Gets the value of the slpCnt property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSlpCnt() {
        return slpCnt;
    }

    /**
     * Sets the value of the slpCnt property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSlpCnt(String value) {
        this.slpCnt = value;
    }

    /**
     * Gets the value of the rrspisunm property.
     * 
     * @return
     *     possible object is
     *     {@link Line3Type }
     *     
     */
    public Line3Type getRRSPISUNM() {
        return rrspisunm;
    }

    /**
     * Sets the value of the rrspisunm property.
     * 
     * @param value
     *     allowed object is
     *     {@link Line3Type }
     *     
     */
    public void setRRSPISUNM(Line3Type value) {
        this.rrspisunm = value;
    }

    /**
     * Gets the value of the rrspisuaddr property.
     * 
     * @return
     *     possible object is
     *     {@link RequiredPstlCdAddressType }
     *     
     */
    public RequiredPstlCdAddressType getRRSPISUADDR() {
        return rrspisuaddr;
    }

    /**
     * Sets the value of the rrspisuaddr property.
     * 
     * @param value
     *     allowed object is
     *     {@link RequiredPstlCdAddressType }
     *     
     */
    public void setRRSPISUADDR(RequiredPstlCdAddressType value) {
        this.rrspisuaddr = value;
    }

    /**
     * Gets the value of the cntc property.
     * 
     * @return
     *     possible object is
     *     {@link ContactType2 }
     *     
     */
    public ContactType2 getCNTC() {
        return cntc;
    }

    /**
     * Sets the value of the cntc property.
     * 
     * @param value
     *     allowed object is
     *     {@link ContactType2 }
     *     
     */
    public void setCNTC(ContactType2 value) {
        this.cntc = value;
    }

    /**
     * Gets the value of the rrsptamt property.
     * 
     * @return
     *     possible object is
     *     {@link RRSPTotalsType }
     *     
     */
    public RRSPTotalsType getRRSPTAMT() {
        return rrsptamt;
    }

    /**
     * Sets the value of the rrsptamt property.
     * 
     * @param value
     *     allowed object is
     *     {@link RRSPTotalsType }
     *     
     */
    public void setRRSPTAMT(RRSPTotalsType value) {
        this.rrsptamt = value;
    }

}
