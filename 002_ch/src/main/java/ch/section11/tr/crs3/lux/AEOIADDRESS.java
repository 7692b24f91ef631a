/*
 * Binds an address record in its own XML namespace, split into a physical block (street, number,
 * postal code, city, country) and a postal block (PO box, postal code, city, country). The type
 * and every element carry the same namespace, and propOrder places all physical fields before the
 * postal ones. The five physical elements are declared required and the four postal ones optional,
 * but all nine fields are nullable references with a getter and setter, and nothing here checks
 * them. Country fields use CountryCodeTypeLUX rather than the CountryCodeType of the parent
 * package.
 */
package ch.section11.tr.crs3.lux;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for AEOI_ADDRESS complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AEOI_ADDRESS", namespace = "urn:lu:etat:acd:aeoi_lux:v3.0", propOrder = {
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

    // Each required physical element must be set before output; a null field simply leaves its
    // element out rather than failing in this class.
    @XmlElement(name = "StreetPhysical", namespace = "urn:lu:etat:acd:aeoi_lux:v3.0", required = true)
    protected String streetPhysical;
    // The house number is kept as text, so values that mix digits and letters pass through
    // unchanged and no numeric parsing takes place.
    @XmlElement(name = "NumberPhysical", namespace = "urn:lu:etat:acd:aeoi_lux:v3.0", required = true)
    protected String numberPhysical;
    // Held as a string, which keeps leading zeros that a numeric type would drop.
    @XmlElement(name = "PostalCodePhysical", namespace = "urn:lu:etat:acd:aeoi_lux:v3.0", required = true)
    protected String postalCodePhysical;
    @XmlElement(name = "CityPhysical", namespace = "urn:lu:etat:acd:aeoi_lux:v3.0", required = true)
    protected String cityPhysical;
    // CountryCodeTypeLUX is a different type from the parent package's CountryCodeType, so values
    // of that type cannot be assigned here.
    @XmlElement(name = "CountryPhysical", namespace = "urn:lu:etat:acd:aeoi_lux:v3.0", required = true)
    protected CountryCodeTypeLUX countryPhysical;
    // Start of the optional postal block; each of its four fields may be null on its own, so a
    // partial postal address is possible.
    @XmlElement(name = "POBox", namespace = "urn:lu:etat:acd:aeoi_lux:v3.0")
    protected String poBox;
    @XmlElement(name = "PostalCodePostal", namespace = "urn:lu:etat:acd:aeoi_lux:v3.0")
    protected String postalCodePostal;
    @XmlElement(name = "CityPostal", namespace = "urn:lu:etat:acd:aeoi_lux:v3.0")
    protected String cityPostal;
    // Shares its type with countryPhysical but is independent; leaving it null does not copy the
    // physical country into it.
    @XmlElement(name = "CountryPostal", namespace = "urn:lu:etat:acd:aeoi_lux:v3.0")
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
        // Accepts null, which leaves StreetPhysical out of the output even though the schema
        // requires it.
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
        // Stores the value without comparing it to countryPostal, so the two blocks may name
        // different countries.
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
        // The accessor names use POBox after the element name, while the field is poBox.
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
        // Postal code is kept separate from postalCodePhysical, and setting one never changes the
        // other.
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
        // Null here omits CountryPostal while the rest of the postal block can still be written.
        this.countryPostal = value;
    }

}
