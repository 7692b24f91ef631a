package ch.section11.tr.crs3.validators;

import ch.section11.tr.crs3.AddressType;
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
import ch.section11.tr.crs3.NamePersonType;
import ch.section11.tr.crs3.OECDDocTypeIndicEnumType;
import ch.section11.tr.crs3.OrganisationINType;
import ch.section11.tr.crs3.PartyAccess;
import ch.section11.tr.crs3.PersonPartyType;
import ch.section11.tr.util.DocRefIdRules;
import ch.section11.tr.util.MessageRefIdRules;
import ch.section11.tr.util.TinRules;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.bind.JAXBElement;
import javax.xml.datatype.DatatypeConstants;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Checks the basic for a correct generated German CRS File.
 */
public class GermanCRSValidator extends AbstractBaseCRSValidator {

    // Tax number formats of the BZSt (Kommunikationshandbuch CRS Teil 4, section 5).
    private enum TaxNumberFormat {
        /** 13 digits with the digit 0 at position 5 - the ELSTER schema, required from 01/2027 */
        ELSTER,
        /** 13 digits, but with a different digit at position 5 */
        THIRTEEN_DIGITS,
        /** 11 digits or the state format NNN/NNNN/NNNN - accepted up to 31/12/2026 */
        LEGACY,
        /** not a tax number */
        INVALID
    }

    // 13 digits, digit 0 at position 5 - BZSt CRS_E_MESS_154
    private static final Pattern TAX_NUMBER_ELSTER_PATTERN = Pattern.compile("[0-9]{4}0[0-9]{8}");
    /**
     * Every value matching the ELSTER pattern also matches this one.
     */
    private static final Pattern TAX_NUMBER_13_PATTERN = Pattern.compile("[0-9]{13}");

    private static final Pattern TAX_NUMBER_11_PATTERN = Pattern.compile("[0-9]{11}");
    /**
     * The state form is 13 characters including both slashes.
     */
    private static final Pattern TAX_NUMBER_STATE_PATTERN = Pattern.compile("[0-9]{3}/[0-9]{4}/[0-9]{4}");
    /**
     * At least one character must follow the second DE. For example, "DE2024DE1" matches and
     * "DE2024DE" does not.
     */
    private static final Pattern MESSAGE_REF_ID_PATTERN = Pattern.compile("DE20[0-9]{2}DE.+");
    private static final Pattern ID_YEAR_PATTERN = Pattern.compile("DE([0-9]{4}).*");
    /**
     * The lower bound is inclusive.
     */
    private static final int EARLIEST_REPORTING_YEAR = 2016;

    // From 1 January 2027 the BZSt requires CRS XML 3.0 and rejects the legacy tax number formats
    // (11 digits or the state format NNN/NNNN/NNNN) - rule CRS_E_MESS_154.
    static final LocalDate CRS_3_0_FROM = LocalDate.of(2027, 1, 1);
    /**
     * This has the same value as CRS_3_0_FROM but is a separate constant, and both IN checks use
     * it.
     */
    static final LocalDate SENDING_COMPANY_IN_13_DIGITS_FROM = LocalDate.of(2027, 1, 1);

    static final String REPORTING_FI_IN_LEGACY_ERROR =
            "Tax number (IN) of the Reporting FI in a legacy format (11 digits or the state "
                    + "format NNN/NNNN/NNNN) is no longer accepted - from 1 January 2027 enter "
                    + "the 13-digit tax number in the ELSTER schema (BZSt CRS_E_MESS_154, "
                    + "Kommunikationshandbuch CRS Teil 4, 1.3.2 Nr. 2).";
    static final String SENDING_COMPANY_IN_LEGACY_ERROR =
            "Sending Company IN in a legacy format (11 digits or the state format NNN/NNNN/NNNN) "
                    + "is no longer accepted - from 1 January 2027 enter the 13-digit tax number "
                    + "in the ELSTER schema (BZSt Kommunikationshandbuch CRS Teil 4, 1.3.1 Nr. 2).";

    /**
     * DE, "20", two year digits, then 11 to 13 arbitrary characters, then AR. That span covers
     * every IN length the tax number rules accept: 11 digits, 13 digits, or the 13-character state
     * form NNN/NNNN/NNNN. This pattern is used when the Reporting FI has no IN, and it is always
     * used for a CorrDocRefId.
     */
    private static final Pattern ACCOUNT_DOC_REF_PATTERN = Pattern.compile("DE20[0-9]{2}.{11,13}AR.*");
    private static final int MAX_ACCOUNT_REPORTS = 20_000;
    /**
     * Every multiple-IN note built in validateManagedReportingFI starts with this prefix.
     */
    public static final String MULTIPLE_IN_NOTE = "Note: the Reporting FI carries ";
    // MessageRefId/DocRefId and their corrections at most 170 characters
    private static final int MAX_REFERENCE_ID_LENGTH = 170;
    /**
     * Only the year of a birth date is compared with this value.
     */
    private static final int EARLIEST_BIRTH_YEAR = 1900;

    @Override
    public int getMaxAccountHolder() {
        // This is the same limit the per-file account report check in validateManaged uses.
        return MAX_ACCOUNT_REPORTS;
    }

    @Override
    public int getMaxFileSizeInMB() {
        return 100;
    }

    @Override
    public CountryCodeType getDefaultCountryCode() {
        return CountryCodeType.DE;
    }

    @Override
    public CurrCodeType getDefaultCurrencyCode() {
        return CurrCodeType.EUR;
    }

