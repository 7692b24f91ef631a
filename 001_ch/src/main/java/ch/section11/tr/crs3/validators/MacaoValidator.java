/*
 * Validates a Macao CRS message document and gathers readable error and warning texts into a
 * caller-supplied list instead of throwing. isValid first checks the message header, then walks
 * down from the body through the reporting group and each account report to its document spec,
 * account holder, controlling persons and payments, and on to names and addresses. The document's
 * schema version is worked out once and passed down, so fields that exist only from 1.4 on are
 * required for newer documents and flagged as dropped for older ones. The getter overrides supply
 * the Macao rules and default codes to the base class. The injected MacaoUtils builds the person
 * and organisation names used in messages.
 */
package ch.section11.tr.crs3.validators;

import ch.section11.tr.crs.mo.MacaoUtils;
import ch.section11.tr.mo.AccountHolderType;
import ch.section11.tr.mo.AcctNumberTypeEnumType;
import ch.section11.tr.mo.AddressFixType;
import ch.section11.tr.mo.AddressFreeType;
import ch.section11.tr.mo.AddressType;
import ch.section11.tr.mo.ControllingPersonType;
import ch.section11.tr.mo.CorrectableAccountReportType;
import ch.section11.tr.crs3.CountryCodeType;
import ch.section11.tr.mo.CrsAcctHolderTypeEnumType;
import ch.section11.tr.mo.CrsBodyType;
import ch.section11.tr.mo.CrsMessageTypeIndicEnumType;
import ch.section11.tr.crs3.CurrCodeType;
import ch.section11.tr.mo.DocSpecType;
import ch.section11.tr.mo.FIAccountNumberType;
import ch.section11.tr.mo.MOAEOI;
import ch.section11.tr.mo.MessageSpecType;
import ch.section11.tr.mo.MonAmntType;
import ch.section11.tr.mo.NameOrganisationType;
import ch.section11.tr.mo.NamePersonType;
import ch.section11.tr.mo.OECDDocTypeIndicEnumType;
import ch.section11.tr.mo.OrganisationINType;
import ch.section11.tr.mo.OrganisationPartyType;
import ch.section11.tr.mo.PaymentType;
import ch.section11.tr.mo.PersonPartyType;
import ch.section11.tr.util.DocRefIdRules;
import ch.section11.tr.util.FileNamingRules;
import ch.section11.tr.util.MessageRefIdRules;
import ch.section11.tr.util.TinRules;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.inject.Inject;
import javax.xml.bind.JAXBElement;

import org.apache.commons.validator.routines.IBANValidator;
import org.apache.commons.validator.routines.checkdigit.ISINCheckDigit;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Binds the base validator to the Macao document root and to the crs3 currency and country code
 * enums, which is why the default-code getters return those enum types.
 */
public class MacaoValidator extends AbstractBaseValidator<MOAEOI, CurrCodeType, CountryCodeType> {

    /** Logger for this class and subclasses. */
    protected static final Logger logger = LoggerFactory.getLogger(MacaoValidator.class);

    /**
     * Builds display names for individuals and organisations in messages; it must be injected
     * before any individual or organisation is validated, or the name lookups fail with a
     * NullPointerException.
     */
    @Inject
    MacaoUtils hkUtils;

    /**
     * True only when the document and its version are both present and the version compares at or
     * above MacaoUtils.MO_VERSION_1_4; a null document or null version counts as an older schema.
     */
    private boolean isVersion14(MOAEOI crsDoc) {
        return (Objects.nonNull(crsDoc) && Objects.nonNull(crsDoc.getVersion())
            && crsDoc.getVersion().compareTo(MacaoUtils.MO_VERSION_1_4) >= 0);
    }

    /**
     * Null-safe unboxing for the optional Boolean flags on the account number: null and FALSE both
     * yield false.
     */
    protected static boolean isTrue(Boolean value) {
        return (Boolean.TRUE.equals(value));
    }

    /**
     * Returns -1 to the base class in place of a positive size limit, as getMaxAccountHolder does
     * below.
     */
    @Override
    public int getMaxFileSizeInMB() {
        return -1;
    }
    
    @Override
    public int getMaxAccountHolder() {
        return -1;
    }

    @Override
    public String getName() {
        return "Macao";
    }

    @Override
    public CountryCodeType getDefaultCountryCode() {
        return CountryCodeType.MO;
    }

    @Override
    public CurrCodeType getDefaultCurrencyCode() {
        return CurrCodeType.USD;
    }

    /**
     * One UUID rule serves general, account-holder and reporting-FI DocRefIDs, since the two
     * getters below delegate here.
     */
    @Override
    public DocRefIdRules getDocRefIDRule() {
        return DocRefIdRules.UUID;
    }

