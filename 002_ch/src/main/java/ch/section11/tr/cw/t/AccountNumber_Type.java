/*
 * Maps AccountNumber_Type: the account number is the element text, and an optional kind plus three
 * optional flags are attributes. The kind is an AccountNumberType constant, which JAXB writes as
 * its OECD code through the enum's XmlEnumValue mapping. All fields are nullable and set
 * independently through setters, and JAXB reads and writes them directly. Because the class uses
 * @XmlValue, it carries no child elements.
 */
package ch.section11.tr.cw.t;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AccountNumber_Type", propOrder = {
    "value"
})
public class AccountNumber_Type
    implements Serializable
{

    // Holds the number as given. Nothing ties its format to accNumberType, so a value tagged as
    // IBAN is not checked as an IBAN here.
    @XmlValue
    protected String value;
    // A null kind leaves the AccNumberType attribute out of the output. When set, the attribute
    // text comes from the constant's XmlEnumValue.
    @XmlAttribute(name = "AccNumberType")
    protected AccountNumberType accNumberType;
    // The three flags are Boolean objects rather than primitives, so each has three states: null
    // omits the attribute, while TRUE or FALSE writes true or false explicitly.
    @XmlAttribute(name = "ClosedAccount")
    protected Boolean closedAccount;
    @XmlAttribute(name = "UndocumentedAccount")
    protected Boolean undocumentedAccount;
    @XmlAttribute(name = "DormantAccount")
    protected Boolean dormantAccount;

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
     * Gets the value of the accNumberType property.
     * 
     * @return
     *     possible object is
     *     {@link AccountNumberType }
     *     
     */
    public AccountNumberType getAccNumberType() {
        return accNumberType;
    }

    /**
     * Sets the value of the accNumberType property.
     * 
     * @param value
     *     allowed object is
     *     {@link AccountNumberType }
     *     
     */
    public void setAccNumberType(AccountNumberType value) {
        this.accNumberType = value;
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
        // Returns the wrapper as stored. Unboxing it into a boolean throws NullPointerException
        // when the attribute was absent.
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
        // Passing null rather than FALSE is how to keep the ClosedAccount attribute off the
        // output.
        this.closedAccount = value;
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
