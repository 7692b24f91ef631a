/*
 * Validates a CARF report held as a JavaFX item tree. It walks the MessageSpec, then each CARF
 * Body's RCASP and Crypto Users, down to parties, TINs, addresses and transaction groups, and
 * records warnings and notes against whichever item the ValidationContext marks as current. The
 * MessageSpec is read first because it stores the message type, transmitting country and reporting
 * period end in the context, and later checks read them from there. A DocSpecIndex built for each
 * run collects DocRefIDs, CorrDocRefIDs and test/production document types, so the checks that
 * span the whole message can run once all bodies are done. Protected hooks and boolean switches
 * let subclasses add checks or turn selected notes into warnings.
 */
package ch.section11.tr.validator.carf;

import ch.section11.tr.carf.CarfMessageTypeIndicEnumType;
import ch.section11.tr.carf.CountryCodeType;
import ch.section11.tr.carf.NexusEnumType;
import ch.section11.tr.carf.OECDDocTypeIndicEnumType;
import ch.section11.tr.carf.configuration.CarfConfiguration;
import ch.section11.tr.carf.model.Address;
import ch.section11.tr.carf.model.CarfNumbers;
import ch.section11.tr.carf.model.ControlPerson;
import ch.section11.tr.carf.model.Correctable;
import ch.section11.tr.carf.model.CryptoExchange;
import ch.section11.tr.carf.model.CryptoTransferIn;
import ch.section11.tr.carf.model.CryptoTransferOut;
import ch.section11.tr.carf.model.CryptoUser;
import ch.section11.tr.carf.model.IN;
import ch.section11.tr.carf.model.Individual;
import ch.section11.tr.carf.model.IndividualRcaspId;
import ch.section11.tr.carf.model.MessageSpec;
import ch.section11.tr.carf.model.OrganisationParty;
import ch.section11.tr.carf.model.OrganisationUserID;
import ch.section11.tr.carf.model.RCASP;
import ch.section11.tr.carf.model.RRPT;
import ch.section11.tr.carf.model.RelevantTransaction;
import ch.section11.tr.carf.model.RelevantTransactionBase;
import ch.section11.tr.carf.model.ReportItem;
import ch.section11.tr.carf.model.TIN;
import ch.section11.tr.carf.model.TransferWallet;
import ch.section11.tr.carf.treeitem.AbstractTreeItem;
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
import ch.section11.tr.carf.xml.stax.CarfTreeToXMLConverter;
import ch.section11.tr.crs3.validators.AbstractBaseValidator;
import ch.section11.tr.error.ErrorBus;
import ch.section11.tr.util.BaseUtils;
import ch.section11.tr.util.TinRules;

import eu.europa.ec.taxud.tin.algorithm.TINValid;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.BiPredicate;
import java.util.stream.Collectors;

import javafx.scene.control.TreeItem;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Default CARF validator. Each check method combines its results as "isValid = check(...) &&
 * isValid", with the check placed first so it always runs. Written the other way round, the &&
 * would short-circuit and skip later checks after the first failure.
 */
public class OecdCarfV1Validator extends AbstractCarfValidator implements CarfValidator {
	/**
	 * Allowed IN type codes for an entity, compared exactly and case-sensitively, so "lei" is
	 * rejected while "LEI" passes.
	 */
	private static final List<String> IN_TYPES = Arrays.asList("LEI", "EIN", "BRN", "Other");
	private static final Logger logger = LogManager.getLogger();
	/**
	 * Shared error bus. Before an item is checked again, its entries are removed here, so each
	 * item is cleaned right before its own checks run.
	 */
	private ErrorBus errorBus = ErrorBus.getErrorBus();

	@Override
	public boolean test(final CarfRootTreeItem rootTreeItem, final ValidationContext validationContext) {
		// Resets the state of the previous run before any item is examined. The DocSpecIndex is
		// likewise created fresh for every call to test, so DocRefIDs from an earlier run never
		// count as duplicates.
		clearPreviousValidation();
		boolean isValid = true;
		final DocSpecIndex docSpecIndex = new DocSpecIndex();
		// MessageSpec
		final Optional<MessageSpec> msgSpecOpt = rootTreeItem.getOptionalMessageSpec();
		CarfMessageTypeIndicEnumType msgType = null;
		if (msgSpecOpt.isPresent()) {
			final MessageSpec msgSpec = msgSpecOpt.get();
            // The message-level values are copied into the context before any body is checked.
            // checkDocTypeAgainstMsgType, checkRcaspResidence, checkBirthDateRange and
            // validateCryptoUsers read them back from the context.
            msgType = msgSpec.getMessageTypeIndic();
			validationContext.setMsgType(msgType);
			validationContext.setReportingPeriodEnd(reportingPeriodEnd(msgSpec));
			validationContext.setTransmittingCountry(msgSpec.getTransmittingCountry());
			validationContext.setReceivingCountry(msgSpec.getReceivingCountry());
            validationContext.setMessageRefId(msgSpec.getMessageRefId());
            validationContext.setSendingEntityIN(msgSpec.getSendingCompanyIN());
			validationContext.setCurrentItem(msgSpec);
			errorBus.removeErrorsForItem(msgSpec);
			isValid = createMessageSpecValidator().test(msgSpec, validationContext) && isValid;
			// Points the current item back at the MessageSpec, so messages from the hook attach to
			// it whatever the MessageSpec validator left as current item.
			validationContext.setCurrentItem(msgSpec);
			isValid = validateManagedMessageSpec(msgSpec, validationContext) && isValid;
			// Stays null when the prefix cannot be derived, and registerDocSpec then skips the
			// prefix note for every record.
			docSpecIndex.docRefIdPrefix = docRefIdPrefix(msgSpec);
		} else {
			// Without a MessageSpec the context values are cleared explicitly, so values left from
			// an earlier validation run are not reused by the body checks.
			validationContext.setMsgType(null);
			validationContext.setReportingPeriodEnd(null);
			validationContext.setTransmittingCountry(null);
			validationContext.setReceivingCountry(null);
            validationContext.setMessageRefId(null);
            validationContext.setSendingEntityIN(null);
			isValid = addWarning(validationContext, "Missing Message Specification");
		}

		final List<CarfBodyTreeItem> bodyList = rootTreeItem.getCarfBodyList();
		// at least one CARF Body is required, only a CARF703 message (no data to report) may omit it
		if (bodyList.isEmpty() && !CarfMessageTypeIndicEnumType.CARF_703.equals(msgType)) {
			validationContext.setCurrentItem(msgSpecOpt.orElse(null));
			isValid = addWarning(validationContext, "Report contains no CARF Body "
					+ "(only a message of type CARF703 - no data to report - may omit the CARF Body)");
		}

		// Order within a body matters. The RCASP is registered first, so its DocRefID and location
		// enter the index before the Crypto Users. The deletion check comes last because it only
		// reads the already validated items.
		for (final CarfBodyTreeItem bodyItem : bodyList) {
			isValid = validateRcasp(bodyItem, validationContext, docSpecIndex) && isValid;
			isValid = validateCryptoUsers(bodyItem, validationContext, docSpecIndex) && isValid;
			isValid = checkRcaspDeletion(bodyItem, validationContext) && isValid;
		}
		// The cross-record checks run only after the loop, because a CorrDocRefID can only be
		// compared with every DocRefID of the message once all bodies have been registered.
		isValid = checkCorrDocRefIds(docSpecIndex, validationContext) && isValid;
		isValid = checkTestAndProductionMixed(docSpecIndex, validationContext, msgSpecOpt.orElse(null)) && isValid;

		validationContext.setCurrentItem(msgSpecOpt.orElse(null));
		isValid = validateManagedReport(rootTreeItem, validationContext) && isValid;
		return isValid;
	}

	/**
	 * Hook for specification-specific checks of the MessageSpec.
	 */
	protected boolean validateManagedMessageSpec(final MessageSpec msgSpec, final ValidationContext context) {
		return true;
	}

	/**
	 * Hook for specification-specific checks of a Reporting Crypto-Asset Service Provider.
	 */
	protected boolean validateManagedRcasp(final RCASP rcasp, final RCASPTreeItem rcaspTreeItem, final ValidationContext context) {
		return true;
	}

