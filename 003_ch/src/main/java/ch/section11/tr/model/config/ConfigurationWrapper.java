package ch.section11.tr.model.config;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Wraps a specific configuration class to enable JAXB processing of the
 * configuration objects
 *
 * @param <T> the configuration class to process
 */
@XmlRootElement(name = "TRSuite")
public class ConfigurationWrapper<T> {

    /**
     * The wrapped object's concrete class must be in the JAXBContext for the generic element to
     * bind.
     */
    private T configuration;

    @XmlElement(name = "configuration")
    public T getConfiguration() {
        return this.configuration;
    }

    public void setConfiguration(T config) {
        this.configuration = config;
    }
}
