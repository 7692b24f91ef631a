/*
 * JAXB root element FATCA_ROOT that holds a FATCA report, its optional configuration, three lists
 * of organisations (reporting institutions, sponsors, intermediaries) and the document type,
 * written in propOrder order. None of the lists has a setter; each getter creates an empty list
 * the first time it finds the field null, so callers fill the lists through the returned
 * reference. The report, configuration and document type are plain values set through their
 * setters.
 */
package ch.section11.tr.model.main;

import ch.section11.tr.fatcaxml2.CorrectableReportOrganisationType;
import ch.section11.tr.fatcaxml2.FATCAOECD;
import ch.section11.tr.fatcaxml2.FatcaDocTypeIndicEnumType;
import ch.section11.tr.model.form8966.Form8966Configuration;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "fatca", "config", "reportingFIs", "sponsors", "intermediaries", "documenType" })
@XmlRootElement(name = "FATCA_ROOT")
public class FATCA_WorkingItem {
	// Payload of the item, not flagged as not required like the organisation elements.
	@XmlElement(name = "FATCA_REPORT")
	protected FATCAOECD fatca;
	
	@XmlElement(name = "FATCA_CONFIG", required= false)
	protected Form8966Configuration config;
	@XmlElement(name = "REPORTING_FIS", required= false)
	protected List<CorrectableReportOrganisationType> reportingFIs;
	@XmlElement(name = "SPONSORS", required= false)
	protected List<CorrectableReportOrganisationType> sponsors;
	// Each organisation list is written as repeated elements with no wrapper, one element per
	// entry.
	@XmlElement(name = "INTERMEDIARIES", required= false)
	protected List<CorrectableReportOrganisationType> intermediaries;

	// Private, but bound anyway under field access; its element name differs from the field name.
	@XmlElement(name="DOC_TYPE")
	private FatcaDocTypeIndicEnumType documenType;

	// JAXB needs this no-argument constructor to create the object while unmarshaling.
	public FATCA_WorkingItem() {
	}


	public Form8966Configuration getConfig() {
		return config;
	}

	public void setConfig(Form8966Configuration config) {
		this.config = config;
	}

	public FATCAOECD getFatca() {
		return fatca;
	}

	public void setFatca(FATCAOECD fatca) {
		this.fatca = fatca;
	}

	// Lazy creation means marshaling a fresh item writes no REPORTING_FIS elements until something
	// is added.
	public List<CorrectableReportOrganisationType> getReportingFIs() {
		if(reportingFIs == null) {
			reportingFIs = new ArrayList<>();
		}
		return reportingFIs;
	}


	public List<CorrectableReportOrganisationType> getSponsors() {
		if(sponsors == null) {
			sponsors = new ArrayList<>();
		}
		return sponsors;
	}

	public List<CorrectableReportOrganisationType> getIntermediaries() {
		if(intermediaries == null) {
			intermediaries = new ArrayList<>();
		}
		return intermediaries;
	}


	public FatcaDocTypeIndicEnumType getDocumenType() {
		return documenType;
	}

	public void setDocumenType(FatcaDocTypeIndicEnumType documenType) {
		this.documenType = documenType;
	}

}
