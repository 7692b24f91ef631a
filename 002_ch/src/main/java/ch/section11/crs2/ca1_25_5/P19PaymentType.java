package ch.section11.crs2.ca1_25_5;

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
 * <p>
 * {@code PaymentType} <i>(Bezeichnung des Zahlungstyps)</i>, {@code PaymentAmount} <i>(Zahlungsbetrag)</i> und {@code CurrencyTypeCode} <i>(Währungstypencode)</i>.
 * 
 * {@code P19PaymentType} ist ein zusammengesetzter Typ, der den Zahlungstyp, den Zahlungsbetrag und den Währungstyp enthält.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "P19PaymentType", propOrder = {
    "paymentType",
    "paymentAmount",
    "currencyTypeCode"
})
public class P19PaymentType
    implements Serializable
{

    // All three elements are required and are written in propOrder sequence. The required flag
    // alone does not stop a null field from being omitted on output.
    @XmlElement(name = "PaymentType", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String paymentType;
    // BigDecimal keeps the exact value and its scale: 100.50 stays 100.50 rather than the 100.5 a
    // double would print, and no binary rounding affects the amount. No sign or range check is
    // made here.
    @XmlElement(name = "PaymentAmount", required = true)
    protected BigDecimal paymentAmount;
    // The currency code is collapsed on reading, so " AB " arrives as "AB". Setter values are
    // written unchanged.
    @XmlElement(name = "CurrencyTypeCode", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String currencyTypeCode;

    /**
     * Ruft den Wert der {@code paymentType}-Eigenschaft ab.
     * 
     * Bezeichnung des Zahlungstyps
     */
    public String getPaymentType() {
        return paymentType;
    }

    /**
     * Legt den Wert der {@code paymentType}-Eigenschaft fest.
     * 
     * Bezeichnung des Zahlungstyps
     * 
     * @see #getPaymentType()
     */
    public void setPaymentType(String value) {
        this.paymentType = value;
    }

    /**
     * Ruft den Wert der {@code paymentAmount}-Eigenschaft ab.
     * 
     * Zahlungsbetrag
     */
    public BigDecimal getPaymentAmount() {
        return paymentAmount;
    }

    /**
     * Legt den Wert der {@code paymentAmount}-Eigenschaft fest.
     * 
     * Zahlungsbetrag
     * 
     * @see #getPaymentAmount()
     */
    public void setPaymentAmount(BigDecimal value) {
        this.paymentAmount = value;
    }

    /**
     * Ruft den Wert der {@code currencyTypeCode}-Eigenschaft ab.
     * 
     * Währungstypencode
     */
    public String getCurrencyTypeCode() {
        return currencyTypeCode;
    }

    /**
     * Legt den Wert der {@code currencyTypeCode}-Eigenschaft fest.
     * 
     * Währungstypencode
     * 
     * @see #getCurrencyTypeCode()
     */
    public void setCurrencyTypeCode(String value) {
        this.currencyTypeCode = value;
    }

}
