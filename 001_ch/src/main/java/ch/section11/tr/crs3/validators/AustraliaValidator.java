/*
 * Applies Australian CRS lodgement rules to a parsed CRS_OECD document and appends one plain-text
 * message per finding to the caller's list. Errors have no prefix, warnings start with "WARNING:"
 * and notes start with "Note:", and each message ends with the rule suffix built by rule().
 * validateManaged runs the document-wide rules in this order: date and version rules, body count,
 * contact, Sending Company IN, reference IDs, the account rules for each body, and finally the
 * non-ASCII scan. The overridden hooks for the message spec, the Reporting FI and the account
 * report add party-level checks. Around each body, account and controlling person the inherited
 * findings recorder enters a scope, so messages added inside it are tied to that location. The
 * blocked-country lists and the character conversion table are static data, loaded once from
 * resource files when the class initialises.
 */
package ch.section11.tr.crs3.validators;

import ch.section11.tr.crs3.AccountHolderType;
import ch.section11.tr.crs3.AcctNumberTypeEnumType;
import ch.section11.tr.crs3.AddressFixType;
import ch.section11.tr.crs3.AddressType;
import ch.section11.tr.crs3.CRSOECD;
import ch.section11.tr.crs3.ControllingPersonType;
import ch.section11.tr.crs3.CorrectableAccountReportType;
import ch.section11.tr.crs3.CorrectableOrganisationPartyType;
import ch.section11.tr.crs3.CountryCodeType;
import ch.section11.tr.crs3.CrsAccountTypeEnumType;
import ch.section11.tr.crs3.CrsBodyType;
import ch.section11.tr.crs3.CrsMessageTypeIndicEnumType;
import ch.section11.tr.crs3.CurrCodeType;
import ch.section11.tr.crs3.DocSpecType;
import ch.section11.tr.crs3.MessageSpecType;
import ch.section11.tr.crs3.OECDDocTypeIndicEnumType;
import ch.section11.tr.crs3.OrganisationINType;
import ch.section11.tr.crs3.OrganisationPartyType;
import ch.section11.tr.crs3.PersonPartyType;
import ch.section11.tr.finding.FindingRecorder;
import ch.section11.tr.util.DocRefIdRules;
import ch.section11.tr.util.MessageRefIdRules;
import ch.section11.tr.util.TinRules;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.xml.bind.JAXBElement;
import javax.xml.datatype.DatatypeConstants;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * CRS validator for Australia, with the ATO validation rules (VR.ATO.CRS).
 */
public class AustraliaValidator extends AbstractBaseCRSValidator {

    /** From this date the ATO accepts only CRS XML 3.0. */
    static final LocalDate CRS_3_0_CUTOVER = LocalDate.of(2027, 1, 1);

    /**
     * Only dates strictly before this one are reported, because the check uses isBefore:
     * 1900-01-01 passes and 1899-12-31 fails.
     */
    static final LocalDate EARLIEST_BIRTH_DATE = LocalDate.of(1900, 1, 1);

    /**
     * Entries are compared with CountryCodeType.value() strings, so each line must hold a country
     * code in that exact form. This list is applied only to Reporting FIs and account reports
     * whose DocTypeIndic level is 1 or 2.
     */
    static final List<String> UNINHABITED_JURISDICTIONS =
            ValidatorUtils.loadJurisdictions("AU_uninhabited_jurisdictions.txt");

    /**
     * Australian external territories; these must not be used as residence
     * country code when new or corrected information is provided (rules
     * 000310-000313).
     */
    static final List<String> EXTERNAL_TERRITORIES =
            ValidatorUtils.loadJurisdictions("AU_external_territories.txt");

    /** BDE rule GE1, non-ASCII character translation list (code point to replacement). */
    static final Map<Integer, String> NON_ASCII_CONVERSION = loadConversion();

    /**
     * Each resource line must hold exactly two whitespace-separated tokens: a hexadecimal code
     * point and its replacement text. For example, the line "E9 e" maps key 233 to "e". A line
     * with another token count throws IllegalStateException, and a non-hex first token throws
     * NumberFormatException; either failure happens during class initialisation, so the class
     * cannot load. If a code point appears twice, the later line wins.
     */
    private static Map<Integer, String> loadConversion() {
        Map<Integer, String> map = new HashMap<>();
        for (String line : ValidatorUtils.loadJurisdictions("AU_non_ascii_conversion.txt")) {
            String[] parts = line.split("\\s+");
            if (parts.length != 2) {
                throw new IllegalStateException("AU_non_ascii_conversion.txt: invalid line " + line);
            }
            map.put(Integer.parseInt(parts[0], 16), parts[1]);
        }
        // The map is a static field shared by every instance, so it is wrapped to be read-only.
        return Collections.unmodifiableMap(map);
    }

    /**
     * Builds the suffix that ends each rule message, including its leading space: rule("000005")
     * yields " (ATO VR.ATO.CRS.000005)".
     */
    private static String rule(String number) {
        return " (ATO VR.ATO.CRS." + number + ")";
    }

    @Override
    public String getName() {
        return "Australia";
    }

    @Override
    public CountryCodeType getDefaultCountryCode() {
        return CountryCodeType.AU;
    }

    @Override
    public CurrCodeType getDefaultCurrencyCode() {
        return CurrCodeType.AUD;
    }

    @Override
    public DocRefIdRules getDocRefIDRule() {
        return DocRefIdRules.CRS_AU;
    }

    @Override
    public MessageRefIdRules getMsgRefIDRule() {
        return MessageRefIdRules.CRS_AU;
    }

    /**
     * The same rule set also checks the Sending Company IN in validateManagedMessageSpec.
     */
    @Override
    public TinRules tinRule() {
        return TinRules.AU_ABN_TFN_GIIN;
    }

    @Override
    public int getMaxFileSizeInMB() {
        return 250;
    }

    /**
     * Runs three independent checks. A null spec produces nothing, and each failing check adds its
     * own message.
     */
    @Override
    protected void validateManagedMessageSpec(MessageSpecType mSpec, List<String> errors) {
        if (Objects.isNull(mSpec)) {
            return;
        }

        // Rule 000005: TransmittingCountry must be AU.
        if (!CountryCodeType.AU.equals(mSpec.getTransmittingCountry())) {
            // AU.equals(null) is false, so a missing TransmittingCountry is reported here too.
            errors.add("The transmitting country code must always be AU" + rule("000005") + ".");
        }

        // A Receiving Country Code other than AU is only reported as a note.
        if (Objects.nonNull(mSpec.getReceivingCountry())
                && !CountryCodeType.AU.equals(mSpec.getReceivingCountry())) {
            // A missing ReceivingCountry is skipped by the null guard. A ReceivingCountry that is
            // present but not AU only produces a note, never an error.
            errors.add("Note: the ATO expects the Receiving Country Code AU for domestic CRS reporting (ATO CRS reporting: MessageRefID and DocRefID format AU<year>AU<Sending Company IN>...), found: " + mSpec.getReceivingCountry().value() + ".");
        }

        // Rule 000004: the Sending Company IN must contain the sender's ABN/GIIN/TFN.
        String sendingIN = mSpec.getSendingCompanyIN();
        // An absent or empty Sending Company IN is not reported here. checkReferenceIds reports it
        // when reference IDs are checked, and checkSendingCompanyInEqualsReportingFi skips it.
        if (!isNullOrEmpty(sendingIN) && !tinRule().isValid(sendingIN)) {
            errors.add("The Sending Company IN must contain the sender's ABN, GIIN or TFN" + rule("000004") + ", found: " + sendingIN + ".");
        }
    }

