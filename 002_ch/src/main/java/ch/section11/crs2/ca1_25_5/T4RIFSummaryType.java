package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for T4RIFSummaryType complex type.
 *
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 *
 * <pre>
 * &lt;complexType name="T4RIFSummaryType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="bn" type="{http://www.cra-arc.gc.ca/xmlns/cb/2021/t4-CurrentTypes}BN-Type"/>
 *         &lt;element name="PAYR_NM" type="{http://www.cra-arc.gc.ca/xmlns/cb/2021/t4-CurrentTypes}Line3Type"/>
 *         &lt;element name="PAYR_ADDR" type="{http://www.cra-arc.gc.ca/xmlns/cb/2021/t4-CurrentTypes}CanadaAddressType" minOccurs="0"/>
 *         &lt;element name="CNTC" type="{http://www.cra-arc.gc.ca/xmlns/cb/2021/t4-CurrentTypes}ContactType2"/>
 *         &lt;element name="tx_yr" type="{http://www.cra-arc.gc.ca/xmlns/cb/2021/t4-CurrentTypes}UFE-T-TP-NF-YXA-4000"/>
 *         &lt;element name="slp_cnt" type="{http://www.cra-arc.gc.ca/xmlns/cb/2021/t4-CurrentTypes}RPT-WT-NEG-6.0000"/>
 *         &lt;element name="rpt_tcd" type="{http://www.cra-arc.gc.ca/xmlns/cb/2021/t4-CurrentTypes}SummaryReportTypeCodeType"/>
 *         &lt;element name="fileramendmentnote" type="{http://www.cra-arc.gc.ca/xmlns/cb/2021/t4-CurrentTypes}SM-4000" minOccurs="0"/>
 *         &lt;element name="T4RIF_TAMT" type="{http://www.cra-arc.gc.ca/xmlns/cb/2021/t4-CurrentTypes}T4rifTotalsType" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "T4RIFSummaryType", propOrder = {

})
public class T4RIFSummaryType implements Serializable {

    // The element name comes from the field name "bn", so renaming the field changes the XML.
    // Binding is by field, and the empty propOrder does not fix the sequence order shown above.
    @XmlElement(required = true)
    protected String bn;
    @XmlElement(name = "PAYR_NM", required = true)
    protected Line3Type payrnm;
    // Optional. Null means no PAYR_ADDR is written.
    @XmlElement(name = "PAYR_ADDR")
    protected CanadaAddressType payraddr;
    // Required by the schema, but nothing here stops it being null.
    @XmlElement(name = "CNTC", required = true)
    protected ContactType2 cntc;
    // The tax year is kept as text, with no parsing or range check.
    @XmlElement(name = "tx_yr", required = true)
    protected String txYr;
    // The slip count is held as a String. Nothing here counts the slips in T4RIFReturnType or
    // compares that count with this value.
    @XmlElement(name = "slp_cnt", required = true)
    protected String slpCnt;
    @XmlElement(name = "rpt_tcd", required = true)
    protected String rptTcd;
    // This field has no annotation. Because access is by field, it is still bound, as an optional
    // element named after the field ("fileramendmentnote"). Renaming the field therefore changes
    // the element name.
    protected String fileramendmentnote;
    // Optional. Nothing in this class checks these totals against the sums of the slip amounts.
    @XmlElement(name = "T4RIF_TAMT")
    protected T4RifTotalsType t4RIFTAMT;

    /**
     * Gets the value of the bn property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getBn() {
        // Returns the stored value as-is. It may be null before it is set.
        return bn;
    }

    /**
     * Sets the value of the bn property.
     *
     * @param value
     *              allowed object is {@link String }
     *
     */
    public void setBn(String value) {
        this.bn = value;
    }

    /**
     * Gets the value of the payrnm property.
     *
     * @return possible object is {@link Line3Type }
     *
     */
    public Line3Type getPAYRNM() {
        return payrnm;
    }

    /**
     * Sets the value of the payrnm property.
     *
     * @param value
     *              allowed object is {@link Line3Type }
     *
     */
    public void setPAYRNM(Line3Type value) {
        this.payrnm = value;
    }

    /**
     * Gets the value of the payraddr property.
     *
     * @return possible object is {@link CanadaAddressType }
     *
     */
    public CanadaAddressType getPAYRADDR() {
        return payraddr;
    }

    /**
     * Sets the value of the payraddr property.
     *
     * @param value
     *              allowed object is {@link CanadaAddressType }
     *
     */
    public void setPAYRADDR(CanadaAddressType value) {
        this.payraddr = value;
    }

    /**
     * Gets the value of the cntc property.
     *
     * @return possible object is {@link ContactType2 }
     *
     */
    public ContactType2 getCNTC() {
        return cntc;
    }

    /**
     * Sets the value of the cntc property.
     *
     * @param value
     *              allowed object is {@link ContactType2 }
     *
     */
    public void setCNTC(ContactType2 value) {
        this.cntc = value;
    }

    /**
     * Gets the value of the txYr property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getTxYr() {
        return txYr;
    }

    /**
     * Sets the value of the txYr property.
     *
     * @param value
     *              allowed object is {@link String }
     *
     */
    public void setTxYr(String value) {
        this.txYr = value;
    }

    /**
     * Gets the value of the slpCnt property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getSlpCnt() {
        // This is text, not a number, so callers must parse it to do any arithmetic.
        return slpCnt;
    }

    /**
     * Sets the value of the slpCnt property.
     *
     * @param value
     *              allowed object is {@link String }
     *
     */
    public void setSlpCnt(String value) {
        this.slpCnt = value;
    }

    /**
     * Gets the value of the rptTcd property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getRptTcd() {
        return rptTcd;
    }

    /**
     * Sets the value of the rptTcd property.
     *
     * @param value
     *              allowed object is {@link String }
     *
     */
    public void setRptTcd(String value) {
        this.rptTcd = value;
    }

    /**
     * Gets the value of the fileramendmentnote property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getFileramendmentnote() {
        return fileramendmentnote;
    }

    /**
     * Sets the value of the fileramendmentnote property.
     *
     * @param value
     *              allowed object is {@link String }
     *
     */
    public void setFileramendmentnote(String value) {
        this.fileramendmentnote = value;
    }

    /**
     * Gets the value of the t4RIFTAMT property.
     *
     * @return possible object is {@link T4RifTotalsType }
     *
     */
    public T4RifTotalsType getT4RIFTAMT() {
        return t4RIFTAMT;
    }

    /**
     * Sets the value of the t4RIFTAMT property.
     *
     * @param value
     *              allowed object is {@link T4RifTotalsType }
     *
     */
    public void setT4RIFTAMT(T4RifTotalsType value) {
        this.t4RIFTAMT = value;
    }

}
