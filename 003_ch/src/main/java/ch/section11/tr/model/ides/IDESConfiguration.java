/*
 * Holds the IDES settings: GIIN values, paths to public and private key files, key passwords, a
 * working directory, a payload XML value, and SFTP connection details, each kept in a JavaFX
 * string property. Public getter and setter pairs expose these as plain strings, and JAXB maps
 * those pairs when the object is written to or read from XML inside a ConfigurationWrapper. The
 * three password getters pass through ProtectedStringAdapter on the XML side. Loading reads a
 * second instance from the file and copies every value into this one through the setters, so the
 * same object and its property objects stay in use.
 */
package ch.section11.tr.model.ides;

import ch.section11.tr.crypto.ProtectedStringAdapter;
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
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@XmlRootElement(name = "IDES")
public class IDESConfiguration {
    private final static Logger              logger               = LoggerFactory.getLogger(IDESConfiguration.class);
    private final        StringProperty GIIN                    = new SimpleStringProperty("");
    private final        StringProperty pathToISRPublicKey      = new SimpleStringProperty("");
    private final        StringProperty pathToHTCAPublicKey;
    private final        StringProperty pathToFIPrivateKey      = new SimpleStringProperty("");
    private final        StringProperty pathToHTCAPrivateKey;
    private final        StringProperty pathToFIPublicKey       = new SimpleStringProperty("");
    private final        StringProperty workingDirectory;
    private final        StringProperty payloadXML;
    private final        StringProperty privateKeyPassword;
    private final        StringProperty htcaPrivateKeyPassword;
    private final        StringProperty hctaGIIN;
    private final        StringProperty sftpServer;
    private final        StringProperty sftpUser;
    private final        StringProperty sftpPort;
    private final        StringProperty sftpPassword;
    private final        StringProperty proxRequired;
    private final        StringProperty sftpRemoteUploadDirectory;
    private final        StringProperty sftpRemoteDownladDirectory;

    /**
     * Together with the four properties set at their declarations, this gives all eighteen a
     * starting value, so no getter dereferences a null field. Each starts as an empty string
     * except proxRequired.
     */
    public IDESConfiguration() {
        this.pathToHTCAPublicKey = new SimpleStringProperty("");
        this.workingDirectory = new SimpleStringProperty("");
        this.payloadXML = new SimpleStringProperty("");
        this.privateKeyPassword = new SimpleStringProperty("");
        this.hctaGIIN = new SimpleStringProperty("");
        this.htcaPrivateKeyPassword = new SimpleStringProperty("");
        this.pathToHTCAPrivateKey = new SimpleStringProperty("");
        this.sftpUser = new SimpleStringProperty("");
        this.sftpPassword = new SimpleStringProperty("");
        this.sftpServer = new SimpleStringProperty("");
        this.sftpPort = new SimpleStringProperty("");
        // Stored as the text "false", not as a boolean; whatever string a setter passes in is kept
        // and read back unchanged.
        this.proxRequired = new SimpleStringProperty("false");
        this.sftpRemoteUploadDirectory = new SimpleStringProperty("");
        this.sftpRemoteDownladDirectory = new SimpleStringProperty("");
    }

    /**
     * getValueSafe returns an empty string in place of null. Every getter here except getHctaGIIN
     * uses it, so a null passed to a setter reads back as empty.
     */
    public String getPathToHTCAPrivateKey() {
        return pathToHTCAPrivateKey.getValueSafe();
    }

    /**
     * JAXB sends this value through ProtectedStringAdapter when writing or reading XML, so the
     * file holds the adapter's form. The getter itself returns the stored text.
     */
    @XmlJavaTypeAdapter(value = ProtectedStringAdapter.class)
    public String getHtcaPrivateKeyPassword() {
        return htcaPrivateKeyPassword.getValueSafe();
    }

    public void setPathToHTCAPrivateKey(String value) {
        pathToHTCAPrivateKey.set(value);
    }

    public void setHtcaPrivateKeyPassword(String value) {
        htcaPrivateKeyPassword.set(value);
    }

