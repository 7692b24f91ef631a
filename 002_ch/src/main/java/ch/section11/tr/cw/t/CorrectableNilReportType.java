/*
 * Holds a nil report for JAXB. Only the DocSpec and the NoAccountToReport text go to XML, in that
 * order. The reporting FI and the sponsor sit in transient fields that JAXB neither writes nor
 * reads, so code must set them and they are null after unmarshalling.
 */
package ch.section11.tr.cw.t;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CorrectableNilReport_Type", propOrder = {
    "docSpec",
    "noAccountToReport"})
public class CorrectableNilReportType implements Serializable {
	
	@XmlElement(name = "DocSpec", required = true)
    protected DocSpecType docSpec;
	// Transient, like the sponsor below: used only in memory, never marshalled and not part of
	// propOrder.
	@XmlTransient
	private CorrectableOrganisationPartyType reportingFI;
	@XmlTransient
	private CorrectableOrganisationPartyType sponsor;
	
    // Marked required in the schema, but nothing in this class checks that it is set.
    @XmlElement(name = "NoAccountToReport", required = true)
    protected String noAccountToReport;

    public CorrectableOrganisationPartyType getReportingFI() {
		return reportingFI;
	}

	public void setReportingFI(CorrectableOrganisationPartyType reportingFI) {
		this.reportingFI = reportingFI;
	}

	public CorrectableOrganisationPartyType getSponsor() {
		return sponsor;
	}

	public void setSponsor(CorrectableOrganisationPartyType sponsor) {
		this.sponsor = sponsor;
	}
	
    /**
     * Gets the value of the docSpec property.
     *
     */
    public DocSpecType getDocSpec() {
        return docSpec;
    }

    /**
     * Sets the value of the docSpec property.
     *
     */
    public void setDocSpec(DocSpecType value) {
        this.docSpec = value;
    }

    public String getNoAccountToReport() {
        return noAccountToReport;
    }

    public void setNoAccountToReport(String value) {
        this.noAccountToReport = value;
    }

}
