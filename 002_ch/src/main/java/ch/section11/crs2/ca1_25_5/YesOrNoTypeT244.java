package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Type of enumerated values to indicate a positive or a negative answer.
 * 
 * <p>Java class for YesOrNoTypeT244 complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "YesOrNoTypeT244", propOrder = { "yes", "no" })
public class YesOrNoTypeT244 implements Serializable
{
    // Both answers are optional Objects, and nothing here keeps them exclusive. If both are set,
    // Yes is written before No. Java serialization fails if either field holds a non-Serializable
    // value.
    @XmlElement(name = "Yes")
    protected Object yes;
    @XmlElement(name = "No")
    protected Object no;

    /**
     * Gets the value of the yes property.
     * 
     * @return possible object is {@link Object}
     */
    public Object getYes()
    {
        return yes;
    }

    /**
     * Sets the value of the yes property.
     * 
     * @param value allowed object is {@link Object}
     */
    public void setYes(final Object value)
    {
        yes = value;
    }

    /**
     * Gets the value of the no property.
     * 
     * @return possible object is {@link Object}
     */
    public Object getNo()
    {
        return no;
    }

    /** 
     * Sets the value of the no property.
     * 
     * @param value allowed object is {@link Object}
     */
    public void setNo(final Object value)
    {
        no = value;
    }
}
