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
 * Element order in the XML follows propOrder, and every mapped field must be listed there or JAXB
 * rejects the class. addOns and fatcaAcctHolder are XmlTransient: they stay out of the XML, but
 * Java serialization and toString still carry them.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PersonType", propOrder = {
    "fiSpecificPersonID",
    "personCategory",
    "relationToAccount",
    "personType",
    "confirmationSpecifiedUSPerson",
    "firstName",
    "middleName",
    "lastName",
    "gender",
    "birthDate",
    "deceased",
    "organisationName",
    "personAddress"
})
public class PersonType implements Serializable {

    // Java serialization rejects a stream whose serialVersionUID differs from this one, so change
    // it only when the field layout changes incompatibly.
    private static final long serialVersionUID = 3166239863184953303L;
    @XmlElement(name = "FISpecificPersonID", required = true)
    protected String fiSpecificPersonID;
    @XmlElement(name = "PersonCategory", required = true)
    @XmlSchemaType(name = "string")
    protected PersonCategoryType personCategory;
    // This element repeats once per relation. The list has no setter and is filled through
    // getRelationToAccount.
    @XmlElement(name = "RelationToAccount", required = true)
    @XmlSchemaType(name = "string")
    protected List<RelationToAccountType> relationToAccount;
    @XmlElement(name = "PersonType", required = true)
    @XmlSchemaType(name = "string")
    protected PersonTypeType personType;
    @XmlElement(name = "ConfirmationSpecifiedUSPerson")
    @XmlSchemaType(name = "string")
    protected YesNoType confirmationSpecifiedUSPerson;
    @XmlElement(name = "FirstName")
    protected String firstName;
    @XmlElement(name = "MiddleName")
    protected String middleName;
    @XmlElement(name = "LastName")
    protected String lastName;
    @XmlElement(name = "Gender")
    @XmlSchemaType(name = "string")
    protected GenderType gender;
    @XmlElement(name = "BirthDate")
    protected String birthDate;
    @XmlElement(name = "Deceased")
    @XmlSchemaType(name = "string")
    protected YesNoType deceased;
    @XmlElement(name = "OrganisationName")
    protected String organisationName;
    @XmlElement(name = "PersonAddress", required = true)
    protected AddressType personAddress;
    // addOns is left out of the XML but is still Java-serialized, so PersonTypeAddOns must stay
    // Serializable.
    @XmlTransient
    protected PersonTypeAddOns addOns;
    @XmlTransient
    private boolean fatcaAcctHolder;

    // This flag is never written to the XML; it only lives on the Java object.
    public boolean isFatcaAcctHolder() {
        return fatcaAcctHolder;
    }

    public void setFatcaAcctHolder(boolean fatcaAcctHolder) {
        this.fatcaAcctHolder = fatcaAcctHolder;
    }

    public PersonTypeAddOns getAddOns() {
        // This never returns null: missing add-ons are created here and kept, so later calls see
        // the same instance.
        if (Objects.isNull(addOns)) {
            addOns = new PersonTypeAddOns();
        }
        return addOns;
    }

    public void setAddOns(PersonTypeAddOns addOns) {
        this.addOns = addOns;
    }

    /**
     * Gets the value of the fiSpecificPersonID property.
     *
     */
    public String getFISpecificPersonID() {
        return fiSpecificPersonID;
    }

    /**
     * Sets the value of the fiSpecificPersonID property.
     *
     */
    public void setFISpecificPersonID(String value) {
        this.fiSpecificPersonID = value;
    }

    /**
     * Gets the value of the personCategory property.
     *
     */
    public PersonCategoryType getPersonCategory() {
        return personCategory;
    }

    /**
     * Sets the value of the personCategory property.
     *
     */
    public void setPersonCategory(PersonCategoryType value) {
        this.personCategory = value;
    }

    /**
     * Gets the value of the relationToAccount property.
     * <p>This accessor method returns a reference to the live list.
     * The returned list is not a snapshot.
     */
    public List<RelationToAccountType> getRelationToAccount() {
        // The list is created on first access. A null field marshals as no RelationToAccount
        // elements, even though the schema marks the element as required.
        if (relationToAccount == null) {
            relationToAccount = new ArrayList<>();
        }
        return this.relationToAccount;
    }

