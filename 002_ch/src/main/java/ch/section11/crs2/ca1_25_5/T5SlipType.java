package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A set of elements that relate to the slip.
 * 
 * <p>Java class for T5SlipType complex type.
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "T5SlipType", propOrder = {
    
})
public class T5SlipType
    implements Serializable
{

    // Field access makes JAXB read and write these fields directly, bypassing the getters and
    // setters, so a check added to a setter does not run on unmarshal. The empty propOrder leaves
    // the order of child elements unspecified.
    @XmlElement(name = "RCPNT_NM")
    protected NameType rcpntnm;
    // This element is optional, unlike the required fields below, so a null value is simply left
    // out on marshal.
    @XmlElement(name = "SEC_RCPNT_NM")
    protected NameType2 secrcpntnm;
    // No name is given, so the element name is taken from the field name, "sin". Renaming the
    // field renames the element in the XML.
    @XmlElement(required = true)
    protected String sin;
    
    // The required flag only shapes the generated schema. A null value still marshals without
    // error and the element is left out, unless a schema is set for validation.
    @XmlElement(name = "slp_rcpnt_bn", required = true)
    protected String slpRcpntBn;
    
    @XmlElement(name = "rcpnt_tr_acct_nbr", required = true)
    protected String rcpntTrAcctNbr;
    @XmlElement(name = "BUS_NM")
    protected Line2Type busnm;
    @XmlElement(name = "RCPNT_ADDR")
    protected T5SlipAddressType rcpntaddr;
    // The element name defaults to the field name, "bn", as in T5SummaryType.
    @XmlElement(required = true)
    protected String bn;
    @XmlElement(name = "rcpnt_fi_br_nbr", required = true)
    protected String rcpntFiBrNbr;
    @XmlElement(name = "rcpnt_fi_acct_nbr", required = true)
    protected String rcpntFiAcctNbr;
    @XmlElement(name = "rpt_tcd", required = true)
    protected String rptTcd;
    @XmlElement(name = "rcpnt_tcd", required = true)
    protected String rcpntTcd;
    // This optional indicator is held as free text, and no allowed value is checked here.
    @XmlElement(name = "fgn_crcy_ind")
    protected String fgnCrcyInd;
    // The amounts are nested in one object, so a null here leaves out the whole T5_AMT block.
    @XmlElement(name = "T5_AMT")
    protected T5AmountType t5AMT;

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
     * 
     * @param rcpntnm
     *     Allowed objects are
     *     {@link NameType }
     *     
     */
    public void setRCPNTNM(NameType rcpntnm) {
        // The reference is stored as given, so later changes the caller makes to that object
        // appear in this slip.
        this.rcpntnm = rcpntnm;
    }
    
    /**
     * Gets the value of the secrcpntnm property.
     * 
     * @return
     *     possible object is
     *     {@link NameType2 }
     *     
     */
    public NameType2 getSECRCPNTNM() {
        return secrcpntnm;
    }
    
    /**
     * Sets the value of the secrcpntnm property.
     * 
     * 
     * @param secrcpntnm
     *     Allowed objects are
     *     {@link NameType2 }
     *     
     */
    public void setSECRCPNTNM(NameType2 secrcpntnm) {
        this.secrcpntnm = secrcpntnm;
    }
    
    // These accessors use camel case while the others use upper-case element names. With field
    // access, neither style affects the XML.
    public String getSin() {
    	return sin;
    }
    
    public void setSin(String sin) {
    	this.sin = sin;
    }
    
    public String getSlpRcpntBn()
    {
        return slpRcpntBn;
    }
    
    public void setSlpRcpntBn(String slpRcpntBn)
    {
        this.slpRcpntBn = slpRcpntBn;
    }
    
    public String getRcpntTrAcctNbr()
    {
        return rcpntTrAcctNbr;
    }
    
    public void setRcpntTrAcctNbr(String rcpntTrAcctNbr)
    {
        this.rcpntTrAcctNbr = rcpntTrAcctNbr;
    }
    
    /**
     * Gets the value of the busnm property.
     * 
     * @return
     *     possible object is
     *     {@link Line2Type }
     *     
     */
    public Line2Type getBUSNM() {
        return busnm;
    }

    /**
     * Sets the value of the busnm property.
     * 
     * 
     * @param busnm
     *     Allowed objects are
     *     {@link Line2Type }
     *     
     */
    public void setBUSNM(Line2Type busnm) {
        this.busnm = busnm;
    }

    /**
     * Gets the value of the rcpntaddr property.
     * 
     * @return
     *     possible object is
     *     {@link T5SlipAddressType }
     *     
     */
    public T5SlipAddressType getRCPNTADDR() {
        return rcpntaddr;
    }

    /**
     * Sets the value of the rcpntaddr property.
     * 
     * 
     * @param rcpntaddr
     *     Allowed objects are
     *     {@link T5SlipAddressType }
     *     
     */
    public void setRCPNTADDR(T5SlipAddressType rcpntaddr) {
        this.rcpntaddr = rcpntaddr;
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
     * Gets the value of the rcpntFiBrNbr property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRcpntFiBrNbr() {
        return rcpntFiBrNbr;
    }

    /**
     * Sets the value of the rcpntFiBrNbr property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setRcpntFiBrNbr(String value) {
        this.rcpntFiBrNbr = value;
    }

    /**
     * Gets the value of the rcpntFiAcctNbr property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRcpntFiAcctNbr() {
        return rcpntFiAcctNbr;
    }

    /**
     * Sets the value of the rcpntFiAcctNbr property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setRcpntFiAcctNbr(String value) {
        this.rcpntFiAcctNbr = value;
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
     * Gets the value of the rcpntTcd property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRcpntTcd() {
        return rcpntTcd;
    }

    /**
     * Sets the value of the rcpntTcd property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setRcpntTcd(String value) {
        this.rcpntTcd = value;
    }

    /**
     * Gets the value of the fgnCrcyInd property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getFgnCrcyInd() {
        return fgnCrcyInd;
    }

    /**
     * Sets the value of the fgnCrcyInd property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setFgnCrcyInd(String value) {
        this.fgnCrcyInd = value;
    }

    /**
     * Gets the value of the t5AMT property.
     * 
     * @return
     *     possible object is
     *     {@link T5AmountType }
     *     
     */
    public T5AmountType getT5AMT() {
        return t5AMT;
    }

    /**
     * Sets the value of the t5AMT property.
     * 
     * @param value
     *     allowed object is
     *     {@link T5AmountType }
     *     
     */
    public void setT5AMT(T5AmountType value) {
        this.t5AMT = value;
    }

}
