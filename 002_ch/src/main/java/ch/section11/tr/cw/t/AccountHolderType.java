package ch.section11.tr.cw.t;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * Describes an account holder as an Individual or an Organisation, plus optional CRS and FATCA
 * holder-type codes. Every element is optional here, so this class does not check which
 * combination is filled.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AccountHolder_Type", propOrder = {
        "individual", "organisation", "acctHolderTypeCRS", "acctHolderTypeFATCA" })
public class AccountHolderType implements Serializable {

    @XmlElement(name = "Individual")
    protected AccountPersonPartyType individual;
    @XmlElement(name = "Organisation")
    protected AccountholderOrganisationPartyType organisation;
    // The enum is written as its XML string value, so it must match the schema's enumeration.
    @XmlElement(name = "AcctHolderTypeCRS")
    @XmlSchemaType(name = "string")
    protected AcctHolderTypeCrsEnumType acctHolderTypeCRS;
    // This is independent of the CRS code above. Either, both or neither may be set.
    @XmlElement(name = "AcctHolderTypeFATCA")
    @XmlSchemaType(name = "string")
    protected AcctHolderTypeFatcaEnumType acctHolderTypeFATCA;

    /**
     * Gets the value of the individual property.
     *
     * @return possible object is {@link AccountPersonPartyType }
     *
     */
    public AccountPersonPartyType getIndividual() {
        return individual;
    }

    /**
     * Sets the value of the individual property.
     *
     * @param value allowed object is {@link AccountPersonPartyType }
     *
     */
    public void setIndividual(AccountPersonPartyType value) {
        this.individual = value;
    }

    /**
     * Gets the value of the organisation property.
     *
     */
    public AccountholderOrganisationPartyType getOrganisation() {
        return organisation;
    }

    /**
     * Sets the value of the organisation property.
     *
     */
    public void setOrganisation(AccountholderOrganisationPartyType value) {
        this.organisation = value;
    }

    /**
     * Gets the value of the acctHolderTypeCRS property.
     *
     */
    public AcctHolderTypeCrsEnumType getAcctHolderTypeCRS() {
        return acctHolderTypeCRS;
    }

    /**
     * Sets the value of the acctHolderTypeCRS property.
     *
     * @param value allowed object is {@link AcctHolderTypeCrsEnumType }
     *
     */
    public void setAcctHolderTypeCRS(AcctHolderTypeCrsEnumType value) {
        this.acctHolderTypeCRS = value;
    }

    /**
     * Gets the value of the acctHolderTypeFATCA property.
     *
     */
    public AcctHolderTypeFatcaEnumType getAcctHolderTypeFATCA() {
        return acctHolderTypeFATCA;
    }

    /**
     * Sets the value of the acctHolderTypeFATCA property.
     *
     * @param value allowed object is {@link AcctHolderTypeFatcaEnumType }
     *
     */
    public void setAcctHolderTypeFATCA(AcctHolderTypeFatcaEnumType value) {
        this.acctHolderTypeFATCA = value;
    }
}
