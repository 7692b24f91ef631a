package ch.section11.tr.validator.carf;

import ch.section11.tr.carf.CarfMessageTypeIndicEnumType;
import ch.section11.tr.carf.CountryCodeType;
import ch.section11.tr.carf.OECDDocTypeIndicEnumType;
import ch.section11.tr.carf.OECDLegalAddressTypeEnumType;
import ch.section11.tr.carf.OECDNameTypeEnumType;
import ch.section11.tr.carf.finland.FinlandCarf;
import ch.section11.tr.carf.model.Address;
import ch.section11.tr.carf.model.CarfTransactionKind;
import ch.section11.tr.carf.model.Correctable;
import ch.section11.tr.carf.model.CryptoUser;
import ch.section11.tr.carf.model.IN;
import ch.section11.tr.carf.model.Individual;
import ch.section11.tr.carf.model.IndividualRcaspId;
import ch.section11.tr.carf.model.MessageSpec;
import ch.section11.tr.carf.model.OrganisationParty;
import ch.section11.tr.carf.model.OrganisationRcsapId;
import ch.section11.tr.carf.model.RCASP;
import ch.section11.tr.carf.model.RelevantTransaction;
import ch.section11.tr.carf.model.RelevantTransactionBase;
import ch.section11.tr.carf.model.ReportItem;
import ch.section11.tr.carf.model.TIN;
import ch.section11.tr.carf.treeitem.CarfBodyTreeItem;
import ch.section11.tr.carf.treeitem.CarfRootTreeItem;
import ch.section11.tr.carf.treeitem.CryptoUserTreeItem;
import ch.section11.tr.carf.treeitem.CryptoUsersRootTreeItem;
import ch.section11.tr.carf.treeitem.IndividualRCASPIDTreeItem;
import ch.section11.tr.carf.treeitem.OrganisationRCASPIDTreeItem;
import ch.section11.tr.carf.treeitem.RCASPTreeItem;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * International CARF v1.0 validator for Finland (Vero CARF/DAC8 v1.0H and the Ilmoitin.fi checks): the Finnish business ID
 * (Y-tunnus) as the SendingEntityIN and as the TIN of the RCASP, the MessageRefID form CARF_&lt;Y-tunnus&gt;_&lt;year&gt;_&lt;no&gt;,
 * the DocRefID form, a single CARF Body, no test document types (OECD10-OECD13), one part per Crypto Users record, positive
 * counts and units, and text in ISO-8859-1. The requirements are reported as <strong>warnings</strong>; the apostrophe, the
 * timeliness of the reporting period and other hints are reported as <strong>notes</strong>.
 */
public class FinlandCarfValidator extends OecdCarfV1Validator {

	/**
	 * Short source label appended to most messages, so that each warning names the Finnish guide
	 * section it comes from.
	 */
	private static final String FI = "Vero CARF/DAC8 v1.0H";
	/**
	 * Used with matches(), so the whole postcode must be exactly five digits. Line 562 trims the
	 * value first, so "  12345 " passes.
	 */
	private static final Pattern FIVE_DIGITS = Pattern.compile("[0-9]{5}");

	/** Sender check: The SendingEntityIN must be the Y-tunnus of the RCASP. */
	public static final String SENDING_ENTITY_IN = "The SendingEntityIN must be the Finnish business ID (Y-tunnus) of the RCASP";
	/** Sender check: The SendingEntityIN must be the TIN of the RCASP. */
	public static final String SENDING_ENTITY_IN_RCASP = "The SendingEntityIN and the TIN of the RCASP must be the same";
	/** Country check: TransmittingCountry and ReceivingCountry must be FI. */
	public static final String COUNTRY_FI = "must be FI for a Finnish CARF report";
	/** Contact check: The Finnish contact person. */
	public static final String CONTACT = "Contact (MessageSpec)";
	/** MessageRefID check: The form CARF_&lt;Y-tunnus&gt;_&lt;year&gt;_&lt;no&gt;. */
	public static final String MESSAGE_REF_ID_FORMAT = "The MessageRefID must have the form CARF_<Y-tunnus>_<year>_<running number>";
	/** MessageRefID check: The year must be the year of the reporting period. */
	public static final String MESSAGE_REF_ID_YEAR = "The year in the MessageRefID must be the year of the reporting period";
	/** MessageRefID check: The embedded business ID must be the SendingEntityIN. */
	public static final String MESSAGE_REF_ID_SENDER = "The business ID in the MessageRefID must be the SendingEntityIN";
	/** The length limits of the IDs. */
	public static final String ID_LENGTH = "is longer than";
	/** Forbidden characters in the IDs. */
	public static final String ID_CHARACTERS = "must not contain the characters \\ / ? ; * > < :";
	/** Period checks (Ilmoitin.fi). */
	public static final String PERIOD_FIRST = "The Finnish Tax Administration accepts CARF reports from the reporting period 2026";
	public static final String PERIOD_FUTURE = "The reporting period must not be in the future";
	public static final String PERIOD_TOO_OLD = "The reporting period must not be more than 6 years older than the year of the timestamp";
	/** Timeliness notes (Ilmoitin.fi notices). */
	public static final String PERIOD_CURRENT = "the report is given during the reporting period";
	public static final String PERIOD_OLD = "the report is given for a reporting period more than 2 years ago";
	/** The single CARF Body (7.3). */
	public static final String ONE_CARF_BODY = "A Finnish CARF report contains exactly one CARF Body";
	/** Correction message without Crypto Users (Ilmoitin.fi). */
	public static final String CORRECTION_WITHOUT_USERS = "A correction message (CARF702) without Crypto Users is only allowed when the RCASP reports an OtherNexus";

