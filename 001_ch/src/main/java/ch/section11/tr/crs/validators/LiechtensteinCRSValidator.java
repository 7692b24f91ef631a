/*
 * Configures AbstractBaseCRSValidator for Liechtenstein: LI and CHF defaults, the LI constants of
 * the DocRefID, MessageRefID and TIN rules, and the MSG_REF file-naming rule. Its one own check
 * requires the MessageSpec's transmitting country to be LI; unlike the Jersey validator it leaves
 * the receiving country free. Every other validateManaged override is empty, so the elements and
 * flags they receive are ignored.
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

public class LiechtensteinCRSValidator extends AbstractBaseCRSValidator {

	@Override
	public String getName() {
		return "Liechtenstein";
	}

	@Override
	public CountryCodeType getDefaultCountryCode() {
		return CountryCodeType.LI;
	}

	@Override
	public CurrCodeType getDefaultCurrencyCode() {
		return CurrCodeType.CHF;
	}

	/**
	 * This and the two getters after it return the LI constants of DocRefIdRules,
	 * MessageRefIdRules and TinRules, so the three rules stay consistent for one country.
	 */
	@Override
	public DocRefIdRules getDocRefIDRule() {
		return DocRefIdRules.CRS_LI;
	}

	@Override
	public MessageRefIdRules getMsgRefIDRule() {
		return MessageRefIdRules.CRS_LI;
	}

	@Override
	public TinRules tinRule() {
		return TinRules.LI_TIN;
	}

	/**
	 * Returns the MSG_REF constant of FileNamingRules; among the four validators here only this
	 * one overrides fileNameRule, the others keep the inherited choice.
	 */
	@Override
	public FileNamingRules fileNameRule() {
		return FileNamingRules.MSG_REF;
	}

	@Override
	protected void validateManagedMessageSpec(final MessageSpecType msgSpec, final List<String> errors) {

		// A null MessageSpec adds nothing; otherwise a missing transmitting country and one other
		// than LI give the same single message, so CH fails and LI passes.
		if (Objects.nonNull(msgSpec)) {
			CountryCodeType transCC = msgSpec.getTransmittingCountry();
			if (!Objects.nonNull(transCC) || !CountryCodeType.LI.equals(transCC)) {
				errors.add("Transmitting Country Code must be set to LI.");
			}
		}
	}

	/**
	 * validateManaged and the following CRSBody, ReportingGroup and AccountReport hooks are empty,
	 * so the document structure gets no Liechtenstein-specific checks.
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
	protected void validateManagedReportingFI(final CorrectableOrganisationPartyType repFI, boolean checkTIN,
			boolean checkDocRefIDs, final List<String> errors) {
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

	/**
	 * The balance, account number and holder hooks receive the isClosed flag and account number
	 * but use neither.
	 */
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

	/**
	 * Individual and controlling-person hooks are empty, so Liechtenstein asks for neither a birth
	 * date nor a TIN, unlike Jersey.
	 */
	@Override
	protected void validateManagedIndividual(final PersonPartyType person, boolean checkTIN, boolean checkDocRefIDs,
			final List<String> errors) {
	}

	@Override
	protected void validateManagedCPIndividual(final PersonPartyType person, boolean checkTIN, boolean checkDocRefIDs,
			final List<String> errors) {
	}

	@Override
	protected void validateManagedOrganisation(final OrganisationPartyType orga, boolean checkTIN,
			boolean checkDocRefIDs, final List<String> errors) {
	}

	/**
	 * Name and address hooks are empty as well and append nothing to errors.
	 */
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
