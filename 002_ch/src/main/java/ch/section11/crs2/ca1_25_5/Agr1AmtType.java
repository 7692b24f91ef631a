package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The empty propOrder leaves element order open, so the five amounts may arrive in any sequence,
 * and a new field does not need to be listed. No element is required. An unset field stays null
 * and its element is left out of the output.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Agr-1AmtType", propOrder = {

})
public class Agr1AmtType implements Serializable {

    // Amounts are kept as text, and no parsing, sign or scale check happens here. "12.5" and
    // "12.50" therefore remain different strings.
    @XmlElement(name = "grnt_sbsdy_amt")
    protected String grntSbsdyAmt;
    @XmlElement(name = "sttl_debt_amt")
    protected String sttlDebtAmt;
    @XmlElement(name = "insu_prcd_amt")
    protected String insuPrcdAmt;
    @XmlElement(name = "opay_rcap_amt")
    protected String opayRcapAmt;
    @XmlElement(name = "invs_incamt")
    protected String invsIncamt;

    /**
     * Gets the value of the grntSbsdyAmt property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getGrntSbsdyAmt() {
        return grntSbsdyAmt;
    }

    /**
     * Sets the value of the grntSbsdyAmt property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setGrntSbsdyAmt(String value) {
        this.grntSbsdyAmt = value;
    }

    /**
     * Gets the value of the sttlDebtAmt property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSttlDebtAmt() {
        return sttlDebtAmt;
    }

    /**
     * Sets the value of the sttlDebtAmt property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSttlDebtAmt(String value) {
        this.sttlDebtAmt = value;
    }

    /**
     * Gets the value of the insuPrcdAmt property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getInsuPrcdAmt() {
        return insuPrcdAmt;
    }

    /**
     * Sets the value of the insuPrcdAmt property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setInsuPrcdAmt(String value) {
        this.insuPrcdAmt = value;
    }

    /**
     * Gets the value of the opayRcapAmt property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getOpayRcapAmt() {
        return opayRcapAmt;
    }

    /**
     * Sets the value of the opayRcapAmt property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setOpayRcapAmt(String value) {
        this.opayRcapAmt = value;
    }

    /**
     * Gets the value of the invsIncamt property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getInvsIncamt() {
        return invsIncamt;
    }

    /**
     * Sets the value of the invsIncamt property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setInvsIncamt(String value) {
        this.invsIncamt = value;
    }

}
