/*
 * Loads an AEOI LUX XML file into its JAXB object using a cached JAXB context and the shared
 * secure unmarshal helper. It returns null when the file is null or loading fails. Failures are
 * logged with the full path and, when an error list is given, also added to it with the file name
 * and the exception message.
 */
package ch.section11.tr.crs.lux;

import ch.section11.tr.nationalformat.NationalFormatXml;
import ch.section11.tr.xml.JaxbCache;

import java.io.File;
import java.util.List;
import java.util.Objects;

import javax.xml.bind.Unmarshaller;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LuxUtils {

	private static final Logger logger = LoggerFactory.getLogger(LuxUtils.class);

	public final AEOILUX loadAEOICRSSFile(File xmlFile, List<String> errors) {
		AEOILUX retVal = null;
		// A null file returns null straight away, with no log entry and no message added to
		// errors.
		if (xmlFile == null) {
			return retVal;
		}
		try {
			Unmarshaller jaxbUnmarshaller = JaxbCache.context(AEOILUX.class).createUnmarshaller();
			// Save import regarding XXE
			retVal = (AEOILUX) NationalFormatXml.unmarshalSecure(xmlFile, jaxbUnmarshaller);
		} catch (Exception e) {
			logger.error("Error loading AEOI LUX File: " + xmlFile.getAbsolutePath(), e);
			if (Objects.nonNull(errors)) {
				errors.add("Error loading the AEOI LUX file " + xmlFile.getName() + ": "
						+ NationalFormatXml.messageOf(e));
			}
		}
		return retVal;
	}
}
