package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * 
 *                     T3 slip monentary amounts
 * 
 * 
 * <p>Java class for T3AmountType complex type.
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "T3AmountType", propOrder = {

})
public class T3AmountType
	implements Serializable
{

    /**
     * Capital gain 
     * 
     * 
     */
    protected String cgamt;
    /**
     * 
     *                                     Actual amount of eligible dividends
     *                                     
     * 
     */
    @XmlElement(name = "actl_elg_dvamt")
    protected String actlElgDvamt;
    /**
     * 
     *                                     Actual amount of dividends other than eligible dividends
     *                                     
     * 
     */
    @XmlElement(name = "actl_dvnd_amt")
    protected String actlDvndAmt;
    /**
     * 
     *                                     Other income
     *                                     
     * 
     */
    @XmlElement(name = "oth_incamt")
    protected String othIncamt;
    /**
     * 
     * Eligible capital gain amount
     * 
     * 
     */
    @XmlElement(name = "elg_dedn_cgamt")
    protected String elgDednCgamt;
    /**
     * 
     * Taxable portion of eligible dividends
     * 
     * 
     */
    @XmlElement(name = "tx_elg_dvnd_pamt")
    protected String txElgDvndPamt;
    /**
     * 
     *                                     Taxable amount of dividends other than eligible dividends
     *                                     
     * 
     */
    @XmlElement(name = "tx_dvnd_amt")
    protected String txDvndAmt;
    /**
     * 
     * Enhanced dividend tax credit
     * 
     * 
     */
    @XmlElement(name = "enhn_dvtc_amt")
    protected String enhnDvtcAmt;
    /**
     * 
     * Non-eligible dividend tax credit
     * 
     * 
     */
    @XmlElement(name = "dvnd_tx_cr_amt")
    protected String dvndTxCrAmt;
    /**
     * 
     * Amount of net capital gain for the second preceding year
     * 
     * 
     */
    @XmlElement(name = "prd_2_cgamt")
    protected String prd2Cgamt;
    /**
     * 
     *                                     Amount of net capital gain for the third preceding year 
     *                                 
     * 
     */
    @XmlElement(name = "prd_3_cgamt")
    protected String prd3Cgamt;
    /**
     * Eligible capital gain amount for the second preceding year
     * 
     * 
     */
    @XmlElement(name = "prd_2_elg_cgamt")
    protected String prd2ElgCgamt;
    /**
     * 
     *                                     Eligible capital gain amount for the third preceding year
     *                                 
     * 
     */
    @XmlElement(name = "prd_3_elg_cgamt")
    protected String prd3ElgCgamt;
    /**
     * 
     *                                     Amount of capital loss incurred in year two preceding the current tax year.
     *                                 
     * 
     */
    @XmlElement(name = "prd_2_insu_clamt")
    protected String prd2InsuClamt;
    /**
     * 
     *                                     Amount of capital loss incurred in year three preceding the current tax year
     *                                 
     * 
     */
    @XmlElement(name = "prd_3_insu_clamt")
    protected String prd3InsuClamt;

    /**
     * Capital gain 
     * 
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCgamt() {
        // cgamt has no @XmlElement, yet field access still binds it, and its element name defaults
        // to the field name. Renaming this field therefore changes the XML element, unlike the
        // other fields, whose names are fixed by annotation.
        return cgamt;
    }

    /**
     * Sets the value of the cgamt property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCgamt(String value) {
        // Amounts are held as text. Nothing here parses, rounds or checks them, and the string is
        // written exactly as set. A null omits the element.
        this.cgamt = value;
    }

    /**
     * 
     *                                     Actual amount of eligible dividends
     *                                     
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getActlElgDvamt() {
        // This is element actl_elg_dvamt. Because propOrder is empty, the amounts form an
        // unordered group (xs:all), so on read they may arrive in any order, each at most once.
        return actlElgDvamt;
    }

    /**
     * Sets the value of the actlElgDvamt property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setActlElgDvamt(String value) {
        // The annotation fixes the element name, so renaming this field or its accessors leaves
        // the XML unchanged.
        this.actlElgDvamt = value;
    }

    /**
     * 
     *                                     Actual amount of dividends other than eligible dividends
     *                                     
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getActlDvndAmt() {
        return actlDvndAmt;
    }

    /**
     * Sets the value of the actlDvndAmt property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setActlDvndAmt(String value) {
        this.actlDvndAmt = value;
    }

    /**
     * 
     *                                     Other income
     *                                     
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getOthIncamt() {
        return othIncamt;
    }

    /**
     * Sets the value of the othIncamt property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setOthIncamt(String value) {
        // Other income is one text amount, and no breakdown is kept here.
        this.othIncamt = value;
    }

    /**
     * 
     * Eligible capital gain amount
     * 
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getElgDednCgamt() {
        // Element elg_dedn_cgamt is distinct from cgamt, and both may be set at once.
        return elgDednCgamt;
    }

    /**
     * Sets the value of the elgDednCgamt property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setElgDednCgamt(String value) {
        this.elgDednCgamt = value;
    }

    /**
     * 
     * Taxable portion of eligible dividends
     * 
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTxElgDvndPamt() {
        // This is stored separately from the actual amount. The class does not derive the taxable
        // portion from actl_elg_dvamt, so the caller must set both.
        return txElgDvndPamt;
    }

    /**
     * Sets the value of the txElgDvndPamt property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTxElgDvndPamt(String value) {
        this.txElgDvndPamt = value;
    }

    /**
     * 
     *                                     Taxable amount of dividends other than eligible dividends
     *                                     
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTxDvndAmt() {
        // Element tx_dvnd_amt is the taxable counterpart of actl_dvnd_amt, and neither is derived
        // from the other.
        return txDvndAmt;
    }

    /**
     * Sets the value of the txDvndAmt property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTxDvndAmt(String value) {
        this.txDvndAmt = value;
    }

    /**
     * 
     * Enhanced dividend tax credit
     * 
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getEnhnDvtcAmt() {
        // The enhanced credit is also stored as given and is not computed from the taxable amount.
        return enhnDvtcAmt;
    }

    /**
     * Sets the value of the enhnDvtcAmt property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setEnhnDvtcAmt(String value) {
        this.enhnDvtcAmt = value;
    }

    /**
     * 
     * Non-eligible dividend tax credit
     * 
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDvndTxCrAmt() {
        // Element dvnd_tx_cr_amt is kept apart from the enhanced credit, and each is written on
        // its own.
        return dvndTxCrAmt;
    }

    /**
     * Sets the value of the dvndTxCrAmt property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDvndTxCrAmt(String value) {
        this.dvndTxCrAmt = value;
    }

    /**
     * 
     * Amount of net capital gain for the second preceding year
     * 
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPrd2Cgamt() {
        // The prd_2 and prd_3 fields come in pairs for the second and third preceding years. Each
        // is set and written independently, and a null in one does not affect the other.
        return prd2Cgamt;
    }

    /**
     * Sets the value of the prd2Cgamt property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPrd2Cgamt(String value) {
        this.prd2Cgamt = value;
    }

    /**
     * 
     *                                     Amount of net capital gain for the third preceding year 
     *                                 
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPrd3Cgamt() {
        return prd3Cgamt;
    }

    /**
     * Sets the value of the prd3Cgamt property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPrd3Cgamt(String value) {
        this.prd3Cgamt = value;
    }

    /**
     * Eligible capital gain amount for the second preceding year
     * 
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPrd2ElgCgamt() {
        return prd2ElgCgamt;
    }

    /**
     * Sets the value of the prd2ElgCgamt property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPrd2ElgCgamt(String value) {
        this.prd2ElgCgamt = value;
    }

    /**
     * 
     *                                     Eligible capital gain amount for the third preceding year
     *                                 
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPrd3ElgCgamt() {
        return prd3ElgCgamt;
    }

    /**
     * Sets the value of the prd3ElgCgamt property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPrd3ElgCgamt(String value) {
        this.prd3ElgCgamt = value;
    }

    /**
     * 
     *                                     Amount of capital loss incurred in year two preceding the current tax year.
     *                                 
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPrd2InsuClamt() {
        // Element prd_2_insu_clamt holds the loss as text like the gains, so its sign and format
        // are whatever the caller supplies.
        return prd2InsuClamt;
    }

    /**
     * Sets the value of the prd2InsuClamt property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPrd2InsuClamt(String value) {
        this.prd2InsuClamt = value;
    }

    /**
     * 
     *                                     Amount of capital loss incurred in year three preceding the current tax year
     *                                 
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPrd3InsuClamt() {
        return prd3InsuClamt;
    }

    /**
     * Sets the value of the prd3InsuClamt property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPrd3InsuClamt(String value) {
        // Setting null removes the element from the output, while an empty string still writes an
        // empty element.
        this.prd3InsuClamt = value;
    }

}
