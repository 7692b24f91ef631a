/*
 * Registry that JAXB consults for this package. Each create method returns a new, unpopulated
 * instance of one bound type, with every field null and lists left to their lazy getters. Callers
 * fill the required elements themselves before marshalling; the factory sets no defaults and
 * shares no state between calls.
 */
package ch.section11.crs2.ca1_25_5;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each 
 * Java content interface and Java element interface 
 * generated in the ch.section11.crs2.ca1_25_5 package. 
 * 
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: ch.section11.crs2.ca1_25_5
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link ContactName }
     * 
     */
    public ContactName createContactName() {
        return new ContactName();
    }

    /**
     * Create an instance of {@link EmailLength1To60TextType }
     * 
     */
    public EmailLength1To60TextType createEmailLength1To60TextType() {
        return new EmailLength1To60TextType();
    }

    /**
     * Create an instance of {@link ContactType5 }
     * 
     */
    public ContactType5 createContactType5() {
        // The returned ContactType5 has its required name, area code and number unset; a document
        // written without them lacks elements the class marks required.
        return new ContactType5();
    }

    /**
     * Create an instance of {@link Line1Type }
     * 
     */
    public Line1Type createLine1Type() {
        return new Line1Type();
    }

    /**
     * Create an instance of {@link TransmitterAccountNumberType }
     * 
     */
    public TransmitterAccountNumberType createTransmitterAccountNumberType() {
        return new TransmitterAccountNumberType();
    }

    /**
     * Create an instance of {@link TransmitterRepIDType }
     * 
     */
    public TransmitterRepIDType createTransmitterRepIDType() {
        return new TransmitterRepIDType();
    }

    /**
     * Create an instance of {@link TransmitterContactType }
     * 
     */
    public TransmitterContactType createTransmitterContactType() {
        // All six contact fields of the returned object are optional and start null, so it writes
        // an empty element until they are set.
        return new TransmitterContactType();
    }

    /**
     * Create an instance of {@link TransmitterType }
     * 
     */
    public TransmitterType createTransmitterType() {
        return new TransmitterType();
    }

}
