/*
 * Carries an account number as element text, with attributes for the number type and the
 * undocumented, closed and dormant flags. Two more flags, preexisting and top balance, live only
 * in memory. The is-getters return Boolean objects, so an attribute absent from the XML reads as
 * null rather than false.
 */
package ch.section11.tr.crs;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "FIAccountNumber_Type", propOrder = {"value"})
public class FIAccountNumberType implements Serializable {
    // The account number itself, written as the element's text content.
    @XmlValue
    protected String value;
    @XmlAttribute(name = "AcctNumberType")
    protected AcctNumberTypeEnumType acctNumberType;
    // Declared as Boolean, not boolean, so a missing attribute stays null and is not written back.
    // A caller that auto-unboxes a null here gets a NullPointerException.
    @XmlAttribute(name = "UndocumentedAccount")
    protected Boolean undocumentedAccount;

    @XmlAttribute(name = "ClosedAccount")
    protected Boolean closedAccount;

    @XmlAttribute(name = "DormantAccount")
    protected Boolean dormantAccount;

    // Both flags are transient. JAXB ignores them, so they are null after unmarshalling until a
    // caller sets them.
    @XmlTransient
    protected Boolean preexistingAccount;
    @XmlTransient
    protected Boolean topBalanceAccount;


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

    // Returns the wrapper as stored, possibly null. Tests such as if (isPreexistingAccount()) need
    // a null check first.
    public Boolean isPreexistingAccount() {
        return preexistingAccount;
    }

    public void setPreexistingAccount(Boolean preexistingAccount) {
        this.preexistingAccount = preexistingAccount;
    }

    public Boolean isTopBalanceAccount() {
        return topBalanceAccount;
    }

    public void setTopBalanceAccount(Boolean topBalanceAccount) {
        this.topBalanceAccount = topBalanceAccount;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public AcctNumberTypeEnumType getAcctNumberType() {
        return acctNumberType;
    }

    public void setAcctNumberType(AcctNumberTypeEnumType value) {
        this.acctNumberType = value;
    }

    public Boolean isUndocumentedAccount() {
        return undocumentedAccount;
    }

    public void setUndocumentedAccount(Boolean value) {
        this.undocumentedAccount = value;
    }

    public Boolean isClosedAccount() {
        return closedAccount;
    }

    public void setClosedAccount(Boolean value) {
        this.closedAccount = value;
    }

    public Boolean isDormantAccount() {
        return dormantAccount;
    }

    public void setDormantAccount(Boolean value) {
        this.dormantAccount = value;
    }
}
