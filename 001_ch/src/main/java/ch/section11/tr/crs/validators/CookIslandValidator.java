/*
 * Supplies the Cook Islands rule set to the shared CRS validation base: a display name, CK as the
 * default country, NZD as the default currency and the FATCA_GIIN TIN rule. Of the hooks it
 * overrides, only two add checks, each appending text to the caller's errors list. The message
 * spec must name CK as both transmitting and receiving country and carry no CorrMessageRefId. An
 * individual's birth date must lie between 1 January 1900 and today. Every other hook is left
 * empty and adds no errors.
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
import ch.section11.tr.util.TinRules;
import ch.section11.tr.xml.XMLUtils;

import java.time.LocalDate;
import java.util.List;
import java.util.Objects;

public class CookIslandValidator extends AbstractBaseCRSValidator {

	/**
	 * The name of the rules.
	 *
	 * @return current crs validator name
	 */
	@Override
	public String getName() {
		return "Cook Islands";
	}

	@Override
	public CountryCodeType getDefaultCountryCode() {
		return CountryCodeType.CK;
	}

	@Override
	public CurrCodeType getDefaultCurrencyCode() {
		return CurrCodeType.NZD;
	}

	@Override
	public TinRules tinRule() {
		return TinRules.FATCA_GIIN;
	}

	/**
	 * Left empty, like most hooks below, so nothing Cook Islands specific is checked at this level
	 * and nothing is appended to errors.
	 */
	@Override
	protected void validateManaged(CRSOECD crsDoc, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) {
	}

	@Override
	protected void validateManagedCRSBodyList(List<CrsBodyType> crsBodyList, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) {
	}

	/**
	 * Appends nothing when msgSpec is null, and otherwise up to three messages. The checks are
	 * independent, so a spec with a wrong sender, a wrong receiver and a CorrMessageRefId yields
	 * all three.
	 */
	@Override
	protected void validateManagedMessageSpec(MessageSpecType msgSpec, List<String> errors) {
		if (Objects.nonNull(msgSpec)) {
			CountryCodeType transCC = msgSpec.getTransmittingCountry();
			// A missing code and any code other than CK both fail. For example, a transmitting
			// country of NZ adds this error once.
			if (!Objects.nonNull(transCC) || !CountryCodeType.CK.equals(transCC)) {
				errors.add("Transmitting Country Code must be set to CK.");
			}
			CountryCodeType recCC = msgSpec.getReceivingCountry();
			// The receiving side follows the same rule, so both ends of the message must be CK.
			if (!Objects.nonNull(recCC) || !CountryCodeType.CK.equals(recCC)) {
				errors.add("Receiving Country Code must be set to CK.");
			}
			// Only a non-empty value fails, so a null or an empty string passes.
			if (Objects.nonNull(msgSpec.getCorrMessageRefId()) && !msgSpec.getCorrMessageRefId().isEmpty()) {
				errors.add("For CRS reporting the CorrMessageRefId must be omitted!");
			}
		}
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

	@Override
	protected void validateManagedDocSpec(DocSpecType docSpec, boolean checkTIN, boolean checkDocRefIDs, String elementID, List<String> errors) {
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
	 * Only the birth date is checked, and the TIN and DocRefId flags are not read. A person
	 * without birth info, or whose birth date converts to null, adds no error.
	 */
	@Override
	protected void validateManagedIndividual(PersonPartyType person, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) {
		if (Objects.nonNull(person) && Objects.nonNull(person.getBirthInfo())) {
			// The lower bound is inclusive because isAfter is strict: 1900-01-01 itself passes,
			// while 1899-12-31 gives the first error.
			LocalDate _1900 = LocalDate.of(1900, 1, 1);
			// Today comes from the system clock in the default time zone, so the upper bound moves
			// with the day of the run.
			LocalDate now = LocalDate.now();
			LocalDate bDate = XMLUtils.createFromXMLGregorianCalendar(person.getBirthInfo().getBirthDate());
			if (Objects.nonNull(bDate)) {
				if (_1900.isAfter(bDate)) {
					errors.add("Birthdate before 01.01.1900");
				} else if (now.isBefore(bDate)) {
					errors.add("Birthdate in future.");
				}
			}
		}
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
