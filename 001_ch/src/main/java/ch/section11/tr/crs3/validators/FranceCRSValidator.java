package ch.section11.tr.crs3.validators;

import static java.util.Objects.isNull;
import static java.util.Objects.nonNull;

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
import ch.section11.tr.crs3.OrganisationPartyType;
import ch.section11.tr.crs3.PersonPartyType;
import ch.section11.tr.crs3.TINType;
import ch.section11.tr.finding.FindingRecorder;
import ch.section11.tr.util.DocRefIdRules;
import ch.section11.tr.util.MessageRefIdRules;
import ch.section11.tr.util.TinRules;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * CRS 3 validator for France - based on the modalities of the DGFiP (cahier des charges v3.7).
 * <p>DGFiP-specific:</p>
 * <ul>
 * <li>max. 100 MB per file and at most 32000 account reports; larger files must be split
 *     ("Split & Save")</li>
 * <li>Transmitting/Receiving Country Code are restricted to FR, NC, MF or BL</li>
 * <li>one file may only contain Reporting Financial Institutions with the same residence
 *     country code (FR or MF or BL)</li>
 * <li>birth dates may not lie before 01.01.1901 or after the reporting year</li>
 * <li>all TINs must carry the attribute "issuedBy"</li>
 * <li>no blank contents are allowed in the elements TIN, IN, Name, LastName, City
 *     (of a fixed address) and AddressFree</li>
 * <li>the characters '#' and '›' are forbidden in all elements</li>
 * </ul>
 */
public class FranceCRSValidator extends AbstractBaseCRSValidator {

    /** Country codes allowed for the Transmitting/Receiving Country Code. */
    private static final Set<CountryCodeType> MESSAGE_COUNTRIES =
            Collections.unmodifiableSet(EnumSet.of(CountryCodeType.FR, CountryCodeType.NC, CountryCodeType.MF, CountryCodeType.BL));

    /** Country codes allowed for the residence country code of the Reporting FI. */
    private static final Set<CountryCodeType> RESIDENCE_COUNTRIES =
            Collections.unmodifiableSet(EnumSet.of(CountryCodeType.FR, CountryCodeType.MF, CountryCodeType.BL));

    /** The Sending Company IN must be the SIREN or IDSP of the filer (9 characters). */
    private static final Pattern SENDING_COMPANY_IN_PATTERN = Pattern.compile("[A-Za-z0-9]{9}");

    /** DGFiP format of the Message Ref ID: IF_<year>_<part 3>_<part 4>. */
    private static final Pattern MESSAGE_REF_ID_PATTERN = Pattern.compile("IF_20[1-9][0-9]_.+_.+");

    /** The Message Ref ID may have at most 170 characters (control CV02). */
    private static final int MAX_MESSAGE_REF_ID_LENGTH = 170;

    /** Allowed characters of the Document Reference ID: 1 to 200 of 0-9, a-z, A-Z, '+', ',', '-', '.', ':', '=', '_'. */
    private static final Pattern DOC_REF_ID_PATTERN = Pattern.compile("[0-9A-Za-z+,\\-.:=_]{1,200}");

    /** The GIIN pattern, no longer accepted as IN issued by FR. */
    private static final Pattern GIIN_PATTERN = Pattern.compile("[A-Za-z0-9]{6}\\.[A-Za-z0-9]{5}\\.[A-Za-z]{2}\\.[0-9]{3}");

    /** "For IN issued by FR, use the following INType: SIRET/SIREN/IDSP (LEI or AMF if
     * entity without identification number)". */
    private static final Set<String> FR_IN_TYPES = Collections
            .unmodifiableSet(new HashSet<>(Arrays.asList("SIRET", "SIREN", "IDSP", "LEI", "AMF")));

    /** Allowed values of the element Warning. */
    private static final Set<String> WARNING_VALUES = Collections.unmodifiableSet(new HashSet<>(Arrays.asList("1", "2", "3", "4")));

    /** At most 32000 account reports per file (cahier des charges v3.7 5.2.4). */
    private static final int MAX_ACCOUNT_REPORTS = 32000;

