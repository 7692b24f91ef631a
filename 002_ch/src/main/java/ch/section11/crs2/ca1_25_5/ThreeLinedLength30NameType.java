package ch.section11.crs2.ca1_25_5;

import ca.gc.cra_arc.xmlns.ccms._1_0_0.Character30TextType;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Type of information that enables to determine the name of an individual or legal entity.
 * 
 * <p>Java class for ThreeLinedLength30NameType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ThreeLinedLength30NameType", propOrder = { "nameLine1Text", "nameLine2Text", "nameLine3Text" })
public class ThreeLinedLength30NameType implements Serializable {

    // Elements are written in propOrder order, line 1 to line 3, and the field names must match
    // those entries. Only line 1 is required, but neither the field nor its setter rejects null,
    // so a caller must set it before marshalling output that should meet the schema.
    @XmlElement(name = "NameLine1Text", required = true)
    protected Character30TextType nameLine1Text;
    // Lines 2 and 3 are optional, and the element is omitted when the value is null. Any limit on
    // the text comes from Character30TextType, not from this class.
    @XmlElement(name = "NameLine2Text")
    protected Character30TextType nameLine2Text;
    @XmlElement(name = "NameLine3Text")
    protected Character30TextType nameLine3Text;

    /**
     * Gets the value of the nameLine1Text property.
     * 
     * @return
     *     possible object is {@link Character30TextType }
     *     
     */
    public Character30TextType getNameLine1Text() {
        return nameLine1Text;
    }

    /**
     * Sets the value of the nameLine1Text property.
     * 
     * @param value
     *     allowed object is {@link Character30TextType }
     *     
     */
    public void setNameLine1Text(Character30TextType value) {
        this.nameLine1Text = value;
    }

    /**
     * Gets the value of the nameLine2Text property.
     * 
     * @return
     *     possible object is {@link Character30TextType }
     *     
     */
    public Character30TextType getNameLine2Text() {
        return nameLine2Text;
    }

    /**
     * Sets the value of the nameLine2Text property.
     * 
     * @param value
     *     allowed object is {@link Character30TextType }
     *     
     */
    public void setNameLine2Text(Character30TextType value) {
        this.nameLine2Text = value;
    }

    /**
     * Gets the value of the nameLine3Text property.
     * 
     * @return
     *     possible object is {@link Character30TextType }
     *     
     */
    public Character30TextType getNameLine3Text() {
        return nameLine3Text;
    }

    /**
     * Sets the value of the nameLine3Text property.
     * 
     * @param value
     *     allowed object is {@link Character30TextType }
     *     
     */
    public void setNameLine3Text(Character30TextType value) {
        this.nameLine3Text = value;
    }

}
