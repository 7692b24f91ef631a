/*
 * Writes CRS OECD reports, and a small wrapper document carrying base64 content, as pretty-printed
 * UTF-8 XML files, then checks a report against the matching CRS schema. Both writers build a StAX
 * writer with CRSEscapingWriterFactory installed and a two-space indent. On any exception they log
 * it, add a message to the caller's error list, return false and hand a partly written file to
 * IncompleteFiles.remove. Report export goes through ExportSequenceGuard.run before the
 * write-and-validate step.
 */
package ch.section11.stream;

import ch.section11.tr.crs.CRSOECD;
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

public class CRSOECDStreamHelper extends BaseCRSStreamHelper implements 
		XMLExporter<CRSOECD>, XMLImporter<CRSOECD> {

	private static final Logger logger = LoggerFactory
			.getLogger(CRSOECDStreamHelper.class);
	
	@Override
	public CRSOECD importPayload(File xmlPayload, int type,	ArrayList<String> errors) {
		return null;
	}

	/**
	 * Builds an envioArchivo root in a default namespace with id and contenido children. The
	 * children carry no namespace of their own, so in the XML they fall under the root's default
	 * namespace. A null or blank id or content leaves that child out.
	 */
	public boolean writeArchivo(String id, String base64Content, File xmlOutFile,
			ArrayList<String> errors) {
		
		boolean retVal = true;


			// opened turns true only once the stream is created, so a failure to create the file
			// removes nothing.
			boolean opened = false;
			try (OutputStream out = new FileOutputStream(
					xmlOutFile);) {
				opened = true;
				DataOutputStream dos = new DataOutputStream(out);
				XMLOutputFactory factory2 = XMLOutputFactory2.newInstance();
				new CRSEscapingWriterFactory().installOn(factory2);
				XMLStreamWriter writer = new PrettyPrintXMLStreamWriter(
						factory2.createXMLStreamWriter(dos,
								StandardCharsets.UTF_8.name()), 2);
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
				if (opened)
					IncompleteFiles.remove(xmlOutFile);
			}

		return retVal;
	}

	@Override
	public boolean exportPayload(CRSOECD payload, File xmlPayload,
			ArrayList<String> errors) {
		return ExportSequenceGuard.run(payload, errors,
				() -> exportPayloadChecked(payload, xmlPayload, errors));
	}

	/**
	 * Returns true only if the file was written and, where a schema applies, validation passed. A
	 * null payload adds an error and returns false without touching the file.
	 */
	private boolean exportPayloadChecked(CRSOECD payload, File xmlPayload,
			ArrayList<String> errors) {

		boolean retVal = true;

		if (Objects.nonNull(payload)) {

			boolean opened = false;
			try (OutputStream out = new FileOutputStream(
					xmlPayload);) {
				opened = true;
				DataOutputStream dos = new DataOutputStream(out);
				XMLOutputFactory factory2 = XMLOutputFactory2.newInstance();
				new CRSEscapingWriterFactory().installOn(factory2);
				XMLStreamWriter writer = new PrettyPrintXMLStreamWriter(
						factory2.createXMLStreamWriter(dos,
								StandardCharsets.UTF_8.name()), 2);
				writer.writeStartDocument(StandardCharsets.UTF_8.name(), "1.0");

				writeCRSOECD(writer, payload, false);

				writer.writeEndDocument();

			} catch (Exception e) {
				logger.error("Error writing file: {}", xmlPayload, e);
				errors.add("Error writing file: " + xmlPayload + ", Reason: " + e.getLocalizedMessage());
				retVal = false;
				if (opened)
					IncompleteFiles.remove(xmlPayload);
			}
		} else {
			errors.add("Cannot write empty/null OECD report");
			retVal = false;
		}

		logger.debug("Validating against schema: CRS.xsd");

		// Validation runs only after a successful write to a non-null file.
		if (retVal && !Objects.isNull(xmlPayload)) {

			ValidateXMLCmd validateCmd = new ValidateXMLCmd();
			String xsdPath = null, xsdPathClass = null;

			// Reports for UY, DE and AL skip schema checking. For other targets only versions 1.0
			// and 2.0 have a schema here, so other versions return the write result as it stands.
			switch (getReportFor()) {
			case UY:
			case DE:
			case AL:
				break;
			default:
				try {
					if (crs1_version.equalsIgnoreCase(getCrsVersion())) {
						// Each schema is given both as a classpath resource path and as a relative
						// file path. The errors list is passed along, and isValid becomes the
						// return value.
						xsdPathClass = "/ch/section11/tr/xsd/crs/CrsXML_v1.0.xsd";
						xsdPath = "resources/xsd/crs/CrsXML_v1.0.xsd";
						retVal = validateCmd.invoke(xmlPayload.getPath(),
								xsdPathClass, xsdPath, errors).isValid();
					} else if (crs2_version.equalsIgnoreCase(getCrsVersion())) {
						xsdPathClass = "/ch/section11/tr/xsd/crs2/CrsXML_v2.0.xsd";
						xsdPath = "resources/xsd/crs2/CrsXML_v2.0.xsd";
						retVal = validateCmd.invoke(xmlPayload.getPath(),
								xsdPathClass, xsdPath, errors).isValid();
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