    @Override
    public DocRefIdRules getAccountHolderDocRefIDRule() {
        return getDocRefIDRule();
    }

    @Override
    public DocRefIdRules getReportingFIDocRefIDRule() {
        return getDocRefIDRule();
    }

    @Override
    public MessageRefIdRules getMsgRefIDRule() {
        return MessageRefIdRules.CRS_MO;
    }

    @Override
    public FileNamingRules fileNameRule() {
        return FileNamingRules.Macao;
    }

    @Override
    public TinRules tinRule() {
        return TinRules.MO_AEOI_ID;
    }

    /**
     * Checks the header fields independently, so one bad field does not stop the others being
     * reported; a missing header adds a single error and nothing else.
     */
    public void validateMessageSpec(final MessageSpecType mSpec, List<String> errors) {
        if (Objects.nonNull(mSpec)) {
            final String aeoiID = mSpec.getAeoiId();
            if (isNullOrEmpty(aeoiID)) {
                errors.add("AEOI ID of reporting FI needs to be set");
            } else {
                // The format test is done by the TinRules value from tinRule, so changing tinRule
                // also changes which AEOI IDs pass here; the message text states the expected
                // pattern.
                if (!tinRule().isValid(aeoiID)) {
                    errors.add("AEOI ID has a wrong format. Expected format: [0-9]{4}");
                }
            }

            String fiName =  mSpec.getFIName();
            if (isNullOrEmpty(fiName)) {
                errors.add("Name of the FI as registered in the AEOI Portal needs to be set");
            }
            String attNote = mSpec.getAttentionNote();
            // Optional fields are checked only for length, e.g. a 151-character note adds one
            // error quoting 151, while an absent note adds none.
            if (!isNullOrEmpty(attNote) && attNote.length() > 150) {
                errors.add("Attention Note exceeds length of 150 characters: " + attNote.length());
            }
            String cont = mSpec.getContact();
            if (!isNullOrEmpty(cont) && cont.length() > 120) {
                errors.add("Contact exceeds length of 120 characters: " + cont.length());
            }

            // The reference ID is mandatory and capped at 40 characters; its structure is governed
            // by getMsgRefIDRule, which is not applied here.
            final String msgRefI = mSpec.getMessageRefId();
            if (isNullOrEmpty(msgRefI)) {
                errors.add("Message Reference ID needs to be set");
            } else {
                if (msgRefI.length() > 40) {
                    errors.add("Message Reference exceeds length of 40 characters: " + msgRefI.length());
                }
            }

            if (Objects.isNull(mSpec.getMessageTypeIndic())) {
                errors.add("Message Type Indicator needs to be set");
            }

            // Only presence of the return year is checked, not its range.
            final BigInteger returnYear = mSpec.getReturnYear();
            if (Objects.isNull(returnYear)) {
                errors.add("Return Year is missing");
            }

            // check for forbidden characters
            checkForbiddenCharacters(fiName, "FI Name", errors);
            // These label-tagged calls run even when a field is null or empty, so
            // checkForbiddenCharacters receives whatever the getter returned.
            checkForbiddenCharacters(attNote, "Attention Note", errors);
            checkForbiddenCharacters(cont, "Contact", errors);
            checkForbiddenCharacters(msgRefI, "Message Reference ID", errors);
        } else {
            errors.add("Message Header (MessageSpec_Type) element is missing.");
        }
    }

    /**
     * First step of the body chain: body, then reporting group, then account report list, then
     * each report; each level reports its own absence and stops descending there.
     */
    public void validateCrsBody(final CrsBodyType crsBody, final CrsMessageTypeIndicEnumType msgType,
        final boolean isV14, List<String> errors) {
        if (Objects.nonNull(crsBody)) {

            final CrsBodyType.ReportingGroup repGrp = crsBody.getReportingGroup();
            validateReportingGroup(repGrp, msgType, isV14, errors);

        } else {
            errors.add("No CRS Body element found: At least one account report needs to be added.");
            logger.error("Given CRS Body element is null.");
        }
    }

    /**
     * A missing reporting group is reported as having no account reports, since nothing below it
     * can be checked.
     */
    public void validateReportingGroup(final CrsBodyType.ReportingGroup repGrp, final CrsMessageTypeIndicEnumType msgType,
        final boolean isV14, List<String> errors) {
        if (Objects.nonNull(repGrp)) {

            final List<CorrectableAccountReportType> accReprtList = repGrp.getAccountReport();
            validateAccountReportList(accReprtList, msgType, isV14, errors);

        } else {
            errors.add("No Reporting Group element found: At least one account report needs to be added.");
            logger.error("Given CRS Body element is null.");
        }
    }