    /** Earliest allowed birth date (DGFiP control 9). */
    private static final LocalDate EARLIEST_BIRTH_DATE = LocalDate.of(1901, 1, 1);

    /** Elements in which no blank contents are allowed (DGFiP control CV02). */
    private static final Set<String> NO_BLANK_ELEMENTS = Collections
            .unmodifiableSet(new LinkedHashSet<>(Arrays.asList("TIN", "IN", "Name", "LastName", "City", "AddressFree")));

    @Override
    public int getMaxFileSizeInMB() {
        return 100;
    }

    @Override
    public int getMaxAccountHolder() {
        // This is the same account-report limit that is enforced by count in validateManaged.
        return MAX_ACCOUNT_REPORTS;
    }

    @Override
    public CountryCodeType getDefaultCountryCode() {
        return CountryCodeType.FR;
    }

    @Override
    public CurrCodeType getDefaultCurrencyCode() {
        return CurrCodeType.EUR;
    }

    @Override
    public DocRefIdRules getDocRefIDRule() {
        return DocRefIdRules.CRS_FR;
    }

    @Override
    public MessageRefIdRules getMsgRefIDRule() {
        return MessageRefIdRules.CRS_FR;
    }

    @Override
    public TinRules tinRule() {
        return TinRules.FR_TIN;
    }

    @Override
    public String getName() {
        return "France";
    }

    @Override
    protected void validateManagedMessageSpec(MessageSpecType mSpec, List<String> errors) {
        if (nonNull(mSpec)) {
            // A missing country code is not reported here. Only a present code outside
            // MESSAGE_COUNTRIES is reported.
            if (nonNull(mSpec.getTransmittingCountry()) && !MESSAGE_COUNTRIES.contains(mSpec.getTransmittingCountry())) {
                errors.add("Transmitting Country Code must be FR, NC, MF or BL (DGFiP control 24, cahier des charges v3.7 zone 1.2).");
            }
            if (nonNull(mSpec.getReceivingCountry()) && !MESSAGE_COUNTRIES.contains(mSpec.getReceivingCountry())) {
                errors.add("Receiving Country Code must be FR, NC, MF or BL (DGFiP control 24, cahier des charges v3.7 zone 1.3).");
            }
            if (CrsMessageTypeIndicEnumType.CRS_703.equals(mSpec.getMessageTypeIndic())) {
                errors.add("Message Type Indicator: La présence de la valeur CRS703 sera un motif de rejet.");
            }
            String sendingIn = mSpec.getSendingCompanyIN();
            // A missing or empty Sending Company IN is not reported here. Only a present value of
            // the wrong shape is reported.
            if (!isNullOrEmpty(sendingIn) && !SENDING_COMPANY_IN_PATTERN.matcher(sendingIn).matches()) {
                errors.add("Sending Company IN must be the SIREN or IDSP of the filer with 9 alphanumeric characters (DGFiP control CV03, cahier des charges v3.7 5.3.1.4): "
                        + sendingIn);
            }
            String msgRefId = mSpec.getMessageRefId();
            if (!isNullOrEmpty(msgRefId)) {
                // The pattern has no upper length, so the 170-character limit is checked
                // separately. Because ".+" is greedy, parts 3 and 4 may themselves contain
                // underscores: "IF_2024_A_B_C" matches. The year group accepts only 2010 to 2099.
                if (!MESSAGE_REF_ID_PATTERN.matcher(msgRefId).matches() || msgRefId.length() > MAX_MESSAGE_REF_ID_LENGTH) {
                    errors.add("Message Reference ID " + msgRefId
                            + " is not of the DGFiP format IF_<year 2010-2099>_<part 3>_<part 4> with at most "
                            + MAX_MESSAGE_REF_ID_LENGTH + " characters (control CV02, cahier des charges v3.7 p. 84).");
                }
            }
            String warning = mSpec.getWarning();
            // A missing Warning is an error, not a skip. Values are compared as exact strings, so
            // " 1" or "01" is rejected.
            if (isNull(warning) || !WARNING_VALUES.contains(warning)) {
                errors.add("The element Warning must contain one of the values 1, 2, 3 or 4 "
                        + "(1 = ACPR only, 2 = AMF only, 3 = ACPR and AMF, 4 = neither; "
                        + "DGFiP control 28, cahier des charges v3.7 zone 1.5)"
                        + (isNull(warning) ? "." : ", found: " + warning));
            }
            // the element Contact is not used by the DGFiP (cahier des charges v3.7 zone 1.6:
            // "ne pas utiliser")
            if (!isNullOrEmptyOrOnlySpaces(mSpec.getContact())) {
                errors.add("Note: The DGFiP does not use the element Contact (cahier des charges v3.7 zone 1.6: \"ne pas utiliser\").");
            }
        }
    }