    @Override
    public DocRefIdRules getDocRefIDRule() {
        return DocRefIdRules.CRS_DE_FI;
    }

    @Override
    public DocRefIdRules getReportingFIDocRefIDRule() {
        return DocRefIdRules.CRS_DE_FI;
    }

    @Override
    public DocRefIdRules getAccountHolderDocRefIDRule() {
        return DocRefIdRules.CRS_DE_AR;
    }

    @Override
    public MessageRefIdRules getMsgRefIDRule() {
        return MessageRefIdRules.CRS_DE;
    }

    @Override
    public String getName() {
        return "Germany";
    }

    /**
     * Classifies a tax number (IN) value by the format rules of the BZSt
     * (Kommunikationshandbuch CRS Teil 4, section 5).
     */
    private static TaxNumberFormat taxNumberFormat(String value) {
        // The ELSTER pattern must be tried before the plain 13-digit one, because every ELSTER
        // value also matches [0-9]{13}; in the other order ELSTER would never be returned. For
        // example, "1234012345678" is ELSTER and "1234512345678" is THIRTEEN_DIGITS. Since
        // matches() needs the whole string, a value with leading or trailing spaces is INVALID.
        if (TAX_NUMBER_ELSTER_PATTERN.matcher(value).matches()) {
            return TaxNumberFormat.ELSTER;
        }
        if (TAX_NUMBER_13_PATTERN.matcher(value).matches()) {
            return TaxNumberFormat.THIRTEEN_DIGITS;
        }
        if (TAX_NUMBER_11_PATTERN.matcher(value).matches()
                || TAX_NUMBER_STATE_PATTERN.matcher(value).matches()) {
            return TaxNumberFormat.LEGACY;
        }
        return TaxNumberFormat.INVALID;
    }

    @Override
    public TinRules tinRule() {
        return TinRules.DE_TIN;
    }

    @Override
    protected void validateManagedMessageSpec(MessageSpecType mSpec, List<String> ctx) {

        // A null MessageSpec produces no findings here.
        if (Objects.nonNull(mSpec)) {
            // Need to check that the country be DE for the transmitting country & Receiving country
            CountryCodeType transCC = mSpec.getTransmittingCountry();
            // A missing country code is reported the same way as a non-DE one.
            if (!Objects.nonNull(transCC) || !CountryCodeType.DE.equals(transCC)) {
                ctx.add("Transmitting Country Code must be set to DE.");
            }
            CountryCodeType recCC = mSpec.getReceivingCountry();
            if (!Objects.nonNull(recCC) || !CountryCodeType.DE.equals(recCC)) {
                ctx.add("Receiving Country Code must be set to DE.");
            }

            // 13-digit tax number of the sending organization (ELSTER schema)
            validateSendingCompanyIN(mSpec.getSendingCompanyIN(), LocalDate.now(), ctx);

            // The MessageRefId of the BZSt must match DE<reporting year>DE<identifier> and carry
            // the reporting year - BZSt data set CRS-XML 3.0, MessageSpec/MessageRefId
            String messageRefID = mSpec.getMessageRefId();
            // An empty MessageRefId is not reported by this check.
            if (!isNullOrEmpty(messageRefID)) {
                if (!MESSAGE_REF_ID_PATTERN.matcher(messageRefID).matches()) {
                    ctx.add("Message reference ID not valid, must match format: DE<YYYY>DE<UUID>");
                } else {
                    // The year is only compared once the format matches, so a malformed ID gets
                    // one finding.
                    checkIdYear(messageRefID, "the MessageRefId", ValidatorUtils.reportingYear(mSpec),
                            "BZSt data set CRS-XML 3.0, MessageSpec/MessageRefId", ctx);
                }
            }

            // The Reporting Period must be the 31 December of the reporting year - BZSt data set
            // CRS-XML 3.0, MessageSpec/ReportingPeriod - and the BZSt allows reporting years from
            // 2016 on up to the current year - BZSt CRS_E_MESS_003
            validateReportingPeriod(mSpec.getReportingPeriod(), LocalDate.now().getYear(), ctx);
        }
    }

    /**
     * The BZSt requires the Sending Company IN in the 13-digit tax number - ELSTER schema, digit 0
     * at position 5 - BZSt Kommunikationshandbuch CRS Teil 4, 1.3.1 Nr. 2. From 01/01/2027 the
     * older formats (11 digits or the state format NNN/NNNN/NNNN) are rejected.
     *
     * @param today the date the check is made for
     */
    void validateSendingCompanyIN(String sendingIN, LocalDate today, List<String> ctx) {
        // The date is passed in so a caller can check against a fixed day;
        // validateManagedMessageSpec passes LocalDate.now(). With a null date or list, nothing is
        // reported.
        if (Objects.isNull(today) || Objects.isNull(ctx)) {
            return;
        }
        // Null or empty input is classified as INVALID before it reaches taxNumberFormat, because
        // Pattern.matcher throws NullPointerException on null.
        var format = isNullOrEmpty(sendingIN) ? TaxNumberFormat.INVALID : taxNumberFormat(sendingIN);
        // An ELSTER value adds no finding.
        if (TaxNumberFormat.INVALID.equals(format)) {
            ctx.add("Sending Company IN needs to be set (Steuernummer der Meldestelle) as 13-digit tax number "
                    + "in the ELSTER schema (BZSt Kommunikationshandbuch CRS Teil 4, 1.3.1 Nr. 2).");
        } else if (TaxNumberFormat.LEGACY.equals(format)) {
            // On SENDING_COMPANY_IN_13_DIGITS_FROM itself isBefore is false, so from that day a
            // legacy value is an error rather than a note.
            if (today.isBefore(SENDING_COMPANY_IN_13_DIGITS_FROM)) {
                ctx.add("Note: the Sending Company IN is in a legacy format (11 digits or the state "
                        + "format NNN/NNNN/NNNN); the BZSt expects the 13-digit tax number in the "
                        + "ELSTER schema (Kommunikationshandbuch CRS Teil 4, 1.3.1 Nr. 2). From "
                        + "1 January 2027 TRSuite rejects the legacy format.");
            } else {
                ctx.add(SENDING_COMPANY_IN_LEGACY_ERROR);
            }
        } else if (TaxNumberFormat.THIRTEEN_DIGITS.equals(format)) {
            // For the Sending Company this is only a note, not an error.
            ctx.add("Note: the Sending Company IN is not a tax number in the ELSTER schema (13 "
                    + "digits, digit 0 at position 5 - Kommunikationshandbuch CRS Teil 4, section 5);"
                    + " only a replacement number issued by the BZSt may differ.");
        }
    }

