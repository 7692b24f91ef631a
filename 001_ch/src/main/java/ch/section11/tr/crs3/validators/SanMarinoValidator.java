/*
 * Adds San Marino rules to the shared CRS checks. The message-spec and doc-spec overrides require
 * SM as both countries and allow only new-data DocTypeIndic values in CRS701 messages. The
 * individual, controlling-person and organisation hooks flag blank TIN and IN elements and TINs
 * without issuedBy. validateManaged then walks every account report again to find Passive NFEs
 * reported in the wrong way. All findings go into the same errors list, and notes are marked only
 * by the "Note:" prefix in their text.
 */
package ch.section11.tr.crs3.validators;

import ch.section11.tr.crs3.AccountHolderType;
import ch.section11.tr.crs3.CRSOECD;
import ch.section11.tr.crs3.CorrectableAccountReportType;
import ch.section11.tr.crs3.CountryCodeType;
import ch.section11.tr.crs3.CrsAcctHolderTypeEnumType;
import ch.section11.tr.crs3.CrsBodyType;
import ch.section11.tr.crs3.CrsMessageTypeIndicEnumType;
import ch.section11.tr.crs3.CurrCodeType;
import ch.section11.tr.crs3.DocSpecType;
import ch.section11.tr.crs3.MessageSpecType;
import ch.section11.tr.crs3.OECDDocTypeIndicEnumType;
import ch.section11.tr.crs3.OrganisationPartyType;
import ch.section11.tr.crs3.PersonPartyType;
import ch.section11.tr.crs3.TINType;
import ch.section11.tr.finding.FindingRecorder;
import ch.section11.tr.util.DocRefIdRules;
import ch.section11.tr.util.FileNamingRules;
import ch.section11.tr.util.MessageRefIdRules;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Validator for San Marino CRS documents (CRS 3.0).
 */
public class SanMarinoValidator extends AbstractBaseCRSValidator {

	/** "Guida pratica per l'invio dei flussi dati CRS v2.0". */
	private static final String GUIDA = "Guida pratica per l'invio dei flussi dati CRS v2.0";

	/**
	 * Added once per message spec, even when both countries differ from SM.
	 */
	public static final String COUNTRY_SM = "San Marino: TransmittingCountry and ReceivingCountry must be SM ("
			+ GUIDA + ", 2).";

	public static final String NEW_DATA_OECD1 = "San Marino: a message with MessageTypeIndic CRS701 (new information)"
			+ " may only contain DocTypeIndic OECD1 (" + GUIDA + ", 2), found ";

	public static final String BLANK_TIN = "San Marino: an empty TIN element must be omitted entirely, not sent"
			+ " empty or with spaces (" + GUIDA + ", 2): ";

	public static final String BLANK_IN = "San Marino: an empty IN element of an organisation account holder must be"
			+ " omitted entirely, not sent empty or with spaces (" + GUIDA + ", 2): ";

	public static final String TIN_WITHOUT_ISSUED_BY = "Note: San Marino: a TIN should carry the attribute issuedBy"
			+ " (the issuing jurisdiction) (" + GUIDA + ", 2): ";

	public static final String PASSIVE_NFE_TWICE = "Note: San Marino: a Passive NFE is reported either as CRS101 with"
			+ " its controlling persons or as CRS103 without them, not both (" + GUIDA + ", 2). Account: ";

	public static final String PASSIVE_NFE_SM = "Note: San Marino: a Passive NFE resident in San Marino is reported"
			+ " only as CRS101 with its controlling persons, not as CRS103 (" + GUIDA + ", 2). Account: ";

	@Override
	public String getName() {
		return "San Marino";
	}

	@Override
	public DocRefIdRules getDocRefIDRule() {
		return DocRefIdRules.CRS_SM;
	}

	@Override
	public MessageRefIdRules getMsgRefIDRule() {
		return MessageRefIdRules.CRS_SM;
	}