	/**
	 * Hooks for specification-specific checks of natural and non-natural persons.
	 * The label describes the role of the party, e.g. "RCASP individual", "Crypto User entity".
	 */
	protected boolean validateManagedIndividual(final Individual individual, final ValidationContext context, final String label) {
		return true;
	}

	protected boolean validateManagedOrganisation(final OrganisationParty organisation, final ValidationContext context,
			final String label) {
		return true;
	}

	/**
	 * Hooks for specification-specific checks of Crypto Users and relevant transactions.
	 */
	protected boolean validateManagedCryptoUser(final CryptoUser cryptoUser, final CryptoUserTreeItem cryptoUserTreeItem, final ValidationContext context) {
		return true;
	}

	protected boolean validateManagedTransactionGroup(final RelevantTransaction relevantTransaction, final ValidationContext context) {
		return true;
	}

	/**
	 * Hook for specification-specific checks of document records (RCASP, Crypto User).
	 * The location describes the position of the item in the report, e.g. "Crypto User #5".
	 */
	protected boolean validateManagedDocSpec(final Correctable correctable, final ReportItem reportItem, final String location,
			final ValidationContext context) {
		return true;
	}

	/**
	 * Hooks for specification-specific checks of the complete report after the default checks.
	 */
	protected boolean validateManagedReport(final CarfRootTreeItem rootTreeItem, final ValidationContext context) {
		return true;
	}

	/**
	 * Whether DocRefIDs are expected to start with the sending country code and the reporting year.
	 */
	protected boolean expectsOecdDocRefIdPrefix() {
		return true;
	}

	/**
	 * Whether a weaker OtherNexus is an error instead of a note.
	 */
	protected boolean isOtherNexusRankError() {
		return false;
	}

	/**
	 * Whether more than six decimal places in the number of units are an error instead of a note.
	 */
	protected boolean isUnitsDecimalsError() {
		return false;
	}

	/**
	 * Whether a filled-in TIN without the issuing country (attribute issuedBy) is an error instead of a note.
	 */
	protected boolean isTinIssuedByRequired() {
		return false;
	}

	/**
	 * Whether the configuration-based check of the sending entity's IN is done by the subclass itself
	 * (then it is skipped here).
	 */
	protected boolean checksSendingEntityINItself() {
		return false;
	}

	/**
	 * Checks the sending entity's IN against the TIN rule of the CARF configuration; a mismatch is only a
	 * note. The rules DEFAULT and GENERIC are not checked.
	 */
	private boolean checkSendingEntityINRule(final MessageSpec msgSpec, final ValidationContext context) {
		// Returns true without checking when a subclass does this check itself or there is no
		// context, so the MessageSpec validator can call it unconditionally.
		if (checksSendingEntityINItself() || context == null) {
			return true;
		}
		// A missing CARF configuration, or one without a TIN rule, gives a null rule and the check
		// passes.
		final TinRules rule = context.getCarfConfiguration()
				.map(CarfConfiguration::getTinRulesObject).orElse(null);
		// A blank or spaces-only IN trims to null and is skipped here; a missing value is not
		// reported by this method.
		final String sendingIN = trimmed(msgSpec.getSendingCompanyIN());
		if (rule == null || rule == TinRules.DEFAULT || rule == TinRules.GENERIC || sendingIN == null
				|| rule.isValid(sendingIN)) {
			return true;
		}
		return addNote(context, "The Sending Entity IN does not match the TIN rule " + rule.name()
				+ " of the CARF configuration (pattern " + rule.regEx() + ").");
	}

	/**
	 * Treats null, "" and whitespace-only strings alike; "  " is blank, " a " is not.
	 */
	protected static boolean isBlank(final String value) {
		return value == null || value.trim().isEmpty();
	}

	/**
	 * Suffix for warnings about required fields that consist of spaces only.
	 */
	protected static String spacesOnly(final String value) {
		// Gives the suffix only for a non-empty string made up of whitespace alone. Examples: "
		// " gives the suffix; "" and null give "", so a plainly missing field gets no extra text.
		return value != null && !value.isEmpty() && value.trim().isEmpty()
				? " (the field consists of spaces only)"
				: "";
	}

	/**
	 * OECD0/1/2/3 are production records, OECD10-13 are their test counterparts.
	 */
	protected static OECDDocTypeIndicEnumType liveDocType(final OECDDocTypeIndicEnumType docType) {
		// Test types are mapped to their production counterpart, for example OECD_12 to OECD_2.
		// Production types and any other values are returned unchanged, so callers can compare
		// with a single live constant.
		if (docType == null) {
			return null;
		}
		switch (docType) {
			case OECD_10 :
				return OECDDocTypeIndicEnumType.OECD_0;
			case OECD_11 :
				return OECDDocTypeIndicEnumType.OECD_1;
			case OECD_12 :
				return OECDDocTypeIndicEnumType.OECD_2;
			case OECD_13 :
				return OECDDocTypeIndicEnumType.OECD_3;
			default :
				return docType;
		}
	}

	protected static boolean isTestDocType(final OECDDocTypeIndicEnumType docType) {
		// True exactly when liveDocType changes the value. OECD_13 maps to OECD_3, which differs,
		// so true; OECD_3 maps to itself, so false; null gives false.
		return docType != null && liveDocType(docType) != docType;
	}

	/**
	 * A deleted RCASP requires all Crypto Users in the same CARF Body to be deleted as well.
	 */
	private boolean checkRcaspDeletion(final CarfBodyTreeItem bodyItem, final ValidationContext context) {
		final RCASP rcasp = bodyItem.getOptionalRCASPTreeItem()
				.map(RCASPTreeItem::getInternalValue).orElse(null);
		// Runs only when the RCASP is deleted. Because the type goes through liveDocType, both
		// OECD3 and OECD13 trigger the check.
		if (rcasp == null || liveDocType(rcasp.getDocType()) != OECDDocTypeIndicEnumType.OECD_3) {
			return true;
		}
		final List<CryptoUserTreeItem> userItems = bodyItem.getCryptoUsersRootTreeItem()
				.map(CryptoUsersRootTreeItem::getCryptoUsersTreeItem).orElse(Collections.emptyList());
		context.setCurrentItem(rcasp);
		// With no Crypto Users in the body, the message cannot show whether users were deleted, so
		// only a note is added.
		if (userItems.isEmpty()) {
			return addNote(context, "The RCASP is deleted (" + rcasp.getDocType().value()
					+ ") without Crypto Users in this message: all related Crypto Users must have been deleted "
					+ "in a previous message (CARF User Guide)");
		}
		int notDeleted = 0;
		for (final CryptoUserTreeItem userItem : userItems) {
			final CryptoUser user = userItem.getInternalValue();
			// A tree item without a CryptoUser value counts as not deleted. Example: three users
			// where one is OECD1 gives "1 of 3".
			if (user == null || liveDocType(user.getDocType()) != OECDDocTypeIndicEnumType.OECD_3) {
				notDeleted++;
			}
		}
		if (notDeleted == 0) {
			return true;
		}
		return addWarning(context, "The RCASP is deleted (" + rcasp.getDocType().value() + "), but "
				+ notDeleted + " of " + userItems.size() + " Crypto User(s) in the same CARF Body are not deleted: "
				+ "the RCASP cannot be deleted without deleting all related Crypto Users "
				+ "- set OECD3 for all Crypto Users or keep the RCASP (OECD0/OECD2) (CARF status 80009)");
	}

	/**
	 * A message must not mix test document types (OECD10-13) and production document types (OECD0-3).
	 */
	private boolean checkTestAndProductionMixed(final DocSpecIndex index, final ValidationContext context,
			final MessageSpec msgSpec) {
		// A warning is raised only when at least one test record and at least one production
		// record were seen. Records without a document type set neither location.
		if (index.firstTestLocation == null || index.firstLiveLocation == null) {
			return true;
		}
		context.setCurrentItem(msgSpec);
		return addWarning(context, "The message mixes test data (OECD10-OECD13, e.g. "
				+ index.firstTestLocation + ") and production data (OECD0-OECD3, e.g. "
				+ index.firstLiveLocation + "): use test document types for all records of a test message "
				+ "and production document types for all records of a production message "
				+ "(CARF status 50010/50011)");
	}

