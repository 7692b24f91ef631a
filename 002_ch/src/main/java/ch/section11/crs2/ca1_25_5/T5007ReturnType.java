package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Complex type T5007ReturnType defines each slip issued (T5007) and its aggregate totals (T5007Summary).
 * 
 * <p>Java class for T5007ReturnType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="T5007ReturnType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{http://www.cra-arc.gc.ca/xmlns/t5007/cnt}T5007Slip" maxOccurs="unbounded"/>
 *         &lt;element ref="{http://www.cra-arc.gc.ca/xmlns/t5007/cnt}T5007Summary"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "T5007ReturnType", propOrder = {
    "t5007Slip",
    "t5007Summary"
})
public class T5007ReturnType
    implements Serializable
{

    // Unlike the other types, propOrder fixes the order here, so all slips are written before the
    // summary, as the schema sequence requires. The schema calls for at least one slip, but an
    // empty list is marshalled with no T5007Slip elements and no error from this class.
    @XmlElement(name = "T5007Slip", required = true)
    protected List<T5007SlipType> t5007Slip;
    // The summary is marked required, but a null is still omitted when marshalling.
    @XmlElement(name = "T5007Summary", required = true)
    protected T5007SummaryType t5007Summary;

    /**
     * Gets the value of the t5007Slip property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the t5007Slip property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getT5007Slip().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link T5007SlipType }
     * 
     * 
     */
    public List<T5007SlipType> getT5007Slip() {
        // The list is created on first access, so this getter never returns null, even when no
        // slips were read. There is no setter, so slips are added or removed through the returned
        // live list.
        if (t5007Slip == null) {
            t5007Slip = new ArrayList<T5007SlipType>();
        }
        return this.t5007Slip;
    }

    /**
     * Gets the value of the t5007Summary property.
     * 
     * @return
     *     possible object is
     *     {@link T5007SummaryType }
     *     
     */
    public T5007SummaryType getT5007Summary() {
        return t5007Summary;
    }

    /**
     * Sets the value of the t5007Summary property.
     * 
     * @param value
     *     allowed object is
     *     {@link T5007SummaryType }
     *     
     */
    public void setT5007Summary(T5007SummaryType value) {
        this.t5007Summary = value;
    }

}