	/** The warning element is not used (7.2). */
	public static final String WARNING_NOT_USED = "the element Warning is not used by the Finnish Tax Administration";
	/** The reporter must always also file the FICARF return (Kap. 1). */
	public static final String FICARF_NOTE = "a RCASP reporting to Finland must always also file the FICARF return";
	/** The Nexus of the RCASP is mandatory (7.3.1). */
	public static final String NEXUS = "The Nexus of the RCASP is mandatory for Finland";
	/** The RCASP must identify itself (7.3.5). */
	public static final String RCASP_TIN = "The RCASP must have exactly one TIN: its Finnish business ID (Y-tunnus) issued by FI";
	/** The attribute {@code unknown} must not be used (7.3.5). */
	public static final String RCASP_TIN_UNKNOWN = "The attribute unknown must not be used for the TIN of the RCASP";
	/** The RCASP must be a Finnish tax resident (7.3.5). */
	public static final String RCASP_RESIDENCE = "The RCASP entity must have exactly one ResCountryCode FI";
	/** The address type of the RCASP (Ilmoitin.fi). */
	public static final String RCASP_ADDRESS_TYPE = "The address of the RCASP must have the legal address type OECD304 (registered office)";
	/** Document types (Kap. 6). */
	public static final String RCASP_DOC_TYPE = "The document type of the RCASP must be OECD0, OECD1 or OECD2";
	/** Test document types (Ilmoitin.fi). */
	public static final String TEST_DOC_TYPE = "Test document types (OECD10-OECD13) are not accepted by Ilmoitin.fi";
	/** Resend only in a correction message (Ilmoitin.fi). */
	public static final String RESEND_ONLY_IN_CORRECTION = "OECD0 (resend) may only be used in a correction message (CARF702)";
	/** CorrMessageRefId is not used (7.3.3; Kap. 6). */
	public static final String CORR_MESSAGE_REF_ID = "CorrMessageRefId is not used in Finland";
	/** The DocRefID form (7.3.3). */
	public static final String DOC_REF_ID_FORMAT = "The DocRefID must have the form <MessageRefID>_<structure>_<running number>";
	/** The DocRefID names its structure. */
	public static final String DOC_REF_ID_STRUCTURE = "The DocRefID must name the structure it identifies";
	/** The DocRefID carries its message (Ilmoitin.fi). */
	public static final String DOC_REF_ID_MESSAGE = "must start with the MessageRefID of the message";
	/** The CorrDocRefID carries the sender (Ilmoitin.fi). */
	public static final String CORR_DOC_REF_ID_SENDER = "must contain the business ID (Y-tunnus) of the RCASP";
	/** One part per Crypto Users record (7.3.2). */
	public static final String ONE_PART = "A Finnish CryptoUsers record carries exactly one crypto asset and one transaction type";
	/** A transaction type is unique within one group (7.3.2.1). */
	public static final String TYPE_REPEATED = "occurs more than once in one RelevantTransactions group";
	/** Positive counts and units (Ilmoitin.fi). */
	public static final String GREATER_ZERO = "must be greater than zero";

	/** The name type (7.3.5; 7.3.6.1). */
	public static final String NAME_TYPE = "Only the name type OECD207 (legal) is accepted in Finland";
	/** One name only (7.3.6.1). */
	public static final String ONE_NAME = "Only one Name is accepted in Finland";
	/** Elements that are not used (Ilmoitin.fi). */
	public static final String NOT_USED = "is not used in Finland";
	/** A TIN marked as unknown (NOTIN) must not carry an issuedBy. */
	public static final String UNKNOWN_TIN_ISSUED_BY = "A TIN marked as unknown (NOTIN) must not carry issuedBy";
	/** An IN requires issuedBy and INType (7.3.5). */
	public static final String IN_ATTRIBUTES = "An IN requires the attributes issuedBy and INType";
	/** The address requires a street or a POB (Ilmoitin.fi). */
	public static final String STREET_OR_POB = "The address requires a street or a post office box (POB)";
	/** The address requires a postcode (7.3.4.1). */
	public static final String POST_CODE = "The address requires a postcode";
	/** Finnish postcodes (Ilmoitin.fi). */
	public static final String POST_CODE_FI = "A Finnish postcode (CountryCode FI) consists of five digits";

	/** The apostrophe is a forbidden character on Ilmoitin.fi (Kap. 8). */
	public static final String APOSTROPHE = "the apostrophe is listed as a forbidden character by Ilmoitin.fi";
	/** Finnish text requires ISO-8859-1 (2.1). */
	public static final String NOT_LATIN1 = "Only characters of ISO-8859-1 are accepted in Finland (e.g. no Cyrillic letters)";
	/** Notes for individuals. */
	public static final String RESIDENCE_TIN_NOTE = "the ResCountryCode and the issuedBy of the TINs do not match";
	public static final String NFN = "if the person has no first name, report the initial or NFN";

	/** Finnish DocRefIDs do not carry the OECD prefix. */
	@Override
	protected boolean expectsOecdDocRefIdPrefix() {
		return false;
	}

	/** The OtherNexus rank is an error in Finland. */
	@Override
	protected boolean isOtherNexusRankError() {
		return true;
	}

