/*
 * Root element of a CRS message in the crs v1 namespace. Because of XmlRootElement, a JAXBContext
 * can marshal an instance directly, producing a CRS_OECD element whose only child is MessageSpec.
 * With FIELD access, JAXB reads the field itself rather than the getter and setter.
 */
package ch.section11.tr.crs.lux;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for anonymous complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", namespace = "urn:oecd:ties:crs:v1", propOrder = {
    "messageSpec"
})
@XmlRootElement(name = "CRS_OECD", namespace = "urn:oecd:ties:crs:v1")
public class CRSOECD implements Serializable {

    // Marked required, but nothing in this class enforces that, so the field stays null until
    // setMessageSpec is called.
    @XmlElement(name = "MessageSpec", namespace = "urn:oecd:ties:crs:v1", required = true)
    protected MessageSpecType messageSpec;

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

}
