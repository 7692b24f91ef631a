/*
 * Adds Malaysia-specific checks on top of the shared CRS validation inherited from
 * AbstractBaseCRSValidator, reporting each failure by appending a readable message to the caller's
 * errors list rather than throwing. The message header must name MY as both transmitting and
 * receiving country, and must carry an 8-character sending company IN and a message reference ID
 * of fixed shape. Reporting FI and account report DocRefIds must each follow their own pattern.
 * TIN and IN lists go through crsUtils, and free-text fields go through checkForbiddenCharacters.
 * Each hook returns quietly on a null argument, and hooks left empty add nothing.
 */
package ch.section11.tr.crs.validators;

import ch.section11.tr.crs.AccountHolderType;
import ch.section11.tr.crs.AddressFixType;
import ch.section11.tr.crs.AddressType;
import ch.section11.tr.crs.CRSOECD;
import ch.section11.tr.crs.CorrectableAccountReportType;
import ch.section11.tr.crs.CorrectableOrganisationPartyType;
import ch.section11.tr.crs.CountryCodeType;
import ch.section11.tr.crs.CrsBodyType;
import ch.section11.tr.crs.CurrCodeType;
import ch.section11.tr.crs.DocSpecType;
import ch.section11.tr.crs.FIAccountNumberType;
import ch.section11.tr.crs.MessageSpecType;
import ch.section11.tr.crs.MonAmntType;
import ch.section11.tr.crs.NameOrganisationType;
import ch.section11.tr.crs.NamePersonType;
import ch.section11.tr.crs.OrganisationINType;
import ch.section11.tr.crs.OrganisationPartyType;
import ch.section11.tr.crs.PersonPartyType;
import ch.section11.tr.crs.TINType;
import ch.section11.tr.util.DocRefIdRules;
import ch.section11.tr.util.MessageRefIdRules;
import ch.section11.tr.util.TinRules;

import java.util.List;
import java.util.Objects;

public class MalaysiaValidator extends AbstractBaseCRSValidator {

    /**
     * Whole-string pattern for the message reference ID: MY, eight digits, an eight-digit block
     * that must start with 20, then four digits where the lookahead (?!0000) rejects 0000.
     * Tracing: MY12345678201234560001 matches (22 characters); the same text ending in 0000 fails
     * the lookahead, and one with 19 in place of 20 fails the literal.
     */
    private static final String MESSAGE_REF_ID_PATTERN = "MY[0-9]{8}20[0-9]{6}(?!0000)[0-9]{4}";

    public String getName() {
        return "Malaysia";
    }

    public CountryCodeType getDefaultCountryCode() {
        return CountryCodeType.MY;
    }

    public CurrCodeType getDefaultCurrencyCode() {
        return CurrCodeType.MYR;
    }

    @Override
    public TinRules tinRule() {
        return TinRules.MY_TIN;
    }

    /**
     * This getter and getReportingFIDocRefIDRule both return CRS_MY_FI, while account holders get
     * CRS_MY_AR. The hard-coded FI and account patterns further down differ in the same way: F
     * plus four digits versus A plus six.
     */
    public DocRefIdRules getDocRefIDRule() {
        return DocRefIdRules.CRS_MY_FI;
    }

    public DocRefIdRules getReportingFIDocRefIDRule() {
        return DocRefIdRules.CRS_MY_FI;
    }

    public DocRefIdRules getAccountHolderDocRefIDRule() {
        return DocRefIdRules.CRS_MY_AR;
    }

    public MessageRefIdRules getMsgRefIDRule() {
        return MessageRefIdRules.CRS_MY;
    }

    protected void validateManaged(CRSOECD crsDoc, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) {
    }

    protected void validateManagedCRSBodyList(List<CrsBodyType> crsBodyList, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) {
    }

