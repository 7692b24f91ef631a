package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Order is fixed: every PRPPSlip element is written before the single PRPPSummary element.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PRPPReturnType", propOrder = {
    "prppSlip",
    "prppSummary"
})
public class PRPPReturnType
    implements Serializable
{

    // Although marked required, an empty list writes no PRPPSlip element at all, and nothing in
    // this class enforces at least one slip.
    @XmlElement(name = "PRPPSlip", required = true)
    protected List<PRPPSlipType> prppSlip;
    @XmlElement(name = "PRPPSummary", required = true)
    protected PRPPSummaryType prppSummary;

    /**
     * Gets the value of the prppSlip property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the prppSlip property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getPRPPSlip().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link PRPPSlipType }
     * 
     * 
     */
    public List<PRPPSlipType> getPRPPSlip() {
        // Created on first access so the getter never returns null. An absent element leaves the
        // field null until this runs.
        if (prppSlip == null) {
            prppSlip = new ArrayList<PRPPSlipType>();
        }
        return this.prppSlip;
    }

    /**
     * Gets the value of the prppSummary property.
     * 
     * @return
     *     possible object is
     *     {@link PRPPSummaryType }
     *     
     */
    public PRPPSummaryType getPRPPSummary() {
        return prppSummary;
    }

    /**
     * Sets the value of the prppSummary property.
     * 
     * @param value
     *     allowed object is
     *     {@link PRPPSummaryType }
     *     
     */
    public void setPRPPSummary(PRPPSummaryType value) {
        this.prppSummary = value;
    }

}
