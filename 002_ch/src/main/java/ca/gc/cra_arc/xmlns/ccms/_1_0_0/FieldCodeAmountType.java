package ca.gc.cra_arc.xmlns.ccms._1_0_0;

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
 * This data element is used to contain a pairing of a field code and an amount.
 *
 * <p>Java class for FieldCodeAmountType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "FieldCodeAmountType", propOrder = {"fieldCode", "fieldAmount"})
public class FieldCodeAmountType
        implements Serializable
{

    // Collapsed on unmarshal, so " A  1 " is read as "A 1". Elements are written in propOrder
    // order, code before amount.
    @XmlElement(name = "FieldCode", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String fieldCode;
    // BigDecimal keeps the exact digits and scale, so 10.50 stays 10.50 instead of becoming a
    // binary approximation.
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
        // Accepts null and stores the given reference without any check.
        this.fieldAmount = value;
    }

}
