/*
 * Registry that JAXB reads to learn this package's types and root element. One method builds a
 * bare metadata bean, and the other wraps such a bean as the namespaced root element needed for
 * marshalling.
 */
package de.obleria.ideasy.sendermetadata.v1_2;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each 
 * Java content interface and Java element interface 
 * generated in the de.obleria.ideasy.sendermetadata.v1_2 package. 
 * 
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * Namespace and local name of the root element; they must match the namespace in package-info
     * and the XmlElementDecl below.
     */
    private final static QName _FATCAIDESSenderFileMetadata_QNAME = new QName("urn:fatca:idessenderfilemetadata", "FATCAIDESSenderFileMetadata");

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: de.obleria.ideasy.sendermetadata.v1_2
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link FATCAIDESSenderFileMetadataType }
     * 
     */
    public FATCAIDESSenderFileMetadataType createFATCAIDESSenderFileMetadataType() {
        return new FATCAIDESSenderFileMetadataType();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link FATCAIDESSenderFileMetadataType }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "urn:fatca:idessenderfilemetadata", name = "FATCAIDESSenderFileMetadata")
    public JAXBElement<FATCAIDESSenderFileMetadataType> createFATCAIDESSenderFileMetadata(FATCAIDESSenderFileMetadataType value) {
        // Scope null marks a global element. The value is wrapped as is, not copied, so later
        // changes to it reach the element.
        return new JAXBElement<FATCAIDESSenderFileMetadataType>(_FATCAIDESSenderFileMetadata_QNAME, FATCAIDESSenderFileMetadataType.class, null, value);
    }

}
