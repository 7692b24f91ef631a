/*
 * Holds one payment for JAXB: a payment type, an optional free-text description and an amount,
 * written as elements in that order. The type names no namespace of its own, so it takes the
 * package default set in package-info. Getters and setters only store and return the fields.
 * Nothing checks the two required elements, so a payment built in code has a null type or amount
 * until both setters are called.
 */
package ch.section11.tr.fatcaxml2;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Payment_Type", propOrder = {
    "type",
    "paymentTypeDesc",
    "paymentAmnt"
})
public class PaymentType
    implements Serializable
{

    @XmlElement(name = "Type", required = true)
    @XmlSchemaType(name = "string")
    protected FatcaPaymentTypeEnumType type;
    // Optional; left null, it is omitted from the output, since JAXB writes no element for a null
    // field.
    @XmlElement(name = "PaymentTypeDesc")
    protected String paymentTypeDesc;
    @XmlElement(name = "PaymentAmnt", required = true)
    protected MonAmntType paymentAmnt;

    /**
     * Gets the value of the type property.
     * 
     * @return
     *     possible object is
     *     {@link FatcaPaymentTypeEnumType }
     *     
     */
    public FatcaPaymentTypeEnumType getType() {
        return type;
    }

    /**
     * Sets the value of the type property.
     * 
     * @param value
     *     allowed object is
     *     {@link FatcaPaymentTypeEnumType }
     *     
     */
    public void setType(FatcaPaymentTypeEnumType value) {
        this.type = value;
    }

    /**
     * Gets the value of the paymentTypeDesc property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPaymentTypeDesc() {
        return paymentTypeDesc;
    }

    /**
     * Sets the value of the paymentTypeDesc property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPaymentTypeDesc(String value) {
        this.paymentTypeDesc = value;
    }

    /**
     * Gets the value of the paymentAmnt property.
     * 
     * @return
     *     possible object is
     *     {@link MonAmntType }
     *     
     */
    public MonAmntType getPaymentAmnt() {
        return paymentAmnt;
    }

    /**
     * Sets the value of the paymentAmnt property.
     * 
     * @param value
     *     allowed object is
     *     {@link MonAmntType }
     *     
     */
    public void setPaymentAmnt(MonAmntType value) {
        this.paymentAmnt = value;
    }

}
