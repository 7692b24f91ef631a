package ch.section11.tr.crs3.validators;

import ch.section11.tr.crs3.AddressFixType;
import ch.section11.tr.crs3.CRSOECD;
import ch.section11.tr.crs3.CorrectableAccountReportType;
import ch.section11.tr.crs3.CorrectableOrganisationPartyType;
import ch.section11.tr.crs3.CountryCodeType;
import ch.section11.tr.crs3.Crs3Utils;
import ch.section11.tr.crs3.CrsBodyType;
import ch.section11.tr.crs3.CurrCodeType;
import ch.section11.tr.crs3.DocSpecType;
import ch.section11.tr.crs3.NameOrganisationType;
import ch.section11.tr.crs3.NamePersonType;
import ch.section11.tr.crs3.OrganisationINType;
import ch.section11.tr.crs3.OrganisationPartyType;
import ch.section11.tr.crs3.PartyAccess;
import ch.section11.tr.crs3.PaymentType;
import ch.section11.tr.crs3.PersonPartyType;
import ch.section11.tr.crs3.TINType;
import ch.section11.tr.util.DocRefIdRules;
import ch.section11.tr.util.MessageRefIdRules;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.validator.routines.checkdigit.LuhnCheckDigit;

/**
 * CRS validator for Canada (CRA Part XIX).
 */
@SuppressWarnings("java:S1948")
public class CAValidator extends AbstractBaseCRSValidator {

	/**
	 * Regex to check the pattern for SL DocRefId
	 */
	public static final String DOC_REF_REGEX = "CA-[0-9]{2}-[0-9]{9}[A-Z]{2}[0-9]{4}-SL-[0-9]{9}";

	/**
	 * Regex to check the pattern for FI DocRefId
	 */
	public static final String FI_DOC_REF_REGEX = "CA-[0-9]{2}-[0-9]{9}[A-Z]{2}[0-9]{4}-FI-[0-9]{9}";

	/**
	 * Regex for a 2028+ SL DocRefId: CA-YY-BN9+"RZ"+4 digits-SL-SEQ9.
	 */
	public static final String DOC_REF_REGEX_2028 = "CA-[0-9]{2}-[0-9]{9}RZ[0-9]{4}-SL-[0-9]{9}";

	public static final String FI_DOC_REF_REGEX_2028 = "CA-[0-9]{2}-[0-9]{9}RZ[0-9]{4}-FI-[0-9]{9}";

	/**
	 * Valid BN type - 9 digits followed by 2 letters followed by 4 digits
	 */
	public static final String BN_TYPE_REGEX = "\\d{9}\\p{L}{2}\\d{4}";

	/**
	 * This form accepts "RZ" in either case. The 2028+ form below only accepts uppercase.
	 */
	public static final String FILER_ACCOUNT_REGEX = "\\d{9}[Rr][Zz]\\d{4}";

	/** 2028+ filer account number: BN9 + "RZ" + 4 digits. */
	public static final String FILER_ACCOUNT_REGEX_2028 = "\\d{9}RZ\\d{4}";

	public static final String DIGIT_TAXYEAR_REGEX = "20\\d{2}";
	public static final String DIGIT_3_REGEX = "\\d{3}";
	public static final String DIGIT_9_REGEX = "\\d{9}";

	public static final String DIGIT_1_7_REGEX = "\\d{1,7}";
	public static final String DIGIT_1_12_REGEX = "\\d{1,12}";
	public static final String DIGIT_1_6_REGEX = "\\d{1,6}";
	public static final String THREE_ISO_REGEX = "\\p{L}{3}";

	public static final String CHARS_35_REGEX = "^.{1,35}$";
	public static final String CHARS_22_REGEX = "^.{1,22}$";
	public static final String CHARS_50_REGEX = "^.{1,50}$";
	public static final String SUBMISSIOON_REF_REGEX = "^[a-zA-Z0-9]{1,8}$";

