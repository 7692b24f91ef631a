/*
 * Validates a CRS XML document held as JAXB objects and appends one text per problem to the
 * caller's error list. isValid is the entry point. It resets per-run state and checks the Message
 * Spec. It then walks each CRS body down through the Reporting FI, reporting groups, account
 * reports, holders, controlling persons and payments. Afterwards it runs whole-document checks on
 * corrections, schema 3.0 mandatory fields and non-OECD country codes. Most steps enter a findings
 * scope, so errors added inside are tied to their element, and subclasses adapt a scheme through
 * the protected boolean switches and the empty validateManaged hooks.
 */
package ch.section11.tr.crs3.validators;

import ch.section11.annotations.Migrated;
import ch.section11.annotations.NotMigrated;
import ch.section11.tr.crs3.AccountHolderType;
import ch.section11.tr.crs3.AcctNumberTypeEnumType;
import ch.section11.tr.crs3.AddressFixType;
import ch.section11.tr.crs3.AddressType;
import ch.section11.tr.crs3.CRSOECD;
import ch.section11.tr.crs3.ControllingPersonType;
import ch.section11.tr.crs3.CorrectableAccountReportType;
import ch.section11.tr.crs3.CorrectableOrganisationPartyType;
import ch.section11.tr.crs3.CountryCodeType;
import ch.section11.tr.crs3.Crs3Utils;
import ch.section11.tr.crs3.CrsAcctHolderTypeEnumType;
import ch.section11.tr.crs3.CrsBodyType;
import ch.section11.tr.crs3.CrsBodyType.ReportingGroup;
import ch.section11.tr.crs3.CrsMessageTypeIndicEnumType;
import ch.section11.tr.crs3.CurrCodeType;
import ch.section11.tr.crs3.DocSpecType;
import ch.section11.tr.crs3.FIAccountNumberType;
import ch.section11.tr.crs3.MessageSpecType;
import ch.section11.tr.crs3.MonAmntType;
import ch.section11.tr.crs3.NameOrganisationType;
import ch.section11.tr.crs3.NamePersonType;
import ch.section11.tr.crs3.OECDDocTypeIndicEnumType;
import ch.section11.tr.crs3.OECDNameTypeEnumType;
import ch.section11.tr.crs3.OrganisationINType;
import ch.section11.tr.crs3.OrganisationPartyType;
import ch.section11.tr.crs3.PaymentType;
import ch.section11.tr.crs3.PersonPartyType;
import ch.section11.tr.crs3.TINType;
import ch.section11.tr.finding.FindingKind;
import ch.section11.tr.finding.FindingLocation;
import ch.section11.tr.util.DocRefIdRules;
import ch.section11.tr.util.FileNamingRules;
import ch.section11.tr.util.MessageRefIdRules;
import ch.section11.tr.util.TinRules;
import ch.section11.tr.xml.JaxbTextWalker;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.xml.bind.JAXBElement;

import org.apache.commons.validator.routines.IBANValidator;
import org.apache.commons.validator.routines.checkdigit.ISINCheckDigit;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Binds the generic base to the CRS document root and its currency and country code types.
 * findings, countErrors, reportAt, locationOf, validateTIN, isNullOrEmpty and the CorrDocRefId
 * bookkeeping used below are not declared here and are inherited.
 */
public abstract class AbstractBaseCRSValidator extends AbstractBaseValidator<CRSOECD, CurrCodeType, CountryCodeType> implements CRSValidator {
	
	private static final Logger logger = LoggerFactory.getLogger(AbstractBaseCRSValidator.class);
	
	/**
	 * Helper that extracts names and account numbers for the error texts. It is protected so
	 * subclasses use the same instance in their own messages.
	 */
	protected Crs3Utils crsUtils = new Crs3Utils();
	/**
	 * DocRefIds seen during the current isValid run; validateDocSpec adds each non-empty one and
	 * reports a repeated value. It is null outside isValid, which switches the uniqueness check
	 * off when validateDocSpec is called on its own.
	 */
	private Set<String> seenDocRefIds;
	// Whether the export of the document being validated writes blank values;
	// null outside of isValid.
	private Boolean blankValuesWritten;

	/**
	 * The checks below emit these texts as string literals rather than through the constants,
	 * except BLANK_VALUE_OMITTED and COUNTRY_CODE_YY_NOT_ALLOWED, which are referenced directly.
	 * Some literals also append element details after the constant's text.
	 */
	public static final String BLANK_VALUE_OMITTED = "the CRS XML 2.0/3.0 export omits an element that is empty or contains only spaces, so it does not reach the file; if the element is mandatory, it is missing then and the schema check reports it";
	protected static final String CRS_VERSION_3_0 = "3.0";
	protected static final String CRS_VERSION_2_0 = "2.0";
	public static final String CORR_MESSAGE_REF_ID_IN_MESSAGE_SPEC = "The Corresponding Message Reference ID (CorrMessageRefId) is not allowed in the Message Spec for CRS (OECD status message 80007). A correction message has its own MessageRefId; the corrected records are referenced by their CorrDocRefId.";
	public static final String CORR_MESSAGE_REF_ID_IN_DOC_SPEC = "The Corresponding Message Reference ID (CorrMessageRefId) is not allowed in the Doc Spec for CRS (OECD status message 80006): ";
	public static final String CORR_DOC_REF_ID_FOR_NEW_DATA = "An element with new data (OECD1/OECD11) must not contain a Corresponding Document Reference ID (OECD status message 80004): ";
	public static final String DELETE_REPORTING_FI = "The Reporting FI cannot be deleted without deleting all related account reports (OECD status message 80009)";
	public static final String RESENT_REPORTING_FI_WITHOUT_ACCOUNT = "A resent Reporting FI (OECD0) in a correction message requires at least one corrected or deleted account report (OECD2/OECD3) - OECD CRS User Guide, combinations of DocTypeIndic in a correction message; status message 60015";
	public static final String MESSAGE_CANCELLATION_WITH_ACCOUNTS = "A cancellation of complete messages (message type CRS702 with the Corresponding Message Reference ID in the Message Spec) must not contain account reports - it contains only the Reporting FI (OECD0) of the cancelled message. To correct or delete single accounts, send a correction message without CorrMessageRefId in the Message Spec: ";
	public static final String TEST_AND_PRODUCTION_MIXED = "The message mixes test data (OECD10-OECD13) and production data (OECD0-OECD3). A file must contain either test records or production records only (OECD status messages 50010/50011).";
	public static final String POOL_REPORT_NOT_ALLOWED = "Pool Report element is not allowed for CRS (OECD status message 60010).";
	public static final String REPORTING_GROUP_REPEATED = "The Reporting Group cannot be repeated - only one ReportingGroup per CRS Body is allowed (OECD status message 60007), found: ";
	public static final String NAME_TYPE_OECD201 = "Name type OECD201 (SMFAliasOrOther) is not used for CRS (OECD status message 60004): ";
	public static final String MESSAGE_TYPE_CRS708_NOT_ALLOWED = "Message type CRS708 (total update of a previous report) exists only in the domestic schema of Uruguay (DGI) and is not allowed in an OECD CRS message. Use CRS701, CRS702 or CRS703.";
	public static final String COUNTRY_CODE_YY_NOT_ALLOWED = "Country code YY (undocumented account) exists only in the domestic schema of Uruguay (DGI) and is not allowed in this report";

	/**
	 * True unless the document has version 2.0 or 3.0, whose export omits blank elements.
	 */
	protected boolean exportWritesBlankValues(CRSOECD crsDoc) {
		// A null document gives a null version, which counts as writing blank values. Example:
		// version "3.0" gives false; "1.0" or null gives true.
		String version = Objects.nonNull(crsDoc) ? crsDoc.getVersion() : null;
		return !("2.0".equals(version) || "3.0".equals(version));
	}

	/**
	 * Replaces the missing-value message by a note when the export of the document
	 * omits blank elements; otherwise returns the error text unchanged.
	 */
	protected String blankValueMessage(String errorText, String subject) {
		// blankValuesWritten is only set during isValid. Outside a run (null) and for documents
		// whose export writes blanks (true), the caller's text comes back unchanged; only false
		// produces the note. Example: inside isValid for a 2.0 document with subject "City", the
		// result starts with "Note: City - ".
		if (!Objects.isNull(blankValuesWritten) && !blankValuesWritten) {
			return "Note: " + subject + " - " + BLANK_VALUE_OMITTED + ".";
		}
		return errorText;
	}
	
	// Template method for manual, country-specific validation of crs document.
	protected void validateManaged(CRSOECD crsDoc, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) {
		
	}
	
	/** 
	* Elements that are mandatory as of CRS schema version 3.0; checked only for
	* documents of version 3.0.
	*/
   protected void validateCrs3MandatoryFields(CRSOECD crsDoc, List<String> errors) {
        // The version must equal the string "3.0" exactly. A null document or any other version
        // returns before any check, so 2.0 documents never get these errors.
        if (Objects.isNull(crsDoc) || !"3.0".equals(crsDoc.getVersion())) {
            return;
        }
		// Null bodies, groups and reports are skipped. Each body's errors are scoped to its
		// Reporting FI, and validateCrs3AccountReport narrows the scope further to the account.
		for (CrsBodyType crsBody : crsDoc.getCrsBody()) {
			if (Objects.isNull(crsBody)) {
				continue;
			}
			// The scope is entered even when the Reporting FI is null; reportingFiLocation then
			// yields a location without DocRefId rather than null.
			try (var bodyScope = findings.enter(reportingFiLocation(crsBody.getReportingFI()))) {
				for (ReportingGroup repGrp : crsBody.getReportingGroup()) {
					if (Objects.isNull(repGrp)) {
						continue;
					}
					for (CorrectableAccountReportType acctRep : repGrp.getAccountReport()) {
						validateCrs3AccountReport(acctRep, errors);
					}
				}
			}
		}
	}

