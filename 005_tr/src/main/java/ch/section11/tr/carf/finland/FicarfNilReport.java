/*
 * Builds a FICARF nil-report XML file for a single RCASP, identified by one Finnish identifier
 * that serves as both the SendingEntityIN and the TIN. A report is made by forEntity or
 * forIndividual, can have its timestamp fixed with withTimestamp, and is then serialised by toXml,
 * which checks the required fields first. The MessageRefId, the DocRefId and the file name are
 * recomputed on each call from the same fields, so the file name and the XML content agree.
 */
package ch.section11.tr.carf.finland;

import ch.section11.stream.CRSEscapingWriterFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.Objects;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.apache.cxf.staxutils.PrettyPrintXMLStreamWriter;
import org.codehaus.stax2.XMLOutputFactory2;

/**
 * Finnish FICARF nil report: a minimal FICARF file with one RCASP (its Y-tunnus
 * and name), a Message Spec with the nil-report MessageTypeIndic FICARF703 and
 * a DocSpec for the RCASP.
 */
public final class FicarfNilReport {

    /** Namespace of the FICARF (CARF) XML schema. */
    public static final String NAMESPACE = "urn:oecd:ties:ficarf:v1";

    /** Namespace of the shared FICARF types. */
    public static final String STF_NAMESPACE = "urn:oecd:ties:ficarfstf:v5";

    /** Conventional prefix of {@link #NAMESPACE}. */
    public static final String PREFIX = "ficarf";

    /** Value of the version attribute of the root element. */
    public static final String SCHEMA_VERSION = "1.0";

    /** MessageTypeIndic of the nil report. */
    public static final String NIL_INDIC = "FICARF703";

    /**
     * Written as raw bytes before the stream writer exists; writeStartDocument is never called, so
     * this is the only declaration in the output.
     */
    public static final String XML_DECLARATION = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";

    private String yTunnus;
    private String entityName;
    private String firstName;
    private String middleName;
    private String lastName;
    private String contact;
    private String reportingYear;
    private int runningNumber;
    /**
     * Written unchanged into the DocSpec; no shown method changes it.
     */
    private String docTypeIndic = "OECD1";
    /**
     * Defaults to the moment of construction, so two toXml calls on one report share a timestamp.
     */
    private LocalDateTime timestamp = LocalDateTime.now();

    /** Nil report of an entity RCASP with the given Y-tunnus and legal name. */
    public static FicarfNilReport forEntity(String fiTin, String entityName, String contact,
            String reportingYear, int runningNumber) {
        // Each text is trimmed and a blank one becomes null, so a whitespace-only name counts as
        // absent in every later check.
        FicarfNilReport report = new FicarfNilReport();
        report.yTunnus = trim(fiTin);
        report.entityName = trim(entityName);
        report.contact = trim(contact);
        report.reportingYear = trim(reportingYear);
        report.runningNumber = runningNumber;
        return report;
    }

    /** Nil report of an individual RCASP with the given Finnish TIN and name. */
    public static FicarfNilReport forIndividual(String fiTin, String firstName, String middleName, String lastName,
            String contact, String reportingYear, int runningNumber) {
        // Reuses forEntity with no entity name, so isIndividual is decided by the name parts
        // alone.
        FicarfNilReport report = forEntity(fiTin, null, contact, reportingYear, runningNumber);
        report.firstName = trim(firstName);
        report.middleName = trim(middleName);
        report.lastName = trim(lastName);
        return report;
    }

    /** MessageRefId built from the Y-tunnus, the reporting year and the running number. */
    public String getMessageRefId() {
        // Only the Y-tunnus, the year and the running number feed this value; the timestamp does
        // not.
        return FinlandCarf.messageRefId("FICARF", yTunnus, reportingYear, runningNumber);
    }

    /** DocRefId of the RCASP element. */
    public String getDocRefId() {
        return FinlandCarf.docRefId(getMessageRefId(), "RCASP", 1);
    }

    /** File name derived from the MessageRefId. */
    public String getFileName() {
        return FinlandCarf.fileName(getMessageRefId());
    }

    /** Whether the RCASP is reported as an individual (no entity name given). */
    public boolean isIndividual() {
        // With only a first name this is true, but toXml still rejects the report because it needs
        // a last name when there is no entity name.
        return entityName == null && (firstName != null || lastName != null);
    }

    /** Overrides the Timestamp - for reproducible files. */
    public FicarfNilReport withTimestamp(LocalDateTime timestamp) {
        this.timestamp = Objects.requireNonNull(timestamp);
        return this;
    }

