/*
 * Describes a contact person used both for the depositor and for the reporting institution's point
 * of contact: surname, first name, personal email, an optional organisation email and a direct
 * phone number. Fields are bound directly and written in the listed order. The accessors are
 * simple stores and reads with no formatting or validation.
 */
package ch.section11.tr.crs3.lux;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for AEOI_PERSON complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AEOI_PERSON", namespace = "urn:lu:etat:acd:aeoi_lux:v3.0", propOrder = {
    "name",
    "firstName",
    "emailPersonal",
    "emailOrganisation",
    "telephoneDirect"
})
public class AEOIPERSON implements Serializable {

    // Name and FirstName are separate elements; nothing here splits or joins a full name.
    @XmlElement(name = "Name", namespace = "urn:lu:etat:acd:aeoi_lux:v3.0", required = true)
    protected String name;
    @XmlElement(name = "FirstName", namespace = "urn:lu:etat:acd:aeoi_lux:v3.0", required = true)
    protected String firstName;
    // Required, unlike the organisation email below; the string is kept as given, with no check on
    // the address format.
    @XmlElement(name = "EmailPersonal", namespace = "urn:lu:etat:acd:aeoi_lux:v3.0", required = true)
    protected String emailPersonal;
    // The only optional element. A null value leaves EmailOrganisation out of the output, and
    // reading a file without it leaves this field null.
    @XmlElement(name = "EmailOrganisation", namespace = "urn:lu:etat:acd:aeoi_lux:v3.0")
    protected String emailOrganisation;
    // Kept as text, so a leading plus sign or spaces are preserved exactly as set.
    @XmlElement(name = "TelephoneDirect", namespace = "urn:lu:etat:acd:aeoi_lux:v3.0", required = true)
    protected String telephoneDirect;

    /**
     * Gets the value of the name property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setName(String value) {
        this.name = value;
    }

    /**
     * Gets the value of the firstName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getFirstName() {
        return firstName;
    }

    /**
     * Sets the value of the firstName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setFirstName(String value) {
        this.firstName = value;
    }

    /**
     * Gets the value of the emailPersonal property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getEmailPersonal() {
        return emailPersonal;
    }

    /**
     * Sets the value of the emailPersonal property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setEmailPersonal(String value) {
        this.emailPersonal = value;
    }

    /**
     * Gets the value of the emailOrganisation property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getEmailOrganisation() {
        return emailOrganisation;
    }

    /**
     * Sets the value of the emailOrganisation property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setEmailOrganisation(String value) {
        // Null removes the element on the next marshal rather than writing an empty one.
        this.emailOrganisation = value;
    }

    /**
     * Gets the value of the telephoneDirect property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTelephoneDirect() {
        return telephoneDirect;
    }

    /**
     * Sets the value of the telephoneDirect property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTelephoneDirect(String value) {
        this.telephoneDirect = value;
    }

}
