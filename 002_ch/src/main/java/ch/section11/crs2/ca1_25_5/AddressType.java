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
 * Field access means JAXB reads and writes the fields directly, so any logic added to the getters
 * or setters is skipped during marshalling and unmarshalling. propOrder fixes the output order of
 * the six elements, and every new bound field must be listed here or JAXB refuses the class when
 * the context is created.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AddressType", propOrder = {
    "addressLine1Text",
    "addressLine2Text",
    "cityName",
    "provinceStateCode",
    "countryCode",
    "postalZipCode"
})
public class AddressType implements Serializable {

    // The XML element name comes only from this annotation, so the Java field can be renamed
    // without changing the document.
    @XmlElement(name = "AddressLine1Text")
    protected String addressLine1Text;
    @XmlElement(name = "AddressLine2Text")
    protected String addressLine2Text;
    @XmlElement(name = "CityName")
    protected String cityName;
    @XmlElement(name = "ProvinceStateCode")
    protected String provinceStateCode;
    // On unmarshal the adapter trims the value and reduces inner whitespace runs to one space, so
    // a padded code is read without its padding.
    @XmlElement(name = "CountryCode")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String countryCode;
    // Worked example: "  A1A   1A1 " in the XML is read as "A1A 1A1".
    @XmlElement(name = "PostalZipCode")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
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
     * Gets the value of the provinceStateCode property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getProvinceStateCode() {
        return provinceStateCode;
    }

    /**
     * Sets the value of the provinceStateCode property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setProvinceStateCode(String value) {
        this.provinceStateCode = value;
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
        // The whitespace adapter acts only when reading XML. A value set here keeps its spaces and
        // is written out unchanged.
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
