/*
 * JAXB root element CRS_ROOT that bundles a CRS payload with its optional configuration, the
 * reporting institutions, the document type and a side list of per-account extras. During
 * marshaling, JAXB calls beforeMarshal, which rebuilds accountReportExtras by walking every body,
 * group and report of the payload. After unmarshaling, afterUnmarshal copies each extra back into
 * the account report found at its (body, group, report) indices. The list and the payload are tied
 * only by those positions, so the payload's bodies, groups and reports must keep the same order
 * between the two steps.
 */
package ch.section11.tr.model.main;

import ch.section11.tr.crs3.CRSOECD;
import ch.section11.tr.crs3.CorrectableAccountReportType;
import ch.section11.tr.crs3.CorrectableOrganisationPartyType;
import ch.section11.tr.crs3.CrsBodyType;
import ch.section11.tr.crs3.FIAccountNumberType;
import ch.section11.tr.crs3.OECDDocTypeIndicEnumType;
import ch.section11.tr.model.crs.CRSConfiguration;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
	"crsConfig",
	"crsoecd",
	"reportingFIs",
	"docTypeIndic",
	"accountReportExtras"
})
@XmlRootElement(name = "CRS_ROOT")
public class CRS_WorkingItem {

	// Source and target of the extras: collectExtras reads its account reports and applyExtras
	// writes into them.
	@XmlElement(name = "CRS_OECD")
	protected CRSOECD crsoecd;
	@XmlElement(name = "CRS_CONFIG", required = false)
	protected CRSConfiguration crsConfig;
	// There is no setter, so callers add institutions through the list that getReportingFIs
	// creates on demand.
	@XmlElement(name = "CRS_REPORTING_FI", required = false)
	protected List<CorrectableOrganisationPartyType> reportingFIs;
	
	@XmlElement(name="CRS_DOCUMENT_TYPE")
	@XmlSchemaType(name = "string")
	protected OECDDocTypeIndicEnumType docTypeIndic;
	// Null whenever no account report carries an extra, in which case JAXB leaves out the
	// CRS_UY_EXTRAS wrapper.
	@XmlElementWrapper(name = "CRS_UY_EXTRAS")
	@XmlElement(name = "ACCOUNT_REPORT_EXTRA")
	protected List<CrsAccountReportExtra> accountReportExtras;

	/**
	 * Gets the value of the crsoecd property.
	 * 
	 * @return possible object is
	 *         {@link CRSOECD }
	 * 
	 */
	public CRSOECD getCrsoecd() {
		return crsoecd;
	}

	/**
	 * Sets the value of the crsoecd property.
	 * 
	 * @param value
	 *            allowed object is
	 *            {@link CRSOECD }
	 * 
	 */
	public void setCrsoecd(CRSOECD value) {
		this.crsoecd = value;
	}

	public CRSConfiguration getCrsConfig() {
		return crsConfig;
	}

	public void setCrsConfig(CRSConfiguration crsConfig) {
		this.crsConfig = crsConfig;
	}

	public List<CorrectableOrganisationPartyType> getReportingFIs() {
		if (reportingFIs == null) {
			reportingFIs = new ArrayList<CorrectableOrganisationPartyType>();
		}
		return reportingFIs;
	}

	public OECDDocTypeIndicEnumType getDocTypeIndic() {
		return docTypeIndic;
	}

	public void setDocTypeIndic(OECDDocTypeIndicEnumType value) {
		this.docTypeIndic = value;
	}

	/**
	 * Wrapped parallel collection of per-account extras. Populated from
	 * {@link #crsoecd} just before marshaling and used to restore the extras
	 * into {@link #crsoecd} right after unmarshaling. Items are identified by
	 * explicit (body, group, report) indices.
	 */
	public List<CrsAccountReportExtra> getAccountReportExtras() {
		// Unlike getReportingFIs, this can return null: before the first marshal, when nothing was
		// collected, or when the wrapper was absent on read.
		return this.accountReportExtras;
	}

	/**
	 * Populate {@link #accountReportExtras} from the CRS payload just before
	 * marshaling. Only AccountReports that actually carry an extra value (i.e.
	 * {@code AccountAverage}, {@code ReceivingCountry} or one of the account
	 * number flags) are emitted.
	 */
	@SuppressWarnings("unused")
	private void beforeMarshal(Marshaller marshaller) {
		// Replaces whatever list was there, so any change made to the extras list by hand is lost
		// at the next marshal; the payload is the source of truth.
		this.accountReportExtras = collectExtras(this.crsoecd);
	}

