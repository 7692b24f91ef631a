/*
 * Writes the header fields of a PostFinanceConfiguration as a small UTF-8 XML file named
 * TRSuiteArchiveMetadata. It uses a Woodstox-style StAX factory with a custom text escaper and an
 * indenting writer, plus the writeElement helper from the parent class. Failures are logged and
 * reported through the boolean result instead of being thrown.
 */
package ch.section11.tr.presentation.postfinance;

import ch.section11.stream.CRSOECDStreamHelper;
import ch.section11.tr.presentation.albania.GovTalkEscapingWriterFactory;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import javafx.util.Pair;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamWriter;

import org.apache.cxf.staxutils.PrettyPrintXMLStreamWriter;
import org.codehaus.stax2.XMLOutputFactory2;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PostFinanceStreamHelper extends CRSOECDStreamHelper{
	
	static final Logger logger = LoggerFactory.getLogger(PostFinanceStreamHelper.class);

	/**
	 * Writes the archive metadata of the given configuration as XML.
	 * 
	 * @param metadata the configuration whose values are written
	 * @param xmlOutFile the target file
	 * @return true if there occurred no errors on writing
	 */
	public boolean writeTRSuiteArchiveMetadata(PostFinanceConfiguration metadata, File xmlOutFile) {
		// Stays true unless the catch block runs.
		boolean retVal = true;
		
		// try-with-resources closes the file stream even on error; any exception in the setup or
		// in writing is caught below.
		try(OutputStream out = new FileOutputStream(xmlOutFile)){
			final DataOutputStream dos = new DataOutputStream(out);
			
			final XMLOutputFactory factory2 = XMLOutputFactory2.newInstance();
			// Every text value is escaped by GovTalkEscapingWriterFactory instead of the factory's
			// default escaping.
			factory2.setProperty(XMLOutputFactory2.P_TEXT_ESCAPER, new GovTalkEscapingWriterFactory());
			
			// Wraps the raw writer so the output is indented by two spaces for each level.
			final XMLStreamWriter writer = new PrettyPrintXMLStreamWriter(factory2.createXMLStreamWriter(dos, "UTF-8"), 2);
			writer.writeStartDocument("UTF-8", "1.0");
			writer.writeStartElement("TRSuiteArchiveMetadata");
			// Declares the xsi prefix before using it for the noNamespaceSchemaLocation attribute
			// that names the schema.
			writer.writeNamespace("xsi", "http://www.w3.org/2001/XMLSchema-instance");
			writer.writeAttribute("http://www.w3.org/2001/XMLSchema-instance", "noNamespaceSchemaLocation",
					"TRSuiteArchiveMetadata.xsd");
			
			// The element names and order are fixed here and do not always match the getters, for
			// example partnerNo is written as partnerNr. They must stay in step with the
			// referenced schema.
			writeElement(writer, null, "MandantID", metadata.getMandantID(), new Pair[0]);
			writeElement(writer, null, "Receiver", metadata.getReceiver(), new Pair[0]);
			writeElement(writer, null, "producer", metadata.getProducer(), new Pair[0]);
			writeElement(writer, null, "geschaeftsfall", metadata.getGeschaeftsfall(), new Pair[0]);
			writeElement(writer, null, "caseType", metadata.getCaseType(), new Pair[0]);
			// The boolean is written as the text "true" or "false".
			writeElement(writer, null, "isNOK", Boolean.valueOf(metadata.isIsNOK()).toString(), new Pair[0]);
			writeElement(writer, null, "partnerNr", metadata.getPartnerNo(), new Pair[0]);
			writeElement(writer, null, "userID", metadata.getUserID(), new Pair[0]);
			
			writer.writeEndElement();
			writer.writeEndDocument();
			
		}catch(Exception e) {
			logger.error("Error writing file: "+xmlOutFile, e);
			retVal = false;
		}
		return retVal;
	}

}
