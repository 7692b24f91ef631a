package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for DateType2 complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DateType2", propOrder = {})
public class DateType2
    implements Serializable
{

    // The XML name "sec_dy" differs from the field name. Renaming the field leaves the XML
    // unchanged, but changing the name attribute alters the document format.
    @XmlElement(name = "sec_dy")
    @XmlSchemaType(name = "unsignedShort")
    protected int secDy;
    // This is an unsignedShort held in an int, so it is always written. If the element is absent,
    // the field reads back as 0.
    @XmlElement(name = "sec_mo")
    @XmlSchemaType(name = "unsignedShort")
    protected int secMo;
    // This is required and kept as text, unlike the numeric day and month.
    @XmlElement(name = "sec_yr", required = true)
    protected String secYr;

    /**
     * Gets the value of the secDy property.
     * 
     */
    public int getSecDy() {
        return secDy;
    }

    /**
     * Sets the value of the secDy property.
     * 
     */
    public void setSecDy(int value) {
        // The setter stores any int without checking it against the 0 to 65535 range.
        this.secDy = value;
    }

    /**
     * Gets the value of the secMo property.
     * 
     */
    public int getSecMo() {
        return secMo;
    }

    /**
     * Sets the value of the secMo property.
     * 
     */
    public void setSecMo(int value) {
        this.secMo = value;
    }

    /**
     * Gets the value of the secYr property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getSecYr() {
        return secYr;
    }

    /**
     * Sets the value of the secYr property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setSecYr(String value) {
        this.secYr = value;
    }

}
