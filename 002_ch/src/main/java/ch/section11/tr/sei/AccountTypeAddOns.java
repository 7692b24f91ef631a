/*
 * Bundles per-account values: an id, a balance, a closed flag, payments, three pool-report
 * reference texts, two dossier texts and a BuIdForELAR text. Fields are bound directly with FIELD
 * access and written in propOrder sequence. Every element is optional, and no method does more
 * than store or return a value, except the payment getter, which creates its list on first use.
 * Java serialization writes all ten fields, including the referenced MonAmntType and PaymentType
 * objects, so it succeeds only if those types are serializable. With no serialVersionUID declared,
 * changing the fields changes the computed id, and older serialized copies can then no longer be
 * read.
 */
package ch.section11.tr.sei;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import ch.section11.tr.fatcaxml2.MonAmntType;
import ch.section11.tr.fatcaxml2.PaymentType;

/**
 * Values of an account that the SEI XML does not carry but the FATCA report and the info pack built
 * from the same Excel row need. The account holds it outside its XML (XmlTransient).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AccountTypeAddOns", propOrder = {
    "seiAccountID",
    "accountBalance",
    "accountClosed",
    "payment",
    "poolReportReportingFIGiin",
    "poolReportMessageRefId",
    "poolReportDocRefId",
    "seiDossierComment",
    "seiDossierSerialNo",
    "buIdForELAR"
})
public class AccountTypeAddOns
    implements Serializable
{

    // Optional id text, stored exactly as set; null omits the element on output.
    @XmlElement(name = "SeiAccountID")
    protected String seiAccountID;
    // Holds a MonAmntType reference as passed to the setter, so later changes to that object show
    // up here too.
    @XmlElement(name = "AccountBalance")
    protected MonAmntType accountBalance;
    // Boolean rather than boolean, so it has three states: null, true and false. Unboxing null, as
    // in if (getAccountClosed()), throws NullPointerException; Boolean.TRUE.equals(...) avoids
    // this.
    @XmlElement(name = "AccountClosed")
    protected Boolean accountClosed;
    // Zero or more PaymentType entries, read and written as repeated Payment elements in document
    // order.
    @XmlElement(name = "Payment")
    protected List<PaymentType> payment;
    // The three pool-report texts are independent optional strings; nothing here requires them to
    // be set together.
    @XmlElement(name = "PoolReportReportingFIGiin")
    protected String poolReportReportingFIGiin;
    @XmlElement(name = "PoolReportMessageRefId")
    protected String poolReportMessageRefId;
    @XmlElement(name = "PoolReportDocRefId")
    protected String poolReportDocRefId;
    @XmlElement(name = "SeiDossierComment")
    protected String seiDossierComment;
    // Kept as text, so a serial such as 007 keeps its leading zeros through a round trip, which a
    // numeric type would drop.
    @XmlElement(name = "SeiDossierSerialNo")
    protected String seiDossierSerialNo;
    // Last in propOrder, so when present it is written after all other elements.
    @XmlElement(name = "BuIdForELAR")
    protected String buIdForELAR;

    /**
     * Gets the value of the seiAccountID property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSeiAccountID() {
        return seiAccountID;
    }

    /**
     * Sets the value of the seiAccountID property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSeiAccountID(String value) {
        this.seiAccountID = value;
    }

    /**
     * Gets the value of the accountBalance property.
     * 
     * @return
     *     possible object is
     *     {@link MonAmntType }
     *     
     */
    public MonAmntType getAccountBalance() {
        // Returns the stored object itself, so editing it changes this holder's balance.
        return accountBalance;
    }

    /**
     * Sets the value of the accountBalance property.
     * 
     * @param value
     *     allowed object is
     *     {@link MonAmntType }
     *     
     */
    public void setAccountBalance(MonAmntType value) {
        this.accountBalance = value;
    }

    /**
     * Gets the value of the accountClosed property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean getAccountClosed() {
        return accountClosed;
    }

    /**
     * Sets the value of the accountClosed property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setAccountClosed(Boolean value) {
        // Setting null returns the flag to its unset state and drops the element from output.
        this.accountClosed = value;
    }

    /**
     * Gets the value of the payment property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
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
     * {@link PaymentType }
     * 
     * 
     */
    public List<PaymentType> getPayment() {
        // An unmarshalled object with no Payment elements leaves the field null until this runs.
        // After that the field holds an empty list, which still marshals to no elements.
        if (payment == null) {
            payment = new ArrayList<PaymentType>();
        }
        return this.payment;
    }

    /**
     * Gets the value of the poolReportReportingFIGiin property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPoolReportReportingFIGiin() {
        return poolReportReportingFIGiin;
    }

    /**
     * Sets the value of the poolReportReportingFIGiin property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPoolReportReportingFIGiin(String value) {
        this.poolReportReportingFIGiin = value;
    }

    /**
     * Gets the value of the poolReportMessageRefId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPoolReportMessageRefId() {
        return poolReportMessageRefId;
    }

    /**
     * Sets the value of the poolReportMessageRefId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPoolReportMessageRefId(String value) {
        this.poolReportMessageRefId = value;
    }

    /**
     * Gets the value of the poolReportDocRefId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPoolReportDocRefId() {
        return poolReportDocRefId;
    }

    /**
     * Sets the value of the poolReportDocRefId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPoolReportDocRefId(String value) {
        this.poolReportDocRefId = value;
    }

    /**
     * Gets the value of the seiDossierComment property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSeiDossierComment() {
        return seiDossierComment;
    }

    /**
     * Sets the value of the seiDossierComment property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSeiDossierComment(String value) {
        this.seiDossierComment = value;
    }

    /**
     * Gets the value of the seiDossierSerialNo property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSeiDossierSerialNo() {
        return seiDossierSerialNo;
    }

    /**
     * Sets the value of the seiDossierSerialNo property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSeiDossierSerialNo(String value) {
        this.seiDossierSerialNo = value;
    }

    /**
     * Gets the value of the buIdForELAR property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getBuIdForELAR() {
        return buIdForELAR;
    }

    /**
     * Sets the value of the buIdForELAR property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setBuIdForELAR(String value) {
        this.buIdForELAR = value;
    }

}