    @Override
    protected void validateManaged(CRSOECD crsDoc, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) {
        if (isNull(crsDoc)) {
            return;
        }

        // Exceeding the limit is reported, but validation of the file continues.
        int accountReports = ValidatorUtils.countAccountReports(crsDoc);
        if (accountReports > MAX_ACCOUNT_REPORTS) {
            errors.add("At most " + MAX_ACCOUNT_REPORTS + " account reports are allowed in one file, found: " + accountReports
                    + " - use Split & Save (DGFiP, cahier des charges v3.7 5.2.4).");
        }

        MessageSpecType msgSpec = crsDoc.getMessageSpec();
        // checkBirthDates treats Integer.MIN_VALUE as an unknown reporting year.
        int year = ValidatorUtils.reportingYear(msgSpec);
        // This is computed once for the whole document. A single correction indicator in any body
        // makes every Reporting FI in the file eligible for the OECD0/OECD10 exemption at the
        // account-report check.
        boolean correction = isCorrectionMessage(crsDoc);
        // residence country codes of all Reporting FIs of the file (DGFiP control 23)
        Set<CountryCodeType> fiCountries = new LinkedHashSet<>();
        for (CrsBodyType body : crsDoc.getCrsBody()) {
            // The scope is entered before the null check. Because it is a try-with-resources, the
            // continue still closes it.
            try (FindingRecorder.Scope ignoredStructuralScope = findings.enter(crsBodyLocation(body))) {
                if (isNull(body)) {
                    continue;
                }
                CorrectableOrganisationPartyType fi = body.getReportingFI();
                String fiName = crsUtils.getReportingFiName(fi);
                if (nonNull(fi)) {
                    Set<CountryCodeType> own = new LinkedHashSet<>();
                    for (CountryCodeType cc : fi.getResCountryCode()) {
                        if (isNull(cc)) {
                            continue;
                        }
                        // NC is added before it is checked. An FI carrying FR and NC therefore
                        // gets the NC note and also the control 21 "only one code" error.
                        own.add(cc);
                        if (CountryCodeType.NC.equals(cc)) {
                            errors.add("Note: DGFiP control 21 lists only FR, MF and BL as residence country code of the Reporting FI "
                                    + fiName + " (zone 2.1.1 also names NC) - please check before filing.");
                        } else if (!RESIDENCE_COUNTRIES.contains(cc)) {
                            errors.add("The residence country code of the Reporting FI " + fiName
                                    + " must be FR, MF or BL, found: " + cc.value() + " (DGFiP control 21).");
                        }
                    }
                    // Duplicates collapse in the set. FR listed twice gives size 1 and no error;
                    // FR and MF gives size 2 and an error.
                    if (own.size() > 1) {
                        errors.add("The Reporting FI " + fiName
                                + " must carry only one of the codes FR, MF or BL as residence country code, found: " + own
                                + " (DGFiP control 21, cahier des charges v3.7 zone 2.1.1).");
                    }
                    // Codes that are not allowed are collected too. A file with one FI on FR and
                    // another on DE gets both the control 21 and the control 23 findings.
                    fiCountries.addAll(own);
                }

                boolean hasAccount = false;
                for (CrsBodyType.ReportingGroup grp : body.getReportingGroup()) {
                    if (isNull(grp)) {
                        continue;
                    }
                    for (CorrectableAccountReportType acctRep : grp.getAccountReport()) {
                        // each account report gets its own finding location
                        try (FindingRecorder.Scope ignoredAccountScope = findings.enter(accountLocation(acctRep))) {
                            if (isNull(acctRep)) {
                                continue;
                            }
                            // Only non-null account reports count. A reporting group holding only
                            // null entries still leaves the FI without an account.
                            hasAccount = true;
                            checkBirthDates(acctRep, year, errors);
                        }
                    }
                }

                // the Reporting FI may be without account report if it is itself
                // corrected or deleted (DGFiP control 10)
                OECDDocTypeIndicEnumType fiType = isNull(fi) || isNull(fi.getDocSpec()) ? null : fi.getDocSpec().getDocTypeIndic();
                boolean fiCorrection = isCorrectionType(fiType);
                // a Reporting FI with OECD0 or OECD10 inside a correction message may also be
                // without account report
                boolean resentInCorrection = correction && (OECDDocTypeIndicEnumType.OECD_0.equals(fiType)
                        || OECDDocTypeIndicEnumType.OECD_10.equals(fiType));
                // Example: a CRS701 file whose FI has OECD1 and no account report gives an error.
                // The same FI with OECD0 in a file marked CRS702 gives none. A null FI is never
                // reported here.
                if (nonNull(fi) && !hasAccount && !fiCorrection && !resentInCorrection) {
                    errors.add("The Reporting FI " + fiName
                            + " has no account report - an AccountReport is mandatory unless the Reporting FI itself is corrected or deleted (DGFiP control 10).");
                }
            }
        }
        // With a single CrsBody, mixed codes can only come from one FI, and that is already
        // reported by control 21 at the own.size() check. The body count guard keeps the same case
        // from being reported twice.
        if (crsDoc.getCrsBody().size() > 1 && fiCountries.size() > 1) {
            errors.add("All Reporting FIs of one file must carry the same residence country code, found: " + fiCountries
                    + " (DGFiP control 23).");
        }

        // character checks on all elements: '#' and '›' (also as U+009B) are forbidden in all
        // elements, blank contents and line breaks only in the elements of NO_BLANK_ELEMENTS
        walkCharacterValuesLocated(crsDoc, (value, element, path, reference) -> {
            // character references ("&#") are not counted as '#'
            boolean hash = value.replace("&#", "").indexOf('#') >= 0;
            // Both the single guillemet U+203A and the C1 control U+009B count as '›'. If a value
            // has both '#' and '›', one finding lists both, separated by ", ".
            boolean guillemet = value.indexOf('\u203A') >= 0 || value.indexOf('\u009B') >= 0;
            if (hash || guillemet) {
                errors.add("Element: " + element + " contains a character the DGFiP does not allow ("
                        + (hash ? "'#'" : "") + (hash && guillemet ? ", " : "")
                        + (guillemet ? "'›'" : "") + "; cahier des charges v3.7 5.2.7), "
                        + path + referenceText(reference));
            }
            // City is only checked inside a fixed address
            if (NO_BLANK_ELEMENTS.contains(element) && (!"City".equals(element) || path.contains("AddressFix"))) {
                // spaces and tabs count as blank
                boolean blank = value.replace('\t', ' ').trim().isEmpty();
                boolean lineBreak = value.indexOf('\n') >= 0 || value.indexOf('\r') >= 0;
                // trim() also strips line feeds and carriage returns, so a value like "\r\n" gets
                // the blank message. The line-break message only fires for values with other
                // content, such as "Paris\n".
                if (blank) {
                    errors.add(blankValueMessage(
                            "Element: " + element + " must contain a character other than space and tab "
                                    + "(DGFiP control CV02, cahier des charges v3.7 p. 84), " + path + referenceText(reference),
                            "Element: " + element + " contains only spaces or tabs (rejected by DGFiP control CV02, "
                                    + "cahier des charges v3.7 p. 84), " + path + referenceText(reference)));
                } else if (lineBreak) {
                    errors.add("Element: " + element + " must not contain a line feed or carriage return "
                            + "(DGFiP control CV02, cahier des charges v3.7 p. 84), " + path + referenceText(reference));
                }
            }
            return null;
        });
    }

