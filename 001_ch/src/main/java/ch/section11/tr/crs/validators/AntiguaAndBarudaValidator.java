/*
 * Holds the rule set for Antigua and Barbuda CRS reports: the country code AG, the reporting
 * currency USD, the MessageRefId rule, and one DocRefId rule shared by account holders and the
 * reporting FI. Every validateManaged hook has an empty body, so this class adds no checks beyond
 * those the base class runs with these values. tinRule is not overridden here, so the base class's
 * version applies.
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
import ch.section11.tr.util.MessageRefIdRules;

import java.util.List;

/**
 * Changing a country-specific check means filling in the matching empty hook below; the getters
 * only choose which rule constants the base class uses.
 */
public class AntiguaAndBarudaValidator extends AbstractBaseCRSValidator {
    @Override
    public String getName() {
        return "Antigua and Barbuda";
    }

    @Override
    public CountryCodeType getDefaultCountryCode() {  return CountryCodeType.AG;  }

    @Override
    public CurrCodeType getDefaultCurrencyCode() {
        // The default currency is USD and not a national currency code.
        return CurrCodeType.USD;
    }

    @Override
    public MessageRefIdRules getMsgRefIDRule() {
        return MessageRefIdRules.CRS_AG;
    }

    @Override
    public DocRefIdRules getAccountHolderDocRefIDRule() {
        // Delegates to getDocRefIDRule, so account holder DocRefIds follow the same rule, CRS_AG,
        // as the reporting FI (see 297).
        return getDocRefIDRule();
    }

    @Override
    public DocRefIdRules getDocRefIDRule() {
        // Both rule getters read this value, so changing it changes DocRefId checking for account
        // holders and the reporting FI together.
        return DocRefIdRules.CRS_AG;
    }

    @Override
    public DocRefIdRules getReportingFIDocRefIDRule() {
        return getDocRefIDRule();
    }

    /**
     * The document-level hook does nothing, and checkTIN and checkDocRefIDs go unread. Unlike the
     * Albania validator, no character-set check is run here.
     */
    @Override
    protected void validateManaged(CRSOECD crsDoc, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) {

    }

    /**
     * The hooks from here to the end of the class all have empty bodies, so they never add to
     * errors. Each one can be filled in on its own without touching the others.
     */
    @Override
    protected void validateManagedCRSBodyList(List<CrsBodyType> crsBodyList, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) {

    }

    @Override
    protected void validateManagedMessageSpec(MessageSpecType mSpec, List<String> errors) {

    }

    @Override
    protected void validateManagedCrsBody(CrsBodyType crsBody, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) {

    }

    @Override
    protected void validateManagedReportingFI(CorrectableOrganisationPartyType repFI, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) {

    }

    @Override
    protected void validateManagedReportingGroupList(List<CrsBodyType.ReportingGroup> repGrpList, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) {

    }

    @Override
    protected void validateManagedReportingGroup(CrsBodyType.ReportingGroup repGrp, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) {

    }

    @Override
    protected void validateManagedAccountReportList(List<CorrectableAccountReportType> acctRepList, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) {

    }

    @Override
    protected void validateManagedAccountReport(CorrectableAccountReportType acctRep, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) {

    }

    @Override
    protected void validateManagedDocSpec(DocSpecType docSpec, boolean checkTIN, boolean checkDocRefIDs, String elementID, List<String> errors) {

    }

    @Override
    protected void validateManagedAccountBalance(MonAmntType balance, boolean isClosed, String acctNum, List<String> errors) {

    }

    @Override
    protected void validateManagedAccountNumber(FIAccountNumberType accNumber, List<String> errors) {

    }

    @Override
    protected void validateManagedAccountHolder(AccountHolderType acctHolder, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) {

    }

    @Override
    protected void validateManagedIndividual(PersonPartyType person, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) {

    }

    @Override
    protected void validateManagedCPIndividual(PersonPartyType person, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) {

    }

    @Override
    protected void validateManagedOrganisation(OrganisationPartyType orga, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) {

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

    /**
     * Address checks come only from the base class, for both free-form and fixed addresses.
     */
    @Override
    protected void validateManagedFixAddress(AddressFixType fixAddr, List<String> errors) {

    }
}
