/*
 * Builds the reference identifiers for outgoing reports: generateDocRefID builds a document
 * reference and generateMessageRefID builds a message reference. Each one picks a rule and passes
 * that rule only the inputs it needs. The document path first resolves the rule from the
 * CRSConfiguration, then derives a year string and a year-end date string from the reporting year,
 * and then switches on the rule. The message path takes its rule as an argument and reports the
 * first missing input by adding a message to the caller's error list. When a rule's checked inputs
 * are missing, both methods return an empty string, and a missing rule falls back to UUID.
 */
package ch.section11.tr.util;

import ch.section11.tr.model.crs.CRSConfiguration;
import ch.section11.tr.xml.XMLUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Objects;

import javax.xml.datatype.XMLGregorianCalendar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class RefIdGenerator {
    /**
     * Shared by both generators; it is used only to log the fallback to UUID when no rule is
     * configured.
     */
    private static final Logger logger = LoggerFactory.getLogger(RefIdGenerator.class);

    /**
     * Private so the class cannot be instantiated; every entry point is static.
     */
    private RefIdGenerator() {
    }


    /**
     * Returns the DocRefID for one record of the given type, or an empty string when the selected
     * rule's guarded inputs are null or empty. Not every parameter is used by every rule: CRS_AU
     * reads only the year and senderIN, while CRS_FI uses reportingFiIN, msgRefID and the running
     * number. crsConfig and type must not be null, because the first switch dereferences both.
     * currentRunningNumber goes through runningNumber, so its formatting depends on the rule.
     */
    public static String generateDocRefID(final CRSConfiguration crsConfig,
                                          final DocRefIdType type,
                                          final String senderIN,
                                          final String reportingYear,
                                          final String acctHolderRecCtrCd,
                                          final String reportingFiIN,
                                          final String senderCountryCd,
                                          final String receiverCountryCd,
                                          final int currentRunningNumber,
                                          final String crDocID,
                                          final String msgRefID) {
        // Starts as an empty string, so any branch whose guard fails returns an empty string to
        // the caller.
        String docRef = "";

        DocRefIdRules rule = null;
        // AR records prefer a dedicated account-holder rule and fall back to the general DocRefID
        // rule when none is set; FI and every other type use the general rule.
        switch (type) {
            case AR:
                rule = crsConfig.getAcctHolderDocRefRule();
                if (Objects.isNull(rule)) {
                    rule = crsConfig.getDocRefRule();
                }
                break;
            case FI:
            default:
                rule = crsConfig.getDocRefRule();
                break;
        }

        // Both configured rules may be absent. The error is logged rather than thrown, and UUID is
        // used because its branch needs no inputs.
        if (Objects.isNull(rule)) {
            logger.error("No DocRefID rule set in configuration ({} DocRefID), using DocRefIdRules.UUID", type);
            rule = DocRefIdRules.UUID;
        }

        // The reporting year string is parsed with a yyyy-MM-dd pattern, and the resulting
        // calendar is the only source of repYear and repDate below.
        final XMLGregorianCalendar repPeriode = XMLUtils.convertToYear(reportingYear,
                new SimpleDateFormat("yyyy-MM-dd"),
                true);
        // Both stay null until the year is known; some branches below test them, others pass them
        // on unchecked.
        String repYear = null;
        String repDate = null;
        // getYear runs inside the try, so a null calendar leaves both strings null instead of
        // aborting the method. For year 2023, repYear is "2023" and repDate is "20231231". repDate
        // is non-null exactly when repYear is, so guards that test repDate are also testing
        // repYear.
        try {
            repYear = Integer.toString(repPeriode.getYear());
            repDate = repYear + "1231";
        } catch (Exception ignore) {
            // repYear and repDate stay null when no reporting year could be determined
        }

        // Each case checks only the inputs it guards and hands values to the rule's
        // getStringInstance. The argument order differs from case to case, so swapping arguments
        // changes what the rule receives.
        switch (rule) {
            case CRS_AL_FI:
            case CRS_AL_AR:
                // These two rules require a parsed year as well as senderIN; most other
                // sender-based rules below do not check the year.
                if (!Objects.isNull(senderIN) && !senderIN.isEmpty() && !Objects.isNull(repYear)) {
                    docRef = rule.getStringInstance(repYear, senderIN, runningNumber(rule, currentRunningNumber));
                }
                break;
            case CRS_CA_SL:
            case CRS_CA_FI:
                // repYear is not checked here, so when the reporting year could not be parsed the
                // rule receives null for it.
                if (!Objects.isNull(senderIN) && !senderIN.isEmpty()) {
                    docRef = rule.getStringInstance(repYear, senderIN, runningNumber(rule, currentRunningNumber));
                }
                break;
            case CRS_MY_FI:
            case CRS_MY_AR:
                if (!Objects.isNull(senderIN) && !senderIN.isEmpty()) {
                    // Only senderIN and the formatted running number are passed; the reporting
                    // year plays no part.
                    docRef = rule.getStringInstance(senderIN, runningNumber(rule, currentRunningNumber));
                }
                break;
            case CRS_IL:
                // The rule's getStringInstance is not called here. The result is spliced from
                // msgRefID, which must be longer than six characters or the result stays empty.
                if (BaseUtils.nonNullNonEmpty(msgRefID) && msgRefID.length() > 6) {
                    // Built from the MessageRefID with a country code inserted after the first 6 characters
                    if (DocRefIdType.FI.equals(type)) {
                        // FI records get a fixed suffix instead of a running number: msgRefID
                        // "ABCDEFGHIJ" gives "ABCDEFILGHIJ.999999".
                        docRef = msgRefID.substring(0, 6) +
                                "IL" +
                                msgRefID.substring(6, msgRefID.length()) +
                                ".999999";
                    }
                    else {
                        // Other record types insert acctHolderRecCtrCd at the same position and
                        // end with a dot and the formatted running number: "ABCDEFGHIJ" with "DE"
                        // gives "ABCDEFDEGHIJ." followed by that number.
                        docRef = msgRefID.substring(0, 6) + acctHolderRecCtrCd + msgRefID.substring(6, msgRefID.length()) + "." + runningNumber(rule, currentRunningNumber);
                    }

                }
                break;
            case CRS_FI:
                // Keyed on the reporting FI's IN rather than the sender's. msgRefID is also passed
                // to the rule but is not checked here.
                if (!Objects.isNull(reportingFiIN) && !reportingFiIN.isEmpty()) {
                    docRef = rule.getStringInstance(reportingFiIN,
                            msgRefID,
                            runningNumber(rule, currentRunningNumber));
                }
                break;
            case CRS_CL_FI:
                // The FI and AR variants take identical inputs in the same order and differ only
                // in which rule formats them.
                if (!Objects.isNull(repYear) && !Objects.isNull(reportingFiIN) && !reportingFiIN.isEmpty()) {
                    docRef = rule.getStringInstance(repYear, reportingFiIN,
                            runningNumber(rule, currentRunningNumber));
                }
                break;
            case CRS_CL_AR:
                if (!Objects.isNull(repYear) && !Objects.isNull(reportingFiIN) && !reportingFiIN.isEmpty()) {
                    docRef = rule.getStringInstance(repYear, reportingFiIN,
                            runningNumber(rule, currentRunningNumber));
                }
                break;
            case CRS_KY_FI:
                // No running number is passed, so all FI records with the same year, receiver and
                // sender give the rule identical inputs.
                if (!Objects.isNull(senderIN) &&
                        !Objects.isNull(repYear) &&
                        !senderIN.isEmpty() &&
                        !Objects.isNull(receiverCountryCd) &&
                        !receiverCountryCd.isEmpty()) {
                    docRef = rule.getStringInstance(repYear, receiverCountryCd, senderIN);
                }
                break;
            case CRS_KY_ACC:
                if (!Objects.isNull(senderCountryCd) &&
                        !senderCountryCd.isEmpty()) {
                    // Only the sending country is required and passed.
                    docRef = rule.getStringInstance(senderCountryCd);
                }

                break;
            case CRS_SM:
                if (!Objects.isNull(senderIN) && !Objects.isNull(repYear) && !senderIN.isEmpty()) {
                    // The enum name of type, for example "AR", is passed between senderIN and the
                    // running number.
                    docRef = rule.getStringInstance(repYear, senderIN, type.name(), runningNumber(rule, currentRunningNumber));
                }
                break;
            case CRS_AU:
                if (!Objects.isNull(senderIN) && !Objects.isNull(repYear) && !senderIN.isEmpty()) {
                    // No running number is passed for this rule.
                    docRef = rule.getStringInstance(repYear, senderIN);
                }
                break;
            case CRS_IT:
                if (!Objects.isNull(senderIN) && !Objects.isNull(repYear) && !senderIN.isEmpty()) {
                    // Same inputs and order as CRS_SM.
                    docRef = rule.getStringInstance(repYear, senderIN, type.name(), runningNumber(rule, currentRunningNumber));
                }
                break;
            case UUID:
                // No guard applies, because the rule takes no inputs from this method.
                docRef = rule.getStringInstance();
                break;
            case CRS_UY:
                if (!Objects.isNull(senderIN) && !senderIN.isEmpty()) {
                    docRef = rule.getStringInstance(senderIN);
                }
                break;
            case CRS_CR_FI:
                if (!Objects.isNull(senderIN) && !senderIN.isEmpty()) {
                    // Only senderIN is guarded; repYear, receiverCountryCd and crDocID are passed
                    // as they are. The FI and ACC variants are identical here.
                    docRef = rule.getStringInstance(repYear,
                            receiverCountryCd,
                            senderIN, crDocID, runningNumber(rule, currentRunningNumber));
                }
                break;
            case CRS_CR_ACC:
                if (!Objects.isNull(senderIN) && !senderIN.isEmpty()) {
                    docRef = rule.getStringInstance(repYear,
                            receiverCountryCd,
                            senderIN, crDocID, runningNumber(rule, currentRunningNumber));
                }
                break;
            case CRS_BM:
                // Like UUID, this rule takes no inputs from this method.
                docRef = rule.getStringInstance();
                break;
            case CRS:
                // The sending country comes before senderIN in the arguments.
                if (!Objects.isNull(senderIN) && !Objects.isNull(senderCountryCd) &&
                        !senderIN.isEmpty() && !senderCountryCd.isEmpty()) {
                    docRef = rule.getStringInstance(senderCountryCd, senderIN);
                }
                break;

            case CRS2:
                // No sender IN is needed. Both country codes are checked only for null, while
                // repYear is also checked for emptiness.
                if (!Objects.isNull(senderCountryCd) && !Objects.isNull(receiverCountryCd) &&
                        !Objects.isNull(repYear) && !repYear.isEmpty()) {
                    docRef = rule.getStringInstance(senderCountryCd,
                            repYear,
                            receiverCountryCd);
                }
                break;
            case CRS_CY:
                if (!Objects.isNull(senderIN) && !senderIN.isEmpty()) {
                    // The year follows senderIN here and may be null, since only senderIN is
                    // checked.
                    docRef = rule.getStringInstance(senderIN, repYear);
                }
                break;
            case CRS_IE:
                // The guard tests repDate, but the rule receives repYear along with the type name.
                if (!Objects.isNull(senderIN) && !senderIN.isEmpty() &&
                        !Objects.isNull(repDate) && !repDate.isEmpty()) {
                    docRef = rule.getStringInstance(repYear, senderIN, type.name());
                }
                break;
            case CRS_IOM:
                if (!Objects.isNull(senderIN) && !senderIN.isEmpty()) {
                    docRef = rule.getStringInstance(senderIN);
                }
                break;
            case CRS_MT:
                if (!Objects.isNull(senderIN) && !senderIN.isEmpty() &&
                        !Objects.isNull(repDate) && !repDate.isEmpty() &&
                        !Objects.isNull(receiverCountryCd) && !receiverCountryCd.isEmpty()) {
                    // Same as CRS_IE plus the receiving country, which is passed last and must be
                    // non-empty.
                    docRef = rule.getStringInstance(repYear, senderIN, type.name(), receiverCountryCd);
                }
                break;
            case CRS_GR:
                if (!Objects.isNull(senderIN) && !senderIN.isEmpty() &&
                        !Objects.isNull(repDate) && !repDate.isEmpty()) {
                    // Only AR records carry the account holder's country code. Other types pass an
                    // empty string in that position, so the rule always gets four inputs.
                    if (DocRefIdType.AR.equals(type)) {
                        docRef = rule.getStringInstance(repYear, senderIN, type.name(), acctHolderRecCtrCd);
                    } else {
                        docRef = rule.getStringInstance(repYear, senderIN, type.name(), "");
                    }
                }
                break;
            case CRS_SG_ACC:
                if (!Objects.isNull(reportingFiIN) && !reportingFiIN.isEmpty() && !Objects.isNull(repYear) && !repYear.isEmpty()) {
                    docRef = rule.getStringInstance(repYear, reportingFiIN);
                }
                break;
            case CRS_SG_FI:
                if (!Objects.isNull(reportingFiIN) && !reportingFiIN.isEmpty() && !Objects.isNull(repYear) && !repYear.isEmpty()) {
                    // The running number is first passed through the rule's FI running-number
                    // setting via effective, even when type is AR, and only then formatted.
                    docRef = rule.getStringInstance(repYear, reportingFiIN, runningNumber(rule, rule.runningNumber(DocRefIdType.FI).effective(currentRunningNumber)));
                }
                break;
            case CRS_LI:
                if (!Objects.isNull(senderIN) && !senderIN.isEmpty() &&
                        !Objects.isNull(repDate) && !repDate.isEmpty() &&
                        !Objects.isNull(receiverCountryCd) && !receiverCountryCd.isEmpty()) {
                    // The guard checks repDate, but repYear is passed, in the order year,
                    // receiver, sender.
                    docRef = rule.getStringInstance(repYear, receiverCountryCd, senderIN);
                }
                break;
            case CRS_AT:
                if (!Objects.isNull(reportingFiIN) && !reportingFiIN.isEmpty() && !Objects.isNull(repDate) && !repDate.isEmpty() && !Objects.isNull(receiverCountryCd) && !receiverCountryCd.isEmpty()) {
                    // The only branch that passes the year-end date instead of the year: a
                    // reporting year of 2023 reaches the rule as "20231231".
                    docRef = rule.getStringInstance(repDate, reportingFiIN, receiverCountryCd);
                }
                break;
            case CRS_FR:
                if (!Objects.isNull(repYear) && !repYear.isEmpty() && !Objects.isNull(senderIN) && !senderIN.isEmpty()) {
                    docRef = rule.getStringInstance(repYear, senderIN);
                }
                break;
            case FATCA_IRS:
                if (!Objects.isNull(senderIN) && !senderIN.isEmpty()) {
                    docRef = rule.getStringInstance(senderIN);
                }
                break;
            case CRS_CH:
                // Depends on the reporting year alone.
                if (!Objects.isNull(repYear) && !repYear.isEmpty()) {
                    docRef = rule.getStringInstance(repYear);
                }
                break;
            case CRS_DE_FI:
                // The DE FI and AR variants take identical inputs and differ only in the rule.
                if (!Objects.isNull(repYear) && !repYear.isEmpty() && !Objects.isNull(reportingFiIN) && !reportingFiIN.isEmpty()) {
                    docRef = rule.getStringInstance(repYear, reportingFiIN);
                }
                break;
            case CRS_DE_AR:
                if (!Objects.isNull(repYear) && !repYear.isEmpty() && !Objects.isNull(reportingFiIN) && !reportingFiIN.isEmpty()) {
                    docRef = rule.getStringInstance(repYear, reportingFiIN);
                }
                break;
            case CRS_VU:
                if (!Objects.isNull(repYear) && !repYear.isEmpty() && !Objects.isNull(senderIN) && !senderIN.isEmpty()) {
                    docRef = rule.getStringInstance(repYear, senderIN);
                }
                break;
            // Two rules share one branch and pass the same inputs.
            case CRS_AW:
            case CRS_AG:
                if (!Objects.isNull(repYear) && !repYear.isEmpty() && !Objects.isNull(senderIN) && !senderIN.isEmpty()) {
                    docRef = rule.getStringInstance(repYear, senderIN);
                }
                break;
            case CRS_LU:
                if (!Objects.isNull(repYear) && !repYear.isEmpty() && !Objects.isNull(senderIN) && !senderIN.isEmpty()) {
                    // receiverCountryCd is passed without a check and sits between the year and
                    // the type name.
                    docRef = rule.getStringInstance(repYear, receiverCountryCd, type.name(), senderIN);
                }
                break;
            case GENERIC:
                // The pattern comes from the configuration's DocRefID regex, so no record input
                // affects this rule.
                docRef = rule.getStringInstance(crsConfig.getDocRefIDRegex());
                break;
            default:
                // Any rule not handled above gets a UUID reference, whatever was configured.
                docRef = DocRefIdRules.UUID.getStringInstance();
                break;
        }

        return docRef;
    }

    /**
     * Formats a running number with the digit count the rule declares, so each rule applies its
     * own width.
     */
    static String runningNumber(final DocRefIdRules rule, final int number) {
        return Utils.formatRunningNumber(rule.runningNumberDigits(), number);
    }

    /**
     * Returns the MessageRefID, or an empty string after adding one message to errors that names
     * the first failed check. errors must be non-null for any rule that validates inputs. year and
     * yearInString are two forms of the reporting period: some rules read only year, others only
     * yearInString, and CRS_AW accepts either. Unlike the DocRefID path, runningNumber arrives
     * already formatted as a string.
     */
    public static String generateMessageRefID(final String senderC,
                                              final String receiverC,
                                              final String year,
                                              final String yearInString,
                                              final String senderIN,
                                              final String runningNumber,
                                              final MessageRefIdRules rule,
                                              final ArrayList<String> errors,
                                              final String msgRefIDRegex) {

        String msgRefID = "";
        // Copied into a local so a null rule can be replaced without reassigning the parameter.
        MessageRefIdRules refIdRule = rule;

        if (Objects.isNull(refIdRule)) {
            logger.error("No MessageRefID rule set in configuration, using MessageRefIdRules.UUID");
            refIdRule = MessageRefIdRules.UUID;
        }

        // Checks in each case run in order; the first failure decides the error text, and later
        // inputs are not inspected.
        switch (refIdRule) {
            case CRS:
                // Country codes and year are checked only for null, so empty strings pass.
                if (Objects.isNull(year)) {
                    errors.add("No valid reporting periode, cannot generate messageRefID!");
                } else if (Objects.isNull(senderC)) {
                    errors.add("No transmitting country found, cannot generate messageRefID!");
                } else if (Objects.isNull(receiverC)) {
                    errors.add("No receiver country found, cannot generate messageRefID!");
                } else {
                    msgRefID = MessageRefIdRules.CRS.getStringInstance(senderC, year, receiverC);
                }
                break;
            case CRS_FI:
                // year is checked only for null, while senderIN must also be non-empty.
                if (Objects.isNull(senderIN) || senderIN.isEmpty() || Objects.isNull(year)) {
                    errors.add("No valid reporting periode or sender ID cannot generate messageRefID!");
                } else if (Objects.isNull(runningNumber) || runningNumber.isEmpty()) {
                    errors.add("No runningNumber, cannot generate messageRefID!");
                } else {
                    msgRefID = refIdRule.getStringInstance(senderIN, year, runningNumber);
                }
                break;
            case CRS_CR:
                if (Objects.isNull(senderIN) || senderIN.isEmpty() ||
                        Objects.isNull(year) || Objects.isNull(receiverC)) {
                    errors.add("No valid reporting periode / sender ID / receiving Country, cannot generate messageRefID!");
                } else if (Objects.isNull(runningNumber) || runningNumber.isEmpty()) {
                    errors.add("No runningNumber, cannot generate messageRefID!");
                } else {
                    // Arguments go in as year, receiver, sender IN, running number, an order
                    // different from CRS_FI.
                    msgRefID = refIdRule.getStringInstance(year, receiverC, senderIN, runningNumber);
                }
                break;
            case CRS_MY:
                if (Objects.isNull(senderIN) || senderIN.isEmpty()) {
                    errors.add("No valid sender ID, cannot generate messageRefID!");
                } else if (Objects.isNull(runningNumber) || runningNumber.isEmpty()) {
                    errors.add("No runningNumber, cannot generate messageRefID!");
                } else {
                    msgRefID = MessageRefIdRules.CRS_MY.getStringInstance(senderIN, runningNumber);
                }
                break;
            case CRS_AL:
                if (Objects.isNull(senderIN) || senderIN.isEmpty() ||
                        Objects.isNull(year)) {
                    errors.add("No valid sender ID, cannot generate messageRefID!");
                } else if (Objects.isNull(runningNumber) || runningNumber.isEmpty()) {
                    errors.add("No runningNumber, cannot generate messageRefID!");
                } else {
                    msgRefID = MessageRefIdRules.CRS_AL.getStringInstance(year, senderIN, runningNumber);
                }
                break;
            case CRS_KY:
                if (Objects.isNull(year)) {
                    errors.add("No valid reporting periode, cannot generate messageRefID!");
                } else if (Objects.isNull(senderC)) {
                    errors.add("No transmitting country found, cannot generate messageRefID!");
                } else if (Objects.isNull(receiverC)) {
                    errors.add("No receiver country found, cannot generate messageRefID!");
                } else if (Objects.isNull(senderIN) || senderIN.isEmpty()) {
                    errors.add("No FI Number (Sending Company IN), cannot generate messageRefID!");
                } else {
                    // The only rule here that requires both countries as well as the sender IN.
                    msgRefID = MessageRefIdRules.CRS_KY.getStringInstance(senderC, year, receiverC, senderIN);
                }
                break;
            case CRS_AU:
                if (Objects.isNull(senderIN) || senderIN.isEmpty() ||
                        Objects.isNull(year)) {
                    errors.add("No valid reporting periode / sender ID, cannot generate messageRefID!");
                } else {
                    msgRefID = refIdRule.getStringInstance(year, senderIN);
                }
                break;
            case CRS_UY:
                if (Objects.isNull(senderIN) || senderIN.isEmpty() ||
                        Objects.isNull(year) || Objects.isNull(receiverC)) {
                    errors.add("No valid reporting periode / sender ID / receiving Country, cannot generate messageRefID!");
                } else {
                    // Same order as CRS_CR but without a running number.
                    msgRefID = refIdRule.getStringInstance(year, receiverC, senderIN);
                }
                break;
            case CRS_SM:
                if (Objects.isNull(senderIN) || senderIN.isEmpty() ||
                        Objects.isNull(year)) {
                    errors.add("No valid reporting periode / sender ID, cannot generate messageRefID!");
                } else {
                    msgRefID = refIdRule.getStringInstance(year, senderIN);
                }
                break;
            case CRS_IE:
                if (Objects.isNull(senderIN) || senderIN.isEmpty() ||
                        Objects.isNull(year)) {
                    errors.add("No valid reporting periode, cannot generate messageRefID!");
                } else {
                    msgRefID = refIdRule.getStringInstance(year, senderIN);
                }
                break;
            case CRS_CY:
                if (Objects.isNull(senderIN) || senderIN.isEmpty() ||
                        Objects.isNull(year)) {
                    errors.add("No valid reporting periode / sender ID, cannot generate messageRefID!");
                } else {
                    // For this rule the sender IN comes before the year.
                    msgRefID = refIdRule.getStringInstance(senderIN, year);
                }
                break;
            case CRS_VU:
                // This and most of the rules below read yearInString and ignore year.
                if (Objects.isNull(yearInString)) {
                    errors.add("No valid reporting periode, cannot generate messageRefID!");
                } else if (Objects.isNull(senderIN) || senderIN.isEmpty()) {
                    errors.add("No sender ID set, cannot generate messageRefID!");
                } else {
                    msgRefID = MessageRefIdRules.CRS_VU.getStringInstance(yearInString, senderIN);
                }
                break;
            case CRS_AG:
                if (Objects.isNull(yearInString)) {
                    errors.add("No valid reporting periode, cannot generate messageRefID!");
                } else if (Objects.isNull(senderIN) || senderIN.isEmpty()) {
                    errors.add("No sender ID set, cannot generate messageRefID!");
                } else {
                    msgRefID = MessageRefIdRules.CRS_AG.getStringInstance(yearInString, senderIN);
                }
                break;
            case CRS_AW:
                // Fails only when both forms of the year are null. yearInString wins when present,
                // so with yearInString null and year set, year is used.
                if (Objects.isNull(yearInString) && Objects.isNull(year)) {
                    errors.add("No valid reporting periode, cannot generate messageRefID!");
                } else if (Objects.isNull(senderIN) || senderIN.isEmpty()) {
                    errors.add("No sender ID set, cannot generate messageRefID!");
                } else {
                    msgRefID = MessageRefIdRules.CRS_AW.getStringInstance(Objects.nonNull(yearInString) ? yearInString : year, senderIN);
                }
                break;
            case CRS_IL:
                if (Objects.isNull(yearInString)) {
                    errors.add("No valid reporting periode, cannot generate messageRefID!");
                } else if (Objects.isNull(senderIN) || senderIN.isEmpty()) {
                    errors.add("No sender ID set, cannot generate messageRefID!");
                } else if (Objects.isNull(runningNumber) || runningNumber.isEmpty()) {
                    errors.add("No runningNumber, cannot generate messageRefID!");
                } else {
                    msgRefID = MessageRefIdRules.CRS_IL.getStringInstance(yearInString, senderIN, runningNumber);
                }
                break;
            case CRS_CL:
                if (Objects.isNull(yearInString)) {
                    errors.add("No valid reporting periode, cannot generate messageRefID!");
                } else if (Objects.isNull(senderIN) || senderIN.isEmpty()) {
                    errors.add("No sender ID set, cannot generate messageRefID!");
                } else if (Objects.isNull(runningNumber) || runningNumber.isEmpty()) {
                    errors.add("No runningNumber, cannot generate messageRefID!");
                } else {
                    msgRefID = MessageRefIdRules.CRS_CL.getStringInstance(yearInString, senderIN, runningNumber);
                }
                break;
            case CRS_LI:
                if (Objects.isNull(yearInString)) {
                    errors.add("No valid reporting periode, cannot generate messageRefID!");
                } else if (Objects.isNull(senderIN) || senderIN.isEmpty()) {
                    errors.add("No sender ID set, cannot generate messageRefID!");
                } else if (Objects.isNull(runningNumber) || runningNumber.isEmpty()) {
                    errors.add("No runningNumber, cannot generate messageRefID!");
                } else if (Objects.isNull(receiverC)) {
                    errors.add("No receiving country found, cannot generate messageRefID!");
                } else {
                    msgRefID = MessageRefIdRules.CRS_LI.getStringInstance(yearInString, receiverC, senderIN, runningNumber);
                }
                break;
            case CRS_GR:
                if (Objects.isNull(yearInString)) {
                    errors.add("No valid reporting periode, cannot generate messageRefID!");
                } else if (Objects.isNull(senderIN) || senderIN.isEmpty()) {
                    errors.add("No sender ID set, cannot generate messageRefID!");
                } else {
                    msgRefID = MessageRefIdRules.CRS_GR.getStringInstance(yearInString, senderIN);
                }
                break;
            case CRS_MT:
                if (Objects.isNull(yearInString)) {
                    errors.add("No valid reporting periode, cannot generate messageRefID!");
                } else if (Objects.isNull(senderIN) || senderIN.isEmpty()) {
                    errors.add("No sender ID set, cannot generate messageRefID!");
                } else if (Objects.isNull(receiverC)) {
                    errors.add("No receiving country found, cannot generate messageRefID!");
                } else {
                    msgRefID = MessageRefIdRules.CRS_MT.getStringInstance(yearInString, receiverC, senderIN);
                }
                break;
            case CRS_SG:
                if (Objects.isNull(yearInString)) {
                    errors.add("No valid reporting periode, cannot generate messageRefID!");
                } else if (Objects.isNull(senderIN) || senderIN.isEmpty()) {
                    errors.add("No sender ID set, cannot generate messageRefID!");
                } else if (Objects.isNull(runningNumber) || runningNumber.isEmpty()) {
                    errors.add("No runningNumber, cannot generate messageRefID!");
                } else {
                    msgRefID = MessageRefIdRules.CRS_SG.getStringInstance(yearInString, senderIN, runningNumber);
                }
                break;
            case CRS_IT:
                if (Objects.isNull(yearInString)) {
                    errors.add("No valid reporting periode, cannot generate messageRefID!");
                } else if (Objects.isNull(senderIN) || senderIN.isEmpty()) {
                    errors.add("No sender ID set, cannot generate messageRefID!");
                } else if (Objects.isNull(runningNumber) || runningNumber.isEmpty()) {
                    errors.add("No runningNumber, cannot generate messageRefID!");
                } else {
                    msgRefID = MessageRefIdRules.CRS_IT.getStringInstance(yearInString, senderIN, runningNumber);
                }
                break;
            case CRS_AT:
                if (Objects.isNull(yearInString)) {
                    errors.add("No valid reporting periode, cannot generate messageRefID!");
                } else if (Objects.isNull(senderIN) || senderIN.isEmpty()) {
                    // The error text treats senderIN as the reporting FI's IN; it is passed before
                    // the sending country and the year.
                    errors.add("No reporting FI IN found, cannot generate messageRefID!");
                } else if (Objects.isNull(senderC)) {
                    errors.add("No transmitting country found, cannot generate messageRefID!");
                } else {
                    msgRefID = MessageRefIdRules.CRS_AT.getStringInstance(senderIN, senderC, yearInString);
                }
                break;
            case CRS_FR:
                // Reads year, not yearInString.
                if (Objects.isNull(year)) {
                    errors.add("No valid reporting periode, cannot generate messageRefID!");
                } else if (Objects.isNull(senderIN) || senderIN.isEmpty()) {
                    errors.add("No sender ID set, cannot generate messageRefID!");
                } else {
                    msgRefID = MessageRefIdRules.CRS_FR.getStringInstance(year, senderIN);
                }
                break;
            case UUID:
                msgRefID = MessageRefIdRules.UUID.getStringInstance();
                break;
            case GENERIC:
                // The pattern comes from the msgRefIDRegex argument, and no input check or error
                // applies.
                msgRefID = refIdRule.getStringInstance(msgRefIDRegex);
                break;
            case CRS_DE:
                if (Objects.isNull(year)) {
                    errors.add("No valid reporting periode, cannot generate messageRefID!");
                } else {
                    // The year is the only input; CRS_CH below takes the same input.
                    msgRefID = refIdRule.getStringInstance(year);
                }
                break;
            case CRS_CH:
                if (Objects.isNull(year)) {
                    errors.add("No valid reporting periode, cannot generate messageRefID!");
                } else {
                    msgRefID = refIdRule.getStringInstance(year);
                }
                break;
            default:
                // Rules not listed above produce a UUID reference with no error recorded.
                msgRefID = MessageRefIdRules.UUID.getStringInstance();
                break;
        }

        return msgRefID;
    }
}