    /**
     * Rules 000101/000333: only one CrsBody element per lodgement (exactly one
     * for version 3.0).
     */
    private void checkCrsBodyCount(CRSOECD crsDoc, boolean v3, List<String> errors) {
        // Counts only non-null bodies. A scope is still entered for each list entry, and
        // try-with-resources closes it, so recorder nesting stays balanced. For example, a 3.0
        // document with no bodies fails 000333 with "found: 0", while a 2.0 document with no
        // bodies passes.
        int bodies = 0;
        for (CrsBodyType body : crsDoc.getCrsBody()) {
            try (FindingRecorder.Scope ignored = findings.enter(crsBodyLocation(body))) {
                if (Objects.nonNull(body)) {
                    bodies++;
                }
            }
        }
        // For 3.0 the count must be exactly one. For every other version it may be zero or one.
        if (v3 ? bodies != 1 : bodies > 1) {
            errors.add("There must only be one CrsBody element per lodgement" + rule(v3 ? "000333" : "000101") + ", found: " + bodies + ".");
        }
    }

    /**
     * {@inheritDoc}
     * <p>
     * The Reporting FI residence country code is checked by rule 000281 instead.
     */
    @Override
    protected boolean requiresReportingFiResCountryCode() {
        return false;
    }

    /**
     * {@inheritDoc}
     * <p>
     * The Reporting FI IN elements are checked by {@code checkReportingFiIN}.
     */
    @Override
    protected boolean requiresReportingFiIN() {
        return false;
    }

    @Override
    protected void validateManagedReportingFI(CorrectableOrganisationPartyType repFI,
                                              boolean checkTIN,
                                              boolean checkDocRefIDs,
                                              List<String> errors) {
        // A null Reporting FI produces no messages at all, not even the residence country rule.
        if (Objects.isNull(repFI)) {
            return;
        }

        // Rule 000281: the Reporting FI ResCountryCode must always be set to AU.
        if (isNullOrEmpty(repFI.getResCountryCode())
                || !CountryCodeType.AU.equals(repFI.getResCountryCode().get(0))) {
            // Only the first ResCountryCode entry is compared. [AU, NZ] passes, [NZ, AU] fails,
            // and an absent or empty list also fails.
            errors.add("The FI residence country code must always be AU" + rule("000281") + ".");
        }

        checkReportingFiIN(repFI, errors);
        // The empty last argument means these warnings carry no account suffix.
        checkFixAddresses(repFI.getAddress(), "the Reporting FI " + crsUtils.getReportingFiName(repFI),
                "W00029", "W00032", "", errors);

        // Rules 000270, 000300, 000301, 000310 on the Reporting FI DocSpec.
        DocSpecType docSpec = repFI.getDocSpec();
        // The level is -1 when the DocSpec is missing. The level-0 test below therefore only runs
        // when docSpec is non-null, which makes its dereference valid.
        int level = Objects.nonNull(docSpec) ? level(docSpec.getDocTypeIndic()) : -1;
        // Rule 000270: a Reporting FI with OECD0 (resent data) must not indicate
        // a CorrDocRefId in its DocSpec.
        if (level == 0 && !isNullOrEmptyOrOnlySpaces(docSpec.getCorrDocRefId())) {
            errors.add("The Reporting FI is resent data (OECD0) and must not contain a Corresponding Document Reference ID" + rule("000270") + ": " + crsUtils.getReportingFiName(repFI));
        }
        // Level 1 covers OECD1 and OECD11, and level 2 covers OECD2 and OECD12, so test values are
        // checked as well. Resent (0), deleted (3) and unset (-1) levels skip these country rules.
        if (level == 1 || level == 2) {
            String fi = "the Reporting FI " + crsUtils.getReportingFiName(repFI);
            checkCountries(repFI.getResCountryCode(), UNINHABITED_JURISDICTIONS, "uninhabited jurisdiction", "residence country code of " + fi, "000300", "", errors);
            checkCountries(addressCountries(repFI.getAddress()), UNINHABITED_JURISDICTIONS, "uninhabited jurisdiction", "address country code of " + fi, "000301", "", errors);
            checkCountries(repFI.getResCountryCode(), EXTERNAL_TERRITORIES, "Australian external territory", "residence country code of " + fi, "000310", "", errors);
        }
    }

    /**
     * Rules 000018, W00015, W00016, W00017 on the Reporting FI IN elements.
     */
    private void checkReportingFiIN(CorrectableOrganisationPartyType repFI, List<String> errors) {
        // anyIn records that at least one non-blank IN exists; anyValid records that at least one
        // IN identifies the FI. Example: a single IN issued by NZ sets anyIn but not anyValid, so
        // 000018 fires. INs issued by any country other than AU or US get no warning and never
        // count as valid. If the FI has no non-blank IN, 000018 is not raised at all.
        boolean anyIn = false;
        boolean anyValid = false;
        for (OrganisationINType in : repFI.getIN()) {
            if (Objects.isNull(in) || isNullOrEmptyOrOnlySpaces(in.getValue())) {
                continue;
            }
            anyIn = true;
            String value = in.getValue();
            // Both format results are computed for every IN, but each issuedBy branch decides
            // which of them counts.
            boolean abnOrTfn = TinRules.isAbn(value) || TinRules.isTfn(value);
            boolean giin = TinRules.FATCA_GIIN.isValid(value);
            CountryCodeType issuedBy = in.getIssuedBy();
            if (CountryCodeType.AU.equals(issuedBy)) {
                // W00015: an AU IN must be ABN or TFN (warning).
                if (!abnOrTfn) {
                    errors.add("WARNING: the Reporting FI IN " + value + " (issued by AU) does not pass the ABN or TFN algorithm" + rule("W00015") + ".");
                }
                // Under issuedBy AU only the ABN or TFN result counts, so a well-formed GIIN
                // issued by AU still warns and still leaves anyValid unchanged.
                anyValid |= abnOrTfn;
            } else if (CountryCodeType.US.equals(issuedBy)) {
                // W00016: a US IN must be a GIIN (warning).
                if (!giin) {
                    errors.add("WARNING: the Reporting FI IN " + value + " (issued by US) does not conform to the GIIN format AAAAAA.AAAAA.ZZ.NNN" + rule("W00016") + ".");
                }
                // A sponsor GIIN passes the format check, so it causes no W00016 warning. It still
                // does not satisfy 000018.
                anyValid |= giin && !TinRules.isSponsorGiin(value);
            } else if (Objects.isNull(issuedBy)) {
                // W00017: an IN without issuedBy must be an ABN, a TFN or a GIIN
                // (warning).
                if (!abnOrTfn && !giin) {
                    errors.add("WARNING: the Reporting FI IN " + value + " (without issuedBy) is neither an ABN, a TFN nor a GIIN" + rule("W00017") + ".");
                }
                // Without issuedBy, either kind of identifier counts, but sponsor GIINs are
                // excluded just as in the US branch.
                anyValid |= abnOrTfn || (giin && !TinRules.isSponsorGiin(value));
            }
        }
        // Rule 000018: the Reporting FI must be identified by an ABN, a TFN or
        // a GIIN which is not a sponsor GIIN.
        if (anyIn && !anyValid) {
            errors.add("At least one IN of the Reporting FI must contain a valid ABN, a valid TFN or a valid GIIN which is not a sponsor GIIN" + rule("000018") + ": " + crsUtils.getReportingFiName(repFI));
        }
    }

