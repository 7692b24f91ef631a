/*
 * Registers the package's bound classes with JAXB. It has one no-argument factory method per
 * class, each returning a new empty instance, plus three element declarations that wrap a value in
 * a JAXBElement with a fixed qualified name. JAXB scans this @XmlRegistry class when a context is
 * created for the package. Code that builds documents can call the create methods or construct the
 * classes directly, because the methods add nothing beyond calling new. The three wrapped elements
 * are scoped to AddressType, so their names apply only inside an address.
 */
package ch.section11.tr.crs2.fi;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each
 * Java content interface and Java element interface
 * in the ch.section11.tr.crs2.fi package.
 */
@XmlRegistry
public class ObjectFactory {

    private final static QName _AddressTypeCountryCode_QNAME = new QName("http://www.vero.fi/schemas/keruuskeema", "CountryCode");
    private final static QName _AddressTypeAddressFix_QNAME = new QName("http://www.vero.fi/schemas/keruuskeema", "AddressFix");
    private final static QName _AddressTypeAddressFree_QNAME = new QName("http://www.vero.fi/schemas/keruuskeema", "AddressFree");

    /**
     * JAXB creates the registry reflectively, so it needs this public no-argument constructor.
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link MessageSpecType }
     * 
     */
    public MessageSpecType createMessageSpecType() {
        // Each call returns a new object; nothing is cached or shared between calls.
        return new MessageSpecType();
    }

    /**
     * Create an instance of {@link CorrectableOrganisationPartyType }
     * 
     */
    public CorrectableOrganisationPartyType createCorrectableOrganisationPartyType() {
        return new CorrectableOrganisationPartyType();
    }

    /**
     * Create an instance of {@link AccountReportType }
     * 
     */
    public AccountReportType createAccountReportType() {
        return new AccountReportType();
    }

    /**
     * Create an instance of {@link AccountHolderType }
     * 
     */
    public AccountHolderType createAccountHolderType() {
        return new AccountHolderType();
    }

    /**
     * Create an instance of {@link ControllingPersonType }
     * 
     */
    public ControllingPersonType createControllingPersonType() {
        return new ControllingPersonType();
    }

    /**
     * Create an instance of {@link OrganisationINType }
     * 
     */
    public OrganisationINType createOrganisationINType() {
        return new OrganisationINType();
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
        // Returns an empty NamePersonType whose list getters create their lists on first use.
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
     * Create an instance of {@link AddressFixType }
     * 
     */
    public AddressFixType createAddressFixType() {
        return new AddressFixType();
    }

    /**
     * Create an instance of {@link BirthInfoType }
     * 
     */
    public BirthInfoType createBirthInfoType() {
        return new BirthInfoType();
    }

    /**
     * Create an instance of {@link CountryInfoType }
     * 
     */
    public CountryInfoType createCountryInfoType() {
        return new CountryInfoType();
    }

    /**
     * Create an instance of {@link DocSpecType }
     * 
     */
    public DocSpecType createDocSpecType() {
        return new DocSpecType();
    }

    /**
     * Create an instance of {@link PaymentType }
     * 
     */
    public PaymentType createPaymentType() {
        return new PaymentType();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link CountryCodeType }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://www.vero.fi/schemas/keruuskeema", name = "CountryCode", scope = AddressType.class)
    public JAXBElement<CountryCodeType> createAddressTypeCountryCode(CountryCodeType value) {
        // The scope argument AddressType.class limits this declaration to the content of an
        // address. The declared type CountryCodeType tells JAXB how to bind the value.
        return new JAXBElement<CountryCodeType>(_AddressTypeCountryCode_QNAME, CountryCodeType.class, AddressType.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link AddressFixType }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://www.vero.fi/schemas/keruuskeema", name = "AddressFix", scope = AddressType.class)
    public JAXBElement<AddressFixType> createAddressTypeAddressFix(AddressFixType value) {
        // Same pattern for an AddressFix element. The wrapper carries the name, the declared type
        // AddressFixType and the AddressType scope, together with the given value.
        return new JAXBElement<AddressFixType>(_AddressTypeAddressFix_QNAME, AddressFixType.class, AddressType.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://www.vero.fi/schemas/keruuskeema", name = "AddressFree", scope = AddressType.class)
    public JAXBElement<String> createAddressTypeAddressFree(String value) {
        // Wraps a plain string as an AddressFree element inside an address. The declared type is
        // String, so the value is written as text content.
        return new JAXBElement<String>(_AddressTypeAddressFree_QNAME, String.class, AddressType.class, value);
    }

}