	/** The decimals of the number of units are an error in Finland. */
	@Override
	protected boolean isUnitsDecimalsError() {
		return true;
	}

	/** The issuedBy of a TIN is required in Finland (7.3.5; 7.3.6). */
	@Override
	protected boolean isTinIssuedByRequired() {
		return true;
	}

	/** The SendingEntityIN is checked by this validator: it must be the Y-tunnus of the RCASP. */
	@Override
	protected boolean checksSendingEntityINItself() {
		// The SendingEntityIN is checked in validateManagedMessageSpec below, against the Y-tunnus
		// form, and in validateManagedRcasp, against the TIN of the RCASP.
		return true;
	}

	/** The current date for the reporting period checks. */
	protected LocalDate today() {
		// Protected and not final, so a subclass can supply a fixed date and make the reporting
		// period checks repeatable.
		return LocalDate.now();
	}

	/** Checks the message spec against the Finnish requirements. */
	@Override
	protected boolean validateManagedMessageSpec(MessageSpec msgSpec, ValidationContext context) {
		boolean result = true;
		// mandatory business ID
		String sendingIN = trimmed(msgSpec.getSendingCompanyIN());
		// A null from trimmed gets the "mandatory" wording. Any other value that is not a Y-tunnus
		// is echoed back in the message.
		if (sendingIN == null || !FinlandCarf.isYTunnus(sendingIN)) {
			result = addWarning(context, SENDING_ENTITY_IN
					+ " (7 digits, hyphen, check digit, e.g. 6606611-7; " + FI + " 7.2)"
					+ (sendingIN == null ? " - the field is mandatory for Finland" + spacesOnly(msgSpec.getSendingCompanyIN())
							: ": " + sendingIN)
					+ " - without a Y-tunnus contact Kryptoraportointi.DAC8(a)vero.fi");
		}
		// A missing country is not reported here. Only a country that is present and not FI is
		// warned.
		if (msgSpec.getTransmittingCountry() != null && msgSpec.getTransmittingCountry() != CountryCodeType.FI) {
			result = addWarning(context,
					"The TransmittingCountry " + COUNTRY_FI + " (" + FI + " 7.2): " + msgSpec.getTransmittingCountry().value());
		}
		if (msgSpec.getReceivingCountry() != null && msgSpec.getReceivingCountry() != CountryCodeType.FI) {
			result = addWarning(context,
					"The ReceivingCountry " + COUNTRY_FI + " (" + FI + " 7.2): " + msgSpec.getReceivingCountry().value());
		}
		// The check is called before "&& result" so that it always runs and adds its warnings.
		// With the operands swapped, an earlier false would short-circuit the call and hide its
		// messages.
		result = checkContact(msgSpec.getContact(), context) && result;
		result = checkMessageRefId(context) && result;
		result = checkReportingPeriod(context) && result;
		if (trimmed(msgSpec.getWarning()) != null) {
			// Only a note: a Warning element does not change the result.
			addNote(context, WARNING_NOT_USED + " (\"Elementti ei kaeytoessae\", " + FI + " 7.2)");
		}
		// Added for every message spec, whatever it contains.
		addNote(context, FICARF_NOTE + " (FICARF, at least as nil report FICARF703 - menu 'Create FICARF nil report'; "
				+ "for Finnish resident individuals the provider's trading system creates the full FICARF file, "
				+ "check it with 'Check FICARF file') (" + FI + " Kap. 1)");
		result = checkTexts(CarfTextValues.of(msgSpec), context, "the Message Spec") && result;
		return result;
	}

	/** Checks that the contact person is given and well formed (name, phone, e-mail). */
	private boolean checkContact(final String contact, final ValidationContext context) {
		boolean result;
		if (trimmed(contact) == null) {
			result = addWarning(context, CONTACT
					+ " is mandatory for Finland: name, phone number (international format) and e-mail address of the "
					+ "contact person, separated by commas (" + FI + " 7.2)" + spacesOnly(contact));
		} else {
			result = true;
			for (String problem : FinlandCarf.contactProblems(contact)) {
				result = addWarning(context, CONTACT + ": " + problem
						+ " (e.g. 'Ilmoittaja Ilmo, +358912345678, ilmo@example.com', " + FI + " 7.2)");
			}
		}
		return result;
	}

	/** Checks the MessageRefID length, characters, form and its embedded business ID and year. */
	private boolean checkMessageRefId(final ValidationContext context) {
		String mri = context.getMessageRefId().orElse(null);
		// Without a MessageRefID there is nothing to compare, so no warning is raised here.
		if (mri == null) {
			return true;
		}
		boolean result = true;
		// the length limit
		if (mri.length() > 80) {
			result = addWarning(context, "The MessageRefID " + ID_LENGTH + " 80 characters (" + mri.length() + ", " + FI
					+ " 7.2)");
		}
		// the forbidden characters
		if (FinlandCarf.ID_FORBIDDEN.matcher(mri).find()) {
			result = addWarning(context, "The MessageRefID " + ID_CHARACTERS + " (Ilmoitin.fi): " + mri);
		}
		Matcher m = FinlandCarf.MESSAGE_REF_ID.matcher(mri);
		// The prefix must be the literal "CARF". Group 2 is compared with the sender and group 3
		// with the year. For CARF_6606611-7_2026_00001 these are "6606611-7" and "2026".
		if (m.matches() && "CARF".equals(m.group(1))) {
			// the embedded business ID must be the sender, the embedded year the year of the reporting period
			String sendingIN = context.getSendingEntityIN().orElse(null);
			// Exact string comparison with the SendingEntityIN from the context. Any difference in
			// form gives a warning.
			if (sendingIN != null && !m.group(2).equals(sendingIN)) {
				result = addWarning(context, MESSAGE_REF_ID_SENDER + " (" + sendingIN + ", " + FI + " 7.2): " + mri);
			}
			// The year is taken from the end date of the reporting period. A period ending
			// 2026-12-31 requires "2026".
			String year = context.getReportingPeriodEnd().map(d -> String.valueOf(d.getYear())).orElse(null);
			if (year != null && !m.group(3).equals(year)) {
				result = addWarning(context, MESSAGE_REF_ID_YEAR + " (" + year + ", Ilmoitin.fi): " + mri);
			}
			// A well-formed ID returns here, carrying any length or character warnings raised
			// above.
			return result;
		}
		// Reached when the pattern fails or the prefix is not CARF. The method always returns
		// false here, whatever addWarning returns.
		addWarning(context, MESSAGE_REF_ID_FORMAT + " (e.g. CARF_6606611-7_2026_00001, " + FI
				+ " 7.2) - use 'Generate MessageRefID' with the Finland configuration: " + mri);
		return false;
	}