    /**
     * The birth-date and AddressFix checks run for any DocTypeIndic. The country and
     * undocumented-account rules run only after the level check below, so for OECD0, OECD3 or a
     * missing DocSpec the method returns before them. Controlling persons are walked in three
     * separate loops, and each loop enters a scope per person so its messages attach to that
     * person.
     */
    @Override
    protected void validateManagedAccountReport(CorrectableAccountReportType acctRep,
                                                boolean checkTIN,
                                                boolean checkDocRefIDs,
                                                List<String> errors) {
        if (Objects.isNull(acctRep)) {
            return;
        }

        // Suffix naming the account, appended to all account-bound messages.
        String acct = ". Account: " + crsUtils.getAcctHoldAccountNumber(acctRep);

        AccountHolderType holder = acctRep.getAccountHolder();
        // Without an AccountHolder both party references stay null, and every holder check below
        // is skipped.
        PersonPartyType individual = Objects.nonNull(holder) ? holder.getIndividual() : null;
        OrganisationPartyType organisation = Objects.nonNull(holder) ? holder.getOrganisation() : null;

        // Rule 000273: no birth date before 01/01/1900 (account holder).
        checkBirthDateFrom1900(individual, "the account holder", "000273", acct, errors);

        // Rule 000274: no birth date before 01/01/1900 (each controlling person).
        for (ControllingPersonType cp : acctRep.getControllingPerson()) {
            // A null controlling person still gets a scope. The null is passed on as a null
            // individual, and birthDate then returns null, so no message results.
            try (FindingRecorder.Scope ignored = findings.enter(controllingPersonLocation(acctRep, cp))) {
                checkBirthDateFrom1900(Objects.nonNull(cp) ? cp.getIndividual() : null,
                        "the controlling person", "000274", acct, errors);
            }
        }

        // Rules W00169 / W00320 / W00188 / W00189 / W00218 / W00318: AddressFix checks.
        if (Objects.nonNull(individual)) {
            // An individual and an organisation holder each use their own pair of warning rule
            // numbers.
            checkFixAddresses(individual.getAddress(), "the account holder", "W00169", "W00320", acct, errors);
        }
        if (Objects.nonNull(organisation)) {
            checkFixAddresses(organisation.getAddress(), "the account holder", "W00188", "W00189", acct, errors);
        }
        for (ControllingPersonType cp : acctRep.getControllingPerson()) {
            try (FindingRecorder.Scope ignored = findings.enter(controllingPersonLocation(acctRep, cp))) {
                if (Objects.nonNull(cp) && Objects.nonNull(cp.getIndividual())) {
                    checkFixAddresses(cp.getIndividual().getAddress(), "the controlling person", "W00218", "W00318", acct, errors);
                }
            }
        }

        // Country rules apply only to new or corrected data (OECD1/OECD2).
        int level = Objects.nonNull(acctRep.getDocSpec())
                ? level(acctRep.getDocSpec().getDocTypeIndic()) : -1;
        // Level -1 covers both a missing DocSpec and an unrecognised DocTypeIndic.
        if (level != 1 && level != 2) {
            return;
        }

        if (Objects.nonNull(individual)) {
            // Rules 000302-000304: no uninhabited jurisdiction country codes.
            checkCountries(individual.getResCountryCode(), UNINHABITED_JURISDICTIONS,
                    "uninhabited jurisdiction", "residence country code of the account holder",
                    "000302", acct, errors);
            checkCountries(addressCountries(individual.getAddress()), UNINHABITED_JURISDICTIONS,
                    "uninhabited jurisdiction", "address country code of the account holder",
                    "000303", acct, errors);
            checkCountries(birthCountry(individual), UNINHABITED_JURISDICTIONS,
                    "uninhabited jurisdiction", "country of birth of the account holder",
                    "000304", acct, errors);
            // Rule 000311: no Australian external territory as residence country code.
            checkCountries(individual.getResCountryCode(), EXTERNAL_TERRITORIES,
                    "Australian external territory", "residence country code of the account holder",
                    "000311", acct, errors);
            // Only individual holders of new or corrected records are matched against the
            // undocumented flag.
            checkUndocumented(acctRep, individual, acct, errors);
        }
        if (Objects.nonNull(organisation)) {
            // Rules 000305-000306.
            checkCountries(organisation.getResCountryCode(), UNINHABITED_JURISDICTIONS,
                    "uninhabited jurisdiction", "residence country code of the account holder",
                    "000305", acct, errors);
            checkCountries(addressCountries(organisation.getAddress()), UNINHABITED_JURISDICTIONS,
                    "uninhabited jurisdiction", "address country code of the account holder",
                    "000306", acct, errors);
            // Rule 000312 (same as 000311).
            checkCountries(organisation.getResCountryCode(), EXTERNAL_TERRITORIES,
                    "Australian external territory", "residence country code of the account holder",
                    "000312", acct, errors);
        }
        // This loop mirrors the holder checks for each controlling person's individual. Persons
        // without an individual are skipped inside their scope.
        for (ControllingPersonType cp : acctRep.getControllingPerson()) {
            try (FindingRecorder.Scope ignored = findings.enter(controllingPersonLocation(acctRep, cp))) {
            if (Objects.isNull(cp) || Objects.isNull(cp.getIndividual())) {
                continue;
            }
            PersonPartyType p = cp.getIndividual();
            // Rules 000307-000309.
            checkCountries(p.getResCountryCode(), UNINHABITED_JURISDICTIONS,
                    "uninhabited jurisdiction", "residence country code of the controlling person",
                    "000307", acct, errors);
            checkCountries(addressCountries(p.getAddress()), UNINHABITED_JURISDICTIONS,
                    "uninhabited jurisdiction", "address country code of the controlling person",
                    "000308", acct, errors);
            checkCountries(birthCountry(p), UNINHABITED_JURISDICTIONS,
                    "uninhabited jurisdiction", "country of birth of the controlling person",
                    "000309", acct, errors);
            // Rule 000313 (same as 000311).
            checkCountries(p.getResCountryCode(), EXTERNAL_TERRITORIES,
                    "Australian external territory", "residence country code of the controlling person",
                    "000313", acct, errors);
            }
        }
    }

