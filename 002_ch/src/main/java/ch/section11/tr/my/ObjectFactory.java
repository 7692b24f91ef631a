/*
 * Gives JAXB a registry for this package with a single factory method, which returns a new, empty
 * CTSSenderFileMetadata. A JAXBContext built on the package finds that class through this
 * registry.
 */
package ch.section11.tr.my;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each 
 * Java content interface and Java element interface 
 * generated in the ch.section11.tr.my package. 
 * 
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: ch.section11.tr.my
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link CTSSenderFileMetadata }
     * 
     */
    public CTSSenderFileMetadata createCTSSenderFileMetadata() {
        // Each call returns a fresh instance, so nothing is cached or shared between callers.
        return new CTSSenderFileMetadata();
    }

}
