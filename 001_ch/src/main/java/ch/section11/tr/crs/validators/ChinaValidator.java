package ch.section11.tr.crs.validators;

import ch.section11.tr.crs.CurrCodeType;
import ch.section11.tr.crs.cn.AccountHolderType;
import ch.section11.tr.crs.cn.AccountReportType;
import ch.section11.tr.crs.cn.AccountTreatmentType;
import ch.section11.tr.crs.cn.BirthInfoType;
import ch.section11.tr.crs.cn.CNCRS;
import ch.section11.tr.crs.cn.ControllingPersonType;
import ch.section11.tr.crs.cn.CountryCodeType;
import ch.section11.tr.crs.cn.DocSpecType;
import ch.section11.tr.crs.cn.DocTypeIndicEnumType;
import ch.section11.tr.crs.cn.MessageHeaderType;
import ch.section11.tr.crs.cn.MessageTypeEnumType;
import ch.section11.tr.crs.cn.MonAmntType;
import ch.section11.tr.crs.cn.NameOrganisationType;
import ch.section11.tr.crs.cn.NamePersonType;
import ch.section11.tr.crs.cn.OrganisationPartyType;
import ch.section11.tr.crs.cn.PersonPartyType;
import ch.section11.tr.finding.FindingKind;
import ch.section11.tr.finding.FindingLocation;
import ch.section11.tr.finding.FindingRecorder;
import ch.section11.tr.util.DocRefIdRules;
import ch.section11.tr.util.Utils;
import ch.section11.tr.xml.JaxbCache;
import ch.section11.tr.xml.SecureXml;

import java.io.StringReader;
import java.io.StringWriter;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.bind.Marshaller;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Validator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Validator for China CRS reports ({@link CNCRS}): schema validation plus the CN specific business rules.
 */
public class ChinaValidator extends AbstractBaseCRSValidator {

	private static final Logger logger = LoggerFactory.getLogger(ChinaValidator.class);

	/** Maximum number of schema messages listed individually; only the first 50 are shown. */
	private static final int MAX_SCHEMA_ERRORS = 50;

	/**
	 * This is the cn package CountryCodeType used in the report classes. It is not the
	 * ch.section11.tr.crs type returned by getDefaultCountryCode.
	 */
	private static final CountryCodeType CN = CountryCodeType.CN;

	/** Placeholder date of birth; unknown birth dates are reported empty, never as 1900-01-01. */
	private static final String PLACEHOLDER_BIRTH_DATE = "1900-01-01";

	/** First-name placeholder allowed for persons reported with a single name (last name = the single name). */
	private static final String NO_FIRST_NAME = "NFN";

	/** STA message reference ID layout, FC0702; groups: 1 = RE/TR, 2 = FIID, 3 = year, 4 = P/N. */
	static final Pattern MESSAGE_REF_ID_PATTERN = Pattern.compile("(RE|TR)([A-Z0-9]{14})([0-9]{4})([PN])[0-9]{8}");

	@Override
	public String getName() {
		return "China";
	}

	@Override
	public ch.section11.tr.crs.CountryCodeType getDefaultCountryCode() {
		// Fully qualified because the imported CountryCodeType is the cn one.
		return ch.section11.tr.crs.CountryCodeType.CN;
	}

	@Override
	public CurrCodeType getDefaultCurrencyCode() {
		return CurrCodeType.CNY;
	}

	/** Up to 100 MB. */
	@Override
	public int getMaxFileSizeInMB() {
		return 100;
	}

	@Override
	public DocRefIdRules getDocRefIDRule() {
		return DocRefIdRules.CRS_CN;
	}

