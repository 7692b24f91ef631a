/*
 * Registers this package with JAXB and creates FATCACRS instances. Each call to createFATCACRS
 * returns a new object, and nothing is shared between calls.
 */
package ch.section11.tr.cw;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * Factory for the schema classes of this package.
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: ch.section11.tr.cw
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link FATCACRS }
     * 
     */
    public FATCACRS createFATCACRS() {
        return new FATCACRS();
    }

}
