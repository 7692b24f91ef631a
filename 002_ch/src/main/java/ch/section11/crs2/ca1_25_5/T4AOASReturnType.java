package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for T4A_OASReturnType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "T4A_OASReturnType", propOrder = {
    "t4AOASSlip",
    "t4AOASSummary"
})
public class T4AOASReturnType
    implements Serializable
{

    // propOrder writes every slip before the summary. Its entries must match these field names
    // exactly, or building the JAXB context fails. required does not stop an empty list, which
    // writes no slip elements.
    @XmlElement(name = "T4A_OASSlip", required = true)
    protected List<T4AOASSlipType> t4AOASSlip;
    @XmlElement(name = "T4A_OASSummary", required = true)
    protected T4AOASSummaryType t4AOASSummary;

    /**
     * Gets the value of the t4AOASSlip property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the t4AOASSlip property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getT4AOASSlip().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link T4AOASSlipType }
     * 
     * 
     */
    public List<T4AOASSlipType> getT4AOASSlip() {
        // The list is created on first access, so the getter never returns null. An absent list
        // and an empty one marshal the same way.
        if (t4AOASSlip == null) {
            t4AOASSlip = new ArrayList<T4AOASSlipType>();
        }
        return this.t4AOASSlip;
    }

    /**
     * Gets the value of the t4AOASSummary property.
     * 
     * @return
     *     possible object is
     *     {@link T4AOASSummaryType }
     *     
     */
    public T4AOASSummaryType getT4AOASSummary() {
        return t4AOASSummary;
    }

    /**
     * Sets the value of the t4AOASSummary property.
     * 
     * @param value
     *     allowed object is
     *     {@link T4AOASSummaryType }
     *     
     */
    public void setT4AOASSummary(T4AOASSummaryType value) {
        this.t4AOASSummary = value;
    }

}
