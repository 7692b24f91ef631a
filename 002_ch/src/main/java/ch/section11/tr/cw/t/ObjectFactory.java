/*
 * Registry that JAXB uses to find and create the schema classes of this package. Each create
 * method returns a fresh, empty instance, takes no arguments and keeps no shared state. A
 * JAXBContext built for the package locates this class through the XmlRegistry annotation. Callers
 * can use it as one place to build objects, then fill them through setters or through the lists
 * returned by getters.
 */
package ch.section11.tr.cw.t;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * Factory for the schema classes of this package.
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: ch.section11.tr.cw.t
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link MessageSpecType }
     * 
     */
    public MessageSpecType createMessageSpecType() {
        // Each call makes a new object, so two calls never return the same instance.
        return new MessageSpecType();
    }

    /**
     * Create an instance of {@link DocSpecType }
     * 
     */
    public DocSpecType createDocSpecType() {
        return new DocSpecType();
    }

    /**
     * Create an instance of {@link OrganisationPartyType }
     * 
     */
    public OrganisationPartyType createOrganisationPartyType() {
        return new OrganisationPartyType();
    }

    /**
     * Create an instance of {@link AccountholderOrganisationPartyType }
     * 
     */
    public AccountholderOrganisationPartyType createAccountholderOrganisationPartyType() {
        return new AccountholderOrganisationPartyType();
    }

    /**
     * Create an instance of {@link PersonPartyType }
     * 
     */
    public PersonPartyType createPersonPartyType() {
        // Nothing is prefilled here; the returned object is what its no-argument constructor
        // gives.
        return new PersonPartyType();
    }

    /**
     * Create an instance of {@link PersonPartyType.BirthInfo }
     * 
     */
    public PersonPartyType.BirthInfo createPersonPartyTypeBirthInfo() {
        // The qualified new shows BirthInfo is a static nested class of PersonPartyType, so it can
        // be created without an outer instance.
        return new PersonPartyType.BirthInfo();
    }

    /**
     * Create an instance of {@link PersonPartyType.BirthInfo.CountryInfo }
     * 
     */
    public PersonPartyType.BirthInfo.CountryInfo createPersonPartyTypeBirthInfoCountryInfo() {
        // Nested two levels deep and also static, so neither a PersonPartyType nor a BirthInfo
        // object is needed to create it.
        return new PersonPartyType.BirthInfo.CountryInfo();
    }

    /**
     * Create an instance of {@link AccountPersonPartyType }
     * 
     */
    public AccountPersonPartyType createAccountPersonPartyType() {
        return new AccountPersonPartyType();
    }

    /**
     * Create an instance of {@link AccountPersonPartyType.BirthInfo }
     * 
     */
    public AccountPersonPartyType.BirthInfo createAccountPersonPartyTypeBirthInfo() {
        // AccountPersonPartyType has its own nested BirthInfo, created here the same way as the
        // PersonPartyType one.
        return new AccountPersonPartyType.BirthInfo();
    }

    /**
     * Create an instance of {@link AccountPersonPartyType.BirthInfo.CountryInfo }
     * 
     */
    public AccountPersonPartyType.BirthInfo.CountryInfo createAccountPersonPartyTypeBirthInfoCountryInfo() {
        return new AccountPersonPartyType.BirthInfo.CountryInfo();
    }

    /**
     * Create an instance of {@link ControllingPersonType }
     * 
     */
    public ControllingPersonType createControllingPersonType() {
        // The Individual element of the new object stays null until setIndividual is called.
        return new ControllingPersonType();
    }

    /**
     * Create an instance of {@link TINType }
     * 
     */
    public TINType createTINType() {
        // Instances go into the TIN list of AccountholderOrganisationPartyType, which accepts only
        // TINType entries.
        return new TINType();
    }

    /**
     * Create an instance of {@link AccountNumber_Type }
     * 
     */
    public AccountNumber_Type createAccountNumber_Type() {
        return new AccountNumber_Type();
    }

    /**
     * Create an instance of {@link PaymentType }
     * 
     */
    public PaymentType createPaymentType() {
        return new PaymentType();
    }

    /**
     * Create an instance of {@link AccountHolderType }
     * 
     */
    public AccountHolderType createAccountHolderType() {
        return new AccountHolderType();
    }

    /**
     * Create an instance of {@link CorrectableAccountReportType }
     * 
     */
    public CorrectableAccountReportType createCorrectableAccountReportType() {
        return new CorrectableAccountReportType();
    }

    /**
     * Create an instance of {@link CorrectableNilReportType }
     * 
     */
    public CorrectableNilReportType createCorrectableNilReportType() {
        return new CorrectableNilReportType();
    }

    /**
     * Create an instance of {@link CorrectableOrganisationPartyType }
     * 
     */
    public CorrectableOrganisationPartyType createCorrectableOrganisationPartyType() {
        return new CorrectableOrganisationPartyType();
    }

    /**
     * Create an instance of {@link FatcaCrsType }
     * 
     */
    public FatcaCrsType createFatcaCrsType() {
        return new FatcaCrsType();
    }

    /**
     * Create an instance of {@link FatcaCrsType.ReportingGroup }
     * 
     */
    public FatcaCrsType.ReportingGroup createFatcaCrsTypeReportingGroup() {
        // Created standalone, not attached to any FatcaCrsType instance.
        return new FatcaCrsType.ReportingGroup();
    }

}