    /**
     * A null list and an empty list both produce the same single error; otherwise every report is
     * validated in order and errors accumulate.
     */
    public void validateAccountReportList(final List<CorrectableAccountReportType> acctRepList,
        final CrsMessageTypeIndicEnumType msgType, final boolean isV14, List<String> errors) {
        if (Objects.nonNull(acctRepList) && !acctRepList.isEmpty()) {

            for (CorrectableAccountReportType acctRep : acctRepList) {
                validateAccountReport(acctRep, msgType, isV14, errors);
            }
        } else {
            errors.add("No account report found: At least one account needs to be reported.");
            logger.error("Given CRS Body element is null.");
        }
    }

    /**
     * A null report is skipped without an error. Otherwise the account number is checked first
     * because its value becomes the label appended to every later message for this report.
     */
    public void validateAccountReport(final CorrectableAccountReportType acctRep,
        final CrsMessageTypeIndicEnumType msgType, final boolean isV14, List<String> errors) {
        if (Objects.nonNull(acctRep)) {

            // Placeholder label used in messages when the report has no usable account number.
            String accountNumber = "Account Number N/A";
            final FIAccountNumberType acctNum = acctRep.getAccountNumber();
            // A null number object, a null value and an empty string are all treated as no number,
            // and then the balance, format and character checks are skipped too.
            if (Objects.isNull(acctNum) || Objects.isNull(acctNum.getValue()) || acctNum.getValue().isEmpty()) {
                errors.add("Account without number found. If exceptionally there is no account numbering system, FIs need to provide a unique identifier to identify each account as this is a Validation element");
            } else {
                // The closed-account flag comes from the account number element, so a null flag
                // counts as open.
                validateAccountBalance(acctRep.getAccountBalance(),
                        isTrue(acctNum.isClosedAccount()), acctNum.getValue(), errors);

                validateAccountNumber(acctNum, errors);
                checkForbiddenCharacters(acctNum.getValue(), "Account Number", errors);
                accountNumber = acctNum.getValue();
            }

            // DD Procedure, Account Type and Joint Account only exist as of v1.4; before that they are reported as dropped
            // if DD Procedure or Account Type are missing in v1.4+, error
            if (isV14) {
                // From 1.4 on, DD Procedure and Account Type must be present; Joint Account is
                // optional but, when given, its holder count must lie in 1..200, so 0 and 201 each
                // add an error and 2 passes.
                if (Objects.isNull(acctRep.getDDProcedure()))
                    errors.add("DD Procedure is mandatory as of schema version 1.4. Account: " + accountNumber);
                if (Objects.isNull(acctRep.getAccountType()))
                    errors.add("Account Type is mandatory as of schema version 1.4. Account: " + accountNumber);
                if (Objects.nonNull(acctRep.getJointAccount())) {
                    int holders = acctRep.getJointAccount().getNumber();
                    if (holders < 1 || holders > 200)
                        errors.add("Number of joint account holders must be between 1 and 200, found " + holders + ". Account: " + accountNumber);
                }
            } else {
                // For older schemas any of the three 1.4-only elements triggers one shared
                // warning, even if only one of them is set.
                if (Objects.nonNull(acctRep.getDDProcedure())
                || Objects.nonNull(acctRep.getAccountType())
                || Objects.nonNull(acctRep.getJointAccount()))
                    errors.add("DD Procedure, Account Type and Joint Account do not exist before schema version 1.4 and will be dropped on export. Account: " + accountNumber);
            }

            // The message type from the header decides which DocTypeIndic values are allowed for
            // this report.
            validateDocSpec(acctRep.getDocSpec(), errors, msgType, accountNumber);

            // The undocumented flag is taken from the account number; with no number element it is
            // false, so the MO country rules are not applied.
            validateAccountHolder(acctRep.getAccountHolder(), accountNumber,
                    (Objects.nonNull(acctNum) && isTrue(acctNum.isUndocumentedAccount())), isV14,
                    errors);

            final List<ControllingPersonType> ctrPrsList = acctRep.getControllingPerson();
            // CRS101 holders need at least one controlling person, and any other non-null holder
            // type must have none; when the holder or its type is absent, the first branch is
            // skipped and the second applies to a null type too.
            if (Objects.nonNull(acctRep.getAccountHolder())
                    && CrsAcctHolderTypeEnumType.CRS_101.equals(acctRep.getAccountHolder().getAcctHolderType())) {
                if (Objects.isNull(ctrPrsList) || ctrPrsList.isEmpty()) {
                    errors.add("For CRS101 a controlling person must be provided.  Account: " + accountNumber);
                }
            } else if (Objects.nonNull(acctRep.getAccountHolder())
                    && !CrsAcctHolderTypeEnumType.CRS_101.equals(acctRep.getAccountHolder().getAcctHolderType())
                    && Objects.nonNull(ctrPrsList) && !ctrPrsList.isEmpty()) {
                // The message names CRS102/3, but the branch fires for every holder type other
                // than CRS101, including a null type.
                errors.add("For CRS102/3 no controlling person must be provided.  Account: " + accountNumber);
            }

            // Each controlling person is still validated even if the CRS101 rule above already
            // failed.
            if (Objects.nonNull(ctrPrsList)) {
                for (final ControllingPersonType controllingPersonType : ctrPrsList) {
                    validateCtrlPerson(controllingPersonType, accountNumber, isV14, errors);
                }
            }

            // Null entries in the payment list are skipped; each other payment is checked for
            // type, amount and currency separately.
            final List<PaymentType> payList = acctRep.getPayment();
            for (final PaymentType paymentType : payList) {
                if (Objects.nonNull(paymentType)) {
                    if (Objects.isNull(paymentType.getType()))
                        errors.add("Payment type must not be blank. Account: " + accountNumber);
                    // A missing amount object, a missing value or a value below zero all give the
                    // same error; BigDecimal.compareTo returns -1 for less, so -0.01 fails and
                    // 0.00 passes.
                    if (Objects.isNull(paymentType.getPaymentAmnt()) || Objects.isNull(paymentType.getPaymentAmnt().getValue())
                        || paymentType.getPaymentAmnt().getValue().compareTo(new BigDecimal("0")) == -1) {
                        errors.add("Payment amount must not be blank or negative. Where the payment involved is negative, the payment amount should be reported as zero. Account: " + accountNumber);
                    }
                    // A missing amount object is reported here again as a missing currency, so one
                    // payment with no amount adds two errors.
                    if (Objects.isNull(paymentType.getPaymentAmnt()) || Objects.isNull(paymentType.getPaymentAmnt().getCurrCode()))
                        errors.add("Payment must have a currency set. Account: " + accountNumber);
                }
            }
        }
    }