	/**
	 * Collects the document records to compare them afterwards (duplicate DocRefIDs, mixed test and
	 * production document types, duplicate corrections and corrections of documents in the same message).
	 */
	private static final class DocSpecIndex {
		/**
		 * Maps each DocRefID to the location of its first use; later uses of the same DocRefID are
		 * reported against that first location.
		 */
		private final Map<String, String> docRefIds = new HashMap<>();
		/**
		 * CorrDocRefIDs in order of registration, kept as a list so duplicates survive for
		 * checkCorrDocRefIds.
		 */
		private final List<CorrRef> corrDocRefIds = new ArrayList<>();
		private int rcaspNo = 0;
		private int cryptoUserNo = 0;
		private String docRefIdPrefix = null;
		/**
		 * Only the first location of each kind is kept, to serve as the example in the mixed
		 * test/production warning.
		 */
		private String firstTestLocation = null;
		private String firstLiveLocation = null;
	}

	/**
	 * Expected DocRefID prefix: transmitting country code and reporting year, or null if not determinable.
	 */
	private static String docRefIdPrefix(final MessageSpec msgSpec) {
		// Example: transmitting country CH and period "2024-12-31" give "CH2024". A missing
		// country, or a period that does not begin with four digits, gives null.
		final String period = trimmed(msgSpec.getReportingPeriod());
		if (msgSpec.getTransmittingCountry() == null || period == null
				|| !period.matches("\\d{4}.*")) {
			return null;
		}
		return msgSpec.getTransmittingCountry().value() + period.substring(0, 4);
	}

	private static LocalDate reportingPeriodEnd(final MessageSpec msgSpec) {
		// Parses only the first ten characters as an ISO date. "2024-12-31" gives 2024-12-31.
		// "2024" is too short and gives null. "2024-13-31" fails to parse and also gives null, so
		// checkBirthDateRange then skips its upper bound.
		final String period = trimmed(msgSpec.getReportingPeriod());
		if (period == null || period.length() < 10) {
			return null;
		}
		try {
			return LocalDate.parse(period.substring(0, 10));
		} catch (DateTimeParseException e) {
			return null;
		}
	}

	/**
	 * One collected CorrDocRefID, together with the location text and the item that the later
	 * warnings attach to.
	 */
	private static final class CorrRef {
		private final String corrDocRefId;
		private final String location;
		private final ReportItem item;

		private CorrRef(final String corrDocRefId, final String location, final ReportItem item) {
			this.corrDocRefId = corrDocRefId;
			this.location = location;
			this.item = item;
		}
	}

	/**
	 * Registers the document specification of a record: the DocRefID must be unique in a message and
	 * should carry the expected prefix; CorrDocRefIDs and test/production document types are collected.
	 */
	private boolean registerDocSpec(final Correctable correctable, final ReportItem reportItem, final String location,
			final ValidationContext context, final DocSpecIndex index) {
		boolean isValid = true;
		// A blank DocRefID trims to null and is not indexed; checkCorrectable reports it as
		// missing instead.
		final String docRefId = trimmed(correctable.getDocRefID());
		if (docRefId != null) {
			// putIfAbsent returns the location already stored. The first record keeps the DocRefID
			// and each later record with the same value gets the duplicate warning.
			final String first = index.docRefIds.putIfAbsent(docRefId, location);
			if (first != null) {
				context.setCurrentItem(reportItem);
				isValid = addWarning(context, "Duplicate DocRefID '" + docRefId + "': used by " + first
						+ " and by " + location + " (a DocRefID must be unique)");
			}
			if (index.docRefIdPrefix != null && !docRefId.startsWith(index.docRefIdPrefix)
					&& expectsOecdDocRefIdPrefix()) {
				context.setCurrentItem(reportItem);
				// The result of addNote is not assigned to isValid, so a missing prefix never
				// makes the record invalid.
				addNote(context, "DocRefID '" + docRefId + "' of " + location + " does not start with the "
						+ "sending country code and the year of the reporting period ('" + index.docRefIdPrefix
						+ "...', CARF User Guide: country code, reporting year, unique identifier) - "
						+ "use 'Generate DocRef-IDs' for new records");
			}
		}
		final String corrDocRefId = trimmed(correctable.getCorrectedDocRefID());
		if (corrDocRefId != null) {
			// Whitespace around CorrDocRefIDs is trimmed, so " X1" and "X1" count as the same
			// target in checkCorrDocRefIds.
			index.corrDocRefIds.add(new CorrRef(corrDocRefId, location, reportItem));
		}
		if (correctable.getDocType() != null) {
			if (isTestDocType(correctable.getDocType())) {
				if (index.firstTestLocation == null) {
					index.firstTestLocation = location;
				}
			} else if (index.firstLiveLocation == null) {
				index.firstLiveLocation = location;
			}
		}
		// The hook runs with the record as current item, because the warnings above may have left
		// it pointing elsewhere.
		context.setCurrentItem(reportItem);
		isValid = validateManagedDocSpec(correctable, reportItem, location, context) && isValid;
		return isValid;
	}

	/**
	 * Correction rules across the whole message: a document can be corrected or deleted only once per
	 * message (status 80011), and a CorrDocRefID must not refer to the DocRefID of a record in the same
	 * message.
	 */
	private boolean checkCorrDocRefIds(final DocSpecIndex index, final ValidationContext context) {
		boolean isValid = true;
		// First pass: the first record to name a target keeps it, and every later record naming
		// the same CorrDocRefID gets a warning. With three corrections of "A", the second and
		// third are reported.
		final Map<String, String> firstCorrection = new HashMap<>();
		for (final CorrRef corr : index.corrDocRefIds) {
			final String first = firstCorrection.putIfAbsent(corr.corrDocRefId, corr.location);
			if (first != null) {
				context.setCurrentItem(corr.item);
				isValid = addWarning(context, "CorrDocRefID '" + corr.corrDocRefId + "' of " + corr.location
						+ " is also used by " + first + " - the same document cannot be corrected or deleted "
						+ "twice in one message (CARF status 80011)");
			}
		}
		// Second pass: compares each CorrDocRefID with the DocRefIDs registered for this message.
		// A match means the record corrects a document sent in the same message.
		for (final CorrRef corr : index.corrDocRefIds) {
			final String target = index.docRefIds.get(corr.corrDocRefId);
			if (target != null) {
				context.setCurrentItem(corr.item);
				isValid = addWarning(context, "CorrDocRefID '" + corr.corrDocRefId + "' of " + corr.location
						+ " refers to the DocRefID of " + target + " in the same message (a correction must "
						+ "refer to a previously sent document)");
			}
		}
		return isValid;
	}

	private static ReportItem parentValue(final TreeItem<?> item) {
		// Gives the internal value of the parent tree item, or null when the item or its parent is
		// missing or the parent is not an AbstractTreeItem. This lets a warning about an empty
		// item attach to its container.
		final TreeItem<?> parent = item == null ? null : item.getParent();
		return parent instanceof AbstractTreeItem ? ((AbstractTreeItem) parent).getInternalValue() : null;
	}

	protected static String trimmed(final String value) {
		// Trims the value and returns null for null, empty or whitespace-only input, so callers
		// only need a null test; "  x " gives "x".
		return value == null || value.trim().isEmpty() ? null : value.trim();
	}

	private static String partyName(final Individual individual) {
		if (individual == null) {
			return "(no name)";
		}
		// Joins first and last name with a space and trims the result. First "X" with no last name
		// gives "X"; both missing gives "(no name)".
		final String name = (Objects.toString(individual.getFirstName(), "") + " "
				+ Objects.toString(individual.getLastName(), "")).trim();
		return name.isEmpty() ? "(no name)" : name;
	}

	private static String partyName(final OrganisationParty organisation) {
		return organisation == null || isBlank(organisation.getLegalName())
				? "(no name)"
				: organisation.getLegalName().trim();
	}

