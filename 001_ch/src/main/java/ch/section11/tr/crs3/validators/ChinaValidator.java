/*
 * Validates a Chinese CRS report object and appends readable messages to a caller's list, in three
 * stages. The report is first marshalled to XML and checked against the bundled CNCRS schema. The
 * China business rules then run on the message header, on every account's document specification,
 * and on each account's balance, holder and controlling persons, and validateForbiddenSequences
 * runs last. isValid opens the shared findings recorder with the message list and closes it
 * afterwards. Each check in between enters nested scopes (message, MessageSpec, account, holder or
 * controlling person), so a message added inside a scope is tied to that location.
 */
package ch.section11.tr.crs3.validators;

import ch.section11.tr.crs.cn.AccountHolderType;
import ch.section11.tr.crs.cn.AccountReportType;
import ch.section11.tr.crs.cn.AccountTreatmentType;
import ch.section11.tr.crs.cn.BirthInfoType;
import ch.section11.tr.crs.cn.CNCRS;
import ch.section11.tr.crs.cn.ControllingPersonType;
import ch.section11.tr.crs.cn.CountryCodeType;
import ch.section11.tr.crs.cn.DocSpecType;
import ch.section11.tr.crs.cn.DocTypeIndicEnumType;
import ch.section11.tr.crs.cn.MessageHeaderType;
import ch.section11.tr.crs.cn.MessageTypeEnumType;
import ch.section11.tr.crs.cn.MonAmntType;
import ch.section11.tr.crs.cn.NameOrganisationType;
import ch.section11.tr.crs.cn.NamePersonType;
import ch.section11.tr.crs.cn.OrganisationPartyType;
import ch.section11.tr.crs.cn.PersonPartyType;
import ch.section11.tr.crs3.CurrCodeType;
import ch.section11.tr.finding.FindingKind;
import ch.section11.tr.finding.FindingLocation;
import ch.section11.tr.finding.FindingRecorder;
import ch.section11.tr.util.DocRefIdRules;
import ch.section11.tr.util.Utils;
import ch.section11.tr.xml.JaxbCache;
import ch.section11.tr.xml.SecureXml;

import java.io.StringReader;
import java.io.StringWriter;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.bind.Marshaller;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Validator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

// Validator for Chinese CRS reports (CNCRS): schema check against
// CNCRS_XML_v1.0.xsd followed by the China-specific business rules.
public class ChinaValidator extends AbstractBaseCRSValidator {

    private static final Logger logger = LoggerFactory.getLogger(ChinaValidator.class);

    // <RE|TR><FIID, 14 characters><reporting year YYYY><P|N><8-digit sequence>
    static final Pattern MESSAGE_REF_ID_PATTERN = Pattern.compile("(RE|TR)([A-Z0-9]{14})([0-9]{4})([PN])[0-9]{8}");

    /**
     * Used as the display name of this validator; the value is a fixed label.
     */
    @Override
    public String getName() {
        return "China";
    }

    @Override
    public ch.section11.tr.crs3.CountryCodeType getDefaultCountryCode() {
        // Countries default to CN, and the same code is rejected below as a tax residence for
        // reported persons.
        return ch.section11.tr.crs3.CountryCodeType.CN;
    }

    @Override
    public CurrCodeType getDefaultCurrencyCode() {
        return CurrCodeType.CNY;
    }

    @Override
    public int getMaxFileSizeInMB() {
        return 100;
    }

    @Override
    public DocRefIdRules getDocRefIDRule() {
        // The DocRefId rule set for China is selected here; the rule set itself is applied
        // elsewhere.
        return DocRefIdRules.CRS_CN;
    }

