package ch.section11.tr.crs3.validators;

import ch.section11.tr.crs3.AccountHolderType;
import ch.section11.tr.crs3.CRSOECD;
import ch.section11.tr.crs3.ControllingPersonType;
import ch.section11.tr.crs3.CorrectableAccountReportType;
import ch.section11.tr.crs3.CountryCodeType;
import ch.section11.tr.crs3.CrsBodyType;
import ch.section11.tr.crs3.CrsMessageTypeIndicEnumType;
import ch.section11.tr.crs3.CurrCodeType;
import ch.section11.tr.crs3.FIAccountNumberType;
import ch.section11.tr.crs3.MessageSpecType;
import ch.section11.tr.crs3.MonAmntType;
import ch.section11.tr.crs3.NameOrganisationType;
import ch.section11.tr.crs3.NamePersonType;
import ch.section11.tr.crs3.OECDNameTypeEnumType;
import ch.section11.tr.crs3.OpeningDateEnumType;
import ch.section11.tr.crs3.OrganisationINType;
import ch.section11.tr.crs3.PersonPartyType;
import ch.section11.tr.crs3.TINType;
import ch.section11.tr.finding.FindingRecorder;
import ch.section11.tr.util.DocRefIdRules;
import ch.section11.tr.util.FileNamingRules;
import ch.section11.tr.util.MessageRefIdRules;
import ch.section11.tr.util.TinRules;
import ch.section11.tr.util.Utils;
import ch.section11.tr.xml.JaxbTextWalker;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UruquyValidator extends AbstractBaseCRSValidator {

	@Override
	public String getName() {
		return "Uruguay";
	}

	@Override
	public CountryCodeType getDefaultCountryCode() {
		return CountryCodeType.UY;
	}

	@Override
	public CurrCodeType getDefaultCurrencyCode() {
		return CurrCodeType.UYU;
	}

	@Override
	public MessageRefIdRules getMsgRefIDRule() {
		return MessageRefIdRules.CRS_UY;
	}

	@Override
	public DocRefIdRules getDocRefIDRule() {
		return DocRefIdRules.CRS_UY;
	}

	@Override
	public FileNamingRules fileNameRule() {
		return FileNamingRules.Uruguay;
	}

	@Override
	public TinRules tinRule() {
		return TinRules.UY_RUC;
	}

	@Override
	protected boolean allowsTotalUpdateMessage() {
		return true;
	}

	@Override
	protected boolean allowsCorrMessageRefIdInMessageSpec() {
		return true;
	}

	/**
	 * The Uruguay report allows the country code YY (undocumented accounts);
	 * where it is allowed is checked in validateUndocumentedCountryCode.
	 */
	@Override
	protected boolean allowsUndocumentedCountryCode() {
		return true;
	}

	/**
	 * CorrMessageRefId in MessageSpec: the DGI uses it only for a total update
	 * (CRS708); for other message types it must be empty.
	 */
	@Override
	protected void validateManagedMessageSpec(MessageSpecType msgSpec, List<String> errors) {
		// Without a MessageSpec there is nothing to check.
		if (Objects.isNull(msgSpec))
			return;
		
		// DGI 98001: the Transmitting Country must be UY in a domestic report.
		if (!Objects.isNull(msgSpec.getTransmittingCountry()) && (!CountryCodeType.UY.equals(msgSpec.getTransmittingCountry())))
			errors.add("The Transmitting Country must be UY in the Uruguay report (DGI 98001).");
		
		checkMessageRefId(msgSpec, errors);
		
		// Blank entries are ignored, so a CorrMessageRefId holding only spaces counts as empty for
		// every rule below.
		List<String> corr = new ArrayList<String>();
		for (String c : msgSpec.getCorrMessageRefId())
			if (!isNullOrEmptyOrOnlySpaces(c))
				corr.add(c.trim());
		
		CrsMessageTypeIndicEnumType type = msgSpec.getMessageTypeIndic();
		if (CrsMessageTypeIndicEnumType.CRS_708.equals(type)) {
			// DGI 98008: a total update references exactly one earlier message,
			// the MessageRefId of the last accepted report.
			if (corr.size() != 1)
				errors.add("A total update (CRS708) must reference exactly one earlier message in the Corresponding Message Reference ID (CorrMessageRefId) - the MessageRefId of the last accepted report (DGI 98008), found: " + corr.size() + ".");
			else
				checkTotalUpdateReference(corr.get(0), msgSpec.getMessageRefId(), errors);
		} else if (!corr.isEmpty()) {
			if (CrsMessageTypeIndicEnumType.CRS_702.equals(type))
				errors.add("Note: The DGI uses the Corresponding Message Reference ID (CorrMessageRefId) only for a total update (CRS708); for a correction (CRS702) its error table requires the element to be empty (DGI 98009). Corrected records are referenced by their CorrDocRefId.");
			else if (!Objects.isNull(type))
				errors.add("The Corresponding Message Reference ID (CorrMessageRefId) must be empty for message type " + type.value() + " in the Uruguay report; it is used only for a total update (CRS708) (DGI 98007).");
		}
	}
	
	/**
	 * The name type of a person is mandatory in the Uruguay domestic schema;
	 * the name types OECD206 and OECD207 are not allowed (DGI 98059).
	 */
	@Override
	protected void validateManagedPersonName(NamePersonType name, List<String> errors) {
		String who = personName(name);
		OECDNameTypeEnumType type = name.getNameType();
		if (Objects.isNull(type))
			errors.add("The name type (nameType) of " + who + " is mandatory in the Uruguay domestic schema (Domestico 2.2/3.0); without it the file fails the schema validation (DGI 50007).");
		else if (OECDNameTypeEnumType.OECD_206.equals(type) || OECDNameTypeEnumType.OECD_207.equals(type))
			errors.add("Name type " + type.value() + " is not allowed for a person in the Uruguay report (DGI 98059): " + who);
	}
	
	@Override
	protected void validateManagedOrgaName(NameOrganisationType orgaName, List<String> errors) {
		if (Objects.isNull(orgaName.getNameType()))
			errors.add("The name type (nameType) of the organisation " + orgaName.getValue() + " is mandatory in the Uruguay domestic schema (Domestico 2.2/3.0); without it the file fails the schema validation (DGI 50007).");
	}
	
	private static String personName(NamePersonType name) {
		// Missing name parts become empty, and trim drops the separating space. A name without
		// either part yields "".
		String first = Objects.isNull(name.getFirstName()) ? "" : name.getFirstName().getValue();
		String last = Objects.isNull(name.getLastName()) ? "" : name.getLastName().getValue();
		return (first + " " + last).trim();
	}
	
	/**
	 * DGI 50008: the MessageRefId must have the format UYAAAAZZ.R.N where AAAA
	 * is the year of the reporting period, ZZ the receiving country, R the
	 * RUC of the Sending Company IN and N nine digits. The year must be
	 * 2017 or later.
	 */
	static final Pattern UY_MESSAGE_REF_ID = Pattern.compile("UY([0-9]{4})([A-Z]{2})\\.([0-9]{1,12})\\.[0-9]{9}");
	static final int MESSAGE_REF_ID_FIRST_YEAR = 2017;
	
	static void checkMessageRefId(MessageSpecType msgSpec, List<String> errors) {
		String id = Objects.isNull(msgSpec.getMessageRefId()) ? "" : msgSpec.getMessageRefId().trim();
		// An absent or blank MessageRefId gives no finding here; only a present value is checked
		// for format.
		if (id.isEmpty())
			return;
		
		Matcher m = UY_MESSAGE_REF_ID.matcher(id);
		if (!m.matches()) {
			errors.add("The MessageRefId must have the format UYAAAAZZ.RUC.NNNNNNNNN (UY, year of the reporting period, receiving country, RUC of the reporting financial institution, nine digits) in the Uruguay report (DGI 50008): " + id);
			// Without a match the groups are unavailable, so the year, country and RUC checks are
			// skipped.
			return;
		}
		
		// Group 1 is exactly four digits, so parseInt cannot fail here. Example:
		// UY2023US.211234560012.000000001 gives year 2023, country US and RUC 211234560012.
		int year = Integer.parseInt(m.group(1));
		if (year < MESSAGE_REF_ID_FIRST_YEAR)
			errors.add("The year " + m.group(1) + " in the MessageRefId must be " + MESSAGE_REF_ID_FIRST_YEAR + " or later (DGI 50008): " + id);
		if (!Objects.isNull(msgSpec.getReportingPeriod()) && msgSpec.getReportingPeriod().getYear() != year)
			errors.add("The year " + m.group(1) + " in the MessageRefId must be the year of the reporting period (" + msgSpec.getReportingPeriod().getYear() + ") (DGI 98010): " + id);
		if (!Objects.isNull(msgSpec.getReceivingCountry()) && !msgSpec.getReceivingCountry().value().equals(m.group(2)))
			errors.add("The receiving country " + m.group(2) + " in the MessageRefId must be the receiving country " + msgSpec.getReceivingCountry().value() + " of the report (DGI 50008): " + id);
		
		String sender = Objects.isNull(msgSpec.getSendingCompanyIN()) ? "" : msgSpec.getSendingCompanyIN().trim();
		// The RUC comparison runs only when SendingCompanyIN is 1 to 12 digits; any other value is
		// reported by the SendingCompanyIN check instead. Leading zeros are ignored on both sides,
		// so "012" in the id matches a sender "12".
		if (RUC_DIGITS.matcher(sender).matches() && !withoutLeadingZeros(sender).equals(withoutLeadingZeros(m.group(3))))
			errors.add("The RUC " + m.group(3) + " in the MessageRefId must be the RUC of the Sending Company IN (" + sender + "); the DGI compares it with the delivery file id and the RUC of the login (DGI 50008/98000): " + id);
	}
	
	/**
	 * Strips leading zeros but always keeps at least one character. So "0021" becomes "21" and
	 * "000" becomes "0", and an all-zero RUC still compares equal to itself.
	 */
	private static String withoutLeadingZeros(String digits) {
		int i = 0;
		while (i < digits.length() - 1 && digits.charAt(i) == '0')
			i++;
		return digits.substring(i);
	}
	
	/**
	 * DGI 98008 / 98009: a total update (CRS708) must identify an earlier
	 * message: the same format, not the own MessageRefId, and year and
	 * receiving country must match the ones of the current MessageRefId.
	 */
	static void checkTotalUpdateReference(String corrMessageRefId, String messageRefId, List<String> errors) {
		Matcher corr = UY_MESSAGE_REF_ID.matcher(corrMessageRefId);
		if (!corr.matches()) {
			errors.add("The Corresponding Message Reference ID of a total update (CRS708) must have the format UYAAAAZZ.RUC.NNNNNNNNN (DGI 98008): " + corrMessageRefId);
			return;
		}
		
		String own = Objects.isNull(messageRefId) ? "" : messageRefId.trim();
		// The caller has already trimmed corrMessageRefId; only the own id is trimmed here.
		// Returning early avoids year and country findings that would be meaningless for a
		// self-reference.
		if (corrMessageRefId.equals(own)) {
			errors.add("The Corresponding Message Reference ID of a total update (CRS708) must be the MessageRefId of an earlier report, not of this one (DGI 98008): " + corrMessageRefId);
			return;
		}
		
		Matcher msg = UY_MESSAGE_REF_ID.matcher(own);
		// The comparisons need the groups of both ids, so they run only when the own id also has
		// the required format.
		if (!msg.matches())
			return; // covered by the MessageRefId check
		
		if (!corr.group(1).equals(msg.group(1)))
			errors.add("The year of the Corresponding Message Reference ID (" + corr.group(1) + ") must match the year of the MessageRefId (" + msg.group(1) + ") in a total update (CRS708) (DGI 98008).");
		if (!corr.group(2).equals(msg.group(2)))
			errors.add("The receiving country of the Corresponding Message Reference ID (" + corr.group(2) + ") must match the receiving country of the MessageRefId (" + msg.group(2) + ") in a total update (CRS708) (DGI 98009).");
	}
	
	@Override
	protected void validateManaged(CRSOECD crsDoc, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) {
		// The current date decides which schema version is expected.
		validateSchemaVersion(crsDoc, LocalDate.now(), errors);
		validateDomestic(crsDoc, checkTIN, errors);
		validateUndocumentedCountryCode(crsDoc, errors);
	}
	
	private static final List<String> YY_ELEMENTS = Arrays.asList("ReceivingCountry", "ResCountryCode", "CountryCode");
	private static final Pattern INDIVIDUAL_OF_ACCOUNT =
		Pattern.compile(".*/(AccountHolder|ControllingPerson(\\[[0-9]+\\])?)/Individual/.*");
	
	/**
	 * Element-specific YY-rules of the Uruguay report. The country code YY is
	 * allowed only in:
	 * <ul>
	 * <li>ReceivingCountry - the file for undocumented accounts;</li>
	 * <li>ResCountryCode of an individual account holder or controlling person;</li>
	 * <li>CountryCode of the address of an individual account holder or
	 * controlling person, and only in a file for undocumented accounts.</li>
	 * </ul>
	 * Not allowed for the Reporting FI and the BirthInfo, nor in any other place.
	 */
	void validateUndocumentedCountryCode(CRSOECD crsDoc, List<String> errors) {
		if (Objects.isNull(crsDoc))
			return;
		
		CountryCodeType receivingCountry = Objects.isNull(crsDoc.getMessageSpec())
			? null : crsDoc.getMessageSpec().getReceivingCountry();
		
		// Every enum value in the document is visited; only YY values are of interest here.
		JaxbTextWalker.walkEnums(crsDoc, (value, element, path, reference) -> {
			if (!CountryCodeType.YY.equals(value))
				return;
			
			String msg = null;
			String where = " (" + element + ", " + path +
				(Objects.isNull(reference) ? "" : ", DocRefId " + reference) + ").";
			// Matches paths such as .../AccountHolder/Individual/... or
			// .../ControllingPerson[2]/Individual/...; the optional index covers repeated
			// controlling persons.
			boolean partyOfAccount = INDIVIDUAL_OF_ACCOUNT.matcher(path).matches();
			
			// The first branch rejects YY in any element outside the list, anywhere under
			// ReportingFI or BirthInfo, and in an address CountryCode that does not belong to an
			// individual account party. The second branch applies only to an address CountryCode
			// that passed the first branch.
			if ((!YY_ELEMENTS.contains(element) || path.contains("/ReportingFI/") || path.contains("/BirthInfo/"))
					|| ("CountryCode".equals(element) && !partyOfAccount))
				// only the listed elements of an individual account party are allowed
				msg = "Country code YY (undocumented account) is allowed in the Uruguay report only as receiving country and as residence or address country of an individual account holder or controlling person" + where;
			else if ("CountryCode".equals(element) && !CountryCodeType.YY.equals(receivingCountry))
				// the undocumented address is allowed only in files for undocumented accounts
				msg = "The address country YY (undocumented account) is allowed only in a file for undocumented accounts (receiving country YY) in the Uruguay report" + where;
			
			if (!Objects.isNull(msg)) {
				errors.add(msg);
				// The finding is also attached to the tree location of the offending element, not
				// only added to the list.
				findings.locate(msg, treeLocation(element, path, reference));
			}
		});
	}
	
	/**
	 * Schema version expected by the DGI depending on the current date.
	 */
	void validateSchemaVersion(CRSOECD crsDoc, LocalDate today, List<String> errors) {
		if (Objects.isNull(crsDoc) || Objects.isNull(today))
			return;
		
		// Any version other than exactly "3.0", including null, is treated as Domestico 2.2. On
		// the switchover date itself 3.0 is already expected, because isBefore returns false.
		boolean domestico30 = "3.0".equals(crsDoc.getVersion());
		if (domestico30 && today.isBefore(Utils.CRS_UY_DOMESTICO_30_FROM))
			errors.add("Note: The DGI accepts the Uruguay report in schema version 3.0 (Domestico 3.0) only from 2 January 2027; until then it expects Domestico 2.2. Set the CRS version to 2.0 in the CRS configuration for reports submitted before that date.");
		else if (!domestico30 && !today.isBefore(Utils.CRS_UY_DOMESTICO_30_FROM))
			errors.add("Note: Since 2 January 2027 the DGI expects the Uruguay report in schema version 3.0 (Domestico 3.0). Set the CRS version to 3.0 in the CRS configuration.");
	}
	
	/**
	 * Rules of the DGI validation service for the Uruguay (domestic) CRS
	 * report. The INType is restricted to a controlled list, whether an
	 * identification number is mandatory depends on the receiving country,
	 * and the RUC is handled in the domestic way.
	 */
	void validateDomestic(CRSOECD crsDoc, boolean checkTIN, List<String> errors) {
		if (Objects.isNull(crsDoc))
			return;
		
		MessageSpecType msgSpec = crsDoc.getMessageSpec();
		CountryCodeType receivingCountry = Objects.isNull(msgSpec) ? null : msgSpec.getReceivingCountry();
		boolean domestico30 = "3.0".equals(crsDoc.getVersion());
		
		// The SendingCompanyIN RUC is checked only when TIN checks are enabled and the value is
		// non-empty.
		if (checkTIN && !Objects.isNull(msgSpec) && !isNullOrEmpty(msgSpec.getSendingCompanyIN())) {
			try (FindingRecorder.Scope ms = findings.enter(messageSpecLocation())) {
				// SendingCompanyIN - a RUC (up to 12 digits)
				checkRuc(msgSpec.getSendingCompanyIN(), "SendingCompanyIN", "DGI 50007", errors);
			}
		}
		
		for (CrsBodyType crsBody : crsDoc.getCrsBody()) {
			// The scope is entered before the null check; try-with-resources still closes it when
			// the loop continues.
			try (FindingRecorder.Scope bodyScope = findings.enter(crsBodyLocation(crsBody))) {
				if (Objects.isNull(crsBody))
					continue;
				
				for (CrsBodyType.ReportingGroup repGrp : crsBody.getReportingGroup()) {
					if (Objects.isNull(repGrp))
						continue;
					
					// DGI 60009 / 60010 - Sponsor and Intermediary are not allowed in a domestic report and are not exported
					if (!Objects.isNull(repGrp.getSponsor()))
						errors.add("A Sponsor is not allowed in the Uruguay report and is not exported (DGI 60009).");
					if (!Objects.isNull(repGrp.getIntermediary()))
						errors.add("An Intermediary is not allowed in the Uruguay report and is not exported (DGI 60010).");
					
					for (CorrectableAccountReportType acctRep : repGrp.getAccountReport())
						try (FindingRecorder.Scope acctScope = findings.enter(accountLocation(acctRep))) {
							validateUyAccountReport(acctRep, receivingCountry, domestico30, checkTIN, errors);
						}
				}
			}
		}
	}
	
	private void validateUyAccountReport(CorrectableAccountReportType acctRep, CountryCodeType receivingCountry, boolean domestico30, boolean checkTIN, List<String> errors) {
		if (Objects.isNull(acctRep))
			return;
		
		String acctNum = crsUtils.getAcctHoldAccountNumber(acctRep);
		
		// DGI 98055 - a negative account average balance is rejected;
		// DGI 50007 - the CurrCode of the amount is mandatory
		MonAmntType average = acctRep.getAccountAverage();
		// A missing amount gives only the mandatory finding. Otherwise the sign and the currency
		// are checked independently, so both can be reported.
		if (Objects.isNull(average) || Objects.isNull(average.getValue())) {
			errors.add("The account average (AccountAverage) is mandatory in the Uruguay report. Account: " + acctNum);
		} else {
			if (average.getValue().signum() < 0)
				errors.add("The account average must not be negative (DGI 98055). Account: " + acctNum);
			if (Objects.isNull(average.getCurrCode()))
				errors.add("The account average must have a currency code (DGI 50007). Account: " + acctNum);
		}
		
		// newAccount may be null. The checks below then treat the account as neither new nor
		// pre-existing.
		Boolean newAccount = isNewAccount(acctRep, domestico30);
		checkUndocumented(acctRep.getAccountNumber(), receivingCountry, newAccount, acctNum, errors);
		
		AccountHolderType holder = acctRep.getAccountHolder();
		if (!Objects.isNull(holder)) {
			// An individual holder takes precedence; the organisation branch runs only when no
			// Individual is present.
			if (!Objects.isNull(holder.getIndividual())) {
				noteNationality(holder.getIndividual(), "account holder", acctNum, errors);
				
				// DGI 98034 - the residence country is restricted to the receiving country
				checkResidence(holder.getIndividual().getResCountryCode(), receivingCountry, "account holder", "DGI 98034", acctNum, errors);
				
				if (checkTIN)
					validateUyTin(holder.getIndividual().getTIN(), receivingCountry, newAccount, "account holder", acctNum, errors);
			} else if (!Objects.isNull(holder.getOrganisation())) {
				checkResidence(holder.getOrganisation().getResCountryCode(), receivingCountry, "organisation", "DGI 98060", acctNum, errors);
				
				// DGI 98060 - the residence country of an organisation must not be YY
				if (holder.getOrganisation().getResCountryCode().contains(CountryCodeType.YY))
					errors.add("The residence country of an organisation must not be YY (undocumented account) in the Uruguay report (DGI 98060). Account: " + acctNum);
				
				if (checkTIN)
					validateUyIn(holder.getOrganisation().getIN(), receivingCountry, newAccount, acctNum, errors);
			}
		}
		
		for (ControllingPersonType cp : acctRep.getControllingPerson())
			try (FindingRecorder.Scope cpScope = findings.enter(controllingPersonLocation(acctRep, cp))) {
				// Controlling persons without an Individual are skipped.
				if (!Objects.isNull(cp) && !Objects.isNull(cp.getIndividual())) {
					noteNationality(cp.getIndividual(), "controlling person", acctNum, errors);
					checkResidence(cp.getIndividual().getResCountryCode(), receivingCountry, "controlling person", "DGI 98034", acctNum, errors);
					if (checkTIN)
						validateUyTin(cp.getIndividual().getTIN(), receivingCountry, newAccount, "controlling person", acctNum, errors);
				}
			}
	}
	
	/**
	 * Undocumented accounts must be reported in a separate file with
	 * receiving country YY. A new account must always be documented
	 * (DGI 98032).
	 */
	static void checkUndocumented(FIAccountNumberType number, CountryCodeType receivingCountry, Boolean newAccount, String acctNum, List<String> errors) {
		boolean undocumented = !Objects.isNull(number) && Boolean.TRUE.equals(number.isUndocumentedAccount());
		boolean yyFile = CountryCodeType.YY.equals(receivingCountry);
		
		// DGI 98032 - a new account in a file for undocumented accounts or flagged as undocumented
		boolean newAndIncomplete = Boolean.TRUE.equals(newAccount) && (yyFile || undocumented);
		// An account is new and incomplete if it is either in the YY file or flagged undocumented.
		if (newAndIncomplete) {
			errors.add("A new account must always be documented in the Uruguay report (DGI 98032): report it as a pre-existing account (DDProcedure CRS1202 / PreexistingAccount true) or document it. Account: " + acctNum);
		}
		
		// This finding can appear together with the DGI 98032 finding for the same account. The
		// note in the else branch needs an account number element to be present.
		if (undocumented && !Objects.isNull(receivingCountry) && !yyFile) {
			errors.add("An undocumented account (UndocumentedAccount true) must be reported in a separate file with receiving country YY in the Uruguay report, not to " + receivingCountry.value() + " (DGI, Formato Reporte CRS, ReceivingCountry). Account: " + acctNum);
		} else if (yyFile && !Objects.isNull(number) && !undocumented) {
			// reported as a note, not as an error
			errors.add("Note: The file for undocumented accounts (receiving country YY) contains an account that is not flagged as undocumented (UndocumentedAccount). Account: " + acctNum);
		}
	}
	
	/**
	 * Only one ResCountryCode may be reported, and it must be the receiving
	 * country of the report (DGI 98034 / 98060, DGI 60015 for organisations).
	 */
	public static void checkResidence(List<CountryCodeType> resCountryCodes, CountryCodeType receivingCountry, String who, String code, String acctNum, List<String> errors) {
		// With no receiving country or no residence codes there is nothing to compare, so no
		// finding is given.
		if (Objects.isNull(receivingCountry) || Objects.isNull(resCountryCodes) || resCountryCodes.isEmpty())
			return;
		
		// For organisations (code DGI 98060) the count rule is reported under DGI 60015.
		if (resCountryCodes.size() > 1)
			errors.add("Only one residence country (ResCountryCode) may be reported for the " + who + " in the Uruguay report (" + ("DGI 98060".equals(code) ? "DGI 60015" : code) + "). Account: " + acctNum);
		
		// Each mismatching code is reported separately. Two foreign codes therefore give three
		// findings: one for the count and one per code.
		for (CountryCodeType res : resCountryCodes)
			if (!Objects.isNull(res) && !receivingCountry.equals(res))
				errors.add("The residence country " + res.value() + " of the " + who + " must be the receiving country " + receivingCountry.value() + " of the Uruguay report (" + code + "). Account: " + acctNum);
	}
	
	/** In Domestico 3.0 NewAccount is expressed through DDProcedure (CRS1202 means pre-existing). */
	static Boolean isNewAccount(CorrectableAccountReportType acctRep, boolean domestico30) {
		if (domestico30) {
			OpeningDateEnumType dd = acctRep.getDDProcedure();
			return Objects.isNull(dd) ? null : !OpeningDateEnumType.CRS_1202.equals(dd);
		}
		FIAccountNumberType number = acctRep.getAccountNumber();
		return !Objects.isNull(number) && Boolean.FALSE.equals(number.isPreexistingAccount());
	}
	
	/**
	 * An identification number is mandatory for receiving country UY; for
	 * other receiving countries only for new accounts. Files for undocumented
	 * accounts (YY) need none.
	 */
	static boolean idRequired(CountryCodeType receivingCountry, Boolean newAccount) {
		// A missing receiving country never makes an identification number mandatory. For other
		// countries, a null newAccount counts as not new.
		if (Objects.isNull(receivingCountry))
			return false;
		if (CountryCodeType.UY.equals(receivingCountry))
			return true;
		if (CountryCodeType.YY.equals(receivingCountry))
			return false;
		return Boolean.TRUE.equals(newAccount);
	}
	
	private void validateUyTin(java.util.List<TINType> tinList, CountryCodeType receivingCountry, Boolean newAccount, String who, String acctNum, List<String> errors) {
		// Entries with an empty value are ignored, so blank TIN elements neither count towards the
		// one-TIN rule nor satisfy the mandatory rule.
		List<TINType> filled = new ArrayList<TINType>();
		if (!Objects.isNull(tinList))
			for (TINType tin : tinList)
				if (!Objects.isNull(tin) && !isNullOrEmpty(tin.getValue()))
					filled.add(tin);
		
		// DGI 98035 - only one TIN per taxpayer
		if (filled.size() > 1)
			errors.add("Only one TIN may be reported for the " + who + " in the Uruguay report (DGI 98035). Account: " + acctNum);
		
		if (filled.isEmpty()) {
			// DGI 98036 - a TIN is mandatory for receiving country UY and for new accounts
			if (idRequired(receivingCountry, newAccount))
				errors.add("A TIN is mandatory for the " + who + " in the Uruguay report" + requiredReason(receivingCountry) + " (DGI 98036). Account: " + acctNum);
		}
		
		for (TINType tin : filled) {
			// DGI 50007 - INType must be one of the controlled list
			String inType = tin.getINType();
			// A missing or empty INType passes this check and then receives no format check,
			// because checkIdFormat only knows RUC and CI.
			if (!isNullOrEmpty(inType) && !IN_TYPES.contains(inType.trim())) {
				errors.add("INType '" + inType + "' of the " + who + " TIN is not in the DGI table (RUC, CI, NIE, DNI, PAS, NIF, OTHER) (DGI 50007). Account: " + acctNum);
				// An INType outside the list skips the format check, so each TIN gets at most one
				// INType finding.
				continue;
			}
			checkIdFormat(tin.getValue(), inType, "TIN of the " + who, acctNum, errors);
		}
	}
	
	private void validateUyIn(java.util.List<OrganisationINType> inList, CountryCodeType receivingCountry, Boolean newAccount, String acctNum, List<String> errors) {
		List<OrganisationINType> filled = new ArrayList<OrganisationINType>();
		if (!Objects.isNull(inList))
			for (OrganisationINType in : inList)
				if (!Objects.isNull(in) && !isNullOrEmpty(in.getValue()))
					filled.add(in);
		
		// DGI 98058 - the IN of an organisation is mandatory for receiving country UY
		// and for new accounts
		if (filled.isEmpty() && idRequired(receivingCountry, newAccount))
			errors.add("An IN is mandatory for the organisation in the Uruguay report" + requiredReason(receivingCountry) + " (DGI 98058). Account: " + acctNum);
		
		for (OrganisationINType in : filled) {
			// DGI 98039 - INType must be one of the controlled list
			String inType = in.getINType();
			if (!isNullOrEmpty(inType) && !IN_TYPES.contains(inType.trim())) {
				errors.add("INType '" + inType + "' of the organisation IN is not in the DGI table (RUC, CI, NIE, DNI, PAS, NIF, OTHER) (DGI 98039). Account: " + acctNum);
				continue;
			}
			checkIdFormat(in.getValue(), inType, "IN of the organisation", acctNum, errors);
			// The INType rules run only for types from the controlled list, because unknown types
			// were skipped above.
			checkOrganisationInType(inType, receivingCountry, newAccount, acctNum, errors);
		}
	}
	
	static final List<String> IN_TYPES = Arrays.asList("RUC", "CI", "NIE", "DNI", "PAS", "NIF", "OTHER");
	private static final List<String> PERSON_IN_TYPES = Arrays.asList("CI", "PAS", "DNI");
	
	/**
	 * DGI 98051 / 98048 / 98050 / 98049 - which INType is allowed for the IN
	 * of an organisation depends on the receiving country and on the newness
	 * of the account:
	 * <ul>
	 * <li>undocumented accounts (YY): INType CI, PAS or DNI not allowed
	 * (98051),</li>
	 * <li>UY receiving country, new account: only RUC allowed (98050),</li>
	 * <li>UY receiving country, pre-existing account: INType CI, PAS or DNI
	 * not allowed (98049),</li>
	 * <li>other receiving countries: INType CI, PAS or DNI not allowed
	 * (98048).</li>
	 * </ul>
	 * An INType outside the controlled list is reported by the IN type check
	 * 98039.
	 */
	public static void checkOrganisationInType(String inType, CountryCodeType receivingCountry, Boolean newAccount, String acctNum, List<String> errors) {
		if (Objects.isNull(inType) || Objects.isNull(receivingCountry))
			return;
		
		String type = inType.trim();
		boolean personType = PERSON_IN_TYPES.contains(type);
		
		// Branch order matters: YY, then foreign countries, then UY new, then UY pre-existing. For
		// UY with unknown newness (null), no INType rule applies.
		if (CountryCodeType.YY.equals(receivingCountry)) {
			// DGI 98051 - no identification of an individual for an organisation in the file for undocumented accounts
			if (personType)
				errors.add("INType " + type + " (identification of an individual) is not allowed for the organisation IN in the Uruguay report for undocumented accounts (receiving country YY) (DGI 98051). Account: " + acctNum);
		} else if (!CountryCodeType.UY.equals(receivingCountry)) {
			// DGI 98048 - personal IDs are not allowed for organisations outside Uruguay
			if (personType)
				errors.add("INType " + type + " (identification of an individual) is not allowed for the organisation IN in the Uruguay report to receiving country " + receivingCountry.value() + " (DGI 98048). Account: " + acctNum);
		} else if (Boolean.TRUE.equals(newAccount)) {
			// DGI 98050 - new accounts of organisations resident in Uruguay: the number is a RUC
			if (!"RUC".equals(type))
				errors.add("For a new account of a resident organisation the IN must be a RUC (INType RUC), found INType " + type + " (DGI 98050). Account: " + acctNum);
		} else if (Boolean.FALSE.equals(newAccount) && personType) {
			// DGI 98049 - pre-existing accounts of resident organisations: no CI, PAS or DNI allowed
			errors.add("INType " + type + " (identification of an individual) is not allowed for the organisation IN of a pre-existing account in the Uruguay report (DGI 98049). Account: " + acctNum);
		}
	}
	
	private static String requiredReason(CountryCodeType receivingCountry) {
		// Called only after idRequired returned true, so receivingCountry is non-null here.
		return CountryCodeType.UY.equals(receivingCountry) ? " (receiving country UY)" : " (new account, receiving country " + receivingCountry.value() + ")";
	}
	
	private void checkIdFormat(String value, String inType, String what, String acctNum, List<String> errors) {
		String type = Objects.isNull(inType) ? "" : inType.trim();
		if ("RUC".equals(type)) {
			// DGI 98037 - format of the RUC
			checkRuc(value, what + " (account " + acctNum + ")", "DGI 98037", errors);
		} else if ("CI".equals(type) && !isValidCi(value)) {
			// the DGI rejects an invalid CI (98037); make the cause visible before submission
			errors.add("Note: The " + what + " is not a valid Uruguayan identity card number (CI: 7 or 8 digits including the check digit); the DGI rejects invalid CI numbers (DGI 98037). Account: " + acctNum);
		}
	}
	
	/** RUC in the shape required by the DGI validation service (up to 12 digits). */
	private void checkRuc(String value, String what, String code, List<String> errors) {
		String v = Objects.isNull(value) ? "" : value.trim();
		// A value that is not 1 to 12 digits is an error. A digits-only value rejected by the RUC
		// rule gives only a "Note:" entry.
		if (!RUC_DIGITS.matcher(v).matches())
			errors.add("The " + what + " must be a RUC (up to 12 digits, digits only) in the Uruguay report (" + code + ").");
		else if (!tinRule().isValid(v))
			// digits only but not accepted by the RUC rule: reported as a note
			errors.add("Note: The " + what + " has fewer than 12 digits; the RUC is reported with 12 digits (with leading zeros).");
	}
	
	private static final Pattern RUC_DIGITS = Pattern.compile("[0-9]{1,12}");
	
	/** Identity card number: up to seven base digits followed by the check digit. */
	private static final Pattern CI_PATTERN = Pattern.compile("[0-9]{7,8}");
	private static final int[] CI_WEIGHTS = new int[] {2, 9, 8, 7, 6, 3, 4};
	
	/** Identity card number validation (check digit algorithm). */
	static boolean isValidCi(String value) {
		if (Objects.isNull(value) || !CI_PATTERN.matcher(value.trim()).matches())
			return false;
		
		String v = value.trim();
		// The last digit is the check digit. A 7-digit value has a 6-digit base, which is
		// left-padded with a zero so it lines up with the seven weights.
		String base = v.substring(0, v.length() - 1);
		while (base.length() < CI_WEIGHTS.length)
			base = "0" + base;
		
		// Weighted sum of the seven base digits; the check digit is what brings the sum up to the
		// next multiple of ten. Example 12345672: base 1234567 gives 2+18+24+28+30+18+28 = 148, so
		// check = (10 - 8) % 10 = 2, which matches the last digit.
		int sum = 0;
		for (int i = 0; i < CI_WEIGHTS.length; ++i)
			sum += (base.charAt(i) - '0') * CI_WEIGHTS[i];
		// The outer % 10 maps a sum that is already a multiple of ten to check digit 0 instead of
		// 10.
		int check = (10 - sum % 10) % 10;
		
		return check == (v.charAt(v.length() - 1) - '0');
	}
	
	/**
	 * The Nationality element is not part of the Uruguay (domestic) report;
	 * it is left out of the export, reported as a note.
	 */
	private void noteNationality(PersonPartyType person, String who, String acctNum, List<String> errors) {
		if (!Objects.isNull(person.getNationality()) && !person.getNationality().isEmpty())
			errors.add("Note: The nationality of the " + who + " is not part of the Uruguay report and is left out of the export. Account: " + acctNum);
	}
}
