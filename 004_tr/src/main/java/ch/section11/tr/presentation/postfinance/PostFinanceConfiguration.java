/*
 * Holds the PostFinance transmission settings as JavaFX properties so UI controls can bind to
 * them, and stores them as XML through JAXB inside a ConfigurationWrapper.
 * saveConfigurationDataToFile first caps both recent-directory lists at ten entries and then
 * marshals this object. loadFromFile unmarshals a file and copies its values into the existing
 * properties through setConfig, so bindings stay attached. isValid checks the six identification
 * fields, and the password is kept out of the XML.
 */
package ch.section11.tr.presentation.postfinance;

import ch.section11.tr.model.config.ConfigurationWrapper;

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
import javax.xml.bind.annotation.XmlTransient;

/**
 * Root element name JAXB uses for this class; the saved file has a ConfigurationWrapper around it.
 */
@XmlRootElement(name = "SEI_POSTFINANCE")
public class PostFinanceConfiguration {

    /**
     * Both paths start empty, and neither the full constructor nor isValid touches them.
     */
    private final StringProperty transmissionArchive = new SimpleStringProperty("");
    private final StringProperty targetDirectory = new SimpleStringProperty("");

    /**
     * These defaults are what a no-argument instance starts with, including the one JAXB creates
     * while loading; isValid requires this field, receiver, producer, geschaeftsfall, caseType and
     * userID to be non-empty.
     */
    private final StringProperty mandantID = new SimpleStringProperty("001001");

    private final StringProperty receiver = new SimpleStringProperty("SARG");

    private final StringProperty producer = new SimpleStringProperty("TRSuite");

    private final StringProperty geschaeftsfall = new SimpleStringProperty("GF_28_76");

    private final StringProperty caseType = new SimpleStringProperty("FATCA-Gruppenersuchen");


    /**
     * PostFinanceStreamHelper writes this flag out as the text true or false.
     */
    private final BooleanProperty isNOK = new SimpleBooleanProperty(false);

    /**
     * Starts empty and is not checked by isValid, so an empty partner number still passes
     * validation.
     */
    private final StringProperty partnerNo = new SimpleStringProperty("");

    private final StringProperty userID = new SimpleStringProperty("TRSuite");

    @XmlTransient
    private final StringProperty password = new SimpleStringProperty("");


    /**
     * The save step trims both recent-directory lists to their first ten entries.
     */
    private ListProperty<String> recentRootDirectories = new SimpleListProperty<>(FXCollections.observableArrayList());

    private ListProperty<String> recentTargetDirectories = new SimpleListProperty<>(FXCollections.observableArrayList());


    public PostFinanceConfiguration() {
    }

    /**
     * Sets every field except the two directories, the password and the recent lists, which keep
     * their defaults; partnerId is stored as partnerNo.
     */
    public PostFinanceConfiguration(String mandantID, String receiver, String producer, String geschaeftsfall ,String caseType ,boolean isNOK , String partnerId, String userID) {
    setMandantID(mandantID);
    setReceiver(receiver);
    setProducer(producer);
    setGeschaeftsfall(geschaeftsfall);
    setCaseType(caseType);
    setIsNOK(isNOK);
    setPartnerNo(partnerId);
    setUserID(userID);
    }

    @XmlTransient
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
     * Store configuration within an xml file
     *
     * @param file the file to store the data into
     */
    public void saveConfigurationDataToFile(File file) {
        // A null file means nothing is trimmed or written.
        if (file == null){
            return;
        }

        // Removes from the end so the first ten entries survive: with 12 entries, index 11 goes
        // first and then index 10. This changes the live lists, so any bound UI also sees them
        // shortened.
        while (recentRootDirectories.size()>10) {
            recentRootDirectories.remove(recentRootDirectories.size()-1);
        }


        while (recentTargetDirectories.size()>10) {
            recentTargetDirectories.remove(recentTargetDirectories.size()-1);
        }

        // Exceptions from marshalling are caught here and not passed on, and the method returns
        // normally in either case.
        try {
            // Registers the wrapper and this class together so JAXB can map the wrapper and the
            // configuration it holds.
            JAXBContext context = JAXBContext.newInstance(ConfigurationWrapper.class, PostFinanceConfiguration.class);
            Marshaller m = context.createMarshaller();
            // Produces indented XML rather than a single line.
            m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
            ConfigurationWrapper<PostFinanceConfiguration> wrapper = new ConfigurationWrapper<>();
            wrapper.setConfiguration(this);
            m.marshal(wrapper, file);
        } catch (Exception e){
        }
    }


    /**
     * Load a configuration from an xml file
     *
     * @param configFile the file to load
     * @return true if the file has been loaded successfully
     */
    public boolean loadFromFile(File configFile){
        // A null path or a missing file returns false without changing any current value.
        if (Objects.isNull(configFile) || !configFile.exists()){
            return false;
        }

        try{
            JAXBContext context = JAXBContext.newInstance(ConfigurationWrapper.class, PostFinanceConfiguration.class);
            Unmarshaller um = context.createUnmarshaller();
            // If the root element is not a ConfigurationWrapper, the cast throws, the catch below
            // handles it and the method returns false.
            ConfigurationWrapper<PostFinanceConfiguration> wrapper = (ConfigurationWrapper<PostFinanceConfiguration>)
                    um.unmarshal(configFile);
            PostFinanceConfiguration confi = wrapper.getConfiguration();
            // Copies values into this instance rather than replacing it, so callers holding this
            // object see the loaded data.
            setConfig(confi);
            return true;
        } catch (Exception e){
            return false;
        }

    }

