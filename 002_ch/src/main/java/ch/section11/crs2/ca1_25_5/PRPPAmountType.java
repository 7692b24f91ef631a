package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * An empty propOrder leaves element order open, so the five amounts may arrive in any order. All
 * five are optional and stay null when absent.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PRPPAmountType", propOrder = {

})
public class PRPPAmountType
    implements Serializable
{

    // A null amount is left out of the output rather than written as zero, so code that adds these
    // values must treat null as missing, not as zero.
    @XmlElement(name = "EmployeePriorYearContributionAmount")
    protected BigDecimal employeePriorYearContributionAmount;
    // BigDecimal keeps its scale when written, so a value of 12.50 is written as "12.50", not
    // "12.5". Set the scale before storing if a fixed number of decimals is wanted.
    @XmlElement(name = "EmployeeCurrentYearContributionAmount")
    protected BigDecimal employeeCurrentYearContributionAmount;
    // The exempt-income amounts are separate elements from the plain contribution amounts above.
    // This class does no arithmetic between any of the five fields.
    @XmlElement(name = "EmployeePriorYearExemptIncomeContributionAmount")
    protected BigDecimal employeePriorYearExemptIncomeContributionAmount;
    @XmlElement(name = "EmployeeCurrentYearExemptIncomeContributionAmount")
    protected BigDecimal employeeCurrentYearExemptIncomeContributionAmount;
    @XmlElement(name = "EmployerContributionAmount")
    protected BigDecimal employerContributionAmount;

    /**
     * Gets the value of the employeePriorYearContributionAmount property.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getEmployeePriorYearContributionAmount() {
        return employeePriorYearContributionAmount;
    }

    /**
     * Sets the value of the employeePriorYearContributionAmount property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setEmployeePriorYearContributionAmount(BigDecimal value) {
        this.employeePriorYearContributionAmount = value;
    }

    /**
     * Gets the value of the employeeCurrentYearContributionAmount property.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getEmployeeCurrentYearContributionAmount() {
        return employeeCurrentYearContributionAmount;
    }

    /**
     * Sets the value of the employeeCurrentYearContributionAmount property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setEmployeeCurrentYearContributionAmount(BigDecimal value) {
        this.employeeCurrentYearContributionAmount = value;
    }

    /**
     * Gets the value of the employeePriorYearExemptIncomeContributionAmount property.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getEmployeePriorYearExemptIncomeContributionAmount() {
        return employeePriorYearExemptIncomeContributionAmount;
    }

    /**
     * Sets the value of the employeePriorYearExemptIncomeContributionAmount property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setEmployeePriorYearExemptIncomeContributionAmount(BigDecimal value) {
        this.employeePriorYearExemptIncomeContributionAmount = value;
    }

    /**
     * Gets the value of the employeeCurrentYearExemptIncomeContributionAmount property.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getEmployeeCurrentYearExemptIncomeContributionAmount() {
        return employeeCurrentYearExemptIncomeContributionAmount;
    }

    /**
     * Sets the value of the employeeCurrentYearExemptIncomeContributionAmount property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setEmployeeCurrentYearExemptIncomeContributionAmount(BigDecimal value) {
        this.employeeCurrentYearExemptIncomeContributionAmount = value;
    }

    /**
     * Gets the value of the employerContributionAmount property.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getEmployerContributionAmount() {
        return employerContributionAmount;
    }

    /**
     * Sets the value of the employerContributionAmount property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setEmployerContributionAmount(BigDecimal value) {
        this.employerContributionAmount = value;
    }

}
