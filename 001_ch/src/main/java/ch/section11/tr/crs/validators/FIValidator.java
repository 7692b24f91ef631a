/*
 * Supplies the Finnish rule set to the shared CRS validation base: a display name, FI as the
 * default country, EUR as the default currency, the CRS_FI MessageRefId and DocRefId rules, and
 * FI_TIN as its TIN rule. Two hooks add checks, each appending text to the caller's errors list.
 * The message spec's MessageRefId must match a fixed digit pattern, and any SendingCompanyIN must
 * pass the TIN rule, which serves here as the business ID check. The reporting FI's first
 * residence country and first IN are limited to fixed values. All other hooks are left empty.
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
import ch.section11.tr.crs.OrganisationINType;
import ch.section11.tr.crs.OrganisationPartyType;
import ch.section11.tr.crs.PersonPartyType;
import ch.section11.tr.util.DocRefIdRules;
import ch.section11.tr.util.MessageRefIdRules;
import ch.section11.tr.util.TinRules;

import java.util.List;
import java.util.Objects;

public class FIValidator extends AbstractBaseCRSValidator {

	/**
	 * The name of the rules.
	 *
	 * @return current crs validator name
	 */
	@Override
	public String getName() {
		return "Finland";
	}

	@Override
	public CountryCodeType getDefaultCountryCode() {
		return CountryCodeType.FI;
	}

	@Override
	public CurrCodeType getDefaultCurrencyCode() {
		return CurrCodeType.EUR;
	}

	@Override
	public MessageRefIdRules getMsgRefIDRule() {
		return MessageRefIdRules.CRS_FI;
	}

	/**
	 * Delegates to getDocRefIDRule instead of naming CRS_FI again, so changing that one getter
	 * also changes the account holder and reporting FI rules.
	 */
	@Override
	public DocRefIdRules getAccountHolderDocRefIDRule() {
		return getDocRefIDRule();
	}

	@Override
	public DocRefIdRules getDocRefIDRule() {
		return DocRefIdRules.CRS_FI;
	}

	@Override
	public DocRefIdRules getReportingFIDocRefIDRule() {
		return getDocRefIDRule();
	}

	/**
	 * Used in validateManagedMessageSpec both to test SendingCompanyIN and to quote the expected
	 * pattern in the error text.
	 */
	@Override
	public TinRules tinRule() {
		return TinRules.FI_TIN;
	}

	@Override
	protected void validateManaged(CRSOECD crsDoc, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) {
	}

	@Override
	protected void validateManagedCRSBodyList(List<CrsBodyType> crsBodyList, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) {
	}

	/**
	 * The message reference id must follow the format MMMMMMM-M-YYYY-NNNNN
	 * (seven digits, one digit, four digits, then a running number).
	 * A given sending company IN must be a valid Finnish Business ID.
	 */
	@Override
	protected void validateManagedMessageSpec(MessageSpecType mSpec, List<String> errors) {
		if (Objects.nonNull(mSpec)) {
			String refID = mSpec.getMessageRefId();
			// matches needs the whole string to fit the pattern. 1234567-8-1234-5 passes,
			// 1234567-8-123-5 fails on the four-digit group, and 1234567-8-1234- fails because the
			// last group needs at least one digit. A null ID also fails, and the message then
			// shows null.
			if (Objects.isNull(refID) || !refID.matches("[0-9]{7}-[0-9]{1}-[0-9]{4}-[0-9]{1,}")) {
				errors.add("Message reference ID " + refID + " has a wrong format, expected: [0-9]{7}-[0-9]{1}-[0-9]{4}-[0-9]{1,}");
			}
			mSpec.getContact();
			String sender = mSpec.getSendingCompanyIN();
			// A missing sender passes. Only a value that is present and rejected by tinRule() adds
			// the error, and the error text quotes the rule's regEx().
			if (!Objects.isNull(sender) && !tinRule().isValid(sender)) {
				errors.add("SendingCompany IN: " + sender + " is no valid Finnish Business ID, expected format: " + tinRule().regEx());
			}
		}
	}

	@Override
	protected void validateManagedCrsBody(CrsBodyType crsBody, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) {
	}

	@Override
	protected void validateManagedReportingFI(CorrectableOrganisationPartyType repFI, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) {
		// Only index 0 of the residence country codes and of the INs is inspected, so later
		// entries are not checked.
		if (Objects.nonNull(repFI)) {
			String resCC = repFI.mGetResidenceCountryCode(0);
			// Compared as a String, so a null code and any code other than FI each add this error.
			if (!"FI".equals(resCC)) {
				errors.add("Reporting FI residence country code should be FI.");
			}
			OrganisationINType inT = repFI.mGetINType(0);
			// When the first IN comes back null, the issuer and type checks are both skipped and
			// no IN error is added.
			if (Objects.nonNull(inT)) {
				CountryCodeType isBy = inT.getIssuedBy();
				// A null issuer equals neither constant and so fails. Issuer and type are checked
				// separately, so one IN can add two errors.
				if (!CountryCodeType.US.equals(isBy) && !CountryCodeType.FI.equals(isBy)) {
					errors.add("Reporting FI IN Country of TIN issuer should be either US of FI");
				}
				String inType = inT.getINType();
				// These are exact, case-sensitive matches: US GIIN and TIN pass, while us giin, a
				// value with a trailing space, or a null type fails.
				if (Objects.isNull(inType) || (!"US GIIN".equals(inType) && !"TIN".equals(inType))) {
					errors.add("Reporting FI IN type allowed values are US GIIN, TIN (when a Business ID is being used)");
				}
			}
		}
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
