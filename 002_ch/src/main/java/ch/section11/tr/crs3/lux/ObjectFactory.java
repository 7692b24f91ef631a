/*
 * Acts as the JAXB registry for this package. JAXB calls its create methods to build content
 * objects and reads its @XmlElementDecl methods to learn element declarations. The plain create
 * methods each return a new instance built with a no-argument constructor. The three JAXBElement
 * methods wrap a value under a fixed name in the commontypesfatcacrs:v2 namespace, scoped to
 * AddressType. Application code can also call any of these methods instead of using constructors
 * directly.
 */
package ch.section11.tr.crs3.lux;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each 
 * Java content interface and Java element interface 
 * generated in the ch.section11.tr.crs3.lux package. 
 * 
 */
@XmlRegistry
public class ObjectFactory {

    private final static QName _AddressTypeCountryCode_QNAME = new QName("urn:oecd:ties:commontypesfatcacrs:v2", "CountryCode");
    private final static QName _AddressTypeAddressFix_QNAME = new QName("urn:oecd:ties:commontypesfatcacrs:v2", "AddressFix");
    private final static QName _AddressTypeAddressFree_QNAME = new QName("urn:oecd:ties:commontypesfatcacrs:v2", "AddressFree");

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: ch.section11.tr.crs3.lux
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link AEOILUX }
     * 
     */
    public AEOILUX createAEOILUX() {
        return new AEOILUX();
    }

    /**
     * Create an instance of {@link AEOICRS }
     * 
     */
    public AEOICRS createAEOICRS() {
        return new AEOICRS();
    }

    /**
     * Create an instance of {@link AEOICRS.ReportContent }
     * 
     */
    public AEOICRS.ReportContent createAEOICRSReportContent() {
        // ReportContent is a static nested class, so it is created without any enclosing AEOICRS
        // instance.
        return new AEOICRS.ReportContent();
    }

    /**
     * Create an instance of {@link AEOIDepositor }
     * 
     */
    public AEOIDepositor createAEOIDepositor() {
        return new AEOIDepositor();
    }

    /**
     * Create an instance of {@link AEOIReportingFIType }
     * 
     */
    public AEOIReportingFIType createAEOIReportingFIType() {
        return new AEOIReportingFIType();
    }

    /**
     * Create an instance of {@link AEOIADDRESS }
     * 
     */
    public AEOIADDRESS createAEOIADDRESS() {
        return new AEOIADDRESS();
    }

    /**
     * Create an instance of {@link AEOIPERSON }
     * 
     */
    public AEOIPERSON createAEOIPERSON() {
        return new AEOIPERSON();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link CountryCodeType }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "urn:oecd:ties:commontypesfatcacrs:v2", name = "CountryCode", scope = AddressType.class)
    public JAXBElement<CountryCodeType> createAddressTypeCountryCode(CountryCodeType value) {
        // With scope AddressType.class, the CountryCode declaration applies only inside
        // AddressType content. The declared type CountryCodeType.class tells the marshaller how to
        // write the wrapped value.
        return new JAXBElement<CountryCodeType>(_AddressTypeCountryCode_QNAME, CountryCodeType.class, AddressType.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link AddressFixType }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "urn:oecd:ties:commontypesfatcacrs:v2", name = "AddressFix", scope = AddressType.class)
    public JAXBElement<AddressFixType> createAddressTypeAddressFix(AddressFixType value) {
        // Wraps a structured AddressFix value under the same AddressType scope, so it can go into
        // a list of mixed address elements next to CountryCode and AddressFree.
        return new JAXBElement<AddressFixType>(_AddressTypeAddressFix_QNAME, AddressFixType.class, AddressType.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "urn:oecd:ties:commontypesfatcacrs:v2", name = "AddressFree", scope = AddressType.class)
    public JAXBElement<String> createAddressTypeAddressFree(String value) {
        // AddressFree carries a plain String. The wrapper is what distinguishes this free text
        // from other string-typed elements when they appear in the same content.
        return new JAXBElement<String>(_AddressTypeAddressFree_QNAME, String.class, AddressType.class, value);
    }

}
