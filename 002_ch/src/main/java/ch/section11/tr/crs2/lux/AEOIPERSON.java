/*
 * Holds a contact person's surname, first name, personal and organisation email, and direct phone
 * number as plain strings, written as XML elements in that order. Each value has a getter and a
 * setter, and nothing is checked or trimmed. Four of the five elements are marked required;
 * EmailOrganisation is the optional one. The class implements Serializable, and all its fields are
 * Strings.
 */
package ch.section11.tr.crs2.lux;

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
@XmlType(name = "AEOI_PERSON", propOrder = {
    "name",
    "firstName",
    "emailPersonal",
    "emailOrganisation",
    "telephoneDirect"
})
public class AEOIPERSON implements Serializable {

    // The output order comes from propOrder, not from the order of these field declarations.
    @XmlElement(name = "Name", required = true)
    protected String name;
    // Required like Name, yet the setter accepts null and the element then goes missing from the
    // output.
    @XmlElement(name = "FirstName", required = true)
    protected String firstName;
    // Required, while the organisation address below is optional.
    @XmlElement(name = "EmailPersonal", required = true)
    protected String emailPersonal;
    // Optional; leave it null to omit the element.
    @XmlElement(name = "EmailOrganisation")
    protected String emailOrganisation;
    // Free text, so spacing and symbols in the number pass through unchanged.
    @XmlElement(name = "TelephoneDirect", required = true)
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
        // Overwrites without checks; an empty string is written as an empty element instead of
        // being omitted.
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
        // The only setter whose null value matches the schema's optional element.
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