    /**
     * Checks the birth dates of all persons of the account report against the control
     * 9 of the DGFiP (01.01.1901 .. reporting year).
     */
    private void checkBirthDates(CorrectableAccountReportType acctRep, int year, List<String> errors) {
        List<PersonPartyType> persons = new ArrayList<>();
        if (nonNull(acctRep.getAccountHolder()) && nonNull(acctRep.getAccountHolder().getIndividual())) {
            persons.add(acctRep.getAccountHolder().getIndividual());
        }
        for (ControllingPersonType cp : acctRep.getControllingPerson()) {
            // Birth-date findings are written after these scopes are closed. Findings for
            // controlling persons are therefore recorded under the account report location.
            try (FindingRecorder.Scope ignoredPersonScope = findings.enter(controllingPersonLocation(acctRep, cp))) {
                if (nonNull(cp) && nonNull(cp.getIndividual())) {
                    persons.add(cp.getIndividual());
                }
            }
        }
        for (PersonPartyType person : persons) {
            LocalDate birth = ValidatorUtils.birthDate(person);
            if (isNull(birth)) {
                continue;
            }
            // Integer.MIN_VALUE: the reporting year is unknown
            boolean tooLate = year != Integer.MIN_VALUE && birth.getYear() > year;
            // The upper bound compares only the year. With reporting year 2023, 1900-12-31 and
            // 2024-01-01 are rejected and 2023-12-31 passes. If the year is unknown, only the 1901
            // lower bound applies.
            if (birth.isBefore(EARLIEST_BIRTH_DATE) || tooLate) {
                errors.add("Birth date " + birth + " of " + crsUtils.getIndividualName(person)
                        + " must lie between 01.01.1901 and 31.12."
                        + (year != Integer.MIN_VALUE ? year : "<reporting year>")
                        + " (DGFiP control 9). Account: " + crsUtils.getAcctHoldAccountNumber(acctRep));
            }
        }
    }

