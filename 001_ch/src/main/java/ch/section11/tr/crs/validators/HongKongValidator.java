/*
 * Checks a Hong Kong CRS report object tree and appends a human-readable message to a shared error
 * list for each rule it breaks. isValid is the only entry point that sets up per-run state: the
 * flags checkTinInRun and checkDocRefIdsInRun and the two DocRefId sets. It then walks message
 * header, body, reporting group, account reports, holders, controlling persons, addresses and
 * payments in that order. Each level hands the same errors list down to the next. Nested findings
 * scopes attribute messages to the account part being checked, and the finally block clears every
 * run field again, so runs on one instance must not overlap.
 */
package ch.section11.tr.crs.validators;

import ch.section11.tr.crs.hk.HKUtils;
import ch.section11.tr.crs2.hk.AEOIReport;
import ch.section11.tr.crs2.hk.AccountHolderType;
import ch.section11.tr.crs2.hk.AcctNumberTypeEnumType;
import ch.section11.tr.crs2.hk.AddressFixType;
import ch.section11.tr.crs2.hk.AddressFreeType;
import ch.section11.tr.crs2.hk.AddressType;
import ch.section11.tr.crs2.hk.ControllingPersonType;
import ch.section11.tr.crs2.hk.CorrectableAccountReportType;
import ch.section11.tr.crs2.hk.CountryCodeType;
import ch.section11.tr.crs2.hk.CrsAcctHolderTypeEnumType;
import ch.section11.tr.crs2.hk.CrsBodyType;
import ch.section11.tr.crs2.hk.CrsMessageTypeIndicEnumType;
import ch.section11.tr.crs2.hk.CurrCodeType;
import ch.section11.tr.crs2.hk.DocSpecType;
import ch.section11.tr.crs2.hk.FIAccountNumberType;
import ch.section11.tr.crs2.hk.MessageSpecType;
import ch.section11.tr.crs2.hk.MonAmntType;
import ch.section11.tr.crs2.hk.NameOrganisationType;
import ch.section11.tr.crs2.hk.NamePersonType;
import ch.section11.tr.crs2.hk.OECDDocTypeIndicEnumType;
import ch.section11.tr.crs2.hk.OrganisationINType;
import ch.section11.tr.crs2.hk.OrganisationPartyType;
import ch.section11.tr.crs2.hk.PaymentType;
import ch.section11.tr.crs2.hk.PersonPartyType;
import ch.section11.tr.crs2.hk.TINType;
import ch.section11.tr.crs3.validators.ValidatorUtils;
import ch.section11.tr.finding.FindingKind;
import ch.section11.tr.finding.FindingLocation;
import ch.section11.tr.finding.FindingRecorder;
import ch.section11.tr.util.DocRefIdRules;
import ch.section11.tr.util.FileNamingRules;
import ch.section11.tr.util.MessageRefIdRules;
import ch.section11.tr.util.TinRules;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Inject;
import javax.xml.bind.JAXBElement;

import org.apache.commons.validator.routines.IBANValidator;
import org.apache.commons.validator.routines.checkdigit.ISINCheckDigit;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Hong Kong validator complying to the HK User guide
 */
public class HongKongValidator extends AbstractBaseValidator<AEOIReport, CurrCodeType, CountryCodeType> {

	/**
	 * Used only for the three structural null cases and for the exception caught in isValid;
	 * ordinary rule breaches go to the errors list only.
	 */
	private static final Logger logger = LoggerFactory.getLogger(HongKongValidator.class);
	/**
	 * Supplies the display names of individuals and organisations that are embedded in error
	 * messages, so it must be injected before any holder, person or organisation is validated.
	 */
	@Inject
	HKUtils hkUtils;

	/**
	 * Exact DocRefIds seen during the current isValid run; null outside a run, which makes
	 * validateDocSpec skip the uniqueness check when it is called on its own.
	 */
	private Set<String> seenDocRefIds;
	/**
	 * Upper-cased (Locale.ROOT) copies of the same IDs, so that IDs differing only in letter case
	 * can be flagged; also null outside a run.
	 */
	private Set<String> seenDocRefIdsIgnoreCase;
	/**
	 * Maximum length of the Message Reference ID and the (corrected) Document
	 * Reference IDs for HK.
	 */
	static final int MAX_ID_LENGTH = 40;


	/**
	 * The Message Reference ID must contain the return year, the AEOI ID and the
	 * time of creation (IRD user guide, part C paragraph 3): Return Year (YYYY)
	 * followed by AEOI ID followed by the Time (YYYYMMDDHHMMSS) followed by a
	 * 2-digit sequence number (00 – 99), optionally with the ".xml" extension.
	 */
	static final Pattern MESSAGE_REF_ID_PATTERN = Pattern.compile("([0-9]{4})([A-Z]{2}[0-9]{5})([0-9]{14})[0-9]{2}(\\.xml)?");
	/**
	 * STRICT resolving rejects impossible calendar values such as month 13 or a 31st day in a
	 * 30-day month; uuuu, not yyyy, is needed because STRICT cannot resolve a year-of-era without
	 * an era field.
	 */
	private static final DateTimeFormatter MESSAGE_REF_ID_TIME = DateTimeFormatter.ofPattern("uuuuMMddHHmmss").withResolverStyle(ResolverStyle.STRICT);
	/**
	 * Copied from the checkTIN argument of isValid, so the deeply nested TIN checks need no extra
	 * parameter; reset to false after each run.
	 */
	private boolean checkTinInRun;
	/**
	 * Copied from checkDocRefIDs; when false, a missing DocRefId is not reported, but IDs that are
	 * present are still checked for uniqueness and length.
	 */
	private boolean checkDocRefIdsInRun;

