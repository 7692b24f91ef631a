package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for IndividualNameIIType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "IndividualNameIIType", propOrder = {
    "firstName",
    "middleName",
    "lastName"
})
public class IndividualNameIIType
    implements Serializable
{

    // Written in the order FirstName, MiddleName, LastName, as set by propOrder; only MiddleName
    // is optional. Each value is a Length30NameType, and this class applies no length check of its
    // own.
    @XmlElement(name = "FirstName", required = true)
    protected Length30NameType firstName;
    // A null value here leaves MiddleName out of the output entirely.
    @XmlElement(name = "MiddleName")
    protected Length30NameType middleName;
    @XmlElement(name = "LastName", required = true)
    protected Length30NameType lastName;

    /**
     * Gets the value of the firstName property.
     * 
     * @return
     *     possible object is
     *     {@link Length30NameType }
     *     
     */
    public Length30NameType getFirstName() {
        return firstName;
    }

    /**
     * Sets the value of the firstName property.
     * 
     * @param value
     *     allowed object is
     *     {@link Length30NameType }
     *     
     */
    public void setFirstName(Length30NameType value) {
        this.firstName = value;
    }

    /**
     * Gets the value of the middleName property.
     * 
     * @return
     *     possible object is
     *     {@link Length30NameType }
     *     
     */
    public Length30NameType getMiddleName() {
        return middleName;
    }

    /**
     * Sets the value of the middleName property.
     * 
     * @param value
     *     allowed object is
     *     {@link Length30NameType }
     *     
     */
    public void setMiddleName(Length30NameType value) {
        this.middleName = value;
    }

    /**
     * Gets the value of the lastName property.
     * 
     * @return
     *     possible object is
     *     {@link Length30NameType }
     *     
     */
    public Length30NameType getLastName() {
        return lastName;
    }

    /**
     * Sets the value of the lastName property.
     * 
     * @param value
     *     allowed object is
     *     {@link Length30NameType }
     *     
     */
    public void setLastName(Length30NameType value) {
        this.lastName = value;
    }

}
