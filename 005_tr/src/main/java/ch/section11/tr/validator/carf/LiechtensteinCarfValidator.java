package ch.section11.tr.validator.carf;

import ch.section11.tr.carf.CarfMessageTypeIndicEnumType;
import ch.section11.tr.carf.CountryCodeType;
import ch.section11.tr.carf.model.Address;
import ch.section11.tr.carf.model.ControlPerson;
import ch.section11.tr.carf.model.Correctable;
import ch.section11.tr.carf.model.CryptoUser;
import ch.section11.tr.carf.model.Individual;
import ch.section11.tr.carf.model.MessageSpec;
import ch.section11.tr.carf.model.OrganisationParty;
import ch.section11.tr.carf.model.RCASP;
import ch.section11.tr.carf.model.RelevantTransaction;
import ch.section11.tr.carf.model.ReportItem;
import ch.section11.tr.carf.model.TIN;
import ch.section11.tr.carf.treeitem.CarfBodyTreeItem;
import ch.section11.tr.carf.treeitem.CarfRootTreeItem;
import ch.section11.tr.carf.treeitem.ControlPersonTreeItem;
import ch.section11.tr.carf.treeitem.CryptoUserTreeItem;
import ch.section11.tr.carf.treeitem.CryptoUsersRootTreeItem;
import ch.section11.tr.carf.treeitem.IndividualRCASPIDTreeItem;
import ch.section11.tr.carf.treeitem.IndividualUserIDTreeItem;
import ch.section11.tr.carf.treeitem.OrganisationRCASPIDTreeItem;
import ch.section11.tr.carf.treeitem.OrganisationUserIdTreeItem;
import ch.section11.tr.carf.treeitem.RCASPTreeItem;
import ch.section11.tr.crs3.validators.LiechtensteinCRSValidator;
import ch.section11.tr.util.TinRules;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Liechtenstein (Steuerverwaltung, LIDES) specifics for CARF reports, layered on the OECD V1 validator.
 * <p>
 * Sources:
 * <ul>
 * <li>STV: "Zusatzspezifikation CARF" (2.4.3 message header, 2.5.1 document reference, 2.5.2 message types,
 * 2.4.2 receiving country, 2.4.1 sender, 2.6.1 RCASP, 2.6.2 RCASP residence, 2.7 text field content rules,
 * 2.8 text fields and first names, 2.1 files per receiving country);</li>
 * <li>LIDES: LLV003 (nil report not accepted), LLV005 (schema 1.5 from the reporting period 2026), LLV007 (postcode)
 * and LLV28 (whitespace-only values).</li>
 * </ul>
 */
public class LiechtensteinCarfValidator extends OecdCarfV1Validator {

	/** the Liechtenstein Tax Administration accepts CARF data only from the reporting period 2026 */
	public static final int FIRST_REPORTING_YEAR = 2026;

	/** maximum length of the unique part of a MessageRefID */
	public static final int MESSAGE_REF_ID_GUID_MAX = 170;

	/** maximum length of the unique part of a DocRefID */
	public static final int DOC_REF_ID_GUID_MAX = 180;

	/**
	 * the ref-id pattern: LI + 4-digit reporting year + 2-letter receiving country + dot + unique part
	 */
	private static final Pattern REF_ID = Pattern.compile("LI(\\d{4})([A-Z]{2})\\.(.+)", Pattern.DOTALL);

	/** a PEID with fewer than 7 digits (no leading zero) */
	private static final Pattern SHORT_PEID = Pattern.compile("[1-9][0-9]{0,5}");

	/** letters and digits only (LIDES LLV007) */
	private static final Pattern POST_CODE = Pattern.compile("[A-Za-z0-9]+");

	/** a character pair not accepted by the Liechtenstein Tax Administration */
	public static final String DOUBLE_HASH = "##";

	// text values the OECD V1 base already checks (must not be reported twice)
	private static final Set<String> BASE_CHECKED = new HashSet<>(Arrays.asList(
			"MessageRefId", "SendingEntityIN", "DocSpec/DocRefId", "DocSpec/CorrDocRefId",
			"Name/FirstName", "Name/LastName", "Name", "Address/City", "TIN", "IN", "BirthPlace/City",
			"CryptoAsset"));

	public static final String TRANSMITTING_COUNTRY = "The transmitting country must be LI (STV Zusatzspezifikation CARF 2.4.3)";

