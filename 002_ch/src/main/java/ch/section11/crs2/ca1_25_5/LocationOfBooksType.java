package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Unlike the empty-propOrder types, this one fixes the sequence: SameAsAbove must come before
 * OtherAddress. Reordering this list changes the XML that is written.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "LocationOfBooksType", propOrder = {
    "sameAsAbove",
    "otherAddress"
})
public class LocationOfBooksType
    implements Serializable
{

    // The field is typed as Object, so its content is not bound to a known class. Callers must
    // check the runtime type before using it. A null value leaves the element out.
    @XmlElement(name = "SameAsAbove")
    protected Object sameAsAbove;
    // Both fields are optional in Java, and nothing here stops both from being set.
    @XmlElement(name = "OtherAddress")
    protected LocationOfBooksType.OtherAddress otherAddress;

    /**
     * Gets the value of the sameAsAbove property.
     * 
     * @return
     *     possible object is
     *     {@link Object }
     *     
     */
    public Object getSameAsAbove() {
        return sameAsAbove;
    }

    /**
     * Sets the value of the sameAsAbove property.
     * 
     * @param value
     *     allowed object is
     *     {@link Object }
     *     
     */
    public void setSameAsAbove(Object value) {
        this.sameAsAbove = value;
    }

    /**
     * Gets the value of the otherAddress property.
     * 
     * @return
     *     possible object is
     *     {@link LocationOfBooksType.OtherAddress }
     *     
     */
    public LocationOfBooksType.OtherAddress getOtherAddress() {
        return otherAddress;
    }

    /**
     * Sets the value of the otherAddress property.
     * 
     * @param value
     *     allowed object is
     *     {@link LocationOfBooksType.OtherAddress }
     *     
     */
    public void setOtherAddress(LocationOfBooksType.OtherAddress value) {
        // Setting this does not clear sameAsAbove. If both are non-null, both elements are
        // written.
        this.otherAddress = value;
    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     * <p>The following schema fragment specifies the expected content contained within this class.
     * 
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;sequence>
     *         &lt;element name="Address1" minOccurs="0" type="{http://www.w3.org/2001/XMLSchema}anyType"/>
     *         &lt;element name="Address2" minOccurs="0" type="{http://www.w3.org/2001/XMLSchema}anyType"/>
     *         &lt;element name="City" minOccurs="0" type="{http://www.w3.org/2001/XMLSchema}anyType"/>
     *         &lt;element name="Province" minOccurs="0" type="{http://www.w3.org/2001/XMLSchema}anyType"/>
     *         &lt;element name="PostalCode" type="{http://www.w3.org/2001/XMLSchema}anyType"/>
     *       &lt;/sequence>
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "address1",
        "address2",
        "city",
        "province",
        "postalCode"
    })
    public static class OtherAddress
        implements Serializable
    {

        // This nested class has an empty XmlType name, so it is an anonymous type tied to the
        // OtherAddress element. It cannot be referenced by name elsewhere.
        @XmlElement(name = "Address1")
        protected Object address1;
        // Each address part is typed as Object and accepts any content. Nothing checks the value's
        // type when it is set.
        @XmlElement(name = "Address2")
        protected Object address2;
        @XmlElement(name = "City")
        protected Object city;
        @XmlElement(name = "Province")
        protected Object province;
        // This is the only required child of OtherAddress; the four before it may be absent. JAXB
        // still writes nothing for a null value here.
        @XmlElement(name = "PostalCode", required = true)
        protected Object postalCode;

        /**
         * Gets the value of the address1 property.
         * 
         * @return
         *     possible object is
         *     {@link Object }
         *     
         */
        public Object getAddress1() {
            return address1;
        }

        /**
         * Sets the value of the address1 property.
         * 
         * @param value
         *     allowed object is
         *     {@link Object }
         *     
         */
        public void setAddress1(Object value) {
            this.address1 = value;
        }

        /**
         * Gets the value of the address2 property.
         * 
         * @return
         *     possible object is
         *     {@link Object }
         *     
         */
        public Object getAddress2() {
            return address2;
        }

        /**
         * Sets the value of the address2 property.
         * 
         * @param value
         *     allowed object is
         *     {@link Object }
         *     
         */
        public void setAddress2(Object value) {
            this.address2 = value;
        }

        /**
         * Gets the value of the city property.
         * 
         * @return
         *     possible object is
         *     {@link Object }
         *     
         */
        public Object getCity() {
            return city;
        }

        /**
         * Sets the value of the city property.
         * 
         * @param value
         *     allowed object is
         *     {@link Object }
         *     
         */
        public void setCity(Object value) {
            this.city = value;
        }

        /**
         * Gets the value of the province property.
         * 
         * @return
         *     possible object is
         *     {@link Object }
         *     
         */
        public Object getProvince() {
            return province;
        }

        /**
         * Sets the value of the province property.
         * 
         * @param value
         *     allowed object is
         *     {@link Object }
         *     
         */
        public void setProvince(Object value) {
            this.province = value;
        }

        /**
         * Gets the value of the postalCode property.
         * 
         * @return
         *     possible object is
         *     {@link Object }
         *     
         */
        public Object getPostalCode() {
            return postalCode;
        }

        /**
         * Sets the value of the postalCode property.
         * 
         * @param value
         *     allowed object is
         *     {@link Object }
         *     
         */
        public void setPostalCode(Object value) {
            this.postalCode = value;
        }

    }

}
