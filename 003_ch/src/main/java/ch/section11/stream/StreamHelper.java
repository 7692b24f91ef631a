/*
 * Serialises CRS and FATCA report trees, built from JAXB-bound types, into XML through a StAX
 * XMLStreamWriter, and can also wrap an id and base64 content in a small envioArchivo envelope.
 * exportPayload and writeArchivo open a file, build a pretty-printing Woodstox writer with a
 * custom text escaper, and then either hand it to writeCRSOECD or write the envelope directly.
 * writeCRSOECD and writeFATCAOECD walk MessageSpec, the reporting FI, the reporting groups and the
 * account reports, delegating down to address, name, TIN, payment and DocSpec helpers. The
 * reportFor country, which defaults to CH, is the one piece of shared state: it picks the root
 * header variant, the TIN and AccountNumber attributes, and whether AccountAverage is written. A
 * header must be written before any body element, because nested elements are written by namespace
 * URI against the prefixes the header declares.
 */
package ch.section11.stream;

import ch.section11.tr.crs.AcctNumberTypeEnumType;
import ch.section11.tr.crs.AddressFixType;
import ch.section11.tr.crs.CRSOECD;
import ch.section11.tr.crs.ControllingPersonType;
import ch.section11.tr.crs.CorrectableOrganisationPartyType;
import ch.section11.tr.crs.CountryCodeType;
import ch.section11.tr.crs.CrsAcctHolderTypeEnumType;
import ch.section11.tr.crs.CrsBodyType;
import ch.section11.tr.crs.CrsMessageTypeIndicEnumType;
import ch.section11.tr.crs.CrsPaymentTypeEnumType;
import ch.section11.tr.crs.DocSpecType;
import ch.section11.tr.crs.MessageTypeEnumType;
import ch.section11.tr.crs.NamePersonType;
import ch.section11.tr.crs.OrganisationINType;
import ch.section11.tr.crs.OrganisationPartyType;
import ch.section11.tr.crs.PaymentType;
import ch.section11.tr.crs.PersonPartyType;
import ch.section11.tr.fatcaxml2.AdditionalDataType;
import ch.section11.tr.fatcaxml2.AddressType;
import ch.section11.tr.fatcaxml2.CARRefType;
import ch.section11.tr.fatcaxml2.CorrectableAccountReportType;
import ch.section11.tr.fatcaxml2.CorrectableNilReportType;
import ch.section11.tr.fatcaxml2.CorrectablePoolReportType;
import ch.section11.tr.fatcaxml2.CorrectableReportOrganisationType;
import ch.section11.tr.fatcaxml2.FATCAOECD;
import ch.section11.tr.fatcaxml2.FatcaAcctHolderTypeEnumType;
import ch.section11.tr.fatcaxml2.FatcaAcctPoolReportTypeEnumType;
import ch.section11.tr.fatcaxml2.FatcaFilerCategoryEnumType;
import ch.section11.tr.fatcaxml2.FatcaType;
import ch.section11.tr.fatcaxml2.MessageSpecType;
import ch.section11.tr.fatcaxml2.MonAmntType;
import ch.section11.tr.fatcaxml2.NameOrganisationType;
import ch.section11.tr.fatcaxml2.SubstantialOwnerType;
import ch.section11.tr.fatcaxml2.TINType;
import ch.section11.tr.xml.XMLExporter;
import ch.section11.tr.xml.XMLImporter;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import javafx.util.Pair;

import javax.xml.bind.JAXBElement;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.apache.cxf.staxutils.PrettyPrintXMLStreamWriter;
import org.codehaus.stax2.XMLOutputFactory2;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Exporter for CRSOECD trees; the plain String writeElement overloads and the utils clock used
 * below are inherited from BaseStreamHelper, while this class adds enum, amount and
 * structured-element writers that unwrap a value and delegate to them.
 */
public class StreamHelper extends BaseStreamHelper implements XMLExporter<CRSOECD>, XMLImporter<CRSOECD> {
	/**
	 * Shared by all instances and used only to log write failures, together with their stack
	 * traces.
	 */
	static final Logger logger = LoggerFactory.getLogger(StreamHelper.class);
	/**
	 * CRS v1 namespace URI; the CRS headers bind it to the crs prefix, and CRS body elements,
	 * AccountReport wrappers and DocSpec wrappers are written in it.
	 */
	public static final String crs = "urn:oecd:ties:crs:v1";
	public static final String stf = "urn:oecd:ties:stf:v4";
	public static final String ftc1 = "urn:oecd:ties:fatca:v1";
	public static final String cfc = "urn:oecd:ties:commontypesfatcacrs:v1";
	/**
	 * XML Schema instance namespace; the FATCA, OECD and UY headers declare it as xsi so that the
	 * schemaLocation attribute can be written in it.
	 */
	public static final String xsi = "http://www.w3.org/2001/XMLSchema-instance";

	// Fatca V2 namespaces
	public static final String sfa = "urn:oecd:ties:stffatcatypes:v2";
	/**
	 * FATCA v2 namespace; the FATCA header binds it to ftc, and FATCA structure elements such as
	 * AccountReport, DocSpec and Payment are written in it, while party details go to sfa.
	 */
	public static final String ftc2 = "urn:oecd:ties:fatca:v2";
	/**
	 * Declared as the iso prefix on the FATCA root only.
	 */
	public static final String iso = "urn:oecd:ties:isofatcatypes:v1";
	public static final String taxfi = "http://www.vero.fi/schemas/keruuskeema";

	// Default country code by Switzerland
	private CountryCodeType reportFor;

	/**
	 * @return the reportFor
	 */
	public CountryCodeType getReportFor() {
		// A null field means no country was set, so CH is reported; this sends every reportFor
		// switch to its default branch, and setReportFor(null) returns to that default.
		if(Objects.isNull(reportFor)) {
			return CountryCodeType.CH;
		}
		return reportFor;
	}

	/**
	 * @param reportFor
	 *            the reportFor to set
	 */
	public void setReportFor(CountryCodeType reportFor) {
		// Takes effect on the next write, since every switch reads getReportFor() at the moment it
		// writes.
		this.reportFor = reportFor;
	}

	@Override
	public CRSOECD importPayload(File xmlPayload, int type, ArrayList<String> errors) {
		return null;
	}

	/**
	 * Writes a standalone envioArchivo document holding an id and a base64 payload, overwriting
	 * xmlOutFile. Returns true on success. Any exception from opening the file or writing is
	 * logged, appended to errors with its message, and turns the result to false, so errors must
	 * be a non-null list that can be added to.
	 */
	public boolean writeArchivo(String id, String base64Content, File xmlOutFile, ArrayList<String> errors) {
		boolean retVal = true; // return value initially set to "true";
		// Try-with-resources closes the file stream on every exit path, including when the writer
		// setup throws.
		try (OutputStream out = new FileOutputStream(xmlOutFile);) {
			DataOutputStream dos = new DataOutputStream(out);
			XMLOutputFactory factory2 = XMLOutputFactory2.newInstance();

			// Stax2 property that replaces the writer's text escaping with
			// CRSEscapingWriterFactory; it is set on the factory before the writer is created
			// below.
			factory2.setProperty("org.codehaus.stax2.textEscaper", new CRSEscapingWriterFactory());

			// Wraps the raw writer in CXF's pretty-printing writer so the file is indented; the
			// encoding given here matches the one declared in writeStartDocument.
			XMLStreamWriter writer = new PrettyPrintXMLStreamWriter(factory2.createXMLStreamWriter(dos, "UTF-8"),
					2);

			writer.writeStartDocument("UTF-8", "1.0");
			writer.writeStartElement("envioArchivo");
			// Declares a default namespace on envioArchivo, so the id and contenido children are
			// passed a null namespace below.
			writer.writeNamespace("", "http://dgi.gub.uy/crs");
			writeElement(writer, null, "id", id);
			writeElement(writer, null, "contenido", base64Content);
			writer.writeEndElement();

			writer.writeEndDocument();
		} catch (Exception e) {
			logger.error("Error writing file: " + xmlOutFile, e);
			errors.add("Error writing file: " + xmlOutFile + ", Reason: " + e.getLocalizedMessage());
			retVal = false;
		}
		return retVal;
	}

	/**
	 * Opens the ftc:FATCA_OECD root, declares the sfa, stf, ftc, iso and xsi prefixes, and adds
	 * schemaLocation and version 2.0, leaving the root open. The element name carries its prefix
	 * literally, and the declarations come first because every later FATCA element is written by
	 * namespace URI.
	 */
	public void writeFATCAHeader(XMLStreamWriter writer) throws XMLStreamException {
		writer.writeStartElement("ftc:FATCA_OECD");
		writer.writeNamespace("sfa", StreamHelper.sfa);
		writer.writeNamespace("stf", StreamHelper.stf);
		writer.writeNamespace("ftc", StreamHelper.ftc2);
		writer.writeNamespace("iso", StreamHelper.iso);
		writer.writeNamespace("xsi", StreamHelper.xsi);
		// Attributes must follow the namespace declarations and come before any child, since StAX
		// accepts attributes only while the start tag is still open.
		writer.writeAttribute(StreamHelper.xsi, "schemaLocation", StreamHelper.ftc2 + " FatcaXML_v2.0.xsd");

		writer.writeAttribute("version", "2.0");
	}