	public static final String CA_PHONE_REGEX = "\\d{3}-\\d{4}";
	public static final String BN9_REGEX = "\\d{9}";
	/**
	 * This accepts any 15 word characters, including underscores, which is looser than
	 * BN_TYPE_REGEX.
	 */
	public static final String BN15_REGEX = "\\w{15}";
	public static final String TRUST_REGEX = "[a-zA-Z]\\d{8}";
	public static final String NR4_REGEX = "[a-zA-Z]{3}\\d{6}";
	/** A reporting FI / filer account number: a BN15 or a trust account number (e.g. T12345678). */
	public static final String REPORTING_FI_ID_REGEX = "(" + BN_TYPE_REGEX + ")|(" + TRUST_REGEX + ")";

	/** Up to 7 alphanumeric characters. */
	public static final String REPID_REGEX = "[a-zA-Z0-9]{1,7}";

	/**
	 * A SIN/ITN is exactly nine digits. The Luhn check is applied separately.
	 */
	public static final String SIN_REGEX = DIGIT_9_REGEX;

	/** Maximum length of a non-Canadian TIN before 2028. */
	public static final int MAX_TIN_2026 = 30;

	/** Maximum text length for a Part XIX 2028+ return. */
	public static final int MAX_TEXT_2028 = 200;

	/**
	 * These characters are placed inside a [^...] class, so the hyphen must stay escaped.
	 * Unescaped, it would form a range between the neighbouring characters.
	 */
	public static final String CRA_NAME_CHARS = "A-Za-z0-9éàâçèêëîïôùüûÉÀÂÇÈÊËÎÏÔÙÜÛ'&.\\- ";
	/** Characters the CRA accepts in an address: letters, accented letters, digits, apostrophe, ampersand, period, hyphen, space, quote, slash, hash, comma and brackets. */
	public static final String CRA_ADDRESS_CHARS = "A-Za-z0-9éàâçèêëîïôùüûÉÀÂÇÈÊËÎÏÔÙÜÛ'&.\\- \"/#,(){}\\[\\]";
	/** Characters the CRA accepts for a contact: the name characters without ampersand and period. */
	public static final String CRA_CONTACT_CHARS = "A-Za-z0-9éàâçèêëîïôùüûÉÀÂÇÈÊËÎÏÔÙÜÛ'&.\\- ".replace("&.", ""); // letters + accents, digits, apostrophe, hyphen, space (no period)

	/** Canadian business-number formats. */
	public static final java.util.regex.Pattern patternBN9 = java.util.regex.Pattern.compile(BN9_REGEX);
	public static final java.util.regex.Pattern patternBN15 = java.util.regex.Pattern.compile(BN15_REGEX);
	public static final java.util.regex.Pattern patternTrust = java.util.regex.Pattern.compile(TRUST_REGEX);
	public static final java.util.regex.Pattern patternNr4 = java.util.regex.Pattern.compile(NR4_REGEX);
	/** A reporting FI / filer account number must be a BN15 or a trust account number. */
	private static final java.util.regex.Pattern REPORTING_FI_ID_PATTERN = java.util.regex.Pattern.compile(REPORTING_FI_ID_REGEX);
	/** Pre-2028 FI DocRefId: BN15 with two program letters. */
	private static final java.util.regex.Pattern FI_DOC_REF_PATTERN = java.util.regex.Pattern.compile(FI_DOC_REF_REGEX);
	/** 2028+ FI DocRefId - BN9 + "RZ" + 4 digits. */
	private static final java.util.regex.Pattern FI_DOC_REF_PATTERN_2028 = java.util.regex.Pattern.compile(FI_DOC_REF_REGEX_2028);
	private static final java.util.regex.Pattern DOC_REF_PATTERN = java.util.regex.Pattern.compile(DOC_REF_REGEX);
	/** 2028+ SL DocRefId - BN9 + "RZ" + 4 digits. */
	private static final java.util.regex.Pattern DOC_REF_PATTERN_2028 = java.util.regex.Pattern.compile(DOC_REF_REGEX_2028);
	/** CA-YY-BN15-SL/FI-SEQ9: YY, BN15 and SL/FI are captured for year/BN matching. */
	private static final java.util.regex.Pattern DOC_REF_PARTS = java.util.regex.Pattern.compile("CA-([0-9]{2})-([0-9]{9}[A-Za-z]{2}[0-9]{4})-(SL|FI)-[0-9]{9}");
	private static final java.util.regex.Pattern BN_TYPE_PATTERN = java.util.regex.Pattern.compile(BN_TYPE_REGEX);
	/** A Canadian SIN/ITN must consist of exactly 9 digits. */
	private static final java.util.regex.Pattern SIN_PATTERN = java.util.regex.Pattern.compile(SIN_REGEX);