	private boolean validateRcasp(final CarfBodyTreeItem bodyItem, final ValidationContext context,
			final DocSpecIndex docSpecIndex) {
		final Optional<RCASPTreeItem> rcaspOpt = bodyItem.getOptionalRCASPTreeItem();
		// A present tree item without a value is treated the same as a missing RCASP and goes to
		// the else branch.
		if (rcaspOpt.isPresent() && rcaspOpt.get().getInternalValue() != null) {
			boolean isValid = true;
			final RCASPTreeItem rcaspItem = rcaspOpt.get();
			final RCASP rcasp = rcaspItem.getInternalValue();
			context.setCurrentItem(rcasp);
			errorBus.removeErrorsForItem(rcasp);
			// Pre-increment, so the first RCASP of the message is "RCASP #1". The party name is
			// appended below, for example "RCASP #1 'X Y'".
			String location = "RCASP #" + ++docSpecIndex.rcaspNo;
			final Optional<IndividualRCASPIDTreeItem> indiOpt = rcaspItem.getIndividualRCASPIDTreeItem();
			final Optional<OrganisationRCASPIDTreeItem> orgOpt = rcaspItem.getOrganisationRCASPIDTreeItem();
			// When both an individual and an entity identification are present, only the
			// individual is checked and named.
			if (indiOpt.isPresent() && indiOpt.get().getInternalValue() != null) {
				location += " '" + partyName(indiOpt.get().getInternalValue()) + "'";
				isValid = validateIndividual(indiOpt.get().getInternalValue(), context, "RCASP individual") && isValid;
			} else if (orgOpt.isPresent() && orgOpt.get().getInternalValue() != null) {
				location += " '" + partyName(orgOpt.get().getInternalValue()) + "'";
				isValid = validateOrganisation(orgOpt.get().getInternalValue(), context, "RCASP entity") && isValid;
			} else {
				isValid = addWarning(context, "RCASP without identification (individual or entity)");
			}

			// OtherNexus must be reported completely
			context.setCurrentItem(rcasp);
			// The two OtherNexus flags detect when exactly one of type and country is set. Both
			// missing is allowed; both set is complete.
			final boolean anyOtherNexus = rcasp.getOtherNexusType() != null
					|| rcasp.getOtherNexusTypeCountry() != null;
			final boolean bothOtherNexus = rcasp.getOtherNexusType() != null
					&& rcasp.getOtherNexusTypeCountry() != null;
			if (anyOtherNexus && !bothOtherNexus) {
				isValid = addWarning(context,
						"OtherNexus requires both a nexus type (CARF901-CARF907) and a residence country");
			}
			// CARF 60010: OtherNexus should be equal to or stronger than Nexus (lower or equal code),
			// CARF906 is not ranked.
			isValid = checkOtherNexusRank(rcasp, context) && isValid;
			// CARF 60005: the RCASP must be resident in the transmitting country
			isValid = checkRcaspResidence(rcasp, indiOpt, orgOpt, context) && isValid;

			// checkCorrectable runs before registerDocSpec, so a missing DocRefID is reported
			// here, and registerDocSpec then silently skips indexing it.
			isValid = checkCorrectable(rcasp, context, false) && isValid;
			isValid = registerDocSpec(rcasp, rcasp, location, context, docSpecIndex) && isValid;
			context.setCurrentItem(rcasp);
			isValid = validateManagedRcasp(rcasp, rcaspItem, context) && isValid;
			return isValid;
		} else {
			// Without an RCASP the warning attaches to the CARF Body's own value.
			context.setCurrentItem(bodyItem.getInternalValue());
			return addWarning(context, "Missing RCASP (Reporting Crypto-Asset Service Provider)");
		}
	}

	private boolean checkRcaspResidence(final RCASP rcasp, final Optional<IndividualRCASPIDTreeItem> indiOpt,
			final Optional<OrganisationRCASPIDTreeItem> orgOpt, final ValidationContext context) {
		// Returns early when no transmitting country is known, for example when the MessageSpec is
		// missing.
		final CountryCodeType sending = context.getTransmittingCountry().orElse(null);
		if (sending == null) {
			return true; // missing MessageSpec data are reported elsewhere
		}
		// Uses the individual's residence list when an individual value is present, and otherwise
		// falls back to the entity's list. With neither, the list is null and the check passes.
		final List<CountryCodeType> residences = indiOpt.map(IndividualRCASPIDTreeItem::getInternalValue)
				.map(Individual::getTaxResidenceCountryCodeList)
				.orElseGet(() -> orgOpt.map(OrganisationRCASPIDTreeItem::getInternalValue)
						.map(OrganisationParty::getTaxResidenceCountryCodeList).orElse(null));
		if (residences == null || residences.isEmpty() || residences.contains(sending)) {
			return true; // missing tax residence is reported elsewhere
		}
		context.setCurrentItem(rcasp);
		// Example: residences [DE, AT] and transmitting country CH give "...resident in (DE, AT),
		// the transmitting country of the Message Spec is CH". A null entry is shown as "?".
		return addWarning(context, RCASP_RESIDENCE_MISMATCH
				+ residences.stream().map(c -> c == null ? "?" : c.value()).collect(Collectors.joining(", "))
				+ "), the transmitting country of the Message Spec is " + sending.value()
				+ " (CARF status 60005)");
	}

	/**
	 * Prefix ending in "(", to which checkRcaspResidence appends the country list and the closing
	 * text.
	 */
	public static final String RCASP_RESIDENCE_MISMATCH = "The residence country of the RCASP must be the "
			+ "transmitting country of the message - the RCASP is resident in (";

	/**
	 * Same text as the warning that checkBodyWithoutCryptoUsers builds inline for a CARF701 body
	 * without users and without a complete OtherNexus.
	 */
	public static final String CARF701_WITHOUT_CRYPTO_USERS = "A new-data message (CARF701) without Crypto Users "
			+ "is only allowed when the RCASP reports an OtherNexus (nexus type and residence country) - add the "
			+ "Crypto Users, fill in the OtherNexus of the RCASP or use message type CARF703 for a nil report "
			+ "(CARF status 60011)";

	private boolean checkOtherNexusRank(final RCASP rcasp, final ValidationContext context) {
		final NexusEnumType nexus = rcasp.getNexus();
		final NexusEnumType otherNexus = rcasp.getOtherNexusType();
		// No rank comparison is made when either value is missing, or when the OtherNexus is
		// CARF906, which is exempt from ranking.
		if (nexus == null || otherNexus == null || otherNexus == NexusEnumType.CARF_906) {
			return true;
		}
		// Compares the enum ordinals, so the rank follows the order in which NexusEnumType
		// declares its constants. A later constant counts as weaker.
		final boolean isWeaker = otherNexus.ordinal() > nexus.ordinal();
		if (isWeaker) {
			context.setCurrentItem(rcasp);
			final String text = "OtherNexus " + otherNexus.value() + " is weaker than Nexus " + nexus.value()
					+ " - the OtherNexus should be equal to or stronger than the Nexus (lower or equal code) "
					+ "or be CARF906 (CARF status 60010)";
			// With the error switch on, the text is turned into a warning and " should be "
			// becomes " must be "; otherwise it stays a note that leaves the result unchanged.
			return isOtherNexusRankError()
					? addWarning(context, text.replace(" should be ", " must be "))
					: addNote(context, text);
		}
		return true;
	}

	private boolean validateCryptoUsers(final CarfBodyTreeItem bodyItem, final ValidationContext context,
			final DocSpecIndex docSpecIndex) {
		final Optional<CryptoUsersRootTreeItem> usersRootOpt = bodyItem.getCryptoUsersRootTreeItem();
		// A missing users root is treated like an empty list, so both cases go through
		// checkBodyWithoutCryptoUsers.
		final List<CryptoUserTreeItem> userItems = usersRootOpt.isPresent()
				? usersRootOpt.get().getCryptoUsersTreeItem()
				: Collections.emptyList();
		final CarfMessageTypeIndicEnumType msgType = context.getMsgType().orElse(null);
		if (userItems.isEmpty()) {
			return checkBodyWithoutCryptoUsers(bodyItem, context, msgType);
		}
        boolean isValid = true;
		// CARF703 (no data to report) must not contain Crypto Users
		if (CarfMessageTypeIndicEnumType.CARF_703.equals(msgType)) {
			// Attaches the CARF703 warning to the RCASP, or to no item when the body has none; the
			// users are still validated afterwards.
			context.setCurrentItem(bodyItem.getOptionalRCASPTreeItem()
					.map(RCASPTreeItem::getInternalValue).orElse(null));
			isValid = addWarning(context, "Message Type CARF703 (no data to report) must not contain "
					+ "Crypto Users - the CARF Body only contains the RCASP (domestic nil report)");
		}
		for (final CryptoUserTreeItem userItem : userItems) {
			isValid = validateCryptoUser(userItem, context, docSpecIndex) && isValid;
		}
		return isValid;
	}

