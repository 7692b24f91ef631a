package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * <p>Java class for P19ClientAccountNumberType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "P19ClientAccountNumberType", propOrder = {
        "accountNumber",
        "accountNumberType",
        "undocumentedAccount",
        "closedAccount",
        "dormantAccount"
})
public class P19ClientAccountNumberType
        implements Serializable {

    // AccountNumber is collapsed on read, so "  0012  345 " arrives as "0012 345". The three
    // account flags are always written after the number and its type.
    @XmlElement(name = "AccountNumber", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String accountNumber;

    // AccountNumberType is optional, and a null value omits the element.
    @XmlElement(name = "AccountNumberType")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String accountNumberType;

    // The three flags are plain strings with no adapter or type conversion. Whatever text is set,
    // including surrounding spaces, is written verbatim, and no boolean parsing happens here.
    @XmlElement(name = "UndocumentedAccount", required = true)
    protected String undocumentedAccount;

    @XmlElement(name = "ClosedAccount", required = true)
    protected String closedAccount;

    // The schema requires each flag, but the setters store null as given.
    @XmlElement(name = "DormantAccount", required = true)
    protected String dormantAccount;

    /**
     * Gets the value of the accountNumber property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getAccountNumber() {
        return accountNumber;
    }

    /**
     * Sets the value of the accountNumber property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setAccountNumber(String value) {
        this.accountNumber = value;
    }

    /**
     * Gets the value of the accountNumberType property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getAccountNumberType() {
        return accountNumberType;
    }

    /**
     * Sets the value of the accountNumberType property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setAccountNumberType(String value) {
        this.accountNumberType = value;
    }

    /**
     * Gets the value of the undocumentedAccount property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getUndocumentedAccount() {
        return undocumentedAccount;
    }

    /**
     * Sets the value of the undocumentedAccount property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setUndocumentedAccount(String value) {
        this.undocumentedAccount = value;
    }

    /**
     * Gets the value of the closedAccount property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getClosedAccount() {
        return closedAccount;
    }

    /**
     * Sets the value of the closedAccount property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setClosedAccount(String value) {
        this.closedAccount = value;
    }

    /**
     * Gets the value of the dormantAccount property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getDormantAccount() {
        return dormantAccount;
    }

    /**
     * Sets the value of the dormantAccount property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setDormantAccount(String value) {
        this.dormantAccount = value;
    }

}
