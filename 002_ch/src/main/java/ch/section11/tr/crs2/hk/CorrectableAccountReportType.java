/*
 * One account record in the report, linking its document spec, account number, holder, optional
 * controlling persons, balance and optional payments. Single-valued parts have setters. The two
 * repeating parts are exposed only as live lists that are created on first read, so callers fill
 * them through the getters. JAXB writes the elements in the propOrder sequence and checks none of
 * the required flags itself.
 */
package ch.section11.tr.crs2.hk;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for CorrectableAccountReport_Type complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CorrectableAccountReport_Type", propOrder = {
    "docSpec",
    "accountNumber",
    "accountHolder",
    "controllingPerson",
    "accountBalance",
    "payment"
})
public class CorrectableAccountReportType {

    // Identifies this record and says whether it is new or a correction. It is required, but
    // nothing here checks it.
    @XmlElement(name = "DocSpec", required = true)
    protected DocSpecType docSpec;
    // Required account number, held in its own type rather than as a plain string.
    @XmlElement(name = "AccountNumber", required = true)
    protected FIAccountNumberType accountNumber;
    // Holds either the individual or the organisation that owns the account, as set up by the
    // caller.
    @XmlElement(name = "AccountHolder", required = true)
    protected AccountHolderType accountHolder;
    // Zero or more controlling persons. An empty or null list writes no ControllingPerson
    // elements.
    @XmlElement(name = "ControllingPerson")
    protected List<ControllingPersonType> controllingPerson;
    // Required balance. A null value would be left out of the XML unless validation stops it.
    @XmlElement(name = "AccountBalance", required = true)
    protected MonAmntType accountBalance;
    // Zero or more payments, each written in list order.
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
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link ControllingPersonType }
     * 
     * 
     */
    public List<ControllingPersonType> getControllingPerson() {
        // Lazy creation means that simply reading this property on a fresh object allocates an
        // empty list. Anything added to the returned list is what gets marshalled.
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
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link PaymentType }
     * 
     * 
     */
    public List<PaymentType> getPayment() {
        // Works the same way as getControllingPerson: the list is created once, then shared, so
        // clearing the returned list removes every payment from this record.
        if (payment == null) {
            payment = new ArrayList<PaymentType>();
        }
        return this.payment;
    }

}
