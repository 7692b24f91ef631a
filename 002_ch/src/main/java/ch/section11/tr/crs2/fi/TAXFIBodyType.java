/*
 * Holds the body of a message: a required reporting institution and any number of reporting
 * groups. Each reporting group is a nested ReportingGroup holding a list of account reports. Data
 * nests three levels deep, from TAXFIBodyType to ReportingGroup to AccountReportType. Both list
 * levels are created lazily by their getters and filled by adding to the returned lists. JAXB
 * writes ReportingFI before the groups.
 */
package ch.section11.tr.crs2.fi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TAXFIBody_Type", propOrder = {
    "reportingFI",
    "reportingGroup"
})
public class TAXFIBodyType
    implements Serializable
{

    @XmlElement(name = "ReportingFI", required = true)
    protected CorrectableOrganisationPartyType reportingFI;
    // The element type is the nested static class, so each ReportingGroup element appears directly
    // under the body.
    @XmlElement(name = "ReportingGroup")
    protected List<TAXFIBodyType.ReportingGroup> reportingGroup;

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
     */
    public List<TAXFIBodyType.ReportingGroup> getReportingGroup() {
        // The list is created on the first call. For example, calling getReportingGroup().add(g)
        // twice on a fresh body yields two ReportingGroup elements, in insertion order.
        if (reportingGroup == null) {
            reportingGroup = new ArrayList<TAXFIBodyType.ReportingGroup>();
        }
        return this.reportingGroup;
    }


    // An anonymous type bound to the ReportingGroup element. The class is static because JAXB can
    // only instantiate nested classes that do not need an enclosing instance.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "accountReport"
    })
    public static class ReportingGroup
        implements Serializable
    {

        @XmlElement(name = "AccountReport")
        protected List<AccountReportType> accountReport;

        /**
         * Gets the value of the accountReport property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the accountReport property.
         * 
         */
        public List<AccountReportType> getAccountReport() {
            // A group whose account list is empty still marshals as an empty ReportingGroup
            // element, because the group itself is in the parent's list.
            if (accountReport == null) {
                accountReport = new ArrayList<AccountReportType>();
            }
            return this.accountReport;
        }

    }

}
