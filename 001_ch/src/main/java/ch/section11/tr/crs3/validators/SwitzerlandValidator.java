/*
 * Runs the Swiss CRS checks on top of AbstractBaseCRSValidator. The getters supply country
 * defaults (CH, CHF, TIN, DocRefID and MessageRefID rules, forbidden characters, a 100 MB limit),
 * and the validateManaged* overrides check parts of the document. Each check appends to the
 * caller's errors list; entries starting with "Note:" go into that same list. validateManaged
 * checks the message type against the number of account reports and scans every character value.
 * For version "3.0" documents it also runs the account type matrix on each report, inside nested
 * findings scopes so that findings carry the body, account and payment location.
 */
package ch.section11.tr.crs3.validators;

import static java.util.Objects.isNull;
import static java.util.Objects.nonNull;

import ch.section11.tr.crs3.AccountHolderType;
import ch.section11.tr.crs3.AcctNumberTypeEnumType;
import ch.section11.tr.crs3.AddressType;
import ch.section11.tr.crs3.CRSOECD;
import ch.section11.tr.crs3.CorrectableAccountReportType;
import ch.section11.tr.crs3.CorrectableOrganisationPartyType;
import ch.section11.tr.crs3.CountryCodeType;
import ch.section11.tr.crs3.CrsAccountTypeEnumType;
import ch.section11.tr.crs3.CrsBodyType;
import ch.section11.tr.crs3.CrsMessageTypeIndicEnumType;
import ch.section11.tr.crs3.CrsPaymentTypeEnumType;
import ch.section11.tr.crs3.CurrCodeType;
import ch.section11.tr.crs3.DocSpecType;
import ch.section11.tr.crs3.MessageSpecType;
import ch.section11.tr.crs3.OrganisationPartyType;
import ch.section11.tr.crs3.PaymentType;
import ch.section11.tr.crs3.PersonPartyType;
import ch.section11.tr.finding.FindingRecorder;
import ch.section11.tr.util.BaseUtils;
import ch.section11.tr.util.DocRefIdRules;
import ch.section11.tr.util.MessageRefIdRules;
import ch.section11.tr.util.TinRules;
import ch.section11.tr.xml.XMLUtils;

import java.time.LocalDate;
import java.util.List;
import java.util.regex.Pattern;

import javax.xml.bind.JAXBElement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Validator for Swiss CRS.
 */
public class SwitzerlandValidator extends AbstractBaseCRSValidator {

    /** the class logger */
    private static final Logger logger = LoggerFactory.getLogger(SwitzerlandValidator.class);

    /** the forbidden characters */
    private static final char[] CH_FORBIDDEN = new char[] {'!', '"', '#', '$', '<', '>', '^', '~', 163, 164, 165, 166,
            167, 168, 169, 170, 171, 172, 173, 174, 175, 176, 177, 178, 179, 180, 181, 183, 184, 185, 186, 187, 188,
            189, 190, 191, 247};

    /** the MessageRefID format */
    private static final Pattern CH_MSG_REF_ID_PATTERN = Pattern.compile("CH[0-9]{4}CH.{1,162}");

    /** the DocRefID format */
    private static final Pattern CH_DOC_REF_ID_PATTERN = Pattern.compile("CH[0-9]{4}CH.{1,192}");

    /** narrow DocRefID interpretation: 1-42 digits, letters, hyphens, underscores or full stops */
    private static final Pattern CH_DOC_REF_ID_NARROW = Pattern.compile("CH[0-9]{4}CH[A-Za-z0-9_.\\-]{1,42}");

    /** the earliest accepted birth date (exclusive) */
    private static final LocalDate BIRTH_DATE_LIMIT = LocalDate.of(1900, 1, 1);

    /** the max file size */
    private static final int MAX_FILE_SIZE_MB = 100;

    @Override
    public String getName() {
        return "Switzerland";
    }

    @Override
    public CountryCodeType getDefaultCountryCode() {
        return CountryCodeType.CH;
    }

    @Override
    public CurrCodeType getDefaultCurrencyCode() {
        return CurrCodeType.CHF;
    }

    @Override
    public TinRules tinRule() {
        return TinRules.CH_TIN;
    }

