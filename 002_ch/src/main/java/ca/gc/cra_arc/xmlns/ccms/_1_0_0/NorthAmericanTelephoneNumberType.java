package ca.gc.cra_arc.xmlns.ccms._1_0_0;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Telephone number consisting of an area code and a local number.
 *
 * <p>Java class for NorthAmericanTelephoneNumberType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "NorthAmericanTelephoneNumberType", propOrder = {"telephoneAreaCode", "telephoneLocalNumber"})
public class NorthAmericanTelephoneNumberType
        implements Serializable
{

    // Collapsed on unmarshal, so " 555 " is read as "555". Unlike the code fields in the other
    // types, no token schema type is declared here.
    @XmlElement(name = "TelephoneAreaCode", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    protected String telephoneAreaCode;
    // Inner whitespace is collapsed too, so "555   0100" is read as "555 0100". No digit or length
    // check is made.
    @XmlElement(name = "TelephoneLocalNumber", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    protected String telephoneLocalNumber;

    /**
     * Gets the value of the telephoneAreaCode property.
     *
     * @return possible object is {@link String }
     */
    public String getTelephoneAreaCode()
    {
        return telephoneAreaCode;
    }

    /**
     * Sets the value of the telephoneAreaCode property.
     *
     * @param value allowed object is {@link String }
     */
    public void setTelephoneAreaCode(String value)
    {
        this.telephoneAreaCode = value;
    }

    /**
     * Gets the value of the telephoneLocalNumber property.
     *
     * @return possible object is {@link String }
     */
    public String getTelephoneLocalNumber()
    {
        return telephoneLocalNumber;
    }

    /**
     * Sets the value of the telephoneLocalNumber property.
     *
     * @param value allowed object is {@link String }
     */
    public void setTelephoneLocalNumber(String value)
    {
        // Accepts null. The required flag is not checked when the value is set.
        this.telephoneLocalNumber = value;
    }

}
