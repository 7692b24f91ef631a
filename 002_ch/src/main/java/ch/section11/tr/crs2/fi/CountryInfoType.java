/*
 * Holds a country either as a CountryCodeType value or as a former country name, both bound as
 * optional child elements in that order. Either field may be null, and neither setter checks the
 * other, so both or neither can be set.
 */
package ch.section11.tr.crs2.fi;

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

    // Optional with no default. If left null, JAXB omits the CountryCode element.
    @XmlElement(name = "CountryCode")
    protected CountryCodeType countryCode;
    // Free text with no length or format check in this class.
    @XmlElement(name = "FormerCountryName")
    protected String formerCountryName;

    /**
     * Gets the value of the countryCode property.
     * 
     * @return
     *     possible object is
     *     {@link CountryCodeType }
     *     
     */
    public CountryCodeType getCountryCode() {
        return countryCode;
    }

    /**
     * Sets the value of the countryCode property.
     * 
     * @param value
     *     allowed object is
     *     {@link CountryCodeType }
     *     
     */
    public void setCountryCode(CountryCodeType value) {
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
