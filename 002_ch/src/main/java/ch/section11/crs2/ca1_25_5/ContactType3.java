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
 * <p>Java class for ContactType3 complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ContactType3", propOrder = {
    "contactName",
    "contactAreaCode",
    "contactPhoneNumber",
    "contactExtensionNumber"
})
public class ContactType3
    implements Serializable
{

    // The propOrder list fixes the written order as name, area code, phone number, extension. A
    // new mapped field must also be added to that list, or creating the JAXBContext fails.
    @XmlElement(name = "ContactName", required = true)
    protected ContactName contactName;
    // When XML is read, CollapsedStringAdapter trims the token and folds each inner whitespace run
    // to one space. For example, " 12 \t 34 " becomes "12 34".
    @XmlElement(name = "ContactAreaCode", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String contactAreaCode;
    @XmlElement(name = "ContactPhoneNumber", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String contactPhoneNumber;
    // This is the only optional element here. Null leaves it out of the output, and an absent
    // element reads back as null.
    @XmlElement(name = "ContactExtensionNumber")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String contactExtensionNumber;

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
     * Gets the value of the contactAreaCode property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getContactAreaCode() {
        return contactAreaCode;
    }

    /**
     * Sets the value of the contactAreaCode property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setContactAreaCode(String value) {
        // The value is stored as given. Whitespace is collapsed only when reading XML, because the
        // adapter's marshal side passes the string through unchanged.
        this.contactAreaCode = value;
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
     * Gets the value of the contactExtensionNumber property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getContactExtensionNumber() {
        return contactExtensionNumber;
    }

    /**
     * Sets the value of the contactExtensionNumber property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setContactExtensionNumber(String value) {
        this.contactExtensionNumber = value;
    }

}
