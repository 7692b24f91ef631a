package ch.section11.tr.crs3.validators;

import ch.section11.tr.crs3.AccountHolderType;
import ch.section11.tr.crs3.CRSOECD;
import ch.section11.tr.crs3.ControllingPersonType;
import ch.section11.tr.crs3.CorrectableAccountReportType;
import ch.section11.tr.crs3.CorrectableOrganisationPartyType;
import ch.section11.tr.crs3.CountryCodeType;
import ch.section11.tr.crs3.CrsBodyType;
import ch.section11.tr.crs3.CrsMessageTypeIndicEnumType;
import ch.section11.tr.crs3.CurrCodeType;
import ch.section11.tr.crs3.DocSpecType;
import ch.section11.tr.crs3.MessageSpecType;
import ch.section11.tr.crs3.OECDDocTypeIndicEnumType;
import ch.section11.tr.crs3.OrganisationINType;
import ch.section11.tr.crs3.PersonPartyType;
import ch.section11.tr.finding.FindingRecorder;
import ch.section11.tr.util.DocRefIdRules;
import ch.section11.tr.util.MessageRefIdRules;
import ch.section11.tr.xml.XMLUtils;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;

/**
 * Cayman Islands CRS checks on top of the base validator. Findings are added to the errors list,
 * nothing is thrown.
 */
public class CaymenValidator extends AbstractBaseCRSValidator {

	public static final int DOC_REF_UNIQUE_MAX = 10;
	public static final int MSG_REF_UNIQUE_MIN = 8;

	private static final Pattern FI_NUMBER_PATTERN = Pattern.compile("FI[0-9]{6}");
	
    // The DITC Portal is the Cayman Islands CRS reporting portal. A nil return is
    // submitted in the portal (CRS Filing Declaration) instead of a file upload.
	public static final String NIL_NOT_ACCEPTED = "Cayman Islands: the DITC Portal accepts only the message types CRS701 and CRS702 (DITC Portal User Guide, "
			+ "CRS validation rule C5). A nil return is not filed as XML (CRS703) - submit the CRS Filing Declaration in the DITC Portal instead, it serves "
			+ "as the nil return.";
	public static final String FI_IN_ISSUED_BY = "Cayman Islands: the identification number (IN) of the Reporting FI must be the FI Number issued by the "
			+ "DITC Portal with issuedBy KY (DITC Portal User Guide, CRS validation rules C12/C13). Reporting FI: ";
	public static final String FI_NUMBER_NOTE = "Note: Cayman Islands: the FI Number issued by the DITC Portal consists of the letters FI followed by six "
			+ "digits (FIXXXXXX, DITC Portal User Guide) - please check the ";
	public static final String MSG_REF_NOTE = "Note: Cayman Islands: the suggested Message Reference ID format is transmitting country, reporting year, "
			+ "receiving country, FI Number and a unique part of " + MSG_REF_UNIQUE_MIN + " or more characters (DITC Portal User Guide, CRS validation rules "
			+ "C7/C8), i.e. starting with ";
    // A resent file (OECD0) keeps the DocRefId of the most recent return.
	public static final String RESENT_FI_WITH_CORR = "Cayman Islands: a resent Reporting FI (OECD0) keeps the DocRefId of the most recent return and must not "
			+ "contain a Corresponding Document Reference ID (DITC Portal User Guide, corrections and deletions, rule C27): ";
    // Rule C11: KY as receiving country only for undocumented accounts.
	public static final String RECEIVING_KY_DOCUMENTED = "Cayman Islands: receiving country KY is only allowed for undocumented accounts (DITC Portal User "
			+ "Guide, CRS validation rule C11). Account not marked as undocumented: ";
    // An undocumented account is reported with receiving country KY.
	public static final String UNDOCUMENTED_NOT_KY = "Cayman Islands: an undocumented account is reported with receiving country KY (DITC, CRS Undocumented "
			+ "Accounts: Explanatory Note) - it cannot be part of a file for receiving country ";
	public static final String RESIDENCE = "Cayman Islands: all accounts of an XML file must be reportable to its receiving country (DITC Portal User Guide, "
			+ "CRS XML return upload; OECD status message ";
    // A DocRefId starts with the country code KY, then the reporting year and the
    // receiving country, then the FI Number of the Reporting FI and finally a
    // unique part.
	public static final String DOC_REF_HEAD = "Cayman Islands: the Document Reference ID must continue with the reporting year and the receiving country after "
			+ "KY (DITC format KY, reporting year, receiving country, FI Number, unique part; rule C26), expected to start with ";
	public static final String DOC_REF_FI = "Cayman Islands: the Document Reference ID must contain the FI Number after KY, reporting year and receiving country "
			+ "(DITC format, rule C26), expected one of ";
	public static final String DOC_REF_UNIQUE = "Cayman Islands: the unique part of the Document Reference ID after the FI Number must have 1 to " + DOC_REF_UNIQUE_MAX
			+ " characters (DITC Portal User Guide, rule C25), found ";
	/**
	 * Requires KY, a year from 2000 to 2099 and two letters. Everything after that is checked in
	 * checkDocRefStructure.
	 */
	public static final String DOC_REF_REGEX = "KY20[0-9]{2}[a-zA-Z]{2}.*";
	private static final Pattern DOC_REF_PATTERN = Pattern.compile(DOC_REF_REGEX);

