/*
 * Writes a CRS report object tree as one combined FATCA/CRS version 2.2 XML file through a StAX
 * writer. The public entry passes the export to ExportSequenceGuard.run with a callback that opens
 * the file, builds a pretty-printing UTF-8 writer and writes the root element with its namespace
 * declarations. It then writes the message spec and, for each message body, the reporting FI and
 * its reporting groups down to account reports. Account reports descend into account holders,
 * controlling persons, individuals, names and organisations. Each element-writing helper starts
 * and ends its own element, so nesting stays balanced; leaf values go through writeElement,
 * writeDocSpec and similar calls. Write failures come back as a false result plus a message in the
 * caller's errors list rather than as exceptions.
 */
package ch.section11.stream;

import ch.section11.tr.crs.CRSOECD;
import ch.section11.tr.crs.ControllingPersonType;
import ch.section11.tr.crs.CorrectableAccountReportType;
import ch.section11.tr.crs.CorrectableOrganisationPartyType;
import ch.section11.tr.crs.CountryCodeType;
import ch.section11.tr.crs.CrsAcctHolderTypeEnumType;
import ch.section11.tr.crs.CrsBodyType;
import ch.section11.tr.crs.MessageTypeEnumType;
import ch.section11.tr.crs.NamePersonType;
import ch.section11.tr.crs.OrganisationINType;
import ch.section11.tr.crs.OrganisationPartyType;
import ch.section11.tr.crs.PersonPartyType;
import ch.section11.tr.fatcaxml2.CorrectableReportOrganisationType;
import ch.section11.tr.util.IncompleteFiles;
import ch.section11.tr.xml.ExportSequenceGuard;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javafx.util.Pair;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.apache.cxf.staxutils.PrettyPrintXMLStreamWriter;
import org.codehaus.stax2.XMLOutputFactory2;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FCXMLStreamHelperV22 extends BaseCRSStreamHelper {

	/**
	 * One logger shared by all instances; used only in the catch block of the file export.
	 */
	private static final Logger logger = LoggerFactory.getLogger(FCXMLStreamHelperV22.class);

	/**
	 * Namespace URI for the shared FATCA/CRS types; bound to the prefix sta_ftc in the root
	 * element and used for ReportingGroup and AccountReport elements.
	 */
	public static final String sta_ftc = "urn:oecd:ties:fatcacrstypes:v2";
	/**
	 * Namespace URI bound to prefix sfa; person name parts and address content are written in it.
	 */
	public static final String sfa = "urn:oecd:ties:stffatcatypes:v2";
	/**
	 * Value of the version attribute written on the root element.
	 */
	public static final String version = "2.2";
	/**
	 * Schema location string pairing the message namespace with the v2.2 XSD file name.
	 */
	public static final String xsi_schemaLocation = "urn:fatcacrs:ties:v2 FatcaCrs_v2.2.xsd";
	/**
	 * Namespace of the root element and of MessageHeader and MessageBody.
	 */
	public static final String oecd_ftc = "urn:fatcacrs:ties:v2";
	/**
	 * Standard XML Schema instance namespace, declared on the root under the prefix xsi.
	 */
	public static final String xsi = "http://www.w3.org/2001/XMLSchema-instance";

	// --------------------------------------------------------------------------------------------------------------------------------------------------
	// CRS structure
	// --------------------------------------------------------------------------------------------------------------------------------------------------

	public boolean writeCRS_FCXMLv22(File xmlOutFile, CRSOECD payload, ArrayList<String> errors) {
		// The actual export runs under the control of the export sequence guard
		return ExportSequenceGuard.run(payload, errors, () -> writeCRS_FCXMLv22Checked(xmlOutFile, payload, errors));
	}

	/**
	 * Returns true on success; on any exception returns false and adds one message to errors
	 * instead of propagating.
	 */
	private boolean writeCRS_FCXMLv22Checked(File xmlOutFile, CRSOECD payload, ArrayList<String> errors) {
		boolean retVal = true;
		// Set only after the FileOutputStream opens, so the cleanup in the catch block runs only
		// when this call actually opened the file.
		boolean opened = false;
		// try-with-resources closes the file stream on both success and failure; the writer and
		// the DataOutputStream are not closed separately.
		try (OutputStream out = new FileOutputStream(xmlOutFile)) {
			opened = true;
			DataOutputStream dos = new DataOutputStream(out);
			XMLOutputFactory factory2 = XMLOutputFactory2.newInstance();
			// Woodstox-specific property: the XML declaration is written with double quotes.
			factory2.setProperty("com.ctc.wstx.useDoubleQuotesInXmlDecl", true);
			(new CRSEscapingWriterFactory()).installOn(factory2);
			// The indent width of 2 gives two spaces per nesting level.
			XMLStreamWriter writer = new PrettyPrintXMLStreamWriter(factory2.createXMLStreamWriter(dos, StandardCharsets.UTF_8.name()), 2);
			writer.writeStartDocument(StandardCharsets.UTF_8.name(), "1.0");
			// Opens the root element, which stays open until the final writeEndElement after the
			// payload.
			writeFCXMLAHeader(writer);
			// --------------------------------------------------------------------------------------------------------------------------------------------
			// Writing the payload
			// --------------------------------------------------------------------------------------------------------------------------------------------
			if (Objects.nonNull(payload)) {
				// Changes the caller's payload: the message type is forced to FATCA_CRS before the
				// header is written. A missing message spec throws here and ends in the catch
				// block.
				payload.getMessageSpec().setMessageType(MessageTypeEnumType.FATCA_CRS);
				// Header elements use sta_ftc for their children and oecd_ftc for the
				// MessageHeader wrapper.
				writeMessageSpec(writer, payload.getMessageSpec(), sta_ftc, oecd_ftc, "MessageHeader", errors);
				List<CrsBodyType> msgBodyList = payload.getCrsBody();
				// Each body becomes its own MessageBody element. An empty body list still yields a
				// well-formed root with only the header.
				for (CrsBodyType crsBodyType : msgBodyList) {
					writer.writeStartElement(oecd_ftc, "MessageBody");
					// TODO Is for CRS at least one group needed?
					CorrectableOrganisationPartyType repFi = crsBodyType.getReportingFI();
					// true lets DocSpec of the reporting FI include the corrected message
					// reference, while account reports below pass false.
					writeFCXMLCorrectableReportOrganisationType(writer, repFi, sta_ftc, sfa, true);
					List<CrsBodyType.ReportingGroup> repGrpList = crsBodyType.getReportingGroup();
					for (CrsBodyType.ReportingGroup reportingGroup : repGrpList) {
						writer.writeStartElement(sta_ftc, "ReportingGroup");
						List<CorrectableAccountReportType> accRepList = reportingGroup.getAccountReport();
						// An empty account report list still produces an empty ReportingGroup
						// element.
						if (!accRepList.isEmpty()) {
							for (CorrectableAccountReportType correctableAccountReportType : accRepList) {
								writeFCXMLAccountReport(writer, sta_ftc, correctableAccountReportType, false);
							}
						}
						writer.writeEndElement(); // end ReportingGroup
					}
					writer.writeEndElement(); // end MessageBody
				}
			}
			// Closes the root opened in writeFCXMLAHeader. This runs even when payload is null,
			// giving a root with only namespaces and version.
			writer.writeEndElement(); // end FATCA_CRS
			// Flush pushes the writer's buffered output into the file stream before
			// try-with-resources closes it.
			writer.flush();
		} catch (Exception e) {
			// Catches every exception type, including XMLStreamException, I/O errors and runtime
			// errors such as a null message spec, after which the partly written file is handed to
			// IncompleteFiles.remove.
			logger.error("Error writing file: {}", xmlOutFile, e);
			errors.add("Error writing file: " + xmlOutFile + ", Reason: " + e.getLocalizedMessage());
			retVal = false;
			if (opened) {
				IncompleteFiles.remove(xmlOutFile);
			}
		}
		return retVal;
	}

	/**
	 * Writes the root start tag with its four namespace declarations and the version attribute.
	 * Namespace and attribute writes must follow the start element directly, before any child is
	 * written.
	 */
	private void writeFCXMLAHeader(XMLStreamWriter writer) throws XMLStreamException {
		// 1.Level
		writer.writeStartElement("oecd_ftc:FATCA_CRS"); // nameSpace oecd_ftc is defined.
		// Prefix bindings made here are in scope for the whole document, so nested elements
		// written with these URIs can reuse the prefixes.
		writer.writeNamespace("sta_ftc", sta_ftc);
		writer.writeNamespace("xsi", xsi);
		writer.writeNamespace("oecd_ftc", oecd_ftc);
		writer.writeNamespace("sfa", sfa);
		writer.writeAttribute("version", version);
	}

	/**
	 * Writes one AccountReport element with children in this order: DocSpec, AccountNumber,
	 * AccountHolder, ControllingPerson, AccountBalance, Payment. Moving a call changes the element
	 * order in the output. A null report writes nothing.
	 */
	public void writeFCXMLAccountReport(XMLStreamWriter writer, String nameSpaceURI, CorrectableAccountReportType correctableAccountReportType, boolean writeCorrMessRefID) throws XMLStreamException {
		// 2.Level - under report
		if (Objects.nonNull(correctableAccountReportType)) {
			List<CountryCodeType> rcList = null;
			if (Objects.nonNull(correctableAccountReportType.getAccountHolder()) && Objects.nonNull(correctableAccountReportType.getAccountHolder().getIndividual())) {
				rcList = correctableAccountReportType.getAccountHolder().getIndividual().getResCountryCode();
			} else if (Objects.nonNull(correctableAccountReportType.getAccountHolder()) && Objects.nonNull(correctableAccountReportType.getAccountHolder().getOrganisation())) {
				rcList = correctableAccountReportType.getAccountHolder().getOrganisation().getResCountryCode();
			}
			// Every child of the report is written in nameSpaceURI; DocSpec receives it as both of
			// its namespace arguments.
			writer.writeStartElement(nameSpaceURI, "AccountReport");
			// TODO Invalid ResCountryCode in DocSpec
			writeDocSpec(writer, correctableAccountReportType.getDocSpec(), nameSpaceURI, nameSpaceURI, writeCorrMessRefID);
			// TODO may be a combination of tins + acctNumbers
			if (Objects.nonNull(correctableAccountReportType.getAccountNumber())) {
				// Each optional attribute is passed as a Pair, or as null when its source value is
				// null. For example, only a dormant flag set gives just DormantAccount="true".
				writeElement(writer, nameSpaceURI, "AccountNumber",
						correctableAccountReportType.getAccountNumber().getValue(),
						Objects.nonNull(correctableAccountReportType.getAccountNumber().getAcctNumberType()) ? new Pair<String, String>("AccNumberType", correctableAccountReportType.getAccountNumber().getAcctNumberType().value()) : null,
						Objects.nonNull(correctableAccountReportType.getAccountNumber().isClosedAccount()) ? new Pair<String, String>("ClosedAccount", correctableAccountReportType.getAccountNumber().isClosedAccount().toString()) : null,
						Objects.nonNull(correctableAccountReportType.getAccountNumber().isUndocumentedAccount()) ? new Pair<String, String>("UndocumentedAccount", correctableAccountReportType.getAccountNumber().isUndocumentedAccount().toString()) : null,
						Objects.nonNull(correctableAccountReportType.getAccountNumber().isDormantAccount()) ? new Pair<String, String>("DormantAccount", correctableAccountReportType.getAccountNumber().isDormantAccount().toString()) : null);
			}
			// Both the individual and organisation writers are called. Each returns without output
			// for a null argument, so only the holder kinds that are set appear.
			if (Objects.nonNull(correctableAccountReportType.getAccountHolder())) {
				writer.writeStartElement(nameSpaceURI, "AccountHolder");
				writeFCXMLIndividual(writer, correctableAccountReportType.getAccountHolder().getIndividual(), nameSpaceURI);
				writeFCXMLOrganisation(writer, correctableAccountReportType.getAccountHolder().getOrganisation(), nameSpaceURI);
				CrsAcctHolderTypeEnumType type = correctableAccountReportType.getAccountHolder().getAcctHolderType();
				if (Objects.nonNull(type)) {
					// The CRS holder type is written after the party element inside AccountHolder.
					writeElement(writer, nameSpaceURI, "AcctHolderTypeCRS", type.value());
				}
				writer.writeEndElement();
			}
			writeFCXMLControllingPersonList(writer, correctableAccountReportType.getControllingPerson(), nameSpaceURI);
			// The element is skipped when either the balance object or its amount is null.
			// toPlainString avoids exponent form, so a BigDecimal of 1E+3 is written as 1000.
			if (Objects.nonNull(correctableAccountReportType.getAccountBalance()) && Objects.nonNull(correctableAccountReportType.getAccountBalance().getValue())) {
				writeElement(writer, nameSpaceURI, "AccountBalance", correctableAccountReportType.getAccountBalance().getValue().toPlainString(), Objects.nonNull(correctableAccountReportType.getAccountBalance().getCurrCode()) ? new Pair<>("currCode", correctableAccountReportType.getAccountBalance().getCurrCode().value()) : null);
			}
			// Payments are written last, after the balance.
			writePaymentList(writer, correctableAccountReportType.getPayment(), nameSpaceURI);
			writer.writeEndElement(); // end AccountReport
		}
	}

	// --------------------------------------------------------------------------------------------------------------------------------------------------
	// static structure one level deeper
	// --------------------------------------------------------------------------------------------------------------------------------------------------

	protected void writeFCXMLControllingPersonList(XMLStreamWriter writer, List<ControllingPersonType> controllingPersonList, String nameSpacePrefix) throws XMLStreamException {
		// NOT_NULL
		if (Objects.nonNull(controllingPersonList)) {
			for (ControllingPersonType controllingPersonType : controllingPersonList) {
				writeFCXMLControllingPerson(writer, controllingPersonType, nameSpacePrefix);
			}
		}
	}

	/**
	 * Writes one ControllingPerson containing its Individual and an optional CtrlgPersonType. A
	 * null entry in the list is skipped.
	 */
	private void writeFCXMLControllingPerson(XMLStreamWriter writer, ControllingPersonType controllingPersonType, String nameSpacePrefix) throws XMLStreamException {
		if (Objects.nonNull(controllingPersonType)) {
			writer.writeStartElement(nameSpacePrefix, "ControllingPerson");
			writeFCXMLIndividual(writer, controllingPersonType.getIndividual(), nameSpacePrefix);
			if (Objects.nonNull(controllingPersonType.getCtrlgPersonType())) {
				writeElement(writer, nameSpacePrefix, "CtrlgPersonType", controllingPersonType.getCtrlgPersonType().value());
			}
			writer.writeEndElement();
		}
	}


	// --------------------------------------------------------------------------------------------------------------------------------------------------
	// static structure one level up
	// --------------------------------------------------------------------------------------------------------------------------------------------------

	protected void writeFCXMLIndividual(XMLStreamWriter writer, PersonPartyType indi, String nameSpacePrefix) throws XMLStreamException {
		// NOT_NULL
		if (Objects.nonNull(indi)) {
			// Child order is ResCountryCode, TIN, Name, Address, Nationality, BirthInfo.
			writer.writeStartElement(nameSpacePrefix, "Individual");
			// TODO check: branches tags
			writeCountryCodeList(writer, nameSpacePrefix, "ResCountryCode", indi.getResCountryCode());
			writeTINTypeList(writer, nameSpacePrefix, "TIN", indi.getTIN());

			writeFCXMLPersonNameList(writer, nameSpacePrefix, "Name", indi.getName());
			// Address uses two namespaces: nameSpacePrefix for the Address element and sfa for its
			// content.
			writeAddress(writer, nameSpacePrefix, sfa, "Address", indi.getAddress());
			writeCountryCodeList(writer, nameSpacePrefix, "Nationality", indi.getNationality());
			writeBirthInfo(writer, indi.getBirthInfo(), nameSpacePrefix);
			writer.writeEndElement(); // end Individual
		}
	}

	/** Write counterpart of writePersonNameList() using the Fatca-namespace. TODO: consolidate or identify the one method to use */
	protected void writeFCXMLPersonNameList(XMLStreamWriter writer, String nameSpace, String name, List<NamePersonType> nameList) throws XMLStreamException {
		// A null list writes nothing, and each element writes one name element under the given
		// tag.
		if (Objects.nonNull(nameList)) {
			for (NamePersonType namePersonType : nameList) {
				writeFCXMLPersonName(writer, nameSpace, name, namePersonType);
			}
		}
	}

	/** Write counterpart of the writePersonName() */
	private void writeFCXMLPersonName(XMLStreamWriter writer, String nameSpaceURI, String name, NamePersonType namePersonType) throws XMLStreamException {
		// The name element itself is in the caller's namespace, while every name part below is
		// written in sfa.
		if (Objects.nonNull(namePersonType)) {
			writer.writeStartElement(nameSpaceURI, name);
			if (Objects.nonNull(namePersonType.getNameType())) { // [0..1]
				// The attribute must be written before the first child element, because StAX
				// attaches attributes only to the element just started.
				writer.writeAttribute("nameType", namePersonType.getNameType().value());
			}
			writeElement(writer, sfa, "PrecedingTitle", namePersonType.getPrecedingTitle());    // [0..1]
			writeElement(writer, sfa, "Title", namePersonType.getTitle());    // [0..1]
			// The xnlNameType attribute is added only when set.
			if (Objects.nonNull(namePersonType.getFirstName())) {    // [0..1] String80 with xnl:NameType
				// FirstName, NamePrefix and LastName carry an optional xnlNameType attribute, so
				// they are unwrapped here rather than passed straight to writeElement.
				writeElement(writer, sfa, "FirstName",
						namePersonType.getFirstName()
								.getValue(),
						Objects.nonNull(namePersonType.getFirstName().getXnlNameType()) ? new Pair<String, String>("xnlNameType", namePersonType.getFirstName().getXnlNameType()) : null
				);
			}
			// Middle names repeat, so a list helper writes one element per entry.
			writeMiddleNameList(writer, sfa, "MiddleName", namePersonType.getMiddleName());    // String80
			if (Objects.nonNull(namePersonType.getNamePrefix())) {    // String80 with additional attribute xnl:NameType
				writeElement(writer, sfa, "NamePrefix",
						namePersonType.getNamePrefix()
								.getValue(),
						Objects.nonNull(namePersonType.getNamePrefix().getXnlNameType()) ? new Pair<String, String>("xnlNameType", namePersonType.getNamePrefix().getXnlNameType()) : null);
			}
			if (Objects.nonNull(namePersonType.getLastName())) {    // [0..1] String80 with xnl:NameType
				writeElement(writer, sfa, "LastName",
						namePersonType.getLastName().getValue(),
						Objects.nonNull(namePersonType.getLastName().getXnlNameType()) ? new Pair<String, String>("xnlNameType", namePersonType.getLastName().getXnlNameType()) : null
				);
			}
			writeElement(writer, sfa, "GenerationIdentifier", namePersonType.getGenerationIdentifier()); // [0..1]
			writeElement(writer, sfa, "Suffix", namePersonType.getSuffix());    // String10 [0..1]
			writeElement(writer, sfa, "GeneralSuffix", namePersonType.getGeneralSuffix());    // String10 [0..1]
			writer.writeEndElement(); // end name element
		}
	}

	/**
	 * Writes an Organisation party with ResCountryCode, TIN, Name and Address. A null argument
	 * writes nothing.
	 */
	protected void writeFCXMLOrganisation(XMLStreamWriter writer, OrganisationPartyType orga, String nameSpacePrefix) throws XMLStreamException {
		if (Objects.nonNull(orga)) {
			writer.writeStartElement(nameSpacePrefix, "Organisation");
			writeCountryCodeList(writer, nameSpacePrefix, "ResCountryCode", orga.getResCountryCode());
			// TODO TIN is mandatory in CRS
			writeOrganisationINTypeList(writer, nameSpacePrefix, "TIN", orga.getIN());
			writeOrganisationNameList(writer, nameSpacePrefix, "Name", orga.getName());
			writeAddress(writer, nameSpacePrefix, sfa, "Address", orga.getAddress());
			writer.writeEndElement();
		}
	}

	/**
	 * FATCA variant: the caller chooses the element name, and the FATCA list writers are used. The
	 * start and end tags are written even for a null reportingFI, which then appears as an empty
	 * element.
	 */
	public void writeFCXMLCorrectableReportOrganisationType(XMLStreamWriter writer, String name, String nameSpaceURI, CorrectableReportOrganisationType reportingFI) throws XMLStreamException {
		writer.writeStartElement(nameSpaceURI, name);
		if (Objects.nonNull(reportingFI)) {
			writeFATCACountryCodeList(writer, nameSpaceURI, "ResCountryCode", reportingFI.getResCountryCode());
			writeFATCATINTypeList(writer, nameSpaceURI, "TIN", reportingFI.getTIN());
			writeFATCAOrganisationNameList(writer, nameSpaceURI, "Name", reportingFI.getName());
			// TODO check: For reportingFI FilerCategorys and IN issues by are not required. 
			// TODO check order of elements in schema: name and filercat <= syntax.xsd.adoc vs. xsd (unterschiedliche Reihenfolge)
			writeElement(writer, nameSpaceURI, "FilerCategory", reportingFI.getFilerCategory());
			// Uses the three-argument writeDocSpec, without the corrected message reference choice
			// that the CRS variant has.
			writeDocSpec(writer, reportingFI.getDocSpec(), nameSpaceURI);
		}
		writer.writeEndElement(); // end name element
	}

	/**
	 * CRS variant, always named ReportingFI. A null reportingFI still yields an empty ReportingFI
	 * element.
	 */
	public void writeFCXMLCorrectableReportOrganisationType(XMLStreamWriter writer, CorrectableOrganisationPartyType reportingFI, String nameSpaceURI, String nameSpaceURIAddress,
															boolean writeCorrMessRefID
	) throws XMLStreamException {
		writer.writeStartElement(nameSpaceURI, "ReportingFI");
		if (Objects.nonNull(reportingFI)) {
			writeCountryCodeList(writer, nameSpaceURI, "ResCountryCode", reportingFI.getResCountryCode());
			// The organisation's IN collection is written as TIN elements through the override
			// below.
			writeOrganisationINTypeList(writer, nameSpaceURI, "TIN", reportingFI.getIN());

			writeOrganisationNameList(writer, nameSpaceURI, "Name", reportingFI.getName());

			// Address content goes to nameSpaceURIAddress, which the main export sets to sfa.
			writeAddress(writer, nameSpaceURI, nameSpaceURIAddress, "Address", reportingFI.getAddress());
			// writeCorrMessRefID is passed through unchanged; the main export passes true here.
			writeDocSpec(writer, reportingFI.getDocSpec(), nameSpaceURI, nameSpaceURI, writeCorrMessRefID);

		}
		writer.writeEndElement(); // end ReportingFI
	}

	/**
	 * Each entry of the IN list becomes one element named by the caller, with issuedBy set from
	 * the entry's issuer code when present. A null list writes nothing.
	 */
	@Override
	protected void writeOrganisationINTypeList(XMLStreamWriter writer, String nameSpace, String name, List<OrganisationINType> inList) throws XMLStreamException {
		/**
		 * Name der Collection ist IN statt TIN
		 */
		if (Objects.nonNull(inList)) {
			for (OrganisationINType organisationINType : inList) {
				// For example, an entry with issuer code CH and value X is written under name TIN
				// as a TIN element holding X with issuedBy="CH".
				writeElement(writer, nameSpace, name, organisationINType.getValue(), Objects.nonNull(organisationINType.getIssuedBy()) ? new Pair<String, String>("issuedBy", organisationINType.getIssuedBy()
						.value()) : null);
			}
		}
	}
}