	/**
	 * Opens the crs:CRS_OECD root with the five CRS prefixes, a schemaLocation for CrsXML_v1.0.xsd
	 * and version 1.0, leaving it open; writeCRSOECD uses it for every reportFor other than UY and
	 * DE.
	 */
	public void writeOECDHeader(XMLStreamWriter writer) throws XMLStreamException {
		writer.writeStartElement("crs:CRS_OECD");
		writer.writeNamespace("ftc", StreamHelper.ftc1);
		writer.writeNamespace("stf", StreamHelper.stf);
		writer.writeNamespace("cfc", StreamHelper.cfc);
		writer.writeNamespace("crs", StreamHelper.crs);
		writer.writeNamespace("xsi", StreamHelper.xsi);
		writer.writeAttribute(StreamHelper.xsi, "schemaLocation", StreamHelper.crs + " CrsXML_v1.0.xsd");
		writer.writeAttribute("version", "1.0");
	}

	/**
	 * Writes a FATCA tree: the header, MessageSpec, then one ftc:FATCA per entry with its
	 * ReportingFI and ReportingGroups. A null payload yields only the open root element. Returns
	 * true whenever no XMLStreamException is thrown. Unlike writeCRSOECD, the ftc:FATCA_OECD root
	 * opened by the header is not ended here, so it stays open for the caller.
	 */
	public boolean writeFATCAOECD(XMLStreamWriter writer, FATCAOECD payload) throws XMLStreamException {
		// Header
		writeFATCAHeader(writer);
		// MessageSpec
		if (Objects.nonNull(payload)) {
			MessageSpecType msgSpec = payload.getMessageSpec();
			// Uses the FATCA overload, which puts MessageSpec in ftc2 and its children in sfa, and
			// stamps the current time into the payload.
			writeMessageSpec(writer, msgSpec);
			List<FatcaType> fatcaList = payload.getFATCA();
			for (FatcaType fatcaType : fatcaList) {
				writer.writeStartElement("ftc:FATCA");
				// ReportingFI
				CorrectableReportOrganisationType reportingFI = fatcaType.getReportingFI();
				// ReportingFI is always emitted, possibly empty, because
				// writeCorrectableReportOrganisationType opens the element even for a null
				// organisation.
				writeCorrectableReportOrganisationType(writer, "ReportingFI", reportingFI);
				List<FatcaType.ReportingGroup> repGrp = fatcaType.getReportingGroup();
				// Each group is wrapped in ftc:ReportingGroup; Sponsor and Intermediary are
				// optional, written only when present, in that order and before any report.
				for (FatcaType.ReportingGroup reportingGroup : repGrp) {
					writer.writeStartElement("ftc:ReportingGroup");
					if (Objects.nonNull(reportingGroup.getSponsor())) {
						writeCorrectableReportOrganisationType(writer, "Sponsor", reportingGroup
								.getSponsor());
					}
					if (Objects.nonNull(reportingGroup.getIntermediary())) {
						writeCorrectableReportOrganisationType(writer, "Intermediary", reportingGroup
								.getIntermediary());
					}

					// A NilReport excludes the other reports: when one is set, any AccountReport
					// or PoolReport entries in the same group are not written.
					if (Objects.nonNull(reportingGroup.getNilReport()))
					{
						// Nil report
						writeNILReport(writer, reportingGroup.getNilReport());
					}
					else
					{
						// All account reports of the group are written before any pool report.
						List<CorrectableAccountReportType> accRepList = reportingGroup.getAccountReport();
						for (CorrectableAccountReportType correctableAccountReportType : accRepList) {
							writeAccountReport(writer, correctableAccountReportType);
						}
						List<CorrectablePoolReportType> poolReportList = reportingGroup.getPoolReport();
						for (CorrectablePoolReportType correctablePoolReportType : poolReportList) {
							writePoolReport(writer, correctablePoolReportType);
						}

					}

					writer.writeEndElement();

				}
				// Ends ftc:FATCA; the root stays open.
				writer.writeEndElement();
			}
		}
		return true;
	}

	/**
	 * Writes a complete crs:CRS_OECD element, root included, and picks the header by reportFor. UY
	 * declares the same prefixes but points schemaLocation at the domestic schema. DE writes a
	 * bare root with only the version attribute. Every other country uses writeOECDHeader.
	 * writeCorrMessRefID is passed down to every DocSpec to decide whether CorrMessageRefId is
	 * written. Returns true whenever no exception is thrown.
	 */
	public boolean writeCRSOECD(XMLStreamWriter writer, CRSOECD payload, boolean writeCorrMessRefID) throws XMLStreamException {
		// Header
		switch (getReportFor())
		{
		case UY:
			writer.writeStartElement("crs:CRS_OECD");
			writer.writeNamespace("ftc", StreamHelper.ftc1);
			writer.writeNamespace("stf", StreamHelper.stf);
			writer.writeNamespace("cfc", StreamHelper.cfc);
			writer.writeNamespace("xsi", StreamHelper.xsi);
			writer.writeNamespace("crs", StreamHelper.crs);

			writer.writeAttribute(StreamHelper.xsi, "schemaLocation",
					StreamHelper.crs + " CrsXML_v1.0 - Domestico.xsd");
			writer.writeAttribute("version", "1.0");
			break;
		case DE:
			writer.writeStartElement("crs:CRS_OECD");
			writer.writeAttribute("version", "1.0");
			break;
		default:
			writeOECDHeader(writer);
			break;
		}

		// MessageSpec

		if (Objects.nonNull(payload)) {
			// The CRS MessageSpec overload puts both the element and its fields in the crs
			// namespace and includes MessageTypeIndic.
			ch.section11.tr.crs.MessageSpecType msgSpec = payload.getMessageSpec();
			writeMessageSpec(writer, msgSpec);
			List<CrsBodyType> crsBodyList = payload.getCrsBody();
			for (CrsBodyType crsBodyType : crsBodyList) {
				writer.writeStartElement("crs:CrsBody");
				// ReportingFI
				CorrectableOrganisationPartyType reportingFI = crsBodyType.getReportingFI();
				// ReportingFI is opened even when the organisation is null, which gives an empty
				// element.
				writeReportingFI(writer, reportingFI, writeCorrMessRefID);
				List<CrsBodyType.ReportingGroup> repGrpList = crsBodyType.getReportingGroup();
				for (CrsBodyType.ReportingGroup reportingGroup : repGrpList) {
					writer.writeStartElement("crs:ReportingGroup");
					List<ch.section11.tr.crs.CorrectableAccountReportType> accRepList = reportingGroup
							.getAccountReport();
					for (ch.section11.tr.crs.CorrectableAccountReportType correctableAccountReportType : accRepList) {
						// No statistics are collected on this path: stats is null and collectStats
						// is false, so only XML is produced.
						writeAccountReport(writer, correctableAccountReportType, null, false, writeCorrMessRefID);
					}
					writer.writeEndElement();

				}
				writer.writeEndElement();
			}
		}
		// Footer
		writer.writeEndElement();

		return true;
	}

	/**
	 * Writes payload as a CRS XML file, replacing xmlPayload. The writer setup mirrors
	 * writeArchivo, and CorrMessageRefId is left out of every DocSpec. Exceptions are logged,
	 * recorded in errors, and make the result false.
	 */
	@Override
	public boolean exportPayload(CRSOECD payload, File xmlPayload, ArrayList<String> errors) {
		boolean retVal = true; // return value initially set to "true";
		// A null payload creates no file and only adds a message to errors.
		if (Objects.nonNull(payload)) {

			try (OutputStream out = new FileOutputStream(xmlPayload);) {
				DataOutputStream dos = new DataOutputStream(out);
				XMLOutputFactory factory2 = XMLOutputFactory2.newInstance();

				factory2.setProperty("org.codehaus.stax2.textEscaper", new CRSEscapingWriterFactory());

				XMLStreamWriter writer = new PrettyPrintXMLStreamWriter(factory2.createXMLStreamWriter(dos, "UTF-8"),
						2);

				writer.writeStartDocument("UTF-8", "1.0");
				// Passing false keeps CorrMessageRefId out of the DocSpec elements; the root is
				// closed inside writeCRSOECD, so writeEndDocument only finishes the document.
				writeCRSOECD(writer, payload, false);

				writer.writeEndDocument();

			} catch (Exception e) {
				logger.error("Error writing file: " + xmlPayload, e);
				errors.add("Error writing file: " + xmlPayload + ", Reason: " + e.getLocalizedMessage());
				retVal = false;
			}
		} else {
			errors.add("Cannot write empty/null OECD report");
		}
		return retVal;
	}

	/**
	 * Writes the structured AddressFix of a CRS address with every child in nameSpace. A null fix
	 * writes nothing, not even an empty AddressFix, and the children always appear in the fixed
	 * order below, whatever order the fields were set in.
	 */
	public void writeFixAddress(XMLStreamWriter writer, String nameSpace, AddressFixType fix) throws XMLStreamException {
		if (Objects.nonNull(fix)) {
			writer.writeStartElement(nameSpace, "AddressFix");
			writeElement(writer, nameSpace, "Street", fix.getStreet());
			writeElement(writer, nameSpace, "BuildingIdentifier", fix.getBuildingIdentifier());
			writeElement(writer, nameSpace, "SuiteIdentifier", fix.getSuiteIdentifier());
			writeElement(writer, nameSpace, "FloorIdentifier", fix.getFloorIdentifier());
			writeElement(writer, nameSpace, "DistrictName", fix.getDistrictName());
			writeElement(writer, nameSpace, "POB", fix.getPOB());
			writeElement(writer, nameSpace, "PostCode", fix.getPostCode());
			writeElement(writer, nameSpace, "City", fix.getCity());
			writeElement(writer, nameSpace, "CountrySubentity", fix.getCountrySubentity());

			writer.writeEndElement();
		}
	}

