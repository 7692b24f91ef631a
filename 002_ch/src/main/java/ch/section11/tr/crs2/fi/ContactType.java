/*
 * Holds one contact as a JAXB-bound bean. Name, Phone and Email are child elements, written in
 * that order, and Type is an attribute of the same element. Field access means JAXB reads and
 * writes the fields directly, so the getters and setters serve Java callers only. toString
 * flattens all four values into one delimited string.
 */
package ch.section11.tr.crs2.fi;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Contact_Type", propOrder = {
    "name",
    "phone",
    "email"
})
public class ContactType
    implements Serializable
{

    // Bound straight to the field because of field access. The required flag only marks the
    // element as mandatory in the mapping; the setter still accepts null.
    @XmlElement(name = "Name", required = true)
    protected String name;
    @XmlElement(name = "Phone", required = true)
    protected String phone;
    @XmlElement(name = "Email", required = true)
    protected String email;
    // Written as an XML attribute, so it sits outside propOrder, which orders child elements only.
    @XmlAttribute(name = "Type", required = true)
    protected String type;

    /**
     * Gets the value of the name property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setName(String value) {
        this.name = value;
    }

    /**
     * Gets the value of the phone property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPhone() {
        return phone;
    }

    /**
     * Sets the value of the phone property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPhone(String value) {
        this.phone = value;
    }

    /**
     * Gets the value of the type property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getType() {
        return type;
    }

    /**
     * Sets the value of the type property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setType(String value) {
        this.type = value;
    }

    /**
     * The contact in the form the CRS message spec holds it: "Type, Name, Phone, Email;". FIUtils joins the
     * contacts of a message with no separator, so each one ends with the ';' FIStreamHelper splits on.
     */
    @Override
    public String toString() {
        // String concatenation turns a null field into the text null. For example, type T, name N,
        // phone P and a null email give "T, N, P, null;".
        return type + ", " + name + ", " + phone + ", " + email + ";";
    }

}