	public static final String SENDING_ENTITY_IN = "The SendingEntityIN must be the Liechtenstein PEID of the reporting entity";

	public static final String SENDING_ENTITY_IN_SHORT = "the SendingEntityIN has fewer than 7 digits";

	public static final String MESSAGE_REF_ID_FORMAT = "The MessageRefID must have the form";

	public static final String DOC_REF_ID_FORMAT = "The DocRefID must have the form";

	public static final String ID_CHARACTERS = "must not contain spaces or the special characters";

	public static final String RECEIVING_COUNTRY_LI = "the ReceivingCountry must be the final receiving jurisdiction";

	public static final String REPORTING_PERIOD = "The Liechtenstein Tax Administration accepts CARF reports from the reporting period " + FIRST_REPORTING_YEAR;

	public static final String NIL_REPORT = "The Liechtenstein Tax Administration does not accept nil reports (CARF703)";

	public static final String ONE_DOC_TYPE = "Only one document type (DocTypeIndic) per message is accepted by the Liechtenstein Tax Administration";

	public static final String RCASP_RESIDENCE = "The ResCountryCode of the RCASP must be LI";

	public static final String RCASP_TIN = "The TIN of the RCASP must be its Liechtenstein PEID";

	public static final String RCASP_TIN_NOTE = "the TIN of the RCASP should be its Liechtenstein PEID";

	public static final String SPACES_ONLY = "consists of spaces only";

	public static final String DOUBLE_HASH_TEXT = "The character pair ## is not accepted by the Liechtenstein Tax Administration";

	public static final String NFN = "if the person has no first name, report NFN";

	public static final String POST_CODE_NOTE = "the postcode should only contain letters and digits";

	public static final String RESIDENCE_NOTE = "no tax residence of the Crypto User";

	// name of the STV's additional CARF specification, cited in the messages
	private static final String ZS = "STV Zusatzspezifikation CARF";

	@Override
	protected boolean checksSendingEntityINItself() {
		// the SendingEntityIN is checked in validateManagedMessageSpec
		return true;
	}

	@Override
	protected boolean validateManagedMessageSpec(final MessageSpec msgSpec, final ValidationContext context) {
		// Each check is written as "check(...) && isValid" so that it always runs and adds its own
		// message after an earlier failure too. "isValid && check(...)" would short-circuit and
		// drop the later messages.
		boolean isValid = true;
		// the transmitting country is LI (STV Zusatzspezifikation CARF 2.4.3)
		if (msgSpec.getTransmittingCountry() != null && msgSpec.getTransmittingCountry() != CountryCodeType.LI) {
			// A null transmitting country is not reported here.
			isValid = addWarning(context, TRANSMITTING_COUNTRY + ": " + msgSpec.getTransmittingCountry().value());
		}
		isValid = checkSendingEntityIN(msgSpec.getSendingCompanyIN(), context) && isValid;
		final String messageRefID = msgSpec.getMessageRefId();
		// A blank MessageRefID skips both checks. The characters and the LI pattern are checked
		// separately, so one value can draw two warnings.
		if (!isBlank(messageRefID)) {
			isValid = checkIdCharacters("MessageRefID", messageRefID, "2.4.3", context) && isValid;
			isValid = checkRefIdFormat(messageRefID, MESSAGE_REF_ID_FORMAT, MESSAGE_REF_ID_GUID_MAX, "2.4.3", context)
					&& isValid;
		}
		// LI as receiving country is only a note (2.4.2)
		if (msgSpec.getReceivingCountry() == CountryCodeType.LI) {
			// Only a note, so it does not change isValid.
			addNote(context, RECEIVING_COUNTRY_LI + " (e.g. DE for a file the STV forwards to Germany), not LI"
					+ " - one XML file per reporting period, receiving country and document type"
					+ " (" + ZS + " 2.1/2.4.2)");
		}
		// reporting periods before the first Liechtenstein CARF year are rejected
		final LocalDate periodEnd = context.getReportingPeriodEnd().orElse(null);
		// Without a known reporting period end the year rule is not applied. Example: a period
		// ending 2025-12-31 is rejected, one ending 2026-12-31 passes.
		if (periodEnd != null && periodEnd.getYear() < FIRST_REPORTING_YEAR) {
			isValid = addWarning(context, REPORTING_PERIOD
					+ " (LIDES LLV005, schema 1.5 from the reporting period " + FIRST_REPORTING_YEAR + ", " + ZS
					+ " 1.2): " + msgSpec.getReportingPeriod());
		}
		if (msgSpec.getMessageTypeIndic() == CarfMessageTypeIndicEnumType.CARF_703) {
			isValid = addWarning(context, NIL_REPORT
					+ " - there is no legal basis for nil reports to the STV (LIDES LLV003): without reportable Crypto"
					+ " Users no CARF report is submitted");
		}
		// whitespace-only values and the ## character pair in the MessageSpec
		isValid = checkTextValues(CarfTextValues.of(msgSpec), context, "the Message Spec") && isValid;
		return isValid;
	}