	/**
	 * Errors are added to the given list ({@code errors}); if the list is {@code null} a new one is created and
	 * discarded after the validation (callers that do not collect errors may pass {@code null}).
	 */
	public void isValid(final CNCRS cnReport, final boolean checkTIN, final boolean checkDocRefId,
			final ArrayList<String> errors) {
		// With a null list, messages are collected into a list that is then dropped, so only the
		// log shows failures.
		final List<String> result = Objects.isNull(errors) ? new ArrayList<>() : errors;
		// checkTIN and checkDocRefId are not used by the CN checks below.
		if (Objects.isNull(cnReport)) {
			logger.error("Given CNCRS report is null.");
			result.add(
					"No CN CRS report could be created from the entered data - there is nothing to validate. "
							+ "Please fill in the general information and at least one account report.");
			return;
		}
		// begin must be matched by end in the finally block, so the recorder is reset even after
		// an exception. Any exception from the rules becomes one message, and later checks are
		// skipped.
		try {
			findings.begin(result);
			// Schema check first, attributed to the message
			try (FindingRecorder.Scope f = findings.enter(FindingLocation.of(FindingKind.MESSAGE))) {
				// Schema messages are attributed to the message, not to an account.
				validateAgainstCNSchema(cnReport, result);
			}
			validateCNRules(cnReport, result);
			validateForbiddenSequences(cnReport, result);
		} catch (final Exception e) {
			logger.error("Error during validation of the CNCRS report", e);
			result.add("The validation was aborted by an unexpected error ("
					+ e.getClass().getSimpleName()
					+ (Objects.nonNull(e.getLocalizedMessage()) ? ": " + e.getLocalizedMessage() : "")
					+ "). The checks after this point were not executed; see the log file."
			);
		} finally {
			findings.end();
		}
	}

	/** Account location of a CN report, keyed by document/account reference when one is present. */
	private FindingLocation cnAccountLocation(final AccountReportType acctRep) {
		if (Objects.isNull(acctRep)) {
			return null;
		}
		return accountLocationOf(acctRep,
				Objects.nonNull(acctRep.getDocSpec()) ? acctRep.getDocSpec().getDocRefId() : null,
				acctRep.getAccountNumber()
		);
	}

	/**
	 * Marshal the CNCRS report to XML and validate it against the CN schema. Each schema message is recorded
	 * individually; only the first messages are listed. A marshalling failure is reported as a single
	 * technical message.
	 */
	private void validateAgainstCNSchema(final CNCRS cnReport, final List<String> errors) {
		final List<String> schemaErrors = new ArrayList<>();
		try {
			final StringWriter xml = new StringWriter();
			final Marshaller marshaller = JaxbCache.context(CNCRS.class).createMarshaller();
			marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
			marshaller.setProperty(Marshaller.JAXB_ENCODING, StandardCharsets.UTF_8.name());
			marshaller.marshal(cnReport, xml);

			final URL schemaURL = Utils.jarToAbsoluteURL(
					this.getClass()
						.getResource("/ch/section11/tr/xsd/crs/cn/CNCRS_XML_v1.0.xsd"),
					"resources/xsd/crs/cn/CNCRS_XML_v1.0.xsd"
			);
			// A missing schema only skips the schema check. The caller goes on with the CN rules.
			if (Objects.isNull(schemaURL)) {
				logger.error("CNCRS schema not found: /ch/section11/tr/xsd/crs/cn/CNCRS_XML_v1.0.xsd");
				errors.add("The CNCRS XML schema could not be found, the report was not checked against the schema.");
				return;
			}

			final Validator validator =
					SecureXml.harden(JaxbCache.schema(schemaURL).newValidator());
			validator.setErrorHandler(new ErrorHandler() {
				@Override
				public void warning(final SAXParseException e) {
					logger.debug("CNCRS schema warning: " + e.getLocalizedMessage());
				}

				@Override
				public void error(final SAXParseException e) {
					schemaErrors.add(schemaMessage(e));
				}

				@Override
				public void fatalError(final SAXParseException e) {
					schemaErrors.add(schemaMessage(e));
				}
			});
			// The in-memory marshalled copy is validated, so any line or column in a schema
			// message refers to this formatted XML, not to the entered data.
			validator.validate(new StreamSource(new StringReader(xml.toString())));
		} catch (final SAXException e) {
			// Fatal validation result
			if (schemaErrors.isEmpty()) {
				schemaErrors.add(schemaMessage(e));
			}
		} catch (final Exception e) {
			logger.error("Error validating the CNCRS report against the schema", e);
			errors.add("The report could not be checked against the CNCRS XML schema ("
					+ e.getClass().getSimpleName()
					+ (Objects.nonNull(e.getLocalizedMessage()) ? ": " + e.getLocalizedMessage() : "")
					+ ")."
			);
			return;
		}
		// Example: 73 schema messages add the first 50 plus one line saying "... and 23 more".
		final int shown = Math.min(schemaErrors.size(), MAX_SCHEMA_ERRORS);
		errors.addAll(schemaErrors.subList(0, shown));
		if (schemaErrors.size() > shown) {
			errors.add("CNCRS XML schema: ... and " + (schemaErrors.size() - shown)
					+ " more schema messages; only the first " + MAX_SCHEMA_ERRORS + " are listed.");
		}
	}

