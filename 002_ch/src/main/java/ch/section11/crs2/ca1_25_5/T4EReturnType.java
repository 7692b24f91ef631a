package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Unlike the amount types, this propOrder fixes a sequence, so all slips are written before the
 * summary. The entries name the Java fields, so renaming a field means updating this list.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "T4EReturnType", propOrder = {
    "t4ESlip",
    "t4ESummary"
})
public class T4EReturnType
    implements Serializable
{

    // Required only in the schema sense, and JAXB does not enforce it when marshalling without
    // validation. An empty slip list is written as no elements.
    @XmlElement(name = "T4ESlip", required = true)
    protected List<T4ESlipType> t4ESlip;
    @XmlElement(name = "T4ESummary", required = true)
    protected T4ESummaryType t4ESummary;

    /**
     * Gets the value of the t4ESlip property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the t4ESlip property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getT4ESlip().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link T4ESlipType }
     * 
     * 
     */
    public List<T4ESlipType> getT4ESlip() {
        if (t4ESlip == null) {
            t4ESlip = new ArrayList<T4ESlipType>();
        }
        return this.t4ESlip;
    }

    /**
     * Gets the value of the t4ESummary property.
     * 
     * @return
     *     possible object is
     *     {@link T4ESummaryType }
     *     
     */
    public T4ESummaryType getT4ESummary() {
        return t4ESummary;
    }

    /**
     * Sets the value of the t4ESummary property.
     * 
     * @param value
     *     allowed object is
     *     {@link T4ESummaryType }
     *     
     */
    public void setT4ESummary(T4ESummaryType value) {
        this.t4ESummary = value;
    }

}
