/*
 * Writes an Austrian national CRS XML file, wrapping the inherited CRS body in a Crs_National root
 * with an Info_Daten header. A CRS v2 payload is first converted to the v1 model, and each write
 * goes through ExportSequenceGuard into writeChecked. writeChecked runs the Info_Daten check first
 * and adds every finding to the caller's errors list. If a finding is not a note, it adds a stop
 * line and writes nothing. Otherwise it streams the XML and validates it against the schema.
 * isStopped lets callers recognise that stop line afterwards.
 */
package ch.section11.stream;

import ch.section11.tr.crs.CRS2toCRS1Converter;
import ch.section11.tr.crs.CountryCodeType;
import ch.section11.tr.crs.CrsBodyType;
import ch.section11.tr.crs.OrganisationINType;
import ch.section11.tr.crs.at.AtInfoDatenCheck;
import ch.section11.tr.crs2.CRSOECD;
import ch.section11.tr.util.IncompleteFiles;
import ch.section11.tr.xml.ExportSequenceGuard;
import ch.section11.tr.xml.cmd.ValidateXMLCmd;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.apache.cxf.staxutils.PrettyPrintXMLStreamWriter;
import org.codehaus.stax2.XMLOutputFactory2;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * Austrian-specific writer for {@code Crs_National_v2.0.xsd}: extends
 * {@link CRSOECDStreamHelper} by the Austrian {@code Info_Daten} block
 * (Fastnr_Fon_Tn / Fastnr_Fi / Vers) and runs the Info_Daten check before
 * writing - errors reported by the check stop the export instead of producing
 * a file.
 * </p>
 */
public class ATStreamHelper extends CRSOECDStreamHelper {
	private static final Logger logger = LoggerFactory.getLogger(ATStreamHelper.class);

	/** namespace of the national CRS elements (prefix {@code p}) */
	public static final String p = "urn:oecd:ties:nationalcrs:v2";

	/** prefix of the error line emitted when an export was stopped, see {@link #isStopped(List)} */
	public static final String INFO_DATEN_STOPPED = "Export stopped: the Info_Daten check found errors (see above), the file was not written - correct the tax numbers in the AT tab or the IN of the Message Spec/Reporting FI (BMF ERR-F-001/002, ERR-DAC2-100006/100008): ";

	public void write(final File xmlOutFile, final String fastNrFonTn, final String fastNrFI, final String version, final boolean writeCorrMessRefID, final CRSOECD payload,
			final ArrayList<String> errors) {
		write(xmlOutFile, fastNrFonTn, fastNrFI, version, writeCorrMessRefID, new CRS2toCRS1Converter().convert(payload), errors);
	}

	public void write(final File xmlOutFile, final String fastNrFonTn, final String fastNrFI, final String version, final boolean writeCorrMessRefID,
			final ch.section11.tr.crs.CRSOECD payload, final ArrayList<String> errors) {
		ExportSequenceGuard.runVoid(payload, errors,
				() -> writeChecked(xmlOutFile, fastNrFonTn, fastNrFI, version, writeCorrMessRefID, payload, errors));
	}

