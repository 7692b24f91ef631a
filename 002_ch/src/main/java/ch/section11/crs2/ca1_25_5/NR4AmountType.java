package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * An empty propOrder means the four amounts may arrive in any order. All of them are optional, and
 * a null value is omitted.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "NR4AmountType", propOrder = {

})
public class NR4AmountType
    implements Serializable
{

    // The amounts come in numbered pairs: gro_1_incamt goes with nr_tx_1_amt, and gro_2_incamt
    // with nr_tx_2_amt. Each is a raw string.
    @XmlElement(name = "gro_1_incamt")
    protected String gro1Incamt;
    @XmlElement(name = "nr_tx_1_amt")
    protected String nrTx1Amt;
    @XmlElement(name = "gro_2_incamt")
    protected String gro2Incamt;
    @XmlElement(name = "nr_tx_2_amt")
    protected String nrTx2Amt;

    /**
     * Gets the value of the gro1Incamt property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getGro1Incamt() {
        return gro1Incamt;
    }

    /**
     * Sets the value of the gro1Incamt property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setGro1Incamt(String value) {
        this.gro1Incamt = value;
    }

    /**
     * Gets the value of the nrTx1Amt property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getNrTx1Amt() {
        return nrTx1Amt;
    }

    /**
     * Sets the value of the nrTx1Amt property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setNrTx1Amt(String value) {
        this.nrTx1Amt = value;
    }

    /**
     * Gets the value of the gro2Incamt property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getGro2Incamt() {
        return gro2Incamt;
    }

    /**
     * Sets the value of the gro2Incamt property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setGro2Incamt(String value) {
        this.gro2Incamt = value;
    }

    /**
     * Gets the value of the nrTx2Amt property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getNrTx2Amt() {
        return nrTx2Amt;
    }

    /**
     * Sets the value of the nrTx2Amt property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setNrTx2Amt(String value) {
        this.nrTx2Amt = value;
    }

}
