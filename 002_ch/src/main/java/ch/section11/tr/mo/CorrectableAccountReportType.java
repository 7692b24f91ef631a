/*
 * Models one account report in the XML body. The document spec, account number, holder and balance
 * are marked required, controlling persons and payments are repeatable lists, and the
 * due-diligence procedure, account type and joint-account block are optional. propOrder fixes the
 * element sequence written on marshalling, whatever the field order in the class. With field
 * access the binder fills fields directly: list properties have only lazily initialising getters,
 * and single-valued properties have plain get/set pairs that do no checking. Reports are gathered
 * in the accountReport list of CrsBodyType.ReportingGroup.
 */
package ch.section11.tr.mo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CorrectableAccountReport_Type", propOrder = {
    "docSpec",
    "accountNumber",
    "accountHolder",
    "controllingPerson",
    "accountBalance",
    "payment",
    "ddProcedure",
    "accountType",
    "jointAccount"
})
public class CorrectableAccountReportType
    implements Serializable
{

    // DocSpec, AccountNumber, AccountHolder and AccountBalance are flagged required, but the
    // setters accept null and a null field is omitted on output. The caller or schema validation
    // has to ensure completeness.
    @XmlElement(name = "DocSpec", required = true)
    protected DocSpecType docSpec;
    @XmlElement(name = "AccountNumber", required = true)
    protected FIAccountNumberType accountNumber;
    @XmlElement(name = "AccountHolder", required = true)
    protected AccountHolderType accountHolder;
    // Null until getControllingPerson is called or unmarshalling adds entries; an empty list and a
    // null one both produce no ControllingPerson elements.
    @XmlElement(name = "ControllingPerson")
    protected List<ControllingPersonType> controllingPerson;
    @XmlElement(name = "AccountBalance", required = true)
    protected MonAmntType accountBalance;
    @XmlElement(name = "Payment")
    protected List<PaymentType> payment;
    // The element is DDProcedure and its accessors keep that capitalisation; the value is an
    // OpeningDateEnumType code, a different enum from the one accountType uses.
    @XmlElement(name = "DDProcedure")
    protected OpeningDateEnumType ddProcedure;
    @XmlElement(name = "AccountType")
    protected CrsAccountTypeEnumType accountType;
    // Optional wrapper holding only a number; if it is left null, no JointAccount element is
    // written.
    @XmlElement(name = "JointAccount")
    protected CorrectableAccountReportType.JointAccount jointAccount;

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
     *     {@link FIAccountNumberType }
     *     
     */
    public FIAccountNumberType getAccountNumber() {
        return accountNumber;
    }

    /**
     * Sets the value of the accountNumber property.
     * 
     * @param value
     *     allowed object is
     *     {@link FIAccountNumberType }
     *     
     */
    public void setAccountNumber(FIAccountNumberType value) {
        this.accountNumber = value;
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
        this.accountHolder = value;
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
        // The first call creates and stores an empty ArrayList, so later calls return the same
        // live list; adding to it is the only way to set controlling persons.
        if (controllingPerson == null) {
            controllingPerson = new ArrayList<ControllingPersonType>();
        }
        return this.controllingPerson;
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
        // Same lazy pattern as getControllingPerson: the list is never null, and changes to it are
        // what gets marshalled as Payment elements.
        if (payment == null) {
            payment = new ArrayList<PaymentType>();
        }
        return this.payment;
    }

    /**
     * Gets the value of the ddProcedure property.
     * 
     * @return
     *     possible object is
     *     {@link OpeningDateEnumType }
     *     
     */
    public OpeningDateEnumType getDDProcedure() {
        return ddProcedure;
    }

    /**
     * Sets the value of the ddProcedure property.
     * 
     * @param value
     *     allowed object is
     *     {@link OpeningDateEnumType }
     *     
     */
    public void setDDProcedure(OpeningDateEnumType value) {
        this.ddProcedure = value;
    }

    /**
     * Gets the value of the accountType property.
     * 
     * @return
     *     possible object is
     *     {@link CrsAccountTypeEnumType }
     *     
     */
    public CrsAccountTypeEnumType getAccountType() {
        return accountType;
    }

    /**
     * Sets the value of the accountType property.
     * 
     * @param value
     *     allowed object is
     *     {@link CrsAccountTypeEnumType }
     *     
     */
    public void setAccountType(CrsAccountTypeEnumType value) {
        this.accountType = value;
    }

    /**
     * Gets the value of the jointAccount property.
     * 
     * @return
     *     possible object is
     *     {@link CorrectableAccountReportType.JointAccount }
     *     
     */
    public CorrectableAccountReportType.JointAccount getJointAccount() {
        return jointAccount;
    }

    /**
     * Sets the value of the jointAccount property.
     * 
     * @param value
     *     allowed object is
     *     {@link CorrectableAccountReportType.JointAccount }
     *     
     */
    public void setJointAccount(CorrectableAccountReportType.JointAccount value) {
        this.jointAccount = value;
    }


    // Anonymous nested complex type (its type name is empty) that wraps one required Number
    // element inside JointAccount.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "number"
    })
    public static class JointAccount
        implements Serializable
    {

        // Boxed Integer, so an unset number stays null and is omitted despite the required flag.
        // No range check is made, so zero or negative values pass through unchanged.
        @XmlElement(name = "Number", required = true)
        protected Integer number;

        /**
         * Gets the value of the number property.
         * 
         * @return
         *     possible object is
         *     {@link Integer }
         *     
         */
        public Integer getNumber() {
            return number;
        }

        /**
         * Sets the value of the number property.
         * 
         * @param value
         *     allowed object is
         *     {@link Integer }
         *     
         */
        public void setNumber(Integer value) {
            this.number = value;
        }

    }

}