    /**
     * Entry point. The stages run in a fixed order: schema, header and document rules with
     * per-account rules, then forbidden sequences. An exception in any stage skips all stages
     * after it and adds one summary message instead.
     */
    public void isValid(CNCRS cnReport, boolean checkTIN, boolean checkDocRefId, ArrayList<String> errors) {
        // With a null list the messages still go somewhere, into a local list that this method
        // does not return.
        List<String> e = Objects.isNull(errors) ? new ArrayList<String>() : errors;

        // A null report produces one explanatory message and no other check. The findings recorder
        // is never started for it.
        if (Objects.isNull(cnReport)) {
            logger.error("Given CNCRS report is null.");
            e.add("No CN CRS report could be created from the entered data - there is nothing to validate. Please fill in the general information and at least one account report.");
            return;
        }

        try {
            // The recorder must be started before any scope is entered. The finally block ends it
            // even when a check throws, so the next call starts from a clean recorder.
            findings.begin(e);
            // Schema messages are located at the message level, because the schema validator
            // reports line positions in generated XML rather than report objects.
            try (FindingRecorder.Scope schemaScope = findings.enter(FindingLocation.of(FindingKind.MESSAGE))) {
                // validate CNCRS report against the CNCRS schema
                validateAgainstCNSchema(cnReport, e);
            }

            // additional business logic validation
            validateCNRules(cnReport, e);

            // This stage runs only if the schema and business rule stages returned normally.
            validateForbiddenSequences(cnReport, e);

        } catch (Exception ex) {
            logger.error("Error during validation of the CNCRS report", ex);
            // The message includes the exception's simple class name and, when present, its
            // localized message. For example, a failing null access yields
            // "...(NullPointerException)." followed by the log hint.
            e.add("The validation was aborted by an unexpected error (" + ex.getClass().getSimpleName()
                    + (Objects.nonNull(ex.getLocalizedMessage()) ? ": " + ex.getLocalizedMessage() : "")
                    + "). The checks after this point were not executed; see the log file.");
        } finally {
            // end() pairs with begin() above; it runs on success, on an exception, and it is the
            // last step in either case.
            findings.end();
        }
    }

    /** The finding location of a CN account report under its DocRefId. */
    private FindingLocation cnAccountLocation(AccountReportType acctRep) {
        // Returns null for a null account. Callers pass the result straight to findings.enter or
        // reportAt.
        if (Objects.isNull(acctRep)) {
            return null;
        }
        // The location is keyed by the account's DocRefId when a DocSpec exists, otherwise by
        // null, plus the account number.
        return accountLocationOf(acctRep, Objects.nonNull(acctRep.getDocSpec()) ? acctRep.getDocSpec().getDocRefId() : null, acctRep.getAccountNumber());
    }

    /** at most this many schema messages are listed */
    private static final int MAX_SCHEMA_ERRORS = 50;

    /**
     * Marshals the report and validates it against CNCRS_XML_v1.0.xsd; only the
     * first MAX_SCHEMA_ERRORS schema messages are listed.
     */
    private void validateAgainstCNSchema(CNCRS cnReport, List<String> errors) {
        // Messages are gathered here first, so they can be capped before being copied into the
        // caller's list.
        List<String> schemaErrors = new ArrayList<>();
        try {
            StringWriter xml = new StringWriter();
            // The JAXB context comes from a cache keyed by the report class, so repeated
            // validations do not rebuild it.
            Marshaller marshaller = JaxbCache.context(CNCRS.class).createMarshaller();
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
            marshaller.setProperty(Marshaller.JAXB_ENCODING, StandardCharsets.UTF_8.name());
            // The whole report is held in memory as a string. This is the XML the schema sees, not
            // the file the user may have loaded.
            marshaller.marshal(cnReport, xml);

            // get the XML schema resource /ch/section11/tr/xsd/crs/cn/CNCRS_XML_v1.0.xsd
            URL schemaURL = Utils.jarToAbsoluteURL(this.getClass().getResource("/ch/section11/tr/xsd/crs/cn/CNCRS_XML_v1.0.xsd"),
                    "resources/xsd/crs/cn/CNCRS_XML_v1.0.xsd");
            // A missing schema resource is reported once and the method returns. validateCNRules
            // still runs because no exception is thrown.
            if (Objects.isNull(schemaURL)) {
                // skip the schema check and let the business rules run
                logger.error("CNCRS schema not found: /ch/section11/tr/xsd/crs/cn/CNCRS_XML_v1.0.xsd");
                errors.add("The CNCRS XML schema could not be found, the report was not checked against the schema.");
                return;
            }

            // create a hardened validator from the cached schema
            Validator validator = SecureXml.harden(JaxbCache.schema(schemaURL).newValidator());

            // The handler never throws, so validation continues past each error and every error is
            // collected. Warnings only go to the debug log and are not shown to the user.
            validator.setErrorHandler(new ErrorHandler() {
                @Override
                public void warning(SAXParseException exception) {
                    logger.debug("CNCRS schema warning: " + exception.getLocalizedMessage());
                }

                @Override
                public void error(SAXParseException exception) {
                    schemaErrors.add(schemaMessage(exception));
                }

                @Override
                public void fatalError(SAXParseException exception) {
                    schemaErrors.add(schemaMessage(exception));
                }
            });

            // When this returns normally, schemaErrors holds everything the handler received. An
            // empty list means the report passed the schema.
            validator.validate(new StreamSource(new StringReader(xml.toString())));
        } catch (SAXException e) {
            // use the exception's message if the handler collected none
            if (schemaErrors.isEmpty()) {
                // A SAXException escaping validate adds its own message only if the handler
                // collected none. This avoids listing the same problem twice.
                schemaErrors.add(schemaMessage(e));
            }
        } catch (Exception e) {
            logger.error("Error validating the CNCRS report against the schema", e);
            // Marshalling failures and other non-SAX errors land here. The user gets one message,
            // nothing is capped, and the method returns.
            errors.add("The report could not be checked against the CNCRS XML schema (" + e.getClass().getSimpleName()
                    + (Objects.nonNull(e.getLocalizedMessage()) ? ": " + e.getLocalizedMessage() : "") + ").");
            return;
        }

        // Caps the list. For example, 73 schema messages give 50 listed lines plus "... and 23
        // more schema messages; only the first 50 are listed."
        int shown = Math.min(schemaErrors.size(), MAX_SCHEMA_ERRORS);
        errors.addAll(schemaErrors.subList(0, shown));
        if (schemaErrors.size() > shown) {
            errors.add("CNCRS XML schema: ... and " + (schemaErrors.size() - shown)
                    + " more schema messages; only the first " + MAX_SCHEMA_ERRORS + " are listed.");
        }
    }