    /**
     * Rules 000314 and 000318: the UndocumentedAccount indicator must match the
     * residence country codes (AU <-> UndocumentedAccount = true).
     */
    private void checkUndocumented(CorrectableAccountReportType acctRep, PersonPartyType individual,
                                   String acct, List<String> errors) {
        // The account counts as undocumented only when an AccountNumber element exists and isTrue
        // accepts its UndocumentedAccount value. A LinkedHashSet keeps the non-AU codes in order
        // and lists each code once.
        boolean undocumented = Objects.nonNull(acctRep.getAccountNumber())
                && isTrue(acctRep.getAccountNumber().isUndocumentedAccount());
        Set<String> other = new LinkedHashSet<>();
        boolean au = false;
        for (CountryCodeType cc : individual.getResCountryCode()) {
            if (Objects.isNull(cc)) {
                continue;
            }
            if (CountryCodeType.AU.equals(cc)) {
                au = true;
            } else {
                other.add(cc.value());
            }
        }
        // Rule 000314: an undocumented account may only have ResCountryCode AU.
        if (undocumented && !other.isEmpty()) {
            // Example: an undocumented account with [AU, NZ, NZ] reports "found: NZ". An
            // undocumented account with an empty residence list passes both rules.
            errors.add("An undocumented account must have the residence country code AU for the individual account holder, found: " + String.join(", ", other) + rule("000314") + acct);
        }
        // Rule 000318: an AU resident must be reported as undocumented account.
        if (!undocumented && au) {
            // Example: [AU, NZ] with UndocumentedAccount false or unset fails 000318, even though
            // it also lists another country.
            errors.add("An individual account holder with residence country code AU can only be reported as an undocumented account (UndocumentedAccount = true)" + rule("000318") + acct);
        }
    }

    /**
     * Produces nothing when the person is null, has no BirthInfo, or has a birth date that date()
     * cannot turn into a full LocalDate.
     */
    private void checkBirthDateFrom1900(PersonPartyType person, String who, String number,
                                        String acct, List<String> errors) {
        LocalDate birth = birthDate(person);
        if (Objects.nonNull(birth) && birth.isBefore(EARLIEST_BIRTH_DATE)) {
            errors.add("The date of birth of " + who + " must not be before 01/01/1900, found: " + birth + rule(number) + acct);
        }
    }

    /**
     * Document-wide entry point. A null document yields no messages.
     */
    @Override
    protected void validateManaged(CRSOECD crsDoc,
                                   boolean checkTIN,
                                   boolean checkDocRefIDs,
                                   List<String> errors) {
        if (Objects.isNull(crsDoc)) {
            return;
        }

        // Only the exact string "3.0" counts as version 3. A null version, or any other spelling,
        // is treated as an earlier version by every version-dependent rule here.
        boolean v3 = "3.0".equals(crsDoc.getVersion());
        MessageSpecType msgSpec = crsDoc.getMessageSpec();

        // ----- Date- and version-sensitive rules (validateAtDate takes the current time) -----
        validateAtDate(crsDoc, LocalDateTime.now(), errors);

        // ----- Rules 000101/000333: number of CrsBody elements -----
        checkCrsBodyCount(crsDoc, v3, errors);

        // ----- Rule 000330 (CRS 3.0): Message Spec must contain the contact -----
        if (v3 && Objects.nonNull(msgSpec) && isNullOrEmptyOrOnlySpaces(msgSpec.getContact())) {
            // reportAt attaches this message to the message spec location instead of the current
            // scope.
            reportAt(errors, "The Message Spec must contain the contact details (Contact) so that enquiries about the lodgement can be managed" + rule("000330") + ".", messageSpecLocation());
        }

        // ----- Sending Company IN must match the Reporting FI IN -----
        if (Objects.nonNull(msgSpec)) {
            // This check runs whenever a MessageSpec exists, regardless of checkDocRefIDs.
            checkSendingCompanyInEqualsReportingFi(crsDoc, msgSpec.getSendingCompanyIN(), errors);

            // ----- Rules 000007/000039/000131: ATO reference ID format -----
            if (checkDocRefIDs) {
                // checkReferenceIds reads the MessageSpec without a null check, so it relies on
                // the enclosing null guard.
                checkReferenceIds(crsDoc, errors);
            }
        }

        // Data context shared by several account/Reporting FI rules.
        CrsMessageTypeIndicEnumType msgType = Objects.nonNull(msgSpec)
                ? msgSpec.getMessageTypeIndic() : null;
        // The period is null when the MessageSpec or its ReportingPeriod is missing or incomplete.
        // The birth-date-versus-period rule is then skipped.
        LocalDate period = Objects.nonNull(msgSpec) ? date(msgSpec.getReportingPeriod()) : null;
        // A CRS702 message counts as a correction from the start. The first pass below can also
        // turn this flag on, but never off.
        boolean correction = CrsMessageTypeIndicEnumType.CRS_702.equals(msgType);
        boolean testValues = false;

        // This first pass must finish over all bodies before the second pass starts. Rule 000267
        // reads correction, and an OECD2 or OECD3 DocSpec in any body, even a later one, changes
        // the outcome for every body.
        for (CrsBodyType body : crsDoc.getCrsBody()) {
          try (FindingRecorder.Scope ignored = findings.enter(crsBodyLocation(body))) {
            if (Objects.isNull(body)) {
                continue;
            }
            for (DocSpecType ds : docSpecsOf(body)) {
                int lvl = level(ds.getDocTypeIndic());
                // Corrected (OECD2) or deleted (OECD3) records make the message
                // count as a correction.
                correction |= (lvl == 2 || lvl == 3);
                // Any one OECD10 to OECD13 value, in any body, sets the flag for the whole
                // document.
                testValues |= isTestValue(ds.getDocTypeIndic());
            }
          }
        }

        for (CrsBodyType body : crsDoc.getCrsBody()) {
          // ----- Reporting FI rules on the entity document specification -----
          try (FindingRecorder.Scope ignored = findings.enter(crsBodyLocation(body))) {
            if (Objects.isNull(body)) {
                continue;
            }
            CorrectableOrganisationPartyType repFI = body.getReportingFI();
            // The level is -1 when the Reporting FI or its DocSpec is missing. With -1 neither the
            // birth-date check nor rule 000267 applies.
            int fiLevel = Objects.nonNull(repFI) && Objects.nonNull(repFI.getDocSpec())
                    ? level(repFI.getDocSpec().getDocTypeIndic()) : -1;

            // Set only by non-null account reports, so a ReportingGroup that holds only nulls
            // still counts as having no account.
            boolean hasAccount = false;
            for (CrsBodyType.ReportingGroup grp : body.getReportingGroup()) {
                if (Objects.isNull(grp)) {
                    continue;
                }
                for (CorrectableAccountReportType acctRep : grp.getAccountReport()) {
                  try (FindingRecorder.Scope ignored2 = findings.enter(accountLocation(acctRep))) {
                    if (Objects.isNull(acctRep)) {
                        continue;
                    }
                    hasAccount = true;
                    String acct = ". Account: " + crsUtils.getAcctHoldAccountNumber(acctRep);

                    // Rules 000282/000283: birth date not later than the reporting period.
                    if (fiLevel == 1) {
                        // Only runs when the FI level is 1, that is OECD1 or OECD11.
                        checkBirthDateNotAfterPeriod(acctRep, period, acct, errors);
                    }

                    if (v3) {
                        // Rules 000320-000326: AccountType-based rules (CRS 3.0).
                        checkAccountTypeRules(acctRep, acct, errors);
                    }
                  }
                }
            }

            // Rule 000267: new/resent data requires the account reports
            // (OECD1 or OECD0 Reporting FI without any AccountReport). A nil
            // report uses message type CRS703.
            if (!hasAccount
                    && ((fiLevel == 1 && !CrsMessageTypeIndicEnumType.CRS_703.equals(msgType))
                    || (fiLevel == 0 && !correction))) {
                // Example traces: FI level 1 with no accounts under CRS701 fails, while the same
                // under CRS703 passes. FI level 0 with no accounts fails only if the message is
                // neither CRS702 nor contains an OECD2 or OECD3 DocSpec. FI levels 2, 3 and -1
                // never trigger this rule.
                errors.add("The Reporting FI " + crsUtils.getReportingFiName(repFI)
                        + " indicates new data (OECD1) or resent data (OECD0), so the AccountReport section "
                        + "must be provided (nil reports use message type CRS703)" + rule("000267") + ".");
            }
          }
        }

        // Rules 000038/000128: test values (OECD10-OECD13), one note per file.
        if (testValues) {
            // Emitted at most once per document, however many DocSpecs hold test values.
            errors.add("Note: the ATO accepts only the production values OECD0-OECD3 (Reporting FI) and OECD1-OECD3 (account reports); this message contains test values OECD10-OECD13" + rule("000038/000128") + ". A test lodgement is selected in the ATO portal, not in the file.");
        }

        // ----- Rule GE1: non-ASCII characters -----
        validateNonAscii(crsDoc, errors);
    }

