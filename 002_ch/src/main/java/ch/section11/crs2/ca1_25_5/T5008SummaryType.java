package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Field access with an empty propOrder lets the children appear in any order. Accessor names such
 * as getTRDDEALRNM do not shape the XML.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "T5008SummaryType", propOrder = {

})
public class T5008SummaryType
    implements Serializable
{

    // bn has no explicit name, so renaming the field renames the element.
    @XmlElement(required = true)
    protected String bn;
    @XmlElement(name = "TRD_DEALR_NM", required = true)
    protected Line3Type trddealrnm;
    // Optional at this level, so a null address is simply omitted. When an address is present, its
    // own type governs which parts must be filled.
    @XmlElement(name = "TRD_DEALR_ADDR")
    protected RequiredPstlCdAddressType trddealraddr;
    @XmlElement(name = "CNTC", required = true)
    protected ContactType2 cntc;
    // Held as text, with no digit-count check here.
    @XmlElement(name = "tx_yr", required = true)
    protected String txYr;
    // Held as text and not summed from the slips here. Two slips with settlement amounts "100.00"
    // and "50.00" give "150.00", which the caller has to set.
    @XmlElement(name = "tot_sttl_amt", required = true)
    protected String totSttlAmt;
    // Not counted from the return's slip list. A return holding four T5008Slip entries would carry
    // "4".
    @XmlElement(name = "slp_cnt", required = true)
    protected String slpCnt;
    // Any string is accepted. The report type codes on the getter are not enforced.
    @XmlElement(name = "rpt_tcd", required = true)
    protected String rptTcd;
    // This field has no annotation, so it becomes an optional element named fileramendmentnote
    // after the field. Renaming the field changes that name.
    protected String fileramendmentnote;

    /**
     * Account Number This is the unique account assigned to the payer by the Canada Revenue Agency.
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
     * Name This is the name of the trade dealer.
     *
     * @return possible object is
     *         {@link Line3Type }
     *
     */
    public Line3Type getTRDDEALRNM() {
        return trddealrnm;
    }

    /**
     * Sets the value of the trddealrnm property.
     *
     * @param value allowed object is
     *              {@link Line3Type }
     *
     */
    public void setTRDDEALRNM(Line3Type value) {
        this.trddealrnm = value;
    }

    /**
     * Trade Dealer Address This is the address of the trade dealer.
     * This is a RequiredPstlCdAddressType requiring a postal code.
     *
     * @return possible object is
     *         {@link RequiredPstlCdAddressType }
     *
     */
    public RequiredPstlCdAddressType getTRDDEALRADDR() {
        return trddealraddr;
    }

    /**
     * Sets the value of the trddealraddr property.
     *
     * @param value allowed object is
     *              {@link RequiredPstlCdAddressType }
     *
     */
    public void setTRDDEALRADDR(RequiredPstlCdAddressType value) {
        this.trddealraddr = value;
    }

    /**
     * Contact Person This is the name and telephone number of the person to contact. This is a ContactType2 element.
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
     * Tax Year Tax Year includes the 4 digits for the year.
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
     * Total Settlement Amount This is the total amount of all the settlement amounts on the T5008 slips.
     *
     * @return possible object is
     *         {@link String }
     *
     */
    public String getTotSttlAmt() {
        return totSttlAmt;
    }

    /**
     * Sets the value of the totSttlAmt property.
     *
     * @param value allowed object is
     *              {@link String }
     *
     */
    public void setTotSttlAmt(String value) {
        this.totSttlAmt = value;
    }

    /**
     * Slip Count This is the total number of slips in this transmission.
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
     * This is an optional note that the filer can use to provide additional information to the CRA when an amendment to the T5008 Summary form is made.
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

}
