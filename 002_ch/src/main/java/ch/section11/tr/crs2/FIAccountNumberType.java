package ch.section11.tr.crs2;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * An account number carried as element text, with its classification and status flags as
 * attributes. Only value appears in propOrder because attributes carry no element order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "FIAccountNumber_Type", propOrder = {
    "value"
})
public class FIAccountNumberType
    implements Serializable
{

    // The account number text. It is null if the element was empty or never set.
    @XmlValue
    protected String value;
    @XmlAttribute(name = "AcctNumberType")
    protected AcctNumberTypeEnumType acctNumberType;
    // Boolean wrappers give three states. Null means the attribute is absent and is not written,
    // which is different from an explicit false.
    @XmlAttribute(name = "UndocumentedAccount")
    protected Boolean undocumentedAccount;
    @XmlAttribute(name = "ClosedAccount")
    protected Boolean closedAccount;
    @XmlAttribute(name = "DormantAccount")
    protected Boolean dormantAccount;

    // Added after the original flag set. As attributes, these need no propOrder entry.
    @XmlAttribute(name = "PreexistingAccount")
    protected Boolean preexistingAccount;

    @XmlAttribute(name = "TopBalanceAccount")
    protected Boolean topBalanceAccount;

    // Returns null when the attribute is absent. Using the result directly in a condition unboxes
    // it and throws NullPointerException.
    public Boolean isPreexistingAccount() {
        return preexistingAccount;
    }

    public void setPreexistingAccount(Boolean preexistingAccount) {
        this.preexistingAccount = preexistingAccount;
    }

    // May return null, like isPreexistingAccount(). Under the JavaBeans convention an is-prefix
    // getter returning a Boolean wrapper may not be seen as a property getter, though JAXB is
    // unaffected because it uses field access.
    public Boolean isTopBalanceAccount() {
        return topBalanceAccount;
    }

    public void setTopBalanceAccount(Boolean topBalanceAccount) {
        this.topBalanceAccount = topBalanceAccount;
    }

    // The output includes the raw account number and every flag. A null flag prints as null, not
    // false.
    @Override
    public String toString() {
        return "FIAccountNumberType{" +
            "value='" + value + '\'' +
            ", acctNumberType=" + acctNumberType +
            ", undocumentedAccount=" + undocumentedAccount +
            ", closedAccount=" + closedAccount +
            ", dormantAccount=" + dormantAccount +
            ", preexistingAccount=" + preexistingAccount +
            ", topBalanceAccount=" + topBalanceAccount +
            '}';
    }

    /**
     * Gets the value of the value property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getValue() {
        return value;
    }

    /**
     * Sets the value of the value property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Gets the value of the acctNumberType property.
     * 
     * @return
     *     possible object is
     *     {@link AcctNumberTypeEnumType }
     *     
     */
    public AcctNumberTypeEnumType getAcctNumberType() {
        return acctNumberType;
    }

    /**
     * Sets the value of the acctNumberType property.
     * 
     * @param value
     *     allowed object is
     *     {@link AcctNumberTypeEnumType }
     *     
     */
    public void setAcctNumberType(AcctNumberTypeEnumType value) {
        this.acctNumberType = value;
    }

    /**
     * Gets the value of the undocumentedAccount property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isUndocumentedAccount() {
        return undocumentedAccount;
    }

    /**
     * Sets the value of the undocumentedAccount property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setUndocumentedAccount(Boolean value) {
        this.undocumentedAccount = value;
    }

    /**
     * Gets the value of the closedAccount property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isClosedAccount() {
        return closedAccount;
    }

    /**
     * Sets the value of the closedAccount property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setClosedAccount(Boolean value) {
        this.closedAccount = value;
    }

    /**
     * Gets the value of the dormantAccount property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isDormantAccount() {
        return dormantAccount;
    }

    /**
     * Sets the value of the dormantAccount property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setDormantAccount(Boolean value) {
        this.dormantAccount = value;
    }

}
