package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Three line, length 100 names.
 * 
 * <p>Java class for T2202ThreeLinedLength100NameType complex type.
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "T2202ThreeLinedLength100NameType", propOrder = {
    "nameLine1Text",
    "nameLine2Text",
    "nameLine3Text"
})
public class T2202ThreeLinedLength100NameType
	implements Serializable
{

    // Only the first line is required by the schema. Lines 2 and 3 are written only when non-null,
    // and always after line 1 because of propOrder. This class does not check lengths.
    @XmlElement(name = "NameLine1Text", required = true)
    protected String nameLine1Text;
    @XmlElement(name = "NameLine2Text")
    protected String nameLine2Text;
    @XmlElement(name = "NameLine3Text")
    protected String nameLine3Text;

    /**
     * Gets the value of the nameLine1Text property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getNameLine1Text() {
        return nameLine1Text;
    }

    /**
     * Sets the value of the nameLine1Text property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setNameLine1Text(String value) {
        this.nameLine1Text = value;
    }

    /**
     * Gets the value of the nameLine2Text property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getNameLine2Text() {
        return nameLine2Text;
    }

    /**
     * Sets the value of the nameLine2Text property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setNameLine2Text(String value) {
        this.nameLine2Text = value;
    }

    /**
     * Gets the value of the nameLine3Text property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getNameLine3Text() {
        // If line 3 is set without line 2, the output is NameLine1Text followed by NameLine3Text.
        // Nothing here moves the lines up.
        return nameLine3Text;
    }

    /**
     * Sets the value of the nameLine3Text property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setNameLine3Text(String value) {
        this.nameLine3Text = value;
    }

}
