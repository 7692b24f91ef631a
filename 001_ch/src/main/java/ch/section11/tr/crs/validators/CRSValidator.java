/*
 * Binds the generic validator contract to the CRS schema types: the whole document is a CRSOECD,
 * currencies are CurrCodeType and countries are CountryCodeType. It then declares one validation
 * method per level of the message tree: body lists, bodies, the reporting FI, reporting groups,
 * account reports with their DocSpec, balance, account number and holder, and below those
 * individuals, organisations, names and addresses. Every method returns nothing and reports
 * through the errors list it is given.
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
import ch.section11.tr.crs.CrsMessageTypeIndicEnumType;
import ch.section11.tr.crs.CurrCodeType;
import ch.section11.tr.crs.DocSpecType;
import ch.section11.tr.crs.FIAccountNumberType;
import ch.section11.tr.crs.MessageSpecType;
import ch.section11.tr.crs.MonAmntType;
import ch.section11.tr.crs.NameOrganisationType;
import ch.section11.tr.crs.NamePersonType;
import ch.section11.tr.crs.OrganisationPartyType;
import ch.section11.tr.crs.PersonPartyType;

import java.util.List;

/**
 * OECD Common Reporting Standard validator: extends the base contract with the CRS
 * element-level validation methods.
 */
public interface CRSValidator extends CRSBaseValidator<CRSOECD, CurrCodeType, CountryCodeType> {
    /**
     * The two boolean flags come in the order isCorrMessage, then isBusinessRulesEnabled, the
     * reverse of isValid, so callers must pass them by position with care.
     */
    void validateCRSBodyList(List<CrsBodyType> crsBody, CrsMessageTypeIndicEnumType crsMessageType, boolean isCorrMessage, boolean isBusinessRulesEnabled, List<String> errors);

    void validateMessageSpec(MessageSpecType messageSpec, List<String> errors);

    void validateCrsBody(CrsBodyType crsBody, CrsMessageTypeIndicEnumType crsMessageTypeType, boolean isCorrMessage, boolean isBusinessRulesEnabled, List<String> errors);

    /**
     * Here the business-rules flag comes before isCorManager, and no correction-message flag is
     * taken.
     */
    void validateReportingFI(CorrectableOrganisationPartyType correctableOrganisationPartyType, CrsMessageTypeIndicEnumType messageTypeIndicEnumType, boolean isBusinessRulesEnabled, boolean isCorManager, List<String> errors);

    void validateReportingGroupList(List<CrsBodyType.ReportingGroup> reportingGroupList, CrsMessageTypeIndicEnumType crsMessageTypeType, boolean isCorrMessage, boolean isBusinessRulesEnabled, List<String> errors);

    void validateReportingGroup(CrsBodyType.ReportingGroup reportingGroup, CrsMessageTypeIndicEnumType crsMessageTypeType, boolean isCorrMessage, boolean isBusinessRulesEnabled, List<String> errors);

    /**
     * Unlike the body and group methods, the account report methods take isCorManager where those
     * take isBusinessRulesEnabled.
     */
    void validateAccountReportList(List<CorrectableAccountReportType> accountReportList, CrsMessageTypeIndicEnumType crsMessageTypeType, boolean isCorrMessage, boolean isCorManager, List<String> errors);

    void validateAccountReport(CorrectableAccountReportType accountReport, CrsMessageTypeIndicEnumType crsMessageTypeType, boolean isCorrMessage, boolean isCorManager, List<String> errors);

    /**
     * Unlike the other methods, errors is the second parameter rather than the last. The document
     * reference id is passed separately from the DocSpec, and isAccountReport marks which kind of
     * element owns it.
     */
    void validateDocSpec(DocSpecType docSpec, List<String> errors, CrsMessageTypeIndicEnumType messageType, String docRefId, boolean isAccountReport, boolean isCorrMessage);

    /**
     * The currency arrives as a plain String, not as CurrCodeType.
     */
    void validateAccountBalance(MonAmntType accountBalance, boolean report, String currCode, List<String> errors);

    void validateAccountNumber(FIAccountNumberType fiAccountNumber, List<String> errors);

    void validateAccountHolder(AccountHolderType accountHolder, boolean isCorrection, boolean isDocumentRefIdMandatory, List<String> errors);

    /**
     * The third flag says whether a TIN is required.
     */
    void validateIndividual(PersonPartyType personParty, boolean isCorrMessage, boolean tinIsMandatory, List<String> errors);

    /**
     * Same parameter types as validateIndividual, but the third flag is a document-reference
     * requirement rather than a TIN requirement.
     */
    void validateCPIndividual(PersonPartyType personParty, boolean isCorr, boolean isDocRefMandatory, List<String> errors);

    void validateOrganisation(OrganisationPartyType organisationParty, boolean isCorrMessage, boolean isBusinessRulesEnabled, List<String> errors);

    void validatePersonName(NamePersonType person, List<String> errors);

    void validateOrgaName(NameOrganisationType name, List<String> errors);

    /**
     * The message type arrives as a String, not as CrsMessageTypeIndicEnumType as in the body and
     * report methods.
     */
    void validateAddress(AddressType address, List<String> errors, String MessageTypeIndicEnums);

    void validateFixAddress(AddressFixType addressFix, List<String> errors);


}
