/*
 * Holds the header data of one report message as JavaFX properties, so UI controls can bind to
 * each field and see changes made through the plain setters, which write the same property. A new
 * instance gets a random id from ReportItem and the type label "Message Specification". Its
 * messageType starts as CARF, and its timestamp is taken once from Utils.now() when the object is
 * built. The string fields start empty and the other object fields start null. Unlike the other
 * ReportItem subclasses, it ignores the filter text and always counts as a match.
 */
package ch.section11.tr.carf.model;

import ch.section11.tr.carf.CarfMessageTypeIndicEnumType;
import ch.section11.tr.carf.CountryCodeType;
import ch.section11.tr.carf.MessageTypeEnumType;
import ch.section11.tr.carf.OECDDocTypeIndicEnumType;
import ch.section11.tr.util.Utils;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import javax.xml.datatype.XMLGregorianCalendar;

public class MessageSpec extends ReportItem
{

    /**
     * String fields start as the empty string rather than null, so getters on a fresh object
     * return "".
     */
    private final StringProperty sendingCompanyIN = new SimpleStringProperty("");
    private final ObjectProperty<CountryCodeType> transmittingCountry = new SimpleObjectProperty<>();
    private final ObjectProperty<CountryCodeType> receivingCountry = new SimpleObjectProperty<>();
    private final StringProperty warning = new SimpleStringProperty("");
    private final StringProperty contact = new SimpleStringProperty("");
    private final StringProperty messageRefId = new SimpleStringProperty("");
    private final ObjectProperty<CarfMessageTypeIndicEnumType> messageTypeIndic = new SimpleObjectProperty<>();
    private final StringProperty reportingPeriod = new SimpleStringProperty("");
    /**
     * Evaluated once per instance as a field initialiser; the value does not move on by itself, so
     * a later time has to be written with setTimestamp.
     */
    private final ObjectProperty<XMLGregorianCalendar> timestamp = new SimpleObjectProperty<>(Utils.now());
    /**
     * Defaults to CARF, so a caller that never sets the message type still gets a non-null value,
     * unlike messageTypeIndic and docType, which stay null until set.
     */
    private final ObjectProperty<MessageTypeEnumType> messageType = new SimpleObjectProperty<>(MessageTypeEnumType.CARF);
    private final ObjectProperty<OECDDocTypeIndicEnumType> docType = new SimpleObjectProperty<>();

    public MessageSpec()
    {
        super();
        // Replaces the null type that ReportItem leaves on a new object; this label is what
        // getType reports for this item.
        this.setType("Message Specification");
    }

    /**
     * Returns true for every filter, including null and blank ones, so a message header is never
     * hidden by a search and none of its fields are consulted.
     */
    @Override
    public boolean matchesFilter(String filter)
    {
        return true;
    }

    public OECDDocTypeIndicEnumType getDocType()
    {
        return this.docType.get();
    }

    /**
     * Returns the live property, not a copy; a control bound to it and a call to setDocType change
     * the same value.
     */
    public ObjectProperty<OECDDocTypeIndicEnumType> docTypeProperty()
    {
        return this.docType;
    }

    public void setDocType(OECDDocTypeIndicEnumType docType)
    {
        this.docType.set(docType);
    }

    public String getSendingCompanyIN()
    {
        return this.sendingCompanyIN.get();
    }

    public StringProperty sendingCompanyINProperty()
    {
        return this.sendingCompanyIN;
    }

    public void setSendingCompanyIN(String sendingCompanyIN)
    {
        this.sendingCompanyIN.set(sendingCompanyIN);
    }

    public CountryCodeType getTransmittingCountry()
    {
        return this.transmittingCountry.get();
    }

    public ObjectProperty<CountryCodeType> transmittingCountryProperty()
    {
        return this.transmittingCountry;
    }

    public void setTransmittingCountry(CountryCodeType transmittingCountry)
    {
        this.transmittingCountry.set(transmittingCountry);
    }

    public CountryCodeType getReceivingCountry()
    {
        return this.receivingCountry.get();
    }

    public ObjectProperty<CountryCodeType> receivingCountryProperty()
    {
        return this.receivingCountry;
    }

    public void setReceivingCountry(CountryCodeType receivingCountry)
    {
        this.receivingCountry.set(receivingCountry);
    }

    public String getWarning()
    {
        return this.warning.get();
    }

    public StringProperty warningProperty()
    {
        return this.warning;
    }

    public void setWarning(String warning)
    {
        this.warning.set(warning);
    }

    public String getContact()
    {
        return this.contact.get();
    }

    public StringProperty contactProperty()
    {
        return this.contact;
    }

    public void setContact(String contact)
    {
        this.contact.set(contact);
    }

    public String getMessageRefId()
    {
        return this.messageRefId.get();
    }

    public StringProperty messageRefIdProperty()
    {
        return this.messageRefId;
    }

    public void setMessageRefId(String messageRefId)
    {
        this.messageRefId.set(messageRefId);
    }

    public CarfMessageTypeIndicEnumType getMessageTypeIndic()
    {
        return this.messageTypeIndic.get();
    }

    public ObjectProperty<CarfMessageTypeIndicEnumType> messageTypeIndicProperty()
    {
        return this.messageTypeIndic;
    }

    public void setMessageTypeIndic(CarfMessageTypeIndicEnumType messageTypeIndic)
    {
        this.messageTypeIndic.set(messageTypeIndic);
    }

    public String getReportingPeriod()
    {
        return this.reportingPeriod.get();
    }

    public StringProperty reportingPeriodProperty()
    {
        return this.reportingPeriod;
    }

    public void setReportingPeriod(String reportingPeriod)
    {
        this.reportingPeriod.set(reportingPeriod);
    }

    public XMLGregorianCalendar getTimestamp()
    {
        return this.timestamp.get();
    }

    public ObjectProperty<XMLGregorianCalendar> timestampProperty()
    {
        return this.timestamp;
    }

    public void setTimestamp(XMLGregorianCalendar timestamp)
    {
        this.timestamp.set(timestamp);
    }

    public MessageTypeEnumType getMessageType()
    {
        return this.messageType.get();
    }

    public ObjectProperty<MessageTypeEnumType> messageTypeProperty()
    {
        return this.messageType;
    }

    public void setMessageType(MessageTypeEnumType messageType)
    {
        this.messageType.set(messageType);
    }
}