    /**
     * A null DocSpec is skipped without any error. The checks below are independent, so one
     * DocSpec can collect several errors.
     */
    public void validateDocSpec(final DocSpecType docSpec, List<String> errors, final CrsMessageTypeIndicEnumType msgType,
        final String elementID) {
        if (Objects.isNull(docSpec))
            return;

        final OECDDocTypeIndicEnumType docType = docSpec.getDocTypeIndic();

        // New-data messages (CRS701) accept only OECD1 or OECD11; a null DocTypeIndic matches
        // neither and is reported.
        if (CrsMessageTypeIndicEnumType.CRS_701.equals(msgType)) {
            if (!OECDDocTypeIndicEnumType.OECD_1.equals(docType) && !OECDDocTypeIndicEnumType.OECD_11.equals(docType)) {
                errors.add("Message Type CRS701 must contain documents of Type OECD1 or OECD 11");
            }
        }

        // Correction messages (CRS702) accept only OECD2, OECD3, OECD12 or OECD13. With a null
        // message type neither of these checks runs.
        if (CrsMessageTypeIndicEnumType.CRS_702.equals(msgType)) {
            if (!OECDDocTypeIndicEnumType.OECD_2.equals(docType) && !OECDDocTypeIndicEnumType.OECD_3.equals(docType)
                && !OECDDocTypeIndicEnumType.OECD_12.equals(docType) && !OECDDocTypeIndicEnumType.OECD_13.equals(docType)) {
                errors.add("Message Type CRS702 must contain documents of Type OECD2/12 or OECD3/13");
            }
        }

        // elementID here is the account number label from validateAccountReport, so the message
        // names the account whose DocSpec lacks a reference.
        if (isNullOrEmpty(docSpec.getDocRefId())) {
            errors.add("Missing Document Reference ID for element: " + elementID);
        }

        // New documents must leave all three correction references empty; any single one set is
        // enough to add the error.
        if (OECDDocTypeIndicEnumType.OECD_1.equals(docType) || OECDDocTypeIndicEnumType.OECD_11.equals(docType)) {
            if (!isNullOrEmpty(docSpec.getCorrAccountNumber()) || !isNullOrEmpty(docSpec.getCorrDocRefId())
                || !isNullOrEmpty(docSpec.getCorrMessageRefId())) {
                errors.add("For OECD1 and OECD11, the CorrFileSerialNumber, CorrDocRefId and CorrAccountNumber must be omitted for element: "
                    + elementID);
            }
        }

        // Corrections and deletions must carry all three correction references; any single one
        // missing adds the error. Other DocTypeIndic values skip both rules.
        if (OECDDocTypeIndicEnumType.OECD_2.equals(docType) || OECDDocTypeIndicEnumType.OECD_3.equals(docType)
            || OECDDocTypeIndicEnumType.OECD_12.equals(docType) || OECDDocTypeIndicEnumType.OECD_13.equals(docType)) {
            if (isNullOrEmpty(docSpec.getCorrAccountNumber()) || isNullOrEmpty(docSpec.getCorrDocRefId())
                || isNullOrEmpty(docSpec.getCorrMessageRefId())) {
                errors.add("For OECD2/3 and OECD12/3, the CorrFileSerialNumber, CorrDocRefId and CorrAccountNumber must be specified for element: "
                    + elementID);
            }
        }
    }

