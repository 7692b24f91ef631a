package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A set of elements that relate to the summary.
 * 
 * <p>Java class for T5SummaryType complex type.
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "T5SummaryType", propOrder = {

})
public class T5SummaryType
    implements Serializable
{

	// The element name defaults to the field name, "bn". Field access and the empty propOrder work
	// as in the other types.
	@XmlElement(required = true)
    protected String bn;
	@XmlElement(name = "FILR_NM", required = true)
    protected Line3Type filrnm;
    // The payor address uses T5SummaryAddressType. Its required line 1 and postal code apply
    // inside this block.
    @XmlElement(name = "FILR_ADDR", required = true)
    protected T5SummaryAddressType filraddr;
    @XmlElement(name = "CNTC", required = true)
    protected ContactType2 cntc;
    @XmlElement(name = "filr_fi_br_nbr", required = true)
    protected String filrFiBrNbr;
    // The tax year is held as a string, and no range or format is checked here.
    @XmlElement(name = "tx_yr", required = true)
    protected String txYr;
    // The slip count is a string that is never compared with the slips actually written. Keeping
    // it equal to that number is left to the caller.
    @XmlElement(name = "slp_cnt", required = true)
    protected String slpCnt;
    @XmlElement(name = "rpt_tcd", required = true)
    protected String rptTcd;
    // This field has no annotation, but field access still binds it as an optional element named
    // "fileramendmentnote". Renaming the field renames the element.
    protected String fileramendmentnote;
    // The totals block is optional, and a null leaves out T5_TAMT entirely.
    @XmlElement(name = "T5_TAMT")
    protected T5TotalsType t5TAMT;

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

    public Line3Type getFILRNM() {
        return filrnm;
    }

    public void setFILRNM(Line3Type filrnm) {
        this.filrnm = filrnm;
    }

    public T5SummaryAddressType getFILRADDR() {
        return filraddr;
    }

    public void setFILRADDR(T5SummaryAddressType filraddr) {
        this.filraddr = filraddr;
    }

    public ContactType2 getCNTC() {
        return cntc;
    }

    public void setCNTC(ContactType2 cntc) {
        this.cntc = cntc;
    }

    /**
     * Gets the value of the filrFiBrNbr property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getFilrFiBrNbr() {
        return filrFiBrNbr;
    }

    /**
     * Sets the value of the filrFiBrNbr property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setFilrFiBrNbr(String value) {
        this.filrFiBrNbr = value;
    }

    public String getTxYr() {
        return txYr;
    }

    public void setTxYr(String txYr) {
        this.txYr = txYr;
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
     * Gets the value of the t5TAMT property.
     * 
     * @return
     *     possible object is
     *     {@link T5TotalsType }
     *     
     */
    public T5TotalsType getT5TAMT() {
        return t5TAMT;
    }

    /**
     * Sets the value of the t5TAMT property.
     * 
     * @param value
     *     allowed object is
     *     {@link T5TotalsType }
     *     
     */
    public void setT5TAMT(T5TotalsType value) {
        this.t5TAMT = value;
    }

}
