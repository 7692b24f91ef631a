/*
 * Registers the package's bound types with JAXB through the XmlRegistry, so a JAXBContext built
 * for the package can find every creatable type. Each plain create method returns a new, empty
 * instance from its no-arg constructor, so callers share no state and must fill every field
 * themselves. The three XmlElementDecl methods work differently: each wraps a value in a
 * JAXBElement named in the urn:mo:dsf:aeoi:crs:v1 namespace and scoped to AddressType, so the
 * element name travels with the value.
 */
package ch.section11.tr.mo;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each
 * Java content interface and Java element interface
 * in the ch.section11.tr.mo package.
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * Shared, immutable element names used by the AddressType-scoped methods below. Each local
     * part must match the name in its XmlElementDecl annotation.
     */
    private final static QName _AddressTypeCountryCode_QNAME = new QName("urn:mo:dsf:aeoi:crs:v1", "CountryCode");
    private final static QName _AddressTypeAddressFix_QNAME = new QName("urn:mo:dsf:aeoi:crs:v1", "AddressFix");
    private final static QName _AddressTypeAddressFree_QNAME = new QName("urn:mo:dsf:aeoi:crs:v1", "AddressFree");

    /**
     * JAXB needs a public no-arg constructor to instantiate the registry. The factory holds no
     * state, so any number of instances are interchangeable.
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link MOAEOI }
     * 
     */
    public MOAEOI createMOAEOI() {
        // Returns a new instance on every call; none of these methods cache or reuse objects.
        return new MOAEOI();
    }

    /**
     * Create an instance of {@link MessageSpecType }
     * 
     */
    public MessageSpecType createMessageSpecType() {
        return new MessageSpecType();
    }

    /**
     * Create an instance of {@link CrsBodyType }
     * 
     */
    public CrsBodyType createCrsBodyType() {
        return new CrsBodyType();
    }

    /**
     * Create an instance of {@link CrsBodyType.ReportingGroup }
     * 
     */
    public CrsBodyType.ReportingGroup createCrsBodyTypeReportingGroup() {
        // Nested classes get their own factory methods, named by joining the outer and inner class
        // names.
        return new CrsBodyType.ReportingGroup();
    }

    /**
     * Create an instance of {@link CorrectableAccountReportType }
     * 
     */
    public CorrectableAccountReportType createCorrectableAccountReportType() {
        return new CorrectableAccountReportType();
    }

    /**
     * Create an instance of {@link CorrectableAccountReportType.JointAccount }
     * 
     */
    public CorrectableAccountReportType.JointAccount createCorrectableAccountReportTypeJointAccount() {
        return new CorrectableAccountReportType.JointAccount();
    }

    /**
     * Create an instance of {@link DocSpecType }
     * 
     */
    public DocSpecType createDocSpecType() {
        return new DocSpecType();
    }

    /**
     * Create an instance of {@link FIAccountNumberType }
     * 
     */
    public FIAccountNumberType createFIAccountNumberType() {
        return new FIAccountNumberType();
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
     * Create an instance of {@link TINType }
     * 
     */
    public TINType createTINType() {
        return new TINType();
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
        // The returned name has every part null, and its list parts are created only when their
        // getters are first called.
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
     * Create an instance of {@link AddressFreeType }
     * 
     */
    public AddressFreeType createAddressFreeType() {
        return new AddressFreeType();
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
     * Create an instance of {@link PaymentType }
     * 
     */
    public PaymentType createPaymentType() {
        return new PaymentType();
    }

    /**
     * Create an instance of {@link MonAmntType }
     * 
     */
    public MonAmntType createMonAmntType() {
        // The new amount has neither a value nor a currCode; both must be set before the element
        // carries content.
        return new MonAmntType();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ch.section11.tr.crs3.CountryCodeType }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "urn:mo:dsf:aeoi:crs:v1", name = "CountryCode", scope = AddressType.class)
    public JAXBElement<ch.section11.tr.crs3.CountryCodeType> createAddressTypeCountryCode(ch.section11.tr.crs3.CountryCodeType value) {
        // Builds a JAXBElement from the name, the declared type, the AddressType scope and the
        // value. The scope ties this declaration to CountryCode elements inside AddressType and
        // nowhere else.
        return new JAXBElement<ch.section11.tr.crs3.CountryCodeType>(_AddressTypeCountryCode_QNAME, ch.section11.tr.crs3.CountryCodeType.class, AddressType.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link AddressFixType }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "urn:mo:dsf:aeoi:crs:v1", name = "AddressFix", scope = AddressType.class)
    public JAXBElement<AddressFixType> createAddressTypeAddressFix(AddressFixType value) {
        // Same pattern for AddressFix. The value is wrapped, not copied, so later changes to it
        // show in the element.
        return new JAXBElement<AddressFixType>(_AddressTypeAddressFix_QNAME, AddressFixType.class, AddressType.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link AddressFreeType }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "urn:mo:dsf:aeoi:crs:v1", name = "AddressFree", scope = AddressType.class)
    public JAXBElement<AddressFreeType> createAddressTypeAddressFree(AddressFreeType value) {
        // Same pattern under the AddressFree name; the three methods differ only in their QName
        // and declared type.
        return new JAXBElement<AddressFreeType>(_AddressTypeAddressFree_QNAME, AddressFreeType.class, AddressType.class, value);
    }

}