	@Override
	public int getMaxFileSizeInMB() {
		return 200;
	}

	@Override
	public String getName() {
		return "Hong Kong";
	}

	@Override
	public CountryCodeType getDefaultCountryCode() {
		return CountryCodeType.HK;
	}

	@Override
	public CurrCodeType getDefaultCurrencyCode() {
		return CurrCodeType.USD;
	}

	@Override
	public DocRefIdRules getDocRefIDRule() {
		return DocRefIdRules.UUID;
	}

	@Override
	public DocRefIdRules getAccountHolderDocRefIDRule() {
		// Delegates rather than returning UUID itself, so changing getDocRefIDRule changes the
		// account holder rule as well.
		return getDocRefIDRule();
	}

	@Override
	public DocRefIdRules getReportingFIDocRefIDRule() {
		// Same delegation for the reporting FI, so all three DocRefId rules stay identical.
		return getDocRefIDRule();
	}

	@Override
	public MessageRefIdRules getMsgRefIDRule() {
		return MessageRefIdRules.CRS_HK;
	}

	@Override
	public FileNamingRules fileNameRule() {
		return FileNamingRules.HongKong;
	}

	@Override
	public TinRules tinRule() {
		return TinRules.HK_AEOI_ID;
	}

	/**
	 * A null header gives a single error and nothing else. Otherwise every field is checked
	 * independently, so one header can produce several messages. The length and content checks on
	 * AttentionNote and Contact only apply when the value is non-empty.
	 */
	public void validateMessageSpec(MessageSpecType mSpec, List<String> errors) {
		if (Objects.nonNull(mSpec)) {
			String aeoiID = mSpec.getAeoiId();
			if (isNullOrEmpty(aeoiID)) {
				errors.add("AEOI ID of reporting FI needs to be set");
			} else if (!tinRule().isValid(aeoiID)) {
				errors.add("AEOI ID has a wrong format. Expected format: [A-Z]{2}[0-9]{5}");
			}
			String fiName = mSpec.getFIName();
			if (isNullOrEmpty(fiName)) {
				errors.add("Name of the FI as registered in the AEOI Portal needs to be set");
			}
			String attNote = mSpec.getAttentionNote();
			if (!isNullOrEmpty(attNote) && attNote.length() > 150) {
				errors.add("Attention Note exceeds length of 150 characters: " + attNote.length());
			}
			String cont = mSpec.getContact();
			if (!isNullOrEmpty(cont) && cont.length() > 120) {
				errors.add("Contact exceeds length of 120 characters: " + cont.length());
			}
			String msgRefI = mSpec.getMessageRefId();
			if (isNullOrEmpty(msgRefI)) {
				errors.add("Message Reference ID needs to be set");
			} else {
				// The max length
				if (msgRefI.length() > MAX_ID_LENGTH) {
					errors.add("Message Reference exceeds length of " + MAX_ID_LENGTH + " characters: " + msgRefI.length());
				} else {
					// Receives the AEOI ID and Return Year unvalidated: they may be empty, wrongly
					// formatted or null, and the format check copes with each.
					validateMessageRefIdFormat(msgRefI, aeoiID, mSpec.getReturnYear(), errors);
				}
			}
			if (Objects.isNull(mSpec.getMessageTypeIndic())) {
				errors.add("Message Type Indicator needs to be set");
			}
			BigInteger returnYear = mSpec.getReturnYear();
			// Reported here, not in the format check: there a null year only skips the year
			// comparison.
			if (Objects.isNull(returnYear)) {
				errors.add("Return Year is missing");
			}
		} else {
			errors.add("Message Header (MessageSpec_Type) element is missing.");
		}
	}

