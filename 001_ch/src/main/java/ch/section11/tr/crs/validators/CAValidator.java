package ch.section11.tr.crs.validators;

import static java.util.Objects.isNull;
import static java.util.Objects.nonNull;

import ch.section11.stream.crs3.CAPartXIX2028StreamHelper;
import ch.section11.tr.crs.AddressFixType;
import ch.section11.tr.crs.CRSOECD;
import ch.section11.tr.crs.CorrectableAccountReportType;
import ch.section11.tr.crs.CorrectableOrganisationPartyType;
import ch.section11.tr.crs.CountryCodeType;
import ch.section11.tr.crs.CrsBodyType;
import ch.section11.tr.crs.CrsUtils;
import ch.section11.tr.crs.CurrCodeType;
import ch.section11.tr.crs.DocSpecType;
import ch.section11.tr.crs.NameOrganisationType;
import ch.section11.tr.crs.NamePersonType;
import ch.section11.tr.crs.OrganisationINType;
import ch.section11.tr.crs.OrganisationPartyType;
import ch.section11.tr.crs.PartyAccess;
import ch.section11.tr.crs.PaymentType;
import ch.section11.tr.crs.PersonPartyType;
import ch.section11.tr.crs.TINType;
import ch.section11.tr.finding.FindingRecorder;
import ch.section11.tr.util.DocRefIdRules;
import ch.section11.tr.util.MessageRefIdRules;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.validator.routines.checkdigit.LuhnCheckDigit;

/**
 * Validation rules for the Canadian CRS return (CRA Part XIX).
 */
public class CAValidator extends AbstractBaseCRSValidator {

	// @formatter:off
	public static final String DOC_REF_REGEX = "CA-[0-9]{2}-[0-9]{9}[A-Z]{2}[0-9]{4}-SL-[0-9]{9}";
	public static final String FI_DOC_REF_REGEX = "CA-[0-9]{2}-[0-9]{9}[A-Z]{2}[0-9]{4}-FI-[0-9]{9}";
	// Part XIX 2028+ business number: 9 digits + literal RZ + 4 digit account
	public static final String DOC_REF_REGEX_2028 = "CA-[0-9]{2}-[0-9]{9}RZ[0-9]{4}-SL-[0-9]{9}";
	public static final String FI_DOC_REF_REGEX_2028 = "CA-[0-9]{2}-[0-9]{9}RZ[0-9]{4}-FI-[0-9]{9}";

	public static final String BN_TYPE_REGEX = "\\d{9}\\p{L}{2}\\d{4}";
	public static final String FILER_ACCOUNT_REGEX ="\\d{9}[Rr][Zz]\\d{4}";
	// Part XIX 2028+ business number: 9 digits + literal RZ + 4 digit account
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
	public static final String BN15_REGEX = "\\w{15}";
	public static final String TRUST_REGEX = "[a-zA-Z]\\d{8}";
	public static final String NR4_REGEX = "[a-zA-Z]{3}\\d{6}";
	public static final String REPORTING_FI_ID_REGEX = "(\\d{9}\\p{L}{2}\\d{4})|([a-zA-Z]\\d{8})";
	public static final String REPID_REGEX = "[a-zA-Z0-9]{1,7}";
	public static final String SIN_REGEX = "\\d{9}";
	public static final int MAX_TIN_2026 = 30;
	public static final int MAX_TEXT_2028 = 200;

	public static final Pattern patternBN9 = Pattern.compile(BN9_REGEX);
	public static final Pattern patternBN15 = Pattern.compile(BN15_REGEX);
	public static final Pattern patternTrust = Pattern.compile(TRUST_REGEX);
	public static final Pattern patternNr4 = Pattern.compile(NR4_REGEX);