	/**
	 * The checks run in a fixed order: blank, then a full PEID per TinRules.LI_TIN, then a 1-6
	 * digit PEID (only a note), then anything else as a warning. SHORT_PEID allows 1 to 6 digits
	 * without a leading zero, so "12345" matches but "012345" and any 7-digit value do not.
	 */
	private boolean checkSendingEntityIN(final String sendingIN, final ValidationContext context) {
		if (isBlank(sendingIN)) {
			return addWarning(context, SENDING_ENTITY_IN + " (PEID, 7 digits without dots and check digit, e.g. 1123456"
					+ " for FL-0001.123.456-7) - the field is mandatory for Liechtenstein (" + ZS + " 2.4.1)"
					+ spacesOnly(sendingIN));
		}
		if (TinRules.LI_TIN.isValid(sendingIN)) {
			return true;
		}
		// The result of addNote becomes the method's return value.
		if (SHORT_PEID.matcher(sendingIN).matches()) {
			// the STV describes the PEID as "max. 7-stellig" (max. 7 digits) (2.4.1) but as the 7-digit PEID of the
			// registered reporting entity (2.6.1): only a note
			return addNote(context, SENDING_ENTITY_IN_SHORT + " (" + sendingIN
					+ "): the STV describes the PEID as \"max. 7-stellig\" (" + ZS + " 2.4.1) but as the 7-digit PEID"
					+ " of the registered reporting entity (2.6.1) - check the number");
		}
		return addWarning(context, SENDING_ENTITY_IN + " (PEID, 7 digits without dots and check digit, e.g. 1123456"
				+ " for FL-0001.123.456-7, " + ZS + " 2.4.1): " + sendingIN);
	}

	@Override
	protected boolean validateManagedDocSpec(final Correctable correctable, final ReportItem item, final String location,
			final ValidationContext context) {
		boolean isValid = true;
		final String docRefID = correctable.getDocRefID();
		// The same pattern as the MessageRefID applies, but the unique part may have up to 180
		// characters instead of 170.
		if (!isBlank(docRefID)) {
			isValid = checkIdCharacters("DocRefID of " + location, docRefID, "2.5.1", context) && isValid;
			isValid = checkRefIdFormat(docRefID, DOC_REF_ID_FORMAT, DOC_REF_ID_GUID_MAX, "2.5.1", context) && isValid;
		}
		// whitespace-only values and the ## character pair of the document
		isValid = checkTextValues(CarfTextValues.of(correctable), context, location) && isValid;
		return isValid;
	}

	/**
	 * Liechtenstein does not accept spaces or the characters & < > ' " in IDs.
	 */
	private boolean checkIdCharacters(final String what, final String id, final String chapter, final ValidationContext context) {
		// find() searches the whole ID, so one forbidden character anywhere fails it.
		if (LiechtensteinCRSValidator.ID_FORBIDDEN_CHARACTERS.matcher(id).find()) {
			return addWarning(context, "The " + what + " " + ID_CHARACTERS + " & < > ' \" (" + ZS + " "
					+ chapter + " and 2.7): " + id);
		}
		return true;
	}

