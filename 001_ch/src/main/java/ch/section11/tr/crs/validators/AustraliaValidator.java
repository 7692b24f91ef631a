/*
 * Supplies Australian defaults and rules to the shared CRS validation base: country AU, currency
 * AUD, the CRS_AU reference-ID rules, the FATCA_GIIN TIN rule and a 250 MB file limit. Most
 * per-element hooks are left empty. The document-level check ties every account report's DocRefId
 * to the sending company IN and requires each body's Reporting FI TIN to equal that IN. The
 * message-spec and Reporting FI hooks require AU as the transmitting and residence country, and
 * all problems are appended to the caller's error list.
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
import ch.section11.tr.util.MessageRefIdRules;
import ch.section11.tr.util.TinRules;

import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;

public class AustraliaValidator extends AbstractBaseCRSValidator {

	@Override
	public String getName() {
		return "Australia";
	}

	@Override
	public CountryCodeType getDefaultCountryCode() {
		return CountryCodeType.AU;
	}

	@Override
	public CurrCodeType getDefaultCurrencyCode() {
		return CurrCodeType.AUD;
	}

	@Override
	public DocRefIdRules getDocRefIDRule() {
		return DocRefIdRules.CRS_AU;
	}

	@Override
	public MessageRefIdRules getMsgRefIDRule() {
		return MessageRefIdRules.CRS_AU;
	}

	@Override
	public TinRules tinRule() {
		// Australian TINs are checked with the FATCA_GIIN rule rather than a CRS-specific one.
		return TinRules.FATCA_GIIN;
	}

	@Override
	public int getMaxFileSizeInMB() {
		return 250;
	}

	@Override
	protected void validateManaged(CRSOECD crsDoc, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) {
		// Runs only when DocRefId checking is requested and bodies exist; the message spec is not
		// null-checked here.
		if (checkDocRefIDs && Objects.nonNull(crsDoc) && Objects.nonNull(crsDoc.getCrsBody())) {
			try {
				// A null message spec, IN, DocSpec or DocRefId below raises an exception that the
				// catch block handles, which ends the loop for the remaining reports.
				String sendingIN = crsDoc.getMessageSpec().getSendingCompanyIN();

				// Expects AU, a year from 2010 to 2029 (20, then 1 or 2, then any digit), AU
				// again, the literal IN and any suffix. With IN X1, AU2021AUX1-7 matches, while
				// AU2031AUX1-7 fails on the digit 3. Pattern.quote makes regex characters inside
				// the IN match literally.
				String regex = "AU20[1-2]{1}[0-9]{1}AU" + Pattern.quote(sendingIN) + ".*";
				List<CrsBodyType> bodyList = crsDoc.getCrsBody();
				for (CrsBodyType crsBodyType : bodyList) {
					String repFITIN = crsUtils.getReportingFiTIN(crsBodyType.getReportingFI());
					// Exact, case-sensitive comparison; a null Reporting FI TIN is reported as a
					// mismatch instead of throwing, because equals is called on the IN.
					if (!sendingIN.equals(repFITIN)) {
						errors.add("The Sending Company IN and Reporting FI elements must be identical in the report: "
								+ sendingIN + " <> " + repFITIN);
					}

					List<CrsBodyType.ReportingGroup> grp = crsBodyType.getReportingGroup();
					for (CrsBodyType.ReportingGroup reportingGroup : grp) {
						List<CorrectableAccountReportType> accRepList = reportingGroup.getAccountReport();
						for (CorrectableAccountReportType correctableAccountReportType : accRepList) {
							String docRef = correctableAccountReportType.getDocSpec().getDocRefId();
							// String.matches needs the whole DocRefId to match, so the trailing .*
							// is what allows a free suffix after the IN.
							if (!docRef.matches(regex)) {
								errors.add("Invalid DocRefId: " + docRef + " for account: "
										+ crsUtils.getAcctHoldAccountNumber(correctableAccountReportType));
							}
						}

					}
				}
			} catch (Exception e) {
				// The exception is only logged, so the reports it skipped add nothing to the error
				// list.
				logger.error("error validating doc ref IDs", e);
			}
		}
	}

	@Override
	protected void validateManagedCRSBodyList(List<CrsBodyType> crsBodyList, boolean checkTIN, boolean checkDocRefIDs,
			List<String> errors) {

	}

	@Override
	protected void validateManagedMessageSpec(MessageSpecType mSpec, List<String> errors) {
		// Because equals is called on the constant, a missing transmitting country is also
		// reported.
		if (Objects.nonNull(mSpec) && !CountryCodeType.AU.equals(mSpec.getTransmittingCountry())) {
			errors.add("The transmitting country code must always be AU");
		}
	}

	@Override
	protected void validateManagedCrsBody(CrsBodyType crsBody, boolean checkTIN, boolean checkDocRefIDs,
			List<String> errors) {

	}

	@Override
	protected void validateManagedReportingFI(CorrectableOrganisationPartyType repFI, boolean checkTIN,
			boolean checkDocRefIDs, List<String> errors) {
		if (Objects.nonNull(repFI)) {
			// Only the first residence country is inspected, so a list holding AU in a later
			// position still fails. An empty or missing list fails as well.
			if (isNullOrEmpty(repFI.getResCountryCode())
					|| !CountryCodeType.AU.equals(repFI.getResCountryCode().get(0))) {
				errors.add("The FI residence country code must always be AU");
			}
		}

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
