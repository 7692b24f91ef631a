package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Type of information that enables to determine the name of an individual or legal entity.
 * 
 * <p>Java class for ThreeLinedLength100NameType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ThreeLinedLength100NameType", propOrder = { "nameLine1Text", "nameLine2Text", "nameLine3Text" })
public class ThreeLinedLength100NameType implements Serializable {

    // Field access means the fields, not the getters, are bound, and each field name must appear
    // in propOrder. Renaming only one side makes JAXB context creation fail. Line 1 is marked
    // required, but the setter accepts null and nothing in this class rejects it.
    @XmlElement(name = "NameLine1Text", required = true)
    protected String nameLine1Text;
    // Lines 2 and 3 are optional, and a null value leaves the element out of the output. All three
    // lines are plain Strings with no length check in this class.
    @XmlElement(name = "NameLine2Text")
    protected String nameLine2Text;
    @XmlElement(name = "NameLine3Text")
    protected String nameLine3Text;

    /**
     * Gets the value of the nameLine1Text property.
     * 
     * @return
     *     possible object is {@link String }
     *     
     */
    public String getNameLine1Text() {
        return nameLine1Text;
    }

    /**
     * Sets the value of the nameLine1Text property.
     * 
     * @param value
     *     allowed object is {@link String }
     *     
     */
    public void setNameLine1Text(String value) {
        this.nameLine1Text = value;
    }

    /**
     * Gets the value of the nameLine2Text property.
     * 
     * @return
     *     possible object is {@link String }
     *     
     */
    public String getNameLine2Text() {
        return nameLine2Text;
    }

    /**
     * Sets the value of the nameLine2Text property.
     * 
     * @param value
     *     allowed object is {@link String }
     *     
     */
    public void setNameLine2Text(String value) {
        this.nameLine2Text = value;
    }

    /**
     * Gets the value of the nameLine3Text property.
     * 
     * @return
     *     possible object is {@link String }
     *     
     */
    public String getNameLine3Text() {
        return nameLine3Text;
    }

    /**
     * Sets the value of the nameLine3Text property.
     * 
     * @param value
     *     allowed object is {@link String }
     *     
     */
    public void setNameLine3Text(String value) {
        this.nameLine3Text = value;
    }

}
