package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Unlike the PRPP slip, order is fixed here: elements are written in exactly this sequence, ending
 * with the repeated Payment elements. The names are field names, so a renamed field must be
 * renamed here too.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PartXIXSlipType", propOrder = {
    "documentSpecification",
    "clientAccountNumber",
    "accountHolder",
    "accountBalanceAmount",
    "accountBalanceCurrencyTypeCode",
    "payment"
})
public class PartXIXSlipType
    implements Serializable
{

    @XmlElement(name = "DocumentSpecification", required = true)
    protected P19SlipDocSpecType documentSpecification;
    @XmlElement(name = "ClientAccountNumber", required = true)
    protected P19ClientAccountNumberType clientAccountNumber;
    @XmlElement(name = "AccountHolder", required = true)
    protected P19AccountHolderType accountHolder;
    // The balance and its currency code are separate elements. Nothing here checks the code
    // against the amount or against any list of codes.
    @XmlElement(name = "AccountBalanceAmount", required = true)
    protected BigDecimal accountBalanceAmount;
    // Collapsed on unmarshal only; a value passed to the setter is stored with its whitespace
    // unchanged.
    @XmlElement(name = "AccountBalanceCurrencyTypeCode", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String accountBalanceCurrencyTypeCode;
    // Optional and repeatable, so a slip with zero payments is allowed.
    @XmlElement(name = "Payment")
    protected List<P19PaymentType> payment;

    /**
     * Gets the value of the documentSpecification property.
     * 
     * @return
     *     possible object is
     *     {@link P19SlipDocSpecType }
     *     
     */
    public P19SlipDocSpecType getDocumentSpecification() {
        return documentSpecification;
    }

    /**
     * Sets the value of the documentSpecification property.
     * 
     * @param value
     *     allowed object is
     *     {@link P19SlipDocSpecType }
     *     
     */
    public void setDocumentSpecification(P19SlipDocSpecType value) {
        this.documentSpecification = value;
    }

    /**
     * Gets the value of the clientAccountNumber property.
     * 
     * @return
     *     possible object is
     *     {@link P19ClientAccountNumberType }
     *     
     */
    public P19ClientAccountNumberType getClientAccountNumber() {
        return clientAccountNumber;
    }

    /**
     * Sets the value of the clientAccountNumber property.
     * 
     * @param value
     *     allowed object is
     *     {@link P19ClientAccountNumberType }
     *     
     */
    public void setClientAccountNumber(P19ClientAccountNumberType value) {
        this.clientAccountNumber = value;
    }

    /**
     * Gets the value of the accountHolder property.
     * 
     * @return
     *     possible object is
     *     {@link P19AccountHolderType }
     *     
     */
    public P19AccountHolderType getAccountHolder() {
        return accountHolder;
    }

    /**
     * Sets the value of the accountHolder property.
     * 
     * @param value
     *     allowed object is
     *     {@link P19AccountHolderType }
     *     
     */
    public void setAccountHolder(P19AccountHolderType value) {
        this.accountHolder = value;
    }

    /**
     * Gets the value of the accountBalanceAmount property.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getAccountBalanceAmount() {
        return accountBalanceAmount;
    }

    /**
     * Sets the value of the accountBalanceAmount property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setAccountBalanceAmount(BigDecimal value) {
        this.accountBalanceAmount = value;
    }

    /**
     * Gets the value of the accountBalanceCurrencyTypeCode property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAccountBalanceCurrencyTypeCode() {
        return accountBalanceCurrencyTypeCode;
    }

    /**
     * Sets the value of the accountBalanceCurrencyTypeCode property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAccountBalanceCurrencyTypeCode(String value) {
        this.accountBalanceCurrencyTypeCode = value;
    }

    /**
     * Gets the value of the payment property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the payment property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getPayment().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link P19PaymentType }
     * 
     * 
     */
    public List<P19PaymentType> getPayment() {
        // Never returns null. When no Payment elements were read, the list starts empty, and
        // payments are written in list order.
        if (payment == null) {
            payment = new ArrayList<P19PaymentType>();
        }
        return this.payment;
    }

}
