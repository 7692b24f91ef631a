package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * <p>Java class for ContactType4 complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ContactType4", propOrder = {})
public class ContactType4
    implements Serializable
{

    // The empty propOrder maps to an unordered group, so these elements may be read in any order,
    // each at most once.
    @XmlElement(name = "ContactName", required = true)
    protected ContactName contactName;
    // These element names differ from ContactType3's (ContactPhoneAreaCode against
    // ContactAreaCode). Values copied between the two types must be moved field by field, not by
    // name.
    @XmlElement(name = "ContactPhoneAreaCode", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String contactPhoneAreaCode;
    @XmlElement(name = "ContactPhoneNumber", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String contactPhoneNumber;
    // This is optional, so null omits it from the output and an absent element reads back as null.
    // Like the other token fields, it is whitespace-collapsed only on unmarshal.
    @XmlElement(name = "ContactPhoneExtensionNumber")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String contactPhoneExtensionNumber;
    // This is required and is typed as EmailLength1To60TextType, not String. Any constraint on the
    // address belongs to that type, and no whitespace adapter applies at this level.
    @XmlElement(name = "ContactEmailAddress", required = true)
    protected EmailLength1To60TextType contactEmailAddress;

    /**
     * Gets the value of the contactName property.
     * 
     * @return
     *     possible object is
     *     {@link ContactName }
     *     
     */
    public ContactName getContactName() {
        return contactName;
    }

    /**
     * Sets the value of the contactName property.
     * 
     * @param value
     *     allowed object is
     *     {@link ContactName }
     *
     */
    public void setContactName(ContactName value) {
        this.contactName = value;
    }

    /**
     * Gets the value of the contactPhoneAreaCode property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getContactPhoneAreaCode() {
        return contactPhoneAreaCode;
    }

    /**
     * Sets the value of the contactPhoneAreaCode property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setContactPhoneAreaCode(String value) {
        // The value is stored as given. Collapsing happens only when XML is read, so a value set
        // here is written exactly as passed.
        this.contactPhoneAreaCode = value;
    }

    /**
     * Gets the value of the contactPhoneNumber property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getContactPhoneNumber() {
        return contactPhoneNumber;
    }

    /**
     * Sets the value of the contactPhoneNumber property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setContactPhoneNumber(String value) {
        this.contactPhoneNumber = value;
    }

    /**
     * Gets the value of the contactPhoneExtensionNumber property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getContactPhoneExtensionNumber() {
        return contactPhoneExtensionNumber;
    }

    /**
     * Sets the value of the contactPhoneExtensionNumber property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setContactPhoneExtensionNumber(String value) {
        this.contactPhoneExtensionNumber = value;
    }

    /**
     * Gets the value of the contactEmailAddress property.
     * 
     * @return
     *     possible object is
     *     {@link EmailLength1To60TextType }
     *
     */
    public EmailLength1To60TextType getContactEmailAddress() {
        return contactEmailAddress;
    }

    /**
     * Sets the value of the contactEmailAddress property.
     * 
     * @param value
     *     allowed object is
     *     {@link EmailLength1To60TextType }
     *
     */
    public void setContactEmailAddress(EmailLength1To60TextType value) {
        this.contactEmailAddress = value;
    }

}
