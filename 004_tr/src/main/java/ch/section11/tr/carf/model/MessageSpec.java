/*
 * Holds the message specification header as JavaFX properties, each exposed through a getter, a
 * property accessor for binding and a setter, so a form can edit it through two-way bindings.
 * Strings start empty; country, document type and message type indicator start null; the
 * correction list starts as an empty observable list. timestamp is taken from Utils.now() at
 * construction, and messageType starts as CARF. As a ReportItem it labels itself "Message
 * Specification" and matches any filter text.
 */
package ch.section11.tr.carf.model;

import ch.section11.tr.carf.CarfMessageTypeIndicEnumType;
import ch.section11.tr.carf.CountryCodeType;
import ch.section11.tr.carf.MessageTypeEnumType;
import ch.section11.tr.carf.OECDDocTypeIndicEnumType;
import ch.section11.tr.util.Utils;

import javafx.beans.property.ListProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import javax.xml.datatype.XMLGregorianCalendar;

public class MessageSpec extends ReportItem {

    /**
     * String properties start as "" rather than null, so a bound TextField shows an empty box and
     * a length count of 0.
     */
    private final StringProperty sendingCompanyIN = new SimpleStringProperty("");
    /**
     * No default: it stays null until a value is set or arrives through a binding.
     */
    private final ObjectProperty<CountryCodeType> transmittingCountry = new SimpleObjectProperty<>();
    private final ObjectProperty<CountryCodeType> receivingCountry = new SimpleObjectProperty<>();
    private final StringProperty warning = new SimpleStringProperty("");
    private final StringProperty contact = new SimpleStringProperty("");
    private final StringProperty messageRefId = new SimpleStringProperty("");
    private final ObjectProperty<CarfMessageTypeIndicEnumType> messageTypeIndic = new SimpleObjectProperty<>();
    /**
     * Wraps its own empty observable list from the start, so getCorrMessageRefId can be appended
     * to at once.
     */
    private final ListProperty<String> corrMessageRefId = new SimpleListProperty<>(FXCollections.observableArrayList());
    private final StringProperty reportingPeriod = new SimpleStringProperty("");
    /**
     * Each instance records its timestamp once, at construction, and keeps it until it is set
     * again.
     */
    private final ObjectProperty<XMLGregorianCalendar> timestamp = new SimpleObjectProperty<>(Utils.now());
    /**
     * Defaults to CARF; the presenter's bindings leave it untouched.
     */
    private final ObjectProperty<MessageTypeEnumType> messageType = new SimpleObjectProperty<>(MessageTypeEnumType.CARF);
    private final ObjectProperty<OECDDocTypeIndicEnumType> docType = new SimpleObjectProperty<>();

    public MessageSpec() {
        setType("Message Specification");
    }

    @Override
    public boolean matchesFilter(String content) {
        // The argument is never read, so any content, null included, yields true.
        return true;
    }

    public ObservableList<String> getCorrMessageRefId() {
        // Returns the live list held by the property, so adding to it changes the model and
        // notifies the property's listeners.
        return corrMessageRefId.get();
    }

    public ListProperty<String> corrMessageRefIdProperty() {
        return corrMessageRefId;
    }

    public void setCorrMessageRefId(ObservableList<String> corrMessageRefId) {
        // Replaces the wrapped list itself rather than copying its elements, so later changes to
        // the passed list show up in this model.
        this.corrMessageRefId.set(corrMessageRefId);
    }

    public OECDDocTypeIndicEnumType getDocType() {
        return docType.get();
    }

    public ObjectProperty<OECDDocTypeIndicEnumType> docTypeProperty() {
        return docType;
    }

    public void setDocType(OECDDocTypeIndicEnumType docType) {
        this.docType.set(docType);
    }

    public String getSendingCompanyIN() {
        return sendingCompanyIN.get();
    }

    public StringProperty sendingCompanyINProperty() {
        return sendingCompanyIN;
    }

    public void setSendingCompanyIN(String sendingCompanyIN) {
        this.sendingCompanyIN.set(sendingCompanyIN);
    }

    public CountryCodeType getTransmittingCountry() {
        return transmittingCountry.get();
    }

    public ObjectProperty<CountryCodeType> transmittingCountryProperty() {
        return transmittingCountry;
    }

    public void setTransmittingCountry(CountryCodeType transmittingCountry) {
        this.transmittingCountry.set(transmittingCountry);
    }

    public CountryCodeType getReceivingCountry() {
        return receivingCountry.get();
    }

    public ObjectProperty<CountryCodeType> receivingCountryProperty() {
        return receivingCountry;
    }

    public void setReceivingCountry(CountryCodeType receivingCountry) {
        this.receivingCountry.set(receivingCountry);
    }

    public String getWarning() {
        return warning.get();
    }

    public StringProperty warningProperty() {
        return warning;
    }

    public void setWarning(String warning) {
        this.warning.set(warning);
    }

    public String getContact() {
        return contact.get();
    }

    public StringProperty contactProperty() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact.set(contact);
    }

    public String getMessageRefId() {
        return messageRefId.get();
    }

    public StringProperty messageRefIdProperty() {
        return messageRefId;
    }

    public void setMessageRefId(String messageRefId) {
        this.messageRefId.set(messageRefId);
    }

    public CarfMessageTypeIndicEnumType getMessageTypeIndic() {
        return messageTypeIndic.get();
    }

    public ObjectProperty<CarfMessageTypeIndicEnumType> messageTypeIndicProperty() {
        return messageTypeIndic;
    }

    public void setMessageTypeIndic(CarfMessageTypeIndicEnumType messageTypeIndic) {
        this.messageTypeIndic.set(messageTypeIndic);
    }

    public String getReportingPeriod() {
        return reportingPeriod.get();
    }

    public StringProperty reportingPeriodProperty() {
        return reportingPeriod;
    }

    public void setReportingPeriod(String reportingPeriod) {
        this.reportingPeriod.set(reportingPeriod);
    }

    public XMLGregorianCalendar getTimestamp() {
        return timestamp.get();
    }

    public ObjectProperty<XMLGregorianCalendar> timestampProperty() {
        return timestamp;
    }

    public void setTimestamp(XMLGregorianCalendar timestamp) {
        this.timestamp.set(timestamp);
    }

    public MessageTypeEnumType getMessageType() {
        return messageType.get();
    }

    public ObjectProperty<MessageTypeEnumType> messageTypeProperty() {
        return messageType;
    }

    public void setMessageType(MessageTypeEnumType messageType) {
        this.messageType.set(messageType);
    }
}
