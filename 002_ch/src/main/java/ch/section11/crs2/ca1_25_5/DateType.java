package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for DateType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DateType", propOrder = {})
public class DateType
    implements Serializable
{

    // The element is named "dy" after the field. Its schema type is unsignedShort (0 to 65535),
    // held in an int that is always written.
    @XmlSchemaType(name = "unsignedShort")
    protected int dy;
    // If this element is missing on read, the field stays 0, the same as an explicit 0.
    @XmlSchemaType(name = "unsignedShort")
    protected int mo;
    // The year is required and stored as text, so no numeric check applies to it.
    @XmlElement(required = true)
    protected String yr;

    /**
     * Gets the value of the dy property.
     * 
     */
    public int getDy() {
        return dy;
    }

    /**
     * Sets the value of the dy property.
     * 
     */
    public void setDy(int value) {
        // The value is not range-checked here.
        this.dy = value;
    }

    /**
     * Gets the value of the mo property.
     * 
     */
    public int getMo() {
        return mo;
    }

    /**
     * Sets the value of the mo property.
     * 
     */
    public void setMo(int value) {
        this.mo = value;
    }

    /**
     * Gets the value of the yr property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getYr() {
        return yr;
    }

    /**
     * Sets the value of the yr property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setYr(String value) {
        this.yr = value;
    }

}