	/** Matches characters the CRA discards in names. */
	private static final java.util.regex.Pattern NAME_CHARS_PATTERN = java.util.regex.Pattern.compile("[^" + CRA_NAME_CHARS + "]");
	/** Matches characters the CRA discards in an address. */
	private static final java.util.regex.Pattern ADDRESS_CHARS_PATTERN = java.util.regex.Pattern.compile("[^" + CRA_ADDRESS_CHARS + "]");

	/** True while a Part XIX 2028+ return is being validated. Run-scoped,
	 *  set/cleared in {@link #isValidPartXIX}. */
	private Boolean runPartXIX2028;

	/** The reporting year of the document being validated, or {@code null}. Set together with {@link #runPartXIX2028};
	 *  cleared in the {@code finally} of {@link #isValidPartXIX}. */
	private Integer runTaxYear;

	/**
	 * Luhn MOD-10 check digit for an individual Canadian SIN/ITN. Delegates to
	 * org.apache.commons LuhnCheckDigit; a non-numeric or invalid value is simply "invalid".
	 */
	public static boolean CheckMod10_IndividualID(String ccNumber) {
		// Example: 046454286 passes the check, because its Luhn sum is 50. Changing one digit, as
		// in 046454287, fails it.
		return LuhnCheckDigit.LUHN_CHECK_DIGIT.isValid(ccNumber);
	}

	@Override
	public DocRefIdRules getAccountHolderDocRefIDRule() {
		return DocRefIdRules.CRS_CA_SL;
	}

	@Override
	public DocRefIdRules getReportingFIDocRefIDRule() {
		return DocRefIdRules.CRS_CA_FI;
	}

	/** Reporting-FI document reference identifier pattern (CRA: CA-YY-BN15-FI-SEQ#). */
	@Override
	public DocRefIdRules getDocRefIDRule() {
		// Returns the same FI rule as getReportingFIDocRefIDRule.
		return DocRefIdRules.CRS_CA_FI;
	}

	@Override
	public MessageRefIdRules getMsgRefIDRule() {
		return MessageRefIdRules.CRS;
	}

	@Override
	public String getName() {
		return "Canada";
	}

	@Override
	public CountryCodeType getDefaultCountryCode() {
		return CountryCodeType.CA;
	}

	@Override
	public CurrCodeType getDefaultCurrencyCode() {
		return CurrCodeType.CAD;
	}

	@Override
	public int getMaxFileSizeInMB() {
		return 150;
	}

	@Override
	public boolean isValid(CRSOECD crsDoc, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) {
		// Passes null so the reporting year decides between the pre-2028 and 2028+ rules.
		return isValidPartXIX(crsDoc, null, checkTIN, checkDocRefIDs, errors);
	}

