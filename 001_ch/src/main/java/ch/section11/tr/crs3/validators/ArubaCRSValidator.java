/*
 * Applies Aruba's rules on top of the base CRS validator. The MessageSpec checks require AW as
 * both transmitting and receiving country and a Sending Company IN without whitespace.
 * validateManaged walks the MessageSpec, each CrsBody's Reporting FI and its account reports,
 * opening a FindingRecorder scope per location so that errors are attributed there. Each message
 * or document id goes to checkRefId, and each correction id goes to checkCorrRefId. Both share
 * checkBlanksAndLength and expect ids to start with AW, the reporting year and the Sending Company
 * IN.
 */
package ch.section11.tr.crs3.validators;

import static java.lang.String.valueOf;
import static java.util.Objects.isNull;
import static java.util.Objects.nonNull;

import ch.section11.tr.crs3.CRSOECD;
import ch.section11.tr.crs3.CorrectableAccountReportType;
import ch.section11.tr.crs3.CorrectableOrganisationPartyType;
import ch.section11.tr.crs3.CountryCodeType;
import ch.section11.tr.crs3.CrsBodyType;
import ch.section11.tr.crs3.CrsBodyType.ReportingGroup;
import ch.section11.tr.crs3.CurrCodeType;
import ch.section11.tr.crs3.DocSpecType;
import ch.section11.tr.crs3.MessageSpecType;
import ch.section11.tr.finding.FindingRecorder;
import ch.section11.tr.util.DocRefIdRules;
import ch.section11.tr.util.MessageRefIdRules;

import java.util.List;
import java.util.regex.Pattern;

/**
 * Validator for revenue authority Aruba
 *
 */
public class ArubaCRSValidator extends AbstractBaseCRSValidator {

	private static final String AW = "AW";

	private static final int MAX_REF_ID_LENGTH = 200;

	/**
	 * AW, four digits, then anything, with (?s) letting the tail span line breaks: AW2023X1
	 * matches, AW23X does not.
	 */
	private static final Pattern CORR_REF_ID_PATTERN = Pattern.compile("(?s)" + AW + "[0-9]{4}.*");

	/**
	 * Matches when any whitespace character, newlines included, appears anywhere in the value.
	 */
	private static final Pattern BLANK_PATTERN = Pattern.compile("(?s).*\\s.*");

	@Override
	public String getName() {
		return "Aruba";
	}

	@Override
	public CountryCodeType getDefaultCountryCode() {
		return CountryCodeType.AW;
	}

	@Override
	public CurrCodeType getDefaultCurrencyCode() {
		return CurrCodeType.AWG;
	}

	@Override
	public MessageRefIdRules getMsgRefIDRule() {
		return MessageRefIdRules.CRS_AW;
	}

	@Override
	public DocRefIdRules getAccountHolderDocRefIDRule() {
		return getDocRefIDRule();
	}

	@Override
	public DocRefIdRules getDocRefIDRule() {
		return DocRefIdRules.CRS_AW;
	}

	@Override
	public DocRefIdRules getReportingFIDocRefIDRule() {
		return getDocRefIDRule();
	}

	@Override
	protected void validateManaged(CRSOECD in, boolean testTin, boolean testDocRef, List<String> areaError) {
		if (isNull(in) || isNull(in.getMessageSpec())) {
			// Without a MessageSpec there is no year or Sending Company IN to build prefixes from,
			// so no reference checks run.
			return;
		}

		MessageSpecType mSpec = in.getMessageSpec();
		// Stays null when no reporting period is given, which makes checkRefId test only the AW
		// prefix.
		String reportingYear = nonNull(mSpec.getReportingPeriod()) ? valueOf(mSpec.getReportingPeriod().getYear())
				: null;
		String sendingIN = mSpec.getSendingCompanyIN();
		try (FindingRecorder.Scope ms = findings.enter(messageSpecLocation())) {
			checkRefId(mSpec.getMessageRefId(), reportingYear, sendingIN, "Message Reference ID", areaError);
		}

		// Each correction id is checked on its own, inside its own MessageSpec scope.
		for (String m : mSpec.getCorrMessageRefId()) {
			try (FindingRecorder.Scope ms = findings.enter(messageSpecLocation())) {
				checkCorrRefId(m, sendingIN, "Corresponding Message Reference ID", areaError);
			}
		}

		for (CrsBodyType body : in.getCrsBody()) {
			try (FindingRecorder.Scope cb = findings.enter(crsBodyLocation(body))) {
				// The scope is opened before this null test, so try-with-resources still closes it
				// when a body is skipped.
				if (isNull(body)) {
					continue;
				}

				CorrectableOrganisationPartyType repFI = body.getReportingFI();
				if (nonNull(repFI)) {
					checkDocSpec(repFI.getDocSpec(), reportingYear, sendingIN,
							"Reporting FI: " + crsUtils.getReportingFiName(repFI), areaError);
				}

				for (ReportingGroup rg : body.getReportingGroup()) {
					if (isNull(rg)) {
						continue;
					}

					for (CorrectableAccountReportType report : rg.getAccountReport()) {
						try (FindingRecorder.Scope ac = findings.enter(accountLocation(report))) {
							if (isNull(report)) {
								continue;
							}
							checkDocSpec(report.getDocSpec(), reportingYear, sendingIN,
									"account: " + crsUtils.getAcctHoldAccountNumber(report), areaError);
						}
					}
				}
			}
		}

	}

