package ch.section11.tr.crs3.validators;

import ch.section11.tr.crs3.AccountHolderType;
import ch.section11.tr.crs3.CRSOECD;
import ch.section11.tr.crs3.ControllingPersonType;
import ch.section11.tr.crs3.CorrectableAccountReportType;
import ch.section11.tr.crs3.CountryCodeType;
import ch.section11.tr.crs3.CrsBodyType;
import ch.section11.tr.crs3.CrsMessageTypeIndicEnumType;
import ch.section11.tr.crs3.CurrCodeType;
import ch.section11.tr.crs3.DocSpecType;
import ch.section11.tr.crs3.FIAccountNumberType;
import ch.section11.tr.crs3.MessageSpecType;
import ch.section11.tr.crs3.NameOrganisationType;
import ch.section11.tr.crs3.OECDDocTypeIndicEnumType;
import ch.section11.tr.crs3.OECDNameTypeEnumType;
import ch.section11.tr.crs3.PersonPartyType;
import ch.section11.tr.finding.FindingRecorder;
import ch.section11.tr.util.DocRefIdRules;
import ch.section11.tr.util.FileNamingRules;
import ch.section11.tr.util.MessageRefIdRules;
import ch.section11.tr.util.Utils;
import ch.section11.tr.xml.ForbiddenSequences;
import ch.section11.tr.xml.JaxbTextWalker;
import ch.section11.tr.xml.XMLUtils;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Validator for the Luxembourg CRS schemas (CRS_LUX V2.0 and V3.0) with the rules of the ACD
 * documentation.
 */
public class LuxCRSValidator extends AbstractBaseCRSValidator {

    public static final String SCHEMA_V20 = "CRS_LUX V2.0";
    public static final String SCHEMA_V30 = "CRS_LUX V3.0";

    public static final int MAX_ID_LENGTH = 100;

    @Override
    public String getName() {
        return "Luxembourg";
    }

    @Override
    public CountryCodeType getDefaultCountryCode() {
        return CountryCodeType.LU;
    }

    @Override
    public CurrCodeType getDefaultCurrencyCode() {
        return CurrCodeType.EUR;
    }

    @Override
    public DocRefIdRules getDocRefIDRule() {
        return DocRefIdRules.CRS_LU;
    }

    @Override
    public MessageRefIdRules getMsgRefIDRule() {
        return MessageRefIdRules.CRS_LU;
    }

    @Override
    public FileNamingRules fileNameRule() {
        return FileNamingRules.LU;
    }

    /**
     * Gets maximum file size in MB supported by Luxembourg for a submission today.
     * @return Maximum file size in MB for Luxembourg
     */
    @Override
    public int getMaxFileSizeInMB() {
        // LocalDate.now() uses the system default time zone, so near midnight the chosen limit
        // depends on the host's zone.
        return getMaxFileSizeInMB(LocalDate.now());
    }

    /**
     * Gets maximum file size in MB supported by Luxembourg - 60MB before {@link Utils#CRS_LU_30_FROM},
     * 250MB from then on (and for an unknown date)
     * @param submissionDate the submission date, may be null
     * @return Maximum file size in MB for Luxembourg
     */
    @Override
    public int getMaxFileSizeInMB(LocalDate submissionDate) {
        // A null date gets the larger limit, and so does a date equal to CRS_LU_30_FROM because
        // isBefore is strict: one day before it gives 60, that day gives 250.
        return Objects.nonNull(submissionDate) && submissionDate.isBefore(Utils.CRS_LU_30_FROM) ? 60 : 250;
    }

