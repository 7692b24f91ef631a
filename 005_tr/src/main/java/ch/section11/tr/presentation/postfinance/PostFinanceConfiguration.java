/*
 * Holds the settings for building PostFinance transmissions as JavaFX properties, so a UI can bind
 * to them. The same object is saved to and loaded from an XML file through JAXB, wrapped in a
 * ConfigurationWrapper. Loading copies the values into this existing instance, so property objects
 * and bindings stay valid. isValid checks that the required header fields are not empty. The
 * metadata writer in this package reads the same getters.
 */
package ch.section11.tr.presentation.postfinance;

import ch.section11.tr.crypto.ProtectedStringAdapter;
import ch.section11.tr.model.config.ConfigurationWrapper;
import ch.section11.tr.xml.JaxbCache;

import java.io.File;
import java.util.Objects;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ListProperty;
import javafx.beans.property.SimpleBooleanProperty;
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

import org.slf4j.LoggerFactory;

/**
 * Specification of a PostFinance configuration
 */
@XmlRootElement(name="SEI_POSTFINANCE")
public class PostFinanceConfiguration{

	/**
	 * Paths start empty and are neither set by the field constructor nor checked by isValid.
	 */
	private final StringProperty transmissionArchive = new SimpleStringProperty("");
	private final StringProperty targetDirectory = new SimpleStringProperty("");
	
	/**
	 * These defaults apply to any new instance, including the copy JAXB creates while loading, so
	 * a field missing from the file keeps its default.
	 */
	private final StringProperty mandantID = new SimpleStringProperty("001001");
	private final StringProperty receiver = new SimpleStringProperty("SARG");
	private final StringProperty producer = new SimpleStringProperty("TRSuite");
	private final StringProperty geschaeftsfall = new SimpleStringProperty("GF_28_76");
	private final StringProperty caseType = new SimpleStringProperty("FATCA-Gruppenersuchen");
	private final BooleanProperty isNOK = new SimpleBooleanProperty(false);
	private final StringProperty partnerNo = new SimpleStringProperty("");
	private final StringProperty userID = new SimpleStringProperty("TRSuite");
	
	
	/**
	 * The password is not part of isValid and is not set by the field constructor.
	 */
	private final StringProperty password = new SimpleStringProperty("");
	
	/**
	 * Lists of recent directories, cut down to their first ten entries each time the configuration
	 * is saved.
	 */
	private ListProperty<String> recentRootDirectories = new SimpleListProperty<>(FXCollections.observableArrayList());
	private ListProperty<String> recentTargetDirectories = new SimpleListProperty<>(FXCollections.observableArrayList());;
	

	public PostFinanceConfiguration() {
	}
	
	/**
	 * Sets the eight header fields; the paths, password and recent lists keep their defaults. The
	 * partnerId argument becomes partnerNo.
	 */
	public PostFinanceConfiguration(String mandantID, String receiver, String producer, String geschaeftsfall, 
			String caseType, boolean isNOK, String partnerId, String userID) {
		super();
		setMandantID(mandantID);
		setReceiver(receiver);
		setProducer(producer);
		setGeschaeftsfall(geschaeftsfall);
		setCaseType(caseType);
		setIsNOK(isNOK);
		setPartnerNo(partnerId);
		setUserID(userID);
	}
	
	/**
	 * The annotation on the getter makes JAXB pass the password through ProtectedStringAdapter
	 * when it writes and reads the XML.
	 */
	@XmlJavaTypeAdapter(ProtectedStringAdapter.class)
	public String getPassword() {
		return password.get();
	}

	public StringProperty passwordProperty() {
		return password;
	}

	public void setPassword(String password) {
		this.password.set(password);
	}

