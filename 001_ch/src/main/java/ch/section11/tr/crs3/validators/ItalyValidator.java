/*
 * Applies Italy-specific CRS checks by overriding the protected hooks of AbstractBaseCRSValidator,
 * and every hook adds readable text to the caller's messageList instead of throwing.
 * validateManaged walks the CRS bodies and checks the DocRefIds of the Reporting FI and of each
 * account report against one regex and the year taken from the MessageSpec.
 * validateManagedMessageSpec checks the countries, SendingCompanyIN, MessageRefId,
 * CorrMessageRefId and ReportingPeriod. The name, person and TIN hooks add checks on characters,
 * date format and blank TINs, and TIN findings for issuers other than IT are re-added with a
 * "Note:" prefix. The format regexes and the earliest year are static constants, so instances keep
 * no per-document state of their own.
 */
package ch.section11.tr.crs3.validators;

import ch.section11.tr.crs3.CRSOECD;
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
import ch.section11.tr.crs3.PersonPartyType;
import ch.section11.tr.finding.FindingRecorder;
import ch.section11.tr.util.DocRefIdRules;
import ch.section11.tr.util.MessageRefIdRules;
import ch.section11.tr.util.TinRules;

import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds no per-document fields; results go into the messageList passed in and into the inherited
 * findings recorder.
 */
public class ItalyValidator extends AbstractBaseCRSValidator {
    /**
     * Used only by validateCharSet, which logs each charset finding at error level in addition to
     * adding the message.
     */
    private static final Logger logger = LoggerFactory.getLogger(ItalyValidator.class);

    @Override
    public String getName() {
        return "Italy";
    }

    @Override
    public CountryCodeType getDefaultCountryCode() {
        return CountryCodeType.IT;
    }

    @Override
    public CurrCodeType getDefaultCurrencyCode() {
        return CurrCodeType.EUR;
    }

    /**
     * This getter and the two below return fixed Italian rule constants; the regexes further down
     * check the Italian reference-id formats on their own, independent of these rules.
     */
    @Override
    public TinRules tinRule() {
        return TinRules.IT_TIN;
    }

    @Override
    public DocRefIdRules getDocRefIDRule() {
        return DocRefIdRules.CRS_IT;
    }

    @Override
    public MessageRefIdRules getMsgRefIDRule() {
        return MessageRefIdRules.CRS_IT;
    }

    @Override
    protected void validateManaged(CRSOECD crsDoc, boolean allowBlankTIN, boolean allowBlankDocRefId, List<String> messageList) {
        // Only printable ASCII characters are accepted in character values
        validateCharSet(crsDoc, messageList);
        // Without a document or a message list there is nothing to walk or nothing to report into,
        // so the DocRefId checks stop here.
        if (Objects.isNull(crsDoc) || Objects.isNull(messageList)) {
            return;
        }

        MessageSpecType msgSpec = crsDoc.getMessageSpec();
        // The year is read once and reused for every DocRefId; the check methods treat
        // Integer.MIN_VALUE as "no known year" and then skip only their year comparison.
        int reportingYear = ValidatorUtils.reportingYear(msgSpec);

        for (CrsBodyType body : crsDoc.getCrsBody()) {
            // The try-with-resources block closes the body's FindingRecorder scope at the end of
            // each iteration, and also when a null body takes the continue path.
            try (FindingRecorder.Scope ignored = findings.enter(crsBodyLocation(body))) {
                if (Objects.isNull(body)) {
                    continue;
                }

                // The DocRefIds carry the block identifier FI for the ReportingFI and AR for the AccountReports
                CorrectableOrganisationPartyType fi = body.getReportingFI();
                if (Objects.nonNull(fi)) {
                    // The FI block identifier is expected here, and the Reporting FI name is
                    // passed as elementId so a message names the FI whose DocRefId failed.
                    checkDocRefIds(fi.getDocSpec(), reportingYear, "FI",
                            crsUtils.getReportingFiName(fi), messageList);
                    // The SendingCompanyIN should also be given as IN of the Reporting FI
                    checkSendingCompanyInOfFi(msgSpec, fi, messageList);
                }
                // Null groups are skipped; each account report opens its own nested scope inside
                // the body's scope, and that scope closes after that report is checked.
                for (CrsBodyType.ReportingGroup grp : body.getReportingGroup()) {
                    if (Objects.isNull(grp))
                        continue;
                    for (CorrectableAccountReportType acctRep : grp.getAccountReport()) {
                        try (FindingRecorder.Scope ignored2 = findings.enter(accountLocation(acctRep))) {
                            if (Objects.nonNull(acctRep)) {
                                // AR is expected for account reports; the account number serves as
                                // elementId in the message text.
                                checkDocRefIds(acctRep.getDocSpec(), reportingYear, "AR",
                                        crsUtils.getAcctHoldAccountNumber(acctRep), messageList);
                            }
                        }
                    }
                }
            }
        }
    }

