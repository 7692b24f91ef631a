package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for TFSASlipIdentificationRecordType complex type</p>.
 *
 * @noinspection CanBeFinal
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TFSASlipIdentificationRecordType", propOrder = {})
public class TFSASlipIdentificationRecordType implements Serializable {

    // An empty propOrder means these elements may appear in any order on input. required=true only
    // marks an element mandatory in the generated schema. JAXB does not reject a missing element
    // unless a schema is set on the unmarshaller, so any of these fields can be null after
    // reading. With no name given, the element name is the field name, bn.
    @XmlElement(required = true)
    protected String bn;
    @XmlElement(name = "tfsa_pln_id", required = true)
    protected String tfsaPlnId;
    @XmlElement(name = "tfsa_ctrct_nbr", required = true)
    protected String tfsaCtrctNbr;
    // The number is held as a String, so leading zeros are kept and no digit or length check
    // happens here.
    @XmlElement(name = "tfsa_hldr_sin", required = true)
    protected String tfsaHldrSin;
    // The name and address types are stored by reference. The getters return that same object, so
    // changes made through them alter this record.
    @XmlElement(name = "HLDR_NM", required = true)
    protected HolderNameType hldrnm;
    @XmlElement(name = "HLDR_ADDR", required = true)
    protected HolderAddressType hldraddr;
    @XmlElement(name = "TFSA_HLDR_BRTH_DT", required = true)
    protected TFSAHolderBirthDateType tfsahldrbrthdt;
    // Optional element. A null value leaves the element out of the output.
    @XmlElement(name = "TFSA_HLDR_DTH_DT")
    protected TFSAHolderDeathDateType tfsahldrdthdt;
    // The amount is kept as text and written exactly as set. It is not parsed or checked as a
    // number, so formatting is the caller's concern.
    @XmlElement(name = "fmv_at_dthamt")
    protected String fmvAtDthamt;
    @XmlElement(name = "tfsa_new_ctrct_ind", required = true)
    protected String tfsaNewCtrctInd;
    @XmlElement(name = "ctrct_trmnt_ind", required = true)
    protected String ctrctTrmntInd;
    // The field type is TFSATRNMTDateType while the getter is getTFSATRMNTDT. Match each name
    // exactly as written when searching or renaming.
    @XmlElement(name = "TFSA_TRMNT_DT")
    protected TFSATRNMTDateType tfsatrmntdt;
    // Optional indicator. A null value leaves the element out; any string set is written
    // unchanged.
    @XmlElement(name = "tfsa_scsr_ind")
    protected String tfsaScsrInd;
    @XmlElement(name = "DCES_TFSA_NM")
    protected TFSADeceasedNameType dcestfsanm;
    // Held as text like the holder number, so leading zeros survive.
    @XmlElement(name = "dces_tfsa_sin")
    protected String dcesTfsaSin;
    @XmlElement(name = "DCES_TFSA_DTH_DT")
    protected TFSADeceasedDateType dcestfsadthdt;
    // A required amount held as a String. No numeric parsing happens, so a non-numeric value is
    // only caught by schema validation, if that is enabled.
    @XmlElement(name = "cye_fmv_amt", required = true)
    protected String cyeFmvAmt;
    // The count is a string that the caller sets. This class does not derive it from the size of
    // TFSASlipType.getTFSATRANS(), so the two can disagree unless the caller keeps them in step.
    @XmlElement(name = "stot_trans_cnt", required = true)
    protected String stotTransCnt;
    @XmlElement(name = "TFSA_HLDR_TAMT")
    protected TFSAAmtType tfsahldrtamt;
    // A required code held as free text. No set of allowed values is checked here.
    @XmlElement(name = "slip_type_code", required = true)
    protected String slipTypeCode;

    /**
     * <p>Gets the value of the bn property.</p>
     *
     * @return {@link possible object is String }.
     */
    public String getBn() {
        return bn;
    }

    /**
     * <p>Sets the value of the bn property.</p>
     *
     * @param value allowed object is {@link String }
     */
    public void setBn(String value) {
        this.bn = value;
    }

    /**
     * <p>Gets the value of the tfsaPlnId property.</p>
     *
     * @return {@link possible object is String }.
     */
    public String getTfsaPlnId() {
        return tfsaPlnId;
    }

