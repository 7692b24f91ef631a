/*
 * Maps the root element FATCA_OECD: one MessageSpec header, followed by a list of FATCA bodies,
 * plus a version attribute. A JAXB unmarshaller returns this object for such a document, and a
 * marshaller takes it to write one. All other types in the package are reached from here through
 * MessageSpecType and FatcaType, then ReportingGroup and the report types.
 */
package de.obleria.ideasy.fatca;

import java.util.ArrayList;
import java.util.List;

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
    "fatca"
})
@XmlRootElement(name = "FATCA_OECD")
public class FATCAOECD {

    @XmlElement(name = "MessageSpec", required = true)
    protected MessageSpecType messageSpec;
    // Stays null until getFATCA is first called. Because there is no setter, callers add bodies to
    // the list that getFATCA returns.
    @XmlElement(name = "FATCA", required = true)
    protected List<FatcaType> fatca;
    // Written as an attribute on the root element rather than a child. If it is null, the
    // attribute is left out.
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
     * Gets the value of the fatca property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the fatca property.
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link FatcaType }
     * 
     * 
     */
    public List<FatcaType> getFATCA() {
        // Lazy creation means an object with no FATCA elements still returns an empty, mutable
        // list instead of null. Every later call returns that same list instance.
        if (fatca == null) {
            fatca = new ArrayList<FatcaType>();
        }
        return this.fatca;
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