    // ===== Identifier rules of the ACD (error 98201, ACD user manual 3.3.1) =====
    /** The allowed characters: upper-case letters (A-Z), arabic numbers (0-9), space, and ( ) - . : _ / */
    static final Pattern ID_CHARACTERS = Pattern.compile("[A-Z0-9 ().:_/\\-]*");
    /** The structured identifiers (ACD user manual 3.3): LU, tax year, destination jurisdiction, identifier type, RFI identifier, unique ID */
    static final Pattern LU_ID = Pattern.compile("LU([0-9]{4})([A-Z]{2})_(HL|HC|RF|AR)_([A-Z0-9]{20})_(.+)");
    /** The 20-character RFI identifier */
    static final Pattern RFI_IDENTIFIER = Pattern.compile("[A-Z0-9]{20}");
    private static final Pattern TAX_YEAR = Pattern.compile("[0-9]{4}");
    /** The earliest reporting period accepted for Luxembourg. */
    public static final LocalDate EARLIEST_REPORTING_PERIOD = LocalDate.of(2016, 12, 31);
    public static final String LUXEMBOURG = "LU";
    /** The finding for a missing Sending Company IN - it does not apply to Luxembourg. */
    static final String MISSING_SENDING_COMPANY_IN = "Missing Sending Company IN.";
    /**
     * Returns all contents of the file tree that are forbidden by the Luxembourg ACD schemas (ACD
     * user manual 3.2.2.2, ACD circular ECHA No. 4, 7.7.2). Empty list in case the file passes.
     *
     * @param crsDoc the whole file tree, null returns an empty list
     * @param v30 true: the CRS_LUX V3.0 schema is applied, false: the CRS_LUX V2.0 schema is applied
     * @return the forbidden contents, empty list in case none were found
     */
    public static List<String> forbiddenContent(CRSOECD crsDoc, boolean v30) {
        var retVal = new ArrayList<String>();
        if (Objects.isNull(crsDoc)) return retVal;
        var schema = v30 ? SCHEMA_V30 : SCHEMA_V20;
        // The rule references differ by version, so the same finding cites the manual for V3.0 and
        // the circular for V2.0.
        var removed = v30 ? "ACD user manual 3.2.2.2" : "ACD circular ECHA No. 4, 7.7.2";
        var nameRule = v30 ? "ACD user manual 3.2.2.3" : "ACD circular ECHA No. 4, 7.7.2.2";
        // the message information must not carry a CorrMessageRefId - corrections reference earlier records by CorrDocRefId
        MessageSpecType msgSpec = crsDoc.getMessageSpec();
        // In the message information CorrMessageRefId is a list, so any non-blank entry counts.
        // Blank entries alone are not reported.
        if (Objects.nonNull(msgSpec) && hasText(msgSpec.getCorrMessageRefId())) {
            retVal.add("The MessageSpec contains a CorrMessageRefId. " + schema
                    + " does not allow it (" + removed + ", ACD error 80007); corrections refer to earlier"
                    + " records by CorrDocRefId only. Please remove it from the source report.");
        }
        for (CrsBodyType crsBody : crsDoc.getCrsBody()) {
            if (Objects.isNull(crsBody)) continue;
            // the reporting FI must not carry a CorrMessageRefId (ACD error 80006), its name types must not be OECD201
            var fi = crsBody.getReportingFI();
            if (Objects.nonNull(fi)) {
                checkForbiddenCorrMessageRefId(fi.getDocSpec(), "the reporting FI", schema, removed, retVal);
                checkOrganisationNames(fi.getName(), "the reporting FI", schema, nameRule, retVal);
            }
            for (var group : crsBody.getReportingGroup()) {
                if (Objects.isNull(group)) continue;
                if (Objects.nonNull(group.getSponsor())) {
                    retVal.add("The source report contains a Sponsor element. " + schema + " cannot carry"
                            + " it (" + removed + "), please remove it from the source report.");
                }
                if (Objects.nonNull(group.getIntermediary())) {
                    retVal.add("The source report contains an Intermediary element. " + schema + " cannot"
                            + " carry it (" + removed + "), please remove it from the source report.");
                }
                // One finding covers all pool reports of a group, with their count, rather than
                // one finding per report.
                if (!group.getPoolReport().isEmpty()) {
                    retVal.add("The source report contains " + group.getPoolReport().size() + " pool report(s)."
                            + " " + schema + " cannot carry them (" + removed + "), please remove them from the source report.");
                }
                for (var ar : group.getAccountReport()) {
                    if (Objects.isNull(ar)) continue;
                    var what = "account report " + describe(ar);
                    // an account report must not carry a CorrMessageRefId either
                    checkForbiddenCorrMessageRefId(ar.getDocSpec(), what, schema, removed, retVal);
                    AccountHolderType accHolder = ar.getAccountHolder();
                    if (Objects.nonNull(accHolder)) {
                        checkIndividual(accHolder.getIndividual(), "the account holder of " + what,
                                schema, removed, nameRule, retVal);
                        if (Objects.nonNull(accHolder.getOrganisation())) {
                            checkOrganisationNames(accHolder.getOrganisation().getName(),
                                    "the account holder of " + what, schema, nameRule, retVal);
                        }
                    }
                    for (var ctrlPers : ar.getControllingPerson()) {
                        if (Objects.nonNull(ctrlPers)) {
                            checkIndividual(ctrlPers.getIndividual(), "a controlling person of " + what,
                                    schema, removed, nameRule, retVal);
                        }
                    }
                }
            }
        }
        return retVal;
    }

    private static void checkForbiddenCorrMessageRefId(DocSpecType docSpec, String what, String schema,
                                                       String removed, List<String> problems) {
        // In a DocSpec the CorrMessageRefId is a single string. Blank values are treated as
        // absent.
        if (Objects.nonNull(docSpec) && !isNullOrEmptyOrOnlySpaces(docSpec.getCorrMessageRefId())) {
            problems.add("The DocSpec of " + what + " contains a CorrMessageRefId. " + schema
                    + " does not allow it (" + removed + ", ACD error 80006), please remove it.");
        }
    }

    private static void checkIndividual(PersonPartyType individual, String what, String schema,
                                        String removed, String nameRule, List<String> problems) {
        if (Objects.isNull(individual)) return;
        // the Nationality element must not be set (ACD error 98910)
        if (!individual.getNationality().isEmpty()) {
            problems.add("The nationality of " + what + " is set. " + schema + " does not allow the"
                    + " Nationality element (" + removed + ", ACD error 98910), please remove it.");
        }
        for (var personName : individual.getName()) {
            if (Objects.nonNull(personName) && OECDNameTypeEnumType.OECD_201.equals(personName.getNameType())) {
                problems.add("A name of " + what + " has the name type OECD201. " + schema + " does not"
                        + " allow it (" + nameRule + "), please use another name type.");
            }
        }
    }

