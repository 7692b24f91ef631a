package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * <p>Java class for ThreeFieldPhoneNumberType complex type</p>.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ThreeFieldPhoneNumberType", propOrder = {
        "phoneAreaCode",
        "phoneNumber",
        "phoneExtensionNumber"
})
public class ThreeFieldPhoneNumberType implements Serializable {

    // propOrder fixes the output order: area code, then number, then extension. On unmarshalling,
    // CollapsedStringAdapter trims the ends and collapses runs of whitespace, so "  12   34 "
    // becomes "12 34". On marshalling it passes the value through unchanged, so spaces set through
    // the setter are written as they are.
    @XmlElement(name = "PhoneAreaCode", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String phoneAreaCode;
    // Required, with the same whitespace collapsing on reading as the area code.
    @XmlElement(name = "PhoneNumber", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String phoneNumber;
    // Optional. A null value omits the element, and the same whitespace collapsing applies when
    // reading.
    @XmlElement(name = "PhoneExtensionNumber")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String phoneExtensionNumber;

    /**
     * <p>Gets the value of the phoneAreaCode property.</p>
     *
     * @return {@link possible object is String }
     */
    public String getPhoneAreaCode() {
        return phoneAreaCode;
    }

    /**
     * <p>Sets the value of the phoneAreaCode property.</p>
     *
     * @param value allowed object is {@link String }
     */
    public void setPhoneAreaCode(String value) {
        this.phoneAreaCode = value;
    }

    /**
     * <p>Gets the value of the phoneNumber property.</p>
     *
     * @return {@link possible object is String }
     */
    public String getPhoneNumber() {
        return phoneNumber;
    }

    /**
     * <p>Sets the value of the phoneNumber property.</p>
     *
     * @param value allowed object is {@link String }
     */
    public void setPhoneNumber(String value) {
        this.phoneNumber = value;
    }

    /**
     * <p>Gets the value of the phoneExtensionNumber property.</p>
     *
     * @return {@link possible object is String }
     */
    public String getPhoneExtensionNumber() {
        return phoneExtensionNumber;
    }

    /**
     * <p>Sets the value of the phoneExtensionNumber property.</p>
     *
     * @param value allowed object is {@link String }
     */
    public void setPhoneExtensionNumber(String value) {
        this.phoneExtensionNumber = value;
    }

}
