package ch.section11.tr.crs2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * Output follows propOrder, not field order. ReceivingCountry is written right after DocSpec, and
 * AccountAverage right after AccountBalance. Every name listed here must match a field name
 * exactly.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CorrectableAccountReport_Type", propOrder = {
    "docSpec",
    "receivingCountry",
    "accountNumber",
    "accountHolder",
    "controllingPerson",
    "accountBalance",
    "accountAverage",
    "payment"
})
public class CorrectableAccountReportType
    implements Serializable
{

    @XmlElement(name = "DocSpec", required = true)
    protected DocSpecType docSpec;
    @XmlElement(name = "AccountNumber", required = true)
    protected FIAccountNumberType accountNumber;
    @XmlElement(name = "AccountHolder", required = true)
    protected AccountHolderType accountHolder;
    // Optional and repeating. It is created lazily in getControllingPerson() and has no setter.
    @XmlElement(name = "ControllingPerson")
    protected List<ControllingPersonType> controllingPerson;
    @XmlElement(name = "AccountBalance", required = true)
    protected MonAmntType accountBalance;
    // Optional and repeating, handled the same way as controllingPerson through getPayment().
    @XmlElement(name = "Payment")
    protected List<PaymentType> payment;
    // The crs:v2 namespace is set explicitly on this element and on AccountAverage. The other
    // elements in this class take the namespace that applies to the class by default.
    @XmlElement(name = "ReceivingCountry", namespace = "urn:oecd:ties:crs:v2")
    @XmlSchemaType(name = "string")
    protected CountryCodeType receivingCountry;
    // Optional and in the same explicit namespace as ReceivingCountry. It is null when absent.
    @XmlElement(name = "AccountAverage", namespace = "urn:oecd:ties:crs:v2")
    protected MonAmntType accountAverage;

    public CountryCodeType getReceivingCountry() {
        return receivingCountry;
    }

    public void setReceivingCountry(CountryCodeType receivingCountry) {
        this.receivingCountry = receivingCountry;
    }

    public MonAmntType getAccountAverage() {
        return accountAverage;
    }

    public void setAccountAverage(MonAmntType accountAverage) {
        this.accountAverage = accountAverage;
    }

    // The field order here does not match the XML order in propOrder. Output includes the nested
    // objects' own toString, so it can carry account numbers and holder data.
    @Override
    public String toString() {
        return "CorrectableAccountReportType{" +
            "docSpec=" + docSpec +
            ", accountNumber=" + accountNumber +
            ", accountHolder=" + accountHolder +
            ", controllingPerson=" + controllingPerson +
            ", accountBalance=" + accountBalance +
            ", payment=" + payment +
            ", receivingCountry=" + receivingCountry +
            ", accountAverage=" + accountAverage +
            '}';
    }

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
     * For example, to add a new item, do as follows:
     * <pre>
     *    getControllingPerson().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link ControllingPersonType }
     * 
     * 
     */
    public List<ControllingPersonType> getControllingPerson() {
        // Lazy creation means callers always get a live, non-null list. Adding to it changes this
        // object directly.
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
     * For example, to add a new item, do as follows:
     * <pre>
     *    getPayment().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link PaymentType }
     * 
     * 
     */
    public List<PaymentType> getPayment() {
        // Same lazy pattern as getControllingPerson(). An empty list writes no Payment elements.
        if (payment == null) {
            payment = new ArrayList<PaymentType>();
        }
        return this.payment;
    }

}
