package ch.section11.tr.crs2.lux;

import ch.section11.tr.crs2.CRSOECD;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java cl a s s f o r AEOI_CRS complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within th s class.
 * 
 * <pre>
 * <complexType name="AEOI_CRS">
 *   <complexContent>
 *     <restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       <sequence>
 *         <element name="AEOI_RefId" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         <element name="AEOI_Depositor" type="{urn:lu:etat:acd:aeoi_lux:v3.0}AEOI_Depositor"/>
 *         <element name="AEOI_ReportingFI" type="{urn:lu:etat:acd:aeoi_lux:v3.0}AEOI_ReportingFI_Type"/>
 *         <element name="RFI_Identifier" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         <element name="ReportContent" minOccurs="0">
 *           <complexType>
 *             <complexContent>
 *               <restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *                 <sequence>
 *                   <element ref="{urn:oecd:ties:crs:v2}CRS_OECD"/>
 *                 </sequence>
 *               </restriction>
 *             </complexContent>
 *           </complexType>
 *         </element>
 *       </sequence>
 *     </restriction>
 *   </complexContent>
 * </complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AEOI_CRS", namespace = "urn:lu:etat:acd:aeoi_crs:v2.0", propOrder = {"aeoiRefId",
                                                   "aeoiDepositor",
                                                   "aeoiReportingFI",
                                                   "rfiIdentifier",
                                                   "reportContent"})
public class AEOICRS
  implements Serializable
{

    // These child elements take no namespace of their own. Because the package is QUALIFIED, they
    // are placed in this type's namespace, urn:lu:etat:acd:aeoi_crs:v2.0, and not in the package
    // default.
    @XmlElement(name = "AEOI_RefId", required = true)
    protected String aeoiRefId;
    @XmlElement(name = "AEOI_Depositor", required = true)
    protected AEOIDepositor aeoiDepositor;
    // Setters store the given reference without copying. One AEOIReportingFIType assigned to two
    // reports is shared, so a change made through one report shows in both.
    @XmlElement(name = "AEOI_ReportingFI", required = true)
    protected AEOIReportingFIType aeoiReportingFI;
    @XmlElement(name = "RFI_Identifier", required = true)
    protected String rfiIdentifier;
    // Optional. A null value omits the whole ReportContent element, while a non-null value is
    // written even when its inner CRS_OECD is empty.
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
     * <p>Java cl a s s f o r anonymous complex type.
     * 
     * <p>The following schema fragment specifies the expected content contained within th s class.
     * 
     * <pre>
     * <complexType>
     *   <complexContent>
     *     <restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       <sequence>
     *         <element ref="{urn:oecd:ties:crs:v2}CRS_OECD"/>
     *       </sequence>
     *     </restriction>
     *   </complexContent>
     * </complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"crsoecd"})
    public static class ReportContent
      implements Serializable
    {

        // Overrides the namespace to urn:oecd:ties:crs:v2. The type is
        // ch.section11.tr.crs2.CRSOECD from the import, which is a different class from
        // ch.section11.tr.crs3.CRSOECD.
        @XmlElement(name = "CRS_OECD", namespace = "urn:oecd:ties:crs:v2", required = true)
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
            // May return null. A ReportContent whose payload was never set still marshals, but as
            // an empty ReportContent element.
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