    /**
     * The tax number (IN) of the Reporting FI must be the 13-digit tax number in the ELSTER
     * schema (BZSt CRS_E_MESS_154). Before 01/01/2027 the older format gives a note; from
     * 01/01/2027 it is rejected.
     *
     * @param today the date the check is made for
     */
    void validateReportingFiIN(String fiIN, LocalDate today, List<String> ctx) {
        if (Objects.isNull(today) || Objects.isNull(ctx)) {
            return;
        }
        var format = isNullOrEmpty(fiIN) ? TaxNumberFormat.INVALID : taxNumberFormat(fiIN);
        // Unlike the Sending Company IN, a 13-digit number that is not in the ELSTER pattern is an
        // error here, not a note.
        if (TaxNumberFormat.INVALID.equals(format) || TaxNumberFormat.THIRTEEN_DIGITS.equals(format)) {
            ctx.add("Steuernummer des meldepflichtigen Finanzinstituts (IN) must be the 13-digit "
                    + "tax number in the ELSTER schema - 13 digits, digit 0 at position 5 "
                    + "(BZSt CRS_E_MESS_154).");
        } else if (TaxNumberFormat.LEGACY.equals(format)) {
            // This uses the Sending Company cut-over constant for the Reporting FI too, so
            // changing that constant moves both checks.
            if (today.isBefore(SENDING_COMPANY_IN_13_DIGITS_FROM)) {
                ctx.add("Note: the tax number (IN) of the Reporting FI is in a legacy format (11 "
                        + "digits or the state format NNN/NNNN/NNNN). Since reporting year 2021 "
                        + "the BZSt requires the 13-digit tax number in the ELSTER schema for "
                        + "initial and nil reports (CRS_E_MESS_154). From 1 January 2027 TRSuite "
                        + "rejects the legacy format.");
            } else {
                ctx.add(REPORTING_FI_IN_LEGACY_ERROR);
            }
        }
    }

    /**
     * The Reporting Period must be the 31 December of the reporting year - BZSt data set CRS-XML
     * 3.0, MessageSpec/ReportingPeriod - and the reporting year must be between 2016 and the
     * current year - BZSt CRS_E_MESS_003.
     */
    void validateReportingPeriod(XMLGregorianCalendar reportingPeriod, int currentYear, List<String> ctx) {
        if (Objects.isNull(reportingPeriod)) {
            return;
        }
        // An unset month or day returns FIELD_UNDEFINED, which is neither DECEMBER nor 31, so a
        // Reporting Period without them is reported here.
        if (reportingPeriod.getMonth() != DatatypeConstants.DECEMBER
                || reportingPeriod.getDay() != 31) {
            ctx.add("The Reporting Period must be the 31 December of the reporting year (MM = 12, "
                    + "DD = 31), found: " + reportingPeriod.toXMLFormat()
                    + " (BZSt data set CRS-XML 3.0, MessageSpec/ReportingPeriod).");
        }
        int year = reportingPeriod.getYear();
        // A missing year comes back as FIELD_UNDEFINED, and without this guard it would be
        // reported as earlier than 2016. The range is inclusive at both ends: with currentYear
        // 2025, 2016 and 2025 pass, while 2015 and 2026 are reported.
        if (year != DatatypeConstants.FIELD_UNDEFINED
                && (year < EARLIEST_REPORTING_YEAR || year > currentYear)) {
            ctx.add("The reporting year " + year + " is not allowed - it must be between "
                    + EARLIEST_REPORTING_YEAR + " and the current year " + currentYear
                    + " (BZSt CRS_E_MESS_003).");
        }
    }

    /**
     * Reports an ID of the form DE<YYYY>... whose year differs from the year of the Reporting
     * Period.
     */
    private void checkIdYear(String id, String what, int reportingYear, String source, List<String> ctx) {
        // A reporting year of Integer.MIN_VALUE is treated as unknown, and the year comparison is
        // skipped.
        if (isNullOrEmpty(id) || reportingYear == Integer.MIN_VALUE) {
            return;
        }
        // ID_YEAR_PATTERN must match the whole ID, and group(1) is exactly four digits, so
        // parseInt cannot fail or overflow. IDs that do not start with DE plus four digits are
        // skipped here, because their format is reported elsewhere. For example, "DE2024DEabc"
        // checked against reporting year 2023 is reported.
        Matcher m = ID_YEAR_PATTERN.matcher(id);
        if (m.matches() && Integer.parseInt(m.group(1)) != reportingYear) {
            ctx.add("The reporting year " + m.group(1) + " in " + what
                    + " must be the year of the Reporting Period (" + reportingYear
                    + ") - " + id + " (" + source + ").");
        }
    }

