package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Reports Part XVIII slip information.
 * 
 * <p>
 * Java class for PartXVIIISlipType complex type.
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * <complexType name="PartXVIIISlipType">
 *   <complexContent>
 *     <restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       <sequence>
 *         <element name="DocumentSpecification" type="{urn:oecd:ties:ca:v1}P18SlipDocSpecType"/>
 *         <element name="ClientAccountNumber" type="{urn:oecd:ties:crsfatcacommontypes:v2}AccountNumberType"/>
 *         <element name="ClientAccountNumberTypeCode" type="{urn:oecd:ties:crscatypes:v1}AccountType_Type" minOccurs="0"/>
 *         <element name="ClosedClientAccountIndicator" type="{urn:oecd:ties:crsfatcatypes:v2}IndicatorType_Type" minOccurs="0"/>
 *         <element name="AccountHolder" type="{urn:oecd:ties:ca:v1}P18AccountHolderType"/>
 *         <element name="AccountBalanceAmount" type="{urn:oecd:ties:ca:v1}AccountBalanceAmountType"/>
 *         <element name="AccountPaymentAmount" type="{urn:oecd:ties:ca:v1}AccountPaymentAmountType" minOccurs="0"/>
 *         <element name="AccountCurrencyTypeCode" type="{urn:oecd:ties:crsfatcacommontypes:v2}ISO_Currency_Code"/>
 *       </sequence>
 *     </restriction>
 *   </complexContent>
 * </complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PartXVIIISlipType", propOrder = { "documentSpecification", "clientAccountNumber",
		"clientAccountNumberTypeCode", "closedClientAccountIndicator", "accountHolder", "accountBalanceAmount",
		"accountPaymentAmount", "accountCurrencyTypeCode" })
public class PartXVIIISlipType implements Serializable {

	// Output order follows propOrder, which matches the schema sequence, so a renamed field must
	// be renamed there too. Required fields are not enforced by JAXB at marshal time unless a
	// schema is set; a null one is just omitted.
	@XmlElement(name = "DocumentSpecification", required = true)
	protected P18SlipDocSpecType documentSpecification;
	// Whitespace is collapsed on unmarshal only: " 12  34 " is read back as "12 34". Marshalling
	// writes the value as stored.
	@XmlElement(name = "ClientAccountNumber", required = true)
	@XmlJavaTypeAdapter(CollapsedStringAdapter.class)
	@XmlSchemaType(name = "token")
	protected String clientAccountNumber;
	// There is no adapter here, so surrounding whitespace from the input is kept exactly as read.
	// The element is optional, and null omits it.
	@XmlElement(name = "ClientAccountNumberTypeCode")
	protected String clientAccountNumberTypeCode;
	// This field is optional and kept as raw text, like the type code above. Nothing in this class
	// limits it to particular indicator values.
	@XmlElement(name = "ClosedClientAccountIndicator")
	protected String closedClientAccountIndicator;
	@XmlElement(name = "AccountHolder", required = true)
	protected P18AccountHolderType accountHolder;
	// Required, unlike the payment amount below. It is written in plain notation with its scale
	// kept, so 5.00 stays "5.00".
	@XmlElement(name = "AccountBalanceAmount", required = true)
	protected BigDecimal accountBalanceAmount;
	// Optional. A null value omits the element entirely rather than writing a zero.
	@XmlElement(name = "AccountPaymentAmount")
	protected AccountPaymentAmountType accountPaymentAmount;
	// Collapsed on unmarshal like the account number. The currency code itself is not checked in
	// this class.
	@XmlElement(name = "AccountCurrencyTypeCode", required = true)
	@XmlJavaTypeAdapter(CollapsedStringAdapter.class)
	@XmlSchemaType(name = "token")
	protected String accountCurrencyTypeCode;

	/**
	 * Gets the value of the documentSpecification property.
	 * 
	 * @return possible object is {@link P18SlipDocSpecType }
	 * 
	 */
	public P18SlipDocSpecType getDocumentSpecification() {
		return documentSpecification;
	}

	/**
	 * Sets the value of the documentSpecification property.
	 * 
	 * @param value allowed object is {@link P18SlipDocSpecType }
	 * 
	 */
	public void setDocumentSpecification(P18SlipDocSpecType value) {
		this.documentSpecification = value;
	}

	/**
	 * Gets the value of the clientAccountNumber property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getClientAccountNumber() {
		return clientAccountNumber;
	}

	/**
	 * Sets the value of the clientAccountNumber property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setClientAccountNumber(String value) {
		this.clientAccountNumber = value;
	}

	/**
	 * Gets the value of the clientAccountNumberTypeCode property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getClientAccountNumberTypeCode() {
		return clientAccountNumberTypeCode;
	}

	/**
	 * Sets the value of the clientAccountNumberTypeCode property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setClientAccountNumberTypeCode(String value) {
		this.clientAccountNumberTypeCode = value;
	}

	/**
	 * Gets the value of the closedClientAccountIndicator property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getClosedClientAccountIndicator() {
		return closedClientAccountIndicator;
	}

	/**
	 * Sets the value of the closedClientAccountIndicator property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setClosedClientAccountIndicator(String value) {
		this.closedClientAccountIndicator = value;
	}

	/**
	 * Gets the value of the accountHolder property.
	 * 
	 * @return possible object is {@link P18AccountHolderType }
	 * 
	 */
	public P18AccountHolderType getAccountHolder() {
		return accountHolder;
	}

	/**
	 * Sets the value of the accountHolder property.
	 * 
	 * @param value allowed object is {@link P18AccountHolderType }
	 * 
	 */
	public void setAccountHolder(P18AccountHolderType value) {
		this.accountHolder = value;
	}

	/**
	 * Gets the value of the accountBalanceAmount property.
	 * 
	 * @return possible object is {@link BigDecimal }
	 * 
	 */
	public BigDecimal getAccountBalanceAmount() {
		return accountBalanceAmount;
	}

	/**
	 * Sets the value of the accountBalanceAmount property.
	 * 
	 * @param value allowed object is {@link BigDecimal }
	 * 
	 */
	public void setAccountBalanceAmount(BigDecimal value) {
		this.accountBalanceAmount = value;
	}

	/**
	 * Gets the value of the accountPaymentAmount property.
	 * 
	 * @return possible object is {@link AccountPaymentAmountType }
	 * 
	 */
	public AccountPaymentAmountType getAccountPaymentAmount() {
		return accountPaymentAmount;
	}

	/**
	 * Sets the value of the accountPaymentAmount property.
	 * 
	 * @param value allowed object is {@link AccountPaymentAmountType }
	 * 
	 */
	public void setAccountPaymentAmount(AccountPaymentAmountType value) {
		this.accountPaymentAmount = value;
	}

	/**
	 * Gets the value of the accountCurrencyTypeCode property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getAccountCurrencyTypeCode() {
		return accountCurrencyTypeCode;
	}

	/**
	 * Sets the value of the accountCurrencyTypeCode property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setAccountCurrencyTypeCode(String value) {
		this.accountCurrencyTypeCode = value;
	}

}
