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
 * <p>Java class for OptionalLine2CountryCodeAddressType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "OptionalLine2CountryCodeAddressType", propOrder = {
        "addressLine1Text",
        "addressLine2Text",
        "cityName",
        "provinceStateCode",
        "countryCode",
        "postalZipCode"
})
public class OptionalLine2CountryCodeAddressType implements Serializable {

    // propOrder fixes the element order, so a reordering edit changes the output. Only
    // AddressLine2Text and CountryCode are optional.
    @XmlElement(name = "AddressLine1Text", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String addressLine1Text;
    @XmlElement(name = "AddressLine2Text")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String addressLine2Text;
    @XmlElement(name = "CityName", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String cityName;
    // provinceStateCode has no adapter, so unlike the token fields around it, its whitespace is
    // kept exactly as read.
    @XmlElement(name = "ProvinceStateCode", required = true)
    protected String provinceStateCode;
    // CountryCode may be absent even though the type name mentions it. A null value omits the
    // element.
    @XmlElement(name = "CountryCode")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String countryCode;
    // postalZipCode is required and, like provinceStateCode, keeps its whitespace unchanged.
    @XmlElement(name = "PostalZipCode", required = true)
    protected String postalZipCode;

    /**
     * Gets the value of the addressLine1Text property.
     *
     * @return possible object is
     * {@link String }
     *
     */
    public String getAddressLine1Text() {
        return addressLine1Text;
    }

    /**
     * Sets the value of the addressLine1Text property.
     *
     * @param value allowed object is
     *              {@link String }
     *
     */
    public void setAddressLine1Text(String value) {
        this.addressLine1Text = value;
    }

    /**
     * Gets the value of the addressLine2Text property.
     *
     * @return possible object is
     * {@link String }
     *
     */
    public String getAddressLine2Text() {
        return addressLine2Text;
    }

    /**
     * Sets the value of the addressLine2Text property.
     *
     * @param value allowed object is
     *              {@link String }
     *
     */
    public void setAddressLine2Text(String value) {
        this.addressLine2Text = value;
    }

    /**
     * Gets the value of the cityName property.
     *
     * @return possible object is
     * {@link String }
     *
     */
    public String getCityName() {
        return cityName;
    }

    /**
     * Sets the value of the cityName property.
     *
     * @param value allowed object is
     *              {@link String }
     *
     */
    public void setCityName(String value) {
        this.cityName = value;
    }

    /**
     * Gets the value of the provinceStateCode property.
     *
     * @return possible object is
     * {@link String }
     *
     */
    public String getProvinceStateCode() {
        return provinceStateCode;
    }

    /**
     * Sets the value of the provinceStateCode property.
     *
     * @param value allowed object is
     *              {@link String }
     *
     */
    public void setProvinceStateCode(String value) {
        this.provinceStateCode = value;
    }

    /**
     * Gets the value of the countryCode property.
     *
     * @return possible object is
     * {@link String }
     *
     */
    public String getCountryCode() {
        return countryCode;
    }

    /**
     * Sets the value of the countryCode property.
     *
     * @param value allowed object is
     *              {@link String }
     *
     */
    public void setCountryCode(String value) {
        this.countryCode = value;
    }

    /**
     * Gets the value of the postalZipCode property.
     *
     * @return possible object is
     * {@link String }
     *
     */
    public String getPostalZipCode() {
        return postalZipCode;
    }

    /**
     * Sets the value of the postalZipCode property.
     *
     * @param value allowed object is
     *              {@link String }
     *
     */
    public void setPostalZipCode(String value) {
        this.postalZipCode = value;
    }

}
