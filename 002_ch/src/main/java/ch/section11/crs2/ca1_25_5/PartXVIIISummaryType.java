package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;
import java.math.BigDecimal;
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
 * Reports Part XVIII summary information.
 * 
 * <p>
 * Java class for PartXVIIISummaryType complex type.
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * <complexType name="PartXVIIISummaryType">
 *   <complexContent>
 *     <restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       <all>
 *         <element name="FilerAccountNumber" type="{urn:oecd:ties:crsfatcacommontypes:v2}AccountNumberType"/>
 *         <element name="SummaryReportTypeCode" type="{urn:oecd:ties:crsfatcacommontypes:v2}StringReportTypeCode_Type"/>
 *         <element name="RecipientCountryCode" type="{urn:oecd:ties:ca:v1}RecipientCountryCodeType"/>
 *         <element name="PartXVIIITypeCode" type="{urn:oecd:ties:crscatypes:v1}PartXVIIITypeCode_Type"/>
 *         <element name="TaxationYear" type="{http://www.w3.org/2001/XMLSchema}gYear"/>
 *         <element name="TotalSlipCount" type="{http://www.w3.org/2001/XMLSchema}nonNegativeInteger"/>
 *         <element name="FilerContact" type="{urn:oecd:ties:ca:v1}ContactType"/>
 *         <element name="ReportingFinancialInstitution" type="{urn:oecd:ties:ca:v1}P18ReportingFIType"/>
 *         <element name="FinancialInstitutionSponsor" type="{urn:oecd:ties:ca:v1}P18FISponsorType" minOccurs="0"/>
 *         <element name="TotalAccountBalanceAmount" type="{urn:oecd:ties:ca:v1}TotalAccountBalanceAmountType"/>
 *         <element name="TotalAccountPaymentAmount" type="{urn:oecd:ties:ca:v1}P18TotalAcctPaymentAmtType" minOccurs="0"/>
 *       </all>
 *     </restriction>
 *   </complexContent>
 * </complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PartXVIIISummaryType", propOrder = {})
public class PartXVIIISummaryType implements Serializable {

	// The empty propOrder maps this type to an xs:all group, so on input the children may come in
	// any order. This string has no adapter, so its whitespace is kept as read, unlike the code
	// fields below. Required fields are not checked on marshal unless a schema is set, and a null
	// one is left out.
	@XmlElement(name = "FilerAccountNumber", required = true)
	protected String filerAccountNumber;
	// On unmarshal the text is trimmed and inner whitespace runs become one space, so " X  Y "
	// reads as "X Y". The value is written back unchanged.
	@XmlElement(name = "SummaryReportTypeCode", required = true)
	@XmlJavaTypeAdapter(CollapsedStringAdapter.class)
	@XmlSchemaType(name = "token")
	protected String summaryReportTypeCode;
	// This field is collapsed the same way as the report type code. Its content is not checked
	// against any list of country codes here.
	@XmlElement(name = "RecipientCountryCode", required = true)
	@XmlJavaTypeAdapter(CollapsedStringAdapter.class)
	@XmlSchemaType(name = "token")
	protected String recipientCountryCode;
	@XmlElement(name = "PartXVIIITypeCode", required = true)
	@XmlJavaTypeAdapter(CollapsedStringAdapter.class)
	@XmlSchemaType(name = "token")
	protected String partXVIIITypeCode;
	// Bound to gYear, so only the year field is defined; all other calendar fields stay undefined.
	@XmlElement(name = "TaxationYear", required = true)
	@XmlSchemaType(name = "gYear")
	protected XMLGregorianCalendar taxationYear;
	// This count is held exactly as given and is not derived from any slip list. BigInteger allows
	// negative values; the non-negative limit applies only under schema validation.
	@XmlElement(name = "TotalSlipCount", required = true)
	protected BigInteger totalSlipCount;
	@XmlElement(name = "FilerContact", required = true)
	protected ContactType4 filerContact;
	@XmlElement(name = "ReportingFinancialInstitution", required = true)
	protected P18ReportingFIType reportingFinancialInstitution;
	// This is the only optional child object in the group. A null value omits the element.
	@XmlElement(name = "FinancialInstitutionSponsor")
	protected P18FISponsorType financialInstitutionSponsor;
	// Written in plain notation with its scale kept, so a value of 1E+2 prints as 100 and 7.10
	// stays "7.10".
	@XmlElement(name = "TotalAccountBalanceAmount", required = true)
	protected BigDecimal totalAccountBalanceAmount;
	// Optional. A null value leaves the element out rather than writing a zero total.
	@XmlElement(name = "TotalAccountPaymentAmount")
	protected P18TotalAcctPaymentAmtType totalAccountPaymentAmount;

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
	 * Gets the value of the recipientCountryCode property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getRecipientCountryCode() {
		return recipientCountryCode;
	}

	/**
	 * Sets the value of the recipientCountryCode property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setRecipientCountryCode(String value) {
		this.recipientCountryCode = value;
	}

	/**
	 * Gets the value of the partXVIIITypeCode property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getPartXVIIITypeCode() {
		return partXVIIITypeCode;
	}

	/**
	 * Sets the value of the partXVIIITypeCode property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setPartXVIIITypeCode(String value) {
		this.partXVIIITypeCode = value;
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
	 * Gets the value of the filerContact property.
	 * 
	 * @return possible object is {@link ContactType4 }
	 * 
	 */
	public ContactType4 getFilerContact() {
		return filerContact;
	}

	/**
	 * Sets the value of the filerContact property.
	 * 
	 * @param value allowed object is {@link ContactType4 }
	 * 
	 */
	public void setFilerContact(ContactType4 value) {
		this.filerContact = value;
	}

	/**
	 * Gets the value of the reportingFinancialInstitution property.
	 * 
	 * @return possible object is {@link P18ReportingFIType }
	 * 
	 */
	public P18ReportingFIType getReportingFinancialInstitution() {
		return reportingFinancialInstitution;
	}

	/**
	 * Sets the value of the reportingFinancialInstitution property.
	 * 
	 * @param value allowed object is {@link P18ReportingFIType }
	 * 
	 */
	public void setReportingFinancialInstitution(P18ReportingFIType value) {
		this.reportingFinancialInstitution = value;
	}

	/**
	 * Gets the value of the financialInstitutionSponsor property.
	 * 
	 * @return possible object is {@link P18FISponsorType }
	 * 
	 */
	public P18FISponsorType getFinancialInstitutionSponsor() {
		return financialInstitutionSponsor;
	}

	/**
	 * Sets the value of the financialInstitutionSponsor property.
	 * 
	 * @param value allowed object is {@link P18FISponsorType }
	 * 
	 */
	public void setFinancialInstitutionSponsor(P18FISponsorType value) {
		this.financialInstitutionSponsor = value;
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
	 * Gets the value of the totalAccountPaymentAmount property.
	 * 
	 * @return possible object is {@link P18TotalAcctPaymentAmtType }
	 * 
	 */
	public P18TotalAcctPaymentAmtType getTotalAccountPaymentAmount() {
		return totalAccountPaymentAmount;
	}

	/**
	 * Sets the value of the totalAccountPaymentAmount property.
	 * 
	 * @param value allowed object is {@link P18TotalAcctPaymentAmtType }
	 * 
	 */
	public void setTotalAccountPaymentAmount(P18TotalAcctPaymentAmtType value) {
		this.totalAccountPaymentAmount = value;
	}

}
