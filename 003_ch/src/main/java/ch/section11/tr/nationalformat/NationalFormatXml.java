/*
 * Static helpers for the national XML formats. marshalToFile writes a JAXB object using the shared
 * context cache and the FATCA character handler. unmarshalSecure reads a file through a stream
 * reader from SecureXml. messageOf turns an exception chain into one line for the error lists.
 * Write failures come back as false plus a message, not as an exception, and a file left half
 * written is deleted.
 */
package ch.section11.tr.nationalformat;

import ch.section11.tr.util.IncompleteFiles;
import ch.section11.tr.xml.FatcaXmlCharacterHandler;
import ch.section11.tr.xml.JaxbCache;
import ch.section11.tr.xml.JaxbEscaping;
import ch.section11.tr.xml.SecureXml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Objects;

import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reading and writing of the national CRS XML formats (Hong Kong, Macao, Luxembourg).
 */
public final class NationalFormatXml {

	private static final Logger logger = LoggerFactory.getLogger(NationalFormatXml.class);

	private NationalFormatXml() {
	}

	/**
	 * Writes the payload as formatted UTF-8 XML. On failure the message goes to errors, a
	 * partly written file is removed and false is returned.
	 */
	public static <T> boolean marshalToFile(T payload, Class<T> type, File xmlFile, List<String> errors) {
		// Together these flags tell the finally block whether the marshaller left an unfinished
		// file behind; a failure while the marshaller is being built leaves any earlier file
		// untouched.
		boolean opened = false;
		boolean written = false;
		try {
			Marshaller m = JaxbCache.context(type).createMarshaller();
			m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
			m.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
			JaxbEscaping.install(m, new FatcaXmlCharacterHandler());
			// opened only now, since opening truncates an existing file
			try (OutputStream out = new FileOutputStream(xmlFile)) {
				opened = true;
				m.marshal(payload, out);
				written = true;
			}
			logger.debug("XML payload file generated {}", xmlFile.getAbsolutePath());
			return true;
		} catch (JAXBException | IOException e) {
			logger.error("Exception writing payload XML report file {}", xmlFile.getAbsolutePath(), e);
			if (Objects.nonNull(errors)) {
				errors.add("Exception writing payload XML report file " + xmlFile.getAbsolutePath() + ": " + messageOf(e));
			}
			return false;
		} finally {
			if (opened && !written) {
				IncompleteFiles.remove(xmlFile);
			}
		}
	}

	/**
	 * Unmarshals the file through a reader that resolves no external entities (XXE).
	 */
	public static Object unmarshalSecure(File xmlFile, Unmarshaller unmarshaller)
			throws JAXBException, XMLStreamException, IOException {
		try (InputStream in = new FileInputStream(xmlFile)) {
			XMLStreamReader reader = SecureXml.newXMLInputFactory().createXMLStreamReader(in);
			// The inner finally closes the reader before try-with-resources closes the file stream
			// under it, even when unmarshalling throws.
			try {
				return unmarshaller.unmarshal(reader);
			} finally {
				closeQuietly(reader);
			}
		}
	}

	/**
	 * Closes the reader (which is no AutoCloseable); null and failures are ignored.
	 */
	public static void closeQuietly(XMLStreamReader reader) {
		if (Objects.nonNull(reader)) {
			try {
				reader.close();
			} catch (XMLStreamException e) {
				logger.debug("Closing the XML reader failed", e);
			}
		}
	}

	/**
	 * The most specific message of the exception and its causes (a JAXB exception often carries
	 * it in its linked exception); the class name if none has one.
	 */
	public static String messageOf(Throwable e) {
		String message = null;
		Throwable t = e;
		while (Objects.nonNull(t)) {
			if (Objects.nonNull(t.getLocalizedMessage()) && !t.getLocalizedMessage().trim().isEmpty()) {
				message = t.getLocalizedMessage();
			}
			// A JAXBException's linked exception is followed before its cause. The loop keeps the
			// last non-blank message, so the deepest one wins: a JAXBException without a message
			// that links to a parse error returns the parse error's text.
			Throwable next = (t instanceof JAXBException && Objects.nonNull(((JAXBException) t).getLinkedException()))
					? ((JAXBException) t).getLinkedException() : t.getCause();
			// Stops when an exception names itself as the next one.
			t = next == t ? null : next;
		}
		return Objects.nonNull(message) ? message : (Objects.nonNull(e) ? e.getClass().getSimpleName() : "");
	}

	/**
	 * The name shown for a person: "surname, forename" ("&lt;null&gt;" for a missing surname,
	 * "NFN" for a missing forename).
	 */
	public static String personName(String surname, String forename) {
		return (Objects.nonNull(surname) ? surname : "<null>") + ", " + (Objects.nonNull(forename) ? forename : "NFN");
	}
}
