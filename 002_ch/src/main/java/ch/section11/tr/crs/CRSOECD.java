/*
 * Root of the message tree: JAXB unmarshals a CRS_OECD document into this object and marshals it
 * back. It holds the header, an optional summary, the list of body entries and a version
 * attribute. The body list is the only collection and is created lazily by its getter. Code that
 * builds a message therefore adds bodies through getCrsBody() instead of assigning a list.
 */
package ch.section11.tr.crs;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "messageSpec",
    "messageSummary",
    "crsBody"
})
@XmlRootElement(name = "CRS_OECD")
public class CRSOECD
    implements Serializable
{

    // required=true only marks the element as mandatory in the schema. JAXB does not refuse a null
    // header unless a Schema is set on the marshaller, in which case validation fails.
    @XmlElement(name = "MessageSpec", required = true)
    protected MessageSpecType messageSpec;
    @XmlElement(name = "MessageSummary")
    protected MessageSummaryType messageSummary;
    // Stays null until getCrsBody() is first called or JAXB fills it from input; a null or empty
    // list writes no CrsBody element at all.
    @XmlElement(name = "CrsBody", required = true)
    protected List<CrsBodyType> crsBody;
    // Written as an attribute on the root element rather than as a child element; null omits the
    // attribute.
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
     * Gets the value of the messageSummary property.
     * 
     * @return
     *     possible object is
     *     {@link MessageSummaryType }
     *     
     */
    public MessageSummaryType getMessageSummary() {
        return messageSummary;
    }

    /**
     * Sets the value of the messageSummary property.
     * 
     * @param value
     *     allowed object is
     *     {@link MessageSummaryType }
     *     
     */
    public void setMessageSummary(MessageSummaryType value) {
        this.messageSummary = value;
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
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getCrsBody().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link CrsBodyType }
     * 
     * 
     */
    public List<CrsBodyType> getCrsBody() {
        // Creating the list on first access means callers never receive null. It also means that
        // merely reading the list on a fresh object turns the field from null into an empty list.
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
