package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * An empty propOrder lets child elements appear in any order. Only the address, the employer
 * account number and the amount block are optional.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PRPPSlipType", propOrder = {

})
public class PRPPSlipType
    implements Serializable
{

    // Whitespace is collapsed only on unmarshal. The setter stores the value exactly as given, so
    // a value set in code is not collapsed.
    @XmlElement(name = "EmployeeContributorSocialInsuranceNumber", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String employeeContributorSocialInsuranceNumber;
    // required only shapes the schema. The setters accept null, and a null required element is
    // simply omitted on marshal unless a schema is set on the marshaller.
    @XmlElement(name = "EmployeeContributorName", required = true)
    protected IndividualNameType employeeContributorName;
    @XmlElement(name = "EmployeeContributorAddress")
    protected AddressType employeeContributorAddress;
    @XmlElement(name = "EmployerContributorName", required = true)
    protected TwoLinedLength100NameType employerContributorName;
    // Optional, so null omits the element. Like the other token fields, it is collapsed when read.
    @XmlElement(name = "EmployerContributorAccountNumber")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String employerContributorAccountNumber;
    // This field is a collapsed token, while the element of the same name in PRPPSummaryType is a
    // plain string. After unmarshal the two may differ in whitespace even when they look alike.
    @XmlElement(name = "AdministratorAccountNumber", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String administratorAccountNumber;
    @XmlElement(name = "PooledRegisteredPensionPlanContractNumber", required = true)
    protected Length1To12TextType pooledRegisteredPensionPlanContractNumber;
    // A plain string with no adapter, so whitespace around the code is kept exactly as read,
    // unlike the token fields in this class.
    @XmlElement(name = "SlipReportTypeCode", required = true)
    protected String slipReportTypeCode;
    // Holds the five optional contribution amounts. A null value omits the whole amount block.
    @XmlElement(name = "PooledRegisteredPensionPlanAmount")
    protected PRPPAmountType pooledRegisteredPensionPlanAmount;

    /**
     * Gets the value of the employeeContributorSocialInsuranceNumber property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getEmployeeContributorSocialInsuranceNumber() {
        return employeeContributorSocialInsuranceNumber;
    }

    /**
     * Sets the value of the employeeContributorSocialInsuranceNumber property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setEmployeeContributorSocialInsuranceNumber(String value) {
        this.employeeContributorSocialInsuranceNumber = value;
    }

    /**
     * Gets the value of the employeeContributorName property.
     * 
     * @return
     *     possible object is
     *     {@link IndividualNameType }
     *     
     */
    public IndividualNameType getEmployeeContributorName() {
        return employeeContributorName;
    }

    /**
     * Sets the value of the employeeContributorName property.
     * 
     * @param value
     *     allowed object is
     *     {@link IndividualNameType }
     *     
     */
    public void setEmployeeContributorName(IndividualNameType value) {
        this.employeeContributorName = value;
    }

    /**
     * Gets the value of the employeeContributorAddress property.
     * 
     * @return
     *     possible object is
     *     {@link AddressType }
     *     
     */
    public AddressType getEmployeeContributorAddress() {
        return employeeContributorAddress;
    }

    /**
     * Sets the value of the employeeContributorAddress property.
     * 
     * @param value
     *     allowed object is
     *     {@link AddressType }
     *     
     */
    public void setEmployeeContributorAddress(AddressType value) {
        this.employeeContributorAddress = value;
    }

    /**
     * Gets the value of the employerContributorName property.
     * 
     * @return
     *     possible object is
     *     {@link TwoLinedLength100NameType }
     *     
     */
    public TwoLinedLength100NameType getEmployerContributorName() {
        return employerContributorName;
    }

    /**
     * Sets the value of the employerContributorName property.
     * 
     * @param value
     *     allowed object is
     *     {@link TwoLinedLength100NameType }
     *     
     */
    public void setEmployerContributorName(TwoLinedLength100NameType value) {
        this.employerContributorName = value;
    }

    /**
     * Gets the value of the employerContributorAccountNumber property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getEmployerContributorAccountNumber() {
        return employerContributorAccountNumber;
    }

    /**
     * Sets the value of the employerContributorAccountNumber property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setEmployerContributorAccountNumber(String value) {
        this.employerContributorAccountNumber = value;
    }

    /**
     * Gets the value of the administratorAccountNumber property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAdministratorAccountNumber() {
        return administratorAccountNumber;
    }

    /**
     * Sets the value of the administratorAccountNumber property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAdministratorAccountNumber(String value) {
        this.administratorAccountNumber = value;
    }

    /**
     * Gets the value of the pooledRegisteredPensionPlanContractNumber property.
     * 
     * @return
     *     possible object is
     *     {@link Length1To12TextType }
     *     
     */
    public Length1To12TextType getPooledRegisteredPensionPlanContractNumber() {
        return pooledRegisteredPensionPlanContractNumber;
    }

    /**
     * Sets the value of the pooledRegisteredPensionPlanContractNumber property.
     * 
     * @param value
     *     allowed object is
     *     {@link Length1To12TextType }
     *     
     */
    public void setPooledRegisteredPensionPlanContractNumber(Length1To12TextType value) {
        this.pooledRegisteredPensionPlanContractNumber = value;
    }

    /**
     * Gets the value of the slipReportTypeCode property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSlipReportTypeCode() {
        return slipReportTypeCode;
    }

    /**
     * Sets the value of the slipReportTypeCode property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSlipReportTypeCode(String value) {
        this.slipReportTypeCode = value;
    }

    /**
     * Gets the value of the pooledRegisteredPensionPlanAmount property.
     * 
     * @return
     *     possible object is
     *     {@link PRPPAmountType }
     *     
     */
    public PRPPAmountType getPooledRegisteredPensionPlanAmount() {
        return pooledRegisteredPensionPlanAmount;
    }

    /**
     * Sets the value of the pooledRegisteredPensionPlanAmount property.
     * 
     * @param value
     *     allowed object is
     *     {@link PRPPAmountType }
     *     
     */
    public void setPooledRegisteredPensionPlanAmount(PRPPAmountType value) {
        this.pooledRegisteredPensionPlanAmount = value;
    }

}
