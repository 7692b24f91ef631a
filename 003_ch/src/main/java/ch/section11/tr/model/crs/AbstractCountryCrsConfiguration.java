/*
 * Base for country CRS configuration classes. It keeps the working directory, the IN value and the
 * Excel config file and sheet as JavaFX string properties, and saves or loads the whole concrete
 * object as XML inside a ConfigurationWrapper. The type parameter is the concrete subclass, which
 * lets self() hand the right type to the wrapper and lets loadFromFile pass a correctly typed copy
 * to setConfig. Loading unmarshals a fresh instance, and setConfig then copies its values into
 * this one; subclasses extend setConfig to copy their own fields. Both file methods log failures
 * and return false instead of throwing.
 */
package ch.section11.tr.model.crs;

import ch.section11.tr.model.config.ConfigurationWrapper;
import ch.section11.tr.xml.JaxbCache;
import ch.section11.tr.xml.JaxbFiles;

import java.io.File;
import java.util.Objects;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlTransient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>Base configuration class to hold information specific to a country's CRS
 * processing.</p>
 *
 */
@XmlTransient
public abstract class AbstractCountryCrsConfiguration<T extends AbstractCountryCrsConfiguration<T>>
implements BaseCRSConfig<T> {

	/**
	 * The logger is looked up on every call using the runtime class, so messages carry the
	 * concrete subclass's name.
	 */
	private Logger logger(){return LoggerFactory.getLogger(getClass());}

	/**
	 * All four properties start empty, and the getters use getValueSafe, so a property set to null
	 * reads back as an empty string. For example, setIN(null) followed by getIN() yields "".
	 */
	private final StringProperty workingDirectory = new SimpleStringProperty("");
	private final StringProperty in = new SimpleStringProperty("");
	private final StringProperty excelConfigFile = new SimpleStringProperty("");
	private final StringProperty excelConfigSheet = new SimpleStringProperty("");


	/**
	 * <p>Default constructor needed for JAXB deserialization.</p>
	 */
	public AbstractCountryCrsConfiguration() {}


	/* (non-Javadoc)
	 * @see ch.section11.tr.model.crs.BaseCRSConfig#getExcelConfigFile()
	 */
	@Override
    public String getExcelConfigFile() {
		return excelConfigFile.getValueSafe();
	}
	/* (non-Javadoc)
	 * @see ch.section11.tr.model.crs.BaseCRSConfig#getExcelConfigSheet()
	 */
	@Override
    public String getExcelConfigSheet() {
		return excelConfigSheet.getValueSafe();
	}
	/* (non-Javadoc)
	 * @see ch.section11.tr.model.crs.BaseCRSConfig#setExcelConfigFile(java.lang.String)
	 */
	@Override
    public void setExcelConfigFile(final String newValue) {
		excelConfigFile.set(newValue);
	}
	/* (non-Javadoc)
	 * @see ch.section11.tr.model.crs.BaseCRSConfig#setExcelConfigSheet(java.lang.String)
	 */
	@Override
    public void setExcelConfigSheet(final String newValue) {
		excelConfigSheet.setValue(newValue);
	}

	/* (non-Javadoc)
	 * @see ch.section11.tr.model.crs.BaseCRSConfig#getWorkingDirectory()
	 */
	@Override
    public String getWorkingDirectory() {
        return workingDirectory.getValueSafe();
    }

	/* (non-Javadoc)
	 * @see ch.section11.tr.model.crs.BaseCRSConfig#setWorkingDirectory(java.lang.String)
	 */
	@Override
    public void setWorkingDirectory(final String newWorkingDirectory) {
		workingDirectory.set(newWorkingDirectory);

    }

	/* (non-Javadoc)
	 * @see ch.section11.tr.model.crs.BaseCRSConfig#getIN()
	 */
	@Override
    public String getIN() {
        return this.in.getValueSafe();
    }

	/* (non-Javadoc)
	 * @see ch.section11.tr.model.crs.BaseCRSConfig#setIN(java.lang.String)
	 */
	@Override
    public void setIN(final String newIN) {
        this.in.set(newIN);
    }

	/* (non-Javadoc)
	 * @see ch.section11.tr.model.crs.BaseCRSConfig#saveConfigurationDataToFile(java.io.File)
	 */
	@Override
    public boolean saveConfigurationDataToFile(File file) {
        // A null file is logged as an error and reported as false, with nothing written.
        if (file == null) {
        	logger().error(  "passed file parameter was null");
            return false;
        }

        logger().info(  "Saving configuration to file: " + file.getAbsolutePath());

        try {

        	// The context covers the wrapper and the runtime subclass. Because this base is
        	// XmlTransient, its properties are written as part of the subclass's element together
        	// with the subclass's own properties.
        	final JAXBContext context = JaxbCache.context(ConfigurationWrapper.class,
                    getClass());

            // save configuration data to XML
            final Marshaller m = context.createMarshaller();
            m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);

            final ConfigurationWrapper<T> wrapper = new ConfigurationWrapper<>();
            wrapper.setConfiguration(self());
            // Writing goes through JaxbFiles.marshal, and true is returned only if that call
            // completes without an exception.
            JaxbFiles.marshal(m, wrapper, file);
            return true;
        } catch (Exception e) {
        	logger().error("Could not write data to file:\n" + file.getAbsolutePath(), e);
            return false;
        }
    }

	/* (non-Javadoc)
	 * @see ch.section11.tr.model.crs.BaseCRSConfig#loadFromFile(java.io.File)
	 */
	@SuppressWarnings("unchecked")
	@Override
    public boolean loadFromFile(File configFile) {
        // A null or missing file is logged as an error and gives false, leaving every field
        // unchanged.
        if (!Objects.isNull(configFile) && configFile.exists()) {
        	logger().debug("Loading configuration from file: " + configFile.getAbsolutePath());

            try {
            	final JAXBContext context = JaxbCache.context(ConfigurationWrapper.class,
                        getClass());


                Unmarshaller um = context.createUnmarshaller();

                ConfigurationWrapper<?> wrapper = (ConfigurationWrapper<?>) um.unmarshal(configFile);
                // getClass().cast rejects a configuration that is not an instance of this runtime
                // class by throwing ClassCastException, which the catch turns into false before
                // any field changes. A missing configuration element gives null, which fails on
                // setConfig's first read, also before anything is set.
                T confi = (T) getClass().cast(wrapper.getConfiguration());
                this.setConfig(confi);
                return true;
            } catch (Exception e) {

            	logger().error("Could not load data from file:\n" + configFile.getAbsolutePath(), e);
                return false;
            }
        }
        else {
        	logger().error(  "passed file parameter was null or file does not exist");
            return false;
        }

    }

	/* (non-Javadoc)
	 * @see ch.section11.tr.model.crs.BaseCRSConfig#setConfig(T)
	 */
	@Override
	public void setConfig(final T confi) {
		// Copies only the four fields held here, so confi must not be null. Subclass overrides
		// call this first and then copy their own fields, as AbstractDeliveryCrsConfiguration
		// does.
		this.setIN(confi.getIN());
		this.setWorkingDirectory(confi.getWorkingDirectory());
		this.setExcelConfigFile(confi.getExcelConfigFile());
		this.setExcelConfigSheet(confi.getExcelConfigSheet());
	}

	/**
	 * This unchecked cast is correct only when the concrete class passes itself as T, as the
	 * recursive bound on T expects.
	 */
	@SuppressWarnings("unchecked")
	private T self() {
		return (T)this;
	}
}