    @Override
    public DocRefIdRules getDocRefIDRule() {
        return DocRefIdRules.CRS_CH;
    }

    @Override
    public MessageRefIdRules getMsgRefIDRule() {
        return MessageRefIdRules.CRS_CH;
    }

    /**
     * Returns the static array itself rather than a copy, so any caller that writes into it
     * changes the forbidden set for every later check.
     */
    @Override
    public char[] getForbiddenCharacter() {
        return CH_FORBIDDEN;
    }

    @Override
    public int getMaxFileSizeInMB() {
        return MAX_FILE_SIZE_MB;
    }

    @Override
    protected void validateManaged(CRSOECD crsDoc, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) {

        if (nonNull(crsDoc)) {
            // A missing MessageSpec leaves the type null; neither branch below matches null, so
            // the report-count rules are then skipped.
            final CrsMessageTypeIndicEnumType msgTpye = nonNull(crsDoc.getMessageSpec())
                    ? crsDoc.getMessageSpec().getMessageTypeIndic()
                    : null;
            final int accountReports = ValidatorUtils.countAccountReports(crsDoc);

            // A CRS703 message with any account report gets an error giving the count found.
            if (CrsMessageTypeIndicEnumType.CRS_703.equals(msgTpye)) {
                // a null report (CRS703) must not contain account information
                if (accountReports > 0) {
                    errors.add("Message type CRS703 (Nullmeldung) must not contain any account report. Found: " + accountReports + ".");
                }
            } else if (accountReports == 0 && CrsMessageTypeIndicEnumType.CRS_701.equals(msgTpye)) {
                // Only CRS701 is rejected for having no reports; a CRS702 message with zero
                // reports, for example, passes this check.
                errors.add("Empty account report only allowed for message type CRS703 (Nullmeldung).");
            }

            // The character scan runs for every document, whatever its version; only the matrix
            // below depends on "3.0".
            validateCharSet(crsDoc, errors);

            // the account type matrix is only checked for CRS 3.0 documents
            if ("3.0".equals(crsDoc.getVersion())) {
                for (final CrsBodyType body : crsDoc.getCrsBody()) {
                    // The scope is opened before the null check, and try-with-resources closes it
                    // on continue too, so each enter is paired with a close.
                    try (FindingRecorder.Scope ignored = findings.enter(crsBodyLocation(body))) {
                        if (isNull(body)) continue;

                        for (final CrsBodyType.ReportingGroup group : body.getReportingGroup()) {
                            if (isNull(group)) continue;

                            for (final CorrectableAccountReportType report : group.getAccountReport()) {
                                // A second scope nests inside the body scope, so findings recorded
                                // during the matrix check carry the account location as well.
                                try (FindingRecorder.Scope ignored1 = findings.enter(accountLocation(report))) {
                                    if (nonNull(report)) {
                                        /*
                                         * the ESTV rules concerning the combination of payment types, account types, account
                                         * number types and equity interest types
                                         */
                                        validateAccountTypeMatrix(report, errors);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /*
     * The ESTV plausibility rules for the combination of account types and payment types.
     */
    private void validateAccountTypeMatrix(final CorrectableAccountReportType acctRep, final List<String> errors) {

        // A missing account type or CRS1100 skips every matrix rule, including the payment checks.
        // Past this point accountType is non-null, so the value() calls below cannot hit a null
        // account type.
        final CrsAccountTypeEnumType accountType = acctRep.getAccountType();
        if (isNull(accountType) || CrsAccountTypeEnumType.CRS_1100.equals(accountType)) {
            // no matrix check for CRS1100
            return;
        }

        // Suffix appended to every matrix message so the entry can be traced to its account; "N/A"
        // stands in when the report has no DocSpec.
        final String where = " Account: " + crsUtils.getAcctHoldAccountNumber(acctRep) + ", DocRefId: "
                + (nonNull(acctRep.getDocSpec()) ? acctRep.getDocSpec().getDocRefId() : "N/A");
        // Stays null when there is no AccountNumber element; null never equals OECD606 or OECD601,
        // so those two rules then raise nothing.
        final AcctNumberTypeEnumType numberType = nonNull(acctRep.getAccountNumber()) ? acctRep.getAccountNumber().getAcctNumberType() : null;

        // ESTV 60017: a Specified Electronic Money Product (OECD606) can only be a depository account
        if (AcctNumberTypeEnumType.OECD_606.equals(numberType) && !CrsAccountTypeEnumType.CRS_1101.equals(accountType)) {
            // Example: account number type OECD606 on a CRS1103 account adds this message with
            // "CRS1103".
            errors.add("A Specified Electronic Money Product (account number type OECD606) must be a Depository Account (account type CRS1101), found "
                    + accountType.value() + " (ESTV 60017)." + where);
        }
        // ESTV 60018: an IBAN (OECD601) can only be a depository account
        if (AcctNumberTypeEnumType.OECD_601.equals(numberType) && !CrsAccountTypeEnumType.CRS_1101.equals(accountType)) {
            errors.add("An IBAN (account number type OECD601) must be a Depository Account (account type CRS1101), found " + accountType.value()
                    + " (ESTV 60018)." + where);
        }
        // ESTV 60019: an equity interest type implies a debt or equity interest in an investment entity
        final AccountHolderType holder = acctRep.getAccountHolder();
        // Any equity interest type entry on the holder forces CRS1104. For example, a CRS1101
        // account whose holder lists one equity interest type fails with ESTV 60019.
        if (nonNull(holder) && !holder.getEquityInterestType().isEmpty()
                && !CrsAccountTypeEnumType.CRS_1104.equals(accountType)) {
            errors.add("An Equity Interest Type requires account type CRS1104 (Debt or Equity Interest in Investment Entity), found "
                    + accountType.value() + " (ESTV 60019)." + where);
        }
        // ESTV 60020: account type CRS1103 (Cash Value Insurance Contract or Annuity Contract) implies account number type OECD605 - only
        if (CrsAccountTypeEnumType.CRS_1103.equals(accountType)) {
            // A missing number type on CRS1103 still goes into the errors list, but worded as a
            // note; any type other than OECD605 gets a full error.
            if (isNull(numberType)) {
                // a missing account number type only gets a note
                errors.add("Note: Account type CRS1103 (Cash Value Insurance Contract or Annuity Contract) can only have the account number type OECD605; the account number type is missing (ESTV 60020)."
                        + where);
            } else if (!AcctNumberTypeEnumType.OECD_605.equals(numberType)) {
                errors.add("Account type CRS1103 (Cash Value Insurance Contract or Annuity Contract) can only have the account number type OECD605, found "
                        + numberType.value() + " (ESTV 60020)." + where);
            }
        }

        // ESTV 60021 ff.: every payment must match the matrix of allowed (account type, payment type) combinations
        for (final PaymentType payment : acctRep.getPayment()) {
            // Each payment gets its own location scope; payments with no type are skipped because
            // the matrix is keyed on the type.
            try (FindingRecorder.Scope ignored = findings.enter(paymentLocation(acctRep, payment))) {
                if (isNull(payment) || isNull(payment.getType())) continue;

                final CrsPaymentTypeEnumType type = payment.getType();
                // True for CRS503 and CRS504, the two types CRS1103 and CRS1104 accept.
                final boolean grossOrOther = CrsPaymentTypeEnumType.CRS_503.equals(type) || CrsPaymentTypeEnumType.CRS_504.equals(type);

                // At most one branch fires per payment, since the account types differ. Example:
                // CRS1101 with CRS503 gives the ESTV 60021 message, and CRS1104 with CRS502 gives
                // 60022. Other account types, such as CRS1102, accept any payment type here.
                if (CrsAccountTypeEnumType.CRS_1101.equals(accountType) && !CrsPaymentTypeEnumType.CRS_502.equals(type)) {
                    errors.add("Account type CRS1101 (Depository Account) allows only payments of type CRS502 (Interest), found " + type.value()
                            + " (ESTV 60021)." + where);
                } else if (CrsAccountTypeEnumType.CRS_1104.equals(accountType) && !grossOrOther) {
                    errors.add(
                            "Account type CRS1104 (Debt or Equity Interest in Investment Entity) allows only payments of type CRS503 (Gross Proceeds/Redemptions) or CRS504 (Other), found "
                                    + type.value() + " (ESTV 60022)." + where);
                } else if (CrsAccountTypeEnumType.CRS_1103.equals(accountType) && !grossOrOther) {
                    errors.add(
                            "Account type CRS1103 (Cash Value Insurance Contract or Annuity Contract) allows only payments of type CRS503 (Gross Proceeds/Redemptions) or CRS504 (Other), found "
                                    + type.value() + " (ESTV 60023)." + where);
                }
            }
        }
    }

    /** Checks all character values for non-Latin and forbidden characters. */
    private void validateCharSet(final CRSOECD payload, final List<String> errors) {
        // Goes through the overridable getter rather than CH_FORBIDDEN, so a subclass overriding
        // getForbiddenCharacter changes this scan as well.
        final char[] forbidden = getForbiddenCharacter();
        walkCharacterValuesLocated(payload, (value, element, path, reference) -> {
            // Values are trimmed first, so a whitespace-only value is skipped as empty.
            final String text = value.trim();

            if (text.isEmpty()) return null;

            // A value with no reference gets "N/A" so the location string stays well-formed.
            final String location = (nonNull(reference) ? reference : "N/A") + ", " + path;
            final String where = element + ": " + text + ", " + location;

            char[] invalidChars;

            // The returned array lists the offending characters; null or an empty array means the
            // value passed.
            invalidChars = BaseUtils.containsOnlyLatingAndNoneFromList(text, forbidden);
            if (nonNull(invalidChars) && invalidChars.length > 0) {
                // The errors entry includes the text itself, while the logged line carries only
                // element and location, without the value.
                report(errors, "FC: " + describeCharacters(invalidChars) + ", " + where,
                        "FC: " + describeCharacters(invalidChars) + ", " + element + ", " + location);
            }
            return null;
        });
    }

    /**
     * Sends one finding to both sinks: the full message to the errors list, the shorter variant to
     * the error log.
     */
    private void report(final List<String> errors, final String message, final String logMessage) {
        errors.add(message);
        logger.error(logMessage);
    }

    @Override
    protected void validateManagedCRSBodyList(List<CrsBodyType> crsBodyList, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) {
        // only one CrsBody (reporting FI) per file
        if (nonNull(crsBodyList) && crsBodyList.size() > 1) {
            // Only more than one body is flagged here; a null or empty list passes this check.
            errors.add("ESTV reporting allows only one reporting FI per file. Found: " + crsBodyList.size() + " elements.");
        }
    }

    @Override
    protected void validateManagedMessageSpec(MessageSpecType mSpec, List<String> errors) {
        if (nonNull(mSpec)) {
            final CountryCodeType receivCC = mSpec.getReceivingCountry();
            // A missing receiving country and a country other than CH produce the same message.
            if (!nonNull(receivCC) || !CountryCodeType.CH.equals(receivCC)) {
                errors.add("Message Header Receiving Country Code must be set to CH.");
            }
            final CountryCodeType transCC = mSpec.getTransmittingCountry();
            // Same rule for the transmitting country: it must be present and equal to CH.
            if (!nonNull(transCC) || !CountryCodeType.CH.equals(transCC)) {
                errors.add("Message Header Transmitting Country Code must be set to CH.");
            }
            // Both sides are day values, so time of day is ignored. The bounds are strict: a
            // timestamp exactly one year old or exactly one day ahead passes, while one a day
            // older than a year, or two days ahead, fails.
            final LocalDate now = LocalDate.now();
            final LocalDate timestamp = XMLUtils.createFromXMLGregorianCalendar(mSpec.getTimestamp());
            // When the conversion yields null, for example with no timestamp set, no timestamp
            // rule applies.
            if (nonNull(timestamp)) {
                if (now.minusYears(1).isAfter(timestamp)) {
                    errors.add("Timestamp older one year.");
                } else if (now.plusDays(1).isBefore(timestamp)) {
                    errors.add("Timestamp > 1 day in future.");
                }
            }
            final String msgRefID = mSpec.getMessageRefId();
            // Needs "CH", four digits, "CH", then 1 to 162 characters of any kind, e.g.
            // "CH1234CHX", so at most 170 characters in all. A null ID fails and is printed as
            // "null".
            if (!nonNull(msgRefID) || !CH_MSG_REF_ID_PATTERN.matcher(msgRefID).matches()) {
                errors.add("Message Referenc ID: " + msgRefID + " not of format: " + CH_MSG_REF_ID_PATTERN.pattern());
            }
        }
    }

    @Override
    protected void validateManagedCrsBody(CrsBodyType crsBody, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) {
        // a CrsBody needs exactly one reporting group
        if (nonNull(crsBody) && (isNull(crsBody.getReportingGroup()) || crsBody.getReportingGroup().size() != 1)) {
            // A null group list counts as 0, so both an absent list and two groups are rejected
            // with the count found.
            errors.add("Only exactly one reporting group allowed for CH reporting. Found: "
                    + (isNull(crsBody.getReportingGroup()) ? 0 : crsBody.getReportingGroup().size()));
        }
    }

    @Override
    protected boolean requiresReportingFiResCountryCode() {
        // Answers false to the base class's query; the reporting FI's residence country is instead
        // required to be CH in validateManagedReportingFI.
        return false;
    }

    @Override
    protected void validateManagedReportingFI(CorrectableOrganisationPartyType repFI, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) {
        if (nonNull(repFI)) {
            // Only the first residence code is checked, so a list starting with CH passes even
            // with more codes after it; a null or empty list fails.
            if (!nonNull(repFI.getResCountryCode()) || repFI.getResCountryCode().isEmpty()
                    || !CountryCodeType.CH.equals(repFI.getResCountryCode().get(0))) {
                errors.add("Reporting FI ResCountryCode must be set to CH.");
            }

            // Check Address element AddressFix
            if (!hasFixAddress(repFI.getAddress())) {
                // A null address list also lands here, since hasFixAddress returns false for it.
                errors.add("Reporting FI Addresse has to be of type fix address");
            }

        }
    }

    /**
     * Returns true at the first content element, in any address, whose local name is AddressFix;
     * the namespace is not compared. A null or empty list, or one holding only other address
     * forms, gives false.
     */
    private boolean hasFixAddress(List<AddressType> addressList) {
        if (isNull(addressList))
            return false;

        // Check every address list element
        for (AddressType addressType : addressList) {
            if (isNull(addressType) || isNull(addressType.getContent()))
                continue;
            for (JAXBElement<?> cad : addressType.getContent()) {
                if (nonNull(cad) && nonNull(cad.getName())) {
                    if ("AddressFix".equals(cad.getName().getLocalPart()))
                        return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void validateManagedDocSpec(DocSpecType docSpec, boolean checkTIN, boolean checkDocRefIDs, String elementId, List<String> errors) {
        // DocRefIDs are checked only when the caller asks for it; otherwise this hook does
        // nothing.
        if (checkDocRefIDs && nonNull(docSpec)) {
            // Rule 80001
            final String docRefID = docSpec.getDocRefId();

            // The broad form allows "CH", four digits, "CH" and 1 to 192 characters of any kind; a
            // null ID fails and is shown as "null".
            if (!nonNull(docRefID) || !CH_DOC_REF_ID_PATTERN.matcher(docRefID).matches()) {
                // Only the broad-format failure is a full error; the narrow check below runs only
                // for IDs that already passed the broad one.
                errors.add(
                        "Document Referenc ID: " + docRefID + " not of format: " + CH_DOC_REF_ID_PATTERN.pattern() + " (ESTV 80001)");
            } else if (!CH_DOC_REF_ID_NARROW.matcher(docRefID).matches()) {
                // valid, but outside the narrower description: only a note
                errors.add("Note: Document Reference ID " + docRefID + " (element: " + elementId
                        + "): the ESTV technical guide 5.3.5 also describes rule 80001 as 'CH' + reporting year + 'CH' + 1-42 letters, digits, "
                        + "hyphens, underscores or full stops. The format CH[0-9]{4}CH + UUID is compliant with both descriptions.");
            }
        }
    }

    @Override
    protected void validateManagedIndividual(PersonPartyType person, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) {
        if (nonNull(person)) {
            // The birth date is always checked, but the address only when the list is non-null. An
            // empty list still fails, because hasFixAddress finds nothing in it.
            checkBirthDate(person, "Account holder", errors);
            if (nonNull(person.getAddress())) {
                if (!hasFixAddress(person.getAddress())) {
                    errors.add("Individual Addresse has to be of type fix address");
                }
            }
        }
    }

    @Override
    protected void validateManagedCPIndividual(PersonPartyType person, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) {
        if (isNull(person))
            return;

        // Same birth date rule as for account holders, labelled with the controlling-person role.
        checkBirthDate(person, "Controlling person", errors);

        // ESTV 98104: a controlling person must have an address of the type AddressFix
        if (!hasFixAddress(person.getAddress())) {
            // Unlike individuals and organisations, a controlling person with a null address list
            // fails here too.
            errors.add("Controlling person address has to be of type fix address (ESTV 98104): " + crsUtils.getIndividualName(person));
        }
    }

    /** Checks the plausibility of a natural-person birth date (ESTV 60014). */
    private void checkBirthDate(final PersonPartyType person, final String role, final List<String> errors) {
        // A null birth date, such as one the person lacks, is not checked.
        final LocalDate bDate = ValidatorUtils.birthDate(person);
        // Both bounds are exclusive: a date equal to BIRTH_DATE_LIMIT is rejected, as is today or
        // any later day.
        if (nonNull(bDate) && (!bDate.isAfter(BIRTH_DATE_LIMIT) || !bDate.isBefore(LocalDate.now()))) {
            errors.add(role + " birth date " + bDate + " must be after 01.01.1900 and before today (ESTV 60014): "
                    + crsUtils.getIndividualName(person));
        }
    }

    @Override
    protected void validateManagedOrganisation(OrganisationPartyType orga, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) {
        if (nonNull(orga)) {
            if (nonNull(orga.getAddress())) {
                if (!hasFixAddress(orga.getAddress())) {
                    // Same rule as for individuals: only a non-null address list is checked, and
                    // it must hold an AddressFix.
                    errors.add("Organization Addresse has to be of type fix address");
                }
            }
        }
    }

    /**
     * ESTV Rule 98203
     */
    @Override
    protected void validateManagedAccountReport(CorrectableAccountReportType acctRep, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) {
        // Rule 98203 applies only to accounts flagged undocumented; every other account returns
        // without a check.
        if (nonNull(acctRep) && nonNull(acctRep.getAccountNumber()) && isTrue(acctRep.getAccountNumber().isUndocumentedAccount())) {
            final String acctNum = crsUtils.getAcctHoldAccountNumber(acctRep);
            final AccountHolderType holder = acctRep.getAccountHolder();
            // With no holder there is nothing to classify, so no message is added.
            if (isNull(holder))
                return;

            // An organisation holder is rejected; a holder with neither individual nor
            // organisation passes silently.
            if (isNull(holder.getIndividual())) {
                if (nonNull(holder.getOrganisation())) {
                    errors.add(
                            "An undocumented account must have an individual as account holder, not an organisation (ESTV 98203). Account: "
                                    + acctNum);
                }
            } else {
                final List<CountryCodeType> residences = holder.getIndividual().getResCountryCode();
                // Requires exactly one residence code, and it must be CH. The short-circuit keeps
                // get(0) from running on an empty list. Example: [CH, DE] fails, and the message
                // reports "CH,DE"; an empty list fails with an empty quote.
                if (residences.size() != 1 || !CountryCodeType.CH.equals(residences.get(0))) {
                    final StringBuilder found = new StringBuilder();
                    for (final CountryCodeType cc : residences) {
                        if (found.length() > 0) {
                            found.append(',');
                        }
                        // Null entries are printed as "null", so the reported list keeps one item
                        // per entry.
                        found.append(isNull(cc) ? "null" : cc.value());
                    }
                    errors.add(
                            "The account holder of an undocumented account must have CH as the only residence country code, found '" + found
                                    + "' (ESTV 98203). Account: " + acctNum);
                }
            }
        }
    }
}