	@Override
	public FileNamingRules fileNameRule() {
		return FileNamingRules.SM_CRS;
	}

	@Override
	public CountryCodeType getDefaultCountryCode() {
		return CountryCodeType.SM;
	}

	@Override
	public CurrCodeType getDefaultCurrencyCode() {
		return CurrCodeType.EUR;
	}

	@Override
	protected void validateManagedMessageSpec(MessageSpecType msgSpec, List<String> errors) {
		if (Objects.isNull(msgSpec)) {
			return;
		}
		// A missing country passes, because only a non-null value other than SM counts;
		// TransmittingCountry SM with ReceivingCountry null adds nothing.
		if ((Objects.nonNull(msgSpec.getTransmittingCountry())
				&& !CountryCodeType.SM.equals(msgSpec.getTransmittingCountry())) || (Objects.nonNull(
						msgSpec.getReceivingCountry()) && !CountryCodeType.SM.equals(msgSpec.getReceivingCountry()))) {
			errors.add(COUNTRY_SM);
		}
	}

	@Override
	protected void validateDocSpec(DocSpecType docSpec, List<String> errors, CrsMessageTypeIndicEnumType msgType,
			String elementID, boolean checkTIN, boolean checkDocRefIDs, boolean reportingFI) {
		// The base checks run first, so San Marino's rule adds to them rather than replacing them.
		super.validateDocSpec(docSpec, errors, msgType, elementID, checkTIN, checkDocRefIDs, reportingFI);
		if (Objects.isNull(docSpec) || !CrsMessageTypeIndicEnumType.CRS_701.equals(msgType)) {
			return;
		}
		// equals is called on the enum constants with t, so a null DocTypeIndic never matches and
		// t.value() is reached only when t is non-null. Only OECD0 (when the DocSpec belongs to
		// the reporting FI), OECD10 and OECD11 are flagged. For example, an account report with
		// OECD10 in a CRS701 message adds one entry with t.value() and the elementID.
		var t = docSpec.getDocTypeIndic();
		if ((reportingFI && OECDDocTypeIndicEnumType.OECD_0.equals(t)) || OECDDocTypeIndicEnumType.OECD_10.equals(t)
				|| OECDDocTypeIndicEnumType.OECD_11.equals(t)) {
			errors.add(NEW_DATA_OECD1 + t.value() + ": " + elementID);
		}
	}

	@Override
	protected void validateManagedIndividual(PersonPartyType person, boolean checkTIN, boolean checkDocRefIDs,
			List<String> errors) {
		checkTins(person, errors);
	}

	@Override
	protected void validateManagedCPIndividual(PersonPartyType person, boolean checkTIN, boolean checkDocRefIDs,
			List<String> errors) {
		checkTins(person, errors);
	}

	/**
	 * Shared by account-holder individuals and controlling persons, so both get the same two
	 * checks.
	 */
	private void checkTins(PersonPartyType person, List<String> errors) {
		if (Objects.isNull(person)) {
			return;
		}
		var who = crsUtils.getIndividualName(person);
		// Adds one entry for each value returned by ValidatorUtils.blankTins, combined with the
		// person's name; blankValueMessage receives two wordings and returns the text that is
		// added.
		for (var issuedBy : ValidatorUtils.blankTins(person)) {
			errors.add(blankValueMessage(BLANK_TIN + who + ", issued by " + issuedBy, "San Marino: empty TIN element"
					+ " (not accepted, " + GUIDA + ", 2): " + who + ", issued by " + issuedBy));
		}
		for (var tin : person.getTIN()) {
			// TIN without issuedBy: reported as a note only
			if (Objects.nonNull(tin) && !isNullOrEmptyOrOnlySpaces(tin.getValue()) && Objects.isNull(tin.getIssuedBy())) {
				errors.add(TIN_WITHOUT_ISSUED_BY + who);
			}
		}
	}

