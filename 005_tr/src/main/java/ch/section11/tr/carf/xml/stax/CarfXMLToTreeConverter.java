/*
 * Reads a CARF XML document with dom4j and builds a tree of items, each wrapping a model object
 * filled from the matching XML elements. The three entry points (file, string, parsed document)
 * all lead to parseDocument. That method checks the root element and records its version
 * attribute, then adds a MessageSpec item and one item per CARFBody, and finally fills in a
 * missing MessageSpec doc type from the items already built. The parse helpers read elements
 * through child, children and text, and they turn blank or invalid enum and number values into
 * null with a log warning. All calls share the root item created in the constructor and the
 * schemaVersion and readProblem fields, which the getters expose after a read.
 */
package ch.section11.tr.carf.xml.stax;

import ch.section11.tr.carf.AltValuationEnumType;
import ch.section11.tr.carf.CarfCtrlgPersonTypeEnumType;
import ch.section11.tr.carf.CarfIcons;
import ch.section11.tr.carf.CarfMessageTypeIndicEnumType;
import ch.section11.tr.carf.CountryCodeType;
import ch.section11.tr.carf.CurrCodeType;
import ch.section11.tr.carf.ExchangeTypeEnumType;
import ch.section11.tr.carf.NexusEnumType;
import ch.section11.tr.carf.OECDDocTypeIndicEnumType;
import ch.section11.tr.carf.OECDLegalAddressTypeEnumType;
import ch.section11.tr.carf.OECDNameTypeEnumType;
import ch.section11.tr.carf.TransferOutTypeEnumType;
import ch.section11.tr.carf.TransferTypeEnumType;
import ch.section11.tr.carf.dashboard.DashboardPresenter;
import ch.section11.tr.carf.model.Address;
import ch.section11.tr.carf.model.CarfTransactionKind;
import ch.section11.tr.carf.model.ControlPerson;
import ch.section11.tr.carf.model.Correctable;
import ch.section11.tr.carf.model.CryptoExchange;
import ch.section11.tr.carf.model.CryptoTransferIn;
import ch.section11.tr.carf.model.CryptoTransferOut;
import ch.section11.tr.carf.model.CryptoUser;
import ch.section11.tr.carf.model.IIN;
import ch.section11.tr.carf.model.IN;
import ch.section11.tr.carf.model.Individual;
import ch.section11.tr.carf.model.IndividualRcaspId;
import ch.section11.tr.carf.model.IndividualUserID;
import ch.section11.tr.carf.model.MessageSpec;
import ch.section11.tr.carf.model.OrganisationParty;
import ch.section11.tr.carf.model.OrganisationRcsapId;
import ch.section11.tr.carf.model.OrganisationUserID;
import ch.section11.tr.carf.model.RCASP;
import ch.section11.tr.carf.model.RRPT;
import ch.section11.tr.carf.model.RelevantTransaction;
import ch.section11.tr.carf.model.RelevantTransactionBase;
import ch.section11.tr.carf.model.ReportItem;
import ch.section11.tr.carf.model.TIN;
import ch.section11.tr.carf.model.TransferWallet;
import ch.section11.tr.carf.treeitem.CarfBodyTreeItem;
import ch.section11.tr.carf.treeitem.CarfRootTreeItem;
import ch.section11.tr.carf.treeitem.ControlPersonTreeItem;
import ch.section11.tr.carf.treeitem.CryptoUserTreeItem;
import ch.section11.tr.carf.treeitem.CryptoUsersRootTreeItem;
import ch.section11.tr.carf.treeitem.IndividualRCASPIDTreeItem;
import ch.section11.tr.carf.treeitem.IndividualUserIDTreeItem;
import ch.section11.tr.carf.treeitem.MessageSpecTreeItem;
import ch.section11.tr.carf.treeitem.OrganisationRCASPIDTreeItem;
import ch.section11.tr.carf.treeitem.OrganisationUserIdTreeItem;
import ch.section11.tr.carf.treeitem.RCASPTreeItem;
import ch.section11.tr.carf.treeitem.RelevantTransactionTreeItem;
import ch.section11.tr.carf.treeitem.RelevantTransactionsRootTreeItem;
import ch.section11.tr.crs.converter.XMLGregorianCalendarConverter;

import java.io.File;
import java.io.StringReader;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;

import javafx.scene.Node;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.ProcessingInstruction;
import org.dom4j.io.SAXReader;

/**
 * One instance holds a single root item, and every entry point adds children to that same root.
 * Reading two documents with one converter therefore puts both documents' items under one root.
 */
public class CarfXMLToTreeConverter implements Function<File, CarfRootTreeItem> {

	/**
	 * Problems below the document level, such as unknown enum values, bad decimals or bad birth
	 * dates, are only logged as warnings here and never reach readProblem.
	 */
	private static final Logger logger = LogManager.getLogger();