    /**
     * Date- and version-sensitive rules, evaluated at the given point in time:
     * <ul>
     *   <li>Rules 000284/000319: from 1 January 2027 only version 3.0 files are accepted; before that date version 3.0 is only noted.</li>
     *   <li>Rule 000011: the reporting period must not be in the future.</li>
     *   <li>Rule 000329 (CRS 3.0): a current-year lodgement may only contain closed accounts.</li>
     *   <li>Rules 000013/000014: the timestamp must not be in the future or before the reporting period.</li>
     * </ul>
     */
    void validateAtDate(CRSOECD crsDoc, LocalDateTime now, List<String> errors) {
        // The reference time is a parameter, so any instant can be evaluated; validateManaged
        // passes LocalDateTime.now(). A null document or time yields nothing.
        if (Objects.isNull(crsDoc) || Objects.isNull(now)) {
            return;
        }
        boolean v3 = "3.0".equals(crsDoc.getVersion());
        String version = crsDoc.getVersion();
        // Examples: at 2027-01-01 or later, a version of "2.0" or null is an error. Before that
        // date, "3.0" gets note 000284, any other non-null version gets a note about the cutover,
        // and a null version gets nothing.
        if (!now.toLocalDate().isBefore(CRS_3_0_CUTOVER)) {
            // Hard cutover rule 000319.
            if (!v3) {
                errors.add("The CRS_OECD version attribute must be 3.0 - from 1 January 2027 the ATO rejects CRS XML 2.0 files (hard cutover)" + rule("000319") + ", found: " + version + ".");
            }
        } else if (v3) {
            // Rule 000284 (note): version 3.0 is accepted only from the cutover.
            errors.add("Note: the ATO accepts CRS XML 3.0 (service crs.0003.lodge.request) only from 1 January 2027; lodgements before that date must use version 2.0" + rule("000284") + ". CRS XML 3.0 files can already be tested in the ATO test environment (EVTE).");
        } else if (Objects.nonNull(version)) {
            errors.add("Note: from 1 January 2027 the ATO accepts only CRS XML 3.0 (hard cutover" + rule("000319") + "); CRS XML " + version + " files lodged after that date are rejected.");
        }

        MessageSpecType msgSpec = crsDoc.getMessageSpec();
        if (Objects.isNull(msgSpec)) {
            return;
        }
        // Only the year of the reporting period matters for 000011 and 000329, but the full date
        // is used for 000014.
        LocalDate period = date(msgSpec.getReportingPeriod());
        if (Objects.nonNull(period)) {
            // Example: with now in 2025, period 2026-01-01 fails 000011. Period 2025-12-31 passes
            // it, but for 3.0 it starts the closed-account check below.
            if (period.getYear() > now.getYear()) {
                // Rule 000011.
                reportAt(errors, "The reporting period year must be less than or equal to the current year, found: "
                        + period.getYear() + rule("000011") + ".", messageSpecLocation());
            } else if (v3 && period.getYear() == now.getYear()) {
                // Rule 000329 (CRS 3.0): an early (same-year) lodgement is only
                // accepted for closed accounts.
                for (CrsBodyType body : crsDoc.getCrsBody()) {
                  try (FindingRecorder.Scope ignored = findings.enter(crsBodyLocation(body))) {
                    if (Objects.isNull(body)) {
                        continue;
                    }
                    for (CrsBodyType.ReportingGroup grp : body.getReportingGroup()) {
                        if (Objects.isNull(grp)) {
                            continue;
                        }
                        for (CorrectableAccountReportType acctRep : grp.getAccountReport()) {
                          try (FindingRecorder.Scope ignored2 = findings.enter(accountLocation(acctRep))) {
                            if (Objects.isNull(acctRep)) {
                                continue;
                            }
                            // An account without an AccountNumber element is treated as not closed
                            // and reported.
                            if (Objects.isNull(acctRep.getAccountNumber())
                                    || !isTrue(acctRep.getAccountNumber().isClosedAccount())) {
                                errors.add("Current year (early) lodgements can only contain closed accounts - the reporting period is in " + now.getYear() + ", but the account is not reported as closed" + rule("000329") + ". Account: " + crsUtils.getAcctHoldAccountNumber(acctRep));
                            }
                          }
                        }
                    }
                  }
                }
            }
        }

        // dateTime returns null unless the timestamp has a full date and an hour, so a date-only
        // timestamp skips both rules below.
        LocalDateTime timestamp = dateTime(msgSpec.getTimestamp());
        if (Objects.nonNull(timestamp)) {
            // Compare at second granularity (the lodged value may carry a
            // fractional part).
            if (timestamp.truncatedTo(ChronoUnit.SECONDS).isAfter(now.truncatedTo(ChronoUnit.SECONDS))) {
                // Comparing in whole seconds means a timestamp in the same second as now is
                // accepted.
                reportAt(errors, "The timestamp must be before the current date and time, found: " + timestamp + rule("000013") + ".", messageSpecLocation());
            }
            // Compares dates only, so a timestamp dated on the reporting period day itself passes.
            if (Objects.nonNull(period) && timestamp.toLocalDate().isBefore(period)) {
                errors.add("The timestamp date must not be before the reporting period " + period + ", found: " + timestamp.toLocalDate() + rule("000014") + ".");
            }
        }
    }

