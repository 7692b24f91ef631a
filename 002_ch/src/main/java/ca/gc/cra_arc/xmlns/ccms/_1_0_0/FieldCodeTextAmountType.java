package ca.gc.cra_arc.xmlns.ccms._1_0_0;

import ca.gc.cra_arc.xmlns.sdt._2_2_0.TextType;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * This data element is used to contain a pairing of a field code, label of the data and an amount.
 *
 * <p>Java class for FieldCodeTextAmountType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "FieldCodeTextAmountType", propOrder = {"fieldCode", "fieldText", "fieldAmount"})
public class FieldCodeTextAmountType
        implements Serializable
{

    // Collapsed on unmarshal, so " A  1 " is read as "A 1". Elements follow propOrder: code, then
    // text, then amount.
    @XmlElement(name = "FieldCode", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String fieldCode;
    // Declared as the base TextType, so any subclass may be set. When the runtime class differs
    // and is known to the context, JAXB writes an xsi:type attribute.
    @XmlElement(name = "FieldText", required = true)
    protected TextType fieldText;
    // BigDecimal keeps the exact digits and scale, so 10.50 round-trips as 10.50.
    @XmlElement(name = "FieldAmount", required = true)
    protected BigDecimal fieldAmount;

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

    /**
     * Gets the value of the fieldAmount property.
     *
     * @return possible object is {@link BigDecimal }
     */
    public BigDecimal getFieldAmount()
    {
        return fieldAmount;
    }

    /**
     * Sets the value of the fieldAmount property.
     *
     * @param value allowed object is {@link BigDecimal }
     */
    public void setFieldAmount(BigDecimal value)
    {
        this.fieldAmount = value;
    }

}