    public String getGIIN() {
        return GIIN.getValueSafe();
    }

    public String getPathToISRPublicKey() {
        return pathToISRPublicKey.getValueSafe();
    }

    public String getPathToFIPrivateKey() {
        return pathToFIPrivateKey.getValueSafe();
    }

    public String getPathToFIPublicKey() {
        return pathToFIPublicKey.getValueSafe();
    }

    public String getWorkingDirectory() {
        return workingDirectory.getValueSafe();
    }

    public String getPayloadXML() {
        return payloadXML.getValueSafe();
    }

    public void setGIIN(String newGIIN) {
        GIIN.set(newGIIN);
    }

    public void setPathToISRPublicKey(String newPathToISRPublicKey) {
        pathToISRPublicKey.set(newPathToISRPublicKey);
    }

    public void setPathToFIPrivateKey(String newPathToFIPrivateKey) {
        pathToFIPrivateKey.set(newPathToFIPrivateKey);
    }

    public void setPathToFIPublicKey(String newPathToFIPublicKey) {
        pathToFIPublicKey.set(newPathToFIPublicKey);
    }

    public void setWorkingDirectory(String newWorkingDirectory) {
        workingDirectory.set(newWorkingDirectory);
    }

    public void setPayloadXML(String newPayloadXML) {
        payloadXML.set(newPayloadXML);
    }

    public void setPathToHTCAPublicKey(String newPathToHTCAPublicKey) {
        pathToHTCAPublicKey.set(newPathToHTCAPublicKey);
    }

    public void setPrivateKeyPassword(String newsPrivateKeyPassword) {
        privateKeyPassword.set(newsPrivateKeyPassword);
    }

    public String getPathToHTCAPublicKey() {
        return pathToHTCAPublicKey.getValueSafe();
    }

    /**
     * Uses the same adapter handling as getHtcaPrivateKeyPassword.
     */
    @XmlJavaTypeAdapter(value = ProtectedStringAdapter.class)
    public String getPrivateKeyPassword() {
        return privateKeyPassword.getValueSafe();
    }

    public String getHctaGIIN() {
        // Uses get rather than getValueSafe, so a null stored through setHctaGIIN comes back as
        // null, and setConfig copies it as null.
        return hctaGIIN.get();
    }

    public void setHctaGIIN(String giin) {
        hctaGIIN.set(giin);
    }

    public void setSftpServer(String server) {
        sftpServer.set(server);
    }

    public void setSftpUser(String user) {
        sftpUser.set(user);
    }

    /**
     * The port is kept as text with no numeric check, so input such as "22" or "abc" is stored
     * exactly as given.
     */
    public void setSftpPort(String port) {
        sftpPort.set(port);
    }

    public void setSftpPassword(String password) {
        sftpPassword.set(password);
    }

    public void setProxRequired(String proxyReq) {
        proxRequired.set(proxyReq);
    }

    public void setSftpRemoteUploadDirectory(String uploadDir) {
        sftpRemoteUploadDirectory.set(uploadDir);
    }

    public void setSftpRemoteDownladDirectory(String downloadDir) {
        sftpRemoteDownladDirectory.set(downloadDir);
    }

    public String getSftpServer() {
        return this.sftpServer.getValueSafe();
    }

    public String getSftpUser() {
        return this.sftpUser.getValueSafe();
    }

    public String getSftpPort() {
        return this.sftpPort.getValueSafe();
    }

    /**
     * Uses the same adapter handling as the other password getters.
     */
    @XmlJavaTypeAdapter(value = ProtectedStringAdapter.class)
    public String getSftpPassword() {
        return this.sftpPassword.getValueSafe();
    }

    public String getProxRequired() {
        return this.proxRequired.getValueSafe();
    }

    public String getSftpRemoteUploadDirectory() {
        return this.sftpRemoteUploadDirectory.getValueSafe();
    }

    public String getSftpRemoteDownladDirectory() {
        return this.sftpRemoteDownladDirectory.getValueSafe();
    }

