package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Unlike the unordered types, this one is a fixed sequence: name, area code, phone number, then
 * the optional extension. Changing propOrder changes the element order in the XML.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "T5013ContactType3", propOrder = {
    "contactName",
    "contactAreaCode",
    "contactPhoneNumber",
    "contactExtensionNumber"
})
public class T5013ContactType3
    implements Serializable
{

    // The name has no adapter, so its whitespace is kept exactly as read.
    @XmlElement(name = "ContactName", required = true)
    protected String contactName;
    // On unmarshalling, the collapsed-string adapter trims leading and trailing whitespace and
    // reduces inner runs to one space, so " 613  " is read as "613". Values set through the setter
    // are written out as given.
    @XmlElement(name = "ContactAreaCode", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String contactAreaCode;
    @XmlElement(name = "ContactPhoneNumber", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String contactPhoneNumber;
    // Optional and collapsed the same way. A null extension is left out.
    @XmlElement(name = "ContactExtensionNumber")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String contactExtensionNumber;

    /**
     * Contact name
     *
     * @return possible object is
     *         {@link String }
     *
     */
    public String getContactName() {
        return contactName;
    }

    /**
     * Sets the value of the contactName property.
     *
     * @param value allowed object is
     *              {@link String }
     *
     */
    public void setContactName(String value) {
        this.contactName = value;
    }

    /**
     * Area code of contact phone number
     *
     * @return possible object is
     *         {@link String }
     *
     */
    public String getContactAreaCode() {
        return contactAreaCode;
    }

    /**
     * Sets the value of the contactAreaCode property.
     *
     * @param value allowed object is
     *              {@link String }
     *
     */
    public void setContactAreaCode(String value) {
        this.contactAreaCode = value;
    }

    /**
     * Contact's phone number
     *
     * @return possible object is
     *         {@link String }
     *
     */
    public String getContactPhoneNumber() {
        return contactPhoneNumber;
    }

    /**
     * Sets the value of the contactPhoneNumber property.
     *
     * @param value allowed object is
     *              {@link String }
     *
     */
    public void setContactPhoneNumber(String value) {
        this.contactPhoneNumber = value;
    }

    /**
     * Contact's phone extension number
     *
     * @return possible object is
     *         {@link String }
     *
     */
    public String getContactExtensionNumber() {
        return contactExtensionNumber;
    }

    /**
     * Sets the value of the contactExtensionNumber property.
     *
     * @param value allowed object is
     *              {@link String }
     *
     */
    public void setContactExtensionNumber(String value) {
        this.contactExtensionNumber = value;
    }

}