    /**
     * The Sending Company IN must be identical to one of the Reporting FI IN
     * values of each CrsBody element.
     */
    private void checkSendingCompanyInEqualsReportingFi(CRSOECD crsDoc, String sendingIN, List<String> errors) {
        // Requires an exact, case- and space-sensitive string match with at least one Reporting FI
        // IN of each body. A body without a Reporting FI, or one whose INs all differ, gets one
        // message. An empty or absent Sending Company IN skips the whole check.
        if (isNullOrEmpty(sendingIN)) {
            return;
        }
        for (CrsBodyType body : crsDoc.getCrsBody()) {
          try (FindingRecorder.Scope ignored = findings.enter(crsBodyLocation(body))) {
            if (Objects.isNull(body)) {
                continue;
            }
            boolean same = false;
            if (Objects.nonNull(body.getReportingFI())) {
                for (OrganisationINType in : body.getReportingFI().getIN()) {
                    if (Objects.nonNull(in) && sendingIN.equals(in.getValue())) {
                        same = true;
                    }
                }
            }
            if (!same) {
                errors.add("The Sending Company IN and Reporting FI elements must be identical in the report: " + sendingIN + " <> " + crsUtils.getReportingFiTIN(body.getReportingFI()));
            }
          }
        }
    }

    /**
     * Rules 000007/000039/000131: the ATO reference ID format
     * {@code {transmittingCountry}{reportingPeriodYear}{receivingCountry}{sendingCompanyIN}{+}}
     * - a reference ID must start with this prefix and have at least one further
     * character.
     */
    private void checkReferenceIds(CRSOECD crsDoc, List<String> errors) {
        // Relies on the caller for a non-null MessageSpec. Example prefix: transmitting AU, period
        // 2024-12-31, receiving AU and Sending Company IN 12345678901 give "AU2024AU12345678901".
        MessageSpecType msgSpec = crsDoc.getMessageSpec();
        String sendingIN = msgSpec.getSendingCompanyIN();
        if (isNullOrEmpty(sendingIN)) {
            // This message replaces all three format checks, because the prefix cannot be built
            // without the IN.
            errors.add("Without the Sending Company IN the ATO reference ID format (AU<year>AU<Sending Company IN>...) cannot be checked.");
            return;
        }
        LocalDate period = date(msgSpec.getReportingPeriod());
        if (Objects.isNull(msgSpec.getTransmittingCountry())
                || Objects.isNull(msgSpec.getReceivingCountry())
                || Objects.isNull(period)) {
            // A missing country code or an incomplete reporting period skips every format check
            // silently.
            return;
        }
        String prefix = msgSpec.getTransmittingCountry().value() + period.getYear()
                + msgSpec.getReceivingCountry().value() + sendingIN;
        String expected = " - expected: " + prefix
                + " followed by at least one further character (sending country, year of the reporting period, "
                + "receiving country, Sending Company IN, unique reference)";

        // Rule 000007: MessageRefId format.
        if (!isNullOrEmpty(msgSpec.getMessageRefId()) && !atoFormat(msgSpec.getMessageRefId(), prefix)) {
            reportAt(errors, "Invalid MessageRefId: " + msgSpec.getMessageRefId() + expected + rule("000007") + ".", messageSpecLocation());
        }

        for (CrsBodyType body : crsDoc.getCrsBody()) {
          try (FindingRecorder.Scope ignored = findings.enter(crsBodyLocation(body))) {
            if (Objects.isNull(body)) {
                continue;
            }
            // Rule 000039: Reporting FI DocRefId format.
            CorrectableOrganisationPartyType repFI = body.getReportingFI();
            if (Objects.nonNull(repFI) && Objects.nonNull(repFI.getDocSpec())
                    && !isNullOrEmpty(repFI.getDocSpec().getDocRefId())
                    && !atoFormat(repFI.getDocSpec().getDocRefId(), prefix)) {
                errors.add("Invalid DocRefId: " + repFI.getDocSpec().getDocRefId()
                        + " for Reporting FI: " + crsUtils.getReportingFiName(repFI) + expected + rule("000039") + ".");
            }
            // Rule 000131: AccountReport DocRefId format.
            for (CrsBodyType.ReportingGroup grp : body.getReportingGroup()) {
                if (Objects.isNull(grp)) {
                    continue;
                }
                for (CorrectableAccountReportType acctRep : grp.getAccountReport()) {
                  try (FindingRecorder.Scope ignored2 = findings.enter(accountLocation(acctRep))) {
                    if (Objects.isNull(acctRep) || Objects.isNull(acctRep.getDocSpec())
                            || isNullOrEmpty(acctRep.getDocSpec().getDocRefId())) {
                        continue;
                    }
                    String docRef = acctRep.getDocSpec().getDocRefId();
                    if (!atoFormat(docRef, prefix)) {
                        errors.add("Invalid DocRefId: " + docRef + " for account: "
                                + crsUtils.getAcctHoldAccountNumber(acctRep) + expected + rule("000131") + ".");
                    }
                  }
                }
            }
          }
        }
    }

    /**
     * Requires a non-null id, which callers ensure with isNullOrEmpty. For the prefix
     * "AU2024AU123", "AU2024AU123" alone fails because nothing follows the prefix, while
     * "AU2024AU123X" passes.
     */
    private static boolean atoFormat(String id, String prefix) {
        return id.startsWith(prefix) && id.length() > prefix.length();
    }