	/**
	 * CRS 3.0 presence checks per account report (see {@link #validateCrs3MandatoryFields}).
	 */
   protected void validateCrs3AccountReport(CorrectableAccountReportType acctRep, List<String> errors) {
        if (Objects.isNull(acctRep)) {
            return;
        }
        // accountLocation is non-null here because the report was checked for null above.
        try (var acctScope = findings.enter(accountLocation(acctRep))) {
            validateCrs3AccountReportContent(acctRep, errors);
        }
    }

    /**
     * Every message names the account number from crsUtils, so errors of several failing accounts
     * in one file can be told apart.
     */
    private void validateCrs3AccountReportContent(CorrectableAccountReportType acctRep, List<String> errors) {
        String acctNum = crsUtils.getAcctHoldAccountNumber(acctRep);
        if (Objects.isNull(acctRep.getDDProcedure())) {
            errors.add("DD Procedure is mandatory as of CRS schema version 3.0. Account: " + acctNum);
        }
        if (Objects.isNull(acctRep.getAccountType())) {
            errors.add("Account Type is mandatory as of CRS schema version 3.0. Account: " + acctNum);
        }
        if (Objects.nonNull(acctRep.getJointAccount())) {
            // getNumber returns a primitive int, so only the range is tested, 1 to 200 inclusive.
            // Example: 0 or 201 gives an error; 2 passes.
            int holders = acctRep.getJointAccount().getNumber();
            if (holders < 1 || holders > 200) {
                errors.add("Number of joint account holders must be between 1 and 200, found " + holders + ". Account: " + acctNum);
            }
        }
        AccountHolderType acctHolder = acctRep.getAccountHolder();
        // A missing holder is not reported here, because validateAccountHolder does that; only a
        // present holder without SelfCert is. reportAt ties the message to the holder part, with
        // index -1 since an account has one holder.
        if (Objects.nonNull(acctHolder) && Objects.isNull(acctHolder.getSelfCert())) {
            reportAt(errors, "Self-Certification is mandatory as of CRS schema version 3.0. Account: " + acctNum,
                    accountPartLocation(acctRep, FindingKind.ACCOUNT_HOLDER, -1));
        }
		List<ControllingPersonType> cps = acctRep.getControllingPerson();
		// Index i gives each controlling person's finding its list position. Null entries are
		// skipped without an error.
		for (int i = 0; i < cps.size(); i++) {
			ControllingPersonType cp = cps.get(i);
			if (Objects.isNull(cp)) {
				continue;
			}
			try (var cpScope = findings.enter(accountPartLocation(acctRep, FindingKind.CONTROLLING_PERSON, i))) {
				// An empty list of controlling person types is the error; the list itself is read
				// without a null check.
				if (cp.getCtrlgPersonType().isEmpty()) {
					errors.add("Every controlling person needs at least one controlling person type as of CRS schema version 3.0. Account: " + acctNum);
				}
				if (Objects.isNull(cp.getSelfCert())) {
					errors.add("Self-Certification of the controlling person is mandatory as of CRS schema version 3.0. Account: " + acctNum);
				}
			}
		}
	}

        // Template methods for manual, country-specific validation of sub-parts of crs document.
        protected void validateManagedCRSBodyList(List<CrsBodyType> crsBodyList, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) {}
        /**
         * Each hook runs near the end of its matching validate method with the same errors list,
         * so what it adds falls into that method's findings scope. For the Reporting FI and the
         * account report, hook errors are added before the trailing DocRefId line is decided, so
         * they trigger it too.
         */
        protected void validateManagedMessageSpec(MessageSpecType mSpec, List<String> errors) {}
		protected void validateManagedCrsBody(CrsBodyType crsBody, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) {}
        protected void validateManagedReportingFI(CorrectableOrganisationPartyType repFI, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) {}
        protected void validateManagedReportingGroupList(List<ReportingGroup> repGrpList, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) {}
        protected void validateManagedReportingGroup(ReportingGroup repGrp, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) {}
        protected void validateManagedAccountReportList(List<CorrectableAccountReportType> acctRepList, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) {}
        protected void validateManagedAccountReport(CorrectableAccountReportType acctRep, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) {}
        protected void validateManagedDocSpec(DocSpecType docSpec, boolean checkTIN, boolean checkDocRefIDs, String elementID, List<String> errors) {}
        /**
         * Called by validateAccountBalance only for a non-null balance element.
         */
        protected void validateManagedAccountBalance(MonAmntType balance, boolean isClosed, String acctNum, List<String> errors) {}
        /**
         * Called by validateAccountNumber for any non-null number, after the IBAN and ISIN checks.
         */
        protected void validateManagedAccountNumber(FIAccountNumberType accNumber, List<String> errors) {}
        protected void validateManagedAccountHolder(AccountHolderType acctHolder, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) {}
        protected void validateManagedIndividual(PersonPartyType person, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) {}
        /**
         * Used for controlling persons only; account holder individuals go to
         * validateManagedIndividual.
         */
        protected void validateManagedCPIndividual(PersonPartyType person, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) {}
        protected void validateManagedOrganisation(OrganisationPartyType orga, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) {}
        protected void validateManagedPersonName(NamePersonType name, List<String> errors) {}
        protected void validateManagedOrgaName(NameOrganisationType orgaName, List<String> errors) {}
        protected void validateManagedAddress(AddressType address, List<String> errors) {}
        protected void validateManagedFixAddress(AddressFixType fixAddr, List<String> errors) {}

	/**
	 * Locators for the finding annotations (source locations). Overridable.
	 */
	protected FindingLocation reportingFiLocation(CorrectableOrganisationPartyType repFI) {
		// The FI's DocRefId fills both the DocRefId and the Reporting FI DocRefId of the location,
		// so account findings can carry the FI reference (see the 80009 check). A null FI or
		// DocSpec gives a location with null references, never a null location.
		String docRefId = Objects.nonNull(repFI) && Objects.nonNull(repFI.getDocSpec())
				? repFI.getDocSpec().getDocRefId() : null;
		return FindingLocation.of(FindingKind.REPORTING_FI).withDocRefId(docRefId)
				.withReportingFiDocRefId(docRefId).withSubject(repFI);
	}

	protected FindingLocation accountLocation(CorrectableAccountReportType acctRep) {
		// A null report yields null, so callers that chain calls on the result, such as
		// accountPartLocation, must check it first.
		if (Objects.isNull(acctRep)) {
			return null;
		}
		// Example: a report with DocRefId X and account number 123 yields an ACCOUNT_REPORT
		// location carrying both values, with the report as subject.
		return locationOf(FindingKind.ACCOUNT_REPORT,
				Objects.nonNull(acctRep.getDocSpec()) ? acctRep.getDocSpec().getDocRefId() : null)
				.withAccountNumber(Objects.nonNull(acctRep.getAccountNumber())
						? acctRep.getAccountNumber().getValue() : null)
				.withSubject(acctRep);
	}

	protected FindingLocation accountPartLocation(
			CorrectableAccountReportType acctRep, FindingKind kind, int index) {
		// Narrows the account's location to a part kind and list position. -1 marks a part that is
		// not in a list, such as the account holder.
		FindingLocation account = accountLocation(acctRep);
		return Objects.nonNull(account) ? account.within(kind).withIndex(index) : null;
	}

	protected FindingLocation crsBodyLocation(CrsBodyType body) {
		// A body is located at its Reporting FI, the same location validateCrsBody enters.
		return Objects.isNull(body) ? null : reportingFiLocation(body.getReportingFI());
	}

	protected FindingLocation controllingPersonLocation(
			CorrectableAccountReportType acctRep, ControllingPersonType cp) {
		// The index is searched by identity within this report's own list, so a person taken from
		// another report yields -1.
		return Objects.isNull(acctRep) ? null
				: accountPartLocation(acctRep, FindingKind.CONTROLLING_PERSON,
						indexOf(acctRep.getControllingPerson(), cp));
	}

	protected FindingLocation paymentLocation(CorrectableAccountReportType acctRep, PaymentType payment) {
		return Objects.isNull(acctRep) ? null
				: accountPartLocation(acctRep, FindingKind.PAYMENT, indexOf(acctRep.getPayment(), payment));
	}

