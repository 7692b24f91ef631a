package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Field access with an empty propOrder means the children may arrive in any order. Element names
 * come from the annotations or the field names, not from accessor names such as getPAYRNM.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "T5007SummaryType", propOrder = {

})
public class T5007SummaryType
    implements Serializable
{

    // No name is given, so the element name is the field name itself. Renaming this field renames
    // the XML element.
    @XmlElement(required = true)
    protected String bn;
    @XmlElement(name = "PAYR_NM", required = true)
    protected Line3Type payrnm;
    @XmlElement(name = "PAYR_ADDR", required = true)
    protected T5007SummaryAddressType payraddr;
    @XmlElement(name = "CNTC", required = true)
    protected ContactType2 cntc;
    // Held as text. The four-digit rule on the getter is not checked here.
    @XmlElement(name = "tx_yr", required = true)
    protected String txYr;
    // The slip count is held as text and is not derived from any slip list here. A summary
    // covering 12 slips carries "12", and the caller sets it.
    @XmlElement(name = "slp_cnt", required = true)
    protected String slpCnt;
    // The setter accepts any string. Nothing in this class limits it to the report type codes
    // listed on the getter.
    @XmlElement(name = "rpt_tcd", required = true)
    protected String rptTcd;
    // This field has no annotation, so it maps to an optional element named after the field.
    // Renaming the field changes that element name.
    protected String fileramendmentnote;
    // Optional, unlike the fields above it. When it is null, no totals element is written.
    @XmlElement(name = "T5007_TAMT")
    protected T5007TotalsType t5007TAMT;

    /**
     * Account Number Unique account assigned to the payer by the Canada Revenue Agency.
     *
     * @return possible object is
     *         {@link String }
     *
     */
    public String getBn() {
        return bn;
    }

    /**
     * Sets the value of the bn property.
     *
     * @param value allowed object is
     *              {@link String }
     *
     */
    public void setBn(String value) {
        this.bn = value;
    }

    /**
     * Name Name over up to three lines.
     *
     * @return possible object is
     *         {@link Line3Type }
     *
     */
    public Line3Type getPAYRNM() {
        return payrnm;
    }

    /**
     * Sets the value of the payrnm property.
     *
     * @param value allowed object is
     *              {@link Line3Type }
     *
     */
    public void setPAYRNM(Line3Type value) {
        this.payrnm = value;
    }

    /**
     * Address Mailing address.
     *
     * @return possible object is
     *         {@link T5007SummaryAddressType }
     *
     */
    public T5007SummaryAddressType getPAYRADDR() {
        return payraddr;
    }

    /**
     * Sets the value of the payraddr property.
     *
     * @param value allowed object is
     *              {@link T5007SummaryAddressType }
     *
     */
    public void setPAYRADDR(T5007SummaryAddressType value) {
        this.payraddr = value;
    }

    /**
     * Contact Person's name and telephone number (area code, telephone number and extension number.)
     *
     * @return possible object is
     *         {@link ContactType2 }
     *
     */
    public ContactType2 getCNTC() {
        return cntc;
    }

    /**
     * Sets the value of the cntc property.
     *
     * @param value allowed object is
     *              {@link ContactType2 }
     *
     */
    public void setCNTC(ContactType2 value) {
        this.cntc = value;
    }

    /**
     * Year Tax Year includes the 4 digits for the year.
     *
     * @return possible object is
     *         {@link String }
     *
     */
    public String getTxYr() {
        return txYr;
    }

    /**
     * Sets the value of the txYr property.
     *
     * @param value allowed object is
     *              {@link String }
     *
     */
    public void setTxYr(String value) {
        this.txYr = value;
    }

    /**
     * Number of T5007 Slips Specify the exact number. This field is a positive integer with no default value.
     *
     * @return possible object is
     *         {@link String }
     *
     */
    public String getSlpCnt() {
        return slpCnt;
    }

    /**
     * Sets the value of the slpCnt property.
     *
     * @param value allowed object is
     *              {@link String }
     *
     */
    public void setSlpCnt(String value) {
        this.slpCnt = value;
    }

    /**
     * Report Type Code The legal values are 'O' for an original report, 'A' for an amended report, and 'C' for a cancellation report.
     *
     * @return possible object is
     *         {@link String }
     *
     */
    public String getRptTcd() {
        return rptTcd;
    }

    /**
     * Sets the value of the rptTcd property.
     *
     * @param value allowed object is
     *              {@link String }
     *
     */
    public void setRptTcd(String value) {
        this.rptTcd = value;
    }

    /**
     * Filer Note for Amendment to Summary Form This is an optional note that the filer can use to provide additional information to the CRA when an amendment to the T5007 Summary form is made.
     *
     * @return possible object is
     *         {@link String }
     *
     */
    public String getFileramendmentnote() {
        return fileramendmentnote;
    }

    /**
     * Sets the value of the fileramendmentnote property.
     *
     * @param value allowed object is
     *              {@link String }
     *
     */
    public void setFileramendmentnote(String value) {
        this.fileramendmentnote = value;
    }

    /**
     * Total for the Summary Totals for the amounts reported on all the T5007 slips. This is a T5007Totals element.
     *
     * @return possible object is
     *         {@link T5007TotalsType }
     *
     */
    public T5007TotalsType getT5007TAMT() {
        return t5007TAMT;
    }

    /**
     * Sets the value of the t5007TAMT property.
     *
     * @param value allowed object is
     *              {@link T5007TotalsType }
     *
     */
    public void setT5007TAMT(T5007TotalsType value) {
        this.t5007TAMT = value;
    }

}
