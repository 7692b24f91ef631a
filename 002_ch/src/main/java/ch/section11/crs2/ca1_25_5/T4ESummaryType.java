package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The binding is the same unordered field binding as the slip. Getter names such as getPAYRNM do
 * not affect the XML.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "T4ESummaryType", propOrder = {

})
public class T4ESummaryType
    implements Serializable
{

    // "Required" is a schema marker only, and a null here is not rejected when marshalling.
    @XmlElement(name = "PAYR_NM", required = true)
    protected Line3Type payrnm;
    @XmlElement(name = "PAYR_ADDR")
    protected CanadaAddressType payraddr;
    @XmlElement(name = "CNTC", required = true)
    protected ContactType2 cntc;
    // The tax year is also text, with no format or range check.
    @XmlElement(name = "tx_yr", required = true)
    protected String txYr;
    // The slip count is a string set by the caller. Nothing here counts the slips in the return or
    // checks that the two agree.
    @XmlElement(name = "slp_cnt", required = true)
    protected String slpCnt;
    // bn and rpt_tcd are also held on every slip, and nothing here keeps those copies in step with
    // the summary.
    @XmlElement(required = true)
    protected String bn;
    @XmlElement(name = "rpt_tcd", required = true)
    protected String rptTcd;
    // Even without an annotation, field access still binds this field, as an optional element
    // named after the field itself. Renaming the field therefore renames the element.
    protected String fileramendmentnote;
    // The totals block is optional, and a null reference omits it entirely.
    @XmlElement(name = "T4E_TAMT")
    protected T4ETotalsType t4ETAMT;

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
     * Gets the value of the t4ETAMT property.
     * 
     * @return
     *     possible object is
     *     {@link T4ETotalsType }
     *     
     */
    public T4ETotalsType getT4ETAMT() {
        return t4ETAMT;
    }

    /**
     * Sets the value of the t4ETAMT property.
     * 
     * @param value
     *     allowed object is
     *     {@link T4ETotalsType }
     *     
     */
    public void setT4ETAMT(T4ETotalsType value) {
        this.t4ETAMT = value;
    }

}
