package ch.section11.tr.crs3.lux;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java-Klasse für CrsBody_Type complex type.
 * 
 * <p>Das folgende Schemafragment gibt den erwarteten Content an, der in dieser Klasse enthalten ist.
 * 
 * <pre>
 * &lt;complexType name="CrsBody_Type"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="ReportingFI" type="{urn:oecd:ties:crs:v3}CorrectableOrganisationParty_Type"/&gt;
 *         &lt;element name="ReportingGroup"&gt;
 *           &lt;complexType&gt;
 *             &lt;complexContent&gt;
 *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *                 &lt;sequence&gt;
 *                   &lt;element name="AccountReport" type="{urn:oecd:ties:crs:v3}CorrectableAccountReport_Type" maxOccurs="unbounded" minOccurs="0"/&gt;
 *                 &lt;/sequence&gt;
 *               &lt;/restriction&gt;
 *             &lt;/complexContent&gt;
 *           &lt;/complexType&gt;
 *         &lt;/element&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CrsBody_Type", namespace = "urn:oecd:ties:crs:v3", propOrder = {
        "reportingFI",
        "reportingGroup"
})
public class CrsBodyType
        implements Serializable {

    // ReportingFI is always written before ReportingGroup. It carries its own DocSpec through
    // CorrectableOrganisationPartyType.
    @XmlElement(name = "ReportingFI", namespace = "urn:oecd:ties:crs:v3", required = true)
    protected CorrectableOrganisationPartyType reportingFI;
    // The schema requires ReportingGroup even when there are no account reports. An empty group
    // still needs a non-null object here; otherwise the element is omitted entirely.
    @XmlElement(name = "ReportingGroup", namespace = "urn:oecd:ties:crs:v3", required = true)
    protected ReportingGroup reportingGroup;

    /**
     * Ruft den Wert der reportingFI-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link CorrectableOrganisationPartyType }
     *     
     */
    public CorrectableOrganisationPartyType getReportingFI() {
        return reportingFI;
    }

    /**
     * Legt den Wert der reportingFI-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link CorrectableOrganisationPartyType }
     *     
     */
    public void setReportingFI(CorrectableOrganisationPartyType value) {
        this.reportingFI = value;
    }

    /**
     * Ruft den Wert der reportingGroup-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link ReportingGroup }
     *     
     */
    public ReportingGroup getReportingGroup() {
        return reportingGroup;
    }

    /**
     * Legt den Wert der reportingGroup-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link ReportingGroup }
     *     
     */
    public void setReportingGroup(ReportingGroup value) {
        this.reportingGroup = value;
    }


    /**
     * <p>Java-Klasse für anonymous complex type.
     * 
     * <p>Das folgende Schemafragment gibt den erwarteten Content an, der in dieser Klasse enthalten ist.
     * 
     * <pre>
     * &lt;complexType&gt;
     *   &lt;complexContent&gt;
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
     *       &lt;sequence&gt;
     *         &lt;element name="AccountReport" type="{urn:oecd:ties:crs:v3}CorrectableAccountReport_Type" maxOccurs="unbounded" minOccurs="0"/&gt;
     *       &lt;/sequence&gt;
     *     &lt;/restriction&gt;
     *   &lt;/complexContent&gt;
     * &lt;/complexType&gt;
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
            "accountReport"
    })
    public static class ReportingGroup
            implements Serializable {

        // This holds zero or more reports. An empty list yields an empty ReportingGroup element,
        // which the schema allows.
        @XmlElement(name = "AccountReport", namespace = "urn:oecd:ties:crs:v3")
        protected List<CorrectableAccountReportType> accountReport;

        /**
         * Gets the value of the accountReport property.
         * 
         * <p>This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the accountReport property.
         * 
         * <p>For example, to add a new item, do as follows:
         * <pre>
         *    getAccountReport().add(newItem);
         * </pre>
         * 
         * <p>Objects of the following type(s) are allowed in the list
         * {@link CorrectableAccountReportType }
         * </p>
         */
        public List<CorrectableAccountReportType> getAccountReport() {
            // The list is created on first access, so callers can append reports without a null
            // check. The same instance is returned on every later call.
            if (accountReport == null) {
                accountReport = new ArrayList<CorrectableAccountReportType>();
            }
            return this.accountReport;
        }

    }

}