    /**
     * Writes this object as indented XML inside a ConfigurationWrapper and replaces the file.
     * Returns false for a null file or for any JAXB or I/O failure, and true only after marshal
     * completes.
     */
    public boolean saveConfigurationDataToFile( File file ) {
        if( file == null ) {
            logger.error( "passed file parameter was null" );
            return false;
        }

        logger.info( "Saving configuration to file: {}", file.getAbsolutePath() );
        try {
            // The context is built over both the wrapper and this class, so JAXB can map the
            // configuration held inside the wrapper.
            JAXBContext        context = JaxbCache.context( ConfigurationWrapper.class, IDESConfiguration.class );
            Marshaller         m       = context.createMarshaller();
            m.setProperty( Marshaller.JAXB_FORMATTED_OUTPUT, true );
            ConfigurationWrapper<IDESConfiguration> wrapper = new ConfigurationWrapper<>();
            wrapper.setConfiguration( this );
            m.marshal( wrapper, file );
        } catch( Exception e ) {
            // The exception is passed after the placeholder's argument, so SLF4J logs its stack
            // trace along with the path.
            logger.error( "Could not write data from file:\n{}", file.getAbsolutePath(), e );
            return false;
        }
        return true;
    }

    /**
     * Returns false when the file is null or does not exist, or when reading, mapping or copying
     * throws. Returns true only after every value has been copied.
     */
    public boolean loadFromFile( File configFile ) {
        if( Objects.isNull( configFile ) || !configFile.exists() ) {
            logger.error( "passed file parameter was null or file does not exist" );
            return false;
        }
        logger.debug( "Loading configuration from file: {}", configFile.getAbsolutePath() );
        try {
            JAXBContext                 context = JaxbCache.context( ConfigurationWrapper.class, IDESConfiguration.class );
            Unmarshaller                um      = context.createUnmarshaller();
            // The cast is unchecked. A root element of another type throws ClassCastException
            // here, which the catch below reports as false.
            ConfigurationWrapper<IDESConfiguration> wrapper = (ConfigurationWrapper<IDESConfiguration>) um.unmarshal( configFile );
            // The generic type inserts a cast to IDESConfiguration, so a wrapper holding a
            // different configuration class throws here. A null configuration throws in setConfig
            // before any value changes.
            IDESConfiguration                       confi   = wrapper.getConfiguration();
            setConfig( confi );
            return true;
        } catch( Exception e ) {
            logger.error( "Could not load data from file:\n{}", configFile.getAbsolutePath(), e );
            return false;
        }
    }

    /**
     * Copies all eighteen values through the public setters, so this instance keeps its property
     * objects while taking the loaded values. Password values arrive already converted back by the
     * adapter during unmarshalling. Any property added to the class must also be copied here, or
     * it will not be restored by loadFromFile.
     */
    private void setConfig( IDESConfiguration c ) {
        setGIIN( c.getGIIN() );
        setHctaGIIN( c.getHctaGIIN() );
        setHtcaPrivateKeyPassword( c.getHtcaPrivateKeyPassword() );
        setPathToFIPrivateKey( c.getPathToFIPrivateKey() );
        setPathToFIPublicKey( c.getPathToFIPublicKey() );
        setPathToHTCAPrivateKey( c.getPathToHTCAPrivateKey() );
        setPathToHTCAPublicKey( c.getPathToHTCAPublicKey() );
        setPathToISRPublicKey( c.getPathToISRPublicKey() );
        setPayloadXML( c.getPayloadXML() );
        setPrivateKeyPassword( c.getPrivateKeyPassword() );
        setWorkingDirectory( c.getWorkingDirectory() );
        setSftpPassword( c.getSftpPassword() );
        setSftpPort( c.getSftpPort() );
        setSftpRemoteDownladDirectory( c.getSftpRemoteDownladDirectory() );
        setSftpRemoteUploadDirectory( c.getSftpRemoteUploadDirectory() );
        setSftpServer( c.getSftpServer() );
        setSftpUser( c.getSftpUser() );
        setProxRequired( c.getProxRequired() );
    }
}
