package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * All five totals are optional and may appear in any order. A null total is left out of the
 * output, not written as zero.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PRPPTotalType", propOrder = {

})
public class PRPPTotalType
    implements Serializable
{

    // Each total is stored as given; nothing in these classes adds up slip amounts. Callers keep
    // it equal to the sum of the matching slip field, so slips of 100.00 and 25.50 give 125.50.
    @XmlElement(name = "TotalEmployeePriorYearContributionAmount")
    protected BigDecimal totalEmployeePriorYearContributionAmount;
    @XmlElement(name = "TotalEmployeeCurrentYearContributionAmount")
    protected BigDecimal totalEmployeeCurrentYearContributionAmount;
    @XmlElement(name = "TotalEmployeePriorYearExemptIncomeContributionAmount")
    protected BigDecimal totalEmployeePriorYearExemptIncomeContributionAmount;
    @XmlElement(name = "TotalEmployeeCurrentYearExemptIncomeContributionAmount")
    protected BigDecimal totalEmployeeCurrentYearExemptIncomeContributionAmount;
    // Compare totals with compareTo, not equals. BigDecimal equals also compares scale, so 125.5
    // and 125.50 are not equal under equals.
    @XmlElement(name = "TotalEmployerContributionAmount")
    protected BigDecimal totalEmployerContributionAmount;

    /**
     * Gets the value of the totalEmployeePriorYearContributionAmount property.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getTotalEmployeePriorYearContributionAmount() {
        return totalEmployeePriorYearContributionAmount;
    }

    /**
     * Sets the value of the totalEmployeePriorYearContributionAmount property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setTotalEmployeePriorYearContributionAmount(BigDecimal value) {
        this.totalEmployeePriorYearContributionAmount = value;
    }

    /**
     * Gets the value of the totalEmployeeCurrentYearContributionAmount property.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getTotalEmployeeCurrentYearContributionAmount() {
        return totalEmployeeCurrentYearContributionAmount;
    }

    /**
     * Sets the value of the totalEmployeeCurrentYearContributionAmount property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setTotalEmployeeCurrentYearContributionAmount(BigDecimal value) {
        this.totalEmployeeCurrentYearContributionAmount = value;
    }

    /**
     * Gets the value of the totalEmployeePriorYearExemptIncomeContributionAmount property.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getTotalEmployeePriorYearExemptIncomeContributionAmount() {
        return totalEmployeePriorYearExemptIncomeContributionAmount;
    }

    /**
     * Sets the value of the totalEmployeePriorYearExemptIncomeContributionAmount property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setTotalEmployeePriorYearExemptIncomeContributionAmount(BigDecimal value) {
        this.totalEmployeePriorYearExemptIncomeContributionAmount = value;
    }

    /**
     * Gets the value of the totalEmployeeCurrentYearExemptIncomeContributionAmount property.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getTotalEmployeeCurrentYearExemptIncomeContributionAmount() {
        return totalEmployeeCurrentYearExemptIncomeContributionAmount;
    }

    /**
     * Sets the value of the totalEmployeeCurrentYearExemptIncomeContributionAmount property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setTotalEmployeeCurrentYearExemptIncomeContributionAmount(BigDecimal value) {
        this.totalEmployeeCurrentYearExemptIncomeContributionAmount = value;
    }

    /**
     * Gets the value of the totalEmployerContributionAmount property.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getTotalEmployerContributionAmount() {
        return totalEmployerContributionAmount;
    }

    /**
     * Sets the value of the totalEmployerContributionAmount property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setTotalEmployerContributionAmount(BigDecimal value) {
        this.totalEmployerContributionAmount = value;
    }

}
