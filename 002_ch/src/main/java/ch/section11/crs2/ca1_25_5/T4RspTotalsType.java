package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for T4rspTotalsType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="T4rspTotalsType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;all>
 *         &lt;element name="tot_annty_pay_amt" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="tot_sps_rfnd_amt" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="tot_rfnd_excs_amt" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="tot_wdrw_pay_amt" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="tot_deem_drgst_amt" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="totr_inc_dedn_amt" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="tot_itx_ddct_amt" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="tot_deem_dth_amt" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="tot_tx_pay_amt" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="tot_llp_wdrw_amt" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="tot_hbp_wdrw_amt" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="tot_mrrg_tramt" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="tot_rrsp_alda_amt" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *       &lt;/all>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "T4rspTotalsType", propOrder = {

})
public class T4RspTotalsType
    implements Serializable
{

    // These totals cover the same ground as the per-slip amounts in T4RspAmtType, but nothing in
    // this class computes or checks them. Each total is whatever text the caller sets. Field
    // access binds the fields directly, and the empty propOrder follows the schema's all group, so
    // element order is not fixed on input.
    @XmlElement(name = "tot_annty_pay_amt")
    protected String totAnntyPayAmt;
    // The XML name is tot_sps_rfnd_amt, not a tot_ form of the slip's rfnd_prem_amt. Matching
    // totals to slip fields by name alone misses this one.
    @XmlElement(name = "tot_sps_rfnd_amt")
    protected String totSpsRfndAmt;
    @XmlElement(name = "tot_rfnd_excs_amt")
    protected String totRfndExcsAmt;
    @XmlElement(name = "tot_wdrw_pay_amt")
    protected String totWdrwPayAmt;
    @XmlElement(name = "tot_deem_drgst_amt")
    protected String totDeemDrgstAmt;
    // The element name totr_inc_dedn_amt comes only from this annotation. This string must match
    // the schema exactly, while the field name can change freely.
    @XmlElement(name = "totr_inc_dedn_amt")
    protected String totrIncDednAmt;
    // The total is named tot_itx_ddct_amt, while the slip-level element is tx_ddct_amt.
    @XmlElement(name = "tot_itx_ddct_amt")
    protected String totItxDdctAmt;
    // This total pairs with the slip's deem_rcpt_dth_amt by meaning only. No code links the two.
    @XmlElement(name = "tot_deem_dth_amt")
    protected String totDeemDthAmt;
    @XmlElement(name = "tot_tx_pay_amt")
    protected String totTxPayAmt;
    @XmlElement(name = "tot_llp_wdrw_amt")
    protected String totLlpWdrwAmt;
    @XmlElement(name = "tot_hbp_wdrw_amt")
    protected String totHbpWdrwAmt;
    @XmlElement(name = "tot_mrrg_tramt")
    protected String totMrrgTramt;
    // The slip's t4rsp_cye_fmv_amt has no total in this type.
    @XmlElement(name = "tot_rrsp_alda_amt")
    protected String totRrspAldaAmt;

    /**
     * Gets the value of the totAnntyPayAmt property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTotAnntyPayAmt() {
        // Null means the total was absent or never set. It is not the same as "0" and is not
        // filled in from the slips.
        return totAnntyPayAmt;
    }

    /**
     * Sets the value of the totAnntyPayAmt property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTotAnntyPayAmt(String value) {
        // Stores the text unchanged. Null drops the element from output.
        this.totAnntyPayAmt = value;
    }

    /**
     * Gets the value of the totSpsRfndAmt property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTotSpsRfndAmt() {
        return totSpsRfndAmt;
    }

    /**
     * Sets the value of the totSpsRfndAmt property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTotSpsRfndAmt(String value) {
        this.totSpsRfndAmt = value;
    }

    /**
     * Gets the value of the totRfndExcsAmt property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTotRfndExcsAmt() {
        return totRfndExcsAmt;
    }

    /**
     * Sets the value of the totRfndExcsAmt property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTotRfndExcsAmt(String value) {
        this.totRfndExcsAmt = value;
    }

    /**
     * Gets the value of the totWdrwPayAmt property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTotWdrwPayAmt() {
        return totWdrwPayAmt;
    }

    /**
     * Sets the value of the totWdrwPayAmt property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTotWdrwPayAmt(String value) {
        this.totWdrwPayAmt = value;
    }

    /**
     * Gets the value of the totDeemDrgstAmt property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTotDeemDrgstAmt() {
        return totDeemDrgstAmt;
    }

    /**
     * Sets the value of the totDeemDrgstAmt property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTotDeemDrgstAmt(String value) {
        this.totDeemDrgstAmt = value;
    }

    /**
     * Gets the value of the totrIncDednAmt property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTotrIncDednAmt() {
        return totrIncDednAmt;
    }

    /**
     * Sets the value of the totrIncDednAmt property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTotrIncDednAmt(String value) {
        this.totrIncDednAmt = value;
    }

    /**
     * Gets the value of the totItxDdctAmt property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTotItxDdctAmt() {
        return totItxDdctAmt;
    }

    /**
     * Sets the value of the totItxDdctAmt property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTotItxDdctAmt(String value) {
        this.totItxDdctAmt = value;
    }

    /**
     * Gets the value of the totDeemDthAmt property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTotDeemDthAmt() {
        return totDeemDthAmt;
    }

    /**
     * Sets the value of the totDeemDthAmt property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTotDeemDthAmt(String value) {
        this.totDeemDthAmt = value;
    }

    /**
     * Gets the value of the totTxPayAmt property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTotTxPayAmt() {
        return totTxPayAmt;
    }

    /**
     * Sets the value of the totTxPayAmt property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTotTxPayAmt(String value) {
        this.totTxPayAmt = value;
    }

    /**
     * Gets the value of the totLlpWdrwAmt property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTotLlpWdrwAmt() {
        return totLlpWdrwAmt;
    }

    /**
     * Sets the value of the totLlpWdrwAmt property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTotLlpWdrwAmt(String value) {
        this.totLlpWdrwAmt = value;
    }

    /**
     * Gets the value of the totHbpWdrwAmt property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTotHbpWdrwAmt() {
        return totHbpWdrwAmt;
    }

    /**
     * Sets the value of the totHbpWdrwAmt property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTotHbpWdrwAmt(String value) {
        this.totHbpWdrwAmt = value;
    }

    /**
     * Gets the value of the totMrrgTramt property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTotMrrgTramt() {
        return totMrrgTramt;
    }

    /**
     * Sets the value of the totMrrgTramt property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTotMrrgTramt(String value) {
        this.totMrrgTramt = value;
    }

    /**
     * Gets the value of the totRrspAldaAmt property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTotRrspAldaAmt() {
        return totRrspAldaAmt;
    }

    /**
     * Sets the value of the totRrspAldaAmt property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTotRrspAldaAmt(String value) {
        this.totRrspAldaAmt = value;
    }

}
