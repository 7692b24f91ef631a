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
 * <p>Java class for TwoLinedLength30NameType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TwoLinedLength30NameType", propOrder = { "nameLine1Text", "nameLine2Text" })
public class TwoLinedLength30NameType implements Serializable {

    // Elements are written in propOrder order, line 1 before line 2, so a field rename must also
    // be made in propOrder. Line 1 is required, but its setter accepts null.
    @XmlElement(name = "NameLine1Text", required = true)
    protected Character30TextType nameLine1Text;
    // This line is optional, and a null value leaves the element out. Any text limit comes from
    // Character30TextType.
    @XmlElement(name = "NameLine2Text")
    protected Character30TextType nameLine2Text;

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

}
