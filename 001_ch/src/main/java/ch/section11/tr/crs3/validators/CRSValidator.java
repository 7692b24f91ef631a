/*
 * Declares the validation contract that a jurisdiction validator implements over a parsed CRS
 * message. It extends CRSBaseValidator, bound to the CRS root, currency-code and country-code
 * types. The methods follow the levels of the message tree, from the list of bodies down through
 * the reporting institution, reporting groups, account reports, holders, names and addresses. None
 * of them returns a result: each reports problems by appending text to the errorList the caller
 * passes in, so one list can gather the messages of a whole run. The message type indicator and
 * the logAllValuesCorrect and validateTIN flags recur on most tree-level methods.
 */
package ch.section11.tr.crs3.validators;

import ch.section11.tr.crs3.AccountHolderType;
import ch.section11.tr.crs3.AddressFixType;
import ch.section11.tr.crs3.AddressType;
import ch.section11.tr.crs3.CRSOECD;
import ch.section11.tr.crs3.CorrectableAccountReportType;
import ch.section11.tr.crs3.CorrectableOrganisationPartyType;
import ch.section11.tr.crs3.CountryCodeType;
import ch.section11.tr.crs3.CrsBodyType;
import ch.section11.tr.crs3.CrsMessageTypeIndicEnumType;
import ch.section11.tr.crs3.CurrCodeType;
import ch.section11.tr.crs3.DocSpecType;
import ch.section11.tr.crs3.FIAccountNumberType;
import ch.section11.tr.crs3.MessageSpecType;
import ch.section11.tr.crs3.MonAmntType;
import ch.section11.tr.crs3.NameOrganisationType;
import ch.section11.tr.crs3.NamePersonType;
import ch.section11.tr.crs3.OrganisationPartyType;
import ch.section11.tr.crs3.PersonPartyType;

import java.util.List;

/**
 * <p>
 * Interface CRSValidator. Each jurisdiction implementation is responsable to validate if a XML (as object) is valid
 * regard to the jurisdiction CRS rules
 * </p>
 */
public interface CRSValidator extends CRSBaseValidator<CRSOECD, CurrCodeType, CountryCodeType> {

    /**
     * Takes all bodies of a message at once; validateCrsBody has the same trailing parameters for
     * a single body.
     */
    public void validateCRSBodyList(List<CrsBodyType> crsBodyList, final CrsMessageTypeIndicEnumType crsMessageTypeIndicEnumType, boolean logAllValuesCorrect, boolean validateTIN, List<String> errorList);

    /**
     * <p>
     * Validates a collection of MessageSpecType
     * </p>
     *
     * @param messageSpec The MessageSpec to be tested
     * @param errorList The error list to add errors
     */
    public void validateMessageSpec(MessageSpecType messageSpec, List<String> errorList);

    public void validateCrsBody(CrsBodyType crsBody, final CrsMessageTypeIndicEnumType crsMessageTypeIndicEnumType, boolean logAllValuesCorrect, boolean validateTIN, List<String> errorList);

    /**
     * The reporting institution is typed as a correctable organisation party, unlike
     * validateOrganisation, which takes a plain OrganisationPartyType.
     */
    public void validateReportingFI(CorrectableOrganisationPartyType reportingFI, final CrsMessageTypeIndicEnumType crsMessageTypeIndicEnumType, boolean logAllValuesCorrect, boolean validateTIN, List<String> errorList);

    /**
     * List form of validateReportingGroup, with the same message type, flags and errorList.
     */
    public void validateReportingGroupList(List<CrsBodyType.ReportingGroup> reportingGroupList, final CrsMessageTypeIndicEnumType crsMessageTypeIndicEnumType, boolean logAllValuesCorrect, boolean validateTIN, List<String> errorList);

    public void validateReportingGroup(CrsBodyType.ReportingGroup reportingGroup, final CrsMessageTypeIndicEnumType crsMessageTypeIndicEnumType, boolean logAllValuesCorrect, boolean validateTIN, List<String> errorList);

    /**
     * List form of validateAccountReport, with identical trailing parameters.
     */
    public void validateAccountReportList(List<CorrectableAccountReportType> accountReportList, final CrsMessageTypeIndicEnumType crsMessageTypeIndicEnumType, boolean logAllValuesCorrect, boolean validateTIN, List<String> errorList);

    public void validateAccountReport(CorrectableAccountReportType correctableAccountReportType, final CrsMessageTypeIndicEnumType crsMessageTypeIndicEnumType, boolean logAllValuesCorrect, boolean validateTIN, List<String> errorList);

    /**
     * Here errorList comes second, before the message type, the country code and the two flags, so
     * callers cannot copy the argument order of the neighbouring methods.
     */
    public void validateDocSpec(DocSpecType docSpecType, List<String> errorList, final CrsMessageTypeIndicEnumType crsMessageTypeIndicEnumType, String countryCode, boolean logAllValuesCorrect, boolean validateDocRefIdPattern);

    /**
     * The only method that takes a system string, and it has no validateTIN flag.
     */
    public void validateAccountBalance(MonAmntType accountBalance, boolean logAllValuesCorrect, String system, List<String> errorList);

    /**
     * Takes no flags and no message type, only the number and the errorList.
     */
    public void validateAccountNumber(FIAccountNumberType accountNumber, List<String> errorList);

    public void validateAccountHolder(AccountHolderType accountHolderType, boolean logAllValuesCorrect, boolean validateTIN, List<String> errorList);

    public void validateIndividual(PersonPartyType ppt, boolean logAllValuesCorrect, boolean validateTIN, List<String> errorList);

    /**
     * Has the same signature as validateIndividual, so the caller picks the rule set by the method
     * it calls, not by the argument type.
     */
    public void validateCPIndividual(PersonPartyType ppt, boolean logAllValuesCorrect, boolean validateTIN, List<String> errorList);

    public void validateOrganisation(OrganisationPartyType opt, boolean logAllValuesCorrect, boolean validateTIN, List<String> errorList);

    public void validatePersonName(NamePersonType personName, List<String> errorList);

    public void validateOrgaName(NameOrganisationType orgaName, List<String> errorList);

    /**
     * Unlike validateFixAddress, this takes a paramName, passed in by the caller alongside the
     * address.
     */
    public void validateAddress(AddressType addressType, List<String> errorList, String paramName);

    public void validateFixAddress(AddressFixType addressType, List<String> errorList);

}
