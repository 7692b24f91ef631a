/*
 * Forms the root element of the message. It holds a required MessageSpec header, a required
 * TAXFIBody with the report content, and an optional version attribute. As an @XmlRootElement it
 * can be marshalled on its own, producing a TAXFI element that wraps the header and then the body.
 * Unmarshalling fills the fields directly, and in Java the body is read through getTAXFIBody.
 */
package ch.section11.tr.crs2.fi;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The empty type name makes this an anonymous type bound only to the TAXFI element. With FIELD
 * access, JAXB fills messageSpec and taxfiBody without going through the accessors.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "messageSpec",
    "taxfiBody"
})
@XmlRootElement(name = "TAXFI")
public class TAXFI
    implements Serializable
{

    // Both children are declared required, but nothing here fills them. They stay null until they
    // are set or unmarshalled.
    @XmlElement(name = "MessageSpec", required = true)
    protected MessageSpecType messageSpec;
    @XmlElement(name = "TAXFIBody", required = true)
    protected TAXFIBodyType taxfiBody;
    // A plain string attribute with no format check; null omits the attribute.
    @XmlAttribute(name = "version")
    protected String version;

    /**
     * Gets the value of the messageSpec property.
     * 
     * @return
     *     possible object is
     *     {@link MessageSpecType }
     *     
     */
    public MessageSpecType getMessageSpec() {
        return messageSpec;
    }

    /**
     * Sets the value of the messageSpec property.
     * 
     * @param value
     *     allowed object is
     *     {@link MessageSpecType }
     *     
     */
    public void setMessageSpec(MessageSpecType value) {
        this.messageSpec = value;
    }

    /**
     * Gets the value of the taxfiBody property.
     * 
     * @return
     *     possible object is
     *     {@link TAXFIBodyType }
     *     
     */
    public TAXFIBodyType getTAXFIBody() {
        return taxfiBody;
    }

    /**
     * Gets the value of the version property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getVersion() {
        return version;
    }

    /**
     * Sets the value of the version property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setVersion(String value) {
        this.version = value;
    }

}
