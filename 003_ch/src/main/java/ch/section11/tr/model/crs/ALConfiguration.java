/*
 * Holds the settings for one Albania CRS setup as JavaFX string properties that UI controls can
 * bind to, and saves and loads them as XML through JAXB. Each setting has a plain getter and
 * setter pair, which JAXB maps, plus a property accessor for binding. saveConfigurationDataToFile
 * marshals this instance inside a ConfigurationWrapper. loadFromFile unmarshals a fresh instance
 * and copies each value into this one through setConfig, so existing bindings keep their target
 * and see the new values. Save and load failures are logged rather than thrown.
 */
package ch.section11.tr.model.crs;

import ch.section11.tr.crypto.ProtectedStringAdapter;
import ch.section11.tr.model.config.ConfigurationWrapper;
import ch.section11.tr.xml.JaxbCache;

import java.io.File;
import java.util.Objects;

import javafx.beans.property.ListProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Configuration class to hold information specific to the Albania CRS
 * processing.
 */
@XmlRootElement(name="AL_CRS")
public class ALConfiguration   {
	private static final Logger logger = LoggerFactory.getLogger(ALConfiguration.class);
	/**
	 * Each string setting starts as an empty string, but get() returns whatever was last set,
	 * including null.
	 */
	private final StringProperty workingDirectory = new SimpleStringProperty("");
	private final StringProperty privateKeyPath = new SimpleStringProperty("");
	private final StringProperty privateKeyPassword = new SimpleStringProperty("");

	// The GovTalk settings
	private final StringProperty govTalkClass = new SimpleStringProperty("DPT_REPORTS_FIN_INST"); // Do NOT change these defaults unless you know what you're doing
	private final StringProperty govTalkQualifier = new SimpleStringProperty("request"); // Do NOT change these defaults unless you know what you're doing
	private final StringProperty govTalkFunction = new SimpleStringProperty("submit"); // Do NOT change these defaults unless you know what you're doing
	private final StringProperty govTalkTransactionID = new SimpleStringProperty("");
	private final StringProperty govTalkAuditID = new SimpleStringProperty("");
	private final StringProperty govTalkCorrelationID = new SimpleStringProperty("");
	private final StringProperty govTalkSenderID = new SimpleStringProperty("");
	private final StringProperty govTalkPassword = new SimpleStringProperty("");
	/**
	 * govTalkClass, govTalkQualifier, govTalkFunction and govTalkMethod are the only settings here
	 * with non-empty defaults. A loaded file overwrites them like any other value. If an element
	 * is missing from the file, the freshly built instance keeps its default, and setConfig then
	 * copies that default.
	 */
	private final StringProperty govTalkMethod = new SimpleStringProperty("clear"); // Do NOT change these defaults unless you know what you're doing

	// FI Related Settings
	private final StringProperty govTalkFIName = new SimpleStringProperty("");
	private final StringProperty govTalkSpokenName = new SimpleStringProperty("");
	private final StringProperty govTalkNUIS = new SimpleStringProperty("");
	// Server info
	private final StringProperty govTalkUploadURL = new SimpleStringProperty("");
	// Recent files
	private ListProperty<String> recentFiles =  new SimpleListProperty<String>(FXCollections.observableArrayList());

	/**
	 * JAXB needs this public no-argument constructor to create the instance it fills while
	 * unmarshalling.
	 */
	public ALConfiguration() {
		// Default constructor
	}

	public String getWorkingDirectory() {
		return this.workingDirectory.get();
	}

	/**
	 * The ...Property accessors hand out the live property objects for binding. JAXB does not map
	 * them, because they are not get and set pairs.
	 */
	public StringProperty workingDirectoryProperty() {
		return this.workingDirectory;
	}

	public void setWorkingDirectory(String workingDirectory) {
		this.workingDirectory.set(workingDirectory);
	}

	public String getPrivateKeyPath() {
		return this.privateKeyPath.get();
	}

	public StringProperty privateKeyPathProperty() {
		return this.privateKeyPath;
	}

	public void setPrivateKeyPath(String privateKeyPath) {
		this.privateKeyPath.set(privateKeyPath);
	}

	/**
	 * JAXB passes this value through ProtectedStringAdapter on both write and read, so the XML
	 * holds the adapter's form of the password rather than the property text itself.
	 */
	@XmlJavaTypeAdapter(ProtectedStringAdapter.class)
	public String getPrivateKeyPassword() {
		return this.privateKeyPassword.get();
	}

