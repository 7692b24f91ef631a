/*
 * Holds one account record: doc spec, account number, holder, controlling persons, balance and
 * payments, bound to XML by field. Two more values, receiving country and account average, are
 * held only in memory for processing and never appear in the XML. The list fields are created
 * lazily, so callers fill them by adding to the getter's result.
 */
package ch.section11.tr.crs;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

/**
 * The XmlType gives no namespace here, unlike the common types, so the element names take the
 * package default. propOrder sets the order in which the six bound fields are written.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CorrectableAccountReport_Type", propOrder = {"docSpec", "accountNumber", "accountHolder", "controllingPerson", "accountBalance", "payment"})
public class CorrectableAccountReportType implements Serializable {
    @XmlElement(name = "DocSpec", required = true)
    protected DocSpecType docSpec;
    @XmlElement(name = "AccountNumber", required = true)
    protected FIAccountNumberType accountNumber;
    @XmlElement(name = "AccountHolder", required = true)
    protected AccountHolderType accountHolder;
    // Zero or more entries, with no required flag. It stays null until getControllingPerson is
    // first called.
    @XmlElement(name = "ControllingPerson")
    protected List<ControllingPersonType> controllingPerson;
    @XmlElement(name = "AccountBalance", required = true)
    protected MonAmntType accountBalance;
    @XmlElement(name = "Payment")
    protected List<PaymentType> payment;

    // Marked transient, so JAXB neither reads nor writes it. After unmarshalling it is null until
    // a caller sets it.
    @XmlTransient
    protected CountryCodeType receivingCountry;

    // Also transient: an average balance kept beside the bound accountBalance. It is not written
    // to or read from XML.
    @XmlTransient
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

    public DocSpecType getDocSpec() {
        return docSpec;
    }

    public void setDocSpec(DocSpecType value) {
        this.docSpec = value;
    }

    public FIAccountNumberType getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(FIAccountNumberType value) {
        this.accountNumber = value;
    }

    public AccountHolderType getAccountHolder() {
        return accountHolder;
    }

    public void setAccountHolder(AccountHolderType value) {
        this.accountHolder = value;
    }

    // Creates the list on first access and hands back the live list, so additions are kept. There
    // is no setter.
    public List<ControllingPersonType> getControllingPerson() {
        if (this.controllingPerson == null) {
            this.controllingPerson = new ArrayList<>();
        }

        return this.controllingPerson;
    }

    public MonAmntType getAccountBalance() {
        return accountBalance;
    }

    public void setAccountBalance(MonAmntType value) {
        this.accountBalance = value;
    }

    // Same lazy pattern as getControllingPerson. An account with no payments yields an empty,
    // modifiable list.
    public List<PaymentType> getPayment() {
        if (this.payment == null) {
            this.payment = new ArrayList<>();
        }

        return this.payment;
    }
}
