/*
 * Adapts the shared CRS validator to Vanuatu by supplying its country code, its default currency
 * and the rules for message and document reference IDs. Every validateManaged hook is overridden
 * with an empty body, so none of them adds an entry to the errors list it receives or reads its
 * checkTIN and checkDocRefIDs flags. The three DocRefID getters resolve to one rule, because the
 * account holder and reporting FI getters delegate to getDocRefIDRule.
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

public class VanuatuValidator extends AbstractBaseCRSValidator {

	@Override
	public String getName() {
		return "Vanuatu";
	}

	/**
	 * VU is the ISO 3166 country code for Vanuatu and is offered wherever a default country is
	 * needed.
	 */
	@Override
	public CountryCodeType getDefaultCountryCode() {
		return CountryCodeType.VU;
	}

	/**
	 * Amounts default to US dollars rather than to a currency of Vanuatu.
	 */
	@Override
	public CurrCodeType getDefaultCurrencyCode() {
		return CurrCodeType.USD;
	}

	/**
	 * Delegating instead of naming CRS_VU here means that changing getDocRefIDRule also changes
	 * the account holder rule.
	 */
	@Override
	public DocRefIdRules getAccountHolderDocRefIDRule() {
		return getDocRefIDRule();
	}

	@Override
	protected void validateManagedIndividual(PersonPartyType person, boolean checkTIN, boolean checkDocRefIDs,
			List<String> errors) {
	}

	@Override
	public DocRefIdRules getDocRefIDRule() {
		return DocRefIdRules.CRS_VU;
	}

	/**
	 * Reporting FI DocRefIDs follow the same delegation as account holders.
	 */
	@Override
	public DocRefIdRules getReportingFIDocRefIDRule() {
		return getDocRefIDRule();
	}

	@Override
	protected void validateManagedCPIndividual(PersonPartyType person, boolean checkTIN, boolean checkDocRefIDs,
			List<String> errors) {
	}

	@Override
	protected void validateManagedOrganisation(OrganisationPartyType orga, boolean checkTIN, boolean checkDocRefIDs,
			List<String> errors) {
	}

	@Override
	protected void validateManagedFixAddress(AddressFixType fixAddr, List<String> errors) {
	}

	/**
	 * Picks the Vanuatu entry of the separate MessageRefIdRules enum, which is distinct from the
	 * DocRefID rule above.
	 */
	@Override
	public MessageRefIdRules getMsgRefIDRule() {
		return MessageRefIdRules.CRS_VU;
	}

	@Override
	protected void validateManagedDocSpec(DocSpecType docSpec, boolean checkTIN, boolean checkDocRefIDs,
			String elementID, List<String> errors) {
	}

	/**
	 * This whole-document hook leaves errors untouched, so Vanuatu adds no top-level checks.
	 */
	@Override
	protected void validateManaged(CRSOECD crsDoc, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) {
	}

	@Override
	protected void validateManagedAccountHolder(AccountHolderType acctHolder, boolean checkTIN, boolean checkDocRefIDs,
			List<String> errors) {
	}

	@Override
	protected void validateManagedAddress(AddressType address, List<String> errors) {
	}

	@Override
	protected void validateManagedPersonName(NamePersonType name, List<String> errors) {
	}

	@Override
	protected void validateManagedOrgaName(NameOrganisationType orgaName, List<String> errors) {
	}

	@Override
	protected void validateManagedAccountNumber(FIAccountNumberType accNumber, List<String> errors) {
	}

	/**
	 * It receives whether the account is closed and the account number, but it applies no balance
	 * rule for Vanuatu.
	 */
	@Override
	protected void validateManagedAccountBalance(MonAmntType balance, boolean isClosed, String acctNum,
			List<String> errors) {
	}

	@Override
	protected void validateManagedCRSBodyList(List<CrsBodyType> crsBodyList, boolean checkTIN, boolean checkDocRefIDs,
			List<String> errors) {
	}

	@Override
	protected void validateManagedMessageSpec(MessageSpecType mSpec, List<String> errors) {
	}

	@Override
	protected void validateManagedCrsBody(CrsBodyType crsBody, boolean checkTIN, boolean checkDocRefIDs,
			List<String> errors) {
	}

	@Override
	protected void validateManagedReportingFI(CorrectableOrganisationPartyType repFI, boolean checkTIN,
			boolean checkDocRefIDs, List<String> errors) {
	}

	/**
	 * List-level hooks like this one add no checks, so empty or duplicate groups pass through them
	 * without an error.
	 */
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

	/**
	 * This is the last per-account hook, and like the others it returns without touching errors.
	 */
	@Override
	protected void validateManagedAccountReport(CorrectableAccountReportType acctRep, boolean checkTIN,
			boolean checkDocRefIDs, List<String> errors) {
	}

}
