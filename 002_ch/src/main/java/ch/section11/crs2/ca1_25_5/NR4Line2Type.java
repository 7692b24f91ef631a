package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The XML type name contains an underscore, NR4_Line2Type, that the class name drops. Keep the
 * annotation as written for the schema to match.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "NR4_Line2Type", propOrder = {

})
public class NR4Line2Type
    implements Serializable
{

    // JAXB does not enforce required on its own. A null l1Nm is just omitted, and l2_nm may be
    // absent.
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
