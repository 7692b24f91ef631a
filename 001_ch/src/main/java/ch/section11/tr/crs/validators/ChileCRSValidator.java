/*
 * Sets the Chilean defaults used by the base CRS validator: the name Chile, country CL, currency
 * USD and the CL message and document reference rules. Every validation hook is empty, so this
 * class never adds to errors.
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
 * Holds no state, so one instance can be reused across documents without any required call order.
 */
public class ChileCRSValidator extends AbstractBaseCRSValidator {

    @Override
    public String getName() {
        return "Chile";
    }

    @Override
    public CountryCodeType getDefaultCountryCode() {
        return CountryCodeType.CL;
    }

    @Override
    public CurrCodeType getDefaultCurrencyCode() {
        // The default currency is USD rather than a Chilean currency code.
        return CurrCodeType.USD;
    }

    @Override
    public DocRefIdRules getAccountHolderDocRefIDRule() {
        // Account reports use the AR document rule while the reporting FI uses the FI rule, so the
        // two kinds of DocRefId follow different formats.
        return DocRefIdRules.CRS_CL_AR;
    }

    @Override
    public DocRefIdRules getReportingFIDocRefIDRule() {
        return DocRefIdRules.CRS_CL_FI;
    }
    
    /**
     * getDocRefIDRule is not overridden here, so the general document rule is whatever the base
     * class returns.
     */
    @Override
    public MessageRefIdRules getMsgRefIDRule() {
        return MessageRefIdRules.CRS_CL;
    }

    /**
     * No Chilean rule applies at the document, body-list or message spec level; these hooks return
     * without touching errors.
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

    }

    /**
     * Body, reporting FI, reporting group and account report hooks are likewise empty.
     */
    @Override
    protected void validateManagedCrsBody(CrsBodyType crsBody, boolean checkTIN, boolean checkDocRefIDs,
            List<String> errors) {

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

    /**
     * checkTIN and checkDocRefIDs reach this hook but change nothing, since no Chile-specific
     * DocRefId format is enforced here.
     */
    @Override
    protected void validateManagedDocSpec(DocSpecType docSpec, boolean checkTIN, boolean checkDocRefIDs,
            String elementID, List<String> errors) {

    }

    /**
     * Balances and account numbers get no extra rule from this class.
     */
    @Override
    protected void validateManagedAccountBalance(MonAmntType balance, boolean isClosed, String acctNum, List<String> errors) {

    }

    @Override
    protected void validateManagedAccountNumber(FIAccountNumberType accNumber, List<String> errors) {

    }

    /**
     * Holders, individuals, controlling persons and organisations are accepted by these hooks
     * without any residence or birth-date rule.
     */
    @Override
    protected void validateManagedAccountHolder(AccountHolderType acctHolder, boolean checkTIN, boolean checkDocRefIDs,
            List<String> errors) {

    }

    @Override
    protected void validateManagedIndividual(PersonPartyType person, boolean checkTIN, boolean checkDocRefIDs,
            List<String> errors) {

    }

    @Override
    protected void validateManagedCPIndividual(PersonPartyType person, boolean checkTIN, boolean checkDocRefIDs,
            List<String> errors) {

    }

    @Override
    protected void validateManagedOrganisation(OrganisationPartyType orga, boolean checkTIN, boolean checkDocRefIDs,
            List<String> errors) {

    }

    /**
     * Name and address hooks are empty as well, so this class imposes no formatting rule on names
     * or addresses.
     */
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