	/**
	 * Validate a Part XIX return. When {@code partXIX2028} is {@code null} the 2028+ rules apply
	 * if the reporting year is {@code >= 2027}; an explicit {@code true}/{@code false}
	 * forces the 2028+ / pre-2028 rules.
	 */
	public boolean isValidPartXIX(CRSOECD crsDoc, Boolean partXIX2028, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) {
		runTaxYear = reportingYear(crsDoc);
		// With no explicit flag, the 2028+ rules follow the reporting year: 2027 or later turns
		// them on, 2026 leaves them off, and a missing year leaves them off. An explicit true or
		// false always wins over the year.
		runPartXIX2028 = Objects.nonNull(partXIX2028) ? partXIX2028
				: (Objects.nonNull(runTaxYear) && runTaxYear >= 2027);
		// Both run fields are valid only for the duration of this call. The finally block resets
		// them even when validation throws, so a later call never inherits the year or rule set of
		// an earlier document.
		try {
			return super.isValid(crsDoc, checkTIN, checkDocRefIDs, errors);
		} finally {
			runPartXIX2028 = null;
			runTaxYear = null;
		}
	}

	/** The reporting year from {@code /CRS_OECD/MessageSpec/ReportingPeriod}, or {@code null} when it is not present. */
	private static Integer reportingYear(CRSOECD crsDoc) {
		// Any missing level of MessageSpec/ReportingPeriod yields null. A null year disables the
		// year check of the document reference identifiers and the 2028+ extra checks.
		if (Objects.isNull(crsDoc) || Objects.isNull(crsDoc.getMessageSpec()) || Objects.isNull(crsDoc.getMessageSpec().getReportingPeriod()))
			return null;
		return crsDoc.getMessageSpec().getReportingPeriod().getYear();
	}

	/** True while the Part XIX 2028+ rules apply. */
	private boolean isPartXIX2028() {
		// Outside a run the flag is null, and this returns false, so the pre-2028 limits apply.
		return Boolean.TRUE.equals(runPartXIX2028);
	}

	/**
	 * A Part XIX file reports exactly ONE reporting FI per
	 * file (one filer account number + one filer contact per return); a
	 * file with several {@code CrsBody} elements is rejected with a clear hint.
	 */
	@Override
	protected void validateManagedCRSBodyList(List<CrsBodyType> crsBodyList, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) {
		// Only more than one body is rejected. A null or empty list passes here, and validation of
		// the bodies continues after the error.
		if (Objects.nonNull(crsBodyList) && crsBodyList.size() > 1) {
			errors.add("Report contains " + crsBodyList.size() + " reporting FIs. The Part XIX export of TRSuite supports one reporting FI per file "
						+ "(one filer account number and one filer contact per return) - please create one file per reporting FI.");
		}
	}


