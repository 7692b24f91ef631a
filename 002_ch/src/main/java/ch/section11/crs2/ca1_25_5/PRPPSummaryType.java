package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;
import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Child elements may appear in any order. The optional ones are fileramendmentnote,
 * AdministratorAddress and PooledRegisteredPensionPlanTotalAmount.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PRPPSummaryType", propOrder = {

})
public class PRPPSummaryType
    implements Serializable
{

    // A plain string, not collapsed: whitespace is kept as read, unlike the token field of the
    // same name on each slip. Compare trimmed values when matching slips to this summary.
    @XmlElement(name = "AdministratorAccountNumber", required = true)
    protected String administratorAccountNumber;
    @XmlElement(name = "SummaryReportTypeCode", required = true)
    protected String summaryReportTypeCode;
    // Without an annotation, field access still maps this field to an element named
    // "fileramendmentnote", spelled exactly as the field. Renaming the field renames the element.
    // It is optional, so null omits it.
    protected String fileramendmentnote;
    // Declared as gYear, so the calendar is expected to hold a year only, with no month, day or
    // time.
    @XmlElement(name = "TaxationYear", required = true)
    @XmlSchemaType(name = "gYear")
    protected XMLGregorianCalendar taxationYear;
    @XmlElement(name = "PooledRegisteredPensionPlanNumber", required = true)
    protected Length1To9TextType pooledRegisteredPensionPlanNumber;
    // Stored as given; nothing here derives it from the slip list in PRPPReturnType. Callers keep
    // it equal to the number of slips, so three slips give a count of 3.
    @XmlElement(name = "TotalSlipCount", required = true)
    protected BigInteger totalSlipCount;
    @XmlElement(name = "AdministratorName", required = true)
    protected ThreeLinedLength30NameType administratorName;
    @XmlElement(name = "AdministratorAddress")
    protected RequiredPostalCodeAddressType administratorAddress;
    @XmlElement(name = "ContactInformation", required = true)
    protected ContactType3 contactInformation;
    // An optional totals block, where null omits it. Its fields are set independently and are not
    // summed from the slips here.
    @XmlElement(name = "PooledRegisteredPensionPlanTotalAmount")
    protected PRPPTotalType pooledRegisteredPensionPlanTotalAmount;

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
     * Gets the value of the summaryReportTypeCode property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSummaryReportTypeCode() {
        return summaryReportTypeCode;
    }

    /**
     * Sets the value of the summaryReportTypeCode property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSummaryReportTypeCode(String value) {
        this.summaryReportTypeCode = value;
    }

    /**
     * Gets the value of the fileramendmentnote property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getFileramendmentnote() {
        return fileramendmentnote;
    }

    /**
     * Sets the value of the fileramendmentnote property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setFileramendmentnote(String value) {
        this.fileramendmentnote = value;
    }

    /**
     * Gets the value of the taxationYear property.
     * 
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public XMLGregorianCalendar getTaxationYear() {
        return taxationYear;
    }

    /**
     * Sets the value of the taxationYear property.
     * 
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public void setTaxationYear(XMLGregorianCalendar value) {
        this.taxationYear = value;
    }

    /**
     * Gets the value of the pooledRegisteredPensionPlanNumber property.
     * 
     * @return
     *     possible object is
     *     {@link Length1To9TextType }
     *     
     */
    public Length1To9TextType getPooledRegisteredPensionPlanNumber() {
        return pooledRegisteredPensionPlanNumber;
    }

    /**
     * Sets the value of the pooledRegisteredPensionPlanNumber property.
     * 
     * @param value
     *     allowed object is
     *     {@link Length1To9TextType }
     *     
     */
    public void setPooledRegisteredPensionPlanNumber(Length1To9TextType value) {
        this.pooledRegisteredPensionPlanNumber = value;
    }

    /**
     * Gets the value of the totalSlipCount property.
     * 
     * @return
     *     possible object is
     *     {@link BigInteger }
     *     
     */
    public BigInteger getTotalSlipCount() {
        return totalSlipCount;
    }

    /**
     * Sets the value of the totalSlipCount property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigInteger }
     *     
     */
    public void setTotalSlipCount(BigInteger value) {
        this.totalSlipCount = value;
    }

    /**
     * Gets the value of the administratorName property.
     * 
     * @return
     *     possible object is
     *     {@link ThreeLinedLength30NameType }
     *     
     */
    public ThreeLinedLength30NameType getAdministratorName() {
        return administratorName;
    }

    /**
     * Sets the value of the administratorName property.
     * 
     * @param value
     *     allowed object is
     *     {@link ThreeLinedLength30NameType }
     *     
     */
    public void setAdministratorName(ThreeLinedLength30NameType value) {
        this.administratorName = value;
    }

    /**
     * Gets the value of the administratorAddress property.
     * 
     * @return
     *     possible object is
     *     {@link RequiredPostalCodeAddressType }
     *     
     */
    public RequiredPostalCodeAddressType getAdministratorAddress() {
        return administratorAddress;
    }

    /**
     * Sets the value of the administratorAddress property.
     * 
     * @param value
     *     allowed object is
     *     {@link RequiredPostalCodeAddressType }
     *     
     */
    public void setAdministratorAddress(RequiredPostalCodeAddressType value) {
        this.administratorAddress = value;
    }

    /**
     * Gets the value of the contactInformation property.
     * 
     * @return
     *     possible object is
     *     {@link ContactType3 }
     *     
     */
    public ContactType3 getContactInformation() {
        return contactInformation;
    }

    /**
     * Sets the value of the contactInformation property.
     * 
     * @param value
     *     allowed object is
     *     {@link ContactType3 }
     *     
     */
    public void setContactInformation(ContactType3 value) {
        this.contactInformation = value;
    }

    /**
     * Gets the value of the pooledRegisteredPensionPlanTotalAmount property.
     * 
     * @return
     *     possible object is
     *     {@link PRPPTotalType }
     *     
     */
    public PRPPTotalType getPooledRegisteredPensionPlanTotalAmount() {
        return pooledRegisteredPensionPlanTotalAmount;
    }

    /**
     * Sets the value of the pooledRegisteredPensionPlanTotalAmount property.
     * 
     * @param value
     *     allowed object is
     *     {@link PRPPTotalType }
     *     
     */
    public void setPooledRegisteredPensionPlanTotalAmount(PRPPTotalType value) {
        this.pooledRegisteredPensionPlanTotalAmount = value;
    }

}