	public StringProperty privateKeyPasswordProperty() {
		return this.privateKeyPassword;
	}

	public void setPrivateKeyPassword(String privateKeyPassword) {
		this.privateKeyPassword.set(privateKeyPassword);
	}

	public String getGovTalkClass() {
		return this.govTalkClass.get();
	}

	public StringProperty govTalkClassProperty() {
		return this.govTalkClass;
	}

	public void setGovTalkClass(String govTalkClass) {
		this.govTalkClass.set(govTalkClass);
	}

	public String getGovTalkQualifier() {
		return this.govTalkQualifier.get();
	}

	public StringProperty govTalkQualifierProperty() {
		return this.govTalkQualifier;
	}

	public void setGovTalkQualifier(String govTalkQualifier) {
		this.govTalkQualifier.set(govTalkQualifier);
	}

	public String getGovTalkFunction() {
		return this.govTalkFunction.get();
	}

	public StringProperty govTalkFunctionProperty() {
		return this.govTalkFunction;
	}

	public void setGovTalkFunction(String govTalkFunction) {
		this.govTalkFunction.set(govTalkFunction);
	}

	public String getGovTalkTransactionID() {
		return this.govTalkTransactionID.get();
	}

	public StringProperty govTalkTransactionIDProperty() {
		return this.govTalkTransactionID;
	}

	public void setGovTalkTransactionID(String govTalkTransactionID) {
		this.govTalkTransactionID.set(govTalkTransactionID);
	}

	public String getGovTalkAuditID() {
		return this.govTalkAuditID.get();
	}

	public StringProperty govTalkAuditIDProperty() {
		return this.govTalkAuditID;
	}

	public void setGovTalkAuditID(String govTalkAuditID) {
		this.govTalkAuditID.set(govTalkAuditID);
	}

	public String getGovTalkCorrelationID() {
		return this.govTalkCorrelationID.get();
	}

	public StringProperty govTalkCorrelationIDProperty() {
		return this.govTalkCorrelationID;
	}

	public void setGovTalkCorrelationID(String govTalkCorrelationID) {
		this.govTalkCorrelationID.set(govTalkCorrelationID);
	}

	public String getGovTalkSenderID() {
		return this.govTalkSenderID.get();
	}

	public StringProperty govTalkSenderIDProperty() {
		return this.govTalkSenderID;
	}

	public void setGovTalkSenderID(String govTalkSenderID) {
		this.govTalkSenderID.set(govTalkSenderID);
	}

	/**
	 * The GovTalk password goes through the same adapter as the private key password.
	 */
	@XmlJavaTypeAdapter(ProtectedStringAdapter.class)
	public String getGovTalkPassword() {
		return this.govTalkPassword.get();
	}

	public StringProperty govTalkPasswordProperty() {
		return this.govTalkPassword;
	}

	public void setGovTalkPassword(String govTalkPassword) {
		this.govTalkPassword.set(govTalkPassword);
	}

	public String getGovTalkMethod() {
		return this.govTalkMethod.get();
	}

	public StringProperty govTalkMethodProperty() {
		return this.govTalkMethod;
	}

	public void setGovTalkMethod(String govTalkMethod) {
		this.govTalkMethod.set(govTalkMethod);
	}

	public String getGovTalkFIName() {
		return this.govTalkFIName.get();
	}

	public StringProperty govTalkFINameProperty() {
		return this.govTalkFIName;
	}

	public void setGovTalkFIName(String govTalkFIName) {
		this.govTalkFIName.set(govTalkFIName);
	}

	public String getGovTalkSpokenName() {
		return this.govTalkSpokenName.get();
	}

	public StringProperty govTalkSpokenNameProperty() {
		return this.govTalkSpokenName;
	}

	public void setGovTalkSpokenName(String govTalkSpokenName) {
		this.govTalkSpokenName.set(govTalkSpokenName);
	}

	public String getGovTalkNUIS() {
		return this.govTalkNUIS.get();
	}

	public StringProperty govTalkNUISProperty() {
		return this.govTalkNUIS;
	}

	public void setGovTalkNUIS(String govTalkNUIS) {
		this.govTalkNUIS.set(govTalkNUIS);
	}

	public String getGovTalkUploadURL() {
		return this.govTalkUploadURL.get();
	}

	public StringProperty govTalkUploadURLProperty() {
		return this.govTalkUploadURL;
	}

	public void setGovTalkUploadURL(String govTalkUploadURL) {
		this.govTalkUploadURL.set(govTalkUploadURL);
	}