    /**
     * Rules 000282/000283: the date of birth of the account holder and each
     * controlling person must not be later than the reporting period.
     */
    private void checkBirthDateNotAfterPeriod(CorrectableAccountReportType acctRep, LocalDate period,
                                              String acct, List<String> errors) {
        // Compares full dates. For period 2024-12-31, a birth date of 2025-01-01 fails and
        // 2024-12-31 passes.
        if (Objects.isNull(period)) {
            return;
        }
        AccountHolderType holder = acctRep.getAccountHolder();
        LocalDate birth = birthDate(Objects.nonNull(holder) ? holder.getIndividual() : null);
        if (Objects.nonNull(birth) && birth.isAfter(period)) {
            errors.add("The date of birth of the account holder must not be later than the reporting period " + period + ", found: " + birth + rule("000282") + acct);
        }
        for (ControllingPersonType cp : acctRep.getControllingPerson()) {
          try (FindingRecorder.Scope ignored = findings.enter(controllingPersonLocation(acctRep, cp))) {
            // The same variable is reused for each person. A null person or unreadable birth date
            // resets it to null, so no earlier value leaks into the check.
            birth = Objects.nonNull(cp) ? birthDate(cp.getIndividual()) : null;
            if (Objects.nonNull(birth) && birth.isAfter(period)) {
                errors.add("The date of birth of the controlling person must not be later than the reporting period " + period + ", found: " + birth + rule("000283") + acct);
            }
          }
        }
    }

    /**
     * Version 3.0 AccountType rules:
     * <ul>
     *   <li>Rules 000320/000321: account number type consistent with the account type (000320 for OECD606, 000321 otherwise).</li>
     *   <li>Rule 000322: an Equity Interest Type must only be set for account type CRS1104.</li>
     *   <li>Rule 000323: account type CRS1103 requires account number type OECD605.</li>
     *   <li>Rules 000324/000325/000326: the payment types per account type.</li>
     * </ul>
     */
    private void checkAccountTypeRules(CorrectableAccountReportType acctRep, String acct, List<String> errors) {
        // Without an AccountType every rule in this method is skipped.
        CrsAccountTypeEnumType accountType = acctRep.getAccountType();
        if (Objects.isNull(accountType)) {
            return;
        }
        AcctNumberTypeEnumType numberType = ValidatorUtils.accountNumberType(acctRep);

        // Rules 000320/000321: depository account number type consistency.
        String depository = AcctNumberTypeEnumType.OECD_606.equals(numberType) ? "000320" : "000321";
        // The rule number depends only on the number type: OECD606 selects 000320, and every other
        // value, including null, selects 000321. The check itself is done by ValidatorUtils.
        ValidatorUtils.checkDepositoryAccountNumberType(acctRep, accountType, rule(depository) + acct, errors);

        // Rule 000322: Equity Interest Type only for account type 1104.
        AccountHolderType holder = acctRep.getAccountHolder();
        // Only a non-empty EquityInterestType list on the holder triggers this rule. A missing
        // holder is never reported.
        if (Objects.nonNull(holder) && !holder.getEquityInterestType().isEmpty()
                && !CrsAccountTypeEnumType.CRS_1104.equals(accountType)) {
            errors.add("An Equity Interest Type can only be reported for account type CRS1104 (Debt or Equity Interest in Investment Entity), found " + accountType.value() + rule("000322") + acct);
        }
        // Rule 000323: account type 1103 requires account number type 605.
        if (CrsAccountTypeEnumType.CRS_1103.equals(accountType)
                && Objects.nonNull(numberType)
                && !AcctNumberTypeEnumType.OECD_605.equals(numberType)) {
            // A missing account number type is not reported under this rule.
            errors.add("Account type CRS1103 (Cash Value Insurance Contract or Annuity Contract) requires account number type OECD605 (Other), found " + numberType.value() + rule("000323") + acct);
        }
        // Rules 000324/000325/000326: payment types.
        String payment = CrsAccountTypeEnumType.CRS_1101.equals(accountType) ? "000324"
                : CrsAccountTypeEnumType.CRS_1104.equals(accountType) ? "000325" : "000326";
        // CRS1101 selects 000324, CRS1104 selects 000325, and every other account type selects
        // 000326. ValidatorUtils performs the payment check.
        ValidatorUtils.checkPaymentTypes(acctRep, accountType, rule(payment) + acct, errors);
    }

    /**
     * BDE rule GE1: non-ASCII characters in the document. ASCII (0x00-0x7F) is
     * always allowed; characters from the translation list only trigger a
     * warning (the ATO converts them before the validation), and all other
     * characters are an error.
     */
    private void validateNonAscii(CRSOECD crsDoc, List<String> errors) {
        // The callback runs once per character value reported by walkCharacterValuesLocated. The
        // two sets are rebuilt for each value, so a repeated character is listed once per value,
        // but each affected value gets its own message.
        walkCharacterValuesLocated(crsDoc, (value, element, path, reference) -> {
            Set<String> rejected = new LinkedHashSet<>();
            Set<String> converted = new LinkedHashSet<>();
            // codePoints keeps surrogate pairs together, so a character outside the Basic
            // Multilingual Plane is looked up and shown as one code point.
            value.codePoints()
                    .filter(cp -> cp > 0x7F)
                    .forEach(cp -> {
                        String to = NON_ASCII_CONVERSION.get(cp);
                        // %04X pads to four hex digits: code point 233 appears as "U+00E9", and
                        // larger code points print more digits.
                        String shown = "'" + new String(Character.toChars(cp)) + "' (U+" + String.format("%04X", cp) + ")";
                        if (Objects.isNull(to)) {
                            rejected.add(shown);
                        } else {
                            converted.add(shown + " -> '" + to + "'");
                        }
                    });
            // The Document Reference ID is appended only when it is present and not blank.
            String where = " in element " + element + ", path: " + path
                    + (Objects.nonNull(reference) && !reference.trim().isEmpty()
                    ? ", Document Reference ID: " + reference : "");
            // One value can produce both an error and a warning when it mixes listed and unlisted
            // characters.
            if (!rejected.isEmpty()) {
                errors.add("The ATO rejects files with characters outside ASCII (BDE rule GE1): "
                        + String.join(", ", rejected) + where + " - replace them with ASCII characters.");
            }
            if (!converted.isEmpty()) {
                errors.add("WARNING: the ATO converts characters outside ASCII before the validation and reports a warning (BDE rule GE1, non-ASCII character translation list): "
                        + String.join(", ", converted) + where + ".");
            }
            return null;
        });
    }

    // ----- Shared helpers -----

    private static void checkCountries(List<CountryCodeType> codes, List<String> blocked, String kind,
                                       String field, String number, String acct, List<String> errors) {
        // Each listed code that appears in the blocked list produces its own message. A code
        // repeated in the input is therefore reported once for each repeat, and null entries are
        // skipped.
        if (Objects.isNull(codes)) {
            return;
        }
        for (CountryCodeType cc : codes) {
            if (Objects.nonNull(cc) && blocked.contains(cc.value())) {
                errors.add("Country code " + cc.value() + " (" + kind + ") must not be used as " + field
                        + " when new or corrected information is provided" + rule(number) + acct);
            }
        }
    }