    /**
     * A missing balance element adds one error and skips the value and currency checks; otherwise
     * value and currency are checked separately.
     */
    public void validateAccountBalance(final MonAmntType balance, final boolean isClosed,
        final String acctNum, List<String> errors) {
        if (Objects.isNull(balance)) {
            errors.add("No account balance for account: " + acctNum);
        } else {
            if (Objects.isNull(balance.getValue())) {
                errors.add("Missing Account balance for account no: " + acctNum);
            } else {
                // compareTo is used rather than equals so that 0.00 counts as zero regardless of
                // scale. A closed account with 5.00 gets the closed-account error; because of the
                // else-if, a closed account with -3 gets only that error and not the
                // negative-balance one.
                if (isClosed && balance.getValue().compareTo(new BigDecimal("0")) != 0) {
                    errors.add("Account closed, but balance <> 0 for: " + acctNum);
                } else if (balance.getValue().compareTo(new BigDecimal("0")) == -1) {
                    errors.add("An account with a balance or value that is negative must be reported as having an account balance or value equal to zero. For: " + acctNum);
                }
            }

            // Reached even when the value is missing, so one balance can add both a value and a
            // currency error.
            if (Objects.isNull(balance.getCurrCode())) {
                errors.add("Missing Currency Code for account no: " + acctNum);
            }
        }
    }

    /**
     * Only two account number types get a format check: OECD601 values must pass the Commons
     * Validator IBAN check and OECD603 values the ISIN check digit; all other types are accepted
     * as is.
     */
    public void validateAccountNumber(final FIAccountNumberType accNumber, List<String> errors) {
        if (Objects.nonNull(accNumber)) {
            if (AcctNumberTypeEnumType.OECD_601.equals(accNumber.getAcctNumberType())
                && !IBANValidator.getInstance().isValid(accNumber.getValue())) {
                errors.add(accNumber.getValue() + " is not a valid IBAN");
            }
            if (AcctNumberTypeEnumType.OECD_603.equals(accNumber.getAcctNumberType())
                && !ISINCheckDigit.ISIN_CHECK_DIGIT.isValid(accNumber.getValue())) {
                errors.add(accNumber.getValue() + " is not a valid ISIN");
            }
        }
    }

    /**
     * Validates one account holder; the undocumented flag is passed on to the individual or
     * organisation checks, where it enforces the MO country code.
     */
    public void validateAccountHolder(final AccountHolderType acctHolder, final String elementID, final boolean isUndocumented, final boolean isV14, List<String> errors) {
        // A holder element with neither an individual nor an organisation counts as missing, and
        // no other holder check runs.
        if (Objects.isNull(acctHolder) || (Objects.isNull(acctHolder.getIndividual()) && Objects.isNull(acctHolder.getOrganisation())))
            errors.add("Report without Account Holder found. Account-Number: " + elementID);
        else {
            // Self Cert and Equity Interest Type only exist as of v1.4; before that they are reported as dropped
            // if Self Cert is missing in v1.4+, error
            if (isV14) {
                // From 1.4 on a missing Self-Certification is an error, while Equity Interest Type
                // stays optional.
                if (Objects.isNull(acctHolder.getSelfCert()))
                    errors.add("Self-Certification is mandatory as of schema version 1.4. Account: " + elementID);
            } else {
                // For older schemas a Self-Certification or any Equity Interest Type entry
                // produces the shared dropped-on-export warning.
                if (Objects.nonNull(acctHolder.getSelfCert())
                || !acctHolder.getEquityInterestType().isEmpty())
                    errors.add("Self-Certification and Equity Interest Type do not exist before schema version 1.4 and will be dropped on export. Account: " + elementID);
            }

            // An individual takes precedence: when both an individual and an organisation are
            // present, only the individual is validated.
            if (Objects.nonNull(acctHolder.getIndividual())) {
                validateIndividual(acctHolder.getIndividual(), isUndocumented, errors);
            } else {
                // For an organisation without holder type only the type error is added; the
                // residence-country rule needs the type and is skipped.
                if (Objects.isNull(acctHolder.getAcctHolderType())) {
                    errors.add("No account holder type specified for: " + hkUtils.getOrganisationName(acctHolder.getOrganisation()));
                } else {
                    OrganisationPartyType orga = acctHolder.getOrganisation();
                    // CRS101 entities are exempt; for other types the residence list must be
                    // non-null, non-empty and have a non-null first entry.
                    if (!CrsAcctHolderTypeEnumType.CRS_101.equals(acctHolder.getAcctHolderType())
                            && (Objects.isNull(orga.getResCountryCode()) || orga.getResCountryCode().isEmpty() || Objects.isNull(orga.getResCountryCode().get(0)))) {
                        errors.add("ResCountryCode must not be left blank for CRS102 or CRS103 entities. Organisation: " + hkUtils.getOrganisationName(orga));
                    }
                }
                // The organisation is validated whether or not the holder type checks above
                // passed.
                validateOrganisation(acctHolder.getOrganisation(), isUndocumented, errors);
            }
        }
    }

