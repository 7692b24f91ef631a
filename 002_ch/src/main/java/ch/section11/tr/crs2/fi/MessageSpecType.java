/*
 * Holds the header data of one message for JAXB binding. This covers sender identification,
 * message reference, message type, an optional correction reference, reporting period, creation
 * timestamp and any number of contacts. Every field except the contact list is a single value with
 * a getter and setter; contacts are added through the list getContact returns, which it creates on
 * first use. propOrder writes the elements in that order, with Contact last. The setters do not
 * check one value against another, so a message type and a correction reference may be set in any
 * combination.
 */
package ch.section11.tr.crs2.fi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MessageSpec_Type", propOrder = {
    "sendingCompanyIN",
    "messageRefId",
    "messageTypeIndic",
    "corrMessageRefId",
    "reportingPeriod",
    "timestamp",
    "contact"
})
public class MessageSpecType
    implements Serializable
{

    // Optional free text. A null value leaves the SendingCompanyIN element out.
    @XmlElement(name = "SendingCompanyIN")
    protected String sendingCompanyIN;
    // Required in the mapping, but it starts as null and setMessageRefId accepts any string,
    // including null.
    @XmlElement(name = "MessageRefId", required = true)
    protected String messageRefId;
    // Limited to the three MessageTypeIndicEnumType constants, whose codes CRS701 to CRS703 are
    // what JAXB writes.
    @XmlElement(name = "MessageTypeIndic", required = true)
    protected MessageTypeIndicEnumType messageTypeIndic;
    @XmlElement(name = "CorrMessageRefId")
    protected String corrMessageRefId;
    // An XMLGregorianCalendar with schema type date. The calendar passed to the setter is stored
    // as given, not copied, so a caller that changes it afterwards changes this header too.
    @XmlElement(name = "ReportingPeriod", required = true)
    @XmlSchemaType(name = "date")
    protected XMLGregorianCalendar reportingPeriod;
    // The same mutable calendar type as reportingPeriod, but with schema type dateTime, which
    // includes a time of day where reportingPeriod's date does not.
    @XmlElement(name = "Timestamp", required = true)
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar timestamp;
    // Zero or more contacts, kept in insertion order in the ArrayList. That is also the order in
    // which their Contact elements are written.
    @XmlElement(name = "Contact")
    protected List<ContactType> contact;

    /**
     * Gets the value of the sendingCompanyIN property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSendingCompanyIN() {
        return sendingCompanyIN;
    }

    /**
     * Sets the value of the sendingCompanyIN property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSendingCompanyIN(String value) {
        this.sendingCompanyIN = value;
    }

    /**
     * Gets the value of the messageRefId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMessageRefId() {
        return messageRefId;
    }

    /**
     * Sets the value of the messageRefId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMessageRefId(String value) {
        this.messageRefId = value;
    }

    /**
     * Gets the value of the messageTypeIndic property.
     * 
     * @return
     *     possible object is
     *     {@link MessageTypeIndicEnumType }
     *     
     */
    public MessageTypeIndicEnumType getMessageTypeIndic() {
        return messageTypeIndic;
    }

    /**
     * Sets the value of the messageTypeIndic property.
     * 
     * @param value
     *     allowed object is
     *     {@link MessageTypeIndicEnumType }
     *     
     */
    public void setMessageTypeIndic(MessageTypeIndicEnumType value) {
        this.messageTypeIndic = value;
    }

    /**
     * Gets the value of the corrMessageRefId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCorrMessageRefId() {
        return corrMessageRefId;
    }

    /**
     * Sets the value of the corrMessageRefId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCorrMessageRefId(String value) {
        this.corrMessageRefId = value;
    }

    /**
     * Gets the value of the reportingPeriod property.
     * 
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public XMLGregorianCalendar getReportingPeriod() {
        return reportingPeriod;
    }

    /**
     * Sets the value of the reportingPeriod property.
     * 
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public void setReportingPeriod(XMLGregorianCalendar value) {
        this.reportingPeriod = value;
    }

    /**
     * Gets the value of the timestamp property.
     * 
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public XMLGregorianCalendar getTimestamp() {
        return timestamp;
    }

    /**
     * Sets the value of the timestamp property.
     * 
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public void setTimestamp(XMLGregorianCalendar value) {
        this.timestamp = value;
    }

    /**
     * Gets the value of the contact property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the contact property.
     * 
     */
    public List<ContactType> getContact() {
        // Creating the list on the first call means getContact never returns null. Callers add
        // contacts to the returned list because no setter exists.
        if (contact == null) {
            contact = new ArrayList<ContactType>();
        }
        return this.contact;
    }

}
