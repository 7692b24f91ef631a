/*
 * Pairs a payment type code with a monetary amount. Both are required child elements, written in
 * the order PaymentType then PaymentAmnt.
 */
package ch.section11.tr.crs.cn;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Payment_Type", propOrder = {
    "paymentType",
    "paymentAmnt"
})
public class PaymentType
    implements Serializable
{

    // Written as its enum code; for example, CRS_501 becomes CRS501. The setter also accepts null.
    @XmlElement(name = "PaymentType", required = true)
    protected PaymentTypeEnumType paymentType;
    // Holds a MonAmntType, so the amount element carries its number as text and its currency as
    // the currCode attribute.
    @XmlElement(name = "PaymentAmnt", required = true)
    protected MonAmntType paymentAmnt;

    /**
     * Gets the value of the paymentType property.
     * 
     * @return
     *     possible object is
     *     {@link PaymentTypeEnumType }
     *     
     */
    public PaymentTypeEnumType getPaymentType() {
        return paymentType;
    }

    /**
     * Sets the value of the paymentType property.
     * 
     * @param value
     *     allowed object is
     *     {@link PaymentTypeEnumType }
     *     
     */
    public void setPaymentType(PaymentTypeEnumType value) {
        this.paymentType = value;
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
        // Returns the stored MonAmntType itself, so calling its setters changes this payment's
        // amount.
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