	/**
	 * Same layout as the CRS overload, but for the FATCA AddressFix type; the two child lists are
	 * written identically.
	 */
	public void writeFixAddress(XMLStreamWriter writer, String nameSpace, ch.section11.tr.fatcaxml2.AddressFixType fix)
			throws XMLStreamException {
		if (Objects.nonNull(fix)) {
			writer.writeStartElement(nameSpace, "AddressFix");
			writeElement(writer, nameSpace, "Street", fix.getStreet());
			writeElement(writer, nameSpace, "BuildingIdentifier", fix.getBuildingIdentifier());
			writeElement(writer, nameSpace, "SuiteIdentifier", fix.getSuiteIdentifier());
			writeElement(writer, nameSpace, "FloorIdentifier", fix.getFloorIdentifier());
			writeElement(writer, nameSpace, "DistrictName", fix.getDistrictName());
			writeElement(writer, nameSpace, "POB", fix.getPOB());
			writeElement(writer, nameSpace, "PostCode", fix.getPostCode());
			writeElement(writer, nameSpace, "City", fix.getCity());
			writeElement(writer, nameSpace, "CountrySubentity", fix.getCountrySubentity());

			writer.writeEndElement();
		}
	}

	/**
	 * Writes a FATCA organisation, such as ReportingFI, Sponsor or Intermediary, under the given
	 * element name in ftc2. Party details go to sfa, while FilerCategory and DocSpec go to ftc2. A
	 * null organisation still produces an empty element.
	 */
	public void writeCorrectableReportOrganisationType(XMLStreamWriter writer, String name,
			CorrectableReportOrganisationType reportingFI) throws XMLStreamException {
		writer.writeStartElement(StreamHelper.ftc2, name);

		if (Objects.nonNull(reportingFI)) {
			writeFATCACountryCodeList(writer, StreamHelper.sfa, "ResCountryCode",
					reportingFI.getResCountryCode());
			writeFATCATINTypeList(writer, StreamHelper.sfa, "TIN", reportingFI.getTIN());
			writeFATCAOrganisationNameList(writer, StreamHelper.sfa, "Name", reportingFI.getName());
			writeFATCAAddress(writer, StreamHelper.sfa, "Address", reportingFI.getAddress());
			// The FatcaFilerCategoryEnumType overload skips a null category, so FilerCategory is
			// optional in the output.
			writeElement(writer, StreamHelper.ftc2, "FilerCategory", reportingFI.getFilerCategory());
			writeDocSpec(writer, reportingFI.getDocSpec());
		}
		writer.writeEndElement();
	}

	/**
	 * Writes a CRS ReportingFI with the element, its children and its DocSpec wrapper all in
	 * nameSpaceURI, while addresses still put their inner parts in cfc. An empty element is
	 * produced when reportingFI is null.
	 */
	public void writeReportingFI(XMLStreamWriter writer, CorrectableOrganisationPartyType reportingFI, String nameSpaceURI, boolean writeCorrMessRefID)
			throws XMLStreamException {
		writer.writeStartElement(nameSpaceURI, "ReportingFI");
		if (Objects.nonNull(reportingFI)) {
			writeCountryCodeList(writer, nameSpaceURI, "ResCountryCode", reportingFI.getResCountryCode());
			writeOrganisationINTypeList(writer, nameSpaceURI, "IN", reportingFI.getIN());
			writeOrganisationNameList(writer, nameSpaceURI, "Name", reportingFI.getName());
			writeAddress(writer, nameSpaceURI, "Address", reportingFI.getAddress());
			writeDocSpec(writer, reportingFI.getDocSpec(), nameSpaceURI, writeCorrMessRefID);
		}
		writer.writeEndElement();
	}

	/**
	 * Convenience form that fixes the namespace to crs; writeCRSOECD uses it.
	 */
	public void writeReportingFI(XMLStreamWriter writer, CorrectableOrganisationPartyType reportingFI, boolean writeCorrMessRefID)
			throws XMLStreamException {
		writeReportingFI(writer, reportingFI, StreamHelper.crs, writeCorrMessRefID);
	}

	/**
	 * Writes each FATCA address as one element called name. Address content is a JAXBElement list,
	 * so the loop first picks out AddressFix, AddressFree and CountryCode by local name; if a name
	 * repeats, the last one wins, and unknown names are ignored. The output order is then fixed to
	 * CountryCode, AddressFix, AddressFree, whatever the input order. A null list and null entries
	 * are skipped.
	 */
	private void writeFATCAAddress(XMLStreamWriter writer, String nameSpace, String name,
			List<AddressType> addressList) throws XMLStreamException {
		if (Objects.nonNull(addressList)) {
			for (AddressType addressType : addressList) {
				if (Objects.nonNull(addressType)) {
					// Collect address items
					List<JAXBElement<?>> elements = addressType.getContent();
					ch.section11.tr.fatcaxml2.AddressFixType fix = null;
					String freeAddress = null;
					String cc = null;
					for (JAXBElement<?> jaxbElement : elements) {

						if ("AddressFix".equals(jaxbElement.getName().getLocalPart())) {
							fix = (ch.section11.tr.fatcaxml2.AddressFixType) jaxbElement.getValue();
						} else if ("AddressFree".equals(jaxbElement.getName().getLocalPart())) {
							freeAddress = (String) jaxbElement.getValue();
						} else if ("CountryCode".equals(jaxbElement.getName().getLocalPart())) {
							cc = ((ch.section11.tr.fatcaxml2.CountryCodeType) jaxbElement.getValue()).name();
						}
					}

					writer.writeStartElement(nameSpace, name);

					// legalAddressType has to be written straight after the start tag and before
					// any child, because StAX rejects attributes once content has started.
					if (Objects.nonNull(addressType.getLegalAddressType())) {
						writer.writeAttribute("legalAddressType", addressType.getLegalAddressType().value());
					}

					// Here the children go to the same namespace as the address element, unlike
					// the CRS writeAddress, which always uses cfc for them.
					writeElement(writer, nameSpace, "CountryCode", cc);
					writeFixAddress(writer, nameSpace, fix);
					writeElement(writer, nameSpace, "AddressFree", freeAddress);
					writer.writeEndElement();

				}
			}
		}
	}

	/**
	 * CRS counterpart of writeFATCAAddress, with the same pick-then-write steps. The element is
	 * always named Address and its wrapper goes in nameSpace, while CountryCode, AddressFix and
	 * AddressFree always go in cfc.
	 */
	private void writeAddress(XMLStreamWriter writer, String nameSpace, String name,
			List<ch.section11.tr.crs.AddressType> addressList) throws XMLStreamException {
		if (Objects.nonNull(addressList)) {
			for (ch.section11.tr.crs.AddressType addressType : addressList) {
				if (Objects.nonNull(addressType)) {
					// Collect address items
					List<JAXBElement<?>> elements = addressType.getContent();
					AddressFixType fix = null;
					String freeAddress = null;
					String cc = null;
					for (JAXBElement<?> jaxbElement : elements) {

						if ("AddressFix".equals(jaxbElement.getName().getLocalPart())) {
							fix = (AddressFixType) jaxbElement.getValue();
						} else if ("AddressFree".equals(jaxbElement.getName().getLocalPart())) {
							freeAddress = (String) jaxbElement.getValue();
						} else if ("CountryCode".equals(jaxbElement.getName().getLocalPart())) {
							// CountryCode is emitted as the enum constant's name rather than
							// through value(); for example, CountryCodeType.CH gives CH.
							cc = ((CountryCodeType) jaxbElement.getValue()).name();
						}
					}

					writer.writeStartElement(nameSpace, "Address");

					if (Objects.nonNull(addressType.getLegalAddressType())) {
						writer.writeAttribute("legalAddressType", addressType.getLegalAddressType().value());
					}

					writeElement(writer, StreamHelper.cfc, "CountryCode", cc);
					writeFixAddress(writer, StreamHelper.cfc, fix);
					writeElement(writer, StreamHelper.cfc, "AddressFree", freeAddress);
					writer.writeEndElement();

				}
			}
		}
	}

	/**
	 * Writes one element per FATCA organisation name with its text value and, when set, a nameType
	 * attribute taken from the enum's value(). A null list writes nothing.
	 */
	private void writeFATCAOrganisationNameList(XMLStreamWriter writer, String nameSpace, String name,
			List<NameOrganisationType> nameList) throws XMLStreamException {
		if (Objects.nonNull(nameList)) {
			for (NameOrganisationType nameOrganisationType : nameList) {
				writeElement(writer, nameSpace, name, nameOrganisationType.getValue(),
						Objects.nonNull(nameOrganisationType.getNameType())
								? new Pair<String, String>("nameType", nameOrganisationType.getNameType().value())
								: null);
			}
		}
	}

	/**
	 * CRS counterpart of writeFATCAOrganisationNameList; it is protected, so subclasses can also
	 * call it.
	 */
	protected void writeOrganisationNameList(XMLStreamWriter writer, String nameSpace, String name,
			List<ch.section11.tr.crs.NameOrganisationType> nameList) throws XMLStreamException {
		if (Objects.nonNull(nameList)) {
			for (ch.section11.tr.crs.NameOrganisationType nameOrganisationType : nameList) {
				writeElement(writer, nameSpace, name, nameOrganisationType.getValue(),
						Objects.nonNull(nameOrganisationType.getNameType())
								? new Pair<String, String>("nameType", nameOrganisationType.getNameType().value())
								: null);
			}
		}
	}

	/**
	 * Delegates each CRS person name to writePersonName, which skips null entries.
	 */
	protected void writePersonNameList(XMLStreamWriter writer, String nameSpace, String name,
			List<NamePersonType> nameList) throws XMLStreamException {
		if (Objects.nonNull(nameList)) {
			for (NamePersonType namePersonType : nameList) {
				writePersonName(writer, nameSpace, name, namePersonType);
			}
		}
	}

