/*
 * Checks CRS filings for the Cayman Islands: it fixes country KY, currency USD and the KY
 * reference-ID rules, and adds rules to six of the base validator's hooks. The message spec may
 * not carry a corresponding message reference and must carry a sending company IN; each CRS body
 * may hold at most one reporting group. Document specs are checked for the DocRefId format, an
 * allowed document type and the absence of a corresponding message reference; balances may not be
 * negative; birth dates of individuals and controlling persons must fall between 1900-01-01 and
 * today. Each check only appends messages to the shared errors list.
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
import ch.section11.tr.crs.OECDDocTypeIndicEnumType;
import ch.section11.tr.crs.OrganisationPartyType;
import ch.section11.tr.crs.PersonPartyType;
import ch.section11.tr.util.DocRefIdRules;
import ch.section11.tr.util.MessageRefIdRules;
import ch.section11.tr.xml.XMLUtils;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;
import java.util.Objects;

/**
 * Prohibits Corresponding Message Ref ID in the Message Spec
 * Accepts any Message Ref ID string
 * 
 */
public class CaymenValidator extends AbstractBaseCRSValidator {

    /**
     * KY20, then 1 or 2, any digit, two letters and any rest: "KY2019AB-1" matches, "KY2039AB"
     * fails on the 3 and "KY2019A1" fails on the letters. String.matches must cover the whole ID,
     * which the trailing .* allows.
     */
    public final static String DOC_REF_REGEX = "KY20[1-2]{1}[0-9]{1}[a-zA-Z]{2}.*";

    @Override
    public String getName() {
        return "Cayman Islands";
    }

    @Override
    public CountryCodeType getDefaultCountryCode() {
        return CountryCodeType.KY;
    }

    @Override
    public CurrCodeType getDefaultCurrencyCode() {
        return CurrCodeType.USD;
    }

    @Override
    public DocRefIdRules getAccountHolderDocRefIDRule() {
        // Account holders, reporting FIs and general documents all share the same FI rule.
        return DocRefIdRules.CRS_KY_FI;
    }

    @Override
    public DocRefIdRules getReportingFIDocRefIDRule() {
        return DocRefIdRules.CRS_KY_FI;
    }

    @Override
    public DocRefIdRules getDocRefIDRule() {
        return DocRefIdRules.CRS_KY_FI;
    }

    @Override
    public MessageRefIdRules getMsgRefIDRule() {
        return MessageRefIdRules.CRS_KY;
    }

    /**
     * Document-level and body-list hooks have no Cayman rule and add nothing.
     */
    @Override
    protected void validateManaged(CRSOECD crsDoc, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) {

    }

    @Override
    protected void validateManagedCRSBodyList(List<CrsBodyType> crsBodyList, boolean checkTIN, boolean checkDocRefIDs,
            List<String> errors) {
    }

    @Override
    protected void validateManagedMessageSpec(MessageSpecType mSpec, List<String> errors) {
        // mSpec is dereferenced directly, so callers must pass a non-null message spec.
        if (mSpec.isCorrMessRefIdSet()) {
            errors.add("Corresponding Message Ref ID is prohibited within the Message Spec group for CRS reporting");
        }
        // Reported whenever isNullOrEmpty holds for the sending company IN.
        if (isNullOrEmpty(mSpec.getSendingCompanyIN())) {
            errors.add(
                    "If a CRS filing is being used to report domestically then the filer must include a Sending Company IN.");
        }
    }

    @Override
    protected void validateManagedCrsBody(CrsBodyType crsBody, boolean checkTIN, boolean checkDocRefIDs,
            List<String> errors) {
        // A null body or reporting-group list is skipped; one group passes, and two or more are
        // reported with their count, e.g. "found: 2".
        if (Objects.nonNull(crsBody) && Objects.nonNull(crsBody.getReportingGroup())) {
            if (crsBody.getReportingGroup().size() > 1) {
                errors.add("Only one ReportingGroup for each CRSBody is to be provided, found: "
                        + crsBody.getReportingGroup().size());
            }
        }
    }

    @Override
    protected void validateManagedReportingFI(CorrectableOrganisationPartyType repFI, boolean checkTIN,
            boolean checkDocRefIDs, List<String> errors) {

    }

    @Override
    protected void validateManagedReportingGroupList(List<CrsBodyType.ReportingGroup> repGrpList, boolean checkTIN,
            boolean checkDocRefIDs, List<String> errors) {

    }

    @Override
    protected void validateManagedReportingGroup(CrsBodyType.ReportingGroup repGrp, boolean checkTIN, boolean checkDocRefIDs,
            List<String> errors) {

    }

    @Override
    protected void validateManagedAccountReportList(List<CorrectableAccountReportType> acctRepList, boolean checkTIN,
            boolean checkDocRefIDs, List<String> errors) {

    }

    @Override
    protected void validateManagedAccountReport(CorrectableAccountReportType acctRep, boolean checkTIN,
            boolean checkDocRefIDs, List<String> errors) {

    }

