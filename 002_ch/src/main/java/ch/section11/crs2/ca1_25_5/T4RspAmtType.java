package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Amounts contained in each slip.
 * 
 * <p>Java class for T4rspAmtType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="T4rspAmtType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;all>
 *         &lt;element name="annty_pay_amt" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="rfnd_prem_amt" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="rfnd_excs_amt" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="wdrw_pay_amt" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="deem_rcpt_dth_amt" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="deem_drgst_amt" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="oth_inc_dedn_amt" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="tx_ddct_amt" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="tx_pay_amt" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="llp_wdrw_amt" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="hbp_rrsp_wdrw_amt" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="mrrg_bkdn_tramt" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="rrsp_alda_amt" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="t4rsp_cye_fmv_amt" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *       &lt;/all>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "T4rspAmtType", propOrder = {

})
public class T4RspAmtType
    implements Serializable
{

    // JAXB binds these fields directly because of field access, so it reads and writes them
    // without calling the getters and setters below. Each XML element name comes only from its
    // annotation, so renaming a Java field leaves the file format unchanged. The empty propOrder
    // matches the schema's all group, so elements may arrive in any order on input.
    @XmlElement(name = "annty_pay_amt")
    protected String anntyPayAmt;
    // Every amount is kept as plain text. Nothing here parses, rounds or checks the value, so text
    // such as "1234.5" or "abc" is written out exactly as set. Any number formatting must happen
    // before the setter is called.
    @XmlElement(name = "rfnd_prem_amt")
    protected String rfndPremAmt;
    @XmlElement(name = "rfnd_excs_amt")
    protected String rfndExcsAmt;
    @XmlElement(name = "wdrw_pay_amt")
    protected String wdrwPayAmt;
    @XmlElement(name = "deem_rcpt_dth_amt")
    protected String deemRcptDthAmt;
    @XmlElement(name = "deem_drgst_amt")
    protected String deemDrgstAmt;
    @XmlElement(name = "oth_inc_dedn_amt")
    protected String othIncDednAmt;
    // A null field is left out of the marshalled XML, which is how the optional elements are
    // omitted. An empty string instead produces an empty element.
    @XmlElement(name = "tx_ddct_amt")
    protected String txDdctAmt;
    @XmlElement(name = "tx_pay_amt")
    protected String txPayAmt;
    @XmlElement(name = "llp_wdrw_amt")
    protected String llpWdrwAmt;
    @XmlElement(name = "hbp_rrsp_wdrw_amt")
    protected String hbpRrspWdrwAmt;
    @XmlElement(name = "mrrg_bkdn_tramt")
    protected String mrrgBkdnTramt;
    @XmlElement(name = "rrsp_alda_amt")
    protected String rrspAldaAmt;
    // The Java name is t4RspCyeFmvAmt and the XML name is t4rsp_cye_fmv_amt. Only this annotation
    // ties them, so the element name must be changed here and nowhere else.
    @XmlElement(name = "t4rsp_cye_fmv_amt")
    protected String t4RspCyeFmvAmt;

    /**
     * Gets the value of the anntyPayAmt property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAnntyPayAmt() {
        // Returns null when the element was absent on input or never set. Callers that add amounts
        // must handle null before parsing.
        return anntyPayAmt;
    }

    /**
     * Sets the value of the anntyPayAmt property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAnntyPayAmt(String value) {
        // Stores the text unchanged. Passing null drops the element from the next marshalled
        // output.
        this.anntyPayAmt = value;
    }

    /**
     * Gets the value of the rfndPremAmt property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRfndPremAmt() {
        return rfndPremAmt;
    }

    /**
     * Sets the value of the rfndPremAmt property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setRfndPremAmt(String value) {
        this.rfndPremAmt = value;
    }

    /**
     * Gets the value of the rfndExcsAmt property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRfndExcsAmt() {
        return rfndExcsAmt;
    }

    /**
     * Sets the value of the rfndExcsAmt property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setRfndExcsAmt(String value) {
        this.rfndExcsAmt = value;
    }

    /**
     * Gets the value of the wdrwPayAmt property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getWdrwPayAmt() {
        return wdrwPayAmt;
    }

    /**
     * Sets the value of the wdrwPayAmt property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setWdrwPayAmt(String value) {
        this.wdrwPayAmt = value;
    }

    /**
     * Gets the value of the deemRcptDthAmt property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDeemRcptDthAmt() {
        return deemRcptDthAmt;
    }

    /**
     * Sets the value of the deemRcptDthAmt property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDeemRcptDthAmt(String value) {
        this.deemRcptDthAmt = value;
    }

    /**
     * Gets the value of the deemDrgstAmt property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDeemDrgstAmt() {
        return deemDrgstAmt;
    }

    /**
     * Sets the value of the deemDrgstAmt property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDeemDrgstAmt(String value) {
        this.deemDrgstAmt = value;
    }

    /**
     * Gets the value of the othIncDednAmt property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getOthIncDednAmt() {
        return othIncDednAmt;
    }

    /**
     * Sets the value of the othIncDednAmt property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setOthIncDednAmt(String value) {
        this.othIncDednAmt = value;
    }

    /**
     * Gets the value of the txDdctAmt property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTxDdctAmt() {
        return txDdctAmt;
    }

    /**
     * Sets the value of the txDdctAmt property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTxDdctAmt(String value) {
        this.txDdctAmt = value;
    }

    /**
     * Gets the value of the txPayAmt property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTxPayAmt() {
        return txPayAmt;
    }

    /**
     * Sets the value of the txPayAmt property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTxPayAmt(String value) {
        this.txPayAmt = value;
    }

    /**
     * Gets the value of the llpWdrwAmt property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getLlpWdrwAmt() {
        return llpWdrwAmt;
    }

    /**
     * Sets the value of the llpWdrwAmt property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setLlpWdrwAmt(String value) {
        this.llpWdrwAmt = value;
    }

    /**
     * Gets the value of the hbpRrspWdrwAmt property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getHbpRrspWdrwAmt() {
        return hbpRrspWdrwAmt;
    }

    /**
     * Sets the value of the hbpRrspWdrwAmt property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setHbpRrspWdrwAmt(String value) {
        this.hbpRrspWdrwAmt = value;
    }

    /**
     * Gets the value of the mrrgBkdnTramt property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMrrgBkdnTramt() {
        return mrrgBkdnTramt;
    }

    /**
     * Sets the value of the mrrgBkdnTramt property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMrrgBkdnTramt(String value) {
        this.mrrgBkdnTramt = value;
    }

    /**
     * Gets the value of the rrspAldaAmt property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRrspAldaAmt() {
        return rrspAldaAmt;
    }

    /**
     * Sets the value of the rrspAldaAmt property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setRrspAldaAmt(String value) {
        this.rrspAldaAmt = value;
    }

    /**
     * Gets the value of the t4RspCyeFmvAmt property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getT4RspCyeFmvAmt() {
        return t4RspCyeFmvAmt;
    }

    /**
     * Sets the value of the t4RspCyeFmvAmt property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setT4RspCyeFmvAmt(String value) {
        // This amount is not checked against any other amount in the slip.
        this.t4RspCyeFmvAmt = value;
    }

}
