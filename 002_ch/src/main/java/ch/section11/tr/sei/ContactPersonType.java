package ch.section11.tr.sei;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Field access with element order ContactName, ContactPhone, ContactEmail, so renaming a getter
 * does not affect the XML.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ContactPersonType", propOrder = {
    "contactName",
    "contactPhone",
    "contactEmail"
})
public class ContactPersonType implements Serializable {

	// Must stay fixed for previously serialized contacts to deserialize.
	private static final long serialVersionUID = 7153027720481165698L;

	@XmlElement(name = "ContactName", required = true)
    protected String contactName;
	
    // Required, yet a list: one ContactPhone element per entry. An empty list writes no phone
    // element, and nothing here rejects that.
    @XmlElement(name = "ContactPhone", required = true)
    protected List<String> contactPhone;
    @XmlElement(name = "ContactEmail", required = true)
    protected String contactEmail;

    /**
     * Ruft den Wert der contactName-Eigenschaft ab.
     *
     * @return 
     *     possible object is
     *     {@link String }
     *     
     */
    public String getContactName() {
        return contactName;
    }

    /**
     * Legt den Wert der contactName-Eigenschaft fest.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setContactName(String value) {
        this.contactName = value;
    }

    /**
     * Gets the value of the contactPhone property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the contactPhone property.</p>
     * 
     * <p>For example, to add a new item, do as follows:</p>
     * <pre>
     *    getContactPhone().add(newItem);
     * </pre>
     * 
     * 
     * <p>Objects of the following type(s) are allowed in the list
     * {@link String }
     * 
     * 
     */
    public List<String> getContactPhone() {
        // Created on first access so callers can add numbers directly, since no setter exists.
        if (contactPhone == null) {
            contactPhone = new ArrayList<String>();
        }
        return this.contactPhone;
    }

    /**
     * Ruft den Wert der contactEmail-Eigenschaft ab.
     *
     * @return 
     *     possible object is
     *     {@link String }
     *     
     */
    public String getContactEmail() {
        return contactEmail;
    }

    /**
     * Legt den Wert der contactEmail-Eigenschaft fest.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setContactEmail(String value) {
        this.contactEmail = value;
    }
}