	/**
	 * the ref-ids must comprise LI, the year of the reporting period, the receiving country, a dot and a unique
	 * part
	 */
	private boolean checkRefIdFormat(final String id, final String text, final int guidMax, final String chapter,
			final ValidationContext context) {
		// The year and receiving country come from the context, not from the ID. Whichever is
		// unknown is not compared and appears as a placeholder in the message.
		final String year = context.getReportingPeriodEnd().map(d -> String.valueOf(d.getYear())).orElse(null);
		final String receiving = context.getReceivingCountry().map(CountryCodeType::value).orElse(null);
		final String expected = "LI" + (year == null ? "<year>" : year) + (receiving == null ? "<receiving country>" : receiving) + ".";
		// REF_ID requires upper-case "LI", four digits, two upper-case letters, a dot and at least
		// one further character. DOTALL lets the unique part contain line breaks. Example: with
		// period end 2026-12-31 and receiving country DE, "LI2026DE.A1" passes, while
		// "LI2025DE.A1" and "LI2026AT.A1" fail.
		final Matcher m = REF_ID.matcher(id);
		final boolean ok = m.matches() && m.group(3).length() <= guidMax && (year == null || year.equals(m.group(1)))
				&& (receiving == null || receiving.equals(m.group(2)));
		if (ok) {
			return true;
		}
		return addWarning(context, text + " " + expected + "<unique part of 1-" + guidMax
				+ " characters> (LI, year of the reporting period, receiving country, a dot, unique part - " + ZS + " "
				+ chapter + ") - use 'Generate ...Ref-IDs' with the Liechtenstein configuration: " + id);
	}

	@Override
	protected boolean validateManagedRcasp(final RCASP rcasp, final RCASPTreeItem rcaspItem, final ValidationContext context) {
		boolean isValid = true;
		List<CountryCodeType> residences = Collections.emptyList();
		List<TIN> tins = Collections.emptyList();
		// The individual ID wins when both are present. With neither, both lists stay empty and no
		// residence or TIN rule fires.
		final IndividualRCASPIDTreeItem indi = rcaspItem.getIndividualRCASPIDTreeItem().orElse(null);
		final OrganisationRCASPIDTreeItem org = rcaspItem.getOrganisationRCASPIDTreeItem().orElse(null);
		if (indi != null && indi.getInternalValue() != null) {
			residences = indi.getInternalValue().getTaxResidenceCountryCodeList();
			tins = indi.getInternalValue().getTinList();
		} else if (org != null && org.getInternalValue() != null) {
			residences = org.getInternalValue().getTaxResidenceCountryCodeList();
			tins = org.getInternalValue().getTinList();
		}
		// only LI is allowed as tax residence of the RCASP (2.6.2); a file transmitted by LI without an LI residence
		// is already reported by the base
		boolean other = false;
		// A null entry also counts as a non-LI residence.
		for (CountryCodeType cc : residences) {
			other |= cc != CountryCodeType.LI;
		}
		// If LI transmits and no LI residence is listed, the base class reports it already. The
		// warning here covers the other cases, e.g. [LI, DE] from LI or [DE] from another
		// transmitter.
		final boolean reportedByLi = context.getTransmittingCountry().orElse(null) == CountryCodeType.LI
				&& !residences.contains(CountryCodeType.LI);
		if (other && !reportedByLi) {
			isValid = addWarning(context, RCASP_RESIDENCE + " only (" + ZS + " 2.6.2), found: " + codes(residences));
		}
		isValid = checkRcaspTins(tins, context) && isValid;
		return isValid;
	}

	/**
	 * the TIN of the RCASP is its Liechtenstein PEID (2.6.1): an invalid LI TIN or an unknown TIN (NOTIN) without
	 * a PEID is a warning, a short PEID or a missing PEID otherwise a note
	 */
	private boolean checkRcaspTins(final List<TIN> tins, final ValidationContext context) {
		// Null TINs are skipped. NOTIN entries are only counted, and their value is never
		// examined.
		boolean isValid = true;
		boolean peid = false;
		boolean unknown = false;
		for (final TIN tin : tins) {
			if (tin == null) {
				continue;
			}
			final String value = trimmed(tin.getValue());
			final boolean liechtenstein = tin.getIssuedBy() == CountryCodeType.LI;
			if (tin.isUnknown()) {
				unknown = true;
				continue;
			}
			// Only TINs issued by LI get this warning. A TIN without an issuer is not checked for
			// format.
			if (liechtenstein && value != null && !TinRules.LI_TIN.isValid(value) && !SHORT_PEID.matcher(value).matches()) {
				isValid = addWarning(context, RCASP_TIN + " (7 digits without dots and check digit, e.g. 1234567"
						+ " for FL-0001.234.567-8, " + ZS + " 2.6.1): " + value);
			}
			final boolean shortPeid = value != null && SHORT_PEID.matcher(value).matches();
			// This note and the note after the loop do not change isValid.
			if (((liechtenstein) || (tin.getIssuedBy() == null)) && shortPeid) {
				addNote(context, "the TIN of the RCASP has fewer than 7 digits (" + value + "): " + ZS
						+ " 2.6.1 asks for the 7-digit PEID of the registered reporting entity - check the number");
			}
			// peid becomes true for any TIN issued by LI, or without an issuer, that is a full or
			// short PEID. It decides the summary checks after the loop.
			peid |= (liechtenstein || tin.getIssuedBy() == null) && value != null
					&& (TinRules.LI_TIN.isValid(value) || shortPeid);
		}
		// An empty TIN list draws nothing here.
		if (!peid && unknown) {
			isValid = addWarning(context, RCASP_TIN + " - an unknown TIN (NOTIN) is not accepted for the RCASP,"
					+ " the TIN is mandatory (" + ZS + " 2.6.1)");
		} else if (!peid && !tins.isEmpty()) {
			addNote(context, RCASP_TIN_NOTE + " (7 digits, issued by LI) - " + ZS
					+ " 2.6.1 asks for the PEID of the registered reporting entity \"grundsaetzlich\" (as a rule)");
		}
		return isValid;
	}

