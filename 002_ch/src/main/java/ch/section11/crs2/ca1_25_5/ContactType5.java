/*
 * JAXB binding of a contact block written in fixed order: name, phone area code, phone number,
 * extension, then any email addresses. Name, area code and number are required; extension and
 * email are optional, and email may repeat.
 */
package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * <p>Java class for ContactType5 complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ContactType5", propOrder = {
    "contactName",
    "contactPhoneAreaCode",
    "contactPhoneNumber",
    "contactPhoneExtensionNumber",
    "contactEmailAddress"
})
public class ContactType5 implements Serializable {

    // The name is a ContactName, a TextType subclass, so its text sits in the inherited value
    // field.
    @XmlElement(name = "ContactName", required = true)
    protected ContactName contactName;
    // The phone parts are token strings. CollapsedStringAdapter trims and collapses whitespace on
    // read, and nothing here checks that they hold digits.
    @XmlElement(name = "ContactPhoneAreaCode", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String contactPhoneAreaCode;
    @XmlElement(name = "ContactPhoneNumber", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String contactPhoneNumber;
    @XmlElement(name = "ContactPhoneExtensionNumber")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String contactPhoneExtensionNumber;
    // Null until getContactEmailAddress() is first called; a null or empty list writes no email
    // element.
    @XmlElement(name = "ContactEmailAddress")
    protected List<EmailLength1To60TextType> contactEmailAddress;

    public ContactName getContactName() {
        return contactName;
    }

    public void setContactName(ContactName value) {
        this.contactName = value;
    }

    public String getContactPhoneAreaCode() {
        return contactPhoneAreaCode;
    }

    public void setContactPhoneAreaCode(String value) {
        this.contactPhoneAreaCode = value;
    }

    public String getContactPhoneNumber() {
        return contactPhoneNumber;
    }

    public void setContactPhoneNumber(String value) {
        this.contactPhoneNumber = value;
    }

    public String getContactPhoneExtensionNumber() {
        return contactPhoneExtensionNumber;
    }

    public void setContactPhoneExtensionNumber(String value) {
        this.contactPhoneExtensionNumber = value;
    }

    // Returns the live list, creating it on first use. There is no setter, so callers add
    // addresses to the returned list, each one an EmailLength1To60TextType.
    public List<EmailLength1To60TextType> getContactEmailAddress() {
        if (contactEmailAddress == null) {
            contactEmailAddress = new ArrayList<EmailLength1To60TextType>();
        }
        return this.contactEmailAddress;
    }

}