    protected void validateManagedMessageSpec(MessageSpecType mSpec, List<String> errors) {

        // A null header is skipped silently. Each check below runs independently, so one header
        // can yield several messages.
        if (Objects.nonNull(mSpec)) {
            CountryCodeType transCC = mSpec.getTransmittingCountry();
            // A missing country fails the same way as a wrong one: !nonNull short-circuits to
            // true, so equals is never reached with null.
            if (!Objects.nonNull(transCC)
                    || !CountryCodeType.MY.equals(transCC)) {
                errors.add("Transmitting Country Code must be set to MY.");
            }

            CountryCodeType recCC = mSpec.getReceivingCountry();
            if (!Objects.nonNull(recCC)
                    || !CountryCodeType.MY.equals(recCC)) {
                errors.add("Receiving Country Code must be set to MY.");
            }

            String sendingIN = mSpec.getSendingCompanyIN();
            // isNullOrEmpty is tested first, so length() is not called on null. A 7-character IN
            // such as 1234567 fails just like an empty one.
            if (isNullOrEmpty(sendingIN)
                    || sendingIN.length() != 8) {
                errors.add("Sending Company IN needs to be set. A MyCRSID is created after registration. The ID is a unique 8 character-length");
            }

            String messageRefID = mSpec.getMessageRefId();
            // Only a present ID is matched against MESSAGE_REF_ID_PATTERN; a null or empty ID adds
            // no error in this method.
            if (!isNullOrEmpty(messageRefID)
                    && !messageRefID.matches(MESSAGE_REF_ID_PATTERN)) {
                errors.add("Message reference ID not valid, must match format: <MY><MyCRSID: 8 digits><YYYYMMDD><SEQNO: 0001-9999>. Example: MY19999999202101010001");
            }

            // These calls run even when the checks above already failed, and they receive the raw
            // header values, null ones included.
            checkForbiddenCharacters(sendingIN, "Sending Company IN", errors);
            checkForbiddenCharacters(messageRefID, "Message Reference ID", errors);
            checkForbiddenCharacters(mSpec.getWarning(), "Warning", errors);
            checkForbiddenCharacters(mSpec.getContact(), "Contact", errors);
        }
    }

    protected void validateManagedCrsBody(CrsBodyType crsBody, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) {

        // Only a list of two or more groups is flagged, with one message however many extra groups
        // exist; a null or empty list passes.
        if (Objects.nonNull(crsBody)) {
            List<CrsBodyType.ReportingGroup> repGrp = crsBody.getReportingGroup();
            if (Objects.nonNull(repGrp) && repGrp.size() > 1) {
                errors.add("There should only be one ReportingGroup for each CRS Body");
            }
        }
    }

    protected void validateManagedReportingFI(CorrectableOrganisationPartyType repFI, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) {

        if (Objects.nonNull(repFI)) {
            DocSpecType docSpec = repFI.getDocSpec();
            if (Objects.nonNull(docSpec)) {
                String docRefID = docSpec.getDocRefId();
                // The DocRefId must be 23 characters: MY, eight digits, eight more digits, the
                // letter F and four digits, e.g. MY1234567887654321F0001. A null DocSpec or an
                // empty ID is not reported here, and the check runs whether or not checkDocRefIDs
                // is set.
                if (!isNullOrEmpty(docRefID)
                        && !docRefID.matches("MY[0-9]{8}[0-9]{8}[F][0-9]{4}")) {
                    errors.add("Document Reference ID not valid for Reporting FI: " + super.crsUtils.getReportingFiName(repFI));
                }
            }

            // The IN check does not depend on the DocSpec branch, so it still runs when DocSpec is
            // missing; the message names the FI through crsUtils.
            List<OrganisationINType> inList = repFI.getIN();
            if (!crsUtils.isINListValidAndComplete(inList)) {
                errors.add("IN not valid for Reporting FI: " + super.crsUtils.getReportingFiName(repFI) + " (min character >= 1, issuedBy mandatory if IN is provided)");
            }
        }
    }

    protected void validateManagedReportingGroupList(List<CrsBodyType.ReportingGroup> repGrpList, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) {
    }

    protected void validateManagedReportingGroup(CrsBodyType.ReportingGroup repGrp, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) {
    }

    protected void validateManagedAccountReportList(List<CorrectableAccountReportType> acctRepList, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) {
    }

