/*
 * Holds a GIIN value and an Excel file and sheet setting, and saves and loads them as XML through
 * JAXB. Save puts this instance in a ConfigurationWrapper and writes it as formatted XML. Load
 * reads a wrapper from the file and copies the three values into this instance with setConfig,
 * keeping this instance's property objects. transGIIN is a plain String, while the Excel settings
 * are JavaFX properties; all three getters return "" instead of null.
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
import javax.xml.bind.annotation.XmlRootElement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * JAXB maps this class to the CWFatcaCrsConfiguration element, and both context lookups below
 * register it next to ConfigurationWrapper.
 */
@XmlRootElement(name = "CWFatcaCrsConfiguration")
public class CWFatcaCrsConfiguration {

    private static final Logger logger = LoggerFactory.getLogger(CWFatcaCrsConfiguration.class);

    private String transGIIN = "";
    private final StringProperty excelConfigFile = new SimpleStringProperty("");
    private final StringProperty excelConfigSheet = new SimpleStringProperty("");

    public String getExcelConfigFile() {
        return excelConfigFile.getValueSafe();
    }
    public String getExcelConfigSheet() { return excelConfigSheet.getValueSafe(); }

    public void setExcelConfigFile(String newValue) {
        this.excelConfigFile.set(newValue);
    }
    public void setExcelConfigSheet(String newValue) {
        this.excelConfigSheet.setValue(newValue);
    }

    public String getTransGIIN() {
        // Guarded like getValueSafe, so a null passed to setTransGIIN reads back as "".
        return Objects.nonNull(transGIIN) ? transGIIN : "";
    }

    public void setTransGIIN(String transGIIN) {
        this.transGIIN = transGIIN;
    }

    public boolean saveConfigurationDataToFile(final File file) {

        // A null file is logged and reported as false, and no exception reaches the caller.
        if(file == null) {
            logger.error("passed file parameter was null");
            return false;
        }

        logger.info("Saving configuration to file: {}", file.getAbsolutePath());

        try {
            JAXBContext context = JaxbCache.context(ConfigurationWrapper.class, CWFatcaCrsConfiguration.class);
            final Marshaller m = context.createMarshaller();
            m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
            ConfigurationWrapper<CWFatcaCrsConfiguration> wrapper = new ConfigurationWrapper<>();
            wrapper.setConfiguration(this);
            // Any exception from context creation, the marshaller setup or JaxbFiles is caught
            // below and returned as false.
            JaxbFiles.marshal(m, wrapper, file);
            return true;
        }
        catch (final Exception e) {
            logger.error("Could not write data to file:\n{}", file.getAbsolutePath(), e);
            return false;
        }
    }

    public boolean loadFromFile(File configFile) {

        // A missing file returns false and leaves the current values unchanged.
        if(Objects.isNull(configFile) || !configFile.exists()) {
            logger.error("passed file parameter was null or file does not exist");
            return false;
        }

        logger.debug("Loading configuration from file: {}", configFile.getAbsolutePath());

        try {
            JAXBContext context = JaxbCache.context(ConfigurationWrapper.class, CWFatcaCrsConfiguration.class);
            // Create the Unmarshaller Object using the JaxB Context
            Unmarshaller um = context.createUnmarshaller();
            // The unchecked cast needs a ConfigurationWrapper root; any other root throws
            // ClassCastException, which the catch turns into false.
            final ConfigurationWrapper<CWFatcaCrsConfiguration> wrapper = (ConfigurationWrapper<CWFatcaCrsConfiguration>) um.unmarshal(configFile);
            final CWFatcaCrsConfiguration confi = wrapper.getConfiguration();
            // A wrapper with no configuration makes setConfig throw a NullPointerException, which
            // is caught and returned as false.
            setConfig(confi);
        } catch (final Exception e) {
            logger.error("Could not load data from file:\n{}", configFile.getAbsolutePath(), e);
            return false;
        }

        return true;
    }

    // Copies the Excel configuration values and the transGIIN from the given configuration into this one
    public void setConfig(CWFatcaCrsConfiguration confi){

        this.setTransGIIN(confi.getTransGIIN());
        this.setExcelConfigFile(confi.getExcelConfigFile());
        this.setExcelConfigSheet(confi.getExcelConfigSheet());
    }
}