	private static String schemaMessage(final SAXException e) {
		// Falls back to toString when the exception has no message.
		final String msg = Objects.nonNull(e.getLocalizedMessage()) ? e.getLocalizedMessage() : String.valueOf(e);
		return "CNCRS XML schema: " + msg;
	}

	/** Validate business rules specific to the CN CRS specification against the given report. */
	private void validateCNRules(final CNCRS cnReport, final List<String> errors) {
		try (FindingRecorder.Scope f = findings.enter(messageSpecLocation())) {
			validateCNMessageRefId(cnReport, errors);
			validateCNNilReport(cnReport, errors);
		}
		validateCNDocSpecs(cnReport, errors);

		for (final CNCRS.ReportingGroup repGrp : cnReport.getReportingGroup()) {
			if (Objects.isNull(repGrp)) {
				continue;
			}
			for (final AccountReportType acctRep : repGrp.getAccountReport()) {
				if (Objects.isNull(acctRep)) {
					continue;
				}
				final FindingLocation account = cnAccountLocation(acctRep);
				try (FindingRecorder.Scope a = findings.enter(account)) {
					final String acctNum = accountLabel(acctRep);
					checkAccountBalance(acctRep, acctNum, errors);
					final AccountHolderType holder = acctRep.getAccountHolder();
					if (Objects.nonNull(holder)) {
						try (FindingRecorder.Scope h = findings.enter(accountPartLocationOf(
								account, FindingKind.ACCOUNT_HOLDER, -1))) {
							validateCNIndividual(holder.getIndividual(), "account holder", acctNum, errors);
							validateCNOrganisation(holder.getOrganisation(), acctNum, errors);
						}
					}
					for (final ControllingPersonType cp : acctRep.getControllingPerson()) {
						if (Objects.isNull(cp)) {
							continue;
						}
						try (FindingRecorder.Scope c = findings.enter(accountPartLocationOf(
								account, FindingKind.CONTROLLING_PERSON,
								indexOfIdentity(acctRep.getControllingPerson(), cp)))) {
							// trim() drops the trailing space when no name is found, leaving
							// "controlling person".
							final String who = ("controlling person " + cnPersonName(cp.getName())).trim();
							checkResCountryCodes(cp.getResCountryCode(), who, acctNum, errors);
							checkPersonNames(cp.getName(), who, acctNum, errors);
							checkBirthInfo(cp.getBirthInfo(), who, acctNum, errors);
						}
					}
				}
			}
		}
	}

	/**
	 * Message reference ID format, CN STA FC0702:
	 * &lt;RE|TR&gt;&lt;FIID, 14 characters&gt;&lt;reporting year YYYY&gt;&lt;P|N&gt;&lt;8-digit sequence number&gt;.
	 * Only IDs of 29 characters are checked.
	 * STA RC1503: a report for pre-existing accounts (P) must not contain new accounts (due diligence
	 * indicator N) - report them in a separate file with N.
	 */
	private void validateCNMessageRefId(final CNCRS cnReport, final List<String> errors) {
		final MessageHeaderType header = cnReport.getMessageHeader();
		if (Objects.isNull(header) || isNullOrEmpty(header.getMessageRefId())) {
			return;
		}
		final String msgRefId = header.getMessageRefId();
		// Other lengths are left to the schema check. 29 = 2 (RE/TR) + 14 (FIID) + 4 (year) + 1
		// (P/N) + 8 (sequence), matching MESSAGE_REF_ID_PATTERN.
		if (header.getMessageRefId().length() != 29) return;
		final Matcher m = MESSAGE_REF_ID_PATTERN.matcher(msgRefId);
		if (!m.matches()) {
			errors.add("The Message Reference ID must follow the STA format "
					+ "<RE|TR><FIID, 14 characters><reporting year YYYY><P|N><8-digit sequence number> "
					+ "(STA error FC0702); found: " + msgRefId);
			return;
		}
		// Only compared when the header carries an FIID. "Note:" messages still go into the same
		// error list.
		if (!isNullOrEmpty(header.getFIID()) && !m.group(2).equals(header.getFIID())) {
			errors.add("Note: the Message Reference ID should contain the FIID " + header.getFIID() + "; found: " + msgRefId);
		}
		if (Objects.nonNull(header.getReportingPeriod())) {
			// The year in the message reference ID is expected to be the year after the reporting period
			final String submissionYear = String.valueOf(header.getReportingPeriod().getYear() + 1);
			if (!m.group(3).equals(submissionYear)) {
				errors.add("Note: the year in the Message Reference ID should be the year of submission "
						+ submissionYear + " (reporting period " + header.getReportingPeriod().getYear()
						+ "); found: " + msgRefId);
			}
		}
		if ("P".equals(m.group(4))) {
			for (final CNCRS.ReportingGroup repGrp : cnReport.getReportingGroup()) {
				if (Objects.isNull(repGrp)) {
					continue;
				}
				for (final AccountReportType acctRep : repGrp.getAccountReport()) {
					// RC1503 applies only to P files. Every N account in them is reported at its
					// own account location.
					if (Objects.nonNull(acctRep) && AccountTreatmentType.N.equals(acctRep.getDueDiligenceInd())) {
						reportAt(errors, "A report for pre-existing accounts (P in the Message Reference ID) "
								+ "must not contain new accounts (due diligence indicator N) - report them in "
								+ "a separate file with N (STA error RC1503); account " + acctRep.getAccountNumber(), cnAccountLocation(acctRep));
					}
				}
			}
		}
	}