	@Override
	protected void validateManaged(CRSOECD crsDoc, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) {

		if (Objects.isNull(crsDoc))
			return;

		// Two-digit reporting year, compared with the YY part of the document reference identifiers.
		String yy = Objects.isNull(runTaxYear) ? "" : String.format("%02d", runTaxYear % 100);
		// Each body, account and payment opens a findings scope so that errors added inside are
		// attributed to that element. The try-with-resources also closes the scope when the loop
		// continues early.
		for (var body : crsDoc.getCrsBody())
		try (var crsBodyScope = findings.enter(crsBodyLocation(body))) {
			if (Objects.isNull(body))
				continue;
			// The reporting FI's BN15, checked against the business number of the document reference identifiers.
			String fiIn = Objects.isNull(body.getReportingFI()) ? "" : crsUtils.getReportingFiTIN(body.getReportingFI());
			// Only an IN in BN15 form is used for the BN comparison. A trust account number such
			// as T12345678 gives an empty value, which switches the BN check in checkDocRefIdParts
			// off.
			String bn = (Objects.nonNull(fiIn) && BN_TYPE_PATTERN.matcher(fiIn).matches()) ? fiIn : "";
			// The reporting-FI document reference identifier: CA-YY-BN15-FI-SEQ#
			// (CRA EFV 452/453: the BN RZ of the document reference identifier must match the summary).
			if (checkDocRefIDs && Objects.nonNull(body.getReportingFI()))
				checkDocRefIdParts(body.getReportingFI().getDocSpec(), "reporting FI " + crsUtils.getReportingFiName(body.getReportingFI()), yy, bn, errors);
		// Despite the indentation, this loop and the account loop below run inside the try block
		// of the current body. They therefore use this body's yy and bn values.
		for (CrsBodyType.ReportingGroup grp : body.getReportingGroup())
		{
			if (Objects.isNull(grp))
				continue;
		for (CorrectableAccountReportType acctRep : grp.getAccountReport())
		try (var accountScope = findings.enter(accountLocation(acctRep))) {
			if (Objects.isNull(acctRep))
				continue;

			String acct = crsUtils.getAcctHoldAccountNumber(acctRep);

			// The slip document reference identifier: CA-YY-BN15-SL-SEQ# (CRA Part XIX,
			// DocumentReferenceIdentifier).
			{
				DocSpecType ds = acctRep.getDocSpec();
				// An empty DocRefId skips only the format check. The YY/BN check below still runs
				// and still looks at CorrDocRefId.
				if (checkDocRefIDs && Objects.nonNull(ds) && !isNullOrEmpty(ds.getDocRefId())) {
					// The 2028+ pattern requires the literal uppercase "RZ" after the nine digits.
					// The pre-2028 pattern accepts any two uppercase letters there.
					java.util.regex.Pattern p = isPartXIX2028() ? DOC_REF_PATTERN_2028 : DOC_REF_PATTERN;
					if (!p.matcher(ds.getDocRefId()).matches())
						errors.add("Document Reference ID not valid for account " + acct + ": " + ds.getDocRefId()
								+ " - expected CA-YY-" + (isPartXIX2028() ? "123456789RZ0001" : "BN15") + "-SL-SEQ# (CRA Part XIX, DocumentReferenceIdentifier of the slip)");
				}
				// YY and BN of the (original or corrected) document reference identifier must
				// match the reporting year and the reporting FI's BN.
				if (checkDocRefIDs) checkDocRefIdParts(ds, "account " + acct, yy, bn, errors);
			}

			// Note on a negative payment, which is not written to the Part XIX return.
		for (PaymentType pay : acctRep.getPayment())
		try (var paymentScope = findings.enter(paymentLocation(acctRep, pay))) {
			// Only a strictly negative amount gets the note. Zero passes, and a missing amount or
			// value is skipped.
			if (Objects.nonNull(pay) && Objects.nonNull(pay.getPaymentAmnt()) && Objects.nonNull(pay.getPaymentAmnt().getValue())
					&& pay.getPaymentAmnt().getValue().compareTo(java.math.BigDecimal.ZERO) < 0)
				errors.add("Note: The negative payment " + pay.getPaymentAmnt().getValue().toPlainString() + " of account " + acct
						+ " is not written to the Part XIX return - CRA amounts must not be negative (minInclusive 0).");
		}

		}
		}
		}

		// Additional checks for a Part XIX 2028+ return.
		if (isPartXIX2028() && Objects.nonNull(runTaxYear))
			ch.section11.stream.crs3.CAPartXIX2028StreamHelper.checkPartXIX2028(crsDoc, runTaxYear, errors);
	}