    private static void checkOrganisationNames(List<NameOrganisationType> names, String what, String schema,
                                               String nameRule, List<String> problems) {
        for (var organisationName : names) {
            if (Objects.nonNull(organisationName) && OECDNameTypeEnumType.OECD_201.equals(organisationName.getNameType())) {
                problems.add("A name of " + what + " has the name type OECD201. " + schema + " does not"
                        + " allow it (" + nameRule + "), please use another name type.");
            }
        }
    }

    /**
     * Returns the problems of a source report for its export to Luxembourg.
     *
     * @param crsDoc the source report instance (CRSOECD), null returns an empty list
     * @param v30 true: the CRS_LUX V3.0 schema is applied, false: the CRS_LUX V2.0 schema is applied
     * @param taxYear the tax year of the file name, may be null
     * @param rfiID the RFI identifier of the identifiers, may be null
     * @return the found problems, empty list in case none were found
     */
    public static List<String> exportSourceProblems(CRSOECD crsDoc, boolean v30, String taxYear, String rfiID) {
        var retVal = new ArrayList<String>();
        if (Objects.isNull(crsDoc)) return retVal;
        // the forbidden contents of the ACD structure - ACD user manual 3.2.2.2, ACD circular ECHA No. 4, 7.7.2
        retVal.addAll(forbiddenContent(crsDoc, v30));
        // the tax year and the RFI identifier are part of every ID
        checkTaxYearAndRfi(taxYear, rfiID, retVal);
        checkZeroReport(crsDoc, retVal);
        // the reporting period must belong to the tax year - ACD circular ECHA No. 4, 7.7.2.1
        if (Objects.nonNull(crsDoc.getMessageSpec())) {
            checkReportingPeriod(crsDoc.getMessageSpec().getReportingPeriod(), taxYear, retVal);
        }
        for (CrsBodyType crsBody : crsDoc.getCrsBody()) {
            if (Objects.isNull(crsBody)) continue;
            for (var group : crsBody.getReportingGroup()) {
                if (Objects.isNull(group)) continue;
                for (var ar : group.getAccountReport()) {
                    if (Objects.isNull(ar)) continue;
                    var what = "account report " + describe(ar);
                    // the account number length limit of the schema version (ACD error 98300)
                    checkAccountNumber(Objects.isNull(ar.getAccountNumber()) ? null : ar.getAccountNumber().getValue(),
                            v30, what, false, retVal);
                    // a closed account must be reported with a balance of 0
                    if (Objects.nonNull(ar.getAccountNumber())
                            && Boolean.TRUE.equals(ar.getAccountNumber().isClosedAccount())
                            && Objects.nonNull(ar.getAccountBalance()) && Objects.nonNull(ar.getAccountBalance().getValue())
                            && ar.getAccountBalance().getValue().signum() != 0) {
                        retVal.add("The " + what + " is closed (ClosedAccount = true), its account balance"
                                + " must be 0 (ACD circular ECHA No. 4, 7.7.2.2.2.3.2.1).");
                    }
                }
            }
        }
        ForbiddenSequences.checkTree(crsDoc, retVal);
        // Passing false means tab and line breaks in element texts give no finding in the export.
        // Only unusual space characters are reported.
        checkWhitespace(crsDoc, false, retVal);
        return retVal;
    }

    /**
     * Validates the tax year and the RFI identifier parts of the structured identifiers: the tax
     * year must have four digits and be 2016 or later (ACD error 98905), the RFI identifier must
     * consist of 20 upper-case letters or digits.
     *
     * @param taxYear the tax year, may be null or malformed
     * @param rfiID the RFI identifier, may be null or malformed
     * @param errors the generated error messages
     */
    public static void checkTaxYearAndRfi(String taxYear, String rfiID, List<String> errors) {
        // The pattern match runs before parseInt, so parsing only ever sees exactly four digits
        // and cannot throw. The year is trimmed before checking, but the message shows the raw
        // value.
        if (Objects.isNull(taxYear) || !TAX_YEAR.matcher(taxYear.trim()).matches() || Integer.parseInt(taxYear.trim()) < 2016) {
            errors.add("The tax year '" + taxYear + "' must have four digits and be 2016 or later (ACD error 98905).");
        }
        // The RFI identifier is not trimmed, so surrounding spaces make it fail.
        if (Objects.isNull(rfiID) || !RFI_IDENTIFIER.matcher(rfiID).matches()) {
            errors.add("The RFI identifier '" + rfiID + "' must consist of 20 upper-case letters or"
                    + " digits, e.g. 12345678901M00000000 (ACD circular ECHA No. 4, 7.6;"
                    + " ACD user manual 3.2.1.4).");
        }
    }

