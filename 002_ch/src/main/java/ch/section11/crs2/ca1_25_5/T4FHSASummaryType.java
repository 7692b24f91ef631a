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

/**
 * <p>
 * Java class for T4FHSASummaryType complex type.
 *
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 *
 * <pre>
 * &lt;complexType name="T4FHSASummaryType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="FilerAccountNumber" type="{http://www.cra-arc.gc.ca/xmlns/cb/2021/classicXMLSchemaTypes/currentTypes}ID"/>
 *         &lt;element name="SummaryReportTypeCode" type="{http://www.cra-arc.gc.ca/xmlns/cb/2021/classicXMLSchemaTypes/currentTypes}ReportCodeType"/>
 *         &lt;element name="FilerAmendmentNote" type="{http://www.cra-arc.gc.ca/xmlns/cb/2021/classicXMLSchemaTypes/currentTypes}SM-4000" minOccurs="0"/>
 *         &lt;element name="ReturnTaxationYear" type="{http://www.w3.org/2001/XMLSchema}gYear"/>
 *         &lt;element name="FHSAIdentificationNumber" type="{http://www.cra-arc.gc.ca/xmlns/cb/2021/classicXMLSchemaTypes/cbcl/2021.0}BN-NE-Type"/>
 *         &lt;element name="TotalSlipCount" type="{http://www.w3.org/2001/XMLSchema}positiveInteger"/>
 *         &lt;element name="FilerName" type="{http://www.cra-arc.gc.ca/xmlns/cb/2021/classicXMLSchemaTypes/currentTypes}FilerNameType"/>
 *         &lt;element name="FilerAddress" type="{http://www.cra-arc.gc.ca/xmlns/cb/2021/classicXMLSchemaTypes/currentTypes}OptionalLine2CountryCodeAddressType"/>
 *         &lt;element name="FilerContact" type="{http://www.cra-arc.gc.ca/xmlns/cb/2021/classicXMLSchemaTypes/currentTypes}FilerContactType"/>
 *         &lt;element name="T4FHSATotalAmount" type="{http://www.cra-arc.gc.ca/xmlns/cb/2021/classicXMLSchemaTypes/currentTypes}T4FHSASummaryTotalAmountType"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "T4FHSASummaryType", propOrder = {

})
public class T4FHSASummaryType implements Serializable {

    // Binding is by field (XmlAccessType.FIELD), so the XML element names come from these field
    // annotations alone, and the getters and setters below play no part in it. The propOrder array
    // is empty, so it does not fix the sequence order shown in the schema fragment above. A
    // required flag only describes the schema: nothing in this class rejects null, and a null
    // field is left out when marshalling.
    @XmlElement(name = "FilerAccountNumber", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String filerAccountNumber;
    // Held as a plain String, so nothing here checks the value against the codes that
    // ReportCodeType allows.
    @XmlElement(name = "SummaryReportTypeCode", required = true)
    protected String summaryReportTypeCode;
    // This is the only optional element in this type. Leaving it null means no FilerAmendmentNote
    // element is written.
    @XmlElement(name = "FilerAmendmentNote")
    protected String filerAmendmentNote;
    // The schema type is gYear, but the value is kept as text. A value such as "2024" is written
    // exactly as given, and a malformed year is not caught here.
    @XmlElement(name = "ReturnTaxationYear", required = true)
    protected String returnTaxationYear;
    @XmlElement(name = "FHSAIdentificationNumber", required = true)
    protected String fhsaIdentificationNumber;
    // BigInteger has no upper bound. The schema demands a positiveInteger (1 or more), yet the
    // setter accepts zero, negatives or null unchecked.
    @XmlElement(name = "TotalSlipCount", required = true)
    protected BigInteger totalSlipCount;
    // The nested name, address, contact and amount objects are held by reference, not copied.
    @XmlElement(name = "FilerName", required = true)
    protected FilerNameType filerName;
    @XmlElement(name = "FilerAddress", required = true)
    protected OptionalLine2CountryCodeAddressType filerAddress;
    @XmlElement(name = "FilerContact", required = true)
    protected FilerContactType filerContact;
    @XmlElement(name = "T4FHSATotalAmount", required = true)
    protected T4FHSASummaryTotalAmountType t4FHSATotalAmount;

    /**
     * Gets the value of the filerAccountNumber property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getFilerAccountNumber() {
        // After unmarshalling, CollapsedStringAdapter has already trimmed the value and collapsed
        // inner whitespace runs, so "  12  34 " arrives as "12 34". A value stored through the
        // setter keeps its spacing, because the adapter's marshal step returns the string
        // unchanged.
        return filerAccountNumber;
    }

    /**
     * Sets the value of the filerAccountNumber property.
     *
     * @param value
     *              allowed object is {@link String }
     *
     */
    public void setFilerAccountNumber(String value) {
        // No trimming, format check or null check happens here.
        this.filerAccountNumber = value;
    }

    /**
     * Gets the value of the summaryReportTypeCode property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getSummaryReportTypeCode() {
        return summaryReportTypeCode;
    }

    /**
     * Sets the value of the summaryReportTypeCode property.
     *
     * @param value
     *              allowed object is {@link String }
     *
     */
    public void setSummaryReportTypeCode(String value) {
        this.summaryReportTypeCode = value;
    }

    /**
     * Gets the value of the filerAmendmentNote property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getFilerAmendmentNote() {
        return filerAmendmentNote;
    }

    /**
     * Sets the value of the filerAmendmentNote property.
     *
     * @param value
     *              allowed object is {@link String }
     *
     */
    public void setFilerAmendmentNote(String value) {
        this.filerAmendmentNote = value;
    }

    /**
     * Gets the value of the returnTaxationYear property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getReturnTaxationYear() {
        return returnTaxationYear;
    }

    /**
     * Sets the value of the returnTaxationYear property.
     *
     * @param value
     *              allowed object is {@link String }
     *
     */
    public void setReturnTaxationYear(String value) {
        this.returnTaxationYear = value;
    }

    /**
     * Gets the value of the fhsaIdentificationNumber property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getFHSAIdentificationNumber() {
        return fhsaIdentificationNumber;
    }

    /**
     * Sets the value of the fhsaIdentificationNumber property.
     *
     * @param value
     *              allowed object is {@link String }
     *
     */
    public void setFHSAIdentificationNumber(String value) {
        this.fhsaIdentificationNumber = value;
    }

    /**
     * Gets the value of the totalSlipCount property.
     *
     * @return possible object is {@link BigInteger }
     *
     */
    public BigInteger getTotalSlipCount() {
        return totalSlipCount;
    }

    /**
     * Sets the value of the totalSlipCount property.
     *
     * @param value
     *              allowed object is {@link BigInteger }
     *
     */
    public void setTotalSlipCount(BigInteger value) {
        // No range check is made, so a value below 1 is stored as given.
        this.totalSlipCount = value;
    }

    /**
     * Gets the value of the filerName property.
     *
     * @return possible object is {@link FilerNameType }
     *
     */
    public FilerNameType getFilerName() {
        // This returns the stored object itself, so changes made through it show up in this
        // summary.
        return filerName;
    }

    /**
     * Sets the value of the filerName property.
     *
     * @param value
     *              allowed object is {@link FilerNameType }
     *
     */
    public void setFilerName(FilerNameType value) {
        this.filerName = value;
    }

    /**
     * Gets the value of the filerAddress property.
     *
     * @return possible object is {@link OptionalLine2CountryCodeAddressType }
     *
     */
    public OptionalLine2CountryCodeAddressType getFilerAddress() {
        return filerAddress;
    }

    /**
     * Sets the value of the filerAddress property.
     *
     * @param value
     *              allowed object is {@link OptionalLine2CountryCodeAddressType }
     *
     */
    public void setFilerAddress(OptionalLine2CountryCodeAddressType value) {
        this.filerAddress = value;
    }

    /**
     * Gets the value of the filerContact property.
     *
     * @return possible object is {@link FilerContactType }
     *
     */
    public FilerContactType getFilerContact() {
        return filerContact;
    }

    /**
     * Sets the value of the filerContact property.
     *
     * @param value
     *              allowed object is {@link FilerContactType }
     *
     */
    public void setFilerContact(FilerContactType value) {
        this.filerContact = value;
    }

    /**
     * Gets the value of the t4FHSATotalAmount property.
     *
     * @return possible object is {@link T4FHSASummaryTotalAmountType }
     *
     */
    public T4FHSASummaryTotalAmountType getT4FHSATotalAmount() {
        return t4FHSATotalAmount;
    }

    /**
     * Sets the value of the t4FHSATotalAmount property.
     *
     * @param value
     *              allowed object is {@link T4FHSASummaryTotalAmountType }
     *
     */
    public void setT4FHSATotalAmount(T4FHSASummaryTotalAmountType value) {
        this.t4FHSATotalAmount = value;
    }

}
