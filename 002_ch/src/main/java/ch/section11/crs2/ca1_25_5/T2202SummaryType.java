package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;
import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * T2202 information return. The T2202 summary includes all information required for the
 * taxation year in regard to the total eligible tuition fees paid and the number of
 * T2202 slips submitted with the summary.
 * 
 * <p>Java class for T2202SummaryType complex type.
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "T2202SummaryType", propOrder = {

})
public class T2202SummaryType
	implements Serializable
{

    // Because propOrder is empty, these elements form an unordered group (xs:all). On read each
    // may appear at most once and in any order. Each field is written when it is non-null.
    @XmlElement(name = "FilerAccountNumber", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String filerAccountNumber;
    // Held as free text. This class enforces no fixed set of codes.
    @XmlElement(name = "SummaryReportTypeCode", required = true)
    protected String summaryReportTypeCode;
    /**
     * Explain all amendments for the year included on this form. Describe the correction, indicating
     * the line number affected. Include the original amount and the amount as corrected.
     *      
     * 
     */
    @XmlElement(name = "FilerAmendmentNote")
    protected String filerAmendmentNote;
    /**
     * Taxation year, or year ending, of the documents being reported.
     * 	
     *     
     * 
     */
    @XmlElement(name = "TaxationYear", required = true)
    @XmlSchemaType(name = "gYear")
    protected XMLGregorianCalendar taxationYear;
    /**
     * Total number of slips submitted with the T2202 summary.
     *      
     * 
     */
    @XmlElement(name = "TotalSlipCount", required = true)
    protected BigInteger totalSlipCount;
    /**
     * Name of the educational institution.
     *      
     * 
     */
    @XmlElement(name = "PostSecondaryEducationalInstitutionName", required = true)
    protected T2202ThreeLinedLength100NameType postSecondaryEducationalInstitutionName;
    @XmlElement(name = "PostSecondaryEducationalInstitutionMailingAddress", required = true)
    protected T2202RequiredLine1AddressType postSecondaryEducationalInstitutionMailingAddress;
    // Optional. A null omits the whole contact block.
    @XmlElement(name = "ContactInformation")
    protected ContactType3 contactInformation;
    // Unlike the BigDecimal amount on the slip, this total is held as text. It is written exactly
    // as set, with no scale applied, so a caller summing slip amounts must format the total
    // itself.
    @XmlElement(name = "TotalEligibleTuitionFeeAmount", required = true)
    protected String totalEligibleTuitionFeeAmount;

    /**
     * Gets the value of the filerAccountNumber property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getFilerAccountNumber() {
        return filerAccountNumber;
    }

    /**
     * Sets the value of the filerAccountNumber property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setFilerAccountNumber(String value) {
        // Whitespace is collapsed on unmarshal only. A value set here is written unchanged.
        this.filerAccountNumber = value;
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
     * Explain all amendments for the year included on this form. Describe the correction, indicating
     * the line number affected. Include the original amount and the amount as corrected.
     *      
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getFilerAmendmentNote() {
        return filerAmendmentNote;
    }

    /**
     * Sets the value of the filerAmendmentNote property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setFilerAmendmentNote(String value) {
        // Optional free text. Unlike the token fields, its whitespace is kept as given in both
        // directions.
        this.filerAmendmentNote = value;
    }

    /**
     * Taxation year, or year ending, of the documents being reported.
     * 	
     *     
     * 
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public XMLGregorianCalendar getTaxationYear() {
        // The schema type is gYear, so the calendar is expected to hold only a year, with month,
        // day and time left undefined, for the value to match the schema.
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
     * Total number of slips submitted with the T2202 summary.
     *      
     * 
     * @return
     *     possible object is
     *     {@link BigInteger }
     *     
     */
    public BigInteger getTotalSlipCount() {
        // Nothing in this class counts the slips; it holds whatever the caller sets. BigInteger
        // cannot overflow, and a null leaves the element out.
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
     * Name of the educational institution.
     *      
     * 
     * @return
     *     possible object is
     *     {@link T2202ThreeLinedLength100NameType }
     *     
     */
    public T2202ThreeLinedLength100NameType getPostSecondaryEducationalInstitutionName() {
        return postSecondaryEducationalInstitutionName;
    }

    /**
     * Sets the value of the postSecondaryEducationalInstitutionName property.
     * 
     * @param value
     *     allowed object is
     *     {@link T2202ThreeLinedLength100NameType }
     *     
     */
    public void setPostSecondaryEducationalInstitutionName(T2202ThreeLinedLength100NameType value) {
        this.postSecondaryEducationalInstitutionName = value;
    }

    /**
     * Gets the value of the postSecondaryEducationalInstitutionMailingAddress property.
     * 
     * @return
     *     possible object is
     *     {@link T2202RequiredLine1AddressType }
     *     
     */
    public T2202RequiredLine1AddressType getPostSecondaryEducationalInstitutionMailingAddress() {
        return postSecondaryEducationalInstitutionMailingAddress;
    }

    /**
     * Sets the value of the postSecondaryEducationalInstitutionMailingAddress property.
     * 
     * @param value
     *     allowed object is
     *     {@link T2202RequiredLine1AddressType }
     *     
     */
    public void setPostSecondaryEducationalInstitutionMailingAddress(T2202RequiredLine1AddressType value) {
        this.postSecondaryEducationalInstitutionMailingAddress = value;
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
     * Gets the value of the totalEligibleTuitionFeeAmount property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTotalEligibleTuitionFeeAmount() {
        return totalEligibleTuitionFeeAmount;
    }

    /**
     * Sets the value of the totalEligibleTuitionFeeAmount property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTotalEligibleTuitionFeeAmount(String value) {
        this.totalEligibleTuitionFeeAmount = value;
    }

}
