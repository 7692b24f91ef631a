package ch.section11.tr.crs.lux;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * Binds the AEOI_ADDRESS type by field, so XML element names come from the field annotations and
 * not from the getter names. The propOrder list sets the order in which elements are written.
 * Every bound field must appear in it exactly once, and renaming a field means renaming its entry
 * here too.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AEOI_ADDRESS", namespace = "urn:lu:etat:acd:aeoi_lux:v2.0", propOrder = {
        "streetPhysical",
        "numberPhysical",
        "postalCodePhysical",
        "cityPhysical",
        "countryPhysical",
        "poBox",
        "postalCodePostal",
        "cityPostal",
        "countryPostal"
})
public class AEOIADDRESS implements Serializable {

    // The four physical address parts and the physical country are marked required, but this class
    // never checks them. A null field is simply left out when marshalled, and only schema
    // validation would report it.
    @XmlElement(name = "StreetPhysical", required = true)
    protected String streetPhysical;
    @XmlElement(name = "NumberPhysical", required = true)
    protected String numberPhysical;
    @XmlElement(name = "PostalCodePhysical", required = true)
    protected String postalCodePhysical;
    @XmlElement(name = "CityPhysical", required = true)
    protected String cityPhysical;
    // The country enum is declared as a plain string in the schema, so it is written as its code
    // text.
    @XmlElement(name = "CountryPhysical", required = true)
    @XmlSchemaType(name = "string")
    protected CountryCodeTypeLUX countryPhysical;
    // Everything from here down is optional. A null poBox, postal code, postal city or postal
    // country is omitted from the output.
    @XmlElement(name = "POBox")
    protected String poBox;
    @XmlElement(name = "PostalCodePostal")
    protected String postalCodePostal;
    @XmlElement(name = "CityPostal")
    protected String cityPostal;
    @XmlElement(name = "CountryPostal")
    @XmlSchemaType(name = "string")
    protected CountryCodeTypeLUX countryPostal;

    /**
     * Gets the value of the streetPhysical property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getStreetPhysical() {
        return streetPhysical;
    }

    /**
     * Sets the value of the streetPhysical property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setStreetPhysical(String value) {
        this.streetPhysical = value;
    }

    /**
     * Gets the value of the numberPhysical property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getNumberPhysical() {
        return numberPhysical;
    }

    /**
     * Sets the value of the numberPhysical property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setNumberPhysical(String value) {
        this.numberPhysical = value;
    }

    /**
     * Gets the value of the postalCodePhysical property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPostalCodePhysical() {
        return postalCodePhysical;
    }

    /**
     * Sets the value of the postalCodePhysical property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPostalCodePhysical(String value) {
        this.postalCodePhysical = value;
    }

    /**
     * Gets the value of the cityPhysical property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCityPhysical() {
        return cityPhysical;
    }

    /**
     * Sets the value of the cityPhysical property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCityPhysical(String value) {
        this.cityPhysical = value;
    }

    /**
     * Gets the value of the countryPhysical property.
     * 
     * @return
     *     possible object is
     *     {@link CountryCodeTypeLUX }
     *     
     */
    public CountryCodeTypeLUX getCountryPhysical() {
        return countryPhysical;
    }

    /**
     * Sets the value of the countryPhysical property.
     * 
     * @param value
     *     allowed object is
     *     {@link CountryCodeTypeLUX }
     *     
     */
    public void setCountryPhysical(CountryCodeTypeLUX value) {
        this.countryPhysical = value;
    }

    /**
     * Gets the value of the poBox property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPOBox() {
        // The getter is spelled POBox while the field is poBox. Binding is by field, so renaming
        // either method leaves the XML unchanged.
        return poBox;
    }

    /**
     * Sets the value of the poBox property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPOBox(String value) {
        this.poBox = value;
    }

    /**
     * Gets the value of the postalCodePostal property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPostalCodePostal() {
        return postalCodePostal;
    }

    /**
     * Sets the value of the postalCodePostal property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPostalCodePostal(String value) {
        this.postalCodePostal = value;
    }

    /**
     * Gets the value of the cityPostal property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCityPostal() {
        return cityPostal;
    }

    /**
     * Sets the value of the cityPostal property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCityPostal(String value) {
        this.cityPostal = value;
    }

    /**
     * Gets the value of the countryPostal property.
     * 
     * @return
     *     possible object is
     *     {@link CountryCodeTypeLUX }
     *     
     */
    public CountryCodeTypeLUX getCountryPostal() {
        return countryPostal;
    }

    /**
     * Sets the value of the countryPostal property.
     * 
     * @param value
     *     allowed object is
     *     {@link CountryCodeTypeLUX }
     *     
     */
    public void setCountryPostal(CountryCodeTypeLUX value) {
        this.countryPostal = value;
    }

}