    /**
     * Checks names, addresses and residence countries of an account-holder individual; a null
     * person adds nothing.
     */
    public void validateIndividual(final PersonPartyType person, final boolean isUndocumented, List<String> errors) {
        if (Objects.isNull(person))
            return;

        final List<NamePersonType> nameList = person.getName();
        if (Objects.isNull(nameList) || nameList.isEmpty()) {
            errors.add("Individual without name found");
        }
        for (final NamePersonType namePersonType : nameList) {
            validatePersonName(namePersonType, errors);
        }

        final String name = hkUtils.getIndividualName(person);
        final List<AddressType> addressList = person.getAddress();
        if (Objects.isNull(addressList) || addressList.isEmpty()) {
            errors.add("Individual without address: " + name);
        }
        for (final AddressType addressType : addressList) {
            validateAddress(addressType, name, isUndocumented, errors);
        }

        final List<CountryCodeType> resCountryList = person.getResCountryCode();
        if (Objects.isNull(resCountryList) || resCountryList.isEmpty()) {
            errors.add("Missing Residence Country code for individual: " + name);
        }
        // For undocumented accounts the first residence country must be MO: an empty list adds
        // both this error and the missing-country error above, and a list starting with any other
        // code fails even if MO appears later.
        if (isUndocumented && (isNullOrEmpty(resCountryList) || !CountryCodeType.MO.equals(resCountryList.get(0)))) {
            errors.add("For undocumented accounts, the code MO should be used for the residence country code. Individual: " + name);
        }
    }

    /**
     * Checks the controlling person's type list, its version-specific Self-Certification and then
     * its individual data.
     */
    public void validateCtrlPerson(final ControllingPersonType cp, final String elementID, boolean isV14, List<String> errors) {
        if (Objects.isNull(cp))
            return;

        // A null or empty type list is reported here.
        if (Objects.isNull(cp.getCtrlgPersonType()) || cp.getCtrlgPersonType().isEmpty()) {
            errors.add("Controlling person without type. Account: " + elementID);
        }

        // Self Cert only exists as of v1.4; before that it is reported as dropped
        // if it is missing in v1.4+, error
        if (isV14) {
            if (Objects.isNull(cp.getSelfCert()))
                errors.add("Self-Certification of the controlling person is mandatory as of schema version 1.4. Account: " + elementID);
        } else {
            // For pre-1.4 schemas a Self-Certification is flagged as dropped, and more than one
            // type is flagged because only the first is exported, e.g. two types yield a warning
            // quoting 2.
            if (Objects.nonNull(cp.getSelfCert()))
                errors.add("Self-Certification of the controlling person does not exist before schema version 1.4 and will be dropped on export. Account: " + elementID);
            // only the first person type is inserted when converted to a previous version. warn of potential data loss.
            if (cp.getCtrlgPersonType().size() > 1)
                errors.add("Schema version 1.3 and earlier allow only one controlling person type, found " + cp.getCtrlgPersonType().size() + ". Only the first one will be exported. Account: " + elementID);
        }

        // Controlling persons are always validated as individuals, using the controlling-person
        // variant of the checks.
        validateCPIndividual(cp.getIndividual(), errors);
    }