	/**
	 * Check the two-digit year ({@code YY}) and the business-number part of a CRA Part XIX document reference
	 * identifier (original {@code DocRefId} or correcting {@code CorrDocRefId}): it must match the reporting year
	 * (EFV 450/451) and the BN of the reporting FI (EFV 452/453). Identifiers that do not have the expected
	 * form are skipped here.
	 */
	private void checkDocRefIdParts(DocSpecType ds, String element, String yy, String bn, List<String> errors) {
		if (Objects.isNull(ds))
			return;
		// Both the original and the correcting identifier must carry the same year and BN. A null
		// or empty entry is skipped.
		for (String id : new String[] { ds.getDocRefId(), ds.getCorrDocRefId() }) {
			if (isNullOrEmpty(id))
				continue;
			// This pattern accepts lowercase program letters, unlike the format patterns, which is
			// why the BN comparison below ignores case. It only splits the identifier and does not
			// apply the 2028+ "RZ" rule.
			java.util.regex.Matcher m = DOC_REF_PARTS.matcher(id);
			if (!m.matches())
				continue; // a malformed document reference identifier is reported by the pattern check
			// The year is compared as two digits. A reporting year of 2027 requires "27" in
			// CA-27-..., and an empty yy disables the check.
			if (!yy.isEmpty() && !yy.equals(m.group(1)))
				errors.add("Document Reference ID " + id + " (" + element + ") does not match the reporting year 20" + yy
						+ " (CRA EFV 450/451: the taxation year of the summary must match the document reference identifier).");
			if (!bn.isEmpty() && !bn.equalsIgnoreCase(m.group(2)))
				errors.add("Document Reference ID " + id + " (" + element + ") does not contain the business number " + bn
						+ " of the reporting FI (CRA EFV 452/453: the BN RZ of the document reference identifier must match the summary).");
		}
	}

	@Override
	protected boolean requiresReportingFiIN() {
		// The reporting FI IN is checked in validateManagedReportingFI.
		return false;
	}

	/**
	 * The reporting FI's Part XIX checks: name length, residence country,
	 * IN format (BN15 or trust account number) and document reference identifier.
	 */
	@Override
	protected void validateManagedReportingFI(CorrectableOrganisationPartyType repFI, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) {

		if (Objects.isNull(repFI))
			return;

		// The reporting FI name: at most 200 chars for a 2028+ return, else 70.
		int maxName = isPartXIX2028() ? MAX_TEXT_2028 : 70;
		// The name limit is 200 characters for a 2028+ return, otherwise 70.
		if (Crs3Utils.lengthExceeded(maxName, PartyAccess.name(repFI, 0)))
			errors.add("Name of reporting FI: " + PartyAccess.name(repFI, 0) + " exceeds max length of " + maxName + " chars");

		// Part XIX covers Canada only - the reporting FI must be resident in CA (EFV 479).
		String res = PartyAccess.residenceCountryCode(repFI, 0);
		// A missing residence country is not reported here. Only a value other than "CA" is.
		if (!isNullOrEmpty(res) && !"CA".equals(res))
			errors.add("Residence country of the reporting FI must be CA for a Part XIX return, found " + res
					+ " (CRA Part XIX, ResidenceCountryCode of the reporting FI; EFV 479).");

		// The reporting FI IN is required and must be a BN15 or a trust account number.
		String id = crsUtils.getReportingFiTIN(repFI);
		if (isNullOrEmpty(id))
			errors.add("Reporting FI has no IN. The CRA return requires the BN15 (e.g. 123456789RZ0001) or, for a trust without a BN RZ, the trust account number (e.g. T12345678).");
		else if (!REPORTING_FI_ID_PATTERN.matcher(id).matches())
			errors.add("Reporting FI IN is not a valid BN15 or trust account number: " + id + " - expected e.g. 123456789RZ0001 or T12345678 (CRA Part XIX, IdentificationNumber)");

		// The reporting FI document reference identifier: CA-YY-BN15-FI-SEQ#
		// (pre-2028: BN15 with two program letters; 2028+: BN9 + "RZ" + 4 digits).
		DocSpecType docSpec = repFI.getDocSpec();
		if (Objects.nonNull(docSpec)) {
			String docRefID = docSpec.getDocRefId();
			if (!isNullOrEmpty(docRefID)) {
				java.util.regex.Pattern p = isPartXIX2028() ? FI_DOC_REF_PATTERN_2028 : FI_DOC_REF_PATTERN;
				if (!p.matcher(docRefID).matches())
					errors.add("Document Reference ID not valid for Reporting FI: " + crsUtils.getReportingFiName(repFI));
			}
		}
	}

