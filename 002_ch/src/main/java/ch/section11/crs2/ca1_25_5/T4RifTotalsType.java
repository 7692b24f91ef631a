package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for T4rifTotalsType complex type.
 *
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 *
 * <pre>
 * &lt;complexType name="T4rifTotalsType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="tot_tx_amt" type="{http://www.cra-arc.gc.ca/xmlns/cb/2021/t4-CurrentTypes}TP-NF-VA-4000" minOccurs="0"/>
 *         &lt;element name="tot_deem_dces_amt" type="{http://www.cra-arc.gc.ca/xmlns/cb/2021/t4-CurrentTypes}TP-NF-VA-4000" minOccurs="0"/>
 *         &lt;element name="tot_deem_drgst_amt" type="{http://www.cra-arc.gc.ca/xmlns/cb/2021/t4-CurrentTypes}TP-NF-VA-4000" minOccurs="0"/>
 *         &lt;element name="totr_inc_dedn_amt" type="{http://www.cra-arc.gc.ca/xmlns/cb/2021/t4-CurrentTypes}TP-NF-VA-4000" minOccurs="0"/>
 *         &lt;element name="tot_excs_amt" type="{http://www.cra-arc.gc.ca/xmlns/cb/2021/t4-CurrentTypes}TP-NF-VA-4000" minOccurs="0"/>
 *         &lt;element name="tot_tx_pay_amt" type="{http://www.cra-arc.gc.ca/xmlns/cb/2021/t4-CurrentTypes}TP-NF-VA-4000" minOccurs="0"/>
 *         &lt;element name="tot_tx_ddct_amt" type="{http://www.cra-arc.gc.ca/xmlns/cb/2021/t4-CurrentTypes}TP-NF-VA-4000" minOccurs="0"/>
 *         &lt;element name="tot_mrrg_tramt" type="{http://www.cra-arc.gc.ca/xmlns/cb/2021/t4-CurrentTypes}TP-NF-VA-4000" minOccurs="0"/>
 *         &lt;element name="tot_rrif_alda_amt" type="{http://www.cra-arc.gc.ca/xmlns/cb/2021/t4-CurrentTypes}UFE-T-TP-4000-NF" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "T4rifTotalsType", propOrder = {

})
public class T4RifTotalsType implements Serializable {

    // The schema type name is "T4rifTotalsType" from @XmlType, whose case differs from this class
    // name. Binding is by field, and the empty propOrder leaves element order unfixed. Every total
    // is an optional String that is not parsed. Nothing here sums slip amounts or compares those
    // sums with these totals.
    @XmlElement(name = "tot_tx_amt")
    protected String totTxAmt;
    @XmlElement(name = "tot_deem_dces_amt")
    protected String totDeemDcesAmt;
    @XmlElement(name = "tot_deem_drgst_amt")
    protected String totDeemDrgstAmt;
    // The element is spelled "totr_inc_dedn_amt", not with the "tot_" prefix the others use. The
    // name attribute has to keep that exact spelling to match the fragment above.
    @XmlElement(name = "totr_inc_dedn_amt")
    protected String totrIncDednAmt;
    @XmlElement(name = "tot_excs_amt")
    protected String totExcsAmt;
    // In the fragment, tot_tx_pay_amt comes before tot_tx_ddct_amt, which is the reverse of the
    // slip amount type. The empty propOrder does not enforce either order.
    @XmlElement(name = "tot_tx_pay_amt")
    protected String totTxPayAmt;
    @XmlElement(name = "tot_tx_ddct_amt")
    protected String totTxDdctAmt;
    // The element name "tot_mrrg_tramt" differs from the slip element "mrrg_bkdn_tramt". No code
    // links the two.
    @XmlElement(name = "tot_mrrg_tramt")
    protected String totMrrgTramt;
    // The schema gives this element a different type from the other totals, but it is still kept
    // as text.
    @XmlElement(name = "tot_rrif_alda_amt")
    protected String totRrifAldaAmt;

    /**
     * Gets the value of the totTxAmt property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getTotTxAmt() {
        // Returns the stored text, or null when the element was absent.
        return totTxAmt;
    }

    /**
     * Sets the value of the totTxAmt property.
     *
     * @param value
     *              allowed object is {@link String }
     *
     */
    public void setTotTxAmt(String value) {
        // No format check is made, so any string is stored.
        this.totTxAmt = value;
    }

    /**
     * Gets the value of the totDeemDcesAmt property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getTotDeemDcesAmt() {
        return totDeemDcesAmt;
    }

    /**
     * Sets the value of the totDeemDcesAmt property.
     *
     * @param value
     *              allowed object is {@link String }
     *
     */
    public void setTotDeemDcesAmt(String value) {
        this.totDeemDcesAmt = value;
    }

    /**
     * Gets the value of the totDeemDrgstAmt property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getTotDeemDrgstAmt() {
        return totDeemDrgstAmt;
    }

    /**
     * Sets the value of the totDeemDrgstAmt property.
     *
     * @param value
     *              allowed object is {@link String }
     *
     */
    public void setTotDeemDrgstAmt(String value) {
        this.totDeemDrgstAmt = value;
    }

    /**
     * Gets the value of the totrIncDednAmt property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getTotrIncDednAmt() {
        return totrIncDednAmt;
    }

    /**
     * Sets the value of the totrIncDednAmt property.
     *
     * @param value
     *              allowed object is {@link String }
     *
     */
    public void setTotrIncDednAmt(String value) {
        this.totrIncDednAmt = value;
    }

    /**
     * Gets the value of the totExcsAmt property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getTotExcsAmt() {
        return totExcsAmt;
    }

    /**
     * Sets the value of the totExcsAmt property.
     *
     * @param value
     *              allowed object is {@link String }
     *
     */
    public void setTotExcsAmt(String value) {
        this.totExcsAmt = value;
    }

    /**
     * Gets the value of the totTxPayAmt property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getTotTxPayAmt() {
        return totTxPayAmt;
    }

    /**
     * Sets the value of the totTxPayAmt property.
     *
     * @param value
     *              allowed object is {@link String }
     *
     */
    public void setTotTxPayAmt(String value) {
        this.totTxPayAmt = value;
    }

    /**
     * Gets the value of the totTxDdctAmt property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getTotTxDdctAmt() {
        return totTxDdctAmt;
    }

    /**
     * Sets the value of the totTxDdctAmt property.
     *
     * @param value
     *              allowed object is {@link String }
     *
     */
    public void setTotTxDdctAmt(String value) {
        this.totTxDdctAmt = value;
    }

    /**
     * Gets the value of the totMrrgTramt property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getTotMrrgTramt() {
        return totMrrgTramt;
    }

    /**
     * Sets the value of the totMrrgTramt property.
     *
     * @param value
     *              allowed object is {@link String }
     *
     */
    public void setTotMrrgTramt(String value) {
        this.totMrrgTramt = value;
    }

    /**
     * Gets the value of the totRrifAldaAmt property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getTotRrifAldaAmt() {
        return totRrifAldaAmt;
    }

    /**
     * Sets the value of the totRrifAldaAmt property.
     *
     * @param value
     *              allowed object is {@link String }
     *
     */
    public void setTotRrifAldaAmt(String value) {
        this.totRrifAldaAmt = value;
    }

}