    /**
     * No body-level rules are applied here; the per-body checks run inside validateManaged.
     */
    @Override
    protected void validateManagedCrsBody(CrsBodyType crsBody, boolean validTIN, boolean validDocID, List<String> ctx) {
    }

    @Override
    protected boolean allowsMessageCancellation() {
        // BZSt cancellation: the message type CRS702 plus the Corresponding Message Reference ID(s)
        // of the cancelled messages (Kommunikationshandbuch CRS Teil 4, 2.2.2.1 and 2.6)
        return true;
    }

    /**
     * The residence country code of the Reporting FI is checked in validateManagedReportingFI.
     */
    @Override
    protected boolean requiresReportingFiResCountryCode() {
        // Returning false turns off the generic residence country check, since
        // validateManagedReportingFI requires DE itself.
        return false;
    }

    /**
     * The IN of the Reporting FI is checked in validateReportingFiIN.
     */
    @Override
    protected boolean requiresReportingFiIN() {
        // Returning false turns off the generic IN check, since validateReportingFiIN applies the
        // date-dependent format rules itself.
        return false;
    }

    @Override
    protected void validateManagedReportingFI(CorrectableOrganisationPartyType repFI, boolean validTIN,
                                              boolean validDocID, List<String> ctx) {
        if (Objects.nonNull(repFI)) {

            // The residence country code must be DE for the Reporting FI - BZSt CRS_E_MESS_042
            List<CountryCodeType> resCode = repFI.getResCountryCode();
            // A null or empty list counts as not DE. Once any element is not DE, &= keeps the flag
            // false, and a null element is also not DE.
            boolean allDE = Objects.nonNull(resCode) && !resCode.isEmpty();
            if (allDE) {
                for (CountryCodeType cc : resCode) {
                    allDE &= CountryCodeType.DE.equals(cc);
                }
            }
            if (!allDE) {
                ctx.add("Länderkürzel des meldepflichtigen Finanzinstitus muss DE sein "
                        + "(BZSt CRS_E_MESS_042).");
            }

            // The address of the Reporting FI is the address of the reporting branch in Germany;
            // other country codes in the address give a note
            List<String> otherCountries = new ArrayList<>();
            for (AddressType address : repFI.getAddress()) {
                if (Objects.isNull(address)) {
                    continue;
                }
                for (JAXBElement<?> e : address.getContent()) {
                    // Address content is a mixed list of JAXB elements, so only elements named
                    // CountryCode are looked at. A value that is not a CountryCodeType is printed
                    // with String.valueOf, so a null value shows as "null". Any such finding is
                    // only a note.
                    if (Objects.nonNull(e) && "CountryCode".equals(e.getName().getLocalPart())
                            && !CountryCodeType.DE.equals(e.getValue())) {
                        otherCountries.add(e.getValue() instanceof CountryCodeType
                                ? ((CountryCodeType) e.getValue()).value() : String.valueOf(e.getValue()));
                    }
                }
            }
            if (!otherCountries.isEmpty()) {
                ctx.add("Note: the address of the Reporting FI is the address of the reporting branch "
                        + "in Germany and should carry the country code DE (BZSt Kommunikationshandbuch "
                        + "CRS Teil 4, 1.3.2 Nr. 7), found: " + String.join(",", otherCountries)
                        + " - " + crsUtils.getReportingFiName(repFI));
            }

            // TRSuite checks the tax number and the DocRefIds always against the first IN
            String sendingIN = PartyAccess.inValue(repFI, 0);
            // from 01/2027 the BZSt enforces the 13-digit tax number (CRS_E_MESS_154)
            validateReportingFiIN(sendingIN, LocalDate.now(), ctx);

            // Note (not an error) when more INs are present
            int ins = 0;
            for (OrganisationINType in : repFI.getIN()) {
                // Null and blank IN values are not counted, and the note appears only when more
                // than one IN remains.
                if (Objects.nonNull(in) && !isNullOrEmptyOrOnlySpaces(in.getValue())) {
                    ins++;
                }
            }
            if (ins > 1) {
                ctx.add(MULTIPLE_IN_NOTE + ins + " IN elements; TRSuite checks the tax number and "
                        + "the DocRefIds against the first IN (" + sendingIN + ") - put the 13-digit"
                        + " tax number of the Reporting FI first (BZSt Kommunikationshandbuch CRS "
                        + "Teil 4, 1.3.2) - " + crsUtils.getReportingFiName(repFI));
            }

            DocSpecType docSpec = repFI.getDocSpec();
            if (Objects.nonNull(docSpec)) {
                // All reporting FI must have a valid DocRefId, based on the tax number
                String docRefID = docSpec.getDocRefId();
                if (!isNullOrEmpty(docRefID) && !isNullOrEmpty(sendingIN)
                        && !docRefID.matches("DE20[0-9]{2}" + Pattern.quote(sendingIN) + "FI.*")) {
                    ctx.add("Document Reference ID not valid for Reporting FI: "
                            + crsUtils.getReportingFiName(repFI));
                }

                OECDDocTypeIndicEnumType docType = docSpec.getDocTypeIndic();
                // A null DocTypeIndic matches neither value and is reported.
                if (!OECDDocTypeIndicEnumType.OECD_0.equals(docType) && !OECDDocTypeIndicEnumType.OECD_1.equals(docType)) {
                    ctx.add("Für Finanzinstitute ist nur der Document Type OECD0 und OECD1 erlaubt.");
                }

                // OECD0 together with a CorrDocRefId is reported; OECD1 may carry one.
                if (OECDDocTypeIndicEnumType.OECD_0.equals(docType)
                        && !isNullOrEmpty(docSpec.getCorrDocRefId())) {
                    ctx.add("Corrected DocumentRefID entfällt für Finanzinstitute (Reporting FI");
                }
            }
        }
    }

