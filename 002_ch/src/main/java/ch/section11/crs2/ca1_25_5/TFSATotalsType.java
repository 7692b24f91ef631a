package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for TFSATotalsType complex type</p>.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TFSATotalsType", propOrder = {})
public class TFSATotalsType implements Serializable {

    // Every total is optional and held as text. A null value omits its element, and values are
    // written exactly as set, with no numeric check.
    @XmlElement(name = "rtot_cnamt")
    protected String rtotCnamt;
    @XmlElement(name = "rtot_wdamt")
    protected String rtotWdamt;
    @XmlElement(name = "rtot_cye_fmv_amt")
    protected String rtotCyeFmvAmt;
    // Totals for the mbk transfer amounts, matching the TFSASlipTransactionType out and in fields.
    // This class does not compute them from those fields.
    @XmlElement(name = "rtot_mbk_out_amt")
    protected String rtotMbkOutAmt;
    @XmlElement(name = "rtot_mbk_in_amt")
    protected String rtotMbkInAmt;

    /**
     * <p>Gets the value of the rtotCnamt property.</p>
     *
     * @return {@link possible object is String }.
     */
    public String getRtotCnamt() {
        return rtotCnamt;
    }

    /**
     * <p>Sets the value of the rtotCnamt property.</p>
     *
     * @param value allowed object is {@link String }
     */
    public void setRtotCnamt(String value) {
        this.rtotCnamt = value;
    }

    /**
     * <p>Gets the value of the rtotWdamt property.</p>
     *
     * @return {@link possible object is String }.
     */
    public String getRtotWdamt() {
        return rtotWdamt;
    }

    /**
     * <p>Sets the value of the rtotWdamt property.</p>
     *
     * @param value allowed object is {@link String }
     */
    public void setRtotWdamt(String value) {
        this.rtotWdamt = value;
    }

    /**
     * <p>Gets the value of the rtotCyeFmvAmt property.</p>
     *
     * @return {@link possible object is String }.
     */
    public String getRtotCyeFmvAmt() {
        return rtotCyeFmvAmt;
    }

    /**
     * <p>Sets the value of the rtotCyeFmvAmt property.</p>
     *
     * @param value allowed object is {@link String }
     */
    public void setRtotCyeFmvAmt(String value) {
        this.rtotCyeFmvAmt = value;
    }

    /**
     * <p>Gets the value of the rtotMbkOutAmt property.</p>
     *
     * @return {@link possible object is String }.
     */
    public String getRtotMbkOutAmt() {
        return rtotMbkOutAmt;
    }

    /**
     * <p>Sets the value of the rtotMbkOutAmt property.</p>
     *
     * @param value allowed object is {@link String }
     */
    public void setRtotMbkOutAmt(String value) {
        this.rtotMbkOutAmt = value;
    }

    /**
     * <p>Gets the value of the rtotMbkInAmt property.</p>
     *
     * @return {@link possible object is String }.
     */
    public String getRtotMbkInAmt() {
        return rtotMbkInAmt;
    }

    /**
     * <p>Sets the value of the rtotMbkInAmt property.</p>
     *
     * @param value allowed object is {@link String }
     */
    public void setRtotMbkInAmt(String value) {
        this.rtotMbkInAmt = value;
    }

}