    /** uniform schema message, prefixed with the source */
    private static String schemaMessage(SAXException e) {
        // Falls back to the exception's toString when it has no localized message, so every entry
        // carries some text.
        String msg = Objects.nonNull(e.getLocalizedMessage()) ? e.getLocalizedMessage() : String.valueOf(e);
        return "CNCRS XML schema: " + msg;
    }

    private void validateCNRules(CNCRS cnReport, List<String> errors) {
        // message header checks, located at the MessageSpec
        try (FindingRecorder.Scope headerScope = findings.enter(messageSpecLocation())) {
            // Both header checks are anchored at the MessageSpec, including the P/N check. That
            // check re-anchors each of its own messages at the offending account through reportAt.
            validateCNMessageRefId(cnReport, errors);
            validateCNNilReport(cnReport, errors);
        }

        // document reference ids, test/new-account consistency (per account report)
        validateCNDocSpecs(cnReport, errors);

        // Null reporting groups and null account reports are skipped silently; no message is
        // produced for them.
        for (CNCRS.ReportingGroup repGrp : cnReport.getReportingGroup()) {
            if (Objects.isNull(repGrp)) {
                continue;
            }
            for (AccountReportType acctRep : repGrp.getAccountReport()) {
                if (Objects.isNull(acctRep)) {
                    continue;
                }
                // The account scope stays open for the balance, holder and controlling person
                // checks, so their messages attach to this account.
                FindingLocation account = cnAccountLocation(acctRep);
                try (FindingRecorder.Scope accountScope = findings.enter(account)) {
                    // The label is either "account <number>" or "no account number". It is
                    // appended to the end of each message.
                    String acctNum = accountLabel(acctRep);
                    checkAccountBalance(acctRep, acctNum, errors);

                    // check the account holder (Individual or Organisation)
                    AccountHolderType holder = acctRep.getAccountHolder();
                    if (Objects.nonNull(holder)) {
                        // -1 is passed as the index for the single account holder. Controlling
                        // persons get their position instead.
                        try (FindingRecorder.Scope holderScope = findings.enter(accountPartLocationOf(account,
                                FindingKind.ACCOUNT_HOLDER, -1))) {
                            // Both calls run every time. Each returns at once when its party is
                            // null, so only the filled variant is checked.
                            validateCNIndividual(holder.getIndividual(), "account holder", acctNum, errors);
                            validateCNOrganisation(holder.getOrganisation(), acctNum, errors);
                        }
                    }

                    // check the controlling persons
                    for (ControllingPersonType cp : acctRep.getControllingPerson()) {
                        if (Objects.isNull(cp)) {
                            continue;
                        }
                        // The index is looked up by identity in the controlling person list, which
                        // tells apart two equal-looking entries.
                        try (FindingRecorder.Scope cpScope = findings.enter(accountPartLocationOf(account,
                                FindingKind.CONTROLLING_PERSON,
                                indexOfIdentity(acctRep.getControllingPerson(), cp)))) {
                            // The trim removes the trailing space when no name can be built. In
                            // that case who is just "controlling person".
                            String who = ("controlling person " + cnPersonName(cp.getName())).trim();
                            checkResCountryCodes(cp.getResCountryCode(), who, acctNum, errors);
                            checkPersonNames(cp.getName(), who, acctNum, errors);
                            checkBirthInfo(cp.getBirthInfo(), who, acctNum, errors);
                        }
                    }
                }
            }
        }
    }

