/*
 * Root of the XML message, and the only type here marked as a root element, so JAXB reads and
 * writes a whole CRS_OECD document through it. It holds an optional InfoDaten block, the
 * MessageSpec header, a list of CrsBody entries and a version attribute, and writes the three
 * elements in that order. With field access JAXB fills and reads the fields directly, so the
 * accessors serve Java callers only. Body entries are added through the list that getCrsBody
 * returns, and all nested content hangs off each CrsBodyType.
 */
package ch.section11.tr.crs.at;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * propOrder fixes the element order on output; a bound field added to the class must also be
 * listed here or JAXB rejects the class when the context is built.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "infoDaten",
    "messageSpec",
    "crsBody"
})
@XmlRootElement(name = "CRS_OECD")
public class CRSOECD
    implements Serializable
{

    @XmlElement(name = "Info_Daten")
    protected InfoDaten infoDaten;
    // required=true only shapes the schema; the setter accepts null, and a null header is simply
    // left out when marshalling.
    @XmlElement(name = "MessageSpec", required = true)
    protected MessageSpecType messageSpec;
    @XmlElement(name = "CrsBody", required = true)
    protected List<CrsBodyType> crsBody;
    // Optional attribute; null means no version attribute is written.
    @XmlAttribute(name = "version")
    protected String version;

    /**
     * Gets the value of the infoDaten property.
     * 
     * @return
     *     possible object is
     *     {@link InfoDaten }
     *     
     */
    public InfoDaten getInfoDaten() {
        return infoDaten;
    }

    /**
     * Sets the value of the infoDaten property.
     * 
     * @param value
     *     allowed object is
     *     {@link InfoDaten }
     *     
     */
    public void setInfoDaten(InfoDaten value) {
        this.infoDaten = value;
    }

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
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the crsBody property.
     * 
     */
    public List<CrsBodyType> getCrsBody() {
        // Created on first request so callers can add bodies straight into the returned list.
        // After reading a document without CrsBody the field stays null until this runs, and an
        // empty list marshals the same as null, with no CrsBody element.
        if (crsBody == null) {
            crsBody = new ArrayList<CrsBodyType>();
        }
        return this.crsBody;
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
