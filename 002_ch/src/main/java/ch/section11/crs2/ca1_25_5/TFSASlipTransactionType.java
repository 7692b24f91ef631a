package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for TFSASlipTransactionType complex type</p>.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TFSASlipTransactionType", propOrder = {})
public class TFSASlipTransactionType implements Serializable {

    // An empty propOrder allows these elements in any order on input. TRANS_DT is the only element
    // marked required; every other field may be null.
    @XmlElement(name = "TRANS_DT", required = true)
    protected TFSATransDateType transdt;
    // There is no @XmlElement, so under field access the element name is the field name itself.
    // Renaming cnamt or wdamt therefore renames the XML element.
    protected String cnamt;
    protected String wdamt;
    // Optional amounts held as text. A null value omits the element; any other value is written as
    // set, with no sign or format check.
    @XmlElement(name = "mbk_trnsf_out_amt")
    protected String mbkTrnsfOutAmt;
    @XmlElement(name = "mbk_trnsf_in_amt")
    protected String mbkTrnsfInAmt;
    @XmlElement(name = "FRMR_SPS_NM")
    protected FormerSpouseNameType frmrspsnm;
    // Held as a String so leading zeros are kept. Optional, so a null value omits the element.
    @XmlElement(name = "frmr_sps_sin")
    protected String frmrSpsSin;
    @XmlElement(name = "aqstn_nqlf_fmv_amt")
    protected String aqstnNqlfFmvAmt;
    @XmlElement(name = "dispn_nqlf_fmv_amt")
    protected String dispnNqlfFmvAmt;

    /**
     * <p>Gets the value of the transdt property.</p>
     *
     * @return {@link possible object is TFSATransDateType }
     */
    public TFSATransDateType getTRANSDT() {
        // Returns the stored date object itself, not a copy. Changing it changes this transaction.
        return transdt;
    }

    /**
     * <p>Sets the value of the transdt property.</p>
     *
     * @param value allowed object is {@link TFSATransDateType }
     */
    public void setTRANSDT(TFSATransDateType value) {
        this.transdt = value;
    }

    /**
     * <p>Gets the value of the cnamt property.</p>
     *
     * @return {@link possible object is String }.
     */
    public String getCnamt() {
        return cnamt;
    }

    /**
     * <p>Sets the value of the cnamt property.</p>
     *
     * @param value allowed object is {@link String }
     */
    public void setCnamt(String value) {
        this.cnamt = value;
    }

    /**
     * <p>Gets the value of the wdamt property.</p>
     *
     * @return {@link possible object is String }.
     */
    public String getWdamt() {
        return wdamt;
    }

    /**
     * <p>Sets the value of the wdamt property.</p>
     *
     * @param value allowed object is {@link String }
     */
    public void setWdamt(String value) {
        this.wdamt = value;
    }

    /**
     * <p>Gets the value of the mbkTrnsfOutAmt property.</p>
     *
     * @return {@link possible object is String }.
     */
    public String getMbkTrnsfOutAmt() {
        return mbkTrnsfOutAmt;
    }

    /**
     * <p>Sets the value of the mbkTrnsfOutAmt property.</p>
     *
     * @param value allowed object is {@link String }
     */
    public void setMbkTrnsfOutAmt(String value) {
        this.mbkTrnsfOutAmt = value;
    }

    /**
     * <p>Gets the value of the mbkTrnsfInAmt property.</p>
     *
     * @return {@link possible object is String }.
     */
    public String getMbkTrnsfInAmt() {
        return mbkTrnsfInAmt;
    }

    /**
     * <p>Sets the value of the mbkTrnsfInAmt property.</p>
     *
     * @param value allowed object is {@link String }
     */
    public void setMbkTrnsfInAmt(String value) {
        this.mbkTrnsfInAmt = value;
    }

    /**
     * <p>Gets the value of the frmrspsnm property.</p>
     *
     * @return {@link possible object is FormerSpouseNameType }
     */
    public FormerSpouseNameType getFRMRSPSNM() {
        return frmrspsnm;
    }

    /**
     * <p>Sets the value of the frmrspsnm property.</p>
     *
     * @param value allowed object is {@link FormerSpouseNameType }
     */
    public void setFRMRSPSNM(FormerSpouseNameType value) {
        this.frmrspsnm = value;
    }

    /**
     * <p>Gets the value of the frmrSpsSin property.</p>
     *
     * @return {@link possible object is String }.
     */
    public String getFrmrSpsSin() {
        return frmrSpsSin;
    }

    /**
     * <p>Sets the value of the frmrSpsSin property.</p>
     *
     * @param value allowed object is {@link String }
     */
    public void setFrmrSpsSin(String value) {
        this.frmrSpsSin = value;
    }

    /**
     * <p>Gets the value of the aqstnNqlfFmvAmt property.</p>
     *
     * @return {@link possible object is String }.
     */
    public String getAqstnNqlfFmvAmt() {
        return aqstnNqlfFmvAmt;
    }

    /**
     * <p>Sets the value of the aqstnNqlfFmvAmt property.</p>
     *
     * @param value allowed object is {@link String }
     */
    public void setAqstnNqlfFmvAmt(String value) {
        this.aqstnNqlfFmvAmt = value;
    }

    /**
     * <p>Gets the value of the dispnNqlfFmvAmt property.</p>
     *
     * @return {@link possible object is String }.
     */
    public String getDispnNqlfFmvAmt() {
        return dispnNqlfFmvAmt;
    }

    /**
     * <p>Sets the value of the dispnNqlfFmvAmt property.</p>
     *
     * @param value allowed object is {@link String }
     */
    public void setDispnNqlfFmvAmt(String value) {
        this.dispnNqlfFmvAmt = value;
    }

}
