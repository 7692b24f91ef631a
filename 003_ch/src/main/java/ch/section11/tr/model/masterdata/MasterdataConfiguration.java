/*
 * Holds master data for proxy access, timeouts, default currency and country, working directory,
 * user name and three flags in JavaFX properties, and stores it as XML through JAXB. Setters write
 * into the property objects, and string getters read them back, turning null into an empty string.
 * loadFromFile unmarshals a ConfigurationWrapper around a second instance and copies its values in
 * through setConfig. saveConfigurationDataToFile wraps this instance and marshals it. Both file
 * methods only log failures and return normally.
 */
package ch.section11.tr.model.masterdata;

import ch.section11.tr.crypto.ProtectedStringAdapter;
import ch.section11.tr.model.config.ConfigurationWrapper;
import ch.section11.tr.xml.JaxbCache;

import java.io.File;
import java.util.Objects;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@XmlRootElement(name = "Masterdata")
@SuppressWarnings("all")
public class MasterdataConfiguration
{

	private static final Logger	logger	= LoggerFactory.getLogger(MasterdataConfiguration.class);

	/**
	 * These property objects are created once. Loading replaces their values, not the objects, so
	 * anything bound to them keeps working.
	 */
	private final StringProperty		proxyHostname;
	private final StringProperty		proxyPort;
	private final StringProperty		proxyUser;
	private final StringProperty		proxyPassword;
	private final StringProperty		testUri;
	private final StringProperty		connectionTimeout;
	private final StringProperty		readTimeout;
	private final StringProperty		defaultCurrency;
	private final StringProperty		defaultCountry;
	private final StringProperty		workingDirectory;
	private final StringProperty		userName;
	private final BooleanProperty	acceptAllCertificates;
	private final BooleanProperty	authenticationRequired;
	private final BooleanProperty	performUpdateCheck;

	/**
	 * constructor initializes all properties with empty or false values
	 */
	public MasterdataConfiguration()
	{
		// Every string starts as "" and every flag as false, and a fresh instance keeps these
		// values if a load is skipped or fails.
		this.proxyHostname = new SimpleStringProperty("");
		this.proxyPort = new SimpleStringProperty("");
		this.defaultCurrency = new SimpleStringProperty("");
		this.defaultCountry = new SimpleStringProperty("");
		this.workingDirectory = new SimpleStringProperty("");
		this.userName = new SimpleStringProperty("");
		this.proxyUser = new SimpleStringProperty("");
		this.proxyPassword = new SimpleStringProperty("");
		this.testUri = new SimpleStringProperty("");
		this.connectionTimeout = new SimpleStringProperty("");
		this.readTimeout = new SimpleStringProperty("");
		this.acceptAllCertificates = new SimpleBooleanProperty(false);
		this.authenticationRequired = new SimpleBooleanProperty(false);
		this.performUpdateCheck = new SimpleBooleanProperty(false);
	}


	/**
	 * @param newValue the workingDirectory to set
	 */
	public void setWorkingDirectory(String newValue)
	{
		// A null argument is stored as given. The getter then reports it as "".
		this.workingDirectory.set(newValue);
	}


	/**
	 * @param newValue the proxyHostname to set
	 */
	public void setProxyHostname(String newValue)
	{
		this.proxyHostname.set(newValue);
	}


	/**
	 * @param newValue the proxyPort to set
	 */
	public void setProxyPort(String newValue)
	{
		this.proxyPort.set(newValue);
	}


	/**
	 * @param newValue the proxyUser to set
	 */
	public void setProxyUser(String newValue)
	{
		this.proxyUser.set(newValue);
	}


	/**
	 * @param newValue the proxyPassword to set
	 */
	public void setProxyPassword(String newValue)
	{
		this.proxyPassword.set(newValue);
	}


	/**
	 * @param newValue the testUri to set
	 */
	public void setTestUri(String newValue)
	{
		this.testUri.set(newValue);
	}