	/**
	 * CARF Body without Crypto Users: with a new-data message only allowed when the RCASP reports an
	 * OtherNexus (nexus type and residence country); with a correction message a resent RCASP
	 * (OECD0/OECD10) needs corrected or deleted Crypto Users.
	 */
	private boolean checkBodyWithoutCryptoUsers(final CarfBodyTreeItem bodyItem, final ValidationContext context,
			final CarfMessageTypeIndicEnumType msgType) {
		final RCASP rcasp = bodyItem.getOptionalRCASPTreeItem()
				.map(RCASPTreeItem::getInternalValue).orElse(null);
		context.setCurrentItem(rcasp);
		// The rules depend on the message type. CARF701 needs a complete OtherNexus; CARF702
		// rejects a resent RCASP. Other or missing types pass here.
		if (CarfMessageTypeIndicEnumType.CARF_701.equals(msgType)) {
			// Both nexus type and country must be present; a half-filled OtherNexus leads to the
			// warning below. validateRcasp reports that half-filled case separately.
			if (rcasp != null && rcasp.getOtherNexusType() != null && rcasp.getOtherNexusTypeCountry() != null) {
				return addNote(context, "CARF Body without Crypto Users: allowed as a report that only indicates "
						+ "the RCASP's nexus in the sending jurisdiction (CARF User Guide) - use message type "
						+ "CARF703 for a nil report");
			}
			return addWarning(context, "A new-data message (CARF701) without Crypto Users is only allowed "
					+ "when the RCASP reports an OtherNexus (nexus type and residence country) - add the "
					+ "Crypto Users, fill in the OtherNexus of the RCASP or use message type CARF703 for a "
					+ "nil report (CARF status 60011)");
		}
		// Checks only the exact types OECD0 and OECD10. An RCASP with OECD2 or OECD3 in a
		// correction message without users passes.
		if (CarfMessageTypeIndicEnumType.CARF_702.equals(msgType) && rcasp != null
				&& (OECDDocTypeIndicEnumType.OECD_0.equals(rcasp.getDocType())
						|| OECDDocTypeIndicEnumType.OECD_10.equals(rcasp.getDocType()))) {
			return addWarning(context, "Correction message (CARF702) without Crypto Users: the RCASP must be "
					+ "corrected (OECD2) or deleted (OECD3) - a resent RCASP (OECD0) is only allowed together "
					+ "with corrected or deleted Crypto Users");
		}
		return true;
	}

	private boolean validateCryptoUser(final CryptoUserTreeItem userItem, final ValidationContext context,
			final DocSpecIndex docSpecIndex) {
		final CryptoUser cryptoUser = userItem.getInternalValue();
		if (cryptoUser == null) {
			// With no CryptoUser value there is nothing to attach to, so the warning goes to the
			// parent item's value and the user gets no number.
			context.setCurrentItem(parentValue(userItem));
			return addWarning(context, "Crypto User without data");
		}
		boolean isValid = true;
		context.setCurrentItem(cryptoUser);
		errorBus.removeErrorsForItem(cryptoUser);
		// The number continues across all bodies of the message through the shared index, for
		// example "Crypto User #3 'X Y'".
		String location = "Crypto User #" + ++docSpecIndex.cryptoUserNo;
		// UserID: individual or organisation
		final Optional<IndividualUserIDTreeItem> indiOpt = userItem.getAccountHolderIndividual();
		final Optional<OrganisationUserIdTreeItem> orgOpt = userItem.getAccountHolderOrganisation();
		if (indiOpt.isPresent() && indiOpt.get().getInternalValue() != null) {
			location += " '" + partyName(indiOpt.get().getInternalValue()) + "'";
			isValid = validateIndividual(indiOpt.get().getInternalValue(), context, "Crypto User individual") && isValid;
		} else if (orgOpt.isPresent() && orgOpt.get().getInternalValue() != null) {
			final OrganisationUserID entity = orgOpt.get().getInternalValue();
			location += " '" + partyName(entity) + "'";
			isValid = validateOrganisation(entity, context, "Crypto User entity") && isValid;
			// controlling persons of the entity
			for (final ControlPersonTreeItem cpItem : orgOpt.get().getControlPersonsTreeItemList()) {
				isValid = validateControlPerson(cpItem.getInternalValue(), entity, context) && isValid;
			}
		} else {
			isValid = addWarning(context, "Crypto User without UserID (individual or entity)");
		}

		// each Crypto User must report relevant transactions (at least one asset)
		context.setCurrentItem(cryptoUser);
		// An empty transaction list gets its own warning; the loop below then has nothing to
		// check.
		if (cryptoUser.getRelevantTransactionsList().isEmpty()) {
			isValid = addWarning(context, "Crypto User without relevant transactions (at least one crypto asset required)");
		}
		for (final RelevantTransaction rt : cryptoUser.getRelevantTransactionsList()) {
			isValid = validateTransactionGroup(rt, context) && isValid;
		}
		context.setCurrentItem(cryptoUser);
		// isReportLevel is true, which additionally rejects OECD0/OECD10 for Crypto Users.
		isValid = checkCorrectable(cryptoUser, context, true) && isValid;
		isValid = registerDocSpec(cryptoUser, cryptoUser, location, context, docSpecIndex) && isValid;
		context.setCurrentItem(cryptoUser);
		isValid = validateManagedCryptoUser(cryptoUser, userItem, context) && isValid;
		return isValid;
	}

	private boolean validateControlPerson(final ControlPerson controlPerson, final ReportItem owner,
			final ValidationContext context) {
		if (controlPerson == null) {
			// A null controlling person is reported on the owning entity, since it has no item of
			// its own.
			context.setCurrentItem(owner);
			return addWarning(context, "Controlling person without data");
		}
		boolean isValid = true;
		context.setCurrentItem(controlPerson);
		errorBus.removeErrorsForItem(controlPerson);
		if (controlPerson.getAllCtrPersonTypes().isEmpty()) {
			isValid = addWarning(context, "Type of controlling person not set");
		}
		// Calls checkIndividual rather than validateIndividual because the controlling person's
		// errors were already cleared just above; the role label is fixed as "controlling person".
		isValid = checkIndividual(controlPerson, context, "controlling person") && isValid;
		return isValid;
	}

	private boolean validateTransactionGroup(final RelevantTransaction rt, final ValidationContext context) {
		boolean isValid = true;

		context.setCurrentItem(rt);
		errorBus.removeErrorsForItem(rt);

		// validate group content
		if (isBlank(rt.getCryptoAsset())) {
			isValid = addWarning(context, "Relevant transactions without crypto asset" + spacesOnly(rt.getCryptoAsset()));
		}
		// Total count of entries in all eight transaction lists. Only a zero total triggers the
		// warning, so one entry in any list is enough.
		final int tCount = rt.getCryptoToCryptoInList().size() + rt.getCryptoToCryptoOutList().size()
				+ rt.getCryptoToFiatInList().size() + rt.getCryptoToFiatOutList().size()
				+ rt.getCryptoToTransferInList().size() + rt.getCryptoToTransferOutList().size()
				+ rt.getTransferWalletList().size() + rt.getRrptList().size();
		if (tCount == 0) {
			isValid = addWarning(context, "Crypto asset " + rt.getCryptoAsset() + " without transactions");
		}

		// For each exchange list, the amount, currency and units are checked first, then the
		// number of transactions. All warnings attach to the group rt, which stays the current
		// item throughout the loops.
		for (final CryptoExchange t : rt.getCryptoToCryptoInList()) {
			isValid = checkTransactionBase(t, rt, context) && isValid;
			isValid = checkNumberOfTransactions(t.getNumberOfTransactions(), t, rt, context) && isValid;
		}
		for (final CryptoExchange t : rt.getCryptoToCryptoOutList()) {
			isValid = checkTransactionBase(t, rt, context) && isValid;
			isValid = checkNumberOfTransactions(t.getNumberOfTransactions(), t, rt, context) && isValid;
		}
		for (final CryptoExchange t : rt.getCryptoToFiatInList()) {
			isValid = checkTransactionBase(t, rt, context) && isValid;
			isValid = checkNumberOfTransactions(t.getNumberOfTransactions(), t, rt, context) && isValid;
		}
		for (final CryptoExchange t : rt.getCryptoToFiatOutList()) {
			isValid = checkTransactionBase(t, rt, context) && isValid;
			isValid = checkNumberOfTransactions(t.getNumberOfTransactions(), t, rt, context) && isValid;
		}
		for (final CryptoTransferIn t : rt.getCryptoToTransferInList()) {
			isValid = checkTransactionBase(t, rt, context) && isValid;
			if (t.getTransferType() == null) {
				isValid = addWarning(context, transactionLabel(rt, t) + ": missing transfer type");
			}
			isValid = checkNumberOfTransactions(t.getNumberOfTransactions(), t, rt, context) && isValid;
		}
		for (final CryptoTransferOut t : rt.getCryptoToTransferOutList()) {
			isValid = checkTransactionBase(t, rt, context) && isValid;
			// Entries in the outgoing list that are TransferWallet instances skip both the
			// transfer type check and the number of transactions check.
			if (!(t instanceof TransferWallet) && t.getTransferType() == null) {
				isValid = addWarning(context, transactionLabel(rt, t) + ": missing transfer type");
			}
			// transfer type and number of transactions are not checked for TransferWallet entries
			if (!(t instanceof TransferWallet)) {
				isValid = checkNumberOfTransactions(t.getNumberOfTransactions(), t, rt, context) && isValid;
			}
		}
		// The wallet list gets only the base checks; its entries have no number of transactions
		// check here.
		for (final TransferWallet t : rt.getTransferWalletList()) {
			isValid = checkTransactionBase(t, rt, context) && isValid;
		}
		for (final RRPT t : rt.getRrptList()) {
			isValid = checkTransactionBase(t, rt, context) && isValid;
			isValid = checkNumberOfTransactions(t.getNumberOfTransactions(), t, rt, context) && isValid;
		}

		// The current item is set again before the hook, so its messages attach to the group.
		context.setCurrentItem(rt);
		isValid = validateManagedTransactionGroup(rt, context) && isValid;
		return isValid;
	}

