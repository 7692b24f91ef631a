/*
 * Streams a CARF tree, starting at a CarfRootTreeItem, into a pretty-printed UTF-8 XML string
 * through a StAX XMLStreamWriter. apply builds the writer and hands it to writeCARFOECDXML. That
 * method writes the root element with its namespace declarations, then the MessageSpec, then one
 * CARFBody per body item, each holding an RCASP and its crypto users. The private writers call
 * each other in the same order the elements appear in the output. Three instance flags, set before
 * apply and read by every writer, change the result: workFile keeps blank elements that still
 * carry attributes and adds work-file-only data; finland adds default nameType values, its own
 * timestamp format and a hand-written XML declaration; splitByAssetAndKind writes one CryptoUsers
 * element per part of a user.
 */
package ch.section11.tr.carf.xml.stax;

import ch.section11.stream.CRSEscapingWriterFactory;
import ch.section11.tr.carf.CarfCtrlgPersonTypeEnumType;
import ch.section11.tr.carf.CountryCodeType;
import ch.section11.tr.carf.CurrCodeType;
import ch.section11.tr.carf.OECDLegalAddressTypeEnumType;
import ch.section11.tr.carf.OECDNameTypeEnumType;
import ch.section11.tr.carf.finland.FinlandCarf;
import ch.section11.tr.carf.model.Address;
import ch.section11.tr.carf.model.CarfNumbers;
import ch.section11.tr.carf.model.CarfTransactionKind;
import ch.section11.tr.carf.model.ControlPerson;
import ch.section11.tr.carf.model.Correctable;
import ch.section11.tr.carf.model.CryptoUser;
import ch.section11.tr.carf.model.IIN;
import ch.section11.tr.carf.model.IN;
import ch.section11.tr.carf.model.Individual;
import ch.section11.tr.carf.model.IndividualRcaspId;
import ch.section11.tr.carf.model.MessageSpec;
import ch.section11.tr.carf.model.OrganisationParty;
import ch.section11.tr.carf.model.RCASP;
import ch.section11.tr.carf.model.RelevantTransaction;
import ch.section11.tr.carf.model.RelevantTransactionBase;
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
import ch.section11.tr.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

import javafx.collections.ObservableList;
import javafx.util.Pair;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.apache.cxf.staxutils.PrettyPrintXMLStreamWriter;
import org.codehaus.stax2.XMLOutputFactory2;

/**
 * Converts CARF objects to XML.
 *
 */
public class CarfTreeToXMLConverter extends AbstractTreeToXMLConverter implements Function<CarfRootTreeItem, String> {


    /**
     * Namespace URI of the CARF message elements, bound to the carf prefix in writeCARFHeader and
     * passed as the element namespace to most writers below.
     */
    public static final String carf = "urn:oecd:ties:carf:v1";
    /**
     * Namespace URI bound to the stf prefix; DocSpec children, CryptoUser DocTypeIndic and the
     * address namespace argument are written under it.
     */
    public static final String stf = "urn:oecd:ties:carfstf:v5";
    public static final String iso = "urn:oecd:ties:isocarftypes:v1";
    /**
     * Schema-instance namespace, used only for the schemaLocation attribute on the root element.
     */
    public static final String xsi = "http://www.w3.org/2001/XMLSchema-instance";
    /**
     * Value of the version attribute on the CARF_OECD root element.
     */
    public static final String SCHEMA_VERSION = "1.5";

    /**
     * Joined to the carf URI with one space to form the schemaLocation value, e.g.
     * "urn:oecd:ties:carf:v1 CARFXML_v1.5.xsd".
     */
    public static final String SCHEMA_FILE = "CARFXML_v1.5.xsd";
    /**
     * Target of the processing instruction that writeMessageSpec emits in work files to carry the
     * message doc type.
     */
    public static final String WORK_FILE_DOC_TYPE_PI = "trsuite-messagespec-doctype";

    /**
     * True only through forWorkFile; chooses the work-file escaping and keeps blank elements that
     * still carry attributes.
     */
    private boolean workFile = false;
    /**
     * Set by finland(); adds default nameType attributes, a raw XML declaration and the
     * FinlandCarf timestamp format.
     */
    private boolean finland = false;
    /**
     * Set by splitByAssetAndKind(); lets writeCryptoUserList split a user into one CryptoUsers
     * element per FinlandCarf part.
     */
    private boolean splitByAssetAndKind = false;

    /**
     * Regular export converter with every flag false, so output uses CRS escaping and no work-file
     * extras.
     */
    public CarfTreeToXMLConverter() {}

    /**
     * Work-file variant: uses the work-file escaping and keeps blank elements that still carry attributes.
     */
    public static CarfTreeToXMLConverter forWorkFile() {
        // workFile has no chained setter, so this factory sets the field on a fresh instance;
        // finland() and splitByAssetAndKind() can still be chained onto the result.
        CarfTreeToXMLConverter converter = new CarfTreeToXMLConverter();
        converter.workFile = true;
        return converter;
    }

    /**
     * Fluent setter returning the same instance; nothing in this class clears the flag again.
     */
    public CarfTreeToXMLConverter finland() {
        finland = true;
        return this;
    }

    /**
     * Fluent setter returning the same instance; splitting only takes effect for users whose
     * internal value is non-null.
     */
    public CarfTreeToXMLConverter splitByAssetAndKind() {
        splitByAssetAndKind = true;
        return this;
    }

    /**
     * Keeps a reference to the caller's list in the inherited identifierErrors field; the flags
     * stay false as in the default constructor.
     */
    public CarfTreeToXMLConverter(List<String> exportErrors) {
        this.identifierErrors = exportErrors;
    }