	private String accountLabel(final AccountReportType acctRep) {
		// An empty account number is labelled "no account number", so messages never end in a bare
		// "account ".
		return isNullOrEmpty(acctRep.getAccountNumber()) ? "no account number" : "account " + acctRep.getAccountNumber();
	}

	/**
	 * STA error FC1110: a report with anything but message type CRS703 (nil report) must contain at least one
	 * AccountReport; CRS703 (nil report) must not contain a ReportingGroup.
	 */
	private void validateCNNilReport(final CNCRS cnReport, final List<String> errors) {
		final MessageHeaderType header = cnReport.getMessageHeader();
		if (Objects.isNull(header) || Objects.isNull(header.getMessageTypeIndic())) {
			return;
		}
		int groups = 0;
		int accounts = 0;
		for (final CNCRS.ReportingGroup repGrp : cnReport.getReportingGroup()) {
			if (Objects.isNull(repGrp)) {
				continue;
			}
			groups++;
			for (final AccountReportType acctRep : repGrp.getAccountReport()) {
				if (Objects.nonNull(acctRep)) {
					accounts++;
				}
			}
		}
		final MessageTypeEnumType msgType = header.getMessageTypeIndic();
		if (MessageTypeEnumType.CRS_703.equals(msgType)) {
			// Counts every non-null ReportingGroup, even one without account reports. A CRS703
			// with an empty group is therefore rejected while the message reports 0 accounts.
			if (groups > 0) {
				errors.add("A nil report (CRS703) must not contain a ReportingGroup - this report contains "
						+ accounts + " account report(s). Report accounts with message type CRS701 (new data) "
						+ "or CRS702 (corrections/deletions).");
			}
		} else if (accounts == 0) {
			// msgType is non-null here because of the early return above.
			errors.add("A report with message type " + msgType.value()
					+ " must contain at least one account report (STA error FC1110). "
					+ "If there are no reportable accounts for the year, file a nil report with message type CRS703.");
		}
	}

