package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for DateTimeType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DateTimeType", propOrder = {})
public class DateTimeType
    implements Serializable
{

    // With no @XmlElement, the element name is the field name, "ss". The schema type unsignedShort
    // allows 0 to 65535, but the int field and its setter accept any value.
    @XmlSchemaType(name = "unsignedShort")
    protected int ss;
    // A primitive int is never null, so the element is always written. If it is absent on read,
    // the field stays 0, which cannot be told apart from an explicit 0.
    @XmlSchemaType(name = "unsignedShort")
    protected int mm;
    @XmlSchemaType(name = "unsignedShort")
    protected int hh;
    @XmlSchemaType(name = "unsignedShort")
    protected int dy;
    @XmlSchemaType(name = "unsignedShort")
    protected int mo;
    // Unlike the numeric parts, the year is kept as text. It is required, and no whitespace
    // adapter applies to it.
    @XmlElement(required = true)
    protected String yr;

    /**
     * Gets the value of the ss property.
     * 
     */
    public int getSs() {
        return ss;
    }

    /**
     * Sets the value of the ss property.
     * 
     */
    public void setSs(int value) {
        // There is no range check, so values outside 0 to 65535 are stored and written as they
        // are.
        this.ss = value;
    }

    /**
     * Gets the value of the mm property.
     * 
     */
    public int getMm() {
        return mm;
    }

    /**
     * Sets the value of the mm property.
     * 
     */
    public void setMm(int value) {
        this.mm = value;
    }

    /**
     * Gets the value of the hh property.
     * 
     */
    public int getHh() {
        return hh;
    }

    /**
     * Sets the value of the hh property.
     * 
     */
    public void setHh(int value) {
        this.hh = value;
    }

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