	/**
	 * FATCA counterpart; the writePersonName overload is chosen by the element type of the list.
	 */
	private void writeFATCAPersonNameList(XMLStreamWriter writer, String nameSpace, String name,
			List<ch.section11.tr.fatcaxml2.NamePersonType> nameList) throws XMLStreamException {
		if (Objects.nonNull(nameList)) {
			for (ch.section11.tr.fatcaxml2.NamePersonType namePersonType : nameList) {
				writePersonName(writer, nameSpace, name, namePersonType);
			}
		}
	}

	/**
	 * Writes one structured FATCA person name: the nameType attribute first, then the children in
	 * the order PrecedingTitle, Title, FirstName, MiddleName list, NamePrefix, LastName,
	 * GenerationIdentifier, Suffix, GeneralSuffix. FirstName, NamePrefix and LastName are wrapper
	 * objects, written only when present and carrying xnlNameType when it is set.
	 */
	private void writePersonName(XMLStreamWriter writer, String nameSpace, String name,
			ch.section11.tr.fatcaxml2.NamePersonType namePersonType) throws XMLStreamException {
		if (Objects.nonNull(namePersonType)) {
			writer.writeStartElement(nameSpace, name);
			if (Objects.nonNull(namePersonType.getNameType())) {
				writer.writeAttribute("nameType", namePersonType.getNameType().value());
			}
			writeElement(writer, nameSpace, "PrecedingTitle", namePersonType.getPrecedingTitle());
			writeElement(writer, nameSpace, "Title", namePersonType.getTitle());
			if (Objects.nonNull(namePersonType.getFirstName())) {
				writeElement(writer, nameSpace, "FirstName", namePersonType.getFirstName().getValue(),
						Objects.nonNull(namePersonType.getFirstName().getXnlNameType())
								? new Pair<String, String>("xnlNameType",
										namePersonType.getFirstName().getXnlNameType())
								: null);
			}
			// MiddleName can repeat, so it comes from a list and sits between FirstName and
			// NamePrefix in the output.
			writeFATCAMiddleNameList(writer, nameSpace, "MiddleName", namePersonType.getMiddleName());
			if (Objects.nonNull(namePersonType.getNamePrefix())) {
				writeElement(writer, nameSpace, "NamePrefix", namePersonType.getNamePrefix().getValue(),
						Objects.nonNull(namePersonType.getNamePrefix().getXnlNameType())
								? new Pair<String, String>("xnlNameType",
										namePersonType.getNamePrefix().getXnlNameType())
								: null);
			}
			if (Objects.nonNull(namePersonType.getLastName())) {
				writeElement(writer, nameSpace, "LastName", namePersonType.getLastName().getValue(),
						Objects.nonNull(namePersonType.getLastName().getXnlNameType())
								? new Pair<String, String>("xnlNameType", namePersonType.getLastName().getXnlNameType())
								: null);
			}
			writeElement(writer, nameSpace, "GenerationIdentifier", namePersonType.getGenerationIdentifier());
			writeElement(writer, nameSpace, "Suffix", namePersonType.getSuffix());
			writeElement(writer, nameSpace, "GeneralSuffix", namePersonType.getGeneralSuffix());
			writer.writeEndElement();
		}
	}

	/**
	 * CRS version of writePersonName with the same element order; it differs only in the generated
	 * types it reads, so a change to one order should be made in both.
	 */
	private void writePersonName(XMLStreamWriter writer, String nameSpace, String name,
			NamePersonType namePersonType) throws XMLStreamException {
		if (Objects.nonNull(namePersonType)) {
			writer.writeStartElement(nameSpace, name);
			if (Objects.nonNull(namePersonType.getNameType())) {
				writer.writeAttribute("nameType", namePersonType.getNameType().value());
			}
			writeElement(writer, nameSpace, "PrecedingTitle", namePersonType.getPrecedingTitle());
			writeElement(writer, nameSpace, "Title", namePersonType.getTitle());
			if (Objects.nonNull(namePersonType.getFirstName())) {
				writeElement(writer, nameSpace, "FirstName", namePersonType.getFirstName().getValue(),
						Objects.nonNull(namePersonType.getFirstName().getXnlNameType())
								? new Pair<String, String>("xnlNameType",
										namePersonType.getFirstName().getXnlNameType())
								: null);
			}
			writeMiddleNameList(writer, nameSpace, "MiddleName", namePersonType.getMiddleName());
			if (Objects.nonNull(namePersonType.getNamePrefix())) {
				writeElement(writer, nameSpace, "NamePrefix", namePersonType.getNamePrefix().getValue(),
						Objects.nonNull(namePersonType.getNamePrefix().getXnlNameType())
								? new Pair<String, String>("xnlNameType",
										namePersonType.getNamePrefix().getXnlNameType())
								: null);
			}
			if (Objects.nonNull(namePersonType.getLastName())) {
				writeElement(writer, nameSpace, "LastName", namePersonType.getLastName().getValue(),
						Objects.nonNull(namePersonType.getLastName().getXnlNameType())
								? new Pair<String, String>("xnlNameType", namePersonType.getLastName().getXnlNameType())
								: null);
			}
			writeElement(writer, nameSpace, "GenerationIdentifier", namePersonType.getGenerationIdentifier());
			writeElement(writer, nameSpace, "Suffix", namePersonType.getSuffix());
			writeElement(writer, nameSpace, "GeneralSuffix", namePersonType.getGeneralSuffix());
			writer.writeEndElement();
		}
	}

	/**
	 * Writes each CRS middle name as its own element with an optional xnlNameType attribute; a
	 * null list and null entries are skipped.
	 */
	private void writeMiddleNameList(XMLStreamWriter writer, String nameSpace, String name,
			List<NamePersonType.MiddleName> middleNameList) throws XMLStreamException {
		if (Objects.nonNull(middleNameList)) {
			for (NamePersonType.MiddleName middleName : middleNameList) {
				if (Objects.nonNull(middleName)) {
					writeElement(writer, nameSpace, name, middleName.getValue(),
							Objects.nonNull(middleName.getXnlNameType())
									? new Pair<String, String>("xnlNameType", middleName.getXnlNameType())
									: null);
				}
			}
		}
	}

	/**
	 * Handles FATCA middle names exactly as writeMiddleNameList handles CRS ones.
	 */
	private void writeFATCAMiddleNameList(XMLStreamWriter writer, String nameSpace, String name,
			List<ch.section11.tr.fatcaxml2.NamePersonType.MiddleName> middleNameList) throws XMLStreamException {
		if (Objects.nonNull(middleNameList)) {
			for (ch.section11.tr.fatcaxml2.NamePersonType.MiddleName middleName : middleNameList) {
				if (Objects.nonNull(middleName)) {
					writeElement(writer, nameSpace, name, middleName.getValue(),
							Objects.nonNull(middleName.getXnlNameType())
									? new Pair<String, String>("xnlNameType", middleName.getXnlNameType())
									: null);
				}
			}
		}
	}

	/**
	 * Writes each organisation identification number with an optional issuedBy attribute, plus an
	 * INType attribute that is built for every entry from getINType().
	 */
	protected void writeOrganisationINTypeList(XMLStreamWriter writer, String nameSpace, String name,
			List<OrganisationINType> inList) throws XMLStreamException {
		if (Objects.nonNull(inList)) {
			for (OrganisationINType organisationINType : inList) {
				writeElement(writer, nameSpace, name, organisationINType.getValue(),
						Objects.nonNull(organisationINType.getIssuedBy())
								? new Pair<String, String>("issuedBy", organisationINType.getIssuedBy().value())
								: null,
						new Pair<String, String>("INType", organisationINType.getINType()));

			}
		}
	}

	/**
	 * FATCA TINs carry only issuedBy; this type's output has no INType attribute.
	 */
	private void writeFATCATINTypeList(XMLStreamWriter writer, String nameSpace, String name, List<TINType> inList)
			throws XMLStreamException {
		if (Objects.nonNull(inList)) {
			for (TINType organisationINType : inList) {
				writeElement(writer, nameSpace, name, organisationINType.getValue(),
						Objects.nonNull(organisationINType.getIssuedBy())
								? new Pair<String, String>("issuedBy", organisationINType.getIssuedBy().value())
								: null);

			}
		}
	}

	/**
	 * Writes CRS TINs with attributes that depend on reportFor. For UY each TIN also gets INType
	 * when it is set, so a TIN of 123 with both issuedBy and INType set yields both attributes.
	 * Every other country writes only issuedBy.
	 */
	protected void writeTINTypeList(XMLStreamWriter writer, String nameSpace, String name,
			List<ch.section11.tr.crs.TINType> tinList) throws XMLStreamException {
		if (Objects.nonNull(tinList)) {
			for (ch.section11.tr.crs.TINType tinType : tinList) {
				switch (getReportFor())
				{
				case UY:
					writeElement(writer, nameSpace, name, tinType.getValue(),
							Objects.nonNull(tinType.getIssuedBy())
									? new Pair<String, String>("issuedBy", tinType.getIssuedBy().value())
									: null,
							Objects.nonNull(tinType.getINType()) ? new Pair<String, String>("INType", tinType.getINType()) : null);
					break;
				default:
					writeElement(writer, nameSpace, name, tinType.getValue(),
							Objects.nonNull(tinType.getIssuedBy())
									? new Pair<String, String>("issuedBy", tinType.getIssuedBy().value())
									: null);
					break;
				}

			}
		}
	}

	/**
	 * Writes one element per country code; the enum overload of writeElement turns each code into
	 * its value() and skips nulls, so a list with a null gap writes only the non-null codes.
	 */
	private void writeFATCACountryCodeList(XMLStreamWriter writer, String nameSpace, String name,
			List<ch.section11.tr.fatcaxml2.CountryCodeType> resCountryCodeList) throws XMLStreamException {
		if (Objects.nonNull(resCountryCodeList)) {
			for (ch.section11.tr.fatcaxml2.CountryCodeType countryCodeType : resCountryCodeList) {
				writeElement(writer, nameSpace, name, countryCodeType);
			}
		}
	}

