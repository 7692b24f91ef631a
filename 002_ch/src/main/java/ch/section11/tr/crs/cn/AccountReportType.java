/*
 * Gathers everything reported for one account into the AccountReport_Type XML element: identifying
 * and status values, a balance, the holder, and repeatable controlling persons and payments. JAXB
 * binds the fields directly and emits them in the eleven-entry propOrder, so reordering that list
 * changes the element order of every report. Single values use plain getters and setters, while
 * the two lists are reached only through getters that create them on first use. No accessor
 * validates its input, so the required flags are met only if callers set each required field
 * before marshalling.
 */
package ch.section11.tr.crs.cn;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * propOrder uses field names, and every bound field must appear here exactly once; a new field
 * needs an entry at the position its element should take.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AccountReport_Type", propOrder = {
    "docSpec",
    "accountNumber",
    "closedAccount",
    "dueDiligenceInd",
    "selfCertification",
    "accountBalance",
    "accountHolder",
    "accountHolderType",
    "openingFIName",
    "controllingPerson",
    "payment"
})
public class AccountReportType
    implements Serializable
{

    // Required, yet null until set; JAXB then writes no DocSpec element.
    @XmlElement(name = "DocSpec", required = true)
    protected DocSpecType docSpec;
    @XmlElement(name = "AccountNumber", required = true)
    protected String accountNumber;
    // Kept as a String, so the caller supplies the exact text, and nothing here parses or checks
    // it.
    @XmlElement(name = "ClosedAccount", required = true)
    protected String closedAccount;
    // Typed as AccountTreatmentType, so only the codes N and P can be written; an input code
    // outside the enum maps to no constant.
    @XmlElement(name = "DueDiligenceInd", required = true)
    protected AccountTreatmentType dueDiligenceInd;
    // Also plain text, passed through unchanged like ClosedAccount.
    @XmlElement(name = "SelfCertification", required = true)
    protected String selfCertification;
    // Required balance as a MonAmntType; the setter stores the reference without checking for
    // null.
    @XmlElement(name = "AccountBalance", required = true)
    protected MonAmntType accountBalance;
    @XmlElement(name = "AccountHolder", required = true)
    protected AccountHolderType accountHolder;
    // Optional; when set it is written as its @XmlEnumValue code, for example CRS101 for CRS_101,
    // and when null the element is omitted.
    @XmlElement(name = "AccountHolderType")
    protected AccountHolderTypeEnumType accountHolderType;
    // Optional free text, left out of the output while it is null.
    @XmlElement(name = "OpeningFIName")
    protected String openingFIName;
    // Optional and repeatable; it starts as null and is created by getControllingPerson.
    @XmlElement(name = "ControllingPerson")
    protected List<ControllingPersonType> controllingPerson;
    // Optional and repeatable like controllingPerson, and written after it as the last elements of
    // the report.
    @XmlElement(name = "Payment")
    protected List<PaymentType> payment;

    /**
     * Gets the value of the docSpec property.
     * 
     * @return
     *     possible object is
     *     {@link DocSpecType }
     *     
     */
    public DocSpecType getDocSpec() {
        return docSpec;
    }

    /**
     * Sets the value of the docSpec property.
     * 
     * @param value
     *     allowed object is
     *     {@link DocSpecType }
     *     
     */
    public void setDocSpec(DocSpecType value) {
        this.docSpec = value;
    }

    /**
     * Gets the value of the accountNumber property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAccountNumber() {
        return accountNumber;
    }

    /**
     * Sets the value of the accountNumber property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAccountNumber(String value) {
        // Stores the number as given; no format or length rule is applied here.
        this.accountNumber = value;
    }

    /**
     * Gets the value of the closedAccount property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getClosedAccount() {
        return closedAccount;
    }

    /**
     * Sets the value of the closedAccount property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setClosedAccount(String value) {
        this.closedAccount = value;
    }

    /**
     * Gets the value of the dueDiligenceInd property.
     * 
     * @return
     *     possible object is
     *     {@link AccountTreatmentType }
     *     
     */
    public AccountTreatmentType getDueDiligenceInd() {
        return dueDiligenceInd;
    }

    /**
     * Sets the value of the dueDiligenceInd property.
     * 
     * @param value
     *     allowed object is
     *     {@link AccountTreatmentType }
     *     
     */
    public void setDueDiligenceInd(AccountTreatmentType value) {
        this.dueDiligenceInd = value;
    }

    /**
     * Gets the value of the selfCertification property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSelfCertification() {
        return selfCertification;
    }

    /**
     * Sets the value of the selfCertification property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSelfCertification(String value) {
        this.selfCertification = value;
    }

    /**
     * Gets the value of the accountBalance property.
     * 
     * @return
     *     possible object is
     *     {@link MonAmntType }
     *     
     */
    public MonAmntType getAccountBalance() {
        // Returns null if no balance was set or read.
        return accountBalance;
    }

    /**
     * Sets the value of the accountBalance property.
     * 
     * @param value
     *     allowed object is
     *     {@link MonAmntType }
     *     
     */
    public void setAccountBalance(MonAmntType value) {
        this.accountBalance = value;
    }

    /**
     * Gets the value of the accountHolder property.
     * 
     * @return
     *     possible object is
     *     {@link AccountHolderType }
     *     
     */
    public AccountHolderType getAccountHolder() {
        return accountHolder;
    }

    /**
     * Sets the value of the accountHolder property.
     * 
     * @param value
     *     allowed object is
     *     {@link AccountHolderType }
     *     
     */
    public void setAccountHolder(AccountHolderType value) {
        // Stores the holder by reference, so later edits to that AccountHolderType object still
        // show in this report.
        this.accountHolder = value;
    }

    /**
     * Gets the value of the accountHolderType property.
     * 
     * @return
     *     possible object is
     *     {@link AccountHolderTypeEnumType }
     *     
     */
    public AccountHolderTypeEnumType getAccountHolderType() {
        return accountHolderType;
    }

    /**
     * Sets the value of the accountHolderType property.
     * 
     * @param value
     *     allowed object is
     *     {@link AccountHolderTypeEnumType }
     *     
     */
    public void setAccountHolderType(AccountHolderTypeEnumType value) {
        // Null removes AccountHolderType from the output; it does not reset any other field.
        this.accountHolderType = value;
    }

    /**
     * Gets the value of the openingFIName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getOpeningFIName() {
        return openingFIName;
    }

    /**
     * Sets the value of the openingFIName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setOpeningFIName(String value) {
        this.openingFIName = value;
    }

    /**
     * Gets the value of the controllingPerson property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the controllingPerson property.
     * 
     */
    public List<ControllingPersonType> getControllingPerson() {
        // Creates the list on the first call, so the getter never returns null, and an untouched
        // property marshals as no ControllingPerson elements.
        if (controllingPerson == null) {
            controllingPerson = new ArrayList<ControllingPersonType>();
        }
        return this.controllingPerson;
    }

    /**
     * Gets the value of the payment property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the payment property.
     * 
     */
    public List<PaymentType> getPayment() {
        // Each call returns the same list, so calling getPayment().add(p) twice leaves two entries
        // and produces two Payment elements.
        if (payment == null) {
            payment = new ArrayList<PaymentType>();
        }
        return this.payment;
    }

}