    /**
     * <p>Sets the value of the tfsaPlnId property.</p>
     *
     * @param value allowed object is {@link String }
     */
    public void setTfsaPlnId(String value) {
        this.tfsaPlnId = value;
    }

    /**
     * <p>Gets the value of the tfsaCtrctNbr property.</p>
     *
     * @return {@link possible object is String }.
     */
    public String getTfsaCtrctNbr() {
        return tfsaCtrctNbr;
    }

    /**
     * <p>Sets the value of the tfsaCtrctNbr property.</p>
     *
     * @param value allowed object is {@link String }
     */
    public void setTfsaCtrctNbr(String value) {
        this.tfsaCtrctNbr = value;
    }

    /**
     * <p>Gets the value of the tfsaHldrSin property.</p>
     *
     * @return {@link possible object is String }.
     */
    public String getTfsaHldrSin() {
        return tfsaHldrSin;
    }

    /**
     * <p>Sets the value of the tfsaHldrSin property.</p>
     *
     * @param value allowed object is {@link String }
     */
    public void setTfsaHldrSin(String value) {
        this.tfsaHldrSin = value;
    }

    /**
     * <p>Gets the value of the hldrnm property.</p>
     *
     * @return {@link possible object is HolderNameType }
     */
    public HolderNameType getHLDRNM() {
        return hldrnm;
    }

    /**
     * <p>Sets the value of the HLDRNM property.</p>
     *
     * @param value allowed object is {@link HolderNameType }
     */
    public void setHLDRNM(HolderNameType value) {
        this.hldrnm = value;
    }

    /**
     * <p>Gets the value of the hldraddr property.</p>
     *
     * @return {@link possible object is HolderAddressType }
     */
    public HolderAddressType getHLDRADDR() {
        return hldraddr;
    }

    /**
     * <p>Sets the value of the hldraddr property.</p>
     *
     * @param value allowed object is {@link HolderAddressType }
     */
    public void setHLDRADDR(HolderAddressType value) {
        this.hldraddr = value;
    }

    /**
     * <p>Gets the value of the tfsahldrbrthdt property.</p>
     *
     * @return {@link possible object is TFSAHolderBirthDateType }
     */
    public TFSAHolderBirthDateType getTFSAHLDRBRTHDT() {
        return tfsahldrbrthdt;
    }

    /**
     * <p>Sets the value of the tfsahldrbrthdt property.</p>
     *
     * @param value allowed object is {@link TFSAHolderBirthDateType }
     */
    public void setTFSAHLDRBRTHDT(TFSAHolderBirthDateType value) {
        this.tfsahldrbrthdt = value;
    }

    /**
     * <p>Gets the value of the tfsahldrdthdt  property.</p>
     *
     * @return {@link possible object is TFSAHolderDeathDateType }
     */
    public TFSAHolderDeathDateType getTFSAHLDRDTHDT() {
        return tfsahldrdthdt;
    }

    /**
     * <p>Sets the value of the tfsahldrdthdt property.</p>
     *
     * @param value allowed object is {@link TFSAHolderDeathDateType }
     */
    public void setTFSAHLDRDTHDT(TFSAHolderDeathDateType value) {
        this.tfsahldrdthdt = value;
    }

    /**
     * <p>Gets the value of the fmvAtDthamt property.</p>
     *
     * @return {@link possible object is String }.
     */
    public String getFmvAtDthamt() {
        return fmvAtDthamt;
    }

    /**
     * <p>Sets the value of the fmvAtDthamt property.</p>
     *
     * @param value allowed object is {@link String }
     */
    public void setFmvAtDthamt(String value) {
        this.fmvAtDthamt = value;
    }

    /**
     * <p>Gets the value of the tfsaNewCtrctInd property.</p>
     *
     * @return {@link possible object is String }.
     */
    public String getTfsaNewCtrctInd() {
        return tfsaNewCtrctInd;
    }

    /**
     * <p>Sets the value of the tfsaNewCtrctInd property.</p>
     *
     * @param value allowed object is {@link String }
     */
    public void setTfsaNewCtrctInd(String value) {
        this.tfsaNewCtrctInd = value;
    }

    /**
     * <p>Gets the value of the ctrctTrmntInd property.</p>
     *
     * @return {@link possible object is String }.
     */
    public String getCtrctTrmntInd() {
        return ctrctTrmntInd;
    }

    /**
     * <p>Sets the value of the ctrctTrmntInd property.</p>
     *
     * @param value allowed object is {@link String }
     */
    public void setCtrctTrmntInd(String value) {
        this.ctrctTrmntInd = value;
    }