    /**
     * A ZeroReport (CRS703) has strict content rules per the ACD documentation (circular ECHA No. 4,
     * 7.1.3; user manual 2.3.3): exactly one CrsBody whose ReportingFI has the DocTypeIndic "OECD1"
     * and no account reports.
     *
     * @param crsDoc the whole file tree, null or a non ZeroReport returns without finding
     * @param errors the generated error messages
     */
    public static void checkZeroReport(CRSOECD crsDoc, List<String> errors) {
        if (Objects.isNull(crsDoc) || Objects.isNull(crsDoc.getMessageSpec())
                || !CrsMessageTypeIndicEnumType.CRS_703.equals(crsDoc.getMessageSpec().getMessageTypeIndic())) {
            return;
        }
        int accounts = ValidatorUtils.countAccountReports(crsDoc);
        // Accounts are counted over the whole tree, so account reports in any CrsBody count
        // against a ZeroReport.
        if (accounts > 0) {
            errors.add("A ZeroReport (CRS703) must not contain account reports, found " + accounts
                    + " (ACD error 98001).");
        }
        // Zero bodies and more than one body are both reported. With several bodies, each one's
        // reporting FI is still checked below.
        if (crsDoc.getCrsBody().size() != 1) {
            errors.add("A ZeroReport (CRS703) must contain exactly one CrsBody with one reporting FI,"
                    + " found " + crsDoc.getCrsBody().size()
                    + " (ACD circular ECHA No. 4, 7.1.3; ACD user manual 2.3.3).");
        }
        for (CrsBodyType crsBody : crsDoc.getCrsBody()) {
            var docSpec = Objects.isNull(crsBody) || Objects.isNull(crsBody.getReportingFI())
                    ? null : crsBody.getReportingFI().getDocSpec();
            // A null body, a missing reporting FI or a missing DocSpec all yield the finding with
            // "none".
            if (Objects.isNull(docSpec) || !OECDDocTypeIndicEnumType.OECD_1.equals(docSpec.getDocTypeIndic())) {
                errors.add("The reporting FI of a ZeroReport (CRS703) must have the DocTypeIndic OECD1,"
                        + " found " + (Objects.isNull(docSpec) || Objects.isNull(docSpec.getDocTypeIndic())
                        ? "none" : docSpec.getDocTypeIndic().value()) + " (ACD circular ECHA No. 4, 7.1.3;"
                        + " ACD user manual 2.3.3).");
            }
        }
    }

    /**
     * Checks the reporting period of the message information: it must be 31 December, not before
     * {@link #EARLIEST_REPORTING_PERIOD} (ACD error 98108), and when a valid tax year is given its
     * year must be that tax year (ACD circular ECHA No. 4, 7.7.2.1).
     *
     * @param reportingPeriod the reporting period, may be null
     * @param taxYear the tax year of the file name, may be null
     * @param errors the generated error messages
     */
    public static void checkReportingPeriod(XMLGregorianCalendar reportingPeriod,
                                            String taxYear, List<String> errors) {
        var period = XMLUtils.createFromXMLGregorianCalendar(reportingPeriod);
        // When no date comes back from the conversion, neither the 31 December rule nor the tax
        // year is checked.
        if (Objects.isNull(period)) return;
        if (period.getMonthValue() != 12 || period.getDayOfMonth() != 31 || period.isBefore(EARLIEST_REPORTING_PERIOD)) {
            errors.add("The Reporting Period " + period + " must be 31 December of the tax year, 2016-12-31 or later (ACD error 98108).");
        } else if (Objects.nonNull(taxYear) && TAX_YEAR.matcher(taxYear.trim()).matches()
                && period.getYear() != Integer.parseInt(taxYear.trim())) {
            errors.add("The Reporting Period " + period + " does not belong to the tax year " + taxYear.trim()
                    + " of the file name and the identifiers (ACD circular ECHA No. 4, 7.7.2.1).");
        }
    }

    /**
     * The account number rules of the ACD schemas: at least 2 characters (ACD user manual 3.2.2.3),
     * at most 100 characters in CRS_LUX V2.0 and 200 in CRS_LUX V3.0 (error 98300).
     *
     * @param accountNumber the account number, may be null or empty
     * @param v30 true = the CRS_LUX V3.0 limit of 200 applies; false = the CRS_LUX V2.0 limit of 100
     *            applies; null = the version is unknown, the limit of 100 applies
     * @param what the name of the checked object in the message
     * @param noteAbove100 only applies with v30 == null - true: a number of 101 to 200 characters is
     *            reported as a note instead of an error
     * @param errors the generated error messages
     */
    public static void checkAccountNumber(String accountNumber, Boolean v30, String what, boolean noteAbove100,
                                          List<String> errors) {
        // Code points are counted, so a character outside the basic plane counts once, not as two
        // UTF-16 units.
        int length = Objects.isNull(accountNumber) ? 0 : accountNumber.codePointCount(0, accountNumber.length());
        if (length < 2) {
            errors.add("The account number of " + what + " must have at least 2 characters - use NANUM if the account has"
                    + " no number (ACD error 98300, ACD user manual 3.2.2.3).");
            // The early return means a null or one-character number gets only the minimum-length
            // finding.
            return;
        }
        // Both FALSE and null (unknown version) apply the V2.0 limit of 100.
        int max = Boolean.TRUE.equals(v30) ? 200 : 100;
        if (length > max) {
            // with unknown version a 101 to 200 character number is only a note
            boolean note = Objects.isNull(v30) && noteAbove100 && length <= 200;
            errors.add((note ? "Note: the" : "The") + " account number of " + what + " has " + length
                    + " characters - " + (note
                    ? "the ACD accepts at most 100 in CRS_LUX V2.0 files (until 31 December 2026, error 98300), 200 in CRS_LUX V3.0."
                    : "at most " + max + " are allowed in " + (Boolean.TRUE.equals(v30) ? "CRS_LUX V3.0" : "CRS_LUX V2.0") + " (ACD error 98300)."));
        }
    }

