package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * Complex type T4SlipType for an individual T4 slip. Information, including amounts, contained in each slip.
 * 
 * <p>Java class for T4SlipType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="T4SlipType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;all>
 *         &lt;element name="EMPE_NM" type="{http://www.cra-arc.gc.ca/xmlns/common/eftypes}nameType"/>
 *         &lt;element name="EMPE_ADDR" type="{http://www.cra-arc.gc.ca/xmlns/common/eftypes}canadaAddressType" minOccurs="0"/>
 *         &lt;element name="sin" type="{http://www.cra-arc.gc.ca/xmlns/common/eftypes}socialInsuranceNumberType"/>
 *         &lt;element name="empe_nbr" type="{http://www.cra-arc.gc.ca/xmlns/common/eftypes}stringType" minOccurs="0"/>
 *         &lt;element name="bn" type="{http://www.cra-arc.gc.ca/xmlns/common/eftypes}stringType"/>
 *         &lt;element name="rpp_dpsp_rgst_nbr" type="{http://www.cra-arc.gc.ca/xmlns/common/eftypes}stringType" minOccurs="0"/>
 *         &lt;element name="cpp_qpp_xmpt_cd" type="{http://www.cra-arc.gc.ca/xmlns/common/eftypes}stringType"/>
 *         &lt;element name="ei_xmpt_cd" type="{http://www.cra-arc.gc.ca/xmlns/common/eftypes}stringType"/>
 *         &lt;element name="prov_pip_xmpt_cd" type="{http://www.cra-arc.gc.ca/xmlns/common/eftypes}stringType" minOccurs="0"/>
 *         &lt;element name="empt_cd" type="{http://www.w3.org/2001/XMLSchema}integer" minOccurs="0"/>
 *         &lt;element name="rpt_tcd" type="{http://www.cra-arc.gc.ca/xmlns/common/eftypes}stringType"/>
 *         &lt;element name="empt_prov_cd" type="{http://www.cra-arc.gc.ca/xmlns/common/eftypes}stringType"/>
 *         &lt;element name="empr_dntl_ben_rpt_cd" type="{http://www.w3.org/2001/XMLSchema}integer" minOccurs="0"/>
 *         &lt;element name="T4_AMT" type="{http://www.cra-arc.gc.ca/xmlns/t4/cnt}t4AmtType" minOccurs="0"/>
 *         &lt;element name="OTH_INFO" type="{http://www.cra-arc.gc.ca/xmlns/common/eftypes}otherInformationType" minOccurs="0"/>
 *       &lt;/all>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "T4SlipType", propOrder = {

})
public class T4SlipType
    implements Serializable
{

    // Field access and an empty propOrder are used because the schema uses an all group. Several
    // elements here are marked required, but that flag only describes the schema. When no schema
    // is set on the marshaller, JAXB still omits a null field, so a slip missing a required value
    // is written without one.
    @XmlElement(name = "EMPE_NM", required = true)
    protected NameType empenm;
    @XmlElement(name = "EMPE_ADDR")
    protected CanadaAddressType empeaddr;
    // No name is given, so the element name defaults to the field name "sin". Renaming this field
    // changes the element read and written, unlike fields with an explicit name.
    @XmlElement(required = true)
    protected String sin;
    @XmlElement(name = "empe_nbr")
    protected String empeNbr;
    // The name is not given here either, so the element is named after the field, "bn".
    @XmlElement(required = true)
    protected String bn;
    @XmlElement(name = "rpp_dpsp_rgst_nbr")
    protected String rppDpspRgstNbr;
    @XmlElement(name = "cpp_qpp_xmpt_cd", required = true)
    protected String cppQppXmptCd;
    @XmlElement(name = "ei_xmpt_cd", required = true)
    protected String eiXmptCd;
    @XmlElement(name = "prov_pip_xmpt_cd")
    protected String provPipXmptCd;
    // A boxed Integer lets an absent element read as null rather than 0. Unboxing it without a
    // null check throws NullPointerException. The XmlSchemaType annotation only declares
    // xs:integer; the Java value is still an int.
    @XmlElement(name = "empt_cd")
    @XmlSchemaType(name = "integer")
    protected Integer emptCd;
    @XmlElement(name = "rpt_tcd", required = true)
    protected String rptTcd;
    @XmlElement(name = "empt_prov_cd", required = true)
    protected String emptProvCd;
    // As with empt_cd, null here means the element is absent.
    @XmlElement(name = "empr_dntl_ben_rpt_cd")
    @XmlSchemaType(name = "integer")
    protected Integer emprDntlBenRptCd;
    // The whole amounts block is optional. A slip without T4_AMT holds null here, so check it
    // before reading any amount.
    @XmlElement(name = "T4_AMT")
    protected T4AmtType t4AMT;
    @XmlElement(name = "OTH_INFO")
    protected OtherInformationType othinfo;

    /**
     * Gets the value of the empenm property.
     * 
     * @return
     *     possible object is
     *     {@link NameType }
     *     
     */
    public NameType getEMPENM() {
        // Returns the stored object itself, so changes made to it show up in this slip.
        return empenm;
    }

    /**
     * Sets the value of the empenm property.
     * 
     * @param value
     *     allowed object is
     *     {@link NameType }
     *     
     */
    public void setEMPENM(NameType value) {
        this.empenm = value;
    }

    /**
     * Gets the value of the empeaddr property.
     * 
     * @return
     *     possible object is
     *     {@link CanadaAddressType }
     *     
     */
    public CanadaAddressType getEMPEADDR() {
        return empeaddr;
    }

    /**
     * Sets the value of the empeaddr property.
     * 
     * @param value
     *     allowed object is
     *     {@link CanadaAddressType }
     *     
     */
    public void setEMPEADDR(CanadaAddressType value) {
        this.empeaddr = value;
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
        // The SIN is stored as given, with no format or digit check here.
        this.sin = value;
    }

    /**
     * Gets the value of the empeNbr property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getEmpeNbr() {
        return empeNbr;
    }

    /**
     * Sets the value of the empeNbr property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setEmpeNbr(String value) {
        this.empeNbr = value;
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
     * Gets the value of the rppDpspRgstNbr property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRppDpspRgstNbr() {
        return rppDpspRgstNbr;
    }

    /**
     * Sets the value of the rppDpspRgstNbr property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setRppDpspRgstNbr(String value) {
        this.rppDpspRgstNbr = value;
    }

    /**
     * Gets the value of the cppQppXmptCd property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCppQppXmptCd() {
        return cppQppXmptCd;
    }

    /**
     * Sets the value of the cppQppXmptCd property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCppQppXmptCd(String value) {
        this.cppQppXmptCd = value;
    }

    /**
     * Gets the value of the eiXmptCd property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getEiXmptCd() {
        return eiXmptCd;
    }

    /**
     * Sets the value of the eiXmptCd property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setEiXmptCd(String value) {
        this.eiXmptCd = value;
    }

    /**
     * Gets the value of the provPipXmptCd property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getProvPipXmptCd() {
        return provPipXmptCd;
    }

    /**
     * Sets the value of the provPipXmptCd property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setProvPipXmptCd(String value) {
        this.provPipXmptCd = value;
    }

    /**
     * Gets the value of the emptCd property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getEmptCd() {
        return emptCd;
    }

    /**
     * Sets the value of the emptCd property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setEmptCd(Integer value) {
        // Null removes empt_cd from the output.
        this.emptCd = value;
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
     * Gets the value of the emptProvCd property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getEmptProvCd() {
        return emptProvCd;
    }

    /**
     * Sets the value of the emptProvCd property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setEmptProvCd(String value) {
        this.emptProvCd = value;
    }

    /**
     * Gets the value of the emprDntlBenRptCd property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getEmprDntlBenRptCd() {
        return emprDntlBenRptCd;
    }

    /**
     * Sets the value of the emprDntlBenRptCd property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setEmprDntlBenRptCd(Integer value) {
        this.emprDntlBenRptCd = value;
    }

    /**
     * Gets the value of the t4AMT property.
     * 
     * @return
     *     possible object is
     *     {@link T4AmtType }
     *     
     */
    public T4AmtType getT4AMT() {
        return t4AMT;
    }

    /**
     * Sets the value of the t4AMT property.
     * 
     * @param value
     *     allowed object is
     *     {@link T4AmtType }
     *     
     */
    public void setT4AMT(T4AmtType value) {
        this.t4AMT = value;
    }

    /**
     * Gets the value of the othinfo property.
     * 
     * @return
     *     possible object is
     *     {@link OtherInformationType }
     *     
     */
    public OtherInformationType getOTHINFO() {
        return othinfo;
    }

    /**
     * Sets the value of the othinfo property.
     * 
     * @param value
     *     allowed object is
     *     {@link OtherInformationType }
     *     
     */
    public void setOTHINFO(OtherInformationType value) {
        this.othinfo = value;
    }

}