	/**
	 * A null file is ignored without notice. Marshalling errors are only logged, so the caller
	 * cannot tell whether the save worked.
	 */
	public void saveConfigurationDataToFile(File file) {
		if(file==null) return;
		//limit recent dir list size
		while(recentRootDirectories.size()>10) {
			recentRootDirectories.remove(recentRootDirectories.size()-1);
		}
		while(recentTargetDirectories.size()>10) {
			recentTargetDirectories.remove(recentTargetDirectories.size()-1);
		}
		
		try {
			// The context needs both classes because the wrapper's configuration field is generic
			// and would not tell JAXB about this class.
			JAXBContext context = JaxbCache.context(ConfigurationWrapper.class, PostFinanceConfiguration.class);
			Marshaller m = context.createMarshaller();
			m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
			
			@SuppressWarnings("unchecked")
			ConfigurationWrapper<PostFinanceConfiguration> wrapper = new ConfigurationWrapper<>();
			// The wrapper gives the saved file its root element; the loader expects the same
			// shape.
			wrapper.setConfiguration(this);
			
			m.marshal(wrapper, file);
			
		} catch (Exception e) {
			LoggerFactory.getLogger(PostFinanceConfiguration.class).error("Could not save the configuration to file: "+file.getAbsolutePath(), e);
		}
	}