    /**
     * Checks all texts and attributes of {@code root} for whitespace characters other than the
     * normal space (ACD error 98914, ACD user manual 3.1.3). Tab and line break characters in element
     * texts are optionally reported as a note.
     *
     * @param root the object to check
     * @param controlAsNote true - tab and line break characters in element texts are reported as a note
     * @param errors the generated error messages
     */
    public static void checkWhitespace(Object root, boolean controlAsNote, List<String> errors) {
        JaxbTextWalker.walkWithAttributes(root, (value, element, path, docRefID) -> {
            // Attribute names carry the "@" prefix. In attributes tab and line breaks give no
            // finding at all, only unusual spaces do.
            boolean attribute = element.startsWith("@");
            boolean space = false;
            boolean control = false;
            for (int i = 0; i < value.length(); i++) {
                char c = value.charAt(i);
                // Character.isSpaceChar covers the Unicode space, line and paragraph separators,
                // for example the non-breaking space. Tab, LF and CR are control characters it
                // does not include, hence the separate branch.
                if (c != ' ' && Character.isSpaceChar(c)) {
                    space = true;
                } else if (!attribute && (c == '\t' || c == '\n' || c == '\r')) {
                    control = true;
                }
            }
            String location = "Element: " + element + ", path: " + path
                    + (isNullOrEmptyOrOnlySpaces(docRefID) ? "" : ", Document Reference ID: " + docRefID);
            // Each text value yields at most one finding. An unusual space takes precedence over
            // the control-character note.
            if (space) {
                errors.add("A whitespace character other than the normal space (for example a"
                        + " non-breaking space) is not accepted by the ACD (error 98914,"
                        + " ACD user manual 3.1.3). " + location);
            } else if (control && controlAsNote) {
                errors.add("Note: tab and line break characters must reach the ACD as entity references"
                        + " (ACD user manual 3.1.3); better replace them by a space. " + location);
            }
            return null;
        });
    }

    /**
     * Checks an identifier against the ACD conventions: only the allowed characters (ACD user manual
     * 3.3.1) and at most {@link #MAX_ID_LENGTH} characters (error 98201).
     *
     * @param id the identifier, may be null or empty
     * @param element the name of the element for the generated error message
     * @param prefix text placed before the generated error message, e.g. "Note: "
     * @param errors the generated error messages
     */
    public static void checkIdentifier(String id, String element, String prefix, List<String> errors) {
        // Spaces-only identifiers are skipped like null ones. The prefix must not be null; an
        // empty prefix starts the message with "The", otherwise it continues with "the".
        if (isNullOrEmptyOrOnlySpaces(id)) return; // Null or empty - optional element
        if (!ID_CHARACTERS.matcher(id).matches()) {
            errors.add(prefix + (prefix.isEmpty() ? "The " : "the ") + element + " " + id + " may"
                    + " contain only upper-case letters A-Z, digits, space and ( ) - . : _ / (ACD circular"
                    + " ECHA No. 4, 7.6; ACD user manual 3.3.1).");
        }
        // This limit counts UTF-16 units, unlike the account number check. Both this and the
        // character check can fire for the same identifier.
        if (id.length() > MAX_ID_LENGTH) {
            errors.add(prefix + (prefix.isEmpty() ? "The " : "the ") + element + " " + id + " has"
                    + " " + id.length() + " characters, at most " + MAX_ID_LENGTH + " are allowed"
                    + " (ACD error 98201; ACD user manual 3.3).");
        }
    }

    /**
     * Checks a structured identifier against the ACD conventions (ACD user manual 3.3):
     * LU&lt;tax year&gt;&lt;destination&gt;_&lt;identifier type&gt;_&lt;RFI identifier&gt;_&lt;unique ID&gt;.
     *
     * @param id the identifier, may be null or empty
     * @param element the name of the element for the generated error message
     * @param idType the identifier type the ACD expects (HL, HC, RF or AR)
     * @param taxYear the tax year to match, may be null
     * @param rfiIdentifier the RFI identifier to match, may be null
     * @param langCountry the destination jurisdiction to match, may be null when not checked
     * @param errors the generated error messages
     * @return the destination jurisdiction of a structurally valid ID - null when the structure failed
     */
    public static String checkStructuredId(String id, String element, String idType, String taxYear,
                                           String rfiIdentifier, String langCountry, List<String> errors) {
        if (isNullOrEmptyOrOnlySpaces(id)) {
            errors.add("The " + element + " is missing.");
            return null;
        }
        // The character and length rules are checked even when the structure below fails, so one
        // bad ID can give several findings.
        checkIdentifier(id, element, "", errors);
        String idExample = "LU" + (Objects.isNull(taxYear) ? "<tax year>" : taxYear.trim())
                + (Objects.isNull(langCountry) ? "<destination>" : langCountry) + "_" + idType
                + "_" + rfiIdentifier + "_<unique ID>";
        var matcher = LU_ID.matcher(id);
        // If the match fails, short-circuiting keeps group() from being called on a failed
        // matcher. A null tax year or RFI identifier only skips that comparison.
        if (!matcher.matches() || !matcher.group(3).equals(idType)
                || (Objects.nonNull(taxYear) && !matcher.group(1).equals(taxYear.trim()))
                || (Objects.nonNull(rfiIdentifier) && !matcher.group(4).equals(rfiIdentifier))) {
            errors.add("The " + element + " " + id + " does not follow the ACD structure " + idExample
                    + " (ACD circular ECHA No. 4, 7.6; ACD user manual 3.3; ACD errors 50008/80001)."
                    + " Use 'Generate IDs'.");
            // Returning null on a structural failure makes callers skip every destination check
            // that depends on this ID.
            return null;
        }
        String langCountryCode = matcher.group(2);
        if (Objects.nonNull(langCountry) && !langCountryCode.equals(langCountry)) {
            errors.add("The " + element + " " + id + " names the destination jurisdiction "
                    + langCountryCode + ", expected " + langCountry
                    + " (ACD circular ECHA No. 4, 7.6; ACD user manual 3.3.4/3.3.5). Use 'Generate IDs'.");
        }
        // The destination is returned even after a mismatch finding, so callers still run their
        // own destination checks on it.
        return langCountryCode;
    }

