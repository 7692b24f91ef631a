package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * <p>
 * Java class for PartXIXSummaryType complex type.
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * <complexType name="PartXIXSummaryType">
 *   <complexContent>
 *     <restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       <sequence>
 *         <element name="FilerAccountNumber" type="{urn:oecd:ties:crsfatcacommontypes:v2}AccountNumberType"/>
 *         <element name="SummaryReportTypeCode" type="{urn:oecd:ties:crsfatcacommontypes:v2}StringReportTypeCode_Type"/>
 *         <element name="PartXIXTypeCode" type="{urn:oecd:ties:crscatypes:v1}PartXIXTypeCode_Type"/>
 *         <element name="TaxationYear" type="{http://www.w3.org/2001/XMLSchema}gYear"/>
 *         <element name="FilerContact" type="{urn:oecd:ties:ca:v1}ContactType"/>
 *         <element name="ReportingFinancialInstitution" type="{urn:oecd:ties:ca:v1}P19ReportingFIType"/>
 *         <element name="TotalSlipCount" type="{http://www.w3.org/2001/XMLSchema}nonNegativeInteger"/>
 *         <element name="TotalAccountBalanceAmount" type="{urn:oecd:ties:ca:v1}TotalAccountBalanceAmountType"/>
 *         <element name="TotalPayment" type="{urn:oecd:ties:ca:v1}P19TotalPaymentType" maxOccurs="unbounded" minOccurs="0"/>
 *       </sequence>
 *     </restriction>
 *   </complexContent>
 * </complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PartXIXSummaryType", propOrder = { "filerAccountNumber", "summaryReportTypeCode", "partXIXTypeCode",
		"taxationYear", "filerContact", "reportingFinancialInstitution", "totalSlipCount",
		"totalAccountBalanceAmount", "totalPayment" })
public class PartXIXSummaryType implements Serializable {

	// Fields are bound directly because of FIELD access, so JAXB reads and writes them without
	// calling the getters or setters. The propOrder list fixes the output order to match the
	// schema sequence, and each name in it must match a field; renaming a field without updating
	// that list makes the JAXB context fail to build. The required flag is not checked when
	// marshalling unless a schema is set on the marshaller, so a null value here is simply left
	// out of the output.
	@XmlElement(name = "FilerAccountNumber", required = true)
	protected String filerAccountNumber;
	// On unmarshal, CollapsedStringAdapter trims the text and folds inner runs of whitespace to
	// one space, so " A  B " is read as "A B". Marshalling writes the stored string unchanged.
	@XmlElement(name = "SummaryReportTypeCode", required = true)
	@XmlJavaTypeAdapter(CollapsedStringAdapter.class)
	@XmlSchemaType(name = "token")
	protected String summaryReportTypeCode;
	@XmlElement(name = "PartXIXTypeCode", required = true)
	@XmlJavaTypeAdapter(CollapsedStringAdapter.class)
	@XmlSchemaType(name = "token")
	protected String partXIXTypeCode;
	// Bound to gYear, so only the year field is defined; the month, day and time fields stay
	// undefined.
	@XmlElement(name = "TaxationYear", required = true)
	@XmlSchemaType(name = "gYear")
	protected XMLGregorianCalendar taxationYear;
	@XmlElement(name = "FilerContact", required = true)
	protected ContactType5 filerContact;
	@XmlElement(name = "ReportingFinancialInstitution", required = true)
	protected P19ReportingFIType reportingFinancialInstitution;
	// BigInteger does not stop negative values; the nonNegativeInteger limit applies only when the
	// document is validated against the schema. Nothing in this class counts the slips to fill it.
	@XmlElement(name = "TotalSlipCount", required = true)
	protected BigInteger totalSlipCount;
	// Written in plain notation, so a value built as new BigDecimal("1E+3") comes out as 1000.
	// Trailing zeros of the scale are kept, so 10.50 stays "10.50".
	@XmlElement(name = "TotalAccountBalanceAmount", required = true)
	protected BigDecimal totalAccountBalanceAmount;
	// Optional and repeatable. It stays null until first read through the getter, and a null or
	// empty list writes no TotalPayment elements.
	@XmlElement(name = "TotalPayment")
	protected List<P19TotalPaymentType> totalPayment;

