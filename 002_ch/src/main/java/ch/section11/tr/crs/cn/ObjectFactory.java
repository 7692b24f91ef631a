/*
 * Serves as the JAXB registry for the package: each method returns a fresh, empty instance of one
 * bound class, including nested classes such as CNCRS.ReportingGroup and AddressType.AddressEN.
 * The factory holds no state, so one instance can serve any number of calls, and every call yields
 * a new object with all fields unset and all lists lazily empty. The enum types have no factory
 * methods here, since their constants are fixed. Callers build a report tree by creating objects
 * here and linking them through the setters and live lists of the classes themselves.
 */
package ch.section11.tr.crs.cn;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each
 * Java content interface and Java element interface
 * in the ch.section11.tr.crs.cn package.
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * Empty public constructor; nothing needs initialising because the class has no fields.
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link CNCRS }
     * 
     */
    public CNCRS createCNCRS() {
        // Returns a new object on every call; no instance is cached or shared.
        return new CNCRS();
    }

    /**
     * Create an instance of {@link CNCRS.ReportingGroup }
     * 
     */
    public CNCRS.ReportingGroup createCNCRSReportingGroup() {
        // The nested class name is joined to its outer class name in the method name, the same
        // pattern as createAddressTypeAddressEN and createBirthInfoTypeCountryInfo.
        return new CNCRS.ReportingGroup();
    }

    /**
     * Create an instance of {@link MessageHeaderType }
     * 
     */
    public MessageHeaderType createMessageHeaderType() {
        return new MessageHeaderType();
    }

    /**
     * Create an instance of {@link AccountReportType }
     * 
     */
    public AccountReportType createAccountReportType() {
        return new AccountReportType();
    }

    /**
     * Create an instance of {@link DocSpecType }
     * 
     */
    public DocSpecType createDocSpecType() {
        return new DocSpecType();
    }

    /**
     * Create an instance of {@link AccountHolderType }
     * 
     */
    public AccountHolderType createAccountHolderType() {
        return new AccountHolderType();
    }

    /**
     * Create an instance of {@link PersonPartyType }
     * 
     */
    public PersonPartyType createPersonPartyType() {
        return new PersonPartyType();
    }

    /**
     * Create an instance of {@link OrganisationPartyType }
     * 
     */
    public OrganisationPartyType createOrganisationPartyType() {
        return new OrganisationPartyType();
    }

    /**
     * Create an instance of {@link ControllingPersonType }
     * 
     */
    public ControllingPersonType createControllingPersonType() {
        return new ControllingPersonType();
    }

    /**
     * Create an instance of {@link INType }
     * 
     */
    public INType createINType() {
        return new INType();
    }

    /**
     * Create an instance of {@link NameOrganisationType }
     * 
     */
    public NameOrganisationType createNameOrganisationType() {
        return new NameOrganisationType();
    }

    /**
     * Create an instance of {@link NamePersonType }
     * 
     */
    public NamePersonType createNamePersonType() {
        return new NamePersonType();
    }

    /**
     * Create an instance of {@link AddressType }
     * 
     */
    public AddressType createAddressType() {
        return new AddressType();
    }

    /**
     * Create an instance of {@link AddressType.AddressEN }
     * 
     */
    public AddressType.AddressEN createAddressTypeAddressEN() {
        return new AddressType.AddressEN();
    }

    /**
     * Create an instance of {@link AddressType.AddressCN }
     * 
     */
    public AddressType.AddressCN createAddressTypeAddressCN() {
        return new AddressType.AddressCN();
    }

    /**
     * Create an instance of {@link AddressFixENType }
     * 
     */
    public AddressFixENType createAddressFixENType() {
        return new AddressFixENType();
    }

    /**
     * Create an instance of {@link AddressFixCNType }
     * 
     */
    public AddressFixCNType createAddressFixCNType() {
        return new AddressFixCNType();
    }

    /**
     * Create an instance of {@link BirthInfoType }
     * 
     */
    public BirthInfoType createBirthInfoType() {
        return new BirthInfoType();
    }

    /**
     * Create an instance of {@link BirthInfoType.CountryInfo }
     * 
     */
    public BirthInfoType.CountryInfo createBirthInfoTypeCountryInfo() {
        return new BirthInfoType.CountryInfo();
    }

    /**
     * Create an instance of {@link PaymentType }
     * 
     */
    public PaymentType createPaymentType() {
        // A PaymentType made here has neither its type nor its amount set. The amount needs a
        // separate MonAmntType, for example one from createMonAmntType below.
        return new PaymentType();
    }

    /**
     * Create an instance of {@link MonAmntType }
     * 
     */
    public MonAmntType createMonAmntType() {
        // Returns an amount with a null value and a null currency code, both left for the caller
        // to set.
        return new MonAmntType();
    }

}
