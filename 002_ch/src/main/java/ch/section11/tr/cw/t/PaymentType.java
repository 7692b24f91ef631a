/*
 * Binds one payment: a payment type code and its monetary amount, written in that order.
 */
package ch.section11.tr.cw.t;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

import ch.section11.tr.fatcaxml2.MonAmntType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Payment_Type", propOrder = {
    "type",
    "paymentAmnt"
})
public class PaymentType
    implements Serializable
{

    // Required in the schema mapping, yet the setter accepts null. The enum is written as its
    // XmlEnumValue code, such as CRS501, not its Java constant name.
    @XmlElement(name = "Type", required = true)
    @XmlSchemaType(name = "string")
    protected PaymentTypeEnumType type;
    // Also required for the mapping; a null amount is simply left out when marshalling, since
    // nothing here checks it.
    @XmlElement(name = "PaymentAmnt", required = true)
    protected MonAmntType paymentAmnt;

    /**
     * Gets the value of the type property.
     * 
     * @return
     *     possible object is
     *     {@link PaymentTypeEnumType }
     *     
     */
    public PaymentTypeEnumType getType() {
        return type;
    }

    /**
     * Sets the value of the type property.
     * 
     * @param value
     *     allowed object is
     *     {@link PaymentTypeEnumType }
     *     
     */
    public void setType(PaymentTypeEnumType value) {
        this.type = value;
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
