package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for T4A_NRSummaryType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "T4A_NRSummaryType", propOrder = {

})
public class T4ANRSummaryType
    implements Serializable
{

    // Field access binds these fields directly, so getters and setters are not called during
    // marshalling or unmarshalling. The empty propOrder puts no order on the child elements. With
    // no name given, the element is named after the field, so renaming bn also renames the XML
    // element.
    @XmlElement(required = true)
    protected String bn;
    // required = true only shapes the schema. It is not checked at runtime unless a schema is set
    // on the marshaller or unmarshaller, and a null value is simply left out of the output.
    @XmlElement(name = "PAYR_NM", required = true)
    protected Line3Type payrnm;
    // Optional element: null after unmarshalling when absent, and omitted when marshalled while
    // null.
    @XmlElement(name = "PAYR_ADDR")
    protected CanadaAddressType payraddr;
    @XmlElement(name = "CNTC", required = true)
    protected ContactType2 cntc;
    // Year and slip count are kept as text. Nothing here parses them or checks that the count
    // matches any list of slips.
    @XmlElement(name = "tx_yr", required = true)
    protected String txYr;
    @XmlElement(name = "slp_cnt", required = true)
    protected String slpCnt;
    // Optional, like the address: absent in the XML means null here.
    @XmlElement(name = "PPRTR_SIN")
    protected PropSinType pprtrsin;
    @XmlElement(name = "rpt_tcd", required = true)
    protected String rptTcd;
    // This field has no annotation, yet field access still binds it as an optional element named
    // fileramendmentnote. Marking it transient would drop it from the XML.
    protected String fileramendmentnote;
    // No serialVersionUID is declared, so Java serialization derives one from the class shape.
    // Adding, removing or retyping a field breaks reading of streams written before the change.
    @XmlElement(name = "T4A_NR_TAMT")
    protected T4AnrTotalsType t4ANRTAMT;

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
     * Gets the value of the payrnm property.
     * 
     * @return
     *     possible object is
     *     {@link Line3Type }
     *     
     */
    public Line3Type getPAYRNM() {
        return payrnm;
    }

    /**
     * Sets the value of the payrnm property.
     * 
     * @param value
     *     allowed object is
     *     {@link Line3Type }
     *     
     */
    public void setPAYRNM(Line3Type value) {
        this.payrnm = value;
    }

    /**
     * Gets the value of the payraddr property.
     * 
     * @return
     *     possible object is
     *     {@link CanadaAddressType }
     *     
     */
    public CanadaAddressType getPAYRADDR() {
        return payraddr;
    }

    /**
     * Sets the value of the payraddr property.
     * 
     * @param value
     *     allowed object is
     *     {@link CanadaAddressType }
     *     
     */
    public void setPAYRADDR(CanadaAddressType value) {
        this.payraddr = value;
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
     * Gets the value of the t4ANRTAMT property.
     * 
     * @return
     *     possible object is
     *     {@link T4AnrTotalsType }
     *     
     */
    public T4AnrTotalsType getT4ANRTAMT() {
        return t4ANRTAMT;
    }

    /**
     * Sets the value of the t4ANRTAMT property.
     * 
     * @param value
     *     allowed object is
     *     {@link T4AnrTotalsType }
     *     
     */
    public void setT4ANRTAMT(T4AnrTotalsType value) {
        this.t4ANRTAMT = value;
    }

}