	/**
	 * Returns the list currently held by the property. After setRecentFiles, this is the list that
	 * was passed in, not a copy.
	 */
	public ObservableList<String> getRecentFiles() {
		return this.recentFiles.get();
	}

	public ListProperty<String> recentFilesProperty() {
		return this.recentFiles;
	}

	/**
	 * Replaces the list the property wraps, so listeners attached to the old list object no longer
	 * see changes. setConfig, by contrast, edits the current list in place.
	 */
	public void setRecentFiles(ObservableList<String> recentFiles) {
		this.recentFiles.set(recentFiles);
	}

	/**
	 * Saves this configuration to an XML file.
	 *
	 * @param file The file to save this configuration to
	 */
	public void saveConfigurationDataToFile(File file) {
		// A null file returns at once, without logging or writing anything.
		if (file == null) {
			return ;
		}

		try {

			// The context covers the wrapper together with this class, since the wrapper's
			// configuration property is only a type variable.
			JAXBContext context = JaxbCache.context(ConfigurationWrapper.class,
					ALConfiguration.class);

			// save trsuite configuration data to xml file
			Marshaller m = context.createMarshaller();
			m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);

			ConfigurationWrapper<ALConfiguration> wrapper = new ConfigurationWrapper<>();
			wrapper.setConfiguration(this);
			// Writes straight to the file. Any exception is caught below and logged, and because
			// the method is void, callers get no signal of success or failure.
			m.marshal(wrapper, file);
		} catch (Exception e) {
			// Just log it.
			logger.error("Could not save the Albania configuration to file: {}", file.getAbsolutePath() , e);
		}
	}

	/**
	 * Reads the configuration values from a file. This will overwrite
	 * all values currently set in this class.
	 *
	 * @param configFile The file to read the configuration values from
	 * @return True if the configuration was successfully read in, false otherwise
	 */
	public boolean loadFromFile(File configFile) {
		// Only an existing, non-null file is read. Otherwise the method returns false without
		// logging.
		if (!Objects.isNull(configFile) && configFile.exists()) {
			try {
				JAXBContext context = JaxbCache.context(ConfigurationWrapper.class,
						ALConfiguration.class);

				Unmarshaller um = context.createUnmarshaller();

				@SuppressWarnings("unchecked")
				ConfigurationWrapper<ALConfiguration> wrapper = (ConfigurationWrapper<ALConfiguration>) um.unmarshal(configFile);
				ALConfiguration confi = wrapper.getConfiguration();
				// Values are copied into this instance rather than replacing it, so outside
				// references and bindings to these properties stay attached.
				this.setConfig(confi);
				return true;
			} catch (Exception e) {
				// Log it and continue on
				logger.error("Could not read the Albania configuration from file: {}", configFile.getAbsolutePath() , e);
			}
		}

		return false;
	}

	/**
	 * Copies all sixteen string settings and the recent-files list from the loaded instance. Any
	 * setting added to the class needs a line here too, or it will not be loaded. A null confi
	 * fails on the first read, before anything is set.
	 */
	private void setConfig(ALConfiguration confi) {
		this.setGovTalkAuditID(confi.getGovTalkAuditID());
		this.setGovTalkClass(confi.getGovTalkClass());
		this.setGovTalkCorrelationID(confi.getGovTalkCorrelationID());
		this.setGovTalkFIName(confi.getGovTalkFIName());
		this.setGovTalkFunction(confi.getGovTalkFunction());
		this.setGovTalkMethod(confi.getGovTalkMethod());
		this.setGovTalkNUIS(confi.getGovTalkNUIS());
		this.setGovTalkPassword(confi.getGovTalkPassword());
		this.setGovTalkQualifier(confi.getGovTalkQualifier());
		this.setGovTalkSenderID(confi.getGovTalkSenderID());
		this.setGovTalkSpokenName(confi.getGovTalkSpokenName());
		this.setGovTalkTransactionID(confi.getGovTalkTransactionID());
		this.setGovTalkUploadURL(confi.getGovTalkUploadURL());
		this.setPrivateKeyPassword(confi.getPrivateKeyPassword());
		this.setPrivateKeyPath(confi.getPrivateKeyPath());
		this.setWorkingDirectory(confi.getWorkingDirectory());
		// Clearing and refilling keeps the same list object, so its observers receive change
		// events. An empty list in confi leaves this list empty.
		this.getRecentFiles().clear();
		this.getRecentFiles().addAll(confi.getRecentFiles());
	}
}
