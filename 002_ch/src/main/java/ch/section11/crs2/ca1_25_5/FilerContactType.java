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
 * <p>Java class for FilerContactType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "FilerContactType", propOrder = {
    "contactFamilyName",
    "contactGivenName",
    "contactPhoneAreaCode",
    "contactPhoneNumber",
    "contactPhoneExtensionNumber",
    "contactEmailAddress"
})
public class FilerContactType
    implements Serializable
{

    // propOrder fixes the written order of all six elements. A new mapped field must be added to
    // that list, or creating the JAXBContext fails.
    @XmlElement(name = "ContactFamilyName", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String contactFamilyName;
    // Unlike FamilyGivenNameType, the given name is required here, so it must be set before
    // marshalling.
    @XmlElement(name = "ContactGivenName", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String contactGivenName;
    // This is collapsed on read. For example, " 12 \n 3 " becomes "12 3". The marshal side writes
    // the value unchanged.
    @XmlElement(name = "ContactPhoneAreaCode", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String contactPhoneAreaCode;
    // This is required and is a token, so whitespace is normalised only on unmarshal.
    @XmlElement(name = "ContactPhoneNumber", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String contactPhoneNumber;
    // This is the only optional element in this type. Null omits it, and an absent element reads
    // back as null.
    @XmlElement(name = "ContactPhoneExtensionNumber")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String contactPhoneExtensionNumber;
    // This is required and typed as EmailLength1To60TextType, not String. No collapsing adapter
    // applies at this level.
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
        // The value is stored as given.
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
        // The value is stored unchanged. Whitespace is only collapsed on input.
        this.contactGivenName = value;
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
