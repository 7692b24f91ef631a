package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * 
 *                     T3 Return
 * 
 * 
 * <p>Java class for T3ReturnType complex type.
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "T3ReturnType", propOrder = {
    "t3Slip",
    "t3Summary"
})
public class T3ReturnType
	implements Serializable
{

    // Slips are written before the summary, in the order fixed by propOrder.
    @XmlElement(name = "T3Slip", required = true)
    protected List<T3SlipType> t3Slip;
    @XmlElement(name = "T3Summary", required = true)
    protected T3SummaryType t3Summary;

    /**
     * Gets the value of the t3Slip property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the t3Slip property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getT3Slip().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link T3SlipType }
     * 
     * 
     */
    public List<T3SlipType> getT3Slip() {
        // The list is created on the first call so items can be added directly. It is live and no
        // copy is made. With field access, a return whose getter was never called and which was
        // not unmarshalled writes no T3Slip elements.
        if (t3Slip == null) {
            t3Slip = new ArrayList<T3SlipType>();
        }
        return this.t3Slip;
    }

    /**
     * Gets the value of the t3Summary property.
     * 
     * @return
     *     possible object is
     *     {@link T3SummaryType }
     *     
     */
    public T3SummaryType getT3Summary() {
        return t3Summary;
    }

    /**
     * Sets the value of the t3Summary property.
     * 
     * @param value
     *     allowed object is
     *     {@link T3SummaryType }
     *     
     */
    public void setT3Summary(T3SummaryType value) {
        // A null omits T3Summary even though it is marked required, because the required flag only
        // shapes the schema.
        this.t3Summary = value;
    }

}
