/*
 * Acts as the JAXB registry for the SEI schema classes. A JAXBContext built on this package finds
 * it through @XmlRegistry, calls its create methods to instantiate types while unmarshalling, and
 * learns the global element FatcaEditedInformationMetaData from the @XmlElementDecl method. Every
 * create method returns a fresh object with all fields unset. The factory holds no state beyond
 * one constant element name.
 */
package ch.section11.tr.sei;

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
     * This is one shared, immutable element name. The empty namespace URI puts the element in no
     * namespace, matching namespace = "" in the declaration below; the two must agree.
     */
    private final static QName _FatcaEditedInformationMetaData_QNAME = new QName("", "FatcaEditedInformationMetaData");

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: ch.section11.tr.sei
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link AddressType }
     * 
     */
    public AddressType createAddressType() {
        return new AddressType();
    }

    /**
     * Create an instance of {@link AccountType }
     * 
     */
    public AccountType createAccountType() {
        return new AccountType();
    }

    /**
     * Create an instance of {@link ContactPersonType }
     * 
     */
    public ContactPersonType createContactPersonType() {
        return new ContactPersonType();
    }

    /**
     * Create an instance of {@link FatcaEditedInformationMetaDataType }
     * 
     */
    public FatcaEditedInformationMetaDataType createFatcaEditedInformationMetaDataType() {
        return new FatcaEditedInformationMetaDataType();
    }

    /**
     * Create an instance of {@link InformationOwnerType }
     * 
     */
    public InformationOwnerType createInformationOwnerType() {
        return new InformationOwnerType();
    }

    /**
     * Create an instance of {@link PersonType }
     * 
     */
    public PersonType createPersonType() {
        return new PersonType();
    }

    /**
     * Create an instance of {@link SEIDossierType }
     * 
     */
    public SEIDossierType createSEIDossierType() {
        return new SEIDossierType();
    }

    /**
     * Create an instance of {@link SEIDossierUpdateType }
     * 
     */
    public SEIDossierUpdateType createSEIDossierUpdateType() {
        return new SEIDossierUpdateType();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link FatcaEditedInformationMetaDataType }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "", name = "FatcaEditedInformationMetaData")
    public JAXBElement<FatcaEditedInformationMetaDataType> createFatcaEditedInformationMetaData(FatcaEditedInformationMetaDataType value) {
        // Wraps the value under the element name so it can be marshalled as a document root. A
        // null scope makes the declaration global rather than local to an enclosing type.
        return new JAXBElement<FatcaEditedInformationMetaDataType>(_FatcaEditedInformationMetaData_QNAME, FatcaEditedInformationMetaDataType.class, null, value);
    }

}
