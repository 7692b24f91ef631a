/*
 * Writes CRS OECD payloads and Base64 archive envelopes as indented UTF-8 XML through a StAX
 * writer that has the CRS escaping factory installed. exportPayload runs the content checks that
 * apply to the reporting country, then hands the write to ExportSequenceGuard. The guard's
 * callback writes the file and validates it against a schema chosen by reporting country and CRS
 * version. Each failure is logged, appended to the caller's errors list and reported as false, and
 * a file left half written is passed to IncompleteFiles.remove.
 */
package ch.section11.stream.crs3;

import ch.section11.stream.CRSEscapingWriterFactory;
import ch.section11.tr.crs3.CRSOECD;
import ch.section11.tr.crs3.CountryCodeType;
import ch.section11.tr.crs3.Crs3Utils;
import ch.section11.tr.util.IncompleteFiles;
import ch.section11.tr.xml.ExportSequenceGuard;
import ch.section11.tr.xml.XMLExporter;
import ch.section11.tr.xml.XMLImporter;
import ch.section11.tr.xml.cmd.ValidateXMLCmd;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Objects;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamWriter;

import org.apache.cxf.staxutils.PrettyPrintXMLStreamWriter;
import org.codehaus.stax2.XMLOutputFactory2;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CRS3OECDStreamHelper extends BaseCRS3StreamHelper implements XMLExporter<CRSOECD>, XMLImporter<CRSOECD> {
	private static final Logger logger = LoggerFactory.getLogger(CRS3OECDStreamHelper.class);

	@Override
	public CRSOECD importPayload(File xmlPayload, int type, ArrayList<String> errors) {
		return null;
	}

	/**
	 * writes an envioArchivo file using Java stax2
	 * 
	 * @param id            of archivo
	 * @param base64Content base64 binary content
	 * @param xmlOutFile    xml Out File
	 * @param errors        errors
	 */
	public boolean writeArchivo(String id, String base64Content, File xmlOutFile, ArrayList<String> errors) {
		boolean retVal = true;
		// This flag is set only once the FileOutputStream is open, so the catch removes a partial
		// file but has nothing to remove when opening itself failed.
		boolean opened = false;
		try (OutputStream out = new FileOutputStream(xmlOutFile)) {
			opened = true;
			DataOutputStream dos = new DataOutputStream(out);
			XMLOutputFactory factory = XMLOutputFactory2.newInstance();
			// The escaping factory is installed before createXMLStreamWriter is called, because
			// the writer is built from this factory.
			new CRSEscapingWriterFactory().installOn(factory);
			// Wraps the writer so that output is indented with a step of 2.
			XMLStreamWriter writer = new PrettyPrintXMLStreamWriter(
					factory.createXMLStreamWriter(dos, StandardCharsets.UTF_8.name()), 2);
			writer.writeStartDocument(StandardCharsets.UTF_8.name(), "1.0");
				writer.writeStartElement("envioArchivo");
				writer.writeNamespace("", "http://dgi.gub.uy/crs");
				writeElement(writer, null, "id", id);
				writeElement(writer, null, "contenido", base64Content);
				writer.writeEndElement();
			writer.writeEndDocument();
		} catch (Exception e) {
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
	 * Writes the XML payload by using Java stax2 and validates the XML schema.
	 */
	@Override
	public boolean exportPayload(CRSOECD payload, File xmlPayload, ArrayList<String> errors) {

		// message type check, not applied for UY
		if (!CountryCodeType.UY.equals(getReportFor()) && !Crs3Utils.checkOecdMessageType(payload, errors)) {
			// UY reports skip this message type check and the country code check below; any other
			// country stops at the first check that fails.
			return false;
		}

		// country code check, not applied for UY
		if (!CountryCodeType.UY.equals(getReportFor())
				&& !Crs3Utils.checkOecdCountryCodes(payload, errors, "an OECD CRS XML file")) {
			return false;
		}

		// reject national controlling person types
		if (!Crs3Utils.checkNoNationalCtrlgPersonType(payload, errors)) {
			// This check applies to every reporting country.
			return false;
		}

		// for AL CRS 1.0 output, report values that do not exist in CRS 1
		if (CountryCodeType.AL.equals(getReportFor()) && "1.0".equalsIgnoreCase(getCrsVersion())) {
			// The result is not used, so these findings only add messages to errors and never stop
			// the export.
			Crs3Utils.reportValuesNotInCrs1(payload, errors);
		}

		// The actual write runs as a callback inside ExportSequenceGuard, which also receives the
		// payload and the errors list.
		return ExportSequenceGuard.run(payload, errors, () -> exportPayloadChecked(payload, xmlPayload, errors));
	}

	private boolean exportPayloadChecked(CRSOECD payload, File xmlPayload, ArrayList<String> errors) {
		boolean retVal = true;
		// write xml file with stax2
		if (Objects.nonNull(payload)) {
			boolean opened = false;

			try (OutputStream out = new FileOutputStream(xmlPayload)) {
				opened = true;
				DataOutputStream dos = new DataOutputStream(out);
				XMLOutputFactory factory = XMLOutputFactory2.newInstance();
				new CRSEscapingWriterFactory().installOn(factory);
				XMLStreamWriter writer = new PrettyPrintXMLStreamWriter(
						factory.createXMLStreamWriter(dos, StandardCharsets.UTF_8.name()), 2);
				writer.writeStartDocument(StandardCharsets.UTF_8.name(), "1.0");
				writeCRSOECD(writer, payload, false);
				writer.writeEndDocument();
			} catch (Exception e) {
				logger.error("Error writing file: {}", xmlPayload, e);
				errors.add("Error writing file: " + xmlPayload + ", Reason: " + e.getLocalizedMessage());
				retVal = false;
				if (opened) {
					IncompleteFiles.remove(xmlPayload);
				}
			}
		} else {
			errors.add("Cannot write empty/null OECD report");
		}

		// validate XML against XML schema
		logger.debug("Validating against schema: CRS.xsd");
		// Schema validation runs only when writing succeeded and a target file exists; otherwise
		// the result is false.
		if (retVal && !Objects.isNull(xmlPayload)) {
			ValidateXMLCmd cmd = new ValidateXMLCmd();
			switch (getReportFor()) {
			// DE output is not schema-validated, so retVal keeps the outcome of the write.
			case DE:
				break;
			case AL:
				try {
					// AL output is checked against the CRS 1.0 schema; isValid becomes the result,
					// and an exception during validation becomes an error entry and false.
					retVal = cmd.invoke(xmlPayload.getPath(), "/ch/section11/tr/xsd/crs/CrsXML_v1.0.xsd", "resources/xsd/crs/CrsXML_v1.0.xsd", errors).isValid();
				} catch (Exception e) {
					errors.add("Error during XML validation: " + e.getMessage());
					retVal = false;
				}
				break;
			case UY:
				try {
					// UY picks the domestic CRS 3.0 schema when isCrs3Output holds and the
					// domestic CRS 2.0 schema otherwise.
					if (isCrs3Output()) {
						retVal = cmd.invoke(xmlPayload.getPath(), "/ch/section11/tr/xsd/crs3/uy/CrsXML_v3.0_Domestico_v3.0.xsd", "resources/xsd/crs3/uy/CrsXML_v3.0_Domestico_v3.0.xsd", errors).isValid();
					} else {
						retVal = cmd.invoke(xmlPayload.getPath(), "/ch/section11/tr/xsd/crs2/uy/CrsXML_v2.0_Domestico_2.2.xsd", "resources/xsd/crs2/uy/CrsXML_v2.0_Domestico_2.2.xsd", errors).isValid();
					}
				} catch (Exception e) {
					errors.add("Error during XML validation: " + e.getMessage());
					retVal = false;
				}
				break;
			default:
				try {
					// Only version "2.0", in any letter case, selects the CRS 2.0 schema; any
					// other version, such as "3.0" or "1.0", or null, falls through to CRS 3.0.
					if ("2.0".equalsIgnoreCase(getCrsVersion())) {
						retVal = cmd.invoke(xmlPayload.getPath(), "/ch/section11/tr/xsd/crs2/CrsXML_v2.0.xsd", "resources/xsd/crs2/CrsXML_v2.0.xsd", errors).isValid();
					} else {
						retVal = cmd.invoke(xmlPayload.getPath(), "/ch/section11/tr/xsd/crs3/CrsXML_v3.0.xsd", "resources/xsd/crs3/CrsXML_v3.0.xsd", errors).isValid();
					}
				} catch (Exception e) {
					errors.add("Error during XML validation: " + e.getMessage());
					retVal = false;
				}
				break;
			}
		} else {
			retVal = false;
		}
		return retVal;
	}
}