    /** Serialises the nil report as a FICARF XML file. */
    public String toXml() {
        // For example, a reporting year of "24" or "2024-12" fails the four-digit test. An
        // individual needs a last name.
        if (yTunnus == null || reportingYear == null || !reportingYear.matches("\\d{4}")
                || (entityName == null && lastName == null)) {
            throw new IllegalStateException("The FICARF nil report needs the business ID (Y-tunnus) of the RCASP, its name and the reporting year");
        }
        // Stream and I/O errors are rethrown as IllegalStateException, the same type as the check
        // above. CarfFinlandActions.createNilReport therefore handles both with one catch.
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try {
                XMLOutputFactory factory = XMLOutputFactory2.newInstance();
                // install the project's character escaping on the writers
                new CRSEscapingWriterFactory().installOn(factory);
                raw.write(XML_DECLARATION.getBytes(StandardCharsets.UTF_8));
                // Indents nested elements by 2, wrapping the writer that already has the escaping
                // installed.
                XMLStreamWriter writer = new PrettyPrintXMLStreamWriter(
                        factory.createXMLStreamWriter(raw, "UTF-8"), 2);
                writer.writeStartElement(PREFIX, "FICARF", NAMESPACE);
                writer.writeNamespace(PREFIX, NAMESPACE);
                writer.writeNamespace("stf", STF_NAMESPACE);
                writer.writeAttribute("version", SCHEMA_VERSION);

                writer.writeStartElement(PREFIX, "MessageSpec", NAMESPACE);
                // element skips null or empty values, so Contact is left out when none was given,
                // while SendingEntityIN is always present after the check.
                element(writer, "SendingEntityIN", yTunnus);
                element(writer, "MessageType", "FICARF");
                element(writer, "Contact", contact);
                element(writer, "MessageRefId", getMessageRefId());
                element(writer, "MessageTypeIndic", NIL_INDIC);
                // Only the year is stored, so the period is always the last day of that year, e.g.
                // "2024" becomes 2024-12-31.
                element(writer, "ReportingPeriod", reportingYear + "-12-31");
                element(writer, "Timestamp", FinlandCarf.timestamp(timestamp));
                writer.writeEndElement();

                writer.writeStartElement(PREFIX, "CARFBody", NAMESPACE);

                writer.writeStartElement(PREFIX, "RCASP", NAMESPACE);
                writer.writeStartElement(PREFIX, "RCASP_ID", NAMESPACE);
                // Individuals get a fixed ResCountryCode of FI. A missing first name is written as
                // NFN, and MiddleName is left out when absent.
                if (isIndividual()) {
                    writer.writeStartElement(PREFIX, "Individual", NAMESPACE);
                    element(writer, "ResCountryCode", "FI");
                    tin(writer);
                    writer.writeStartElement(PREFIX, "Name", NAMESPACE);
                    element(writer, "FirstName", firstName == null ? "NFN" : firstName);
                    element(writer, "MiddleName", middleName);
                    element(writer, "LastName", lastName);
                    writer.writeEndElement();
                    writer.writeEndElement();
                } else {
                    // Reached only with an entity name: the check requires an entity name or a
                    // last name, and a last name without an entity name takes the individual
                    // branch.
                    writer.writeStartElement(PREFIX, "Entity", NAMESPACE);
                    tin(writer);
                    element(writer, "Name", entityName);
                    writer.writeEndElement();
                }
                writer.writeEndElement();

                // DocSpec of the RCASP
                writer.writeStartElement(PREFIX, "DocSpec", NAMESPACE);
                // The DocSpec children are in the stf namespace and are written directly rather
                // than through element, so they are never skipped.
                writer.writeStartElement("stf", "DocTypeIndic", STF_NAMESPACE);
                writer.writeCharacters(docTypeIndic);
                writer.writeEndElement();
                writer.writeStartElement("stf", "DocRefId", STF_NAMESPACE);
                writer.writeCharacters(getDocRefId());
                writer.writeEndElement();
                writer.writeEndElement();

                // Closes RCASP, CARFBody and the FICARF root, innermost first.
                writer.writeEndElement();
                writer.writeEndElement();
                writer.writeEndElement();
                writer.writeEndDocument();
                // The writer is flushed and closed before the buffer is read, so the last end tags
                // are included in the bytes.
                writer.flush();
                writer.close();
                return new String(raw.toByteArray(), StandardCharsets.UTF_8);
            } finally {
                raw.close();
            }
        } catch (XMLStreamException | IOException e) {
            throw new IllegalStateException("The FICARF nil report could not be created: " + e.getMessage(), e);
        }
    }

    /**
     * For both entities and individuals the TIN is the Y-tunnus, always marked as issued by FI.
     */
    private void tin(XMLStreamWriter writer) throws javax.xml.stream.XMLStreamException {
        writer.writeStartElement(PREFIX, "TIN", NAMESPACE);
        writer.writeAttribute("issuedBy", "FI");
        writer.writeCharacters(yTunnus);
        writer.writeEndElement();
    }

    /**
     * Null or empty values produce no element at all, not an empty one.
     */
    private static void element(XMLStreamWriter writer, String name, String value) throws javax.xml.stream.XMLStreamException {
        if (value != null && !value.isEmpty()) {
            writer.writeStartElement(PREFIX, name, NAMESPACE);
            writer.writeCharacters(value);
            writer.writeEndElement();
        }
    }

    private static String trim(String value) {
        return Objects.isNull(value) || value.trim().isEmpty() ? null : value.trim();
    }
}
