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
 * <p>Java class for P19AddressType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "P19AddressType", propOrder = {
        "addressType",
        "addressLine1Text",
        "addressLine2Text",
        "cityName",
        "countrySubentity",
        "countryCode",
        "postCode"
})
public class P19AddressType
        implements Serializable {

    // propOrder fixes the written order of all seven elements. Moving a name in that list changes
    // the output order; moving a field declaration does not.
    @XmlElement(name = "AddressType")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String addressType;

    // The two address lines and the city name have no adapter, so spaces and line breaks inside
    // them are kept exactly as received.
    @XmlElement(name = "AddressLine1Text")
    protected String addressLine1Text;

    @XmlElement(name = "AddressLine2Text")
    protected String addressLine2Text;

    // CityName and CountryCode are required only in the schema; their setters accept null.
    @XmlElement(name = "CityName", required = true)
    protected String cityName;

    // CountrySubentity is a nested object held by reference. Edits made through the object the
    // getter returns appear in the next marshal.
    @XmlElement(name = "CountrySubentity")
    protected Length1To30TextType countrySubentity;

    // Token codes are whitespace-collapsed on read, so " AB " arrives as "AB".
    @XmlElement(name = "CountryCode", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String countryCode;

    // PostCode is optional and collapsed on read like the other codes. A null value omits the
    // element.
    @XmlElement(name = "PostCode")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String postCode;

    /**
     * Gets the value of the addressType property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getAddressType() {
        return addressType;
    }

    /**
     * Sets the value of the addressType property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setAddressType(String value) {
        this.addressType = value;
    }

    /**
     * Gets the value of the addressLine1Text property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getAddressLine1Text() {
        return addressLine1Text;
    }

    /**
     * Sets the value of the addressLine1Text property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setAddressLine1Text(String value) {
        this.addressLine1Text = value;
    }

    /**
     * Gets the value of the addressLine2Text property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getAddressLine2Text() {
        return addressLine2Text;
    }

    /**
     * Sets the value of the addressLine2Text property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setAddressLine2Text(String value) {
        this.addressLine2Text = value;
    }

    /**
     * Gets the value of the cityName property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getCityName() {
        return cityName;
    }

    /**
     * Sets the value of the cityName property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setCityName(String value) {
        this.cityName = value;
    }

    /**
     * Gets the value of the countrySubentity property.
     *
     * @return possible object is
     * {@link Length1To30TextType }
     */
    public Length1To30TextType getCountrySubentity() {
        return countrySubentity;
    }

    /**
     * Sets the value of the countrySubentity property.
     *
     * @param value allowed object is
     *              {@link Length1To30TextType }
     */
    public void setCountrySubentity(Length1To30TextType value) {
        this.countrySubentity = value;
    }

    /**
     * Gets the value of the countryCode property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getCountryCode() {
        return countryCode;
    }

    /**
     * Sets the value of the countryCode property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setCountryCode(String value) {
        this.countryCode = value;
    }

    /**
     * Gets the value of the postCode property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getPostCode() {
        return postCode;
    }

    /**
     * Sets the value of the postCode property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setPostCode(String value) {
        this.postCode = value;
    }

}
