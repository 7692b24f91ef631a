/*
 * Writes the PostFinance settings as a small TRSuiteArchiveMetadata XML document and extends
 * CRSOECDStreamHelper, whose writeElement it calls. The single method opens the output file,
 * builds a pretty-printing StAX writer and emits the root element, a schema reference and eight
 * fixed child elements, then reports success as a boolean.
 */
package ch.section11.tr.presentation.postfinance;

import ch.section11.stream.CRSOECDStreamHelper;
import ch.section11.tr.presentation.albania.EmptyEscapingWriterFactory;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamWriter;

import org.apache.cxf.staxutils.PrettyPrintXMLStreamWriter;
import org.codehaus.stax2.XMLOutputFactory2;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PostFinanceStreamHelper extends CRSOECDStreamHelper {

    // logger initialization
    static final Logger logger = LoggerFactory.getLogger(PostFinanceStreamHelper.class);

    public boolean writeTRSuiteArchiveMetadata(PostFinanceConfiguration metadata, File xmlOutFile) {
    // write archive metadata

        boolean retVal = true;
        // Try-with-resources closes the file stream on both the normal and the failing path; an
        // existing file at this path is overwritten.
        try (OutputStream out = new FileOutputStream(xmlOutFile)) {
            DataOutputStream dos = new DataOutputStream(out);
            XMLOutputFactory factory2 = XMLOutputFactory2.newInstance();
            // Swaps the factory's text escaper for the one EmptyEscapingWriterFactory supplies,
            // which controls how element text is escaped.
            factory2.setProperty(XMLOutputFactory2.P_TEXT_ESCAPER, new EmptyEscapingWriterFactory());

            // Wraps the UTF-8 writer so the output is indented by two spaces per level.
            XMLStreamWriter writer = new PrettyPrintXMLStreamWriter(
                    factory2.createXMLStreamWriter(dos, "UTF-8"), 2);

            writer.writeStartDocument("UTF-8", "1.0");

            writer.writeStartElement("TRSuiteArchiveMetadata");
            // Declares the xsi prefix first so the next attribute can use it to name
            // TRSuiteArchiveMetadata.xsd as the schema without a namespace.
            writer.writeNamespace("xsi", "http://www.w3.org/2001/XMLSchema-instance");

            writer.writeAttribute(
                    "http://www.w3.org/2001/XMLSchema-instance",
                    "noNamespaceSchemaLocation",
                    "TRSuiteArchiveMetadata.xsd");

            // Element order and exact names, mixed case included, are fixed here, and each element
            // is written with a null namespace.
            writeElement(writer, null, "MandantID", metadata.getMandantID());
            writeElement(writer, null, "Receiver", metadata.getReceiver());
            writeElement(writer, null, "producer", metadata.getProducer());
            writeElement(writer, null, "geschaeftsfall", metadata.getGeschaeftsfall());
            writeElement(writer, null, "caseType", metadata.getCaseType());
            // Turns the flag into the text true or false.
            writeElement(writer, null, "isNOK", Boolean.valueOf(metadata.isIsNOK()).toString());
            writeElement(writer, null, "partnerNr", metadata.getPartnerNo());
            writeElement(writer, null, "userID", metadata.getUserID());

            writer.writeEndElement();
            writer.writeEndDocument();
        } catch (Exception e) {
            // Any failure, such as a missing directory, is logged with the file path and makes the
            // method return false; an early failure can leave a partly written file behind.
            logger.error("Error writing file: " + xmlOutFile, e);
            retVal = false;
        }

        return retVal;
    }

}
