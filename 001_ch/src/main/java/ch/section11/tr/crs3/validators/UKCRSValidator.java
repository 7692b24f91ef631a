package ch.section11.tr.crs3.validators;

import ch.section11.tr.crs3.AccountHolderType;
import ch.section11.tr.crs3.CRSOECD;
import ch.section11.tr.crs3.CorrectableAccountReportType;
import ch.section11.tr.crs3.CountryCodeType;
import ch.section11.tr.crs3.CrsAcctHolderTypeEnumType;
import ch.section11.tr.crs3.CrsBodyType;
import ch.section11.tr.crs3.CurrCodeType;
import ch.section11.tr.crs3.MessageSpecType;
import ch.section11.tr.crs3.OpeningDateEnumType;
import ch.section11.tr.crs3.PersonPartyType;
import ch.section11.tr.finding.FindingRecorder;
import ch.section11.tr.util.BaseUtils;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * UK (HMRC) CRS validator.
 *
 * Checks the schema version and submission date, the ISO-8859-1 character set
 * of all character values, the GB transmitting/receiving country codes and a set
 * of HMRC-specific account report rules (transitional "not reported" codes,
 * NANUM account numbers, residence of undocumented and UK-only account holders
 * and the date of birth for new individual accounts).
 */
public class UKCRSValidator extends AbstractBaseCRSValidator {

	/** OECD Amended CRS version 3.0 is accepted by HMRC only from this date. */
	static final LocalDate FIRST_OECD_V3_SUBMISSION = LocalDate.of(2027, 1, 1);
	/** First reporting year under the amended CRS rules. */
	static final int FIRST_AMENDED_CRS_YEAR = 2026;
	/** Reporting year from which HMRC requires the Controlling Person Roles. */
	static final int CTRL_PERSON_ROLES_MANDATORY_FROM_YEAR = 2028;
	private static final String DD_PROCEDURE_NOT_REPORTED = "DD Procedure CRS1200 (not reported)";
	private static final String NANUM = "NANUM";

	@Override
	public String getName() {
		return "United Kingdom";
	}

	@Override
	public CountryCodeType getDefaultCountryCode() {
		return CountryCodeType.GB;
	}

	@Override
	public CurrCodeType getDefaultCurrencyCode() {
		return CurrCodeType.GBP;
	}

	/**
	 * HMRC receives UK CRS filings domestically, so the Country Codes are GB.
	 */
	@Override
	protected void validateManagedMessageSpec(final MessageSpecType mSpec, final List<String> errors) {
		// A missing MessageSpec adds no error here.
		if (Objects.nonNull(mSpec)) {
			if (!CountryCodeType.GB.equals(mSpec.getTransmittingCountry())) {
				errors.add("Transmitting Country Code must be set to GB.");
			}
			if (!CountryCodeType.GB.equals(mSpec.getReceivingCountry())) {
				errors.add("Receiving Country Code must be set to GB - HMRC receives every CRS filing domestically.");
			}
		}
	}

