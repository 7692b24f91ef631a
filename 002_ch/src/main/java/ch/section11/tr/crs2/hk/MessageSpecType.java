/*
 * Holds the header of a report message: its identifiers, the institution name, a reference id, the
 * return year and the message type indicator, plus an optional timestamp, note and contact. JAXB
 * maps each field to a child element and writes them in exactly the propOrder sequence, whatever
 * order the fields have in the class. Several elements are marked required = true, but every
 * setter accepts null and nothing in this class enforces that, so a missing required value is
 * caught only if schema validation is switched on.
 */
package ch.section11.tr.crs2.hk;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * <p>Java class for MessageSpec_Type complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MessageSpec_Type", propOrder = {
    "aeoiId",
    "fiName",
    "messageRefId",
    "returnYear",
    "messageTypeIndic",
    "timestamp",
    "attentionNote",
    "contact"
})
public class MessageSpecType {

    // Required element, stored as plain text; nothing here checks its format.
    @XmlElement(name = "AeoiId", required = true)
    protected String aeoiId;
    @XmlElement(name = "FIName", required = true)
    protected String fiName;
    // Any uniqueness or format rule for the reference id must be kept by the caller, because the
    // setter stores whatever text it is given.
    @XmlElement(name = "MessageRefId", required = true)
    protected String messageRefId;
    // BigInteger matches an unbounded XML integer, so any whole number is stored unchanged; no
    // range check is made on the year.
    @XmlElement(name = "ReturnYear", required = true)
    protected BigInteger returnYear;
    // Written as the XML text of the chosen CrsMessageTypeIndicEnumType constant, not as the Java
    // constant name.
    @XmlElement(name = "MessageTypeIndic", required = true)
    protected CrsMessageTypeIndicEnumType messageTypeIndic;
    // Optional; the dateTime schema type makes JAXB write the combined date and time form, and a
    // time zone appears only when the calendar has one set.
    @XmlElement(name = "Timestamp")
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar timestamp;
    // Optional free text; null leaves the element out of the marshalled XML.
    @XmlElement(name = "AttentionNote")
    protected String attentionNote;
    @XmlElement(name = "Contact")
    protected String contact;

    /**
     * Gets the value of the aeoiId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAeoiId() {
        return aeoiId;
    }

    /**
     * Sets the value of the aeoiId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAeoiId(String value) {
        this.aeoiId = value;
    }

    /**
     * Gets the value of the fiName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getFIName() {
        // The accessor is spelled FIName while the field is fiName; the XML name comes from the
        // field annotation, so renaming these methods does not change the XML.
        return fiName;
    }

    /**
     * Sets the value of the fiName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setFIName(String value) {
        this.fiName = value;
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
     * Gets the value of the returnYear property.
     * 
     * @return
     *     possible object is
     *     {@link BigInteger }
     *     
     */
    public BigInteger getReturnYear() {
        return returnYear;
    }

    /**
     * Sets the value of the returnYear property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigInteger }
     *     
     */
    public void setReturnYear(BigInteger value) {
        this.returnYear = value;
    }

    /**
     * Gets the value of the messageTypeIndic property.
     * 
     * @return
     *     possible object is
     *     {@link CrsMessageTypeIndicEnumType }
     *     
     */
    public CrsMessageTypeIndicEnumType getMessageTypeIndic() {
        return messageTypeIndic;
    }

    /**
     * Sets the value of the messageTypeIndic property.
     * 
     * @param value
     *     allowed object is
     *     {@link CrsMessageTypeIndicEnumType }
     *     
     */
    public void setMessageTypeIndic(CrsMessageTypeIndicEnumType value) {
        this.messageTypeIndic = value;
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
        // Returns the stored calendar itself, and XMLGregorianCalendar is mutable, so changes the
        // caller makes to it show up in this object.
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
        // Keeps the caller's reference, so later changes to that calendar alter what is
        // marshalled.
        this.timestamp = value;
    }

    /**
     * Gets the value of the attentionNote property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAttentionNote() {
        return attentionNote;
    }

    /**
     * Sets the value of the attentionNote property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAttentionNote(String value) {
        this.attentionNote = value;
    }

    /**
     * Gets the value of the contact property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getContact() {
        return contact;
    }

    /**
     * Sets the value of the contact property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setContact(String value) {
        this.contact = value;
    }

}
