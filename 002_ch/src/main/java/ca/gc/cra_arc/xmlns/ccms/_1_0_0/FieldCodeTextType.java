package ca.gc.cra_arc.xmlns.ccms._1_0_0;

import ca.gc.cra_arc.xmlns.sdt._2_2_0.TextType;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Pairs a field code with a textual description of that field code.
 *
 * <p>Java class for FieldCodeTextType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "FieldCodeTextType", propOrder = {"fieldCode", "fieldText"})
public class FieldCodeTextType
        implements Serializable
{

    // Collapsed on unmarshal, so " A  1 " is read as "A 1". propOrder writes the code before the
    // text.
    @XmlElement(name = "FieldCode", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String fieldCode;
    // Any TextType subclass may be set. A subclass known to the context is written with xsi:type.
    @XmlElement(name = "FieldText", required = true)
    protected TextType fieldText;

    /**
     * Gets the value of the fieldCode property.
     *
     * @return possible object is {@link String }
     */
    public String getFieldCode()
    {
        return fieldCode;
    }

    /**
     * Sets the value of the fieldCode property.
     *
     * @param value allowed object is {@link String }
     */
    public void setFieldCode(String value)
    {
        this.fieldCode = value;
    }

    /**
     * Gets the value of the fieldText property.
     *
     * @return possible object is {@link TextType }
     */
    public TextType getFieldText()
    {
        return fieldText;
    }

    /**
     * Sets the value of the fieldText property.
     *
     * @param value allowed object is {@link TextType }
     */
    public void setFieldText(TextType value)
    {
        // Stores the reference itself, which stays shared with the caller. Null is accepted.
        this.fieldText = value;
    }

}
