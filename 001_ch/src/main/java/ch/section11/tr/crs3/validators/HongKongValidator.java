/*
 * Validates a Hong Kong CRS AEOI report object tree and collects readable error messages in a
 * caller-supplied list instead of throwing. isValid is the entry point. It checks the message
 * header, then walks down from the body to the reporting group and each account report. For each
 * account it checks the doc spec, balance, account number, holder, controlling persons and
 * payments. Individuals, controlling persons and organisations share the same name and address
 * checks. The header's message type indicator is passed down so each account's doc type can be
 * checked against it. The overrides give the base class its Hong Kong settings: country HK,
 * currency USD, UUID document references and HK message, file and TIN rules.
 */
package ch.section11.tr.crs3.validators;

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

public class HongKongValidator
		extends AbstractBaseValidator<AEOIReport, CurrCodeType, CountryCodeType> {

	protected final static Logger logger = LoggerFactory.getLogger(HongKongValidator.class);
	
	/**
	 * Helper that builds display names of individuals and organisations for error messages. It is
	 * dereferenced while validating account holders and parties, so it must be injected before any
	 * report with an account holder is validated.
	 */
	@Inject
	HKUtils hkUtils;

	@Override
	public int getMaxFileSizeInMB() {
	    return -1;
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
	    // Account holder and reporting FI references follow the same UUID rule as every other
	    // document reference.
	    return this.getDocRefIDRule();
	}

	@Override
	public DocRefIdRules getReportingFIDocRefIDRule() {
	    return this.getDocRefIDRule();
	}
	
	@Override
    public MessageRefIdRules getMsgRefIDRule() {
        return MessageRefIdRules.CRS_HK;
    }
	
	@Override
    public FileNamingRules fileNameRule() {
        return FileNamingRules.HongKong;
    }
	
	/**
	 * The AEOI ID of the reporting FI in the message header is checked against this rule.
	 */
	@Override
	public TinRules tinRule() {
	    return TinRules.HK_AEOI_ID;
	}

	/**
	 * Each header field is checked on its own and gives at most one message, so several faults in
	 * one header are all reported together. A null header gives just one message. The AEOI ID
	 * format is left to tinRule(), and the message text quotes the expected pattern.
	 */
	public void validateMessageSpec(MessageSpecType mSpec, List<String> errors) {
		if (Objects.nonNull(mSpec)) {
			String aeoiID = mSpec.getAeoiId();
			if (isNullOrEmpty(aeoiID)) {
				errors.add("AEOI ID of reporting FI needs to be set");
			} else {
				if (!this.tinRule().isValid(aeoiID))
					errors.add("AEOI ID has a wrong format. Expected format: [A-Z]{2}[0-9]{5}");
			}
			String fiName = mSpec.getFIName();
			if (isNullOrEmpty(fiName)) {
				errors.add("Name of the FI as registered in the AEOI Portal needs to be set");
			}
			String attNote = mSpec.getAttentionNote();
			// Attention note and contact are optional and are length-checked only when present.
			// For the note, 150 characters pass and 151 fail.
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
				// Limit is 40 characters, so a 41-character reference is reported together with
				// its actual length.
				if (msgRefI.length() > 40) {
					errors.add("Message Reference exceeds length of 40 characters: " + msgRefI.length());
				}
			}
			// Only presence is checked here; the indicator's value is used later, per account, by
			// validateDocSpec.
			if (Objects.isNull(mSpec.getMessageTypeIndic())) {
				errors.add("Message Type Indicator needs to be set");
			}
			BigInteger returnYear = mSpec.getReturnYear();
			if (Objects.isNull(returnYear)) {
				errors.add("Return Year is missing");
			}
			
		} else {
			errors.add("Message Header (MessageSpec_Type) element is missing.");
		}
	}

	/**
	 * A null body gives one error and stops the descent; otherwise the reporting group is passed
	 * on together with the message type.
	 */
	public void validateCrsBody(CrsBodyType crsBody, CrsMessageTypeIndicEnumType msgType, List<String> errors) {
		if (Objects.nonNull(crsBody)) {
			CrsBodyType.ReportingGroup repGrp = crsBody.getReportingGroup();
			validateReportingGroup(repGrp, msgType, errors);
		} else {
			errors.add("No CRS Body element found: At least one account report needs to be added.");
			logger.error("Given CRS Body element is null.");
		}
	}

	public void validateReportingGroup(CrsBodyType.ReportingGroup repGrp, CrsMessageTypeIndicEnumType msgType,
			List<String> errors) {
		if (Objects.nonNull(repGrp)) {
			List<CorrectableAccountReportType> accReprtList = repGrp.getAccountReport();
			validateAccountReportList(accReprtList, msgType, errors);
		} else {
			errors.add("No Reporting Group element found: At least one account report needs to be added.");
			logger.error("Given CRS Body element is null.");
		}
	}

	/**
	 * A null or empty list gives a single error. Otherwise every entry is validated in list order,
	 * so the errors keep the order of the reports.
	 */
	public void validateAccountReportList(List<CorrectableAccountReportType> acctRepList, CrsMessageTypeIndicEnumType msgType,
			List<String> errors) {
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
	 * A null report is skipped silently. The account number, or a placeholder when it is missing,
	 * is added to later messages so each error can be traced to its account. Balance and
	 * account-number checks run only when a number exists.
	 */
	public void validateAccountReport(CorrectableAccountReportType acctRep, CrsMessageTypeIndicEnumType msgType,
			List<String> errors) {
		if (Objects.nonNull(acctRep)) {
			// Placeholder used in messages when the report has no usable account number.
			String accountNumber = "Account Number N/A";
			FIAccountNumberType acctNum = acctRep.getAccountNumber();
			if (Objects.isNull(acctNum) || Objects.isNull(acctNum.getValue()) || acctNum.getValue().isEmpty()) {
				errors.add("Account without number found. If exceptionally there is no account numbering system, FIs need to provide a unique identifier to identify each account as this is a Validation element");
			} else {
				// The closed flag makes validateAccountBalance require a balance of exactly zero.
				this.validateAccountBalance(acctRep.getAccountBalance(),
											Objects.nonNull(acctNum) ? acctNum.isClosedAccount() : false,
											acctNum.getValue(),
											errors);
				this.validateAccountNumber(acctNum, errors);
				accountNumber = acctNum.getValue();
			}
			this.validateDocSpec(acctRep.getDocSpec(), errors, msgType, accountNumber);
			// The undocumented flag from the account number drives the HK residence rule for
			// individuals and the address country message.
			this.validateAccountHolder(acctRep.getAccountHolder(),
									   accountNumber,
									   Objects.nonNull(acctNum) ? acctNum.isUndocumentedAccount() : false,
									   errors);
			List<ControllingPersonType> ctrPrsList = acctRep.getControllingPerson();
			// A CRS101 holder must list at least one controlling person. Any other holder type
			// must list none. When the holder is null, neither rule applies.
			if (Objects.nonNull(acctRep.getAccountHolder())
							&& CrsAcctHolderTypeEnumType.CRS_101.equals(acctRep.getAccountHolder().getAcctHolderType())) {
				if (Objects.isNull(ctrPrsList) || ctrPrsList.isEmpty())
					errors.add("For CRS101 a controlling person must be provided.  Account: " + accountNumber );
			} else {
				if (Objects.nonNull(acctRep.getAccountHolder())
							&& !CrsAcctHolderTypeEnumType.CRS_101.equals(acctRep.getAccountHolder().getAcctHolderType())
							&& Objects.nonNull(ctrPrsList) && !ctrPrsList.isEmpty())
					errors.add("For CRS102/3 no controlling person must be provided.  Account: " + accountNumber);
			}
			// Every controlling person is validated whatever the holder type, so a person listed
			// where none is allowed still gets its own field errors.
			if (Objects.nonNull(ctrPrsList)) {
				for (ControllingPersonType controllingPersonType : ctrPrsList) {
					this.validateCtrlPerson(controllingPersonType, errors);
				}
			}
			List<PaymentType> payList = acctRep.getPayment();
			for (PaymentType paymentType : payList) {
				if (Objects.nonNull(paymentType)) {
					if (Objects.isNull(paymentType.getType()))
						errors.add("Payment type must not be blank. Account: " + accountNumber);
					// compareTo gives -1 only for values below zero, so 0 passes and -0.01 fails.
					// A missing amount object or value also fails with the same message.
					if (Objects.isNull(paymentType.getPaymentAmnt())
							|| Objects.isNull(paymentType.getPaymentAmnt().getValue())
							|| paymentType.getPaymentAmnt().getValue().compareTo( new BigDecimal("0")) == -1)
						errors.add("Payment amount must not be blank or negative. Where the payment involved is negative, the payment amount should be reported as zero. Account: " + accountNumber );
					// Currency is checked only when an amount object exists; a missing amount is
					// already reported above.
					if (Objects.nonNull(paymentType.getPaymentAmnt())
							&& Objects.isNull(paymentType.getPaymentAmnt().getCurrCode()))
						errors.add("Payment must have a currency set. Account: " + accountNumber);
				}
			}
		}
	}

	/**
	 * A null docSpec is ignored. The doc type is first matched against the message type: CRS701
	 * allows OECD1/11, and CRS702 allows OECD2/3/12/13. Then a DocRefId must be present. Finally
	 * come the correction fields: OECD1/11 must carry none of the three, and OECD2/3/12/13 must
	 * carry all of them. With a null message type only the last two rules apply. A null doc type
	 * fails both message-type rules but triggers neither correction rule.
	 */
	public void validateDocSpec(DocSpecType docSpec,
								List<String> errors,
								CrsMessageTypeIndicEnumType msgType,
								String elementID) {
		if (Objects.isNull(docSpec)) return;
		OECDDocTypeIndicEnumType docType = docSpec.getDocTypeIndic();
		if (CrsMessageTypeIndicEnumType.CRS_701.equals(msgType)) {
			if (!OECDDocTypeIndicEnumType.OECD_1.equals(docType)
					&& !OECDDocTypeIndicEnumType.OECD_11.equals(docType))
				errors.add("Message Type CRS701 must contain documents of Type OECD1 or OECD 11");
		}
		if (CrsMessageTypeIndicEnumType.CRS_702.equals(msgType)) {
			if (!OECDDocTypeIndicEnumType.OECD_2.equals(docType)
					&& !OECDDocTypeIndicEnumType.OECD_3.equals(docType)
					&& !OECDDocTypeIndicEnumType.OECD_12.equals(docType)
					&& !OECDDocTypeIndicEnumType.OECD_13.equals(docType)) {
				errors.add("Message Type CRS702 must contain documents of Type OECD2/12 or OECD3/13");
			}
		}
		if (isNullOrEmpty(docSpec.getDocRefId())) 
			errors.add("Missing Document Reference ID for element: " + elementID);
		if ((OECDDocTypeIndicEnumType.OECD_1.equals(docType) || OECDDocTypeIndicEnumType.OECD_11.equals(docType))
							&& (!isNullOrEmpty(docSpec.getCorrAccountNumber())
									|| !isNullOrEmpty(docSpec.getCorrDocRefId())
									|| !isNullOrEmpty(docSpec.getCorrFileSerialNumber()))) {
			errors.add("For OECD1 and OECD11, the CorrFileSerialNumber, CorrDocRefId and CorrAccountNumber must be omitted for element: " + elementID);
		}
		// One missing field is enough to fail. For example, an OECD2 document with CorrDocRefId
		// and CorrAccountNumber set but an empty CorrFileSerialNumber still gets this error.
		if ((OECDDocTypeIndicEnumType.OECD_2.equals(docType)
				|| OECDDocTypeIndicEnumType.OECD_3.equals(docType)
				|| OECDDocTypeIndicEnumType.OECD_12.equals(docType)
				|| OECDDocTypeIndicEnumType.OECD_13.equals(docType))
					&& (isNullOrEmpty(docSpec.getCorrAccountNumber())
							|| isNullOrEmpty(docSpec.getCorrDocRefId())
							|| isNullOrEmpty(docSpec.getCorrFileSerialNumber())
							)) {
			errors.add("For OECD2/3 and OECD12/3, the CorrFileSerialNumber, CorrDocRefId and CorrAccountNumber must be specified for element: " + elementID);
		}

	}

	/**
	 * A null balance object gives one message and also skips the currency check. For a present
	 * value, a closed account must be exactly zero; compareTo is used, so 0.00 counts as zero. An
	 * open account must not be negative. The currency code is checked on its own, even when the
	 * value is missing.
	 */
	public void validateAccountBalance(MonAmntType balance, boolean isClosed, String acctNum, List<String> errors) {
		if (Objects.isNull(balance)) {
			errors.add("No account balance for account: " + acctNum);
		} else {
			if (Objects.isNull(balance.getValue())) { 
				errors.add("Missing Account balance for account no: " + acctNum);
			} else {
				// A closed account at -5 takes this branch instead of the negative check, so it
				// gets only the closed-account message.
				if (isClosed && (balance.getValue().compareTo( new BigDecimal("0")) != 0)) {
					errors.add("Account closed, but balance <> 0 for: " + acctNum);
				} else {
					if (balance.getValue().compareTo( new BigDecimal("0")) == -1) {
						errors.add("An account with a balance or value that is negative must be reported as having an account balance or value equal to zero. For: " + acctNum);
					}
				}
			}
			if (Objects.isNull(balance.getCurrCode())) {
				errors.add("Missing Currency Code for account no: " + acctNum);
			}
		}
	}

	/**
	 * Only OECD601 numbers, checked as IBAN, and OECD603 numbers, checked by ISIN check digit, get
	 * format checks; other number types pass without one.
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
	 * An individual takes precedence, so when both individual and organisation are set, only the
	 * individual is validated. For an organisation the holder type must be set, and a non-CRS101
	 * entity needs a first residence country entry. The organisation's general checks run even
	 * when the type was missing.
	 */
	public void validateAccountHolder(AccountHolderType acctHolder,
										String elementID,
										boolean isUndocumented,
										List<String> errors) {
		if (Objects.isNull(acctHolder) ||
			(Objects.isNull(acctHolder.getIndividual()) && Objects.isNull(acctHolder.getOrganisation()))) {
			errors.add("Report without Account Holder found. Account-Number: " + elementID);
	    } else {
	    	if (Objects.nonNull(acctHolder.getIndividual())) {
	    		this.validateIndividual(acctHolder.getIndividual(), isUndocumented, errors);
	    	} else {
	    		if (Objects.isNull(acctHolder.getAcctHolderType()))
	    			errors.add("No account holder type specified for: "
	    					+ hkUtils.getOrganisationName(acctHolder.getOrganisation()));
	    		else {
	    			OrganisationPartyType orga = acctHolder.getOrganisation();
	    			// Only the first residence country entry is tested for null; later entries are
	    			// not inspected here.
	    			if (!CrsAcctHolderTypeEnumType.CRS_101.equals(acctHolder.getAcctHolderType()))
	    				if (Objects.isNull(orga.getResCountryCode())
	    						|| orga.getResCountryCode().isEmpty()
	    						|| Objects.isNull(orga.getResCountryCode().get(0)))
	    					errors.add("ResCountryCode must not be left blank for CRS102 or CRS103 entities. Organisation: " + hkUtils.getOrganisationName(orga));
	    		}
	    		this.validateOrganisation(acctHolder.getOrganisation(), isUndocumented, errors);
	    	}
	    }
	}

	/**
	 * A null person is skipped. Each present name and address is validated, and the display name
	 * from hkUtils labels the address and residence messages.
	 */
	public void validateIndividual(PersonPartyType person, boolean isUndocumented, List<String> errors) {
		if (Objects.isNull(person)) return;
		List<NamePersonType> nameList = person.getName();
		if (Objects.isNull(nameList) || nameList.isEmpty()) {
			errors.add("Individual without name found");
		}
		for (NamePersonType namePersonType : nameList) {
			this.validatePersonName(namePersonType, errors);
		}
		String name = hkUtils.getIndividualName(person);
		List<AddressType> addressList = person.getAddress();
		if (Objects.isNull(addressList) || addressList.isEmpty()) {
			errors.add("Individual without address: " + name);
		}
		for (AddressType addressType : addressList) {
			this.validateAddress(addressType, name, isUndocumented, errors);
		}
		List<CountryCodeType> resCountryList = person.getResCountryCode();
		if (Objects.isNull(resCountryList) || resCountryList.isEmpty()) {
			errors.add("Missing Residence Country code for individual: " + name);
		}
		// Only the first residence country is compared with HK, so for an undocumented account a
		// list of SG followed by HK fails.
		if (isUndocumented
				&& (isNullOrEmpty(resCountryList)
					|| !CountryCodeType.HK.equals(resCountryList.get(0)))) {
			errors.add("For undocumented accounts, the code HK should be used for the residence country code. Individual: " + name);
		}
	}

	/**
	 * A null entry is skipped. A missing type is reported, and then the individual is checked. A
	 * controlling person without an individual gets no further checks, since validateCPIndividual
	 * returns on null.
	 */
	public void validateCtrlPerson(ControllingPersonType cp, List<String> errors) {
		if (Objects.isNull(cp)) return;
		if (Objects.isNull(cp.getCtrlgPersonType())) {
			errors.add("Controlling person without type");
		}
		this.validateCPIndividual(cp.getIndividual(), errors);
	}

	/**
	 * Same checks as validateIndividual, but without the undocumented rules. Addresses are
	 * validated with isUndocumented false, so the HK address-country message never fires for
	 * controlling persons, and no HK residence rule applies.
	 */
	public void validateCPIndividual(PersonPartyType person, List<String> errors) {
		if (Objects.isNull(person)) return;
		List<NamePersonType> nameList = person.getName();
		if (Objects.isNull(nameList) || nameList.isEmpty()) {
			errors.add("Controlling Persion without name found");
		}
		for (NamePersonType namePersonType : nameList) {
			this.validatePersonName(namePersonType, errors);
		}
		String name = hkUtils.getIndividualName(person);
		List<AddressType> addressList = person.getAddress();
		if (Objects.isNull(addressList) || addressList.isEmpty()) {
			errors.add("Controlling person without address: " + name);
		}
		for (AddressType addressType : addressList) {
			this.validateAddress(addressType, name, false, errors);
		}
		List<CountryCodeType> resCountryList = person.getResCountryCode();
		if (Objects.isNull(resCountryList) || resCountryList.isEmpty()) {
			errors.add("Missing Residence Country code for controlling person: " + name);
		}
	}

	/**
	 * Same as validateIndividual but for organisations, plus a check that each non-null IN entry
	 * has a value. A null IN list or a null entry adds no error.
	 */
	public void validateOrganisation(OrganisationPartyType orga, boolean isUndocumented, List<String> errors) {
		if (Objects.isNull(orga)) return;
		List<NameOrganisationType> nameList = orga.getName();
		if (Objects.isNull(nameList) || nameList.isEmpty()) {
			errors.add("Organization without name found");
		}
		for (NameOrganisationType nameOrganisationType : nameList) {
			this.validateOrgaName(nameOrganisationType, errors);
		}
		String name = hkUtils.getOrganisationName(orga);
		List<AddressType> addressList = orga.getAddress();
		if (Objects.isNull(addressList) || addressList.isEmpty()) {
			errors.add("Organization without address: " + name);
		}
		for (AddressType addressType : addressList) {
			this.validateAddress(addressType, name, isUndocumented, errors);
		}
		// An IN entry with an empty value is reported once for each such entry, labelled with the
		// organisation's name.
		List<OrganisationINType> inList = orga.getIN();
		if (Objects.nonNull(inList)) {
			for (OrganisationINType organisationINType : inList) {
				if (Objects.nonNull(organisationINType))
					if (isNullOrEmpty(organisationINType.getValue()))
						errors.add("Organisation IN must contain a value: " + name);
			}
		}
		List<CountryCodeType> resCountryList = orga.getResCountryCode();
		if (Objects.isNull(resCountryList) || resCountryList.isEmpty()) {
			errors.add("Missing Residence Country code for organisation: " + name);
		}
	}

	/**
	 * Both first and last name are required in each name entry; a null entry is skipped.
	 */
	public void validatePersonName(NamePersonType name, List<String> errors) {
		if (!Objects.isNull(name)) {
			if (isNullOrEmpty(name.getFirstName()))
				errors.add("Person with missing first name found.");
			if (isNullOrEmpty(name.getLastName()))	
				errors.add("Person with missing last name found.");
		}
	}

	public void validateOrgaName(NameOrganisationType orgaName, List<String> errors) {
		if (!Objects.isNull(orgaName)) {
			if (isNullOrEmpty(orgaName.getValue())) {
				errors.add("Organization without a name found.");
			}
		}
	}

	/**
	 * Address content is a mixed list of JAXB elements told apart by local name, and elements with
	 * other names are ignored. At least one AddressFix or AddressFree element must appear, and a
	 * non-nil CountryCode must be present. Every fix and free part found is validated.
	 */
	public void validateAddress(AddressType address, String elementID, boolean isUndocumented, List<String> errors) {
		if (Objects.isNull(address)) return;
		List<JAXBElement<?>> addrContent = address.getContent();
		if (Objects.isNull(addrContent) || addrContent.isEmpty()) {
			errors.add("Empty address found for: " + elementID);
		} else {
			boolean ccFound = false;
			boolean addrFound = false;
			for (JAXBElement<?> jaxbElement : addrContent) {
				if ("AddressFix".equals(jaxbElement.getName().getLocalPart())) {
					addrFound = true;
					this.validateFixAddress((AddressFixType)jaxbElement.getValue(), elementID, errors);
				} else {
					if ("CountryCode".equals(jaxbElement.getName().getLocalPart())) {
						// Each CountryCode element overwrites the flag, so the last one decides; a
						// nil element leaves or sets it false.
						ccFound = !jaxbElement.isNil();
						// The country value is compared with HK only for undocumented accounts;
						// the message names the element being checked.
						if (isUndocumented
								&& CountryCodeType.HK.equals((CountryCodeType)jaxbElement.getValue())) {
								errors.add("For undocumented accounts, the code HK will be used as no address is available. Check: " + elementID);
						}
					} else {
						if ("AddressFree".equals(jaxbElement.getName().getLocalPart())) {
							addrFound = true;
							this.validateFreeAddress((AddressFreeType)jaxbElement.getValue(), elementID, errors);
						}
					}
				}
			}
			if (!ccFound) errors.add("No Country Code for Address found for: " + elementID);
			if (!addrFound) errors.add("No fix address nor free address found for: " + elementID);
		}
	}

	/**
	 * A null free address is ignored; otherwise its line must be present and non-empty.
	 */
	private void validateFreeAddress(AddressFreeType freeAddress, String elementID, List<String> errors) {
		if (Objects.isNull(freeAddress)) return;
		if (isNullOrEmpty(freeAddress.getLine())) {
			errors.add("At least one line should be provided if user chooses to enter the data in AddressFree. Check: " + elementID);
		}
	}

	/**
	 * A null fix address is ignored; otherwise the city is the only field required here.
	 */
	public void validateFixAddress(AddressFixType fixAddr, String elementID, List<String> errors) {
		if (Objects.isNull(fixAddr)) return;
		if (isNullOrEmpty(fixAddr.getCity())) {
			errors.add("Fix address without manadatory city found. Check: " + elementID);
		}
	}

	/**
	 * The error count is recorded before validating, so a caller's list that already holds errors
	 * still yields true when this call adds none. For example, 3 before and 3 after gives true,
	 * and 4 after gives false. A null list is replaced by a local one, so its messages show only
	 * in the return value.
	 */
	@Override
	public boolean isValid(AEOIReport crsDoc, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) {
	    if (Objects.isNull(errors))
	        errors = new ArrayList<String>();
		int errorsCnt = errors.size();
		if (Objects.nonNull(crsDoc)) {
			this.validateMessageSpec(crsDoc.getMessageSpec(), errors);
			// a missing message header is already reported by validateMessageSpec
			CrsMessageTypeIndicEnumType msgType = Objects.nonNull(crsDoc.getMessageSpec())
					? crsDoc.getMessageSpec().getMessageTypeIndic() : null;
			this.validateCrsBody(crsDoc.getCrsBody(), msgType, errors);
		} else {
			errors.add("Given CRS Document is null, no validation possible");
			logger.error("Given CRS Document is null.");
		}
		return errors.size() <= errorsCnt;
	}

	@Override
	public int getMaxAccountHolder() {
		return -1;
	}
}
