package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for T4rifAmtType complex type.
 *
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 *
 * <pre>
 * &lt;complexType name="T4rifAmtType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="tx_amt" type="{http://www.cra-arc.gc.ca/xmlns/cb/2021/t4-CurrentTypes}TP-NF-VA-4000" minOccurs="0"/>
 *         &lt;element name="deem_dces_amt" type="{http://www.cra-arc.gc.ca/xmlns/cb/2021/t4-CurrentTypes}TP-NF-VA-4000" minOccurs="0"/>
 *         &lt;element name="deem_drgst_amt" type="{http://www.cra-arc.gc.ca/xmlns/cb/2021/t4-CurrentTypes}TP-NF-VA-4000" minOccurs="0"/>
 *         &lt;element name="oth_inc_dedn_amt" type="{http://www.cra-arc.gc.ca/xmlns/cb/2021/t4-CurrentTypes}TP-NF-VA-4000" minOccurs="0"/>
 *         &lt;element name="excs_amt" type="{http://www.cra-arc.gc.ca/xmlns/cb/2021/t4-CurrentTypes}TP-NF-VA-4000" minOccurs="0"/>
 *         &lt;element name="tx_ddct_amt" type="{http://www.cra-arc.gc.ca/xmlns/cb/2021/t4-CurrentTypes}TP-NF-VA-4000" minOccurs="0"/>
 *         &lt;element name="tx_pay_amt" type="{http://www.cra-arc.gc.ca/xmlns/cb/2021/t4-CurrentTypes}TP-NF-VA-4000" minOccurs="0"/>
 *         &lt;element name="mrrg_bkdn_tramt" type="{http://www.cra-arc.gc.ca/xmlns/cb/2021/t4-CurrentTypes}TP-NF-VA-4000" minOccurs="0"/>
 *         &lt;element name="rrif_alda_amt" type="{http://www.cra-arc.gc.ca/xmlns/cb/2021/t4-CurrentTypes}UFE-T-TP-4000-NF" minOccurs="0"/>
 *         &lt;element name="t4rif_cye_fmv_amt" type="{http://www.cra-arc.gc.ca/xmlns/cb/2021/t4-CurrentTypes}TP-N12-A-4000" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "T4rifAmtType", propOrder = {

})
public class T4RifAmtType implements Serializable {

    // The schema type name is "T4rifAmtType" from @XmlType, which differs in case from this class
    // name. Renaming the class does not change the XML. Binding is by field, and the empty
    // propOrder does not fix element order. Every amount is an optional String: null omits the
    // element, and values are not parsed, so text such as "1234.50" is written exactly as given.
    @XmlElement(name = "tx_amt")
    protected String txAmt;
    // As with every amount here, there is no numeric or sign check.
    @XmlElement(name = "deem_dces_amt")
    protected String deemDcesAmt;
    @XmlElement(name = "deem_drgst_amt")
    protected String deemDrgstAmt;
    @XmlElement(name = "oth_inc_dedn_amt")
    protected String othIncDednAmt;
    @XmlElement(name = "excs_amt")
    protected String excsAmt;
    @XmlElement(name = "tx_ddct_amt")
    protected String txDdctAmt;
    @XmlElement(name = "tx_pay_amt")
    protected String txPayAmt;
    @XmlElement(name = "mrrg_bkdn_tramt")
    protected String mrrgBkdnTramt;
    // The schema gives this element a different type from the other amounts, but it is still plain
    // text here.
    @XmlElement(name = "rrif_alda_amt")
    protected String rrifAldaAmt;
    // The element name is lower case, unlike the field name. Only the name attribute decides the
    // XML spelling.
    @XmlElement(name = "t4rif_cye_fmv_amt")
    protected String t4RifCyeFmvAmt;

    /**
     * Gets the value of the txAmt property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getTxAmt() {
        // Returns the stored text, or null when the element was absent.
        return txAmt;
    }

    /**
     * Sets the value of the txAmt property.
     *
     * @param value
     *              allowed object is {@link String }
     *
     */
    public void setTxAmt(String value) {
        // No format check is made, so any string is stored.
        this.txAmt = value;
    }

    /**
     * Gets the value of the deemDcesAmt property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getDeemDcesAmt() {
        return deemDcesAmt;
    }

    /**
     * Sets the value of the deemDcesAmt property.
     *
     * @param value
     *              allowed object is {@link String }
     *
     */
    public void setDeemDcesAmt(String value) {
        this.deemDcesAmt = value;
    }

    /**
     * Gets the value of the deemDrgstAmt property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getDeemDrgstAmt() {
        return deemDrgstAmt;
    }

    /**
     * Sets the value of the deemDrgstAmt property.
     *
     * @param value
     *              allowed object is {@link String }
     *
     */
    public void setDeemDrgstAmt(String value) {
        this.deemDrgstAmt = value;
    }

    /**
     * Gets the value of the othIncDednAmt property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getOthIncDednAmt() {
        return othIncDednAmt;
    }

    /**
     * Sets the value of the othIncDednAmt property.
     *
     * @param value
     *              allowed object is {@link String }
     *
     */
    public void setOthIncDednAmt(String value) {
        this.othIncDednAmt = value;
    }

    /**
     * Gets the value of the excsAmt property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getExcsAmt() {
        return excsAmt;
    }

    /**
     * Sets the value of the excsAmt property.
     *
     * @param value
     *              allowed object is {@link String }
     *
     */
    public void setExcsAmt(String value) {
        this.excsAmt = value;
    }

    /**
     * Gets the value of the txDdctAmt property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getTxDdctAmt() {
        return txDdctAmt;
    }

    /**
     * Sets the value of the txDdctAmt property.
     *
     * @param value
     *              allowed object is {@link String }
     *
     */
    public void setTxDdctAmt(String value) {
        this.txDdctAmt = value;
    }

    /**
     * Gets the value of the txPayAmt property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getTxPayAmt() {
        return txPayAmt;
    }

    /**
     * Sets the value of the txPayAmt property.
     *
     * @param value
     *              allowed object is {@link String }
     *
     */
    public void setTxPayAmt(String value) {
        this.txPayAmt = value;
    }

    /**
     * Gets the value of the mrrgBkdnTramt property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getMrrgBkdnTramt() {
        return mrrgBkdnTramt;
    }

    /**
     * Sets the value of the mrrgBkdnTramt property.
     *
     * @param value
     *              allowed object is {@link String }
     *
     */
    public void setMrrgBkdnTramt(String value) {
        this.mrrgBkdnTramt = value;
    }

    /**
     * Gets the value of the rrifAldaAmt property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getRrifAldaAmt() {
        return rrifAldaAmt;
    }

    /**
     * Sets the value of the rrifAldaAmt property.
     *
     * @param value
     *              allowed object is {@link String }
     *
     */
    public void setRrifAldaAmt(String value) {
        this.rrifAldaAmt = value;
    }

    /**
     * Gets the value of the t4RifCyeFmvAmt property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getT4RifCyeFmvAmt() {
        return t4RifCyeFmvAmt;
    }

    /**
     * Sets the value of the t4RifCyeFmvAmt property.
     *
     * @param value
     *              allowed object is {@link String }
     *
     */
    public void setT4RifCyeFmvAmt(String value) {
        this.t4RifCyeFmvAmt = value;
    }

}