	/**
	 * Passed to every tree item and used as the class anchor for icon lookup; when it is null,
	 * every icon is null.
	 */
	private final DashboardPresenter dashboardPresenter;
	/**
	 * Created once and returned by every entry point, even when nothing could be read, so callers
	 * never receive null.
	 */
	private final CarfRootTreeItem rootTreeItem;

	// version attribute on the CARF_OECD root element, e.g. "1.5"
	private String schemaVersion = null;
	// set when the document could not be read
	private String readProblem = null;

	public CarfXMLToTreeConverter(DashboardPresenter dashboardPresenter) {
		this.dashboardPresenter = dashboardPresenter;
		// The presenter field must be assigned before this line, because icon reads it; otherwise
		// the root would get no icon.
		this.rootTreeItem = new CarfRootTreeItem(icon("xml_16.png"), dashboardPresenter, new ReportItem());
	}

	@Override
	public CarfRootTreeItem apply(File xmlFile) {
		// A null or missing file returns the empty root without setting readProblem, so
		// getReadProblem cannot tell this case apart from a successful read.
		if (xmlFile == null || !xmlFile.exists()) {
			return rootTreeItem;
		}
		try {
			SAXReader reader = SAXReader.createDefault();
			// The catch below covers both the read and the tree building, so an exception thrown
			// partway through parseDocument leaves the items added so far under the root.
			parseDocument(reader.read(xmlFile), xmlFile.getAbsolutePath());
		} catch (Exception e) {
			logger.error("Error reading CARF XML: " + xmlFile.getAbsolutePath(), e);
			// The reason text comes from reasonOf, for example "The CARF XML could not be read:
			// Premature end of file.".
			readProblem = "The CARF XML could not be read: " + reasonOf(e);
		}
		return rootTreeItem;
	}

	/**
	 * Parses a CARF XML file into a dom4j {@link Document}.
	 */
	public static Document parse(File xmlFile) throws DocumentException {
		// Unlike apply, this throws instead of returning quietly; for a null file the message
		// reads "File not found: null".
		if (Objects.isNull(xmlFile) || !xmlFile.exists()) {
			throw new DocumentException("File not found: " + xmlFile);
		}
		SAXReader reader = SAXReader.createDefault();
		return reader.read(xmlFile);
	}

	/**
	 * Builds the tree from the given dom4j document - same structure as
	 * {@link #apply} produces from a file.
	 */
	public CarfRootTreeItem applyDocument(Document document, String origin) {
		// A null document leaves the root and both status fields unchanged.
		if (Objects.nonNull(document)) {
			parseDocument(document, origin);
		}
		return rootTreeItem;
	}

	public CarfRootTreeItem applyXML(String xmlContent) {
		// Blank or whitespace-only content returns the root unchanged, without setting
		// readProblem.
		if (xmlContent == null || xmlContent.trim().isEmpty()) {
			return rootTreeItem;
		}
		try {
			SAXReader reader = SAXReader.createDefault();
			// The "<string>" origin appears only in log messages, where a file read would show the
			// file path.
			parseDocument(reader.read(new StringReader(xmlContent)), "<string>");
		} catch (Exception e) {
			logger.error("Error reading CARF XML from string", e);
			readProblem = "The CARF XML could not be read: " + reasonOf(e);
		}
		return rootTreeItem;
	}

	/** Non-null while the last read failed (file unreadable / not a CARF document). */
	public String getReadProblem() {
		// Only the read paths set this field and nothing here clears it, so after a failure it
		// stays non-null for this instance.
		return readProblem;
	}

	private static String reasonOf(Exception e) {
		// A message of "  Premature end of file. " gives "Premature end of file."; a null or blank
		// message falls back to the class name, for example "NullPointerException".
		return Objects.nonNull(e.getMessage()) && !e.getMessage().trim().isEmpty() ? e.getMessage().trim()
				: e.getClass().getSimpleName();
	}

	/** Schema version of the last read document (root attribute), else {@code null}. */
	public String getSchemaVersion() {
		return schemaVersion;
	}

	/** True if the read document is not CARF schema version 1.5. */
	public boolean isOtherSchemaVersion() {
		// "1.5" or " 1.5 " gives false and "2.0" gives true; a missing version attribute (null)
		// also gives false, so it counts as 1.5.
		return Objects.nonNull(schemaVersion) && !"1.5".equals(schemaVersion.trim());
	}

	// ---- reading -------------------------------------------------------

