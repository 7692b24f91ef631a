/*
 * Models one FATCA block of the message: a reporting FI followed by a list of reporting groups.
 * Each ReportingGroup may name a sponsor and an intermediary, both of the same party type as the
 * reporting FI. It then holds an optional nil report and lists of account and pool reports. There
 * are no list setters, so lists are created on first access by their getters and filled in place.
 */
package ch.section11.tr.fatcaxml2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * propOrder puts ReportingFI before every ReportingGroup in the output, whatever order the setter
 * and list calls were made in.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Fatca_Type", propOrder = {
    "reportingFI",
    "reportingGroup"
})
public class FatcaType
    implements Serializable
{

    // This is the same type as a group's sponsor and intermediary, so its id and internalType stay
    // in memory only. Comparing two such parties goes through equals on name, TIN, filer category
    // and internalType.
    @XmlElement(name = "ReportingFI", required = true)
    protected CorrectableReportOrganisationType reportingFI;
    // Required only shapes a derived schema. Nothing here keeps the list from being empty, and an
    // empty list writes no ReportingGroup element.
    @XmlElement(name = "ReportingGroup", required = true)
    protected List<FatcaType.ReportingGroup> reportingGroup;

    /**
     * Gets the value of the reportingFI property.
     * 
     * @return
     *     possible object is
     *     {@link CorrectableReportOrganisationType }
     *     
     */
    public CorrectableReportOrganisationType getReportingFI() {
        return reportingFI;
    }

    /**
     * Sets the value of the reportingFI property.
     * 
     * @param value
     *     allowed object is
     *     {@link CorrectableReportOrganisationType }
     *     
     */
    public void setReportingFI(CorrectableReportOrganisationType value) {
        this.reportingFI = value;
    }

    /**
     * Gets the value of the reportingGroup property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the reportingGroup property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getReportingGroup().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link FatcaType.ReportingGroup }
     * 
     * 
     */
    public List<FatcaType.ReportingGroup> getReportingGroup() {
        // Never returns null: the first call stores an empty ArrayList, which unmarshalling or
        // callers then fill.
        if (reportingGroup == null) {
            reportingGroup = new ArrayList<FatcaType.ReportingGroup>();
        }
        return this.reportingGroup;
    }

    // An anonymous nested type that exists only as the content of a ReportingGroup element.
    // propOrder writes Sponsor, Intermediary and NilReport, then all AccountReport entries, then
    // all PoolReport entries.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "sponsor",
        "intermediary",
        "nilReport",
        "accountReport",
        "poolReport"
    })
    public static class ReportingGroup
        implements Serializable
    {

        // Sponsor and intermediary are optional and independent. Either may be null, in which case
        // its element is omitted.
        @XmlElement(name = "Sponsor")
        protected CorrectableReportOrganisationType sponsor;
        @XmlElement(name = "Intermediary")
        protected CorrectableReportOrganisationType intermediary;
        // A single optional element, whereas account and pool reports repeat.
        @XmlElement(name = "NilReport")
        protected CorrectableNilReportType nilReport;
        // Each entry becomes one AccountReport element, in list order. The list stays null until
        // getAccountReport or unmarshalling creates it.
        @XmlElement(name = "AccountReport")
        protected List<CorrectableAccountReportType> accountReport;
        // Pool reports follow all account reports in the output, no matter when they were added.
        @XmlElement(name = "PoolReport")
        protected List<CorrectablePoolReportType> poolReport;

        /**
         * Gets the value of the sponsor property.
         * 
         * @return
         *     possible object is
         *     {@link CorrectableReportOrganisationType }
         *     
         */
        public CorrectableReportOrganisationType getSponsor() {
            return sponsor;
        }

        /**
         * Sets the value of the sponsor property.
         * 
         * @param value
         *     allowed object is
         *     {@link CorrectableReportOrganisationType }
         *     
         */
        public void setSponsor(CorrectableReportOrganisationType value) {
            // Stores the reference as given. Setting one party object as the sponsor of several
            // groups shares it, so later changes to it show in every group.
            this.sponsor = value;
        }

        /**
         * Gets the value of the intermediary property.
         * 
         * @return
         *     possible object is
         *     {@link CorrectableReportOrganisationType }
         *     
         */
        public CorrectableReportOrganisationType getIntermediary() {
            return intermediary;
        }

        /**
         * Sets the value of the intermediary property.
         * 
         * @param value
         *     allowed object is
         *     {@link CorrectableReportOrganisationType }
         *     
         */
        public void setIntermediary(CorrectableReportOrganisationType value) {
            // As with the sponsor, the reference is kept, not copied.
            this.intermediary = value;
        }

        /**
         * Gets the value of the nilReport property.
         * 
         * @return
         *     possible object is
         *     {@link CorrectableNilReportType }
         *     
         */
        public CorrectableNilReportType getNilReport() {
            return nilReport;
        }

        /**
         * Sets the value of the nilReport property.
         * 
         * @param value
         *     allowed object is
         *     {@link CorrectableNilReportType }
         *     
         */
        public void setNilReport(CorrectableNilReportType value) {
            this.nilReport = value;
        }

        /**
         * Gets the value of the accountReport property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the accountReport property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getAccountReport().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link CorrectableAccountReportType }
         * 
         * 
         */
        public List<CorrectableAccountReportType> getAccountReport() {
            // Lazy creation keeps getAccountReport from returning null. An empty list marshals to
            // no AccountReport element.
            if (accountReport == null) {
                accountReport = new ArrayList<CorrectableAccountReportType>();
            }
            return this.accountReport;
        }

        /**
         * Gets the value of the poolReport property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the poolReport property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getPoolReport().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link CorrectablePoolReportType }
         * 
         * 
         */
        public List<CorrectablePoolReportType> getPoolReport() {
            // Same lazy pattern as getAccountReport, so code may add pool reports without first
            // checking for null.
            if (poolReport == null) {
                poolReport = new ArrayList<CorrectablePoolReportType>();
            }
            return this.poolReport;
        }

    }

}
