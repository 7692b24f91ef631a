/*
 * Chooses how a report file becomes a tree. The file is parsed with dom4j, and its root element's
 * qualified name and version attribute are matched against XMLReportType. Only a CARF root gets
 * CarfXMLToTreeConverter; every other type, including unknown, gets NullToTreeFactory. Parsing
 * runs with external entities and external DTD loading switched off. A read failure is logged and
 * reported as UNKNOWN instead of being thrown.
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
import org.xml.sax.SAXException;

public class XML2TreeConverterFactory {

    private static final Logger logger = LogManager.getLogger();

    public static Function<File, CarfRootTreeItem> createFactory(final File file, final DashboardPresenter dashboardPresenter) {
        // A null or unreadable file gives UNKNOWN, so the caller still receives a usable
        // NullToTreeFactory.
        final XMLReportType type = determineType(file);
        switch (type) {
            case CARF:
                return new CarfXMLToTreeConverter(dashboardPresenter);
            case AEOI_UK:
            case CRS_OECD_2:
            case CRS_OECD:
            case UNKNOWN:
            default:
                return new NullToTreeFactory(dashboardPresenter);
        }

    }

    public static XMLReportType determineType(final File file) {
        XMLReportType type = XMLReportType.UNKNOWN;
        if (file != null) {
            final SAXReader reader = new SAXReader();
            try {
                // The features must be set before read. If the parser does not support one,
                // setFeature throws SAXException, which the catch below logs, leaving the type
                // UNKNOWN.
                disableExternalEntities(reader);
                final Document document = reader.read(file);
                final Element root = document.getRootElement();
                if (root != null) {
                    type = getXmlReportType(root);
                }
            } catch (final Exception e) {
                logger.error("error loading document: " + file.getAbsolutePath(), e);
            }
        }
        return type;
    }

    /**
     * Runs the same guarded parse as determineType and wraps the detected type, UNKNOWN on a null
     * file or a failure, in an AnalyzeTaskResult.
     */
    public static AnalyzeTaskResult determineTypeAndSendingCountry(final File file) {
        XMLReportType type = XMLReportType.UNKNOWN;
        CountryCodeType sendingCountry = null;
        if (file != null) {
            final SAXReader reader = new SAXReader();
            try {
                disableExternalEntities(reader);
                final Document document = reader.read(file);
                final Element root = document.getRootElement();
                if (root != null) {
                    type = getXmlReportType(root);
                    final CarfBasicXMLModelConverter converter = new CarfBasicXMLModelConverter();
                    converter.selectSingleNode(root, "carf:MessageSpec");
                }
            } catch (final Exception e) {
                logger.error("error loading document: " + file.getAbsolutePath(), e);
            }
        }
        return new AnalyzeTaskResult(type, sendingCountry);
    }

    // Prevents the parser from resolving external entities and DTDs of the loaded files.
    private static void disableExternalEntities(final SAXReader reader) throws SAXException {
        reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    }

    private static XMLReportType getXmlReportType(final Element root) {
        // A missing version attribute gives the empty string, which matches no entry and so yields
        // UNKNOWN. Matching uses the prefix text of the root name, so the same namespace under
        // another prefix is also UNKNOWN.
        final String crsVersion = root.valueOf("@version");
        final XMLReportType type = XMLReportType.match(root.getQualifiedName(), crsVersion);
        // For UNKNOWN this logs "N/A" for both fields, so the error line below adds the root's
        // actual local name and version.
        logger.debug("Detected report type:" + type.getRootElementName() + " version: " + type.getVersion());
        if (type == XMLReportType.UNKNOWN) {
            logger.error("Unknown Type found: " + root.getName() + " v: " + crsVersion);
        }
        return type;
    }
}