	@Override
	protected boolean validateManagedIndividual(final Individual individual, final ValidationContext context, final String label) {
		// Only the text values decide the result; the NFN and postcode notes do not.
		boolean isValid = checkTextValues(CarfTextValues.of(individual), context, label);
		// "NFN" - no first name (2.8)
		if (isBlank(individual.getFirstName())) {
			addNote(context, NFN + " (no first name) - " + ZS + " 2.8 - for " + label);
		}
		checkPostCodes(individual, context, label);
		return isValid;
	}

	@Override
	protected boolean validateManagedOrganisation(final OrganisationParty organisation, final ValidationContext context,
			final String label) {
		final boolean isValid = checkTextValues(CarfTextValues.of(organisation), context, label);
		checkPostCodes(organisation, context, label);
		return isValid;
	}

	@Override
	protected boolean validateManagedTransactionGroup(final RelevantTransaction rt, final ValidationContext context) {
		// A null crypto asset appears as "null" in the label through string concatenation.
		return checkTextValues(CarfTextValues.of(rt), context, "crypto asset " + rt.getCryptoAsset());
	}

	/**
	 * The party itself is an Address and is checked together with its additional addresses. Null
	 * addresses and blank postcodes are skipped. POST_CODE accepts ASCII letters and digits only,
	 * so "9490" passes while "FL-9490" or a code with an umlaut draws the note.
	 */
	private void checkPostCodes(final Address party, final ValidationContext context, final String label) {
		final List<Address> addresses = new ArrayList<Address>();
		addresses.add(party);
		addresses.addAll(party.getAdditionalAddresses());
		for (final Address a : addresses) {
			final String postCode = a == null ? null : a.getPostCode();
			if (!isBlank(postCode) && !POST_CODE.matcher(postCode).matches()) {
				addNote(context, POST_CODE_NOTE + " (no spaces, special characters or umlauts; LIDES LLV007) -"
						+ " postcode '" + postCode + "' of " + label);
			}
		}
	}

	@Override
	protected boolean validateManagedCryptoUser(final CryptoUser cryptoUser, final CryptoUserTreeItem userItem,
			final ValidationContext context) {
		// note only: a tax residence of the Crypto User or its controlling persons should match the receiving country
		final CountryCodeType receiving = context.getReceivingCountry().orElse(null);
		// Skipped when the receiving country is unknown or LI.
		if (receiving != null && receiving != CountryCodeType.LI) {
			final List<CountryCodeType> residences = new ArrayList<CountryCodeType>();
			final IndividualUserIDTreeItem indi = userItem.getAccountHolderIndividual().orElse(null);
			final OrganisationUserIdTreeItem org = userItem.getAccountHolderOrganisation().orElse(null);
			// As for the RCASP, an individual account holder wins. Controlling persons only count
			// for an organisation.
			if (indi != null && indi.getInternalValue() != null) {
				residences.addAll(indi.getInternalValue().getTaxResidenceCountryCodeList());
			} else if (org != null && org.getInternalValue() != null) {
				residences.addAll(org.getInternalValue().getTaxResidenceCountryCodeList());
				for (final ControlPersonTreeItem cp : org.getControlPersonsTreeItemList()) {
					final ControlPerson person = cp.getInternalValue();
					if (person != null) {
						residences.addAll(person.getTaxResidenceCountryCodeList());
					}
				}
			}
			// An empty residence list draws no note. The LinkedHashSet drops duplicates and keeps
			// first-seen order, e.g. [DE, AT, DE] is listed as "DE, AT".
			if (!residences.isEmpty() && !residences.contains(receiving)) {
				List<CountryCodeType> distinct = new ArrayList<CountryCodeType>(new LinkedHashSet<CountryCodeType>(residences));
				addNote(context, RESIDENCE_NOTE + " (or of its controlling persons) matches the receiving country "
						+ receiving.value() + " of this file (" + codes(distinct) + ") - the STV expects one XML file"
						+ " per receiving country (" + ZS + " 2.1/2.4.2)");
			}
		}
		// Only notes are added here, so a Crypto User never fails this check.
		return true;
	}

