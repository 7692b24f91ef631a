/*
 * Defines the CNCRS document, the class marked as a root element, so JAXB can marshal or unmarshal
 * it on its own. It carries a required MessageHeader, then any number of ReportingGroup elements,
 * and a required version attribute. Each ReportingGroup holds any number of AccountReport
 * elements. Callers fill both levels by adding to the live lists that getReportingGroup and
 * getAccountReport return, since those lists have no setters.
 */
package ch.section11.tr.crs.cn;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "messageHeader",
    "reportingGroup"
})
@XmlRootElement(name = "CNCRS")
public class CNCRS
    implements Serializable
{

    // Written first because of propOrder; required=true describes the schema only, and
    // setMessageHeader accepts null.
    @XmlElement(name = "MessageHeader", required = true)
    protected MessageHeaderType messageHeader;
    @XmlElement(name = "ReportingGroup")
    protected List<CNCRS.ReportingGroup> reportingGroup;
    // An attribute on the root element; its string is stored without any check against the schema
    // version.
    @XmlAttribute(name = "version", required = true)
    protected String version;

    /**
     * Gets the value of the messageHeader property.
     * 
     * @return
     *     possible object is
     *     {@link MessageHeaderType }
     *     
     */
    public MessageHeaderType getMessageHeader() {
        return messageHeader;
    }

    /**
     * Sets the value of the messageHeader property.
     * 
     * @param value
     *     allowed object is
     *     {@link MessageHeaderType }
     *     
     */
    public void setMessageHeader(MessageHeaderType value) {
        this.messageHeader = value;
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
    public List<CNCRS.ReportingGroup> getReportingGroup() {
        // Created lazily, so a fresh instance returns an empty list rather than null. With field
        // access JAXB writes no ReportingGroup element for either a null field or an empty list.
        if (reportingGroup == null) {
            reportingGroup = new ArrayList<CNCRS.ReportingGroup>();
        }
        return this.reportingGroup;
    }

    /**
     * Gets the value of the version property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getVersion() {
        return version;
    }

    /**
     * Sets the value of the version property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setVersion(String value) {
        this.version = value;
    }


    // Each group owns its own AccountReport list, and list order becomes the output order of the
    // AccountReport elements.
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
            // Repeated calls return the same list, so getAccountReport().add(report) is how a
            // report is attached to this group.
            if (accountReport == null) {
                accountReport = new ArrayList<AccountReportType>();
            }
            return this.accountReport;
        }

    }

}
