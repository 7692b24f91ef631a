/*
 * The registry JAXB uses to find and build the bindable classes of this package. It offers one
 * no-argument create method per type, plus a method that wraps a FATCAValidFileNotificationType in
 * its root element. A JAXBContext built on this package or on this class discovers the types
 * through these methods. Callers need the wrapper method to marshal a notification, because the
 * content class carries no root element annotation. The plain create methods only call the
 * constructors, so objects made here equal objects made with new.
 */
package de.obleria.ideasy.notify.valid.v2_2;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each 
 * Java content interface and Java element interface 
 * generated in the de.obleria.ideasy.notify.valid.v2_2 package. 
 * 
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * Qualified name of the root element. Its namespace equals the package-level schema namespace,
     * so the root and its qualified children share one namespace.
     */
    private final static QName _FATCAValidFileNotification_QNAME = new QName("urn:fatca:fatcanotificationbase", "FATCAValidFileNotification");

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: de.obleria.ideasy.notify.valid.v2_2
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link FATCAValidFileNotificationType }
     * 
     */
    public FATCAValidFileNotificationType createFATCAValidFileNotificationType() {
        return new FATCAValidFileNotificationType();
    }

    /**
     * Create an instance of {@link FATCARecordErrorGrpType }
     * 
     */
    public FATCARecordErrorGrpType createFATCARecordErrorGrpType() {
        return new FATCARecordErrorGrpType();
    }

    /**
     * Create an instance of {@link FATCARecordErrorFIGrpType }
     * 
     */
    public FATCARecordErrorFIGrpType createFATCARecordErrorFIGrpType() {
        return new FATCARecordErrorFIGrpType();
    }

    /**
     * Create an instance of {@link FATCARecordErrorDetailGrpType }
     * 
     */
    public FATCARecordErrorDetailGrpType createFATCARecordErrorDetailGrpType() {
        return new FATCARecordErrorDetailGrpType();
    }

    /**
     * Create an instance of {@link FieldErrorGrpType }
     * 
     */
    public FieldErrorGrpType createFieldErrorGrpType() {
        return new FieldErrorGrpType();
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
     * Create an instance of {@link JAXBElement }{@code <}{@link FATCAValidFileNotificationType }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "urn:fatca:fatcanotificationbase", name = "FATCAValidFileNotification")
    public JAXBElement<FATCAValidFileNotificationType> createFATCAValidFileNotification(FATCAValidFileNotificationType value) {
        // The null scope marks a global element, and the declared type tells JAXB to read this
        // element into FATCAValidFileNotificationType. The given object is wrapped as is, so
        // changes made to it after this call still appear when the element is marshalled.
        return new JAXBElement<FATCAValidFileNotificationType>(_FATCAValidFileNotification_QNAME, FATCAValidFileNotificationType.class, null, value);
    }

}