	private void writeChecked(final File xmlOutFile, final String fastNrFonTn, final String fastNrFI, final String version,
			final boolean writeCorrMessRefID, final ch.section11.tr.crs.CRSOECD payload, final ArrayList<String> errors) {
		setReportFor(CountryCodeType.AT);
		setCrsVersion("2.0");

		// The sending company IN is passed as null when the payload or its MessageSpec is missing;
		// the reporting FI INs come from every body.
		final List<String> infoDaten = AtInfoDatenCheck.check(fastNrFonTn, fastNrFI,
				Objects.nonNull(payload) && Objects.nonNull(payload.getMessageSpec())
						? payload.getMessageSpec().getSendingCompanyIN()
						: null,
				reportingFiINs(payload));
		errors.addAll(infoDaten);
		if (hasInfoDatenErrors(infoDaten)) {
			// This line begins with "Export stopped: ", which is exactly what isStopped looks for.
			errors.add(INFO_DATEN_STOPPED + xmlOutFile.getName());
			logger.warn("AT export stopped, Info_Daten check reported errors: {}", xmlOutFile);
			return;
		}

		boolean opened = false;
		boolean written = false;
		// opened and written record how far writing got, so the catch block deletes only a file
		// that was created but left half-written.
		try (OutputStream out = new FileOutputStream(xmlOutFile)) {
			opened = true;
			final DataOutputStream dos = new DataOutputStream(out);
			final XMLOutputFactory factory = XMLOutputFactory2.newInstance();
			// Installed before createXMLStreamWriter is called on the factory, so it is in place
			// when the writer is made.
			new CRSEscapingWriterFactory().installOn(factory);
			final XMLStreamWriter writer = new PrettyPrintXMLStreamWriter(factory.createXMLStreamWriter(dos, StandardCharsets.UTF_8.name()), 2);
			writer.writeStartDocument(StandardCharsets.UTF_8.name(), "1.0");
			// Namespace declarations must come right after writeStartElement, before any child
			// content.
			writer.writeStartElement("p:Crs_National");
			writer.writeNamespace("cfc", "urn:oecd:ties:commontypesfatcacrs:v2");
			writer.writeNamespace("crs", "urn:oecd:ties:crs:v2");
			writer.writeNamespace("p", p);
			writer.writeNamespace("stf", "urn:oecd:ties:crsstf:v5");
			writeInfoDaten(fastNrFonTn, fastNrFI, version, writer);
			writeCRSOECD(writer, payload, writeCorrMessRefID);
			writer.writeEndElement();
			writer.writeEndDocument();
			written = true;

			// Validation runs after the document is fully written; its problems go into errors,
			// and if it throws, written is already true, so the file is kept.
			final ValidateXMLCmd validDat = new ValidateXMLCmd();
			validDat.invoke(xmlOutFile.getAbsolutePath(),
					"/ch/section11/tr/xsd/crs2/at/Crs_National_v2.0.xsd",
					"resources/xsd/crs2/at/Crs_National_v2.0.xsd", errors);
		} catch (Exception e) {
			logger.error("Error writing file: {}", xmlOutFile, e);
			errors.add("Error writing file: " + xmlOutFile + ", Reason: " + e.getLocalizedMessage());
			if (opened && !written) {
				IncompleteFiles.remove(xmlOutFile);
			}
		}
	}

	/**
	 * Whether the Info_Daten check reported an error that stops the export
	 * (findings starting with {@code Note: } are only notes).
	 */
	public static boolean hasInfoDatenErrors(final List<String> findings) {
		// A null list or null entries count as no error, e.g. ["Note: x"] gives false but ["Note:
		// x", "bad IN"] gives true.
		if (Objects.isNull(findings)) {
			return false;
		}
		for (String f : findings) {
			if (Objects.nonNull(f) && !f.startsWith("Note: ")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Whether the returned messages mark an export stopped by the Info_Daten
	 * check.
	 */
	public static boolean isStopped(final List<String> errors) {
		// Null lists and null entries are skipped; any message with the stop prefix, not only the
		// one from writeChecked, makes this true.
		if (Objects.isNull(errors)) {
			return false;
		}
		for (String e : errors) {
			if (Objects.nonNull(e) && e.startsWith("Export stopped: ")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Collects the IN value of each non-null IN of each ReportingFI, in body order, keeping
	 * duplicates and skipping null bodies or ReportingFIs; a null payload yields an empty list.
	 */
	private static List<String> reportingFiINs(final ch.section11.tr.crs.CRSOECD payload) {
		final List<String> ins = new ArrayList<>();
		if (Objects.isNull(payload)) {
			return ins;
		}
		for (CrsBodyType body : payload.getCrsBody()) {
			if (Objects.isNull(body) || Objects.isNull(body.getReportingFI())) {
				continue;
			}
			for (OrganisationINType in : body.getReportingFI().getIN()) {
				if (Objects.nonNull(in)) {
					ins.add(in.getValue());
				}
			}
		}
		return ins;
	}

	private void writeInfoDaten(final String fastNrFonTn, final String fastNrFI, final String version,
			final XMLStreamWriter writer) throws XMLStreamException {
		// The child elements are written in the order Fastnr_Fon_Tn, Fastnr_Fi, Vers, inside the p
		// namespace.
		writer.writeStartElement(p, "Info_Daten");
		writeElement(writer, p, "Fastnr_Fon_Tn", fastNrFonTn);
		writeElement(writer, p, "Fastnr_Fi", fastNrFI);
		writeElement(writer, p, "Vers", version);
		writer.writeEndElement();
	}
}
