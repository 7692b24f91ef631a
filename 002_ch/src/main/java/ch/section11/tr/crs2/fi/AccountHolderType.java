/*
 * Describes the holder of a reported account as an Individual or an Organisation element,
 * optionally followed by an AcctHolderType code. All three children are optional in the
 * annotations, and the class enforces no rule between them. Every non-null field is written in the
 * order individual, organisation, acctHolderType, and no setter clears another field.
 */
package ch.section11.tr.crs2.fi;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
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

    // Null whenever the XML had no Individual element. A reader therefore has to test both this
    // field and organisation to learn which kind of holder is present.
    @XmlElement(name = "Individual")
    protected IndividualType individual;
    @XmlElement(name = "Organisation")
    protected OrganisationType organisation;
    // Written after Individual or Organisation because of propOrder, and omitted when null.
    @XmlElement(name = "AcctHolderType")
    protected AcctHolderTypeEnumType acctHolderType;

    /**
     * Gets the value of the individual property.
     * 
     * @return
     *     possible object is
     *     {@link IndividualType }
     *     
     */
    public IndividualType getIndividual() {
        return individual;
    }

    /**
     * Sets the value of the individual property.
     * 
     * @param value
     *     allowed object is
     *     {@link IndividualType }
     *     
     */
    public void setIndividual(IndividualType value) {
        this.individual = value;
    }

    /**
     * Gets the value of the organisation property.
     * 
     * @return
     *     possible object is
     *     {@link OrganisationType }
     *     
     */
    public OrganisationType getOrganisation() {
        return organisation;
    }

    /**
     * Sets the value of the organisation property.
     * 
     * @param value
     *     allowed object is
     *     {@link OrganisationType }
     *     
     */
    public void setOrganisation(OrganisationType value) {
        this.organisation = value;
    }

    /**
     * Gets the value of the acctHolderType property.
     * 
     * @return
     *     possible object is
     *     {@link AcctHolderTypeEnumType }
     *     
     */
    public AcctHolderTypeEnumType getAcctHolderType() {
        return acctHolderType;
    }

    /**
     * Sets the value of the acctHolderType property.
     * 
     * @param value
     *     allowed object is
     *     {@link AcctHolderTypeEnumType }
     *     
     */
    public void setAcctHolderType(AcctHolderTypeEnumType value) {
        this.acctHolderType = value;
    }

}