	/** Checks the reporting period against the first accepted year and against the current year. */
	private boolean checkReportingPeriod(final ValidationContext context) {
		LocalDate end = context.getReportingPeriodEnd().orElse(null);
		if (end == null) {
			return true;
		}
		int year = end.getYear();
		int now = today().getYear();
		boolean result = true;
		// Kept outside the else-if chain below, so a period before 2026 can also get the too-old
		// warning.
		if (year < 2026) {
			result = addWarning(context, PERIOD_FIRST + " (Ilmoitin.fi): " + end);
		}
		// The order matters: future, then more than 6 years old, then the current year, then more
		// than 2 years old. With now = 2030: 2031 is in the future, 2023 is too old (7), 2024 only
		// gets the note (6 > 2), 2030 gets the current-period note, and 2028 gets nothing (2).
		if (year > now) {
			result = addWarning(context, PERIOD_FUTURE + " (Ilmoitin.fi): " + end);
		} else if (now - year > 6) {
			result = addWarning(context, PERIOD_TOO_OLD + " (" + now + ", Ilmoitin.fi): " + end);
		} else if (year == now) {
			// the annual return is due by the end of January of the following year
			addNote(context, PERIOD_CURRENT + " (" + end + ", Ilmoitin.fi notice) - the annual return is due by "
					+ "the end of January of the following year");
		} else if (now - year > 2) {
			addNote(context, PERIOD_OLD + " (" + end + ", Ilmoitin.fi notice)");
		}
		return result;
	}

	/** Checks the RCASP party and entity: Nexus, document type, TIN, resident country, TIN-based sender and address type. */
	@Override
	protected boolean validateManagedRcasp(RCASP rcasp, RCASPTreeItem rcaspItem, ValidationContext context) {
		// mandatory Nexus (7.3.1)
		boolean result = true;
		if (rcasp.getNexus() == null) {
			result = addWarning(context, NEXUS + " (\"Ilmoitin tarkistaa, ettae elementti on annettu\", " + FI + " 7.3.1)");
		}
		// the document type: resend, new data, correction (Kap. 6)
		OECDDocTypeIndicEnumType docType = rcasp.getDocType();
		// Test types are left out of this check. The TEST_DOC_TYPE warning in
		// validateManagedDocSpec covers them.
		if (docType != null && docType != OECDDocTypeIndicEnumType.OECD_0 && docType != OECDDocTypeIndicEnumType.OECD_1
				&& docType != OECDDocTypeIndicEnumType.OECD_2 && !isTestDocType(docType)) {
			result = addWarning(context, RCASP_DOC_TYPE + " - the RCASP can never be deleted (OECD3); to delete the whole "
					+ "report, delete all Crypto Users (OECD3) and resend the RCASP (OECD0) (" + FI
					+ " Kap. 6): " + docType.value());
		}
		IndividualRCASPIDTreeItem indi = rcaspItem.getIndividualRCASPIDTreeItem().orElse(null);
		OrganisationRCASPIDTreeItem org = rcaspItem.getOrganisationRCASPIDTreeItem().orElse(null);
		List<TIN> tins = Collections.emptyList();
		Address address = null;
		// If both an individual and an organisation ID are present, the individual wins. The
		// residence check below runs only for an organisation.
		if (indi != null && indi.getInternalValue() != null) {
			tins = indi.getInternalValue().getTinList();
			address = indi.getInternalValue();
		} else if (org != null && org.getInternalValue() != null) {
			OrganisationRcsapId entity = org.getInternalValue();
			tins = entity.getTinList();
			address = entity;
			// the RCASP always is a Finnish tax resident (7.3.5)
			List<CountryCodeType> residences = entity.getTaxResidenceCountryCodeList();
			// An empty list is not reported. Otherwise only the single entry FI passes, so [FI,
			// SE] and [SE] are both warned.
			if (!residences.isEmpty() && (residences.size() != 1 || residences.get(0) != CountryCodeType.FI)) {
				result = addWarning(context, RCASP_RESIDENCE + " (" + FI + " 7.3.5), found: " + codes(residences));
			}
		}
		// exactly one TIN, the Y-tunnus of the RCASP, issued by FI
		result = checkRcaspTins(tins, context) && result;
		// the sender is the RCASP itself
		String sendingIN = context.getSendingEntityIN().orElse(null);
		// Only the first TIN is compared with the sender. The value is null when there are no TINs
		// or the first one is null, and then the comparison is skipped.
		String rcaspTin = !tins.isEmpty() && tins.get(0) != null ? trimmed(tins.get(0).getValue()) : null;
		if (sendingIN != null && rcaspTin != null && !sendingIN.equals(rcaspTin)) {
			result = addWarning(context, SENDING_ENTITY_IN_RCASP + " (" + sendingIN + " / " + rcaspTin + ", Ilmoitin.fi)");
		}
		// the address of the RCASP is the registered office, OECD304 (Ilmoitin.fi)
		if (address != null && address.getAddressType() != OECDLegalAddressTypeEnumType.OECD_304) {
			result = addWarning(context, RCASP_ADDRESS_TYPE + " (Ilmoitin.fi): "
					+ (address.getAddressType() == null ? "not set" : address.getAddressType().value()));
		}
		return result;
	}