	/** Fills the tree from an already parsed document. */
	private void parseDocument(Document document, String origin) {
		Element carfOecdElement = document.getRootElement();
		// getName is the local name, so a prefixed CARF_OECD root passes this check. On a mismatch
		// nothing is added and the schemaVersion from any earlier read is kept.
		if (carfOecdElement == null || !"CARF_OECD".equals(carfOecdElement.getName())) {
			logger.error("Not a CARF_OECD document: " + origin);
			readProblem = "The file is not a CARF XML file: the root element is "
					+ (carfOecdElement == null ? "missing" : "'" + carfOecdElement.getName() + "'")
					+ " instead of 'CARF_OECD'.";
			return;
		}
		// remember the schema version the document was written with
		schemaVersion = carfOecdElement.attributeValue("version");
		// Only logs; the version does not change how the elements below are read.
		if (isOtherSchemaVersion()) {
			logger.info("CARF XML " + schemaVersion + " read from " + origin + " - it is exported as CARF XML "
					+ "1.5");
		}

		// Stays null when the MessageSpec element is absent; then no MessageSpec item is added and
		// the doc type lookup at the end is skipped.
		MessageSpec messageSpec = null;
		Element messageSpecElement = child(carfOecdElement, "MessageSpec");
		if (Objects.nonNull(messageSpecElement)) {
			messageSpec = parseMessageSpec(messageSpecElement);
			// Added before the bodies, so the MessageSpec item is the root's first child whenever
			// it exists.
			rootTreeItem.getChildren()
					.add(new MessageSpecTreeItem(icon("msgspec_16.png"), dashboardPresenter, messageSpec));
		}

		// one tree item per CARFBody, in document order
		for (Element carfBodyElement : children(carfOecdElement, "CARFBody")) {
			// The bodies must be under the root before the doc type lookup below, because
			// findFirstCryptoUserDocType reads them back from rootTreeItem.
			rootTreeItem.getChildren().add(parseCarfBody(carfBodyElement));
		}

		// without an explicit MessageSpec doc type, take the first doc type
		// found in the document
		if (Objects.nonNull(messageSpec) && Objects.isNull(messageSpec.getDocType())) {
			// Runs only when the processing instruction gave no usable doc type; when the lookup
			// finds nothing, the doc type stays null.
			messageSpec.setDocType(findFirstCryptoUserDocType());
		}
		rootTreeItem.setExpanded(true);
	}

	/**
	 * First non-null DocType found in any CryptoUser first, then in any
	 * RCASP body - document order within each pass; null if none is found.
	 */
	private OECDDocTypeIndicEnumType findFirstCryptoUserDocType() {
		// All CryptoUsers in every body are searched before any RCASP. A CryptoUser doc type in
		// the second body therefore wins over an RCASP doc type in the first body.
		for (CarfBodyTreeItem carfBodyTreeItem : rootTreeItem.getCarfBodyList()) {
			if (carfBodyTreeItem.getCryptoUsersRootTreeItem().isPresent()) {
				for (CryptoUserTreeItem cryptoUserTreeItem : carfBodyTreeItem.getCryptoUsersRootTreeItem().get()
						.getCryptoUsersTreeItem()) {
					if (Objects.nonNull(cryptoUserTreeItem.getInternalValue())
							&& Objects.nonNull(cryptoUserTreeItem.getInternalValue().getDocType())) {
						return cryptoUserTreeItem.getInternalValue().getDocType();
					}
				}
			}
		}
		for (CarfBodyTreeItem carfBodyTreeItem : rootTreeItem.getCarfBodyList()) {
			if (carfBodyTreeItem.getOptionalRCASPTreeItem().isPresent() && Objects
					.nonNull(carfBodyTreeItem.getOptionalRCASPTreeItem().get().getInternalValue())
					&& Objects.nonNull(carfBodyTreeItem.getOptionalRCASPTreeItem().get().getInternalValue()
							.getDocType())) {
				return carfBodyTreeItem.getOptionalRCASPTreeItem().get().getInternalValue().getDocType();
			}
		}
		return null;
	}

	/**
	 * Reads only the first RCASP but every CryptoUsers element. The RCASP item, when present,
	 * comes before the CryptoUsers group.
	 */
	private CarfBodyTreeItem parseCarfBody(Element carfBodyElement) {
		// groups the body's RCASP and CryptoUsers children
		CarfBodyTreeItem carfBodyTreeItem = new CarfBodyTreeItem(icon("content_16.png"), dashboardPresenter,
				new ReportItem());
		Element rcaspElement = child(carfBodyElement, "RCASP");
		if (Objects.nonNull(rcaspElement)) {
			carfBodyTreeItem.getChildren().add(parseRCASP(rcaspElement));
		}
		List<Element> cryptoUserElements = children(carfBodyElement, "CryptoUsers");
		// The group item is created only when at least one CryptoUsers element exists, so a body
		// without users has no empty group.
		if (!cryptoUserElements.isEmpty()) {
			CryptoUsersRootTreeItem cryptoUsersRootTreeItem = new CryptoUsersRootTreeItem(icon("accounts_16.png"),
					dashboardPresenter, new ReportItem());
			for (Element cryptoUserElement : cryptoUserElements) {
				cryptoUsersRootTreeItem.getChildren().add(parseCryptoUser(cryptoUserElement));
			}
			cryptoUsersRootTreeItem.setExpanded(true);
			carfBodyTreeItem.getChildren().add(cryptoUsersRootTreeItem);
		}
		carfBodyTreeItem.setExpanded(true);
		return carfBodyTreeItem;
	}

