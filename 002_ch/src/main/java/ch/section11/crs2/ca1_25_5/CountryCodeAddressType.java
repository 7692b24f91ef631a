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
 * <p>Java class for CountryCodeAddressType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CountryCodeAddressType", propOrder = {
    "addressLine1Text",
    "addressLine2Text",
    "municipalityName",
    "provinceStateCode",
    "countryCode",
    "postalZipCode"
})
public class CountryCodeAddressType
    implements Serializable
{

    // propOrder fixes the written order: line 1, line 2, municipality, province or state, country,
    // postal code. Every mapped field must be in that list, or the JAXBContext cannot be built.
    @XmlElement(name = "AddressLine1Text", required = true)
    protected String addressLine1Text;
    // This is optional and has no whitespace adapter, so the text is kept as read. Null omits the
    // element.
    @XmlElement(name = "AddressLine2Text")
    protected String addressLine2Text;
    // This is a Length28NameType object rather than a plain string. Any length rule lives in that
    // type.
    @XmlElement(name = "MunicipalityName", required = true)
    protected Length28NameType municipalityName;
    // This is required but, unlike CountryCode and PostalZipCode, is not collapsed, so its
    // surrounding whitespace survives unmarshalling.
    @XmlElement(name = "ProvinceStateCode", required = true)
    protected String provinceStateCode;
    // This is optional and collapsed on read. When null it is left out, and PostalZipCode still
    // follows ProvinceStateCode in the sequence.
    @XmlElement(name = "CountryCode")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String countryCode;
    // This is required and collapsed on read. For example, " A1 \n B2 " reads back as "A1 B2".
    @XmlElement(name = "PostalZipCode", required = true)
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
     * Gets the value of the municipalityName property.
     * 
     * @return
     *     possible object is
     *     {@link Length28NameType }
     *
     */
    public Length28NameType getMunicipalityName() {
        return municipalityName;
    }

    /**
     * Sets the value of the municipalityName property.
     * 
     * @param value
     *     allowed object is
     *     {@link Length28NameType }
     *
     */
    public void setMunicipalityName(Length28NameType value) {
        this.municipalityName = value;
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
        // The value is stored as given. Collapsing applies only to XML input, not to values set
        // here.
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