    // <RE|TR><FIID, 14 characters><reporting year YYYY><P|N><8-digit seq>
    private void validateCNMessageRefId(CNCRS cnReport, List<String> errors) {
        // Checks the ID against the pattern, whose groups are 1 prefix RE/TR, 2 the 14-character
        // FIID, 3 the four-digit year and 4 P/N. It then compares the FIID and year with the
        // header and, for P files, rejects accounts marked N.
        MessageHeaderType mh = cnReport.getMessageHeader();
        // Only IDs of exactly 29 characters (2 + 14 + 4 + 1 + 8) are examined. A missing ID, or
        // one of any other length, passes this method without a message.
        if (Objects.isNull(mh) || isNullOrEmpty(mh.getMessageRefId()) || mh.getMessageRefId().length() != 29) {
            return;
        }
        String msgRefId = mh.getMessageRefId();
        Matcher m = MESSAGE_REF_ID_PATTERN.matcher(msgRefId);
        if (!m.matches()) {
            // On a format mismatch this is the only message. The FIID, year and P/N checks need
            // the captured groups, so they are skipped.
            errors.add("The Message Reference ID must follow the STA format <RE|TR><FIID, 14 characters><reporting year YYYY><P|N><8-digit sequence number> (STA error FC0702); found: " + msgRefId);
            return;
        }
        // The FIID comparison is exact and case-sensitive, and it is skipped when the header has
        // no FIID. Its message is phrased as a note.
        if (!isNullOrEmpty(mh.getFIID())) {
            if (!m.group(2).equals(mh.getFIID())) {
                errors.add("Note: the Message Reference ID should contain the FIID " + mh.getFIID() + "; found: " + msgRefId);
            }
        }
        // For a reporting period in year Y, characters 17 to 20 of the ID must read Y + 1. A year
        // equal to Y itself therefore produces the note.
        if (Objects.nonNull(mh.getReportingPeriod())) {
            // the year of the message reference ID is the year of submission
            String submissionYear = String.valueOf(mh.getReportingPeriod().getYear() + 1);
            if (!m.group(3).equals(submissionYear)) {
                errors.add("Note: the year in the Message Reference ID should be the year of submission " + submissionYear
                        + " (reporting period " + mh.getReportingPeriod().getYear() + "); found: " + msgRefId);
            }
        }
        // Only P files are scanned. An N file may still contain pre-existing accounts, because
        // nothing here checks that direction.
        if ("P".equals(m.group(4))) {
            // a report for pre-existing accounts must not contain new accounts (due diligence N)
            for (CNCRS.ReportingGroup repGrp : cnReport.getReportingGroup()) {
                if (Objects.isNull(repGrp)) {
                    continue;
                }
                for (AccountReportType acctRep : repGrp.getAccountReport()) {
                    if (Objects.nonNull(acctRep) && AccountTreatmentType.N.equals(acctRep.getDueDiligenceInd())) {
                        // Each offending account gets its own message, anchored at that account
                        // rather than at the MessageSpec.
                        reportAt(errors, "A report for pre-existing accounts (P in the Message Reference ID) must not contain new accounts (due diligence indicator N) - report them in a separate file with N (STA error RC1503); account " + acctRep.getAccountNumber(), cnAccountLocation(acctRep));
                    }
                }
            }
        }
    }

    private String accountLabel(AccountReportType acctRep) {
        // An empty account number is treated like a missing one.
        return isNullOrEmpty(acctRep.getAccountNumber()) ? "no account number" : "account " + acctRep.getAccountNumber();
    }