	private RCASPTreeItem parseRCASP(Element rcaspElement) {
		RCASP rcasp = new RCASP();
		// A missing or blank Nexus gives null, because text returns "" and enumSave maps "" to
		// null.
		rcasp.setNexus(enumSave(NexusEnumType.class, text(rcaspElement, "Nexus")));

		Element otherNexusElement = child(rcaspElement, "OtherNexus");
		if (Objects.nonNull(otherNexusElement)) {
			// Both values come from attributes of OtherNexus; when either attribute is absent,
			// that value is null.
			rcasp.setOtherNexusType(enumSave(NexusEnumType.class, otherNexusElement.attributeValue("Nexus")));
			rcasp.setOtherNexusTypeCountry(country(otherNexusElement.attributeValue("ResCountryCode")));
		}

		// When DocSpec is absent, the doc type and reference fields are left untouched.
		parseDocSpec(child(rcaspElement, "DocSpec"), rcasp);

		RCASPTreeItem rcaspTreeItem = new RCASPTreeItem(icon("bank_16.png"), dashboardPresenter, rcasp);

		Element rcaspIdElement = child(rcaspElement, "RCASP_ID");
		if (Objects.nonNull(rcaspIdElement)) {
			Element individualElement = child(rcaspIdElement, "Individual");
			Element organisationElement = child(rcaspIdElement, "Entity");
			// If both Individual and Entity are present, both are read and both become children,
			// Individual first.
			if (Objects.nonNull(individualElement)) {
				IndividualRcaspId individual = new IndividualRcaspId();
				parseIndividual(individualElement, individual);
				rcaspTreeItem.getChildren().add(
						new IndividualRCASPIDTreeItem(icon("individual_16.png"), dashboardPresenter, individual));
			}
			if (Objects.nonNull(organisationElement)) {
				OrganisationRcsapId organisation = new OrganisationRcsapId();
				parseOrganisation(organisationElement, organisation);
				rcaspTreeItem.getChildren().add(
						new OrganisationRCASPIDTreeItem(icon("organization_16.png"), dashboardPresenter, organisation));
			}
		}
		rcaspTreeItem.setExpanded(true);
		return rcaspTreeItem;
	}

	private CryptoUserTreeItem parseCryptoUser(Element cryptoUserElement) {
		CryptoUser cryptoUser = new CryptoUser();
		// DocSpec is read before the transactions, but the order does not matter because the two
		// fill separate fields.
		parseDocSpec(child(cryptoUserElement, "DocSpec"), cryptoUser);

		for (Element relevantTransactionElement : children(cryptoUserElement, "RelevantTransactions")) {
			// Transactions are first gathered into the model list; the tree items for them are
			// built from that list further down.
			cryptoUser.getRelevantTransactionsList().add(parseRelevantTransactions(relevantTransactionElement));
		}

		CryptoUserTreeItem cryptoUserTreeItem = new CryptoUserTreeItem(icon("ctrpers_16.png"), dashboardPresenter,
				cryptoUser);

		Element userIdElement = child(cryptoUserElement, "UserID");
		if (Objects.nonNull(userIdElement)) {
			Element individualElement = child(userIdElement, "Individual");
			Element organisationElement = child(userIdElement, "Entity");
			if (Objects.nonNull(individualElement)) {
				IndividualUserID individual = new IndividualUserID();
				parseIndividual(individualElement, individual);
				cryptoUserTreeItem.getChildren().add(
						new IndividualUserIDTreeItem(icon("individual_16.png"), dashboardPresenter, individual));
			}
			if (Objects.nonNull(organisationElement)) {
				OrganisationUserID organisation = new OrganisationUserID();
				parseOrganisation(organisationElement, organisation);
				OrganisationUserIdTreeItem organisationTreeItem = new OrganisationUserIdTreeItem(
						icon("organization_16.png"), dashboardPresenter, organisation);
				// ControllingPerson elements are read from the CryptoUser element, not from
				// Entity, and only inside this branch. For a user with only an Individual ID they
				// are not read.
				for (Element controlPersonElement : children(cryptoUserElement, "ControllingPerson")) {
					organisationTreeItem.getChildren()
							.add(new ControlPersonTreeItem(icon("ctrpers_16.png"), dashboardPresenter,
									parseControlPerson(controlPersonElement)));
				}
				organisationTreeItem.setExpanded(true);
				cryptoUserTreeItem.getChildren().add(organisationTreeItem);
			}
		}

		// This group item is added even when there are no transactions, so every CryptoUser item
		// ends with it, after the ID items.
		RelevantTransactionsRootTreeItem relevantTransactionsRootTreeItem = new RelevantTransactionsRootTreeItem(
				icon("content_16.png"), dashboardPresenter, cryptoUser);
		for (RelevantTransaction relevantTransaction : cryptoUser.getRelevantTransactionsList()) {
			relevantTransactionsRootTreeItem.getChildren().add(
					new RelevantTransactionTreeItem(null, dashboardPresenter, relevantTransaction, cryptoUser));
		}
		relevantTransactionsRootTreeItem.setExpanded(true);
		cryptoUserTreeItem.getChildren().add(relevantTransactionsRootTreeItem);

		cryptoUserTreeItem.setExpanded(true);
		return cryptoUserTreeItem;
	}

