package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Elements are unordered, and their XML names come from the annotations and field names, never
 * from the getters. Names like getRCPNTNM therefore have no effect on the document.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "T4ESlipType", propOrder = {

})
public class T4ESlipType
    implements Serializable
{

    // "Required" affects only the generated schema. Nothing here rejects a null, and without
    // schema validation a null simply leaves the element out.
    @XmlElement(name = "RCPNT_NM", required = true)
    protected NameType rcpntnm;
    @XmlElement(name = "RCPNT_ADDR")
    protected CanadaAddressType rcpntaddr;
    // With no name given, the element name is the field name, so renaming sin or bn changes the
    // XML.
    @XmlElement(required = true)
    protected String sin;
    @XmlElement(name = "rcpnt_nbr")
    protected String rcpntNbr;
    @XmlElement(required = true)
    protected String bn;
    @XmlElement(name = "rpt_tcd", required = true)
    protected String rptTcd;
    // This value is kept as text like the amounts, and no range or format check happens here.
    @XmlElement(name = "rpay_rt")
    protected String rpayRt;
    @XmlElement(name = "amd_rcd")
    protected String amdRcd;
    // Both nested blocks are optional. A null reference omits the whole element, while an object
    // with no values set still writes the element with no children.
    @XmlElement(name = "T4E_AMT")
    protected T4EAmountType t4EAMT;
    @XmlElement(name = "OTH_INFO")
    protected T4EOtherInformationType othinfo;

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
     * Gets the value of the rpayRt property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRpayRt() {
        return rpayRt;
    }

    /**
     * Sets the value of the rpayRt property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setRpayRt(String value) {
        this.rpayRt = value;
    }

    /**
     * Gets the value of the amdRcd property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAmdRcd() {
        return amdRcd;
    }

    /**
     * Sets the value of the amdRcd property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAmdRcd(String value) {
        this.amdRcd = value;
    }

    /**
     * Gets the value of the t4EAMT property.
     * 
     * @return
     *     possible object is
     *     {@link T4EAmountType }
     *     
     */
    public T4EAmountType getT4EAMT() {
        return t4EAMT;
    }

    /**
     * Sets the value of the t4EAMT property.
     * 
     * @param value
     *     allowed object is
     *     {@link T4EAmountType }
     *     
     */
    public void setT4EAMT(T4EAmountType value) {
        this.t4EAMT = value;
    }

    /**
     * Gets the value of the othinfo property.
     * 
     * @return
     *     possible object is
     *     {@link T4EOtherInformationType }
     *     
     */
    public T4EOtherInformationType getOTHINFO() {
        return othinfo;
    }

    /**
     * Sets the value of the othinfo property.
     * 
     * @param value
     *     allowed object is
     *     {@link T4EOtherInformationType }
     *     
     */
    public void setOTHINFO(T4EOtherInformationType value) {
        this.othinfo = value;
    }

}
