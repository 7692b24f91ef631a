package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for T4A_PSlipType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "T4A_PSlipType", propOrder = {

})
public class T4APSlipType
    implements Serializable
{

    // Field access binds fields directly, and the empty propOrder puts no order on the elements.
    // Every referenced type must be Serializable for the slip to serialize.
    @XmlElement(name = "RCPNT_NM", required = true)
    protected NameType rcpntnm;
    @XmlElement(name = "RCPNT_ADDR")
    protected CanadaAddressType rcpntaddr;
    // Named after the field, as bn is below, so renaming either changes the XML element. Stored as
    // text with no format check.
    @XmlElement(required = true)
    protected String sin;
    // Optional: null when absent, and omitted when marshalled while null.
    @XmlElement(name = "rcpnt_nbr")
    protected String rcpntNbr;
    @XmlElement(required = true)
    protected String bn;
    // required applies only under schema validation. A null value is simply left out of the
    // output.
    @XmlElement(name = "rpt_tcd", required = true)
    protected String rptTcd;
    // The date block is optional and may be null after unmarshalling.
    @XmlElement(name = "DT")
    protected DateType dt;
    // Both month counts are optional text. Nothing here parses them, bounds them, or checks one
    // against the other.
    @XmlElement(name = "cqpp_dsblt_ben_mo_cnt")
    protected String cqppDsbltBenMoCnt;
    @XmlElement(name = "cqpp_rtir_ben_mo_cnt")
    protected String cqppRtirBenMoCnt;
    // The amounts block is optional. Callers must check it for null before reading amounts.
    @XmlElement(name = "T4AP_AMT")
    protected T4ApAmtType t4APAMT;
    // Optional as well, and independent of the amounts block: either, both or neither may be
    // present.
    @XmlElement(name = "LMP_DSBLT")
    protected LumpSumDisabilityType lmpdsblt;

    /**
     * Gets the value of the rcpntnm property.
     * 
     * @return
     *     possible object is
     *     {@link NameType }
     *     
     */
    public NameType getRCPNTNM() {
        return rcpntnm;
    }

    /**
     * Sets the value of the rcpntnm property.
     * 
     * @param value
     *     allowed object is
     *     {@link NameType }
     *     
     */
    public void setRCPNTNM(NameType value) {
        this.rcpntnm = value;
    }

    /**
     * Gets the value of the rcpntaddr property.
     * 
     * @return
     *     possible object is
     *     {@link CanadaAddressType }
     *     
     */
    public CanadaAddressType getRCPNTADDR() {
        return rcpntaddr;
    }

    /**
     * Sets the value of the rcpntaddr property.
     * 
     * @param value
     *     allowed object is
     *     {@link CanadaAddressType }
     *     
     */
    public void setRCPNTADDR(CanadaAddressType value) {
        this.rcpntaddr = value;
    }

    /**
     * Gets the value of the sin property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSin() {
        return sin;
    }

    /**
     * Sets the value of the sin property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSin(String value) {
        this.sin = value;
    }

    /**
     * Gets the value of the rcpntNbr property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRcpntNbr() {
        return rcpntNbr;
    }

    /**
     * Sets the value of the rcpntNbr property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setRcpntNbr(String value) {
        this.rcpntNbr = value;
    }

    /**
     * Gets the value of the bn property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getBn() {
        return bn;
    }

    /**
     * Sets the value of the bn property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setBn(String value) {
        this.bn = value;
    }

    /**
     * Gets the value of the rptTcd property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRptTcd() {
        return rptTcd;
    }

    /**
     * Sets the value of the rptTcd property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setRptTcd(String value) {
        this.rptTcd = value;
    }

    /**
     * Gets the value of the dt property.
     * 
     * @return
     *     possible object is
     *     {@link DateType }
     *     
     */
    public DateType getDT() {
        return dt;
    }

    /**
     * Sets the value of the dt property.
     * 
     * @param value
     *     allowed object is
     *     {@link DateType }
     *     
     */
    public void setDT(DateType value) {
        this.dt = value;
    }

    /**
     * Gets the value of the cqppDsbltBenMoCnt property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCqppDsbltBenMoCnt() {
        return cqppDsbltBenMoCnt;
    }

    /**
     * Sets the value of the cqppDsbltBenMoCnt property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCqppDsbltBenMoCnt(String value) {
        this.cqppDsbltBenMoCnt = value;
    }

    /**
     * Gets the value of the cqppRtirBenMoCnt property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCqppRtirBenMoCnt() {
        return cqppRtirBenMoCnt;
    }

    /**
     * Sets the value of the cqppRtirBenMoCnt property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCqppRtirBenMoCnt(String value) {
        this.cqppRtirBenMoCnt = value;
    }

    /**
     * Gets the value of the t4APAMT property.
     * 
     * @return
     *     possible object is
     *     {@link T4ApAmtType }
     *     
     */
    public T4ApAmtType getT4APAMT() {
        return t4APAMT;
    }

    /**
     * Sets the value of the t4APAMT property.
     * 
     * @param value
     *     allowed object is
     *     {@link T4ApAmtType }
     *     
     */
    public void setT4APAMT(T4ApAmtType value) {
        this.t4APAMT = value;
    }

    /**
     * Gets the value of the lmpdsblt property.
     * 
     * @return
     *     possible object is
     *     {@link LumpSumDisabilityType }
     *     
     */
    public LumpSumDisabilityType getLMPDSBLT() {
        return lmpdsblt;
    }

    /**
     * Sets the value of the lmpdsblt property.
     * 
     * @param value
     *     allowed object is
     *     {@link LumpSumDisabilityType }
     *     
     */
    public void setLMPDSBLT(LumpSumDisabilityType value) {
        this.lmpdsblt = value;
    }

}
