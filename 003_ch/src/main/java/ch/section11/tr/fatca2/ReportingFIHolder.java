package ch.section11.tr.fatca2;

import ch.section11.tr.fatcaxml2.CorrectableNilReportType;
import ch.section11.tr.fatcaxml2.CorrectableReportOrganisationType;

import java.io.Serializable;

/**
 * helper object holding all reportable ReportingFI data
 *
 */
public class ReportingFIHolder implements Serializable {

	/**
	 * prevent compiler warning
	 */
	private static final long serialVersionUID = -736940124517422412L;

	/**
	 * instance variables
	 */
	private CorrectableReportOrganisationType reportingFI;
	/**
	 * Serialization succeeds only if these field types and their contents are themselves
	 * serializable.
	 */
	private CorrectableReportOrganisationType sponsorFI;
	private CorrectableReportOrganisationType intermediaryFI;
	/**
	 * The three-argument constructor never sets nilReport, so it stays null until setNilReport is
	 * called.
	 */
	private CorrectableNilReportType nilReport;

	/**
	 * constructors
	 */
	public ReportingFIHolder() {
	}
	/**
	 * The given references are stored as they are, and any of them may be null.
	 */
	public ReportingFIHolder(CorrectableReportOrganisationType reportingFI, CorrectableReportOrganisationType sponsorFI, CorrectableReportOrganisationType intermediaryFI) {
		this();
		this.reportingFI = reportingFI;
		this.sponsorFI = sponsorFI;
		this.intermediaryFI = intermediaryFI;
	}
	
	/**
	 * @return the reportingFI
	 */
	public CorrectableReportOrganisationType getReportingFI() {
		return reportingFI;
	}
	/**
	 * @param reportingFI the reportingFI to set
	 */
	public void setReportingFI(CorrectableReportOrganisationType reportingFI) {
		this.reportingFI = reportingFI;
	}
	/**
	 * @return the sponsorFI
	 */
	public CorrectableReportOrganisationType getSponsorFI() {
		return sponsorFI;
	}
	/**
	 * @param sponsorFI the sponsorFI to set
	 */
	public void setSponsorFI(CorrectableReportOrganisationType sponsorFI) {
		this.sponsorFI = sponsorFI;
	}
	/**
	 * @return the intermediaryFI
	 */
	public CorrectableReportOrganisationType getIntermediaryFI() {
		return intermediaryFI;
	}
	/**
	 * @param intermediaryFI the intermediaryFI to set
	 */
	public void setIntermediaryFI(CorrectableReportOrganisationType intermediaryFI) {
		this.intermediaryFI = intermediaryFI;
	}
	/**
	 * @return the nilReport
	 */
	public CorrectableNilReportType getNilReport() {
		return nilReport;
	}
	/**
	 * @param nilReport the nilReport to set
	 */
	public void setNilReport(CorrectableNilReportType nilReport) {
		this.nilReport = nilReport;
	}
}
