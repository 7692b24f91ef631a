/*
 * Jersey-specific CRS validation built on a shared base validator. It supplies Jersey defaults (JE
 * country, GBP currency, the CRS2 DocRefId rule) and overrides the base's managed hooks to append
 * Jersey rule messages to the caller's error list. validateManaged walks the message spec, then
 * each CRS body, reporting FI and account report, and enters a findings scope for each body,
 * account and controlling person while checking it. The party hooks check TIN placeholders, reject
 * Nationality and require AddressFix beside AddressFree. Many checks depend on the reporting year
 * read from the message spec and on whether the document version is exactly "3.0".
 */
package ch.section11.tr.crs3.validators;

import ch.section11.tr.crs3.AccountHolderType;
import ch.section11.tr.crs3.AcctNumberTypeEnumType;
import ch.section11.tr.crs3.AddressType;
import ch.section11.tr.crs3.CRSOECD;
import ch.section11.tr.crs3.ControllingPersonType;
import ch.section11.tr.crs3.CorrectableAccountReportType;
import ch.section11.tr.crs3.CorrectableOrganisationPartyType;
import ch.section11.tr.crs3.CountryCodeType;
import ch.section11.tr.crs3.CrsAccountTypeEnumType;
import ch.section11.tr.crs3.CrsBodyType;
import ch.section11.tr.crs3.CurrCodeType;
import ch.section11.tr.crs3.DocSpecType;
import ch.section11.tr.crs3.MessageSpecType;
import ch.section11.tr.crs3.OrganisationINType;
import ch.section11.tr.crs3.OrganisationPartyType;
import ch.section11.tr.crs3.PersonPartyType;
import ch.section11.tr.crs3.TINType;
import ch.section11.tr.finding.FindingRecorder;
import ch.section11.tr.util.DocRefIdRules;
import ch.section11.tr.xml.XMLUtils;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Pattern;

import javax.xml.bind.JAXBElement;

public class JerseyValidator extends AbstractBaseCRSValidator {

    @Override
    public boolean requiresCorrMessageRefIdForCorrections() {
        return true;
    }

    @Override
    public CountryCodeType getDefaultCountryCode() {
        return CountryCodeType.JE;
    }

    @Override
    public CurrCodeType getDefaultCurrencyCode() {
        return CurrCodeType.GBP;
    }

    @Override
    public DocRefIdRules getDocRefIDRule() {
        return DocRefIdRules.CRS2;
    }

    @Override
    public String getName() {
        return "Jersey";
    }

    @Override
    protected void validateManagedMessageSpec(final MessageSpecType msgSpec, final List<String> errors) {
        if (Objects.nonNull(msgSpec)) {
            CountryCodeType transCC = msgSpec.getTransmittingCountry();
            // A missing country fails the same way as a wrong one, since the null test and the JE
            // comparison share one message.
            if (!Objects.nonNull(transCC) || !CountryCodeType.JE.equals(transCC)) {
                errors.add("Transmitting Country Code must be set to JE.");
            }
            CountryCodeType recCC = msgSpec.getReceivingCountry();
            if (!Objects.nonNull(recCC) || !CountryCodeType.JE.equals(recCC)) {
                errors.add("Receiving Country Code must be set to JE.");
            }
        }
    }

    @Override
    protected boolean requiresReportingFiResCountryCode() {
        return false;
    }

    @Override
    protected void validateManagedReportingFI(final CorrectableOrganisationPartyType repFi, final boolean checkTIN, final boolean checkDocRefIDs, final List<String> errors) {
        if (Objects.nonNull(repFi)) {
            // Only the first ResCountryCode entry is compared, so [JE, GB] passes while [GB, JE]
            // fails, and a null or empty list fails as well.
            if (!Objects.nonNull(repFi.getResCountryCode())
                    || repFi.getResCountryCode().isEmpty()
                    || !CountryCodeType.JE.equals(repFi.getResCountryCode().get(0))) {
                errors.add("Reporting FI ResCountryCode must be set to JE for " + crsUtils.getReportingFiName(repFi));
            }
            // The reporting FI's addresses get the same AddressFree/AddressFix rule that the
            // individual and entity hooks apply.
            checkCityWithFreeAddress(repFi.getAddress(), crsUtils.getReportingFiName(repFi), errors);
        }
    }