	/**
	 * @param newValue the connectionTimeout to set
	 */
	public void setConnectionTimeout(String newValue)
	{
		this.connectionTimeout.set(newValue);
	}


	/**
	 * @param newValue the readTimeout to set
	 */
	public void setReadTimeout(String newValue)
	{
		this.readTimeout.set(newValue);
	}


	/**
	 * @param newValue the defaultCurrency to set
	 */
	public void setDefaultCurrency(String newValue)
	{
		this.defaultCurrency.set(newValue);
	}


	/**
	 * @param newValue the defaultCountry to set
	 */
	public void setDefaultCountry(String newValue)
	{
		this.defaultCountry.set(newValue);
	}


	/**
	 * @param newValue the userName to set
	 */
	public void setUserName(String newValue)
	{
		this.userName.set(newValue);
	}


	/**
	 * @param newValue the acceptAllCertificates to set
	 */
	public void setAcceptAllCertificates(boolean newValue)
	{
		this.acceptAllCertificates.set(newValue);
	}


	/**
	 * @param newValue the authenticationRequired to set
	 */
	public void setAuthenticationRequired(boolean newValue)
	{
		this.authenticationRequired.set(newValue);
	}


	/**
	 * @return the performUpdateCheck
	 */
	public boolean getPerformUpdateCheck()
	{
		return performUpdateCheck.get();
	}

	/**
	 * @param newValue the performUpdateCheck to set
	 */
	public void setPerformUpdateCheck(boolean newValue)
	{
		this.performUpdateCheck.set(newValue);
	}

	/**
	 * @return the workingDirectory
	 */
	public String getWorkingDirectory()
	{
		// getValueSafe returns "" in place of null, so none of the string getters ever return
		// null.
		return this.workingDirectory.getValueSafe();
	}


	/**
	 * @return the proxyHostname
	 */
	public String getProxyHostname()
	{
		return this.proxyHostname.getValueSafe();
	}


	/**
	 * @return the proxyPort
	 */
	public String getProxyPort()
	{
		return this.proxyPort.getValueSafe();
	}

	/**
	 * Parses the stored port string. An empty or non-numeric value such as "" or "abc", or one
	 * beyond the int range, yields 80, while "8080" yields 8080. No range check is made, so "-1"
	 * returns -1.
	 */
	public int getProxyPortAsint(){
		try{
			return Integer.parseInt(this.proxyPort.getValueSafe());
		}catch(NumberFormatException nef){
			return 80;
		}
	}

	/**
	 * @return the proxyUser
	 */
	public String getProxyUser()
	{
		return this.proxyUser.getValueSafe();
	}


	/**
	 * @return the proxyPassword
	 */
	@XmlJavaTypeAdapter(ProtectedStringAdapter.class)
	public String getProxyPassword()
	{
		// The annotation on this getter makes JAXB read and write the password through
		// ProtectedStringAdapter rather than the default string mapping.
		return this.proxyPassword.getValueSafe();
	}


	/**
	 * @return the testUri
	 */
	public String getTestUri()
	{
		return this.testUri.getValueSafe();
	}


	/**
	 * @return the connectionTimeout
	 */
	public String getConnectionTimeout()
	{
		return this.connectionTimeout.getValueSafe();
	}


	/**
	 * @return the readTimeout
	 */
	public String getReadTimeout()
	{
		return this.readTimeout.getValueSafe();
	}


	/**
	 * @return the defaultCurrency
	 */
	public String getDefaultCurrency()
	{
		return this.defaultCurrency.getValueSafe();
	}


	/**
	 * @return the defaultCountry
	 */
	public String getDefaultCountry()
	{
		return this.defaultCountry.getValueSafe();
	}


	/**
	 * @return the userName
	 */
	public String getUserName()
	{
		return this.userName.getValueSafe();
	}


	/**
	 * @return the acceptAllCertificates
	 */
	public boolean getAcceptAllCertificates()
	{
		return this.acceptAllCertificates.get();
	}