    /**
     * Nil-report rules:
     *  *   a message type CRS703 report (nil report) must contain no ReportingGroup;
     *        any other message type must contain at least one account report
     *        (STA error FC1110)
     */
    private void validateCNNilReport(CNCRS cnReport, List<String> errors) {
        // Without a header or message type nothing can be decided, so no nil-report message is
        // raised.
        MessageHeaderType mh = cnReport.getMessageHeader();
        if (Objects.isNull(mh) || Objects.isNull(mh.getMessageTypeIndic())) {
            return;
        }

        // Groups and accounts are counted separately, because a nil report is judged by groups and
        // the others by accounts.
        int groups = 0;
        int accounts = 0;
        for (CNCRS.ReportingGroup repGrp : cnReport.getReportingGroup()) {
            if (Objects.isNull(repGrp)) {
                continue;
            }
            // A present but empty ReportingGroup still counts. A CRS703 report with one empty
            // group fails with "contains 0 account report(s)".
            groups++;
            for (AccountReportType acctRep : repGrp.getAccountReport()) {
                if (Objects.nonNull(acctRep)) {
                    accounts++;
                }
            }
        }

        MessageTypeEnumType msgType = mh.getMessageTypeIndic();
        if (MessageTypeEnumType.CRS_703.equals(msgType)) {
            if (groups > 0) {
                errors.add("A nil report (CRS703) must not contain a ReportingGroup - this report contains " + accounts + " account report(s). Report accounts with message type CRS701 (new data) or CRS702 (corrections/deletions).");
            }
        } else if (accounts == 0) {
            // Any non-703 type with zero non-null account reports fails here, for example CRS701
            // or CRS702 with only empty groups.
            errors.add("A report with message type " + msgType.value() + " must contain at least one account report (STA error FC1110). If there are no reportable accounts for the year, file a nil report with message type CRS703.");
        }
    }

