package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A set of elements that relate to the TFSA cash amounts for all the slips in this electronic
 *         file.
 * 
 * <p>Java class for TFSAAmtType complex type.
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TFSAAmtType", propOrder = {

})
public class TFSAAmtType
    implements Serializable
{

    // All four subtotals are optional strings written as given. A null is left out, and no sum or
    // format check is made.
    @XmlElement(name = "stot_cnamt")
    protected String stotCnamt;
    @XmlElement(name = "stot_wdamt")
    protected String stotWdamt;
    // The outgoing and incoming amounts are kept separately and never netted against each other
    // here.
    @XmlElement(name = "stot_mbk_out_amt")
    protected String stotMbkOutAmt;
    @XmlElement(name = "stot_mbk_in_amt")
    protected String stotMbkInAmt;

    /**
     * Gets the value of the stotCnamt property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getStotCnamt() {
        return stotCnamt;
    }

    /**
     * Sets the value of the stotCnamt property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setStotCnamt(String value) {
        // A null is accepted, and an empty string writes an empty element.
        this.stotCnamt = value;
    }

    /**
     * Gets the value of the stotWdamt property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getStotWdamt() {
        return stotWdamt;
    }

    /**
     * Sets the value of the stotWdamt property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setStotWdamt(String value) {
        this.stotWdamt = value;
    }

    /**
     * Gets the value of the stotMbkOutAmt property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getStotMbkOutAmt() {
        return stotMbkOutAmt;
    }

    /**
     * Sets the value of the stotMbkOutAmt property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setStotMbkOutAmt(String value) {
        this.stotMbkOutAmt = value;
    }

    /**
     * Gets the value of the stotMbkInAmt property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getStotMbkInAmt() {
        return stotMbkInAmt;
    }

    /**
     * Sets the value of the stotMbkInAmt property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setStotMbkInAmt(String value) {
        this.stotMbkInAmt = value;
    }

}
