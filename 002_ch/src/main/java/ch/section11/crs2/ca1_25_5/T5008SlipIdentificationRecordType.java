package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Field access with an empty propOrder lets the children come in any order. The upper-case
 * accessor names do not affect the XML names.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "T5008SlipIdentificationRecordType", propOrder = {

})
public class T5008SlipIdentificationRecordType
    implements Serializable
{

    // The three name fields and the address are optional, and a null one is omitted when
    // marshalling. This class does not require at least one name to be set.
    @XmlElement(name = "RCPNT_NM")
    protected NameType rcpntnm;
    @XmlElement(name = "SEC_RCPNT_NM")
    protected NameType2 secrcpntnm;
    @XmlElement(name = "ENTPRS_NM")
    protected Line2Type entprsnm;
    @XmlElement(name = "RCPNT_ADDR")
    protected CanadaAddressType rcpntaddr;
    // sin and bn take their element names from the field names, so renaming these fields changes
    // the XML. They hold the same kind of values as the fields on each disposition record, but as
    // separate copies.
    @XmlElement(required = true)
    protected String sin;
    @XmlElement(name = "slp_rcpnt_bn", required = true)
    protected String slpRcpntBn;
    @XmlElement(name = "rcpnt_tr_acct_nbr", required = true)
    protected String rcpntTrAcctNbr;
    @XmlElement(required = true)
    protected String bn;
    // Optional, and kept apart from the required slip recipient and trust account numbers above.
    @XmlElement(name = "rcpnt_acct_nbr")
    protected String rcpntAcctNbr;
    // Any string is accepted. The report type codes on the getter are not enforced.
    @XmlElement(name = "rpt_tcd", required = true)
    protected String rptTcd;
    // Required, but like every required flag here it does not block a null value when marshalling.
    // The element is then omitted.
    @XmlElement(name = "rcpnt_tcd", required = true)
    protected String rcpntTcd;
    // Held as text and not derived from the slip's disposition list. A slip whose getDispRecord()
    // holds three entries would carry "3" here, so update the two together when adding or removing
    // records.
    @XmlElement(name = "dispn_trans_cnt", required = true)
    protected String dispnTransCnt;
    // The total settlement amount is text set by the caller. It is not summed from the disposition
    // amounts here.
    @XmlElement(name = "sttl_amt", required = true)
    protected String sttlAmt;

    /**
     * Name Name of the recipient.
     *
     * @return possible object is
     *         {@link NameType }
     *
     */
    public NameType getRCPNTNM() {
        return rcpntnm;
    }

    /**
     * Sets the value of the rcpntnm property.
     *
     * @param value allowed object is
     *              {@link NameType }
     *
     */
    public void setRCPNTNM(NameType value) {
        this.rcpntnm = value;
    }

    /**
     * Secondary Name Field Optional secondary recipient name.
     *
     * @return possible object is
     *         {@link NameType2 }
     *
     */
    public NameType2 getSECRCPNTNM() {
        return secrcpntnm;
    }

    /**
     * Sets the value of the secrcpntnm property.
     *
     * @param value allowed object is
     *              {@link NameType2 }
     *
     */
    public void setSECRCPNTNM(NameType2 value) {
        this.secrcpntnm = value;
    }

    /**
     * Enterprise Name Name of the enterprise.
     *
     * @return possible object is
     *         {@link Line2Type }
     *
     */
    public Line2Type getENTPRSNM() {
        return entprsnm;
    }

    /**
     * Sets the value of the entprsnm property.
     *
     * @param value allowed object is
     *              {@link Line2Type }
     *
     */
    public void setENTPRSNM(Line2Type value) {
        this.entprsnm = value;
    }

    /**
     * Address Mailing address.
     *
     * @return possible object is
     *         {@link CanadaAddressType }
     *
     */
    public CanadaAddressType getRCPNTADDR() {
        return rcpntaddr;
    }

    /**
     * Sets the value of the rcpntaddr property.
     *
     * @param value allowed object is
     *              {@link CanadaAddressType }
     *
     */
    public void setRCPNTADDR(CanadaAddressType value) {
        this.rcpntaddr = value;
    }

    /**
     * Social Insurance Number
     *
     * @return possible object is
     *         {@link String }
     *
     */
    public String getSin() {
        return sin;
    }

    /**
     * Sets the value of the sin property.
     *
     * @param value allowed object is
     *              {@link String }
     *
     */
    public void setSin(String value) {
        this.sin = value;
    }

    /**
     * Slip's Recipient's Account Number
     *
     * @return possible object is
     *         {@link String }
     *
     */
    public String getSlpRcpntBn() {
        return slpRcpntBn;
    }

    /**
     * Sets the value of the slpRcpntBn property.
     *
     * @param value allowed object is
     *              {@link String }
     *
     */
    public void setSlpRcpntBn(String value) {
        this.slpRcpntBn = value;
    }

    /**
     * Recipient's Trust Account Number
     *
     * @return possible object is
     *         {@link String }
     *
     */
    public String getRcpntTrAcctNbr() {
        return rcpntTrAcctNbr;
    }

    /**
     * Sets the value of the rcpntTrAcctNbr property.
     *
     * @param value allowed object is
     *              {@link String }
     *
     */
    public void setRcpntTrAcctNbr(String value) {
        this.rcpntTrAcctNbr = value;
    }

    /**
     * Program Account Number This is the trade dealer program account number.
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
     * Recipient Account Number This is the account number of the recipient.
     *
     * @return possible object is
     *         {@link String }
     *
     */
    public String getRcpntAcctNbr() {
        return rcpntAcctNbr;
    }

    /**
     * Sets the value of the rcpntAcctNbr property.
     *
     * @param value allowed object is
     *              {@link String }
     *
     */
    public void setRcpntAcctNbr(String value) {
        this.rcpntAcctNbr = value;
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
     * Type of Recipient Code
     *
     * @return possible object is
     *         {@link String }
     *
     */
    public String getRcpntTcd() {
        return rcpntTcd;
    }

    /**
     * Sets the value of the rcpntTcd property.
     *
     * @param value allowed object is
     *              {@link String }
     *
     */
    public void setRcpntTcd(String value) {
        this.rcpntTcd = value;
    }

    /**
     * Count of Disposition Records This is the number of disposition records of this slip.
     *
     * @return possible object is
     *         {@link String }
     *
     */
    public String getDispnTransCnt() {
        return dispnTransCnt;
    }

    /**
     * Sets the value of the dispnTransCnt property.
     *
     * @param value allowed object is
     *              {@link String }
     *
     */
    public void setDispnTransCnt(String value) {
        this.dispnTransCnt = value;
    }

    /**
     * Total Settlement Amount This is the total settlement amount for the disposition of securities.
     *
     * @return possible object is
     *         {@link String }
     *
     */
    public String getSttlAmt() {
        return sttlAmt;
    }

    /**
     * Sets the value of the sttlAmt property.
     *
     * @param value allowed object is
     *              {@link String }
     *
     */
    public void setSttlAmt(String value) {
        this.sttlAmt = value;
    }

}
