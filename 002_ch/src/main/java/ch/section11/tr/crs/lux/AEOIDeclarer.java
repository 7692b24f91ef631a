package ch.section11.tr.crs.lux;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The declarer has the same four-part shape as the depositor: name, identification number, address
 * and contact person. All four are marked required and are written in the listed order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AEOI_Declarer", namespace = "urn:lu:etat:acd:aeoi_lux:v2.0", propOrder = {
        "nameDeclarer",
        "personalIdentificationNumberDeclarer",
        "addressDeclarer",
        "personDeclarer"
})
public class AEOIDeclarer implements Serializable {

    @XmlElement(name = "NameDeclarer", required = true)
    protected String nameDeclarer;
    @XmlElement(name="PersonalIdentificationNumberDeclarer", required = true)
    protected String personalIdentificationNumberDeclarer;
    // Address and contact person reuse the shared AEOIADDRESS and AEOIPERSON types. If the same
    // instance is set on several parents, it is written out in full under each one.
    @XmlElement(name = "AddressDeclarer", required = true)
    protected AEOIADDRESS addressDeclarer;
    // The contact person has its own required fields. A present but half-filled AEOIPERSON still
    // marshals without error.
    @XmlElement(name = "PersonDeclarer", required = true)
    protected AEOIPERSON personDeclarer;

    /**
     * Gets the value of the nameDeclarer property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getNameDeclarer() {
        return nameDeclarer;
    }

    /**
     * Sets the value of the nameDeclarer property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setNameDeclarer(String value) {
        this.nameDeclarer = value;
    }

    /**
     * Gets the value of the personalIdentificationNumberDeclarer property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPersonalIdentificationNumberDeclarer() {
        return personalIdentificationNumberDeclarer;
    }

    /**
     * Sets the value of the personalIdentificationNumberDeclarer property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPersonalIdentificationNumberDeclarer(String value) {
        this.personalIdentificationNumberDeclarer = value;
    }

    /**
     * Gets the value of the addressDeclarer property.
     * 
     * @return
     *     possible object is
     *     {@link AEOIADDRESS }
     *     
     */
    public AEOIADDRESS getAddressDeclarer() {
        return addressDeclarer;
    }

    /**
     * Sets the value of the addressDeclarer property.
     * 
     * @param value
     *     allowed object is
     *     {@link AEOIADDRESS }
     *     
     */
    public void setAddressDeclarer(AEOIADDRESS value) {
        this.addressDeclarer = value;
    }

    /**
     * Gets the value of the personDeclarer property.
     * 
     * @return
     *     possible object is
     *     {@link AEOIPERSON }
     *     
     */
    public AEOIPERSON getPersonDeclarer() {
        return personDeclarer;
    }

    /**
     * Sets the value of the personDeclarer property.
     * 
     * @param value
     *     allowed object is
     *     {@link AEOIPERSON }
     *     
     */
    public void setPersonDeclarer(AEOIPERSON value) {
        this.personDeclarer = value;
    }

}