    @Override
    protected void validateManagedAccountReport(CorrectableAccountReportType acctRep, boolean checkTIN, boolean checkDocRefIDs,
            List<String> errors) {
        // for undocumented accounts (Undocumented Account = TRUE) the residence country
        // code of the account holder must be FR, MF or BL (DGFiP control 20)
        if (isNull(acctRep) || isNull(acctRep.getAccountNumber()) || !isTrue(acctRep.getAccountNumber().isUndocumentedAccount())
                || isNull(acctRep.getAccountHolder())) {
            // Only accounts explicitly flagged as undocumented and having an account holder are
            // checked.
            return;
        }
        AccountHolderType holder = acctRep.getAccountHolder();
        // The individual takes precedence over the organisation. A holder with neither yields an
        // empty list, so nothing is reported.
        List<CountryCodeType> codes = nonNull(holder.getIndividual()) ? holder.getIndividual().getResCountryCode()
                : nonNull(holder.getOrganisation()) ? holder.getOrganisation().getResCountryCode() : Collections.emptyList();
        for (CountryCodeType cc : codes) {
            if (nonNull(cc) && !RESIDENCE_COUNTRIES.contains(cc)) {
                errors.add("Undocumented account " + crsUtils.getAcctHoldAccountNumber(acctRep)
                        + ": the residence country code of the account holder must be FR, MF or BL, found: "
                        + cc.value() + " (DGFiP control 20).");
            }
        }
    }

    @Override
    protected void validateManagedDocSpec(DocSpecType docSpec, boolean checkTIN, boolean checkDocRefIDs, String elementID,
            List<String> errors) {
        if (isNull(docSpec)) {
            return;
        }
        checkReferenceCharacters("Document Reference ID", docSpec.getDocRefId(), elementID, errors);
        // The CorrDocRefId follows the same character rule as the DocRefId.
        checkReferenceCharacters("Corresponding Document Reference ID", docSpec.getCorrDocRefId(), elementID, errors);
    }

