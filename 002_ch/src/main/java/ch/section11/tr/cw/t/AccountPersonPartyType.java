/*
 * Maps AccountPersonParty_Type, a person tied to an account: repeating residence countries, TINs,
 * names, addresses and nationalities, an optional BirthInfo block and an optional Recalcitrant
 * attribute. Country codes, names and addresses use the fatcaxml2 types. TINType is not imported,
 * so it resolves to this package's own class. The lists are created lazily by their getters and
 * edited in place, while BirthInfo and Recalcitrant are single values with setters. The nested
 * BirthInfo and CountryInfo classes form a chain that the caller fills from the inside out and
 * then attaches with setBirthInfo.
 */
package ch.section11.tr.cw.t;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

import ch.section11.tr.fatcaxml2.AddressType;
import ch.section11.tr.fatcaxml2.CountryCodeType;
import ch.section11.tr.fatcaxml2.NamePersonType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AccountPersonParty_Type", propOrder = {
    "resCountryCode",
    "tin",
    "name",
    "address",
    "nationality",
    "birthInfo"
})
public class AccountPersonPartyType
    implements Serializable
{

    // @XmlSchemaType(name = "string") declares the country codes as xs:string for the mapping,
    // while the Java list still holds CountryCodeType values.
    @XmlElement(name = "ResCountryCode")
    @XmlSchemaType(name = "string")
    protected List<CountryCodeType> resCountryCode;
    // TIN is an optional repeating element here; an empty or untouched list writes no TIN
    // elements.
    @XmlElement(name = "TIN")
    protected List<TINType> tin;
    // Name is the only child marked required. The flag is not checked by this class, so callers
    // should add at least one NamePersonType before marshalling.
    @XmlElement(name = "Name", required = true)
    protected List<NamePersonType> name;
    // Address is optional in this type, so a person may be written with no address at all.
    @XmlElement(name = "Address")
    protected List<AddressType> address;
    @XmlElement(name = "Nationality")
    @XmlSchemaType(name = "string")
    protected List<CountryCodeType> nationality;
    // Null when the element is absent; a null value also makes the marshaller skip it.
    @XmlElement(name = "BirthInfo")
    protected AccountPersonPartyType.BirthInfo birthInfo;
    // An XML attribute of the person element rather than a child. Null leaves it out, and TRUE
    // writes Recalcitrant="true".
    @XmlAttribute(name = "Recalcitrant")
    protected Boolean recalcitrant;

    /**
     * Gets the value of the resCountryCode property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the resCountryCode property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getResCountryCode().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link CountryCodeType }
     * 
     * 
     */
    public List<CountryCodeType> getResCountryCode() {
        // Allocated on the first call. Later calls return the same list, so additions made through
        // one reference are seen through every other reference.
        if (resCountryCode == null) {
            resCountryCode = new ArrayList<CountryCodeType>();
        }
        return this.resCountryCode;
    }

    /**
     * Gets the value of the tin property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the tin property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getTIN().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link TINType }
     * 
     * 
     */
    public List<TINType> getTIN() {
        // Any TINType added here is written as a TIN child in list order.
        if (tin == null) {
            tin = new ArrayList<TINType>();
        }
        return this.tin;
    }

    /**
     * Gets the value of the name property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the name property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getName().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link NamePersonType }
     * 
     * 
     */
    public List<NamePersonType> getName() {
        // Order in this list is the order in which Name elements are written.
        if (name == null) {
            name = new ArrayList<NamePersonType>();
        }
        return this.name;
    }

    /**
     * Gets the value of the address property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the address property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getAddress().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link AddressType }
     * 
     * 
     */
    public List<AddressType> getAddress() {
        if (address == null) {
            address = new ArrayList<AddressType>();
        }
        return this.address;
    }

    /**
     * Gets the value of the nationality property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the nationality property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getNationality().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link CountryCodeType }
     * 
     * 
     */
    public List<CountryCodeType> getNationality() {
        // Both a null field and an empty list produce no Nationality element, but this getter
        // always turns null into an empty list, so callers never see null.
        if (nationality == null) {
            nationality = new ArrayList<CountryCodeType>();
        }
        return this.nationality;
    }

    /**
     * Gets the value of the birthInfo property.
     * 
     * @return
     *     possible object is
     *     {@link AccountPersonPartyType.BirthInfo }
     *     
     */
    public AccountPersonPartyType.BirthInfo getBirthInfo() {
        // Never allocates anything; returns null until a BirthInfo is set or unmarshalled.
        return birthInfo;
    }

    /**
     * Sets the value of the birthInfo property.
     * 
     * @param value
     *     allowed object is
     *     {@link AccountPersonPartyType.BirthInfo }
     *     
     */
    public void setBirthInfo(AccountPersonPartyType.BirthInfo value) {
        // Replaces the whole BirthInfo at once. Passing null drops it from the next marshal.
        this.birthInfo = value;
    }

    /**
     * Gets the value of the recalcitrant property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isRecalcitrant() {
        // Returns a wrapper type. Unboxing the result into a boolean throws NullPointerException
        // when the attribute was not present.
        return recalcitrant;
    }

    /**
     * Sets the value of the recalcitrant property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setRecalcitrant(Boolean value) {
        // Passing null rather than FALSE is how to leave the Recalcitrant attribute off the
        // output.
        this.recalcitrant = value;
    }

    // Anonymous type (empty XmlType name) that exists only inside AccountPersonParty_Type. All
    // four children are optional, stay null until set, and are written in the order BirthDate,
    // City, CitySubentity, CountryInfo.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "birthDate",
        "city",
        "citySubentity",
        "countryInfo"
    })
    public static class BirthInfo
        implements Serializable
    {

        // Mapped as xs:date, so the calendar is written in date form such as 1975-03-02, without a
        // time of day.
        @XmlElement(name = "BirthDate")
        @XmlSchemaType(name = "date")
        protected XMLGregorianCalendar birthDate;
        // City and CitySubentity are unchecked free text, and either can be set without the other.
        @XmlElement(name = "City")
        protected String city;
        @XmlElement(name = "CitySubentity")
        protected String citySubentity;
        // Stays null unless setCountryInfo is called or the element is unmarshalled; a null value
        // writes no CountryInfo element.
        @XmlElement(name = "CountryInfo")
        protected AccountPersonPartyType.BirthInfo.CountryInfo countryInfo;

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
            // Keeps the caller's calendar instance, so changing that instance afterwards also
            // changes the stored birth date.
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
         *     {@link AccountPersonPartyType.BirthInfo.CountryInfo }
         *     
         */
        public AccountPersonPartyType.BirthInfo.CountryInfo getCountryInfo() {
            return countryInfo;
        }

        /**
         * Sets the value of the countryInfo property.
         * 
         * @param value
         *     allowed object is
         *     {@link AccountPersonPartyType.BirthInfo.CountryInfo }
         *     
         */
        public void setCountryInfo(AccountPersonPartyType.BirthInfo.CountryInfo value) {
            // Replaces any earlier CountryInfo. Passing null removes it from the output.
            this.countryInfo = value;
        }

        // Anonymous type inside BirthInfo that gives the birth country as a code, a former name,
        // or both. This class requires neither, and when both are set CountryCode is written
        // before FormerCountryName.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "countryCode",
            "formerCountryName"
        })
        public static class CountryInfo
            implements Serializable
        {

            // Declared as xs:string for the mapping, while the Java field holds a CountryCodeType.
            @XmlElement(name = "CountryCode")
            @XmlSchemaType(name = "string")
            protected CountryCodeType countryCode;
            // Independent of countryCode: setting one never clears or changes the other.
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
                // Overwrites any earlier code. Passing null removes the CountryCode element from
                // the output.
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
                // Stores the text unchanged. Passing null omits FormerCountryName.
                this.formerCountryName = value;
            }

        }

    }

}
