package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * <p>Java class for RRSPOrRRIFNQISummaryType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RRSPOrRRIFNQISummaryType", propOrder = {

})
public class RRSPOrRRIFNQISummaryType implements Serializable {

    // JAXB reads and writes these fields directly because of FIELD access, so the getters and
    // setters below are not called during marshalling, and logic added to them will not affect the
    // XML. The empty propOrder leaves element order unspecified. The required flag only shapes the
    // schema: nothing here rejects a null, and a null field is simply left out of the output.
    @XmlElement(name = "FilerAccountNumber", required = true)
    protected String filerAccountNumber;
    @XmlElement(name = "SummaryReportTypeCode", required = true)
    protected String summaryReportTypeCode;
    // Set only the year on this calendar, because gYear carries no month, day, time or zone. For
    // example, year 2024 with every other field undefined prints as "2024".
    @XmlElement(name = "TaxationYear", required = true)
    @XmlSchemaType(name = "gYear")
    protected XMLGregorianCalendar taxationYear;
    // BigInteger has no upper bound, so any count fits. Nothing here checks that it is
    // non-negative or that it matches the number of transactions actually sent.
    @XmlElement(name = "TotalSlipCount", required = true)
    protected BigInteger totalSlipCount;
    @XmlElement(name = "FilerName", required = true)
    protected ThreeLinedLength100NameType filerName;
    @XmlElement(name = "FilerAddress", required = true)
    protected RequiredPostalCodeAddressType filerAddress;
    @XmlElement(name = "FilerContact", required = true)
    protected NQIFilerContactType filerContact;
    // Both totals are BigDecimal, so cents are held exactly. equals() treats 10.5 and 10.50 as
    // different because their scale differs, so use compareTo() when checking a total against a
    // sum.
    @XmlElement(name = "TotalAcquiredNonQualifiedInvestmentFairMarketValueAmount", required = true)
    protected BigDecimal totalAcquiredNonQualifiedInvestmentFairMarketValueAmount;
    @XmlElement(name = "TotalDisposedNonQualifiedInvestmentFairMarketValueAmount", required = true)
    protected BigDecimal totalDisposedNonQualifiedInvestmentFairMarketValueAmount;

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
        // The calendar is stored by reference, and XMLGregorianCalendar is mutable. A caller that
        // changes its object afterwards also changes the year held here.
        this.taxationYear = value;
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
     * Gets the value of the filerName property.
     * 
     * @return
     *     possible object is
     *     {@link ThreeLinedLength100NameType }
     *     
     */
    public ThreeLinedLength100NameType getFilerName() {
        return filerName;
    }

    /**
     * Sets the value of the filerName property.
     * 
     * @param value
     *     allowed object is
     *     {@link ThreeLinedLength100NameType }
     *     
     */
    public void setFilerName(ThreeLinedLength100NameType value) {
        this.filerName = value;
    }

    /**
     * Gets the value of the filerAddress property.
     * 
     * @return
     *     possible object is
     *     {@link RequiredPostalCodeAddressType }
     *     
     */
    public RequiredPostalCodeAddressType getFilerAddress() {
        return filerAddress;
    }

    /**
     * Sets the value of the filerAddress property.
     * 
     * @param value
     *     allowed object is
     *     {@link RequiredPostalCodeAddressType }
     *     
     */
    public void setFilerAddress(RequiredPostalCodeAddressType value) {
        this.filerAddress = value;
    }

    /**
     * Gets the value of the filerContact property.
     * 
     * @return
     *     possible object is
     *     {@link NQIFilerContactType }
     *     
     */
    public NQIFilerContactType getFilerContact() {
        return filerContact;
    }

    /**
     * Sets the value of the filerContact property.
     * 
     * @param value
     *     allowed object is
     *     {@link NQIFilerContactType }
     *     
     */
    public void setFilerContact(NQIFilerContactType value) {
        this.filerContact = value;
    }

    /**
     * Gets the value of the totalAcquiredNonQualifiedInvestmentFairMarketValueAmount property.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getTotalAcquiredNonQualifiedInvestmentFairMarketValueAmount() {
        return totalAcquiredNonQualifiedInvestmentFairMarketValueAmount;
    }

    /**
     * Sets the value of the totalAcquiredNonQualifiedInvestmentFairMarketValueAmount property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setTotalAcquiredNonQualifiedInvestmentFairMarketValueAmount(BigDecimal value) {
        this.totalAcquiredNonQualifiedInvestmentFairMarketValueAmount = value;
    }

    /**
     * Gets the value of the totalDisposedNonQualifiedInvestmentFairMarketValueAmount property.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getTotalDisposedNonQualifiedInvestmentFairMarketValueAmount() {
        return totalDisposedNonQualifiedInvestmentFairMarketValueAmount;
    }

    /**
     * Sets the value of the totalDisposedNonQualifiedInvestmentFairMarketValueAmount property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setTotalDisposedNonQualifiedInvestmentFairMarketValueAmount(BigDecimal value) {
        this.totalDisposedNonQualifiedInvestmentFairMarketValueAmount = value;
    }

}