	private ControlPerson parseControlPerson(Element controlPersonElement) {
		ControlPerson controlPerson = new ControlPerson();
		// Without an Individual child, the control person keeps no name or identity data, only its
		// types.
		Element individualElement = child(controlPersonElement, "Individual");
		if (Objects.nonNull(individualElement)) {
			parseIndividual(individualElement, controlPerson);
		}
		List<CarfCtrlgPersonTypeEnumType> ctrlgPersonTypes = new ArrayList<>();
		for (Element ctrlgPersonTypeElement : children(controlPersonElement, "CtrlgPersonType")) {
			// Unknown or blank CtrlgPersonType values are dropped, so the list may be shorter than
			// the number of elements.
			addIfNonNull(ctrlgPersonTypes, enumSave(CarfCtrlgPersonTypeEnumType.class, value(ctrlgPersonTypeElement)));
		}
		controlPerson.setAllCtrPersonTypes(ctrlgPersonTypes);
		return controlPerson;
	}

	private RelevantTransaction parseRelevantTransactions(Element relevantTransactionsElement) {
		RelevantTransaction relevantTransaction = new RelevantTransaction();
		// Stays "" rather than null when CryptoAsset is absent.
		relevantTransaction.setCryptoAsset(text(relevantTransactionsElement, "CryptoAsset"));

		// exchange kinds first, then transfers in, transfers out, wallet
		// transfers and RRPT, each in document order
		for (CarfTransactionKind kind : CarfTransactionKind.EXCHANGES) {
			// The element name is passed as the exchange's type so each exchange records which
			// element it came from; kind.add decides where it is stored.
			for (Element element : children(relevantTransactionsElement, kind.xmlName())) {
				kind.add(relevantTransaction, parseExchange(element, kind.xmlName()));
			}
		}
		for (Element element : children(relevantTransactionsElement, "CryptoTransferIn")) {
			CryptoTransferIn transferIn = new CryptoTransferIn();
			// Transfers in and out use different enum types for TransferType. The name
			// "NumberofTransactions" must match exactly, because child compares names
			// case-sensitively.
			transferIn.setTransferType(enumSave(TransferTypeEnumType.class, text(element, "TransferType")));
			transferIn.setNumberOfTransactions(decimal(text(element, "NumberofTransactions")));
			parseAmountUnits(element, transferIn);
			transferIn.setAltValuationType(enumSave(AltValuationEnumType.class, text(element, "AltValuation")));
			relevantTransaction.getCryptoToTransferInList().add(transferIn);
		}
		for (Element element : children(relevantTransactionsElement, "CryptoTransferOut")) {
			CryptoTransferOut transferOut = new CryptoTransferOut();
			transferOut.setTransferType(enumSave(TransferOutTypeEnumType.class, text(element, "TransferType")));
			transferOut.setNumberOfTransactions(decimal(text(element, "NumberofTransactions")));
			parseAmountUnits(element, transferOut);
			transferOut.setAltValuationType(enumSave(AltValuationEnumType.class, text(element, "AltValuation")));
			relevantTransaction.getCryptoToTransferOutList().add(transferOut);
		}
		// A wallet transfer reads only amount, units and AltValuation, with no TransferType or
		// NumberofTransactions.
		for (Element element : children(relevantTransactionsElement, "TransferWallet")) {
			TransferWallet transferWallet = new TransferWallet();
			parseAmountUnits(element, transferWallet);
			transferWallet.setAltValuationType(enumSave(AltValuationEnumType.class, text(element, "AltValuation")));
			relevantTransaction.getTransferWalletList().add(transferWallet);
		}
		// RRPT reads no AltValuation, unlike the transfer kinds above.
		for (Element element : children(relevantTransactionsElement, "RRPT")) {
			RRPT rrpt = new RRPT();
			rrpt.setNumberOfTransactions(decimal(text(element, "NumberofTransactions")));
			parseAmountUnits(element, rrpt);
			relevantTransaction.getRrptList().add(rrpt);
		}
		return relevantTransaction;
	}

