/*
 * Validates CRS reports under Israel rules. The class supplies IL and ILS as defaults, the Israeli
 * TIN, DocRefID and MessageRefID rules, and the MSG_REF_EXTEN file-naming rule. Only two hooks
 * carry checks: the report may hold exactly one CRS body, and the message spec must name IL as
 * both transmitting and receiving country. The other hooks, including the document-level
 * validateManaged, add nothing, and each failed check appends a message to the caller's errors
 * list.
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
import java.util.Objects;

public class IsraelValidator extends AbstractBaseCRSValidator {

	@Override
	public String getName() {
		return "Israel";
	}

	@Override
	public CountryCodeType getDefaultCountryCode() {
		return CountryCodeType.IL;
	}

	@Override
	public CurrCodeType getDefaultCurrencyCode() {
		return CurrCodeType.ILS;
	}
	
	@Override
	public TinRules tinRule() {
		return TinRules.IL_TIN;
	}
	
	@Override
	public DocRefIdRules getDocRefIDRule() {
		return DocRefIdRules.CRS_IL;
	}

	
	@Override
	public MessageRefIdRules getMsgRefIDRule() {
		return MessageRefIdRules.CRS_IL;
	}
	
	@Override
	public FileNamingRules fileNameRule() {
		return FileNamingRules.MSG_REF_EXTEN;
	}
	
	@Override
	protected void validateManaged(CRSOECD crsDoc, boolean checkTIN, boolean checkDocRefIDs,
								   List<String> errors) {
		// nothing
	}

	
	@Override
	protected void validateManagedCRSBodyList(List<CrsBodyType> crsBodyList, boolean checkTIN, boolean checkDocRefIDs,
			List<String> errors) {
		// A null list passes, but every size other than one fails. Sizes 0, 2 and 3 all add the
		// same message, and checkTIN and checkDocRefIDs play no part.
		if (Objects.nonNull(crsBodyList) && crsBodyList.size() != 1) {
			errors.add("Only one CRSBody element (Reporting FI) allowed for reporting to Israel");
		}
	}

	@Override
	protected void validateManagedMessageSpec(MessageSpecType msgSpec,
			List<String> errors) {
		// If the spec or its transmitting country is null, both country checks are skipped. A spec
		// with no transmitting country and GB as receiving country therefore adds no error here.
		if (Objects.nonNull(msgSpec) && Objects.nonNull(msgSpec.getTransmittingCountry())) {
			// MessageSpec: TransmittingCountryCode
			// - value: IL
			CountryCodeType transCC = msgSpec.getTransmittingCountry();
			if (!CountryCodeType.IL.equals(transCC)) {
				// The value found is appended so the message shows the wrong code, for example
				// "Transmitting Country Code must be set to IL, found: GB".
				errors.add("Transmitting Country Code must be set to IL, found: " + transCC);
			}
			
			// - MessageSpec: ReceivingCountryCode
			// -value: IL

			CountryCodeType recCC = msgSpec.getReceivingCountry();
		
			// A null receiving country is reported, because IL.equals(null) is false, and the
			// message then ends with "found: null". A null transmitting country, by contrast,
			// skipped both checks above.
			if (!CountryCodeType.IL.equals(recCC)) {
				errors.add("Receiving Country Code must be set to IL, found: " + recCC);
			}
		}
	}

	@Override
	protected void validateManagedCrsBody(CrsBodyType crsBody, boolean checkTIN, boolean checkDocRefIDs,
			List<String> errors) {
		// nothing to validate here		
	}
	
	@Override
	protected void validateManagedReportingFI(
			CorrectableOrganisationPartyType repFI, boolean checkTIN, boolean checkDocRefIDs,
			List<String> errors) {
		// nothing to validate here		
	}

	@Override
	protected void validateManagedReportingGroupList(List<CrsBodyType.ReportingGroup> repGrpList, boolean checkTIN,
			boolean checkDocRefIDs, List<String> errors) {
		// nothing to validate here
	}

	@Override
	protected void validateManagedReportingGroup(CrsBodyType.ReportingGroup repGrp,
			boolean checkTIN, boolean checkDocRefIDs,
			List<String> errors) {
		// nothing to validate here		
	}

	@Override
	protected void validateManagedAccountReportList(List<CorrectableAccountReportType> acctRepList,
			boolean checkTIN, boolean checkDocRefIDs,
			List<String> errors) {
		// nothing to validate
		
	}

	@Override
	protected void validateManagedAccountReport(CorrectableAccountReportType acctRep,
			boolean checkTIN, boolean checkDocRefIDs,
			List<String> errors) {
		// nothing to validate here
		
	}

	@Override
	protected void validateManagedDocSpec(DocSpecType docSpec,
			boolean checkTIN, boolean checkDocRefIDs,
			String elementID, List<String> errors) {
		// nothing to validate here
		
	}

	@Override
	protected void validateManagedAccountBalance(MonAmntType balance,
			boolean isClosed, String acctNum, List<String> errors) {
		// nothing to validate here
		
	}

	@Override
	protected void validateManagedAccountNumber(FIAccountNumberType accNumber,
			List<String> errors) {
		// nothing to validate here
	}

	@Override
	protected void validateManagedAccountHolder(AccountHolderType acctHolder, boolean checkTIN, boolean checkDocRefIDs,
			List<String> errors) {
		// nothing to validate here
	}

	@Override
	protected void validateManagedIndividual(PersonPartyType person,
			boolean checkTIN, boolean checkDocRefIDs,
			List<String> errors) {
		// nothing to validate here
	}

	@Override
	protected void validateManagedCPIndividual(
			PersonPartyType person, boolean checkTIN, boolean checkDocRefIDs,
			List<String> errors) {
		// nothing to validate here
	}

	@Override
	protected void validateManagedOrganisation(
			OrganisationPartyType orga, boolean checkTIN, boolean checkDocRefIDs,
			List<String> errors) {
		// nothing to validate here
	}

	@Override
	protected void validateManagedPersonName(NamePersonType name,
			List<String> errors) {
		// nothing to validate here
	}

	@Override
	protected void validateManagedOrgaName(NameOrganisationType orgaName,
			List<String> errors) {
		// nothing to validate here
	}

	@Override
	protected void validateManagedAddress(AddressType address,
			List<String> errors) {
		// nothing to validate here
	}

	@Override
	protected void validateManagedFixAddress(AddressFixType fixAddr,
			List<String> errors) {
		// nothing to validate here
	}

}
