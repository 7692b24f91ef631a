package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Wraps a single optional PartXIX element. When partXIX is null, nothing is written inside this
 * element.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PartXIXReturnChoiceType", propOrder = {
    "partXIX"
})
public class PartXIXReturnChoiceType
    implements Serializable
{

    @XmlElement(name = "PartXIX")
    protected PartXIXReturnType partXIX;

    /**
     * Gets the value of the partXIX property.
     * 
     * @return
     *     possible object is
     *     {@link PartXIXReturnType }
     *     
     */
    public PartXIXReturnType getPartXIX() {
        return partXIX;
    }

    /**
     * Sets the value of the partXIX property.
     * 
     * @param value
     *     allowed object is
     *     {@link PartXIXReturnType }
     *     
     */
    public void setPartXIX(PartXIXReturnType value) {
        this.partXIX = value;
    }

}