    // section 4.2.1.1: MessageRefId / CorrMessageRefId in the format
    // IT<YEAR><codice fiscale, 11 characters><progressivo, 10 digits>, 27 characters.
    private static final java.util.regex.Pattern MESSAGE_REF_ID_PATTERN = java.util.regex.Pattern
            .compile("IT([0-9]{4})[A-Za-z0-9]{11}[0-9]{10}");

    // section 4.2.1.2 (DocSpec structure): DocRefId/CorrDocRefId in the format IT[YEAR][CODICEFISCALE]FI[PROGRESSIVO]
    // (or ...AR... for the AccountReport). Fixed length of DocRefId / CorrDocRefId: 29 characters.
    private static final java.util.regex.Pattern DOC_REF_ID_PATTERN = java.util.regex.Pattern
            .compile("IT([0-9]{4})[A-Za-z0-9]{11}(FI|AR)[0-9]{10}");

    // section 4.3.1 (MessageSpec structure): The SendingCompanyIN tag represents the Italian TIN
    // (CODICEFISCALE) of the IFITaC reporting to the Agenzia delle Entrate.
    private static final java.util.regex.Pattern SENDING_COMPANY_IN_PATTERN = java.util.regex.Pattern
            .compile("[0-9]{11}");

    // Earliest accepted reporting year
    private static final int EARLIEST_REPORTING_YEAR = 2016;

    @Override
    protected boolean allowsCorrMessageRefIdInMessageSpec() {
        // CorrMessageRefId in MessageSpec: only together with message type CRS701 (see the
        // checks within validateManagedMessageSpec)
        return true;
    }

