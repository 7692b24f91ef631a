/*
 * Detects the kind of work item an XML file holds by streaming only up to its root element and
 * looking up that element's local name in SupportedWorkItemsEnum.
 */
package ch.section11.tr.model.main;

import ch.section11.tr.xml.SecureXml;

import java.io.FileInputStream;
import java.io.InputStream;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WorkItemUtils
{
	private static final Logger  logger   = LoggerFactory.getLogger(WorkItemUtils.class);

	public static final SupportedWorkItemsEnum readXmlFile(String filePath){
		XMLInputFactory inputFactory = SecureXml.newXMLInputFactory();
		try (InputStream in = new FileInputStream(filePath)){
			XMLStreamReader parser = inputFactory.createXMLStreamReader(in);
			while(parser.hasNext()){
				// Events before the first element, such as start-document and comments, are
				// skipped. A root of SEI_ROOT returns SEI_ROOT. An unknown root, a file with no
				// element, or an unreadable file returns null, and a failure is also logged.
				switch(parser.getEventType()){
				case XMLStreamConstants.START_ELEMENT:
					return SupportedWorkItemsEnum.fromValue(parser.getLocalName());
				default:
					parser.next();
					break;
				}
			}
		}catch(Exception e){
			logger.error("Cannot detect type of {}", filePath);
		}
		return null;
	}

}
