package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for T4A_OASSlipType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "T4A_OASSlipType", propOrder = {

})
public class T4AOASSlipType
    implements Serializable
{

    // Field access and an empty propOrder: fields bind directly and the child elements may come in
    // any order. Each referenced type must also be Serializable, or serializing a populated slip
    // fails.
    @XmlElement(name = "RCPNT_NM", required = true)
    protected NameType rcpntnm;
    @XmlElement(name = "RCPNT_ADDR")
    protected CanadaAddressType rcpntaddr;
    // The element name defaults to the field name, so renaming sin or bn changes the XML element.
    // The value is kept as plain text with no format check here.
    @XmlElement(required = true)
    protected String sin;
    // Optional: null when the element is absent, and left out when marshalled while null.
    @XmlElement(name = "rcpnt_nbr")
    protected String rcpntNbr;
    @XmlElement(required = true)
    protected String bn;
    // required is enforced only under schema validation. A null value is silently omitted from the
    // output.
    @XmlElement(name = "rpt_tcd", required = true)
    protected String rptTcd;
    // The amounts block is optional and null when absent, so callers must check for null before
    // reading from it.
    @XmlElement(name = "T4A_OAS_AMT")
    protected T4AoasAmtType t4AOASAMT;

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
     * Gets the value of the t4AOASAMT property.
     * 
     * @return
     *     possible object is
     *     {@link T4AoasAmtType }
     *     
     */
    public T4AoasAmtType getT4AOASAMT() {
        return t4AOASAMT;
    }

    /**
     * Sets the value of the t4AOASAMT property.
     * 
     * @param value
     *     allowed object is
     *     {@link T4AoasAmtType }
     *     
     */
    public void setT4AOASAMT(T4AoasAmtType value) {
        this.t4AOASAMT = value;
    }

}