	@Override
	public String getName() {
		return "Cayman Islands";
	}

	@Override
	public CountryCodeType getDefaultCountryCode() {
		return CountryCodeType.KY;
	}

	@Override
	public CurrCodeType getDefaultCurrencyCode() {
		return CurrCodeType.USD;
	}

	@Override
	public int getMaxFileSizeInMB() {
		return 150;
	}

	@Override
    public DocRefIdRules getAccountHolderDocRefIDRule() {
        return DocRefIdRules.CRS_KY_FI;
    }

    @Override
    public DocRefIdRules getReportingFIDocRefIDRule() {
        return DocRefIdRules.CRS_KY_FI;
    }

	@Override
	public DocRefIdRules getDocRefIDRule() {
		return DocRefIdRules.CRS_KY_FI;
	}
	
	@Override
	public MessageRefIdRules getMsgRefIDRule() {
		return MessageRefIdRules.CRS_KY;
	}

	@Override
	protected void validateManagedMessageSpec(final MessageSpecType mSpec, final List<String> errors) {
		// DITC Portal User Guide, CRS validation rule C5 - the portal accepts only the
		// message types CRS701 and CRS702. A nil return (CRS703) is not filed as a file
		// upload - it is submitted as the CRS Filing Declaration in the DITC Portal.
		if (CrsMessageTypeIndicEnumType.CRS_703.equals(mSpec.getMessageTypeIndic())) {
			// Validation continues after this, so other MessageSpec findings are still collected.
			errors.add(NIL_NOT_ACCEPTED);
		}

		final String sendingIN = mSpec.getSendingCompanyIN();

		// The FI Number issued by the DITC Portal consists of the letters FI followed
		// by six digits.
		if (!isNullOrEmptyOrOnlySpaces(sendingIN) && !FI_NUMBER_PATTERN.matcher(sendingIN.trim()).matches()) {
			errors.add(FI_NUMBER_NOTE + "Sending Company IN: " + sendingIN);
		}

		// DITC Portal User Guide, CRS validation rules C7/C8 - the suggested Message
		// Reference ID format is transmitting country + reporting year + receiving
		// country + FI Number + unique part of at least 8 characters.
		final String year = reportingYear(mSpec);
		final String msgRefId = mSpec.getMessageRefId();

		if (!isNullOrEmpty(msgRefId) && Objects.nonNull(year) && Objects.nonNull(mSpec.getTransmittingCountry())
				&& Objects.nonNull(mSpec.getReceivingCountry()) && !isNullOrEmptyOrOnlySpaces(sendingIN)) {
			// Only sendingIN is trimmed. The MessageRefId is compared as given.
			final String prefix = mSpec.getTransmittingCountry().value() + year
					+ mSpec.getReceivingCountry().value() + sendingIN.trim();

			// The unique part is whatever follows the prefix. For example, prefix
			// "KY2023USFI123456" has 16 characters, so a 24-character MessageRefId leaves 8 and
			// passes, while 23 characters leave 7 and are flagged. The startsWith test runs first,
			// so the length difference is only used when the prefix is really there.
			if (!msgRefId.startsWith(prefix) || (msgRefId.length() - prefix.length()) < MSG_REF_UNIQUE_MIN) {
				errors.add(MSG_REF_NOTE + prefix + ": " + msgRefId);
			}
		}
	}

	/**
	 * Returns the reporting year as text, or null when the MessageSpec, its period or the year is
	 * absent.
	 */
	private static String reportingYear(final MessageSpecType mSpec) {
		if (Objects.isNull(mSpec) || Objects.isNull(mSpec.getReportingPeriod())
				|| mSpec.getReportingPeriod().getYear() == Integer.MIN_VALUE) {
			return null;
		}

		return Integer.toString(mSpec.getReportingPeriod().getYear());
	}

