/*
 * Loads an XML file into a FATCAOECD object by JAXB unmarshalling through a stream reader from
 * SecureXml, and reports any load failure as a null result.
 */
package ch.section11.tr.fatca.legacy;

import ch.section11.tr.xml.JaxbCache;
import ch.section11.tr.xml.SecureXml;

import de.obleria.ideasy.fatca.FATCAOECD;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Form8966Utils {
	private static final Logger logger = LoggerFactory.getLogger(Form8966Utils.class);

	public final FATCAOECD loadFatcaOecdFile(File xmlFile) {
		FATCAOECD retVal = null;

		// A null file returns null before any stream is opened.
		if (xmlFile == null)
			return null;
		try (InputStream in = new FileInputStream(xmlFile);){
			Unmarshaller jaxbUnmarshaller = JaxbCache.context(FATCAOECD.class).createUnmarshaller();
			XMLStreamReader r = SecureXml.newXMLInputFactory().createXMLStreamReader(in);
			try {
				retVal = (FATCAOECD) jaxbUnmarshaller.unmarshal(r);
			} finally {
				// The stream reader is closed here; the input stream is closed by the
				// try-with-resources.
				r.close();
			}
		} catch (JAXBException | XMLStreamException | IOException e) {
			// On any parse or I/O failure the path is logged and null is returned, the same result
			// as for a null file.
			logger.error("Error loading FATCAOECD File: {}", xmlFile.getAbsolutePath(), e);
		}
		return retVal;
	}
}
