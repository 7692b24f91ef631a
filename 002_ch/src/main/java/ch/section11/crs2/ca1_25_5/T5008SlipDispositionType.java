package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Field access with an empty propOrder lets the children appear in any order. Accessor names such
 * as getDISPNDT have no effect on element names.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "T5008SlipDispositionType", propOrder = {

})
public class T5008SlipDispositionType
    implements Serializable
{

    // sin and bn have no explicit name, so the field names are the element names, and renaming
    // either field changes the XML. These two, along with slp_rcpnt_bn, rcpnt_tr_acct_nbr and
    // rpt_tcd, also appear on the identification record of the same slip. The two copies are
    // separate fields, and nothing here keeps them equal.
    @XmlElement(required = true)
    protected String sin;
    @XmlElement(name = "slp_rcpnt_bn", required = true)
    protected String slpRcpntBn;
    @XmlElement(name = "rcpnt_tr_acct_nbr", required = true)
    protected String rcpntTrAcctNbr;
    @XmlElement(required = true)
    protected String bn;
    // Optional, unlike the identifying numbers above. A null postal code is simply left out.
    @XmlElement(name = "rcpnt_pstl_cd")
    protected String rcpntPstlCd;
    // Required, but the annotation alone does not block marshalling a null date. The element is
    // then omitted.
    @XmlElement(name = "DISPN_DT", required = true)
    protected DayMonthType dispndt;
    // Optional. When it is null, none of the three disposition amounts is written for this record.
    @XmlElement(name = "T5008_AMT")
    protected T5008AmountType t5008AMT;
    // The fields from here to idSctySttlTxt describe the securities received. The next five mirror
    // them for the securities disposed, with the same kinds of values: type code, count, CUSIP
    // number, check digit and identifier.
    @XmlElement(name = "rcv_scty_tcd")
    protected String rcvSctyTcd;
    // The count is text, and the setter accepts any string, so "150" and "150.5" are stored alike.
    @XmlElement(name = "scty_rcv_cnt")
    protected String sctyRcvCnt;
    // The CUSIP number and its check digit are separate fields. Nothing here computes or checks
    // the digit from the number.
    @XmlElement(name = "rcv_cusip_nbr")
    protected String rcvCusipNbr;
    @XmlElement(name = "rcv_cusip_cd")
    protected String rcvCusipCd;
    @XmlElement(name = "id_scty_sttl_txt")
    protected String idSctySttlTxt;
    @XmlElement(name = "dsps_scty_tcd")
    protected String dspsSctyTcd;
    // Held as text. Nothing here relates the disposed count to the received count or to the
    // amounts.
    @XmlElement(name = "dsps_scty_cnt")
    protected String dspsSctyCnt;
    @XmlElement(name = "dsps_cusip_nbr")
    protected String dspsCusipNbr;
    @XmlElement(name = "dsps_cusip_cd")
    protected String dspsCusipCd;
    @XmlElement(name = "id_scty_dsps_txt")
    protected String idSctyDspsTxt;
    // Optional currency code. The amounts in T5008_AMT stay as text and are not converted here.
    @XmlElement(name = "fgn_crcy_cd")
    protected String fgnCrcyCd;
    // The setter accepts any string. The O, A and C codes on the getter are not enforced in this
    // class.
    @XmlElement(name = "rpt_tcd", required = true)
    protected String rptTcd;

    /**
     * Social Insurance Number This is the social insurance number of the person identified in the record.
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
     * Slip's Recipient's Account Number This is the slip's recipient account number.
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
     * Recipient's Trust Account Number This is the recipient's trust account number.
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
     * Recipient's Postal Code This is the postal code of the recipient.
     *
     * @return possible object is
     *         {@link String }
     *
     */
    public String getRcpntPstlCd() {
        return rcpntPstlCd;
    }

    /**
     * Sets the value of the rcpntPstlCd property.
     *
     * @param value allowed object is
     *              {@link String }
     *
     */
    public void setRcpntPstlCd(String value) {
        this.rcpntPstlCd = value;
    }

    /**
     * Date of Disposition This is the day and month of disposition of the securities identified in the slip.
     *
     * @return possible object is
     *         {@link DayMonthType }
     *
     */
    public DayMonthType getDISPNDT() {
        return dispndt;
    }

    /**
     * Sets the value of the dispndt property.
     *
     * @param value allowed object is
     *              {@link DayMonthType }
     *
     */
    public void setDISPNDT(DayMonthType value) {
        this.dispndt = value;
    }

    /**
     * Securities Disposition Amounts This includes three amounts relating to the identified securities. This is a T5008Amount element.
     *
     * @return possible object is
     *         {@link T5008AmountType }
     *
     */
    public T5008AmountType getT5008AMT() {
        return t5008AMT;
    }

    /**
     * Sets the value of the t5008AMT property.
     *
     * @param value allowed object is
     *              {@link T5008AmountType }
     *
     */
    public void setT5008AMT(T5008AmountType value) {
        this.t5008AMT = value;
    }

    /**
     * Type of Code This is the type of securities received.
     *
     * @return possible object is
     *         {@link String }
     *
     */
    public String getRcvSctyTcd() {
        return rcvSctyTcd;
    }

    /**
     * Sets the value of the rcvSctyTcd property.
     *
     * @param value allowed object is
     *              {@link String }
     *
     */
    public void setRcvSctyTcd(String value) {
        this.rcvSctyTcd = value;
    }

    /**
     * Value This is the number of securities received.
     *
     * @return possible object is
     *         {@link String }
     *
     */
    public String getSctyRcvCnt() {
        return sctyRcvCnt;
    }

    /**
     * Sets the value of the sctyRcvCnt property.
     *
     * @param value allowed object is
     *              {@link String }
     *
     */
    public void setSctyRcvCnt(String value) {
        this.sctyRcvCnt = value;
    }

    /**
     * CUSIP Number This is the CUSIP number of the securities received.
     *
     * @return possible object is
     *         {@link String }
     *
     */
    public String getRcvCusipNbr() {
        return rcvCusipNbr;
    }

    /**
     * Sets the value of the rcvCusipNbr property.
     *
     * @param value allowed object is
     *              {@link String }
     *
     */
    public void setRcvCusipNbr(String value) {
        this.rcvCusipNbr = value;
    }

    /**
     * CUSIP Check Digit This is the CUSIP check digit of the securities received.
     *
     * @return possible object is
     *         {@link String }
     *
     */
    public String getRcvCusipCd() {
        return rcvCusipCd;
    }

    /**
     * Sets the value of the rcvCusipCd property.
     *
     * @param value allowed object is
     *              {@link String }
     *
     */
    public void setRcvCusipCd(String value) {
        this.rcvCusipCd = value;
    }

    /**
     * Standard Identifier 1 This is the security identifier of the securities received.
     *
     * @return possible object is
     *         {@link String }
     *
     */
    public String getIdSctySttlTxt() {
        return idSctySttlTxt;
    }

    /**
     * Sets the value of the idSctySttlTxt property.
     *
     * @param value allowed object is
     *              {@link String }
     *
     */
    public void setIdSctySttlTxt(String value) {
        this.idSctySttlTxt = value;
    }

    /**
     * Type of Security Disposed This is the type of securities disposed.
     *
     * @return possible object is
     *         {@link String }
     *
     */
    public String getDspsSctyTcd() {
        return dspsSctyTcd;
    }

    /**
     * Sets the value of the dspsSctyTcd property.
     *
     * @param value allowed object is
     *              {@link String }
     *
     */
    public void setDspsSctyTcd(String value) {
        this.dspsSctyTcd = value;
    }

    /**
     * Units Disposed This is the number of securities disposed.
     *
     * @return possible object is
     *         {@link String }
     *
     */
    public String getDspsSctyCnt() {
        return dspsSctyCnt;
    }

    /**
     * Sets the value of the dspsSctyCnt property.
     *
     * @param value allowed object is
     *              {@link String }
     *
     */
    public void setDspsSctyCnt(String value) {
        this.dspsSctyCnt = value;
    }

    /**
     * CUSIP Number This is the CUSIP number of the securities disposed.
     *
     * @return possible object is
     *         {@link String }
     *
     */
    public String getDspsCusipNbr() {
        return dspsCusipNbr;
    }

    /**
     * Sets the value of the dspsCusipNbr property.
     *
     * @param value allowed object is
     *              {@link String }
     *
     */
    public void setDspsCusipNbr(String value) {
        this.dspsCusipNbr = value;
    }

    /**
     * CUSIP Check Digit This is the CUSIP check digit of the securities disposed.
     *
     * @return possible object is
     *         {@link String }
     *
     */
    public String getDspsCusipCd() {
        return dspsCusipCd;
    }

    /**
     * Sets the value of the dspsCusipCd property.
     *
     * @param value allowed object is
     *              {@link String }
     *
     */
    public void setDspsCusipCd(String value) {
        this.dspsCusipCd = value;
    }

    /**
     * Standard Identifier 2 This is the security identifier of the securities disposed.
     *
     * @return possible object is
     *         {@link String }
     *
     */
    public String getIdSctyDspsTxt() {
        return idSctyDspsTxt;
    }

    /**
     * Sets the value of the idSctyDspsTxt property.
     *
     * @param value allowed object is
     *              {@link String }
     *
     */
    public void setIdSctyDspsTxt(String value) {
        this.idSctyDspsTxt = value;
    }

    /**
     * Foreign Currency Code This is the code of the foreign currency.
     *
     * @return possible object is
     *         {@link String }
     *
     */
    public String getFgnCrcyCd() {
        return fgnCrcyCd;
    }

    /**
     * Sets the value of the fgnCrcyCd property.
     *
     * @param value allowed object is
     *              {@link String }
     *
     */
    public void setFgnCrcyCd(String value) {
        this.fgnCrcyCd = value;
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

}