	@Override
	protected void validateManagedReportingFI(final CorrectableOrganisationPartyType repFI, final boolean checkTIN, final boolean checkDocRefIDs,
			final List<String> errors) {
		// Nothing to check without a Reporting FI.
		if (Objects.isNull(repFI)) {
			return;
		}

		// DITC Portal User Guide, CRS validation rules C12/C13 - the identification
		// number of the Reporting FI must be the FI Number issued by the DITC Portal.
		boolean hasIN = false;
		boolean hasKY = false;

		for (final OrganisationINType in : repFI.getIN()) {
			// Blank INs are ignored and do not count toward hasIN.
			if (Objects.isNull(in) || isNullOrEmptyOrOnlySpaces(in.getValue())) {
				continue;
			}

			hasIN = true;

			if (CountryCodeType.KY.equals(in.getIssuedBy())) {
				hasKY = true;

				if (!FI_NUMBER_PATTERN.matcher(in.getValue().trim()).matches()) {
					errors.add(FI_NUMBER_NOTE + "Reporting FI IN: " + in.getValue());
				}
			}
		}

		// A Reporting FI with no IN at all is not reported here. Only INs that all lack issuedBy
		// KY are.
		if (hasIN && !hasKY) {
			errors.add(FI_IN_ISSUED_BY + crsUtils.getReportingFiName(repFI));
		}
	}

	@Override
	protected void validateManaged(final CRSOECD crsDoc, final boolean checkTIN, final boolean checkDocRefIDs, final List<String> errors) {
		final MessageSpecType mSpec = Objects.nonNull(crsDoc) ? crsDoc.getMessageSpec() : null;

		if (Objects.isNull(mSpec)) {
			return;
		}

		final CountryCodeType receiving = mSpec.getReceivingCountry();
		final String year = reportingYear(mSpec);
		// The DocRefId head is built from the year and the receiving country. Without either, or
		// when DocRefId checks are off, the structure checks are skipped entirely.
		final boolean structure = checkDocRefIDs && Objects.nonNull(receiving) && Objects.nonNull(year);

		for (final CrsBodyType body : crsDoc.getCrsBody()) {
			// The scope is entered before the null check, so try-with-resources still closes it
			// when the loop continues.
			try (FindingRecorder.Scope bodyScope = findings.enter(crsBodyLocation(body))) {
			if (Objects.isNull(body)) {
				continue;
			}

			// Built per body, because each body has its own Reporting FI. The sending company IN
			// is shared by all bodies.
			final List<String> fiNumbers = fiNumbers(mSpec.getSendingCompanyIN(), body.getReportingFI());

			if (structure && Objects.nonNull(body.getReportingFI())) {
				checkDocRefStructure(body.getReportingFI().getDocSpec(), year, receiving, fiNumbers,
						crsUtils.getReportingFiName(body.getReportingFI()), errors);
			}

			for (final CrsBodyType.ReportingGroup grp : body.getReportingGroup()) {
				if (Objects.isNull(grp)) {
					continue;
				}

				for (final CorrectableAccountReportType acctRep : grp.getAccountReport()) {
					try (FindingRecorder.Scope accountScope = findings.enter(accountLocation(acctRep))) {
					if (Objects.isNull(acctRep)) {
						continue;
					}

					final String acctNum = crsUtils.getAcctHoldAccountNumber(acctRep);

					if (structure) {
						checkDocRefStructure(acctRep.getDocSpec(), year, receiving, fiNumbers, acctNum, errors);
					}

					// DITC Portal User Guide, CRS validation rule C11
					if (Objects.nonNull(receiving)) {
						checkReceivingCountry(acctRep, receiving, acctNum, errors);
					}
				}
				}
			}
			}
		}
	}

	/**
	 * The sending company IN plus all IN entries with issuedBy KY (the FI Number
	 * issued by the DITC Portal, DITC Portal User Guide, CRS validation rules
	 * C12/C13).
	 */
	private static List<String> fiNumbers(final String sendingIN, final CorrectableOrganisationPartyType repFI) {
		// Trimmed values in order: sending IN first, then KY-issued INs not already present. The
		// list is empty when none exist.
		final List<String> numbers = new ArrayList<>();

		if (Objects.nonNull(sendingIN) && !sendingIN.trim().isEmpty()) {
			numbers.add(sendingIN.trim());
		}

		if (Objects.nonNull(repFI)) {
			for (final OrganisationINType in : repFI.getIN()) {
				if (Objects.nonNull(in) && CountryCodeType.KY.equals(in.getIssuedBy()) && Objects.nonNull(in.getValue())
						&& !in.getValue().trim().isEmpty() && !numbers.contains(in.getValue().trim())) {
					numbers.add(in.getValue().trim());
				}
			}
		}

		return numbers;
	}

