package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for RRSPTotalsType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RRSPTotalsType", propOrder = {

})
public class RRSPTotalsType implements Serializable {

    // Both totals are optional text, and a null omits the element. Because they are strings, no
    // sum, sign or decimal format is checked: "100.00" and "100" are both written exactly as
    // given.
    @XmlElement(name = "tot_rrsp_pyr_amt")
    protected String totRrspPyrAmt;
    @XmlElement(name = "tot_rrsp_cyr_amt")
    protected String totRrspCyrAmt;

    /**
     * Gets the value of the totRrspPyrAmt property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTotRrspPyrAmt() {
        return totRrspPyrAmt;
    }

    /**
     * Sets the value of the totRrspPyrAmt property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTotRrspPyrAmt(String value) {
        this.totRrspPyrAmt = value;
    }

    /**
     * Gets the value of the totRrspCyrAmt property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTotRrspCyrAmt() {
        return totRrspCyrAmt;
    }

    /**
     * Sets the value of the totRrspCyrAmt property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTotRrspCyrAmt(String value) {
        this.totRrspCyrAmt = value;
    }

}