    @Override
    protected void validateManagedAccountReport(CorrectableAccountReportType acctRep, boolean validTIN,
                                                boolean validDocID, List<String> ctx) {
        if (Objects.nonNull(acctRep)) {
            // For an undocumented account the residence country codes of the account holder and of
            // all controlling persons must be DE (BZSt CRS_E_REP_035)
            boolean isUndocumented = Objects.nonNull(acctRep.getAccountNumber())
                    && isTrue(acctRep.getAccountNumber().isUndocumentedAccount());
            if (isUndocumented) {
                validateUndocumentedResidences(acctRep, ctx);
            }

            // Test data is not allowed for account reports (BZSt CRS_E_MESS_009)
            DocSpecType docSpec = acctRep.getDocSpec();
            if (Objects.nonNull(docSpec)) {
                var docType = docSpec.getDocTypeIndic();
                // Only OECD10 to OECD13 are rejected here; every other DocTypeIndic passes this
                // check.
                if (OECDDocTypeIndicEnumType.OECD_10.equals(docType)
                        || OECDDocTypeIndicEnumType.OECD_11.equals(docType)
                        || OECDDocTypeIndicEnumType.OECD_12.equals(docType)
                        || OECDDocTypeIndicEnumType.OECD_13.equals(docType)) {
                    ctx.add("Test data (Document Type OECD10/11/12/13) is not allowed for account "
                            + "reports (BZSt CRS_E_MESS_009): "
                            + crsUtils.getAcctHoldAccountNumber(acctRep));
                }
            }
        }
    }

    private void validateUndocumentedResidences(CorrectableAccountReportType acctRep, List<String> ctx) {
        // BZSt CRS_E_REP_035: all residence country codes of the controlling persons and the
        // account holder of an undocumented account must be DE
        List<CountryCodeType> residences = new ArrayList<>(crsUtils.getAcctHolderResidencCdList(acctRep));
        // This is computed before the controlling persons' codes are appended, so a DE held only
        // by a controlling person does not satisfy the account holder. An account holder with no
        // residence code at all is reported. The list is copied into a new ArrayList so that
        // addAll below does not change the list crsUtils returned.
        boolean holderHasDE = residences.contains(CountryCodeType.DE);

        for (ControllingPersonType cp : acctRep.getControllingPerson()) {
            try (var cpScope = findings.enter(controllingPersonLocation(acctRep, cp))) {
                if (Objects.nonNull(cp) && Objects.nonNull(cp.getIndividual())) {
                    residences.addAll(cp.getIndividual().getResCountryCode());
                }
            }
        }
        StringBuilder other = new StringBuilder();
        for (CountryCodeType cc : residences) {
            if (!CountryCodeType.DE.equals(cc)) {
                if (other.length() > 0) {
                    other.append(',');
                }
                // A null residence code is listed as "null".
                other.append(Objects.nonNull(cc) ? cc.value() : "null");
            }
        }
        // One finding per account, listing every non-DE code including repeats. For example,
        // holder [DE, FR] with a controlling person [FR] gives "found: FR,FR".
        if (!holderHasDE || other.length() > 0) {
            ctx.add("Undocumented account residence code must set to DE for account holder and all "
                    + "controlling persons (BZSt CRS_E_REP_035)"
                    + (other.length() > 0 ? ", found: " + other : "")
                    + ". Account number: " + crsUtils.getAcctHoldAccountNumber(acctRep));
        }
    }

    /**
     * Rules for individuals (account holder and controlling person) - BZSt: the first and the last
     * name must contain at least one letter (use NFN if there is no first name) -
     * CRS_E_REP_005/036 and CRS_E_REP_006/037; the Nationality must not be entered for the account
     * holder and the controlling person - CRS_E_REP_003.
     */
    @Override
    protected void validateManagedIndividual(PersonPartyType person, boolean validTIN, boolean validDocID,
                                             List<String> ctx) {
        validatePersonRules(person, "account holder", "CRS_E_REP_005", "CRS_E_REP_006", ctx);
    }

    @Override
    protected void validateManagedCPIndividual(PersonPartyType person, boolean validTIN, boolean validDocID,
                                               List<String> ctx) {
        validatePersonRules(person, "controlling person", "CRS_E_REP_036", "CRS_E_REP_037", ctx);
    }

    private void validatePersonRules(PersonPartyType person, String role,
                                     String firstNameCode, String lastNameCode, List<String> ctx) {
        if (Objects.isNull(person)) {
            return;
        }
        String who = crsUtils.getIndividualName(person);
        if (Objects.nonNull(person.getNationality()) && !person.getNationality().isEmpty()) {
            ctx.add("Nationality must not be reported for the " + role + " (BZSt CRS_E_REP_003): "
                    + who);
        }
        for (NamePersonType name : person.getName()) {
            if (Objects.isNull(name)) {
                continue;
            }
            // a non-empty name without any letter is rejected
            if (Objects.nonNull(name.getFirstName()) && !isNullOrEmpty(name.getFirstName().getValue())
                    && !hasLetter(name.getFirstName().getValue())) {
                ctx.add("The first name of the " + role + " must contain at least one letter - "
                        + "use NFN if there is no first name (BZSt " + firstNameCode + "): " + who);
            }
            if (Objects.nonNull(name.getLastName()) && !isNullOrEmpty(name.getLastName().getValue())
                    && !hasLetter(name.getLastName().getValue())) {
                ctx.add("The last name of the " + role + " must contain at least one letter "
                        + "(BZSt " + lastNameCode + "): " + who);
            }
        }
    }

