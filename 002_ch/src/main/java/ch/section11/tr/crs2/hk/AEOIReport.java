/*
 * The root of the report tree is the AEOIReport element, which holds a message header, an optional
 * CRS body and a version attribute. JAXB reads and writes the fields directly (field access), so
 * the accessors are plain assignments with no checks. Elements are written in the order
 * MessageSpec, then CrsBody, as propOrder fixes. Unmarshalling fills the object graph from here
 * down, and marshalling walks it in the same order.
 */
package ch.section11.tr.crs2.hk;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for anonymous complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "messageSpec",
    "crsBody"
})
@XmlRootElement(name = "AEOIReport")
public class AEOIReport {

    // Marked required in the binding, but nothing here enforces it, so a null header is only
    // caught if schema validation is turned on.
    @XmlElement(name = "MessageSpec", required = true)
    protected MessageSpecType messageSpec;
    // Optional, so a null body is simply left out of the output.
    @XmlElement(name = "CrsBody")
    protected CrsBodyType crsBody;
    // Written as an attribute on the root element rather than as a child, and null means the
    // attribute is absent.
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
     * Gets the value of the crsBody property.
     * 
     * @return
     *     possible object is
     *     {@link CrsBodyType }
     *     
     */
    public CrsBodyType getCrsBody() {
        return crsBody;
    }

    /**
     * Sets the value of the crsBody property.
     * 
     * @param value
     *     allowed object is
     *     {@link CrsBodyType }
     *     
     */
    public void setCrsBody(CrsBodyType value) {
        this.crsBody = value;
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