    /**
     * <p>Gets the value of the tfsatrmntdt property.</p>
     *
     * @return {@link possible object is TFSATRNMTDateType }
     */
    public TFSATRNMTDateType getTFSATRMNTDT() {
        return tfsatrmntdt;
    }

    /**
     * <p>Sets the value of the tfsatrmntdt property.</p>
     *
     * @param value allowed object is {@link TFSATRNMTDateType }
     */
    public void setTFSATRMNTDT(TFSATRNMTDateType value) {
        this.tfsatrmntdt = value;
    }

    /**
     * <p>Gets the value of the tfsaScsrInd property.</p>
     *
     * @return {@link possible object is String }.
     */
    public String getTfsaScsrInd() {
        return tfsaScsrInd;
    }

    /**
     * <p>Sets the value of the tfsaScsrInd property.</p>
     *
     * @param value allowed object is {@link String }
     */
    public void setTfsaScsrInd(String value) {
        this.tfsaScsrInd = value;
    }

    /**
     * <p>Gets the value of the dcestfsanm property.</p>
     *
     * @return {@link possible object is TFSADeceasedNameType }
     */
    public TFSADeceasedNameType getDCESTFSANM() {
        return dcestfsanm;
    }

    /**
     * <p>Sets the value of the dcestfsanm property.</p>
     *
     * @param value allowed object is {@link TFSADeceasedNameType }
     */
    public void setDCESTFSANM(TFSADeceasedNameType value) {
        this.dcestfsanm = value;
    }

    /**
     * <p>Gets the value of the dcesTfsaSin property.</p>
     *
     * @return {@link possible object is String }.
     */
    public String getDcesTfsaSin() {
        return dcesTfsaSin;
    }

    /**
     * <p>Sets the value of the dcesTfsaSin property.</p>
     *
     * @param value allowed object is {@link String }
     */
    public void setDcesTfsaSin(String value) {
        this.dcesTfsaSin = value;
    }

    /**
     * <p>Gets the value of the dcestfsadthdt property.</p>
     *
     * @return {@link possible object is TFSADeceasedDateType }
     */
    public TFSADeceasedDateType getDCESTFSADTHDT() {
        return dcestfsadthdt;
    }

    /**
     * <p>Sets the value of the dcestfsadthdt property.</p>
     *
     * @param value allowed object is {@link TFSADeceasedDateType }
     */
    public void setDCESTFSADTHDT(TFSADeceasedDateType value) {
        this.dcestfsadthdt = value;
    }

    /**
     * <p>Gets the value of the cyeFmvAmt property.</p>
     *
     * @return {@link possible object is String }.
     */
    public String getCyeFmvAmt() {
        return cyeFmvAmt;
    }

    /**
     * <p>Sets the value of the cyeFmvAmt property.</p>
     *
     * @param value allowed object is {@link String }
     */
    public void setCyeFmvAmt(String value) {
        this.cyeFmvAmt = value;
    }

    /**
     * <p>Gets the value of the stotTransCnt property.</p>
     *
     * @return {@link possible object is String }.
     */
    public String getStotTransCnt() {
        return stotTransCnt;
    }

    /**
     * <p>Sets the value of the stotTransCnt property.</p>
     *
     * @param value allowed object is {@link String }
     */
    public void setStotTransCnt(String value) {
        this.stotTransCnt = value;
    }

    /**
     * <p>Gets the value of the tfsahldrtamt property.</p>
     *
     * @return {@link possible object is TFSAAmtType }
     */
    public TFSAAmtType getTFSAHLDRTAMT() {
        return tfsahldrtamt;
    }

    /**
     * <p>Sets the value of the tfsahldrtamt property.</p>
     *
     * @param value allowed object is {@link TFSAAmtType }
     */
    public void setTFSAHLDRTAMT(TFSAAmtType value) {
        this.tfsahldrtamt = value;
    }

    /**
     * <p>Gets the value of the slipTypeCode property.</p>
     *
     * @return {@link possible object is String }.
     */
    public String getSlipTypeCode() {
        return slipTypeCode;
    }

    /**
     * <p>Sets the value of the slipTypeCode property.</p>
     *
     * @param value allowed object is {@link String }
     */
    public void setSlipTypeCode(String value) {
        this.slipTypeCode = value;
    }
}