    /**
     * Per-account document rules:
     *  *   a new account record (R1/T1) must not carry a Corresponding Document
     *        Reference ID, and a correction or deletion (R2/R3/T2/T3) must carry
     *        one (STA errors RS0204/RS0205); the two must not be mixed in one report
     *  *   the DocTypeIndic must match the message type (CRS701 = new
     *        account records, CRS702 = corrections/deletions, STA error RS0303)
     *  *   a test report (Message Reference ID starting with TR) must not contain
     *        production data (R1-R3) and vice versa; a report must not mix test
     *        and production data (STA error RS0311)
     *  *   a Document Reference ID must be used only once per report (STA error RS0103)
     *  *   the collected Corresponding Document Reference IDs are checked against
     *        the used Document Reference IDs
     */
    private void validateCNDocSpecs(CNCRS cnReport, List<String> errors) {
        // Checks each account's DocSpec and records what it sees; the whole-report checks run
        // after the loop.
        MessageHeaderType mh = cnReport.getMessageHeader();
        // A null message type disables the RS0303 check below, because neither equals test can
        // match.
        MessageTypeEnumType msgType = Objects.isNull(mh) ? null : mh.getMessageTypeIndic();
        // Tri-state: TRUE for TR, FALSE for RE, null otherwise. Null switches the test/production
        // check from per-record to a mix check.
        Boolean testFile = testFileOf(mh);
        // A LinkedHashMap keeps first-use order, so duplicate messages come out in the order the
        // DocRefIds first appear.
        Map<String, List<String>> docRefIdUse = new LinkedHashMap<>();
        // locations of the account reports per DocRefId, for the finding anchors
        Map<String, List<FindingLocation>> docRefIdLocations = new LinkedHashMap<>();
        String firstNew = null;        // first account number with an R1/T1 record
        String firstCorrection = null; // first account number with an R2/R3/T2/T3 record
        String firstTest = null;       // first account number with test data (T1-T3)
        String firstProduction = null; // first account number with production data (R1-R3)

        // Opens the CorrDocRefId collection; the finally block closes it even if a check throws.
        // collectCorrDocRefId and checkCorrDocRefIds are valid only between these two calls.
        startCorrDocRefIdCheck();
        try {
            for (CNCRS.ReportingGroup repGrp : cnReport.getReportingGroup()) {
                if (Objects.isNull(repGrp)) {
                    continue;
                }
                for (AccountReportType acctRep : repGrp.getAccountReport()) {
                    // Accounts without a DocSpec contribute nothing to any rule here: no DocRefId,
                    // no CorrDocRefId and no type counts.
                    if (Objects.isNull(acctRep) || Objects.isNull(acctRep.getDocSpec())) {
                        continue;
                    }
                    FindingLocation account = cnAccountLocation(acctRep);
                    try (FindingRecorder.Scope accountScope = findings.enter(account)) {
                        String acctNum = accountLabel(acctRep);
                        DocSpecType docSpec = acctRep.getDocSpec();

                        // DocRefId use count (STA error RS0103)
                        String docRefId = docSpec.getDocRefId();
                        // Empty DocRefIds are not counted, so several accounts with blank IDs
                        // never raise the duplicate message.
                        if (!isNullOrEmpty(docRefId)) {
                            List<String> users = docRefIdUse.get(docRefId);
                            if (Objects.isNull(users)) {
                                users = new ArrayList<>();
                                docRefIdUse.put(docRefId, users);
                            }
                            users.add(acctNum);
                            // remember the positions per DocRefId for the reporting
                            docRefIdLocations.computeIfAbsent(docRefId, k -> new ArrayList<>())
                                    .add(account);
                        }

                        // The CorrDocRefId is collected before the docType null check, so it is
                        // still compared later even when the record has no type.
                        collectCorrDocRefId(docSpec.getCorrDocRefId(), acctNum);

                        DocTypeIndicEnumType docType = docSpec.getDocTypeIndic();
                        if (Objects.isNull(docType)) {
                            // Leaves only this account's iteration; the try-with-resources still
                            // closes the account scope. A record without a DocTypeIndic skips the
                            // type, CorrDocRefId and test/production rules.
                            continue;
                        }
                        boolean newData = isNewData(docType);
                        // A type can be both new and test (T1). R1 is new and production, and R2,
                        // R3, T2 and T3 are not new.
                        boolean test = isTestData(docType);

                        // DocTypeIndic must match the message type (STA error RS0303)
                        if (MessageTypeEnumType.CRS_701.equals(msgType) && !newData
                                || MessageTypeEnumType.CRS_702.equals(msgType) && newData) {
                            // && binds tighter than ||, so this fires for CRS701 with a non-new
                            // type or CRS702 with a new type. For example, CRS701 with R2 is
                            // reported, while CRS703 is never compared.
                            errors.add("Document type " + docType.value() + " does not match message type " + msgType.value()
                                    + ": CRS701 (new data) takes R1/T1, CRS702 (corrections/deletions) takes R2/R3/T2/T3 (STA error RS0303); " + acctNum);
                        }

                        // Corresponding Document Reference ID rules (STA errors RS0204/RS0205)
                        if (newData && !isNullOrEmpty(docSpec.getCorrDocRefId())) {
                            // The two branches are exclusive. A new record needs an empty
                            // CorrDocRefId, and any other type needs a non-empty one.
                            errors.add("A new account record (" + docType.value() + ") must not contain a Corresponding Document Reference ID (STA error RS0204); " + acctNum);
                        } else if (!newData && isNullOrEmpty(docSpec.getCorrDocRefId())) {
                            errors.add("A correction or deletion (" + docType.value() + ") must contain the Corresponding Document Reference ID of the record it corrects (STA error RS0205); " + acctNum);
                        }

                        // test vs production data (STA error RS0311): the message reference
                        // ID prefix (TR/RE) is the signal
                        if (Objects.nonNull(testFile)) {
                            // With a TR or RE prefix, each record is judged on its own. For
                            // example, an RE file with a T1 record adds the "must not contain test
                            // data T1" message for that account.
                            if (test != testFile.booleanValue()) {
                                errors.add((testFile.booleanValue() ? "A test report (Message Reference ID starting with TR) must not contain production data "
                                                : "A production report (Message Reference ID starting with RE) must not contain test data ")
                                        + docType.value() + " (STA error RS0311); " + acctNum);
                            }
                        } else if (test) {
                            // Only the first account of each kind is remembered; it serves as the
                            // example in the mix message.
                            if (Objects.isNull(firstTest)) {
                                firstTest = acctNum;
                            }
                        } else if (Objects.isNull(firstProduction)) {
                            firstProduction = acctNum;
                        }

                        // New versus correction is tracked for every typed record, whatever the
                        // test signal.
                        if (newData) {
                            if (Objects.isNull(firstNew)) {
                                firstNew = acctNum;
                            }
                        } else if (Objects.isNull(firstCorrection)) {
                            firstCorrection = acctNum;
                        }
                    }
                }
            }

            // a report must not mix test and production data (STA error RS0311)
            if (Objects.nonNull(firstTest) && Objects.nonNull(firstProduction)) {
                // This fires only when the prefix is neither TR nor RE. Otherwise the per-record
                // check above has already reported each mismatch, and the firsts stay null.
                errors.add("A report must not mix test data (T1-T3, e.g. " + firstTest
                        + ") and production data (R1-R3, e.g. " + firstProduction + ") (STA error RS0311).");
            }

            // a report must not mix new account records and corrections/deletions
            if (Objects.nonNull(firstNew) && Objects.nonNull(firstCorrection)) {
                // Both kinds are named by their first account number. For example, R1 on one
                // account and R2 on another in the same file yield one combined message.
                errors.add("A report must not mix new account records (R1/T1, e.g. " + firstNew
                        + ") and corrections or deletions (R2/R3/T2/T3, e.g. " + firstCorrection
                        + ") - file them as separate reports with message type CRS701 and CRS702.");
            }

            for (Map.Entry<String, List<String>> use : docRefIdUse.entrySet()) {
                if (use.getValue().size() > 1) {
                    // The message lists every account using the ID. It is anchored at the second
                    // occurrence, the first repeat; a list of this size always has that entry.
                    reportAt(errors, "Document Reference ID " + use.getKey() + " is used " + use.getValue().size()
                            + " times in this report (" + String.join(", ", use.getValue())
                            + ") - each account record needs its own Document Reference ID (STA error RS0103).",
                            docRefIdLocations.get(use.getKey()).get(1));
                }
            }

            // check the collected Corresponding Document Reference IDs against the used DocRefIds
            checkCorrDocRefIds(docRefIdUse.keySet(), errors);
        } finally {
            // The close runs even when a check above throws, so the next report starts with an
            // empty collection.
            endCorrDocRefIdCheck();
        }
    }