    /** DGFiP control CV02: only 0-9, a-z, A-Z, '+', ',', '-', '.', ':', '=' and '_', 1 to
     * 200 characters. */
    private static void checkReferenceCharacters(String label, String value, String elementID, List<String> errors) {
        // Because empty values return early, the lower bound of 1 in the pattern never fires. A
        // value of 201 characters fails with the same message as one with a bad character.
        if (isNull(value) || value.isEmpty()) {
            // missing or empty values are not checked here
            return;
        }
        if (!DOC_REF_ID_PATTERN.matcher(value).matches()) {
            errors.add(label + " " + value + " (element: " + elementID + ") may only contain 1 to 200 of the characters "
                    + "0-9, a-z, A-Z, '+', ',', '-', '.', ':', '=' and '_' "
                    + "(DGFiP control CV02, cahier des charges v3.7 p. 85).");
        }
    }

    @Override
    protected void validateManagedReportingFI(CorrectableOrganisationPartyType repFI, boolean checkTIN, boolean checkDocRefIDs,
            List<String> errors) {
        if (nonNull(repFI)) {
            checkOrganisationIns(repFI.getIN(), crsUtils.getReportingFiName(repFI), errors);
        }
    }

    @Override
    protected void validateManagedOrganisation(OrganisationPartyType orga, boolean checkTIN, boolean checkDocRefIDs,
            List<String> errors) {
        if (nonNull(orga)) {
            checkOrganisationIns(orga.getIN(), crsUtils.getOrganisationName(orga), errors);
        }
    }

    /** Checks the identification numbers of an organisation (DGFiP control CV02,
     * cahier des charges v3.7 zone 2.1.2/6.2.2). */
    private void checkOrganisationIns(List<OrganisationINType> ins, String name, List<String> errors) {
        for (OrganisationINType in : ins) {
                // Blank IN values are skipped here. Blank content is reported by the
                // NO_BLANK_ELEMENTS character walk instead.
                if (isNull(in) || isNullOrEmptyOrOnlySpaces(in.getValue())) {
                    continue;
                }
                if (isNull(in.getIssuedBy())) {
                    errors.add("The IN of " + name + " must carry the attribute issuedBy "
                            + "(DGFiP control CV02, cahier des charges v3.7 zone 2.1.2/6.2.2).");
                    // A missing issuedBy is reported once, and the INType checks are skipped for
                    // that IN.
                    continue;
                }
                // Only INs issued by FR are subject to the INType and GIIN rules.
                if (!CountryCodeType.FR.equals(in.getIssuedBy())) {
                    continue;
                }
                // for an IN issued by FR a GIIN is reported, any other INType than SIRET,
                // SIREN or IDSP (LEI or AMF) only gets a note
                String type = nonNull(in.getINType()) ? in.getINType().trim().toUpperCase(Locale.ROOT) : "";
                // A GIIN is detected either by an INType containing "GIIN" in any case, or by a
                // value shaped like "ABC123.45678.XY.999". The GIIN error takes precedence, so a
                // GIIN value typed as SIREN is still an error.
                if (type.contains("GIIN") || GIIN_PATTERN.matcher(in.getValue().trim()).matches()) {
                    errors.add("The GIIN is no longer accepted as identification number issued by FR since the 2024 campaign - "
                            + "use the SIRET/SIREN/IDSP (or LEI/AMF). Organisation: " + name
                            + " (DGFiP, cahier des charges v3.7 zone 2.1.2/6.2.1).");
                } else if (!FR_IN_TYPES.contains(type)) {
                    errors.add("Note: For an IN issued by FR the DGFiP expects the INType SIRET, SIREN or IDSP "
                            + "(LEI or AMF if the entity has none), found: " + (type.isEmpty() ? "no INType" : in.getINType())
                            + ". Organisation: " + name + " (cahier des charges v3.7 zone 2.1.2/6.2.1).");
                }
        }
    }

