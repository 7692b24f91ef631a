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

import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * Aruba rules applied on top of the base CRS validation. Every message and document reference ID
 * must follow the AWyyyyIN pattern. Problems are collected in the error list rather than thrown,
 * so one run reports all of them.
 */
public class ArubaCRSValidator extends AbstractBaseCRSValidator {

	private static final String AW = "AW";

	/**
	 * Max length for message and document reference IDs (characters).
	 */
	private static final int MAX_REF_ID_LENGTH = 200;

	@Override
	public String getName() {
		return "Aruba";
	}

	@Override
	public CountryCodeType getDefaultCountryCode() {
		return CountryCodeType.AW;
	}

	@Override
	public CurrCodeType getDefaultCurrencyCode() {
		return CurrCodeType.AWG;
	}

	@Override
	public MessageRefIdRules getMsgRefIDRule() {
		return MessageRefIdRules.CRS_AW;
	}

	/**
	 * Account holder, reporting FI and document reference IDs all share the CRS_AW rule.
	 */
	@Override
	public DocRefIdRules getAccountHolderDocRefIDRule() {
		return getDocRefIDRule();
	}

	@Override
	public DocRefIdRules getDocRefIDRule() {
		return DocRefIdRules.CRS_AW;
	}

	@Override
	public DocRefIdRules getReportingFIDocRefIDRule() {
		return getDocRefIDRule();
	}

	/**
	 * Checks all message and document reference IDs of the file in one pass. Without a MessageSpec
	 * nothing is checked, because the year and the Sending Company IN both come from it. Null
	 * bodies, groups and account reports are skipped.
	 */
	@Override
	protected void validateManaged(CRSOECD crsDoc, boolean checkTIN, boolean checkDocRefIDs,
			List<String> errors) {
		if (Objects.isNull(crsDoc) || Objects.isNull(crsDoc.getMessageSpec())) {
			return;
		}
		MessageSpecType mSpec = crsDoc.getMessageSpec();
		// A missing reporting period leaves year null, which relaxes every prefix check to just
		// "AW".
		String year = Objects.nonNull(mSpec.getReportingPeriod())
				? String.valueOf(mSpec.getReportingPeriod().getYear())
				: null;
		String sendingIN = mSpec.getSendingCompanyIN();

		checkRefId(mSpec.getMessageRefId(), year, sendingIN, "Message Reference ID", errors);
		for (String corrMsgRefId : mSpec.getCorrMessageRefId()) {
			checkCorrRefId(corrMsgRefId, sendingIN, "Corresponding Message Reference ID",
					errors);
		}

		// One set covers the whole file. A DocRefId reused by a reporting FI in one body and an
		// account report in another is therefore also reported as a duplicate.
		Set<String> seen = new HashSet<>();
		for (CrsBodyType crsBody : crsDoc.getCrsBody()) {
			if (Objects.isNull(crsBody)) {
				continue;
			}
			CorrectableOrganisationPartyType repFI = crsBody.getReportingFI();
			if (Objects.nonNull(repFI)) {
				checkDocSpec(repFI.getDocSpec(), year, sendingIN,
						"Reporting FI: " + crsUtils.getReportingFiName(repFI), seen, errors);
			}
			for (CrsBodyType.ReportingGroup repGrp : crsBody.getReportingGroup()) {
				if (Objects.isNull(repGrp)) {
					continue;
				}
				for (CorrectableAccountReportType acctRep : repGrp.getAccountReport()) {
					if (Objects.isNull(acctRep)) {
						continue;
					}
					checkDocSpec(acctRep.getDocSpec(), year, sendingIN,
							"account: " + crsUtils.getAcctHoldAccountNumber(acctRep), seen,
							errors);
				}
			}
		}
	}

	/**
	 * Checks every reference ID of a document: blanks and length, the AWyyyyIN
	 * pattern and uniqueness of the document reference ID.
	 *
	 * @param docSpec the document specification (may be null)
	 * @param year the reporting period year
	 * @param sendingIN the sending company IN
	 * @param elementID name of the account or FI for error messages
	 * @param seen already used document reference IDs (mutated - new IDs added)
	 * @param errors the list of validation errors
	 */
	private void checkDocSpec(DocSpecType docSpec, String year, String sendingIN,
			String elementID, Set<String> seen, List<String> errors) {
		if (Objects.isNull(docSpec)) {
			return;
		}
		String docRefId = docSpec.getDocRefId();
		checkRefId(docRefId, year, sendingIN, "Document Reference ID for " + elementID, errors);
		// Missing or empty IDs are never recorded, so several missing DocRefIds do not count as
		// duplicates. The first use of an ID is accepted and each later use adds an error.
		if (!isNullOrEmpty(docRefId) && !seen.add(docRefId)) {
			errors.add(
					"Document Reference ID is used more than once in this file: " + docRefId + " ("
							+ elementID + ")");
		}
		checkCorrRefId(docSpec.getCorrDocRefId(), sendingIN,
				"Corresponding Document Reference ID for " + elementID, errors);
	}

