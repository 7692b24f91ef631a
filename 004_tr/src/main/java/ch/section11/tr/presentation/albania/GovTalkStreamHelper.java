/*
 * Writes a GovTalk envelope file around an already signed OECD message. writeGovTalkMessage first
 * rewrites the signed text: it drops a leading XML declaration, restores the namespace order of
 * the OecdMessage start tag to the order the presenter wrote, and moves the Signature element
 * ahead of the MessageSpec. It then streams the envelope through a pretty-printing StAX writer
 * whose text escaping is replaced, so the OECD markup goes out as markup while the other values
 * are escaped by escapeText. Header, GovTalkDetails and Body are written in that order. A failure
 * while writing is logged, added to errors and returned as false.
 */
package ch.section11.tr.presentation.albania;

import ch.section11.stream.CRSOECDStreamHelper;
import ch.section11.tr.util.BaseUtils;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import javafx.util.Pair;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.apache.cxf.staxutils.PrettyPrintXMLStreamWriter;
import org.codehaus.stax2.XMLOutputFactory2;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GovTalkStreamHelper extends CRSOECDStreamHelper {

	static final Logger logger = LoggerFactory.getLogger(GovTalkStreamHelper.class);
	
	public GovTalkStreamHelper() {}

	/**
	 * Returns true unless writing the file throws, and appends to errors only in that case. A null
	 * base64Content skips the rewriting step.
	 */
	public boolean writeGovTalkMessage(
			String clazz, 
			String qualifier, 
			String function, 
			String transactionID,
			String auditID,
			String correlationID,
			String senderID,
			String password,
			String method,
			String instituteName,
			String spokenName,
			String nuis,
			String base64Content,
			File xmlOutFile,
			ArrayList<String> errors) {
		
		
		boolean retVal = true;
		
		if (base64Content != null) {
			if (base64Content.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>")) {
				base64Content = base64Content.substring("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>".length());
			}
			
			base64Content = base64Content.replace("<OecdMessage xmlns:cfc=\"urn:oecd:ties:commontypesfatcacrs:v1\" xmlns:crs=\"urn:oecd:ties:crs:v1\" xmlns:ftc=\"urn:oecd:ties:fatca:v1\" xmlns:stf=\"urn:oecd:ties:stf:v4\">", 
					"<OecdMessage xmlns:crs=\"urn:oecd:ties:crs:v1\" xmlns:cfc=\"urn:oecd:ties:commontypesfatcacrs:v1\" xmlns:stf=\"urn:oecd:ties:stf:v4\" xmlns:ftc=\"urn:oecd:ties:fatca:v1\">");
			base64Content = reorderSignature(base64Content);
		}
		
		try(OutputStream out = new FileOutputStream(xmlOutFile);){
			
	        DataOutputStream dos = new DataOutputStream(out);

	        XMLOutputFactory factory = XMLOutputFactory2.newInstance();
	        // Replaces the writer's text escaper. writeGovTalkBody passes the OECD XML through
	        // writeCharacters, and that XML must come out as markup. All other text values are
	        // escaped with escapeText before they are written.
	        factory.setProperty(XMLOutputFactory2.P_TEXT_ESCAPER, new EmptyEscapingWriterFactory());
	        XMLStreamWriter writer = new PrettyPrintXMLStreamWriter(factory.createXMLStreamWriter(dos,
					"UTF-8"), 2);
	        
			writer.writeStartDocument("UTF-8", "1.0");
			writer.writeStartElement("GovTalkMessage ");
				// An empty prefix declares the default namespace, so the unprefixed children
				// belong to it; MessageRequest later declares a default of its own.
				writer.writeNamespace("", "http://www.govtalk.gov.uk/CM/envelope");
				writeElement(writer, null, "EnvelopeVersion", "2.0");
				
				writer.writeStartElement("Header");
					// The audit ID is passed before the transaction ID here, matching this
					// method's parameter order rather than the order of writeGovTalkMessage's
					// parameters.
					writeGovTalkMessageDetails(
							clazz, 
							qualifier, 
							function, 
							auditID,
							transactionID,
							correlationID,
							writer);			
					writeGovTalkSenderDetails(
							senderID, 
							password, 
							method, 
							writer);
				writer.writeEndElement(); 
				
				writeGovTalkDetails(writer, spokenName);
				
				writeGovTalkBody(instituteName, base64Content, nuis, writer);
				
			writer.writeEndElement(); 
			writer.writeEndDocument();
				          
		}catch(Exception e){
			logger.error("Error writing file: "+xmlOutFile, e);
			errors.add("Error writing file: "+xmlOutFile+", Reason: "+e.getMessage());
			retVal = false;
		}
		return retVal;
	}
	
	/**
	 * Splits the text into the part before <crs:MessageSpec>, the whole Signature element, and the
	 * part from MessageSpec up to the signature, then joins them as header, signature, rest and a
	 * closing OecdMessage tag. Anything after </Signature> is replaced by that tag. Example: "<O>"
	 * + "<crs:MessageSpec>M" + "<Signature xmlns..>S</Signature></OecdMessage>" becomes
	 * "<O><Signature xmlns..>S</Signature><crs:MessageSpec>M</OecdMessage>". It relies on all
	 * three tags being present, with the signature after the MessageSpec.
	 */
	private String reorderSignature(String base64Content) {
		if (base64Content != null) {
			int startSignature = base64Content.indexOf("<Signature xmlns");
			
			int endSignature = base64Content.indexOf("</Signature>");
			
			int msgSpecStart = base64Content.indexOf("<crs:MessageSpec>");
			
			String header = base64Content.substring(0, msgSpecStart);
			String signature = base64Content.substring(startSignature, endSignature+"</Signature>".length());
			String withoutSignature = base64Content.substring(msgSpecStart,startSignature);
		
			base64Content = header
					+signature
					+withoutSignature
					+"</OecdMessage>";
		}
		
		return base64Content;
	}

	/**
	 * Escaping is done by hand because the writer's own text escaping is replaced. The ampersand
	 * is replaced first so the entities added afterwards are not escaped again: "A&B<1>" becomes
	 * "A&amp;B&lt;1&gt;". Quotes are left as they are, and null passes through.
	 */
	private static String escapeText(String value) {
		if (value == null) {
			return null;
		}
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

//	<Body>
//    <MessageRequest xmlns="http://dpt.gov.al">
//      <OECDMessage></OECDMessage>
//      <FinancialInstitutionName></FinancialInstitutionName>
//      <NUIS></NUIS>
//      <SendDateTime></SendDateTime>
//    </MessageRequest>
//  </Body>
	private void writeGovTalkBody(String instituteName, String oecdContent, String nuis, XMLStreamWriter writer) throws XMLStreamException {

		writer.writeStartElement("Body");
			writer.writeStartElement("MessageRequest");
				writer.writeNamespace("", "http://dpt.gov.al");
				writer.writeCharacters(oecdContent);
			    writeElement(writer, null, "FinancialInstitutionName", escapeText(instituteName));
			   	if (nuis != null && !nuis.isEmpty()) {
			   		writeElement(writer, null, "NUIS", escapeText(nuis));
			   	}
			   	writeElement(writer, null, "SendDateTime", new BaseUtils().now().toXMLFormat());
			writer.writeEndElement();
		writer.writeEndElement();
	}
	
//	<GovTalkDetails>
//    <Keys>
//      <Key Type="SpokeName"></Key>
//    </Keys>
//  </GovTalkDetails>
	private void writeGovTalkDetails(XMLStreamWriter writer, String spokenName) throws XMLStreamException {
		writer.writeStartElement("GovTalkDetails");
			writer.writeStartElement("Keys");
				writeElement(writer, null, "Key", escapeText(spokenName), new Pair<>("Type", "SpokeName"));
			writer.writeEndElement();
		writer.writeEndElement();
	}
	
//	<SenderDetails>
//    <IDAuthentication>
//      <SenderID></SenderID>
//      <Authentication>
//        <Method></Method>
//        <Value></Value>
//      </Authentication>
//    </IDAuthentication>
//  </SenderDetails>
	private void writeGovTalkSenderDetails(
			String senderID, 
			String password, 
			String method, 
			XMLStreamWriter writer) throws XMLStreamException {
		
		writer.writeStartElement("SenderDetails");
			writer.writeStartElement("IDAuthentication");
				writeElement(writer, null, "SenderID", escapeText(senderID));
				writer.writeStartElement("Authentication");
					writeElement(writer, null, "Method", escapeText(method));
					writeElement(writer, null, "Value", escapeText(password));
				writer.writeEndElement();
			writer.writeEndElement();
		writer.writeEndElement();
	}
	
//	<MessageDetails>
//    <Class></Class>
//    <Qualifier></Qualifier>
//    <Function></Function> 
//    <AuditID></AuditID>
//    <TransactionID></TransactionID>
//    <CorrelationID></CorrelationID>
//  </MessageDetails>
	private void writeGovTalkMessageDetails(
			String clazz, 
			String qualifier, 
			String function,
			String auditID,
			String transactionID,
			String correlationID,
			XMLStreamWriter writer) throws XMLStreamException {
		
		writer.writeStartElement("MessageDetails");
			writeElement(writer, null, "Class", escapeText(clazz));
			writeElement(writer, null, "Qualifier", escapeText(qualifier));
			writeElement(writer, null, "Function", escapeText(function));
			writeElement(writer, null, "AuditID", escapeText(auditID));
			writeElement(writer, null, "TransactionID", escapeText(transactionID));
			writeElement(writer, null, "CorrelationID", escapeText(correlationID));
		writer.writeEndElement(); 
	}
}
