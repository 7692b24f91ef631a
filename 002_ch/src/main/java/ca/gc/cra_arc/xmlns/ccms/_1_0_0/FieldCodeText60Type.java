package ca.gc.cra_arc.xmlns.ccms._1_0_0;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Pairs a field code with a text of up to 60 characters.
 *
 * <p>Java class for FieldCodeText60Type complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "FieldCodeText60Type", propOrder = {"fieldCode", "character60Text"})
public class FieldCodeText60Type
        implements Serializable
{

    // Collapsed on unmarshal, so " A  1 " is read as "A 1". propOrder writes this element before
    // the text.
    @XmlElement(name = "FieldCode", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String fieldCode;
    // Typed to the 60-character subclass, so only that type can be set. Neither this class nor the
    // setter checks the length.
    @XmlElement(name = "Character60Text", required = true)
    protected Character60TextType character60Text;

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
     * Gets the value of the character60Text property.
     *
     * @return possible object is {@link Character60TextType }
     */
    public Character60TextType getCharacter60Text()
    {
        return character60Text;
    }

    /**
     * Sets the value of the character60Text property.
     *
     * @param value allowed object is {@link Character60TextType }
     */
    public void setCharacter60Text(Character60TextType value)
    {
        // Stores the caller's object itself, not a copy, so the caller and this object share it.
        this.character60Text = value;
    }

}