    @Override
    protected void validateManagedMessageSpec(MessageSpecType mSpec, List<String> messageList) {
        if (Objects.isNull(mSpec))
            return;

        // section 4.3.1 (MessageSpec structure): The TransmittingCountry and the ReceivingCountry must be IT
        if (Objects.nonNull(mSpec.getTransmittingCountry())
                && !CountryCodeType.IT.equals(mSpec.getTransmittingCountry())) {
            messageList.add(
                    "Transmitting Country Code must be IT "
                            + "(Agenzia delle Entrate, Istruzioni CRS/DAC2 v2.3, 4.3.1).");
        }
        if (Objects.nonNull(mSpec.getReceivingCountry())
                && !CountryCodeType.IT.equals(mSpec.getReceivingCountry())) {
            messageList.add(
                    "Receiving Country Code must be IT "
                            + "(Agenzia delle Entrate, Istruzioni CRS/DAC2 v2.3, 4.3.1).");
        }

        // section 4.3.1 (MessageSpec structure): The SendingCompanyIN tag represents the Italian TIN
        // (CODICEFISCALE) of the IFITaC reporting to the Agenzia delle Entrate.
        String sendingCompanyIN = mSpec.getSendingCompanyIN();
        // A null or empty SendingCompanyIN is skipped here; only a present value that fails the
        // 11-digit pattern is reported.
        if (!isNullOrEmpty(sendingCompanyIN)
                && !SENDING_COMPANY_IN_PATTERN.matcher(sendingCompanyIN).matches()) {
            messageList.add(
                    "Sending Company IN must be the codice fiscale of the IFItaC with 11 digits: "
                            + sendingCompanyIN
                            + " (Agenzia delle Entrate, Istruzioni CRS/DAC2 v2.3, 4.3.1).");
        }

        int reportingYear = ValidatorUtils.reportingYear(mSpec);
        // The same year taken from the MessageSpec is used for the DocRefId checks in
        // validateManaged.
        checkMessageRefId("Message Reference ID", mSpec.getMessageRefId(), reportingYear, messageList);

        // section 4.3.1 (MessageSpec structure): CorrMessageRefId only with message type CRS701,
        // at most one occurrence, in the MessageRefId format.
        List<String> correctedMessageRefIds = new java.util.ArrayList<>();
        // Blank or space-only entries are dropped before counting, so an entry of spaces alone
        // neither counts toward the limit of one nor gets a format message.
        for (String corrMessageRefId : mSpec.getCorrMessageRefId()) {
            if (!isNullOrEmptyOrOnlySpaces(corrMessageRefId)) {
                correctedMessageRefIds.add(corrMessageRefId);
            }
        }
        // The three checks below are independent. For example, two well-formed ids under a message
        // type other than CRS701 add two messages: one for the type and one for the count.
        if (!correctedMessageRefIds.isEmpty()) {
            if (!CrsMessageTypeIndicEnumType.CRS_701.equals(mSpec.getMessageTypeIndic())) {
                messageList.add("The Corresponding Message Reference ID (CorrMessageRefId) may only be used "
                        + "together with message type CRS701 for a substitute communication (comunicazione sostitutiva) "
                        + "within 30 days after the deadline (Agenzia delle Entrate, Istruzioni CRS/DAC2 v2.3, 3.5.3 "
                        + "and 4.3.1).");
            }
            if (correctedMessageRefIds.size() > 1) {
                messageList.add("Only one Corresponding Message Reference ID (CorrMessageRefId) is allowed, "
                        + "found: " + correctedMessageRefIds.size()
                        + " (Agenzia delle Entrate, Istruzioni CRS/DAC2 v2.3, 4.3.1).");
            }
            // Only the format is checked for corrected ids; unlike checkMessageRefId, their year
            // is not compared with the ReportingPeriod.
            for (String corrMessageRefId : correctedMessageRefIds) {
                if (!MESSAGE_REF_ID_PATTERN.matcher(corrMessageRefId).matches()) {
                    messageList.add("Corresponding Message Reference ID " + corrMessageRefId
                            + " is not of the format IT<year><codice fiscale 11><progressivo 10> "
                            + "(27 characters; Agenzia delle Entrate, Istruzioni CRS/DAC2 v2.3, 4.2.1.1).");
                }
            }
        }

        javax.xml.datatype.XMLGregorianCalendar reportingPeriod = mSpec.getReportingPeriod();
        // Without a ReportingPeriod the format, year and month-day checks are all skipped.
        if (Objects.nonNull(reportingPeriod)) {
            // changelog 2.1: Date is written as YYYY-MM-DD
            checkNoTimezone("ReportingPeriod", reportingPeriod, messageList);

            // The year checks run only when a year is known. currentYear comes from the system
            // clock in the default time zone, so the result depends on when and where validation
            // runs.
            if (reportingYear != Integer.MIN_VALUE) {
                int currentYear = java.time.LocalDate.now().getYear();
                // section 4.3.1: The reference year may not lie before 2016
                if (reportingYear < EARLIEST_REPORTING_YEAR) {
                    messageList.add("The year of the ReportingPeriod must not be before "
                            + EARLIEST_REPORTING_YEAR + ", found: " + reportingYear
                            + " (Agenzia delle Entrate, Istruzioni CRS/DAC2 v2.3, 4.3.1).");
                } else if (reportingYear > currentYear) {
                    messageList.add("The ReportingPeriod " + reportingYear + " lies in the future - the "
                            + "communication must be sent after the ReportingPeriod "
                            + "(Agenzia delle Entrate, Istruzioni CRS/DAC2 v2.3, 4.3.1).");
                } else if (reportingYear == currentYear) {
                    // The if-chain lets at most one of the three outcomes fire; a year equal to
                    // the clock's year only adds a note, not an error.
                    messageList.add("Note: The ReportingPeriod " + reportingYear + " is the current year - the "
                            + "Agenzia delle Entrate accepts this only if the IFItaC ceased its activity without "
                            + "merger (Istruzioni CRS/DAC2 v2.3, 4.3.1).");
                }
                // section 4.3.1 (MessageSpec structure): The ReportingPeriod is YYYY-12-31, except for an
                // IFItaC ceasing its activity without merger
                if (reportingPeriod.getMonth() != 12 || reportingPeriod.getDay() != 31) {
                    // Runs whatever the year outcome above. An undefined month or day is
                    // FIELD_UNDEFINED, which also differs from 12 and 31, so a period without them
                    // gets this note too.
                    messageList.add("Note: The ReportingPeriod should be " + reportingYear
                            + "-12-31 - another date is only used for the end of activity of an IFItaC that "
                            + "ceased without merger (Istruzioni CRS/DAC2 v2.3, 4.3.1).");
                }
            }
        }
    }

