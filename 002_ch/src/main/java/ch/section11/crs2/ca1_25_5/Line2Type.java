package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * An empty propOrder leaves child order open, so l1_nm and l2_nm are accepted in either order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Line2Type", propOrder = {

})
public class Line2Type
    implements Serializable
{

    // JAXB does not reject a null here by itself. A null l1Nm is simply left out when marshalling.
    @XmlElement(name = "l1_nm", required = true)
    protected String l1Nm;
    @XmlElement(name = "l2_nm")
    protected String l2Nm;

    /**
     * Gets the value of the l1Nm property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getL1Nm() {
        return l1Nm;
    }

    /**
     * Sets the value of the l1Nm property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setL1Nm(String value) {
        this.l1Nm = value;
    }

    /**
     * Gets the value of the l2Nm property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getL2Nm() {
        return l2Nm;
    }

    /**
     * Sets the value of the l2Nm property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setL2Nm(String value) {
        this.l2Nm = value;
    }

}
