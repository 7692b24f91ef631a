package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Slips are written before the summary. Unlike PRPPReturnType, slips are optional here, so a
 * summary with no slips is accepted by this class.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PartXIXReturnType", propOrder = {
    "partXIXSlip",
    "partXIXSummary"
})
public class PartXIXReturnType
    implements Serializable
{

    @XmlElement(name = "PartXIXSlip")
    protected List<PartXIXSlipType> partXIXSlip;
    @XmlElement(name = "PartXIXSummary", required = true)
    protected PartXIXSummaryType partXIXSummary;

    /**
     * Gets the value of the partXIXSlip property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the partXIXSlip property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getPartXIXSlip().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link PartXIXSlipType }
     * 
     * 
     */
    public List<PartXIXSlipType> getPartXIXSlip() {
        // Created lazily so callers can add without a null check. An absent or empty list produces
        // no PartXIXSlip elements, and items are written in list order.
        if (partXIXSlip == null) {
            partXIXSlip = new ArrayList<PartXIXSlipType>();
        }
        return this.partXIXSlip;
    }

    /**
     * Gets the value of the partXIXSummary property.
     * 
     * @return
     *     possible object is
     *     {@link PartXIXSummaryType }
     *     
     */
    public PartXIXSummaryType getPartXIXSummary() {
        return partXIXSummary;
    }

    /**
     * Sets the value of the partXIXSummary property.
     * 
     * @param value
     *     allowed object is
     *     {@link PartXIXSummaryType }
     *     
     */
    public void setPartXIXSummary(PartXIXSummaryType value) {
        this.partXIXSummary = value;
    }

}