    private static boolean isNewData(DocTypeIndicEnumType docType) {
        // Only R1 and T1 count as new data; every other value, including null, is a correction or
        // deletion.
        return DocTypeIndicEnumType.R_1.equals(docType) || DocTypeIndicEnumType.T_1.equals(docType);
    }

    private static boolean isTestData(DocTypeIndicEnumType docType) {
        // Only the T types are test data.
        return DocTypeIndicEnumType.T_1.equals(docType) || DocTypeIndicEnumType.T_2.equals(docType) || DocTypeIndicEnumType.T_3.equals(docType);
    }

    /** the China test-file signal: the message reference ID prefix (TR = test, RE = production); null for other/invalid IDs */
    private static Boolean testFileOf(MessageHeaderType mh) {
        // A missing header or ID gives null, the same as an unrecognised prefix, so such files
        // fall back to the mix check.
        if (Objects.isNull(mh) || Objects.isNull(mh.getMessageRefId())) {
            return null;
        }
        // The prefix is read without the 29-character format check, so an otherwise malformed ID
        // starting with TR still marks the file as a test file.
        if (mh.getMessageRefId().startsWith("TR")) {
            return Boolean.TRUE;
        }
        if (mh.getMessageRefId().startsWith("RE")) {
            return Boolean.FALSE;
        }
        return null;
    }

    /**
     * *  RC1704: the account balance must not be negative
     * *  RC1703: the account balance must be 0 if the account was closed
     */
    private void checkAccountBalance(AccountReportType acctRep, String acctNum, List<String> errors) {
        MonAmntType balance = acctRep.getAccountBalance();
        // A missing balance or amount skips both rules.
        if (Objects.isNull(balance) || Objects.isNull(balance.getValue())) {
            return;
        }
        // The rules are exclusive: a negative balance on a closed account produces only the
        // negative-balance message.
        if (balance.getValue().signum() < 0) {
            errors.add("The account balance must not be negative - report a negative balance as 0 (STA error RC1704); " + acctNum + ", balance " + balance.getValue().toPlainString());
        } else if (isClosedAccount(acctRep.getClosedAccount()) && balance.getValue().signum() != 0) {
            // For example, a closed account with balance 12.50 is reported here with "balance
            // 12.50". A balance of 0.00 passes, because its signum is 0.
            errors.add("A closed account must be reported with an account balance of 0 (STA error RC1703); " + acctNum + ", balance " + balance.getValue().toPlainString());
        }
    }

    private static boolean isClosedAccount(String closedAccount) {
        if (Objects.isNull(closedAccount)) {
            return false;
        }
        // Whitespace is ignored and case is ignored for "true". " TRUE " and "1" count as closed,
        // while "yes" or "false" do not.
        String v = closedAccount.trim();
        return "true".equalsIgnoreCase(v) || "1".equals(v);
    }

    private void validateCNIndividual(PersonPartyType person, String role, String acctNum, List<String> errors) {
        if (Objects.isNull(person)) {
            return;
        }
        // who becomes, for example, "account holder Li Wang", or just "account holder" when no
        // name can be built.
        String who = (role + " " + cnPersonName(person.getName())).trim();
        checkResCountryCodes(person.getResCountryCode(), who, acctNum, errors);
        checkPersonNames(person.getName(), who, acctNum, errors);
        checkBirthInfo(person.getBirthInfo(), who, acctNum, errors);
    }

