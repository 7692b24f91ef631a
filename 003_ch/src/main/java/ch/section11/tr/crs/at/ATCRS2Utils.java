/*
 * Unmarshals an XML file into a CrsNational object through JAXB, using a context from JaxbCache,
 * and reports a failed parse both to the log and to the caller's error list.
 */
package ch.section11.tr.crs.at;

import ch.section11.tr.crs2.at.CrsNational;
import ch.section11.tr.util.BaseUtils;
import ch.section11.tr.xml.JaxbCache;
import ch.section11.tr.xml.XMLImporter;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ATCRS2Utils extends BaseUtils implements XMLImporter<CrsNational> {
    private static final Logger logger = LoggerFactory.getLogger(ATCRS2Utils.class);

    @Override
    public CrsNational importPayload(File xmlPayload, int type, ArrayList<String> errors) {
        CrsNational retVal = null;

        // A null file returns null at once, and nothing is added to the error list.
        if (xmlPayload == null)
            return null;

        // A null list is replaced by a local one, so failure messages are then only logged and
        // never reach the caller.
        if (Objects.isNull(errors))
            errors = new ArrayList<String>();

        try {
            JAXBContext jaxbContext = JaxbCache.context(CrsNational.class);
            Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();

            retVal = (CrsNational) jaxbUnmarshaller.unmarshal(xmlPayload);
        } catch (JAXBException e) {
            // On a JAXBException the result stays null, and two entries are added in order: the
            // file path message, then the exception's localized message.
            logger.error("Error loading CrsNational File: {}", xmlPayload.getAbsolutePath(), e);
            errors.add("Error loading CrsNational File: " + xmlPayload.getAbsolutePath());
            errors.add(e.getLocalizedMessage());
        }

        return retVal;
    }
}
