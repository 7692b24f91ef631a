/*
 * Validates CRS XML documents against Austrian reporting rules by adding the checks that
 * FinanzOnline enforces on top of a shared base validator. The base class calls the overridden
 * hooks. validateManaged runs over the whole document: it collects the account reports, checks the
 * account cap and residence countries, then checks the Message Ref ID format and blank text
 * values. The individual, message-spec and Reporting FI hooks add birth-date,
 * transmitting-country, message-type and IN checks. Each finding is a string appended to the
 * caller's errors list, and the getters give the base class the Austrian defaults (AT, EUR) and
 * rule sets.
 */
package ch.section11.tr.crs3.validators;

import ch.section11.tr.crs3.CRSOECD;
import ch.section11.tr.crs3.ControllingPersonType;
import ch.section11.tr.crs3.CorrectableAccountReportType;
import ch.section11.tr.crs3.CorrectableOrganisationPartyType;
import ch.section11.tr.crs3.CountryCodeType;
import ch.section11.tr.crs3.CrsBodyType;
import ch.section11.tr.crs3.CrsMessageTypeIndicEnumType;
import ch.section11.tr.crs3.CurrCodeType;
import ch.section11.tr.crs3.MessageSpecType;
import ch.section11.tr.crs3.OrganisationINType;
import ch.section11.tr.crs3.PersonPartyType;
import ch.section11.tr.util.DocRefIdRules;
import ch.section11.tr.util.FileNamingRules;
import ch.section11.tr.util.MessageRefIdRules;
import ch.section11.tr.util.TinRules;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AustriaCRSValidator extends AbstractBaseCRSValidator {

	// Message Ref ID format for Austria (BMF "Allgemeine Informationen GMSG" 1.1.1):
	// tax number of the Reporting FI (9 digits, meldende Finanzinstitution) + "AT"
	// + year + 1 to 8 characters [0-9A-Za-z].
	// Total maximum length is 23 characters.
	private static final Pattern AT_MESSAGE_REF_ID_PATTERN = Pattern.compile("([0-9]{9})AT([0-9]{4})[0-9A-Za-z]{1,8}");
	/**
	 * Matches the same nine digits as group 1 of the Message Ref ID pattern, and picks out the
	 * Reporting FI IN values that can be compared with that prefix.
	 */
	private static final Pattern FASTNR_PATTERN = Pattern.compile("[0-9]{9}");

	/** First reporting year Austria accepts in the Message Ref ID (BMF GMSG 1.1.1). */
	private static final int FIRST_REPORTING_YEAR = 2016;

	@Override
	public FileNamingRules fileNameRule() {
		return FileNamingRules.MSG_REF;
	}

	/**
	 * Walks every body, reporting group and account report, skipping null entries at each level,
	 * so the later checks see only non-null reports. A null document returns without adding any
	 * error.
	 */
	@Override
	protected void validateManaged(CRSOECD crsDoc, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) {
		if (Objects.isNull(crsDoc))
			return;

		MessageSpecType msgSpec = crsDoc.getMessageSpec();
		CountryCodeType receiverCC = Objects.nonNull(msgSpec) ? msgSpec.getReceivingCountry() : null;

		// Reports are collected first so their total can be compared with the cap before the
		// per-account checks run.
		List<CorrectableAccountReportType> acctList = new ArrayList<>();
		if (Objects.nonNull(crsDoc.getCrsBody()))
			for (CrsBodyType body : crsDoc.getCrsBody()) {
				if (Objects.isNull(body) || Objects.isNull(body.getReportingGroup()))
					continue;

				for (CrsBodyType.ReportingGroup group : body.getReportingGroup()) {
					if (Objects.isNull(group) || Objects.isNull(group.getAccountReport()))
						continue;

					for (CorrectableAccountReportType report : group.getAccountReport())
						try (var _f = findings.enter(accountLocation(report))) {
							if (Objects.nonNull(report)) acctList.add(report);
						}
				}
			}

		// Counts the non-null account reports across all bodies. With the cap of 4000, 4001
		// reports give one error and 4000 give none.
		if (acctList.size() > getMaxAccountHolder()) {
			errors.add("Maximal " + getMaxAccountHolder() + " accounts zulässig, Report enthält: " + acctList.size());
		}

		for (CorrectableAccountReportType accType : acctList)
			try (var _f = findings.enter(accountLocation(accType))) {
				// A report without an account holder gets no residence-country check, and its
				// controlling persons are skipped too.
				if (Objects.isNull(accType.getAccountHolder()))
					continue;

				// The account number only labels the error text, and a missing one shows as not
				// set.
				String acctNumber = Objects.nonNull(accType.getAccountNumber()) ? accType.getAccountNumber().getValue() : "not set";
				PersonPartyType indi = accType.getAccountHolder().getIndividual();
				// Only the individual's first residence country is compared, and the check is
				// skipped when the receiving country is unknown. Organisation holders are not
				// checked here.
				if (Objects.nonNull(indi) && Objects.nonNull(receiverCC) && Objects.nonNull(indi.getResCountryCode()) && !indi.getResCountryCode().isEmpty() &&
						!receiverCC.equals(indi.getResCountryCode().get(0)))
					errors.add("AccountHolder ResidenceCountry Code must be equal to Receiving Country for account: " + acctNumber);

				List<ControllingPersonType> conList = accType.getControllingPerson();
				// Controlling persons get the same first-entry comparison, again only when a
				// receiving country is known.
				if (Objects.nonNull(conList) && Objects.nonNull(receiverCC))
					for (ControllingPersonType cType : conList) {
						if (Objects.isNull(cType))
							continue;

						indi = cType.getIndividual();
						if (Objects.nonNull(indi) && Objects.nonNull(indi.getResCountryCode()) && !indi.getResCountryCode().isEmpty() &&
								!receiverCC.equals(indi.getResCountryCode().get(0)))
							errors.add("Controlling Person ResidenceCountry Code must be equal to Receiving Country for account: " + acctNumber);
					}
			}

		// These document-wide checks run after the account loop, outside any account scope.
		validateMessageRefIdFormat(crsDoc, errors);
		validateBlankValues(crsDoc, errors);
	}

	/**
	 * Reports elements that FinanzOnline rejects when they are empty or contain only
	 * spaces (BMF ERR-DAC2-700xx). TIN and AddressFree are reported when empty or
	 * whitespace-only, the other elements (FirstName, LastName, AddressFix City, IN,
	 * Name, AccountNumber) only when whitespace-only. The error code depends on the
	 * role the element belongs to.
	 */
	private void validateBlankValues(CRSOECD crsDoc, List<String> errors) {
		walkTextValuesLocated(crsDoc, (value, element, path, reference) -> {
			// Values with any non-whitespace character are ignored. A TIN of three spaces under
			// /AccountHolder/Individual/ gives code 70001. An empty FirstName gives no code,
			// because only TIN and AddressFree count text that is fully empty.
			if (!value.trim().isEmpty())
				return null;

			boolean emptyText = value.isEmpty();
			String code = null;
			if ("TIN".equals(element))
				code = byRole(path, "70001", "70006", null, null);
			else if ("AddressFree".equals(element))
				code = byRole(path, "70005", "70010", "70014", "70018");
			else if (emptyText) {
				// Only whitespace-only values trigger the codes below.
			} else if ("FirstName".equals(element))
				code = byRole(path, "70002", "70007", null, null);
			else if ("LastName".equals(element))
				code = byRole(path, "70003", "70008", null, null);
			else if ("City".equals(element) && path.contains("/AddressFix/"))
				code = byRole(path, "70004", "70009", "70013", "70017");
			else if ("IN".equals(element))
				code = byRole(path, null, null, "70011", null);
			else if ("Name".equals(element))
				code = byRole(path, null, null, "70012", "70016");
			else if ("AccountNumber".equals(element) && path.contains("/AccountReport["))
				code = "70019";

			// A null code means the element has no rule for that role, so nothing is added. The
			// document reference is appended only when it has non-space text.
			if (Objects.nonNull(code)) {
				String where = path + (Objects.nonNull(reference) && !reference.trim().isEmpty()
						? ", Document Reference ID: " + reference : "");
				errors.add(blankValueMessage(
						"The element " + element + " must not be empty or contain only spaces (BMF ERR-DAC2-" + code + "): " + where,
						"The element " + element + " is empty or contains only spaces (FinanzOnline rejects it, BMF ERR-DAC2-" + code + "): " + where));
			}
			return null;
		});
	}

	/**
	 * Chooses the per-subject-role error code for an element, based on where it sits in
	 * the document.
	 */
	private static String byRole(String path, String holderIndividual, String controllingPerson,
			String holderOrganisation, String reportingFi) {
		// The first matching path segment wins, and ControllingPerson is tested before
		// AccountHolder. A role without a code is passed as null. For example, a Reporting FI TIN
		// maps to null, so no error is raised for it.
		if (path.contains("/ControllingPerson["))
			return controllingPerson;
		if (path.contains("/AccountHolder/Individual/"))
			return holderIndividual;
		if (path.contains("/AccountHolder/Organisation/"))
			return holderOrganisation;
		if (path.contains("/ReportingFI/"))
			return reportingFi;
		return null;
	}

	/** Account holder: FinanzOnline rejects individuals born before 1900 or in the future. */
	@Override
	protected void validateManagedIndividual(PersonPartyType person, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) {
		checkBirthDate(person, "account holder", errors);
	}

	/** Controlling person: same BirthDate limit as the account holder (BMF ERR-DAC2-60014, validated for both roles). */
	@Override
	protected void validateManagedCPIndividual(PersonPartyType person, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) {
		checkBirthDate(person, "controlling person", errors);
	}

	/**
	 * A person without a birth date passes. Both bounds are inclusive, so 1900 and the current
	 * year are accepted and 1899 is not. The upper bound uses the system clock's year, so a date
	 * later in the current year still passes.
	 */
	private void checkBirthDate(PersonPartyType person, String role, List<String> errors) {
		LocalDate birthDate = ValidatorUtils.birthDate(person);
		if (Objects.isNull(birthDate))
			return;

		int currentYear = LocalDate.now().getYear();
		if (birthDate.getYear() < 1900 || birthDate.getYear() > currentYear)
			errors.add("The birth date " + birthDate + " of the " + role + " must be between 1900 and " + currentYear +
					" (BMF ERR-DAC2-60014): " + crsUtils.getIndividualName(person));
	}

	@Override
	public TinRules tinRule() {
		return TinRules.AT_TIN;
	}

	@Override
	public CountryCodeType getDefaultCountryCode() {
		return CountryCodeType.AT;
	}

	@Override
	public CurrCodeType getDefaultCurrencyCode() {
		return CurrCodeType.EUR;
	}

	@Override
	public MessageRefIdRules getMsgRefIDRule() {
		return MessageRefIdRules.CRS_AT;
	}

	@Override
	public DocRefIdRules getDocRefIDRule() {
		return DocRefIdRules.CRS_AT;
	}

	@Override
	public String getName() {
		return "Austria";
	}

	@Override
	public int getMaxAccountHolder() {
		return 4000;
	}

	@Override
	protected void validateManagedMessageSpec(MessageSpecType msgSpec, List<String> errors) {
		// A missing transmitting country is not reported here; only a set value other than AT is.
		if (Objects.nonNull(msgSpec) && Objects.nonNull(msgSpec.getTransmittingCountry())) {
			CountryCodeType transCC = msgSpec.getTransmittingCountry();
			if (!CountryCodeType.AT.equals(transCC))
				errors.add("Transmitting Country Code must be set to AT (L\u00e4ndercode des Sendelandes = AT)");
		}

		// BMF Details ERR-DAC2-10131: CRS703 (nil report) is not accepted by FinanzOnline
		if (Objects.nonNull(msgSpec) && CrsMessageTypeIndicEnumType.CRS_703.equals(msgSpec.getMessageTypeIndic()))
			errors.add("Message type CRS703 (nil report) is not allowed in Austria - FinanzOnline accepts only CRS701 and CRS702 (BMF ERR-DAC2-10131).");
	}

	@Override
	protected boolean requiresReportingFiResCountryCode() {
		// Answers false to the base class, because this class checks the Reporting FI residence
		// country against AT in validateManagedReportingFI below.
		return false;
	}

	@Override
	protected void validateManagedReportingFI(CorrectableOrganisationPartyType repFi, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) {
		// An error is raised when the Reporting FI is null, has no residence country, or has a
		// first residence country other than AT.
		if (!Objects.nonNull(repFi) || !Objects.nonNull(repFi.getResCountryCode()) || repFi.getResCountryCode().isEmpty() ||
				!CountryCodeType.AT.equals(repFi.getResCountryCode().get(0)))
			errors.add("Reporting FI ResCountryCode must be set to AT (Ländercode des Finanzinstituts = AT)");

		// BMF Details ERR-DAC2-70015: an IN element of the Reporting FI must not be empty
		// or contain only spaces
		if (Objects.nonNull(repFi)) {
			boolean filled = false;
			boolean blank = false;
			// Sorts the IN values into blank and filled. The error needs both kinds, so a
			// Reporting FI whose IN values are all blank, all filled or absent gets no error here.
			for (OrganisationINType in : repFi.getIN()) {
				if (Objects.isNull(in))
					continue;
				if (isNullOrEmptyOrOnlySpaces(in.getValue()))
					blank = true;
				else
					filled = true;
			}
			if (filled && blank)
				errors.add(blankValueMessage(
						"An IN element of the Reporting FI must not be empty or contain only spaces (BMF ERR-DAC2-70015): "
								+ crsUtils.getReportingFiName(repFi),
						"An IN element of the Reporting FI is empty or contains only spaces (FinanzOnline rejects it, BMF ERR-DAC2-70015): "
								+ crsUtils.getReportingFiName(repFi)));
		}
	}

	private void validateMessageRefIdFormat(CRSOECD crsDoc, List<String> errors) {
		MessageSpecType msgSpec = crsDoc.getMessageSpec();
		String msgRefId = Objects.nonNull(msgSpec) ? msgSpec.getMessageRefId() : null;
		// A missing or empty Message Ref ID returns without an error.
		if (isNullOrEmpty(msgRefId))
			return;

		// The whole ID must match. For 091234567AT2016999, group 1 is 091234567, group 2 is 2016
		// and 999 is the suffix. The longest form is 9 + 2 + 4 + 8 = 23 characters.
		Matcher m = AT_MESSAGE_REF_ID_PATTERN.matcher(msgRefId);
		// Group 2 is always four digits, so parseInt gets a valid number. A year of 2015 is
		// rejected in the same way as a non-match, and on either failure the prefix check below is
		// skipped.
		if (!(m.matches() && Integer.parseInt(m.group(2)) >= FIRST_REPORTING_YEAR)) {
			reportAt(errors,
					"Message Reference ID " + msgRefId + " does not follow the FinanzOnline format: tax number of the Reporting FI " +
					"(Fastnr_Fi, 9 digits) + AT + year (" + FIRST_REPORTING_YEAR + " or later) + 1-8 letters or digits, at most 23 characters, e.g. 091234567AT2016999 " +
					"(BMF Allgemeine Informationen GMSG 1.1.1).",
					messageSpecLocation());
			return;
		}

		// The first 9 digits must be the tax number of the Reporting FI (Fastnr_Fi = IN).
		List<String> fiNumbers = new ArrayList<>();
		for (CrsBodyType body : crsDoc.getCrsBody()) {
			if (Objects.isNull(body) || Objects.isNull(body.getReportingFI()))
				continue;
			for (OrganisationINType in : body.getReportingFI().getIN()) {
				if (Objects.nonNull(in) && Objects.nonNull(in.getValue()) && FASTNR_PATTERN.matcher(in.getValue().trim()).matches())
					fiNumbers.add(in.getValue().trim());
			}
		}

		// If no Reporting FI has such an IN, the prefix is not checked. Otherwise it must equal
		// one of the collected numbers.
		if (!fiNumbers.isEmpty() && !fiNumbers.contains(m.group(1)))
			errors.add("The first 9 digits of the Message Reference ID " + msgRefId + " must be the tax number of the Reporting FI " +
					"(Fastnr_Fi = IN of the Reporting FI: " + String.join(", ", fiNumbers) + ") - BMF Allgemeine Informationen GMSG 1.1.1.");
	}

}
