package ch.section11.tr.sei;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

/**
 * Field access: JAXB maps these fields directly and ignores the getters, so XML element names come
 * only from the annotations below. Elements are written in propOrder sequence, and every mapped
 * field must appear in that list. The two transient fields stay out of it.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AccountType", propOrder = {
    "accountNumber",
    "docRefID",
    "accountPoolReportType",
    "aggregatedAccounts",
    "previouslyReportedAccount",
    "accountRelationships",
    "multipleSpecifiedUSPersons",
    "fatcaFinancialAccount",
    "accountClassification",
    "accountCategory",
    "accountType",
    "consentReceived",
    "tinSpecifiedUSPersonAvailable",
    "dueDilligenceRegulationsElected",
    "definitionRegulationsElected",
    "usAccount",
    "individualAccountUSIndicia",
    "individualAccountUSIndiciaComments",
    "organisationAccountUSIndicia",
    "organisationAccountUSIndiciaComments",
    "commentsPassiveNFFE",
    "commentsNPFFI"
})
public class AccountType implements Serializable {

	// Changing this value makes instances serialized under the current value fail to deserialize.
	private static final long serialVersionUID = -2465466445306711415L;

    // required only marks the element as mandatory in the mapping. The setters below accept null
    // without checks.
    @XmlElement(name = "AccountNumber", required = true)
    protected String accountNumber;
	
    @XmlElement(name = "DocRefID", required = true)
    protected String docRefID;
    
    // Enum-valued elements are declared as schema strings, and the XML carries each constant's
    // value text.
    @XmlElement(name = "AccountPoolReportType", required = true)
    @XmlSchemaType(name = "string")
    protected FatcaAcctPoolReportTypeType accountPoolReportType;
    
    @XmlElement(name = "AggregatedAccounts", required = true)
    @XmlSchemaType(name = "string")
    protected YesNoType aggregatedAccounts;
    
    @XmlElement(name = "PreviouslyReportedAccount", required = true)
    @XmlSchemaType(name = "string")
    protected YesNoType previouslyReportedAccount;
    
    @XmlElement(name = "AccountRelationships", required = false)
    protected String accountRelationships;
    
    @XmlElement(name = "MultipleSpecifiedUSPersons", required = true)
    @XmlSchemaType(name = "string")
    protected YesNoType multipleSpecifiedUSPersons;
    
    @XmlElement(name = "FATCAFinancialAccount", required = true)
    @XmlSchemaType(name = "string")
    protected YesNoType fatcaFinancialAccount;
    // AccountClassificationType writes its value text, for example "New Account", not the constant
    // name.
    @XmlElement(name = "AccountClassification", required = true)
    @XmlSchemaType(name = "string")
    protected AccountClassificationType accountClassification;
    @XmlElement(name = "AccountCategory", required = true)
    @XmlSchemaType(name = "string")
    protected AccountCategoryType accountCategory;
    
    // Optional, unlike AccountCategory above it. It may be null after reading, and a null value is
    // left out of the output.
    @XmlElement(name = "AccountType", required = false)
    @XmlSchemaType(name = "string")
    protected AccountTypeType accountType;
    
    @XmlElement(name = "ConsentReceived", required = true)
    @XmlSchemaType(name = "string")
    protected YesNoType consentReceived;
    @XmlElement(name = "TINSpecifiedUSPersonAvailable", required = true)
    @XmlSchemaType(name = "string")
    protected YesNoType tinSpecifiedUSPersonAvailable;
    
    // Plain strings, not enums: any text is marshalled as given.
    @XmlElement(name = "DueDilligenceRegulationsElected", required = true)
    protected String dueDilligenceRegulationsElected;
    
    @XmlElement(name = "DefinitionRegulationsElected", required = true)
    protected String definitionRegulationsElected;
    
    @XmlElement(name = "USAccount", required = true)
    @XmlSchemaType(name = "string")
    protected YesNoType usAccount;
    // Each list entry becomes its own IndividualAccountUSIndicia element carrying the constant's
    // value, for example SEI201. The list is optional and may stay null until its getter runs.
    @XmlElement(name = "IndividualAccountUSIndicia")
    @XmlSchemaType(name = "string")
    protected List<IndividualAccountUSIndiciaType> individualAccountUSIndicia;
    @XmlElement(name = "IndividualAccountUSIndiciaComments")
    protected String individualAccountUSIndiciaComments;
    @XmlElement(name = "OrganisationAccountUSIndicia")
    @XmlSchemaType(name = "string")
    protected List<OrganisationAccountUSIndiciaType> organisationAccountUSIndicia;
    @XmlElement(name = "OrganisationAccountUSIndiciaComments")
    protected String organisationAccountUSIndiciaComments;
    
    @XmlElement(name = "CommentsPassiveNFFE")
    protected String commentsPassiveNFFE;
    
    @XmlElement(name = "CommentsNPFFI")
    protected String commentsNPFFI;
    
	// XmlTransient keeps addOns and markAsDeleted out of the XML. Both are still part of Java
	// serialization, since neither uses the transient keyword.
	@XmlTransient
	protected AccountTypeAddOns addOns;
	@XmlTransient
	private boolean markAsDeleted;

	/**
     * Ruft den Wert der accountNumber-Eigenschaft ab.
     *
     * @return 
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAccountNumber() {
		return accountNumber;
	}
    
	// Prefers the SEI account ID from the add-ons and falls back to the XML account number only
	// when that ID is null; an empty ID is returned as is. Calling this creates the add-ons object
	// if it was absent.
	public String getAccountNumberForELAR() {
		String retVal = getAddOns().getSeiAccountID();
		if (retVal == null) {
			retVal = getAccountNumber();
		}
		return retVal;
	}

	/**
     * Legt den Wert der accountNumber-Eigenschaft fest.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAccountNumber(String value) {
        this.accountNumber = value;
    }

    public String getDocRefID() {
		return docRefID;
	}

	public void setDocRefID(String docRefID) {
		this.docRefID = docRefID;
	}

	public FatcaAcctPoolReportTypeType getAccountPoolReportType() {
		return accountPoolReportType;
	}

	public void setAccountPoolReportType(FatcaAcctPoolReportTypeType accountPoolReportType) {
		this.accountPoolReportType = accountPoolReportType;
	}

	public YesNoType getAggregatedAccounts() {
		return aggregatedAccounts;
	}

	public void setAggregatedAccounts(YesNoType aggregatedAccounts) {
		this.aggregatedAccounts = aggregatedAccounts;
	}

	public YesNoType getPreviouslyReportedAccount() {
		return previouslyReportedAccount;
	}

	public void setPreviouslyReportedAccount(YesNoType previouslyReportedAccount) {
		this.previouslyReportedAccount = previouslyReportedAccount;
	}

	public String getAccountRelationships() {
		return accountRelationships;
	}

	public void setAccountRelationships(String accountRelationships) {
		this.accountRelationships = accountRelationships;
	}

	public YesNoType getMultipleSpecifiedUSPersons() {
		return multipleSpecifiedUSPersons;
	}

	public void setMultipleSpecifiedUSPersons(YesNoType multipleSpecifiedUSPersons) {
		this.multipleSpecifiedUSPersons = multipleSpecifiedUSPersons;
	}

	/**
     * Ruft den Wert der fatcaFinancialAccount-Eigenschaft ab.
     *
     * @return 
     *     possible object is
     *     {@link YesNoType }
     *     
     */
    public YesNoType getFATCAFinancialAccount() {
        return fatcaFinancialAccount;
    }

    /**
     * Legt den Wert der fatcaFinancialAccount-Eigenschaft fest.
     *
     * @param value
     *     allowed object is
     *     {@link YesNoType }
     *     
     */
    public void setFATCAFinancialAccount(YesNoType value) {
        this.fatcaFinancialAccount = value;
    }

    /**
     * Ruft den Wert der accountClassification-Eigenschaft ab.
     *
     * @return 
     *     possible object is
     *     {@link AccountClassificationType }
     *     
     */
    public AccountClassificationType getAccountClassification() {
        return accountClassification;
    }

    /**
     * Legt den Wert der accountClassification-Eigenschaft fest.
     *
     * @param value
     *     allowed object is
     *     {@link AccountClassificationType }
     *     
     */
    public void setAccountClassification(AccountClassificationType value) {
        this.accountClassification = value;
    }

    public AccountCategoryType getAccountCategory() {
		return accountCategory;
	}

	public void setAccountCategory(AccountCategoryType accountCategory) {
		this.accountCategory = accountCategory;
	}

	/**
     * Ruft den Wert der accountType-Eigenschaft ab.
     *
     * @return 
     *     possible object is
     *     {@link AccountTypeType }
     *     
     */
    public AccountTypeType getAccountType() {
        return accountType;
    }

    /**
     * Legt den Wert der accountType-Eigenschaft fest.
     *
     * @param value
     *     allowed object is
     *     {@link AccountTypeType }
     *     
     */
    public void setAccountType(AccountTypeType value) {
        this.accountType = value;
    }
    
    /**
     * Ruft den Wert der consentReceived-Eigenschaft ab.
     *
     * @return 
     *     possible object is
     *     {@link YesNoType }
     *     
     */
    public YesNoType getConsentReceived() {
        return consentReceived;
    }

    /**
     * Legt den Wert der consentReceived-Eigenschaft fest.
     *
     * @param value
     *     allowed object is
     *     {@link YesNoType }
     *     
     */
    public void setConsentReceived(YesNoType value) {
        this.consentReceived = value;
    }

    /**
     * Ruft den Wert der tinSpecifiedUSPersonAvailable-Eigenschaft ab.
     *
     * @return 
     *     possible object is
     *     {@link YesNoType }
     *     
     */
    public YesNoType getTINSpecifiedUSPersonAvailable() {
        return tinSpecifiedUSPersonAvailable;
    }

    /**
     * Legt den Wert der tinSpecifiedUSPersonAvailable-Eigenschaft fest.
     *
     * @param value
     *     allowed object is
     *     {@link YesNoType }
     *     
     */
    public void setTINSpecifiedUSPersonAvailable(YesNoType value) {
        this.tinSpecifiedUSPersonAvailable = value;
    }

	public String getDueDilligenceRegulationsElected() {
		return dueDilligenceRegulationsElected;
	}

	public void setDueDilligenceRegulationsElected(String dueDilligenceRegulationsElected) {
		this.dueDilligenceRegulationsElected = dueDilligenceRegulationsElected;
	}

	public String getDefinitionRegulationsElected() {
		return definitionRegulationsElected;
	}

	public void setDefinitionRegulationsElected(String definitionRegulationsElected) {
		this.definitionRegulationsElected = definitionRegulationsElected;
	}

	/**
     * Ruft den Wert der usAccount-Eigenschaft ab.
     *
     * @return 
     *     possible object is
     *     {@link YesNoType }
     *     
     */
    public YesNoType getUSAccount() {
        return usAccount;
    }

    /**
     * Legt den Wert der usAccount-Eigenschaft fest.
     *
     * @param value
     *     allowed object is
     *     {@link YesNoType }
     *     
     */
    public void setUSAccount(YesNoType value) {
        this.usAccount = value;
    }

    /**
     * Gets the value of the individualAccountUSIndicia property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the individualAccountUSIndicia property.</p>
     * 
     * <p>For example, to add a new item, do as follows:</p>
     * <pre>
     *    getIndividualAccountUSIndicia().add(newItem);
     * </pre>
     * 
     * 
     * <p>Objects of the following type(s) are allowed in the list
     * {@link IndividualAccountUSIndiciaType }
     * 
     * 
     */
    public List<IndividualAccountUSIndiciaType> getIndividualAccountUSIndicia() {
        // Lazily created so callers can add to it directly. After any call the field is an empty
        // list rather than null, and toString then shows it as [].
        if (individualAccountUSIndicia == null) {
            individualAccountUSIndicia = new ArrayList<IndividualAccountUSIndiciaType>();
        }
        return this.individualAccountUSIndicia;
    }

    /**
     * Ruft den Wert der individualAccountUSIndiciaComments-Eigenschaft ab.
     *
     * @return 
     *     possible object is
     *     {@link String }
     *     
     */
    public String getIndividualAccountUSIndiciaComments() {
        return individualAccountUSIndiciaComments;
    }

    /**
     * Legt den Wert der individualAccountUSIndiciaComments-Eigenschaft fest.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setIndividualAccountUSIndiciaComments(String value) {
        this.individualAccountUSIndiciaComments = value;
    }

    /**
     * Gets the value of the organisationAccountUSIndicia property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the organisationAccountUSIndicia property.</p>
     * 
     * <p>For example, to add a new item, do as follows:</p>
     * <pre>
     *    getOrganisationAccountUSIndicia().add(newItem);
     * </pre>
     * 
     * 
     * <p>Objects of the following type(s) are allowed in the list
     * {@link OrganisationAccountUSIndiciaType }
     * 
     * 
     */
    public List<OrganisationAccountUSIndiciaType> getOrganisationAccountUSIndicia() {
        // Same lazy creation as the individual indicia list.
        if (organisationAccountUSIndicia == null) {
            organisationAccountUSIndicia = new ArrayList<OrganisationAccountUSIndiciaType>();
        }
        return this.organisationAccountUSIndicia;
    }

    /**
     * Ruft den Wert der organisationAccountUSIndiciaComments-Eigenschaft ab.
     *
     * @return 
     *     possible object is
     *     {@link String }
     *     
     */
    public String getOrganisationAccountUSIndiciaComments() {
        return organisationAccountUSIndiciaComments;
    }

    /**
     * Legt den Wert der organisationAccountUSIndiciaComments-Eigenschaft fest.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setOrganisationAccountUSIndiciaComments(String value) {
        this.organisationAccountUSIndiciaComments = value;
    }

    public String getCommentsPassiveNFFE() {
		return commentsPassiveNFFE;
	}

	public void setCommentsPassiveNFFE(String commentsPassiveNFFE) {
		this.commentsPassiveNFFE = commentsPassiveNFFE;
	}

	public String getCommentsNPFFI() {
		return commentsNPFFI;
	}

	public void setCommentsNPFFI(String commentsNPFFI) {
		this.commentsNPFFI = commentsNPFFI;
	}

	// Never returns null: an absent add-ons object is created and kept. A getter call therefore
	// changes state and later toString output.
	public AccountTypeAddOns getAddOns() {
		if (Objects.isNull(addOns)) {
			addOns = new AccountTypeAddOns();
		}
		return addOns;
	}

	// Accepts null, and the next getAddOns call replaces it with a fresh add-ons object.
	public void setAddOns(AccountTypeAddOns addOns) {
		this.addOns = addOns;
	}
	
	public boolean isMarkAsDeleted() {
		return markAsDeleted;
	}

	// Only sets this flag. The object keeps all its data and still marshals in full.
	public void setMarkAsDeleted(boolean markAsDeleted) {
		this.markAsDeleted = markAsDeleted;
	}

	@Override
	public String toString() {
		// Reads fields directly, not through the getters. Lists and add-ons print as null if never
		// accessed, and printing never creates them.
		return "AccountType [accountNumber=" + accountNumber + ", docRefID=" + docRefID + ", accountPoolReportType="
				+ accountPoolReportType + ", aggregatedAccounts=" + aggregatedAccounts + ", previouslyReportedAccount="
				+ previouslyReportedAccount + ", accountRelationships=" + accountRelationships
				+ ", multipleSpecifiedUSPersons=" + multipleSpecifiedUSPersons + ", fatcaFinancialAccount="
				+ fatcaFinancialAccount + ", accountClassification=" + accountClassification + ", accountCategory="
				+ accountCategory + ", accountType=" + accountType + ", consentReceived=" + consentReceived
				+ ", tinSpecifiedUSPersonAvailable=" + tinSpecifiedUSPersonAvailable
				+ ", dueDilligenceRegulationsElected=" + dueDilligenceRegulationsElected
				+ ", definitionRegulationsElected=" + definitionRegulationsElected + ", usAccount=" + usAccount
				+ ", individualAccountUSIndicia=" + individualAccountUSIndicia + ", individualAccountUSIndiciaComments="
				+ individualAccountUSIndiciaComments + ", organisationAccountUSIndicia=" + organisationAccountUSIndicia
				+ ", organisationAccountUSIndiciaComments=" + organisationAccountUSIndiciaComments
				+ ", commentsPassiveNFFE=" + commentsPassiveNFFE + ", commentsNPFFI=" + commentsNPFFI + ", addOns="
				+ addOns + ", markAsDeleted=" + markAsDeleted + "]";
	}
}
