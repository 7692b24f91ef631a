/*
 * One body entry of a message: the reporting institution plus one or more reporting groups. Each
 * ReportingGroup holds an optional sponsor and intermediary, of the same correctable organisation
 * type as the reporting institution. It also holds two lazily created lists, one of account
 * reports and one of pool reports. Data flows from CRSOECD.getCrsBody() to each CrsBodyType, then
 * through getReportingGroup() to the groups, whose lists are filled through their getters because
 * none of the lists has a setter. JAXB populates all of it by field access, in the propOrder
 * sequence declared on each class.
 */
package ch.section11.tr.crs;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * With FIELD access JAXB reads and writes reportingFI and reportingGroup directly, so the lazy
 * creation in getReportingGroup() does not run during unmarshalling. JAXB sets the list field
 * itself when ReportingGroup elements appear.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CrsBody_Type", propOrder = {
    "reportingFI",
    "reportingGroup"
})
public class CrsBodyType
    implements Serializable
{

    // Required in the schema but not checked here. A body without a reporting institution still
    // marshals, just without a ReportingFI element, unless the marshaller validates.
    @XmlElement(name = "ReportingFI", required = true)
    protected CorrectableOrganisationPartyType reportingFI;
    // required=true on a list means the schema expects at least one group. A null or empty list
    // writes none and is not rejected here.
    @XmlElement(name = "ReportingGroup", required = true)
    protected List<CrsBodyType.ReportingGroup> reportingGroup;

    /**
     * Gets the value of the reportingFI property.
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
     * Sets the value of the reportingFI property.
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
     * {@link CrsBodyType.ReportingGroup }
     * 
     * 
     */
    public List<CrsBodyType.ReportingGroup> getReportingGroup() {
        // Lazy creation spares callers a null check. Reading it on a new instance leaves an empty
        // list behind, which still marshals to no ReportingGroup elements.
        if (reportingGroup == null) {
            reportingGroup = new ArrayList<CrsBodyType.ReportingGroup>();
        }
        return this.reportingGroup;
    }

    // Anonymous nested type, so the schema declares it inline under ReportingGroup. Being static,
    // an instance holds no reference to an enclosing CrsBodyType and can be built on its own
    // before being added to getReportingGroup(). Output order is Sponsor, Intermediary, each
    // AccountReport, then each PoolReport.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "sponsor",
        "intermediary",
        "accountReport",
        "poolReport"
    })
    public static class ReportingGroup
        implements Serializable
    {

        // Sponsor and intermediary share the reporting institution's type and are both optional; a
        // null value omits that element.
        @XmlElement(name = "Sponsor")
        protected CorrectableOrganisationPartyType sponsor;
        @XmlElement(name = "Intermediary")
        protected CorrectableOrganisationPartyType intermediary;
        // Both lists are optional, so a group may carry account reports, pool reports, both, or
        // neither; nothing here requires either one to be non-empty.
        @XmlElement(name = "AccountReport")
        protected List<CorrectableAccountReportType> accountReport;
        @XmlElement(name = "PoolReport")
        protected List<CorrectablePoolReportType> poolReport;

        /**
         * Gets the value of the sponsor property.
         * 
         * @return
         *     possible object is
         *     {@link CorrectableOrganisationPartyType }
         *     
         */
        public CorrectableOrganisationPartyType getSponsor() {
            return sponsor;
        }

        /**
         * Sets the value of the sponsor property.
         * 
         * @param value
         *     allowed object is
         *     {@link CorrectableOrganisationPartyType }
         *     
         */
        public void setSponsor(CorrectableOrganisationPartyType value) {
            this.sponsor = value;
        }

        /**
         * Gets the value of the intermediary property.
         * 
         * @return
         *     possible object is
         *     {@link CorrectableOrganisationPartyType }
         *     
         */
        public CorrectableOrganisationPartyType getIntermediary() {
            return intermediary;
        }

        /**
         * Sets the value of the intermediary property.
         * 
         * @param value
         *     allowed object is
         *     {@link CorrectableOrganisationPartyType }
         *     
         */
        public void setIntermediary(CorrectableOrganisationPartyType value) {
            this.intermediary = value;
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
            // The first call creates and stores an empty list, and later calls return that same
            // list. Items added through the returned reference are exactly what gets marshalled.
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
            // Returns the live list that JAXB marshals. Pool reports added here always follow
            // every account report in the output because poolReport is last in propOrder.
            if (poolReport == null) {
                poolReport = new ArrayList<CorrectablePoolReportType>();
            }
            return this.poolReport;
        }

    }

}
