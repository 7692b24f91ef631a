/*
 * Writes this object to an XML file, marshalled inside a ConfigurationWrapper so that the file's
 * root is the wrapper element and this object sits under its configuration element. A null file
 * and any failure while writing are only logged, and the caller is not told.
 */
package ch.section11.tr.model.config;

import ch.section11.tr.xml.JaxbCache;

import java.io.File;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;
import javax.xml.bind.annotation.XmlRootElement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@XmlRootElement(name = "Base")
public class BaseConfig {
    private static final Logger logger = LoggerFactory.getLogger(BaseConfig.class);

    /**
     * Saves this configuration data to a file
     * @param file the file to save to
     */
    public void saveConfigurationDataToFile(File file) {
        if (file == null) {
            logger.error(  "passed file parameter was null");
            return;
        }

        logger.info(  "Saving configuration to file: {}", file.getAbsolutePath());
        try {

            // The context is built for both the wrapper and this class, because the wrapper's
            // configuration property is typed only by a type variable.
            JAXBContext context = JaxbCache.context(ConfigurationWrapper.class,
                    BaseConfig.class);

            // save trsuite configuration data to xml file
            Marshaller m = context.createMarshaller();
            m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);

            ConfigurationWrapper<BaseConfig> wrapper = new ConfigurationWrapper<>();
            wrapper.setConfiguration(this);
            m.marshal(wrapper, file);
        } catch (Exception e) {
            logger.error  ("Could not write data from file:\n{}", file.getAbsolutePath(), e);
        }
    }
}
