/*
 * Binds a birth record to JAXB: a required BirthDate, an optional City and an optional
 * CountryInfo. CountryInfo holds a country code object and a former country name. Data arrives
 * through the setters, or from unmarshalling straight into the fields, and leaves in the order
 * BirthDate, City, CountryInfo fixed by propOrder. CountryInfo is a nested anonymous type, so
 * callers create it separately and attach it with setCountryInfo.
 */
package ch.section11.tr.crs.cn;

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
    "countryInfo"
})
public class BirthInfoType
    implements Serializable
{

    // Mapped to the schema date type, so JAXB writes only the date fields of the calendar and not
    // a time of day. required=true describes the schema only; the setter itself accepts null.
    @XmlElement(name = "BirthDate", required = true)
    @XmlSchemaType(name = "date")
    protected XMLGregorianCalendar birthDate;
    // Optional free text with no format check; null leaves City out of the output.
    @XmlElement(name = "City")
    protected String city;
    @XmlElement(name = "CountryInfo")
    protected BirthInfoType.CountryInfo countryInfo;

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
        // Keeps the calendar reference; XMLGregorianCalendar is mutable, so a caller who changes
        // it afterwards changes this record's birth date too.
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
     * Gets the value of the countryInfo property.
     * 
     * @return
     *     possible object is
     *     {@link BirthInfoType.CountryInfo }
     *     
     */
    public BirthInfoType.CountryInfo getCountryInfo() {
        return countryInfo;
    }

    /**
     * Sets the value of the countryInfo property.
     * 
     * @param value
     *     allowed object is
     *     {@link BirthInfoType.CountryInfo }
     *     
     */
    public void setCountryInfo(BirthInfoType.CountryInfo value) {
        this.countryInfo = value;
    }


    // Anonymous type that lives only inside the CountryInfo element. Both fields are optional, and
    // nothing here stops both from being set together.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "countryCode",
        "formerCountryName"
    })
    public static class CountryInfo
        implements Serializable
    {

        // Holds a CountryCodeType object; null omits the CountryCode element.
        @XmlElement(name = "CountryCode")
        protected CountryCodeType countryCode;
        // Free text stored as given, written after CountryCode when both are present.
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

}
