package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for NR4SlipType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "NR4SlipType", propOrder = {

})
public class NR4SlipType implements Serializable {

    // Fields are bound directly, and the empty propOrder leaves element order unspecified. The
    // upper-case accessor names, such as getRCPNTNM, follow the element names rather than the
    // field names, so code that looks them up by bean property name sees RCPNTNM, not rcpntnm.
    @XmlElement(name = "RCPNT_NM")
    protected NameType rcpntnm;
    // This uses NameType2, not NameType. Its children are written as sec_snm, sec_gvn_nm and
    // sec_init, so the second name cannot reuse the child names of RCPNT_NM.
    @XmlElement(name = "SEC_RCPNT_NM")
    protected NameType2 secrcpntnm;
    // Each nested object is written as its own child element. Leaving it null drops the whole
    // ENTPRS_NM block.
    @XmlElement(name = "ENTPRS_NM")
    protected NR4Line2Type entprsnm;
    // The recipient address is typed NR4ForeignAddressType. It is not NR4SlipForeignAddressType,
    // whose fields are shown above, so the two are not interchangeable here.
    @XmlElement(name = "RCPNT_ADDR")
    protected NR4ForeignAddressType rcpntaddr;
    // required = true marks the element as mandatory in a schema derived from these classes.
    // Unmarshalling without schema validation does not reject a document that lacks it, so
    // txCntryCd, fssnNbr, nrAcctNbr, rcpntTcd and rptTcd can still be null.
    @XmlElement(name = "tx_cntry_cd", required = true)
    protected String txCntryCd;
    @XmlElement(name = "fssn_nbr", required = true)
    protected String fssnNbr;
    @XmlElement(name = "nr_acct_nbr", required = true)
    protected String nrAcctNbr;
    @XmlElement(name = "rcpnt_tcd", required = true)
    protected String rcpntTcd;
    // payrNbr is optional, unlike nrAcctNbr.
    @XmlElement(name = "payr_nbr")
    protected String payrNbr;
    // The numbered fields form two parallel groups: inc1Tcd, crcy1Cd and txXmpt1Cd, and inc2Tcd,
    // crcy2Cd and txXmpt2Cd. A change to one group's element names is not mirrored in the other
    // automatically.
    @XmlElement(name = "inc_1_tcd")
    protected String inc1Tcd;
    @XmlElement(name = "crcy_1_cd")
    protected String crcy1Cd;
    // The amounts sit in one nested NR4_AMT element and are not split per group. Nothing here
    // links them to the _1_ or _2_ codes.
    @XmlElement(name = "NR4_AMT")
    protected NR4AmountType nr4AMT;
    @XmlElement(name = "tx_xmpt_1_cd")
    protected String txXmpt1Cd;
    @XmlElement(name = "inc_2_tcd")
    protected String inc2Tcd;
    @XmlElement(name = "crcy_2_cd")
    protected String crcy2Cd;
    @XmlElement(name = "tx_xmpt_2_cd")
    protected String txXmpt2Cd;
    // rpt_tcd is required here and also in NR4SummaryType under the same element name. Nothing in
    // either class keeps the two values equal.
    @XmlElement(name = "rpt_tcd", required = true)
    protected String rptTcd;

    /**
     * Gets the value of the rcpntnm property.
     *
     * @return possible object is
     * {@link NameType }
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
     * Gets the value of the secrcpntnm property.
     *
     * @return possible object is
     * {@link NameType2 }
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
     * Gets the value of the entprsnm property.
     *
     * @return possible object is
     * {@link NR4Line2Type }
     *
     */
    public NR4Line2Type getENTPRSNM() {
        return entprsnm;
    }

    /**
     * Sets the value of the entprsnm property.
     *
     * @param value allowed object is
     *              {@link NR4Line2Type }
     *
     */
    public void setENTPRSNM(NR4Line2Type value) {
        this.entprsnm = value;
    }

    /**
     * Gets the value of the rcpntaddr property.
     *
     * @return possible object is
     * {@link NR4ForeignAddressType }
     *
     */
    public NR4ForeignAddressType getRCPNTADDR() {
        return rcpntaddr;
    }

    /**
     * Sets the value of the rcpntaddr property.
     *
     * @param value allowed object is
     *              {@link NR4ForeignAddressType }
     *
     */
    public void setRCPNTADDR(NR4ForeignAddressType value) {
        this.rcpntaddr = value;
    }