	/**
	 * The DocRefId gets the full prefix check and the CorrDocRefId gets the looser correction
	 * check; the label only names the owner in messages.
	 */
	private void checkDocSpec(DocSpecType docSpec, String reportingYear, String sendingIN, String string,
			List<String> areaError) {

		if (isNull(docSpec)) {
			return;
		}

		String docRefId = docSpec.getDocRefId();
		checkRefId(docRefId, reportingYear, sendingIN, "Document Reference ID for " + string, areaError);
		checkCorrRefId(docSpec.getCorrDocRefId(), sendingIN,
				"Corresponding Document Reference ID for " + string, areaError);
	}

	private void checkRefId(String refId, String reportingYear, String sendingIN,
			String fieldName, List<String> errors) {
		// Absent ids produce no error here.
		if (isNullOrEmpty(refId)) {
			return;
		}
		checkBlanksAndLength(refId, fieldName, errors);

		// With year 2023 and IN 12345, the id must start with AW202312345; if either value is
		// missing, only AW is required.
		if (nonNull(reportingYear) && !isNullOrEmpty(sendingIN)) {
			if (!refId.startsWith(AW + reportingYear + sendingIN)) {
				errors.add(fieldName + " must start with " + AW + reportingYear + sendingIN
						+ " (" + AW + " + reporting year + Sending Company IN): " + refId);
			}
		} else {
			if (!refId.startsWith(AW)) {
				errors.add(
						fieldName + " must start with " + AW + " followed by the reporting year and the "
								+ "Sending Company IN: " + refId);
			}
		}
	}

	private void checkCorrRefId(String corrRefId, String sendingIN, String string, List<String> areaError) {
		if (isNullOrEmpty(corrRefId)) {
			return;
		}
		checkBlanksAndLength(corrRefId, string, areaError);

		boolean pass = CORR_REF_ID_PATTERN.matcher(corrRefId).matches();
		if (pass && (!isNullOrEmpty(sendingIN))) {
			// Offset 6 skips AW plus the four-digit year. With IN 12345, AW202212345-7 passes, so
			// the year in a correction id is never compared with the reporting year.
			pass = corrRefId.startsWith(sendingIN, 6);
		}
		if (!pass) {
			areaError.add(string + " must start with " + AW + " followed by the " + "reporting year and the Sending Company IN: "
					+ corrRefId);
		}
	}

	/**
	 * The two tests are independent, so a single id can add two errors.
	 */
	private void checkBlanksAndLength(String refId, String fieldName, List<String> errors) {
		if (BLANK_PATTERN.matcher(refId).matches()) {
			errors.add(fieldName + " must not contain blanks: " + refId);
		}
		if (refId.length() > MAX_REF_ID_LENGTH) {
			errors.add(fieldName + " must not be longer than " + MAX_REF_ID_LENGTH + " characters.");
		}
	}

	@Override
	protected void validateManagedMessageSpec(MessageSpecType mSpec, List<String> errorsManaged) {
		// A missing MessageSpec adds nothing here.
		if (isNull(mSpec)) {
			return;
		}
		if (!CountryCodeType.AW.equals(mSpec.getTransmittingCountry())) {
			errorsManaged.add("Transmitting Country Code must be set to AW.");
		}
		if (!CountryCodeType.AW.equals(mSpec.getReceivingCountry())) {
			errorsManaged.add("Receiving Country Code must be set to AW.");
		}
		String sendingIN = mSpec.getSendingCompanyIN();
		// Whitespace matters because the IN becomes part of every reference-ID prefix checked
		// above.
		if (!isNullOrEmpty(sendingIN) && BLANK_PATTERN.matcher(sendingIN).matches()) {
			errorsManaged.add("Sending Company IN must not contain blanks - it is the registration number "
					+ "(persoonsnummer) of the delivering financial institution and part of every reference ID.");
		}
	}

	/**
	 * These are fixed answers to base-class hooks; their effect is decided by the base validator.
	 */
	@Override
	protected boolean allowsCorrMessageRefIdInMessageSpec() {
		return true;
	}

	@Override
	protected boolean requiresReportingFiResCountryCode() {
		return false;
	}

	@Override
	protected void validateManagedReportingFI(CorrectableOrganisationPartyType reportingFI, boolean testTin,
			boolean docRefCheck, List<String> errorsPerReportingFI) {
		if (nonNull(reportingFI)) {
			// Passes whenever AW is anywhere in the residence list, even alongside other codes.
			if (!reportingFI.getResCountryCode().contains(CountryCodeType.AW)) {
				errorsPerReportingFI
						.add("Residence Country Code must be set to AW for Reporting FI: " + crsUtils.getReportingFiName(reportingFI));
			}
		}
	}

}
