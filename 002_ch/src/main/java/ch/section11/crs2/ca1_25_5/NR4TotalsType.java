package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for NR4TotalsType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "NR4TotalsType", propOrder = {

})
public class NR4TotalsType implements Serializable {

    // All amounts are held as Strings, so no parsing, arithmetic or rounding happens here. A value
    // such as "1234.50" is written back exactly as set.
    @XmlElement(name = "tot_gro_1_incamt")
    protected String totGro1Incamt;
    // The _1_ and _2_ fields pair up as gross income and tax for each group. Neither value is
    // checked against the other.
    @XmlElement(name = "tot_nr_tx_1_amt")
    protected String totNrTx1Amt;
    @XmlElement(name = "tot_gro_2_incamt")
    protected String totGro2Incamt;
    @XmlElement(name = "tot_nr_tx_2_amt")
    protected String totNrTx2Amt;
    @XmlElement(name = "tot_nrpt_incamt")
    protected String totNrptIncamt;
    @XmlElement(name = "tot_nr_nrpt_tx_amt")
    protected String totNrNrptTxAmt;
    // totIncamt and totTxWthld are XML attributes on the totals element, not child elements.
    // Switching either one to @XmlElement changes the shape of the document. A null value omits
    // the attribute.
    @XmlAttribute(name = "tot_incamt")
    protected String totIncamt;
    // totTxWthld is stored independently of totNrTx1Amt, totNrTx2Amt and totNrNrptTxAmt. This
    // class does not keep the sum of those in step with it.
    @XmlAttribute(name = "tot_tx_wthld")
    protected String totTxWthld;

    /**
     * Gets the value of the totGro1Incamt property.
     *
     * @return possible object is
     * {@link String }
     *
     */
    public String getTotGro1Incamt() {
        return totGro1Incamt;
    }

    /**
     * Sets the value of the totGro1Incamt property.
     *
     * @param value allowed object is
     *              {@link String }
     *
     */
    public void setTotGro1Incamt(String value) {
        this.totGro1Incamt = value;
    }

    /**
     * Gets the value of the totNrTx1Amt property.
     *
     * @return possible object is
     * {@link String }
     *
     */
    public String getTotNrTx1Amt() {
        return totNrTx1Amt;
    }

    /**
     * Sets the value of the totNrTx1Amt property.
     *
     * @param value allowed object is
     *              {@link String }
     *
     */
    public void setTotNrTx1Amt(String value) {
        this.totNrTx1Amt = value;
    }

    /**
     * Gets the value of the totGro2Incamt property.
     *
     * @return possible object is
     * {@link String }
     *
     */
    public String getTotGro2Incamt() {
        return totGro2Incamt;
    }

    /**
     * Sets the value of the totGro2Incamt property.
     *
     * @param value allowed object is
     *              {@link String }
     *
     */
    public void setTotGro2Incamt(String value) {
        this.totGro2Incamt = value;
    }

    /**
     * Gets the value of the totNrTx2Amt property.
     *
     * @return possible object is
     * {@link String }
     *
     */
    public String getTotNrTx2Amt() {
        return totNrTx2Amt;
    }

    /**
     * Sets the value of the totNrTx2Amt property.
     *
     * @param value allowed object is
     *              {@link String }
     *
     */
    public void setTotNrTx2Amt(String value) {
        this.totNrTx2Amt = value;
    }

    /**
     * Gets the value of the totNrptIncamt property.
     *
     * @return possible object is
     * {@link String }
     *
     */
    public String getTotNrptIncamt() {
        return totNrptIncamt;
    }

    /**
     * Sets the value of the totNrptIncamt property.
     *
     * @param value allowed object is
     *              {@link String }
     *
     */
    public void setTotNrptIncamt(String value) {
        this.totNrptIncamt = value;
    }

    /**
     * Gets the value of the totNrNrptTxAmt property.
     *
     * @return possible object is
     * {@link String }
     *
     */
    public String getTotNrNrptTxAmt() {
        return totNrNrptTxAmt;
    }

    /**
     * Sets the value of the totNrNrptTxAmt property.
     *
     * @param value allowed object is
     *              {@link String }
     *
     */
    public void setTotNrNrptTxAmt(String value) {
        this.totNrNrptTxAmt = value;
    }

    /**
     * Gets the value of the totIncamt property.
     *
     * @return possible object is
     * {@link String }
     *
     */
    public String getTotIncamt() {
        return totIncamt;
    }

    /**
     * Sets the value of the totIncamt property.
     *
     * @param value allowed object is
     *              {@link String }
     *
     */
    public void setTotIncamt(String value) {
        this.totIncamt = value;
    }

    /**
     * Gets the value of the totTxWthld property.
     *
     * @return possible object is
     * {@link String }
     *
     */
    public String getTotTxWthld() {
        return totTxWthld;
    }

    /**
     * Sets the value of the totTxWthld property.
     *
     * @param value allowed object is
     *              {@link String }
     *
     */
    public void setTotTxWthld(String value) {
        this.totTxWthld = value;
    }

}