    @Override
    protected void validateManaged(final CRSOECD crsDoc, final boolean checkTIN, final boolean checkDocRefIDs, final List<String> errors) {
        if (Objects.isNull(crsDoc)) {
            return;
        }
        final MessageSpecType msgSpec = crsDoc.getMessageSpec();
        // Integer.MIN_VALUE marks an unknown reporting year, so every year-dependent check below
        // is gated by yearKnown.
        final int year = ValidatorUtils.reportingYear(msgSpec);
        final boolean yearKnown = year != Integer.MIN_VALUE;
        // Exact string match: a version written as "3" or "3.00" does not enable the version-3
        // account rules.
        final boolean version3 = "3.0".equals(crsDoc.getVersion());
        // For a reporting year of 2026 the prefix is "JE2026JE". When the year is unknown the
        // prefix is still built, but each use of it is guarded by yearKnown.
        final String prefix = "JE" + year + "JE";
        // A missing message spec or an empty MessageRefId is skipped here rather than reported.
        if (yearKnown && Objects.nonNull(msgSpec)
                && !isNullOrEmpty(msgSpec.getMessageRefId())
                && !msgSpec.getMessageRefId().startsWith(prefix)) {
            // No findings scope is open at this point, so the message-spec location is passed
            // explicitly.
            reportAt(errors, "The Message Reference ID must begin with " + prefix
                    + " - JE, the year of the reported data (reporting period) and JE (Jersey CRS practical guidance 12.3): "
                    + msgSpec.getMessageRefId(), messageSpecLocation());
        }

        for (final CrsBodyType body : crsDoc.getCrsBody()) {
          // The scope is opened before the null test, so a null body still enters a scope, and the
          // continue still closes it through try-with-resources.
          try (FindingRecorder.Scope bodyScope = findings.enter(crsBodyLocation(body))) {
            if (Objects.isNull(body)) {
                continue;
            }

            final CorrectableOrganisationPartyType repFI = body.getReportingFI();
            // Reporting FI DocRefIds are prefix-checked only when the year is known and the caller
            // asked for DocRefId checks.
            if (yearKnown && checkDocRefIDs && Objects.nonNull(repFI)) {
                checkDocRefIdPrefix(repFI.getDocSpec(), prefix, "Reporting FI " + crsUtils.getReportingFiName(repFI), errors);
            }

            for (final CrsBodyType.ReportingGroup grp : body.getReportingGroup()) {
                if (Objects.isNull(grp)) {
                    continue;
                }
                for (final CorrectableAccountReportType acctRep : grp.getAccountReport()) {
                  // Account-level messages from the checks below are raised while this account's
                  // scope is open.
                  try (FindingRecorder.Scope accountScope = findings.enter(accountLocation(acctRep))) {
                    if (Objects.isNull(acctRep)) {
                        continue;
                    }
                    final String acctNum = crsUtils.getAcctHoldAccountNumber(acctRep);
                    if (yearKnown && checkDocRefIDs) {
                        checkDocRefIdPrefix(acctRep.getDocSpec(), prefix, "account " + acctNum, errors);
                    }
                    // The birth-date floor applies from the first amended year onwards, whatever
                    // the document version.
                    if (yearKnown && year >= FIRST_AMENDED_CRS_YEAR) {
                        checkBirthDates(acctRep, errors);
                    }
                    // The joint-account check runs for every account, with no year or version
                    // condition.
                    checkJointAccount(acctRep, acctNum, errors);
                    // Account-type, account-number-type and transitional-code rules run only for
                    // version 3.0 documents.
                    if (version3) {
                        checkAccountTypeRules(acctRep, acctNum, errors);
                        if (yearKnown && year >= FIRST_AMENDED_CRS_YEAR) {
                            // Transitional codes are flagged with a "Note: " prefix only for
                            // periods of 2026 or later. Earlier periods may still carry them, for
                            // example in corrections and voids.
                            ValidatorUtils.checkTransitionalCodes(acctRep, "Note: ", " should not be used for reporting period "
                                    + year + " (Jersey: transitional value only for corrections and voids of periods before "
                                    + FIRST_AMENDED_CRS_YEAR + ", CRS practical guidance section 5). Account: " + acctNum, errors);
                        }
                    }
                  }
                }
            }
          }
        }

        // Each blank text location reported by ValidatorUtils produces one message, built by
        // blankValueMessage from a long wording and a short wording.
        for (final String where : ValidatorUtils.blankTextValues(crsDoc, true)) {
            errors.add(blankValueMessage("Empty or blank data element - Jersey rejects the whole file; remove optional elements"
                    + " without data (Jersey CRS practical guidance section 7). " + where,
                    "Empty or blank data element (Jersey rejects such elements, CRS practical guidance section 7), " + where));
        }
    }