	/**
	 * Checks a reference ID that must follow the AWyyyyIN pattern (starting with
	 * AW followed by the reporting year, the sending company IN and a free-format
	 * suffix). Errors are collected in the list, so all problems get reported at
	 * once.
	 *
	 * @param refId the reference ID to check
	 * @param year the reporting period year (may be null - then the IN check is
	 *        skipped)
	 * @param sendingIN the sending company IN (may be null or empty - then the IN
	 *        check is skipped)
	 * @param elementID name of the element for error messages
	 * @param errors the list of validation errors
	 */
	private void checkRefId(String refId, String year, String sendingIN, String elementID,
			List<String> errors) {
		if (isNullOrEmpty(refId)) {
			return;
		}
		checkBlanksAndLength(refId, elementID, errors);

		// Example: year 2023 with IN "12345" requires the prefix "AW202312345", as in
		// "AW202312345-0001".
		if (!Objects.isNull(year) && !isNullOrEmpty(sendingIN)) {
			// AW + year + sending company IN followed by a free-format suffix
			if (!refId.startsWith(AW + year + sendingIN)) {
				errors.add(elementID + " must start with " + AW + year + sendingIN
						+ " (AW + reporting year + Sending Company IN): " + refId);
			}
		} else if (!refId.startsWith(AW)) {
			errors.add(elementID + " must start with " + AW
					+ " followed by the reporting year and the Sending Company IN: " + refId);
		}
	}

	/**
	 * Checks a corresponding reference ID: blanks and the maximum length are
	 * always checked, and the sending company IN (if known) at the fixed
	 * position after AWyyyy must match.
	 *
	 * @param refId the reference ID to check
	 * @param sendingIN the sending company IN (may be null or empty - then the IN
	 *        check is skipped)
	 * @param elementID name of the element for error messages
	 * @param errors the list of validation errors
	 */
	private void checkCorrRefId(String refId, String sendingIN, String elementID,
			List<String> errors) {
		if (isNullOrEmpty(refId)) {
			return;
		}
		checkBlanksAndLength(refId, elementID, errors);

		// AW + year followed by a free-format suffix; the sending company IN
		// must start at position 6.
		boolean valid = refId.matches("(?s)AW[0-9]{4}.*")
				&& (isNullOrEmpty(sendingIN) || refId.startsWith(sendingIN, 6));
		// The four digits are not compared with the reporting period, so a correction may point to
		// an ID of any year. Offset 6 is just past "AW" and the four digits. With IN "ABC",
		// "AW2021ABC-7" passes but "AW2021XABC" fails. (?s) lets the suffix span line breaks;
		// blanks were already reported above.
		if (!valid) {
			errors.add(elementID + " must start with " + AW
					+ " followed by the reporting year and the Sending Company IN: " + refId);
		}
	}

	/**
	 * Checks blanks and maximum length of a reference ID.
	 *
	 * @param refId the reference ID to check
	 * @param elementID name of the element for error messages
	 * @param errors the list of validation errors
	 */
	private void checkBlanksAndLength(String refId, String elementID, List<String> errors) {
		// Any whitespace, including tabs and line breaks, counts as a blank.
		if (refId.matches("(?s).*\\s.*")) {
			errors.add(elementID + " must not contain blanks: " + refId);
		}
		// An ID of exactly 200 characters is still accepted. Both checks run independently, so one
		// ID can produce two errors.
		if (refId.length() > MAX_REF_ID_LENGTH) {
			errors.add(elementID + " must not be longer than " + MAX_REF_ID_LENGTH
					+ " characters.");
		}
	}

	@Override
	protected void validateManagedCRSBodyList(List<CrsBodyType> crsBodyList, boolean checkTIN,
			boolean checkDocRefIDs, List<String> errors) {

	}

