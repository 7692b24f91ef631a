/*
 * Validates CRS reports under Isle of Man rules. The class supplies IM as the default country, GBP
 * as the default currency and the IOM DocRefID rule, and it fills in only three of the base
 * validator's hook methods. The message spec must name IM as both transmitting and receiving
 * country, and the reporting FI's first residence country must be IM. Each account holder's TIN or
 * IN data must be complete and must match its residence countries, and organisations must also
 * state an account holder type. A failed check appends a readable message to the caller's errors
 * list rather than throwing, and the other hooks add nothing.
 */
package ch.section11.tr.crs.validators;

import ch.section11.tr.crs.AccountHolderType;
import ch.section11.tr.crs.AddressFixType;
import ch.section11.tr.crs.AddressType;
import ch.section11.tr.crs.CRSOECD;
import ch.section11.tr.crs.CorrectableAccountReportType;
import ch.section11.tr.crs.CorrectableOrganisationPartyType;
import ch.section11.tr.crs.CountryCodeType;
import ch.section11.tr.crs.CrsAcctHolderTypeEnumType;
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

public class IOMCRSValidator extends AbstractBaseCRSValidator {

	protected void validateManaged(CRSOECD crsDoc, List<String> errors) {
		// nothing to validate here

	}

	@Override
	protected void validateManagedCRSBodyList(List<CrsBodyType> crsBodyList,
											  boolean checkTIN, boolean checkDocRefIDs,
											  List<String> errors) {
		// nothing to validate here
	}

	@Override
	public CountryCodeType getDefaultCountryCode() {
		return CountryCodeType.IM;
	}

	@Override
	public CurrCodeType getDefaultCurrencyCode() {
		return CurrCodeType.GBP;
	}

	@Override
	public DocRefIdRules getDocRefIDRule() {
		return DocRefIdRules.CRS_IOM;
	}

	@Override
	public String getName() {
		return "Isle of Man";
	}

	@Override
	protected void validateManagedMessageSpec(MessageSpecType msgSpec,
			List<String> errors) {
		// A null message spec is skipped with no error, so none of the country checks below run
		// for it.
		if (Objects.nonNull(msgSpec)) {
			// MessageSpec: TransmittingCountryCode
			// - value: IM
			CountryCodeType transCC = msgSpec.getTransmittingCountry();
			// A missing country counts as wrong. Null fails the nonNull test and produces the same
			// message as a wrong code such as GB.
			if (!Objects.nonNull(transCC) || !CountryCodeType.IM.equals(transCC)) {
				errors.add("Transmitting Country Code must be set to IM.");
			}
			// - MessageSpec: ReceivingCountryCode
			// -value: IM
			CountryCodeType recCC = msgSpec.getReceivingCountry();
			// This check is independent of the transmitting check above, so a spec with GB for
			// both countries gets two messages.
			if (!Objects.nonNull(recCC) || !CountryCodeType.IM.equals(recCC)) {
				errors.add("Receiving Country Code must be set to IM.");
			}
		}
	}

	@Override
	protected void validateManagedReportingFI(
			CorrectableOrganisationPartyType repFi, boolean checkTIN, boolean checkDocRefIDs,
			List<String> errors) {
		if (Objects.nonNull(repFi)) {
			// Only the first entry of the ResCountryCode list is compared. A null or empty list
			// fails, and [GB, IM] also fails because GB comes first, while [IM, GB] passes.
			if (!Objects.nonNull(repFi.getResCountryCode()) || repFi.getResCountryCode().isEmpty() ||
					!CountryCodeType.IM.equals(repFi.getResCountryCode().get(0))) {
				errors.add("Reporting FI ResCountryCode must be set to IM for " +
						crsUtils.getReportingFiName(repFi));
			}
		}
	}

	@Override
	protected void validateManagedReportingGroupList(
			List<CrsBodyType.ReportingGroup> repGrpList,
			boolean checkTIN, boolean checkDocRefIDs,
			List<String> errors) {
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
		// nothing to validate here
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
			String elementId, List<String> errors) {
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
	protected void validateManagedAccountHolder(AccountHolderType accH, boolean checkTIN, boolean checkDocRefIDs,
			List<String> errors) {
		// These checks run whatever checkTIN and checkDocRefIDs hold, since neither flag is read
		// here. A holder that has both an individual and an organisation set gets both groups of
		// checks, and a holder with neither gets none.
		if (Objects.nonNull(accH)) {
			PersonPartyType indi = accH.getIndividual();
			OrganisationPartyType orga = accH.getOrganisation();
			if (Objects.nonNull(indi)) {
				// Whether the TIN list is complete is decided entirely by the inherited crsUtils
				// helper, including the issuing-jurisdiction attribute that the message asks for.
				// The result here only decides whether the message is added.
				if (!crsUtils.isTINListValidAndComplete(indi.getTIN())) {
					errors.add("Missing TIN info. It is mandatory to provide the attribute stating the jurisdiction the TIN was issued by: " +
							crsUtils.getIndividualName(indi));
				}
				// The same residence-versus-issuer helper is called for individuals here and for
				// organisations below. Each message ends with the party's name, so a report with
				// many holders can be traced back to the account that failed.
				if (!crsUtils.isResidenceCountryCodeListMatchingTINIssuedByCountryList(indi)) {
					errors.add("TIN error: The issuing jurisdiction must match the number of ResCountryCodes and jurisdictions: " +
							crsUtils.getIndividualName(indi));

				}
			}
			if (Objects.nonNull(orga)) {
				if (!crsUtils.isINListValidAndComplete(orga.getIN())) {
					errors.add("Missing IN info. It is mandatory to provide the attribute stating the jurisdiction the IN was issued by. Account: " +
							crsUtils.getOrganisationName(orga));
				}
				// Organisations are checked for both IN completeness and residence matching, and
				// they can collect both messages plus the holder-type message below.
				if (!crsUtils.isResidenceCountryCodeListMatchingTINIssuedByCountryList(orga)) {
					errors.add("IN error: The issuing jurisdiction must match the number of ResCountryCodes and jurisdictions. Account: " +
							crsUtils.getOrganisationName(orga));
				}
				// organisations must state their account holder type
				CrsAcctHolderTypeEnumType accHType = accH.getAcctHolderType();
				// Only organisation holders must carry AcctHolderType; an individual holder
				// without one passes this method.
				if (Objects.isNull(accHType)) {
					errors.add("Missing account holder type information. Isle of Man Financial Institutions must use the AccountHolderType element" +
							" to specify why the Entity is Reportable. Account: " +
							crsUtils.getOrganisationName(orga));
				}
			}
		}

	}

	@Override
	protected void validateManagedIndividual(PersonPartyType person, boolean checkTIN, boolean checkDocRefIDs,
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

	@Override
	protected void validateManaged(CRSOECD crsDoc, boolean checkTIN,
			boolean checkDocRefIDs, List<String> errors) {
		// nothing to validate here		
	}

	@Override
	protected void validateManagedCrsBody(
			CrsBodyType crsBody, boolean checkTIN,
			boolean checkDocRefIDs, List<String> errors) {
		// nothing to validate here	
	}

}
