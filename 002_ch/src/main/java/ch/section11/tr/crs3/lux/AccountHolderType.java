/*
 * Models an account holder in the OECD CRS namespace: optional equity interest types, a
 * self-certification marker, the holder as either an individual or an organisation, and an
 * optional holder type. Individual and Organisation are two separate nullable fields, and nothing
 * here stops both or neither from being set, so the caller decides which one to fill. The equity
 * interest types live in a lazily created list that is changed in place rather than replaced.
 */
package ch.section11.tr.crs3.lux;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for AccountHolder_Type complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AccountHolder_Type", namespace = "urn:oecd:ties:crs:v3", propOrder = {
    "equityInterestType",
    "selfCert",
    "individual",
    "organisation",
    "acctHolderType"
})
public class AccountHolderType implements Serializable {

    // May repeat. Unmarshalling adds to this list directly, and the field stays null until that
    // happens or until the getter is first called.
    @XmlElement(name = "EquityInterestType", namespace = "urn:oecd:ties:crs:v3")
    protected List<EquityInterestTypeEnumType> equityInterestType;
    // The only required element; it is written second, after any equity interest types.
    @XmlElement(name = "SelfCert", namespace = "urn:oecd:ties:crs:v3", required = true)
    protected CrsSelfCertEnumType selfCert;
    // This field and organisation are both written if both are set. To emit a single holder, set
    // one and leave the other null.
    @XmlElement(name = "Individual", namespace = "urn:oecd:ties:crs:v3")
    protected PersonPartyType individual;
    @XmlElement(name = "Organisation", namespace = "urn:oecd:ties:crs:v3")
    protected OrganisationPartyType organisation;
    // Optional classification, independent of which of individual or organisation is set; no check
    // ties the two together.
    @XmlElement(name = "AcctHolderType", namespace = "urn:oecd:ties:crs:v3")
    protected CrsAcctHolderTypeEnumType acctHolderType;

    /**
     * Gets the value of the equityInterestType property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the equityInterestType property.
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link EquityInterestTypeEnumType }
     * 
     * 
     */
    public List<EquityInterestTypeEnumType> getEquityInterestType() {
        // Creating the list on first access means callers never get null and can add straight to
        // the result; for example, getEquityInterestType().add(value) on a fresh object gives a
        // one-element list.
        if (equityInterestType == null) {
            equityInterestType = new ArrayList<EquityInterestTypeEnumType>();
        }
        // Returns the live list with no copy. Clearing it removes every EquityInterestType element
        // from the next marshal, and an empty list writes none.
        return this.equityInterestType;
    }

    /**
     * Gets the value of the selfCert property.
     * 
     * @return
     *     possible object is
     *     {@link CrsSelfCertEnumType }
     *     
     */
    public CrsSelfCertEnumType getSelfCert() {
        return selfCert;
    }

    /**
     * Sets the value of the selfCert property.
     * 
     * @param value
     *     allowed object is
     *     {@link CrsSelfCertEnumType }
     *     
     */
    public void setSelfCert(CrsSelfCertEnumType value) {
        this.selfCert = value;
    }

    /**
     * Gets the value of the individual property.
     * 
     * @return
     *     possible object is
     *     {@link PersonPartyType }
     *     
     */
    public PersonPartyType getIndividual() {
        return individual;
    }

    /**
     * Sets the value of the individual property.
     * 
     * @param value
     *     allowed object is
     *     {@link PersonPartyType }
     *     
     */
    public void setIndividual(PersonPartyType value) {
        // Does not clear organisation, so switching a holder from organisation to individual also
        // needs setOrganisation(null).
        this.individual = value;
    }

    /**
     * Gets the value of the organisation property.
     * 
     * @return
     *     possible object is
     *     {@link OrganisationPartyType }
     *     
     */
    public OrganisationPartyType getOrganisation() {
        return organisation;
    }

    /**
     * Sets the value of the organisation property.
     * 
     * @param value
     *     allowed object is
     *     {@link OrganisationPartyType }
     *     
     */
    public void setOrganisation(OrganisationPartyType value) {
        this.organisation = value;
    }

    /**
     * Gets the value of the acctHolderType property.
     * 
     * @return
     *     possible object is
     *     {@link CrsAcctHolderTypeEnumType }
     *     
     */
    public CrsAcctHolderTypeEnumType getAcctHolderType() {
        return acctHolderType;
    }

    /**
     * Sets the value of the acctHolderType property.
     * 
     * @param value
     *     allowed object is
     *     {@link CrsAcctHolderTypeEnumType }
     *     
     */
    public void setAcctHolderType(CrsAcctHolderTypeEnumType value) {
        this.acctHolderType = value;
    }

}