    /**
     * Checks a MessageSpec reference id against the Agenzia delle Entrate rules: 27 characters in the format
     * IT&lt;YEAR&gt;&lt;codice fiscale, 11 characters&gt;&lt;progressivo, 10 digits&gt; (section 4.2.1.1), with
     * the year of the ReportingPeriod.
     */
    private static void checkMessageRefId(String elementName, String refId, int reportingYear, List<String> messageList) {
        // Null or empty ids add no message here.
        if (Objects.isNull(refId) || refId.isEmpty()) {
            return;
        }
        java.util.regex.Matcher matcher = MESSAGE_REF_ID_PATTERN.matcher(refId);
        // A format failure reports only the format, and the year is compared only after a full
        // match; parseInt cannot fail because group 1 is always four digits. For example, a
        // well-formed id with year 2022 under a ReportingPeriod in 2023 adds the year message.
        if (!matcher.matches()) {
            messageList.add(elementName + " " + refId + " is not of the format "
                    + "IT<year><codice fiscale 11><progressivo 10> (27 characters, no spaces; "
                    + "Agenzia delle Entrate, Istruzioni CRS/DAC2 v2.3, 4.2.1.1).");
        } else if (reportingYear != Integer.MIN_VALUE && Integer.parseInt(matcher.group(1)) != reportingYear) {
            // section 4.2.1.1: the year must be the one of the ReportingPeriod
            messageList.add(elementName + " " + refId + " must contain the year of the ReportingPeriod ("
                    + reportingYear + "; Agenzia delle Entrate, Istruzioni CRS/DAC2 v2.3, 4.2.1.1).");
        }
    }

    /**
     * Checks DocRefId / CorrDocRefId against {@code IT[YEAR][CODICEFISCALE]FI[PROGRESSIVO]} (section 4.2.1.2),
     * with the block identifier FI in the ReportingFI and AR in the AccountReport.
     */
    private static void checkDocRefIds(DocSpecType docSpec, int reportingYear, String blockIdentifier,
                                       String elementId, List<String> messageList) {
        // A missing DocSpec adds nothing. Otherwise the DocRefId and the CorrDocRefId are checked
        // with the same block and year, and an empty CorrDocRefId is skipped.
        if (Objects.isNull(docSpec)) {
            return;
        }
        checkDocRefId("Document Reference ID", docSpec.getDocRefId(),
                reportingYear, blockIdentifier, elementId, messageList);
        checkDocRefId("Corresponding Document Reference ID", docSpec.getCorrDocRefId(),
                reportingYear, blockIdentifier, elementId, messageList);
    }

    private static void checkDocRefId(String elementName, String docRefId, int reportingYear, String blockIdentifier,
                                      String elementId, List<String> messageList) {
        if (Objects.isNull(docRefId) || docRefId.isEmpty()) {
            return;
        }
        java.util.regex.Matcher matcher = DOC_REF_ID_PATTERN.matcher(docRefId);
        // The checks go in order: format, then block, then year, and at most one message is added
        // per id. An account report id carrying FI matches the regex and gets the block message,
        // even if its year is also wrong.
        if (!matcher.matches()) {
            messageList.add(elementName + " " + docRefId + " (element: " + elementId + ") is not of the format "
                    + "IT<year><codice fiscale 11>" + blockIdentifier + "<progressivo 10> (29 characters; "
                    + "Agenzia delle Entrate, Istruzioni CRS/DAC2 v2.3, 4.2.1.2).");
        } else if (!blockIdentifier.equals(matcher.group(2))) {
            messageList.add(elementName + " " + docRefId + " (element: " + elementId
                    + ") must carry the block identifier " + blockIdentifier + ", found: " + matcher.group(2)
                    + " (FI = ReportingFI, AR = AccountReport; Agenzia delle Entrate, Istruzioni CRS/DAC2 v2.3, 4.2.1.2).");
        } else if (reportingYear != Integer.MIN_VALUE && Integer.parseInt(matcher.group(1)) != reportingYear) {
            // section 4.2.1.2: the year must be the one of the ReportingPeriod
            messageList.add(elementName + " " + docRefId + " (element: " + elementId
                    + ") must contain the year of the ReportingPeriod (" + reportingYear
                    + "; Agenzia delle Entrate, Istruzioni CRS/DAC2 v2.3, 4.2.1.2).");
        }
    }

