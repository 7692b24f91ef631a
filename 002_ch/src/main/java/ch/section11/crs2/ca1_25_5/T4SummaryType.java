package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Complex type T4SummaryType contains information about the originator of the T4 slips in a file and aggregate totals.
 * 
 * <p>Java class for T4SummaryType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="T4SummaryType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;all>
 *         &lt;element name="bn" type="{http://www.cra-arc.gc.ca/xmlns/common/eftypes}stringType"/>
 *         &lt;element name="EMPR_NM" type="{http://www.cra-arc.gc.ca/xmlns/common/eftypes}line3Type"/>
 *         &lt;element name="EMPR_ADDR" type="{http://www.cra-arc.gc.ca/xmlns/common/eftypes}canadaAddressType" minOccurs="0"/>
 *         &lt;element name="CNTC" type="{http://www.cra-arc.gc.ca/xmlns/common/eftypes}contactType2"/>
 *         &lt;element name="tx_yr" type="{http://www.cra-arc.gc.ca/xmlns/common/eftypes}stringType"/>
 *         &lt;element name="slp_cnt" type="{http://www.cra-arc.gc.ca/xmlns/common/eftypes}stringType"/>
 *         &lt;element name="PPRTR_SIN" type="{http://www.cra-arc.gc.ca/xmlns/common/eftypes}propSinType" minOccurs="0"/>
 *         &lt;element name="rpt_tcd" type="{http://www.cra-arc.gc.ca/xmlns/common/eftypes}stringType"/>
 *         &lt;element name="fileramendmentnote" type="{http://www.cra-arc.gc.ca/xmlns/common/eftypes}string" minOccurs="0"/>
 *         &lt;element name="T4_TAMT" type="{http://www.cra-arc.gc.ca/xmlns/t4/cnt}t4TotalsType" minOccurs="0"/>
 *       &lt;/all>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "T4SummaryType", propOrder = {

})
public class T4SummaryType
    implements Serializable
{

    // Field access and the all group apply here as in the slip types, and required flags are not
    // enforced at marshal time. No name is given, so the element is named after the field, "bn".
    // Nothing in this class ties the summary's values to the slips it describes.
    @XmlElement(required = true)
    protected String bn;
    @XmlElement(name = "EMPR_NM", required = true)
    protected Line3Type emprnm;
    @XmlElement(name = "EMPR_ADDR")
    protected CanadaAddressType empraddr;
    @XmlElement(name = "CNTC", required = true)
    protected ContactType2 cntc;
    // The tax year is plain text with no range or format check.
    @XmlElement(name = "tx_yr", required = true)
    protected String txYr;
    // The slip count is text set by the caller. It is neither counted from nor compared with the
    // slips, so it must be updated whenever slips are added or removed.
    @XmlElement(name = "slp_cnt", required = true)
    protected String slpCnt;
    @XmlElement(name = "PPRTR_SIN")
    protected PropSinType pprtrsin;
    @XmlElement(name = "rpt_tcd", required = true)
    protected String rptTcd;
    // This field has no annotation, but field access still binds it as an element named after the
    // field. Renaming it changes the element name fileramendmentnote.
    protected String fileramendmentnote;
    // The totals are optional, so null leaves T4_TAMT out. They are not computed from the slip
    // amounts here.
    @XmlElement(name = "T4_TAMT")
    protected T4TotalsType t4TAMT;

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
     * Gets the value of the emprnm property.
     * 
     * @return
     *     possible object is
     *     {@link Line3Type }
     *     
     */
    public Line3Type getEMPRNM() {
        return emprnm;
    }

    /**
     * Sets the value of the emprnm property.
     * 
     * @param value
     *     allowed object is
     *     {@link Line3Type }
     *     
     */
    public void setEMPRNM(Line3Type value) {
        this.emprnm = value;
    }

    /**
     * Gets the value of the empraddr property.
     * 
     * @return
     *     possible object is
     *     {@link CanadaAddressType }
     *     
     */
    public CanadaAddressType getEMPRADDR() {
        return empraddr;
    }

    /**
     * Sets the value of the empraddr property.
     * 
     * @param value
     *     allowed object is
     *     {@link CanadaAddressType }
     *     
     */
    public void setEMPRADDR(CanadaAddressType value) {
        this.empraddr = value;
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
     * Gets the value of the slpCnt property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSlpCnt() {
        // Returns the count text as set, or null if it is absent.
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
     * Gets the value of the pprtrsin property.
     * 
     * @return
     *     possible object is
     *     {@link PropSinType }
     *     
     */
    public PropSinType getPPRTRSIN() {
        return pprtrsin;
    }

    /**
     * Sets the value of the pprtrsin property.
     * 
     * @param value
     *     allowed object is
     *     {@link PropSinType }
     *     
     */
    public void setPPRTRSIN(PropSinType value) {
        this.pprtrsin = value;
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
     * Gets the value of the t4TAMT property.
     * 
     * @return
     *     possible object is
     *     {@link T4TotalsType }
     *     
     */
    public T4TotalsType getT4TAMT() {
        return t4TAMT;
    }

    /**
     * Sets the value of the t4TAMT property.
     * 
     * @param value
     *     allowed object is
     *     {@link T4TotalsType }
     *     
     */
    public void setT4TAMT(T4TotalsType value) {
        this.t4TAMT = value;
    }

}