	private CryptoExchange parseExchange(Element exchangeElement, String type) {
		CryptoExchange cryptoExchange = new CryptoExchange();
		cryptoExchange.setType(type);
		cryptoExchange.setExchangeType(enumSave(ExchangeTypeEnumType.class, text(exchangeElement, "ExchangeType")));
		cryptoExchange.setNumberOfTransactions(decimal(text(exchangeElement, "NumberofTransactions")));
		parseAmountUnits(exchangeElement, cryptoExchange);
		return cryptoExchange;
	}

	private void parseAmountUnits(Element parent, RelevantTransactionBase relevantTransactionBase) {
		// Without Amount, amount and currency are not set at all. NumberofUnits is always set, and
		// is null when it is absent or not a number.
		Element amountElement = child(parent, "Amount");
		if (Objects.nonNull(amountElement)) {
			// For example, "1000.50" becomes BigDecimal 1000.50; the currCode attribute goes
			// through enumSave separately.
			relevantTransactionBase.setAmount(decimal(value(amountElement)));
			relevantTransactionBase.setCurrency(enumSave(CurrCodeType.class, amountElement.attributeValue("currCode")));
		}
		relevantTransactionBase.setNumberOfUnits(decimal(text(parent, "NumberofUnits")));
	}

	private MessageSpec parseMessageSpec(Element messageSpecElement) {
		MessageSpec messageSpec = new MessageSpec();
		messageSpec.setSendingCompanyIN(text(messageSpecElement, "SendingEntityIN"));
		messageSpec.setTransmittingCountry(country(text(messageSpecElement, "TransmittingCountry")));
		messageSpec.setReceivingCountry(country(text(messageSpecElement, "ReceivingCountry")));
		messageSpec.setWarning(text(messageSpecElement, "Warning"));
		messageSpec.setContact(text(messageSpecElement, "Contact"));
		messageSpec.setMessageRefId(text(messageSpecElement, "MessageRefId"));
		messageSpec.setMessageTypeIndic(
				enumSave(CarfMessageTypeIndicEnumType.class, text(messageSpecElement, "MessageTypeIndic")));
		messageSpec.setReportingPeriod(text(messageSpecElement, "ReportingPeriod"));
		// A blank Timestamp is never passed to the converter, and the timestamp setter is not
		// called.
		String timestamp = text(messageSpecElement, "Timestamp");
		if (!timestamp.isEmpty()) {
			messageSpec.setTimestamp(XMLGregorianCalendarConverter.apply(timestamp));
		}
		// the MessageSpec doc type is carried by a processing instruction
		ProcessingInstruction docTypeInstruction = messageSpecElement
				.processingInstruction("trsuite-messagespec-doctype");
		// The instruction's text is trimmed by enumSave; an unknown value gives null, which lets
		// the lookup in parseDocument fill the doc type.
		if (Objects.nonNull(docTypeInstruction)) {
			messageSpec.setDocType(enumSave(OECDDocTypeIndicEnumType.class, docTypeInstruction.getText()));
		}
		return messageSpec;
	}

	private void parseIndividual(Element individualElement, Individual individual) {
		// Unknown or blank country codes are skipped, while TIN and IIN entries below are always
		// added, even with a null issuing country.
		for (Element residenceCountryCode : children(individualElement, "ResCountryCode")) {
			addIfNonNull(individual.getTaxResidenceCountryCodeList(), country(value(residenceCountryCode)));
		}
		for (Element tinElement : children(individualElement, "TIN")) {
			individual.getTinList()
					.add(new TIN(value(tinElement), country(tinElement.attributeValue("issuedBy")), Boolean.parseBoolean(tinElement.attributeValue("unknown"))));
		}
		for (Element iinElement : children(individualElement, "IIN")) {
			individual.getIinList().add(new IIN(value(iinElement), country(iinElement.attributeValue("issuedBy"))));
		}

		List<Element> nameElements = children(individualElement, "Name");
		// The first Name fills the individual itself; each later Name becomes its own Individual
		// in additionalNames. With three Name elements, the individual gets the first and two
		// additional names are added.
		for (int i = 0; i < nameElements.size(); i++) {
			if (i == 0) {
				parseName(nameElements.get(i), individual);
			} else {
				Individual additionalName = new Individual();
				parseName(nameElements.get(i), additionalName);
				individual.getAdditionalNames().add(additionalName);
			}
		}

		parseAddresses(individualElement, individual);

		for (Element nationality : children(individualElement, "Nationality")) {
			addIfNonNull(individual.getNationalityList(), country(value(nationality)));
		}

		Element birthInfoElement = child(individualElement, "BirthInfo");
		if (Objects.nonNull(birthInfoElement)) {
			String birthDate = text(birthInfoElement, "BirthDate");
			if (!birthDate.isEmpty()) {
				try {
					// LocalDate.parse expects yyyy-MM-dd; a value such as "1980-02-30" fails, is
					// logged, and leaves the birth date unset.
					individual.setBirthDate(LocalDate.parse(birthDate));
				} catch (Exception e) {
					logger.warn("Cannot parse BirthDate: " + birthDate);
				}
			}
			Element birthPlaceElement = child(birthInfoElement, "BirthPlace");
			if (Objects.nonNull(birthPlaceElement)) {
				individual.setBirtCity(text(birthPlaceElement, "City"));
				individual.setBirtCitySubentity(text(birthPlaceElement, "CitySubentity"));
				Element countryInfoElement = child(birthPlaceElement, "CountryInfo");
				if (Objects.nonNull(countryInfoElement)) {
					// CountryCode and FormerCountryName are read only from CountryInfo inside
					// BirthPlace.
					individual.setBirthCountryCode(country(text(countryInfoElement, "CountryCode")));
					individual.setFormerCountryName(text(countryInfoElement, "FormerCountryName"));
				}
			}
		}
	}