    /**
     * The identifier rules the export applies to the whole file tree: the structured identifiers
     * AEOI RefId (HL), message reference (HC), reporting FI (RF) and account report (AR), plus the
     * destination jurisdiction rules.
     *
     * @param crsDoc the whole file tree, null returns an empty list
     * @param v30 true: the CRS_LUX V3.0 schema is applied, false: the CRS_LUX V2.0 schema is applied
     * @param taxYear the tax year of the file name, may be null
     * @param rfiID the RFI identifier of the identifiers, may be null
     * @param aeoiRefId the AEOI RefId, may be null when not yet known
     * @return the found problems, empty list in case none were found
     */
    public static List<String> exportIdProblems(CRSOECD crsDoc, boolean v30, String taxYear, String rfiID,
                                                String aeoiRefId) {
        var retVal = new ArrayList<String>();
        if (Objects.isNull(crsDoc)) return retVal;
        if (Objects.nonNull(aeoiRefId)) {
            // A null AEOI RefId means it is not yet known, so nothing is reported. A blank one is
            // reported as missing.
            checkStructuredId(aeoiRefId, "AEOI_RefId", "HL", taxYear, rfiID, LUXEMBOURG, retVal);
        }
        MessageSpecType msgSpec = crsDoc.getMessageSpec();
        if (Objects.nonNull(msgSpec)) {
            checkStructuredId(msgSpec.getMessageRefId(), "MessageRefId", "HC", taxYear, rfiID, LUXEMBOURG, retVal);
        }
        boolean zerorpt = Objects.nonNull(msgSpec) && CrsMessageTypeIndicEnumType.CRS_703.equals(msgSpec.getMessageTypeIndic());
        for (CrsBodyType crsBody : crsDoc.getCrsBody()) {
            if (Objects.isNull(crsBody) || Objects.isNull(crsBody.getReportingFI())) continue;
            DocSpecType fiDocSpec = crsBody.getReportingFI().getDocSpec();
            // in a ZeroReport the reporting FI's DocRefId must name LU, otherwise any destination is accepted
            String langCountry = checkStructuredId(Objects.isNull(fiDocSpec) ? null : fiDocSpec.getDocRefId(),
                    "DocRefId of the reporting FI", "RF", taxYear, rfiID, zerorpt ? LUXEMBOURG : null, retVal);
            if (Objects.nonNull(fiDocSpec)) {
                checkIdentifier(fiDocSpec.getCorrDocRefId(), "CorrDocRefId of the reporting FI", "", retVal);
            }
            // A destination that the version-specific mapping would rewrite must already appear in
            // its mapped form.
            if (Objects.nonNull(langCountry) && !langCountry.equals(DocRefIdRules.luxDestinationCode(langCountry, v30))) {
                retVal.add("The destination jurisdiction " + langCountry + " must be reported as "
                        + DocRefIdRules.luxDestinationCode(langCountry, v30) + " in the DocRefId ("
                        + (v30 ? "ACD user manual 3.3.5, table 9" : "ACD circular ECHA No. 4, table 12") + ").");
            }
            for (var group : crsBody.getReportingGroup()) {
                if (Objects.isNull(group)) continue;
                for (var ar : group.getAccountReport()) {
                    if (Objects.isNull(ar)) continue;
                    var what = "account report " + describe(ar);
                    DocSpecType arDocSpec = ar.getDocSpec();
                    // the account report's DocRefId must name the destination of the reporting FI's DocRefId
                    var account = "account report with account number '"
                            + (Objects.isNull(ar.getAccountNumber()) ? "<none>" : ar.getAccountNumber().getValue()) + "'";
                    String arLangCountry = checkStructuredId(Objects.isNull(arDocSpec) ? null : arDocSpec.getDocRefId(),
                            "DocRefId of the " + account, "AR", taxYear, rfiID, langCountry, retVal);
                    if (Objects.nonNull(arDocSpec)) {
                        checkIdentifier(arDocSpec.getCorrDocRefId(), "CorrDocRefId of the " + account, "", retVal);
                    }
                    // the destination must be a residence of the account holder or a controlling person
                    if (Objects.nonNull(arLangCountry) && !destinationsOf(ar, v30).contains(arLangCountry)) {
                        retVal.add("The DocRefId of the " + what + " names the destination jurisdiction "
                                + arLangCountry + ", but neither the account holder nor a controlling"
                                + " person is resident there (ACD circular ECHA No. 4, 7.6 and 10.4). Use"
                                + " 'Generate IDs'.");
                    }
                }
            }
        }
        return retVal;
    }

