package ch.section11.tr.crs3;

import java.util.List;
import java.util.Objects;

import javax.xml.datatype.XMLGregorianCalendar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Rule LAND-GEN-10: for reporting periods before 2026 (Amended CRS), empty mandatory
 * CRS XML 3.0 fields are pre-filled with the transitional code "not reported" during import.
 * A CRS XML 2.0 export leaves these codes out.
 */
public final class NotReportedCodes {
	private static final Logger logger = LoggerFactory.getLogger(NotReportedCodes.class);

	/** First reporting year in which Amended CRS applies. */
	public static final int FIRST_AMENDED_CRS_YEAR = 2026;

	/** Prefix of the summary note. */
	public static final String NOTE_PREFIX = "Note: ";

	/**
	 * Placeholder order fixes the argument order in prefill(CRSOECD): year, first amended year,
	 * then selfCert, accountType, ddProcedure, ctrlgPersonType, ctrlgPersonSelfCert. This differs
	 * from the field order in Result.
	 */
	private static final String PREFILL_LOG = "LAND-GEN-10: reporting period {} is before {} - pre-filled 'not reported' codes: SelfCert CRS900 {}x, AccountType CRS1100 {}x, DDProcedure CRS1200 {}x, CtrlgPersonType CRS800 {}x, SelfCert (controlling person) CRS1000 {}x";

	private NotReportedCodes() {
	}

	/** Result of a pre-fill run: how often each field was replaced, for the reporting year. */
	public static final class Result {
		/** Neutral result of a run that changed nothing (reporting period 2026 or later, or none). */
		public static final Result NONE = new Result(null);

		/**
		 * The counters are incremented directly by the enclosing class. NONE is shared and only
		 * returned, never counted into; each run counts into a fresh instance.
		 */
		private final Integer reportingYear;
		private int selfCert;
		private int ctrlgPersonSelfCert;
		private int accountType;
		private int ddProcedure;
		private int ctrlgPersonType;

		private Result(Integer reportingYear) {
			this.reportingYear = reportingYear;
		}

		public Integer getReportingYear() {
			return reportingYear;
		}

		public int getSelfCert() {
			return selfCert;
		}

		public int getCtrlgPersonSelfCert() {
			return ctrlgPersonSelfCert;
		}

		public int getAccountType() {
			return accountType;
		}

		public int getDdProcedure() {
			return ddProcedure;
		}

		public int getCtrlgPersonType() {
			return ctrlgPersonType;
		}

		public int total() {
			return selfCert + ctrlgPersonSelfCert + accountType + ddProcedure + ctrlgPersonType;
		}
	}

	/**
	 * @return the reporting year, or null when no reporting period is set (rule then not applicable)
	 */
	public static Integer reportingYear(CRSOECD payload) {
		if (Objects.isNull(payload) || Objects.isNull(payload.getMessageSpec()))
			return null;

		XMLGregorianCalendar period = payload.getMessageSpec().getReportingPeriod();
		// getYear returns DatatypeConstants.FIELD_UNDEFINED (Integer.MIN_VALUE) when no year is
		// set, which is treated as no period.
		if (Objects.isNull(period) || period.getYear() == Integer.MIN_VALUE)
			return null;

		return period.getYear();
	}

	/** @return true when Amended CRS does not yet apply (reporting period before {@link #FIRST_AMENDED_CRS_YEAR}) */
	public static boolean appliesTo(CRSOECD payload) {
		Integer year = reportingYear(payload);
		// For example, 2025 gives true and 2026 gives false; a missing period gives false.
		return (Objects.nonNull(year) && year < FIRST_AMENDED_CRS_YEAR);
	}

	/**
	 * Pre-fills "not reported" codes in empty (null) mandatory fields of all
	 * account reports of the payload, provided the reporting period is before
	 * {@link #FIRST_AMENDED_CRS_YEAR}. Per account report:
	 * <ul>
	 * <li>AccountHolder/SelfCert: default CRS 900</li>
	 * <li>AccountType: default CRS 1100</li>
	 * <li>DDProcedure: default CRS 1200</li>
	 * <li>ControllingPerson/CtrlgPersonType (when no type is set): default CRS 800</li>
	 * <li>ControllingPerson/SelfCert: default CRS 1000</li>
	 * </ul>
	 * 
	 * @return aggregate count of replaced fields (all zero when not applicable)
	 */
	public static Result prefill(CRSOECD payload) {
		// This also covers a null payload, so the loops below can dereference it.
		if (!appliesTo(payload))
			return Result.NONE;

		// The year is non-null here because appliesTo passed.
		Result result = new Result(reportingYear(payload));
		for (CrsBodyType body : payload.getCrsBody()) {
			if (Objects.isNull(body))
				continue;
			for (CrsBodyType.ReportingGroup group : body.getReportingGroup()) {
				if (Objects.isNull(group))
					continue;
				for (CorrectableAccountReportType report : group.getAccountReport()) {
					prefill(report, result);
				}
			}
		}
		if (result.total() > 0) {
			logger.info(PREFILL_LOG, result.reportingYear, FIRST_AMENDED_CRS_YEAR, result.selfCert, result.accountType, result.ddProcedure, result.ctrlgPersonType, result.ctrlgPersonSelfCert);
		}
		return result;
	}

