/*
 * Binds a country entry made of an optional CountryCode, typed by
 * ch.section11.tr.crs3.CountryCodeType, and an optional free-text FormerCountryName, written in
 * that order. The binder accesses both fields directly, and the accessors just read or replace
 * them.
 */
package ch.section11.tr.mo;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CountryInfo_Type", propOrder = {
    "countryCode",
    "formerCountryName"
})
public class CountryInfoType
    implements Serializable
{

    // Neither element is required, so both fields may be null at once; each null field is left out
    // on marshalling.
    @XmlElement(name = "CountryCode")
    protected ch.section11.tr.crs3.CountryCodeType countryCode;
    // Free text with no length or format check in this class.
    @XmlElement(name = "FormerCountryName")
    protected String formerCountryName;

    /**
     * Gets the value of the countryCode property.
     * 
     * @return
     *     possible object is
     *     {@link ch.section11.tr.crs3.CountryCodeType }
     *     
     */
    public ch.section11.tr.crs3.CountryCodeType getCountryCode() {
        return countryCode;
    }

    /**
     * Sets the value of the countryCode property.
     * 
     * @param value
     *     allowed object is
     *     {@link ch.section11.tr.crs3.CountryCodeType }
     *     
     */
    public void setCountryCode(ch.section11.tr.crs3.CountryCodeType value) {
        this.countryCode = value;
    }

    /**
     * Gets the value of the formerCountryName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getFormerCountryName() {
        return formerCountryName;
    }

    /**
     * Sets the value of the formerCountryName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setFormerCountryName(String value) {
        this.formerCountryName = value;
    }

}