    /**
     * Warnings: Street and Postcode should be present when the AddressFix
     * format is used.
     */
    private static void checkFixAddresses(List<AddressType> addresses, String who, String streetRule,
                                          String postcodeRule, String acct, List<String> errors) {
        // Only address content elements whose value is an AddressFixType are inspected, so an
        // address given only in free-text form produces no warning. Every AddressFix element is
        // checked for Street and Postcode on its own.
        if (Objects.isNull(addresses)) {
            return;
        }
        for (AddressType address : addresses) {
            if (Objects.isNull(address) || Objects.isNull(address.getContent())) {
                continue;
            }
            for (JAXBElement<?> element : address.getContent()) {
                if (Objects.isNull(element) || !(element.getValue() instanceof AddressFixType)) {
                    continue;
                }
                AddressFixType fix = (AddressFixType) element.getValue();
                if (isNullOrEmptyOrOnlySpaces(fix.getStreet())) {
                    errors.add("WARNING: Street should be provided when the AddressFix format is used - address of " + who + rule(streetRule) + acct);
                }
                if (isNullOrEmptyOrOnlySpaces(fix.getPostCode())) {
                    errors.add("WARNING: Postcode should be provided when the AddressFix format is used - address of " + who + rule(postcodeRule) + acct);
                }
            }
        }
    }

    /**
     * Collects codes only from content elements named CountryCode with a CountryCodeType value.
     * Returns an empty list, never null, when there are no addresses.
     */
    private static List<CountryCodeType> addressCountries(List<AddressType> addresses) {
        List<CountryCodeType> codes = new ArrayList<>();
        if (Objects.isNull(addresses)) {
            return codes;
        }
        for (AddressType address : addresses) {
            if (Objects.isNull(address) || Objects.isNull(address.getContent())) {
                continue;
            }
            for (JAXBElement<?> element : address.getContent()) {
                if (Objects.nonNull(element) && "CountryCode".equals(element.getName().getLocalPart())
                        && element.getValue() instanceof CountryCodeType) {
                    codes.add((CountryCodeType) element.getValue());
                }
            }
        }
        return codes;
    }

    /**
     * Returns a list of zero or one codes, so the result can be passed straight to checkCountries.
     */
    private static List<CountryCodeType> birthCountry(PersonPartyType person) {
        if (Objects.isNull(person) || Objects.isNull(person.getBirthInfo())
                || Objects.isNull(person.getBirthInfo().getCountryInfo())
                || Objects.isNull(person.getBirthInfo().getCountryInfo().getCountryCode())) {
            return Collections.emptyList();
        }
        return Collections.singletonList(person.getBirthInfo().getCountryInfo().getCountryCode());
    }

    /**
     * Returns null when no usable birth date exists. Callers treat null as "nothing to check".
     */
    private static LocalDate birthDate(PersonPartyType person) {
        if (Objects.isNull(person) || Objects.isNull(person.getBirthInfo())) {
            return null;
        }
        return date(person.getBirthInfo().getBirthDate());
    }

    /**
     * Converts a (possibly partial) XML calendar value to a LocalDate; returns
     * null unless the date part is fully specified and valid.
     */
    private static LocalDate date(XMLGregorianCalendar cal) {
        // Any time part or timezone is ignored. Partial values such as a year-month without a day
        // give null, and LocalDate.of rejecting an impossible date also gives null instead of an
        // exception.
        if (Objects.isNull(cal)
                || cal.getYear() == DatatypeConstants.FIELD_UNDEFINED
                || cal.getMonth() == DatatypeConstants.FIELD_UNDEFINED
                || cal.getDay() == DatatypeConstants.FIELD_UNDEFINED) {
            return null;
        }
        try {
            return LocalDate.of(cal.getYear(), cal.getMonth(), cal.getDay());
        } catch (RuntimeException ex) {
            return null;
        }
    }

    /**
     * {@link #date(XMLGregorianCalendar)} plus the time part, when the value
     * has one.
     */
    private static LocalDateTime dateTime(XMLGregorianCalendar cal) {
        // Needs a full date and at least an hour. The conversion goes through an Instant into the
        // system default zone, so a value with an explicit offset is shifted to local time, and
        // fractional seconds are kept.
        if (Objects.isNull(date(cal)) || cal.getHour() == DatatypeConstants.FIELD_UNDEFINED) {
            return null;
        }
        try {
            return LocalDateTime.ofInstant(cal.toGregorianCalendar().toInstant(), ZoneId.systemDefault());
        } catch (RuntimeException ex) {
            return null;
        }
    }

    /**
     * Lists the Reporting FI DocSpec first, then every account report DocSpec, skipping nulls. The
     * body must be non-null, which both callers ensure.
     */
    private static List<DocSpecType> docSpecsOf(CrsBodyType body) {
        List<DocSpecType> specs = new ArrayList<>();
        if (Objects.nonNull(body.getReportingFI()) && Objects.nonNull(body.getReportingFI().getDocSpec())) {
            specs.add(body.getReportingFI().getDocSpec());
        }
        for (CrsBodyType.ReportingGroup grp : body.getReportingGroup()) {
            if (Objects.isNull(grp)) {
                continue;
            }
            for (CorrectableAccountReportType acctRep : grp.getAccountReport()) {
                if (Objects.nonNull(acctRep) && Objects.nonNull(acctRep.getDocSpec())) {
                    specs.add(acctRep.getDocSpec());
                }
            }
        }
        return specs;
    }

    /** DocTypeIndic level: 0 = resent (OECD0/10), 1 = new (OECD1/11),
     * 2 = corrected (OECD2/12), 3 = deleted (OECD3/13), -1 = not set. */
    private static int level(OECDDocTypeIndicEnumType t) {
        // Test and production values map to the same level, so OECD12 gives 2 just like OECD2. Any
        // other constant falls to the default -1.
        if (Objects.isNull(t)) {
            return -1;
        }
        switch (t) {
            case OECD_0:
            case OECD_10:
                return 0;
            case OECD_1:
            case OECD_11:
                return 1;
            case OECD_2:
            case OECD_12:
                return 2;
            case OECD_3:
            case OECD_13:
                return 3;
            default:
                return -1;
        }
    }

    /**
     * Only the four test constants return true. A null value returns false.
     */
    private static boolean isTestValue(OECDDocTypeIndicEnumType t) {
        return OECDDocTypeIndicEnumType.OECD_10.equals(t)
                || OECDDocTypeIndicEnumType.OECD_11.equals(t)
                || OECDDocTypeIndicEnumType.OECD_12.equals(t)
                || OECDDocTypeIndicEnumType.OECD_13.equals(t);
    }
}