    protected void validateManagedAccountReport(CorrectableAccountReportType acctRep, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) {

        if (Objects.nonNull(acctRep)) {
            DocSpecType docSpec = acctRep.getDocSpec();
            if (Objects.nonNull(docSpec)) {
                String docRefID = docSpec.getDocRefId();
                // Account DocRefIds are 25 characters: MY, sixteen digits, the letter A and six
                // digits, e.g. MY1234567887654321A000001. An F-shaped ID like the reporting FI's
                // fails here.
                if (!isNullOrEmpty(docRefID)
                        && !docRefID.matches("MY[0-9]{8}[0-9]{8}[A][0-9]{6}")) {
                    errors.add("Document Reference ID not valid for account: " + super.crsUtils.getAcctHoldAccountNumber(acctRep));
                }
            }
        }
    }

    protected void validateManagedDocSpec(DocSpecType docSpec, boolean checkTIN, boolean checkDocRefIDs, String elementId, List<String> errors) {
    }

    protected void validateManagedAccountBalance(MonAmntType balance, boolean isClosed, String acctNum, List<String> errors) {
    }

    protected void validateManagedAccountNumber(FIAccountNumberType accNumber, List<String> errors) {

        if (Objects.nonNull(accNumber)) {
            // Only forbidden characters are checked for the account number; no length or format
            // rule applies.
            checkForbiddenCharacters(accNumber.getValue(), "Account Number", errors);
        }
    }

    protected void validateManagedAccountHolder(AccountHolderType acctHolder, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) {
    }

    protected void validateManagedIndividual(PersonPartyType person, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) {

        //check for TINs of individual person
        if (Objects.nonNull(person)) {
            // The TIN list goes through crsUtils whether or not checkTIN is set; a failing list
            // adds one message naming the individual.
            List<TINType> tinList = person.getTIN();
            if (!this.crsUtils.isTINListValidAndComplete(tinList)) {
                errors.add("TIN not valid for individual: " + super.crsUtils.getIndividualName(person) + " (min character >= 1, issuedBy mandatory if TIN is provided)");
            }
        }
    }

    protected void validateManagedCPIndividual(PersonPartyType person, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) {
    }

    protected void validateManagedOrganisation(OrganisationPartyType orga, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) {

        //check for INs of orga
        if (Objects.nonNull(orga)) {
            // tinList holds the organisation's IN list and is judged by isINListValidAndComplete,
            // the same check used for the reporting FI.
            List<OrganisationINType> tinList = orga.getIN();
            if (!crsUtils.isINListValidAndComplete(tinList)) {
                errors.add("IN not valid for organisation: " + super.crsUtils.getOrganisationName(orga) + " (min character >= 1, issuedBy mandatory if TIN is provided)");
            }
        }
    }

    protected void validateManagedPersonName(NamePersonType name, List<String> errors) {

        if (Objects.nonNull(name)) {
            // Each name part is unwrapped only when present, and null is passed otherwise, so a
            // missing first or last name cannot throw a NullPointerException here.
            checkForbiddenCharacters(Objects.nonNull(name.getFirstName()) ? name.getFirstName().getValue() : null, "First Name", errors);
            checkForbiddenCharacters(Objects.nonNull(name.getLastName()) ? name.getLastName().getValue() : null, "Last Name", errors);
        }
    }

    protected void validateManagedOrgaName(NameOrganisationType orgaName, List<String> errors) {

        if (Objects.nonNull(orgaName)) {
            checkForbiddenCharacters(orgaName.getValue(), "Organisation Name", errors);
        }
    }

    /**
     * Free-form addresses get no added checks; only the fixed form below is inspected.
     */
    protected void validateManagedAddress(AddressType address, List<String> errors) {
    }

    protected void validateManagedFixAddress(AddressFixType fixAddr, List<String> errors) {

        if (Objects.nonNull(fixAddr)) {
            // All five free-text parts of the fixed address are passed one by one, each with its
            // own label for the message.
            checkForbiddenCharacters(fixAddr.getStreet(), "Street", errors);
            checkForbiddenCharacters(fixAddr.getBuildingIdentifier(), "Building", errors);
            checkForbiddenCharacters(fixAddr.getPostCode(), "Post Code", errors);
            checkForbiddenCharacters(fixAddr.getCity(), "City", errors);
            checkForbiddenCharacters(fixAddr.getCountrySubentity(), "Country Subentity", errors);
        }

    }
}