    /**
     * A null DocSpec or an empty DocRefId passes. With the prefix "JE2026JE", the id "JE2025JE-1"
     * is reported and "JE2026JE-1" is not.
     */
    private void checkDocRefIdPrefix(final DocSpecType docSpec, final String prefix, final String elementID, final List<String> errors) {
        if (Objects.nonNull(docSpec)
                && !isNullOrEmpty(docSpec.getDocRefId())
                && !docSpec.getDocRefId().startsWith(prefix)) {
            errors.add("The Document Reference ID must begin with " + prefix
                    + " - JE, the year of the reported data (reporting period) and JE (Jersey CRS practical guidance 12.3): "
                    + docSpec.getDocRefId() + " (" + elementID + ")");
        }
    }

    /**
     * Checks the account holder's individual and then each controlling person, the latter inside a
     * per-person findings scope so messages point at that person.
     */
    private void checkBirthDates(final CorrectableAccountReportType acctRep, final List<String> errors) {
        if (Objects.nonNull(acctRep.getAccountHolder())) {
            checkBirthDate(acctRep.getAccountHolder().getIndividual(), errors);
        }
        for (final ControllingPersonType cp : acctRep.getControllingPerson()) {
          try (FindingRecorder.Scope cpScope = findings.enter(controllingPersonLocation(acctRep, cp))) {
            if (Objects.nonNull(cp)) {
                checkBirthDate(cp.getIndividual(), errors);
            }
          }
        }
    }

    /**
     * A person without birth info is skipped, and so is a date that converts to null.
     */
    private void checkBirthDate(final PersonPartyType person, final List<String> errors) {
        if (Objects.isNull(person) || Objects.isNull(person.getBirthInfo())) {
            return;
        }
        final LocalDate birthDate = XMLUtils.createFromXMLGregorianCalendar(person.getBirthInfo().getBirthDate());
        // isBefore is strict, so 1912-01-01 is accepted and 1911-12-31 is reported.
        if (Objects.nonNull(birthDate) && birthDate.isBefore(EARLIEST_BIRTH_DATE)) {
            errors.add("Date of birth " + birthDate + " is before " + EARLIEST_BIRTH_DATE
                    + " - not accepted by Jersey for data of " + FIRST_AMENDED_CRS_YEAR
                    + " onwards; remove the date of birth if it is unknown (Jersey CRS practical guidance section 8): "
                    + crsUtils.getIndividualName(person));
        }
    }

    private void checkJointAccount(final CorrectableAccountReportType acctRep, final String acctNum, final List<String> errors) {
        // Only a count of exactly 1 is reported: 0, 2 or more pass this check.
        if (Objects.nonNull(acctRep.getJointAccount()) && acctRep.getJointAccount().getNumber() == 1) {
            errors.add("Note: a joint account should have at least 2 joint account holders"
                    + " (Jersey CRS practical guidance section 5), found 1. Account: " + acctNum);
        }
    }

    private void checkAccountTypeRules(final CorrectableAccountReportType acctRep, final String acctNum, final List<String> errors) {
        final CrsAccountTypeEnumType accountType = acctRep.getAccountType();
        // A missing account type or CRS1100 skips all account-type rules, including the depository
        // number-type and payment-type checks.
        if (Objects.isNull(accountType) || CrsAccountTypeEnumType.CRS_1100.equals(accountType)) {
            return;
        }
        final String source = " (Jersey CRS practical guidance section 5, amended CRS validation rules). Account: " + acctNum;
        // The shared helpers get the same source suffix, so their messages cite the same guidance
        // and account.
        ValidatorUtils.checkDepositoryAccountNumberType(acctRep, accountType, source, errors);
        final AcctNumberTypeEnumType numberType = ValidatorUtils.accountNumberType(acctRep);
        // A missing account number type is not reported here. Any type other than OECD605 on a
        // CRS1103 account is an error.
        if (CrsAccountTypeEnumType.CRS_1103.equals(accountType) && Objects.nonNull(numberType)
                && !AcctNumberTypeEnumType.OECD_605.equals(numberType)) {
            errors.add("Account type CRS1103 (Cash Value Insurance Contract or Annuity Contract) requires account number type OECD605"
                    + " (Other), found " + numberType.value() + source);
        }
        // For CRS1102 both OECD603 and OECD604 pass. Other types produce a "Note: " message rather
        // than a plain error.
        if (CrsAccountTypeEnumType.CRS_1102.equals(accountType) && Objects.nonNull(numberType)
                && !AcctNumberTypeEnumType.OECD_603.equals(numberType) && !AcctNumberTypeEnumType.OECD_604.equals(numberType)) {
            errors.add("Note: for account type CRS1102 (Custodial Account) Jersey expects account number type OECD603 (ISIN)"
                    + " or OECD604 (OSIN), found " + numberType.value() + source);
        }
        ValidatorUtils.checkPaymentTypes(acctRep, accountType, source, errors);
    }

