/*
 * Gives JAXB and callers one place to create every bound class of this package. Each plain create
 * method simply calls that class's no-argument constructor. JAXB finds this registry through
 * XmlRegistry and reads the element declarations of the package from it. The last three methods
 * differ: each wraps a value in a JAXBElement that carries an element name from the stffatcatypes
 * namespace, so the element name travels with the value. Those declarations apply only inside
 * AddressType.
 */
package ch.section11.tr.fatcaxml2;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * Factory for the schema classes of this package.
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * These qualified names are shared by the wrapper methods below. Each must match the namespace
     * and name in its method's XmlElementDecl, or the wrapped element and the declaration would
     * disagree.
     */
    private final static QName _AddressTypeCountryCode_QNAME = new QName("urn:oecd:ties:stffatcatypes:v2", "CountryCode");
    private final static QName _AddressTypeAddressFix_QNAME = new QName("urn:oecd:ties:stffatcatypes:v2", "AddressFix");
    private final static QName _AddressTypeAddressFree_QNAME = new QName("urn:oecd:ties:stffatcatypes:v2", "AddressFree");

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: ch.section11.tr.fatcaxml2
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link FATCAOECD }
     * 
     */
    public FATCAOECD createFATCAOECD() {
        // Each create method returns a fresh, empty instance with nothing pre-filled, so required
        // fields stay null until they are set.
        return new FATCAOECD();
    }

    /**
     * Create an instance of {@link MessageSpecType }
     * 
     */
    public MessageSpecType createMessageSpecType() {
        return new MessageSpecType();
    }

    /**
     * Create an instance of {@link FatcaType }
     * 
     */
    public FatcaType createFatcaType() {
        return new FatcaType();
    }

    /**
     * Create an instance of {@link FatcaType.ReportingGroup }
     * 
     */
    public FatcaType.ReportingGroup createFatcaTypeReportingGroup() {
        // Methods for nested classes join the outer and inner class names. For example,
        // FatcaType.ReportingGroup becomes createFatcaTypeReportingGroup.
        return new FatcaType.ReportingGroup();
    }

    /**
     * Create an instance of {@link CorrectableReportOrganisationType }
     * 
     */
    public CorrectableReportOrganisationType createCorrectableReportOrganisationType() {
        return new CorrectableReportOrganisationType();
    }

    /**
     * Create an instance of {@link AccountHolderType }
     * 
     */
    public AccountHolderType createAccountHolderType() {
        return new AccountHolderType();
    }

    /**
     * Create an instance of {@link SubstantialOwnerType }
     * 
     */
    public SubstantialOwnerType createSubstantialOwnerType() {
        return new SubstantialOwnerType();
    }

    /**
     * Create an instance of {@link CARRefType }
     * 
     */
    public CARRefType createCARRefType() {
        return new CARRefType();
    }

    /**
     * Create an instance of {@link PaymentType }
     * 
     */
    public PaymentType createPaymentType() {
        return new PaymentType();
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
     * Create an instance of {@link PersonPartyType }
     * 
     */
    public PersonPartyType createPersonPartyType() {
        return new PersonPartyType();
    }

    /**
     * Create an instance of {@link PersonPartyType.BirthInfo }
     * 
     */
    public PersonPartyType.BirthInfo createPersonPartyTypeBirthInfo() {
        return new PersonPartyType.BirthInfo();
    }

    /**
     * Create an instance of {@link PersonPartyType.BirthInfo.CountryInfo }
     * 
     */
    public PersonPartyType.BirthInfo.CountryInfo createPersonPartyTypeBirthInfoCountryInfo() {
        // Two levels of nesting follow the same naming: PersonPartyType, then BirthInfo, then
        // CountryInfo.
        return new PersonPartyType.BirthInfo.CountryInfo();
    }

    /**
     * Create an instance of {@link NamePersonType }
     * 
     */
    public NamePersonType createNamePersonType() {
        return new NamePersonType();
    }

    /**
     * Create an instance of {@link NamePersonType.FirstName }
     * 
     */
    public NamePersonType.FirstName createNamePersonTypeFirstName() {
        // Each name-part wrapper gets its own method even though the shapes match, because each is
        // a separate class.
        return new NamePersonType.FirstName();
    }

    /**
     * Create an instance of {@link NamePersonType.MiddleName }
     * 
     */
    public NamePersonType.MiddleName createNamePersonTypeMiddleName() {
        return new NamePersonType.MiddleName();
    }

    /**
     * Create an instance of {@link NamePersonType.NamePrefix }
     * 
     */
    public NamePersonType.NamePrefix createNamePersonTypeNamePrefix() {
        return new NamePersonType.NamePrefix();
    }

    /**
     * Create an instance of {@link NamePersonType.LastName }
     * 
     */
    public NamePersonType.LastName createNamePersonTypeLastName() {
        return new NamePersonType.LastName();
    }

    /**
     * Create an instance of {@link NameOrganisationType }
     * 
     */
    public NameOrganisationType createNameOrganisationType() {
        // The returned instance has both value and nameType null, so by its equals it equals any
        // other fresh instance.
        return new NameOrganisationType();
    }

    /**
     * Create an instance of {@link TINType }
     * 
     */
    public TINType createTINType() {
        return new TINType();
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
     * Create an instance of {@link CorrectablePoolReportType }
     * 
     */
    public CorrectablePoolReportType createCorrectablePoolReportType() {
        return new CorrectablePoolReportType();
    }

    /**
     * Create an instance of {@link FIAccountNumberType }
     * 
     */
    public FIAccountNumberType createFIAccountNumberType() {
        return new FIAccountNumberType();
    }

    /**
     * Create an instance of {@link MonAmntType }
     * 
     */
    public MonAmntType createMonAmntType() {
        return new MonAmntType();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link CountryCodeType }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "urn:oecd:ties:stffatcatypes:v2", name = "CountryCode", scope = AddressType.class)
    public JAXBElement<CountryCodeType> createAddressTypeCountryCode(CountryCodeType value) {
        // Wraps the country code as a CountryCode element scoped to AddressType. The constructor
        // arguments are the element name, the declared type, the scope and the value, so the
        // returned JAXBElement reports the CountryCode QName from getName.
        return new JAXBElement<CountryCodeType>(_AddressTypeCountryCode_QNAME, CountryCodeType.class, AddressType.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link AddressFixType }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "urn:oecd:ties:stffatcatypes:v2", name = "AddressFix", scope = AddressType.class)
    public JAXBElement<AddressFixType> createAddressTypeAddressFix(AddressFixType value) {
        // Applies the same wrapping to the structured address, under the AddressFix name.
        return new JAXBElement<AddressFixType>(_AddressTypeAddressFix_QNAME, AddressFixType.class, AddressType.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "urn:oecd:ties:stffatcatypes:v2", name = "AddressFree", scope = AddressType.class)
    public JAXBElement<String> createAddressTypeAddressFree(String value) {
        // Wraps a plain String under AddressFree. The declared type String.class tells JAXB to
        // write it as element text.
        return new JAXBElement<String>(_AddressTypeAddressFree_QNAME, String.class, AddressType.class, value);
    }

}
