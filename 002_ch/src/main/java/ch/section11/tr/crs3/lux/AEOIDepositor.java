/*
 * Carries the depositor section of the report: a name, a personal identification number, a postal
 * address and a contact person, all bound to elements in the aeoi_lux namespace. The marshaller
 * works on the fields directly and writes them in the propOrder sequence, and the accessors only
 * store and return references. The address and person objects are held by reference, so a caller
 * that changes them after setting sees the change reflected in this depositor.
 */
package ch.section11.tr.crs3.lux;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for AEOI_Depositor complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AEOI_Depositor", namespace = "urn:lu:etat:acd:aeoi_lux:v3.0", propOrder = {
    "nameDepositor",
    "personalIdentificationNumberDepositor",
    "addressDepositor",
    "personDepositor"
})
public class AEOIDepositor implements Serializable {

    // All four elements are marked required, yet this class performs no check, and a null field is
    // omitted on output.
    @XmlElement(name = "NameDepositor", namespace = "urn:lu:etat:acd:aeoi_lux:v3.0", required = true)
    protected String nameDepositor;
    // Kept as a string, so leading zeros or letters in the number survive a round trip unchanged.
    @XmlElement(name = "PersonalIdentificationNumberDepositor", namespace = "urn:lu:etat:acd:aeoi_lux:v3.0", required = true)
    protected String personalIdentificationNumberDepositor;
    // Uses the same AEOIADDRESS type as the reporting institution's address.
    @XmlElement(name = "AddressDepositor", namespace = "urn:lu:etat:acd:aeoi_lux:v3.0", required = true)
    protected AEOIADDRESS addressDepositor;
    // Uses the same AEOIPERSON type as the reporting institution's point of contact, so changes to
    // that class affect both sections.
    @XmlElement(name = "PersonDepositor", namespace = "urn:lu:etat:acd:aeoi_lux:v3.0", required = true)
    protected AEOIPERSON personDepositor;

    /**
     * Gets the value of the nameDepositor property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getNameDepositor() {
        return nameDepositor;
    }

    /**
     * Sets the value of the nameDepositor property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setNameDepositor(String value) {
        this.nameDepositor = value;
    }

    /**
     * Gets the value of the personalIdentificationNumberDepositor property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPersonalIdentificationNumberDepositor() {
        return personalIdentificationNumberDepositor;
    }

    /**
     * Sets the value of the personalIdentificationNumberDepositor property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPersonalIdentificationNumberDepositor(String value) {
        this.personalIdentificationNumberDepositor = value;
    }

    /**
     * Gets the value of the addressDepositor property.
     * 
     * @return
     *     possible object is
     *     {@link AEOIADDRESS }
     *     
     */
    public AEOIADDRESS getAddressDepositor() {
        return addressDepositor;
    }

    /**
     * Sets the value of the addressDepositor property.
     * 
     * @param value
     *     allowed object is
     *     {@link AEOIADDRESS }
     *     
     */
    public void setAddressDepositor(AEOIADDRESS value) {
        this.addressDepositor = value;
    }

    /**
     * Gets the value of the personDepositor property.
     * 
     * @return
     *     possible object is
     *     {@link AEOIPERSON }
     *     
     */
    public AEOIPERSON getPersonDepositor() {
        return personDepositor;
    }

    /**
     * Sets the value of the personDepositor property.
     * 
     * @param value
     *     allowed object is
     *     {@link AEOIPERSON }
     *     
     */
    public void setPersonDepositor(AEOIPERSON value) {
        // Stores the reference, not a copy. One AEOIPERSON instance set both here and as a point
        // of contact would be marshalled in both places.
        this.personDepositor = value;
    }

}
