/*
 * Registers the package's types with JAXB. When a JAXBContext is built from this package,
 * XmlRegistry and XmlElementDecl declare FATCAFileErrorNotification in
 * urn:fatca:fatcanotificationbase as a root element backed by FATCAFileErrorNotificationType. The
 * create methods return new, empty instances. The notification must be wrapped by
 * createFATCAFileErrorNotification before it can be marshalled as a document.
 */
package de.obleria.ideasy.notify.error.v2_2;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each 
 * Java content interface and Java element interface 
 * generated in the de.obleria.ideasy.notify.error.v2_2 package. 
 * 
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * A single qualified name shared by the element declaration and every wrapper built below; its
     * namespace matches the package default in package-info.
     */
    private final static QName _FATCAFileErrorNotification_QNAME = new QName("urn:fatca:fatcanotificationbase", "FATCAFileErrorNotification");

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: de.obleria.ideasy.notify.error.v2_2
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link FATCAFileErrorNotificationType }
     * 
     */
    public FATCAFileErrorNotificationType createFATCAFileErrorNotificationType() {
        // Returns an object with every field null; the caller fills the required header and
        // content text before marshalling.
        return new FATCAFileErrorNotificationType();
    }

    /**
     * Create an instance of {@link FATCANotificationHeaderGrpType }
     * 
     */
    public FATCANotificationHeaderGrpType createFATCANotificationHeaderGrpType() {
        return new FATCANotificationHeaderGrpType();
    }

    /**
     * Create an instance of {@link ActionRequestedGrpType }
     * 
     */
    public ActionRequestedGrpType createActionRequestedGrpType() {
        return new ActionRequestedGrpType();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link FATCAFileErrorNotificationType }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "urn:fatca:fatcanotificationbase", name = "FATCAFileErrorNotification")
    public JAXBElement<FATCAFileErrorNotificationType> createFATCAFileErrorNotification(FATCAFileErrorNotificationType value) {
        // The null scope makes this a global element, matching the XmlElementDecl above, which
        // gives no scope; the declared type is fixed to FATCAFileErrorNotificationType.
        return new JAXBElement<FATCAFileErrorNotificationType>(_FATCAFileErrorNotification_QNAME, FATCAFileErrorNotificationType.class, null, value);
    }

}