	/**
	 * CRS version, with the same per-entry null skipping through the CountryCodeType overload of
	 * writeElement.
	 */
	protected void writeCountryCodeList(XMLStreamWriter writer, String nameSpace, String name,
			List<CountryCodeType> resCountryCodeList) throws XMLStreamException {
		if (Objects.nonNull(resCountryCodeList)) {
			for (CountryCodeType countryCodeType : resCountryCodeList) {
				writeElement(writer, nameSpace, name, countryCodeType);
			}
		}
	}

	/**
	 * Writes a FATCA MessageSpec whose wrapper goes in nameSpaceURIStartElement and whose fields
	 * go in nameSpaceURI, so the element can sit in ftc2 while its fields use sfa. The payload's
	 * Timestamp is first replaced with utils.now(), so the object passed in is changed and the
	 * written Timestamp is the write time. A null msgSpec gives an empty element.
	 */
	public void writeMessageSpec(XMLStreamWriter writer, MessageSpecType msgSpec, String nameSpaceURI, String nameSpaceURIStartElement, String startElementName, ArrayList<String> errors)
			throws XMLStreamException {
		writer.writeStartElement(nameSpaceURIStartElement, startElementName);
		if (Objects.nonNull(msgSpec)) {
			msgSpec.setTimestamp(utils.now());
			writeElement(writer, nameSpaceURI, "SendingCompanyIN", msgSpec.getSendingCompanyIN());
			writeElement(writer, nameSpaceURI, "TransmittingCountry", msgSpec.getTransmittingCountry());
			writeElement(writer, nameSpaceURI, "ReceivingCountry", msgSpec.getReceivingCountry());
			writeElement(writer, nameSpaceURI, "MessageType", msgSpec.getMessageType());
			writeElement(writer, nameSpaceURI, "Warning", msgSpec.getWarning());
			writeElement(writer, nameSpaceURI, "Contact", msgSpec.getContact());
			writeElement(writer, nameSpaceURI, "MessageRefId", msgSpec.getMessageRefId());
			// Each correction reference becomes its own CorrMessageRefId element, placed after
			// MessageRefId and before ReportingPeriod.
			List<String> corMsgIDs = msgSpec.getCorrMessageRefId();
			for (String string : corMsgIDs) {
				writeElement(writer, nameSpaceURI, "CorrMessageRefId", string);
			}
			writeElement(writer, nameSpaceURI, "ReportingPeriod", msgSpec.getReportingPeriod());
			writeElement(writer, nameSpaceURI, "Timestamp", msgSpec.getTimestamp());
		}
		writer.writeEndElement();
	}

	/**
	 * Fixed FATCA layout: MessageSpec in ftc2 and its fields in sfa.
	 */
	public void writeMessageSpec(XMLStreamWriter writer, MessageSpecType msgSpec) throws XMLStreamException {
		writeMessageSpec(writer, msgSpec, StreamHelper.sfa, StreamHelper.ftc2, "MessageSpec", new ArrayList<String>());
	}

	/**
	 * CRS default: the wrapper and its fields are both in crs.
	 */
	public void writeMessageSpec(XMLStreamWriter writer, ch.section11.tr.crs.MessageSpecType msgSpec)
			throws XMLStreamException {
		writeMessageSpec(writer, msgSpec, crs, new ArrayList<String>());
	}

	public void writeMessageSpec(XMLStreamWriter writer, ch.section11.tr.crs.MessageSpecType msgSpec, String nameSpaceURI, ArrayList<String> errors)
			throws XMLStreamException {

		// Uses the same namespace for the wrapper and its fields.
		writeMessageSpec(writer, msgSpec, nameSpaceURI, nameSpaceURI, errors);
	}

	/**
	 * Writes a CRS MessageSpec, where nameSpaceURI2 is the wrapper's namespace and nameSpaceURI is
	 * the fields'. It matches the FATCA variant except for MessageTypeIndic, written between
	 * MessageRefId and CorrMessageRefId, and it too overwrites the payload's Timestamp with
	 * utils.now() first.
	 */
	public void writeMessageSpec(XMLStreamWriter writer, ch.section11.tr.crs.MessageSpecType msgSpec,
			String nameSpaceURI, String nameSpaceURI2, ArrayList<String> errors)
					throws XMLStreamException {
		writer.writeStartElement(nameSpaceURI2, "MessageSpec");
		if (Objects.nonNull(msgSpec)) {
			msgSpec.setTimestamp(utils.now());
			writeElement(writer, nameSpaceURI, "SendingCompanyIN", msgSpec.getSendingCompanyIN());
			writeElement(writer, nameSpaceURI, "TransmittingCountry", msgSpec.getTransmittingCountry());
			writeElement(writer, nameSpaceURI, "ReceivingCountry", msgSpec.getReceivingCountry());
			writeElement(writer, nameSpaceURI, "MessageType", msgSpec.getMessageType());
			writeElement(writer, nameSpaceURI, "Warning", msgSpec.getWarning());
			writeElement(writer, nameSpaceURI, "Contact", msgSpec.getContact());
			writeElement(writer, nameSpaceURI, "MessageRefId", msgSpec.getMessageRefId());

			writeElement(writer, nameSpaceURI, "MessageTypeIndic", msgSpec.getMessageTypeIndic());

			List<String> corMsgIDs = msgSpec.getCorrMessageRefId();
			for (String string : corMsgIDs) {
				writeElement(writer, nameSpaceURI, "CorrMessageRefId", string);
			}
			writeElement(writer, nameSpaceURI, "ReportingPeriod", msgSpec.getReportingPeriod());
			writeElement(writer, nameSpaceURI, "Timestamp", msgSpec.getTimestamp());
		}
		writer.writeEndElement();
	}

	/**
	 * Enum-valued writeElement overloads: each writes the value() of a non-null constant through
	 * the String overload with the same attributes, and writes nothing for null, which turns
	 * optional enum fields into optional elements.
	 */
	public void writeElement(XMLStreamWriter writer, String nameSpace, String name,
			FatcaAcctPoolReportTypeEnumType value, Pair<String, String>... attribs) throws XMLStreamException {
		if (Objects.nonNull(value)) {
			writeElement(writer, nameSpace, name, value.value(), attribs);
		}
	}

	public void writeElement(XMLStreamWriter writer, String nameSpace, String name, FatcaFilerCategoryEnumType value,
			Pair<String, String>... attribs) throws XMLStreamException {
		if (Objects.nonNull(value)) {
			writeElement(writer, nameSpace, name, value.value(), attribs);
		}
	}

	public void writeElement(XMLStreamWriter writer, String nameSpace, String name, CrsMessageTypeIndicEnumType value,
			Pair<String, String>... attribs) throws XMLStreamException {
		if (Objects.nonNull(value)) {
			writeElement(writer, nameSpace, name, value.value(), attribs);
		}
	}

	public void writeElement(XMLStreamWriter writer, String nameSpace, String name,
			MessageTypeEnumType value, Pair<String, String>... attribs) throws XMLStreamException {
		if (Objects.nonNull(value)) {
			writeElement(writer, nameSpace, name, value.value(), attribs);
		}
	}

	public void writeElement(XMLStreamWriter writer, String nameSpace, String name,
			ch.section11.tr.fatcaxml2.MessageTypeEnumType value, Pair<String, String>... attribs)
					throws XMLStreamException {
		if (Objects.nonNull(value)) {
			writeElement(writer, nameSpace, name, value.value(), attribs);
		}
	}

	/**
	 * Writes a CRS Payment with Type and PaymentAmnt children in nameSpace. PaymentAmnt is written
	 * only when both the amount object and its BigDecimal are set, with currCode added when
	 * present. toPlainString avoids exponent notation, so an amount stored as 1.5E+3 is written as
	 * 1500.
	 */
	public void writePayment(XMLStreamWriter writer, String nameSpace, String name, PaymentType payment)
			throws XMLStreamException {
		if (Objects.nonNull(payment)) {
			writer.writeStartElement(nameSpace, name);
			if (Objects.nonNull(payment.getType())) {
				writeElement(writer, nameSpace, "Type", payment.getType().value());
			}
			if (Objects.nonNull(payment.getPaymentAmnt())) {
				if (Objects.nonNull(payment.getPaymentAmnt().getValue())) {
					writeElement(writer, nameSpace, "PaymentAmnt", payment.getPaymentAmnt().getValue().toPlainString(),
							Objects.nonNull(payment.getPaymentAmnt().getCurrCode())
									? new Pair<String, String>("currCode", payment.getPaymentAmnt().getCurrCode().value())
									: null);
				}

			}

			writer.writeEndElement();
		}
	}

	/**
	 * FATCA Payment; the amount goes through writeMonAmntTypeElement, which applies the same null
	 * and currCode rules.
	 */
	public void writePayment(XMLStreamWriter writer, String nameSpace, String name,
			ch.section11.tr.fatcaxml2.PaymentType payment) throws XMLStreamException {
		if (Objects.nonNull(payment)) {
			writer.writeStartElement(nameSpace, name);
			if (Objects.nonNull(payment.getType())) {
				writeElement(writer, nameSpace, "Type", payment.getType().value());
			}
			if (Objects.nonNull(payment.getPaymentAmnt())) {
				writeMonAmntTypeElement(writer, nameSpace, "PaymentAmnt", payment.getPaymentAmnt());
			}

			writer.writeEndElement();
		}
	}