	/** Checks that the RCASP carries exactly one plain TIN, the Y-tunnus issued by FI. */
	private boolean checkRcaspTins(final List<TIN> tins, final ValidationContext context) {
		boolean result;
		// An empty TIN list raises no warning in this method.
		if (tins.isEmpty()) {
			result = true;
		} else {
			// exactly one TIN
			result = true;
			// Several TINs give one warning with the count. Each TIN is still checked in the loop
			// below.
			if (tins.size() > 1) {
				result = addWarning(context, RCASP_TIN + " - the TIN may be given only once (" + FI
						+ " 7.3.5), found " + tins.size());
			}
			for (TIN tin : tins) {
				if (tin == null) {
					continue;
				}
				// An unknown TIN is not checked further for its value or issuer.
				if (tin.isUnknown()) {
					result = addWarning(context, RCASP_TIN_UNKNOWN + " (" + FI + " 7.3.5/7.3.6)");
					continue;
				}
				String value = trimmed(tin.getValue());
				// A blank value is skipped. Otherwise the value must have the Y-tunnus form and be
				// issued by FI; failing either gives the warning.
				if (value != null && (!FinlandCarf.isYTunnus(value) || tin.getIssuedBy() != CountryCodeType.FI)) {
					result = addWarning(context, RCASP_TIN + " (" + FI + " 7.3.5): " + value + " issued by "
							+ (tin.getIssuedBy() == null ? "(not set)" : tin.getIssuedBy().value()));
				}
			}
		}
		return result;
	}

	/** Checks the document types, the CorrMessageRefId, the DocRefID and the CorrDocRefID. */
	@Override
	protected boolean validateManagedDocSpec(Correctable correctable, ReportItem item, String location,
			ValidationContext context) {
		boolean result = true;
		OECDDocTypeIndicEnumType docType = correctable.getDocType();
		if (isTestDocType(docType)) {
			// the test document types are not accepted (Ilmoitin.fi)
			result = addWarning(context, TEST_DOC_TYPE
					+ " - test with production document types in the test service testi.ilmoitin.fi (" + location
					+ ": " + docType.value() + ")");
		}
		// A resend (OECD0) is warned only in a new-data message (CARF701).
		if (docType == OECDDocTypeIndicEnumType.OECD_0
				&& context.getMsgType().orElse(null) == CarfMessageTypeIndicEnumType.CARF_701) {
			result = addWarning(context, RESEND_ONLY_IN_CORRECTION + " (Ilmoitin.fi) - " + location);
		}
		// CorrMessageRefId is not used in Finland (7.3.3; Kap. 6)
		if (trimmed(correctable.getCorrectedMessageRefID()) != null) {
			result = addWarning(context, CORR_MESSAGE_REF_ID + " (\"Ei kaeytoessae\", " + FI
					+ " 7.3.3/Kap. 6) - remove it from " + location);
		}
		// the DocRefID form is checked here
		String docRefId = trimmed(correctable.getDocRefID());
		if (docRefId != null) {
			result = checkDocRefId(docRefId, docType, item, location, context) && result;
		}
		// the CorrDocRefID must identify the sender
		String corrDocRefId = trimmed(correctable.getCorrectedDocRefID());
		if (corrDocRefId != null) {
			// The CorrDocRefID is not matched against the DocRefID pattern. Only its characters
			// are checked, and whether it contains the sender.
			if (FinlandCarf.ID_FORBIDDEN.matcher(corrDocRefId).find()) {
				result = addWarning(context,
						"The CorrDocRefID of " + location + " " + ID_CHARACTERS + ": " + corrDocRefId);
			}
			String sendingIN = context.getSendingEntityIN().orElse(null);
			// The sender check applies only when the SendingEntityIN is itself a valid Y-tunnus,
			// so an invalid sender is not reported again here.
			if (sendingIN != null && FinlandCarf.isYTunnus(sendingIN) && !corrDocRefId.contains(sendingIN)) {
				result = addWarning(context, "The CorrDocRefID of " + location + " " + CORR_DOC_REF_ID_SENDER + " ("
						+ sendingIN + ", Ilmoitin.fi): " + corrDocRefId);
			}
		}
		// the character checks of the element values
		result = checkTexts(CarfTextValues.of(correctable), context, location) && result;
		return result;
	}