    /**
     * The destination jurisdictions an account report may name - the residence country codes of
     * account holder and controlling persons. An undocumented account is only reported to Luxembourg.
     */
    private static Set<String> destinationsOf(CorrectableAccountReportType ar, boolean v30) {
        // The set is empty when no residence is given, so any named destination is then reported.
        var retVal = new TreeSet<String>();
        // An undocumented account gets only LU, whatever residences the holder or controlling
        // persons have.
        if (Objects.nonNull(ar.getAccountNumber()) && Boolean.TRUE.equals(ar.getAccountNumber().isUndocumentedAccount())) {
            retVal.add(LUXEMBOURG);
            return retVal;
        }
        AccountHolderType accountHolder = ar.getAccountHolder();
        if (Objects.nonNull(accountHolder) && Objects.nonNull(accountHolder.getIndividual())) {
            addDestinations(accountHolder.getIndividual().getResCountryCode(), v30, retVal);
        }
        if (Objects.nonNull(accountHolder) && Objects.nonNull(accountHolder.getOrganisation())) {
            addDestinations(accountHolder.getOrganisation().getResCountryCode(), v30, retVal);
        }
        for (var ctrlPers : ar.getControllingPerson()) {
            if (Objects.nonNull(ctrlPers) && Objects.nonNull(ctrlPers.getIndividual())) {
                addDestinations(ctrlPers.getIndividual().getResCountryCode(), v30, retVal);
            }
        }
        return retVal;
    }

    private static void addDestinations(List<CountryCodeType> resCountryCodes, boolean v30, Set<String> retVal) {
        for (var resCountryCode : resCountryCodes) {
            if (Objects.nonNull(resCountryCode)) retVal.add(DocRefIdRules.luxDestinationCode(resCountryCode.value(), v30));
        }
    }

    private static boolean hasText(List<String> values) {
        for (var value : values) if (!isNullOrEmptyOrOnlySpaces(value)) return true;
        return false;
    }

    /**
     * The human readable description of an account report - account number and DocRefId, if any.
     *
     * @param ar the account report, may be null
     * @return the description
     */
    public static String describe(CorrectableAccountReportType ar) {
        String accountNumber = null;
        String docRefID = null;
        if (Objects.nonNull(ar)) {
            if (Objects.nonNull(ar.getAccountNumber())) accountNumber = ar.getAccountNumber().getValue();
            if (Objects.nonNull(ar.getDocSpec())) docRefID = ar.getDocSpec().getDocRefId();
        }
        return "with account number '"
                + (isNullOrEmptyOrOnlySpaces(accountNumber) ? "<none>" : accountNumber) + "' (DocRefId '"
                + (isNullOrEmptyOrOnlySpaces(docRefID) ? "<none>" : docRefID) + "')";
    }

    @Override
    public void validateMessageSpec(MessageSpecType msgSpec, List<String> errors) {
        try (FindingRecorder.Scope scope = findings.enter(messageSpecLocation())) {
            // Collecting into a separate list limits the removal below to this call's findings;
            // entries already in errors stay as they are.
            List<String> own = new ArrayList<>();
            super.validateMessageSpec(msgSpec, own);
            // the Sending Company IN is not used for Luxembourg
            own.remove(MISSING_SENDING_COMPANY_IN);
            errors.addAll(own);
        }
    }

    /**
     * The Luxembourg rules of the message information: notes for a set Sending Company IN and for
     * transmitting or receiving countries other than LU, plus the reporting period and the Message
     * Reference ID checks.
     *
     * @param mSpec the message information of the file tree, may be null
     * @param errors the generated error messages
     */
    @Override
    protected void validateManagedMessageSpec(MessageSpecType mSpec, List<String> errors) {
        if (Objects.isNull(mSpec)) return;
        // a set Sending Company IN is only a note - the export leaves it out for Luxembourg
        if (!isNullOrEmptyOrOnlySpaces(mSpec.getSendingCompanyIN())) {
            errors.add("Note: the Sending Company IN is not used for Luxembourg (ACD user manual 3.2.2.2, ACD circular ECHA No."
                    + " 4, 7.7.2.1) - the Luxembourg AEOI export leaves it out.");
        }
        // the ACD rejects any other transmitting country (error 98100) and receiving country (98101)
        if ((Objects.nonNull(mSpec.getTransmittingCountry()) && !CountryCodeType.LU.equals(mSpec.getTransmittingCountry()))
                || (Objects.nonNull(mSpec.getReceivingCountry()) && !CountryCodeType.LU.equals(mSpec.getReceivingCountry()))) {
            errors.add("Note: Transmitting and Receiving Country must be LU for the ACD (errors 98100/98101) - the Luxembourg AEOI export"
                    + " sets both to LU.");
        }
        // A null tax year means only the 31 December rule and the earliest period are checked
        // here.
        checkReportingPeriod(mSpec.getReportingPeriod(), null, errors);
        // Character or length problems in the Message Reference ID are notes in this validation,
        // while the export reports structural problems as errors.
        checkIdentifier(mSpec.getMessageRefId(), "Message Reference ID", "Note: ", errors);
    }

