package ch.section11.tr.crs.lux;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The reporting person is written in this order: name, identification number, optional extension,
 * address, contact person. The extension is the only optional element.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AEOI_ReportingPerson_Type", namespace = "urn:lu:etat:acd:aeoi_lux:v2.0", propOrder = {
        "nameReportingPerson",
        "identificationNumber",
        "identificationNumberExtension",
        "addressReportingPerson",
        "personContactReportingPerson"
})
public class AEOIReportingPersonType implements Serializable {

    @XmlElement(name = "NameReportingPerson", required = true)
    protected String nameReportingPerson;
    // Identification number and its extension are independent strings. Nothing here ties the
    // extension to the number being present.
    @XmlElement(name = "IdentificationNumber", required = true)
    protected String identificationNumber;
    // A null extension is omitted from the output. An empty string is still written as an empty
    // element.
    @XmlElement(name = "IdentificationNumberExtension")
    protected String identificationNumberExtension;
    // The address and contact person are required, and each expands into a full nested AEOIADDRESS
    // or AEOIPERSON block.
    @XmlElement(name = "AddressReportingPerson", required = true)
    protected AEOIADDRESS addressReportingPerson;
    @XmlElement(name = "PersonContactReportingPerson", required = true)
    protected AEOIPERSON personContactReportingPerson;

    /**
     * Gets the value of the nameReportingPerson property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getNameReportingPerson() {
        return nameReportingPerson;
    }

    /**
     * Sets the value of the nameReportingPerson property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setNameReportingPerson(String value) {
        this.nameReportingPerson = value;
    }

    /**
     * Gets the value of the identificationNumber property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getIdentificationNumber() {
        return identificationNumber;
    }

    /**
     * Sets the value of the identificationNumber property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setIdentificationNumber(String value) {
        this.identificationNumber = value;
    }

    /**
     * Gets the value of the identificationNumberExtension property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getIdentificationNumberExtension() {
        return identificationNumberExtension;
    }

    /**
     * Sets the value of the identificationNumberExtension property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setIdentificationNumberExtension(String value) {
        this.identificationNumberExtension = value;
    }

    /**
     * Gets the value of the addressReportingPerson property.
     * 
     * @return
     *     possible object is
     *     {@link AEOIADDRESS }
     *     
     */
    public AEOIADDRESS getAddressReportingPerson() {
        return addressReportingPerson;
    }

    /**
     * Sets the value of the addressReportingPerson property.
     * 
     * @param value
     *     allowed object is
     *     {@link AEOIADDRESS }
     *     
     */
    public void setAddressReportingPerson(AEOIADDRESS value) {
        this.addressReportingPerson = value;
    }

    /**
     * Gets the value of the personContactReportingPerson property.
     * 
     * @return
     *     possible object is
     *     {@link AEOIPERSON }
     *     
     */
    public AEOIPERSON getPersonContactReportingPerson() {
        return personContactReportingPerson;
    }

    /**
     * Sets the value of the personContactReportingPerson property.
     * 
     * @param value
     *     allowed object is
     *     {@link AEOIPERSON }
     *     
     */
    public void setPersonContactReportingPerson(AEOIPERSON value) {
        this.personContactReportingPerson = value;
    }

}
