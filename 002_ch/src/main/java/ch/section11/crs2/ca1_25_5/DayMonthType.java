package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for DayMonthType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DayMonthType", propOrder = {})
public class DayMonthType
    implements Serializable
{

    // The element name comes from the field, "dy". The empty propOrder lets dy and mo appear in
    // either order.
    @XmlSchemaType(name = "unsignedShort")
    protected int dy;
    // A primitive int is always written, and an absent element leaves 0.
    @XmlSchemaType(name = "unsignedShort")
    protected int mo;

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
        // The value is not range-checked.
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

}
