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
 * An empty propOrder lets the contact elements appear in any order. Field access means
 * unmarshalling sets fields without calling the setters.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "NQIFilerContactType", propOrder = {

})
public class NQIFilerContactType
    implements Serializable
{

    // The name fields are required by the annotation only. JAXB does not reject a null, and a null
    // is just omitted on output.
    @XmlElement(name = "ContactFamilyName", required = true)
    protected String contactFamilyName;
    @XmlElement(name = "ContactGivenName", required = true)
    protected String contactGivenName;
    // CollapsedStringAdapter trims the ends and squeezes inner whitespace runs when reading, so "
    // 12   34 " becomes "12 34". The setter stores its input uncollapsed.
    @XmlElement(name = "ContactAreaCode", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String contactAreaCode;
    @XmlElement(name = "ContactPhoneNumber", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String contactPhoneNumber;
    // The extension is the only optional phone part. It gets the same whitespace collapsing as the
    // area code and number.
    @XmlElement(name = "ContactExtensionNumber")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String contactExtensionNumber;
    // The email uses its own type rather than String, so its content comes from
    // EmailLength1To60TextType and not a bare string.
    @XmlElement(name = "ContactEmailAddress", required = true)
    protected EmailLength1To60TextType contactEmailAddress;

    /**
     * Gets the value of the contactFamilyName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getContactFamilyName() {
        return contactFamilyName;
    }

    /**
     * Sets the value of the contactFamilyName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setContactFamilyName(String value) {
        this.contactFamilyName = value;
    }

    /**
     * Gets the value of the contactGivenName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getContactGivenName() {
        return contactGivenName;
    }

    /**
     * Sets the value of the contactGivenName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setContactGivenName(String value) {
        this.contactGivenName = value;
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