    /**
     * This walks by code point, not by char, so a letter outside the Basic Multilingual Plane is
     * recognised. Its two surrogate chars are not letters on their own.
     */
    private static boolean hasLetter(String value) {
        for (int i = 0; i < value.length();) {
            int cp = value.codePointAt(i);
            if (Character.isLetter(cp)) {
                return true;
            }
            i += Character.charCount(cp);
        }
        return false;
    }

    @Override
    protected void validateManaged(CRSOECD crsDoc, boolean validTIN, boolean validDocID, List<String> ctx) {

        // CRS XML 3.0 is accepted by the BZSt from 1 January 2027 (BMF 14.01.2026)
        validateSchemaVersion(crsDoc, LocalDate.now(), ctx);

        // The schema version check runs before this null check and handles a null document on its
        // own.
        if (Objects.isNull(crsDoc)) {
            return;
        }

        // BZSt rule CRS_E_MESS_055: a file cannot contain more than 20'000 account reports
        int accountReports = ValidatorUtils.countAccountReports(crsDoc);
        // The limit is inclusive: exactly 20000 account reports pass.
        if (accountReports > MAX_ACCOUNT_REPORTS) {
            ctx.add("At most 20000 account reports are allowed in one file, found: "
                    + accountReports + " - use Split & Save (BZSt CRS_E_MESS_055).");
        }

        // Only one Reporting FI is allowed per message - BZSt data set CRS-XML 3.0, CrsBody
        if (crsDoc.getCrsBody().size() > 1) {
            ctx.add("Only one Reporting FI (one CrsBody) is allowed per file, found: "
                    + crsDoc.getCrsBody().size()
                    + " - create one file per Reporting FI (BZSt data set CRS-XML 3.0, CrsBody; "
                    + "CRS_E_MESS_034).");
        }

        // Only the exact string "3.0" counts, and this flag only gates the CtrlgPersonType count
        // check.
        boolean v3 = "3.0".equals(crsDoc.getVersion());

        // The reporting year - used in all data set specific year rules
        int year = ValidatorUtils.reportingYear(crsDoc.getMessageSpec());

        // BZSt cancellation (Kommunikationshandbuch CRS Teil 4, 2.6)
        validateCancellation(crsDoc, year, ctx);

        // Every body is still checked even when more than one body was reported above.
        for (CrsBodyType body : crsDoc.getCrsBody()) {
            // A continue inside try-with-resources still closes the scope, so a null body leaves
            // no scope open.
            try (var bodyScope = findings.enter(crsBodyLocation(body))) {
                if (Objects.isNull(body)) {
                    continue;
                }
                // The expected DocRefId of an account report:
                // DE<reporting year><IN of the Reporting FI>AR<free>
                String in = Objects.nonNull(body.getReportingFI()) ? PartyAccess.inValue(body.getReportingFI(), 0) : "";
                // The pattern is built once per body and reused for all of its account reports. A
                // body without an IN falls back to the generic pattern, which accepts any 11 to 13
                // characters before AR.
                Pattern docRefPattern = isNullOrEmpty(in)
                        ? ACCOUNT_DOC_REF_PATTERN
                        : Pattern.compile("DE20[0-9]{2}" + Pattern.quote(in) + "AR.*");

                // The reporting year in the DocRefId of the Reporting FI must be the year of the
                // Reporting Period - BZSt data set CRS-XML 3.0, DocSpec/DocRefId
                if (Objects.nonNull(body.getReportingFI()) && Objects.nonNull(body.getReportingFI().getDocSpec())) {
                    checkIdYear(body.getReportingFI().getDocSpec().getDocRefId(),
                            "the DocRefId of the Reporting FI " + crsUtils.getReportingFiName(body.getReportingFI()),
                            year, "BZSt data set CRS-XML 3.0, DocSpec/DocRefId", ctx);
                }

                for (CrsBodyType.ReportingGroup reportingGroup : body.getReportingGroup()) {
                    if (Objects.isNull(reportingGroup)) {
                        continue;
                    }
                    for (CorrectableAccountReportType acctRep : reportingGroup.getAccountReport()) {
                        try (var accountScope = findings.enter(accountLocation(acctRep))) {
                            // The same applies here: a null account report skips its checks, but
                            // its scope is still closed.
                            if (Objects.isNull(acctRep)) {
                                continue;
                            }
                            String acctNum = crsUtils.getAcctHoldAccountNumber(acctRep);
                            String docRefID = Objects.nonNull(acctRep.getDocSpec()) ? acctRep.getDocSpec().getDocRefId() : null;
                            // An empty DocRefId is not reported here.
                            if (!isNullOrEmpty(docRefID) && !docRefPattern.matcher(docRefID).matches()) {
                                ctx.add("Document Reference ID not valid for account: " + acctNum
                                        + " - expected DE<reporting year><tax number (IN) of the "
                                        + "Reporting FI>AR<identifier> (BZSt CRS_E_REP_013): "
                                        + docRefID);
                            }
                            // The year is checked even when the format check above failed, because
                            // checkIdYear only needs the leading DE and four digits.
                            checkIdYear(docRefID, "the DocRefId of account " + acctNum, year,
                                    "BZSt data set CRS-XML 3.0, DocSpec/DocRefId", ctx);
                            // CorrDocRefId is checked against the generic pattern, not the IN of
                            // this Reporting FI.
                            validateCorrDocRefId(acctRep, acctNum, year, ctx);
                            // BZSt data set CRS-XML 3.0: at most one CtrlgPersonType per controlling
                            // person
                            if (v3) {
                                validateCtrlgPersonTypeCount(acctRep, acctNum, ctx);
                            }
                            // Birth dates before 1900 or after the reporting year - BZSt CRS_E_REP_007
                            if (Objects.nonNull(acctRep.getAccountHolder())) {
                                checkBirthDate(acctRep.getAccountHolder().getIndividual(),
                                        "account holder", year, ctx);
                            }

                            for (ControllingPersonType ctrlgPerson : acctRep.getControllingPerson()) {
                                try (var cpScope = findings.enter(controllingPersonLocation(acctRep, ctrlgPerson))) {
                                    if (Objects.nonNull(ctrlgPerson)) {
                                        checkBirthDate(ctrlgPerson.getIndividual(), "controlling person", year, ctx);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Length limits of the BZSt (Kommunikationshandbuch CRS Teil 4, 1.2.2)
        for (String finding : ValidatorUtils.textLengthViolations(crsDoc, MAX_REFERENCE_ID_LENGTH)) {
            // The text is fixed; the offending element is carried in finding, which
            // textLengthViolations produced with the 170-character limit passed above.
            ctx.add("Length limit of the BZSt exceeded - all elements at most 200 characters, "
                    + "MessageRefId/DocRefId and their corrections at most 170, AddressFree/Warning/"
                    + "Contact at most 4000 (Kommunikationshandbuch CRS Teil 4, 1.2.2; CRS_E_MESS_022, "
                    + "DocRefId CRS_E_MESS_024/CRS_E_REP_013): " + finding);
        }
    }

    /**
     * The CorrDocRefId of a corrected account report references the DocRefId of the original
     * report - it has the same structure and, since a correction keeps the Reporting Period of the
     * corrected data, the same reporting year - BZSt data set CRS-XML 3.0, DocSpec/CorrDocRefId.
     */
    private void validateCorrDocRefId(CorrectableAccountReportType acctRep, String acctNum, int year, List<String> ctx) {
        String corrDocRefId = Objects.nonNull(acctRep.getDocSpec()) ? acctRep.getDocSpec().getCorrDocRefId() : null;
        if (isNullOrEmpty(corrDocRefId)) {
            return;
        }
        // The year is compared only when the structure matches, so a malformed CorrDocRefId gets a
        // single finding.
        if (!ACCOUNT_DOC_REF_PATTERN.matcher(corrDocRefId).matches()) {
            ctx.add("CorrDocRefId not valid for account: " + acctNum
                    + " - it has the structure of the DocRefId DE<reporting year><tax number (IN) "
                    + "of the Reporting FI>AR<identifier> (BZSt data set CRS-XML 3.0, DocSpec/"
                    + "CorrDocRefId): " + corrDocRefId);
        } else {
            checkIdYear(corrDocRefId, "the CorrDocRefId of account " + acctNum, year,
                    "BZSt data set CRS-XML 3.0, DocSpec/CorrDocRefId; a correction keeps the "
                            + "Reporting Period of the corrected data, CRS_E_REP_012", ctx);
        }
    }

    private void validateCtrlgPersonTypeCount(CorrectableAccountReportType acctRep, String acctNum, List<String> ctx) {
        for (ControllingPersonType cp : acctRep.getControllingPerson()) {
            try (var cpScope = findings.enter(controllingPersonLocation(acctRep, cp))) {
                // More than one CtrlgPersonType per controlling person is reported; none at all is
                // allowed.
                if (Objects.nonNull(cp) && cp.getCtrlgPersonType().size() > 1) {
                    ctx.add("At most one controlling person type is allowed per controlling person, "
                            + "found: " + cp.getCtrlgPersonType().size() + " (BZSt data set CRS-XML "
                            + "3.0, ControllingPerson/CtrlgPersonType 0..1): "
                            + crsUtils.getIndividualName(cp.getIndividual()) + ", account " + acctNum);
                }
            }
        }
    }

    /**
     * BZSt cancellation (Kommunikationshandbuch CRS Teil 4, 2.6): CorrMessageRefId in the Message
     * Spec together with the message type CRS702.
     */
    private void validateCancellation(CRSOECD crsDoc, int reportingYear, List<String> ctx) {
        MessageSpecType mSpec = crsDoc.getMessageSpec();
        if (Objects.isNull(mSpec)) {
            return;
        }
        List<String> corrIds = new ArrayList<>();
        // Blank entries are dropped and the rest are trimmed, so " DE2024DE1" and "DE2024DE1"
        // count as the same ID in the duplicate check below.
        for (String id : mSpec.getCorrMessageRefId()) {
            if (!isNullOrEmptyOrOnlySpaces(id)) {
                corrIds.add(id.trim());
            }
        }
        if (corrIds.isEmpty()) {
            return;
        }
        // Without CRS702, a single note is added and none of the per-ID checks run.
        if (!CrsMessageTypeIndicEnumType.CRS_702.equals(mSpec.getMessageTypeIndic())) {
            ctx.add("Note: the BZSt treats a message with Corresponding Message Reference ID "
                    + "(CorrMessageRefId) in the Message Spec as a cancellation - all financial "
                    + "data in it count as not transmitted. A cancellation must have the message "
                    + "type CRS702 and no account reports (Kommunikationshandbuch CRS Teil 4, "
                    + "2.2.2.1 and 2.6).");
            return;
        }
        List<String> seen = new ArrayList<>();
        for (String id : corrIds) {
            // A duplicate is reported once for each extra occurrence, and it gets no further
            // checks.
            if (seen.contains(id)) {
                ctx.add("The Corresponding Message Reference ID " + id + " is listed more than once "
                        + "in the Message Spec (BZSt cancellation, Kommunikationshandbuch CRS Teil "
                        + "4, 2.6.1.2).");
                continue;
            }
            seen.add(id);
            // The trimmed ID is compared with this message's MessageRefId as it stands.
            if (id.equals(mSpec.getMessageRefId())) {
                ctx.add("The Corresponding Message Reference ID must be the MessageRefId of the "
                        + "cancelled message, not the MessageRefId of this message: " + id
                        + " (BZSt CRS_E_MESS_153).");
                continue;
            }
            // Kommunikationshandbuch CRS Teil 4, 2.6.1.1 and CRS_E_MESS_153
            if (!MESSAGE_REF_ID_PATTERN.matcher(id).matches()) {
                ctx.add("Corresponding Message Reference ID not valid, must be the MessageRefId "
                        + "of the cancelled message in the format DE<YYYY>DE<identifier>: "
                        + id + " (BZSt data set CRS-XML 3.0, CorrMessageRefId; CRS_E_MESS_153).");
                continue;
            }
            // a cancellation covers whole messages of one reporting year - the same year rule as
            // the one stated for the MessageRefId itself in validateManagedMessageSpec
            checkIdYear(id, "the Corresponding Message Reference ID (a cancellation covers only "
                    + "messages of the same reporting year)", reportingYear,
                    "Kommunikationshandbuch CRS Teil 4, 2.6.1.1, CRS_E_MESS_153", ctx);
        }
        // seen.size() counts every distinct ID, including ones just reported as malformed or as
        // equal to this message's own MessageRefId, because an ID is added to seen before those
        // checks run.
        if (isMessageCancellation(crsDoc)) {
            ctx.add("Note: this is a cancellation (Stornolieferung) of " + seen.size() + " "
                    + "message(s). The BZSt accepts it only if each cancelled message is an accepted "
                    + "initial (CRS701) or nil (CRS703) delivery that is not yet cancelled and has "
                    + "no later correction or deletion referring to its data, and if the Reporting "
                    + "FI repeats name, address, IN and DocRefId of the cancelled message with "
                    + "DocTypeIndic OECD0 (Kommunikationshandbuch CRS Teil 4, 2.6.1.2, 2.6.1.3, "
                    + "2.6.2.2; CRS_E_MESS_011, CRS_E_MESS_049).");
        }
    }

    /**
     * From 1 January 2027 the BZSt accepts only CRS XML 3.0 for productive submissions (BMF
     * 14.01.2026); until then the BZSt accepts only 2.0 for productive submissions. Before that
     * date a file in 3.0 gives a note, from that date any other version is an error - the message
     * names the CRS configuration setting that fixes it.
     */
    void validateSchemaVersion(CRSOECD crsDoc, LocalDate today, List<String> ctx) {
        if (Objects.isNull(crsDoc) || Objects.isNull(today)) {
            return;
        }
        // isBefore is false on CRS_3_0_FROM itself, so from that day on any version other than
        // "3.0" is an error; a missing version prints as "null". Before that day only a 3.0 file
        // gets a note, and every other version passes silently.
        if (today.isBefore(CRS_3_0_FROM)) {
            if ("3.0".equals(crsDoc.getVersion())) {
                ctx.add("Note: until 31 December 2026 the BZSt accepts only CRS XML 2.0 for "
                        + "productive submissions - this file uses version 3.0, which is accepted "
                        + "from 1 January 2027 (and in the BZSt test environment). For a "
                        + "productive submission before that date set the CRS version to 2.0 in "
                        + "the CRS configuration and export again (BMF 14.01.2026).");
            }
        } else if (!"3.0".equals(crsDoc.getVersion())) {
            ctx.add("From 1 January 2027 the BZSt accepts only CRS XML 3.0 - the version attribute "
                    + "must be 3.0, found: " + crsDoc.getVersion() + ". Set the CRS version to 3.0 "
                    + "in the CRS configuration and export again (BMF 14.01.2026; BZSt data set "
                    + "CRS-XML 3.0, CRS_OECD/@version).");
        }
    }

    private void checkBirthDate(PersonPartyType person, String role, int reportingYear, List<String> ctx) {
        LocalDate birthDate = ValidatorUtils.birthDate(person);
        if (Objects.isNull(birthDate)) {
            return;
        }
        boolean tooEarly = birthDate.getYear() < EARLIEST_BIRTH_YEAR;
        // Only the year is compared. A birth in the reporting year passes, and the following year
        // is reported; any year before 1900 is reported.
        boolean tooLate = reportingYear != Integer.MIN_VALUE && birthDate.getYear() > reportingYear;
        if (tooEarly || tooLate) {
            ctx.add("The birth date " + birthDate + " of the " + role
                    + " must not be before 1900 or after the reporting year"
                    + (reportingYear != Integer.MIN_VALUE ? " " + reportingYear : "")
                    + " (BZSt CRS_E_REP_007): " + crsUtils.getIndividualName(person));
        }
    }
}
