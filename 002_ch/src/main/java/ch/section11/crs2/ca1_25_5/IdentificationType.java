package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for IdentificationType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "IdentificationType", propOrder = {
    "planName",
    "planAdministratorName",
    "contact",
    "address1",
    "address2",
    "city",
    "province",
    "postalCode",
    "phone",
    "businessNumber",
    "locationOfBooks"
})
public class IdentificationType
    implements Serializable
{

    // Every field is listed in propOrder by its Java field name, so renaming a field, or adding
    // one without updating that list, makes JAXB reject the class when the context is built.
    // Marshalling writes the elements in the listed order, from PlanName to LocationOfBooks.
    @XmlElement(name = "PlanName", required = true)
    protected Object planName;
    // Typed Object, so any value may be set; JAXB writes the runtime type of that value, and after
    // reading the field may hold something other than a String, so check its type before casting.
    @XmlElement(name = "PlanAdministratorName", required = true)
    protected Object planAdministratorName;
    // Contact, Address2, BusinessNumber and LocationOfBooks are optional; the others are marked
    // required, which JAXB does not enforce unless a schema is set.
    @XmlElement(name = "Contact")
    protected Object contact;
    @XmlElement(name = "Address1", required = true)
    protected Object address1;
    @XmlElement(name = "Address2")
    protected Object address2;
    @XmlElement(name = "City", required = true)
    protected Object city;
    @XmlElement(name = "Province", required = true)
    protected Object province;
    @XmlElement(name = "PostalCode", required = true)
    protected Object postalCode;
    // Java serialization of this object succeeds only if each value placed in these Object fields
    // is itself serializable.
    @XmlElement(name = "Phone", required = true)
    protected Object phone;
    @XmlElement(name = "BusinessNumber")
    protected Object businessNumber;
    // The only field here bound to a specific class rather than Object, so its content is mapped
    // through LocationOfBooksType.
    @XmlElement(name = "LocationOfBooks")
    protected LocationOfBooksType locationOfBooks;

    /**
     * Gets the value of the planName property.
     * 
     * @return
     *     possible object is
     *     {@link Object }
     *     
     */
    public Object getPlanName() {
        // Returns the object exactly as set or as produced by unmarshalling; no conversion to text
        // happens here.
        return planName;
    }

    /**
     * Sets the value of the planName property.
     * 
     * @param value
     *     allowed object is
     *     {@link Object }
     *     
     */
    public void setPlanName(Object value) {
        this.planName = value;
    }

    /**
     * Gets the value of the planAdministratorName property.
     * 
     * @return
     *     possible object is
     *     {@link Object }
     *     
     */
    public Object getPlanAdministratorName() {
        return planAdministratorName;
    }

    /**
     * Sets the value of the planAdministratorName property.
     * 
     * @param value
     *     allowed object is
     *     {@link Object }
     *     
     */
    public void setPlanAdministratorName(Object value) {
        this.planAdministratorName = value;
    }

    /**
     * Gets the value of the contact property.
     * 
     * @return
     *     possible object is
     *     {@link Object }
     *     
     */
    public Object getContact() {
        return contact;
    }

    /**
     * Sets the value of the contact property.
     * 
     * @param value
     *     allowed object is
     *     {@link Object }
     *     
     */
    public void setContact(Object value) {
        this.contact = value;
    }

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

    /**
     * Gets the value of the phone property.
     * 
     * @return
     *     possible object is
     *     {@link Object }
     *     
     */
    public Object getPhone() {
        return phone;
    }

    /**
     * Sets the value of the phone property.
     * 
     * @param value
     *     allowed object is
     *     {@link Object }
     *     
     */
    public void setPhone(Object value) {
        this.phone = value;
    }

    /**
     * Gets the value of the businessNumber property.
     * 
     * @return
     *     possible object is
     *     {@link Object }
     *     
     */
    public Object getBusinessNumber() {
        return businessNumber;
    }

    /**
     * Sets the value of the businessNumber property.
     * 
     * @param value
     *     allowed object is
     *     {@link Object }
     *     
     */
    public void setBusinessNumber(Object value) {
        this.businessNumber = value;
    }

    /**
     * Gets the value of the locationOfBooks property.
     * 
     * @return
     *     possible object is
     *     {@link LocationOfBooksType }
     *     
     */
    public LocationOfBooksType getLocationOfBooks() {
        return locationOfBooks;
    }

    /**
     * Sets the value of the locationOfBooks property.
     * 
     * @param value
     *     allowed object is
     *     {@link LocationOfBooksType }
     *     
     */
    public void setLocationOfBooks(LocationOfBooksType value) {
        this.locationOfBooks = value;
    }

}