    /**
     * Gets the value of the txCntryCd property.
     *
     * @return possible object is
     * {@link String }
     *
     */
    public String getTxCntryCd() {
        return txCntryCd;
    }

    /**
     * Sets the value of the txCntryCd property.
     *
     * @param value allowed object is
     *              {@link String }
     *
     */
    public void setTxCntryCd(String value) {
        this.txCntryCd = value;
    }

    /**
     * Gets the value of the fssnNbr property.
     *
     * @return possible object is
     * {@link String }
     *
     */
    public String getFssnNbr() {
        return fssnNbr;
    }

    /**
     * Sets the value of the fssnNbr property.
     *
     * @param value allowed object is
     *              {@link String }
     *
     */
    public void setFssnNbr(String value) {
        this.fssnNbr = value;
    }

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
     * Gets the value of the rcpntTcd property.
     *
     * @return possible object is
     * {@link String }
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
     * Gets the value of the payrNbr property.
     *
     * @return possible object is
     * {@link String }
     *
     */
    public String getPayrNbr() {
        return payrNbr;
    }

    /**
     * Sets the value of the payrNbr property.
     *
     * @param value allowed object is
     *              {@link String }
     *
     */
    public void setPayrNbr(String value) {
        this.payrNbr = value;
    }

    /**
     * Gets the value of the inc1Tcd property.
     *
     * @return possible object is
     * {@link String }
     *
     */
    public String getInc1Tcd() {
        return inc1Tcd;
    }

    /**
     * Sets the value of the inc1Tcd property.
     *
     * @param value allowed object is
     *              {@link String }
     *
     */
    public void setInc1Tcd(String value) {
        this.inc1Tcd = value;
    }

    /**
     * Gets the value of the crcy1Cd property.
     *
     * @return possible object is
     * {@link String }
     *
     */
    public String getCrcy1Cd() {
        return crcy1Cd;
    }

    /**
     * Sets the value of the crcy1Cd property.
     *
     * @param value allowed object is
     *              {@link String }
     *
     */
    public void setCrcy1Cd(String value) {
        this.crcy1Cd = value;
    }

    /**
     * Gets the value of the nr4AMT property.
     *
     * @return possible object is
     * {@link NR4AmountType }
     *
     */
    public NR4AmountType getNR4AMT() {
        return nr4AMT;
    }

    /**
     * Sets the value of the nr4AMT property.
     *
     * @param value allowed object is
     *              {@link NR4AmountType }
     *
     */
    public void setNR4AMT(NR4AmountType value) {
        this.nr4AMT = value;
    }

    /**
     * Gets the value of the txXmpt1Cd property.
     *
     * @return possible object is
     * {@link String }
     *
     */
    public String getTxXmpt1Cd() {
        return txXmpt1Cd;
    }

    /**
     * Sets the value of the txXmpt1Cd property.
     *
     * @param value allowed object is
     *              {@link String }
     *
     */
    public void setTxXmpt1Cd(String value) {
        this.txXmpt1Cd = value;
    }

    /**
     * Gets the value of the inc2Tcd property.
     *
     * @return possible object is
     * {@link String }
     *
     */
    public String getInc2Tcd() {
        return inc2Tcd;
    }

    /**
     * Sets the value of the inc2Tcd property.
     *
     * @param value allowed object is
     *              {@link String }
     *
     */
    public void setInc2Tcd(String value) {
        this.inc2Tcd = value;
    }

    /**
     * Gets the value of the crcy2Cd property.
     *
     * @return possible object is
     * {@link String }
     *
     */
    public String getCrcy2Cd() {
        return crcy2Cd;
    }

    /**
     * Sets the value of the crcy2Cd property.
     *
     * @param value allowed object is
     *              {@link String }
     *
     */
    public void setCrcy2Cd(String value) {
        this.crcy2Cd = value;
    }

    /**
     * Gets the value of the txXmpt2Cd property.
     *
     * @return possible object is
     * {@link String }
     *
     */
    public String getTxXmpt2Cd() {
        return txXmpt2Cd;
    }

    /**
     * Sets the value of the txXmpt2Cd property.
     *
     * @param value allowed object is
     *              {@link String }
     *
     */
    public void setTxXmpt2Cd(String value) {
        this.txXmpt2Cd = value;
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

}
