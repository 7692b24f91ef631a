package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A set of elements that relate to the total amount of various T5 fields for all the slips in
 *         this electronic file.
 * 
 * <p>Java class for T5TotalsType complex type.
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "T5TotalsType", propOrder = {

})
public class T5TotalsType
    implements Serializable
{

    // Every total is optional and held as a String, so JAXB writes the text exactly as set. No
    // rounding, decimal places or sign format is applied; for example, "1234.5" is written
    // unchanged as 1234.5. Nothing here checks that a total matches the sum of the slip amounts.
    @XmlElement(name = "tot_cdn_int_amt")
    protected String totCdnIntAmt;
    @XmlElement(name = "tot_actl_elg_dvamt")
    protected String totActlElgDvamt;
    @XmlElement(name = "tot_actl_dvnd_amt")
    protected String totActlDvndAmt;
    @XmlElement(name = "tot_tx_elg_dvamt")
    protected String totTxElgDvamt;
    @XmlElement(name = "tot_tx_dvnd_amt")
    protected String totTxDvndAmt;
    @XmlElement(name = "tot_enhn_dvtc_amt")
    protected String totEnhnDvtcAmt;
    @XmlElement(name = "tot_dvnd_tx_cr_amt")
    protected String totDvndTxCrAmt;
    // This element name is bound exactly as written. Changing it to match the pattern of the other
    // names would change the XML produced.
    @XmlElement(name = "totr_cdn_incamt")
    protected String totrCdnIncamt;
    @XmlElement(name = "tot_fgn_incamt")
    protected String totFgnIncamt;
    @XmlElement(name = "tot_fgn_tx_pay_amt")
    protected String totFgnTxPayAmt;
    @XmlElement(name = "tot_cdn_royl_amt")
    protected String totCdnRoylAmt;
    @XmlElement(name = "tot_cgain_dvnd_amt")
    protected String totCgainDvndAmt;
    @XmlElement(name = "tot_acr_annty_amt")
    protected String totAcrAnntyAmt;
    // There are fourteen totals, each independent of the others. None is derived from another
    // here, so each must be set on its own.
    @XmlElement(name = "tot_rsrc_alwnc_amt")
    protected String totRsrcAlwncAmt;

    /**
     * Gets the value of the totCdnIntAmt property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTotCdnIntAmt() {
        return totCdnIntAmt;
    }

    /**
     * Sets the value of the totCdnIntAmt property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTotCdnIntAmt(String value) {
        // Passing null removes the element on the next marshal. Passing an empty string writes an
        // empty element instead.
        this.totCdnIntAmt = value;
    }

    /**
     * Gets the value of the totActlElgDvamt property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTotActlElgDvamt() {
        return totActlElgDvamt;
    }

    /**
     * Sets the value of the totActlElgDvamt property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTotActlElgDvamt(String value) {
        this.totActlElgDvamt = value;
    }

    /**
     * Gets the value of the totActlDvndAmt property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTotActlDvndAmt() {
        return totActlDvndAmt;
    }

    /**
     * Sets the value of the totActlDvndAmt property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTotActlDvndAmt(String value) {
        this.totActlDvndAmt = value;
    }

    /**
     * Gets the value of the totTxElgDvamt property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTotTxElgDvamt() {
        return totTxElgDvamt;
    }

    /**
     * Sets the value of the totTxElgDvamt property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTotTxElgDvamt(String value) {
        this.totTxElgDvamt = value;
    }

    /**
     * Gets the value of the totTxDvndAmt property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTotTxDvndAmt() {
        return totTxDvndAmt;
    }

    /**
     * Sets the value of the totTxDvndAmt property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTotTxDvndAmt(String value) {
        this.totTxDvndAmt = value;
    }

    /**
     * Gets the value of the totEnhnDvtcAmt property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTotEnhnDvtcAmt() {
        return totEnhnDvtcAmt;
    }

    /**
     * Sets the value of the totEnhnDvtcAmt property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTotEnhnDvtcAmt(String value) {
        this.totEnhnDvtcAmt = value;
    }

    /**
     * Gets the value of the totDvndTxCrAmt property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTotDvndTxCrAmt() {
        return totDvndTxCrAmt;
    }

    /**
     * Sets the value of the totDvndTxCrAmt property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTotDvndTxCrAmt(String value) {
        this.totDvndTxCrAmt = value;
    }

    /**
     * Gets the value of the totrCdnIncamt property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTotrCdnIncamt() {
        return totrCdnIncamt;
    }

    /**
     * Sets the value of the totrCdnIncamt property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTotrCdnIncamt(String value) {
        this.totrCdnIncamt = value;
    }

    /**
     * Gets the value of the totFgnIncamt property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTotFgnIncamt() {
        return totFgnIncamt;
    }

    /**
     * Sets the value of the totFgnIncamt property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTotFgnIncamt(String value) {
        this.totFgnIncamt = value;
    }

    /**
     * Gets the value of the totFgnTxPayAmt property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTotFgnTxPayAmt() {
        return totFgnTxPayAmt;
    }

    /**
     * Sets the value of the totFgnTxPayAmt property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTotFgnTxPayAmt(String value) {
        this.totFgnTxPayAmt = value;
    }

    /**
     * Gets the value of the totCdnRoylAmt property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTotCdnRoylAmt() {
        return totCdnRoylAmt;
    }

    /**
     * Sets the value of the totCdnRoylAmt property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTotCdnRoylAmt(String value) {
        this.totCdnRoylAmt = value;
    }

    /**
     * Gets the value of the totCgainDvndAmt property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTotCgainDvndAmt() {
        return totCgainDvndAmt;
    }

    /**
     * Sets the value of the totCgainDvndAmt property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTotCgainDvndAmt(String value) {
        this.totCgainDvndAmt = value;
    }

    /**
     * Gets the value of the totAcrAnntyAmt property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTotAcrAnntyAmt() {
        return totAcrAnntyAmt;
    }

    /**
     * Sets the value of the totAcrAnntyAmt property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTotAcrAnntyAmt(String value) {
        this.totAcrAnntyAmt = value;
    }

    /**
     * Gets the value of the totRsrcAlwncAmt property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTotRsrcAlwncAmt() {
        return totRsrcAlwncAmt;
    }

    /**
     * Sets the value of the totRsrcAlwncAmt property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTotRsrcAlwncAmt(String value) {
        this.totRsrcAlwncAmt = value;
    }

}