	// @formatter:on
	public static boolean CheckMod10_IndividualID(String ccNumber) {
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

	@Override
	public DocRefIdRules getDocRefIDRule() {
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

	/** The Part XIX 2028+ rules are chosen by the reporting year: they apply from the
	 * reporting year 2027 on. */
	@Override
	public boolean isValid(CRSOECD crsDoc, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) {
		return isValidPartXIX(crsDoc, null, checkTIN, checkDocRefIDs, errors);
	}

	/** @param partXIX2028 explicit switch: true = Part XIX 2028+ rules; false = earlier
	 *  rules; null = decided by the reporting year (>= 2027). */
	public boolean isValidPartXIX(CRSOECD crsDoc, Boolean partXIX2028, boolean checkTIN, boolean checkDocRefIDs,
			List<String> errors) {
		// The hooks that super.isValid calls read the per-run year and rule switch, so both must
		// be set before that call. Because this state lives in instance fields, one instance runs
		// one validation at a time.
		this.runTaxYear = reportingYear(crsDoc);
		// An explicit switch wins. Otherwise the 2028+ rules apply only when a reporting year
		// exists and is at least 2027, so a missing year falls back to the earlier rules.
		this.runPartXIX2028 = (nonNull(partXIX2028))
				? partXIX2028
				: (nonNull(runTaxYear) && runTaxYear >= 2027);
		try {
			return super.isValid(crsDoc, checkTIN, checkDocRefIDs, errors);
		} finally {
			// reset the per-run state so it cannot leak into other validations
			this.runPartXIX2028 = null;
			this.runTaxYear = null;
		}
	}

	private static Integer reportingYear(CRSOECD crsDoc) {
		return (nonNull(crsDoc) && nonNull(crsDoc.getMessageSpec())
				&& nonNull(crsDoc.getMessageSpec().getReportingPeriod()))
						? crsDoc.getMessageSpec().getReportingPeriod().getYear()
						: null;
	}

	private Boolean runPartXIX2028;
	private Integer runTaxYear;

	private boolean isPartXIX2028() {
		// Outside a run the field is null, which counts as the earlier rules.
		return Boolean.TRUE.equals(runPartXIX2028);
	}

	/** Only one reporting FI per Part XIX return */
	@Override
	protected void validateManagedCRSBodyList(List<CrsBodyType> crsBodyList, boolean checkTIN,
			boolean checkDocRefIDs, List<String> errors) {
		// Only more than one body is an error; a null or empty body list passes here.
		if (nonNull(crsBodyList) && crsBodyList.size() > 1) {
			errors.add("Report contains " + crsBodyList.size()
					+ " reporting FIs. The Part XIX export of TRSuite supports one reporting FI per file "
					+ "(one filer account number and one filer contact per return) - please create one file per reporting FI.");
		}
	}

	@Override
	protected void validateManaged(CRSOECD crsDoc, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) {
		if (isNull(crsDoc)) return;

		// the document reference IDs carry the reporting year and the business number of the
		// reporting FI: both are cross-checked below
		String yy = isNull(runTaxYear) ? "" : String.format("%02d", runTaxYear % 100);

		// yy is the two-digit reporting year, e.g. 2027 gives "27" and 2005 gives "05". When there
		// is no year it is empty, which turns off the year comparison in checkDocRefIdParts.
		for (CrsBodyType body : crsDoc.getCrsBody()) {
			// The scope is entered before the null check, so try-with-resources still closes it
			// when the body is skipped with continue.
			try (FindingRecorder.Scope bodyScope = findings.enter(crsBodyLocation(body))) {
				String fiTIN;
				if (isNull(body))
					continue;
				fiTIN = isNull(body.getReportingFI()) ? "" : crsUtils.getReportingFiTIN(body.getReportingFI());
				// Only an IN in the BN15 shape is used for the business number comparison. A trust
				// account number such as T12345678 yields "", which skips that comparison.
				String bnRZ = nonNull(fiTIN) && BN_TYPE_PATTERN.matcher(fiTIN).matches() ? fiTIN : "";
				if (checkDocRefIDs && nonNull(body.getReportingFI()))
					checkDocRefIdParts(body.getReportingFI().getDocSpec(),
							"reporting FI " + crsUtils.getReportingFiName(body.getReportingFI()), yy, bnRZ, errors);
				for (CrsBodyType.ReportingGroup grp : body.getReportingGroup()) {
					if (isNull(grp))
						continue;
					for (CorrectableAccountReportType acctRep : grp.getAccountReport()) {
						try (FindingRecorder.Scope accountScope = findings.enter(accountLocation(acctRep))) {
							if (isNull(acctRep))
								continue;
							String acct = crsUtils.getAcctHoldAccountNumber(acctRep);
							DocSpecType ds = acctRep.getDocSpec();
							// slip document reference ids must follow the CA SL format
							if (checkDocRefIDs && nonNull(ds) && !isNullOrEmpty(ds.getDocRefId())) {
								// The 2028+ pattern needs the literal upper-case RZ; the earlier
								// one accepts any two letters, so 123456789AB0001 passes only
								// there.
								Pattern docRefRe = isPartXIX2028() ? DOC_REF_PATTERN_2028 : DOC_REF_PATTERN;
								if (!docRefRe.matcher(ds.getDocRefId()).matches())
									errors.add("Document Reference ID not valid for account " + acct + ": " + ds.getDocRefId()
											+ " - expected CA-YY-" + (isPartXIX2028() ? "123456789RZ0001" : "BN15") + "-SL-SEQ# (CRA Part XIX, DocumentReferenceIdentifier of the slip)");
							}
							// year and business number parts of the document reference ids
							if (checkDocRefIDs)
								checkDocRefIdParts(ds, "account " + acct, yy, bnRZ, errors);
							for (PaymentType pay : acctRep.getPayment()) {
								try (FindingRecorder.Scope paymentScope = findings.enter(paymentLocation(acctRep, pay))) {
									// A negative amount is only reported as a note; zero is
									// accepted.
									if (nonNull(pay) && nonNull(pay.getPaymentAmnt()) && nonNull(pay.getPaymentAmnt().getValue())
										&& pay.getPaymentAmnt().getValue().compareTo(BigDecimal.ZERO) < 0) {
										errors.add("Note: The negative payment " + pay.getPaymentAmnt().getValue().toPlainString()
												+ " of account " + acct + " is not written to the Part XIX return - "
												+ "CRA amounts must not be negative (minInclusive 0).");
									}
								}
							}
						}
					}
				}
			}
		}
		// additional Part XIX 2028+ checks
		if (isPartXIX2028() && nonNull(runTaxYear)) {
			// The extra checks need both the 2028+ switch and a known year, so an explicit true
			// with no reporting period skips them.
			CAPartXIX2028StreamHelper.checkPartXIX2028(crsDoc, runTaxYear, errors);
		}
	}

	/** Checks that the year part of the document reference ids matches the reporting year
	 *  and that their business number part matches the reporting FI. */
	private void checkDocRefIdParts(DocSpecType ds, String element, String yy, String bn, List<String> errors) {
		if (isNull(ds))
			return;
		// The correction reference is checked against the same year and business number as the
		// DocRefId.
		for (String id : new String[] { ds.getDocRefId(), ds.getCorrDocRefId() }) {
			if (isNullOrEmpty(id))
				continue;
			Matcher m = DOC_REF_PARTS.matcher(id);
			// Ids of another shape are left to the format checks and give no year or BN finding
			// here.
			if (!m.matches())
				continue;
			// E.g. CA-26-123456789RZ0001-SL-000000001 in a return for 2027 is reported, because
			// "26" is not "27".
			if (!yy.isEmpty() && !yy.equals(m.group(1)))
				errors.add("Document Reference ID " + id + " (" + element
								+ ") does not match the reporting year 20" + yy
								+ " (CRA EFV 450/451: the taxation year of the summary must match the document reference identifier).");
			// The comparison ignores case because DOC_REF_PARTS and the BN pattern accept letters
			// of either case, so 123456789rz0001 matches 123456789RZ0001.
			if (!bn.isEmpty() && !bn.equalsIgnoreCase(m.group(2)))
				errors.add("Document Reference ID " + id + " (" + element
								+ ") does not contain the business number " + bn
								+ " of the reporting FI (CRA EFV 452/453: the BN RZ of the document reference identifier must match the summary).");
		}
	}

	/** The IN of the reporting FI is checked in validateManagedReportingFI. */
	@Override
	protected boolean requiresReportingFiIN() {
		// Returning false keeps the base class from adding its own missing-IN error; the IN is
		// checked in validateManagedReportingFI.
		return false;
	}

	// @formatter:off
	// Reporting FI IN: business number or trust account number
	private static final Pattern REPORTING_FI_ID_PATTERN = Pattern.compile("(" + BN_TYPE_REGEX + ")|([a-zA-Z]\\d{8})"); // 123456789RZ0001 / T12345678
	private static final Pattern FI_DOC_REF_PATTERN = Pattern.compile(FI_DOC_REF_REGEX);
	private static final Pattern FI_DOC_REF_PATTERN_2028 = Pattern.compile(FI_DOC_REF_REGEX_2028); // 9 digits + literal RZ + 4 digits
	private static final Pattern DOC_REF_PATTERN = Pattern.compile(DOC_REF_REGEX);
	private static final Pattern DOC_REF_PATTERN_2028 = Pattern.compile(DOC_REF_REGEX_2028); // 9 digits + literal RZ + 4 digits
	/** Part XIX document reference id structure:
	 *  CA-<taxation year YY>-<BN RZ>-<SL/FI>-SEQ#. */
	private static final Pattern DOC_REF_PARTS = Pattern.compile("CA-([0-9]{2})-([0-9]{9}[A-Za-z]{2}[0-9]{4})-(SL|FI)-[0-9]{9}");
	// @formatter:on

	private static final Pattern BN_TYPE_PATTERN = Pattern.compile(BN_TYPE_REGEX);

	/** Canadian SIN/ITN: exactly 9 digits, only checked for TINs issued by CA. */
	private static final Pattern SIN_PATTERN = Pattern.compile(SIN_REGEX);

	/** CRA Part XIX acceptable name characters; the address characters add " / # , ( ) { } [ ]. */
	public static final String CRA_NAME_CHARS = "A-Za-z0-9éàâçèêëîïôùüûÉÀÂÇÈÊËÎÏÔÙÜÛ'&.\\- ";
	public static final String CRA_ADDRESS_CHARS = CRA_NAME_CHARS + "\"/#,(){}\\[\\]";


	/** CRA Part XIX acceptable contact characters: the name characters without & and . */
	public static final String CRA_CONTACT_CHARS = CRA_NAME_CHARS.replace("&.", "");

	/**
	 * The class is negated, so each match is one character outside the accepted set. The escaped
	 * hyphen stays a literal and does not form a range.
	 */
	private static final Pattern NAME_CHARS_PATTERN = Pattern.compile("[^" + CRA_NAME_CHARS + "]");
	private static final Pattern ADDRESS_CHARS_PATTERN = Pattern.compile("[^" + CRA_ADDRESS_CHARS + "]");

	@Override
	protected void validateManagedFixAddress(AddressFixType fixAddr, List<String> errors) {
		if (nonNull(fixAddr)) {
			// city is limited to 28 chars, 200 for Part XIX 2028+
			int maxCity = isPartXIX2028() ? MAX_TEXT_2028 : 28;
			// The limit is 28 chars for the earlier rules and 200 for 2028+. Street is not length
			// checked here.
			if (CrsUtils.lengthExceeded(maxCity, fixAddr.getCity()))
				errors.add("City name " + fixAddr.getCity() + " exceeds max length of " + maxCity + " chars");
			// street and city checked against the CRA address characters
			charSetNote("address", fixAddr.getStreet(), ADDRESS_CHARS_PATTERN, errors);
			charSetNote("address", fixAddr.getCity(), ADDRESS_CHARS_PATTERN, errors);
		}
	}

	/** Part XIX first/last name is limited to the CRA name acceptable characters */
	@Override
	protected void validateManagedPersonName(NamePersonType name, List<String> errors) {
		if (isNull(name)) return;
		if (nonNull(name.getFirstName()))
			charSetNote("name", name.getFirstName().getValue(), NAME_CHARS_PATTERN, errors);
		if (nonNull(name.getLastName()))
			charSetNote("name", name.getLastName().getValue(), NAME_CHARS_PATTERN, errors);
	}

	/** Part XIX company name is limited to the CRA name acceptable characters */
	@Override
	protected void validateManagedOrgaName(NameOrganisationType orgaName, List<String> errors) {
		if (nonNull(orgaName))
			charSetNote("name", orgaName.getValue(), NAME_CHARS_PATTERN, errors);
	}

	/** Reports the characters of a name/address the CRA Part XIX return discards, as a note. */
	private static void charSetNote(String kind, String value, Pattern notAllowed, List<String> errors) {
		if (isNull(value)) return;
		// The insertion-ordered set lists each rejected character once, in the order it first
		// appears.
		Set<String> found = new LinkedHashSet<>();
		Matcher m = notAllowed.matcher(value);
		while (m.find()) found.add(m.group());
		if (!found.isEmpty())
			errors.add("Note: The " + kind + " '" + value
					+ "' contains characters the CRA discards (Part XIX, " + kind
					+ " specific acceptable characters): " + String.join(" ", found));
	}

	/** A Canadian SIN/ITN has exactly 9 digits and should pass the MOD-10 (Luhn) check, the
	 *  latter reported as a note; other TINs are limited to 30 chars (200 for Part XIX 2028+). */
	private void validateCanadianTins(PersonPartyType person, List<String> errors) {
		if (isNull(person)) return;
		// The limit applies only to TINs not issued by CA; CA TINs are held to the 9-digit rule
		// instead.
		int maxTin = isPartXIX2028() ? MAX_TEXT_2028 : MAX_TIN_2026;
		for (TINType tin : person.getTIN()) {
			if (isNull(tin) || isNullOrEmpty(tin.getValue())) continue;
			// The value is trimmed before both checks, so " 046454286 " is treated as the 9 digits
			// 046454286.
			String v = tin.getValue().trim();
			if (CountryCodeType.CA.equals(tin.getIssuedBy())) {
				// A wrong length or a non-digit is an error. A failed MOD-10 is only a note, so a
				// well-formed number is never rejected for its check digit.
				if (!SIN_PATTERN.matcher(v).matches()) {
					errors.add("Canadian SIN/ITN " + v + " must consist of exactly 9 digits (CRA Part XIX, IndividualIdentificationNumber, SINType).");
				} else if (!CheckMod10_IndividualID(v)) {
					errors.add("Note: The Canadian SIN/ITN " + v + " does not pass the MOD-10 check (CRA SINType) - please verify the number.");
				}
			} else if (v.length() > maxTin) {
				errors.add("TIN " + v + " exceeds the maximum length of " + maxTin + " characters of the CRA Part XIX return (TIN).");
			}
		}
	}

	@Override
	protected void validateManagedCPIndividual(PersonPartyType person, boolean checkTIN, boolean checkDocRefIDs,
			List<String> errors) {
		validateCanadianTins(person, errors);
		if (nonNull(person))
			checkUnassignedTins(person.getTIN(), person.getResCountryCode(), "the controlling person", errors);
	}

	/** NoTINReasonCode values that stand in for a missing TIN. */
	private static final Set<String> NO_TIN_REASON_CODES =
			Collections.unmodifiableSet(new HashSet<>(Arrays.asList("1", "2", "3")));
	public static final String UNASSIGNED_TIN_NOTE = "Note: TIN without issuing country (issuedBy) ";

	/** Notes TINs without issuing country when there is not exactly one residence country:
	 *  the CRA Part XIX return cannot assign such a TIN to a residence. */
	private static void checkUnassignedTins(List<? extends Object> tins, List<CountryCodeType> residences, String who,
			List<String> errors) {
		if (isNull(tins)) return;
		// Only non-null residence entries count, so a list holding one code and a null still
		// counts as one residence.
		int n = 0;
		if (nonNull(residences)) {
			for (CountryCodeType c : residences) {
				if (nonNull(c)) n++;
			}
		}
		// a single residence country: every TIN can be assigned to it
		if (n == 1) return;
		// From here n is 0 or at least 2, so a TIN without issuedBy cannot be tied to a residence.
		for (Object o : tins) {
			String value = null;
			boolean noIssuer = false;
			// The list is typed loosely so person TINs and organisation INs share this check.
			// Elements of any other type are ignored.
			if (o instanceof TINType) {
				value = ((TINType) o).getValue();
				noIssuer = isNull(((TINType) o).getIssuedBy());
			} else if (o instanceof OrganisationINType) {
				value = ((OrganisationINType) o).getValue();
				noIssuer = isNull(((OrganisationINType) o).getIssuedBy());
			}
			// NoTINReasonCode values are no identification numbers
			if (noIssuer && !isNullOrEmpty(value) && !NO_TIN_REASON_CODES.contains(value.trim())) {
				// The reason-code values 1, 2 and 3 are excluded above, because they are not
				// identification numbers.
				errors.add(UNASSIGNED_TIN_NOTE + value.trim() + " of " + who + " with " + n
						+ " residence countries: the CRA Part XIX return cannot assign it to a residence and reports"
						+ " NoTINReasonCode 3 - set issuedBy (Part XIX, ResidenceAndTINInformation).");
			}
		}
	}

	/** @see #validateCanadianTins */
	@Override
	protected void validateManagedIndividual(PersonPartyType person, boolean checkTIN, boolean checkDocRefIDs,
			List<String> errors) {
		validateCanadianTins(person, errors);
		if (nonNull(person))
			checkUnassignedTins(person.getTIN(), person.getResCountryCode(), "the account holder", errors);
	}

	@Override
	protected void validateManagedOrganisation(OrganisationPartyType orga, boolean checkTIN, boolean checkDocRefIDs,
			List<String> errors) {
		if (nonNull(orga))
			checkUnassignedTins(orga.getIN(), orga.getResCountryCode(), "the organisation", errors);
	}

	/** Name, residence country, IN and document reference id of the reporting FI */
	@Override
	protected void validateManagedReportingFI(
			CorrectableOrganisationPartyType repFI, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) {
		if (nonNull(repFI)) {
			// name of the reporting FI: max 70 chars, 200 for Part XIX 2028+
			int maxName = isPartXIX2028() ? MAX_TEXT_2028 : 70;
			// The limit is 70 chars for the earlier rules and 200 for 2028+; only the first name
			// entry is checked.
			if (CrsUtils.lengthExceeded(maxName, PartyAccess.name(repFI, 0)))
				errors.add("Name of reporting FI: " + PartyAccess.name(repFI, 0) + " exceeds max length of " + maxName
								+ " chars");
			String res = PartyAccess.residenceCountryCode(repFI, 0);
			// A missing residence country passes. Any other code, in any case other than exactly
			// "CA", is an error.
			if (!isNullOrEmpty(res) && !"CA".equals(res))
				errors.add(
						"Residence country of the reporting FI must be CA for a Part XIX return, found " + res + " (CRA Part XIX, ResidenceCountryCode of the reporting FI; EFV 479).");
			String id = crsUtils.getReportingFiTIN(repFI);
			// The IN is required here because requiresReportingFiIN returns false.
			if (isNullOrEmpty(id))
				errors.add(
						"Reporting FI has no IN. The CRA return requires the BN15 (e.g. 123456789RZ0001) or, for a trust without a BN RZ, the trust account number (e.g. T12345678).");
			else if (!REPORTING_FI_ID_PATTERN.matcher(id).matches())
				errors.add("Reporting FI IN is not a valid BN15 or trust account number: " + id
								+ " - expected e.g. 123456789RZ0001 or T12345678 (CRA Part XIX, IdentificationNumber)");
			DocSpecType docSpec = repFI.getDocSpec();
			if (nonNull(docSpec)) {
				String docRefID = docSpec.getDocRefId();
				if (!isNullOrEmpty(docRefID)) {
					// This is the FI reference format; the year and BN parts are compared
					// separately in validateManaged.
					Pattern p = isPartXIX2028() ? FI_DOC_REF_PATTERN_2028 : FI_DOC_REF_PATTERN;
					if (!p.matcher(docRefID).matches())
						errors.add("Document Reference ID not valid for Reporting FI: " + crsUtils.getReportingFiName(repFI));
				}
			}
		}
	}
}
