package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Type of information that enables to determine the name of an individual or legal entity.
 * 
 * <p>Java class for TwoLinedLength100NameType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TwoLinedLength100NameType", propOrder = { "nameLine1Text", "nameLine2Text" })
public class TwoLinedLength100NameType implements Serializable {

    // These fields are bound by field and written in propOrder order, line 1 then line 2. Line 1
    // is required, but null is accepted here. Line 2 is optional and is omitted when null. Both
    // are plain Strings with no length check.
    @XmlElement(name = "NameLine1Text", required = true)
    protected String nameLine1Text;
    @XmlElement(name = "NameLine2Text")
    protected String nameLine2Text;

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

}
