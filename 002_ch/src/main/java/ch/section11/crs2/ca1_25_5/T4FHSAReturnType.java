package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * propOrder fixes the sequence so that every slip precedes the summary. The entries must match the
 * field names exactly.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "T4FHSAReturnType", propOrder = {
    "t4FHSASlip",
    "t4FHSASummary"
})
public class T4FHSAReturnType
    implements Serializable
{

    // "Required" is not enforced when marshalling. An empty list writes no slip elements, and a
    // null summary drops that element.
    @XmlElement(name = "T4FHSASlip", required = true)
    protected List<T4FHSASlipType> t4FHSASlip;
    @XmlElement(name = "T4FHSASummary", required = true)
    protected T4FHSASummaryType t4FHSASummary;

    /**
     * Gets the value of the t4FHSASlip property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the t4FHSASlip property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getT4FHSASlip().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link T4FHSASlipType }
     * 
     * 
     */
    public List<T4FHSASlipType> getT4FHSASlip() {
        // Lazy creation means this getter never returns null. A list created only by reading stays
        // empty and adds nothing to the output.
        if (t4FHSASlip == null) {
            t4FHSASlip = new ArrayList<T4FHSASlipType>();
        }
        return this.t4FHSASlip;
    }

    /**
     * Gets the value of the t4FHSASummary property.
     * 
     * @return
     *     possible object is
     *     {@link T4FHSASummaryType }
     *     
     */
    public T4FHSASummaryType getT4FHSASummary() {
        return t4FHSASummary;
    }

    /**
     * Sets the value of the t4FHSASummary property.
     * 
     * @param value
     *     allowed object is
     *     {@link T4FHSASummaryType }
     *     
     */
    public void setT4FHSASummary(T4FHSASummaryType value) {
        this.t4FHSASummary = value;
    }

}