	/**
	 * Writes a monetary amount as plain decimal text with an optional currCode attribute; nothing
	 * is written if the amount or its value is null.
	 */
	public void writeMonAmntTypeElement(XMLStreamWriter writer, String nameSpace, String name,
			MonAmntType amntType) throws XMLStreamException {
		if (Objects.nonNull(amntType) && Objects.nonNull(amntType.getValue())) {
			writeElement(writer, nameSpace, name, amntType.getValue().toPlainString(),
					Objects.nonNull(amntType.getCurrCode())
							? new Pair<String, String>("currCode", amntType.getCurrCode().value())
							: null);
		}
	}

	public void writeElement(XMLStreamWriter writer, String nameSpace, String name, CountryCodeType value,
			Pair<String, String>... attribs) throws XMLStreamException {
		if (Objects.nonNull(value)) {
			writeElement(writer, nameSpace, name, value.value(), attribs);
		}
	}

	public void writeElement(XMLStreamWriter writer, String nameSpace, String name,
			ch.section11.tr.fatcaxml2.CountryCodeType value, Pair<String, String>... attribs)
					throws XMLStreamException {
		if (Objects.nonNull(value)) {
			writeElement(writer, nameSpace, name, value.value(), attribs);
		}
	}

	/**
	 * Writes a CRS DocSpec with the wrapper in nameSpaceURI and its children always in stf.
	 * DocTypeIndic is passed as its value() or as null. CorrMessageRefId appears only when
	 * writeCorrMessRefID is true; exportPayload passes false, so its output omits it. A null
	 * docSpec still writes an empty DocSpec.
	 */
	public void writeDocSpec(XMLStreamWriter writer, DocSpecType docSpec, String nameSpaceURI, boolean writeCorrMessRefID)
			throws XMLStreamException {
		writer.writeStartElement(nameSpaceURI, "DocSpec");
		if (Objects.nonNull(docSpec)) {
			writeElement(writer, StreamHelper.stf, "DocTypeIndic",
					Objects.nonNull(docSpec.getDocTypeIndic()) ? docSpec.getDocTypeIndic().value() : null);
			writeElement(writer, StreamHelper.stf, "DocRefId", docSpec.getDocRefId());
			if(writeCorrMessRefID)
				writeElement(writer, StreamHelper.stf, "CorrMessageRefId", docSpec.getCorrMessageRefId());
			writeElement(writer, StreamHelper.stf, "CorrDocRefId", docSpec.getCorrDocRefId());

		}
		writer.writeEndElement();
	}

	/**
	 * FATCA DocSpec with the wrapper and all children in ftc2; CorrMessageRefId is always passed,
	 * with no flag as in the CRS version.
	 */
	public void writeDocSpec(XMLStreamWriter writer, ch.section11.tr.fatcaxml2.DocSpecType docSpec)
			throws XMLStreamException {
		writer.writeStartElement(StreamHelper.ftc2, "DocSpec");
		if (Objects.nonNull(docSpec)) {
			writeElement(writer, StreamHelper.ftc2, "DocTypeIndic",
					Objects.nonNull(docSpec.getDocTypeIndic()) ? docSpec.getDocTypeIndic().value() : null);
			writeElement(writer, StreamHelper.ftc2, "DocRefId", docSpec.getDocRefId());
			writeElement(writer, StreamHelper.ftc2, "CorrMessageRefId", docSpec.getCorrMessageRefId());
			writeElement(writer, StreamHelper.ftc2, "CorrDocRefId", docSpec.getCorrDocRefId());
		}
		writer.writeEndElement();
	}

	/**
	 * Writes one FATCA PoolReport: DocSpec, then AccountCount as text when it is set, then
	 * AccountPoolReportType through the enum overload, which skips null, then PoolBalance. A null
	 * report writes nothing.
	 */
	private void writePoolReport(XMLStreamWriter writer, CorrectablePoolReportType correctablePoolReportType)
			throws XMLStreamException {
		if (Objects.nonNull(correctablePoolReportType)) {
			writer.writeStartElement(StreamHelper.ftc2, "PoolReport");
			writeDocSpec(writer, correctablePoolReportType.getDocSpec());
			if(Objects.nonNull(correctablePoolReportType.getAccountCount()))
				writeElement(writer, StreamHelper.ftc2, "AccountCount", correctablePoolReportType.getAccountCount().toString());
			writeElement(writer, StreamHelper.ftc2, "AccountPoolReportType",
					correctablePoolReportType.getAccountPoolReportType());
			writeMonAmntTypeElement(writer, StreamHelper.ftc2, "PoolBalance", correctablePoolReportType.getPoolBalance());
			writer.writeEndElement();
		}
	}

	/**
	 * Writes a FATCA NilReport with its DocSpec and NoAccountToReport; writeFATCAOECD calls it in
	 * place of any account or pool reports.
	 */
	private void writeNILReport(XMLStreamWriter writer, CorrectableNilReportType nilReport) throws XMLStreamException {
		if (Objects.nonNull(nilReport)) {
			writer.writeStartElement(StreamHelper.ftc2, "NilReport");
			writeDocSpec(writer, nilReport.getDocSpec());
			writeElement(writer, StreamHelper.ftc2, "NoAccountToReport", nilReport.getNoAccountToReport());
			writer.writeEndElement();
		}
	}

	/**
	 * Writes a FATCA AccountReport in the order DocSpec, AccountNumber with an optional
	 * AcctNumberType, AccountClosed, AccountHolder, the SubstantialOwner list, AccountBalance, the
	 * Payment list, CARRef and AdditionalData. Optional parts are skipped when null, and a null
	 * report writes nothing.
	 */
	public void writeAccountReport(XMLStreamWriter writer, CorrectableAccountReportType correctableAccountReportType)
			throws XMLStreamException {
		if (Objects.nonNull(correctableAccountReportType)) {
			writer.writeStartElement(StreamHelper.ftc2, "AccountReport");
			writeDocSpec(writer, correctableAccountReportType.getDocSpec());
			if (Objects.nonNull(correctableAccountReportType.getAccountNumber())) {
				writeElement(writer, StreamHelper.ftc2, "AccountNumber",
						correctableAccountReportType.getAccountNumber().getValue(),
						Objects.nonNull(correctableAccountReportType.getAccountNumber().getAcctNumberType())
								? new Pair<String, String>("AcctNumberType",
										correctableAccountReportType.getAccountNumber().getAcctNumberType().value())
								: null);
			}

			// isAccountClosed returns an object, so null means unset and leaves the element out;
			// otherwise true or false is written via toString.
			if (Objects.nonNull(correctableAccountReportType.isAccountClosed())) {
				writeElement(writer, StreamHelper.ftc2, "AccountClosed",
						correctableAccountReportType.isAccountClosed().toString());
			}

			// AccountHolder holds an Individual, an Organisation, or both as given, each written
			// only if non-null, followed by AcctHolderType when it is set.
			if (Objects.nonNull(correctableAccountReportType.getAccountHolder())) {
				writer.writeStartElement(StreamHelper.ftc2, "AccountHolder");
				writeIndividual(writer, correctableAccountReportType.getAccountHolder().getIndividual());
				writeOrganisation(writer, correctableAccountReportType.getAccountHolder().getOrganisation());
				FatcaAcctHolderTypeEnumType type = correctableAccountReportType.getAccountHolder()
						.getAcctHolderType();
				if (Objects.nonNull(type)) {
					writeElement(writer, StreamHelper.ftc2, "AcctHolderType", type.value());
				}
				writer.writeEndElement();
			}
			writeSubstantialOwnerList(writer, correctableAccountReportType.getSubstantialOwner());
			writeMonAmntTypeElement(writer, StreamHelper.ftc2, "AccountBalance",
					correctableAccountReportType.getAccountBalance());
			writeFATCAPaymentList(writer, correctableAccountReportType.getPayment());
			writeCARRef(writer, StreamHelper.ftc2, "CARRef", correctableAccountReportType.getCARRef());
			writeAdditionalData(writer, StreamHelper.ftc2, "AdditionalData",
					correctableAccountReportType.getAdditionalData());
			writer.writeEndElement();
		}
	}