	private void checkDocRefStructure(final DocSpecType docSpec, final String year, final CountryCodeType receiving, final List<String> fiNumbers,
			final String element, final List<String> errors) {
		if (Objects.isNull(docSpec) || isNullOrEmpty(docSpec.getDocRefId())) {
			return;
		}

		// A resent record (OECD0) keeps the DocRefId of the most recent return.
		if (OECDDocTypeIndicEnumType.OECD_0.equals(docSpec.getDocTypeIndic())) {
			return;
		}

		final String id = docSpec.getDocRefId();

		// A DocRefId that fails the basic pattern is skipped here, so it is not reported twice.
		if (!DOC_REF_PATTERN.matcher(id).matches()) {
			return; // reported in validateManagedDocSpec
		}

		// For example, year 2023 and receiving country US give head "KY2023US". DOC_REF_PATTERN
		// accepts any 20xx year and any two letters, so this is the exact check.
		final String head = "KY" + year + receiving.value();

		if (!id.startsWith(head)) {
			errors.add(DOC_REF_HEAD + head + ": " + id + " (element: " + element + ")");
			return;
		}

		final String rest = id.substring(head.length());

		// The longest matching FI Number leaves the unique part to be checked.
		// But if no FI Number matches at all, report the missing FI Number only,
		// not the (symptomatic) unique part as well.
		String fiNumber = null;

		for (final String candidate : fiNumbers) {
			// Longest match wins. With FI Numbers "FI1234" and "FI123456" and rest "FI123456AB",
			// "FI123456" is chosen and the unique part is 2 characters. The shorter match would
			// wrongly count 4.
			if (rest.startsWith(candidate) && (Objects.isNull(fiNumber) || candidate.length() > fiNumber.length())) {
				fiNumber = candidate;
			}
		}

		if (Objects.isNull(fiNumber)) {
			// With no FI Number known (no sending IN and no KY-issued IN), nothing can be
			// compared, so nothing is reported.
			if (!fiNumbers.isEmpty()) {
				errors.add(DOC_REF_FI + fiNumbers + ": " + id + " (element: " + element + ")");
			}
			return;
		}

		// The unique part must be 1 to DOC_REF_UNIQUE_MAX characters. For example, rest
		// "FI123456ABC" with FI Number "FI123456" gives 3. A rest equal to the FI Number gives 0
		// and is reported.
		final int unique = rest.length() - fiNumber.length();

		if (unique < 1 || unique > DOC_REF_UNIQUE_MAX) {
			errors.add(DOC_REF_UNIQUE + unique + ": " + id + " (element: " + element + ")");
		}
	}

	private void checkReceivingCountry(final CorrectableAccountReportType acctRep, final CountryCodeType receiving, final String acctNum,
			final List<String> errors) {
		final boolean undocumented = Objects.nonNull(acctRep.getAccountNumber())
				&& isTrue(acctRep.getAccountNumber().isUndocumentedAccount());

		// With receiving country KY only undocumented accounts are allowed. The residence check
		// does not apply and is skipped.
		if (CountryCodeType.KY.equals(receiving)) {
			if (!undocumented) {
				errors.add(RECEIVING_KY_DOCUMENTED + acctNum);
			}

			return;
		}

		// An undocumented account with any other receiving country is reported once, and its
		// residences are not checked.
		if (undocumented) {
			errors.add(UNDOCUMENTED_NOT_KY + receiving.value() + ". Account: " + acctNum);
			return;
		}

		// The account holder and each controlling person must have a tax residence
		// matching the receiving country.
		final AccountHolderType holder = acctRep.getAccountHolder();

		if (Objects.nonNull(holder) && Objects.nonNull(holder.getIndividual())) {
			residence("60011", "Individual " + crsUtils.getIndividualName(holder.getIndividual()),
					holder.getIndividual().getResCountryCode(), receiving, acctNum, errors);
		} else if (Objects.nonNull(holder) && Objects.nonNull(holder.getOrganisation())) {
			final List<CountryCodeType> all = ValidatorUtils.organisationAndControllingPersonResidences(acctRep);

			// The organisation check gets one list of residences and produces at most one finding
			// for the whole account holder.
			residence("60012", "Organisation " + crsUtils.getOrganisationName(holder.getOrganisation())
					+ " (and its controlling persons)", all, receiving, acctNum, errors);
		}

		// Controlling persons are also checked one by one, each under its own finding scope, so
		// each mismatch names the person.
		for (final ControllingPersonType cp : acctRep.getControllingPerson()) {
			try (FindingRecorder.Scope personScope = findings.enter(controllingPersonLocation(acctRep, cp))) {
			if (Objects.nonNull(cp) && Objects.nonNull(cp.getIndividual())) {
				residence("60011", "Controlling Person " + crsUtils.getIndividualName(cp.getIndividual()),
						cp.getIndividual().getResCountryCode(), receiving, acctNum, errors);
			}
			}
		}
	}

