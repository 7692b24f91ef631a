/*
 * Holds one address as a JAXB-bound bean with four parts: a CountryCode string, an AddressEN part,
 * an AddressCN part and a legalAddressType attribute. The nested AddressEN and AddressCN classes
 * each pair a fixed-form object with a free-text string. Callers build a nested object first and
 * attach it with setAddressEN or setAddressCN. Because access is by field, JAXB reads and writes
 * the protected fields directly, and the getters and setters serve only Java callers. The methods
 * share no state and need no call order.
 */
package ch.section11.tr.crs.cn;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Field access means the annotations on the fields decide the mapping, not the accessors.
 * propOrder fixes the output order as CountryCode, AddressEN, AddressCN, however the fields were
 * set. legalAddressType is left out of propOrder because it maps to an attribute, not a child
 * element.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Address_Type", propOrder = {
    "countryCode",
    "addressEN",
    "addressCN"
})
public class AddressType
    implements Serializable
{

    // A plain string with no format check here; a null value leaves the CountryCode element out
    // when marshalling.
    @XmlElement(name = "CountryCode")
    protected String countryCode;
    // AddressEN and AddressCN may both be set at once, since nothing here makes them exclusive,
    // and either one left null is omitted from the output.
    @XmlElement(name = "AddressEN")
    protected AddressType.AddressEN addressEN;
    @XmlElement(name = "AddressCN")
    protected AddressType.AddressCN addressCN;
    // Written as an attribute on the address element using the enum's XML code rather than its
    // Java name; null omits the attribute.
    @XmlAttribute(name = "legalAddressType")
    protected OECDLegalAddressTypeEnumType legalAddressType;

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
        this.countryCode = value;
    }

    /**
     * Gets the value of the addressEN property.
     * 
     * @return
     *     possible object is
     *     {@link AddressType.AddressEN }
     *     
     */
    public AddressType.AddressEN getAddressEN() {
        return addressEN;
    }

    /**
     * Sets the value of the addressEN property.
     * 
     * @param value
     *     allowed object is
     *     {@link AddressType.AddressEN }
     *     
     */
    public void setAddressEN(AddressType.AddressEN value) {
        // Keeps the caller's AddressEN instance itself rather than a copy, so later changes made
        // through that instance's setters also change this address.
        this.addressEN = value;
    }

    /**
     * Gets the value of the addressCN property.
     * 
     * @return
     *     possible object is
     *     {@link AddressType.AddressCN }
     *     
     */
    public AddressType.AddressCN getAddressCN() {
        return addressCN;
    }

    /**
     * Sets the value of the addressCN property.
     * 
     * @param value
     *     allowed object is
     *     {@link AddressType.AddressCN }
     *     
     */
    public void setAddressCN(AddressType.AddressCN value) {
        // Same reference semantics as setAddressEN: passing null removes the AddressCN element
        // from the next marshal.
        this.addressCN = value;
    }

    /**
     * Gets the value of the legalAddressType property.
     * 
     * @return
     *     possible object is
     *     {@link OECDLegalAddressTypeEnumType }
     *     
     */
    public OECDLegalAddressTypeEnumType getLegalAddressType() {
        return legalAddressType;
    }

    /**
     * Sets the value of the legalAddressType property.
     * 
     * @param value
     *     allowed object is
     *     {@link OECDLegalAddressTypeEnumType }
     *     
     */
    public void setLegalAddressType(OECDLegalAddressTypeEnumType value) {
        this.legalAddressType = value;
    }


    // The empty type name makes this an anonymous type that exists only inside the AddressEN
    // element. Its fixed part is always written before its free text.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "addressFixEN",
        "addressFreeEN"
    })
    public static class AddressEN
        implements Serializable
    {

        // Optional; null omits AddressFixEN, and nothing requires either this or AddressFreeEN to
        // be present.
        @XmlElement(name = "AddressFixEN")
        protected AddressFixENType addressFixEN;
        // Free text with no length or content check; it may be set together with addressFixEN.
        @XmlElement(name = "AddressFreeEN")
        protected String addressFreeEN;

        /**
         * Gets the value of the addressFixEN property.
         * 
         * @return
         *     possible object is
         *     {@link AddressFixENType }
         *     
         */
        public AddressFixENType getAddressFixEN() {
            return addressFixEN;
        }

        /**
         * Sets the value of the addressFixEN property.
         * 
         * @param value
         *     allowed object is
         *     {@link AddressFixENType }
         *     
         */
        public void setAddressFixEN(AddressFixENType value) {
            this.addressFixEN = value;
        }

        /**
         * Gets the value of the addressFreeEN property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getAddressFreeEN() {
            return addressFreeEN;
        }

        /**
         * Sets the value of the addressFreeEN property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setAddressFreeEN(String value) {
            this.addressFreeEN = value;
        }

    }


    // Anonymous type that mirrors AddressEN with its own element names. Both of its fields are
    // optional, and neither depends on the other.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "addressFixCN",
        "addressFreeCN"
    })
    public static class AddressCN
        implements Serializable
    {

        @XmlElement(name = "AddressFixCN")
        protected AddressFixCNType addressFixCN;
        // Free text stored as given; a null value omits AddressFreeCN when marshalling.
        @XmlElement(name = "AddressFreeCN")
        protected String addressFreeCN;

        /**
         * Gets the value of the addressFixCN property.
         * 
         * @return
         *     possible object is
         *     {@link AddressFixCNType }
         *     
         */
        public AddressFixCNType getAddressFixCN() {
            return addressFixCN;
        }

        /**
         * Sets the value of the addressFixCN property.
         * 
         * @param value
         *     allowed object is
         *     {@link AddressFixCNType }
         *     
         */
        public void setAddressFixCN(AddressFixCNType value) {
            this.addressFixCN = value;
        }

        /**
         * Gets the value of the addressFreeCN property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getAddressFreeCN() {
            return addressFreeCN;
        }

        /**
         * Sets the value of the addressFreeCN property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setAddressFreeCN(String value) {
            this.addressFreeCN = value;
        }

    }

}
