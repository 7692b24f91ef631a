/*
 * Binds a tax identification number as the element's text, with the issuing country as the
 * issuedBy attribute. Equality and hashing use both fields. So two numbers built or unmarshalled
 * separately, with the same text and issuer, count as one in a set or a list lookup.
 */
package ch.section11.tr.cw.t;

import java.io.Serializable;
import java.util.Objects;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

import ch.section11.tr.fatcaxml2.CountryCodeType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TIN_Type", propOrder = {
    "value"
})
public class TINType
    implements Serializable
{

    // The number becomes the element's text rather than a child element, which is why propOrder
    // lists only this field.
    @XmlValue
    protected String value;
    @XmlAttribute(name = "issuedBy")
    protected CountryCodeType issuedBy;

    /**
     * Gets the value of the value property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getValue() {
        return value;
    }

    /**
     * Sets the value of the value property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Gets the value of the issuedBy property.
     * 
     * @return
     *     possible object is
     *     {@link CountryCodeType }
     *     
     */
    public CountryCodeType getIssuedBy() {
        return issuedBy;
    }

    /**
     * Sets the value of the issuedBy property.
     * 
     * @param value
     *     allowed object is
     *     {@link CountryCodeType }
     *     
     */
    public void setIssuedBy(CountryCodeType value) {
        this.issuedBy = value;
    }

    // Compared by value, so a party cloned or read back from a file matches the one in the form.
    @Override
    public int hashCode() {
        // Objects.hash accepts nulls, so a number with no issuer still hashes. It stays consistent
        // with equals because both use the same two fields.
        return Objects.hash(value, issuedBy);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Exact class comparison: an instance of a subclass never equals a plain TINType, even
        // when the fields match.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        TINType other = (TINType) obj;
        // Null-safe on both sides. Two numbers "123" with no issuer are equal, while "123" with an
        // issuer and "123" with none are not.
        return Objects.equals(value, other.value) && Objects.equals(issuedBy, other.issuedBy);
    }

}