	/**
	 * Document spec rules against the report content:
	 * <ul>
	 * <li>STA RS0303: CRS701 (new data) requires document type R1 (or T1), CRS702 (corrections/deletions)
	 * requires R2/R3 (or T2/T3).</li>
	 * <li>STA RS0204/RS0205: a new account record (R1/T1) must not carry a corresponding document reference
	 * ID, a correction or deletion (R2/R3/T2/T3) must.</li>
	 * <li>STA RS0311: the message reference ID decides test (TR...) versus production (RE...) - test reports
	 * must contain only test data, production reports only the production document types.</li>
	 * <li>STA RS0311 (mixing test and production data): a file containing both test records (T1-T3) and
	 * production records (R1-R3) is invalid.</li>
	 * <li>STA RS0103: every record must carry its own document reference ID - a reference ID used twice
	 * within the report is rejected.</li>
	 * </ul>
	 * {@code CorrDocRefId} resolution against reported records is done by {@link #checkCorrDocRefIds}.
	 */
	private void validateCNDocSpecs(final CNCRS cnReport, final List<String> errors) {
		final MessageHeaderType header = cnReport.getMessageHeader();
		final MessageTypeEnumType msgType = Objects.isNull(header) ? null : header.getMessageTypeIndic();
		// null when the reference ID is missing, empty or starts with neither TR nor RE.
		final Boolean testFile = testFileOf(header);
		final Map<String, List<String>> docRefIdUse = new LinkedHashMap<>();
		// Locations of each reference ID; the second one is reported (STA error RS0103)
		final Map<String, List<FindingLocation>> docRefIdLocations = new LinkedHashMap<>();
		// These hold the label of the first account in each category. They serve only as examples
		// in the mixing messages.
		String firstNew = null;
		String firstCorrection = null;
		String firstTest = null;
		String firstProduction = null;
		// From here on, the corresponding document reference IDs of this message are collected
		startCorrDocRefIdCheck();
		try {
			for (final CNCRS.ReportingGroup repGrp : cnReport.getReportingGroup()) {
				if (Objects.isNull(repGrp)) {
					continue;
				}
				for (final AccountReportType acctRep : repGrp.getAccountReport()) {
					if (Objects.isNull(acctRep) || Objects.isNull(acctRep.getDocSpec())) {
						continue;
					}
					final FindingLocation account = cnAccountLocation(acctRep);
					try (FindingRecorder.Scope a = findings.enter(account)) {
						final String acctNum = accountLabel(acctRep);
						final DocSpecType docSpec = acctRep.getDocSpec();
						final String docRefId = docSpec.getDocRefId();
						if (!isNullOrEmpty(docRefId)) {
							// STA RS0103: a document reference ID is unique within a message
							List<String> users = docRefIdUse.get(docRefId);
							if (Objects.isNull(users)) {
								users = new ArrayList<>();
								docRefIdUse.put(docRefId, users);
							}
							users.add(acctNum);
							// Kept in step with docRefIdUse: the n-th location belongs to the n-th
							// label. get(1) below is therefore the second use, which exists
							// because the size is above 1.
							docRefIdLocations.computeIfAbsent(docRefId, k -> new ArrayList<>()).add(account);
						}
						// Collected before the null doc type check below, so records without a
						// document type still take part in the CorrDocRefId resolution.
						collectCorrDocRefId(docSpec.getCorrDocRefId(), acctNum);
						final DocTypeIndicEnumType docType = docSpec.getDocTypeIndic();
						// Records without a document type still count for RS0103 uniqueness but
						// skip the type, correction and test/production checks. The continue still
						// closes the account scope.
						if (Objects.isNull(docType)) {
							continue;
						}
						final boolean newData = isNewData(docType);
						final boolean test = isTestData(docType);
						// && binds tighter than ||. CRS701 rejects R2/R3/T2/T3, CRS702 rejects
						// R1/T1, and any other message type (e.g. CRS703) skips this check.
						if (MessageTypeEnumType.CRS_701.equals(msgType) && !newData
								|| MessageTypeEnumType.CRS_702.equals(msgType) && newData) {
							errors.add("Document type " + docType.value() + " does not match message type "
									+ msgType.value() + ": CRS701 (new data) takes R1/T1, CRS702 (corrections/"
									+ "deletions) takes R2/R3/T2/T3 (STA error RS0303); " + acctNum);
						}
						// Anything other than R1/T1 counts as a correction or deletion and needs a
						// CorrDocRefId.
						if (newData && !isNullOrEmpty(docSpec.getCorrDocRefId())) {
							errors.add("A new account record (" + docType.value() + ") must not contain a "
									+ "Corresponding Document Reference ID (STA error RS0204); " + acctNum);
						} else if (!newData && isNullOrEmpty(docSpec.getCorrDocRefId())) {
							errors.add("A correction or deletion (" + docType.value() + ") must contain the "
									+ "Corresponding Document Reference ID of the record it corrects (STA "
									+ "error RS0205); " + acctNum);
						}
						// The per-record RS0311 check only runs when the file type is known from
						// the TR/RE prefix. firstTest and firstProduction are only filled when it
						// is not, so the mixing message below appears only for files whose
						// reference ID has neither prefix.
						if (Objects.nonNull(testFile)) {
							if (test != testFile.booleanValue()) {
								errors.add((testFile.booleanValue()
										? "A test report (Message Reference ID starting with TR) must not contain production data "
										: "A production report (Message Reference ID starting with RE) must not contain test data ")
										+ docType.value() + " (STA error RS0311); " + acctNum);
							}
						} else if (test) {
							if (Objects.isNull(firstTest)) {
								firstTest = acctNum;
							}
						} else if (Objects.isNull(firstProduction)) {
							firstProduction = acctNum;
						}
						// New/correction mixing is tracked whatever the message type. A CRS701
						// record with R2 therefore yields both the RS0303 message and the mixing
						// message.
						if (newData) {
							if (Objects.isNull(firstNew)) {
								firstNew = acctNum;
							}
						} else if (Objects.isNull(firstCorrection)) {
							firstCorrection = acctNum;
						}
					}
				}
			}
			if (Objects.nonNull(firstTest) && Objects.nonNull(firstProduction)) {
				errors.add("A report must not mix test data (T1-T3, e.g. " + firstTest
						+ ") and production data (R1-R3, e.g. " + firstProduction + ") (STA error RS0311).");
			}
			if (Objects.nonNull(firstNew) && Objects.nonNull(firstCorrection)) {
				errors.add("A report must not mix new account records (R1/T1, e.g. " + firstNew
						+ ") and corrections or deletions (R2/R3/T2/T3, e.g. " + firstCorrection
						+ ") - file them as separate reports with message type CRS701 and CRS702.");
			}
			for (final Map.Entry<String, List<String>> use : docRefIdUse.entrySet()) {
				if (use.getValue().size() > 1) {
					// Reported at the second use of the reference ID
					reportAt(errors, "Document Reference ID " + use.getKey() + " is used "
							+ use.getValue().size() + " times in this report (" + String.join(", ", use.getValue())
							+ ") - each account record needs its own Document Reference ID (STA error RS0103).", docRefIdLocations.get(use.getKey()).get(1));
				}
			}
			// Resolve the corresponding document reference IDs of the corrections and deletions
			checkCorrDocRefIds(docRefIdUse.keySet(), errors);
		} finally {
			endCorrDocRefIdCheck();
		}
	}

