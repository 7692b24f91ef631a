/*
 * Wraps a first name as XML element text plus an optional xnlNameType attribute. @XmlValue binds
 * value to the element content, which is why propOrder lists only value and the attribute sits
 * outside it.
 */
package ch.section11.tr.crs2.fi;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "FirstName_Type", propOrder = {
    "value"
})
public class FirstNameType
    implements Serializable
{

    @XmlValue
    protected String value;
    // An optional attribute kept as free text. When null, it is left off the element.
    @XmlAttribute(name = "xnlNameType")
    protected String xnlNameType;

    /**
     * Gets the value of the value property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getValue() {
        return value;
    }

    /**
     * Sets the value of the value property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setValue(String value) {
        // The parameter shadows the field, so this.value is needed to assign the field rather than
        // the argument.
        this.value = value;
    }

    /**
     * Gets the value of the xnlNameType property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getXnlNameType() {
        return xnlNameType;
    }

    /**
     * Sets the value of the xnlNameType property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setXnlNameType(String value) {
        this.xnlNameType = value;
    }

}