    /**
     * Check if configuration object is valid
     *
     * @return true if valid
     */
    public boolean isValid(){
       // True only when all six fields are non-empty. Whitespace counts as content, so a caseType
       // of " " passes.
       return !(getCaseType().isEmpty()
            || getReceiver().isEmpty()
            || getProducer().isEmpty()
            || getUserID().isEmpty()
            || getGeschaeftsfall().isEmpty()
            || getMandantID().isEmpty());
    }


    /**
     * Sets each value through the setters instead of swapping property objects, so existing
     * bindings and listeners fire and stay attached.
     */
    private void setConfig(PostFinanceConfiguration confi) {
        setCaseType(confi.getCaseType());
        setGeschaeftsfall(confi.getGeschaeftsfall());
        setIsNOK(confi.isIsNOK());
        setMandantID(confi.getMandantID());
        setProducer(confi.getProducer() );
        setPartnerNo(confi.getPartnerNo());
        setReceiver(confi.getReceiver());
        setTransmissionArchive(confi.getTransmissionArchive());
        setTargetDirectory(confi.getTargetDirectory());
        setUserID(confi.getUserID());

        // The lists are cleared and refilled in place for the same reason; addAll copies the
        // elements, so this instance keeps its own list objects.
        getRecentRootDirectories().clear();
        getRecentRootDirectories().addAll(confi.getRecentRootDirectories());
        getRecentTargetDirectories().clear();
        getRecentTargetDirectories().addAll(confi.getRecentTargetDirectories());

        setPassword(confi.getPassword());
    }


    public String getTransmissionArchive() {
        return transmissionArchive.get();
    }

    public StringProperty transmissionArchiveProperty() {
        return transmissionArchive;
    }

    public void setTransmissionArchive(String transmissionArchive) {
        this.transmissionArchive.set(transmissionArchive);
    }



    public String getTargetDirectory() {
        return targetDirectory.get();
    }

    public StringProperty targetDirectoryProperty() {
        return targetDirectory;
    }

    public void setTargetDirectory(String targetDirectory) {
        this.targetDirectory.set(targetDirectory);
    }



    public String getMandantID() {
        return mandantID.get();
    }

    public StringProperty mandantIDProperty() {
        return mandantID;
    }

    public void setMandantID(String mandantID) {
        this.mandantID.set(mandantID);
    }



    public String getReceiver() {
        return receiver.get();
    }

    public StringProperty receiverProperty() {
        return receiver;
    }

    public void setReceiver(String receiver) {
        this.receiver.set(receiver);
    }



    public String getProducer() {
        return producer.get();
    }

    public StringProperty producerProperty() {
        return producer;
    }

    public void setProducer(String producer) {
        this.producer.set(producer);
    }



    public String getGeschaeftsfall() {
        return geschaeftsfall.get();
    }

    public StringProperty geschaeftsfallProperty() {
        return geschaeftsfall;
    }

    public void setGeschaeftsfall(String geschaeftsfall) {
        this.geschaeftsfall.set(geschaeftsfall);
    }



    public String getCaseType() {
        return caseType.get();
    }

    public StringProperty caseTypeProperty() {
        return caseType;
    }

    public void setCaseType(String caseType) {
        this.caseType.set(caseType);
    }



    public boolean isIsNOK() {
        return isNOK.get();
    }

    public BooleanProperty isNOKProperty() {
        return isNOK;
    }

    public void setIsNOK(boolean isNOK) {
        this.isNOK.set(isNOK);
    }



    public String getPartnerNo() {
        return partnerNo.get();
    }

    public StringProperty partnerNoProperty() {
        return partnerNo;
    }

    public void setPartnerNo(String partnerNo) {
        this.partnerNo.set(partnerNo);
    }



    public String getUserID() {
        return userID.get();
    }

    public StringProperty userIDProperty() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID.set(userID);
    }




    public ObservableList<String> getRecentRootDirectories() {
        return recentRootDirectories.get();
    }

    public ListProperty<String> recentRootDirectoriesProperty() {
        return recentRootDirectories;
    }

    /**
     * Replaces the list the property wraps; later calls to the getter and the save-time trimming
     * then work on the new list.
     */
    public void setRecentRootDirectories(ObservableList<String> recentRootDirectories) {
        this.recentRootDirectories.set(recentRootDirectories);
    }



    public ObservableList<String> getRecentTargetDirectories() {
        return recentTargetDirectories.get();
    }

    public ListProperty<String> recentTargetDirectoriesProperty() {
        return recentTargetDirectories;
    }

    public void setRecentTargetDirectories(ObservableList<String> recentTargetDirectories) {
        this.recentTargetDirectories.set(recentTargetDirectories);
    }
}
