/*
 * Supplies Malta settings to the shared CRS validation inherited from AbstractBaseCRSValidator:
 * the display name, MT as default country, EUR as default currency, and the CRS_MT document and
 * message reference rules. Every validateManaged hook has an empty body, so the class adds no
 * checks and never writes to the errors list. Any reported problem comes from inherited code.
 * Neither fileNameRule nor tinRule is overridden, so the inherited ones apply. The class keeps no
 * fields.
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

public class MaltaValidator extends AbstractBaseCRSValidator {

    /**
     * The getters return fixed constants and have no side effects.
     */
    public String getName() {
        return "Malta";
    }

    public CountryCodeType getDefaultCountryCode() {
        return CountryCodeType.MT;
    }

    public CurrCodeType getDefaultCurrencyCode() {
        return CurrCodeType.EUR;
    }

    /**
     * CRS_MT is used both for document reference IDs here and for message reference IDs below.
     * Both are enum constants whose checks are not in this class.
     */
    public DocRefIdRules getDocRefIDRule() {
        return DocRefIdRules.CRS_MT;
    }

    public MessageRefIdRules getMsgRefIDRule() {
        return MessageRefIdRules.CRS_MT;
    }

    /**
     * Empty hooks for the document, the body list, the header and the body ignore null arguments
     * and any flag values.
     */
    protected void validateManaged(CRSOECD crsDoc, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) {
    }
    
    protected void validateManagedCRSBodyList(List<CrsBodyType> crsBodyList, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) {    	
    }
    
    protected void validateManagedMessageSpec(MessageSpecType mSpec, List<String> errors) {
    }
    
    protected void validateManagedCrsBody(CrsBodyType crsBody, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) {
    }
    
    /**
     * The reporting FI, reporting groups and account reports pass with no Malta-specific checks; a
     * rule added here would append its message to errors.
     */
    protected void validateManagedReportingFI(CorrectableOrganisationPartyType repFI, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) {
    }
    
    protected void validateManagedReportingGroupList(List<CrsBodyType.ReportingGroup> repGrpList, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) {    	
    }
    
    protected void validateManagedReportingGroup(CrsBodyType.ReportingGroup repGrp, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) {
    }
    
    protected void validateManagedAccountReportList(List<CorrectableAccountReportType> acctRepList, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) {    	
    }
    
    protected void validateManagedAccountReport(CorrectableAccountReportType acctRep, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) {
    }

    /**
     * DocSpec, balance and account number get no extra checks, so isClosed and acctNum go unused
     * in this class.
     */
    protected void validateManagedDocSpec(DocSpecType docSpec, boolean checkTIN, boolean checkDocRefIDs, String elementId, List<String> errors) {
    }
    
    protected void validateManagedAccountBalance(MonAmntType balance, boolean isClosed, String acctNum, List<String> errors) {
    }
    
    protected void validateManagedAccountNumber(FIAccountNumberType accNumber, List<String> errors) {
    }
    
    /**
     * Holders, individuals, validateManagedCPIndividual and organisations are left to inherited
     * checks, so TIN and IN lists are not inspected here.
     */
    protected void validateManagedAccountHolder(AccountHolderType acctHolder, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) {
    	
    }
    
    protected void validateManagedIndividual(PersonPartyType person, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) {
    	
    }
    
    protected void validateManagedCPIndividual(PersonPartyType person, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) {
    	
    }
    
    protected void validateManagedOrganisation(OrganisationPartyType orga, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) {
    	
    }
    
    /**
     * Names and both address forms receive no forbidden-character or other checks in this class.
     */
    protected void validateManagedPersonName(NamePersonType name, List<String> errors) {
    	
    }
    
    protected void validateManagedOrgaName(NameOrganisationType orgaName, List<String> errors) {
    	
    }

    protected void validateManagedAddress(AddressType address, List<String> errors) {
    }
    
    protected void validateManagedFixAddress(AddressFixType fixAddr, List<String> errors) {
    	
    }
}
