package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The three amounts are independent optional text elements in any order. Null ones are left out
 * when marshalling.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "T5008AmountType", propOrder = {

})
public class T5008AmountType
    implements Serializable
{

    // Amounts are held as strings, so no rounding, sign or scale is applied here. "1,000.00" and
    // "1000.00" are both stored exactly as set and written out unchanged.
    @XmlElement(name = "fval_amt")
    protected String fvalAmt;
    @XmlElement(name = "cost_bok_val_amt")
    protected String costBokValAmt;
    @XmlElement(name = "dispn_amt")
    protected String dispnAmt;

    /**
     * Fair Market Value Amount This is the fair market value of the disposed securities.
     *
     * @return possible object is
     *         {@link String }
     *
     */
    public String getFvalAmt() {
        return fvalAmt;
    }

    /**
     * Sets the value of the fvalAmt property.
     *
     * @param value allowed object is
     *              {@link String }
     *
     */
    public void setFvalAmt(String value) {
        this.fvalAmt = value;
    }

    /**
     * Book Value Amount This is the cost or book value of the disposed securities.
     *
     * @return possible object is
     *         {@link String }
     *
     */
    public String getCostBokValAmt() {
        return costBokValAmt;
    }

    /**
     * Sets the value of the costBokValAmt property.
     *
     * @param value allowed object is
     *              {@link String }
     *
     */
    public void setCostBokValAmt(String value) {
        this.costBokValAmt = value;
    }

    /**
     * Proceeds of Disposition This is the disposition amount of the securities.
     *
     * @return possible object is
     *         {@link String }
     *
     */
    public String getDispnAmt() {
        return dispnAmt;
    }

    /**
     * Sets the value of the dispnAmt property.
     *
     * @param value allowed object is
     *              {@link String }
     *
     */
    public void setDispnAmt(String value) {
        this.dispnAmt = value;
    }

}
