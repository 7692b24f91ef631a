package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for InactivePlanType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "InactivePlanType", propOrder = {
    "planBecameInactive",
    "totalPlanFundsDisbursed"
})
public class InactivePlanType
    implements Serializable
{

    // Both elements are required and written in propOrder order, PlanBecameInactive before
    // TotalPlanFundsDisbursed; reordering that list changes the element order in the output.
    @XmlElement(name = "PlanBecameInactive", required = true)
    protected YesDateOrNoType planBecameInactive;
    @XmlElement(name = "TotalPlanFundsDisbursed", required = true)
    protected YesDateOrNoType totalPlanFundsDisbursed;

    /**
     * Gets the value of the planBecameInactive property.
     * 
     * @return
     *     possible object is
     *     {@link YesDateOrNoType }
     *     
     */
    public YesDateOrNoType getPlanBecameInactive() {
        // May be null if the element was absent, because the required flag is not checked when
        // reading without a schema.
        return planBecameInactive;
    }

    /**
     * Sets the value of the planBecameInactive property.
     * 
     * @param value
     *     allowed object is
     *     {@link YesDateOrNoType }
     *     
     */
    public void setPlanBecameInactive(YesDateOrNoType value) {
        this.planBecameInactive = value;
    }

    /**
     * Gets the value of the totalPlanFundsDisbursed property.
     * 
     * @return
     *     possible object is
     *     {@link YesDateOrNoType }
     *     
     */
    public YesDateOrNoType getTotalPlanFundsDisbursed() {
        return totalPlanFundsDisbursed;
    }

    /**
     * Sets the value of the totalPlanFundsDisbursed property.
     * 
     * @param value
     *     allowed object is
     *     {@link YesDateOrNoType }
     *     
     */
    public void setTotalPlanFundsDisbursed(YesDateOrNoType value) {
        this.totalPlanFundsDisbursed = value;
    }

}
