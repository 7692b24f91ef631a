/*
 * Holds one AEOI_CRS block of the Luxembourg report in JAXB-bound form: a reference id, the
 * depositor, the reporting financial institution, an RFI identifier and optional report content
 * that wraps the CRS_OECD body. Access is by field, so the marshaller reads and writes the five
 * fields directly. The getters and setters are plain pass-throughs for code that builds or
 * inspects the tree. Element order on output follows the propOrder list, not the order in which
 * the setters are called.
 */
package ch.section11.tr.crs3.lux;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for AEOI_CRS complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AEOI_CRS", namespace = "urn:lu:etat:acd:aeoi_crs:v3.0", propOrder = {
    "aeoiRefId",
    "aeoiDepositor",
    "aeoiReportingFI",
    "rfiIdentifier",
    "reportContent"
})
public class AEOICRS implements Serializable {

    // Written as the first child element. required=true marks it as mandatory in the schema, but
    // nothing here rejects null, and a null field is simply left out when marshalled.
    @XmlElement(name = "AEOI_RefId", namespace = "urn:lu:etat:acd:aeoi_crs:v3.0", required = true)
    protected String aeoiRefId;
    // Declared in the aeoi_crs namespace, while the AEOIDepositor type puts its own children in
    // the aeoi_lux namespace, so the output mixes both namespaces.
    @XmlElement(name = "AEOI_Depositor", namespace = "urn:lu:etat:acd:aeoi_crs:v3.0", required = true)
    protected AEOIDepositor aeoiDepositor;
    // Held by reference: changes made to the AEOIReportingFIType object after setting it show up
    // in the next marshal.
    @XmlElement(name = "AEOI_ReportingFI", namespace = "urn:lu:etat:acd:aeoi_crs:v3.0", required = true)
    protected AEOIReportingFIType aeoiReportingFI;
    // Plain string; no format check is made on set or on read.
    @XmlElement(name = "RFI_Identifier", namespace = "urn:lu:etat:acd:aeoi_crs:v3.0", required = true)
    protected String rfiIdentifier;
    // The only optional element of the five. When it is null no ReportContent element is written,
    // and after reading a document that lacks it getReportContent returns null.
    @XmlElement(name = "ReportContent", namespace = "urn:lu:etat:acd:aeoi_crs:v3.0")
    protected AEOICRS.ReportContent reportContent;

    /**
     * Gets the value of the aeoiRefId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAEOIRefId() {
        return aeoiRefId;
    }

    /**
     * Sets the value of the aeoiRefId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAEOIRefId(String value) {
        this.aeoiRefId = value;
    }

    /**
     * Gets the value of the aeoiDepositor property.
     * 
     * @return
     *     possible object is
     *     {@link AEOIDepositor }
     *     
     */
    public AEOIDepositor getAEOIDepositor() {
        return aeoiDepositor;
    }

    /**
     * Sets the value of the aeoiDepositor property.
     * 
     * @param value
     *     allowed object is
     *     {@link AEOIDepositor }
     *     
     */
    public void setAEOIDepositor(AEOIDepositor value) {
        this.aeoiDepositor = value;
    }

    /**
     * Gets the value of the aeoiReportingFI property.
     * 
     * @return
     *     possible object is
     *     {@link AEOIReportingFIType }
     *     
     */
    public AEOIReportingFIType getAEOIReportingFI() {
        return aeoiReportingFI;
    }

    /**
     * Sets the value of the aeoiReportingFI property.
     * 
     * @param value
     *     allowed object is
     *     {@link AEOIReportingFIType }
     *     
     */
    public void setAEOIReportingFI(AEOIReportingFIType value) {
        this.aeoiReportingFI = value;
    }

    /**
     * Gets the value of the rfiIdentifier property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRFIIdentifier() {
        return rfiIdentifier;
    }

    /**
     * Sets the value of the rfiIdentifier property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setRFIIdentifier(String value) {
        this.rfiIdentifier = value;
    }

    /**
     * Gets the value of the reportContent property.
     * 
     * @return
     *     possible object is
     *     {@link AEOICRS.ReportContent }
     *     
     */
    public AEOICRS.ReportContent getReportContent() {
        return reportContent;
    }

    /**
     * Sets the value of the reportContent property.
     * 
     * @param value
     *     allowed object is
     *     {@link AEOICRS.ReportContent }
     *     
     */
    public void setReportContent(AEOICRS.ReportContent value) {
        // Replaces any existing content; passing null removes the ReportContent element from the
        // next marshal.
        this.reportContent = value;
    }

    /**
     * <p>Java class for anonymous complex type.
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", namespace = "urn:lu:etat:acd:aeoi_crs:v3.0", propOrder = {
        "crsoecd"
    })
    public static class ReportContent implements Serializable {

        // The single child sits in the OECD CRS namespace rather than the Luxembourg namespace of
        // its parent, so CRS_OECD and ReportContent carry different namespaces.
        @XmlElement(name = "CRS_OECD", namespace = "urn:oecd:ties:crs:v3", required = true)
        protected CRSOECD crsoecd;

        /**
         * Gets the value of the crsoecd property.
         * 
         * @return
         *     possible object is
         *     {@link CRSOECD }
         *     
         */
        public CRSOECD getCRSOECD() {
            return crsoecd;
        }

        /**
         * Sets the value of the crsoecd property.
         * 
         * @param value
         *     allowed object is
         *     {@link CRSOECD }
         *     
         */
        public void setCRSOECD(CRSOECD value) {
            // Null is accepted, and ReportContent would then be written with no child even though
            // CRS_OECD is marked required.
            this.crsoecd = value;
        }

    }

}