	/**
	 * Compares with == so it finds the same object, not an equal one; two structurally equal
	 * payments keep their own positions. Example: list [a, b] and item b give 1; an absent item or
	 * a null list gives -1.
	 */
	private static int indexOf(List<?> list, Object item) {
		if (Objects.isNull(list)) {
			return -1;
		}
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i) == item) {
				return i;
			}
		}
		return -1;
	}

	protected FindingLocation organisationLocation(FindingKind kind, CorrectableOrganisationPartyType orga) {
		// Unlike reportingFiLocation, only the element's own DocRefId is set; used for Sponsor and
		// Intermediary.
		return locationOf(kind, Objects.nonNull(orga) && Objects.nonNull(orga.getDocSpec())
				? orga.getDocSpec().getDocRefId() : null)
				.withSubject(orga);
	}

	/**
	 * Default implementation, override if a file size limit is stipulated.
	 * @return maximum file size in MB, -1 by default
	 */
	@Override
	public int getMaxFileSizeInMB() {
		return -1;
	}

	/**
	 * Default implementation, override if restrictions for account holders are
	 * stipulated.
	 * @return maximum number of allowed account holders, -1 by default
	 */
	@Override
	public int getMaxAccountHolder() {
		return -1;
	}

	@Override
	@Migrated
	public void validateMessageSpec(MessageSpecType msgSpec, List<String> errors) {
		// All header checks run under the MESSAGE_SPEC location. A null header gives a single
		// error and skips the hook; otherwise each missing field is reported on its own.
		try (var scope = findings.enter(FindingLocation.of(FindingKind.MESSAGE_SPEC))) {
			if (Objects.isNull(msgSpec)) {
				errors.add("No message specification header generated.");
			} else {
				if (isNullOrEmpty(msgSpec.getMessageRefId())) {
					errors.add("Missing message reference ID.");
				}
				if (isNullOrEmpty(msgSpec.getTransmittingCountry())) {
					errors.add("Transmitting Country Code is missing.");
				}
				if (isNullOrEmpty(msgSpec.getReceivingCountry())) {
					errors.add("Receiving Country Code is missing.");
				}
				if (isNullOrEmpty(msgSpec.getReportingPeriod())) {
					errors.add("Reporting Period is missing.");
				}
				// The message type is an enum, so only null is tested, not emptiness.
				if (msgSpec.getMessageTypeIndic() == null) {
					errors.add("Missing Message Type.");
				}
				if (isNullOrEmpty(msgSpec.getSendingCompanyIN())) {
					errors.add("Missing Sending Company IN.");
				}
				// The CorrMessageRefId is not allowed in the Message Spec (OECD status
				// message 80007), except for a message cancellation (message type CRS702)
				// where the scheme allows it.
				if (!allowsCorrMessageRefIdInMessageSpec() && hasCorrMessageRefId(msgSpec.getCorrMessageRefId())
						&& !(allowsMessageCancellation() && CrsMessageTypeIndicEnumType.CRS_702.equals(msgSpec.getMessageTypeIndic()))) {
					// With the defaults (no CorrMessageRefId required, no cancellation) any
					// non-blank CorrMessageRefId is rejected. Example: a subclass that allows
					// cancellation accepts it with CRS702 but still rejects it with CRS701.
					errors.add("The Corresponding Message Reference ID (CorrMessageRefId) is not allowed "
							+ "in the Message Spec for CRS (OECD status message 80007). A correction "
							+ "message has its own MessageRefId; the corrected records are referenced by their CorrDocRefId.");
				}
				// Message type CRS708 (total update) exists only in the domestic schema
				// of Uruguay (DGI).
				if (CrsMessageTypeIndicEnumType.CRS_708.equals(msgSpec.getMessageTypeIndic())
						&& !allowsTotalUpdateMessage()) {
					// allowsTotalUpdateMessage lets a subclass accept CRS708. validateDocSpec then
					// applies the same DocTypeIndic rule to CRS708 as to CRS701.
					errors.add("Message type CRS708 (total update of a previous report) exists only in the "
							+ "domestic schema of Uruguay (DGI) and is not allowed in an OECD CRS "
							+ "message. Use CRS701, CRS702 or CRS703.");
				}
				validateManagedMessageSpec(msgSpec, errors);
			}
		}
	}

	@Override
	@NotMigrated
	public void validateCRSBodyList(List<CrsBodyType> crsBodyList, CrsMessageTypeIndicEnumType msgType, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) {
		// A null list skips the per-body loop, but the list hook below still runs, with null,
		// under a MESSAGE location.
		if (Objects.nonNull(crsBodyList)) {
			for (CrsBodyType crsBodyType : crsBodyList) {
				validateCrsBody(crsBodyType, msgType, checkTIN, checkDocRefIDs, errors);
			}
		}
        try (var scope = findings.enter(FindingLocation.of(FindingKind.MESSAGE))) {
            validateManagedCRSBodyList(crsBodyList, checkTIN, checkDocRefIDs, errors);
        }
	}

	@Override
	@Migrated
	public void validateReportingFI(CorrectableOrganisationPartyType repFI, CrsMessageTypeIndicEnumType msgType, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) {
		// A null FI adds no error and opens no scope. A null errors list is replaced by a local
		// one, so its findings do not reach the caller.
		if (Objects.nonNull(repFI)) {
			if (Objects.isNull(errors)) {
				errors = new ArrayList<>();
			}
			try (var scope = findings.enter(reportingFiLocation(repFI))) {
				validateReportingFIContent(repFI, msgType, checkTIN, checkDocRefIDs, errors);
			}
		}
	}

	private void validateReportingFIContent(CorrectableOrganisationPartyType repFI, CrsMessageTypeIndicEnumType msgType, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) {
		DocSpecType docSpec = repFI.getDocSpec();
		// Starts empty so the trailing line can still be written when the DocSpec is missing. It
		// becomes null if the DocSpec carries no DocRefId.
		String docRefID = "";
		// Marks where this FI's errors start, so the DocRefId line at the end is added only when
		// something was reported for this FI.
		int errCnt = errors.size();
		if (Objects.isNull(docSpec)) {
			errors.add("DocSpecType element is missing for Reporting FI: " + crsUtils.getReportingFiName(repFI));
		} else {
			// reportingFI true lets OECD0 (resent data) pass here; account reports pass false.
			validateDocSpec(docSpec, errors, msgType, crsUtils.getReportingFiName(repFI), checkTIN, checkDocRefIDs, true);
			docRefID = docSpec.getDocRefId();
		}
		List<NameOrganisationType> nameList = repFI.getName();
		if (Objects.isNull(nameList) || nameList.isEmpty()) {
			errors.add("Reporting FI without name found.");
		}
		for (NameOrganisationType nameOrganisationType : nameList) {
			validateOrgaName(nameOrganisationType, errors);
		}
		List<AddressType> addressList = repFI.getAddress();
		if (Objects.isNull(addressList) || addressList.isEmpty()) {
			errors.add("Reporting FI without address: " + crsUtils.getOrganisationName(repFI) + ": " + docRefID);
		}
		for (AddressType addressType : addressList) {
			validateAddress(addressType, errors, crsUtils.getOrganisationName(repFI));
		}
		// The residence country code of the Reporting FI is (Optional) Mandatory.
		if (requiresReportingFiResCountryCode() && !hasResCountryCode(repFI)) {
			errors.add("Reporting FI without residence country code: " + crsUtils.getReportingFiName(repFI)
					+ " - ResCountryCode should be provided (OECD CRS User Guide: (Optional) Mandatory, status message 60013).");
		}
		// The identification number of the Reporting FI is (Optional) Mandatory.
		if (requiresReportingFiIN() && !hasIdentificationNumber(repFI)) {
			errors.add("Reporting FI without identification number: " + crsUtils.getReportingFiName(repFI)
					+ " - the IN should be provided (OECD CRS User Guide: (Optional) Mandatory).");
		}
		validateManagedReportingFI(repFI, checkTIN, checkDocRefIDs, errors);
		// One line per FI is appended when any error, including the hook's, was added since
		// errCnt. Example: two address errors give one trailing line naming the DocRefId.
		if (countErrors(errors, errCnt) > 0) {
			errors.add("Document Reference ID of erroneous reporting FI: " + docRefID);
		}
	}

	/**
	 * Whether the residence country code of the Reporting FI is to be treated as
	 * (Optional) Mandatory. Default: yes.
	 */
	protected boolean requiresReportingFiResCountryCode() {
		return true;
	}

	/**
	 * Whether the identification number of the Reporting FI is to be treated as
	 * (Optional) Mandatory. Default: yes.
	 */
	protected boolean requiresReportingFiIN() {
		return true;
	}

	private boolean hasResCountryCode(CorrectableOrganisationPartyType repFI) {
		// Any non-null entry counts. An empty or all-null list means the code is missing.
		List<CountryCodeType> resCountryList = repFI.getResCountryCode();
		if (Objects.isNull(resCountryList)) {
			return false;
		}
		for (CountryCodeType cc : resCountryList) {
			if (Objects.nonNull(cc)) {
				return true;
			}
		}
		return false;
	}

	private boolean hasIdentificationNumber(CorrectableOrganisationPartyType repFI) {
		List<OrganisationINType> inList = repFI.getIN();
		if (Objects.isNull(inList)) {
			return false;
		}
		for (OrganisationINType in : inList) {
			// a value of only blanks does not count as provided
			if (Objects.nonNull(in) && !isNullOrEmptyOrOnlySpaces(in.getValue())) {
				return true;
			}
		}
		return false;
	}

	@Override
	@NotMigrated
	public void validateReportingGroupList(List<ReportingGroup> repGrpList, CrsMessageTypeIndicEnumType msgType, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) {
		if (Objects.nonNull(repGrpList)) {
			// Each group gets its own indexed location, so findings from the second group are told
			// apart from those of the first.
			for (int i = 0; i < repGrpList.size(); i++) {
				try (var scope = findings.enter(reportingGroupLocation(i))) {
					validateReportingGroup(repGrpList.get(i), msgType, checkTIN, checkDocRefIDs, errors);
				}
			}
		}
		// Called even for a null list, and outside the per-group scopes.
		validateManagedReportingGroupList(repGrpList, checkTIN, checkDocRefIDs, errors);
	}

	@Override
	@NotMigrated
	public void validateReportingGroup(ReportingGroup repGroup, CrsMessageTypeIndicEnumType msgType, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) {
        if (Objects.isNull(repGroup)) {
            return;
        }
        // Sponsor and Intermediary are rejected whenever present, each located at its own
        // organisation element.
        if (Objects.nonNull(repGroup.getSponsor())) {
            reportAt(errors, "Sponsor element is not allowed for CRS",
                    organisationLocation(FindingKind.SPONSOR, repGroup.getSponsor()));
        }
        if (Objects.nonNull(repGroup.getIntermediary())) {
            reportAt(errors, "Intermediary element is not allowed for CRS",
                    organisationLocation(FindingKind.INTERMEDIARY, repGroup.getIntermediary()));
        }
		// One error is added however many pool reports there are. The DocRefId is taken only when
		// the first entry and its DocSpec are present.
		if (Objects.nonNull(repGroup.getPoolReport()) && !repGroup.getPoolReport().isEmpty()) {
			// the finding is located at the first pool report
			try (var scope = findings.enter(locationOf(FindingKind.POOL_REPORT,
					Objects.nonNull(repGroup.getPoolReport().get(0))
							&& Objects.nonNull(repGroup.getPoolReport().get(0).getDocSpec())
							? repGroup.getPoolReport().get(0).getDocSpec().getDocRefId() : null)
					.withIndex(0).withSubject(repGroup.getPoolReport().get(0)))) {
				errors.add("Pool Report element is not allowed for CRS (OECD status message 60010).");
			}
		}
		// Account reports are still validated after these structural errors, so a group with a
		// Sponsor still gets its account findings.
		validateAccountReportList(repGroup.getAccountReport(), msgType, checkTIN, checkDocRefIDs, errors);
		validateManagedReportingGroup(repGroup, checkTIN, checkDocRefIDs, errors);
	}

	@Override
	@NotMigrated
	public void validateAccountReportList(List<CorrectableAccountReportType> accRepList, CrsMessageTypeIndicEnumType msgType, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) {
		// Unlike most hooks, validateManagedAccountReportList runs only for a non-null list.
		if (Objects.nonNull(accRepList)) {
			for (CorrectableAccountReportType cAccRep : accRepList) {
				validateAccountReport(cAccRep, msgType, checkTIN, checkDocRefIDs, errors);
			}
			validateManagedAccountReportList(accRepList, checkTIN, checkDocRefIDs, errors);
		}
	}

	@Override
	@Migrated
	public void validateAccountNumber(FIAccountNumberType accNumber, List<String> errors) {
		if (Objects.nonNull(accNumber)) {
			// OECD601 values are checked as IBANs and OECD603 values by the ISIN check digit, both
			// from Apache Commons Validator; other number types get no format check. Example: an
			// OECD601 value failing the IBAN check adds "<value> is not a valid IBAN".
			if (AcctNumberTypeEnumType.OECD_601.equals(accNumber.getAcctNumberType())
					&& !IBANValidator.getInstance().isValid(accNumber.getValue())) {
				errors.add(accNumber.getValue() + " is not a valid IBAN");
			}
			if (AcctNumberTypeEnumType.OECD_603.equals(accNumber.getAcctNumberType())
					&& !ISINCheckDigit.ISIN_CHECK_DIGIT.isValid(accNumber.getValue())) {
				errors.add(accNumber.getValue() + " is not a valid ISIN");
			}
			validateManagedAccountNumber(accNumber, errors);
		}
	}

	@Override
	public void validateAccountReport(CorrectableAccountReportType acctRep, CrsMessageTypeIndicEnumType msgType, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) {
		if (Objects.isNull(acctRep)) {
			return;
		}
		// A null errors list is replaced locally, so the caller does not see what this report
		// produced.
		if (Objects.isNull(errors)) {
			errors = new ArrayList<>();
		}
		try (var scope = findings.enter(accountLocation(acctRep))) {
			validateAccountReportContent(acctRep, msgType, checkTIN, checkDocRefIDs, errors);
		}
	}

	private void validateAccountReportContent(CorrectableAccountReportType acctRep, CrsMessageTypeIndicEnumType msgType, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) {
		int errCnt = errors.size();
		DocSpecType docSpec = acctRep.getDocSpec();
		// Empty rather than null when the DocSpec is missing, so the trailing line then ends with
		// an empty reference.
		String docRefID = Objects.nonNull(docSpec) ? docSpec.getDocRefId() : "";
		if (Objects.isNull(docSpec)) {
			errors.add("DocSpecType element is missing for account: " + crsUtils.getAcctHoldAccountNumber(acctRep));
		}
		// Called even with a null DocSpec, in which case it does nothing; the missing element is
		// already reported above. reportingFI false makes OECD0 an error for an account.
		validateDocSpec(docSpec, errors, msgType, crsUtils.getAcctHoldAccountNumber(acctRep), checkTIN, checkDocRefIDs, false);

		// A number counts only with a non-empty value, so a placeholder such as NANUM passes.
		boolean hasNumber = Objects.nonNull(acctRep.getAccountNumber())
				&& !isNullOrEmpty(acctRep.getAccountNumber().getValue());
		if (!hasNumber) {
			errors.add("Account without number found (NANUM can be used in case no number exists).");
		}
		// The balance is checked whether or not a number exists. The account counts as closed only
		// when isClosedAccount is present and isTrue accepts it.
		validateAccountBalance(acctRep.getAccountBalance(), Objects.nonNull(acctRep.getAccountNumber())
				&& isTrue(acctRep.getAccountNumber().isClosedAccount()), crsUtils.getAcctHoldAccountNumber(acctRep), errors);
		// Format checks run only on present numbers, so an empty value does not also get an IBAN
		// or ISIN error.
		if (hasNumber) {
			validateAccountNumber(acctRep.getAccountNumber(), errors);
		}

		// The holder scope uses index -1 because an account has a single holder.
		try (var scope = findings.enter(
				accountPartLocation(acctRep, FindingKind.ACCOUNT_HOLDER, -1))) {
			validateAccountHolder(acctRep.getAccountHolder(), checkTIN, checkDocRefIDs, errors);
		}
		List<ControllingPersonType> ctrPrsList = acctRep.getControllingPerson();
		// CRS101 requires at least one controlling person. Any other or missing type with
		// controlling persons present is rejected. An individual without an organisation gets the
		// 60016 text and everything else the CRS102/3 text. A null holder skips both branches.
		if (Objects.nonNull(acctRep.getAccountHolder()) && CrsAcctHolderTypeEnumType.CRS_101.equals(acctRep.getAccountHolder().getAcctHolderType())) {
			if (Objects.isNull(ctrPrsList) || ctrPrsList.isEmpty()) {
				errors.add("For CRS101 a controlling person must be provided. "
						+ " Account: " + crsUtils.getAcctHoldAccountNumber(acctRep));
			}
		} else if (Objects.nonNull(acctRep.getAccountHolder())
				&& !CrsAcctHolderTypeEnumType.CRS_101.equals(acctRep.getAccountHolder().getAcctHolderType())
				&& Objects.nonNull(ctrPrsList) && !ctrPrsList.isEmpty()) {
			// Controlling persons are not reported for an individual account holder
			// (OECD status message 60016).
			if (Objects.isNull(acctRep.getAccountHolder().getOrganisation()) && Objects.nonNull(acctRep.getAccountHolder().getIndividual())) {
				errors.add("For an individual account holder no controlling person must be provided (OECD error 60016)."
						+ " Account: " + crsUtils.getAcctHoldAccountNumber(acctRep));
			} else {
				errors.add("For CRS102/3 no controlling person must be provided."
						+ " Account: " + crsUtils.getAcctHoldAccountNumber(acctRep));
			}
		}
		// Controlling persons are still validated when their presence was just reported as an
		// error.
		if (Objects.nonNull(ctrPrsList)) {
			for (int i = 0; i < ctrPrsList.size(); i++) {
				try (var scope = findings.enter(
						accountPartLocation(acctRep, FindingKind.CONTROLLING_PERSON, i))) {
					validateCtrlPerson(ctrPrsList.get(i), checkTIN, checkDocRefIDs, errors);
				}
			}
		}
		List<PaymentType> payList = acctRep.getPayment();
		// payIndex gives each payment finding its position; null entries are skipped.
		for (int payIndex = 0; payIndex < payList.size(); payIndex++) {
			PaymentType paymentType = payList.get(payIndex);
			if (Objects.nonNull(paymentType)) {
				try (var scope = findings.enter(
						accountPartLocation(acctRep, FindingKind.PAYMENT, payIndex))) {
					if (Objects.isNull(paymentType.getType())) {
						errors.add("Payment type must not be blank." + " Account: " + crsUtils.getAcctHoldAccountNumber(acctRep));
					}
					// compareTo == -1 catches negative amounts only, so zero passes. Example:
					// -5.00 gives this error, 0.00 none. A missing amount object also triggers it,
					// and the currency check below is then skipped.
					if (Objects.isNull(paymentType.getPaymentAmnt()) || Objects.isNull(paymentType.getPaymentAmnt().getValue())
							|| paymentType.getPaymentAmnt().getValue().compareTo(BigDecimal.ZERO) == -1) {
						errors.add("Payment amount must not be blank or negative." + " Account: " + crsUtils.getAcctHoldAccountNumber(acctRep));
					}
					if (!Objects.isNull(paymentType.getPaymentAmnt()) && Objects.isNull(paymentType.getPaymentAmnt().getCurrCode())) {
						errors.add("Payment must have a currency set." + " Account: " + crsUtils.getAcctHoldAccountNumber(acctRep));
					}
				}
			}
		}
		validateManagedAccountReport(acctRep, checkTIN, checkDocRefIDs, errors);
		// As for the Reporting FI, one DocRefId line per account report is appended if anything
		// was reported since errCnt.
		if (countErrors(errors, errCnt) > 0) {
			errors.add("Document Reference ID of erroneous account report: " + docRefID);
		}
	}

	@Override
	public void validateAccountHolder(AccountHolderType acctHolder, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) {
		// A holder counts as present only with an individual or an organisation. Otherwise one
		// error is added and the hook is not called.
		if (!Objects.isNull(acctHolder)
				&& ((!Objects.isNull(acctHolder.getIndividual())) || (!Objects.isNull(acctHolder.getOrganisation())))) {
			// If both are set, only the individual is validated and the organisation is ignored.
			if (Objects.nonNull(acctHolder.getIndividual())) {
				validateIndividual(acctHolder.getIndividual(), checkTIN, checkDocRefIDs, errors);
			} else {
				if (Objects.isNull(acctHolder.getAcctHolderType())) {
					errors.add("No account holder type specified for: " + crsUtils.getOrganisationName(acctHolder.getOrganisation()));
				} else {
					OrganisationPartyType orga = acctHolder.getOrganisation();
					// CRS101 entities are exempt. For other types only the first ResCountryCode
					// entry is inspected. Example: CRS102 with the list [null, DE] is still an
					// error.
					if (!CrsAcctHolderTypeEnumType.CRS_101.equals(acctHolder.getAcctHolderType())
							&& (Objects.isNull(orga.getResCountryCode()) || orga.getResCountryCode().isEmpty()
									|| Objects.isNull(orga.getResCountryCode().get(0)))) {
						errors.add("ResCountryCode must not be left blank for CRS102 or CRS103 entities. "
								+ "Organisation: " + crsUtils.getOrganisationName(orga));
					}
				}
				// Runs after the type check even when the type is missing, so name and address
				// errors are still reported.
				validateOrganisation(acctHolder.getOrganisation(), checkTIN, checkDocRefIDs, errors);
			}
			validateManagedAccountHolder(acctHolder, checkTIN, checkDocRefIDs, errors);
		} else {
			errors.add("Report without Account Holder found.");
		}
	}

	@Migrated
	public void validateCtrlPerson(ControllingPersonType cp, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) {
		// Only the individual part of the controlling person is validated here; its type list and
		// SelfCert are checked in the schema 3.0 pass.
		if (Objects.isNull(cp))
			return;
		validateCPIndividual(cp.getIndividual(), checkTIN, checkDocRefIDs, errors);
	}

	@Override
	public void validateCPIndividual(PersonPartyType person, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) {
		// Applies the same checks as validateIndividual and differs only in the hook called at the
		// end, so controlling persons can be customised separately from holders.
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
		List<AddressType> addressList = person.getAddress();
		if (Objects.isNull(addressList) || addressList.isEmpty()) {
			errors.add("Individual without address: " + crsUtils.getIndividualName(person));
		}
		for (AddressType addressType : addressList) {
			validateAddress(addressType, errors, crsUtils.getIndividualName(person));
		}
		List<CountryCodeType> resCountryList = person.getResCountryCode();
		if (Objects.isNull(resCountryList) || resCountryList.isEmpty()) {
			errors.add("Missing Residence Country code for individual: " + crsUtils.getIndividualName(person));
		}
		// TINs are checked only when checkTIN is set, and only those with both value and issuer. A
		// TIN lacking either is skipped without error.
		if (checkTIN) {
			List<TINType> tinList = person.getTIN();
			if (Objects.nonNull(tinList) && !tinList.isEmpty()) {
				for (TINType tinType : tinList) {
					// The nonNull guard must come before issuedBy.value(), which would otherwise
					// be called on a missing issuer.
					if (Objects.nonNull(tinType) && Crs3Utils.nonNull(tinType.getValue(), tinType.getIssuedBy())) {
						validateTIN(tinType.getValue(), tinType.getIssuedBy().value(), errors);
					}
				}
			}
		}
		validateManagedCPIndividual(person, checkTIN, checkDocRefIDs, errors);
	}
	
	@Override
	@Migrated
	public void validateIndividual(PersonPartyType person, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) {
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
		List<AddressType> addressList = person.getAddress();
		if (Objects.isNull(addressList) || addressList.isEmpty()) {
			errors.add("Individual without address: " + crsUtils.getIndividualName(person));
		}
		for (AddressType addressType : addressList) {
			validateAddress(addressType, errors, crsUtils.getIndividualName(person));
		}
		List<CountryCodeType> resCountryList = person.getResCountryCode();
		if (Objects.isNull(resCountryList) || resCountryList.isEmpty()) {
			errors.add("Missing Residence Country code for individual: " + crsUtils.getIndividualName(person));
		}
		// Same TIN rule as for controlling persons: only entries with both value and issuer are
		// passed to validateTIN.
		if (checkTIN) {
			List<TINType> tinList = person.getTIN();
			if (Objects.nonNull(tinList) && !tinList.isEmpty()) {
				for (TINType tinType : tinList) {
					if (Objects.nonNull(tinType) && Crs3Utils.nonNull(tinType.getValue(), tinType.getIssuedBy())) {
						validateTIN(tinType.getValue(), tinType.getIssuedBy().value(), errors);
					}
				}
			}
		}
		validateManagedIndividual(person, checkTIN, checkDocRefIDs, errors);
	}

	@Override
	@Migrated
	public void validateOrganisation(OrganisationPartyType orga, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) {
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
		List<AddressType> addressList = orga.getAddress();
		if (Objects.isNull(addressList) || addressList.isEmpty()) {
			errors.add("Organization without address: " + crsUtils.getOrganisationName(orga));
		}
		for (AddressType addressType : addressList) {
			validateAddress(addressType, errors, crsUtils.getOrganisationName(orga));
		}
		// An IN with an empty value is an error. A non-empty one is TIN-validated only when
		// checkTIN is set, the issuer is present and checkOrganisationIn accepts its INType and
		// issuer.
		List<OrganisationINType> inList = orga.getIN();
		if (Objects.nonNull(inList)) {
			for (OrganisationINType organisationINType : inList) {
				if (Objects.nonNull(organisationINType)) {
					if (isNullOrEmpty(organisationINType.getValue())) {
						errors.add("Organisation IN must contain a value: " + crsUtils.getOrganisationName(orga));
					} else if (checkTIN && Crs3Utils.nonNull(organisationINType.getValue(), organisationINType.getIssuedBy())
							&& checkOrganisationIn(organisationINType.getINType(), organisationINType.getIssuedBy().value())) {
						validateTIN(organisationINType.getValue(), organisationINType.getIssuedBy().value(), errors);
					}
				}
			}
		}
		validateManagedOrganisation(orga, checkTIN, checkDocRefIDs, errors);
	}

	@Override
	@Migrated
	public void validateAddress(AddressType address, List<String> errors, String name) {
		if (Objects.isNull(address)) {
			return;
		}
		// The address content is a mixed list of JAXB elements told apart by local name. Each
		// AddressFix is validated, while AddressFree and CountryCode only set flags.
		List<JAXBElement<?>> addrContent = address.getContent();
		if (Objects.isNull(addrContent) || addrContent.isEmpty()) {
			errors.add("Empty address found for: " + name);
		} else {
			boolean ccFound = false;
			boolean addrFound = false;
			for (JAXBElement<?> jaxbElement : addrContent) {
				if ("AddressFix".equals(jaxbElement.getName().getLocalPart())) {
					addrFound = true;
					// The cast relies on an AddressFix element holding an AddressFixType value.
					validateFixAddress((AddressFixType) jaxbElement.getValue(), errors);
				} else if ("CountryCode".equals(jaxbElement.getName().getLocalPart())) {
					// A nil CountryCode element does not count; |= keeps the flag true once any
					// non-nil one was seen.
					ccFound |= !jaxbElement.isNil();
				} else if ("AddressFree".equals(jaxbElement.getName().getLocalPart())) {
					addrFound = true;
				}
			}
			// Both flags are judged after the loop, so element order does not matter. Example:
			// content holding only AddressFree gives the missing country code error alone.
			if (!ccFound) {
				errors.add("No Country Code for Address found for: " + name);
			}
			if (!addrFound) {
				errors.add("No fix address nor free address found: " + name);
			}
		}
		// The hook also runs for an address with empty content.
		validateManagedAddress(address, errors);
	}

	@Override
	@Migrated
	public void validateFixAddress(AddressFixType fixAddr, List<String> errors) {
		if (Objects.isNull(fixAddr)) {
			return;
		}
		// City is the only part of a fixed address checked here.
		if (isNullOrEmpty(fixAddr.getCity())) {
			errors.add("Fix address without mandatory city found.");
		}
		validateManagedFixAddress(fixAddr, errors);
	}

	@Override
	@Migrated
	public void validateOrgaName(NameOrganisationType orgaName, List<String> errors) {
		if (!Objects.isNull(orgaName)) {
			if (isNullOrEmpty(orgaName.getValue())) {
				errors.add("Organization without a name found.");
			}
			// CRS status message 60004: name type OECD201 (SMFAliasOrOther) is not to be used.
			if (OECDNameTypeEnumType.OECD_201.equals(orgaName.getNameType())) {
				errors.add("Name type OECD201 (SMFAliasOrOther) is not used for CRS (OECD status message 60004): " + orgaName.getValue());
			}
			validateManagedOrgaName(orgaName, errors);
		}
	}

	@Override
	@Migrated
	public void validatePersonName(NamePersonType name, List<String> errors) {
		if (!Objects.isNull(name)) {
			// First and last name are checked separately, so a name missing both yields two
			// errors.
			if (isNullOrEmpty(name.getFirstName())) {
				errors.add("Person with missing first name found.");
			}
			if (isNullOrEmpty(name.getLastName())) {
				errors.add("Person with missing last name found.");
			}
			// CRS status message 60004: name type OECD201 (SMFAliasOrOther) is not to be used.
			if (OECDNameTypeEnumType.OECD_201.equals(name.getNameType())) {
				// Missing parts become empty strings and trim removes the stray space. Example:
				// only a last name X gives a message ending in ": X".
				String first = Objects.nonNull(name.getFirstName()) ? name.getFirstName().getValue() : "";
				String last = Objects.nonNull(name.getLastName()) ? name.getLastName().getValue() : "";
				errors.add("Name type OECD201 (SMFAliasOrOther) is not used for CRS (OECD status message 60004): " + (first + " " + last).trim());
			}
			validateManagedPersonName(name, errors);
		}
	}

	@Override
	public void validateCrsBody(CrsBodyType crsBodyType, CrsMessageTypeIndicEnumType msgType, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) {
		if (Objects.isNull(crsBodyType)) {
			return;
		}
		try (var scope = findings.enter(reportingFiLocation(crsBodyType.getReportingFI()))) {
			validateCrsBodyContent(crsBodyType, msgType, checkTIN, checkDocRefIDs, errors);
		}
	}

	private void validateCrsBodyContent(CrsBodyType crsBodyType, CrsMessageTypeIndicEnumType msgType, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) {
		// Only one ReportingGroup per CRS Body is allowed (OECD status message 60007).
		validateReportingFI(crsBodyType.getReportingFI(), msgType, checkTIN, checkDocRefIDs, errors);
		// Two or more groups give one error with the count, located at the second group; all
		// groups are still validated below.
		if (Objects.nonNull(crsBodyType.getReportingGroup()) && crsBodyType.getReportingGroup().size() > 1) {
			// only the repeated group is flagged - the finding belongs at the second group
			try (var scope = findings.enter(reportingGroupLocation(1))) {
				errors.add("The Reporting Group cannot be repeated - only one ReportingGroup "
						+ "per CRS Body is allowed (OECD status message 60007), found: "
						+ crsBodyType.getReportingGroup().size()
						+ " (Reporting FI: " + crsUtils.getReportingFiName(crsBodyType.getReportingFI()) + ").");
			}
		}
		validateReportingGroupList(crsBodyType.getReportingGroup(), msgType, checkTIN, checkDocRefIDs, errors);
		validateManagedCrsBody(crsBodyType, checkTIN, checkDocRefIDs, errors);
	}

	/**
	 * Validate CRS document, optional parameters checkTIN and checkDocRefIDs
	 * for additional validation of TIN and Document reference IDs.
	 */
	@Override
	public boolean isValid(CRSOECD crsDoc, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) {
		// A null list is replaced by a local one, so the caller then learns only the boolean
		// result.
		if (Objects.isNull(errors)) {
			errors = new ArrayList<>();
		}
		// Marks where this run's errors begin. The result is valid when nothing was added since,
		// so earlier entries in the caller's list do not affect it.
		int errorsCnt = errors.size();
		// Per-run state is set before any check: a fresh DocRefId set, this document's blank-value
		// mode, and the start of the CorrDocRefId collection.
		seenDocRefIds = new HashSet<>();
		blankValuesWritten = exportWritesBlankValues(crsDoc);
		startCorrDocRefIdCheck();
		try {
			// The findings begin before any error string is added: from here on,
			// every error gets the location of the part it came from.
			findings.begin(errors);
			// Order matters: the header's message type is passed to every DocSpec check, and the
			// whole-document checks run only after the tree walk.
			if (Objects.nonNull(crsDoc)) {
				validateMessageSpec(crsDoc.getMessageSpec(), errors);
				CrsMessageTypeIndicEnumType msgType = Objects.nonNull(crsDoc.getMessageSpec()) ? crsDoc.getMessageSpec().getMessageTypeIndic() : null;
				validateCRSBodyList(crsDoc.getCrsBody(), msgType, checkTIN, checkDocRefIDs, errors);
				// These whole-document checks read the document again rather than the per-element
				// results, so they also run when the walk found errors.
				validateCorrMessageRefIdForCorrections(crsDoc, errors);
				validateCorrectionProcess(crsDoc, errors);
				validateCrs3MandatoryFields(crsDoc, errors);
				validateForbiddenSequences(crsDoc, errors);
				// country code YY exists only in the Uruguay schema (DGI)
				validateUruguayOnlyCountryCode(crsDoc, errors);
				try (var scope = findings.enter(FindingLocation.of(FindingKind.MESSAGE))) {
					validateManaged(crsDoc, checkTIN, checkDocRefIDs, errors);
				}
				// After all subtree validations: a CorrDocRefId is only checked once
				// all DocRefIds of the message have been seen.
				checkCorrDocRefIds(seenDocRefIds, errors);
			} else {
				// A null document is itself an error, so isValid returns false.
				errors.add("Given CRS Document is null, no validation possible");
				logger.error("Given CRS Document is null.");
			}
		} catch (Exception e) {
			// A defect in one check must not lose the messages found so far.
			logger.error("Error during validation", e);
			// The exception's class name and message are included. This entry counts as an error,
			// so the result is false, and the CorrDocRefId resolution is skipped.
			errors.add("The validation was aborted by an unexpected error ("
					+ e.getClass().getSimpleName()
					+ (Objects.nonNull(e.getLocalizedMessage()) ? ": " + e.getLocalizedMessage() : "")
					+ "). The checks after this point were not executed; see the log file.");
		} finally {
			// Cleared in finally even after an exception. Helper methods called outside a run then
			// see null: no DocRefId uniqueness check and unchanged blank-value messages.
			seenDocRefIds = null;
			blankValuesWritten = null;
			endCorrDocRefIdCheck();
			findings.end();
		}
		// Example: a caller list holding three old entries plus two new errors from this run gives
		// false; no new entries give true.
		return countErrors(errors, errorsCnt) == 0;
	}

	/**
	 * Whether a correction or deletion (OECD2/OECD3) requires the CorrMessageRefId in
	 * the Message Spec. Default: no.
	 */
	public boolean requiresCorrMessageRefIdForCorrections() {
		return false;
	}

	protected void validateCorrMessageRefIdForCorrections(CRSOECD crsDoc, List<String> errors) {
		// Nothing is checked unless the scheme requires it. A single non-blank CorrMessageRefId in
		// the header satisfies the rule for the whole message.
		if (!requiresCorrMessageRefIdForCorrections() || Objects.isNull(crsDoc) || Objects.isNull(crsDoc.getMessageSpec())) {
			return;
		}
		for (String corrMsgRefId : crsDoc.getMessageSpec().getCorrMessageRefId()) {
			if (!isNullOrEmptyOrOnlySpaces(corrMsgRefId)) {
				return;
			}
		}
		// Looks for the first body containing a correction: an FI or account report DocSpec with
		// OECD2 or OECD3. The test variants OECD12 and OECD13 do not trigger it. One error is
		// reported for the whole message, and the method then stops.
		for (CrsBodyType body : crsDoc.getCrsBody()) {
			if (Objects.isNull(body)) {
				continue;
			}
			boolean correction = Objects.nonNull(body.getReportingFI())
					&& isCorrectionOrDeletion(body.getReportingFI().getDocSpec());
			for (ReportingGroup grp : body.getReportingGroup()) {
				// Once the FI marks the body as a correction, its groups are skipped.
				if (correction || Objects.isNull(grp)) {
					continue;
				}
				for (CorrectableAccountReportType acctRep : grp.getAccountReport()) {
					if (Objects.nonNull(acctRep) && isCorrectionOrDeletion(acctRep.getDocSpec())) {
						correction = true;
						break;
					}
				}
			}
			if (correction) {
				reportAt(errors, "A correction or deletion (OECD2/OECD3) must contain the "
						+ "Corresponding Message Reference ID in the Message Spec - the "
						+ "MessageRefId of the message with the original data (required by " + getName() + ").",
						FindingLocation.of(FindingKind.MESSAGE_SPEC));
				return;
			}
		}
	}

	private static boolean isCorrectionOrDeletion(DocSpecType docSpec) {
		return Objects.nonNull(docSpec) && (OECDDocTypeIndicEnumType.OECD_2.equals(docSpec.getDocTypeIndic())
				|| OECDDocTypeIndicEnumType.OECD_3.equals(docSpec.getDocTypeIndic()));
	}

	/**
	 * Whether a CorrMessageRefId in the Message Spec is allowed at all (OECD status
	 * message 80007 otherwise). Default: only if it is required for corrections
	 * ({@link #requiresCorrMessageRefIdForCorrections}).
	 */
	protected boolean allowsCorrMessageRefIdInMessageSpec() {
		// Linked so that a subclass requiring the reference in the header does not also get the
		// 80007 error for it.
		return requiresCorrMessageRefIdForCorrections();
	}

	/**
	 * Whether a CorrMessageRefId in the Doc Spec is allowed (OECD status message 80006
	 * otherwise). Default: no.
	 */
	public boolean allowsCorrMessageRefIdInDocSpec() {
		return false;
	}

	/**
	 * Whether a cancellation of complete messages exists for this scheme: a message with
	 * the message type CRS702 that carries the Corresponding Message Reference ID in the
	 * Message Spec cancels the complete message referenced there. Default: no.
	 */
	protected boolean allowsMessageCancellation() {
		return false;
	}

	/**
	 * Whether the document is a cancellation of complete messages: message type CRS702
	 * with a CorrMessageRefId in the Message Spec and no account reports.
	 */
	public static boolean isMessageCancellation(CRSOECD crsDoc) {
		// Static, so unlike validateCorrectionProcess it does not consult
		// allowsMessageCancellation. Example: CRS702 with a CorrMessageRefId and only a Reporting
		// FI gives true; adding one account report gives false.
		if (Objects.isNull(crsDoc) || Objects.isNull(crsDoc.getMessageSpec())
				|| !CrsMessageTypeIndicEnumType.CRS_702.equals(crsDoc.getMessageSpec().getMessageTypeIndic())
				|| !hasCorrMessageRefId(crsDoc.getMessageSpec().getCorrMessageRefId())) {
			return false;
		}
		return countAccountReports(crsDoc) == 0;
	}

	private static int countAccountReports(CRSOECD crsDoc) {
		int count = 0;
		// Counts non-null account reports over all bodies and groups; null bodies and groups are
		// skipped.
		for (CrsBodyType body : crsDoc.getCrsBody()) {
			if (Objects.isNull(body)) {
				continue;
			}
			for (ReportingGroup grp : body.getReportingGroup()) {
				if (Objects.isNull(grp)) {
					continue;
				}
				for (CorrectableAccountReportType acctRep : grp.getAccountReport()) {
					if (Objects.nonNull(acctRep)) {
						count++;
					}
				}
			}
		}
		return count;
	}

	/**
	 * Whether message type CRS708 (total update) is allowed. Default: no.
	 */
	protected boolean allowsTotalUpdateMessage() {
		return false;
	}

	/**
	 * Whether the country code YY (undocumented account) is allowed. Default: no.
	 */
	protected boolean allowsUndocumentedCountryCode() {
		return false;
	}

	protected void validateUruguayOnlyCountryCode(CRSOECD crsDoc, List<String> errors) {
		if (allowsUndocumentedCountryCode() || Objects.isNull(crsDoc)) {
			return;
		}
		// every country code outside the OECD list found anywhere in the document is reported
		JaxbTextWalker.walkEnums(crsDoc, (value, element, path, reference) -> {
			// The walker passes each enum value with its element name, path and, when available, a
			// DocRefId. Only CountryCodeType values whose isOECD() is false are reported, each
			// with the fixed YY text.
			if (value instanceof CountryCodeType && !((CountryCodeType) value).isOECD()) {
				String message = COUNTRY_CODE_YY_NOT_ALLOWED + " (" + element + ", " + path
						+ (Objects.nonNull(reference) ? ", DocRefId " + reference : "") + ").";
				errors.add(message);
				// The message is located explicitly from the walker's element, path and reference,
				// because it is added from the callback rather than inside an entered scope.
				findings.locate(message, treeLocation(element, path, reference));
			}
		});
	}

	private static boolean hasCorrMessageRefId(List<String> corrMessageRefIds) {
		// True when at least one entry is non-blank; a list of only null or blank strings counts
		// as absent.
		if (Objects.isNull(corrMessageRefIds)) {
			return false;
		}
		for (String id : corrMessageRefIds) {
			if (!isNullOrEmptyOrOnlySpaces(id)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Checks the correction process: no mix of test and production data, no account
	 * reports in a cancellation of complete messages, no deleted Reporting FI with
	 * account reports that are not deleted, and a resent Reporting FI only together
	 * with account reports.
	 */
	protected void validateCorrectionProcess(CRSOECD crsDoc, List<String> errors) {
		if (Objects.isNull(crsDoc) || Objects.isNull(errors)) {
			return;
		}
		CrsMessageTypeIndicEnumType msgType = Objects.nonNull(crsDoc.getMessageSpec())
				? crsDoc.getMessageSpec().getMessageTypeIndic() : null;
		// One pass over all DocSpecs of every body collects three flags: any test type, any
		// production type, and any correction. A correction is message type CRS702 or a level 2 or
		// 3 DocTypeIndic, test variants included.
		boolean test = false;
		boolean production = false;
		// message type CRS702 alone makes the file a correction file
		boolean correction = CrsMessageTypeIndicEnumType.CRS_702.equals(msgType);
		for (CrsBodyType body : crsDoc.getCrsBody()) {
			if (Objects.isNull(body)) {
				continue;
			}
			for (DocSpecType ds : docSpecsOf(body)) {
				OECDDocTypeIndicEnumType t = ds.getDocTypeIndic();
				test |= isTestDocType(t);
				// Production means a known level that is not a test type, i.e. OECD0 to OECD3; a
				// null or unknown DocTypeIndic sets neither flag. Example: an FI with OECD10 and
				// an account with OECD1 set both, giving the error below.
				production |= docLevel(t) >= 0 && !isTestDocType(t);
				correction |= docLevel(t) == 2 || docLevel(t) == 3;
			}
		}
		// OECD status messages 50010/50011: a file is either test records
		// (OECD10-OECD13) or production records (OECD0-OECD3), never both.
		if (test && production) {
			try (var scope = findings.enter(FindingLocation.of(FindingKind.MESSAGE))) {
				errors.add("The message mixes test data (OECD10-OECD13) and production data (OECD0-OECD3). "
						+ "A file must contain either test records or production records only (OECD "
						+ "status messages 50010/50011).");
			}
		}
		// The remaining checks apply only to correction files. A CRS701 file holding only OECD1
		// data stops here.
		if (!correction) {
			return;
		}
		boolean cancellation = false;
		// getMessageSpec is non-null inside this branch because msgType, read from it, equals
		// CRS702.
		if (allowsMessageCancellation()
				&& CrsMessageTypeIndicEnumType.CRS_702.equals(msgType)
				&& hasCorrMessageRefId(crsDoc.getMessageSpec().getCorrMessageRefId())) {
			int accounts = countAccountReports(crsDoc);
			// a cancellation of complete messages must not contain account reports
			if (accounts > 0) {
				try (var scope = findings.enter(messageSpecLocation())) {
					errors.add("A cancellation of complete messages (message type CRS702 with the "
							+ "Corresponding Message Reference ID in the Message Spec) must not contain "
							+ "account reports - it contains only the Reporting FI (OECD0) of the "
							+ "cancelled message. To correct or delete single accounts, send a "
							+ "correction message without CorrMessageRefId in the Message Spec: "
							+ accounts + " account report(s) found (required by " + getName() + ").");
				}
			}
			// Stays false when account reports were found, so the 60015 check below still applies
			// to such a file.
			cancellation = accounts == 0;
		}
		for (CrsBodyType body : crsDoc.getCrsBody()) {
			if (Objects.isNull(body) || Objects.isNull(body.getReportingFI()) || Objects.isNull(body.getReportingFI().getDocSpec())) {
				continue;
			}
			// Levels merge production and test variants, so OECD13 counts as deleted just like
			// OECD3.
			int fi = docLevel(body.getReportingFI().getDocSpec().getDocTypeIndic());
			String fiName = crsUtils.getReportingFiName(body.getReportingFI());
			FindingLocation fiLocation = reportingFiLocation(body.getReportingFI());
			boolean hasAccount = false;
			for (ReportingGroup grp : body.getReportingGroup()) {
				if (Objects.isNull(grp)) {
					continue;
				}
				for (CorrectableAccountReportType acctRep : grp.getAccountReport()) {
					if (Objects.isNull(acctRep)) {
						continue;
					}
					hasAccount = true;
					// A report without a DocSpec gets -1 and never matches the 80009 condition.
					int ar = Objects.nonNull(acctRep.getDocSpec()) ? docLevel(acctRep.getDocSpec().getDocTypeIndic()) : -1;
					// OECD status message 80009: a deleted Reporting FI (OECD3) with a new
					// or corrected account report is invalid.
					if (fi == 3 && (ar == 1 || ar == 2)) {
						// Example: an FI with OECD3 and an account with OECD2 is flagged; an
						// account with OECD3 is not. The finding sits on the account but also
						// carries the FI's DocRefId.
						try (var scope = findings.enter(accountLocation(acctRep)
								.withReportingFiDocRefId(fiLocation.getReportingFiDocRefId()))) {
							errors.add("The Reporting FI cannot be deleted without deleting all related "
									+ "account reports (OECD status message 80009) - Reporting FI "
									+ fiName + " is deleted, account " + crsUtils.getAcctHoldAccountNumber(acctRep)
									+ " is not.");
						}
					}
				}
			}
			// A resent Reporting FI (OECD0) in a correction message requires at least one
			// account report (status message 60015); a cancellation of complete messages
			// contains no account reports and is exempt.
			if (fi == 0 && !hasAccount && !cancellation) {
				// Example: a correction file whose FI has OECD0 and which has no account reports
				// is flagged unless it is a recognised cancellation.
				try (var scope = findings.enter(fiLocation)) {
					errors.add("A resent Reporting FI (OECD0) in a correction message requires at least one "
							+ "corrected or deleted account report (OECD2/OECD3) - OECD CRS User Guide, "
							+ "combinations of DocTypeIndic in a correction message; status message 60015: "
							+ "Reporting FI " + fiName + ".");
				}
			}
		}
	}

	/** All DocSpecType occurrences of a CRS body - Reporting FI plus account reports. */
	private static List<DocSpecType> docSpecsOf(CrsBodyType body) {
		// The FI DocSpec comes first, followed by the account report DocSpecs in document order;
		// missing DocSpecs are left out.
		List<DocSpecType> specs = new ArrayList<>();
		if (Objects.nonNull(body.getReportingFI()) && Objects.nonNull(body.getReportingFI().getDocSpec())) {
			specs.add(body.getReportingFI().getDocSpec());
		}
		for (ReportingGroup grp : body.getReportingGroup()) {
			if (Objects.isNull(grp)) {
				continue;
			}
			for (CorrectableAccountReportType acctRep : grp.getAccountReport()) {
				if (Objects.nonNull(acctRep) && Objects.nonNull(acctRep.getDocSpec())) {
					specs.add(acctRep.getDocSpec());
				}
			}
		}
		return specs;
	}

	/**
	 * Level of a DocTypeIndic: 0 resent, 1 new, 2 corrected, 3 deleted data, the same
	 * for the test variants OECD10-OECD13. {@code -1} for null/unknown.
	 */
	private static int docLevel(OECDDocTypeIndicEnumType t) {
		if (Objects.isNull(t)) {
			return -1;
		}
		// Example: OECD12 gives 2; any enum constant not listed gives -1.
		switch (t) {
		case OECD_0:
		case OECD_10:
			return 0;
		case OECD_1:
		case OECD_11:
			return 1;
		case OECD_2:
		case OECD_12:
			return 2;
		case OECD_3:
		case OECD_13:
			return 3;
		default:
			return -1;
		}
	}

	private static boolean isTestDocType(OECDDocTypeIndicEnumType t) {
		return OECDDocTypeIndicEnumType.OECD_10.equals(t)
				|| OECDDocTypeIndicEnumType.OECD_11.equals(t)
				|| OECDDocTypeIndicEnumType.OECD_12.equals(t)
				|| OECDDocTypeIndicEnumType.OECD_13.equals(t);
	}

	@Override
	@Migrated
	public void validateAccountBalance(MonAmntType balance, boolean isClosed, String acctNum, List<String> errors) {
		// A missing balance element and a missing value give different messages. The currency and
		// hook checks run only for a present element.
		if (Objects.isNull(balance)) {
			errors.add("No account balance for account: " + acctNum);
		} else {
			if (Objects.isNull(balance.getValue())) {
				errors.add("Missing Account balance for account no: " + acctNum);
			} else if (isClosed && balance.getValue().compareTo(BigDecimal.ZERO) != 0) {
				errors.add("Account closed, but balance <> 0 for: " + acctNum);
			} else if (balance.getValue().signum() < 0) {
				// CRS status message 60002: a negative balance is invalid.
				errors.add("Negative account balance for: " + acctNum
						+ " - a negative balance or value must be reported as zero"
						+ " (OECD status message 60002).");
			}
			if (Objects.isNull(balance.getCurrCode())) {
				errors.add("Missing Currency Code for account no: " + acctNum);
			}
			validateManagedAccountBalance(balance, isClosed, acctNum, errors);
		}
	}

	@Override
	@Migrated
	public void validateDocSpec(DocSpecType docSpec, List<String> errors, CrsMessageTypeIndicEnumType msgType,
								String elementID, boolean checkTIN, boolean checkDocRefIDs) {
		// This public overload treats the element as an account report, so OECD0 is rejected; the
		// Reporting FI path calls the seven-argument form with true.
		validateDocSpec(docSpec, errors, msgType, elementID, checkTIN, checkDocRefIDs, false);
	}

	/**
	 * @param reportingFI whether the element is the Reporting FI - only there a DocTypeIndic
	 *                    OECD0 (Resent Data) is allowed.
	 */
	protected void validateDocSpec(DocSpecType docSpec, List<String> errors, CrsMessageTypeIndicEnumType msgType,
								String elementID, boolean checkTIN, boolean checkDocRefIDs, boolean reportingFI) {
		if (Objects.nonNull(docSpec)) {
			OECDDocTypeIndicEnumType docType = docSpec.getDocTypeIndic();
			// OECD0 (Resent Data) only for the Reporting FI
			if (!reportingFI && OECDDocTypeIndicEnumType.OECD_0.equals(docType)) {
				errors.add("Document type OECD0 - Resent Data is only allowed for the Reporting FI, not for the account report: " + elementID);
			}
			// CorrMessageRefId in the Doc Spec is not allowed unless the scheme allows it
			// (OECD status message 80006).
			if (!allowsCorrMessageRefIdInDocSpec() && !isNullOrEmptyOrOnlySpaces(docSpec.getCorrMessageRefId())) {
				// With the default of allowsCorrMessageRefIdInDocSpec, any non-blank value here is
				// an error for every element type.
				errors.add("The Corresponding Message Reference ID (CorrMessageRefId) is not allowed "
						+ "in the Doc Spec for CRS (OECD status message 80006): " + elementID);
			}
			// A new element (OECD1/OECD11) must not carry a CorrDocRefId
			// (OECD status message 80004).
			if ((OECDDocTypeIndicEnumType.OECD_1.equals(docType) || OECDDocTypeIndicEnumType.OECD_11.equals(docType))
					&& !isNullOrEmptyOrOnlySpaces(docSpec.getCorrDocRefId())) {
				errors.add("An element with new data (OECD1/OECD11) must not contain a Corresponding "
						+ "Document Reference ID (OECD status message 80004): " + elementID);
			}
			// the DocRefId must be unique within the message
			if (Objects.nonNull(seenDocRefIds) && !isNullOrEmpty(docSpec.getDocRefId())
					&& !seenDocRefIds.add(docSpec.getDocRefId())) {
				// Set.add returns false on the second occurrence, so the first element passes and
				// each later duplicate is reported. Example: two accounts with DocRefId A give one
				// error naming the second account.
				errors.add("Document Reference ID is used more than once in this message: "
						+ docSpec.getDocRefId() + " (element: " + elementID + ")");
			}
			// the CorrDocRefId is collected here and checked in isValid once all
			// DocRefIds of the message are known
			collectCorrDocRefId(docSpec.getCorrDocRefId(), elementID);
			// CRS701 and CRS708 accept OECD1, OECD11, OECD10 and OECD0; CRS702 accepts OECD2,
			// OECD3, OECD12, OECD13, OECD10 and OECD0. A null DocTypeIndic fails both lists, and
			// CRS703 is not restricted here. Example: CRS701 with an OECD2 account report is an
			// error.
			if ((CrsMessageTypeIndicEnumType.CRS_701.equals(msgType) || CrsMessageTypeIndicEnumType.CRS_708.equals(msgType))
					&& (!OECDDocTypeIndicEnumType.OECD_1.equals(docType) && !OECDDocTypeIndicEnumType.OECD_11.equals(docType)
					&& !OECDDocTypeIndicEnumType.OECD_10.equals(docType)
					&& !OECDDocTypeIndicEnumType.OECD_0.equals(docType))) {
				errors.add("Message Type " + msgType.value() + " must contain documents of Type OECD1 or OECD 11");
			}
			if (CrsMessageTypeIndicEnumType.CRS_702.equals(msgType)
					&& (!OECDDocTypeIndicEnumType.OECD_2.equals(docType) && !OECDDocTypeIndicEnumType.OECD_3.equals(docType)
					&& !OECDDocTypeIndicEnumType.OECD_12.equals(docType)
					&& !OECDDocTypeIndicEnumType.OECD_13.equals(docType) && !OECDDocTypeIndicEnumType.OECD_10.equals(docType)
					&& !OECDDocTypeIndicEnumType.OECD_0.equals(docType))) {
				errors.add("Message Type CRS702 must contain documents of Type OECD2 or OECD3");
			}
			// Corrections and deletions, production or test, need a CorrDocRefId. Whether it
			// refers to a DocRefId of the message is decided after the walk from the values
			// collected above.
			if ((OECDDocTypeIndicEnumType.OECD_2.equals(docType) || OECDDocTypeIndicEnumType.OECD_3.equals(docType)
					|| OECDDocTypeIndicEnumType.OECD_12.equals(docType) || OECDDocTypeIndicEnumType.OECD_13.equals(docType))
					&& isNullOrEmpty(docSpec.getCorrDocRefId())) {
				errors.add("If a document type of corrected data or deletion of data is selected, then a corresponding document reference ID must be set for element: " + elementID);
			}
			// Missing DocRefIds are reported only with checkDocRefIDs, while the uniqueness check
			// above runs regardless of the flag.
			if (checkDocRefIDs && isNullOrEmpty(docSpec.getDocRefId())) {
				errors.add("Missing Document Reference ID for element: " + elementID);
			}
			validateManagedDocSpec(docSpec, checkTIN, checkDocRefIDs, elementID, errors);
		}
	}

	@Override
	public TinRules tinRule() {
		// Default implementation, override for countries with special TIN rules.
		return TinRules.DEFAULT;
	}

	/**
	 * Default rule, see {@link FileNamingRules#DEFAULT}.
	 */
	@Override
	public FileNamingRules fileNameRule() {
		return FileNamingRules.DEFAULT;
	}

	/**
	 * Default rule, see {@link DocRefIdRules#CRS}.
	 */
	@Override
	public DocRefIdRules getDocRefIDRule() {
		return DocRefIdRules.CRS;
	}

	/**
	 * Same rule as {@link #getDocRefIDRule()}.
	 */
	@Override
	public DocRefIdRules getAccountHolderDocRefIDRule() {
		// Derived from getDocRefIDRule, so overriding that one method also changes the account
		// holder and Reporting FI rules unless these are overridden too.
		return getDocRefIDRule();
	}

	/**
	 * Same rule as {@link #getDocRefIDRule()}.
	 */
	@Override
	public DocRefIdRules getReportingFIDocRefIDRule() {
		return getDocRefIDRule();
	}

	/**
	 * Default rule, see {@link MessageRefIdRules#CRS}.
	 */
	@Override
	public MessageRefIdRules getMsgRefIDRule() {
		return MessageRefIdRules.CRS;
	}

}