    private void validateCNOrganisation(OrganisationPartyType orga, String acctNum, List<String> errors) {
        if (Objects.isNull(orga)) {
            return;
        }
        // The first entry with either name wins, and within an entry the English name takes
        // precedence over the Chinese one.
        String name = "";
        for (NameOrganisationType n : orga.getName()) {
            if (Objects.isNull(n)) {
                continue;
            }
            if (!isNullOrEmpty(n.getOrganisationNameEN())) {
                name = n.getOrganisationNameEN();
                break;
            }
            if (!isNullOrEmpty(n.getOrganisationNameCN())) {
                name = n.getOrganisationNameCN();
                break;
            }
        }
        // Organisations get only the residence check; names and birth information are checked for
        // individuals and controlling persons.
        checkResCountryCodes(orga.getResCountryCode(), ("account holder " + name).trim(), acctNum, errors);
    }

    /** only non-residents of China are reported, so CN as tax residence country is invalid */
    private void checkResCountryCodes(List<CountryCodeType> resCountryCodes, String who, String acctNum, List<String> errors) {
        if (Objects.isNull(resCountryCodes)) {
            return;
        }
        // The loop stops at the first CN, so a party listing CN twice gets one message, not two.
        for (CountryCodeType cc : resCountryCodes) {
            if (CN.equals(cc)) {
                errors.add("Tax residence country CN is not reportable - only non-residents of China are reported. Please enter the foreign tax residence (" + who + ", " + acctNum + ").");
                return;
            }
        }
    }

    /**
     * *  a given first name must not be blank; a person with a single name is
     * reported with "NFN" as first name
     */
    private void checkPersonNames(List<NamePersonType> names, String who, String acctNum, List<String> errors) {
        // Only blank first names are flagged. A missing first name or an entry of "NFN" passes.
        if (Objects.isNull(names)) {
            return;
        }
        for (NamePersonType name : names) {
            if (Objects.isNull(name) || Objects.isNull(name.getFirstName())) {
                continue;
            }
            // A first name of spaces only trims to empty and is reported; a non-blank first name
            // always passes.
            if (name.getFirstName().trim().isEmpty()) {
                errors.add("A person with a single name must be reported with the single name as last name and \"NFN\" as first name (" + who + ", " + acctNum + ").");
            }
        }
    }

    /**
     * *  the placeholder birth date 1900-01-01 is not accepted
     */
    private void checkBirthInfo(BirthInfoType birthInfo, String who, String acctNum, List<String> errors) {
        if (Objects.isNull(birthInfo) || Objects.isNull(birthInfo.getBirthDate())) {
            return;
        }
        // toXMLFormat may append a time zone, as in "1900-01-01Z". The prefix test still matches
        // it.
        String birthDate = birthInfo.getBirthDate().toXMLFormat();
        // Only this exact placeholder date is rejected; other implausible dates pass here.
        if (Objects.nonNull(birthDate) && birthDate.startsWith(PLACEHOLDER_BIRTH_DATE)) {
            errors.add("The placeholder date of birth 1900-01-01 is not accepted - please report the date of birth on file or leave the birth information empty (" + who + ", " + acctNum + ").");
        }
    }

    private static final CountryCodeType CN = CountryCodeType.CN;
    /**
     * Compared as a string prefix against the lexical XML form of the birth date.
     */
    private static final String PLACEHOLDER_BIRTH_DATE = "1900-01-01";
    private static final String NO_FIRST_NAME = "NFN";

    /**
     * Builds the display name from the first non-null entry that yields any text, returning an
     * empty string when none does.
     */
    private String cnPersonName(List<NamePersonType> names) {
        if (Objects.isNull(names)) {
            return "";
        }
        for (NamePersonType name : names) {
            if (Objects.isNull(name)) {
                continue;
            }
            StringBuilder sb = new StringBuilder();
            // First and last names are trimmed and joined with one space. For example, " Li " and
            // "Wang" give "Li Wang".
            if (!isNullOrEmpty(name.getFirstName())) {
                sb.append(name.getFirstName().trim());
            }
            if (!isNullOrEmpty(name.getLastName())) {
                if (sb.length() > 0) {
                    sb.append(' ');
                }
                sb.append(name.getLastName().trim());
            }
            // NameCN is only a fallback, used when neither the first nor the last name has text.
            if (sb.length() == 0 && !isNullOrEmpty(name.getNameCN())) {
                sb.append(name.getNameCN().trim());
            }
            // An entry with no usable text is skipped and the next entry is tried.
            if (sb.length() > 0) {
                return sb.toString();
            }
        }
        // The empty result lets callers trim "role " back to the bare role.
        return "";
    }
}
