/*
 * Applies the IRAS rules for Singapore CRS returns on top of the base CRS validator, and supplies
 * its fixed settings: country, currency, ID rules, TIN rule and file size limit. The overridden
 * hooks check the message spec, the reporting FI, individuals, organisations and account reports,
 * and each appends messages to the caller's error list. validateManaged walks bodies, reporting
 * groups, account reports and controlling persons, entering a finding scope at each level. It then
 * scans every character value for '#' and finally checks across bodies whether trustee-documented
 * trusts and other FIs are mixed. The only shared state is static and read-only: the jurisdiction
 * list and set and the REMOVED_FROM map.
 */
package ch.section11.tr.crs3.validators;

import ch.section11.tr.crs3.AccountHolderType;
import ch.section11.tr.crs3.CRSOECD;
import ch.section11.tr.crs3.ControllingPersonType;
import ch.section11.tr.crs3.CorrectableAccountReportType;
import ch.section11.tr.crs3.CorrectableOrganisationPartyType;
import ch.section11.tr.crs3.CountryCodeType;
import ch.section11.tr.crs3.CrsAcctHolderTypeEnumType;
import ch.section11.tr.crs3.CrsBodyType;
import ch.section11.tr.crs3.CrsMessageTypeIndicEnumType;
import ch.section11.tr.crs3.CurrCodeType;
import ch.section11.tr.crs3.MessageSpecType;
import ch.section11.tr.crs3.OrganisationINType;
import ch.section11.tr.crs3.OrganisationPartyType;
import ch.section11.tr.crs3.PersonPartyType;
import ch.section11.tr.crs3.TINType;
import ch.section11.tr.finding.FindingRecorder;
import ch.section11.tr.util.DocRefIdRules;
import ch.section11.tr.util.MessageRefIdRules;
import ch.section11.tr.util.TinRules;
import ch.section11.tr.xml.XMLUtils;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class SingaporeValidator extends AbstractBaseCRSValidator {

	/**
	 * First reporting year in which transitional codes are rejected; validateManaged passes it
	 * with CRS800_FORBIDDEN_FROM to ValidatorUtils.checkTransitionalCodes, whose message builder
	 * receives the year that applies.
	 */
	static final int TRANSITIONAL_CODES_FORBIDDEN_FROM = 2027;

	static final int CRS800_FORBIDDEN_FROM = 2029;

	/**
	 * Lower bound used by checkBirthDate: a birth year of 1900 passes and 1899 is reported.
	 */
	static final int EARLIEST_BIRTH_YEAR = 1900;

	/**
	 * Must match the whole trimmed IN value: "TDT", one whitespace character, then at least one
	 * more character. "TDT T123" matches, while "TDT" alone and "TDTX1" do not.
	 */
	private static final Pattern TDT_IN = Pattern.compile("TDT\\s.+");

	/**
	 * Appended after the element name in the '#' scan of validateManaged.
	 */
	public static final String HASH_MESSAGE = "contains the character '#', which IRAS does not accept in the data of a CRS Return";

	/**
	 * Cutover for getMaxFileSizeInMB: submissions dated before this day get the lower limit.
	 */
	static final LocalDate FILE_SIZE_50MB_FROM = LocalDate.of(2027, 1, 1);

	/**
	 * Loaded once when the class initialises; getJurisdictionList returns this list itself, in
	 * file order.
	 */
	private static final List<String> validCountries = 
			ValidatorUtils.loadJurisdictions("SG_jurisdictions.txt");
	
	/**
	 * Set view of the same codes for membership tests in listedOrRemoved and
	 * checkRemovedJurisdictions; duplicate lines in the file collapse here.
	 */
	private static final Set<String> VALID_COUNTRY_SET = Collections.unmodifiableSet(new HashSet<>(validCountries));

    @Override
    public List <String> getJurisdictionList() {
        return validCountries;
    }

    @Override
    public String getName() {
        return "Singapore";
    }

    @Override
    public CountryCodeType getDefaultCountryCode() {
        return CountryCodeType.SG;
    }

    @Override
    public CurrCodeType getDefaultCurrencyCode() {
        return CurrCodeType.SGD;
    }

    @Override
    public DocRefIdRules getDocRefIDRule() {
        return DocRefIdRules.UUID;
    }

	@Override
	public DocRefIdRules getAccountHolderDocRefIDRule() {
		return DocRefIdRules.CRS_SG_ACC;
	}

    @Override
    public DocRefIdRules getReportingFIDocRefIDRule() {
        return DocRefIdRules.CRS_SG_FI;
    }

	@Override
	public MessageRefIdRules getMsgRefIDRule() {
		return MessageRefIdRules.CRS_SG;
	}

    @Override
    public int getMaxFileSizeInMB() {
        // Uses today's date, so the limit returned switches by itself once the cutover date is
        // reached.
        return getMaxFileSizeInMB(LocalDate.now());
    }

	@Override
	public int getMaxFileSizeInMB(LocalDate submissionDate) {
		// Example: 2026-12-31 gives 5, 2027-01-01 gives 50 because isBefore is false on the same
		// day, and a null date also gives 50.
		return (Objects.nonNull(submissionDate) && submissionDate.isBefore(FILE_SIZE_50MB_FROM)) ? 5 : 50;
	}

    @Override
    public TinRules tinRule() {
        return TinRules.SG_TIN;
    }

	/**
	 * Example: "ASGD A1234567D" matches with a nine-character ID, "TDT T1" fails because TDT is
	 * not among the prefixes, and an ID longer than ten characters fails.
	 */
	static final Pattern SENDING_COMPANY_IN = Pattern.compile("(UEN-Business|UEN-Local Co|UEN-Others|ASGD|ITR)\\s.{1,10}");

	@Override
	protected void validateManagedMessageSpec(MessageSpecType mSpec, List<String> errors) {
		// A null message spec produces no messages here.
		if (Objects.nonNull(mSpec)) {
			if (!isNullOrEmpty(mSpec.getWarning())) {
				errors.add("The warning field should be left blank. Reporting  SGFIs should use the myTax Mail feature");
			}
			if (!isNullOrEmpty(mSpec.getContact())) {
				errors.add("The contact field should be left blank. Reporting SGFIs will appoint a Point of Contact when they register with IRAS.");
			}
			// The constant is the receiver of equals, so a null transmitting country fails the
			// test and is reported as "<empty>"; the receiving country below works the same way.
			if (!CountryCodeType.SG.equals(mSpec.getTransmittingCountry())) {
				errors.add("For reporting to IRAS, Reporting SGFIs should use the code SG for transmitting country, found: "
						+ (Objects.nonNull(mSpec.getTransmittingCountry()) ? mSpec.getTransmittingCountry().value() : "<empty>"));
			}
			if (!CountryCodeType.SG.equals(mSpec.getReceivingCountry())) {
				errors.add("For reporting to IRAS, Reporting SGFIs should use the code SG for receiving country, found: "
						+ (Objects.nonNull(mSpec.getReceivingCountry()) ? mSpec.getReceivingCountry().value() : "<empty>"));
			}
			String sendingIN = mSpec.getSendingCompanyIN();
			// A null or empty Sending Company IN is skipped, so its absence is not reported;
			// present values are trimmed before matching.
			if (!isNullOrEmpty(sendingIN) && !SENDING_COMPANY_IN.matcher(sendingIN.trim()).matches()) {
				errors.add("Note: the Sending Company IN should be the Singapore Tax Reference Number of the"
						+ " sender in the format <Entity ID Type><Space><Entity ID>, e.g. \"ASGD A1234567D\" -"
						+ " Entity ID Types UEN-Business, UEN-Local Co, UEN-Others, ASGD or ITR;"
						+ " TDT is not used here (IRAS XML Schema User Guide 1.1.2), found: " + sendingIN);
			}
		}
	}

	@Override
	protected void validateManagedReportingFI(CorrectableOrganisationPartyType repFI, boolean checkTIN,
			boolean checkDocRefIDs, List<String> errors) {
		if (Objects.nonNull(repFI)) {
			List<OrganisationINType> inList = repFI.getIN();
			// Each IN is checked on its own for the SG TIN format and for a filled INType
			// attribute; null entries are skipped.
			for (OrganisationINType organisationINType : inList) {
                if (Objects.isNull(organisationINType)) {
                    continue;
                }
				// A null value skips the format check, so only INs that carry a value are tested
				// against TinRules.SG_TIN.
				if (Objects.nonNull(organisationINType.getValue())
						&& !TinRules.SG_TIN.isValid(organisationINType.getValue())) {
					errors.add(
							"The Singapore Tax Reference Number to be provided in the Reporting SGFIs IN element must be structured in the following format: <Entity ID Type><Space><Entity ID>, found: "
									+ organisationINType.getValue());
				}
				// An empty INType string is tolerated; only a non-empty one is reported.
				if (Objects.nonNull(organisationINType.getINType()) && !organisationINType.getINType().isEmpty()) {
					errors.add(
							"Do not use the INType attribute in the Entity IN data element to provide the Entity ID Type of the Reporting SGFI for IN:"
									+ (Objects.nonNull(organisationINType.getValue()) ? organisationINType.getValue()
											: ""));
				}
			}
			for (CountryCodeType cc : repFI.getResCountryCode()) {
				// Null entries are skipped and each non-SG code gives its own message.
				if (Objects.nonNull(cc) && !CountryCodeType.SG.equals(cc)) {
					errors.add("The residence country code of the Reporting FI must be SG (IRAS 60013), found: "
							+ cc.value() + ". Reporting FI: " + crsUtils.getReportingFiName(repFI));
				}
			}
			// Counts only INs whose value is not blank, so null or whitespace-only entries cannot
			// raise the count; two filled INs give ins = 2 and the note.
			int ins = 0;
			for (OrganisationINType in : inList) {
				if (Objects.nonNull(in) && !isNullOrEmptyOrOnlySpaces(in.getValue())) {
					ins++;
				}
			}
			if (ins > 1) {
				errors.add(
						"Note: only one Singapore Tax Reference Number is to be provided in the IN of the Reporting FI"
						+ " - the one associated with its CRS registration (IRAS XML Schema User Guide 4.1.3), found: "
						+ ins + ". Reporting FI: " + crsUtils.getReportingFiName(repFI));
			}
		}
	}

	/**
	 * The IRAS reason codes which may stand in for a TIN or an IN.
	 */
	private static final Set<String> IRAS_REASON_CODES =
			Collections.unmodifiableSet(new LinkedHashSet<>(Arrays.asList("IRAS101", "IRAS102", "IRAS103", "IRAS104")));

	/**
	 * Sentinel values that must never be reported in place of a TIN or an IN.
	 */
	private static final Set<String> FORBIDDEN_PLACEHOLDERS =
			Collections.unmodifiableSet(new LinkedHashSet<>(Arrays.asList("NA", "N/A", "UNKNOWN", "NOTAVAILABLE", "NOTAPPLICABLE")));

	/**
	 * Trims and upper-cases before the lookup, so " iras101 " counts as IRAS101; null or empty is
	 * never a reason code.
	 */
	private boolean isReasonCode(String value) {
		return !isNullOrEmpty(value) && IRAS_REASON_CODES.contains(value.trim().toUpperCase());
	}

	/**
	 * Overrides the base-class TIN validation: the IRAS reason codes and placeholders are not checked as TINs
	 * here (placeholders are reported separately).
	 */
	@Override
	protected void validateTIN(String tin, String issuedBy, List<String> errors) {
		// Reason codes and placeholders bypass the base TIN format check; validateIrasTin reports
		// placeholders, so they are not flagged twice.
		if (isReasonCode(tin) || isPlaceholder(tin)) {
			return;
		}
		super.validateTIN(tin, issuedBy, errors);
	}

	/**
	 * Common shortcuts for "not available" which must never be reported: NA, N/A, UNKNOWN and similar words,
	 * or a string of at least six identical characters (e.g. nnnnnn).
	 */
	private boolean isPlaceholder(String value) {
		// Null or empty is not a placeholder, which leaves missing values to the "no TIN / no IN"
		// notes.
		if (isNullOrEmpty(value)) {
			return false;
		}
		String trimmed = value.trim().toUpperCase();
		if (FORBIDDEN_PLACEHOLDERS.contains(trimmed)) {
			return true;
		}
		// "11111" (five characters) is not a placeholder, while "AAAAAA" or "nnnnnn" (six,
		// upper-cased) is.
		if (trimmed.length() < 6) {
			// too short to be a constant string of the same character
			return false;
		}
		// Any character that differs from the first ends the test, so "AAAAAB" returns false.
		for (int i = 1; i < trimmed.length(); i++) {
			if (trimmed.charAt(i) != trimmed.charAt(0)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * IRAS asks for either a valid TIN or one of the reason codes in the TIN element.
	 */
	private void validateIrasTin(List<TINType> tinList, String wer, List<String> errors) {
		// Each entry is classified in the order reason code, then placeholder, then non-empty real
		// TIN; an empty value sets no flag.
		boolean reasonCode = false;
		boolean realTin = false;
		boolean placeholder = false;
		if (Objects.nonNull(tinList)) {
			for (TINType tin : tinList) {
				if (Objects.isNull(tin)) {
					continue;
				}
				String value = tin.getValue();
				if (isReasonCode(value)) {
					reasonCode = true;
				} else if (isPlaceholder(value)) {
					placeholder = true;
					errors.add("A placeholder must not be reported in lieu of a TIN or a reason code (IRAS101-IRAS104)"
							+ " for " + wer + ", found: " + value + ". Omit the TIN element instead.");
				} else if (!isNullOrEmpty(value)) {
					realTin = true;
				}
			}
		}
		// The note appears only when no flag was set: a null or empty list, or only null or empty
		// values. A list holding only "NA" gets the placeholder error but not this note.
		if (!reasonCode && !realTin && !placeholder) {
			errors.add("Note: no TIN and no reason code for " + wer
					+ ". Where the TIN is not available, IRAS asks for one of the reason codes IRAS101,"
					+ " IRAS102, IRAS103 or IRAS104 in the TIN element.");
		}
	}

	/**
	 * IRAS asks for either the entity's IN or one of the reason codes in the IN element.
	 */
	private void validateIrasIn(List<OrganisationINType> inList, String wer, List<String> errors) {
		// Same classification and outcome as validateIrasTin, applied to organisation INs.
		boolean reasonCode = false;
		boolean realIn = false;
		boolean placeholder = false;
		if (Objects.nonNull(inList)) {
			for (OrganisationINType in : inList) {
				if (Objects.isNull(in)) {
					continue;
				}
				String value = in.getValue();
				if (isReasonCode(value)) {
					reasonCode = true;
				} else if (isPlaceholder(value)) {
					placeholder = true;
					errors.add("A placeholder must not be reported in lieu of an IN or a reason code (IRAS101-IRAS104)"
							+ " for " + wer + ", found: " + value + ". Omit the IN element instead.");
				} else if (!isNullOrEmpty(value)) {
					realIn = true;
				}
			}
		}
		if (!reasonCode && !realIn && !placeholder) {
			errors.add("Note: no IN and no reason code for " + wer
					+ ". Where the IN is not available, IRAS asks for one of the reason codes IRAS101,"
					+ " IRAS102, IRAS103 or IRAS104 in the IN element.");
		}
	}

	@Override
	protected void validateManagedIndividual(PersonPartyType person, boolean checkTIN, boolean checkDocRefIDs,
			List<String> errors) {
		// The label built here names the party in the messages of validateIrasTin; checkTIN and
		// checkDocRefIDs are not used.
		validateIrasTin(person.getTIN(), "individual " + crsUtils.getIndividualName(person), errors);
	}

	@Override
	protected void validateManagedCPIndividual(PersonPartyType person, boolean checkTIN, boolean checkDocRefIDs,
			List<String> errors) {
		validateIrasTin(person.getTIN(), "controlling person " + crsUtils.getIndividualName(person), errors);
	}

	@Override
	protected void validateManagedOrganisation(OrganisationPartyType orga, boolean checkTIN, boolean checkDocRefIDs,
			List<String> errors) {
		if (Objects.nonNull(orga)) {
			// A null organisation is skipped; otherwise its INs go through the IN or reason-code
			// check.
			validateIrasIn(orga.getIN(), "organisation " + crsUtils.getOrganisationName(orga), errors);
		}
	}

	/**
	 * First reporting year from which a jurisdiction is no longer on the IRAS list of reportable jurisdictions.
	 */
	public static final Map<String, Integer> REMOVED_FROM;

	static {
		// Insertion order is kept and the map is wrapped read-only. A code maps to the first year
		// it is no longer reportable, e.g. AG is accepted for 2022 and rejected from 2023.
		Map<String, Integer> removed = new LinkedHashMap<>();
		removed.put ("AG", 2023); // Antigua and Barbuda
		removed.put ("CW", 2025); // Curaçao
		REMOVED_FROM = Collections.unmodifiableMap(removed);
	}

	/**
	 * Removed jurisdictions still count as listed here, so the residence checks accept them;
	 * whether the reporting year is too late is decided by checkRemovedJurisdictions.
	 */
	private static boolean listedOrRemoved(CountryCodeType cc) {
		return VALID_COUNTRY_SET.contains(cc.value()) || REMOVED_FROM.containsKey(cc.value());
	}

	/**
	 * IRAS checks on the account report: undocumented accounts, one jurisdiction of residence per account
	 * report, reportable jurisdictions, TIN/IN issuers matching the residence and one controlling person per
	 * account report.
	 */
	@Override
	protected void validateManagedAccountReport(CorrectableAccountReportType acctRep, boolean checkTIN,
			boolean checkDocRefIDs, List<String> errors) {
		// Reports with no account holder get none of the checks below.
		if (Objects.isNull(acctRep) || Objects.isNull(acctRep.getAccountHolder())) {
			return;
		}
		AccountHolderType holder = acctRep.getAccountHolder();
		String acctNum = crsUtils.getAcctHoldAccountNumber(acctRep);
		// An account counts as undocumented only when the AccountNumber element is present and its
		// flag is true.
		boolean undocumented = Objects.nonNull(acctRep.getAccountNumber())
				&& isTrue(acctRep.getAccountNumber().isUndocumentedAccount());
		PersonPartyType person = holder.getIndividual();
		OrganisationPartyType orga = holder.getOrganisation();

		// IRAS 98502: undocumented account reported on an organisation account holder
		if (undocumented) {
			if (Objects.isNull(person) && Objects.nonNull(orga)) {
				errors.add("The account holder of an undocumented account must be an individual (IRAS 98502)."
						+ " Account: " + acctNum);
			}
			// Takes the individual's residences, else the organisation's; with no holder party the
			// null list becomes an empty list.
			List<CountryCodeType> res = residences(
					Objects.nonNull(person) ? person.getResCountryCode()
							: Objects.nonNull(orga) ? orga.getResCountryCode() : null);
			// IRAS 98501: the only residence country code of an undocumented account holder is SG
			if (!res.isEmpty() && (res.size() != 1 || !CountryCodeType.SG.equals(res.get(0)))) {
				errors.add("The residence country code of the account holder of an undocumented account must be SG"
						+ " (IRAS 98501), found: " + codes(res) + ". Account: " + acctNum);
			}
		}

		if (Objects.nonNull(person)) {
			String name = crsUtils.getIndividualName(person);
			List<CountryCodeType> res = residences(person.getResCountryCode());
			// IRAS 98503: a single residence country code per account report of an individual account holder
			if (res.size() > 1) {
				errors.add("A separate account report is required for each jurisdiction of residence of the account"
						+ " holder (IRAS 98503), found: " + codes(res)
						+ ". Individual: " + name + ", account: " + acctNum);
			}
			// Undocumented accounts skip the jurisdiction-list check; their residence is checked
			// against SG above.
			if (!undocumented) {
				// IRAS 60011: reported jurisdiction = reportable jurisdiction
				for (CountryCodeType cc : res) {
					if (!listedOrRemoved(cc)) {
						errors.add("For IRAS reporting, country " + cc.value()
								+ " is not in jurisdiction list (IRAS 60011). Individual: " + name);
					}
				}
			}
			// IRAS 98512: the TINs of the account holder must be issued by its residence country
			checkTinIssuedBy(person.getTIN(), res, "98512",
					"individual account holder " + name, acctNum, errors);
		} else if (Objects.nonNull(orga)) {
			String name = crsUtils.getOrganisationName(orga);
			List<CountryCodeType> res = residences(orga.getResCountryCode());
			if (res.size() > 1) {
				errors.add("A separate account report is required for each jurisdiction of residence of the entity"
						+ " account holder (IRAS XML Schema User Guide 3.1.2), found: " + codes(res)
						+ ". Organisation: " + name + ", account: " + acctNum);
			}
			// IRAS 98514: the entity IN must be issued by its residence country
			for (OrganisationINType in : orga.getIN()) {
				// No message when the IN has no issuer or the entity has no residence; an IN
				// issued by a country outside the residence list is reported.
				if (Objects.nonNull(in) && Objects.nonNull(in.getIssuedBy()) && !res.isEmpty()
						&& !res.contains(in.getIssuedBy())) {
					errors.add("The IN of the entity account holder is issued by " + in.getIssuedBy().value()
							+ ", which does not match its residence country code " + codes(res)
							+ " (IRAS 98514). Organisation: " + name + ", account: " + acctNum);
				}
			}
			// Undocumented organisation accounts skip the reportable-jurisdiction check.
			if (!undocumented) {
				// IRAS 60012: the entity (or, for a passive NFE, a controlling person) must be resident in a
				// reportable jurisdiction
				checkEntityJurisdiction(acctRep, holder, orga, res, name, errors);
			}
		}

		// controlling persons are reported as a separate account report for each CP (IRAS 98504, 98505)
		List<ControllingPersonType> cps = new ArrayList<>();
		// Keeps only controlling persons that have an individual, so null entries are neither
		// counted nor checked below.
		for (ControllingPersonType cp : acctRep.getControllingPerson()) {
			try (FindingRecorder.Scope cpScope = findings.enter(controllingPersonLocation(acctRep, cp))) {
				if (Objects.nonNull(cp) && Objects.nonNull(cp.getIndividual())) {
					cps.add(cp);
				}
			}
		}
		// Two controlling persons with individuals give one 98504 message, and each of them is
		// still checked below.
		if (cps.size() > 1) {
			errors.add("An account report cannot contain multiple controlling persons - report a separate account"
					+ " report for each controlling person (IRAS 98504), found: " + cps.size()
					+ ". Account: " + acctNum);
		}
		for (ControllingPersonType cp : cps) {
			String name = crsUtils.getIndividualName(cp.getIndividual());
			// The same per-residence and TIN-issuer rules as for the holder apply to each
			// collected controlling person.
			List<CountryCodeType> res = residences(cp.getIndividual().getResCountryCode());
			if (res.size() > 1) {
				errors.add("A separate account report is required for each jurisdiction of residence of the"
						+ " controlling person (IRAS 98505), found: " + codes(res)
						+ ". Controlling Person: " + name + ", account: " + acctNum);
			}
			// IRAS 98513: same rule as IRAS 98512 for the TINs of the controlling person
			checkTinIssuedBy(cp.getIndividual().getTIN(), res, "98513",
					"controlling person " + name, acctNum, errors);
		}
	}

	/**
	 * IRAS 60012 checked against the jurisdiction list (including removed jurisdictions). For a passive NFE
	 * account holder (acctHolderType CRS_101), it is sufficient that the entity or one controlling person is
	 * resident in a listed jurisdiction.
	 */
	private void checkEntityJurisdiction(CorrectableAccountReportType acctRep, AccountHolderType holder,
			OrganisationPartyType orga, List<CountryCodeType> entityRes, String name, List<String> errors) {
		// A holder that is not a passive NFE needs every one of its own residences to be listed or
		// removed; each failing code gets a message.
		if (!CrsAcctHolderTypeEnumType.CRS_101.equals(holder.getAcctHolderType())) {
			for (CountryCodeType cc : entityRes) {
				if (!listedOrRemoved(cc)) {
					errors.add("For IRAS reporting, country " + cc.value()
							+ " is not in jurisdiction list (IRAS 60012). Organisation: " + name);
				}
			}
			return;
		}
		// For a passive NFE, the entity's and all controlling persons' residences are pooled, and
		// one listed or removed code anywhere is enough.
		List<CountryCodeType> all = new ArrayList<>(entityRes);
		for (ControllingPersonType cp : acctRep.getControllingPerson()) {
			try (FindingRecorder.Scope cpScope = findings.enter(controllingPersonLocation(acctRep, cp))) {
				if (Objects.nonNull(cp) && Objects.nonNull(cp.getIndividual())) {
					all.addAll(residences(cp.getIndividual().getResCountryCode()));
				}
			}
		}
		// With no residence in the pool there is nothing to check, so no message is added.
		if (all.isEmpty()) {
			return;
		}
		for (CountryCodeType cc : all) {
			if (listedOrRemoved(cc)) {
				return;
			}
		}
		// Reached only when every pooled code failed; all of them are listed in the message.
		errors.add("For IRAS reporting, neither the entity account holder nor a controlling person is resident in a"
				+ " reportable jurisdiction (IRAS 60012), found: " + codes(all) + ". Organisation: " + name);
	}

	/**
	 * IRAS list of reportable jurisdictions: jurisdictions removed for later years. An account holder residing in
	 * one of them can only be correctly reported before its year of removal.
	 */
	private void checkRemovedJurisdictions(CorrectableAccountReportType acctRep, int year, String acctNum,
			List<String> errors) {
		// Runs per account report from validateManaged, after the jurisdiction-list checks, to add
		// the reporting-year limit from REMOVED_FROM.
		AccountHolderType holder = acctRep.getAccountHolder();
		if (Objects.isNull(holder)) {
			return;
		}
		boolean undocumented = Objects.nonNull(acctRep.getAccountNumber())
				&& isTrue(acctRep.getAccountNumber().isUndocumentedAccount());
		// Undocumented accounts are skipped, the same as for the jurisdiction-list checks.
		if (undocumented) {
			return;
		}
		List<CountryCodeType> res;
		String who;
		// Individuals report under 60011; the organisation branch switches the code to 60012.
		String code = "60011";
		if (Objects.nonNull(holder.getIndividual())) {
			res = residences(holder.getIndividual().getResCountryCode());
			who = "Individual: " + crsUtils.getIndividualName(holder.getIndividual());
		} else if (Objects.nonNull(holder.getOrganisation())) {
			res = residences(holder.getOrganisation().getResCountryCode());
			who = "Organisation: " + crsUtils.getOrganisationName(holder.getOrganisation());
			code = "60012";
			// a passive NFE with the entity or a controlling person in a currently listed jurisdiction is not flagged
			if (CrsAcctHolderTypeEnumType.CRS_101.equals(holder.getAcctHolderType())) {
				for (ControllingPersonType cp : acctRep.getControllingPerson()) {
					try (FindingRecorder.Scope cpScope = findings.enter(controllingPersonLocation(acctRep, cp))) {
						if (Objects.nonNull(cp) && Objects.nonNull(cp.getIndividual())) {
							res.addAll(residences(cp.getIndividual().getResCountryCode()));
						}
					}
				}
				for (CountryCodeType cc : res) {
					if (VALID_COUNTRY_SET.contains(cc.value())) {
						return;
					}
				}
			}
		} else {
			// A holder with neither an individual nor an organisation gets no check.
			return;
		}
		// Only codes found in REMOVED_FROM matter. Example: AG with year 2024 gives "removed from
		// reporting year 2023", and with year 2022 no message.
		for (CountryCodeType cc : res) {
			Integer from = REMOVED_FROM.get(cc.value());
			if (Objects.isNull(from)) {
				continue;
			}
			// Integer.MIN_VALUE stands for an unknown reporting year, as in checkBirthDate; a note
			// naming the last allowed year (from - 1) is added instead of an error.
			if (year == Integer.MIN_VALUE) {
				errors.add("Note: Country " + cc.value() + " is only a reportable jurisdiction for IRAS up to"
						+ " reporting year " + (from - 1) + " (IRAS list of reportable jurisdictions) - without a"
						+ " reporting period this cannot be checked. " + who + ", account: " + acctNum);
			} else if (year >= from) {
				errors.add("For IRAS reporting, country " + cc.value() + " is not in jurisdiction list for reporting"
						+ " year " + year + " - removed from reporting year " + from + " (IRAS " + code + "). "
						+ who + ", account: " + acctNum);
			}
		}
	}

	private void checkTinIssuedBy(List<TINType> tins, List<CountryCodeType> res, String code, String who,
			String acctNum, List<String> errors) {
		// Without TINs or without a residence to compare against there is nothing to check.
		if (Objects.isNull(tins) || res.isEmpty()) {
			return;
		}
		for (TINType tin : tins) {
			// TINs without an issuer are not reported; each TIN whose issuer is outside the
			// residence list gets its own message.
			if (Objects.nonNull(tin) && Objects.nonNull(tin.getIssuedBy()) && !res.contains(tin.getIssuedBy())) {
				errors.add("The TIN of the " + who + " is issued by " + tin.getIssuedBy().value()
						+ ", which does not match the residence country code " + codes(res) + " (IRAS " + code
						+ "). Account: " + acctNum);
			}
		}
	}

    @Override
    protected void validateManaged(CRSOECD crsDoc, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) {
		if (Objects.isNull(crsDoc)) {
            return;
        }
		MessageSpecType msgSpec = crsDoc.getMessageSpec();
		// Downstream checks treat Integer.MIN_VALUE as an unknown year and skip or soften the
		// rules that depend on the year.
		int year = ValidatorUtils.reportingYear(msgSpec);
		// Reporting FI names are collected per body, split into trustee-documented trusts and
		// others, for the checks that span the whole return after the loop.
		List<String> tdtFis = new ArrayList<>();
		List<String> otherFis = new ArrayList<>();
		for (CrsBodyType body : crsDoc.getCrsBody()) {
			// The try-with-resources closes each scope at the end of the iteration, including when
			// a null body triggers continue.
			try (FindingRecorder.Scope bodyScope = findings.enter(crsBodyLocation(body))) {
				if (Objects.isNull(body)) {
					continue;
				}
				CorrectableOrganisationPartyType repFI = body.getReportingFI();
				Boolean tdt = isTrusteeDocumentedTrust(repFI);
				// A null result (no FI, or no filled IN) puts the FI in neither list, so it takes
				// no part in the CRS703 and 98004 checks.
				if (Objects.nonNull(tdt)) {
					(tdt ? tdtFis : otherFis).add(crsUtils.getReportingFiName(repFI));
				}
				for (CrsBodyType.ReportingGroup grp : body.getReportingGroup()) {
					if (Objects.isNull(grp)) {
						continue;
					}
					for (CorrectableAccountReportType acctRep : grp.getAccountReport()) {
						try (FindingRecorder.Scope acctScope = findings.enter(accountLocation(acctRep))) {
							if (Objects.isNull(acctRep)) {
								continue;
							}
							String acctNum = crsUtils.getAcctHoldAccountNumber(acctRep);
							// Uses the per-document year, so with an unknown year the decision is
							// left to ValidatorUtils.checkTransitionalCodes.
							ValidatorUtils.checkTransitionalCodes(acctRep, year, TRANSITIONAL_CODES_FORBIDDEN_FROM,
							CRS800_FORBIDDEN_FROM, "",
									from -> " cannot be used for reporting year " + year
											+ " (Singapore: not allowed from reporting year " + from
											+ ", IRAS XML Schema User Guide 4.0.1, Part C). Account: " + acctNum,
									errors);
							if (Objects.nonNull(acctRep.getAccountHolder())) {
								checkBirthDate(acctRep.getAccountHolder().getIndividual(), year,
								"individual", acctNum, errors);
							}
							// Birth dates of controlling persons are checked in their own scope;
							// null entries are skipped and a null individual is skipped inside
							// checkBirthDate.
							for (ControllingPersonType cp : acctRep.getControllingPerson()) {
								try (FindingRecorder.Scope cpScope = findings.enter(controllingPersonLocation(acctRep, cp))) {
									if (Objects.nonNull(cp)) {
										checkBirthDate(cp.getIndividual(), year, "controlling person", acctNum, errors);
									}
								}
							}
							checkRemovedJurisdictions(acctRep, year, acctNum, errors);
						}
					}
				}
			}
		}
		// IRAS does not accept the '#' in the data; "&#" sequences are not counted
		walkCharacterValuesLocated(crsDoc, (value, element, path, reference) -> {
			// Removing "&#" first means "&#38;" leaves "38;" and passes, while "A#B" or "&##",
			// which leaves "#", is reported.
			if (value.replace("&#", "").indexOf('#') >= 0) {
				errors.add("Element: " + element + " " + HASH_MESSAGE + " (IRAS XML Schema User Guide 4.0.1,"
						+ " Part B 7), path: " + path + (isNullOrEmptyOrOnlySpaces(reference) ? "" : ", Document Reference ID: " + reference) + ".");
			}
			return null;
		});
		// message type CRS703 (nil return) is only used with the IN of an Entity ID Type TDT for
		// Trustee-Documented Trusts - other nil returns are submitted through the AEOI Digital Services
		if (Objects.nonNull(msgSpec) && CrsMessageTypeIndicEnumType.CRS_703.equals(msgSpec.getMessageTypeIndic())
				&& !otherFis.isEmpty()) {
			errors.add("Message type CRS703 (nil return) may only be used for Trustee-Documented Trusts (IN with"
					+ " Entity ID Type TDT). Other Reporting SGFIs submit a nil return with 'Submit Nil Data' in"
					+ " the AEOI Digital Services, not as an XML file (IRAS XML Schema User Guide 1.8.3 and"
					+ " Part B 5; IRAS 60015). Reporting FI: " + String.join(", ", otherFis));
		}
		// IRAS 98004: a CRS return cannot mix reporting FIs and trustee-documented trusts
		if (!tdtFis.isEmpty() && !otherFis.isEmpty()) {
			errors.add("A CRS Return cannot contain a mixture of Reporting FIs and Trustee-Documented Trusts"
					+ " (IRAS 98004). Trustee-Documented Trusts: " + String.join(", ", tdtFis)
					+ "; other Reporting FIs: " + String.join(", ", otherFis));
		}
    }

	/**
	 * A TDT is a Reporting SGFI that is a Trustee-Documented Trust, identified by an IN with Entity ID Type "TDT".
	 *
	 * @return null if no IN was present, true if TDT, false otherwise
	 */
	static Boolean isTrusteeDocumentedTrust(CorrectableOrganisationPartyType repFI) {
		if (Objects.isNull(repFI)) {
			return null;
		}
		// Stays null until a filled IN is seen; each non-TDT IN sets it to false.
		Boolean result = null;
		for (OrganisationINType in : repFI.getIN()) {
			if (Objects.isNull(in) || isNullOrEmptyOrOnlySpaces(in.getValue())) {
				continue;
			}
			// The first TDT IN returns true at once. Example: ["ASGD X", "TDT Y"] gives true,
			// ["ASGD X"] gives false, and an empty or all-blank list gives null.
			if (TDT_IN.matcher(in.getValue().trim()).matches()) {
				return true;
			}
			result = false;
		}
		return result;
	}

	/**
	 * IRAS 60014: the date of birth must be between 1900 and the reporting year. The upper bound is only
	 * checked when the reporting year is known.
	 */
	private void checkBirthDate(PersonPartyType person, int year, String role, String acctNum, List<String> errors) {
		if (Objects.isNull(person) || Objects.isNull(person.getBirthInfo())) {
			return;
		}
		// A birth info without a convertible date produces no message.
		LocalDate birthDate = XMLUtils.createFromXMLGregorianCalendar(person.getBirthInfo().getBirthDate());
		if (Objects.isNull(birthDate)) {
			return;
		}
		boolean yearKnown = year != Integer.MIN_VALUE;
		// With year 2024, a birth year of 2025 or 1899 is reported and 2024 passes; with an
		// unknown year only the lower bound is applied.
		if (birthDate.getYear() < EARLIEST_BIRTH_YEAR
				|| (yearKnown && birthDate.getYear() > year)) {
			errors.add("Date of birth " + birthDate + " must be between " + EARLIEST_BIRTH_YEAR + " and the"
					+ " reporting year" + (yearKnown ? " " + year : "") + " (IRAS 60014): " + role + " "
					+ crsUtils.getIndividualName(person) + ", account: " + acctNum);
		}
	}

	/**
	 * Returns a new mutable list without nulls or duplicates, in first-seen order: [SG, null, SG,
	 * MY] becomes [SG, MY]. checkRemovedJurisdictions relies on it being mutable when it appends
	 * to it.
	 */
	private static List<CountryCodeType> residences(List<CountryCodeType> list) {
		List<CountryCodeType> res = new ArrayList<>();
		if (Objects.nonNull(list)) {
			for (CountryCodeType cc : list) {
				if (Objects.nonNull(cc) && !res.contains(cc)) {
					res.add(cc);
				}
			}
		}
		return res;
	}

	/**
	 * Joins the codes with ", " for messages; an empty list gives an empty string.
	 */
	private static String codes(List<CountryCodeType> list) {
		return list.stream().map(CountryCodeType::value).collect(Collectors.joining(", "));
	}

}