	@Override
	protected void validateManaged(final CRSOECD crsDoc, final boolean checkTIN, final boolean checkDocRefIDs, final List<String> errors) {
		if (Objects.isNull(crsDoc)) {
			return;
		}
		// The date is passed in so the note can be checked against a fixed day; LocalDate.now()
		// uses the system default time zone.
		validateSchemaVersion(crsDoc, LocalDate.now(), errors);
		validateCharacterSet(crsDoc, errors);
		final int year = ValidatorUtils.reportingYear(crsDoc.getMessageSpec());
		for (final CrsBodyType body : crsDoc.getCrsBody()) {
			// try-with-resources closes the scope on continue as well, so a skipped body leaves no
			// scope open.
			try (FindingRecorder.Scope ignored = findings.enter(crsBodyLocation(body))) {
				if (Objects.isNull(body)) {
					continue;
				}
				for (final CrsBodyType.ReportingGroup grp : body.getReportingGroup()) {
					if (Objects.isNull(grp)) {
						continue;
					}
					for (final CorrectableAccountReportType acctRep : grp.getAccountReport()) {
						try (FindingRecorder.Scope accountScope = findings.enter(accountLocation(acctRep))) {
							if (Objects.nonNull(acctRep)) {
								validateHmrcAccountReport(acctRep, year, errors);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Requires CRS version 3.0; a 3.0 file validated before the first accepted
	 * submission date only gets a note.
	 */
	void validateSchemaVersion(final CRSOECD crsDoc, final LocalDate today, final List<String> errors) {
		if (Objects.isNull(crsDoc)) {
			return;
		}
		// A missing version fails this comparison and gets the error. A 3.0 file only gets the
		// note, and no note when today is null.
		if (!"3.0".equals(crsDoc.getVersion())) {
			errors.add("HMRC accepts CRS returns only on the OECD Amended CRS XML schema (version 3.0) from 1 January 2027, also for earlier reporting years (IEIM404500). Set the CRS version to 3.0 in the CRS configuration and export again.");
		} else if (Objects.nonNull(today) && today.isBefore(FIRST_OECD_V3_SUBMISSION)) {
			errors.add("Note: HMRC accepts OECD CRS XML 3.0 files only from 1 January 2027; until 31 December 2026 only HMRC's combined CRS/FATCA schema is accepted, which TRSuite does not produce (IEIM404500).");
		}
	}

	/**
	 * Reports every character value that contains characters outside ISO-8859-1,
	 * together with its element, path and document reference.
	 */
	private void validateCharacterSet(final CRSOECD crsDoc, final List<String> errors) {
		walkCharacterValuesLocated(crsDoc, (value, element, path, reference) -> {
			// With an empty exclusion list, a passing value yields null or an empty array, and
			// both count as valid.
			final char[] invalid = BaseUtils.containsOnlyLatingAndNoneFromList(value, new char[] {});
			if (Objects.nonNull(invalid) && invalid.length > 0) {
				errors.add("Characters outside ISO-8859-1 are not accepted by the HMRC AEOI service: " + describeCodePoints(invalid)
						+ ", Element: " + element + ", path: " + path
						+ ((Objects.nonNull(reference) && !reference.trim().isEmpty())
								? ", Document Reference ID: " + reference : "")
						+ " (HMRC, How to report AEOI).");
			}
			return null;
		});
	}

	private static String describeCodePoints(final char[] characters) {
		final String s = new String(characters);
		final List<Integer> seen = new ArrayList<>();
		final StringBuilder out = new StringBuilder();
		s.codePoints().forEach(cp -> {
			if (seen.contains(cp)) {
				return;
			}
			seen.add(cp);
			if (out.length() > 0) {
				out.append(", ");
			}
			// Control characters are shown only by their code so the message stays printable.
			if (!Character.isISOControl(cp)) {
				out.append('\'').appendCodePoint(cp).append("' ");
			}
			// %04X pads to at least four hex digits, so 'Ā' gives (U+0100) and a supplementary
			// code point gives five digits, e.g. (U+1F600).
			out.append(String.format("(U+%04X)", cp));
		});
		return out.toString();
	}

	private void validateHmrcAccountReport(final CorrectableAccountReportType acctRep, final int year, final List<String> errors) {
		final String acctNum = crsUtils.getAcctHoldAccountNumber(acctRep);
		// The message suffix depends on whether the controlling person role rule or
		// the transitional "not reported" rule was hit.
		final List<String> notReported = new ArrayList<>();
		ValidatorUtils.checkTransitionalCodes(acctRep, year, FIRST_AMENDED_CRS_YEAR, CTRL_PERSON_ROLES_MANDATORY_FROM_YEAR,
				"", from -> " cannot be used for reporting period " + year
						+ (CTRL_PERSON_ROLES_MANDATORY_FROM_YEAR == from
								? ": HMRC requires the roles of controlling persons from reporting period " + from + " (IEIM402184)."
								: ": HMRC accepts the transitional 'not reported' codes only for reporting periods before " + from + " (IEIM402182, IEIM402190).")
						+ " Account: " + acctNum,
				notReported);
		// The DD procedure message is picked by prefix, so DD_PROCEDURE_NOT_REPORTED must match
		// the start of that message exactly. Otherwise it is added unchanged instead of as a note.
		for (final String m : notReported) {
			// The transitional DD procedure code is only reported as a note.
			if (m.startsWith(DD_PROCEDURE_NOT_REPORTED)) {
				errors.add("Note: DD Procedure CRS1200 (not reported) should not be used for reporting period " + year
						+ ": from 2026 HMRC requires the information whether the account is a Preexisting or a New Account (IEIM402195). Account: " + acctNum);
			} else {
				errors.add(m);
			}
		}
		// Trimmed and case-insensitive, so " nanum " also counts as NANUM.
		if (Objects.nonNull(acctRep.getAccountNumber()) && Objects.nonNull(acctRep.getAccountNumber().getValue())
				&& NANUM.equalsIgnoreCase(acctRep.getAccountNumber().getValue().trim())) {
			errors.add("Note: HMRC expects a functional equivalent or a description that identifies the account in future instead of NANUM (IEIM402080). Account: " + acctNum);
		}
		final AccountHolderType holder = acctRep.getAccountHolder();
		if (Objects.isNull(holder)) {
			return;
		}
		// An undocumented account should show the account holder as resident in the UK.
		final boolean undocumented = Objects.nonNull(acctRep.getAccountNumber())
				&& isTrue(acctRep.getAccountNumber().isUndocumentedAccount());
		final List<CountryCodeType> residence = holderResidence(holder);
		// An undocumented account with no residence code at all also gets this note.
		if (undocumented && !residence.contains(CountryCodeType.GB)) {
			errors.add("Note: HMRC: an undocumented account should show the account holder as resident in the UK (How to report AEOI, Undocumented accounts). Account: " + acctNum);
		}
		// Passive NFEs with controlling persons are exempt from the UK-only residence note.
		final boolean passiveNfeWithCps = Objects.nonNull(holder.getOrganisation())
				&& CrsAcctHolderTypeEnumType.CRS_101.equals(holder.getAcctHolderType());
		// all() over the list: the note fires only when every residence code is GB, e.g. [GB, GB]
		// hits and [GB, FR] does not. The isEmpty check is needed because an empty list would also
		// give frequency 0 == size 0.
		if (!undocumented && !passiveNfeWithCps && !residence.isEmpty()
				&& Collections.frequency(residence, CountryCodeType.GB) == residence.size()) {
			errors.add("Note: UK residents are not reportable persons for HMRC; only undocumented accounts are reported with residence GB (IEIM402060). Account: " + acctNum);
		}
		// New individual accounts should carry a date of birth from the first amended CRS year.
		final PersonPartyType person = holder.getIndividual();
		// Integer.MIN_VALUE never passes the year comparison, so the date-of-birth note is skipped
		// for it as for any year before 2026.
		if (year != Integer.MIN_VALUE && year >= FIRST_AMENDED_CRS_YEAR && Objects.nonNull(person)
				&& OpeningDateEnumType.CRS_1201.equals(acctRep.getDDProcedure())
				&& (Objects.isNull(person.getBirthInfo()) || Objects.isNull(person.getBirthInfo().getBirthDate()))) {
			errors.add("Note: HMRC: the date of birth is reportable for all new accounts (IEIM402180). Account: " + acctNum);
		}
	}

	/** The non-null residence country codes of the individual and organisation account holder. */
	private static List<CountryCodeType> holderResidence(final AccountHolderType holder) {
		// Individual and organisation codes are merged, and nulls are dropped, so the GB checks
		// count only real codes.
		final List<CountryCodeType> r = new ArrayList<>();
		if (Objects.nonNull(holder.getIndividual())) {
			r.addAll(holder.getIndividual().getResCountryCode());
		}
		if (Objects.nonNull(holder.getOrganisation())) {
			r.addAll(holder.getOrganisation().getResCountryCode());
		}
		r.removeIf(Objects::isNull);
		return r;
	}
}
