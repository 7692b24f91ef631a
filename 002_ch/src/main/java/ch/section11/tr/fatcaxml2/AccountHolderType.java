/*
 * Binds an account holder as an individual party, an organisation party, or both, plus an optional
 * holder type code, written in that order. Nothing is imported, so the party classes are the
 * same-named ones of this package, not those of ch.section11.tr.cw.t. All three fields are
 * independent nullable values with plain getters and setters. This class does not check which
 * party is set.
 */
package ch.section11.tr.fatcaxml2;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AccountHolder_Type", propOrder = {
    "individual",
    "organisation",
    "acctHolderType"
})
public class AccountHolderType
    implements Serializable
{

    // Null leaves out the Individual element; setting this does not clear organisation.
    @XmlElement(name = "Individual")
    protected PersonPartyType individual;
    // The same holds for Organisation; callers decide whether one party or both are present.
    @XmlElement(name = "Organisation")
    protected OrganisationPartyType organisation;
    // Written as the enum's code string, and left out when null.
    @XmlElement(name = "AcctHolderType")
    @XmlSchemaType(name = "string")
    protected FatcaAcctHolderTypeEnumType acctHolderType;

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
     *     {@link FatcaAcctHolderTypeEnumType }
     *     
     */
    public FatcaAcctHolderTypeEnumType getAcctHolderType() {
        return acctHolderType;
    }

    /**
     * Sets the value of the acctHolderType property.
     * 
     * @param value
     *     allowed object is
     *     {@link FatcaAcctHolderTypeEnumType }
     *     
     */
    public void setAcctHolderType(FatcaAcctHolderTypeEnumType value) {
        this.acctHolderType = value;
    }

}