    @Override
    protected void validateManagedDocSpec(DocSpecType docSpec, boolean checkTIN, boolean checkDocRefIDs,
            String elementId, List<String> errors) {

        // DocRefId
        if (checkDocRefIDs) {
            // The format is tested only when the caller enables DocRefId checks and an ID is
            // present.
            if (!isNullOrEmpty(docSpec.getDocRefId())) {
                if (!docSpec.getDocRefId().matches(DOC_REF_REGEX)) {
                    errors.add("The DocRefId does not match the required format: " + docSpec.getDocRefId());
                }
            }
        }

        // OECD TYPE
        OECDDocTypeIndicEnumType docType = docSpec.getDocTypeIndic();

        // The document type is checked regardless of checkDocRefIDs; a missing type fails all
        // three equals tests and is reported like any other value.
        if (OECDDocTypeIndicEnumType.OECD_1.equals(docType) || OECDDocTypeIndicEnumType.OECD_2.equals(docType)
                || OECDDocTypeIndicEnumType.OECD_3.equals(docType)) {
            // ok
        } else {
            errors.add(
                    "The only document type values allowed for CRS reporting are OECD1 - New Data, OECD2 - Corrected Data or OECD3 - Deletion of Data");

        }

        // no corr.
        if (!isNullOrEmpty(docSpec.getCorrMessageRefId())) {
            // Any non-empty corresponding message reference in a document spec is rejected;
            // docSpec itself must be non-null, as it is used without a check.
            errors.add("Corresponding Message References are prohibited within the Reporting FI Doc Spec group");

        }

    }

    @Override
    protected void validateManagedAccountBalance(MonAmntType balance, boolean isClosed, String acctNum,
            List<String> errors) {
        // A null amount is skipped; zero passes, and only a value strictly below zero, such as
        // -0.01, is reported with the account number.
        if (Objects.nonNull(balance.getValue())) {
            if (balance.getValue().compareTo(new BigDecimal("0")) == -1) {
                errors.add("The account balance cannot be less than zero for: " + acctNum);
            }
        }

    }

    @Override
    protected void validateManagedAccountNumber(FIAccountNumberType accNumber, List<String> errors) {

    }

    @Override
    protected void validateManagedAccountHolder(AccountHolderType acctHolder, boolean checkTIN, boolean checkDocRefIDs,
            List<String> errors) {

    }

    @Override
    protected void validateManagedIndividual(PersonPartyType person, boolean checkTIN, boolean checkDocRefIDs,
            List<String> errors) {
        // Checking if birth date before 1900-01-01
        // And if birth date is in future
        if (Objects.nonNull(person)) {
            if (Objects.nonNull(person.getBirthInfo())) {
                // 1900-01-01 itself passes because isAfter is strict, and today passes because
                // isBefore is strict; now comes from the system clock in the default time zone.
                LocalDate _1900 = LocalDate.of(1900, 1, 1);
                LocalDate now = LocalDate.now();
                // A birth date that converts to null is not checked.
                LocalDate bDate = XMLUtils.createFromXMLGregorianCalendar(person.getBirthInfo().getBirthDate());
                if (Objects.nonNull(bDate)) {
                    // A date cannot be both too early and in the future, so at most one message is
                    // added per person.
                    if (_1900.isAfter(bDate)) {
                        errors.add("Birthdate before 01.01.1900");
                    } else if (now.isBefore(bDate)) {
                        errors.add("Birthdate in future.");
                    }
                }
            }

        }

    }

    @Override
    protected void validateManagedCPIndividual(PersonPartyType person, boolean checkTIN, boolean checkDocRefIDs,
            List<String> errors) {
        // Same range check as validateManagedIndividual with identical messages, so the error text
        // does not say whether a holder or a controlling person failed.
        if (Objects.nonNull(person)) {
            if (Objects.nonNull(person.getBirthInfo())) {
                LocalDate _1900 = LocalDate.of(1900, 1, 1);
                LocalDate now = LocalDate.now();
                LocalDate bDate = XMLUtils.createFromXMLGregorianCalendar(person.getBirthInfo().getBirthDate());
                if (Objects.nonNull(bDate)) {
                    if (_1900.isAfter(bDate)) {
                        errors.add("Birthdate before 01.01.1900");
                    } else if (now.isBefore(bDate)) {
                        errors.add("Birthdate in future.");
                    }
                }
            }

        }
    }

    @Override
    protected void validateManagedOrganisation(OrganisationPartyType orga, boolean checkTIN, boolean checkDocRefIDs,
            List<String> errors) {
    }

    @Override
    protected void validateManagedPersonName(NamePersonType name, List<String> errors) {

    }

    @Override
    protected void validateManagedOrgaName(NameOrganisationType orgaName, List<String> errors) {

    }

    @Override
    protected void validateManagedAddress(AddressType address, List<String> errors) {

    }

    @Override
    protected void validateManagedFixAddress(AddressFixType fixAddr, List<String> errors) {

    }

}
