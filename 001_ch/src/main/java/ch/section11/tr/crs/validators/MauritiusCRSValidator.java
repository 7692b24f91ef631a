/*
 * Configures the Mauritius variant of the CRS validator by overriding the rule selectors and hook
 * methods inherited from AbstractBaseCRSValidator. The rule getters pick CRS for message
 * references and CRS2 for all three document reference rules. File naming and TIN checks use
 * DEFAULT. Both default-code getters return null, and every validateManaged* override has an empty
 * body, so this class adds nothing of its own to the errors lists it receives.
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
import ch.section11.tr.util.TinRules;

import java.util.List;

public class MauritiusCRSValidator extends AbstractBaseCRSValidator {
	/**
	 * Delegates straight to the inherited limit, so the maximum number of account holders is
	 * whatever the base class returns; the override changes nothing.
	 */
	@Override
	public int getMaxAccountHolder() {
		return super.getMaxAccountHolder();
	}

	@Override
	public MessageRefIdRules getMsgRefIDRule() {
		return MessageRefIdRules.CRS;
	}

	/**
	 * Account holder, general document and reporting FI references all use CRS2 here, so changing
	 * one of these three getters alone would make the reference rules differ between element
	 * kinds.
	 */
	@Override
	public DocRefIdRules getAccountHolderDocRefIDRule() {
		return DocRefIdRules.CRS2;
	}

	@Override
	public DocRefIdRules getDocRefIDRule() {
		return DocRefIdRules.CRS2;
	}

	@Override
	public DocRefIdRules getReportingFIDocRefIDRule() {
		return DocRefIdRules.CRS2;
	}

	@Override
	public FileNamingRules fileNameRule() {
		return FileNamingRules.DEFAULT;
	}

	@Override
	public TinRules tinRule() {
		return TinRules.DEFAULT;
	}

	/**
	 * Returns null rather than a country, unlike the San Marino and Seychelles validators, so any
	 * caller reading this default must cope with null.
	 */
	@Override
	public CountryCodeType getDefaultCountryCode() {
		return null;
	}

	/**
	 * Null here as well, so no default currency is supplied and callers must cope with null.
	 */
	@Override
	public CurrCodeType getDefaultCurrencyCode() {
		return null;
	}

	@Override
	public String getName() {
		return "Mauritius";
	}

	/**
	 * Empty hook: it receives the whole CRS document and both check flags but ignores them and
	 * records nothing in errors.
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
	 * Empty like the other hooks; elementId and both check flags are ignored and errors is left
	 * untouched.
	 */
	@Override
	protected void validateManagedDocSpec(DocSpecType docSpec, boolean checkTIN, boolean checkDocRefIDs, String elementId, List<String> errors) {

	}

	/**
	 * Empty, so neither the balance amount nor the closed flag is checked by this override.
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
