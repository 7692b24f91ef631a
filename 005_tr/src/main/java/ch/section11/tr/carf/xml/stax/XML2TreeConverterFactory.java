/*
 * Parses an XML report file with dom4j to find its report type and, optionally, its transmitting
 * country, and picks the converter that turns such a file into a tree. The root element name and
 * its version attribute are matched through XMLReportType.match. Any read or parse failure is
 * logged and yields UNKNOWN instead of an exception. createFactory maps CARF to a
 * CarfXMLToTreeConverter and every other type to a NullToTreeFactory, both returned as a
 * File-to-CarfRootTreeItem function.
 */
package ch.section11.tr.carf.xml.stax;

import ch.section11.tr.carf.CountryCodeType;
import ch.section11.tr.carf.dashboard.DashboardPresenter;
import ch.section11.tr.carf.treeitem.CarfRootTreeItem;
import ch.section11.tr.carf.xmlloader.AnalyzeTaskResult;

import java.io.File;
import java.util.function.Function;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class XML2TreeConverterFactory {

	private static final Logger logger = LogManager.getLogger();

    public static Function<File, CarfRootTreeItem> createFactory(final File file, final DashboardPresenter dashboardPresenter) {
    	// The file is parsed here only to classify it; the returned function gets its file as the
    	// argument when applied.
    	XMLReportType type = determineType(file);
    	
    	switch(type) {
    	case CARF : return new CarfXMLToTreeConverter(dashboardPresenter);
    	// Every non-CARF type, including UNKNOWN from a null or unreadable file, gets
    	// NullToTreeFactory.
    	default : return new NullToTreeFactory(dashboardPresenter);
    	}
    }

	/**
	 * read the xml file and determine its report type
	 */
    public static XMLReportType determineType (final File file) {
    	// Stays UNKNOWN for a null file, a read error or a document without a root element.
    	XMLReportType type = XMLReportType.UNKNOWN;
	    if (file != null) {
	        SAXReader reader = SAXReader.createDefault();
	        try {
	            Document doc = reader.read(file);
	            Element rootElement = doc.getRootElement();
	            if (rootElement != null) {
	            	type = getXmlReportType(rootElement);
	            }
	        } catch (Exception e) {
	            logger.error("error loading document: " + file.getAbsolutePath(), e);
	        }
	    }
	    return type;
    }

	/**
	 * Like {@link #determineType(File)} but also extracts
	 * {@code MessageSpec/TransmittingCountry}.
	 */
	public static AnalyzeTaskResult determineTypeAndSendingCountry(final File file) {
		XMLReportType type = XMLReportType.UNKNOWN;
		// Stays null when MessageSpec or TransmittingCountry is missing, empty after trimming, or
		// not a known CountryCodeType. The detected type is kept in all these cases.
		CountryCodeType sendingCountry = null;
		if (file != null) {
			SAXReader reader = SAXReader.createDefault();
			try {
				Document doc = reader.read(file);
				Element rootElement = doc.getRootElement();
				if (rootElement != null) {
					type = getXmlReportType(rootElement);
					// A missing MessageSpec gives null, which childByLocalName passes through, so
					// the TransmittingCountry lookup also returns null.
					Element messageSpec = childByLocalName(rootElement, "MessageSpec");
					Element transmittingCountry = childByLocalName(messageSpec, "TransmittingCountry");
					if (transmittingCountry != null && !transmittingCountry.getTextTrim().isEmpty()) {
						try {
							// fromValue throws IllegalArgumentException for a value with no
							// matching constant; that is only logged as a warning.
							sendingCountry = CountryCodeType.fromValue(transmittingCountry.getTextTrim());
						} catch (IllegalArgumentException e) {
							logger.warn("Unknown TransmittingCountry: " + transmittingCountry.getTextTrim());
						}
					}
				}
			} catch (Exception e) {
				// An exception raised after the type was set still returns that type, with a null
				// country.
				logger.error("error loading document: " + file.getAbsolutePath(), e);
			}
		}
		return new AnalyzeTaskResult(type, sendingCountry);
	}

	private static XMLReportType getXmlReportType(Element rootElement) {
		// The version attribute is read without a namespace. If it is absent, match returns
		// UNKNOWN, so a CARF_OECD root without a version counts as unknown.
		String version = rootElement.attributeValue("version");
		XMLReportType type = XMLReportType.match(rootElement.getName(), version);
		logger.debug("Detected report type:" + type.getRootElementName() + " version: " + type.getVersion());
		if (type == XMLReportType.UNKNOWN) {
			logger.error("Unknown Type found: " + rootElement.getName() + " v: " + version);
		}
		return type;
	}

	// Namespace-tolerant child lookup by local name
	private static Element childByLocalName(Element parent, String localName) {
		if (parent == null) {
			return null;
		}
		// dom4j getName is the local name without prefix, so prefixed and unprefixed MessageSpec
		// both match. The first matching direct child wins, and deeper descendants are not
		// searched.
		for (Object o : parent.elements()) {
			Element e = (Element) o;
			if (localName.equals(e.getName())) {
				return e;
			}
		}
		return null;
	}
}