	@Override
	protected boolean validateManagedReport(final CarfRootTreeItem rootTreeItem, final ValidationContext context) {
		// only one document type per message is accepted by the Liechtenstein Tax Administration (2.5.2)
		final Set<String> docTypes = new TreeSet<String>();
		// The TreeSet removes duplicate groups and sorts them, so the warning lists them in a
		// stable order.
		for (final CarfBodyTreeItem body : rootTreeItem.getCarfBodyList()) {
			body.getOptionalRCASPTreeItem().map(RCASPTreeItem::getInternalValue).ifPresent(r -> addDocType(r, docTypes));
			final List<CryptoUserTreeItem> users = body.getCryptoUsersRootTreeItem()
					.map(CryptoUsersRootTreeItem::getCryptoUsersTreeItem).orElse(Collections.emptyList());
			for (final CryptoUserTreeItem user : users) {
				if (user.getInternalValue() != null) {
					addDocType(user.getInternalValue(), docTypes);
				}
			}
		}
		if (docTypes.size() > 1) {
			return addWarning(context, ONE_DOC_TYPE
					+ " (except OECD0 for the RCASP), found: " + String.join(", ", docTypes)
					+ " - split new data, corrections and deletions into separate messages (" + ZS + " 2.5.2)");
		}
		return true;
	}

	private static void addDocType(final Correctable correctable, final Set<String> docTypes) {
		// Items without a document type, and types for which docTypeGroup returns null, are not
		// counted.
		if (correctable.getDocType() != null) {
			// group the document types as the Liechtenstein CRS validator does
			final String group = LiechtensteinCRSValidator.docTypeGroup(correctable.getDocType().value());
			if (group != null) {
				docTypes.add(group);
			}
		}
	}

	/**
	 * Checks all text fields for values consisting of spaces only (STV Zusatzspezifikation CARF 2.8, LIDES LLV28)
	 * and for the ## character pair (2.7).
	 *
	 * @param values the text values of one document or crypto asset
	 * @param context the validation context
	 * @param owner the label used in the warnings
	 *
	 * @return true if all values are allowed
	 */
	private boolean checkTextValues(final List<CarfTextValues.Value> values, final ValidationContext context, final String owner) {
		boolean isValid = true;
		for (final CarfTextValues.Value v : values) {
			// trim() strips every character up to U+0020, including tabs and line breaks, so such
			// values count as spaces only; an empty text does too. The text must not be null.
			if (v.getText().trim().isEmpty()) {
				if (!BASE_CHECKED.contains(v.getElement())) {
					// fields checked by the base report the spaces-only values already
					isValid = addWarning(context, "Field " + v.getElement() + " of " + owner + " " + SPACES_ONLY
							+ " - not allowed by the Liechtenstein Tax Administration (" + ZS + " 2.8,"
							+ " LIDES LLV28); leave it empty");
				}
			} else if (v.getText().contains(DOUBLE_HASH)) {
				// Only non-blank values are searched for ##, and fields the base already checks
				// are searched as well.
				isValid = addWarning(context, DOUBLE_HASH_TEXT + " (" + ZS + " 2.7): field " + v.getElement()
						+ " of " + owner);
			}
		}
		return isValid;
	}

	private static String codes(final List<CountryCodeType> codes) {
		final StringBuilder sb = new StringBuilder();
		for (final CountryCodeType c : codes) {
			if (sb.length() > 0) {
				sb.append(", ");
			}
			// Null codes print as "?", e.g. [LI, null, DE] gives "LI, ?, DE".
			sb.append(c == null ? "?" : c.value());
		}
		return sb.toString();
	}
}
