/*
 * Gives JAXB a registry of no-argument factory methods for the classes it must know when a context
 * is built from this package. Each method returns a new, empty instance, and nothing is shared or
 * cached between calls. Besides this package's own types, it also creates CRSOECD and CrsBodyType
 * from the parent crs2 package, so a context built here includes those classes as well.
 */
package ch.section11.tr.crs2.lux;

import ch.section11.tr.crs2.CRSOECD;
import ch.section11.tr.crs2.CrsBodyType;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each 
 * Java content interface and Java element interface 
 * generated in the ch.section11.tr.crs2.lux package. 
 * 
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: ch.section11.tr.crs2.lux
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link AEOIPERSON }
     * 
     */
    public AEOIPERSON createAEOIPERSON() {
        // Each call returns a separate object, with all fields null.
        return new AEOIPERSON();
    }

    /**
     * Create an instance of {@link AEOIADDRESS }
     * 
     */
    public AEOIADDRESS createAEOIADDRESS() {
        return new AEOIADDRESS();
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
        // A nested class is created through its outer type, so the method name joins both names.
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
     * Create an instance of {@link AEOILUX }
     * 
     */
    public AEOILUX createAEOILUX() {
        return new AEOILUX();
    }

    /**
     * Create an instance of {@link AEOIReportingFIType }
     * 
     */
    public AEOIReportingFIType createAEOIReportingFIType() {
        return new AEOIReportingFIType();
    }

    /**
     * Create an instance of {@link CRSOECD }
     * 
     */
    public CRSOECD createCRSOECD() {
        // Returns a type from another package; its namespace comes from that package's own
        // settings, not this one's.
        return new CRSOECD();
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
        // Creates the nested ReportingGroup directly, without a CrsBodyType around it.
        return new CrsBodyType.ReportingGroup();
    }

}