    /**
     * Gets the value of the personType property.
     *
     */
    public PersonTypeType getPersonType() {
        return personType;
    }

    /**
     * Sets the value of the personType property.
     *
     */
    public void setPersonType(PersonTypeType value) {
        this.personType = value;
    }

    /**
     * Gets the value of the confirmationSpecifiedUSPerson property.
     *
     */
    public YesNoType getConfirmationSpecifiedUSPerson() {
        return confirmationSpecifiedUSPerson;
    }

    /**
     * Sets the value of the confirmationSpecifiedUSPerson property.
     *
     */
    public void setConfirmationSpecifiedUSPerson(YesNoType value) {
        this.confirmationSpecifiedUSPerson = value;
    }

    /**
     * Gets the value of the firstName property.

     */
    public String getFirstName() {
        return firstName;
    }

    /**
     * Sets the value of the firstName property.

     */
    public void setFirstName(String value) {
        this.firstName = value;
    }

    /**
     * Gets the value of the middleName property.

     */
    public String getMiddleName() {
        return middleName;
    }

    /**
     * Sets the value of the middleName property.

     */
    public void setMiddleName(String value) {
        this.middleName = value;
    }

    /**
     * Gets the value of the lastName property.

     */
    public String getLastName() {
        return lastName;
    }

    /**
     * Sets the value of the lastName property.

     */
    public void setLastName(String value) {
        this.lastName = value;
    }

    /**
     * Gets the value of the gender property.

     */
    public GenderType getGender() {
        return gender;
    }

    /**
     * Sets the value of the gender property.

     */
    public void setGender(GenderType value) {
        this.gender = value;
    }

    /**
     * Gets the value of the birthDate property.

     */
    public String getBirthDate() {
        return birthDate;
    }

    /**
     * Sets the value of the birthDate property.

     */
    public void setBirthDate(String value) {
        this.birthDate = value;
    }

    /**
     * Gets the value of the deceased property.

     */
    public YesNoType getDeceased() {
        return deceased;
    }

    /**
     * Sets the value of the deceased property.

     */
    public void setDeceased(YesNoType value) {
        this.deceased = value;
    }

    /**
     * Gets the value of the organisationName property.

     */
    public String getOrganisationName() {
        return organisationName;
    }

    /**
     * Sets the value of the organisationName property.

     */
    public void setOrganisationName(String value) {
        this.organisationName = value;
    }

    /**
     * Gets the value of the personAddress property.

     */
    public AddressType getPersonAddress() {
        return personAddress;
    }

    /**
     * Sets the value of the personAddress property.

     */
    public void setPersonAddress(AddressType value) {
        this.personAddress = value;
    }

    // Gives the label used in tables. For INDIVIDUAL it is "lastName, firstName", e.g. "Doe,
    // Jane", and a missing part prints as "null". Any other person type, or none, falls back to
    // organisationName, which may itself be null.
    public String getNameForTable() {
        if (PersonTypeType.INDIVIDUAL.equals(getPersonType())) {
            return getLastName() + ", " + getFirstName();
        } else {
            return getOrganisationName();
        }
    }

    @Override
    public String toString() {
        // This reads addOns directly instead of through getAddOns, so printing never creates the
        // add-on object; add-ons that were never set show as null.
        return "PersonType [fiSpecificPersonID=" + fiSpecificPersonID
                + ", personCategory=" + personCategory
                + ", relationToAccount=" + relationToAccount
                + ", personType=" + personType
                + ", confirmationSpecifiedUSPerson=" + confirmationSpecifiedUSPerson
                + ", firstName=" + firstName
                + ", middleName=" + middleName
                + ", lastName=" + lastName
                + ", gender=" + gender
                + ", birthDate=" + birthDate
                + ", deceased=" + deceased
                + ", organisationName=" + organisationName
                + ", personAddress=" + personAddress
                + ", addOns=" + addOns
                + ", fatcaAcctHolder=" + fatcaAcctHolder
                + "]";
    }
}
