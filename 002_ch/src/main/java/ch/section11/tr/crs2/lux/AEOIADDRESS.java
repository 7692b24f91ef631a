package ch.section11.tr.crs2.lux;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java cl a s s f o r AEOI_ADDRESS complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AEOI_ADDRESS", propOrder = {"streetPhysical",
                                             "numberPhysical",
                                             "postalCodePhysical",
                                             "cityPhysical",
                                             "countryPhysical",
                                             "poBox",
                                             "postalCodePostal",
                                             "cityPostal",
                                             "countryPostal"})
public class AEOIADDRESS
  implements Serializable
{

    // Fields are written in propOrder sequence, so the five physical-address elements always come
    // before the four postal ones. A field renamed without updating propOrder makes the JAXB
    // context fail to build.
    @XmlElement(name = "StreetPhysical", required = true)
    protected String streetPhysical;
    @XmlElement(name = "NumberPhysical", required = true)
    protected String numberPhysical;
    @XmlElement(name = "PostalCodePhysical", required = true)
    protected String postalCodePhysical;
    @XmlElement(name = "CityPhysical", required = true)
    protected String cityPhysical;
    // Declared as xs:string in the schema, so the country is written as text content and not as a
    // nested structure.
    @XmlElement(name = "CountryPhysical", required = true)
    @XmlSchemaType(name = "string")
    protected CountryCodeTypeLUX countryPhysical;
    // The postal block is optional. Each of its four fields may be null on its own, and nothing in
    // this class ties them together or copies the physical values into them.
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
        // Returns the stored reference. A null result means no POBox element was read or set.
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