	/** Checks a DocRefID for length, characters, form, structure name and message key. */
	private boolean checkDocRefId(final String docRefId, final OECDDocTypeIndicEnumType docType, final ReportItem item,
			final String location, final ValidationContext context) {
		boolean result = true;
		if (docRefId.length() > 180) {
			result = addWarning(context, "The DocRefID of " + location + " " + ID_LENGTH + " 180"
					+ " characters (" + docRefId.length() + ", " + FI + " 7.3.3)");
		}
		if (FinlandCarf.ID_FORBIDDEN.matcher(docRefId).find()) {
			result = addWarning(context, "The DocRefID of " + location + " " + ID_CHARACTERS + ": " + docRefId);
		}
		Matcher m = FinlandCarf.DOC_REF_ID.matcher(docRefId);
		// Returns early with false when the form does not match. The length and character warnings
		// above have already been added by then.
		if (!m.matches()) {
			addWarning(context, DOC_REF_ID_FORMAT + " (e.g. CARF_6606611-7_2026_00001_RCASP_001, " + FI
					+ " 7.3.3) - use 'Generate DocRef-IDs' with the Finland configuration (" + location + "): " + docRefId);
			return false;
		}
		// the structure name must match the element
		String expected = item instanceof RCASP ? "RCASP"
				: item instanceof CryptoUser ? FinlandCarf.structureOf((CryptoUser) item) : null;
		if (expected != null && !expected.equals(m.group(2))) {
			result = addWarning(context, DOC_REF_ID_STRUCTURE + " (_" + expected + "_"
					+ ("RCASP".equals(expected) ? "" : ", the transaction type; for CryptoTransferIn the element name is required - the "
							+ "Vero example _TransferIn_ contradicts the Ilmoitin check")
					+ ", " + location + "): " + docRefId);
		}
		// the message key must match the message (an OECD0 resend may reference an earlier message)
		String mri = context.getMessageRefId().orElse(null);
		// A resend (OECD0) is exempt, since it may carry the key of an earlier message.
		if (docType != OECDDocTypeIndicEnumType.OECD_0 && mri != null && !mri.equals(m.group(1))) {
			result = addWarning(context, "The DocRefID of " + location + " " + DOC_REF_ID_MESSAGE + " ("
					+ mri + "_..., except an OECD0 resend, Ilmoitin.fi): " + docRefId);
		}
		return result;
	}

	/** Checks name types, unused elements, TINs and physical addresses of individuals. */
	@Override
	protected boolean validateManagedIndividual(Individual individual, ValidationContext context, String label) {
		// one name of the type legal only (7.3.6.1)
		boolean result = checkNameType(individual.getNameType(), context, label);
		if (!individual.getAdditionalNames().isEmpty()) {
			// The +1 counts the primary name together with the additional ones.
			result = addWarning(context, ONE_NAME + " (" + (individual.getAdditionalNames().size() + 1) + " names, "
					+ FI + " 7.3.6.1) - for " + label);
		}
		// the elements that are not used (Ilmoitin.fi)
		result = checkNotUsed("Name/PrecedingTitle", trimmed(individual.getPrecedingTitle()) != null, context, label) && result;
		result = checkNotUsed("Name/Title", !nonBlank(individual.getTitleList()).isEmpty(), context, label) && result;
		result = checkNotUsed("Name/GenerationIdentifier",
				!nonBlank(individual.getGenerationIdentifierList()).isEmpty(), context, label) && result;
		result = checkNotUsed("Name/Suffix", !nonBlank(individual.getSuffixList()).isEmpty(), context, label) && result;
		result = checkNotUsed("Name/GeneralSuffix", trimmed(individual.getGeneralSuffix()) != null, context, label) && result;
		result = checkNotUsed("BirthInfo/BirthPlace/CitySubentity",
				trimmed(individual.getBirtCitySubentity()) != null, context, label) && result;
		// no first name: the initial or NFN (7.3.6.1)
		if (isBlank(individual.getFirstName())) {
			// Only a note. A missing first name does not change the result.
			addNote(context, NFN + " (No First Name, " + FI + " 7.3.6.1) - for " + label);
		}
		// a TIN marked as unknown must not carry issuedBy (not checked for a RCASP)
		boolean rcasp = individual instanceof IndividualRcaspId;
		result = checkPartyTins(individual.getTinList(), rcasp, context, label) && result;
		// the physical address (7.3.4)
		result = checkAddress(individual, context, label) && result;
		// the resident countries are compared with the TIN issuedBy countries (not for a RCASP)
		if (!rcasp) {
			// Only notes come from this check, so it does not affect the result.
			checkResidenceAgainstTins(individual.getTaxResidenceCountryCodeList(), individual.getTinList(),
					context, label);
		}
		// the character checks of the element values
		result = checkTexts(CarfTextValues.of(individual), context, label) && result;
		return result;
	}

	/** Checks name type, INs, TINs and addresses of organisations. */
	@Override
	protected boolean validateManagedOrganisation(OrganisationParty organisation, ValidationContext context, String label) {
		// the name type legal only (7.3.5)
		boolean result = checkNameType(organisation.getNameType(), context, label);
		// the attributes of the INs (7.3.5)
		for (IN in : organisation.getInList()) {
			// An IN without a value is ignored. An IN with a value needs both issuedBy and a
			// non-blank INType.
			if (in != null && trimmed(in.getValue()) != null && (in.getIssuedBy() == null || trimmed(in.getInType()) == null)) {
				result = addWarning(context, IN_ATTRIBUTES + " (Vero CARF/DAC8 v1.0H 7.3.5) - for " + label);
			}
		}
		// a TIN marked as unknown must not carry issuedBy (not checked for a RCASP)
		result = checkPartyTins(organisation.getTinList(), organisation instanceof OrganisationRcsapId, context, label) && result;
		// the physical address (7.3.4)
		result = checkAddress(organisation, context, label) && result;
		// the character checks of the element values
		result = checkTexts(CarfTextValues.of(organisation), context, label) && result;
		return result;
	}

