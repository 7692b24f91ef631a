/*
 * Holds birth details for XML binding: a required date, an optional city and city subentity, and
 * optional country details in CountryInfoType. Its element names and order match the nested
 * BirthInfo in the hk PersonPartyType. This version is a top-level, Serializable type that refers
 * to a separate CountryInfoType rather than a nested class.
 */
package ch.section11.tr.mo;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "BirthInfo_Type", propOrder = {
    "birthDate",
    "city",
    "citySubentity",
    "countryInfo"
})
public class BirthInfoType
    implements Serializable
{

    // Required. The schema type date tells JAXB how to convert the XMLGregorianCalendar to and
    // from text, and the setter still accepts null.
    @XmlElement(name = "BirthDate", required = true)
    @XmlSchemaType(name = "date")
    protected XMLGregorianCalendar birthDate;
    // Optional. Null leaves City out of the output.
    @XmlElement(name = "City")
    protected String city;
    // Optional, and written after City because of propOrder.
    @XmlElement(name = "CitySubentity")
    protected String citySubentity;
    // Optional nested element. Only the reference is stored, so later changes to the passed object
    // show up in this one.
    @XmlElement(name = "CountryInfo")
    protected CountryInfoType countryInfo;

    /**
     * Gets the value of the birthDate property.
     * 
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public XMLGregorianCalendar getBirthDate() {
        return birthDate;
    }

    /**
     * Sets the value of the birthDate property.
     * 
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public void setBirthDate(XMLGregorianCalendar value) {
        this.birthDate = value;
    }

    /**
     * Gets the value of the city property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCity() {
        return city;
    }

    /**
     * Sets the value of the city property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCity(String value) {
        this.city = value;
    }

    /**
     * Gets the value of the citySubentity property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCitySubentity() {
        return citySubentity;
    }

    /**
     * Sets the value of the citySubentity property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCitySubentity(String value) {
        this.citySubentity = value;
    }

    /**
     * Gets the value of the countryInfo property.
     * 
     * @return
     *     possible object is
     *     {@link CountryInfoType }
     *     
     */
    public CountryInfoType getCountryInfo() {
        return countryInfo;
    }

    /**
     * Sets the value of the countryInfo property.
     * 
     * @param value
     *     allowed object is
     *     {@link CountryInfoType }
     *     
     */
    public void setCountryInfo(CountryInfoType value) {
        this.countryInfo = value;
    }

}