	@Override
	protected void validateManagedFixAddress(AddressFixType fixAddr, List<String> errors) {

		if (Objects.nonNull(fixAddr)) {
			// City: at most 200 chars for a 2028+ return, else 28.
			int maxCity = isPartXIX2028() ? MAX_TEXT_2028 : 28;
			// The city limit is 200 characters for a 2028+ return, otherwise 28. Street length is
			// not limited here; only its characters are checked.
			if (Crs3Utils.lengthExceeded(maxCity, fixAddr.getCity()))
				errors.add("City name " + fixAddr.getCity() + " exceeds max length of " + maxCity + " chars");
			// Note characters the CRA discards in street and city.
			charSetNote("address", fixAddr.getStreet(), ADDRESS_CHARS_PATTERN, errors);
			charSetNote("address", fixAddr.getCity(), ADDRESS_CHARS_PATTERN, errors);
		}
	}

	@Override
	protected void validateManagedPersonName(NamePersonType name, List<String> errors) {
		// Note the characters the CRA discards in first and last name.
		if (Objects.isNull(name))
			return;
		if (Objects.nonNull(name.getFirstName()))
			charSetNote("name", name.getFirstName().getValue(), NAME_CHARS_PATTERN, errors);
		if (Objects.nonNull(name.getLastName()))
			charSetNote("name", name.getLastName().getValue(), NAME_CHARS_PATTERN, errors);
	}

	@Override
	protected void validateManagedOrgaName(NameOrganisationType orgaName, List<String> errors) {
		// Note the characters the CRA discards in the organisation name.
		if (Objects.nonNull(orgaName))
			charSetNote("name", orgaName.getValue(), NAME_CHARS_PATTERN, errors);
	}

	/** Shared helper - report the characters of an input value the CRA discards. {@code notAllowed} is the pattern that MATCHES a discarded character. */
	private static void charSetNote(String kind, String value, Pattern notAllowed, List<String> errors) {
		// A null value produces no note. An empty string finds nothing.
		if (Objects.isNull(value))
			return;
		// The insertion-ordered set lists each discarded character once, in first-seen order. For
		// example, "A@B@C!" reports "@ !".
		Set<String> found = new LinkedHashSet<>();
		Matcher m = notAllowed.matcher(value);
		while (m.find())
			found.add(m.group());
		if (!found.isEmpty())
			errors.add("Note: The " + kind + " '" + value + "' contains characters the CRA discards (Part XIX, " + kind + " specific acceptable characters): " + String.join(" ", found));
	}

	@Override
	protected void validateManagedIndividual(PersonPartyType pers, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) {
		// The CRA account-holder TIN format (CRA Part XIX, IndividualIdentificationNumber / SINType).
		validateCanadianTins(pers, errors);
		// validateCanadianTins handles a null person itself. The null guard here only protects the
		// call that reads the TIN and residence lists.
		if (Objects.nonNull(pers))
			checkUnassignedTins(pers.getTIN(), pers.getResCountryCode(), "the account holder", errors);
	}

	@Override
	protected void validateManagedCPIndividual(PersonPartyType pers, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) {
		// The Part XIX-specific TIN/SIN format of the controlling person.
		validateCanadianTins(pers, errors);
		if (Objects.nonNull(pers))
			checkUnassignedTins(pers.getTIN(), pers.getResCountryCode(), "the controlling person", errors);
	}

	@Override
	protected void validateManagedOrganisation(OrganisationPartyType orga, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) {
		// Organisation INs without issuing country.
		if (Objects.nonNull(orga))
			checkUnassignedTins(orga.getIN(), orga.getResCountryCode(), "the organisation", errors);
	}

	/** Values treated as a NoTINReasonCode rather than a TIN. */
	private static final Set<String> NO_TIN_REASON_CODES = Collections.unmodifiableSet(new HashSet<>(Arrays.asList("1", "2", "3")));

