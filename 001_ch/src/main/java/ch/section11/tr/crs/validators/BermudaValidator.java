/*
 * Supplies Bermuda settings for CRS validation (name, default country BM, default currency USD and
 * DocRefID rule CRS_BM) and adds two checks of its own. validateManagedMessageSpec requires the
 * MessageSpec's transmitting country to be BM. validateManagedReportingFI requires the reporting
 * FI's first residence country to be BM. Both append to the caller's errors list instead of
 * throwing. All other hooks have empty bodies, and the TIN and MessageRefID rules come from
 * AbstractBaseCRSValidator.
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

import java.util.List;
import java.util.Objects;

public class BermudaValidator extends AbstractBaseCRSValidator {

	@Override
	public String getName() {
		return "Bermuda";
	}

	@Override
	public CountryCodeType getDefaultCountryCode() {
		return CountryCodeType.BM;
	}

	@Override
	public CurrCodeType getDefaultCurrencyCode() {
		return CurrCodeType.USD;
	}
	
	/**
	 * Only the DocRefID rule is overridden. CRS_BM is defined in DocRefIdRules, while
	 * MessageRefIDs still follow the inherited rule.
	 */
	@Override
	public DocRefIdRules getDocRefIDRule() {
		return DocRefIdRules.CRS_BM;
	}	

	/**
	 * There are no document-level checks here, unlike the Austria validator, so receiving country
	 * and account counts are not examined.
	 */
	@Override
	protected void validateManaged(CRSOECD crsDoc, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) {
		
	}

	@Override
	protected void validateManagedCRSBodyList(List<CrsBodyType> crsBodyList, boolean checkTIN, boolean checkDocRefIDs,
			List<String> errors) {
		
	}

	/**
	 * A null MessageSpec is skipped, but a present one with no transmitting country fails:
	 * BM.equals(null) is false, so the error is added. Any other code, such as US, fails the same
	 * way.
	 */
	@Override
	protected void validateManagedMessageSpec(MessageSpecType mSpec, List<String> errors) {
		if (Objects.nonNull(mSpec) && !CountryCodeType.BM.equals(mSpec.getTransmittingCountry())) {
			errors.add("The transmitting country code must always be BM");
		}
	}

	@Override
	protected void validateManagedCrsBody(CrsBodyType crsBody, boolean checkTIN, boolean checkDocRefIDs,
			List<String> errors) {
		
	}

	@Override
	protected void validateManagedReportingFI(CorrectableOrganisationPartyType repFI, boolean checkTIN,
			boolean checkDocRefIDs, List<String> errors) {
		// A null repFI adds nothing. The isNullOrEmpty test sits before get(0) in the ||, so
		// get(0) runs only when that test is false. Only the first code counts, so [BM, US] passes
		// and [US, BM] fails.
		if (Objects.nonNull(repFI) && (isNullOrEmpty(repFI.getResCountryCode())
				|| !CountryCodeType.BM.equals(repFI.getResCountryCode().get(0)))) {
			errors.add("The transmitting country code must always be BM");
		}
	}

	/**
	 * No reporting-group checks here; this override and each below leave errors unchanged.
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
	protected void validateManagedAccountReportList(List<CorrectableAccountReportType> acctRepList,
													boolean checkTIN, boolean checkDocRefIDs, List<String> errors) {
				
	}

	@Override
	protected void validateManagedAccountReport(CorrectableAccountReportType acctRep, boolean checkTIN,
			boolean checkDocRefIDs, List<String> errors) {
				
	}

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

	/**
	 * Neither individuals nor controlling persons get Bermuda-specific checks; both hooks ignore
	 * their arguments.
	 */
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
