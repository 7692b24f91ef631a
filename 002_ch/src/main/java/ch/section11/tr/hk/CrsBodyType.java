/*
 * Report body that wraps exactly one reporting group. That group in turn holds a list of account
 * records. A caller creates a ReportingGroup, adds records to it, and sets it here before
 * marshalling.
 */
package ch.section11.tr.hk;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for CrsBody_Type complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CrsBody_Type", propOrder = {
    "reportingGroup"
})
public class CrsBodyType {

    // Required single group; the setter still accepts null, which omits ReportingGroup from the
    // output.
    @XmlElement(name = "ReportingGroup", required = true)
    protected CrsBodyType.ReportingGroup reportingGroup;

    /**
     * Gets the value of the reportingGroup property.
     * 
     * @return
     *     possible object is
     *     {@link CrsBodyType.ReportingGroup }
     *     
     */
    public CrsBodyType.ReportingGroup getReportingGroup() {
        return reportingGroup;
    }

    /**
     * Sets the value of the reportingGroup property.
     * 
     * @param value
     *     allowed object is
     *     {@link CrsBodyType.ReportingGroup }
     *     
     */
    public void setReportingGroup(CrsBodyType.ReportingGroup value) {
        // Replaces the whole group, so records held in the previous group no longer appear in the
        // output.
        this.reportingGroup = value;
    }

    /**
     * <p>Java class for anonymous complex type.
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "accountReport"
    })
    public static class ReportingGroup {

        // A null or empty list writes a ReportingGroup element with no AccountReport children.
        @XmlElement(name = "AccountReport")
        protected List<CorrectableAccountReportType> accountReport;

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
         * Objects of the following type(s) are allowed in the list
         * {@link CorrectableAccountReportType }
         * 
         * 
         */
        public List<CorrectableAccountReportType> getAccountReport() {
            // Created on first access and returned live, with no setter, so callers fill the group
            // by adding to this list.
            if (accountReport == null) {
                accountReport = new ArrayList<CorrectableAccountReportType>();
            }
            return this.accountReport;
        }

    }

}