	private static boolean isNewData(final DocTypeIndicEnumType docType) {
		return DocTypeIndicEnumType.R_1.equals(docType) || DocTypeIndicEnumType.T_1.equals(docType);
	}

	private static boolean isTestData(final DocTypeIndicEnumType docType) {
		return DocTypeIndicEnumType.T_1.equals(docType) || DocTypeIndicEnumType.T_2.equals(docType)
				|| DocTypeIndicEnumType.T_3.equals(docType);
	}

	/** Test file (TR reference ID) = {@code TRUE}, production file (RE reference ID) = {@code FALSE}; otherwise {@code null}. */
	private static Boolean testFileOf(final MessageHeaderType header) {
		// Checked on the raw ID. An empty ID matches neither prefix and also yields null.
		if (Objects.isNull(header) || Objects.isNull(header.getMessageRefId())) {
			return null;
		}
		if (header.getMessageRefId().startsWith("TR")) {
			return Boolean.TRUE;
		} else if (header.getMessageRefId().startsWith("RE")) {
			return Boolean.FALSE;
		}
		return null;
	}

	/**
	 * CN quantitative rules on the account balance:
	 * <ul>
	 * <li>STA RC1704: a negative balance must not be reported (it is reported as 0).</li>
	 * <li>STA RC1703: a closed account must be reported with a balance of 0.</li>
	 * </ul>
	 */
	private void checkAccountBalance(final AccountReportType acctRep, final String acctNum, final List<String> errors) {
		final MonAmntType balance = acctRep.getAccountBalance();
		if (Objects.isNull(balance) || Objects.isNull(balance.getValue())) {
			return;
		}
		// The negative check wins: a closed account with a negative balance only gets the RC1704
		// message.
		if (balance.getValue().signum() < 0) {
			errors.add("The account balance must not be negative - report a negative balance as 0 (STA error RC1704); "
					+ acctNum + ", balance " + balance.getValue().toPlainString());
		} else if (isClosedAccount(acctRep.getClosedAccount()) && balance.getValue().signum() != 0) {
			errors.add("A closed account must be reported with an account balance of 0 (STA error RC1703); "
					+ acctNum + ", balance " + balance.getValue().toPlainString());
		}
	}

	private static boolean isClosedAccount(final String closedAccount) {
		if (Objects.isNull(closedAccount)) {
			return false;
		}
		final String v = closedAccount.trim();
		// Accept the common boolean representations
		return "true".equalsIgnoreCase(v) || "1".equals(v);
	}