	private void parseOrganisation(Element organisationElement, OrganisationParty organisation) {
		for (Element residenceCountryCode : children(organisationElement, "ResCountryCode")) {
			addIfNonNull(organisation.getTaxResidenceCountryCodeList(), country(value(residenceCountryCode)));
		}
		for (Element tinElement : children(organisationElement, "TIN")) {
			organisation.getTinList().add(
					new TIN(value(tinElement), country(tinElement.attributeValue("issuedBy")), Boolean.parseBoolean(tinElement.attributeValue("unknown"))));
		}
		// INType is stored as the raw attribute string; it is not checked against an enum.
		for (Element inElement : children(organisationElement, "IN")) {
			organisation.getInList()
					.add(new IN(value(inElement), country(inElement.attributeValue("issuedBy")), inElement.attributeValue("INType")));
		}
		for (Element iinElement : children(organisationElement, "IIN")) {
			organisation.getIinList().add(new IIN(value(iinElement), country(iinElement.attributeValue("issuedBy"))));
		}

		// Only the first Name is read for an organisation; unlike an individual, any further Name
		// elements are ignored.
		Element nameElement = child(organisationElement, "Name");
		if (Objects.nonNull(nameElement)) {
			organisation.setLegalName(value(nameElement));
			organisation.setNameType(enumSave(OECDNameTypeEnumType.class, nameElement.attributeValue("nameType")));
		}

		// Called after the identifiers, with the organisation acting as the Address that receives
		// the first address.
		parseAddresses(organisationElement, organisation);
	}

	private void parseName(Element nameElement, Individual individual) {
		individual.setNameType(enumSave(OECDNameTypeEnumType.class, nameElement.attributeValue("nameType")));
		individual.setPrecedingTitle(text(nameElement, "PrecedingTitle"));
		for (Element title : children(nameElement, "Title")) {
			individual.getTitleList().add(value(title));
		}
		individual.setFirstName(text(nameElement, "FirstName"));
		for (Element middleName : children(nameElement, "MiddleName")) {
			individual.getMiddleNameList().add(value(middleName));
		}
		individual.setNamePrefix(text(nameElement, "NamePrefix"));
		individual.setLastName(text(nameElement, "LastName"));
		for (Element generationIdentifier : children(nameElement, "GenerationIdentifier")) {
			individual.getGenerationIdentifierList().add(value(generationIdentifier));
		}
		for (Element suffix : children(nameElement, "Suffix")) {
			individual.getSuffixList().add(value(suffix));
		}
		individual.setGeneralSuffix(text(nameElement, "GeneralSuffix"));
	}

	private void parseAddresses(Element partyElement, Address address) {
		List<Element> addressElements = children(partyElement, "Address");
		// Same pattern as names: the first Address fills the party itself and each later one
		// becomes a new Address in additionalAddresses.
		for (int i = 0; i < addressElements.size(); i++) {
			if (i == 0) {
				parseAddress(addressElements.get(i), address);
			} else {
				Address additionalAddress = new Address();
				parseAddress(addressElements.get(i), additionalAddress);
				address.getAdditionalAddresses().add(additionalAddress);
			}
		}
	}

	private void parseAddress(Element addressElement, Address address) {
		if (Objects.isNull(addressElement)) {
			return;
		}
		// A missing legalAddressType attribute gives a null address type.
		address.setAddressType(
				enumSave(OECDLegalAddressTypeEnumType.class, addressElement.attributeValue("legalAddressType")));
		// CountryCode sits directly under Address, not inside AddressFix.
		address.setAddressCountryCode(country(text(addressElement, "CountryCode")));

		Element addressFixElement = child(addressElement, "AddressFix");
		// Without AddressFix, the street, city and other fixed fields are not set at all.
		if (Objects.nonNull(addressFixElement)) {
			address.setStreet(text(addressFixElement, "Street"));
			address.setBuildingID(text(addressFixElement, "BuildingIdentifier"));
			address.setSuiteID(text(addressFixElement, "SuiteIdentifier"));
			address.setFloorID(text(addressFixElement, "FloorIdentifier"));
			address.setDistrict(text(addressFixElement, "DistrictName"));
			address.setPob(text(addressFixElement, "POB"));
			address.setPostCode(text(addressFixElement, "PostCode"));
			address.setCity(text(addressFixElement, "City"));
			address.setCountrySubentity(text(addressFixElement, "CountrySubentity"));
		}

		// Read from the Address element itself, alongside AddressFix.
		address.setAdditionalAddressInfo(text(addressElement, "AdditionalAddressInfo"));
	}