    /**
     * The Luxembourg account number rule with unknown schema version, see {@link #checkAccountNumber}:
     * a number of 101 to 200 characters is reported as a note. A null or empty value is not checked.
     *
     * @param accNumber the parsed account number, may be null
     * @param errors the generated error messages
     */
    @Override
    protected void validateManagedAccountNumber(FIAccountNumberType accNumber, List<String> errors) {
        // Only null and the empty string are skipped. A single space is still checked and reported
        // as too short.
        if (Objects.nonNull(accNumber) && !isNullOrEmpty(accNumber.getValue())) {
            checkAccountNumber(accNumber.getValue(), null, "account " + accNumber.getValue(), true, errors);
        }
    }

    @Override
    protected void validateManaged(CRSOECD crsDoc, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) {
        if (Objects.isNull(crsDoc)) return;
        checkZeroReport(crsDoc, errors);
        for (CrsBodyType crsBody : crsDoc.getCrsBody()) {
            try (FindingRecorder.Scope bodyScope = findings.enter(crsBodyLocation(crsBody))) {
                // continue inside try-with-resources still closes the scope, so entered locations
                // never leak into the next body.
                if (Objects.isNull(crsBody)) continue;
                if (Objects.nonNull(crsBody.getReportingFI())) {
                    checkDocSpecIds(crsBody.getReportingFI().getDocSpec(), "the reporting FI", errors);
                }
                for (var group : crsBody.getReportingGroup()) {
                    if (Objects.isNull(group)) continue;
                    for (CorrectableAccountReportType ar : group.getAccountReport()) {
                        try (FindingRecorder.Scope accountScope = findings.enter(accountLocation(ar))) {
                            if (Objects.isNull(ar)) continue;
                            var what = "account report " + describe(ar);
                            checkDocSpecIds(ar.getDocSpec(), what, errors);
                            if (Objects.nonNull(ar.getAccountHolder())) {
                                checkNationality(ar.getAccountHolder().getIndividual(),
                                        "the account holder of " + what, errors);
                            }
                            for (ControllingPersonType ctrlPers : ar.getControllingPerson()) {
                                try (FindingRecorder.Scope personScope = findings.enter(controllingPersonLocation(ar, ctrlPers))) {
                                    if (Objects.nonNull(ctrlPers)) {
                                        checkNationality(ctrlPers.getIndividual(),
                                                "a controlling person of " + what, errors);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Here tab and line breaks in element texts are reported as notes, unlike the export
        // check.
        checkWhitespace(crsDoc, true, errors);
    }

    private static void checkNationality(PersonPartyType person, String who, List<String> errors) {
        if (Objects.nonNull(person) && !person.getNationality().isEmpty()) {
            errors.add("The nationality of " + who
                    + " is set - Luxembourg does not accept the Nationality element (ACD error 98910, ACD user manual 3.2.2.2).");
        }
    }

    /**
     * Checks the identifiers of a DocSpec and the destination jurisdiction code of a structured
     * DocRefId against the codes the ACD expects for both schema versions.
     */
    private static void checkDocSpecIds(DocSpecType docSpec, String what, List<String> errors) {
        if (Objects.isNull(docSpec)) return;
        // DocRefId character problems are only notes here, while CorrDocRefId problems are errors.
        checkIdentifier(docSpec.getDocRefId(), "DocRefId of " + what, "Note: ", errors);
        checkIdentifier(docSpec.getCorrDocRefId(), "CorrDocRefId of " + what, "", errors);
        Matcher matcher = isNullOrEmptyOrOnlySpaces(docSpec.getDocRefId()) ? null : LU_ID.matcher(docSpec.getDocRefId());
        if (Objects.nonNull(matcher) && matcher.matches()) {
            String code = matcher.group(2);
            String v30Code = DocRefIdRules.luxDestinationCode(code, true);
            String v20Code = DocRefIdRules.luxDestinationCode(code, false);
            // A code the V3.0 mapping would change is an error. A code that is right for V3.0 but
            // not for V2.0 is only a note, since the version is not known here.
            if (!code.equals(v30Code)) {
                errors.add("The DocRefId of " + what + " names " + code
                        + " as destination jurisdiction - the ACD expects " + v30Code
                        + " for this territory (ACD user manual 3.3.5, table 9; ACD circular ECHA No. 4, table 12).");
            } else if (!code.equals(v20Code)) {
                errors.add("Note: the DocRefId of " + what + " names " + code
                        + " as destination jurisdiction - correct for CRS_LUX V3.0 (from 1 January 2027), a CRS_LUX V2.0 file needs "
                        + v20Code + " (ACD circular ECHA No. 4, table 12).");
            }
        }
    }
}