	/**
	 * Writes a CRS AccountReport and, when a stats map is given and collectStats is true, first
	 * updates the reconciliation figures for it. The element order is DocSpec, AccountNumber,
	 * AccountHolder, the ControllingPerson list, AccountBalance, AccountAverage for UY only, then
	 * the Payment list. reportFor decides the AccountNumber attributes, and writeCorrMessRefID is
	 * passed on to DocSpec.
	 */
	public void writeAccountReport(XMLStreamWriter writer, ch.section11.tr.crs.CorrectableAccountReportType correctableAccountReportType,
			HashMap<ReconKey, ReconData> stats, boolean collectStats, boolean writeCorrMessRefID)
					throws XMLStreamException {
		if (Objects.nonNull(correctableAccountReportType)) {

			// Residence countries come from the individual if one is present, otherwise from the
			// organisation; they only feed the stats key.
			List<CountryCodeType> rcList = null;
			if (Objects.nonNull(correctableAccountReportType.getAccountHolder()) && Objects.nonNull(correctableAccountReportType.getAccountHolder().getIndividual()))
			{
				rcList = correctableAccountReportType.getAccountHolder().getIndividual().getResCountryCode();
			}
			else if (Objects.nonNull(correctableAccountReportType.getAccountHolder()) && Objects.nonNull(correctableAccountReportType.getAccountHolder().getOrganisation()))
			{
				rcList = correctableAccountReportType.getAccountHolder().getOrganisation().getResCountryCode();
			}

			// Stats key: exactly one residence country gives that country's key, while none or
			// several give MULTI. For example, [DE] goes to DE, and both [DE, FR] and an absent
			// holder go to MULTI.
			if (Objects.nonNull(stats) && collectStats) {
				ReconKey statsKey = ReconKey.MULTI;
				if (Objects.nonNull(rcList) && rcList.size() == 1) {
					statsKey = ReconKey.of(rcList.get(0));
				}
				// The bucket is created on first use and stored in the map, so later reports with
				// the same key add to it.
				ReconData statsValue = stats.get(statsKey);
				if (Objects.isNull(statsValue)) {
					statsValue = new ReconData();
					statsValue.setCountryCode(statsKey);
					stats.put(statsKey, statsValue);
				}
				// Each report counts once as an account relation, and only CRS_502 payments add to
				// paid interest; for example, 502 payments of 10.5 and 4.5 plus one 501 payment
				// add 15.0.
				statsValue.incrementNoOfAccountRelations();
				List<PaymentType> pList = correctableAccountReportType.getPayment();
				for (PaymentType p : pList) {
					if (Objects.nonNull(p) && CrsPaymentTypeEnumType.CRS_502.equals(p.getType())) {
						statsValue.addPaidInterest(p.getPaymentAmnt().getValue().doubleValue());
					}
				}
			}
			// Element writing starts only after the stats step, so the stats are updated even if
			// writing then throws.
			writer.writeStartElement(StreamHelper.crs, "AccountReport");
			writeDocSpec(writer, correctableAccountReportType.getDocSpec(), StreamHelper.crs, writeCorrMessRefID);
			if (Objects.nonNull(correctableAccountReportType.getAccountNumber())) {
				// UY writes AccountNumber with every flag attribute and fills in defaults for
				// unset ones: AcctNumberType OECD_605, ClosedAccount false, UndocumentedAccount
				// false, PreexistingAccount true and TopBalanceAccount false, while DormantAccount
				// gets a null attribute when unset. Other countries pass a null attribute for each
				// unset AcctNumberType, ClosedAccount, UndocumentedAccount or DormantAccount, and
				// never pass PreexistingAccount or TopBalanceAccount.
				switch (getReportFor())
				{
				case UY:
					writeElement(writer, StreamHelper.crs, "AccountNumber",
							correctableAccountReportType.getAccountNumber().getValue(),
							Objects.nonNull(correctableAccountReportType.getAccountNumber().getAcctNumberType())
									? new Pair<String, String>("AcctNumberType",
											correctableAccountReportType.getAccountNumber().getAcctNumberType().value())
									: new Pair<String, String>("AcctNumberType", AcctNumberTypeEnumType.OECD_605.value()),
							Objects.nonNull(correctableAccountReportType.getAccountNumber().isClosedAccount())
									? new Pair<String, String>("ClosedAccount",
											correctableAccountReportType.getAccountNumber().isClosedAccount().toString())
									: new Pair<String, String>("ClosedAccount",
											"false"),
							Objects.nonNull(correctableAccountReportType.getAccountNumber().isUndocumentedAccount())
									? new Pair<String, String>("UndocumentedAccount",
											correctableAccountReportType.getAccountNumber().isUndocumentedAccount().toString())
									: new Pair<String, String>("UndocumentedAccount",
											"false"),
							Objects.nonNull(correctableAccountReportType.getAccountNumber().isDormantAccount())
									? new Pair<String, String>("DormantAccount",
											correctableAccountReportType.getAccountNumber().isDormantAccount().toString())
									: null,
							Objects.nonNull(correctableAccountReportType.getAccountNumber().isPreexistingAccount())
													? new Pair<String, String>("PreexistingAccount",
															correctableAccountReportType.getAccountNumber().isPreexistingAccount().toString())
													: new Pair<String, String>("PreexistingAccount",
															"true"),
							Objects.nonNull(correctableAccountReportType.getAccountNumber().isTopBalanceAccount())
																	? new Pair<String, String>("TopBalanceAccount",
																			correctableAccountReportType.getAccountNumber().isTopBalanceAccount().toString())
																	: new Pair<String, String>("TopBalanceAccount",
																			"false"));
					break;
				default:
					writeElement(writer, StreamHelper.crs, "AccountNumber",
							correctableAccountReportType.getAccountNumber().getValue(),
							Objects.nonNull(correctableAccountReportType.getAccountNumber().getAcctNumberType())
									? new Pair<String, String>("AcctNumberType",
											correctableAccountReportType.getAccountNumber().getAcctNumberType().value())
									: null,
							Objects.nonNull(correctableAccountReportType.getAccountNumber().isClosedAccount())
									? new Pair<String, String>("ClosedAccount",
											correctableAccountReportType.getAccountNumber().isClosedAccount().toString())
									: null,
							Objects.nonNull(correctableAccountReportType.getAccountNumber().isUndocumentedAccount())
									? new Pair<String, String>("UndocumentedAccount",
											correctableAccountReportType.getAccountNumber().isUndocumentedAccount().toString())
									: null,
											Objects.nonNull(correctableAccountReportType.getAccountNumber().isDormantAccount())
													? new Pair<String, String>("DormantAccount",
															correctableAccountReportType.getAccountNumber().isDormantAccount().toString())
													: null);
					break;
				}

			}

			// CRS AccountHolder: an Individual or Organisation in crs, then AcctHolderType when it
			// is set.
			if (Objects.nonNull(correctableAccountReportType.getAccountHolder())) {
				writer.writeStartElement(StreamHelper.crs, "AccountHolder");
				writeIndividual(writer, correctableAccountReportType.getAccountHolder().getIndividual());
				writeOrganisation(writer, correctableAccountReportType.getAccountHolder().getOrganisation());
				CrsAcctHolderTypeEnumType type = correctableAccountReportType.getAccountHolder().getAcctHolderType();
				if (Objects.nonNull(type)) {
					writeElement(writer, StreamHelper.crs, "AcctHolderType", type.value());
				}
				writer.writeEndElement();
			}

			// Controlling persons follow the holder and come before the balance; a null list
			// writes none.
			writeControllingPersonList(writer, correctableAccountReportType.getControllingPerson(), StreamHelper.crs);

			// AccountBalance is written inline rather than through writeMonAmntTypeElement, but
			// with the same rules: skipped when the amount or its value is null, written as plain
			// decimal text, with an optional currCode.
			if(Objects.nonNull(correctableAccountReportType.getAccountBalance()) && Objects.nonNull(correctableAccountReportType.getAccountBalance().getValue())) {
				writeElement(writer, StreamHelper.crs, "AccountBalance",
						correctableAccountReportType.getAccountBalance().getValue().toPlainString(),
						Objects.nonNull(correctableAccountReportType.getAccountBalance().getCurrCode())
						? new Pair<String, String>("currCode", correctableAccountReportType.getAccountBalance().getCurrCode().value())
								: null);
			}



			// AccountAverage exists only in UY output; for any other country a set average is left
			// out.
			if (CountryCodeType.UY.equals(getReportFor()))
			{
				if(Objects.nonNull(correctableAccountReportType.getAccountAverage()) && Objects.nonNull(correctableAccountReportType.getAccountAverage().getValue())) {
					writeElement(writer, StreamHelper.crs, "AccountAverage",
							correctableAccountReportType.getAccountAverage().getValue().toPlainString(),
							Objects.nonNull(correctableAccountReportType.getAccountAverage().getCurrCode())
							? new Pair<String, String>("currCode", correctableAccountReportType.getAccountAverage().getCurrCode().value())
									: null);
				}
			}
			writePaymentList(writer, correctableAccountReportType.getPayment(), StreamHelper.crs);
			writer.writeEndElement();
		}
	}

	/**
	 * Shortcut that fixes the namespace to crs for account holders.
	 */
	private void writeIndividual(XMLStreamWriter writer, PersonPartyType indi) throws XMLStreamException
	{
		writeIndividual(writer, indi, StreamHelper.crs);
	}

	/**
	 * Writes a CRS Individual in the given namespace: ResCountryCode, TIN, Name, Address,
	 * Nationality, BirthInfo. The TIN attributes depend on reportFor through writeTINTypeList, and
	 * the address parts go in cfc whatever the namespace. Null writes nothing.
	 */
	protected void writeIndividual(XMLStreamWriter writer, PersonPartyType indi, String nameSpacePrefix) throws XMLStreamException
	{
		if (Objects.nonNull(indi)) {
			writer.writeStartElement(nameSpacePrefix, "Individual");
			writeCountryCodeList(writer, nameSpacePrefix, "ResCountryCode", indi.getResCountryCode());
			writeTINTypeList(writer, nameSpacePrefix, "TIN", indi.getTIN());
			writePersonNameList(writer, nameSpacePrefix, "Name", indi.getName());
			writeAddress(writer, nameSpacePrefix, "Address", indi.getAddress());
			writeCountryCodeList(writer, nameSpacePrefix, "Nationality", indi.getNationality());
			writeBirthInfo(writer, indi.getBirthInfo(), nameSpacePrefix);
			writer.writeEndElement();
		}

	}

	/**
	 * FATCA Individual: the wrapper is in ftc2 and all party details are in sfa, with the same
	 * child order as the CRS version.
	 */
	private void writeIndividual(XMLStreamWriter writer, ch.section11.tr.fatcaxml2.PersonPartyType indi)
			throws XMLStreamException {
		if (Objects.nonNull(indi)) {
			writer.writeStartElement(StreamHelper.ftc2, "Individual");
			writeFATCACountryCodeList(writer, StreamHelper.sfa, "ResCountryCode", indi.getResCountryCode());
			writeFATCATINTypeList(writer, StreamHelper.sfa, "TIN", indi.getTIN());
			writeFATCAPersonNameList(writer, StreamHelper.sfa, "Name", indi.getName());
			writeFATCAAddress(writer, StreamHelper.sfa, "Address", indi.getAddress());
			writeFATCACountryCodeList(writer, StreamHelper.sfa, "Nationality", indi.getNationality());
			writeBirthInfo(writer, indi.getBirthInfo());
			writer.writeEndElement();
		}
	}

