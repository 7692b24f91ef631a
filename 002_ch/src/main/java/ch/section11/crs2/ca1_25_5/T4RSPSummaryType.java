package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for T4RSPSummaryType complex type.
 *
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 *
 * <pre>
 * &lt;complexType name="T4RSPSummaryType">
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
 *         &lt;element name="T4RSP_TAMT" type="{http://www.cra-arc.gc.ca/xmlns/cb/2021/t4-CurrentTypes}T4rspTotalsType" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "T4RSPSummaryType", propOrder = {

})
public class T4RSPSummaryType implements Serializable {

    // The element name comes from the field name "bn". Binding is by field, and the empty
    // propOrder leaves element order unfixed.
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
    // The year is kept as text, with no parsing or range check.
    @XmlElement(name = "tx_yr", required = true)
    protected String txYr;
    // The slip count is held as a String. Nothing here ties it to the size of the slip list in
    // T4RSPReturnType.
    @XmlElement(name = "slp_cnt", required = true)
    protected String slpCnt;
    @XmlElement(name = "rpt_tcd", required = true)
    protected String rptTcd;
    // This field has no annotation, but access is by field, so it is still bound. It becomes an
    // optional element named "fileramendmentnote" after the field, and renaming the field changes
    // the XML.
    protected String fileramendmentnote;
    // Optional. These totals are not computed from, or checked against, the slip amounts.
    @XmlElement(name = "T4RSP_TAMT")
    protected T4RspTotalsType t4RSPTAMT;

    /**
     * Gets the value of the bn property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getBn() {
        // Returns the stored value as-is, which may be null.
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
        // This is text, not a number. Callers must parse it to use it as a count.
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
     * Gets the value of the t4RSPTAMT property.
     *
     * @return possible object is {@link T4RspTotalsType }
     *
     */
    public T4RspTotalsType getT4RSPTAMT() {
        return t4RSPTAMT;
    }

    /**
     * Sets the value of the t4RSPTAMT property.
     *
     * @param value
     *              allowed object is {@link T4RspTotalsType }
     *
     */
    public void setT4RSPTAMT(T4RspTotalsType value) {
        this.t4RSPTAMT = value;
    }

}
