package ch.section11.tr.fatcaxml2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for CorrectableAccountReport_Type complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CorrectableAccountReport_Type", propOrder = {
    "docSpec",
    "accountNumber",
    "accountClosed",
    "accountHolder",
    "substantialOwner",
    "accountBalance",
    "payment",
    "carRef",
    "additionalData"
})
public class CorrectableAccountReportType
        implements Serializable {

    // Element order on output follows propOrder, not the field order. DocSpec, AccountNumber,
    // AccountHolder and AccountBalance are required by the schema, but nothing here checks that
    // they are set.
    @XmlElement(name = "DocSpec", required = true)
    protected DocSpecType docSpec;
    @XmlElement(name = "AccountNumber", required = true)
    protected FIAccountNumberType accountNumber;
    // This is a Boolean, not a boolean, so it can be null. When it is null the element is omitted,
    // and isAccountClosed returns null.
    @XmlElement(name = "AccountClosed")
    protected Boolean accountClosed;
    @XmlElement(name = "AccountHolder", required = true)
    protected AccountHolderType accountHolder;
    @XmlElement(name = "SubstantialOwner")
    protected List<SubstantialOwnerType> substantialOwner;
    @XmlElement(name = "AccountBalance", required = true)
    protected MonAmntType accountBalance;
    @XmlElement(name = "Payment")
    protected List<PaymentType> payment;
    @XmlElement(name = "CARRef")
    protected CARRefType carRef;
    @XmlElement(name = "AdditionalData")
    protected AdditionalDataType additionalData;
    // This is never marshalled; it only keeps the report's organisations together. It is created
    // here, so getLink never returns null.
    @XmlTransient
    private Link link = new Link();

    /**
     * Gets the value of the link property.
     * 
     * @return
     *     possible object is
     *     {@link Link }
     *     
     */
    public Link getLink() {
        return link;
    }

    /**
     * Copies the reporting FI, sponsor and intermediary of the given link
     * into this report's own link.
     * 
     * @param value
     *     allowed object is
     *     {@link Link }
     *     
     */
    public void setLink(Link value) {
        // A null argument throws a NullPointerException. The reporting FI is always overwritten,
        // even with null. Only one of sponsor and intermediary can be non-null in a Link, so at
        // most one of them replaces otherFI. The DocSpec of the given link is not copied.
        this.setReportingFI(value.getReportingFI());
        this.setSponsor(value.getSponsor());
        this.setIntermediary(value.getIntermediaray());
    }

    public CorrectableReportOrganisationType getReportingFI() {
        return this.getLink().getReportingFI();
    }

    public void setReportingFI(CorrectableReportOrganisationType value) {
        this.getLink().setReportingFI(value);
    }

    public CorrectableReportOrganisationType getSponsor() {
        return this.getLink().getSponsor();
    }

    public void setSponsor(CorrectableReportOrganisationType value) {
        // A null value is ignored, and any existing sponsor or intermediary is kept. The internal
        // type is written onto the caller's object.
        if (Objects.nonNull(value)) {
            // An internal type that is already set is kept. So passing an object typed
            // INTERMEDIARY stores it, but getSponsor then returns null and getIntermediary returns
            // it.
            if (Objects.isNull(value.getInternalType())) {
                value.setInternalType(CorrectOrgaTypeEnum.SPONSOR);
            }
            // Sponsor and intermediary share the one otherFI slot, so this replaces any
            // intermediary set before.
            this.getLink().setOtherFI(value);
        }
    }

    public CorrectableReportOrganisationType getIntermediary() {
        return this.getLink().getIntermediaray();
    }

    public void setIntermediary(CorrectableReportOrganisationType value) {
        if (Objects.nonNull(value)) {
            if (Objects.isNull(value.getInternalType())) {
                value.setInternalType(CorrectOrgaTypeEnum.INTERMEDIARY);
            }
            // Same single slot as setSponsor. The last of the two setters called with a non-null
            // value wins.
            this.getLink().setOtherFI(value);
        }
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
     * Gets the value of the accountClosed property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isAccountClosed() {
        // This may return null when the element was absent.
        return accountClosed;
    }

    /**
     * Sets the value of the accountClosed property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setAccountClosed(Boolean value) {
        this.accountClosed = value;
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
     * Gets the value of the substantialOwner property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the substantialOwner property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getSubstantialOwner().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link SubstantialOwnerType }
     * 
     * 
     */
    public List<SubstantialOwnerType> getSubstantialOwner() {
        if (substantialOwner == null) {
            substantialOwner = new ArrayList<SubstantialOwnerType>();
        }
        return this.substantialOwner;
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
        if (payment == null) {
            payment = new ArrayList<PaymentType>();
        }
        return this.payment;
    }

    /**
     * Gets the value of the carRef property.
     * 
     * @return
     *     possible object is
     *     {@link CARRefType }
     *     
     */
    public CARRefType getCARRef() {
        return carRef;
    }

    /**
     * Sets the value of the carRef property.
     * 
     * @param value
     *     allowed object is
     *     {@link CARRefType }
     *     
     */
    public void setCARRef(CARRefType value) {
        this.carRef = value;
    }

    /**
     * Gets the value of the additionalData property.
     * 
     * @return
     *     possible object is
     *     {@link AdditionalDataType }
     *     
     */
    public AdditionalDataType getAdditionalData() {
        return additionalData;
    }

    /**
     * Sets the value of the additionalData property.
     * 
     * @param value
     *     allowed object is
     *     {@link AdditionalDataType }
     *     
     */
    public void setAdditionalData(AdditionalDataType value) {
        this.additionalData = value;
    }

}