    /**
     * Adds a note if the SendingCompanyIN is not among the INs of the Reporting FI. Nothing is reported if the
     * Reporting FI gives no IN at all.
     */
    private void checkSendingCompanyInOfFi(MessageSpecType msgSpec, CorrectableOrganisationPartyType fi,
                                           List<String> messageList) {
        // Both sides are trimmed before comparing, so surrounding spaces in either value do not
        // cause a mismatch.
        if (Objects.isNull(msgSpec) || isNullOrEmptyOrOnlySpaces(msgSpec.getSendingCompanyIN())) {
            return;
        }
        String sendingCompanyIN = msgSpec.getSendingCompanyIN().trim();
        boolean foundIN = false;
        // foundIN records that at least one non-blank IN exists. For example, with INs "A" and "B"
        // and SendingCompanyIN "C", no match is found and the note is added; with only blank INs,
        // the method returns silently.
        for (OrganisationINType in : fi.getIN()) {
            if (Objects.isNull(in) || isNullOrEmptyOrOnlySpaces(in.getValue())) {
                continue;
            }
            foundIN = true;
            if (sendingCompanyIN.equals(in.getValue().trim())) {
                return;
            }
        }
        if (!foundIN) {
            return;
        }
        messageList.add("Note: The Sending Company IN " + sendingCompanyIN
                + " should also be given as IN of the Reporting FI "
                + crsUtils.getReportingFiName(fi)
                + " (Istruzioni CRS/DAC2 v2.3, 4.3.1) - it differs only when a filer authorised for SID sends "
                + "for a ceased IFItaC (3.8).");
    }

    @Override
    protected void validateManagedReportingFI(CorrectableOrganisationPartyType repFI,
                                              boolean allowBlankTIN, boolean allowBlankDocRefId,
                                              List<String> messageList) {
        // The DocSpec is needed for the DocTypeIndic; without it there is nothing to check.
        if (Objects.isNull(repFI) || Objects.isNull(repFI.getDocSpec())) {
            return;
        }
        // section 4.2.1.2: the ReportingFI cannot be deleted (OECD3 / OECD13)
        OECDDocTypeIndicEnumType docTypeIndic = repFI.getDocSpec().getDocTypeIndic();
        // docTypeIndic.value() is reached only after a successful equals, so it is never called on
        // null.
        if (OECDDocTypeIndicEnumType.OECD_3.equals(docTypeIndic)
                || OECDDocTypeIndicEnumType.OECD_13.equals(docTypeIndic)) {
            messageList.add("The Reporting FI " + crsUtils.getReportingFiName(repFI)
                    + " cannot be deleted (" + docTypeIndic.value()
                    + " is not allowed for the ReportingFI; Agenzia delle Entrate, Istruzioni CRS/DAC2 v2.3, 4.2.1.2).");
        }
    }

    @Override
    protected void validateManagedPersonName(NamePersonType personName, List<String> messageList) {
        if (Objects.isNull(personName)) {
            return;
        }
        // section 4.3.3.2 (NamePerson structure): Only letters, space, comma, apostrophe and hyphen are allowed.
        checkNameCharacters("FirstName",
                Objects.nonNull(personName.getFirstName()) ? personName.getFirstName().getValue() : null, messageList);
        // A missing FirstName or LastName element passes null, which checkNameCharacters ignores.
        checkNameCharacters("LastName",
                Objects.nonNull(personName.getLastName()) ? personName.getLastName().getValue() : null, messageList);
    }

