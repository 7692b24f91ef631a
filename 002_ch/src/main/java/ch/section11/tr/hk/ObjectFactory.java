/*
 * Serves as the JAXB registry for the package: a JAXBContext built on it finds every bound class
 * through its create methods, plus three element declarations scoped to AddressType. The plain
 * create methods return new empty instances, which the caller then fills through their setters and
 * lists. The three JAXBElement methods wrap a value together with its element name, declared type
 * and scope, so the marshaller can write the right tag for it. The QName constants and the
 * namespaces in the XmlElementDecl annotations must name the same namespace and local part, or
 * marshalled and unmarshalled elements will not line up.
 */
package ch.section11.tr.hk;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each 
 * Java content interface and Java element interface 
 * generated in the ch.section11.tr.hk package. 
 * 
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * QName objects are immutable, so one static instance per element name is shared by every
     * JAXBElement the factory creates.
     */
    private final static QName _AddressTypeCountryCode_QNAME = new QName("http://www.ird.gov.hk/AEOI/crs/v1", "CountryCode");
    private final static QName _AddressTypeAddressFree_QNAME = new QName("http://www.ird.gov.hk/AEOI/crs/v1", "AddressFree");
    private final static QName _AddressTypeAddressFix_QNAME = new QName("http://www.ird.gov.hk/AEOI/crs/v1", "AddressFix");

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: ch.section11.tr.hk
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link AEOIReport }
     * 
     */
    public AEOIReport createAEOIReport() {
        // Returns a fresh object on each call. No instance is cached, so two calls never return
        // the same report.
        return new AEOIReport();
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
        // ReportingGroup is a static nested class of CrsBodyType, which is why it can be created
        // without any CrsBodyType instance.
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
        // CountryInfo is nested inside BirthInfo, which is nested inside PersonPartyType. All of
        // them are static, so each can be created on its own.
        return new PersonPartyType.BirthInfo.CountryInfo();
    }

    /**
     * Create an instance of {@link OrganisationPartyType }
     * 
     */
    public OrganisationPartyType createOrganisationPartyType() {
        return new OrganisationPartyType();
    }

    /**
     * Create an instance of {@link NamePersonType }
     * 
     */
    public NamePersonType createNamePersonType() {
        return new NamePersonType();
    }

    /**
     * Create an instance of {@link NameOrganisationType }
     * 
     */
    public NameOrganisationType createNameOrganisationType() {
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
     * Create an instance of {@link OrganisationINType }
     * 
     */
    public OrganisationINType createOrganisationINType() {
        return new OrganisationINType();
    }

    /**
     * Create an instance of {@link AddressType }
     * 
     */
    public AddressType createAddressType() {
        return new AddressType();
    }

    /**
     * Create an instance of {@link AddressFreeType }
     * 
     */
    public AddressFreeType createAddressFreeType() {
        return new AddressFreeType();
    }

    /**
     * Create an instance of {@link AddressFixType }
     * 
     */
    public AddressFixType createAddressFixType() {
        return new AddressFixType();
    }

    /**
     * Create an instance of {@link MonAmntType }
     * 
     */
    public MonAmntType createMonAmntType() {
        return new MonAmntType();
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
    @XmlElementDecl(namespace = "http://www.ird.gov.hk/AEOI/crs/v1", name = "CountryCode", scope = AddressType.class)
    public JAXBElement<CountryCodeType> createAddressTypeCountryCode(CountryCodeType value) {
        // The third argument, AddressType.class, is the scope: it ties this element name to
        // AddressType content only, matching the scope in the annotation above.
        return new JAXBElement<CountryCodeType>(_AddressTypeCountryCode_QNAME, CountryCodeType.class, AddressType.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link AddressFreeType }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://www.ird.gov.hk/AEOI/crs/v1", name = "AddressFree", scope = AddressType.class)
    public JAXBElement<AddressFreeType> createAddressTypeAddressFree(AddressFreeType value) {
        // Builds a new JAXBElement on each call. The AddressFreeType object is held by reference,
        // so later changes to it show through the wrapper.
        return new JAXBElement<AddressFreeType>(_AddressTypeAddressFree_QNAME, AddressFreeType.class, AddressType.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link AddressFixType }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://www.ird.gov.hk/AEOI/crs/v1", name = "AddressFix", scope = AddressType.class)
    public JAXBElement<AddressFixType> createAddressTypeAddressFix(AddressFixType value) {
        // Follows the same pattern for AddressFix: the name comes from the shared QName, the
        // declared type is AddressFixType and the scope is AddressType.
        return new JAXBElement<AddressFixType>(_AddressTypeAddressFix_QNAME, AddressFixType.class, AddressType.class, value);
    }

}
