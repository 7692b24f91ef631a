/*
 * Holds a transmitter GIIN and an Excel file and sheet name, and saves or loads them as XML.
 * Saving wraps this object in a ConfigurationWrapper and marshals it with JAXB. Loading unmarshals
 * a wrapper from the file and copies the Excel values of the instance read from it into this one,
 * so callers keep using the same object.
 */
package ch.section11.tr.model.form8966;

import ch.section11.tr.model.config.ConfigurationWrapper;
import ch.section11.tr.xml.JaxbCache;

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

@XmlRootElement(name = "Form8966")
public class Form8966Configuration {
    private final static Logger              logger               = LoggerFactory.getLogger(Form8966Configuration.class);
    /**
     * A plain string rather than a property; a null set here is read back as an empty string by
     * getTransGIIN.
     */
    private       String       transGIIN              = "";
    private final StringProperty excelConfigFile  = new SimpleStringProperty("");
    private final StringProperty excelConfigSheet = new SimpleStringProperty("");

    /**
     * getValueSafe turns a null property value into an empty string, so both Excel getters return
     * empty text rather than null.
     */
    public String getExcelConfigFile() {
        return excelConfigFile.getValueSafe();
    }

    public String getExcelConfigSheet() {
        return excelConfigSheet.getValueSafe();
    }

    public void setExcelConfigFile(String newValue) {
        this.excelConfigFile.set(newValue);
    }

    public void setExcelConfigSheet(String newValue) {
        this.excelConfigSheet.setValue(newValue);
    }

    public String getTransGIIN() {
        return Objects.nonNull(transGIIN) ? transGIIN : "";
    }

    public void setTransGIIN(String transGIIN) {
        this.transGIIN = transGIIN;
    }

    /**
     * Writes indented XML and replaces the file's contents. A null file or any failure is only
     * logged, so the caller cannot tell whether the write succeeded.
     */
    public void saveConfigurationDataToFile( File file ) {
        if( file == null ) {
            logger.error( "passed file parameter was null" );
            return;
        }

        logger.info( "Saving configuration to file: {}", file.getAbsolutePath() );
        try {
            // The context covers both the wrapper and this class, so JAXB can map the
            // configuration held inside the wrapper.
            JAXBContext        context = JaxbCache.context( ConfigurationWrapper.class, Form8966Configuration.class );
            Marshaller         m       = context.createMarshaller();
            m.setProperty( Marshaller.JAXB_FORMATTED_OUTPUT, true );
            ConfigurationWrapper<Form8966Configuration> wrapper = new ConfigurationWrapper<>();
            wrapper.setConfiguration( this );
            m.marshal( wrapper, file );
        } catch( Exception e ) {
            logger.error( "Could not write data from file:\n{}", file.getAbsolutePath(), e );
        }
    }

    /**
     * Returns false for a null or missing file or for any read or mapping failure, and true once
     * the values are copied.
     */
    public boolean loadFromFile( File configFile ) {
        if( Objects.isNull( configFile ) || !configFile.exists() ) {
            logger.error( "passed file parameter was null or file does not exist" );
            return false;
        }
        logger.debug( "Loading configuration from file: {}", configFile.getAbsolutePath() );
        try {
            JAXBContext                 context = JaxbCache.context( ConfigurationWrapper.class, Form8966Configuration.class );
            Unmarshaller                um      = context.createUnmarshaller();
            // If the root element is not a ConfigurationWrapper, the cast throws, and the catch
            // below turns that into false.
            ConfigurationWrapper<Form8966Configuration> wrapper = (ConfigurationWrapper<Form8966Configuration>) um.unmarshal( configFile );
            Form8966Configuration                       confi   = wrapper.getConfiguration();
            setConfig( confi );
            return true;
        } catch( Exception e ) {
            logger.error( "Could not load data from file:\n{}", configFile.getAbsolutePath(), e );
            return false;
        }
    }

    /**
     * Copies the Excel file and sheet from the given instance; a null argument throws
     * NullPointerException.
     */
    public void setConfig( Form8966Configuration confi ) {
        setExcelConfigFile(confi.getExcelConfigFile());
        setExcelConfigSheet(confi.getExcelConfigSheet());
    }
}
