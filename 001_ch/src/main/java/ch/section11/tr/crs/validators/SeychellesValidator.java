/*
 * Configures the Seychelles variant of the CRS validator on top of AbstractBaseCRSValidator. It
 * returns SC and SCR as default country and currency and selects the SC_CRS file naming rule.
 * Message references use CRS, and all three document reference rules use CRS2. The TIN rule and
 * the holder limit are inherited. Every validateManaged* override has an empty body, so nothing is
 * added to errors here.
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

public class SeychellesValidator extends AbstractBaseCRSValidator {
	@Override
	public String getName() {
		return "Seychelles";
	}

	@Override
	public CountryCodeType getDefaultCountryCode() {
		return CountryCodeType.SC;
	}

	/**
	 * SCR is the default currency returned, paired with the SC country code above.
	 */
	@Override
	public CurrCodeType getDefaultCurrencyCode() {
		return CurrCodeType.SCR;
	}

	/**
	 * The only validator in this package excerpt with a country-specific file naming rule;
	 * Mauritius uses DEFAULT and San Marino inherits the base rule.
	 */
	@Override
	public FileNamingRules fileNameRule() {
		return FileNamingRules.SC_CRS;
	}

	@Override
	public MessageRefIdRules getMsgRefIDRule() {
		return MessageRefIdRules.CRS;
	}

	/**
	 * The account holder, reporting FI and general document getters all return CRS2, the same
	 * combination as the Mauritius validator.
	 */
	@Override
	public DocRefIdRules getAccountHolderDocRefIDRule() {
		return DocRefIdRules.CRS2;
	}

	@Override
	public DocRefIdRules getReportingFIDocRefIDRule() {
		return DocRefIdRules.CRS2;
	}

	@Override
	public DocRefIdRules getDocRefIDRule() {
		return DocRefIdRules.CRS2;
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
	 * Empty; the element identifier and check flags have no effect in this override.
	 */
	@Override
	protected void validateManagedDocSpec(DocSpecType docSpec, boolean checkTIN, boolean checkDocRefIDs, String elementID, List<String> errors) {

	}

	/**
	 * Empty, so neither the balance nor the closed flag is checked by this override.
	 */
	@Override
	protected void validateManagedAccountBalance(MonAmntType balance, boolean isClosed, String acctNum, List<String> errors) {

	}

	@Override
	protected void validateManagedAccountNumber(FIAccountNumberType accNumber, List<String> errors) {

	}

	/**
	 * Empty, so account holders get no Seychelles-specific checks from this method.
	 */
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