	private void parseDocSpec(Element docSpecElement, Correctable correctable) {
		if (Objects.isNull(docSpecElement) || Objects.isNull(correctable)) {
			return;
		}
		// DocTypeIndic is mapped to the enum; the three reference IDs are stored as plain text and
		// are "" when absent.
		correctable.setDocType(
				enumSave(OECDDocTypeIndicEnumType.class, text(docSpecElement, "DocTypeIndic")));
		correctable.setDocRefID(text(docSpecElement, "DocRefId"));
		correctable.setCorrectedMessageRefID(text(docSpecElement, "CorrMessageRefId"));
		correctable.setCorrectedDocRefID(text(docSpecElement, "CorrDocRefId"));
	}

	// ---- dom4j helpers --------------------------------------------------

	/** First child element with the given local name, null if absent. */
	private Element child(Element parent, String name) {
		if (Objects.isNull(parent)) {
			return null;
		}
		// Looks only at direct children and compares local names, so namespace prefixes are
		// ignored.
		for (Object child : parent.elements()) {
			Element element = (Element) child;
			if (name.equals(element.getName())) {
				return element;
			}
		}
		return null;
	}

	/** All child elements with the given local name, in document order. */
	private List<Element> children(Element parent, String name) {
		// Always returns a list, empty for a null parent or no match, so callers can loop without
		// a null check.
		List<Element> result = new ArrayList<>();
		if (Objects.nonNull(parent)) {
			for (Object child : parent.elements()) {
				Element element = (Element) child;
				if (name.equals(element.getName())) {
					result.add(element);
				}
			}
		}
		return result;
	}

	/** Trimmed text of an element. */
	private static String value(Element element) {
		// Does not accept null; every caller passes an element that is already known to exist.
		return element.getText().trim();
	}

	/** Trimmed text of a child element, or "" if the child is absent. */
	private String text(Element parent, String name) {
		Element child = child(parent, name);
		// Returning "" lets string setters receive "" for absent elements, while enumSave and
		// decimal turn that "" into null.
		return Objects.nonNull(child) ? value(child) : "";
	}

	// ---- value helpers --------------------------------------------------

	private CountryCodeType country(String value) {
		return enumSave(CountryCodeType.class, value);
	}

	private <T extends Enum<T>> T enumSave(Class<T> enumClass, String value) {
		if (Objects.isNull(value) || value.trim().isEmpty()) {
			return null;
		}
		try {
			// Calls the enum's static fromValue(String) by reflection with the trimmed value. Any
			// failure, such as an unknown value or a missing method, is caught below.
			return (T) enumClass.getMethod("fromValue", String.class).invoke(null, value.trim());
		} catch (Exception e) {
			// The warning shows the untrimmed value, and the caller receives null.
			logger.warn("Unknown " + enumClass.getSimpleName() + " value: " + value);
			return null;
		}
	}

	private BigDecimal decimal(String value) {
		if (Objects.isNull(value) || value.trim().isEmpty()) {
			return null;
		}
		try {
			// "1e3" parses to 1E+3, while "1,5" throws NumberFormatException and gives null.
			return new BigDecimal(value.trim());
		} catch (NumberFormatException e) {
			logger.warn("Cannot parse decimal: " + value);
			return null;
		}
	}

	/**
	 * Used where null means an unknown or blank enum value that should not appear in the list.
	 */
	private <T> void addIfNonNull(List<T> list, T item) {
		if (Objects.nonNull(item)) {
			list.add(item);
		}
	}

	// ---- icons (tree leaf icons only) ------------------------------------

	private Node icon(String resource) {
		// Without a presenter there is no class to resolve resources against, so every item gets a
		// null icon.
		if (Objects.isNull(dashboardPresenter)) {
			return null;
		}
		// resolved relative to the presenter's class; no icon if not found
		Image icon = iconImage(dashboardPresenter.getClass(), resource);
		// A missing image gives null rather than an empty ImageView.
		return Objects.nonNull(icon) ? new ImageView(icon) : null;
	}

	/** Icon image loaded via {@link CarfIcons}. */
	public static Image iconImage(Class<?> anchor, String resourceName) {
		// Public and static, so other code can load icons the same way, with its own anchor class.
		return CarfIcons.image(anchor, resourceName);
	}

}