	/**
	 * Shortcut that fixes the namespace to crs.
	 */
	private void writeOrganisation(XMLStreamWriter writer, OrganisationPartyType orga) throws XMLStreamException {
		writeOrganisation(writer, orga, StreamHelper.crs);
	}

	/**
	 * Writes a CRS Organisation as ResCountryCode, IN, Name, Address; unlike an Individual it has
	 * no TIN, Nationality or BirthInfo.
	 */
	protected void writeOrganisation(XMLStreamWriter writer, OrganisationPartyType orga, String nameSpacePrefix) throws XMLStreamException {
		if (Objects.nonNull(orga)) {
			writer.writeStartElement(nameSpacePrefix, "Organisation");
			writeCountryCodeList(writer, nameSpacePrefix, "ResCountryCode", orga.getResCountryCode());
			writeOrganisationINTypeList(writer, nameSpacePrefix, "IN", orga.getIN());
			writeOrganisationNameList(writer, nameSpacePrefix, "Name", orga.getName());
			writeAddress(writer, nameSpacePrefix, "Address", orga.getAddress());
			writer.writeEndElement();
		}
	}

	/**
	 * A FATCA Organisation uses TIN instead of IN, with the wrapper in ftc2 and the details in
	 * sfa.
	 */
	private void writeOrganisation(XMLStreamWriter writer, ch.section11.tr.fatcaxml2.OrganisationPartyType orga)
			throws XMLStreamException {
		if (Objects.nonNull(orga)) {
			writer.writeStartElement(StreamHelper.ftc2, "Organisation");
			writeFATCACountryCodeList(writer, StreamHelper.sfa, "ResCountryCode", orga.getResCountryCode());
			writeFATCATINTypeList(writer, StreamHelper.sfa, "TIN", orga.getTIN());
			writeFATCAOrganisationNameList(writer, StreamHelper.sfa, "Name", orga.getName());
			writeFATCAAddress(writer, StreamHelper.sfa, "Address", orga.getAddress());
			writer.writeEndElement();
		}
	}

	/**
	 * Writes AdditionalData with one AdditionalItem per non-null entry, each holding ItemName then
	 * ItemContent. The element name is fixed to AdditionalData, and the wrapper appears even when
	 * the item list is empty.
	 */
	private void writeAdditionalData(XMLStreamWriter writer, String nameSpace, String name,
			AdditionalDataType additionalData) throws XMLStreamException {
		if (Objects.nonNull(additionalData)) {
			writer.writeStartElement(nameSpace, "AdditionalData");
			List<AdditionalDataType.AdditionalItem> items = additionalData.getAdditionalItem();
			for (AdditionalDataType.AdditionalItem additionalItem : items) {
				if (Objects.nonNull(additionalItem)) {
					writer.writeStartElement(nameSpace, "AdditionalItem");
					writeElement(writer, nameSpace, "ItemName", additionalItem.getItemName());
					writeElement(writer, nameSpace, "ItemContent", additionalItem.getItemContent());
					writer.writeEndElement();
				}
			}
			writer.writeEndElement();
		}
	}

	/**
	 * Writes CARRef with the three pool report references in order; a null reference writes
	 * nothing.
	 */
	private void writeCARRef(XMLStreamWriter writer, String nameSpace, String name, CARRefType carRef)
			throws XMLStreamException {
		if (Objects.nonNull(carRef)) {
			writer.writeStartElement(nameSpace, "CARRef");
			writeElement(writer, nameSpace, "PoolReportReportingFIGIIN", carRef.getPoolReportReportingFIGIIN());
			writeElement(writer, nameSpace, "PoolReportMessageRefId", carRef.getPoolReportMessageRefId());
			writeElement(writer, nameSpace, "PoolReportDocRefId", carRef.getPoolReportDocRefId());
			writer.writeEndElement();
		}
	}

	/**
	 * Writes CRS BirthInfo as BirthDate, City, CitySubentity, then CountryInfo with CountryCode
	 * and FormerCountryName, but only when CountryInfo is set. namingPrefix is used as a namespace
	 * URI, as in the other CRS helpers.
	 */
	protected void writeBirthInfo(XMLStreamWriter writer, PersonPartyType.BirthInfo birthInfo, String namingPrefix) throws XMLStreamException {
		if (Objects.nonNull(birthInfo)) {
			writer.writeStartElement(namingPrefix, "BirthInfo");
			writeElement(writer, namingPrefix, "BirthDate", birthInfo.getBirthDate());
			writeElement(writer, namingPrefix, "City", birthInfo.getCity());
			writeElement(writer, namingPrefix, "CitySubentity", birthInfo.getCitySubentity());
			if (Objects.nonNull(birthInfo.getCountryInfo())) {
				writer.writeStartElement(namingPrefix, "CountryInfo");
				writeElement(writer, namingPrefix, "CountryCode", birthInfo.getCountryInfo().getCountryCode());
				writeElement(writer, namingPrefix, "FormerCountryName",
						birthInfo.getCountryInfo().getFormerCountryName());
				writer.writeEndElement();
			}
			writer.writeEndElement();
		}
	}

	/**
	 * FATCA BirthInfo, with every element in sfa.
	 */
	private void writeBirthInfo(XMLStreamWriter writer, ch.section11.tr.fatcaxml2.PersonPartyType.BirthInfo birthInfo)
			throws XMLStreamException {
		if (Objects.nonNull(birthInfo)) {
			writer.writeStartElement(StreamHelper.sfa, "BirthInfo");
			writeElement(writer, StreamHelper.sfa, "BirthDate", birthInfo.getBirthDate());
			writeElement(writer, StreamHelper.sfa, "City", birthInfo.getCity());
			writeElement(writer, StreamHelper.sfa, "CitySubentity", birthInfo.getCitySubentity());
			if (Objects.nonNull(birthInfo.getCountryInfo())) {
				writer.writeStartElement(StreamHelper.sfa, "CountryInfo");
				writeElement(writer, StreamHelper.sfa, "CountryCode", birthInfo.getCountryInfo().getCountryCode());
				writeElement(writer, StreamHelper.sfa, "FormerCountryName",
						birthInfo.getCountryInfo().getFormerCountryName());
				writer.writeEndElement();
			}
			writer.writeEndElement();
		}
	}

	/**
	 * Writes each controlling person through writeControllingPerson; a null list writes nothing,
	 * and null entries are skipped there.
	 */
	protected void writeControllingPersonList(XMLStreamWriter writer, List<ControllingPersonType> controllingPersonList	, String nameSpacePrefix)
			throws XMLStreamException {
		if (Objects.nonNull(controllingPersonList)) {
			for (ControllingPersonType controllingPersonType : controllingPersonList) {
				writeControllingPerson(writer, controllingPersonType, nameSpacePrefix);
			}
		}
	}

	/**
	 * Each owner is written via writeSubstantialOwner, which skips null entries.
	 */
	private void writeSubstantialOwnerList(XMLStreamWriter writer, List<SubstantialOwnerType> substOwnerList)
			throws XMLStreamException {
		if (Objects.nonNull(substOwnerList)) {
			for (SubstantialOwnerType substOwner : substOwnerList) {
				writeSubstantialOwner(writer, substOwner);
			}
		}
	}

	/**
	 * Writes SubstantialOwner in ftc2, holding the owner's FATCA Individual, Organisation, or
	 * both.
	 */
	private void writeSubstantialOwner(XMLStreamWriter writer, SubstantialOwnerType substOwner)
			throws XMLStreamException {
		if (Objects.nonNull(substOwner)) {
			writer.writeStartElement(StreamHelper.ftc2, "SubstantialOwner");
			writeIndividual(writer, substOwner.getIndividual());
			writeOrganisation(writer, substOwner.getOrganisation());
			writer.writeEndElement();
		}
	}

	/**
	 * Writes ControllingPerson with the person's Individual and then CtrlgPersonType when it is
	 * set, all in crsNamespace.
	 */
	private void writeControllingPerson(XMLStreamWriter writer, ControllingPersonType controllingPersonType, String crsNamespace)
			throws XMLStreamException {
		if (Objects.nonNull(controllingPersonType)) {
			writer.writeStartElement(crsNamespace, "ControllingPerson");
			writeIndividual(writer, controllingPersonType.getIndividual(), crsNamespace);
			if (Objects.nonNull(controllingPersonType.getCtrlgPersonType())) {
				writeElement(writer, crsNamespace, "CtrlgPersonType", controllingPersonType.getCtrlgPersonType().value());
			}
			writer.writeEndElement();
		}
	}

	/**
	 * Writes every CRS payment as a Payment element in the given namespace; writePayment skips
	 * null payments.
	 */
	protected void writePaymentList(XMLStreamWriter writer, List<PaymentType> paymentList, String nameSpacePrefix) throws XMLStreamException {
		if (Objects.nonNull(paymentList)) {
			for (PaymentType paymentType : paymentList) {
				writePayment(writer, nameSpacePrefix, "Payment", paymentType);
			}
		}
	}

	/**
	 * FATCA payments, always written in ftc2.
	 */
	private void writeFATCAPaymentList(XMLStreamWriter writer, List<ch.section11.tr.fatcaxml2.PaymentType> paymentList)
			throws XMLStreamException {
		if (Objects.nonNull(paymentList)) {
			for (ch.section11.tr.fatcaxml2.PaymentType paymentType : paymentList) {
				writePayment(writer, StreamHelper.ftc2, "Payment", paymentType);
			}
		}
	}


}