	/**
	 * All three messages are "Note:" entries, but they still go into the errors list and count
	 * against isValid. A string that fails the pattern or has an impossible timestamp gets one
	 * message and returns early, so the year and AEOI ID comparisons run only on a well-formed ID.
	 */
	private void validateMessageRefIdFormat(String msgRefId, String aeoiId, BigInteger returnYear, List<String> errors) {
		Matcher m = MESSAGE_REF_ID_PATTERN.matcher(msgRefId);
		boolean timeValid = false;
		if (m.matches()) {
			try {
				// Group 3 is the 14-digit creation time; digits that fit the pattern but name no
				// real moment, such as hour 25, throw here and are treated like a pattern
				// mismatch.
				LocalDateTime.parse(m.group(3), MESSAGE_REF_ID_TIME);
				timeValid = true;
			} catch (DateTimeParseException e) {
				timeValid = false;
			}
		}
		if (!timeValid) {
			errors.add("Note: the Message Reference ID should be the name of the XML file in the IRD format <Return Year YYYY><AEOI ID><creation date and time YYYYMMDDHHMMSS><2-digit sequence 00-99>.xml, e.g. 2026AB123452026082412000000.xml (IRD user guide, part C paragraph 3); found: " + msgRefId);
			return;
		}
		// Compared as strings, so the Return Year must print as exactly the four digits of group
		// 1; a year stored with fewer digits never matches.
		if (Objects.nonNull(returnYear) && !m.group(1).equals(returnYear.toString())) {
			errors.add("Note: the first four digits of the Message Reference ID should be the Return Year " + returnYear + " (IRD user guide, part C paragraph 3); found: " + msgRefId);
		}
		// Compared even when the AEOI ID itself failed its own format check in
		// validateMessageSpec, so a bad ID can give two messages.
		if (!isNullOrEmpty(aeoiId) && !m.group(2).equals(aeoiId)) {
			errors.add("Note: the Message Reference ID should contain the AEOI ID " + aeoiId + " after the Return Year (IRD user guide, part C paragraph 3); found: " + msgRefId);
		}

	}
	/**
	 * msgType may be null when the header or its type indicator is missing; downstream, a null
	 * type only disables the type-dependent DocTypeIndic checks.
	 */
	public void validateCrsBody(CrsBodyType crsBody, final CrsMessageTypeIndicEnumType msgType, List<String> errors) {
		if (Objects.nonNull(crsBody)) {
			CrsBodyType.ReportingGroup repGrp = crsBody.getReportingGroup();
			validateReportingGroup(repGrp, msgType, errors);
		} else {
			errors.add("No CRS Body element found: At least one account report needs to be added.");
			logger.error("Given CRS Body element is null.");
		}
	}


	/**
	 * Only unwraps the group; all per-account work happens in validateAccountReportList.
	 */
	public void validateReportingGroup(CrsBodyType.ReportingGroup repGrp, final CrsMessageTypeIndicEnumType msgType, List<String> errors) {
		if (Objects.nonNull(repGrp)) {
			List<CorrectableAccountReportType> accReprtList = repGrp.getAccountReport();
			validateAccountReportList(accReprtList, msgType, errors);
		} else {
			errors.add("No Reporting Group element found: At least one account report needs to be added.");
			logger.error("Given CRS Body element is null.");
		}
	}

	public void validateAccountReportList(List<CorrectableAccountReportType> acctRepList, final CrsMessageTypeIndicEnumType msgType, List<String> errors) {
		// A null list and an empty list are treated the same: one error, no accounts checked.
		if (Objects.nonNull(acctRepList) && !acctRepList.isEmpty()) {
			for (CorrectableAccountReportType acctRep : acctRepList) {
				validateAccountReport(acctRep, msgType, errors);
			}
		} else {
			errors.add("No account report found: At least one account needs to be reported.");
			logger.error("Given CRS Body element is null.");
		}
	}