	@Override
	protected void validateManagedMessageSpec(MessageSpecType mSpec, List<String> errors) {
		if (Objects.nonNull(mSpec)) {
			// A missing country code also fails, since equals with null returns false.
			if (!CountryCodeType.AW.equals(mSpec.getTransmittingCountry())) {
				errors.add("Transmitting Country Code must be set to " + AW + ".");
			}
			if (!CountryCodeType.AW.equals(mSpec.getReceivingCountry())) {
				errors.add("Receiving Country Code must be set to " + AW + ".");
			}
			String sendingIN = mSpec.getSendingCompanyIN();
			// Blanks in the IN are rejected because it is copied into every reference ID prefix. A
			// missing or empty IN is left to the forbidden-character check.
			if (!isNullOrEmpty(sendingIN) && sendingIN.matches("(?s).*\\s.*")) {
				errors.add(
						"Sending Company IN must not contain blanks - it is the registration number (persoonsnummer) of the"
								+ " delivering financial institution and part of every reference ID.");
			}
			checkForbiddenCharacters(sendingIN, "Sending Company IN", errors);
			checkForbiddenCharacters(mSpec.getMessageRefId(), "Message Reference ID", errors);
			checkForbiddenCharacters(mSpec.getWarning(), "Warning", errors);
			checkForbiddenCharacters(mSpec.getContact(), "Contact", errors);
		}
	}

	@Override
	protected void validateManagedCrsBody(CrsBodyType crsBody, boolean checkTIN, boolean checkDocRefIDs,
			List<String> errors) {
		if (Objects.nonNull(crsBody)) {
			List<CrsBodyType.ReportingGroup> repGrp = crsBody.getReportingGroup();
			// A null or empty list and a single group both pass. Only two or more groups are
			// rejected.
			if (Objects.nonNull(repGrp) && repGrp.size() > 1) {
				errors.add("There should only be one ReportingGroup for each CRS Body");
			}
		}
	}

	@Override
	protected void validateManagedReportingFI(CorrectableOrganisationPartyType repFI, boolean checkTIN,
			boolean checkDocRefIDs, List<String> errors) {
		// AW only has to be present among the residence country codes. Its position and any other
		// codes do not matter.
		if (Objects.nonNull(repFI) && !repFI.getResCountryCode().contains(CountryCodeType.AW)) {
			errors.add("Residence Country Code must be set to " + AW + " for Reporting FI: "
					+ crsUtils.getReportingFiName(repFI));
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
			String elementID, List<String> errors) {
		// Only forbidden characters are checked here. The AWyyyyIN pattern and DocRefId uniqueness
		// are checked in validateManaged.
		if (Objects.nonNull(docSpec)) {
			checkForbiddenCharacters(docSpec.getDocRefId(), "Document Reference ID", errors);
		}
	}

	@Override
	protected void validateManagedAccountBalance(MonAmntType balance, boolean isClosed, String acctNum,
			List<String> errors) {

	}

	@Override
	protected void validateManagedAccountNumber(FIAccountNumberType accNumber, List<String> errors) {
		if (Objects.nonNull(accNumber)) {
			checkForbiddenCharacters(accNumber.getValue(), "Account Number", errors);
		}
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
		if (Objects.nonNull(name)) {
			// A missing first or last name element is passed on as null.
			checkForbiddenCharacters(
					Objects.nonNull(name.getFirstName()) ? name.getFirstName().getValue() : null,
					"First Name", errors);
			checkForbiddenCharacters(
					Objects.nonNull(name.getLastName()) ? name.getLastName().getValue() : null, "Last Name",
					errors);
		}
	}

	@Override
	protected void validateManagedOrgaName(NameOrganisationType orgaName, List<String> errors) {
		if (Objects.nonNull(orgaName)) {
			checkForbiddenCharacters(orgaName.getValue(), "Organisation Name", errors);
		}
	}

	@Override
	protected void validateManagedAddress(AddressType address, List<String> errors) {

	}

	@Override
	protected void validateManagedFixAddress(AddressFixType fixAddr, List<String> errors) {
		if (Objects.nonNull(fixAddr)) {
			checkForbiddenCharacters(fixAddr.getStreet(), "Street", errors);
			checkForbiddenCharacters(fixAddr.getBuildingIdentifier(), "Building", errors);
			checkForbiddenCharacters(fixAddr.getPostCode(), "Post Code", errors);
			checkForbiddenCharacters(fixAddr.getCity(), "City", errors);
			checkForbiddenCharacters(fixAddr.getCountrySubentity(), "Country Subentity", errors);
		}
	}
}
