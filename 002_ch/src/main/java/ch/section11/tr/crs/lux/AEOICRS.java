package ch.section11.tr.crs.lux;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Elements are written in this order: reference id, depositor, declarer, reporting person, RFI
 * identifier, then report content. A schema that defines them as a sequence rejects a document in
 * any other order, so keep propOrder matched to the schema.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AEOI_CRS", namespace = "urn:lu:etat:acd:aeoi_crs:v1.0", propOrder = {
        "aeoiRefId",
        "aeoiDepositor",
        "aeoiDeclarer",
        "aeoiReportingPerson",
        "rfiIdentifier",
        "reportContent"
})
public class AEOICRS implements Serializable {

    // The first five elements are required, but nothing here enforces that. A null value is
    // silently dropped on marshalling rather than raising an error.
    @XmlElement(name = "AEOI_RefId", required = true)
    protected String aeoiRefId;
    @XmlElement(name = "AEOI_Depositor", required = true)
    protected AEOIDepositor aeoiDepositor;
    @XmlElement(name = "AEOI_Declarer", required = true)
    protected AEOIDeclarer aeoiDeclarer;
    @XmlElement(name = "AEOI_ReportingPerson", required = true)
    protected AEOIReportingPersonType aeoiReportingPerson;
    @XmlElement(name = "RFI_Identifier", required = true)
    protected String rfiIdentifier;
    // This is the only optional child. When it is null, no CRS_OECD payload is written at all.
    @XmlElement(name = "ReportContent")
    protected ReportContent reportContent;

    /**
     * Gets the value of the aeoiRefId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAEOIRefId() {
        // The accessor names use upper-case acronyms that differ from the field names. With field
        // access they do not affect the XML names.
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
     * Gets the value of the aeoiDeclarer property.
     * 
     * @return
     *     possible object is
     *     {@link AEOIDeclarer }
     *     
     */
    public AEOIDeclarer getAEOIDeclarer() {
        return aeoiDeclarer;
    }

    /**
     * Sets the value of the aeoiDeclarer property.
     * 
     * @param value
     *     allowed object is
     *     {@link AEOIDeclarer }
     *     
     */
    public void setAEOIDeclarer(AEOIDeclarer value) {
        this.aeoiDeclarer = value;
    }

    /**
     * Gets the value of the aeoiReportingPerson property.
     * 
     * @return
     *     possible object is
     *     {@link AEOIReportingPersonType }
     *     
     */
    public AEOIReportingPersonType getAEOIReportingPerson() {
        return aeoiReportingPerson;
    }

    /**
     * Sets the value of the aeoiReportingPerson property.
     * 
     * @param value
     *     allowed object is
     *     {@link AEOIReportingPersonType }
     *     
     */
    public void setAEOIReportingPerson(AEOIReportingPersonType value) {
        this.aeoiReportingPerson = value;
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
     *     {@link ReportContent }
     *     
     */
    public ReportContent getReportContent() {
        return reportContent;
    }

    /**
     * Sets the value of the reportContent property.
     * 
     * @param value
     *     allowed object is
     *     {@link ReportContent }
     *     
     */
    public void setReportContent(ReportContent value) {
        this.reportContent = value;
    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "crsoecd"
    })
    public static class ReportContent implements Serializable {

        // ReportContent is an anonymous type, so it can appear only inside AEOI_CRS. Its single
        // CRS_OECD child is required, so a wrapper that is present should always carry one.
        @XmlElement(name = "CRS_OECD", required = true)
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
            this.crsoecd = value;
        }

    }

}