	/**
	 * A null report is skipped without an error. accountLocation is called before the null check
	 * and returns null in that case. Each nested try-with-resources closes its findings scope when
	 * the block ends, even on an exception, so messages added inside are attributed to the
	 * account, holder, controlling person or payment currently open.
	 */
	public void validateAccountReport(CorrectableAccountReportType acctRep, final CrsMessageTypeIndicEnumType msgType, List<String> errors) {
		// Location of the account, used to attribute the findings of this report
		FindingLocation account = accountLocation(acctRep);
		if (Objects.nonNull(acctRep)) {
			try (FindingRecorder.Scope accountScope = findings.enter(account)) {
				// Placeholder used in later messages when the report has no usable number, so
				// those messages still name something.
				String accountNumber = "Account Number N/A";
				FIAccountNumberType acctNum = acctRep.getAccountNumber();
				if (Objects.isNull(acctNum) || Objects.isNull(acctNum.getValue()) || acctNum.getValue().isEmpty()) { // Reporting one account without number shall never happen
					errors.add("Account without number found. If exceptionally there is no account numbering system, FIs need to provide a unique identifier to identify each account as this is a Validation element");
				} else {
					// Validate account + account balance
					validateAccountBalance(acctRep.getAccountBalance(), isTrue(acctNum.isClosedAccount()), acctNum.getValue(), errors);
					validateAccountNumber(acctNum, errors);
					accountNumber = acctNum.getValue();
				}

				// Validate document spec
				validateDocSpec(acctRep.getDocSpec(), errors, msgType, accountNumber);

				// Validate holder and sub-elements
				try (FindingRecorder.Scope holderScope = findings.enter(accountPartLocationOf(account, FindingKind.ACCOUNT_HOLDER, -1))) {
					// The undocumented flag is false when there is no account number element, so
					// HK residence and address rules only apply when that element exists and is
					// flagged.
					validateAccountHolder(acctRep.getAccountHolder(), accountNumber,
							Objects.nonNull(acctNum) && isTrue(acctNum.isUndocumentedAccount()),
							errors);
				}
				List<ControllingPersonType> ctrPrsList = acctRep.getControllingPerson();
				// A CRS101 holder must have at least one controlling person, and any other holder
				// type must have none. If the holder is missing, neither rule applies.
				if (Objects.nonNull(acctRep.getAccountHolder()) && CrsAcctHolderTypeEnumType.CRS_101.equals(acctRep.getAccountHolder().getAcctHolderType())) {
					if ((Objects.isNull(ctrPrsList) || ctrPrsList.isEmpty())) {
						errors.add("For CRS101 a controlling person must be provided.  Account: " + accountNumber);
					}
				} else if (Objects.nonNull(acctRep.getAccountHolder()) && !CrsAcctHolderTypeEnumType.CRS_101.equals(acctRep.getAccountHolder().getAcctHolderType())) {
					if (Objects.nonNull(ctrPrsList) && !ctrPrsList.isEmpty()) {
						// The message text depends on whether the holder is an individual or an
						// organisation, so each maps to its own OECD error number.
						if (Objects.nonNull(acctRep.getAccountHolder().getIndividual())) {
							errors.add("For an individual account holder no controlling person must be provided (OECD error 60016).  Account: " + accountNumber);
						} else {
							errors.add("For CRS102/3 no controlling person must be provided (OECD error 60005).  Account: " + accountNumber);
						}
					}
				}
				// Every controlling person is validated even when the holder rules above already
				// rejected its presence, so one report can produce both kinds of message.
				if (Objects.nonNull(ctrPrsList)) {
					for (ControllingPersonType controllingPersonType : ctrPrsList) {
						try (FindingRecorder.Scope cpScope = findings.enter(accountPartLocationOf(account,
								FindingKind.CONTROLLING_PERSON, indexOfIdentity(ctrPrsList, controllingPersonType)))) {
							validateCtrlPerson(controllingPersonType, errors);
						}
					}
				}
				List<PaymentType> payList = acctRep.getPayment();
				for (PaymentType paymentType : payList) {
					if (Objects.nonNull(paymentType)) {
						try (FindingRecorder.Scope payScope = findings.enter(accountPartLocationOf(account,
								FindingKind.PAYMENT, indexOfIdentity(payList, paymentType)))) {
							if (Objects.isNull(paymentType.getType())) {
								errors.add("Payment type must not be blank. Account: " + accountNumber);
							}
							// BigDecimal.compareTo returns -1 only for values below zero, so zero
							// passes; a negative payment must be reported as zero.
							if (Objects.isNull(paymentType.getPaymentAmnt()) || Objects.isNull(paymentType.getPaymentAmnt().getValue())
									|| paymentType.getPaymentAmnt().getValue().compareTo(BigDecimal.ZERO) == -1) {
								errors.add("Payment amount must not be blank or negative. Where the payment involved is negative, the payment amount should be reported as zero. Account: " + accountNumber);
							}
							// Only checked when the amount element exists; a missing amount is
							// already covered by the previous message.
							if (Objects.nonNull(paymentType.getPaymentAmnt()) && Objects.isNull(paymentType.getPaymentAmnt().getCurrCode())) {
								errors.add("Payment must have a currency set. Account: " + accountNumber);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * A null DocSpec returns silently, so no missing-ID message is produced even when DocRefId
	 * checking is on. When msgType is null, neither message-type rule applies.
	 */
	public void validateDocSpec(DocSpecType docSpec, List<String> errors, final CrsMessageTypeIndicEnumType msgType, String elementID) {
		if (Objects.isNull(docSpec)) {
			return;
		}
		OECDDocTypeIndicEnumType docType = docSpec.getDocTypeIndic();
		// New-data messages (CRS701) allow only the new-data types OECD1/OECD11; correction
		// messages (CRS702) allow only OECD2/3/12/13.
		if (CrsMessageTypeIndicEnumType.CRS_701.equals(msgType)
				&& !OECDDocTypeIndicEnumType.OECD_1.equals(docType)
				&& !OECDDocTypeIndicEnumType.OECD_11.equals(docType)) {
			errors.add("Message Type CRS701 must contain documents of Type OECD1 or OECD 11");
		}
		if (CrsMessageTypeIndicEnumType.CRS_702.equals(msgType)
				&& !OECDDocTypeIndicEnumType.OECD_2.equals(docType)
				&& !OECDDocTypeIndicEnumType.OECD_3.equals(docType)
				&& !OECDDocTypeIndicEnumType.OECD_12.equals(docType)
				&& !OECDDocTypeIndicEnumType.OECD_13.equals(docType)) {
			errors.add("Message Type CRS702 must contain documents of Type OECD2/12 or OECD3/13");
		}

		// Only an empty DocRefId is reported here; its format under getDocRefIDRule is not checked
		// in this method.
		if (checkDocRefIdsInRun && isNullOrEmpty(docSpec.getDocRefId())) { // Then, even if only this one of the IDs misses it is a problem
			errors.add("Missing Document Reference ID for element: " + elementID);
		}
		// Check uniqueness of IDs
		if (Objects.nonNull(seenDocRefIds) && !isNullOrEmpty(docSpec.getDocRefId())
				&& !seenDocRefIds.add(docSpec.getDocRefId())) { // Case-sensitive check
			errors.add("Document Reference ID is used more than once in this message: " + docSpec.getDocRefId() + " (element: " + elementID + ")");
		} else if (Objects.nonNull(seenDocRefIdsIgnoreCase) && !isNullOrEmpty(docSpec.getDocRefId())
				&& !seenDocRefIdsIgnoreCase.add(docSpec.getDocRefId().toUpperCase(Locale.ROOT))) { // Check case-insensitive to find IRD errors
			// The IRD requires that ID are unique even if they contain only case differences
			errors.add("Document Reference ID differs from another one of this message only in letter case - the IRD treats both as the same ID: " + docSpec.getDocRefId() + " (element: " + elementID + ")");
		}
		// Uses the same 40-character limit as the MessageRefId; DocRefId and CorrDocRefId are
		// checked independently.
		if (!isNullOrEmpty(docSpec.getDocRefId()) && docSpec.getDocRefId().length() > MAX_ID_LENGTH) {
			errors.add("Document Reference ID exceeds length of " + MAX_ID_LENGTH + " characters (" + docSpec.getDocRefId().length() + "): " + docSpec.getDocRefId() + " (element: " + elementID + ")");
		}
		if (!isNullOrEmpty(docSpec.getCorrDocRefId()) && docSpec.getCorrDocRefId().length() > MAX_ID_LENGTH) {
			errors.add("Corrected Document Reference ID exceeds length of " + MAX_ID_LENGTH + " characters (" + docSpec.getCorrDocRefId().length() + "): " + docSpec.getCorrDocRefId() + " (element: " + elementID + ")");
		}
		// Remember the referenced ID; "forward" references only become known
		// once all document reference IDs of the message are collected.
		collectCorrDocRefId(docSpec.getCorrDocRefId(), elementID);

		// OECD1/11 must carry none of the three correction fields, while OECD2/3/12/13 must carry
		// all three. Any one wrong field triggers the single combined message.
		if ((OECDDocTypeIndicEnumType.OECD_1.equals(docType) || OECDDocTypeIndicEnumType.OECD_11.equals(docType))
				&& (!isNullOrEmpty(docSpec.getCorrAccountNumber()) || !isNullOrEmpty(docSpec.getCorrDocRefId()) || !isNullOrEmpty(docSpec.getCorrFileSerialNumber()))) {
			errors.add("For OECD1 and OECD11, the CorrFileSerialNumber, CorrDocRefId and CorrAccountNumber must be omitted for element: " + elementID);
		}
		if ((OECDDocTypeIndicEnumType.OECD_2.equals(docType) || OECDDocTypeIndicEnumType.OECD_3.equals(docType)
				|| OECDDocTypeIndicEnumType.OECD_12.equals(docType) || OECDDocTypeIndicEnumType.OECD_13.equals(docType))
				&& (isNullOrEmpty(docSpec.getCorrAccountNumber()) || isNullOrEmpty(docSpec.getCorrDocRefId()) || isNullOrEmpty(docSpec.getCorrFileSerialNumber()))) {
			errors.add("For OECD2/3 and OECD12/3, the CorrFileSerialNumber, CorrDocRefId and CorrAccountNumber must be specified for element: " + elementID);
		}
	}

	/**
	 * The three value checks form an else-if chain, so each balance gets at most one of them. A
	 * closed account with -5 gets only the "closed but not zero" message; an open account with -5
	 * gets the "report as zero" message. The currency check runs independently.
	 */
	public void validateAccountBalance(MonAmntType balance, boolean isClosed, String acctNum, List<String> errors) {
		if (Objects.isNull(balance)) {
			errors.add("No account balance for account: " + acctNum);
		} else {
			if (Objects.isNull(balance.getValue())) {
				errors.add("Missing Account balance for account no: " + acctNum);
			} else if (isClosed && balance.getValue().compareTo(BigDecimal.ZERO) != 0) {
				errors.add("Account closed, but balance <> 0 for: " + acctNum);
			} else if (balance.getValue().compareTo(BigDecimal.ZERO) == -1) { // read carefully: not: a balance or value which is zero  but: a balance or value that is negative!!
				errors.add("An account with a balance or value that is negative must be reported as having an account balance or value equal to zero. For: " + acctNum);
			}
			if (Objects.isNull(balance.getCurrCode())) {
				errors.add("Missing Currency Code for account no: " + acctNum);
			}
		}
	}

	/**
	 * Only OECD601 (IBAN, checked via the commons-validator IBAN routine) and OECD603 (ISIN check
	 * digit) are verified; any other account number type passes unchecked.
	 */
	public void validateAccountNumber(FIAccountNumberType accNumber, List<String> errors) {
		if (Objects.nonNull(accNumber)) {
			if (AcctNumberTypeEnumType.OECD_601.equals(accNumber.getAcctNumberType())) {
				if (!IBANValidator.getInstance().isValid(accNumber.getValue())) {
					errors.add(accNumber.getValue() + " is not a valid IBAN");
				}
			}
			if (AcctNumberTypeEnumType.OECD_603.equals(accNumber.getAcctNumberType())) {
				if (!ISINCheckDigit.ISIN_CHECK_DIGIT.isValid(accNumber.getValue())) {
					errors.add(accNumber.getValue() + " is not a valid ISIN");
				}
			}
		}
	}

	/**
	 * A holder with neither an individual nor an organisation ends the check after one message.
	 * When both are present, only the individual is validated.
	 */
	public void validateAccountHolder(AccountHolderType acctHolder, String elementID, boolean isUndocumented, List<String> errors) {
		if (Objects.isNull(acctHolder) || (Objects.isNull(acctHolder.getIndividual()) && Objects.isNull(acctHolder.getOrganisation()))) {
			errors.add("Report without Account Holder found. Account-Number: " + elementID);
			return;
		}
		if (Objects.nonNull(acctHolder.getIndividual())) {
			validateIndividual(acctHolder.getIndividual(), isUndocumented,  errors);
		} else {
			if (Objects.isNull(acctHolder.getAcctHolderType())) {
				// Without a holder type the residence-country rule is skipped, but the
				// organisation itself is still validated below.
				errors.add("No account holder type specified for: " + hkUtils.getOrganisationName(acctHolder.getOrganisation()));
			} else {
				OrganisationPartyType orga = acctHolder.getOrganisation();
				// Check Res Country Code
				if (!CrsAcctHolderTypeEnumType.CRS_101.equals(acctHolder.getAcctHolderType())) {
					// Non-CRS101 organisations must have a non-null first ResCountryCode; CRS101
					// holders are exempt here and checked only by the generic organisation rule.
					if (Objects.isNull(orga.getResCountryCode()) || orga.getResCountryCode().isEmpty()
							|| Objects.isNull(orga.getResCountryCode().get(0))) {
						errors.add("ResCountryCode must not be left blank for CRS102 or CRS103 entities. Organisation: "
								+ hkUtils.getOrganisationName(orga));
					}
				}

			}
			validateOrganisation(acctHolder.getOrganisation(), isUndocumented, errors);
		}
	}


	/**
	 * Checks name, address and residence country, applying the extra HK rules for undocumented
	 * accounts. Its TINs are checked only when TIN checking is on for the run.
	 */
	public void validateIndividual(PersonPartyType person, boolean isUndocumented, List<String> errors) {
		if (Objects.isNull(person)) {
			return;
		}
		List<NamePersonType> nameList = person.getName();
		if (Objects.isNull(nameList) || nameList.isEmpty()) {
			errors.add("Individual without name found");
		}
		for (NamePersonType namePersonType : nameList) {
			validatePersonName(namePersonType, errors);
		}
		String name = hkUtils.getIndividualName(person);

		List<AddressType> addressList = person.getAddress();
		if (Objects.isNull(addressList) || addressList.isEmpty()) {
			errors.add("Individual without address: " + name);
		}
		for (AddressType addressType : addressList) {
			validateAddress(addressType, name, isUndocumented, errors);
		}
		List<CountryCodeType> resCountryList = person.getResCountryCode();
		if (Objects.isNull(resCountryList) || resCountryList.isEmpty()) {
			errors.add("Missing Residence Country code for individual: " + name);
		}
		// For undocumented accounts only the first residence code is checked: it must be HK. A
		// missing list therefore produces both this message and the one above.
		if (isUndocumented && (isNullOrEmpty(resCountryList) || !CountryCodeType.HK.equals(resCountryList.get(0)))) {
			errors.add("For undocumented accounts, the code HK should be used for the residence country code. Individual: " + name);
		}
		checkPersonTins(person.getTIN(), errors);
	}

	/**
	 * Checks and validates TINs of an individual
	 *
	 * @param tinList the TINs
	 * @param errors the errors
	 */
	private void checkPersonTins(List<TINType> tinList, List<String> errors) {
		// Runs only during an isValid call with checkTIN set. TINs without an issuer are skipped,
		// because validateTIN needs the issuing country code as a string.
		if (checkTinInRun && !Objects.isNull(tinList)) {
			for (TINType tinType : tinList) {
				if(Objects.nonNull(tinType) && Objects.nonNull(tinType.getIssuedBy())){
					validateTIN(tinType.getValue(), tinType.getIssuedBy().value(), errors);
				}
			}
		}
	}

	/**
	 * Only the individual part of a controlling person is checked; a missing type is reported, but
	 * validation of the person still continues.
	 */
	public void validateCtrlPerson(ControllingPersonType cp, List<String> errors) {
		if (Objects.isNull(cp)) {
			return;
		}
		if (Objects.isNull(cp.getCtrlgPersonType())) {
			errors.add("Controlling person without type");
		}
		validateCPIndividual(cp.getIndividual(), errors);
	}

	public void validateCPIndividual(PersonPartyType person, List<String> errors) {
		if (Objects.isNull(person)) {
			return;
		}
		List<NamePersonType> nameList = person.getName();
		if (Objects.isNull(nameList) || nameList.isEmpty()) {
			errors.add("Controlling Persion without name found");
		}
		for (NamePersonType namePersonType : nameList) {
			validatePersonName(namePersonType, errors);
		}
		String name = hkUtils.getIndividualName(person);

		List<AddressType> addressList = person.getAddress();
		if (Objects.isNull(addressList) || addressList.isEmpty()) {
			errors.add("Controlling person without address: " + name);
		}
		for (AddressType addressType : addressList) {
			// Passes false for the undocumented flag, so the HK country-code rule never applies to
			// controlling person addresses.
			validateAddress(addressType, name, false, errors);
		}
		List<CountryCodeType> resCountryList = person.getResCountryCode();
		if (Objects.isNull(resCountryList) || resCountryList.isEmpty()) {
			errors.add("Missing Residence Country code for controlling person: " + name);
		}
		checkPersonTins(person.getTIN(), errors);
	}

	/**
	 * The organisation's names, addresses, identification numbers and residence country are
	 * checked in that order. isUndocumented is passed on to the address checks only.
	 */
	public void validateOrganisation(OrganisationPartyType orga, boolean isUndocumented, List<String> errors) {
		if (Objects.isNull(orga)) {
			return;
		}
		List<NameOrganisationType> nameList = orga.getName();
		if (Objects.isNull(nameList) || nameList.isEmpty()) {
			errors.add("Organization without name found");
		}
		for (NameOrganisationType nameOrganisationType : nameList) {
			validateOrgaName(nameOrganisationType, errors);
		}
		String name = hkUtils.getOrganisationName(orga);

		List<AddressType> addressList = orga.getAddress();
		if (Objects.isNull(addressList) || addressList.isEmpty()) {
			errors.add("Organization without address: " + name);
		}
		for (AddressType addressType : addressList) {
			validateAddress(addressType, name, isUndocumented, errors);
		}
		// Check TIN
		List<OrganisationINType> inList = orga.getIN();
		if(Objects.nonNull(inList)) {
			for (OrganisationINType organisationINType : inList) {
				if (Objects.nonNull(organisationINType)) {
					// An empty IN is always reported. A non-empty one is checked as a TIN only
					// when TIN checking is on, an issuer is present and checkOrganisationIn
					// accepts the IN type and issuer pair.
					if (isNullOrEmpty(organisationINType.getValue())) {
						errors.add("Organisation IN must contain a value: " + name);
					} else {
						if (checkTinInRun && Objects.nonNull(organisationINType.getIssuedBy())
								&& checkOrganisationIn(organisationINType.getINType(), organisationINType.getIssuedBy().value())) {
							validateTIN(organisationINType.getValue(), organisationINType.getIssuedBy().value(), errors);
						}
					}
				}
			}
		}
		// Check Res Country Code
		ValidatorUtils.checkOrganisationResCountryCode(orga.getResCountryCode(), name, errors);
	}

	public void validatePersonName(NamePersonType name, List<String> errors){
		if (Objects.isNull(name)) {
			return;
		}
		// First and last name are reported separately, so a name with both missing yields two
		// messages.
		if (isNullOrEmpty(name.getFirstName())){
			errors.add("Person with missing first name found.");
		}
		if (isNullOrEmpty(name.getLastName())){
			errors.add("Person with missing last name found.");
		}
	}

	public void validateOrgaName(NameOrganisationType orgaName, List<String> errors){
		if (Objects.isNull(orgaName)) {
			return;
		}
		if (isNullOrEmpty(orgaName.getValue())){
			errors.add("Organization without a name found.");
		}
	}

	/**
	 * The address content is a mixed list of JAXB elements told apart by XML local name; names
	 * other than AddressFix, AddressFree and CountryCode are ignored. A country code and at least
	 * one fix or free address are each required, and each gives its own message when missing.
	 */
	public void validateAddress(AddressType address, String elementID, boolean isUndocumented, List<String> errors) {
		if (Objects.isNull(address)) {
			return;
		}
		List<JAXBElement<?>> addrContent = address.getContent();
		if (Objects.isNull(addrContent) || addrContent.isEmpty()){
			errors.add("Empty address found for: " + elementID);
		} else {
			boolean ccFound = false;
			boolean addrFound = false;
			for (JAXBElement<?> jaxbElement : addrContent) {
				if("AddressFix".equals(jaxbElement.getName().getLocalPart())) {
					addrFound = true;
					validateFixAddress((AddressFixType) jaxbElement.getValue(), elementID, errors);
				} else if("CountryCode".equals(jaxbElement.getName().getLocalPart())) {
					// A CountryCode element marked xsi:nil does not count as a country code.
					ccFound |= !jaxbElement.isNil();
					// A nil CountryCode has a null value, which never equals HK, so for
					// undocumented accounts it also triggers this message.
					if(isUndocumented && !CountryCodeType.HK.equals((CountryCodeType) jaxbElement.getValue())) {
						errors.add("For undocumented accounts, the code HK should be used as address country code. Check: " + elementID);
					}
				} else if("AddressFree".equals(jaxbElement.getName().getLocalPart())) {
					addrFound = true;
					validateFreeAddress((AddressFreeType)jaxbElement.getValue(), elementID, errors);
				}
			}
			if (!ccFound){
				errors.add("No Country Code for Address found for: " + elementID);
			}
			if (!addrFound) {
				errors.add("No fix address nor free address found for: " + elementID);
			}
		}
	}

	/**
	 * Only checks that a present free address has at least one line; its content is not inspected.
	 */
	private void validateFreeAddress(AddressFreeType freeAddress, String elementID, List<String> errors) {
		if(Objects.isNull(freeAddress)){
			return;
		}
		if(isNullOrEmpty(freeAddress.getLine())) {
			errors.add("At least one line should be provided if user chooses to enter the data in AddressFree. Check: " + elementID);
		}
	}

	public void validateFixAddress(AddressFixType fixAddr, String elementID, List<String> errors){
		if (Objects.isNull(fixAddr)) {
			return;
		}
		// City is the only field checked for a fixed address.
		if (isNullOrEmpty(fixAddr.getCity())){
			errors.add("Fix address without manadatory city found. Check: " + elementID);
		}
	}

	/**
	 * Builds the finding location of an account report.
	 *
	 * @param acctRep the account report
	 * @return the location, or null if no account report is given
	 */
	private FindingLocation accountLocation(CorrectableAccountReportType acctRep) {
		if (Objects.isNull(acctRep)) {
			return null;
		}
		// Either identifier may be null when the DocSpec or the account number element is missing;
		// accountLocationOf receives them as they are.
		return accountLocationOf(acctRep,
				Objects.nonNull(acctRep.getDocSpec()) ? acctRep.getDocSpec().getDocRefId() : null,
				Objects.nonNull(acctRep.getAccountNumber()) ? acctRep.getAccountNumber().getValue() : null);
	}

	/**
	 * checks the given items against the CRS schema rules
	 *
	 * @param crsDoc                 - the document to check
	 * @param checkTIN               true if tin's are checked as well
	 * @param checkDocRefIDs     true if doc ref id's are checked
	 * @param errors                 list of error strings
	 * @return true if given crsDoc is a valid CRS Item
	 */
	@Override
	public boolean isValid(AEOIReport crsDoc, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) {
		// A new list keeps the run from failing on null, but the caller cannot see the messages
		// added to it; only the boolean result remains.
		if(Objects.isNull(errors)) {
			errors = new ArrayList<>();
		}
		// Counting starts from the current size, so messages already in a reused list do not make
		// this document invalid.
		int errorsCnt = errors.size();

		seenDocRefIds = new HashSet<>();
		seenDocRefIdsIgnoreCase = new HashSet<>();
		checkTinInRun = checkTIN; // Parameter to simplify flow
		checkDocRefIdsInRun = checkDocRefIDs;
		// Must come before any DocSpec is checked, because validateDocSpec collects CorrDocRefIds
		// into the state this starts.
		startCorrDocRefIdCheck();

		try {
			// Per-document location tracking across the whole validation run
			// (message header, accounts, holders, controlling persons, payments).
			findings.begin(errors);
			if (Objects.nonNull(crsDoc)) {
				try (FindingRecorder.Scope headerScope = findings.enter(messageSpecLocation())) {
					validateMessageSpec(crsDoc.getMessageSpec(), errors);
				}
				// Read after the header check, since that check does not stop on a missing type;
				// null then disables the message-type rules in validateDocSpec.
				CrsMessageTypeIndicEnumType msgType = Objects.nonNull(crsDoc.getMessageSpec()) ? crsDoc.getMessageSpec().getMessageTypeIndic() : null;
				try (FindingRecorder.Scope bodyScope = findings.enter(FindingLocation.of(FindingKind.MESSAGE))) {
					validateCrsBody(crsDoc.getCrsBody(), msgType, errors);
				}
				validateForbiddenSequences(crsDoc, errors);
				// Must come after the whole body has been walked, so that corrections pointing to
				// IDs defined later in the file are already present in seenDocRefIds.
				checkCorrDocRefIds(seenDocRefIds, errors);
			} else {
				errors.add("Given CRS Document is null, no validation possible");
				logger.error("Given CRS Document is null.");
			}
		} catch (Exception e) { // Prevent losing the errors gathered so far; note that also NPEs are caught here...
			logger.error("Error during validation", e);
			errors.add("The validation was aborted by an unexpected error (" + e.getClass().getSimpleName()
					+ (Objects.nonNull(e.getLocalizedMessage()) ? ": " + e.getLocalizedMessage() : "")
					+ "). The checks after this point were not executed; see the log file.");
		} finally {
			// Clearing the run state here, even after an exception, makes later direct calls of
			// validateDocSpec or the TIN checks behave as outside a run.
			seenDocRefIds = null;
			seenDocRefIdsIgnoreCase = null;
			checkTinInRun = false;
			checkDocRefIdsInRun = false;
			endCorrDocRefIdCheck();
			findings.end();
		}
		// Valid only when this run added no counted errors, as measured by countErrors from the
		// starting size.
		return countErrors(errors, errorsCnt) == 0;
	}

	@Override
	public int getMaxAccountHolder() {
		return -1;
	}
}
