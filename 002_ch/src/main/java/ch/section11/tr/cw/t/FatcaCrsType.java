package ch.section11.tr.cw.t;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * One reporting FI together with its reporting group. Both elements are required by the schema.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Fatca_Crs_Type", propOrder = {
        "reportingFI", "reportingGroup" })
public class FatcaCrsType implements Serializable {
    
    // This copy of the reporting FI is marshalled. The copies kept in account and nil reports are
    // transient.
    @XmlElement(name = "ReportingFI", required = true)
    protected CorrectableOrganisationPartyType reportingFI;
    @XmlElement(name = "ReportingGroup", required = true)
    protected ReportingGroup reportingGroup;

    /**
     * Gets the value of the reportingFI property.
     *
     * @return possible object is {@link CorrectableOrganisationPartyType }
     *
     */
    public CorrectableOrganisationPartyType getReportingFI() {
        return reportingFI;
    }

    /**
     * Sets the value of the reportingFI property.
     *
     * @param value allowed object is {@link CorrectableOrganisationPartyType }
     *
     */
    public void setReportingFI(CorrectableOrganisationPartyType value) {
        this.reportingFI = value;
    }

    /**
     * Gets the value of the reportingGroup property.
     *
     * @return possible object is {@link ReportingGroup }
     *
     */
    public ReportingGroup getReportingGroup() {
        return reportingGroup;
    }

    /**
     * Sets the value of the reportingGroup property.
     *
     * @param value allowed object is {@link ReportingGroup }
     *
     */
    public void setReportingGroup(ReportingGroup value) {
        this.reportingGroup = value;
    }

    // Anonymous group type, written in the order Sponsor, NilReport, AccountReport. All three are
    // optional here, and this class does not stop a nil report and account reports from being set
    // together.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
            "sponsor", "nilReport", "accountReport" })
    public static class ReportingGroup implements Serializable {

        // The group's sponsor is the one written to XML. A report's Link sponsor is separate and
        // is not synchronised with this field.
        @XmlElement(name = "Sponsor")
        protected CorrectableOrganisationPartyType sponsor;
        @XmlElement(name = "NilReport")
        protected CorrectableNilReportType nilReport;
        @XmlElement(name = "AccountReport")
        protected List<CorrectableAccountReportType> accountReport;

        /**
         * Gets the value of the sponsor property.
         *
         * @return possible object is {@link CorrectableOrganisationPartyType }
         *
         */
        public CorrectableOrganisationPartyType getSponsor() {
            return sponsor;
        }

        /**
         * Sets the value of the sponsor property.
         *
         * @param value allowed object is {@link CorrectableOrganisationPartyType }
         *
         */
        public void setSponsor(CorrectableOrganisationPartyType value) {
            this.sponsor = value;
        }

        /**
         * Gets the value of the nilReport property.
         *
         * @return possible object is {@link CorrectableNilReportType }
         *
         */
        public CorrectableNilReportType getNilReport() {
            return nilReport;
        }

        /**
         * Sets the value of the nilReport property.
         *
         * @param value allowed object is {@link CorrectableNilReportType }
         *
         */
        public void setNilReport(CorrectableNilReportType value) {
            this.nilReport = value;
        }

        /**
         * Gets the value of the accountReport property.
         *
         * <p>
         * This accessor method returns a reference to the live list, not a
         * snapshot. Therefore any modification you make to the returned list
         * will be present inside the JAXB object. This is why there is not a
         * <CODE>set</CODE> method for the accountReport property.
         * <p>
         *
         * <p>
         * For example, to add a new item, do as follows:
         *
         * <pre>
         * getAccountReport().add(newItem);
         * </pre>
         *
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link CorrectableAccountReportType }
         *
         *
         */
        public List<CorrectableAccountReportType> getAccountReport() {
            // Lazily created live list. An empty list writes no AccountReport elements.
            if (accountReport == null) {
                accountReport = new ArrayList<CorrectableAccountReportType>();
            }
            return this.accountReport;
        }

    }

}