	/**
	 * Checks the number of transactions: present, not negative, a whole number, and not 0 when an amount
	 * or a number of units is reported.
	 */
	private boolean checkNumberOfTransactions(final BigDecimal numberOfTransactions,
			final RelevantTransactionBase transaction, final RelevantTransaction rt, final ValidationContext context) {
		// A missing value returns at once. Otherwise exactly one of the three later rules can
		// fire, because they are chained with else-if.
		if (numberOfTransactions == null) {
			return addWarning(context, transactionLabel(rt, transaction) + ": missing number of transactions");
		}
		boolean isValid = true;
		if (numberOfTransactions.signum() < 0) {
			isValid = addWarning(context, transactionLabel(rt, transaction) + ": number of transactions must not be negative");
		} else if (!CarfNumbers.isWhole(numberOfTransactions)) {
			isValid = addWarning(context, transactionLabel(rt, transaction) + ": number of transactions must be a whole number ("
					+ CarfNumbers.format(numberOfTransactions) + ")");
		} else if (numberOfTransactions.signum() == 0
				&& ((transaction.getAmount() != null && transaction.getAmount().signum() > 0)
						|| (transaction.getNumberOfUnits() != null && transaction.getNumberOfUnits().signum() > 0))) {
			isValid = addWarning(context, transactionLabel(rt, transaction)
					+ ": number of transactions is 0, but an amount or number of units is reported");
		}
		return isValid;
	}

	/**
	 * Checks the mandatory fields and decimal places of a TransactionBase (amount, currency, number of
	 * units).
	 */
	private boolean checkTransactionBase(final RelevantTransactionBase transaction, final RelevantTransaction rt,
			final ValidationContext context) {
		boolean isValid = true;
		// The amount rules are chained: missing, then negative, then more than two decimal places
		// as counted by CarfNumbers.decimalPlaces. For example, 12.345 has three places and is
		// reported.
		if (transaction.getAmount() == null) {
			isValid = addWarning(context, transactionLabel(rt, transaction) + ": missing amount");
		} else if (transaction.getAmount().signum() < 0) {
			isValid = addWarning(context, transactionLabel(rt, transaction) + ": amount must not be negative");
		} else if (CarfNumbers.decimalPlaces(transaction.getAmount()) > 2) {
			isValid = addWarning(context, transactionLabel(rt, transaction) + ": amount must have at most "
					+ 2 + " decimal places (" + CarfNumbers.format(transaction.getAmount()) + ")");
		}
		// Currency is checked independently of the amount, so a missing amount and a missing
		// currency produce two warnings.
		if (transaction.getCurrency() == null) {
			isValid = addWarning(context, transactionLabel(rt, transaction) + ": missing currency code (MonAmnt currCode)");
		}
		if (transaction.getNumberOfUnits() == null) {
			isValid = addWarning(context, transactionLabel(rt, transaction) + ": missing number of units");
		} else if (transaction.getNumberOfUnits().signum() < 0) {
			isValid = addWarning(context, transactionLabel(rt, transaction) + ": number of units must not be negative");
		} else if (CarfNumbers.decimalPlaces(transaction.getNumberOfUnits()) > 6) {
			if (isUnitsDecimalsError()) {
				isValid = addWarning(context, transactionLabel(rt, transaction) + ": number of units must have at most "
						+ 6 + " decimal places (" + CarfNumbers.format(transaction.getNumberOfUnits())
						+ ") - report six decimal places without rounding (cut off the rest)");
			} else {
				addNote(context, transactionLabel(rt, transaction) + ": number of units has more than "
						+ 6 + " decimal places (" + CarfNumbers.format(transaction.getNumberOfUnits())
						+ "); the CARF User Guide asks for up to six decimal places");
			}
		}
		return isValid;
	}

	private String transactionLabel(final RelevantTransaction rt, final RelevantTransactionBase transaction) {
		// Label that prefixes each transaction warning, for example "Asset <asset> / <type>"; a
		// null asset prints as "null".
		return "Asset " + rt.getCryptoAsset() + " / " + transaction.getType();
	}

	private boolean validateIndividual(final Individual individual, final ValidationContext context, final String label) {
		// Sets the current item and clears the item's previous errors, then delegates. Controlling
		// persons call checkIndividual directly instead.
		context.setCurrentItem(individual);
		errorBus.removeErrorsForItem(individual);
		return checkIndividual(individual, context, label);
	}

	private boolean checkIndividual(final Individual individual, final ValidationContext context, final String label) {
		boolean isValid = true;
		context.setCurrentItem(individual);
		// Blank names are reported with the spaces-only suffix when the field holds only
		// whitespace.
		if (isBlank(individual.getLastName())) {
			isValid = addWarning(context, "Missing last name for " + label + spacesOnly(individual.getLastName()));
		}
		if (isBlank(individual.getFirstName())) {
			isValid = addWarning(context, "Missing first name for " + label + spacesOnly(individual.getFirstName()));
		}
		if (individual.getTaxResidenceCountryCodeList().isEmpty()) {
			isValid = addWarning(context, "Missing residence country code for " + label);
		}
		// CARF: TIN is mandatory, use the attribute 'unknown' when the TIN is unknown (not allowed on more than one)
		if (individual.getTinList().isEmpty()) {
			isValid = addWarning(context, "Missing TIN for " + label);
		}
		for (final TIN tin : individual.getTinList()) {
			// euCheck is always true for individuals, so their TINs go to the country algorithm
			// whenever the context enables TIN checks.
			isValid = checkTIN(tin, context, label, true) && isValid;
		}
		// when more than one TIN is provided, no TIN may be flagged as unknown
		isValid = checkTinList(individual.getTinList(), context, label, false) && isValid;
		isValid = checkAddress(individual, context, label) && isValid;
		// Nationality is not part of CARF reporting and is not exported
		if (!individual.getNationalityList().isEmpty()) {
			// Only a note, so a filled-in nationality never makes the person invalid.
			addNote(context, "Nationality is not part of CARF reporting (CARF User Guide: not to be provided) "
					+ "and is not exported for " + label);
		}
		// individual RCASPs: without a birth date the default value is exported, any other value is an error
		if (individual instanceof IndividualRcaspId) {
			if (individual.getBirthDate() == null) {
				addNote(context, "No birth date for " + label + ": the default value "
						+ IndividualRcaspId.DEFAULT_BIRTH_DATE + " required by the CARF User Guide for "
						+ "individual RCASPs is exported");
			} else if (!IndividualRcaspId.DEFAULT_BIRTH_DATE.equals(individual.getBirthDate())) {
				isValid = addWarning(context, "Birth date of an individual RCASP must be the default value "
						+ IndividualRcaspId.DEFAULT_BIRTH_DATE + " (CARF status 60009) for " + label);
			}
		} else if (individual.getBirthDate() == null) {
			isValid = addWarning(context, "Missing birth date for " + label);
		} else {
			isValid = checkBirthDateRange(individual.getBirthDate(), context, label) && isValid;
		}
		// BirthPlace: City and CountryInfo are mandatory
		if (CarfTreeToXMLConverter.hasBirthPlace(individual)) {
			if (isBlank(individual.getBirtCity())) {
				isValid = addWarning(context, "Birth place requires a city (BirthPlace/City is mandatory "
						+ "in CARF) for " + label + spacesOnly(individual.getBirtCity()));
			}
			// Either a country code or a former country name is enough to satisfy the country
			// requirement.
			if (individual.getBirthCountryCode() == null && isBlank(individual.getFormerCountryName())) {
				isValid = addWarning(context, "Birth place requires a country (CountryInfo is mandatory "
						+ "in CARF) for " + label);
			}
		}
		context.setCurrentItem(individual);
		isValid = validateManagedIndividual(individual, context, label) && isValid;
		return isValid;
	}

