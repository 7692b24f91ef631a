package ch.section11.tr.cw.t;

import ch.section11.tr.fatcaxml2.CorrectOrgaTypeEnum;
import ch.section11.tr.fatcaxml2.MonAmntType;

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
 * propOrder fixes the output order of the elements. Change it only together with the schema.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CorrectableAccountReport_Type", propOrder = {
    "docSpec",
    "accountNumber",
    "accountHolder",
    "substantialOwner",
    "controllingPerson",
    "accountBalance",
    "payment",
    "additionalData" })
public class CorrectableAccountReportType implements Serializable {
	
	@XmlElement(name = "DocSpec", required = true)
    protected DocSpecType docSpec;
	@XmlElement(name = "AccountNumber", required = true)
    protected AccountNumber_Type accountNumber;
    @XmlElement(name = "AccountHolder", required = true)
    protected AccountHolderType accountHolder;
    @XmlElement(name = "SubstantialOwner")
    protected List<SubstantionalOwnerPartyType> substantialOwner;
    @XmlElement(name = "ControllingPerson")
    protected List<ControllingPersonType> controllingPerson;
    @XmlElement(name = "AccountBalance", required = true)
    protected MonAmntType accountBalance;
    @XmlElement(name = "Payment")
    protected List<PaymentType> payment;
    @XmlElement(name = "AdditionalData")
    protected AdditionalDataType additionalData;
    // This field is transient: the reporting FI and sponsor travel with the report in memory but
    // are never marshalled.
    @XmlTransient
    private Link link;
    
    // This constructor is the only place link is assigned, so getLink never returns null.
    public CorrectableAccountReportType() {
    	link = new Link();
    }
    
    public Link getLink() {
    	return link;
    }
    
	// Copies the reporting FI and sponsor into the existing Link instead of replacing it. A null
	// argument throws NullPointerException. An intermediary in the argument's Link is not copied,
	// because getSponsor returns null for it.
	public void setLink(Link link) {
    	setReportingFI( link.getReportingFI() );
    	setSponsor( link.getSponsor() );
	}
	
    public CorrectableOrganisationPartyType getReportingFI() {
    	return getLink().getReportingFI();
    }
	
	public void setReportingFI(CorrectableOrganisationPartyType reportingFI) {
	    getLink().setReportingFI( reportingFI );
	}
	
	public CorrectableOrganisationPartyType getSponsor() {
    	return getLink().getSponsor();
    }
	
	// A null sponsor is ignored, so any earlier otherFI stays in place.
	public void setSponsor(CorrectableOrganisationPartyType sponsor) {
		if (Objects.nonNull(sponsor)) {
			// An untyped sponsor is tagged SPONSOR so that Link.getSponsor recognises it. Note
			// that this changes the caller's object. A type that is already set, such as
			// INTERMEDIARY, is kept, and getSponsor then returns null.
			if (Objects.isNull(sponsor.getInternalType())) {
				sponsor.setInternalType(CorrectOrgaTypeEnum.SPONSOR);
			}
		    getLink().setOtherFI( sponsor );
		    // The sponsor's DocSpec fields are copied into the Link's own spec. A null DocSpec
		    // resets that spec to a fresh, empty one.
		    getLink().setDocumentSpec(sponsor.getDocSpec());
		}
	}
	
    /**
     * Gets the value of the docSpec property.
     *
     */
    public DocSpecType getDocSpec() {
        return docSpec;
    }

    /**
     * Sets the value of the docSpec property.
     *
     */
    public void setDocSpec(DocSpecType value) {
        this.docSpec = value;
    }

    /**
     * Gets the value of the accountNumber property.
     *
     * @return possible object is {@link AccountNumber_Type }
     *
     */
    public AccountNumber_Type getAccountNumber() {
        return accountNumber;
    }

    /**
     * Sets the value of the accountNumber property.
     *
     * @param value allowed object is {@link AccountNumber_Type }
     *
     */
    public void setAccountNumber(AccountNumber_Type value) {
        this.accountNumber = value;
    }

    /**
     * Gets the value of the accountHolder property.
     *
     */
    public AccountHolderType getAccountHolder() {
        return accountHolder;
    }

    /**
     * Sets the value of the accountHolder property.
     *
     */
    public void setAccountHolder(AccountHolderType value) {
        this.accountHolder = value;
    }

    /**
     * Gets the value of the substantialOwner property.
     *
     */
    public List<SubstantionalOwnerPartyType> getSubstantialOwner() {
        // Lazily created live list with no setter. An empty list writes no SubstantialOwner
        // elements.
        if (substantialOwner == null) {
            substantialOwner = new ArrayList<SubstantionalOwnerPartyType>();
        }
        return this.substantialOwner;
    }

    /**
     * Gets the value of the controllingPerson property.
     *
     */
    public List<ControllingPersonType> getControllingPerson() {
        // Lazily created live list. Add ControllingPerson entries through the returned reference.
        if (controllingPerson == null) {
            controllingPerson = new ArrayList<ControllingPersonType>();
        }
        return this.controllingPerson;
    }

    /**
     * Gets the value of the accountBalance property.
     *
     * @return possible object is {@link MonAmntType }
     *
     */
    public MonAmntType getAccountBalance() {
        return accountBalance;
    }

    /**
     * Sets the value of the accountBalance property.
     *
     * @param value allowed object is {@link MonAmntType }
     *
     */
    public void setAccountBalance(MonAmntType value) {
        this.accountBalance = value;
    }

    /**
     * Gets the value of the payment property.
     *
     */
    public List<PaymentType> getPayment() {
        // Lazily created live list. Payment is optional, so the list may stay empty.
        if (payment == null) {
            payment = new ArrayList<PaymentType>();
        }
        return this.payment;
    }

    /**
     * Gets the value of the additionalData property.
     *
     */
    public AdditionalDataType getAdditionalData() {
        return additionalData;
    }

    /**
     * Sets the value of the additionalData property.
     *
     */
    public void setAdditionalData(AdditionalDataType value) {
        this.additionalData = value;
    }

}
