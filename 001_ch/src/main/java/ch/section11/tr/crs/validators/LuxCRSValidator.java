/*
 * Supplies Luxembourg settings to the shared CRS validation inherited from
 * AbstractBaseCRSValidator: the display name, LU as default country, EUR as default currency, the
 * CRS_LU document and message reference rules, and the LU file-naming rule. Every validateManaged
 * hook is overridden with an empty body, so the class adds no checks and never writes to the
 * errors list itself. Any problem reported for a Luxembourg file comes from inherited code. The
 * class keeps no fields, so an instance carries no state between calls.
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
import ch.section11.tr.crs.OrganisationPartyType;
import ch.section11.tr.crs.PersonPartyType;
import ch.section11.tr.util.DocRefIdRules;
import ch.section11.tr.util.FileNamingRules;
import ch.section11.tr.util.MessageRefIdRules;

import java.util.List;

public class LuxCRSValidator extends AbstractBaseCRSValidator {

    /**
     * Each getter returns a fixed constant and has no side effects, so repeated calls always
     * agree.
     */
    public String getName() {
        return "Luxembourg";
    }

    public CountryCodeType getDefaultCountryCode() {
        return CountryCodeType.LU;
    }

    public CurrCodeType getDefaultCurrencyCode() {
        return CurrCodeType.EUR;
    }

    public DocRefIdRules getDocRefIDRule() {
        return DocRefIdRules.CRS_LU;
    }

    public MessageRefIdRules getMsgRefIDRule() {
        return MessageRefIdRules.CRS_LU;
    }

    /**
     * Unlike the other getters, this one supplies a file-naming rule, here the LU constant of
     * FileNamingRules.
     */
    public FileNamingRules fileNameRule() {
        return FileNamingRules.LU;
    }

    /**
     * Empty override: the whole-document hook leaves errors untouched, so checkTIN and
     * checkDocRefIDs have no Luxembourg-specific effect.
     */
    protected void validateManaged(CRSOECD crsDoc, boolean checkTIN, boolean checkDocRefIDs, List<String> errors ) { }

    protected void validateManagedCRSBodyList(List<CrsBodyType> crsBodyList, boolean checkTIN, boolean checkDocRefIDs, List<String> errors ) { }

    /**
     * The message header gets no extra checks; a null mSpec does no harm because the body never
     * reads it.
     */
    protected void validateManagedMessageSpec(MessageSpecType mSpec, List<String> errors ) { }

    protected void validateManagedCrsBody(CrsBodyType crsBody, boolean checkTIN, boolean checkDocRefIDs, List<String> errors ) { }

    protected void validateManagedReportingFI(CorrectableOrganisationPartyType repFI, boolean checkTIN, boolean checkDocRefIDs, List<String> errors ) { }

    protected void validateManagedReportingGroupList(List<CrsBodyType.ReportingGroup> repGrpList, boolean checkTIN, boolean checkDocRefIDs, List<String> errors ) { }

    protected void validateManagedReportingGroup(CrsBodyType.ReportingGroup repGrp, boolean checkTIN, boolean checkDocRefIDs, List<String> errors ) { }

    protected void validateManagedAccountReportList(List<CorrectableAccountReportType> acctRepList, boolean checkTIN, boolean checkDocRefIDs, List<String> errors ) { }

    /**
     * Account reports, their DocSpec, balance and account number pass through with no added
     * errors.
     */
    protected void validateManagedAccountReport(CorrectableAccountReportType acctRep, boolean checkTIN, boolean checkDocRefIDs, List<String> errors ) { }

    protected void validateManagedDocSpec(DocSpecType docSpec, boolean checkTIN, boolean checkDocRefIDs, String elementId, List<String> errors ) { }

    protected void validateManagedAccountBalance(MonAmntType balance, boolean isClosed, String acctNum, List<String> errors ) { }

    protected void validateManagedAccountNumber(FIAccountNumberType accNumber, List<String> errors ) { }

    /**
     * Account holders, individuals, validateManagedCPIndividual and organisations get no added
     * checks, so TIN and IN lists are judged only by inherited code.
     */
    protected void validateManagedAccountHolder(AccountHolderType acctHolder, boolean checkTIN, boolean checkDocRefIDs, List<String> errors ) { }

    protected void validateManagedIndividual(PersonPartyType person, boolean checkTIN, boolean checkDocRefIDs, List<String> errors ) { }

    protected void validateManagedCPIndividual(PersonPartyType person, boolean checkTIN, boolean checkDocRefIDs, List<String> errors ) { }

    protected void validateManagedOrganisation(OrganisationPartyType orga, boolean checkTIN, boolean checkDocRefIDs, List<String> errors ) { }

    /**
     * Names and both address forms are left to inherited checks; a rule added here would report by
     * appending a message to errors, as other validators do.
     */
    protected void validateManagedPersonName(NamePersonType name, List<String> errors ) { }

    protected void validateManagedOrgaName(NameOrganisationType orgaName, List<String> errors ) { }

    protected void validateManagedAddress(AddressType address, List<String> errors ) { }

    protected void validateManagedFixAddress(AddressFixType fixAddr, List<String> errors) { }
}
