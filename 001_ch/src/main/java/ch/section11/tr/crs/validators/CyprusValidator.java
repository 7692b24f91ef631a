/*
 * Supplies the Cyprus rule set to the shared CRS validation base: a display name, CY as the
 * default country and EUR as the default currency. Cyprus-specific format rules appear only in the
 * rule getters. These return CRS_CY for the general, reporting FI and account holder DocRefId
 * rules and for the MessageRefId rule. Every validateManaged hook is left empty, so the class
 * appends no errors of its own and affects validation only through the values its getters return.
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

public class CyprusValidator extends AbstractBaseCRSValidator {

	/**
	 * The name of the rules.
	 *
	 * @return current crs validator name
	 */
	@Override
	public String getName() {
		return "Cyprus";
	}

	@Override
	public CountryCodeType getDefaultCountryCode() {
		return CountryCodeType.CY;
	}

	@Override
	public CurrCodeType getDefaultCurrencyCode() {
		return CurrCodeType.EUR;
	}

	/**
	 * All three DocRefId getters return the same CRS_CY rule, so document, reporting FI and
	 * account holder IDs share one format. To give one of them its own format, change only that
	 * getter.
	 */
	@Override
	public DocRefIdRules getDocRefIDRule() {
		return DocRefIdRules.CRS_CY;
	}

	@Override
	public DocRefIdRules getReportingFIDocRefIDRule() {
		return DocRefIdRules.CRS_CY;
	}

	@Override
	public DocRefIdRules getAccountHolderDocRefIDRule() {
		return DocRefIdRules.CRS_CY;
	}

	/**
	 * The message reference ID takes its rule from MessageRefIdRules, an enum separate from the
	 * DocRefIdRules above, even though both constants are named CRS_CY.
	 */
	@Override
	public MessageRefIdRules getMsgRefIDRule() {
		return MessageRefIdRules.CRS_CY;
	}

	/**
	 * Empty, like every hook in this class. Nothing is appended to errors at the document level,
	 * and the checkTIN and checkDocRefIDs flags are not read.
	 */
	@Override
	protected void validateManaged(CRSOECD crsDoc, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) {
	}

	@Override
	protected void validateManagedCRSBodyList(List<CrsBodyType> crsBodyList, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) {
	}

	/**
	 * Empty: unlike the Cook Islands and Finland validators, Cyprus enforces no country codes or
	 * MessageRefId pattern in this hook.
	 */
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

	/**
	 * Empty: DocSpec entries get no extra check here, and the DocRefId format is expressed only
	 * through the rule getters above.
	 */
	@Override
	protected void validateManagedDocSpec(DocSpecType docSpec, boolean checkTIN, boolean checkDocRefIDs, String elementId, List<String> errors) {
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

	/**
	 * Empty: no birth date range or other individual check is added for Cyprus.
	 */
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

	@Override
	protected void validateManagedFixAddress(AddressFixType fixAddr, List<String> errors) {
	}

}
