package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for T4RSPSlipType complex type.
 *
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 *
 * <pre>
 * &lt;complexType name="T4RSPSlipType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="RCPNT_NM" type="{http://www.cra-arc.gc.ca/xmlns/cb/2021/t4-CurrentTypes}NameType"/>
 *         &lt;element name="RCPNT_ADDR" type="{http://www.cra-arc.gc.ca/xmlns/cb/2021/t4-CurrentTypes}CanadaAddressType" minOccurs="0"/>
 *         &lt;element name="sin" type="{http://www.cra-arc.gc.ca/xmlns/cb/2021/t4-CurrentTypes}SIN-NR"/>
 *         &lt;element name="ctrct_nbr" type="{http://www.cra-arc.gc.ca/xmlns/cb/2021/t4-CurrentTypes}TI-TG-SM-3000"/>
 *         &lt;element name="bn" type="{http://www.cra-arc.gc.ca/xmlns/cb/2021/t4-CurrentTypes}BN-Type"/>
 *         &lt;element name="sps_cntrb_ind" type="{http://www.cra-arc.gc.ca/xmlns/cb/2021/t4-CurrentTypes}SpsCntrbIndType"/>
 *         &lt;element name="sps_sin" type="{http://www.cra-arc.gc.ca/xmlns/cb/2021/t4-CurrentTypes}SIN-NR"/>
 *         &lt;element name="rpt_tcd" type="{http://www.cra-arc.gc.ca/xmlns/cb/2021/t4-CurrentTypes}SlipReportTypeCodeType"/>
 *         &lt;element name="T4RSP_AMT" type="{http://www.cra-arc.gc.ca/xmlns/cb/2021/t4-CurrentTypes}T4rspAmtType" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "T4RSPSlipType", propOrder = {

})
public class T4RSPSlipType implements Serializable {

    // Binding is by field, so these annotations alone decide the element names. The empty
    // propOrder does not fix the sequence order in the fragment above. Null fields are omitted
    // when marshalling, whatever the required flag says.
    @XmlElement(name = "RCPNT_NM", required = true)
    protected NameType rcpntnm;
    // Optional. Null means no RCPNT_ADDR is written.
    @XmlElement(name = "RCPNT_ADDR")
    protected CanadaAddressType rcpntaddr;
    // With no name given, the element name is the field name "sin". Renaming the field renames the
    // element. The value is stored as text, with no format check.
    @XmlElement(required = true)
    protected String sin;
    @XmlElement(name = "ctrct_nbr", required = true)
    protected String ctrctNbr;
    // The element name comes from the field name "bn".
    @XmlElement(required = true)
    protected String bn;
    // The indicator is kept as text, and its allowed values are not checked here.
    @XmlElement(name = "sps_cntrb_ind", required = true)
    protected String spsCntrbInd;
    @XmlElement(name = "sps_sin", required = true)
    protected String spsSin;
    // Plain String. The report type code is not validated here.
    @XmlElement(name = "rpt_tcd", required = true)
    protected String rptTcd;
    // Optional. Null leaves out every amount for this slip.
    @XmlElement(name = "T4RSP_AMT")
    protected T4RspAmtType t4RSPAMT;

    /**
     * Gets the value of the rcpntnm property.
     *
     * @return possible object is {@link NameType }
     *
     */
    public NameType getRCPNTNM() {
        // This returns the stored object, not a copy.
        return rcpntnm;
    }

    /**
     * Sets the value of the rcpntnm property.
     *
     * @param value
     *              allowed object is {@link NameType }
     *
     */
    public void setRCPNTNM(NameType value) {
        this.rcpntnm = value;
    }

    /**
     * Gets the value of the rcpntaddr property.
     *
     * @return possible object is {@link CanadaAddressType }
     *
     */
    public CanadaAddressType getRCPNTADDR() {
        return rcpntaddr;
    }

    /**
     * Sets the value of the rcpntaddr property.
     *
     * @param value
     *              allowed object is {@link CanadaAddressType }
     *
     */
    public void setRCPNTADDR(CanadaAddressType value) {
        this.rcpntaddr = value;
    }

    /**
     * Gets the value of the sin property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getSin() {
        return sin;
    }

    /**
     * Sets the value of the sin property.
     *
     * @param value
     *              allowed object is {@link String }
     *
     */
    public void setSin(String value) {
        this.sin = value;
    }

    /**
     * Gets the value of the ctrctNbr property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getCtrctNbr() {
        return ctrctNbr;
    }

    /**
     * Sets the value of the ctrctNbr property.
     *
     * @param value
     *              allowed object is {@link String }
     *
     */
    public void setCtrctNbr(String value) {
        this.ctrctNbr = value;
    }

    /**
     * Gets the value of the bn property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getBn() {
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
     * Gets the value of the spsCntrbInd property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getSpsCntrbInd() {
        return spsCntrbInd;
    }

    /**
     * Sets the value of the spsCntrbInd property.
     *
     * @param value
     *              allowed object is {@link String }
     *
     */
    public void setSpsCntrbInd(String value) {
        this.spsCntrbInd = value;
    }

    /**
     * Gets the value of the spsSin property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getSpsSin() {
        return spsSin;
    }

    /**
     * Sets the value of the spsSin property.
     *
     * @param value
     *              allowed object is {@link String }
     *
     */
    public void setSpsSin(String value) {
        this.spsSin = value;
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
     * Gets the value of the t4RSPAMT property.
     *
     * @return possible object is {@link T4RspAmtType }
     *
     */
    public T4RspAmtType getT4RSPAMT() {
        return t4RSPAMT;
    }

    /**
     * Sets the value of the t4RSPAMT property.
     *
     * @param value
     *              allowed object is {@link T4RspAmtType }
     *
     */
    public void setT4RSPAMT(T4RspAmtType value) {
        this.t4RSPAMT = value;
    }

}
