/*
 * JAXB root element CW_FATCA_CRS that holds a combined FATCA/CRS report, its optional
 * configuration, the reporting institutions, the sponsors and the document type. The child
 * elements are written in the order given by propOrder. Both list getters create an empty list on
 * first access, so callers can add to them directly, and the getters do not return null.
 */
package ch.section11.tr.model.main;

import ch.section11.tr.cw.FATCACRS;
import ch.section11.tr.cw.t.CorrectableOrganisationPartyType;
import ch.section11.tr.cw.t.DocTypeIndicEnumType;
import ch.section11.tr.model.crs.CWFatcaCrsConfiguration;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { 
	"fatcacrs",
	"config",
	"reportingFIs",
	"sponsors",
	"documenType",
})
@XmlRootElement(name = "CW_FATCA_CRS")
public class CW_FATCA_CRS_WorkingItem {
	// Report payload; unlike the optional elements below, it is not marked as not required.
	@XmlElement(name = "CW_FATCA_CRS_REPORT")
	protected FATCACRS fatcacrs;
	@XmlElement(name = "FATCA_CRS_CONFIG", required= false)
	protected CWFatcaCrsConfiguration config;
	@XmlElement(name = "REPORTING_FIS", required= false)
	protected List<CorrectableOrganisationPartyType> reportingFIs;
	@XmlElement(name = "SPONSORS", required= false)
	protected List<CorrectableOrganisationPartyType> sponsors;
	
	// Private, but still bound, because field access maps every non-static, non-transient field.
	@XmlElement(name="DOC_TYPE")
    private DocTypeIndicEnumType documenType;
	
	// JAXB needs this no-argument constructor to create the object while unmarshaling.
	public CW_FATCA_CRS_WorkingItem() {
	}

	

	public CWFatcaCrsConfiguration getConfig() {
		return config;
	}

	public void setConfig(CWFatcaCrsConfiguration config) {
		this.config = config;
	}



	public List<CorrectableOrganisationPartyType> getReportingFIs() {
		if(reportingFIs == null) {
			reportingFIs = new ArrayList<>();
		}
		return reportingFIs;
	}

	// Replaces the list; passing null is allowed, and the next getReportingFIs call will create a
	// new empty list.
	public void setReportingFIs(List<CorrectableOrganisationPartyType> reportingFIs) {
		this.reportingFIs = reportingFIs;
	}

	public List<CorrectableOrganisationPartyType> getSponsors() {
		if(sponsors == null) {
			sponsors = new ArrayList<>();
		}
		return sponsors;
	}

	// Passing null is allowed; getSponsors will then return a fresh empty list.
	public void setSponsors(List<CorrectableOrganisationPartyType> sponsors) {
		this.sponsors = sponsors;
	}

	public DocTypeIndicEnumType getDocumenType() {
		return documenType;
	}

	public void setDocumenType(DocTypeIndicEnumType documenType) {
		this.documenType = documenType;
	}

	public FATCACRS getFatcacrs() {
		return fatcacrs;
	}

	public void setFatcacrs(FATCACRS fatcacrs) {
		this.fatcacrs = fatcacrs;
	}

}
