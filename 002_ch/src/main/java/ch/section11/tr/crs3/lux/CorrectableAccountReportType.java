package ch.section11.tr.crs3.lux;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * Financial data for an account.
 *
 * <p>Java-Klasse für CorrectableAccountReport_Type complex type.
 * 
 * <p>Das folgende Schemafragment gibt den erwarteten Content an, der in dieser Klasse enthalten ist.
 * 
 * <pre>
 * &lt;complexType name="CorrectableAccountReport_Type"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="DocSpec" type="{urn:oecd:ties:crsstf:v5}DocSpec_Type"/&gt;
 *         &lt;element name="AccountNumber" type="{urn:oecd:ties:crs:v3}FIAccountNumber_Type"/&gt;
 *         &lt;element name="AccountHolder" type="{urn:oecd:ties:crs:v3}AccountHolder_Type"/&gt;
 *         &lt;element name="ControllingPerson" type="{urn:oecd:ties:crs:v3}ControllingPerson_Type" maxOccurs="unbounded" minOccurs="0"/&gt;
 *         &lt;element name="AccountBalance" type="{urn:oecd:ties:commontypesfatcacrs:v2}MonAmnt_Type"/&gt;
 *         &lt;element name="Payment" type="{urn:oecd:ties:crs:v3}Payment_Type" maxOccurs="unbounded" minOccurs="0"/&gt;
 *         &lt;element name="DDProcedure" type="{urn:oecd:ties:crs:v3}OpeningDate_EnumType"/&gt;
 *         &lt;element name="AccountType" type="{urn:oecd:ties:crs:v3}CrsAccountType_EnumType"/&gt;
 *         &lt;element name="JointAccount" minOccurs="0"&gt;
 *           &lt;complexType&gt;
 *             &lt;sequence&gt;
 *               &lt;element name="Number" type="{http://www.w3.org/2001/XMLSchema}int"/&gt;
 *             &lt;/sequence&gt;
 *           &lt;/complexType&gt;
 *         &lt;/element&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CorrectableAccountReport_Type", namespace = "urn:oecd:ties:crs:v3", propOrder = {
        "docSpec",
        "accountNumber",
        "accountHolder",
        "controllingPerson",
        "accountBalance",
        "payment",
        "ddProcedure",
        "accountType",
        "jointAccount"
})
public class CorrectableAccountReportType
        implements Serializable {

    // The element tag is in the crs namespace even though DocSpecType is declared in crsstf; its
    // child elements keep the crsstf namespace. Fields are written in propOrder sequence, which
    // must stay in step with the schema sequence.
    @XmlElement(name = "DocSpec", namespace = "urn:oecd:ties:crs:v3", required = true)
    protected DocSpecType docSpec;
    @XmlElement(name = "AccountNumber", namespace = "urn:oecd:ties:crs:v3", required = true)
    protected FIAccountNumberType accountNumber;
    @XmlElement(name = "AccountHolder", namespace = "urn:oecd:ties:crs:v3", required = true)
    protected AccountHolderType accountHolder;
    // This element is optional and repeatable. A null or empty list writes no ControllingPerson
    // element, and entries are written in list order.
    @XmlElement(name = "ControllingPerson", namespace = "urn:oecd:ties:crs:v3")
    protected List<ControllingPersonType> controllingPerson;
    @XmlElement(name = "AccountBalance", namespace = "urn:oecd:ties:crs:v3", required = true)
    protected MonAmntType accountBalance;
    // Payment is also optional and repeatable. A null or empty list omits it, and entries are
    // written in list order.
    @XmlElement(name = "Payment", namespace = "urn:oecd:ties:crs:v3")
    protected List<PaymentType> payment;
    // This enum is written as its XML code string, not as the Java constant name.
    @XmlElement(name = "DDProcedure", namespace = "urn:oecd:ties:crs:v3", required = true)
    @XmlSchemaType(name = "string")
    protected OpeningDateEnumType ddProcedure;
    @XmlElement(name = "AccountType", namespace = "urn:oecd:ties:crs:v3", required = true)
    @XmlSchemaType(name = "string")
    protected CrsAccountTypeEnumType accountType;
    // JointAccount is optional. A null value leaves the whole JointAccount element out.
    @XmlElement(name = "JointAccount", namespace = "urn:oecd:ties:crs:v3")
    protected JointAccount jointAccount;

    /**
     * Ruft den Wert der docSpec-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link DocSpecType }
     *     
     */
    public DocSpecType getDocSpec() {
        return docSpec;
    }

    /**
     * Legt den Wert der docSpec-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link DocSpecType }
     *     
     */
    public void setDocSpec(DocSpecType value) {
        this.docSpec = value;
    }

    /**
     * Ruft den Wert der accountNumber-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link FIAccountNumberType }
     *     
     */
    public FIAccountNumberType getAccountNumber() {
        return accountNumber;
    }

    /**
     * Legt den Wert der accountNumber-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link FIAccountNumberType }
     *     
     */
    public void setAccountNumber(FIAccountNumberType value) {
        this.accountNumber = value;
    }

    /**
     * Ruft den Wert der accountHolder-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link AccountHolderType }
     *     
     */
    public AccountHolderType getAccountHolder() {
        return accountHolder;
    }

    /**
     * Legt den Wert der accountHolder-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link AccountHolderType }
     *     
     */
    public void setAccountHolder(AccountHolderType value) {
        this.accountHolder = value;
    }

    /**
     * Gets the value of the controllingPerson property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the controllingPerson property.
     * 
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getControllingPerson().add(newItem);
     * </pre>
     * 
     * <p>Objects of the following type(s) are allowed in the list
     * {@link ControllingPersonType }
     * </p>
     */
    public List<ControllingPersonType> getControllingPerson() {
        // The list is created on first access, so the result is never null. Items added to it are
        // marshalled with this report.
        if (controllingPerson == null) {
            controllingPerson = new ArrayList<ControllingPersonType>();
        }
        return this.controllingPerson;
    }

    /**
     * Ruft den Wert der accountBalance-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link MonAmntType }
     *     
     */
    public MonAmntType getAccountBalance() {
        return accountBalance;
    }

    /**
     * Legt den Wert der accountBalance-Eigenschaft fest.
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
     * Gets the value of the payment property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the payment property.
     * 
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getPayment().add(newItem);
     * </pre>
     * 
     * <p>Objects of the following type(s) are allowed in the list
     * {@link PaymentType }
     * </p>
     */
    public List<PaymentType> getPayment() {
        // The list is created lazily, like controllingPerson. Changes to the returned list change
        // this report directly.
        if (payment == null) {
            payment = new ArrayList<PaymentType>();
        }
        return this.payment;
    }

    /**
     * Ruft den Wert der ddProcedure-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link OpeningDateEnumType }
     *     
     */
    public OpeningDateEnumType getDDProcedure() {
        return ddProcedure;
    }

    /**
     * Legt den Wert der ddProcedure-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link OpeningDateEnumType }
     *     
     */
    public void setDDProcedure(OpeningDateEnumType value) {
        this.ddProcedure = value;
    }

    /**
     * Ruft den Wert der accountType-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link CrsAccountTypeEnumType }
     *     
     */
    public CrsAccountTypeEnumType getAccountType() {
        return accountType;
    }

    /**
     * Legt den Wert der accountType-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link CrsAccountTypeEnumType }
     *     
     */
    public void setAccountType(CrsAccountTypeEnumType value) {
        this.accountType = value;
    }

    /**
     * Ruft den Wert der jointAccount-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link JointAccount }
     *
     */
    public JointAccount getJointAccount() {
        return jointAccount;
    }

    /**
     * Legt den Wert der jointAccount-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link JointAccount }
     *
     */
    public void setJointAccount(JointAccount value) {
        this.jointAccount = value;
    }


    /**
     * number of individual account holders; e.g. for joint accounts
     * 
     * <p>Java-Klasse für anonymous complex type.
     * 
     * <p>Das folgende Schemafragment gibt den erwarteten Content an, der in dieser Klasse enthalten ist.
     * 
     * <pre>
     * &lt;complexType&gt;
     *   &lt;sequence&gt;
     *     &lt;element name="Number" type="{http://www.w3.org/2001/XMLSchema}int"/&gt;
     *   &lt;/sequence&gt;
     * &lt;/complexType&gt;
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = "number")
    public static class JointAccount implements Serializable {

        /**
         * A primitive int cannot be null, so Number is always written whenever a JointAccount is
         * present, as 0 if it was never set. To leave joint-account data out, set jointAccount to
         * null rather than Number to 0.
         */
        @XmlElement(name = "Number", namespace = "urn:oecd:ties:crs:v3")
        protected int number;


        /**
         * Ruft den Wert der Number-Eigenschaft ab.
         * 
         */
        public int getNumber() {
            return number;
        }

        /**
         * Legt den Wert der Number-Eigenschaft fest.
         * 
         */
        public void setNumber(int value) {
            this.number = value;
        }

    }

}