	private static void residence(final String code, final String party, final List<CountryCodeType> resCountries,
			final CountryCodeType receiving, final String acctNum, final List<String> errors) {
		if (!ValidatorUtils.residenceMismatch(resCountries, receiving)) {
			return;
		}
		// RESIDENCE ends with an opening parenthesis. The status code and ")" complete it.
		errors.add(RESIDENCE + code + ") - no tax residence matches receiving country " + receiving.value() + ": " + party + ", account " + acctNum);
	}

	@Override
	protected void validateManagedAccountReport(final CorrectableAccountReportType acctRep, final boolean checkTIN, final boolean checkDocRefIDs,
			final List<String> errors) {
	}

	@Override
	protected void validateManagedDocSpec(final DocSpecType docSpec, final boolean checkTIN, final boolean checkDocRefIDs, final String elementId,
			final List<String> errors) {

		// Only runs when DocRefId checks are on. checkDocRefStructure relies on it to report
		// pattern mismatches.
		if (checkDocRefIDs && !isNullOrEmpty(docSpec.getDocRefId()) && !DOC_REF_PATTERN.matcher(docSpec.getDocRefId()).matches()) {
			errors.add("Document Reference ID must start with KY + reporting year + receiving country code (DITC format: KY, year, receiving country, FI number, unique part) for element: " + elementId);
		}

		final OECDDocTypeIndicEnumType docType = docSpec.getDocTypeIndic();

		// A missing DocTypeIndic equals none of the four values and is reported as well.
		if (!OECDDocTypeIndicEnumType.OECD_1.equals(docType) && !OECDDocTypeIndicEnumType.OECD_2.equals(docType) && !OECDDocTypeIndicEnumType.OECD_3.equals(docType)
				&& !OECDDocTypeIndicEnumType.OECD_0.equals(docType)) {
			errors.add("The only document type values allowed for CRS reporting are OECD1 - New Data, OECD2 - Corrected Data, OECD3 - Deletion of Data or OECD0 - Resent Data (Reporting FI only)");
		}

		// A resent Reporting FI (OECD0) keeps the DocRefId of the most recent return.
		// It must not contain a Corresponding Document Reference ID
		if (OECDDocTypeIndicEnumType.OECD_0.equals(docType) && !isNullOrEmptyOrOnlySpaces(docSpec.getCorrDocRefId())) {
			errors.add(RESENT_FI_WITH_CORR + elementId);
		}
	}

	@Override
	protected void validateManagedIndividual(final PersonPartyType person, final boolean checkTIN, final boolean checkDocRefIDs, final List<String> errors) {
		if (Objects.nonNull(person) && Objects.nonNull(person.getBirthInfo())) {

			final LocalDate cutoffDate = LocalDate.of(1900, 1, 1);
			final LocalDate now = LocalDate.now();

			final LocalDate bDate = XMLUtils.createFromXMLGregorianCalendar(person.getBirthInfo().getBirthDate());
			// The birth date must lie between 1900-01-01 and today
			if (Objects.nonNull(bDate)) {
				// Both bounds are inclusive: 1900-01-01 and today pass. At most one message is
				// added per person. "Today" is the system default time zone date.
				if (cutoffDate.isAfter(bDate)) {
					errors.add("Birthdate before 01.01.1900");
				} else if (now.isBefore(bDate)) {
					errors.add("Birthdate in future.");
				}
			}
		}
	}

	@Override
	protected void validateManagedCPIndividual(final PersonPartyType person, final boolean checkTIN, final boolean checkDocRefIDs,
			final List<String> errors) {
		if (Objects.nonNull(person) && Objects.nonNull(person.getBirthInfo())) {

			final LocalDate cutoffDate = LocalDate.of(1900, 1, 1);
			final LocalDate now = LocalDate.now();

			final LocalDate bDate = XMLUtils.createFromXMLGregorianCalendar(person.getBirthInfo().getBirthDate());
			// The birth date must lie between 1900-01-01 and today
			if (Objects.nonNull(bDate)) {
				if (cutoffDate.isAfter(bDate)) {
					errors.add("Birthdate before 01.01.1900");
				} else if (now.isBefore(bDate)) {
					errors.add("Birthdate in future.");
				}
			}
		}
	}
}
