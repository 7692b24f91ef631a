package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for FinancialDataForPYType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "FinancialDataForPYType", propOrder = {
    "employerContributions",
    "employeeContributions",
    "transferredAmounts",
    "netInvestments",
    "paymentOfBenefits",
    "transfersOfBenefitsToOtherPlans",
    "marketBookValueAtBeginningOfPY",
    "marketBookValueAtEndOfPY",
    "actuarialLiability",
    "dateOfActuarialLiabilityAssessment"
})
public class FinancialDataForPYType
    implements Serializable
{

    // Every field is typed as Object, so no numeric or date type is enforced here, and callers
    // must check and cast. When marshalling, the runtime class must be known to the JAXBContext.
    @XmlElement(name = "EmployerContributions", required = true)
    protected Object employerContributions;
    // propOrder fixes the order of all ten elements. Adding a mapped field without listing it
    // makes JAXBContext creation fail.
    @XmlElement(name = "EmployeeContributions", required = true)
    protected Object employeeContributions;
    // On read, content without an xsi:type attribute is unmarshalled as a DOM element, not as a
    // number.
    @XmlElement(name = "TransferredAmounts", required = true)
    protected Object transferredAmounts;
    // This is required like the first eight elements. Null would leave it out of the output.
    @XmlElement(name = "NetInvestments", required = true)
    protected Object netInvestments;
    // A value whose class the context does not know cannot be written. Values of known subclasses
    // are written with an xsi:type attribute.
    @XmlElement(name = "PaymentOfBenefits", required = true)
    protected Object paymentOfBenefits;
    // This is required, and its value is taken as whatever object the caller supplies.
    @XmlElement(name = "TransfersOfBenefitsToOtherPlans", required = true)
    protected Object transfersOfBenefitsToOtherPlans;
    // This is required. It is the opening value of the pair, written before
    // MarketBookValueAtEndOfPY.
    @XmlElement(name = "MarketBookValueAtBeginningOfPY", required = true)
    protected Object marketBookValueAtBeginningOfPY;
    // This is required, and it always follows the beginning value in the sequence.
    @XmlElement(name = "MarketBookValueAtEndOfPY", required = true)
    protected Object marketBookValueAtEndOfPY;
    // This is optional, so null omits it and an absent element reads back as null.
    @XmlElement(name = "ActuarialLiability")
    protected Object actuarialLiability;
    // This is optional and independent of ActuarialLiability. Either may be set without the other,
    // since nothing here links them.
    @XmlElement(name = "DateOfActuarialLiabilityAssessment")
    protected Object dateOfActuarialLiabilityAssessment;

    /**
     * Gets the value of the employerContributions property.
     * 
     * @return
     *     possible object is
     *     {@link Object }
     *     
     */
    public Object getEmployerContributions() {
        // The returned object is either what was set or what unmarshalling produced, possibly a
        // DOM element.
        return employerContributions;
    }

    /**
     * Sets the value of the employerContributions property.
     * 
     * @param value
     *     allowed object is
     *     {@link Object }
     *     
     */
    public void setEmployerContributions(Object value) {
        // The setter accepts any object without checking it. The type is only tested when the
        // object is marshalled.
        this.employerContributions = value;
    }

    /**
     * Gets the value of the employeeContributions property.
     * 
     * @return
     *     possible object is
     *     {@link Object }
     *     
     */
    public Object getEmployeeContributions() {
        return employeeContributions;
    }

    /**
     * Sets the value of the employeeContributions property.
     * 
     * @param value
     *     allowed object is
     *     {@link Object }
     *     
     */
    public void setEmployeeContributions(Object value) {
        this.employeeContributions = value;
    }

    /**
     * Gets the value of the transferredAmounts property.
     * 
     * @return
     *     possible object is
     *     {@link Object }
     *     
     */
    public Object getTransferredAmounts() {
        return transferredAmounts;
    }

    /**
     * Sets the value of the transferredAmounts property.
     * 
     * @param value
     *     allowed object is
     *     {@link Object }
     *     
     */
    public void setTransferredAmounts(Object value) {
        this.transferredAmounts = value;
    }

    /**
     * Gets the value of the netInvestments property.
     * 
     * @return
     *     possible object is
     *     {@link Object }
     *     
     */
    public Object getNetInvestments() {
        return netInvestments;
    }

    /**
     * Sets the value of the netInvestments property.
     * 
     * @param value
     *     allowed object is
     *     {@link Object }
     *     
     */
    public void setNetInvestments(Object value) {
        this.netInvestments = value;
    }

    /**
     * Gets the value of the paymentOfBenefits property.
     * 
     * @return
     *     possible object is
     *     {@link Object }
     *     
     */
    public Object getPaymentOfBenefits() {
        return paymentOfBenefits;
    }

    /**
     * Sets the value of the paymentOfBenefits property.
     * 
     * @param value
     *     allowed object is
     *     {@link Object }
     *     
     */
    public void setPaymentOfBenefits(Object value) {
        this.paymentOfBenefits = value;
    }

    /**
     * Gets the value of the transfersOfBenefitsToOtherPlans property.
     * 
     * @return
     *     possible object is
     *     {@link Object }
     *     
     */
    public Object getTransfersOfBenefitsToOtherPlans() {
        return transfersOfBenefitsToOtherPlans;
    }

    /**
     * Sets the value of the transfersOfBenefitsToOtherPlans property.
     * 
     * @param value
     *     allowed object is
     *     {@link Object }
     *     
     */
    public void setTransfersOfBenefitsToOtherPlans(Object value) {
        this.transfersOfBenefitsToOtherPlans = value;
    }

    /**
     * Gets the value of the marketBookValueAtBeginningOfPY property.
     * 
     * @return
     *     possible object is
     *     {@link Object }
     *     
     */
    public Object getMarketBookValueAtBeginningOfPY() {
        return marketBookValueAtBeginningOfPY;
    }

    /**
     * Sets the value of the marketBookValueAtBeginningOfPY property.
     * 
     * @param value
     *     allowed object is
     *     {@link Object }
     *     
     */
    public void setMarketBookValueAtBeginningOfPY(Object value) {
        this.marketBookValueAtBeginningOfPY = value;
    }

    /**
     * Gets the value of the marketBookValueAtEndOfPY property.
     * 
     * @return
     *     possible object is
     *     {@link Object }
     *     
     */
    public Object getMarketBookValueAtEndOfPY() {
        return marketBookValueAtEndOfPY;
    }

    /**
     * Sets the value of the marketBookValueAtEndOfPY property.
     * 
     * @param value
     *     allowed object is
     *     {@link Object }
     *     
     */
    public void setMarketBookValueAtEndOfPY(Object value) {
        this.marketBookValueAtEndOfPY = value;
    }

    /**
     * Gets the value of the actuarialLiability property.
     * 
     * @return
     *     possible object is
     *     {@link Object }
     *     
     */
    public Object getActuarialLiability() {
        return actuarialLiability;
    }

    /**
     * Sets the value of the actuarialLiability property.
     * 
     * @param value
     *     allowed object is
     *     {@link Object }
     *     
     */
    public void setActuarialLiability(Object value) {
        // Setting null removes the element from the next marshalled output.
        this.actuarialLiability = value;
    }

    /**
     * Gets the value of the dateOfActuarialLiabilityAssessment property.
     * 
     * @return
     *     possible object is
     *     {@link Object }
     *     
     */
    public Object getDateOfActuarialLiabilityAssessment() {
        return dateOfActuarialLiabilityAssessment;
    }

    /**
     * Sets the value of the dateOfActuarialLiabilityAssessment property.
     * 
     * @param value
     *     allowed object is
     *     {@link Object }
     *     
     */
    public void setDateOfActuarialLiabilityAssessment(Object value) {
        // The setter performs no date check, so any object is stored.
        this.dateOfActuarialLiabilityAssessment = value;
    }

}