	private static void prefill(CorrectableAccountReportType report, Result result) {
		if (Objects.isNull(report))
			return;

		// Without an account holder, nothing is set or counted for SelfCert.
		if (Objects.nonNull(report.getAccountHolder()) && Objects.isNull(report.getAccountHolder().getSelfCert())) {
			report.getAccountHolder().setSelfCert(CrsSelfCertEnumType.CRS_900);
			result.selfCert++;
		}
		if (Objects.isNull(report.getAccountType())) {
			report.setAccountType(CrsAccountTypeEnumType.CRS_1100);
			result.accountType++;
		}
		if (Objects.isNull(report.getDDProcedure())) {
			report.setDDProcedure(OpeningDateEnumType.CRS_1200);
			result.ddProcedure++;
		}
		for (ControllingPersonType cp : report.getControllingPerson()) {
			if (Objects.isNull(cp))
				continue;

			List<CrsCtrlgPersonTypeEnumType> types = cp.getCtrlgPersonType();
			// True for an empty list or one holding only nulls. Such a list is cleared before
			// CRS_800 is added, so [null] becomes [CRS_800]. A list with any non-null entry is
			// left as is, nulls included.
			if (types.stream().noneMatch(Objects::nonNull)) {
				types.clear();
				types.add(CrsCtrlgPersonTypeEnumType.CRS_800);
				result.ctrlgPersonType++;
			}
			if (Objects.isNull(cp.getSelfCert())) {
				cp.setSelfCert(CrsSelfCertforCtrlgPersonTypeEnumType.CRS_1000);
				result.ctrlgPersonSelfCert++;
			}
		}
	}

	/**
	 * Convenience variant which also records the user-facing summary note (cf. {@link #note(Result)})
	 * in the supplied messages. Adds no note when no field was replaced.
	 */
	public static Result prefill(CRSOECD payload, List<String> notes) {
		Result result = prefill(payload);
		addNote(result, notes);
		return result;
	}

	/**
	 * Builds the summary note shown to the user after a pre-fill run, pointing to the affected
	 * fields and to the export consequence (CRS XML 2.0 omits these codes).
	 * 
	 * @return the note, or null when no field was replaced
	 */
	public static String note(Result result) {
		// A null result or a zero total gives no note, so NONE never produces one.
		if (Objects.isNull(result) || result.total() == 0)
			return null;

		StringBuilder fields = new StringBuilder();
		append(fields, "Self-Certification CRS900", result.selfCert);
		append(fields, "Account Type CRS1100", result.accountType);
		append(fields, "DD Procedure CRS1200", result.ddProcedure);
		append(fields, "Controlling Person Type CRS800", result.ctrlgPersonType);
		append(fields, "Self-Certification of the controlling person CRS1000", result.ctrlgPersonSelfCert);

		return NOTE_PREFIX + "The reporting period " + result.reportingYear + " is before " + FIRST_AMENDED_CRS_YEAR
				+ " (Amended CRS). Mandatory CRS XML 3.0 fields that were empty in the source and not required for that "
				+ "year were pre-filled with the transitional code 'not reported': " + fields
				+ ". Replace them where the information is available; a CRS XML 2.0 export leaves them out.";
	}

	private static void append(StringBuilder fields, String label, int count) {
		if (count > 0) {
			if (fields.length() > 0) {
				fields.append(", ");
			}
			// For example, counts 1 and 3 give "Self-Certification CRS900 (1 field), Account Type
			// CRS1100 (3 fields)". Zero counts add neither a label nor a separator.
			fields.append(label).append(" (").append(count).append(count == 1 ? " field)" : " fields)");
		}
	}

	/**
	 * Adds the summary note (if any) to the given messages.
	 */
	public static void addNote(Result result, List<String> messages) {
		String note = note(result);
		// A null message list drops the note without error.
		if (Objects.nonNull(note) && Objects.nonNull(messages)) {
			messages.add(note);
		}
	}
}