    /**
     * A null address list is skipped. Each non-null address is judged on its own, so one bad
     * address among several still yields a message.
     */
    private void checkCityWithFreeAddress(final List<AddressType> addresses, final String name, final List<String> errors) {
        if (Objects.isNull(addresses)) {
            return;
        }
        for (final AddressType address : addresses) {
            if (Objects.isNull(address)) {
                continue;
            }
            boolean free = false;
            boolean fix = false;
            // Address content is a mixed list of JAXB elements, so the two variants are recognised
            // by the element's local name.
            for (final JAXBElement<?> element : address.getContent()) {
                final String local = element.getName().getLocalPart();
                // The |= keeps a flag set once any matching element is seen, so element order does
                // not matter. A nil element does not count, so an address with AddressFree and a
                // nil AddressFix is reported.
                free |= "AddressFree".equals(local) && !element.isNil();
                fix |= "AddressFix".equals(local) && !element.isNil();
            }
            if (free && !fix) {
                errors.add("An address with AddressFree also needs AddressFix"
                        + " with the City for Jersey (Jersey CRS practical guidance 12.4): " + name);
            }
        }
    }

    private void checkNationality(final PersonPartyType person, final List<String> errors) {
        // Any Nationality entry at all is reported, whatever its value.
        if (!person.getNationality().isEmpty()) {
            errors.add("The Nationality element must not be reported to Jersey - the file fails validation"
                    + " for all reporting years (Jersey CRS practical guidance 12.14): " + crsUtils.getIndividualName(person));
        }
    }

    @Override
    protected void validateManagedIndividual(final PersonPartyType person, final boolean checkTIN, final boolean checkDocRefIDs, final List<String> errors) {
        if (Objects.nonNull(person)) {
            final PersonPartyType.BirthInfo bInfo = person.getBirthInfo();
            // A missing BirthInfo and a BirthInfo without a date give the same note.
            if (Objects.isNull(bInfo) || Objects.isNull(bInfo.getBirthDate())) {
                errors.add("Note: no date of birth for individual " + crsUtils.getIndividualName(person)
                        + " - Jersey accepts the report without it only if the date of birth"
                        + " is unknown (Jersey CRS practical guidance sections 8 and 12.6).");
            }
            final List<TINType> tinList = person.getTIN();
            // A null or empty TIN list is an error. Otherwise each non-null TIN's value goes
            // through the placeholder rule.
            if (Objects.isNull(tinList) || tinList.isEmpty()) {
                errors.add("TIN required for individual: " + crsUtils.getIndividualName(person));
            } else {
                checkPlaceholders(tinValues(tinList), crsUtils.getIndividualName(person), errors);
            }
            checkNationality(person, errors);
            checkCityWithFreeAddress(person.getAddress(), crsUtils.getIndividualName(person), errors);
        }
    }

    @Override
    protected void validateManagedCPIndividual(final PersonPartyType person, final boolean checkTIN, final boolean checkDocRefIDs, final List<String> errors) {
        if (Objects.nonNull(person)) {
            // Controlling persons follow the same TIN, Nationality and address rules as individual
            // holders, with a message that points to NOTIN.
            if (person.getTIN().isEmpty()) {
                errors.add("TIN required for controlling person (use NOTIN if the TIN is unknown"
                        + " - Jersey CRS practical guidance 12.5): " + crsUtils.getIndividualName(person));
            } else {
                checkPlaceholders(tinValues(person.getTIN()), crsUtils.getIndividualName(person), errors);
            }
            checkNationality(person, errors);
            checkCityWithFreeAddress(person.getAddress(), crsUtils.getIndividualName(person), errors);
        }
    }

