package ch.section11.tr.model.sei;

import ch.section11.tr.model.config.ConfigurationWrapper;

import java.io.File;
import java.util.Objects;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlRootElement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds setting for the SEI
 *
 */
@XmlRootElement(name="SEI")
public class SEIConfiguration {
    static final Logger logger = LoggerFactory.getLogger(SEIConfiguration.class);

    /**
     * Values are held in JavaFX properties so UI controls can bind to them. The String getters
     * turn an unset value into "".
     */
    private final StringProperty fiNumber = new SimpleStringProperty();
    private final StringProperty contactEmail =  new SimpleStringProperty();
    private final StringProperty workingDirectory = new SimpleStringProperty();
    
    /**
     * @return the fiNumber
     */
    public StringProperty getFiNumberProperty() {
        return fiNumber;
    }
    
    /**
     * @return the contactEmail
     */
    public StringProperty getContactEmailProperty() {
        return contactEmail;
    }
    
    /**
	 * @return the workingDirectory
	 */
	public StringProperty getWorkingDirectoryProperty() {
		return workingDirectory;
	}

    /**
     * @return the fiNumber
     */
    public String getFiNumber() {
        // getValueSafe returns "" for an unset or null property, so these getters never return
        // null.
        return fiNumber.getValueSafe();
    }
    
    /**
     * @return the contactEmail
     */
    public String getContactEmail() {
        return contactEmail.getValueSafe();
    }
    
    
	/**
	 * @return the workingDirectory
	 */
	public String getWorkingDirectory() {
		return workingDirectory.getValueSafe();
	}
	
	/**
     * @param value the fiNumber to set
     */
    public void sgetFiNumber(String value) {
        // Passing null clears the value. The getter then returns "".
        this.fiNumber.setValue(value);
    }

    /**
     * @param value the fiNumber to set
     */
    public void setFiNumber(String value) {
        this.fiNumber.setValue(value);
    }

    /**
     * @param value the contactEmail to set
     */
    public void setContactEmail(String value) {
        this.contactEmail.setValue(value);
    }
    
	/**
	 * @param value the workingDirectory to set
	 */
	public void setWorkingDirectory(String value) {
		this.workingDirectory.setValue(value);
	}
    

    /**
     * Saves the data to an xml file
     * @param file File to save the data
     * @return true if successful
     */
    public boolean saveConfigurationDataToFile(File file) {

        // A null file is reported by returning false, not by an exception.
        if (file == null) {
            logger.error("passed file parameter was null");
            return false;
        }
        logger.info("Saving configuration to file: " + file.getAbsolutePath());

 
		try {
			// SEIConfiguration is registered explicitly because JAXB cannot learn the wrapper's
			// generic type at runtime.
			JAXBContext context =
			        JAXBContext.newInstance(ConfigurationWrapper.class, SEIConfiguration.class);
			       Marshaller m = context.createMarshaller();
			        m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
			        
			        ConfigurationWrapper<SEIConfiguration> wrapper = new ConfigurationWrapper<SEIConfiguration>();
			        wrapper.setConfiguration(this);
			        // The wrapper is written rather than this object, and loadFromFile expects
			        // exactly this wrapping.
			        m.marshal(wrapper, file);
			        
			        return true;

		} catch (Exception e) {
			// Every failure, including I/O and JAXB errors, is logged and turned into false.
			logger.error("Could not write data from file:\n" + file.getAbsolutePath(),e);	
			return false;
		}
    
    }
    
    /**
     * Loads the configuration data from a file
     * @param configFile 
     * @return true if successful
     */
    public boolean loadFromFile(File configFile) {
        // A missing file returns false and leaves the current values untouched.
        if (Objects.isNull(configFile) || (!configFile.exists())) {
            logger.error("passed file parameter was null or file does not exist");
            return false;
        } else {
            logger.debug("Loading configuration from file: " + configFile.getAbsolutePath());
        }
        try {
			JAXBContext context = JAXBContext.newInstance(ConfigurationWrapper.class, SEIConfiguration.class);
			  Unmarshaller um = context.createUnmarshaller();
			  // The cast is unchecked because of erasure. A file with a different root fails with
			  // ClassCastException, which is caught below.
			  @SuppressWarnings("unchecked")
			  ConfigurationWrapper<SEIConfiguration> wrapper = (ConfigurationWrapper<SEIConfiguration>) um.unmarshal(configFile);
			  SEIConfiguration confi = wrapper.getConfiguration();
			  // Values are copied into this instance instead of replacing it, so existing bindings
			  // to the properties stay valid.
			  this.setConfig(confi);
			  
			  return true;
		} catch (Exception e) {
			logger.error("Could not load data from file:\n" + configFile.getAbsolutePath(),e);	
			return false;
		}
        

    }
    
    /**
     * Writes all properties of a passed SEIConfiguration object to this instance
     * @param c SEIConfiguration
     */
    private void setConfig(SEIConfiguration c) {
        // Values that were unset in the file arrive as "" through the getters and overwrite the
        // current values with empty strings.
        this.contactEmail.setValue(c.getContactEmail());
        this.fiNumber.setValue(c.getFiNumber());
        this.workingDirectory.setValue(c.getWorkingDirectory());

    }    

}
