package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * An empty propOrder means the l1_nm, l2_nm and l3_nm children may come in any order. Field access
 * binds the fields directly, bypassing the setters.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Line3Type", propOrder = {

})
public class Line3Type
    implements Serializable
{

    // JAXB does not enforce required on its own. A null value is omitted from output unless schema
    // validation is switched on.
    @XmlElement(name = "l1_nm", required = true)
    protected String l1Nm;
    @XmlElement(name = "l2_nm")
    protected String l2Nm;
    // This field is optional. The setter stores the string as given, with no length or content
    // check in Java.
    @XmlElement(name = "l3_nm")
    protected String l3Nm;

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

    /**
     * Gets the value of the l3Nm property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getL3Nm() {
        return l3Nm;
    }

    /**
     * Sets the value of the l3Nm property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setL3Nm(String value) {
        this.l3Nm = value;
    }

}