    @Override
    protected void validateManagedAccountHolder(final AccountHolderType acctHolder, final boolean checkTIN, final boolean checkDocRefIDs, final List<String> errors) {
        // Only organisation account holders are checked here. A holder with no organisation
        // returns without any message.
        if (Objects.isNull(acctHolder) || Objects.isNull(acctHolder.getOrganisation())) {
            return;
        }
        final OrganisationPartyType orga = acctHolder.getOrganisation();
        final String name = crsUtils.getOrganisationName(orga);
        if (orga.getIN().isEmpty()) {
            errors.add("TIN (IN) required for entity account holder (use NOTIN if unknown"
                    + " - Jersey CRS practical guidance 12.5): " + name);
        } else {
            final List<String> values = new ArrayList<>();
            // Null IN entries are skipped. A null value inside a non-null entry is kept but then
            // accepted by placeholderProblem.
            for (final OrganisationINType in : orga.getIN()) {
                if (Objects.nonNull(in)) {
                    values.add(in.getValue());
                }
            }
            checkPlaceholders(values, name, errors);
        }
        checkCityWithFreeAddress(orga.getAddress(), name, errors);
    }

    /** First reporting period to which the amended CRS rules apply. */
    static final int FIRST_AMENDED_CRS_YEAR = 2026;

    /** The earliest date of birth Jersey accepts (CRS practical guidance section 8). */
    static final LocalDate EARLIEST_BIRTH_DATE = LocalDate.of(1912, 1, 1);

    /** Jersey accepts only one TIN placeholder (CRS practical guidance 12.5): NOTIN. */
    static final String NOTIN = "NOTIN";

    // placeholder disguises: spacing, separators and case must not hide one of them
    private static final Set<String> OTHER_TIN_PLACEHOLDERS = new HashSet<>(
            Arrays.asList("NA", "NONE", "NIL", "NULL", "UNKNOWN", "NOTKNOWN", "NOTAVAILABLE",
                    "NOTAPPLICABLE", "NOTINAVAILABLE", "NOTAX", "NOTAXID", "NOTINNUMBER", "TBC", "TBA", "TBD", "EMPTY"));
    /**
     * Applied after upper-casing, so spaces, dashes, slashes and dots disappear, as do any
     * non-ASCII characters.
     */
    private static final Pattern NON_ALPHANUMERIC = Pattern.compile("[^A-Z0-9]");
    /**
     * With matches(), the whole normalized value must be one digit or X repeated at least three
     * times. "000" and "XXXXX" match, but "00" and "0001" do not.
     */
    private static final Pattern REPEATED_CHARACTER = Pattern.compile("([0-9X])\\1{2,}");

    /** @return why the value is not accepted as a Jersey TIN placeholder, or null */
    static String placeholderProblem(final String value) {
        // Null and the exact string NOTIN are the only values accepted without normalisation.
        if (Objects.isNull(value) || NOTIN.equals(value)) {
            return null;
        }
        // Examples: "no-tin" normalizes to "NOTIN" and gets the exact-form message, "n/a" becomes
        // "NA" and gets the only-NOTIN message, "999 999 999" becomes "999999999" and matches the
        // repeat pattern, and "12345" returns null.
        final String normalized = NON_ALPHANUMERIC.matcher(value.toUpperCase(Locale.ROOT)).replaceAll("");
        if (NOTIN.equals(normalized)) {
            return "write the placeholder exactly as NOTIN";
        }
        if (OTHER_TIN_PLACEHOLDERS.contains(normalized) || REPEATED_CHARACTER.matcher(normalized).matches()) {
            return "Jersey accepts only NOTIN as placeholder for an unknown TIN";
        }
        return null;
    }

    /**
     * Each rejected value adds its own message, so a value listed twice is reported twice.
     */
    private static void checkPlaceholders(final List<String> values, final String party, final List<String> errors) {
        for (final String value : values) {
            final String problem = placeholderProblem(value);
            if (Objects.nonNull(problem)) {
                errors.add("TIN placeholder '" + value + "' is not accepted - " + problem
                        + " (Jersey CRS practical guidance 12.5): " + party);
            }
        }
    }

    /**
     * Null TIN entries are dropped, but a null value from a non-null entry is kept as null.
     */
    private static List<String> tinValues(final List<TINType> tins) {
        final List<String> values = new ArrayList<>();
        for (final TINType tin : tins) {
            if (Objects.nonNull(tin)) {
                values.add(tin.getValue());
            }
        }
        return values;
    }
}