    /**
     * Checks a name element for the Agenzia delle Entrate rules of section 4.3.3.2: letters A-Z / a-z, space,
     * hyphen, comma and apostrophe are allowed. A value consisting of spaces only is not accepted either.
     */
    private void checkNameCharacters(String elementName, String value, List<String> messageList) {
        // Null or empty values add no message.
        if (Objects.isNull(value) || value.isEmpty()) {
            return;
        }
        // trim() removes every character up to 0x20, so a value made only of tabs or other control
        // characters also takes this path. Both wordings go to the inherited blankValueMessage,
        // and its result is what gets added.
        if (value.trim().isEmpty()) {
            messageList.add(blankValueMessage("Element: " + elementName + " must not consist of spaces only - "
                            + "use NFN if the first name is unknown "
                            + "(Agenzia delle Entrate, Istruzioni CRS/DAC2 v2.3, 4.3.3.2).",
                    "Element: " + elementName + " consists of spaces only (not accepted by the Agenzia delle Entrate, "
                            + "Istruzioni CRS/DAC2 v2.3, 4.3.3.2 - use NFN if the first name is unknown)"));
            // Returning here keeps a blank value from also being scanned for characters.
            return;
        }
        StringBuilder invalid = new StringBuilder();
        // Collects printable characters that are neither letters nor allowed punctuation. For
        // example, "Anna2" reports '2', while the 'é' in "José" is above 0x7E and is left to
        // validateCharSet.
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            boolean allowedLetter = (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z');
            boolean allowedPunctuation = c == ' ' || c == '-' || c == ',' || c == '\'';
            if (!allowedLetter && !allowedPunctuation && c >= 0x20 && c <= 0x7E) {
                invalid.append(c);
            }
        }
        // Characters outside the printable ASCII range are covered by the charset validation (validateCharSet)
        if (invalid.length() > 0) {
            // Copies the collected characters into an array for describeCharacters; duplicates are
            // kept, so "A.B.C" lists '.' twice.
            char[] invalidChars = new char[invalid.length()];
            invalid.getChars(0, invalid.length(), invalidChars, 0);
            messageList.add("Element: " + elementName + " " + value + " may only contain letters, hyphen, comma and "
                    + "apostrophe - not allowed: " + describeCharacters(invalidChars)
                    + " (Agenzia delle Entrate, Istruzioni CRS/DAC2 v2.3, 4.3.3.2).");
        }
    }

    @Override
    protected void validateManagedIndividual(PersonPartyType indivPerson,
                                             boolean allowBlankTIN, boolean allowBlankDocRefId,
                                             List<String> messageList) {
        // Ordinary individuals and controlling-person individuals go through the same checkPerson.
        checkPerson(indivPerson, messageList);
    }

    @Override
    protected void validateManagedCPIndividual(PersonPartyType cpIndivPerson,
                                               boolean allowBlankTIN, boolean allowBlankDocRefId,
                                               List<String> messageList) {
        checkPerson(cpIndivPerson, messageList);
    }

    /**
     * Checks the BirthDate format (YYYY-MM-DD without time zone) and reports empty TIN elements of a person
     * (section 4.3.3).
     */
    private void checkPerson(PersonPartyType person, List<String> messageList) {
        // A null person adds no message.
        if (Objects.isNull(person)) {
            return;
        }
        // BirthDate, if given, without time and time zone
        if (Objects.nonNull(person.getBirthInfo()) && Objects.nonNull(person.getBirthInfo().getBirthDate())) {
            checkNoTimezone("BirthDate of " + crsUtils.getIndividualName(person),
                    person.getBirthInfo().getBirthDate(), messageList);
        }
        // section 4.3.3: an empty TIN element is not accepted; if not available, omit the TIN completely
        for (String issuedBy : ValidatorUtils.blankTins(person)) {
            // One message is added per entry returned by ValidatorUtils.blankTins, and issuedBy is
            // shown as returned.
            messageList.add(blankValueMessage("Empty TIN element (issued by " + issuedBy + ") for "
                            + crsUtils.getIndividualName(person) + " - omit the TIN if it is not available "
                            + "(Agenzia delle Entrate, Istruzioni CRS/DAC2 v2.3, 4.3.3).",
                    "Empty TIN element (issued by " + issuedBy + ") for " + crsUtils.getIndividualName(person)
                            + " (not accepted by the Agenzia delle Entrate, Istruzioni CRS/DAC2 v2.3, 4.3.3)"));
        }
    }