    /**
     * Mirrors validateIndividual for controlling persons but has no undocumented-account rules, so
     * no MO country code is required.
     */
    public void validateCPIndividual(final PersonPartyType person, List<String> errors) {
        if (Objects.isNull(person))
            return;

        final List<NamePersonType> nameList = person.getName();
        if (Objects.isNull(nameList) || nameList.isEmpty()) {
            errors.add("Controlling Persion without name found");
        }
        for (final NamePersonType namePersonType : nameList) {
            validatePersonName(namePersonType, errors);
        }

        final String name = hkUtils.getIndividualName(person);
        final List<AddressType> addressList = person.getAddress();
        if (Objects.isNull(addressList) || addressList.isEmpty()) {
            errors.add("Controlling person without address: " + name);
        }
        for (final AddressType addressType : addressList) {
            // Passes false as the undocumented flag so the MO address-country rule never applies
            // to controlling persons.
            validateAddress(addressType, name, false, errors);
        }

        final List<CountryCodeType> resCountryList = person.getResCountryCode();
        if (Objects.isNull(resCountryList) || resCountryList.isEmpty()) {
            errors.add("Missing Residence Country code for controlling person: " + name);
        }
    }

    /**
     * Checks names, addresses and identification numbers of an organisation; the undocumented flag
     * affects only the address country checks.
     */
    public void validateOrganisation(final OrganisationPartyType orga, final boolean isUndocumented,
        List<String> errors) {
        if (Objects.isNull(orga))
            return;

        final List<NameOrganisationType> nameList = orga.getName();
        if (Objects.isNull(nameList) || nameList.isEmpty()) {
            errors.add("Organization without name found");
        }
        for (final NameOrganisationType nameOrganisationType : nameList) {
            validateOrgaName(nameOrganisationType, errors);
        }

        final String name = hkUtils.getOrganisationName(orga);
        final List<AddressType> addressList = orga.getAddress();
        if (Objects.isNull(addressList) || addressList.isEmpty()) {
            errors.add("Organization without address: " + name);
        }
        for (final AddressType addressType : addressList) {
            validateAddress(addressType, name, isUndocumented, errors);
        }

        // Identification numbers are optional: null entries are skipped, and each present entry
        // must have a non-empty value.
        final List<OrganisationINType> inList = orga.getIN();
        if (Objects.nonNull(inList)) {
            for (final OrganisationINType organisationINType : inList) {
                if (Objects.nonNull(organisationINType)) {
                    if (isNullOrEmpty(organisationINType.getValue())) {
                        errors.add("Organisation IN must contain a value: " + name);
                    }
                }
            }
        }
    }

    /**
     * First and last names are both mandatory and reported separately, and the middle name is only
     * checked for characters; a null name entry is skipped.
     */
    public void validatePersonName(final NamePersonType name, List<String> errors) {
        if (Objects.isNull(name))
            return;

        // A name with neither first nor last name adds two errors.
        if (isNullOrEmpty(name.getFirstName())) {
            errors.add("Person with missing first name found.");
        }
        if (isNullOrEmpty(name.getLastName())) {
            errors.add("Person with missing last name found.");
        }

        // check for forbidden characters
        checkForbiddenCharacters(name.getFirstName(), "First Name", errors);
        checkForbiddenCharacters(name.getMiddleName(), "Middle Name", errors);
        checkForbiddenCharacters(name.getLastName(), "Last Name", errors);
    }

    /**
     * A null name entry is skipped; otherwise an empty value is an error and the value is then
     * checked for forbidden characters.
     */
    public void validateOrgaName(final NameOrganisationType orgaName, List<String> errors) {
        if (Objects.isNull(orgaName))
            return;

        if (isNullOrEmpty(orgaName.getValue())) {
            errors.add("Organization without a name found.");
        }

        // check for forbidden characters
        checkForbiddenCharacters(orgaName.getValue(), "Organisation Name", errors);
    }

