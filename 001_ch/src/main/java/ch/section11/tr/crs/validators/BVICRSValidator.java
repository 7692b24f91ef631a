/*
 * Supplies the British Virgin Islands settings for CRS validation: display name, default country
 * VG and default currency USD. Every validateManaged hook is overridden with an empty body, so no
 * jurisdiction-specific errors are added, and checking rests on AbstractBaseCRSValidator. Rules
 * this class does not override, such as the TIN, MessageRefID and DocRefID rules, are whatever the
 * base class supplies.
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

import java.util.List;

public class BVICRSValidator extends AbstractBaseCRSValidator {

	/**
	 * A fixed label for the jurisdiction. It is plain text, unlike the code returned by
	 * getDefaultCountryCode.
	 */
	@Override
	public String getName() {
		return "British Virgin Islands";
	}

	/**
	 * VG is the ISO 3166 code for the British Virgin Islands.
	 */
	@Override
	public CountryCodeType getDefaultCountryCode() {
		return CountryCodeType.VG;
	}

	/**
	 * USD is returned as the default currency, the same value BermudaValidator returns.
	 */
	@Override
	public CurrCodeType getDefaultCurrencyCode() {
		return CurrCodeType.USD;
	}


	/**
	 * There are no document-level checks here, so a report with any receiving country or any
	 * number of accounts leaves errors unchanged.
	 */
	@Override
	protected void validateManaged(CRSOECD crsDoc, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) {		

	}

	/**
	 * This override and each one below receive the element under validation and the shared errors
	 * list, but none reads its arguments or appends anything.
	 */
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
	 * The elementId argument is ignored here, as are the checkTIN and checkDocRefIDs flags in
	 * every hook of this class.
	 */
	@Override
	protected void validateManagedDocSpec(DocSpecType docSpec, boolean checkTIN, boolean checkDocRefIDs,
			String elementId, List<String> errors) {
		
	}

	@Override
	protected void validateManagedAccountBalance(MonAmntType balance, boolean isClosed, String acctNum,
			List<String> errors) {
		
	}

	@Override
	protected void validateManagedAccountNumber(FIAccountNumberType accNumber, List<String> errors) {
		
	}

	@Override
	protected void validateManagedAccountHolder(AccountHolderType acctHolder, boolean checkTIN, boolean checkDocRefIDs,
			List<String> errors) {
		
	}

	@Override
	protected void validateManagedIndividual(PersonPartyType person, boolean checkTIN, boolean checkDocRefIDs,
			List<String> errors) {
		
	}

	/**
	 * Controlling-person individuals get no extra checks either, so PersonPartyType values are
	 * accepted as they are.
	 */
	@Override
	protected void validateManagedCPIndividual(PersonPartyType person, boolean checkTIN, boolean checkDocRefIDs,
			List<String> errors) {
		
	}

	@Override
	protected void validateManagedOrganisation(OrganisationPartyType orga, boolean checkTIN, boolean checkDocRefIDs,
			List<String> errors) {
		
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
