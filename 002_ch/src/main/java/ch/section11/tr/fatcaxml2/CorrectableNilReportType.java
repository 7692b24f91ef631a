package ch.section11.tr.fatcaxml2;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for CorrectableNilReport_Type complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CorrectableNilReport_Type", propOrder = {
    "docSpec",
    "noAccountToReport"
})
public class CorrectableNilReportType
        implements Serializable {

    // Only DocSpec and NoAccountToReport are marshalled, in that order.
    @XmlElement(name = "DocSpec", required = true)
    protected DocSpecType docSpec;
    @XmlElement(name = "NoAccountToReport", required = true)
    protected String noAccountToReport;
    // The organisations are kept in three separate transient fields rather than in a Link. So
    // sponsor and intermediary can both be held at once, no internal type is set, and none of them
    // appears in the XML.
    @XmlTransient
    private CorrectableReportOrganisationType reportingFI;
    @XmlTransient
    private CorrectableReportOrganisationType sponsor;
    @XmlTransient
    private CorrectableReportOrganisationType intermediary;

    public CorrectableReportOrganisationType getReportingFI() {
        return reportingFI;
    }

    public void setReportingFI(CorrectableReportOrganisationType reportingFI) {
        this.reportingFI = reportingFI;
    }

    public CorrectableReportOrganisationType getSponsor() {
        return sponsor;
    }

    // Stored as given. Null clears the field, unlike the account report, where null is ignored.
    public void setSponsor(CorrectableReportOrganisationType sponsor) {
        this.sponsor = sponsor;
    }

    public CorrectableReportOrganisationType getIntermediary() {
        return intermediary;
    }

    public void setIntermediary(CorrectableReportOrganisationType intermediary) {
        this.intermediary = intermediary;
    }

    /**
     * Gets the value of the docSpec property.
     * 
     * @return
     *     possible object is
     *     {@link DocSpecType }
     *     
     */
    public DocSpecType getDocSpec() {
        return docSpec;
    }

    /**
     * Sets the value of the docSpec property.
     * 
     * @param value
     *     allowed object is
     *     {@link DocSpecType }
     *     
     */
    public void setDocSpec(DocSpecType value) {
        this.docSpec = value;
    }

    /**
     * Gets the value of the noAccountToReport property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getNoAccountToReport() {
        return noAccountToReport;
    }

    /**
     * Sets the value of the noAccountToReport property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setNoAccountToReport(String value) {
        this.noAccountToReport = value;
    }

}