	/**
	 * Returns false for a null or missing file and for any exception while reading, and leaves the
	 * current values untouched in that case. On success it copies the loaded values into this
	 * object and returns true.
	 */
	public boolean loadFromFile(File configFile) {
		if(Objects.isNull(configFile) || !configFile.exists()) return false;
		try {
			JAXBContext context = JaxbCache.context(ConfigurationWrapper.class, PostFinanceConfiguration.class);
			Unmarshaller um = context.createUnmarshaller();
			
			@SuppressWarnings("unchecked")
			ConfigurationWrapper<PostFinanceConfiguration> wrapper = (ConfigurationWrapper<PostFinanceConfiguration>) um.unmarshal(configFile);
			
			PostFinanceConfiguration confi = wrapper.getConfiguration();
			// Copies the values in rather than replacing this object, so callers holding this
			// instance or its properties see the new values.
			setConfig(confi);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	public boolean isValid() {
		// Needs all six header fields to be non-empty; partnerNo, paths and password are not
		// checked. For example, an empty receiver makes it return false even if every other field
		// is set.
		return !getCaseType().isEmpty() && !getReceiver().isEmpty() 
				&& !getProducer().isEmpty() && !getUserID().isEmpty() 
				&& !getGeschaeftsfall().isEmpty() && ! getMandantID().isEmpty();
	}
	
	
	/**
	 * Copies each field from the loaded instance through the setters, so listeners on the
	 * properties fire.
	 */
	private void setConfig(PostFinanceConfiguration confi) {
		setCaseType(confi.getCaseType());
		setGeschaeftsfall(confi.getGeschaeftsfall());
		setIsNOK(confi.isIsNOK());
		setMandantID(confi.getMandantID());
		setProducer(confi.getProducer());
		setPartnerNo(confi.getPartnerNo());
		setReceiver(confi.getReceiver());
		setTransmissionArchive(confi.getTransmissionArchive());
		setTargetDirectory(confi.getTargetDirectory());
		setUserID(confi.getUserID());
		
		// The recent lists are cleared and refilled in place, so the ListProperty keeps the same
		// observable list that a UI may have bound.
		getRecentRootDirectories().clear();
		getRecentRootDirectories().addAll(confi.getRecentRootDirectories());
		getRecentTargetDirectories().clear();
		getRecentTargetDirectories().addAll(confi.getRecentTargetDirectories());
		
		// The password is read back in its adapted form, so after loading it holds what the
		// adapter returned.
		setPassword(confi.getPassword());
	}


	/**
	 * @return the transmissionArchive
	 */
	public String getTransmissionArchive() {
		return transmissionArchive.get();
	}

	/**
	 * @return the transmissionArchive
	 */
	public StringProperty transmissionArchiveProperty() {
		return transmissionArchive;
	}

	/**
	 * @param transmissionArchive the transmissionArchive to set
	 */
	public void setTransmissionArchive(String transmissionArchive) {
		this.transmissionArchive.set(transmissionArchive);
	}
	
	/**
	 * @return the targetDirectory
	 */
	public String getTargetDirectory() {
		return targetDirectory.get();
	}

	/**
	 * @return the targetDirectory
	 */
	public StringProperty targetDirectoryProperty() {
		return targetDirectory;
	}

	/**
	 * @param targetDirectory the targetDirectory to set
	 */
	public void setTargetDirectory(String targetDirectory) {
		this.targetDirectory.set(targetDirectory);
	}

	
	/**
	 * @return the mandantID
	 */
	public String getMandantID() {
		return mandantID.get();
	}

	/**
	 * @return the mandantID
	 */
	public StringProperty mandantIDProperty() {
		return mandantID;
	}

	/**
	 * @param mandantID the mandantID to set
	 */
	public void setMandantID(String mandantID) {
		this.mandantID.set(mandantID);
	}

	/**
	 * @return the receiver
	 */
	public String getReceiver() {
		return receiver.get();
	}

	/**
	 * @return the receiver
	 */
	public StringProperty receiverProperty() {
		return receiver;
	}

	/**
	 * @param receiver the receiver to set
	 */
	public void setReceiver(String receiver) {
		this.receiver.set(receiver);
	}

	/**
	 * @return the producer
	 */
	public String getProducer() {
		return producer.get();
	}

	/**
	 * @return the producer
	 */
	public StringProperty producerProperty() {
		return producer;
	}

	/**
	 * @param producer the producer to set
	 */
	public void setProducer(String producer) {
		this.producer.set(producer);
	}

	/**
	 * @return the geschaeftsfall
	 */
	public String getGeschaeftsfall() {
		return geschaeftsfall.get();
	}

	/**
	 * @return the geschaeftsfall
	 */
	public StringProperty geschaeftsfallProperty() {
		return geschaeftsfall;
	}

	/**
	 * @param geschaeftsfall the geschaeftsfall to set
	 */
	public void setGeschaeftsfall(String geschaeftsfall) {
		this.geschaeftsfall.set(geschaeftsfall);
	}

	/**
	 * @return the caseType
	 */
	public String getCaseType() {
		return caseType.get();
	}

	/**
	 * @return the caseType
	 */
	public StringProperty caseTypeProperty() {
		return caseType;
	}

	/**
	 * @param caseType the caseType to set
	 */
	public void setCaseType(String caseType) {
		this.caseType.set(caseType);
	}

	/**
	 * @return the isNOK
	 */
	public boolean isIsNOK() {
		return isNOK.get();
	}

	/**
	 * @return the isNOK
	 */
	public BooleanProperty isNOKProperty() {
		return isNOK;
	}

	/**
	 * @param isNOK the isNOK to set
	 */
	public void setIsNOK(boolean isNOK) {
		this.isNOK.set(isNOK);
	}

	/**
	 * @return the partnerNo
	 */
	public String getPartnerNo() {
		return partnerNo.get();
	}

	/**
	 * @return the partnerNo
	 */
	public StringProperty partnerNoProperty() {
		return partnerNo;
	}

	/**
	 * @param partnerNo the partnerNo to set
	 */
	public void setPartnerNo(String partnerNo) {
		this.partnerNo.set(partnerNo);;
	}

	/**
	 * @return the userID
	 */
	public String getUserID() {
		return userID.get();
	}

	/**
	 * @return the userID
	 */
	public StringProperty userIDProperty() {
		return userID;
	}

	/**
	 * @param userID the userID to set
	 */
	public void setUserID(String userID) {
		this.userID.set(userID);
	}
	
	/**
	 * @return the recentRootDirectories
	 */
	public ObservableList<String> getRecentRootDirectories() {
		// Returns the live list, so adding to it changes this configuration directly.
		return recentRootDirectories.get();
	}

	/**
	 * @return the recentRootDirectories
	 */
	public ListProperty<String> recentRootDirectoriesProperty() {
		return recentRootDirectories;
	}

	/**
	 * @param recentRootDirectories the recentRootDirectories to set
	 */
	public void setRecentRootDirectories(ObservableList<String> recentRootDirectories) {
		// Replaces the wrapped list; later getter calls return the new list and not the old one.
		this.recentRootDirectories.set(recentRootDirectories);
	}

	/**
	 * @return the recentTargetDirectories
	 */
	public ObservableList<String> getRecentTargetDirectories() {
		// Also a live list, trimmed to ten entries on save like the root list.
		return recentTargetDirectories.get();
	}

	/**
	 * @return the recentTargetDirectories
	 */
	public ListProperty<String> recentTargetDirectoriesProperty() {
		return recentTargetDirectories;
	}

	/**
	 * @param recentTargetDirectories the recentTargetDirectories to set
	 */
	public void setRecentTargetDirectories(ObservableList<String> recentTargetDirectories) {
		this.recentTargetDirectories.set(recentTargetDirectories);
	}

}
