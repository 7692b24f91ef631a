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
 * <p>Java class for RequiredCityCountryAddressType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RequiredCityCountryAddressType", propOrder = {
    "addressLine1Text",
    "addressLine2Text",
    "cityName",
    "provinceStateCodeOrName",
    "countryCode",
    "postalZipCode"
})
public class RequiredCityCountryAddressType implements Serializable {

    // propOrder fixes the output order to the list above, not the order of declaration. A new
    // mapped field must also be added there, or JAXB rejects the class when the context is built.
    // Of these fields, only CountryCode is required.
    @XmlElement(name = "AddressLine1Text")
    protected String addressLine1Text;
    @XmlElement(name = "AddressLine2Text")
    protected String addressLine2Text;
    @XmlElement(name = "CityName")
    protected String cityName;
    // The province is a wrapper type here, unlike the plain string used in the other address
    // types. Values cannot be copied across between them as strings.
    @XmlElement(name = "ProvinceStateCodeOrName")
    protected Length1To30TextType provinceStateCodeOrName;
    // CollapsedStringAdapter acts when reading: it drops leading and trailing whitespace and turns
    // inner runs into one space, so "  CAN " reads as "CAN". A value passed to the setter is
    // written unchanged.
    @XmlElement(name = "CountryCode", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String countryCode;
    // This postal code has no collapsing adapter, so spaces around it in a document are kept as
    // read.
    @XmlElement(name = "PostalZipCode")
    protected String postalZipCode;

    /**
     * Gets the value of the addressLine1Text property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAddressLine1Text() {
        return addressLine1Text;
    }

    /**
     * Sets the value of the addressLine1Text property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAddressLine1Text(String value) {
        this.addressLine1Text = value;
    }

    /**
     * Gets the value of the addressLine2Text property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAddressLine2Text() {
        return addressLine2Text;
    }

    /**
     * Sets the value of the addressLine2Text property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAddressLine2Text(String value) {
        this.addressLine2Text = value;
    }

    /**
     * Gets the value of the cityName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCityName() {
        return cityName;
    }

    /**
     * Sets the value of the cityName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCityName(String value) {
        this.cityName = value;
    }

    /**
     * Gets the value of the provinceStateCodeOrName property.
     * 
     * @return
     *     possible object is
     *     {@link Length1To30TextType }
     *     
     */
    public Length1To30TextType getProvinceStateCodeOrName() {
        return provinceStateCodeOrName;
    }

    /**
     * Sets the value of the provinceStateCodeOrName property.
     * 
     * @param value
     *     allowed object is
     *     {@link Length1To30TextType }
     *     
     */
    public void setProvinceStateCodeOrName(Length1To30TextType value) {
        this.provinceStateCodeOrName = value;
    }

    /**
     * Gets the value of the countryCode property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCountryCode() {
        return countryCode;
    }

    /**
     * Sets the value of the countryCode property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCountryCode(String value) {
        this.countryCode = value;
    }

    /**
     * Gets the value of the postalZipCode property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPostalZipCode() {
        return postalZipCode;
    }

    /**
     * Sets the value of the postalZipCode property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPostalZipCode(String value) {
        this.postalZipCode = value;
    }

}