	/**
	 * Earliest accepted birth date (CARF status 60007).
	 */
	static final LocalDate EARLIEST_BIRTH_DATE = LocalDate.of(1900, 1, 1);

	/**
	 * A birth date must not lie before 1900-01-01 nor after the end of the reporting period.
	 */
	private boolean checkBirthDateRange(final LocalDate birthDate, final ValidationContext context, final String label) {
		boolean isValid = true;
		// Example: 1899-12-31 is before the bound and gives a warning.
		if (birthDate.isBefore(EARLIEST_BIRTH_DATE)) {
			isValid = addWarning(context, "Birth date " + birthDate + " of " + label
					+ " is before 1900-01-01 (CARF status 60007: date of birth must be in a valid range)");
		}
		// Example: period end 2024-12-31 and birth date 2025-01-05 give a warning. Without a
		// parseable period end, only the lower bound is checked.
		final LocalDate periodEnd = context.getReportingPeriodEnd().orElse(null);
		if (periodEnd != null && birthDate.isAfter(periodEnd)) {
			isValid = addWarning(context, "Birth date " + birthDate + " of " + label
					+ " is after the end of the reporting period " + periodEnd
					+ " (CARF status 60007: date of birth must be in a valid range)");
		}
		return isValid;
	}

	/**
	 * Value of a TIN flagged as unknown.
	 */
	public static final String NOTIN = "NOTIN";

	private boolean validateOrganisation(final OrganisationParty organisation, final ValidationContext context,
			final String label) {
		boolean isValid = true;
		context.setCurrentItem(organisation);
		errorBus.removeErrorsForItem(organisation);
		if (isBlank(organisation.getLegalName())) {
			isValid = addWarning(context, "Missing name for " + label + spacesOnly(organisation.getLegalName()));
		}
		if (organisation.getTaxResidenceCountryCodeList().isEmpty()) {
			isValid = addWarning(context, "Missing residence country code for " + label);
		}
		// CARF: TIN is mandatory, use the attribute 'unknown' when the TIN is unknown (not allowed on more than one)
		if (organisation.getTinList().isEmpty()) {
			isValid = addWarning(context, "Missing TIN for " + label);
		}
		for (final TIN tin : organisation.getTinList()) {
			// The country algorithm is used for an entity TIN only when isOrganisationTinCheckable
			// accepts its issuing country.
			isValid = checkTIN(tin, context, label, isOrganisationTinCheckable(tin)) && isValid;
			// an unknown TIN of an entity still needs the value NOTIN
			if (tin != null && tin.isUnknown() && isBlank(tin.getValue())) {
				isValid = addWarning(context, "TIN of an entity must not be empty, also when marked unknown - "
						+ "enter " + NOTIN + " (CARF status 60008) - for " + label);
			}
		}
		// when more than one TIN is provided, no TIN may be flagged as unknown
		isValid = checkTinList(organisation.getTinList(), context, label, true) && isValid;
		for (final IN in : organisation.getInList()) {
			if (isBlank(in.getValue())) {
				isValid = addWarning(context, "IN without value for " + label + spacesOnly(in.getValue()));
			}
			// The type is checked only when one is given. An empty type passes; any value outside
			// IN_TYPES is reported.
			if (!BaseUtils.isNullOrEmpty(in.getInType()) && !IN_TYPES.contains(in.getInType())) {
				isValid = addWarning(context, "IN type '" + in.getInType() + "' is not allowed (LEI, EIN, BRN, Other) for " + label);
			}
		}
		isValid = checkAddress(organisation, context, label) && isValid;
		context.setCurrentItem(organisation);
		isValid = validateManagedOrganisation(organisation, context, label) && isValid;
		return isValid;
	}

	/**
	 * Whether the TIN of an entity is checked with the TIN algorithm of its issuing country.
	 */
	static boolean isOrganisationTinCheckable(final TIN tin) {
		// Needs an issuing country, and AbstractBaseValidator.isOrganisationTinCountry must accept
		// that country's code.
		return tin != null && tin.getIssuedBy() != null
				&& AbstractBaseValidator.isOrganisationTinCountry(tin.getIssuedBy().value());
	}

	/**
	 * Individuals and organisations are passed in as Address. A null address ends the check at
	 * once with a single warning.
	 */
	private boolean checkAddress(final Address address, final ValidationContext context, final String label) {
		boolean isValid = true;
		if (address == null) {
			return addWarning(context, "No address set for " + label);
		}
		if (isBlank(address.getCity())) {
			isValid = addWarning(context, "Missing address city for " + label + spacesOnly(address.getCity()));
		}
		if (address.getAddressCountryCode() == null) {
			isValid = addWarning(context, "Missing address country code for " + label);
		}
		return isValid;
	}

	private boolean checkTIN(final TIN tin, final ValidationContext context, final String label, final boolean euCheck) {
		boolean isValid = true;
		// A null TIN entry is skipped here; checkTinList also skips it but still counts it in the
		// list size.
		if (tin == null) {
			return isValid;
		}
		if (isBlank(tin.getValue()) && !tin.isUnknown()) {
			isValid = addWarning(context, "TIN without value for " + label + spacesOnly(tin.getValue()));
		}
		// The country algorithm runs only when both euCheck and the context's TIN switch are on,
		// and only for a known, filled-in TIN that has an issuing country.
		if (euCheck && context.isCheckTIN()) {
			if (!tin.isUnknown() && tin.getIssuedBy() != null && !isBlank(tin.getValue())) {
				final String issuedBy = tin.getIssuedBy().value();
				// The trimmed value is passed in. The status is mapped to warnings as follows: 0
				// passes, 2 and 5 are only logged, and any unlisted status is ignored.
				final int status = TINValid.checkTIN(issuedBy, tin.getValue().trim());
				switch (status) {
					case -1 :
						isValid = addWarning(context, "Invalid TIN for " + label + ": " +tin.getValue() + " issued by " + issuedBy );
						break;
					case 0 :
						break;
					case 1 :
						isValid = addWarning(context, "Invalid TIN syntax for " + label + ": " +tin.getValue() + " issued by " + issuedBy );
						break;
					case 2 :
					case 5 :
						logger.debug("No TIN checker for TINs issued by " + issuedBy);
						break;
					case 3 :
						isValid = addWarning(context, "Invalid TIN pattern for " + label + ": " +tin.getValue() + " issued by " + issuedBy );
						break;
					case 4 :
						isValid = addWarning(context, "Invalid TIN length for " + label + ": " +tin.getValue() + " issued by " + issuedBy );
						break;
					default:
						break;
				}
			}
		}
		return isValid;
	}