	/**
	 * @return the authenticationRequired
	 */
	public boolean getAuthenticationRequired()
	{
		return this.authenticationRequired.get();
	}


	/**
	 * Copies all fourteen values by value from a loaded instance into this one. Because the source
	 * getters turn null into "", no null string is copied across. A null mdac throws
	 * NullPointerException on the first call, before anything changes.
	 */
	private void setConfig(MasterdataConfiguration mdac)
	{
		this.setAcceptAllCertificates(mdac.getAcceptAllCertificates());
		this.setAuthenticationRequired(mdac.getAuthenticationRequired());
		this.setConnectionTimeout(mdac.getConnectionTimeout());
		this.setDefaultCountry(mdac.getDefaultCountry());
		this.setDefaultCurrency(mdac.getDefaultCurrency());
		this.setProxyHostname(mdac.getProxyHostname());
		this.setProxyPassword(mdac.getProxyPassword());
		this.setProxyPort(mdac.getProxyPort());
		this.setProxyUser(mdac.getProxyUser());
		this.setReadTimeout(mdac.getReadTimeout());
		this.setTestUri(mdac.getTestUri());
		this.setUserName(mdac.getUserName());
		this.setWorkingDirectory(mdac.getWorkingDirectory());
		this.setPerformUpdateCheck(mdac.getPerformUpdateCheck());
	}


	public void loadFromFile(File configFile)
	{
		// A null or missing file leaves every current value untouched.
		if (Objects.isNull(configFile) || !configFile.exists())
		{
			logger.error("passed file parameter was null or file does not exist");
			return;
		}
		logger.debug("Loading configuration from file: {}", configFile.getAbsolutePath());
		try
		{
			// Both classes are registered because the wrapper is generic, and JAXB must know the
			// concrete payload type to build the nested configuration.
			JAXBContext context = JaxbCache.context(ConfigurationWrapper.class, MasterdataConfiguration.class);
			Unmarshaller um = context.createUnmarshaller();
			// If the file's root maps to something other than ConfigurationWrapper, this cast
			// throws ClassCastException, which the catch below handles.
			@SuppressWarnings("unchecked")
			ConfigurationWrapper<MasterdataConfiguration> wrapper = (ConfigurationWrapper<MasterdataConfiguration>) um.unmarshal(configFile);
			MasterdataConfiguration configuration = wrapper.getConfiguration();
			// Copying into the existing properties, rather than replacing this object, lets
			// holders of this instance see the loaded values. If getConfiguration returns null,
			// setConfig throws and nothing changes.
			setConfig(configuration);
		}
		catch (Exception e)
		{
			// Any failure, including a malformed file, is only logged, so the caller gets no
			// signal that loading failed.
			logger.error("Could not load data from file:\n{}", configFile.getAbsolutePath(), e);
		}
	}

	public void saveConfigurationDataToFile(File file)
	{
		// Unlike loadFromFile, the file need not exist, because marshal creates it or overwrites
		// its content.
		if (file == null)
		{
			logger.error("passed file parameter was null");
			return;
		}
		logger.info("Saving configuration to file: {}", file.getAbsolutePath());
		try
		{
			// initialize Jaxb context
			JAXBContext context = JaxbCache.context(ConfigurationWrapper.class, MasterdataConfiguration.class);
			Marshaller m = context.createMarshaller();
			// Produces indented, line-broken XML.
			m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
			ConfigurationWrapper<MasterdataConfiguration> wrapper = new ConfigurationWrapper<>();
			// The wrapper holds this live instance, so values are read from the properties at the
			// moment of marshalling.
			wrapper.setConfiguration(this);
			m.marshal(wrapper, file);
		}
		catch (Exception e)
		{
			// Write errors are only logged, so the caller is not told that the save failed.
			logger.error("Could not write data from file:\n{}", file.getAbsolutePath(), e);
		}
	}


}