    /**
     * Address content is a mixed JAXB list told apart by local element name; it must hold a
     * non-nil CountryCode and at least one AddressFix or AddressFree.
     */
    public void validateAddress(final AddressType address, final String elementID,
        final boolean isUndocumented, List<String> errors) {
        if (Objects.isNull(address))
            return;

        final List<JAXBElement<?>> addrContent = address.getContent();
        if (Objects.isNull(addrContent) || addrContent.isEmpty()) {
            errors.add("Empty address found for: " + elementID);
        } else {
            boolean ccFound = false;
            boolean addrFound = false;
            for (final JAXBElement<?> jaxbElement : addrContent) {
                // Elements with other local names are ignored, and both address forms may appear
                // and are each validated.
                if ("AddressFix".equals(jaxbElement.getName().getLocalPart())) {
                    addrFound = true;
                    validateFixAddress((AddressFixType) jaxbElement.getValue(), elementID, errors);
                } else if ("CountryCode".equals(jaxbElement.getName().getLocalPart())) {
                    // ccFound is overwritten by each CountryCode element, so the last one decides.
                    // For undocumented accounts a nil element's value does not equal MO and is
                    // reported as well.
                    ccFound = !jaxbElement.isNil();

                    // For undocumented accounts, the code MO should be used for the address
                    // country code.
                    if (isUndocumented && !CountryCodeType.MO.equals((CountryCodeType) jaxbElement.getValue())) {
                        errors.add("For undocumented accounts, the code MO should be used as address country code. Check: " + elementID);
                    }
                } else if ("AddressFree".equals(jaxbElement.getName().getLocalPart())) {
                    addrFound = true;
                    validateFreeAddress((AddressFreeType) jaxbElement.getValue(), elementID, errors);
                }
            }
            // The two absence checks are independent, so an address with only unknown elements
            // adds both errors.
            if (!ccFound) {
                errors.add("No Country Code for Address found for: " + elementID);
            }
            if (!addrFound) {
                errors.add("No fix address nor free address found for: " + elementID);
            }
        }
    }

    /**
     * A free address needs at least one line, and every line is checked for forbidden characters
     * with a label naming the owner.
     */
    private void validateFreeAddress(final AddressFreeType freeAddress, final String elementID, List<String> errors) {
        if (Objects.isNull(freeAddress))
            return;
        // A null line list and an empty one take the same error branch, so the loop below never
        // runs on them.
        if (isNullOrEmpty(freeAddress.getLine()))
            errors.add("At least one line should be provided if user chooses to enter the data in AddressFree. Check: " + elementID);
        else {
            for (final String line : freeAddress.getLine())
                checkForbiddenCharacters(line, "Free address of " + elementID, errors);
        }
    }

    /**
     * City is the only mandatory fixed-address field; the other parts may be blank but are still
     * checked for characters.
     */
    public void validateFixAddress(final AddressFixType fixAddr, final String elementID, List<String> errors) {
        if (Objects.isNull(fixAddr))
            return;

        // For fixed address City information needs to be provided and information
        // can be partially provided (e.g., missing streets) but not completely left
        // blank (i.e., City cannot be blank)
        if (isNullOrEmpty(fixAddr.getCity())) {
            errors.add("Fix address without manadatory city found. Check: " + elementID);
        }

        // Each field gets a label combining the field name with the owner's name, so messages
        // point to the exact part of the address.
        checkForbiddenCharacters(fixAddr.getStreet(), "Street of " + elementID, errors);
        checkForbiddenCharacters(fixAddr.getBuildingIdentifier(), "Building of " + elementID, errors);
        checkForbiddenCharacters(fixAddr.getPostCode(), "Post Code of " + elementID, errors);
        checkForbiddenCharacters(fixAddr.getCity(), "City of " + elementID, errors);
        checkForbiddenCharacters(fixAddr.getCountrySubentity(), "Country Subentity of " + elementID, errors);
    }

    /**
     * Entry point that runs the full check and reports success as no errors added during this
     * call.
     */
    @Override
    public boolean isValid(MOAEOI crsDoc, boolean checkTIN, boolean checkDocRefID, List<String> errors) {
        // A null list is replaced locally so the checks can still run; the boolean result is then
        // correct, but the caller never receives the texts.
        if (Objects.isNull(errors))
            errors = new ArrayList<>();

        // Entries already in the list are not counted against this document: a list arriving with
        // 2 entries that grows to 3 returns false, while one still at 2 returns true.
        final int errorsCnt = errors.size();

        if (Objects.nonNull(crsDoc)) {

            validateMessageSpec(crsDoc.getMessageSpec(), errors);

            // With no header the message type is null, which turns off the CRS701 and CRS702
            // DocTypeIndic checks in validateDocSpec.
            final CrsMessageTypeIndicEnumType msgType = Objects.nonNull(crsDoc.getMessageSpec())
                    ? crsDoc.getMessageSpec().getMessageTypeIndic() : null;

            // The schema version is evaluated once here and passed down so every level applies the
            // same 1.4 rules.
            validateCrsBody(crsDoc.getCrsBody(), msgType, isVersion14(crsDoc), errors);

        } else {
            errors.add("Given CRS Document is null, no validation possible");
            logger.error("Given CRS Document is null.");
        }

        // True only when no entry was added during this call, so warnings such as the
        // dropped-on-export notes also make the result false.
        return (errors.size() <= errorsCnt);
    }
}
