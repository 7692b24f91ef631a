package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Complex type T5007SlipType defines each slip issued.
 * 
 * <p>Java class for T5007SlipType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="T5007SlipType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;all>
 *         &lt;element name="RCPNT_NM" type="{http://www.cra-arc.gc.ca/xmlns/common/eftypes}nameType"/>
 *         &lt;element name="RCPNT_ADDR" type="{http://www.cra-arc.gc.ca/xmlns/common/eftypes}canadaAddressType" minOccurs="0"/>
 *         &lt;element name="sin" type="{http://www.cra-arc.gc.ca/xmlns/common/eftypes}socialInsuranceNumberType"/>
 *         &lt;element name="bn" type="{http://www.cra-arc.gc.ca/xmlns/common/eftypes}stringType"/>
 *         &lt;element name="rpt_tcd" type="{http://www.cra-arc.gc.ca/xmlns/common/eftypes}stringType"/>
 *         &lt;element name="mb_scl_ast_pct" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="T5007_AMT" type="{http://www.cra-arc.gc.ca/xmlns/t5007/cnt}t5007AmountType" minOccurs="0"/>
 *       &lt;/all>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "T5007SlipType", propOrder = {

})
public class T5007SlipType
    implements Serializable
{

    // Field access and an all group, so element order is free on input. Required flags are not
    // enforced when marshalling.
    @XmlElement(name = "RCPNT_NM", required = true)
    protected NameType rcpntnm;
    @XmlElement(name = "RCPNT_ADDR")
    protected CanadaAddressType rcpntaddr;
    // With no name given, the element is named after the field, "sin", so renaming the field
    // changes the XML.
    @XmlElement(required = true)
    protected String sin;
    // The element is likewise named after the field, "bn".
    @XmlElement(required = true)
    protected String bn;
    @XmlElement(name = "rpt_tcd", required = true)
    protected String rptTcd;
    // The percentage is held as text. It is not range-checked and is not used to compute anything
    // in T5007_AMT.
    @XmlElement(name = "mb_scl_ast_pct")
    protected String mbSclAstPct;
    // The amounts block is optional. Null here means no T5007_AMT, so check it before reading any
    // amount.
    @XmlElement(name = "T5007_AMT")
    protected T5007AmountType t5007AMT;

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
        // Stored as given, with no format check.
        this.sin = value;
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
     * Gets the value of the mbSclAstPct property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMbSclAstPct() {
        return mbSclAstPct;
    }

    /**
     * Sets the value of the mbSclAstPct property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMbSclAstPct(String value) {
        this.mbSclAstPct = value;
    }

    /**
     * Gets the value of the t5007AMT property.
     * 
     * @return
     *     possible object is
     *     {@link T5007AmountType }
     *     
     */
    public T5007AmountType getT5007AMT() {
        return t5007AMT;
    }

    /**
     * Sets the value of the t5007AMT property.
     * 
     * @param value
     *     allowed object is
     *     {@link T5007AmountType }
     *     
     */
    public void setT5007AMT(T5007AmountType value) {
        this.t5007AMT = value;
    }

}
