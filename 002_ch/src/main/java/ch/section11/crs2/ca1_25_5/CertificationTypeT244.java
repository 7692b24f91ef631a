package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The three properties are typed as Object, so no fixed Java class is bound to them, and callers
 * must check the runtime type before casting. Unlike most types here, propOrder fixes the order as
 * name, then title, then phone.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CertificationTypeT244", propOrder = {
    "authorizedRepresentativeName",
    "title",
    "phone"
})
public class CertificationTypeT244 implements Serializable {

    // Only the representative name is required. Title and phone may stay null, and their elements
    // are then omitted.
    @XmlElement(name = "AuthorizedRepresentativeName", required = true)
    protected Object authorizedRepresentativeName;
    @XmlElement(name = "Title")
    protected Object title;
    @XmlElement(name = "Phone")
    protected Object phone;

    /**
     * Gets the value of the authorizedRepresentativeName property.
     * 
     * @return
     *     possible object is
     *     {@link Object }
     *     
     */
    public Object getAuthorizedRepresentativeName() {
        return authorizedRepresentativeName;
    }

    /**
     * Sets the value of the authorizedRepresentativeName property.
     * 
     * @param value
     *     allowed object is
     *     {@link Object }
     *     
     */
    public void setAuthorizedRepresentativeName(Object value) {
        this.authorizedRepresentativeName = value;
    }

    /**
     * Gets the value of the title property.
     * 
     * @return
     *     possible object is
     *     {@link Object }
     *     
     */
    public Object getTitle() {
        return title;
    }

    /**
     * Sets the value of the title property.
     * 
     * @param value
     *     allowed object is
     *     {@link Object }
     *     
     */
    public void setTitle(Object value) {
        this.title = value;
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

}