	private void validateCNIndividual(final PersonPartyType person, final String role, final String acctNum,
			final List<String> errors) {
		if (Objects.isNull(person)) {
			return;
		}
		final String who = (role + " " + cnPersonName(person.getName())).trim();
		checkResCountryCodes(person.getResCountryCode(), who, acctNum, errors);
		checkPersonNames(person.getName(), who, acctNum, errors);
		checkBirthInfo(person.getBirthInfo(), who, acctNum, errors);
	}

	private void validateCNOrganisation(final OrganisationPartyType orga, final String acctNum, final List<String> errors) {
		if (Objects.isNull(orga)) {
			return;
		}
		String name = "";
		for (final NameOrganisationType n : orga.getName()) {
			if (Objects.isNull(n)) {
				continue;
			}
			// Takes the first entry that has a name, preferring its English name over the Chinese
			// one. Without any, the label is just "account holder".
			if (!isNullOrEmpty(n.getOrganisationNameEN())) {
				name = n.getOrganisationNameEN();
				break;
			} else if (!isNullOrEmpty(n.getOrganisationNameCN())) {
				name = n.getOrganisationNameCN();
				break;
			}
		}
		checkResCountryCodes(orga.getResCountryCode(), ("account holder " + name).trim(), acctNum, errors);
	}

	/** CN tax residence is not reportable (all account holders are non-residents of China). */
	private void checkResCountryCodes(final List<CountryCodeType> resCountryCodes, final String who,
			final String acctNum, final List<String> errors) {
		if (Objects.isNull(resCountryCodes)) {
			return;
		}
		for (final CountryCodeType cc : resCountryCodes) {
			if (CN.equals(cc)) {
				errors.add("Tax residence country CN is not reportable - only non-residents of China are reported. "
						+ "Please enter the foreign tax residence" + " (" + who + ", " + acctNum + ").");
				// One message per party, even if CN occurs more than once.
				return;
			}
		}
	}

	/**
	 * A person with a single name is reported with the single name in the last name field and NFN (No First
	 * Name) as first name; an empty (blank) first name is an error.
	 */
	private void checkPersonNames(final List<NamePersonType> names, final String who, final String acctNum, final List<String> errors) {
		if (Objects.isNull(names)) {
			return;
		}
		for (final NamePersonType name : names) {
			// A missing first name is not checked here. Only a present but blank first name is
			// reported, and NFN itself passes.
			if (Objects.isNull(name) || Objects.isNull(name.getFirstName())) {
				continue;
			}
			if (name.getFirstName().trim().isEmpty()) {
				errors.add("A person with a single name must be reported with the single name as last name and \""
						+ NO_FIRST_NAME + "\" as first name (" + who + ", " + acctNum + ").");
			}
		}
	}

	/** 1900-01-01 must not be reported as placeholder date of birth (empty birth info instead). */
	private void checkBirthInfo(final BirthInfoType birthInfo, final String who, final String acctNum, final List<String> errors) {
		if (Objects.isNull(birthInfo) || Objects.isNull(birthInfo.getBirthDate())) {
			return;
		}
		// The XML form may carry a time zone suffix (e.g. "1900-01-01Z"), hence startsWith rather
		// than equals.
		final String birthDate = birthInfo.getBirthDate().toXMLFormat();
		if (Objects.nonNull(birthDate) && birthDate.startsWith(PLACEHOLDER_BIRTH_DATE)) {
			errors.add("The placeholder date of birth 1900-01-01 is not accepted - please report the date of "
					+ "birth on file or leave the birth information empty (" + who + ", " + acctNum + ").");
		}
	}

	private String cnPersonName(final List<NamePersonType> names) {
		if (Objects.isNull(names)) {
			return "";
		}
		// The first entry giving a non-empty name wins: first and last name joined by a space,
		// else the Chinese name. Returns "" when no entry has a name.
		for (final NamePersonType name : names) {
			if (Objects.isNull(name)) {
				continue;
			}
			final StringBuilder sb = new StringBuilder();
			if (!isNullOrEmpty(name.getFirstName())) {
				sb.append(name.getFirstName().trim());
			}
			if (!isNullOrEmpty(name.getLastName())) {
				if (sb.length() > 0) {
					sb.append(' ');
				}
				sb.append(name.getLastName().trim());
			}
			if (sb.length() == 0 && !isNullOrEmpty(name.getNameCN())) {
				sb.append(name.getNameCN().trim());
			}
			if (sb.length() > 0) {
				return sb.toString();
			}
		}
		return "";
	}

}