	/**
	 * Gets the value of the filerAccountNumber property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getFilerAccountNumber() {
		return filerAccountNumber;
	}

	/**
	 * Sets the value of the filerAccountNumber property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setFilerAccountNumber(String value) {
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
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setSummaryReportTypeCode(String value) {
		this.summaryReportTypeCode = value;
	}

	/**
	 * Gets the value of the partXIXTypeCode property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getPartXIXTypeCode() {
		return partXIXTypeCode;
	}

	/**
	 * Sets the value of the partXIXTypeCode property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setPartXIXTypeCode(String value) {
		this.partXIXTypeCode = value;
	}

	/**
	 * Gets the value of the taxationYear property.
	 * 
	 * @return possible object is {@link XMLGregorianCalendar }
	 * 
	 */
	public XMLGregorianCalendar getTaxationYear() {
		return taxationYear;
	}

	/**
	 * Sets the value of the taxationYear property.
	 * 
	 * @param value allowed object is {@link XMLGregorianCalendar }
	 * 
	 */
	public void setTaxationYear(XMLGregorianCalendar value) {
		this.taxationYear = value;
	}

	/**
	 * Gets the value of the filerContact property.
	 * 
	 * @return possible object is {@link ContactType5 }
	 * 
	 */
	public ContactType5 getFilerContact() {
		return filerContact;
	}

	/**
	 * Sets the value of the filerContact property.
	 * 
	 * @param value allowed object is {@link ContactType5 }
	 * 
	 */
	public void setFilerContact(ContactType5 value) {
		this.filerContact = value;
	}

	/**
	 * Gets the value of the reportingFinancialInstitution property.
	 * 
	 * @return possible object is {@link P19ReportingFIType }
	 * 
	 */
	public P19ReportingFIType getReportingFinancialInstitution() {
		return reportingFinancialInstitution;
	}

	/**
	 * Sets the value of the reportingFinancialInstitution property.
	 * 
	 * @param value allowed object is {@link P19ReportingFIType }
	 * 
	 */
	public void setReportingFinancialInstitution(P19ReportingFIType value) {
		this.reportingFinancialInstitution = value;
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
	 * @param value allowed object is {@link BigInteger }
	 * 
	 */
	public void setTotalSlipCount(BigInteger value) {
		this.totalSlipCount = value;
	}

	/**
	 * Gets the value of the totalAccountBalanceAmount property.
	 * 
	 * @return possible object is {@link BigDecimal }
	 * 
	 */
	public BigDecimal getTotalAccountBalanceAmount() {
		return totalAccountBalanceAmount;
	}

	/**
	 * Sets the value of the totalAccountBalanceAmount property.
	 * 
	 * @param value allowed object is {@link BigDecimal }
	 * 
	 */
	public void setTotalAccountBalanceAmount(BigDecimal value) {
		this.totalAccountBalanceAmount = value;
	}

	/**
	 * Gets the value of the totalPayment property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a snapshot.
	 * Therefore any modification you make to the returned list will be present
	 * inside the JAXB object. This is why there is not a <CODE>set</CODE> method
	 * for the totalPayment property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getTotalPayment().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link P19TotalPaymentType }
	 * 
	 * 
	 */
	public List<P19TotalPaymentType> getTotalPayment() {
		// The getter never returns null. Because FIELD access bypasses this getter, a list that
		// was never touched stays null inside the object.
		if (totalPayment == null) {
			totalPayment = new ArrayList<P19TotalPaymentType>();
		}
		return this.totalPayment;
	}

}