	/**
	 * Restore the extras from {@link #accountReportExtras} into the CRS payload
	 * right after unmarshaling.
	 */
	@SuppressWarnings("unused")
	private void afterUnmarshal(Unmarshaller unmarshaller, Object parent) {
		// JAXB runs this after all child elements are read, so crsoecd and the extras list are
		// both in place; a missing wrapper leaves the payload unchanged.
		applyExtras(this.crsoecd, this.accountReportExtras);
	}

	// Indices are zero-based list positions; for example, the second report of the first group in
	// the third body is recorded as (2, 0, 1).
	static List<CrsAccountReportExtra> collectExtras(CRSOECD payload) {
		if (Objects.isNull(payload)) {
			return null;
		}
		final List<CrsAccountReportExtra> result = new ArrayList<>();
		final List<CrsBodyType> bodies = payload.getCrsBody();
		for (int b = 0; b < bodies.size(); b++) {
			final List<CrsBodyType.ReportingGroup> groups = bodies.get(b).getReportingGroup();
			for (int g = 0; g < groups.size(); g++) {
				final List<CorrectableAccountReportType> reports = groups.get(g).getAccountReport();
				for (int r = 0; r < reports.size(); r++) {
					final CorrectableAccountReportType report = reports.get(r);
					// A null report is skipped, but r still advances, so the indices of later
					// reports still match their list positions.
					if (Objects.isNull(report)) {
						continue;
					}
					final FIAccountNumberType accountNumber = report.getAccountNumber();
					// Both flags stay null when the report has no account number, which keeps them
					// out of the emptiness test below.
					final Boolean preexistingAccount = Objects.isNull(accountNumber) ? null
							: accountNumber.isPreexistingAccount();
					final Boolean topBalanceAccount = Objects.isNull(accountNumber) ? null
							: accountNumber.isTopBalanceAccount();
					if (Objects.nonNull(report.getAccountAverage())
							|| Objects.nonNull(report.getReceivingCountry())
							|| Objects.nonNull(preexistingAccount)
							|| Objects.nonNull(topBalanceAccount)) {
						result.add(new CrsAccountReportExtra(b, g, r,
								report.getAccountAverage(),
								report.getReceivingCountry(),
								preexistingAccount,
								topBalanceAccount));
					}
				}
			}
		}
		// An empty result becomes null so that no empty wrapper element is written.
		return result.isEmpty() ? null : result;
	}

	// Each extra is matched by position only; an extra whose body, group or report index is
	// negative or past the end of its list is skipped silently, e.g. body 3 against a payload with
	// two bodies.
	static void applyExtras(CRSOECD payload, List<CrsAccountReportExtra> extras) {
		if (Objects.isNull(payload) || Objects.isNull(extras)) {
			return;
		}
		final List<CrsBodyType> bodies = payload.getCrsBody();
		for (CrsAccountReportExtra extra : extras) {
			if (Objects.isNull(extra)) {
				continue;
			}
			if (extra.getBody() < 0 || extra.getBody() >= bodies.size()) {
				continue;
			}
			final List<CrsBodyType.ReportingGroup> groups = bodies.get(extra.getBody()).getReportingGroup();
			if (extra.getGroup() < 0 || extra.getGroup() >= groups.size()) {
				continue;
			}
			final List<CorrectableAccountReportType> reports = groups.get(extra.getGroup()).getAccountReport();
			if (extra.getReport() < 0 || extra.getReport() >= reports.size()) {
				continue;
			}
			final CorrectableAccountReportType report = reports.get(extra.getReport());
			if (Objects.isNull(report)) {
				continue;
			}
			// Values are assigned even when they are null in the extra, so an extra clears any
			// average or country the report already had.
			report.setAccountAverage(extra.getAccountAverage());
			report.setReceivingCountry(extra.getReceivingCountry());
			final FIAccountNumberType accountNumber = report.getAccountNumber();
			// Without an account number the two flags have nowhere to go and are dropped.
			if (Objects.nonNull(accountNumber)) {
				accountNumber.setPreexistingAccount(extra.isPreexistingAccount());
				accountNumber.setTopBalanceAccount(extra.isTopBalanceAccount());
			}
		}
	}
}