    @Override
    public String apply(CarfRootTreeItem carfRootTreeItem) {
	    // Output goes into an in-memory buffer and is decoded as UTF-8 at the end; any exception,
	    // XMLStreamException included, is rethrown as IllegalStateException whose message falls
	    // back to the exception's simple class name when getMessage is null.
	    try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
		    try (DataOutputStream dos = new DataOutputStream(baos)) {
			    XMLOutputFactory factory2 = XMLOutputFactory2.newInstance();
			    // The escaping writer factory is installed on the output factory before the stream
			    // writer is created, so every text written below passes through it.
			    if (workFile) {
				    CarfWorkFileEscapingWriterFactory.installOn(factory2);
			    } else {
				    new CRSEscapingWriterFactory().installOn(factory2);
			    }
			    if (finland) {
				    // With finland the declaration is written as raw bytes before the StAX writer
				    // exists, and writeCARFOECDXML then skips writeStartDocument, so exactly one
				    // declaration appears in either mode.
				    dos.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n".getBytes(java.nio.charset.StandardCharsets.UTF_8));
			    }
			    // Wraps the stream writer so nested elements are indented by two spaces.
			    XMLStreamWriter xmlStreamWriter = new PrettyPrintXMLStreamWriter(factory2.createXMLStreamWriter(dos, "UTF-8"), 2);
			    writeCARFOECDXML(carfRootTreeItem, xmlStreamWriter);
			    // Flushing and closing before baos is read pushes any buffered output into the
			    // buffer, so the returned string holds the whole document.
			    xmlStreamWriter.flush();
			    xmlStreamWriter.close();
			    return baos.toString(StandardCharsets.UTF_8.name());
		    }
	    } catch (Exception e) {
	    	throw new IllegalStateException("CARF XML could not be created: "
				    + (Objects.nonNull(e.getMessage()) ? e.getMessage() : e.getClass().getSimpleName()), e);
        }
    }

    private void writeCARFOECDXML(CarfRootTreeItem carfRootTreeItem, XMLStreamWriter xmlStreamWriter)
            throws XMLStreamException {
		// Skipped under finland because apply has already written the XML declaration by hand.
		if (!finland) {
			xmlStreamWriter.writeStartDocument("UTF-8", "1.0");
		}
        // Order matters: root element and namespaces, then MessageSpec, then the bodies;
        // writeEndDocument closes the still-open CARF_OECD root that writeCARFHeader left open.
        writeCARFHeader(xmlStreamWriter);
		writeMessageSpec(xmlStreamWriter, carfRootTreeItem.getOptionalMessageSpec());
        writeCARFBodyList(carfRootTreeItem, xmlStreamWriter);
        xmlStreamWriter.writeEndDocument();
    }

    /**
     * Opens the root with a literal prefixed name and leaves it open for the caller to close.
     * Declaring the stf and carf prefixes here lets later writeStartElement(namespaceURI,
     * localName) calls resolve those URIs to a bound prefix.
     */
    public void writeCARFHeader(XMLStreamWriter writer) throws XMLStreamException {
		writer.writeStartElement("carf:CARF_OECD");
		writer.writeNamespace("stf", stf);
		writer.writeNamespace("carf", carf);
		writer.writeNamespace("xsi", xsi);
		// schemaLocation pairs the carf namespace with the schema file name, separated by one
		// space.
		writer.writeAttribute(xsi, "schemaLocation", carf + " " + SCHEMA_FILE);
		writer.writeAttribute("version", SCHEMA_VERSION);
    }

    private void writeCARFBodyList(CarfRootTreeItem carfRootTreeItem, XMLStreamWriter xmlStreamWriter)
            throws XMLStreamException {
        // Each body item becomes one CARFBody; an empty list leaves the root holding only the
        // MessageSpec.
        final List<CarfBodyTreeItem> carfBodyList = carfRootTreeItem.getCarfBodyList();
        for (CarfBodyTreeItem carfBodyTreeItem : carfBodyList) {
            xmlStreamWriter.writeStartElement("carf:CARFBody");
            // RCASP is written before the crypto users inside each CARFBody, and nothing is
            // written for it when the Optional is empty.
            writeRCASP(xmlStreamWriter, carfBodyTreeItem.getOptionalRCASPTreeItem());
            writeCryptoUserList(xmlStreamWriter, carfBodyTreeItem.getCryptoUsersRootTreeItem());
            xmlStreamWriter.writeEndElement();
        }
    }

    private void writeCryptoUserList(XMLStreamWriter xmlStreamWriter,
                                     Optional<CryptoUsersRootTreeItem> cryptoUsersRootTreeItem) throws XMLStreamException {
        // An absent CryptoUsersRootTreeItem adds no CryptoUsers elements to the body.
        if (cryptoUsersRootTreeItem.isPresent()) {
            List<CryptoUserTreeItem> cryptoUsersTreeItemList
                    = cryptoUsersRootTreeItem.get().getCryptoUsersTreeItem();
            for (CryptoUserTreeItem cryptoUserTreeItem : cryptoUsersTreeItemList) {
                // Parts are only computed when splitting is enabled and the user has an internal
                // value; otherwise the empty list routes the user to the unsplit path.
                List<FinlandCarf.Part> parts = splitByAssetAndKind && cryptoUserTreeItem.getInternalValue() != null
                        ? FinlandCarf.parts(cryptoUserTreeItem.getInternalValue())
                        : Collections.<FinlandCarf.Part>emptyList();
                // Only more than one part causes splitting; with zero or one part the user is
                // written once with its full transaction list. E.g. three parts give three
                // CryptoUsers elements, and only the first gets the full DocSpec.
                if (parts.size() > 1) {
                    for (int i = 0; i < parts.size(); i++) {
                        // i == 0 marks the first part, the only one that receives the complete
                        // DocSpec.
                        writeCryptoUser(xmlStreamWriter, carf, cryptoUserTreeItem, parts.get(i), i == 0);
                    }
                } else {
                    writeCryptoUser(xmlStreamWriter, carf, cryptoUserTreeItem, null, true);
                }
            }
        }
    }

    private void writeCryptoUser(XMLStreamWriter xmlStreamWriter, String nameSpaceURI,
                                 CryptoUserTreeItem cryptoUserTreeItem, FinlandCarf.Part part, boolean firstPart) throws XMLStreamException {
        // Children are written in a fixed order: UserID, the ControllingPerson elements, the
        // RelevantTransactions groups, then DocSpec.
        xmlStreamWriter.writeStartElement(nameSpaceURI, "CryptoUsers");
        CryptoUser cryptoUser = cryptoUserTreeItem.getInternalValue();
		writeCryptoUserID(xmlStreamWriter, cryptoUserTreeItem, nameSpaceURI, stf);
        Optional<OrganisationUserIdTreeItem> organisationUserIDTreeItemOpt = cryptoUserTreeItem.getAccountHolderOrganisation();
        if (organisationUserIDTreeItemOpt.isPresent()) {
			// Controlling persons are only written for organisation account holders, and they are
			// repeated in every split part of the same user.
			List<ControlPersonTreeItem> ctrPersList = organisationUserIDTreeItemOpt.get().getControlPersonsTreeItemList();
			for (ControlPersonTreeItem controlPersonTreeItem : ctrPersList) {
				writeControllingPerson(xmlStreamWriter, controlPersonTreeItem.getInternalValue(), carf);
			}
		}
		// A split part writes just its own asset and kind group, built from part.getGroup(); an
		// unsplit user writes all its transactions.
		if (Objects.nonNull(part)) {
			writeTransactionGroup(xmlStreamWriter, nameSpaceURI, part.getGroup().getCryptoAsset(),
					part.getKind(), part.getKind().transactions(part.getGroup()));
		} else {
			writeRelevantTransactionsList(xmlStreamWriter,
					Objects.nonNull(cryptoUser) ? cryptoUser.getRelevantTransactionsList() : null, nameSpaceURI);
		}
		if (firstPart) {
			// The first or only element gets DocTypeIndic, DocRefId, CorrMessageRefId and
			// CorrDocRefId from the user.
			writeDocSpec(xmlStreamWriter, cryptoUser, nameSpaceURI, stf /*cryptouser uses stf here*/, true);
		} else {
			// Later split parts get a DocSpec holding only DocTypeIndic, so the user's DocRefId
			// and correction references are written in the first part alone.
			xmlStreamWriter.writeStartElement(nameSpaceURI, "DocSpec");
			writeElement(xmlStreamWriter, stf, "DocTypeIndic",
					Objects.nonNull(cryptoUser.getDocType()) ? cryptoUser.getDocType().value() : null);
			xmlStreamWriter.writeEndElement();
		}
        xmlStreamWriter.writeEndElement();
    }

    private void writeRelevantTransactionsList(XMLStreamWriter xmlStreamWriter,
                                               ObservableList<RelevantTransaction> relevantTransactions, String nameSpaceURI) throws XMLStreamException {
        // A null list writes nothing; null entries are skipped by writeRelevantTransaction.
        if (Objects.nonNull(relevantTransactions)) {
            for (RelevantTransaction relevantTransaction : relevantTransactions) {
                writeRelevantTransaction(xmlStreamWriter, nameSpaceURI, relevantTransaction);
            }
        }
    }

	private void writeRelevantTransaction(XMLStreamWriter writer, String nameSpaceURI,
			RelevantTransaction relevantTransaction) throws XMLStreamException {
		// Null list entries are skipped silently rather than producing an empty group.
		if (Objects.isNull(relevantTransaction)) { return; }
		String asset = relevantTransaction.getCryptoAsset();
		boolean written = false;
		// One RelevantTransactions group is written per non-empty kind, in CarfTransactionKind
		// declaration order, each repeating CryptoAsset; e.g. a transaction with two non-empty
		// kinds produces two groups for the same asset.
		for (CarfTransactionKind kind : CarfTransactionKind.values()) {
			List<? extends RelevantTransactionBase> list = kind.transactions(relevantTransaction);
			writeTransactionGroup(writer, nameSpaceURI, asset, kind, list);
			// Records whether any kind produced a group; a null or empty list leaves it unchanged.
			written |= Objects.nonNull(list) && !list.isEmpty();
		}
		// Outside the work file an asset with no transactions of any kind leaves no trace in the
		// output.
		if (workFile && !written) { // keep an empty RelevantTransactions for each crypto asset in the work file
			writer.writeStartElement(nameSpaceURI, "RelevantTransactions");
			writeElement(writer, nameSpaceURI, "CryptoAsset", asset);
			writer.writeEndElement();
		}
	}

	/** Writes all transactions of one crypto asset of a single kind as one {@code RelevantTransactions} group. */
	private void writeTransactionGroup(XMLStreamWriter writer, String nameSpaceURI, String asset,
			CarfTransactionKind kind, List<? extends RelevantTransactionBase> list) throws XMLStreamException {
		// Null or empty lists write nothing, so no RelevantTransactions element ever appears
		// without at least one transaction.
		if (Objects.isNull(list) || list.isEmpty()) { return; }
		writer.writeStartElement(nameSpaceURI, "RelevantTransactions");
		writeElement(writer, nameSpaceURI, "CryptoAsset", asset);
		for (RelevantTransactionBase transaction : list) {
			// The child element name comes from the kind, and one such element is written per
			// transaction under the shared CryptoAsset.
			writer.writeStartElement(nameSpaceURI, kind.xmlName());
			String typeCode = kind.typeCode(transaction);
			// The kind decides both the element name and the value of the type element.
			if (Objects.nonNull(typeCode)) { // the type element is only written when the kind supplies a type code
				writeElement(writer, nameSpaceURI, kind.typeElement(), typeCode);
			}
			// Inside each transaction the order is fixed: type element, NumberofTransactions,
			// Amount, NumberofUnits, then the optional AltValuation.
			writeNumberOfTransactions(writer, nameSpaceURI, kind.numberOfTransactions(transaction));
			writeMonAmnt(writer, nameSpaceURI, transaction.getAmount(), transaction.getCurrency());
			writeUnits(writer, nameSpaceURI, transaction.getNumberOfUnits());
			String altValuation = kind.altValuation(transaction);
			if (Objects.nonNull(altValuation)) {
				writeElement(writer, nameSpaceURI, "AltValuation", altValuation);
			}
			writer.writeEndElement();
		}
		writer.writeEndElement();
	}

	private void writeNumberOfTransactions(XMLStreamWriter writer, String nameSpaceURI, BigDecimal numberOfTransactions)
			throws XMLStreamException {
		// A null count writes no NumberofTransactions element; otherwise the value is passed
		// through CarfNumbers.formatWhole.
		if (Objects.nonNull(numberOfTransactions)) {
			writeElement(writer, nameSpaceURI, "NumberofTransactions", CarfNumbers.formatWhole(numberOfTransactions));
		}
	}

	private void writeMonAmnt(XMLStreamWriter writer, String nameSpaceURI, BigDecimal amount, CurrCodeType currency)
			throws XMLStreamException {
		// This work-file branch applies only when the amount is missing but a currency is set.
		if (workFile && Objects.isNull(amount) && Objects.nonNull(currency)) {
			// keep the amount element in the work file with only a currCode attribute
			writeEmptyElement(writer, nameSpaceURI, "Amount", "", new Pair<>("currCode", currency.value()));
			return;
		}
		// Otherwise the amount is formatted by CarfNumbers.formatAmount and a currCode attribute
		// pair is passed only when a currency is set; without one the pair argument is null.
		writeElement(writer, nameSpaceURI, "Amount", CarfNumbers.formatAmount(amount),
				Objects.nonNull(currency) ? new Pair<>("currCode", currency.value()) : null);
	}

    private void writeUnits(XMLStreamWriter writer, String nameSpaceURI, BigDecimal units) throws XMLStreamException {
			// Units are always passed on, formatted by CarfNumbers.format, whatever their value.
			writeElement(writer, nameSpaceURI, "NumberofUnits", CarfNumbers.format(units));
    }

    // Writes a controlling person
    private void writeControllingPerson(XMLStreamWriter writer, ControlPerson controllingPersonType,
										String nameSpacePrefix) throws XMLStreamException {
		// A null person writes nothing, so the list may hold tree items without an internal value.
		if (Objects.nonNull(controllingPersonType)) {
			writer.writeStartElement(nameSpacePrefix, "ControllingPerson");
			// The person is written as an Individual element, with the same children as any
			// individual, before its roles.
			writeIndividualID(writer, controllingPersonType, nameSpacePrefix, stf);
			// One CtrlgPersonType element is written per role the person holds.
			for (CarfCtrlgPersonTypeEnumType type : controllingPersonType.getAllCtrPersonTypes()) {
				writeElement(writer, nameSpacePrefix, "CtrlgPersonType", type.value());
			}
			writer.writeEndElement();
		}
	}

	/**
	 * Write the CryptoUserID
	 *
	 * @param writer
	 */
	private void writeCryptoUserID(XMLStreamWriter writer, CryptoUserTreeItem cryptoUserTreeItem, String nameSpaceURI,
								   String nameSpaceURIAddress) throws XMLStreamException {
		// The UserID holds an Entity when an organisation holder is present and an Individual when
		// an individual holder is present; if both are set both are written, organisation first.
		writer.writeStartElement(nameSpaceURI, "UserID");

		Optional<OrganisationUserIdTreeItem> organisationUserIDTreeItemOpt = cryptoUserTreeItem.getAccountHolderOrganisation();
		Optional<IndividualUserIDTreeItem> individualUserIDTreeItemOpt = cryptoUserTreeItem.getAccountHolderIndividual();

		if (organisationUserIDTreeItemOpt.isPresent()) {
			writeOrganisationID(writer, organisationUserIDTreeItemOpt.get().getInternalValue(), nameSpaceURI,
					nameSpaceURIAddress);
		}
		if (individualUserIDTreeItemOpt.isPresent()) {
			writeIndividualID(writer, individualUserIDTreeItemOpt.get().getInternalValue(), nameSpaceURI,
					nameSpaceURIAddress);
		}
		writer.writeEndElement();
	}

    private void writeRCASP(XMLStreamWriter xmlStreamWriter, Optional<RCASPTreeItem> rcaspOptional) throws XMLStreamException {
        // Each call gets a fresh error list; an absent RCASP writes no RCASP element.
        if (rcaspOptional.isPresent()) {
            writeRCASP(xmlStreamWriter, rcaspOptional.get(), carf, stf, new ArrayList<String>());
        }
    }

	private void writeRCASP(XMLStreamWriter writer, RCASPTreeItem rcaspTreeItem, String nameSpaceURI,
							String nameSpaceURIAddress, ArrayList<String> errors) throws XMLStreamException {
		// The RCASP element is opened even for a null tree item, which then yields an empty RCASP.
		writer.writeStartElement(nameSpaceURI, "RCASP");
		if (Objects.nonNull(rcaspTreeItem)) {
			// RCASP_ID is written from the tree item itself, before the check on its internal
			// value.
			writeRASCPID(writer, rcaspTreeItem, nameSpaceURI, nameSpaceURIAddress);
			if (rcaspTreeItem.getInternalValue() != null) {
				RCASP rcasp = rcaspTreeItem.getInternalValue();
				// Nexus, OtherNexus and DocSpec are written only when the tree item carries an
				// RCASP value.
				if (rcasp.getNexus() != null) {
					writeElement(writer, carf, "Nexus", rcasp.getNexus().value());
				}
				// OtherNexus is an empty element whose data sits entirely in its Nexus and
				// ResCountryCode attributes, written when both are set.
				if(rcasp.getOtherNexusType() != null && rcasp.getOtherNexusTypeCountry() != null) {
					writeEmptyElement(writer, carf, "OtherNexus", "", new Pair("Nexus", rcasp.getOtherNexusType().value()),
							new Pair("ResCountryCode", rcasp.getOtherNexusTypeCountry().value()));
				} else if (workFile && (rcasp.getOtherNexusType() != null || rcasp.getOtherNexusTypeCountry() != null)) {
					// In the work file a half-filled OtherNexus is still kept, with the missing
					// attribute passed as a pair whose value is null; the export drops it.
					writeEmptyElement(writer, carf, "OtherNexus", "", new Pair("Nexus",
									rcasp.getOtherNexusType() != null ? rcasp.getOtherNexusType().value() : null),
							new Pair("ResCountryCode",
									rcasp.getOtherNexusTypeCountry() != null ? rcasp.getOtherNexusTypeCountry().value() : null));
				}
				// The RCASP DocSpec includes CorrMessageRefId, like the first CryptoUsers part.
				writeDocSpec(writer, rcasp, nameSpaceURI, stf, true);
			}
		}
		writer.writeEndElement();
	}

    /**
     * RCASP_ID Write the RCASP ID Element
     *
     * @param writer
     */
    private void writeRASCPID(XMLStreamWriter writer, RCASPTreeItem rcaspTreeItem, String nameSpaceURI,
							  String nameSpaceURIAddress) throws XMLStreamException {
        // Same structure as UserID: an Entity for an organisation ID, then an Individual for an
        // individual ID, each only when present.
        writer.writeStartElement(nameSpaceURI, "RCASP_ID");
        Optional<OrganisationRCASPIDTreeItem> organisationRCASPIDTreeItemOpt = rcaspTreeItem.getOrganisationRCASPIDTreeItem();
        Optional<IndividualRCASPIDTreeItem> individualRCASPIDTreeItemOpt = rcaspTreeItem.getIndividualRCASPIDTreeItem();

		if (organisationRCASPIDTreeItemOpt.isPresent()) {
			writeOrganisationID(writer, organisationRCASPIDTreeItemOpt.get().getInternalValue(), nameSpaceURI,
					nameSpaceURIAddress);
		}
		if (individualRCASPIDTreeItemOpt.isPresent()) {
			writeIndividualID(writer, individualRCASPIDTreeItemOpt.get().getInternalValue(), nameSpaceURI,
					nameSpaceURIAddress);
		}
		writer.writeEndElement();
	}

	private void writeIndividualID(XMLStreamWriter writer, Individual individualRCASPID, String nameSpaceURI,
								   String nameSpaceURIAddress) throws XMLStreamException {
		// A null individual writes nothing; otherwise the children follow a fixed order:
		// ResCountryCode, TIN, IIN, Name elements, Address elements, work-file Nationality, then
		// BirthInfo.
		if (individualRCASPID != null) {
			writer.writeStartElement(nameSpaceURI, "Individual");
			writeCountryCodeList(writer, nameSpaceURI, "ResCountryCode", individualRCASPID.getTaxResidenceCountryCodeList());
			writeTINList(writer, nameSpaceURI, "TIN", individualRCASPID.getTinList());
			writeIINList(writer, nameSpaceURI, "IIN", individualRCASPID.getIinList());
			writeIndividualName(writer, nameSpaceURI, "Name", individualRCASPID);
			// Additional names are written as further Name elements straight after the main name,
			// each with its own nameType.
			for (Individual extraName : individualRCASPID.getAdditionalNames()) {
				writeIndividualName(writer, nameSpaceURI, "Name", extraName);
			}
			// The individual itself is passed as its main Address, then its additional addresses
			// follow.
			writeAddress(writer, nameSpaceURI, nameSpaceURIAddress, "Address", individualRCASPID);
			writeAdditionalAddresses(writer, nameSpaceURI, nameSpaceURIAddress, individualRCASPID);
			if (workFile) { // nationalities are only written to the work file
				writeCountryCodeList(writer, nameSpaceURI, "Nationality", individualRCASPID.getNationalityList());
			}
			// Birth information is written last, after any Nationality elements.
			writeBirthInfo(writer, individualRCASPID, nameSpaceURI);
			writer.writeEndElement();
		}
	}

	/**
	 * Writes the BirthInfo element if birth information is set. Outside the work file, an RCASP individual
	 * without a birth date gets the default birth date.
	 */
	private void writeBirthInfo(XMLStreamWriter writer, Individual indi, String nameSpacePrefix)
			throws XMLStreamException {
		// RCASP individual without birth date: use the default value on export
        boolean rcaspDefault = !workFile
				&& indi instanceof IndividualRcaspId && indi.getBirthDate() == null;
		// rcaspDefault holds only outside the work file, for an IndividualRcaspId without a birth
		// date; such an individual gets BirthInfo with DEFAULT_BIRTH_DATE even if nothing else is
		// set, while in the work file it gets BirthInfo only when isBirthInfoSet is true.
		if (indi.isBirthInfoSet() || rcaspDefault) {
			writer.writeStartElement(nameSpacePrefix, "BirthInfo");
			writeElement(writer, nameSpacePrefix, "BirthDate",
					rcaspDefault ? IndividualRcaspId.DEFAULT_BIRTH_DATE : indi.getBirthDate());
			if (hasBirthPlace(indi)) { // without any birth-place data, BirthPlace is omitted
				writer.writeStartElement(nameSpacePrefix, "BirthPlace");
				writeElement(writer, nameSpacePrefix, "City", indi.getBirtCity());
				writeElement(writer, nameSpacePrefix, "CitySubentity", indi.getBirtCitySubentity());
				// CountryInfo is written only when there is a country code or a non-empty former
				// country name.
				if (Objects.nonNull(indi.getBirthCountryCode())
						|| (indi.getFormerCountryName() != null && !indi.getFormerCountryName().isEmpty())) {
					writer.writeStartElement(nameSpacePrefix, "CountryInfo");
					// A country code takes precedence; the former country name is written beside
					// it only in the work file, and on its own only when no code is set.
					if (Objects.nonNull(indi.getBirthCountryCode())) {
						writeElement(writer, nameSpacePrefix, "CountryCode", indi.getBirthCountryCode());
						if (workFile) { // the work file keeps the former country name next to the country code
							writeElement(writer, nameSpacePrefix, "FormerCountryName", indi.getFormerCountryName());
						}
					} else {
						writeElement(writer, nameSpacePrefix, "FormerCountryName", indi.getFormerCountryName());
					}
					writer.writeEndElement();
				}
				writer.writeEndElement();
			}
			writer.writeEndElement();
		}
	}

	/**
	 * Treats whitespace-only city, subentity and former country name as absent, so e.g. a city of
	 * " " alone does not count as a birth place.
	 */
	public static boolean hasBirthPlace(Individual indi) {
		return !isBlank(indi.getBirtCity()) || !isBlank(indi.getBirtCitySubentity())
				|| Objects.nonNull(indi.getBirthCountryCode()) || !isBlank(indi.getFormerCountryName());
	}

	private static boolean isBlank(String value) {
		// Null, "" and whitespace-only strings such as "  " all count as blank.
		return Objects.isNull(value) || value.trim().isEmpty();
	}

	/**
	 * Writes a Name element with the given nameType attribute
	 * @param writer
	 * @param nameSpace
	 * @param name				The name of the element
	 * @param individual		The individual to write
	 * @throws XMLStreamException
	 */
	private void writeIndividualName(XMLStreamWriter writer, String nameSpace, String name,
									 Individual individual) throws XMLStreamException {
		if (Objects.nonNull(individual)) {
			writer.writeStartElement(nameSpace, name);
			if (Objects.nonNull(individual.getNameType())) {
				// The nameType attribute must be written right after the start element, before any
				// child; StAX does not allow attributes once content has been written.
				writer.writeAttribute("nameType", individual.getNameType().value());
			} else if (finland) {
				// Finnish variant: default nameType when none is set
				writer.writeAttribute("nameType", OECDNameTypeEnumType.OECD_207.value());
			}

			// Children are written in this fixed sequence; list-valued fields such as titles and
			// middle names go through list overloads of writeElement.
			writeElement(writer, nameSpace, "PrecedingTitle", individual.getPrecedingTitle());

			writeElement(writer, nameSpace, "Title", individual.getTitleList());
			writeElement(writer, nameSpace, "FirstName", individual.getFirstName());
			writeElement(writer, nameSpace, "MiddleName", individual.getMiddleNameList());
			writeElement(writer, nameSpace, "NamePrefix", individual.getNamePrefix());
			writeElement(writer, nameSpace, "LastName", individual.getLastName());
			writeElement(writer, nameSpace, "GenerationIdentifier", individual.getGenerationIdentifierList());
			writeElement(writer, nameSpace, "Suffix", individual.getSuffixList());
			writeElement(writer, nameSpace, "GeneralSuffix", individual.getGeneralSuffix());
			writer.writeEndElement();
		}
	}

    /**
     * Write Organisation.
     *
     * @param writer    The XML document writer
     * @param organisationRCASPID    The organisation that has to be written as Entity element.
     *
     */
    private void writeOrganisationID(XMLStreamWriter writer, OrganisationParty organisationRCASPID,
									 String nameSpaceURI, String nameSpaceURIAddress) throws XMLStreamException {
        // A null organisation writes nothing; otherwise the children follow ResCountryCode, TIN,
        // IN, IIN, Name, then the Address elements.
        if (organisationRCASPID != null) {
            writer.writeStartElement(nameSpaceURI, "Entity");
            writeCountryCodeList(writer, nameSpaceURI, "ResCountryCode", organisationRCASPID.getTaxResidenceCountryCodeList());
            writeTINList(writer, nameSpaceURI, "TIN", organisationRCASPID.getTinList());
			writeINList(writer, nameSpaceURI, "IN", organisationRCASPID.getInList());
			writeIINList(writer, nameSpaceURI, "IIN", organisationRCASPID.getIinList());
            if (workFile
                    && isBlank(organisationRCASPID.getLegalName()) && Objects.nonNull(organisationRCASPID.getNameType())) {
                // keep an empty Name element carrying the nameType in the work file
                writeEmptyElement(writer, nameSpaceURI, "Name", "",
                        new Pair<>("nameType", organisationRCASPID.getNameType().value()));
            } else {
                // The nameType comes from the party; without one, finland adds OECD_207 and the
                // regular export writes Name without an attribute.
                writeElement(writer, nameSpaceURI, "Name", organisationRCASPID.getLegalName(),
                        Objects.nonNull(organisationRCASPID.getNameType()) ? new Pair<>("nameType", organisationRCASPID.getNameType().value())
                        : (finland ? new Pair<>("nameType", OECDNameTypeEnumType.OECD_207.value()) : null));
            }

            // The organisation itself is passed as its main Address, then its additional addresses
            // follow.
            writeAddress(writer, nameSpaceURI, nameSpaceURIAddress, "Address", organisationRCASPID);
            writeAdditionalAddresses(writer, nameSpaceURI, nameSpaceURIAddress, organisationRCASPID);
            writer.writeEndElement();
        }
    }

	/** Writes the additional {@code Address} elements of a party. */
	private void writeAdditionalAddresses(XMLStreamWriter writer, String nameSpaceURI, String nameSpaceURIAddress,
			Address party) throws XMLStreamException {
		// Additional addresses are written as further Address elements after the main one, in list
		// order.
		for (Address extra : party.getAdditionalAddresses()) {
			writeAddress(writer, nameSpaceURI, nameSpaceURIAddress, "Address", extra);
		}
	}


	//----------------------- Functions to write single elements --------------------------------------------------------
	/**
	 * Creates a list for IN Element
	 * @param nameSpace
	 * @param name				The name of the element
	 * @param writer			StreamWriter
	 * @param inList			List of IN Types
	 * @throws XMLStreamException
	 */
	protected void writeINList(XMLStreamWriter writer, String nameSpace, String name, List<IN> inList)
			throws XMLStreamException {
		// A null list writes nothing. The INType pair is created for every entry even when
		// getInType returns null, so in the work file either a non-blank issuedBy or a non-blank
		// INType keeps a blank IN.
		if (Objects.nonNull(inList)) {
			for (IN inType : inList) {
				Pair<String, String> issuedBy = Objects.nonNull(inType.getIssuedBy())
						? new Pair<>("issuedBy", inType.getIssuedBy().value()) : null;
				Pair<String, String> type = new Pair<>("INType", inType.getInType());
				if (keepBlankInWorkFile(inType.getValue(), issuedBy, type)) {
					writeEmptyElement(writer, nameSpace, name, "", issuedBy, type);
				} else {
					writeElement(writer, nameSpace, name, inType.getValue(), issuedBy, type);
				}
			}
		}
	}

	/**
	 * Creates a list for TIN Element
	 * @param nameSpace
	 * @param name				The name of the element
	 * @param writer			StreamWriter
	 * @param inList			List of TIN Types
	 * @throws XMLStreamException
	 */
	protected void writeTINList(XMLStreamWriter writer, String nameSpace, String name, List<TIN> inList)
			throws XMLStreamException {
		if (Objects.nonNull(inList)) {
			for (TIN tinType : inList) {
				Pair<String, String> issuedBy = Objects.nonNull(tinType.getIssuedBy())
						? new Pair<>("issuedBy", tinType.getIssuedBy().value()) : null;
				Pair<String, String> unknown = tinType.isUnknown() ? new Pair<>("unknown", "true") : null;
				// The unknown case is checked first and applies in both modes: a blank TIN flagged
				// unknown always becomes an empty element with its attributes.
				if (isBlank(tinType.getValue()) && tinType.isUnknown()) {
					// blank TIN marked as unknown: empty element with issuedBy and unknown attributes
					writeEmptyElement(writer, nameSpace, name, "", issuedBy, unknown);
				} else if (keepBlankInWorkFile(tinType.getValue(), issuedBy)) {
					// keep an empty TIN carrying the issuedBy attribute in the work file
					writeEmptyElement(writer, nameSpace, name, "", issuedBy);
				} else {
					// A TIN with a value keeps the unknown attribute when flagged, next to
					// issuedBy.
					writeElement(writer, nameSpace, name, tinType.getValue(), issuedBy, unknown);
				}
			}
		}
	}

	/**
	 * Creates a list for IIN Element
	 * @param nameSpace
	 * @param name				The name of the element
	 * @param writer			StreamWriter
	 * @param inList			List of IIN Types
	 * @throws XMLStreamException
	 */
	protected void writeIINList(XMLStreamWriter writer, String nameSpace, String name, List<IIN> inList)
			throws XMLStreamException {
		if (Objects.nonNull(inList)) {
			for (IIN iinType : inList) {
				Pair<String, String> issuedBy = Objects.nonNull(iinType.getIssuedBy())
						? new Pair<>("issuedBy", iinType.getIssuedBy().value()) : null;
				// A blank IIN is kept in the work file only when its issuedBy value is non-blank.
				if (keepBlankInWorkFile(iinType.getValue(), issuedBy)) {
					writeEmptyElement(writer, nameSpace, name, "", issuedBy);
				} else {
					writeElement(writer, nameSpace, name, iinType.getValue(), issuedBy);
				}
			}
		}
	}

	/** Whether a blank element has to be kept in the work-file representation. */
	@SafeVarargs
	private final boolean keepBlankInWorkFile(String value, Pair<String, String>... attribs) {
		// Returns false outside the work file or when the value has text. E.g. in the work file, a
		// value of "  " with attributes (null, INType "") gives false, while any non-blank
		// attribute value gives true.
		if (!workFile || !isBlank(value)) { return false; }
		for (Pair<String, String> attrib : attribs) {
			if (Objects.nonNull(attrib) && !isBlank(attrib.getValue())) { return true; }
		}
		return false;
	}

	public void writeDocSpec(XMLStreamWriter writer, Correctable correctable, String nameSpaceURI,
							 String nameSpaceURI2, boolean writeCorrMessRefID) throws XMLStreamException {
		// DocSpec is opened even for a null correctable, which yields an empty DocSpec. Children
		// go in the second namespace, in the order DocTypeIndic, DocRefId, CorrMessageRefId,
		// CorrDocRefId.
		writer.writeStartElement(nameSpaceURI, "DocSpec");
		if (Objects.nonNull(correctable)) {
			writeElement(writer, nameSpaceURI2, "DocTypeIndic", Objects.nonNull(correctable.getDocType())
					? correctable.getDocType().value() : null);
			writeElement(writer, nameSpaceURI2, "DocRefId", correctable.getDocRefID());
			// CorrMessageRefId is skipped only when the caller passes false; every call in this
			// class passes true.
			if (writeCorrMessRefID) {
				writeElement(writer, nameSpaceURI2, "CorrMessageRefId",
						correctable.getCorrectedMessageRefID());
			}
			writeElement(writer, nameSpaceURI2, "CorrDocRefId", correctable.getCorrectedDocRefID());
		}
		writer.writeEndElement();
	}

	/**
	 * Creates a list for all country code elements
	 * @param nameSpace	namespace declaration
	 * @param name element name
	 * @param writer XMLStreamWriter
	 * @param resCountryCodeList	country list
	 * @throws XMLStreamException
	 */
	protected void writeCountryCodeList(XMLStreamWriter writer, String nameSpace, String name,
										List<CountryCodeType> resCountryCodeList) throws XMLStreamException {
		if (Objects.nonNull(resCountryCodeList)) {
			// One element per country code in list order; a null list writes nothing.
			for (CountryCodeType countryCodeType : resCountryCodeList) {
				writeElement(writer, nameSpace, name, countryCodeType);
			}
		}
	}

	protected void writeAddress(XMLStreamWriter writer, String nameSpace, String nameSpace2, String name, Address address)
			throws XMLStreamException {
		// A null address writes nothing. The legalAddressType attribute has to come before any
		// child element.
		if (address != null) {
			writer.writeStartElement(nameSpace, "Address");
			OECDLegalAddressTypeEnumType addressTypeAttrib = address.getAddressType();
            if (addressTypeAttrib != null) {
                writer.writeAttribute("legalAddressType", addressTypeAttrib.value());
            }

			writeElement(writer, nameSpace, "CountryCode", address.getAddressCountryCode());
			// AddressFix is opened for every address, even when all its fields are null, between
			// CountryCode and AdditionalAddressInfo.
			writer.writeStartElement(nameSpace, "AddressFix");
			writeElement(writer, nameSpace,"Street", address.getStreet());
			writeElement(writer, nameSpace,"BuildingIdentifier", address.getBuildingID());
			writeElement(writer, nameSpace,"SuiteIdentifier", address.getSuiteID());
			writeElement(writer, nameSpace,"FloorIdentifier", address.getFloorID());
			writeElement(writer, nameSpace,"DistrictName", address.getDistrict());
			writeElement(writer, nameSpace,"POB", address.getPob());
			writeElement(writer, nameSpace,"PostCode", address.getPostCode());
			writeElement(writer, nameSpace,"City", address.getCity());
			writeElement(writer, nameSpace,"CountrySubentity", address.getCountrySubentity());
			writer.writeEndElement();
			writeElement(writer, nameSpace, "AdditionalAddressInfo", address.getAdditionalAddressInfo());
			writer.writeEndElement();
		}
	}


	/**
	 * Write the MessageSpec Element
	 * @param xmlStreamWriter
	 */
    private void writeMessageSpec(XMLStreamWriter xmlStreamWriter, Optional<MessageSpec> msgSpecOptional)
			throws XMLStreamException {
        // Uses the carf namespace for both the MessageSpec element and its children, with a fresh
        // error list.
        writeMessageSpec(xmlStreamWriter, msgSpecOptional, carf, carf, "MessageSpec", new ArrayList<String>());
    }

	/**
	 * Write the MessageSpec Element
	 *
	 */
	public void writeMessageSpec(XMLStreamWriter writer, Optional<MessageSpec> msgSpecOptional, String nameSpaceURI,
								 String nameSpaceURIStartElement, String startElementName, ArrayList<String> errors)
			throws XMLStreamException {
		// The start element is written even when the Optional is empty, which yields an empty
		// MessageSpec.
		writer.writeStartElement(nameSpaceURIStartElement, startElementName);
		if (msgSpecOptional.isPresent()) {
			MessageSpec msgSpec = msgSpecOptional.get();
			writeElement(writer, nameSpaceURI, "SendingEntityIN", msgSpec.getSendingCompanyIN());
			writeElement(writer, nameSpaceURI, "TransmittingCountry", msgSpec.getTransmittingCountry());
			writeElement(writer, nameSpaceURI, "ReceivingCountry", msgSpec.getReceivingCountry());
			writeElement(writer, nameSpaceURI, "MessageType", msgSpec.getMessageType().value());
			writeElement(writer, nameSpaceURI, "Warning", msgSpec.getWarning());
			writeElement(writer, nameSpaceURI, "Contact", msgSpec.getContact());
			writeElement(writer, nameSpaceURI, "MessageRefId", msgSpec.getMessageRefId());
			writeElement(writer, nameSpaceURI, "MessageTypeIndic", msgSpec.getMessageTypeIndic());
			writeElement(writer, nameSpaceURI, "ReportingPeriod", msgSpec.getReportingPeriod());
			// Only a work file keeps a stored timestamp. Every other case, including a work file
			// without one, writes the current time, formatted by FinlandCarf.timestamp under
			// finland or by Utils.now() otherwise.
			writeElement(writer, nameSpaceURI, "Timestamp",
					workFile && Objects.nonNull(msgSpec.getTimestamp()) ? msgSpec.getTimestamp().toXMLFormat()
							: (finland ? FinlandCarf.timestamp(LocalDateTime.now()) : Utils.now().toXMLFormat()));
			// The processing instruction is written inside MessageSpec after Timestamp, and only
			// when a doc type is set.
			if (workFile && Objects.nonNull(msgSpec.getDocType())) {
				// the work file keeps the message doc type as a processing instruction
				writer.writeProcessingInstruction(WORK_FILE_DOC_TYPE_PI, msgSpec.getDocType().value());
			}
		}
		writer.writeEndElement();
	}

}
