/*
 * Applies Jersey rules on top of AbstractBaseCRSValidator: JE and GBP defaults, the CRS2 DocRefID
 * rule, and three checks that append messages to the errors list. The MessageSpec must carry JE as
 * both transmitting and receiving country, the reporting FI's first residence country code must be
 * JE, and each individual passed to validateManagedIndividual needs a birth date and at least one
 * TIN. The remaining hooks, controlling-person individuals included, add nothing, and no check
 * reads the checkTIN or checkDocRefIDs flags.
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
import ch.section11.tr.crs.TINType;
import ch.section11.tr.util.DocRefIdRules;

import java.util.List;
import java.util.Objects;

public class JerseyValidator extends AbstractBaseCRSValidator {

	@Override
	public CountryCodeType getDefaultCountryCode() {
		return CountryCodeType.JE;
	}

	@Override
	public CurrCodeType getDefaultCurrencyCode() {
		return CurrCodeType.GBP;
	}

	@Override
	public DocRefIdRules getDocRefIDRule() {
		return DocRefIdRules.CRS2;
	}

	@Override
	public String getName() {
		return "Jersey";
	}

	@Override
	protected void validateManagedMessageSpec(final MessageSpecType msgSpec, final List<String> errors) {

		// A null MessageSpec yields no message here; each country is checked on its own, so a spec
		// with neither set gives two messages.
		if (Objects.nonNull(msgSpec)) {
			CountryCodeType transCC = msgSpec.getTransmittingCountry();
			// !Objects.nonNull is a null test, so a null code and any code other than JE produce
			// the same message.
			if (!Objects.nonNull(transCC) || !CountryCodeType.JE.equals(transCC)) {
				errors.add("Transmitting Country Code must be set to JE.");
			}
			CountryCodeType recCC = msgSpec.getReceivingCountry();
			if (!Objects.nonNull(recCC) || !CountryCodeType.JE.equals(recCC)) {
				errors.add("Receiving Country Code must be set to JE.");
			}
		}
	}

	@Override
	protected void validateManagedReportingFI(final CorrectableOrganisationPartyType repFi, boolean checkTIN,
			boolean checkDocRefIDs, final List<String> errors) {
		// Only index 0 of ResCountryCode is compared: a list [JE, GB] passes, while [GB, JE], an
		// empty list or null fails with one message naming the FI through crsUtils.
		if (Objects.nonNull(repFi)) {
			// validate ResCountryCode of reporting FI -> JE
			if (!Objects.nonNull(repFi.getResCountryCode()) || repFi.getResCountryCode().isEmpty()
					|| !CountryCodeType.JE.equals(repFi.getResCountryCode().get(0))) {
				errors.add("Reporting FI ResCountryCode must be set to JE for " + crsUtils.getReportingFiName(repFi));
			}
		}

	}

	@Override
	protected void validateManagedIndividual(final PersonPartyType person, boolean checkTIN, boolean checkDocRefIDs,
			final List<String> errors) {
		// The two requirements are checked separately, so a person lacking both adds two messages;
		// a BirthInfo present without a date counts as missing.
		if (Objects.nonNull(person)) {
			// birthdate and TIN required for Jersey
			PersonPartyType.BirthInfo bInfo = person.getBirthInfo();
			if (!Objects.nonNull(bInfo) || !Objects.nonNull(bInfo.getBirthDate())) {
				errors.add("Birthdate required for individual: " + crsUtils.getIndividualName(person));
			}
			List<TINType> tinList = person.getTIN();
			// Only presence is required: any single TINType entry passes, whatever its content.
			if (!Objects.nonNull(tinList) || tinList.isEmpty()) {
				errors.add("TIN required for individual: " + crsUtils.getIndividualName(person));
			}
		}

	}

	@Override
	protected void validateManagedCPIndividual(final PersonPartyType person, boolean checkTIN, boolean checkDocRefIDs,
			final List<String> errors) {
		// The null test has an empty body, so controlling persons carry no birth date or TIN
		// requirement.
		if (Objects.nonNull(person)) {

		}

	}

	/**
	 * This and the remaining overrides are empty and add no Jersey checks.
	 */
	@Override
	protected void validateManaged(final CRSOECD crsDoc, boolean checkTIN, boolean checkDocRefIDs,
			final List<String> errors) {
	}

	@Override
	protected void validateManagedCRSBodyList(final List<CrsBodyType> crsBodyList, boolean checkTIN,
			boolean checkDocRefIDs, final List<String> errors) {
	}

	@Override
	protected void validateManagedCrsBody(final CrsBodyType crsBody, boolean checkTIN, boolean checkDocRefIDs,
			final List<String> errors) {
	}

	@Override
	protected void validateManagedReportingGroupList(final List<CrsBodyType.ReportingGroup> repGrpList, boolean checkTIN,
			boolean checkDocRefIDs, final List<String> errors) {
	}

	@Override
	protected void validateManagedReportingGroup(final CrsBodyType.ReportingGroup repGrp, boolean checkTIN,
			boolean checkDocRefIDs, final List<String> errors) {
	}

	@Override
	protected void validateManagedAccountReportList(final List<CorrectableAccountReportType> acctRepList,
			boolean checkTIN, boolean checkDocRefIDs, final List<String> errors) {
	}

	@Override
	protected void validateManagedAccountReport(final CorrectableAccountReportType acctRep, boolean checkTIN,
			boolean checkDocRefIDs, final List<String> errors) {
	}

	@Override
	protected void validateManagedDocSpec(final DocSpecType docSpec, boolean checkTIN, boolean checkDocRefIDs,
			final String elementId, final List<String> errors) {
	}

	@Override
	protected void validateManagedAccountBalance(final MonAmntType balance, boolean isClosed, final String acctNum,
			final List<String> errors) {
	}

	@Override
	protected void validateManagedAccountNumber(final FIAccountNumberType accNumber, final List<String> errors) {
	}

	@Override
	protected void validateManagedAccountHolder(final AccountHolderType acctHolder, boolean checkTIN,
			boolean checkDocRefIDs, final List<String> errors) {
	}

	@Override
	protected void validateManagedOrganisation(final OrganisationPartyType orga, boolean checkTIN,
			boolean checkDocRefIDs, final List<String> errors) {
	}

	@Override
	protected void validateManagedPersonName(final NamePersonType name, final List<String> errors) {
	}

	@Override
	protected void validateManagedOrgaName(final NameOrganisationType orgaName, final List<String> errors) {
	}

	@Override
	protected void validateManagedAddress(final AddressType address, final List<String> errors) {
	}

	@Override
	protected void validateManagedFixAddress(final AddressFixType fixAddr, final List<String> errors) {
	}

}
