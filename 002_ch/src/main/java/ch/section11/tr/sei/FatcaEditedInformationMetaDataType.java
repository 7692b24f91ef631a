package ch.section11.tr.sei;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * As the root element FatcaEditedInformationMetaData, this class can be marshalled and
 * unmarshalled as a whole document. Child order follows propOrder.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "FatcaEditedInformationMetaDataType", propOrder = {
    "seiXmlVersion",
    "seiDossier",
    "informationOwner",
    "account",
    "person"
})
@XmlRootElement(name = "FatcaEditedInformationMetaData")
public class FatcaEditedInformationMetaDataType implements Serializable {

	// The getters use SEI-prefixed names such as getSEIXmlVersion. With field access, the XML
	// names come from these annotations alone.
	@XmlElement(name = "SEIXmlVersion", required = true)
    protected String seiXmlVersion;

    @XmlElement(name = "SEIDossier", required = true)
    protected SEIDossierType seiDossier;

    @XmlElement(name = "InformationOwner", required = true)
    protected InformationOwnerType informationOwner;

    // A single account per document, while persons repeat.
    @XmlElement(name = "Account", required = true)
    protected AccountType account;
    // One Person element per entry. It is required, though an empty list writes none.
    @XmlElement(name = "Person", required = true)
    protected List<PersonType> person;

    public String getSEIXmlVersion() {
        return seiXmlVersion;
    }

    /**
     * Legt den Wert der seiXmlVersion-Eigenschaft fest.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSEIXmlVersion(String value) {
        this.seiXmlVersion = value;
    }

    /**
     * Ruft den Wert der seiDossier-Eigenschaft ab.
     *
     * @return 
     *     possible object is
     *     {@link SEIDossierType }
     *     
     */
    public SEIDossierType getSEIDossier() {
        return seiDossier;
    }

    /**
     * Legt den Wert der seiDossier-Eigenschaft fest.
     *
     * @param value
     *     allowed object is
     *     {@link SEIDossierType }
     *     
     */
    public void setSEIDossier(SEIDossierType value) {
        this.seiDossier = value;
    }

    /**
     * Ruft den Wert der informationOwner-Eigenschaft ab.
     *
     * @return 
     *     possible object is
     *     {@link InformationOwnerType }
     *     
     */
    public InformationOwnerType getInformationOwner() {
        return informationOwner;
    }

    /**
     * Legt den Wert der informationOwner-Eigenschaft fest.
     *
     * @param value
     *     allowed object is
     *     {@link InformationOwnerType }
     *     
     */
    public void setInformationOwner(InformationOwnerType value) {
        this.informationOwner = value;
    }

    /**
     * Ruft den Wert der account-Eigenschaft ab.
     *
     * @return 
     *     possible object is
     *     {@link AccountType }
     *     
     */
    public AccountType getAccount() {
        return account;
    }

    /**
     * Legt den Wert der account-Eigenschaft fest.
     *
     * @param value
     *     allowed object is
     *     {@link AccountType }
     *     
     */
    public void setAccount(AccountType value) {
        this.account = value;
    }

    /**
     * Gets the value of the person property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the person property.</p>
     * 
     * <p>For example, to add a new item, do as follows:</p>
     * <pre>
     *    getPerson().add(newItem);
     * </pre>
     * 
     * 
     * <p>Objects of the following type(s) are allowed in the list
     * {@link PersonType }
     * 
     * 
     */
    public List<PersonType> getPerson() {
        // Lazy creation keeps getPerson and getFATCAAccountHolder from ever seeing a null list.
        if (person == null) {
            person = new ArrayList<PersonType>();
        }
        return this.person;
    }

    // Returns the first person, in list order, whose relations include SEI504, or null when none
    // does or the list is empty. Later matches are ignored. Calling this leaves an empty person
    // list in place of null.
    public PersonType getFATCAAccountHolder() {
    	for (PersonType personType: getPerson()) {
    		if (personType.getRelationToAccount().contains(RelationToAccountType.SEI504)) {
    			return personType;
    		}
    	}
    	return null;
    }
}
