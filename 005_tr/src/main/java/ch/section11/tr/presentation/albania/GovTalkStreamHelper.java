/*
 * Writes a GovTalk envelope XML file that carries a signed OecdMessage as raw markup.
 * writeGovTalkMessage first prepares the signed text: it strips the XML declaration, rewrites one
 * exact ordering of namespace declarations on the root element, and calls reorderSignature to
 * place Signature before MessageSpec. It then streams the header, sender details, GovTalkDetails
 * and body through a pretty-printing StAX writer wrapped around a stax2 writer that has a custom
 * text escaper. Failures are reported by adding to the caller's error list and returning false.
 */
package ch.section11.tr.presentation.albania;

import ch.section11.stream.CRSOECDStreamHelper;
import ch.section11.tr.util.BaseUtils;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.util.Pair;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.apache.cxf.staxutils.PrettyPrintXMLStreamWriter;
import org.codehaus.stax2.XMLOutputFactory2;
import org.codehaus.stax2.XMLStreamWriter2;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GovTalkStreamHelper extends CRSOECDStreamHelper {

    final static Logger logger = LoggerFactory
            .getLogger(GovTalkStreamHelper.class);

    /**
     * Returns true only when the whole document was written; when base64Content is null,
     * preparation is skipped and the body gets no OECD content.
     */
    public boolean writeGovTalkMessage(final String clazz,
                                       final String qualifier, final String function,
                                       final String transactionID, final String auditID,
                                       final String correlationID, final String senderID,
                                       final String password, final String method,
                                       final String instituteName, final String spokenName,
                                       final String nuis, String base64Content, final File xmlOutFile,
                                       final ArrayList<String> errors) {

        // Set to false only by the catch block; the early return for an unexpected structure
        // returns false directly.
        boolean retVal = true;

        // The declaration has to go because the content is embedded inside MessageRequest, and an
        // XML declaration may only appear at the start of a document.
        if (base64Content != null) {
            // strip the XML declaration and reorder the namespace
            // declarations of the OecdMessage root element
            base64Content = base64Content
                    .replaceFirst("^\\s*<\\?xml[^>]*\\?>", "");
            // Only a root tag with exactly this attribute order and spacing is rewritten; any
            // other form passes through unchanged.
            base64Content = base64Content
                    .replace(
                            "<OecdMessage xmlns:cfc=\"urn:oecd:ties:commontypesfatcacrs:v1\" xmlns:crs=\"urn:oecd:ties:crs:v1\" xmlns:ftc=\"urn:oecd:ties:fatca:v1\" xmlns:stf=\"urn:oecd:ties:stf:v4\">",
                            "<OecdMessage xmlns:crs=\"urn:oecd:ties:crs:v1\" xmlns:cfc=\"urn:oecd:ties:commontypesfatcacrs:v1\" xmlns:stf=\"urn:oecd:ties:stf:v4\" xmlns:ftc=\"urn:oecd:ties:fatca:v1\">");

            // Move the <Signature> element in front of <MessageSpec>.
            final String reordered = reorderSignature(base64Content);
            // Null means Signature, its closing tag or MessageSpec was not found; returning before
            // the stream opens means no output file is created.
            if (reordered == null) {
                errors.add("The signed OECD message has an unexpected structure "
                        + "(Signature or MessageSpec element not found). "
                        + "The GovTalk file was not written.");
                return false;
            }
            base64Content = reordered;
        }

        // The stream is closed whether writing succeeds or fails.
        try (OutputStream out = new FileOutputStream(xmlOutFile)) {
            DataOutputStream dos = new DataOutputStream(out);

            XMLOutputFactory factory = XMLOutputFactory2.newInstance();
            // The textEscaper property installs GovTalkEscapingWriterFactory to escape the text
            // content this writer produces.
            factory
                    .setProperty("org.codehaus.stax2.textEscaper",
                            new GovTalkEscapingWriterFactory());

            XMLStreamWriter2 base = (XMLStreamWriter2) factory
                    .createXMLStreamWriter(dos, "UTF-8");
            // The pretty printer indents by 2 and writes the regular elements, while base stays
            // available for raw output in writeGovTalkBody.
            final XMLStreamWriter writer = new PrettyPrintXMLStreamWriter(base,
                    2);

            writer.writeStartDocument("UTF-8", "1.0");

            /*
             * GovTalkMessage
             */
            writer.writeStartElement("GovTalkMessage ");

            /*
             * Handle namespace
             */
            writer.writeNamespace("", "http://www.govtalk.gov.uk/CM/envelope");

            /*
             * EnvelopeVersion
             */
            writeElement(writer, null, "EnvelopeVersion", "2.0");

            /*
             * Header
             */
            writer.writeStartElement("Header");
            /*
             * MessageDetails
             */
            writeGovTalkMessageDetails(clazz, qualifier, function, auditID,
                    transactionID, correlationID, writer);
            /*
             * SenderDetails
             */
            writeGovTalkSenderDetails(senderID, password, method, writer);

            // Header holds MessageDetails followed by SenderDetails; GovTalkDetails and Body
            // follow as its siblings.
            writer.writeEndElement(); // end header

            /*
             * GovTalkDetail
             */
            writeGovTalkDetails(writer, spokenName);

            /*
             * Body element
             */
            writeGovTalkBody(instituteName, base64Content, nuis, writer, base);
            writer.writeEndElement(); // GovTalkMessage

            writer.writeEndDocument();

            // Flushing before the stream closes pushes the buffered output into the file.
            writer.flush();

        } catch (Exception e) {
            // Any exception, including XML stream errors, is logged and recorded with its message,
            // and the method then returns false.
            logger.error("Error writing file: " + xmlOutFile, e);
            errors.add("Error writing file: " + xmlOutFile + ", Reason: "
                    + e.getMessage());

            retVal = false;
        }

        return retVal;
    }

    // Matches the start tag of a <Signature> element (optional prefix) and of a
    // <MessageSpec> element.
    private static final Pattern SIGNATURE_START = Pattern
            .compile("<(\\w+:)?Signature[\\s/>]");
    /**
     * As with Signature, the trailing whitespace, slash or ">" class stops longer names such as
     * MessageSpecX from matching, and group 1 captures an optional prefix.
     */
    private static final Pattern MESSAGE_SPEC_START = Pattern
            .compile("<(\\w+:)?MessageSpec[\\s/>]");

    /**
     * Moves the {@code <Signature>} element of the signed {@code <OecdMessage>}
     * content in front of {@code <MessageSpec>}. The element markup is kept
     * verbatim.
     *
     * @param content the signed OECD message content (XML declaration
     *                stripped); null yields null
     * @return the reordered content, or null if the {@code Signature} or
     *         {@code MessageSpec} element cannot be located
     */
    static String reorderSignature(final String content) {

        if (content == null) {
            return null;
        }

        final Matcher sig = SIGNATURE_START.matcher(content);
        final Matcher spec = MESSAGE_SPEC_START.matcher(content);
        // Only the first match of each pattern is used, so when there are several Signature
        // elements only the first one is moved.
        if (!sig.find() || !spec.find()) {
            return null;
        }

        final int startSignature = sig.start();
        // The closing tag reuses the start tag's prefix, so "<ds:Signature ..." is closed by
        // "</ds:Signature>"; a self-closing tag has no such closing tag and yields null.
        final String endTag = "</" + (sig.group(1) == null ? ""
                : sig.group(1)) + "Signature>";
        final int endSignature = content.indexOf(endTag, startSignature);
        if (endSignature < 0) {
            return null;
        }

        final int msgSpecStart = spec.start();
        if (startSignature < msgSpecStart) {
            // Signature already before MessageSpec -> nothing to reorder
            return content;
        }

        // Example: for A<MessageSpec>M</MessageSpec>B<ds:Signature>S</ds:Signature>C the result is
        // A, then the whole signature, then everything from MessageSpec up to the signature
        // including B, then C.
        final int afterSignature = endSignature + endTag.length();
        return content.substring(0, msgSpecStart)
                + content.substring(startSignature, afterSignature)
                + content.substring(msgSpecStart, startSignature)
                + content.substring(afterSignature);
    }

    private void writeGovTalkBody(final String instituteName,
                                  final String oecdContent, final String nuis,
                                  final XMLStreamWriter writer, XMLStreamWriter2 streamWriter)
            throws XMLStreamException {
        /*
         * Body
         */
        writer.writeStartElement("Body");

        /*
         * MessageRequest
         */
        writer.writeStartElement("MessageRequest");
        // MessageRequest declares its own default namespace for the elements written after it; the
        // signed content is then written through the stax2 writer with writeRaw, which outputs it
        // as markup without escaping.
        writer.writeNamespace("", "http://dpt.gov.al");

        /*
         * OECD content
         */
        if (oecdContent != null)
            streamWriter.writeRaw(oecdContent);

        /*
         * other
         */
        writeElement(writer, null, "FinancialInstitutionName", instituteName);

        // NUIS is left out entirely when it is null or empty, whereas the other body elements are
        // always written.
        if (nuis != null && !nuis.isEmpty()) {
            writeElement(writer, null, "NUIS", nuis);
        }

        // SendDateTime comes from BaseUtils at write time, not from any caller input.
        writeElement(writer, null, "SendDateTime", new BaseUtils().now()
                .toXMLFormat());
        writer.writeEndElement(); // MessageRequest

        writer.writeEndElement(); // Body
    }

    /**
     * Writes a single Key whose Type attribute is "SpokeName" and whose text is the spoken name.
     */
    private void writeGovTalkDetails(final XMLStreamWriter writer,
                                     final String spokenName) throws XMLStreamException {
        /*
         * GovTalkDetails
         */
        writer.writeStartElement("GovTalkDetails");

        /*
         * Keys
         */
        writer.writeStartElement("Keys");

        /*
         * Key
         */
        writeElement(writer, null, "Key", spokenName,
                new Pair[]{new Pair("Type", "SpokeName")});

        writer.writeEndElement(); // Keys
        writer.writeEndElement(); // GovTalkDetails

    }

    /**
     * Nests SenderID and an Authentication block with Method and Value inside IDAuthentication;
     * the three closing calls at the end unwind this innermost first.
     */
    private void writeGovTalkSenderDetails(final String senderID,
                                           final String password, final String method, final XMLStreamWriter writer)
            throws XMLStreamException {
        /*
         * SenderDetails
         */
        writer.writeStartElement("SenderDetails");

        /*
         * IDAuthentication
         */
        writer.writeStartElement("IDAuthentication");

        /*
         * SenderID
         */
        writeElement(writer, null, "SenderID", senderID);

        /*
         * Authentication
         */
        writer.writeStartElement("Authentication");

        /*
         * Method
         */
        writeElement(writer, null, "Method", method);

        /*
         * Value
         */
        writeElement(writer, null, "Value", password);

        writer.writeEndElement(); // Authentication
        writer.writeEndElement(); // IDAuthentication
        writer.writeEndElement(); // SenderDetails
    }

    /**
     * Fixes the element order as Class, Qualifier, Function, AuditID, TransactionID,
     * CorrelationID; the parameters put auditID before transactionID, and the caller passes them
     * in that order.
     */
    private void writeGovTalkMessageDetails(final String clazz,
                                            final String qualifier, final String function,
                                            final String auditID, final String transactionID,
                                            final String correlationID, final XMLStreamWriter writer)
            throws XMLStreamException {
        /*
         * MessageDetails
         */
        writer.writeStartElement("MessageDetails");
        /*
         * Class
         */
        writeElement(writer, null, "Class", clazz);

        /*
         * Qualifier
         */
        writeElement(writer, null, "Qualifier", qualifier);

        /*
         * Function
         */
        writeElement(writer, null, "Function", function);

        /*
         * AuditID
         */
        writeElement(writer, null, "AuditID", auditID);

        /*
         * TransactionID
         */
        writeElement(writer, null, "TransactionID", transactionID);

        /*
         * CorrelationID
         */
        writeElement(writer, null, "CorrelationID", correlationID);
        writer.writeEndElement(); // MessageDetails
    }

}