	private boolean checkTinList(final List<TIN> tins, final ValidationContext context, final String label, final boolean entity) {
		boolean isValid = true;
		int unknownCount = 0;
		for (final TIN tin : tins) {
			if (tin == null) {
				continue;
			}
			final String value = trimmed(tin.getValue());
			if (tin.isUnknown()) {
				unknownCount++;
				// For a TIN flagged unknown: an empty value is reported only for individuals, and
				// any other value except exactly "NOTIN" is reported for both. Example: value
				// "notin" with unknown set gives a warning.
				if (value == null ? !entity : !NOTIN.equals(value)) {
					isValid = addWarning(context, "TIN marked as unknown must have the value " + NOTIN
							+ " (CARF status 60008) for " + label);
				}
			} else {
				// For a TIN not flagged unknown, the comparison ignores case, so "notin" is also
				// reported as needing unknown="true".
				if (NOTIN.equalsIgnoreCase(Objects.toString(value, ""))) {
					isValid = addWarning(context, "TIN value " + NOTIN + " requires the attribute unknown=\"true\" for " + label);
				} else if (value != null && tin.getIssuedBy() == null) {
					if (isTinIssuedByRequired()) {
						isValid = addWarning(context, "TIN without issuing country (issuedBy) for " + label
								+ ": issuedBy is mandatory unless the TIN is flagged as unknown");
					} else {
						addNote(context, "TIN without issuing country (issuedBy) for " + label
								+ ": the CARF User Guide asks for it unless the TIN is flagged as unknown");
					}
				}
			}
		}
		// tins.size() also counts null entries. Example: two TINs with one flagged unknown gives
		// the warning, while a single unknown TIN is accepted.
		if (unknownCount > 0 && tins.size() > 1) {
			isValid = addWarning(context, "More than one TIN is provided, but "
					+ unknownCount + " of them is flagged as unknown: when more than one TIN is provided, none may be flagged as "
					+ "unknown (CARF User Guide) for " + label);
		}
		return isValid;
	}

	private boolean checkCorrectable(final Correctable correctable, final ValidationContext context, final boolean isReportLevel) {
		boolean isValid = true;
		// A null record gives one warning and returns at once; none of the checks below run.
		if (correctable == null) {
			return addWarning(context, "Missing document reference ID information");
		}
		if (isBlank(correctable.getDocRefID())) {
			isValid = addWarning(context, "Missing document reference ID" + spacesOnly(correctable.getDocRefID()));
		}
		// Without a document type, the type-dependent checks below are skipped, since each of them
		// tests the type.
		if (correctable.getDocType() == null) {
			isValid = addWarning(context, "Missing document type indicator");
		} else {
			// isReportLevel is true only for Crypto Users, so an RCASP may be resent with
			// OECD0/OECD10.
			if (isReportLevel && (OECDDocTypeIndicEnumType.OECD_0.equals(correctable.getDocType()) || OECDDocTypeIndicEnumType.OECD_10.equals(correctable.getDocType()))) {
				isValid = addWarning(context, "OECD0/OECD10 (resend) is not a valid document type for Crypto Users");
			}
			isValid = checkCorrectedDocRefIdSetCorrectly(correctable, context) && isValid;
			isValid = checkDocTypeAgainstMsgType(correctable, context) && isValid;
		}
		return isValid;
	}

	protected boolean checkCorrectedDocRefIdSetCorrectly(final Correctable correctable, final ValidationContext context) {
		final OECDDocTypeIndicEnumType docType = correctable.getDocType();
		// A correction or deletion, test or live (OECD2/3/12/13), needs a non-blank CorrDocRefID.
		// Example: OECD2 with "  " gives a warning.
		final boolean corrected_deleted_isInvalid = (OECDDocTypeIndicEnumType.OECD_2.equals(docType) || OECDDocTypeIndicEnumType.OECD_3.equals(docType)
				|| OECDDocTypeIndicEnumType.OECD_12.equals(docType) || OECDDocTypeIndicEnumType.OECD_13.equals(docType))
				&& isBlank(correctable.getCorrectedDocRefID());
		if (corrected_deleted_isInvalid) {
			addWarning(context, "If document type corrected/deleted data is selected, a corresponding corrected document reference ID must be set");
		}
		// New or resent records (OECD0/1/10/11) must not carry a CorrDocRefID. Any other type
		// passes both rules.
		final boolean new_resend_isInvalid = (OECDDocTypeIndicEnumType.OECD_0.equals(docType) || OECDDocTypeIndicEnumType.OECD_1.equals(docType)
				|| OECDDocTypeIndicEnumType.OECD_10.equals(docType) || OECDDocTypeIndicEnumType.OECD_11.equals(docType))
				&& !BaseUtils.isNullOrEmpty(correctable.getCorrectedDocRefID());
		if (new_resend_isInvalid) {
			addWarning(context, "If document type new/resend data is selected, a corrected document reference ID must not be set");
		}
		return !corrected_deleted_isInvalid && !new_resend_isInvalid;
	}

	protected boolean checkDocTypeAgainstMsgType(final Correctable correctable, final ValidationContext context) {
		// only possible in context
		if (context != null && context.getMsgType().isPresent()) {
			final CarfMessageTypeIndicEnumType msgType = context.getMsgType().get();
			final OECDDocTypeIndicEnumType docType = correctable.getDocType();
			// CARF701 accepts only OECD1/11 and OECD0/10. Example: CARF701 with an OECD2 record
			// gives a warning.
			final boolean isInvalidNewMessage = CarfMessageTypeIndicEnumType.CARF_701.equals(msgType)
					&& (!OECDDocTypeIndicEnumType.OECD_1.equals(docType)
					&& !OECDDocTypeIndicEnumType.OECD_11.equals(docType)
					&& !OECDDocTypeIndicEnumType.OECD_0.equals(docType)
					&& !OECDDocTypeIndicEnumType.OECD_10.equals(docType));
			if (isInvalidNewMessage) {
				addWarning(context, "Message Type CARF701 must contain documents of type OECD1/11 or OECD0/10");
			}
			// CARF702 accepts OECD2/12, OECD3/13 and OECD0/10. CARF703 has no rule here, so any
			// document type passes.
			final boolean isInvalidCorrectedMessage = CarfMessageTypeIndicEnumType.CARF_702.equals(msgType)
					&& (!OECDDocTypeIndicEnumType.OECD_2.equals(docType)
					&& !OECDDocTypeIndicEnumType.OECD_3.equals(docType)
					&& !OECDDocTypeIndicEnumType.OECD_12.equals(docType)
					&& !OECDDocTypeIndicEnumType.OECD_13.equals(docType)
					&& !OECDDocTypeIndicEnumType.OECD_0.equals(docType)
					&& !OECDDocTypeIndicEnumType.OECD_10.equals(docType));
			if (isInvalidCorrectedMessage) {
				addWarning(context, "Message Type CARF702 must contain documents of type OECD2/12, OECD3/13 or OECD0/10");
			}
			return !isInvalidNewMessage && !isInvalidCorrectedMessage;
		}
		return true;
	}

	@Override
	protected BiPredicate<MessageSpec, ValidationContext> createMessageSpecValidator() {
		// Returns a fresh predicate for each call. test applies it once to the MessageSpec, after
		// the context has been filled from it.
		return (msgSpec, context) -> {
			boolean isValid = true;
			if (msgSpec != null) {
				if (isBlank(msgSpec.getMessageRefId())) {
					isValid = addWarning(context, "Missing message reference ID" + spacesOnly(msgSpec.getMessageRefId()));
				}
				if (msgSpec.getTransmittingCountry() == null) {
					isValid = addWarning(context, "Missing transmitting Country Code");
				}
				if (msgSpec.getReceivingCountry() == null) {
					isValid = addWarning(context, "Missing receiving Country Code");
				}
				// the reporting period must be the 31 December of a year from 2010 to 2099
				if (isBlank(msgSpec.getReportingPeriod())) {
					isValid = addWarning(context, "Missing reporting period" + spacesOnly(msgSpec.getReportingPeriod()));
				} else if (!msgSpec.getReportingPeriod().matches("20[1-9][0-9]-12-31")) {
					isValid = addWarning(context, "No valid reporting period format: " + msgSpec.getReportingPeriod());
				}
				if (msgSpec.getMessageTypeIndic() == null) {
					isValid = addWarning(context, "Missing Message Type Indicator");
				}
				// only a CARF703 message (no data to report) may omit the document type
				if (msgSpec.getDocType() == null && !CarfMessageTypeIndicEnumType.CARF_703.equals(msgSpec.getMessageTypeIndic())) {
					isValid = addWarning(context, "Missing Document Type");
				}
				// The configuration-based IN check runs last; a mismatch only adds a note.
				isValid = checkSendingEntityINRule(msgSpec, context) && isValid;
			} else {
				isValid = addWarning(context, "Missing Message Specification");
			}
			return isValid;
		};
	}
}
