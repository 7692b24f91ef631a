package ch.section11.tr.cw.t;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A substantial owner is an Individual or an Organisation, written in that order. Both are
 * optional here, so this class does not enforce the choice.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SubstantionalOwnerParty_Type", propOrder = {
        "individual", "organisation"})
public class SubstantionalOwnerPartyType implements Serializable {

    @XmlElement(name = "Individual")
    protected PersonPartyType individual;
    // Uses the plain OrganisationPartyType, not the account-holder organisation type that
    // AccountHolderType uses.
    @XmlElement(name = "Organisation")
    protected OrganisationPartyType organisation;

    /**
     * Gets the value of the individual property.
     *
     * @return possible object is {@link PersonPartyType }
     *
     */
    public PersonPartyType getIndividual() {
        return individual;
    }

    /**
     * Sets the value of the individual property.
     *
     * @param value allowed object is {@link PersonPartyType }
     *
     */
    public void setIndividual(PersonPartyType value) {
        this.individual = value;
    }

    public OrganisationPartyType getOrganisation() {
        return organisation;
    }

    public void setOrganisation(OrganisationPartyType value) {
        this.organisation = value;
    }

}