	/** Checks that the name has the type legal (OECD207). */
	private boolean checkNameType(final OECDNameTypeEnumType nameType, final ValidationContext context, final String label) {
		if (nameType != null && nameType != OECDNameTypeEnumType.OECD_207) {
			return addWarning(context,
					NAME_TYPE + " (found " + nameType.value() + ", " + FI + " 7.3.5/7.3.6.1) - for " + label);
		}
		return true;
	}

	/** Checks that an element that is not used is not given. */
	private boolean checkNotUsed(final String element, final boolean set, final ValidationContext context,
			final String label) {
		if (set) {
			return addWarning(context,
					"The element " + element + " " + NOT_USED + " (\"Ei kaeytoessae\", Ilmoitin.fi) - remove it for " + label);
		}
		return true;
	}

	/** Checks that a TIN marked as unknown carries no issuedBy. */
	private boolean checkPartyTins(final List<TIN> tins, final boolean rcasp, final ValidationContext context,
			final String label) {
		boolean result = true;
		for (TIN tin : tins) {
			if (tin != null && tin.isUnknown() && tin.getIssuedBy() != null && !rcasp) {
				// not checked for a RCASP
				result = addWarning(context,
						UNKNOWN_TIN_ISSUED_BY + " (" + FI + " 7.3.5/7.3.6) - for " + label);
			}
		}
		return result;
	}

	/** Checks that every address has a street or POB and a postcode, and that Finnish postcodes have five digits. */
	private boolean checkAddress(final Address party, final ValidationContext context, final String label) {
		boolean result = true;
		// The party's own address comes first, followed by its additional addresses. Null entries
		// are skipped in the loop.
		List<Address> addresses = new ArrayList<>();
		addresses.add(party);
		addresses.addAll(party.getAdditionalAddresses());
		for (Address a : addresses) {
			if (a == null) {
				continue;
			}
			// Only an address with neither a street nor a POB is warned. Either one alone is
			// enough.
			if (isBlank(a.getStreet()) && isBlank(a.getPob())) {
				result = addWarning(context, STREET_OR_POB + " (Ilmoitin.fi) - for " + label
						+ " (unknown address for personal safety reasons: Street, PostCode and City 'Unknown', " + FI
						+ " 7.3.4)");
			}
			// A blank postcode gets the "mandatory" warning. The five-digit rule is checked only
			// when a postcode is present.
			if (isBlank(a.getPostCode())) {
				result = addWarning(context, POST_CODE + " (\"Pakollinen tieto\", " + FI + " 7.3.4.1) - for " + label
						+ spacesOnly(a.getPostCode()));
			} else if (a.getAddressCountryCode() == CountryCodeType.FI
					&& !FIVE_DIGITS.matcher(a.getPostCode().trim()).matches()) {
				result = addWarning(context, POST_CODE_FI + " (Ilmoitin.fi): '" + a.getPostCode() + "' - for " + label);
			}
		}
		return result;
	}

	/** Notes when the resident countries and the TIN issuedBy countries differ in number or content. */
	private void checkResidenceAgainstTins(final List<CountryCodeType> residences, final List<TIN> tins,
			final ValidationContext context, final String label) {
		// Linked sets keep the input order of the codes in the note text.
		Set<CountryCodeType> issuers = new java.util.LinkedHashSet<>();
		for (TIN tin : tins) {
			// A single null or unknown TIN cancels the whole comparison, even if the other TINs
			// are known.
			if (tin == null || tin.isUnknown()) {
				// a missing or unknown TIN gives no comparison
				return;
			}
			if (tin.getIssuedBy() != null) {
				issuers.add(tin.getIssuedBy());
			}
		}
		java.util.Set<CountryCodeType> res = new java.util.LinkedHashSet<>(residences);
		// Set equality ignores order and repeats, so residences [FI, FI] match issuers {FI}. An
		// empty side gives no note.
		if (!issuers.isEmpty() && !res.isEmpty() && !res.equals(issuers)) {
			addNote(context, RESIDENCE_TIN_NOTE + " in number and content (ResCountryCode " + codes(new ArrayList<>(res))
					+ ", TIN issuedBy " + codes(new ArrayList<>(issuers)) + ", Ilmoitin.fi notice) - for " + label);
		}
	}

	/** Checks one part per Crypto Users record. */
	@Override
	protected boolean validateManagedCryptoUser(CryptoUser cryptoUser, CryptoUserTreeItem userItem,
			ValidationContext context) {
		List<FinlandCarf.Part> parts = FinlandCarf.parts(cryptoUser);
		// Zero or one part passes. Several parts give a single warning that lists the distinct
		// assets and types.
		if (parts.size() > 1) {
			Set<String> assets = new LinkedHashSet<>();
			Set<String> kinds = new LinkedHashSet<>();
			for (FinlandCarf.Part p : parts) {
				assets.add(String.valueOf(p.getGroup().getCryptoAsset()));
				kinds.add(p.getKind().xmlName());
			}
			return addWarning(context, ONE_PART + " (" + FI + " 7.3.2), found " + parts.size() + " parts (assets "
					+ assets + ", types " + kinds + ") - 'Generate DocRef-IDs' with the Finland configuration splits "
					+ "the Crypto User");
		}
		return true;
	}

