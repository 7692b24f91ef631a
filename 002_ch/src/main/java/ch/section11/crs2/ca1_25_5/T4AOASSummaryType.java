package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for T4A_OASSummaryType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "T4A_OASSummaryType", propOrder = {

})
public class T4AOASSummaryType
    implements Serializable
{

    // Field access binds these fields directly, and the empty propOrder puts no order on the
    // elements. bn has no explicit name, so the field name is the element name and a rename
    // changes the XML.
    @XmlElement(required = true)
    protected String bn;
    // required = true is checked only when schema validation is turned on. Otherwise a null here
    // just drops the element on output.
    @XmlElement(name = "PAYR_NM", required = true)
    protected Line3Type payrnm;
    // Optional: null after unmarshalling when the element is absent.
    @XmlElement(name = "PAYR_ADDR")
    protected CanadaAddressType payraddr;
    @XmlElement(name = "CNTC", required = true)
    protected ContactType2 cntc;
    // Year and slip count are text. Nothing here parses them or compares the count with the slip
    // list of a return.
    @XmlElement(name = "tx_yr", required = true)
    protected String txYr;
    @XmlElement(name = "slp_cnt", required = true)
    protected String slpCnt;
    @XmlElement(name = "rpt_tcd", required = true)
    protected String rptTcd;
    // No annotation, but field access still maps it to an optional element named
    // fileramendmentnote. Making it transient or static would remove it from the XML.
    protected String fileramendmentnote;
    // The totals block is optional and may be null. No serialVersionUID is declared, so changing
    // the fields alters the default one and earlier serialized forms stop deserializing.
    @XmlElement(name = "T4A_OAS_TAMT")
    protected T4AoasTotalsType t4AOASTAMT;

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
     * Gets the value of the t4AOASTAMT property.
     * 
     * @return
     *     possible object is
     *     {@link T4AoasTotalsType }
     *     
     */
    public T4AoasTotalsType getT4AOASTAMT() {
        return t4AOASTAMT;
    }

    /**
     * Sets the value of the t4AOASTAMT property.
     * 
     * @param value
     *     allowed object is
     *     {@link T4AoasTotalsType }
     *     
     */
    public void setT4AOASTAMT(T4AoasTotalsType value) {
        this.t4AOASTAMT = value;
    }

}