	@Override
	protected void validateManagedOrganisation(OrganisationPartyType orga, boolean checkTIN, boolean checkDocRefIDs,
			List<String> errors) {
		// Reports each blank IN found by ValidatorUtils.blankOrganisationIns in the same way as
		// blank TINs, using the organisation name in both wordings.
		for (var issuedBy : ValidatorUtils.blankOrganisationIns(orga)) {
			errors.add(blankValueMessage(
					BLANK_IN + crsUtils.getOrganisationName(orga) + ", issued by " + issuedBy,
					"San Marino: empty IN element of an organisation account holder (not accepted, " + GUIDA + ", 2): "
							+ crsUtils.getOrganisationName(orga) + ", issued by " + issuedBy));
		}
	}

	@Override
	protected void validateManaged(CRSOECD crsDoc, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) {
		if (Objects.isNull(crsDoc)) {
			return;
		}
		// Collects the holder types per account, so a Passive NFE reported both as
		// CRS101 and as CRS103 is reported as a note.
		Map<String, Set<CrsAcctHolderTypeEnumType>> types = new LinkedHashMap<>();
		// Maps each key to the account number from its first sighting, because putIfAbsent keeps
		// the first label.
		Map<String, String> label = new LinkedHashMap<>();
		for (var body : crsDoc.getCrsBody()) {
			// The try-with-resources scopes tie findings to the current body and account report,
			// and they are closed on continue as well.
			try (var bodyScope = findings.enter(crsBodyLocation(body))) {
				if (Objects.isNull(body)) {
					continue;
				}
				for (var grp : body.getReportingGroup()) {
					if (Objects.isNull(grp)) {
						continue;
					}
					for (var acctRep : grp.getAccountReport()) {
						try (var accountScope = findings.enter(accountLocation(acctRep))) {
							// A null report, or one whose holder is not an organisation, is
							// skipped, so individual holders never enter the maps.
							var holder = Objects.nonNull(acctRep) ? acctRep.getAccountHolder() : null;
							if (Objects.isNull(holder) || Objects.isNull(holder.getOrganisation())) {
								continue;
							}
							final var type = holder.getAcctHolderType();
							final var acctNum = crsUtils.getAcctHoldAccountNumber(acctRep);
							// a Passive NFE resident in SM is expected as CRS101, not CRS103
							if (CrsAcctHolderTypeEnumType.CRS_103.equals(type)
									&& holder.getOrganisation().getResCountryCode().contains(CountryCodeType.SM)) {
								errors.add(PASSIVE_NFE_SM + acctNum);
							}
							if (CrsAcctHolderTypeEnumType.CRS_101.equals(type)
									|| CrsAcctHolderTypeEnumType.CRS_103.equals(type)) {
								// For example, account " 123 " sent once as CRS101 and once as
								// CRS103 gives key "N:123" with a set of two types and one
								// PASSIVE_NFE_TWICE note. The same account sent twice as CRS101
								// keeps a set of one and adds nothing.
								var key = Objects.nonNull(acctRep.getAccountNumber())
										&& !isNullOrEmptyOrOnlySpaces(acctRep.getAccountNumber().getValue())
												? "N:" + acctRep.getAccountNumber().getValue().trim()
												: "O:" + crsUtils.getOrganisationName(holder.getOrganisation());
								types.computeIfAbsent(key, k -> new LinkedHashSet<>()).add(type);
								label.putIfAbsent(key, acctNum);
							}
						}
					}
				}
			}
		}
		// Runs only after the whole document has been walked, because the two reports of a pair
		// may sit in different bodies; these notes are added after all body and account scopes
		// have been closed.
		var twice = new ArrayList<String>();
		for (var e : types.entrySet()) {
			if (e.getValue().size() > 1) {
				twice.add(label.get(e.getKey()));
			}
		}
		for (var acctNum : twice) {
			errors.add(PASSIVE_NFE_TWICE + acctNum);
		}
	}
}
