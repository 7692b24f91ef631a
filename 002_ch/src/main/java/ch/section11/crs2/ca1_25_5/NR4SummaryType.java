package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for NR4SummaryType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "NR4SummaryType", propOrder = {

})
public class NR4SummaryType implements Serializable {

    // Fields are bound directly, and the empty propOrder leaves element order unspecified.
    // nr_acct_nbr uses the same element name as on NR4SlipType.
    @XmlElement(name = "nr_acct_nbr", required = true)
    protected String nrAcctNbr;
    @XmlElement(name = "PAYR_NM", required = true)
    protected Line3Type payrnm;
    // PAYR_ADDR is optional, while PAYR_NM and CNTC are required. A summary without an address
    // marshals with no PAYR_ADDR element.
    @XmlElement(name = "PAYR_ADDR")
    protected NR4CanadaAddressType payraddr;
    @XmlElement(name = "CNTC", required = true)
    protected ContactType2 cntc;
    // The tax year is a plain String. No format or range check is applied, so any text is accepted
    // and written back unchanged.
    @XmlElement(name = "tx_yr", required = true)
    protected String txYr;
    // The slip count is also a String. Nothing in this class derives it from, or checks it
    // against, a number of NR4SlipType objects; "3" is written as "3" whatever slips exist.
    @XmlElement(name = "slp_cnt", required = true)
    protected String slpCnt;
    @XmlElement(name = "rpt_tcd", required = true)
    protected String rptTcd;
    // This field has no annotation, yet FIELD access still binds it as an optional element. The
    // element is named after the field, fileramendmentnote, in lower case, so renaming the field
    // renames the element.
    protected String fileramendmentnote;
    // The totals are set as a whole object. This class computes none of them.
    @XmlElement(name = "NR4_TAMT")
    protected NR4TotalsType nr4TAMT;

    /**
     * Gets the value of the nrAcctNbr property.
     *
     * @return possible object is
     * {@link String }
     *
     */
    public String getNrAcctNbr() {
        return nrAcctNbr;
    }

    /**
     * Sets the value of the nrAcctNbr property.
     *
     * @param value allowed object is
     *              {@link String }
     *
     */
    public void setNrAcctNbr(String value) {
        this.nrAcctNbr = value;
    }

    /**
     * Gets the value of the payrnm property.
     *
     * @return possible object is
     * {@link Line3Type }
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
     * Gets the value of the payraddr property.
     *
     * @return possible object is
     * {@link NR4CanadaAddressType }
     *
     */
    public NR4CanadaAddressType getPAYRADDR() {
        return payraddr;
    }

    /**
     * Sets the value of the payraddr property.
     *
     * @param value allowed object is
     *              {@link NR4CanadaAddressType }
     *
     */
    public void setPAYRADDR(NR4CanadaAddressType value) {
        this.payraddr = value;
    }

    /**
     * Gets the value of the cntc property.
     *
     * @return possible object is
     * {@link ContactType2 }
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
     * Gets the value of the txYr property.
     *
     * @return possible object is
     * {@link String }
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
     * Gets the value of the slpCnt property.
     *
     * @return possible object is
     * {@link String }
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
     * Gets the value of the rptTcd property.
     *
     * @return possible object is
     * {@link String }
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
     * Gets the value of the fileramendmentnote property.
     *
     * @return possible object is
     * {@link String }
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
     * Gets the value of the nr4TAMT property.
     *
     * @return possible object is
     * {@link NR4TotalsType }
     *
     */
    public NR4TotalsType getNR4TAMT() {
        return nr4TAMT;
    }

    /**
     * Sets the value of the nr4TAMT property.
     *
     * @param value allowed object is
     *              {@link NR4TotalsType }
     *
     */
    public void setNR4TAMT(NR4TotalsType value) {
        this.nr4TAMT = value;
    }

}
