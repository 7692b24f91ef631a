/*
 * Adds Bermuda's portal rules to the generic CRS checks by overriding hooks of
 * AbstractBaseCRSValidator. Each hook appends readable messages to the caller's errors list;
 * messages that start with "Note:" are warnings, and the rest are errors. validateManaged walks
 * the whole document (bodies, then reporting groups, then account reports) and hands off to the
 * private residence and DocRefId helpers. Around each element it opens a findings scope from the
 * base class, so any message added inside that block is tied to that element's location.
 */
package ch.section11.tr.crs3.validators;

import ch.section11.tr.crs3.AccountHolderType;
import ch.section11.tr.crs3.CRSOECD;
import ch.section11.tr.crs3.ControllingPersonType;
import ch.section11.tr.crs3.CorrectableAccountReportType;
import ch.section11.tr.crs3.CorrectableOrganisationPartyType;
import ch.section11.tr.crs3.CountryCodeType;
import ch.section11.tr.crs3.CrsBodyType;
import ch.section11.tr.crs3.CrsMessageTypeIndicEnumType;
import ch.section11.tr.crs3.CrsPaymentTypeEnumType;
import ch.section11.tr.crs3.CurrCodeType;
import ch.section11.tr.crs3.DocSpecType;
import ch.section11.tr.crs3.MessageSpecType;
import ch.section11.tr.crs3.OECDDocTypeIndicEnumType;
import ch.section11.tr.crs3.PaymentType;
import ch.section11.tr.crs3.PersonPartyType;
import ch.section11.tr.crs3.TINType;
import ch.section11.tr.finding.FindingRecorder;
import ch.section11.tr.util.DocRefIdRules;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class BermudaValidator extends AbstractBaseCRSValidator {

    /**
     * Cited in every message below. Constants ending in ": " or "- " get the offending value or
     * element name appended by the code that uses them.
     */
    private static final String UG = "Bermuda Tax Information Reporting Portal User Guide v8.0";

    public static final String CRS_BODY_MISSING =
            "Bermuda: a CRS Body element must be provided within each CRS XML file (" + UG + ", 5.1 'CRS Body Element must be Provided').";

    public static final String ACCOUNT_REPORT_MISSING =
            "Bermuda: the Account Report can only be omitted if the Reporting FI is being corrected or deleted or for a domestic nil report - "
                    + "a Reporting FI with new data (OECD1) needs at least one Account Report (" + UG + ", 5.1 'Account Report check'): ";

    public static final String DOC_REF_PREFIX =
            "Bermuda: for non-domestic reporting the Document Reference ID must start with the code of the sending jurisdiction BM, "
                    + "followed by a unique reference (" + UG + ", 5.1 'DocRefId format check'): ";

    /**
     * Warning variant of DOC_REF_PREFIX, chosen by docRefPrefix when the receiving country is BM.
     */
    public static final String DOC_REF_PREFIX_NOTE =
            "Note: Bermuda: a Document Reference ID should begin with BM (" + UG + ", 4.3 step 12): ";

    public static final String TEST_DOC_TYPE =
            "Bermuda: the only document types allowed for CRS reporting are OECD0, OECD1, OECD2 and OECD3 - test values are rejected ("
                    + UG + ", 5.1 'Document type check'), found ";

    public static final String NIL_ONLY_DOMESTIC =
            "Bermuda: the message type CRS703 (no data to report) can only be used for domestic reporting - "
                    + "the receiving country must be BM (" + UG + ", 5.1 'Domestic Nil reporting check').";

    public static final String RESENT_IN_NEW_DATA =
            "Bermuda: OECD0 (resent data) is not permitted in a message with new information (CRS701) - all document types must be OECD1 ("
                    + UG + ", 4.3 step 12 and 5.1 'Reporting FI document type does not match filing message type'): ";

    public static final String DOC_REF_SPACES =
            "Bermuda: spaces are not allowed in the Document Reference ID (" + UG + ", 5.1 'document reference ID spaces check'): ";

    public static final String NATIONALITY =
            "Bermuda: nationality is not a reportable item in CRS and must not be provided (" + UG + ", 5.1 'Nationality' checks): ";

    public static final String BIRTH_DATE =
            "Bermuda: date of birth is not in a valid range - it must not be before 1900 and not after the current year ("
                    + UG + ", 5.1 'Birth date check'): ";

    public static final String BIRTH_DATE_MISSING =
            "Note: Bermuda: a date of birth should be provided - the portal issues a validation warning that may trigger a follow-up request ("
                    + UG + ", 5.1 'DOB is missing'): ";

    public static final String TIN_MISSING =
            "Note: Bermuda: a TIN should be provided wherever applicable - the portal issues a validation warning that may trigger a follow-up request ("
                    + UG + ", 5.1 'TIN is missing'): ";

    public static final String RESIDENCE =
            "Bermuda: the tax residence must match the receiving country (" + UG + ", 5.1 'tax residence' checks) - ";

    public static final String PAYMENT_REPEATED =
            "Bermuda: each payment type may only be reported once as the aggregate gross amount - remove the duplicated payment type and "
                    + "aggregate the amount (" + UG + ", 5.1 'Multiple payments of the same payment type'): ";

    public static final String UNDOCUMENTED_FLAG =
            "Bermuda: when sending to Bermuda the undocumented account tag must be 'true', "
                    + "when sending to any other reportable jurisdiction it must be 'false' (" + UG + ", 5.1 "
                    + "'Undocumented account tag must be set'). Account: ";

    @Override
    public String getName() {
        return "Bermuda";
    }

    @Override
    public CountryCodeType getDefaultCountryCode() {
        return CountryCodeType.BM;
    }

    @Override
    public CurrCodeType getDefaultCurrencyCode() {
        return CurrCodeType.USD;
    }

    @Override
    public DocRefIdRules getDocRefIDRule() {
        return DocRefIdRules.CRS_BM;
    }

    @Override
    protected void validateManagedMessageSpec(MessageSpecType mSpec, List<String> errors) {
        // A missing message spec adds nothing here.
        if (Objects.nonNull(mSpec)) {
            if (!CountryCodeType.BM.equals(mSpec.getTransmittingCountry())) {
                errors.add("The transmitting country code must always be BM");
            }
            // The nil-report rule fires only when a receiving country is present and is not BM, so
            // a CRS703 message with no receiving country passes this check.
            if (CrsMessageTypeIndicEnumType.CRS_703.equals(mSpec.getMessageTypeIndic())
                    && Objects.nonNull(mSpec.getReceivingCountry())
                    && !CountryCodeType.BM.equals(mSpec.getReceivingCountry())) {
                errors.add(NIL_ONLY_DOMESTIC);
            }
        }
    }

    @Override
    protected boolean requiresReportingFiResCountryCode() {
        // Returns false because the Reporting FI's residence country is checked against BM in
        // validateManagedReportingFI below.
        return false;
    }

    @Override
    protected void validateManagedReportingFI(CorrectableOrganisationPartyType repFI, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) {
        if (Objects.nonNull(repFI)) {
            // Only the first residence code counts, and a null or empty list also fails. For
            // example, [US, BM] is rejected because its first entry is US.
            if (isNullOrEmpty(repFI.getResCountryCode()) || !CountryCodeType.BM.equals(repFI.getResCountryCode().get(0))) {
                errors.add("The Reporting FI residence country code must always be BM");
            }
        }
    }

    @Override
    protected void validateDocSpec(DocSpecType docSpec, List<String> errors, CrsMessageTypeIndicEnumType msgType, String elementID, boolean checkTIN, boolean checkDocRefIDs, boolean reportingFI) {
        // The base checks run first, so their messages come before Bermuda's in the list.
        super.validateDocSpec(docSpec, errors, msgType, elementID, checkTIN, checkDocRefIDs, reportingFI);
        // Only Reporting FI doc specs are checked for OECD0 inside a CRS701 message; account
        // report doc specs are not covered here.
        if (reportingFI && Objects.nonNull(docSpec)
                && CrsMessageTypeIndicEnumType.CRS_701.equals(msgType)
                && OECDDocTypeIndicEnumType.OECD_0.equals(docSpec.getDocTypeIndic())) {
            errors.add(RESENT_IN_NEW_DATA + elementID);
        }
    }

    @Override
    protected void validateManagedDocSpec(DocSpecType docSpec, boolean checkTIN, boolean checkDocRefIDs, String elementID, List<String> errors) {
        if (Objects.isNull(docSpec)) {
            return;
        }
        if (ValidatorUtils.isTestDocType(docSpec.getDocTypeIndic())) {
            errors.add(TEST_DOC_TYPE + docSpec.getDocTypeIndic().value() + ": " + elementID);
        }
        // Any whitespace fails, not just spaces, so "BM 1" and "BM\t1" are both flagged. The check
        // runs only when DocRefId checks are on.
        if (checkDocRefIDs && Objects.nonNull(docSpec.getDocRefId())
                && docSpec.getDocRefId().chars().anyMatch(Character::isWhitespace)) {
            errors.add(DOC_REF_SPACES + docSpec.getDocRefId() + " (element: " + elementID + ")");
        }
    }

    @Override
    protected void validateManagedIndividual(PersonPartyType person, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) {
        validatePerson("Individual", person, errors);
    }

    @Override
    protected void validateManagedCPIndividual(PersonPartyType person, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) {
        validatePerson("Controlling Person", person, errors);
    }

    /**
     * Shared by individual account holders and individual controlling persons. The role is put
     * before the name in every message, as in "Controlling Person <name>".
     */
    private void validatePerson(String role, PersonPartyType person, List<String> errors) {
        if (Objects.isNull(person)) {
            return;
        }
        String who = role + " " + crsUtils.getIndividualName(person);
        if (!person.getNationality().isEmpty()) {
            errors.add(NATIONALITY + who);
        }
        // A null date means none was given, which is only a note. The valid range is 1900 to the
        // current year inclusive, so 1899-12-31 is flagged and 1900-01-01 passes.
        LocalDate birth = ValidatorUtils.birthDate(person);
        if (Objects.isNull(birth)) {
            errors.add(BIRTH_DATE_MISSING + who);
        } else if (birth.getYear() < 1900 || birth.getYear() > LocalDate.now().getYear()) {
            errors.add(BIRTH_DATE + birth + " (" + who + ")");
        }
        // A TIN counts only if its value is non-blank. A person whose only TIN is "   ", or who
        // has no TIN entries, gets the TIN_MISSING note.
        boolean hasTin = false;
        for (TINType tin : person.getTIN()) {
            hasTin |= Objects.nonNull(tin) && Objects.nonNull(tin.getValue()) && !tin.getValue().trim().isEmpty();
        }
        if (!hasTin) {
            errors.add(TIN_MISSING + who);
        }
    }

    @Override
    protected void validateManagedAccountReport(CorrectableAccountReportType acctRep, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) {
        // seen holds every payment type met so far, and reported holds the types already flagged.
        // With types [A, B, A, A], the second A adds one error and the third A adds none because A
        // is already in reported.
        List<CrsPaymentTypeEnumType> seen = new ArrayList<>();
        List<CrsPaymentTypeEnumType> reported = new ArrayList<>();
        for (PaymentType payment : acctRep.getPayment()) {
            // The scope is opened before the null check, so try-with-resources still closes it
            // when a null payment or type is skipped with continue.
            try (FindingRecorder.Scope paymentScope = this.findings.enter(paymentLocation(acctRep, payment))) {
                if (Objects.isNull(payment) || Objects.isNull(payment.getType())) {
                    continue;
                }
                if (seen.contains(payment.getType()) && !reported.contains(payment.getType())) {
                    reported.add(payment.getType());
                    errors.add(PAYMENT_REPEATED + payment.getType().value()
                            + ". Account: " + crsUtils.getAcctHoldAccountNumber(acctRep));
                }
                seen.add(payment.getType());
            }
        }
    }

    @Override
    protected void validateManaged(CRSOECD crsDoc, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) {
        if (Objects.isNull(crsDoc)) {
            return;
        }
        // An empty body list is an error, but validation goes on with the message spec. The body
        // loop then does nothing.
        if (crsDoc.getCrsBody().isEmpty()) {
            errors.add(CRS_BODY_MISSING);
        }
        MessageSpecType mSpec = crsDoc.getMessageSpec();
        if (Objects.isNull(mSpec)) {
            return;
        }
        CountryCodeType receiving = mSpec.getReceivingCountry();
        // A null receiving country counts as non-domestic. It also turns off the residence and
        // undocumented-flag checks below.
        boolean domestic = CountryCodeType.BM.equals(receiving);
        // Used only to exempt nil reports from the account-report requirement at the end of each
        // body.
        boolean nil = CrsMessageTypeIndicEnumType.CRS_703.equals(mSpec.getMessageTypeIndic());
        for (CrsBodyType body : crsDoc.getCrsBody()) {
            try (FindingRecorder.Scope bodyScope = this.findings.enter(crsBodyLocation(body))) {
                if (Objects.isNull(body)) {
                    continue;
                }
                CorrectableOrganisationPartyType repFI = body.getReportingFI();
                if (checkDocRefIDs && Objects.nonNull(repFI)) {
                    docRefPrefix(repFI.getDocSpec(), crsUtils.getReportingFiName(repFI), domestic, errors);
                }
                // Set once any non-null account report is found in any reporting group of this
                // body. It resets for each body.
                boolean hasAccount = false;
                for (CrsBodyType.ReportingGroup grp : body.getReportingGroup()) {
                    if (Objects.isNull(grp)) {
                        continue;
                    }
                    for (CorrectableAccountReportType acctRep : grp.getAccountReport()) {
                        try (FindingRecorder.Scope accountScope = this.findings.enter(accountLocation(acctRep))) {
                            if (Objects.isNull(acctRep)) {
                                continue;
                            }
                            hasAccount = true;
                            String acctNum = crsUtils.getAcctHoldAccountNumber(acctRep);
                            if (checkDocRefIDs) {
                                docRefPrefix(acctRep.getDocSpec(), acctNum, domestic, errors);
                            }
                            if (Objects.nonNull(receiving)) {
                                checkResidence(acctRep, receiving, acctNum, errors);
                            }
                            // The flag is null when there is no account number. In that case the
                            // check is skipped because of the account-number guard below.
                            Boolean undocumented = Objects.nonNull(acctRep.getAccountNumber())
                                    ? acctRep.getAccountNumber().isUndocumentedAccount() : null;
                            // domestic reports must flag the account as undocumented, all others must not
                            if (Objects.nonNull(acctRep.getAccountNumber())
                                    && Objects.nonNull(receiving)
                                    && (domestic != isTrue(undocumented))) {
                                errors.add(UNDOCUMENTED_FLAG + acctNum);
                            }
                        }
                    }
                }
                // A body without accounts is an error only for an OECD1 Reporting FI in a message
                // that is not CRS703. OECD2 or OECD3 corrections and deletions, and domestic nil
                // reports, may omit accounts.
                if (!hasAccount && !nil && Objects.nonNull(repFI) && Objects.nonNull(repFI.getDocSpec())
                        && OECDDocTypeIndicEnumType.OECD_1.equals(repFI.getDocSpec().getDocTypeIndic())) {
                    errors.add(ACCOUNT_REPORT_MISSING + crsUtils.getReportingFiName(repFI));
                }
            }
        }
    }

    /**
     * Null or empty DocRefIds are skipped. The match is a case-sensitive "BM" prefix, so "bm123"
     * fails. For domestic reports a failure is only a note; otherwise it is an error.
     */
    private static void docRefPrefix(DocSpecType docSpec, String element, boolean domestic, List<String> errors) {
        if (Objects.nonNull(docSpec) && Objects.nonNull(docSpec.getDocRefId())
                && !docSpec.getDocRefId().isEmpty()
                && !docSpec.getDocRefId().startsWith(CountryCodeType.BM.value())) {
            errors.add((domestic ? DOC_REF_PREFIX_NOTE : DOC_REF_PREFIX)
                    + docSpec.getDocRefId() + " (element: " + element + ")");
        }
    }

    /**
     * Each controlling person with individual data is checked against the receiving country. An
     * individual holder is always checked. An organisation holder is checked only when no such
     * controlling person was found, so an entity with controlling persons is judged by their
     * residences.
     */
    private void checkResidence(CorrectableAccountReportType acctRep, CountryCodeType receiving, String acctNum, List<String> errors) {
        AccountHolderType holder = acctRep.getAccountHolder();
        boolean withCp = false;
        for (ControllingPersonType cp : acctRep.getControllingPerson()) {
            try (FindingRecorder.Scope controllingPersonScope = this.findings.enter(controllingPersonLocation(acctRep, cp))) {
                if (Objects.nonNull(cp) && Objects.nonNull(cp.getIndividual())) {
                    withCp = true;
                    residence("controlling person " + crsUtils.getIndividualName(cp.getIndividual()),
                            cp.getIndividual().getResCountryCode(), receiving, acctNum, errors);
                }
            }
        }
        if (Objects.nonNull(holder) && Objects.nonNull(holder.getIndividual())) {
            residence("individual account holder " + crsUtils.getIndividualName(holder.getIndividual()),
                    holder.getIndividual().getResCountryCode(), receiving, acctNum, errors);
        } else if (Objects.nonNull(holder) && Objects.nonNull(holder.getOrganisation()) && !withCp) {
            residence("organisation account holder " + crsUtils.getOrganisationName(holder.getOrganisation()),
                    holder.getOrganisation().getResCountryCode(), receiving, acctNum, errors);
        }
    }

    /**
     * A party with no residence codes adds nothing. With several codes, one match is enough: [US,
     * BM] passes when the receiving country is BM.
     */
    private static void residence(String party, List<CountryCodeType> resCountries, CountryCodeType receiving, String acctNum, List<String> errors) {
        if (Objects.isNull(resCountries) || resCountries.isEmpty()) {
            return;
        }
        if (!resCountries.contains(receiving)) {
            errors.add(RESIDENCE + party + " is not resident in receiving country "
                    + receiving.value() + ". Account: " + acctNum);
        }
    }

}