	/** Checks the uniqueness of the transaction types and the positive counts and units within one group. */
	@Override
	protected boolean validateManagedTransactionGroup(RelevantTransaction rt, ValidationContext context) {
		boolean result = true;
		String asset = "Asset " + rt.getCryptoAsset();
		// Each kind gets a fresh set, so the same type code under two different kinds is not
		// treated as a repeat.
		for (CarfTransactionKind kind : CarfTransactionKind.values()) {
			Set<String> seen = new HashSet<>();
			for (RelevantTransactionBase t : kind.transactions(rt)) {
				if (t == null) {
					continue;
				}
				// a transaction type is unique within one group (7.3.2.1; Ilmoitin.fi)
				String key = kind.typeElement() == null ? null
						: (Objects.toString(kind.typeCode(t), "(none)"))
								+ (kind.isExchange() ? " " + (t.getCurrency() == null ? "" : t.getCurrency().value()) : "");
				if (key != null && !seen.add(key)) {
					result = addWarning(context, asset + " / " + kind.xmlName() + ": " + kind.typeElement()
							+ " '" + key.trim() + "' " + TYPE_REPEATED + " (add the transactions up, "
							+ FI + " 7.3.2.1 / Ilmoitin.fi)");
				}
				// the positive counts and units (Ilmoitin.fi)
				BigDecimal count = kind.numberOfTransactions(t);
				if (count != null && count.signum() == 0) {
					result = addWarning(context, asset + " / " + kind.xmlName() + ": NumberofTransactions "
							+ GREATER_ZERO + " (Ilmoitin.fi)");
				}
				if (t.getNumberOfUnits() != null && t.getNumberOfUnits().signum() == 0) {
					result = addWarning(context, asset + " / " + kind.xmlName() + ": NumberofUnits "
							+ GREATER_ZERO + " (Ilmoitin.fi)");
				}
			}
		}
		// the character checks of the text values of the group
		result = checkTexts(CarfTextValues.of(rt), context, "crypto asset " + rt.getCryptoAsset()) && result;
		return result;
	}

	/** Checks the single CARF Body and the correction messages without Crypto Users. */
	@Override
	protected boolean validateManagedReport(CarfRootTreeItem rootTreeItem, ValidationContext context) {
		boolean result = true;
		List<CarfBodyTreeItem> bodies = rootTreeItem.getCarfBodyList();
		// Zero bodies are reported as well as several.
		if (bodies.size() != 1) {
			result = addWarning(context, ONE_CARF_BODY + " (found " + bodies.size() + ", " + FI + " 7.3)");
		}
		// a correction without Crypto Users requires an OtherNexus (Ilmoitin.fi)
		if (context.getMsgType().orElse(null) == CarfMessageTypeIndicEnumType.CARF_702) {
			for (CarfBodyTreeItem body : bodies) {
				List<CryptoUserTreeItem> users = body.getCryptoUsersRootTreeItem()
						.map(CryptoUsersRootTreeItem::getCryptoUsersTreeItem).orElse(Collections.emptyList());
				RCASP rcasp = body.getOptionalRCASPTreeItem().map(RCASPTreeItem::getInternalValue).orElse(null);
				// A missing RCASP counts as having no OtherNexus. The RCASP needs both the
				// OtherNexus type and its country.
				if (users.isEmpty() && (rcasp == null || rcasp.getOtherNexusType() == null
						|| rcasp.getOtherNexusTypeCountry() == null)) {
					result = addWarning(context, CORRECTION_WITHOUT_USERS + " (Ilmoitin.fi)");
				}
			}
		}
		return result;
	}

	/** Checks the text values for apostrophes (note) and characters outside ISO-8859-1 (warning). */
	private boolean checkTexts(final List<CarfTextValues.Value> values, final ValidationContext context, final String owner) {
		boolean result = true;
		for (CarfTextValues.Value v : values) {
			// Only a note, so the result is unchanged. A non-Latin-1 character, by contrast, is a
			// warning.
			if (v.getText().indexOf('\'') >= 0) {
				// only a note: the export writes the apostrophe as &apos;
				addNote(context, APOSTROPHE + " (Kap. 8) - the export writes it as &apos; as required by "
						+ "the table in 2.1; if Ilmoitin.fi rejects the file, remove the apostrophe (field "
						+ v.getElement() + " of " + owner + ")");
			}
			if (!FinlandCarf.isIso88591(v.getText())) {
				result = addWarning(context, NOT_LATIN1 + " (" + FI + " 2.1) - field " + v.getElement()
						+ " of " + owner);
			}
		}
		return result;
	}

	/** Returns the values that are not blank. */
	private static List<String> nonBlank(final List<String> values) {
		List<String> out = new ArrayList<>();
		if (values != null) {
			for (String s : values) {
				if (trimmed(s) != null) {
					// The original value is added, not its trimmed form.
					out.add(s);
				}
			}
		}
		return out;
	}

	/** Returns the country codes joined for a message. */
	private static String codes(final List<CountryCodeType> codes) {
		StringBuilder sb = new StringBuilder();
		for (CountryCodeType c : codes) {
			if (sb.length() > 0) {
				sb.append(", ");
			}
			// A null country code is shown as "?", so the list keeps its length.
			sb.append(c == null ? "?" : c.value());
		}
		return sb.toString();
	}
}
