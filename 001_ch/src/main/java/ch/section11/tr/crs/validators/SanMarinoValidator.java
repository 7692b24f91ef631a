/*
 * Configures the San Marino variant of the CRS validator on top of AbstractBaseCRSValidator. It
 * overrides only the name, the general document and message reference rules (both CRS_SM) and the
 * default codes SM and EUR. The holder limit, file naming, TIN, account holder and reporting FI
 * reference rules are inherited as they are. Every validateManaged* override has an empty body and
 * adds nothing to errors.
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

public class SanMarinoValidator extends AbstractBaseCRSValidator {
	@Override
	public String getName() {
		return "San Marino";
	}

	/**
	 * CRS_SM covers only the general document reference rule; the account holder and reporting FI
	 * reference getters are not overridden here, unlike in the Mauritius and Seychelles
	 * validators, which set all three to CRS2.
	 */
	@Override
	public DocRefIdRules getDocRefIDRule() {
		return DocRefIdRules.CRS_SM;
	}

	/**
	 * A San Marino specific message reference rule, where Mauritius and Seychelles use the shared
	 * CRS rule.
	 */
	@Override
	public MessageRefIdRules getMsgRefIDRule() {
		return MessageRefIdRules.CRS_SM;
	}

	/**
	 * Returns SM as the default country code, not null as in the Mauritius validator.
	 */
	@Override
	public CountryCodeType getDefaultCountryCode() {
		return CountryCodeType.SM;
	}

	/**
	 * EUR is the default currency returned for this jurisdiction.
	 */
	@Override
	public CurrCodeType getDefaultCurrencyCode() {
		return CurrCodeType.EUR;
	}

	/**
	 * Empty hook: the document and both check flags are ignored and errors is left unchanged.
	 */
	@Override
	protected void validateManaged(CRSOECD crsDoc, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) {

	}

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

	/**
	 * Empty; elementId and the check flags have no effect in this override.
	 */
	@Override
	protected void validateManagedDocSpec(DocSpecType docSpec, boolean checkTIN, boolean checkDocRefIDs, String elementId, List<String> errors) {

	}

	/**
	 * Empty, so neither the balance nor the closed flag is checked here.
	 */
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

	@Override
	protected void validateManagedFixAddress(AddressFixType fixAddr, List<String> errors) {

	}
}