    /**
     * changelog 2.1: Dates are written as YYYY-MM-DD without time and time zone.
     */
    private static void checkNoTimezone(String elementName, javax.xml.datatype.XMLGregorianCalendar date,
                                        List<String> messageList) {
        // The time is detected only through the hour field; a value that has both a time and a
        // time zone is reported as "time zone" in the message.
        boolean hasTimezone = date.getTimezone() != javax.xml.datatype.DatatypeConstants.FIELD_UNDEFINED;
        boolean hasTime = date.getHour() != javax.xml.datatype.DatatypeConstants.FIELD_UNDEFINED;
        if (hasTimezone || hasTime) {
            messageList.add(elementName + " must be written as YYYY-MM-DD without "
                    + (hasTimezone ? "time zone" : "time") + ", found: " + date.toXMLFormat()
                    + " (Agenzia delle Entrate, Istruzioni CRS/DAC2 v2.3, changelog 2.1).");
        }
    }

    @Override
    protected void validateTIN(String tin, String tinIssuedBy, List<String> messageList) {
        // With no message list the TIN is not checked at all, not even by the base class.
        if (Objects.isNull(messageList))
            return;
        // A null issuer becomes "" and is treated as non-Italian; the trim and the
        // case-insensitive compare let " it " count as Italian.
        String countryCode = Objects.nonNull(tinIssuedBy) ? tinIssuedBy.trim() : "";
        if ("IT".equalsIgnoreCase(countryCode)) {
            // Italian TINs are checked as usual
            super.validateTIN(tin, tinIssuedBy, messageList);
        } else {
            // TINs of other states only lead to a note (non-blocking)
            List<String> warnings = new java.util.ArrayList<>();
            // Base-class findings for foreign TINs are collected in a separate list first, so each
            // one can be re-added with the "Note:" prefix.
            super.validateTIN(tin, tinIssuedBy, warnings);
            for (String warning : warnings) {
                messageList.add("Note: " + warning
                        + " - the Agenzia delle Entrate only warns about TINs of other states (TIN-UE, non-blocking).");
            }
        }
    }

    /**
     * Reports character values containing characters outside the printable ASCII range.
     */
    private void validateCharSet(CRSOECD payload, List<String> messageList) {
        // Called once for each character value found in the document; the callback returns null
        // because only the messages it adds matter.
        walkCharacterValuesLocated(payload, (value, elementName, parentName, locator) -> {
            // Because of the trim, control characters at either end of a value are not reported;
            // only those inside the trimmed content are.
            String content = value.trim();
            char[] invalidChars = nonAsciiCharacters(content);
            if (invalidChars.length > 0) {
                String msg = "Element: " + elementName + " contains invalid characters: " +
                        describeCharacters(invalidChars) + " in: " + content + ", " + parentName;
                messageList.add(msg);
                // The log line leaves out the element content that the message includes.
                logger.error(
                        "Element: " + elementName + " contains invalid characters: " +
                                describeCharacters(invalidChars) + ", " + parentName);
            }
            return null;
        });
    }

    /**
     * Returns the characters of the given text which lie outside the printable ASCII range 32..126.
     */
    static char[] nonAsciiCharacters(String value) {
        // Null or empty input gives an empty array, so callers can test the length alone.
        if (Objects.isNull(value) || value.isEmpty()) {
            return new char[0];
        }
        StringBuilder invalid = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // Flags every char below 32 or above 126. For example, "Müller" yields ['ü'], and an
            // inner tab yields the tab character.
            if (c < 0x20 || c > 0x7E) {
                invalid.append(c);
            }
        }
        char[] result = new char[invalid.length()];
        invalid.getChars(0, invalid.length(), result, 0);
        return result;
    }

    @Override
    protected void validateManagedCRSBodyList(List<CrsBodyType> crsBodyTypeList,
                                              boolean allowBlankTIN, boolean allowBlankDocRefId,
                                              List<String> messageList) {
        // Only one CRSBody may be inserted per reporting file
        if (Objects.nonNull(crsBodyTypeList) && crsBodyTypeList.size() != 1) {
            // Any count other than one adds this message, an empty list included; a null list adds
            // none.
            messageList.add("Only one CRSBody element (Reporting FI) allowed for reporting to Italy");
        }
    }
}