    @Override
    protected void validateManagedIndividual(PersonPartyType person, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) {
        checkTinIssuedBy(person, errors);
    }

    @Override
    protected void validateManagedCPIndividual(PersonPartyType person, boolean checkTIN, boolean checkDocRefIDs,
            List<String> errors) {
        checkTinIssuedBy(person, errors);
    }

    private void checkTinIssuedBy(PersonPartyType person, List<String> errors) {
        if (isNull(person)) {
            return;
        }
        for (TINType tin : person.getTIN()) {
            if (nonNull(tin) && !isNullOrEmptyOrOnlySpaces(tin.getValue()) && isNull(tin.getIssuedBy())) {
                // DGFiP control CV02: if the issuing country is unknown, the residence
                // country is to be used (cahier des charges v3.7 p. 84)
                errors.add("The TIN of " + crsUtils.getIndividualName(person)
                        + " must carry the attribute issuedBy - if the issuing country is unknown, use the residence country "
                        + "(DGFiP control CV02, cahier des charges v3.7 p. 84).");
            }
        }
    }

    /**
     * The DGFiP does not reject an invalid TIN (control 19, non-blocking) - the findings of
     * the TIN check of the base validator are therefore entered as notes.
     */
    @Override
    protected void validateTIN(String tin, String issuedBy, List<String> errors) {
        // With no errors list, the base TIN check is not run at all.
        if (isNull(errors)) {
            return;
        }
        List<String> found = new ArrayList<>();
        // Base findings go into a separate list so that each one can be added as a note. The base
        // validator never writes to errors directly.
        super.validateTIN(tin, issuedBy, found);
        for (String f : found) {
            errors.add("Note: " + f + " - the DGFiP does not reject an invalid TIN (control 19, non-blocking).");
        }
    }

    private static String referenceText(String reference) {
        // appends the Document Reference ID of the finding, if there is one
        return nonNull(reference) && !reference.trim().isEmpty() ? ", Document Reference ID: " + reference : "";
    }

    /** Correction/deletion indicators (OECD2, OECD3, OECD12, OECD13). */
    private static boolean isCorrectionType(OECDDocTypeIndicEnumType t) {
        // OECD0, OECD1, OECD10 and OECD11 are not correction or deletion types.
        return OECDDocTypeIndicEnumType.OECD_2.equals(t) || OECDDocTypeIndicEnumType.OECD_3.equals(t)
                || OECDDocTypeIndicEnumType.OECD_12.equals(t) || OECDDocTypeIndicEnumType.OECD_13.equals(t);
    }

    /** A CRS702 message indicator or at least one correction/deletion indicator below the
     * message marks the message as correction message - in such a message a Reporting FI
     * carrying the indicator OECD0 or OECD10 may also be without account report (control 10). */
    private static boolean isCorrectionMessage(CRSOECD crsDoc) {
        // A single CRS702 indicator, or the first correction indicator on any Reporting FI or
        // account report, marks the whole message as a correction. The scan stops at the first
        // hit.
        if (nonNull(crsDoc.getMessageSpec())
                && CrsMessageTypeIndicEnumType.CRS_702.equals(crsDoc.getMessageSpec().getMessageTypeIndic())) {
            return true;
        }
        for (CrsBodyType body : crsDoc.getCrsBody()) {
            if (isNull(body)) {
                continue;
            }
            if (nonNull(body.getReportingFI()) && nonNull(body.getReportingFI().getDocSpec())
                    && isCorrectionType(body.getReportingFI().getDocSpec().getDocTypeIndic())) {
                return true;
            }
            for (CrsBodyType.ReportingGroup grp : body.getReportingGroup()) {
                if (isNull(grp)) {
                    continue;
                }
                for (CorrectableAccountReportType acctRep : grp.getAccountReport()) {
                    if (nonNull(acctRep) && nonNull(acctRep.getDocSpec())
                            && isCorrectionType(acctRep.getDocSpec().getDocTypeIndic())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

}