	/** Prefix of the note on a TIN without issuing country. */
	public static final String UNASSIGNED_TIN_NOTE = "Note: TIN without issuing country (issuedBy) ";

	/**
	 * Note TINs left without an issuing country unless the person/organisation has exactly one residence: the
	 * assignment cannot be determined then, and the CRA Part XIX return reports no TIN for the entry -
	 * a {@code NoTINReasonCode=3} is written instead.
	 */
	private static void checkUnassignedTins(List<?> tins, List<CountryCodeType> residences, String who, List<String> errors) {
		if (Objects.isNull(tins))
			return;
		// Only non-null residence entries are counted, so a list holding one country and one null
		// still counts as a single residence.
		int n = 0;
		if (Objects.nonNull(residences))
			for (var c : residences)
				if (Objects.nonNull(c))
					n++;
		// With zero or two or more residences, every TIN without issuedBy gets the note.
		if (n == 1)
			return; // a single residence assigns its TINs itself
		for (Object o : tins) {
			String value = null;
			boolean noIssuer = false;
			if (o instanceof TINType) {
				value = ((TINType) o).getValue();
				noIssuer = Objects.isNull(((TINType) o).getIssuedBy());
			} else if (o instanceof OrganisationINType) {
				value = ((OrganisationINType) o).getValue();
				noIssuer = Objects.isNull(((OrganisationINType) o).getIssuedBy());
			}
			// After trimming, the values "1", "2" and "3" are taken as NoTINReasonCode and not
			// noted. List elements of any other type keep a null value and are skipped.
			if (noIssuer && !isNullOrEmpty(value) && !NO_TIN_REASON_CODES.contains(value.trim()))
				errors.add(UNASSIGNED_TIN_NOTE + value.trim() + " of " + who + " with "
						+ n + " residence countries: the " + "CRA Part XIX return cannot assign it to a residence and reports NoTINReasonCode 3 - "
						+ "set issuedBy (Part XIX, ResidenceAndTINInformation).");
		}
	}

	/**
	 * Check Canadian TIN/SIN (CRA Part XIX, IndividualIdentificationNumber /
	 * SINType): a TIN issued by Canada must consist of exactly 9 digits. Non-Canadian
	 * TINs are free-format and are only limited in length.
	 */
	private void validateCanadianTins(PersonPartyType pers, List<String> errors) {
		if (Objects.isNull(pers))
			return;
		// Non-Canadian TIN: at most 30 chars, or 200 chars for a 2028+ return.
		int maxTin = isPartXIX2028() ? MAX_TEXT_2028 : MAX_TIN_2026;
		for (TINType tin : pers.getTIN()) {
			if (Objects.isNull(tin) || isNullOrEmpty(tin.getValue()))
				continue;
			// All checks and messages use the trimmed value, so surrounding spaces neither fail
			// the 9-digit rule nor count toward the length.
			String v = tin.getValue().trim();
			if (CountryCodeType.CA.equals(tin.getIssuedBy())) {
				// A malformed Canadian TIN stops at the format error. The continue skips the Luhn
				// note, which would only repeat the problem.
				if (!SIN_PATTERN.matcher(v).matches()) {
					errors.add("Canadian SIN/ITN " + v
							+ " must consist of exactly 9 digits (CRA Part XIX, IndividualIdentificationNumber, SINType).");
					continue;
				}
				// A 9-digit SIN should still pass the Luhn MOD-10 check digit; a failure
				// usually signals a typo.
				if (!CheckMod10_IndividualID(v))
					errors.add("Note: The Canadian SIN/ITN " + v + " does not pass the MOD-10 check (CRA SINType) - please verify the number.");
			} else if (v.length() > maxTin) {
				errors.add("TIN " + v + " exceeds the maximum length of " + maxTin + " characters of the CRA Part XIX return (TIN)." );
			}
		}
	}

}
