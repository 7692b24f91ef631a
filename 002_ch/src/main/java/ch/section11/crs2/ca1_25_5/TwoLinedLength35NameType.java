package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Type of information that enables to determine the name of an individual or legal entity.
 * 
 * <p>Java class for TwoLinedLength35NameType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TwoLinedLength35NameType", propOrder = { "nameLine1Text", "nameLine2Text" })
public class TwoLinedLength35NameType implements Serializable {

    // Both lines use Length35NameType, whereas the three-line 35 variant uses Character35TextType,
    // so values do not pass between the two classes as they are. Line 1 is required, but null is
    // accepted here.
    @XmlElement(name = "NameLine1Text", required = true)
    protected Length35NameType nameLine1Text;
    // This line is optional and is omitted from the output when null.
    @XmlElement(name = "NameLine2Text")
    protected Length35NameType nameLine2Text;

    /**
     * Gets the value of the nameLine1Text property.
     * 
     * @return
     *     possible object is {@link Length35NameType }
     *     
     */
    public Length35NameType getNameLine1Text() {
        return nameLine1Text;
    }

    /**
     * Sets the value of the nameLine1Text property.
     * 
     * @param value
     *     allowed object is {@link Length35NameType }
     *     
     */
    public void setNameLine1Text(Length35NameType value) {
        this.nameLine1Text = value;
    }

    /**
     * Gets the value of the nameLine2Text property.
     * 
     * @return
     *     possible object is {@link Length35NameType }
     *     
     */
    public Length35NameType getNameLine2Text() {
        return nameLine2Text;
    }

    /**
     * Sets the value of the nameLine2Text property.
     * 
     * @param value
     *     allowed object is {@link Length35NameType }
     *     
     */
    public void setNameLine2Text(Length35NameType value) {
        this.nameLine2Text = value;
    }

}
